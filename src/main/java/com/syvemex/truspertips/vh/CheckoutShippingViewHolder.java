/*
 * Drives the checkout shipping section: a read-only address summary with an edit button, and an
 * edit form whose eight fields must all be non-blank before the listener is told input is
 * complete. When the form is submitted, save() validates the names and phone and sends the address
 * for server-side verification through AddressService. The response leads to one of three things:
 * an error dialog, a dialog offering a suggested address, or saveFinished(). saveFinished() then
 * checks doctor availability for the zip and state, updates the remote doctor-service user
 * profile, and finally calls Listener.whenReady. Response callbacks are posted through mHandler,
 * and they read and write the same view fields and the address, teaDocDoctorInfo and states
 * fields.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.AddressService;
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
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.analytics.KlaviyoAnalytics;
import com.syvemex.truspertips.widget.dialog.AddressSaveChooseDialog;
import com.syvemex.truspertips.widget.dialog.AddressVerificationDialog;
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

/**
 * Bound to an Address through setData(). The inherited mData holds the bound value, while the
 * address field holds the latest address the server returned after a save.
 */
public class CheckoutShippingViewHolder extends BasicViewHolder<Address> {

    public TextView labelView;
    public TextView editView;
    public TextView addressView;
    public View editLayout;
    public EditText firstNameView;
    public EditText lastNameView;
    public EditText streetView;
    public EditText cityView;
    public EditText stateView;
    public EditText countryView;
    public EditText zipCodeView;
    public EditText phoneView;

    /**
     * Holds the eight form fields that refreshSaveButton() checks. Any field added to the form
     * must be added here too, or the listener's enable signal will ignore it.
     */
    private List<EditText> watchedViews;
    /**
     * Created in initView() with the no-argument constructor. It is therefore bound to the looper
     * of the thread that runs initView(), and the address-service response handlers are given it.
     */
    private Handler mHandler;
    private String[] countries;
    /**
     * Holds the display list for the state picker. It starts from a resource array and is replaced
     * by the server's supported states once getFaceRxStates() returns.
     */
    private String[] states;
    private WheelVerticalBottomPopupWindow wheelVerticalPopup;
    /**
     * The code looks up both the server's stored state value (setData) and the displayed picker
     * text (save, getFaceRxStates) in this one map.
     */
    private Map<String, String> unitedStatesMap;
    private AddressVerificationDialog addressVerificationDialog;
    private Listener listener;

    private ArrayList<String> rxTypes;
    private String visitIdsStr;
    /**
     * Holds the address most recently confirmed by the server. setData() sets it, saveFinished()
     * replaces it, and getAddress() exposes it.
     */
    private Address address;

    /**
     * Filled only when the availability check in checkTeaDocSupport() succeeds with
     * TeaDocUserData. Until then it stays null.
     */
    private TeaDocUserData teaDocDoctorInfo;
    /**
     * Holds the label's original layout text, captured once, so that setSeq() always prefixes the
     * untouched label.
     */
    private String label;

    public TeaDocUserData getTeaDocDoctorInfo() {
        return teaDocDoctorInfo;
    }

    public Address getAddress() {
        return address;
    }

    public void setRxTypes(ArrayList<String> types) {
        this.rxTypes = types;
    }

    public void setVisitIdsStr(String visitIdsStr) {
        this.visitIdsStr = visitIdsStr;
    }

    public CheckoutShippingViewHolder(Context context) {
        super(context, R.layout.layout_face_rx_checkout_v4_shipping_section);
    }

    public CheckoutShippingViewHolder(View convertView) {
        super(convertView);
    }

