/*
 * Builds a stock-out report as a list of form rows and posts it to the server, and also handles
 * check-out with the device's location. The add button inflates one row into the container, where
 * the user picks a product and a SKU from the local stock-availability lists and types days and an
 * action. The submit button checks connectivity, then submitData_ turns the rows into salesArray
 * and submitData posts it. The "complete" menu item reads a fused or network location into lat and
 * lng, then checkOut posts them. Both POSTs share the client, progressDialog, jsonObject, status
 * and message fields: OkHttp callback threads write them, and runOnUiThread runnables later read
 * them. The location client is built in onCreate, connected in onStart and disconnected in onStop,
 * and onLocationChanged keeps mLastLocation current between taps.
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
import android.widget.TextView;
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
import java.util.Calendar;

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

public class SubmitStockOutReport extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * container holds one inflated row per report entry; submitData_ walks its children in order,
     * and its child count gives each new row its number.
     */
    LinearLayout container, submit;
    Button add;


    /**
     * message carries the server's text from the OkHttp callback thread to the UI runnable, and is
     * reset to null only after a failure has been shown.
     */
    String photofile = null, message = null;


    /**
     * One client serves both the report POST and the check-out POST.
     */
    OkHttpClient client = new OkHttpClient();
    RequestBody requestBody;
    JSONObject jsonObject = null;
    ProgressDialog progressDialog;
    /**
     * status is written on the callback thread and read in the posted UI runnable, so the toast
     * reflects the most recently parsed response.
     */
    boolean status = false;

    FormFunctions formFunctions;


    public GoogleApiClient mGoogleApiClient;


    /**
     * The interval values are in milliseconds and DISPLACEMENT is in meters; both
     * createLocationRequest and onConnected use them.
     */
    private int UPDATE_INTERVAL = 10000; // 10 sec
    private int FATEST_INTERVAL = 5000; // 5 sec
    private int DISPLACEMENT = 10; // 10 meters
    Location location = null, mLastLocation;
    /**
     * A pair of 0, 0 is treated as "no fix yet" by the check-out path, which then refuses to check
     * out.
     */
    public double lat = 0, lng = 0;
    LocationRequest mLocationRequest;
    LocationManager locationManager;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stock_out);


        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Stock Out Report");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));



        container = (LinearLayout) findViewById(R.id.container);
        add = (Button) findViewById(R.id.add);
        submit = (LinearLayout) findViewById(R.id.submit);


        // The dialog layout parameters take the full screen width in pixels and a wrap-content
        // height.
        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();
        lp.width = metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        add.setOnClickListener(this);
        submit.setOnClickListener(this);

        formFunctions = new FormFunctions();
        // These fields are only initialised here; submitData_ builds each row in a local salesPOST
        // that shadows the field.
        salesPOST = new JSONObject();
        outletInfo = new JSONObject();


        // The client is built and connect is requested here, and onStart requests a connection
        // again right after.
        buildGoogleApiClient();

        // The Login screen is opened on top when no user is stored; this activity is not finished,
        // so it stays underneath.
        if (!Symatech.userCRUD.userExists()){
            startActivity(new Intent(this, Login.class));
        }

        String[] PERMISSIONS = {
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                "com.android.alarm.permission.SET_ALARM"

        };

        // Because hasPermissions returns true below API 23, the runtime request is only made on
        // Android 6.0 and later, with request code 1.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {

            // Any exception from the user lookup is swallowed, so resume goes on without
            // redirecting.
            if (!Symatech.userCRUD.userExists()){
                startActivity(new Intent(this, Login.class));
            }

        }catch (Exception e){

        }

    }

    /**
     * Returns true below API 23, or when context or permissions is null, without checking
     * anything. Otherwise it returns false at the first permission not granted; for example, if
     * only CAMERA is denied, the loop stops there and returns false.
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
     * Relies on submitData_ having filled salesArray; it is only called from there, after every
     * row has been validated.
     */
    public void submitData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Submitting");
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {

            // The whole report goes as one form field, post_data, which holds the JSON array text,
            // for example [{"user_id":...,"duration":"3",...}].
            requestBody = new FormBody.Builder()
                    .add("post_data", salesArray.toString())
                    .build();

            // The API token is sent both as a query parameter and as a bearer Authorization
            // header, each read from the stored user.
            Request request = new Request.Builder()
                    .url(ConstantValues.BASE_URL + "stockavailbility/add?api_token=" + Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN))
                    .addHeader("Authorization", "Bearer " + Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                    .post(requestBody)
                    .build();

            // enqueue runs the callbacks on an OkHttp background thread, so all toasts and view
            // changes are posted through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    progressDialog.dismiss();
                    photofile = null;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SubmitStockOutReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    progressDialog.dismiss();
                    // The body can be read only once, so it is kept in jsonData for both logging
                    // and parsing.
                    String jsonData = response.body().string();
                    Log.d("JSON_RES", jsonData);

                    try {
                        jsonObject = new JSONObject(jsonData);
                        // getBoolean throws JSONException when "status" is missing or not a
                        // boolean; the catch then forces status to false, and message stays null
                        // unless it was set earlier.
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
                        public void run() {
                            if (status) {
                                // On success every row is removed, so the next report starts from
                                // an empty form; the numbering starts again at 1.
                                container.removeAllViews();
                                Toast.makeText(SubmitStockOutReport.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
                            } else {
                                if (message != null) {
                                    Toast.makeText(SubmitStockOutReport.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SubmitStockOutReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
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


    /**
     * salesArray stays null until submitData_ builds a fresh array on each submit.
     */
    JSONArray salesArray = null;
    final Calendar myCalendar = Calendar.getInstance();
    WindowManager.LayoutParams lp;
    DisplayMetrics metrics;
    JSONObject outletInfo;
    JSONObject salesPOST;


    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add:
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated without a parent, so it gets its layout parameters from
                // container when addView attaches it.
                final View myView = inflater.inflate(R.layout.stock_out_layout, null);

                myView.setPadding(0,10,0,40);

                ImageButton close = (ImageButton) myView.findViewById(R.id.close);
                TextView number = (TextView) myView.findViewById(R.id.number);
                EditText qty = (EditText) myView.findViewById(R.id.qty);
                Spinner salesProduct = (Spinner) myView.findViewById(R.id.salesProduct);
                final Spinner salesSKU = (Spinner) myView.findViewById(R.id.salesSKU);
                EditText days = (EditText) myView.findViewById(R.id.days);
                EditText action = (EditText) myView.findViewById(R.id.action);


                // The number is fixed when the row is created and is not updated when rows are
                // closed. For example, with rows 1 to 3, closing row 2 leaves two rows, and the
                // next row is numbered 3.
                number.setText(Integer.toString(container.getChildCount() + 1));
                salesProduct.setAdapter(new ArrayAdapter(
                        this, android.R.layout.simple_spinner_dropdown_item,
                        Symatech.stockAvailabilityCRUD.getProducts()));

                // Selecting a product replaces the SKU adapter with that product's SKUs. An empty
                // product name leaves the SKU spinner as it was, which for a new row means no
                // adapter and no selected SKU, so submitData_ rejects the row.
                salesProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reload the SKU list for the selected product
                        if (parent.getItemAtPosition(position).toString().length() > 0) {

                            String productID = Symatech.stockAvailabilityCRUD.getProductID(parent.getItemAtPosition(position).toString());

                            ArrayAdapter adapter = new ArrayAdapter(
                                    SubmitStockOutReport.this, android.R.layout.simple_spinner_dropdown_item,
                                    Symatech.stockAvailabilityCRUD.getSKUs(productID));
                            salesSKU.setAdapter(adapter);

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Another interface callback
                    }
                });


                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Hiding the row before removing it means it no longer counts in
                        // getChildCount, and submitData_ skips it.
                        myView.setVisibility(View.GONE);
                        container.removeView(myView);
                    }
                });
                container.addView(myView);

                break;

            case R.id.submit:
                // Nothing is built or sent while offline; the check happens before any row is
                // read.
                if (Symatech.networkTools.checkConnectivity()){
                    submitData_();
                }else{
                    Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Check-out needs connectivity and a non-zero position. The fused last location is
            // preferred, and the network provider's last known fix is the fallback.
            case R.id.complete:

                if (Symatech.networkTools.checkConnectivity()) {
                    Symatech.utilities.locationEnabled(this);

                    // getLastLocation returns null when the fused provider has no fix yet, which
                    // sends control to the network-provider branch.
                    mLastLocation = LocationServices.FusedLocationApi
                            .getLastLocation(mGoogleApiClient);

                    // Updates start on each tap so that onLocationChanged can supply mLastLocation
                    // for a later tap if no fix exists now.
                    startLocationUpdates();

                    if (mLastLocation != null) {
                        try {
                            lat = mLastLocation.getLatitude();
                            lng = mLastLocation.getLongitude();
                        } catch (Exception e) {
                            Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                            lat = 0;
                            lng = 0;
                        }

                        // A 0, 0 reading only shows a "retrieving" toast; the user has to tap
                        // complete again once a fix arrives.
                        if (lat == 0 && lng == 0) {
                            Toast.makeText(this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                        } else {
                            checkOut();
                        }

                    } else {

                        try {

                            // If this lookup throws, the location field keeps whatever value it
                            // held from a previous tap.
                            locationManager = (LocationManager) this.getApplicationContext()
                                    .getSystemService(LOCATION_SERVICE);

                            // getting network location
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        } catch (Exception e) {
                            Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                        }

                        // When no network fix exists either, nothing is shown and no check-out is
                        // attempted.
                        if (location != null) {

                            try {
                                lat = location.getLatitude();
                                lng = location.getLongitude();
                            } catch (Exception e) {
                                Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                                lat = 0;
                                lng = 0;
                            }

                            if (lat == 0 && lng == 0) {
                                Toast.makeText(this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                            } else {
                                checkOut();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }

                break;
            case android.R.id.home:
                finish();
                break;
        }
        // The super result is returned even for the items handled here; for the home item, finish
        // has already closed the activity.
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
     * The location request is created right after connect is requested, so mLocationRequest exists
     * before any updates can be started.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        mGoogleApiClient.connect();
        createLocationRequest();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        // This asks for high-accuracy fixes about every 10 s, no faster than every 5 s, and only
        // after at least 10 m of movement.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @SuppressLint("MissingPermission")
    protected void startLocationUpdates() {
        try {
            // This needs a connected client and location permission; any exception, such as a
            // client that is not yet connected, is only logged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, this);
        } catch (Exception e) {
            Log.d("LOCATION_MSG", e.getMessage());
        }
    }


    protected void stopLocationUpdates() {

        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This reconnects after onStop has disconnected, for example when the user returns to this
        // screen.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting here also stops delivery of any location updates started from the menu.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // This rebuilds the request with the same values as createLocationRequest, so it replaces
        // the object built in onCreate without changing its settings.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is retried immediately, whatever the cause code.
        mGoogleApiClient.connect();
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        // Only stores the fix; it is used the next time complete is tapped.
        mLastLocation = location;
    }


    /**
     * Posts only when at least one campaign is stored and at least one row exists. Child views
     * that are not LinearLayout are skipped. The first incomplete row stops the whole submit with
     * a toast and nothing is sent; for example, if row 1 is valid and row 2 has empty days, row 1
     * is put in salesArray but never posted.
     */
    public void submitData_() {
        if (Symatech.userCRUD.campaignCount() > 0) {
            try {
                salesArray = new JSONArray();

                if (container.getChildCount() > 0){
                    for (int i = 0; i < container.getChildCount(); i++) {

                        if (container.getChildAt(i) instanceof LinearLayout) {

                            JSONObject salesPOST = new JSONObject();

                            LinearLayout myView = (LinearLayout) container.getChildAt(i);
                            Spinner salesProduct = (Spinner) myView.findViewById(R.id.salesProduct);
                            Spinner salesSKU = (Spinner) myView.findViewById(R.id.salesSKU);
                            EditText days = (EditText) myView.findViewById(R.id.days);
                            EditText action = (EditText) myView.findViewById(R.id.action);

                            // A row is valid only when formFunctions.hasValue accepts both text
                            // fields and a SKU is selected; a product that was never chosen leaves
                            // the SKU null.
                            if (formFunctions.hasValue(days, action) && salesSKU.getSelectedItem() != null) {
                                // Every row repeats the user, campaign and check-in ids, so each
                                // array element stands on its own for the server.
                                salesPOST.put("user_id",Symatech.userCRUD.getUser("id"));
                                salesPOST.put("campaign_id",Symatech.userCRUD.getUser("campaign_id"));
                                salesPOST.put("checkinID",Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID));
                                salesPOST.put("duration", days.getText().toString());
                                // Product and SKU IDs are looked up by the names shown in the
                                // spinners, in stockAvailabilityCRUD, which lists them.
                                salesPOST.put("product_id", Symatech.stockAvailabilityCRUD.getProductID(
                                        salesProduct.getSelectedItem().toString()));
                                // The SKU id is looked up by the SKU's display name alone, without
                                // the product.
                                salesPOST.put("sku_id", Symatech.stockAvailabilityCRUD.getSKUID(salesSKU.getSelectedItem().toString()));
                                salesPOST.put("action_required", action.getText().toString());

                                salesArray.put(salesPOST);

                            } else {
                                Toast.makeText(this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }



                    // The array is logged before it is sent, so the exact payload shows up in the
                    // debug log.
                    Log.d("JSON_POST", salesArray.toString());


                    submitData();


                } else {
                    Toast.makeText(this, "You can't submit an Empty Report", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSON_POST",e.getMessage());
            }
        } else {
            Toast.makeText(this, "Select Campaign", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts the current check-in id, the user id and the lat and lng read by the menu handler. On
     * success it deletes the local check-in and opens Dashboard from the callback thread, while
     * this activity stays in the back stack.
     */
    public void checkOut() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Checking Out");
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {

            requestBody = new FormBody.Builder()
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

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    progressDialog.dismiss();
                    photofile = null;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SubmitStockOutReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    progressDialog.dismiss();
                    String jsonData = response.body().string();
                    Log.d("JSON_RES", jsonData);

                    try {
                        jsonObject = new JSONObject(jsonData);
                        status = jsonObject.getBoolean("status");
                        if (status){
                            // The local check-in is removed only after the server reports success;
                            // a failed or unparseable reply leaves it in place for another try.
                            Symatech.calendarCRUD.deleteCheckin();
                            message = jsonObject.getString("message");
                            startActivity(new Intent(SubmitStockOutReport.this, Dashboard.class));
                        }else{
                            message = jsonObject.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = false;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (status){
                                Toast.makeText(SubmitStockOutReport.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
                            }else {
                                if (message != null) {
                                    Toast.makeText(SubmitStockOutReport.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SubmitStockOutReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                                }message = null;
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            // Only errors while building the request reach this catch; network failures arrive
            // later in onFailure.
            progressDialog.dismiss();
            Toast.makeText(SubmitStockOutReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
        }

    }
}
