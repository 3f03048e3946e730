/*
 * Shows a scrolling list of doctors read from a bundled JSON asset. initView looks up the scroll
 * view, the header views and the container layout. initData reads and parses the asset, then
 * builds one item view holder per entry and appends its view to othersLayout with margins.
 * setEvent makes the back view close the screen.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxMainFeedNewExpertVHD;
import com.syvemex.truspertips.model.config.FaceRxMainFeedExpert;
import com.syvemex.truspertips.utils.JsonParser;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.util.List;

public class FaceRxDermatologistsFragment extends BasicFragment {

    @Deprecated
    protected View backView;
    @Deprecated
    protected TextView titleView;

    protected CustomNestedScrollView scrollView;

    @Deprecated
    protected FaceRxMainFeedNewExpertVHD.FaceRxDermatologistItemViewHolder firstDermatologistVH;

    protected LinearLayout othersLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from container are applied to the root
        // and nothing is attached here; the view is kept in rootView and returned.
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3_dermatologists, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        backView = findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title_text);

        // Wraps the existing view with id first in a dermatologist item holder instead of
        // inflating a new item view.
        firstDermatologistVH = new FaceRxMainFeedNewExpertVHD.FaceRxDermatologistItemViewHolder(findViewById(R.id.first));
        othersLayout = (LinearLayout) findViewById(R.id.others);
    }

    @Override
    protected void initData() {
        setTitle("Doctors Behind FaceRx");

        String jsonFileName = "FaceRxDoctors.json";

        // A null or empty asset string skips the whole list build, leaving othersLayout as
        // inflated.
        String json = TrusperUtils.getFromAssets(jsonFileName, ChajiApplication.getInstance());
        if (!TextUtils.isEmpty(json)) {
            // A null or empty parse result also leaves the layout untouched; only a non-empty list
            // clears othersLayout before rebuilding, so rows added earlier are not duplicated.
            List<FaceRxMainFeedExpert> experts = JsonParser.listFromJson(json, FaceRxMainFeedExpert.class, null);
            if (experts != null && !experts.isEmpty()) {
                othersLayout.removeAllViews();
                // position is post-incremented once per entry, so it passes 0, 1, 2 and so on,
                // always equal to i.
                int position = 0;
                for (int i = 0; i < experts.size(); i ++) {
                    FaceRxMainFeedNewExpertVHD.FaceRxDermatologistItemViewHolder dermatologistVH = new FaceRxMainFeedNewExpertVHD.FaceRxDermatologistItemViewHolder(getContext());
                    dermatologistVH.setData(experts.get(i), position ++);
                    dermatologistVH.hideDesc();
                    LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The same 20dp, converted to pixels for the screen density, is used for the
                    // left, right and top margins of every item.
                    int topMargin = TrusperUtils.dip2px(getContext(), 20);
                    itemLP.leftMargin = itemLP.rightMargin = topMargin;
                    itemLP.topMargin = topMargin;
                    // Only the last item also gets a bottom margin, so with three items there is
                    // 20dp above each row and 20dp below the third, with no doubled gap between
                    // rows.
                    if (i == experts.size() - 1) {
                        itemLP.bottomMargin = topMargin;
                    }
                    dermatologistVH.itemView.setLayoutParams(itemLP);
                    othersLayout.addView(dermatologistVH.itemView);
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        backView.setOnClickListener(v -> finishInstantly());
    }
}
