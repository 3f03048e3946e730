/*
 * Looks up the mode that the app config's presentation JSON sets for a tip's first campaign name,
 * and turns any missing or unreadable setting into NORMAL.
 */
package com.syvemex.truspertips.appconfig.objects;

import android.text.TextUtils;

import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.AppConfigHelper;

import org.json.JSONObject;

/**
 * How a campaign tip opens: as a normal tip, as a page of its products (in the app or in the
 * browser), or as the campaign's web page (in the app or in the browser). The app config maps
 * campaign names to these names, in any case.
 */
public enum CampaignPresentationMode {
    NORMAL,
    MULTI_PRODUCT_PER_TIP,
    MULTI_PRODUCT_PER_TIP_EXT_BROWSER,
    IN_APP_WEBVIEW,
    EXTERNAL_WEBVIEW;

    /** The mode the app config sets for the tip's first campaign; NORMAL when none. */
    public static CampaignPresentationMode getCampaignPresentationMode(MessageData data) {
        if (data == null || data.getCampaigNames() == null || data.getCampaigNames().isEmpty()) {
            return NORMAL;
        }
        String config = AppConfigHelper.getPresentationMode();
        if (TextUtils.isEmpty(config)) {
            return NORMAL;
        }
        try {
            // Expects a config shaped like {"campaign":{"<campaign name>":"in_app_webview"}}; only
            // the first of the tip's campaign names is looked up.
            JSONObject campaigns = new JSONObject(config).optJSONObject("campaign");
            String name = data.getCampaigNames().get(0);
            if (campaigns == null || campaigns.isNull(name)) {
                return NORMAL;
            }
            // The value is upper-cased before valueOf, so "in_app_webview" gives IN_APP_WEBVIEW;
            // an unknown value throws IllegalArgumentException and, like malformed JSON, ends in
            // the catch.
            return valueOf(campaigns.getString(name).toUpperCase());
        } catch (Exception e) {
            return NORMAL;
        }
    }
}
