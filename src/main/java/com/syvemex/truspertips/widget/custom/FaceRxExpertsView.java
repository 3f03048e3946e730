/*
 * Shows a fixed list of expert cards parsed from JSON embedded in the code, followed by a square
 * "View all doctors" tile, inside the layout with id others. The constructor sets the root layout,
 * and initView looks up the bio link and the container in it, parses the JSON and hands the list
 * to setExperts. setExperts builds one view holder per expert, sizes each card from the screen
 * width, and after the views are added it evens out their heights. No data is bound from outside;
 * everything shown comes from initView.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxMainFeedNewExpertVHD;
import com.syvemex.truspertips.fragment.feed3.FaceRxDermatologistsFragment;
import com.syvemex.truspertips.model.config.FaceRxMainFeedExpert;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.JsonParser;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;

import java.util.List;

public class FaceRxExpertsView extends BasicDataView {
    protected LinearLayout othersLayout;
    protected TextView bioView;

    public FaceRxExpertsView(Context context) {
        this(context, null);
    }

    public FaceRxExpertsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout set here must contain the ids bio and others, which initView looks up.
        setRootView(R.layout.layout_face_rx_feed_experts_5);
    }

    @Override
    protected void initView() {
        bioView = findViewById(R.id.bio);
        // The underline marks the bio text as a link; tapping it opens a fixed page in the
        // external browser, whatever experts are shown.
        bioView.getPaint().setUnderlineText(true);
        bioView.setOnClickListener(v -> IntentManager.openExternalWebBrowser(mContext, "http://www.dermatology-partner.example/about/"));

        othersLayout = findViewById(R.id.others);
        // Each entry has icon, name, title, education and bio, with optional linkText, link, desc
        // and muse, and maps onto FaceRxMainFeedExpert.
        String json = "[\n" +
                "  {\n" +
                "    \"icon\": \"dermatologist_alma\",\n" +
                "    \"name\": \"Dr. Alma Verdin\",\n" +
                "    \"title\": \"Board Certified Dermatologist\",\n" +
                "    \"education\": \"UMDNJ-RWJ Medical School\",\n" +
                "    \"bio\": \"https://www.skin-practice.example/providers/alma-verdin-m-d/#\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"icon\": \"expert_omar\",\n" +
                "    \"name\": \"Dr. Omar Castellan\",\n" +
                "    \"title\": \"Board Certified Dermatologist\",\n" +
                "    \"education\": \"University of Pennsylvania School of Medicine\",\n" +
                "    \"bio\": \"https://www.zocdoc.com/doctor/omar-castellan-md\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"icon\": \"dermatologist_nadia_2\",\n" +
                "    \"name\": \"Dr. Nadia Holloway\",\n" +
                "    \"title\": \"Board Certified Dermatologist\",\n" +
                "    \"education\": \"Medical College of Georgia\",\n" +
                "    \"bio\": \"https://www.zocdoc.com/doctor/nadia-holloway-md-10001\",\n" +
                "    \"linkText\": \"Vitals\",\n" +
                "    \"link\": \"https://www.vitals.com/doctors/Dr_Nadia_Holloway.html\",\n" +
                "    \"desc\": \"\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"icon\": \"dermatologist_paul\",\n" +
                "    \"name\": \"Dr. PK Lindqvist\",\n" +
                "    \"title\": \"Board Certified Dermatologist\",\n" +
                "    \"education\": \"University of Missouri\",\n" +
                "    \"bio\": \"https://www.vitals.com/doctors/Dr_Paulkristian_Lindqvist.html\",\n" +
                "    \"linkText\": \"Vitals\",\n" +
                "    \"link\": \"https://www.vitals.com/doctors/Dr_Paulkristian_Lindqvist.html\",\n" +
                "    \"desc\": \"\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"icon\": \"expert_dana\",\n" +
                "    \"name\": \"Dana Whitfield\",\n" +
                "    \"title\": \"Founding CEO Rodan & Fields\",\n" +
                "    \"education\": \"\",\n" +
                "    \"bio\": \"\",\n" +
                "    \"muse\": \"Skincare Advisor\"\n" +
                "  },\n" +
                "  {\n" +
                "    \"icon\": \"expert_celia\",\n" +
                "    \"name\": \"Celia Marchetti\",\n" +
                "    \"title\": \"Former EVP/GM, The Proactiv Company\",\n" +
                "    \"education\": \"\",\n" +
                "    \"bio\": \"\",\n" +
                "    \"muse\": \"Skincare advisor\"\n" +
                "  }\n" +
                "]";
        @SuppressWarnings("unchecked")
        List<FaceRxMainFeedExpert> experts = JsonParser.listFromJson(json, FaceRxMainFeedExpert.class, null);
        // If parsing yields null or an empty list, othersLayout gets no cards and no tile, and
        // this code never changes its visibility.
        if (experts != null && !experts.isEmpty()) {
            setExperts(othersLayout, experts);
        }
    }

    /**
     * Clears the container, adds one card per expert in list order, then one trailing tile, then
     * equalizes the heights once layout has run.
     */
    private void setExperts(LinearLayout layout, List<FaceRxMainFeedExpert> experts) {
        // Clearing first means a repeat call rebuilds the row instead of adding a second copy.
        layout.removeAllViews();
        // Every card and the tile are 60% of the screen width; for example, a 1080 px wide screen
        // gives w = 648, and the cast drops any fraction.
        int w = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.6f);
        for (int i = 0; i < experts.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every card gets a 20dp left margin, which spaces the cards apart; only the last card
            // also gets a right margin, so the gap before the tile is 20dp plus the tile's own
            // 20dp left margin.
            lp.leftMargin = TrusperUtils.dip2px(getContext(), 20);
            if (i == experts.size() - 1) {
                lp.rightMargin = lp.leftMargin;
            }
            // A new holder is created for each expert, and only its itemView is kept in the
            // layout.
            FaceRxMainFeedNewExpertVHD.FaceRxExpertViewHolder viewHolder = new FaceRxMainFeedNewExpertVHD.FaceRxExpertViewHolder(mContext);
            viewHolder.itemView.setBackgroundResource(R.drawable.round_10_white_bg_gray_stroke_d8);
            // The opaque ARGB color replaces the holder's default bio color on this screen only.
            viewHolder.bioView.setTextColor(0xFF8D3249);
            viewHolder.setData(experts.get(i));
            viewHolder.itemView.setLayoutParams(lp);
            layout.addView(viewHolder.itemView);
        }
        // The caller already checks that the list is not empty, so this guard only matters when an
        // empty list is passed in directly; in that case the layout ends up empty.
        if (experts.size() > 0) {
            // The tile is a w-by-w square centered vertically beside the cards.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.leftMargin = lp.rightMargin = TrusperUtils.dip2px(getContext(), 20);
            TextView mViewAll = new TextView(getContext());
            mViewAll.setText("View all doctors");
            mViewAll.setGravity(Gravity.CENTER);
            mViewAll.getPaint().setUnderlineText(true);
            mViewAll.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));
            mViewAll.setTextColor(Color.BLACK);
            mViewAll.setTextSize(16);
            // Launches FaceRxDermatologistsFragment through the common fragment launcher with null
            // arguments and 0 as the last argument.
            mViewAll.setOnClickListener(v -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxDermatologistsFragment.class, null, 0));
            layout.addView(mViewAll, lp);
        }
        // Posting defers the height alignment to the UI queue so that it runs after the newly
        // added children have had a chance to be measured.
        layout.post(() -> TrusperUtils.alignItemsHeight(layout));
        // The container is made visible only here, so when there are no experts it keeps whatever
        // visibility its layout gives it.
        layout.setVisibility(VISIBLE);
    }

    /**
     * The method is empty; this view takes no bound data.
     */
    @Override
    @Deprecated
    protected void bindData(Object data) {
    }
}
