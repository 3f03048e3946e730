/*
 * Wraps the chat-channel endpoints as asynchronous calls. Each public method builds a SystemApi
 * URL, optionally with a query string. It then hands the HTTP method, body, parser and handler to
 * ServiceRequest.request, which delivers the parsed result to the caller's handler. Path
 * placeholders such as {id} are filled by plain string replacement. Only the unread-count call
 * supplies its own parser; the others use the list or object parsers ServiceRequest builds from a
 * bean class. The only state is the lazily created shared instance.
 */
package com.syvemex.truspertips.business;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.ChannelData;
import com.syvemex.truspertips.api.netbean.ChannelItemData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.manager.ServiceRequest;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Chat channels (seller inquiries): the user's channels, their messages and unread counts.
 */
public class ChannelService {

    private static ChannelService instance;

    /**
     * Creates the shared instance on first use while holding the class lock, so concurrent first
     * callers get the same object.
     */
    public static ChannelService getInstance() {
        synchronized (ChannelService.class) {
            if (instance == null) {
                instance = new ChannelService();
            }
        }
        return instance;
    }

    /**
     * @param handler receives a list of ChannelData
     */
    public void getMyChannels(String urlParams, HttpResponseHandler handler) {
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.VIEW_CHANNEL_GET_MY_CHANNELS, urlParams), null, false,
                ServiceRequest.listOf(ChannelData.class), handler);
    }

    /**
     * @param handler receives a list of ChannelItemData
     */
    public void getChannelItems(String channelId, String urlParams, HttpResponseHandler handler) {
        // String.replace needs a non-null channelId; a null one throws NullPointerException here,
        // before any request is made.
        String url = SystemApi.VIEW_CHANNEL_GET_CHANNEL_ITEMS.replace("{id}", channelId);
        ServiceRequest.request("GET", ServiceRequest.query(url, urlParams), null, false,
                ServiceRequest.listOf(ChannelItemData.class), handler);
    }

    /**
     * @param handler receives the added ChannelItemData
     */
    public void addChannelItem(String channelId, String itemJson, HttpResponseHandler handler) {
        ServiceRequest.request("POST", SystemApi.VIEW_CHANNEL_ADD_CHANNEL_ITEM.replace("{id}", channelId), itemJson, false,
                ServiceRequest.objectOf(ChannelItemData.class), handler);
    }

    /**
     * Opens (or finds) the direct channel the JSON describes.
     *
     * @param handler receives the answer as a JSONObject
     */
    public void createDirectScopedChannel(String channelJson, HttpResponseHandler handler) {
        ServiceRequest.request("POST", SystemApi.VIEW_CHANNEL_CREATE_DIRECT_SCOPED_CHANNEL, channelJson, false,
                ServiceRequest.objectOf(null), handler);
    }

    /**
     * @param handler receives the number of unread items as an Integer
     */
    public void getAllUnreadChannelNums(String urlParams, HttpResponseHandler handler) {
        ServiceRequest.request("GET", ServiceRequest.query(SystemApi.VIEW_CHANNEL_GET_UNREAD_NUMBERS, urlParams), null, false,
                new ServiceRequest.Parser() {
                    @Override
                    public Object parse(HttpResponseResult result) throws Exception {
                        // nextValue reads the first JSON value of the body, so the count may
                        // arrive either as a bare number or inside an object.
                        Object json = new JSONTokener(result.getResultData()).nextValue();
                        if (json instanceof Number) {
                            // A bare body such as 7 yields 7; a fractional 3.9 is truncated by
                            // intValue to 3.
                            return ((Number) json).intValue();
                        }
                        if (json instanceof JSONObject) {
                            JSONObject object = (JSONObject) json;
                            java.util.Iterator<String> keys = object.keys();
                            // Takes the first numeric value the key iterator yields, whatever its
                            // key: {"u":5} gives 5, and non-numeric values are skipped on the way.
                            while (keys.hasNext()) {
                                Object value = object.opt(keys.next());
                                if (value instanceof Number) {
                                    return ((Number) value).intValue();
                                }
                            }
                        }
                        // A string, an array, JSON null or an object holding no numbers all end
                        // here and report zero unread.
                        return 0;
                    }
                }, handler);
    }
}
