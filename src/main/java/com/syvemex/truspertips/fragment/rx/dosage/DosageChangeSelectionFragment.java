/*
 * Shows a screen for changing a prescription: the current prescription's dosage and expiry, plus a
 * list of other active prescriptions the user can switch to. initData resolves the visit id, loads
 * the prescription and visit if they were not passed in, then loads the switchable prescriptions
 * and, after them, the visits behind those candidates so each row can show its dosage. The request
 * button leads to DosageChangeHowItWorksFragment, unless the stock check or a pending change
 * request sends the user elsewhere. Tapping a candidate's change button opens a date popup. An
 * optional last-order-date check follows, then the switch request, which closes this screen on
 * success.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;
import com.syvemex.truspertips.widget.popupWindows.PrescriptionFormulasPopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment holds the state shared by the async callbacks below. The candidate rows reach back
 * to it through their obj field.
 */
public class DosageChangeSelectionFragment extends BasicFragment {

    protected View currentPrescriptionLayout;
    protected TextView dosageView;
    protected TextView expDateView;
    protected View otherPrescriptionsLayout;
    protected LinearLayout othersLayout;
    protected TextView tipView;
    protected TextView requestPrescriptionButton;

    protected Prescription prescription;
    protected TeaDocVisitData teaVisit;
    protected String extId;
    protected String rxType;
    /**
     * Set only by checkIfHasDosageChangePrescriptions. When it is set and canChangeDosage is
     * false, the request button opens this prescription instead of starting a new request.
     */
    protected Prescription firstDosageChangePrescription;
    /**
     * Read from the arguments with a default of true. When it is false, the request button stays
     * hidden until an existing dosage-change prescription is found.
     */
    protected boolean canChangeDosage;
    protected ChangePrescriptionPopup changePopup;
    /**
     * Candidates returned by the switchable-prescriptions call, in server order. vhs holds one row
     * per entry, in the same order.
     */
    protected List<Prescription> prescriptions;
    /**
     * Visits keyed by String.valueOf(getI()). getVisitById looks them up with a prescription
     * external id, so a row matches a visit only when those two strings are equal.
     */
    protected HashMap<String, TeaDocVisitData> teaVisits = new HashMap<>();
    protected List<CandidatePrescriptionVH> vhs = new ArrayList<>();
    /**
     * Shown before a switch when its shouldShow() says the chosen refill date conflicts with the
     * last order date. Its runnable then performs the switch.
     */
    protected PrescriptionLogicHelper.DosageChangeCheckLastOrderDatePopup checkLastOrderDatePopup;
    /**
     * Warns that an open order will be cancelled. Its continue button listener is reassigned on
     * every request-button click.
     */
    protected SimpleMessagePopup2 checkLastOrderStatusPopup;

    /**
     * Logs the REQUEST_PRESCRIPTION_CHANGE event with Step=Selection each time the view is
     * created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dosage_change_selection, container, false);
        HashMap<String, String> params = new HashMap<>();
        params.put("Step", "Selection");
        GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", params);
        return rootView;
    }


    /**
     * The popups are built once here and reused. Their contents and button listeners are filled in
     * later, each time they are shown.
     */
    @Override
    protected void initView() {
        requestPrescriptionButton = findViewById(R.id.request_button);
        currentPrescriptionLayout = findViewById(R.id.current_layout);
        dosageView = findViewById(R.id.dosage);
        expDateView = findViewById(R.id.exp);
        otherPrescriptionsLayout = findViewById(R.id.other_layout);
        othersLayout = findViewById(R.id.others);
        tipView = findViewById(R.id.tips);
        tipView.setText(Html.fromHtml("Changing between active prescriptions is <b>free.</b>"));
        changePopup = new ChangePrescriptionPopup(getContext());
        checkLastOrderDatePopup = new PrescriptionLogicHelper.DosageChangeCheckLastOrderDatePopup(getContext());
        checkLastOrderDatePopup.setSwitchMode(true);

        checkLastOrderStatusPopup = new SimpleMessagePopup2(getContext());
        checkLastOrderStatusPopup.setTitle("Pending Prescription");
        checkLastOrderStatusPopup.setButton(1, "Continue Prescription Change", null, true);
        checkLastOrderStatusPopup.setButton(2, "Cancel", null, true);
        checkLastOrderStatusPopup.setDescriptionLeftGravity();
        checkLastOrderStatusPopup.setButton2Style();
    }

