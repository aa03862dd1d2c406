/*
 * Shows the logged-in customer's task history as rows, each with a date and a done value. onCreate
 * reads the customer id from the session and, if the device is online, calls ActionGetTask;
 * otherwise it shows a no-connection dialog. ActionGetTask posts the id with Volley, fills
 * arraySize and the parallel date and total arrays from the reply, and then PopulateData inflates
 * one row per entry. A reply whose success flag is false hides the title row and opens
 * ErrorDialog.
 */
package net.drarilin.mygarage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends AppCompatActivity {
    String ucid;
    /**
     * Number of entries in the last successful reply; PopulateData loops this many times over date
     * and total.
     */
    int arraySize = 0;
    LinearLayout layoutTitle;
    /**
     * Grows by one per row added; PopulateData reads back the entry it just appended by the loop
     * index.
     */
    List<View> insertPoint = new ArrayList<View>();
    ImageView imgLogout;

    //json response
    String date[], total[];

    void Initialize()
    {
        layoutTitle = (LinearLayout) findViewById(R.id.history_layoutTitle);
        imgLogout = (ImageView) findViewById(R.id.history_imgLogout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.icon_arrow_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Initialize();

        final SessionManager session = new SessionManager(getApplicationContext());
        // Read once here; getParams sends this value as user_id when the request goes out.
        ucid = session.GetCustomerIdFromSharedPreferences();

        imgLogout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                session.LogoutCustomer();
            }
        });

        ConnectivityHandler handler = new ConnectivityHandler(this);
        // The request is sent only when a connection is found at creation time.
        if(handler.isConnectedToInternet())
            ActionGetTask();
        else
            handler.ShowNoConnectionDialog();
    }

    void ActionGetTask()
    {
        String url = getResources().getString(R.string.form_api)+"mobil_api/my_task";
        // The dialog cannot be cancelled by back or an outside touch, so the screen stays blocked
        // until a reply or an error dismisses it.
        final ProgressDialog dialog = new ProgressDialog(History.this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            Log.d("Response:", "Response: "+response);
                            // Dismissed before parsing, so a parse failure below still leaves it
                            // closed.
                            dialog.dismiss();
                            JSONObject jsonObj = new JSONObject(response);
                            boolean isSuccess = jsonObj.getBoolean("success");
                            if(isSuccess)
                            {
                                JSONArray taskArray = jsonObj.getJSONArray("mytasks");
                                // arraySize and both arrays are sized from the same array, so
                                // PopulateData never indexes past them; an empty mytasks gives
                                // zero rows.
                                arraySize = taskArray.length();
                                date = new String[arraySize];
                                total = new String[arraySize];

                                for(int i=0; i<taskArray.length(); i++)
                                {
                                    JSONObject taskObject = taskArray.getJSONObject(i);
                                    date[i] = taskObject.getString("taskdate");
                                    total[i] = taskObject.getString("done");
                                }
                                PopulateData();
                            }
                            else
                            {
                                layoutTitle.setVisibility(View.GONE);
                                ErrorDialog();
                            }
                        }
                        catch (JSONException e)
                        {
                            dialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(History.this, "Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(History.this, "Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley calls this when sending, so user_id is form-encoded from the ucid field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", ucid);
                return params;
            }
        };
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    void PopulateData()
    {
        // Runs on the main thread inside the Volley callback, so views can be added directly.
        for(int i=0; i<arraySize; i++)
        {
            LayoutInflater vi = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup parent = (ViewGroup) findViewById(R.id.history_layoutBody);
            // Inflated with the parent for layout params but not attached, because addView below
            // attaches it.
            View v = vi.inflate(R.layout.custom_task, parent, false);

            TextView txtDate, txtTotal;
            txtDate = (TextView) v.findViewById(R.id.custom_task_txtDate);
            txtTotal = (TextView) v.findViewById(R.id.custom_task_txtTotal);

            txtDate.setText(date[i]);
            txtTotal.setText(total[i]);
            // Rows at odd indices get the grey background; with three entries, i = 1 is grey while
            // i = 0 and 2 keep the default.
            if((i+1)%2 == 0)
                v.setBackgroundColor(ContextCompat.getColor(this, R.color.color_grey));

            // Adding at index 0 puts each new row above the ones before, so the list shows the
            // reply in reverse: entries A, B, C end up as C, B, A.
            insertPoint.add(findViewById(R.id.history_layoutBody));
            ((ViewGroup) insertPoint.get(i)).addView(v, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void ErrorDialog()
    {
        // The font is loaded from assets on each call and applied to the dialog text.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/HELVTICA.ttf");
        SweetAlertDialog pDialog = new SweetAlertDialog(History.this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("Oops...");
        pDialog.setContentText("No data found!");
        pDialog.setTextTypeface(face);
        pDialog.setConfirmButtonBackground("#0d84c8");
        pDialog.setTextColor("#737373");
        pDialog.show();
    }
}
