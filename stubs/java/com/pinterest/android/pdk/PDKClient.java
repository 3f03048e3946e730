// Stand-in for the Pinterest Android SDK (PDK): Pinterest sign-in is not available here; nobody is ever
// authenticated.
package com.pinterest.android.pdk;

public class PDKClient {
    private PDKClient() {
    }

    public static boolean isAuthenticated() {
        return false;
    }
}
