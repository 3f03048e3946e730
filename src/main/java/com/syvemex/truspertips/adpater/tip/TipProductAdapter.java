/*
 * ListView adapter that shows products attached to media items, one MediaIdentifier per row, with
 * view reuse through a ViewHolder stored in each row's tag. The ViewHolder derives a lowest
 * selling price and a higher market price from up to three price strings. It also derives the
 * rating and availability from the asset product data. A linked marketplace product can then
 * override the price area with pre-order or stock text. Data is supplied with setValue, and an
 * optional "shop this" button is toggled per adapter.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.AssetProductData;
import com.syvemex.truspertips.api.netbean.base.ExternalLink;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.basic.BasicTextView;

import java.util.List;

@Deprecated
public class TipProductAdapter extends BaseAdapter {

    protected List<MediaIdentifier> list;
    protected LayoutInflater mInflater;
    /**
     * Read in getView for every row. setData can still hide the button for products that are
     * unavailable or on pre-order.
     */
    public boolean showShopThisButton = false;

    public TipProductAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getView for a row until
        // setValue supplies data.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows carry no stable identity.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row gets its holder stored in the tag. A recycled row reuses the tag holder, which
        // is why every field it shows must be reset on each bind.
        if (convertView == null) {
            convertView = createItemView(position);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MediaIdentifier mediaIdentifier = list.get(position);
        // Set before setData, because setData may hide the button again for unavailable or
        // pre-order products.
        viewHolder.shopThisView.setVisibility(showShopThisButton ? View.VISIBLE : View.GONE);
        viewHolder.setData(mediaIdentifier);

        return convertView;
    }

    /**
     * Overridable hook for the row layout. ViewHolder expects every id it looks up to exist in the
     * inflated view.
     */
    protected View createItemView(int position) {
        return mInflater.inflate(R.layout.item_product_list_2_center, null);
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setValue(List<MediaIdentifier> list) {
        this.list = list;
    }

    /**
     * Caches the row's child views and turns one MediaIdentifier into the product row.
     */
    public static class ViewHolder {

        private View itemView;
        private ImageView productImg;
        private BasicTextView productTitle;
        private BasicTextView shopName;
        private BasicTextView productPrice;
        private BasicTextView productMarketPrice;
        private View ratingLayout;
        private RatingBar ratingBar;
        private BasicTextView productReviews;
        private BasicTextView stockStatus;
        private BasicTextView rewardPoints;
        private TextView shopThisView;


        public ViewHolder(View itemView) {
            this.itemView = itemView;
            this.productImg = (ImageView) itemView.findViewById(R.id.product_img);
            this.productTitle = (BasicTextView) itemView.findViewById(R.id.product_title);
            this.shopName = (BasicTextView) itemView.findViewById(R.id.shop_name);
            this.productPrice = (BasicTextView) itemView.findViewById(R.id.product_price);
            this.productMarketPrice = (BasicTextView) itemView.findViewById(R.id.product_market_price);
            // Market price text is always drawn struck through.
            this.productMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            this.ratingLayout = itemView.findViewById(R.id.rating_layout);
            this.ratingBar = (RatingBar) itemView.findViewById(R.id.rating_star);
            this.productReviews = (BasicTextView) itemView.findViewById(R.id.product_reviews);
            this.stockStatus = (BasicTextView) itemView.findViewById(R.id.stock_status);
            this.shopThisView = (TextView) itemView.findViewById(R.id.shop_this);
        }

        public void setData(final MediaIdentifier mediaIdentifier) {
            if (mediaIdentifier != null) {
                AssetProductData assetProductData;
                String imgUrl = mediaIdentifier.getThumbnailURL();
                if (imgUrl != null && !imgUrl.startsWith("http")) {
                    imgUrl = "file://" + imgUrl;
                }
                TaImageLoader.load2(productImg.getContext(), imgUrl, productImg, TaImageLoader.getNoImageOption());
                ViewGroup.LayoutParams layoutParams = productImg.getLayoutParams();
                // Changes the image height to 150 dp on its layout params object.
                layoutParams.height = TrusperUtils.dip2px(productImg.getContext(), 150);

                // A missing or unavailable asset makes this false. Otherwise it is recomputed from
                // the product type further down.
                boolean isProductAvailable = true;
                assetProductData = mediaIdentifier.getAssetProductData();
                if (assetProductData == null || assetProductData.isNotAvailable()) {
                    isProductAvailable = false;
                    productTitle.setText("");
                    shopName.setText("");
                    ratingLayout.setVisibility(View.GONE);
                } else {
                    productTitle.setText(assetProductData.getS3());
                    shopName.setText(TextUtils.isEmpty(mediaIdentifier.getPromoterShopName()) ? assetProductData.getS1() : mediaIdentifier.getPromoterShopName());
                    String localPriceS = assetProductData.getS2();
                    String onlinePriceS = assetProductData.getS6();
                    String faceRxPriceS = assetProductData.getS9();
                    // -1 marks a price that is missing or fails to parse. Because the price checks
                    // below test for values above zero, -1 never becomes the selling price while a
                    // positive price exists.
                    double localPrice = -1d;
                    double onlinePrice = -1d;
                    double faceRxPrice = -1d;
                    if (!TextUtils.isEmpty(localPriceS)) {
                        try {
                            // Dollar signs and spaces are stripped first, so "$ 19.99" parses as
                            // 19.99. A parse failure keeps -1.
                            localPrice = Double.parseDouble(localPriceS.replace("$", "").replace(" ", ""));
                        } catch (NumberFormatException ex) {
                        }
                    }
                    if (!TextUtils.isEmpty(onlinePriceS)) {
                        try {
                            onlinePrice = Double.parseDouble(onlinePriceS.replace("$", "").replace(" ", ""));
                        } catch (NumberFormatException ex) {
                        }
                    }
                    if (!TextUtils.isEmpty(faceRxPriceS)) {
                        try {
                            faceRxPrice = Double.parseDouble(faceRxPriceS.replace("$", "").replace(" ", ""));
                        } catch (NumberFormatException ex) {
                        }
                    }

                    // The market price is the highest of the three, so local 20 and online 15 give
                    // 20.
                    double marketPrice = Math.max(Math.max(localPrice, onlinePrice), faceRxPrice);
                    double price;
                    // The selling price is the lowest positive price. For example, local 20 and
                    // online 15 give 15, and adding faceRx 12 gives 12.
                    if (onlinePrice <= 0) {
                        price = localPrice;
                    } else if (localPrice <= 0) {
                        price = onlinePrice;
                    } else {
                        price = Math.min(localPrice, onlinePrice);
                    }
                    if (faceRxPrice > 0) {
                        price = Math.min(price, faceRxPrice);
                    }
                    // When the faceRx price is above the selling price, a range is shown. Local
                    // 20, online 15 and faceRx 30 give price 15 and the text "$", the formatted
                    // 15, "-" and the formatted 30.
                    if (price > 0) {
                        if (faceRxPrice > price) {
                            productPrice.setText("$" + TrusperUtils.formatPrice(price) + "-" + TrusperUtils.formatPrice(faceRxPrice));
                        } else {
                            // A single price is shown when faceRx is absent or is itself the
                            // lowest. The helper may then adjust the text for the linked product.
                            productPrice.setText("$" + TrusperUtils.formatPrice(price));
                            MuselyHelper.showFaceRxProductPrice(productPrice, assetProductData.getProduct(), price);
                        }
                    } else {
                        // A selling price of zero or less, including when no field parsed, shows
                        // the free_caps string.
                        productPrice.setText(R.string.free_caps);
                    }
                    productMarketPrice.setText("$" + TrusperUtils.formatPrice(marketPrice));
                    // The struck-through market price only appears when it is above a positive
                    // selling price. Local 20 and online 15 show 20 struck through beside 15.
                    if (marketPrice > price && price > 0) {
                        productMarketPrice.setVisibility(View.VISIBLE);
                    } else {
                        productMarketPrice.setVisibility(View.GONE);
                    }

                    // Hidden first, so a recycled row does not keep an old rating when the review
                    // fields are missing or unparseable.
                    ratingLayout.setVisibility(View.GONE);
                    // Both the review count and the rating must be present and parse. The rating
                    // is applied as soon as both parse, but the row only becomes visible for a
                    // positive review count.
                    if (!TextUtils.isEmpty(assetProductData.getS7()) && !TextUtils.isEmpty(assetProductData.getS8())) {
                        try {
                            int reviews = Integer.parseInt(assetProductData.getS7());
                            float rating = Float.parseFloat(assetProductData.getS8());
                            ratingBar.setRating(rating);
                            productReviews.setText(String.format("(%d)", reviews));
                            if (reviews > 0) {
                                ratingLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (NumberFormatException ex) {
                        }
                    }

                    // For "mp" products, availability comes from the linked product's purchase
                    // flag when a product exists. Without one, it depends on whether a local price
                    // string is present.
                    if ("mp".equals(assetProductData.getTypes())) {
                        isProductAvailable = !TextUtils.isEmpty(localPriceS);
                        if (assetProductData.getProduct() != null) {
                            isProductAvailable = assetProductData.getProduct().isAvailableForPurchase();
                        }
                    } else {
                        // Other product types count as available when the media item has at least
                        // one external link.
                        List<ExternalLink> externalLinkList = mediaIdentifier.getExternalLinkList();
                        isProductAvailable = externalLinkList != null && !externalLinkList.isEmpty();
                    }
                }

                // Reset to black on every bind, so the green pre-order colour does not carry over
                // to a recycled row.
                productPrice.setTextColor(productPrice.getContext().getResources().getColor(R.color.black));
                // An unavailable product replaces the price with the out-of-stock text, centred.
                // It also hides the shop button and market price, overriding the adapter-wide
                // button setting.
                if (!isProductAvailable) {
                    productPrice.setText(productPrice.getContext().getResources().getString(R.string.temporarily_out_of_stock));
                    productPrice.setGravity(Gravity.CENTER);
                    shopThisView.setVisibility(View.GONE);
                    productMarketPrice.setVisibility(View.GONE);
                }
                // Pre-order overrides everything above. The price area shows the launching-soon
                // text in green, and the rating, stock status, shop button and market price are
                // hidden.
                if (assetProductData != null && assetProductData.getProduct() != null && assetProductData.getProduct().isPreOrderEnabled()) {
                    productPrice.setText(productPrice.getContext().getResources().getString(R.string.launching_soon));
                    productPrice.setTextColor(productPrice.getContext().getResources().getColor(R.color.musely_green));
                    ratingLayout.setVisibility(View.GONE);
                    stockStatus.setVisibility(View.GONE);
                    productPrice.setGravity(Gravity.CENTER);
                    shopThisView.setVisibility(View.GONE);
                    productMarketPrice.setVisibility(View.GONE);
                } else if (assetProductData != null && assetProductData.getProduct() != null) {
                    int amount = assetProductData.getProduct().getAmount();
                    final int productLowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
                    final int lowestStockSKuAmount = assetProductData.getProduct().getLowestStockSKuAmount();
                    stockStatus.setVisibility(View.VISIBLE);
                    // With a configured threshold of 5, a lowest SKU stock of 3 shows "Only 3 left
                    // in stock". A lowest SKU stock of 0 falls through to the total amount check.
                    if (lowestStockSKuAmount <= productLowOnStockNum && lowestStockSKuAmount > 0) {
                        stockStatus.setText("Only " + lowestStockSKuAmount + " left in stock");
                        stockStatus.setTextColor(productPrice.getContext().getResources().getColor(R.color.musely_coral));

                    } else if (amount < 1) {
                        stockStatus.setText(assetProductData.getProduct().isHasNewerVersion() ? R.string.new_version_available : R.string.temporarily_out_of_stock);
                        stockStatus.setTextColor(productPrice.getContext().getResources().getColor(R.color.musely_coral));
                        // When the product is already unavailable, the price line shows
                        // out-of-stock, so the stock line is hidden to avoid repeating it.
                        if (!isProductAvailable){
                            stockStatus.setVisibility(View.GONE);
                        }

                    } else {
                        stockStatus.setVisibility(View.GONE);
                    }
                }
                // Called last with the linked product, or null when there is none, so it sees the
                // final price text.
                MuselyHelper.updateSeedValueInProductItem(itemView, productPrice, assetProductData != null ? assetProductData.getProduct() : null);

            }
        }
    }

}
