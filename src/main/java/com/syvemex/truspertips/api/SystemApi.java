/*
 * Collects the addresses the app calls as public static strings, plus two mutable token fields
 * shared across the process. Almost every app endpoint is built once, when the class is first
 * loaded, by joining the API host from BuildEnvironmentManager with a path. The share page URL
 * uses that manager's web server address instead, and the YouTube URLs append its key. The rest
 * are literals. Callers must replace each "{name}" placeholder before use; a string ending in "/"
 * takes a further path segment, and one with a query takes more parameters.
 */
package com.syvemex.truspertips.api;

import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;

/**
 * Holds no instance state; every member is static and read as SystemApi.NAME. Even the final
 * strings are not compile-time constants, because they depend on a value read at run time, so
 * callers read them from this class at run time and do not inline them.
 */
public class SystemApi {

    /**
     * Starts empty and, being public, static and non-final, is a single value shared by every
     * class that reads or assigns it; nothing in this class sets it.
     */
    public static String TOKEN_STR = "";

    /**
     * Also starts empty and is shared process-wide like TOKEN_STR; this class only declares it.
     */
    public static String lastInvalidToken = "";


    /**
     * Read once from the BuildEnvironmentManager singleton during class initialization. Every URL
     * below that concatenates it captures the value at that moment, so a later change to the
     * manager's address is not seen here. This field must stay declared above every initializer
     * that uses it. The initializers written as SystemApi.trusperAPIHost would still compile if
     * they came first, but they would read null and produce strings beginning "null/tp/...".
     */
    private static String trusperAPIHost = BuildEnvironmentManager.getInstance().getTeapotServerAddress();

    //Account and session
    public static final String TRUSPER_INITTIALIZATION = trusperAPIHost + "/tp/r1/a/mfe/ca/id";
    /**
     * Several constants below extend this same "/tp/r1/a/s" session path.
     */
    public static final String TRUSPER_LOGIN = trusperAPIHost + "/tp/r1/a/s";
    /**
     * Its query parameters are fixed in the string, so any parameter a caller adds must start with
     * "&", not "?".
     */
    public static final String TRUSPER_REGISTER = trusperAPIHost + "/tp/r1/a/s/r?ve=1&id=1";
    public static final String TRUSPER_PASSWORD_RESET = trusperAPIHost + "/tp/r1/a/s/rpr";
    /**
     * "{email}" must be replaced before sending. Because it sits in a query value, an address
     * containing "+" or "&" would alter the query unless percent-encoded.
     */
    public static final String TRUSPER_CHECK_EMAIL = trusperAPIHost + "/tp/r1/a/s/ceae?e={email}";
    /**
     * "{EMAIL}" is upper case, unlike the placeholder on TRUSPER_CHECK_EMAIL, so a replace call
     * written for one will not match the other.
     */
    public static final String TRUSPER_GET_CREDENTIALS_TYPES_FOR_EMAIL = trusperAPIHost + "/tp/r1/a/s/e/{EMAIL}/ct";
    /**
     * Holds the same string as TRUSPER_REGISTER_AS_GUEST_USER, so the two names give the same URL.
     */
    public static final String TRUSPER_LOGIN_AS_GUEST = trusperAPIHost + "/tp/r1/a/s/g";
    public static final String TRUSPER_REGISTER_AS_GUEST_USER = trusperAPIHost + "/tp/r1/a/s/g";
    public static final String TRUSPER_ADD_EMAIL_ADDRESS_TO_GUEST_USER = trusperAPIHost + "/tp/r1/a/s/g/e";
    /**
     * The user a referral (Muse) code belongs to; "{code}" is replaced by the code.
     */
    public static final String GET_USER_BY_REFERRAL_CODE = trusperAPIHost + "/tp/r1/a/vu/rc/{code}";
    /**
     * Links the signed-in user to the owner of the referral code sent as the body.
     */
    public static final String LINK_A_REFERRER = trusperAPIHost + "/tp/r1/a/vmp/inv/r";
    public static final String TRUSPER_CHECK_GUEST_USER =  trusperAPIHost + "/tp/r1/a/vmp/gu";
    /**
     * Differs from TRUSPER_LOGIN only by its trailing slash.
     */
    public static final String TRUSPER_LOGOUT = trusperAPIHost + "/tp/r1/a/s/";
    //search
    public static final String TRUSPER_SEARCH_REFERENCE = trusperAPIHost + "/tp/r1/a/vu/s?";
    /**
     * Ends with "/", so whatever is appended becomes the next path segment.
     */
    public static final String TRUSPER_SAVE_REFERENCE = trusperAPIHost + "/tp/r1/a/vmp/rf/";

    //Image
    public static final String TRUSPER_CREATE_ASSET = trusperAPIHost + "/tp/r1/as";

    //profile
    public static final String TRUSPER_GET_PROFILE = trusperAPIHost + "/tp/r1/a/vmp";
    /**
     * Same string as TRUSPER_GET_PROFILE; reading and saving the profile share one address.
     */
    public static final String TRUSPER_SAVE_PROFILE = trusperAPIHost + "/tp/r1/a/vmp";
    /**
     * Hard and soft deletion differ only in their last segment.
     */
    public static final String HARD_DELETE_MY_ACCOUNT = trusperAPIHost + "/tp/r1/a/vmp/hd";
    public static final String SOFT_DELETE_MY_ACCOUNT = trusperAPIHost + "/tp/r1/a/vmp/sd";

