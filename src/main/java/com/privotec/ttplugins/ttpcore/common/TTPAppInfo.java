/*
 * Holds the activity given to the ServiceMap, so services can look it up.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;

/**
 * The activity the plugins run on.
 */
public class TTPAppInfo {
    private final Activity mActivity;

    public TTPAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
