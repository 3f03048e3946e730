/*
 * Keeps per-user settings and cached account data in a dedicated SharedPreferences file, through
 * typed getters and setters built on TaSharedPreferences. One lazily created instance is shared,
 * and creating it moves every value whose key name appears among the Key constants out of the
 * default preferences into this file. Most accessors pair a get and a put on one key, and some add
 * guards such as dropping negatives or keeping only a newer timestamp. Structured data
 * (membership, journey, doctor user, notations, cart) is stored as JSON text and parsed again on
 * each read, so no parsed state is held in memory. Token validity is judged from a timestamp
 * written alongside the token.
 */
package com.syvemex.truspertips.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.netbean.journey.JourneyCalendarData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.model.MembershipModel;
import com.syvemex.truspertips.model.heydoc.HeyDocUser;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TaUserPreference extends TaSharedPreferences {

    /**
     * Each constant's value is both a storage key and an entry in the migration list that
     * getInstance builds by reading this class's static members, so a key added here is also moved
     * out of the default preferences. The two PREFIX values are not full keys: a prescription UUID
     * is appended to them, so only the bare prefix string itself would ever match during
     * migration.
     */
    public static class Key {
        public static final String KEY_SHOW_NEW_FOLLOWED_TIPS_GUIDE = "KEY_SHOW_NEW_FOLLOWED_TIPS_GUIDE";
        public static final String KEY_ORDER_EMAIL = "KEY_ORDER_EMAIL";
        public static final String KEY_SAVE_CARD = "KEY_SAVE_CARD";
        public static final String KEY_SHOW_SUBSCRIPTION_RED_DOT = "KEY_SHOW_SUBSCRIPTION_RED_DOT";
        public static final String KEY_SHOW_MUSES_TAB_MEMBER_POPUP_TIMES = "KEY_SHOW_MUSES_TAB_MEMBER_POPUP_TIMES";
        public static final String KEY_SHOW_MUSE_POPUP_WHEN_ADD_PRODUCT_TO_TIP = "KEY_SHOW_MUSE_POPUP_WHEN_ADD_PRODUCT_TO_TIP";
        public static final String KEY_SHOW_MUSE_POPUP_WHEN_FIRST_CREATE_TIP = "KEY_SHOW_MUSE_POPUP_WHEN_FIRST_CREATE_TIP";
        public static final String KEY_DISMISSED_ANNOUNCEMENTS = "KEY_DISMISSED_ANNOUNCEMENTS";
        public static final String KEY_SHOW_CAPTION_GUIDE = "KEY_SHOW_CAPTION_GUIDE";
        public static final String KEY_VTIP_TUTORIAL = "KEY_VTIP_TUTORIAL";
        public static final String KEY_SHOW_SHARE_TIP_POPUP = "KEY_SHOW_SHARE_TIP_POPUP";
        public static final String KEY_SHOW_FINGER_TO_HOT_TIP_GUIDE = "KEY_SHOW_FINGER_TO_HOT_TIP_GUIDE";
        public static final String KEY_NEWEST_FOLLOWED_TIPS_SORT_KEY = "KEY_NEWEST_FOLLOWED_TIPS_SORT_KEY";
        public static final String KEY_LAST_UNREAD_MESSAGE_NUMBER = "KEY_LAST_UNREAD_MESSAGE_NUMBER";
        public static final String KEY_LAST_BUYER_ORDER_TIMESTAMP = "lastBuyerOrderTimestamp";
        public static final String KEY_MUSE_MEMBERSHIP_DATA = "KEY_MUSE_MEMBERSHIP_DATA";
        public static final String KEY_GUEST_USER_NAME_TMP = "KEY_GUEST_USER_NAME_TMP";
        @Deprecated
        public static final String KEY_HEY_DOCTOR_TOKEN = "KEY_HEY_DOCTOR_TOKEN";
        @Deprecated
        public static final String KEY_HEY_DOCTOR_TOKEN_TIMESTAMP = "KEY_HEY_DOCTOR_TOKEN_TIMESTAMP";
        public static final String KEY_TEA_DOCTOR_TOKEN = "KEY_TEA_DOCTOR_TOKEN";
        public static final String KEY_TEA_DOCTOR_TOKEN_TIMESTAMP = "KEY_TEA_DOCTOR_TOKEN_TIMESTAMP";
        @Deprecated
        public static final String KEY_TEA_DOCTOR_USER_ID = "KEY_TEA_DOCTOR_USER_ID";
        public static final String KEY_TEA_DOCTOR_USER_AGE = "KEY_TEA_DOCTOR_USER_AGE";
        public static final String KEY_TEA_DOCTOR_USER_GENDER = "KEY_TEA_DOCTOR_USER_GENDER";
        @Deprecated
        public static final String KEY_HEY_DOCTOR_USER = "KEY_HEY_DOCTOR_USER";
        @Deprecated
        public static final String KEY_HEY_DOCTOR_LATEST_VISIT_ID = "KEY_HEY_DOCTOR_LATEST_VISIT_ID"; // deprecated

        @Deprecated
        public static final String KEY_JOURNEY_PROGRESS_DATA = "KEY_JOURNEY_PROGRESS_DATA"; // deprecated
        public static final String KEY_JOURNEY_CALENDAR_DATA = "KEY_JOURNEY_CALENDAR_DATA";

        public static final String KEY_CONTINUE_VISIT_ID = "KEY_CONTINUE_VISIT_ID";
        @Deprecated
        public static final String KEY_BOTH_VISIT_IDS = "KEY_BOTH_VISIT_IDS";
        @Deprecated
        public static final String KEY_USER_LAST_SEEDS = "KEY_USER_LAST_SEEDS"; // deprecated

        public static final String KEY_USER_NOTATIONS = "KEY_USER_NOTATIONS";
        public static final String KEY_NEW_TO_ENURSE = "KEY_NEW_TO_ENURSE";
        public static final String KEY_ENURSE_FIRST_CHECK = "KEY_ENURSE_FIRST_CHECK";
        public static final String KEY_SHOW_ENURSE_CALENDAR_GUIDE = "KEY_SHOW_ENURSE_CALENDAR_GUIDE";
        public static final String KEY_TRAFFIC_SOURCE_SURVEY = "KEY_TRAFFIC_SOURCE_SURVEY";
        public static final String KEY_PRESCRIPTION_REJECTED_POPUP_PREFIX = "KEY_PRESCRIPTION_REJECTED_POPUP_PREFIX_";
        public static final String KEY_PRESCRIPTION_PAYMENT_FAILED_POPUP_PREFIX = "KEY_PRESCRIPTION_PAYMENT_FAILED_POPUP_PREFIX_";
        public static final String KEY_REMIND_SAMPLE_BOX_IN_CART = "KEY_REMIND_SAMPLE_BOX_IN_CART";
        @Deprecated
        public static final String KEY_BUY_FIRST_TIME = "KEY_BUY_FIRST_TIME";
        public static final String KEY_RX_FEED_CART = "KEY_RX_FEED_CART";
    }

    /**
     * Created at most once per process, inside the class lock in getInstance.
     */
    private static TaUserPreference instance;

    /**
     * Holding the class lock across creation and migration makes concurrent first callers wait
     * until the values have moved, so none of them can read this file half-filled. The context is
     * used only by the call that creates the instance.
     */
    public static TaUserPreference getInstance(Context context) {
        synchronized (TaUserPreference.class) {
            if (instance == null) {
                instance = new TaUserPreference();
                // Must run before the migration loop, because the loop writes through the editor
                // that this call prepares.
                instance.setupEditor("FILE_USER_PREFERENCE", context);
                // Move known keys from the default preferences into this file
                SharedPreferences defPrefs = TrusperUtils.getPrefs(context);
                SharedPreferences.Editor defEditor = defPrefs.edit();
                Map<String, ?> defAll = defPrefs.getAll();
                // Keys are matched exactly by name, so keys built at runtime (prefix plus UUID, or
                // arbitrary keys passed to isFirstTime or isEnabled) stay in the default
                // preferences.
                Object[] objKeys = TrusperUtils.getAllStaticMemberValues(Key.class);
                if (objKeys != null) {
                    for (Object objKey : objKeys) {
                        String key = String.valueOf(objKey);
                        if (!TextUtils.isEmpty(key) && defAll.containsKey(key)) {
                            Object obj = defAll.get(key);
                            // The six branches cover every value type SharedPreferences can hold,
                            // and each copy keeps the original type so the typed getters still
                            // read it correctly.
                            if (obj instanceof String) {
                                String val = (String) obj;
                                instance.editor.putString(key, val);
                            } else if (obj instanceof Boolean) {
                                boolean val = (boolean) obj;
                                instance.editor.putBoolean(key, val);
                            } else if (obj instanceof Integer) {
                                int val = (int) obj;
                                instance.editor.putInt(key, val);
                            } else if (obj instanceof Float) {
                                float val = (float) obj;
                                instance.editor.putFloat(key, val);
                            } else if (obj instanceof Long) {
                                long val = (long) obj;
                                instance.editor.putLong(key, val);
                            } else if (obj instanceof Set) {
                                Set<String> val = (Set) obj;
                                instance.editor.putStringSet(key, val);
                            }
                            // The key is removed from the default file whichever branch ran, so a
                            // later getInstance in a new process finds nothing left to move and
                            // the copy is not repeated.
                            defEditor.remove(key);
                        }
                    }
                    // Both commits are synchronous, and they are skipped entirely when no key list
                    // comes back, so neither file changes in that case.
                    defEditor.commit();
                    instance.editor.commit();
                }
            }
        }

        return instance;
    }

    public String getOrderEmail(String defaultValue) {
        return getString(Key.KEY_ORDER_EMAIL, defaultValue);
    }

    public void putOrderEmail(String email) {
        putString(Key.KEY_ORDER_EMAIL, email);
    }

    public boolean isSaveCard() {
        // Defaults to true, so card saving counts as on until the user turns it off.
        return getBoolean(Key.KEY_SAVE_CARD, true);
    }

    public void setSaveCard(boolean isSave) {
        putBoolean(Key.KEY_SAVE_CARD, isSave);
    }

    /**
     * Inverts the stored flag: nothing stored reads as false, so the guide is needed; after
     * setShowCaptionGuide(true) this returns false. The argument to the setter therefore means the
     * guide has been shown.
     */
    public boolean needShowCaptionGuilde() {
        return !getBoolean(Key.KEY_SHOW_CAPTION_GUIDE, false);
    }

    public void setShowCaptionGuide(boolean show) {
        putBoolean(Key.KEY_SHOW_CAPTION_GUIDE, show);
    }

    /**
     * Same inverted pattern as the caption guide: true until setShowFinger2HotTipGuide(true) is
     * called.
     */
    public boolean needShowFinger2HotTipGuilde() {
        return !getBoolean(Key.KEY_SHOW_FINGER_TO_HOT_TIP_GUIDE, false);
    }

    public void setShowFinger2HotTipGuide(boolean show) {
        putBoolean(Key.KEY_SHOW_FINGER_TO_HOT_TIP_GUIDE, show);
    }


    public String getNewestFollowedTipsSortKey() {
        return getString(Key.KEY_NEWEST_FOLLOWED_TIPS_SORT_KEY, "");
    }

    public void saveNewestFollowedTipsSortKey(String key) {
        putString(Key.KEY_NEWEST_FOLLOWED_TIPS_SORT_KEY, key);
    }

    /**
     * Works with any key: an unseen key reads as true, and markNotFirstTime writes false, after
     * which it reads false for good unless the key is removed.
     */
    public boolean isFirstTime(String key) {
        return getBoolean(key, true);
    }

    public void markNotFirstTime(String key) {
        putBoolean(key, false);
    }

    /**
     * Opposite default to isFirstTime: an unseen key reads as disabled.
     */
    public boolean isEnabled(String key) {
        return getBoolean(key, false);
    }

    public void setEnabled(String key, boolean enable) {
        putBoolean(key, enable);
    }

    public int getLastUnReadMessageNumber() {
        return getInt(Key.KEY_LAST_UNREAD_MESSAGE_NUMBER, 0);
    }

    public void setLastUnReadMessageNum(int num) {
        // Negative counts are ignored and the previous value stays; zero is stored.
        if (num >= 0) {
            putInt(Key.KEY_LAST_UNREAD_MESSAGE_NUMBER, num);
        }
    }

    public long getLastBuyerOrderTimesamp() {
        return getLong(Key.KEY_LAST_BUYER_ORDER_TIMESTAMP, 0);
    }

    public void setLastBuyerOrderTimesamp(long timestamp) {
        // Only moves forward. With 1000 stored, a call with 900 changes nothing and a call with
        // 1200 stores 1200. Since the default is 0, the first call needs a value above zero to be
        // stored.
        if (timestamp > getLastBuyerOrderTimesamp()) {
            putLong(Key.KEY_LAST_BUYER_ORDER_TIMESTAMP, timestamp);
        }
    }

    @Deprecated
    public long getLastSeeds() {
        // Returns -1 when nothing is stored, which setLastSeeds can never write because it rejects
        // negatives.
        return getLong(Key.KEY_USER_LAST_SEEDS, -1);
    }

    @Deprecated
    public void setLastSeeds(long seeds) {
        // Negative values are dropped, so -1 keeps meaning that no value was ever saved.
        if (seeds >= 0) {
            putLong(Key.KEY_USER_LAST_SEEDS, seeds);
        }
    }

    /**
     * Stores the raw JSON text as given; it is only checked when getMuseMembershipData parses it.
     */
    public void setMuseMembershipData(String data) {
        putString(Key.KEY_MUSE_MEMBERSHIP_DATA, data);
    }

    public MembershipModel getMuseMembershipData() {
        // When nothing is stored, the empty default is not valid JSON, so the JSONException branch
        // returns null; callers must handle null both for a missing value and for corrupt text.
        String data = getString(Key.KEY_MUSE_MEMBERSHIP_DATA, "");
        try {
            MembershipModel model = new MembershipModel(new JSONObject(data));
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Deprecated
    public boolean isMuse() {
        MembershipModel model = getMuseMembershipData();
        // A null model, meaning missing or unparsable data, counts as not a member.
        return (model != null && model.isMuse());
    }

    public int getShowedMusesTabMemberPopupTimes() {
        return getInt(Key.KEY_SHOW_MUSES_TAB_MEMBER_POPUP_TIMES, 0);
    }

    public void setShowedMusesTabMemberPopupTimes(int times) {
        putInt(Key.KEY_SHOW_MUSES_TAB_MEMBER_POPUP_TIMES, times);
    }

    public Set<String> getDismissedAnnouncements() {
        // A new empty set is passed as the default, so the first call with nothing stored still
        // returns a usable set.
        return getStringSet(Key.KEY_DISMISSED_ANNOUNCEMENTS, new HashSet<String>());
    }


    /**
     * Read, add, write back: the whole set is rewritten each time, and adding an id that is
     * already present leaves its contents unchanged.
     */
    public void addDismissedAnnouncement(String anncounement) {
        Set<String> set = getDismissedAnnouncements();
        set.add(anncounement);
        putStringSet(Key.KEY_DISMISSED_ANNOUNCEMENTS, set);
    }

    public void setGuestUserTempName(String name) {
        putString(Key.KEY_GUEST_USER_NAME_TMP, name);
    }

    public String getGuestUserTempName() {
        return getString(Key.KEY_GUEST_USER_NAME_TMP, "");
    }

    @Deprecated
    public void setHeyDoctorToken(String token) {
        putString(Key.KEY_HEY_DOCTOR_TOKEN, token);
        // The timestamp is refreshed on every save, which restarts the window that
        // isHeyDoctorTokenValid measures.
        putLong(Key.KEY_HEY_DOCTOR_TOKEN_TIMESTAMP, System.currentTimeMillis());
    }

    @Deprecated
    public String getHeyDoctorToken() {
        return getString(Key.KEY_HEY_DOCTOR_TOKEN, "");
    }

    @Deprecated
    public boolean hasHeyDoctorToken() {
        return !TextUtils.isEmpty(getHeyDoctorToken());
    }

    @Deprecated
    public boolean isHeyDoctorTokenValid() {
        if (!hasHeyDoctorToken())
            return false;
        // With no timestamp stored the default 0 makes the interval the whole epoch span, so the
        // token reads as expired.
        long heyDocTokenUpdateTimestamp = getLong(Key.KEY_HEY_DOCTOR_TOKEN_TIMESTAMP, 0);
        long interval = System.currentTimeMillis() - heyDocTokenUpdateTimestamp;
        // The window is 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes since the last
        // setHeyDoctorToken.
        boolean valid = interval < 30 * 60 * 1000;
        return valid;
    }

    @Deprecated
    public void saveHeyDoctorUser(HeyDocUser user) {
        // A null user is ignored and any previously saved user stays.
        if (user != null) {
            Gson gson = new Gson();
            String json = gson.toJson(user);
            putString(Key.KEY_HEY_DOCTOR_USER, json);
        }
    }

    @Deprecated
    public HeyDocUser getHeyDoctorUser() {
        // Empty or missing JSON yields null without calling Gson.
        String json = getString(Key.KEY_HEY_DOCTOR_USER, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, HeyDocUser.class);
        } else {
            return null;
        }
    }

    public void setTeaDoctorToken(String token) {
        putString(Key.KEY_TEA_DOCTOR_TOKEN, token);
        // Written together with the token so isTeaDoctorTokenValid can measure age from this
        // moment.
        putLong(Key.KEY_TEA_DOCTOR_TOKEN_TIMESTAMP, System.currentTimeMillis());
    }

    public String getTeaDoctorToken() {
        return getString(Key.KEY_TEA_DOCTOR_TOKEN, "");
    }

    public boolean hasTeaDoctorToken() {
        return !TextUtils.isEmpty(getTeaDoctorToken());
    }

    public boolean isTeaDoctorTokenValid() {
        if (!hasTeaDoctorToken())
            return false;
        long heyDocTokenUpdateTimestamp = getLong(Key.KEY_TEA_DOCTOR_TOKEN_TIMESTAMP, 0);
        long interval = System.currentTimeMillis() - heyDocTokenUpdateTimestamp;
        // The window is 12 * 60 * 60 * 1000 = 43,200,000 ms, 12 hours, which still fits in an int,
        // so the product does not overflow before being compared with the long interval.
        boolean valid = interval < 12 * 60 * 60 * 1000;
        return valid;
    }

    public long getTeaDoctorUserId() {
        // Reads the id from the application-wide user data returned by TrusperUtils.getUserData,
        // not from the key that saveTeaDoctorUserId writes.
        return TrusperUtils.getUserData(ChajiApplication.getInstance()).getUserId();
    }

    public void saveTeaDoctorUserId(long userId) {
        putLong(Key.KEY_TEA_DOCTOR_USER_ID, userId);
    }

    public int getTeaDoctorUserAge() {
        // Returns -1 when no age has been saved, and saveTeaDoctorUserAge never stores that value.
        return getInt(Key.KEY_TEA_DOCTOR_USER_AGE, -1);
    }

    public void saveTeaDoctorUserAge(int age) {
        // Ages of zero or below are ignored and the earlier age stays, so -1 on read means that no
        // positive age was ever stored.
        if (age > 0) {
            putInt(Key.KEY_TEA_DOCTOR_USER_AGE, age);

        }
    }

    public String getTeaDoctorUserGender() {
        return getString(Key.KEY_TEA_DOCTOR_USER_GENDER, "");
    }

    public void saveTeaDoctorUserGender(String gender) {
        putString(Key.KEY_TEA_DOCTOR_USER_GENDER, gender);
    }

    /**
     * A null user changes nothing. Each field is written only when present, so a user with no date
     * of birth or gender keeps the age and gender saved earlier.
     */
    public void saveTeaDoctorUser(TeaDocUserData user) {
        if (user != null) {
            // The value of getI is stored under KEY_TEA_DOCTOR_USER_ID.
            saveTeaDoctorUserId(user.getI());
            String dob = user.getDob();
            if (!TextUtils.isEmpty(dob)) {
                try {
                    // The date of birth must look like 2000-01-31. Text that fails to parse is
                    // logged and no age is saved; an age computed as zero or less is also dropped
                    // by saveTeaDoctorUserAge.
                    Date dobDate = new SimpleDateFormat("yyyy-MM-dd").parse(dob);
                    Calendar birthDay = Calendar.getInstance();
                    birthDay.setTime(dobDate);
                    int age = TrusperUtils.getAgeByBirthday(birthDay);
                    saveTeaDoctorUserAge(age);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(user.getG())){
                String gender = user.getG();
                saveTeaDoctorUserGender(gender);
            }
        }
    }

    public boolean hasTeaDoctorAgeAndGenderInfo() {
        // True only after both a positive age and a non-empty gender have been stored, for example
        // by saveTeaDoctorUser.
        return getTeaDoctorUserAge() > 0 && !TextUtils.isEmpty(getTeaDoctorUserGender());
    }

    @Deprecated
    public void saveLatestVisitId(int visiId) {
        putInt(Key.KEY_HEY_DOCTOR_LATEST_VISIT_ID, visiId);
    }

    @Deprecated
    public int getLatestVisitId() {
        return getInt(Key.KEY_HEY_DOCTOR_LATEST_VISIT_ID, 0);
    }

    @Deprecated
    public JourneyProgressData getJourneyProgressData() {
        // Same empty-means-null rule as getJourneyCalendarData.
        String str = getString(Key.KEY_JOURNEY_PROGRESS_DATA, "");
        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            return gson.fromJson(str, JourneyProgressData.class);
        }
        return null;
    }

    @Deprecated
    public void setJourneyProgressData(JourneyProgressData journeyProgressData) {
        // Null input is ignored rather than clearing the stored value.
        if (journeyProgressData != null) {
            Gson gson = new Gson();
            String str = gson.toJson(journeyProgressData);
            putString(Key.KEY_JOURNEY_PROGRESS_DATA, str);
        }
    }

    public JourneyCalendarData getJourneyCalendarData() {
        // Nothing stored gives null; otherwise Gson builds a new object from the saved JSON each
        // call.
        String str = getString(Key.KEY_JOURNEY_CALENDAR_DATA, "");
        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            return gson.fromJson(str, JourneyCalendarData.class);
        }
        return null;
    }

    public void setJourneyCalendarData(JourneyCalendarData journeyCalendarData) {
        // A null argument leaves the previous calendar data in place.
        if (journeyCalendarData != null) {
            Gson gson = new Gson();
            String str = gson.toJson(journeyCalendarData);
            putString(Key.KEY_JOURNEY_CALENDAR_DATA, str);
        }
    }

    public int getContinueVisitId() {
        return getInt(Key.KEY_CONTINUE_VISIT_ID, 0);
    }

    public void saveContinueVisitId(int visitId) {
        putInt(Key.KEY_CONTINUE_VISIT_ID, visitId);
    }

    @Deprecated
    public String getBothVisitIds() {
        return getString(Key.KEY_BOTH_VISIT_IDS, "");
    }

    @Deprecated
    public void saveBothVisitIds(String ids) {
        putString(Key.KEY_BOTH_VISIT_IDS, ids);
    }

    /**
     * All notations live in a single JSON object string under one key; the methods below parse it,
     * edit it and write it back whole.
     */
    public String getUserNotationsStr() {
        return getString(Key.KEY_USER_NOTATIONS, "");
    }

    public void setUserNotationsStr(String notes) {
        putString(Key.KEY_USER_NOTATIONS, notes);
    }

    /**
     * Returns null both when nothing is stored and when the text is not a JSON object. Values are
     * whatever opt gives for each key, so nested objects and arrays come back as org.json types
     * rather than maps or lists.
     */
    public Map<String, Object> getAllUserNotations() {
        String notationStr = getUserNotationsStr();
        if (!TextUtils.isEmpty(notationStr)) {
            try {
                JSONObject obj = new JSONObject(notationStr);
                Iterator<String> keyIterator = obj.keys();
                Map<String, Object> userNotations = new HashMap<>();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    Object value = obj.opt(key);
                    userNotations.put(key, value);
                }
                return userNotations;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the whole notation object on each call; null covers a missing key, no stored
     * notations and unparsable text.
     */
    public Object getUserNotation(String key) {
        Map<String, Object> notations = getAllUserNotations();
        if (notations != null)
            return notations.get(key);
        return null;
    }

    /**
     * An empty key, no stored notations or unparsable text all leave storage untouched. Removing
     * an absent key still rewrites the same content.
     */
    public void deleteLocalUserNotation(String key) {
        if (!TextUtils.isEmpty(key)) {
            Map<String, Object> notations = getAllUserNotations();
            if (notations != null) {
                notations.remove(key);
                try {
                    // Any failure while rebuilding the object is swallowed and the stored string
                    // keeps its old contents, so the deletion simply does not happen.
                    JSONObject newNotationObj = new JSONObject(notations);
                    setUserNotationsStr(newNotationObj.toString());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * An empty key returns every notation. Otherwise keys are matched by substring, not prefix:
     * "visit.expire" selects "visit.expire.42" and also any key that has that text anywhere inside
     * it. When nothing is stored the result is null, not an empty map.
     */
    public Map<String, Object> getUserNotations(String key) {
        Map<String, Object> allUserNotations = getAllUserNotations();
        if (TextUtils.isEmpty(key)) {
            return allUserNotations;
        } else {
            if (allUserNotations != null) {
                Map<String, Object> targetUserNotations = new HashMap<>();
                for (String k : allUserNotations.keySet()) {
                    if (!TextUtils.isEmpty(k) && k.contains(key)) {
                        targetUserNotations.put(k, allUserNotations.get(k));
                    }
                }
                return targetUserNotations;
            }
        }
        return allUserNotations;
    }

    public static String getVisitExpireNotationKey(String visitId) {
        // For visitId "42" this gives "visit.expire.42", the form that getExpiredVisitsNotations
        // selects by substring.
        return String.format("visit.expire.%s", visitId);
    }

    @Deprecated
    public Map<String, Object> getExpiredVisitsNotations() {
        return getUserNotations("visit.expire");
    }

    public boolean isShowedENurseCalendarGuide() {
        return getBoolean(Key.KEY_SHOW_ENURSE_CALENDAR_GUIDE, false);
    }

    public void setENurseCalendarGuideShowed(boolean showed) {
        putBoolean(Key.KEY_SHOW_ENURSE_CALENDAR_GUIDE, showed);
    }

    public String getLocalTrafficSourceSurvey() {
        return getString(Key.KEY_TRAFFIC_SOURCE_SURVEY, "");
    }

    public void saveLocalTrafficSourceSurvey(String survey) {
        putString(Key.KEY_TRAFFIC_SOURCE_SURVEY, survey);
    }

    public boolean isNotShowedPrescriptionRejectedPopup(String prescriptionUUID) {
        // One flag per prescription: the UUID is appended to the prefix, so each prescription's
        // popup is tracked on its own key and starts as not shown.
        return isFirstTime(Key.KEY_PRESCRIPTION_REJECTED_POPUP_PREFIX + prescriptionUUID);
    }

    public void setShowedPrescriptionRejectedPopup(String prescriptionUUID) {
        markNotFirstTime(Key.KEY_PRESCRIPTION_REJECTED_POPUP_PREFIX + prescriptionUUID);
    }

    public boolean isNotShowedPrescriptionPaymentFailedPopup(String prescriptionUUID) {
        // Same per-UUID pattern as the rejected popup, using a separate prefix so the two popups
        // are tracked apart.
        return isFirstTime(Key.KEY_PRESCRIPTION_PAYMENT_FAILED_POPUP_PREFIX + prescriptionUUID);
    }

    public void setShowedPrescriptionPaymentFailedPopup(String prescriptionUUID) {
        markNotFirstTime(Key.KEY_PRESCRIPTION_PAYMENT_FAILED_POPUP_PREFIX + prescriptionUUID);
    }

    public boolean isFirstTimeBuying(){
        // Defaults to false, unlike isFirstTime, so nothing stored reads as not buying for the
        // first time.
        return getBoolean(Key.KEY_BUY_FIRST_TIME, false);
    }

    public void setFirstTimeBuying(boolean isFirst){
        putBoolean(Key.KEY_BUY_FIRST_TIME, isFirst);
    }

    /**
     * Returns null only when nothing is stored. Stored but invalid JSON gives a map holding
     * whatever was read before the failure, possibly empty. Entries whose value is not a JSON
     * object map to null, and the map keeps the order in which the parsed object's keys iterate.
     */
    public LinkedHashMap<String,JSONObject> getLocalCart(){
        String cartJson = getString(Key.KEY_RX_FEED_CART, "");
        if(!TextUtils.isEmpty(cartJson)){
            LinkedHashMap<String,JSONObject> cartMap = new LinkedHashMap<>();
            try {
                JSONObject cartJsonObj = new JSONObject(cartJson);
                Iterator iterator = cartJsonObj.keys();
                while (iterator.hasNext()) {
                    String itemKey = String.valueOf(iterator.next());
                    cartMap.put(itemKey,cartJsonObj.optJSONObject(itemKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cartMap;
        }else {
            return null;
        }
    }

    public void saveCartSkuToLocal(LinkedHashMap<String, JSONObject> cart) {
        // A null cart leaves storage unchanged, while an empty map writes "{}", which getLocalCart
        // then returns as an empty map rather than null.
        if (cart != null) {
            JSONObject cartJsonObj = new JSONObject();
            Set<String> keySet = cart.keySet();
            for (String key : keySet) {
                try {
                    // A key whose value cannot be put is logged and skipped, and the rest of the
                    // cart is still saved.
                    cartJsonObj.put(key, cart.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            putString(Key.KEY_RX_FEED_CART, cartJsonObj.toString());
        }
    }

    /**
     * Clears the token, user, visit and age and gender data for both doctor services in one pass.
     * Journey data, notations and the cart are left in place.
     */
    public void clearHeyDoctorInfo() {
        remove(Key.KEY_HEY_DOCTOR_TOKEN);
        remove(Key.KEY_HEY_DOCTOR_TOKEN_TIMESTAMP);
        remove(Key.KEY_HEY_DOCTOR_USER);
        remove(Key.KEY_HEY_DOCTOR_LATEST_VISIT_ID);
        remove(Key.KEY_CONTINUE_VISIT_ID);
        remove(Key.KEY_BOTH_VISIT_IDS);
        remove(Key.KEY_TEA_DOCTOR_TOKEN);
        remove(Key.KEY_TEA_DOCTOR_TOKEN_TIMESTAMP);
        remove(Key.KEY_TEA_DOCTOR_USER_ID);
        remove(Key.KEY_TEA_DOCTOR_USER_AGE);
        remove(Key.KEY_TEA_DOCTOR_USER_GENDER);
    }
}
