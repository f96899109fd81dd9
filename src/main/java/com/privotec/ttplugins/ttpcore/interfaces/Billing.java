/*
 * Plugins ask isNoAdsItemPurchased and can register a TTPNoAdsItemPurchased listener to hear later
 * changes of that state.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased;

/**
 * Billing service, handed in by the program that hosts the plugins.
 */
public interface Billing {
    boolean isNoAdsItemPurchased();

    void registerNoAdsItemPurchasedListener(TTPNoAdsItemPurchased listener);
}
