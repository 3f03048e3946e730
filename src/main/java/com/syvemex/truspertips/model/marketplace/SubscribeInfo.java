/*
 * Holds the subscription terms of a marketplace item, filled from a JSON object by
 * parseSubscribeInfo. Both the JSON constructor and callers holding an existing instance can run
 * that parser. Scalar keys are copied only when they are present and not null, so a missing key
 * leaves the earlier value or the Java default (0, 0.0 or null). The interval and frequency keys
 * may each hold one value or an array, and both shapes become lists. Frequencies become nested
 * Frequency objects that carry their own interval and cancel limit.
 */
package com.syvemex.truspertips.model.marketplace;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeInfo implements Serializable {

    private String id;
    private double price;
    private double originalPrice;
    private int discountPercentage;
    private int quantityLimit;
    /**
     * Null until the JSON has a non-null availableIntervals key. After that it is a fresh list,
     * which is empty if the value was neither a string nor an array.
     */
    private ArrayList<String> availableIntervals;
    private String type;
    private String cancelLimit;
    /**
     * Filled from the singular JSON key availableFrequency. It stays null when that key is missing
     * or null.
     */
    private ArrayList<Frequency> availableFrequencies;

    public SubscribeInfo () {

    }

    public SubscribeInfo (JSONObject json) {
        parseSubscribeInfo(json);
    }

    /**
     * Every read shares one try block, so the first JSONException stops parsing. Keys handled
     * before the failure keep their new values and later keys are left as they were. Parsing again
     * into an existing instance overwrites only the keys present, and the two list fields are
     * replaced with new lists, not appended to.
     */
    public void parseSubscribeInfo (JSONObject json) {
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // skips the assignment.
            if ( !json.isNull( "id" ) ) {
                this.id = json.getString( "id" );
            }
            if ( !json.isNull( "price" ) ) {
                this.price = json.getDouble( "price" );
            }
            if ( !json.isNull( "originalPrice" ) ) {
                this.originalPrice = json.getDouble( "originalPrice" );
            }
            if ( !json.isNull( "discountPercentage" ) ) {
                this.discountPercentage = json.getInt( "discountPercentage" );
            }
            if ( !json.isNull( "quantityLimit" ) ) {
                this.quantityLimit = json.getInt( "quantityLimit" );
            }
            if (!json.isNull( "availableIntervals" )) {
                Object objectAvailableIntervals = json.get("availableIntervals");
                this.availableIntervals = new ArrayList<>();
                // A lone string becomes a one-element list, e.g. "x" gives ["x"]. An array such as
                // ["x","y"] is copied in order.
                if (objectAvailableIntervals instanceof String) {
                    this.availableIntervals.add((String) objectAvailableIntervals);
                } else if (objectAvailableIntervals instanceof JSONArray) {
                    JSONArray arrayAvailableIntervals = (JSONArray)objectAvailableIntervals;
                    for (int i = 0; i < arrayAvailableIntervals.length(); i++) {
                        this.availableIntervals.add(arrayAvailableIntervals.getString(i));
                    }
                }
            }
            if ( !json.isNull( "type" ) ) {
                this.type = json.getString( "type" );
            }
            if ( !json.isNull( "cancelLimit" ) ) {
                this.cancelLimit = json.getString( "cancelLimit" );
            }
            if ( !json.isNull( "availableFrequency" ) ) {
                Object objectAvailableFrequency = json.get("availableFrequency");
                this.availableFrequencies = new ArrayList<>();
                // Follows the same one-or-many rule as intervals: a single object yields one
                // Frequency and an array yields one per element. getJSONObject throws on an
                // element that is not an object, which ends parsing but keeps the items already
                // added.
                if (objectAvailableFrequency instanceof JSONObject) {
                    this.availableFrequencies.add(new Frequency((JSONObject) objectAvailableFrequency));
                } else if (objectAvailableFrequency instanceof JSONArray) {
                    JSONArray arrayAvailableFrequencies = (JSONArray)objectAvailableFrequency;
                    for (int i = 0; i < arrayAvailableFrequencies.length(); i++) {
                        this.availableFrequencies.add(new Frequency(arrayAvailableFrequencies.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(int discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public int getQuantityLimit() {
        return quantityLimit;
    }

    public void setQuantityLimit(int quantityLimit) {
        this.quantityLimit = quantityLimit;
    }

    public ArrayList<String> getAvailableIntervals() {
        return availableIntervals;
    }

    public void setAvailableIntervals(ArrayList<String> availableIntervals) {
        this.availableIntervals = availableIntervals;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCancelLimit() {
        return cancelLimit;
    }

    public void setCancelLimit(String cancelLimit) {
        this.cancelLimit = cancelLimit;
    }

    public ArrayList<Frequency> getAvailableFrequencies() {
        return availableFrequencies;
    }

    public void setAvailableFrequencies(ArrayList<Frequency> availableFrequencies) {
        this.availableFrequencies = availableFrequencies;
    }

    /**
     * Terms for one frequency, read and written through public fields. Its cancelLimit is separate
     * from the outer offer's cancelLimit.
     */
    public static class Frequency implements Serializable {

        public String interval;
        public String cancelLimit;

        public Frequency () {
            // Default Constructor
        }

        public Frequency (JSONObject json) {
            parseFrequency(json);
        }

        /**
         * Uses the same null-skip rule as the outer parser, so a missing or null interval or
         * cancelLimit leaves that field as it was.
         */
        public void parseFrequency (JSONObject json) {
            try {
                if ( !json.isNull( "interval" ) ) {
                    this.interval = json.getString( "interval" );
                }
                if ( !json.isNull( "cancelLimit" ) ) {
                    this.cancelLimit = json.getString( "cancelLimit" );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
