/*
 * Reads a seller's contact details from JSON: address, email, name, phone, website, and a latitude
 * and longitude. All of them are strings that stay null when absent. Setters exist only for the
 * address, email, name and phone, so the coordinates and website can only be filled from JSON.
 */
package com.syvemex.truspertips.api.netbean.addtip;

import java.io.Serializable;
import org.json.JSONObject;

public class GoogleSellerDetail implements Serializable {
    private String address;
    private String email;
    private String name;
    private String phone;
    /**
     * The coordinates are stored as text; optString turns a JSON number such as 35.5 into "35.5",
     * so callers must parse it before using it as a number.
     */
    private String location_lat;
    private String location_lng;
    private String website;

    public GoogleSellerDetail() {
    }

    /**
     * Each key is read on its own. An empty string from the server is kept as "", which is
     * distinct from the null of an absent key.
     */
    public GoogleSellerDetail(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("address")) {
            this.address = json.optString("address");
        }
        if (!json.isNull("email")) {
            this.email = json.optString("email");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("phone")) {
            this.phone = json.optString("phone");
        }
        if (!json.isNull("location_lat")) {
            this.location_lat = json.optString("location_lat");
        }
        if (!json.isNull("location_lng")) {
            this.location_lng = json.optString("location_lng");
        }
        if (!json.isNull("website")) {
            this.website = json.optString("website");
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLocation_lat() {
        return location_lat;
    }

    public String getLocation_lng() {
        return location_lng;
    }

    public String getWebsite() {
        return website;
    }
}
