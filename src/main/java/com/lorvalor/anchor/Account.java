/*
 * Reads the logged-in user's name, email, type and chosen campaign from the local user store and
 * shows them read-only. Any stored type other than "1" or "2" is shown as stored, so "3" stays
 * "3".
 */
package com.lorvalor.anchor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.lorvalor.anchor.database.SqlDatabaseHelper;
import com.lorvalor.anchor.utilities.ConstantValues;

/**
 * Shows the stored user's name, email, type and campaign.
 */
public class Account extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Account");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));
        ((TextView) findViewById(R.id.name)).setText(Symatech.userCRUD.get(SqlDatabaseHelper.USER_NAME));
        ((TextView) findViewById(R.id.email)).setText(Symatech.userCRUD.get(SqlDatabaseHelper.USER_EMAIL));
        // Type "1" is a Merchandiser and "2" a General Trader, as on the Dashboard.
        String type = Symatech.userCRUD.get(SqlDatabaseHelper.USER_TYPE);
        ((TextView) findViewById(R.id.userType)).setText("1".equals(type) ? "Merchandiser"
                : "2".equals(type) ? "General Trader" : type);
        // Unlike the fields above, the campaign is read with getUser. A null or empty value shows
        // "N/A" instead of a blank line.
        String campaign = Symatech.userCRUD.getUser("campaign");
        ((TextView) findViewById(R.id.campaign)).setText(campaign != null && campaign.length() > 0 ? campaign : "N/A");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and other items pass to super unchanged.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
