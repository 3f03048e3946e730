/*
 * Turns one message or tip record from the server's short-keyed JSON into a mutable bean, and
 * turns it back into a post payload. The JSON constructor unwraps an optional "md" wrapper and
 * reads each key into its field. On the way it derives mediaType and helpOutVoteNumMax from the
 * media entries and recursively parses attached messages, groups, users and annotations.
 * toJsonForPost rebuilds the "md" wrapper from a subset of fields, merging the body text with
 * mInfo's output, and toJsonForDraft makes a Gson copy without trailing placeholder media. The
 * remaining methods answer questions about the media list, and visibility is stored as a code that
 * getVisibility overwrites with a label until getOriginalVisibility maps it back.
 */
package com.syvemex.truspertips.api.netbean.tip;

import android.text.TextUtils;

import com.facebook.ads.NativeAd;
import com.google.gson.JsonSyntaxException;
import com.syvemex.truspertips.api.netbean.TaJsonifyInterface;
import com.syvemex.truspertips.api.netbean.base.CampaignMediaData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.challenge.RelatedItemData;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.message.MessageAnnotationData;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.ShareToType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.vdurmont.emoji.EmojiParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Java serialization covers every field except the transient nativeAd. The JSON constructor fills
 * most fields, while type, openVote, userInfo, layoutType, favorStatus and voteMessage change only
 * through setters or direct access.
 */
public class MessageData implements Serializable, TaJsonifyInterface {

    /**
     * Filled from "i". toJsonForPost does not write this message's own id, but it does write an
     * attached message's id under "rm".
     */
    protected long messageID;

    protected long ancestorID;

    /**
     * Read from "li". toJsonForPost always writes it back under "li", so a locally created message
     * keeps its local id in the payload.
     */
    protected long localID;

    /**
     * Starts at 0 and is never read from JSON; only setType changes it.
     */
    protected int type = 0;
    /**
     * Each int flag here is read from one short key by the constructor and stays 0 when that key
     * is absent or null. For example, modify comes from "de" and isEditable reports it as true
     * once it is above 0.
     */
    protected int priority;
    protected int modify;
    protected int subscribed;
    protected int satisfied;
    protected boolean openVote;
    protected int featurable;
    protected boolean spwd;
    protected int reassignable;
    protected int votable;
    protected int retip;
    protected long groupID;
    protected int abuse;

    /**
     * Read with optLong("tre"), so a missing key gives 0 instead of an exception.
     */
    protected long   totalRewardEarned;

    /**
     * Holds the raw "b" value. A string is kept as is, even when it contains JSON, and any other
     * non-null value is stored as its text form.
     */
    protected String body;

    /**
     * Set only when the body parses as a JSON object with a "pm" key.
     * getPresentationWebviewModeUrl needs it to equal "webview", in any letter case.
     */
    protected String presentationMode;
    /**
     * Built from the body's "pmmd" object, with each value converted to a string. It is only read
     * when "pm" is present as well.
     */
    protected Map<String,String> presentationModeMetadata;

    /**
     * Keeps server order, whether "m" was a single object or an array. getFirstMedia,
     * getThumbnailImageUrl and the fallback in getFirstVideoMedia all use index 0.
     */
    protected List<MediaIdentifier> mediaIdentifierList;

    protected String deprecated;
    protected int featured;
    protected int hidden;
    protected int hideable;
    /**
     * createdTime and dynamicTime come from "ct" and "dt" as epoch milliseconds. getCreatedTime
     * returns dynamicTime ahead of createdTime.
     */
    protected Date createdTime;
    protected Date dynamicTime;

    /**
     * Read from "mt". hasTip compares it with "t" and hasImage compares it with "j" or "p", both
     * ignoring letter case.
     */
    protected String meassgesType;
    /**
     * Only the array form of "m" updates this value. It starts at 0 and the >= test lets larger
     * counts replace it, so votes of 3, 7 and 5 leave 7, while all-negative counts leave 0.
     */
    protected int    helpOutVoteNumMax;//get max votes
    /**
     * Computed from the media class and type pairs: 1 for s/is, 2 for m/tm, 3 for b/ab, 4 for v/v
     * or v/y, otherwise 0. setMediaType overwrites it.
     */
    protected int    mediaType;

    ///////////////////////////
    //MessageData String
    ///////////////////////////
    protected String title;


    ///////////////////////////
    //MessageData Date
    ///////////////////////////
    protected Date publishedTime;
    protected Date updateTime;

    ///////////////////////////
    //MessageData double
    ///////////////////////////
    protected double popularity;
    protected double recentPopularity;
    /**
     * Three doubles read from "po", "rp" and "rpn". They stay 0.0 when absent.
     */
    protected double uRecentPopularity;

    ///////////////////////////
    //MessageData int
    ///////////////////////////
    protected int lTopicID;
    /**
     * Accepted only when "tti" arrives as an Integer or Long. A Long is narrowed with intValue,
     * and any other JSON type, such as a quoted string, gives 0.
     */
    protected int associatedTipID;

    protected int topicID;
    /**
     * Counters read from "nv", "nto", "nsh", "ns", "nf", "nr", "nc", "nl" and "nd". They are 0
     * when absent and are never sent back by toJsonForPost.
     */
    protected int viewedNumber;
    protected int tryoutNumber;
    protected int sharedNumber;
    protected int savedNumber;
    protected int favoredNumber;
    protected int commentsNumber;
    protected int chatCommentsNumber;
    protected int likedNumber;
    protected int dislikedNumber;
    protected int acknowledged;


    /**
     * Read from "mk"; getRead and setRead are its only accessors.
     */
    protected int read;
    /**
     * Read from "vt" and always written back as "vt" by toJsonForPost. isVTip treats any positive
     * value as set.
     */
    protected int vTipFlag;
    protected int saveStatus;
    protected int shoppableFlag;
    /**
     * Public and never parsed, so its value comes only from the setter or direct field writes.
     */
    public int layoutType;

    ///////////////////////////
    protected String disclaimer;
    ///////////////////////////
    //MessageData String
    ///////////////////////////
    protected String sortKey;
    protected String subCategory;
    /**
     * Holds the one-letter code from "v" ("p", "r", "o" or "f"), or an unknown value as is.
     * getVisibility replaces the code in place with a label, and getOriginalVisibility maps either
     * form back to the code.
     */
    protected String visibility;

    /**
     * Read from "fs". It is a separate field from favorStatus, which nothing here parses.
     */
    protected String favoredStatus;

    protected String favorStatus;

    protected String voteAge;
    /**
     * Kept in step with voteStatusEnum by the constructor and by both setVoteStatus overloads.
     */
    @Deprecated
    protected String voteStatus;
    protected VoteStatus voteStatusEnum;

    ///////////////////////////

    protected UserData userData;

    /////////
    /**
     * The tag associated with the item.
     */
    protected String tag;
    //For store olds Tag.
    protected List<String> oldTagIds;
    /**
     * Filled from "ht" with '#' removed and letters lowercased. Empty results are dropped.
     */
    protected ArrayList<String> hashTags;
    protected List<RelatedItemData> relatedItemDataList;
    public boolean previousPrivate;
    public ArrayList<String> synchronousShareTypes; // ShareToType names
    protected String voteMessage;
    public String  toDeletedAssetIdsStr;

    /**
     * Built from "tu", which may be a single user object or an array of them.
     */
    protected List<UserData> replyUserList;

    /**
     * Built from "mu". messageUserList is built again from the same "mu" value, so the two lists
     * hold separate UserData instances.
     */
    protected List<UserData> replyManyUserList;

    /**
     * Created from the body when it parses as a non-empty JSON object. toJsonForPost merges
     * mInfo.potting() back into the body, and getDescription reads its info string.
     */
    protected MessageInfo mInfo;

