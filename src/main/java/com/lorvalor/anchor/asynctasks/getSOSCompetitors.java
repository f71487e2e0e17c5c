package com.lorvalor.anchor.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.lorvalor.anchor.sos.CompetitorInflater;
import com.lorvalor.anchor.sos.SOSSubmit;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;

/**
 * Loads the competitors of the share opened in SOSSubmit from "shareofshelf/competitors" and adds
 * one entry row per competitor.
 */
public class getSOSCompetitors extends AsyncTask<String, Integer, JSONObject> {
    AppCompatActivity actionBarActivity;
    public static ProgressDialog pd;
    JSONParser jParser;

    public getSOSCompetitors(AppCompatActivity activity) {
        actionBarActivity = activity;
        pd = new ProgressDialog(actionBarActivity);
        jParser = new JSONParser();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Retrieving competitors...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return jParser.post("shareofshelf/competitors", "share_id", SOSSubmit.extras.getString(ConstantValues.SHARE_ID));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        pd.dismiss();
        // A refused or failed request hands on null, which CompetitorInflater reports.
        new CompetitorInflater(actionBarActivity).add(json != null && json.optBoolean("status") ? json.optJSONArray("competitors") : null,
                SOSSubmit.competitorContainer, SOSSubmit.inflator);
    }
}
