/*
 * Gives one eCPM value per monetization type, as a double.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.TTPMonetizationType;

/**
 * eCPM service, handed in by the program that hosts the plugins.
 */
public interface ECPMService {
    double getECPM(TTPMonetizationType monetizationType);
}
