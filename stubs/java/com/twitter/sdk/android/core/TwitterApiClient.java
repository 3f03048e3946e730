// Stand-in for Twitter Kit: gives the services; they reach no server.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
    private final StatusesService statusesService = StatusesService.NOT_SIGNED_IN;

    public StatusesService getStatusesService() {
        return statusesService;
    }
}
