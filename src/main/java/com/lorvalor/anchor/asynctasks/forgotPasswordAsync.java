package com.lorvalor.anchor.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;

/**
 * Posts the email to "forgot_password" and toasts the server's message.
 */
public class forgotPasswordAsync extends AsyncTask<String, Integer, JSONObject> {
    AppCompatActivity actionBarActivity;
    public static ProgressDialog pd;
    JSONParser jParser;
    String email;

    public forgotPasswordAsync(String email, AppCompatActivity activity) {
        this.email = email;
        actionBarActivity = activity;
        pd = new ProgressDialog(actionBarActivity);
        jParser = new JSONParser();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Recovering password...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return jParser.post("forgot_password", "email", email);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        pd.dismiss();
        Toast.makeText(actionBarActivity, JSONParser.message(json, ConstantValues.GENERAL_ERROR), Toast.LENGTH_LONG).show();
    }
}
