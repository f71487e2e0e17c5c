/*
 * Lets a user build a list of short-expiry product rows, send them to the server as one JSON
 * array, and check out of the current visit with the device's coordinates. Tapping add inflates a
 * row; the row's product spinner fills its SKU spinner, and its two date fields open pickers.
 * Tapping submit runs submitData_, which walks every row, builds salesArray and then calls
 * submitData for the HTTP post. The complete menu item takes a position from the fused client
 * built in onCreate, falls back to the network provider, and calls checkOut only when a non-zero
 * coordinate was found. Both requests report back through the shared status and message fields,
 * which are read on the UI thread.
 */
package com.lorvalor.anchor;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map, connection and location callbacks so the activity can pass itself as
 * listener to the Google API client and the fused location provider; onMapReady and
 * onConnectionFailed have empty bodies.
 */
public class SubmitShortExpiries extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    Button add;
    LinearLayout container;

    FormFunctions formFunctions;

    ProgressDialog progressDialog;
    RequestBody requestBody;
    JSONObject salesPOST;
    /**
     * message carries the server's reply text from the OkHttp callback thread to the UI runnable
     * that shows it.
     */
    String photofile = null, message = null;

    /**
     * One OkHttp client serves both submitData and checkOut.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * jsonObject and status are written on OkHttp's worker thread and read inside runOnUiThread;
     * both requests use the same two fields.
     */
    JSONObject jsonObject = null;
    boolean status = false;

    WindowManager.LayoutParams lp;
    DisplayMetrics metrics;

    JSONObject outletInfo;

    LocationManager locationManager;

    public GoogleApiClient mGoogleApiClient;

    /**
     * Values are in milliseconds and metres, the units LocationRequest expects;
     * createLocationRequest and onConnected both copy them into mLocationRequest.
     */
    private int UPDATE_INTERVAL = 10000; //10 seconds
    private int FATEST_INTERVAL = 5000; //5 seconds
    private int DISPLACEMENT = 10; // 10 meters

    LocationRequest mLocationRequest;

    Location location = null;

    /**
     * Zero in both coordinates marks "no position yet": onOptionsItemSelected calls checkOut only
     * when at least one of lat and lng is non-zero.
     */
    public double lat = 0, lng = 0;

    LinearLayout submit;
    /**
     * Set from the fused provider's cached fix on each complete tap, and replaced by
     * onLocationChanged whenever a new fix arrives.
     */
    Location mLastLocation;
    /**
     * A single calendar backs every date field in every row, so each picker opens at the last date
     * chosen anywhere on the screen rather than at the text already in its own field.
     */
    final java.util.Calendar myCalendar = java.util.Calendar.getInstance();
    /**
     * Rebuilt by submitData_ on each submit attempt and read by submitData as the post_data
     * payload; it is null until the first submit.
     */
    JSONArray salesArray = null;

    /**
     * Wires the add and submit views to onClick, starts the Google API client, sends the user to
     * Login when no user is stored, and asks for any missing permissions with request code 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.short_expiries);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Short Expiries");

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));

        container = (LinearLayout) findViewById(R.id.container);
        add = (Button) findViewById(R.id.add);
        submit  = (LinearLayout)findViewById(R.id.submit);

        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();
        lp.width = metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        add.setOnClickListener(this);
        submit.setOnClickListener(this);

        formFunctions = new FormFunctions();
        salesPOST = new JSONObject();

        outletInfo = new JSONObject();

        // Also connects the client and prepares mLocationRequest, so the menu's location lookup
        // has a client to query.
        buildGoogleApiClient();

        // This screen is not finished here, so it stays in the back stack beneath Login.
        if (!Symatech.userCRUD.userExists()) {
            startActivity(new Intent(SubmitShortExpiries.this, Login.class));
        }

        String[] PERMISSIONS = {

                android.Manifest.permission.INTERNET,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                "com.android.alarm.permission.SET_ALARM"

        };

        // The permission dialog is asynchronous; onCreate returns without waiting for the user's
        // answer.
        if (!hasPermissions(SubmitShortExpiries.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(SubmitShortExpiries.this, PERMISSIONS, 1);
        }

    }

    /**
     * Repeats the login check whenever the screen returns to the foreground; any exception from
     * the check is swallowed, so the screen still resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!Symatech.userCRUD.userExists()) {
                startActivity(new Intent(SubmitShortExpiries.this, Login.class));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, or when the context
     * or the array is null, it returns true without checking anything. Example: fine location
     * denied on API 26 gives false, and onCreate requests the whole list again.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends salesArray as one form field named post_data to shortexpiry/add, with the API token in
     * the query string and the access token as a Bearer header. It relies on submitData_ having
     * filled salesArray first.
     */
    public void submitData() {
        progressDialog = new ProgressDialog(SubmitShortExpiries.this);
        progressDialog.setTitle("Submitting");
        progressDialog.setMessage("Working...");
        // Because the dialog cannot be cancelled, it goes away only when one of the callbacks
        // below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {

            requestBody =
                    new FormBody.Builder()
                            .add("post_data", salesArray.toString())
                            .build();
            Request request = new Request.Builder()
                    .url(ConstantValues.BASE_URL + "shortexpiry/add?api_token=" + Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN))
                    .addHeader("Authorization", "Bearer " + Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                    .post(requestBody)
                    .build();
            // enqueue runs the call off the main thread and invokes both callbacks on an OkHttp
            // worker thread, so toasts and view changes are wrapped in runOnUiThread.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    progressDialog.dismiss();
                    photofile = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SubmitShortExpiries.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    progressDialog.dismiss();
                    // string() reads the whole body at once; a response body can be consumed only
                    // once.
                    final String myResponse = response.body().string();
                    Log.d("JSON_RES", myResponse);
                    try {
                        // The reply must be a JSON object with a boolean status and a string
                        // message. A non-JSON body or a missing key lands in the catch and counts
                        // as failure, so a true status without a message is still reported as an
                        // error.
                        jsonObject = new JSONObject(myResponse);
                        status = jsonObject.getBoolean("status");
                        if (status) {
                            message = jsonObject.getString("message");
                        } else {
                            message = jsonObject.getString("message");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // On success every row is removed so the next report starts empty; on
                            // failure the rows stay for another attempt.
                            if (status) {
                                container.removeAllViews();
                                Toast.makeText(SubmitShortExpiries.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
                            } else {
                                if (message != null) {
                                    Toast.makeText(SubmitShortExpiries.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SubmitShortExpiries.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                                }
                                // Reset once a failure has been shown, so that failure's text is
                                // not reused by the next failed reply.
                                message = null;
                            }

                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The add case appends a new entry row to container. The submit case validates and posts all
     * rows, but only when the connectivity check passes.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                LayoutInflater inflater = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent, so the row joins the screen only through the addView
                // call at the end of this case.
                final View myView = inflater.inflate(R.layout.short_expiries_layout, null);
                myView.setPadding(0, 10, 0, 40);
                final ImageButton button = (ImageButton) myView.findViewById(R.id.close);
                final EditText qty = (EditText) myView.findViewById(R.id.qty);
                final Spinner spinner = (Spinner) myView.findViewById(R.id.salesProduct);
                final Spinner salesSKU = (Spinner) myView.findViewById(R.id.salesSKU);
                final EditText manufacturing = (EditText) myView.findViewById(R.id.manufacturing);
                final EditText expiry = (EditText) myView.findViewById(R.id.expiry);
                final EditText batchNo = (EditText) myView.findViewById(R.id.batchNo);
                final EditText offTake = (EditText) myView.findViewById(R.id.offTake);

                // Product names come from shortExpiriesCRUD; the SKU spinner gets its items only
                // from the selection listener below.
                spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, Symatech.shortExpiriesCRUD.getProducts()));

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // A blank product name leaves the SKU spinner as it was. Otherwise the
                        // name is mapped to a product ID, and that product's SKUs replace the SKU
                        // spinner's items.
                        if (parent.getItemAtPosition(position).toString().length() > 0) {
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SubmitShortExpiries.this, android.R.layout.simple_spinner_dropdown_item, Symatech.shortExpiriesCRUD.getSKUs(Symatech.shortExpiriesCRUD.getProductID(parent.getItemAtPosition(position).toString())));
                            salesSKU.setAdapter(arrayAdapter);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Removing the row from container also drops it from the loop in submitData_, so a
                // closed row is never sent.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        myView.setVisibility(View.GONE);
                        container.removeView(myView);
                    }
                });


                // date and date2 differ only in which field of this row gets the text. Both write
                // the picked day into the shared myCalendar first, because updateLabel formats
                // from that calendar.
                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(java.util.Calendar.YEAR, year);
                        myCalendar.set(java.util.Calendar.MONTH, monthOfYear);
                        myCalendar.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel(manufacturing);
                    }

                };

                manufacturing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker starts at myCalendar's current value: today on the first
                        // pick, the last picked date after that.
                        new DatePickerDialog(SubmitShortExpiries.this, date, myCalendar
                                .get(java.util.Calendar.YEAR), myCalendar.get(java.util.Calendar.MONTH),
                                myCalendar.get(java.util.Calendar.DAY_OF_MONTH)).show();
                    }
                });


                final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(java.util.Calendar.YEAR, year);
                        myCalendar.set(java.util.Calendar.MONTH, monthOfYear);
                        myCalendar.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel(expiry);
                    }

                };

                expiry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DatePickerDialog(SubmitShortExpiries.this, date2, myCalendar
                                .get(java.util.Calendar.YEAR), myCalendar.get(java.util.Calendar.MONTH),
                                myCalendar.get(java.util.Calendar.DAY_OF_MONTH)).show();
                    }
                });

                container.addView(myView);

                break;

            // When networkTools reports no connectivity, a toast is shown and nothing is validated
            // or sent.
            case R.id.submit:
                if (Symatech.networkTools.checkConnectivity()) {
                    submitData_();
                } else {
                    Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Formats myCalendar as day-month-year with dashes in a fixed US locale. Example: day 5 of the
     * third month gives 05-03 followed by a dash and the four-digit year. The picker's zero-based
     * month matches Calendar.MONTH, so no offset is applied.
     */
    private void updateLabel(EditText control) {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        control.setText(sdf.format(myCalendar.getTime()));

    }

    /**
     * Home finishes the screen. The complete item checks connectivity, looks for a position and
     * checks out only with a non-zero coordinate. Every item is then also passed to the
     * superclass.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.complete:

                if (Symatech.networkTools.checkConnectivity()) {
                    //get location first
                    Symatech.utilities.locationEnabled(this);
                    // getLastLocation returns the fused provider's cached fix, which may be null,
                    // for example before any fix has been taken.
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    // Updates are requested on every tap so that onLocationChanged can refresh
                    // mLastLocation before the next attempt.
                    startLocationUpdates();
                    if (mLastLocation != null) {
                        try {
                            lat = mLastLocation.getLatitude();
                            lng = mLastLocation.getLongitude();
                        } catch (Exception e) {
                            Toast.makeText(SubmitShortExpiries.this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                            lat = 0;
                            lng = 0;
                        }
                        // Example: a failed getter resets both values to 0, so the user is told
                        // the position is still being retrieved and must tap complete again.
                        if (lat == 0 && lng == 0) {
                            Toast.makeText(SubmitShortExpiries.this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                        } else {
                            checkOut();
                        }
                    } else {
                        // Fallback when the fused provider has no cached fix: the network
                        // provider's last known location.
                        try {
                            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        } catch (Exception e) {
                            Toast.makeText(SubmitShortExpiries.this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                        }
                        // location is a field, so a value found on an earlier tap is still used if
                        // the lookup above throws; when it is null, this branch ends without a
                        // toast.
                        if (location != null) {
                            try {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                            } catch (Exception e) {
                                Toast.makeText(SubmitShortExpiries.this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                                lat = 0;
                                lng = 0;
                            }
                            if (lat == 0 && lng == 0) {
                                Toast.makeText(SubmitShortExpiries.this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                            } else {
                                checkOut();
                            }

                        }

                    }
                } else {
                    Toast.makeText(SubmitShortExpiries.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }


                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the submit_data menu, which supplies the complete item handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.submit_data, menu);
        return true;
    }

    /**
     * Connects the client immediately and prepares the location request. onStart calls connect
     * again, which has no effect on a client that is already connecting or connected.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        createLocationRequest();
    }

    /**
     * Smallest displacement means a new fix is delivered only after the device has moved at least
     * that far, even when the interval has passed.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Registers this activity as the fused provider's listener. Any exception, such as one from a
     * client that has not finished connecting, is only logged, and the next complete tap requests
     * again.
     */
    @SuppressLint("MissingPermission")
    protected void startLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            Log.d("LOCATION_MSG", e.getMessage());
        }

    }

    /**
     * Unregisters this activity from the fused provider through the same client.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Reconnects the client that onStop disconnected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects while the screen is not visible; onStart connects again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Rebuilds mLocationRequest with the same settings as createLocationRequest. It does not start
     * updates; that happens only from the complete menu item.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * A suspended connection is reconnected immediately.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Each fix delivered by the fused provider replaces mLastLocation, and the next complete tap
     * reads it.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Validates every row, builds salesArray and then calls submitData. It stops with a toast when
     * no campaign is stored, when container has no children, or at the first incomplete row.
     * Example: with three rows where the second has no SKU, the user sees one toast and no request
     * is made.
     */
    public void submitData_() {

        if (Symatech.userCRUD.campaignCount() > 0) {
            try {

                // A fresh array on each attempt, so rows collected during an earlier rejected
                // attempt are not sent again.
                salesArray = new JSONArray();

                // Only add puts children into container, so zero children means no rows were added
                // or all were closed.
                if (container.getChildCount() <= 0) {
                    Toast.makeText(this, "You can't submit an Empty Report", Toast.LENGTH_SHORT).show();
                } else {

                    for (int i = 0; i < container.getChildCount(); i++) {
                        LinearLayout view;
                        // Children that are not LinearLayouts are skipped rather than rejected.
                        if (container.getChildAt(i) instanceof LinearLayout) {
                            JSONObject jsonObject = new JSONObject();
                            view = (LinearLayout) container.getChildAt(i);

                            EditText qty = (EditText) view.findViewById(R.id.qty);
                            Spinner spinner = (Spinner) view.findViewById(R.id.salesProduct);
                            Spinner skuSpinner = (Spinner) view.findViewById(R.id.salesSKU);
                            EditText manufacturing = (EditText) view.findViewById(R.id.manufacturing);
                            EditText expiry = (EditText) view.findViewById(R.id.expiry);
                            EditText batchNo = (EditText) view.findViewById(R.id.batchNo);
                            EditText offTake = (EditText) view.findViewById(R.id.offTake);

                            // The first row without a chosen SKU, or with a blank quantity, stops the
                            // whole submission and nothing is sent, even if earlier rows were valid.
                            if (skuSpinner.getSelectedItem() == null) {
                                Toast.makeText(this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (qty.getText().toString().trim().length() == 0) {

                                String skusales = skuSpinner.getSelectedItem().toString();
                                Symatech.skuCRUD.getSKUID(skusales);
                                // The toast names the SKU of the row that has no quantity, so the
                                // user can find that row.
                                Toast.makeText(this, "Enter qty :" + skuSpinner.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            else {
                                // The row is encoded only when hasValue accepts the manufacturing,
                                // expiry, batch and off-take fields; otherwise the whole
                                // submission stops.
                                if (formFunctions.hasValue(manufacturing, expiry, batchNo, offTake)) {
                                    // Each row carries the user, campaign and current check-in IDs
                                    // along with its own values. Product and SKU names are mapped
                                    // to IDs through shortExpiriesCRUD, while quantity, off-take,
                                    // batch number and dates are sent as the text shown in the
                                    // fields.
                                    jsonObject.put("user_id", Symatech.userCRUD.getUser("id"));
                                    jsonObject.put("campaign_id", Symatech.userCRUD.getUser("campaign_id"));
                                    jsonObject.put("checkinID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID));
                                    jsonObject.put("qty", qty.getText().toString());
                                    jsonObject.put("product_id", Symatech.shortExpiriesCRUD.getProductID(spinner.getSelectedItem().toString()));
                                    jsonObject.put("sku_id", Symatech.shortExpiriesCRUD.getSKUID(skuSpinner.getSelectedItem().toString()));
                                    jsonObject.put("off_take", offTake.getText().toString());
                                    jsonObject.put("expiry", expiry.getText().toString());
                                    jsonObject.put("batch_no", batchNo.getText().toString());
                                    jsonObject.put("manufacturing", manufacturing.getText().toString());

                                    salesArray.put(jsonObject);
                                } else {
                                    Toast.makeText(this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }

                    Log.d("JSON_POST", salesArray.toString());
                    submitData();
                }
            } catch (JSONException e) {
                // A JSONException ends the attempt with only log output; no toast is shown and
                // nothing is sent.
                e.printStackTrace();
                Log.d("JSON_POST", e.getMessage());
            }
        } else {
            // A campaign count of zero blocks submission before any row is read.
            Toast.makeText(this, "Select Campaign", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the check-in ID, user ID and coordinates as form fields to check_out, using the same
     * token scheme as submitData. When the status is true it deletes the stored check-in and opens
     * Dashboard from the callback thread, then shows the success toast on the UI thread.
     */
    public void checkOut() {
        progressDialog = new ProgressDialog(SubmitShortExpiries.this);
        progressDialog.setTitle("Checking Out");
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {

            // Coordinates are sent as the text of Double.toString, so a latitude of 1.5 is sent as
            // "1.5".
            requestBody =
                    new FormBody.Builder()
                            .add("checkin_ID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID))
                            .add("user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID))
                            .add("latitude", Double.toString(lat))
                            .add("longitude", Double.toString(lng))
                            .build();
            Request request = new Request.Builder()
                    .url(ConstantValues.BASE_URL + "check_out?api_token=" + Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN))
                    .addHeader("Authorization", "Bearer " + Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    progressDialog.dismiss();
                    photofile = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SubmitShortExpiries.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    progressDialog.dismiss();
                    final String myResponse = response.body().string();
                    Log.d("JSON_RES", myResponse);
                    try {
                        jsonObject = new JSONObject(myResponse);
                        status = jsonObject.getBoolean("status");

                        if (status) {
                            // The check-in record is deleted only after the server confirms the
                            // check-out, so a failed check-out keeps it for a retry.
                            Symatech.calendarCRUD.deleteCheckin();
                            message = jsonObject.getString("message");
                            startActivity(new Intent(SubmitShortExpiries.this, Dashboard.class));
                        } else {
                            message = jsonObject.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (status) {
                                Toast.makeText(SubmitShortExpiries.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
                            } else {
                                if (message != null) {
                                    Toast.makeText(SubmitShortExpiries.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SubmitShortExpiries.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                                }
                                message = null;
                            }

                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception while building or queuing the request dismisses the dialog here and
            // shows the posting error.
            progressDialog.dismiss();
            Toast.makeText(SubmitShortExpiries.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
        }
    }
}
