/*
 * The ad kinds that ECPMService.getECPM is asked about.
 */
package com.privotec.ttplugins.ttpcore.enums;

public enum TTPMonetizationType {
    TTP_OPEN_ADS,
    TTP_REWARDED_INTER
}
