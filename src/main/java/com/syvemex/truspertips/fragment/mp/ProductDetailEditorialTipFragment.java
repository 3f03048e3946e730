/*
 * Shows one editorial tip from the fragment arguments as a tappable card. initView looks up the
 * picture, title and username views, and initData reads the MessageData and fills them, so
 * initData must run after initView. setEvent makes the whole root the tap target. The tip read in
 * initData is kept in a field that onClick later uses to open it; that field stays null when the
 * arguments hold no tip.
 */
package com.syvemex.truspertips.fragment.mp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * The product's editorial tip page (Constants.INTENT_TIP, a tip whose first media is a picture):
 * its picture, title and author; a tap opens the tip.
 */
public class ProductDetailEditorialTipFragment extends BasicFragment implements View.OnClickListener {

    private ImageView imageView;
    private TextView titleView;
    private TextView usernameView;
    private MessageData tip;

    public static ProductDetailEditorialTipFragment newInstance(Bundle bundle) {
        ProductDetailEditorialTipFragment fragment = new ProductDetailEditorialTipFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_product_detail_editorial_tip;
    }

    @Override
    protected void initView() {
        imageView = findViewById(R.id.image);
        titleView = findViewById(R.id.title);
        usernameView = findViewById(R.id.username);
    }

    @Override
    protected void initData() {
        // Missing arguments or a missing INTENT_TIP both leave tip null, so the card keeps its
        // layout defaults and taps do nothing.
        tip = getArguments() == null ? null : (MessageData) getArguments().getSerializable(Constants.INTENT_TIP);
        if (tip == null) {
            return;
        }
        titleView.setText(tip.getTitle());
        // Without user data the username view keeps whatever the layout shows.
        if (tip.getUserData() != null) {
            usernameView.setText(tip.getUserData().getFullName());
        }
        MediaIdentifier media = tip.getFirstMedia();
        // A tip without a first media skips the image load and leaves the picture view as laid
        // out.
        if (media != null) {
            TaImageLoader.load(getContext(), media.getMainURL(), imageView, ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void setEvent() {
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (tip != null) {
            IntentManager.Tip.view(getContext(), tip, "Product Detail", getActivity(), null);
        }
    }
}
