/*
 * Parses FAQ config text into sections with Gson, which fills the public fields by reflection.
 * arrayFaceRXFAQFromGson is the only entry point, and Gson builds each nested FAQItem from a
 * section's item array.
 */
package com.syvemex.truspertips.model.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * One FAQ section from the app config: a title and its question/answer items, read with Gson
 * from a JSON array [{"title":...,"items":[{"question","answer","link"}]}].
 */
public class FaceRxFAQ implements Serializable {
    public String title;
    public List<FAQItem> items;

    /** The sections of a JSON array text; null when the text is empty. */
    public static List<FaceRxFAQ> arrayFaceRXFAQFromGson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the List<FaceRxFAQ> element type through erasure,
        // so elements become FaceRxFAQ objects rather than maps; malformed text makes Gson throw.
        return new Gson().fromJson(json, new TypeToken<List<FaceRxFAQ>>() { }.getType());
    }

    public static class FAQItem implements Serializable {
        public String question;
        public String answer;
        public String link;
    }
}
