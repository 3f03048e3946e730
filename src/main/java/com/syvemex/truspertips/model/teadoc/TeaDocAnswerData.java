/*
 * Represents one answer to a TeaDoc question: a chosen index ci or a value string v, plus an extra
 * JSON string ce. Parsing accepts the answer either bare or wrapped under "ad". toJSONObject
 * writes the choice and value back out, wrapped under a key the caller supplies if one is given.
 * getExtra and getExtraQuestion pull a field out of ce by parsing it as JSON.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeaDocAnswerData implements Serializable {

    private int i;
    private int qi;
    private int ci;
    private long ct;
    private long ut;
    private String v;
    private String ce;
    private TeaDocChoiceData choiceData;

    public static TeaDocAnswerData parseJSON (JSONObject json) {
        if ( json != null ) {
            return new TeaDocAnswerData( json );
        }
        return null;
    }

    public TeaDocAnswerData () {

    }

    public TeaDocAnswerData (int ci, String v) {
        this.ci = ci;
        this.v = v;
    }

    public TeaDocAnswerData (String v) {
        this.v = v;
    }

    /**
     * Copies the choice's getI into ci and its getV into v, then keeps the choice object itself. A
     * null choiceData throws before setChoiceData is reached.
     */
    public TeaDocAnswerData (TeaDocChoiceData choiceData) {
        this(choiceData.getI(), choiceData.getV());
        setChoiceData(choiceData);
    }

    public TeaDocAnswerData (JSONObject json) {
        parseTeaDocAnswerData(json);
    }

    public void parseTeaDocAnswerData (JSONObject json) {
        if ( json == null ) {
            return;
        }
        // When an "ad" object exists, its contents are read in place of the outer object, so
        // wrapped and bare payloads parse alike.
        JSONObject jsonAnswerData = json.optJSONObject( "ad" );
        if (jsonAnswerData != null) {
            json = jsonAnswerData;
        }
        this.i = json.optInt( "i" );
        this.qi = json.optInt( "qi" );
        this.ci = json.optInt( "ci" );
        this.ct = json.optLong( "ct" );
        this.ut = json.optLong( "ut" );
        this.v = json.optString( "v" );
        this.ce = json.optString( "ce" );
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

    public int getCi () {
        return ci;
    }

    public void setCi (int ci) {
        this.ci = ci;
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

    public String getV () {
        return v;
    }

    public void setV (String v) {
        this.v = v;
    }

    public TeaDocChoiceData getChoiceData () {
        return choiceData;
    }

    public void setChoiceData (TeaDocChoiceData choiceData) {
        this.choiceData = choiceData;
    }

    public String getCe () {
        return ce;
    }

    public void setCe (String ce) {
        this.ce = ce;
    }

    /**
     * ci is written only when it is above 0. With answerAddProp empty the bare object is returned;
     * otherwise it is nested under that key. For example, ci=3, v="x" and key "ad" give
     * {"ad":{"ci":3,"v":"x"}}, the shape the parser unwraps.
     */
    public JSONObject toJSONObject (String answerAddProp) {
        JSONObject json = new JSONObject();
        JSONObject jsonAnswer = new JSONObject();
        try {
            if ( ci > 0 ) {
                json.put( "ci", this.ci );
            }
            json.put( "v", this.v );
            if ( !TextUtils.isEmpty( answerAddProp ) ) {
                jsonAnswer.put( answerAddProp, json );
                return jsonAnswer;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * True when a choice is set (ci above 0) or when v holds non-empty text.
     */
    public boolean hasValidAnswer () {
        return this.ci > 0 || !TextUtils.isEmpty( this.v );
    }

    /**
     * Parses extraValue as a single JSON value. An empty key returns that whole value; otherwise
     * the key is looked up only when the value is an object. Returns null for empty input, a parse
     * error, a missing key or a value that is not an object.
     */
    public static Object getExtra(String key, String extraValue) {
        Object extraValueJSON = null;
        if ( !TextUtils.isEmpty( extraValue ) ) {
            try {
                JSONTokener tokener = new JSONTokener( extraValue );
                extraValueJSON = tokener.nextValue();
                if ( TextUtils.isEmpty( key ) ) {
                    return extraValueJSON;
                }
                if ( extraValueJSON instanceof JSONObject ) {
                    return ((JSONObject) extraValueJSON).opt( key );
                }
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public String getExtraQuestion() {
        // Any question value that is not a string, including a missing one, gives an empty string
        // instead of null.
        Object value = getExtra("question", ce);
        if (value instanceof String) {
            return (String) value;
        }
        return "";
    }
}
