/*
 * Describes one TeaDoc asset: its id, file info, type code, status and timestamps, read from JSON
 * that may be wrapped under "asd". createAssetJSONObject builds the same wrapped shape for
 * sending, with only the file id and the type filled in. The image URL is built by TrusperUtils
 * from the id in the file info, and getTypeStr maps type codes to side labels.
 */
package com.syvemex.truspertips.model.teadoc;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaDocAssetData implements Serializable {

    private int i;
    private TeaDocFileInfo fi;
    private String st; // status, "r" when rejected
    private String t; // asset type
    private long ct;
    private long ut;
    private String drm;
    private String d;

    public static TeaDocAssetData parseJSON (JSONObject json) {
        if ( json != null ) {
            return new TeaDocAssetData( json );
        }
        return null;
    }

    public TeaDocAssetData () {

    }

    public TeaDocAssetData (JSONObject json) {
        parseTeaDocAssetData(json);
    }

    public void parseTeaDocAssetData (JSONObject json) {
        if ( json == null ) {
            return;
        }
        // An "asd" object, if present, replaces the outer object, so wrapped and bare payloads
        // parse alike. optString turns missing strings into empty text, not null.
        JSONObject jsonAssetData = json.optJSONObject( "asd" );
        if (jsonAssetData != null) {
            json = jsonAssetData;
        }
        this.i = json.optInt( "i" );
        this.fi = TeaDocFileInfo.parseJSON( json.optJSONObject( "fi" ) );
        this.st = json.optString( "st" );
        this.t = json.optString( "t" );
        this.ct = json.optLong( "ct" );
        this.ut = json.optLong( "ut" );
        this.drm = json.optString( "drm" );
        this.d = json.optString( "d" );
    }

    public int getI () {
        return i;
    }

    public void setI (int i) {
        this.i = i;
    }

    public TeaDocFileInfo getFi () {
        return fi;
    }

    public void setFi (TeaDocFileInfo fi) {
        this.fi = fi;
    }

    public String getSt () {
        return st;
    }

    public void setSt (String st) {
        this.st = st;
    }

    public String getT () {
        return t;
    }

    public void setT (String t) {
        this.t = t;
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

    public String getDrm () {
        return drm;
    }

    public void setDrm (String drm) {
        this.drm = drm;
    }

    public String getD () {
        return d;
    }

    public void setD (String d) {
        this.d = d;
    }

    /**
     * The check ignores case, so "R" also counts as rejected. A null st is simply not rejected.
     */
    public boolean isRejected() {
        return "r".equalsIgnoreCase(st);
    }

    /**
     * Builds {"asd":{"fi":{"i":assetId},"t":type}}. For example, assetId 7 and type "di" nest as
     * asd.fi.i = 7 and asd.t = "di", which is the layout parseTeaDocAssetData reads back.
     */
    public static JSONObject createAssetJSONObject(int assetId, String type) {
        JSONObject json = new JSONObject();
        JSONObject jsonAssetData = new JSONObject();
        JSONObject jsonFileInfo = new JSONObject();
        try {
            jsonFileInfo.put("i", assetId);
            jsonAssetData.put("fi", jsonFileInfo);
            jsonAssetData.put("t", type);
            json.put("asd", jsonAssetData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Deprecated
    public String getTypeStr() {
        // Type codes are grouped by side. An empty type, or any code outside these nine, yields an
        // empty string.
        if (!TextUtils.isEmpty(this.t)) {
            switch (this.t) {
                case "di":
                case "ffi":
                case "fhi":
                    return "Front";
                case "rfi":
                case "rhi":
                case "rni":
                    return "Right";
                case "lfi":
                case "lhi":
                case "lni":
                    return "Left";
            }
        }
        return "";
    }
    /**
     * Returns an empty string without calling TrusperUtils when there is no file info or its id is
     * 0 or below.
     */
    public String getAssetUrl() {
        int assetId = getAssetId();
        if (assetId > 0) {
            return TrusperUtils.getTeaDocImageUrl(assetId);
        }
        return "";
    }
    /**
     * Gives 0, meaning no asset, when fi is null.
     */
    public int getAssetId() {
        return fi != null ? this.fi.getI() : 0;
    }
}
