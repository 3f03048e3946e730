/*
 * Lets the user choose between adding a cleanser and day cream bundle to a prescription product or
 * continuing without it, and returns that choice to the caller as an activity result. initData
 * reads rxType from the arguments and requests the product for it; when the product arrives,
 * initProduct builds a ProductSkuViewHolder row per sku, collapsing the bundle skus into a single
 * row, and pre-checks the first bundle row. Rows act as a single-choice list through setChecked,
 * and the bundle row embeds a Cleanser2DayCreamViewHolder whose color choices pick the exact
 * bundle sku. Pressing the button copies the original arguments, adds the bundle flag, promo code
 * and chosen sku id, and finishes. CheckDrawable draws the round swatches used when color choices
 * are built generically.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.StaticHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.RxFeedAddDayCreamAndCleanserBundleViewHolder;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCleanserAndDayCreamBundleV2Fragment extends BasicFragment {
    /**
     * Holds the sku rows in display order; getChecked and setChecked walk it to keep at most one
     * row checked.
     */
    protected ViewHolderContainerWrapper<ProductSkuViewHolder> container;
    protected TextView button, textView1, textView2;
    protected String rxType;
    /**
     * The first non-empty promo code found among the rows while building them; it is only added to
     * the result when non-empty.
     */
    protected String promoCode;
    /**
     * Set only by a successful product request; initProduct reads it to build the rows.
     */
    protected Product product;

    @Override
    protected void initView() {
        container = new ViewHolderContainerWrapper<>((ViewGroup) findViewById(R.id.content));
        button = findViewById(R.id.button);
        textView1 = findViewById(R.id.text1);
        textView2 = findViewById(R.id.text2);
    }

    @Override
    protected void initData() {
        setTitle("");
        TitleBarViewHolder titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.rootView.setBackgroundColor(Color.WHITE);
        }
        // Without arguments no rxType is read and no request is made, so the list stays empty and
        // the button is never enabled.
        Bundle bundle = getArguments();
        if (bundle != null) {
            rxType = bundle.getString("rxType");
            getProductDetails();
        }
        // The second text is kept only for the skin and spot types, the same two types that get a
        // description line in each row.
        if (!MuselyHelper.isSkinRxType(rxType) && !MuselyHelper.isSpotRxType(rxType)) {
            textView2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(textView1, v -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), AddCleanserAndDayCreamBundleFragment.class, getArguments(), 0), "Old Version");
        }
        button.setOnClickListener(v -> {
            // The button is disabled while nothing is checked, and this early return covers a
            // click that arrives anyway.
            ProductSkuViewHolder productSkuViewHolder = getChecked();
            if (productSkuViewHolder == null) {
                return;
            }
            boolean bundle = productSkuViewHolder.isSetSku();
            // For the bundle row this is the sku of the selected day cream color, so the result
            // points at the exact bundle variant rather than the row's own sku.
            String skuId = productSkuViewHolder.getSkuId();
            StaticHelper.buyCleanserAndDayCreamTogether = bundle;

            Intent intent = new Intent();
            Bundle bundleArg = new Bundle();
            if (getArguments() != null) {
                // The caller's arguments are copied first so the result still carries them, and
                // the keys added below overwrite any of the same name.
                bundleArg.putAll(getArguments());
            }
            bundleArg.putBoolean("bundle", bundle);
            if (!TextUtils.isEmpty(promoCode)) {
                bundleArg.putString("promoCode", promoCode);
            }
            if (!TextUtils.isEmpty(skuId)) {
                bundleArg.putString(Constants.INTENT_SKU_ID, skuId);
            }
            intent.putExtras(bundleArg);
            setResult(Activity.RESULT_OK, intent);
            // The result has to be set before finishing so the caller receives RESULT_OK together
            // with these extras.
            finishInstantly();
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_add_cleanser_and_day_cream_layout_v2;
    }

    protected void getProductDetails() {
        String productId = RxHelper.getRxProductId(rxType);
        // An rxType with no product id returns before the progress indicator is shown, so nothing
        // is left to dismiss.
        if (TextUtils.isEmpty(productId)) return;
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(productId, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Any payload that is not a Product is ignored, leaving the current rows
                        // as they are.
                        if (data instanceof Product) {
                            product = (Product) data;
                            initProduct();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    protected void initProduct() {
        // Clearing first lets a repeated call rebuild the rows instead of appending duplicates.
        container.clear();
        if (product != null) {
            Sku[] assumedValidProducts = product.getSkus();
            if (assumedValidProducts != null && assumedValidProducts.length > 0) {
                // The array is copied into an ArrayList because the list returned by Arrays.asList
                // has a fixed size and would reject the remove and add below.
                List<Sku> products = new ArrayList<>(Arrays.asList(assumedValidProducts));
                // Move the first sku that has an OTC offer but no bundle to the front
                for (Sku product : products) {
                    if (product.getOtc() != null && !product.hasOTC()) {
                        int indexOf = products.indexOf(product);
                        if (indexOf > 0) {
                            // The loop breaks right after changing the list, so the for-each
                            // iterator is never advanced over a modified list.
                            products.remove(product);
                            products.add(0, product);
                            break;
                        }
                    }
                }
                // Only the first bundle sku gets its own row
                boolean firstSetSku = false;
                // Plain skus each get a row, but only the first bundle sku does; the others are
                // reached through the color choices inside that row. For example, skus [plain A,
                // bundle white B, bundle tan C] give two rows, A and B, and C stays selectable as
                // B's second color.
                for (Sku product : products) {
                    if (product.hasOTC() && product.getOtc() != null) {
                        if (firstSetSku) {
                            continue;
                        }
                        firstSetSku = true;
                    }
                    ProductSkuViewHolder vh = new ProductSkuViewHolder(getContext());
                    // The row keeps a reference to this fragment so a color choice made inside it
                    // can check the row through setChecked.
                    vh.obj = this;
                    vh.setProductAndSku(this.product, product);
                    vh.itemView.setOnClickListener(view -> {
                        setChecked(vh);
                    });
                    container.add(vh);
                    if (TextUtils.isEmpty(promoCode) && !TextUtils.isEmpty(vh.promoCode)) {
                        promoCode = vh.promoCode;
                    }
                }
                // The first bundle row starts checked; if there is none, no row is checked and
                // refreshButton leaves the button disabled.
                for (ProductSkuViewHolder holder : container) {
                    if (holder.isSetSku()) {
                        setChecked(holder);
                        break;
                    }
                }
            }
        }
        refreshButton();
    }

    protected void refreshButton() {
        ProductSkuViewHolder productSkuViewHolder = getChecked();
        // The label switches with the checked row, so choosing the bundle row reads "Add &
        // Continue" and any other row reads "Continue Without Bundle".
        button.setEnabled(productSkuViewHolder != null);
        if (productSkuViewHolder != null) {
            button.setText(productSkuViewHolder.isSetSku() ? "Add & Continue" : "Continue Without Bundle");
        }
    }

    protected void setChecked(ProductSkuViewHolder holder) {
        // Each row's check state is rewritten from identity with the given holder, which makes the
        // rows mutually exclusive. A null holder leaves every row as it was but still refreshes
        // the button.
        if (holder != null) {
            for (ProductSkuViewHolder productSkuViewHolder : container) {
                productSkuViewHolder.setChecked(productSkuViewHolder == holder);
            }
        }
        refreshButton();
    }

    /**
     * The checkbox state is the only record of the selection; the first checked row in container
     * order wins.
     */
    protected ProductSkuViewHolder getChecked() {
        for (ProductSkuViewHolder item : container) {
            if (item.isChecked()) return item;
        }
        return null;
    }

    /**
     * One selectable row showing a sku's name, image, supply length and price; for a bundle sku it
     * also shows the color picker and any first-order discount.
     */
    public static class ProductSkuViewHolder extends BasicViewHolder<Sku> {
        public CheckBox checkBox;
        public ImageView imageView;
        public TextView nameView, descView, name2View, priceView, monthView, promotionFlag;
        public Cleanser2DayCreamViewHolder cleanserDayCreamVH;
        public String promoCode;
        protected Product product;
        protected Sku sku;

        public ProductSkuViewHolder(Context context) {
            super(context, R.layout.layout_add_cleanser_and_day_cream_layout_v2_item);
        }

        public ProductSkuViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            fixFullWidth();
            checkBox = findViewById(R.id.check);
            imageView = findViewById(R.id.image);
            nameView = findViewById(R.id.name);
            descView = findViewById(R.id.desc);
            name2View = findViewById(R.id.name2);
            promotionFlag = findViewById(R.id.promotion_flag);
            cleanserDayCreamVH = new Cleanser2DayCreamViewHolder(findViewById(R.id.cleanser_day_cream_layout));
            // Lets a color choice select this row: the picker forwards only user presses, and the
            // fragment is called only while this row is unchecked.
            cleanserDayCreamVH.onCheckedChangeListener = (buttonView, isChecked) -> {
                if (!isChecked() && obj instanceof AddCleanserAndDayCreamBundleV2Fragment) {
                    ((AddCleanserAndDayCreamBundleV2Fragment) obj).setChecked(this);
                }
            };
            priceView = findViewById(R.id.price);
            monthView = findViewById(R.id.month);
        }

        /**
         * Toggles the visibility of the view's parent rather than the view itself, so any siblings
         * sharing that container are hidden or shown along with it.
         */
        public void setVisibleWithParent(View view, boolean visible) {
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }

        public void setProductAndSku(Product product, Sku sku) {
            // Product must be assigned before setData runs, since setData falls back to the
            // product name and hands the product to the color picker.
            this.product = product;
            this.sku = sku;
            setData(sku);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
            // The background switches between a bordered and an underlined look in step with the
            // checkbox.
            itemView.setBackgroundResource(checked ? R.drawable.rectangle_border_pink : R.drawable.background_underline);
        }

        public boolean isChecked() {
            return checkBox.isChecked();
        }

        @Override
        public void setData(Sku data) {
            super.setData(data);
            if (data != null) {
                Sku.Otc otc = data.getOtc();
                boolean hasOTC = data.hasOTC();
                String rxType = data.getRxServiceCategory();
                PrescriptionInfo recurrencePrescriptionInfo = data.getRecurrencePrescriptionInfo();

                String name = data.getSpec1();
                // A sku without its own spec text is labeled with the product name instead.
                if (product != null && TextUtils.isEmpty(name)) {
                    name = product.getName();
                }
                this.nameView.setText(name);

                TaImageLoader.load2(getContext(), data.getImg(), imageView);

                double salePrice = data.getDiscountedPrice();
                String months = "2 months supply";
                // Recurrence info overrides both defaults: a refill interval of 3 shows "3 months
                // supply" and its total fee replaces the discounted price.
                if (recurrencePrescriptionInfo != null) {
                    months = String.format("%d months supply", recurrencePrescriptionInfo.getRefillInterval());
                    salePrice = recurrencePrescriptionInfo.getTotalFee();
                }
                monthView.setText(months);

                name2View.setText(Html.fromHtml(String.format("%s <font color='#757575'> (%s)</font>", RxHelper.getRxTypeName(rxType), months)));
                if (MuselyHelper.isSpotRxType(rxType)) {
                    descView.setText("Dark spot treatment for the face");
                } else if (MuselyHelper.isSkinRxType(rxType)) {
                    descView.setText("Anti-Aging treatment for the face");
                }
                priceView.setText(Html.fromHtml(String.format("<font color='#000000'><b>$%s</b></font>", TrusperUtils.formatPriceToEqualInt(salePrice))));

                // Both the OTC object and the hasOTC flag are required here, the same test
                // isSetSku uses to mark the bundle row.
                if (otc != null && hasOTC) {
                    this.descView.setVisibility(View.GONE);
                    this.monthView.setVisibility(View.GONE);
                    setVisibleWithParent(name2View, true);
                    cleanserDayCreamVH.setVisibility(View.VISIBLE);
                    cleanserDayCreamVH.setData(product);
                    // Picks the first color choice by default so a bundle sku is set even before
                    // the user touches the picker.
                    cleanserDayCreamVH.setSelected(0);
                    promoCode = otc.promoCode;
                    if (recurrencePrescriptionInfo != null) {
                        double otcOriginPrice = recurrencePrescriptionInfo.getOtcOriginPrice();
                        double otcSalePrice = recurrencePrescriptionInfo.getExtraOtcDiscountedPrice();
                        // The discount is the OTC origin price minus the extra discounted price,
                        // or minus otc.price when that is zero or negative, cut to a whole number
                        // by the cast. With origin 40, extra 0 and otc.price 24.5 the result is
                        // 15.5, which becomes 15.
                        int otcPrice = (int) (otcOriginPrice - (otcSalePrice <= 0 ? otc.price : otcSalePrice));
                        int otcDiscountPercent = recurrencePrescriptionInfo.getOtcDiscountPercent();
                        // The badge and struck-through price need all three: the OTC flag allowing
                        // a discount, a positive percent and a positive amount.
                        if (otc.showDiscount && otcDiscountPercent > 0 && otcPrice > 0) {
                            promotionFlag.setText(String.format("%d%% OFF FOR FIRST ORDER", otcDiscountPercent));
                            promotionFlag.setVisibility(View.VISIBLE);
                            // With a sale price of 100 and an OTC discount of 15 this shows $100
                            // struck through followed by $85.
                            priceView.setText(Html.fromHtml(String.format("<font color='#5e5e5e'><s><small>$%s</small></s></font>  <font color='#E86989'><b>$%s</b></font>", TrusperUtils.formatPriceToEqualInt(salePrice),
                                    TrusperUtils.formatPriceToEqualInt(salePrice - otcPrice))));
                        }
                    }
                } else {
                    // A non-bundle row hides the bundle parts and the promotion badge and shows
                    // the description and supply length again.
                    this.descView.setVisibility(View.VISIBLE);
                    this.monthView.setVisibility(View.VISIBLE);
                    promotionFlag.setVisibility(View.GONE);
                    setVisibleWithParent(name2View, false);
                    cleanserDayCreamVH.setVisibility(View.GONE);
                }
            }
        }

        public boolean isSetSku() {
            // Identifies the bundle row, with the same two checks setData uses to show the color
            // picker.
            return this.mData != null && this.mData.getOtc() != null && this.mData.hasOTC();
        }

        public String getSkuId() {
            // The picker's sku is preferred; a row whose picker got no product data and no
            // selected sku falls back to the row's own sku id, and a row with no data returns
            // null.
            if (cleanserDayCreamVH != null) {
                Sku sku = cleanserDayCreamVH.getSelectedSku();
                if (sku != null) {
                    return sku.getId();
                }
            }
            if (mData != null) {
                return mData.getId();
            }
            return null;
        }
    }

    /**
     * Shows the cleanser and day cream bundle contents and, when the product has more than one OTC
     * sku, a set of color choices whose selection decides which bundle sku is bought.
     */
    public static class Cleanser2DayCreamViewHolder extends BasicViewHolder<Product> implements CompoundButton.OnCheckedChangeListener {
        /**
         * Layout 1 is shown when the product has at most one OTC sku; layout 2 holds the color
         * choices.
         */
        @Deprecated
        public View layout1;
        @Deprecated
        public TextView cleanser1Label, dayCream1Label;
        public View layout2;
        public TextView cleanser2Label, dayCream2Label, dayCreamColorLabel;
        public RadioGroup rgColors;
        public RadioButton rbWhite, rbTan;
        /**
         * The color buttons in the order getSelectedIndex and setSelected count them; it starts as
         * white then tan and is replaced by generated buttons when setData builds them.
         */
        public List<RadioButton> choices;
        public Sku tanSku, whiteSku;
        public CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        public Sku sku;

        public Cleanser2DayCreamViewHolder(View itemView) {
            super(itemView);
        }

        public Cleanser2DayCreamViewHolder(Context context) {
            super(context, R.layout.layout_cleanser_day_cream_bundle_2_skus);
        }

        @Override
        public void initView(View view) {
            layout1 = findViewById(R.id.cleanser_day_cream_1);
            cleanser1Label = findViewById(R.id.cleanser_1);
            dayCream1Label = findViewById(R.id.day_cream_1);

            layout2 = findViewById(R.id.cleanser_day_cream_2);
            cleanser2Label = findViewById(R.id.cleanser_2);
            dayCream2Label = findViewById(R.id.day_cream_2);
            dayCreamColorLabel = findViewById(R.id.day_cream_color);
            rgColors = findViewById(R.id.rg_colors);
            rbWhite = findViewById(R.id.rb_white);
            rbTan = findViewById(R.id.rb_tan);
            choices = new ArrayList<>();
            choices.add(rbWhite);
            choices.add(rbTan);
            // Passing false to setItemViewClickInner keeps the item view's click from being set up
            // inside this holder, so the labels and buttons below handle their own clicks.
            setItemViewClickInner(false);

            cleanser1Label.getPaint().setUnderlineText(true);
            dayCream1Label.getPaint().setUnderlineText(true);
            cleanser2Label.getPaint().setUnderlineText(true);
            dayCream2Label.getPaint().setUnderlineText(true);
            cleanser1Label.setOnClickListener(v -> new RxFeedAddDayCreamAndCleanserBundleViewHolder.CleanserDetailsPopup(getContext()).show(v));
            dayCream1Label.setOnClickListener(v -> new RxFeedAddDayCreamAndCleanserBundleViewHolder.DayCreamDetailsPopup(getContext()).show(v));
            // The layout 2 labels pass their clicks to the layout 1 labels, so both layouts open
            // the same detail popups.
            TrusperUtils.delegateClick(cleanser2Label, cleanser1Label);
            TrusperUtils.delegateClick(dayCream2Label, dayCream1Label);

            // Both buttons report to onCheckedChanged, which records the tagged sku and forwards
            // user presses to the row.
            rbTan.setOnCheckedChangeListener(this);
            rbWhite.setOnCheckedChangeListener(this);
        }

        @Override
        public void setData(Product data) {
            super.setData(data);
            if (data != null) {
                List<Sku> otcSkus = data.getSkuListByOTC(true);
                // With zero or one OTC sku there is nothing to choose, so the color buttons keep
                // no sku tags and getSelectedSku falls back to the first OTC sku.
                if (otcSkus.size() <= 1) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                } else {
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.VISIBLE);

                    for (Sku sku : otcSkus) {
                        // Colors are matched ignoring case; a sku of any other color takes the tan
                        // slot only while that slot is empty. With colors white and beige, white
                        // goes to the white button and beige to the tan button.
                        if ("white".equalsIgnoreCase(sku.getExtraDayCreamColor())) {
                            whiteSku = sku;
                        } else if ("tan".equalsIgnoreCase(sku.getExtraDayCreamColor())) {
                            tanSku = sku;
                        } else {
                            if (tanSku == null) {
                                tanSku = sku;
                            }
                        }
                    }
                    rbWhite.setTag(whiteSku);
                    rbTan.setTag(tanSku);

                    // Without both predefined colors, build one generic choice per sku
                    if (whiteSku == null || tanSku == null) {
                        // The fixed buttons are dropped and one generated swatch is added per OTC
                        // sku in list order. For example, colors beige and ivory fill only the tan
                        // slot, so two generic swatches replace the white and tan buttons.
                        rgColors.removeAllViews();
                        choices.clear();
                        for (Sku sku : otcSkus) {
                            RadioButton rb = createRadioButton();
                            rb.setTag(sku);
                            choices.add(rb);
                            rgColors.addView(rb);
                        }
                    }
                }
            }
        }

        /**
         * Returns the position of the first checked choice, or -1 when none is checked.
         */
        public int getSelectedIndex() {
            for (int i = 0; i < choices.size(); i++) {
                if (choices.get(i).isChecked()) {
                    return i;
                }
            }
            return -1;
        }

        public void setSelected(int index) {
            // An index outside the current choices is ignored, and a button without a sku tag is
            // checked without changing the selected sku.
            if (index >= 0 && index < choices.size()) {
                RadioButton rb = choices.get(index);
                rb.setChecked(true);
                if (rb.getTag() instanceof Sku) {
                    updateSku((Sku) rb.getTag());
                }
            }
        }

        public Sku getSelectedSku() {
            // An explicitly selected sku wins; otherwise the first OTC sku of the product stands
            // in, and null means no product data or no OTC skus.
            if (sku != null) return sku;
            if (mData != null) {
                List<Sku> skus = mData.getSkuListByOTC(true);
                if (skus != null && skus.size() > 0) {
                    return skus.get(0);
                }
            }
            return null;
        }

        public List<Sku> getOtcSkuList() {
            if (mData != null) {
                return mData.getSkuListByOTC(true);
            }
            return null;
        }

        public void updateSku(Sku sku) {
            // Only bundle skus are accepted, so a tag holding a non-OTC sku leaves both the
            // selection and the label unchanged.
            if (sku != null && sku.hasOTC()) {
                this.sku = sku;
                dayCreamColorLabel.setText(Html.fromHtml(String.format("<font color='#757575'>Color</font>: %s", sku.getExtraDayCreamColorAndSPFStr())));
                for (RadioButton choice : choices) {
                    // Checking a button that is already checked fires no change event, so the call
                    // from onCheckedChanged ends here instead of looping back.
                    if (choice.getTag() instanceof Sku && ((Sku) choice.getTag()).getId().equals(sku.getId())) {
                        choice.setChecked(true);
                        break;
                    }
                }
            }
        }

        public RadioButton createRadioButton() {
            RadioButton rb = new RadioButton(getContext());
            rb.setButtonDrawable(null);
            // The swatch replaces the standard radio mark with a state-dependent circle in the
            // color passed here.
            rb.setBackground(CheckDrawable.createCheckedDrawable(getContext(), 0xFFF0F0F0));
            rb.setOnCheckedChangeListener(this);
            // Each swatch is a square of 44 dp with 5 dp margins on the left and right.
            int size = TrusperUtils.dip2px(getContext(), 44);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = TrusperUtils.dip2px(getContext(), 5);
            rb.setLayoutParams(lp);
            return rb;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any checked button carrying a sku updates the selection, whether it was checked by
            // the user or by code.
            if (isChecked && buttonView.getTag() instanceof Sku) {
                updateSku((Sku) buttonView.getTag());
            }
            // Only forward changes made by the user
            if (buttonView != null && buttonView.isPressed() && onCheckedChangeListener != null) {
                // isPressed is true only during a touch, so setSelected and updateSku checking a
                // button in code never select the row.
                onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        }
    }

    /**
     * Fills a circle of one third of the smaller bound side in the given color, and in the checked
     * state adds a black ring of half that side.
     */
    public static class CheckDrawable extends ColorDrawable {
        protected Paint paint, checkedPaint;
        protected int radius, centerX, centerY;
        protected boolean checked;
        protected Context context;

        public CheckDrawable(Context context, int color, boolean checked) {
            super(color);
            this.context = context;
            this.checked = checked;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);

            checkedPaint = new Paint();
            checkedPaint.setAntiAlias(true);
            checkedPaint.setStyle(Paint.Style.STROKE);
            checkedPaint.setColor(0xFF000000);
            // The ring width is 2 dp, converted to pixels for the device.
            checkedPaint.setStrokeWidth(TrusperUtils.dip2px(context, 2));
        }

        @Override
        public void draw(Canvas canvas) {
            // Sizes come from the bounds, so the circles follow the view's size.
            centerX = this.getBounds().centerX();
            centerY = this.getBounds().centerY();
            // For a 132 px square the fill circle has a radius of 44 px and the checked ring a
            // radius of 66 px.
            radius = Math.min(this.getBounds().width(), this.getBounds().height()) / 3;
            if (checked) {
                canvas.drawCircle(centerX, centerY, Math.min(this.getBounds().width(), this.getBounds().height()) / 2, checkedPaint);
            }
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        public static Drawable createCheckedDrawable(Context context, int color) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The checked state must be added first, because a StateListDrawable uses the first
            // matching entry and the empty state set below matches every state.
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, new CheckDrawable(context, color, true));
            stateListDrawable.addState(new int[]{}, new CheckDrawable(context, color, false));
            return stateListDrawable;
        }
    }
}
