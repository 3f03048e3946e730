/*
 * Shows a titled, vertical stack of tappable banner images. setWrapperData takes either an
 * ItemData, whose tag replaces the default title and whose data is the banner list, or a plain
 * value, which goes to the base class. The indexed setData skips binding when the new list equals
 * the current one, so an unchanged list does not rebuild the images. Otherwise the banner views
 * are cleared and one image view is added per non-null entry, and tapping a banner opens its link
 * as a deep link.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.VHDelegate;
import com.syvemex.truspertips.utils.AppConfigHelper.ShopFeedBannerImages;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

public class MuselyShopBannersVHD extends VHDelegate {
    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_musely_shop_banners;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ShopBannersViewHolder(getItemView(parent));
    }

    public static class ShopBannersViewHolder extends BasicViewHolder<List<ShopFeedBannerImages>> {

        protected TextView titleView;
        protected LinearLayout bannersLayout;

        public ShopBannersViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            titleView = (TextView) findViewById(R.id.title);
            // This is the default title text. An ItemData with a non-empty tag replaces it.
            titleView.setText("From Musely");
            bannersLayout = (LinearLayout) findViewById(R.id.banners);
        }

        @Override
        public void setWrapperData(Object wrapperData, int index) {
            if (wrapperData instanceof ItemData) {
                ItemData itemData = (ItemData) wrapperData;
                if (!TextUtils.isEmpty(itemData.tag)) {
                    titleView.setText(itemData.tag);
                }
                setData(((List<ShopFeedBannerImages>) itemData.data), index);
            } else {
                super.setWrapperData(wrapperData, index);
            }
        }

        @Override
        public void setData(List<ShopFeedBannerImages> data, int index) {
            // Binding goes through only when no list is stored yet or the new list is not equal to
            // the current one. An equal list leaves the views as they are and does not call super.
            if (mData != null) {
                if (!mData.equals(data)) {
                    super.setData(data, index);
                }
            } else {
                super.setData(data, index);
            }
        }

        @Override
        public void setData(List<ShopFeedBannerImages> data) {
            super.setData(data);
            if (data != null) {
                // Old banners are removed first, so binding again does not stack up duplicates.
                // Null entries are skipped and add no view.
                bannersLayout.removeAllViews();
                for (ShopFeedBannerImages bannersImages : data) {
                    if (bannersImages == null) {
                        continue;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each banner fills the full width and gets a 20 dp bottom margin, converted
                    // to pixels for the current screen.
                    params.bottomMargin = TrusperUtils.dip2px(mContext, 20);
                    bannersLayout.addView(createBannerView(bannersImages),
                            params);
                }
            }
        }


        /**
         * 通过Musely Image Wrapper 来builder banner View
         *
         * @param bannersImages
         * @return
         */
        protected View createBannerView(ShopFeedBannerImages bannersImages) {
            ImageView imageView = new ImageView(mContext);
            // The maximum height is 10/16 of the screen width. For example, a 1080 px wide screen
            // gives 1080 × 10 / 16 = 675 px.
            int height = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 10f / 16f);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setMaxHeight(height);
            imageView.setOnClickListener(v -> {
                // A banner with no link still shows its image, but tapping it does nothing.
                if (bannersImages.bannerLink != null) {
                    DeepLinkHelper.getInstance().startActivitiesWithDeepLink(mContext, Uri.parse((bannersImages.bannerLink)));
                }
            });

            TaImageLoader.load(mContext, bannersImages.imgUrl, imageView);
            return imageView;
        }
    }
}
