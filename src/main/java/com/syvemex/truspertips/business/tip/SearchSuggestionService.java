/*
 * Fetches a list of Suggestion for the query params. The result goes either to a caller's
 * HttpResponseHandler or, through the shared object, into suggestionList together with a listener
 * callback. The listener form wraps the handler form, so both send the same GET.
 */
package com.syvemex.truspertips.business.tip;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.tip.Suggestion;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ServiceUtils;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import java.util.List;
import java.util.Map;

/**
 * Search suggestions for a typed query.
 */
public class SearchSuggestionService {

    public interface SearchSuggestionServiceListener {
        void onDataback(int operation, Object data);
    }

    private static SearchSuggestionService instance;

    /**
     * There is one listener for the shared object; setting a new one replaces the old, so only the
     * most recent caller hears back.
     */
    private SearchSuggestionServiceListener listener;

    /**
     * The latest suggestions of the listener form.
     */
    public List<Suggestion> suggestionList;

    /**
     * The class lock guards lazy creation; the object is never reset, so every call returns the
     * same one.
     */
    public static SearchSuggestionService getInstance() {
        synchronized (SearchSuggestionService.class) {
            if (instance == null) {
                instance = new SearchSuggestionService();
            }
        }
        return instance;
    }

    public void setSuggestionServiceListener(SearchSuggestionServiceListener listener) {
        this.listener = listener;
    }

    /**
     * @param params "q" the text typed so far
     * @param handler receives a list of Suggestion
     */
    public void suggestionList(Map<String, String> params, HttpResponseHandler handler) {
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.TIP_SEARCH_SUGGESTION, ServiceUtils.toQuery(params)), null,
                false, ServiceRequest.listOf(Suggestion.class), handler);
    }

    /**
     * Fills suggestionList and tells the listener (5000, or 5001 on failure).
     */
    public void suggestionList(Map<String, String> params) {
        // Replies are not moved to the main thread here; the listener runs on whatever thread
        // ServiceRequest uses for its callbacks.
        suggestionList(params, new HttpResponseHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(HttpResponseResult result, Object data) {
                // The list is replaced only on success; an error leaves the previous suggestions
                // in place. The unchecked cast throws ClassCastException if the data is not a
                // list.
                suggestionList = (List<Suggestion>) data;
                if (listener != null) {
                    listener.onDataback(ServiceRequest.MSG_SUCCESS, data);
                }
            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
                if (listener != null) {
                    listener.onDataback(ServiceRequest.MSG_FAILED, data);
                }
            }
        });
    }
}
