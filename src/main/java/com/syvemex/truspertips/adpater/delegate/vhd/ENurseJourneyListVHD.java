/*
 * Renders one row of a journey list: a product image, a title, a description of when photos were
 * last taken, and a debug line with the id, code and enrollment. setData stores the id, enrollment
 * flag and prescription type. It loads the image only when its URL changes, then overrides the
 * title and image for face-type journeys, or falls back to a bundled image by product type when no
 * URL exists. When debug tools are enabled, the image and title also get debug actions that open
 * history or calendar pages for the bound journey id.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.debug.DebugENurseCheckupCalendarFragment;
import com.syvemex.truspertips.debug.DebugENurseCheckupHistoryFragment;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ENurseJourneyListVHD extends SimpleVHDelegate {

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ENurseJourneyListItemViewHolder(parent.getContext());
    }

    public static class ENurseJourneyListItemViewHolder extends BasicViewHolder<JourneyDashboardItemData> {
        public ImageView imageView;
        public TextView titleView, descView;
        public TextView debugView;

        private int journeyId;
        private boolean isEnrolled;
        private String imageUrl;
        private String rxType;

        /**
         * Each holder has its own formatter; dates print in month/day/year order in the device's
         * default time zone.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        public ENurseJourneyListItemViewHolder(Context context) {
            super(context, R.layout.layout_enurse_journey_list_item);
        }

        public ENurseJourneyListItemViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View itemView) {
            // Replaces the root's params so the row fills the width and wraps its height, whatever
            // the XML declares.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView = findViewById(R.id.image);
            titleView = findViewById(R.id.title);
            descView = findViewById(R.id.desc);
            debugView = findViewById(R.id.debug);

            // Links the image view to the item view through the click helper.
            TrusperUtils.delegateClick(imageView, itemView);

            if (DebugTools.shouldShowDebugTool()) {
                DebugTools.setViewDebug(imageView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The journey id is read at click time, so the debug pages always get the
                        // most recently bound item's id.
                        bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                                DebugENurseCheckupHistoryFragment.class, bundle, 0);
                    }
                }, "eNurse history debug");
                DebugTools.setViewDebug(titleView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                                DebugENurseCheckupCalendarFragment.class, bundle, 0);
                    }
                }, "eNurse Calendar debug");
            }
        }

        @Override
        public void setData(JourneyDashboardItemData data) {
            super.setData(data);
            if (data != null) {
                journeyId = data.getId();
                isEnrolled = data.isEnrolled();
                String eNurseCode = data.getENurseCode();
                // rxType is taken only when short text is present; otherwise it is cleared.
                if (!TextUtils.isEmpty(data.getShortText())) {
                    rxType = data.getRxType();
                } else {
                    rxType = null;
                }
                titleView.setText(data.getS1());
                // The image is reloaded only when the stored URL is empty or differs from the new
                // one, so rebinding the same URL skips the load.
                if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(data.getImageUrl())) {
                    imageUrl = data.getImageUrl();
                    TaImageLoader.load2(getContext(), imageUrl, this.imageView);
                }

                // For a face type, the title and image are overwritten after the URL-based load
                // was started.
                if (MuselyHelper.isFaceRxType(rxType)) {
                    titleView.setText(Constants.NIGHT_CREAM_PRODUCT_NAME);
                    this.imageView.setImageResource(R.drawable.night_cream);
                }
                debugView.setText(String.format("%d(%s) %s", journeyId, eNurseCode, isEnrolled ? "enrolled" : "Not enrolled"));
                // The fallback runs only without a URL. The types are checked in order: skin, then
                // spot, then neck. If none matches, the image view keeps whatever it showed
                // before.
                if (TextUtils.isEmpty(imageUrl)) {
                    if (data.isSkinRxType()) {
                        this.imageView.setImageResource(R.drawable.night_cream);
                    } else if (data.isSpotRxType()) {
                        this.imageView.setImageResource(R.drawable.spot_cream_product);
                    } else if (data.isNeckRxType()) {
                        this.imageView.setImageResource(R.drawable.neck_cream_product);
                    }
                }

                // The description is set to GONE before its text is chosen, and nothing in this
                // method makes it visible again.
                descView.setVisibility(View.GONE);
                long lastUpdate2 = data.getLatestPictureTime();
                // A positive timestamp is formatted with the date pattern and highlighted in black
                // by the helper, after a line break. Zero or less gives the no-photos text.
                if (lastUpdate2 > 0) {
                    descView.setText(Html.fromHtml(String.format("Last photos taken:<br/>%s", TrusperUtils
                            .getHighlightHtmlStr(true, "#000000", sdf.format(new Date(lastUpdate2))))));
                } else {
                    descView.setText("No photos taken yet");
                }
            }
        }
    }
}
