/*
 * Loads and shows a single AdMob app-open ad. Lifecycle callbacks, connectivity broadcasts, remote
 * config, consent updates and no-ads purchase updates all lead into handleCaching, which passes
 * its gates to cacheAd and AppOpenAd.load. The load callback stores the ad, and if a
 * loading-screen timer is pending it calls showAdIfAvailable. That method either shows the ad, or
 * shows a loading screen with a 10-second timeout, or tells listeners the ad will not show. Every
 * listener notification goes to the Unity or native delegate and to this object, and dismissal
 * forwards collected revenue fields and starts caching again.
 */
package com.privotec.ttplugins.tt_plugins_openads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.privotec.ttplugins.tt_plugins_openads.android.TTPNativeOpenAdsDelegate
import com.privotec.ttplugins.tt_plugins_openads.unity.TTPUnityOpenAdsDelegate
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPLocalStorage
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.enums.ConsentType
import com.privotec.ttplugins.ttpcore.enums.TTPMonetizationType
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.AppsFlyer
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.ECPMService
import com.privotec.ttplugins.ttpcore.interfaces.OpenAds
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.TTIDProvider
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * The constructor casts TTPAppInfo, TTPLocalStorage, TTPAppLifeCycleMgr and TTPConfiguration as
 * non-null, so those services must be registered or construction throws. The object is also its
 * own TTPOpenAdsDelegate, which lets popup-manager bookkeeping ride on the same listener loops as
 * the external delegate.
 */
class TTPOpenAdsImpl(serviceManager: TTPServiceManager.ServiceMap, configuration: JSONObject?) : TTPService, OpenAds, TTIDProvider.Listener, RemoteConfig.Listener, TTPNoAdsItemPurchased, TTPOpenAdsDelegate {

    private var mTimerCaching: Timer? = null
    /**
     * Non-null exactly while a loading-screen timeout is pending. startTimerShowingOpenAds sets it
     * and stopShowingLoadingScreen clears it. onAdLoaded reads it to decide whether a waiting
     * screen should get the ad at once.
     */
    private var mTimerShowing: Timer? = null

    /**
     * Receives the result of the AppOpenAd.load call in cacheAd. On success it stores the ad and
     * the load time, which isAdAvailable uses for its 4-hour freshness check, then reports
     * readiness and notifies every listener.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = object : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdLoaded(ad: AppOpenAd) {
            mAppOpenAd = ad
            loadTime = Date().time
            sendAdReadyEvent(true)
            for (listener in mListeners) {
                listener.onLoaded()
            }
            // The loading screen is up while the show timer runs: it waited for this ad.
            if (mTimerShowing != null) {
                showAdIfAvailable()
            }
        }

        // No retry is scheduled here. The next attempt comes from a connectivity change, a resume,
        // remote config, consent or another show attempt.
        override fun onAdFailedToLoad(error: LoadAdError) {
            Log.d(TAG, "onAdFailedToLoad: ${error.message}")
            sendAdReadyEvent(false)
        }
    }

    /**
     * Filled in init from the optional configuration array "testDevices". Entries that come back
     * null are skipped.
     */
    private val mTestDevices: MutableList<String?> = ArrayList()

    /**
     * Its activity is used for loading, showing, network checks and registering the connectivity
     * receiver.
     */
    private val mAppInfo: TTPAppInfo
    private val mPopupMgr: PopupMgr?
    private val mPopupNotifier: PopupNotifier?
    private val mEcpm: ECPMService?
    private val mAnalytics: Analytics?
    private val mLocalStorage: TTPLocalStorage
    private val mAppsFlyer: AppsFlyer?
    private val mSessionMgr: TTPSessionMgr?

