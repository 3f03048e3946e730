/*
 * Holds one channel item parsed from a JSON object, which may be wrapped under "chnid" or given
 * directly, together with its nested user and feedback objects. The "e" string is kept as raw text
 * and parsed again as JSON on every call to getExtraJson. The photo-id and feedback-id readers use
 * that parse and pick a value according to the object's "type" field. Parsing also copies this
 * item's "i" value into the feedback object's channelItemId.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeaDocChannelItemData implements Serializable {

    private int i;

    private int ci;

    private String c;

    private long ct;

    // extra
    private String e;

    private TeaDocUserData oud;

    private TeaDocChannelFeedbackData fd;

    /**
     * Returns null for null input, so callers can pass optJSONObject results straight in. Any
     * non-null object yields an instance, even one that holds none of the expected keys.
     */
    public static TeaDocChannelItemData parseJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new TeaDocChannelItemData(jsonObject);
        }
        return null;
    }

    public TeaDocChannelItemData() {
    }

    public TeaDocChannelItemData(JSONObject jsonObject) {
        this.parseTeaDocChannelItemData(jsonObject);
    }

    public void parseTeaDocChannelItemData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject chnIdJsonObject = jsonObject.optJSONObject("chnid");
        // The wrapper key is optional: {"chnid":{...}} and the bare inner object parse the same.
        // Missing keys fall back to the org.json defaults, which are 0 for numbers and an empty
        // string for strings.
        JSONObject jObj = chnIdJsonObject != null ? chnIdJsonObject : jsonObject;
        this.setI(jObj.optInt("i"));
        this.setCi(jObj.optInt("ci"));
        this.setC(jObj.optString("c"));
        this.setCt(jObj.optLong("ct"));
        this.setE(jObj.optString("e"));
        this.setOud(TeaDocUserData.parseJSON(jObj.optJSONObject("oud")));

        TeaDocChannelFeedbackData feedbackData = TeaDocChannelFeedbackData.parseJSON(jObj.optJSONObject("fd"));
        this.setFd(feedbackData);
        // This runs after setI, so the feedback receives the value just parsed. When "fd" is
        // absent or is not an object, there is no feedback to link.
        if (feedbackData != null) {
            feedbackData.channelItemId = this.getI();
        }
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public int getCi() {
        return ci;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public TeaDocUserData getOud() {
        return oud;
    }

    public void setOud(TeaDocUserData oud) {
        this.oud = oud;
    }

    public TeaDocChannelFeedbackData getFd() {
        return fd;
    }

    public void setFd(TeaDocChannelFeedbackData fd) {
        this.fd = fd;
    }

    /**
     * Returns null when e is empty or null, when it fails to parse, or when it parses to something
     * other than an object, such as an array or a number. A parse failure is only printed and is
     * never thrown.
     */
    public JSONObject getExtraJson() {
        if (!TextUtils.isEmpty(this.e)) {
            try {
                Object extraObj = new JSONTokener(this.e).nextValue();
                if (extraObj instanceof JSONObject) {
                    return (JSONObject) extraObj;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Example: e = {"type":"photo","fileId":42} gives 42. A "feedback" type, a missing fileId or
     * no extra JSON all give -1.
     */
    public int getExtraPhotoId() {
        JSONObject jObj = getExtraJson();

        if (jObj != null) {
            String type = jObj.optString("type");
            if ("photo".equals(type)) {
                return jObj.optInt("fileId", -1);
            }
        }

        return -1;
    }

    /**
     * Works the same way as getExtraPhotoId, but matches type "feedback" and reads "feedbackId".
     * Every other case gives -1.
     */
    public int getExtraFeedbackId() {
        JSONObject jObj = getExtraJson();

        if (jObj != null) {
            String type = jObj.optString("type");
            if ("feedback".equals(type)) {
                return jObj.optInt("feedbackId", -1);
            }
        }

        return -1;
    }

}
