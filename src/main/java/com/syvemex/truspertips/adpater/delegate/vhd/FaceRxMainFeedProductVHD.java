/*
 * Binds a product card in a feed list: image, title, description and dosage text, plus a title
 * hint, a max-benefits label and a row of dosage percentages that are shown only when the holder's
 * mIndex is 0. The delegate supplies the layout id and wraps the inflated view in the holder.
 * initView looks the views up once, sizes the learn-more button from the screen width and wires it
 * to open a detail fragment. setData then refills the views on each bind, and the click listener
 * reads whatever item was bound last.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.fragment.enurse.FaceRxMainFeedProductDetailFragment;
import com.syvemex.truspertips.model.config.FaceRxMainFeedProduct;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

@Deprecated
public class FaceRxMainFeedProductVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_face_rx_feed_product;
    }

    /**
     * Each holder the list asks for gets a fresh view inflated from the layout id returned above.
     */
    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup vg) {
        return new FaceRxMainFeedProductViewHolder(getItemView(vg));
    }

    public static class FaceRxMainFeedProductViewHolder extends BasicViewHolder<FaceRxMainFeedProduct> {

        /**
         * These five colors come from resources once in initView, and dosage rows take them in
         * turn by position.
         */
        public int[] dosageColors;

        public ImageView imageView;
        public TextView titleView;
        public TextView descView;
        public LinearLayout dosageLayout;
        public LinearLayout dosageContentLayout;
        public TextView dosageDescView;
        public TextView learnMoreButton;

        public TextView titleHintsView;
        public TextView maxBenefitsView;

        /**
         * The view is inflated with a null parent, so layout attributes on the layout's root
         * element are not applied.
         */
        public FaceRxMainFeedProductViewHolder(Context context) {
            this(LayoutInflater.from(context).inflate(R.layout.layout_face_rx_feed_product, null));
        }

        public FaceRxMainFeedProductViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            imageView = findViewById(R.id.image);
            titleView = findViewById(R.id.title);
            descView = findViewById(R.id.desc);
            dosageLayout = findViewById(R.id.dosage);
            dosageContentLayout = findViewById(R.id.dosage_content);
            dosageDescView = findViewById(R.id.dosage_desc);
            learnMoreButton = findViewById(R.id.learn_more);

            titleHintsView = findViewById(R.id.title_hints);
            maxBenefitsView = findViewById(R.id.max_benefits);

            Resources resources = mContext.getResources();
            int width = resources.getDisplayMetrics().widthPixels;
            // The button gets half of what is left of the screen width after 80 goes through
            // TrusperUtils.dip2px. For example, if dip2px returns 240 on a 1080-pixel-wide screen,
            // the width is (1080 - 240) / 2 = 420 pixels.
            learnMoreButton.getLayoutParams().width = (width - TrusperUtils.dip2px(mContext, 80)) / 2;

            // The listener reads mData when tapped, not when created, so it always uses the latest
            // bound item. Nothing happens if no item is bound or the item has no details.
            learnMoreButton.setOnClickListener(v -> {
                if (null != mData && mData.details != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("productDetail", mData.details);
                    IntentManager.CommonFragment.launchFragmentIntent(mContext,
                            FaceRxMainFeedProductDetailFragment.class,
                            bundle, 0);
                }
            });

            dosageColors = new int[]{
                    resources.getColor(R.color.face_rx_2),
                    resources.getColor(R.color.face_rx_3),
                    resources.getColor(R.color.face_rx_6),
                    resources.getColor(R.color.face_rx_4),
                    resources.getColor(R.color.face_rx_5)
            };
        }

        @Override
        public void setData(FaceRxMainFeedProduct data) {
            super.setData(data);
            // mData is stored here because the learn-more listener reads it.
            this.mData = data;

            // Visibility is set on every bind, even when data is null, so a recycled holder never
            // keeps the labels from another position.
            if (mIndex == 0) {
                titleHintsView.setVisibility(View.VISIBLE);
                maxBenefitsView.setVisibility(View.VISIBLE);
            } else {
                titleHintsView.setVisibility(View.GONE);
                maxBenefitsView.setVisibility(View.GONE);
            }

            // When data is null, the image, texts and dosage rows from the previous bind stay in
            // place.
            if (null != data) {
                TaImageLoader.load2(mContext, data.image, imageView);

                titleView.setText(data.title);
                descView.setText(data.describe);
                dosageDescView.setText(data.dosageDescribe);

                List<FaceRxMainFeedProduct.Dosage> dosages = data.dosages;
                if (dosages != null && dosages.size() > 0 & mIndex == 0) {
                    // Old rows are cleared first so that rebinding does not add duplicates.
                    dosageContentLayout.removeAllViews();

                    for (int i = 0; i < dosages.size(); i++) {
                        FaceRxMainFeedProduct.Dosage dosage = dosages.get(i);

                        View itemView = LayoutInflater.from(mContext)
                                .inflate(R.layout.layout_face_rx_feed_product_dosage, dosageLayout, false);

                        View dosageBg = itemView.findViewById(R.id.bg);
                        TextView dosageNumberView = itemView.findViewById(R.id.number);
                        TextView dosageNameView = itemView.findViewById(R.id.name);

                        dosageNameView.setText(dosage.name);
                        // A number of 2, for example, is shown as "2%".
                        dosageNumberView.setText(dosage.number + "%");
                        // The modulo cycles through the five colors: the dosage at i = 5 gets the
                        // first color again and i = 7 gets the third.
                        dosageBg.setBackgroundColor(dosageColors[i % dosageColors.length]);
                        dosageContentLayout.addView(itemView);
                    }

                    dosageLayout.setVisibility(View.VISIBLE);
                } else {
                    dosageLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
