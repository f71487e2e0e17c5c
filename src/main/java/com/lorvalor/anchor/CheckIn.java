/*
 * Lets the user pick a region, then a route within it, then an outlet on that route, all from the
 * locally stored calendar, and checks in there with the current coordinates. Selecting a region
 * rebuilds the route spinner, and selecting a route rebuilds the outlet spinner, so each list is
 * drawn from the stored rows matching the choice above it. Submitting needs a connection, a
 * selected outlet and a non-zero location. It then looks up the outlet id by name and posts it
 * with the user, campaign and coordinates. A reply with a true status and a checkin_id stores that
 * id and replaces this screen with SubmitMenu.
 */
package com.lorvalor.anchor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.lorvalor.anchor.asynctasks.postAsync;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;

/**
 * Checks in at an outlet of the stored calendar, picked by region, then route, then outlet. The
 * check-in id the server returns is kept until check-out.
 */
public class CheckIn extends AppCompatActivity implements View.OnClickListener {
    Spinner region, route, outlet;
    GoogleApiClient mGoogleApiClient;
    /**
     * These hold the coordinates of the latest submit, and 0.0, 0.0 means no fix. They are fields
     * because the checkInAsync constructor reads them.
     */
    double lat = 0.0, lng = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Check In");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));
        region = (Spinner) findViewById(R.id.region);
        route = (Spinner) findViewById(R.id.route);
        outlet = (Spinner) findViewById(R.id.outlet);

        // The location client connects at creation, which gives it time to connect before submit
        // asks it for a location.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();

        // The spinner selects the first region by default. That selection fills the route spinner,
        // which fills the outlet spinner in the same way.
        region.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                Symatech.calendarCRUD.getGroup(SqlDatabaseHelper.CAL_REGION_NAME)));
        // The routes follow the region, and the outlets follow the route.
        region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen region's name filters the routes through CAL_REGION_NAME.
                route.setAdapter(new ArrayAdapter<String>(CheckIn.this, android.R.layout.simple_spinner_dropdown_item,
                        Symatech.calendarCRUD.getwithParams(SqlDatabaseHelper.CAL_ROUTE_NAME, SqlDatabaseHelper.CAL_REGION_NAME,
                                adapterView.getItemAtPosition(i).toString())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen route's name filters the outlets through CAL_ROUTE_NAME.
                outlet.setAdapter(new ArrayAdapter<String>(CheckIn.this, android.R.layout.simple_spinner_dropdown_item,
                        Symatech.calendarCRUD.getwithParams(SqlDatabaseHelper.CAL_OUTLET_NAME, SqlDatabaseHelper.CAL_ROUTE_NAME,
                                adapterView.getItemAtPosition(i).toString())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        // Connectivity is checked before anything else, so no location lookup happens while
        // offline.
        if (!Symatech.networkTools.checkConnectivity()) {
            Toast.makeText(CheckIn.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
            return;
        }
        // This stops the submit when no outlet is selected, as when the calendar has no outlet
        // rows for the chosen route.
        if (outlet.getSelectedItem() == null) {
            Toast.makeText(CheckIn.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
            return;
        }
        // As on the report screens: the fused location first, then the network provider's, and
        // 0,0 counts as no location yet.
        Symatech.utilities.locationEnabled(CheckIn.this);
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location == null) {
            location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // For example, with no fused fix and no network fix both values stay 0.0, so the user is
        // told the location is still being found and nothing is posted.
        lat = location != null ? location.getLatitude() : 0.0;
        lng = location != null ? location.getLongitude() : 0.0;
        if (lat == 0.0 && lng == 0.0) {
            Toast.makeText(CheckIn.this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
        } else {
            // The outlet id is looked up by outlet name in the calendar. lat and lng are already
            // set at this point, which matters because the task constructor reads them.
            new checkInAsync(Symatech.calendarCRUD.getID(SqlDatabaseHelper.CAL_OUTLET_ID,
                    SqlDatabaseHelper.CAL_OUTLET_NAME, outlet.getSelectedItem().toString())).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the check-in at the outlet to "check_in".
     */
    class checkInAsync extends postAsync {
        checkInAsync(String outletID) {
            // The coordinates are posted as text, so a latitude of -1.2921 is sent as "-1.2921".
            super(CheckIn.this, "Checking in...",
                    "check_in", "user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID),
                    "campaign_id", Symatech.userCRUD.getUser("campaign_id"), "outlet_id", outletID,
                    "latitude", Double.toString(lat), "longitude", Double.toString(lng));
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            // Besides a true status, the reply must carry checkin_id, or the check-in counts as
            // failed. submitOrderAsync later reads the stored check-in through
            // calendarCRUD.getCheckIn.
            if (json != null && json.optBoolean("status") && json.has("checkin_id")) {
                Symatech.calendarCRUD.addCheckIn(json.optString("checkin_id"));
                startActivity(new Intent(CheckIn.this, SubmitMenu.class));
                // finish removes this form, so Back from SubmitMenu does not return to it.
                finish();
            } else {
                Toast.makeText(CheckIn.this, JSONParser.message(json, ConstantValues.ERROR_POSTING), Toast.LENGTH_LONG).show();
            }
        }
    }
}
