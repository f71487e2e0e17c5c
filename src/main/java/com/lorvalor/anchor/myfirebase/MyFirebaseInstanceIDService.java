package com.lorvalor.anchor.myfirebase;

/**
 * Extends nothing, so no Firebase token refresh callback reaches this class.
 */
public class MyFirebaseInstanceIDService {

    private void storeRegIdInPref(String token) {
    }
}
