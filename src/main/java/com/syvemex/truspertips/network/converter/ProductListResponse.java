/*
 * Prepares product replies for conversion to Product, the class used when none was set: a
 * top-level array or the value under "list" is passed on for element-wise parsing, another object
 * is passed whole, and text that fails to tokenize falls back to the inherited preParseJson.
 */
package com.syvemex.truspertips.network.converter;

import com.syvemex.truspertips.model.marketplace.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductListResponse extends AutoHttpResponseConverter {

    @Override
    protected Object preParseJson(String str) {
        setDefaultClazz(Product.class);

        try {
            Object object = new JSONTokener(str).nextValue();
            if (object instanceof JSONArray) {
                return object;
            } else if (object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) object;
                if (jsonObject.has("list")) {
                    return jsonObject.get("list");
                }
                return object;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.preParseJson(str);
    }
}
