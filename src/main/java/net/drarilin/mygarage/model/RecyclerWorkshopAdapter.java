/*
 * Shows workshops from a LocatorInfo list as cards, each with a name, an address and a phone
 * number. Tapping the card or its appointment button opens WorkshopDetails with the workshop id.
 * Tapping the delete icon while online sends that id by POST to a remote endpoint through the
 * shared Volley queue. When the JSON reply reports success, the entry is removed from the list the
 * caller supplied and every row is rebound. Any other outcome shows a retry toast.
 */
package net.drarilin.mygarage.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.R;
import net.drarilin.mygarage.WorkshopDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerWorkshopAdapter extends RecyclerView.Adapter<RecyclerWorkshopAdapter.MyViewHolder> {

    /**
     * Used to start activities, build the progress dialog and toasts, read the API base string and
     * reach the Volley singleton.
     */
    Context context;
    /**
     * Held by reference, not copied, so removals in ActionDelete also change the caller's list.
     */
    private ArrayList<LocatorInfo> workshopList;

    public RecyclerWorkshopAdapter(Context context, ArrayList<LocatorInfo> workshopList) {
        this.context = context;
        this.workshopList = workshopList;
    }

    /**
     * Caches the view lookups from the locator_list layout so binding does not search the row's
     * views for these each time.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CardView viewCard;
        TextView txtName, txtAddress, txtPhone;
        ImageView imgDelete;
        Button btnAppointment;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.viewCard = (CardView) itemView.findViewById(R.id.card_workshop);
            this.imgDelete = (ImageView) itemView.findViewById(R.id.workshop_imgDelete);
            this.txtName = (TextView) itemView.findViewById(R.id.workshop_txtName);
            this.txtAddress = (TextView) itemView.findViewById(R.id.workshop_txtAddress);
            this.txtPhone = (TextView) itemView.findViewById(R.id.workshop_txtPhone);
            this.btnAppointment = (Button) itemView.findViewById(R.id.workshop_btnAppointment);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.locator_list, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {

        TextView textName = holder.txtName;
        TextView textAddress = holder.txtAddress;
        TextView textPhone = holder.txtPhone;
        Button btnAppointment = holder.btnAppointment;
        ImageView imgDelete = holder.imgDelete;
        // The delete icon and its label are forced visible on every bind. The label is not cached
        // in the holder, so it is looked up again on each bind.
        imgDelete.setVisibility(View.VISIBLE);
        holder.itemView.findViewById(R.id.workshop_txtDelete).setVisibility(View.VISIBLE);

        textName.setText(workshopList.get(listPosition).getName());
        textAddress.setText("Address: " + workshopList.get(listPosition).getAddress());
        textPhone.setText("Contact: " + workshopList.get(listPosition).getPhone());
        // The button and the whole card launch the same screen, passing the workshop id under the
        // key "id".
        btnAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, WorkshopDetails.class);
                i.putExtra("id", workshopList.get(listPosition).getId());
                context.startActivity(i);
            }
        });

        holder.viewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, WorkshopDetails.class);
                i.putExtra("id", workshopList.get(listPosition).getId());
                context.startActivity(i);
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A delete tap while offline is ignored without any message.
                ConnectivityHandler handler = new ConnectivityHandler(context);
                if (handler.isConnectedToInternet()) {
                    ActionDelete(workshopList.get(listPosition).getId(), listPosition);
                }
            }
        });
    }

    /**
     * Builds the endpoint from the R.string.api base plus a fixed path. A modal dialog that cannot
     * be cancelled blocks the screen until the success or error callback dismisses it. The
     * position is the index captured at bind time and is the entry removed on success.
     */
    void ActionDelete(final String workshop_id, final int position) {

        String url = context.getResources().getString(R.string.api) + "carlife_api/workshop_delete";
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so a malformed reply still
                            // closes it.
                            dialog.dismiss();
                            Log.d("Response:", "Response: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // Throws JSONException if "success" is missing or is not a boolean.
                            // The catch below turns that into the retry toast.
                            boolean isSuccess = jsonObject.getBoolean("success");
                            if (isSuccess) {
                                // The item is removed first, and the full refresh then rebinds
                                // every row so their listeners capture the new positions.
                                workshopList.remove(position);
                                UpdateWorkshopList();
                            } else {
                                Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        error.printStackTrace();
                        Toast.makeText(context, "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("id", workshop_id);

                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(postRequest);
    }

    @Override
    public int getItemCount() {
        return workshopList.size();
    }

    /**
     * Triggers a full rebind rather than a single-item removal notice.
     */
    public void UpdateWorkshopList() {
        notifyDataSetChanged();
    }

}
