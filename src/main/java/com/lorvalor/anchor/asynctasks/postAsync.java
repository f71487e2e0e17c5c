package com.lorvalor.anchor.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;

/**
 * Posts the form fields to the API path in the background while a progress dialog shows.
 * Subclasses handle the reply, null when the request failed, in onPostExecute after calling super.
 */
public abstract class postAsync extends AsyncTask<String, Integer, JSONObject> {
    protected AppCompatActivity actionBarActivity;
    ProgressDialog pd;
    String progressMessage, path;
    String[] fields;
    JSONParser jParser;

    /**
     * Made on the UI thread, so the stored values in fields are read there (see JSONParser).
     */
    public postAsync(AppCompatActivity activity, String progressMessage, String path, String... fields) {
        actionBarActivity = activity;
        this.progressMessage = progressMessage;
        this.path = path;
        this.fields = fields;
        jParser = new JSONParser();
        pd = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setMessage(progressMessage);
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        return jParser.post(path, fields);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        pd.dismiss();
    }
}
