/*
 * Fetches the signed-in user's renewable prescriptions, shows one option row per prescription, and
 * passes the chosen ones to the annual checkup screen. initView binds the views and wraps the item
 * layout in a holder container. initData reads the visit id, logs the step, shows a progress
 * indicator and starts the request. A successful response stores the list and builds the rows in
 * initLayout. Checkbox changes recount the selection through updateButton, and the continue button
 * turns the selected holders into serialized bundle extras before launching the next fragment.
 */
package com.syvemex.truspertips.fragment.rx.renew;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocSkuWrapper;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxProductSkuOptionsViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@DebugClassPage(old_version = RenewPrescriptionSelectionFragment.class)
public class RenewPrescriptionSelectionV2Fragment extends BasicFragment {

    protected TextView tipView, button, selectedLabel;
    protected View tipQuestionView;
    protected LinearLayout itemLayout;
    /**
     * Holds the option rows in display order; initLayout fills it and getSelectedItems and
     * updateButton read it, so it must exist before the network response arrives.
     */
    protected ViewHolderContainerWrapper<RxProductSkuOptionsViewHolder> container;
    /**
     * Visit id taken from the arguments; stays null when there are none, in which case no row is
     * pulled to the front and the bundle's visitId falls back to the first selected prescription.
     */
    protected String extId;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_renew_prescription_selection_v2;
    }

    /**
     * Set only by a successful response whose model is a List, immediately before initLayout reads
     * it.
     */
    protected List<Prescription> prescriptions;

    @Override
    protected void initView() {
        tipView = findViewById(R.id.tip);
        tipQuestionView = findViewById(R.id.tip_question);
        selectedLabel = findViewById(R.id.selected_label);
        button = findViewById(R.id.continue_button);
        itemLayout = findViewById(R.id.item_layout);
        container = new ViewHolderContainerWrapper<>(itemLayout);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = MuselyUtils.getVisitIdStr(bundle);
        }

        setTitle("Expiring Prescriptions");

        HashMap<String, Object> params = new HashMap<>();
        params.put("Step", "Selection");
        GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", params);
        // The progress shown here is dismissed in the request's onFinish, or in the click handler
        // when an out-of-stock sku stops the flow.
        TrusperUtils.showEmptyProgress(getContext());
        getRenewablePrescriptions();
    }

    @Override
    protected void setEvent() {
        tipQuestionView.setOnClickListener(v -> TrusperUtils.showSimpleTextPopup(getContext(), "Renewing treatments separately will incur separate $10 Doctor Visit fees deducted from your Rewards.", v));
        // Builds three parallel extras from the selected holders: a category-to-old-visit map, the
        // selected prescriptions and sku wrappers tagged with their old visit id.
        button.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            List<RxProductSkuOptionsViewHolder> holderList = getSelectedItems();
            Map<String, String> codeExternalIdMap = new LinkedHashMap<>();
            List<Prescription> selectedPrescriptionList = new ArrayList<>();
            List<TeaDocSkuWrapper> selectedSkuWrappers = new ArrayList<>();
            for (RxProductSkuOptionsViewHolder holder : holderList) {
                Prescription prescription = holder.prescription;
                if (prescription != null) {
                    selectedPrescriptionList.add(prescription);
                    String externalId = prescription.getExternalId();
                    String rxServiceCategory = prescription.getRxServiceCategory();
                    Sku sku = holder.getCheckedSku();
                    if (sku != null) {
                        // A zero or negative amount aborts the whole hand-off: the handler returns
                        // before any extra is stored, so nothing is launched even if other
                        // selections were valid.
                        if (sku.getAmount() <= 0) {
                            TrusperUtils.dismissProgress();
                            TrusperUtils.getChooseDialog(getContext(), prescription.getProductName(),
                                    "The treatment you are trying to renew is out of stock, please contact support to renew.",
                                    "Cancel", "Contact support", null,
                                    () -> TrusperUtils.contactMusely(getContext())).show();
                            return;
                        }
                        TeaDocSkuWrapper wrapper = new TeaDocSkuWrapper(sku);
                        // Reconciles the wrapper code with the category: a non-empty wrapper code
                        // replaces the category used as the map key, otherwise the wrapper
                        // inherits the category, so map key and wrapper code always match.
                        if (!TextUtils.isEmpty(wrapper.code)) {
                            rxServiceCategory = wrapper.code;
                        } else {
                            wrapper.code = rxServiceCategory;
                        }
                        wrapper.setOldVisitId(externalId);
                        selectedSkuWrappers.add(wrapper);
                    }
                    // Rows without a checked sku still add their category here. Two selections
                    // with the same key keep only the later external id, at the position of the
                    // first insertion.
                    codeExternalIdMap.put(rxServiceCategory, externalId);
                }
            }
            bundle.putSerializable("codesVisitIdsOld", (Serializable) codeExternalIdMap);
            bundle.putSerializable("prescriptions", (Serializable) selectedPrescriptionList);
            bundle.putSerializable("skuWrappers", (Serializable) selectedSkuWrappers);
            String visitId = extId;
            // When the current visit is not among the selected external ids, the first selected
            // prescription's id is used; with nothing selected, extId is kept as is.
            if (!codeExternalIdMap.containsValue(extId) && selectedPrescriptionList.size() > 0) {
                visitId = selectedPrescriptionList.get(0).getExternalId();
            }
            bundle.putString("visitId", visitId);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionAnnualCheckupFragment.class, bundle, Activity.RESULT_CANCELED);
        });
    }

    protected void initLayout() {
        if (prescriptions != null && !prescriptions.isEmpty()) {
            // Move the prescription of the current visit to the front
            Collections.sort(prescriptions, (v1, v2) -> {
                if (!TextUtils.isEmpty(extId) && extId.equals(v1.getExternalId())) {
                    return -1;
                }
                return 0;
            });
            // Clearing first keeps a repeated call from appending a second set of rows.
            container.clear();
            for (Prescription prescription : prescriptions) {
                RxProductSkuOptionsViewHolder optionsViewHolder = new RxProductSkuOptionsViewHolder(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = TrusperUtils.dip2px(getContext(), 20);
                optionsViewHolder.itemView.setLayoutParams(layoutParams);
                optionsViewHolder.setTreatment(prescription);
                // Every toggle recounts the selection so the label and button stay in step with
                // the checkboxes.
                optionsViewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateButton());
                container.add(optionsViewHolder);
            }
            // The multiple-fee tip and its question icon only make sense with two or more
            // treatments.
            if (container.size() > 1) {
                tipView.setText("Renew/change prescriptions for multiple treatments to avoid multiple doctor fees.");
                tipQuestionView.setVisibility(View.VISIBLE);
            } else {
                tipQuestionView.setVisibility(View.GONE);
            }
            updateButton();
            // With one prescription that offers a single option there is nothing to choose, so the
            // click handler runs at once; getSelectedItems returns that sole row whether or not it
            // is checked.
            if (container.size() == 1 && !container.get(0).hasMultiOptions()) {
                button.performClick();
            }
        } else {
            // Reached for both a null and an empty list.
            TrusperUtils.showAlertDialog("No renewable treatments.", getContext());
        }
    }

    protected void updateButton() {
        int count = getSelectedItems().size();
        // For example, two checked rows out of three show "2 treatment(s) selected" and "Renew or
        // Change Prescriptions (2)".
        selectedLabel.setText(String.format("%d treatment(s) selected", count));
        button.setText(String.format("Renew or Change Prescriptions (%d)", count));
        // Zero selections disable the button, so the click handler normally runs with at least one
        // holder.
        button.setEnabled(count > 0);
    }

    protected List<RxProductSkuOptionsViewHolder> getSelectedItems() {
        List<RxProductSkuOptionsViewHolder> list = new ArrayList<>();
        // A single row counts as selected regardless of its checkbox, which keeps the button
        // enabled with a count of 1.
        if (container.size() == 1) {
            list.add(container.get(0));
            return list;
        }
        for (RxProductSkuOptionsViewHolder holder : container) {
            if (holder.checkBox.isChecked()) {
                list.add(holder);
            }
        }
        return list;
    }

    protected void getRenewablePrescriptions() {
        // The user id is read from stored preferences and sent to the endpoint as a decimal
        // string.
        long teaDoctorUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        ApiFactory.getTeashopApi(FaceRXApiService.class)
                .getRenewablePrescriptions(String.valueOf(teaDoctorUserId))
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object model) {
                        // A model that is not a List is ignored, so no rows are built and no alert
                        // is shown.
                        if (model instanceof List) {
                            prescriptions = (List<Prescription>) model;
                            initLayout();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object model) {
                        super.onFailed(result, model);
                        // Runs after the base failure handling and shows the response details in a
                        // dialog.
                        TrusperUtils.showApiFailedDialog(RenewPrescriptionSelectionV2Fragment.this.getContext(), null, result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object model) {
                        // Dismisses the progress indicator shown in initData.
                        TrusperUtils.dismissProgress();
                    }
                });
    }
}
