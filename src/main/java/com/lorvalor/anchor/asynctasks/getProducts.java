/*
 * Replaces the local catalogue for the chosen campaign: products with their SKUs, short-expiry
 * items and stock-availability items. All three arrays are read before the four stores are emptied
 * and refilled from the reply. A false status or a JSON error ends in a toast. Only after a
 * complete refill does it go on to getCalendar, and only if the device is still online.
 */
package com.lorvalor.anchor.asynctasks;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;
import com.lorvalor.anchor.utilities.JSONParser;

import org.json.JSONObject;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Replaces the stored products, SKUs, short-expiry and stock-availability items with those of the
 * chosen campaign from "products", then syncs the calendar.
 */
public class getProducts extends postAsync {
    public getProducts(AppCompatActivity activity) {
        super(activity, "Syncing products...",
                "products", "user_id", Symatech.userCRUD.get(SqlDatabaseHelper.USER_ID),
                "campaign_id", Symatech.userCRUD.getUser("campaign_id"));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        try {
            if (json == null || !json.getBoolean("status")) {
                Toast.makeText(actionBarActivity, JSONParser.message(json, ConstantValues.GENERAL_ERROR), Toast.LENGTH_LONG).show();
                return;
            }
            // All three arrays are read first, so a reply missing any of them throws before the
            // deletes and the old data stays.
            JSONArray products = json.getJSONArray("products");
            JSONArray shortExpiries = json.getJSONArray("short_expiries");
            JSONArray stockAvailability = json.getJSONArray("stock_availability");
            Symatech.productCRUD.delete();
            Symatech.skuCRUD.delete();
            Symatech.shortExpiriesCRUD.delete();
            Symatech.stockAvailabilityCRUD.delete();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                Symatech.productCRUD.add(product.getString("id"), product.getString("name"));
                // Each SKU is stored with its product's id. For example, product "7" with SKUs
                // "70" and "71" gives one product row and two SKU rows pointing at "7".
                JSONArray skus = product.getJSONArray("skus");
                for (int j = 0; j < skus.length(); j++) {
                    Symatech.skuCRUD.add(skus.getJSONObject(j).getString("id"), skus.getJSONObject(j).getString("name"),
                            product.getString("id"));
                }
            }
            // Short-expiry and stock-availability items carry their own product and SKU ids and
            // names, apart from the products array.
            for (int i = 0; i < shortExpiries.length(); i++) {
                JSONObject item = shortExpiries.getJSONObject(i);
                Symatech.shortExpiriesCRUD.add(item.getString("product_id"), item.getString("product"),
                        item.getString("sku_id"), item.getString("sku"));
            }
            for (int i = 0; i < stockAvailability.length(); i++) {
                JSONObject item = stockAvailability.getJSONObject(i);
                Symatech.stockAvailabilityCRUD.add(item.getString("product_id"), item.getString("product"),
                        item.getString("sku_id"), item.getString("sku"));
            }
        } catch (JSONException e) {
            // A JSON error here returns early, so the calendar sync below does not run.
            Toast.makeText(actionBarActivity, ConstantValues.GENERAL_ERROR, Toast.LENGTH_LONG).show();
            return;
        }
        // The calendar is fetched only after the products are stored. If the device is offline at
        // this point, the products stay updated but the calendar does not.
        if (Symatech.networkTools.checkConnectivity()) {
            new getCalendar(actionBarActivity).execute();
        } else {
            Toast.makeText(actionBarActivity, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
        }
    }
}