    @Override
    public void initView(View itemView) {
        labelView = findViewById(R.id.label);
        label = labelView.getText().toString();
        editView = findViewById(R.id.edit);
        // Tapping edit switches to the form and then notifies the listener. The listener is
        // null-checked because setListener() may not have been called yet.
        editView.setOnClickListener(v -> {
            showEditLayout(true);
            if (listener != null) {
                listener.whenEdit();
            }
        });
        addressView = findViewById(R.id.address);
        editLayout = findViewById(R.id.edit_layout);
        firstNameView = findViewById(R.id.first_name);
        lastNameView = findViewById(R.id.last_name);
        // The name fields strip emoji and cap the length at the username_max_length resource.
        InputFilter idsFilter = new InputFilter.LengthFilter(getContext().getResources().getInteger(R.integer.username_max_length));
        InputFilter[] filters = {new EmojiFilter(), idsFilter};
        firstNameView.setFilters(filters);
        lastNameView.setFilters(filters);
        streetView = findViewById(R.id.street);
        cityView = findViewById(R.id.city);
        stateView = findViewById(R.id.state);
        zipCodeView = findViewById(R.id.zip_code);
        countryView = findViewById(R.id.country);
        phoneView = findViewById(R.id.phone);
        // Fixed-size list from Arrays.asList; its order does not matter for the blank check.
        watchedViews = Arrays.asList(firstNameView,
                lastNameView,
                streetView,
                cityView,
                stateView,
                zipCodeView,
                countryView,
                phoneView);

        mHandler = new Handler();
        // Only "US" is offered as a country. The field is prefilled here, before the text watcher
        // is attached, so this does not trigger refreshSaveButton().
        countries = new String[]{"US"};
        unitedStatesMap = TrusperUtils.getUnitedStatesMap(getContext());
        states = getContext().getResources().getStringArray(R.array.united_states);
        // The tag doubles as the picker's option list. selectListener opens the wheel only for
        // views whose tag is an array.
        stateView.setTag(states);
        countryView.setTag(countries);
        countryView.setText("US");
        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());
        addressVerificationDialog = new AddressVerificationDialog(getContext());

        UserModel userModel = TrusperUtils.getUserInfo(getContext());
        String userFirstName = userModel.getFirstName();
        String userLastName = userModel.getLastName();

        // "Guest" and "User" are treated as placeholder account names and are not prefilled.
        // save() rejects that exact pair.
        if (!TextUtils.isEmpty(userFirstName)
                && !"Guest".equalsIgnoreCase(userFirstName)) {
            firstNameView.setText(userFirstName);
        }

        if (!TextUtils.isEmpty(userLastName)
                && !"User".equalsIgnoreCase(userLastName)) {
            lastNameView.setText(userLastName);
        }

        // Uses a static default state left by the zip code screen, if that screen set one.
        if (!TextUtils.isEmpty(FaceRxPurchaseZipCodeFragment.defaultState)) {
            stateView.setText(FaceRxPurchaseZipCodeFragment.defaultState);
        }

