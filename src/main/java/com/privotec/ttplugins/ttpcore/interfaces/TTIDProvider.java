/*
 * A Listener registered through registerToTTID hears the TTID string and consent updates.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Gives the TTID and tells of consent changes.
 */
public interface TTIDProvider {
    void registerToTTID(Listener listener);

    interface Listener {
        void onConsentUpdate();

        void onReceivedTTID(String ttid);
    }
}
