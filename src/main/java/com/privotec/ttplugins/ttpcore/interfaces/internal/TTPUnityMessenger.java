/*
 * TTPUnityMainActivity sends through a lambda; the tests record messages through FakeHost.
 */
package com.privotec.ttplugins.ttpcore.interfaces.internal;

/**
 * Sends a message to the game's Unity side.
 */
public interface TTPUnityMessenger {
    void unitySendMessage(String method, String message);
}
