/*
 * Describes a treatment's how-to guide as foldable notes and step lists, filled either from a JSON
 * object or by the static builders. The JSON constructor reads each section only when its key
 * holds an object, so missing sections stay null. Each static getter returns a new object from
 * creamGuide, and only getSkinRegenerationSetHowToData also fills the cleanser and day sections;
 * every other guide leaves those null. Renderers must therefore check each section for null,
 * however the data was built.
 */
package com.syvemex.truspertips.api.netbean.journey;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * The eNurse "How to use" guide of a treatment: notes before (pre1, pre2), the steps to prepare, apply and after,
 * and a closing note. The JSON form is how a journey's guide arrives; the static guides below
 * (get...HowToData, which ENurseHowToFragment picks by Rx type) are placeholder wording written for this build
 * to fill the page's layout: they are not the product's instructions for use and carry no medical advice.
 */
public class ENurseHowToData implements Serializable {
    public HowToInstruction after;
    public HowToInstruction application;
    public HowToInstruction cleanserApplication;
    public HowToInstruction dayApplication;
    public ENurseHowToData.FoldableSection last;
    public String lastNoticeText;
    public ENurseHowToData.FoldableSection pre1;
    public ENurseHowToData.FoldableSection pre2;
    public HowToInstruction prepare;

    public ENurseHowToData() {
    }

    public ENurseHowToData(JSONObject json) {
        if (json == null) {
            return;
        }
        // optJSONObject returns null for a missing key, JSON null or a non-object value, so each
        // of these leaves the section null instead of throwing.
        if (json.optJSONObject("after") != null) {
            this.after = new HowToInstruction(json.optJSONObject("after"));
        }
        if (json.optJSONObject("application") != null) {
            this.application = new HowToInstruction(json.optJSONObject("application"));
        }
        if (json.optJSONObject("cleanserApplication") != null) {
            this.cleanserApplication = new HowToInstruction(json.optJSONObject("cleanserApplication"));
        }
        if (json.optJSONObject("dayApplication") != null) {
            this.dayApplication = new HowToInstruction(json.optJSONObject("dayApplication"));
        }
        if (json.optJSONObject("last") != null) {
            this.last = new FoldableSection(json.optJSONObject("last"));
        }
        // isNull is true for both a missing key and JSON null, so either case leaves
        // lastNoticeText null.
        if (!json.isNull("lastNoticeText")) {
            this.lastNoticeText = json.optString("lastNoticeText");
        }
        if (json.optJSONObject("pre1") != null) {
            this.pre1 = new FoldableSection(json.optJSONObject("pre1"));
        }
        if (json.optJSONObject("pre2") != null) {
            this.pre2 = new FoldableSection(json.optJSONObject("pre2"));
        }
        if (json.optJSONObject("prepare") != null) {
            this.prepare = new HowToInstruction(json.optJSONObject("prepare"));
        }
    }

    /**
     * Builds one instruction with one step per string; with no strings, steps is an empty list
     * rather than null, and desc stays null since every caller in this class passes null.
     */
    private static HowToInstruction instruction(String title, String desc, String... steps) {
        HowToInstruction instruction = new HowToInstruction();
        instruction.title = title;
        instruction.desc = desc;
        instruction.steps = new ArrayList<>();
        // Steps keep the argument order, so the first string becomes steps.get(0); only text is
        // set, and desc and expandText stay null.
        for (String text : steps) {
            HowToInstruction.HowToInstructionStep step = new HowToInstruction.HowToInstructionStep();
            step.text = text;
            instruction.steps.add(step);
        }
        return instruction;
    }

    /**
     * Builds a note section with more stored as given; among the guides here, only pre2 passes
     * true.
     */
    private static FoldableSection section(String title, String desc, boolean more) {
        FoldableSection section = new FoldableSection();
        section.title = title;
        section.desc = desc;
        section.more = more;
        return section;
    }

    /** Shared layout of the cream guides: prepare, apply, after, plus the notes around them. */
    private static ENurseHowToData creamGuide(String product, String area) {
        ENurseHowToData data = new ENurseHowToData();
        data.pre1 = section("Before you start", "Use " + product + " only as your provider prescribed.", false);
        data.pre2 = section("Patch test", "Try a small amount on a small area first and wait a day.", true);
        data.prepare = instruction("Prepare", null,
                "Wash your hands.",
                "Cleanse " + area + " gently and pat dry.");
        data.application = instruction("Apply", null,
                "Take a pea-sized amount of " + product + ".",
                "Spread a thin, even layer over " + area + ".",
                "Let it absorb before applying anything else.");
        data.after = instruction("After", null,
                "Moisturize if your skin feels dry.",
                "Use sunscreen during the day.");
        data.last = section("Questions?", "Message your provider any time from the app.", false);
        data.lastNoticeText = "Stop and contact your provider if irritation persists.";
        return data;
    }

    public static ENurseHowToData getSkinRegenerationSetHowToData() {
        // Starts from the shared cream layout, then adds the two extra sections that only this
        // guide has.
        ENurseHowToData data = creamGuide("your FaceRx cream", "your face");
        data.cleanserApplication = instruction("Cleanser", null,
                "Wet your face with lukewarm water.",
                "Massage the cleanser for 30 seconds, then rinse.");
        data.dayApplication = instruction("Day cream", null,
                "In the morning apply the day cream after cleansing.",
                "Follow with sunscreen.");
        return data;
    }

    public static ENurseHowToData getSpotCreamHowToData() {
        // Both spot guides pass the same area text, so they differ only in the product name.
        return creamGuide("the Spot Cream", "the dark spots only");
    }

    public static ENurseHowToData getSpotPeelHowToData() {
        return creamGuide("the Spot Peel", "the dark spots only");
    }

    public static ENurseHowToData getNeckCreamHowToData() {
        return creamGuide("the Neck Cream", "your neck and chest");
    }

    public static ENurseHowToData getPrivateCreamHowToData() {
        return creamGuide("the Private Cream", "the outer intimate area");
    }

    public static ENurseHowToData getRosaceaRxHowToData() {
        return creamGuide("the Rosacea cream", "the affected areas of your face");
    }

    public static ENurseHowToData getHairSolutionHowToData() {
        return creamGuide("the Hair Solution", "the thinning areas of your scalp");
    }

    public static ENurseHowToData getBodyCreamHwoToData() {
        return creamGuide("the Body Cream", "the areas of your body to treat");
    }

    /**
     * A titled note with a more flag; the JSON constructor reads "desc", "more" and "title", and a
     * missing or non-boolean "more" keeps false.
     */
    public static class FoldableSection implements Serializable {
        public String desc;
        public boolean more;
        public String title;

        public FoldableSection() {
        }

        public FoldableSection(JSONObject json) {
            if (json == null) {
                return;
            }
            if (!json.isNull("desc")) {
                this.desc = json.optString("desc");
            }
            this.more = json.optBoolean("more", this.more);
            if (!json.isNull("title")) {
                this.title = json.optString("title");
            }
        }
    }
}
