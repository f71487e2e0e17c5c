/*
 * Fills a layout with one editable row per competitor product in a JSON array, each row's hint
 * naming the product and SKU and a text view holding its competitor_id. The container is emptied
 * first, so calling add again replaces the rows; a null array or a malformed element shows a
 * general error toast.
 */
package com.lorvalor.anchor.sos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.anchor.R;
import com.lorvalor.anchor.utilities.ConstantValues;

import org.json.JSONArray;
import org.json.JSONException;

public class CompetitorInflater {

Activity activity;
    JSONArray jsonArray = null;

    public CompetitorInflater(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    public void add(JSONArray jsonArray, LinearLayout wrapper, LayoutInflater inflater) {

        wrapper.removeAllViews();

        if(jsonArray != null) {

            wrapper.removeAllViews();
            try {

             if (jsonArray.length() > 0) {

                    // An empty array only clears the rows; visibility is changed only here, so in
                    // that case it stays as it was.
                    wrapper.setVisibility(View.VISIBLE);

                    for(int i = 0; i < jsonArray.length(); i++){
                        View view = inflater.inflate(R.layout.sos_competitor_layout, null);
                        EditText et = (EditText) view.findViewById(R.id.competitor);
                        TextView tv = (TextView) view.findViewById(R.id.competitorID);

                        // For an element {"product":"Tea","sku":"500g","competitor_id":7} the hint
                        // is "Tea 500g" and the id view shows "7"; a missing key throws
                        // JSONException, leaving the rows added so far in place.
                        et.setHint(jsonArray.getJSONObject(i).getString("product") + " " + jsonArray.getJSONObject(i).getString("sku"));
                        tv.setText(Integer.toString(jsonArray.getJSONObject(i).getInt("competitor_id")));
                        wrapper.addView(view);
                    }
                } else {

                    wrapper.removeAllViews();
                }
            } catch (JSONException e) {
                Toast.makeText(activity, ConstantValues.GENERAL_ERROR, Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(activity, ConstantValues.GENERAL_ERROR, Toast.LENGTH_SHORT).show();
        }
    }
}
