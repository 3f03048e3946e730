/*
 * Shows one prescription's treatment page. It loads the prescription from the shop API and the
 * matching doctor visit from the doctor API in parallel, and draws the sections that need both
 * only when both are present, whichever arrives last. The fragment keeps the shared fields
 * prescription, teaVisit and feedbackData and feeds them into four nested section view holders:
 * current prescription, doctor, upcoming refills, and another requested prescription for the same
 * product. Results are pushed into shared view-model live data keyed by external id, and posts to
 * that live data from elsewhere make this page reload. Buttons open follow-up screens with the
 * visit id, visit and prescription in a Bundle, and several network actions refresh the page
 * through updatePrescription.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.PrescriptionRefillOrdersListFragment;
import com.syvemex.truspertips.fragment.TeaDoctorFeedbackFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesReviewsFragment;
import com.syvemex.truspertips.fragment.rx.TreatmentHistoryFragment;
import com.syvemex.truspertips.fragment.rx.TreatmentHistoryListFragment;
import com.syvemex.truspertips.fragment.rx.TreatmentPrescriptionListFragment;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionSelectionFragment;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData;
import com.syvemex.truspertips.model.teadoc.TeaDocDoctorInfoData;
import com.syvemex.truspertips.model.teadoc.TeaDocPrescriptionData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.StaticHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;
import com.syvemex.truspertips.utils.helper.PrescriptionLogicHelper;
import com.syvemex.truspertips.utils.helper.PrescriptionPaymentHelper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionV2Fragment extends BasicFragment {
	private PrescriptionSectionViewHolder prescriptionVH;
	private DoctorInfoSectionViewHolder doctorVH;
	private UpComingSectionViewHolder upcomingVH;
	private RequestedPrescriptionSectionViewHolder requestedNewVH;
	private PrescriptionPaymentHelper paymentHelper;
	private TeaDocVisitData teaVisit;
	private String extId;
	private TeaDocPrescriptionData teaPrescription;
	private Prescription prescription;
	/**
	 * The other in-progress prescription for the same product.
	 * getUpcomingRequestedPrescriptionList sets it to the first list entry whose external id
	 * differs from extId; requestedNewVH then shows it.
	 */
	private Prescription upcomingPrescription;
	private PrescriptionListViewModel prescriptionViewModel;
	private View questionnaireLayout;
	private TextView questionnaireEditView;
	private TextView questionnaireDateView;
	private View supportLayout;
	private View supportButton;
	private TeaDocChannelFeedbackData feedbackData;
	/**
	 * Lets updatePrescription log the view event and run the expired-prescription check once, on
	 * the first non-null prescription, not on every later refresh.
	 */
	private boolean firstTime = true;
	@Deprecated
	private boolean both;
	private View rejectedLayout;
	private View rejectedCloseButton;
	private View rejectedLayoutReasonButton;
	private ScrollView scrollView;
	/**
	 * External id of the requested prescription whose detail live data already has an observer.
	 * Checking it stops each reload of the requested list from adding another observer for the
	 * same id.
	 */
	private String observedRequestedExtId;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_prescription_v2;
	}

	@Override
	protected void initView() {
		scrollView = findViewById(R.id.scroll);
		prescriptionVH = new PrescriptionSectionViewHolder(findViewById(R.id.prescription_layout));
		// Gives the holder a back reference, so its auto-refill and reactivate popups can call
		// switchToAutoRefill and reactivePrescription on this fragment.
		prescriptionVH.obj = this;
		prescriptionViewModel = SingleViewModelProviders.of(this).get(PrescriptionListViewModel.class);
		// The host activity must be a BasicActivity, or the cast throws ClassCastException. The
		// "both" flag passed here still has its field default; initData passes it again after
		// reading the arguments.
		paymentHelper = new PrescriptionPaymentHelper((BasicActivity) getActivity());
		paymentHelper.setUpdateAll(both);
		doctorVH = new DoctorInfoSectionViewHolder(findViewById(R.id.doctor_container));
		supportLayout = findViewById(R.id.support_layout);
		supportButton = findViewById(R.id.message_support);
		questionnaireLayout = findViewById(R.id.questionnaire_layout);
		questionnaireEditView = findViewById(R.id.edit_questionnaire);
		// Underlines the link text by setting the flag on the TextView's Paint, with no spannable
		// needed.
		questionnaireEditView.getPaint().setUnderlineText(true);
		questionnaireDateView = findViewById(R.id.questionnaire_date);
		upcomingVH = new UpComingSectionViewHolder(findViewById(R.id.upcoming_prescription_section));
		// The upcoming and requested sections start hidden. Their holders' setData makes them
		// visible only when there is data to show.
		upcomingVH.setVisibility(View.GONE);
		requestedNewVH = new RequestedPrescriptionSectionViewHolder(findViewById(R.id.requested_prescription_section));
		requestedNewVH.setVisibility(View.GONE);

		// rejectedPopup is declared further down the class. Its main button is wired to the
		// message-doctor button in setEvent.
		rejectedPopup = new SimpleMessagePopup(getContext());
		rejectedPopup.setTitle("Prescription Rejected");
		rejectedPopup.setDescription("Your prescription change has been rejected.");
		rejectedPopup.setButtonText("See Reason For Rejection");
		rejectedPopup.setButton2Text("Not Now");
		// This banner can be moved out of the fragment's layout into the activity's pinned top
		// area by showPinnedRejectedLayout.
		rejectedLayout = findViewById(R.id.rejected_layout);
		rejectedCloseButton = findViewById(R.id.rejected_layout_close);
		rejectedLayoutReasonButton = findViewById(R.id.rejected_layout_reason);
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The visit id normally comes from the arguments. When it is empty, the id of a
			// serialized teaVisit argument is used instead, through getI.
			extId = MuselyUtils.getVisitIdStr(bundle);
			teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
			both = bundle.getBoolean("both");
			paymentHelper.setUpdateAll(both);
			if (TextUtils.isEmpty(extId)) {
				if (teaVisit != null) {
					extId = String.valueOf(teaVisit.getI());
				}
			}
		}
		// Without an id neither the prescription nor the visit request can be made, so the page
		// closes at once.
		if (TextUtils.isEmpty(extId)) {
			finishInstantly();
			return;
		}

		setTitle("Treatment");

		// Any later value posted to this prescription's detail live data, from this page or
		// another screen, replaces the field and redraws through updatePrescription.
		prescriptionViewModel.getDetailLiveData(extId).observe(this, new Observer<Prescription>() {
			@Override
			public void onChanged(Prescription prescription) {
				PrescriptionV2Fragment.this.prescription = prescription;
				updatePrescription(PrescriptionV2Fragment.this.prescription);
			}
		});
		// One progress dialog covers two parallel requests, and each request's onFinish dismisses
		// it. It therefore closes when the first of the two completes.
		TrusperUtils.showEmptyProgress(getContext());
		getPrescription();
		getTeaDocVisitDetail();
		// The label is hidden when StaticHelper.notCurrentPrescription reports this id as not the
		// current prescription.
		prescriptionVH.prescriptionLabel.setVisibility(StaticHelper.notCurrentPrescription(extId) ?
				View.GONE : View.VISIBLE);
	}

	protected void getPrescription() {
		ApiFactory.getTeashopApi(FaceRXApiService.class)
				.getPrescription(extId)
				.enqueue(new BasicHttpResultResponseCallback(getFragment()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						// Only a Prescription payload is used; any other success payload leaves
						// the page unchanged.
						if (data instanceof Prescription) {
							prescription = (Prescription) data;
							updatePrescription(prescription);
						}
					}

					@Override
					public void onFailed(HttpResponseResult result, Object data) {
						super.onFailed(result, data);
						// A 404 result shows a no-prescription message; any other failure,
						// including a null result, shows the network message. Both use the
						// exit-style dialog.
						if (result != null &&
								result.resultCode == 404) {
							TrusperUtils.showExitAlertDialog(PrescriptionV2Fragment.this.getActivity(), "",
									"You have no prescription.", "Close", null);
						} else {
							TrusperUtils.showExitAlertDialog(PrescriptionV2Fragment.this.getActivity(), "",
									"Connect failed. Please check your network.", "Close", null);
						}
					}

					@Override
					public void onFinish(HttpResponseResult responseResult, Object data) {
						// Runs after success or failure, so the spinner from initData or a later
						// reload is always cleared by this request.
						TrusperUtils.dismissProgress();
					}
				});
	}

	protected void updatePrescription(Prescription prescription) {
		// A null from the live data or from a callback is ignored, so the last drawn prescription
		// stays on screen.
		if (prescription == null) {
			return;
		}
		// The flag is cleared before logging, so a later call never repeats the
		// VIEW_TREATMENT_PAGE event or the expired popup check. checkExpiredPrescription reads the
		// prescription field, not this parameter.
		if (firstTime) {
			firstTime = false;
			Map<String, Object> m = new HashMap<>();
			m.put("From", getFromText());
			m.put("Type", prescription.getRxTypeStr());
			GlobalAnalytics.getInstance().log("VIEW_TREATMENT_PAGE", m);
			checkExpiredPrescription();
		}
		setTitle(prescription.getProductName());
		// In debug builds the external id is appended to the title, for example
		// "ProductName(12345)".
		if (DebugTools.shouldShowDebugTool()) {
			setTitle(prescription.getProductName() + "(" + prescription.getExternalId() + ")");
		}
		// Publishes the prescription under extId so other holders and screens sharing this view
		// model see the latest copy.
		prescriptionViewModel.getLiveData(extId).setValue(prescription);
		prescriptionVH.setData(prescription);

		// The editPayment argument is removed before use, so later refreshes do not reopen the
		// payment editor. The click waits 500 ms and fires only if the button is still enabled
		// after setData.
		if (getArguments() != null && getArguments().getBoolean("editPayment")) {
			getArguments().remove("editPayment");
			prescriptionVH.updatePaymentButton.postDelayed(() -> {
				if (prescriptionVH.updatePaymentButton.isEnabled()) {
					prescriptionVH.updatePaymentButton.performClick();
				}
			}, 500);
		}
		// Called after setData so the visit-driven values, such as the refills count, overwrite
		// the defaults setData writes. It returns early if the visit has not arrived.
		updateWhenPrescriptionAndVisitAllReady();

		// Every prescription refresh also reloads the other requested prescription, because a
		// cancel or status change here can change that list.
		getUpcomingRequestedPrescriptionList();
	}

	protected void getTeaDocVisitDetail() {
		getTeaDocVisitDetail(extId, null);
	}

	protected void getTeaDocVisitDetail(String visitId, final LoginRunnable callback) {
		ApiFactory.getTeaDoctorApi()
				.getVisit(visitId)
				.enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getTeaDocVisitDetail()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						if (data instanceof TeaDocVisitData) {
							// With a callback, the loaded visit goes to the callback through
							// setObj/run and the page's own teaVisit is left unchanged.
							// getUpcomingRequestedPrescriptionList uses this form for the
							// requested prescription's visit.
							if (callback != null) {
								callback.setObj(data);
								callback.run();
								return;
							}
							PrescriptionV2Fragment.this.teaVisit = (TeaDocVisitData) data;
							// The response can arrive after the fragment has left its context, so
							// views are touched only while isContextValid is true.
							if (PrescriptionV2Fragment.this.isContextValid()) {
								updateVisit();
							}
						}
					}

					@Override
					public void onFinish(HttpResponseResult responseResult, Object data) {
						TrusperUtils.dismissProgress();
						// If no visit has been stored by the time the request ends, for example
						// after a failure, the doctor section is hidden rather than left empty.
						if (teaVisit == null) {
							doctorVH.setVisibility(View.GONE);
						}
					}
				});
	}

	protected void updateWhenPrescriptionAndVisitAllReady() {
		// Both halves are needed, and this method is called from both updatePrescription and
		// updateVisit. Whichever response arrives second does the combined drawing.
		if (prescription == null) {
			return;
		}
		if (teaVisit == null) {
			return;
		}
		prescriptionVH.setTeaVisit(teaVisit);
		String dosageDetail = teaVisit.getCurrentDosageDetail();
		if (!TextUtils.isEmpty(dosageDetail)) {
			// Wraps the dosage in bold HTML and appends the medication detail on a new line.
			// Example: "<b>0.05%</b><br/>(cream)" shows as a bold line followed by "(cream)".
			dosageDetail = String.format("<b>%s</b>", dosageDetail);
			String medicationDetail = teaVisit.getMedicationDetails(false);
			if (!TextUtils.isEmpty(medicationDetail) &&
					!TextUtils.isEmpty(medicationDetail)) {
				dosageDetail += "<br/>(" + medicationDetail + ")";
			}
			prescriptionVH.dosageView.setText(Html.fromHtml(dosageDetail));
		}
		// Made visible first and then hidden by any matching rule. A refresh after the visit's cet
		// changes can therefore show the extend link again.
		doctorVH.doctorExtendView.setVisibility(View.VISIBLE);
		if (teaVisit.getCet() <= 0) {
			doctorVH.doctorExtendView.setVisibility(View.GONE);
		}
		if (prescription != null) {
			// A closed prescription hides the whole doctor section. A failed payment keeps the
			// section but hides the extend link.
			if (prescription.isClosed()) {
				doctorVH.setVisibility(View.GONE);
			}
			if (prescription.isDidPaymentFail()) {
				doctorVH.doctorExtendView.setVisibility(View.GONE);
			}
		}
		// The questionnaire block shows only for a NEW or SUBMITTED prescription whose visit has
		// no rejected photos and a finished questionnaire.
		questionnaireLayout.setVisibility(View.GONE);
		if ((prescription.isNew() ||
				"SUBMITTED".equalsIgnoreCase(prescription.getStatus())) &&
				!teaVisit.hasPhotoRejected()
				&& teaVisit.isQuestionnaireQuestFinished()) {
			questionnaireLayout.setVisibility(View.VISIBLE);
			questionnaireEditView.setVisibility(View.VISIBLE);
		}
		// The refills-left number comes from the visit's current prescription through getFl,
		// replacing the "---" setData wrote.
		TeaDocPrescriptionData currentPrescription = teaVisit.getCurrentPrescription();
		if (currentPrescription != null) {
			prescriptionVH.setRefillsLeftCount(currentPrescription.getFl());
		}
		// Hidden by default. It reappears only for an active prescription whose visit lists at
		// least one upcoming or future prescription.
		upcomingVH.setVisibility(View.GONE);
		if (prescription.isActive()) {
			List<TeaDocPrescriptionData> prdl = new ArrayList<>();
			List<TeaDocPrescriptionData> list = teaVisit.getPrdl();
			if (list != null && !list.isEmpty()) {
				for (TeaDocPrescriptionData prd : list) {
					// Collects the visit's prescriptions that are marked upcoming or future;
					// others in getPrdl are skipped.
					if (prd.isUpComing() || prd.isFuture()) {
						prdl.add(prd);
					}
				}
			}
			if (!prdl.isEmpty()) {
				if (prdl.size() > 1) {
					// Sorts upcoming (priority 1) before future (priority 2). Example: [future A,
					// upcoming B, future C] becomes [B, A, C]. Collections.sort is stable, so A
					// stays before C.
					Collections.sort(prdl, new Comparator<TeaDocPrescriptionData>() {
						protected int getPriority(TeaDocPrescriptionData prd) {
							if (prd.isUpComing()) {
								return 1;
							}
							if (prd.isFuture()) {
								return 2;
							}
							return 100;
						}

						@Override
						public int compare(TeaDocPrescriptionData prd1, TeaDocPrescriptionData prd2) {
							return getPriority(prd1) - getPriority(prd2);
						}
					});
				}
				// The parent prescription is passed as obj so each box can compute its date from
				// the parent's next planned date and refill interval.
				upcomingVH.obj = prescription;
				upcomingVH.setData(prdl);
			}
		}
	}

	protected void updateVisit() {
		if (teaVisit == null) {
			return;
		}
		// Shares the visit under extId. RequestedPrescriptionSectionViewHolder.setData reads this
		// same live data by external id when it has no visit of its own.
		SingleViewModelProviders.of(this).get(TeaDocVisitListViewModel.class).getLiveData(extId).setValue(teaVisit);
		teaPrescription = teaVisit.getPrd();
		doctorVH.setData(teaVisit);

		// Redraws the combined parts in case the prescription arrived first.
		updateWhenPrescriptionAndVisitAllReady();

		// The feedback request needs the doctor from the visit, so it can only start after the
		// visit is stored.
		getDoctorFeedback();

		// A non-positive time clears the label; otherwise it reads "Last edited: " followed by the
		// date in MM/dd/yyyy form.
		long lastEditedTime = teaVisit.getLastEditedTime();
		if (lastEditedTime > 0) {
			questionnaireDateView.setText(String.format("Last edited: %s", new SimpleDateFormat("MM/dd/yyyy").format(new Date(lastEditedTime))));
		} else {
			questionnaireDateView.setText("");
		}
	}

	protected void getDoctorFeedback() {
		if (teaVisit == null) {
			return;
		}
		// Without a doctor on the visit there is nothing to rate, so no request is made and the
		// rating button keeps its current state.
		TeaDocUserData doctor = teaVisit.getAdud();
		if (doctor == null) {
			return;
		}
		int doctorId = doctor.getI();
		TrusperUtils.showEmptyProgress(getContext());
		ApiFactory.getTeaDoctorApi().getFeedback(String.valueOf(doctorId))
				.enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getDoctorFeedback()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						super.onSucceed(result, data);
						if (data instanceof TeaDocChannelFeedbackData) {
							TeaDocChannelFeedbackData feedback = (TeaDocChannelFeedbackData) data;
							// The reload observer for "feedback_" plus the feedback id is
							// registered only while feedbackData is still null, that is, on the
							// first success. Later reloads would otherwise stack duplicate
							// observers.
							if (feedbackData == null) {
								SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
										.getLiveData("feedback_" + feedback.getI())
										.observe(PrescriptionV2Fragment.this.getFragment(), new Observer<Boolean>() {
											@Override
											public void onChanged(Boolean aBoolean) {
												if (aBoolean != null && aBoolean) {
													// Another screen, such as the feedback form, posts
													// true here to make this page fetch the feedback
													// again.
													getDoctorFeedback();
												}
											}
										});
							}
							feedbackData = feedback;

							doctorVH.doctorRatingButton.setVisibility(View.VISIBLE);
							// The label depends on whether feedback has already been submitted.
							// The click handler in setEvent logs a matching event.
							if (feedbackData.isSubmitted()) {
								doctorVH.doctorRatingButton.setText("Update Rating");
							} else {
								doctorVH.doctorRatingButton.setText("Rate your doctor");
							}
						} else if (data instanceof String) {
							String callbackUrl = (String) data;
							if (TextUtils.isEmpty(callbackUrl)) {
								doctorVH.doctorRatingButton.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFinish(HttpResponseResult responseResult, Object data) {
						TrusperUtils.dismissProgress();
					}
				});
	}

	protected void getUpcomingRequestedPrescriptionList() {
		// Only a normal prescription looks for other requested prescriptions. Otherwise the
		// upcoming section is hidden and no request is made.
		if (prescription == null ||
				!prescription.isNormal()) {
			upcomingVH.setVisibility(View.GONE);
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		// Requests this user's prescriptions in any of these four statuses, narrowed to the same
		// product when a product id is known.
		params.put("status", "NEW,SUBMITTED,REVIEWED,REJECTED");
		String productId = prescription.getProductId();
		if (!TextUtils.isEmpty(productId)) {
			params.put("productId", productId);
		}
		// The user id is read from app preferences. It is passed as text, so an unset id is sent
		// as its numeric default.
		long teaDoctorUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
		ApiFactory.getTeashopApi(FaceRXApiService.class)
				.getPrescriptions(String.valueOf(teaDoctorUserId), params)
				.enqueue(new BasicHttpResultResponseCallback(getFragment()) {

					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						// The list is cast without checking its element type, and its entries are
						// assumed to be Prescription objects.
						if (data instanceof List) {
							List<Prescription> list = (List<Prescription>) data;
							if (list != null && !list.isEmpty()) {
								for (Prescription prescription : list) {
									String extId = prescription.getExternalId();
									// The local extId shadows the field. It is the external id of
									// the list entry, and the entry matching the page's own id is
									// skipped.
									if (extId.equals(PrescriptionV2Fragment.this.extId)) {
										continue;
									}
									upcomingPrescription = prescription;
									requestedNewVH.setData(upcomingPrescription);

									// A rejected request shows the pinned banner unless the user
									// has dismissed it for this id, and the section stays hidden.
									// The loop stops at this entry.
									if (upcomingPrescription.isRejected()) {
										if (TaUserPreference.getInstance(ChajiApplication.getInstance())
												.isNotShowedPrescriptionRejectedPopup(extId)) {
											showPinnedRejectedLayout(prescription.getExternalId());
										}
										requestedNewVH.setVisibility(View.GONE);
										break;
									} else {
										// Subscribes to the requested prescription's detail live
										// data once per id. Any later change to it reloads this
										// whole page.
										if (!TextUtils.equals(observedRequestedExtId, upcomingPrescription.getExternalId())) {
											observedRequestedExtId = upcomingPrescription.getExternalId();
											prescriptionViewModel
													.getDetailLiveData(upcomingPrescription.getExternalId())
													.observe(PrescriptionV2Fragment.this.getFragment(), new Observer<Prescription>() {
														@Override
														public void onChanged(Prescription prescription) {
															TrusperUtils.showEmptyProgress(PrescriptionV2Fragment.this.getContext());
															getPrescription();
															getTeaDocVisitDetail();
														}
													});
										}

										// Loads the requested prescription's own visit in callback
										// form, so the page's teaVisit is not replaced. The visit
										// is shared by id and passed to the section.
										getTeaDocVisitDetail(extId, new LoginRunnable() {
											@Override
											public void run() {
												if (obj instanceof TeaDocVisitData) {
													TeaDocVisitData visit = (TeaDocVisitData) obj;
													SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class)
															.getLiveData(extId)
															.setValue(visit);
													requestedNewVH.setVisitData(visit);
												}
											}
										});
										// Only the first entry other than the current prescription
										// is used; the loop stops after it.
										break;
									}
								}
							} else {
								// An empty or null list hides the requested section. A non-List
								// payload leaves it as it was.
								requestedNewVH.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	public void showPinnedRejectedLayout(String extId) {
		// Moving the banner only happens inside a CommonFragmentActivity that supplies a pinned
		// top layout. Otherwise the banner stays in place in the fragment layout.
		if (getActivity() instanceof CommonFragmentActivity) {
			LinearLayout pinnedTopLayout = ((CommonFragmentActivity) getActivity()).getPinnedTopLayout();
			if (pinnedTopLayout != null) {
				ViewGroup parent = (ViewGroup) rejectedLayout.getParent();
				// A View can have only one parent; adding it while still attached elsewhere throws
				// IllegalStateException. The banner is therefore detached first, and nothing
				// happens when it is already pinned.
				if (parent != pinnedTopLayout) {
					if (parent != null) {
						parent.removeView(rejectedLayout);
					}
					pinnedTopLayout.addView(rejectedLayout);
				}
			}
		}
		rejectedLayout.setVisibility(View.VISIBLE);
		// The external id is stored on the close button, so its click handler knows which
		// rejection to mark as seen.
		rejectedCloseButton.setTag(extId);
	}

	@Override
	protected void setEvent() {

		// Debug builds get a title menu of extra screens and a panel that forces this prescription
		// renewable or expired on the server.
		if (DebugTools.shouldShowDebugTool()) {
			DebugTools.setDebugMenusPopup(getTitleBar().title, new LinkedHashMap<String, View.OnClickListener>() {
				{
					put("Prescription V3", v -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionV3Fragment.class, getArguments(), 0));

					put("Prescription History", v -> {
						if (prescription != null) {
							Bundle data = new Bundle();
							data.putString(Constants.INTENT_TITLE_TEXT, "Treatment History");
							IntentManager.FaceRx.viewPrescriptionHistory(getContext(), prescription.getRxType(), "Prescription", data);
						}
					});

					put("Treatment List", v -> {
						if (prescription != null) {
							Bundle data = new Bundle();
							data.putString(Constants.INTENT_TITLE_TEXT, "Treatment History");
							data.putString("rxType", prescription.getRxType());
							IntentManager.CommonFragment.launchFragmentIntent(getContext(), TreatmentPrescriptionListFragment.class, data, null);
						}
					});

					put("Treatment History", v -> {
						if (prescription != null) {
							Bundle data = new Bundle();
							data.putString(Constants.INTENT_TITLE_TEXT, "Treatment History");
							data.putString("rxType", prescription.getRxType());
							IntentManager.CommonFragment.launchFragmentIntent(getContext(), TreatmentHistoryListFragment.class, data, null);
						}
					});

					put("Old Version", v -> IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionFragment.class,
							getArguments(), 0));

					put("Questionnaire reviews", v -> {
						Bundle data = new Bundle();
						data.putAll(getArguments());
						data.putBoolean("edit", false);
						IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class,
								data, 0);
					});

					put("Expired Popup", v -> showPrescriptionExpiredPopup());
				}
			});
			DebugTools.setViewDebug(prescriptionVH.statusView,
					view -> prescriptionVH.manageButton.performClick(), "Manage prescription");
			DebugTools.setViewDebug(prescriptionVH.debugButton, view -> {
				TrusperUtils.getChooseDialog(getContext(),
						"Confirm",
						"Are you sure to make this being renewable or expired?",
						"Make Renewable", "Make Expired",
						new Runnable() {
							@Override
							public void run() {
								TrusperUtils.showEmptyProgress(getContext());
								ApiFactory.getTeashopApi(FaceRXApiService.class)
										.testRenew(extId)
										.enqueue(new BasicHttpResultResponseCallback(getFragment()) {
											@Override
											public void onSucceed(HttpResponseResult result, Object data) {
												if (data instanceof Boolean) {
													// Only a true Boolean counts as success. It then
													// posts to "eNurseChange" so list screens observing
													// that key refresh.
													if ((Boolean) data) {
														TrusperUtils.showDebugToast("succeed.");
														SingleViewModelProviders
																.ofViewModel(UpdateListViewModel.class)
																.getLiveData("eNurseChange")
																.postValue(true);
													}
												}
												// The prescription is reloaded after any success
												// payload, and that reload's onFinish dismisses the
												// spinner.
												getPrescription();
											}

											@Override
											public void onFailed(HttpResponseResult result, Object data) {
												super.onFailed(result, data);
												TrusperUtils.showDebugToast("failed?");
												// On failure no reload starts, so the spinner shown
												// before the request must be dismissed here.
												TrusperUtils.dismissProgress();
											}
										});
							}
						},
						new Runnable() {
							@Override
							public void run() {
								TrusperUtils.showEmptyProgress(getContext());
								ApiFactory.getTeashopApi(FaceRXApiService.class)
										.testExpire(extId)
										.enqueue(new BasicHttpResultResponseCallback(getFragment()) {
											@Override
											public void onSucceed(HttpResponseResult result, Object data) {
												if (data instanceof Boolean) {
													if ((Boolean) data) {
														TrusperUtils.showDebugToast("succeed.");
														SingleViewModelProviders
																.ofViewModel(UpdateListViewModel.class)
																.getLiveData("eNurseChange")
																.postValue(true);
													}
												}
												getPrescription();
											}

											@Override
											public void onFailed(HttpResponseResult result, Object data) {
												super.onFailed(result, data);
												TrusperUtils.showDebugToast("failed?");
												TrusperUtils.dismissProgress();
											}
										});
							}
						}).show();
			}, "Hack renewable");
		}

		// Other screens post true for this id to make the page reload both the prescription and
		// the visit.
		SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
				.monitorTeaDocLiveData(extId).observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean aBoolean) {
				if (aBoolean != null && aBoolean) {
					getPrescription();
					getTeaDocVisitDetail();
				}
			}
		});
		// The manage screen receives the visit id and visit, and the prescription when it is
		// loaded.
		prescriptionVH.manageButton.setOnClickListener(v -> {
			if (!TextUtils.isEmpty(extId)) {
				Bundle data = new Bundle();
				data.putString("visitId", extId);
				data.putSerializable("teaVisit", teaVisit);
				if (prescription != null) {
					data.putSerializable("prescription", prescription);
				}
				IntentManager.CommonFragment.launchFragmentIntent(getContext(),
						ManagePrescriptionFragment.class,
						data, 0);

				GlobalAnalytics.getInstance().log("CLICK_PRESCRIPTION_DETAIL_BUTTON");
			}
		});

		// Does nothing until the visit is loaded, because completing the visit needs the visit
		// object.
		prescriptionVH.uploadPhotoButton.setOnClickListener(v -> {
			if (teaVisit == null) {
				return;
			}
			Map<String, Object> d = new HashMap<>();
			d.put("From", "Prescription");
			d.put("Type", teaVisit.getRxTypeStr());
			GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", d);

			MuselyHelper.completeTeaDoctorVisit(getContext(), teaVisit, "Prescription", null);
		});

		prescriptionVH.startNewButton.setOnClickListener(v -> {
			if (prescription == null) {
				return;
			}

			// The spinner is shown before handing off to clickButtonInFeed with the prescription's
			// rx type.
			TrusperUtils.showEmptyProgress(getContext());
			MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(),
					prescription.getRxType(), null, null);

		});

		// Requires both an id and a loaded prescription. The SKU id and prescription are added so
		// the renew selection screen can start from them.
		prescriptionVH.renewButton.setOnClickListener(v -> {
			if (!TextUtils.isEmpty(extId) && prescription != null) {
				GlobalAnalytics.getInstance().log("CLICK_RENEW_PRESCRIPTION_BUTTON");
				Bundle data = new Bundle();
				data.putString("visitId", extId);
				data.putSerializable("teaVisit", teaVisit);
				if (prescription != null) {
					data.putString(Constants.INTENT_SKU_ID, prescription.getSkuId());
					data.putSerializable("prescription", prescription);
				}
				IntentManager.CommonFragment.launchFragmentIntent(getContext(),
						RenewPrescriptionSelectionFragment.class, data, 0);
			}
		});

		prescriptionVH.cancelButton.setOnClickListener(v -> {
			if (prescription == null) {
				return;
			}
			if (!prescription.isCancelable()) {
				return;
			}
			// A refundable prescription is cancelled in place and the page redraws from the
			// returned prescription. Otherwise the user goes to the cancel screen.
			if (prescription.isRefundable()) {
				PrescriptionLogicHelper.cancelPrescriptionOrder(getActivity(), v,
						prescription, new LoginRunnable() {
							@Override
							public void run() {
								if (obj instanceof Prescription) {
									updatePrescription((Prescription) obj);
								}
							}
						});
			} else {
				Bundle data = new Bundle();
				data.putSerializable("prescription", prescription);
				data.putString("visitId", extId);
				IntentManager.CommonFragment.launchFragmentIntent(getContext(),
						CancelPrescriptionFragment.class, data, 0);
			}
		});

		// Cancels the requested prescription shown in the lower section, then reloads only that
		// list.
		requestedNewVH.cancelButton.setOnClickListener(v -> {
			Prescription prescription = requestedNewVH.getData();
			if (prescription == null) {
				return;
			}
			if (!prescription.isCancelable()) {
				return;
			}
			PrescriptionLogicHelper.cancelPrescriptionOrder(getActivity(), v,
					prescription, new LoginRunnable() {
						@Override
						public void run() {
							getUpcomingRequestedPrescriptionList();
						}
					});
		});

		// After the payment method changes, the prescription is reloaded to pick up the new
		// payment state.
		prescriptionVH.updatePaymentButton.setOnClickListener(v -> {
			if (prescription != null) {
				paymentHelper.changePaymentMethod(prescription, teaVisit, () -> getPrescription(), true);
			}
		});

		doctorVH.messageDoctorButton.setOnClickListener(v -> {
			if (teaVisit != null) {
				Bundle data = new Bundle();
				// noChat is true when the visit does not allow chat; the chat screen receives it
				// with the visit id.
				data.putBoolean("noChat", !teaVisit.canChat());
				data.putString("visitId", extId);
				IntentManager.Page.chatWithDoctorDetail(getContext(), data,
						0, getContext(), "Prescription");
			}
		});

		// These four rejection-reason controls perform the message-doctor click rather than having
		// their own handlers.
		TrusperUtils.delegateClick(prescriptionVH.rejectionReasonButton, doctorVH.messageDoctorButton);
		TrusperUtils.delegateClick(requestedNewVH.rejectButton, doctorVH.messageDoctorButton);
		TrusperUtils.delegateClick(rejectedPopup.button, doctorVH.messageDoctorButton);
		TrusperUtils.delegateClick(rejectedLayoutReasonButton, doctorVH.messageDoctorButton);
		// Closing the banner records the stored id as seen, so
		// getUpcomingRequestedPrescriptionList does not pin it again for that prescription.
		rejectedCloseButton.setOnClickListener(v -> {
			rejectedLayout.setVisibility(View.GONE);
			if (v.getTag() instanceof String) {
				String extId = (String) v.getTag();
				TaUserPreference.getInstance(ChajiApplication.getInstance())
						.setShowedPrescriptionRejectedPopup(extId);
			}
		});

		doctorVH.doctorRatingButton.setOnClickListener(v -> {
			if (feedbackData != null) {
				if (feedbackData.isSubmitted()) {
					GlobalAnalytics.getInstance().log("UPDATE_RATING_CLICKED");
				} else {
					GlobalAnalytics.getInstance().log("RATE_DOCTOR_CLICKED");
				}
				Bundle data = new Bundle();
				data.putSerializable("feedback", feedbackData);
				data.putString("from", getTitle());
				IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDoctorFeedbackFragment.class, data, 0);
			}
		});

		// The popup says "expires" when cet is later than the current time in milliseconds and
		// "expired" otherwise, followed by cet as a date.
		doctorVH.doctorExtendView.setOnClickListener(v -> {
			if (teaVisit == null) {
				return;
			}
			SimpleMessagePopup2 popup2 = new SimpleMessagePopup2(getContext());
			popup2.setTitle("Consultation Extension");
			long cet = teaVisit.getCet();
			popup2.setDescription(Html.fromHtml(String.format("Your Consultation Period %s on:<br/><br/><b>%s</b>",
					cet > System.currentTimeMillis() ? "expires" : "expired",
					new SimpleDateFormat("MM/dd/yyyy").format(new Date(cet)))));
			popup2.setButton(1, "Continue Consultation Extension", view1 -> {
						extendConsultation();
					}, true
			);
			popup2.setButton(2, "Cancel", null, true);
			popup2.show(v);
		});

		supportButton.setOnClickListener(v -> {
			TrusperUtils.go2Support(getContext());
		});

		// The visit id here comes from the visit's getI rather than extId, along with the merged
		// visit ids string.
		questionnaireEditView.setOnClickListener(v -> {
			if (teaVisit == null) {
				return;
			}
			Bundle data = new Bundle();
			data.putString("visitId", String.valueOf(teaVisit.getI()));
			data.putString("visitIdsStr", teaVisit.getMergedVisitIdsStr());
			data.putBoolean("edit", true);
			IntentManager.CommonFragment.launchFragmentIntent(getContext(), TeaDocQuestionnairesReviewsFragment.class,
					data, 0);
		});
	}

	/**
	 * Does nothing when extId is empty. The prescription is added only when loaded.
	 */
	protected void extendConsultation() {
		if (!TextUtils.isEmpty(extId)) {
			Bundle data = new Bundle();
			data.putString("visitId", extId);
			data.putSerializable("teaVisit", teaVisit);
			if (prescription != null) {
				data.putSerializable("prescription", prescription);
			}
			IntentManager.CommonFragment.launchFragmentIntent(getContext(),
					ConsultationExtensionFragment.class,
					data, 0);
		}
	}

	@Deprecated
	private SimpleMessagePopup rejectedPopup;

	protected void showPrescriptionExpiredPopup() {
		if (prescription == null) {
			return;
		}
		// The popup appears only for a renewable prescription; for any other status the call does
		// nothing.
		if (prescription.isRenewable()) {
			String customerName = "";
			UserModel userInfo = TrusperUtils.getUserInfo(getContext());
			if (userInfo != null) {
				customerName = userInfo.getFirstName();
				if (TextUtils.isEmpty(customerName)) {
					customerName = userInfo.getLastName();
				}
				if (TextUtils.isEmpty(customerName)) {
					customerName = userInfo.getFullName();
				}
			}
			// Posted to the renew button's message queue so the popup is created after the current
			// UI pass and can anchor on that view.
			prescriptionVH.renewButton.post(new Runnable() {
				@Override
				public void run() {
					SimpleMessagePopup popup = new SimpleMessagePopup(getContext());
					popup.setTitle("");
					popup.setButtonText("Renew Prescription");
					popup.setTitle("Prescription Extension Needed");
					popup.setButtonText("Extend Treatment");
					// The popup's button reuses the renew button's click handler and then closes
					// itself.
					popup.button.setOnClickListener(v -> {
						prescriptionVH.renewButton.performClick();
						popup.dismiss();
					});
					popup.setDescription("All prescriptions are valid for 1 year. Extend your prescription to continue treatment without interruption.");
					popup.show(prescriptionVH.renewButton);
				}
			});
		}
	}

	protected void checkExpiredPrescription() {
		// Expired-visit notations are kept in user preferences. With none stored there is nothing
		// to check.
		Map<String, Object> expiredVisitsNotations = TaUserPreference.getInstance(getContext()).getExpiredVisitsNotations();
		if (expiredVisitsNotations == null || expiredVisitsNotations.isEmpty()) {
			return;
		}
		String key = TaUserPreference.getVisitExpireNotationKey(prescription.getExternalId());
		// When this prescription's notation is present, the popup is shown once and the notation
		// is removed both locally and on the server. A later visit to the page will not show it
		// again.
		if (expiredVisitsNotations.containsKey(key)) {
			showPrescriptionExpiredPopup();
			TaUserPreference.getInstance(getContext()).deleteLocalUserNotation(key);
			//删除
			ApiFactory.getTeapotApi(UserApiService.class).deleteNotation(key)
					.enqueue(new BasicHttpResultResponseCallback(getFragment()));
		}
	}

	protected void reactivePrescription() {
		TrusperUtils.showEmptyProgress(getContext());
		ApiFactory.getTeashopApi(FaceRXApiService.class)
				.reactivePrescription(extId)
				.enqueue(new BasicHttpResultResponseCallback(getContext()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						if (data instanceof Prescription) {
							prescription = (Prescription) data;
							updatePrescription(prescription);
							// After reactivation the page redraws, list screens are told to
							// refresh through "eNurseChange", and the refill schedule screen opens
							// for the reactivated prescription.
							SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
							GlobalAnalytics.getInstance().log("REACTIVATE_PRESCRIPTION");
							Bundle data1 = new Bundle();
							data1.putSerializable("prescription", prescription);
							data1.putString("visitId", extId);
							IntentManager.CommonFragment.launchFragmentIntent(PrescriptionV2Fragment.this.getContext(), ChangeRefillScheduleFragment.class, data1, 0);
						}
					}

					@Override
					public void onFailed(HttpResponseResult result, Object data) {
						// The failure dialog gets the extra info text only when the result is a
						// MarketPlaceHttpResponseResult.
						String moreInfo = "";
						if (result instanceof MarketPlaceHttpResponseResult) {
							moreInfo = ((MarketPlaceHttpResponseResult) result).getMoreInfo();
						}
						TrusperUtils.showApiFailedDialog(PrescriptionV2Fragment.this.getContext(), moreInfo, result);
					}

					@Override
					public void onFinish(HttpResponseResult responseResult, Object data) {
						TrusperUtils.dismissProgress();
					}
				});
	}

	protected void switchToAutoRefill() {
		TrusperUtils.showEmptyProgress(getContext());
		HashMap<String, String> params = new HashMap<>();
		// Switches the plan type to RECURRENCE, that is, auto refill. The response carries the
		// updated prescription.
		params.put("type", "RECURRENCE");
		ApiFactory.getTeashopApi(FaceRXApiService.class).switchPlan(extId, params)
				.enqueue(new BasicHttpResultResponseCallback(getContext()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object data) {
						if (data instanceof Prescription) {
							prescription = (Prescription) data;
							updatePrescription(prescription);
							Map<String, Object> m = new HashMap<>();
							m.put("Type", "Auto Refill");
							List<Map<String, Object>> items = new ArrayList<>();
							List<Prescription.PrescriptionItem> pis = prescription.getItems();
							String productId = null;
							double amount = 0;
							// Builds one analytics item per prescription line with product id,
							// SKU, quantity and price.
							if (pis != null && !pis.isEmpty()) {
								for (Prescription.PrescriptionItem pi : pis) {
									Map<String, Object> itemM = new HashMap<>();
									Product product = pi.getProduct();
									if (product != null) {
										itemM.put("ProductID", product.getId());
										if (TextUtils.isEmpty(productId)) {
											productId = product.getId();
										}
									}
									itemM.put("SKU", pi.getSkuId());
									itemM.put("Quantity", pi.getQuantity());
									itemM.put("ItemPrice", pi.getPrice());
									items.add(itemM);
									// The reported value is the first positive line price.
									// Example: prices 0, 25, 40 give $value 25, and a prescription
									// with no lines reports 0.
									if (amount <= 0) {
										amount = pi.getPrice();
									}
								}
							}
							m.put("$value", amount);
							m.put("Items", items);
							m.put("PrescriptionType", "Recurrence");
							// The order event goes to a second analytics logger, separate from
							// GlobalAnalytics, and then the refill schedule screen opens.
							KlaviyoAnalytics.getInstance().log("PLACED_ORDER", m);
							Bundle data1 = new Bundle();
							data1.putSerializable("prescription", prescription);
							data1.putString("visitId", extId);
							IntentManager.CommonFragment.launchFragmentIntent(PrescriptionV2Fragment.this.getContext(), ChangeRefillScheduleFragment.class, data1, 0);
						}
					}

					@Override
					public void onFailed(HttpResponseResult result, Object data) {
						TrusperUtils.showApiFailedDialog(PrescriptionV2Fragment.this.getContext(), "", result);
					}

					@Override
					public void onFinish(HttpResponseResult responseResult, Object data) {
						TrusperUtils.dismissProgress();
					}
				});
	}

	/**
	 * Draws the main prescription card. Its status chain picks the text, the info text and which
	 * buttons are visible, and the auto-refill switch reacts to user toggles.
	 */
	public static class PrescriptionSectionViewHolder extends BasicViewHolder<Prescription> {
		public View prescriptionContainer;
		public TextView dosageView;
		public View statusLayout;
		public TextView statusLabel;
		public TextView statusView;
		public View expiresLayout;
		public TextView expiresLabel;
		public TextView expiresValueView;
		public View autoRefillLayout;
		public TextView autoRefillLabel;
		public Switch autoRefillSwitch;
		public View switchTipView;
		public TextView nextRefillView;
		public TextView refillsLeftView;
		public TextView refillsHistoryView;
		public LinearLayout buttonLayout;
		public TextView rejectionReasonButton;
		public TextView renewButton;
		public TextView uploadPhotoButton;
		public TextView cancelButton;
		public TextView updatePaymentButton;
		public TextView startNewButton;
		public TextView manageButton;
		public TextView debugButton;
		public TextView prescriptionLabel;
		public TextView treatmentHistoryView;
		/**
		 * Text shown in the popup when the status is tapped. An empty value means no info icon and
		 * no popup.
		 */
		protected String statusInfo;
		public TextView paymentFailedTipView;
		public ImageView productImageView;
		/**
		 * True only while the user changes the switch. setAutoRefillSwitchState clears it around
		 * programmatic changes, so the change listener ignores them.
		 */
		public boolean manualSwitch = true;
		protected SimpleMessagePopup switchAutoRefillPopup;
		protected SimpleMessagePopup canReactivatePopup;
		/**
		 * The visit, set through setTeaVisit. updateIncompleteVisitState uses it to refine the
		 * message for a NEW prescription.
		 */
		protected TeaDocVisitData teaVisit;

		public PrescriptionSectionViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initView(View view) {
			prescriptionLabel = findViewById(R.id.prescription_label);
			treatmentHistoryView = findViewById(R.id.treatment_history);
			treatmentHistoryView.getPaint().setUnderlineText(true);
			prescriptionContainer = findViewById(R.id.prescription_container);
			productImageView = findViewById(R.id.product_image);
			dosageView = findViewById(R.id.dosage_pref);
			statusLayout = findViewById(R.id.status_layout);
			statusLabel = findViewById(R.id.status_label);
			statusView = findViewById(R.id.status);
			expiresLayout = findViewById(R.id.expires_layout);
			expiresLabel = findViewById(R.id.expires_label);
			expiresValueView = findViewById(R.id.expires_value);
			autoRefillLayout = findViewById(R.id.auto_refill_layout);
			autoRefillLabel = findViewById(R.id.auto_refill_label);
			autoRefillSwitch = findViewById(R.id.auto_refill_switch);
			switchTipView = findViewById(R.id.switch_tip);
			// The tip view is shown only when the switch is disabled, and tapping it explains why.
			switchTipView.setOnClickListener(v -> {
				TrusperUtils.showAlertDialog("Your doctor visit is still pending, and Auto-Refill option is disabled", getContext());
			});
			nextRefillView = findViewById(R.id.next_refill);
			refillsLeftView = findViewById(R.id.refills_left);
			refillsHistoryView = findViewById(R.id.refills_history);
			refillsHistoryView.getPaint().setUnderlineText(true);
			buttonLayout = findViewById(R.id.button_layout);
			rejectionReasonButton = findViewById(R.id.rejection_reason);
			renewButton = findViewById(R.id.renew);
			uploadPhotoButton = findViewById(R.id.upload_photo);
			cancelButton = findViewById(R.id.cancel);
			updatePaymentButton = findViewById(R.id.update_payment);
			startNewButton = findViewById(R.id.start_new);
			manageButton = findViewById(R.id.manage);
			debugButton = findViewById(R.id.debug);
			paymentFailedTipView = findViewById(R.id.payment_failed_hints);

			treatmentHistoryView.setOnClickListener(v -> {
				if (mData == null) {
					return;
				}
				Bundle data = new Bundle();
				data.putString(Constants.INTENT_TITLE_TEXT, "Treatment History");
				data.putString("rxType", mData.getRxType());
				IntentManager.CommonFragment.launchFragmentIntent(getContext(), TreatmentHistoryFragment.class, data, null);
			});

			refillsHistoryView.setOnClickListener(v -> {
				if (mData == null) {
					return;
				}
				Bundle data = new Bundle();
				data.putString("visitId", mData.getExternalId());
				IntentManager.CommonFragment.launchFragmentIntent(getContext(), PrescriptionRefillOrdersListFragment.class,
						data, 0);
			});

			// Opens a popup below the status with statusInfo. The popup is the screen width minus
			// 80 dp, with a 40 dp margin offset.
			statusView.setOnClickListener(v -> {
				if (TextUtils.isEmpty(statusInfo)) {
					return;
				}
				SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
				popupWindow.setAboveMode(false);
				popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
				popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80));
				popupWindow.fitFullWidth();
				popupWindow.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				popupWindow.setContentText(statusInfo);
				popupWindow.setTriangleGravity(Gravity.RIGHT);
				popupWindow.showPopupAtLocation(v, 0, -5);
			});

			// Built once and reused. Its title is rewritten in setData with the refill interval
			// for the current rx type.
			switchAutoRefillPopup = new SimpleMessagePopup(getContext());
			switchAutoRefillPopup.setDescription("");
			switchAutoRefillPopup.setButtonText("Confirm");
			switchAutoRefillPopup.setButton2Text("Go back");
			// Confirming asks the fragment, through obj, to switch to auto refill. The switch
			// stays on and the reloaded prescription redraws it.
			switchAutoRefillPopup.button.setOnClickListener(v -> {
				if (obj instanceof PrescriptionV2Fragment) {
					((PrescriptionV2Fragment) obj).switchToAutoRefill();
				}
				switchAutoRefillPopup.dismiss();
			});

			// Going back turns the switch off again without running the change listener.
			switchAutoRefillPopup.button2.setOnClickListener(v -> {
				setAutoRefillSwitchState(false);
				switchAutoRefillPopup.dismiss();
			});

			canReactivatePopup = new SimpleMessagePopup(getContext());
			canReactivatePopup.setTitle("Good News!");
			canReactivatePopup.setButtonText("Yes, reactivate");
			canReactivatePopup.setButton2Text("No, don't reactivate");
			canReactivatePopup.button.setOnClickListener(v -> {
				if (obj instanceof PrescriptionV2Fragment) {
					((PrescriptionV2Fragment) obj).reactivePrescription();
				}
				canReactivatePopup.dismiss();
			});
			// Declining reactivation turns the switch back off silently.
			canReactivatePopup.button2.setOnClickListener(v -> {
				setAutoRefillSwitchState(false);
				canReactivatePopup.dismiss();
			});
			// User toggles are handled here. Changes from setData pass through
			// setAutoRefillSwitchState, which clears manualSwitch so this returns early.
			autoRefillSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (mData == null) {
					return;
				}
				if (!manualSwitch) {
					return;
				}
				if (isChecked) {
					Map<String, Object> m = new HashMap<>();
					m.put("Status", mData.getStatus());
					m.put("Recurrence", mData.isRecurrenceType() ? "Yes" : "No");
					GlobalAnalytics.getInstance().log("CLICK_REACTIVATE_PRESCRIPTION_BUTTON");
					// A one-time prescription asks to switch to auto refill. Any other type asks
					// to reactivate, naming the next planned ship date when there is one.
					if (mData.isOneTimeType()) {
						if (switchAutoRefillPopup != null) {
							switchAutoRefillPopup.show(buttonView);
						}
					} else {
						if (canReactivatePopup != null) {
							if (mData.getNextPlannedDate() > 0) {
								String nrd = new SimpleDateFormat("MMMM dd, yyyy").format(new Date(mData.getNextPlannedDate()));
								canReactivatePopup.setDescription(String.format("You're still eligible for a new refill, " +
										"Which will be shipped on %s. Do you want to reactivate your prescription?", nrd));
							} else {
								canReactivatePopup.setDescription("You're still eligible for a new refill. Do you want to reactivate your prescription?");
							}
							canReactivatePopup.show(buttonView);
						}
					}
				} else {
					// Turning the switch off starts the cancel flow and then turns the switch back
					// on. It stays on until the cancelled prescription is loaded and redrawn.
					cancelButton.performClick();
					setAutoRefillSwitchState(true);
				}
			});
		}

		/**
		 * setChecked runs the change listener right away. Clearing the flag around it keeps
		 * setData's state changes from opening popups or triggering a cancel.
		 */
		public void setAutoRefillSwitchState(boolean state) {
			manualSwitch = false;
			autoRefillSwitch.setChecked(state);
			manualSwitch = true;
		}

		@Override
		public void setData(Prescription data) {
			super.setData(data);
			if (data == null) {
				return;
			}

			DebugTools.bindViewDebugData(productImageView, data, "Prescription");
			TaImageLoader.load2(getContext(), data.getProductImgUrl(), productImageView);
			// All buttons and tips are reset before the status chain, so a redraw with a different
			// status does not leave earlier buttons visible.
			rejectionReasonButton.setVisibility(View.GONE);
			renewButton.setVisibility(View.GONE);
			uploadPhotoButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			updatePaymentButton.setVisibility(View.GONE);
			startNewButton.setVisibility(View.GONE);
			manageButton.setVisibility(View.GONE);
			autoRefillSwitch.setEnabled(false);
			switchTipView.setVisibility(View.GONE);
			autoRefillLayout.setVisibility(View.GONE);
			paymentFailedTipView.setVisibility(View.GONE);
			cancelButton.setVisibility(data.isCancelable() ? View.VISIBLE : View.GONE);
			// Exactly one branch sets the status text and info for NEW, pending, active or
			// inactive, rejected, closed or expired. Any other status keeps the previous text.
			if (data.isNew()) {
				updateIncompleteVisitState();
			} else if (data.isPending()) {
				statusView.setText("Pending");
				statusInfo = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";
			} else if (data.isActive() || data.isInactive()) {
				statusView.setText("Active");
				statusInfo = "Your prescription will expire after 1 year from the date of the initial order.";
				if (data.isActive()) {
					// One-time: the switch is off and can be turned on to switch plans.
					if (data.isOneTimeType()) {// 没有自动续订
						setAutoRefillSwitchState(false);
						autoRefillSwitch.setEnabled(true);
					} else {//自动续订
						setAutoRefillSwitchState(true);
						autoRefillSwitch.setEnabled(data.isCancelable());
					}
				} else if (data.isInactive()) {
					// Inactive: the switch is off and enabled only when the prescription can be
					// reactivated.
					setAutoRefillSwitchState(false);
					autoRefillSwitch.setEnabled(data.isReactivatable());
				}
				switchTipView.setVisibility(autoRefillSwitch.isEnabled() ?
						View.GONE : View.VISIBLE);
				manageButton.setVisibility(View.VISIBLE);
				// Active and inactive prescriptions are managed through the manage button, so the
				// cancel button shown earlier is hidden again.
				cancelButton.setVisibility(View.GONE);
			} else if (data.isRejected()) {
				statusView.setText("Rejected");
				statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
				statusInfo = "You will be refunded the full medication cost. The doctor visit fee is not refundable by law, but you can still contact your doctor during your 60-Day Consultation Period.";
				rejectionReasonButton.setVisibility(View.VISIBLE);
			} else if (data.isClosed()) {
				statusView.setText("Cancelled");
				statusInfo = "You cancelled your prescription request. You can order again to begin your treatment.";
				startNewButton.setVisibility(View.VISIBLE);
			} else if (data.isExpired()) {
				statusView.setText("Expired");
				statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
				statusInfo = "Your prescription has expired. Renew or change your prescription to continue your treatment.";
				renewButton.setVisibility(View.VISIBLE);
				manageButton.setVisibility(View.VISIBLE);
			}

			// Applied after the chain, so isRenewable alone decides the renew button. It can
			// override the expired branch.
			if (data.isRenewable()) {
				renewButton.setVisibility(View.VISIBLE);
			} else {
				renewButton.setVisibility(View.GONE);
			}

			// A failed payment on an active or inactive prescription replaces the status with
			// "Payment failed" and shows the update-payment button. The renew button is hidden.
			if (data.isDidPaymentFail() &&
					(data.isActive() || data.isInactive())) {
				statusView.setText("Payment failed");
				statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
				statusInfo = "Refills will not be received until the payment method is updated.";
				updatePaymentButton.setVisibility(View.VISIBLE);
				manageButton.setVisibility(View.VISIBLE);

				// The hint is shown while the retry count is 30 or less. At 31 or more it stays
				// hidden.
				if (data.getOrderRetryCount() <= 30) {
					paymentFailedTipView.setVisibility(View.VISIBLE);
				}
				renewButton.setVisibility(View.GONE);
			} else {
				updatePaymentButton.setVisibility(View.GONE);
			}

			// The info icon shows only when statusInfo has text, so tapping a status without text
			// does nothing.
			TrusperUtils.fixBasicTextViewDrawableSize(statusView);
			statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					TextUtils.isEmpty(statusInfo) ? 0 : R.drawable.question_info, 0);
			// The expiry starts as "---" and gets a real date only for active, inactive or expired
			// prescriptions with a positive expire date.
			long expireDate = data.getExpireDate();
			expiresValueView.setText("---");
			if (data.isActive() || data.isInactive() || data.isExpired()) {
				if (!data.isDidPaymentFail()) {
					autoRefillLayout.setVisibility(View.VISIBLE);
				} else {
					autoRefillLayout.setVisibility(View.GONE);
				}
				// Resets refills left to "---". updateWhenPrescriptionAndVisitAllReady later
				// writes the count from the visit, if present.
				setRefillsLeftCount(-1);

				long nrd = data.getNextPlannedDate();
				// A next-refill date is shown only for an active auto-refill prescription with a
				// positive planned date. It is cleared again below if the expiry is already past.
				if (nrd > 0 &&
						data.isRecurrenceType() &&
						data.isActive()) {
					nextRefillView.setText(Html.fromHtml(String.format("Next Refill: %s",
							TrusperUtils.getHighlightHtmlStr(true,
									"#222222",
									new SimpleDateFormat("MM/dd/yyyy").format(new Date(nrd))))));
				} else {
					nextRefillView.setText("Next Refill: ---");
				}
				if (expireDate > 0) {
					expiresValueView.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(expireDate)));
					if (expireDate < System.currentTimeMillis()) {
						nextRefillView.setText("Next Refill: ---");
					}
				}
			}
			// Example: an interval of 3 for this rx type gives "...every 3 months."
			switchAutoRefillPopup.setTitle(String.format("You are switching to Auto-Refill, " +
							"your refills will be shipped to you every %d months.",
					AppConfigHelper.getAutoRefillInterval(data.getRxType())));
			// Debug text: the referenced prescription, id and external id, then the renewable
			// flag, the status and type, and the creation date when one is set.
			StringBuffer sb = new StringBuffer();
			String refId = data.getRefPrescriptionId();
			sb.append(String.format("%s%s(%s)\n",
					TextUtils.isEmpty(refId) ? "" : (refId + " -> "),
					data.getId(),
					data.getExternalId()));
			sb.append("Renewable: " + data.isRenewable());
			sb.append("\n");
			sb.append(data.getStatus() + " " + data.getType());
			sb.append("\n");
			if (data.getCreatedAt() > 0) {
				sb.append("Created on: " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(data.getCreatedAt())));
				sb.append("\n");
			}
			debugButton.setText(sb.toString());

			// Walks the button row up to the manage button and gives every second visible
			// BasicTextView the outline style. Example: with cancel and renew visible, the second
			// of them in layout order becomes outline.
			int count = 0;
			for (int i = 0; i < buttonLayout.getChildCount(); i++) {
				View view = buttonLayout.getChildAt(i);
				if (view == manageButton) {
					break;
				}
				if (view instanceof BasicTextView &&
						view.getVisibility() == View.VISIBLE) {
					count++;
					if (count % 2 == 0) {
						setButtonStyle((TextView) view, false);
					}
				}
			}
		}

		/**
		 * A negative count or a prescription that is not active auto refill shows "---". Example:
		 * count 2 on an active recurrence shows a highlighted "2".
		 */
		public void setRefillsLeftCount(int count) {
			if (mData == null) {
				return;
			}
			if (count >= 0 &&
					mData.isRecurrenceType() &&
					mData.isActive()) {
				refillsLeftView.setText(Html.fromHtml(String.format("Refills left: %s",
						TrusperUtils.getHighlightHtmlStr(true, "#222222", String.valueOf(count)))));
			} else {
				refillsLeftView.setText("Refills left: ---");
			}
		}

		/**
		 * The main style is a filled pink background with white text; the other style is a pink
		 * outline with dark pink text.
		 */
		protected void setButtonStyle(TextView button, boolean isMainButton) {
			if (button == null) {
				return;
			}
			if (isMainButton) {
				button.setBackgroundResource(R.drawable.round_3_face_pink_bg);
				button.setTextColor(Color.WHITE);
			} else {
				button.setBackgroundResource(R.drawable.round_3_transparent_bg_face_pink_stroke);
				button.setTextColor(Colors.DARK_PINK);
			}
		}

		/**
		 * Storing the visit and rerunning the NEW-state logic updates the incomplete-order message
		 * once the visit arrives after setData.
		 */
		public void setTeaVisit(TeaDocVisitData teaVisit) {
			this.teaVisit = teaVisit;
			updateIncompleteVisitState();
		}

		/**
		 * Only a NEW prescription is changed. When both apply, the unfinished-questionnaire
		 * message is written last and wins over the photo-rejected one.
		 */
		protected void updateIncompleteVisitState() {
			if (mData == null) {
				return;
			}
			if (mData.isNew()) {
				statusView.setText("Order incomplete");
				statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
				statusInfo = "Photos are legally necessary for the doctor to assess your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.";
				uploadPhotoButton.setText("Upload Photos");
				if (teaVisit != null) {
					if (teaVisit.hasPhotoRejected()) {
						statusInfo = "Your photos did not meet the requirements. Please check the doctor's message before re-uploading new ones.";
						cancelButton.setVisibility(View.GONE);
						uploadPhotoButton.setText("Re-Upload Photos");
					}
					if (!teaVisit.isQuestionnaireQuestFinished()) {
						statusInfo = "Your doctor needs you to complete the questionnaire to prescribe the medication.";
						uploadPhotoButton.setText("Complete online doctor visit");
					}
				}
				uploadPhotoButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Draws the doctor card from a visit: name, avatar, profile link, rating and the consultation
	 * period.
	 */
	public static class DoctorInfoSectionViewHolder extends BasicViewHolder<TeaDocVisitData> {
		public View doctorContainer;
		public View doctorInfoBox;
		public ImageView doctorAvatar;
		public TextView doctorNameView;
		public TextView doctorDomainView;
		public View doctorScoreLayout;
		public TextView doctorScoreView;
		public RatingBar doctorRatingBar;
		public TextView doctorRatingButton;
		public View messageDoctorButton;
		public View doctorExtensionLayout;
		public TextView consultationPeriodView;
		public ImageView consultationPeriodIcon;
		public TextView doctorExtendView;

		public DoctorInfoSectionViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initView(View view) {
			doctorContainer = findViewById(R.id.doctor_container);
			doctorInfoBox = findViewById(R.id.doctor_info_box);
			doctorAvatar = findViewById(R.id.doctor_avatar);
			doctorNameView = findViewById(R.id.doctor_name);
			doctorDomainView = findViewById(R.id.doctor_domain);
			doctorScoreLayout = findViewById(R.id.doctor_score_layout);
			doctorScoreView = findViewById(R.id.doctor_score);
			doctorRatingBar = findViewById(R.id.doctor_rating_star);
			doctorRatingButton = findViewById(R.id.doctor_rating);
			doctorRatingButton.getPaint().setUnderlineText(true);
			messageDoctorButton = findViewById(R.id.doctor_chat);
			doctorExtensionLayout = findViewById(R.id.doctor_extension);
			consultationPeriodView = findViewById(R.id.consultation_period);
			consultationPeriodIcon = findViewById(R.id.consultation_period_icon);
			doctorExtendView = findViewById(R.id.doctor_extend);
			doctorExtendView.getPaint().setUnderlineText(true);

			// Explains the consultation period in a popup below the icon; the icon is visible only
			// when cet is positive.
			consultationPeriodIcon.setOnClickListener(v -> {
				SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
				popupWindow.setAboveMode(false);
				popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
				popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80));
				popupWindow.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				popupWindow.setContentText("Once the consultation period expires, you will need to extend it in order to consult with your prescribing doctor again.");
				popupWindow.showPopupAtLocation(v, 0, -5);
			});
		}

		public void setData(TeaDocVisitData data) {
			super.setData(data);
			if (data == null) {
				return;
			}
			DebugTools.bindViewDebugData(doctorAvatar, data, "TeaDocVisit");
			TeaDocUserData doctorUser = data.getAdud();
			if (doctorUser != null) {
				TeaDocDoctorInfoData doctor = doctorUser.getDid();
				// The name is trimmed before display. A null full name would throw here.
				String doctorName = doctorUser.getFullName().trim();
				doctorNameView.setText(doctorName);
				if (doctor != null) {
					String avatarUrl = doctor.getPiu();
					TaImageLoader.load2(getContext(), avatarUrl, doctorAvatar);
					doctorAvatar.setVisibility(View.VISIBLE);

					String profileUrlFromApi = doctor.getPu();
					// The name becomes a link to the doctor's profile in an external browser only
					// when a profile URL is given.
					if (!TextUtils.isEmpty(profileUrlFromApi)) {
						doctorNameView.setOnClickListener(view -> {
							GlobalAnalytics.getInstance().log("CLICK_PROVIDER_DETAIL_BUTTON");
							IntentManager.openExternalWebBrowser(getContext(), profileUrlFromApi);
						});
					}
				}
				double score = doctorUser.getFs();
				// The score and stars show only when the score from getFs is positive and doctor
				// rating is enabled in app config.
				if (score > 0 && AppConfigHelper.isDoctorRatingEnabled()) {
					doctorScoreView.setText(String.format("%.1f", score));
					doctorRatingBar.setRating((float) score);
					doctorScoreLayout.setVisibility(View.VISIBLE);
				} else {
					doctorScoreLayout.setVisibility(View.GONE);
				}
				// The card is shown only when the visit has a doctor, and hidden otherwise.
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}

			long cet = data.getCet();
			// With a positive cet the text adds "Expires on ..." in dark text, or "Expired on ..."
			// in red when cet is not later than now. Otherwise it is just the title.
			String str = cet > 0 ? ("60-Day Consultation Period" + "<br/>" +
					String.format("%s <font color='#222222'>on %s</font>",
							cet > System.currentTimeMillis() ?
									TrusperUtils.getHighlightHtmlStr(false, "#222222", "Expires") :
									TrusperUtils.getHighlightHtmlStr(false, "#ec0e1d", "Expired"),
							new SimpleDateFormat("MM/dd/yyyy").format(new Date(cet)))) : "60-Day Consultation Period";
			consultationPeriodView.setText(Html.fromHtml(str));
			consultationPeriodIcon.setVisibility(cet > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Draws the other requested prescription for the same product, with its status, dosage from
	 * its own visit, and a collapsible body.
	 */
	public static class RequestedPrescriptionSectionViewHolder extends BasicViewHolder<Prescription> {
		public ImageView arrow;
		public LinearLayout requestedBoxLayout;
		public TextView dosageView;
		public TextView statusView;
		public TextView requestedDateView;
		public TextView cancelButton;
		public TextView rejectButton;
		public TextView incompleteButton;
		protected TeaDocVisitData visit;
		protected String statusInfo;
		/**
		 * When true, the arrow becomes a close icon that dismisses the section. Otherwise the
		 * arrow folds and unfolds the body.
		 */
		protected boolean closeable;

		public RequestedPrescriptionSectionViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initView(View view) {
			arrow = findViewById(R.id.requested_prescription_arrow);
			requestedBoxLayout = findViewById(R.id.requested_prescription_box);
			dosageView = findViewById(R.id.requested_prescription_dosage);
			statusView = findViewById(R.id.requested_prescription_status);
			requestedDateView = findViewById(R.id.requested_prescription_date);
			cancelButton = findViewById(R.id.requested_prescription_cancel);
			cancelButton.getPaint().setUnderlineText(true);
			rejectButton = findViewById(R.id.requested_prescription_rejection);
			rejectButton.getPaint().setUnderlineText(true);
			incompleteButton = findViewById(R.id.requested_prescription_incomplete);
			incompleteButton.getPaint().setUnderlineText(true);

			// Dismissing records the prescription's external id with the same preference the
			// rejected banner uses, then hides the section.
			arrow.setOnClickListener(v -> {
				if (closeable) {
					TrusperUtils.getChooseDialog(getContext(),
							"",
							"Are you sure you want to dismiss this section?",
							"Ok", "Cancel",
							new Runnable() {
								@Override
								public void run() {
									if (mData != null) {
										TaUserPreference.getInstance(ChajiApplication.getInstance())
												.setShowedPrescriptionRejectedPopup(mData.getExternalId());
									}
									setVisibility(View.GONE);
								}
							}, null).show();
				} else {
					setBoxLayoutVisible(requestedBoxLayout.getVisibility() != View.VISIBLE);
				}
			});

			// Completes the requested prescription's own visit, logging where the click came from.
			incompleteButton.setOnClickListener(v -> {
				if (visit == null) {
					return;
				}
				Map<String, Object> d = new HashMap<>();
				d.put("From", "Requested Prescription");
				d.put("Type", visit.getRxTypeStr());
				GlobalAnalytics.getInstance().log("CLICK_COMPLETE_VISIT_BUTTON", d);

				MuselyHelper.completeTeaDoctorVisit(getContext(), visit, "Requested Prescription", null);
			});

			statusView.setOnClickListener(v -> {
				if (TextUtils.isEmpty(statusInfo)) {
					return;
				}
				SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
				popupWindow.setAboveMode(false);
				popupWindow.setMarginOffset(TrusperUtils.dip2px(getContext(), 40));
				popupWindow.setPopupWidth(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80));
				popupWindow.fitFullWidth();
				popupWindow.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				popupWindow.setContentText(statusInfo);
				popupWindow.setTriangleGravity(Gravity.RIGHT);
				popupWindow.showPopupAtLocation(v, 0, -5);
			});
		}

		/**
		 * Turning closeable off redraws the arrow to match the body's current visibility.
		 */
		public void setCloseable(boolean closeable) {
			this.closeable = closeable;
			if (closeable) {
				arrow.setImageResource(R.drawable.close_icon);
			} else {
				setBoxLayoutVisible(requestedBoxLayout.getVisibility() == View.VISIBLE);
			}
		}

		/**
		 * The arrow points up while the body is visible and down while it is hidden.
		 */
		public void setBoxLayoutVisible(boolean visible) {
			if (visible) {
				arrow.setImageResource(R.drawable.up_grey_arrow);
				requestedBoxLayout.setVisibility(View.VISIBLE);
			} else {
				arrow.setImageResource(R.drawable.down_grey_arrow);
				requestedBoxLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * The visit usually arrives after setData, through the callback in
		 * getUpcomingRequestedPrescriptionList, so the visit-based text is refreshed here.
		 */
		public void setVisitData(TeaDocVisitData visit) {
			this.visit = visit;
			updateVisit();
		}

		public void updateVisit() {
			if (visit != null) {
				DebugTools.bindViewDebugData(dosageView, visit, "Visit");
				dosageView.setText(visit.getDosage(true));
				// As in the main card, a NEW prescription's message is refined by the visit, and
				// an unfinished questionnaire overrides rejected photos.
				if (mData != null && mData.isNew()) {
					if (visit.hasPhotoRejected()) {
						statusInfo = "Your photos did not meet the requirements. Please check the doctor's message before re-uploading new ones.";
						cancelButton.setVisibility(View.GONE);
						incompleteButton.setText("Re-Upload Photos");
					}
					if (!visit.isQuestionnaireQuestFinished()) {
						statusInfo = "Your doctor needs you to complete the questionnaire to prescribe the medication.";
						incompleteButton.setText("Complete online doctor visit");
					}
				}
			}
		}

		/**
		 * The buttons are reset first, and each status branch then shows only the controls that
		 * fit.
		 */
		public void setData(Prescription data) {
			super.setData(data);
			rejectButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			incompleteButton.setVisibility(View.GONE);
			cancelButton.setVisibility(data.isCancelable() ? View.VISIBLE : View.GONE);
			long date = data.getCreatedAt();
			if (data != null) {
				if (data.isNew()) {
					statusView.setText("Order incomplete");
					statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
					statusInfo = "Photos are legally necessary for the doctor to assess your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.";
					incompleteButton.setText("Upload Photos");
					incompleteButton.setVisibility(View.VISIBLE);
					// Without a visit of its own, the holder takes any visit already shared under
					// this external id in the view model.
					if (this.visit == null) {
						this.visit = SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class)
								.getLiveData(data.getExternalId())
								.getValue();
					}
					if (this.visit != null) {
						// The shown date is the later of the creation time and the visit's getUt
						// value.
						if (date < this.visit.getUt()) {
							date = this.visit.getUt();
						}
						updateVisit();
					}
				} else if (data.isPending()) {
					statusView.setText("Pending");
					statusView.setTextColor(Colors.BLACK_22);
					statusInfo = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";
				} else if (data.isRejected()) {
					statusView.setText("Rejected");
					statusView.setTextColor(Colors.INPUT_ERROR_COLOR);
					statusInfo = "You will be refunded the full medication cost. The doctor visit fee is not refundable by law, but you can still contact your doctor during your 60-Day Consultation Period.";
					rejectButton.setVisibility(View.VISIBLE);
				} else {
					// A status outside the handled ones is shown as its raw status string.
					statusView.setText(data.getStatus());
				}
				TrusperUtils.fixBasicTextViewDrawableSize(statusView);
				statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						TextUtils.isEmpty(statusInfo) ? 0 : R.drawable.question_info, 0);
				// A non-positive date leaves the date label as it was.
				if (date > 0) {
					requestedDateView.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)));
				}

				setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Draws the upcoming refills as a row of boxes that the arrow can fold away.
	 */
	public static class UpComingSectionViewHolder extends BasicViewHolder<List<TeaDocPrescriptionData>> {
		public View upcomingLayout;
		public ImageView upcomingArrow;
		public LinearLayout upcomingBoxesLayout;
		public ViewHolderContainerWrapper<UpcomingBoxViewHolder> boxes;

		public UpComingSectionViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void initView(View view) {
			upcomingLayout = view;
			upcomingArrow = findViewById(R.id.upcoming_arrow);
			upcomingBoxesLayout = findViewById(R.id.upcoming_boxes);
			// The wrapper holds the box view holders inside the boxes layout; setData clears and
			// refills it.
			boxes = new ViewHolderContainerWrapper<>(upcomingBoxesLayout);

			upcomingArrow.setOnClickListener(v -> {
				setUpcomingBoxesLayoutVisible(upcomingBoxesLayout.getVisibility() != View.VISIBLE);
			});
		}

		/**
		 * A null or empty list leaves the old boxes and the visibility untouched.
		 */
		public void setData(List<TeaDocPrescriptionData> data) {
			super.setData(data);
			if (data != null && data.size() > 0) {
				boxes.clear();
				int width = -1;
				// One box uses width -1 (MATCH_PARENT). With several, each box is the screen width
				// minus 80 dp.
				if (data.size() > 1) {
					width = getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80);

				}
				for (int i = 0; i < data.size(); i++) {
					UpcomingBoxViewHolder vh = new UpcomingBoxViewHolder(getContext());
					vh.obj = obj;
					vh.setData(data.get(i), i);
					// Height -2 is WRAP_CONTENT. Every box has a 20 dp left margin, and only the
					// last also has a 20 dp right margin, so the row ends with the same gap it
					// starts with.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -2);
					params.leftMargin = TrusperUtils.dip2px(getContext(), 20);
					if (i == data.size() - 1) {
						params.rightMargin = TrusperUtils.dip2px(getContext(), 20);
					}
					vh.itemView.setLayoutParams(params);
					boxes.add(vh);
				}
				setVisibility(View.VISIBLE);
			}
		}

		public void setUpcomingBoxesLayoutVisible(boolean visible) {
			if (visible) {
				upcomingArrow.setImageResource(R.drawable.up_grey_arrow);
				upcomingBoxesLayout.setVisibility(View.VISIBLE);
			} else {
				upcomingArrow.setImageResource(R.drawable.down_grey_arrow);
				upcomingBoxesLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * One upcoming prescription box: dosage category, status "Active", and the date it is
		 * expected to ship.
		 */
		public static class UpcomingBoxViewHolder extends BasicViewHolder<TeaDocPrescriptionData> {
			public View upcomingBox;
			public TextView upcomingDosageView;
			public TextView upcomingStatusView;
			public TextView upcomingDateView;
			protected String statusInfo;
			protected View anchor;

			public UpcomingBoxViewHolder(Context context) {
				super(context, R.layout.layout_upcoming_prescription_box_item);
			}

			@Override
			public void initView(View view) {
				upcomingBox = findViewById(R.id.upcoming_box);
				upcomingDosageView = findViewById(R.id.upcoming_dosage);
				upcomingStatusView = findViewById(R.id.upcoming_status);
				anchor = findViewById(R.id.anchor);
				upcomingDateView = findViewById(R.id.upcoming_date);
				upcomingStatusView.setOnClickListener(v -> {
					if (TextUtils.isEmpty(statusInfo)) {
						return;
					}
					SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
					popupWindow.setAboveMode(false);
					// The popup is the box width minus 40 dp and anchors on the anchor view rather
					// than the status text.
					popupWindow.setPopupWidth(view.getWidth() - TrusperUtils.dip2px(getContext(), 40));
					popupWindow.fitFullWidth();
					popupWindow.getContentTextView().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					popupWindow.setContentText(statusInfo);
					popupWindow.showPopupAtLocation(anchor, 0, -5);
				});
			}

			public void setData(TeaDocPrescriptionData data) {
				// Only the box at index 0 gets an explanation, so only it shows the info icon.
				if (getIndex() == 0) {
					statusInfo = "This prescription will be sent when there are 0 refills left in your current prescription.";
				} else {
					statusInfo = "";
				}
				if (data != null) {
					upcomingStatusView.setText("Active");
					upcomingDosageView.setText(data.getDosageCategory());

					if (obj instanceof Prescription) {
						Prescription parent = (Prescription) obj;
						// The date is the parent's next planned date plus refill interval times
						// getFfc days. Example: interval 30 and getFfc 2 add 30*2*86,400,000 =
						// 5,184,000,000 ms. The 1L keeps this in long arithmetic, since as int it
						// would pass 2,147,483,647 and wrap.
						long date = parent.getNextPlannedDate() + parent.getRefillInterval() * 1L *
								data.getFfc() * 24 * 3600 * 1000;
						// A non-positive result shows "---". When obj is not a Prescription, the
						// date label is left as it was.
						if (date > 0) {
							upcomingDateView.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(date)));
						} else {
							upcomingDateView.setText("---");
						}
					}
					TrusperUtils.fixBasicTextViewDrawableSize(upcomingStatusView);
					upcomingStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							TextUtils.isEmpty(statusInfo) ? 0 : R.drawable.question_info, 0);
				}
			}
		}
	}
}
