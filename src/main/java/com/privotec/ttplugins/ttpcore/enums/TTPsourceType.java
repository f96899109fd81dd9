/*
 * Each PopupMgr call names its caller with one of these values.
 */
package com.privotec.ttplugins.ttpcore.enums;

/**
 * What asks the popup manager for the screen.
 */
public enum TTPsourceType {
    TTP_OPENADS,
    TTP_LOADING_SCREEN,
    TTP_REWARDED_INTERSTITIAL,
    TTP_REWARDED_INTERSTITIAL_POPUP
}
