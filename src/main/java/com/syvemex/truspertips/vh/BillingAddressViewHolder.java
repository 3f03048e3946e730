/*
 * Binds the billing-address section of a form to an Address model. The user either reuses a given
 * shipping address, shown as a formatted summary, or types an address into editable fields. Every
 * text change, wheel-picker choice and radio toggle goes through notifyInputChanged to one
 * listener, which can then call isInputReady and getBillingAddress. State values are converted in
 * both directions: setData turns two-letter codes into their unitedStatesMap value for display,
 * and getBillingAddress converts longer names back. The shipping choice stays hidden until
 * setShippingAddress receives a non-null address.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.Address;
import com.syvemex.truspertips.utils.TaGoogleUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.CustomEditTextWrapper;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BillingAddressViewHolder extends BasicViewHolder<Address> {

    public EditText nameView;
    public EditText streetView;
    public EditText cityView;
    public EditText stateView;
    public EditText zipCodeView;
    public EditText countryView;
    /**
     * billingAddressView shows the shipping-address summary, while billingAddressLayout holds the
     * editable fields; the radio listener shows one and hides the other.
     */
    public TextView titleView, tipView, billingAddressView;
    @Deprecated
    public CheckBox billingCheckbox;
    public View billingAddressLayout;
    public RadioButton rbUseShipping, rbUseOther;


    protected View.OnClickListener inputChangedListener;
    protected WheelVerticalBottomPopupWindow wheelVerticalPopup;
    protected Map<String, String> unitedStatesMap;

    protected Address shippingAddress;


    protected String[] countries;
    protected String[] states;

    /**
     * Wrappers whose error state refreshErrorStatus updates; the country field has no wrapper
     * here.
     */
    protected CustomEditTextWrapper zipCodeContainer;
    protected CustomEditTextWrapper stateContainer;
    protected CustomEditTextWrapper cityContainer;
    protected CustomEditTextWrapper nameContainer;
    protected CustomEditTextWrapper streetContainer;

    protected List<CustomEditTextWrapper> containers;
    /**
     * Fields whose text changes trigger notifyInputChanged and that isInputReady checks for
     * blanks; unlike containers, this list includes countryView.
     */
    protected List<EditText> watchedViews;


    /**
     * A null address only clears the stored field and leaves the views as they are. The summary is
     * written only while no Address has been bound through setData. For example, street "1 Main
     * St" with street2 "Apt 2" becomes "1 Main St, Apt 2", and an empty street2 adds nothing.
     */
    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
        if (this.shippingAddress != null) {
            this.titleView.setVisibility(View.VISIBLE);
            this.tipView.setVisibility(View.VISIBLE);
            this.rbUseShipping.setVisibility(View.VISIBLE);
            this.rbUseOther.setVisibility(View.VISIBLE);
            if (mData == null) {
                String billingAddress = String.format("%s\n%s%s\n%s, %s %s",
                        shippingAddress.getFullName(), shippingAddress.getStreet(), TextUtils.isEmpty(shippingAddress.getStreet2()) ? "" : ", " + shippingAddress.getStreet2(),
                        shippingAddress.getCity(), shippingAddress.getState(), shippingAddress.getZipcode());
                this.billingAddressView.setText(billingAddress);
            }
        }
    }

    public void setInputChangedListener(View.OnClickListener inputChangedListener) {
        this.inputChangedListener = inputChangedListener;
    }


    @Deprecated
    public void setBillingChecked(boolean checked) {
        // Nothing changes while the checkbox is not visible.
        if (billingCheckbox.getVisibility() == View.VISIBLE) {
            billingCheckbox.setChecked(checked);
        }
    }

    public void setUseShipping(boolean checked) {
        // Has no effect until setShippingAddress has made the radio visible.
        if (rbUseShipping.getVisibility() == View.VISIBLE) {
            rbUseShipping.setChecked(checked);
        }
    }

    public BillingAddressViewHolder(Context context) {
        super(context, R.layout.layout_billing_address);
    }

    public BillingAddressViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(final View itemView) {
        titleView = (TextView) findViewById(R.id.billing_address_title);
        tipView = (TextView) findViewById(R.id.billing_address_tip);
        billingCheckbox = (CheckBox) findViewById(R.id.billing_check);
        rbUseShipping = (RadioButton) findViewById(R.id.rb_use_shipping);
        billingAddressView = (TextView) findViewById(R.id.billing_address_view);
        rbUseOther = (RadioButton) findViewById(R.id.rb_use_other);
        billingAddressLayout = findViewById(R.id.billing_address_layout);
        nameView = (EditText) findViewById(R.id.name);
        // Names are limited to the length in the username_max_length resource, and EmojiFilter is
        // applied as well.
        nameView.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(getContext().getResources().getInteger(R.integer.username_max_length))});
        streetView = (EditText) findViewById(R.id.street);
        cityView = (EditText) findViewById(R.id.city);
        stateView = (EditText) findViewById(R.id.state);
        zipCodeView = (EditText) findViewById(R.id.zip_code);
        countryView = (EditText) findViewById(R.id.country);


        nameContainer = (CustomEditTextWrapper) findViewById(R.id.name_container);
        streetContainer = (CustomEditTextWrapper) findViewById(R.id.street_container);
        cityContainer = (CustomEditTextWrapper) findViewById(R.id.city_container);
        stateContainer = (CustomEditTextWrapper) findViewById(R.id.state_container);
        zipCodeContainer = (CustomEditTextWrapper) findViewById(R.id.zip_code_container);

        containers = Arrays.asList(
                nameContainer,
                streetContainer,
                cityContainer,
                stateContainer,
                zipCodeContainer);


        watchedViews = Arrays.asList(
                nameView,
                streetView,
                cityView,
                stateView,
                zipCodeView,
                countryView);


        countries = new String[]{"US"};
        unitedStatesMap = TrusperUtils.getUnitedStatesMap(getContext());
        states = getContext().getResources().getStringArray(R.array.united_states);
        // The String[] tags mark these two fields as picker fields; the click listener below reads
        // them back as the wheel's items.
        stateView.setTag(states);
        countryView.setTag(countries);


        // Country defaults to the only choice offered, "US".
        countryView.setText(countries[0]);


        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyInputChanged();
            }
        };
        for (EditText watchedView : watchedViews) {
            watchedView.addTextChangedListener(textWatcher);
        }

        // Views tagged with a String[] open a wheel picker over those items
        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());
        // The current text is selected only after showDialog; any view without an array tag is
        // ignored.
        View.OnClickListener popOnClickListener = v -> {
            if (v.getTag() != null && v.getTag().getClass().isArray()) {
                hideSoftKeyboard();
                String[] items = (String[]) v.getTag();
                ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter<>(getContext(), items);
                wheelVerticalPopup.setAdapter(arrayWheelAdapter);
                wheelVerticalPopup.showDialog(v);
                wheelVerticalPopup.setCurrentItem(((TextView) v).getText().toString());
            }
        };
        // Writing the chosen item into the anchor TextView fires the TextWatcher, so a pick also
        // notifies the listener.
        wheelVerticalPopup.setDoneListener(v -> {
            if (wheelVerticalPopup.getParentView() instanceof TextView) {
                ((TextView) wheelVerticalPopup.getParentView()).setText(wheelVerticalPopup.getCurrentItem());
            }
            wheelVerticalPopup.dismiss();
        });
        stateView.setOnClickListener(popOnClickListener);
        countryView.setOnClickListener(popOnClickListener);


        billingCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            billingAddressLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            notifyInputChanged();
        });

        // The two radios are kept exclusive by hand: checking one unchecks the other. That
        // unchecking calls this listener again with isChecked false, which only notifies, so one
        // switch sends two notifications.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
            if (isChecked) {
                if (buttonView == rbUseShipping) {
                    billingAddressView.setVisibility(View.VISIBLE);
                    billingAddressLayout.setVisibility(View.GONE);
                    rbUseOther.setChecked(false);
                } else if (buttonView == rbUseOther) {
                    billingAddressView.setVisibility(View.GONE);
                    billingAddressLayout.setVisibility(View.VISIBLE);
                    rbUseShipping.setChecked(false);
                }
            }
            notifyInputChanged();
        };

        rbUseShipping.setOnCheckedChangeListener(onCheckedChangeListener);
        rbUseOther.setOnCheckedChangeListener(onCheckedChangeListener);

        // Registers with DebugTools a "fill shipping address" action on rbUseShipping. It copies
        // the shipping address into the fields, but only if nothing has been bound yet.
        DebugTools.setViewDebug(rbUseShipping, view -> {
            if (mData == null && shippingAddress != null) {
                setData(shippingAddress);
            }
        }, "fill shipping address");


        TaGoogleUtils.bindSuggestionFunction(streetView);

    }


    protected void notifyInputChanged() {
        if (inputChangedListener != null) {
            // The listener gets the whole item view as its click argument, not the view that
            // changed.
            inputChangedListener.onClick(itemView);
        }
    }

    /**
     * While the manual fields are shown, any visible field that is blank after trimming fails the
     * check. Error states are refreshed only once every field has passed. Otherwise input counts
     * as ready unless reuse-shipping is checked with no shipping address.
     */
    public boolean isInputReady() {
        if (billingAddressLayout.getVisibility() == View.VISIBLE) {
            for (EditText editText : watchedViews) {
                if (TextUtils.isEmpty(editText.getText().toString().trim())
                        && editText.getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            refreshErrorStatus();
            return true;
        }
        return !rbUseShipping.isChecked() || shippingAddress != null;
    }


    public boolean isUsingShippingAddress() {
        return rbUseShipping.getVisibility() == View.VISIBLE && rbUseShipping.isChecked();
    }

    protected void refreshErrorStatus() {
        for (CustomEditTextWrapper container : containers) {
            if (container != null) {
                container.updateErrorStatus();
            }
        }
    }


    @Override
    public void setData(Address data) {
        // A null Address is passed to super.setData but leaves the fields untouched.
        super.setData(data);
        if (data != null) {
            nameView.setText(data.getFullName());
            streetView.setText(data.getStreet());
            cityView.setText(data.getCity());
            // false means a two-letter code is looked up in unitedStatesMap, e.g. "TX" is replaced
            // by its map value when one exists.
            String state = convertState(data.getState(), false);
            stateView.setText(state);
            zipCodeView.setText(data.getZipcode());

            String country = data.getCountry();
            if (TextUtils.isEmpty(country)) {
                // A missing country falls back to "US", the only picker choice.
                country = "US";
            }
            countryView.setText(country);
        }
    }

    public Address getBillingAddress() {
        Address address;
        // When reuse is checked, the stored shippingAddress object itself is returned (null if
        // none was set). Otherwise a new Address is built from the fields, with the name field as
        // the consignee.
        if (rbUseShipping.isChecked()) {
            address = shippingAddress;
        } else {
            address = new Address();
            address.setConsignee(nameView.getText().toString());
            address.setStreet(streetView.getText().toString());
            address.setCity(cityView.getText().toString());
            // true means only text longer than two characters is looked up, so an entered code is
            // stored unchanged.
            address.setState(convertState(stateView.getText().toString(), true));
            address.setZipcode(zipCodeView.getText().toString());
            address.setCountry(countryView.getText().toString());
        }
        return address;
    }

    // Looks up the counterpart of a full state name (fullState) or a two-letter code (!fullState)
    private String convertState(String state, boolean fullState) {
        // The lookup runs only when the length matches the requested direction. When the map has
        // no non-empty entry, the input is returned as it is, e.g. "Texas" with fullState false is
        // returned unchanged.
        if (!TextUtils.isEmpty(state) && ((fullState && state.length() > 2) || (!fullState && state.length() == 2))) {
            String fullOrShortState = unitedStatesMap.get(state);
            if (!TextUtils.isEmpty(fullOrShortState)) {
                return fullOrShortState;
            }
        }
        return state;
    }
}
