/*
 * Offers a user who only needs part of a set prescription the option to switch the refill to its
 * cream-only SKU instead of cancelling every future refill. initData takes the prescription from
 * the arguments and closes the screen if there is none. It then loads the product behind a
 * progress overlay to find that SKU and fill the title and SKU card. Switching the refill posts
 * change flags for other screens and closes this one; continuing cancels the auto refill and
 * closes it.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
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
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;

public class CancelPrescriptionNightCreamOnlyFragment extends BasicFragment {

    protected String extId;
    protected Prescription prescription;

    protected TextView onlyNeedTitleView;
    /**
     * Card reused from ChangeRefillOptionFragment, shown display-only for the cream-only SKU and
     * hidden when the product has none.
     */
    protected ChangeRefillOptionFragment.RefillOptionSkuViewHolder refillOnlyProductVH;
    protected TextView switchRefillButton;
    protected TextView continueButton;
    /**
     * Both stay null until getProductDetails succeeds; creamOnlySku gates the switch button.
     */
    protected Product product;
    protected Sku creamOnlySku;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cancel_prescription_night_cream_only, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        onlyNeedTitleView = findViewById(R.id.only_need_title);
        refillOnlyProductVH = new ChangeRefillOptionFragment.RefillOptionSkuViewHolder(findViewById(R.id.refill_only));
        refillOnlyProductVH.setSelectMode(false);   // non-select mode
        switchRefillButton = findViewById(R.id.switch_refill);
        continueButton = findViewById(R.id.continue_button);
    }

    @Override
    protected void initData() {
        setTitle("Cancel All Future Refills");
        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = bundle.getString("visitId");
            prescription = (Prescription) bundle.getSerializable("prescription");
        }
        // The visitId argument wins, and the prescription's external id fills in only when it is
        // missing or empty; this id keys the live-data posts made after a switch.
        if (TextUtils.isEmpty(extId) && prescription != null) {
            extId = prescription.getExternalId();
        }
        if (prescription == null) {
            finishInstantly();
            return;
        }
        // The overlay shown here is dismissed in getProductDetails' onFinish, whatever the
        // outcome.
        TrusperUtils.showEmptyProgress(getContext());
        getProductDetails();
    }

    @Override
    protected void setEvent() {
        switchRefillButton.setOnClickListener(v -> {
            // Before the product has loaded, or when it has no cream-only SKU, a click does
            // nothing.
            if (prescription != null && creamOnlySku != null) {
                PrescriptionLogicHelper.customRefillRxProduct(getActivity(), v,
                        prescription, creamOnlySku.getId(), true, new LoginRunnable() {
                            @Override
                            public void run() {
                                super.run();
                                // Posting true on the cancel flag closes
                                // CancelPrescriptionFragment, which observes the same extId key,
                                // so the user does not land back on the reason list; the tea-doc
                                // flag is posted for its own observers.
                                SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorCancelPrescriptionLiveData(extId)
                                        .postValue(true);
                                SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorTeaDocLiveData(extId)
                                        .postValue(true);
                                finishInstantly();
                            }
                        });
            }
        });
        // Cancels the auto refill without a written reason and closes the screen when the call's
        // runnable runs.
        continueButton.setOnClickListener(v -> PrescriptionLogicHelper.cancelAutoRefillApi(getContext(), v,
                prescription, new LoginRunnable() {
                    @Override
                    public void run() {
                        finishInstantly();
                    }
                }));
    }

    protected void getProductDetails() {
        if (prescription == null) {
            return;
        }
        String id = prescription.getProductId();
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductDetail(id, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult httpResult, Object data) {

                        if (data instanceof Product) {
                            product = (Product) data;
                            // The title starts with the product name and is replaced by the SKU's
                            // first spec when that spec is not empty.
                            onlyNeedTitleView.setText(String.format("Only need %s?", product.getName()));
                            creamOnlySku = product.getCreamOnlySku();
                            if (creamOnlySku != null) {
                                String spec = creamOnlySku.getSpec1();
                                if (!TextUtils.isEmpty(spec)) {
                                    onlyNeedTitleView.setText(String.format("Only need %s?", spec));
                                }
                                refillOnlyProductVH.setNoOTCSku(product);
                                refillOnlyProductVH.setVisibility(View.VISIBLE);
                            } else {
                                refillOnlyProductVH.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResult, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

}
