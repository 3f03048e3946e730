/*
 * Builds a snapshot of startup data from one server JSON object, parsing all of it in the
 * constructor and exposing each part through plain getters and setters. Each top-level key is
 * handled in its own block, so a missing or null key leaves only the matching field at its default
 * (null, false or 0) and does not stop the other blocks. A present value of the wrong type throws
 * JSONException out of the constructor. Several blocks also write to TaPersistentPreferences: the
 * tip topic JSON, non-empty announcement lists and a positive journey id. Keys that accept either
 * one object or an array are turned into a List by the same instanceof pattern.
 */
package com.syvemex.truspertips.api.netbean.base;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.storage.TaPersistentPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no no-argument constructor, so every value comes from the JSON passed in or from later
 * setter calls.
 */
public class InitializationData {

    /**
     * Raw text of the "ac" key, kept unparsed; null when the key is absent or null.
     */
    private String appConifg;
    /**
     * Read with optString, so a missing "un" still gives a non-null string here rather than null.
     */
    private String userNotations;
    /**
     * Entries from the "a", "f" and "n" arrays, in that order, tagged with topic types 2, 0 and 1
     * and parent id 0. Null unless "tt" contains "ttdl".
     */
    private List<TipTopicData> tipTopicDataList;
    private List<Integer> itaList;
    private JSONObject apiConfig;
    private String perkJSON;
    private String statusLevelJSON;
    private String userStr;
    private boolean checkInFlag;
    /**
     * Still filled from "fn" and returned by its getter despite the deprecation mark.
     */
    @Deprecated
    private List<FeedNoticeData> feedNoticeDatas;
    /**
     * The three announcement lists are created whenever their key exists, even when its value is
     * JSON null, so in that case they are empty but not null.
     */
    private List<Announcement> homeAnnouncements;
    private List<Announcement> communityAnnouncements;
    private List<Announcement> rewardsAnnouncements;
    private boolean needsMentors;
    /**
     * Stays false when "dchf" is missing or null, because the constructor assigns it only when a
     * value is present.
     */
    private boolean dailyChallengeFlag = false;
    private boolean weeklyChallengeFlag = false;

    /**
     * Filled from "ht" as a single object or an array. Any other value type yields an empty list.
     */
    private List<HabitTagData> mHabitHabitTagDataList;
    private List<HabitInterestData> activeHabitInterestList;
    private HabitInterestData favoriteHabitInterest;

    private List<TopicInterestData> activeTopicInterestList;
    private TopicInterestData favoriteTopicInterest;
    private List<RewardCategoryData> rewardCategoryDataList;
    /**
     * Zero when "ji" is absent, because optInt falls back to 0.
     */
    private int journeyId;

    /**
     * Copied from "rpe" through optLong, so 0 when absent. No unit conversion is applied here.
     */
    private long rewardPointsExpiredTime;

