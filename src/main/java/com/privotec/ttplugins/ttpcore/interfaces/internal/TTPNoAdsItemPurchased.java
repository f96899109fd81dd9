/*
 * Takes the purchase state as a boolean; the tests call it with false to undo a purchase.
 */
package com.privotec.ttplugins.ttpcore.interfaces.internal;

/**
 * Hears whether the no-ads item is bought.
 */
public interface TTPNoAdsItemPurchased {
    void noAdsPurchased(boolean purchased);
}
