/*
 * Renders a placeholder row with a button that launches a fragment screen listing users, titled
 * with the popular users string. The holder registers itself as the button's click listener in
 * initView and reacts in onClick. The bound data plays no part.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.fragment.MusesListFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * Shown in place of the following feed when the user follows nobody; its button opens the list of
 * popular users to follow.
 */
public class InspireNoFollowingMuseVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_inspire_no_following_muse_vhd;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new InspireNoFollowingMuseViewHolder(getItemView(parent));
    }

    public static class InspireNoFollowingMuseViewHolder extends BasicViewHolder<Object> {
        protected View findView;

        public InspireNoFollowingMuseViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            findView = findViewById(R.id.find_muses);
            // Because the holder is the listener, taps arrive in its own onClick override below.
            findView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The base onClick runs first for every view; only the find button leads to
            // navigation.
            if (v == findView) {
                Bundle bundle = new Bundle();
                bundle.putString(Constants.INTENT_TITLE_TEXT, mContext.getString(R.string.vhd_popular_users));
                // The bundle carries the screen title under the INTENT_TITLE_TEXT key, and the
                // last argument is passed as 0.
                IntentManager.CommonFragment.launchFragmentIntent(mContext, MusesListFragment.class, bundle, 0);
            }
        }
    }
}
