// Stand-in for the Google Places SDK: a place picked for an address; no place data comes from outside.
package com.google.android.libraries.places.api.model;

public class Place {
    private String address;

    public String getAddress() {
        return address;
    }
}
