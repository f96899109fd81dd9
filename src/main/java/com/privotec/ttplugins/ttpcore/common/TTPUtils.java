/*
 * Static helpers with no state: a version trimmer, a connectivity check, and a mapping from an ad
 * value's precision code to a word.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class TTPUtils {

    /**
     * Drops the last dotted part: "3.3.0.5.1" gives "3.3.0.5". A version without a dot comes back
     * as given.
     */
    public static String parseServiceVersion(String version) {
        // Only the last dot counts: "3." gives "3", and "5" stays "5".
        int lastDot = version.lastIndexOf('.');
        return lastDot < 0 ? version : version.substring(0, lastDot);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network gives false; the open ads tests make the device offline exactly
        // this way.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * An ad value's precision as a word.
     */
    public static String convertPrecisionType(int precisionType) {
        // Any code other than 1, 2 or 3, zero and negatives included, gives UNKNOWN.
        switch (precisionType) {
            case 1:
                return "ESTIMATED";
            case 2:
                return "PUBLISHER_PROVIDED";
            case 3:
                return "PRECISE";
            default:
                return "UNKNOWN";
        }
    }
}
