/*
 * Builds a list of sales rows (product, SKU, quantity) on screen and posts them to the server with
 * the device's coordinates, and separately checks the user out of the current check-in from the
 * options menu. The Submit button and the menu item first check connectivity. They then read a
 * location from the fused provider, falling back to the network provider's last known fix, and go
 * on only when latitude and longitude are not both zero. submitData_ turns the rows plus user and
 * check-in data into the salesPOST payload, which submitData sends with an asynchronous OkHttp
 * call. checkOut sends the check-in id and coordinates to its own endpoint. Both network callbacks
 * parse a JSON reply into the shared status and message fields, then report on the UI thread
 * through runOnUiThread.
 */
package com.lorvalor.anchor;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.database.UserCRUD;
import com.lorvalor.anchor.dialogs.marketIntelDialog;
import com.lorvalor.anchor.dialogs.ordersDialog;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;
import com.lorvalor.anchor.utilities.NetworkTools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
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
 * The activity registers itself as the Play Services connection, connection-failure and location
 * listener, so connection events and fixes from the client built in buildGoogleApiClient arrive on
 * these same methods; onClick serves the four views wired up in onCreate.
 */
public class SubmitData extends AppCompatActivity implements View.OnClickListener,
        OnMapReadyCallback
        , GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * container receives one inflated sales_form_two row per Add click; submitData_ reads its
     * LinearLayout children to build the sales array, and a successful post empties it.
     */
    LinearLayout container, submit;
    Button add;
    ProgressDialog progressDialog;
    RequestBody requestBody;
    /**
     * message carries the server's reply text from the OkHttp callback thread to the UI runnable
     * and is reset to null after a failure toast; photofile is only reset, on request failure.
     */
    String photofile = null, message = null;
    OkHttpClient client = new OkHttpClient();
    /**
     * jsonObject and status hold the last parsed reply; they are written on the callback thread
     * and read inside the runOnUiThread runnable that follows, so each request relies on that
     * order.
     */
    JSONObject jsonObject = null;
    boolean status = false;
    NetworkTools networkTools;
    FloatingActionButton intelligence, makeOrder;
    /**
     * salesPOST is one payload object reused across submissions: each submitData_ call overwrites
     * its keys with put rather than starting a new object.
     */
    JSONObject outletInfo,salesPOST;
    UserCRUD userCRUD;
    FormFunctions formFunctions;
    DisplayMetrics metrics;
    /**
     * Both dialog clicks share lp: each copies the new dialog window's attributes into it and
     * applies it back to that window.
     */
    WindowManager.LayoutParams lp;
    /**
     * Sent as the marketIntelligence field; submitData_ turns null into an empty string, and any
     * submit response sets it back to null.
     */
    public static String marketIntel;
    //Location variables
    private int UPDATE_INTERVAL = 10000; // 10 sec
    /**
     * These values configure both LocationRequest builds, in createLocationRequest and again in
     * onConnected, so changing them changes both.
     */
    private int FATEST_INTERVAL = 5000; // 5 sec
    private int DISPLACEMENT = 10; // 10 meters
    /**
     * location holds the network provider's last known fix, consulted only when the fused last
     * location is null; lat and lng both 0.0 is treated as no fix and blocks submitting and
     * checking out.
     */
    Location location = null;
    public double lat = 0.0;
    public double lng = 0.0;
    LocationManager locationManager;
    //Entry point to Google Play Services
    public GoogleApiClient mGoogleApiClient;
    //Location
    Location mLastLocation;

    /**
     * Built in createLocationRequest, then replaced by an identical request in onConnected;
     * startLocationUpdates passes it to the fused API.
     */
    LocationRequest mLocationRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_data);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Submit");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));
        container = (LinearLayout) findViewById(R.id.container);
        add = (Button) findViewById(R.id.add);
        submit = (LinearLayout) findViewById(R.id.submit);
        intelligence = (FloatingActionButton) findViewById(R.id.intelligence);
        makeOrder = (FloatingActionButton) findViewById(R.id.makeOrder);
        // Sized to the full display width in pixels, for example 1080 on a 1080-pixel-wide screen,
        // with wrap-content height.
        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();
        lp.width = metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        add.setOnClickListener(this);
        submit.setOnClickListener(this);
        intelligence.setOnClickListener(this);
        makeOrder.setOnClickListener(this);
        networkTools = new NetworkTools(this);
        formFunctions = new FormFunctions();
        salesPOST = new JSONObject();
        outletInfo = new JSONObject();
        userCRUD = new UserCRUD(SubmitData.this);

        //Create GoogleApiClient
        buildGoogleApiClient();

        // With no stored user, Login is started on top of this activity, which is not finished, so
        // going back returns here.
        if (!userCRUD.userExists()) {
            startActivity(new Intent(SubmitData.this, Login.class));
        }

        String[] PERMISSIONS = {Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SET_ALARM
        };
        // Every listed permission is requested together under request code 1 as soon as any one of
        // them is missing.
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1 );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the stored-user check on every resume; an exception from the lookup is swallowed
        // so resuming continues.
        try{
            if (!userCRUD.userExists()) {
                startActivity(new Intent(SubmitData.this, Login.class));
            }
        }catch (Exception ex){}

    }

    /**
     * Returns true without checking anything before Android M or when context or permissions is
     * null; otherwise it stops at the first permission not granted, so for example a denied CAMERA
     * alone gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends the salesPOST object, which must already be filled by submitData_, as the single form
     * field post_data; the non-cancelable dialog stays up until a callback dismisses it.
     */
    public void submitData() {
        progressDialog = new ProgressDialog(SubmitData.this);
        progressDialog.setTitle("Submitting");
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            requestBody = new FormBody.Builder()
                    .add("post_data", salesPOST.toString())
                    .build();
            // The endpoint gets the stored API token as a query parameter and the stored access
            // token as a Bearer header.
            Request request = new Request.Builder()
                    .url(ConstantValues.BASE_URL + "post_data" + "?api_token=" + userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN))
                    .addHeader("Authorization", "Bearer " + userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                    .post(requestBody)
                    .build();
            // enqueue returns at once; both callbacks run on an OkHttp background thread, which is
            // why toasts and view changes go through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    progressDialog.dismiss();
                    photofile = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SubmitData.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    progressDialog.dismiss();
                    // marketIntel is cleared as soon as any reply arrives, before parsing, so the
                    // next submission sends an empty string unless it is set again.
                    marketIntel = null;
                    final String responseData = response.body().string();
                    Log.d("JSON_RES", responseData);
                    try {
                        jsonObject = new JSONObject(responseData);
                        // getBoolean and getString throw JSONException when the key is missing or
                        // of the wrong type, so a reply with status true but no message key ends
                        // up on the failure path with status false.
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
                    // On success the rows are removed so they are not sent twice; on failure the
                    // server's message, or a generic error when there is none, is shown and
                    // message is cleared for the next request.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status) {
                                container.removeAllViews();
                                Toast.makeText(SubmitData.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
                            } else {
                                if (message != null) {
                                    Toast.makeText(SubmitData.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SubmitData.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                                }
                                message = null;
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {

        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                // Each Add click inflates a fresh row with no parent and appends it to container,
                // so rows are read back in the order they were added.
                LayoutInflater layout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View myView = layout.inflate(R.layout.sales_form_two, null);
                myView.setPadding(0, 10, 0, 10);
                ImageButton close = (ImageButton) myView.findViewById(R.id.close);
                final EditText qty = (EditText) myView.findViewById(R.id.qty);
                final Spinner salesProduct = (Spinner) myView.findViewById(R.id.salesProduct);
                final Spinner salesSKU = (Spinner) myView.findViewById(R.id.salesSKU);
                // The product spinner is filled from the stored product list; the SKU spinner
                // stays empty until a product is selected.
                salesProduct.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, Symatech.productCRUD.getProducts()));
                salesProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // A non-empty product label looks up that product's ID and replaces the
                        // SKU adapter with its SKUs; an empty label leaves the previous SKU list
                        // in place.
                        if (adapterView.getItemAtPosition(i).toString().length() > 0) {
                            ArrayAdapter arrayAdapter = new ArrayAdapter(SubmitData.this, android.R.layout.simple_spinner_dropdown_item, Symatech.skuCRUD.getSKUs(Symatech.productCRUD.getProductID(adapterView.getItemAtPosition(i).toString())));
                            salesSKU.setAdapter(arrayAdapter);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Close removes only the row it belongs to; the other rows and their entries are
                // untouched.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myView.setVisibility(View.GONE);
                        container.removeView(myView);
                    }
                });
                container.addView(myView);
                break;
            case R.id.intelligence:
                marketIntelDialog dialog = new marketIntelDialog(SubmitData.this);
                // Copying the dialog's own attributes into lp before setting it back keeps that
                // dialog's window settings in the params applied; dim and transparent background
                // are then set on top.
                lp.copyFrom(dialog.getWindow().getAttributes());
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setDimAmount(0.5f);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.makeOrder:
            ordersDialog ordersDialog = new ordersDialog(SubmitData.this);
                lp.copyFrom(ordersDialog.getWindow().getAttributes());
                ordersDialog.getWindow().setAttributes(lp);
                ordersDialog.getWindow().setDimAmount(0.5f);
                ordersDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ordersDialog.setCancelable(true);
                ordersDialog.show();
            break;
            case R.id.submit:
                // Without connectivity nothing is read or sent and only the internet error toast
                // is shown.
                if (networkTools.checkConnectivity()) {
                    Symatech.utilities.locationEnabled(SubmitData.this);
                    // getLastLocation can return null when no fix is cached; startLocationUpdates
                    // then registers for ongoing fixes, so a later tap can find one through
                    // onLocationChanged.
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                            mGoogleApiClient);
                    startLocationUpdates();
                    if (mLastLocation != null) {
                        try {
                            lat = mLastLocation.getLatitude();
                            lng = mLastLocation.getLongitude();
                        } catch (Exception ex) {
                            Toast.makeText(SubmitData.this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                            lat = 0.0;
                            lng = 0.0;
                        }

                        // Both coordinates at zero counts as no usable fix; the user is told the
                        // location is still being retrieved and has to tap again.
                        if (lat == 0.0 && lng == 0.0) {
                            Toast.makeText(SubmitData.this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                        } else {
                            submitData_();
                        }
                    } else {
                        //Fall back to the network provider when no fused location is available
                        try {
                            // If this lookup throws, location keeps whatever an earlier tap
                            // stored, and that older fix is the one used below.
                            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        } catch (Exception ex) {
                            Toast.makeText(SubmitData.this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                        }

                        // When both the fused and network fixes are null, this branch ends with no
                        // toast and no submission.
                        if (location != null) {
                            try {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                            } catch (Exception ex) {
                                Toast.makeText(SubmitData.this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                                lat = 0.0;
                                lng = 0.0;
                            }

                            if (lat == 0.0 && lng == 0.0) {
                                Toast.makeText(SubmitData.this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                            } else {
                                submitData_();
                            }
                        }
                    }
                } else {
                    Toast.makeText(SubmitData.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Home finishes the activity; the complete item runs the same connectivity and location checks
     * as Submit but ends in checkOut instead of submitData_.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.complete:
                if (networkTools.checkConnectivity()) {
                    Symatech.utilities.locationEnabled(SubmitData.this);
                    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                            mGoogleApiClient);
                    startLocationUpdates();
                    if (mLastLocation != null) {
                        try {
                            lat = mLastLocation.getLatitude();
                            lng = mLastLocation.getLongitude();
                        } catch (Exception ex) {
                            Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                            lat = 0.0;
                            lng = 0.0;
                        }

                        if (lat == 0.0 && lng == 0.0) {
                            Toast.makeText(this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                        } else {
                            checkOut();
                        }
                    }else{
                        //Fall back to the network provider when no fused location is available
                        try {
                            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        } catch (Exception ex) {
                            Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                        }
                        if(location != null){
                            try {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                            } catch (Exception ex) {
                                Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                                lat = 0.0;
                                lng = 0.0;
                            }

                            if (lat == 0.0 && lng == 0.0) {
                                Toast.makeText(this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                            } else {
                                checkOut();
                            }
                        }
                    }

                } else {
                    Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
        }

        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.submit_data, menu);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }


    /**
     * connect is asynchronous, so createLocationRequest builds the request right away; this way
     * mLocationRequest is not null before onConnected fires.
     */
    protected synchronized void buildGoogleApiClient() {
        //Build GoogleApiClient with Location Services Api
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();//connect GoogleApiClient with callback then createLocationRequest
        // onConnected later replaces this request with one built from the same interval, priority
        // and displacement values.
        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Called on every Submit or complete tap, each time registering this activity again as the
     * listener; an exception, such as when the client is not connected yet, is only logged.
     */
    @SuppressLint("MissingPermission")
    protected void startLocationUpdates(){
        try{
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }catch (Exception ex){
            Log.d("LOCATION_MSG", ex.getMessage());
        }
    }

    protected void stopLocationUpdates(){
        // Unregisters this activity as the fused location listener on the same client.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient ,this);
    }

    //Connect and disconnect the Google Api Client with the activity lifecycle
    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects the client on each start; on the first start it follows the connect already
        // made in onCreate.
        if(mGoogleApiClient != null){
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only when connected; mGoogleApiClient is assumed non-null here because
        // onCreate always builds it.
        if(mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only the request is rebuilt on connection; location updates are not started here but on
        // each Submit or complete tap.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // After a suspension the same client reconnects, which leads to onConnected running again.
        mGoogleApiClient.connect();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        // The newest fix is kept here, but the next Submit or complete tap overwrites
        // mLastLocation with getLastLocation before reading it.
        mLastLocation = location;
    }

    /**
     * Builds the payload only when at least one campaign is stored. Any row without a selected SKU
     * or with a blank quantity stops the whole submission before submitData is called, so nothing
     * is sent partially. For example, two rows with quantities 5 and 3 produce a sales array of
     * two records.
     */
    public void submitData_(){
        marketIntel = marketIntel != null ? marketIntel : "";
        if(userCRUD.campaignCount() > 0) {
            try {
                // A new local object is built on each call and stored under userDetails; lat and
                // lng go in as strings, so -1.2921 becomes "-1.2921".
                JSONObject outletInfo = new JSONObject();
                outletInfo.put("userID", userCRUD.getUser("id"));
                outletInfo.put("lat", Double.toString(lat));
                outletInfo.put("lng", Double.toString(lng));
                outletInfo.put("campaignID", userCRUD.getUser("campaign_id"));
                outletInfo.put("checkinID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID));
                outletInfo.put("marketIntelligence", marketIntel);
                salesPOST.put("userDetails", outletInfo);
                //Sales
                JSONArray jsonArray = new JSONArray();
                // An empty container stops with a toast. Only LinearLayout children become
                // records, so a container whose children are all other view types sends an empty
                // sales array.
                if(container.getChildCount() > 0){
                    for(int i=0; i<container.getChildCount(); i++){
                        if(container.getChildAt(i) instanceof LinearLayout){
                            JSONObject record = new JSONObject();
                            LinearLayout salesView = (LinearLayout) container.getChildAt(i);
                            final EditText qty = (EditText) salesView.findViewById(R.id.qty);
                            final Spinner salesProduct = (Spinner) salesView.findViewById(R.id.salesProduct);
                            final Spinner salesSKU = (Spinner) salesView.findViewById(R.id.salesSKU);
                            // A row without a chosen SKU, or with a blank quantity, aborts the whole
                            // submission; the qty toast names that row's SKU. Rows are never sent
                            // partially.
                            if(salesSKU.getSelectedItem() == null){
                                Toast.makeText(SubmitData.this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The blank check uses the trimmed text but the untrimmed text is
                            // sent, so " 5 " is posted as " 5 ".
                            if(qty.getText().toString().trim().length() != 0){
                                record.put("qty", qty.getText().toString());
                                // Product and SKU IDs are looked up from the spinners' display
                                // labels, so the labels must match the stored names exactly.
                                record.put("productID", Symatech.productCRUD.getProductID(salesProduct.getSelectedItem().toString()));
                                record.put("skuID", Symatech.skuCRUD.getSKUID(salesSKU.getSelectedItem().toString()));
                                jsonArray.put(record);
                            }else{
                                Symatech.skuCRUD.getSKUID(salesSKU.getSelectedItem().toString());
                                // The toast names the row's selected SKU label so the user can
                                // tell which row lacks a quantity.
                                Toast.makeText(SubmitData.this, "Enter qty :"+salesSKU.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }else{
                    Toast.makeText(SubmitData.this, "You can't submit an Empty Report", Toast.LENGTH_SHORT).show();
                    return;
                }
                salesPOST.put("sales", jsonArray);
                // valueOfSale is always sent as "0", and giveaway and competitorActivities as
                // empty arrays, whatever the rows contain.
                JSONObject salesValue = new JSONObject();
                salesValue.put("value", "0");
                salesPOST.put("valueOfSale", salesValue);

                JSONArray giveaway = new JSONArray();
                salesPOST.put("giveaway", giveaway);

                JSONArray competitorActivities = new JSONArray();
                salesPOST.put("competitorActivities", competitorActivities);
                Log.d("JSON_POST", salesPOST.toString());
                submitData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Toast.makeText(SubmitData.this, "Select Campaign", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the current check-in id, user id and the lat and lng already set by the caller; the
     * caller must have checked that they are not both zero.
     */
    public void checkOut(){
        progressDialog = new ProgressDialog(SubmitData.this);
        progressDialog.setTitle("Checking Out");
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            requestBody = new FormBody.Builder()
                    .add("checkin_ID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID))
                    .add("user_id", userCRUD.get(SqlDatabaseHelper.USER_ID))
                    .add("latitude", Double.toString(lat))
                    .add("longitude", Double.toString(lng))
                    .build();
            Request request = new Request.Builder()
                    .url(ConstantValues.BASE_URL + "check_out" + "?api_token=" + userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN))
                    .addHeader("Authorization", "Bearer " + userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                    .post(requestBody)
                    .build();
            // Callbacks arrive on a background thread, the same as for submitData; failure
            // dismisses the dialog and shows the generic error.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    progressDialog.dismiss();
                    photofile = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SubmitData.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    progressDialog.dismiss();
                    final String responseData = response.body().string();
                    Log.d("JSON_RES", responseData);
                    try {
                        jsonObject = new JSONObject(responseData);
                        status = jsonObject.getBoolean("status");
                        if (status) {
                            // On success the stored check-in is deleted and Dashboard is started
                            // from the callback thread, before the success toast; this activity is
                            // not finished.
                            Symatech.calendarCRUD.deleteCheckin();
                            message = jsonObject.getString("message");
                            startActivity(new Intent(SubmitData.this, Dashboard.class));
                        } else {
                            message = jsonObject.getString("message");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed, or lacks status or message, is treated as
                        // a failure so the UI branch shows an error.
                        status = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (status) {
                                Toast.makeText(SubmitData.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
                            } else {
                                if (message != null) {
                                    Toast.makeText(SubmitData.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SubmitData.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                                }
                                message = null;
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception while building or enqueueing the request dismisses the dialog here and
            // shows the generic error; network errors arrive in onFailure instead.
            progressDialog.dismiss();
            Toast.makeText(SubmitData.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
        }
    }
}
