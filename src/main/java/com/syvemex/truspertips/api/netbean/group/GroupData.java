/*
 * Holds a group read from a JSON object and lets it move between Android components either as a
 * Parcelable or through Java serialization. The JSON constructor reads each short key on its own
 * and leaves absent ones at their defaults. The two pictures go through media, which swallows
 * parse errors so one bad picture doesn't stop the rest. The Parcel constructor and writeToParcel
 * must keep the same field order, since a Parcel is read by position.
 */
package com.syvemex.truspertips.api.netbean.group;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupData implements Serializable, Parcelable {
    private MediaIdentifier backgroundPic;
    private String body;
    private int chatsNumber;
    private long createdTime;
    private long id;
    private long membersNumber;
    private String name;
    private MediaIdentifier profilePic;
    private String sortKey;
    private boolean member;
    private boolean memberPending;

    public GroupData() {
    }

    /**
     * A group in teapot's short keys: "i" id, "n" name, "b" description, "ct" created, "nm"
     * members, "nc" chats, "pp" profile picture, "bp" background picture, "sk" sort key, "mb"
     * the user is a member, "mp" the user's membership is pending.
     */
    public GroupData(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or non-numeric id keeps 0; the fallback is the field's current value, which is
        // its default at this point.
        id = json.optLong("i", id);
        if (!json.isNull("n")) {
            name = json.optString("n");
        }
        if (!json.isNull("b")) {
            body = json.optString("b");
        }
        createdTime = json.optLong("ct", createdTime);
        membersNumber = json.optLong("nm", membersNumber);
        chatsNumber = json.optInt("nc", chatsNumber);
        // Null when "pp" is absent, is not an object, or fails to parse as a MediaIdentifier.
        profilePic = media(json.optJSONObject("pp"));
        backgroundPic = media(json.optJSONObject("bp"));
        if (!json.isNull("sk")) {
            sortKey = json.optString("sk");
        }
        member = json.optBoolean("mb", member);
        memberPending = json.optBoolean("mp", memberPending);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * without the other shifts every later read, e.g. swapping name and body here would swap their
     * values.
     */
    protected GroupData(Parcel in) {
        id = in.readLong();
        name = in.readString();
        body = in.readString();
        createdTime = in.readLong();
        membersNumber = in.readLong();
        chatsNumber = in.readInt();
        // The pictures go through writeSerializable and readSerializable, so MediaIdentifier has
        // to stay Serializable for this to compile.
        profilePic = (MediaIdentifier) in.readSerializable();
        backgroundPic = (MediaIdentifier) in.readSerializable();
        sortKey = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false, and any nonzero value reads back as
        // true.
        member = in.readInt() != 0;
        memberPending = in.readInt() != 0;
    }

    /**
     * Required by the Parcelable contract; the system calls createFromParcel to rebuild a group
     * and newArray to make typed arrays.
     */
    public static final Creator<GroupData> CREATOR = new Creator<GroupData>() {
        @Override
        public GroupData createFromParcel(Parcel in) {
            return new GroupData(in);
        }

        @Override
        public GroupData[] newArray(int size) {
            return new GroupData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the written contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(body);
        dest.writeLong(createdTime);
        dest.writeLong(membersNumber);
        dest.writeInt(chatsNumber);
        dest.writeSerializable(profilePic);
        dest.writeSerializable(backgroundPic);
        dest.writeString(sortKey);
        dest.writeInt(member ? 1 : 0);
        dest.writeInt(memberPending ? 1 : 0);
    }

    /**
     * Returns null for absent input, and logs and returns null when MediaIdentifier rejects the
     * object.
     */
    private static MediaIdentifier media(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            return new MediaIdentifier(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public MediaIdentifier getBackgroundPic() {
        return backgroundPic;
    }

    public String getBody() {
        return body;
    }

    public int getChatsNumber() {
        return chatsNumber;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getId() {
        return id;
    }

    public long getMembersNumber() {
        return membersNumber;
    }

    public String getName() {
        return name;
    }

    public MediaIdentifier getProfilePic() {
        return profilePic;
    }

    public String getSortKey() {
        return sortKey;
    }

    public boolean isMember() {
        return member;
    }

    public boolean isMemberPending() {
        return memberPending;
    }
}
