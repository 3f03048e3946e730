/*
 * Stores app data in the persistent preferences file through the put and get helpers inherited
 * from TaSharedPreferences. getInstance creates one process-wide instance bound to the application
 * context. Strings, booleans and string sets are stored as they are. Lists of reminders,
 * announcements, categories and product configs go through one Gson instance as JSON text and come
 * back through fromJson, which turns empty or unparsable text into null. Several keys are built
 * from a prefix plus an id or type, and tip topics are kept as raw JSON that is parsed again on
 * every read.
 */
package com.syvemex.truspertips.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.api.netbean.base.Announcement;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Preferences that survive logout: TaSharedPreferencesManager.clear() skips this file.
 */
public class TaPersistentPreferences extends TaSharedPreferences {

    private static final String TAG = "TaPersistentPreferences";

    /**
     * These constants are the stored preference names themselves, so renaming one leaves data
     * saved under the old name unreachable.
     */
    public static class Key {
        public static final String KEY_GUEST_TOKEN = "KEY_GUEST_TOKEN";
        public static final String KEY_USED_ANONYMOUS_TOKENS = "KEY_USED_ANONYMOUS_TOKENS";
        public static final String KEY_LOGIN_EMAIL = "KEY_LOGIN_EMAIL";
        public static final String KEY_LOGIN_PASSWORD = "KEY_LOGIN_PASSWORD";
        public static final String KEY_JOURNEY_ID = "KEY_JOURNEY_ID";
        /**
         * Prefix keys take a suffix: journey 42 gives "KEY_JOURNEY_TYPE_42". The ENURSE prefixes
         * work the same way with the journey id.
         */
        public static final String KEY_JOURNEY_TYPE_PREFIX = "KEY_JOURNEY_TYPE_";
        public static final String KEY_ENURSE_TYPE_PREFIX = "KEY_ENURSE_TYPE_";
        public static final String KEY_ENURSE_CODE_PREFIX = "KEY_ENURSE_CODE_";
        public static final String KEY_ENURSE_LAST_DAY_PREFIX = "KEY_ENURSE_LAST_DAY_";
        public static final String KEY_FIRST_TIME_FOR_ENURSE_TAB = "KEY_FIRST_TIME_FOR_ENURSE_TAB";
        /**
         * This prefix is followed by the lower-cased reminder type, for example
         * "KEY_CREAM_REMINDERS_spot".
         */
        public static final String KEY_CREAM_REMINDERS_PREFIX = "KEY_CREAM_REMINDERS_";
        public static final String KEY_TIP_TOPIC_DATA_LIST = "KEY_TIP_TOPIC_DATA_LIST";
        public static final String KEY_HOME_ANNOUNCEMENTS = "KEY_HOME_ANNOUNCEMENTS";
        public static final String KEY_COMMUNITY_ANNOUNCEMENTS = "KEY_COMMUNITY_ANNOUNCEMENTS";
        public static final String KEY_REWARDS_ANNOUNCEMENTS = "KEY_REWARDS_ANNOUNCEMENTS";
        public static final String KEY_REWARD_CATEGORIES = "KEY_REWARD_CATEGORIES";
        public static final String KEY_CACHED_MP_CATEGORIES = "KEY_CACHED_MP_CATEGORIES";
        public static final String KEY_FACE_RX_PRODUCT_CONFIGS = "KEY_FACE_RX_PRODUCT_CONFIGS";
    }

    /**
     * Reminder type suffixes for getCreamReminders and setCreamReminders. They are already lower
     * case, so they reach the key unchanged.
     */
    public static final String REMINDER_NIGHT = "night";
    public static final String REMINDER_DAY = "day";
    public static final String REMINDER_SPOT = "spot";
    public static final String REMINDER_NECK = "neck";
    public static final String REMINDER_SPOT_PEEL = "peel";
    public static final String REMINDER_PRIVATE = "private";

    private static TaPersistentPreferences instance;
    /**
     * One Gson instance serves every save and every fromJson call.
     */
    private final Gson gson = new Gson();

    public static TaPersistentPreferences getInstance(Context context) {
        synchronized (TaPersistentPreferences.class) {
            // Creation and setupEditor run in the same synchronized block, so no other caller can
            // get the instance before its editor is set.
            if (instance == null) {
                instance = new TaPersistentPreferences();
                // The application context outlives any Activity passed in, so the singleton holds
                // no screen. Only the first call's context is used; later calls ignore theirs.
                instance.setupEditor(TaSharedPreferencesManager.FileName.PREF_PERSISTENT, context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
        }
        return instance;
    }

    // guest session
    public String getGuestToken() {
        // A missing token reads as "", never null.
        return getString(Key.KEY_GUEST_TOKEN, "");
    }

    public void setGuestToken(String token) {
        // A null or empty token removes the key, so getGuestToken then returns its "" default
        // rather than a stored empty string.
        if (TextUtils.isEmpty(token)) {
            remove(Key.KEY_GUEST_TOKEN);
        } else {
            putString(Key.KEY_GUEST_TOKEN, token);
        }
    }

    public void saveUsedAnonymousToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            // Works on a copy of the stored set rather than on the set that getStringSet returned,
            // so that instance is never changed in place. Adding a token already present leaves
            // the saved set as it was.
            Set<String> used = new HashSet<>(getStringSet(Key.KEY_USED_ANONYMOUS_TOKENS, new HashSet<String>()));
            used.add(token);
            putStringSet(Key.KEY_USED_ANONYMOUS_TOKENS, used);
        }
    }

