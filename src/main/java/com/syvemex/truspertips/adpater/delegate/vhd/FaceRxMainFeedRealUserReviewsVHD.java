/*
 * Shows a feed card of user reviews in a horizontally paged carousel. The outer holder builds a
 * pager view in code, pads it by a sixth of the screen width on each side and sets its page width
 * after layout. Reviews arrive through setData, or through fillReviewsData, which parses a JSON
 * asset. They are split into one-review pages and handed to the pager. The pager builds each page
 * from UserReviewItemViewHolder rows, steps through pages with wrap-around arrows, and draws
 * numbered indicators whose style follows the selection.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.config.FaceRxMainFeedRealUserReviews;
import com.syvemex.truspertips.utils.JsonParser;
import com.syvemex.truspertips.utils.TextViewUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.BasicViewIndicatorPager;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class FaceRxMainFeedRealUserReviewsVHD extends SimpleVHDelegate {

    @Deprecated
    public static class FaceRxMainFeedRealUserReviewsViewHolder extends
            BasicViewHolder<List<FaceRxMainFeedRealUserReviews>> {

        public TextView titleView;
        public FaceRxMainFeedRealUserReviewsViewPager viewPager;
        public LinearLayout reviewsLayout;

        public FaceRxMainFeedRealUserReviewsViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_feed_real_user_reviews);
        }

        public FaceRxMainFeedRealUserReviewsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            titleView = findViewById(R.id.label);
            reviewsLayout = findViewById(R.id.reviews);

            viewPager = new FaceRxMainFeedRealUserReviewsViewPager(mContext);
            viewPager.setIndicatorLayoutVisible(false);
            // On a 1080-pixel-wide screen this is 180 pixels on each side, which leaves 720 pixels
            // for the centered page.
            int padding = mContext.getResources().getDisplayMetrics().widthPixels / 6;
            viewPager.getViewPager().setPadding(padding, 0, padding, 0);
            reviewsLayout.addView(viewPager, new LinearLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));

            // The post defers this until the pager has been measured, so getMeasuredWidth is not
            // zero. For example, with a measured width of 1080, padding of 180 on each side and a
            // page margin of 20, the width passed is 1080 - 360 - 40 = 680. requestLayout is
            // needed for the new width to take effect.
            viewPager.post(() -> {
                HackyViewPager pager = viewPager.getViewPager();
                pager.setPageWidth(pager.getMeasuredWidth() - pager.getPaddingLeft()
                        - pager.getPaddingRight() - pager.getPageMargin() * 2);
                pager.requestLayout();
            });
        }

        @Override
        public void setData(List<FaceRxMainFeedRealUserReviews> data) {
            // A null or empty list leaves the pager's previous pages unchanged.
            if (null != data && !data.isEmpty()) {
                // one review per page
                List<List<FaceRxMainFeedRealUserReviews>> datas = new ArrayList<>();
                // count is the number of reviews per page. With count 1 and three reviews the
                // pages are [r0], [r1], [r2]. With count 2 they would be [r0, r1] and [r2],
                // because the j < data.size() bound stops the last short page early.
                int count = 1;
                for (int i = 0; i < data.size(); i += count) {
                    List<FaceRxMainFeedRealUserReviews> items = new ArrayList<>();
                    for (int j = i; j < i + count && j < data.size(); j++) {
                        items.add(data.get(j));
                    }
                    datas.add(items);
                }
                viewPager.setDatas(datas);
            }

            // This runs on every call, including empty data, so the indicator row stays hidden
            // after each bind.
            viewPager.setIndicatorLayoutVisible(false);
        }

        /**
         * The flag chooses which asset file to read. An empty result skips parsing entirely, and a
         * null parse result is passed on harmlessly because setData checks for it.
         */
        public void fillReviewsData(boolean isSpotRx) {
            String json = TrusperUtils.getFromAssets(isSpotRx ? "SpotRxUserReviews.json" : "FaceRxUserReviews.json"
                    , ChajiApplication.getInstance());
            if(!TextUtils.isEmpty(json)) {
                List<FaceRxMainFeedRealUserReviews> datas = JsonParser
                        .listFromJson(json, FaceRxMainFeedRealUserReviews.class, null);
                setData(datas);
            }
        }
    }

    @Deprecated
    public static class FaceRxMainFeedRealUserReviewsViewPager extends BasicViewIndicatorPager<
            List<FaceRxMainFeedRealUserReviews>> {

        /**
         * These three fields are found in initView and must be set before
         * setIndicatorLayoutVisible is called.
         */
        protected View indicatorParent;
        protected View leftArrow;
        protected View rightArrow;

        public FaceRxMainFeedRealUserReviewsViewPager(Context context) {
            super(context);
        }

        @Override
        protected View getContentView() {
            return LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_indicator_view_pager_user_reviews, null);
        }

        @Override
        protected void initView() {
            super.initView();

            indicatorParent = findViewById(R.id.indicator_parent);
            leftArrow = findViewById(R.id.left);
            rightArrow = findViewById(R.id.right);
            leftArrow.setOnClickListener(v -> next(false));
            rightArrow.setOnClickListener(v -> next(true));
        }

        /**
         * Adding count before taking the modulo keeps the operand non-negative, since Java's %
         * keeps the sign of the dividend. With three pages, going back from page 0 gives (-1 + 3)
         * % 3 = 2, and going forward from page 2 gives (3 + 3) % 3 = 0.
         */
        protected void next(boolean forward) {
            int count = getPageCount();
            int index = viewPager.getCurrentItem();
            index = forward ? index+1 : index-1;
            setCurrentItem((index+count)%count);
        }

        @Override
        protected View createPageView(List<FaceRxMainFeedRealUserReviews> data, int index) {
            LinearLayout parent = new LinearLayout(mContext);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams parentParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.setLayoutParams(parentParams);

            for (int i = 0; i < data.size(); i++) {
                UserReviewItemViewHolder itemViewHolder = new UserReviewItemViewHolder(mContext);
                itemViewHolder.setData(data.get(i), i);
                parent.addView(itemViewHolder.itemView, parentParams);
            }
            return parent;
        }

        @Override
        protected void onPageShow(ViewGroup container, int position, Object o) {
            super.onPageShow(container, position, o);
        }

        @Override
        public void setIndicatorLayoutVisible(boolean visible) {
            // This replaces the inherited behavior by toggling the parent view found in initView.
            indicatorParent.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        protected View createIndicatorView(Object data, int index) {
            TextView indicator = (TextView) LayoutInflater.from(mContext).inflate(R.layout
                            .layout_indicator_view_pager_user_reviews_indicator_item
                    , indicatorLayout, false);
            indicator.setText(String.valueOf(index + 1));
            return indicator;
        }

        @Override
        protected void setIndicatorSelectState(View indicator, boolean isSelect) {
            if (indicator instanceof TextView) {
                TextView textView = (TextView) indicator;
                Resources resources = mContext.getResources();
                if (isSelect) {
                    textView.setTextColor(resources.getColor(R.color.white));
                    textView.setBackgroundResource(R.drawable.round_3_face_pink_bg);
                    textView.setTypeface(TypefaceFactory.getNormalSemiBoldType(mContext));
                } else {
                    textView.setTextColor(resources.getColor(R.color.gray));
                    textView.setBackgroundResource(R.drawable.round_3_white_bg_gray_stroke);
                    textView.setTypeface(TypefaceFactory.get(mContext,
                            TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR));
                }
            }
        }
    }

    @Deprecated
    public static class UserReviewItemViewHolder extends BasicViewHolder<FaceRxMainFeedRealUserReviews> {

        public ImageView avatar;
        public TextView nameView;
        public TextView timeView;
        public TextView reviewView;
        public RatingBar ratingBar;

        public UserReviewItemViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_feed_real_user_review_item);
        }

        public UserReviewItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            // Tagging the view with its holder lets code that only has the row view get the holder
            // back, for example to call shrinkReviews.
            itemView.setTag(this);

            avatar = findViewById(R.id.avatar);
            nameView = findViewById(R.id.name);
            timeView = findViewById(R.id.time);
            reviewView = findViewById(R.id.review);
            ratingBar = findViewById(R.id.rating);
        }

        /**
         * This restores the full review text and then applies the same TextViewUtil call that
         * setData uses. It does nothing until an item has been bound.
         */
        public void shrinkReviews() {
            if(mData != null) {
                reviewView.setText(mData.review);
                TextViewUtil.makeTextViewResizable(reviewView, 5, true);
            }
        }

        @Override
        public void setData(FaceRxMainFeedRealUserReviews data) {
            this.mData = data;

            if (null != data) {
                nameView.setText(data.name);
                timeView.setText(data.time);
                reviewView.setText(data.review);
                TextViewUtil.makeTextViewResizable(reviewView, 5, true);
                ratingBar.setRating(data.score);
                // data.image takes priority over data.icon. If both are empty, the avatar keeps
                // whatever image it had before.
                if(!TextUtils.isEmpty(data.image)) {
                    TaImageLoader.load2s(mContext, data.image, avatar);
                } else if(!TextUtils.isEmpty(data.icon)) {
                    TrusperUtils.setImageViewByUrlOrId(avatar, data.icon);
                }
            }
        }
    }
}
