/*
 * Collects an outlet's name, region and route. Once all three have text and the device is online,
 * it posts them with the user id and the chosen campaign id. The post runs in addOutletAsync, a
 * postAsync subclass that shows a progress dialog while it waits. A reply with a true status
 * clears the form for the next outlet and toasts the reply's message. Any other reply keeps the
 * typed values so the user can send them again.
 */
package com.lorvalor.anchor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvalor.anchor.asynctasks.postAsync;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;

/**
 * Sends a new outlet, with its region and route, to the server for the chosen campaign.
 */
public class AddOutlet extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are fields because the task's onPostExecute clears them after a successful post.
     */
    EditText outletName, region, route;
    FormFunctions formFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_outlet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Outlet");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));
        outletName = (EditText) findViewById(R.id.outletName);
        region = (EditText) findViewById(R.id.region);
        route = (EditText) findViewById(R.id.route);
        formFunctions = new FormFunctions();
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Empty fields are checked before connectivity, so an offline user with a blank form sees
        // the fill-in error first.
        if (!formFunctions.hasValue(outletName, region, route)) {
            Toast.makeText(AddOutlet.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
        } else if (!Symatech.networkTools.checkConnectivity()) {
            Toast.makeText(AddOutlet.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
        } else {
            // Each value is trimmed, so "  Main St " is posted as "Main St".
            new addOutletAsync(outletName.getText().toString().trim(),
                    region.getText().toString().trim(), route.getText().toString().trim()).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the outlet to "outlets/add".
     */
    class addOutletAsync extends postAsync {
        /**
         * The fields go to postAsync as alternating names and values. The user id and campaign id
         * are read from the stores when the task is built, before the request runs.
         */
        addOutletAsync(String name, String region, String route) {
            super(AddOutlet.this, "Adding outlet...",
                    "outlets/add", "user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID),
                    "campaign_id", Symatech.userCRUD.getUser("campaign_id"), "name", name, "region", region, "route", route);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // super dismisses the progress dialog, and it must run for every reply, including
            // null.
            super.onPostExecute(json);
            // A null reply, or a status that is missing or false, counts as failure, because
            // optBoolean gives false when status is absent.
            if (json != null && json.optBoolean("status")) {
                outletName.setText("");
                region.setText("");
                route.setText("");
                Toast.makeText(AddOutlet.this, JSONParser.message(json, ConstantValues.SUCCESS_POSTING), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AddOutlet.this, JSONParser.message(json, ConstantValues.ERROR_POSTING), Toast.LENGTH_LONG).show();
            }
        }
    }
}
