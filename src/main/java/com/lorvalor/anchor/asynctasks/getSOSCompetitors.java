package com.lorvalor.anchor.asynctasks;

import android.support.v7.app.AppCompatActivity;

import com.lorvalor.anchor.sos.CompetitorInflater;
import com.lorvalor.anchor.sos.SOSSubmit;
import com.lorvalor.anchor.utilities.ConstantValues;

import org.json.JSONObject;

/**
 * Loads the competitors of the share opened in SOSSubmit from "shareofshelf/competitors" and adds
 * one entry row per competitor.
 */
public class getSOSCompetitors extends postAsync {
    public getSOSCompetitors(AppCompatActivity activity) {
        super(activity, "Retrieving competitors...",
                "shareofshelf/competitors", "share_id", SOSSubmit.extras.getString(ConstantValues.SHARE_ID));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // A refused or failed request hands on null, which CompetitorInflater reports.
        new CompetitorInflater(actionBarActivity).add(json != null && json.optBoolean("status") ? json.optJSONArray("competitors") : null,
                SOSSubmit.competitorContainer, SOSSubmit.inflator);
    }
}
