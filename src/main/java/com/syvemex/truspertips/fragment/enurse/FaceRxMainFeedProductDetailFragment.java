/*
 * Fills a product detail page from a FaceRxMainFeedProductDetail argument. initData closes the
 * page when the argument is missing. Otherwise it sets the title and each text field through
 * setText, which hides a field with no text, and appends one full-width ImageView per non-empty
 * image URL, loaded by Glide.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.config.FaceRxMainFeedProductDetail;

/**
 * One product of the FaceRx feed in detail ("productDetail", FaceRxMainFeedProductDetail): its images, name,
 * what is in it, how to use it and what the cream does. Empty parts are hidden.
 */
public class FaceRxMainFeedProductDetailFragment extends BasicFragment {

    private LinearLayout imagesLayout;
    private TextView nameView;
    private TextView titleView;
    private TextView whatsInItView;
    private TextView howUseView;
    private TextView whatsCreamView;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_face_rx_main_feed_product_detail;
    }

    @Override
    protected void initView() {
        imagesLayout = findViewById(R.id.images_layout);
        nameView = findViewById(R.id.name);
        titleView = findViewById(R.id.title);
        whatsInItView = findViewById(R.id.whats_in_it);
        howUseView = findViewById(R.id.how_use);
        whatsCreamView = findViewById(R.id.whats_cream);
    }

    @Override
    protected void initData() {
        FaceRxMainFeedProductDetail detail = getArguments() == null ? null
                : (FaceRxMainFeedProductDetail) getArguments().getSerializable("productDetail");
        if (detail == null) {
            finishInstantly();
            return;
        }
        // The product name is used both as the page title and in nameView.
        setTitle(detail.name);
        setText(nameView, detail.name);
        setText(titleView, detail.title);
        setText(whatsInItView, detail.whatsInIt);
        setText(howUseView, detail.howUse);
        setText(whatsCreamView, detail.whatsCream);
        if (detail.images != null) {
            for (String image : detail.images) {
                if (TextUtils.isEmpty(image)) {
                    continue;
                }
                ImageView imageView = new ImageView(getContext());
                // adjustViewBounds, with width MATCH_PARENT and height WRAP_CONTENT, scales each
                // image to the container's width and keeps its aspect ratio; fitCenter in the
                // Glide call scales it without cropping.
                imageView.setAdjustViewBounds(true);
                imagesLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                Glide.with(getContext()).load(image).fitCenter().into(imageView);
            }
        }
    }

    /**
     * Sets the text and hides the view when the text is null or empty, so, for example, a product
     * with no howUse leaves no blank gap.
     */
    private void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setEvent() {
    }
}
