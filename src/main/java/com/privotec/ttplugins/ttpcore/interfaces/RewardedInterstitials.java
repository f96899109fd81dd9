/*
 * isReady and show take an ignorePopup flag; show also takes a location name, such as "level_end"
 * in the tests.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Rewarded interstitials service.
 */
public interface RewardedInterstitials {
    boolean isReady(boolean ignorePopup);

    boolean show(String location, boolean ignorePopup);

    void popupShown();

    void popupCancelled();
}
