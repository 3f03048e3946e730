/*
 * Holds one user's profile as parsed from a server JSON object with short keys, exposes it through
 * getters and setters, and writes it back to the same key scheme with getUserJSONObject. The "b"
 * body can be plain text or a JSON object with occupation and about parts, and the newBody flag
 * decides which form the getters and the writer use. Some lookups are derived at read time: expert
 * names come from the local topic database while parsing, and expert-tag topics come from a cache
 * in persistent preferences. For passing between Android components, the Parcelable form carries
 * only a small subset of the fields in a Bundle, so a parcelled copy has defaults everywhere else.
 * The nested Gender enum converts between the integer gender code and a display label.
 */
package com.syvemex.truspertips.api.netbean.user;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.netbean.base.GeoInfo;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The two transport forms differ in reach: getUserJSONObject covers most fields, while
 * writeToParcel and the private Parcel constructor carry only eleven bundle keys.
 */
public class UserData implements Serializable, Parcelable {
    /**
     * Never read from or written to JSON or the parcel; it changes only through its setter.
     */
    private int dataType;
    private int adminFlag = 0;
    private int year;
    private int month;
    private int day;
    /**
     * Boxed so that it stays null when "ag" is absent, unlike the int fields, which fall back to
     * 0.
     */
    private Integer age;
    private int blockType;
    private int agev;
    /**
     * Keeps the raw "b" string exactly as received, whether plain text or a JSON object string;
     * getBody returns it unchanged.
     */
    private String description;
    private String occupation;
    private String about;
    /**
     * Set to 1 only when "b" parsed as a JSON object. It makes getDescription return about, and it
     * makes getUserJSONObject write the structured body.
     */
    private int newBody;
    private String businessName;
    private String businessId;
    private String businessLogoUrl;
    private int businessFlag;
    private Date creatTime;
    private int delFlag;
    private String deviceType;
    private String email;
    /**
     * First and last names start as empty strings rather than null, and a JSON value replaces them
     * only when its key is present and non-null.
     */
    private String firstName = "";
    private String lastName = "";
    private int influencer;
    private String facebookId;
    private int gender;
    /**
     * Stays UNSET until a "g" key is parsed; setGender does not touch it.
     */
    private Gender genderEnum = Gender.UNSET;
    private GeoInfo geoInfo;
    private int guestUserFlag;
    private String genderIndicate;
    private long userId;
    private long rankingLevel;
    private int mentorFlag;
    private int maxFriends;
    private int myMentor;
    private String fullName = "";
    private String active;
    private int disLikedTipsNum;
    private int followedNum;
    private int followingNum;
    private int followedByNum;
    private int friendsNum;
    private int groupsNum;
    private int messageNum;
    private int likedNum;
    private int favoredNum;
    private int requestsNum;
    private int saveTipNum;
    private int ownedNum;
    private int contentsNum;
    private int activitiesNum;
    private int pendingBusinessFlag;
    private String preferredCollection;
    private String ranking;
    private int rewardLevelID;
    private int suspendedFlag;
    private int rewardsPoints;
    private Date updateTime;
    private MediaIdentifier mediaIdentifier; // user photo
    private CredentialsData credentialsData;
    /**
     * Local selection state only; neither JSON nor the parcel carries it.
     */
    private boolean isSelected = false;
    private int muse;
    private String sortKey;
    private String friendStatus;
    private String followStatus;
    /**
     * Short names of the topics resolved from "eti" through the local topic database, or null when
     * the lookup found nothing.
     */
    private String[] expert;
    private String levelImg;
    private MediaIdentifier backgroundPicture;
    private ChallengeData challengeData;
    private UserMetricData userMetricData;
    /**
     * Filled from "nfld" but not included in getUserJSONObject output.
     */
    public int numberFolders;
    private int referringTopicId;
    /**
     * Null unless "tl" was present, so callers must handle both null and empty.
     */
    private List<MessageData> tipList;
    private List<String> expertTagList; //self-reported expertise tags, e.g. "tt:13789"
    //FBData
    private int fbFansNumber;
    private int muselyFollowersNumber;
    private int muselyFriendsNumber;

    public UserData() {
    }

