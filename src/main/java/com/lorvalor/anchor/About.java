/*
 * Fills a static screen with the app name, support phone and support email from ConstantValues,
 * under an action bar with the shared background colour and an up arrow that closes the screen.
 */
package com.lorvalor.anchor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.lorvalor.anchor.utilities.ConstantValues;

/**
 * Shows the app's name and the contacts for support.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // The up arrow turned on here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));
        ((TextView) findViewById(R.id.appName)).setText(ConstantValues.APP_NAME);
        ((TextView) findViewById(R.id.phone)).setText(ConstantValues.ABOUT_PHONE);
        ((TextView) findViewById(R.id.email)).setText(ConstantValues.ABOUT_EMAIL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the activity that opened it, and super
        // still runs for every item.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
