/*
 * Keeps game settings filled in by a chained Builder, whose setters all write one object that
 * build returns.
 */
package com.hero.api;

/**
 * Stand-in for the HeroAds SDK's game settings: it keeps what the Builder is given.
 */
public class HeroAdsGameValue {
    Class<?> customActivity;
    String partner;
    String vivoAppid;
    boolean privacySupport;
    String mediumId;
    String mediumChannelId;

    public static class Builder {
        private final HeroAdsGameValue mValue = new HeroAdsGameValue();

        public Builder customActivity(Class<?> activity) {
            mValue.customActivity = activity;
            return this;
        }

        public Builder partner(String value) {
            mValue.partner = value;
            return this;
        }

        public Builder vivoAppid(String value) {
            mValue.vivoAppid = value;
            return this;
        }

        public Builder privacySupport(boolean value) {
            mValue.privacySupport = value;
            return this;
        }

        public Builder mediumId(String value) {
            mValue.mediumId = value;
            return this;
        }

        public Builder mediumChannelId(String value) {
            mValue.mediumChannelId = value;
            return this;
        }

        public HeroAdsGameValue build() {
            return mValue;
        }
    }
}
