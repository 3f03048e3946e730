/*
 * Shows one contest card at full length inside a scroll view built in code, with no layout
 * resource. onCreateView creates the view holder and its item view so that initData can fill them.
 * If the argument is missing or is not a CardData, the page closes at once.
 */
package com.syvemex.truspertips.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.adpater.delegate.vhd.MuselyWorksVHD;
import com.syvemex.truspertips.api.netbean.CardData;
import com.syvemex.truspertips.utils.Constants;

/**
 * A contest work shown whole (Constants.INTENT_DATA, a CardData): the card of the contest list in its expanded
 * mode, with voting off when "voteDisabled" says so. "old" (the card comes from the contest list) needs nothing
 * more here.
 */
public class MuselyWorksResultDetailPopupFragment extends BasicFragment {
    protected MuselyWorksVHD.MuselyWorksViewHolder cardViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        cardViewHolder = new MuselyWorksVHD.MuselyWorksViewHolder(getContext());
        scrollView.addView(cardViewHolder.itemView);
        // No layout is inflated, so the scroll view is stored as rootView as well as returned.
        rootView = scrollView;
        return rootView;
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments == null || !(arguments.getSerializable(Constants.INTENT_DATA) instanceof CardData)) {
            finishInstantly();
            return;
        }
        // Voting and the expanded mode are set before setData, so the card is bound with them
        // already in place; a missing "voteDisabled" reads as false.
        cardViewHolder.setVoteDisabled(arguments.getBoolean("voteDisabled"));
        cardViewHolder.showAll(true);
        cardViewHolder.setData((CardData) arguments.getSerializable(Constants.INTENT_DATA));
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setEvent() {
    }
}