    /**
     * Builds a user from the server's short-keyed JSON object.
     *
     * @param json user object, may be null
     * @throws JSONException
     */
    public UserData(JSONObject json) throws JSONException {
        // A null argument yields an all-default user. For every other key, isNull is true both for
        // a missing key and for JSON null, so such keys leave defaults in place. A present value
        // of the wrong type makes getInt, getLong or getString throw JSONException, which aborts
        // the whole constructor.
        if (json == null) {
            return;
        }
        if (!json.isNull("by")) {
            year = json.getInt("by");
        }
        if (!json.isNull("bm")) {
            month = json.getInt("bm");
        }
        if (!json.isNull("bd")) {
            day = json.getInt("bd");
        }
        if (!json.isNull("bk")) {
            blockType = json.getInt("bk");
        }
        if (!json.isNull("ad")) {
            adminFlag = json.getInt("ad");
        }
        if (!json.isNull("ag")) {
            age = json.getInt("ag");
        }
        if (!json.isNull("agv")) {
            agev = json.getInt("agv");
        }
        if (!json.isNull("b")) {
            description = json.getString("b");
            if (!TextUtils.isEmpty(description)) {
                try {
                    // nextValue returns a String for plain text such as "hello", so the body stays
                    // raw and newBody stays 0. For the object {"occ":"chef","abt":"hi"},
                    // occupation becomes "chef", about becomes "hi" and newBody becomes 1.
                    // optString gives "" for a missing part. Any parse exception is swallowed,
                    // which leaves only the raw description.
                    Object o = new JSONTokener(description).nextValue();
                    if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;
                        occupation = jsonObject.optString("occ");
                        about = jsonObject.optString("abt");
                        newBody = 1;
                    }
                } catch (Exception e) {
                }
            }
        }
        if (!json.isNull("bn")) {
            businessName = json.getString("bn");
        }
        if (!json.isNull("bid")) {
            businessId = json.getString("bid");
        }
        if (!json.isNull("blu")) {
            businessLogoUrl = json.getString("blu");
        }
        if (!json.isNull("bu")) {
            businessFlag = json.getInt("bu");
        }
        if (!json.isNull("ct")) {
            // The value is taken as milliseconds since the epoch, as Date(long) expects; "ut"
            // below is read the same way.
            creatTime = new Date(json.getLong("ct"));
        }
        if (!json.isNull("de")) {
            delFlag = json.getInt("de");
        }
        if (!json.isNull("dt")) {
            deviceType = json.getString("dt");
        }
        if (!json.isNull("e")) {
            email = json.getString("e");
        }
        if (!json.isNull("fn")) {
            firstName = json.getString("fn");
        }
        if (!json.isNull("ln")) {
            lastName = json.getString("ln");
        }
        if (!json.isNull("fui")) {
            facebookId = json.getString("fui");
        }
        if (!json.isNull("g")) {
            //1:male; 0:female; anything else: unset
            this.gender = json.getInt("g");
            this.genderEnum = Gender.parseGender(gender);
        }
        if (!json.isNull("gu")) {
            guestUserFlag = json.getInt("gu");
        }
        if (!json.isNull("gv")) {
            genderIndicate = json.getString("gv");
        }
        if (!json.isNull("i")) {
            userId = json.getLong("i");
        }
        if (!json.isNull("lqp")) {
            rankingLevel = json.getInt("lqp");
        }
        if (!json.isNull("me")) {
            mentorFlag = json.getInt("me");
        }
        if (!json.isNull("mf")) {
            maxFriends = json.getInt("mf");
        }
        if (!json.isNull("mm")) {
            myMentor = json.getInt("mm");
        }
        if (!json.isNull("n")) {
            fullName = json.getString("n");
        }
        if (!json.isNull("nd")) {
            disLikedTipsNum = json.getInt("nd");
        }
        // "nfd" fills followingNum and "nfg" fills followedNum; getUserJSONObject writes each back
        // under the same key, so the pairing survives a round trip.
        if (!json.isNull("nfd")) {
            followingNum = json.getInt("nfd");
        }
        if (!json.isNull("nfg")) {
            followedNum = json.getInt("nfg");
        }
        if (!json.isNull("nfo")) {
            followedByNum = json.getInt("nfo");
        }
        if (!json.isNull("nfr")) {
            friendsNum = json.getInt("nfr");
        }
        if (!json.isNull("ngr")) {
            groupsNum = json.getInt("ngr");
        }
        if (!json.isNull("nir")) {
            messageNum = json.getInt("nir");
        }
        if (!json.isNull("nl")) {
            likedNum = json.getInt("nl");
        }
        if (!json.isNull("nfv")) {
            favoredNum = json.getInt("nfv");
        }
        if (!json.isNull("nor")) {
            requestsNum = json.getInt("nor");
        }
        if (!json.isNull("nst")) {
            saveTipNum = json.getInt("nst");
        }
        if (!json.isNull("nt")) {
            ownedNum = json.getInt("nt");
        }
        if (!json.isNull("nui")) {
            contentsNum = json.getInt("nui");
        }
        if (!json.isNull("nuio")) {
            activitiesNum = json.getInt("nuio");
        }
        // Uses has plus optJSONObject, so a "soi" value that is null or is not an object leaves
        // all three counters at 0 instead of throwing.
        if (json.has("soi")) {
            JSONObject jsonSoi = json.optJSONObject("soi");
            if(jsonSoi != null) {
                fbFansNumber = jsonSoi.optInt("nfbf");
                muselyFollowersNumber = jsonSoi.optInt("nmfg");
                muselyFriendsNumber = jsonSoi.optInt("nmfr");
            }
        }

