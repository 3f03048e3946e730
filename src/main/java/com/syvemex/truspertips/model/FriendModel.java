/*
 * Holds a friend's name and user id and moves them between screens by Parcel, with the
 * Serializable form also available.
 */
package com.syvemex.truspertips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A friend picked to mention or share with: id and name. Parcelable, as the friend pickers return
 * lists of them in an intent.
 */
public class FriendModel implements Serializable, Parcelable {
    private String name;
    private long userId;

    public FriendModel() {
    }

    /**
     * Reads in the order writeToParcel writes, name then userId; changing one order without the
     * other shifts every field.
     */
    protected FriendModel(Parcel in) {
        name = in.readString();
        userId = in.readLong();
    }

    /**
     * Parcelable needs this static CREATOR, which Android uses to rebuild single instances and
     * arrays from a parcel.
     */
    public static final Creator<FriendModel> CREATOR = new Creator<FriendModel>() {
        @Override
        public FriendModel createFromParcel(Parcel in) {
            return new FriendModel(in);
        }

        @Override
        public FriendModel[] newArray(int size) {
            return new FriendModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(userId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
