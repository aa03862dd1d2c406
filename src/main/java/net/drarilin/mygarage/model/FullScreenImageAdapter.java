/*
 * The ViewPager asks for pages on demand. instantiateItem builds a new ImageView, starts an
 * asynchronous Picasso load and adds the view to the container, and destroyItem removes it again.
 * The view itself is the page key, which is why isViewFromObject compares by identity.
 */
package net.drarilin.mygarage.model;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

// Pages of the photos at full screen in the zoom dialog; a tap closes the dialog
public class FullScreenImageAdapter extends PagerAdapter {
    Context context;
    List<String> photolist;
    Dialog dialog;

    public FullScreenImageAdapter(Context context, List<String> photolist, Dialog dialog) {
        this.context = context;
        this.photolist = photolist;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // The list is read live, so the pager notices a change to it only after
        // notifyDataSetChanged.
        return photolist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgDisplay = new ImageView(context);
        imgDisplay.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso fills the image when the download finishes, which can be after the page is
        // already shown.
        Picasso.with(context).load(photolist.get(position)).into(imgDisplay);
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        container.addView(imgDisplay);
        return imgDisplay;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
