/*
 * Starts a prescription renewal: the start button sends one renewal request per earlier category
 * and routes the user to the next unfinished step of the returned visit. The arguments carry a
 * category-to-old-visit-id map and optional sku wrappers, which initData reads and logs. The click
 * handler shows a progress dialog, calls getOrCreateRenewVisit and continues in a LoginRunnable
 * that gets the first returned visit as obj and the whole list as obj0. The runnable builds a
 * bundle from the arguments plus the new visit ids, rewrites the sku wrappers' visit ids, then
 * opens the questionnaire, photo upload, payment or prescription screen.
 */
package com.syvemex.truspertips.fragment.rx.renew;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.fragment.enurse.RenewPrescriptionPrevFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.teadoc.TeaDocSkuWrapper;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DebugClassPage(related = RenewPrescriptionPrevFragment.class)
public class RenewPrescriptionAnnualCheckupFragment extends BasicFragment {

    protected TextView startButton;

    /**
     * Maps category code to the previous visit id, sent as "ctg" and "rvi" in the renewal request;
     * stays null when there are no arguments.
     */
    private HashMap<String, String> codeVisitIdMapOld;
    /**
     * Changed in place by the click callback, which sets each matched wrapper's new visit id
     * before passing the list on.
     */
    private ArrayList<TeaDocSkuWrapper> skuWrappers;

    @Override
    protected void initView() {
        startButton = (TextView) findViewById(R.id.start);
    }

