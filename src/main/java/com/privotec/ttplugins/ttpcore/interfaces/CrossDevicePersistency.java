/*
 * Values go in and come out by string key as plain Object, with signIn and signOut alongside.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Cross-device persistency service.
 */
public interface CrossDevicePersistency {
    Object objectForKey(String key);

    void setObjectForKey(Object value, String key);

    void onStoreChangeResponse(String message);

    void signIn();

    void signOut();
}
