/*
 * Runs once per process as the Application: it opens the database through the DbFunctions
 * singleton and stores shared helpers and CRUD objects in public static fields that activities
 * reach through this class. It then schedules a repeating wake-up broadcast to AlarmReceiver. The
 * static fields are filled only in onCreate, so they are null until it has run.
 */
package com.lorvalor.anchor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.lorvalor.anchor.database.CalendarCRUD;
import com.lorvalor.anchor.database.DbFunctions;
import com.lorvalor.anchor.database.OutletCRUD;
import com.lorvalor.anchor.database.ProductCRUD;
import com.lorvalor.anchor.database.RegionCRUD;
import com.lorvalor.anchor.database.ShortExpiriesCRUD;
import com.lorvalor.anchor.database.SkuCRUD;
import com.lorvalor.anchor.database.StockAvailabilityCRUD;
import com.lorvalor.anchor.database.UserCRUD;
import com.lorvalor.anchor.database.fcmCRUD;
import com.lorvalor.anchor.locations.AlarmReceiver;
import com.lorvalor.anchor.utilities.FormFunctions;
import com.lorvalor.anchor.utilities.NetworkTools;
import com.lorvalor.anchor.utilities.Utilities;

public class Symatech extends Application {

    public static UserCRUD userCRUD;
    public static OutletCRUD outletCRUD;
    public static RegionCRUD regionCRUD;
    public static CalendarCRUD calendarCRUD;
    public static ProductCRUD productCRUD;
    public static SkuCRUD skuCRUD;
    public static ShortExpiriesCRUD shortExpiriesCRUD;
    public static StockAvailabilityCRUD stockAvailabilityCRUD;
    public static fcmCRUD fcmCRUD;
    public static SQLiteDatabase database;
    public static Utilities utilities;
    public static FormFunctions formFunctions;

    private AlarmManager alarms;

    private PendingIntent tracking;
    AlarmManager alarmManager;

    public static DbFunctions dbFunctions;
    public static NetworkTools networkTools;



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded when onCreate first touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        dbFunctions = DbFunctions.getInstance(getApplicationContext());
        networkTools = new NetworkTools(getApplicationContext());

        // The database is opened first, before the CRUD helpers are created.
        database = dbFunctions.open();
        regionCRUD = new RegionCRUD();
        outletCRUD = new OutletCRUD();
        utilities = new Utilities(getApplicationContext());
        userCRUD = new UserCRUD();
        calendarCRUD = new CalendarCRUD();
        productCRUD = new ProductCRUD();
        skuCRUD = new SkuCRUD();
        fcmCRUD = new fcmCRUD();
        shortExpiriesCRUD = new ShortExpiriesCRUD();
        stockAvailabilityCRUD = new StockAvailabilityCRUD();
        formFunctions = new FormFunctions();

        alarms = (AlarmManager) getSystemService(ALARM_SERVICE);

        setRecurringAlarm();
    }

    private void setRecurringAlarm() {

        try{
            alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);
            Intent alarmReceiverIntent = new Intent(this, AlarmReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
            // process start, so the alarm below replaces the earlier one instead of adding
            // another.
            tracking = PendingIntent.getBroadcast(this, 0,
                    alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Using elapsed time with wake-up, the first broadcast comes about 30 minutes after
            // start and then about every 30 minutes; the timing is inexact, so the system may
            // batch or shift it.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, tracking);

        }catch(Exception e){
            Log.d("ERROR_LOC", e.getMessage());
        }
    }


}
