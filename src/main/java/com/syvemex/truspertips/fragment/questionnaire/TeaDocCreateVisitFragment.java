/*
 * Collects or confirms the patient's gender and birth date, then creates and merges prescription
 * visits and opens either the questionnaire or the shopping cart. On load, two requests run side
 * by side. The first fetches the app profile and caches the name and age locally. The second
 * fetches the doctor-service user, whose gender and dob prefill the form and decide whether the
 * inputs are shown at all. When the inputs are hidden, Next goes straight to visit creation.
 * Otherwise it checks the age, writes the birth date to the app profile and the gender and dob to
 * the doctor service, and creates visits only after that update succeeds or the email prompt is
 * answered.
 */
package com.syvemex.truspertips.fragment.questionnaire;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.UserApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.LegitScriptAndHippaViewHolder;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;
import com.syvemex.truspertips.widget.popupWindows.PotentialUserPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaDocCreateVisitFragment extends BasicFragment {
	/**
	 * Read from the "teaDocDoctor" argument and used only to show the dermatologist's name; when
	 * null, that label is left as the layout has it.
	 */
	protected TeaDocUserData teaDocDoctorInfo;
	/**
	 * Prescription types from the arguments plus the one derived from product and sku. It stays
	 * null when there are no arguments, and createNewVisitsAndMerged allows for that.
	 */
	protected ArrayList<String> rxTypes;
	/**
	 * App profile from getMyProfile; saveTeapotUser does nothing until this is set.
	 */
	protected UserData userData;
	/**
	 * Doctor-service user, replaced by each successful fetch or update; its "ut" value is sent
	 * back with every update.
	 */
	protected TeaDocUserData teaDocUserData;
	/**
	 * Created on the thread that constructs the fragment and handed to the response handler in
	 * saveTeapotUser.
	 */
	protected Handler mHandler = new Handler();
	// rx service category -> visit id
	protected HashMap<String, String> codeVisitIds = new HashMap<>();
	protected TextView titleView;
	protected TextView nextButton;
	protected TextView visitDateView;
	protected TextView patientNameView;
	protected TextView dermatologistView;
	/**
	 * Its visibility acts as the mode switch: GONE means gender and dob are both already known, so
	 * Next skips validation and saving.
	 */
	protected View profileLayout;
	/**
	 * A chosen birth date is stored as a Calendar in this view's tag, and only a Calendar tag
	 * counts as a selected date.
	 */
	protected TextView birthdayView;
	protected RadioGroup rgSex;
	/**
	 * These checkboxes mirror the radio buttons and are updated in the RadioGroup listener.
	 */
	protected CheckBox femaleCheckbox;
	protected CheckBox maleCheckbox;
	protected RadioButton femaleRB;
	protected RadioButton maleRB;
	protected View birthInfoView;
	protected View genderInfoView;
	/**
	 * Created once in initView and reused for each email prompt.
	 */
	protected PotentialUserPopup potentialUserPopup;
	
	@Deprecated
	protected TeaDocVisitData teaVisit;
	@Deprecated
	protected int visitId;
	/**
	 * These ids come from the arguments and are 0 when absent. A positive id forces the matching
	 * code into visit creation, and an id still at 0 or below is filled from the first created
	 * visit of that kind.
	 */
	@Deprecated
	protected int skinVisitId, spotVisitId, neckVisitId;
	/**
	 * These flags request creation of the matching visit even when no id exists yet.
	 */
	@Deprecated
	protected boolean createSkin, createSpot;
	@Deprecated
	protected boolean createNeck;
	@Deprecated
	protected boolean both, merged, needCreate;
	/**
	 * productId and skuId default to "" and are used to derive one extra prescription type.
	 */
	@Deprecated
	protected String productId;
	@Deprecated
	protected String skuId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tea_doc_create_visit_layout, container, false);
		return rootView;
	}
	
	@Override
	protected void initView() {
		titleView = findViewById(R.id.title);
		nextButton = findViewById(R.id.next);
		// Reassigned because the returned view is the one that receives the text and the click
		// listener.
		nextButton = replaceToBottomContinueButton(nextButton);
		nextButton.setText("Next");
		visitDateView = findViewById(R.id.visit_date);
		patientNameView = findViewById(R.id.patient_name);
		dermatologistView = findViewById(R.id.dermatologist);
		profileLayout = findViewById(R.id.profile_layout);
		birthdayView = findViewById(R.id.birthday);
		rgSex = findViewById(R.id.rgSex);
		femaleRB = findViewById(R.id.edit_prof_female);
		maleRB = findViewById(R.id.edit_prof_male);
		femaleCheckbox = findViewById(R.id.check_female);
		maleCheckbox = findViewById(R.id.check_male);
		birthInfoView = findViewById(R.id.birth_info);
		genderInfoView = findViewById(R.id.gender_info);
		// The holder is built only for what it does to the view; no reference is kept.
		new LegitScriptAndHippaViewHolder(findViewById(R.id.legit_script));
		
		potentialUserPopup = new PotentialUserPopup(getContext());
	}
	
	@Override
	protected void initData() {
		setTopProgress(Constants.FACE_RX_TOP_PROGRESS_BIRTHDAY);
		setTitleBarVisible(false);
		setTopBarVisible(true);
		setBottomBackButtonVisible(false);
		
		Bundle args = getArguments();
		if (args != null) {
			productId = args.getString(Constants.INTENT_PRODUCT_ID, "");
			skuId = args.getString(Constants.INTENT_SKU_ID, "");
			teaDocDoctorInfo = (TeaDocUserData) args.getSerializable("teaDocDoctor");
			// Unchecked cast; a missing list becomes an empty one so later code can add to it.
			rxTypes = (ArrayList<String>) args.getSerializable("rxTypes");
			if (rxTypes == null) {
				rxTypes = new ArrayList<>();
			}
			both = args.getBoolean("both");
			createSkin = args.getBoolean("createSkin");
			createSpot = args.getBoolean("createSpot");
			createNeck = args.getBoolean("createNeck");
			needCreate = args.getBoolean("create");
			skinVisitId = args.getInt("skinVisitId");
			spotVisitId = args.getInt("spotVisitId");
			neckVisitId = args.getInt("neckVisitId");
			
			// The type derived from product and sku is appended only if it is non-empty and not
			// already in the list, so it never appears twice.
			String rxType = MuselyHelper.getRxTypeByProduct(productId, skuId);
			if (!TextUtils.isEmpty(rxType) && !rxTypes.contains(rxType)) {
				rxTypes.add(rxType);
			}
		}
		if (teaDocDoctorInfo != null) {
			dermatologistView.setText(Html.fromHtml(String.format("<b>Dermatologist:</b> %s",
					teaDocDoctorInfo.getFullName())));
		}
		visitDateView.setText(Html.fromHtml(String.format("<b>Visit Date:</b> %s",
				new SimpleDateFormat("MM/dd/yyyy").format(new Date()))));
		
		// Both requests below run at once. The spinner is dismissed by getUserInfo's onFinish or
		// by initUserData, whichever comes first.
		TrusperUtils.showEmptyProgress(getContext());
		// A null runnable means this call only refreshes userData and the cached user model.
		getUserInfo(null);
		// Prefilling the form waits for the doctor-service user to arrive.
		getTeaDoctorUserInfo(() -> initUserData());
	}
	
	@Override
	protected void setEvent() {
		// The picker opens at the date already chosen; otherwise it opens at 1 January 2000, since
		// month 0 is January.
		birthdayView.setOnClickListener(v -> {
			Calendar calendar = Calendar.getInstance();
			if (birthdayView.getTag() instanceof Calendar) {
				calendar = (Calendar) birthdayView.getTag();
			} else {
				calendar.set(2000, 0, 1);
			}
			showBirthdayPickerDialog(getContext(), calendar);
		});
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checkboxes follow the checked radio button; only femaleCheckbox is
				// null-checked before both boxes are set.
				switch (checkedId) {
					case R.id.edit_prof_female:
						if (femaleCheckbox != null) {
							femaleCheckbox.setChecked(true);
							maleCheckbox.setChecked(false);
						}
						break;
					case R.id.edit_prof_male:
						if (femaleCheckbox != null) {
							femaleCheckbox.setChecked(false);
							maleCheckbox.setChecked(true);
						}
						break;
				}
				
				refreshNextButton();
			}
		});
		nextButton.setOnClickListener(v -> {
			// Hidden inputs mean the profile is already complete, so validation and both saves are
			// skipped.
			if (profileLayout.getVisibility() == View.GONE) {
				createNewVisitsAndMerged();
				return;
			}
			
			Calendar calendar = null;
			if (birthdayView.getTag() instanceof Calendar) {
				calendar = (Calendar) birthdayView.getTag();
			}
			int age = TrusperUtils.getAgeByBirthday(calendar);
			// A missing date or an age under 13 shows an alert and stops before anything is saved.
			if (calendar == null || age < 13) {
				TrusperUtils.showAlertDialog("Please select a valid birth date.", getContext());
				return;
			}
			
			// The app profile is fetched again so saveTeapotUser writes onto fresh data. This runs
			// in parallel with saveTeaDoctorUser and does not gate visit creation.
			getUserInfo(() -> saveTeapotUser());
			
			// Anything other than male is sent as female; the button is only enabled once one of
			// the two is checked.
			String gender = maleRB.isChecked() ? "male" : "female";
			// Locale.US keeps the digits ASCII in the "yyyy-MM-dd" form the doctor service
			// receives.
			String dob = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
			saveTeaDoctorUser(gender, dob);
		});
		
		birthInfoView.setOnClickListener(v -> {
			showPopupHints(v, getString(R.string.birth_info));
		});
		genderInfoView.setOnClickListener(v -> {
			showPopupHints(v, getString(R.string.gender_info));
		});
		
		// Debug hook that forces the inputs visible even when the profile is complete.
		DebugTools.setViewDebug(nextButton, v -> {
			profileLayout.setVisibility(View.VISIBLE);
		}, "Show all inputs");
	}
	
	/**
	 * Opens a dark date picker at the given calendar, limited to dates from 150 years ago up to
	 * today. A chosen date is stored as the birthday tag, shown as MM/dd/yyyy, and the Next button
	 * is re-evaluated.
	 */
	public void showBirthdayPickerDialog(Context context, Calendar calendar) {
		DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				DatePickerDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// Only year, month and day are set, so newDate keeps the current time of day.
				newDate.set(year, monthOfYear, dayOfMonth);
				birthdayView.setTag(newDate);
				birthdayView.setText(new SimpleDateFormat("MM/dd/yyyy").format(newDate.getTime()));
				refreshNextButton();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		final DatePicker datePicker = datePickerDialog.getDatePicker();
		Calendar calendarMax = Calendar.getInstance();
		// Adding zero years leaves the maximum at the present moment.
		calendarMax.add(Calendar.YEAR, 0);
		datePicker.setMaxDate(calendarMax.getTimeInMillis());// maximum time
		Calendar calendarMin = Calendar.getInstance();
		calendarMin.add(Calendar.YEAR, -150);// age <= 150
		datePicker.setMinDate(calendarMin.getTimeInMillis());// minimum time
		datePickerDialog.show();
	}
	
	/**
	 * Keeps Next always enabled while the inputs are hidden. When they are visible, it requires a
	 * Calendar tag and one checked radio button; the age limit is checked only on click.
	 */
	protected void refreshNextButton() {
		if (profileLayout.getVisibility() == View.VISIBLE) {
			if ((birthdayView.getTag() instanceof Calendar) &&
					(femaleRB.isChecked() || maleRB.isChecked())) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		} else {
			nextButton.setEnabled(true);
		}
	}
	
	/**
	 * Shows a bold label followed by the given name, rendered as HTML.
	 */
	protected void setPatientName(String name) {
		patientNameView.setText(Html.fromHtml(String.format("<b>Patient Name:</b> %s",
				name)));
	}
	
	/**
	 * Fetches the app profile. On a UserData result it stores the result, copies muse, first and
	 * last name and age into the cached UserModel, then runs finishRunnable. Any other result
	 * skips the runnable, and the spinner is dismissed on every outcome.
	 */
	private void getUserInfo(Runnable finishRunnable) {
		ApiFactory.getTeapotApi(UserApiService.class).getMyProfile()
				.enqueue(new BasicHttpResultResponseCallback(getActivity()) {
					@Override
					public void onSucceed(HttpResponseResult result, Object obj) {
						if (obj instanceof UserData) {
							userData = (UserData) obj;
							
							UserModel userModel = TrusperUtils.getUserInfo(getContext());
							userModel.setMuse(userData.getMuse());
							userModel.setFirstName(userData.getFirstName());
							userModel.setLastName(userData.getLastName());
							userModel.setAge(userData.getAge());
							TrusperUtils.setUserInfo(getContext(), userModel);
							if (finishRunnable != null) {
								finishRunnable.run();
							}
						}
					}
					
					@Override
					public void onFinish(HttpResponseResult result, Object obj) {
						TrusperUtils.dismissProgress();
					}
				});
	}
	
	/**
	 * Fetches the doctor-service user, stores it in the field and in preferences, then runs
	 * finishRunnable. The base callback receives a lambda that repeats this same request with the
	 * same runnable.
	 */
	private void getTeaDoctorUserInfo(Runnable finishRunnable) {
		ApiFactory.getTeaDoctorApi().getCurrentUser()
				.enqueue(new BasicHeyDoctorHttpResultResponseCallback(
						(BasicActivity) getActivity(),
						() -> getTeaDoctorUserInfo(finishRunnable)) {
					
					@Override
					public void onSucceed(HttpResponseResult result, Object obj) {
						if (obj instanceof TeaDocUserData) {
							TeaDocUserData user = (TeaDocUserData) obj;
							teaDocUserData = user;
							
							TaUserPreference.getInstance(getContext()).saveTeaDoctorUser(user);
							
							if (finishRunnable != null) {
								finishRunnable.run();
							}
						}
					}
				});
	}
	
	/**
	 * Prefills the form from teaDocUserData, matching gender without regard to case and parsing
	 * dob as yyyy-MM-dd. A parse failure leaves the birthday unset, because layout visibility
	 * depends only on both strings being non-empty, not on the parse succeeding.
	 */
	protected void initUserData() {
		if (teaDocUserData != null) {
			String gender = teaDocUserData.getG();
			if ("female".equalsIgnoreCase(gender)) {
				femaleRB.setChecked(true);
			} else if ("male".equalsIgnoreCase(gender)) {
				maleRB.setChecked(true);
			}
			String dob = teaDocUserData.getDob();
			if (!TextUtils.isEmpty(dob)) {
				try {
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dob);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					birthdayView.setTag(calendar);
					birthdayView.setText(new SimpleDateFormat("MM/dd/yyyy").format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// For example, gender "female" with an empty dob shows the inputs, and Next stays
			// disabled until a date is picked.
			if (!TextUtils.isEmpty(gender) && !TextUtils.isEmpty(dob)) {
				profileLayout.setVisibility(View.GONE);
			} else {
				profileLayout.setVisibility(View.VISIBLE);
			}
			setPatientName(teaDocUserData.getFullName());
			
			refreshNextButton();
			
			TrusperUtils.dismissProgress();
			
			// With a cov of 0 or below, consent "1" is sent. The user is then fetched again after
			// 800 ms with no runnable, so only the stored user and preferences update and the form
			// is not refilled.
			if (teaDocUserData.getCov() <= 0) {
				ApiFactory.getTeaDoctorApi().giveConsent(ApiServiceHelper.createTextBody("1"))
						.enqueue(new BasicHttpResultResponseCallback(getActivity()));
				nextButton.postDelayed(() -> getTeaDoctorUserInfo(null), 800);
			}
		}
	}
	
	/**
	 * Writes the chosen date into userData, recomputes the age, stores both locally, then sends
	 * the profile update without acting on its result. It relies on the birthday tag being a
	 * Calendar, which the Next handler checks before calling.
	 */
	private void saveTeapotUser() {
		if (userData == null) {
			return;
		}
		
		Calendar calendar = null;
		if (birthdayView.getTag() instanceof Calendar) {
			calendar = (Calendar) birthdayView.getTag();
		}
		userData.setYear(calendar.get(Calendar.YEAR));
		// Calendar months start at 0, so MONTH 0 (January) is stored as 1.
		userData.setMonth(calendar.get(Calendar.MONTH) + 1);
		userData.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		
		int age = TrusperUtils.getAgeByBirthday(calendar);
		UserModel userModel = TrusperUtils.getUserInfo(getContext());
		// The age is overwritten after conversion so the cached age matches the chosen date.
		TrusperUtils.convertUserDataToUserModel(userData, userModel);
		userModel.setAge(age);
		TrusperUtils.setUserInfo(getContext(), userModel);
		TaUserPreference.getInstance(getContext()).saveTeaDoctorUserAge(age);
		
		UserSafetyService.getInstance().updateUserData(userData, -1L, null,
				new BasicUIHttpResponseHandler(getActivity(), mHandler) {
			@Override
			public void onSucceed(HttpResponseResult result, Object obj) {
			}
		});
	}
	
	/**
	 * Sends {"ud":{"ut","g","dob"}} to the doctor service, including "ut" only when the user is
	 * known. The gender is saved to preferences before the request, whatever its outcome. On
	 * success, visits are created after a delay or via the email prompt.
	 */
	private void saveTeaDoctorUser(final String gender, final String dob) {
		TrusperUtils.showEmptyProgress(getContext());
		
		JSONObject json = new JSONObject();
		JSONObject userData = new JSONObject();
		try {
			if (teaDocUserData != null) {
				userData.put("ut", teaDocUserData.getUt());
			}
			userData.put("g", gender); // male, female
			userData.put("dob", dob); // "yyyy-MM-dd"
			json.put("ud", userData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TaUserPreference.getInstance(getContext()).saveTeaDoctorUserGender(gender);
		
		RequestBody body = ApiServiceHelper.createJsonBody(json.toString());
		ApiFactory.getTeaDoctorApi().updateCurrentUser(body)
				.enqueue(new BasicHeyDoctorHttpResultResponseCallback(
						(BasicActivity) getActivity(),
						() -> saveTeaDoctorUser(gender, dob)) {
					
					@Override
					public void onSucceed(HttpResponseResult result, Object obj) {
						if (obj instanceof TeaDocUserData) {
							teaDocUserData = (TeaDocUserData) obj;
							
							// The update's response can still report no consent, so consent is
							// sent again here.
							if (teaDocUserData.getCov() <= 0) {
								ApiFactory.getTeaDoctorApi().giveConsent(
										ApiServiceHelper.createTextBody("1"))
										.enqueue(new BasicHttpResultResponseCallback(getActivity()));
							}
							final String oe = teaDocUserData.getOpe();
							// When the response carries a valid email that differs from the
							// account email, a prompt appears. Sign in opens the email login
							// forced to show that address, while No continues with visit creation;
							// the return skips the delayed creation below.
							if (!TextUtils.isEmpty(oe) && TrusperUtils.checkEmail(oe) && !oe.equals(teaDocUserData.getE())) {
								potentialUserPopup.setEmail(oe);
								potentialUserPopup.signInButton.setOnClickListener(v -> {
									Bundle bundle = new Bundle();
									bundle.putBoolean("forceShow", true);
									bundle.putString(Constants.INTENT_EMAIL, oe);
									startActivity(new Intent(getContext(), EmailLoginPopupActivity.class)
											.putExtras(bundle));
									potentialUserPopup.dismiss();
								});
								potentialUserPopup.noButton.setOnClickListener(v -> {
									createNewVisitsAndMerged();
									potentialUserPopup.dismiss();
								});
								potentialUserPopup.show(birthInfoView);
								return;
							}
						}
						
						// Also reached when obj is not a TeaDocUserData, so visits are still
						// created one second later.
						nextButton.postDelayed(() -> createNewVisitsAndMerged(), 1000);
					}
					
					@Override
					public void onFailed(HttpResponseResult result, Object obj) {
						super.onFailed(result, obj);
						
						// A 409 refetches the current user, which refreshes "ut", and repeats the
						// save. Other failures show an alert unless the base callback has already
						// dealt with a 401.
						if (result != null && result.resultCode == 409) {
							getTeaDoctorUserInfo(() -> {
								saveTeaDoctorUser(gender, dob);
							});
						} else if (!handled401) {
							LogUtils.w(TAG, "saveTeaDoctorUser onFailed:" + result);
							TrusperUtils.showAlertDialog(getContext(), "Oops...",
									getString(R.string.hey_doctor_api_failed_default_text),
									"OK", null);
						}
					}
					
					@Override
					public void onFinish(HttpResponseResult result, Object obj) {
						TrusperUtils.dismissProgress();
					}
				});
	}
	
	/**
	 * Builds the service codes for face, spot and neck when each is flagged or has a positive id,
	 * then adds each prescription type's code not already present. Creates and merges the visits,
	 * then routes to the next screen with the resulting ids.
	 */
	protected void createNewVisitsAndMerged() {
		List<String> codes = new ArrayList<>();
		if (createSkin || skinVisitId > 0) {
			codes.add(MuselyHelper.getRxCode("face-rx"));
		}
		if (createSpot || spotVisitId > 0) {
			codes.add(MuselyHelper.getRxCode("spot-rx"));
		}
		if (createNeck || neckVisitId > 0) {
			codes.add(MuselyHelper.getRxCode("neck-rx"));
		}
		if (rxTypes != null && !rxTypes.isEmpty()) {
			for (String rxType : rxTypes) {
				String rxCode = MuselyHelper.getRxCode(rxType);
				if (!TextUtils.isEmpty(rxCode) && !codes.contains(rxCode)) {
					codes.add(rxCode);
				}
			}
		}
		// The created visits arrive in the runnable's obj once super.run() has been called.
		MuselyHelper.createBulkAndMergeVisits(((BasicActivity) getActivity()), codes, new LoginRunnable() {
			@Override
			public void run() {
				super.run();
				
				TrusperUtils.dismissProgress();
				
				if (obj instanceof List) {
					List<TeaDocVisitData> visits = (List<TeaDocVisitData>) obj;
					// A non-list or empty result ends here and leaves this screen open.
					if (visits.isEmpty()) {
						return;
					}
					
					// the questionnaire is opened when any visit still has unanswered questions
					boolean openQuestionnaire = false;
					int unfinishedId = 0;
					for (TeaDocVisitData visit : visits) {
						int id = visit.getI();
						// Because of else-if, one visit fills at most one id, and only an id not
						// already set.
						if (visit.isFaceRx() && skinVisitId <= 0) {
							skinVisitId = id;
						} else if (visit.isSpotRx() && spotVisitId <= 0) {
							spotVisitId = id;
						} else if (visit.isNeckRx() && neckVisitId <= 0) {
							neckVisitId = id;
						}
						codeVisitIds.put(visit.getRxServiceCategory(), String.valueOf(id));
						// The first visit with unfinished questions becomes the questionnaire's
						// starting visit.
						if (!visit.isQuestionnaireQuestFinished()) {
							openQuestionnaire = true;
							if (unfinishedId <= 0) unfinishedId = id;
						}
					}
					// Consent is checked on the first visit only.
					if (!visits.get(0).isConsentQuestFinished()) {
						ApiFactory.getTeaDoctorApi().giveConsent(
								ApiServiceHelper.createTextBody("1"))
								.enqueue(new BasicHttpResultResponseCallback(getActivity()));
					}
					
					// The fragment may have been detached while the request was running.
					if (getContext() == null) return;
					Bundle bundle = new Bundle();
					if (getArguments() != null) {
						// The original arguments are copied so product, sku and other inputs reach
						// the next screen; the keys below overwrite them.
						bundle.putAll(getArguments());
					}
					bundle.putInt("skinVisitId", skinVisitId);
					bundle.putInt("spotVisitId", spotVisitId);
					bundle.putInt("neckVisitId", neckVisitId);
					// Defaults to the first visit and is replaced by the first unfinished one when
					// the questionnaire opens.
					bundle.putString("visitId", String.valueOf(visits.get(0).getI()));
					bundle.putSerializable("rxTypes", rxTypes);
					bundle.putSerializable("codesVisitIds", codeVisitIds);
					String visitIdsStr = visits.get(0).getMergedVisitIdsStr();
					if (!TextUtils.isEmpty(visitIdsStr)) {
						bundle.putString("visitIdsStr", visitIdsStr);
					}
					if (openQuestionnaire) {
						GlobalAnalytics.getInstance().log("CLICK_NEXT_BUTTON_TO_START_QUESTIONNAIRE");
						if (unfinishedId > 0) {
							bundle.putString("visitId", String.valueOf(unfinishedId));
						}
						IntentManager.CommonFragment.launchFragmentIntent(getContext(),
								TeaDocQuestionnairesFragment.class, bundle, 0);
					} else {
						// Every visit has its questions answered, so the cart opens directly.
						IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);
					}
					// This screen closes so that Back from the next screen does not return here.
					finishInstantly();
				}
			}
		});
	}
	
	/**
	 * Shows a 200dp-wide hint popup holding one black 12sp text view, anchored to the given view
	 * with an offset of -5.
	 */
	protected void showPopupHints(View anchorView, String desc) {
		PopupHints popupHints = new PopupHints(getContext()) {
			@Override
			protected void initWidget() {
				TextView descView = new BasicTextView(getActivity());
				descView.setText(desc);
				descView.setGravity(Gravity.LEFT | Gravity.TOP);
				descView.setTextColor(getResources().getColor(R.color.real_black));
				descView.setTextSize(12);
				descView.setPadding(5, 5, 5, 5);
				containerLayout.addView(descView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		};
		popupHints.setPopupWidth(TrusperUtils.dip2px(getContext(), 200));
		popupHints.showDialogV2(anchorView, -5);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
}
