/*
 * Keeps a bounded queue of pending analytics reports as one Gson-encoded JSON list under a single
 * key. saveLog reads the whole list, appends to it and rewrites it, pollLogs reads the list and
 * then deletes the key, and hasLog reports whether anything is waiting. The methods that change
 * the list are synchronized on the singleton, so an append cannot slip between a poll's read and
 * its removal.
 */
package com.syvemex.truspertips.storage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.ChajiApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queue of analytics reports that could not be sent yet; KlaviyoLogReportWorker drains it.
 */
public class TaLogReportPreference extends TaSharedPreferences {

    private static final String FILE_NAME = "LOG_REPORT";
    private static final String KEY_LOGS = "KEY_LOGS";
    private static final int MAX_LOGS = 200;

    private static TaLogReportPreference instance;

    /**
     * One queued report: its kind (0 = Klaviyo track) and the composed data map.
     */
    public static class LogItem {
        public int type;
        /**
         * Because this is a raw Map, Gson rebuilds it with its own default value types after a
         * round trip; numbers, for example, come back as doubles.
         */
        public Map data;

        public LogItem(int type, Map data) {
            this.type = type;
            this.data = data;
        }
    }

    public static TaLogReportPreference getInstance() {
        synchronized (TaLogReportPreference.class) {
            if (instance == null) {
                instance = new TaLogReportPreference();
                instance.setupEditor(FILE_NAME, ChajiApplication.getInstance());
            }
        }
        return instance;
    }

    public synchronized void saveLog(int type, Map data) {
        // A null map is ignored, so the queue never holds an item without data.
        if (data == null) {
            return;
        }
        // Every save rewrites the whole list, so the cost of one save grows with the queue, which
        // MAX_LOGS bounds.
        List<LogItem> logs = getLogs();
        logs.add(new LogItem(type, data));
        // the oldest reports are dropped once the queue is full
        while (logs.size() > MAX_LOGS) {
            // With 200 already queued, the new item makes 201 and a single pass removes index 0,
            // leaving 200.
            logs.remove(0);
        }
        putString(KEY_LOGS, new Gson().toJson(logs));
    }

    public synchronized List<LogItem> getLogs() {
        String json = getString(KEY_LOGS, "");
        List<LogItem> logs = null;
        // Unreadable JSON is treated as an empty queue instead of an error; the bad text stays
        // stored until the next save overwrites it or a poll removes it.
        if (!TextUtils.isEmpty(json)) {
            try {
                logs = new Gson().fromJson(json, new TypeToken<List<LogItem>>() {
                }.getType());
            } catch (Exception e) {
                logs = null;
            }
        }
        // Always returns a fresh list and never null, so saveLog can append to it directly.
        return logs != null ? logs : new ArrayList<LogItem>();
    }

    /**
     * Takes every queued report out of the queue.
     */
    public synchronized List<LogItem> pollLogs() {
        List<LogItem> logs = getLogs();
        // The key is removed under the same lock as the read, so reports saved afterwards start a
        // new queue and are neither lost nor returned twice.
        remove(KEY_LOGS);
        return logs;
    }

    public boolean hasLog() {
        return !getLogs().isEmpty();
    }
}
