// Stand-in for Google Play services (not on this host): only what the app calls.
package com.google.android.gms.common;

/**
 * Why a client failed to connect. The stand-in client always connects, so none is ever made.
 */
public class ConnectionResult {
}
