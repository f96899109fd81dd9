/*
 * The service manager is built in onCreate after the Unity activity's own setup. Each later
 * lifecycle callback runs the superclass first and then forwards the event to the
 * TTPAppLifeCycleMgr held in the manager's map.
 */
package com.privotec.ttplugins.ttpunity;

import android.os.Bundle;

import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: it starts the plugin services, sends their messages to the game's Unity
 * object and hands them its lifecycle. The game's scripts reach a service through
 * UnityPlayer.currentActivity and getServiceManager().
 */
public class TTPUnityMainActivity extends UnityPlayerActivity {
    private static final String UNITY_GAME_OBJECT = "TTPluginsGameObject";

    private TTPServiceManager mServiceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every message goes to the one game object named in UNITY_GAME_OBJECT, carrying the
        // plugin's method name and text.
        mServiceManager = new TTPServiceManager(this,
                (method, message) -> UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, message));
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifeCycleMgr().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifeCycleMgr().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifeCycleMgr().onPause();
    }

    /**
     * Looked up on each call; onCreate always runs before these callbacks, so the manager is set
     * by then.
     */
    private TTPAppLifeCycleMgr lifeCycleMgr() {
        return (TTPAppLifeCycleMgr) mServiceManager.getService(TTPAppLifeCycleMgr.class);
    }

    public TTPServiceManager getServiceManager() {
        return mServiceManager;
    }
}
