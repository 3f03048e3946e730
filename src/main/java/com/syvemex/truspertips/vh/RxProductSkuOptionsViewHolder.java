/*
 * A product row with a checkbox, image, name, expiry line and price, holding one option row per
 * SKU of the product, of which at most one is checked. setData rebuilds the option rows from the
 * product's SKUs after reordering and filtering them, and setTreatment fills the expiry line, then
 * preselects the prescription's SKU. Checking a row copies that row's SKU name, price and image
 * into the header and checks the header box. Each selection change ends in refresh, which notifies
 * updateListener so the owner can recompute. setData must run before setCheckedBySkuId, which only
 * searches rows that already exist.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.fragment.enurse.AddCleanserAndDayCreamBundleV2Fragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@DebugClassPage(related = AddCleanserAndDayCreamBundleV2Fragment.ProductSkuViewHolder.class)
public class RxProductSkuOptionsViewHolder extends BasicViewHolder<Product> {
    public View productLayout;
    public CheckBox checkBox;
    public ImageView imageView;
    public TextView nameView;
    public TextView descView;
    public TextView priceView;

    protected TextView selectOptionLabel;

    protected LinearLayout optionsLayout;
    /**
     * Option rows, kept as children of optionsLayout; setData clears and rebuilds them each time
     * it gets a non-null product.
     */
    protected ViewHolderContainerWrapper<ProductSkuOptionViewHolder> vhs;
    /**
     * Called by refresh with itemView as its argument; when null, selection changes notify nobody.
     */
    public View.OnClickListener updateListener;

    public Prescription prescription;
    public Product product;

    public RxProductSkuOptionsViewHolder(Context context) {
        super(context, R.layout.layout_rx_product_sku_options_v3);
    }

    public RxProductSkuOptionsViewHolder(View view) {
        super(view);
    }

    @Override
    public void initView(View view) {
        fixFullWidth();

        productLayout = findViewById(R.id.product_layout);
        checkBox = findViewById(R.id.product_check);
        imageView = findViewById(R.id.product_image);
        nameView = findViewById(R.id.product_name);
        descView = findViewById(R.id.product_desc);
        priceView = findViewById(R.id.product_price);

        selectOptionLabel = findViewById(R.id.select_option_label);
        optionsLayout = findViewById(R.id.options_layout);
        vhs = new ViewHolderContainerWrapper<>(optionsLayout);

        // Unchecking leaves the rows' own check states as they are. When the header box becomes
        // checked while no row is checked, the first row is picked. Refresh runs in every case.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 第一次选中勾，默认选中第一个
            if (isChecked && vhs.size() > 0 && getChecked() == null) {
                vhs.get(0).setChecked(true);
            }

            refresh();
        });

        // Toggling the box also fires the listener above. The options panel follows the box's new
        // state only when there is more than one row to choose from.
        productLayout.setOnClickListener(v -> {
            checkBox.setChecked(!checkBox.isChecked());
            if (vhs.size() > 1) {
                showOptionsLayout(checkBox.isChecked());
            }
        });
    }

    public void setTreatment(Prescription prescription) {
        if (prescription != null) {
            this.prescription = prescription;
            // The expiry time is in milliseconds and is compared with the current time. A value of
            // zero or less leaves descView as it was. The date is formatted in the default locale
            // and time zone.
            long expireTime = prescription.getExpireDate();
            if (expireTime > 0) {
                String s = expireTime > System.currentTimeMillis() ? "Expires" : "Expired";
                String formatStr = String.format("%s: %s", s,
                        new SimpleDateFormat("MM/dd/yyyy").format(new Date(expireTime)));
                descView.setText(formatStr);
                descView.setVisibility(View.VISIBLE);
            }

            // setData comes first because setCheckedBySkuId only searches the rows that setData
            // builds.
            setData(prescription.getProduct());
            setCheckedBySkuId(prescription.getSkuId());
        }
    }

    @Override
    public void setData(Product product) {
        super.setData(product);
        this.product = product;
        // For a null product, the name, image and rows keep their previous contents, although the
        // stored product becomes null.
        if (product != null) {
            nameView.setText(product.getName());
            TaImageLoader.load2(getContext(), product.getImg(), imageView);

            vhs.clear();

            Sku[] skus = product.getSkus();
            if (skus != null && skus.length > 0) {
                // The SKUs are copied into an ArrayList because the list from Arrays.asList is
                // fixed-size and would reject the remove and add below.
                List<Sku> skuList = new ArrayList<>(Arrays.asList(skus));
                // 第一个满足条件且不在头部的SKU移到头部
                if (skuList.size() > 1) {
                    // The first SKU past index 0 moves to the front if it has an OTC object but
                    // hasOTC is false, or if it is a rosacea cream-only type. For example, [A, B,
                    // C] with only C matching becomes [C, A, B]. The break is required, since
                    // changing the list further inside a for-each would throw
                    // ConcurrentModificationException.
                    for (Sku sku : skuList) {
                        if (((sku.getOtc() != null && !sku.hasOTC())
                                || MuselyHelper.isRosaceaCreamOnlyType(sku.getRxServiceCategory()))
                                && skuList.indexOf(sku) > 0) {
                            skuList.remove(sku);
                            skuList.add(0, sku);
                            break;
                        }
                    }
                }

                // 只保留第一个OTC套装
                Sku otcSku = null;
                // Only the first SKU that is an OTC set gets a row; later sets are skipped, and
                // every other SKU gets a row. For example, [X(set), Y, Z(set)] yields rows X and
                // Y.
                for (Sku sku : skuList) {
                    if (sku.hasOTC() && sku.getOtc() != null) { // OTC套装
                        if (otcSku != null) continue;
                        otcSku = sku;
                    }

                    ProductSkuOptionViewHolder optionVH = new ProductSkuOptionViewHolder(getContext());
                    // The back-reference lets a change in the row's bundle view select this row in
                    // the parent.
                    optionVH.obj = this;
                    optionVH.setProductAndSku(product, sku);
                    optionVH.itemView.setOnClickListener(v -> setChecked(optionVH));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 5dp top margin, converted to pixels for the device.
                    layoutParams.topMargin = TrusperUtils.dip2px(getContext(), 5);
                    optionVH.itemView.setLayoutParams(layoutParams);
                    vhs.add(optionVH);
                }

                // A non-empty SKU array always yields at least one row, so the only cases are one
                // row or several. With several rows the header price is hidden because it depends
                // on the choice.
                if (vhs.size() > 1) {
                    showOptionsLayout(true);

                    // 选项超过1个，不显示价格
                    priceView.setVisibility(View.GONE);
                } else {
                    showOptionsLayout(false);
                    if (vhs.size() == 1) {
                        // 直接显示选中的SKU的价格
                        priceView.setText(vhs.get(0).priceView.getText().toString());
                        priceView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void showOptionsLayout(boolean visible) {
        optionsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The label always takes the same visibility as the panel.
        selectOptionLabel.setVisibility(optionsLayout.getVisibility());
    }

    public boolean hasMultiOptions() {
        return vhs.size() > 1;
    }

    public void setCheckedBySkuId(String skuId) {
        // A null or empty id leaves the selection unchanged.
        if (TextUtils.isEmpty(skuId)) return;

        for (ProductSkuOptionViewHolder vh : vhs) {
            // For set rows, the id is matched against the bundle's OTC SKUs, and a match also
            // moves the bundle's inner selection. The break here exits only the inner loop, so
            // later rows are still scanned and a later match takes over.
            if (vh.isSetSku()) { // 设置SKU的需要判断是否对应
                List<Sku> skus = vh.cleanserDayCreamVH.getOtcSkuList();
                if (skus != null && skus.size() > 0) {
                    for (Sku sku : skus) {
                        if (skuId.equals(sku.getId())) {
                            vh.cleanserDayCreamVH.updateSku(sku);
                            setChecked(vh);
                            break;
                        }
                    }
                }
            } else {
                if (skuId.equals(vh.getSkuId())) {
                    setChecked(vh);
                    break;
                }
            }
        }
    }

    /**
     * Checks exactly the given row and unchecks the rest, then shows its name, price and image in
     * the header. The image is kept if the row has no URL. If the header box was unchecked,
     * setting it fires the header listener, which refreshes as well. A null row only triggers
     * refresh.
     */
    protected void setChecked(ProductSkuOptionViewHolder childVH) {
        if (childVH != null) {
            for (ProductSkuOptionViewHolder vh : vhs) {
                vh.setChecked(vh == childVH);
            }

            nameView.setText(childVH.getSkuName());
            priceView.setText(childVH.priceView.getText().toString());
            if (!TextUtils.isEmpty(childVH.imageUrl)) {
                TaImageLoader.load(getContext(), childVH.imageUrl, imageView);
            }
            checkBox.setChecked(true);
        }
        refresh();
    }

    protected ProductSkuOptionViewHolder getChecked() {
        // Returns the first checked row in display order, or null if none is checked.
        for (ProductSkuOptionViewHolder vh : vhs) {
            if (vh.isChecked()) {
                return vh;
            }
        }
        return null;
    }

    public Sku getCheckedSku() {
        ProductSkuOptionViewHolder checkedVH = getChecked();
        return checkedVH != null ? checkedVH.getSelectedSku() : null;
    }

    public void refresh() {
        if (updateListener != null) updateListener.onClick(itemView);
    }

    /**
     * One selectable SKU row. For OTC set SKUs it embeds a cleanser and day cream bundle view,
     * whose inner choice decides the SKU that is actually selected.
     */
    public static class ProductSkuOptionViewHolder extends BasicViewHolder<Sku> {
        public CheckBox checkBox;
        public ImageView imageView;
        public TextView nameView;
        public String productName;
        public String imageUrl;
        public TextView priceView;

        public TextView ingredientsView;

        public AddCleanserAndDayCreamBundleV2Fragment.Cleanser2DayCreamViewHolder cleanserDayCreamVH;

        /**
         * Set by setProductAndSku before setData, so the name and image fallbacks below can read
         * it.
         */
        protected Product product;
        protected Sku sku;

        public ProductSkuOptionViewHolder(Context context) {
            super(context, R.layout.layout_rx_product_sku_option_item_v3);
        }

        public ProductSkuOptionViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            fixFullWidth();

            checkBox = findViewById(R.id.check);
            imageView = findViewById(R.id.image);
            nameView = findViewById(R.id.name);
            priceView = findViewById(R.id.price);

            cleanserDayCreamVH = new AddCleanserAndDayCreamBundleV2Fragment.Cleanser2DayCreamViewHolder(findViewById(R.id.cleanser_day_cream_layout));
            // Any change in the bundle selects this row in the parent, but only when obj was set
            // to the parent view holder.
            cleanserDayCreamVH.onCheckedChangeListener = (buttonView, isChecked) -> {
                if (obj instanceof RxProductSkuOptionsViewHolder) {
                    ((RxProductSkuOptionsViewHolder) obj).setChecked(ProductSkuOptionViewHolder.this);
                }
            };

            ingredientsView = findViewById(R.id.ingredients);
        }

        public void setProductAndSku(Product product, Sku sku) {
            this.product = product;
            this.sku = sku;
            setData(sku);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        public boolean isChecked() {
            return checkBox.isChecked();
        }

        @Override
        public void setData(Sku sku) {
            super.setData(sku);
            if (sku != null) {
                Sku.Otc otc = sku.getOtc();
                boolean hasOTC = sku.hasOTC();
                String rxServiceCategory = sku.getRxServiceCategory();
                PrescriptionInfo prescriptionInfo = sku.getRecurrencePrescriptionInfo();

                // An empty spec1 falls back to the product name, and an empty SKU image falls back
                // to the product image.
                productName = sku.getSpec1();
                if (TextUtils.isEmpty(productName) && product != null) {
                    productName = product.getName();
                }
                nameView.setText(productName);

                imageUrl = sku.getImg();
                if (TextUtils.isEmpty(imageUrl) && product != null) {
                    imageUrl = product.getImg();
                }
                TaImageLoader.load2(getContext(), imageUrl, imageView);

                double price = sku.getDiscountedPrice();
                // The discounted price is replaced by the recurring prescription's total fee when
                // that info exists.
                if (prescriptionInfo != null) price = prescriptionInfo.getTotalFee();
                priceView.setText(Html.fromHtml(String.format("<font color='#000000'><b>$%s</b></font>", TrusperUtils.formatPriceToEqualInt(price))));

                // The bundle view appears only for OTC set SKUs of the skin or spot Rx types, with
                // its first entry preselected.
                if (otc != null && hasOTC && (MuselyHelper.isSkinRxType(rxServiceCategory)
                        || MuselyHelper.isSpotRxType(rxServiceCategory))) { // OTC套装
                    cleanserDayCreamVH.setVisibility(View.VISIBLE);
                    cleanserDayCreamVH.setData(product);
                    cleanserDayCreamVH.setSelected(0);
                } else {
                    cleanserDayCreamVH.setVisibility(View.GONE);
                    // Red set SKUs show a fixed two-line ingredient list instead of the bundle.
                    if (MuselyHelper.isRedSetType(sku.getRxServiceCategory())) {
                        ingredientsView.setText("• The Rosacea Mask\n• The Rosacea Cream");
                        ingredientsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        public boolean isSetSku() {
            // A set SKU is a non-null SKU with a non-null OTC object and hasOTC true, the same
            // test setData uses apart from the type check.
            return mData != null && mData.getOtc() != null && mData.hasOTC();
        }

        public Sku getSelectedSku() {
            Sku sku = mData;
            // For set rows the bundle's current choice is returned, which can differ from the
            // row's own SKU; other rows return their own SKU.
            if (isSetSku() && cleanserDayCreamVH != null) {
                sku = cleanserDayCreamVH.getSelectedSku();
            }
            return sku;
        }

        public String getSkuId() {
            Sku sku = getSelectedSku();
            return sku != null ? sku.getId() : null;
        }

        public String getSkuName() {
            Sku sku = getSelectedSku();
            String skuName = null;
            if (sku != null) {
                skuName = sku.getSpec1();
            }
            // An empty spec1 on the selected SKU falls back to the name shown on the row.
            return !TextUtils.isEmpty(skuName) ? skuName : productName;
        }
    }
}
