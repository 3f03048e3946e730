/*
 * Converts shipping addresses between TeaDoctor JSON, the app's Address model and the JSON sent
 * back. Parsing reads every key through one helper. fromAddress builds an instance from an
 * Address, toAddress hands the instance back to Address for the reverse, and toJSONObject writes
 * the short keys again.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import com.syvemex.truspertips.model.marketplace.Address;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shipping address in TeaDoctor's short keys: "n" full name, "st1"/"st2" street lines, "c" city,
 * "s" state, "z" zip code.
 */
public class TeaDocShippingAddressData implements Serializable {
    private String fullName;
    private String st1;
    private String st2;
    private String c;
    private String s;
    private String z;

    public TeaDocShippingAddressData() {
    }

    public TeaDocShippingAddressData(JSONObject json) {
        if (json == null) {
            return;
        }
        fullName = optString(json, "n");
        st1 = optString(json, "st1");
        st2 = optString(json, "st2");
        c = optString(json, "c");
        s = optString(json, "s");
        z = optString(json, "z");
    }

    /**
     * A missing key or JSON null gives null, never an empty string or the text "null".
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public static TeaDocShippingAddressData parseJSON(JSONObject json) {
        return json == null ? null : new TeaDocShippingAddressData(json);
    }

    /** The address to send; null when the address has no street. */
    public static TeaDocShippingAddressData fromAddress(Address address) {
        // An address without a street gives null, so callers get no data rather than data with an
        // empty st1.
        if (address == null || TextUtils.isEmpty(address.getStreet())) {
            return null;
        }
        TeaDocShippingAddressData data = new TeaDocShippingAddressData();
        // Falls back to the recipient when the full name is null or empty; for example, full name
        // "" with recipient "R" gives "R".
        data.fullName = !TextUtils.isEmpty(address.getFullName()) ? address.getFullName() : address.getRecipient();
        data.st1 = address.getStreet();
        data.st2 = address.getStreet2();
        data.c = address.getCity();
        data.s = address.getState();
        data.z = address.getZipcode();
        return data;
    }

    public Address toAddress() {
        return Address.convertFromTeaDocShippingAddressData(this);
    }

    /** The address in short keys; withName adds the full name. */
    public JSONObject toJSONObject(boolean withName) {
        JSONObject object = new JSONObject();
        try {
            // The name is written only when it is both requested and known, so withName true with
            // a null fullName still leaves out "n".
            if (withName && fullName != null) {
                object.put("n", fullName);
            }
            object.put("st1", st1);
            // st2 is left out when it is null or empty, while st1, c, s and z are always passed to
            // put.
            if (!TextUtils.isEmpty(st2)) {
                object.put("st2", st2);
            }
            object.put("c", c);
            object.put("s", s);
            object.put("z", z);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSt1() {
        return st1;
    }

    public String getSt2() {
        return st2;
    }

    public String getC() {
        return c;
    }

    public String getS() {
        return s;
    }

    public String getZ() {
        return z;
    }
}
