package com.syvemex.truspertips.model;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.user.UserData;

/**
 * The signed-in (or guest) account as kept in preferences; a UserData so profile code can take it.
 * Fields UserData already holds are not declared again (Gson rejects a name twice in a hierarchy).
 */
public class UserModel extends UserData {
    /** Referral code from a deep link, kept until the guest signs up. */
    public static String referralCode;
    private String birthday;
    private String fbID;
    private long id;
    private String json;
    private int levelId;
    private String loginEmail;
    private String netPath;
    private String ownerId;
    private String password;
    private String shopId;
    private String token;
    private String type;
    private boolean isNew;
    private boolean brand;
    private int loginType;
    private String shopName;

    public UserModel() {
    }


    public String getBirthday() {
        return birthday;
    }

    public String getFbID() {
        return fbID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        setUserId(id); // UserData reads the same id as userId
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public String getNetPath() {
        return netPath;
    }

    public void setNetPath(String netPath) {
        this.netPath = netPath;
    }

    /**
     * The photo: the one set on this model, else the photo URL (netPath) that logins and profile
     * loads keep from the user JSON's "p".
     */
    @Override
    public MediaIdentifier getMediaIdentifier() {
        MediaIdentifier photo = super.getMediaIdentifier();
        if (photo == null && netPath != null && netPath.length() > 0) {
            photo = new MediaIdentifier();
            photo.setMainURL(netPath);
            photo.setThumbnailURL(netPath);
        }
        return photo;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** The login credential type ("p", "m", "f", "g"); "" while there is none (a guest, or no user). */
    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setBrand(boolean brand) {
        this.brand = brand;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }


    /** Clears the signed-in account, as on logout. */
    public void reset() {
        setAdminFlag(0);
        setAge(null);
        birthday = null;
        setEmail(null);
        fbID = null;
        setFirstName(null);
        setFullName(null);
        setGender(0);
        id = 0;
        setInfluencer(0);
        json = null;
        setLastName(null);
        levelId = 0;
        loginEmail = null;
        setMediaIdentifier(null);
        setMuse(0);
        netPath = null;
        ownerId = null;
        password = null;
        shopId = null;
        token = null;
        type = null;
        setUserId(0);
        isNew = false;
        brand = false;
        setFriendsNum(0);
        setGroupsNum(0);
        loginType = 0;
        shopName = null;
    }
}
