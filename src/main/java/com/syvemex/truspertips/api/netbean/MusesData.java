/*
 * Carries one feed row: an int type plus a payload, an optional extra list and groups. It is built
 * either from a type and data, or from a ThreadData as a post.
 */
package com.syvemex.truspertips.api.netbean;

import com.syvemex.truspertips.api.netbean.tip.ThreadData;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the muses feed: a view type (see MusesAdapter) and what the row shows; a post row
 * holds its ThreadData, a title row its text, a strip row the list of items it shows.
 */
public class MusesData implements Serializable {
    /** A post row has no own type; MusesAdapter tells it by its ThreadData. */
    public static final int TYPE_POST = 0;

    public int type;
    /**
     * data, extra and groups are transient, so Java serialization does not write them; after
     * deserialization only type survives.
     */
    public transient Object data;
    public transient List extra;
    public transient List groups;

    public MusesData(int type) {
        this.type = type;
    }

    public MusesData(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public MusesData(ThreadData thread) {
        this(TYPE_POST, thread);
    }

    public void setData(List data) {
        this.data = data;
    }
}
