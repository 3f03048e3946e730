/*
 * Shows the renew-prescription choice screen, where the user picks between renewing the
 * prescription alone or renewing with a doctor consultation. The visit id, visit,
 * category-to-old-visit map and SKU wrappers come from the fragment arguments.
 * getTeaDocVisitDetail refreshes the visit and updateVisit fills the doctor card. start posts one
 * bulk RENEW request for the visit's category plus the map's other categories. It then routes by
 * the first returned visit's state to the questionnaire, photo upload, payment or prescription
 * page. extId and teaVisit are shared across these steps, and start does nothing until teaVisit is
 * set.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.fragment.rx.RenewPrescriptionPaymentV2Fragment;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionAnnualCheckupFragment;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionSelectionFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocDoctorInfoData;
import com.syvemex.truspertips.model.teadoc.TeaDocSkuWrapper;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DebugClassPage(new_version = RenewPrescriptionAnnualCheckupFragment.class)
public class RenewPrescriptionPrevFragment extends BasicFragment {

    /**
     * Doctor card views, filled by updateVisit; the card is hidden when the visit has no adud.
     */
    private View doctorLayout;
    private ImageView doctorAvatar;
    private TextView doctorNameView;
    private TextView doctorDomainView;
    @Deprecated
    private View doctorScoreLayout;
    @Deprecated
    private TextView doctorScoreView;
    @Deprecated
    private RatingBar doctorRatingBar;

    /**
     * Prescription-only option; its checked state becomes the skipDoctorConsult flag and the "Skip
     * Doctor Consult" analytics value in start.
     */
    private View prescriptionOnlyLayout;
    private CheckBox prescriptionOnlyCheckBox;
    private TextView prescriptionOnlyTextView;
    private TextView prescriptionOnlyPriceView;

    /**
     * Consultation option; consultationTipView opens an explanatory popup.
     */
    private View consultationLayout;
    private CheckBox consultationCheckBox;
    private TextView consultationTextView;
    private TextView consultationPriceView;
    private View consultationTipView;

    /**
     * Enabled by updateButton only while one of the two options is checked.
     */
    private TextView startButton;
    private TextView start3MinView;

    /**
     * Id of the visit being renewed: the "visitId" argument, else teaVisit's id. If it stays
     * empty, initData closes the fragment; otherwise start sends it as the old visit id.
     */
    private String extId;
    /**
     * Starts as the "teaVisit" argument and is replaced by the fetched detail; start returns early
     * while it is null.
     */
    private TeaDocVisitData teaVisit;
    private String skuId;
    /**
     * Category code to old visit id. Used for the "Types" analytics value, for correcting the
     * category in start, and for the extra items in the bulk renew request.
     */
    private HashMap<String, String> codeVisitIdMapOld;
    /**
     * Wrappers whose oldVisitId matches a returned visit's getRvi value get their visit id
     * rewritten to that visit's new id in start.
     */
    private ArrayList<TeaDocSkuWrapper> skuWrappers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_renew_prescription_prev, null);

        // Analytics parameters for the RENEW_PRESCRIPTION event; "Types" is added only when the
        // category map was passed.
        HashMap<String, String> params = new HashMap<>();
        params.put("Step", "Start");
        final Bundle extras = getArguments();
        if (extras != null) {
            extId = extras.getString("visitId");
            teaVisit = (TeaDocVisitData) extras.getSerializable("teaVisit");
            skuId = extras.getString(Constants.INTENT_SKU_ID);
            codeVisitIdMapOld = (HashMap<String, String>) extras.getSerializable("codesVisitIdsOld");
            skuWrappers = (ArrayList<TeaDocSkuWrapper>) extras.getSerializable("skuWrappers");
        }
        // Falls back to the passed visit's own id when no "visitId" argument was given.
        if (TextUtils.isEmpty(extId) && teaVisit != null) {
            extId = String.valueOf(teaVisit.getI());
        }
        // Builds "code(visitId)" pairs, e.g. {"A":"12","B":"34"} gives "A(12),B(34)"; the order
        // follows HashMap iteration, not insertion.
        if (codeVisitIdMapOld != null) {
            final List<String> ids = new ArrayList<>();
            final Set<String> codes = codeVisitIdMapOld.keySet();
            for (String code : codes) {
                String visitId = codeVisitIdMapOld.get(code);
                ids.add(String.format("%s(%s)", code, visitId));
            }
            params.put("Types", TextUtils.join(",", ids));
        }

        GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", params);

        return rootView;
    }

    /**
     * Looks up every view field from rootView; later methods use these fields without null checks.
     */
    @Override
    protected void initView() {
        doctorLayout = findViewById(R.id.doctor_layout);
        doctorAvatar = (ImageView) findViewById(R.id.doctor_avatar);
        doctorNameView = (TextView) findViewById(R.id.doctor_name);
        doctorDomainView = (TextView) findViewById(R.id.doctor_domain);
        doctorScoreLayout = findViewById(R.id.doctor_score_layout);
        doctorScoreView = (TextView) findViewById(R.id.doctor_score);
        doctorRatingBar = (RatingBar) findViewById(R.id.doctor_rating_star);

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
        start3MinView = (TextView) findViewById(R.id.start_3_min);
    }

    @Override
    protected void initData() {
        setTitle("Renew Prescription");

        // Without a visit id nothing can be fetched or renewed, so the fragment closes at once.
        if (TextUtils.isEmpty(extId)) {
            finishInstantly();
            return;
        }

        // Default prices come from app config, with the consultation option costing the
        // prescription-only fee plus the consultation fee. For example, 20 and 30 give 20 and 50.
        double prescriptionOnlyFee = AppConfigHelper.getPrescriptionOnlyFee();
        double renewSkuPrice = prescriptionOnlyFee + AppConfigHelper.getDoctorConsultationFee();
        final Bundle args = getArguments();
        if (args != null) {
            final Prescription prescription = (Prescription) args.getSerializable("prescription");
            if (prescription != null) {
                final Prescription.PrescriptionItem item = prescription.getFirstItem();
                if (item != null) {
                    final double oldPrice = item.getRenewWithoutDoctorConsultSkuPrice();
                    final double newPrice = item.getRenewSkuPrice();
                    // Only positive prices from the prescription's first item override the
                    // defaults; a zero or negative price keeps the config value. The consultation
                    // price is replaced as a whole, not added to.
                    if (oldPrice > 0) {
                        prescriptionOnlyFee = oldPrice;
                    }
                    if (newPrice > 0) {
                        renewSkuPrice = newPrice;
                    }
                }
            }
        }
        prescriptionOnlyPriceView.setText("$" + TrusperUtils.formatPrice3(prescriptionOnlyFee));
        consultationPriceView.setText("$" + TrusperUtils.formatPrice3(renewSkuPrice));

        // The progress indicator is dismissed in the visit request's onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        getTeaDocVisitDetail();
    }

    @Override
    protected void initDataAfterSetEvent() {
        super.initDataAfterSetEvent();

        // Preselects prescription-only. If setEvent's listener is already attached, this change
        // runs it, setting the backgrounds and the start button state.
        prescriptionOnlyCheckBox.setChecked(true);
    }

    @Override
    protected void setEvent() {
        // In debug builds, a long press on the title opens RenewPrescriptionSelectionFragment with
        // the same arguments.
        if (DebugTools.shouldShowDebugTool()) {
            setDebugTitleBarLongClick(v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionSelectionFragment.class, getArguments(), 0);
                return true;
            });
        }

        // Makes the two boxes act as a radio pair. Checking one unchecks the other, and unchecking
        // one checks the other, so one stays checked after each user change. The nested setChecked
        // calls re-enter this listener, but CompoundButton only notifies on a real change, so the
        // recursion stops after one level. For example, checking consultation unchecks
        // prescription-only, and the re-entered call changes nothing further.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            if (isChecked) {
                prescriptionOnlyCheckBox.setChecked(buttonView == prescriptionOnlyCheckBox);
                consultationCheckBox.setChecked(buttonView == consultationCheckBox);
            } else {
                prescriptionOnlyCheckBox.setChecked(buttonView != prescriptionOnlyCheckBox);
                consultationCheckBox.setChecked(buttonView != consultationCheckBox);
            }

            // The selected option drops its background (0); the unselected one gets the gray
            // stroke drawable.
            prescriptionOnlyLayout.setBackgroundResource(prescriptionOnlyCheckBox.isChecked() ? 0 : R.drawable.round_5_up_light_gray_bg_stroke);
            consultationLayout.setBackgroundResource(consultationCheckBox.isChecked() ? 0 : R.drawable.round_5_down_light_gray_bg_stroke);

            updateButton();
        };
        prescriptionOnlyCheckBox.setOnCheckedChangeListener(listener);
        consultationCheckBox.setOnCheckedChangeListener(listener);

        // Tapping a row selects its option. Tapping the row that is already selected fires no
        // change, so it stays selected.
        prescriptionOnlyLayout.setOnClickListener(v -> prescriptionOnlyCheckBox.setChecked(true));
        consultationLayout.setOnClickListener(v -> consultationCheckBox.setChecked(true));

        startButton.setOnClickListener(v -> start());
        TrusperUtils.delegateClick(doctorLayout, doctorDomainView);

        // Popup below the tip icon, 40dp from the edge and as wide as the screen minus 80dp,
        // explaining the 60-day consultation.
        consultationTipView.setOnClickListener(v -> {
            SimplePopupWindow window = new SimplePopupWindow(getContext());
            window.setAboveMode(false);
            window.setMarginOffset(TrusperUtils.dip2px(getContext(), 40.0F));
            window.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80.0F));
            window.getContentTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            window.setContentText("This allows you to ask your doctor medical related questions for a 60-Day period.");
            window.showPopupAtLocation(v, 0, -5);
        });
    }

    protected void updateButton() {
        startButton.setEnabled(prescriptionOnlyCheckBox.isChecked() || consultationCheckBox.isChecked());
    }

    /**
     * Fetches the visit by extId. The lambda passed to the callback re-runs this same request.
     */
    protected void getTeaDocVisitDetail() {
        ApiFactory.getTeaDoctorApi().getVisit(extId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getTeaDocVisitDetail();
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof TeaDocVisitData) {
                    teaVisit = (TeaDocVisitData) data;
                    // teaVisit is stored even if the screen is gone; only the view update needs a
                    // valid context.
                    if (isContextValid()) {
                        updateVisit();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                // Only a 401 is handled here: the login popup either retries the fetch or closes
                // the fragment. Other failure codes get no handling in this override.
                if (result != null && result.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup((BasicActivity) RenewPrescriptionPrevFragment.this.getActivity(), 100, () -> {
                        getTeaDocVisitDetail();
                    }, () -> {
                        finishInstantly();
                    });
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Pushes the visit into the TeaDocVisitListViewModel live data keyed by extId, then updates
     * the doctor card.
     */
    protected void updateVisit() {
        if (teaVisit == null) {
            return;
        }
        SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);

        final TeaDocUserData adud = teaVisit.getAdud();
        if (adud == null) {
            doctorLayout.setVisibility(View.GONE);
        } else {
            doctorLayout.setVisibility(View.VISIBLE);
            // Avatar and domain start hidden; the avatar is shown only when doctor info exists,
            // and the domain stays hidden in both branches.
            doctorAvatar.setVisibility(View.GONE);
            doctorDomainView.setVisibility(View.GONE);
            // Adds the "Dr. " prefix once: " X " becomes "Dr. X", while "Dr. X" is left unchanged.
            String name = adud.getFullName().trim();
            if (!name.startsWith("Dr. ")) {
                name = "Dr. " + name;
            }
            doctorNameView.setText(name);
            start3MinView.setText(String.format("Start your 3-min online doctor visit with %s.", name));

            final TeaDocDoctorInfoData info = adud.getDid();
            if (info != null) {
                TaImageLoader.load2(getContext(), info.getPiu(), doctorAvatar);
                doctorAvatar.setVisibility(View.VISIBLE);
                doctorDomainView.setVisibility(View.GONE);
            }
        }
    }

    protected void start() {
        if (teaVisit == null) {
            return;
        }

        // Analytics for the start click; "Skip Doctor Consult" is "1" when prescription-only is
        // chosen.
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", teaVisit.getRxTypeStr());
        params.put("Skip Doctor Consult", prescriptionOnlyCheckBox.isChecked() ? "1" : "0");
        GlobalAnalytics.getInstance().log("CLICK_START_RENEW_PRESCRIPTION_BUTTON", params);

        // Copies all arguments so the next screens also get the prescription, SKU id and other
        // inputs, then overrides the renew flags.
        final Bundle extras = new Bundle();
        if (getArguments() != null) {
            extras.putAll(getArguments());
        }
        extras.putString("oldVisitId", extId);
        extras.putBoolean("renew", true);
        extras.putBoolean("skipDoctorConsult", prescriptionOnlyCheckBox.isChecked());
        extras.putString(Constants.INTENT_TITLE_TEXT, "Renew Prescription");

        TrusperUtils.showEmptyProgress(getContext());

        // If a map entry's visit id equals this visit's id but its code differs from the visit's
        // category, the map code is used. For example, visit 12 in category "A" with map
        // {"B":"12"} sends category "B". If several entries match, the last one iterated wins.
        String category = teaVisit.getRxServiceCategory();
        if (codeVisitIdMapOld != null && !codeVisitIdMapOld.isEmpty()) {
            final Set<String> codes = codeVisitIdMapOld.keySet();
            for (String code : codes) {
                String visitId = codeVisitIdMapOld.get(code);
                if (String.valueOf(teaVisit.getI()).equals(visitId) && !String.valueOf(code).equals(category)) {
                    LogUtils.d(TAG, String.format("Fix rxServiceCategory from %s to %s.", category, code));
                    category = code;
                }
            }
        }

        // getOrCreateRenewVisit sets obj to the first returned visit and obj0 to the whole list
        // before calling run.
        getOrCreateRenewVisit(extId, category, new LoginRunnable() {
            @Override
            public void run() {
                TrusperUtils.dismissProgress();

                if (obj instanceof TeaDocVisitData) {
                    final TeaDocVisitData visit = (TeaDocVisitData) obj;

                    // Bundle for the next screen, pointing at the new visit instead of the old
                    // one.
                    final Bundle bundle = new Bundle();
                    bundle.putAll(extras);
                    bundle.putString("visitId", String.valueOf(visit.getI()));
                    bundle.putBoolean("renew", true);
                    bundle.putSerializable("teaVisit", visit);
                    bundle.putBoolean("noProgress", true);

                    // Id of the first returned visit whose asset quest is unfinished; 0 means
                    // there is none.
                    int assetQuestRvi = 0;
                    if (obj0 instanceof List) {
                        final List<TeaDocVisitData> list = (List<TeaDocVisitData>) obj0;
                        if (list != null && !list.isEmpty()) {
                            // Maps each category to its new visit id in response order. A repeated
                            // category keeps its first position but takes the last id.
                            LinkedHashMap<String, String> codeVisitIds = new LinkedHashMap<>();
                            for (TeaDocVisitData data : list) {
                                // rvi holds the returned visit's own id and vid its getRvi value.
                                // Wrappers are matched on vid and given rvi, visits with vid <= 0
                                // are skipped, and only the first matching wrapper per visit is
                                // updated.
                                final int rvi = data.getI();
                                final int vid = data.getRvi();
                                final String ctg = data.getRxServiceCategory();
                                codeVisitIds.put(ctg, String.valueOf(rvi));
                                if (!data.isAssetQuestFinished() && assetQuestRvi <= 0) {
                                    assetQuestRvi = rvi;
                                }
                                if (skuWrappers != null && !skuWrappers.isEmpty()) {
                                    if (vid <= 0) {
                                        continue;
                                    }
                                    final String oldVisitId = String.valueOf(vid);
                                    for (TeaDocSkuWrapper wrapper : skuWrappers) {
                                        if (oldVisitId.equals(wrapper.oldVisitId)) {
                                            wrapper.setVisitId(String.valueOf(rvi));
                                            break;
                                        }
                                    }
                                }
                            }
                            // codesVisitIds and the updated skuWrappers are added only when the
                            // response list is non-empty.
                            bundle.putSerializable("codesVisitIds", codeVisitIds);

                            if (skuWrappers != null) {
                                bundle.putSerializable("skuWrappers", skuWrappers);
                            }
                        }
                    }

                    // Routes in priority order: unfinished questionnaire, then unfinished asset
                    // quest on this visit or any returned visit, then unpaid, else the
                    // prescription page. For example, if visit 50 is complete but 51 lacks assets,
                    // the photo upload opens with visitId "51".
                    if (!visit.isQuestionnaireQuestFinished()) {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesFragment.class, bundle, 0);
                    } else if (!visit.isAssetQuestFinished() || assetQuestRvi > 0) {
                        if (assetQuestRvi > 0 && assetQuestRvi != visit.getI()) {
                            bundle.putString("visitId", String.valueOf(assetQuestRvi));
                        }
                        IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                    } else if (!visit.isPaid()) {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionPaymentV2Fragment.class, bundle, 0);
                    } else {
                        IntentManager.FaceRx.viewPrescriptionPage(getContext(), bundle);
                    }
                }
            }
        });
    }

    /**
     * Sends {"vdl":{"list":[...]}}, where each item is
     * {"sd":{"ctg":code,"t":"RENEW"},"rvi":oldId}. The chosen category comes first with
     * oldVisitId, followed by the map's other categories. A JSONException is only printed, and the
     * request is still sent with whatever was built.
     */
    protected void getOrCreateRenewVisit(final String oldVisitId, final String category, final LoginRunnable runnable) {
        JSONObject data = new JSONObject();
        JSONObject vdl = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            JSONObject sd = new JSONObject();
            sd.put("ctg", category);
            sd.put("t", "RENEW");
            item.put("sd", sd);
            item.put("rvi", oldVisitId);
            list.put(item);

            if (codeVisitIdMapOld != null && !codeVisitIdMapOld.isEmpty()) {
                final Set<String> codes = codeVisitIdMapOld.keySet();
                for (String code : codes) {
                    // The chosen category is already the first item, so its map entry is skipped
                    // to avoid sending it twice.
                    if (code.equals(category)) {
                        continue;
                    }
                    final String visitId = codeVisitIdMapOld.get(code);
                    JSONObject item2 = new JSONObject();
                    JSONObject sd2 = new JSONObject();
                    sd2.put("ctg", code);
                    sd2.put("t", "RENEW");
                    item2.put("sd", sd2);
                    item2.put("rvi", visitId);
                    list.put(item2);
                }
            }

            vdl.put("list", list);
            data.put("vdl", vdl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = ApiServiceHelper.createJsonBody(data.toString());
        // The lambda passed to the callback re-sends the same request with the same category and
        // runnable.
        ApiFactory.getTeaDoctorApi().createBulkMergedVisits(Collections.EMPTY_MAP, requestBody).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getOrCreateRenewVisit(oldVisitId, category, runnable);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);

                if (data instanceof TeaDocVisitDataList) {
                    final List<TeaDocVisitData> list = ((TeaDocVisitDataList) data).getList();
                    // The runnable runs only for a non-empty list; otherwise nothing navigates and
                    // onFinish just clears the progress.
                    if (runnable != null && list != null && !list.isEmpty()) {
                        runnable.setObj(list.get(0));
                        runnable.obj0 = list;
                        runnable.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);

                // handled401 comes from the base callback. The error dialog is shown only when
                // that 401 handling did not apply and the screen is still valid.
                if (!handled401 && isContextValid()) {
                    TrusperUtils.showApiFailedDialog(RenewPrescriptionPrevFragment.this.getContext(), RenewPrescriptionPrevFragment.this.getString(R.string.hey_doctor_api_failed_default_text), result);
                    TrusperUtils.dismissProgress();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                // Clears the progress shown by start after either outcome; the runnable may
                // already have dismissed it.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
