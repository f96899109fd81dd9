/*
 * The two logEvent overloads differ only by the sendToServer flag; FakeHost in the tests records
 * both in the same way.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

/**
 * Analytics service, handed in by the program that hosts the plugins.
 */
public interface Analytics {
    void logEvent(long priority, String eventName, JSONObject params, boolean timed);

    void logEvent(long priority, String eventName, JSONObject params, boolean timed, boolean sendToServer);

    void endLogEvent(String eventName, JSONObject params);
}
