/*
 * Shows a user about to cancel all future refills how much they save by staying, and offers a
 * cheaper refill option before they confirm. initData reads the visit id and prescription from the
 * arguments and finishes at once without a prescription. It fills the savings text from the
 * prescription's reward figures, or from the cashback percentage when cashback is enabled in app
 * config. When isSet() is true it loads product details, and the refill-only card appears when the
 * product has a cream-only SKU with a positive amount, unless a rosacea-family product has that
 * option disabled in config. The switch button opens ChangeRefillOptionFragment with this
 * fragment's arguments; the continue button cancels auto refill through the helper.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;

import java.util.List;

public class CancelPrescriptionExpensiveFragment extends BasicFragment {

    protected TextView saveUpView;
    protected TextView currentSaveView;
    protected TextView learnMoreStaySaveButton;

    protected View refillLayout;
    /**
     * View holder borrowed from ChangeRefillOptionFragment and put in display-only mode by
     * setSelectMode(false) to render the refill-only SKU.
     */
    protected ChangeRefillOptionFragment.RefillOptionSkuViewHolder refillOnlyProductVH;
    protected TextView switchRefillButton;

    protected TextView continueButton;

    //from parameters
    protected String extId;
    protected Prescription prescription;

    //self
    protected Product product;
    /**
     * Set from the product response; it stays null until getProductDetails succeeds, or when the
     * product has no cream-only SKU, and the switch button does nothing while it is null.
     */
    protected Sku creamOnlySku;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cancel_prescription_expensive, container, false);

        return rootView;
    }

    @Override
    protected void initView() {
        saveUpView = (TextView) findViewById(R.id.save_up);
        currentSaveView = (TextView) findViewById(R.id.current_save);
        learnMoreStaySaveButton = (TextView) findViewById(R.id.learn_more_stay_save);

        refillLayout = findViewById(R.id.refill_layout);
        refillOnlyProductVH = new ChangeRefillOptionFragment.RefillOptionSkuViewHolder(findViewById(R.id.refill_only));
        refillOnlyProductVH.setSelectMode(false);
        switchRefillButton = (TextView) findViewById(R.id.switch_refill);

        continueButton = (TextView) findViewById(R.id.continue_button);
    }

    @Override
    protected void initData() {
        setTitle("Cancel All Future Refills");

        Bundle parameters = getArguments();
        if (parameters != null) {
            extId = parameters.getString("visitId");
            prescription = (Prescription) parameters.getSerializable("prescription");
        }

        if (TextUtils.isEmpty(extId) && prescription != null) {
            extId = prescription.getExternalId();
        }

        if (prescription == null) {
            finishInstantly();
            return;
        }

        if (!AppConfigHelper.useCashback()) {
            // %d needs an integer, hence the Int getter; e.g. a reward of 5 renders "You currently
            // save <b>$5</b>/refill.", while a value of zero or below hides the line.
            currentSaveView.setText(Html.fromHtml(String.format("You currently save <b>$%d</b>/refill.", prescription.getCurrentTierRewardFeeInt())));
            if (prescription.getCurrentTierRewardFeeInt() <= 0) {
                currentSaveView.setVisibility(View.GONE);
            }

            List<Integer> rxStaySaveValue = prescription.getRxStaySaveValue();
            // The "save up to" figure is the third entry of the stay-save list; with fewer than
            // three entries, saveUpView keeps its layout text.
            if (rxStaySaveValue != null && rxStaySaveValue.size() >= 3) {
                saveUpView.setText(String.format("You can save up to $%d on every refill.", rxStaySaveValue.get(2)));
            }
        } else {
            // %% yields a literal percent sign, so a percentage of 5 reads "Earn 5% cashback".
            // This branch leaves saveUpView untouched.
            TrusperUtils.setTextViewHtml(currentSaveView, String.format("Earn <b>%d%% cashback</b> in Musely Rewards with every refill. Use your Rewards towards your next refill!", AppConfigHelper.getMuselyCashbackPercentage()));
        }

        if (prescription.isSet()) {
            // Progress is shown only when the product request is made; the request's onFinish
            // dismisses it.
            TrusperUtils.showEmptyProgress(getContext());
            getProductDetails();
        }
    }

    @Override
    protected void setEvent() {
        learnMoreStaySaveButton.setOnClickListener(view -> {
            IntentManager.FaceRx.viewStaySavePage(getActivity(), null, null, null);
        });

        switchRefillButton.setOnClickListener(view -> {
            if (prescription != null && creamOnlySku != null) {
                Bundle bundle = new Bundle();
                // All incoming arguments are copied first so the next fragment gets the same
                // extras, then "prescription" and "visitId" are overwritten with current values,
                // including an extId taken from the prescription.
                if (getArguments() != null) {
                    bundle.putAll(getArguments());
                }

                if (prescription != null) {
                    bundle.putSerializable("prescription", prescription);
                }
                bundle.putString("visitId", extId);

                IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                        ChangeRefillOptionFragment.class, bundle, 0);
            }
        });

        continueButton.setOnClickListener(view -> {
            PrescriptionLogicHelper.cancelAutoRefillApi(getContext(), view, prescription, new LoginRunnable() {
                @Override
                public void run() {
                    finishInstantly();
                }
            });
        });
    }

    protected void getProductDetails() {
        String productId = prescription.getProductId();
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(productId, null).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resourceObj) {
                if (resourceObj instanceof Product) {
                    product = (Product) resourceObj;

                    creamOnlySku = product.getCreamOnlySku();
                    // A cream-only SKU with an amount of zero or below is treated as unavailable
                    // and hides the card.
                    if (creamOnlySku != null && creamOnlySku.getAmount() > 0) {
                        refillOnlyProductVH.setNoOTCSku(product);
                        refillLayout.setVisibility(View.VISIBLE);
                    } else {
                        refillLayout.setVisibility(View.GONE);
                    }

                    // This check runs after the SKU check, so a rosacea-family product with the
                    // option disabled in config hides the card even when a valid SKU was found.
                    if (MuselyHelper.isRosaceaType(product.getRxServiceFamily()) && AppConfigHelper.isRosaceaChangeRefillOptionDisabled()) {
                        refillLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resourceObj) {
                TrusperUtils.dismissProgress();
            }
        });
    }
}
