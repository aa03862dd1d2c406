/*
 * Fills the home screen's two lists from the server: campaigns in a horizontal list and nearby
 * workshops in a vertical one. Each list is an ArrayList handed to its adapter, so the POST
 * callbacks append to that same object and then notify the adapter. Offline, no request goes out
 * and a no-connection dialog is shown instead; online, the workshop request is sent only when
 * GPSTracker reports a location.
 */
package net.drarilin.mygarage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.model.CampaignInfo;
import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.GPSTracker;
import net.drarilin.mygarage.model.LocatorInfo;
import net.drarilin.mygarage.model.NotificationReceiver;
import net.drarilin.mygarage.model.RecyclerLocatorAdapter;
import net.drarilin.mygarage.model.RecyclerVideoAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends DrawerActivity {
    RecyclerView recyclerVideo, recyclerLocator;
    ArrayList<CampaignInfo> campaignList;
    ArrayList<LocatorInfo> workshopList;
    RecyclerVideoAdapter videoAdapter;
    RecyclerLocatorAdapter locatorAdapter;

    /**
     * Creates the empty lists that onCreate passes to the adapters; the callbacks later fill these
     * same objects, so the lists must not be replaced after the adapters are built.
     */
    void Initialize() {
        recyclerVideo = (RecyclerView) findViewById(R.id.home_recyclerVideo);
        recyclerLocator = (RecyclerView) findViewById(R.id.home_recyclerLocator);

        campaignList = new ArrayList<>();
        workshopList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // SetupToolbar and Initialize both look up views, so both come after setContentView.
        SetupToolbar();
        Initialize();

        videoAdapter = new RecyclerVideoAdapter(this, campaignList);
        recyclerVideo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerVideo.setAdapter(videoAdapter);

        locatorAdapter = new RecyclerLocatorAdapter(this, workshopList);
        recyclerLocator.setLayoutManager(new LinearLayoutManager(this));
        recyclerLocator.setAdapter(locatorAdapter);

        ConnectivityHandler handler = new ConnectivityHandler(this);
        if (handler.isConnectedToInternet()) {
            ActionGetCampaign();
            GPSTracker gps = new GPSTracker(this);
            // Without a location, no workshop request is made and the locator list stays empty.
            if (gps.canGetLocation())
                ActionGetWorkshop(gps.getLatitude(), gps.getLongitude());
        } else {
            handler.ShowNoConnectionDialog();
        }

        // the Reject action of an appointment request's notification
        if ("net.drarilin.mygarage.model.REJECT".equals(getIntent().getAction()))
            new NotificationReceiver().onReceive(this, getIntent());
    }

    /**
     * Campaigns need no parameters. Each campaign_list entry becomes a CampaignInfo, appended in
     * the server's order. getString throws if any of the five fields is missing, which ends the
     * loop at that entry.
     */
    void ActionGetCampaign() {
        ActionPost("carlife_api/get_campaign", new HashMap<String, String>(), "No campaign found!", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    JSONArray campaignArray = jsonObj.getJSONArray("campaign_list");
                    for (int i = 0; i < campaignArray.length(); i++) {
                        JSONObject campaign = campaignArray.getJSONObject(i);
                        campaignList.add(new CampaignInfo(campaign.getString("title"), campaign.getString("time"),
                                campaign.getString("thumbnail"), campaign.getString("link"), campaign.getString("details")));
                    }
                    // Called once, after the whole array has been appended.
                    videoAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // The workshops near the user, nearest first
    void ActionGetWorkshop(double latitude, double longitude) {
        Map<String, String> params = new HashMap<>();
        // Coordinates go as decimal strings, e.g. 23.75 and 90.38 become lat=23.75 and lng=90.38.
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        ActionPost("carlife_api/get_sos_search_by_lat_lng", params, "No workshop near you!", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    JSONArray workshopArray = jsonObj.getJSONArray("workshop_distance_list");
                    for (int i = 0; i < workshopArray.length(); i++) {
                        JSONObject workshop = workshopArray.getJSONObject(i);
                        // id and provided_title are required because getString throws without
                        // them; address and phone_no fall back to empty strings through optString.
                        workshopList.add(new LocatorInfo(workshop.getString("id"), workshop.getString("provided_title"),
                                workshop.optString("address"), workshop.optString("phone_no")));
                    }
                    locatorAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
