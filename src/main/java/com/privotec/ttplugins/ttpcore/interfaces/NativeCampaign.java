/*
 * Campaigns are named by string in the shown, hidden and clicked reports; isReady takes an ad type
 * string.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Native campaign service.
 */
public interface NativeCampaign {
    String getProperties(String propertyId);

    void onShown(String nativeCampaignName, String integration);

    void onHidden(String nativeCampaignName);

    void onClicked(String nativeCampaignName);

    boolean isReady(String adType);
}
