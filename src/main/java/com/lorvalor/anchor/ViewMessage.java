/*
 * Shows one message by reading four string extras from the launching intent into the views of
 * message_layout. Each extra is read under its ConstantValues key. A missing extra gives null,
 * which a TextView shows as empty text. The up arrow closes the screen.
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
 * Shows one message, passed in the title, date, message and time extras, in the layout of the
 * message list.
 */
public class ViewMessage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Message");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(ConstantValues.INTENT_TITLE));
        ((TextView) findViewById(R.id.date)).setText(getIntent().getStringExtra(ConstantValues.INTENT_DATE));
        ((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra(ConstantValues.INTENT_MESSAGE));
        ((TextView) findViewById(R.id.time)).setText(getIntent().getStringExtra(ConstantValues.INTENT_TIME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and other items pass to super unchanged.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
