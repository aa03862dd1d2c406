/*
 * Binds a list of CampaignInfo entries to video cards in a RecyclerView. onCreateViewHolder
 * inflates video_list, and MyViewHolder looks up its child views once. onBindViewHolder fills them
 * from the entry at the bound position, with the thumbnail loaded by Picasso. Tapping the card or
 * its txtView starts VideoPlayer with that entry's "link", "title" and "details" extras.
 */
package net.drarilin.mygarage.model;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.drarilin.mygarage.R;
import net.drarilin.mygarage.VideoPlayer;

public class RecyclerVideoAdapter extends RecyclerView.Adapter<RecyclerVideoAdapter.MyViewHolder> {

    /**
     * Used both to load thumbnails and to start VideoPlayer, so it must be able to start
     * activities.
     */
    Context context;
    int lastPosition = -1;
    private ArrayList<CampaignInfo> campaignList;

    public RecyclerVideoAdapter(Context context, ArrayList<CampaignInfo> campaignList) {

        this.context = context;
        // Only the reference is stored, so getItemCount follows later changes to this list.
        this.campaignList = campaignList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        holder.txtTitle.setText(campaignList.get(listPosition).getTitle());
        // A time of "4:12" is shown as "4:12 . YouTube".
        holder.txtTime.setText(campaignList.get(listPosition).getTime() + " . YouTube");

        Picasso.with(context).load(campaignList.get(listPosition).getThumbnail()).into(holder.imgThumb);

        // Each bind replaces the listener, so a recycled holder opens the entry it was last bound
        // to, read from the list at click time.
        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(context, VideoPlayer.class);
                i.putExtra("link", campaignList.get(listPosition).getLink());
                i.putExtra("title", campaignList.get(listPosition).getTitle());
                i.putExtra("details", campaignList.get(listPosition).getDetails());
                context.startActivity(i);

            }
        });

        // Sends the same extras as the txtView listener, so either tap opens the same video.
        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(context, VideoPlayer.class);
                i.putExtra("link", campaignList.get(listPosition).getLink());
                i.putExtra("title", campaignList.get(listPosition).getTitle());
                i.putExtra("details", campaignList.get(listPosition).getDetails());
                context.startActivity(i);

            }
        });
    }

    @Override
    public int getItemCount() {
        // Positions passed to onBindViewHolder range from 0 to this size minus one.
        return campaignList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CardView viewCard;
        ImageView imgThumb;
        TextView txtTitle, txtTime, txtView;

        /**
         * The lookups run once per holder, so rebinding only sets values.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            viewCard = (CardView) itemView.findViewById(R.id.card_campaign);
            imgThumb = (ImageView) itemView.findViewById(R.id.video_imgThumb);
            txtTitle = (TextView) itemView.findViewById(R.id.video_txtTitle);
            txtTime = (TextView) itemView.findViewById(R.id.video_txtTime);
            txtView = (TextView) itemView.findViewById(R.id.video_txtView);

        }
    }
}
