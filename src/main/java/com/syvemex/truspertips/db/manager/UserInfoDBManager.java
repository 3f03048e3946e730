/*
 * Keeps the signed-in user's JSON as one row, read and written through the JSON helpers of
 * JsonRowDBManager. saveUserInfo replaces whatever row is there. updateUserInfo rewrites the row
 * in place and inserts one only when nothing was updated.
 */
package com.syvemex.truspertips.db.manager;

import android.content.Context;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.db.SystemDb;
import com.syvemex.truspertips.model.UserModel;

/**
 * The signed-in user's raw JSON, kept as a single row.
 */
public class UserInfoDBManager extends JsonRowDBManager {

    private static UserInfoDBManager manager;

    public static UserInfoDBManager getManager() {
        synchronized (UserInfoDBManager.class) {
            if (manager == null) {
                manager = new UserInfoDBManager(ChajiApplication.getInstance());
            }
        }
        return manager;
    }

    public UserInfoDBManager(Context context) {
        super(context, SystemDb.USER_INFO_TABLE_NAME);
    }

    /**
     * @return a model holding only the stored JSON, or null when no user is stored
     */
    public UserModel getUserInfo() {
        // Only the JSON is set on the new model.
        String json = readJson();
        if (json == null) {
            return null;
        }
        UserModel userModel = new UserModel();
        userModel.setJson(json);
        return userModel;
    }

    /**
     * Stores the model's JSON as the only user row.
     */
    public synchronized long saveUserInfo(UserModel userModel) {
        if (userModel == null) {
            return -1;
        }
        // Clearing first leaves a single user row after the insert.
        deleteAll();
        return insertJson(userModel.getJson());
    }

    public synchronized int updateUserInfo(UserModel userModel) {
        if (userModel == null) {
            return 0;
        }
        int count = updateJson(userModel.getJson());
        // Nothing was updated, so the table had no row. The insert creates it, and the method
        // reports 1 without checking the insert's result.
        if (count == 0) {
            insertJson(userModel.getJson());
            count = 1;
        }
        return count;
    }

}
