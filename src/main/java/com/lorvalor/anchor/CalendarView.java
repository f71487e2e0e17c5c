/*
 * Shows a month calendar and, for a tapped day, either a list of entries or an empty placeholder.
 * onCreate finds the views, titles the action bar with the displayed month and registers a
 * listener. A day tap updates the date label, stores that date in a static string, and asks
 * Symatech.calendarCRUD for entries keyed by the day's weekday abbreviation. A month scroll
 * retitles the bar and stores the month number. onResume opens Login when no user record exists.
 */
package com.lorvalor.anchor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.lorvalor.anchor.utilities.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so these views and values are held by the class rather than by one activity
     * instance.
     */
    public static CompactCalendarView calendarView;
    TextView dateSelected;
    Calendar calendar;
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM - yyyy", Locale.getDefault());
    /**
     * Yields the short weekday name in the default locale, such as "Mon" in English; it is the key
     * for counting and loading entries, so entries match by weekday, not by calendar date.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.getDefault());
    /**
     * No zero padding, so the fifth of March gives "5-3-" followed by the four-digit year.
     */
    SimpleDateFormat calendarViewDateFormat = new SimpleDateFormat("d-M-yyyy", Locale.getDefault());
    SimpleDateFormat dateSelectedDateFormat = new SimpleDateFormat("EEEE MMMM d", Locale.getDefault());
    public static LinearLayout noEvents, eventsLayout;
    public static ScrollView eventsScrollView;
    public static LayoutInflater inflator;
    public static String DATE_SELECTED, DATE_SCROLLED;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar);

        //Set Actionbar
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("CalendarView");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_BACKGROUND)));

        //Initialize Views
        calendar = Calendar.getInstance();
        // Must run before the title and listener lines below, which use calendarView.
        calendarView = (CompactCalendarView) findViewById(R.id.calendar);
        dateSelected = (TextView) findViewById(R.id.dateSelected);
        noEvents = (LinearLayout)findViewById(R.id.noEvents);
        eventsLayout = (LinearLayout)findViewById(R.id.eventsLayout);
        eventsScrollView = (ScrollView)findViewById(R.id.eventsScrollView);

        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // customize a few things
        calendarView.setUseThreeLetterAbbreviation(true);

        //set initial title
        getSupportActionBar().setTitle(dateFormat.format(calendarView.getFirstDayOfCurrentMonth()));

        //show today's date as the selected date
        dateSelected.setText(dateSelectedDateFormat.format(calendar.getTime()));

        //set date calendar click listener
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                dateSelected.setText(dateSelectedDateFormat.format(dateClicked));
                DATE_SELECTED = calendarViewDateFormat.format(dateClicked);

                // Only a positive count shows the scroll view and fills eventsLayout with rows
                // built from inflator.
                if(Symatech.calendarCRUD.allCalCount_(dayFormat.format(dateClicked))>0) {
                    noEvents.setVisibility(LinearLayout.GONE);
                    eventsScrollView.setVisibility(ScrollView.VISIBLE);
                    Symatech.calendarCRUD.getAllCalEntries(dayFormat.format(dateClicked), eventsLayout, inflator, CalendarView.this);
                } else{
                    // eventsLayout is left as it is here; any rows loaded earlier stay inside the
                    // hidden scroll view.
                    noEvents.setVisibility(LinearLayout.VISIBLE);
                    eventsScrollView.setVisibility(ScrollView.GONE);
                }
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                getSupportActionBar().setTitle(dateFormat.format(firstDayOfNewMonth));
                try{
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(firstDayOfNewMonth);
                    // Calendar.MONTH counts from zero, hence the plus one: March gives 2, stored
                    // as "3", without the year.
                    DATE_SCROLLED = Integer.toString(cal.get(Calendar.MONTH) + 1);
                }catch (Exception e){ Log.d("D_ERROR", e.getMessage());}
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen; the item still goes on to super.
        if (item.getItemId() == android.R.id.home)
            this.finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate; Login is started on top
        // and this activity is not finished, and any exception from the check leaves the screen
        // unchanged.
        try{if(!Symatech.userCRUD.userExists())
            startActivity(new Intent(CalendarView.this, Login.class));}catch (Exception e){}
    }
}
