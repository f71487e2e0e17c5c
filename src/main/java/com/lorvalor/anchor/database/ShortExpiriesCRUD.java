/*
 * Stores product and SKU pairs in TBL_SHORT_EXPIRIES on the shared Symatech.database, and turns
 * names picked on a form back into ids. A caller lists products and maps the chosen name to its id
 * with getProductID. It then lists that product's SKUs with getSKUs and maps the chosen SKU name
 * with getSKUID. delete empties the whole table.
 */
package com.lorvalor.anchor.database;

import android.content.ContentValues;

import com.lorvalor.anchor.Symatech;

/**
 * Product/SKU pairs that short expiries can be reported for, in TBL_SHORT_EXPIRIES. Works like
 * StockAvailabilityCRUD on its own table.
 */
public class ShortExpiriesCRUD {

    public void add(String pid, String pname, String skuid, String skuname) {
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.SHORT_EXP_PRODUCT_ID, pid);
        values.put(SqlDatabaseHelper.SHORT_EXP_PRODUCT_NAME, pname);
        values.put(SqlDatabaseHelper.SHORT_EXP_SKU_ID, skuid);
        values.put(SqlDatabaseHelper.SHORT_EXP_SKU_NAME, skuname);
        Symatech.database.insert(SqlDatabaseHelper.TBL_SHORT_EXPIRIES, null, values);
    }

    /**
     * One name per distinct product id.
     */
    public String[] getProducts() {
        // Grouping by product id gives one row per product, so a product stored with three SKUs
        // appears once; SQLite takes the name from one row of each group.
        return DbFunctions.list("SELECT " + SqlDatabaseHelper.SHORT_EXP_PRODUCT_NAME + " FROM " + SqlDatabaseHelper.TBL_SHORT_EXPIRIES
                + " GROUP BY " + SqlDatabaseHelper.SHORT_EXP_PRODUCT_ID);
    }

    public String[] getSKUs(String productID) {
        // A null id gives an empty array here, before trim could throw.
        if (productID == null) return new String[0];
        return DbFunctions.list("SELECT " + SqlDatabaseHelper.SHORT_EXP_SKU_NAME + " FROM " + SqlDatabaseHelper.TBL_SHORT_EXPIRIES
                + " WHERE " + SqlDatabaseHelper.SHORT_EXP_PRODUCT_ID + " =?", productID.trim());
    }

    public String getProductID(String pName) {
        // There is no null check, so a null pName throws on trim. The argument is trimmed before
        // the exact match, so a stored name with surrounding spaces never matches.
        return DbFunctions.first("SELECT " + SqlDatabaseHelper.SHORT_EXP_PRODUCT_ID + " FROM " + SqlDatabaseHelper.TBL_SHORT_EXPIRIES
                + " WHERE " + SqlDatabaseHelper.SHORT_EXP_PRODUCT_NAME + " =?", pName.trim());
    }

    public String getSKUID(String sName) {
        // The match is on SKU name alone and is not narrowed by product, so two products that
        // share a SKU name cannot be told apart here.
        return DbFunctions.first("SELECT " + SqlDatabaseHelper.SHORT_EXP_SKU_ID + " FROM " + SqlDatabaseHelper.TBL_SHORT_EXPIRIES
                + " WHERE " + SqlDatabaseHelper.SHORT_EXP_SKU_NAME + " =?", sName.trim());
    }

    public void delete() {
        Symatech.database.delete(SqlDatabaseHelper.TBL_SHORT_EXPIRIES, null, null);
    }
}
