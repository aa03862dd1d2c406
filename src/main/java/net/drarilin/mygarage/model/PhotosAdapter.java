/*
 * Pages through a list of photo locations, one image per page, loading each with Picasso and
 * hiding its progress wheel once the image arrives. Tapping a page opens a borderless dialog with
 * a second ViewPager, backed by FullScreenImageAdapter over the same list and opened at the tapped
 * photo.
 */
package net.drarilin.mygarage.model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import net.drarilin.mygarage.R;

public class PhotosAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the caller's list itself, so changes to it appear after notifyDataSetChanged.
     */
    List<String> photolist;

    public PhotosAdapter(Context context, List<String> imageList) {
        this.context = context;
        this.photolist = imageList;
    }

    @Override
    public int getCount() {
        return photolist.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
        // so an edited list is always redrawn.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The details_photos root must be a RelativeLayout: instantiateItem returns that root, and
        // both this cast and the one in destroyItem expect it.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.details_photos, container, false);

        final ImageView imgPhoto = (ImageView) itemView.findViewById(R.id.details_imgPhotos);
        final ProgressWheel progressWheel = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);
        imgPhoto.setVisibility(View.VISIBLE);

        // If loading fails the progress wheel stays visible, since only onSuccess hides it.
        Picasso.with(context).load(photolist.get(position)).into(imgPhoto, new Callback() {
            @Override
            public void onSuccess() {
                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });


        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotosAdapter.ViewHolder holder;
                final Dialog settingsDialog = new Dialog(context);
                // requestFeature has to run before setContentView, which follows below.
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                settingsDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = vi.inflate(R.layout.image_zoom_layout, null);
                settingsDialog.setContentView(convertView);

                holder = new PhotosAdapter.ViewHolder();
                holder.viewPager = (ViewPager) convertView.findViewById(R.id.pager);
                convertView.setTag(holder);

                // The dialog itself is handed to the full-screen adapter along with the shared
                // list.
                FullScreenImageAdapter adapter = new FullScreenImageAdapter(context, photolist, settingsDialog);
                holder.viewPager.setAdapter(adapter);

                // displaying selected image first
                holder.viewPager.setCurrentItem(position);

                settingsDialog.show();
            }
        });


        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    /**
     * Holds only the zoom pager and is stored as the dialog view's tag.
     */
    private class ViewHolder {
        ViewPager viewPager;
    }

    public interface CallbackInterface {
        void onHandleSelection(int totalFeatures);
    }
}
