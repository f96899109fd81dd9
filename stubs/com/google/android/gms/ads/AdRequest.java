package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads SDK (no registry here serves it): an ad request.
 */
public class AdRequest {
    public static class Builder {
        /**
         * Drops the extras, where the SDK's builder keeps them on the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
