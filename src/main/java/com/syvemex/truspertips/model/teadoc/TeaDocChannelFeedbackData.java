/*
 * Models a channel feedback form: its id, answered flag, score, two user records, timestamps and a
 * list of questions, each with its choices and answers. Parsing runs top-down. The outer parser
 * unwraps an optional "fd" object and passes the fqdl items to the question parser, which does the
 * same for its fcdl choices and fadl answers. getAnswerJSON walks the same tree back out and emits
 * only ids, the answered flag and each answer's choice and value. It leaves out scores, users and
 * timestamps.
 */
package com.syvemex.truspertips.model.teadoc;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaDocChannelFeedbackData implements Serializable {

    @Deprecated
    public int channelItemId;

    private int i;
    private boolean answered;
    private double score;
    private TeaDocUserData ud;
    private TeaDocUserData tud;
    private long ct;
    private long ut;
    private long st;
    /**
     * Null when the JSON has no fqdl key. Otherwise it holds what
     * TrusperUtils.convertFromJSONArray returns for that value.
     */
    private List<TeaDocChannelFeedbackQuestionData> fqdl;

    public static TeaDocChannelFeedbackData parseJSON (JSONObject json) {
        if ( json != null ) {
            return new TeaDocChannelFeedbackData( json );
        }
        return null;
    }

    public TeaDocChannelFeedbackData () {

    }

    public TeaDocChannelFeedbackData(JSONObject json) {
        parseTeaDocChannelFeedbackData(json);
    }

    public void parseTeaDocChannelFeedbackData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Feedback may arrive wrapped under "fd". In that case the inner object is read in place
        // of the outer one.
        JSONObject jsonChannelFeedbackData = json.optJSONObject("fd");
        if (jsonChannelFeedbackData != null) {
            json = jsonChannelFeedbackData;
        }
        this.i = json.optInt("i");
        // The JSON key "a" carries the answered flag; a missing key means false.
        this.answered = json.optBoolean("a");
        // Read from key "s" with an explicit 0 default, so a missing score is 0.0 and not NaN.
        this.score = json.optDouble("s", 0);
        this.ud = TeaDocUserData.parseJSON(json.optJSONObject("ud"));
        this.tud = TeaDocUserData.parseJSON(json.optJSONObject("tud"));
        this.ct = json.optLong("ct");
        this.ut = json.optLong("ut");
        this.st = json.optLong("st"); // if feedback submitted, st will be greater than zero
        if (json.has("fqdl")) {
            // The raw value is passed through opt, so its shape is left to TrusperUtils. The
            // lambda passes each item to TeaDocChannelFeedbackQuestionData.parseJSON.
            this.fqdl = TrusperUtils.convertFromJSONArray(null, json.opt("fqdl"), v ->
                TeaDocChannelFeedbackQuestionData.parseJSON(v)
            );
        }
    }

    public int getI () {
        return i;
    }

    public void setI (int i) {
        this.i = i;
    }

    public long getCt () {
        return ct;
    }

    public void setCt (long ct) {
        this.ct = ct;
    }

    public long getUt () {
        return ut;
    }

    public void setUt (long ut) {
        this.ut = ut;
    }

    public long getSt () {
        return st;
    }

    public void setSt (long st) {
        this.st = st;
    }

    /**
     * isA and setA act on the answered field despite their short names.
     */
    public boolean isA () {
        return answered;
    }

    public void setA (boolean a) {
        this.answered = a;
    }

    public TeaDocUserData getUd () {
        return ud;
    }

    public void setUd (TeaDocUserData ud) {
        this.ud = ud;
    }

    public TeaDocUserData getTud () {
        return tud;
    }

    public void setTud (TeaDocUserData tud) {
        this.tud = tud;
    }

    public List<TeaDocChannelFeedbackQuestionData> getFqdl () {
        return fqdl;
    }

    public void setFqdl (List<TeaDocChannelFeedbackQuestionData> fqdl) {
        this.fqdl = fqdl;
    }

    /**
     * getS and setS act on score, which is parsed from the key "s".
     */
    public double getS() {
        return score;
    }

    public void setS(double s) {
        this.score = s;
    }

    public boolean isSubmitted () {
        return this.st > 0;
    }

    /**
     * Builds {"i":…,"a":…,"fqdl":[…]}, with one entry per question taken from that question's
     * getAnswerJSON. A null fqdl still yields an empty fqdl array, so the key is present even when
     * there are no questions.
     */
    public JSONObject getAnswerJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("i", this.i);
            json.put("a", this.answered);
            JSONArray jsonQuestionList = new JSONArray();
            if (this.fqdl != null) {
                for (TeaDocChannelFeedbackQuestionData questionData : this.fqdl) {
                    jsonQuestionList.put(questionData.getAnswerJSON());
                }
            }
            json.put("fqdl", jsonQuestionList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * One feedback question. tp holds the question type that isRatingType and isTextareaType test.
     */
    public static class TeaDocChannelFeedbackQuestionData implements Serializable {

        private int i;
        private String q;
        private String t;
        private String tp; // question type ("s" for rating, "ta" for textarea)
        private List<TeaDocChannelFeedbackChoiceData> fcdl;
        private List<TeaDocChannelFeedbackAnswerData> fadl;

        public static TeaDocChannelFeedbackQuestionData parseJSON (JSONObject json) {
            if ( json != null ) {
                return new TeaDocChannelFeedbackQuestionData( json );
            }
            return null;
        }

        public TeaDocChannelFeedbackQuestionData () {

        }

        public TeaDocChannelFeedbackQuestionData(JSONObject json) {
            parseTeaDocChannelFeedbackQuestionData(json);
        }

        /**
         * Choices and answers are set only when their keys exist, so fcdl and fadl otherwise stay
         * null. getFirstChoiceData, getFirstAnswerData and getAnswerJSON all allow for that null.
         */
        public void parseTeaDocChannelFeedbackQuestionData(JSONObject json) {
            if (json == null) {
                return;
            }
            this.i = json.optInt("i");
            this.q = json.optString("q");
            this.t = json.optString("t");
            this.tp = json.optString("tp");
            if (json.has("fcdl")) {
                this.fcdl = TrusperUtils.convertFromJSONArray(null, json.opt("fcdl"), v ->
                        TeaDocChannelFeedbackChoiceData.parseJSON(v)
                );
            }
            if (json.has("fadl")) {
                this.fadl = TrusperUtils.convertFromJSONArray(null, json.opt("fadl"), v ->
                        TeaDocChannelFeedbackAnswerData.parseJSON(v)
                );
            }
        }

        public int getI () {
            return i;
        }

        public void setI (int i) {
            this.i = i;
        }

        public String getQ () {
            return q;
        }

        public void setQ (String q) {
            this.q = q;
        }

        public String getT () {
            return t;
        }

        public void setT (String t) {
            this.t = t;
        }

        public String getTp () {
            return tp;
        }

        public void setTp (String tp) {
            this.tp = tp;
        }

        public List<TeaDocChannelFeedbackChoiceData> getFcdl () {
            return fcdl;
        }

        public void setFcdl (List<TeaDocChannelFeedbackChoiceData> fcdl) {
            this.fcdl = fcdl;
        }

        public List<TeaDocChannelFeedbackAnswerData> getFadl () {
            return fadl;
        }

        /**
         * Returns null both for a null list and for an empty one.
         */
        public TeaDocChannelFeedbackChoiceData getFirstChoiceData() {
            return this.fcdl != null && !this.fcdl.isEmpty() ? this.fcdl.get(0) : null;
        }

        public TeaDocChannelFeedbackAnswerData getFirstAnswerData() {
            return this.fadl != null && !this.fadl.isEmpty() ? this.fadl.get(0) : null;
        }

        public void setFadl (List<TeaDocChannelFeedbackAnswerData> fadl) {
            this.fadl = fadl;
        }

        /**
         * Emits the question id and a fadl array of answer entries. A question with no answers
         * still sends an empty array, e.g. i=5 with no answers gives {"i":5,"fadl":[]}.
         */
        public JSONObject getAnswerJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("i", this.i);
                JSONArray jsonAnswerList = new JSONArray();
                if (this.fadl != null) {
                    for (TeaDocChannelFeedbackAnswerData answerData : this.fadl) {
                        jsonAnswerList.put(answerData.getAnswerJSON());
                    }
                }
                json.put("fadl", jsonAnswerList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Uses an exact, case-sensitive comparison. An empty tp, which is the parse default,
         * matches neither type.
         */
        public boolean isRatingType() {
            return "s".equals(this.tp);
        }
        public boolean isTextareaType() {
            return "ta".equals(this.tp);
        }
    }

    /**
     * Links a choice by its own id i and a question id qi. Both are 0 when their keys are missing.
     */
    public static class TeaDocChannelFeedbackChoiceData implements Serializable {

        private int i;
        private int qi;

        public static TeaDocChannelFeedbackChoiceData parseJSON (JSONObject json) {
            if ( json != null ) {
                return new TeaDocChannelFeedbackChoiceData( json );
            }
            return null;
        }

        public TeaDocChannelFeedbackChoiceData () {

        }

        public TeaDocChannelFeedbackChoiceData(JSONObject json) {
            parseTeaDocChannelFeedbackChoiceData(json);
        }

        public void parseTeaDocChannelFeedbackChoiceData(JSONObject json) {
            if (json == null) {
                return;
            }
            this.i = json.optInt("i");
            this.qi = json.optInt("qi");
        }

        public int getI () {
            return i;
        }

        public void setI (int i) {
            this.i = i;
        }

        public int getQi () {
            return qi;
        }

        public void setQi (int qi) {
            this.qi = qi;
        }
    }

    /**
     * Only ci and v are sent back out through getAnswerJSON. i, fi, ct and ut are kept from
     * parsing alone.
     */
    public static class TeaDocChannelFeedbackAnswerData implements Serializable {

        private int i;
        private int fi;
        private int ci;
        private String v;
        private long ct;
        private long ut;

        public static TeaDocChannelFeedbackAnswerData parseJSON (JSONObject json) {
            if ( json != null ) {
                return new TeaDocChannelFeedbackAnswerData( json );
            }
            return null;
        }

        public TeaDocChannelFeedbackAnswerData () {

        }

        public TeaDocChannelFeedbackAnswerData(JSONObject json) {
            parseTeaDocChannelFeedbackAnswerData(json);
        }

        public void parseTeaDocChannelFeedbackAnswerData(JSONObject json) {
            if (json == null) {
                return;
            }
            this.i = json.optInt("i");
            this.fi = json.optInt("fi");
            this.ci = json.optInt("ci");
            this.ct = json.optLong("ct");
            this.ut = json.optLong("ut");
            // optString turns a missing v into an empty string, so for a parsed answer
            // getAnswerJSON sends "" instead of leaving out the key.
            this.v = json.optString("v");
        }

        public int getI () {
            return i;
        }

        public void setI (int i) {
            this.i = i;
        }

        public int getFi () {
            return fi;
        }

        public void setFi (int fi) {
            this.fi = fi;
        }

        public int getCi () {
            return ci;
        }

        public void setCi (int ci) {
            this.ci = ci;
        }

        public String getV () {
            return v;
        }

        public void setV (String v) {
            this.v = v;
        }

        public long getCt () {
            return ct;
        }

        public void setCt (long ct) {
            this.ct = ct;
        }

        public long getUt () {
            return ut;
        }

        public void setUt (long ut) {
            this.ut = ut;
        }

        /**
         * Unlike TeaDocAnswerData.toJSONObject, this writes ci even when it is 0. For example,
         * ci=2 and v="" give {"ci":2,"v":""}.
         */
        public JSONObject getAnswerJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("ci", this.ci);
                json.put("v", this.v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
