/*
 * Wraps the Twitter SDK for login, session checks, posting a status and opening a tweet composer.
 * login keeps its auth client in a static field so that onActivityResult, forwarded from the
 * hosting activity, can complete the authorization flow. tweets either posts directly through the
 * API client or first logs in and then retries itself in implicit mode. Two builders prepare
 * compose screens: one with the SDK's TweetComposer.Builder, the other as a plain send Intent
 * aimed at an installed Twitter app, with a web intent URL as the fallback.
 */
package com.syvemex.truspertips.utils.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import retrofit2.Call;

public class TwitterUtil {

    /**
     * Shared across calls; it holds the most recent login's client, and onActivityResult relies on
     * it.
     */
    private static TwitterAuthClient twitterAuthClient;

    public static void login(Activity activity, final HttpResponseHandler responseHandler) {

        // A new client replaces any earlier one, so only the latest login receives forwarded
        // activity results.
        twitterAuthClient = new TwitterAuthClient();
        twitterAuthClient.authorize(activity,
                new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        TwitterSession session = result.data;
                        if (responseHandler != null) {
                            responseHandler.onSuccess(null, session);
                        }
                    }

                    @Override
                    public void failure(TwitterException e) {
                        if (responseHandler != null) {
                            responseHandler.onError(null, e != null ? e.getMessage() : null);
                        }
                    }
                });
    }

    /**
     * Results whose request code does not match the auth client's, or that arrive before any
     * login, are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (twitterAuthClient != null && requestCode == twitterAuthClient.getRequestCode()) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void tweetsImplicitly(Activity activity, String message, final HttpResponseHandler responseHandler) {
        tweets(true, activity, message, responseHandler);
    }

    public static void tweets(boolean isImplicitly, final Activity activity, final String message, final HttpResponseHandler responseHandler) {

        // Login is attempted only when an activity exists, the call is explicit and no session is
        // active. In every other case the status is posted straight away, even without a session.
        if (activity != null && !isImplicitly && !isAuthenticated()) {
            login(activity, new BasicHttpResponseHandler() {
                @Override
                public void onSucceed(HttpResponseResult result, Object obj) {
                    // The retry passes isImplicitly = true, so it cannot loop back into another
                    // login. If the session is still missing after login, neither handler method
                    // is called.
                    if (isAuthenticated()) {
                        tweets(true, activity, message, responseHandler);
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    if (responseHandler != null) {
                        responseHandler.onError(result, data);
                    }
                }
            });
            return;
        }

        StatusesService statusesService = TwitterCore.getInstance().getApiClient().getStatusesService();
        // Only the status text is sent; every optional update parameter is null. Both outcomes
        // reach the handler without the tweet or error details.
        Call<Tweet> call = statusesService.update(message, null, null, null, null, null, null, null, null);
        call.enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(null, null);
                }
            }

            @Override
            public void failure(TwitterException e) {
                if (responseHandler != null) {
                    responseHandler.onError(null, null);
                }
            }
        });
    }

    public static boolean isAuthenticated() {
        return (TwitterCore.getInstance().getSessionManager().getActiveSession() != null);
    }

    public static void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * Starts from the message text, then adds the URL and image only when they are usable. A
     * malformed URL or an image file that FileProvider cannot map is skipped, and the builder is
     * still returned.
     */
    public static TweetComposer.Builder getTweetComposerBuilder(Context context, String tweetMsg, String imagePath, String tweetUrl) {
        TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(tweetMsg);
        if (!TextUtils.isEmpty(tweetUrl)) {
            try {
                builder.url(new URL(tweetUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(imagePath)) {
            Uri imageUri = null;
            File imageFile = new File(imagePath);
            // Before Android N a raw file Uri is used. From N on, the file is shared through a
            // FileProvider whose authority is the app's package name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(imageFile);
            } else {
                try {
                    imageUri = FileProvider.getUriForFile(context, context.getPackageName(), imageFile);
                } catch (IllegalArgumentException iae) {

                }
            }
            if (imageUri != null) {
                builder.image(imageUri);
            }
        }

        return builder;
    }

    public static Intent getTweetComposerIntent(Context context, String tweetText, String imagePath, String tweetUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(tweetText)) {
            builder.append(tweetText);
        }
        if (!TextUtils.isEmpty(tweetUrl)) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(tweetUrl);
        }
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        intent.setType("text/plain");
        if (!TextUtils.isEmpty(imagePath)) {
            Uri imageUri = null;
            File imageFile = new File(imagePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(imageFile);
            } else {
                try {
                    imageUri = FileProvider.getUriForFile(context, context.getPackageName(), imageFile);
                } catch (IllegalArgumentException iae) {

                }
            }
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The type changes to image/jpeg only when an image Uri was actually produced;
                // otherwise it stays text/plain.
                intent.setType("image/jpeg");
            }
        }

        // First try to start twitter package
        Pair<String, String> twitterPkgClazz = null;
        PackageManager pm = context.getPackageManager();
        // The query uses the intent as built, including its MIME type, so the matching activities
        // depend on whether an image was attached.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String activityName = resolveInfo.activityInfo.name;
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.startsWith("com.twitter.android")) {
                // The first Twitter activity found is kept unless a later one's class name
                // contains "composer", which then takes its place.
                if (twitterPkgClazz == null || activityName.toLowerCase().contains("composer")) {
                    twitterPkgClazz = new Pair<String, String>(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }
            }
        }
        if (twitterPkgClazz != null) {
            intent.setClassName(twitterPkgClazz.first, twitterPkgClazz.second);
        } else {
            // Without a Twitter app, a web intent URL carrying only the encoded text and URL is
            // opened instead; the image is dropped.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(tweetText), urlEncode(tweetUrl))));
        }
        return intent;
    }

    /**
     * Null becomes an empty string, so the web intent URL always gets both query parameters.
     * "UTF8" is a charset alias that Java supports, so the RuntimeException is not expected in
     * practice.
     */
    public static String urlEncode(String string) {
        if (string == null) {
            return "";
        }
        try {
            return URLEncoder.encode(string, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static void tweets(Context context, String tweetMsg, String imagePath, String tweetUrl) {
        context.startActivity(getTweetComposerIntent(context, tweetMsg, imagePath, tweetUrl));
    }
}
