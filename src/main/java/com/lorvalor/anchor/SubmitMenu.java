/*
 * Menu of the four reports for the current check-in. Sales, short expiries and stock-out open
 * their screens directly. Share of shelf first needs a connection, because getSOS fetches the
 * shares from the server and only then opens SOSReport. Unlike the other screens, no up arrow is
 * enabled here.
 */
package com.lorvalor.anchor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.lorvalor.anchor.asynctasks.getSOS;
import com.lorvalor.anchor.utilities.ConstantValues;

/**
 * The reports that can be filed at the outlet checked in to.
 */
public class SubmitMenu extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_menu);
        getSupportActionBar().setTitle("Reports");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));
        findViewById(R.id.sales).setOnClickListener(this);
        findViewById(R.id.shortExpiries).setOnClickListener(this);
        findViewById(R.id.stockOut).setOnClickListener(this);
        findViewById(R.id.shareOfShelf).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sales:
                startActivity(new Intent(SubmitMenu.this, SubmitData.class));
                break;
            case R.id.shortExpiries:
                startActivity(new Intent(SubmitMenu.this, SubmitShortExpiries.class));
                break;
            case R.id.stockOut:
                startActivity(new Intent(SubmitMenu.this, SubmitStockOutReport.class));
                break;
            case R.id.shareOfShelf:
                // Offline, a toast is shown and no screen opens. Online, the progress dialog of
                // getSOS covers the wait for the reply.
                if (Symatech.networkTools.checkConnectivity())
                    new getSOS(SubmitMenu.this).execute();
                else
                    Toast.makeText(SubmitMenu.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
