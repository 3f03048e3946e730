// Stand-in for Twitter Kit: Twitter sign-in is not available here, so there is never an active session.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private final TwitterApiClient apiClient = new TwitterApiClient();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>() {
        @Override
        public TwitterSession getActiveSession() {
            return null;
        }

        @Override
        public void clearActiveSession() {
        }
    };

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
