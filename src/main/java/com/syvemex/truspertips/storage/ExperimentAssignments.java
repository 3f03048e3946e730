/*
 * Stores experiment assignments as text in a private preferences file of their own and reads them
 * back as on/off switches. setAlter replaces the whole file in one commit, and getAlter reads one
 * raw value. isMPEnabled and shouldUseSingleLane turn the stored text into booleans through isOn,
 * each with its own default for when nothing is stored.
 */
package com.syvemex.truspertips.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvemex.truspertips.ChajiApplication;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A/B experiment assignments sent in the start-up data ("ea.at"), kept in their own file.
 */
public class ExperimentAssignments {

    public static final String KEY_MP = "mp";
    public static final String KEY_SINGLE_LANE = "sl";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(TaSharedPreferencesManager.FileName.FILE_NAME_EXPERIMENT_ASSIGNMENTS, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the stored assignments with the given ones, each value kept as text.
     */
    public static void setAlter(JSONObject assignments) {
        if (assignments == null) {
            return;
        }
        // The editor's clear is applied before its puts when committed, so keys missing from the
        // new assignments are dropped instead of lingering from an earlier run.
        SharedPreferences.Editor editor = getPrefs(ChajiApplication.getInstance()).edit().clear();
        Iterator<String> keys = assignments.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and booleans into text, so a value of 1 or true is stored as
            // "1" or "true".
            editor.putString(key, assignments.optString(key));
        }
        // commit writes synchronously, so a read right after setAlter already sees the new values.
        editor.commit();
    }

    public static String getAlter(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    /**
     * The shop (marketplace) is on unless an assignment turns it off.
     */
    public static boolean isMPEnabled() {
        // The default is "1", so with no stored value the shop stays enabled.
        return isOn(getAlter(ChajiApplication.getInstance(), KEY_MP, "1"));
    }

    public static boolean shouldUseSingleLane(Context context) {
        // The default is "0", so single lane stays off until an assignment turns it on.
        return isOn(getAlter(context, KEY_SINGLE_LANE, "0"));
    }

    private static boolean isOn(String value) {
        // "1", "true" in any letter case, or "b" in any letter case count as on; anything else,
        // null included, is off. For example "B" is on, while "0" or "a" is off.
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "b".equalsIgnoreCase(value);
    }
}
