/*
 * Draws one product card in a video's product slider: an image, a name and a single price line,
 * with a tap on the card passed to an optional listener. bindData first writes a name and price
 * from the media's asset product data. It then lets setData overwrite them from a Product, taken
 * from the search result when present and otherwise from the asset data. The price view is hidden
 * when its final text is "null".
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.AssetProductData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class VideoSliderProductItemView extends BasicDataView<MediaIdentifier> {

    private TextView originalPrice;
    private TextView discountedPrice;
    private ImageView productImage;
    private TextView productName;
    private OnItemViewClickListener onItemViewClickListener;
    private View parentLayout;


    public VideoSliderProductItemView(Context context) {
        super(context);
        setRootView(R.layout.item_video_slider_product);
    }


    @Override
    protected void initView() {
        productImage = findViewById(R.id.product_image);
        productName = findViewById(R.id.product_name);
        originalPrice = findViewById(R.id.old_price);
        // The old-price view is hidden as soon as it is found; setData still resizes it for price
        // ranges.
        originalPrice.setVisibility(View.GONE);
        discountedPrice = findViewById(R.id.now_price);
        parentLayout = findViewById(R.id.parent_layout);
        parentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a tap on the card is ignored.
                if (null != onItemViewClickListener) {
                    onItemViewClickListener.click();
                }
            }
        });
    }

    @Override
    protected void bindData(MediaIdentifier mediaIdentifier) {
        // Stays null when the media has no asset product data, in which case setData does nothing.
        Product product = null;
        AssetProductData productData = mediaIdentifier.getAssetProductData();
        if (productData != null) {
            product = productData.getProduct();
            productName.setText(productData.getS1());
            //s9是现在的价格
            //这里我们只需要现在的价格
            discountedPrice.setText(productData.getS9() + "");
        }
        // A search result's mpProduct takes priority over the asset product. setData then replaces
        // the name and price written above, unless it gets null and returns at once.
        setData(mediaIdentifier.productSearch != null ? mediaIdentifier.productSearch.mpProduct : product);
        // Runs after setData so it checks the final text. Concatenating a null getS9() with ""
        // gives the literal text "null", and that text hides the price.
        if ("null".equals(discountedPrice.getText().toString())) {
            discountedPrice.setVisibility(View.GONE);
        } else {
            discountedPrice.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Null returns at once and leaves every view as it was.
     */
    public void setData(Product product) {
        if (null == product) return;
        TaImageLoader.load(mContext, product.getImg(), productImage, ImageView.ScaleType.CENTER_INSIDE);
        productName.setText(product.getName());

        // Low 0 and high 0 first gives "$" plus the formatted 0, which the free_caps string then
        // replaces. Low 3 and high 8 give "$" plus the formatted 3, then " - ", then the formatted
        // 8, with the dollar sign only on the first price.
        if (product.getLowPrice() == product.getHighPrice()) {
            discountedPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
            if (product.getLowPrice() == 0) {
                discountedPrice.setText(R.string.free_caps);
            }
        } else {
            discountedPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
        }

        // Sizes are in sp. If the high MSRP differs from the high price, a single price uses 12
        // and a range uses 9, with the old price also set to 9. If they match, the price uses 14.
        if (product.getHighMsrp() != product.getHighPrice()) {
            if (product.getLowPrice() == product.getHighPrice()) {
                discountedPrice.setTextSize(12);
            } else {
                discountedPrice.setTextSize(9);
                originalPrice.setTextSize(9);
            }
        } else {
            discountedPrice.setTextSize(14);
        }
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    /**
     * Lets the owner react to a tap on the card without getting the view or the data.
     */
    public interface OnItemViewClickListener {
        void click();
    }
}
