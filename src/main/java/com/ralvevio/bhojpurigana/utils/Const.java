/*
 * Static helpers with no state of their own. One is the connectivity check made before each first
 * load. The others read and write an int flag stored under RATING_GIVEN in the app's private
 * preferences file, bhojpurigana_prefs.
 */
package com.ralvevio.bhojpurigana.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Shared preference name, the rating-given flag kept there, and the network check.
 */
public class Const {

    public static final String SHAREDPREFERENCE = "bhojpurigana_prefs";
    private static final String RATING_GIVEN = "RATING_GIVEN";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 0 until a rating was given, then what saveRatingGivenStatus stored.
     */
    public static int getRatingGiven(Context context) {
        return context.getSharedPreferences(SHAREDPREFERENCE, Context.MODE_PRIVATE).getInt(RATING_GIVEN, 0);
    }

    public static void saveRatingGivenStatus(Context context, int status) {
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // read straight after sees the new status.
        context.getSharedPreferences(SHAREDPREFERENCE, Context.MODE_PRIVATE).edit().putInt(RATING_GIVEN, status).apply();
    }
}
