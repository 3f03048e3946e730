/*
 * Shows a gift card purchase screen. It loads one product's SKUs through a product-detail request
 * and shows each SKU as a selectable tile in a horizontal row. It collects a recipient email, a
 * recipient name, a sender name and a message. It then sends a buy-now request whose cart result
 * opens the checkout screen. Data flows getData to initSkus to refreshSkuLayout to refreshButton,
 * and the shared skuId field holds the selection all along that path. The continue button is
 * enabled only when a SKU is selected and all four text fields pass refreshButton's checks.
 */
package com.syvemex.truspertips.fragment.mp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Views are looked up in initView, filled in initData and wired in setEvent. The product, skus,
 * skuVHS and skuId fields are filled only once the product-detail request returns.
 */
public class FaceRxEGiftCardFragment extends BasicFragment {

    protected View contentLayout;
    protected ImageView productImageView;
    protected TextView stockStatusView;

    protected View howItWorksLayout;
    protected TextView howItWorksLabel;
    protected ImageView howItWorksArrow;
    protected TextView desc2View;
    /**
     * Hidden as soon as it is looked up; SKUs are shown as tiles in skuLayout instead.
     */
    @Deprecated
    protected TextView skuView;

    /**
     * One tile per SKU, inflated from its own layout. The tile only shows data and its highlight;
     * which tile is selected lives in the fragment's skuId.
     */
    private static class EGiftSkuVH extends BasicViewHolder<Sku> {
        public View rootView;
        public ImageView imageView;
        public TextView productNameView;
        public TextView priceView;
        public TextView stockView;

        public EGiftSkuVH(Context context) {
            super(context, R.layout.layout_face_rx_egift_card_sku);
        }

        @Override
        public void initView(View rootView) {
            this.rootView = rootView;
            imageView = (ImageView) findViewById(R.id.image);
            productNameView = (TextView) findViewById(R.id.product_name);
            priceView = (TextView) findViewById(R.id.price);
            stockView = (TextView) findViewById(R.id.stock);
        }

        /**
         * Changes only the background drawable, pink stroke for selected and gray for unselected;
         * refreshSkuLayout calls it for every tile after each selection change.
         */
        public void setSelected(boolean selected) {
            itemView.setBackgroundResource(selected ? R.drawable.round_3_white_bg_face_pink_stroke : R.drawable.round_3_white_bg_gray_stroke_0_5);
        }

        @Override
        public void setData(Sku item) {
            super.setData(item);
            if (item != null) {
                itemView.setTag(item);
                String priceStr = "$" + TrusperUtils.formatPriceToEqualInt(item.getDiscountedPrice());
                priceView.setText(priceStr);
                String name = item.getSpec1();
                if (!TextUtils.isEmpty(name)) {
                    // The price is shown in its own view, so its text is removed from the spec
                    // name. For example, with priceStr "$50", a spec1 of "Gift Card ($50)" becomes
                    // "Gift Card " and then "Gift Card" after trim. If the name holds no exact
                    // "($50)" match, it stays unchanged.
                    name = name.replace("(" + priceStr + ")", "");
                    name = name.trim();
                }
                productNameView.setText(name);
                TaImageLoader.load2(getContext(), item.getImage(1), imageView);
                // The tile's out-of-stock label appears for any amount of zero or below.
                stockView.setVisibility((item.getAmount() <= 0) ? View.VISIBLE : View.GONE);

            }
        }
    }

    protected HorizontalScrollView horizontalScrollView;
    /**
     * Kept in the same order as skus; initSkus clears and rebuilds both lists together.
     */
    protected ArrayList<EGiftSkuVH> skuVHS = new ArrayList<>();

    protected LinearLayout skuLayout;

    protected TextView doctorFeeLabel;
    protected TextView termsConditionsView;

    protected View editLayout;
    protected EditText recipientEmailEdit;
    protected EditText recipientNameEdit;
    protected EditText fromNameEdit;
    protected EditText messageEdit;
    /**
     * The fields refreshButton checks and setEvent attaches the shared text watcher to; every one
     * must be non-empty to continue.
     */
    protected ArrayList<EditText> edits = new ArrayList<>();

    @Deprecated
    protected TextView deliveryDateView;

