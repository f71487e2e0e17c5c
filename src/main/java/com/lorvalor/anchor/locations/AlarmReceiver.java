/*
 * On each alarm broadcast, reads the last known fix, trying GPS first and then the network
 * provider, and stores it through Symatech.userCRUD. Then, if a user is stored and a network is
 * connected, it reads all stored locations and posts them from a new thread to locations/add. Any
 * error in the location lookup is swallowed, so a missing permission or provider only skips the
 * storing step.
 */
package com.lorvalor.anchor.locations;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.utilities.JSONParser;

/**
 * Fired by the alarm Symatech sets every 30 minutes: keeps the device's last known location and,
 * when online with a user stored, posts the stored locations.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The permission lint is suppressed here. A missing permission raises a SecurityException,
     * which the empty catch below absorbs.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ignored) {
        }
        if (location != null) {
            Symatech.userCRUD.addLocation(Double.toString(location.getLatitude()),
                    Double.toString(location.getLongitude()), Long.toString(location.getTime()));
        }

        // Storing happens before this check, so a fix is kept even when the device is offline or
        // no user is stored.
        if (Symatech.userCRUD.userExists() && Symatech.networkTools.checkConnectivity()) {
            // The locations string and the parser are both built on the receiver's thread, and the
            // parser's constructor reads the tokens through UserCRUD. Only the HTTP post runs in
            // the background, and its reply is ignored.
            final String locations = Symatech.userCRUD.getLocations();
            final JSONParser parser = new JSONParser();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    parser.post("locations/add", "post_data", locations);
                }
            }).start();
        }
    }
}
