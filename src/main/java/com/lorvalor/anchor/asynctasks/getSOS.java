/*
 * Fetches the campaign's share-of-shelf entries. When the reply has a true status and a shares
 * array, it keeps that array in the static jsonArray and opens SOSReport. Otherwise it toasts and
 * opens nothing.
 */
package com.lorvalor.anchor.asynctasks;

import android.content.Intent;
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
public class getSOS extends postAsync {
    /**
     * This field is static, so it is shared across instances. This class sets it only on success,
     * so a failed load leaves the previous shares in place.
     */
    public static JSONArray jsonArray;

    public getSOS(AppCompatActivity activity) {
        super(activity, "Retrieving share of shelf...",
                "shareofshelf", "user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID),
                "campaign_id", Symatech.userCRUD.getUser("campaign_id"));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // optJSONArray gives null when shares is missing or is not an array, and that counts as
        // failure.
        if (json != null && json.optBoolean("status") && json.optJSONArray("shares") != null) {
            jsonArray = json.optJSONArray("shares");
            actionBarActivity.startActivity(new Intent(actionBarActivity, SOSReport.class));
        } else {
            Toast.makeText(actionBarActivity, JSONParser.message(json, ConstantValues.GENERAL_ERROR), Toast.LENGTH_LONG).show();
        }
    }
}
