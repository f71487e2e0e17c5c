/*
 * Keeps one token together with a status flag in the TBL_FCM table. add replaces any stored token
 * and saves the new one with status "0". update sets the status on the row whose token matches,
 * and tokenExists reports true only when some row has status "1". The counting fields are static,
 * so every instance shares them.
 */
package com.lorvalor.anchor.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lorvalor.anchor.Symatech;

public class fcmCRUD {

    static Cursor cursor;
    public Activity activity;
    /**
     * Overwritten by every tokenExists call on any instance, since they are static.
     */
    static Cursor numRowsStatic;
    static int rowStatic = 0;

    public fcmCRUD(AppCompatActivity activity) {
        this.activity = activity;
    }

    public fcmCRUD() {

    }

    /**
     * A new token starts at status "0", so tokenExists stays false until update marks that same
     * token with "1".
     */
    public void add(String token) {
        this.delete();
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.FCM_TOKEN, token);
        values.put(SqlDatabaseHelper.FCM_STATUS, "0");

        try {
            Symatech.database.insert(SqlDatabaseHelper.TBL_FCM, null, values);

        } catch (SQLException exception) {
        }
    }

    /**
     * Matches the token exactly; if it differs from the stored token, no row changes and no error
     * is raised.
     */
    public void update(String token, String status) {

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.FCM_STATUS, status);
        String[] whereArgs = {token};
        try {
            Symatech.database.update(SqlDatabaseHelper.TBL_FCM, values, SqlDatabaseHelper.FCM_TOKEN + "=?", whereArgs);

        } catch (SQLException exception) {
            Log.d("SQL_ERROR_USER", exception.getMessage());
        }

    }

    /**
     * Returns the trimmed stored token, or "" when the table is empty or the query fails.
     */
    public String getToken() {

        Cursor cursor = null;
        try {
            cursor = Symatech.database.rawQuery("SELECT " + SqlDatabaseHelper.FCM_TOKEN
                    + " FROM " + SqlDatabaseHelper.TBL_FCM, null);

            if (cursor.moveToFirst()) {
                return cursor.getString(0).toString().trim();
            } else return "";

        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }


    public void delete() {
        try {
            Symatech.database.delete(SqlDatabaseHelper.TBL_FCM, null, null);

        } catch (SQLException ignored) {
        }
    }


    /**
     * Counts only rows whose status is '1'; a stored token still at "0" gives false, as does an
     * SQLException.
     */
    public boolean tokenExists() {

        numRowsStatic = null;
        try {
            numRowsStatic = Symatech.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_FCM
                    + " WHERE " + SqlDatabaseHelper.FCM_STATUS + " ='1'", null);

            numRowsStatic.moveToFirst();
            rowStatic = numRowsStatic.getCount();

            if (rowStatic == 0) {
                numRowsStatic.close();
                return false;
            } else {
                numRowsStatic.close();
                return true;
            }
        } catch (SQLException exception) {
            Log.i("SQL_ERROR", exception.getMessage());
            return false;
        }
    }
}
