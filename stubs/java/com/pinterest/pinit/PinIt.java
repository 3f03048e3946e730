// Stand-in for the Pinterest Pin It SDK: opens the share target with the pin's image, link and text: the
// Pinterest app when installed, else the web pin page.
package com.pinterest.pinit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class PinIt {
    private static final String PINTEREST_PACKAGE = "com.pinterest";
    private static final String WEB_PIN_PAGE = "https://www.pinterest.com/pin/create/button/";

    private String imageUrl;
    private String url;
    private String description;
    private PinItListener listener;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setListener(PinItListener listener) {
        this.listener = listener;
    }

    public void doPinIt(Context context) {
        if (listener != null) {
            listener.onStart();
        }
        if (context == null || TextUtils.isEmpty(imageUrl)) {
            if (listener != null) {
                listener.onException(new IllegalArgumentException("A pin needs a context and an image url."));
            }
            return;
        }
        Intent intent = createIntent(context);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            if (listener != null) {
                listener.onComplete(true);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onException(e);
            }
        }
    }

    private Intent createIntent(Context context) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(description)) {
            text.append(description);
        }
        if (!TextUtils.isEmpty(url)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(PINTEREST_PACKAGE);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.length() > 0 ? text.toString() : imageUrl);
        send.putExtra(Intent.EXTRA_SUBJECT, description);
        PackageManager pm = context.getPackageManager();
        if (!pm.queryIntentActivities(send, 0).isEmpty()) {
            return send;
        }
        Uri.Builder web = Uri.parse(WEB_PIN_PAGE).buildUpon().appendQueryParameter("media", imageUrl);
        if (!TextUtils.isEmpty(url)) {
            web.appendQueryParameter("url", url);
        }
        if (!TextUtils.isEmpty(description)) {
            web.appendQueryParameter("description", description);
        }
        return new Intent(Intent.ACTION_VIEW, web.build());
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
