/*
 * Shows a horizontal strip of contest cards under a fixed title. fetchData calls
 * getMuselyWorkCards, which requests 10 cards from a deck through the card API. On success it
 * passes the list to setData, which copies it into data and calls refreshItems. refreshItems
 * rebuilds one item holder per card inside contentLayout. The section is hidden when no cards
 * arrive. initView also wires the "more" link and shows the vote tip only while the contest check
 * returns true.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.vhd.MuselyWorksVHD;
import com.syvemex.truspertips.api.netbean.CardData;
import com.syvemex.truspertips.api.netbean.CardDataList;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.MuselyWorks2021Fragment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.CardApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RxMuselyWorksSection extends BasicViewHolder<List<CardData>> {

    public TextView titleView;
    public TextView descView;
    public View voteTipsView;
    public LinearLayout contentLayout;
    public TextView moreView;

    /**
     * Holds a copy of the last list given to setData. refreshItems builds its children from this
     * list.
     */
    public List<CardData> data;

    public RxMuselyWorksSection(Context context) {
        super(context, R.layout.layout_face_rx_musely_works_section);
    }

    public RxMuselyWorksSection(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View itemView) {
        titleView = findViewById(R.id.works_title);
        descView = findViewById(R.id.works_desc);
        voteTipsView = findViewById(R.id.vote_tips);
        moreView = findViewById(R.id.works_more);

        // Created here, before any setData call, because setData clears and refills it.
        data = new ArrayList<>();

        contentLayout = findViewById(R.id.content_layout);

        moreView.setOnClickListener(v -> IntentManager.Page.go2MuselyWorks2021Page(getContext(), null));

        // Passes DebugTools an alternate action, labeled "Native", that launches
        // MuselyWorks2021Fragment directly.
        DebugTools.setViewDebug(moreView, v -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyWorks2021Fragment.class, null, 0), "Native");

        titleView.setText("#MuselyWorks 2021");

        // The null check lets a layout without a vote_tips view use this holder.
        if (voteTipsView != null) {
            voteTipsView.setVisibility(MuselyHelper.isMuselyWorksContest2021NotEnd() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns a new item holder for each call, with voting disabled and no item background. Its
     * initView pulls the card wrapper, which is nameView's grandparent, outward by 10dp on both
     * sides and removes its padding. Its setData shows getName2 in nameView.
     */
    public MuselyWorksVHD.MuselyWorksViewHolder createItemViewHolder() {
        MuselyWorksVHD.MuselyWorksViewHolder vh = new MuselyWorksVHD.MuselyWorksViewHolder(getContext()) {
            @Override
            public void initView(View view) {
                super.initView(view);

                ViewGroup wrapper = (ViewGroup) nameView.getParent().getParent();
                // The cast requires the wrapper to sit inside a LinearLayout; any other params
                // type throws ClassCastException.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) wrapper.getLayoutParams();

                lp.rightMargin = lp.leftMargin = -TrusperUtils.dip2px(getContext(), 10);

                wrapper.setPadding(0, 0, 0, 0);
            }

            @Override
            public void setData(CardData data) {
                super.setData(data);
                if (data != null) {
                    nameView.setText(data.getName2());
                    showVisibleIfHasContent(nameView);
                }
            }
        };
        vh.setVoteDisabled(true);
        vh.itemView.setBackground(null);
        return vh;
    }

    /**
     * A null list leaves the items, the data and the visibility unchanged. An empty list clears
     * the items and hides the section.
     */
    @Override
    public void setData(List<CardData> cardData) {
        super.setData(cardData);

        if (cardData != null) {
            data.clear();
            if (cardData != null) {
                if (!cardData.isEmpty()) {
                    data.addAll(cardData);
                }
            }
            refreshItems();

            setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Removes and rebuilds every child on each call. Each item is two thirds of the screen wide
     * with wrap-content height (-2). Example: on a 1080px screen each card is 720px wide, with a
     * 10dp gap above and below, 20dp on the right, and also 20dp on the left of the first card.
     */
    protected void refreshItems() {
        int size = getContext().getResources().getDisplayMetrics().widthPixels * 2 / 3;
        int gap = TrusperUtils.dip2px(getContext(), 10);


        contentLayout.removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            MuselyWorksVHD.MuselyWorksViewHolder vh = createItemViewHolder();
            vh.setData(data.get(i), i);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, -2);
            lp.bottomMargin = gap;
            lp.rightMargin = gap * 2;
            lp.topMargin = gap;
            if (i == 0) {
                lp.leftMargin = lp.rightMargin;
            }

            vh.itemView.setLayoutParams(lp);

            contentLayout.addView(vh.itemView);
        }
    }

    public void fetchData() {
        getMuselyWorkCards(null);
    }

    /**
     * A null or empty deckName falls back to the contest deck name from the helper. "rs" gets a
     * new random value on each call.
     */
    public void getMuselyWorkCards(String deckName) {
        HashMap<String, String> paras = new HashMap<>();
        paras.put("n", "10");
        paras.put("rs", String.valueOf(Math.abs(new Random().nextInt())));
        paras.put("fftN", "o:sen");

        deckName = TextUtils.isEmpty(deckName) ? MuselyHelper.getMuselyWorksContest2021DeckName() : deckName;

        ApiFactory.getTeapotApi(CardApiService.class)
                .getCardsFromDeck(deckName, paras)
                .enqueue(new BasicHttpResultResponseCallback(getContext()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        // Any other result type is ignored, and the section keeps its current
                        // cards.
                        if (resultObj instanceof CardDataList) {
                            List<CardData> cardList = ((CardDataList) resultObj).getCardList();
                            RxMuselyWorksSection.this.setData(cardList);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object resultObj) {
                        super.onFinish(result, resultObj);

                        TrusperUtils.dismissProgress();
                    }
                });
    }
}
