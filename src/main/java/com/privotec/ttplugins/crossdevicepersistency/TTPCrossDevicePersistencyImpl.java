/*
 * Provides a cross-device persistency service that keeps no state: lookups return null, while
 * stores, sign-in, sign-out and change messages have no effect.
 */
package com.privotec.ttplugins.crossdevicepersistency;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;
import com.privotec.ttplugins.ttpcore.interfaces.CrossDevicePersistency;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService;

import org.json.JSONObject;

public class TTPCrossDevicePersistencyImpl implements TTPService, CrossDevicePersistency {
    public TTPCrossDevicePersistencyImpl(TTPServiceManager.ServiceMap serviceDependencies, JSONObject
            configuration) {
    }

    @Override
    public String getServiceVersion() {
        // The version comes from passing this literal through TTPUtils.parseServiceVersion rather
        // than returning the literal directly.
        return TTPUtils.parseServiceVersion("2.9.0.79.1");
    }

    @Override
    public Object objectForKey(String key) {
        // Returns null for every key, including keys just passed to setObjectForKey.
        return null;
    }

    @Override
    public void setObjectForKey(Object value, String key) {

    }

    @Override
    public void onStoreChangeResponse(String message) {

    }

    @Override
    public void signIn() {

    }

    @Override
    public void signOut() {

    }

}
