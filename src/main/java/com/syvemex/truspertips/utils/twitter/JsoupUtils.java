/*
 * Fetches the app's Play Store details page, named by the running package name, and reads the
 * listed "Current Version" text from it. The private method does the blocking fetch and returns an
 * empty string on any failure. The public overload runs that fetch on a new thread and reports a
 * non-empty, trimmed version to the handler, or an error otherwise.
 */
package com.syvemex.truspertips.utils.twitter;

import android.content.Context;
import android.text.TextUtils;

import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.utils.LogUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class JsoupUtils {


    private static String getLatestAppVersionFromGooglePlay(Context context) {
        String packageName = context.getPackageName();
        String latestVersion = null;
        try {
            Document doc = Jsoup
                    .connect(
                            "https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                    .timeout(30000).get();
            // The selector picks the value element next to the label whose own text contains
            // "Current Version"; if nothing matches, first() yields null, and text() then throws
            // into the catch below.
            Elements versionElements = doc.select(".hAyfc .BgcNfc:containsOwn(Current Version) + .htlgb.htlgb");
            latestVersion = versionElements.first().text();
            LogUtils.d("JsoupUtils", "getLatestAppVersionFromGooglePlay: " + latestVersion);
        } catch (Throwable e) {
            LogUtils.d("JsoupUtils", "getLatestAppVersionFromGooglePlay: " + e.toString());
        }
        // An empty string stands for "unknown", so callers never see null.
        return latestVersion != null ? latestVersion : "";
    }


    public static void getLatestAppVersionFromGooglePlay(final Context
                                                                 context, final HttpResponseHandler
                                                                 responseHandler) {
        // The fetch blocks for up to 30 seconds, so it runs off the calling thread; the handler is
        // also called back on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = getLatestAppVersionFromGooglePlay(context);
                if (responseHandler != null) {
                    // TextUtils.isEmpty is checked before trim(), so whitespace-only text still
                    // reaches onSuccess, as an empty string.
                    if (!TextUtils.isEmpty(result)) {
                        responseHandler.onSuccess(null, result.trim());
                    } else {
                        responseHandler.onError(null, null);
                    }
                }
            }
        }).start();
    }
}
