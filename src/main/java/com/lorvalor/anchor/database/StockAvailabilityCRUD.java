/*
 * Stores and reads a local list of products and their SKUs for stock availability, kept in the
 * table SqlDatabaseHelper defines. add inserts one product and SKU pair per row, so a product
 * appears once per SKU; getProducts and getSKUs first count the matching rows with their count
 * methods, size an array to that count, then run a second query to fill it. getProductID and
 * getSKUID turn a chosen name back into its ID, and delete empties the table. Every method goes
 * through the shared Symatech.database handle, which must be open before any call.
 */
package com.lorvalor.anchor.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lorvalor.anchor.Symatech;

public class StockAvailabilityCRUD {
    /**
     * Shared by getProducts and getSKUs; each call overwrites it and closes it when done.
     */
    Cursor cursor;
    /**
     * Written by both count methods, together with rows.
     */
    Cursor numRows;
    public Activity activity;
    int rows = 0;

    public static int rows_;
    public static Cursor nuRows_;

    public StockAvailabilityCRUD(){}

    public StockAvailabilityCRUD(AppCompatActivity act){
        activity = act;
    }

    /**
     * There is no duplicate check: calling add twice with the same values stores two rows, and
     * getSKUs would then list that SKU twice.
     */
    public void add(String pid, String pname, String skuid, String skuname){
        ContentValues  values = new ContentValues();
        values.put(SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_ID, pid);
        values.put(SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_NAME, pname);
        values.put(SqlDatabaseHelper.STOCK_AVAILABILITY_SKU_ID, skuid);
        values.put(SqlDatabaseHelper.STOCK_AVAILABILITY_SKU_NAME, skuname);

        try {
            Symatech.database.insert(SqlDatabaseHelper.TBL_STOCK_AVAILABILITY, null, values);
        }catch (SQLException e){
            Log.d("EXPIRES_EXCEPTION",e.getMessage());
        }
    }

    public String[] getProducts(){
        // The length comes from shortProductsCount, which groups by the same product ID column, so
        // the loop below meets one row per slot. Example: rows (p1,A,s1), (p1,A,s2), (p2,B,s3)
        // give a count of 2 and the result {A, B}.
        String[] stockProducts = new String[shortProductsCount()];
        try {
            cursor = Symatech.database.rawQuery( "SELECT "+SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_NAME+" FROM "+
                    SqlDatabaseHelper.TBL_STOCK_AVAILABILITY +" GROUP BY "+SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_ID,null);
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    // A null name throws here; the catch then returns the array with this slot and
                    // any later ones left null.
                    stockProducts[i] = cursor.getString(0).toString().trim();
                    i++;
                } while (cursor.moveToNext());

            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return stockProducts;
    }

    public int shortProductsCount(){
        numRows = null;
        try {
            // getCount on a GROUP BY query counts groups, that is distinct product IDs, not rows.
            numRows = Symatech.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_STOCK_AVAILABILITY +" GROUP BY "+ SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_ID, null);
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0){ numRows.close(); return 0;  }
            else {numRows.close(); return rows;}

        }catch (SQLException e){
            Log.i("SQL_ERROR", e.getMessage());
            // A failed query yields 0, which leaves getProducts with an empty array.
            return 0;
        }
    }


    public String[] getSKUs(String productID){
        // No grouping here, so a SKU name stored twice under the product appears twice.
        String[] stockSKUs = new String[shortSKUCount(productID)];
        try {
            cursor = Symatech.database.rawQuery( "SELECT "+SqlDatabaseHelper.STOCK_AVAILABILITY_SKU_NAME+" FROM "+
                    SqlDatabaseHelper.TBL_STOCK_AVAILABILITY +" WHERE "+ SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_ID+" =?",
                    new String[]{productID.trim()});
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    stockSKUs[i] = cursor.getString(0).toString().trim();
                    i++;
                } while (cursor.moveToNext());

            }
            cursor.close();
        }catch (Exception e){
            Log.i("SQL_ERROR", e.getMessage());
            e.printStackTrace();
        }
        return stockSKUs;
    }

    public int shortSKUCount(String productID){
        numRows = null;
        try {
            numRows = Symatech.database.rawQuery("SELECT * FROM " + SqlDatabaseHelper.TBL_STOCK_AVAILABILITY +" WHERE "+ SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_ID+" =?",
                    new String[]{productID.trim()});
            numRows.moveToFirst();
            rows = numRows.getCount();
            if (rows == 0){ numRows.close(); return 0;  }
            else {numRows.close(); return rows;}

        }catch (SQLException e){
            Log.i("SQL_ERROR", e.getMessage());
            return 0;
        }
    }

    /**
     * Exact match on the trimmed name; if several rows share it the first row's ID is returned,
     * and null means no match or a failed query. The finally closes the cursor on every path,
     * including the early return.
     */
    public String getProductID(String pName){
        Cursor cursor = null;
        try {
            cursor = Symatech.database.rawQuery( "SELECT "+SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_ID+" FROM "+
                    SqlDatabaseHelper.TBL_STOCK_AVAILABILITY +" WHERE "+ SqlDatabaseHelper.STOCK_AVAILABILITY_PRODUCT_NAME+" =?",
                    new String[]{pName.trim()});
            if (cursor.moveToFirst()) {
                return cursor.getString(0).toString().trim();
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Looks up by SKU name alone, so the same SKU name under two products returns whichever row
     * comes first.
     */
    public String getSKUID(String sName){
        Cursor cursor = null;
        try {
            cursor = Symatech.database.rawQuery( "SELECT "+SqlDatabaseHelper.STOCK_AVAILABILITY_SKU_ID+" FROM "+
                    SqlDatabaseHelper.TBL_STOCK_AVAILABILITY +" WHERE "+ SqlDatabaseHelper.STOCK_AVAILABILITY_SKU_NAME+" =?",
                    new String[]{sName.trim()});
            if (cursor.moveToFirst()) {
                return cursor.getString(0).toString().trim();
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * A null where clause removes every row; any failure is ignored without a log.
     */
    public void delete(){
        try {
            Symatech.database.delete(SqlDatabaseHelper.TBL_STOCK_AVAILABILITY,null, null);
        }
        catch (SQLException sqlException){
        }
    }
}