    /**
     * Resolves the id, starts up to four network loads, and shows a single progress indicator.
     * Whichever request's onFinish fires first hides it.
     */
    @Override
    protected void initData() {
        setTitle("Change Prescription");

        Bundle b = getArguments();
        if (b != null) {
            extId = MuselyUtils.getVisitIdStr(b);
            prescription = (Prescription) b.getSerializable("prescription");
            teaVisit = (TeaDocVisitData) b.getSerializable("teaVisit");
            canChangeDosage = b.getBoolean("canChangeDosage", true);
        }

        if (TextUtils.isEmpty(extId)) {
            if (teaVisit != null) {
                extId = String.valueOf(teaVisit.getI());
            } else if (prescription != null) {
                extId = prescription.getExternalId();
            }
        }

        // With no id, nothing is loaded and the user is offered only an exit dialog.
        if (TextUtils.isEmpty(extId)) {
            TrusperUtils.showExitAlertDialog(getActivity(), "", "Invalid prescription.", "Exit", null);
            return;
        }

        // A passed-in prescription is shown right away. Otherwise it is fetched, and
        // getPrescription calls updatePrescription on success.
        if (prescription == null) {
            getPrescription();
        } else {
            updatePrescription();
        }

        if (teaVisit == null) {
            getTeaDocVisitDetail();
        } else {
            updateVisit();
        }

        TrusperUtils.showEmptyProgress(getContext());
        getSwitchablePrescriptions();

        // This check runs only if the prescription was passed in, because it returns early when
        // prescription is null. When the prescription is fetched instead, getPrescription repeats
        // the check after loading.
        if (!canChangeDosage) {
            requestPrescriptionButton.setVisibility(View.GONE);
            checkIfHasDosageChangePrescriptions();
        }
    }

    @Override
    protected void setEvent() {
        // Checks run in order: a change request already exists, then out of stock, then an open
        // pending order. Only when none applies does the flow go straight to the next page.
        requestPrescriptionButton.setOnClickListener(v -> {
            // Clicks are ignored until the prescription has loaded.
            if (prescription == null) {
                return;
            }

            if (!canChangeDosage && firstDosageChangePrescription != null) {
                IntentManager.FaceRx.viewPrescriptionPage(getContext(), firstDosageChangePrescription, null, getTitle());
                return;
            }

            Sku sku = prescription.getSelectedSku();
            // An amount of zero or below counts as out of stock. A null SKU skips this check.
            if (sku != null && sku.getAmount() <= 0) {
                TrusperUtils.getChooseDialog(getContext(), "", "The treatment you are trying to change is out of stock, please contact support to change."
                    , "Cancel", "Contact support", null, () -> {
                        TrusperUtils.contactMusely(getContext());
                    })
                    .show();
                return;
            }

            OrderVO orderVO = prescription.getLastOrder();
            // An OPEN last order must be confirmed first, because completing the change cancels
            // it. If the visit has not loaded yet, the dosage part of the message is empty.
            if (orderVO != null && "OPEN".equalsIgnoreCase(orderVO.getStatus())) {
                String dosageInfo = teaVisit != null ? teaVisit.getSummaryDosage() : "";
                checkLastOrderStatusPopup.setTitle("Pending Prescription");
                checkLastOrderStatusPopup.setDescription(Html.fromHtml(String.format("Completing this Prescription Change Request will <b>cancel your current pending order</b> of %s - %s."
                    , prescription.getProductName(), dosageInfo)));
                // Only the continue button proceeds; the cancel button just closes the popup. The
                // listener is replaced on each click, so it always acts on the current state.
                checkLastOrderStatusPopup.button.setOnClickListener((view)->{
                    requestNewPrescriptionPage();
                    checkLastOrderStatusPopup.dismiss();
                });
                checkLastOrderStatusPopup.show(v);
                return;
            }

            requestNewPrescriptionPage();
        });

        // Does nothing until the visit has loaded with a list of valid prescriptions.
        dosageView.setOnClickListener(v -> {
            if (teaVisit == null || teaVisit.getValidPrescriptions() == null) {
                return;
            }

            PrescriptionFormulasPopup.showPopup(v, teaVisit.getValidPrescriptions());
        });

        // Debug: long click on the title bar reveals every candidate item
        setDebugTitleBarLongClick(v -> {
            if (vhs != null && !vhs.isEmpty()) {
                for (CandidatePrescriptionVH vh : vhs) {
                    vh.setVisilibity(View.VISIBLE);
                }
            }
            return true;
        });
    }

