/*
 * One holder serves several Rx product pages. initView finds the title, the link and two image
 * views, inflating the layout first when the holder sits on an empty container. A page then calls
 * one fitFor method, which sets the title, whether the before/after pictures show, and which rx
 * type the link opens. Nothing is drawn from bound data, so the fitFor call is the only setup, and
 * rxType stays face-rx until one is made.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.utils.MuselyHelper;

/**
 * The real-results block of the Rx pages: a title, before/after pictures and a "see more" link
 * (hidden until a page shows it) to the product's page. The fitFor methods set it up for each Rx
 * product and page.
 */
public class FaceRxResultVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_face_rx_result_vhd;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new FaceRxResultBeforeAfter4ViewHolder(getItemView(parent));
    }

    public static class FaceRxResultBeforeAfter4ViewHolder extends BasicViewHolder<Object> {
        public TextView titleView;
        public TextView moreView;
        public ImageView image1View;
        public ImageView image2View;
        /**
         * The rx type that the see-more link opens; each fit call overwrites it.
         */
        protected String rxType = "face-rx";

        public FaceRxResultBeforeAfter4ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            // Lets the holder sit on a bare container found in a page; a container that already
            // has children is used as it is.
            BasicSectionViewHolder.fillIfEmpty(view, R.layout.layout_face_rx_result_vhd);
            titleView = findViewById(R.id.title);
            moreView = findViewById(R.id.more);
            image1View = findViewById(R.id.image1);
            image2View = findViewById(R.id.image2);
            // Null-checked so the holder still binds in a host layout without the link.
            if (moreView != null) {
                moreView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v == moreView) {
                // Reads rxType at tap time, so a fit call made after setup still changes the
                // target.
                MuselyHelper.openRxProductFeedPage(mContext, rxType);
            }
        }

        protected void fit(String rxType, int titleRes, boolean showImages) {
            this.rxType = rxType;
            if (titleView != null) {
                titleView.setText(titleRes);
            }
            // Both image views must exist before either is touched. The same two pictures are
            // always set, and only their visibility depends on showImages.
            if (image1View != null && image2View != null) {
                image1View.setImageResource(R.drawable.melanie_before_after);
                image2View.setImageResource(R.drawable.mimi_before_after);
                image1View.setVisibility(showImages ? View.VISIBLE : View.GONE);
                image2View.setVisibility(showImages ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Only the skin setup shows the pictures; every other product setup hides them.
         */
        public void fitForSkin() {
            fit("face-rx", R.string.vhd_face_rx_results, true);
        }

        public void fitForSpotRx() {
            fit("spot-rx", R.string.vhd_spot_rx_results, false);
        }

        public void fitForNeck() {
            fit("neck-rx", R.string.vhd_neck_rx_results, false);
        }

        public void fitForPrivate() {
            fit("private-cream", R.string.vhd_private_cream_results, false);
        }

        public void fitForSpotPeel() {
            fit("spot-peel", R.string.vhd_spot_peel_results, false);
        }

        /**
         * Besides fitForNewMainFeed, this is the only setup that makes the link visible.
         */
        public void fitForMainFeed() {
            fitForSkin();
            if (moreView != null) {
                moreView.setVisibility(View.VISIBLE);
            }
        }

        public void fitForNewMainFeed() {
            fitForSkin();
            // The real-results title replaces the skin title only when both views exist; otherwise
            // the title set by fitForSkin stays.
            if (titleView != null && moreView != null) {
                titleView.setText(R.string.vhd_real_results);
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }
}
