/*
 * Signs a user in. The button copies both fields, checks that neither is empty, and, if the device
 * is online, posts them to the login endpoint. On success the first user_info entry is stored
 * through SessionManager. The screen then opens Home, or, when started with action "appointment",
 * only finishes and so returns to the screen that opened it. The sign-up link opens Signup.
 */
package net.drarilin.mygarage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import net.drarilin.mygarage.model.ConnectivityHandler;
import net.drarilin.mygarage.shared_preferences.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

public class Login extends DrawerActivity {

    EditText edtUserName, edtPassword;
    TextView txtSignup;
    Button btnLogin;
    /**
     * Start empty so that ValidateForm and the action check never see null; action stays empty
     * unless the intent carries one.
     */
    String userName = "", password = "", action = "";

    void Initialize() {
        edtUserName = (EditText) findViewById(R.id.login_edtUserName);
        edtPassword = (EditText) findViewById(R.id.login_edtPassword);
        txtSignup = (TextView) findViewById(R.id.login_txtSignup);
        btnLogin = (Button) findViewById(R.id.login_btnLogin);
    }

    /**
     * Must run before ValidateForm, which checks these copies and not the views.
     */
    void GetValues() {
        userName = edtUserName.getText().toString();
        password = edtPassword.getText().toString();
    }

    /**
     * Both fields are always checked, so both errors show together; when both are empty, the
     * password field ends up with focus because it is checked last.
     */
    public boolean ValidateForm() {
        boolean isInputsValid = true;

        if (userName.length() == 0) {
            edtUserName.setError("Please provide your user name");
            edtUserName.requestFocus();
            isInputsValid = false;
        }

        if (password.length() == 0) {
            edtPassword.setError("Please provide your password");
            edtPassword.requestFocus();
            isInputsValid = false;
        }

        return isInputsValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // enable transparent status bar
        StatusBarCompat.translucentStatusBar(this);

        Initialize();

        // AddAppointment asks to come back to it after login
        if (getIntent().getStringExtra("action") != null)
            action = getIntent().getStringExtra("action");

        txtSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, Signup.class));
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation comes before the connectivity check, so an offline user still sees
                // field errors first.
                GetValues();
                ConnectivityHandler handler = new ConnectivityHandler(Login.this);
                if (ValidateForm()) {
                    if (handler.isConnectedToInternet())
                        ActionLogin();
                    else
                        handler.ShowNoConnectionDialog();
                }
            }
        });
    }

    void ActionLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        // A reply with success false shows this message and stores nothing.
        ActionPost("view_user_api/login", params, "User name or password is incorrect!", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    // Only the first user_info entry is read; an empty array throws here and lands
                    // in the catch.
                    JSONObject user = jsonObj.getJSONArray("user_info").getJSONObject(0);

                    SessionManager session = new SessionManager(getApplicationContext());
                    session.CreateLoginSession(user.getString("user_id"));
                    session.CreateUserName(user.getString("username"));
                    session.CreateName(user.getString("name"));
                    session.CreateEmail(user.getString("email"));
                    session.CreateMobileNumber(user.getString("phone_number"));
                    // The three optString fields are stored as empty strings when the server
                    // leaves them out.
                    session.CreateLocation(user.optString("location"));
                    session.CreateProfilePhoto(user.optString("profile_photo"));
                    session.CreateCoverPhoto(user.optString("cover_photo"));

                    // With action "appointment" no new screen starts; finish alone returns to the
                    // screen that opened Login.
                    if (!action.equals("appointment"))
                        startActivity(new Intent(Login.this, Home.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowMessage("Please try again!");
                }
            }
        });
    }
}
