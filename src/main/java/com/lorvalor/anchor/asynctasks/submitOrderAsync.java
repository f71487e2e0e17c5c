package com.lorvalor.anchor.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.dialogs.ordersDialog;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;

/**
 * Posts the rows of ordersDialog.salesArray to "orders/add" for the current check-in.
 */
public class submitOrderAsync extends AsyncTask<String, Integer, JSONObject> {
    AppCompatActivity actionBarActivity;
    public static ProgressDialog pd;
    JSONParser jParser;

    public submitOrderAsync(AppCompatActivity activity) {
        actionBarActivity = activity;
        pd = new ProgressDialog(actionBarActivity);
        jParser = new JSONParser();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Submitting order...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return jParser.post("orders/add", "user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID),
                "checkin_ID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID),
                "post_data", ordersDialog.salesArray.toString());
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        pd.dismiss();
        if (json != null && json.optBoolean("status")) {
            Toast.makeText(actionBarActivity, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(actionBarActivity, JSONParser.message(json, ConstantValues.ERROR_POSTING), Toast.LENGTH_LONG).show();
        }
    }
}
