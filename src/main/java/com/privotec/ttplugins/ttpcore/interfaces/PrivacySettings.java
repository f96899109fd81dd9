/*
 * Gives consent both as a ConsentType and as text, plus a version string and a CCPA flag.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.ConsentType;

/**
 * Privacy settings service, handed in by the program that hosts the plugins.
 */
public interface PrivacySettings {
    ConsentType getConsent();

    String getConsentStr();

    String getVersion();

    boolean isCcpaJurisdiction();
}
