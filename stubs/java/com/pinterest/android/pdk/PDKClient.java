// Stand-in for the Pinterest Android SDK (PDK): Pinterest sign-in is not available here; nobody is ever
// authenticated and login reports that at once.
package com.pinterest.android.pdk;

import android.content.Context;

import java.util.List;

public class PDKClient {
    private static PDKClient instance;

    private PDKClient() {
    }

    public static synchronized PDKClient getInstance() {
        if (instance == null) {
            instance = new PDKClient();
        }
        return instance;
    }

    public static boolean isAuthenticated() {
        return false;
    }

    public void login(Context context, List<String> permissions, PDKCallback callback) {
        if (callback != null) {
            callback.onFailure(new PDKException("Pinterest sign-in is not available"));
        }
    }

    public void logout() {
    }
}
