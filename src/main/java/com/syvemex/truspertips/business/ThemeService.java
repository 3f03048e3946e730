/*
 * Fetches themes through ServiceRequest.request and parses each answer into ThemeData beans. The
 * three calls return the full list, the same list filtered by a query flag, or one theme by id.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.business.manager.ServiceRequest;

/**
 * Shop themes (curated product collections).
 */
public class ThemeService {

    private static ThemeService instance;

    /**
     * Lazily creates the one shared instance under the class lock.
     */
    public static ThemeService getInstance() {
        synchronized (ThemeService.class) {
            if (instance == null) {
                instance = new ThemeService();
            }
        }
        return instance;
    }

    /**
     * @param handler receives a list of ThemeData
     */
    public void getAllThemes(HttpResponseHandler handler) {
        ServiceRequest.request("GET", SystemApi.GET_ALL_THEMES, null, false, ServiceRequest.listOf(ThemeData.class), handler);
    }

    /**
     * The editor's picks: the themes flagged as picks.
     *
     * @param handler receives a list of ThemeData
     */
    public void getEditorPicks(HttpResponseHandler handler) {
        // Same endpoint as getAllThemes with the query ep=1 appended, so the filtering is asked of
        // the server.
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.GET_ALL_THEMES, "ep=1"), null, false,
                ServiceRequest.listOf(ThemeData.class), handler);
    }

    /**
     * @param handler receives a ThemeData
     */
    public void getThemeData(Object themeId, HttpResponseHandler handler) {
        // String.valueOf lets any id type fill {id}; a null id becomes the text null.
        ServiceRequest.request("GET", SystemApi.GET_THEME_DATA.replace("{id}", String.valueOf(themeId)), null, false,
                ServiceRequest.objectOf(ThemeData.class), handler);
    }
}