    protected List<MessageAnnotationData> messageAnnotationDataList;
    /**
     * Mirrors the first entry of messageAnnotationDataList after parsing. The setters do not keep
     * the two in step.
     */
    @Deprecated
    protected MessageAnnotationData messageAnnotationData;

    /////////
    protected UserData  userInfo;
    protected VendorItemData vendorItemData;

    protected List<UserData> messageUserList;

    /**
     * The first attached message from "rm". toJsonForPost prefers its id over the list's first
     * entry when building "rm".
     */
    protected MessageData attachMessageData;
    protected List<MessageData> attachMessageDataList;
    protected List<GroupData> attachGroupDataList;

    /**
     * Filled from "cps", which may be one string, a String array or a JSON array of strings. Any
     * other type leaves the list empty.
     */
    protected List<String> campaigNames;

    /**
     * Receives the raw "cpsd" text when that text cannot be parsed as a map of campaign media, or
     * the elements of a String array.
     */
    protected List<String> campaignData;

    /**
     * Maps each "cpsd" key to a CampaignMediaData parsed from that key's JSON-string value.
     */
    protected Map<String, CampaignMediaData> campaignMediaDataMap;

    /**
     * Read from "su" and written back when non-empty. isVotable depends only on this field, not on
     * the votable flag.
     */
    protected String helpOutVoteStatus;

    protected PerkData perkData;

    /**
     * Transient, so Java serialization skips it. It is only ever set through setNativeAd.
     */
    protected transient NativeAd nativeAd;

    public MessageData() {
    }


