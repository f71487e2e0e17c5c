/*
 * Reports whether the device has a connected active network, reaching ConnectivityManager through
 * the Context given at construction.
 */
package com.lorvalor.anchor.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTools {
    Context context;

    public NetworkTools(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected.
     */
    public boolean checkConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network, getActiveNetworkInfo returns null, which counts as
        // offline.
        return info != null && info.isConnected();
    }
}
