/*
 * Holds a row's view type, sort weight and two payloads; the payloads are transient, so a
 * serialized Stub comes back with both null.
 */
package com.syvemex.truspertips.model;

import com.syvemex.truspertips.api.netbean.profile.PrizeData;

import java.io.Serializable;

/**
 * A placeholder row of a mixed list: its view type and whatever it shows (object, obj1), filled
 * in when the data arrives.
 */
public class Stub implements Serializable {
    public int type;
    /** Sort weight of the row; lower comes first. */
    public double weight;
    public transient Object object;
    public transient Object obj1;

    public Stub() {
    }

    public Stub(int type) {
        this.type = type;
    }

    /** A row showing one prize. */
    public Stub(PrizeData prize) {
        // type stays 0 here; callers set it for other views.
        this.object = prize;
    }
}
