/*
 * Sends the given email for password recovery under a progress dialog. Whatever the result, it
 * then toasts the text that JSONParser.message builds from the reply, with GENERAL_ERROR passed in
 * as the fallback.
 */
package com.lorvalor.anchor.asynctasks;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;

/**
 * Posts the email to "forgot_password" and toasts the server's message.
 */
public class forgotPasswordAsync extends postAsync {
    public forgotPasswordAsync(String email, AppCompatActivity activity) {
        super(activity, "Recovering password...",
                "forgot_password", "email", email);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // This runs for success, failure and a null reply alike. The same toast path serves every
        // outcome.
        Toast.makeText(actionBarActivity, JSONParser.message(json, ConstantValues.GENERAL_ERROR), Toast.LENGTH_LONG).show();
    }
}
