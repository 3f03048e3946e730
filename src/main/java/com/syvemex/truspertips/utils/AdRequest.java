/*
 * Wraps one native ad load from the Facebook Audience Network SDK for a single feed slot,
 * identified by a feed id and a target position index. Each instance builds its own NativeAd and
 * callback listener in the constructor, and loadAd starts the request. The callbacks pass a filled
 * ad to whichever inserter is set, report clicks and errors to optional listeners, and log
 * analytics events. Static state keyed by placement id is shared by every instance: the last
 * filled ad, used as a cache, and the time of the last "load too frequently" error, which
 * throttles requests; a static flag set on a no-fill error stops all later loads.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {

    /**
     * Key into the static maps, so requests with the same placement id share one cached ad and one
     * throttle timestamp.
     */
    private String placementId = "";
    private Context context;
    private NativeAdListener nativeAdListener;
    private AdInsertListener adInserter;
    private AdListener adListener;
    private AdErrorListener adErrorListener;
    private int feedNoticeId;
    private NativeAd nativeAd;
    /**
     * Passed unchanged, together with feedNoticeId, to the inserters and the error listener, so
     * receivers know which slot the ad or failure belongs to.
     */
    private int adsPositionIndex = 0;

    /**
     * Receives the bare NativeAd, while adInserter receives it wrapped in a MessageData; both are
     * called when both are set.
     */
    private AdInsertListener2<NativeAd> adInserter2;

    /**
     * The two constructors differ only in which inserter they store; the listener must be built
     * here because loadAd hands it to the SDK and the throttled path calls it directly.
     */
    public AdRequest(Context context, AdInsertListener2<NativeAd> adInserter, int id, String placementId, int index) {
        this.context = context;
        this.adInserter2 = adInserter;
        this.feedNoticeId = id;
        this.placementId = placementId;
        nativeAd = new NativeAd(context, placementId);
        adsPositionIndex = index;
        setupNativeAdListener();
    }

    public AdRequest(Context context, AdInsertListener adInserter, int id, String placementId, int index) {
        this.context = context;
        this.adInserter = adInserter;
        this.feedNoticeId = id;
        this.placementId = placementId;
        nativeAd = new NativeAd(context, placementId);
        adsPositionIndex = index;
        setupNativeAdListener();
    }

    /**
     * Checks run in order: the global no-fill flag, then the throttle window, then whether this
     * request's own ad is already loaded; only after all three pass is a network request made.
     */
    public void loadAd() {
        if (disabled) {
            return;
        }
        if (hasLoadTooFrequent()) {
            final NativeAd adLoaded = getCachedAd();
            if (adLoaded != null && nativeAdListener != null) {
                // Replaying the cached ad through onAdLoaded reuses the normal insertion and
                // analytics path, so the cached ad is inserted at this request's position.
                nativeAdListener.onAdLoaded(adLoaded);
            }
            return;
        }
        if (nativeAd == null || nativeAd.isAdLoaded()) {
            return;
        }
        Log.i("AdRequest", "feedNoticeId#: " + feedNoticeId + ". Should be added at " + adsPositionIndex);
        Map<String, String> mp = new HashMap<>();
        mp.put("Id", String.valueOf(feedNoticeId));
        mp.put("Type", "Facebook Audience Network");
        GlobalAnalytics.getInstance().log("FAN_AD_REQUESTED", mp);
        try {
            // Exceptions thrown by the SDK here are swallowed, so no error callback reaches
            // adErrorListener for them.
            nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        } catch (Exception ignored) {
        }
    }

    public int getAdsPositionIndex() {
        return adsPositionIndex;
    }

    public NativeAd getAd() {
        return nativeAd;
    }

    /**
     * Prefers this request's own ad while it is not invalidated, even if it has not loaded yet;
     * otherwise falls back to a valid cached ad for the placement, and finally returns the own ad
     * again. Example: own ad invalidated and the cache holds a valid loaded ad, so the cached ad
     * is returned. Never null while nativeAd is set, which the constructors guarantee.
     */
    public NativeAd getLoadedAd() {
        if (nativeAd != null && !nativeAd.isAdInvalidated()) {
            return nativeAd;
        }
        final NativeAd adLoaded = getCachedAd();
        if (adLoaded != null) {
            return adLoaded;
        }
        return nativeAd;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdErrorListener(AdErrorListener adErrorListener) {
        this.adErrorListener = adErrorListener;
    }

    public void setAdInserter(AdInsertListener adInserter) {
        this.adInserter = adInserter;
    }

    private void setupNativeAdListener() {
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                TrusperUtils.setFeedNoticeClickedTime(context, "facebookAdsLastClickedTime", System.currentTimeMillis());
                if (adListener != null) {
                    adListener.onAdClicked(ad, placementId, feedNoticeId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdLoaded(final Ad ad) {
                // Null or invalidated ads are dropped with no insertion and no analytics event.
                if (ad == null || ad.isAdInvalidated()) {
                    return;
                }
                // Cached before insertion, replacing any earlier ad for this placement, so later
                // throttled or failing requests can reuse it.
                loadedAds.put(placementId, (NativeAd) ad);
                addNativeAd((NativeAd) ad);
                Map<String, String> mp = new HashMap<>();
                mp.put("Id", String.valueOf(feedNoticeId));
                mp.put("Type", "Facebook Audience Network");
                // "Yes" when the ad is this request's own NativeAd, "No" when another request's ad
                // was replayed from the shared map.
                mp.put("Cached", ad == nativeAd ? "Yes" : "No");
                GlobalAnalytics.getInstance().log("FAN_AD_REQUEST_FILLED", mp);
            }

            @Override
            public void onError(final Ad ad, final AdError error) {
                String err = "";
                if (error != null) {
                    err = error.getErrorCode() + ": " + error.getErrorMessage();
                    // A throttle error starts the 30 minute window read by hasLoadTooFrequent; a
                    // no-fill error sets the static flag, which blocks loadAd in every instance
                    // and empties new batch helpers.
                    if (error.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                        lastRequestErrorTimeStamp.put(placementId, System.currentTimeMillis());
                    } else if (error.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                        disabled = true;
                    }
                }
                // If the shared map holds a loaded, valid ad, the error is not reported and that
                // ad is inserted instead; an invalidated entry is evicted so it is not offered
                // again.
                final NativeAd adLoaded = loadedAds.get(placementId);
                if (adLoaded != null && adLoaded.isAdLoaded()) {
                    if (!adLoaded.isAdInvalidated()) {
                        onAdLoaded(adLoaded);
                        return;
                    } else {
                        loadedAds.remove(placementId);
                    }
                }

                Log.i("AdRequest", "feedNoticeId#: " + feedNoticeId + ". Failed to load ads at "
                        + adsPositionIndex + ". Cause by " + err);

                // err stays empty when the SDK passes a null error.
                if (adErrorListener != null) {
                    adErrorListener.onError(ad, err, feedNoticeId, adsPositionIndex);
                }
            }

            // Synchronized on the listener object; the MessageData title holds the feed id as
            // text.
            public synchronized void addNativeAd(NativeAd ad) {
                if (ad == null) {
                    return;
                }
                MessageData message = new MessageData();
                message.setNativeAd(ad);
                message.setTitle(feedNoticeId + "");
                Log.i("AdRequest", "feedNoticeId#: " + feedNoticeId + ". Ads added at  " + adsPositionIndex);
                if (adInserter != null) {
                    adInserter.addAd(feedNoticeId, adsPositionIndex, message);
                }
                if (adInserter2 != null) {
                    adInserter2.addAd(feedNoticeId, adsPositionIndex, ad);
                }
            }
        };
    }

    /**
     * Only detaches the inserters, so later fills are not inserted; click and error listeners stay
     * attached.
     */
    public void cancelRequest() {
        if (nativeAd != null) {
            adInserter = null;
            adInserter2 = null;
        }
    }

    /**
     * Example: an error at time t throttles requests up to t + 1,799,999 ms; from t + 1,800,000 ms
     * loadAd goes to the network again.
     */
    public boolean hasLoadTooFrequent() {
        final Long ts = lastRequestErrorTimeStamp.get(placementId);
        // Requests are throttled for 30 minutes after a "load too frequently" error
        return ts != null && ts > 0 && (System.currentTimeMillis() - ts < 30 * 60 * 1000L);
    }

    public static Map<String, NativeAd> loadedAds = new HashMap<>();
    public static Map<String, Long> lastRequestErrorTimeStamp = new HashMap<>();
    /**
     * Set only to true in this class, by a no-fill error; once set, loadAd returns immediately in
     * every instance.
     */
    public static boolean disabled = false;

    /**
     * Returns the placement's cached ad only if it is both loaded and not invalidated, otherwise
     * null.
     */
    public NativeAd getCachedAd() {
        final NativeAd nativeAd = loadedAds.get(placementId);
        if (nativeAd != null && nativeAd.isAdLoaded() && !nativeAd.isAdInvalidated()) {
            return nativeAd;
        }
        return null;
    }

    @Deprecated
    public interface AdInsertListener {

        void addAd(int feedId, int position, MessageData message);
    }

    public interface AdInsertListener2<T> {

        void addAd(int feedId, int position, T nativeAd);
    }

    public interface AdListener {
        void onAdClicked(Ad ad, String placementId, int feedNodeId);
    }

    /**
     * suggestedPos carries the failing request's position index.
     */
    public interface AdErrorListener {
        void onError(Ad ad, String error, int feedNodeId, int suggestedPos);
    }
}
