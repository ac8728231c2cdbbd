/*
 * Opens the app's private "NetworkPreferences" SharedPreferences file and holds an editor for it,
 * along with key names for per-category timestamps.
 */
package com.fenvitro.flagapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class which manages the application's preferences.
 *
 */
public class NetworkPreferences {
    public static final String eventTimestampKey = "eventTimestamp";
    public static final String promotionTimestampKey = "promotionTimestamp";
    public static final String holidayTimestampKey = "holidayTimestamp";
    public static final String albumTimestampKey = "albumTimestamp";

    private SharedPreferences _sharedPrefs;
    private SharedPreferences.Editor _prefsEditor;

    /**
     * The file name is the class's simple name. The editor is created once here and kept for the
     * object's whole life.
     */
    public NetworkPreferences(Context applicationContext) {
        _sharedPrefs = applicationContext.getSharedPreferences(NetworkPreferences.class.getSimpleName(), Context.MODE_PRIVATE);
        _prefsEditor = _sharedPrefs.edit();
    }

}
