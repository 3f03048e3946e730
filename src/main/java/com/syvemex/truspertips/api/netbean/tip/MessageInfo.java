/*
 * Holds the contact and media details attached to a message: name, phone, email, location, links,
 * free text, a music name and a mute flag. The constructor reads the string fields and the flag
 * from JSON. Setters change duration, infoStr, musicName and muteAudio. potting writes the same
 * keys back out, and isEmpty reports whether anything is set.
 */
package com.syvemex.truspertips.api.netbean.tip;

import android.text.TextUtils;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo implements Serializable {
    private String[] duration;
    private String email;
    private MessageInfo.ExtraVO extra;
    private String facebookLink;
    private String infoStr;
    private String location;
    private String moreinfo;
    private String name;
    private String phone;
    private String musicName;
    private boolean muteAudio;

    public MessageInfo() {
    }

    public MessageInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        // Each string key is read only when present and not JSON null, so missing values stay
        // null, which both isEmpty and potting treat as absent.
        if (!json.isNull("email")) {
            this.email = json.optString("email");
        }
        if (!json.isNull("facebookLink")) {
            this.facebookLink = json.optString("facebookLink");
        }
        if (!json.isNull("infoStr")) {
            this.infoStr = json.optString("infoStr");
        }
        if (!json.isNull("location")) {
            this.location = json.optString("location");
        }
        if (!json.isNull("moreinfo")) {
            this.moreinfo = json.optString("moreinfo");
        }
        if (!json.isNull("name")) {
            this.name = json.optString("name");
        }
        if (!json.isNull("phone")) {
            this.phone = json.optString("phone");
        }
        if (!json.isNull("musicName")) {
            this.musicName = json.optString("musicName");
        }
        // optBoolean falls back to the current value, false at construction, when the key is
        // missing.
        this.muteAudio = json.optBoolean("muteAudio", this.muteAudio);
    }

    public String[] getDuration() {
        return duration;
    }

    public void setDuration(String[] duration) {
        this.duration = duration;
    }

    public String getEmail() {
        return email;
    }

    public MessageInfo.ExtraVO getExtra() {
        return extra;
    }

    public String getFacebookLink() {
        return facebookLink;
    }

    public String getInfoStr() {
        return infoStr;
    }

    public void setInfoStr(String infoStr) {
        this.infoStr = infoStr;
    }

    public String getLocation() {
        return location;
    }

    public String getMoreinfo() {
        return moreinfo;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, while muteAudio and extra are ignored. So an
     * info with only muteAudio true counts as empty, but a one-element duration array makes it
     * non-empty even when every string is null.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(infoStr) && TextUtils.isEmpty(name) && TextUtils.isEmpty(location)
                && TextUtils.isEmpty(phone) && TextUtils.isEmpty(email) && TextUtils.isEmpty(moreinfo)
                && TextUtils.isEmpty(facebookLink) && TextUtils.isEmpty(musicName)
                && (duration == null || duration.length == 0);
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    /**
     * put with a null value drops the key, so only strings that are set appear. The keys match
     * those the constructor reads, so new MessageInfo(potting()) gets back the same strings and
     * flag. duration and extra are not written and do not survive that round trip.
     */
    public JSONObject potting() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("email", email);
        object.put("facebookLink", facebookLink);
        object.put("infoStr", infoStr);
        object.put("location", location);
        object.put("moreinfo", moreinfo);
        object.put("name", name);
        object.put("phone", phone);
        object.put("musicName", musicName);
        // muteAudio is always written, as true or false.
        object.put("muteAudio", muteAudio);
        return object;
    }

    /**
     * Three optional strings, a, body and i, read from JSON; each stays null when its key is
     * absent or JSON null.
     */
    public static class ExtraVO implements Serializable {
        public String a;
        public String body;
        public String i;

        public ExtraVO() {
        }

        public ExtraVO(JSONObject json) {
            if (json == null) {
                return;
            }
            if (!json.isNull("a")) {
                this.a = json.optString("a");
            }
            if (!json.isNull("body")) {
                this.body = json.optString("body");
            }
            if (!json.isNull("i")) {
                this.i = json.optString("i");
            }
        }
    }
}
