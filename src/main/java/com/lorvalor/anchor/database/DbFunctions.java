package com.lorvalor.anchor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvalor.anchor.Symatech;

import java.util.ArrayList;

/**
 * Opens the app's database through the SqlDatabaseHelper singleton, and runs the list and lookup
 * queries of the product and SKU helpers.
 */
public class DbFunctions {
    private SqlDatabaseHelper helper;

    private DbFunctions(Context context) {
        helper = SqlDatabaseHelper.getInstance(context);
    }

    public static DbFunctions getInstance(Context context) {
        return new DbFunctions(context);
    }

    public SQLiteDatabase open() {
        return helper.getWritableDatabase();
    }

    /**
     * The first column of every row, trimmed; an empty array when nothing matches.
     */
    static String[] list(String sql, String... args) {
        ArrayList<String> result = new ArrayList<String>();
        Cursor cursor = Symatech.database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0).trim());
        }
        cursor.close();
        return result.toArray(new String[0]);
    }

    /**
     * The first column of the first row, trimmed, or null when nothing matches.
     */
    static String first(String sql, String... args) {
        String[] result = list(sql + " LIMIT 1", args);
        return result.length > 0 ? result[0] : null;
    }
}
