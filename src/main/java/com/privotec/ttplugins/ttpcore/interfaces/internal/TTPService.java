/*
 * Every plugin that TTPServiceManager registers implements this, and its version is logged at that
 * moment.
 */
package com.privotec.ttplugins.ttpcore.interfaces.internal;

/**
 * A plugin service.
 */
public interface TTPService {
    String getServiceVersion();
}
