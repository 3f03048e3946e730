/*
 * Creates one AdRequest per position in a JSON array, all sharing a feed id and placement id, and
 * acts as their inserter, click and error listener, forwarding each event to its own optional
 * listeners. loadAd(offset, max) loads requests in list order while position plus offset stays
 * within max, and loadAll loads every request. tryInsertAd pushes the first ready ad, and
 * notifyAdInserted drops the request whose position was filled. cancel and reset detach the
 * requests and empty the list.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdRequestBatchLoadHelper implements AdRequest.AdListener, AdRequest.AdErrorListener, AdRequest.AdInsertListener2<NativeAd> {

    private List<AdRequest> adRequestList = new ArrayList<>();
    private AdRequest.AdListener adClickListener;
    private AdRequest.AdErrorListener adErrorListener;
    private AdRequest.AdInsertListener2<NativeAd> adInsertListener;

    /**
     * An empty placement id or position array throws; when ads are globally disabled the list
     * stays empty, so every later method does nothing. A non-integer array entry is skipped after
     * its stack trace is printed.
     */
    public AdRequestBatchLoadHelper(Context context, int id, String placementId, JSONArray adsPositions) {
        if (TextUtils.isEmpty(placementId)) {
            throw new UnsupportedOperationException("placementId can not be empty.");
        }
        if (adsPositions == null || adsPositions.length() == 0) {
            throw new UnsupportedOperationException("FB ads position was not set");
        }
        if (AdRequest.disabled) {
            return;
        }
        for (int i = 0; i < adsPositions.length(); ++i) {
            try {
                AdRequest adRequest = new AdRequest(context, this, id, placementId, adsPositions.getInt(i));
                adRequest.setAdListener(this);
                adRequest.setAdErrorListener(this);
                adRequestList.add(adRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAdClickListener(AdRequest.AdListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setAdErrorListener(AdRequest.AdErrorListener adErrorListener) {
        this.adErrorListener = adErrorListener;
    }

    public void setAdInsertListener(AdRequest.AdInsertListener2<NativeAd> adInsertListener) {
        this.adInsertListener = adInsertListener;
    }

    /**
     * A negative max means no limit. Because the loop stops at the first out-of-range position,
     * positions are expected in ascending order. Example: positions [3, 8, 15], offset 2, max 10:
     * 5 and 10 load, 17 stops the loop.
     */
    public void loadAd(int offset, int max) {
        if (max < 0) {
            loadAll();
            return;
        }
        if (offset < 0) {
            offset = 0;
        }
        if (adRequestList.isEmpty()) {
            return;
        }
        for (AdRequest adRequest : adRequestList) {
            // Requests already holding a loaded ad, their own or the placement's cached one, are
            // skipped rather than re-requested.
            if (adRequest.getLoadedAd().isAdLoaded()) {
                continue;
            }
            if (adRequest.getAdsPositionIndex() + offset <= max) {
                adRequest.loadAd();
            } else {
                break;
            }
        }
    }

    public void loadAll() {
        for (AdRequest adRequest : adRequestList) {
            adRequest.loadAd();
        }
    }

    @Override
    public void onError(Ad ad, String error, int feedNodeId, int suggestedPos) {
        if (adErrorListener != null) {
            adErrorListener.onError(ad, error, feedNodeId, suggestedPos);
        }
    }

    @Override
    public void onAdClicked(Ad ad, String placementId, int feedNodeId) {
        if (adClickListener != null) {
            adClickListener.onAdClicked(ad, placementId, feedNodeId);
        }
    }

    @Override
    public void addAd(int feedNoticeId, int adsPositionIndex, NativeAd ad) {
        // Only non-negative positions with a non-null ad are forwarded.
        if (adsPositionIndex >= 0 && ad != null) {
            if (adInsertListener != null) {
                adInsertListener.addAd(feedNoticeId, adsPositionIndex, ad);
            }
        }
    }

    /**
     * After this the list is empty, so later load and insert calls do nothing.
     */
    public void cancel() {
        for (AdRequest adRequest : adRequestList) {
            adRequest.cancelRequest();
        }
        adRequestList.clear();
    }

    /**
     * Inserts at most one ad, the first loaded, valid one in list order, with feed id 0. The
     * request stays in the list until notifyAdInserted removes it, so repeated calls offer the
     * same ad again.
     */
    public void tryInsertAd() {
        for (AdRequest adRequest : adRequestList) {
            final NativeAd ad = adRequest.getLoadedAd();
            if (ad.isAdLoaded() && !ad.isAdInvalidated()) {
                if (adInsertListener != null) {
                    adInsertListener.addAd(0, adRequest.getAdsPositionIndex(), ad);
                }
                break;
            }
        }
    }

    /**
     * Removes only the first request whose position equals pos; an unknown pos leaves the list
     * unchanged.
     */
    public void notifyAdInserted(int pos) {
        AdRequest found = null;
        for (AdRequest adRequest : adRequestList) {
            if (adRequest.getAdsPositionIndex() == pos) {
                found = adRequest;
                break;
            }
        }
        if (found != null) {
            adRequestList.remove(found);
        }
    }

    /**
     * Also clears the forwarding listeners, so callbacks still arriving from the SDK go nowhere.
     */
    public void reset() {
        cancel();
        adClickListener = null;
        adErrorListener = null;
        adInsertListener = null;
    }
}
