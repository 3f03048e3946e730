/*
 * Shows the terms screen for requesting a prescription dosage change. It reads the visit id, visit
 * and prescription from the fragment arguments, fetches the visit from the server when none was
 * passed, and fills in the dosage, expiry date, product image and fee texts. The bottom button is
 * enabled only while the agreement check box is ticked. Pressing it posts a CHANGE_DOSAGE visit
 * request linked to the current visit id, then opens the first unfinished step of the returned
 * visit. teaVisit is shared by the load path and the click handler; a click before it has loaded
 * only retries the fetch.
 */
package com.syvemex.truspertips.fragment.rx.dosage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Sku;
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

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DosageChangeTermsFragment extends BasicFragment
{
	protected ScrollView scrollView;
	protected TextView bottomButton;
	protected CheckBox checkBox;

	/**
	 * Visit id used for getVisit and sent as "rvi" in the change request; it comes from the
	 * "visitId" argument, or else from teaVisit.getI().
	 */
	protected String extId;
	/**
	 * Current visit; stays null until getTeaDocVisitDetail succeeds when no "teaVisit" argument
	 * was given, and the button handler checks it before doing anything.
	 */
	protected TeaDocVisitData teaVisit;
	/**
	 * Optional; when null, tip1 is never set, the dosage layout is not made visible, and the
	 * service category falls back to the visit's own.
	 */
	protected Prescription prescription;

	protected View dosageLayout;
	protected ImageView imageView;
	protected TextView dosageView;
	protected TextView expDateView;
	protected CheckBox tip1View;
	protected CheckBox tip2View;

	@Override
	protected void initView()
	{
		this.scrollView = (ScrollView)findViewById(R.id.scroll);
		this.bottomButton = (TextView)findViewById(R.id.bottom_button);
		this.checkBox = (CheckBox)findViewById(R.id.check);

		this.dosageLayout = findViewById(R.id.dosage_layout);
		this.imageView = (ImageView)findViewById(R.id.image);
		this.dosageView = (TextView)findViewById(R.id.dosage);
		this.expDateView = (TextView)findViewById(R.id.exp);
		this.tip1View = (CheckBox)findViewById(R.id.tip1);
		this.tip2View = (CheckBox)findViewById(R.id.tip2);
	}

	@Override
	protected void initData()
	{
		Bundle bundle = getArguments();
		if(bundle != null) {
			this.extId = bundle.getString("visitId");
			this.teaVisit = (TeaDocVisitData)bundle.getSerializable("teaVisit");
			this.prescription = (Prescription)bundle.getSerializable("prescription");
		}

		// Fallback example: no "visitId" argument but a visit whose getI() is 42 gives extId "42".
		if(TextUtils.isEmpty(this.extId) && this.teaVisit != null) {
			this.extId = String.valueOf(this.teaVisit.getI());
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("Step", "Agree Conditions");
		GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", params);

		CharSequence title = getContext().getResources().getText(R.string.request_dosage_change);
		setTitle(title);

		// Without a visit, show progress and fetch it; onFinish of that request dismisses the
		// progress. updateVisit below then does nothing, and onSucceed calls it again once the
		// visit arrives.
		if(this.teaVisit == null) {
			TrusperUtils.showEmptyProgress(getContext());
			getTeaDocVisitDetail();
		}

		updateVisit();

		String text;
		if(this.prescription != null) {
			long expireDate = this.prescription.getExpireDate();
			// A zero or negative expiry clears the text instead of formatting a date near the
			// epoch.
			if(expireDate > 0) {
				// Formats in the device's default time zone and locale.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				String expText = String.format("Expires on %s", sdf.format(new Date(expireDate)));
				expDateView.setText(expText);
			}
			else {
				expDateView.setText("");
			}
			TaImageLoader.load2(getContext(), this.prescription.getProductImgUrl(), imageView);
			dosageLayout.setVisibility(View.VISIBLE);

			// Starts from the configured fee for the category and is replaced by the no-consult
			// SKU price only when that price is positive; the cast to long drops any fractional
			// part.
			long prescriptionChangeFee = AppConfigHelper.getPrescriptionChangeFee(prescription.getRxServiceCategory());
			Sku sku = this.prescription.getChangeDosageWithoutDoctorConsultSku();
			if(sku != null && sku.getPrice() > 0) {
				prescriptionChangeFee = (long)sku.getPrice();
			}
			text = String.format("%s Prescription Change fee is non-refundable.", "$" + prescriptionChangeFee);
			tip1View.setText(text);
		}
		// Set whether or not there is a prescription.
		text = String.format("It's separate from the %s Consultation Extension Fee.", "$" +
				AppConfigHelper.getDoctorConsultationFee());
		tip2View.setText(text);

		// Applies the starting enabled state from the check box.
		updateButton();
	}

	@Override
	protected void setEvent()
	{
		this.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateButton());

		this.bottomButton.setOnClickListener(v -> {
			// With no visit loaded yet, a click only retries the fetch; the user has to click
			// again once it has arrived.
			if(teaVisit == null) {
				getTeaDocVisitDetail();
				return;
			}

			Runnable runnable = () -> {
				TrusperUtils.showEmptyProgress(getContext());

				String prevRxServiceCategory = teaVisit.getRxServiceCategory();
				// Category of the prescription when there is one, otherwise that of the previous
				// visit.
				String rxServiceCategory = prescription != null ?
						prescription.getRxServiceCategory() : prevRxServiceCategory;

				getOrCreateDosageChangeVisit(extId, rxServiceCategory, new LoginRunnable() {
					@Override
					public void run() {
						TrusperUtils.dismissProgress();
						// obj is set by getOrCreateDosageChangeVisit's onSucceed to the first
						// visit returned.
						if (obj instanceof TeaDocVisitData) {
							TeaDocVisitData vdata = (TeaDocVisitData) obj;
							// The same bundle, carrying the new visit and its id, goes to
							// whichever screen is chosen below.
							Bundle bundle = new Bundle();
							bundle.putString(Constants.INTENT_TITLE_TEXT, "Request Prescription Change");
							bundle.putBoolean("dosageChange", true);
							bundle.putString("visitId", String.valueOf(vdata.getI()));
							bundle.putSerializable("teaVisit", vdata);
							bundle.putBoolean("noProgress", true);

							// Checked in order, so the earliest unfinished step wins:
							// questionnaire, then photos, then payment. Once paid, a visit pending
							// review shows a wait dialog before the prescription page, and
							// rejected or any other state goes straight to that page.
							if(!vdata.isQuestionnaireQuestFinished()) {
								IntentManager.CommonFragment.launchFragmentIntent(DosageChangeTermsFragment.this.getContext(),
										TeaDocQuestionnairesFragment.class, bundle, 0);
							}
							else if(!vdata.isAssetQuestFinished()) {
								IntentManager.FaceRx.uploadFaceRxPhotos(DosageChangeTermsFragment.this.getContext(), bundle, 0, false);
							}
							else if(!vdata.isPaid()) {
								IntentManager.CommonFragment.launchFragmentIntent(DosageChangeTermsFragment.this.getContext(),
										DosageChangePaymentV2Fragment.class, bundle, 0);
							}
							else if(vdata.isPendingReview()) {
								TrusperUtils.showAlertDialog(DosageChangeTermsFragment.this.getContext(), "", "Your recent prescription change request is " +
										"still in review, please wait for the result before starting another.", "OK", which -> {
									IntentManager.FaceRx.viewPrescriptionPage(DosageChangeTermsFragment.this.getContext(), bundle);
								});
							}
							else if(vdata.isReviewedButRejected()) {
								IntentManager.FaceRx.viewPrescriptionPage(DosageChangeTermsFragment.this.getContext(), bundle);
							}
							else {
								IntentManager.FaceRx.viewPrescriptionPage(DosageChangeTermsFragment.this.getContext(), bundle);
							}
						}
					}
				});
			};
			runnable.run();
		});
	}

	protected void updateVisit()
	{
		// Does nothing without a visit; a null or empty dosage clears the text.
		if(teaVisit != null) {
			String dosage = teaVisit.getDosage();
			if(!TextUtils.isEmpty(dosage)) {
				dosageView.setText(dosage);
			}
			else {
				dosageView.setText("");
			}
		}
	}

	protected void updateButton()
	{
		// The button is enabled exactly when the agreement box is checked.
		this.bottomButton.setEnabled(this.checkBox.isChecked());
	}

	protected void getTeaDocVisitDetail()
	{
		// The retry lambda given to the callback calls this same method again with the current
		// extId.
		ApiFactory.getTeaDoctorApi().getVisit(this.extId)
				.enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity)getActivity(),
				() -> getTeaDocVisitDetail()) {
			@Override
			public void onSucceed(HttpResponseResult httpResponseResult, Object responseObject)
			{
				// A response of another type leaves teaVisit as it was.
				if(responseObject instanceof TeaDocVisitData) {
					DosageChangeTermsFragment.this.teaVisit = (TeaDocVisitData)responseObject;
					DosageChangeTermsFragment.this.updateVisit();
				}
			}

			@Override
			public void onFailed(HttpResponseResult httpResponseResult, Object responseObject)
			{
				if (httpResponseResult != null) {
					// A 401 shows the login popup; one of its callbacks fetches the visit again
					// and the other closes this fragment.
					if(httpResponseResult.resultCode == 401) {
						MuselyHelper.showHeyDoctorLoginPopup((BasicActivity)DosageChangeTermsFragment.this.getActivity(), 100, () -> {
							DosageChangeTermsFragment.this.getTeaDocVisitDetail();
						}, () -> DosageChangeTermsFragment.this.finishInstantly());
					}
					else {
						// Any other failure code shows a toast; a null result shows nothing.
						TrusperUtils.showToast("Network error.");
					}
				}
			}

			@Override
			public void onFinish(HttpResponseResult httpResponseResult, Object responseObject) {
				// Dismisses the progress shown by initData, after success or failure.
				TrusperUtils.dismissProgress();
			}
		});
	}

	/**
	 * Builds {"vdl":{"list":[{"sd":{"ctg":category,"t":"CHANGE_DOSAGE"},"rvi":prevVisitId}]}} and
	 * posts it. On success the first visit of the returned list is stored in the callback with
	 * setObj and the callback is run; with an empty or missing list the callback never runs.
	 */
	protected void getOrCreateDosageChangeVisit(String prevVisitId, String rxServiceCategory, LoginRunnable callback)
	{
		JSONObject object = new JSONObject();
		JSONObject vdl = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			JSONObject visit = new JSONObject();
			JSONObject sd = new JSONObject();
			sd.put("ctg", rxServiceCategory);
			sd.put("t", "CHANGE_DOSAGE");
			visit.put("sd", sd);
			visit.put("rvi", prevVisitId);
			array.put(visit);
			vdl.put("list", array);
			object.put("vdl", vdl);
		} catch(JSONException e) {
			e.printStackTrace();
		}

		RequestBody body = ApiServiceHelper.createJsonBody(object.toString());
		// The retry lambda rebuilds and resends the same request with the same arguments.
		ApiFactory.getTeaDoctorApi().createBulkMergedVisits(Collections.EMPTY_MAP, body)
				.enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity)getActivity(),
				() -> getOrCreateDosageChangeVisit(prevVisitId, rxServiceCategory, callback)) {
			@Override
			public void onSucceed(HttpResponseResult httpResponseResult, Object responseObject)
			{
				super.onSucceed(httpResponseResult, responseObject);
				if(responseObject instanceof TeaDocVisitDataList) {
					TeaDocVisitDataList result = (TeaDocVisitDataList)responseObject;
					List<TeaDocVisitData> list = result.getList();
					if(callback != null && list != null && !list.isEmpty()) {
						TeaDocVisitData vdata = list.get(0);
						callback.setObj(vdata);
						callback.run();
					}
				}
			}

			@Override
			public void onFailed(HttpResponseResult httpResponseResult, Object responseObject)
			{
				super.onFailed(httpResponseResult, responseObject);
				// Shows the failure dialog only when the base callback has not flagged the failure
				// as a handled 401.
				if(!this.handled401) {
					TrusperUtils.showApiFailedDialog(DosageChangeTermsFragment.this.getContext(), "Operation failed.", httpResponseResult);
					TrusperUtils.dismissProgress();
				}
			}

			@Override
			public void onFinish(HttpResponseResult httpResponseResult, Object responseObject)
			{
				super.onFinish(httpResponseResult, responseObject);
				// Runs after success and failure alike, so progress is dismissed even if the
				// callback never ran.
				TrusperUtils.dismissProgress();
			}
		});
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_dosage_change_terms;
	}
}
