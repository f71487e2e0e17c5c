/*
 * Keeps SKUs in TBL_SKUS, each tied to a product id, on Symatech.database. getSKUs lists a
 * product's SKU names by that id, getSKUID maps a chosen name back to its id, and delete empties
 * the table.
 */
package com.lorvalor.anchor.database;

import android.content.ContentValues;

import com.lorvalor.anchor.Symatech;

/**
 * SKUs of the stored products, in TBL_SKUS.
 */
public class SkuCRUD {

    /**
     * The productID stored here is the key getSKUs filters on. getSKUs trims its argument but this
     * method does not, so an id stored with spaces never matches.
     */
    public void add(String id, String name, String productID) {
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.SKU_ID, id);
        values.put(SqlDatabaseHelper.SKU_NAME, name);
        values.put(SqlDatabaseHelper.SKU_PRODUCT_ID, productID);
        Symatech.database.insert(SqlDatabaseHelper.TBL_SKUS, null, values);
    }

    /**
     * SKU names of the product; a null productID, as for an unknown product, gives none.
     */
    public String[] getSKUs(String productID) {
        if (productID == null) return new String[0];
        return DbFunctions.list("SELECT " + SqlDatabaseHelper.SKU_NAME + " FROM " + SqlDatabaseHelper.TBL_SKUS
                + " WHERE " + SqlDatabaseHelper.SKU_PRODUCT_ID + " =?", productID.trim());
    }

    /**
     * The match is not limited to one product, and a null name throws on trim.
     */
    public String getSKUID(String name) {
        return DbFunctions.first("SELECT " + SqlDatabaseHelper.SKU_ID + " FROM " + SqlDatabaseHelper.TBL_SKUS
                + " WHERE " + SqlDatabaseHelper.SKU_NAME + " =?", name.trim());
    }

    public void delete() {
        Symatech.database.delete(SqlDatabaseHelper.TBL_SKUS, null, null);
    }
}
