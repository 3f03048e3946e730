/*
 * Answers, for the tip feeds, whether impressions are tracked and when a cell counts as seen.
 * Every value is read from AppConfigHelper on each call; the lazily created singleton holds no
 * state of its own. Each per-lane switch also needs the overall tracking switch, and the
 * lane-level methods combine the server and analytics switches.
 */
package com.syvemex.truspertips.appconfig;

import com.syvemex.truspertips.utils.AppConfigHelper;

/**
 * Which tip impressions the feeds report, from the app config: tracking as a whole, and per lane
 * layout (one or two lanes) to the app's server and to the analytics service.
 */
public class TipImpressionConfig {

    private static TipImpressionConfig instance;

    public static synchronized TipImpressionConfig getInstance() {
        if (instance == null) {
            instance = new TipImpressionConfig();
        }
        return instance;
    }

    private boolean flag(String key) {
        // A missing key falls back to 0, so a switch is on only for a positive value; 0 and
        // negative values turn it off.
        return AppConfigHelper.getAppConfigIntValue(key, 0) > 0;
    }

    public boolean isTrackingEnable() {
        return flag("TipImpressionTrackingEnabled");
    }

    public boolean isOneLaneTrackingEnabled() {
        // With tracking 1, one-lane server 0 and one-lane analytics 1, this is true, because
        // either target is enough.
        return isOneLaneTrackingForTrusperEnable() || isOneLaneTrackingForAmplitudeEnable();
    }

    public boolean isTwoLaneTrackingEnabled() {
        return isTwoLaneTrackingForTrusperEnable() || isTwoLaneTrackingForAmplitudeEnable();
    }

    /** Share of a cell (0..1) that must be on screen for an impression; 0.5 by default. */
    public double getEligibleTipImpressionPercentageOfCell() {
        return AppConfigHelper.getAppConfigDoubleValue("TipImpressionPercentageOfCell", 0.5);
    }

    /** Seconds a cell must stay on screen for an impression; 1 by default. */
    public double getEligibleTipImpressionDuration() {
        return AppConfigHelper.getAppConfigDoubleValue("TipImpressionDuration", 1);
    }

    public boolean isOneLaneTrackingForTrusperEnable() {
        return isTrackingEnable() && flag("TipImpressionOneLaneServer");
    }

    public boolean isOneLaneTrackingForAmplitudeEnable() {
        return isTrackingEnable() && flag("TipImpressionOneLaneAnalytics");
    }

    public boolean isTwoLaneTrackingForTrusperEnable() {
        return isTrackingEnable() && flag("TipImpressionTwoLaneServer");
    }

    public boolean isTwoLaneTrackingForAmplitudeEnable() {
        return isTrackingEnable() && flag("TipImpressionTwoLaneAnalytics");
    }
}
