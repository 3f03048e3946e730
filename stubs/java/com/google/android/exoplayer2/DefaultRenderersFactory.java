// Stand-in for ExoPlayer 2 (the player API the code calls): renderer choice constants (no renderer runs in this stand-in).
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
