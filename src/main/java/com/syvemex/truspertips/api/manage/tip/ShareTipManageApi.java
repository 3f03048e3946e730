/*
 * Builds blocking requests for share tokens and short links, and reads the shortener reply into a
 * ShortUrl. getShareShortUrl and parsingShortUrl are used in that order. ShareItWorkManageApi
 * reuses both through this shared instance.
 */
package com.syvemex.truspertips.api.manage.tip;

import android.text.TextUtils;

import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.manage.user.BaseApi;
import com.syvemex.truspertips.api.netbean.tip.ShortUrl;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking requests for share links: the external share code token (plain text) and the link
 * shortener.
 */
public class ShareTipManageApi extends BaseApi {

    /**
     * Created lazily under the class lock in getManager.
     */
    private static ShareTipManageApi manageApi;

    public static ShareTipManageApi getManager() {
        synchronized (ShareTipManageApi.class) {
            if (manageApi == null) {
                manageApi = new ShareTipManageApi();
            }
            return manageApi;
        }
    }

    /**
     * The reply is the token as text; type names what is shared (for example "ps" a product).
     */
    public HttpResponseResult getExternalShareCodeToken(String type, Map<String, String> params) {
        // A null type leaves the "{type}" slot empty, because replace would throw on a null
        // replacement.
        String url = SystemApi.GET_EXTERNAL_SHARE_CODE_TOKEN.replace("{type}", type == null ? "" : type);
        // The params map is turned into query text by TrusperUtils.getHttpData and joined through
        // appendQuery.
        return get(appendQuery(url, TrusperUtils.getHttpData(params)), TEXT);
    }

    public HttpResponseResult getShareShortUrl(String longUrl) {
        // Falls back to the raw URL if encoding throws. UTF-8 is required on every Java platform.
        String encoded = longUrl;
        try {
            // Encoding lets the long URL, with its own "?" and "&", travel as one value after the
            // shortener address. A null long URL is encoded as an empty string.
            encoded = URLEncoder.encode(longUrl == null ? "" : longUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded URL is appended directly, so SHARE_SHORT_URL must end where the value
        // begins.
        return get(SystemApi.SHARE_SHORT_URL + encoded);
    }

    /**
     * The short link of a shortener reply {"data":{"url":...}}; null when there is none.
     */
    public ShortUrl parsingShortUrl(HttpResponseResult result) {
        if (result == null || TextUtils.isEmpty(result.getResultData())) return null;
        try {
            JSONObject json = new JSONObject(result.getResultData());
            // Without a "data" object, the whole reply is read as the short link.
            if (json.optJSONObject("data") != null) {
                json = json.getJSONObject("data");
            }
            return new ShortUrl(json);
        } catch (Exception e) {
            // A malformed body or a failing ShortUrl constructor ends in null.
            e.printStackTrace();
        }
        return null;
    }
}
