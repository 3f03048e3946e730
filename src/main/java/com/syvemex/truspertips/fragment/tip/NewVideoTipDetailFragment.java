package com.syvemex.truspertips.fragment.tip;

import android.view.View;

import com.syvemex.truspertips.fragment.SimplePageFragment;

/**
 * Video tip detail page. Shows the tip its starter passed; shrinkMinimum folds the details away
 * so the comment input below has the room.
 */
public class NewVideoTipDetailFragment extends SimplePageFragment {

    public void shrinkMinimum() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }
}
