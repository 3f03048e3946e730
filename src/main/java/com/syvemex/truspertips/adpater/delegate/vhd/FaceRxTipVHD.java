/*
 * Shows tips in two forms: FaceRxTipViewHolder draws one tip as a 16:9 card with its title and a
 * cover taken from the tip's media identifiers, and opens the tip when tapped.
 * NewRxTipsPagerViewHolder hosts a pager that builds a new FaceRxTipViewHolder, on the alternate
 * pager layout, for each page it shows. The delegate itself inflates the standard tip layout and
 * wraps it in FaceRxTipViewHolder. A "more" link in the pager holder opens FaceRxTipsFragment with
 * a more flag set.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.fragment.enurse.FaceRxTipsFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.BasicViewIndicatorPager;

import java.util.List;

public class FaceRxTipVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_face_rx_tip_item;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new FaceRxTipViewHolder(getItemView(parent));
    }

    public static class FaceRxTipViewHolder extends BasicViewHolder<MessageData> {

        public ImageView imageView;
        public TextView tipTitleView;

        public FaceRxTipViewHolder(View itemView) {
            super(itemView);
        }

        public FaceRxTipViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_tip_item);
        }

        public FaceRxTipViewHolder(Context context, boolean pagerLayout) {
            // pagerLayout true picks layout_face_rx_tip_item_2, which the pager below uses for its
            // pages.
            super(context, pagerLayout ? R.layout.layout_face_rx_tip_item_2 : R.layout.layout_face_rx_tip_item);
        }

        @Override
        public void initView(View parentView) {
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            // Integer math keeps the card at 16:9 of the screen width: 1080 px gives 9720 / 16 =
            // 607 px.
            int height = width * 9 / 16;
            parentView.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            imageView = (ImageView) findViewById(R.id.image);
            tipTitleView = (TextView) findViewById(R.id.title);

            parentView.setOnClickListener((v) -> {
                if (mData != null) {
                    IntentManager.Tip.view(mContext, mData, "FaceRx Tips", mContext, 0);
                }
            });
        }

        @Override
        public void setData(MessageData mData) {
            super.setData(mData);
            this.mData = mData;

            if (mData != null) {

                tipTitleView.setText(mData.getTitle());
                // The placeholder goes in first, so a reused card never shows the previous tip's
                // cover while the new one loads or when none is found.
                imageView.setImageResource(R.drawable.media_placeholder);

                String downloadUrl = "";
                List<MediaIdentifier> mediaIdentifierList = mData.getMediaIdentifierList();
                if (mediaIdentifierList != null) {
                    // use the first identifier that yields a valid cover url
                    for (MediaIdentifier identifier : mediaIdentifierList) {
                        if (identifier == null) {
                            continue;
                        }
                        // Tips that are not VTips ask for cover 1, and VTips ask for cover 0.
                        boolean previewMode = !mData.isVTip();
                        downloadUrl = identifier.getCover(previewMode ? 1 : 0);
                        // If no cover is a valid URL, downloadUrl keeps the last non-null
                        // identifier's cover, and that is still loaded when it is not empty; with
                        // a null list nothing is loaded.
                        if (URLUtil.isValidUrl(downloadUrl)) {
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(downloadUrl)) {
                        TaImageLoader.load2(mContext, downloadUrl, imageView);
                    }
                }
            }
        }
    }

    public static class NewRxTipsPagerViewHolder extends BasicViewHolder<List<MessageData>> {

        protected BasicViewIndicatorPager<MessageData> tipsPager;
        public TextView titleView;
        public TextView descView;
        public TextView moreView;
        public LinearLayout tipsLayout;

        public NewRxTipsPagerViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_feed_tips_new);
        }

        public NewRxTipsPagerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View parentView) {
            titleView = (TextView) findViewById(R.id.title);
            descView = (TextView) findViewById(R.id.desc);
            moreView = (TextView) findViewById(R.id.more);
            tipsLayout = (LinearLayout) findViewById(R.id.tips);
            tipsPager = new BasicViewIndicatorPager<MessageData>(mContext) {
                @Override
                protected View createPageView(MessageData data, int position) {
                    // Each page gets a new card holder on the pager layout, and only its root view
                    // is kept.
                    FaceRxTipViewHolder viewHolder = new FaceRxTipViewHolder(getContext(), true);
                    viewHolder.setData(data, position);
                    return viewHolder.itemView;
                }
            };
            int dip40 = TrusperUtils.dip2px(mContext, 40);
            // 40dp of padding on each side of the inner pager.
            tipsPager.getViewPager().setPadding(dip40,0,dip40,0);
            tipsLayout.addView(tipsPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            moreView.getPaint().setUnderlineText(true);
            moreView.setOnClickListener((v) -> {
                Bundle args = new Bundle();
                // The fragment receives "more" set to true.
                args.putBoolean("more", true);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxTipsFragment.class, args, 0);
            });
        }

        @Override
        public void setData(List<MessageData> mData) {
            super.setData(mData);
            tipsPager.setDatas(mData);
            // The indicator is hidden again after each data change.
            tipsPager.setIndicatorLayoutVisible(false);
        }
    }

}
