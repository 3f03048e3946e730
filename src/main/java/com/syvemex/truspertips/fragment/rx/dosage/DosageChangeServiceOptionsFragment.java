/*
 * Lets the user choose how to request a dosage change for an existing visit or prescription: a
 * prescription-only change or one with a doctor consultation, each with its own price. initData
 * resolves the visit id and prices from the arguments. initDataAfterSetEvent loads the visit from
 * the server if it was not passed in. setEvent keeps exactly one option checked and lets the user
 * pick another SKU. start asks the server for a dosage-change visit tied to the current one, then
 * opens the next screen based on how far that new visit has progressed.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.enurse.ChangeRefillOptionV2Fragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocSkuWrapper;
import com.syvemex.truspertips.model.teadoc.TeaDocTreatmentData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state sits in fields. extId, teaVisit and prescription come from the arguments or the
 * server. sku and skuId change when the user picks another refill option, and the fee fields drive
 * the two price labels.
 */
public class DosageChangeServiceOptionsFragment extends BasicFragment {

    protected View dosageLayout;
    protected ImageView imageView;
    protected TextView dosageView;
    protected TextView expDateView;
    protected TextView editRefillOptionView;

    private View prescriptionOnlyLayout;
    private CheckBox prescriptionOnlyCheckBox;
    private TextView prescriptionOnlyTextView;
    private TextView prescriptionOnlyPriceView;

    private View consultationLayout;
    private CheckBox consultationCheckBox;
    private TextView consultationTextView;
    private TextView consultationPriceView;
    private View consultationTipView;

    private TextView startButton;

    private String extId;
    private TeaDocVisitData teaVisit;
    private Prescription prescription;
    /**
     * Starts from the app config value and is replaced by the prescription item's price only when
     * that price is above zero.
     */
    private double prescriptionOnlyFee;
    /**
     * Config total of prescription-only fee plus consultation fee, for example 20 + 30 = 50,
     * unless the prescription item supplies its own positive change-dosage price.
     */
    private double doctorConsultationFee;
    /**
     * Filled in by updateVisit and reused by updateBySku, so a SKU picked before the visit loads
     * shows whatever value is held at that moment.
     */
    private String dosage;
    private String skuId;

    /**
     * Set only through updateBySku; start prefers its service category and wraps it in place of
     * the prescription's selected SKU.
     */
    private Sku sku;

    @Override
    protected void initView() {

        dosageLayout = findViewById(R.id.dosage_layout);

        imageView = (ImageView) findViewById(R.id.image);
        dosageView = (TextView) findViewById(R.id.dosage);

        expDateView = (TextView) findViewById(R.id.exp);
        editRefillOptionView = (TextView) findViewById(R.id.edit_refill_option);
        // Underlining the paint makes the refill-option text read as a tappable link.
        editRefillOptionView.getPaint().setUnderlineText(true);

        prescriptionOnlyLayout = findViewById(R.id.prescription_only_layout);
        prescriptionOnlyCheckBox = (CheckBox) findViewById(R.id.prescription_only_check);
        prescriptionOnlyTextView = (TextView) findViewById(R.id.prescription_only_text);
        prescriptionOnlyPriceView = (TextView) findViewById(R.id.prescription_only_price);

        consultationLayout = findViewById(R.id.consultation_layout);
        consultationCheckBox = (CheckBox) findViewById(R.id.consultation_check);
        consultationTextView = (TextView) findViewById(R.id.consultation_text);
        consultationPriceView = (TextView) findViewById(R.id.consultation_price);
        consultationTipView = findViewById(R.id.consultation_info);

        startButton = (TextView) findViewById(R.id.start);
    }

    @Override
    protected void initData() {
        setTitle(getContext().getResources().getText(R.string.request_dosage_change));

        // Any of the three arguments may be missing; the checks below fill extId from whichever
        // source is present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            extId = bundle.getString("visitId");
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            prescription = (Prescription) bundle.getSerializable("prescription");
        }
        // Fallback order for the id is the explicit argument, then teaVisit.getI() as a string,
        // then the prescription's external id.
        if (TextUtils.isEmpty(extId)) {
            if (teaVisit != null) {
                extId = String.valueOf(teaVisit.getI());
            } else if (prescription != null) {
                extId = prescription.getExternalId();
            }
        }

