/*
 * Provides a social service that does nothing: the constructor ignores its service map and config,
 * and sign-in, progress, score and display calls have empty bodies. Both queries report false, so
 * the player counts as signed out and no sign-in button is requested. Only the version lookup
 * returns real data.
 */
package com.privotec.ttplugins.tt_plugins_social;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;
import com.privotec.ttplugins.ttpcore.interfaces.Social;
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService;

import org.json.JSONObject;

public class TTPSocial implements TTPService, Social {

    public TTPSocial(TTPServiceManager.ServiceMap serviceMap, JSONObject config) {

    }

    @Override
    public String getServiceVersion() {
        // The version comes from a fixed literal passed through the shared TTPUtils parser, so it
        // changes only with this source.
        return TTPUtils.parseServiceVersion("2.9.0.79.1");
    }

    @Override
    public boolean isSignedIn() {
        return false;
    }

    @Override
    public void signIn(boolean silent) {

    }

    @Override
    public void reportProgress(final String achievementId, double progress) {

    }

    @Override
    public void showAchievements() {

    }

    @Override
    public void setPlayerScore(long score, final String leaderboardId) {

    }

    @Override
    public void showLeaderboard(final String leaderboardId) {

    }

    @Override
    public void signOut() {

    }

    @Override
    public boolean shouldShowSignInButton() {
        return false;
    }


}
