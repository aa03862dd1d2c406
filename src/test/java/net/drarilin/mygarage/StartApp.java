package net.drarilin.mygarage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Starts the app as Android would: the manifest's launcher activity, against the stub server.
// Prints the text of its screen and writes the screen to target/home.png. It checks nothing.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {

    @Test
    public void start() throws Exception {
        // Resolved through the manifest's launcher filter, so the test follows any change of
        // launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        final RecyclerView campaigns = (RecyclerView) home.findViewById(R.id.home_recyclerVideo);
        // Waits for the campaigns so that the printed text and the image show loaded data.
        WaitFor(() -> campaigns.getChildCount() > 0);

        View screen = home.getWindow().getDecorView();
        System.out.println("=== " + home.getClass().getSimpleName() + " ===\n" + Text(screen));
        // Sized from the laid-out decor view. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
