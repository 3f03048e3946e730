/*
 * Offers an optional extra-care add-on product, either as a full page or as a popup. The page
 * takes the opt-in product id from its arguments, or from the rx product config for the given
 * rxType, and fetches that product to fill in its prices. When the button is pressed, it returns
 * every incoming argument plus a boolean keyed by the opt-in product id as an OK result, then
 * closes. One view holder on one layout serves both modes: page mode uses layout1 and price1, and
 * popup mode uses layout2 and price2 with the button enabled only while checked.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

public class OptInForExtraCareFragment extends BasicFragment {

    protected OptInExtraCareViewHolder viewHolder;
    protected String optInProductId;
    protected String rxType;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_opt_in_for_extra_care;
    }

    @Override
    protected void initView() {
        viewHolder = new OptInExtraCareViewHolder(rootView);
        // Page mode keeps the button enabled and only changes its label when the checkbox changes.
        viewHolder.fitForOptInPage();
    }

    @Override
    protected void initData() {
        setTitle("");
        Bundle bundle = getArguments();
        if (bundle != null) {
            optInProductId = bundle.getString("optInProductId");
            rxType = bundle.getString("rxType");
            // An explicit optInProductId argument wins. The config is consulted only when that id
            // is empty and rxType is present, and its id is used only if non-empty.
            if (TextUtils.isEmpty(optInProductId) && !TextUtils.isEmpty(rxType)) {
                FaceRxProductConfig productConfig = FaceRxProductConfig.getRxProductConfigByCode(rxType);
                if (productConfig != null && !TextUtils.isEmpty(productConfig.optInProductId)) {
                    optInProductId = productConfig.optInProductId;
                }
            }

            // Runs only when arguments exist; without a bundle nothing is loaded.
            getProductDetails();
        }
    }

    @Override
    protected void setEvent() {
        // Debug hook that opens the popup variant anchored to the price view.
        DebugTools.setViewDebug(viewHolder.priceView1, v -> {
            new OptInForExtraCarePopup(getContext()).show(v);
        }, "popup mode");

        viewHolder.button.setOnClickListener(v -> {
            boolean checked = viewHolder.checkBox.isChecked();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                // Copies the incoming arguments so the caller gets its own extras back alongside
                // the choice.
                bundle.putAll(getArguments());
            }
            // The opt-in choice is returned keyed by the opt-in product id
            if (!TextUtils.isEmpty(optInProductId)) {
                // With no opt-in id the result carries no choice at all, only the copied
                // arguments.
                bundle.putBoolean(optInProductId, checked);
            }
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finishInstantly();
        });
    }

    protected void getProductDetails() {
        // With no id, neither the progress spinner nor the request is started.
        if (TextUtils.isEmpty(optInProductId)) {
            return;
        }
        // The spinner shown here is dismissed in onFinish below, not in onSucceed.
        TrusperUtils.showEmptyProgress(getContext());
        ProductApiService teashopApi = ApiFactory.getTeashopApi(ProductApiService.class);

        teashopApi.getProductDetail(optInProductId, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Data that is not a Product is ignored, leaving the views with their
                        // layout defaults.
                        if (data instanceof Product) {
                            Product product = (Product) data;
                            viewHolder.setData(product);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    public static class OptInForExtraCarePopup extends BasicPopup {
        protected OptInExtraCareViewHolder viewHolder;

        public OptInForExtraCarePopup(Context context) {
            this(context, R.layout.layout_opt_in_for_extra_care);
        }

        public OptInForExtraCarePopup(Context context, int layoutId) {
            super(context, true);

            // A layoutId of zero or less leaves the popup without content, and its viewHolder
            // stays null.
            if (layoutId > 0) {
                inflateContentView(layoutId);

                viewHolder = new OptInExtraCareViewHolder(contentLayout);

                viewHolder.fitForPopup();
            }
        }
    }

    public static class OptInExtraCareViewHolder extends BasicViewHolder<Product> {

        public View layout1;
        public View layout2;
        public View layout2_2;
        public TextView priceView1;
        public TextView priceView2;
        public CheckBox checkBox;
        public TextView button;
        public TextView productNameView;
        public ImageView productImageView;
        /**
         * Both texts are built by setData and reused by selectRecurrenceTreatment. Each stays null
         * until its price is greater than zero.
         */
        private String oneTimePriceText;
        private String recurrencePriceText;

        public OptInExtraCareViewHolder(Context context) {
            super(context, R.layout.layout_opt_in_for_extra_care);
        }

        public OptInExtraCareViewHolder(View contentView) {
            super(contentView);
        }

        @Override
        public void initView(View view) {
            layout1 = findViewById(R.id.layout1);
            layout2 = findViewById(R.id.layout2);
            layout2_2 = findViewById(R.id.layout2_2);
            priceView1 = findViewById(R.id.price1);
            priceView2 = findViewById(R.id.price2);
            checkBox = findViewById(R.id.check);
            button = findViewById(R.id.button);

            productNameView = findViewById(R.id.product_name);
            productImageView = findViewById(R.id.image);
        }

        public void fitForOptInPage() {
            layout1.setVisibility(View.VISIBLE);
            priceView1.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            checkBox.setOnCheckedChangeListener((b, checked) -> {
                button.setText(checked ? "Continue With Opting In" : "Continue Without Opting In");
            });
            // Starts unchecked. The listener only runs on an actual state change, so the label is
            // set once the user toggles the box.
            checkBox.setChecked(false);
        }

        public void fitForPopup() {
            layout2.setVisibility(View.VISIBLE);
            priceView2.setVisibility(View.VISIBLE);
            button.setText("Opt-in");
            checkBox.setOnCheckedChangeListener((b, checked) -> {
                // The popup's Opt-in button is usable only while the box is checked.
                button.setEnabled(checked);
            });
            checkBox.setChecked(false);
        }

        @Override
        public void setData(Product product) {
            super.setData(product);

            if (product != null) {
                Sku sku = product.getFirstSkus();
                if (sku != null) {
                    // Both prices are cast to int, so any fractional part is dropped before
                    // display.
                    int recurrencePrice = (int) sku.getRecurrencePrescriptionPrice();
                    int oneTimePrice = (int) sku.getOneTimePrescriptionPrice();
                    // A price of zero or less is skipped, so the views and texts keep whatever
                    // they held before.
                    if (recurrencePrice > 0) {
                        priceView1.setText("$" + recurrencePrice);
                        recurrencePriceText = String.format("Auto-Refill: $%d", recurrencePrice);
                    }

                    if (oneTimePrice > 0) {
                        oneTimePriceText = String.format("One-Time Treatment: $%d", oneTimePrice);
                    }

                    // Puts the one-time line above the auto-refill line in the popup's price view.
                    priceView2.setText(String.format("%s\n%s", oneTimePriceText, recurrencePriceText));
                }
            }
        }

        public void selectRecurrenceTreatment(boolean selected) {
            // Rendered as HTML. Passing true highlights the auto-refill line, and passing false
            // highlights the one-time line.
            TrusperUtils.setTextViewHtml(priceView2, String.format("%s\n%s",
                    !selected ? highlightHtml(oneTimePriceText) : oneTimePriceText,
                    selected ? highlightHtml(recurrencePriceText) : recurrencePriceText
            ));
        }

        protected String highlightHtml(String text) {
            // Wraps the text in bold with a font tag that sets a text color and a background
            // style.
            return "<b>" +
                    "<font color='#222222' style='background-color:#fcebef'>" +
                    text +
                    "</font>" +
                    "</b>";
        }
    }
}
