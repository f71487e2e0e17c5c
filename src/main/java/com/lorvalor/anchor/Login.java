/*
 * Takes an email and password and, when both are filled in and the device is online, posts them to
 * the login endpoint. The link on the same screen opens ForgotPassword instead. A reply with a
 * true status and a complete user object is saved through userCRUD.add, and Dashboard then
 * replaces this screen. A null reply shows the general error. A false status, or any missing user
 * field, shows the login error.
 */
package com.lorvalor.anchor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvalor.anchor.asynctasks.postAsync;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. A successful login stores the user and opens Dashboard.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    EditText email, password;
    FormFunctions formFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        formFunctions = new FormFunctions();
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forgotPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                if (!formFunctions.hasValue(email, password)) {
                    Toast.makeText(Login.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                } else if (!Symatech.networkTools.checkConnectivity()) {
                    Toast.makeText(Login.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                } else {
                    // Only the email is trimmed. The password is sent exactly as typed, spaces
                    // included.
                    new loginAsync(email.getText().toString().trim(), password.getText().toString()).execute();
                }
                break;
            case R.id.forgotPassword:
                startActivity(new Intent(Login.this, ForgotPassword.class));
                break;
            default:
                break;
        }
    }

    /**
     * Posts the credentials to "login".
     */
    class loginAsync extends postAsync {
        loginAsync(String email, String password) {
            super(Login.this, "Logging in...",
                    "login", "email", email, "password", password);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // super runs first, so the progress dialog is gone before any toast or screen change.
            super.onPostExecute(json);
            if (json == null) {
                Toast.makeText(Login.this, ConstantValues.GENERAL_ERROR, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // getBoolean throws when status is absent, so that case falls through to the login
                // error just as a false status does.
                if (json.getBoolean("status")) {
                    JSONObject user = json.getJSONObject("user");
                    // All seven user fields must be present. If one is missing, getString throws
                    // before add runs, so nothing is stored.
                    Symatech.userCRUD.add(user.getString("id"), user.getString("name"), user.getString("email"),
                            user.getString("company_id"), user.getString("type"), user.getString("api_token"),
                            user.getString("access_token"));
                    // finish removes Login, so Back from Dashboard does not return here.
                    startActivity(new Intent(Login.this, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                    return;
                }
            } catch (JSONException ignored) {
            }
            Toast.makeText(Login.this, ConstantValues.LOGIN_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
