// Stand-in for the Amplitude Android SDK: records nothing outside the app.
package com.amplitude.api;

/**
 * Hands out the one client, which only writes its calls to the log.
 */
public class Amplitude {
    private static AmplitudeClient instance;

    public static synchronized AmplitudeClient getInstance() {
        if (instance == null) {
            instance = new AmplitudeClient();
        }
        return instance;
    }
}
