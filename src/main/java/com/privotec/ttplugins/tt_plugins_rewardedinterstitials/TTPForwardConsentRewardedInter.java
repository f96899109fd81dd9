/*
 * Reports consent choices as analytics events, one per ad network, and remembers the last consent
 * flag in a process-wide singleton so a repeated call with the same flag is dropped. setConsent is
 * the entry point: it compares the new flag with the stored mode, stores it, then takes either the
 * CCPA branch or the GDPR branch. The GDPR branch sends a "forwardConsentMode" event through the
 * supplied Analytics for each of nine network names. The CCPA branch calls per-network handlers
 * that receive only the consent flag and, for one of them, the context.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials;

import android.content.Context;
import android.util.Log;

import com.privotec.ttplugins.ttpcore.interfaces.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class TTPForwardConsentRewardedInter {
    private final static String TAG = TTPForwardConsentRewardedInter.class.getSimpleName();

    // singleton implementation -------------------------------------------------
    private static final TTPForwardConsentRewardedInter instance = new TTPForwardConsentRewardedInter();

    /**
     * The instance is created eagerly when the class loads, so the stored consent mode is shared
     * by every caller in the process.
     */
    public static TTPForwardConsentRewardedInter getInstance() {
        return instance;
    }

    // private data members ---------------------------------------------------
    private int mConsentMode = -1;

    // public methods ---------------------------------------------------------

    public final void setConsent(Context mContext, boolean mNowConsent, boolean mCurrentUnderAge, String mConsentString, boolean mIsConsentRequired, Analytics mAnalytics, boolean isCCPA) {
        // The mode is -1 before the first call, then 1 for consent and 0 for none. Return early
        // only when a mode is stored and it matches: stored 1 with mNowConsent true returns,
        // stored 1 with false continues. Only the flag is compared, so a call that changes just
        // the under-age value, consent string, required flag, isCCPA or analytics is dropped.
        if(mConsentMode != -1 && (mConsentMode == 1) == mNowConsent) {
            Log.e("yynl", TAG + "  setConsent " + "No need to set consent - consent has not changed.");
            return;
        }
        // Stored before dispatch, so a later identical call is skipped even if this dispatch
        // throws.
        mConsentMode = mNowConsent ? 1:0;
        // The branches are exclusive: a single call reaches either the CCPA handlers or the GDPR
        // ones, never both.
        if(isCCPA) {
            setConsentCCPA(mContext, mNowConsent);
        } else {
            setConsentGDPR(mContext, mNowConsent, mCurrentUnderAge, mConsentString, mIsConsentRequired, mAnalytics);
        }
    }

    private final void setConsentGDPR(Context mContext, boolean gotConsent, boolean isUA, String consentString, boolean isConsentRequired, Analytics analytics) {
        Log.e("yynl", TAG + "  setConsentGDPR:: " );
        setConsentApplovin(mContext, gotConsent, isUA, isConsentRequired, analytics);
        setConsentIronSource(gotConsent, isUA, isConsentRequired, analytics);
        setConsentVungle(gotConsent, isUA, consentString, isConsentRequired, analytics);
        setConsentUnityAds(mContext, gotConsent, isUA, isConsentRequired, analytics);
        setConsentMopub(gotConsent, isUA, isConsentRequired, analytics);
        setConsentAddColony(gotConsent, isUA, consentString, isConsentRequired, analytics);
        setConsentInMobi(gotConsent, isUA, isConsentRequired, analytics);
        setConsentMintegral(mContext, gotConsent, isUA, isConsentRequired, analytics);
        setConsentFyber(gotConsent, isUA, isConsentRequired, analytics);
        // admob has no helper of its own and is logged directly, after the per-network helpers.
        this.forwardConsentMode(analytics, "admob", isUA, gotConsent, isConsentRequired);
    }

    /**
     * Under-age, consent string, required flag and analytics are not passed down this path, so no
     * forwardConsentMode event is logged for a CCPA change.
     */
    private final void setConsentCCPA(Context mContext, boolean mNowConsent) {
        Log.e("yynl", TAG + "  setConsentCCPA:: " );
        this.setConsentFacebookCCPA(mNowConsent);
        this.setConsentAdColonyCCPA(mNowConsent);
        this.setConsentIronSourceCCPA(mNowConsent);
        this.setConsentVungleCCPA(mNowConsent);
        this.setConsentUnityAdsCCPA(mContext, mNowConsent);
        this.setConsentMintegralCCPA(mNowConsent);
        this.setConsentFyberCCPA(mNowConsent);
    }

    /**
     * Like the other GDPR helpers that log, this one fixes the network name and forwards the three
     * flags; the extra context or consent-string parameters do not enter the event.
     */
    private final void setConsentApplovin(Context mContext, boolean mNowConsent, boolean mCurrentUnderAge,
                                          boolean mIsConsentRequired, Analytics analytics) {
        String adNetwork = "applovin";
        this.forwardConsentMode(analytics, adNetwork, mCurrentUnderAge, mNowConsent, mIsConsentRequired);
    }

    private final void setConsentIronSource(boolean mNowConsent, boolean mCurrentUnderAge, boolean mIsConsentRequired, Analytics analytics) {
        String adNetwork = "ironsource";
        this.forwardConsentMode(analytics, adNetwork, mCurrentUnderAge, mNowConsent, mIsConsentRequired);
    }

    private final void setConsentVungle(boolean mNowConsent, boolean mCurrentUnderAge, String mConsent, boolean mIsConsentRequired, Analytics analytics) {
        String adNetwork = "vungle";
        this.forwardConsentMode(analytics, adNetwork, mCurrentUnderAge, mNowConsent, mIsConsentRequired);
    }

    private final void setConsentUnityAds(Context mContext, boolean mNowConsent, boolean mCurrentUnderAge, boolean mIsConsentRequired, Analytics analytics) {
        String adNetwork = "unityads";
        this.forwardConsentMode(analytics, adNetwork, mCurrentUnderAge, mNowConsent, mIsConsentRequired);
    }

    private final void setConsentMopub(boolean mNowConsent, boolean mCurrentUnderAge, boolean mIsConsentRequired, Analytics analytics) {
        String adNetwork = "mopub";
        this.forwardConsentMode(analytics, adNetwork, mCurrentUnderAge, mNowConsent, mIsConsentRequired);
    }

    /**
     * Protected in a final class, so outside this package it cannot be reached, since no subclass
     * can exist.
     */
    protected final void setConsentAddColony(boolean mNowConsent, boolean mCurrentUnderAge, String mConsentString, boolean mIsConsentRequired, Analytics analytics) {
        String adNetwork = "adcolony";
        this.forwardConsentMode(analytics, adNetwork, mCurrentUnderAge, mNowConsent, mIsConsentRequired);
    }

    private final void setConsentInMobi(boolean mNowConsent, boolean mCurrentUnderAge, boolean mIsConsentRequired, Analytics analytics) {
        String adNetwork = "inmobi";
        this.forwardConsentMode(analytics, adNetwork, mCurrentUnderAge, mNowConsent, mIsConsentRequired);
    }

    private final void setConsentMintegral(Context mContext, boolean mNowConsent, boolean mCurrentUnderAge, boolean mIsConsentRequired, Analytics analytics) {
 }

    private final void setConsentMintegralCCPA(boolean gotConsent) {
    }

    public final void setDefferedMintegralConsent(Context mContext, Analytics analytics) {
    }


    /**
     * Public, so a caller can log a fyber event directly, bypassing the unchanged-flag check in
     * setConsent.
     */
    public final void setConsentFyber(boolean gotConsent, boolean isUA, boolean isConsentRequired, Analytics analytics) {
        String adNetwork = "fyber";
        this.forwardConsentMode(analytics, adNetwork, isUA, gotConsent, isConsentRequired);
    }

    /**
     * Maps gotConsent to requestPersonalizedAds. For example "vungle" with under-age false,
     * consent true and required true yields
     * {"adNetwork":"vungle","isConsentRequired":true,"isUnderAge":false,"requestPersonalizedAds":true}.
     */
    private final void forwardConsentMode(Analytics analytics, String adNetwork, boolean isUnderAge, boolean requestPersonalizedAds, boolean isConsentRequired) {
        // With a null Analytics nothing is logged and no error is raised, while setConsent has
        // already updated the stored mode.
        if (analytics != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("adNetwork", adNetwork);
                params.put("isConsentRequired", isConsentRequired);
                params.put("isUnderAge", isUnderAge);
                params.put("requestPersonalizedAds", requestPersonalizedAds);
                // The event name is the same for every network, so consumers tell the events apart
                // by the adNetwork field.
                analytics.logEvent(1L, "forwardConsentMode", params, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    private final void setConsentFacebookCCPA(boolean gotConsent) {
    }

    private final void setConsentAdColonyCCPA(boolean gotConsent) {
    }

    private final void setConsentIronSourceCCPA(boolean gotConsent) {
    }

    private final void setConsentVungleCCPA(boolean gotConsent) {
    }

    private final void setConsentUnityAdsCCPA(Context context, boolean gotConsent) {
    }

    public final void setConsentFyberCCPA(boolean gotConsent) {
    }

}
