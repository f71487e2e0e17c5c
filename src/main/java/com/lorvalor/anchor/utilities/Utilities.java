package com.lorvalor.anchor.utilities;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

public class Utilities {
    Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    /**
     * True when the GPS or the network provider is on. Otherwise the user is asked to turn location
     * on.
     */
    public boolean locationEnabled(Activity activity) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return true;
        Toast.makeText(activity, ConstantValues.TURN_LOCATION_ON_OFF, Toast.LENGTH_SHORT).show();
        return false;
    }
}
