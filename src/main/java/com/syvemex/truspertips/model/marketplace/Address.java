/*
 * Models a marketplace address parsed from JSON, with a nested suggestedAddress and a list of
 * verification messages, and setters for the fields a caller may change afterwards. The JSON
 * constructor reads each key independently, so missing keys leave defaults. The static converter
 * builds an instance from TeaDocShippingAddressData for code that works only with Address.
 */
package com.syvemex.truspertips.model.marketplace;

import com.syvemex.truspertips.model.teadoc.TeaDocShippingAddressData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address implements Serializable {
    private String city;
    private String country;
    private String firstName;
    private String fullName;
    private String id;
    private String lastName;
    private String phone;
    private String recipient;
    private String state;
    private String street;
    private String street2;
    /**
     * Another Address built with this same constructor, so a suggestion may itself hold a
     * suggestion; null when the JSON has no object under the key.
     */
    private Address suggestedAddress;
    /**
     * Null when the key is absent and an empty list when the array is empty; callers checking for
     * messages must handle both.
     */
    private List<String> verificationMessages;
    private String zipcode;
    private boolean common;
    /**
     * hasSuggestedChange and verified come straight from the JSON; nothing here compares
     * suggestedAddress with this address to set them.
     */
    private boolean hasSuggestedChange;
    private boolean verified;
    private String consignee;

    public Address() {
    }

    /**
     * Declares JSONException only because of the getJSONObject call below; every other key is read
     * with opt methods that do not throw.
     */
    public Address(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        if (!json.isNull("city")) {
            this.city = json.optString("city");
        }
        if (!json.isNull("country")) {
            this.country = json.optString("country");
        }
        if (!json.isNull("firstName")) {
            this.firstName = json.optString("firstName");
        }
        if (!json.isNull("fullName")) {
            this.fullName = json.optString("fullName");
        }
        if (!json.isNull("id")) {
            this.id = json.optString("id");
        }
        if (!json.isNull("lastName")) {
            this.lastName = json.optString("lastName");
        }
        if (!json.isNull("phone")) {
            this.phone = json.optString("phone");
        }
        if (!json.isNull("recipient")) {
            this.recipient = json.optString("recipient");
        }
        if (!json.isNull("state")) {
            this.state = json.optString("state");
        }
        if (!json.isNull("street")) {
            this.street = json.optString("street");
        }
        if (!json.isNull("street2")) {
            this.street2 = json.optString("street2");
        }
        JSONArray verificationMessagesArray = json.optJSONArray("verificationMessages");
        if (verificationMessagesArray != null) {
            this.verificationMessages = new ArrayList<>();
            for (int i = 0; i < verificationMessagesArray.length(); i++) {
                // Non-string messages are stored as their text form.
                this.verificationMessages.add(verificationMessagesArray.optString(i));
            }
        }
        if (json.optJSONObject("suggestedAddress") != null) {
            // The optJSONObject check above guarantees an object under this key, so getJSONObject
            // does not throw here. The recursion goes only as deep as the nesting in the JSON.
            this.suggestedAddress = new Address(json.getJSONObject("suggestedAddress"));
        }
        if (!json.isNull("zipcode")) {
            this.zipcode = json.optString("zipcode");
        }
        // The three flags keep false when absent or not booleans; the strings "true" and "false"
        // are coerced.
        this.common = json.optBoolean("common", this.common);
        this.hasSuggestedChange = json.optBoolean("hasSuggestedChange", this.hasSuggestedChange);
        this.verified = json.optBoolean("verified", this.verified);
        if (!json.isNull("consignee")) {
            this.consignee = json.optString("consignee");
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public Address getSuggestedAddress() {
        return suggestedAddress;
    }

    public List<String> getVerificationMessages() {
        return verificationMessages;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public boolean isCommon() {
        return common;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }

    public boolean isHasSuggestedChange() {
        return hasSuggestedChange;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    /** The marketplace form of a TeaDoctor shipping address; null for null. */
    public static Address convertFromTeaDocShippingAddressData(TeaDocShippingAddressData data) {
        if (data == null) {
            return null;
        }
        // Fields not copied, such as country, phone, id and the three flags, stay null or false.
        Address address = new Address();
        address.fullName = data.getFullName();
        // fullName and recipient both take the same full name, so either getter returns the same
        // text after conversion.
        address.recipient = data.getFullName();
        address.street = data.getSt1();
        address.street2 = data.getSt2();
        address.city = data.getC();
        address.state = data.getS();
        address.zipcode = data.getZ();
        return address;
    }
}
