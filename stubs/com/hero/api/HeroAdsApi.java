package com.hero.api;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the HeroAds SDK's entry point: an ad service, not rebuilt here. It logs the
 * settings it is handed.
 */
public class HeroAdsApi {
    public static void applicationInit(Application application, HeroAdsGameValue value) {
        Log.i("HeroAdsApi", "applicationInit: " + application.getPackageName()
                + " customActivity=" + value.customActivity.getName() + " partner=" + value.partner
                + " vivoAppid=" + value.vivoAppid + " privacySupport=" + value.privacySupport
                + " mediumId=" + value.mediumId + " mediumChannelId=" + value.mediumChannelId);
    }
}
