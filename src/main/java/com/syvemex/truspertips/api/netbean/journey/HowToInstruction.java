/*
 * Holds one section of a how-to guide: a title, text, image list, step list and an optional video,
 * parsed from a JSON object or filled in directly through the public fields. Each list is null
 * when its key is missing and a new list otherwise, so null and empty mean different things.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class HowToInstruction implements Serializable {
    public String desc;
    public List<String> images;
    public List<HowToInstruction.HowToInstructionStep> steps;
    public String title;
    public String videoCover;
    public String videoUrl;

    public HowToInstruction() {
    }

    public HowToInstruction(JSONObject json) {
        if (json == null) {
            return;
        }
        if (!json.isNull("desc")) {
            this.desc = json.optString("desc");
        }
        // optJSONArray gives null for a missing key or a non-array value, so images stays null in
        // both cases.
        JSONArray imagesArray = json.optJSONArray("images");
        if (imagesArray != null) {
            this.images = new ArrayList<>();
            for (int i = 0; i < imagesArray.length(); i++) {
                // Each entry is taken with optString, so a number becomes its string form and the
                // list keeps one string per array slot.
                this.images.add(imagesArray.optString(i));
            }
        }
        JSONArray stepsArray = json.optJSONArray("steps");
        if (stepsArray != null) {
            this.steps = new ArrayList<>();
            for (int i = 0; i < stepsArray.length(); i++) {
                // Unlike the other list parsers here, this loop skips no entries: optJSONObject
                // gives null and the step constructor returns an empty step, so [{"text":"a"}, 5]
                // yields two steps, the second with all fields null.
                this.steps.add(new HowToInstruction.HowToInstructionStep(stepsArray.optJSONObject(i)));
            }
        }
        if (!json.isNull("title")) {
            this.title = json.optString("title");
        }
        if (!json.isNull("videoCover")) {
            this.videoCover = json.optString("videoCover");
        }
        if (!json.isNull("videoUrl")) {
            this.videoUrl = json.optString("videoUrl");
        }
    }

    /**
     * One step line; each field is set only when its key is present and not JSON null.
     */
    public static class HowToInstructionStep implements Serializable {
        public String desc;
        public String expandText;
        public String text;

        public HowToInstructionStep() {
        }

        public HowToInstructionStep(JSONObject json) {
            if (json == null) {
                return;
            }
            if (!json.isNull("desc")) {
                this.desc = json.optString("desc");
            }
            if (!json.isNull("expandText")) {
                this.expandText = json.optString("expandText");
            }
            if (!json.isNull("text")) {
                this.text = json.optString("text");
            }
        }
    }
}