    // last login account: first = email, second = password ("" once an account is saved: the password is not kept here)
    public Pair<String, String> getLoginAccountInfo() {
        return new Pair<>(getString(Key.KEY_LOGIN_EMAIL, ""), getString(Key.KEY_LOGIN_PASSWORD, ""));
    }

    public void setLoginAccountInfo(String email, String password) {
        // A null email is stored as "".
        putString(Key.KEY_LOGIN_EMAIL, email == null ? "" : email);
        // this file survives logout: the password is not stored in it in plain text (Smart Lock keeps it)
        remove(Key.KEY_LOGIN_PASSWORD);
    }

    // eNurse journey
    public String getJourneyId() {
        return getString(Key.KEY_JOURNEY_ID, "");
    }

    public void setJourneyId(String journeyId) {
        putString(Key.KEY_JOURNEY_ID, journeyId);
    }

    public String getJourneyTypeStr(int journeyId) {
        return getString(Key.KEY_JOURNEY_TYPE_PREFIX + journeyId, "");
    }

    public void saveJourneyTypeStr(int journeyId, String rxType) {
        putString(Key.KEY_JOURNEY_TYPE_PREFIX + journeyId, rxType);
    }

    public String getENurseTypeStr(int journeyId) {
        return getString(Key.KEY_ENURSE_TYPE_PREFIX + journeyId, "");
    }

    public void saveENurseTypeStr(int journeyId, String rxType) {
        putString(Key.KEY_ENURSE_TYPE_PREFIX + journeyId, rxType);
    }

    public String getENurseCode(int journeyId) {
        return getString(Key.KEY_ENURSE_CODE_PREFIX + journeyId, "");
    }

    public void saveENurseCode(int journeyId, String code) {
        putString(Key.KEY_ENURSE_CODE_PREFIX + journeyId, code);
    }

    public String getENurseLastDayStr(int journeyId) {
        return getString(Key.KEY_ENURSE_LAST_DAY_PREFIX + journeyId, "");
    }

    public boolean isFirstTimeForEnurseTab() {
        // Defaults to true until markNotFirstTimeForEnurseTab has stored false.
        return getBoolean(Key.KEY_FIRST_TIME_FOR_ENURSE_TAB, true);
    }

    public void markNotFirstTimeForEnurseTab() {
        putBoolean(Key.KEY_FIRST_TIME_FOR_ENURSE_TAB, false);
    }

    // treatment reminders, one JSON list per reminder type; "Night" and "night" name the same list (REMINDER_*)
    public List<Reminder> getCreamReminders(String type) {
        // String.valueOf turns a null type into "null" instead of throwing. Locale.US keeps
        // lower-casing stable under locales such as Turkish, where "I" would not become "i".
        List<Reminder> list = fromJson(getString(Key.KEY_CREAM_REMINDERS_PREFIX + String.valueOf(type).toLowerCase(java.util.Locale.US), ""),
                new TypeToken<List<Reminder>>() {
                }.getType());
        // A missing or unreadable list comes back as a new empty list, so this getter never
        // returns null.
        return list != null ? list : new ArrayList<Reminder>();
    }

    public void setCreamReminders(String type, List<Reminder> reminders) {
        // A null list is saved as "[]", so the next read gives an empty list.
        putString(Key.KEY_CREAM_REMINDERS_PREFIX + String.valueOf(type).toLowerCase(java.util.Locale.US), gson.toJson(reminders == null ? new ArrayList<Reminder>() : reminders));
    }

    public List<Reminder> getNightCreamReminders() {
        return getCreamReminders(REMINDER_NIGHT);
    }

    public List<Reminder> getDayCreamReminders() {
        return getCreamReminders(REMINDER_DAY);
    }

    public List<Reminder> getSpotCreamReminders() {
        return getCreamReminders(REMINDER_SPOT);
    }

    public List<Reminder> getNeckCreamReminders() {
        return getCreamReminders(REMINDER_NECK);
    }

    public List<Reminder> getSpotPeelReminders() {
        return getCreamReminders(REMINDER_SPOT_PEEL);
    }

    public List<Reminder> getPrivateCreamReminders() {
        return getCreamReminders(REMINDER_PRIVATE);
    }

    // tip topics: the raw "ttdl" object of the init answer
    public void saveTipTopicDataList(String json) {
        putString(Key.KEY_TIP_TOPIC_DATA_LIST, json);
    }

