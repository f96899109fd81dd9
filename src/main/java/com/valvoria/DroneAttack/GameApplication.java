/*
 * Application subclass that enables multidex loading when its base context attaches, then builds
 * an ad configuration and hands it to the ad library as the process starts.
 */
package com.valvoria.DroneAttack;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.hero.api.HeroAdsApi;
import com.hero.api.HeroAdsGameValue;
import com.privotec.ttplugins.ttpunity.TTPUnityMainActivity;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HeroAdsGameValue gameValue = new HeroAdsGameValue.Builder()
                .customActivity(TTPUnityMainActivity.class)
                .partner("yy")
                .vivoAppid("YOUR_VIVO_APP_ID")
                .privacySupport(true)
                .mediumId("YOUR_MEDIUM_ID")
                .mediumChannelId("YOUR_MEDIUM_CHANNEL_ID")
                .build();
        // Initialises the ad library with the configuration built above, which names
        // TTPUnityMainActivity as the custom activity.
        HeroAdsApi.applicationInit(this, gameValue);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the base context is attached and before onCreate, so secondary dex classes
        // load first.
        MultiDex.install(this);
    }
}
