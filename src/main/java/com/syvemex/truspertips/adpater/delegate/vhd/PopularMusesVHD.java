/*
 * Shows a card that lists up to three popular users, with a title, a see-more link and a question
 * icon that opens a promotional popup. The delegate builds the holder and attaches its own click
 * listener to the see-more link. The holder builds the popup once in initView and rebuilds the
 * user rows in setData. setWrapperData takes the title from the ItemData tag, optional link text
 * from data1 and the user list from data.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.TopMuseView;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;

import java.util.List;

public class PopularMusesVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_layout_popular_muses;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        PopularMusesViewHolder holder = new PopularMusesViewHolder(getItemView(parent));
        // The see-more link gets a listener only if the delegate has one; otherwise tapping it
        // does nothing here.
        if (onClickListener != null) {
            holder.seeMoreView.setOnClickListener(onClickListener);
        }
        return holder;
    }

    public static class PopularMusesViewHolder extends BasicViewHolder<List<UserData>> {
        /**
         * Cap on the number of rows: a list of 5 shows 3 rows and the see-more link, and a list of
         * 3 shows 3 rows with the link hidden. The field is a mutable static, so changing it
         * affects every holder.
         */
        public static int MAX_COUNTS = 3;

        protected TextView titleLabel;
        protected TextView seeMoreView;
        protected LinearLayout musesLayout;
        protected View questionView;
        protected PopupHints popup;

        public PopularMusesViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            titleLabel = (TextView) view.findViewById(R.id.title);
            titleLabel.setText("Popular Muses");
            questionView = findViewById(R.id.question);
            questionView.setOnClickListener(this);
            seeMoreView = (TextView) view.findViewById(R.id.see_more);
            seeMoreView.setText("See All Popular Users");
            musesLayout = (LinearLayout) findViewById(R.id.muses_layout);

            // The popup content is built in code: a text label and a button, placed in the
            // PopupHints container.
            Resources resources = mContext.getResources();
            BasicTextView popupLabel = new BasicTextView(mContext);
            int padding5dp = TrusperUtils.dip2px(mContext, 5f);

            // The referral percentage fills %d as an integer, %% prints a literal percent sign,
            // and the creation reward is inserted as a string with a dollar sign in front.
            String adStr = String.format("Join our Muse program and you could be featured here, too! Muses get cashback, %d%% commission, and up to %s per tip.",
                    AppConfigHelper.getMembershipReferredFriendPercentage(), "$" + AppConfigHelper.getRewardMoneyForCreating());
            popupLabel.setText(adStr);
            popupLabel.setGravity(Gravity.CENTER_VERTICAL);
            popupLabel.setTextColor(Color.GRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.leftMargin = padding5dp * 2;
            params.rightMargin = padding5dp * 2;
            params.topMargin = padding5dp * 2;
            params.bottomMargin = padding5dp * 2;
            popupLabel.setLayoutParams(params);

            TextView learnMoreBtn = new BasicTextView(mContext);
            learnMoreBtn.setText("Learn More");
            learnMoreBtn.setPadding(padding5dp * 2, padding5dp, padding5dp * 2, padding5dp);
            learnMoreBtn.setTextColor(resources.getColor(R.color.white));
            learnMoreBtn.setBackgroundResource(R.drawable.round_3_muse_pink_bg);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER;
            params.bottomMargin = padding5dp * 2;
            learnMoreBtn.setLayoutParams(params1);
            // Learn More opens the membership page, then dismisses the popup if it exists.
            learnMoreBtn.setOnClickListener(v -> {
                IntentManager.CommonFragment.viewMuseMembership(mContext, 0, null);
                if (popup != null) {
                    popup.dismiss();
                }
            });
            // The anonymous subclass captures the label and the button, so both have to be built
            // before it.
            popup = new PopupHints(mContext) {
                @Override
                protected void initWidget() {
                    containerLayout.addView(popupLabel);
                    containerLayout.addView(learnMoreBtn);
                }
            };
            // The width is two thirds of the screen; on a screen 1080 pixels wide that is 720
            // pixels.
            popup.setPopupWidth((int) (resources.getDisplayMetrics().widthPixels * 2.0f / 3.0f));
        }

        @Override
        public void setWrapperData(Object data, int tag) {
            if (data instanceof ItemData) {
                ItemData itemData = (ItemData) data;
                titleLabel.setText(itemData.tag);
                // A non-empty String in data1 replaces the link text; anything else keeps the
                // current text.
                if (itemData.data1 instanceof String) {
                    String str = (String) itemData.data1;
                    if (!TextUtils.isEmpty(str)) {
                        seeMoreView.setText(str);
                    }
                }
                // The rows are rebuilt only when the wrapper carries a different list object; the
                // same list reference leaves the rows as they are, even if its contents changed.
                if (mData != itemData.data) {
                    setData((List<UserData>) itemData.data, tag);
                }
            } else {
                super.setWrapperData(data, tag);
            }
        }

        @Override
        public void setData(List<UserData> list) {
            super.setData(list);
            // Rows are cleared on every bind, so a null or empty list leaves the card with no
            // rows, and the see-more link keeps its earlier visibility.
            musesLayout.removeAllViews();
            if (list != null && list.size() > 0) {
                seeMoreView.setVisibility(list.size() > MAX_COUNTS ? View.VISIBLE : View.GONE);
                for (int i = 0; i < list.size(); i++) {
                    if (i >= MAX_COUNTS) {
                        break;
                    }
                    TopMuseView muse = new TopMuseView(mContext);
                    UserData primaryUser = list.get(i);
                    muse.setData(primaryUser);
                    musesLayout.addView(muse);

                    // The last row shown hides its bottom line: with 2 users that is the second
                    // row, with 5 users the third.
                    if (i + 1 >= list.size() || i + 1 >= MAX_COUNTS) {
                        muse.setBottomLineVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Only the question icon opens the popup, anchored to that icon.
            if (v == questionView && popup != null) {
                popup.showDialog(v);
            }
        }
    }

}
