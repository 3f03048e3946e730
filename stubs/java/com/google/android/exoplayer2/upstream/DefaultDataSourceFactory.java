// Stand-in for ExoPlayer 2 (the player API the code calls): the data source factory for local and network Uris.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * This stub creates no data sources and only keeps its arguments, unlike ExoPlayer's factory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;
    private final TransferListener listener;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this(context, userAgent, null);
    }

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
