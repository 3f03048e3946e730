/*
 * Holds a settable list of answers and writes it under a key chosen by the caller, asking each
 * answer for its own JSON form.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers given to one question, as submitted to TeaDoctor.
 */
public class TeaDocAnswerDataList implements Serializable {
    private List<TeaDocAnswerData> list;

    public TeaDocAnswerDataList() {
    }

    public List<TeaDocAnswerData> getList() {
        return list;
    }

    public void setList(List<TeaDocAnswerData> list) {
        this.list = list;
    }

    /**
     * The answers as {key:[{"ci":..,"v":..},...]}, e.g. key "adl"; null when there is no answer
     * or no key.
     */
    public JSONObject toJSONObject(String key) {
        if (TextUtils.isEmpty(key) || list == null || list.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        // Null answers are skipped, so a list holding only nulls still yields the key with an
        // empty array, e.g. {"k":[]}.
        for (TeaDocAnswerData answer : list) {
            if (answer != null) {
                array.put(answer.toJSONObject(null));
            }
        }
        JSONObject object = new JSONObject();
        try {
            // If the put fails, the stack trace is printed and null is returned, which is the same
            // result as having no answers.
            object.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }
}
