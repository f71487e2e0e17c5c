/*
 * Collects a share-of-shelf count for one product SKU and posts it to the server. onCreate reads
 * the product and SKU from the launching intent's extras and, when online, starts the competitor
 * task. Tapping submit runs submitData_, which checks the form, builds the sosPOST JSON and calls
 * submitData only when the shelf total covers all counts. submitData sends sosPOST over OkHttp and
 * reports the reply on the UI thread, closing the activity on success. The response callback
 * passes status and message to its UI runnable through fields.
 */
package com.lorvalor.anchor.sos;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.anchor.Login;
import com.lorvalor.anchor.R;
import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.asynctasks.getSOSCompetitors;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.FormFunctions;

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

public class SOSSubmit extends AppCompatActivity implements View.OnClickListener {

    /**
     * Public and static, so other classes can reach the inflater, the extras and the competitor
     * rows without a reference to this activity; each onCreate overwrites them.
     */
    public static LayoutInflater inflator;
    public static Bundle extras;
    public static LinearLayout competitorContainer;
    String photofile = null;
    /**
     * message and status are written on OkHttp's callback thread and read later in the
     * runOnUiThread runnable. message is cleared after an error toast, so a later failure with no
     * message falls back to ERROR_POSTING.
     */
    String message = null;
    /**
     * One client is reused for every submit made from this activity.
     */
    OkHttpClient client = new OkHttpClient();
    JSONObject jsonObject = null;
    boolean status = false;
    JSONObject sosPOST = null;
    LinearLayout container, submit;
    EditText selectedProduct, total;
    ListView listView;
    JSONObject salesPOST, outletInfo, competitorObject;
    FormFunctions formFunctions;
    /**
     * Sum of the competitor counts from the latest submitData_ run; it is reset to 0 at the start
     * of each run so repeated taps don't add up.
     */
    int totalCompetition = 0;
    RequestBody requestBody;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_sos);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));

        // Extras may be null; the generic title is used then, and no competitor task starts.
        extras = getIntent().getExtras();

        container = (LinearLayout) findViewById(R.id.container);
        submit = (LinearLayout) findViewById(R.id.submit);
        competitorContainer = (LinearLayout) findViewById(R.id.competitorContainer);
        selectedProduct = (EditText) findViewById(R.id.selectedProduct);
        total = (EditText) findViewById(R.id.total);
        listView = (ListView) findViewById(R.id.listView);

        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        formFunctions = new FormFunctions();

        salesPOST = new JSONObject();
        outletInfo = new JSONObject();

        if (extras != null) {

            // Example: product "Milk" and SKU "500ml" give the title "Share of Shelf : Milk
            // 500ml", and the same text becomes the hint of the product count field.
            getSupportActionBar().setTitle("Share of Shelf : " + extras.getString(ConstantValues.PRODUCT_NAME) + " " + extras.getString(ConstantValues.SKU_NAME));
            selectedProduct.setHint(extras.getString(ConstantValues.PRODUCT_NAME) + " " + extras.getString(ConstantValues.SKU_NAME));

        } else getSupportActionBar().setTitle("Share of Shelf");

        // Needs both a connection and extras; when either is missing, the internet error toast is
        // shown and no competitor task starts.
        if (Symatech.networkTools.checkConnectivity() && extras != null)
            new getSOSCompetitors(this).execute();
        else Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();

        submit.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Checked again on every resume, so a user with no stored login is sent to Login; an
            // exception from the check leaves the activity as it is.
            if (!Symatech.userCRUD.userExists()) startActivity(new Intent(this, Login.class));
        } catch (Exception e) {
        }

    }


    /**
     * Returns false at the first permission that is not granted. Below API 23 (M), or with a null
     * context or permission list, it returns true without checking, since runtime grants start at
     * M.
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
     * Checks the form and builds sosPOST from checkin_details, shelf_size, product_data and
     * competitors. It needs at least one campaign and at least one child in competitorContainer. A
     * competitor row with no value stops the method with FILL_IN_ALL_FIELDS_ERROR before anything
     * is sent.
     */
    public void submitData_() {

        if (Symatech.userCRUD.campaignCount() > 0) {

            try {
                // Rebuilt on every attempt, so data from an earlier, rejected attempt is not sent.
                sosPOST = new JSONObject();

                if (competitorContainer.getChildCount() > 0) {

                    JSONObject checkinDetails = new JSONObject();

                    // The user and campaign ids come from the stored user record, and the check-in
                    // id comes from the calendar store.
                    checkinDetails.put("user_id", Symatech.userCRUD.getUser("id"));
                    checkinDetails.put("campaign_id", Symatech.userCRUD.getUser("campaign_id"));
                    checkinDetails.put("checkinID", Symatech.calendarCRUD.getCheckIn(SqlDatabaseHelper.CHECK_IN_ID));

                    JSONObject productData = new JSONObject();

                    productData.put("product_id", extras.getString(ConstantValues.PRODUCT_ID));
                    productData.put("sku_id", extras.getString(ConstantValues.SKU_ID));
                    // The counts are sent as the raw text of their fields, not as JSON numbers.
                    productData.put("value", selectedProduct.getText().toString());

                    JSONObject shelfSize = new JSONObject();
                    shelfSize.put("shelf_size", total.getText().toString());

                    JSONArray competitorData = new JSONArray();
                     totalCompetition = 0;

                    for (int i = 0; i < competitorContainer.getChildCount(); i++) {

                        // Only LinearLayout children count as competitor rows; each must hold a
                        // competitor field and a competitorID label.
                        if (competitorContainer.getChildAt(i) instanceof LinearLayout) {
                            competitorObject = new JSONObject();

                            LinearLayout linearLayout = (LinearLayout) competitorContainer.getChildAt(i);
                            EditText competitor = (EditText) linearLayout.findViewById(R.id.competitor);
                            TextView competitorID = (TextView) linearLayout.findViewById(R.id.competitorID);

                            if (formFunctions.hasValue(competitor)) {

                                // Integer.valueOf throws NumberFormatException on text that is not
                                // a number, and the catch below reports it as a fill-in-all-fields
                                // error.
                                totalCompetition += Integer.valueOf(competitor.getText().toString());
                                competitorObject.put("value", competitor.getText().toString());
                                competitorObject.put("competitor_id", competitorID.getText().toString());

                                competitorData.put(competitorObject);


                            } else {
                                Toast.makeText(this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }

                    sosPOST.put("checkin_details", checkinDetails);
                    sosPOST.put("shelf_size", shelfSize);
                    sosPOST.put("product_data", productData);
                    sosPOST.put("competitors", competitorData);
                    // The shelf total must be at least the product count plus all competitor
                    // counts. For example, a total of 20 with a product count of 8 and competitor
                    // counts of 5 and 4 gives 20 >= 17, so it submits; a total of 15 is rejected.
                    // Empty total or product text throws NumberFormatException here.
                    if (Integer.valueOf(total.getText().toString()) >= totalCompetition + Integer.valueOf(selectedProduct.getText().toString()))
                        submitData();
                    else
                        Toast.makeText(this, "Total shelf size cannot be less than the sum of the products", Toast.LENGTH_SHORT).show();

                } else Toast.makeText(this, "You can't submit an Empty Report", Toast.LENGTH_SHORT).show();

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSON_POST", e.getMessage());
            } catch (NumberFormatException e) {
                // empty or non-numeric quantity fields
                Toast.makeText(this, ConstantValues.FILL_IN_ALL_FIELDS_ERROR, Toast.LENGTH_SHORT).show();
            }

        } else Toast.makeText(this, "Select Campaign", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends sosPOST as the single form field post_data to shareofshelf/add, with the API token in
     * the query string and the access token as a Bearer header. sosPOST must already be filled by
     * submitData_. The call is asynchronous, and the progress dialog, which cannot be cancelled,
     * stays until a callback dismisses it.
     */
    public void submitData() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Submitting");
        progressDialog.setMessage("Working...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {

            requestBody = new FormBody.Builder()
                    .add("post_data", sosPOST.toString())
                    .build();

            Request request = new Request.Builder().url(ConstantValues.BASE_URL + "shareofshelf/add?api_token=" + Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN))
                    .addHeader("Authorization", "Bearer " + Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN))
                    .post(requestBody)
                    .build();

            // enqueue runs the callbacks on a background thread, which is why every toast goes
            // through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    progressDialog.dismiss();
                    photofile = null;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stuff that updates the UI
                            Toast.makeText(SOSSubmit.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    progressDialog.dismiss();

                    // string() reads the whole body once; it is logged before parsing, so replies
                    // that fail to parse still show up in the log.
                    String responseData = response.body().string();

                    Log.d("JSON_RES", responseData);

                    try {
                        jsonObject = new JSONObject(responseData);

                        // getBoolean throws when status is missing or is neither a boolean nor the
                        // text true or false; that lands in the catch and counts as failure.
                        status = jsonObject.getBoolean("status");

                        if (status)
                            message = jsonObject.getString("message");
                        else message = jsonObject.getString("message");

                    } catch (JSONException e) {

                        e.printStackTrace();

                        // Also reached when message is missing, so a reply with status true but no
                        // message still counts as a failure.
                        status = false;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stuff that updates the UI
                            if (status) {
                                finish();
                                Toast.makeText(SOSSubmit.this, ConstantValues.SUCCESS_POSTING, Toast.LENGTH_LONG).show();
                            } else {
                                // A message from the server is shown in place of the generic
                                // ERROR_POSTING text.
                                if (message != null)
                                    Toast.makeText(SOSSubmit.this, message, Toast.LENGTH_LONG).show();
                                else Toast.makeText(SOSSubmit.this, ConstantValues.ERROR_POSTING, Toast.LENGTH_LONG).show();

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
    public void onClick(View v) {

        // Connectivity is checked before the form, so form errors don't appear while offline.
        if (v.getId() == R.id.submit) {
            if (Symatech.networkTools.checkConnectivity()) {
                submitData_();
            } else Toast.makeText(this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();

        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the activity;
        // the call still goes on to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true without inflating anything gives an options menu with no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
