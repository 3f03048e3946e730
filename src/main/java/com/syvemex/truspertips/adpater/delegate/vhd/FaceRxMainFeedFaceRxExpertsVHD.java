/*
 * Shows the FaceRx experts strip without any bound data. The delegate hands the holder a fresh
 * FaceRxExpertsView, while a holder built on an empty container adds one itself in initView.
 * setData only makes the block visible.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.widget.custom.FaceRxExpertsView;

/**
 * The FaceRx experts strip of the Rx feeds. The experts are fixed, so the holder shows them as soon
 * as it is built (in its own FaceRxExpertsView when the given container is empty); setData only
 * makes the block visible.
 */
public class FaceRxMainFeedFaceRxExpertsVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // The item view is already a FaceRxExpertsView, so initView adds nothing on this path.
        return new FaceRxMainFeedFaceRxExpertsViewHolder(new FaceRxExpertsView(parent.getContext()));
    }

    public static class FaceRxMainFeedFaceRxExpertsViewHolder extends BasicViewHolder<Object> {

        public FaceRxMainFeedFaceRxExpertsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            // Only an empty container that is not already a FaceRxExpertsView gets one, full width
            // and wrapping its height; a container with children is left as it is.
            if (!(view instanceof FaceRxExpertsView) && view instanceof ViewGroup
                    && ((ViewGroup) view).getChildCount() == 0) {
                ((ViewGroup) view).addView(new FaceRxExpertsView(view.getContext()),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            // Visibility is set whatever the data is, including null; the data itself is never
            // shown.
            itemView.setVisibility(View.VISIBLE);
        }
    }
}
