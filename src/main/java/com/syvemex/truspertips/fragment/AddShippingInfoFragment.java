/*
 * Collects a US shipping address in a form, keeps the save button enabled only while every field
 * passes its checks, and sends the address to AddressService for verification and storage. A save
 * first posts with verification on. The shared response handler then shows an error dialog, shows
 * a suggested-address dialog, or finishes; both dialogs lead back into a save with verification
 * off. When the isFaceRx argument is set, finishing runs a further chain of calls: a zip-code
 * check, fetching and updating the doctor-side user, submitting the address for the visit ids, and
 * SMS consent updates. The auto flag lets that chain run without taps until a real tap clears it.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.mp.FaceRxCheckOutActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.AddressService;
import com.syvemex.truspertips.business.MPUserService;
import com.syvemex.truspertips.business.user.LoginService;
import com.syvemex.truspertips.fragment.enurse.FaceRxPurchaseZipCodeFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxPurchaseZipCodeNotSupportFragment;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.config.FaceRxStates;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.model.teadoc.TeaDocShippingAddressData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TaGoogleUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;
import com.syvemex.truspertips.vh.StateSuggestionViewHolder;
import com.syvemex.truspertips.widget.RequiredEditText;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.CustomEditTextWrapper;
import com.syvemex.truspertips.widget.dialog.AddressSaveChooseDialog;
import com.syvemex.truspertips.widget.dialog.AddressVerificationDialog;
import com.syvemex.truspertips.widget.popupWindows.PopupHints;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShippingInfoFragment extends BasicFragment implements View.OnClickListener, AddressVerificationDialog.OnDialogDoneListener {

    /**
     * Name inputs; together with the other RequiredEditText fields they are listed in
     * watchedViews, so each edit re-runs the readiness check in refreshSaveButton.
     */
    protected RequiredEditText firstNameView;
    protected RequiredEditText lastNameView;
    protected RequiredEditText streetAddressView, cityView, zipCodeView, countryView, phoneView, emailView;
    /**
     * A plain EditText kept out of watchedViews, so the second street line is optional and never
     * blocks saving; it is still trimmed and sent as street2.
     */
    protected EditText street2AddressView;

    /**
     * Bottom wheel picker used by showWheelListener; the done listener set in setEvent copies the
     * picked item into the TextView the popup was opened from.
     */
    @Deprecated
    private WheelVerticalBottomPopupWindow wheelVerticalPopup;

    /**
     * Only country choice; it becomes countryView's tag, and initData fixes the field text to
     * "US".
     */
    private String[] countries = new String[] {"US"};

    /**
     * Autocomplete for the state field; its candidates are reset whenever states changes, so
     * suggestions match the list the state validator accepts.
     */
    private StateSuggestionViewHolder stateSuggestionViewHolder;
    protected RequiredEditText stateView;
    /**
     * Allowed state display names, loaded from the united_states resource and possibly narrowed by
     * getFaceRxStates. The state container's checker reads this array at check time, so a null or
     * empty array makes any state text invalid.
     */
    private String[] states;
    /**
     * In FaceRxCheckOutActivity this is swapped for the activity's bottom button, so enabling and
     * the click listener apply to that button instead of the layout's own.
     */
    protected TextView saveButton;

    /**
     * Address being edited, read from the arguments; null means a new address, which isAddNew
     * reports and which selects the add or edit title.
     */
    protected Address address;
    /**
     * Read from the arguments. While true with isFaceRx and an address, the form saves itself once
     * states load, a suggested change is skipped by resubmitting without verification, and consent
     * is not sent. A real tap on save sets it to false.
     */
    protected boolean auto;
    /**
     * Enables the state-list request, the SMS consent section, the guarantee banner and the
     * zip-code and doctor-user chain after saving.
     */
    protected boolean isFaceRx;
    @Deprecated
    protected String faceRxProductId;
    @Deprecated
    protected String faceRxSkuId;
    /**
     * Wrappers that hold per-field validators and error display; containers lists all eight so
     * refreshSaveButton and refreshErrorStatus can loop over them.
     */
    protected CustomEditTextWrapper firstNameContainer, lastNameContainer, streetContainer, cityContainer, stateContainer, zipCodeContainer, phoneContainer, emailContainer;
    protected RequiredEditText passwordView, passwordConfirmView;
    protected View passwordLayout, emailLayout, smsConsentLayout, smsMarketDescView;
    protected CheckBox smsTransCheckBox, smsMarketCheckBox;
    protected List<CustomEditTextWrapper> containers;

    /**
     * Replaced in initData from TrusperUtils. It is looked up with the address's state when
     * filling the form and with the displayed state text when building the request, and in
     * getFaceRxStates its result is compared with the server's state values.
     */
    private Map<String, String> unitedStatesMap = new ArrayMap<String, String>();

    /**
     * Created with the fragment and passed to the address-service response handlers, which use it
     * to deliver their callbacks.
     */
    private Handler mHandler = new Handler();
    private Boolean isHeyDoctorUserSigned = null;

    /**
     * Opens the wheel for a TextView whose tag is a String[] of choices, preselecting the current
     * text.
     */
    @Deprecated
    private View.OnClickListener showWheelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views without an array tag are ignored, so this listener only works on fields whose
            // tag was set to a choice array, as stateView and countryView are in initData.
            if (v.getTag() == null || !v.getTag().getClass().isArray()) {
                return;
            }

            hideSoftKeyboard();

            // The tag array becomes the wheel's items; the cast to TextView on the next lines
            // assumes the clicked view is one.
            String[] items = (String[]) v.getTag();
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), items);

            wheelVerticalPopup.setAdapter(adapter);
            wheelVerticalPopup.showDialog(v);
            wheelVerticalPopup.setCurrentItem(((TextView) v).getText().toString());
        }
    };

    /**
     * Comma-joined visit ids used as the path of submitShippingAddress. When it is empty,
     * updateTeaDoctorUser finishes right after the user update and skips both the address
     * submission and the consent update.
     */
    private String visitIdsStr;
    /**
     * Doctor-side user returned by checkTeaDoctorUser; updateTeaDoctorUser reads it to decide
     * whether to proceed and which profile fields to fill in.
     */
    private TeaDocUserData teaDocUserData;
    /**
     * Result of the zip-code check in checkZipCodeBeforeSaveAddress, handed to CheckOutActivity in
     * saveAddressFinished.
     */
    private TeaDocUserData teaDocDoctorInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; when hosted in CommonFragmentActivity, initData gives the
        // root explicit MATCH_PARENT layout params.
        rootView = inflater.inflate(R.layout.fragment_add_shipping_info, null);
        GlobalAnalytics.getInstance().log("EDIT_SHIPPING_ADDRESS");
        return rootView;
    }

    @Override
    protected void initView() {
        firstNameView = (RequiredEditText) findViewById(R.id.first_name);
        lastNameView = (RequiredEditText) findViewById(R.id.last_name);
        // Both name fields reject emoji and share the username_max_length cap read from resources.
        firstNameView.setFilters(new InputFilter[] {new EmojiFilter(),
                new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});
        lastNameView.setFilters(new InputFilter[]{new EmojiFilter(),
                new InputFilter.LengthFilter(getResources().getInteger(R.integer.username_max_length))});
        streetAddressView = (RequiredEditText) findViewById(R.id.street_address);
        street2AddressView = (EditText) findViewById(R.id.street_address2);
        cityView = (RequiredEditText) findViewById(R.id.city);
        stateView = (RequiredEditText) findViewById(R.id.state_province);
        // Attaches state autocomplete to the field and keeps the holder so its candidates can be
        // replaced later.
        stateSuggestionViewHolder = StateSuggestionViewHolder.bindSuggestionFunction(stateView);
        zipCodeView = (RequiredEditText) findViewById(R.id.zip_code);
        countryView = (RequiredEditText) findViewById(R.id.country);
        phoneView = (RequiredEditText) findViewById(R.id.phone);
        emailView = (RequiredEditText) findViewById(R.id.email);
        saveButton = (TextView) findViewById(R.id.save);

        // In FaceRx checkout the layout button is hidden and the activity's bottom button becomes
        // saveButton; the listener added in setEvent goes to whichever button saveButton holds at
        // that moment, and the page takes the pink-white background.
        if (getActivity() instanceof FaceRxCheckOutActivity) {
            FaceRxCheckOutActivity activity = (FaceRxCheckOutActivity) getActivity();
            saveButton.setVisibility(View.GONE);
            saveButton = activity.getBottomNextButton();
            saveButton.setVisibility(View.VISIBLE);
            rootView.setBackgroundColor(Colors.PAGE_BACKGROUND_COLOR_PINK_WHITE);
        }

        firstNameContainer = (CustomEditTextWrapper) findViewById(R.id.first_name_container);
        lastNameContainer = (CustomEditTextWrapper) findViewById(R.id.last_name_container);
        streetContainer = (CustomEditTextWrapper) findViewById(R.id.street_container);
        cityContainer = (CustomEditTextWrapper) findViewById(R.id.city_container);
        stateContainer = (CustomEditTextWrapper) findViewById(R.id.state_container);
        // State is valid only when the text exactly equals an entry of the current states array.
        // For example, "Texas" passes only if the array holds "Texas", and with no states nothing
        // passes.
        stateContainer.setValidChecker(new CustomEditTextWrapper.ValidChecker() {
            @Override
            public boolean checkValid(String content) {
                if (states != null && states.length > 0) {
                    return Arrays.asList(states).contains(content);
                }
                return false;
            }
        });

        zipCodeContainer = (CustomEditTextWrapper) findViewById(R.id.zip_code_container);
        phoneContainer = (CustomEditTextWrapper) findViewById(R.id.phone_container);
        // Length checks of 10 for phone and 5 for zip; the stricter phone pattern is applied only
        // later in save.
        phoneContainer.setValidChecker(new CustomEditTextWrapper.LengthValidChecker(10));
        zipCodeContainer.setValidChecker(new CustomEditTextWrapper.LengthValidChecker(5));
        emailContainer = (CustomEditTextWrapper) findViewById(R.id.email_container);
        emailContainer.setValidChecker(CustomEditTextWrapper.emailValidChecker);
        // The email error text comes from an HTML string resource, so it can carry colour markup.
        emailContainer.setError(Html.fromHtml(getString(R.string.input_error_email_colorful)));

        // All eight wrappers in one fixed list; the loops over it skip null entries.
        containers = Arrays.asList(firstNameContainer, lastNameContainer, streetContainer,cityContainer,
                stateContainer, zipCodeContainer, phoneContainer, emailContainer);

        passwordLayout = findViewById(R.id.password_layout);
        // Password section starts hidden; initData shows it only for guest users inside
        // CheckOutActivity. While it is visible, refreshSaveButton requires a non-empty matching
        // pair, and saveFinished registers the guest with it.
        passwordLayout.setVisibility(View.GONE);
        passwordView = (RequiredEditText) findViewById(R.id.password);
        passwordConfirmView = (RequiredEditText) findViewById(R.id.password_confirm);
        emailLayout = findViewById(R.id.email_layout);

        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());

        phoneLabel = findViewById(R.id.phone_label);
        phoneInfoIcon = findViewById(R.id.phone_info_icon);
        // Hint popup explaining why a phone number is needed; onClick shows it anchored at the
        // info icon, and its width is 120dp converted to pixels.
        phoneInfoPopup = new PopupHints(getContext()){

            @Override
            protected void initWidget() {
                TextView textView = new BasicTextView(getActivity());
                textView.setText(getString(R.string.need_phone_number_reason));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.gray));
                textView.setTextSize(12f);
                textView.setPadding(5, 5, 5, 5);
                containerLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        };
        phoneInfoPopup.setPopupWidth(TrusperUtils.dip2px(getContext(), 120));
        // Verification dialog and phone error popup are created once and reused for every save;
        // setEvent wires their listeners.
        addressVerificationDialog = new AddressVerificationDialog(getContext());
        phoneInvalidErrorPopup = new PhoneInvalidErrorPopup(getContext());
        guarantee60DaysLayout = findViewById(R.id.guarantee_60_days);
        // Guarantee banner stays hidden unless initData finds a FaceRx, non-renew purchase.
        guarantee60DaysLayout.setVisibility(View.GONE);

        // Street field gets address suggestions through TaGoogleUtils.
        TaGoogleUtils.bindSuggestionFunction(streetAddressView);

        // SMS consent checkboxes; the layout is shown only for FaceRx, and updateConsent reads the
        // boxes only while it is visible.
        smsConsentLayout = findViewById(R.id.sms_consent_layout);
        smsTransCheckBox = (CheckBox) findViewById(R.id.sms_transaction);
        smsMarketCheckBox = (CheckBox) findViewById(R.id.sms_market);
        smsMarketDescView = findViewById(R.id.sms_market_desc);
    }

    @Override
    protected void initData() {
        // Stays false when there are no arguments, which also leaves the banner hidden.
        boolean renew = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            address = (Address) bundle.getSerializable(Constants.INTENT_ADDRESS);
            isFaceRx = bundle.getBoolean("facerx");
            auto = bundle.getBoolean("auto");
            faceRxProductId = bundle.getString(Constants.INTENT_PRODUCT_ID, "");
            faceRxSkuId = bundle.getString(Constants.INTENT_SKU_ID, "");
            // visitIdsStr is preferred; the single visit id is only a fallback when the joined
            // string is missing.
            visitId = MuselyUtils.getVisitIdStr(bundle);
            visitIdsStr = bundle.getString("visitIdsStr");
            bothRx = bundle.getBoolean("both");
            rxTypes = (ArrayList<String>) bundle.getSerializable("rxTypes");
            // For example, no visitIdsStr and visitId "123" gives visitIdsStr "123"; when both are
            // empty it stays empty.
            if (TextUtils.isEmpty(visitIdsStr) && !TextUtils.isEmpty(visitId)) {
                visitIdsStr = String.valueOf(visitId);
            }
            renew = bundle.getBoolean("renew", false);

            // Banner shows for a FaceRx purchase that is not a renewal, then hides again when
            // rxTypes is present and RxHelper reports no guarantee support; with rxTypes null it
            // stays visible.
            if (isFaceRx && !renew) {
                guarantee60DaysLayout.setVisibility(View.VISIBLE);
                if (rxTypes != null && !RxHelper.isSupport60DayGuarantee(rxTypes)) {
                    guarantee60DaysLayout.setVisibility(View.GONE);
                }
            } else {
                guarantee60DaysLayout.setVisibility(View.GONE);
            }
        }

        // Defaults are applied right after the asynchronous getFaceRxStates request starts; its
        // later reply overwrites states, the tag and the candidates.
        unitedStatesMap = TrusperUtils.getUnitedStatesMap(getContext());
        states = getResources().getStringArray(R.array.united_states);
        if (isFaceRx) {
            getFaceRxStates();
        }
        stateView.setTag(states);
        stateSuggestionViewHolder.setCandidates(Arrays.asList(states));
        countryView.setTag(countries);
        // Country is always set to "US" here, matching the only entry in countries.
        countryView.setText("US");

        // Editing fills every field from the address. Adding prefills the names from the stored
        // user, skipping the placeholder first name "Guest" and last name "User", and for FaceRx
        // uses the state picked earlier in FaceRxPurchaseZipCodeFragment.
        if (address != null) {
            fillAddress(address);
        } else {
            UserModel user = TrusperUtils.getUserInfo(getContext());
            String fName = user.getFirstName();
            String lName = user.getLastName();
            if (!TextUtils.isEmpty(fName) && !"Guest".equalsIgnoreCase(fName)) {
                firstNameView.setText(fName);
            }
            if (!TextUtils.isEmpty(lName) && !"User".equalsIgnoreCase(lName)) {
                lastNameView.setText(lName);
            }

            if (isFaceRx && !TextUtils.isEmpty(FaceRxPurchaseZipCodeFragment.defaultState)) {
                stateView.setText(FaceRxPurchaseZipCodeFragment.defaultState);
            }
        }

        // Title and layout depend on the host: CommonFragmentActivity gets an add or edit title
        // and full-size params; CheckOutActivity gets other button text and, for guests, the
        // password section.
        if (getActivity() instanceof CommonFragmentActivity) {
            TitleBarViewHolder titleBarViewHolder = ((CommonFragmentActivity) getActivity()).getTitleBar();
            if (titleBarViewHolder != null) {
                titleBarViewHolder.title.setText(address != null ? R.string.general__edit_address_info : R.string.general__add_address_info);
            }
            rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (getActivity() instanceof CheckOutActivity) {
            // FaceRxCheckOutActivity is a CheckOutActivity too, so this excludes it and leaves its
            // bottom button text unchanged.
            if (!(getActivity() instanceof FaceRxCheckOutActivity)) {
                saveButton.setText(R.string.continue_normal);
            }
            if (MuselyHelper.isGuestUser(getContext())) {
                passwordLayout.setVisibility(View.VISIBLE);
            }
        }

        // Prefers the saved order email. It falls back to the login email when the saved one fails
        // checkEmail, or when it contains both "test+order_email" and "@shopapp.example"; && binds
        // tighter than ||, so these are two separate tests. The field is filled only if the result
        // passes checkEmail.
        String savedOrderEmail = TaUserPreference.getInstance(getContext()).getOrderEmail("");
        if (!TrusperUtils.checkEmail(savedOrderEmail) ||
                savedOrderEmail.contains("test+order_email") && savedOrderEmail.contains("@shopapp.example")) {
            savedOrderEmail = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
        }
        if (TrusperUtils.checkEmail(savedOrderEmail)) {
            emailView.setText(savedOrderEmail);
        }

        // Includes the password and email fields even when hidden; refreshSaveButton checks those
        // against layout visibility instead of isReady.
        watchedViews = new RequiredEditText[] {firstNameView, lastNameView, streetAddressView,
                cityView, stateView, passwordView, passwordConfirmView, zipCodeView, countryView, phoneView, emailView};
        // Sets the button state for the prefilled values before the user types anything.
        refreshSaveButton();
        smsConsentLayout.setVisibility(isFaceRx ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests every product's allowed states and narrows the form to the entry whose product id
     * equals faceRxProductId. The reply can arrive after the user has typed, so the current state
     * is re-checked against the new list. When auto-save applies, it is started here, after the
     * states settle.
     */
    protected void getFaceRxStates() {
        ApiFactory.getTeashopApi(FaceRXApiService.class).getAllRxAvailableStates(Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getFragment()) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<FaceRxStates> faceRxStates = (List<FaceRxStates>) data;
                    if (!faceRxStates.isEmpty()) {
                        for (FaceRxStates rxState : faceRxStates) {
                            // Only the first matching entry is used; a matching entry with no
                            // states ends the search and keeps the full default list.
                            if (isFaceRx && !TextUtils.isEmpty(faceRxProductId) && faceRxProductId.equals(rxState.getProductId())) {
                                List<String> states = rxState.getStates();
                                if (states == null || states.isEmpty()) {
                                    break;
                                }
                                String[] stateArray = states.toArray(new String[]{});
                                // getMappedStatesArray turns the server values into display names,
                                // which the validator and the suggestions compare against.
                                AddShippingInfoFragment.this.states = TrusperUtils.getMappedStatesArray(getContext(), stateArray);
                                stateView.setTag(AddShippingInfoFragment.this.states);
                                stateSuggestionViewHolder.setCandidates(Arrays.asList(AddShippingInfoFragment.this.states));

                                // The displayed name is looked up in unitedStatesMap and compared
                                // with the raw server list. If the field shows a state whose
                                // mapped value is not in the list, it is replaced by the first
                                // allowed name; an empty lookup leaves the field as it is.
                                String currentStateAbbr = unitedStatesMap.get(stateView.getText().toString());
                                if (!TextUtils.isEmpty(currentStateAbbr)) {
                                    if (!states.contains(currentStateAbbr) && AddShippingInfoFragment.this.states != null && AddShippingInfoFragment.this.states.length > 0) {
                                        stateView.setText(AddShippingInfoFragment.this.states[0]);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // Runs even when the data is not a list or no entry matches. The click is posted
                // so it runs after this callback, and performClick does not set the pressed state,
                // so the listener keeps auto on.
                if (isFaceRx && auto && AddShippingInfoFragment.this.address != null) {
                    saveButton.post(() -> saveButton.performClick());
                }
            }
        });
    }

    /**
     * Null input is ignored. Unlike initData, this sets every field including the second street
     * line, then refreshes the error display of every container.
     */
    protected void fillAddress(Address address) {
        if (address == null) {
            return;
        }

        firstNameView.setText(address.getFirstName());
        lastNameView.setText(address.getLastName());
        streetAddressView.setText(address.getStreet());
        street2AddressView.setText(address.getStreet2());
        cityView.setText(address.getCity());
        // If unitedStatesMap has no entry for the address's state, the field is set to null and
        // shows empty text.
        String stateFullName = unitedStatesMap.get(address.getState());
        stateView.setText(stateFullName);
        // For example, with states narrowed to just "California" and an address mapping to
        // "Texas", the field shows "California" instead.
        if (states != null && states.length > 0 && !TextUtils.isEmpty(stateFullName)) {
            if (!Arrays.asList(states).contains(stateFullName)) {
                stateView.setText(states[0]);
            }
        }
        zipCodeView.setText(address.getZipcode());
        String phone = address.getPhone();
        // For example, "15551234567" (11 digits starting with 1) becomes "5551234567", fitting the
        // 10-digit phone check; other lengths pass through unchanged.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11 && phone.startsWith("1")) {
            phone = phone.substring(1);// drop the leading country code
        }
        phoneView.setText(phone);
        refreshErrorStatus();
    }

    @Override
    protected void setEvent() {
        // Touches outside the watched fields hide the keyboard, and every watched field re-runs
        // refreshSaveButton after each edit.
        setupHideKeyboardOnTouchListener(rootView, watchedViews);
        for (RequiredEditText view : watchedViews) {
            view.addTextChangedListener(txtWatcher);
        }

        // Copies the chosen wheel item into the TextView the popup was anchored to, then closes
        // it.
        wheelVerticalPopup.setDoneListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (wheelVerticalPopup.getParentView() instanceof TextView) {
                    ((TextView) wheelVerticalPopup.getParentView()).setText(wheelVerticalPopup.getCurrentItem());
                }
                wheelVerticalPopup.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a real user tap clears auto, so later suggested-address prompts and the
                // consent update come back after any manual press.
                if (view.isPressed()) {       // a real tap, not a programmatic performClick(), turns off auto-save
                    auto = false;
                }
                save();
            }
        });
        phoneInfoIcon.setOnClickListener(this);
        phoneLabel.setOnClickListener(this);
        addressVerificationDialog.setOnDialogDoneListener(this);

        // Closing the phone error popup returns focus to the phone field for correction.
        phoneInvalidErrorPopup.button.setOnClickListener(v -> {
            phoneInvalidErrorPopup.dismiss();
            phoneView.requestFocus();
        });

        // Tapping the marketing description text toggles its checkbox.
        smsMarketDescView.setOnClickListener(v -> smsMarketCheckBox.setChecked(!smsMarketCheckBox.isChecked()));
    }

    /**
     * Final checks before submitting: both trimmed names need at least two characters, the exact
     * pair "Guest" and "User" is refused, and the phone must match a pattern stricter than the
     * length check.
     */
    protected void save() {
        String fName = firstNameView.getText().toString().trim();
        String lName = lastNameView.getText().toString().trim();
        if (fName.length() < 2 || lName.length() < 2) {
            TrusperUtils.showAlertDialog("Your name must have at least two characters.", getContext());
            return;
        } else if ("Guest".equalsIgnoreCase(fName) && "User".equalsIgnoreCase(lName)) {
            TrusperUtils.showAlertDialog("The name you entered is invalid.", getContext());
            return;
        }

        String phone = phoneView.getText().toString().trim();
        // Exactly 10 digits, not starting with 555, 1 or 0, and no digit repeated seven or more
        // times in a row. For example, "2125550000" passes, while "5551234567", "1234567890" and
        // "2120000000" fail.
        if (!phone.matches("^(?!(555|1|0))(?!\\d*(\\d)\\2{6,})\\d{10}$")) {
            TrusperUtils.showAlertDialog("Invalid phone Number.", getContext());
            return;
        }

        // Passing all checks always submits with verification on; unverified submits come only
        // from the dialogs or auto mode.
        saveShippingAddress(true);
    }

    /**
     * Builds a three-line summary of name, street and city/state/zip, with street2 appended after
     * a comma only when non-empty; confirming submits with verification on.
     */
    @Deprecated
    protected void showConfirmDialog() {
        String recipient = String.format("%s %s\n%s%s\n%s, %s %s",
                firstNameView.getText().toString().trim(), lastNameView.getText().toString().trim(),
                streetAddressView.getText().toString().trim(), TextUtils.isEmpty(street2AddressView.getText().toString().trim()) ? "" : ", " + street2AddressView.getText().toString().trim(),
                cityView.getText().toString().trim(), stateView.getText().toString().trim(), zipCodeView.getText().toString().trim());
        TrusperUtils.getChooseDialog(getContext(),
            "Confirm Address", recipient, "Make Changes", "Confirm", null,
            () -> saveShippingAddress(true)).show();
    }

    /**
     * Asks each non-null container to update its error display from its current content.
     */
    protected void refreshErrorStatus() {
        for (CustomEditTextWrapper container : containers) {
            if (container != null) {
                container.updateErrorStatus();
            }
        }
    }

    /**
     * Enables the save button only when every watched field and every container is valid; returns
     * early until initData has set watchedViews.
     */
    protected void refreshSaveButton() {
        if (watchedViews == null) {
            return;
        }

        boolean ready = true;
        for (RequiredEditText view : watchedViews) {
            // Email counts only while its layout is visible, and must then pass checkEmail.
            if (view == emailView) {
                if (emailLayout.getVisibility() == View.VISIBLE && !TrusperUtils.checkEmail(emailView.getText().toString())) {
                    ready = false;
                    break;
                }
            } else if (view == passwordView || view == passwordConfirmView) {
                // The password pair counts only while its section is visible: the password must be
                // non-empty and equal to the confirmation, so "abc" with "abc " fails.
                if (passwordLayout.getVisibility() == View.VISIBLE) {
                    String password = passwordView.getText().toString();
                    String passwordConfirm = passwordConfirmView.getText().toString();

                    if (TextUtils.isEmpty(password) || !password.equals(passwordConfirm)) {
                        ready = false;
                        break;
                    }
                }
            } else {
                // Every other watched field uses its own isReady; the first failure stops the
                // loop.
                if (!view.isReady()) {
                    ready = false;
                    break;
                }
            }
        }

        // Container validators run only after the field checks pass, and error display is
        // refreshed only when the whole form is ready.
        if (ready) {
            for (CustomEditTextWrapper container : containers) {
                if (container != null && !container.isValid()) {
                    ready = false;
                    break;
                }
            }
        }

        if (ready) {
            refreshErrorStatus();
        }
        saveButton.setEnabled(ready);
    }

    /**
     * Builds the address request from the trimmed form values and posts it with the given verify
     * flag and save set to true. The id is sent only when editing, so a null address creates a new
     * one. The progress shown here is dismissed by the response handler or a later step.
     */
    private void saveShippingAddress(boolean verify) {
        try {
            JSONObject json = new JSONObject();
            json.put("firstName", firstNameView.getText().toString().trim());
            json.put("lastName", lastNameView.getText().toString().trim());
            json.put("street", streetAddressView.getText().toString().trim());
            json.put("street2", street2AddressView.getText().toString().trim());
            json.put("city", cityView.getText().toString().trim());
            // The state is sent as the unitedStatesMap value for the displayed text; with no entry
            // the value is null, and org.json's put removes the key instead of storing a null.
            json.put("state", unitedStatesMap.get(stateView.getText().toString()));
            json.put("country", countryView.getText().toString().trim());
            json.put("zipcode", zipCodeView.getText().toString().trim());
            json.put("phone", phoneView.getText().toString().trim());
            // Zone and save flags are fixed for every request from this form.
            json.put("zoneId", "1");
            json.put("verify", verify);
            json.put("save", true);
            if (address != null) {
                json.put("id", address.getId());
            }

            TrusperUtils.showEmptyProgress(getActivity());
            AddressService.getInstance().addEditAddress(json.toString(), shippingAddressResponseHandler);
        } catch (Exception e) {}

        // Runs alongside the address request: a visible, valid email updates the cart email, and
        // only a String reply stores it as the order email that initData prefills next time.
        String email = emailView.getText().toString();
        if (emailLayout.getVisibility() == View.VISIBLE && TrusperUtils.checkEmail(email)) {
            MPUserService.getInstance().changeCartEmail(email, new BasicHttpResponseHandler(new Handler()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof String) {
                        Map<String, String> params = new HashMap<>();
                        params.put("email", email);
                        GlobalAnalytics.getInstance().log("SAVE_ORDER_EMAIL", params);
                        TaUserPreference.getInstance(getContext()).putOrderEmail(email);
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
     * Handles the address-service reply: unverified with messages shows an error dialog, a
     * suggested change shows the verification dialog (or resubmits unverified in auto mode), and
     * anything else finishes the save. Replies that arrive after the fragment is detached are
     * ignored.
     */
    private HttpResponseHandler shippingAddressResponseHandler = new BasicUIHttpResponseHandler(getActivity(), mHandler) {

        @Override
        public void onSucceed(HttpResponseResult result, Object data) {
            if (data instanceof Address && isAdded() && getContext() != null) {
                Address address = (Address) data;
                List<String> verificationMessages = address.getVerificationMessages();
                // An unverified address with no messages falls through to the suggestion check
                // instead of an error.
                if (!address.isVerified() && verificationMessages != null && verificationMessages.size() > 0) {

                    String errorMessage = "";
                    for (int i = 0; i < verificationMessages.size(); i++) {
                        // With two messages "A" and "B" the text is "#1 A\n#2 B\n"; a single
                        // message gets no number, giving "A\n".
                        errorMessage += (verificationMessages.size() > 1 ? "#" + (i+1) + " " : "") + verificationMessages.get(i) + "\n";
                    }
                    showAddressErrorMessage(errorMessage);

                    Map<String, String> eventParams = new HashMap<>();
                    eventParams.put("Error", errorMessage);
                    GlobalAnalytics.getInstance().log("SHOW_INVALID_ADDRESS_DIALOG", eventParams);

                    TrusperUtils.dismissProgress();
                } else {
                    // In auto FaceRx mode the suggestion is skipped by resubmitting the entered
                    // form without verification, which leads to a second reply handled here.
                    if (address.isHasSuggestedChange() && (address.getSuggestedAddress() != null)) {
                        if (isFaceRx && auto) {
                            saveShippingAddress(false);
                        } else {
                            addressVerificationDialog.setData(address);
                            addressVerificationDialog.show();
                            TrusperUtils.dismissProgress();
                        }
                    } else {
                        saveFinished(address);
                    }
                }
            }
        }

        // Dismisses progress on failure after the base handling; onFinish is left empty so success
        // branches decide when progress ends.
        @Override
        public void onFailed(HttpResponseResult result, Object data) {
            super.onFailed(result, data);
            TrusperUtils.dismissProgress();
        }

        @Override
        public void onFinish(HttpResponseResult result, Object data) {}
    };

    /**
     * Shows the verification errors with a choice; button id 2 resubmits the entered form without
     * verification, and other ids do nothing here.
     */
    private void showAddressErrorMessage(String message) {
        AddressSaveChooseDialog addressSaveChooseDialog = new AddressSaveChooseDialog(getContext());
        addressSaveChooseDialog.setContent(message);
        addressSaveChooseDialog.setListener(new AddressSaveChooseDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int id) {
                if (id == 2) {
                    saveShippingAddress(false);
                }
            }
        });
        addressSaveChooseDialog.show();
    }

    /**
     * Fixed-text error popup for the phone field; its button is wired in setEvent to close it and
     * focus the phone input.
     */
    public class PhoneInvalidErrorPopup extends SimpleMessagePopup {

        public PhoneInvalidErrorPopup(Context context) {
            super(context);
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            setTitle("Oops...");
            setDescription("Validations failed.");
            setButtonText("Use Other Phone Number");
        }
    }

    /**
     * Banner toggled in initData by the FaceRx, renew and rxTypes arguments.
     */
    private View guarantee60DaysLayout;
    @Deprecated
    private boolean bothRx;
    /**
     * Read from the arguments; it decides the banner, the "sc" codes in the zip-code check and the
     * Products list in its analytics.
     */
    private ArrayList<String> rxTypes;
    private View phoneInfoIcon, phoneLabel;
    private PopupHints phoneInfoPopup;
    private PhoneInvalidErrorPopup phoneInvalidErrorPopup;
    private AddressVerificationDialog addressVerificationDialog;
    /**
     * Set in initData; null before that, which makes refreshSaveButton return early.
     */
    private RequiredEditText[] watchedViews;
    @Deprecated
    private String visitId;

    /**
     * Re-runs refreshSaveButton after every edit of a watched field.
     */
    private TextWatcher txtWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSaveButton();
        }
    };

    /**
     * Both the phone info icon and the phone label show the same hint, anchored at the icon with a
     * 9.5dp horizontal offset and -5 vertical.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_info_icon:
            case R.id.phone_label:
                phoneInfoPopup.showDialog(phoneInfoIcon, TrusperUtils.dip2px(getContext(), 9.5f), -5);
                break;
            default:
        }
    }

    /**
     * Finishes a stored address. In checkout it may fill a guest's stored name and registers a
     * guest password when that section is shown. FaceRx then moves to the zip-code chain without
     * dismissing progress; otherwise progress ends and the address goes to the checkout or back to
     * the launching activity as its result.
     */
    private void saveFinished(Address currentAddress) {
        GlobalAnalytics.getInstance().log("SAVE_SHIPPING_ADDRESS");
        if (getActivity() instanceof CheckOutActivity) {
            if (MuselyHelper.isGuestUserWithEmail(getContext()) && currentAddress != null) {
                UserModel userModel = TrusperUtils.getUserInfo(getContext());
                // For example, an empty full name or "Guest User" (which contains GUEST) is
                // replaced with the address's first and last names.
                if (TextUtils.isEmpty(userModel.getFullName()) || userModel.getFullName().toUpperCase().contains("GUEST")) {
                    userModel.setFirstName(currentAddress.getFirstName());
                    userModel.setLastName(currentAddress.getLastName());
                    TrusperUtils.setUserInfo(getContext(), userModel);
                }
            }
            if (passwordLayout.getVisibility() == View.VISIBLE && MuselyHelper.isGuestUserWithEmail(getContext())) {
                setGuestUserPassword();
            }

            if (isFaceRx) {
                checkZipCodeBeforeSaveAddress(currentAddress.getZipcode(), currentAddress);
                return;
            }

            TrusperUtils.dismissProgress();
            ((CheckOutActivity) getActivity()).setStateShippingAddressCompleted(currentAddress);
        } else if (getActivity() != null) {

            // Outside checkout FaceRx also takes the zip-code chain, and saveAddressFinished later
            // returns the result.
            if (isFaceRx) {
                checkZipCodeBeforeSaveAddress(currentAddress.getZipcode(), currentAddress);
                return;
            }

            TrusperUtils.dismissProgress();
            Intent intent = new Intent();
            intent.putExtra(Constants.INTENT_ADDRESS, currentAddress);
            intent.putExtra("addNew", isAddNew());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * True when no address was passed in; sent back as "addNew" in the result intent.
     */
    public boolean isAddNew() {
        return address == null;
    }

    /**
     * Accepts the suggested address: logs both texts, then saves the suggestion unverified,
     * reusing the id of the verified address when present. On success it reaches saveFinished like
     * a normal save, and progress ends in onFinish.
     */
    @Override
    public void useSuggestedAddress() {
        try {
            addressVerificationDialog.dismiss();
            HashMap<String, String> eventParams = new HashMap<>();
            eventParams.put("Enter", addressVerificationDialog.getEnteredAddressText());
            eventParams.put("Suggest", addressVerificationDialog.getSuggestedAddressText());
            GlobalAnalytics.getInstance().log("USE_SUGGEST_ADDRESS", eventParams);

            if (addressVerificationDialog.getAddress() != null && addressVerificationDialog.getAddress().getSuggestedAddress() != null) {
                Address suggestedAddress = addressVerificationDialog.getAddress().getSuggestedAddress();
                JSONObject json = new JSONObject();
                json.put("street", suggestedAddress.getStreet());
                json.put("city", suggestedAddress.getCity());
                json.put("state", suggestedAddress.getState());
                json.put("country", suggestedAddress.getCountry());
                String zipCode = suggestedAddress.getZipcode();
                if (!TextUtils.isEmpty(zipCode)) {
                    zipCode = zipCode.trim();
                    // Zip codes are trimmed and cut to five characters, so "10001-1234" becomes
                    // "10001".
                    if (zipCode.length() > 5) {
                        zipCode = zipCode.substring(0, 5);
                    }
                }
                json.put("zipcode", zipCode);
                json.put("recipient", suggestedAddress.getRecipient());
                json.put("firstName", suggestedAddress.getFirstName());
                json.put("lastName", suggestedAddress.getLastName());
                json.put("phone", suggestedAddress.getPhone());
                json.put("verify", false);
                json.put("save", true);
                String id = addressVerificationDialog.getAddress().getId();
                if (!TextUtils.isEmpty(id)) {
                    json.put("id", id);
                }

                TrusperUtils.showEmptyProgress(getActivity());
                AddressService.getInstance().addEditAddress(json.toString(), new BasicHttpResponseHandler(mHandler) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof Address) {
                            Address currentAddress = (Address) data;
                            saveFinished(currentAddress);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        super.onFinish(result, data);
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Skips the suggestion: logs both texts, closes the dialog and resubmits the form as entered
     * without verification.
     */
    @Override
    public void cancel() {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("Enter", addressVerificationDialog.getEnteredAddressText());
        eventParams.put("Suggest", addressVerificationDialog.getSuggestedAddressText());
        GlobalAnalytics.getInstance().log("SKIP_SUGGEST_ADDRESS", eventParams);
        addressVerificationDialog.dismiss();
        saveShippingAddress(false);
    }

    /**
     * Registers the guest with a password: nested JSON holds the login email, the trimmed password
     * and the form names under short keys. The success callback does nothing with the result.
     */
    private void setGuestUserPassword() {
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject jsonObject = new JSONObject();
        JSONObject ud = new JSONObject();
        JSONObject c = new JSONObject();

        try {
            String loginEmail = TrusperUtils.getUserInfo(getContext()).getLoginEmail();
            c.put("t", "p");
            c.put("n", loginEmail);
            c.put("d", passwordView.getText().toString().trim());
            ud.put("c", c);
            ud.put("dt", "a");
            ud.put("e", loginEmail);
            ud.put("fn", firstNameView.getText().toString().trim());
            ud.put("ln", lastNameView.getText().toString().trim());
            jsonObject.put("ud", ud);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoginService.getInstance().registerGuestUser(jsonObject.toString(), new BasicUIHttpResponseHandler(getContext(), new Handler()) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                //nothing to do
            }
        });
    }

    /**
     * Checks the zip and state against the selected Rx types before the doctor-side steps. An
     * empty zip code makes this method do nothing; on success the chain continues with
     * checkTeaDoctorUser.
     */
    protected void checkZipCodeBeforeSaveAddress(String zipCode, Address address) {
        if (!TextUtils.isEmpty(zipCode)) {
            TrusperUtils.showEmptyProgress(getContext());
            Map<String, String> params = new HashMap<>();
            String state = address.getState();
            String scStr = "";
            if (rxTypes != null) {
                ArrayList<String> scs = new ArrayList<>();
                // Each Rx type is mapped to its code and the codes are comma-joined, so two types
                // give two codes as "x,y"; without rxTypes "sc" is sent empty.
                for (String rxType : rxTypes) {
                    scs.add(MuselyHelper.getRxCode(rxType));
                }
                scStr = TextUtils.join(",", scs);
            }
            params.put("sc", scStr);
            params.put("zc", zipCode);
            params.put("s", state);

            ApiFactory.getTeaDoctorApi().getDoctorAddressInfo(params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {

                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof TeaDocUserData) {
                        teaDocDoctorInfo = (TeaDocUserData) data;
                        Map<String, String> map = new HashMap<>();
                        map.put("productId", faceRxProductId);
                        map.put("zipCode", zipCode);
                        map.put("state", state);
                        map.put("From", "Add Shipping Info");
                        map.put("isAvailableZipCode", "true");
                        map.put("Type", MuselyHelper.getRxTypeStrByProduct(faceRxProductId, ""));
                        // Products lists both configured product ids for bothRx, otherwise the
                        // single product id, and is overwritten by the product ids of rxTypes when
                        // those are given.
                        if (bothRx) {
                            map.put("Products", Arrays.toString(new String[]{AppConfigHelper.getFaceRxProductId(), AppConfigHelper.getSpotRxProductId()}));
                        } else {
                            map.put("Products", Arrays.toString(new String[]{faceRxProductId}));
                        }
                        if (rxTypes != null) {
                            List<String> productIds = new ArrayList<>();
                            for (String rxType : rxTypes) {
                                String productId = RxHelper.getRxProductId(rxType);
                                if (!TextUtils.isEmpty(productId)) {
                                    productIds.add(productId);
                                }
                            }
                            map.put("Products", Arrays.toString(productIds.toArray(new String[]{})));
                        }
                        GlobalAnalytics.getInstance().log("CONFIRM_ZIP_CODE", map);

                        checkTeaDoctorUser(address);
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    TrusperUtils.dismissProgress();
                    if (result != null) {
                        int code = result.resultCode;
                        if (code == 400) {
                            TrusperUtils.showApiFailedDialog(getContext(), "Invalid zip code.", result);
                            return;
                        } else if (code == 403) {
                            go2NotSupportPage(state);
                            return;
                        }
                    }
                    TrusperUtils.showApiFailedDialog(getContext(), "Can't connect to the server. Please check the internet connection", result);
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {

                }
            });
        }
    }

    /**
     * Logs the unavailable zip code and opens the not-supported page with the state, the entered
     * email and the product id; this fragment is not finished.
     */
    protected void go2NotSupportPage(String stateName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("productId", faceRxProductId);
        map.put("state", stateName);
        map.put("From", "Add Shipping Info");
        map.put("isAvailableZipCode", "false");
        map.put("Type", MuselyHelper.getRxTypeStrByProduct(faceRxProductId, ""));
        if (bothRx) {
            map.put("Products", Arrays.toString(new String[]{AppConfigHelper.getFaceRxProductId(), AppConfigHelper.getSpotRxProductId()}));
        } else {
            map.put("Products", Arrays.toString(new String[]{faceRxProductId}));
        }
        GlobalAnalytics.getInstance().log("CONFIRM_ZIP_CODE", map);

        Bundle bundle  = new Bundle();
        bundle.putString("state", stateName);
        bundle.putString("email", emailView.getText().toString());
        bundle.putString(Constants.INTENT_PRODUCT_ID, faceRxProductId);
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeNotSupportFragment.class, bundle, 0);
    }

    /**
     * Fetches the current doctor-side user, stores its id and continues with updateTeaDoctorUser;
     * the lambda given to the callback re-runs this same request for the same address. Failures
     * show an API dialog unless the base callback marked them as a handled 401.
     */
    private void checkTeaDoctorUser(Address address) {
        ApiFactory.getTeaDoctorApi().getCurrentUser().enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            checkTeaDoctorUser(address);
        }) {

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                if (data instanceof TeaDocUserData) {
                    teaDocUserData = (TeaDocUserData) data;
                    TaUserPreference.getInstance(getContext()).saveTeaDoctorUserId(teaDocUserData.getI());
                    updateTeaDoctorUser(address);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                if (!handled401) {
                    TrusperUtils.showApiFailedDialog(getContext(), "", result);
                }
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Proceeds only when the fetched user has a positive ut; otherwise it fetches the user again
     * through checkTeaDoctorUser, which calls back here.
     */
    private void updateTeaDoctorUser(Address address) {
        if (teaDocUserData != null && teaDocUserData.getUt() > 0) {
            KlaviyoAnalytics.getInstance().logUserProperties(
                    TaUserPreference.getInstance(getContext()).getTeaDoctorUserId(),
                    TrusperUtils.getUserInfo(ChajiApplication.getInstance()).getLoginEmail(),
                    null, null, address.getPhone()
            );

            JSONObject json = new JSONObject();
            JSONObject ud = new JSONObject();
            try {
                ud.put("ut", teaDocUserData.getUt());
                // The form's trimmed names are sent, and only when the remote user lacks either
                // name.
                String fn = address.getFirstName();
                fn = firstNameView.getText().toString().trim();
                String ln = address.getLastName();
                ln = lastNameView.getText().toString().trim();
                if (TextUtils.isEmpty(teaDocUserData.getFn()) || TextUtils.isEmpty(teaDocUserData.getLn())) {
                    ud.put("fn", fn);
                    ud.put("ln", ln);
                }

                String phone = address.getPhone();
                // A 10-digit phone gets a leading 1, so "2125551234" is sent as "12125551234";
                // other lengths are sent as they are.
                if (!TextUtils.isEmpty(phone) && phone.length() == 10) {
                    phone = "1" + phone;
                }
                ud.put("ph", phone);

                UserModel user = TrusperUtils.getUserInfo(getContext());
                if (user != null && teaDocUserData != null) {
                    // Gender and birthday are filled only when the remote user lacks them: gender
                    // above 0 gives "male", anything else "female", and an empty birthday uses the
                    // configured default.
                    if (TextUtils.isEmpty(teaDocUserData.getG())) {
                        ud.put("g", user.getGender() > 0 ? "male" : "female");
                    }
                    if (TextUtils.isEmpty(teaDocUserData.getDob())) {
                        String birthday = user.getBirthday();
                        ud.put("dob", TextUtils.isEmpty(birthday) ? AppConfigHelper.getHeyDoctorDefaultDob(): birthday);
                    }
                }


                json.put("ud", ud);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = ApiServiceHelper.createJsonBody(json.toString());
            ApiFactory.getTeaDoctorApi().updateCurrentUser(requestBody).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> updateTeaDoctorUser(address)) {

                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    // With visit ids, the address is submitted for them and, unless auto, consent
                    // is sent; without visit ids the save finishes at once.
                    if (!TextUtils.isEmpty(visitIdsStr)) {
                        submitTeaDocShippingAddress(visitIdsStr, address);
                        if (!auto) {
                            updateConsent();
                        }
                    } else {
                        saveAddressFinished(address);
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    super.onFailed(result, data);
                    if (!handled401) {
                        TrusperUtils.showApiFailedDialog(getContext(), "", result);
                    }
                    TrusperUtils.dismissProgress();
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    super.onFinish(result, data);
                }
            });
            return;
        }
        checkTeaDoctorUser(address);
    }

    /**
     * Sends the state of both SMS checkboxes while the consent section is visible: checked ones in
     * one grant call, unchecked ones in one revoke call. For example, both checked gives a single
     * grant with "ts,ms" and no revoke. Results only show debug toasts and never block the save.
     */
    protected void updateConsent() {
        if (smsConsentLayout.getVisibility() == View.VISIBLE) {
            List<String> grantedList = new ArrayList<>();
            List<String> revokedList = new ArrayList<>();
            if (smsTransCheckBox.isChecked()) {
                grantedList.add("ts");
            } else {
                revokedList.add("ts");
            }
            if (smsMarketCheckBox.isChecked()) {
                grantedList.add("ms");
            } else {
                revokedList.add("ms");
            }
            if (!grantedList.isEmpty()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("t", TextUtils.join(",", grantedList));
                ApiFactory.getTeaDoctorApi().grantSMSConsent(params).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), null) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        TrusperUtils.showDebugToast("Granted succeed: " + TextUtils.join(",", grantedList));
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        TrusperUtils.showDebugToast("Granted failed: " + TextUtils.join(",", grantedList));
                    }
                });
            }
            if (!revokedList.isEmpty()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("t", TextUtils.join(",", revokedList));
                ApiFactory.getTeaDoctorApi().revokeMSConsent(params).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), null) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        TrusperUtils.showDebugToast("Revoke succeed: " + TextUtils.join(",", revokedList));
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        TrusperUtils.showDebugToast("Revoke failed: " + TextUtils.join(",", revokedList));
                    }
                });
            }
        }
    }

    /**
     * Submits the address for the given visit ids; a null conversion or null JSON skips the call.
     * Success always finishes the save whatever the reply type, failure shows a dialog unless it
     * was a handled 401, and progress ends in onFinish either way.
     */
    private void submitTeaDocShippingAddress(String visitIdsStr, Address address) {
        TeaDocShippingAddressData shippingAddressData = TeaDocShippingAddressData.fromAddress(address);
        if (shippingAddressData == null) {
            return;
        }
        JSONObject json = shippingAddressData.toJSONObject(true);
        if (json != null) {
            RequestBody requestBody = ApiServiceHelper.createJsonBody(json.toString());
            ApiFactory.getTeaDoctorApi().submitShippingAddress(visitIdsStr, requestBody).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> submitTeaDocShippingAddress(visitIdsStr, address)) {

                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof TeaDocShippingAddressData) {
                         LogUtils.d(TAG, "submitShippingAddress succeed.");
                    }
                    saveAddressFinished(address);
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    LogUtils.d(TAG, "submitShippingAddress failed: " + result);
                    if (!handled401) {
                        TrusperUtils.showApiFailedDialog(getContext(), "Save address failed, please try again later.", result);
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    super.onFinish(result, data);
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    /**
     * Ends the FaceRx path. Checkout marks the shipping step complete, passes the doctor info from
     * the zip-code check and dismisses progress; any other host gets the address and addNew as its
     * OK result and finishes. A null activity or address does nothing.
     */
    private void saveAddressFinished(Address currentAddress) {
        FragmentActivity activity = getActivity();
        if (activity != null && currentAddress != null) {
            if (activity instanceof CheckOutActivity) {
                CheckOutActivity checkOutActivity = (CheckOutActivity) activity;
                checkOutActivity.setStateShippingAddressCompleted(currentAddress);
                checkOutActivity.updateTeaDocDoctorInfo(teaDocDoctorInfo);
                TrusperUtils.dismissProgress();
            } else {
                Intent intent = new Intent();
                intent.putExtra(Constants.INTENT_ADDRESS, currentAddress);
                intent.putExtra("addNew", isAddNew());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }


}
