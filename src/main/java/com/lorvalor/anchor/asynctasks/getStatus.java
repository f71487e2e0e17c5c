/*
 * Fetches the user's outlet visit counts, shows them on the Dashboard card and may then start the
 * calendar fetch. doInBackground POSTs the stored user id with the same token headers and query as
 * the other tasks, and parses status, outlet_visited and outlet_to_be_visited into fields.
 * onPostExecute runs on the UI thread and reads those fields, not its string argument, to update
 * Dashboard's static views. When type is anything but 1 and the body parsed, a getCalendars task
 * created with type 1 follows.
 */
package com.lorvalor.anchor.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorvalor.anchor.Dashboard;
import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getStatus extends AsyncTask<String, Integer, String> {
    AppCompatActivity actionBarActivity;

    // progress dialog
    public static ProgressDialog pd;

    JSONParser jParser = null;
    HttpParams http_params;
    public static String json = "";
    public static String resultCode;
    public static String codes;
    static InputStream is;

    int connection_timeout = 100000;
    int socket_timeout = 100000;

    JSONObject jsonObject = null;
    static JSONObject jObj;

    JSONArray jsonArray = null;
    /**
     * These are the defaults onPostExecute falls back on. With status false or both counts at 0,
     * the card is hidden and both counters read "0".
     */
    boolean status = false;
    int visited = 0;
    int tobeVisted = 0;

    /**
     * A value of 1 stops onPostExecute from chaining the calendar fetch, and getCalendars is
     * itself started with 1.
     */
    int type= 0;

    /**
     * Needs a live activity, because the progress dialog is built from it here.
     */
    public getStatus(AppCompatActivity aActivity, int type) {
        this.actionBarActivity = aActivity;

        pd = new ProgressDialog(this.actionBarActivity);
        this.http_params = new BasicHttpParams();
        this.jParser = new JSONParser();
        
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Syncing...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        if (!isCancelled()) {

            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    // Creating HTTP Post
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "get_status?api_token=" + Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN));
                    httpPost.addHeader("Cache-Control", "no-cache");

                    HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
                    HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);

                    // Making HTTP Request
                    DefaultHttpClient httpClient = new DefaultHttpClient(this.http_params);

                    List nameValuePairs = new ArrayList(2);

                    httpPost.addHeader("Accept", "application/json");
                    httpPost.addHeader("Authorization", "Bearer " + Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    // The user id is the single form field in the POST body, and the tokens travel
                    // in the query string and headers.
                    nameValuePairs.add(new BasicNameValuePair("user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID)));

                    // Url Encoding the POST parameters
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute the HTTP POST request
                    HttpResponse response = httpClient.execute(httpPost);

                    int responseStatusCode = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(responseStatusCode);
                    // A 504 is the only status code treated as a failure here. Other codes reach
                    // parsing, where the JSON decides the outcome.
                    if (responseStatusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                        httpClient.getConnectionManager()
                                .shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        return "Error";
                    }
                    Log.d("CODEs", codes);
                    // response
                    is = response.getEntity().getContent();

                    // Convert response to string using String Builder
                    try {
                        // ISO-8859-1 maps every byte to one character, so decoding never fails,
                        // and the values read afterwards are a boolean and two numbers.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }

                        is.close();
                        json = sb.toString();

                    } catch (Exception e) {
                        Log.d("ERROR_NET1", "ERROR5");
                        return "Error";
                    }

                    Log.d("JSON_STATUS", json);


                    // try parse the string to a JSON object
                    try {
                        jsonObject = new JSONObject(json);
                        status = jsonObject.getBoolean("status");
                        // getInt also accepts a numeric string such as "5", and it throws for a
                        // missing key or a value that is not a number.
                        visited = jsonObject.getInt("outlet_visited");
                        tobeVisted = jsonObject.getInt("outlet_to_be_visited");

                    } catch (JSONException e) {
                        Log.d("ERROR_NET2", e.getMessage());
                        return "Error";
                    }

                } catch (UnsupportedEncodingException e) {
                    Log.d("ERROR_NET4", "ERROR1");
                    return "Error";
                } catch (ClientProtocolException e2) {
                    Log.d("ERROR_NET5", "ERROR2");
                    return "Error";
                } catch (IOException e3) {
                    Log.d("ERROR_NET6", e3.getMessage());
                    return "Error";
                } catch (Exception ee) {
                    Log.d("ERROR_NET7", String.valueOf(ee.getMessage()));
                    return "Error";
                }

                // Returns the HTTP code as text, for example "200", which onPostExecute does not
                // read.
                if (!isCancelled()) {
                    return codes;
                } else {
                    publishProgress(3);
                    return null;
                }
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();

        // A non-null jsonObject only means the body parsed as a JSON object. For {"status":true}
        // with no counts, status is already true when getInt throws, so visited and tobeVisted
        // stay 0 and the card is hidden, yet the calendar chain still runs.
        if(jsonObject != null) {
            if (status == true) {
                // Only users whose stored type is "1" can see the counters, and every other user
                // gets the card hidden.
                if(Symatech.userCRUD.get(SqlDatabaseHelper.USER_TYPE).equalsIgnoreCase("1")) {

                    // Both counts at zero hide the card. Otherwise it shows, so 3 visited and 0 to
                    // be visited display "3" and "0".
                    if(visited == 0 && tobeVisted ==0){
                        Dashboard.cardViewTop.setVisibility(View.GONE);
                        Dashboard.visited.setText("0");
                        Dashboard.tobevisited.setText("0");
                    }else{
                        Dashboard.cardViewTop.setVisibility(View.VISIBLE);
                        Dashboard.visited.setText(Integer.toString(visited));
                        Dashboard.tobevisited.setText(Integer.toString(tobeVisted));
                    }
                }else{
                    Dashboard.cardViewTop.setVisibility(View.GONE);
                    Dashboard.visited.setText("0");
                    Dashboard.tobevisited.setText("0");
                }
            } else {
                Dashboard.cardViewTop.setVisibility(View.GONE);
                Dashboard.visited.setText("0");
                Dashboard.tobevisited.setText("0");
            }

            if (type != 1) {
                // The follow-up fetch is skipped, with a short toast, when there is no
                // connectivity.
                if (Symatech.networkTools.checkConnectivity()) {
                    new getCalendars(actionBarActivity, 1).execute();
                } else {
                    Toast.makeText(actionBarActivity, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            // Reached when the request or the read failed, or the body was not a JSON object, and
            // in this case the chained calendar fetch does not start.
            Dashboard.cardViewTop.setVisibility(View.GONE);
            Dashboard.visited.setText("0");
            Dashboard.tobevisited.setText("0");
        }
    }
}
