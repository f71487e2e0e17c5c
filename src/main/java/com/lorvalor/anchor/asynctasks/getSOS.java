package com.lorvalor.anchor.asynctasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.sos.SOSReport;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;
import org.json.JSONArray;

/**
 * Loads the campaign's share-of-shelf items from "shareofshelf" into jsonArray, then opens
 * SOSReport, which lists them.
 */
public class getSOS extends AsyncTask<String, Integer, JSONObject> {
    public static JSONArray jsonArray;
    AppCompatActivity actionBarActivity;
    public static ProgressDialog pd;
    JSONParser jParser;

    public getSOS(AppCompatActivity activity) {
        actionBarActivity = activity;
        pd = new ProgressDialog(actionBarActivity);
        jParser = new JSONParser();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Retrieving share of shelf...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return jParser.post("shareofshelf", "user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID),
                "campaign_id", Symatech.userCRUD.getUser("campaign_id"));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        pd.dismiss();
        if (json != null && json.optBoolean("status") && json.optJSONArray("shares") != null) {
            jsonArray = json.optJSONArray("shares");
            actionBarActivity.startActivity(new Intent(actionBarActivity, SOSReport.class));
        } else {
            Toast.makeText(actionBarActivity, JSONParser.message(json, ConstantValues.GENERAL_ERROR), Toast.LENGTH_LONG).show();
        }
    }
}
