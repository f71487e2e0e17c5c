package com.lorvalor.anchor.myfirebase;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lorvalor.anchor.Symatech;
import com.lorvalor.anchor.services.registerDevice;

/**
 * Called when the push token changes: stores the new token and registers it with the server.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        storeRegIdInPref(FirebaseInstanceId.getInstance().getToken());
        startService(new Intent(this, registerDevice.class));
    }

    private void storeRegIdInPref(String token) {
        Symatech.fcmCRUD.add(token);
    }
}
