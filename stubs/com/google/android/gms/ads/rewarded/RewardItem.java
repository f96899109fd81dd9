/*
 * A final class here, where the SDK declares RewardItem as an interface.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it): a reward's type and amount.
 */
public final class RewardItem {
    private final String mType;
    private final int mAmount;

    public RewardItem(String type, int amount) {
        mType = type;
        mAmount = amount;
    }

    public String getType() {
        return mType;
    }

    public int getAmount() {
        return mAmount;
    }
}
