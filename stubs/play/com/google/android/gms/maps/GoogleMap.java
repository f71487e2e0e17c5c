// Stand-in for Google Play services (not on this host): the app shows no map.
package com.google.android.gms.maps;

public class GoogleMap {
}
