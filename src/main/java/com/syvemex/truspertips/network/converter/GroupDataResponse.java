/*
 * Unwraps a single-group reply before the parent's automatic parsing reads it into GroupData.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.api.netbean.group.GroupData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group: the object under "gd" (or the reply itself), read into GroupData.
 */
public class GroupDataResponse extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        // This is set at parse time, after the factory has set its own default, so a
        // ResponseConverter without clazz still yields GroupData.
        setDefaultClazz(GroupData.class);
        try {
            JSONObject object = new JSONObject(str);
            if (object.optJSONObject("gd") != null) {
                return object.getJSONObject("gd");
            }
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not a JSON object falls back to the parent's reading.
        return super.preParseJson(str);
    }
}
