/*
 * Holds one questionnaire question parsed from a compact-keyed JSON object, and answers questions
 * about how to show and validate it. Parsing fills the plain fields once. Every extra-field
 * accessor re-reads the raw "e" string through getExtra, so extras always reflect the current
 * extraJson and are never cached. Choice and answer lists come from nested arrays turned into
 * TeaDocChoiceData and TeaDocAnswerData items. hasNoEmptyAnswer combines the answer list with the
 * type and the "optional" extra to decide whether the question counts as answered.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeaDocQuestionData implements Serializable {

    /**
     * question data id
     * key='i'
     */
    private int questionId;
    /**
     * title
     * key='t'
     */
    private String title;
    /**
     * extra json data<br/>
     * key='e'
     */
    private String extraJson;
    /**
     * "tp" the type of question
     * <ul>
     * <li>key='tp'</li>
     * <li>cb='Check Box'</li>
     * <li>rd='Radio Button'</li>
     * <li>t='Text Input'</li>
     * <li>ta='Textarea'</li>
     * </ul>
     */
    private String type;
    /**
     * question text
     * key='q'
     */
    private String questionText;
    /**
     * answers
     * key='ad'
     */
    private List<TeaDocAnswerData> answers;
    /**
     * choices of this question
     * key='cd'
     */
    private List<TeaDocChoiceData> choices;

    /**
     * key = 'fq'
     */
    private boolean followUpQuestion;

    /**
     * Factory that returns null for null input or when the parsed id is not positive; a missing
     * "i" reads as 0 through optInt, so objects without an id are rejected.
     */
    public static TeaDocQuestionData parseJSON(JSONObject json) {
        if (json != null) {
            TeaDocQuestionData data = new TeaDocQuestionData(json);
            if (data.getI() > 0) {
                return data;
            }
        }
        return null;
    }

    public TeaDocQuestionData() {
    }

    public TeaDocQuestionData(JSONObject json) {
        parseTeaDocQuestionData(json);
    }

    /**
     * Can be called again on an existing instance: scalar fields are always overwritten, but
     * choices and answers are replaced only when their keys exist, so older lists survive a
     * reparse whose JSON omits them.
     */
    public void parseTeaDocQuestionData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Accepts both a wrapper holding the question under "qd" and the bare question object.
        json = json.optJSONObject("qd") != null ? json.optJSONObject("qd") : json;

        this.questionId = json.optInt("i");
        // optString yields an empty string rather than null for a missing key, so parsed text
        // fields are "" rather than null; only the setters or the no-arg constructor leave them
        // null.
        this.title = json.optString("t");
        this.extraJson = json.optString("e");
        this.type = json.optString("tp");
        this.questionText = json.optString("q");
        this.followUpQuestion = json.optBoolean("fq");

        if (json.has("cd")) {
            this.choices = TrusperUtils.convertFromJSONArray(null, json.opt("cd"),
                    object -> TeaDocChoiceData.parseJSON(object));
        }
        if (json.has("ad")) {
            this.answers = TrusperUtils.convertFromJSONArray(null, json.opt("ad"),
                    object -> TeaDocAnswerData.parseJSON(object));
        }
    }

    public int getI() {
        return questionId;
    }

    public void setI(int questionId) {
        this.questionId = questionId;
    }

    public String getT() {
        return title;
    }

    public void setT(String title) {
        this.title = title;
    }

    public String getE() {
        return extraJson;
    }

    public void setE(String extraJson) {
        this.extraJson = extraJson;
    }

    public String getTp() {
        return type;
    }

    public void setTp(String type) {
        this.type = type;
    }

    public String getQ() {
        return questionText;
    }

    public void setQ(String questionText) {
        this.questionText = questionText;
    }

    public List<TeaDocAnswerData> getAd() {
        return answers;
    }

    public void setAd(List<TeaDocAnswerData> answers) {
        this.answers = answers;
    }

    public List<TeaDocChoiceData> getCd() {
        return choices;
    }

    public void setCd(List<TeaDocChoiceData> choices) {
        this.choices = choices;
    }

    public boolean isFq() {
        return followUpQuestion;
    }

    public void setFq(boolean followUpQuestion) {
        this.followUpQuestion = followUpQuestion;
    }

    /**
     * Type checks ignore case, so "CB" and "cb" both match, while the code checks below compare
     * case-sensitively.
     */
    public boolean isCheckBoxType() {
        return "cb".equalsIgnoreCase(type);
    }

    public boolean isRadioType() {
        return "rd".equalsIgnoreCase(type);
    }

    public boolean isChoiceType() {
        return isRadioType() || isCheckBoxType();
    }

    /**
     * Covers both text kinds, single-line "t" and multi-line "ta"; isTextareaSingleLineType tells
     * them apart.
     */
    public boolean isTextareaType() {
        return "t".equalsIgnoreCase(type) || "ta".equalsIgnoreCase(type);
    }

    public boolean isTextareaSingleLineType() {
        return "t".equalsIgnoreCase(type);
    }

    public boolean isPregnancyCode() {
        return "pregnancy".equals(getCode());
    }

    public boolean isBodyCreamStudyCode() {
        return "body-cream-study".equals(getCode());
    }

    /**
     * question extra field key "pregnancyEligible"
     */
    public boolean isPregnancyEligible() {
        // String.valueOf turns a Boolean true and the string "true" alike into "true", so either
        // form in the extra counts as eligible; a missing key becomes "null" and yields false.
        String eligible = String.valueOf(getExtra("pregnancyEligible"));
        return "true".equals(eligible);
    }

    public String getCode() {
        // When the extra has no "code", String.valueOf(null) yields the text "null" rather than a
        // Java null, so the code comparisons simply fail instead of throwing.
        return String.valueOf(getExtra("code"));
    }

    public boolean isEligibilityCode() {
        return "eligibility".equals(getCode());
    }

    public boolean isOverEighteenCode() {
        return "eighteen".equals(getCode());
    }

    public boolean isGenderCode() {
        return "gender".equals(getCode());
    }

    /**
     * question extra field key "choiceHeader"
     */
    public List<String> getChoiceHeaders() {
        // Returns null when the extra is missing or not an array; an array whose entries are all
        // empty gives an empty list, which hasChoiceHeader also treats as having no headers.
        Object obj = getExtra("choiceHeader");
        if (obj != null && obj instanceof JSONArray) {
            List<String> result = new ArrayList<>();
            JSONArray array = (JSONArray) obj;
            for (int i = 0; i < array.length(); i++) {
                String header = array.optString(i);
                if (!TextUtils.isEmpty(header)) {
                    result.add(header);
                }
            }
            return result;
        }
        return null;
    }

    public boolean hasChoiceHeader() {
        List<String> headers = getChoiceHeaders();
        return headers != null && !headers.isEmpty();
    }

    /**
     * Parses extraJson from scratch on every call, so each extra accessor costs a full parse. An
     * empty key returns the whole top-level value, which may be an array or a scalar. With a key,
     * only an object root can match; a non-object root, a missing key or malformed JSON all give
     * null.
     */
    public Object getExtra(String key) {
        if (!TextUtils.isEmpty(extraJson)) {
            try {
                Object object = new JSONTokener(extraJson).nextValue();
                if (TextUtils.isEmpty(key)) {
                    return object;
                }
                if (object instanceof JSONObject) {
                    return ((JSONObject) object).opt(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * question extra field key "noPrevious"
     * default value false
     */
    public boolean noPreviousButton() {
        Object value = getExtra("noPrevious");
        // Only a real JSON boolean true enables the flag; a string "true" or a number 1 is not a
        // Boolean and reads as false, and the same rule holds for every boolean extra below.
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * question extra field key "optional"
     * default value false
     */
    public boolean isOptional() {
        Object value = getExtra("optional");
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * question extra field key "medicationConfirm"
     * default value false
     */
    public boolean isMedicationConfirm() {
        Object value = getExtra("medicationConfirm");
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * question extra field key "dosagePreference"
     * default value false
     */
    public boolean isDosagePreferenceQuestion() {
        Object value = getExtra("dosagePreference");
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * question extra field key "showCurrentDosage"
     * default value false
     */
    public boolean isShowCurrentDosageQuestion() {
        Object value = getExtra("showCurrentDosage");
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * question extra field key "currentDosageSelectEnable"
     * default value false
     */
    public boolean isCurrentDosageSelectEnable() {
        Object value = getExtra("currentDosageSelectEnable");
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * question extra field key "link"
     * default null
     */
    public HashMap<String, String> getLinks() {
        // Accepts either one object or an array of objects; a single object is wrapped in a new
        // array so both shapes share the same loop.
        Object value = getExtra("link");
        if (value != null) {
            JSONArray array = null;
            if (value instanceof JSONObject) {
                array = new JSONArray();
                array.put(value);
            } else if (value instanceof JSONArray) {
                array = (JSONArray) value;
            }
            // An empty array returns null, but an array whose objects hold no usable pairs returns
            // an empty map.
            if (array != null && array.length() > 0) {
                HashMap<String, String> result = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        Iterator<String> iterator = item.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String link = item.optString(key);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(link)) {
                                // Every key of every object is merged into one map, so a repeated
                                // key keeps the last value: [{"a":"x"},{"a":"y"}] gives {a=y}.
                                result.put(key, link);
                            }
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * question extra field key "dialog"
     * default null
     */
    public HashMap<String, String> getDialogLinks() {
        Object value = getExtra("dialog");
        if (value != null) {
            JSONArray array = null;
            if (value instanceof JSONObject) {
                array = new JSONArray();
                array.put(value);
            } else if (value instanceof JSONArray) {
                array = (JSONArray) value;
            }
            if (array != null && array.length() > 0) {
                HashMap<String, String> result = new HashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        String name = item.optString("name", "");
                        String type = item.optString("type", "");
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) {
                            // Each dialog object contributes one name-to-type entry; objects
                            // missing either field are dropped, and a repeated name keeps the last
                            // type.
                            result.put(name, type);
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * question extra field key "collapse"
     * default value false
     */
    public boolean isCollapse() {
        Object value = getExtra("collapse");
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * question extra field key "collapseTitle"
     * default null
     */
    public String getCollapseTitle() {
        Object value = getExtra("collapseTitle");
        // A non-string value such as a number returns null rather than being converted to text.
        return value instanceof String ? (String) value : null;
    }

    /**
     * question extra field key "footerText"
     * default null
     */
    public String getFooterText() {
        Object value = getExtra("footerText");
        return value instanceof String ? (String) value : null;
    }

    /**
     * question extra field key "note"
     * default null
     */
    public String getNote() {
        Object value = getExtra("note");
        return value instanceof String ? (String) value : null;
    }

    /**
     * question extra field key "bold"
     * default empty list
     */
    public List<String> getBoldTexts() {
        Object value = getExtra("bold");
        // Unlike the other list accessors, this never returns null: a missing or unsupported value
        // gives an empty list, and a single string gives a one-item list.
        List<String> list = new ArrayList<>();
        if (value instanceof String) {
            list.add((String) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String text = array.optString(i, null);
                    if (!TextUtils.isEmpty(text)) {
                        list.add(text);
                    }
                }
            }
        }
        return list;
    }

    public int getChoiceId(int index) {
        // Any index outside the list, or no choices at all, gives 0; with three choices, index 3
        // or -1 returns 0.
        if (choices != null && !choices.isEmpty() && index >= 0 && index < choices.size()) {
            return choices.get(index).getI();
        }
        return 0;
    }

    public boolean hasAnswer() {
        return answers != null && !answers.isEmpty();
    }

    /**
     * Only the first answer is checked. No answers gives false. For a required text question, an
     * answer whose value is null or only whitespace (e.g. "  " trims to "") gives false. Choice
     * questions and optional text questions pass with any answer.
     */
    public boolean hasNoEmptyAnswer() {
        boolean result = true;
        if (answers != null && !answers.isEmpty()) {
            TeaDocAnswerData answerData = answers.get(0);
            if (!isOptional() && isTextareaType()) {
                String content = answerData.getV();
                content = content != null ? content.trim() : content;
                if (TextUtils.isEmpty(content)) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * question extra field key "notEditable"
     * default value false
     */
    public boolean notEditable() {
        Object value = getExtra("notEditable");
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * question extra field key "highlightForPatient"
     * default value false
     */
    public boolean isHighlightForPatient() {
        Object value = getExtra("highlightForPatient");
        return value instanceof Boolean && (boolean) value;
    }

}