    //tips
    public static final String TRUSPER_TIPS_LIST = trusperAPIHost + "/tp/r1/a/vts?";
    /**
     * Still built at class load like the others, so existing references keep resolving; compilers
     * warn where it is used.
     */
    @Deprecated
    public static final String TRUSPER_TIPS_COUNT = trusperAPIHost + "/tp/r1/a/vts/c";
    public static final String TRUSPER_RETRIEVE_TOP_TIPS = trusperAPIHost + "/tp/r1/a/vts/tt";
    public static final String TRUSPER_RETRIEVE_TIP_SUMMARIES_WITH_COMMENTS = trusperAPIHost + "/tp/r1/a/vts/th";
    /**
     * This "/tp/r1/a/vt/" string backs many tip constants in the class, among them the related,
     * like, save, comment, share, delete and favor ones. Only the remainder each call site appends
     * tells them apart.
     */
    public static final String TRUSPER_GET_TIP_DETAIL = trusperAPIHost + "/tp/r1/a/vt/";
    /**
     * Ends in a slash so the path continues from here; PUT_TIP_THUMB holds the same string.
     */
    public static final String TRUSPER_GET_TIP_COMMENT = trusperAPIHost + "/tp/r1/a/vttt/";
    public static final String TRUSPER_GET_TIP_RELATED =trusperAPIHost + "/tp/r1/a/vt/";
    /**
     * "{productId}" sits inside the segment after "pim:", so only the placeholder is replaced and
     * the prefix stays.
     */
    public static final String TRUSPER_GET_INFORMATIONAL_TIP =trusperAPIHost + "/tp/r1/a/mt/tg/pim:{productId}/t";

    public static final String TRUSPER_PUT_TIP_LIKE =trusperAPIHost + "/tp/r1/a/vt/";
    public static final String TRUSPER_PUT_TIP_SAVE =trusperAPIHost + "/tp/r1/a/vt/";


    public static final String TRUSPER_POST_TIP_FLAG = trusperAPIHost + "/tp/r1//a/vt/";
    public static final String TRUSPER_POST_TIP_ADD_COMMENT = trusperAPIHost + "/tp/r1/a/vt/";

    //Interests
    public static final String TRUSPER_SAVE_MY_INTEREST = trusperAPIHost + "/tp/r1/a/mi/ei";
    /**
     * "si=1" is fixed in the string, so added parameters begin with "&".
     */
    public static final String TRUSPER_GET_MY_INTEREST = trusperAPIHost + "/tp/r1/a/mi/i?si=1";

    public static final String TRUSPER_POST_TIP_SHARE_FREIEND = trusperAPIHost + "/tp/r1/a/vt/";
    /**
     * Shares its "/tp/r1/a/vtr/" string with many request-thread constants below, including the
     * listen, flag, answered, delete, edit and share ones.
     */
    public static final String TRUSPER_POST_HELPOUT_SHARE_FREIEND = trusperAPIHost + "/tp/r1/a/vtr/";


    //Top Musers
    public static final String TRUSPER_GET_TOP_MUSES = trusperAPIHost + "/tp/r1/a/vu/rm";

    // using CSE (custom search engine)
    public static String GOOGLE_SEARCH_IMAGE ="https://www.googleapis.com/customsearch/v1?key=YOUR_SEARCH_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&searchType=image&imgSize=large";
    /**
     * The "types" value lists place types separated by %7C, the percent-encoded "|". Results are
     * ranked by distance, and the search position is not in the string, so it has to be added as a
     * further "&" parameter.
     */
    public static String GOOGLE_MAP_SELLER = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?&key=YOUR_PLACES_API_KEY&sensor=true&rankby=distance&types=amusement_park%7Cart_gallery%7Cbakery%7Cbar%7Cbeauty_salon%7Cbicycle_store%7Cbook_store%7Cbowling_alley%7Ccafe%7Ccar_repair%7Ccar_wash%7Cclothing_store%7Cflorist%7Cfurniture_store%7Cgym%7Chair_care%7Chome_goods_store%7Cjewelry_store%7Claundry%7Cliquor_store%7Cmuseum%7Cnight_club%7Cpet_store%7Cpharmacy%7Crestaurant%7Cschool%7Cshoe_store%7Cspa%7Cstore%7Cveterinary_care%7Czoo";
    /**
     * Unlike GOOGLE_MAP_SELLER, this one fixes a radius instead of ranking by distance and has no
     * type filter.
     */
    public static String GOOGLE_SEARCH_SELLER = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?&key=YOUR_PLACES_API_KEY&sensor=true&radius=50000";
    public static String GOOGLE_SELLER_DETAIL = "https://maps.googleapis.com/maps/api/place/details/json?sensor=true&key=YOUR_PLACES_API_KEY";
    public static String GOOGLE_SEARCH_CITY = "https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=true&key=YOUR_PLACES_API_KEY&types=geocode";
    /**
     * Uses plain http with a fixed sensor=false, unlike the https place URLs above; lookup
     * parameters are appended with "&".
     */
    public static String GOOGLE_SEARCH_LOCATION ="http://maps.google.com/maps/api/geocode/json?sensor=false";


