/*
 * Builds a horizontal section whose cells are either shop categories or tip topics, each opening
 * the matching page through IntentManager.Page on tap. The holder records a topic type from the
 * ItemData in onItemData. The topic listeners created in createRow read that field only when
 * tapped, so they follow the holder's most recent ItemData rather than the one bound when the cell
 * was built.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.utils.IntentManager;

/**
 * A horizontal strip of shop categories (MPCategory2) or tip topics (TipTopicData). For topics,
 * data1 says where a tap goes: "discussion" opens the topic's discussions, anything else its tips.
 */
public class ShopCategoriesHorizontalVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_horizontal_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ShopCategoriesHorizontalViewHolder(getItemView(parent)).setSeeMoreListener(onClickListener);
    }

    public static class ShopCategoriesHorizontalViewHolder extends BasicSectionViewHolder {

        /**
         * This field is set per ItemData and read at tap time by topic cells; it is null when
         * data1 is not a String.
         */
        protected String topicType;

        public ShopCategoriesHorizontalViewHolder(View view) {
            super(view);
        }

        @Override
        protected void onItemData(ItemData itemData) {
            // Any data1 that is not a String, including null, clears the type, which makes topic
            // taps open the tips page.
            topicType = itemData.data1 instanceof String ? (String) itemData.data1 : null;
        }

        @Override
        protected View createRow(ViewGroup parent, Object item, int position) {
            // Items of neither type leave this null, so they get no cell.
            View cell = null;
            if (item instanceof MPCategory2) {
                MPCategory2 category = (MPCategory2) item;
                // Categories show an image and a name with no description, and a tap opens their
                // products page.
                cell = inflateRow(parent, R.layout.layout_vhd_cell, category.getImgUrl(), category.getName(), null);
                cell.setOnClickListener(v -> IntentManager.Page.goToCategoryProductsPage(mContext, category, null, null));
            } else if (item instanceof TipTopicData) {
                TipTopicData topic = (TipTopicData) item;
                // The topic image is the media identifier's cover called with argument 1, or null
                // when the topic has no media identifier.
                String image = topic.getMediaIdentifier() != null ? topic.getMediaIdentifier().getCover(1) : null;
                cell = inflateRow(parent, R.layout.layout_vhd_cell, image, topic.getSmartName(), null);
                cell.setOnClickListener(v -> {
                    // Only the exact string discussion switches to the discussions page; the
                    // comparison is case-sensitive and safe when topicType is null.
                    if ("discussion".equals(topicType)) {
                        IntentManager.Page.goToTopicDiscussionsPage(mContext, topic, null);
                    } else {
                        IntentManager.Page.goToTopicTipsPage(mContext, topic, null);
                    }
                });
            }
            return cell;
        }
    }
}
