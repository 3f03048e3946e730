/*
 * Shows a product image for a tip whose media links to an outside product page. bindData loads the
 * media's main image and keeps the media's product-URL asset. A tap on the image or on "see
 * details" logs buy analytics and opens WebActivity at the asset's S1 address.
 */
package com.syvemex.truspertips.widget.custom.tip;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.api.netbean.base.AssetProductUrl;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.HashMap;
import java.util.Map;

public class TipProductUrlPageView extends BaseTipPageView
{
    private ImageView productImageView;
    private View seeDetails;
    /**
     * Null until bindData sees a non-null identifier; taps are ignored while it is null.
     */
    private AssetProductUrl assetProductUrl;
    public TipProductUrlPageView(Context context) {
        super(context);
    }

    public TipProductUrlPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_tip_page_product_url, null);
    }

    @Override
    protected void initView() {
        super.initView();
        productImageView = (ImageView) findViewById(R.id.product_image);
        seeDetails = findViewById(R.id.see_details);

        productImageView.setOnClickListener(this);
        seeDetails.setOnClickListener(this);
    }

    @Override
    protected void bindData(MessageData data, MediaIdentifier mediaIdentifier) {
        super.bindData(data, mediaIdentifier);
        // A null identifier leaves the previous image and asset in place.
        if(mediaIdentifier != null) {
            TaImageLoader.load2(productImageView.getContext(), mediaIdentifier.getMainURL(), productImageView, TaImageLoader.getIntersOptions());
            assetProductUrl = mediaIdentifier.getAssetProductUrl();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(assetProductUrl != null) {
            if(v == productImageView || v == seeDetails) {
                Map<String, String> params = new HashMap<>();
                // Casts mData to MessageData and logs the tip's message id as a string.
                params.put("tipId", "" + ((MessageData)mData).getMessageID());
                FlurryAgent.logEvent("BuyButtonClicked", params);
                GlobalAnalytics.getInstance().log("PRODUCT_BUY_INTENT");
                Intent intent = new Intent();
                intent.setClass(getContext(), WebActivity.class);
                // S1 is passed as the page address, with an empty title.
                intent.putExtra("weburl", assetProductUrl.getS1());
                intent.putExtra("title", "");
                intent.putExtra("type", 1);
                getContext().startActivity(intent);
            }
        }
    }
}