    /**
     * The key is read once at class load and placed last, so search terms follow it as further "&"
     * parameters.
     */
    public static String YOUTUBE_SEARCH_VIDEO = "https://www.googleapis.com/youtube/v3/search?part=id,snippet&videoEmbeddable=true&videoSyndicated=true&type=video&key=" + BuildEnvironmentManager.getInstance().getYoutubeKey();
    public static String YOUTUBE_GET_VIDEO_DETAIL = "https://www.googleapis.com/youtube/v3/videos?id=HDzkaJOT_KI&part=id,contentDetails,statistics&key=" + BuildEnvironmentManager.getInstance().getYoutubeKey();
    /**
     * Ends with "?", so the first appended parameter has no leading "&"; for example,
     * PRODUCT_SEARCH + "q=x" gives ".../tp/r1/s/p?q=x".
     */
    public static String PRODUCT_SEARCH =  trusperAPIHost + "/tp/r1/s/p?";
    /**
     * This and the TMDB fields below start as empty strings and are non-final, so they can be
     * assigned at run time.
     */
    public static String ITUNES_SEARCH_MUSIC = "";
    public static String TMDB_SEARCH_MOVIE = "";
    public static String TMDB_MOVIE_DETAIL = "";
    public static String TMDB_SEARCH_TV = "";
    public static String TMDB_API_URL = "";
    public static String TMDB_API_KEY = "";
    /**
     * The two image bases differ only in their last path segment; the image path is appended to
     * either.
     */
    public static String TMDB_MU = "http://image.tmdb.org/t/p/w780";
    public static String TMDB_TU = "http://image.tmdb.org/t/p/w92";
    /**
     * The watch base takes the appended value as a query value; the embed base below takes it as a
     * path segment.
     */
    public static String YOUTUBT_DETAIL_URL = "https://www.youtube.com/watch?v=";
    public static String YOUTUBT_PLAY_URL = "https://www.youtube.com/embed/";
    /**
     * Empty and non-final, like the TMDB fields above.
     */
    public static String AMAZON_KEY = "";
    public static String AMAZON_COUNTRY_CODE = "";
    /**
     * Book search and book detail share "/tp/r1/s/su/", and both end with "?" so their parameters
     * follow directly.
     */
    public static String BOOK_SEARCH = trusperAPIHost + "/tp/r1/s/su/abs?";
    public static String BOOK_DETAIL = trusperAPIHost + "/tp/r1/s/su/abl?";


    // share URL
    public static String SHARE_FRIEND_TIP_TOKEN = trusperAPIHost + "/tp/r1/a/vt/";
    /**
     * Same string as SHARE_FRIEND_TIP_TOKEN, SHARE_NOTICE_SERVER and the tip base constants
     * further up.
     */
    public static String SHARE_TOKEN = trusperAPIHost + "/tp/r1/a/vt/";
	/**
	 * "{type}" must be replaced; the trailing "/t" stays.
	 */
	public static String GET_EXTERNAL_SHARE_CODE_TOKEN = trusperAPIHost + "/tp/r1/a/mfe/esc/{type}/t";
	/**
	 * The long URL is appended after "longUrl=", so it must be percent-encoded; an unencoded "&"
	 * in it would split off as a separate parameter.
	 */
	public static String SHARE_SHORT_URL = "https://api-ssl.bitly.com/v3/shorten?login=exampleuser&apiKey=YOUR_BITLY_API_KEY&format=json&longUrl=";
	/**
	 * Built from the web server address, not the API host, so it follows whatever web address the
	 * build environment supplies.
	 */
	public static String SHARE_URL = BuildEnvironmentManager.getInstance().getTeapotWebServerAddress() + "/tips/";
    public static String SHARE_NOTICE_SERVER =trusperAPIHost + "/tp/r1/a/vt/";
    /**
     * Uses the same "{productId}" placeholder name as TRUSPER_GET_INFORMATIONAL_TIP, so one
     * replace step serves both.
     */
    public static String SHARE_PRODUCT_NOTICE_SERVER = trusperAPIHost + "/tp/r1/a/p/{productId}/rs";

    /**
     * Search URL
     */
    public static String TIP_SEARCH = trusperAPIHost + "/tp/r1/s?alt=json&fmt=t";
    /**
     * The search URLs here already carry "alt=json", so their extra parameters start with "&".
     */
    public static String USER_SEARCH = trusperAPIHost + "/tp/r1/a/vu/s?alt=json";
    public static String TIP_SEARCH_SUGGESTION = trusperAPIHost + "/tp/r1/s/cs?alt=json&fmt=t";

    /**
     *  Add Tip URL
     */
    public static String TIP_QUOTA = trusperAPIHost + "/tp/r1/a/tr/tq?";
    /**
     * "vq=1" is fixed here, whereas TIP_QUOTA ends with "?".
     */
    public static String ADD_TIP =  trusperAPIHost + "/tp/r1/a/at?vq=1";
    public static String DEL_TIP=  trusperAPIHost + "/tp/r1/a/vt/";
    /**
     * "{tipId}" sits mid-path before a fixed query; replacing it leaves "?cmht=1" intact.
     */
    public static String EDIT_TIP = trusperAPIHost + "/tp/r1/a/at/{tipId}?cmht=1";
    public static String VERIFY_TIP = trusperAPIHost + "/tp/r1/a/at/li/";
    public static String MY_SAVE_TIPS = trusperAPIHost  + "/tp/r1/a/vmp/st?";
    /**
     * TIP_SEARCH without "fmt=t"; SEARCH_CHAT holds exactly this string too.
     */
    public static String SEARCH_MY_SAVE_TIPS = trusperAPIHost + "/tp/r1/s?alt=json";

    // image Asset
    public static String DELETE_ASSET = trusperAPIHost  + "/tp/r1/as/";