        // Only afterTextChanged matters. Any change, typed or set through setText (as in setData),
        // re-evaluates whether all fields are filled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshSaveButton();
            }
        };

        for (EditText editText : watchedViews) {
            editText.addTextChangedListener(textWatcher);
        }

        // State and country open a bottom wheel instead of the keyboard. The keyboard is hidden
        // first so it does not cover the popup. The wheel is positioned on the field's current
        // text.
        View.OnClickListener selectListener = v -> {
            if (v.getTag() != null && v.getTag().getClass().isArray()) {
                hideSoftKeyboard();
                String[] datas = (String[]) v.getTag();
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(getContext(), datas);
                wheelVerticalPopup.setAdapter(adapter);
                wheelVerticalPopup.showDialog(v);
                wheelVerticalPopup.setCurrentItem(((TextView) v).getText().toString());
            }
        };

        // Writes the chosen wheel item back into whichever field opened the popup. That write
        // fires the text watcher like typing would.
        wheelVerticalPopup.setDoneListener(v -> {
            if (wheelVerticalPopup.getParentView() instanceof TextView) {
                ((TextView) wheelVerticalPopup.getParentView()).setText(wheelVerticalPopup.getCurrentItem());
            }
            wheelVerticalPopup.dismiss();
        });

        stateView.setOnClickListener(selectListener);
        countryView.setOnClickListener(selectListener);

        addressVerificationDialog.setOnDialogDoneListener(new AddressVerificationDialog.OnDialogDoneListener() {
            @Override
            public void useSuggestedAddress() {
                // Submits the server's suggested address with verify false, so it is saved without
                // another verification round. Success goes straight to saveFinished(), skipping
                // the checks in saveShippingAddress().
                try {
                    addressVerificationDialog.dismiss();
                    Address address = addressVerificationDialog.getAddress();
                    if (address != null && address.getSuggestedAddress() != null) {
                        Address suggestedAddress = address.getSuggestedAddress();
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("street", suggestedAddress.getStreet());
                        jsonParam.put("city", suggestedAddress.getCity());
                        jsonParam.put("state", suggestedAddress.getState());
                        jsonParam.put("country", suggestedAddress.getCountry());
                        jsonParam.put("zipcode", suggestedAddress.getZipcode());
                        jsonParam.put("recipient", suggestedAddress.getRecipient());
                        jsonParam.put("firstName", suggestedAddress.getFirstName());
                        jsonParam.put("lastName", suggestedAddress.getLastName());
                        jsonParam.put("phone", suggestedAddress.getPhone());
                        jsonParam.put("verify", false);
                        jsonParam.put("save", true);

                        // The id comes from the address returned by the first save. Sending it
                        // makes this an update of that record rather than a new one.
                        String id = address.getId();
                        if (!TextUtils.isEmpty(id)) {
                            jsonParam.put("id", id);
                        }

                        TrusperUtils.showEmptyProgress(getContext());

                        AddressService.getInstance()
                                .addEditAddress(jsonParam.toString(), new BasicHttpResponseHandler(mHandler) {
                                    @Override
                                    public void onSucceed(final HttpResponseResult httpResult, final Object obj) {
                                        if (obj instanceof Address) {
                                            saveFinished((Address) obj);
                                        }
                                    }

                                    @Override
                                    public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                                        // onFinish dismisses the progress here whether the request
                                        // succeeded or not.
                                        TrusperUtils.dismissProgress();
                                    }
                                });
                    }

                } catch (Exception e) {

                }
            }

            // Declining the suggestion re-submits the user's own typed address with verification
            // turned off.
            @Override
            public void cancel() {
                addressVerificationDialog.dismiss();
                saveShippingAddress(false);
            }
        });

        // init states
        getFaceRxStates();
    }

    /**
     * enable is true only when every watched field has non-whitespace text; the loop stops at the
     * first blank one. For example, a phone of "   " trims to empty and disables saving.
     */
    public void refreshSaveButton() {
        boolean enable = true;
        for (EditText editText : watchedViews) {
            String text = editText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                enable = false;
                break;
            }
        }
        if (listener != null) {
            listener.inputChanged(enable);
        }
    }

    /**
     * The label is built from the original label, so a second call with a new sequence replaces
     * the prefix rather than stacking it. For example, "2." with label "Shipping" gives "2.
     * Shipping". Nothing changes when the label is empty or already contains the sequence.
     */
    public void setSeq(String seq) {
        if (!TextUtils.isEmpty(label) && !label.contains(seq)) {
            labelView.setText(String.format("%s %s", seq, label));
        }
    }

    public void boldLabel(boolean bold) {
        if (bold) {
            labelView.setTypeface(TypefaceFactory.getNormalSemiBoldType(getContext()));
        } else {
            labelView.setTypeface(TypefaceFactory.getNormalRegularType(getContext()));
        }
    }

    /**
     * The two modes are exclusive. Editing shows the form with a semi-bold label and hides the
     * summary and the edit button; the summary mode is the reverse.
     */
    public void showEditLayout(boolean show) {
        if (show) {
            editView.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.GONE);
            boldLabel(true);
        } else {
            editLayout.setVisibility(View.GONE);
            addressView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            boldLabel(false);
        }
    }

    /**
     * Street 2 is appended only when present. The result has four lines, for example "Jane Doe\n12
     * Oak St Apt 4\nAustin, TX 78701\n5125550123". A null address leaves the old text in place.
     */
    public void updateAddressView(Address address) {
        if (address != null) {
            String street = address.getStreet();
            String street2 = address.getStreet2();
            if (!TextUtils.isEmpty(street2))
                street = street + " " + street2;

            addressView.setText(
                    String.format("%s %s\n%s\n%s, %s %s\n%s",
                            address.getFirstName(),
                            address.getLastName(),
                            street,
                            address.getCity(),
                            address.getState(),
                            address.getZipcode(),
                            address.getPhone()));
        }
    }

    @Override
    public void setData(Address data) {
        // The super call stores data as mData, which saveShippingAddress() later uses for the
        // record id.
        super.setData(data);
        if (data != null) {
            this.address = data;
            firstNameView.setText(data.getFirstName());
            lastNameView.setText(data.getLastName());
            streetView.setText(data.getStreet());
            cityView.setText(data.getCity());
            // The stored state is translated for display. If the translated name is not in the
            // current picker list, the first supported state is shown instead.
            String state = unitedStatesMap.get(data.getState());
            stateView.setText(state);
            if (states != null && states.length > 0 && !TextUtils.isEmpty(state)
                    && !Arrays.asList(states).contains(state)) {
                stateView.setText(states[0]);
            }
            countryView.setText(data.getCountry());
            zipCodeView.setText(data.getZipcode());
            String phone = data.getPhone();
            // An 11-digit number with a leading US country code is shown as its 10 local digits,
            // for example "12125550123" becomes "2125550123". updateTeaDoctorUser() adds the "1"
            // back.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11 && phone.startsWith("1")) {
                phone = phone.substring(1);
            }
            phoneView.setText(phone);

            updateAddressView(data);
        }
    }


    /**
     * Replaces the picker list with the first entry's supported states, translated for display. If
     * the currently shown state maps to a value outside that set, the field falls back to the
     * first option. Empty or non-list responses leave the resource list in place.
     */
    protected void getFaceRxStates() {
        ApiFactory.getTeashopApi(FaceRXApiService.class).getAllRxAvailableStates(Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object data) {
                if (data instanceof List) {
                    List<FaceRxStates> list = (List<FaceRxStates>) data;
                    if (!list.isEmpty()) {
                        List<String> supportStates = list.get(0).getStates();
                        if (supportStates != null && !supportStates.isEmpty()) {
                            states = supportStates.toArray(new String[]{});
                            states = TrusperUtils.getMappedStatesArray(getContext(), states);
                            stateView.setTag(states);

                            // The displayed name is mapped back to the server form before it is
                            // compared with the raw supportStates list.
                            String state = unitedStatesMap.get(stateView.getText().toString());
                            if (!TextUtils.isEmpty(state) && !supportStates.contains(state)
                                    && states != null && states.length > 0) {
                                stateView.setText(states[0]);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps each selected rx type to a product id and drops types with no id. The result is empty
     * when rxTypes was never set.
     */
    protected List<String> getProductIds() {
        List<String> productIds = new ArrayList<>();

        if (rxTypes != null) {
            for (String type : rxTypes) {
                String productId = RxHelper.getRxProductId(type);
                if (!TextUtils.isEmpty(productId)) {
                    productIds.add(productId);
                }
            }
        }

        return productIds;
    }

    /**
     * Works the same way as getProductIds() but yields type labels. Both lists are sent only as
     * analytics properties.
     */
    protected List<String> getTypes() {
        List<String> typeStrings = new ArrayList<>();

        if (rxTypes != null) {
            for (String type : rxTypes) {
                String rxTypeStr = MuselyHelper.getRxTypeStr(type);
                if (!TextUtils.isEmpty(rxTypeStr)) {
                    typeStrings.add(rxTypeStr);
                }
            }
        }

        return typeStrings;
    }

    private void showAddressErrorMessage(String message) {
        AddressSaveChooseDialog dialog = new AddressSaveChooseDialog(getContext());
        dialog.setContent(message);
        // Only the choice reported as 2 re-submits the typed address with verification off. Any
        // other choice just leaves the form open for correction.
        dialog.setListener(which -> {
            if (which == 2) {
                saveShippingAddress(false);
            }
        });
        dialog.show();
    }

    /**
     * The checks run in order, and each failure shows one alert and stops. Names must be at least
     * two characters after trimming, so "J" fails.
     */
    public void save() {
        String firstName = firstNameView.getText().toString().trim();
        String lastName = lastNameView.getText().toString().trim();

        if (firstName.length() < 2 || lastName.length() < 2) {
            TrusperUtils.showAlertDialog("Your name must have at least two characters.", getContext());
            return;
        }

        if ("Guest".equalsIgnoreCase(firstName) && "User".equalsIgnoreCase(lastName)) {
            TrusperUtils.showAlertDialog("The name you entered is invalid.", getContext());
            return;
        }

        String phError = "Invalid phone Number.";
        // Accepts exactly 10 digits with no separators. The number may not start with 555, 1 or 0,
        // and no digit may repeat seven or more times in a row. For example, "2125550123" passes,
        // "5551234567" fails on its prefix, and "2222222123" fails on seven 2s.
        String pattern = "^(?!(555|1|0))(?!\\d*(\\d)\\2{6,})\\d{10}$"; // validate us phone number
        String phone = phoneView.getText().toString().trim();
        if (!phone.matches(pattern)) {
            TrusperUtils.showAlertDialog(phError, getContext());
            return;
        }

        // Only input that passed validation reaches the server, and the first attempt always asks
        // for verification.
        saveShippingAddress(true);
    }

    /**
     * Builds the address payload from the form fields. verify decides whether the server checks
     * the address; both declining a suggestion and the override choice call this with false. Names
     * are trimmed but the other fields are sent as typed.
     */
    private void saveShippingAddress(boolean verify) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("firstName", firstNameView.getText().toString().trim());
            jsonParam.put("lastName", lastNameView.getText().toString().trim());
            jsonParam.put("street", streetView.getText().toString());
            jsonParam.put("city", cityView.getText().toString());
            // Translates the displayed state name back to the server's form; an unmapped name
            // yields null here.
            jsonParam.put("state", unitedStatesMap.get(stateView.getText().toString()));
            jsonParam.put("country", countryView.getText().toString());
            jsonParam.put("zipcode", zipCodeView.getText().toString());
            // this phone number doesn't have the country code, just input the raw phone number
            jsonParam.put("phone", phoneView.getText().toString());
            jsonParam.put("zoneId", "1");
            jsonParam.put("verify", verify);
            jsonParam.put("save", true);
            // update address
            if (mData != null && !TextUtils.isEmpty(mData.getId())) {
                jsonParam.put("id", mData.getId());
            }

            // The progress shown here is dismissed in the error and suggestion branches. On the
            // success path it stays up until the later doctor-service calls finish or fail.
            TrusperUtils.showEmptyProgress(getContext());

            AddressService.getInstance().addEditAddress(jsonParam.toString(), new BasicUIHttpResponseHandler(getContext(), mHandler) {
                @Override
                public void onSucceed(final HttpResponseResult httpResult, final Object obj) {
                    if (obj instanceof Address) {
                        if (getContext() == null) return; // null case should not happen
                        Address address = (Address) obj;

                        List<String> verificationMsgs = address.getVerificationMessages();

                        // Verification failed. Messages are joined one per line, numbered only
                        // when there is more than one. For example, ["Bad street","Bad zip"]
                        // becomes "#1 Bad street\n#2 Bad zip\n".
                        if (!address.isVerified() && verificationMsgs != null && verificationMsgs.size() > 0) {//verify the address failed
                            String messages = "";
                            for (int i = 0; i < verificationMsgs.size(); i++) {
                                // for more than one message add "#1/#2/.."
                                String order = "";
                                if (verificationMsgs.size() > 1) {
                                    order = "#" + (i + 1) + " ";
                                }
                                String line = order + verificationMsgs.get(i) + "\n";
                                messages += line;
                            }
                            showAddressErrorMessage(messages);
                            TrusperUtils.dismissProgress();
                        } else if (address.isHasSuggestedChange() && address.getSuggestedAddress() != null) {
                            addressVerificationDialog.setData(address);
                            addressVerificationDialog.show();
                            TrusperUtils.dismissProgress();
                        } else {
                            saveFinished(address);
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponseResult httpResult, Object obj) {
                    super.onFailed(httpResult, obj);
                    TrusperUtils.dismissProgress();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Records the server's copy of the address before starting the availability check, so
     * getAddress() reflects it.
     */
    private void saveFinished(Address address) {
        this.address = address;

        GlobalAnalytics.getInstance().log("SAVE_SHIPPING_ADDRESS");
        checkTeaDocSupport(address);
    }

    /**
     * Sends the selected rx codes, zip and state. rx codes are comma-joined, for example two types
     * give "codeA,codeB", and the value is an empty string when rxTypes is null. A TeaDocUserData
     * response continues to the user-profile step. HTTP 400 shows an invalid zip message, 403
     * opens the not-supported screen, and anything else shows a connection error.
     */
    protected void checkTeaDocSupport(Address address) {
        if (address == null) return;
        Map<String, String> params = new HashMap<>();
        String zipCode = address.getZipcode();
        String state = address.getState();
        // request doctor with the rxTypes selected by the patient
        String teaDocTypeStr = "";
        if (rxTypes != null) {
            ArrayList<String> teaDocTypes = new ArrayList<>();
            for (String type : rxTypes) {
                teaDocTypes.add(MuselyHelper.getRxCode(type));
            }
            teaDocTypeStr = TextUtils.join(",", teaDocTypes);
        }
        params.put("sc", teaDocTypeStr);
        params.put("zc", zipCode);
        params.put("s", state);

        ApiFactory.getTeaDoctorApi().getDoctorAddressInfo(params)
                .enqueue(new BasicHttpResultResponseCallback(getContext()) {
                    @Override
                    public void onSucceed(HttpResponseResult httpResult, Object data) {
                        if (data instanceof TeaDocUserData) {
                            teaDocDoctorInfo = (TeaDocUserData) data;
                            Map<String, String> props = new HashMap<>();
                            props.put("zipCode", zipCode);
                            props.put("state", state);
                            props.put("From", "Add Shipping Info");
                            props.put("isAvailableZipCode", "true");
                            // Arrays.toString renders the lists as, for example, "[x, y]", or "[]"
                            // when rxTypes is null.
                            props.put("Type", Arrays.toString(getTypes().toArray(new String[]{})));
                            props.put("Products", Arrays.toString(getProductIds().toArray(new String[]{})));

                            GlobalAnalytics.getInstance().log("CONFIRM_ZIP_CODE", props);
                            getTeaDoctorUser(address);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult httpResult, Object failedData) {
                        TrusperUtils.dismissProgress();
                        if (httpResult != null) {
                            if (httpResult.resultCode == 400) {
                                TrusperUtils.showApiFailedDialog(getContext(), "Invalid zip code.", httpResult);
                                return;
                            } else if (httpResult.resultCode == 403) {
                                go2NotSupportPage(address);
                                return;
                            }
                        }

                        TrusperUtils.showApiFailedDialog(getContext(), "Can't connect to the server. Please check the internet connection", httpResult);
                    }
                });
    }

    /**
     * Logs the same analytics event as the supported path but with isAvailableZipCode "false". It
     * then opens the not-supported screen, passing the state and, when present, the selected rx
     * types.
     */
    protected void go2NotSupportPage(Address address) {
        if (address == null) return;
        Map<String, String> props = new HashMap<>();
        props.put("zipCode", address.getZipcode());
        props.put("state", address.getState());
        props.put("From", "Add Shipping Info");
        props.put("isAvailableZipCode", "false");
        props.put("Type", Arrays.toString(getTypes().toArray(new String[]{})));
        props.put("Products", Arrays.toString(getProductIds().toArray(new String[]{})));
        GlobalAnalytics.getInstance().log("CONFIRM_ZIP_CODE", props);
        Bundle bundle = new Bundle();
        bundle.putString("state", address.getState());
        if (rxTypes != null) {
            bundle.putSerializable("rxTypes", rxTypes);
        }
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeNotSupportFragment.class, bundle, 0);
    }

    private void getTeaDoctorUser(Address address) {
        // The context must be a BasicActivity because of this cast. The lambda passed to the
        // callback re-issues the same request whenever the callback invokes it.
        ApiFactory.getTeaDoctorApi().getCurrentUser().enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getContext(), () -> {
            getTeaDoctorUser(address);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                if (data instanceof TeaDocUserData) {
                    TeaDocUserData userData = (TeaDocUserData) data;
                    updateTeaDoctorUser(userData, address);
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResult, Object obj) {
                super.onFailed(httpResult, obj);
                // handled401 comes from the base callback. When it is set, the base callback has
                // already dealt with the 401, so no extra dialog is shown.
                if (!handled401) {
                    TrusperUtils.showApiFailedDialog(getContext(), "", httpResult);
                }
                TrusperUtils.dismissProgress();
            }

        });
    }

    /**
     * A missing profile or a ut of zero or less triggers a fresh fetch instead of an update; this
     * repeats while ut stays non-positive. The progress is dismissed in onFinish of the update
     * call, or on failure of a fetch.
     */
    private void updateTeaDoctorUser(TeaDocUserData teaDocUserData, Address address) {
        if (teaDocUserData == null || teaDocUserData.getUt() <= 0) {
            getTeaDoctorUser(address);
            return;
        }

        long teaDoctorId = TaUserPreference.getInstance(getContext()).getTeaDoctorUserId();
        // Logs user properties keyed by the stored doctor-service user id, with the login email
        // and the saved phone.
        KlaviyoAnalytics.getInstance().logUserProperties(teaDoctorId,
                TrusperUtils.getUserInfo(ChajiApplication.getInstance()).getLoginEmail(), null, null, address.getPhone());

        JSONObject param = new JSONObject();
        JSONObject userDataJson = new JSONObject();
        try {
            userDataJson.put("ut", teaDocUserData.getUt());

            String firstName = firstNameView.getText().toString().trim();
            String lastName = lastNameView.getText().toString().trim();

            userDataJson.put("fn", firstName);
            userDataJson.put("ln", lastName);

            // The service gets the phone with the country code, for example "2125550123" is sent
            // as "12125550123". Any other length is sent unchanged.
            String phone = address.getPhone();
            if (!TextUtils.isEmpty(phone) && phone.length() == 10) {
                phone = "1" + phone;
            }

            userDataJson.put("ph", phone);

            // Gender and date of birth are sent only when cot is zero or less. Gender is "male"
            // when the local gender value is positive and "female" otherwise. A missing birthday
            // falls back to the configured default.
            if (teaDocUserData.getCot() <= 0) {
                UserModel userModel = TrusperUtils.getUserInfo(getContext());
                if (userModel != null) {
                    String gender = userModel.getGender() > 0 ? "male" : "female";
                    userDataJson.put("g", gender);
                    String birthday = userModel.getBirthday();
                    if (TextUtils.isEmpty(birthday)) {
                        birthday = AppConfigHelper.getHeyDoctorDefaultDob();
                    }

                    userDataJson.put("dob", birthday);
                }
            }

            // A JSONException here is only printed, so the request still goes out with whatever
            // fields were already added.
            param.put("ud", userDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = ApiServiceHelper.createJsonBody(param.toString());

        ApiFactory.getTeaDoctorApi().updateCurrentUser(body).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getContext(), () -> {
            updateTeaDoctorUser(teaDocUserData, address);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Only a successful profile update returns the section to summary mode and hands
                // the saved address to whenReady.
                showEditLayout(false);
                updateAddressView(address);
                if (listener != null) {
                    listener.whenReady(address);
                }
            }

            @Override
            public void onFailed(HttpResponseResult httpResult, Object obj) {
                super.onFailed(httpResult, obj);
                if (!handled401) {
                    TrusperUtils.showApiFailedDialog(getContext(), "", httpResult);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                TrusperUtils.dismissProgress();
            }
        });

        // This submission starts right after the profile update is queued, without waiting for it.
        // It happens only when visit ids were set through setVisitIdsStr().
        if (!TextUtils.isEmpty(visitIdsStr)) {
            submitTeaDocShippingAddress(visitIdsStr, address);
        }
    }

    /**
     * Sends the saved address to the given visits. Both outcomes are only logged, so this result
     * never changes the UI or the whenReady flow. Nothing is sent if either conversion returns
     * null.
     */
    private void submitTeaDocShippingAddress(String visitIdStr, Address address) {
        TeaDocShippingAddressData shippingAddressData = TeaDocShippingAddressData.fromAddress(address);
        if (shippingAddressData != null) {
            JSONObject param = shippingAddressData.toJSONObject(true);
            if (param != null) {
                RequestBody body = ApiServiceHelper.createJsonBody(param.toString());

                ApiFactory.getTeaDoctorApi().submitShippingAddress(visitIdStr, body).enqueue(new BasicHttpResultResponseCallback(this) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        if (data instanceof TeaDocShippingAddressData) {
                            LogUtils.d(TAG, "submitShippingAddress succeed.");
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        LogUtils.d(TAG, "submitShippingAddress failed: " + result);
                    }
                });
            }
        }
    }

    /**
     * inputChanged carries the all-fields-filled flag from refreshSaveButton(). whenEdit fires on
     * the edit tap. whenReady receives the saved Address once the profile update succeeds.
     */
    public interface Listener {
        void inputChanged(boolean enable);

        void whenEdit();

        void whenReady(Object obj);
    }

    /**
     * Can be set at any time; every callback site checks for null before calling it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
