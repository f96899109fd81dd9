package com.hero.api;

/**
 * Stand-in for the HeroAds SDK's game settings: it keeps what the Builder is given.
 */
public class HeroAdsGameValue {
    final Class<?> customActivity;
    final String partner;
    final String vivoAppid;
    final boolean privacySupport;
    final String mediumId;
    final String mediumChannelId;

    private HeroAdsGameValue(Builder builder) {
        customActivity = builder.customActivity;
        partner = builder.partner;
        vivoAppid = builder.vivoAppid;
        privacySupport = builder.privacySupport;
        mediumId = builder.mediumId;
        mediumChannelId = builder.mediumChannelId;
    }

    public static class Builder {
        private Class<?> customActivity;
        private String partner;
        private String vivoAppid;
        private boolean privacySupport;
        private String mediumId;
        private String mediumChannelId;

        public Builder customActivity(Class<?> activity) {
            customActivity = activity;
            return this;
        }

        public Builder partner(String value) {
            partner = value;
            return this;
        }

        public Builder vivoAppid(String value) {
            vivoAppid = value;
            return this;
        }

        public Builder privacySupport(boolean value) {
            privacySupport = value;
            return this;
        }

        public Builder mediumId(String value) {
            mediumId = value;
            return this;
        }

        public Builder mediumChannelId(String value) {
            mediumChannelId = value;
            return this;
        }

        public HeroAdsGameValue build() {
            return new HeroAdsGameValue(this);
        }
    }
}