    public static String MESSAGE_USER_NUMBER = trusperAPIHost + "/tp/r1/a/vr/ni";
    public static String ACTIVITY_USER_NUMBER = trusperAPIHost + "/tp/r1/a/vi/nu?ac=1";
    /**
     * Requests several settings at once: the Constants keys are joined with "," after "/cs/", in
     * this order, with no trailing comma. With only keys "a" and "b" the URL would end "/cs/a,b".
     * Adding a setting means inserting its key and a separator into the chain.
     */
    public static String GET_USER_CONFIG = trusperAPIHost + "/tp/r1/a/vmp/cs/"+ Constants.USER_CONFIG_KEY_ACCEPTED_FRIEND_NOTIFICATION+","+
            Constants.USER_CONFIG_KEY_COMMENT_NOTIFICATION+","+
            Constants.USER_CONFIG_KEY_FRIEND_REQUEST_NOTIFICATION+","+
            Constants.USER_CONFIG_KEY_HELPOUT_NOTIFICATION + ","+
            Constants.USER_CONFIG_KEY_NPHT + ","+
            Constants.USER_CONFIG_KEY_TIPOFTHEDAY_NOTIFICATION+","+
            Constants.USER_CONFIG_KEY_REWARD_NOTIFICATION+","+
            Constants.USER_CONFIG_KEY_GROUP_NOTIFICATION+","+
            Constants.USER_CONFIG_KEY_TIP_NOTIFICATION;
    /**
     * Same "/cs/" base as GET_USER_CONFIG but without keys; whatever is appended selects the
     * settings.
     */
    public static String PUT_USER_CONFIG =  trusperAPIHost + "/tp/r1/a/vmp/cs/";
    public static String PUT_MODIFY_PASSWORD=  trusperAPIHost + "/tp/r1/a/vmp/c/p";
    public static String PUT_MODIFY_USER=  trusperAPIHost + "/tp/r1/a/vmp?ve=1";

    /**
     * Same path as MY_SAVE_TIPS but already carrying "alt=json". This one takes "&" parameters,
     * while MY_SAVE_TIPS takes them straight after "?".
     */
    public static String GET_MY_SAVED_TIP = trusperAPIHost + "/tp/r1/a/vmp/st?alt=json";
    public static String GET_MY_CREATED_TIP = trusperAPIHost + "/tp/r1/a/vmp/t";
    public static String GET_MY_LIKED_TIP = trusperAPIHost + "/tp/r1/a/vmp/lt?alt=json";
    public static String GET_MY_FRIENDS = trusperAPIHost + "/tp/r1/a/mf/f?alt=json";
    public static String FOLLOW_MENTORS = trusperAPIHost + "/tp/r1/a/mf/fom";
    public static String RECOMMEND_MENTORS = trusperAPIHost + "/tp/r1/a/mf/rm";
    public static String FOLLOW_USERS_IN_BULK = trusperAPIHost + "/tp/r1/a/mf/fub";
    public static String GET_MY_GROUPS = trusperAPIHost + "/tp/r1/a/vmp/g";
    public static String GET_MY_FOLLOWING = trusperAPIHost + "/tp/r1/a/vmp/fg?alt=json";
    public static String GET_MY_FOLLOWERS = trusperAPIHost + "/tp/r1/a/vmp/fd?alt=json";

    /**@deprecated use {@link #GET_USER_CREATED_TIPS}
     */
    @Deprecated
    public static String GET_OTHER_USER_CREATED_TIP = trusperAPIHost + "/tp/r1/a/vu/u/";
    /**
     * Equals the deprecated base above followed by "{id}/t". Replacing the placeholder gives the
     * path a caller would otherwise build by appending.
     */
    public static String GET_USER_CREATED_TIPS = trusperAPIHost + "/tp/r1/a/vu/u/{id}/t";

    /**
     * Same "/tp/r1/a/vu/u/" base as the deprecated user constants and the friend, following,
     * followers and follow-friend ones; each call site appends its own path.
     */
    public static String GET_OTHER_USER = trusperAPIHost + "/tp/r1/a/vu/u/";

    /**@deprecated use {@link #GET_USER_LIKED_TIPS}
     */
    @Deprecated
    public static  String GET_OTHER_USER_LIKED_TIP = trusperAPIHost + "/tp/r1/a/vu/u/";
    /**
     * Same pattern as GET_USER_CREATED_TIPS, with "lt" as the final segment.
     */
    public static String GET_USER_LIKED_TIPS =trusperAPIHost + "/tp/r1/a/vu/u/{id}/lt";

    /**
     * Ends with "?" after the "{id}" path, so parameters follow directly.
     */
    public static String GET_OTHER_USER_COLLECTIONS = trusperAPIHost + "/tp/r1/a/vu/u/{id}/fo?";
    public static String GET_OTHER_USER_REQUEST_THREADS = trusperAPIHost + "/tp/r1/a/vu/u/{id}/trth";
    public static String GET_OTHER_USER_FRIEND = trusperAPIHost + "/tp/r1/a/vu/u/";
    public static String GET_OTHER_USER_GROUPS = trusperAPIHost + "/tp/r1/a/vu/u/{id}/g?alt=json";
    public static String GET_OTHER_USER_FOLLOWING = trusperAPIHost + "/tp/r1/a/vu/u/";
	public static String GET_OTHER_USER_FOLLOWERS = trusperAPIHost + "/tp/r1/a/vu/u/";
	/**
	 * Both "{uid}" and "{cid}" must be replaced before the request.
	 */
	public static String GET_OTHER_USER_Challenge_Detail = trusperAPIHost + "/tp/r1/a/vu/u/{uid}/ch/{cid}";

    /**
     * Same string as TRUSPER_GET_TIP_COMMENT.
     */
    public static String PUT_TIP_THUMB=  trusperAPIHost + "/tp/r1/a/vttt/";
    public static String PUT_HELPOUT_COMMONT_THUMB=  trusperAPIHost + "/tp/r1/a/vtr/";

    /**
     * The prize catalog, profile mark, redeem and history constants all sit under "/tp/r1/a/tr";
     * this one ends in "?" for parameters.
     */
    public static String GET_PRIZE_CATALOG=  trusperAPIHost + "/tp/r1/a/tr/c?";
    public static String GET_PROFILE_MARK=  trusperAPIHost + "/tp/r1/a/tr";
    public static String POST_REWARD_REDEEM=  trusperAPIHost + "/tp/r1/a/tr/r/";
    public static String GET_REWARD_HISTORY = trusperAPIHost +"/tp/r1/a/tr/h?alt=json";

