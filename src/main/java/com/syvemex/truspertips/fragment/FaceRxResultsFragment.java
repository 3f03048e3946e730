/*
 * Shows the results block's before-and-after layout as a page of its own. A view holder is built
 * on the root view and fitted with fitForSkin, and each of its two images opens the result details
 * page. openResult puts a tip id from the app config slot, the before-after picture and the cover
 * into a bundle, and launches the details fragment through the common fragment launcher.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxResultVHD;
import com.syvemex.truspertips.fragment.feed3.RxUserResultDetailsFragment;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * FaceRx users' results: the before/after pictures of the FaceRx results block; each opens that
 * user's result details, as the treatment page's user results do.
 */
public class FaceRxResultsFragment extends BasicFragment {

    protected FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder resultsVH;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_face_rx_result_vhd;
    }

    @Override
    protected void initView() {
        resultsVH = new FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder(rootView);
    }

    @Override
    protected void initData() {
        // The title is fixed text, not a string resource.
        setTitle("FaceRx User Results");
        resultsVH.fitForSkin();
    }

    @Override
    protected void setEvent() {
        // The tip id slot (0 or 1) goes with the pictures of the same user
        resultsVH.image1View.setOnClickListener(v -> openResult(0, R.drawable.melanie_before_after, R.drawable.melanie_cover));
        resultsVH.image2View.setOnClickListener(v -> openResult(1, R.drawable.mimi_before_after, R.drawable.mimi_cover));
    }

    protected void openResult(int index, int beforeAfterRes, int coverRes) {
        Bundle bundle = new Bundle();
        // The slot index is passed on unchanged; the config helper maps it to the stored tip id.
        bundle.putLong("tipId", AppConfigHelper.getBeforeAfterTipId(index));
        bundle.putInt("beforeAfter", beforeAfterRes);
        bundle.putInt("cover", coverRes);
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), RxUserResultDetailsFragment.class, bundle, 0);
    }
}
