// Stand-in for the Facebook Audience Network SDK: a native ad; none loads here (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Nothing to register while no ad has loaded.
     */
    public void registerViewForInteraction(View view, MediaView mediaView) {
    }

    /**
     * Empty, as are the other overloads; the library's ad wires these views for clicks and
     * impressions.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView, List<View> clickableViews) {
    }
}