    public static String GET_TRUSPER_FB_USER = trusperAPIHost + "/tp/r1/a/vmp/ff?alt=json";
    /**
     * The "frr" value is fixed in the string; further parameters start with "&".
     */
    public static String GET_TRUSPER_USER = trusperAPIHost + "/tp/r1/a/mf/r?frr=fofbf,fof+";
    /**@deprecated use {@link #GET_FOLLOW_SUGGESTION}
     */
    @Deprecated
    public static String GET_TRUSPER_RECOMMEND_USER = trusperAPIHost + "/tp/r1/a/mf/r?frr=mc+";
	public static String GET_TRUSPER_FEATURED_USER = trusperAPIHost + "/tp/r1/a/vu/f";

    public static String POST_ADD_FRIEND =  trusperAPIHost + "/tp/r1/a/mf/fi";
    /**
     * "{id}" must be replaced, whereas POST_ADD_FRIEND takes no placeholder.
     */
    public static String PUT_ADD_FRIEND =  trusperAPIHost + "/tp/r1/a/vu/u/{id}/f";
    public static String POST_ADD_FB_FRIEND =  trusperAPIHost + "/tp/r1/a/mf/ffb";
    /**
     * This and the next three delete constants end in "/", so the entry to remove is appended as
     * the last segment.
     */
    public static String DELETE_TRUSPER_FRIEND =  trusperAPIHost +"/tp/r1/a/mf/f/";
    public static String DELETE_FB_FRIEND =  trusperAPIHost + "/tp/r1/a/mf/ffb/";
    public static String DELETE_PENDING_FRIEND =  trusperAPIHost + "/tp/r1/a/mf/iu/";
    public static String DELETE_PENDING_FB_FRIEND =  trusperAPIHost + "/tp/r1/a/mf/ifb/";

    public static String POST_FOLLOW_FRIEND =  trusperAPIHost +  "/tp/r1/a/vu/u/";

    /**
     * GET_GROUP_CHATS holds this exact string as well.
     */
    public static String GET_HELPOUT_TOPIC =  trusperAPIHost + "/tp/r1/a/vtr?alt=json";
    public static String GET_MY_HELPOUT =  trusperAPIHost + "/tp/r1/a/vmp/tr?alt=json";
    public static String GET_MY_TIP_REQUESTS_THREADS = trusperAPIHost + "/tp/r1/a/vmp/trth";
    /**
     * Ends in "/t/" so a path is appended; POST_HELPOUT_REPLY and POST_HELP_OUT_VOTE share this
     * string.
     */
    public static String GET_HELPOUT_DETAIL =  trusperAPIHost + "/tp/r1/a/vtr/t/";

    public static String GET_MY_STATUS = trusperAPIHost + "/tp/r1/a/vmp/rs?alt=json";
    public static String POST_FB_FRIEND_INVITATION = trusperAPIHost + "/tp/r1/a/mf/saf";
    public static String POST_MY_ACTIVITY = trusperAPIHost + "/tp/r1/a/vi/ia?alt=json";
    /**
     * Carries two fixed parameters, "alt=json" and "o=d"; added ones start with "&".
     */
    public static String GET_MY_MESSAGE = trusperAPIHost + "/tp/r1/a/vr/i?alt=json&o=d";
    /**
     * Same string as ANSWER_INBOUND_REQUEST.
     */
    public static String POST_FRIEND_REQUEST = trusperAPIHost + "/tp/r1/a/vr/i/";

    public static String POST_ADD_HELPOUT =  trusperAPIHost + "/tp/r1/a/vtr";
    /**
     * Same string as PUT_UPDATE_PHONE_NUMBER; the "-1" segment is part of the path, not a
     * placeholder.
     */
    public static String POST_REPORT_PERMISSION =  trusperAPIHost + "/tp/r1/a/mu/i/-1/c";
    /**
     * A literal host outside the build environment; the value for "app=" is appended.
     */
    public static String GET_GOOGLE_PLAY_ABOUT_VERSION_INFO = "https://androidquery.appspot.com/api/market?app=";

    public static String POST_BUY_PERK =  trusperAPIHost + "/tp/r1/a/tr/r/pk";
    public static String PUT_HELPOUT_ANSWERED =  trusperAPIHost + "/tp/r1/a/vtr/";
    public static String POST_HELPOUT_LISTEN =  trusperAPIHost + "/tp/r1/a/vtr/";
    public static String POST_HELPOUT_FLAG =  trusperAPIHost + "/tp/r1/a/vtr/";

    public static String POST_USE_ITEM_PERK = trusperAPIHost + "/tp/r1/a/vmp/acpk";
    public static String POST_USE_ITEM_PERK_TIP = trusperAPIHost + "/tp/r1/a/vt/";
    /**
     * Same "frr" value as the deprecated GET_TRUSPER_RECOMMEND_USER plus an "n" parameter, so
     * adding "n" again would send it twice.
     */
    public static String GET_FOLLOW_SUGGESTION = trusperAPIHost + "/tp/r1/a/mf/r?frr=mc+&n=30";




    public static String DELETE_HELPOUT = trusperAPIHost + "/tp/r1/a/vtr/";
    public static String POST_HELPOUT_REPLY = trusperAPIHost + "/tp/r1/a/vtr/t/";
    public static String POST_EDIT_HELPOUT = trusperAPIHost + "/tp/r1/a/vtr/";

    /**
     * Same string as GET_HELPOUT_SHARE_TOKEN; only the appended remainder tells the two apart.
     */
    public static String GET_HELPOUT_SHARE_TICKET = trusperAPIHost + "/tp/r1/a/vtr/";
    public static String GET_HELPOUT_SHARE_TOKEN = trusperAPIHost + "/tp/r1/a/vtr/";