        // Without an id there is nothing to fetch or submit, so the screen closes before logging
        // analytics or setting prices.
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("Step", "Visit Options");
        if (teaVisit != null) {
            params.put("Type", teaVisit.getRxTypeStr());
        }
        GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", params);

        prescriptionOnlyFee = AppConfigHelper.getPrescriptionOnlyFee();
        doctorConsultationFee = prescriptionOnlyFee + AppConfigHelper.getDoctorConsultationFee();

        if (prescription != null) {
            long expireTimestamp = prescription.getExpireDate();
            if (expireTimestamp > 0) {
                // The suffix turns "Expire%s" into "Expires" for a future timestamp or "Expired"
                // for a past one, followed by the date in MM/dd/yyyy form. A zero or negative
                // timestamp clears the label.
                String expString = expireTimestamp > System.currentTimeMillis() ? "s" : "d";
                expString = String.format("Expire%s on %s", expString, new SimpleDateFormat("MM/dd/yyyy").format(new Date(expireTimestamp)));
                expDateView.setText(expString);
            } else {
                expDateView.setText("");
            }

            TaImageLoader.load2(getContext(), prescription.getProductImgUrl(), imageView);
            dosageView.setText(prescription.getProductName());

            Prescription.PrescriptionItem prescriptionItem = prescription.getFirstItem();
            if (prescriptionItem != null) {
                double changeDosageWithoutDoctorConsultSkuPrice = prescriptionItem.getChangeDosageWithoutDoctorConsultSkuPrice();
                double changeDosageSkuPrice = prescriptionItem.getChangeDosageSkuPrice();
                // Only positive item prices override the config fees, so a zero price leaves the
                // defaults from above in place.
                if (changeDosageWithoutDoctorConsultSkuPrice > 0) {
                    prescriptionOnlyFee = changeDosageWithoutDoctorConsultSkuPrice;
                }
                if (changeDosageSkuPrice > 0) {
                    doctorConsultationFee = changeDosageSkuPrice;
                }
            }
            skuId = prescription.getSkuId();

            // The refill-option link is hidden only when the prescription has no other SKU and is
            // not of the rosacea type; in every other case it stays visible.
            if (!prescription.hasAnotherSku() && !prescription.isRosaceaType()) {
                editRefillOptionView.setVisibility(View.GONE);
            } else {
                editRefillOptionView.setVisibility(View.VISIBLE);
            }
        }

