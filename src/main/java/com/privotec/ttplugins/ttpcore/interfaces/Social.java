/*
 * Covers sign-in, achievements and leaderboards; signIn takes a silent flag, and scores are longs
 * tied to a leaderboard id.
 */
package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Social service.
 */
public interface Social {
    boolean isSignedIn();

    void signIn(boolean silent);

    void reportProgress(String achievementId, double progress);

    void showAchievements();

    void setPlayerScore(long score, String leaderboardId);

    void showLeaderboard(String leaderboardId);

    void signOut();

    boolean shouldShowSignInButton();
}
