/*
 * Lets the user pick one treatment SKU, or a two-SKU bundle, for the prescription type passed in
 * the "rxType" argument, and returns the pick to the calling screen. initData maps the type to
 * product-type codes, resolves them to product ids and calls getProducts. getProducts loads all Rx
 * products asynchronously and keeps only the matching ones. initProducts then builds one
 * selectable row per SKU, or a fixed rosacea or hair layout, and may preselect a row. Which row is
 * selected lives only in the rows' check boxes, so getChecked, refreshButton and the button click
 * all scan the container.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.feed5.FaceRxCartInFeedBottomSection;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectProductSkuFeed5Fragment extends BasicFragment {
    /**
     * Set in initData by an if/else-if, so at most one of forRosacea and forHair is true; together
     * they choose the branch taken in initProducts.
     */
    protected boolean forRosacea;
    protected boolean forHair;
    /**
     * Stays null when the fragment has no arguments.
     */
    protected String rxType;
    protected TextView button;
    protected TextView textView1;
    protected TextView textView2;
    /**
     * Row order here is insertion order from createSkuItem, which is also the order getChecked
     * scans.
     */
    protected ViewHolderContainerWrapper<ProductSkuViewHolder> container;
    /**
     * Holds only the loaded products whose id was requested; getProducts replaces its contents on
     * each non-empty load.
     */
    protected List<Product> products = new ArrayList<>();

    @Override
    protected void initView() {
        container = new ViewHolderContainerWrapper<>((ViewGroup) findViewById(R.id.content));
        button = findViewById(R.id.button);
        textView1 = findViewById(R.id.text1);
        textView2 = findViewById(R.id.text2);
    }

    @Override
    protected void initData() {
        // An empty title, and the title bar's background is set to opaque white when the bar
        // exists.
        setTitle("");
        TitleBarViewHolder titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.rootView.setBackgroundColor(0xFFFFFFFF);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            rxType = arguments.getString("rxType");
        }

        // The rosacea and hair branches request two type codes each, so that both the topical SKUs
        // and the pill SKUs are available for bundling.
        List<String> ids = new ArrayList<>();
        if (MuselyHelper.isRosaceaType(rxType) || MuselyHelper.isRosaceaPillType(rxType)) {
            forRosacea = true;
            textView1.setText("Get the complete treatment");
            ids.addAll(getProductIds(Arrays.asList("rosacea-rx", "rosacea-pill")));
        } else if (MuselyHelper.isHairLossType(rxType) || MuselyHelper.isHairPillType(rxType)) {
            forHair = true;
            textView1.setText("Get the complete treatment");
            ids.addAll(getProductIds(Arrays.asList("hair-solution", "hair-pill")));
        } else {
            // If rxType is null this list holds a single null, which getProductIds skips; ids then
            // stays empty and getProducts returns without loading anything.
            List<String> typeList = Arrays.asList(rxType);
            ids.addAll(getProductIds(typeList));
        }

        // The second text line stays visible only for skin or spot Rx types.
        if (!MuselyHelper.isSkinRxType(rxType) && !MuselyHelper.isSpotRxType(rxType)) {
            textView2.setVisibility(View.GONE);
        }

        getProducts(ids);
    }

    /**
     * Resolves type codes to product ids in input order, skipping empty codes, codes with no
     * configured id, and ids already added. If two codes resolve to the same id, only one entry is
     * kept.
     */
    protected List<String> getProductIds(List<String> typeList) {
        List<String> ids = new ArrayList<>();
        if (typeList == null || typeList.isEmpty()) {
            return ids;
        }

        for (String item : typeList) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            String productId = FaceRxProductConfig.getProductIdByCode(item);
            if (TextUtils.isEmpty(productId) || ids.contains(productId)) {
                continue;
            }

            ids.add(productId);
        }

        return ids;
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(textView1, view -> {

            }, "Old Version");
        }
        // Nothing happens until a row is checked. The result map is keyed by family code: the base
        // SKU goes in first and the bundle's second SKU after it. If both SKUs share a family
        // code, the second put overwrites the first, leaving one entry.
        button.setOnClickListener(view -> {
            ProductSkuViewHolder checked = getChecked();
            if (checked == null) {
                return;
            }

            Intent intent = new Intent();
            Sku sku = checked.getData();

            LinkedHashMap<String, String> map = new LinkedHashMap<>();

            if (sku != null) {
                String rxServiceCategory = MuselyHelper.getFamilyCode(sku.getRxServiceCategory());
                map.put(rxServiceCategory, sku.getId());
            }

            if (checked.sku2 != null) {
                String rxServiceCategory = MuselyHelper.getFamilyCode(checked.sku2.getRxServiceCategory());
                map.put(rxServiceCategory, checked.sku2.getId());
            }
            // The map is delivered as extra "map" with RESULT_OK, and the screen then closes at
            // once.
            intent.putExtra("map", map);
            setResult(Activity.RESULT_OK, intent);
            finishInstantly();
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_select_product_sku_feed_5;
    }

    /**
     * With an empty id list no request is made and no rows are built.
     */
    public void getProducts(List<String> productIdList) {
        if (productIdList == null || productIdList.isEmpty()) {
            return;
        }

        // show the loading view
        TrusperUtils.showEmptyProgress(getContext());
        MuselyHelper.getAllRxProducts(getActivity(), true, new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                // A null context means the fragment is no longer attached, so the result is
                // dropped rather than touching its views.
                if (SelectProductSkuFeed5Fragment.this.getContext() == null) {
                    return;
                }

                // Only a non-empty list replaces products. An empty or non-list result leaves the
                // previous products and rows untouched.
                if (obj instanceof List) {
                    List<Product> loadedProducts = (List<Product>) obj;
                    if (!loadedProducts.isEmpty()) {
                        products.clear();

                        for (Product product : loadedProducts) {
                            // The filter keeps the server's product order, not the order of the
                            // requested ids.
                            if (productIdList.contains(product.getId())) {
                                products.add(product);
                            }
                        }

                        initProducts();
                    }
                }
            }
        });
    }

    protected void initProducts() {
        if (products == null) {
            refreshButton();
            return;
        }

        // Clearing first keeps a repeated load from duplicating rows.
        container.clear();
        ProductSkuViewHolder default_ = null;

        if (forRosacea || forHair) {
            Sku cream = null;
            Sku set = null;
            Sku pill = null;
            Sku hairSolution = null;
            Sku hairPill = null;

            // When several SKUs share a category, the last one scanned wins.
            for (Product product : products) {
                Sku[] skus = product.getSkus();
                if (skus == null || skus.length <= 0) {
                    continue;
                }

                for (int i = 0; i < skus.length; i++) {
                    Sku sku = skus[i];
                    String c = sku.getRxServiceCategory();
                    if ("rosacea-cream".equals(c)) {
                        cream = sku;
                    } else if ("rosacea-set".equals(c)) {
                        set = sku;
                    } else if ("rosacea-pill".equals(c)) {
                        pill = sku;
                    } else if ("hair-solution".equals(c)) {
                        hairSolution = sku;
                    } else if ("hair-pill".equals(c)) {
                        hairPill = sku;
                    }
                }
            }

            // Rows are added in the order cream, set, pill. The pill row becomes a bundle: the set
            // SKU is its second SKU, its text and image are replaced, and its price becomes the
            // sum of both. If the SKU chosen as default is missing, default_ is null, nothing is
            // checked and the button stays disabled.
            if (forRosacea) {
                ProductSkuViewHolder item_cream = createSkuItem(cream);
                ProductSkuViewHolder item_set = createSkuItem(set);
                ProductSkuViewHolder item_pill = createSkuItem(pill);
                if (item_pill != null) {
                    item_pill.addSku2(set);
                    item_pill.nameView.setText("The Red Set & The Rosacea Pill");
                    item_pill.descView.setText("Comprehensive treatment for those with frequent flare-ups");
                    item_pill.setIngredients("• The Rosacea Mask\n• The Rosacea Cream\n• The Rosacea Pill");
                    item_pill.setProductImageResource(R.drawable.red_set_and_pill);
                }

                if (MuselyHelper.isRosaceaPillType(rxType)) {
                    default_ = item_pill;
                } else if (MuselyHelper.isRosaceaCreamOnlyType(rxType)) {
                    default_ = item_cream;
                } else {
                    default_ = item_set;
                }
            } else if (forHair) {
                // The default row is created before the bundle so that it appears above it. For a
                // hair-loss type the rows are the solution, then the pill bundle. For a hair-pill
                // type the rows are a plain pill row, then a bundle that uses the same pill SKU.
                if (MuselyHelper.isHairLossType(rxType)) {
                    default_ = createSkuItem(hairSolution);
                } else if (MuselyHelper.isHairPillType(rxType)) {
                    default_ = createSkuItem(hairPill);
                }

                ProductSkuViewHolder item_pill = createSkuItem(hairPill);
                if (item_pill != null) {
                    item_pill.addSku2(hairSolution);
                    item_pill.nameView.setText("The Hair Solution & The Hair Pill");
                    item_pill.descView.setText("Comprehensive treatment to speed up possible hair regrowth and prevent hair loss");
                    item_pill.setIngredients("• The Hair Solution\n• The Hair Pill");
                    item_pill.setProductImageResource(R.drawable.hair_solution_and_pill);
                }
            }
        } else {
            // For other types every SKU gets its own row with no default, so the user must tap a
            // row before the button is enabled.
            for (Product product : products) {
                Sku[] skus = product.getSkus();
                if (skus == null || skus.length <= 0) {
                    continue;
                }

                for (int i = 0; i < skus.length; i++) {
                    Sku sku = skus[i];
                    createSkuItem(sku);
                }
            }
        }

        setChecked(default_);
        refreshButton();
    }

    /**
     * A null SKU yields no row. Each row is appended to the container, and tapping it makes it the
     * only checked row.
     */
    protected ProductSkuViewHolder createSkuItem(Sku sku) {
        if (sku == null) {
            return null;
        }

        ProductSkuViewHolder holder = new ProductSkuViewHolder(getContext());
        // getProductById can return null, in which case setData falls back to the SKU's own name
        // and image fields alone.
        holder.setProductAndSku(getProductById(sku.getProductId()), sku);
        holder.itemView.setOnClickListener(v -> {
            setChecked(holder);
        });
        container.add(holder);
        return holder;
    }

    /**
     * Linear search of the filtered products; the first product with an equal id is returned.
     */
    protected Product getProductById(String productId) {
        if (products == null || TextUtils.isEmpty(productId)) {
            return null;
        }

        for (Product product : products) {
            if (product.getId().equals(productId)) {
                return product;
            }
        }

        return null;
    }

    /**
     * The button is enabled only while a row is checked. A bundle row shows "Add & Continue" and a
     * single-SKU row shows "Continue"; when nothing is checked, the text is left as it was.
     */
    protected void refreshButton() {
        ProductSkuViewHolder checked = getChecked();
        button.setEnabled(checked != null);
        if (checked != null) {
            button.setText(checked.isMoreThanOneSku() ? "Add & Continue" : "Continue");
        }
    }

    /**
     * A null argument leaves every check state unchanged. Otherwise exactly the given row ends up
     * checked, which gives radio-button behaviour across rows.
     */
    protected void setChecked(ProductSkuViewHolder viewHolder) {
        if (viewHolder != null) {
            for (ProductSkuViewHolder holder : container) {
                holder.setChecked(holder == viewHolder);
            }
        }
        refreshButton();
    }

    /**
     * Returns the first checked row in container order, or null.
     */
    protected ProductSkuViewHolder getChecked() {
        for (ProductSkuViewHolder holder : container) {
            if (holder.isChecked()) {
                return holder;
            }
        }

        return null;
    }

    /**
     * One selectable row. The field sku is the primary SKU and is also the holder's data; sku2 is
     * an optional second SKU that turns the row into a bundle.
     */
    public static class ProductSkuViewHolder extends BasicViewHolder<Sku> {
        protected Product product;
        protected Sku sku;
        protected Sku sku2;
        public String promoCode;

        public CheckBox checkBox;
        public ImageView imageView;
        public TextView nameView;
        public TextView descView;
        public TextView ingredientsView;
        public TextView priceView;
        public TextView monthView;

        public ProductSkuViewHolder(Context context) {
            super(context, R.layout.layout_select_product_sku_feed_5_item);
        }

        public ProductSkuViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View rootView) {
            fixFullWidth();
            checkBox = findViewById(R.id.check);
            imageView = findViewById(R.id.image);
            nameView = findViewById(R.id.name);
            descView = findViewById(R.id.desc);
            ingredientsView = findViewById(R.id.ingredients);
            priceView = findViewById(R.id.price);
            monthView = findViewById(R.id.month);
        }

        /**
         * product must be assigned before setData, because setData reads it for the name and image
         * fallbacks.
         */
        public void setProductAndSku(Product product, Sku sku) {
            this.product = product;
            this.sku = sku;
            this.setData(sku);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
            // A checked row gets a pink border background; an unchecked row gets an underline
            // background.
            itemView.setBackgroundResource(checked ? R.drawable.rectangle_border_pink : R.drawable.background_underline);
        }

        public boolean isChecked() {
            return checkBox.isChecked();
        }

        @Override
        public void setData(Sku mData) {
            super.setData(mData);
            if (mData != null) {
                String category = mData.getRxServiceCategory();
                PrescriptionInfo prescriptionInfo = mData.getRecurrencePrescriptionInfo();

                // The name comes from spec1, or from the product name when spec1 is empty. A
                // non-empty SKU image overrides the product image.
                String name = mData.getSpec1();
                String imgUrl = null;
                if (product != null) {
                    if (TextUtils.isEmpty(name)) {
                        name = product.getName();
                    }
                    imgUrl = product.getImg();
                }

                nameView.setText(name);

                // When the category has no description, the description view keeps whatever text
                // it already had.
                String desc = FaceRxCartInFeedBottomSection.getProductDesc(category);
                if (!TextUtils.isEmpty(desc)) {
                    descView.setText(desc);
                }

                if (!TextUtils.isEmpty(mData.getImg())) {
                    imgUrl = mData.getImg();
                }

                TaImageLoader.load2(getContext(), imgUrl, imageView);

                // The discounted price is used unless the recurrence prescription has a positive
                // total fee, which replaces it. A positive refill interval of 3 shows "3 months
                // supply"; otherwise the month view's visibility is not changed.
                double price = mData.getDiscountedPrice();
                if (prescriptionInfo != null) {
                    int v = prescriptionInfo.getRefillInterval();
                    if (v > 0) {
                        String s = String.format("%d months supply", v);
                        monthView.setText(s);
                        monthView.setVisibility(View.VISIBLE);
                    }

                    double fee = prescriptionInfo.getTotalFee();
                    if (fee > 0) {
                        price = fee;
                    }
                }

                setPrice(price);
            }
        }

        public void setProductImageResource(int resId) {
            if (resId > 0) {
                // Clearing Glide first stops a pending URL load from later replacing the local
                // drawable. A non-positive resId is ignored.
                Glide.with(getContext()).clear(imageView);
                imageView.setImageResource(resId);
            }
        }

        public void setIngredients(CharSequence text) {
            ingredientsView.setText(text);
            // The view is shown only when the text is non-empty.
            int textLen = ingredientsView.getText().toString().length();
            ingredientsView.setVisibility(textLen > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * A null argument falls back to the row's own SKU. The same rule as setData applies:
         * discounted 30 with fee 0 gives 30, while a fee of 45 gives 45.
         */
        protected double getPrice(Sku sku) {
            if (sku == null) {
                sku = this.sku;
            }
            double price = 0;
            if (sku != null) {
                price = sku.getDiscountedPrice();
                PrescriptionInfo prescriptionInfo = sku.getRecurrencePrescriptionInfo();
                if (prescriptionInfo != null) {
                    double fee = prescriptionInfo.getTotalFee();
                    if (fee > 0) {
                        price = fee;
                    }
                }
            }
            return price;
        }

        protected void setPrice(double price) {
            // The amount is formatted by formatPriceToEqualInt and shown bold and black with a
            // leading dollar sign.
            priceView.setText(Html.fromHtml(String.format("<font color='#000000'><b>$%s</b></font>", TrusperUtils.formatPriceToEqualInt(price))));
        }

        /**
         * With both SKUs present, the row shows the sum of the two prices, for example 40 + 25
         * shown as $65. A null sku2 leaves the row a single-SKU row with its price unchanged.
         */
        public void addSku2(Sku sku2) {
            this.sku2 = sku2;
            if (sku2 != null && this.sku != null) {
                double price = getPrice(this.sku);
                price += getPrice(sku2);
                setPrice(price);
            }
        }

        /**
         * mData is the SKU passed to setData, so this returns the primary SKU's id.
         */
        public String getSkuId() {
            return mData != null ? mData.getId() : null;
        }

        public boolean isMoreThanOneSku() {
            return sku2 != null;
        }
    }
}
