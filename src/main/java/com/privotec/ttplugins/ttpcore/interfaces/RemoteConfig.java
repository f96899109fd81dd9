/*
 * Listener is nested here; the open ads tests call onRemoteConfigReady on the plugin themselves.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

/**
 * Remote configuration service, handed in by the program that hosts the plugins.
 */
public interface RemoteConfig {
    boolean isEnabled();

    interface Listener {
        void onRemoteConfigReady(JSONObject parameters);
    }
}