    /**
     * Copies all original arguments so the next page gets the same extras. It then overwrites
     * prescription with the loaded object and visitId with the resolved extId. The launch uses
     * request code 0.
     */
    protected void requestNewPrescriptionPage() {
        Bundle b = new Bundle();

        if (getArguments() != null) {
            b.putAll(getArguments());
        }

        if (prescription != null) {
            b.putSerializable("prescription", prescription);
        }

        b.putString("visitId", extId);

        IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangeHowItWorksFragment.class, b, 0);
    }

    /**
     * Sets rxType unconditionally, while updateVisit fills it only when it is empty. So the
     * prescription's type wins over the visit's service category whichever load finishes first.
     */
    protected void updatePrescription() {
        if (prescription == null) {
            return;
        }

        rxType = prescription.getRxType();
        long expireDate = prescription.getExpireDate();
        // The expiry is epoch milliseconds. A value of zero or below shows a blank label.
        if (expireDate > 0) {
            SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
            expDateView.setText(String.format("Expires on %s", df.format(new Date(expireDate))));
        } else {
            expDateView.setText("");
        }
    }

    /**
     * Rebuilds the candidate rows from scratch, so calling it again does not duplicate them. An
     * empty or null list hides the whole section.
     */
    protected void initPrescriptions() {
        if (prescriptions == null || prescriptions.isEmpty()) {
            otherPrescriptionsLayout.setVisibility(View.GONE);
            return;
        }

        othersLayout.removeAllViews();
        vhs.clear();
        for (int i = 0; i < prescriptions.size(); i++) {
            Prescription prescription = prescriptions.get(i);
            CandidatePrescriptionVH vh = new CandidatePrescriptionVH(getContext());
            // obj must be set before setData, because setData uses it to look up the row's visit
            // through the fragment.
            vh.obj = this;
            vh.setData(prescription, i);
            vhs.add(vh);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = TrusperUtils.dip2px(getContext(), 10);
            othersLayout.addView(vh.itemView, params);
        }

        // Fills dosages from whatever visits are already cached. It runs again once
        // getSwitchableVisits returns.
        updateDosages();

        otherPrescriptionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Checks visits fetched by this screen first, then the shared view-model cache. It returns
     * null when neither has the id.
     */
    protected TeaDocVisitData getVisitById(String extId) {
        TeaDocVisitData data = teaVisits.get(extId);
        if (data != null) {
            return data;
        }
        return SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).getValue(extId);
    }

    /**
     * Runs after the rows are built and again after the visits arrive. setVisit hides any row
     * whose visit is missing or has no dosage text.
     */
    protected void updateDosages() {
        if (vhs == null || vhs.isEmpty()) {
            return;
        }

        for (int i = 0; i < vhs.size(); i++) {
            CandidatePrescriptionVH vh = vhs.get(i);
            TeaDocVisitData data = getVisitById(vh.getExtId());
            vh.setVisit(data);
        }
    }

    /**
     * On failure, an exit dialog is shown, since the screen cannot work without the current
     * prescription.
     */
    protected void getPrescription() {
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(extId)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object result) {
                        if (result instanceof Prescription) {
                            prescription = (Prescription) result;
                            updatePrescription();
                            // Repeats the pending-change check that initData skipped because the
                            // prescription was still null.
                            if (!canChangeDosage) {
                                checkIfHasDosageChangePrescriptions();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                        TrusperUtils.showExitAlertDialog(getActivity(), "", "Load failed.", "Close", null);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Runs only when a stored doctor user id above zero exists; otherwise nothing happens. It
     * fetches the user's prescriptions for the same product, up to Constants.MAX_PAGE_SIZE_STR.
     */
    protected void checkIfHasDosageChangePrescriptions() {
        if (prescription == null) {
            return;
        }

        long userId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();

        if (userId > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("productId", prescription.getProductId());
            params.put("size", Constants.MAX_PAGE_SIZE_STR);

            ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(userId), params)
                    .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                        @Override
                        public void onSucceed(HttpResponseResult responseResult, Object result) {
                            if (result instanceof List) {
                                List<Prescription> prescriptions = (List<Prescription>) result;
                                MuselyHelper.setLatestRxPrescription(prescriptions);
                                // Looks for a dosage-change prescription referring to the current one,
                                // stopping once the current prescription itself is reached
                                for (Prescription p : prescriptions) {
                                    if (prescription.getId().equals(p.getId())) {
                                        return;
                                    }

                                    if (prescription.getId().equals(p.getRefPrescriptionId())
                                            && p.isDosageChangeServiceType()) {
                                        firstDosageChangePrescription = p;
                                        // Reveals the hidden button, relabelled, so it opens the
                                        // existing change request.
                                        if (!canChangeDosage) {
                                            requestPrescriptionButton.setText("Prescription change status");
                                            requestPrescriptionButton.setVisibility(View.VISIBLE);
                                        }
                                        return;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult result, Object data) {
                            TrusperUtils.dismissProgress();
                        }
                    });
        }
    }

    /**
     * The visits for the candidates are requested only after the rows exist, so updateDosages has
     * rows to fill.
     */
    protected void getSwitchablePrescriptions() {
        ApiFactory.getTeashopApi(FaceRXApiService.class).getSwitchablePrescriptions(extId)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object result) {
                        if (result instanceof List) {
                            prescriptions = (List<Prescription>) result;
                            initPrescriptions();

                            if (prescriptions != null && !prescriptions.isEmpty()) {
                                getSwitchableVisits(prescriptions);
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Asks for all candidate visits in one call, sending their external ids comma-joined in "i"
     * along with idt=1. The retry callback reruns the same request with the same list.
     */
    protected void getSwitchableVisits(List<Prescription> prescriptions) {
        if (prescriptions == null || prescriptions.isEmpty()) {
            return;
        }

        List<String> extIds = new ArrayList<>();
        for (Prescription p : prescriptions) {
            extIds.add(p.getExternalId());
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("idt", "1");
        params.put("i", TextUtils.join(",", extIds));

        ApiFactory.getTeaDoctorApi().getMyVisitList(params)
                .enqueue(new BasicHeyDoctorHttpResultResponseCallback(getFragment(), ()->{
                    getSwitchableVisits(prescriptions);
                }) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object result) {
                        if (result instanceof TeaDocVisitDataList) {
                            List<TeaDocVisitData> datas = ((TeaDocVisitDataList) result).getList();
                            if (datas != null && !datas.isEmpty()) {
                                // The map is cleared only when visits come back, so an empty reply
                                // keeps the earlier entries.
                                teaVisits.clear();
                                for (TeaDocVisitData data : datas) {
                                    // Each visit is also stored in the shared view model. That
                                    // lets getVisitById find it later even if teaVisits is
                                    // rebuilt.
                                    SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).setValue(data);
                                    teaVisits.put(String.valueOf(data.getI()), data);
                                }

                                updateDosages();
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * The retry callback reruns this request.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(extId)
                .enqueue(new BasicHeyDoctorHttpResultResponseCallback(getFragment(), ()->{
                    getTeaDocVisitDetail();
                }) {
                    @Override
                    public void onSucceed(HttpResponseResult headerResults, Object result) {
                        if (result instanceof TeaDocVisitData) {
                            teaVisit = (TeaDocVisitData) result;
                            // teaVisit is stored even when the context is no longer valid. Only
                            // the UI update is skipped.
                            if (isContextValid()) {
                                updateVisit();
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Fills rxType only if the prescription has not set it. It then shows the visit's dosage text
     * and publishes the visit to the shared view model.
     */
    protected void updateVisit() {
        if (teaVisit == null) {
            return;
        }

        if (TextUtils.isEmpty(rxType)) {
            rxType = teaVisit.getRxServiceCategory();
        }

        String dosageStr = teaVisit.getAllDosageCategoryWithDot();
        if (!TextUtils.isEmpty(dosageStr)) {
            dosageView.setText(dosageStr);
        } else {
            dosageView.setText("");
        }

        SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).setValue(teaVisit);
    }

    /**
     * The popup shows the candidate row's current dosage and expiry labels. setPrescription resets
     * the date range for this candidate.
     */
    public void showChangePrescriptionPopup(CandidatePrescriptionVH vh) {
        if (vh == null) {
            return;
        }

        Prescription p = vh.getData();
        if (p == null) {
            return;
        }

        changePopup.setDosage(vh.dosageView.getText().toString(), vh.expDateView.getText().toString());
        changePopup.setPrescription(prescription, p);

        // The listener is replaced on each opening and captures this row's prescription p.
        changePopup.submitButton.setOnClickListener(v -> {
            // chosenDate is set by setPrescription, which returns early only when the current
            // prescription is null. In that case, a date carried over from an earlier opening may
            // still exist.
            if (changePopup.chosenDate == null) {
                TrusperUtils.showAlertDialog("Please select a valid date.", getContext());
                return;
            }

            // The chosen date is sent as yyyy-MM-dd, the format used in both the request body and
            // the analytics.
            Runnable task = () -> {
                switchPrescription(p.getExternalId(),
                        new SimpleDateFormat("yyyy-MM-dd").format(changePopup.chosenDate));
            };

            // If the check popup decides to show, the switch waits until it runs the task. Without
            // a current prescription, or when the check passes, the switch runs immediately.
            if (prescription != null) {
                checkLastOrderDatePopup.setRefillDate(prescription.getLastOrderDate(), changePopup.chosenDate.getTime());
                if (checkLastOrderDatePopup.shouldShow()) {
                    checkLastOrderDatePopup.setRunnable(task);
                    checkLastOrderDatePopup.show(vh.itemView);
                    return;
                }
            }

            task.run();
        });

        changePopup.show(vh.itemView);
    }

    /**
     * The request body carries only the target external id and the refill date. The params map is
     * used solely for the SWITCH_PRESCRIPTION analytics events.
     */
    protected void switchPrescription(String toExtId, String nextRefillDate) {
        TrusperUtils.showEmptyProgress(getContext());

        JSONObject json = new JSONObject();
        try {
            json.put("externalId", toExtId);
            json.put("nextRefillDate", nextRefillDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("externalId", toExtId);
        params.put("fromExternalId", extId);
        params.put("type", rxType);
        params.put("nextRefillDate", nextRefillDate);

        RequestBody requestBody = ApiServiceHelper.createJsonBody(json.toString());
        ApiFactory.getTeashopApi(FaceRXApiService.class).switchPrescription(extId, requestBody)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseResult, Object result) {
                        if (result instanceof Prescription) {
                            Prescription p = (Prescription) result;
                            LogUtils.d(TAG, "Change succeed: " + p.getExternalId());
                            TrusperUtils.showDebugToast("Change succeed: " + p.getExternalId());
                            GlobalAnalytics.getInstance().log("SWITCH_PRESCRIPTION", params);

                            // On success, the popup closes and this screen finishes. The main page
                            // opens, followed by the new prescription's page.
                            if (changePopup != null) {
                                changePopup.dismiss();
                            }
                            finishInstantly();
                            IntentManager.MainPage.eNurse(getContext(), null);
                            IntentManager.FaceRx.viewPrescriptionPage(getContext(), p, null, "");
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        // Analytics only marks Succeed=No on failure; a successful event carries
                        // no Succeed key. When result is null, no dialog or event appears.
                        if (result != null) {
                            LogUtils.d(TAG, String.valueOf(result));
                            TrusperUtils.showApiFailedDialog(getActivity(), "Oops, change failed.", result);
                            params.put("Succeed", "No");
                            GlobalAnalytics.getInstance().log("SWITCH_PRESCRIPTION", params);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * One instance is reused for every candidate. chosenDate therefore carries over between
     * openings until setPrescription clamps it.
     */
    public static class ChangePrescriptionPopup extends BasicPopup {
        public TextView dosageView;
        public TextView expDateView;
        public DatePicker datePicker;
        public TextView submitButton;
        public Date chosenDate;

        public ChangePrescriptionPopup(Context context) {
            super(context, true);
        }

        public ChangePrescriptionPopup(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ChangePrescriptionPopup(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void initWidget() {
            super.initWidget();

            inflateContentView(R.layout.popup_dosage_change_select_date);
            dosageView = rootView.findViewById(R.id.dosage);
            expDateView = rootView.findViewById(R.id.exp);
            datePicker = rootView.findViewById(R.id.date_picker);
            submitButton = rootView.findViewById(R.id.submit);
        }

        /**
         * Limits the picker to a range and selects a date inside it. Taking today as day 0: the
         * minimum is day 2 at the current time of day. The maximum is day 365, unless the next
         * prescription expires in the future, in which case its expiry replaces that cap.
         */
        public void setPrescription(Prescription lastPrescription, Prescription nextPrescription) {
            if (lastPrescription == null) {
                return;
            }

            Calendar minCal = Calendar.getInstance();
            minCal.add(Calendar.DAY_OF_MONTH, 2);
            datePicker.setMinDate(minCal.getTimeInMillis());

            Calendar maxCal = Calendar.getInstance();
            maxCal.add(Calendar.YEAR, 1);
            // An expiry 90 days out caps the picker at day 90. A past or zero expiry keeps the
            // one-year cap.
            if (nextPrescription != null) {
                long expireDate = nextPrescription.getExpireDate();
                long now = System.currentTimeMillis();
                if (expireDate > now) {
                    maxCal.setTimeInMillis(expireDate);
                }
            }
            datePicker.setMaxDate(maxCal.getTimeInMillis());

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(minCal.getTimeInMillis());

            // An earlier pick is kept when the popup opens again. It is clamped to the new minimum
            // and maximum, so chosenDate matches what the picker shows.
            if (chosenDate != null) {
                cal.setTime(chosenDate);
                if (cal.before(minCal)) {
                    cal.setTimeInMillis(minCal.getTimeInMillis());
                }
                if (cal.after(maxCal)) {
                    cal.setTimeInMillis(maxCal.getTimeInMillis());
                }
                chosenDate = cal.getTime();
            } else {
                chosenDate = cal.getTime();
            }

            // Each change in the picker replaces chosenDate. set(y, m, d) keeps the current time
            // of day in the new date.
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    (picker, y, m, d) -> {
                        Calendar cal2 = Calendar.getInstance();
                        cal2.set(y, m, d);
                        chosenDate = cal2.getTime();
                    });
        }

        /**
         * Copies the texts the candidate row is showing, not values from the prescription.
         */
        public void setDosage(String dosage, String expDate) {
            dosageView.setText(dosage);
            expDateView.setText(expDate);
        }
    }

    /**
     * One row per switchable prescription. obj must be the fragment for the change button and the
     * visit lookup to do anything.
     */
    public static class CandidatePrescriptionVH extends BasicViewHolder<Prescription> {
        public TextView dosageView;
        public TextView expDateView;
        public TextView changeButton;
        protected TeaDocVisitData visit;
        protected Prescription prescription;
        protected DebugTextView debugTextView;

        public CandidatePrescriptionVH(Context context) {
            super(context, R.layout.layout_dosage_change_selection_item);
        }

        @Override
        public void initView(View itemView) {
            debugTextView = findViewById(R.id.debug);
            dosageView = findViewById(R.id.dosage);
            expDateView = findViewById(R.id.exp);
            changeButton = findViewById(R.id.change);

            // Hands the row to the fragment, which opens the date popup for this candidate.
            changeButton.setOnClickListener(view -> {
                if (obj instanceof DosageChangeSelectionFragment) {
                    ((DosageChangeSelectionFragment)obj).showChangePrescriptionPopup(this);
                }
            });

            dosageView.setOnClickListener(v -> {
                if (visit == null || visit.getValidPrescriptions() == null) {
                    return;
                }

                PrescriptionFormulasPopup.showPopup(v, visit.getValidPrescriptions());
            });

            // Debug hooks show the raw visit and prescription behind this row.
            DebugTools.setViewDebug(dosageView, (view)->{
                DebugTools.seeDebugData(getContext(), visit);
            }, "Visit");
            DebugTools.setViewDebug(changeButton, (view)->{
                DebugTools.seeDebugData(getContext(), prescription);
            }, "Prescription");
        }

        /**
         * Besides storing the data, it fills the external id label and expiry, then tries to
         * attach a visit that is already cached.
         */
        @Override
        public void setData(Prescription data) {
            super.setData(data);

            if (data != null) {
                prescription = data;
                debugTextView.setText(String.valueOf(data.getExternalId()));

                long expireDate = data.getExpireDate();
                // Uses the same expiry rule as the current prescription: zero or below shows a
                // blank label.
                if (expireDate > 0) {
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    expDateView.setText(String.format("Expires on %s", df.format(new Date(expireDate))));
                } else {
                    expDateView.setText("");
                }

                if (obj instanceof DosageChangeSelectionFragment) {
                    setVisit(((DosageChangeSelectionFragment)obj).getVisitById(data.getExternalId()));
                }

                // Puts a placeholder label in place when no dosage is available.
                if (TextUtils.isEmpty(dosageView.getText().toString())) {
                    dosageView.setText("Prescription");
                }
            }
        }

        /**
         * Returns an empty string when no data is set, so getVisitById just finds nothing.
         */
        public String getExtId() {
            if (mData != null) {
                return mData.getExternalId();
            }
            return "";
        }

        /**
         * A row stays visible only when its visit has non-empty dosage text. Otherwise it is
         * hidden until the debug long-click on the title bar reveals it.
         */
        public void setVisit(TeaDocVisitData visit) {
            this.visit = visit;

            if (visit != null) {
                String dosageStr = visit.getAllDosageCategoryWithDot();
                if (!TextUtils.isEmpty(dosageStr)) {
                    dosageView.setText(dosageStr);
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
