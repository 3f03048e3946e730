/*
 * Gets a tip's share link and sends the share notice. Answers go either to a caller's
 * HttpResponseHandler or, through toListener, to the single listener on the main thread. The link
 * comes from a GET whose query holds the share options, and LINK reduces the answer to plain text.
 * The notice is a PUT with the params as a JSON body. shareTipToSocialImplicitly chains the two
 * for each channel.
 */
package com.syvemex.truspertips.business.tip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ServiceUtils;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.utils.LogUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sharing a tip: its share link and the share notice (the reward text shown after sharing). The
 * listener form reports 5000 with the text, or 5001 with "".
 */
public class ShareTipService {

    public interface ShareTipServiceListener {
        void onDataback(int status, Object data);
    }

    private static final String TAG = "ShareTipService";
    private static ShareTipService instance;

    private ShareTipServiceListener listener;
    /**
     * Because the Handler uses the main looper, listener calls always reach the UI thread,
     * whichever thread finishes the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ShareTipService getInstance() {
        synchronized (ShareTipService.class) {
            if (instance == null) {
                instance = new ShareTipService();
            }
        }
        return instance;
    }

    public void setShareTipServiceListener(ShareTipServiceListener listener) {
        this.listener = listener;
    }

    /**
     * A new adapter is built for each call. The listener is read when the posted runnable runs.
     * Null success data becomes "", and every error reports "" whatever the server sent.
     */
    private HttpResponseHandler toListener() {
        return new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, Object data) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onDataback(ServiceRequest.MSG_SUCCESS, data != null ? data : "");
                    }
                });
            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onDataback(ServiceRequest.MSG_FAILED, "");
                    }
                });
            }
        };
    }

    /**
     * The link text of a JSON answer ({"url":...} or {"su":...} or a bare string).
     */
    private static final ServiceRequest.Parser LINK = new ServiceRequest.Parser() {
        @Override
        public Object parse(HttpResponseResult result) throws Exception {
            String body = result.getResultData();
            Object json = new JSONTokener(body).nextValue();
            if (json instanceof JSONObject) {
                JSONObject object = (JSONObject) json;
                for (String key : new String[]{"url", "su", "u", "l"}) {
                    if (!object.isNull(key)) {
                        return object.getString(key);
                    }
                }
                return body;
            }
            return json instanceof String ? json : body;
        }
    };

    /**
     * Booleans become "1" or "0". For example, tip 42, public and not open, on channel fb, gives
     * the path SHARE_TOKEN followed by "42/su", with p=1, o=0 and c=fb, plus l, t and ct.
     */
    private static String shareUrl(long tipId, boolean isPublic, boolean open, String channel, String locale,
                                   String title, int contentType) {
        Map<String, String> params = new HashMap<>();
        params.put("p", isPublic ? "1" : "0");
        params.put("o", open ? "1" : "0");
        params.put("c", channel);
        params.put("l", locale);
        params.put("t", title);
        params.put("ct", String.valueOf(contentType));
        return ServiceRequest.query(SystemApi.SHARE_TOKEN + tipId + "/su", ServiceUtils.toQuery(params));
    }

    /**
     * @param handler receives the share link as a String
     */
    public void getShareUrl(long tipId, boolean isPublic, boolean open, String channel, String locale, String title,
                            int contentType, HttpResponseHandler handler) {
        ServiceRequest.request("GET", shareUrl(tipId, isPublic, open, channel, locale, title, contentType), null, false,
                LINK, handler);
    }

    /**
     * Reports the share link to the listener.
     */
    public void getShareUrl(long tipId, boolean isPublic, boolean open, String channel, String locale, String title,
                            int contentType) {
        getShareUrl(tipId, isPublic, open, channel, locale, title, contentType, toListener());
    }

    /**
     * Copies the params into a JSON body in the same way as the check-in body: null params give
     * {}, and a null key stops the copy.
     */
    private static String noticeBody(Map<String, String> params) {
        JSONObject body = new JSONObject();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body.toString();
    }

    /**
     * Tells the server the tip was shared.
     *
     * @param handler receives the answer text
     */
    public void putShareNotice(Map<String, String> params, long tipId, HttpResponseHandler handler) {
        // The path is SHARE_NOTICE_SERVER, then the tip id, then "/rs"; for example, tip 42 ends
        // in "42/rs".
        ServiceRequest.request("PUT", SystemApi.SHARE_NOTICE_SERVER + tipId + "/rs", noticeBody(params), false, handler);
    }

    /**
     * Reports the answer text to the listener.
     */
    public void putShareNotice(Map<String, String> params, long tipId) {
        putShareNotice(params, tipId, toListener());
    }

    /**
     * Shares a just-published tip to the chosen channels without a screen: each channel's share
     * link is fetched and the share reported.
     */
    public static void shareTipToSocialImplicitly(Context context, final long tipId, List<String> channels) {
        // A null channel list returns at once, and an empty list sends nothing.
        if (channels == null) {
            return;
        }
        for (final String channel : channels) {
            // Each channel gets its own independent chain of requests. The link is always public
            // and not open, with the default locale (for example en_US), an empty title and
            // content type 0.
            getInstance().getShareUrl(tipId, true, false, channel, java.util.Locale.getDefault().toString(), "", 0,
                    new HttpResponseHandler() {
                        @Override
                        public void onSuccess(HttpResponseResult result, Object data) {
                            Map<String, String> params = new HashMap<>();
                            params.put("c", channel);
                            // The link goes back under u and the channel under c. No handler is
                            // passed, so the answer to the notice is not read; String.valueOf
                            // turns a null link into the text "null".
                            params.put("u", String.valueOf(data));
                            getInstance().putShareNotice(params, tipId, null);
                        }

                        @Override
                        public void onError(HttpResponseResult result, Object data) {
                            // If a channel's link fails, no notice is sent for that channel; the
                            // other channels are not affected.
                            LogUtils.w(TAG, "implicit share to " + channel + " failed");
                        }
                    });
        }
    }
}