        if (!json.isNull("pb")) {
            pendingBusinessFlag = json.getInt("pb");
        }
        if (!json.isNull("pc")) {
            preferredCollection = json.getString("pc");
        }
        if (!json.isNull("r")) {
            ranking = json.getString("r");
        }
        if (!json.isNull("rli")) {
            rewardLevelID = json.getInt("rli");
        }
        if (!json.isNull("su")) {
            suspendedFlag = json.getInt("su");
        }
        if (!json.isNull("trp")) {
            rewardsPoints = json.getInt("trp");
        }
        if (!json.isNull("ut")) {
            updateTime = new Date(json.getLong("ut"));
        }
        if (!json.isNull("p")) {
            // Nested objects are built by their own JSON constructors, and any JSONException they
            // raise propagates out of this one.
            mediaIdentifier = new MediaIdentifier(json.getJSONObject("p"));
        }
        if (!json.isNull("c")) {
            credentialsData = new CredentialsData(json.getJSONObject("c"));
        }
        if (!json.isNull("mu")) {
            muse = json.getInt("mu");
        }
        if (!json.isNull("sk")) {
            sortKey = json.getString("sk");
        }
        if (!json.isNull("frs")) {
            friendStatus = json.getString("frs");
        }
        if (!json.isNull("fos")) {
            followStatus = json.getString("fos");
        }
        if (!json.isNull("eti")) {
            String eti = json.getString("eti");
            // The "eti" string is passed to the topic database as-is. This query runs on the
            // calling thread during parsing. The expert array follows the order of the returned
            // list, and a null or empty result leaves expert null.
            List<TopicModel> topicList = TopicDBManager.getInstance().getTopicModelByIDS(eti);
            if (topicList != null && topicList.size() > 0) {
                expert = new String[topicList.size()];
                for (int i = 0; i < topicList.size(); i++) {
                    TopicModel m = topicList.get(i);
                    expert[i] = m.getShoreName();
                }
            }
        }
        if (!json.isNull("bp")) {
            backgroundPicture = new MediaIdentifier(json.getJSONObject("bp"));
        }
        if (!json.isNull("nfld")) {
            numberFolders = json.getInt("nfld");
        }
        if (!json.isNull("rti")) {
            referringTopicId = json.getInt("rti");
        }
        if (!json.isNull("ch")) {
            challengeData = new ChallengeData(json.getJSONObject("ch"));
        }
        if (!json.isNull("um")) {
            userMetricData = new UserMetricData(json.getJSONObject("um"));
        }
        if (!json.isNull("ac")) {
            this.active = json.getString("ac");
        }
        if (!json.isNull("if")) {
            influencer = json.getInt("if");
        }
        if (!json.isNull("tl")) {
            tipList = new ArrayList<MessageData>();
            // "tl" may be an array or a single object, and both cases end as a list. Every array
            // element must be an object, or getJSONObject throws.
            if (json.get("tl") instanceof JSONArray) {
                JSONArray array = json.getJSONArray("tl");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    tipList.add(new MessageData(o));
                }
            } else {
                JSONObject obj = json.getJSONObject("tl");
                tipList.add(new MessageData(obj));
            }
        }
        // Checked with has rather than isNull, so a present key always creates the list; an empty
        // array yields an empty list.
        if (json.has("etg")) {
            expertTagList = new ArrayList<>();
            Object obj = json.opt("etg");
            if (obj instanceof JSONArray){
                JSONArray array = (JSONArray)obj;
                for (int i = 0; i < array.length(); i++){
                    expertTagList.add(array.getString(i));
                }
            }
            else {
                // A value that is not an array is kept as its string form in a one-element list.
                expertTagList.add(String.valueOf(obj));
            }
        }
    }

    public int getInfluencer() {
        return influencer;
    }

    public void setInfluencer(int influencer) {
        this.influencer = influencer;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String status) {
        this.active = status;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public int getAgev() {
        return agev;
    }

    public void setAgev(int agev) {
        this.agev = agev;
    }

    public String getDescription() {
        // With a structured body this returns about, which is "" when "abt" was missing. Otherwise
        // it returns the raw text.
        if (newBody > 0) {
            return about;
        }
        return description;
    }

    public String getBody() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Builds the structured body from occupation and about and omits any part that is null or
     * empty. For example, occupation "chef" with about null yields {"occ":"chef"}.
     */
    public String getDescriptionJsonStr() {
        JSONObject bodyObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(occupation)) {
                bodyObject.put("occ", occupation);
            }
            if (!TextUtils.isEmpty(about)) {
                bodyObject.put("abt", about);
            }
        } catch (JSONException e) {

        }
        return bodyObject.toString();
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessLogoUrl() {
        return businessLogoUrl;
    }

    public void setBusinessLogoUrl(String businessLogoUrl) {
        this.businessLogoUrl = businessLogoUrl;
    }

    public int getBusinessFlag() {
        return businessFlag;
    }

    public void setBusinessFlag(int businessFlag) {
        this.businessFlag = businessFlag;
    }

    public Date getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Date creatTime) {
        this.creatTime = creatTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getEmail() {
        return email;
    }

    /**
     * get logined email account
     * @return string of logined email account
     */
    public String getLoginEmail() {
        // Tries three sources in order: the email field, then the credentials login name if it
        // passes checkEmail, then the login account stored in preferences. The result is "" when
        // none of them holds an email.
        if (!TextUtils.isEmpty(email)) {
            return email;
        } else if (credentialsData != null) {
            String loginName = credentialsData.getLoginName();
            if (TrusperUtils.checkEmail(loginName)) {
                return loginName;
            }
        }
        // Also reached when credentials exist but their login name fails the email check. The
        // first element of the stored account pair is taken as the login name.
        String loginName = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getLoginAccountInfo().first;
        if (!TextUtils.isEmpty(loginName) && TrusperUtils.checkEmail(loginName)) {
            return loginName;
        }
        return "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }


    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public int getGender() {
        return gender;
    }

    public Gender getGenderEnum() {
        return genderEnum;
    }


    /**
     * Only the int changes here; getGenderEnum keeps returning the value derived while parsing.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public GeoInfo getGeoInfo() {
        return geoInfo;
    }

    public void setGeoInfo(GeoInfo geoInfo) {
        this.geoInfo = geoInfo;
    }

    public int getGuestUserFlag() {
        return guestUserFlag;
    }

    public void setGuestUserFlag(int guestUserFlag) {
        this.guestUserFlag = guestUserFlag;
    }

    public String getGenderIndicate() {
        return genderIndicate;
    }

    public void setGenderIndicate(String genderIndicate) {
        this.genderIndicate = genderIndicate;
    }

    /** Same as getUserId. */
    public long getId() {
        return userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getRankingLevel() {
        return rankingLevel;
    }

    public void setRankingLevel(long rankingLevel) {
        this.rankingLevel = rankingLevel;
    }

    public int getMentorFlag() {
        return mentorFlag;
    }

    public void setMentorFlag(int mentorFlag) {
        this.mentorFlag = mentorFlag;
    }

    public int getMaxFriends() {
        return maxFriends;
    }

    public void setMaxFriends(int maxFriends) {
        this.maxFriends = maxFriends;
    }

    public int getMyMentor() {
        return myMentor;
    }

    public void setMyMentor(int myMentor) {
        this.myMentor = myMentor;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * user full name excluding the length to limit
     *
     * @param nameLeft excluding the length to limit
     * @return user full name
     */
    public String getFullNameWithCharacterLimit(int nameLeft) {
        // Returns null when the character budget is below 4.
        if (nameLeft < 4) {
            return null;
        }
        // The full name is used whole when it fits. For example, with nameLeft 10, "Abc Defgh" (9
        // characters) is returned.
        if (!TextUtils.isEmpty(fullName) && fullName.length() <= nameLeft) {
            return fullName;
        } else if (!TextUtils.isEmpty(firstName) && firstName.length() > nameLeft - 3) {
            return firstName;
        } else {
            String fN = "";
            if (!TextUtils.isEmpty(firstName)) {
                fN += firstName + " ";
            }
            if (!TextUtils.isEmpty(lastName)) {
                // Only the first character of the last name is kept. First name "Abc" and last
                // name "Xyz" give "Abc X ", including the trailing space.
                fN += (lastName.substring(0, 1) + " ");
            }
            if (!TextUtils.isEmpty(fN)) {
                return fN;
            }
        }
        // Also reached when the full, first and last names are all empty.
        return null;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getDisLikedTipsNum() {
        return disLikedTipsNum;
    }

    public void setDisLikedTipsNum(int disLikedTipsNum) {
        this.disLikedTipsNum = disLikedTipsNum;
    }

    public int getFollowedNum() {
        return followedNum;
    }

    public void setFollowedNum(int followedNum) {
        this.followedNum = followedNum;
    }

    public int getFollowingNum() {
        return followingNum;
    }

    public void setFollowingNum(int followingNum) {
        this.followingNum = followingNum;
    }

    public int getFollowedByNum() {
        return followedByNum;
    }

    public void setFollowedByNum(int followedByNum) {
        this.followedByNum = followedByNum;
    }

    public int getFriendsNum() {
        return friendsNum;
    }

    public void setFriendsNum(int friendsNum) {
        this.friendsNum = friendsNum;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getLikedNum() {
        return likedNum;
    }

    public void setLikedNum(int likedNum) {
        this.likedNum = likedNum;
    }

    public int getFavoredNum() {
        return favoredNum;
    }

    public void setFavoredNum(int favoredNum) {
        this.favoredNum = favoredNum;
    }

    public int getRequestsNum() {
        return requestsNum;
    }

    public void setRequestsNum(int requestsNum) {
        this.requestsNum = requestsNum;
    }

    public int getSaveTipNum() {
        return saveTipNum;
    }

    public void setSaveTipNum(int saveTipNum) {
        this.saveTipNum = saveTipNum;
    }

    public int getOwnedNum() {
        return ownedNum;
    }

    public void setOwnedNum(int ownedNum) {
        this.ownedNum = ownedNum;
    }

    public int getContentsNum() {
        return contentsNum;
    }

    public void setContentsNum(int contentsNum) {
        this.contentsNum = contentsNum;
    }

    public int getActivitiesNum() {
        return activitiesNum;
    }

    public void setActivitiesNum(int activitiesNum) {
        this.activitiesNum = activitiesNum;
    }

    public int getPendingBusinessFlag() {
        return pendingBusinessFlag;
    }

    public void setPendingBusinessFlag(int pendingBusinessFlag) {
        this.pendingBusinessFlag = pendingBusinessFlag;
    }

    public String getPreferredCollection() {
        return preferredCollection;
    }

    public void setPreferredCollection(String preferredCollection) {
        this.preferredCollection = preferredCollection;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public int getRewardLevelID() {
        return rewardLevelID;
    }

    public void setRewardLevelID(int rewardLevelID) {
        this.rewardLevelID = rewardLevelID;
    }

    public int getSuspendedFlag() {
        return suspendedFlag;
    }

    public void setSuspendedFlag(int suspendedFlag) {
        this.suspendedFlag = suspendedFlag;
    }

    public int getRewardsPoints() {
        return rewardsPoints;
    }

    public void setRewardsPoints(int rewardsPoints) {
        this.rewardsPoints = rewardsPoints;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public MediaIdentifier getMediaIdentifier() {
        return mediaIdentifier;
    }

    public void setMediaIdentifier(MediaIdentifier mediaIdentifier) {
        this.mediaIdentifier = mediaIdentifier;
    }

    public CredentialsData getCredentialsData() {
        return credentialsData;
    }

    public void setCredentialsData(CredentialsData credentialsData) {
        this.credentialsData = credentialsData;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getReferringTopicId() {
        return referringTopicId;
    }

    public void setReferringTopicId(int referringTopicId) {
        this.referringTopicId = referringTopicId;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public String[] getExpert() {
        return expert;
    }

    public void setExpert(String[] expert) {
        this.expert = expert;
    }

    public String getLevelImg() {
        return levelImg;
    }

    public void setLevelImg(String levelImg) {
        this.levelImg = levelImg;
    }

    public MediaIdentifier getBackgroundPicture() {
        return backgroundPicture;
    }

    public void setBackgroundPicture(MediaIdentifier backgroundPicture) {
        this.backgroundPicture = backgroundPicture;
    }

    public ChallengeData getChallengeData() {
        return challengeData;
    }

    public void setChallengeData(ChallengeData challengeData) {
        this.challengeData = challengeData;
    }

    public UserMetricData getUserMetricData() {
        return userMetricData;
    }

    public void setUserMetricData(UserMetricData userMetricData) {
        this.userMetricData = userMetricData;
    }

    public List<MessageData> getTipList() {
        return tipList;
    }

    public void setTipList(List<MessageData> tipList) {
        this.tipList = tipList;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMuse() {
        return muse;
    }

    public void setMuse(int muse) {
        this.muse = muse;
    }

    public int getFbFansNumber() {
        return fbFansNumber;
    }

    public void setFbFansNumber(int fbFansNumber) {
        this.fbFansNumber = fbFansNumber;
    }

    public int getMuselyFollowersNumber() {
        return muselyFollowersNumber;
    }

    public void setMuselyFollowersNumber(int muselyFollowersNumber) {
        this.muselyFollowersNumber = muselyFollowersNumber;
    }

    public int getMuselyFriendsNumber() {
        return muselyFriendsNumber;
    }

    public void setMuselyFriendsNumber(int muselyFriendsNumber) {
        this.muselyFriendsNumber = muselyFriendsNumber;
    }

    /**
     * Uses the same short keys the JSON constructor reads. Int fields are always written, strings
     * only when non-empty, and objects only when non-null. Several parsed fields are not written
     * back, among them "bid", "bk", "nfv", "sk", "frs", "fos", "mu", "bp", "ch", "um", "tl",
     * "eti", "etg", "soi", "nfld" and "rti".
     */
    public JSONObject getUserJSONObject() throws JSONException {
        JSONObject userObject = new JSONObject();
        userObject.put("ad", adminFlag);
        // Putting a null value removes the key in org.json, so "ag" is absent from the output
        // while age is unknown.
        userObject.put("ag", age);
        userObject.put("agv", agev);
        userObject.put("by", year);
        userObject.put("bm", month);
        userObject.put("bd", day);
        if (!TextUtils.isEmpty(description)) {
            userObject.put("b", description);
        }
        // For a structured body, or once occupation or about has been set (the edit page sets
        // about, even to ""), this replaces any raw "b" written above with the structured
        // {"occ","abt"} form. That form is "{}" when both parts are empty.
        String bodyJson = getDescriptionJsonStr();
        if (newBody > 0 || occupation != null || about != null) {
            userObject.put("b", bodyJson);
        }
        if (!TextUtils.isEmpty(businessName)) {
            userObject.put("bn", businessName);
        }
        if (!TextUtils.isEmpty(businessLogoUrl)) {
            userObject.put("blu", businessLogoUrl);
        }
        userObject.put("bu", businessFlag);
        if (creatTime != null) {
            userObject.put("ct", creatTime.getTime());
        }
        userObject.put("de", delFlag);
        if (!TextUtils.isEmpty(deviceType)) {
            userObject.put("dt", deviceType);
        }
        if (!TextUtils.isEmpty(email)) {
            userObject.put("e", email);
        }
        if (!TextUtils.isEmpty(firstName)) {
            userObject.put("fn", firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            userObject.put("ln", lastName);
        }
        if (!TextUtils.isEmpty(fullName)) {
            userObject.put("n", fullName);
        }
        if (!TextUtils.isEmpty(facebookId)) {
            userObject.put("fui", facebookId);
        }
        userObject.put("g", gender);
        userObject.put("gu", guestUserFlag);
        if (!TextUtils.isEmpty(genderIndicate)) {
            userObject.put("gv", genderIndicate);
        }
        userObject.put("i", userId);
        userObject.put("lqp", rankingLevel);
        userObject.put("me", mentorFlag);
        userObject.put("mf", maxFriends);
        userObject.put("mm", myMentor);
        userObject.put("nd", disLikedTipsNum);
        userObject.put("nfd", followingNum);
        userObject.put("nfg", followedNum);
        userObject.put("nfo", followedByNum);
        userObject.put("nfr", friendsNum);
        userObject.put("ngr", groupsNum);
        userObject.put("nir", messageNum);
        userObject.put("nl", likedNum);
        userObject.put("nor", requestsNum);
        userObject.put("nst", saveTipNum);
        userObject.put("nt", ownedNum);
        userObject.put("nui", contentsNum);
        userObject.put("nuio", activitiesNum);
        userObject.put("pb", pendingBusinessFlag);
        userObject.put("if", influencer);
        if (!TextUtils.isEmpty(preferredCollection)) {
            userObject.put("pc", preferredCollection);
        }
        if (!TextUtils.isEmpty(ranking)) {
            userObject.put("r", ranking);
        }
        userObject.put("rli", rewardLevelID);
        userObject.put("su", suspendedFlag);
        userObject.put("trp", rewardsPoints);
        if (updateTime != null) {
            userObject.put("ut", updateTime.getTime());
        }
        if (mediaIdentifier != null) {
            userObject.put("p", mediaIdentifier.getMediaJSONObject());
        }
        if (credentialsData != null) {
            userObject.put("c", credentialsData.getCredentialsJSONObject());
        }
        // When active is null, "ac" is likewise left out of the output.
        userObject.put("ac", active);
        // The range checks use the device calendar: a year must be strictly after 1900 and
        // strictly before the current year, a month must be 1 to 12, and a day must be 1 to 31.
        Calendar c = Calendar.getInstance();
        if (year > 1900 && year < c.get(Calendar.YEAR)) {
            userObject.put("by", year);
        }
        if (month > 0 && month <= 12) {
            userObject.put("bm", month);
        }
        if (day > 0 && day <= 31) {
            userObject.put("bd", day);
        }
        return userObject;
    }


    public int getGroupsNum() {
        return groupsNum;
    }

    public void setGroupsNum(int groupsNum) {
        this.groupsNum = groupsNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields travel in a Bundle keyed by name, so the reading constructor must use the
        // same key strings; the order of the calls does not matter.
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putString("lastName", lastName);
        bundle.putString("firstName", firstName);
        bundle.putString("fullName", fullName);
        bundle.putInt("followedNum", followedNum);
        bundle.putInt("followingNum", followingNum);
        bundle.putSerializable("mediaIdentifier", mediaIdentifier);
        bundle.putSerializable("challengeData", challengeData);
        bundle.putInt("fbFansNumber", fbFansNumber);
        bundle.putInt("muselyFollowersNumber", muselyFollowersNumber);
        bundle.putInt("muselyFriendsNumber", muselyFriendsNumber);
        dest.writeBundle(bundle);
    }

    /**
     * Required by Parcelable; it delegates to the private Parcel constructor.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * Restores only the eleven keys written by writeToParcel. Every other field keeps its
     * declaration default: gender is 0 with genderEnum UNSET, description is null, and tipList is
     * null.
     */
    private UserData(Parcel in) {
        Bundle bundle = in.readBundle();
        userId = bundle.getLong("userId");
        lastName = bundle.getString("lastName");
        firstName = bundle.getString("firstName");
        fullName = bundle.getString("fullName");

        followedNum = bundle.getInt("followedNum");
        followingNum = bundle.getInt("followingNum");
        mediaIdentifier = (MediaIdentifier) bundle.getSerializable("mediaIdentifier");
        challengeData = (ChallengeData) bundle.getSerializable("challengeData");
        fbFansNumber = bundle.getInt("fbFansNumber");
        muselyFollowersNumber = bundle.getInt("muselyFollowersNumber");
        muselyFriendsNumber = bundle.getInt("muselyFriendsNumber");
    }

    /**
     * Gender
     */
    public static enum Gender {
        MALE("Male"), FEMALE("Female"), UNSET("Unset");

        private final String text;

        Gender(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * MALE maps to 1, FEMALE to 0 and UNSET to -1, and parseGender maps -1 back to UNSET
         * through its default branch.
         */
        public int toServerValue() {
            if (equals(MALE)) {
                return 1;
            } else if (equals(FEMALE)) {
                return 0;
            }
            return -1;
        }

        /**
         * Code 2 and every unlisted code map to UNSET, so only 1 and 0 select a concrete gender.
         */
        public static Gender parseGender(int gender) {
            switch (gender) {
                case 1:
                    return MALE;
                case 0:
                    return FEMALE;
                case 2:
                    return UNSET;
                default:
                    return UNSET;
            }
        }
    }

    /**
     * Size 1 or less selects the thumbnail, 2 selects the main URL, and anything larger selects
     * the large URL. The result is null when the user has no photo.
     */
    public String getAvatarUrl(int size) {
        MediaIdentifier mediaID = mediaIdentifier;
        if (mediaID != null) {
            if (size <=1) {
                return mediaID.getThumbnailURL();
            } else if (size == 2) {
                return mediaID.getMainURL();
            }
            return mediaID.getLargeURL();
        }
        return null;
    }

    public List<String> getExpertTagList() {
        return expertTagList;
    }

    public void setExpertTagList(List<String> expertTagList) {
        this.expertTagList = expertTagList;
    }

    /**
     * Parses numeric topic ids from tags that start with "tt:", in list order. Tags without that
     * prefix are skipped, and so are tags whose remainder is not an integer. The result is empty,
     * never null, when expertTagList is null or empty.
     */
    public List<Integer> getExpertTagTopicIds() {
        List<Integer> topicIDList = new ArrayList<>();
        if (expertTagList != null && expertTagList.size() > 0) {
            for (String tt : expertTagList) {
                if (!TextUtils.isEmpty(tt) && tt.startsWith("tt:")) {
                    try {
                        // replace removes the prefix and trim removes surrounding spaces, so "tt:
                        // 42 " becomes 42 and "tt:abc" is dropped by the catch below.
                        int tip = Integer.parseInt(tt.replace("tt:", "").trim());
                        topicIDList.add(tip);
                    } catch (NumberFormatException e) {
                        //ignore this tag
                    }
                }
            }
        }
        return topicIDList;
    }

    /**
     * hit cache of tip topic data only
     * @return {@link TipTopicData}
     */
    public List<TipTopicData> getExpertTagTopics() {
        // Resolves each tag's id against the tip topic cache and keeps the id order. Ids missing
        // from the cache are skipped, and an empty cache yields an empty list.
        List<Integer> tipTopicIDList = getExpertTagTopicIds();
        List<TipTopicData> tipTopicDataList = new ArrayList<>();
        if (tipTopicIDList != null && tipTopicIDList.size() > 0) {
            // Reads the cached id-to-topic map from persistent preferences; no network or database
            // query is made here.
            SparseArray<TipTopicData> sparseArray = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getTipTopicDataIdArray();
            if (sparseArray.size() > 0) {
                for (int id : tipTopicIDList) {
                    TipTopicData data = sparseArray.get(id);
                    if (data != null) {
                        tipTopicDataList.add(data);
                    }
                }
            }
        }
        return tipTopicDataList;
    }
}
