/*
 * Screen titled "My KPIs" that runs getMessages when it opens and again whenever the noResults
 * view is tapped. The container, scroll view, noResults view and inflater are held in static
 * fields so code outside this activity can reach them without an instance. Each of them is
 * reassigned on every onCreate. The Up button finishes the activity.
 */
package com.lorvalor.anchor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lorvalor.anchor.asynctasks.getMessages;
import com.lorvalor.anchor.utilities.ConstantValues;

public class Messages extends AppCompatActivity implements View.OnClickListener {
    public static LinearLayout messagesContainer;
    public static ScrollView scrollView;
    public static RelativeLayout noResults;
    public static LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_layout);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My KPIs");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));
        messagesContainer = (LinearLayout) findViewById(R.id.messagesContainer);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        noResults = (RelativeLayout) findViewById(R.id.noResults);
        // The inflater comes from the system service and is kept with the views so rows can be
        // inflated into messagesContainer.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Symatech.networkTools.checkConnectivity())
            new getMessages(Messages.this).execute();
        else
            Toast.makeText(Messages.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
        // Tapping the noResults view repeats the fetch, which lets the user retry after being
        // offline or getting no data.
        noResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Symatech.networkTools.checkConnectivity()) {
                    new getMessages(Messages.this).execute();
                }else {
                    Toast.makeText(Messages.this, ConstantValues.ERROR_INTERNET, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The switch has only a default branch, so any click routed here does nothing.
        switch (view.getId()){

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up in the action bar finishes this screen and returns to the previous activity on the
        // stack.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu shows an options menu with no items.
        return true;
    }
}