    /**
     * "am=1" is fixed here; GET_MY_BADGE_COUNT is the same path without it.
     */
    public static String GET_BADGE = trusperAPIHost + "/tp/r1/a/vmp/bc?am=1";
    /**
     * Identical to GET_ALL_PAST_TIP, so current and past results can differ only through appended
     * parameters.
     */
    public static String GET_ALL_CURRENT_TIP = trusperAPIHost + "/tp/r1/a/vu/a?alt=json";
    public static String GET_ALL_PAST_TIP =trusperAPIHost +  "/tp/r1/a/vu/a?alt=json";
    /**
     * Ends in "/" for a further segment.
     */
    public static String GET_TOPIC_PAST_OR_CURRENT_TIP=  trusperAPIHost +"/tp/r1/a/vmp/lbt/";

    public static String POST_GCMTOKEN=  trusperAPIHost +"/tp/r1/a/mdni/a";
    public static String GET_SHARE_URL=  trusperAPIHost +"/tp/r1/a/mf/fil";
    public static String POST_HELP_OUT_VOTE=  trusperAPIHost +"/tp/r1/a/vtr/t/";
    /**
     * Puts "{id}" mid-path, whereas POST_HELP_OUT_VOTE takes an appended path after "/t/".
     */
    public static String POST_HELP_OUT_VOTE_WITHOUT_COMMENT=  trusperAPIHost +"/tp/r1/a/vtr/{id}/va";

    public static String POST_PHONE_VERIFICATION_CODE = trusperAPIHost +"/tp/r1/a/s/rvc/";
	public static String REPORT_APP_USAGE = trusperAPIHost +"/tp/r1/a/vmp/au";
	public static String GET_CREADENTIALS = trusperAPIHost +"/tp/r1/a/vmp/c";
    public static String PUT_UPDATE_PHONE_NUMBER = trusperAPIHost +"/tp/r1/a/mu/i/-1/c";
	public static String POST_REPORT_SERVER_RESPONSE = trusperAPIHost +"/tp/r1/a/mfe/ar";
	/**
	 * The tryout constants from here through ADD_TIP_TRYOUT fill "{id}" in place; the exception is
	 * DELETE_TRYOUT, which ends in "/" for appending.
	 */
	public static String RETRIEVE_TIP_TRYOUT_SUMMARIES = trusperAPIHost +"/tp/r1/a/vto/t/{id}/tos";
	public static String GET_TRYOUT_COMMENT_THREAD = trusperAPIHost +"/tp/r1/a/vto/toc/{id}/th";
	public static String GET_TRYOUT_THREAD = trusperAPIHost +"/tp/r1/a/vto/to/{id}/th";
	public static String DELETE_TRYOUT = trusperAPIHost +"/tp/r1/a/vto/to/";
	public static String VOTE_ON_TRYOUT = trusperAPIHost +"/tp/r1/a/vto/{id}/vs";
	public static String MODIFY_TRYOUT = trusperAPIHost +"/tp/r1/a/vto/to/{id}";
	/**
	 * "?" follows the filled-in path, so parameters come straight after it.
	 */
	public static String REPORT_SHARE_ACTION = trusperAPIHost +"/tp/r1/a/vto/{id}/rs?";
	public static String GET_UNIQUE_SHARING_CODE = trusperAPIHost +"/tp/r1/a/vto/{id}/usc";
	public static String ADD_TIP_TRYOUT = trusperAPIHost +"/tp/r1/a/vto/t/{id}";
	/**
	 * A fixed address not taken from BuildEnvironmentManager, so unlike SHARE_URL it does not
	 * change with the build environment.
	 */
	public static String IT_WORK_SHARE_URL = "http://www.tipsapp.example/tryout/";
	public static String RETRIEVE_MY_CONVERSATION_SUMMARIES = trusperAPIHost +"/tp/r1/a/vtr/trcs";

	public static String GET_ALL_FEATURE_TOPIC =  trusperAPIHost + "/tp/r1/a/mtt/fc";
	public static String PUT_VOTE_ON_HELPOUT =  trusperAPIHost + "/tp/r1/a/vtr/{id}/v";
	public static String SEARCH_CHAT =  trusperAPIHost + "/tp/r1/s?alt=json";

	public static String ANSWER_INBOUND_REQUEST = trusperAPIHost + "/tp/r1/a/vr/i/";

	/**
	 * Social-feed threads add "/sf" before the same "/th" ending.
	 */
	public static String RETRIEVE_TIP_REQUEST_THREADS =  trusperAPIHost + "/tp/r1/a/vtr/th";
	public static String RETRIEVE_SOCIAL_FEED_TIP_REQUEST_THREADS =  trusperAPIHost + "/tp/r1/a/vtr/sf/th";