    protected View bottomLayout;
    protected TextView continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_egift_card, container, false);

        GlobalAnalytics.getInstance().log("VIEW_FACE_RX_EGIFT_CARD_PAGE");

        return rootView;
    }

    @Override
    protected void initView() {
        productImageView = (ImageView) findViewById(R.id.image);

        contentLayout = findViewById(R.id.content_layout);
        stockStatusView = (TextView) findViewById(R.id.stock_status);
        howItWorksLayout = findViewById(R.id.how_it_works);
        howItWorksLabel = (TextView) findViewById(R.id.how_it_works_label);
        howItWorksArrow = (ImageView) findViewById(R.id.how_it_works_arrow);
        desc2View = (TextView) findViewById(R.id.desc2);
        editLayout = findViewById(R.id.edit_layout);

        skuView = (TextView) findViewById(R.id.sku);// deprecated
        skuView.setVisibility(View.GONE);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrollView);
        skuLayout = (LinearLayout) findViewById(R.id.sku_layout);

        doctorFeeLabel = (TextView) findViewById(R.id.doctor_fee_label);

        recipientEmailEdit = (EditText) findViewById(R.id.recipient_email);
        recipientNameEdit = (EditText) findViewById(R.id.recipient_name);
        fromNameEdit = (EditText) findViewById(R.id.from_name);
        messageEdit = (EditText) findViewById(R.id.your_message);
        // setFilters replaces the whole filter array on the view, so the message field ends up
        // with only the emoji filter.
        messageEdit.setFilters(new InputFilter[]{new EmojiFilter()});

        // Cleared first so that a second initView call does not list the same fields twice.
        edits.clear();
        edits.addAll(Arrays.asList(recipientEmailEdit, recipientNameEdit, fromNameEdit, messageEdit));

        deliveryDateView = (TextView) findViewById(R.id.delivery_date);// deprecated

        continueButton = (TextView) findViewById(R.id.continue_button);

        bottomLayout = findViewById(R.id.bottom_layout);

        termsConditionsView = (TextView) findViewById(R.id.terms_and_conditions);

    }

    @Override
    protected void initData() {
        setTitle("FaceRx eGift Card");

        // The clickable span turns the "Terms and Conditions" phrase into a link that opens the
        // gift card terms page in an in-app browser. It is drawn bold in dark pink.
        termsConditionsView.setText(TrusperUtils.highlightText(null, termsConditionsView.getText().toString(), "Terms and Conditions", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                IntentManager.openInnerWebBrowser(getContext(), BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/facerx/giftcard/terms", "Terms and Conditions");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setFakeBoldText(true);
                ds.setColor(Colors.DARK_PINK);
            }
        }));
        // Without LinkMovementMethod, a ClickableSpan in a TextView does not get click events.
        termsConditionsView.setMovementMethod(LinkMovementMethod.getInstance());

        deliveryDateView.setText(new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime()));

        // Called before any SKU exists, so skuId is empty and the button starts disabled.
        refreshButton();

        getData();
    }

    @Override
    protected void setEvent() {
        // A debug long-press on the title opens the amount-based gift card fragment with the same
        // arguments.
        setDebugTitleBarLongClick(view -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxEGiftCardAmountFragment.class, getArguments(), 0);
            return true;
        }, "New Version");
        DebugTools.linkNewPage(this, FaceRxEGiftCardAmountFragment.class);

        // Toggles the how-it-works description and flips the arrow to match its new visibility.
        howItWorksLayout.setOnClickListener(v -> {
            if (desc2View.getVisibility() == View.VISIBLE) {
                desc2View.setVisibility(View.GONE);
                howItWorksArrow.setImageResource(R.drawable.arrow_down_pink_small);
            } else {
                desc2View.setVisibility(View.VISIBLE);
                howItWorksArrow.setImageResource(R.drawable.arrow_up_pink_small);
            }
        });

        // Only afterTextChanged does work: every edit in any of the four fields re-evaluates the
        // continue button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshButton();
            }
        };
        for (EditText edit : edits) {
            edit.addTextChangedListener(textWatcher);
        }

        continueButton.setOnClickListener(v -> {
            checkout();
        });

    }

    /**
     * Checks the fields in list order and stops at the first failure. The email goes through
     * checkEmail only once it is known to be non-empty. For example, an empty message disables the
     * button no matter what the other fields hold.
     */
    protected void refreshButton() {
        boolean enable = true;
        for (EditText edit : edits) {
            if (TextUtils.isEmpty(edit.getText().toString().trim())) {
                enable = false;
                break;
            }
            if (edit == recipientEmailEdit) {
                if (!TrusperUtils.checkEmail(edit.getText().toString().trim())) {
                    enable = false;
                    break;
                }
            }
        }
        // skuId stays empty until initSkus finds a SKU with an id, so the button stays disabled
        // while loading and when the product has no SKUs.
        if (TextUtils.isEmpty(skuId)) {
            enable = false;
        }
        continueButton.setEnabled(enable);
    }

    /**
     * Id of the selected SKU. initSkus sets a default, a tile click changes it, and
     * refreshSkuLayout, refreshButton and checkout read it.
     */
    protected String skuId;
    /**
     * If empty when getData runs, it is read from app config; it is also sent in the checkout
     * analytics event.
     */
    protected String rxGiftcardProductId;
    protected List<Sku> skus = new ArrayList<>();

    /**
     * The picker is limited to the range from now to one year ahead. The chosen Calendar is stored
     * as the delivery date view's tag and shown in MM/dd/yyyy form.
     */
    public void showDateDialog(Context context, Calendar calendar) {
        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                (view, year, month, dayOfMonth) -> {
                    Calendar calendar1 = Calendar.getInstance();
                    // The month from the picker callback is zero-based, like Calendar's, so it
                    // passes straight through. The time of day stays at the current time because
                    // the Calendar starts from now.
                    calendar1.set(year, month, dayOfMonth);
                    deliveryDateView.setTag(calendar1);
                    deliveryDateView.setText(new SimpleDateFormat("MM/dd/yyyy").format(calendar1.getTime()));
                    refreshButton();
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, 1);
        picker.setMaxDate(max.getTimeInMillis());
        picker.setMinDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    /**
     * With no product id from the field or app config, an exit alert is shown and no request is
     * sent. Otherwise a progress indicator is shown, and onFinish dismisses it for both outcomes.
     */
    protected void getData() {
        if (TextUtils.isEmpty(rxGiftcardProductId)) {
            rxGiftcardProductId = AppConfigHelper.getRxGiftcardProductId();
        }
        if (TextUtils.isEmpty(rxGiftcardProductId)) {
            TrusperUtils.showExitAlertDialog(getActivity(), "", "FaceRx eGift Card current is not available. Please try" +
                    " again later.", "OK", null);
            return;
        }
        TrusperUtils.showEmptyProgress(getActivity());
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(rxGiftcardProductId, null).enqueue(
                new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                        // Any result that is not a Product counts as a failure. The alert is
                        // skipped if the activity is gone or finishing.
                        if (data instanceof Product) {
                            product = (Product) data;
                            DebugTools.bindViewDebugData(productImageView, product);

                            initSkus();

                        } else if (getActivity() != null && !getActivity().isFinishing()) {
                            final CommonAlertDialog alertDialog = new CommonAlertDialog(getActivity());


                            alertDialog.setDisplayTitle(false);

                            String alertContent = "Connection failed. Please check your network and try again later.";
                            // A 404 means the product is unavailable; every other failure,
                            // including a null result, is reported as a connection problem.
                            if (result != null && result.resultCode == 404) {
                                alertContent = "FaceRx eGift Card current is not available. Please try again later.";
                            }
                            alertDialog.setContent(alertContent);

                            alertDialog.setDialogMode(1);
                            alertDialog.setBtnOKText(getString(R.string.ok));
                            // The dialog cannot be cancelled, so the only way out is OK, which
                            // closes the whole activity.
                            alertDialog.setOnDialogButtonClickListener(button -> {
                                alertDialog.dismiss();
                                getActivity().finish();
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                });
    }

    /**
     * The last product returned by getData; initSkus reads its SKUs.
     */
    protected Product product;

    /**
     * Runs only for a non-empty SKU array. With null or empty SKUs, the existing tiles, lists and
     * skuId are left as they were.
     */
    protected void initSkus() {
        if (product != null) {
            final Sku[] skus1 = product.getSkus();
            if (skus1 != null && skus1.length > 0) {
                skus.clear();
                skus.addAll(Arrays.asList(skus1));
                skuLayout.removeAllViews();
                skuVHS.clear();
                for (int i = 0, len = skus1.length; i < len; ++i) {
                    final Sku sku = skus1[i];
                    EGiftSkuVH vh = new EGiftSkuVH(getContext());
                    vh.setData(sku, i);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 15dp converted to pixels separates adjacent tiles.
                    layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 15);
                    // Each listener captures its own SKU, so a tap selects that SKU and
                    // re-highlights every tile.
                    vh.itemView.setOnClickListener(v -> {
                        skuId = sku.getId();
                        refreshSkuLayout();
                    });
                    skuVHS.add(vh);
                    skuLayout.addView(vh.itemView, layoutParams);
                    // Default selection: the first SKU whose id is non-empty, unless a SKU was
                    // already selected before this call.
                    if (TextUtils.isEmpty(skuId)) {
                        skuId = sku.getId();
                    }
                }
                refreshSkuLayout();
            }
        }
    }

    /**
     * Highlights the tile whose SKU id equals skuId and shows that SKU's stock status. If no tile
     * matches, the status text keeps its previous value. It ends with refreshButton because skuId
     * may just have been set.
     */
    protected void refreshSkuLayout() {
        for (EGiftSkuVH vh : skuVHS) {
            Sku item = vh.getData();
            if (item != null && !TextUtils.isEmpty(skuId) && skuId.equals(item.getId())) {
                vh.setSelected(true);

                if (item.getAmount() > 0) {
                    stockStatusView.setText("In Stock");
                    // Opaque gray for in stock; the out-of-stock branch uses opaque red.
                    stockStatusView.setTextColor(0xff7d7d7d);
                } else {
                    stockStatusView.setText("Out of Stock");
                    stockStatusView.setTextColor(0xffff0000);
                }

            } else {
                vh.setSelected(false);
            }
        }
        refreshButton();
    }

    /**
     * If the selected SKU reports an amount of exactly zero, an alert is shown and no request is
     * sent.
     */
    protected void checkout() {
        for (Sku sku : skus) {
            if (sku.getId().equals(skuId) && sku.getAmount() == 0) {
                TrusperUtils.showAlertDialog("Out of Stock", getContext());
                return;
            }
        }

        // Dismissed in both onSucceed and onFailed.
        TrusperUtils.showEmptyProgress(getContext());

        Map<String, Object> params = new HashMap<>();
        params.put("skuId", skuId);
        // Each purchase buys a quantity of one, sent as a string.
        params.put("amount", "1");

        final String recipientEmail = recipientEmailEdit.getText().toString().trim();
        final String recipientName = recipientNameEdit.getText().toString().trim();
        final String fromName = fromNameEdit.getText().toString().trim();
        final String yourMessage = messageEdit.getText().toString().trim();
        // The four text values are packed into one JSON string. The same string goes into the
        // request's "extra" parameter and into the checkout intent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("recipientEmail", recipientEmail);
            jsonObj.put("recipientName", recipientName);
            jsonObj.put("message", yourMessage);
            jsonObj.put("senderName", fromName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String extraJsonStr = jsonObj.toString();
        params.put("extra", extraJsonStr);

        ApiFactory.getTeashopApi(CartApiService.class).buyNow(params).enqueue(new BasicHttpResultResponseCallback
                (getFragment()) {
            // When the data is not a CartObject, the progress is dismissed and nothing else
            // happens.
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                if (data instanceof CartObject) {
                    Map<String, String> params = new HashMap<>();
                    params.put("From", "FaceRx eGift Card");
                    params.put("Product IDs", "[" + rxGiftcardProductId + "]");
                    GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT", params);

                    // Checkout gets the cart, the buy-now flags and the SKU id. It also gets the
                    // recipient fields both one by one and as the combined extra JSON.
                    Intent intent = new Intent(getContext(), CheckOutActivity.class);

                    intent.putExtra("CartData", (Serializable) data);
                    intent.putExtra("buyNow", true);
                    intent.putExtra("buyNowSkuId", skuId);
                    intent.putExtra("from", getTitle());
                    intent.putExtra("GiftCartPage", true);
                    intent.putExtra("isFaceRxEGiftCard", true);
                    intent.putExtra("recipientEmail", recipientEmail);
                    intent.putExtra("recipientName", recipientName);
                    intent.putExtra("yourMessage", yourMessage);
                    intent.putExtra("senderName", fromName);
                    intent.putExtra("extra", extraJsonStr);
                    startActivity(intent);
                    return;
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                if (result != null) {
                    MarketPlaceHttpResponseResult responseResult = new MarketPlaceHttpResponseResult(result);
                    String consultantUnavailable = "This product is currently unavailable, please try again later.";
                    String responseTxt;
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        switch (responseResult.getErrorCode()) {
                            case 404:
                                responseTxt = consultantUnavailable;
                                break;
                            case 14004: //When adding a product, the product already exists in the shopping cart
                                responseTxt = "You have already added the product to your cart";
                                break;
                            default:
                                responseTxt = "Something is wrong, please try again later.";
                                break;
                        }
                    } else {
                        responseTxt = "Something is wrong, please try again later.";
                    }
                    TrusperUtils.showApiFailedDialog(getContext(), responseTxt, result);
                }
            }
        });
    }

}