    private var mAppOpenAd: AppOpenAd? = null
    /**
     * True from onAdShowedFullScreenContent until dismissAds. It stops onStart and onResume from
     * starting a second show over an ad already on screen.
     */
    private var isShowingAd = false
    /**
     * Set by onPaused and cleared by onStart and onResume. While true, handleCaching refuses to
     * load, and dismissAds defers caching through mShouldCacheNewAd.
     */
    private var mApplicationInBG = false
    /**
     * Starts false, so the handleCaching call at the end of init returns without loading. The
     * first real load follows onStart, onResume or a connectivity broadcast.
     */
    private var mConnected = false
    /**
     * Recomputed only by changeEnabledStatus, which runs when a cached key exists or remote config
     * arrives. Until then it stays true even with an empty key, which is why showAdIfAvailable
     * checks the key separately.
     */
    private var mEnabled = true
    /**
     * Once true, canShowAd fails until onStart or an APP_START resume resets it. A late-loading ad
     * therefore stays cached instead of popping up after the loading screen gave up or the ad was
     * closed.
     */
    private var mTimeOutPassed = false
    /**
     * Set when an ad is dismissed in the background. onResume consumes it and caches then.
     */
    private var mShouldCacheNewAd = false
    private var mNoAdsPurchased = false
    /**
     * True when an enabled remote config exists. It blocks caching until onRemoteConfigReady,
     * unless a key cached from an earlier run is available.
     */
    private var mWaitForRemote = false
    private var mCachedKeyExists = false
    /**
     * Last known consent, persisted under "openAdsCachedConsent". The consent getter uses it
     * whenever the live consent is UNKNOWN.
     */
    private var mCachedConsentMode = ConsentType.UNKNOWN

    /**
     * The object must also implement TTIDProvider, because init casts it to register for consent
     * updates.
     */
    private val mPrivacySettings: PrivacySettings?
    private var mListeners: MutableList<TTPOpenAdsDelegate>
    /**
     * A Unity delegate when a TTPUnityMessenger is registered, otherwise a native one.
     * onAdShowedFullScreenContent calls its onShown directly.
     */
    private val externalListener: TTPOpenAdsDelegate
    /**
     * Ad unit id. It starts from the "openads" configuration, is replaced by a key cached from a
     * previous remote config, and is replaced again by a newly received remote key.
     */
    private var mKey: String? = null

    /**
     * Collects revenue fields from createILRDParametersFor. dismissAds copies them into the
     * onClosed payload and then starts a fresh object.
     */
    private var mIlrdData = JSONObject()
    /**
     * Every read falls back to "admob-unknown" while this is null.
     */
    private var mAdNetwork: String? = null
    /**
     * Epoch milliseconds of the last successful load. The starting value 0 does no harm, because
     * freshness is only checked together with a non-null ad.
     */
    private var loadTime: Long = 0

    companion object {
        private const val TAG = "TTPOpenAdsImpl"

        private const val ANALYTICS_EVENT_ON_START = "openAdsOnStart"
        private const val ANALYTICS_EVENT_ON_RESUME = "openAdsOnResume"
        private const val ANALYTICS_EVENT_REACHED_TIMEOUT = "openAdsReachedTimeout"
        private const val ANALYTICS_EVENT_LOAD_AD = "openAdsLoadAd"
        private const val ANALYTICS_EVENT_WILL_NOT_SHOW = "openAdsWillNotShow"
        /**
         * How long the loading screen waits for a load before giving up: 10 000 ms.
         */
        private const val REACHED_TIMEOUT_MS = 10000L
    }

    /**
     * The service is enabled only when remote config has not disabled ads and a key is present.
     * For example, disableAll=false with an empty mKey gives false.
     */
    private fun changeEnabledStatus(disableAll: Boolean) {
        mEnabled = !disableAll && !TextUtils.isEmpty(mKey)
        Log.v(TAG, "changeEnabledStatus:: $mEnabled")
    }