    // group
    public static String ACCEPT_PENDING_USER = trusperAPIHost + "/tp/r1/a/vg/g/{gid}/pu/{uid}/a";
    /**
     * Ends in "/"; the constants below that address a single group use "/vg/g/" plus a
     * placeholder.
     */
    public static String CREATE_NEW_GROUP = trusperAPIHost + "/tp/r1/a/vg/";
    public static String GET_ALL_GROUPS = trusperAPIHost + "/tp/r1/a/vg/a?alt=json";
    public static String GET_GROUP_INVITE_LINK = trusperAPIHost + "/tp/r1/a/vg/g/{id}/gil";
    /**
     * "ihf=1" is fixed after the "{id}" segment.
     */
    public static String GET_GROUP_PROFILE_DATA = trusperAPIHost + "/tp/r1/a/vg/g/{id}?ihf=1";
    public static String GET_MEMBERS = trusperAPIHost + "/tp/r1/a/vg/g/{id}/u?alt=json";
    public static String GET_PENDING_USERS = trusperAPIHost + "/tp/r1/a/vg/g/{id}/pu?alt=json";
    public static String INVITE_TO_GROUP = trusperAPIHost + "/tp/r1/a/vg/g/{id}/iu";
    public static String INVITE_TO_GROUP_IN_BULK = trusperAPIHost + "/tp/r1/a/vg/g/{id}/iub";
    /**
     * "{gid}" and "{uid}" must both be replaced; ACCEPT_PENDING_USER uses the same two names.
     */
    public static String LEAVE_GROUP = trusperAPIHost + "/tp/r1/a/vg/g/{gid}/u/{uid}";
    public static String MODIFY_GROUP = trusperAPIHost + "/tp/r1/a/vg/g/{id}";
    public static String REQUEST_TO_CREATE_NEW_GROUP = trusperAPIHost + "/tp/r1/a/vg/gr";
    /**
     * Same path as GET_PENDING_USERS without "?alt=json".
     */
    public static String REQUEST_TO_JOIN_GROUP = trusperAPIHost + "/tp/r1/a/vg/g/{id}/pu";
    public static String GET_GROUP_CHATS = trusperAPIHost + "/tp/r1/a/vtr?alt=json";
    public static String GET_GROUP_TIPS = trusperAPIHost + "/tp/r1/a/vg/g/{id}/t?alt=json";
    public static String REPOST_GROUP_WITH_COMMENT = trusperAPIHost + "/tp/r1/a/vg/g/{id}/rc";
    public static String SEARCH_GROUPS = trusperAPIHost + "/tp/r1/a/vg/s?alt=json";

    /**
     * Deleting a group and reassigning its owner use "/mg/", while the other group calls use
     * "/vg/".
     */
    public static String DELETE_GROUP = trusperAPIHost + "/tp/r1/a/mg/g/{id}";
    public static String REASSIGN_GROUP_OWNER = trusperAPIHost + "/tp/r1/a/mg/g/{id}/rgo";

    public static String REPORT_TRACKING_DATA = trusperAPIHost +"/tp/r1/a/mfe/rtd";
    /**
     * A trailing slash follows "{template}" and stays after replacement.
     */
    public static String GET_TEMPLATE_DATA = trusperAPIHost +"/tp/r1/a/mfe/td/{template}/";
	/**
	 * "{link}" is the last segment, so a value containing "/" would add path segments unless
	 * encoded.
	 */
	public static String GET_EXTERNAL_SHARE_LINK = trusperAPIHost +"/tp/r1/a/mfe/esl/{link}";

    /**
     * The qualified reference reads the same host field as the unqualified ones above.
     */
    public static final String GET_MY_FAVORED_TIPS = SystemApi.trusperAPIHost + "/tp/r1/a/vmp/fvt?alt=json";
    /**
     * Same tip base string as TRUSPER_GET_TIP_DETAIL.
     */
    public static final String PUT_TIP_FAVOR_STATE = SystemApi.trusperAPIHost + "/tp/r1/a/vt/";

    /**
     * The invite constants share "/tp/r1/a/vmp/inv"; LINK_A_REFERRER extends it with "/r".
     */
    public static final String GET_MY_INVITE_DATA = SystemApi.trusperAPIHost + "/tp/r1/a/vmp/inv";
    public static final String GET_MY_INVITED_USERS = SystemApi.trusperAPIHost + "/tp/r1/a/vmp/inv/u";
    public static final String GET_MY_DESCENDANTS_INVITED_USERS = SystemApi.trusperAPIHost + "/tp/r1/a/vmp/inv/du";
    public static final String GET_MY_FOLDERS = SystemApi.trusperAPIHost + "/tp/r1/a/vmp/fo";
    /**
     * Same path as GET_BADGE without its "am=1" parameter.
     */
    public static final String GET_MY_BADGE_COUNT = SystemApi.trusperAPIHost + "/tp/r1/a/vmp/bc";

    public static final String GET_PERK = SystemApi.trusperAPIHost + "/tp/r1/a/tr/pk/{id}";

    public static final String GET_MY_REWARD_INVITE_HISTORY = SystemApi.trusperAPIHost + "/tp/r1/a/tr/h/inv";

    /**
     * Same string as the other "/vtr/" request-thread constants, such as POST_HELPOUT_FLAG.
     */
    public static final String SHARE_CHAT_NOTICE_SERVER = trusperAPIHost +"/tp/r1/a/vtr/";

    public static final String CHECK_IN_FOR_DAY = trusperAPIHost +"/tp/r1/a/vmp/cifd";

    /**
     * Equals VIEW_FOLDER_GET_TIPS_IN_FOLDER; both need "{fid}" replaced.
     */
    public static final String VIEW_FOLDER_ADD_TIP_TO_FOLDER = trusperAPIHost +"/tp/r1/a/vf/f/{fid}/i/t";
    public static final String VIEW_FOLDER_CREATE_NEW_FOLDER = trusperAPIHost +"/tp/r1/a/vf/f";
    public static final String VIEW_FOLDER_DELETE_FOLDER = trusperAPIHost +"/tp/r1/a/vf/f/{fid}";
    /**
     * Needs both "{fid}" and "{tid}" replaced.
     */
    public static final String VIEW_FOLDER_DELETE_TIP_FROM_FOLDER = trusperAPIHost +"/tp/r1/a/vf/f/{fid}/i/t/{tid}";
    /**
     * Same string as VIEW_FOLDER_DELETE_FOLDER and VIEW_FOLDER_MODIFY_FOLDER.
     */
    public static final String VIEW_FOLDER_GET_FOLDER_DATA = trusperAPIHost +"/tp/r1/a/vf/f/{fid}";
    public static final String VIEW_FOLDER_GET_TIPS_IN_FOLDER = trusperAPIHost +"/tp/r1/a/vf/f/{fid}/i/t";
    public static final String VIEW_FOLDER_MODIFY_FOLDER = trusperAPIHost +"/tp/r1/a/vf/f/{fid}";
    /**
     * Uses "{id}" rather than "{fid}", so a replacement written for the other folder constants
     * will not fill this one.
     */
    public static final String VIEW_FOLDER_REPORT_SHARE_ACTION = trusperAPIHost +"/tp/r1/a/vf/f/{id}/sa";
    public static final String VIEW_FOLDER_SEARCH_FOLDERS = trusperAPIHost +"/tp/r1/a/vf/s?";
    public static final String VIEW_FOLDER_SET_FAVOR_STATUS = trusperAPIHost +"/tp/r1/a/vf/f/{fid}/fs";
    /**
     * The TIP_SEARCH base without fixed parameters, ending in "?".
     */
    public static final String VIEW_FOLDER_SEARCH_TIP_FROM_FOLDER = trusperAPIHost +"/tp/r1/s?";

