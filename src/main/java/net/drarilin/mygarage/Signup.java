/*
 * Registers a user: the five form fields are read and checked locally, then two POSTs run in
 * sequence, a username check and then the insert, which runs only if the name is free. One
 * progress dialog, opened before the first request, stays up across both and is dismissed by
 * whichever callback ends the sequence. A successful insert stores the returned user id, email and
 * username in SessionManager and opens Home.
 */
package net.drarilin.mygarage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.model.VolleySingleton;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class Signup extends AppCompatActivity {

    EditText edtUserName, edtMobile, edtEmail,edtPassword,edtConfirm;
    TextView txtSignin;
    Button btnSignup;
    /**
     * Start empty and are refreshed by GetValues on each signup click; the request getParams
     * methods read them when Volley builds the body.
     */
    String userName = "", email ="", mobile = "", password = "",confirm="";
    /**
     * Shared by NameAvailability and ActionSignUp so the insert callbacks can dismiss the dialog
     * that the name check opened.
     */
    ProgressDialog dialog;
    Snackbar snackbar;

    void Initialize() {

        edtUserName = (EditText) findViewById(R.id.signup_edtUserName);
        edtEmail = (EditText) findViewById(R.id.signup_edtEmail);
        edtMobile=(EditText) findViewById(R.id.signup_edtMobile);
        edtPassword=(EditText) findViewById(R.id.signup_edtPassword);
        edtConfirm=(EditText) findViewById(R.id.signup_edtConfirm);
        txtSignin = (TextView) findViewById(R.id.signup_txtSignin);
        btnSignup = (Button)findViewById(R.id.signup_btnSignup);
    }

    /**
     * Must run before ValidateForm, which checks these fields rather than the views.
     */
    void GetValues() {

        userName = edtUserName.getText().toString();
        email = edtEmail.getText().toString();
        mobile = edtMobile.getText().toString();
        password = edtPassword.getText().toString();
        confirm = edtConfirm.getText().toString();
    }

    /**
     * Every check runs even after a failure, so each bad field gets an error at once, and focus
     * ends on the last failing field in this order. An empty password trips both password checks,
     * and the later, minimum-length message replaces the first.
     */
    public boolean ValidateForm() {

        boolean isInputsValid = true;

        if (userName.length() == 0) {

            edtUserName.setError("Please provide a user name");
            edtUserName.requestFocus();
            isInputsValid = false;
        }

        // Email is optional: an empty value skips validation and is still sent as an empty string.
        if (email.length() != 0) {

            if (!IsValidEmail(email)) {

                edtEmail.setError("Please provide a valid email");
                edtEmail.requestFocus();
                isInputsValid = false;
            }
        }


        if (password.length() == 0) {

            edtPassword.setError("Please provide a password");
            edtPassword.requestFocus();
            isInputsValid = false;
        }

        // For example "abc" has length 3 and is rejected, while "abcd" passes.
        if (password.length() < 4) {

            edtPassword.setError("Please provide a minimum 4 digit password");
            edtPassword.requestFocus();
            isInputsValid = false;
        }

        if (confirm.length() == 0) {

            edtConfirm.setError("Please confirm your password");
            edtConfirm.requestFocus();
            isInputsValid = false;
        }

        // Exact, case-sensitive comparison; "Pass" and "pass" do not match.
        if (!confirm.equals(password)) {

            edtConfirm.setError("Passwords did not match");
            edtConfirm.requestFocus();
            isInputsValid = false;
        }

        if (mobile.length()==0) {

            edtMobile.setError("Mobile number can not be empty");
            edtMobile.requestFocus();
            isInputsValid = false;
        }

        // Accepts exactly "01" followed by nine digits, e.g. "01712345678" passes and "1712345678"
        // fails. An empty value also fails here, so its message is replaced by this one.
        if (!mobile.matches("01[0-9]{9}") || mobile.length() != 11) {

            edtMobile.setError("Please provide 11 digit valid mobile number");
            edtMobile.requestFocus();
            isInputsValid = false;
        }

        return isInputsValid;
    }

    /**
     * Null yields false; otherwise the platform's built-in email pattern must match the whole
     * input.
     */
    boolean IsValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // enable transparent status bar
        StatusBarCompat.translucentStatusBar(this);

        Initialize();

        txtSignin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Login is opened without finish, so back returns to this form.
                Intent i = new Intent(Signup.this, Login.class);
                startActivity(i);
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GetValues();

                ConnectivityHandler handler = new ConnectivityHandler(Signup.this);

                // Validation runs before the connectivity check, so field errors show even
                // offline.
                if (ValidateForm()) {

                    if (handler.isConnectedToInternet())
                        NameAvailability();
                    else
                        handler.ShowNoConnectionDialog();
                }
            }
        });
    }

    /**
     * Posts only the username to check_username; the reply's success flag being true means the
     * name is already taken.
     */
    void NameAvailability() {

        String url = getResources().getString(R.string.api) + "view_user_api/check_username";

        dialog = new ProgressDialog(this);

        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Log.d("Response:", "Response: " + response);

                    JSONObject jsonObj = new JSONObject(response);

                    boolean isSuccess = jsonObj.getBoolean("success");

                    // A false success flag means the name is free, so the insert starts while the
                    // progress dialog stays open.
                    if (!isSuccess)
                        ActionSignUp();
                    else {
                        dialog.dismiss();

                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_signup), "User name already taken! Use different one", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_signup), "Server busy! Please try again", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                dialog.dismiss();

                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_signup), "Server busy! Please try again", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("username", userName);

                return params;
            }
        };
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }

    /**
     * Posts all form values to user_data_insert, reusing the dialog opened by the name check and
     * dismissing it on every outcome.
     */
    void ActionSignUp() {

        String url = getResources().getString(R.string.api) + "view_user_api/user_data_insert";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    dialog.dismiss();

                    Log.d("Response:", "Response: " + response);

                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject jsonObjData;
                    JSONArray jsonArrData;

                    boolean isSuccess = jsonObj.getBoolean("success");

                    if (isSuccess) {

                        // Only the first element of the "user_info" array is read, and its user_id
                        // becomes the session's login id.
                        jsonArrData = jsonObj.getJSONArray("user_info");
                        jsonObjData = jsonArrData.getJSONObject(0);

                        String id = jsonObjData.getString("user_id");

                        SessionManager session = new SessionManager(getApplicationContext());
                        session.CreateLoginSession(id);
                        session.CreateEmail(email);
                        session.CreateUserName(userName);

                        Intent i = new Intent(Signup.this, Home.class);
                        startActivity(i);
                        finish();

                        // Shown on this activity's view after finish has been requested, so it may
                        // appear only briefly.
                        snackbar = Snackbar.make(findViewById(R.id.activity_signup), "You have successfully signed up", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Signup.this, R.color.colorPrimary));
                        snackbar.show();

                    } else {
                        snackbar = Snackbar.make(findViewById(R.id.activity_signup), "Please try again!", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(Signup.this, R.color.colorPrimary));
                        snackbar.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    snackbar = Snackbar.make(findViewById(R.id.activity_signup), "Please try again!", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                error.printStackTrace();

                snackbar = Snackbar.make(findViewById(R.id.activity_signup), "Please try again!", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(Signup.this, R.color.colorPrimary));
                snackbar.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("username", userName);
                params.put("email", email);
                params.put("customer_contact", mobile);
                params.put("password", password);

                return params;
            }
        };
        // Each attempt waits 20000 ms before timing out, with Volley's default retry count and
        // backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(postRequest);
    }
}
