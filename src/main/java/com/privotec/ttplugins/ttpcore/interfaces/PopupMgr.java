/*
 * Every method takes a TTPsourceType. The open ads tests show that shouldShow returning false
 * stops the ad, and they record the order of onShow and onClose.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;

/**
 * Popup manager, handed in by the program that hosts the plugins.
 */
public interface PopupMgr {
    boolean shouldShow(TTPsourceType source);

    void onRequestShow(TTPsourceType source);

    void onShow(TTPsourceType source);

    void onShowFailed(TTPsourceType source);

    void onClose(TTPsourceType source);
}
