/*
 * Fetches the signed-in user's messages in the background and renders them into the Messages
 * screen. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground POSTs to
 * the messages endpoint, with the API token in the query and the access token as a bearer header,
 * and parses the body into the status and messageArray fields. onPostExecute runs on the UI
 * thread, dismisses the dialog and picks what to show from those fields, not from its string
 * argument. It writes into static views held by Messages, so that screen must have set them before
 * the task finishes.
 */
package com.lorvalor.anchor.asynctasks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.anchor.Messages;
import com.lorvalor.anchor.R;
import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.ViewMessage;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getMessages extends AsyncTask<String, Integer, String> {
    AppCompatActivity actionBarActivity;

    // progress dialog
    public static ProgressDialog pd;

    JSONParser jParser = null;
    HttpParams http_params;
    /**
     * Holds the last raw response body, and because it is static, every instance of this task
     * shares it.
     */
    public static String json = "";
    public static String resultCode;
    public static String codes;
    static InputStream is;

    /**
     * Both timeouts are in milliseconds, so 100000 allows 100 seconds to connect and 100 seconds
     * of silence between reads.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    String result;

    JSONObject jsonObject = null;
    JSONObject c = null;

    /**
     * Stays false unless the body parses and carries a boolean status, so any failure before that
     * point sends onPostExecute to the no-results branch.
     */
    boolean status = false;
    JSONArray messageArray = null;

    /**
     * Needs a live activity, because the progress dialog is built from it here, before execute is
     * called.
     */
    public getMessages(AppCompatActivity aActivity) {
        this.actionBarActivity = aActivity;

        pd = new ProgressDialog(this.actionBarActivity);
        this.http_params = new BasicHttpParams();
        this.jParser = new JSONParser();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage("Retrieving messages...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // A task cancelled before it starts work returns null without sending any request.
        if (!isCancelled()) {

            if (isCancelled()) {
                publishProgress(3);
            } else {
                try {
                    // Creating HTTP Post
                    HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "messages?api_token=" + Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN));
                    httpPost.addHeader("Cache-Control", "no-cache");

                    HttpConnectionParams.setConnectionTimeout(this.http_params, this.connection_timeout);
                    HttpConnectionParams.setSoTimeout(this.http_params, this.socket_timeout);

                    // Making HTTP Request
                    DefaultHttpClient httpClient = new DefaultHttpClient(this.http_params);

                    // Left empty, so the POST carries an empty form body and all credentials
                    // travel in the URL and headers.
                    ArrayList nameValuePairs = new ArrayList(2);

                    httpPost.addHeader("Accept", "application/json");
                    httpPost.addHeader("Authorization", "Bearer " + Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN));

                    // Url Encoding the POST parameters
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute the HTTP POST request
                    HttpResponse response = httpClient.execute(httpPost);

                    int responseStatusCode = response.getStatusLine().getStatusCode();
                    codes = String.valueOf(responseStatusCode);
                    // Only a 504 ends the task here, after the client's connections are shut down.
                    // Any other code, including 4xx or 5xx, falls through to parsing, so the JSON
                    // status flag decides the outcome.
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
                        // The server's JSON is UTF-8. The 8-char buffer makes reads small.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;

                        while ((line = reader.readLine()) != null) {
                            // readLine drops line terminators, so a newline is put back after each
                            // line, and JSON parsing ignores this extra whitespace.
                            sb.append(line + "\n");
                        }

                        is.close();
                        json = sb.toString();

                    } catch (Exception e) {
                        Log.d("ERROR_NET1", "ERROR5");
                        return "Error";
                    }

                    Log.d("JSON_CAL", json);


                    // try parse the string to a JSON object
                    try {
                        // getBoolean and getJSONArray throw on a missing or mistyped key. If
                        // status parses as true but messages is absent, status stays true while
                        // messageArray stays null, and onPostExecute shows the error toast.
                        jsonObject = new JSONObject(json);
                        status = jsonObject.getBoolean("status");
                        messageArray = jsonObject.getJSONArray("messages");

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

                // On success the HTTP status code is returned as text, for example "200".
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


    /**
     * The argument is not read, so a result of "Error" still lands here and the fields set in the
     * background pick the branch.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();

        // The list is made visible first, and the else branch at the end hides it again when
        // status is false.
        ScrollView scrollView = Messages.scrollView;
        scrollView.setVisibility(View.VISIBLE);
        Messages.noResults.setVisibility(View.GONE);

        if(status == true){
            if (messageArray != null) {
                try {
                    // Clearing the old cards first keeps a repeated fetch from stacking
                    // duplicates.
                    Messages.messagesContainer.removeAllViews();
                    for (int i = 0; i < messageArray.length(); i++) {
                        final View view = Messages.inflater.inflate(R.layout.message_layout, null);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        TextView date = (TextView) view.findViewById(R.id.date);
                        TextView content = (TextView) view.findViewById(R.id.content);
                        TextView time = (TextView) view.findViewById(R.id.time);

                        // getString throws when a key is missing, which jumps to the catch below
                        // and stops the loop. If the third message lacks time_created, the first
                        // two cards stay and the third is never added.
                        title.setText(messageArray.getJSONObject(i).getString("title"));
                        date.setText(messageArray.getJSONObject(i).getString("date_created"));
                        content.setText(messageArray.getJSONObject(i).getString("message"));
                        time.setText(messageArray.getJSONObject(i).getString("time_created"));

                        (Messages.messagesContainer).addView(view);

                        // A blank view with a minimum height of 20 pixels separates consecutive
                        // cards.
                        View spaceView = new View(actionBarActivity);
                        spaceView.setMinimumHeight(20);
                        (Messages.messagesContainer).addView(spaceView);

                        // The listener reads the texts back from the tapped card's own views, so
                        // ViewMessage receives exactly what the card displays, with "Sent at " put
                        // in front of the time.
                        view.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TextView title = (TextView) v.findViewById(R.id.title);
                                        TextView date = (TextView) v.findViewById(R.id.date);
                                        TextView content = (TextView) v.findViewById(R.id.content);
                                        TextView time = (TextView) v.findViewById(R.id.time);

                                        Intent i = new Intent(actionBarActivity, ViewMessage.class);
                                        i.putExtra(ConstantValues.INTENT_TITLE, title.getText().toString());
                                        i.putExtra(ConstantValues.INTENT_DATE, date.getText().toString());
                                        i.putExtra(ConstantValues.INTENT_MESSAGE, content.getText().toString());
                                        i.putExtra(ConstantValues.INTENT_TIME, "Sent at " + time.getText().toString());
                                        actionBarActivity.startActivity(i);
                                    }
                                });
                    }

                } catch (Exception ex) {
                    Log.d("JSON_SQL", ex.getMessage());
                }



            } else {
                Toast.makeText(actionBarActivity, "An error occured retrieving the messages", Toast.LENGTH_LONG).show();
            }
        }else{
            // Reached when the server reports status false, or when the request failed before
            // status was parsed.
            Messages.scrollView.setVisibility(View.GONE);
            Messages.noResults.setVisibility(View.VISIBLE);
        }
    }

}
