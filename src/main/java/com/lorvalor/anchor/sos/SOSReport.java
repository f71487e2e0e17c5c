/*
 * Runs a share-of-shelf screen with three flows. First, it shows a searchable list built from
 * getSOS.jsonArray, and tapping an entry opens SOSSubmit with that entry's ids. Second, the user
 * adds product/SKU/days/action rows to a container; submitData_ turns them into salesArray and
 * then calls submitData to POST them. Third, the "complete" menu item finds the device location
 * through the fused client or LocationManager and calls checkOut. Both network calls write
 * jsonObject, status and message on the OkHttp worker thread and read them back inside
 * runOnUiThread.
 */
package com.lorvalor.anchor.sos;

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
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ListView;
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
import com.lorvalor.anchor.Dashboard;
import com.lorvalor.anchor.Login;
import com.lorvalor.anchor.R;
import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.asynctasks.getSOS;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;

import java.io.IOException;
import java.util.ArrayList;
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

/**
 * The activity is its own click listener and its own Google API and location callback, so these
 * callbacks all share the fields below.
 */
public class SOSReport extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Holds the rows inflated from stock_out_layout; submitData_ reads its children and a
     * successful submitData empties it.
     */
    LinearLayout container;

    WindowManager.LayoutParams lp;
    DisplayMetrics metrics;

    String photofile = null;

    Button add;

    /**
     * Set from the server's "message" field on the callback thread, read on the UI thread, and
     * reset to null after an error toast is shown.
     */
    String message = null;

    FormFunctions formFunctions;

    RequestBody requestBody;


    /**
     * One client is shared by the stock submission and the check-out request.
     */
    OkHttpClient client = new OkHttpClient();
    JSONObject jsonObject = null;
    /**
     * Written in each onResponse and read in the runnable that onResponse posts afterwards, so the
     * toast reflects the latest response.
     */
    boolean status = false;
    ProgressDialog progressDialog;

    JSONObject salesPOST;
    JSONObject outletInfo;


    public GoogleApiClient mGoogleApiClient;


    LocationRequest mLocationRequest;

    /**
     * Intervals are in milliseconds and DISPLACEMENT is in metres, as LocationRequest expects.
     */
    private int UPDATE_INTERVAL = 10000;
    private int FATEST_INTERVAL = 5000;
    private int DISPLACEMENT = 10;

    LocationManager locationManager;

    Location location = null;
    Location mLastLocation;
    /**
     * The pair 0.0, 0.0 is treated as "no fix yet" by onOptionsItemSelected, and check-out is not
     * sent while both are zero.
     */
    public double lat = 0.0, lng = 0.0;

    EditText search;

    final Calendar myCalendar = Calendar.getInstance();

    ItemAdapter itemAdapter;
    ListView listView;

    /**
     * Rebuilt by submitData_ on every submit and read by submitData, so submitData depends on
     * submitData_ running first.
     */
    JSONArray salesArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_of_shelf);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Share of Shelf");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));

        container = findViewById(R.id.container);

        search = findViewById(R.id.search);

        listView = findViewById(R.id.listView);

        add = findViewById(R.id.add);
        add.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);



        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();

        lp.width = metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        formFunctions = new FormFunctions();

        salesPOST = new JSONObject();

        outletInfo = new JSONObject();

        buildGoogleApiClient();


        // The Login screen is pushed on top, but this activity is not finished, so it stays
        // beneath it.
        if(!Symatech.userCRUD.userExists()){
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
        }


        String[] params = {
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SET_ALARM
        };

        // hasPermissions stops at the first permission not granted, so the whole list is requested
        // whenever any one of them is missing.
        if(!hasPermissions(this, params))
            ActivityCompat.requestPermissions(this, params, 1);


        // If the static array is null, no adapter is set and the list stays empty until the user
        // types in the search box.
        if(getSOS.jsonArray != null){
            for(int i = 0; i < getSOS.jsonArray.length(); i++){
                try {
                    // All five fields are read before add runs, so an object missing any key
                    // throws JSONException and is skipped as a whole while the remaining objects
                    // are still added.
                    itemList.add(new ItemList(Integer.toString(getSOS.jsonArray.getJSONObject(i).getInt("product_id")),
                            getSOS.jsonArray.getJSONObject(i).getString("product"),
                            Integer.toString(getSOS.jsonArray.getJSONObject(i).getInt("sku_id")),
                            getSOS.jsonArray.getJSONObject(i).getString("sku"),
                            Integer.toString(getSOS.jsonArray.getJSONObject(i).getInt("share_id"))
                            ));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            itemAdapter = new ItemAdapter(this, itemList);
            listView.setAdapter(itemAdapter);
        }


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter is a case-insensitive substring match: typing "co" keeps "Cola" and
                // "Coffee". Names shorter than the query are skipped, since they cannot contain
                // it.
                int textLength = s.length();
                ArrayList<ItemList> text = new ArrayList<>();
                for (ItemList itemList : SOSReport.this.itemList) {
                    if (textLength <= itemList.getProductName().length()) {
                        if (itemList.getProductName().toLowerCase().contains(s.toString().toLowerCase())) {
                            text.add(itemList);
                        }
                    }
                }
                // Each keystroke builds a new adapter over a filtered copy; itemList itself is
                // never changed, so clearing the box restores every entry.
                itemAdapter = new ItemAdapter(SOSReport.this, text);
                listView.setAdapter(itemAdapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ids are read from the tapped row's own TextViews rather than from a list index,
                // so the right item is sent even while the list is filtered.
                TextView productID = view.findViewById(R.id.productID);
                TextView productName = view.findViewById(R.id.productName);

                TextView skuID = view.findViewById(R.id.skuID);
                TextView skuName = view.findViewById(R.id.skuName);

                TextView shareID = view.findViewById(R.id.shareID);


                Intent intent = new Intent(SOSReport.this, SOSSubmit.class);
                intent.putExtra(ConstantValues.PRODUCT_ID, productID.getText().toString());
                intent.putExtra(ConstantValues.PRODUCT_NAME, productName.getText().toString());
                intent.putExtra(ConstantValues.SKU_ID, skuID.getText().toString());
                intent.putExtra(ConstantValues.SKU_NAME, skuName.getText().toString());
                intent.putExtra(ConstantValues.SHARE_ID, shareID.getText().toString());

                startActivity(intent);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // This repeats onCreate's login check on every return to the screen; any exception
            // from the user store is ignored.
            if (!Symatech.userCRUD.userExists()) {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
            }
        } catch (Exception e){
// do nothing
        }

    }

    /**
     * Returns true below API 23 or when context or permissions is null; otherwise it returns false
     * at the first permission not granted.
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


    public void submitData(){
        // The dialog cannot be cancelled by the user; it is dismissed only in one of the two
        // callbacks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Submitting");
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {


            // The whole salesArray is sent as a single form field "post_data" holding its JSON
            // text.
            requestBody =  new FormBody.Builder()
                    .add("post_data", salesArray.toString())
                    .build();


            // The API token goes in the query string and the access token in a Bearer header, both
            // read from the local user store.
            Request request = new Request.Builder()
                    .url(ConstantValues.BASE_URL+"stockavailbility/add?api_token="+Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN))
                    .addHeader("Authorization", "Bearer "+ Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                    .post(requestBody)
                    .build();
            // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is
            // why toasts and view changes are posted through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull final IOException e) {
                    progressDialog.dismiss();
                    photofile = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(SOSReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
                    progressDialog.dismiss();
                    // The body can be read only once, so it is kept in resp for logging and
                    // parsing.
                    final String resp = response.body().string();
                    Log.d("JSON_RES", resp);

                    try {
                        jsonObject = new JSONObject(resp);

                        // A body that is not JSON, or has no boolean "status", lands in the catch
                        // and counts as a failure. If message is null, the generic error toast is
                        // shown.
                        status = jsonObject.getBoolean("status");

                        if(status){
                            message = jsonObject.getString("message");
                        }
                        else {
                            message = jsonObject.getString("message");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = false;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(status){

                                // On success every added row is removed, so the same lines are not
                                // submitted again.
                                container.removeAllViews();

                                Toast.makeText(SOSReport.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();

                            }
                            else {

                                if(message != null){
                                    Toast.makeText(SOSReport.this, message, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(SOSReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                                }
                                message = null;
                            }

                        }
                    });


                }
            });
        } catch (Exception e){

        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add:
                final LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated with no parent, so it gets its layout parameters only when
                // it is added to container below.
                final View myView = mInflater.inflate(R.layout.stock_out_layout,null);

                myView.setPadding(0,10,0,40);


                final ImageButton close = myView.findViewById(R.id.close);
                final TextView number = myView.findViewById(R.id.number);

                final EditText qty = myView.findViewById(R.id.qty);

                final Spinner salesProduct = myView.findViewById(R.id.salesProduct);

                final Spinner salesSKU = myView.findViewById(R.id.salesSKU);

                final EditText days = myView.findViewById(R.id.days);
                final EditText action = myView.findViewById(R.id.action);

                // The label is the row count plus one: with two rows present the new row shows
                // "3". Labels are fixed at creation, so closing a row does not renumber the
                // others.
                number.setText(Integer.toString(container.getChildCount()+1));

                ArrayAdapter adapter = new ArrayAdapter(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        Symatech.stockAvailabilityCRUD.getProducts());
                salesProduct.setAdapter(adapter);

                salesProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The SKU spinner is refilled with the SKUs of the product id looked up by
                        // the selected name. An empty product name leaves the SKU spinner
                        // unchanged.
                        if(adapterView.getItemAtPosition(i).toString().length() > 0 ){
                            ArrayAdapter adapterSKU = new ArrayAdapter(SOSReport.this,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    Symatech.stockAvailabilityCRUD.getSKUs(Symatech.stockAvailabilityCRUD
                                            .getProductID(adapterView.getItemAtPosition(i).toString())));
                            salesSKU.setAdapter(adapterSKU);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        //do nothing
                    }
                });



                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing the row from container keeps submitData_ from collecting it.
                        myView.setVisibility(View.GONE);
                        container.removeView(myView);
                    }
                });


                container.addView(myView);
                break;
            case R.id.submit:
                // Connectivity is checked before any rows are read, so an offline tap changes
                // nothing.
                if(Symatech.networkTools.checkConnectivity()){
                    submitData_();
                }
                else
                    Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Choosing home finishes the activity, and the id check below still runs but does not
        // match.
        if (id == android.R.id.home) {
            finish();
        }

        // The check-out path tries the fused provider's last fix first. If that is null, it falls
        // back to LocationManager's last network fix. If neither yields a non-zero position, it
        // shows a toast and the user must tap again.
        if(id == R.id.complete){
            if (Symatech.networkTools.checkConnectivity()) {
                Symatech.utilities.locationEnabled(this);
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                // Updates are started here so that onLocationChanged can fill mLastLocation for a
                // later tap, even when no fix is available now.
                startLocationUpdates();
                if (mLastLocation != null){
                    try {
                        lat = mLastLocation.getLatitude();
                        lng = mLastLocation.getLongitude();
                    } catch (Exception e){
                        Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                        lat = 0.0;
                        lng = 0.0;
                    }

                    if(lat == 0.0 && lng == 0.0)
                        Toast.makeText(this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                    else
                        checkOut();
                }
                else {
                    try {
                        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                        // getLastKnownLocation can throw when the location permission is missing;
                        // that case shows the location toast instead.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    } catch (Exception e){
                        Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                    }
                    if(location != null){
                        try {
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                        } catch (Exception e){

                            Toast.makeText(this, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
                            lat = 0.0;
                            lng = 0.0;
                        }

                        if(lat == 0.0 && lng == 0.0)
                            Toast.makeText(this, ConstantValues.RETRIEVING_LOCATION, Toast.LENGTH_SHORT).show();
                        else
                            checkOut();
                    }
                }
            } else
                Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();

        }

        // Both menu ids fall through to the superclass, which returns its own result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_data, menu);
        return true;
    }

    /**
     * The client is connected here in onCreate and again in onStart, and it is disconnected in
     * onStop.
     */
    protected synchronized void buildGoogleApiClient(){

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
        // mLocationRequest must exist before startLocationUpdates passes it to
        // requestLocationUpdates.
        createLocationRequest();
    }

    protected void createLocationRequest(){
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }


    @SuppressLint("MissingPermission")
    protected void startLocationUpdates(){
        try{
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, this);

        } catch (Exception e){
            // Failures to request updates are only logged; the check-out path then relies on the
            // last-known fallbacks.
            Log.d("LOCATION_MSG", e.getMessage());
        }

    }


    protected void stopLocationUpdates(){
        // This removes this activity as the listener for the updates started by
        // startLocationUpdates.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    protected void onStart(){
        super.onStart();
        if (mGoogleApiClient != null){
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();

            // mGoogleApiClient is assumed non-null here because onCreate builds it before onStop
            // can run.
            if (mGoogleApiClient.isConnected()){
                mGoogleApiClient.disconnect();
            }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {


    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Builds a request with the same settings as createLocationRequest and replaces the one
        // made in onCreate.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension so that later location calls have a connected
        // client.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        // Only the latest fix is kept; onOptionsItemSelected reads it the next time "complete" is
        // chosen.
        mLastLocation = location;
    }

    /**
     * The full, unfiltered list that the search filter always reads from.
     */
    ArrayList<ItemList> itemList = new ArrayList<>();

    public void submitData_(){
        // At least one stored campaign is required before any row is read.
        if(Symatech.userCRUD.campaignCount() > 0){
            try {

                // A new array on each attempt keeps rows from an earlier failed attempt out of
                // this submission.
                salesArray = new JSONArray();

                if(container.getChildCount() > 0){



                    for(int i = 0; i < container.getChildCount(); i++){
                        // Only LinearLayout children are treated as rows; any other child is
                        // skipped.
                        if(container.getChildAt(i) instanceof LinearLayout){
                            JSONObject sales = new JSONObject();

                            LinearLayout rowLayout = (LinearLayout) container.getChildAt(i);

                            Spinner salesProduct = rowLayout.findViewById(R.id.salesProduct);

                            Spinner salesSKU = rowLayout.findViewById(R.id.salesSKU);

                            EditText days = rowLayout.findViewById(R.id.days);
                            EditText action = rowLayout.findViewById(R.id.action);


                            // The first row that fails hasValue, or has no SKU chosen, ends the
                            // whole submit. Rows already put into salesArray are not sent.
                            if(formFunctions.hasValue(days, action) && salesSKU.getSelectedItem() != null){
                                // Every row carries the same user id, campaign id and current
                                // check-in id from local storage.
                                sales.put("user_id", Symatech.userCRUD.getUser("id"));
                                sales.put("campaign_id", Symatech.userCRUD.getUser("campaign_id"));
                                sales.put("checkinID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID));



                                sales.put("duration", days.getText().toString());

                                // Spinners hold display names, so product and SKU ids are looked
                                // up by name before sending.
                                sales.put("product_id", Symatech.stockAvailabilityCRUD.getProductID(salesProduct
                                        .getSelectedItem().toString()));

                                sales.put("sku_id", Symatech.stockAvailabilityCRUD.getSKUID(salesSKU.getSelectedItem().toString()));

                                sales.put("action_required", action.getText().toString());

                                salesArray.put(sales);

                            } else {
                                Toast.makeText(this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                } else {
                    // With no rows in the container, nothing is posted.
                    Toast.makeText(this, "You can't submit an Empty Report", Toast.LENGTH_SHORT).show();
                    return;
                }



                Log.d("JSON_POST", salesArray.toString());

                submitData();



            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSON_POST", e.getMessage());
            }
        } else {
            Toast.makeText(this, "Select Campaign", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the check-in id, the user id and lat/lng as decimal strings, for example "-1.2921", so
     * it must be called only after lat and lng are set.
     */
    public void checkOut(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Checking Out");
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            requestBody =  new FormBody.Builder()
                    .add("checkin_ID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID))
                    .add("user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID))
                    .add("latitude", Double.toString(lat))
                    .add("longitude", Double.toString(lng))
                    .build();
            Request request = new Request.Builder()
                    .url(ConstantValues.BASE_URL+"check_out?api_token="+Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN))
                    .addHeader("Authorization", "Bearer "+ Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull final IOException e) {
                    progressDialog.dismiss();
                    photofile = null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(SOSReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull final Response response) throws IOException {
                    progressDialog.dismiss();
                    final String resp = response.body().string();
                    Log.d("JSON_RES", resp);

                    try {
                        jsonObject = new JSONObject(resp);

                        status = jsonObject.getBoolean("status");

                        if(status){
                            // On success the local check-in is deleted and Dashboard is started
                            // from the callback thread; this activity is not finished.
                            Symatech.calendarCRUD.deleteCheckin();


                            message = jsonObject.getString("message");

                            Intent intent = new Intent(SOSReport.this, Dashboard.class);

                            startActivity(intent);
                        }
                        else {
                            message = jsonObject.getString("message");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        status = false;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(status){
                                Toast.makeText(SOSReport.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
                            }
                            else {

                                if(message != null){
                                    Toast.makeText(SOSReport.this, message, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(SOSReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                                }
                                message = null;
                            }

                        }
                    });


                }
            });
        } catch (Exception e){
            // Reached when building the request throws, for example on a failed store lookup; the
            // dialog is dismissed here because neither callback will run.
            progressDialog.dismiss();
            Toast.makeText(SOSReport.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
        }

    }



}
