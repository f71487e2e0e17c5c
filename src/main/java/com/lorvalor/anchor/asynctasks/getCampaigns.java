/*
 * Fetches the user's campaigns. When the reply has a true status and a campaigns array, it deletes
 * the stored campaigns, stores each id and name, and shows chooseCampaign with the stored list.
 * Any other reply, or a JSON error, ends in a toast instead.
 */
package com.lorvalor.anchor.asynctasks;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.dialogs.chooseCampaign;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Replaces the stored campaigns with the user's campaigns from "campaigns", then asks the user to
 * choose one.
 */
public class getCampaigns extends postAsync {
    public getCampaigns(AppCompatActivity activity) {
        super(activity, "Retrieving campaigns...",
                "campaigns", "user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        try {
            if (json != null && json.getBoolean("status")) {
                // The array is read before deleteCampaigns, so a reply without it leaves the old
                // campaigns in place.
                JSONArray campaigns = json.getJSONArray("campaigns");
                Symatech.userCRUD.deleteCampaigns();
                for (int i = 0; i < campaigns.length(); i++) {
                    Symatech.userCRUD.addCampaign(campaigns.getJSONObject(i).getString("id"),
                            campaigns.getJSONObject(i).getString("name"));
                }
                // The dialog is given the list read back from the store, not the array in the
                // reply.
                new chooseCampaign(actionBarActivity, Symatech.userCRUD.getCampaigns()).show();
                return;
            }
        } catch (JSONException e) {
            // Setting json to null sends the toast below down the null path, the same as a failed
            // request.
            json = null;
        }
        Toast.makeText(actionBarActivity, JSONParser.message(json, ConstantValues.GENERAL_ERROR), Toast.LENGTH_LONG).show();
    }
}
