/*
 * Every method has an empty default, so a listener overrides only the events it needs; onResume
 * receives APP_START or RESUME.
 */
package com.privotec.ttplugins.ttpcore.interfaces.delegates;

import com.privotec.ttplugins.ttpcore.TTPSessionMgr;

/**
 * Hears the app's lifecycle from TTPAppLifeCycleMgr; each method is optional.
 */
public interface AppLifeCycleOptionalListener {
    default void onStart() {
    }

    default void onResume(TTPSessionMgr.SessionState sessionState) {
    }

    default void onPaused() {
    }
}
