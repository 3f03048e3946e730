/*
 * Holds two optional strings, version and wbody, read from a server JSON object and exposed
 * read-only; a null object or absent keys leave both null.
 */
package com.syvemex.truspertips.api.netbean.profile;

import java.io.Serializable;
import org.json.JSONObject;

public class AboutVersion implements Serializable {
    private String version;
    private String wbody;

    public AboutVersion() {
    }

    public AboutVersion(JSONObject json) {
        if (json == null) {
            return;
        }
        // isNull is true for a missing key and for JSON null, so neither case turns the field into
        // the empty string that optString returns for a missing key.
        if (!json.isNull("version")) {
            this.version = json.optString("version");
        }
        if (!json.isNull("wbody")) {
            this.wbody = json.optString("wbody");
        }
    }

    public String getVersion() {
        return version;
    }

    public String getWbody() {
        return wbody;
    }
}
