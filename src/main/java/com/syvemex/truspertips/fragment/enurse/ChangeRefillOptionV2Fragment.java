/*
 * Shows a product's SKUs as refill options in a popup, checks the current SKU and returns the one
 * chosen to the caller as an activity result. Product and SKU ids come from the arguments, or from
 * a serialized prescription when the arguments lack them. With no product id the screen closes at
 * once. Otherwise a product-detail request fills the rows in updateProduct. Each row's checkbox is
 * the only store of selection: getSelectedSku scans the rows, and updateButton uses the result to
 * enable the continue button.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonPopupFragmentActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;

@DebugClassPage(related = {ChangeRefillOptionFragment.class, SelectProductSkuFeed5Fragment.class})
public class ChangeRefillOptionV2Fragment extends BasicFragment {

    protected String productId;
    protected String skuId;

    protected TextView titleView;

    // One row per SKU of the loaded product, in the order the product lists them. Rows are added
    // into content_layout.
    protected ViewHolderContainerWrapper<RefillOptionSkuViewHolder> skuVHs;
    // Read from the "prescription" argument and used only to fill product or SKU ids that the
    // arguments left empty.
    protected Prescription prescription;

    protected Product product;

    protected TextView continueButton;

    // A null bundle is replaced with a new one. Empty ids are not written, so any id already in a
    // passed bundle is kept. The requestCode lets the caller receive the chosen SKU.
    public static void show(Context context, String productId, String skuId, Bundle bundle, int requestCode) {
        if (bundle == null) bundle = new Bundle();
        if (!TextUtils.isEmpty(productId))
            bundle.putString(Constants.INTENT_PRODUCT_ID, productId);
        if (!TextUtils.isEmpty(skuId))
            bundle.putString(Constants.INTENT_SKU_ID, skuId);
        IntentManager.CommonFragment.launchPopupFragmentIntent(context, ChangeRefillOptionV2Fragment.class, bundle, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_refill_option, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);

        skuVHs = new ViewHolderContainerWrapper<>((ViewGroup) findViewById(R.id.content_layout));
        continueButton = (TextView) findViewById(R.id.continue_button);
        if (getActivity() instanceof CommonPopupFragmentActivity)
            ((CommonPopupFragmentActivity) getActivity()).removeParentScrollView();
    }

    @Override
    public void setTitle(CharSequence title) {
        // In popup mode the title goes to the in-layout title view as well as to the base class.
        if (popupMode && titleView != null)
            titleView.setText(title);
        super.setTitle(title);
    }

    @Override
    protected void initData() {
        setTitle("Change Refill Option");
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getString(Constants.INTENT_PRODUCT_ID);
            skuId = bundle.getString(Constants.INTENT_SKU_ID);
            // Explicit id arguments take precedence: the prescription's ids are used below only
            // where an argument id is empty.
            prescription = (Prescription) bundle.getSerializable("prescription");
            if (popupMode && titleView != null)
                titleView.setVisibility(View.VISIBLE);
        }
        if (prescription != null) {
            if (TextUtils.isEmpty(productId))
                productId = prescription.getProductId();
            if (TextUtils.isEmpty(skuId))
                skuId = prescription.getSkuId();
        }
        // Without a product id there is nothing to load, so the screen closes and no request is
        // made.
        if (TextUtils.isEmpty(productId)) {
            finishInstantly();
        } else {
            // This progress is dismissed in the request's onFinish callback.
            TrusperUtils.showEmptyProgress(getContext());
            getProductDetails();
        }
    }

    @Override
    protected void setEvent() {
        continueButton.setOnClickListener(v -> {
            Sku selectedSku = getSelectedSku();
            // With nothing selected a tap does nothing, which matches updateButton disabling the
            // button in that case.
            if (selectedSku != null) {
                // A zero stock amount keeps the screen open and offers a Cancel / Contact support
                // dialog instead of returning a result.
                if (selectedSku.getAmount() == 0) {
                    TrusperUtils.getChooseDialog(getContext(), "", "The option you are trying to change is out of stock, please contact support to continue.", "Cancel", "Contact support", null, () -> TrusperUtils.contactMusely(getContext())).show();
                    return;
                }
                String selectedSkuId = selectedSku.getId();
                Intent intent = new Intent();
                // The result carries both the SKU id and the Sku object under "sku".
                intent.putExtra(Constants.INTENT_SKU_ID, selectedSkuId);
                intent.putExtra("sku", selectedSku);
                setResult(Activity.RESULT_OK, intent);

                finishInstantly();
            }
        });
    }

    protected void updateButton() {
        Sku selectedSku = getSelectedSku();
        continueButton.setEnabled(selectedSku != null);
    }

    protected void getProductDetails() {
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductDetail(productId, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult resultResponse, Object result) {
                        // A result that is not a Product is ignored, and the rows stay as they
                        // were.
                        if (result instanceof Product) {
                            product = (Product) result;
                            updateProduct();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult resultResponse, Object result) {
                        super.onFailed(resultResponse, result);
                        // The toast is shown after the base class's own failure handling.
                        TrusperUtils.showToast("Network not good.");
                    }

                    @Override
                    public void onFinish(HttpResponseResult resultResponse, Object result) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    protected void updateProduct() {
        if (product == null) return;
        // Clearing first means a repeated call rebuilds the list instead of appending duplicate
        // rows.
        skuVHs.clear();
        Sku[] skuList = product.getSkus();
        if (skuList != null && skuList.length > 0) {
            RefillOptionSkuViewHolder selectedVH = null;
            for (int i = 0; i < skuList.length; i++) {
                Sku sku = skuList[i];
                RefillOptionSkuViewHolder vh = new RefillOptionSkuViewHolder(getContext());
                vh.setData(sku, i);
                LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 20dp of spacing below each row, converted to pixels.
                lLp.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                vh.itemView.setLayoutParams(lLp);
                // Taps go through setSkuItemSelected so that at most one row stays checked.
                vh.itemView.setOnClickListener(v -> setSkuItemSelected(vh));
                skuVHs.add(vh);
                // If several SKUs share the current id, the last match is preselected. A match
                // with stock ≤ 0 is refused by setSelected, so the list starts with nothing
                // checked.
                if (!TextUtils.isEmpty(skuId) && skuId.equals(sku.getId()))
                    selectedVH = vh;
            }
            if (selectedVH != null)
                selectedVH.setSelected(true);
        }
        // Runs after preselection so the button reflects it. With no SKUs it disables the button.
        updateButton();
    }

    // Radio-style selection: every row is set, and only the tapped holder gets true. Example:
    // tapping a row whose amount is 0 is refused, while all other rows are unchecked, so nothing
    // is selected and continue is disabled.
    protected void setSkuItemSelected(RefillOptionSkuViewHolder holder) {
        if (holder != null)
            holder.setSelected(true);

        for (RefillOptionSkuViewHolder vh : skuVHs) {
            vh.setSelected(vh == holder);
        }
        updateButton();
    }

    // The first checked row wins. Rows not in select mode never count.
    protected Sku getSelectedSku() {
        for (RefillOptionSkuViewHolder refillOptionVH : skuVHs) {
            if (refillOptionVH.isSelected())
                return refillOptionVH.getData();
        }
        return null;
    }

    public static class RefillOptionSkuViewHolder extends BasicViewHolder<Sku> {
        public CompoundButton checkbox;
        public TextView nameView;
        public TextView ingredientsView;
        public ImageView imageView;
        public TextView priceView;
        @Deprecated
        public int rewardTier;
        public ChangeRefillOptionFragment.SkinSpotSetIngredientsViewHolder spfVH;
        /**
         * When false, the checkbox is hidden and isSelected reports false.
         */
        public boolean selectMode = true;

        public RefillOptionSkuViewHolder(Context context) {
            super(context, R.layout.layout_refill_option_2_item);
        }

        public RefillOptionSkuViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            checkbox = (CompoundButton) findViewById(R.id.check);
            // The checkbox ignores touches, so taps reach the row's click listener and selection
            // stays under the fragment's control.
            checkbox.setClickable(false);
            nameView = (TextView) findViewById(R.id.name);
            ingredientsView = (TextView) findViewById(R.id.ingredients);
            spfVH = new ChangeRefillOptionFragment.SkinSpotSetIngredientsViewHolder(findViewById(R.id.skin_spot_ingredients));
            imageView = (ImageView) findViewById(R.id.image);
            priceView = (TextView) findViewById(R.id.price);
        }

        @Override
        public void setData(Sku data) {
            super.setData(data);
            if (data == null) return;
            nameView.setText(data.getSpec1());
            // supportOTC only checks that an OTC object exists, while onlyOTC comes from hasOTC.
            boolean supportOTC = data.getOtc() != null;
            boolean onlyOTC = data.hasOTC();
            boolean containsRed = MuselyHelper.isRedSetType(data.getRxServiceCategory());
            MuselyHelper.getRxTypeByProduct(data.getProductId(), data.getId());
            String sizeDesc = data.getSizeDesc();
            if (!TextUtils.isEmpty(sizeDesc))
                sizeDesc = String.format(" (%s)", sizeDesc);
            // && binds tighter, so this reads (supportOTC && onlyOTC) || containsRed. For example,
            // a red-set SKU loses its size suffix even when it has no OTC.
            if (supportOTC && onlyOTC || containsRed)
                sizeDesc = "";
            if (!TextUtils.isEmpty(sizeDesc))
                nameView.setText(nameView.getText().toString() + sizeDesc);
            // OTC SKUs hide the ingredient text. Skin or spot SKUs fill the extra ingredients
            // holder instead.
            if (onlyOTC) {
                ingredientsView.setVisibility(View.GONE);
                if (MuselyHelper.isSkinRxType(data.getRxServiceCategory()) || MuselyHelper.isSpotRxType(data.getRxServiceCategory())) {
                    spfVH.setSku(data);
                }
            }
            // Red sets override the OTC branch: a fixed two-line ingredient text is shown and the
            // extra holder is hidden.
            if (MuselyHelper.isRedSetType(data.getRxServiceCategory())) {
                ingredientsView.setText("\u2022 The Rosacea Mask (50ml)\n" +
                        "\u2022 The Rosacea Cream (30ml)");
                ingredientsView.setVisibility(View.VISIBLE);
                spfVH.setVisibility(View.GONE);
            }
            TaImageLoader.load2(getContext(), data.getImage(1), imageView);
            // A recurrence price of 0 or less falls back to the discounted price. Example:
            // recurrence 0 and discounted 39.0 gives "<b>$" + the formatted 39.0 + "</b>/refill".
            double price = data.getRecurrencePrescriptionPrice();
            if (price <= 0) {
                price = data.getDiscountedPrice();
            }
            String priceStr = String.format("<b>$%s</b>/refill", TrusperUtils.formatPriceToEqualInt(price));
            priceView.setText(Html.fromHtml(priceStr));
            // The row only becomes visible once non-null data has been bound.
            setVisibility(View.VISIBLE);
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
            checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }

        public void setSelected(boolean selected) {
            // A row with stock ≤ 0 cannot be checked. Unchecking is always allowed, and so is
            // checking a row with null data.
            if (mData != null && mData.getAmount() <= 0 && selected) return;
            checkbox.setChecked(selected);
        }

        public boolean isSelected() {
            // Outside select mode this returns false even if the checkbox is checked.
            return selectMode ? checkbox.isChecked() : false;
        }
    }
}
