/*
 * Abstract hook that turns the data part of a reply into the value a handler receives.
 */
package com.syvemex.truspertips.api.manage.marketplace;

import android.util.Pair;

/**
 * Turns the "data" part of a teashop reply into the object handed to onSuccess. A null pair, or
 * one whose first value is false, reports an error instead.
 */
public abstract class DATAParser {

    protected abstract Pair<Boolean, Object> parseDataObject(Object data);

    /**
     * Only forwards to the subclass, so the subclass alone decides both success and the value.
     */
    public Pair<Boolean, Object> parse(Object data) {
        return parseDataObject(data);
    }
}
