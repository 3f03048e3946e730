/*
 * Lets the user pick a different SKU for an existing prescription's refill. initData resolves the
 * product id, SKU id and visit id from the arguments, falling back to the Prescription, then
 * fetches product details. updateProduct builds one RefillOptionSkuViewHolder per SKU, then marks
 * the current SKU and moves it first. updateButton enables Continue only when a different SKU is
 * selected. Continue hands the chosen SKU to PrescriptionLogicHelper.customRefillRxProduct and,
 * once that completes, signals the list for the visit and closes. The nested holders render a
 * SKU's name, bulleted description, ingredients, price and stock status.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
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
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.CustomBaseViewHolder;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;

import java.util.Arrays;
import java.util.List;

public class ChangeRefillOptionFragment extends BasicFragment {

    protected ViewHolderContainerWrapper<RefillOptionSkuViewHolder> skuVHs;
    protected TextView continueButton;

    protected Prescription prescription;
    protected Product product;
    protected String productId;
    /**
     * Starts as the prescription's current SKU, which updateButton compares against; Continue
     * overwrites it with the chosen SKU.
     */
    protected String skuId;
    /**
     * Visit id that keys the update signal posted after a successful change.
     */
    protected String extId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_refill_option, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        skuVHs = new ViewHolderContainerWrapper<>(findViewById(R.id.content_layout));
        continueButton = findViewById(R.id.continue_button);
    }

    @Override
    protected void initData() {
        setTitle("Change Refill Option");

        Bundle args = getArguments();
        if (args != null) {
            productId = args.getString(Constants.INTENT_PRODUCT_ID);
            skuId = args.getString(Constants.INTENT_SKU_ID);
            extId = args.getString("visitId");
            prescription = (Prescription) args.getSerializable("prescription");
        }

        // This fallback runs before the null check below, so it needs its own prescription guard.
        if (TextUtils.isEmpty(extId) && prescription != null) {
            extId = prescription.getExternalId();
        }

        // Without a prescription nothing can be changed, so the fragment closes before any request
        // is made.
        if (prescription == null) {
            finishInstantly();
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            productId = prescription.getProductId();
        }
        if (TextUtils.isEmpty(skuId)) {
            skuId = prescription.getSkuId();
        }

        TrusperUtils.showEmptyProgress(getContext());
        getProductDetails();
    }

    @Override
    protected void setEvent() {
        continueButton.setOnClickListener((v) -> {
            Sku sku = getSelectedSku();
            if (sku != null) {
                // An amount of exactly zero stops here with a dialog whose second button contacts
                // support; nothing is sent.
                if (sku.getAmount() == 0) {
                    TrusperUtils.getChooseDialog(getContext(), "",
                            "The option you are trying to change is out of stock, please contact support to continue.",
                            "Cancel", "Contact support", null,
                            () -> TrusperUtils.contactMusely(getContext())).show();
                    return;
                }
                // skuId is set before the request, so the field names the chosen SKU even if the
                // request does not succeed.
                skuId = sku.getId();

                Bundle extra = new Bundle();
                // The SKU's spec1 travels to the helper as "name" in the runnable's extra.
                extra.putString("name", sku.getSpec1());

                PrescriptionLogicHelper.customRefillRxProduct(getActivity(), v,
                        prescription, skuId, false, new LoginRunnable() {
                            @Override
                            public void run() {
                                super.run();
                                // Posting true to the live data for extId notifies observers of
                                // that visit; the fragment then closes.
                                SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorTeaDocLiveData(extId).postValue(true);
                                finishInstantly();
                            }
                        }.setExtra(extra));
            }
        });

        // Debug long-press on the title bar opens CustomRefillFragment with the same arguments.
        setDebugTitleBarLongClick((v) -> {
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), CustomRefillFragment.class, getArguments(), 0);
            return true;
        });
    }

    protected void updateButton() {
        Sku sku = getSelectedSku();
        // If skuId is "A", selecting A's holder disables the button and selecting B enables it;
        // with nothing selected the button stays disabled.
        continueButton.setEnabled(sku != null && !sku.getId().equals(skuId));
    }

    protected void getProductDetails() {
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductDetail(productId, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof Product) {
                            product = (Product) data;
                            updateProduct();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    protected void updateProduct() {
        if (product == null) {
            return;
        }
        // Clearing first lets updateProduct run again without duplicating holders.
        skuVHs.clear();
        Sku[] skus = product.getSkus();
        if (skus != null && skus.length > 0) {
            RefillOptionSkuViewHolder currentSkuVH = null;
            for (int i = 0; i < skus.length; i++) {
                Sku sku = skus[i];
                RefillOptionSkuViewHolder holder = new RefillOptionSkuViewHolder(getContext());
                holder.setRewardTier(prescription.getRewardTier());
                holder.setData(sku, i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Gives each row a 20dp gap, converted to pixels.
                lp.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                holder.itemView.setLayoutParams(lp);
                holder.itemView.setOnClickListener((v) -> {
                    setSkuItemSelected(holder);
                });
                skuVHs.add(holder);

                // If several SKUs shared the current id, the last matching holder would win.
                if (!TextUtils.isEmpty(skuId) && skuId.equals(sku.getId())) {
                    currentSkuVH = holder;
                }
            }

            if (currentSkuVH != null) {
                currentSkuVH.setCurrentLabelVisible(true);
                // setSelected refuses to select an out-of-stock SKU, so the current SKU stays
                // unselected when its amount is zero or less.
                currentSkuVH.setSelected(true);
                if (skuVHs.indexOf(currentSkuVH) > 0) {
                    // move to first position
                    if (skuVHs.remove(currentSkuVH)) {
                        // remove returns false when the holder is absent, so the add only follows
                        // a real removal and never duplicates it.
                        skuVHs.add(0, currentSkuVH);
                    }
                }
            }
        }
        // Runs even when there are no SKUs, leaving the button disabled.
        updateButton();
    }

    protected void setSkuItemSelected(RefillOptionSkuViewHolder vh) {
        if (vh != null) {
            vh.setSelected(true);
        }
        // The loop deselects every other holder, so at most one stays checked; a null vh clears
        // every selection.
        for (RefillOptionSkuViewHolder svh : skuVHs) {
            svh.setSelected(svh == vh);
        }
        updateButton();
    }

    protected Sku getSelectedSku() {
        // Returns the data of the first checked holder in container order; holders with selectMode
        // off never count.
        for (RefillOptionSkuViewHolder vh : skuVHs) {
            if (vh.isSelected()) {
                return vh.getData();
            }
        }
        return null;
    }

    public static class RefillOptionSkuViewHolder extends BasicViewHolder<Sku> {

        public CompoundButton checkbox;
        public TextView currentLabel;
        public TextView nameView;
        public TextView descView;
        public TextView priceView;
        public TextView statusView;
        public ImageView imageView;
        public SkinSpotSetIngredientsViewHolder spfVH;
        @Deprecated
        public int rewardTier;
        public boolean selectMode = true;

        public RefillOptionSkuViewHolder(Context context) {
            super(context, R.layout.layout_refill_option_item);
        }

        public RefillOptionSkuViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            checkbox = findViewById(R.id.check);
            // The checkbox ignores taps, so clicks reach itemView's listener and go through
            // setSkuItemSelected.
            checkbox.setClickable(false);
            currentLabel = findViewById(R.id.current);
            nameView = findViewById(R.id.name);
            descView = findViewById(R.id.desc);
            spfVH = new SkinSpotSetIngredientsViewHolder(findViewById(R.id.ingredients));
            imageView = findViewById(R.id.image);
            priceView = findViewById(R.id.price);
            statusView = findViewById(R.id.status);
        }

        public void setCurrentLabelVisible(boolean b) {
            currentLabel.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setData(Sku data) {
            super.setData(data);
            if (data != null) {
                nameView.setText(data.getSpec1());
                boolean noOTCSku = data.getOtc() != null;
                boolean hasOTCSku = data.hasOTC();
                String rxType = MuselyHelper.getRxTypeByProduct(data.getProductId(), data.getId());

                String size = data.getSizeDesc();
                if (!TextUtils.isEmpty(size)) {
                    // A size of "30ml" becomes " (30ml)", which is appended to spec1.
                    size = String.format(" (%s)", size);
                }
                // When both flags hold, the size suffix is dropped and the name shows spec1 alone.
                if (noOTCSku && hasOTCSku) {
                    size = "";
                }
                if (!TextUtils.isEmpty(size)) {
                    nameView.setText(nameView.getText().toString() + size);
                }
                String desc = data.getDescription();
                if (!TextUtils.isEmpty(desc)) {
                    // Multi-line text becomes bullets: "a\n\nb" yields "• a\n• b" because empty
                    // lines are skipped and the trailing newline is removed. A single-line
                    // description hides the view.
                    List<String> descList = Arrays.asList(desc.split("\n"));
                    if (descList.size() > 1) {
                        StringBuffer sb = new StringBuffer();
                        for (String s : descList) {
                            if (TextUtils.isEmpty(s)) {
                                continue;
                            }
                            sb.append("\u2022 ");
                            sb.append(s);
                            sb.append("\n");
                        }
                        // If every line is empty, sb stays empty and descView keeps whatever
                        // visibility it had.
                        if (sb.length() > 0 && "\n".equals(sb.substring(sb.length() - 1))) {
                            sb.deleteCharAt(sb.length() - 1);
                            descView.setText(sb.toString());
                            descView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        descView.setVisibility(View.GONE);
                    }
                } else {
                    descView.setVisibility(View.GONE);
                }

                // For SKUs with OTC items, skin and spot types show the ingredients holder instead
                // of the description. The SKU's category is checked first, then the type derived
                // from the product and SKU ids.
                if (hasOTCSku) {
                    if (MuselyHelper.isSkinRxType(data.getRxServiceCategory()) ||
                            MuselyHelper.isSkinRxType(rxType)) {
                        spfVH.setSku(data);
                        descView.setVisibility(View.GONE);
                    } else if (MuselyHelper.isSpotRxType(data.getRxServiceCategory()) ||
                            MuselyHelper.isSpotRxType(rxType)) {
                        spfVH.setSku(data);
                        descView.setVisibility(View.GONE);
                    }
                }
                // The red set category overrides the text with a fixed two-item list and shows it,
                // even if it was hidden above.
                if (MuselyHelper.isRedSetType(data.getRxServiceCategory())) {
                    descView.setText("• The Rosacea Mask\n• The Rosacea Cream");
                    descView.setVisibility(View.VISIBLE);
                }

                TaImageLoader.load2(getContext(), data.getImage(1), imageView);
                // fall back to the discounted price when no refill price is set
                double price = data.getRecurrencePrescriptionPrice();
                if (price <= 0) {
                    price = data.getDiscountedPrice();
                }
                String str = String.format("<b>$%s</b>/refill", TrusperUtils.formatPriceToEqualInt(price));
                priceView.setText(Html.fromHtml(str));

                // Uses the same zero-or-less threshold that setSelected uses to refuse selection.
                if (data.getAmount() <= 0) {
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setVisibility(View.GONE);
                }

                // The holder is made visible only for non-null data, so null data leaves its
                // visibility unchanged.
                setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the product's cream-only SKU. It hides the holder when that SKU is null or out of
         * stock; a null product changes nothing.
         */
        public void setNoOTCSku(Product product) {
            if (product != null) {
                Sku sku = product.getCreamOnlySku();
                if (sku != null) {
                    setData(sku);
                    if (sku.getAmount() <= 0) {
                        setVisibility(View.GONE);
                    }
                } else {
                    setVisibility(View.GONE);
                }
            }
        }

        @Deprecated
        public void setRewardTier(int rewardTier) {
            this.rewardTier = rewardTier;
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
            checkbox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        }

        public void setSelected(boolean selected) {


            // An out-of-stock holder refuses selection but can always be deselected.
            if (mData != null && mData.getAmount() <= 0 && selected) {
                return;
            }
            checkbox.setChecked(selected);
            if (selected) {
                itemView.setBackgroundResource(R.drawable.round_10_light_pink_bg_gray_stroke);
            } else {
                itemView.setBackgroundResource(R.drawable.round_10_white_bg_gray_stroke_d8);
            }
        }

        public boolean isSelected() {
            // With selectMode off this reports false even if the checkbox is checked, so
            // getSelectedSku skips the holder.
            if (selectMode) {
                return checkbox.isChecked();
            }
            return false;
        }
    }

    public static class SkinSpotSetIngredientsViewHolder extends CustomBaseViewHolder {
        public TextView creamLabel;
        public TextView spfLabel;
        public TextView dayLabel;
        public TextView cleanserLabel;

        public SkinSpotSetIngredientsViewHolder(Context context) {
            super(context, R.layout.layout_refill_option_skin_spot_ingredients);
        }

        public SkinSpotSetIngredientsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView() {
            creamLabel = findViewById(R.id.cream);
            dayLabel = findViewById(R.id.day);
            cleanserLabel = findViewById(R.id.cleanser);
            spfLabel = findViewById(R.id.spf);
        }

        public void setSku(Sku sku) {
            if (sku != null) {
                // day cream
                String color = sku.getExtraDayCreamColor();
                if (!TextUtils.isEmpty(color)) {
                    // Capitalises the first letter, so "tan" with SPF "30" gives "Tan, SPF30". The
                    // background is picked case-insensitively, and other colours leave it
                    // unchanged.
                    color = color.substring(0, 1).toUpperCase() + color.substring(1);
                    if ("tan".equalsIgnoreCase(color)) {
                        spfLabel.setBackgroundResource(R.drawable.round_5_tan_bg_spf);
                    } else if ("white".equalsIgnoreCase(color)) {
                        spfLabel.setBackgroundResource(R.drawable.round_5_white_bg_spf);
                    }
                    String spf = sku.getExtraDayCreamSPF();
                    if (!TextUtils.isEmpty(spf)) {
                        color += ", SPF" + spf;
                    }
                    spfLabel.setText(color);
                    spfLabel.setVisibility(View.VISIBLE);
                }


                // When the SKU is neither skin nor spot, creamLabel keeps its existing text.
                String rxType = MuselyHelper.getRxTypeByProduct(sku.getProductId(), sku.getId());
                if (MuselyHelper.isSkinRxType(sku.getRxServiceCategory()) ||
                        MuselyHelper.isSkinRxType(rxType)) {
                    creamLabel.setText("The Anti-Aging Night Cream (30ml)");
                } else if (MuselyHelper.isSpotRxType(sku.getRxServiceCategory()) ||
                        MuselyHelper.isSpotRxType(rxType)) {
                    creamLabel.setText("The Spot Cream (30ml)");
                }
                setVisibility(View.VISIBLE);
            }
        }
    }
}
