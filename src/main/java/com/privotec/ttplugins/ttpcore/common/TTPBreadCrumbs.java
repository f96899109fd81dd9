/*
 * Sends each breadcrumb to the debug log under the TTPBreadCrumbs tag; nothing else keeps it.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.util.Log;

public final class TTPBreadCrumbs {
    private static final String TAG = "TTPBreadCrumbs";

    public static void writeBreadCrumb(String breadCrumb) {
        Log.d(TAG, breadCrumb);
    }
}
