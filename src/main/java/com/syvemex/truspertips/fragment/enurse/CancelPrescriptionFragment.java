/*
 * Lets the user pick why they want to stop all future refills of a prescription, then sends them
 * to the follow-up screen for that reason. The prescription comes from the fragment arguments or,
 * when absent, is fetched by its external id. updatePrescription then tailors which reasons are
 * offered, and getProductDetails may relabel or hide the cream-only choice once product details
 * arrive. The continue button stays disabled until a reason is checked. A shared live-data flag
 * keyed by extId lets a follow-up screen close this one.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;

import java.util.HashMap;

public class CancelPrescriptionFragment extends BasicFragment {

    /**
     * External id of the prescription, taken from the visitId argument or else from the
     * prescription itself; it is also the key for the shared cancel flag observed in setEvent.
     */
    protected String extId;
    protected Prescription prescription;

    /**
     * Its checked id both enables the continue button and picks the next screen.
     */
    protected RadioGroup radioGroup;
    protected RadioButton rbNoResult;
    protected RadioButton rbExpensive;
    protected RadioButton rbBreak;
    protected RadioButton rbCreamOnly;
    protected RadioButton rbOther;
    protected TextView continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cancel_prescription, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        radioGroup = findViewById(R.id.rg);
        rbNoResult = findViewById(R.id.reason_no_result);
        rbExpensive = findViewById(R.id.reason_expensive);
        rbBreak = findViewById(R.id.reason_break);
        rbCreamOnly = findViewById(R.id.reason_night_cream_only);
        rbOther = findViewById(R.id.reason_other);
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
        // The visitId argument wins; the prescription's own external id is only a fallback when
        // that argument is missing or empty.
        if (TextUtils.isEmpty(extId) && prescription != null) {
            extId = prescription.getExternalId();
        }
        // Without a prescription the screen fetches it by extId; with one, the reason list is
        // tailored at once.
        if (prescription == null) {
            // get prescription if prescription is null
            getPrescription();
        } else {
            updatePrescription();
        }
        // Runs before any reason is checked, so the continue button starts disabled; it relies on
        // initView having already set radioGroup and continueButton.
        updateButton();
    }

    @Override
    protected void setEvent() {
        // Re-evaluates the button each time the checked reason changes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                updateButton();
            }
        });
        continueButton.setOnClickListener(v -> {
            int id = radioGroup.getCheckedRadioButtonId();
            Class clz = null;
            // Forwards all incoming arguments plus the current prescription, which may be the
            // fetched one rather than the argument, so the next screen need not load it again.
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                bundle.putAll(getArguments());
            }
            bundle.putSerializable("prescription", prescription);
            HashMap<String, String> params = new HashMap<>();
            // Each reason maps to its own follow-up fragment and logs the label shown on its
            // button; for the cream-only choice that label may already have been rewritten with a
            // product or spec name.
            switch (id) {
                case R.id.reason_no_result:
                    clz = CancelPrescriptionNoResultFragment.class;
                    params.put("Reason", rbNoResult.getText().toString());
                    break;
                case R.id.reason_expensive:
                    clz = CancelPrescriptionExpensiveFragment.class;
                    params.put("Reason", rbExpensive.getText().toString());
                    break;
                case R.id.reason_break:
                    clz = CancelPrescriptionBreakFragment.class;
                    params.put("Reason", rbBreak.getText().toString());
                    break;
                case R.id.reason_night_cream_only:
                    clz = CancelPrescriptionNightCreamOnlyFragment.class;
                    params.put("Reason", rbCreamOnly.getText().toString());
                    break;
                case R.id.reason_other:
                    clz = CancelPrescriptionOtherFragment.class;
                    params.put("Reason", rbOther.getText().toString());
                    break;
            }
            // With no reason checked, clz stays null and the click does nothing.
            if (clz != null) {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), clz, bundle, 0);

                GlobalAnalytics.getInstance().log("CLICK_CONTINUE_CANCEL_AUTO_REFILL_BUTTON", params);
            }
        });
        // The flag is keyed by extId, so initData must have run first;
        // CancelPrescriptionNightCreamOnlyFragment posts true on the same key after switching the
        // refill.
        MutableLiveData<Boolean> liveData = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                .monitorCancelPrescriptionLiveData(extId);
        // LiveData hands its current value to a new observer, so resetting to false first keeps a
        // true left from an earlier cancellation from closing this screen as soon as it opens.
        liveData.setValue(false);
        liveData.observe(this, cancelled -> {
            // Null or false is ignored; only true closes the screen.
            if (cancelled != null && cancelled) {
                finishInstantly();
            }
        });
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, so -1 disables the button and
     * any checked button's positive view id enables it.
     */
    protected void updateButton() {
        int id = radioGroup.getCheckedRadioButtonId();
        continueButton.setEnabled(id > 0);
    }

    /**
     * Loads the prescription by extId behind a progress overlay that onFinish removes; on success
     * the reason list is tailored, while a result that is not a Prescription leaves the screen
     * unchanged.
     */
    protected void getPrescription() {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getPrescription(extId)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult httpResult, Object data) {
                        if (data instanceof Prescription) {
                            prescription = (Prescription) data;
                            updatePrescription();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult httpResult, Object data) {
                        super.onFailed(httpResult, data);
                    }

                    @Override
                    public void onFinish(HttpResponseResult httpResult, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * The cream-only reason is shown only for set prescriptions, labelled with the product name
     * when there is one, and the product details fetched next may relabel or hide it again. The
     * expensive reason is hidden for spot-peel prescriptions unless cashback is in use, and
     * nothing here makes it visible again.
     */
    private void updatePrescription() {
        if (prescription != null) {
            if (prescription.isSet()) {
                Product product = prescription.getProduct();
                if (product != null) {
                    String productName = product.getName();
                    if (!TextUtils.isEmpty(productName)) {
                        rbCreamOnly.setText(String.format("I only need %s", productName));
                    }
                }
                rbCreamOnly.setVisibility(View.VISIBLE);
                getProductDetails();
            } else {
                rbCreamOnly.setVisibility(View.GONE);
            }

            if (!AppConfigHelper.useCashback()
                    && prescription.isSpotPeel()) {
                rbExpensive.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the prescription's product to inspect its cream-only SKU. If the SKU's amount is
     * above zero, the label uses the SKU's first spec when that spec is present; otherwise the
     * cream-only reason is hidden.
     */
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
                            Product currentProduct = (Product) data;
                            Sku sku = currentProduct.getCreamOnlySku();
                            if (sku != null && sku.getAmount() > 0) {
                                String spec = sku.getSpec1();
                                if (!TextUtils.isEmpty(spec)) {
                                    rbCreamOnly.setText(String.format("I only need %s", spec));
                                }
                            } else {
                                rbCreamOnly.setVisibility(View.GONE);
                            }
                            // Runs after the SKU check, so it can hide the reason even when a
                            // usable SKU was found.
                            if (MuselyHelper.isRosaceaType(currentProduct.getRxServiceFamily())
                                    && AppConfigHelper.isRosaceaChangeRefillOptionDisabled()) {
                                // rosacea products may not change the refill option
                                rbCreamOnly.setVisibility(View.GONE);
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
