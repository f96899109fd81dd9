/*
 * Reads the last number in the constructor, adds one and writes it back at once, so each
 * TTPSessionMgr made counts exactly one session.
 */
package com.privotec.ttplugins.ttpcore;

import com.privotec.ttplugins.ttpcore.common.TTPLocalStorage;

/**
 * Counts the app's starts; the count is kept in TTPLocalStorage.
 */
public class TTPSessionMgr {
    private static final String SESSION_NUMBER_KEY = "TTPSessionNumber";

    /**
     * APP_START for the first resume after a launch, RESUME for every later one.
     */
    public enum SessionState {
        APP_START,
        RESUME
    }

    private final int mSessionNumber;

    public TTPSessionMgr(TTPLocalStorage localStorage) {
        String lastSessionNumber = localStorage.getString(SESSION_NUMBER_KEY);
        // No stored value gives 1; a stored "4" gives 5, and "5" is written back. A non-numeric
        // stored value makes parseInt throw.
        mSessionNumber = lastSessionNumber == null ? 1 : Integer.parseInt(lastSessionNumber) + 1;
        localStorage.setString(SESSION_NUMBER_KEY, String.valueOf(mSessionNumber));
    }

    public int getSessionNumber() {
        return mSessionNumber;
    }
}
