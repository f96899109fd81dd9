/*
 * Implements both the core service contract and the native-campaign callback contract with fixed
 * answers: a version parsed from a literal, no properties for any id, and readiness reported for
 * every ad type.
 */
package com.privotec.ttplugins.tt_plugins_native_campaign;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;
import com.privotec.ttplugins.ttpcore.interfaces.NativeCampaign;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService;

import org.json.JSONObject;

/**
 * NativeCampaign service implementation.
 */
public class NativeCampaignImpl implements TTPService, NativeCampaign {

    public NativeCampaignImpl(TTPServiceManager.ServiceMap serviceMap, JSONObject configuration) {

    }

    // TTPService interface methods
    @Override
    public String getServiceVersion() {
        // The literal goes through TTPUtils.parseServiceVersion, so it has to stay in whatever
        // format that helper accepts.
        return TTPUtils.parseServiceVersion("2.9.0.79.1");
    }

    @Override
    public String getProperties(String propertyId) { return null; }

    // NativeCampaign interface methods
    @Override
    public void onShown(String nativeCampaignName, String integration) {

    }

    @Override
    public void onHidden(String nativeCampaignName) {

    }

    @Override
    public void onClicked(String nativeCampaignName) {

    }

    /**
     * Returns true for any adType, null included, because the argument is never read.
     */
    @Override
    public boolean isReady(String adType) { return true; }
}
