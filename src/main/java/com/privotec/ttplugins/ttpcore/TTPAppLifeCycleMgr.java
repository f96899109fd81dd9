/*
 * Listeners are kept in registration order and every event goes to all of them in that order.
 * mResumedOnce is the only state; it flips once and never goes back.
 */
package com.privotec.ttplugins.ttpcore;

import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity's lifecycle to the registered listeners: onStart only on a return to the
 * foreground, onResume with APP_START on the first resume after the launch, onPaused on every
 * pause.
 */
public class TTPAppLifeCycleMgr {
    private final List<AppLifeCycleOptionalListener> mListeners = new ArrayList<>();
    private boolean mResumedOnce = false;

    public void register(AppLifeCycleOptionalListener listener) {
        mListeners.add(listener);
    }

    public void onStart() {
        // The launch's own onStart comes before the first onResume, so it is dropped; after any
        // resume, a restart's onStart reaches every listener.
        if (mResumedOnce) {
            for (AppLifeCycleOptionalListener listener : mListeners) {
                listener.onStart();
            }
        }
    }

    public void onResume() {
        // The state is taken before the flag is set, so only the first call sees APP_START, and a
        // listener registered after that call never gets it.
        TTPSessionMgr.SessionState state = mResumedOnce ? TTPSessionMgr.SessionState.RESUME : TTPSessionMgr.SessionState.APP_START;
        mResumedOnce = true;
        for (AppLifeCycleOptionalListener listener : mListeners) {
            listener.onResume(state);
        }
    }

    public void onPause() {
        for (AppLifeCycleOptionalListener listener : mListeners) {
            listener.onPaused();
        }
    }
}