    @Override
    protected void initData() {
        setTitle("Renew or Change Prescription");

        Bundle arguments = getArguments();
        if (arguments != null) {
            codeVisitIdMapOld = (HashMap<String, String>) arguments.getSerializable("codesVisitIdsOld");
            skuWrappers = (ArrayList<TeaDocSkuWrapper>) arguments.getSerializable("skuWrappers");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("Step", "Annual Checkup");
        if (codeVisitIdMapOld != null) {
            List<String> strings = new ArrayList<>();
            for (String key : codeVisitIdMapOld.keySet()) {
                // Each entry becomes "code(visitId)", so {A=12, B=15} logs "A(12),B(15)"; the
                // order follows HashMap iteration and is not fixed.
                strings.add(String.format("%s(%s)", key, codeVisitIdMapOld.get(key)));
            }
            params.put("Types", TextUtils.join(",", strings));
        }
        GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", params);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_renew_prescription_annual_checkup;
    }

    @Override
    protected void setEvent() {
        startButton.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("Step", "Annual Checkup");
            params.put("Skip Doctor Consult", "1");
            GlobalAnalytics.getInstance().log("CLICK_START_RENEW_PRESCRIPTION_BUTTON", params);

            Bundle extras = new Bundle();
            // Copies every argument so later screens still get codesVisitIdsOld and the original
            // skuWrappers; the three keys put next override any same-named arguments.
            if (getArguments() != null) {
                extras.putAll(getArguments());
            }
            extras.putBoolean("renew", true);
            extras.putBoolean("skipDoctorConsult", true);
            extras.putString(Constants.INTENT_TITLE_TEXT, "Prescription Renewal");
            // Dismissed in the runnable, in onFailed or in onFinish, whichever runs.
            TrusperUtils.showEmptyProgress(getContext());

            getOrCreateRenewVisit(new LoginRunnable() {

                @Override
                public void run() {

                    TrusperUtils.dismissProgress();
                    if (obj instanceof TeaDocVisitData) {
                        TeaDocVisitData teaDocVisitData = (TeaDocVisitData) obj;
                        String visitId = "" + teaDocVisitData.getI();

                        Bundle bundle = new Bundle();
                        bundle.putAll(extras);
                        bundle.putBoolean("renew", true);
                        bundle.putBoolean("noProgress", true);
                        bundle.putString("visitId", visitId);
                        // oldVisitId is set only for a positive rvi, so a visit with no earlier
                        // visit leaves the key out.
                        if (teaDocVisitData.getRvi() > 0) {
                            bundle.putString("oldVisitId", String.valueOf(teaDocVisitData.getRvi()));
                        }
                        bundle.putSerializable("teaVisit", teaDocVisitData);
                        // first visit whose photos are still missing
                        int assetQuestVisitId = 0;
                        // obj0 holds the full list from getOrCreateRenewVisit; obj is its first
                        // element.
                        if (obj0 instanceof List) {
                            List<TeaDocVisitData> visitDataList = (List<TeaDocVisitData>) obj0;
                            if (!visitDataList.isEmpty()) {
                                // LinkedHashMap keeps the server's visit order; a later visit with
                                // the same category overwrites the earlier id.
                                HashMap<String, String> codesVisitIds = new LinkedHashMap<>();
                                int id;
                                int rvi;
                                for (TeaDocVisitData teaVisit : visitDataList) {
                                    id = teaVisit.getI();
                                    rvi = teaVisit.getRvi();
                                    codesVisitIds.put(teaVisit.getRxServiceCategory(), String.valueOf(id));
                                    if (!teaVisit.isAssetQuestFinished()) {
                                        // Keeps the first visit without finished photos: for
                                        // visits 5 (done), 7 and 9 (both not done) it stays 7.
                                        if (assetQuestVisitId <= 0) {
                                            assetQuestVisitId = id;
                                        }
                                    }
                                    // A new visit is matched to a wrapper by its rvi equal to the
                                    // wrapper's oldVisitId string; only the first matching wrapper
                                    // is updated.
                                    if (skuWrappers != null && !skuWrappers.isEmpty() && rvi > 0) {
                                        String oldVisitId = String.valueOf(rvi);
                                        for (TeaDocSkuWrapper skuWrapper : skuWrappers) {
                                            if (oldVisitId.equals(skuWrapper.oldVisitId)) {
                                                skuWrapper.setVisitId(String.valueOf(id));
                                                break;
                                            }
                                        }
                                    }
                                }
                                bundle.putSerializable("codesVisitIds", codesVisitIds);

                                // The rewritten wrappers replace the copies from the arguments; if
                                // the list was empty the bundle keeps the originals.
                                if (skuWrappers != null) {
                                    bundle.putSerializable("skuWrappers", skuWrappers);
                                }
                            }
                        }

                        // Steps are checked in order: questionnaire, then photos, then payment,
                        // then the prescription page.
                        if (!teaDocVisitData.isQuestionnaireQuestFinished()) {
                            IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesFragment.class, bundle, 0);
                        } else if (!teaDocVisitData.isAssetQuestFinished() || assetQuestVisitId > 0) {
                            // With first visit 5 and assetQuestVisitId 7, visitId becomes "7" so
                            // the upload targets the visit still missing photos.
                            if (assetQuestVisitId > 0 && assetQuestVisitId != teaDocVisitData.getI()) {
                                bundle.putString("visitId", String.valueOf(assetQuestVisitId));
                            }
                            IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                        } else {
                            if (!teaDocVisitData.isPaid()) {
                                IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionPaymentV3Fragment.class, bundle, 0);
                            } else {
                                IntentManager.FaceRx.viewPrescriptionPage(getContext(), bundle);
                            }

                        }
                    }
                }
            });
        });
    }

    /**
     * Sends {"vdl":{"list":[{"sd":{"ctg":code,"t":"RENEW"},"rvi":oldId},...]}} with one entry per
     * map key, or an empty list when the map is null or empty. The runnable runs only on a
     * successful response holding a non-empty visit list.
     */
    protected void getOrCreateRenewVisit(LoginRunnable runnable) {
        JSONObject vdl = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            if (codeVisitIdMapOld != null && !codeVisitIdMapOld.isEmpty()) {
                for (String code : codeVisitIdMapOld.keySet()) {
                    String vi = codeVisitIdMapOld.get(code);
                    JSONObject jo = new JSONObject();
                    JSONObject sd = new JSONObject();
                    sd.put("ctg", code);
                    sd.put("t", "RENEW");
                    jo.put("sd", sd);
                    jo.put("rvi", vi);
                    list.put(jo);
                }
            }
            jsonObject.put("list", list);
            vdl.put("vdl", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = ApiServiceHelper.createJsonBody(vdl.toString());
        // The callback gets a lambda that repeats this same request with the same runnable.
        ApiFactory.getTeaDoctorApi().createBulkMergedVisits(Collections.emptyMap(), requestBody).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getOrCreateRenewVisit(runnable)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                if (obj instanceof TeaDocVisitDataList) {
                    TeaDocVisitDataList visitDataList = (TeaDocVisitDataList) obj;
                    List<TeaDocVisitData> list = visitDataList.getList();
                    // When the response is not a visit list or has no visits, nothing navigates
                    // and onFinish only clears the progress.
                    if (runnable != null && list != null && !list.isEmpty()) {
                        runnable.setObj(list.get(0));
                        runnable.obj0 = list;
                        runnable.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                // The error dialog is skipped when the base callback already handled a 401 or the
                // fragment's context is no longer valid.
                if (!handled401 && isContextValid()) {
                    TrusperUtils.showApiFailedDialog(getContext(), getString(R.string.hey_doctor_api_failed_default_text), result);
                    TrusperUtils.dismissProgress();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                super.onFinish(result, obj);
                // Clears the progress dialog after every outcome, even when the runnable or
                // onFailed already did.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
