/*
 * A RequestOptions subclass whose clone returns the same type, so chained copies stay
 * GlideOptions.
 */
package com.syvemex.truspertips.utils.image;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type (what Glide's generated API calls GlideOptions).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
