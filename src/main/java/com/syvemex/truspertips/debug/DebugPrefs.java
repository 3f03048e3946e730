/*
 * Stores the app's debug settings in one preference file named "Debug_Prefs" through the
 * TaSharedPreferences helpers, and hands them out through a lazily created singleton. Most boolean
 * flags go through getDefaultAndSaveBoolean and saveBooleanValue, which keep a static in-memory
 * map in step with the stored value so repeated reads skip the store. Test accounts are kept as a
 * JSON list, with a fallback that reads the older string-set key when that list is empty. getAll,
 * importSettings and putObject let the whole file be dumped and written back by raw key and value
 * type. getInstance calls setupEditor before it returns the instance, so reads and writes through
 * it have a store to work on.
 */
package com.syvemex.truspertips.debug;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.storage.TaSharedPreferences;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DebugPrefs extends TaSharedPreferences {

    /**
     * Single shared instance, created under the class lock in getInstance.
     */
    private static DebugPrefs instance;
    /**
     * Cached tea doctor flag; null means it has not been read yet, and isTeaDoctorEnabled then
     * loads it.
     */
    private static Boolean teaDoctorEnabled = null;
    /**
     * Static cache of boolean flags keyed by Key constants, filled on first read and updated on
     * each write by saveBooleanValue; nothing here clears it, so it lasts as long as the process.
     */
    private static Map<String, Object> configs = new HashMap<>();

    protected DebugPrefs() {
    }

    /**
     * Creates the instance once under the class lock, opens the "Debug_Prefs" store, and forces a
     * fresh read of the tea doctor flag so the static cache matches the file; later calls return
     * the same instance and ignore the context.
     */
    public static DebugPrefs getInstance(Context context) {
        synchronized (DebugPrefs.class) {
            if (instance == null) {
                instance = new DebugPrefs();
                instance.setupEditor("Debug_Prefs", context);
                teaDoctorEnabled = instance.isTeaDoctorEnabled(true);
            }
        }
        return instance;
    }

    /** Every debug setting, for the panel's "See" and "Import" actions. */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public String getEnvironmentType() {
        return getString(Key.KEY_CHANGE_ENVIRONMENT, "");
    }

    public void setEnvironmentType(String environmentType) {
        putString(Key.KEY_CHANGE_ENVIRONMENT, environmentType);
    }

    public String getTeapotHeaderDevice() {
        return getString(Key.KEY_TEAPOT_HEADER_DEVICE, "");
    }

    public void setTeapotHeaderDevice(String device) {
        putString(Key.KEY_TEAPOT_HEADER_DEVICE, device);
    }

    public String getTeapotHeaderVersionCode() {
        return getString(Key.KEY_TEAPOT_HEADER_VERSION_CODE, "");
    }

    public void setTeapotHeaderVersionCode(String versionCode) {
        putString(Key.KEY_TEAPOT_HEADER_VERSION_CODE, versionCode);
    }

    @Deprecated
    public Set<String> getLocalAccounts() {
        // Returns a new mutable copy, or an empty set when the legacy key holds nothing.
        Set<String> testAccounts = getStringSet(Key.KEY_ACCOUNTS, null);
        return testAccounts != null ? new HashSet<>(testAccounts) : new HashSet<>();
    }

    // 转移到新的JSON数据结构里面
    public List<DebugAccount> getLocalDebugAccounts() {
        Gson gson = new Gson();
        // Gson returns null for an empty string, so a missing JSON key reaches the null check
        // below rather than throwing.
        List<DebugAccount> accounts = gson.fromJson(getString(Key.KEY_ACCOUNTS_JSON, ""), new TypeToken<List<DebugAccount>>() { }.getType());
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        // When the JSON list is empty, entries from the legacy string set are parsed one by one
        // and any that parseString turns into null are skipped; the result is not written back
        // here, but the next saveDebugAccount or deleteDebugAccount stores it under the JSON key.
        if (accounts.isEmpty()) {
            Set<String> set = getLocalAccounts();
            for (String string : set) {
                DebugAccount account = DebugAccount.parseString(string);
                if (account != null) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    /**
     * Null leaves the stored list untouched; an empty list is written as "[]", which reads back as
     * empty and so sends the next read to the legacy fallback again.
     */
    protected void saveLocalDebugAccounts(List<DebugAccount> accounts) {
        if (accounts != null) {
            Gson gson = new Gson();
            String json = gson.toJson(accounts);
            putString(Key.KEY_ACCOUNTS_JSON, json);
        }
    }

    /**
     * Returns the first account whose unique key equals key, searching the given list or, when it
     * is null, a freshly loaded one; an empty key returns null. Callers pass their own list
     * because they then remove the match from that same list.
     */
    protected DebugAccount getDebugAccount(String key, List<DebugAccount> accounts) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        List<DebugAccount> tempAccounts = accounts != null ? accounts : getLocalDebugAccounts();
        for (DebugAccount account : tempAccounts) {
            if (account.getUniqueKey().equals(key)) {
                return account;
            }
        }
        return null;
    }

    public void saveDebugAccount(DebugAccount account) {
        saveDebugAccount(account, true);
    }

    /**
     * Replaces any stored account with the same unique key and appends the new one at the end.
     * With updateHistory, counts continue from the old record and a non-empty old memo wins over
     * the new one; for example an old record with counts 3 and memo "qa" gives the saved account
     * counts 4, memo "qa" and lastTime set to now. A first save sets counts to 1 even when
     * updateHistory is false.
     */
    public void saveDebugAccount(DebugAccount account, boolean updateHistory) {
        if (account != null) {
            List<DebugAccount> accounts = getLocalDebugAccounts();
            DebugAccount oldAccount = getDebugAccount(account.getUniqueKey(), accounts);
            if (oldAccount != null) {
                accounts.remove(oldAccount);
                if (updateHistory) {
                    account.counts = oldAccount.counts + 1;
                    if (!TextUtils.isEmpty(oldAccount.memo)) {
                        account.memo = oldAccount.memo;
                    }
                }
            } else {
                account.counts = 1;
            }

            if (updateHistory) {
                account.lastTime = System.currentTimeMillis();
            }
            accounts.add(account);
            saveLocalDebugAccounts(accounts);
        }
    }

    /**
     * Removes the account matched by unique key and rewrites the list; the list is written even
     * when nothing matched, which also stores any accounts that came from the legacy fallback.
     */
    public void deleteDebugAccount(DebugAccount account) {
        if (account != null) {
            List<DebugAccount> accounts = getLocalDebugAccounts();
            DebugAccount oldAccount = getDebugAccount(account.getUniqueKey(), accounts);
            if (oldAccount != null) {
                accounts.remove(oldAccount);
            }
            saveLocalDebugAccounts(accounts);
        }
    }

    /**
     * With force false the cached value is returned after the first load; force true rereads the
     * stored value, which defaults to true.
     */
    public boolean isTeaDoctorEnabled(boolean force) {
        if (force || teaDoctorEnabled == null) {
            teaDoctorEnabled = getBoolean(Key.KEY_TEA_DOCTOR_ENABLED, true);
        }
        return teaDoctorEnabled;
    }

    public void setTeaDoctorEnabled(boolean enable) {
        // The cache is set before the store so later non-forced reads see the new value at once.
        teaDoctorEnabled = enable;
        putBoolean(Key.KEY_TEA_DOCTOR_ENABLED, enable);
    }

    public boolean shouldShowNewCheckout(boolean forceUpdate) {
        return getDefaultAndSaveBoolean(Key.KEY_SHOW_NEW_CHECKOUT, true);
    }

    public void showNewCheckout(boolean show) {
        saveBooleanValue(Key.KEY_SHOW_NEW_CHECKOUT, show);
    }

    public boolean strictMode() {
        return strictMode(null);
    }

    /**
     * Null reads the flag, default false; a non-null value is stored and returned, so one method
     * serves as both getter and setter.
     */
    public boolean strictMode(Boolean strictMode) {
        if (strictMode == null) {
            return getDefaultAndSaveBoolean(Key.KEY_STRICT_MODE, false);
        } else {
            saveBooleanValue(Key.KEY_STRICT_MODE, strictMode);
            return strictMode;
        }
    }

    /**
     * Returns the cached Boolean for key if present; otherwise reads the store with defaultValue,
     * caches that result and returns it. The default thus matters only on the first read in a
     * process, and nothing is written to the store here. Writes made through putObject or
     * importSettings do not touch this cache, so a flag already read keeps its cached value until
     * its setter runs or the process restarts. An empty key returns defaultValue without caching.
     */
    private boolean getDefaultAndSaveBoolean(String key, boolean defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            Object value = configs.get(key);
            if (value == null || !(value instanceof Boolean)) {
                value = getBoolean(key, defaultValue);
                configs.put(key, value);
            }
            return (Boolean) value;
        }
        return defaultValue;
    }

    /**
     * Writes the store and the cache together so the next getDefaultAndSaveBoolean returns value
     * without a store read; an empty key is ignored.
     */
    private void saveBooleanValue(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            putBoolean(key, value);
            configs.put(key, value);
        }
    }

    public boolean shouldShowFeedV2() {
        return getDefaultAndSaveBoolean(Key.KEY_SHOW_FEED_V2, true);
    }

    public void showFeedV2(boolean show) {
        saveBooleanValue(Key.KEY_SHOW_FEED_V2, show);
    }

    public boolean shouldUseVerificationCodeInRegistration() {
        return getDefaultAndSaveBoolean(Key.KEY_VERIFY_EMAIL_CODE, true);
    }

    public void useVerificationCodeInRegistration(boolean use) {
        saveBooleanValue(Key.KEY_VERIFY_EMAIL_CODE, use);
    }

    /**
     * 是否使用问卷首次的模式
     */
    public boolean questionnaireFirstMode() {
        // 默认是开启问卷首次的模式
        return getDefaultAndSaveBoolean(Key.KEY_QUESTIONNAIRE_FIRST, true);
    }

    public void setQuestionnaireFirstMode(boolean enable) {
        saveBooleanValue(Key.KEY_QUESTIONNAIRE_FIRST, enable);
    }

    public boolean isPhotosBeforeCartMode() {
        return getDefaultAndSaveBoolean(Key.KEY_PHOTO_BEFORE_CART, false);
    }

    public void setPhotosBeforeCartMode(boolean enable) {
        saveBooleanValue(Key.KEY_PHOTO_BEFORE_CART, enable);
    }

    public boolean isTopProgressDisabled() {
        // 默认是禁用的
        return getDefaultAndSaveBoolean(Key.KEY_DISABLE_TOP_PROGRESS, true);
    }

    public void setTopProgressDisabled(boolean disabled) {
        saveBooleanValue(Key.KEY_DISABLE_TOP_PROGRESS, disabled);
    }

    public List<String> getSupportedPaymentTypes() {
        // The stored set is copied into a new list, so its order follows the set's iteration; an
        // absent key gives an empty list.
        Set<String> set = getStringSet(Key.KEY_SUPPORTED_PAYMENT_TYPES, null);
        List<String> list = new ArrayList<>();
        if (set != null) {
            list.addAll(set);
        }
        return list;
    }

    public void setSupportedPaymentTypes(List<String> paymentTypes) {
        // Duplicates collapse once the list becomes a set; a null list passes a null set to
        // putStringSet.
        Set<String> set = null;
        if (paymentTypes != null) {
            set = new HashSet<>(paymentTypes);
        }
        putStringSet(Key.KEY_SUPPORTED_PAYMENT_TYPES, set);
    }

    public boolean isEnableLoggingForStaging() {
        return getDefaultAndSaveBoolean(Key.KEY_ENABLE_LOGGING_FOR_STAGING, false);
    }

    public void setEnableLoggingForStaging(boolean enabled) {
        saveBooleanValue(Key.KEY_ENABLE_LOGGING_FOR_STAGING, enabled);
    }

    @Deprecated
    public boolean isAlwaysHaveENursePhotos() {
       return getDefaultAndSaveBoolean(Key.KEY_ALWAYS_HAVE_PHOTOS_FOR_ENURSE, false);
    }

    public void setAlwaysHaveENursePhotos(boolean enabled) {
        saveBooleanValue(Key.KEY_ALWAYS_HAVE_PHOTOS_FOR_ENURSE, enabled);
    }

    public boolean isENurseBottomFullWidthButtonDisabled() {
        return getDefaultAndSaveBoolean(Key.KEY_DISABLE_ENURSE_BOTTOM_FULL_WIDTH_BUTTON, false);
    }

    public void setENurseBottomFullWidthButtonDisabled(boolean disabled) {
        saveBooleanValue(Key.KEY_DISABLE_ENURSE_BOTTOM_FULL_WIDTH_BUTTON, disabled);
    }

    public boolean mustLoginBeforeMainPage() {
        return getDefaultAndSaveBoolean(Key.KEY_LOGIN_BEFORE_MAIN_PAGE, true);
    }

    public void setLoginBeforeMainPage(boolean enable) {
        saveBooleanValue(Key.KEY_LOGIN_BEFORE_MAIN_PAGE, enable);
    }

    public boolean isShowENurseCalendarAll() {
        return getDefaultAndSaveBoolean(Key.KEY_SHOW_ENURSE_CALENDAR_ALL, false);
    }

    public void setShowENurseCalendarAll(boolean enabled) {
        saveBooleanValue(Key.KEY_SHOW_ENURSE_CALENDAR_ALL, enabled);
    }

    @Deprecated
    public boolean isUseNewFaceRxUploadPhotosPage() {
        return getDefaultAndSaveBoolean(Key.KEY_USE_NEW_FACE_RX_UPLOAD_PHOTOS_PAGE, false);
    }

    public void setUseNewFaceRxUploadPhotosPage(boolean enabled) {
        saveBooleanValue(Key.KEY_USE_NEW_FACE_RX_UPLOAD_PHOTOS_PAGE, enabled);
    }

    @Deprecated
    public boolean isUseNewENurseUploadPhotosPage() {
        return getDefaultAndSaveBoolean(Key.KEY_USE_NEW_ENURSE_UPLOAD_PHOTOS_PAGE, false);
    }

    public void setUseNewENurseUploadPhotosPage(boolean enabled) {
        saveBooleanValue(Key.KEY_USE_NEW_ENURSE_UPLOAD_PHOTOS_PAGE, enabled);
    }

    public boolean isExternalStorageLegacyEnabled() {
        // The default comes from DebugTools.isExternalStorageLegacy and applies only when the key
        // is unset at the first read in a process.
        return getDefaultAndSaveBoolean(Key.KEY_EXTERNAL_STORAGE_LEGACY, DebugTools.isExternalStorageLegacy());
    }

    public void setExternalStorageLegacyEnabled(boolean enabled) {
        saveBooleanValue(Key.KEY_EXTERNAL_STORAGE_LEGACY, enabled);
    }

    public boolean isSupportMoreRxCodes() {
        return getDefaultAndSaveBoolean(Key.KEY_SUPPORT_MORE_CODES, false);
    }

    public void setSupportMoreRxCodes(boolean enabled) {
        saveBooleanValue(Key.KEY_SUPPORT_MORE_CODES, enabled);
    }

    public boolean isMoreDotsInCalendar() {
        return getDefaultAndSaveBoolean(Key.KEY_MORE_DOTS_IN_CALENDAR, false);
    }

    public void setMoreDotsInCalendar(boolean enabled) {
        saveBooleanValue(Key.KEY_MORE_DOTS_IN_CALENDAR, enabled);
    }

    public boolean isUseNewCart() {
        return getDefaultAndSaveBoolean(Key.KEY_USE_NEW_CART, false);
    }

    public void setUseNewCart(boolean enabled) {
        saveBooleanValue(Key.KEY_USE_NEW_CART, enabled);
    }

    public boolean isUseNewCashback() {
        return getDefaultAndSaveBoolean(Key.KEY_NEW_CASH_BACK, true);
    }

    public void setUseNewCashback(boolean enabled) {
        saveBooleanValue(Key.KEY_NEW_CASH_BACK, enabled);
    }

    /**
     * A non-empty id must appear in TimeZone.getAvailableIDs; for instance "Asia/Shanghai" is
     * stored, while "Mars/Base" only shows a debug toast and keeps the old value. Null or empty
     * skips the check and is stored as given, and a null id array also skips it.
     */
    public void setLocalTimeZone(String timeZone) {
        if (!TextUtils.isEmpty(timeZone)) {
            String[] ids = TimeZone.getAvailableIDs();
            if (ids == null) {
                // Do Nothing
            } else if (!Arrays.asList(ids).contains(timeZone)) {
                TrusperUtils.showDebugToast("Invalid timezone: " + timeZone);
                return;
            }
        }
        putString(Key.KEY_LOCAL_TIME_ZONE, timeZone);
    }

    public String getLocalTimeZone() {
        return getString(Key.KEY_LOCAL_TIME_ZONE, "");
    }

    /**
     * Writes each entry through putObject without committing, then commits once; keys must be
     * Strings or the cast throws. The success toast shows only when an editor exists, and the
     * boolean cache in configs is left as it was.
     */
    public void importSettings(Map values) {
        if (values != null && !values.isEmpty()) {
            Set keys = values.keySet();
            for (Object key : keys) {
                String k = (String) key;
                Object value = values.get(key);
                putObject(k, value, false);
            }
            if (editor != null) {
                editor.commit();
                TrusperUtils.showToast("Import succeed!");
            }
        }
    }

    /**
     * 按值的类型写入，null则删除该key
     */
    public boolean putObject(String key, Object value, boolean commit) {
        // Returns false on an empty key or when no editor has been set up.
        if (TextUtils.isEmpty(key) || editor == null) {
            return false;
        } else {
            // Null removes the key; values of any type not listed here, such as Double, are
            // skipped and the method still reports success.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // The raw set is handed on as it is, so its elements must be Strings.
                editor.putStringSet(key, (Set) value);
            }

            // Without commit the change stays pending in the editor until a later commit, which is
            // how importSettings batches its writes.
            if (commit) {
                return editor.commit();
            }
        }
        return true;
    }

    public boolean isSocketsAutoStart() {
        return getDefaultAndSaveBoolean(Key.KEY_SOCKETS_AUTO_START, false);
    }

    public void setSocketsAutoStart(boolean autoStart) {
        saveBooleanValue(Key.KEY_SOCKETS_AUTO_START, autoStart);
    }

    /**
     * Storage key names; each constant's value equals its name, so a map taken from getAll carries
     * these same strings and can be fed back to importSettings.
     */
    public static class Key {

        public static final String KEY_SHOW_NEW_CHECKOUT = "KEY_SHOW_NEW_CHECKOUT";
        @Deprecated
        public static final String KEY_SHOW_FEED_V2 = "KEY_SHOW_FEED_V2";
        public static final String KEY_CHANGE_ENVIRONMENT = "KEY_CHANGE_ENVIRONMENT";
        public static final String KEY_VERIFY_EMAIL_CODE = "KEY_VERIFY_EMAIL_CODE";
        public static final String KEY_TEAPOT_HEADER_DEVICE = "KEY_TEAPOT_HEADER_DEVICE";
        public static final String KEY_TEAPOT_HEADER_VERSION_CODE = "KEY_TEAPOT_HEADER_VERSION_CODE";
        @Deprecated
        /** 转移到KEY_ACCOUNTS_JSON存储 */
        public static final String KEY_ACCOUNTS = "KEY_ACCOUNTS";
        public static final String KEY_ACCOUNTS_JSON = "KEY_ACCOUNTS_JSON"; // 可以测试的账号
        public static final String KEY_TEA_DOCTOR_ENABLED = "KEY_TEA_DOCTOR_ENABLED";
        public static final String KEY_STRICT_MODE = "KEY_STRICT_MODE";
        public static final String KEY_QUESTIONNAIRE_FIRST = "KEY_QUESTIONNAIRE_FIRST";
        public static final String KEY_PHOTO_BEFORE_CART = "KEY_PHOTO_BEFORE_CART";
        public static final String KEY_DISABLE_TOP_PROGRESS = "KEY_DISABLE_TOP_PROGRESS";
        public static final String KEY_SUPPORTED_PAYMENT_TYPES = "KEY_SUPPORTED_PAYMENT_TYPES";
        public static final String KEY_ENABLE_LOGGING_FOR_STAGING = "KEY_ENABLE_LOGGING_FOR_STAGING";
        @Deprecated
        public static final String KEY_ALWAYS_HAVE_PHOTOS_FOR_ENURSE = "KEY_ALWAYS_HAVE_PHOTOS_FOR_ENURSE";
        public static final String KEY_DISABLE_ENURSE_BOTTOM_FULL_WIDTH_BUTTON = "KEY_DISABLE_ENURSE_BOTTOM_FULL_WIDTH_BUTTON";
        public static final String KEY_LOGIN_BEFORE_MAIN_PAGE = "KEY_LOGIN_BEFORE_MAIN_PAGE";
        public static final String KEY_SHOW_ENURSE_CALENDAR_ALL = "KEY_SHOW_ENURSE_CALENDAR_ALL";
        @Deprecated

        public static final String KEY_USE_NEW_FACE_RX_UPLOAD_PHOTOS_PAGE = "KEY_USE_NEW_FACE_RX_UPLOAD_PHOTOS_PAGE";
        @Deprecated
        public static final String KEY_USE_NEW_ENURSE_UPLOAD_PHOTOS_PAGE = "KEY_USE_NEW_ENURSE_UPLOAD_PHOTOS_PAGE";
        public static final String KEY_EXTERNAL_STORAGE_LEGACY = "KEY_EXTERNAL_STORAGE_LEGACY";
        public static final String KEY_SUPPORT_MORE_CODES = "KEY_SUPPORT_MORE_CODES";
        public static final String KEY_MORE_DOTS_IN_CALENDAR = "KEY_MORE_DOTS_IN_CALENDAR";
        @Deprecated
        public static final String KEY_USE_NEW_CART = "KEY_USE_NEW_CART";
        public static final String KEY_LOCAL_TIME_ZONE = "KEY_LOCAL_TIME_ZONE";
        public static final String KEY_NEW_CASH_BACK = "KEY_NEW_CASH_BACK";
        public static final String KEY_SOCKETS_AUTO_START = "KEY_SOCKETS_AUTO_START";
    }
}
