/*
 * Sends the stored FCM token to the server's register_device endpoint and, when the reply's JSON
 * has status true, flags that token as registered. onHandleIntent runs on the IntentService worker
 * thread in three steps: a form POST authenticated by the user's API token in the query and the
 * access token as a Bearer header, a read of the response body into the static json string, and a
 * parse of that string for the status flag. Each step catches and logs its own failures, so a
 * failed step leaves the later ones to fail on empty or missing data rather than stopping the
 * method. The static serviceCompleted is 0 while a request is handled and 1 once the service is
 * destroyed.
 */
package com.lorvalor.anchor.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the stored FCM token with the server and marks it as registered on success.
 */
public class registerDevice extends IntentService {

    /**
     * Both timeouts are in milliseconds, so 100000 allows 100 seconds to connect and 100 seconds
     * of silence while reading.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;

    JSONObject jsonObject = null;
    String jsonString;
    JSONParser jParser = null;
    static InputStream is = null;
    public static String json = "";
    HttpParams http_params = new BasicHttpParams();
    public String apiResult;

    boolean status = false;
    String message = null;
    public String codes;
    /**
     * Static so other classes can poll it without a service instance: 1 initially and after
     * onDestroy, 0 while onHandleIntent runs.
     */
    public static int serviceCompleted = 1;

    public registerDevice() {
        super("FCM_REGISTRATION");
        jParser = new JSONParser();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        serviceCompleted = 0;
        apiResult = "ERROR";
        // Clearing json here keeps one intent's body from being parsed again by the next, since
        // the field is static.
        json = "";

        try {
            try {
                HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "register_device" + "?" + "api_token=" + Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN));
                httpPost.addHeader("Cache-Control", "no-cache");
                // Authorization header
                httpPost.addHeader("Authorization", "Bearer " + Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN));
                // Setting the timeouts in milliseconds
                HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                // The token is read back from fcmCRUD, where the token-refresh service stores it
                // just before starting this service.
                params.add(new BasicNameValuePair("token", Symatech.fcmCRUD.getToken()));
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpClient.execute(httpPost);
                int responseStatusCode = response.getStatusLine().getStatusCode();
                codes = String.valueOf(responseStatusCode);

                Log.d("HTTP_CODE", this.codes);

                // Only a 504 shuts the client down; any other non-200 status falls through, so its
                // body is still read and parsed as if it were a success.
                if (responseStatusCode != 200) {
                    if (responseStatusCode == 504) {
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        Log.d("HTTP_CODE", Integer.toString(responseStatusCode));
                        apiResult = "ERROR";
                    }
                }
                Log.d("HTTP_CODE2", Integer.toString(responseStatusCode));
                // receive response as inputStream
                is = response.getEntity().getContent();

            } catch (UnsupportedEncodingException ex) {

                Log.d("ERROR_NET2", ex.getMessage());
                apiResult = "ERROR";

            } catch (ClientProtocolException ex) {
                Log.d("ERROR_NET3", ex.getMessage());
                apiResult = "ERROR";
            } catch (IOException ex) {
                Log.d("ERROR_NET4", ex.getMessage());
                apiResult = "ERROR";

            } catch (Exception ex) {
                Log.d("ERROR_NET5", ex.getMessage());
                apiResult = "ERROR";

            }
            try {
                // Reads the body as ISO-8859-1, line by line, ending each line with a newline.
                // json is replaced only when the whole body is read; otherwise it stays empty, as
                // set at the start of this intent.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
            } catch (Exception ex) {
                Log.d("ERROR_NET6", ex.getMessage());
                apiResult = "ERROR";

            }

            try {
                // An empty json, left when the body could not be read, makes the JSONObject
                // constructor throw, so status is not assigned on that path.
                jsonObject = new JSONObject(json);
                status = jsonObject.getBoolean("status");

            } catch (JSONException ex) {
                Log.d("ERROR_NET7", ex.getMessage());
                apiResult = "ERROR";
            }
        } catch (Exception ex) {
            // failures inside the error handlers are ignored
        }


        Log.d("FCM_RESPONSE_T", this.json);

        // On success the stored token is updated with the flag "1"; otherwise it is left as it was
        // and nothing here retries.
        if (this.status) {
            Symatech.fcmCRUD.update(Symatech.fcmCRUD.getToken(), "1");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // IntentService stops itself once every queued intent is handled, so serviceCompleted
        // returns to 1 only after the last queued registration, not after each one.
        serviceCompleted = 1;
    }


}
