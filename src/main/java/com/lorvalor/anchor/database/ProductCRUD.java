package com.lorvalor.anchor.database;

import android.content.ContentValues;

import com.lorvalor.anchor.Symatech;

/**
 * Products of the chosen campaign, in TBL_PRODUCTS.
 */
public class ProductCRUD {

    public void add(String id, String name) {
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.PRODUCT_ID, id);
        values.put(SqlDatabaseHelper.PRODUCT_NAME, name);
        Symatech.database.insert(SqlDatabaseHelper.TBL_PRODUCTS, null, values);
    }

    public String[] getProducts() {
        return DbFunctions.list("SELECT " + SqlDatabaseHelper.PRODUCT_NAME + " FROM " + SqlDatabaseHelper.TBL_PRODUCTS);
    }

    /**
     * Returns the id of the product with that name, or null when there is none.
     */
    public String getProductID(String name) {
        return DbFunctions.first("SELECT " + SqlDatabaseHelper.PRODUCT_ID + " FROM " + SqlDatabaseHelper.TBL_PRODUCTS
                + " WHERE " + SqlDatabaseHelper.PRODUCT_NAME + " =?", name.trim());
    }

    public void delete() {
        Symatech.database.delete(SqlDatabaseHelper.TBL_PRODUCTS, null, null);
    }
}