    public static final String GET_ALL_THEMES = trusperAPIHost +"/tp/r1/a/vth/th/a";
   	public static final String GET_THEME_DATA = trusperAPIHost + "/tp/r1/a/vth/th/i/{id}";
   	
   	/**
   	 * Same string as VIEW_CHANNEL_GET_CHANNEL_ITEMS; it uses "{id}", while the participant
   	 * constant below uses "{cid}".
   	 */
   	public static final String VIEW_CHANNEL_ADD_CHANNEL_ITEM = trusperAPIHost + "/tp/r1/a/vchn/c/{id}/ci";
   	public static final String VIEW_CHANNEL_ADD_PARTICIPANT_TO_CHANNEL = trusperAPIHost + "/tp/r1/a/vchn/c/{cid}/pa";
   	public static final String VIEW_CHANNEL_CREATE_DIRECT_SCOPED_CHANNEL = trusperAPIHost + "/tp/r1/a/vchn/dsc";
   	public static final String VIEW_CHANNEL_GET_CHANNEL_ITEMS = trusperAPIHost + "/tp/r1/a/vchn/c/{id}/ci";
   	public static final String VIEW_CHANNEL_GET_MY_CHANNELS = trusperAPIHost + "/tp/r1/a/vchn/mc";
	public static final String VIEW_CHANNEL_GET_UNREAD_NUMBERS = trusperAPIHost + "/tp/r1/a/vchn/nurci";

	@Deprecated
   	public static final String VIEW_CHANNEL_GET_MY_MOST_RECENT_RECEIVED_CHANNEL_ITEM_TIME = trusperAPIHost + "/tp/r1/a/vchn/mcit";
   	
   	/**
   	 * Challenge message constants use "/chm/", while challenge constants use "/ch/".
   	 */
   	public static final String VIEW_CHALLENGES_ADD_CHALLENGE_MESSAGE_RESPONSE = trusperAPIHost + "/tp/r1/a/vch/chm/{id}";
	public static final String VIEW_CHALLENGES_GET_MY_CHALLENGES = trusperAPIHost + "/tp/r1/a/vch/ch";
	public static final String VIEW_CHALLENGES_GET_CHALLENGES_DETAIL = trusperAPIHost + "/tp/r1/a/vch/ch/{id}";
	public static final String VIEW_CHALLENGES_GET_MY_CHALLENGE_HISTORY = trusperAPIHost + "/tp/r1/a/vch/ch/{id}/h";
	public static final String VIEW_CHALLENGES_GET_MY_PARTICIPATING_FRIENDS = trusperAPIHost + "/tp/r1/a/vch/ch/{id}/f";
	/**
	 * Same template as VIEW_CHALLENGES_UNCOMPLETE_EXERCISE; both need "{cid}" and "{eid}"
	 * replaced.
	 */
	public static final String VIEW_CHALLENGES_COMPLETE_EXERCISE = trusperAPIHost + "/tp/r1/a/vch/ch/{cid}/ce/{eid}";
	public static final String VIEW_CHALLENGES_RETRIEVE_CHALLENGE_MESSAGE_THREAD = trusperAPIHost + "/tp/r1/a/vch/chm/{id}/th";
	public static final String VIEW_CHALLENGES_INVITE_FRIENDS = trusperAPIHost + "/tp/r1/a/vch/ch/{id}/iu";
	public static final String VIEW_CHALLENGES_UNCOMPLETE_EXERCISE = trusperAPIHost + "/tp/r1/a/vch/ch/{cid}/ce/{eid}";
	

	public static final String VIEW_USERS_GET_ALL_USERS = trusperAPIHost + "/tp/r1/a/vu/a";
	/**
	 * The value replacing "{addr}", like "{num}" below, forms a path segment, so characters such
	 * as "/" need percent-encoding.
	 */
	public static final String VIEW_USERS_GET_PROFILE_DATA_BY_EMAIL_ADDRESS = trusperAPIHost + "/tp/r1/a/vu/e/{addr}/p";
	public static final String VIEW_USERS_GET_PROFILE_DATA_BY_MOBILE_NUMBER = trusperAPIHost + "/tp/r1/a/vu/mp/{num}/p";
	
	public static final String BLOCK_USER = trusperAPIHost+"/tp/r1/a/vmp/ub/i";
	/**
	 * BLOCK_USER followed by "/{uid}".
	 */
	public static final String UNBLOCK_USER = trusperAPIHost+"/tp/r1/a/vmp/ub/i/{uid}";

	public static final String HABIT_TAGS = trusperAPIHost + "/tp/r1/a/mt/t/{tipId}/hab";

	/**
	 * Both survey constants take "{survey}"; the response path inserts "mr/" before "s/".
	 */
	public static final String SURVEY_GET = trusperAPIHost + "/tp/r1/a/su/s/{survey}";
	public static final String SURVEY_RESPONSE = trusperAPIHost + "/tp/r1/a/su/mr/s/{survey}";

}