        // Prices are written after any override, so the labels always match the fees that were
        // finally chosen.
        prescriptionOnlyPriceView.setText("$" + TrusperUtils.formatPriceToEqualInt(prescriptionOnlyFee));
        consultationPriceView.setText("$" + TrusperUtils.formatPriceToEqualInt(doctorConsultationFee));
    }

    @Override
    protected void initDataAfterSetEvent() {
        // setDefaultOption does nothing while teaVisit is null. If the visit was not passed in, it
        // is fetched behind a progress spinner, and updateVisit applies the default once the
        // response arrives.
        super.initDataAfterSetEvent();
        setDefaultOption();
        if (teaVisit == null) {
            TrusperUtils.showEmptyProgress(getContext());
            getTeaDocVisitDetail();
        } else {
            updateVisit();
        }
    }

    /**
     * Pre-selects prescription-only while teaVisit.getCet() is later than the current time, and
     * otherwise pre-selects the consultation option.
     */
    protected void setDefaultOption() {
        if (teaVisit != null) {
            if (teaVisit.getCet() > System.currentTimeMillis()) {
                prescriptionOnlyCheckBox.setChecked(true);
            } else {
                consultationCheckBox.setChecked(true);
            }
            updateButton();
        }
    }

    @Override
    protected void setEvent() {
        // Keeps the two boxes mutually exclusive. Checking one sets the other false, and
        // unchecking one sets the other true. For example, unchecking consultation leaves
        // prescription-only checked. CompoundButton only notifies on a real state change, so the
        // nested setChecked calls stop after one extra pass.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            if (isChecked) {
                prescriptionOnlyCheckBox.setChecked(buttonView == prescriptionOnlyCheckBox);
                consultationCheckBox.setChecked(buttonView == consultationCheckBox);
            } else {
                prescriptionOnlyCheckBox.setChecked(buttonView != prescriptionOnlyCheckBox);
                consultationCheckBox.setChecked(buttonView != consultationCheckBox);
            }

            // A background of 0 removes the drawable from the selected row; the unselected row
            // gets the light-gray stroke outline.
            prescriptionOnlyLayout.setBackgroundResource(prescriptionOnlyCheckBox.isChecked() ? 0 : R.drawable.round_5_up_light_gray_bg_stroke);
            consultationLayout.setBackgroundResource(consultationCheckBox.isChecked() ? 0 : R.drawable.round_5_down_light_gray_bg_stroke);

            updateButton();
        };
        prescriptionOnlyCheckBox.setOnCheckedChangeListener(listener);
        consultationCheckBox.setOnCheckedChangeListener(listener);

        // Tapping anywhere in a row only checks its box; the shared listener then clears the other
        // box.
        prescriptionOnlyLayout.setOnClickListener(view -> {
            prescriptionOnlyCheckBox.setChecked(true);
        });
        consultationLayout.setOnClickListener(view -> {
            consultationCheckBox.setChecked(true);
        });
        startButton.setOnClickListener(view -> {
            start();
        });

        consultationTipView.setOnClickListener(view -> {
            SimplePopupWindow simplePopupWindow = new SimplePopupWindow(getContext());
            simplePopupWindow.setAboveMode(false);
            simplePopupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
            // The popup width is the screen width minus 80dp.
            simplePopupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80));
            simplePopupWindow.getContentTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            simplePopupWindow.setContentText("This allows you to ask the doctor medical related questions for the 60-Day period.");
            simplePopupWindow.showPopupAtLocation(view, 0, -5);
        });
        editRefillOptionView.setOnClickListener(view -> {
            // Needs a prescription to know the product, and a BasicActivity to receive the result
            // callback.
            if (prescription == null || !(getContext() instanceof BasicActivity)) {
                return;
            }
            ((BasicActivity) getContext()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String id = data.getStringExtra(Constants.INTENT_SKU_ID);
                        Sku sku = (Sku) data.getSerializableExtra("sku");
                        if (sku != null) {
                            skuId = sku.getId();
                            updateBySku(sku);
                        } else {
                            skuId = id;
                            if (prescription.getProduct() != null) {
                                updateBySku(prescription.getProduct().getSkuBySkuId(id));
                            }
                        }
                    }
                }
            });
            ChangeRefillOptionV2Fragment.show(getContext(), prescription.getProductId(), skuId, null, 100);
        });
    }

    /**
     * Stores the chosen SKU and its id. It relabels the dosage view with the SKU's spec1 and the
     * current dosage, and swaps the image. Empty spec1 or image values leave the existing text or
     * image as they were.
     */
    public void updateBySku(Sku sku) {
        if (sku != null) {
            this.sku = sku;

            skuId = sku.getId();

            String spec1 = sku.getSpec1();
            if (!TextUtils.isEmpty(spec1)) {
                TrusperUtils.setTextViewHtml(dosageView, String.format("<b>%s:</b> %s", spec1, dosage));
            }

            String img = sku.getImg();
            if (!TextUtils.isEmpty(img)) {
                TaImageLoader.load2(getContext(), img, imageView);
            }
        }
    }

    /**
     * Start is enabled only while one of the two options is checked.
     */
    protected void updateButton() {
        startButton.setEnabled(prescriptionOnlyCheckBox.isChecked() || consultationCheckBox.isChecked());
    }

    protected void getTeaDocVisitDetail() {
        // The lambda given to the callback re-issues this same request, so the base callback can
        // retry it.
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getTeaDocVisitDetail();
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof TeaDocVisitData) {
                    teaVisit = (TeaDocVisitData) obj;
                    // The visit is stored even if the screen is gone; views are only touched while
                    // the context is still valid.
                    if (isContextValid()) {
                        updateVisit();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                // On a 401 a login popup appears. Logging in retries the fetch, and dismissing the
                // popup closes the screen. Other failures only end in onFinish hiding the
                // progress.
                if (result != null && result.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) DosageChangeServiceOptionsFragment.this.getActivity(), 100, () -> getTeaDocVisitDetail(), () -> {
                        finishInstantly();
                    });
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Publishes the loaded visit to the shared TeaDocVisitListViewModel under extId and re-applies
     * the default option. It then builds the "name: dosage" label.
     */
    protected void updateVisit() {
        if (teaVisit != null) {
            SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);

            setDefaultOption();

            dosage = teaVisit.getSummaryDosage();
            String productName = "";
            if (prescription != null) {
                productName = prescription.getProductName();
            }
            // The first treatment entry only fills gaps: dosage if the summary dosage is empty,
            // and product name if the prescription gave none.
            List<TeaDocTreatmentData> tds = teaVisit.getTds();
            if (tds != null && !tds.isEmpty()) {
                TeaDocTreatmentData treatmentData = tds.get(0);
                if (TextUtils.isEmpty(dosage)) {
                    dosage = treatmentData.getExtraCategory();
                }
                if (TextUtils.isEmpty(productName)) {
                    productName = treatmentData.getExtraProductName();
                }
            }

            TrusperUtils.setTextViewHtml(dosageView, String.format("<b>%s:</b> %s", productName, dosage));
        }
    }

    protected void start() {
        // If the visit has not loaded yet, a tap only starts the fetch; the user must press Start
        // again once it arrives.
        if (teaVisit == null) {
            getTeaDocVisitDetail();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("Type", teaVisit.getRxTypeStr());
        params.put("Skip Doctor Consult", prescriptionOnlyCheckBox.isChecked() ? "1" : "0");
        GlobalAnalytics.getInstance().log("CLICK_START_CHANGE_PRESCRIPTION_BUTTON", params);

        TrusperUtils.showEmptyProgress(getContext());

        HashMap<String, String> codeVisitIdMap = new LinkedHashMap<>();
        ArrayList<Prescription> prescriptions = new ArrayList<>();
        ArrayList<TeaDocSkuWrapper> skuWrappers = new ArrayList<>();
        TeaDocSkuWrapper skuWrapper = null;
        // Category precedence: the visit's category, replaced by the prescription's, replaced by
        // the picked SKU's when that is non-empty.
        String serviceCategory = teaVisit.getRxServiceCategory();
        if (prescription != null) {
            serviceCategory = prescription.getRxServiceCategory();
            prescriptions.add(prescription);
        }
        if (sku != null) {
            String category = sku.getRxServiceCategory();
            if (!TextUtils.isEmpty(category)) {
                serviceCategory = category;
            }
            skuWrapper = new TeaDocSkuWrapper(sku);
        } else if (prescription != null) {
            skuWrapper = new TeaDocSkuWrapper(prescription.getSelectedSku());
        }
        // Maps the chosen category to the current visit id; it is passed on as codesVisitIdsOld.
        codeVisitIdMap.put(serviceCategory, extId);
        if (skuWrapper != null) {
            skuWrappers.add(skuWrapper);
            // The wrapper records the current visit as its old visit now; its new visit id is set
            // only after the server returns the dosage-change visit.
            skuWrapper.setOldVisitId(extId);
        }

        getOrCreateDosageChangeVisit(extId, serviceCategory, new LoginRunnable() {
            @Override
            public void run() {
                TrusperUtils.dismissProgress();
                // Only a TeaDocVisitData result leads to navigation; any other object just ends
                // with the progress dismissed.
                if (obj instanceof TeaDocVisitData) {
                    TeaDocVisitData switchVisit = (TeaDocVisitData) obj;
                    String visitId = String.valueOf(switchVisit.getI());
                    Bundle bundle = new Bundle();
                    bundle.putString("oldVisitId", extId);
                    bundle.putBoolean("skipDoctorConsult", prescriptionOnlyCheckBox.isChecked());
                    bundle.putString(Constants.INTENT_TITLE_TEXT, getTitle());
                    bundle.putString("visitId", visitId);
                    bundle.putBoolean("dosageChange", true);
                    bundle.putSerializable("teaVisit", switchVisit);
                    bundle.putBoolean("noProgress", true);
                    bundle.putSerializable("codesVisitIdsOld", codeVisitIdMap);
                    bundle.putSerializable("prescriptions", prescriptions);
                    // This list holds at most one wrapper here, so the new visit id is attached
                    // only in that single-wrapper case.
                    if (skuWrappers != null && skuWrappers.size() == 1) {
                        skuWrappers.get(0).setVisitId(visitId);
                    }
                    bundle.putSerializable("skuWrappers", skuWrappers);

                    // The new map pairs the returned visit's own category with its id, which can
                    // differ from the category sent in the request.
                    HashMap<String, String> newCodeVisitIdMap = new LinkedHashMap<>();
                    newCodeVisitIdMap.put(switchVisit.getRxServiceCategory(), visitId);
                    bundle.putSerializable("codesVisitIds", newCodeVisitIdMap);

                    // Routing follows the new visit's progress. An unfinished questionnaire goes
                    // first, then photo upload, then payment. A fully paid visit opens the
                    // prescription page, and if it is still pending review an alert comes first
                    // and the page opens after OK.
                    if (!switchVisit.isQuestionnaireQuestFinished()) {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesFragment.class, bundle, 0);
                    } else if (!switchVisit.isAssetQuestFinished()) {
                        IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, false);
                    } else if (!switchVisit.isPaid()) {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangePaymentV2Fragment.class, bundle, 0);
                    } else {
                        if (switchVisit.isPendingReview()) {
                            TrusperUtils.showAlertDialog(getContext(), "", "Your recent prescription change request is still in review, please wait for the result before starting another.", "OK", which -> {
                                IntentManager.FaceRx.viewPrescriptionPage(getContext(), bundle);
                            });
                        } else if (switchVisit.isReviewedButRejected()) {
                            IntentManager.FaceRx.viewPrescriptionPage(getContext(), bundle);
                        } else {
                            IntentManager.FaceRx.viewPrescriptionPage(getContext(), bundle);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a one-item JSON request in the form
     * {"vdl":{"list":[{"sd":{"ctg":categoryCode,"t":"CHANGE_DOSAGE"},"rvi":extId}]}}. It then
     * passes the first returned visit to runnable through setObj before running it.
     */
    protected void getOrCreateDosageChangeVisit(String extId, String categoryCode, LoginRunnable runnable) {
        JSONObject jsonObject = new JSONObject();

        JSONObject vdl = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject visit = new JSONObject();
            JSONObject sd = new JSONObject();
            sd.put("ctg", categoryCode);
            sd.put("t", "CHANGE_DOSAGE");
            visit.put("sd", sd);
            visit.put("rvi", extId);
            jsonArray.put(visit);
            vdl.put("list", jsonArray);
            jsonObject.put("vdl", vdl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = ApiServiceHelper.createJsonBody(jsonObject.toString());
        // The retry lambda re-sends the same request with the same arguments and callback.
        ApiFactory.getTeaDoctorApi().createBulkMergedVisits(Collections.EMPTY_MAP, body).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getOrCreateDosageChangeVisit(extId, categoryCode, runnable);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                if (obj instanceof TeaDocVisitDataList) {
                    List<TeaDocVisitData> dosageChanges = ((TeaDocVisitDataList) obj).getList();
                    if (runnable != null) {
                        // Only the first returned visit is used. An empty or null list never runs
                        // the callback, and onFinish still dismisses the progress.
                        if (dosageChanges != null && !dosageChanges.isEmpty()) {
                            runnable.setObj(dosageChanges.get(0));
                            runnable.run();
                        }
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                // handled401 comes from the base callback. When it is set, the failure dialog is
                // skipped.
                if (handled401) {
                    return;
                }
                TrusperUtils.showApiFailedDialog(DosageChangeServiceOptionsFragment.this.getContext(), "Operation failed.", result);
                TrusperUtils.dismissProgress();
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                super.onFinish(result, obj);
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dosage_change_service_options;
    }
}