    /**
     * A null json produces an object with every field at its default and no preference writes.
     */
    public InitializationData(JSONObject json) throws JSONException {
        if (json != null) {
            System.out.println("json = " + json.toString());
            // Path is tt, then ttdl. tipTopicDataList is created as soon as ttdl exists, so it can
            // end up empty but non-null.
            if (!json.isNull("tt")) {
                JSONObject tt = json.getJSONObject("tt");
                if (!tt.isNull("ttdl")) {
                    JSONObject ttl = tt.getJSONObject("ttdl");

                    tipTopicDataList = new ArrayList<>();

                    if (!ttl.isNull("a")) {
                        // Each value is fetched with getString and parsed again by new JSONArray.
                        // Text that is not a valid JSON array throws JSONException out of the
                        // constructor.
                        JSONArray sa = new JSONArray(ttl.getString("a"));
                        if (sa.length() > 0) {
                            for (int j = 0; j < sa.length(); j++) {
                                // The number passed to TipTopicData and the one given to
                                // setTopicType match for each array: 2 for "a", 0 for "f" and 1
                                // for "n". Every entry built here is a root topic with parent id
                                // 0.
                                TipTopicData td = new TipTopicData(sa.getJSONObject(j), 2);
                                td.setTopicType(2);
                                td.setParentTopicID(0);
                                tipTopicDataList.add(td);
                            }
                        }
                    }

                    if (!ttl.isNull("f")) {
                        JSONArray fa = new JSONArray(ttl.getString("f"));
                        if (fa.length() > 0) {
                            for (int k = 0; k < fa.length(); k++) {
                                TipTopicData td = new TipTopicData(fa.getJSONObject(k), 0);
                                td.setTopicType(0);
                                td.setParentTopicID(0);
                                tipTopicDataList.add(td);
                            }
                        }
                    }

                    if (!ttl.isNull("n")) {
                        JSONArray na = new JSONArray(ttl.getString("n"));
                        if (na.length() > 0) {
                            for (int l = 0; l < na.length(); l++) {
                                TipTopicData td = new TipTopicData(na.getJSONObject(l), 1);
                                td.setTopicType(1);
                                td.setParentTopicID(0);
                                tipTopicDataList.add(td);
                            }
                        }
                    }
                    // Only the raw ttdl JSON text is persisted, not the parsed list, and only when
                    // at least one entry was added. For example, three empty arrays cause no
                    // write.
                    if (tipTopicDataList.size() > 0) {
                        TaPersistentPreferences.getInstance(ChajiApplication.getContext())
                                .saveTipTopicDataList(ttl.toString());
                    }
                }
            }

            if (!json.isNull("ac")) {
                appConifg = json.getString("ac");
            }

            userNotations =  json.optString("un");

            // itaList is created before the try so that the fallback can add to it. For example,
            // [3, 5] gives [3, 5], while a bare 7 makes getJSONArray throw and the catch stores
            // [7]. If an array element is not an integer, the earlier elements stay added and the
            // fallback getInt on the array throws out of the constructor.
            if(!json.isNull("ita")){
                itaList = new ArrayList<>();

                try {
                    JSONArray ita =json.getJSONArray("ita");

                    if (null != ita && ita.length() > 0) {
                        for (int i = 0; i < ita.length(); i ++) {
                            itaList.add(ita.getInt(i));
                        }
                    }
                } catch (JSONException e) {
                    // "ita" may also come as a single number instead of an array
                    itaList.add(json.getInt("ita"));
                }
            }

            // Keeps the whole "api" object unparsed. getJSONObject throws if the value is not an
            // object.
            if(!json.isNull("api")){
                apiConfig = json.getJSONObject("api");
            }

            if(!json.isNull("pl")){
                perkJSON = json.getString("pl");
            }

            if(!json.isNull("rl")){
                statusLevelJSON = json.getString("rl");
            }

            // userStr comes from the "ud" key of the nested "upd" object. An "upd" without "ud"
            // leaves it null.
            if (!json.isNull("upd")) {
                JSONObject toc = json.getJSONObject("upd");
                if (!toc.isNull("ud")) {
                    userStr = toc.getString("ud");
                }

            }

            if(!json.isNull("cif")){
                checkInFlag = json.getBoolean("cif");
            }

            // The list is created before the type check, so a value that is neither an object nor
            // an array leaves an empty list.
            if(!json.isNull("fn")){
                Object obj = json.get("fn");
                feedNoticeDatas = new ArrayList<>();
                if (obj instanceof JSONObject) {
                    feedNoticeDatas.add(new FeedNoticeData((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i ++) {
                        feedNoticeDatas.add(new FeedNoticeData(array.getJSONObject(i)));
                    }
                }
            }

            // This uses has() rather than isNull(), so an explicit JSON null still creates an
            // empty list. parseAnnouncements adds nothing for it, because JSONObject.NULL is
            // neither a JSONObject nor a JSONArray.
            if(json.has("hanc")){
                homeAnnouncements = new ArrayList<>();
                parseAnnouncements(json.opt("hanc"), homeAnnouncements);

                // store the announcements in the persistent preferences
                if(homeAnnouncements.size() > 0) {
                    TaPersistentPreferences.getInstance(ChajiApplication.getContext()).saveHomeAnnouncements(homeAnnouncements);
                }
            }

            if(json.has("canc")){
                communityAnnouncements = new ArrayList<>();
                parseAnnouncements(json.opt("canc"), communityAnnouncements);

                // As with the home list, only a non-empty result is saved, so an empty or
                // unparseable "canc" causes no write.
                if(communityAnnouncements.size() > 0) {
                    TaPersistentPreferences.getInstance(ChajiApplication.getContext()).saveCommunityAnnouncements(communityAnnouncements);
                }
            }

            if(json.has("ranc")){
                rewardsAnnouncements = new ArrayList<>();
                parseAnnouncements(json.opt("ranc"), rewardsAnnouncements);

                if(rewardsAnnouncements.size() > 0) {
                    TaPersistentPreferences.getInstance(ChajiApplication.getContext()).saveRewardsAnnouncements(rewardsAnnouncements);
                }
            }

            if(!json.isNull("nmt")){
                needsMentors = json.getBoolean("nmt");
            }
            if (!json.isNull("dchf")) {
                dailyChallengeFlag = json.getBoolean("dchf");
            }
            // A missing or null "wchf" sets the flag to false explicitly.
            if (!json.isNull("wchf")){
                weeklyChallengeFlag = json.getBoolean("wchf");
            }else{
                weeklyChallengeFlag=false;
            }

            if(!json.isNull("ht")){
                mHabitHabitTagDataList = new ArrayList<>();
                Object obj = json.get("ht");
                if (obj instanceof JSONObject) {
                    mHabitHabitTagDataList.add(new HabitTagData((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i ++) {
                        mHabitHabitTagDataList.add(new HabitTagData(array.getJSONObject(i)));
                    }
                }
            }

            // Uses the same single-object-or-array handling as "ht". The "fhi" value below is held
            // separately and is not added to this list.
            if(!json.isNull("ahi")){
                activeHabitInterestList = new ArrayList<>();
                Object obj = json.get("ahi");
                if (obj instanceof JSONObject) {
                    activeHabitInterestList.add(new HabitInterestData((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i ++) {
                        activeHabitInterestList.add(new HabitInterestData(array.getJSONObject(i)));
                    }
                }
            }

            // getJSONObject throws if "fhi" is present but not an object, unlike the list keys,
            // which also accept arrays.
            if(!json.isNull("fhi")){
                favoriteHabitInterest = new HabitInterestData(json.getJSONObject("fhi"));
            }

            if(!json.isNull("ati")){
                activeTopicInterestList = new ArrayList<>();
                Object obj = json.get("ati");
                if (obj instanceof JSONObject) {
                    activeTopicInterestList.add(new TopicInterestData((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i ++) {
                        activeTopicInterestList.add(new TopicInterestData(array.getJSONObject(i)));
                    }
                }
            }

            if(!json.isNull("fti")){
                favoriteTopicInterest = new TopicInterestData(json.getJSONObject("fti"));
            }

            // Entries are built through the static RewardCategoryData.parseJSON and its return
            // value is added as is.
            if (!json.isNull("rc")) {
                Object obj = json.get("rc");
                rewardCategoryDataList = new ArrayList<>();
                if (obj instanceof JSONObject) {
                    rewardCategoryDataList.add(RewardCategoryData.parseJSON((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i ++) {
                        rewardCategoryDataList.add(RewardCategoryData.parseJSON(array.getJSONObject(i)));
                    }
                }
            }

            // For example, "ji": 12 saves the string "12", while a missing key or 0 writes
            // nothing.
            journeyId = json.optInt("ji");
            if(journeyId > 0) {
                TaPersistentPreferences.getInstance(ChajiApplication.getContext()).setJourneyId(String.valueOf(journeyId));
            }
            rewardPointsExpiredTime = json.optLong("rpe");
        }
    }

    public String getAppConifg() {
        return appConifg;
    }

    public void setAppConifg(String appConifg) {
        this.appConifg = appConifg;
    }

    public String getUserNotations() {
        return userNotations;
    }

    public void setUserNotations(String userNotations) {
        this.userNotations = userNotations;
    }

    /**
     * Getters return the internal list itself, so changes a caller makes to it are seen through
     * this object.
     */
    public List<TipTopicData> getTipTopicDataList() {
        return tipTopicDataList;
    }

    public void setTipTopicDataList(List<TipTopicData> tipTopicDataList) {
        this.tipTopicDataList = tipTopicDataList;
    }

    public List<Integer> getItaList() {
        return itaList;
    }

    public void setItaList(List<Integer> itaList) {
        this.itaList = itaList;
    }

    public JSONObject getApiConfig() {
        return apiConfig;
    }

    public void setApiConfig(JSONObject apiConfig) {
        this.apiConfig = apiConfig;
    }

    public String getPerkJSON() {
        return perkJSON;
    }

    public void setPerkJSON(String perkJSON) {
        this.perkJSON = perkJSON;
    }

    public String getStatusLevelJSON() {
        return statusLevelJSON;
    }

    public void setStatusLevelJSON(String statusLevelJSON) {
        this.statusLevelJSON = statusLevelJSON;
    }

    public String getUserStr() {
        return userStr;
    }

    public void setUserStr(String userStr) {
        this.userStr = userStr;
    }


    public boolean getCheckInFlag() {
        return checkInFlag;
    }

    public void setCheckInFlag(boolean checkInFlag) {
        this.checkInFlag = checkInFlag;
    }

    public List<FeedNoticeData> getFeedNoticeDatas() {
        return feedNoticeDatas;
    }

    public void setFeedNoticeDatas(List<FeedNoticeData> feedNoticeDatas) {
        this.feedNoticeDatas = feedNoticeDatas;
    }

    public boolean isNeedsMentors() {
        return needsMentors;
    }

    public void setNeedsMentors(boolean needsMentors) {
        this.needsMentors = needsMentors;
    }

    public boolean getDailyChallengeFlag() {
        return dailyChallengeFlag;
    }

    /**
     * clear must not be null: assigning the Boolean to the boolean field unboxes it, and a null
     * throws NullPointerException.
     */
    public void setDailyChallengeFlag(Boolean clear) {
        dailyChallengeFlag = clear;
    }

    public boolean getWeeklyChallengeFlag(){
        return weeklyChallengeFlag;
    }

    /**
     * Same unboxing rule as setDailyChallengeFlag: a null argument throws NullPointerException.
     */
    public void setWeeklyChallengeFlag(Boolean clear){
        weeklyChallengeFlag = clear;
    }

    public List<HabitTagData> getHabitHabitTagDataList() {
        return mHabitHabitTagDataList;
    }

    public void setHabitHabitTagDataList(List<HabitTagData> habitTagDataList) {
        mHabitHabitTagDataList = habitTagDataList;
    }

    public List<HabitInterestData> getActiveHabitInterestList() {
        return activeHabitInterestList;
    }

    public void setActiveHabitInterestList(List<HabitInterestData> activeHabitInterestList) {
        this.activeHabitInterestList = activeHabitInterestList;
    }

    public HabitInterestData getFavoriteHabitInterest() {
        return favoriteHabitInterest;
    }

    public void setFavoriteHabitInterest(HabitInterestData favoriteHabitInterest) {
        this.favoriteHabitInterest = favoriteHabitInterest;
    }

    public List<TopicInterestData> getActiveTopicInterestList() {
        return activeTopicInterestList;
    }

    public void setActiveTopicInterestList(List<TopicInterestData> activeTopicInterestList) {
        this.activeTopicInterestList = activeTopicInterestList;
    }

    public TopicInterestData getFavoriteTopicInterest() {
        return favoriteTopicInterest;
    }

    public void setFavoriteTopicInterest(TopicInterestData favoriteTopicInterest) {
        this.favoriteTopicInterest = favoriteTopicInterest;
    }

    public List<RewardCategoryData> getRewardCategoryDataList() {
        return rewardCategoryDataList;
    }

    public void setRewardCategoryDataList(List<RewardCategoryData> rewardCategoryDataList) {
        this.rewardCategoryDataList = rewardCategoryDataList;
    }

    /**
     * Wraps a single object in a one-element array so both shapes share one loop. Any other input,
     * including null, adds nothing. Array elements that are not objects give null from
     * optJSONObject, and any entry for which Announcement.parseJSON returns null is skipped.
     * Results are appended to the given list, which is not cleared first. Because the constructor
     * calls this method, an override in a subclass runs before that subclass's own field
     * initializers.
     */
    protected void parseAnnouncements(Object object, List<Announcement> announcements){
        JSONArray array = null;
        if (object instanceof JSONObject) {
            array = new JSONArray();
            array.put(object);
        } else if (object instanceof JSONArray) {
            array = (JSONArray) object;
        }

        if(null != array && array.length() > 0){
            for(int i = 0; i < array.length(); i++){
                Announcement announcement = Announcement.parseJSON(array.optJSONObject(i));
                if(null != announcement){
                    announcements.add(announcement);
                }
            }
        }
    }

    public int getJourneyId() {
        return journeyId;
    }

    /**
     * Unlike the constructor, this setter does not write the id to TaPersistentPreferences.
     */
    public void setJourneyId(int journeyId) {
        this.journeyId = journeyId;
    }

    public long getRewardPointsExpiredTime() {
        return rewardPointsExpiredTime;
    }

    /**
     * Like the other setters, this changes only the field and writes nothing to persistent
     * storage.
     */
    public void setRewardPointsExpiredTime(long rewardPointsExpiredTime) {
        this.rewardPointsExpiredTime = rewardPointsExpiredTime;
    }
}
