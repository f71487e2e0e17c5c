package com.lorvalor.anchor.utilities;

import android.util.Log;

import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.database.SqlDatabaseHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts form fields to the API and parses the JSON reply.
 */
public class JSONParser {
    String apiToken, accessToken;

    /**
     * Reads the stored user's tokens. UserCRUD's queries share one cursor, so this is done on the UI
     * thread, where the parser is made, and not by post in the background.
     */
    public JSONParser() {
        apiToken = Symatech.userCRUD.get(SqlDatabaseHelper.USER_API_TOKEN);
        accessToken = Symatech.userCRUD.get(SqlDatabaseHelper.USER_ACCESS_TOKEN);
    }

    /**
     * Posts the name/value pairs in fields to BASE_URL + path with the user's API token in the
     * query string and access token in the Authorization header. Returns the parsed reply, or null
     * when the request or the parse fails.
     */
    public JSONObject post(String path, String... fields) {
        try {
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + path + "?api_token=" + apiToken);
            httpPost.addHeader("Accept", "application/json");
            httpPost.addHeader("Authorization", "Bearer " + accessToken);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d("JSON_" + path, json);
            return new JSONObject(json);
        } catch (Exception e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * The reply's "message", or fallback when there is no reply or no message.
     */
    public static String message(JSONObject reply, String fallback) {
        return reply != null ? reply.optString("message", fallback) : fallback;
    }
}
