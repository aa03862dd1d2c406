/*
 * Shows the title and details passed as intent extras and loads the link extra in an embedded
 * WebView.
 */
package net.drarilin.mygarage;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

// Plays a campaign's video link in the page that it names
public class VideoPlayer extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        SetupToolbar();

        ((TextView) findViewById(R.id.video_txtTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.video_txtDetails)).setText(getIntent().getStringExtra("details"));

        WebView webView = (WebView) findViewById(R.id.video_webView);
        // JavaScript is enabled for the loaded page; setting a plain WebViewClient keeps
        // navigation inside this WebView rather than handing it to an external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