    /**
     * The order matters. Services are resolved first, then lifecycle and purchase listeners are
     * registered, consent and key are restored from storage, and only then is handleCaching
     * called, so its gates see the restored state.
     */
    init {
        Log.d(TAG, "OpenAds starts.")
        mAppInfo = serviceManager.getService(TTPAppInfo::class.java) as TTPAppInfo
        mPopupMgr = serviceManager.getService(PopupMgr::class.java) as PopupMgr?
        mPopupNotifier = serviceManager.getService(PopupNotifier::class.java) as PopupNotifier?
        mEcpm = serviceManager.getService(ECPMService::class.java) as ECPMService?
        mAnalytics = serviceManager.getService(Analytics::class.java) as Analytics?
        mLocalStorage = serviceManager.getService(TTPLocalStorage::class.java) as TTPLocalStorage
        mAppsFlyer = serviceManager.getService(AppsFlyer::class.java) as AppsFlyer?
        mSessionMgr = serviceManager.getService(TTPSessionMgr::class.java) as TTPSessionMgr?

        (serviceManager.getService(TTPAppLifeCycleMgr::class.java) as TTPAppLifeCycleMgr)
            .register(object : AppLifeCycleOptionalListener {
                override fun onStart() {
                    mAnalytics?.logEvent(4L, ANALYTICS_EVENT_ON_START, null, false)
                    Log.d(TAG, "onStart")
                    // A fresh start refreshes connectivity and clears the timeout, so this start
                    // may show an ad.
                    mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                    mApplicationInBG = false
                    mTimeOutPassed = false
                    if (!isShowingAd) {
                        showAdIfAvailable()
                    }
                }

                // Only APP_START sessions try to show. Other resumes only refresh connectivity and
                // background state and run any deferred caching.
                override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                    Log.d(TAG, "onResume")
                    val params = JSONObject()
                    try {
                        // Any other session state, or a JSON failure, leaves appStart false or
                        // absent in the analytics params.
                        params.put("appStart", sessionState === TTPSessionMgr.SessionState.APP_START)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    mAnalytics?.logEvent(4L, ANALYTICS_EVENT_ON_RESUME, params, false)
                    mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                    mApplicationInBG = false
                    if (mShouldCacheNewAd) {
                        mShouldCacheNewAd = false
                        handleCaching("onResume")
                    }
                    if (sessionState === TTPSessionMgr.SessionState.APP_START) {
                        mTimeOutPassed = false
                        if (!isShowingAd) {
                            showAdIfAvailable()
                        }
                    }
                }

                override fun onPaused() {
                    Log.d(TAG, "onPaused")
                    mApplicationInBG = true
                }
            })
        val billing = serviceManager.getService(Billing::class.java) as Billing?
        billing?.registerNoAdsItemPurchasedListener(this)
        // No billing service counts as not purchased. Later changes arrive through noAdsPurchased.
        mNoAdsPurchased = billing?.isNoAdsItemPurchased == true
        val remoteConfig = serviceManager.getService(RemoteConfig::class.java) as RemoteConfig?
        if (remoteConfig != null && remoteConfig.isEnabled) {
            mWaitForRemote = true
        }
        mPrivacySettings = serviceManager.getService(PrivacySettings::class.java) as PrivacySettings?
        mPrivacySettings?.let {
            mCachedConsentMode = it.consent
            if (mCachedConsentMode === ConsentType.UNKNOWN) {
                val cachedConsent = mLocalStorage.getString("openAdsCachedConsent")
                if (!TextUtils.isEmpty(cachedConsent)) {
                    mCachedConsentMode = ConsentType.fromString(cachedConsent)
                }
            } else {
                mLocalStorage.setString("openAdsCachedConsent", mCachedConsentMode.toString())
            }
            (it as TTIDProvider).registerToTTID(this)
        }
        mListeners = ArrayList()
        val unityMessenger = serviceManager.getService(TTPUnityMessenger::class.java) as TTPUnityMessenger?
        if (unityMessenger != null) {
            externalListener = TTPUnityOpenAdsDelegate(unityMessenger)
        } else {
            externalListener = TTPNativeOpenAdsDelegate(mAppInfo.activity)
        }
        mListeners.add(externalListener)
        mListeners.add(this)

        // Key resolution: the configured "appOpenAdMobKey" is the default, and a non-null key
        // saved by onRemoteConfigReady overrides it. With a saved key, the saved disable flag also
        // applies before remote config arrives.
        val waterfallConfig = (serviceManager.getService(TTPConfiguration::class.java) as TTPConfiguration).getConfiguration("openads")
        mKey = waterfallConfig.optString("appOpenAdMobKey")
        val cachedKey = mLocalStorage.getString("openAdsCachedKey")
        if (cachedKey != null) {
            Log.v(TAG, "using cached key = $cachedKey")
            mKey = cachedKey
            mCachedKeyExists = true
            changeEnabledStatus(mLocalStorage.getBoolean("TTPOpenAdsDisableAllAds", false))
        }
        Log.v(TAG, "initOpenAdsService:key=$mKey")

        val testDevices = configuration?.optJSONArray("testDevices")
        if (testDevices != null) {
            for (i in 0 until testDevices.length()) {
                testDevices.optString(i, null)?.let { mTestDevices.add(it) }
            }
        }
        // On reconnect this tries caching. A disconnect only records mConnected=false, which
        // blocks both caching and showing.
        mAppInfo.activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                Log.d(TAG, "onConnectivityChanged:: connected - $mConnected")
                if (mConnected) {
                    handleCaching("onConnectivityChanged")
                }
            }
        }, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        setGlobalConsentFlags()
        handleCaching("init")
    }

    private fun setGlobalConsentFlags() {}

    /**
     * Called from the timer, and then it runs on the Timer's background thread, and from
     * onAdShowedFullScreenContent. With no pending timer it does nothing, so a second call has no
     * effect. Setting mTimeOutPassed blocks any later show until the next start.
     */
    fun stopShowingLoadingScreen() {
        Log.e(TAG, "stopShowingLoadingScreen:")
        if (mTimerShowing != null) {
            mTimeOutPassed = true
            mTimerShowing?.cancel()
            mTimerShowing = null
            // Listeners get closeLoadingScreen(true) only while no ad is on screen.
            if (!isShowingAd) {
                for (listener in mListeners) {
                    listener.closeLoadingScreen(true)
                }
            }
        }
    }

    /**
     * Schedules a one-shot task after REACHED_TIMEOUT_MS that logs the timeout and closes the
     * loading screen unless an ad appeared first.
     */
    private fun startTimerShowingOpenAds() {
        Log.e(TAG, "startTimerShowingOpenAds")
        mAnalytics?.logEvent(4L, ANALYTICS_EVENT_LOAD_AD, null, true)
        mTimerShowing = Timer()
        mTimerShowing!!.schedule(object : TimerTask() {
            override fun run() {
                mAnalytics?.logEvent(4L, ANALYTICS_EVENT_REACHED_TIMEOUT, null, false)
                stopShowingLoadingScreen()
            }
        }, REACHED_TIMEOUT_MS)
    }

    /**
     * Falls back to the cached mode when live consent is UNKNOWN. Without a PrivacySettings
     * service this yields null, and because null !== UNKNOWN, isConsentReady then returns true and
     * consent never blocks caching.
     */
    private val consent: ConsentType?
        get() = if (mPrivacySettings?.consent === ConsentType.UNKNOWN) {
            mCachedConsentMode
        } else mPrivacySettings?.consent

    /**
     * Adds an AdMob extras bundle with one flag set to "1". Under CCPA jurisdiction the flag is
     * "rdp". Otherwise it is "npa", unless consent is NE or PA, in which case no bundle is added.
     * Without PrivacySettings the request has no extras.
     */
    private fun addExtrasToRequest(): AdRequest? {
        val builder = AdRequest.Builder()
        var shouldUsePrivate = false
        var privacyParam = ""
        if (mPrivacySettings != null) {
            shouldUsePrivate = true
            privacyParam = if (mPrivacySettings.isCcpaJurisdiction) {
                "rdp"
            } else {
                if (mPrivacySettings.consent === ConsentType.NE || mPrivacySettings.consent === ConsentType.PA) {
                    shouldUsePrivate = false
                }
                "npa"
            }
        }
        if (shouldUsePrivate) {
            Log.v(TAG, "addExtrasToRequest $privacyParam - 1")
            val extras = Bundle()
            extras.putString(privacyParam, "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    private fun isConsentReady(): Boolean {
        return consent !== ConsentType.UNKNOWN
    }

    /**
     * mEnabled, the purchase state and the key are checked separately in showAdIfAvailable before
     * this runs.
     */
    private fun canShowAd(): Boolean {
        return isAdAvailable() && mConnected && popupMgrShouldShow() && !mTimeOutPassed
    }

    /**
     * Consent is checked first, so without consent no other gate is evaluated. Because && binds
     * tighter than ||, waiting for remote config blocks only when no key is cached. For example,
     * mWaitForRemote=true with mCachedKeyExists=true does not block. A fresh ad already held also
     * stops a second load.
     */
    fun handleCaching(caller: String?) {
        val params = JSONObject()
        try {
            params.put("caller", caller)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        mAnalytics?.logEvent(4L, "handleCachingCalled", params, false)
        Log.e(TAG, "handleCaching")
        if (!isConsentReady()) {
            Log.d(TAG, "handleCaching - no consent yet, delaying caching.")
            return
        }
        if (isAdAvailable() || mApplicationInBG || !mConnected || !mEnabled || mWaitForRemote && !mCachedKeyExists || mNoAdsPurchased) {
            Log.w(TAG, """handleCaching:: will not cache:
 mApplicationInBG=$mApplicationInBG
mConnected=$mConnected
mEnabled=$mEnabled
mWaitForRemote=$mWaitForRemote
mCachedKeyExists=$mCachedKeyExists
mNoAdsPurchased=$mNoAdsPurchased""")
            return
        }
        cacheAd(params)
    }

    /**
     * True only for a held ad loaded less than 4 hours ago. An ad loaded exactly 4 hours ago is
     * stale, because the comparison is strict.
     */
    private fun isAdAvailable(): Boolean {
        return mAppOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    /**
     * An empty key returns before the adRequest event, so that event is logged only for loads
     * actually issued.
     */
    private fun cacheAd(params: JSONObject?) {
        mAnalytics?.logEvent(4L, "cacheAdCalled", params, false)
        Log.e(TAG, "cacheAd")
        TTPBreadCrumbs.writeBreadCrumb("$TAG::cacheAd")
        if (TextUtils.isEmpty(mKey)) {
            Log.d(TAG, "Missing openAds key - ad will not load")
            return
        }
        sendAdRequestEvent()
        // The result arrives asynchronously in loadCallback.
        AppOpenAd.load(mAppInfo.activity, mKey, addExtrasToRequest(), loadCallback)
    }

    /**
     * With no popup manager, showing is always allowed.
     */
    private fun popupMgrShouldShow(): Boolean {
        return if (mPopupMgr != null) {
            mPopupMgr.shouldShow(TTPsourceType.TTP_OPENADS)
        } else true
    }

    /**
     * Sets the timeout flag so nothing else shows until the next start. It passes null to
     * onClosed, which tells listeners apart from a real dismissal that carries ad data.
     */
    private fun closeAndNotify() {
        Log.e(TAG, "closeAndNotify: ")
        mTimeOutPassed = true
        for (listener in mListeners) {
            listener.onClosed(null)
        }
    }

    /**
     * Entered from onStart, from APP_START resumes, and from onAdLoaded while a loading-screen
     * timer is pending. Disabled or no-ads states close listeners at once. A missing key returns
     * without notifying anyone. Otherwise the ad is shown now, or a load is started and a loading
     * screen waits for it.
     */
    fun showAdIfAvailable() {
        Log.e(TAG, "showAdIfAvailable:isShowingAd=$isShowingAd, isAdAvailable=${isAdAvailable()}")
        if (!mEnabled) {
            Log.v(TAG, "showAdIfAvailable: will not show: enabled=$mEnabled")
            sendWillNotShowEvent()
            closeAndNotify()
            return
        }
        if (mNoAdsPurchased) {
            sendWillNotShowEvent()
            Log.d(TAG, "showAdIfAvailable: will not show:mNoAdsPurchased=$mNoAdsPurchased")
            closeAndNotify()
            return
        }
        if (TextUtils.isEmpty(mKey)) {
            Log.d(TAG, "showAdIfAvailable: will not show: missing key")
            return
        }
        if (canShowAd()) {
            Log.d(TAG, "showAdIfAvailable:Will show ad.")
            // The callback is attached before show so that dismissal or failure reaches
            // dismissAds.
            mAppOpenAd!!.fullScreenContentCallback = getFullScreenContentCallback()
            mAppOpenAd!!.show(mAppInfo.activity)
            // Popup bookkeeping runs right after the show request, before the SDK confirms
            // display.
            onShown()
        } else {
            // An expired or missing ad triggers a new load even when this attempt is about to
            // close.
            if (!isAdAvailable()) {
                Log.d(TAG, "showAdIfAvailable:Can not show ad. Try cache a new one.")
                handleCaching("showAdIfAvailable")
            }
            // Reached with a fresh ad only when connectivity, the popup manager or the timeout
            // blocked it, so these checks decide between closing and waiting. Example: no ad,
            // connected, popup allowed, no timeout leads to a timer and loading screen. A load
            // within 10 s re-enters here through onAdLoaded and shows.
            if (!mConnected || !popupMgrShouldShow() || mTimeOutPassed) {
                sendWillNotShowEvent()
                closeAndNotify()
            } else {
                startTimerShowingOpenAds()
                for (listener in mListeners) {
                    listener.showLoadingScreen()
                }
            }
        }
    }

    /**
     * For numHours=4 the limit is 4 × 3 600 000 = 14 400 000 ms since loadTime.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Int): Boolean {
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * Runs for both dismissal and failure to show. It drops the ad so the next show needs a fresh
     * load, blocks re-showing until the next start, and passes listeners a copy of mIlrdData
     * before resetting it. Caching follows at once in the foreground, or on the next resume in the
     * background.
     */
    fun dismissAds() {
        Log.e("yynl", "TTPOpenAdsImpl dismissAds")
        mAppOpenAd = null
        isShowingAd = false
        mTimeOutPassed = true
        val adData = JSONObject()
        try {
            val iterator: Iterator<String> = mIlrdData.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                adData.put(key, mIlrdData[key])
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (mPopupMgr != null) {
            mPopupMgr.onClose(TTPsourceType.TTP_OPENADS)
        }
        for (listener in mListeners) {
            listener.onClosed(adData)
        }
        mIlrdData = JSONObject()
        if (mApplicationInBG) {
            mShouldCacheNewAd = true
        } else {
            handleCaching("dismissAds")
        }
    }

    /**
     * One shared instance, attached to each ad just before it is shown.
     */
    private val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            dismissAds()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(TAG, "onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork  code=$adError")
            TTPBreadCrumbs.writeBreadCrumb("$TAG:onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork error=$adError")
            dismissAds()
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(TAG, "onAdShowedFullScreenContent")
            TTPBreadCrumbs.writeBreadCrumb("$TAG:onAdShowedFullScreenContent:adNetwork=$mAdNetwork")
            // This runs before isShowingAd is set, so listeners still receive closeLoadingScreen
            // as the ad appears.
            stopShowingLoadingScreen()
            isShowingAd = true

            sendUiInteractionEvent("Location Manager Pop Ups - Impression")
            logAnalytics("OpenAds Ad Impression")
            Log.v(TAG, "local log - adShow , params - " + getAdShowEventParams())
            // Passing null makes the logged value and currency "NA".
            Log.v(TAG, "local log - custom_ad_impression params - " + createFirebaseAdImpressionEvent(null))
            // Only the external delegate is told here, because this object's onShown already ran
            // in showAdIfAvailable.
            externalListener.onShown()
        }
    }

    fun getFullScreenContentCallback(): FullScreenContentCallback? {
        return fullScreenContentCallback
    }

    /**
     * Logs a snapshot of the blocking reasons. Callers send it before closeAndNotify, so
     * timeoutPassed reflects the state before that call sets the flag.
     */
    private fun sendWillNotShowEvent() {
        Log.e("yynl", "TTPOpenAdsImpl sendWillNotShowEvent")
        val openAdParams = JSONObject()
        try {
            openAdParams.put("noAdsPurchased", mNoAdsPurchased)
            openAdParams.put("timeoutPassed", mTimeOutPassed)
            openAdParams.put("popUpMgrDidntAllow", popupMgrShouldShow().not())
            openAdParams.put("notConnected", mConnected.not())
            openAdParams.put("enabled", mEnabled)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        mAnalytics?.logEvent(4L, ANALYTICS_EVENT_WILL_NOT_SHOW, openAdParams, false)
    }

    /**
     * The fixed counters mark the event as one app-open impression. ecpm is 0.0 without an
     * ECPMService. With no session manager, sessionIndex is put as null, which org.json treats as
     * removing the key.
     */
    fun getAdShowEventParams(): JSONObject {
        Log.e("yynl", "TTPOpenAdsImpl getAdShowEventParams")
        val params = JSONObject()
        try {
            params.put("location", "NA")
            params.put("adProvider", mAdNetwork ?: "admob-unknown")
            params.put("adStatus", "SHOWN")
            params.put("adType", "APP_OPEN")
            params.put("rvShown", 0)
            params.put("interShown", 0)
            params.put("bannerShown", 0)
            params.put("openAdShown", 1)
            params.put("rewardedInterShown", 0)
            params.put("incentivizedAd", false)
            params.put("ecpm", mEcpm?.getECPM(TTPMonetizationType.TTP_OPEN_ADS) ?: 0.0)
            params.put("sessionIndex", mSessionMgr?.sessionNumber)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to create params for adShow event. exception - $e")
            e.printStackTrace()
        }
        return params
    }

    /**
     * Keys from adData overwrite base keys with the same name. For example, an "adProvider" in
     * adData replaces the default value.
     */
    fun sendAdShowEvent(priority: Long, adData: JSONObject?) {
        Log.e("yynl", "TTPOpenAdsImpl sendAdShowEvent")
        val adShowEventParams = getAdShowEventParams()
        if (adData != null) {
            val iterator: Iterator<String> = adData.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                try {
                    adShowEventParams.put(key, adData[key])
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        mAnalytics?.logEvent(priority, "adShow", adShowEventParams, false, true)
    }

    fun sendFirebaseAdImpressionEvent(ilrd: AdValue?) {
        Log.e("yynl", "TTPOpenAdsImpl sendFirebaseAdImpressionEvent")
    }

    /**
     * Revenue converts micros to units. For example, valueMicros 1 500 000 gives 1.5.
     */
    fun createFirebaseAdImpressionEvent(value: AdValue?): JSONObject {
        Log.e("yynl", "TTPOpenAdsImpl createFirebaseAdImpressionEvent")
        val firebaseAdImpressionParameters = JSONObject()
        // without an ad value the revenue is reported as "NA", like the currency
        val microsToUsdForFirebase: Any = if (value != null) value.valueMicros / 1E06 else "NA"
        val currencyCode = if (value != null) value.currencyCode else "NA"
        try {
            firebaseAdImpressionParameters.put("value", microsToUsdForFirebase)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            firebaseAdImpressionParameters.put("currency", currencyCode)
            firebaseAdImpressionParameters.put("ad_format", "appopen")
            firebaseAdImpressionParameters.put("ad_platform", "admob")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val adNetwork: String? = mAdNetwork ?: "admob-unknown"
        try {
            firebaseAdImpressionParameters.put("ad_source", adNetwork)
            firebaseAdImpressionParameters.put("ad_unit_name", "NA")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return firebaseAdImpressionParameters
    }

    fun sendAdRequestEvent() {
        Log.e("yynl", "TTPOpenAdsImpl sendAdRequestEvent")
        try {
            val params = JSONObject()
            params.put("adType", "APP_OPEN")
            mAnalytics?.logEvent(4L, "adRequest", params, false, true)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to sendAdRequestEvent to log openAd. exception -$e")
            e.printStackTrace()
        }
    }

    fun logAnalytics(string: String?) {
        Log.e("yynl", "TTPOpenAdsImpl logAnalytics")
    }

    fun sendUiInteractionEvent(eventAction: String) {
        Log.e("yynl", "TTPOpenAdsImpl sendUiInteractionEvent")
        val params = JSONObject()
        try {
            params.put("UIAction", eventAction)
            params.put("UILocation", "NA")
            params.put("UIName", "openAds")
            params.put("UIType", "Popup")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        mAnalytics?.logEvent(6L, "uiInteraction", params, false, true)
    }

    /**
     * The network goes into the returned params only when requested, but it is always recorded in
     * mIlrdData for the next onClosed payload. Revenue is valueMicros / 1E06, and precision is
     * mapped by TTPUtils.
     */
    fun createILRDParametersFor(adValue: AdValue, shouldContainAdNetwork: Boolean): JSONObject {
        Log.e("yynl", "TTPOpenAdsImpl createILRDParametersFor")
        val eventParams = JSONObject()
        if (shouldContainAdNetwork) {
            try {
                eventParams.put("network", mAdNetwork ?: "admob-unknown")
            } catch (e: JSONException) {
                Log.e(TAG, "failed to create ILRD params. exception - $e")
                e.printStackTrace()
            }
        }
        try {
            mIlrdData.put("network", mAdNetwork ?: "admob-unknown")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            eventParams.put("ilrd_publisher_revenue", adValue.valueMicros / 1E06)
            eventParams.put("ilrd_precision", TTPUtils.convertPrecisionType(adValue.precisionType))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return eventParams
    }

    /**
     * Sent from loadCallback: true after a load, false after a failure.
     */
    fun sendAdReadyEvent(isAdReady: Boolean) {
        Log.e("yynl", "TTPOpenAdsImpl sendAdReadyEvent")
        if (mAnalytics != null) {
            try {
                val data = JSONObject()
                data.put("adProvider", mAdNetwork ?: "admob-unknown")
                data.put("adType", "APP_OPEN")
                data.put("isReady", isAdReady)
                mAnalytics.logEvent(4L, "adIsReady", data, false, true)
            } catch (e: JSONException) {
                Log.e(TAG, "failed to sendAdReadyEvent to log open ads. exception -$e")
                e.printStackTrace()
            }
        }
    }

    override fun getServiceVersion(): String {
        return TTPUtils.parseServiceVersion("3.3.0.5.1")
    }

    override fun onLoaded() {}
    /**
     * Persists the new consent string and retries caching. This is how a load blocked for lack of
     * consent eventually starts.
     */
    override fun onConsentUpdate() {
        Log.e(TAG, "onConsentUpdate: ")
        mLocalStorage.setString("openAdsCachedConsent", mPrivacySettings?.consentStr)
        handleCaching("onConsentUpdate")
    }

    override fun onReceivedTTID(ttid: String?) {}
    /**
     * Applies the remote key and "disableAds", and saves both so init can restore them on the next
     * launch. A null json skips these updates, but it still ends the wait for remote config and
     * retries caching.
     */
    override fun onRemoteConfigReady(json: JSONObject?) {
        Log.e(TAG, "onRemoteConfigReady:parameters=$json")
        json?.let {
            // A missing key comes back as null: the cached key is dropped, so the next launch
            // uses the configured one.
            val key = it.optString("appOpenAdMobKey", null)
            if (key != null) {
                mKey = key
                mLocalStorage.setString("openAdsCachedKey", mKey)
            } else {
                mCachedKeyExists = false
                mLocalStorage.delete("openAdsCachedKey")
            }
            // For example, disableAds=true makes mEnabled false, and any waiting listeners are
            // closed right away.
            val disableAll = it.optBoolean("disableAds", false)
            mLocalStorage.setBoolean("TTPOpenAdsDisableAllAds", disableAll)
            changeEnabledStatus(disableAll)
            if (!mEnabled) {
                Log.v(TAG, "disabling due to remote configuration")
                closeAndNotify()
            }
        }
        Log.v(TAG, "onRemoteConfigUpdate: key = $mKey")
        mWaitForRemote = false
        handleCaching("onRemoteConfigReady")
    }

    /**
     * When true, it blocks both caching and showing; an ad already cached stays held but is not
     * shown. When false, caching is retried.
     */
    override fun noAdsPurchased(enabled: Boolean) {
        Log.e(TAG, "noAdsPurchased:value=$enabled")
        mNoAdsPurchased = enabled
        if (!mNoAdsPurchased) {
            handleCaching("noAdsPurchased")
        } else {
            Log.v(TAG, "disabling OpenAds service due to noAds purchase")
        }
    }

    /**
     * This object's share of listener callbacks only updates popup-manager state for the app-open
     * source.
     */
    override fun onShown() {
        Log.e("yynl", "TTPOpenAdsImpl onShown")
        mPopupMgr?.onShow(TTPsourceType.TTP_OPENADS)
    }

    override fun onShowFailed() {
        Log.e("yynl", "TTPOpenAdsImpl onShowFailed")
        mPopupMgr?.onShowFailed(TTPsourceType.TTP_OPENADS)
    }

    override fun onClosed(adData: JSONObject?) {
        Log.e("yynl", "TTPOpenAdsImpl closeLoadingScreen")
    }

    /**
     * Reached through the mListeners loop in showAdIfAvailable and records the loading screen with
     * the popup manager.
     */
    override fun showLoadingScreen() {
        Log.e("yynl", "TTPOpenAdsImpl showLoadingScreen")
        mPopupMgr?.onShow(TTPsourceType.TTP_LOADING_SCREEN)
    }

    /**
     * Only a timeout-type close is reported to the popup manager. stopShowingLoadingScreen always
     * passes true.
     */
    override fun closeLoadingScreen(isAdOutcomeTimeout: Boolean) {
        Log.e("yynl", "TTPOpenAdsImpl closeLoadingScreen")
        if (isAdOutcomeTimeout) {
            mPopupMgr?.onClose(TTPsourceType.TTP_LOADING_SCREEN)
        }
    }
}
