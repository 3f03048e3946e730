/*
 * Reads a tip folder from JSON with one- and two-letter keys into public fields; each field stays
 * at its default when its key is absent.
 */
package com.syvemex.truspertips.api.netbean;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tip collection (folder) in teapot's short keys: "i" id, "n" name, "d" description, "ct"
 * created, "o" owner id, "p" cover picture, "sk" sort key, "v" visibility, "nt"/"nu"/"ns"
 * numbers of tips, users and shares, "fs" favour status.
 */
public class FolderData implements Serializable {
    public long createTime;
    public String description;
    /** Favour status: "l" liked, "u" not. */
    public String favorStatus;
    public long id;
    public String name;
    public String numberOfShares;
    public int numberOfTips;
    public int numberOfUsers;
    public long ownerId;
    public MediaIdentifier picture;
    public String sortKey;
    public String visibility;

    public FolderData() {
    }

    /**
     * Strings stay null when their key is missing or JSON null, and numbers keep 0.
     */
    public FolderData(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        createTime = json.optLong("ct", createTime);
        if (!json.isNull("d")) {
            description = json.optString("d");
        }
        if (!json.isNull("fs")) {
            favorStatus = json.optString("fs");
        }
        id = json.optLong("i", id);
        if (!json.isNull("n")) {
            name = json.optString("n");
        }
        if (!json.isNull("ns")) {
            // numberOfShares is a String, so optString keeps a numeric share count in text form;
            // for example, 12 becomes "12".
            numberOfShares = json.optString("ns");
        }
        numberOfTips = json.optInt("nt", numberOfTips);
        numberOfUsers = json.optInt("nu", numberOfUsers);
        ownerId = json.optLong("o", ownerId);
        // getJSONObject cannot fail here, because optJSONObject has already found an object under
        // "p"; otherwise picture stays null.
        if (json.optJSONObject("p") != null) {
            picture = new MediaIdentifier(json.getJSONObject("p"));
        }
        if (!json.isNull("sk")) {
            sortKey = json.optString("sk");
        }
        if (!json.isNull("v")) {
            visibility = json.optString("v");
        }
    }
}
