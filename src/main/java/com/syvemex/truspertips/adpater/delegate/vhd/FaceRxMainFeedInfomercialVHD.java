/*
 * Shows one infomercial card in the FaceRx feed. The delegate supplies the card layout and wraps
 * it in FaceRxMainFeedInfomercialViewHolder, whose setData fills the title and description, an
 * optional stat line, the main and comparison images, a list of effect rows and a list of tappable
 * source links. Each effect row is its own FaceRxMainFeedInfomercialEffectViewHolder, created on
 * every bind and added to the effect container. Each optional section is set to VISIBLE or GONE on
 * every bind with non-null data, so a reused card does not keep a section the new item lacks.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.config.FaceRxMainFeedInfomercial;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * FaceRx新版首页infomercial
 */

public class FaceRxMainFeedInfomercialVHD extends SimpleVHDelegate {
    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_face_rx_feed_infomercial;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new FaceRxMainFeedInfomercialViewHolder(getItemView(parent));
    }

    public static class FaceRxMainFeedInfomercialViewHolder extends BasicViewHolder<FaceRxMainFeedInfomercial> {
        public ImageView mainImageView;
        public ImageView compareImageView;
        public TextView titleView;
        public TextView descView;
        public TextView compareView;
        public View line;
        public LinearLayout effectLayout;
        public LinearLayout sourceLayout;
        public TextView expertStatView;
        public View learnMoreTretinoin;

        public FaceRxMainFeedInfomercialViewHolder(Context context) {
            // Inflates with a null parent, so the root's layout params from XML are dropped;
            // whoever adds this view must supply its own.
            this(LayoutInflater.from(context).inflate(R.layout.layout_face_rx_feed_infomercial, null));
        }

        public FaceRxMainFeedInfomercialViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            mainImageView = findViewById(R.id.main_image);
            compareImageView = findViewById(R.id.compare_image);
            titleView = findViewById(R.id.title);
            descView = findViewById(R.id.desc);
            compareView = findViewById(R.id.compare_text);
            line = findViewById(R.id.line);
            effectLayout = findViewById(R.id.infomercial_effect);
            sourceLayout = findViewById(R.id.source);
            learnMoreTretinoin = findViewById(R.id.learn_more_about_tretinoin);
            expertStatView = findViewById(R.id.expert_stat);

            // Both views go to TrusperUtils.delegateClick together here; setData never touches
            // their listeners, so this wiring stays in place across binds.
            TrusperUtils.delegateClick(mainImageView, learnMoreTretinoin);
        }

        @Override
        public void setData(FaceRxMainFeedInfomercial feedInfomercial) {
            super.setData(feedInfomercial);

            // A null item changes nothing, so the card keeps whatever an earlier bind put into it.
            if (feedInfomercial != null) {
                titleView.setText(feedInfomercial.title);
                descView.setText(feedInfomercial.describe);

                if (!TextUtils.isEmpty(feedInfomercial.expert_stat)) {
                    expertStatView.setText(feedInfomercial.expert_stat);
                    expertStatView.setVisibility(View.VISIBLE);
                } else {
                    expertStatView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(feedInfomercial.mainImage)) {
                    TaImageLoader.load2(mContext, feedInfomercial.mainImage, mainImageView);
                    mainImageView.setVisibility(View.VISIBLE);
                } else {
                    mainImageView.setVisibility(View.GONE);
                }
                // The comparison caption only appears alongside a comparison image: with caption
                // text but no image, both stay hidden.
                if (!TextUtils.isEmpty(feedInfomercial.compareImage)) {
                    TaImageLoader.load2(mContext, feedInfomercial.compareImage, compareImageView);
                    compareImageView.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(feedInfomercial.compareText)) {
                        compareView.setText(feedInfomercial.compareText);
                        compareView.setVisibility(View.VISIBLE);
                    } else {
                        compareView.setVisibility(View.GONE);
                    }
                } else {
                    compareImageView.setVisibility(View.GONE);
                    compareView.setVisibility(View.GONE);
                }

                List<FaceRxMainFeedInfomercial.FaceRxMainFeedInfomercialEffect> effectList = feedInfomercial.effect;

                if (effectList != null && effectList.size() > 0) {
                    // Clears rows from the previous bind before rebuilding, or rows would pile up
                    // each time the holder is reused; with an empty list the old rows stay
                    // attached but the container is hidden.
                    effectLayout.removeAllViews();

                    for (int i = 0; i < effectList.size(); ++i) {
                        FaceRxMainFeedInfomercial.FaceRxMainFeedInfomercialEffect effect = effectList.get(i);

                        // A fresh row holder is made for every effect, with i passed as its
                        // position.
                        FaceRxMainFeedInfomercialEffectViewHolder effectVH = new FaceRxMainFeedInfomercialEffectViewHolder(mContext);
                        effectVH.setData(effect, i);

                        // Explicit params are needed because the row was inflated without a
                        // parent; MATCH_PARENT width stretches each row across the container.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        effectLayout.addView(effectVH.itemView, lp);
                    }

                    effectLayout.setVisibility(View.VISIBLE);
                } else {
                    effectLayout.setVisibility(View.GONE);
                }

                List<FaceRxMainFeedInfomercial.FaceRxMainFeedInfomercialSource> sourceList = feedInfomercial.source;

                if (sourceList != null && sourceList.size() > 0) {
                    sourceLayout.removeAllViews();

                    for (int i = 0; i < sourceList.size(); ++i) {
                        FaceRxMainFeedInfomercial.FaceRxMainFeedInfomercialSource source = sourceList.get(i);

                        // Inflating against sourceLayout with attachToRoot false keeps the XML
                        // layout params and leaves the actual add to the addView call below.
                        TextView sourceView = (TextView) LayoutInflater.from(getContext())
                                .inflate(R.layout.layout_face_rx_feed_infomercial_source, sourceLayout, false);
                        sourceView.setText(source.text);
                        // The lambda captures this iteration's source, so each link view opens its
                        // own link.
                        sourceView.setOnClickListener((_view) -> {
                            IntentManager.openExternalWebBrowser(getContext(), source.link);
                        });

                        sourceLayout.addView(sourceView);
                    }

                    // The divider line belongs to the sources block and shows only when at least
                    // one source exists.
                    line.setVisibility(View.VISIBLE);
                    sourceLayout.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                    sourceLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds one effect row: a text label and its number shown as a percentage.
     */
    public static class FaceRxMainFeedInfomercialEffectViewHolder extends BasicViewHolder<FaceRxMainFeedInfomercial.FaceRxMainFeedInfomercialEffect> {
        public TextView textView;
        public TextView numberView;

        public FaceRxMainFeedInfomercialEffectViewHolder(Context context) {
            this(LayoutInflater.from(context).inflate(R.layout.layout_face_rx_feed_infomercial_effect, null));
        }

        public FaceRxMainFeedInfomercialEffectViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            textView = findViewById(R.id.text);
            numberView = findViewById(R.id.number);
        }

        @Override
        public void setData(FaceRxMainFeedInfomercial.FaceRxMainFeedInfomercialEffect effect) {
            super.setData(effect);

            if (effect != null) {
                textView.setText(effect.text);
                // Appends a percent sign to the raw number, e.g. a number of 85 shows as "85%".
                numberView.setText(effect.number + "%");
            }
        }
    }
}