    /**
     * Any key that is absent or JSON null leaves its field at the default. Keys read with getX
     * throw JSONException on a wrong type, and that exception leaves the constructor; parseJSON
     * catches it. Keys read with optX never throw.
     */
    public MessageData(JSONObject jObject) throws JSONException {
        // Accepts both the {"md": {...}} wrapper that toJsonForPost produces and a bare record.
        // Every key after this point is read from the inner object.
        if (!jObject.isNull("md"))
            jObject = jObject.getJSONObject("md");
        totalRewardEarned = jObject.optLong("tre");

        if (!jObject.isNull("ab"))
            abuse = jObject.getInt("ab");

        if (jObject.has("b")){
            Object value = jObject.opt("b");
            if (value instanceof String){
                body = (String) value;
                // Attempts to read the body text as JSON. Any exception in this block, including
                // one from MessageInfo, is swallowed, so presentationMode may already be set while
                // mInfo stays null.
                try{
                    // Body text such as {"pm":"webview","pmmd":{"url":"u"}} yields
                    // presentationMode "webview" with metadata {url=u}. Plain text tokenizes to a
                    // non-object value and is ignored here.
                    Object json = new JSONTokener(body).nextValue();
                    JSONObject bodyjson = null ;
                    if (json instanceof JSONObject){
                        bodyjson = (JSONObject)json;
                    }
                    // An empty object "{}" is skipped, so mInfo stays null for it as well as for
                    // non-object bodies.
                    if(bodyjson!=null&&bodyjson.length()>0){
                        if(bodyjson.has("pm")){
                            presentationMode = bodyjson.optString("pm");
                            if (bodyjson.has("pmmd")){
                                JSONObject objectMetadata = bodyjson.optJSONObject("pmmd");
                                if(objectMetadata!=null){
                                    presentationModeMetadata = new HashMap<>();
                                    for (Iterator<String> iter = objectMetadata.keys();iter.hasNext();) {
                                        String key = iter.next();
                                        String val = objectMetadata.optString(key);
                                        presentationModeMetadata.put(key, val);
                                    }
                                }
                            }
                        }
                        this.mInfo = new MessageInfo(bodyjson);
                    }
                }catch (Exception e){
                }
            }else if (value != null){
                // A non-string "b", such as a number, is kept as its text. No presentation mode or
                // mInfo is derived from it.
                body = String.valueOf(value);
            }
        }

        if (!jObject.isNull("g"))
            groupID = jObject.getLong("g");
        if (!jObject.isNull("ack"))
            acknowledged = jObject.getInt("ack");
        if (!jObject.isNull("anc"))
            ancestorID = jObject.getLong("anc");
        if (!jObject.isNull("pr"))
            priority = jObject.getInt("pr");
        if (!jObject.isNull("de") )
            modify = jObject.getInt("de");
        if (!jObject.isNull("c") )
            deprecated = jObject.getString("c");
        // Epoch-millisecond longs become Date objects; the same applies to "dt", "pt" and "ut".
        if (!jObject.isNull("ct"))
            createdTime = new Date(jObject.getLong("ct"));
        if (!jObject.isNull("dt"))
            dynamicTime = new Date(jObject.getLong("dt"));
        if (!jObject.isNull("fe") )
            featured = jObject.getInt("fe");
        // optInt makes a missing "hi" or "ha" read as 0, which isHidden and isHideable report as
        // false.
        hidden = jObject.optInt("hi");
        hideable = jObject.optInt("ha");
        if (!jObject.isNull("i") )
            messageID = jObject.getLong("i");
        if (!jObject.isNull("li"))
            localID = jObject.getLong("li");

        if (!jObject.isNull("m") ) {

            // The list is created as soon as "m" is non-null. If "m" is neither an array nor an
            // object, the list stays empty rather than null.
            mediaIdentifierList = new ArrayList<>();
            Object o = jObject.get("m");
            if (o instanceof JSONArray)// Multiple media identifiers.
            {
                JSONArray mediaIIArray = (JSONArray)o;
                MediaIdentifier mediaIdentifier = null;
                int mediaCount = mediaIIArray.length();
                for (int count = 0; count < mediaCount; count++) {
                    // getJSONObject throws if an array element is not an object, which aborts the
                    // whole constructor.
                    mediaIdentifier = new MediaIdentifier(mediaIIArray.getJSONObject(count));
                    mediaIdentifierList.add(mediaIdentifier);

                    // If multiple medias.
                    String mediaClass = mediaIdentifier.getlMediaClass();
                    String mediaType = mediaIdentifier.getlMediaType();
                    // Re-mapping happens only while the result is 0 or 4, so an earlier 1, 2 or 3
                    // wins while a video result can still be replaced. For entries v/v then s/is,
                    // the result is 4 and then 1. For s/is then v/v, it stays 1. The final else
                    // assigns 0 only when the result is already 0, so an unknown entry never
                    // clears an earlier 4.
                    if (this.mediaType == 0 || this.mediaType == 4) {
                        if ("s".equals(mediaClass) && "is".equals(mediaType))
                            this.mediaType = 1;
                        else if ("m".equals(mediaClass) && "tm".equals(mediaType))
                            this.mediaType = 2;
                        else if ("b".equals(mediaClass) && "ab".equals(mediaType))
                            this.mediaType = 3;
                        else if ("v".equals(mediaClass) && "v".equals(mediaType))
                            this.mediaType = 4;
                        else if ("v".equals(mediaClass) && "y".equals(mediaType))
                            this.mediaType = 4;
                        else
                        if (this.mediaType == 0)
                            this.mediaType = 0;
                    }


                    // Keeps the running maximum of per-media vote counts; the earlier field
                    // comment traces an example.
                    if (mediaIdentifier.getNumVote() >= helpOutVoteNumMax) {
                        helpOutVoteNumMax = mediaIdentifier.getNumVote();
                    }


                }
            }
            else if(o instanceof JSONObject)// Single media identifier.
            {
                JSONObject mediaIIObject = (JSONObject)o;
                MediaIdentifier mediaIdentifier = new MediaIdentifier(mediaIIObject);
                mediaIdentifierList.add(mediaIdentifier);

                // If single media.
                if (this.mediaType == 0)
                {


                    String mediaClass = mediaIdentifier.getlMediaClass();
                    String mediaType = mediaIdentifier.getlMediaType();
                    if ("s".equals(mediaClass) && "is".equals(mediaType))
                        this.mediaType = 1;
                    else if ("m".equals(mediaClass) && "tm".equals(mediaType))
                        this.mediaType = 2;
                    else if ("b".equals(mediaClass) && "ab".equals(mediaType))
                        this.mediaType = 3;
                    else if ("v".equals(mediaClass) && "v".equals(mediaType))
                        this.mediaType = 4;
                    else if ("v".equals(mediaClass) && "y".equals(mediaType))
                        this.mediaType = 4;
                    else
                        this.mediaType = 0;
                }

            }
        }


        if (!jObject.isNull("mt") )
            meassgesType = jObject.getString("mt");
        if (!jObject.isNull("nd") )
            dislikedNumber = jObject.getInt("nd");
        if (!jObject.isNull("nl") )
            likedNumber = jObject.getInt("nl");
        if (!jObject.isNull("nr") )
            commentsNumber = jObject.getInt("nr");
        if (!jObject.isNull("nc"))
            chatCommentsNumber = jObject.getInt("nc");
        if (!jObject.isNull("ns") )
            savedNumber = jObject.getInt("ns");
        if (!jObject.isNull("nsh") )
            sharedNumber = jObject.getInt("nsh");
        if (!jObject.isNull("nto") )
            tryoutNumber = jObject.getInt("nto");
        if (!jObject.isNull("nv") )
            viewedNumber = jObject.getInt("nv");
        if (!jObject.isNull("po") )
            popularity = jObject.getDouble("po");
        if (!jObject.isNull("fs") )
            favoredStatus = jObject.getString("fs");
        if (!jObject.isNull("nf") )
            favoredNumber = jObject.getInt("nf");
        if (!jObject.isNull("pt") )
            publishedTime = new Date(jObject.getLong("pt"));
        if (!jObject.isNull("rp") )
            recentPopularity = jObject.getDouble("rp");
        if (!jObject.isNull("rpn") )
            uRecentPopularity = jObject.getDouble("rpn");
        if (!jObject.isNull("ti") )
            topicID = jObject.getInt("ti");
        if (!jObject.isNull("sc") )
            subCategory = jObject.getString("sc");
        if (!jObject.isNull("sk") )
            sortKey = jObject.getString("sk");
        if (!jObject.isNull("t") )
            title = jObject.getString("t");
        // lTopicID is filled from "rti", separately from topicID, which comes from "ti".
        if (!jObject.isNull("rti") )
        lTopicID = jObject.getInt("rti");
        // For a JSON value of 5 the result is 5, for "5" it is 0, and for 4294967301 it is 5,
        // because intValue keeps only the low 32 bits.
        if (!jObject.isNull("tti")) {
            Object value = jObject.get("tti");
            if (value instanceof Integer) {
                associatedTipID = (Integer) value;
            }else if (value instanceof Long){
                associatedTipID = ((Long)value).intValue();
            }else{
                associatedTipID = 0;
            }
        }


        if (!jObject.isNull("ut") )
            updateTime = new Date(jObject.getLong("ut"));
        if (!jObject.isNull("v") )
            visibility = jObject.getString("v");

        // The author record under "o" becomes userData. It is separate from userInfo, which is
        // never parsed.
        if (!jObject.isNull("o"))
            userData = new UserData(jObject.getJSONObject("o"));

        if (!jObject.isNull("ma") ) {
            // Delegates conversion of "ma" to the utility helper with
            // MessageAnnotationData.parseJSON as the per-element factory. The helper decides which
            // shapes of "ma" it accepts.
            messageAnnotationDataList = TrusperUtils.convertFromJSONArray(null, jObject.opt("ma"),
                    new TaJsonifyInterface.Instantiator<MessageAnnotationData>() {
                        @Override
                        public MessageAnnotationData onInstantiate(Object data) {
                            return MessageAnnotationData.parseJSON(data);
                        }
                    });

            if (messageAnnotationDataList != null && !messageAnnotationDataList.isEmpty()){
                messageAnnotationData = messageAnnotationDataList.get(0);
            }


        }
        if (!jObject.isNull("rm") ) {
            Object value = jObject.get("rm");
            attachMessageDataList = new ArrayList<MessageData>();
            // The single-object form parses the same JSON twice. As a result, attachMessageData
            // and the list's only element are separate but equal-content instances, unlike the
            // array form.
            if(value instanceof JSONObject){
                JSONObject jobj = (JSONObject)value;
                attachMessageData =  new MessageData(jobj);
                MessageData messageData = new MessageData(jobj);
                attachMessageDataList.add(messageData);

            }else if (value instanceof JSONArray){
                JSONArray array = (JSONArray)value;
                MessageData arrMessageData;
                for (int i = 0; i < array.length(); i++) {
                    // Each attached message goes through this same constructor, so its own "rm",
                    // "m" and other keys are parsed recursively.
                    arrMessageData = new MessageData(array.getJSONObject(i));
                    attachMessageDataList.add(arrMessageData);
                }
                // In the array form, attachMessageData is the same instance as the list's first
                // element. An empty array leaves it null.
                if (attachMessageDataList.size() > 0) {
                    attachMessageData = attachMessageDataList.get(0);
                }
            }
        }


        // Groups under "rg" follow the same single-object-or-array pattern as attached messages,
        // but no single-group field is kept.
        if (!jObject.isNull("rg") ) {

            Object value = jObject.get("rg");
            attachGroupDataList = new ArrayList<GroupData>();
            if(value instanceof JSONObject){
                JSONObject jobj = (JSONObject)value;
                GroupData groupData = new GroupData(jobj);
                attachGroupDataList.add(groupData);
            }else if (value instanceof JSONArray){
                JSONArray array = (JSONArray)value;
                GroupData arrGroupData;
                for (int i = 0; i < array.length(); i++) {
                    arrGroupData = new GroupData(array.getJSONObject(i));
                    attachGroupDataList.add(arrGroupData);
                }
            }
        }



        if (!jObject.isNull("spwd"))
            spwd = jObject.getBoolean("spwd");

        if (!jObject.isNull("ra") )
            reassignable = jObject.getInt("ra");

        if (!jObject.isNull("fa") )
            featurable = jObject.getInt("fa");

        if (!jObject.isNull("va") )
            votable = jObject.getInt("va");

        if (!jObject.isNull("rt") )
            retip = jObject.getInt("rt");

        if (!jObject.isNull("ss") )
            saveStatus = jObject.getInt("ss");

        if (!jObject.isNull("vs") ) {
            // Keeps the raw string and its enum form together. What fromString returns for unknown
            // text is decided by VoteStatus.
            voteStatus = jObject.getString("vs");
            voteStatusEnum = VoteStatus.fromString(jObject
                    .getString("vs"));
        }
        if (!jObject.isNull("sb") )
            subscribed = jObject.getInt("sb");

        if (!jObject.isNull("sa"))
            satisfied = jObject.getInt("sa");

        if (!jObject.isNull("mk") )
            read = jObject.getInt("mk");



        if (!jObject.isNull("tu")){
            Object value = jObject.get("tu");
            replyUserList = new ArrayList<UserData>();
            if(value instanceof JSONObject){
                JSONObject jobj = (JSONObject)value;
                UserData userData = new UserData(jobj);
                replyUserList.add(userData);
            }else if (value instanceof JSONArray){
                JSONArray array = (JSONArray)value;
                UserData arrUserData;
                for (int i = 0; i < array.length(); i++) {
                    arrUserData = new UserData(array.getJSONObject(i));
                    replyUserList.add(arrUserData);
                }
            }
        }

        if (!jObject.isNull("mu")){
            Object value = jObject.get("mu");
            replyManyUserList = new ArrayList<UserData>();
            if(value instanceof JSONObject){
                JSONObject jobj = (JSONObject)value;
                UserData userData = new UserData(jobj);
                replyManyUserList.add(userData);
            }else if (value instanceof JSONArray){
                JSONArray array = (JSONArray)value;
                UserData arrUserData;
                for (int i = 0; i < array.length(); i++) {
                    arrUserData = new UserData(array.getJSONObject(i));
                    replyManyUserList.add(arrUserData);
                }
            }


        }
        if (!jObject.isNull("cps") ){
            Object value = jObject.get("cps");

            campaigNames = new ArrayList<String>();
            if(value instanceof String){
                campaigNames.add((String) value);
            }else if (value instanceof String[]){
                String[] strArr = (String[])value;
                for (int i = 0; i < strArr.length;i++)
                    campaigNames.add(strArr[i]);
            }else if (value instanceof JSONArray){
                JSONArray nameArr = (JSONArray)value;
                for (int i = 0; i < nameArr.length();i++)
                    campaigNames.add(nameArr.getString(i));
            }
        }

        // "cpsd" can be a string of JSON, a String array or a JSON object. In every case
        // campaignData is created, possibly empty.
        if (!jObject.isNull("cpsd") ){

            Object value = jObject.get("cpsd");
            campaignData = new ArrayList<String>();

            if (value instanceof String) {
                try {
                    // The text must be a JSON object whose values are themselves JSON object text.
                    // If anything fails, the raw string goes into campaignData, and
                    // campaignMediaDataMap keeps whatever entries were added before the failure.
                    JSONObject jobj = new JSONObject((String) value);
                    campaignMediaDataMap = new HashMap<String, CampaignMediaData>();
                    for (Iterator<String> iter = jobj.keys();iter.hasNext();) {
                        String key = iter.next();
                        String val = jobj.getString(key);
                        JSONObject cpDottedJson =  new JSONObject(val);
                        CampaignMediaData campaignMediaData = new CampaignMediaData(cpDottedJson);
                        campaignMediaDataMap.put(key,campaignMediaData);
                    }
                } catch (Exception e) {
                    campaignData.add((String) value);
                }
            } else if (value instanceof String[]) {
                String[] strArr = (String[]) value;
                for (int i = 0; i < strArr.length; i++) {
                    campaignData.add(strArr[i]);
                }
            } else if (value instanceof JSONObject) {
                // Unlike the string form, parse errors in this branch are not caught, so they
                // surface as JSONException from the constructor.
                campaignMediaDataMap = new HashMap<String, CampaignMediaData>();
                JSONObject jobj = (JSONObject) value;
                for (Iterator<String> iter = jobj.keys();iter.hasNext();) {
                    String key = iter.next();
                    String val = jobj.getString(key);
                    JSONObject cpDottedJson =  new JSONObject(val);
                    CampaignMediaData campaignMediaData = new CampaignMediaData(cpDottedJson);
                    campaignMediaDataMap.put(key,campaignMediaData);
                }
            }
        }

        if (!jObject.isNull("su") ){
            helpOutVoteStatus = jObject.getString("su");
        }

        if (!jObject.isNull("af"))
            voteAge = jObject.getString("af");
        if (!jObject.isNull("fs") )
            favoredStatus = jObject.getString("fs");
        if (!jObject.isNull("pd")){
            perkData = new PerkData(jObject.getJSONObject("pd"));

        }
        if (!jObject.isNull("sh") )
            shoppableFlag = jObject.getInt("sh");

        if (!jObject.isNull("vei")) {
            JSONObject object = jObject.getJSONObject("vei");
            vendorItemData = new VendorItemData(object);
        }
        // Reads "mu" a second time into a new list, independent of replyManyUserList.
        if (!jObject.isNull("mu")){
            Object multipleObject = jObject.get("mu");

            messageUserList = new ArrayList<UserData>();
            if(multipleObject instanceof JSONObject){
                JSONObject jobj = (JSONObject)multipleObject;
                UserData userData = new UserData(jobj);
                messageUserList.add(userData);
            }else if (multipleObject instanceof JSONArray){
                JSONArray array = (JSONArray)multipleObject;
                UserData arrUserData;
                for (int i = 0; i < array.length(); i++) {
                    arrUserData = new UserData(array.getJSONObject(i));
                    messageUserList.add(arrUserData);
                }
            }
        }

        if (!jObject.isNull("vt")) {
            vTipFlag = jObject.getInt("vt");
        }
        if (!jObject.isNull("tg")) {
            tag = jObject.getString("tg");

            // oldTagIds is captured right after tag is parsed, so it reflects the tag ids exactly
            // as received.
            if (!TextUtils.isEmpty(tag)) {
                oldTagIds = getTagList();
            }
        }
        // Hash tags
        if (!jObject.isNull("ht")) {
            Object value = jObject.get("ht");
            hashTags = new ArrayList<String>();
            if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) value;
                String hashTag;
                for (int j = 0; j < jsonArray.length(); j++) {
                    // Each array item has '#' removed and is lowercased, so "#Food" becomes
                    // "food". Items that become empty, such as "#", are skipped.
                    hashTag = jsonArray.getString(j).replace("#", "").toLowerCase();
                    if (!TextUtils.isEmpty(hashTag)) {
                        hashTags.add(hashTag);
                    }
                }

            } else if (value instanceof String) {
                // The string form strips brackets and '#' but does not split on commas. "[#a, #b]"
                // therefore becomes the single entry "a, b".
                String hashTag = ((String) value).replace("[", "").replace("]", "").replace("#", "").toLowerCase();
                if (!TextUtils.isEmpty(hashTag)) {
                    hashTags.add(hashTag);
                }
            }
        }
        //Related item.
        if (!jObject.isNull("ri")) {
            JSONObject jSONObject = jObject.getJSONObject("ri");
            // Only "rid" inside "ri" is read. An "ri" without it leaves relatedItemDataList null.
            if (!jSONObject.isNull("rid")) {
                relatedItemDataList = new ArrayList<>();
                Object value = jSONObject.get("rid");
                RelatedItemData relatedItemData;
                if (value instanceof JSONObject) {
                    relatedItemDataList.add(new RelatedItemData((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) value;
                    for (int j = 0; j < jsonArray.length(); j++) {
                        relatedItemData = new RelatedItemData(jsonArray.getJSONObject(j));
                        relatedItemDataList.add(relatedItemData);
                    }
                }
            }
        }
        disclaimer = jObject.optString("dsc");
    }

    /**
     * Returns null for a null argument or for malformed JSON that raises JSONException. Runtime
     * exceptions from nested parsers are not caught.
     */
    public static MessageData parseJSON(JSONObject obj){
        try {
            MessageData data = null;
            if (obj != null){
                data = new MessageData(obj);
            }
            return data;
        } catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    public long getAncestorID() {
        return ancestorID;
    }

    public void setAncestorID(long ancestorID) {
        this.ancestorID = ancestorID;
    }



    public List<UserData> getReplyManyUserList() {
        return replyManyUserList;
    }

    public void setReplyManyUserList(List<UserData> replyManyUserList) {
        this.replyManyUserList = replyManyUserList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }




    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getVotable() {
        return votable;
    }

    public void setVotable(int votable) {
        this.votable = votable;
    }

    public int getModify() {
        return modify;
    }

    public void setModify(int modify) {
        this.modify = modify;
    }

    /**
     * True for any positive modify value, which comes from "de".
     */
    public boolean isEditable(){
        return modify > 0;
    }

    public boolean isSpwd() {
        return spwd;
    }

    public void setSpwd(boolean spwd) {
        this.spwd = spwd;
    }

    public int getRetip() {
        return retip;
    }

    public void setRetip(int retip) {
        this.retip = retip;
    }

    public int getAbuse() {
        return abuse;
    }

    public void setAbuse(int abuse) {
        this.abuse = abuse;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPresentationMode() {
        return presentationMode;
    }

    public void setPresentationMode(String presentationMode) {
        this.presentationMode = presentationMode;
    }

    public Map<String, String> getPresentationModeMetadata() {
        return presentationModeMetadata;
    }

    public void setPresentationModeMetadata(Map<String, String> presentationModeMetadata) {
        this.presentationModeMetadata = presentationModeMetadata;
    }

    public String getDeprecated() {
        return deprecated;
    }

    public void setDeprecated(String deprecated) {
        this.deprecated = deprecated;
    }

    /**
     * Returns dynamicTime whenever it is set, so this getter gives createdTime only when
     * dynamicTime is null.
     */
    @Deprecated
    public Date getCreatedTime() {
        if (dynamicTime != null){
            return dynamicTime;
        }
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getDynamicTime() {
        return dynamicTime;
    }

    public void setDynamicTime(Date dynamicTime) {
        this.dynamicTime = dynamicTime;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden(){
        return hidden > 0;
    }

    public int getHideable() {
        return hideable;
    }

    public void setHideable(int hideable) {
        this.hideable = hideable;
    }

    public boolean isHideable(){
        return hideable > 0;
    }

    public long getMessageID() {
        return messageID;
    }

    public void setMessageID(long messageID) {
        this.messageID = messageID;
    }

    public long getLocalID() {
        return localID;
    }

    public void setLocalID(long localID) {
        this.localID = localID;
    }

    public List<MediaIdentifier> getMediaIdentifierList() {
        return mediaIdentifierList;
    }

    public void setMediaIdentifierList(List<MediaIdentifier> mediaIdentifierList) {
        this.mediaIdentifierList = mediaIdentifierList;
    }

    public String getMeassgesType() {
        return meassgesType;
    }

    public void setMeassgesType(String meassgesType) {
        this.meassgesType = meassgesType;
    }

    public int getDislikedNumber() {
        return dislikedNumber;
    }

    public void setDislikedNumber(int dislikedNumber) {
        this.dislikedNumber = dislikedNumber;
    }

    public int getLikedNumber() {
        return likedNumber;
    }

    public void setLikedNumber(int likedNumber) {
        this.likedNumber = likedNumber;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    public void setCommentsNumber(int commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    public int getSavedNumber() {
        return savedNumber;
    }

    public void setSavedNumber(int savedNumber) {
        this.savedNumber = savedNumber;
    }

    public int getSharedNumber() {
        return sharedNumber;
    }

    public void setSharedNumber(int sharedNumber) {
        this.sharedNumber = sharedNumber;
    }

    public int getTryoutNumber() {
        return tryoutNumber;
    }

    public void setTryoutNumber(int tryoutNumber) {
        this.tryoutNumber = tryoutNumber;
    }

    public int getViewedNumber() {
        return viewedNumber;
    }

    public void setViewedNumber(int viewedNumber) {
        this.viewedNumber = viewedNumber;
    }


    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public double getPopularity() {
        return popularity;
    }

    public void setPopularity(double popularity) {
        this.popularity = popularity;
    }

    public Date getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(Date publishedTime) {
        this.publishedTime = publishedTime;
    }

    public double getRecentPopularity() {
        return recentPopularity;
    }

    public void setRecentPopularity(double recentPopularity) {
        this.recentPopularity = recentPopularity;
    }

    public double getuRecentPopularity() {
        return uRecentPopularity;
    }

    public void setuRecentPopularity(double uRecentPopularity) {
        this.uRecentPopularity = uRecentPopularity;
    }

    public int getTopicID() {
        return topicID;
    }

    public void setTopicID(int topicID) {
        this.topicID = topicID;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Stored text is left unchanged and only the returned copy has emojis removed. Null or empty
     * gives "". toJsonForPost sends the raw field, emojis included.
     */
    public String getTitle() {
        //Strip emojis from the title.
        if (!TextUtils.isEmpty(title)) {
            return EmojiParser.removeAllEmojis(title);
        } else {
            return "";
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getlTopicID() {
        return lTopicID;
    }

    public void setlTopicID(int lTopicID) {
        this.lTopicID = lTopicID;
    }

    public int getAssociatedTipID() {
        return associatedTipID;
    }

    public void setAssociatedTipID(int associatedTipID) {
        this.associatedTipID = associatedTipID;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Mutates the field: after the first call, "p" is stored as "Public", so later calls and any
     * serializer see the label. Unknown codes are returned unchanged.
     */
    @Deprecated
    public String getVisibility() {
        if (visibility != null && !"".equals(visibility)) {
            if ("p".equals(this.visibility))
                this.visibility = "Public";
            else if ("r".equals(this.visibility))
                this.visibility = "Comment";
            else if ("o".equals(this.visibility))
                this.visibility = "Private";
            else if ("f".equals(this.visibility))
                this.visibility = "Friends only";
        }
        return visibility;
    }

    /**
     * Works whether the field holds a code or a label. After getVisibility has turned "o" into
     * "Private", this still returns "o". Null gives "".
     */
    public String getOriginalVisibility() {
        if ("Public".equals(this.visibility))
            return "p";
        else if ("Comment".equals(this.visibility))
            return "r";
        else if ("Private".equals(this.visibility))
            return "o";
        else if ("Friends only".equals(this.visibility))
            return "f";
        else
            return visibility==null ? "" : visibility;
    }

    /**
     * Goes through getOriginalVisibility, so it works both before and after getVisibility has
     * replaced the code with a label.
     */
    public boolean isPrivate(){
        return "o".equals(getOriginalVisibility());
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public MessageAnnotationData getMessageAnnotationData() {
        return messageAnnotationData;
    }

    public void setMessageAnnotationData(MessageAnnotationData messageAnnotationData) {
        this.messageAnnotationData = messageAnnotationData;
    }

    public List<MessageAnnotationData> getMessageAnnotationDataList() {
        return messageAnnotationDataList;
    }

    public void setMessageAnnotationDataList(
            List<MessageAnnotationData> messageAnnotationDataList) {
        this.messageAnnotationDataList = messageAnnotationDataList;
    }

    public MessageInfo getmInfo() {
        return mInfo;
    }

    public void setmInfo(MessageInfo mInfo) {
        this.mInfo = mInfo;
    }

    public UserData getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserData userInfo) {
        this.userInfo = userInfo;
    }

    public int getReassignable() {
        return reassignable;
    }

    public void setReassignable(int reassignable) {
        this.reassignable = reassignable;
    }

    public int getFeaturable() {
        return featurable;
    }

    public void setFeaturable(int featurable) {
        this.featurable = featurable;
    }

    public MessageData getAttachMessageData() {
        return attachMessageData;
    }

    public void setAttachMessageData(MessageData attachMessageData) {
        this.attachMessageData = attachMessageData;
    }

    public List<MessageData> getAttachMessageDataList() {
        return attachMessageDataList;
    }

    public void setAttachMessageDataList(List<MessageData> attachMessageDataList) {
        this.attachMessageDataList = attachMessageDataList;
    }

    public List<GroupData> getAttachGroupDataList() {
        return attachGroupDataList;
    }

    public void setAttachGroupDataList(List<GroupData> attachGroupDataList) {
        this.attachGroupDataList = attachGroupDataList;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    public int getSatisfied() {
        return satisfied;
    }

    public void setSatisfied(int satisfied) {
        this.satisfied = satisfied;
    }

    public List<UserData> getReplyUserList() {
        return replyUserList;
    }

    public void setReplyUserList(List<UserData> replyUserList) {
        this.replyUserList = replyUserList;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(int acknowledged) {
        this.acknowledged = acknowledged;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public int getSaveStatus() {
        return saveStatus;
    }

    public void setSaveStatus(int saveStatus) {
        this.saveStatus = saveStatus;
    }

    @Deprecated
    public String getVoteStatus() {
        return voteStatus;
    }

    public VoteStatus getVoteStatusEnum() {return voteStatusEnum;}

    /**
     * Also re-derives voteStatusEnum from the string, so the two fields stay consistent.
     */
    @Deprecated
    public void setVoteStatus(String voteStatus) {
        this.voteStatus = voteStatus;
        this.voteStatusEnum = VoteStatus.fromString(voteStatus);
    }

    /**
     * Requires a non-null argument, because its toString() result becomes the string form.
     */
    public void setVoteStatus(VoteStatus voteStatusEnum){
        this.voteStatusEnum = voteStatusEnum;
        this.voteStatus = voteStatusEnum.toString();
    }

    public List<String> getCampaigNames() {
        return campaigNames;
    }

    public void setCampaigNames(List<String> campaigNames) {
        this.campaigNames = campaigNames;
    }

    public List<String> getCampaignData() {
        return campaignData;
    }

    public void setCampaignData(List<String> campaignData) {
        this.campaignData = campaignData;
    }

    public String getHelpOutVoteStatus() {
        return helpOutVoteStatus;
    }

    public void setHelpOutVoteStatus(String helpOutVoteStatus) {
        this.helpOutVoteStatus = helpOutVoteStatus;
    }

    public int getHelpOutVoteNumMax() {
        return helpOutVoteNumMax;
    }

    public void setHelpOutVoteNumMax(int helpOutVoteNumMax) {
        this.helpOutVoteNumMax = helpOutVoteNumMax;
    }

    public int getChatCommentsNumber() {
        return chatCommentsNumber;
    }

    public void setChatCommentsNumber(int chatCommentsNumber) {
        this.chatCommentsNumber = chatCommentsNumber;
    }

    public String getVoteAge() {
        return voteAge;
    }

    public void setVoteAge(String voteAge) {
        this.voteAge = voteAge;
    }

    public String getFavoredStatus() {
        return favoredStatus;
    }

    public void setFavoredStatus(String favoredStatus) {
        this.favoredStatus = favoredStatus;
    }

    public int getFavoredNumber() {
        return favoredNumber;
    }

    public void setFavoredNumber(int favoredNumber) {
        this.favoredNumber = favoredNumber;
    }

    public Map<String, CampaignMediaData> getCampaignMediaDataMap() {
        return campaignMediaDataMap;
    }

    public void setCampaignMediaDataMap(Map<String, CampaignMediaData> campaignMediaDataMap) {
        this.campaignMediaDataMap = campaignMediaDataMap;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public String getFavorStatus() {
        return favorStatus;
    }

    public void setFavorStatus(String favorStatus) {
        this.favorStatus = favorStatus;
    }

    public PerkData getPerkData() {
        return perkData;
    }

    public void setPerkData(PerkData perkData) {
        this.perkData = perkData;
    }

    public int getShoppableFlag() {
        return shoppableFlag;
    }

    public void setShoppableFlag(int shoppableFlag) {
        this.shoppableFlag = shoppableFlag;
    }

    public String getVoteMessage() {
        return voteMessage;
    }

    public void setVoteMessage(String voteMessage) {
        this.voteMessage = voteMessage;
    }

    public boolean isOpenVote() {
        return openVote;
    }

    public void setOpenVote(boolean openVote) {
        this.openVote = openVote;
    }


    public VendorItemData getVendorItemData() {
        return vendorItemData;
    }

    public void setVendorItemData(VendorItemData vendorItemData) {
        this.vendorItemData = vendorItemData;
    }

    public List<UserData> getMessageUserList() {
        return messageUserList;
    }

    public void setMessageUserList(List<UserData> messageUserList) {
        this.messageUserList = messageUserList;
    }

    public int getvTipFlag() {
        return vTipFlag;
    }

    public void setvTipFlag(int vTipFlag) {
        this.vTipFlag = vTipFlag;
    }

    public boolean isVTip() {
        return vTipFlag > 0;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Returns a new list each time, never null. For tag ["hab:12"," 7","x"] the result is
     * ["12","7"]: the prefix and spaces are trimmed and non-numeric items are dropped. Numbers are
     * normalized, so "007" becomes "7", and values outside the int range are dropped.
     */
    public ArrayList<String> getTagList() {
        ArrayList<String> tagList = new ArrayList<>();
        if (TextUtils.isEmpty(tag)) {
            return tagList;
        } else {
            String tgId;
            try {
                JSONArray jsonArray = new JSONArray(tag);
                if (jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        tgId = jsonArray.getString(j);
                        if (!TextUtils.isEmpty(tgId)) {
                            try {
                                tagList.add(String.valueOf(Integer.parseInt(tgId.replace("hab:", "").trim())));
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            } catch (JSONException jsonException) {
                // Used when tag is not array text: "hab:5" yields ["5"], while plain words yield
                // an empty list.
                if (tag instanceof String) {
                    try {
                        tagList.add(String.valueOf(Integer.parseInt(tag.replace("hab:", "").trim())));
                    } catch (NumberFormatException e) {
                    }
                }
            }
            return tagList;
        }
    }

    public List<String> getOldTagIds() {
        return oldTagIds;
    }

    public void setOldTagIds(List<String> oldTagIds) {
        this.oldTagIds = oldTagIds;
    }

    public ArrayList<String> getHashTags() {
        return hashTags;
    }

    public void setHashTags(ArrayList<String> hashTags) {
        this.hashTags = hashTags;
    }

    public List<RelatedItemData> getRelatedItemDataList() {
        return relatedItemDataList;
    }

    public void setRelatedItemDataList(List<RelatedItemData> relatedItemDataList) {
        this.relatedItemDataList = relatedItemDataList;
    }

    public long getTotalRewardEarned() {
        return totalRewardEarned;
    }

    public void setTotalRewardEarned(long totalRewardEarned) {
        this.totalRewardEarned = totalRewardEarned;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    /**
     * Builds {"md": {...}} for upload, or returns null if any put fails. Counters, ids other than
     * localID, and most flags are left out.
     */
    @Override
    public JSONObject toJsonForPost() {
        JSONObject json = new JSONObject();

        try {
            JSONObject dataJSON = new JSONObject();

            // "ti" may be overwritten below. With topicID 3 and lTopicID 9, the payload ends up
            // with ti 9 and rti 9.
            if (topicID != 0) {
                dataJSON.put("ti", topicID);
            }
            JSONObject bodyJSON = null;
            if (!TextUtils.isEmpty(body)){
                try{
                    // Only a body that tokenizes to a JSON object can be merged. Plain text stays
                    // in body and is used only if mInfo produces nothing.
                    Object json1 = new JSONTokener(body).nextValue();
                    if (json1 instanceof JSONObject){
                        bodyJSON = (JSONObject)json1;
                    }
                }catch (JSONException je){
                }
            }
            if (mInfo != null){
                JSONObject jsonTmp = mInfo.potting();
                if (jsonTmp != null){
                    if (bodyJSON == null){
                        bodyJSON = jsonTmp;
                    }else {
                        // Keys from mInfo.potting() overwrite same-named keys already in the body.
                        // putOpt skips null values, so those keys keep their body values.
                        for (Iterator<String> iter = jsonTmp.keys();iter.hasNext();){
                            String key = iter.next();
                            bodyJSON.putOpt(key, jsonTmp.opt(key));
                        }
                    }
                }
            }
            // When mInfo yields JSON but the body was plain text, "b" becomes the mInfo JSON alone
            // and the plain text is not sent.
            if (bodyJSON != null){
                dataJSON.put("b",bodyJSON.toString());
            }else if (!TextUtils.isEmpty(body)){
                dataJSON.put("b",body);
            }
            // A positive group id sends "g" and omits "v". Otherwise "v" is sent as the code, even
            // if the visibility field currently holds its label.
            if(groupID > 0)
                dataJSON.put("g",groupID);
            else
                dataJSON.put("v", visibility == null ? null : getOriginalVisibility());
            // Sends only the referenced message's id, wrapped as {"i": id}. attachMessageData is
            // preferred, otherwise the non-null first element of the list is used.
            if ((this.attachMessageData != null) || ((this.attachMessageDataList != null) && (!this.attachMessageDataList.isEmpty()) && (this.attachMessageDataList.get(0) != null))){
                long resourceMessageIdentifier = attachMessageData != null ? attachMessageData.getMessageID() : attachMessageDataList.get(0).getMessageID();
                JSONObject revJSON = new JSONObject();
                revJSON.put("i", resourceMessageIdentifier);
                dataJSON.put("rm", revJSON);
            }

            // These three keys are written on every post, even when their values are defaults.
            dataJSON.put("vt", vTipFlag);

            dataJSON.put("t", title);
            dataJSON.put("li", localID);
            if(lTopicID != 0) {
                dataJSON.put("rti", lTopicID);
                dataJSON.put("ti", lTopicID);
            }

            // Each media entry is serialized through its own toJSONObject in list order. An empty
            // list omits "m" entirely.
            if (mediaIdentifierList != null && !mediaIdentifierList.isEmpty()){
                JSONArray jsonArray = new JSONArray();
                for (MediaIdentifier media: mediaIdentifierList) {
                    jsonArray.put(media.toJSONObject());
                }
                dataJSON.put("m",jsonArray);
            }
            if (updateTime != null) {
                dataJSON.put("ut",updateTime.getTime());
            }
            if (!TextUtils.isEmpty(voteAge)) {
                dataJSON.put("af", voteAge);
            }
            if (!TextUtils.isEmpty(helpOutVoteStatus)){
                dataJSON.put("su",helpOutVoteStatus);
            }

            if (!TextUtils.isEmpty(tag)) {
                dataJSON.put("tg", tag);
            }
            // '#' is removed again in case callers added raw tags. If every tag is empty, the "ht"
            // key is left out.
            if (hashTags != null && !hashTags.isEmpty()){
                JSONArray jsonArray = new JSONArray();
                for (String tag: hashTags){
                    if (!TextUtils.isEmpty(tag)) {
                        jsonArray.put(tag.replace("#", ""));
                    }
                }
                if (jsonArray.length() > 0) {
                    dataJSON.put("ht", jsonArray);
                }
            }

            json.put("md", dataJSON);

        } catch (JSONException e) {
            return null;
        }

        return json;
    }

    /**
     * Gives the same payload as toJsonForPost.
     */
    public JSONObject toJsonForTip() {
        return toJsonForPost();
    }

    public String toJsonForDraft(){
        // A Gson round trip produces an independent copy, so stripping placeholder media below
        // leaves this instance's list untouched. If the copy fails, the result is Gson's text for
        // null.
        MessageData messageData = toMessageDataFromJson(TrusperUtils.getGson().toJson(this));
        if (messageData != null){
            messageData.removeDummyMedia(null);
        }
        return TrusperUtils.getGson().toJson(messageData);
    }

    /**
     * Returns null on malformed JSON. Other exceptions thrown by Gson are not caught.
     */
    public static MessageData toMessageDataFromJson(String json){
        try{
            return TrusperUtils.getGson().fromJson(json, MessageData.class);
        }catch (JsonSyntaxException je) {
            je.printStackTrace();
        }
        return null;
    }

    /**
     * Depends only on the "su" status text being non-empty; the votable int field plays no part.
     */
    public boolean isVotable() {
        return !TextUtils.isEmpty(getHelpOutVoteStatus());
    }

    public boolean hasTip(){
        // Looks only at the first attached message, which must be non-null and typed "t" in any
        // letter case.
        return getAttachMessageDataList() != null && !getAttachMessageDataList().isEmpty() && getAttachMessageDataList().get(0) != null && "t".equalsIgnoreCase(getAttachMessageDataList().get(0).getMeassgesType());
    }

    public boolean hasImage(){
        // True as soon as any attached message is typed "j" or "p", ignoring case.
        if(getAttachMessageDataList() != null) {
            MessageData messageData = null;
            for (int loop = 0; loop < getAttachMessageDataList().size(); loop++) {
                messageData = getAttachMessageDataList().get(loop);
                String messageType = messageData.getMeassgesType();
                if (!TextUtils.isEmpty(messageType) && (messageType.equalsIgnoreCase("j") || messageType.equalsIgnoreCase("p"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks only top-level media, for types "tp" or "mp". Nested media lists are not inspected.
     */
    public boolean hasProduct(){
        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            for (MediaIdentifier mi: mediaIdentifierList) {
                if ("tp".equals(mi.getlMediaType())
                        || "mp".equals(mi.getlMediaType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches top-level media and then one level of nested media for an attached product,
     * stopping at the first one found.
     */
    public boolean hasMPProduct(){
        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            for (MediaIdentifier mi: mediaIdentifierList) {
                if ((mi.getAssetProductData() != null && mi.getAssetProductData().getProduct() != null)) {
                    return true;
                }
                List<MediaIdentifier> tmplist = mi.getMediaIdentifierList();
                if (tmplist != null && tmplist.size() > 0) {
                    for (MediaIdentifier smi: tmplist
                            ) {
                        if (smi.getAssetProductData() != null && smi.getAssetProductData().getProduct() != null) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps product id to name for logging. A top-level product skips its own children through
     * continue, and a repeated id keeps the last name seen.
     */
    public HashMap<String, String> getMPProductsLogInfo(){
        HashMap<String, String> productInfoMap = new HashMap<>();
        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            for (MediaIdentifier mi: mediaIdentifierList) {
                if ((mi.getAssetProductData() != null && mi.getAssetProductData().getProduct() != null)) {
                    Product product = mi.getAssetProductData().getProduct();
                    productInfoMap.put(product.getId(),product.getName());
                    continue;
                }
                List<MediaIdentifier> tmplist = mi.getMediaIdentifierList();
                if (tmplist != null && tmplist.size() > 0) {
                    for (MediaIdentifier smi: tmplist
                            ) {
                        if (smi.getAssetProductData() != null && smi.getAssetProductData().getProduct() != null) {
                            Product product = smi.getAssetProductData().getProduct();
                            productInfoMap.put(product.getId(),product.getName());
                        }
                    }
                }
            }
        }
        return productInfoMap;
    }

    /**
     * Uses only the first media entry and returns null when the list is missing, empty or starts
     * with null.
     */
    public String getThumbnailImageUrl(){
        if(mediaIdentifierList != null && mediaIdentifierList.size() > 0 && mediaIdentifierList.get(0) != null){
            return mediaIdentifierList.get(0).getThumbnailURL();
        }
        return null;
    }

    public MediaIdentifier getFirstMedia(){
        if(mediaIdentifierList != null && mediaIdentifierList.size() > 0){
            return mediaIdentifierList.get(0);
        }
        return null;
    }

    /**
     * Returns the first entry whose media type is "v", otherwise falls back to the first entry
     * whatever its type. An entry of type "y" is not matched here.
     */
    public MediaIdentifier getFirstVideoMedia(){
        if(mediaIdentifierList != null && mediaIdentifierList.size() > 0){
            for (MediaIdentifier mi: mediaIdentifierList) {
                if("v".equals(mi.getlMediaType())) {
                    return mi;
                }
            }
            return mediaIdentifierList.get(0);
        }
        return null;
    }

    /**
     * The local list shadows the field. Each product entry is filtered in place before its
     * children are copied, so calling this method also changes the stored media.
     */
    public List<MediaIdentifier> getAllProductsMedia(){
        List<MediaIdentifier> mediaIdentifierList = new ArrayList<>();
        if (this.mediaIdentifierList != null && this.mediaIdentifierList.size() > 0) {
            for (MediaIdentifier mi: this.mediaIdentifierList) {
                if (("tp".equals(mi.getlMediaType()) || "mp".equals(mi.getlMediaType())) && mi.getMediaIdentifierList() != null){
                    mi.filterNotAvailableNonMPProducts();
                    mediaIdentifierList.addAll(mi.getMediaIdentifierList());
                }
            }
        }
        return mediaIdentifierList;
    }



    /**
     * Passing null means this message's own list. Placeholder entries are removed only from the
     * end and the loop stops at the first other entry, so [img, add, addProduct] becomes [img]
     * while [add, img] is unchanged.
     */
    public void removeDummyMedia(List<MediaIdentifier> mediaIdentifierList){
        if (mediaIdentifierList == null){
            mediaIdentifierList = this.mediaIdentifierList;
        }
        if (mediaIdentifierList != null){
            while (mediaIdentifierList.size() > 0) {
                MediaIdentifier mi = mediaIdentifierList.get(mediaIdentifierList.size() - 1);
                if (mi != null && (mi.pageType == TipPageType.TYPE_ADD || mi.pageType == TipPageType.TYPE_ADD_PRODUCT)) {
                    mediaIdentifierList.remove(mi);
                    continue;
                }
                break;
            }
        }
    }




    /**
     * The filter runs on every entry, and entries for which it returns true are removed through
     * the iterator so the loop stays valid.
     */
    public void removeNotAvailableProducts(){
        //if contains filtered products, remove media
        if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
            Iterator<MediaIdentifier> it = mediaIdentifierList.iterator();
            while (it.hasNext()) {
                MediaIdentifier m = it.next();
                if (m.filterNotAvailableNonMPProducts()) {
                    it.remove();
                }

            }
        }
    }



    /**
     * Counts top-level media plus their direct children, without going deeper. Ten entries with
     * nine children each give 10 + 90 = 100, which meets the threshold.
     */
    public boolean isVeryVeryLarge() {

        int numOfMedia = 0;
        if (mediaIdentifierList != null) {
            numOfMedia += mediaIdentifierList.size();
            for (MediaIdentifier mi : mediaIdentifierList) {
                if (mi != null && mi.getMediaIdentifierList() != null) {
                    numOfMedia += mi.getMediaIdentifierList().size();
                }
            }
        }
        return numOfMedia >= 100;
    }

    /**
     * Concatenates each media entry's own product list in media order, so duplicates across
     * entries are kept.
     */
    public List<Product> getAllMPProducts(){
        List<Product> productList = new ArrayList<>();
        if (null != mediaIdentifierList
                && mediaIdentifierList.size() > 0) {
            for (MediaIdentifier identifier : mediaIdentifierList) {
                List<Product> products = identifier.getAllMPProducts();
                if (null != products
                        && products.size() > 0) {
                    productList.addAll(products);
                }
            }
        }
        return productList;
    }

    /**
     * Returns "" when there is no mInfo; otherwise the result is whatever mInfo.getInfoStr()
     * returns.
     */
    public String getDescription() {
        String description = "";
        if (mInfo != null){
            description = mInfo.getInfoStr();
        }
        return description;
    }

    /**
     * Returns "" unless the mode is "webview" with metadata present. Metadata without a "url" key
     * gives null.
     */
    public String getPresentationWebviewModeUrl(){
        if ("webview".equalsIgnoreCase(presentationMode) && presentationModeMetadata != null){
            return presentationModeMetadata.get("url");
        }else{
            return "";
        }
    }


    /**
     * Vendor attachment parsed from "vei". vid carries JSON text that becomes either a product or
     * a shop, depending on vit.
     */
    static public class VendorItemData implements Serializable{

        public Shop shop;
        public Product product;
        public String vid;
        public String vt;
        public String vii;
        public String vit;

        public VendorItemData(){

        }

        /**
         * Unwraps a nested "vei" if one is present, so it accepts either the wrapper or the inner
         * object. optString turns missing keys into "".
         */
        public VendorItemData(JSONObject jsonObject){
            try {
                if (!jsonObject.isNull("vei")){
                    jsonObject = jsonObject.getJSONObject("vei");
                }
                vid = jsonObject.optString("vid");
                vt = jsonObject.optString("vt");
                vii = jsonObject.optString("vii");
                vit = jsonObject.optString("vit");
                parseVid();

                s1 = jsonObject.optString("s1");
                s2 = jsonObject.optString("s2");
                s3 = jsonObject.optString("s3");
                s4 = jsonObject.optString("s4");
                s5 = jsonObject.optString("s5");
                s6 = jsonObject.optString("s6");
                s7 = jsonObject.optString("s7");
                s8 = jsonObject.optString("s8");
                s9 = jsonObject.optString("s9");
                s10 = jsonObject.optString("s10");
            }catch (JSONException je) {
                je.printStackTrace();
            }
        }

        /**
         * vit "p" builds a Product and "s" builds a Shop from the vid JSON. Any other vit leaves
         * both null, and a parse error is only logged.
         */
        private void parseVid(){
            if (!TextUtils.isEmpty(vid)){
                try{
                    if ("p".equals(vit)){//product
                        product = new Product(new JSONObject(vid));
                    }else if ("s".equals(vit)){//shop
                        shop = new Shop(new JSONObject(vid));
                    }

                }catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

        /**
         * Writes the four vendor keys only when they are non-empty. product and shop are not
         * written, because the constructor rebuilds them from "vid".
         */
        public JSONObject toJSON(){
            JSONObject json = new JSONObject();
            try{
                if (!TextUtils.isEmpty(vid)){
                    json.put("vid",vid);
                }
                if (!TextUtils.isEmpty(vt)){
                    json.put("vt",vt);
                }
                if (!TextUtils.isEmpty(vii)){
                    json.put("vii",vii);
                }
                if (!TextUtils.isEmpty(vit)){
                    json.put("vit",vit);
                }
                if (!TextUtils.isEmpty("s1")){
                    json.put("s1",s1);
                }
                if (!TextUtils.isEmpty("s2")){
                    json.put("s2",s2);
                }
                if (!TextUtils.isEmpty("s3")){
                    json.put("s3",s3);
                }
                if (!TextUtils.isEmpty("s4")){
                    json.put("s4",s4);
                }
                if (!TextUtils.isEmpty("s5")){
                    json.put("s5",s5);
                }
                if (!TextUtils.isEmpty("s6")){
                    json.put("s6",s6);
                }
                if (!TextUtils.isEmpty("s7")){
                    json.put("s7",s7);
                }
                if (!TextUtils.isEmpty("s8")){
                    json.put("s8",s8);
                }
                if (!TextUtils.isEmpty("s9")){
                    json.put("s9",s9);
                }
                if (!TextUtils.isEmpty("s10")){
                    json.put("s10",s10);
                }
            }catch (JSONException je){
                je.printStackTrace();
            }
            return json;
        }

        /**
         * s1 through s10 are read from keys of the same names and are "" when absent after JSON
         * parsing.
         */
        public String s1;
        public String s2;
        public String s3;
        public String s4;
        public String s5;

        public String s6;
        public String s7;
        public String s8;

        public String s9;

        public String s10;
    }

}
