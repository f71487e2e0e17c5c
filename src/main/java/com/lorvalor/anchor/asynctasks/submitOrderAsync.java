/*
 * Posts the order rows held in ordersDialog.salesArray, sent as its toString text, together with
 * the user id and the stored check-in id. It then toasts success or failure.
 */
package com.lorvalor.anchor.asynctasks;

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
public class submitOrderAsync extends postAsync {
    public submitOrderAsync(AppCompatActivity activity) {
        // All three values are read when the task is built, so rows added to salesArray after that
        // are not sent.
        super(activity, "Submitting order...",
                "orders/add", "user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID),
                "checkin_ID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID),
                "post_data", ordersDialog.salesArray.toString());
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Success shows the fixed SUCCESS_POSTING text, not the reply's message. Failure goes
        // through JSONParser.message with ERROR_POSTING.
        if (json != null && json.optBoolean("status")) {
            Toast.makeText(actionBarActivity, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(actionBarActivity, JSONParser.message(json, ConstantValues.ERROR_POSTING), Toast.LENGTH_LONG).show();
        }
    }
}