    /**
     * @param group "a", "f" or "n" for one group of the stored topics; empty for "a", all of them
     */
    public List<TipTopicData> getTipTopicDataList(String group) {
        List<TipTopicData> list = new ArrayList<>();
        String json = getString(Key.KEY_TIP_TOPIC_DATA_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        String[] groups = {"a", "f", "n"};
        // These types run parallel to groups: "a" is type 2, "f" is type 0 and "n" is type 1. For
        // group "n", the loop matches at index 2 and tags every topic with type 1.
        int[] types = {2, 0, 1};
        // "a" holds every topic; "f" and "n" repeat some of them, so an empty group reads "a" only.
        String wanted = TextUtils.isEmpty(group) ? "a" : group;
        try {
            JSONObject ttl = new JSONObject(json);
            for (int i = 0; i < groups.length; i++) {
                // A group name other than a, f or n matches nothing and yields an empty list.
                if (wanted.equals(groups[i]) && !ttl.isNull(groups[i])) {
                    // getString returns the array's JSON text when the value is an array, so a
                    // group parses whether it was stored as an array or as a string holding one.
                    JSONArray array = new JSONArray(ttl.getString(groups[i]));
                    for (int j = 0; j < array.length(); j++) {
                        TipTopicData td = new TipTopicData(array.getJSONObject(j), types[i]);
                        td.setTopicType(types[i]);
                        // Every topic read here is treated as top level.
                        td.setParentTopicID(0);
                        list.add(td);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse error ends the read, but topics added before it are still returned.
            LogUtils.w(TAG, "getTipTopicDataList: " + e);
        }
        return list;
    }

    public SparseArray<TipTopicData> getTipTopicDataIdArray() {
        SparseArray<TipTopicData> array = new SparseArray<>();
        // Reads group "a" and indexes each topic and its direct children by id. Deeper levels are
        // not visited, and a later entry with the same id replaces the earlier one.
        for (TipTopicData data : getTipTopicDataList("")) {
            array.put(data.getTopicID(), data);
            if (data.getTipTopicDataList() != null) {
                for (TipTopicData child : data.getTipTopicDataList()) {
                    array.put(child.getTopicID(), child);
                }
            }
        }
        return array;
    }

    // announcements
    public void saveHomeAnnouncements(List<Announcement> announcements) {
        // Gson writes a null list as "null", which fromJson reads back as null.
        putString(Key.KEY_HOME_ANNOUNCEMENTS, gson.toJson(announcements));
    }

    public List<Announcement> getHomeAnnouncements() {
        // Unlike the reminder getters, the announcement getters may return null when nothing was
        // saved or parsing fails.
        return getAnnouncements(Key.KEY_HOME_ANNOUNCEMENTS);
    }

    public void saveCommunityAnnouncements(List<Announcement> announcements) {
        putString(Key.KEY_COMMUNITY_ANNOUNCEMENTS, gson.toJson(announcements));
    }

    public List<Announcement> getCommunityAnnouncements() {
        return getAnnouncements(Key.KEY_COMMUNITY_ANNOUNCEMENTS);
    }

    public void saveRewardsAnnouncements(List<Announcement> announcements) {
        putString(Key.KEY_REWARDS_ANNOUNCEMENTS, gson.toJson(announcements));
    }

    public List<Announcement> getRewardsAnnouncements() {
        return getAnnouncements(Key.KEY_REWARDS_ANNOUNCEMENTS);
    }

    private List<Announcement> getAnnouncements(String key) {
        // The anonymous TypeToken subclass keeps the List element type at runtime. Gson needs it
        // to build Announcement objects rather than generic maps.
        return fromJson(getString(key, ""), new TypeToken<List<Announcement>>() {
        }.getType());
    }

    public void saveRewardCategories(String json) {
        // Stored as raw text, with no parsing or check.
        putString(Key.KEY_REWARD_CATEGORIES, json);
    }

    // shop categories cache
    public void saveCachedMPCategories(List<MPCategory2> categories) {
        putString(Key.KEY_CACHED_MP_CATEGORIES, gson.toJson(categories));
    }

    public List<MPCategory2> getCachedMPCategories() {
        return fromJson(getString(Key.KEY_CACHED_MP_CATEGORIES, ""), new TypeToken<List<MPCategory2>>() {
        }.getType());
    }

    // FaceRx product configs
    public void saveFaceRxProductConfigs(List<FaceRxProductConfig> configs) {
        putString(Key.KEY_FACE_RX_PRODUCT_CONFIGS, gson.toJson(configs));
    }

    public List<FaceRxProductConfig> getFaceRxProductConfigs() {
        return fromJson(getString(Key.KEY_FACE_RX_PRODUCT_CONFIGS, ""), new TypeToken<List<FaceRxProductConfig>>() {
        }.getType());
    }

    private <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            // Nothing saved yet reads as null, so callers of these list getters must handle null.
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.w(TAG, "fromJson: " + e);
            return null;
        }
    }
}
