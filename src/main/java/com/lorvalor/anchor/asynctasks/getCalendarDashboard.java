/*
 * Syncs the user's calendar from the server into the local table and then opens the check-in
 * screen. onPreExecute shows a progress dialog that the user cannot dismiss. doInBackground posts
 * the user id with the stored tokens, parses the reply's status flag and reads the calendars array
 * only when that flag is true. onPostExecute dismisses the dialog and takes one of three paths. A
 * true status rewrites the table and opens CheckIn. A failed request or unreadable reply keeps the
 * table and shows a toast. A false status clears the table and tells the user there are no
 * entries.
 */
package com.lorvalor.anchor.asynctasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.anchor.CheckIn;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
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

/**
 * Asynctask created to sync the calendar entries of the user and open the check-in screen
 */

public class getCalendarDashboard extends AsyncTask<String, Integer, String> {
    AppCompatActivity actionBarActivity; //declare Activity
    HttpParams http_params;
    /**
     * Both values are in milliseconds, so the connect timeout and the socket read timeout are 100
     * seconds each.
     */
    int connection_timeout = 1000 * 100, socket_timeout = 1000 * 100;
    /**
     * codes, pd, json and is are static, so all instances of this class share them, and each
     * constructor call replaces pd.
     */
    public static String codes;
    JSONObject jsonObject = null;
    JSONParser jParser = null;
    JSONObject c = null;
    boolean status = false;
    JSONArray calendarArray = null;
    public static ProgressDialog pd;
    public static String json = "", resultCode;
    String result;
    static InputStream is;

    /**
     * The activity supplies the context for the dialog and the toasts, and it starts CheckIn once
     * the entries are stored.
     */
    public getCalendarDashboard(AppCompatActivity activity) {
        actionBarActivity = activity;
        pd = new ProgressDialog(actionBarActivity);
        http_params = new BasicHttpParams();
        jParser = new JSONParser();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Syncing Calendar...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... arg0) {
        if (!this.isCancelled()) {  // The abort method has not been called
                if (this.isCancelled()){
                    this.publishProgress(3);
                }
                else {  // Connection can proceed, as abort was not called

                    try {
                        // The API token goes in the query string and the access token goes in a
                        // bearer Authorization header. Both are read from the user table at call
                        // time.
                        HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "calendar?api_token=" + Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN));
                        httpPost.addHeader("Cache-Control", "no-cache");
                        HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                        HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                        DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                        params.add(new BasicNameValuePair("user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID)));
                        httpPost.addHeader("Accept", "application/json");
                        httpPost.addHeader("Authorization", "Bearer " + Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                        httpPost.setEntity(new UrlEncodedFormEntity(params));
                        HttpResponse response = httpClient.execute(httpPost);
                        StatusLine statusLine = response.getStatusLine();
                        int responseCode = statusLine.getStatusCode();
                        codes = String.valueOf(responseCode);
                        // Only a 504 returns early. Other codes, such as 500, fall through, and a
                        // JSON body with status false then clears the local calendar.
                        if (responseCode != 200) {
                            if (responseCode == 504) {
                                httpClient.getConnectionManager().shutdown();
                                Log.d("ERROR_NET","ERROR0");
                                return "Error";
                            }

                        }
                        Log.d("CODEs",codes);
                        HttpEntity httpEntity = response.getEntity();
                        is = httpEntity.getContent();
                        try {
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(is, "UTF-8"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            is.close();
                            json = sb.toString();
                        } catch (Exception e) {
                            Log.d("ERROR_NET1","ERROR5");
                            return "Error";

                        }
                        Log.d("JSON_CAL",json);
                        try {
                            jsonObject = new JSONObject(json);
                            status = jsonObject.getBoolean("status");
                            // calendars is required only when status is true. A reply of
                            // {"status":false} parses without error and returns the code, which
                            // leads to the clear-and-notify branch. A reply with status true and
                            // no array returns "Error", but leaves status true and calendarArray
                            // null.
                            if(status) {
                                calendarArray = jsonObject.getJSONArray("calendars");
                            }
                        } catch (JSONException e) {
                            Log.d("ERROR_NET2",e.getMessage());
                            return "Error";
                        }
                    } catch (UnsupportedEncodingException e) {
                        Log.d("ERROR_NET4","ERROR1");
                        return "Error";
                    } catch (ClientProtocolException e) {
                        Log.d("ERROR_NET5","ERROR2");
                        return "Error";
                    } catch (IOException ex) {
                        Log.d("ERROR_NET6",ex.getMessage());
                        return "Error";
                    }catch (Exception ex) {
                        Log.d("ERROR_NET7",String.valueOf(ex.getMessage()));
                        return "Error";
                    }
                    // A cancel is seen only after the reply is handled. AsyncTask then runs
                    // onCancelled instead of onPostExecute.
                    if (!this.isCancelled()) {
                        return codes;
                    } else {

                        this.publishProgress(3);
                    }



            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String status) {
        super.onPostExecute(status);
        pd.dismiss();
        // The parameter status shadows the field, and holds "Error" when the request or its reply
        // failed; the local calendar is then kept. Only a reply with status false clears it and
        // tells the user there are no entries.
        if(this.status){
            if (calendarArray!=null) {
                try {
                    // The table is emptied before the first entry is written. If an entry lacks a
                    // key, getString throws, and the table keeps only the earlier rows. The catch
                    // then shows a toast and CheckIn is not opened.
                    Symatech.calendarCRUD.delete();
                    for (int i = 0; i < calendarArray.length(); i++) {
                        Symatech.calendarCRUD.add(
                                calendarArray.getJSONObject(i).getString("day"),
                                calendarArray.getJSONObject(i).getString("outlet_id"),
                                calendarArray.getJSONObject(i).getString("outlet_name"),
                                calendarArray.getJSONObject(i).getString("route_id"),
                                calendarArray.getJSONObject(i).getString("route"),
                                calendarArray.getJSONObject(i).getString("region_id"),
                                calendarArray.getJSONObject(i).getString("region")
                                );
                        Log.d("JSON_ENTRIES", calendarArray.getJSONObject(i).getString("outlet_name"));
                    }
                    // CheckIn opens only after every entry is stored, so it sees the full new
                    // calendar.
                    actionBarActivity.startActivity(new Intent(actionBarActivity,CheckIn.class));
                } catch (Exception e) {
                    Toast.makeText(actionBarActivity,"An error occured retrieving the calendar entries. Contact Administrator",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(actionBarActivity,"An error occured retrieving the calendar entries. Contact Administrator",Toast.LENGTH_LONG).show();
            }
        }else if ("Error".equals(status)){
            Toast.makeText(actionBarActivity,"An error occured retrieving the calendar entries. Contact Administrator",Toast.LENGTH_LONG).show();
        }else{
            // A parsed reply with status false, whatever its HTTP code, clears the calendar.
            Symatech.calendarCRUD.delete();
            Toast.makeText(actionBarActivity,"You seem not to have any calendar entries. Contact Administrator",Toast.LENGTH_LONG).show();
        }

    }
}
