/*
 * Shows a landing screen of shop-able day-cream products. initView binds four fixed product cards
 * from the layout, and initData fills them with hard-coded titles and prices plus product and SKU
 * ids read from AppConfigHelper. When the app config yields a non-empty day-cream product array,
 * initData removes those cards and adds one newly inflated card per parsed OtcProduct. Each
 * ProductViewHolder keeps the product and SKU id given to it and opens product details with them
 * when its shop link is tapped. OtcProduct parses one JSON entry and formats its price. initData
 * and setEvent use the fields that initView assigns, so initView has to run before them.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class SPFLandingFragment extends BasicFragment {

    protected View topBack;
    protected LinearLayout contentLayout;

    /**
     * Holders for the four cards declared in the layout; initData and setEvent still use them, and
     * once the config list replaces the content they keep pointing at views that are no longer
     * attached.
     */
    @Deprecated
    protected ProductViewHolder dayCreamVH, cleanserVH, cleanserDayCreamVH, dayCreamBundleVH;

    protected CustomNestedScrollView scrollView;

    @Deprecated
    protected TextView dayCreamDescView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_spf_landing, container,
                false);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        topBack = findViewById(R.id.top_back);

        // Reads the text the layout gave this view and parses it as HTML, so tags written in that
        // text render as styling.
        dayCreamDescView = (TextView) findViewById(R.id.spf_landing_day_cream_desc);
        dayCreamDescView.setText(Html.fromHtml(dayCreamDescView.getText().toString()));

        // The View constructor wraps a card already in the layout, unlike the Context constructor
        // in initData, which inflates a new section.
        dayCreamVH = new ProductViewHolder(findViewById(R.id.day_cream));
        cleanserVH = new ProductViewHolder(findViewById(R.id.cleanser));
        cleanserDayCreamVH = new ProductViewHolder(findViewById(R.id.cleanser_day_cream));
        dayCreamBundleVH = new ProductViewHolder(findViewById(R.id.day_cream_bundle));
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);

        // day cream
        dayCreamVH.setData(R.drawable.prod_daycream, "The Day Cream", "");
        // Day cream carries a SKU; the cleanser and the cleanser bundle pass null, which
        // setProductId ignores, so their shop link opens details with no SKU extra.
        dayCreamVH.setProductId(AppConfigHelper.getDayCreamProductId(), AppConfigHelper.getDayCreamProductSkuId());
        dayCreamVH.setPrice("$22 - $26");
        // cleanser
        cleanserVH.setData(R.drawable.rx_product_cleanser, "The Cleanser", "");
        cleanserVH.setProductId(AppConfigHelper.getCleanserProductId(), null);
        cleanserVH.setPrice("$14");
        // cleanser and day cream bundle
        cleanserDayCreamVH.setData(R.drawable.prod_cleanser_day_cream, Constants.CLEANSER_AND_DAY_CREAM_BUNDLE_NAME, "");
        cleanserDayCreamVH.setProductId(AppConfigHelper.getCleanserAndDayCreamBundleProductId(), null);
        cleanserDayCreamVH.setPrice("$28 - $30");
        // day cream bundle
        dayCreamBundleVH.setData(R.drawable.prod_daycream_bundle, "The Day Cream Bundle", "");
        // Same product id as the day cream card but the bundle SKU, so both cards open one
        // product's details with a different SKU selected.
        dayCreamBundleVH.setProductId(AppConfigHelper.getDayCreamProductId(), AppConfigHelper.getDayCreamProductBundleSkuId());
        dayCreamBundleVH.setPrice("$32 - $36");

        // configured OTC day cream products replace the static content
        List<OtcProduct> spfProducts = OtcProduct.getOtcDayCreamProducts();
        if (spfProducts == null || spfProducts.isEmpty()) {
            return;
        }
        // Removes the static cards as well, so only configured products show from here on.
        contentLayout.removeAllViews();
        for (OtcProduct product : spfProducts) {
            ProductViewHolder holder = new ProductViewHolder(getContext());
            holder.setData(product);
            // Hidden after setData because setDesc inside it shows the description whenever the
            // product has one.
            holder.descView.setVisibility(View.GONE);
            // Each card is a fixed 200dp wide, as tall as its content, with a 20dp gap below it.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    TrusperUtils.dip2px(getContext(), 200),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
            contentLayout.addView(holder.itemView, params);
        }
    }

    @Override
    protected void setEvent() {
        topBack.setOnClickListener(v -> finishInstantly());
        // debug shortcut to the buying page
        DebugTools.setViewDebug(topBack, v ->
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ShopSPFCleanserFragment.class, null, 0), "Buying");

        // day cream
        dayCreamVH.shopView.setOnClickListener(v -> {
            // This listener replaces the one the holder set in initView; ids are read from
            // AppConfigHelper at click time, and the SKU is put even when empty.
            Bundle bundle = new Bundle();
            bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getDayCreamProductSkuId());
            IntentManager.Product.openProductDetails(getContext(), 0, AppConfigHelper.getDayCreamProductId(), bundle);
        });
        // day cream bundle
        dayCreamBundleVH.shopView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getDayCreamProductBundleSkuId());
            IntentManager.Product.openProductDetails(getContext(), 0, AppConfigHelper.getDayCreamProductId(), bundle);
        });
    }

    /**
     * Card for one product: image, title, optional description, optional price and a shop link
     * that opens product details.
     */
    public static class ProductViewHolder extends BasicViewHolder<OtcProduct> {

        public ImageView bgView;
        public ImageView imageView;
        public TextView textView;
        public TextView shopView;
        public TextView priceView;
        public TextView descView;
        public View dayCreamColorLayout;
        /**
         * Stay null until setProductId receives a non-empty value; a later empty value never
         * clears them.
         */
        protected String productId;
        protected String skuId;

        public ProductViewHolder(Context context) {
            super(context, R.layout.layout_musely_upkeep_product_section);
        }

        public ProductViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View rootView) {
            bgView = (ImageView) findViewById(R.id.bg);
            imageView = (ImageView) findViewById(R.id.image);
            textView = (TextView) findViewById(R.id.text);
            shopView = (TextView) findViewById(R.id.shop_now);
            shopView.getPaint().setUnderlineText(true);
            shopView.setOnClickListener(v -> {
                // Without a product id the tap shows a debug toast and does not navigate.
                if (!TextUtils.isEmpty(productId)) {
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(skuId)) {
                        bundle.putString(Constants.INTENT_SKU_ID, skuId);
                    }
                    IntentManager.Product.openProductDetails(getContext(), 0, productId, bundle);
                } else {
                    TrusperUtils.showDebugToast("Product not exist.");
                }
            });
            TrusperUtils.delegateClick(rootView, shopView);
            priceView = (TextView) findViewById(R.id.price);
            descView = (TextView) findViewById(R.id.desc);
            dayCreamColorLayout = findViewById(R.id.day_cream_color_layout);
        }

        @Override
        public void setData(OtcProduct product) {
            // With a null product only the base class is updated and the card keeps whatever it
            // showed before.
            super.setData(product);
            if (product != null) {
                setProductId(product.productId, product.skuId);
                textView.setText(product.title);
                setDesc(product.description);
                setPrice(product.getPriceStr());
                TrusperUtils.setImageViewByUrlOrId(imageView, product.imgUrl);
            }
        }

        /**
         * An empty string leaves the price view as it was rather than hiding it, so its visibility
         * then depends on the layout or an earlier call.
         */
        public void setPrice(String priceStr) {
            if (!TextUtils.isEmpty(priceStr)) {
                priceView.setText(priceStr);
                priceView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only positive prices are shown, e.g. 14 becomes "$14"; zero or negative leaves the view
         * unchanged.
         */
        public void setPrice(int price) {
            if (priceView != null && price > 0) {
                setPrice("$" + price);
            }
        }

        public void setDesc(CharSequence desc) {
            if (descView != null && !TextUtils.isEmpty(desc)) {
                descView.setText(desc);
                descView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The colour row appears only when the id equals the configured day-cream id, so both the
         * day cream and day cream bundle cards show it; an empty id leaves the row's visibility
         * untouched.
         */
        public void setProductId(String productId, String skuId) {
            if (!TextUtils.isEmpty(productId)) {
                this.productId = productId;
                if (dayCreamColorLayout != null) {
                    if (productId.equals(AppConfigHelper.getDayCreamProductId())) {
                        dayCreamColorLayout.setVisibility(View.VISIBLE);
                    } else {
                        dayCreamColorLayout.setVisibility(View.GONE);
                    }
                }
            }
            if (!TextUtils.isEmpty(skuId)) {
                this.skuId = skuId;
            }
        }

        /**
         * The title is always set, even when empty, while the description is applied only when
         * non-empty.
         */
        public void setData(int imgResId, CharSequence title, CharSequence desc) {
            imageView.setImageResource(imgResId);
            textView.setText(title);
            setDesc(desc);
        }

        public void setData(String imgUrl, CharSequence title, CharSequence desc) {
            TrusperUtils.setImageViewByUrlOrId(imageView, imgUrl);
            textView.setText(title);
            setDesc(desc);
        }
    }

    /**
     * One configured product entry; Serializable so it can be passed in a Bundle or Intent.
     */
    public static class OtcProduct implements Serializable {
        public String productId, skuId, title, description, imgUrl, priceStr;
        public List<Double> price;

        /**
         * Returns null for null input; getOtcDayCreamProducts uses it as the converter for each
         * array element.
         */
        public static OtcProduct parseJSON(JSONObject jsonProduct) {
            if (jsonProduct != null) {
                return new OtcProduct(jsonProduct);
            }
            return null;
        }

        public OtcProduct() {

        }

        public OtcProduct(JSONObject jsonProduct) {
            parseOtcProduct(jsonProduct);
        }

        public void parseOtcProduct(JSONObject jsonProduct) {
            if (jsonProduct == null) {
                return;
            }

            // optString yields an empty string for a missing key, so absent fields end up ""
            // rather than null.
            productId = jsonProduct.optString("productId");
            skuId = jsonProduct.optString("skuId");
            title = jsonProduct.optString("title");
            description = jsonProduct.optString("description");
            imgUrl = jsonProduct.optString("imgUrl");
            priceStr = jsonProduct.optString("priceStr");
            // The numeric price list is read only when no priceStr is given, so a priceStr always
            // wins.
            if (TextUtils.isEmpty(priceStr) && jsonProduct.has("price")) {
                price = TrusperUtils.convertFromJSONArray(null, jsonProduct.opt("price"), null);
            }
        }


        /**
         * A priceStr that already has "$" is returned as is, otherwise prefixed, e.g. "14" gives
         * "$14". Without it, two or more list entries give a range from the first two, e.g. [22,
         * 26] gives "$22 - $26", and entries past the second are ignored. One entry gives "$22",
         * and nothing gives "".
         */
        public String getPriceStr() {
            if (!TextUtils.isEmpty(priceStr)) {
                if (priceStr.contains("$")) {
                    return priceStr;
                }
                return "$" + priceStr;
            }
            if (price != null && price.size() > 0) {
                if (price.size() >= 2) {
                    return String.format("$%s - $%s", formatPrice(price.get(0)), formatPrice(price.get(1)));
                } else {
                    return String.format("$%s", formatPrice(price.get(0)));
                }
            }
            return "";
        }

        /**
         * Numbers go through formatPriceToEqualInt; anything else is printed with String.valueOf,
         * so a null entry prints "null".
         */
        private static String formatPrice(Object value) {
            if (value instanceof Number) {
                return TrusperUtils.formatPriceToEqualInt(((Number) value).doubleValue());
            }
            return String.valueOf(value);
        }

        /**
         * Parses the configured day-cream array, turning each JSON object into an OtcProduct
         * through parseJSON.
         */
        public static List<OtcProduct> getOtcDayCreamProducts() {
            return TrusperUtils.convertFromJSONArray(null, AppConfigHelper.getShopTheDayCreamArray(), (obj) -> parseJSON(obj));
        }
    }

}
