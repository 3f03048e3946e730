/*
 * Changes only the default payload class, which is set at parse time, and leaves reading the
 * reply's shape to the parent.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.user.InfoMessageCountData;

/**
 * The counts of unacknowledged messages, read into InfoMessageCountData.
 */
public class UserActivityNumberResponse extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        setDefaultClazz(InfoMessageCountData.class);
        return super.preParseJson(str);
    }
}
