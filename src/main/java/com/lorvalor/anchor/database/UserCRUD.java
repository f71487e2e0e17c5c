/*
 * Stores and reads the signed-in user's profile, campaign list and last location in local SQLite
 * tables through the shared Symatech.database handle. Writes clear before they insert: add wipes
 * every user-related table through delete, and addLocation wipes the location table, so each holds
 * one row after such a write. Reads run a single-column query, take the first row and return its
 * trimmed text, with empty string or null standing for "nothing found". getLocations joins the
 * location rows with the user id and the selected campaign id into one JSON string. The cursor,
 * numRows and rows fields are shared by the methods of one instance.
 */
package com.lorvalor.anchor.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.utilities.ConstantValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCRUD {
    public Activity activity;
    /**
     * Reused across calls: getCampaigns and getLocations fill cursor, while campaignCount and
     * userExists fill numRows and rows, closing them before they return on the success path.
     */
    Cursor cursor, numRows;
    int rows = 0;

    public UserCRUD() {

    }

    /**
     * The activity supplies the context for the error toasts in add, addLocation, delete and
     * deleteLocation; the no-argument constructor leaves it null, so those error paths rely on
     * this constructor.
     */
    public UserCRUD(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void add(String id, String name, String email, String company_id, String type, String api_token, String access_token) {

        // Clearing all per-user tables first makes a new login replace the previous user's data
        // instead of adding a second user row.
        this.delete();

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.USER_ID, id);
        values.put(SqlDatabaseHelper.USER_NAME, name);
        values.put(SqlDatabaseHelper.USER_EMAIL, email);
        values.put(SqlDatabaseHelper.COMPANY_ID, company_id);
        values.put(SqlDatabaseHelper.USER_TYPE, type);
        values.put(SqlDatabaseHelper.USER_API_TOKEN, api_token);
        values.put(SqlDatabaseHelper.USER_ACCESS_TOKEN, access_token);

        try {
            Symatech.database.insert(SqlDatabaseHelper.TBL_USERS, null, values);
        } catch (SQLException exception) {

            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Empties the campaigns table; an SQLException is swallowed.
     */
    public void deleteCampaigns() {
        try {
            Symatech.database.delete(SqlDatabaseHelper.TBL_CAMPAIGNS, null, null);
        } catch (SQLException exception) {

        }
    }

    /**
     * Both values are trimmed before storing, so later reads, which trim again, return the same
     * text.
     */
    public void addCampaign(String id, String name) {
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.CAMPAIGN_ID, id.trim());
        values.put(SqlDatabaseHelper.CAMPAIGN_NAME, name.trim());

        try {
            Symatech.database.insert(SqlDatabaseHelper.TBL_CAMPAIGNS, null, values);
        } catch (SQLException exception) {

        }
    }

    /**
     * Deletes every campaign whose name differs from the trimmed argument; with "A", "B" and "C"
     * stored and campaign "B", only B remains. After that, getUser("campaign") and
     * getUser("campaign_id") return the selected campaign, because it is the only row left.
     */
    public void updateCampaign(String campaign) {

        try {

            Symatech.database.delete(SqlDatabaseHelper.TBL_CAMPAIGNS,
                    SqlDatabaseHelper.CAMPAIGN_NAME + "!=?"
                    , new String[]{campaign.trim()});
        } catch (SQLException exception) {

        }
    }

    public String[] getCampaigns() {

        // One extra slot holds the prompt at index 0; with two campaigns stored the result is
        // [prompt, first, second]. If the query throws, the array is returned with its unfilled
        // slots null.
        String[] campaigns = new String[this.campaignCount() + 1];
        try {
            int i = 0;
            cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.CAMPAIGN_NAME
                    + " FROM " + SqlDatabaseHelper.TBL_CAMPAIGNS, null);

            campaigns[i] = ConstantValues.SELECT_CAMPAIGN;


            if (cursor.moveToFirst()) {
                do {
                    // i is incremented before the write, so the campaign names fill indexes 1
                    // through count.
                    i++;
                    campaigns[i] = cursor.getString(0).toString().trim();
                } while (cursor.moveToNext());

            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return campaigns;

    }

    /**
     * Returns the row count of the campaigns table, and 0 when the table is empty or the query
     * raises SQLException.
     */
    public int campaignCount() {

        numRows = null;
        try {
            numRows = Symatech.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_CAMPAIGNS, null);

            numRows.moveToFirst();
            rows = numRows.getCount();

            if (rows == 0) {
                numRows.close();
                return 0;
            } else {
                numRows.close();
                return rows;
            }
        } catch (SQLException exception) {
            Log.i("SQL_ERROR", exception.getMessage());
            return 0;
        }

    }

    /**
     * Dropping the old row first keeps a single location, so getLastLocation always reads the most
     * recent one.
     */
    public void addLocation(String lat, String longi, String timestamp) {
        this.deleteLocation();

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.LAT, lat);
        values.put(SqlDatabaseHelper.LONG, longi);
        values.put(SqlDatabaseHelper.TIME_STAMP, timestamp);


        try {

            Symatech.database.insert(SqlDatabaseHelper.TBL_LOCATION, null, values);
        } catch (SQLException exception) {

            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps a key to one column: "id", "name", "email" and "company_id" come from the users table,
     * while "campaign" and "campaign_id" come from the campaigns table's first row. It returns ""
     * for an unknown key or an empty table and null on any exception. The finally block closes the
     * cursor on every path, including the early returns.
     */
    public String getUser(String parameter) {

        Cursor cursor = null;
        try {

            switch (parameter) {

                case "id":
                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.USER_ID
                            + " FROM " + SqlDatabaseHelper.TBL_USERS, null);

                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;
                case "name":

                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.USER_NAME
                            + " FROM " + SqlDatabaseHelper.TBL_USERS, null);
                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;
                case "email":

                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.USER_EMAIL
                            + " FROM " + SqlDatabaseHelper.TBL_USERS, null);
                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;

                case "company_id":
                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.COMPANY_ID
                            + " FROM " + SqlDatabaseHelper.TBL_USERS, null);
                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;

                case "campaign":

                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.CAMPAIGN_NAME
                            + " FROM " + SqlDatabaseHelper.TBL_CAMPAIGNS, null);
                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;

                case "campaign_id":

                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.CAMPAIGN_ID
                            + " FROM " + SqlDatabaseHelper.TBL_CAMPAIGNS, null);
                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;

                default:
                    return "";

            }
            return "";
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }


    }

    /**
     * The column text is placed directly into the SELECT, so it must name a users-table column.
     * The method returns null both for an empty table and on error, unlike getUser, which gives ""
     * for an empty table.
     */
    public String get(String column) {

        Cursor cursor = null;
        try {
            cursor = Symatech.database.rawQuery("SELECT " + column
                    + " FROM " + SqlDatabaseHelper.TBL_USERS, null);

            if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
            else return null;

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }

    }

    /**
     * Accepts "lat", "long" or "timestamp", and returns "" for an unknown key, an empty table or
     * an exception.
     */
    public String getLastLocation(String column) {

        Cursor cursor = null;
        try {

            switch (column) {

                case "lat":
                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.LAT
                            + " FROM " + SqlDatabaseHelper.TBL_LOCATION, null);

                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;
                case "long":

                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.LONG
                            + " FROM " + SqlDatabaseHelper.TBL_LOCATION, null);
                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;
                case "timestamp":

                    cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.TIME_STAMP
                            + " FROM " + SqlDatabaseHelper.TBL_LOCATION, null);
                    if (cursor.moveToFirst()) return cursor.getString(0).toString().trim();
                    break;


                default:
                    return "";

            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }

    /**
     * True once the users table has any row; false when it is empty or the query raises
     * SQLException.
     */
    public boolean userExists() {

        numRows = null;
        try {
            numRows = Symatech.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_USERS, null);

            numRows.moveToFirst();
            rows = numRows.getCount();

            if (rows == 0) {
                numRows.close();
                return false;
            } else {
                numRows.close();
                return true;
            }
        } catch (SQLException exception) {
            Log.i("SQL_ERROR", exception.getMessage());
            return false;
        }
    }


    /**
     * All eight deletes share one try, so an SQLException skips the tables after the failing one,
     * while the tables before it are already empty.
     */
    public void delete() {
        try {
            Symatech.database.delete(SqlDatabaseHelper.TBL_USERS, null, null);
            Symatech.database.delete(SqlDatabaseHelper.TBL_SKUS, null, null);
            Symatech.database.delete(SqlDatabaseHelper.TBL_PRODUCTS, null, null);
            Symatech.database.delete(SqlDatabaseHelper.TBL_LOCATION, null, null);
            Symatech.database.delete(SqlDatabaseHelper.TBL_COMPANIES, null, null);
            Symatech.database.delete(SqlDatabaseHelper.TBL_CAMPAIGNS, null, null);
            Symatech.database.delete(SqlDatabaseHelper.TBL_CALENDAR, null, null);
            Symatech.database.delete(SqlDatabaseHelper.TBL_CALENDAR_ALL, null, null);
        } catch (SQLException exception) {
            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    public void deleteLocation() {
        try {
            Symatech.database.delete(SqlDatabaseHelper.TBL_LOCATION, null, null);
        } catch (SQLException exception) {
            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Produces {"Location":[{"lat":…,"long":…,"timestamp":…,"userID":…,"campaignID":…}, …]} with
     * one object per stored location row, each tagged with the same user and campaign ids.
     */
    public String getLocations() {
        JSONArray array = new JSONArray();
        String userID = this.getUser("id");
        // Read once, before the location query, rather than for every row.
        String campaignID = this.getUser("campaign_id");

        cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.LAT + " , "
                + SqlDatabaseHelper.LONG + " , " + SqlDatabaseHelper.TIME_STAMP
                + " FROM " + SqlDatabaseHelper.TBL_LOCATION, null);


        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("lat", cursor.getString(0).toString().trim());
                    obj.put("long", cursor.getString(1).toString().trim());
                    obj.put("timestamp", cursor.getString(2).toString().trim());
                    obj.put("userID", userID);

                    // An empty campaign id is still written as "", so every object carries the
                    // campaignID key.
                    if (campaignID.length() > 0)
                        obj.put("campaignID", campaignID);
                    else
                        obj.put("campaignID", "");

                    // i advances only after a successful put, so a row that fails with
                    // JSONException is dropped without leaving a gap in the array.
                    array.put(i, obj);
                    i++;
                } catch (JSONException ignored) {
                }
            } while (cursor.moveToNext());


        }
        cursor.close();

        JSONObject finalObj = new JSONObject();
        try {
            finalObj.put("Location", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return finalObj.toString();

    }
}
