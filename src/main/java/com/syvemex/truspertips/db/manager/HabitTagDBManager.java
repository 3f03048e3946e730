/*
 * Keeps the habit tag tree from the start-up data as one Gson-encoded JSON row, plus a static
 * in-memory list that getAll fills lazily from that row. save writes the row and replaces the
 * cache. getAll decodes only while the cache is null, and afterward always returns a fresh copy,
 * so callers can change what they get without touching the cache.
 */
package com.syvemex.truspertips.db.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.db.SystemDb;

import java.util.ArrayList;
import java.util.List;

/**
 * The habit tags of the start-up data ("ht"): the top-level tags with their children, kept as one
 * JSON row and cached in memory.
 */
public class HabitTagDBManager extends JsonRowDBManager {

    private static HabitTagDBManager instance;
    /**
     * Static, so it is shared by every instance. It stays null until the first getAll or save.
     */
    private static List<HabitTagData> cache;

    public static HabitTagDBManager getInstance() {
        synchronized (HabitTagDBManager.class) {
            if (instance == null) {
                instance = new HabitTagDBManager(ChajiApplication.getInstance());
            }
        }
        return instance;
    }

    public HabitTagDBManager(Context context) {
        super(context, SystemDb.HABIT_TAG_TABLE_NAME);
    }

    /**
     * Replaces the stored tags.
     */
    public synchronized void save(List<HabitTagData> list) {
        if (list == null) {
            return;
        }
        try {
            String json = new Gson().toJson(list);
            // Deleting before the insert keeps the table to one row, so readJson's first row is
            // always this list.
            deleteAll();
            insertJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is replaced with a copy even when the write above failed. Later getAll calls
        // in this process therefore return the new list, while the table may still hold the old
        // one.
        cache = new ArrayList<>(list);
    }

    /**
     * @return the top-level tags; an empty list when none are stored
     */
    public static List<HabitTagData> getAll() {
        HabitTagDBManager manager = getInstance();
        // Locks the shared instance, the same monitor save holds when called on it, so a decode
        // and a save do not interleave.
        synchronized (manager) {
            if (cache == null) {
                List<HabitTagData> list = null;
                String json = manager.readJson();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        list = new Gson().fromJson(json, new TypeToken<List<HabitTagData>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A missing or unreadable row caches an empty list. The table is not read again
                // until save replaces the cache.
                cache = list != null ? list : new ArrayList<HabitTagData>();
            }
            return new ArrayList<>(cache);
        }
    }

    /**
     * @return the health habit tag, the first top-level tag, or null when none is stored
     */
    public static HabitTagData getHealthHabitTagData() {
        List<HabitTagData> list = getAll();
        // Gson keeps array order, so the first element is the first tag of the list last saved.
        return list.isEmpty() ? null : list.get(0);
    }
}
