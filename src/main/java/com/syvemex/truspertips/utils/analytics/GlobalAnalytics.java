/*
 * Sends the app's analytics calls to a fixed list of provider objects, and holds tables that pair
 * each event key and user-property key with a display label. A single shared instance is built by
 * getInstance, which runs setup once. Outside the "s" build environment, setup fills eventMap and
 * the typed user-property maps and registers four provider singletons. The log, logRevenue,
 * logOrderRevenue, setUserProperties and reset methods then call the same method on every
 * provider, in registration order; several of them first drop some inputs or write a debug line
 * through LogUtils. The getters hand the maps out as live objects, and this class never reads them
 * itself.
 */
package com.syvemex.truspertips.utils.analytics;

import android.text.TextUtils;

import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the same AnalyticsInterface as the providers it holds, so callers can use the
 * dispatcher where a single provider is expected. Most interface methods here loop over
 * analyticsProviders and pass their arguments on, sometimes after filtering them.
 */
public class GlobalAnalytics implements AnalyticsInterface {

    /**
     * Shared instance, created lazily by getInstance. It stays null until the first getInstance
     * call and then keeps pointing at the same object, since nothing in this class assigns it
     * again.
     */
    private static GlobalAnalytics instance;
    /**
     * Log tag given to every LogUtils.d call here; getSimpleName turns it into "GlobalAnalytics".
     */
    private String TAG = GlobalAnalytics.class.getSimpleName();
    /**
     * Providers that every forwarding method loops over, in insertion order. Only setup adds to
     * this list. In the "s" environment it stays empty, so each forwarding loop runs zero times
     * and a call does nothing beyond its debug line.
     */
    private List<AnalyticsInterface> analyticsProviders = new ArrayList<AnalyticsInterface>();
    /**
     * Maps each event key to its display label, e.g. the key "VIEW_TIP_DETAIL" to "View Tip
     * Detail". Only setupEventMap fills it; getEventMap hands it out, and nothing else in this
     * class reads it.
     */
    private HashMap<String, String> eventMap =
            new HashMap<String, String>();
    /**
     * User-property keys grouped under the string type, with their labels. setupUserPropertiesMaps
     * puts each UserProperties key into exactly one of these typed maps, so the map a key sits in
     * records its type; 15 keys land here.
     */
    private HashMap<String, String> stringTypeUserPropertiesMap =
            new HashMap<String, String>();
    /**
     * Integer-typed group, e.g. NUM_FOLLOWERS to "Num Followers"; 11 keys land here after setup.
     */
    private HashMap<String, String> integerTypeUserPropertiesMap =
            new HashMap<String, String>();
    /**
     * Long-typed group; its three keys are LAST_APP_LAUNCH_DATE, LAST_TIP_CREATE_DATE and
     * REGISTRATION_DATE.
     */
    private HashMap<String, String> longTypeUserPropertiesMap =
            new HashMap<String, String>();
    /**
     * Double-typed group; GIFT_CARD_BALANCE is its one entry after setup.
     */
    private HashMap<String, String> doubleTypeUserPropertiesMap =
            new HashMap<String, String>();
    /**
     * Float-typed group, handed out by getFloatTypeUserPropertiesMap. setupUserPropertiesMaps
     * assigns no UserProperties key to it, so its content is whatever callers put in through that
     * getter.
     */
    private HashMap<String, String> floatTypeUserPropertiesMap =
            new HashMap<String, String>();
    /**
     * Boolean-typed group, e.g. PUSHABLE, IS_BRAND and the HAS_ keys; 8 keys land here after
     * setup.
     */
    private HashMap<String, String> booleanTypeUserPropertiesMap =
            new HashMap<String, String>();
    /**
     * Array-typed group for list-valued keys such as WISH_LIST_SKU_IDS and FAVORITE_TOPICS; 8 keys
     * land here after setup.
     */
    private HashMap<String, String> arrayTypeUserPropertiesMap =
            new HashMap<String, String>();
    /**
     * Event keys, passed as eventName to the log overloads. Each value repeats its constant name,
     * so a literal such as "VIEW_TIP_FEED" and the constant are interchangeable, both in calls and
     * as eventMap keys. Changing a value changes the key every provider receives. Most keys get a
     * label in setupEventMap; if a key gets no put there, getEventMap().get(key) returns null for
     * it.
     */
    public static final String VIEW_TIP_DETAIL = "VIEW_TIP_DETAIL";
    public static final String VIEW_TIP_FEED = "VIEW_TIP_FEED";
    public static final String CLICK_SEARCH_BUTTON = "CLICK_SEARCH_BUTTON";
    public static final String SEARCH_TIPS = "SEARCH_TIPS";
    public static final String SEARCH_USERS = "SEARCH_USERS";
    public static final String VIEW_MY_PROFILE = "VIEW_MY_PROFILE";
    public static final String VIEW_MY_TIPS = "VIEW_MY_TIPS";
    public static final String VIEW_MY_CREATED_TIPS = "VIEW_MY_CREATED_TIPS";
    public static final String VIEW_MY_SAVED_TIPS = "VIEW_MY_SAVED_TIPS";
    public static final String VIEW_MY_LIKED_TIPS = "VIEW_MY_LIKED_TIPS";
    public static final String VIEW_MY_FRIENDS = "VIEW_MY_FRIENDS";
    public static final String VIEW_MY_FOLLOWING = "VIEW_MY_FOLLOWING";
    public static final String VIEW_MY_FOLLOWER = "VIEW_MY_FOLLOWER";
    public static final String VIEW_HELP_OUT_FEED = "VIEW_HELP_OUT_FEED";
    public static final String VIEW_POST_DETAIL = "VIEW_POST_DETAIL";
    public static final String VIEW_MY_HELP_OUT_FEED = "VIEW_MY_HELP_OUT_FEED";
    public static final String VIEW_RELATED_TIPS = "VIEW_RELATED_TIPS";
    public static final String VIEW_TIP_COMMENTS = "VIEW_TIP_COMMENTS";
    public static final String VIEW_FEATURED_TIP_FEED = "VIEW_FEATURED_TIP_FEED";
    public static final String VIEW_LEADERBOARD = "VIEW_LEADERBOARD";
    public static final String VIEW_HOT_TIPS_FEED = "VIEW_HOT_TIPS_FEED";
    public static final String VIEW_TIP_TOPIC_FEED = "VIEW_TIP_TOPIC_FEED";
    public static final String VIEW_PRODUCT_TOPIC_FEED = "VIEW_PRODUCT_TOPIC_FEED";
    public static final String VIEW_USER_PROFILE = "VIEW_USER_PROFILE";
    public static final String SETTINGS = "SETTINGS";
    public static final String EDIT_PROFILE = "EDIT_PROFILE";
    public static final String LOGIN = "LOGIN";
    public static final String SIGNUP = "SIGNUP";
    public static final String LAUNCHED_FOR_LOGGED_IN_USER = "LAUNCHED_FOR_LOGGED_IN_USER";
    public static final String CLICK_INVITE_FRIEND_BUTTON = "CLICK_INVITE_FRIEND_BUTTON";
    public static final String INVITE_FRIEND = "INVITE_FRIEND";
    public static final String INVITE_FRIEND_SUCCESS = "INVITE_FRIEND_SUCCESS";
    public static final String CLICK_ADD_POST_BUTTON = "CLICK_ADD_POST_BUTTON";
    public static final String NEW_POST = "NEW_POST";
    public static final String FIND_FRIENDS_ON_TRUSPER = "FIND_FRIENDS_ON_TRUSPER";
    public static final String FIND_FACEBOOK_FRIENDS = "FIND_FACEBOOK_FRIENDS";
    public static final String ADD_FRIEND_VIEW_SHOWN = "ADD_FRIEND_VIEW_SHOWN";
    public static final String ADD_FRIENDS_CONTACT = "ADD_FRIENDS_CONTACT";
    public static final String ADD_FRIENDS_CONTACT_CONNECT_BUTTON_PRESSED = "ADD_FRIENDS_CONTACT_CONNECT_BUTTON_PRESSED";
    public static final String ADD_FRIENDS_CONTACT_INVITED = "ADD_FRIENDS_CONTACT_INVITED";
    public static final String ADD_FRIENDS_CONTACT_INVITE_BUTTON_CLICKED = "ADD_FRIENDS_CONTACT_INVITE_BUTTON_CLICKED";
    public static final String ADD_FRIENDS_FACEBOOK = "ADD_FRIENDS_FACEBOOK";
    public static final String ADD_FRIENDS_FACEBOOK_CONNECT_BUTTON_PRESSED = "ADD_FRIENDS_FACEBOOK_CONNECT_BUTTON_PRESSED";
    public static final String ADD_FRIENDS_FACEBOOK_INVITED = "ADD_FRIENDS_FACEBOOK_INVITED";
    public static final String ADD_FRIENDS_MORE_INVITE_BUTTON_CLICKED = "ADD_FRIENDS_MORE_INVITE_BUTTON_CLICKED";
    public static final String SEND_FRIEND_REQUEST = "SEND_FRIEND_REQUEST";
    public static final String ACCEPT_FRIEND_REQUEST = "ACCEPT_FRIEND_REQUEST";
    public static final String FOLLOW_USER = "FOLLOW_USER";
    public static final String UNFOLLOW_USER = "UNFOLLOW_USER";
    /**
     * Marked deprecated, but setupEventMap still registers a label for it. Deleting this constant
     * therefore means deleting that put as well, or the class will not compile.
     */
    @Deprecated
    public static final String CLICK_ADD_TIP_BUTTON = "CLICK_ADD_TIP_BUTTON";
    public static final String CLICK_ADD_TIP_MENU_BUTTON = "CLICK_ADD_TIP_MENU_BUTTON";
    public static final String ADD_TIP_CHOOSE_TOPIC = "ADD_TIP_CHOOSE_TOPIC";
    public static final String ADD_TIP_ENTER_TITLE = "ADD_TIP_ENTER_TITLE";
    public static final String ADD_TIP_ADD_A_PAGE = "ADD_TIP_ADD_A_PAGE";
    public static final String ADD_TIP_PREVIEW = "ADD_TIP_PREVIEW";
    public static final String ADD_TIP_PUBLISH = "ADD_TIP_PUBLISH";
    public static final String ADD_TIP_SUCCESS = "ADD_TIP_SUCCESS";
    public static final String ADD_TIP_CLICK_TAG_PRODUCTS_TAB = "ADD_TIP_CLICK_TAG_PRODUCTS_TAB";
    public static final String ADD_TIP_TAG_PRODUCT = "ADD_TIP_TAG_PRODUCT";
    public static final String ADD_TIP_CLICK_CAPTIONS_TAB = "ADD_TIP_CLICK_CAPTIONS_TAB";
    public static final String ADD_TIP_CLICK_FILTER_TAB = "ADD_TIP_CLICK_FILTER_TAB";
    public static final String ADD_TIP_ADD_CAPTION = "ADD_TIP_ADD_CAPTION";
    public static final String LIKE_TIP = "LIKE_TIP";
    public static final String UNLIKE_TIP = "UNLIKE_TIP";
    public static final String CLICK_SHARE_TIP_BUTTON = "CLICK_SHARE_TIP_BUTTON";
    public static final String SHARE_MENU_SHOWN = "SHARE_MENU_SHOWN";
    public static final String SHARE_TIP = "SHARE_TIP";
    public static final String SHARE_TIP_EDITED_SHARE_TEXT = "SHARE_TIP_EDITED_SHARE_TEXT";
    public static final String SHARE_TIP_SUCCESS = "SHARE_TIP_SUCCESS";
    public static final String SAVE_TIP = "SAVE_TIP";
    public static final String COMMENT_TIP = "COMMENT_TIP";
    public static final String ADD_TIP_COMMENT_SUCCESS = "ADD_TIP_COMMENT_SUCCESS";
    public static final String REPLY_TIP_COMMENT = "REPLY_TIP_COMMENT";
    public static final String NEW_POST_COMMENT = "NEW_POST_COMMENT";
    public static final String VOTE_POST = "VOTE_POST";
    public static final String VIEW_TIP_TRYOUT_FEED = "VIEW_TIP_TRYOUT_FEED";
    public static final String VIEW_TIP_TRYOUT_DETAIL = "VIEW_TIP_TRYOUT_DETAIL";
    public static final String CLICK_ADD_TRYOUT_BUTTON = "CLICK_ADD_TRYOUT_BUTTON";
    public static final String ADD_TRYOUT_PUBLISH = "ADD_TRYOUT_PUBLISH";
    public static final String SHARE_TRYOUT = "SHARE_TRYOUT";
    public static final String SHARE_TRYOUT_SUCCESS = "SHARE_TRYOUT_SUCCESS";
    public static final String CLICK_DAILY_CHECKIN_BUTTON = "CLICK_DAILY_CHECKIN_BUTTON";
    public static final String DAILY_CHECKIN = "DAILY_CHECKIN";
    public static final String CLICK_REWARDS_AND_STATUS_BUTTON = "CLICK_REWARDS_AND_STATUS_BUTTON";
    public static final String VIEW_REWARDS_HISTORY = "VIEW_REWARDS_HISTORY";
    public static final String VIEW_REWARDS_RULES = "VIEW_REWARDS_RULES";
    public static final String VIEW_PERK_DETAIL = "VIEW_PERK_DETAIL";
    public static final String PURCHASE_PERK = "PURCHASE_PERK";
    public static final String APPLY_PERK = "APPLY_PERK";
    public static final String VIEW_MESSAGE = "VIEW_MESSAGE";
    public static final String ACKNOWLEDGE_MESSAGE = "ACKNOWLEDGE_MESSAGE";
    public static final String VIEW_ACTIVITY = "VIEW_ACTIVITY";
    public static final String OPEN_APP = "OPEN_APP";
    /**
     * VIDEO_TIP_IMPRESSION and the later TIP_IMPRESSION are two separate keys with separate
     * labels. Logging one does not count as the other.
     */
    public static final String VIDEO_TIP_IMPRESSION = "VIDEO_TIP_IMPRESSION";
    public static final String VIEW_VIDEO_TIP_FEED = "VIEW_VIDEO_TIP_FEED";
    public static final String VIEW_VIDEO_TIP = "VIEW_VIDEO_TIP";
    public static final String EXIT_VIEW_VIDEO_TIP = "EXIT_VIEW_VIDEO_TIP";
    public static final String CLICK_VIDEO_TIP_SHOP_IT_BUTTON = "CLICK_VIDEO_TIP_SHOP_IT_BUTTON";
    public static final String CLICK_MORE_VIDEO_TIPS_BUTTON = "CLICK_MORE_VIDEO_TIPS_BUTTON";
    public static final String SWIPE_TO_NEXT_VIDEO_TIP = "SWIPE_TO_NEXT_VIDEO_TIP";
    public static final String SWIPE_TO_PREVIOUS_VIDEO_TIP = "SWIPE_TO_PREVIOUS_VIDEO_TIP";
    public static final String ADD_TIP_VIEW_VIDEO_PREVIEW_PAGE = "ADD_TIP_VIEW_VIDEO_PREVIEW_PAGE";
    public static final String ADD_TIP_CLICK_VIDEO_CAPTION_TAB = "ADD_TIP_CLICK_VIDEO_CAPTION_TAB";
    public static final String ADD_TIP_ADD_VIDEO_CAPTION = "ADD_TIP_ADD_VIDEO_CAPTION";
    public static final String ADD_TIP_CLICK_VIDEO_COVER_TAB = "ADD_TIP_CLICK_VIDEO_COVER_TAB";
    public static final String ADD_TIP_SET_VIDEO_COVER = "ADD_TIP_SET_VIDEO_COVER";
    public static final String ADD_TIP_VIEW_EDIT_CLIPS_PAGE = "ADD_TIP_VIEW_EDIT_CLIPS_PAGE";
    public static final String ADD_TIP_VIEW_TRIM_CLIP_PAGE = "ADD_TIP_VIEW_TRIM_CLIP_PAGE";
    public static final String ADD_TIP_TRIM_CLIP = "ADD_TIP_TRIM_CLIP";
    public static final String ADD_TIP_VIEW_RECORD_VIDEO_PAGE = "ADD_TIP_VIEW_RECORD_VIDEO_PAGE";
    public static final String ADD_TIP_START_RECORD_VIDEO = "ADD_TIP_START_RECORD_VIDEO";
    public static final String ADD_TIP_PAUSE_RECORD_VIDEO = "ADD_TIP_PAUSE_RECORD_VIDEO";
    public static final String ADD_TIP_FINISH_RECORD_VIDEO = "ADD_TIP_FINISH_RECORD_VIDEO";
    public static final String RECORD_VIDEO_TIP = "RECORD_VIDEO_TIP";
    public static final String EDIT_VIDEO_TIP = "EDIT_VIDEO_TIP";
    public static final String FINISH_VIDEO_TIP = "FINISH_VIDEO_TIP";
    public static final String EDIT_VIDEO_TIP_EDIT_CLIPS = "EDIT_VIDEO_TIP_EDIT_CLIPS";
    public static final String EDIT_VIDEO_TIP_TRIM_CLIPS = "EDIT_VIDEO_TIP_TRIM_CLIPS";
    public static final String EDIT_VIDEO_TIP_ADD_PRODUCT = "EDIT_VIDEO_TIP_ADD_PRODUCT";
    public static final String EDIT_VIDEO_TIP_ADD_COVER = "EDIT_VIDEO_TIP_ADD_COVER";
    public static final String EDIT_VIDEO_TIP_ADD_CAPTION = "EDIT_VIDEO_TIP_ADD_CAPTION";
    public static final String RECORD_VIDEO_TIP_DELETE_CLIP = "RECORD_VIDEO_TIP_DELETE_CLIP";
    public static final String RECORD_VIDEO_TIP_SOUND_ON = "RECORD_VIDEO_TIP_SOUND_ON";
    public static final String RECORD_VIDEO_TIP_SOUND_OFF = "RECORD_VIDEO_TIP_SOUND_OFF";
    public static final String RECORD_VIDEO_TIP_SWITCH_CAMERA =
            "RECORD_VIDEO_TIP_SWITCH_CAMERA";
    public static final String RECORD_VIDEO_TIP_FLASH_ON =
            "RECORD_VIDEO_TIP_FLASH_ON";
    public static final String RECORD_VIDEO_TIP_FLASH_OFF =
            "RECORD_VIDEO_TIP_FLASH_OFF";
    public static final String RECORD_VIDEO_TIP_SWITCH_FILTER =
            "RECORD_VIDEO_TIP_SWITCH_FILTER";
    public static final String PREVIEW_VIDEO_TIP = "PREVIEW_VIDEO_TIP";
    public static final String PUBLISH_VIDEO_TIP = "PUBLISH_VIDEO_TIP";
    public static final String SAVE_AS_DRAFT_VIDEO_TIP = "SAVE_AS_DRAFT_VIDEO_TIP";
    public static final String VIDEO_TIP_DETAIL_VIEW_PRODUCTS = "VIDEO_TIP_DETAIL_VIEW_PRODUCTS";
    public static final String CLICK_CREATE_GROUP_BUTTON = "CLICK_CREATE_GROUP_BUTTON";
    public static final String CREATE_GROUP_SUCCESS = "CREATE_GROUP_SUCCESS";
    public static final String EDIT_GROUP = "EDIT_GROUP";
    public static final String VIEW_MY_GROUP_LIST = "VIEW_MY_GROUP_LIST";
    public static final String VIEW_GROUP_POSTS = "VIEW_GROUP_POSTS";
    public static final String VIEW_GROUP_TIPS = "VIEW_GROUP_TIPS";
    public static final String VIEW_GROUP_MEMBERS = "VIEW_GROUP_MEMBERS";
    public static final String VIEW_GROUP_PENDING_USERS = "VIEW_GROUP_PENDING_USERS";
    public static final String VIEW_GROUP_DETAILS = "VIEW_GROUP_DETAILS";
    public static final String CLICK_INVITE_FRIEND_TO_GROUP_BUTTON =
            "CLICK_INVITE_FRIEND_TO_GROUP_BUTTON";
    public static final String INVITE_FRIEND_TO_GROUP = "INVITE_FRIEND_TO_GROUP";
    public static final String INVITE_FRIEND_TO_GROUP_SUCCESS = "INVITE_FRIEND_TO_GROUP_SUCCESS";
    public static final String CLICK_ADD_GROUP_POST_BUTTON = "CLICK_ADD_GROUP_POST_BUTTON";
    public static final String ADD_POST_TO_GROUP = "ADD_POST_TO_GROUP";
    public static final String ADD_POST_TO_GROUP_SUCCESS = "ADD_POST_TO_GROUP_SUCCESS";
    public static final String SHARE_TIP_TO_GROUP = "SHARE_TIP_TO_GROUP";
    public static final String SHARE_TIP_TO_GROUP_SUCCESS = "SHARE_TIP_TO_GROUP_SUCCESS";
    public static final String SEARCH_CHATS_OR_GROUPS = "SEARCH_CHATS_OR_GROUPS";
    public static final String SEARCH_GROUP = "SEARCH_GROUP";
    public static final String ACCEPT_GROUP_PENDING_USER = "ACCEPT_GROUP_PENDING_USER";
    public static final String REQUEST_JOIN_GROUP = "REQUEST_JOIN_GROUP";
    public static final String LEAVE_GROUP = "LEAVE_GROUP";
    public static final String DELETE_GROUP = "DELETE_GROUP";
    /**
     * These two keys are declared here but labelled in setupEventMap among the later consultation
     * keys. Where a constant sits in this list has no effect; only the put in setupEventMap
     * registers its label.
     */
    public static final String UPLOAD_PHOTO_FOR_MEDICAL_CONSULTATION = "UPLOAD_PHOTO_FOR_MEDICAL_CONSULTATION";
    public static final String TAKE_PICTURE_BEFORE_PLACING_ORDER = "TAKE_PICTURE_BEFORE_PLACING_ORDER";
    public static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    public static final String SERVE_REVIEW_PROMPT = "SERVE_REVIEW_PROMPT";
    public static final String SERVE_FACEBOOK_SHARE_PROMPT = "SERVE_FACEBOOK_SHARE_PROMPT";
    public static final String CLICK_SHARE_GROUP_BUTTON = "CLICK_SHARE_GROUP_BUTTON";
    public static final String CLICK_SHARE_HELP_OUT_BUTTON = "CLICK_SHARE_HELP_OUT_BUTTON";
    public static final String SHARE_HELP_OUT = "SHARE_HELP_OUT";
    public static final String SHARE_HELP_OUT_SUCCESS = "SHARE_HELP_OUT_SUCCESS";
    public static final String LIKE_POST = "LIKE_POST";
    public static final String CLICK_AD = "CLICK_AD";
    public static final String SHARE_GROUP = "SHARE_GROUP";
    public static final String PRODUCT_BUY_INTENT = "PRODUCT_BUY_INTENT";
    public static final String CLICK_ADD_COLLECTION_BUTTON = "CLICK_ADD_COLLECTION_BUTTON";
    public static final String ADD_COLLECTION_SUCCESS = "ADD_COLLECTION_SUCCESS";
    public static final String CLICK_ADD_TIP_TO_COLLECTION_BUTTON = "CLICK_ADD_TIP_TO_COLLECTION_BUTTON";
    public static final String CLICK_LIKE_TIP_BUTTON = "CLICK_LIKE_TIP_BUTTON";
    public static final String ADD_TIP_TO_COLLECTION_SUCCESS = "ADD_TIP_TO_COLLECTION_SUCCESS";
    public static final String LIKE_COLLECTION = "LIKE_COLLECTION";
    public static final String ADD_HELP_OUT_PUBLISH = "ADD_HELP_OUT_PUBLISH";
    public static final String CLICK_SHARE_COLLECTION_BUTTON = "CLICK_SHARE_COLLECTION_BUTTON";
    public static final String SHARE_COLLECTION = "SHARE_COLLECTION";
    public static final String SHARE_COLLECTION_SUCCESS = "SHARE_COLLECTION_SUCCESS";
    public static final String SEARCH_COLLECTION = "SEARCH_COLLECTION";
    public static final String CLICK_EDIT_COLLECTION_BUTTON = "CLICK_EDIT_COLLECTION_BUTTON";
    public static final String EDIT_COLLECTION_SUCCESS = "EDIT_COLLECTION_SUCCESS";
    public static final String DELETE_COLLECTION_SUCCESS = "DELETE_COLLECTION_SUCCESS";
    public static final String ADD_HELPOUT_COMMENT = "ADD_HELPOUT_COMMENT";
    public static final String FAN_AD_REQUESTED = "FAN_AD_REQUESTED";
    public static final String FAN_AD_REQUEST_FILLED = "FAN_AD_REQUEST_FILLED";
    public static final String FEED_NOTICE_EXPOSED = "FEED_NOTICE_EXPOSED";
    public static final String FEED_NOTICE_CLICKED = "FEED_NOTICE_CLICKED";
    public static final String CLICK_TAB_BAR = "CLICK_TAB_BAR";
    public static final String PULL_DOWN_REFRESH = "PULL_DOWN_REFRESH";
    public static final String VIEW_SHOP_FEED = "VIEW_SHOP_FEED";
    public static final String VIEW_PRODUCT_DETAIL = "VIEW_PRODUCT_DETAIL";
    public static final String VIEW_SAMPLE_BOX_DETAIL = "VIEW_SAMPLE_BOX_DETAIL";
    public static final String VIEW_SHOP_DETAIL = "VIEW_SHOP_DETAIL";
    public static final String CLICK_ADD_TO_CART = "CLICK_ADD_TO_CART";
    public static final String CLICK_BUY_NOW = "CLICK_BUY_NOW";
    public static final String VIEW_SHOPPING_CART = "VIEW_SHOPPING_CART";
    /**
     * STARTED_CHECKOUT, CHECKOUT and PROCEED_TO_CHECKOUT are three distinct keys with three
     * distinct labels. A call site must pick the exact key, because nothing here treats them as
     * related.
     */
    public static final String STARTED_CHECKOUT = "STARTED_CHECKOUT";
    public static final String CHECKOUT = "CHECKOUT";
    public static final String PROCEED_TO_CHECKOUT = "PROCEED_TO_CHECKOUT";
    public static final String APPLY_PROMO_CODE = "APPLY_PROMO_CODE";
    /**
     * PLACE_ORDER and PLACED_ORDER differ by one letter and are separate keys with separate
     * labels. Using the wrong literal logs a different event and raises no error, which is a
     * reason to pass these constants rather than raw strings.
     */
    public static final String PLACE_ORDER = "PLACE_ORDER";
    public static final String PLACED_ORDER = "PLACED_ORDER";
    public static final String PLACE_ORDER_FAILED = "PLACE_ORDER_FAILED";
    public static final String NEW_ORDER = "NEW_ORDER";
    public static final String REVIEW_PRODUCT = "REVIEW_PRODUCT";
    public static final String REVIEW_STORE = "REVIEW_STORE";
    public static final String SEND_IM = "SEND_IM";
    /**
     * Deprecated, yet still given the label "Apply Reward Points" in setupEventMap. Removing it
     * needs that put removed too.
     */
    @Deprecated
    public static final String APPLY_REWARD_POINTS = "APPLY_REWARD_POINTS";
    public static final String APPLY_GIFT_CARD = "APPLY_GIFT_CARD";
    public static final String EDIT_ORDER_EMAIL = "EDIT_ORDER_EMAIL";
    public static final String SAVE_ORDER_EMAIL = "SAVE_ORDER_EMAIL";
    public static final String EDIT_SHIPPING_ADDRESS = "EDIT_SHIPPING_ADDRESS";
    public static final String SAVE_SHIPPING_ADDRESS = "SAVE_SHIPPING_ADDRESS";
    public static final String SHOW_INVALID_ADDRESS_DIALOG = "SHOW_INVALID_ADDRESS_DIALOG";
    public static final String USE_SUGGEST_ADDRESS = "USE_SUGGEST_ADDRESS";
    public static final String SKIP_SUGGEST_ADDRESS = "SKIP_SUGGEST_ADDRESS";
    public static final String EDIT_CREDIT_CARD = "EDIT_CREDIT_CARD";
    public static final String SAVE_CREDIT_CARD = "SAVE_CREDIT_CARD";
    public static final String VIEW_WISH_LIST = "VIEW_WISH_LIST";
    public static final String CLICK_ADD_TO_WISH_LIST = "CLICK_ADD_TO_WISH_LIST";
    public static final String DELETE_WISH_LIST_ITEM = "DELETE_WISH_LIST_ITEM";
    public static final String MOVE_WISH_LIST_ITEM_TO_CART = "MOVE_WISH_LIST_ITEM_TO_CART";
    public static final String MOVE_ALL_WISH_LIST_ITEM_TO_CART = "MOVE_ALL_WISH_LIST_ITEM_TO_CART";
    public static final String SUBMIT_REQUEST_BRAND = "SUBMIT_REQUEST_BRAND";
    public static final String VIEW_PRODUCT_FEED_BY_CATEGORY = "VIEW_PRODUCT_FEED_BY_CATEGORY";
    public static final String VIEW_ADD_PAYMENT_PAGE = "VIEW_ADD_PAYMENT_PAGE";
    public static final String ENTER_PAYMENT_INFO = "ENTER_PAYMENT_INFO";
    public static final String VIEW_ADD_SHIPPING_ADDRESS_PAGE = "VIEW_ADD_SHIPPING_ADDRESS_PAGE";
    public static final String CLICK_MORE_TIP_TOPIC_BUTTON = "CLICK_MORE_TIP_TOPIC_BUTTON";
    public static final String SCROLL_TIP_TOPIC = "SCROLL_TIP_TOPIC";
    public static final String SCROLL_TOP_TIP = "SCROLL_TOP_TIP";
    public static final String VIEW_TOP_TIP_DETAIL = "VIEW_TOP_TIP_DETAIL";
    public static final String TIP_IMPRESSION = "TIP_IMPRESSION";
    public static final String CLICK_TIP_ACTION_BUTTON = "CLICK_TIP_ACTION_BUTTON";
    public static final String PERFORM_TIP_ACTION = "PERFORM_TIP_ACTION";
    public static final String VIEW_SOCIAL_FEED = "VIEW_SOCIAL_FEED";
    public static final String CLICK_DAILY_CHECKIN_EXPLORE_TIPS_BUTTON = "CLICK_DAILY_CHECKIN_EXPLORE_TIPS_BUTTON";
    public static final String VIEW_MY_DAILY_CHECKIN = "VIEW_MY_DAILY_CHECKIN";
    public static final String VIEW_OTHERS_DAILY_CHECKIN = "VIEW_OTHERS_DAILY_CHECKIN";
    public static final String VIEW_MY_WEEKLY_CHECKIN = "VIEW_MY_WEEKLY_CHECKIN";
    public static final String VIEW_OTHERS_WEEKLY_CHECKIN = "VIEW_OTHERS_WEEKLY_CHECKIN";
    public static final String FINISH_CALCULATE_CALORIE_RANGE = "FINISH_CALCULATE_CALORIE_RANGE";
    public static final String VIEW_CHECKIN_HISTORY = "VIEW_CHECKIN_HISTORY";
    public static final String VIEW_MY_WEIGHT_HISTORY = "VIEW_MY_WEIGHT_HISTORY";
    public static final String VIEW_MY_FRIENDS_CHECKIN_PROGRESS = "VIEW_MY_FRIENDS_CHECKIN_PROGRESS";
    public static final String CLICK_EXERCISE_BUTTON = "CLICK_EXERCISE_BUTTON";
    public static final String FINISH_EXERCISE = "FINISH_EXERCISE";
    public static final String CLICK_INVITE_FRIENDS_TO_CHECKIN = "CLICK_INVITE_FRIENDS_TO_CHECKIN";
    public static final String INVITE_FRIENDS_TO_CHECKIN = "INVITE_FRIENDS_TO_CHECKIN";
    public static final String INVITE_FRIENDS_TO_CHECKIN_SUCCESS = "INVITE_FRIENDS_TO_CHECKIN_SUCCESS";
    /**
     * Deprecated, yet setupEventMap still registers "Update My Weight" for it, so lookups by this
     * key keep returning a label.
     */
    @Deprecated
    public static final String UPDATE_MY_WEIGHT = "UPDATE_MY_WEIGHT";
    public static final String VIEW_CHECKIN_SUMMARY = "VIEW_CHECKIN_SUMMARY";
    public static final String ACCEPT_CHALLENGE_INVITE = "ACCEPT_CHALLENGE_INVITE";
    public static final String REJECT_CHALLENGE_INVITE = "REJECT_CHALLENGE_INVITE";
    public static final String VIEW_THEME_DETAIL = "VIEW_THEME_DETAIL";
    public static final String PLAY_PRODUCT_VIDEO = "PLAY_PRODUCT_VIDEO";
    public static final String SEARCH_PRODUCT = "SEARCH_PRODUCT";
    public static final String SEARCH_STORE = "SEARCH_STORE";
    public static final String OPEN_DEEP_LINK = "OPEN_DEEP_LINK";
    public static final String CLICK_MORE_STORE_BUTTON = "CLICK_MORE_STORE_BUTTON";
    public static final String VIEW_TOP_STORES = "VIEW_TOP_STORES";
    public static final String VIEW_STORE_FEED_BY_CATEGORY = "VIEW_STORE_FEED_BY_CATEGORY";

    /**
     * Blank lines in this list only separate groups. The order and grouping of the constants carry
     * no meaning for the code.
     */
    public static final String BYPASS_ADD_SHIPPING_ADDRESS = "BYPASS_ADD_SHIPPING_ADDRESS";
    public static final String BYPASS_ADD_PAYMENT = "BYPASS_ADD_PAYMENT";

    public static final String SUBSCRIBE_NOW_CLICKED = "SUBSCRIBE_NOW_CLICKED";
    public static final String VIEW_SUBSCRIPTIONS = "VIEW_SUBSCRIPTIONS";
    public static final String VIEW_SUBSCRIPTION_DETAIL = "VIEW_SUBSCRIPTION_DETAIL";
    public static final String CANCEL_SUBSCRIPTION = "CANCEL_SUBSCRIPTION";
    public static final String REACTIVATE_SUBSCRIPTION = "REACTIVATE_SUBSCRIPTION";
    public static final String OPT_IN_FOR_EMAIL = "OPT_IN_FOR_EMAIL";
    public static final String SURVEY_STEP_STARTED = "SURVEY_STEP_STARTED";
    public static final String SURVEY_STEP_SKIPPED = "SURVEY_STEP_SKIPPED";
    public static final String SURVEY_STEP_CONTINUED = "SURVEY_STEP_CONTINUED";

    /**
     * ENTER_MEMBERSHIP_PAGE and the later ENTER_MUSE_MEMBERSHIP_PAGE are two separate keys with
     * their own labels, not aliases.
     */
    public static final String BECOME_MUSE_FREE_TRIAL = "BECOME_MUSE_FREE_TRIAL";
    public static final String CANCEL_MUSE_MEMBERSHIP = "CANCEL_MUSE_MEMBERSHIP";
    public static final String CLICK_MEMBERSHIP_REFER_FRIEND_BUTTON = "CLICK_MEMBERSHIP_REFER_FRIEND_BUTTON";
    public static final String CLICK_MEMBERSHIP_REVIEW_BUTTON = "CLICK_MEMBERSHIP_REVIEW_BUTTON";
    public static final String ENTER_MEMBERSHIP_PAGE = "ENTER_MEMBERSHIP_PAGE";
    public static final String ENTER_MEMBERSHIP_SIGN_UP_PAGE = "ENTER_MEMBERSHIP_SIGN_UP_PAGE";
    public static final String SHOW_MEMBERSHIP_POPUP_CHECK_OUT_PAGE = "SHOW_MEMBERSHIP_POPUP_CHECK_OUT_PAGE";
    public static final String ENTER_BUY_GIFT_PACK_LIST = "ENTER_BUY_GIFT_PACK_LIST";
    public static final String ENTER_BUY_GIFT_PACK_DETAIL = "ENTER_BUY_GIFT_PACK_DETAIL";
    public static final String ENTER_REGIFT_PACK_DETAIL = "ENTER_REGIFT_PACK_DETAIL";
    public static final String ENTER_REDEEM_GIFT_PACK_PAGE = "ENTER_REDEEM_GIFT_PACK_PAGE";
    public static final String PICK_GIFT_PACK_PRODUCT = "PICK_GIFT_PACK_PRODUCT";
    public static final String UNPICK_GIFT_PACK_PRODUCT = "UNPICK_GIFT_PACK_PRODUCT";
    public static final String FINISH_REDEEM_GIFT_PACK = "FINISH_REDEEM_GIFT_PACK";
    public static final String STARTED_A_BUY_TOGETHER = "STARTED_A_BUY_TOGETHER";
    public static final String BUY_TOGETHER_DETAIL = "BUY_TOGETHER_DETAIL";
    public static final String ACCEPT_BUY_TOGETHER_INVITATION = "ACCEPT_BUY_TOGETHER_INVITATION";
    public static final String INVITE_FRIENDS_BUY_TOGETHER = "INVITE_FRIENDS_BUY_TOGETHER";
    public static final String INVITEE_BUY_ITEM_CLICKED = "INVITEE_BUY_ITEM_CLICKED";
    public static final String INVITEE_PLACE_ORDER = "INVITEE_PLACE_ORDER";

    public static final String ENTER_MUSE_MEMBERSHIP_PAGE = "ENTER_MUSE_MEMBERSHIP_PAGE";
    public static final String CLICK_CONNECT_FACEBOOK_BUTTON_FOR_MUSE_PAGE = "CLICK_CONNECT_FACEBOOK_BUTTON_FOR_MUSE_PAGE";
    public static final String CLICK_REFRESH_FOLLOWER_COUNT_BUTTON_FOR_MUSE_PAGE = "CLICK_REFRESH_FOLLOWER_COUNT_BUTTON_FOR_MUSE_PAGE";
    public static final String CLICK_SEE_LATEST_TIP_TRENDS_BUTTON_FOR_MUSE_PAGE = "CLICK_SEE_LATEST_TIP_TRENDS_BUTTON_FOR_MUSE_PAGE";
    public static final String CLICK_SEE_BEST_SELLING_CONTENT_BUTTON_FOR_MUSE_PAGE = "CLICK_SEE_BEST_SELLING_CONTENT_BUTTON_FOR_MUSE_PAGE";
    public static final String BECOME_MUSE_SUCCESS = "BECOME_MUSE_SUCCESS";

    /**
     * Deprecated, but registered near the end of setupEventMap with the label "View What is Online
     * Doctor Visit Page"; deleting it requires deleting that put.
     */
    @Deprecated
    public static final String VIEW_WHAT_IS_ONLINE_DOCTOR_VISIT_PAGE = "VIEW_WHAT_IS_ONLINE_DOCTOR_VISIT_PAGE";
    public static final String VIEW_ENURSE_PAGE = "VIEW_ENURSE_PAGE";
    public static final String VIEW_TREATMENT_PAGE = "VIEW_TREATMENT_PAGE";
    public static final String VIEW_MY_MUSE_CODE_PAGE = "VIEW_MY_MUSE_CODE_PAGE";
    public static final String VIEW_HELP_PAGE = "VIEW_HELP_PAGE";
    public static final String VIEW_JOURNEY_PAGE = "VIEW_JOURNEY_PAGE";
    public static final String CLICK_ENURSE_START_BUTTON = "CLICK_ENURSE_START_BUTTON";
    public static final String COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP = "COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP";
    public static final String COMPLETE_ALL_ACTION_IN_CURRENT_JOURNEY_STEP = "COMPLETE_ALL_ACTION_IN_CURRENT_JOURNEY_STEP";
    public static final String CLICK_MESSAGE_PROVIDER_BUTTON = "CLICK_MESSAGE_PROVIDER_BUTTON";
    public static final String CLICK_COMMUNITY_BUTTON = "CLICK_COMMUNITY_BUTTON";
    public static final String CLICK_COMPLETE_VISIT_BUTTON = "CLICK_COMPLETE_VISIT_BUTTON";
    public static final String CLICK_REACTIVATE_PRESCRIPTION_BUTTON = "CLICK_REACTIVATE_PRESCRIPTION_BUTTON";
    public static final String REACTIVATE_PRESCRIPTION = "REACTIVATE_PRESCRIPTION";
    public static final String CLICK_PRESCRIPTION_DETAIL_BUTTON = "CLICK_PRESCRIPTION_DETAIL_BUTTON";
    public static final String CLICK_PROVIDER_DETAIL_BUTTON = "CLICK_PROVIDER_DETAIL_BUTTON";
    public static final String CLICK_START_ONLINE_DOCTOR_VISIT = "CLICK_START_ONLINE_DOCTOR_VISIT";
    /**
     * One key writes HEY_DOCTOR with an underscore and the next writes HEYDOCTOR without one.
     * Callers should reference these constants instead of retyping the strings, since a mismatched
     * literal is just another key.
     */
    public static final String LOGIN_HEY_DOCTOR_SUCCESS = "LOGIN_HEY_DOCTOR_SUCCESS";
    public static final String SETUP_HEYDOCTOR_PASSWORD_SUCCESS = "SETUP_HEYDOCTOR_PASSWORD_SUCCESS";

    public static final String VIEW_WELCOME_FACE_RX_PAGE = "VIEW_WELCOME_FACE_RX_PAGE";
    public static final String CLICK_START_FACE_RX_BUTTON = "CLICK_START_FACE_RX_BUTTON";
    public static final String CONFIRM_ZIP_CODE = "CONFIRM_ZIP_CODE";
    public static final String CLICK_NOTIFY_STATE = "CLICK_NOTIFY_STATE";
    public static final String VIEW_START_MEDICAL_CONSULTATION_PAGE = "VIEW_START_MEDICAL_CONSULTATION_PAGE";
    public static final String CLICK_CONSENT_TELEHEALTH_BUTTON = "CLICK_CONSENT_TELEHEALTH_BUTTON";
    public static final String VIEW_START_QUESTIONNAIRE_PAGE = "VIEW_START_QUESTIONNAIRE_PAGE";
    public static final String COMPLETE_QUESTIONNAIRE = "COMPLETE_QUESTIONNAIRE";
    public static final String VIEW_START_QUESTIONNAIRE_TAKE_PHOTO_PAGE = "VIEW_START_QUESTIONNAIRE_TAKE_PHOTO_PAGE";
    public static final String START_PRESCRIPTION_FACE_RX = "START_PRESCRIPTION_FACE_RX";
    public static final String SIGN_UP_WITH_EMAIL = "SIGN_UP_WITH_EMAIL";
    public static final String CONFIRM_PREGNANCY_STATUS = "CONFIRM_PREGNANCY_STATUS";
    public static final String COMPLETE_MEDICAL_CONSULTATION = "COMPLETE_MEDICAL_CONSULTATION";
    public static final String VIEW_FACE_RX_SHOPPING_CART = "VIEW_FACE_RX_SHOPPING_CART";
    public static final String VIEW_SKIN_REGENERATION_SET_PAGE = "VIEW_SKIN_REGENERATION_SET_PAGE";
    public static final String VIEW_SPOT_CREAM_PAGE = "VIEW_SPOT_CREAM_PAGE";
    public static final String VIEW_NECK_CREAM_PAGE = "VIEW_NECK_CREAM_PAGE";
    public static final String VIEW_SPOT_PEEL_PAGE = "VIEW_SPOT_PEEL_PAGE";
    public static final String VIEW_PRIVATE_CREAM_PAGE = "VIEW_PRIVATE_CREAM_PAGE";
    public static final String VIEW_RED_SET_PAGE = "VIEW_RED_SET_PAGE";
    /**
     * VIEW_HAIR_LOSS_PAGE and the later VIEW_HAIR_LOSS_TREATMENTS_PAGE are distinct keys with
     * labels "View Hair Loss Page" and "View Hair Loss Treatments Page".
     */
    public static final String VIEW_HAIR_LOSS_PAGE = "VIEW_HAIR_LOSS_PAGE";
    public static final String VIEW_BODY_CREAM_PAGE = "VIEW_BODY_CREAM_PAGE";
    public static final String CLICK_RX_GET_STARTED = "CLICK_RX_GET_STARTED";
    public static final String COMPLETE_RX_GET_STARTED = "COMPLETE_RX_GET_STARTED";
    public static final String ENURSE_TAKE_IMAGE = "ENURSE_TAKE_IMAGE";
    public static final String COMPLETE_ENURSE_CHECK_UP = "COMPLETE_ENURSE_CHECK_UP";
    public static final String VIEW_ENURSE_HOW_TO = "VIEW_ENURSE_HOW_TO";
    public static final String RESTART_ENURSE = "RESTART_ENURSE";
    public static final String SET_ENURSE_REMINDER = "SET_ENURSE_REMINDER";
    public static final String SELECTED_ENURSE_TAB = "SELECTED_ENURSE_TAB";
    public static final String TOTAL_CHECKUPS_DONE_PER_USERS = "TOTAL_CHECKUPS_DONE_PER_USERS";
    /**
     * VIEW_STAY_SAVE_PAGE and the later VIEW_STAY_SAVE are distinct keys, labelled "View Stay &
     * Save Page" and "View Stay & Save" respectively.
     */
    public static final String VIEW_STAY_SAVE_PAGE = "VIEW_STAY_SAVE_PAGE";

    public static final String CLICK_NEXT_BUTTON_TO_START_ONLINE_DOCTOR_VISIT = "CLICK_NEXT_BUTTON_TO_START_ONLINE_DOCTOR_VISIT";
    public static final String CLICK_NEXT_BUTTON_TO_SELECT_TREATMENT = "CLICK_NEXT_BUTTON_TO_SELECT_TREATMENT";
    public static final String CLICK_NEXT_BUTTON_TO_START_QUESTIONNAIRE = "CLICK_NEXT_BUTTON_TO_START_QUESTIONNAIRE";
    public static final String VIEW_FACE_RX_EGIFT_CARD_PAGE = "VIEW_FACE_RX_EGIFT_CARD_PAGE";
    public static final String CONTACT_SUPPORT_FOR_FACE_RX_EGIFT_CARD = "CONTACT_SUPPORT_FOR_FACE_RX_EGIFT_CARD";
    public static final String CLICK_CHANGE_EMAIL_IN_EMAIL_VERIFICATION = "CLICK_CHANGE_EMAIL_IN_EMAIL_VERIFICATION";
    public static final String CLICK_RESEND_EMAIL_VERIFICATION_CODE_BUTTON = "CLICK_RESEND_EMAIL_VERIFICATION_CODE_BUTTON";
    public static final String REQUEST_PRESCRIPTION_CHANGE = "REQUEST_PRESCRIPTION_CHANGE";
    public static final String SWITCH_PRESCRIPTION = "SWITCH_PRESCRIPTION";
    public static final String CLICK_CONTINUE_CANCEL_AUTO_REFILL_BUTTON = "CLICK_CONTINUE_CANCEL_AUTO_REFILL_BUTTON";
    public static final String CANCEL_AUTO_REFILL = "CANCEL_AUTO_REFILL";
    public static final String CLICK_RENEW_PRESCRIPTION_BUTTON = "CLICK_RENEW_PRESCRIPTION_BUTTON";
    public static final String CLICK_START_RENEW_PRESCRIPTION_BUTTON = "CLICK_START_RENEW_PRESCRIPTION_BUTTON";
    public static final String CLICK_START_CHANGE_PRESCRIPTION_BUTTON = "CLICK_START_CHANGE_PRESCRIPTION_BUTTON";
    public static final String RENEW_PRESCRIPTION = "RENEW_PRESCRIPTION";
    public static final String REVIEW_QUESTIONNAIRE_PAGE = "REVIEW_QUESTIONNAIRE_PAGE";
    public static final String VIEW_SELECT_A_CONCERN_PAGE = "VIEW_SELECT_A_CONCERN_PAGE";

    public static final String RATE_DOCTOR_CLICKED = "RATE_DOCTOR_CLICKED";
    public static final String UPDATE_RATING_CLICKED = "UPDATE_RATING_CLICKED";
    public static final String SUBMIT_FEEDBACK_DONE = "SUBMIT_FEEDBACK_DONE";
    public static final String UPDATE_FEEDBACK_DONE = "UPDATE_FEEDBACK_DONE";
    public static final String MD_FEEDBACK_PAGE = "MD_FEEDBACK_PAGE";
    public static final String VIEW_BEFORE_AFTER_CREATION_PAGE = "VIEW_BEFORE_AFTER_CREATION_PAGE";

    /**
     * Keys in this group start with CLICKED_, while earlier keys use CLICK_. Both prefixes exist
     * side by side, e.g. CLICKED_PRESCRIPTION_DETAIL and CLICK_PRESCRIPTION_DETAIL_BUTTON, so the
     * prefix is part of the exact key.
     */
    public static final String CLICKED_MENU = "CLICKED_MENU";
    public static final String EXPAND_CALENDAR = "EXPAND_CALENDAR";
    public static final String CLICKED_PRESCRIPTION_DETAIL = "CLICKED_PRESCRIPTION_DETAIL";
    public static final String CLICKED_JOURNEY = "CLICKED_JOURNEY";
    public static final String CLICKED_REMINDER = "CLICKED_REMINDER";
    public static final String VIEW_RX_LANDING_PAGE = "VIEW_RX_LANDING_PAGE";

    public static final String VIEW_REWARD_PAGE = "VIEW_REWARD_PAGE";
    public static final String VIEW_STAY_SAVE = "VIEW_STAY_SAVE";
    public static final String CLICKED_START_TREATMENT = "CLICKED_START_TREATMENT";
    public static final String CLICKED_HOW_TO_USE = "CLICKED_HOW_TO_USE";
    public static final String VIEW_LOVE_IT_REFER_IT = "VIEW_LOVE_IT_REFER_IT";
    public static final String CLICKED_FAQ = "CLICKED_FAQ";
    public static final String CLICKED_SEE_MORE_IN_FACE_RX_GROUP = "CLICKED_SEE_MORE_IN_FACE_RX_GROUP";
    public static final String VIEW_UPKEEP_LANDING_PAGE = "VIEW_UPKEEP_LANDING_PAGE";
    public static final String ADD_SPF_TO_TREATMENT = "ADD_SPF_TO_TREATMENT";
    public static final String VIEW_RESUME_AUTO_REFILL_LANDING_PAGE = "VIEW_RESUME_AUTO_REFILL_LANDING_PAGE";
    public static final String RESUME_AUTO_REFILL_FROM_LANDING_PAGE = "RESUME_AUTO_REFILL_FROM_LANDING_PAGE";
    public static final String TRAFFIC_SOURCE_SURVEY = "TRAFFIC_SOURCE_SURVEY";
    public static final String PRE_PURCHASE_TRAFFIC_SOURCE_SURVEY = "PRE_PURCHASE_TRAFFIC_SOURCE_SURVEY";
    /**
     * Deprecated, still registered as "Extension Traffic Survey" in setupEventMap, so its label
     * stays available until that put is removed.
     */
    @Deprecated
    public static final String EXTENSION_TRAFFIC_SURVEY = "EXTENSION_TRAFFIC_SURVEY";
    public static final String VIEW_DARK_SPOT_TREATMENTS_PAGE = "VIEW_DARK_SPOT_TREATMENTS_PAGE";
    public static final String VIEW_ANTI_AGING_TREATMENTS_PAGE = "VIEW_ANTI_AGING_TREATMENTS_PAGE";
    public static final String VIEW_ROSACEA_TREATMENTS_PAGE = "VIEW_ROSACEA_TREATMENTS_PAGE";
    public static final String VIEW_HAIR_LOSS_TREATMENTS_PAGE = "VIEW_HAIR_LOSS_TREATMENTS_PAGE";
    public static final String ADD_PRODUCT_TO_MULTI_SELECTOR = "ADD_PRODUCT_TO_MULTI_SELECTOR";
    public static final String REMOVE_PRODUCT_FROM_MULTI_SELECTOR = "REMOVE_PRODUCT_FROM_MULTI_SELECTOR";
    public static final String CHECKOUT_FROM_MULTI_SELECTOR = "CHECKOUT_FROM_MULTI_SELECTOR";
    public static final String CONTINUE_SHOPPING_FROM_MULTI_SELECTOR = "CONTINUE_SHOPPING_FROM_MULTI_SELECTOR";

    public static final String BACK_TO_CATEGORY_FROM_MULTI_SELECTOR = "BACK_TO_CATEGORY_FROM_MULTI_SELECTOR";
    public static final String CLICK_MAIN_FEED_BANNER = "CLICK_MAIN_FEED_BANNER";
    public static final String CLICK_FACERX_GROUP_BANNER = "CLICK_FACERX_GROUP_BANNER";

    public static final String VIEW_MUSELYWORKS_SUBMISSION_PAGE = "VIEW_MUSELYWORKS_SUBMISSION_PAGE";
    public static final String CLICK_STANDARD_TAB_IN_REFERRAL = "CLICK_STANDARD_TAB_IN_REFERRAL";
    public static final String CLICK_VIP_TAB_IN_REFERRAL = "CLICK_VIP_TAB_IN_REFERRAL";
    public static final String CLICK_SHARE_STANDARD_CODE = "CLICK_SHARE_STANDARD_CODE";
    public static final String CLICK_SHARE_VIP_CODE = "CLICK_SHARE_VIP_CODE";
    /**
     * Protected: code in this package and subclasses can still create instances directly. Such an
     * instance is separate from the one getInstance returns, and it has empty maps and no
     * providers until setup is called on it.
     */
    protected GlobalAnalytics() {

    }

    /**
     * Fills eventMap with one literal label per event key. HashMap keeps no insertion order, so
     * the grouping below only aids reading. A second put for the same key would replace the first
     * label without warning, so search for an existing line before adding one.
     */
    private void setupEventMap() {
        eventMap.put(VIEW_TIP_DETAIL, "View Tip Detail");
        eventMap.put(VIEW_TIP_FEED, "View Tip Feed");
        eventMap.put(CLICK_SEARCH_BUTTON, "Click Search Button");
        eventMap.put(SEARCH_TIPS, "Search Tips");
        eventMap.put(SEARCH_USERS, "Search Users");
        eventMap.put(VIEW_MY_PROFILE, "View My Profile");
        eventMap.put(VIEW_MY_TIPS, "View My Tips");
        eventMap.put(VIEW_MY_CREATED_TIPS, "View My Created Tips");
        eventMap.put(VIEW_MY_SAVED_TIPS, "View My Saved Tips");
        eventMap.put(VIEW_MY_LIKED_TIPS, "View My Liked Tips");
        eventMap.put(VIEW_MY_FRIENDS, "View My Friends");

        eventMap.put(VIEW_MY_FOLLOWING, "View My Following");
        eventMap.put(VIEW_MY_FOLLOWER, "View My Follower");

        eventMap.put(VIEW_HELP_OUT_FEED, "View Help Out Feed");
        eventMap.put(VIEW_POST_DETAIL, "View Post Detail");
        eventMap.put(VIEW_MY_HELP_OUT_FEED, "View My Help Out Feed");
        eventMap.put(VIEW_RELATED_TIPS, "View Related Tips");
        eventMap.put(VIEW_TIP_COMMENTS, "View Tip Comments");
        eventMap.put(VIEW_FEATURED_TIP_FEED, "View Featured Tip Feed");
        eventMap.put(VIEW_LEADERBOARD, "View Leaderboard");
        eventMap.put(VIEW_HOT_TIPS_FEED, "View Hot Tips Feed");
        eventMap.put(VIEW_TIP_TOPIC_FEED, "View Tip Topic Feed");
        eventMap.put(VIEW_PRODUCT_TOPIC_FEED, "View Product Topic Feed");
        eventMap.put(VIEW_USER_PROFILE, "View User Profile");
        // Short keys get short labels here. Labels are not derived from keys by any rule; each one
        // is written out as a literal.
        eventMap.put(SETTINGS, "Settings");
        eventMap.put(EDIT_PROFILE, "Edit Profile");
        eventMap.put(LOGIN, "Login");
        eventMap.put(SIGNUP, "Signup");
        eventMap.put(CLICK_INVITE_FRIEND_BUTTON, "Click Invite Friend Button");
        eventMap.put(INVITE_FRIEND, "Invite Friend");
        eventMap.put(INVITE_FRIEND_SUCCESS, "Invite Friend Success");
        eventMap.put(CLICK_ADD_POST_BUTTON, "Click Add Post Button");
        eventMap.put(NEW_POST, "New Post");
        eventMap.put(FIND_FRIENDS_ON_TRUSPER, "Find Friends on Trusper");
        eventMap.put(FIND_FACEBOOK_FRIENDS, "Find Facebook Friends");
        eventMap.put(SEND_FRIEND_REQUEST, "Send Friend Request");
        eventMap.put(ACCEPT_FRIEND_REQUEST, "Accept Friend Request");
        eventMap.put(FOLLOW_USER, "Follow User");
        // The label "UnFollow User" keeps its own casing. Anything that compares labels must use
        // this exact text, not a title-cased version.
        eventMap.put(UNFOLLOW_USER, "UnFollow User");
        // CLICK_ADD_TIP_BUTTON is deprecated at its declaration but still registered here, so
        // getEventMap keeps returning its label.
        eventMap.put(CLICK_ADD_TIP_BUTTON, "Click Add Tip Button");
        eventMap.put(CLICK_ADD_TIP_MENU_BUTTON, "Click Add Tip Menu Button");
        eventMap.put(ADD_TIP_CHOOSE_TOPIC, "Add Tip Choose Topic");
        eventMap.put(ADD_TIP_ENTER_TITLE, "Add Tip Enter Title");
        eventMap.put(ADD_TIP_ADD_A_PAGE, "Add Tip Add a Page");
        eventMap.put(ADD_TIP_PREVIEW, "Add Tip Preview");
        eventMap.put(ADD_TIP_PUBLISH, "Add Tip Publish");
        eventMap.put(ADD_TIP_CLICK_TAG_PRODUCTS_TAB, "Add Tip Click Tag Products Tab");
        eventMap.put(ADD_TIP_CLICK_CAPTIONS_TAB, "Add Tip Click Captions Tab");
        eventMap.put(ADD_TIP_CLICK_FILTER_TAB, "Add Tip Click Filter Tab");
        eventMap.put(ADD_TIP_TAG_PRODUCT, "Add Tip Tag Product");
        eventMap.put(ADD_TIP_ADD_CAPTION, "Add Tip Add Caption");
        eventMap.put(LIKE_TIP, "Like Tip");
        eventMap.put(CLICK_SHARE_TIP_BUTTON, "Click Share Tip Button");
        eventMap.put(SHARE_TIP, "Share Tip");
        eventMap.put(SHARE_TIP_EDITED_SHARE_TEXT, "Share Tip Edited Share Text");
        eventMap.put(SHARE_TIP_SUCCESS, "Share Tip Success");
        eventMap.put(SAVE_TIP, "Save Tip");
        eventMap.put(COMMENT_TIP, "Comment Tip");
        eventMap.put(NEW_POST_COMMENT, "New Post Comment");
        eventMap.put(VOTE_POST, "Vote Post");
        eventMap.put(VIEW_TIP_TRYOUT_FEED, "View Tip Tryout Feed");
        eventMap.put(VIEW_TIP_TRYOUT_DETAIL, "View Tip Tryout Detail");
        eventMap.put(CLICK_ADD_TRYOUT_BUTTON, "Click Add Tryout Button");
        eventMap.put(ADD_TRYOUT_PUBLISH, "Add Tryout Publish");
        eventMap.put(SHARE_TRYOUT, "Share Tryout");
        eventMap.put(SHARE_TRYOUT_SUCCESS, "Share Tryout Success");
        eventMap.put(CLICK_DAILY_CHECKIN_BUTTON, "Click Daily Checkin Button");
        eventMap.put(DAILY_CHECKIN, "Daily Checkin");
        eventMap.put(CLICK_REWARDS_AND_STATUS_BUTTON, "Click Rewards and Status Button");
        eventMap.put(VIEW_REWARDS_HISTORY, "View Rewards History");
        eventMap.put(VIEW_REWARDS_RULES, "View Rewards Rules");
        eventMap.put(VIEW_PERK_DETAIL, "View Perk Detail");
        eventMap.put(PURCHASE_PERK, "Purchase Perk");
        eventMap.put(APPLY_PERK, "Apply Perk");
        eventMap.put(VIEW_MESSAGE, "View Message");
        eventMap.put(ACKNOWLEDGE_MESSAGE, "Acknowledge Message");
        eventMap.put(VIEW_ACTIVITY, "View Activity");
        eventMap.put(OPEN_APP, "Open App");
        eventMap.put(VIDEO_TIP_IMPRESSION, "Video Tip Impression");
        eventMap.put(VIEW_VIDEO_TIP_FEED, "View Video Tip Feed");
        eventMap.put(VIEW_VIDEO_TIP, "View Video Tip");
        eventMap.put(EXIT_VIEW_VIDEO_TIP, "Exit View Video Tip");
        eventMap.put(CLICK_VIDEO_TIP_SHOP_IT_BUTTON, "Click Video Tip Shop It Button");
        eventMap.put(CLICK_MORE_VIDEO_TIPS_BUTTON, "Click More Video Tips Button");
        eventMap.put(SWIPE_TO_NEXT_VIDEO_TIP, "Swipe To Next Video Tip");
        eventMap.put(SWIPE_TO_PREVIOUS_VIDEO_TIP, "Swipe To Previous Video Tip");
        eventMap.put(ADD_TIP_VIEW_VIDEO_PREVIEW_PAGE, "Add Tip View Video Preview Page");
        eventMap.put(ADD_TIP_CLICK_VIDEO_CAPTION_TAB, "Add Tip Click Video Caption Tab");
        eventMap.put(ADD_TIP_ADD_VIDEO_CAPTION, "Add Tip Add Video Caption");
        eventMap.put(ADD_TIP_CLICK_VIDEO_COVER_TAB, "Add Tip Click Video Cover Tab");
        eventMap.put(ADD_TIP_SET_VIDEO_COVER, "Add Tip Set Video Cover");
        eventMap.put(ADD_TIP_VIEW_EDIT_CLIPS_PAGE, "Add Tip View Edit Clips Page");
        eventMap.put(ADD_TIP_VIEW_TRIM_CLIP_PAGE, "Add Tip View Trim Clip Page");
        eventMap.put(ADD_TIP_TRIM_CLIP, "Add Tip Trim Clip");
        eventMap.put(ADD_TIP_VIEW_RECORD_VIDEO_PAGE, "Add Tip View Record Video Page");
        eventMap.put(ADD_TIP_START_RECORD_VIDEO, "Add Tip Start Record Video");
        eventMap.put(ADD_TIP_PAUSE_RECORD_VIDEO, "Add Tip Pause Record Video");
        eventMap.put(ADD_TIP_FINISH_RECORD_VIDEO, "Add Tip Finish Record Video");
        eventMap.put(RECORD_VIDEO_TIP, "Record Video Tip");
        eventMap.put(EDIT_VIDEO_TIP, "Edit Video Tip");
        eventMap.put(FINISH_VIDEO_TIP, "Finish Video Tip");
        eventMap.put(EDIT_VIDEO_TIP_EDIT_CLIPS, "Edit Video Tip Edit Clips");
        eventMap.put(EDIT_VIDEO_TIP_TRIM_CLIPS, "Edit Video Tip Trim Clips");
        eventMap.put(EDIT_VIDEO_TIP_ADD_PRODUCT, "Edit Video Tip Add Product");
        eventMap.put(EDIT_VIDEO_TIP_ADD_COVER, "Edit Video Tip Add Cover");
        eventMap.put(EDIT_VIDEO_TIP_ADD_CAPTION, "Edit Video Tip Add Caption");
        eventMap.put(RECORD_VIDEO_TIP_DELETE_CLIP, "Record Video Tip Delete Clip");
        eventMap.put(RECORD_VIDEO_TIP_SOUND_ON, "Record Video Tip Sound On");
        // This label ends in lower-case "off" while the SOUND_ON label uses "On". Labels are
        // stored exactly as written, so matching on them is case-sensitive.
        eventMap.put(RECORD_VIDEO_TIP_SOUND_OFF, "Record Video Tip Sound off");
        eventMap.put(RECORD_VIDEO_TIP_SWITCH_CAMERA,
                "Record Video Tip Switch Camera");
        eventMap.put(RECORD_VIDEO_TIP_FLASH_ON,
                "Record Video Tip Flash On");
        eventMap.put(RECORD_VIDEO_TIP_FLASH_OFF,
                "Record Video Tip Flash Off");
        eventMap.put(RECORD_VIDEO_TIP_SWITCH_FILTER,
                "Record Video Tip Switch Filter");
        // This label lower-cases "tip" ("Preview Video tip"), unlike the labels around it; the
        // stored text is used as is.
        eventMap.put(PREVIEW_VIDEO_TIP, "Preview Video tip");
        eventMap.put(PUBLISH_VIDEO_TIP, "Publish Video Tip");
        eventMap.put(SAVE_AS_DRAFT_VIDEO_TIP, "Save As Draft Video Tip");
        eventMap.put(VIDEO_TIP_DETAIL_VIEW_PRODUCTS, "Video Tip Detail View Products");
        eventMap.put(CLICK_CREATE_GROUP_BUTTON, "Click Create Group Button");
        eventMap.put(CREATE_GROUP_SUCCESS, "Create Group Success");
        eventMap.put(EDIT_GROUP, "Edit Group");
        eventMap.put(VIEW_MY_GROUP_LIST, "View My Group List");
        eventMap.put(VIEW_GROUP_POSTS, "View Group Posts");
        eventMap.put(VIEW_GROUP_TIPS, "View Group Tips");
        eventMap.put(VIEW_GROUP_MEMBERS, "View Group Members");
        eventMap.put(VIEW_GROUP_PENDING_USERS, "View Group Pending Users");
        eventMap.put(VIEW_GROUP_DETAILS, "View Group Details");
        eventMap.put(CLICK_INVITE_FRIEND_TO_GROUP_BUTTON, "Click Invite Friend To Group Button");
        eventMap.put(INVITE_FRIEND_TO_GROUP, "Invite Friend To Group");
        eventMap.put(INVITE_FRIEND_TO_GROUP_SUCCESS, "Invite Friend To Group Success");
        eventMap.put(CLICK_ADD_GROUP_POST_BUTTON, "Click Add Group Post Button");
        eventMap.put(ADD_POST_TO_GROUP, "Add Post To Group");
        eventMap.put(ADD_POST_TO_GROUP_SUCCESS, "Add Post To Group Success");
        eventMap.put(SHARE_TIP_TO_GROUP, "Share Tip To Group");
        eventMap.put(SHARE_TIP_TO_GROUP_SUCCESS, "Share Tip To Group Success");
        eventMap.put(SEARCH_CHATS_OR_GROUPS, "Search Chats Or Groups");
        eventMap.put(SEARCH_GROUP, "Search Group");
        eventMap.put(ACCEPT_GROUP_PENDING_USER, "Accept Group Pending User");
        eventMap.put(REQUEST_JOIN_GROUP, "Request Join Group");
        eventMap.put(LEAVE_GROUP, "Leave Group");
        eventMap.put(DELETE_GROUP, "Delete Group");
        eventMap.put(FIRST_LAUNCH, "First Launch");
        eventMap.put(SERVE_REVIEW_PROMPT, "");
        eventMap.put(SERVE_FACEBOOK_SHARE_PROMPT, "Prompt to Share to Facebook");
        eventMap.put(CLICK_SHARE_GROUP_BUTTON, "Click Share Group Button");
        eventMap.put(CLICK_SHARE_HELP_OUT_BUTTON, "Click Share Help Out Button");
        eventMap.put(LIKE_POST, "Like Post");
        eventMap.put(CLICK_AD, "Click Ad");
        eventMap.put(SHARE_GROUP, "Share Group");
        eventMap.put(PRODUCT_BUY_INTENT, "Product Buy Intent");
        eventMap.put(CLICK_ADD_COLLECTION_BUTTON, "Click Add Collection Button");
        eventMap.put(ADD_COLLECTION_SUCCESS, "Add Collection Success");
        eventMap.put(CLICK_ADD_TIP_TO_COLLECTION_BUTTON, "Click Add Tip To Collection Button");
        eventMap.put(CLICK_LIKE_TIP_BUTTON, "Click Like Tip Button");
        eventMap.put(ADD_TIP_TO_COLLECTION_SUCCESS, "Add Tip To Collection Success");
        eventMap.put(LIKE_COLLECTION, "Like Collection");
        eventMap.put(CLICK_SHARE_COLLECTION_BUTTON, "Click Share Collection Button");
        eventMap.put(SHARE_COLLECTION, "Share Collection");
        eventMap.put(SHARE_COLLECTION_SUCCESS, "Share Collection Success");
        eventMap.put(SEARCH_COLLECTION, "Search Collection");
        eventMap.put(CLICK_EDIT_COLLECTION_BUTTON, "Click Edit Collection Button");
        eventMap.put(EDIT_COLLECTION_SUCCESS, "Edit Collection Success");
        eventMap.put(DELETE_COLLECTION_SUCCESS, "Delete Collection Success");
        // The two FAN_AD labels keep the key's capitalised first word and lower-case the rest.
        eventMap.put(FAN_AD_REQUESTED, "FAN Ad requested");
        eventMap.put(FAN_AD_REQUEST_FILLED, "FAN Ad request filled");
        eventMap.put(FEED_NOTICE_EXPOSED, "Feed Notice Exposed");
        eventMap.put(FEED_NOTICE_CLICKED, "Feed Notice Clicked");
        eventMap.put(CLICK_TAB_BAR, "Click Tab Bar");
        eventMap.put(PULL_DOWN_REFRESH, "Pull Down Refresh");
        eventMap.put(VIEW_SHOP_FEED, "View Shop Feed");
        eventMap.put(VIEW_PRODUCT_DETAIL, "View Product Detail");
        eventMap.put(VIEW_SAMPLE_BOX_DETAIL, "View Sample Box Detail");
        eventMap.put(VIEW_SHOP_DETAIL, "View Shop Detail");
        eventMap.put(CLICK_ADD_TO_CART, "Click Add to Cart");
        eventMap.put(CLICK_BUY_NOW, "Click Buy Now");
        eventMap.put(VIEW_SHOPPING_CART, "View Shopping Cart");
        eventMap.put(STARTED_CHECKOUT, "Started Checkout");
        // CHECKOUT's label describes a button click rather than repeating the key. This is one
        // example of a label that cannot be rebuilt from its key name, so look labels up by key.
        eventMap.put(CHECKOUT, "Click Continue to Checkout Button");
        eventMap.put(PROCEED_TO_CHECKOUT, "Proceed to Checkout");
        eventMap.put(APPLY_PROMO_CODE, "Apply Promo Code");
        eventMap.put(PLACE_ORDER, "Place Order");
        eventMap.put(PLACED_ORDER, "Placed Order");
        eventMap.put(PLACE_ORDER_FAILED, "Place Order Failed");
        eventMap.put(NEW_ORDER, "New Order");
        eventMap.put(REVIEW_PRODUCT, "Review Product");
        eventMap.put(REVIEW_STORE, "Review Store");
        eventMap.put(SEND_IM, "Send IM");
        // APPLY_REWARD_POINTS is deprecated at its declaration but still gets a label here.
        eventMap.put(APPLY_REWARD_POINTS, "Apply Reward Points");
        eventMap.put(APPLY_GIFT_CARD, "Apply Gift Card");
        eventMap.put(EDIT_ORDER_EMAIL, "Edit Order Email");
        eventMap.put(SAVE_ORDER_EMAIL, "Save Order Email");
        eventMap.put(EDIT_SHIPPING_ADDRESS, "Edit Shipping Address");
        eventMap.put(SAVE_SHIPPING_ADDRESS, "Save Shipping Address");
        eventMap.put(SHOW_INVALID_ADDRESS_DIALOG, "Show Invalid Address Dialog");
        eventMap.put(USE_SUGGEST_ADDRESS, "Use Suggest Address");
        eventMap.put(SKIP_SUGGEST_ADDRESS, "Skip Suggest Address");
        eventMap.put(EDIT_CREDIT_CARD, "Edit Credit Card");
        eventMap.put(SAVE_CREDIT_CARD, "Save Credit Card");
        eventMap.put(VIEW_WISH_LIST, "View Wish List");
        eventMap.put(CLICK_ADD_TO_WISH_LIST, "Click Add To Wish List");
        eventMap.put(DELETE_WISH_LIST_ITEM, "Delete Wish List Item");
        eventMap.put(MOVE_WISH_LIST_ITEM_TO_CART, "Move Wish List Item To Cart");
        eventMap.put(MOVE_ALL_WISH_LIST_ITEM_TO_CART, "Move All Wish List Item To Cart");
        eventMap.put(SUBMIT_REQUEST_BRAND, "Submit Request Brand");
        eventMap.put(VIEW_PRODUCT_FEED_BY_CATEGORY, "View Product Feed By Category");
        eventMap.put(VIEW_ADD_PAYMENT_PAGE, "View Add Payment Page");
        eventMap.put(ENTER_PAYMENT_INFO, "Enter Payment Info");
        eventMap.put(VIEW_ADD_SHIPPING_ADDRESS_PAGE, "View Add Shipping Address Page");
        eventMap.put(CLICK_MORE_TIP_TOPIC_BUTTON, "Click More Tip Topic Button");
        eventMap.put(SCROLL_TIP_TOPIC, "Scroll Tip Topic");
        eventMap.put(SCROLL_TOP_TIP, "Scroll Top Tip");
        eventMap.put(VIEW_TOP_TIP_DETAIL, "View Top Tip Detail");
        eventMap.put(TIP_IMPRESSION, "Tip Impression");
        eventMap.put(CLICK_TIP_ACTION_BUTTON, "Click Tip Action Button");
        eventMap.put(PERFORM_TIP_ACTION, "Perform Tip Action");
        eventMap.put(VIEW_SOCIAL_FEED, "View Social Feed");
        eventMap.put(CLICK_DAILY_CHECKIN_EXPLORE_TIPS_BUTTON, "Click Daily Checkin Explore Tips Button");
        eventMap.put(VIEW_MY_DAILY_CHECKIN, "View My Daily Check-in");
        eventMap.put(VIEW_OTHERS_DAILY_CHECKIN, "View Others Daily Check-in");
        eventMap.put(VIEW_MY_WEEKLY_CHECKIN, "View My Weekly Check-in");
        eventMap.put(VIEW_OTHERS_WEEKLY_CHECKIN, "View Others Weekly Check-in");
        eventMap.put(FINISH_CALCULATE_CALORIE_RANGE, "Finish Calculate Calorie Range");
        eventMap.put(VIEW_CHECKIN_HISTORY, "View Checkin History");
        eventMap.put(VIEW_MY_WEIGHT_HISTORY, "View My Weight History");
        eventMap.put(VIEW_MY_FRIENDS_CHECKIN_PROGRESS, "View My Friends Check-in Progress");
        eventMap.put(CLICK_EXERCISE_BUTTON, "Click Exercise Button");
        eventMap.put(FINISH_EXERCISE, "Finish Exercise");
        eventMap.put(CLICK_INVITE_FRIENDS_TO_CHECKIN, "Click Invite Friends To Check-in");
        eventMap.put(INVITE_FRIENDS_TO_CHECKIN, "Invite Friends To Check-in");
        eventMap.put(INVITE_FRIENDS_TO_CHECKIN_SUCCESS, "Invite Friends To Check-in Success");
        // UPDATE_MY_WEIGHT is deprecated but still registered, so its label stays in the map.
        eventMap.put(UPDATE_MY_WEIGHT, "Update My Weight");
        eventMap.put(VIEW_CHECKIN_SUMMARY, "View Check-in Summary");
        eventMap.put(ACCEPT_CHALLENGE_INVITE, "Accept Challenge Invite");
        eventMap.put(REJECT_CHALLENGE_INVITE, "Reject Challenge Invite");
        eventMap.put(VIEW_THEME_DETAIL, "View Theme Detail");
        eventMap.put(PLAY_PRODUCT_VIDEO, "Play Product Video");
        eventMap.put(SEARCH_PRODUCT, "Search Product");
        eventMap.put(SEARCH_STORE, "Search Store");
        eventMap.put(OPEN_DEEP_LINK, "Open Deep Link");
        eventMap.put(CLICK_MORE_STORE_BUTTON, "Click More Store Button");
        eventMap.put(VIEW_TOP_STORES, "View Top Stores");
        eventMap.put(VIEW_STORE_FEED_BY_CATEGORY, "View Store Feed By Category");

        eventMap.put(BYPASS_ADD_SHIPPING_ADDRESS, "Bypass Add Shipping Address");
        eventMap.put(BYPASS_ADD_PAYMENT, "Bypass Add Payment");

        eventMap.put(SUBSCRIBE_NOW_CLICKED, "Subscribe Now Clicked");
        eventMap.put(VIEW_SUBSCRIPTIONS, "View Subscriptions");
        eventMap.put(VIEW_SUBSCRIPTION_DETAIL, "View Subscription Detail");
        eventMap.put(CANCEL_SUBSCRIPTION, "Cancel Subscription");
        eventMap.put(REACTIVATE_SUBSCRIPTION, "Reactivate Subscription");
        eventMap.put(OPT_IN_FOR_EMAIL, "Opt In For Email");
        eventMap.put(SURVEY_STEP_STARTED, "Survey Step Started");
        eventMap.put(SURVEY_STEP_SKIPPED, "Survey Step Skipped");
        eventMap.put(SURVEY_STEP_CONTINUED, "Survey Step Continued");

        eventMap.put(BECOME_MUSE_FREE_TRIAL, "Become Muse Free Trial");
        eventMap.put(CANCEL_MUSE_MEMBERSHIP, "Cancel Muse Membership");
        eventMap.put(CLICK_MEMBERSHIP_REFER_FRIEND_BUTTON, "Click Membership Refer Friend Button");
        eventMap.put(CLICK_MEMBERSHIP_REVIEW_BUTTON, "Click Membership Review Button");
        eventMap.put(ENTER_MEMBERSHIP_PAGE, "Enter Membership Page");
        eventMap.put(ENTER_MEMBERSHIP_SIGN_UP_PAGE, "Enter Membership Sign Up Page");
        // The label "Show Membership Popup" is shorter than its key and drops the check-out page
        // part.
        eventMap.put(SHOW_MEMBERSHIP_POPUP_CHECK_OUT_PAGE, "Show Membership Popup");
        eventMap.put(ENTER_BUY_GIFT_PACK_LIST, "Enter Buy Gift Pack List");
        eventMap.put(ENTER_BUY_GIFT_PACK_DETAIL, "Enter Buy Gift Pack Detail");
        eventMap.put(ENTER_REGIFT_PACK_DETAIL, "Enter ReGift Pack Detail");
        eventMap.put(ENTER_REDEEM_GIFT_PACK_PAGE, "Enter Redeem Gift Pack Page");
        eventMap.put(PICK_GIFT_PACK_PRODUCT, "Pick Gift Pack Product");
        eventMap.put(UNPICK_GIFT_PACK_PRODUCT, "UnPick Gift Pack Product");
        eventMap.put(FINISH_REDEEM_GIFT_PACK, "Finish Redeem Gift Pack");
        eventMap.put(STARTED_A_BUY_TOGETHER, "Started a Buy Together");
        eventMap.put(BUY_TOGETHER_DETAIL, "Buy Together Detail");
        eventMap.put(ACCEPT_BUY_TOGETHER_INVITATION, "Accept Buy Together Invitation");
        // Label wording differs from the key here ("for Buy Together"); the key is still
        // INVITE_FRIENDS_BUY_TOGETHER.
        eventMap.put(INVITE_FRIENDS_BUY_TOGETHER, "Invite Friends for Buy Together");
        eventMap.put(INVITEE_BUY_ITEM_CLICKED, "Invitee Buy Item Clicked");
        // The key says PLACE_ORDER but the label says "Placed Order", so key and label tense
        // differ.
        eventMap.put(INVITEE_PLACE_ORDER, "Invitee Placed Order");

        eventMap.put(ENTER_MUSE_MEMBERSHIP_PAGE, "Enter Muse Membership Page");
        eventMap.put(CLICK_CONNECT_FACEBOOK_BUTTON_FOR_MUSE_PAGE, "Click Connect Facebook Button For Muse Page");
        eventMap.put(CLICK_REFRESH_FOLLOWER_COUNT_BUTTON_FOR_MUSE_PAGE, "Click Refresh Follower Count Button For Muse Page");
        eventMap.put(CLICK_SEE_LATEST_TIP_TRENDS_BUTTON_FOR_MUSE_PAGE, "Click See Latest Tip Trends Button For Muse Page");
        eventMap.put(CLICK_SEE_BEST_SELLING_CONTENT_BUTTON_FOR_MUSE_PAGE, "Click See Best Selling Content Button For Muse Page");
        eventMap.put(BECOME_MUSE_SUCCESS, "Become Muse Success");

        eventMap.put(VIEW_ENURSE_PAGE, "View eNurse Page");
        eventMap.put(VIEW_TREATMENT_PAGE, "View Treatment Page");
        eventMap.put(VIEW_MY_MUSE_CODE_PAGE, "View My Muse Code Page");
        eventMap.put(VIEW_HELP_PAGE, "View Help Page");
        eventMap.put(VIEW_JOURNEY_PAGE, "View Journey Page");
        eventMap.put(CLICK_ENURSE_START_BUTTON, "Click eNurse Start Button");
        eventMap.put(COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP, "Complete Action in Current Journey Step");
        eventMap.put(COMPLETE_ALL_ACTION_IN_CURRENT_JOURNEY_STEP, "Complete All Action in Current Journey Step");
        eventMap.put(CLICK_MESSAGE_PROVIDER_BUTTON, "Click Message Provider Button");
        eventMap.put(CLICK_COMMUNITY_BUTTON, "Click Community Button");
        eventMap.put(CLICK_COMPLETE_VISIT_BUTTON, "Click Complete Visit Button");
        eventMap.put(CLICK_REACTIVATE_PRESCRIPTION_BUTTON, "Click Reactivate Prescription Button");
        eventMap.put(REACTIVATE_PRESCRIPTION, "Reactivate Prescription");
        eventMap.put(CLICK_PRESCRIPTION_DETAIL_BUTTON, "Click Prescription Detail Button");
        eventMap.put(CLICK_PROVIDER_DETAIL_BUTTON, "Click Provider Detail Button");
        eventMap.put(CLICK_START_ONLINE_DOCTOR_VISIT, "Click Start Online Doctor Visit");
        eventMap.put(LOGIN_HEY_DOCTOR_SUCCESS, "Login Hey Doctor Success");
        eventMap.put(SETUP_HEYDOCTOR_PASSWORD_SUCCESS, "Setup HeyDoctor Password Success");

        eventMap.put(VIEW_WELCOME_FACE_RX_PAGE, "View Welcome Face-Rx Page");
        eventMap.put(CONFIRM_ZIP_CODE, "Confirm Zip Code");
        eventMap.put(CLICK_NOTIFY_STATE, "Click Notify State");
        eventMap.put(VIEW_START_MEDICAL_CONSULTATION_PAGE, "View Start Medical Consultation Page");
        eventMap.put(CLICK_CONSENT_TELEHEALTH_BUTTON, "Click Consent Telehealth Button");
        eventMap.put(VIEW_START_QUESTIONNAIRE_PAGE, "View Start Questionnaire Page");
        eventMap.put(COMPLETE_QUESTIONNAIRE, "Complete Questionnaire");
        eventMap.put(VIEW_START_QUESTIONNAIRE_TAKE_PHOTO_PAGE, "View Start Questionnaire Take Photo Page");
        // These two keys are declared far above but registered here, between the questionnaire
        // keys; their position in either list has no effect on lookups.
        eventMap.put(UPLOAD_PHOTO_FOR_MEDICAL_CONSULTATION, "Upload Photo for Medical Consultation");
        eventMap.put(TAKE_PICTURE_BEFORE_PLACING_ORDER, "Take picture before Placing order");
        eventMap.put(START_PRESCRIPTION_FACE_RX, "Start Prescription Face-Rx");
        eventMap.put(SIGN_UP_WITH_EMAIL, "Sign Up With Email");
        eventMap.put(CONFIRM_PREGNANCY_STATUS, "Confirm Pregnancy Status");
        eventMap.put(COMPLETE_MEDICAL_CONSULTATION, "Complete Medical Consultation");
        eventMap.put(VIEW_FACE_RX_SHOPPING_CART, "View Face-Rx Shopping Cart");
        eventMap.put(VIEW_SKIN_REGENERATION_SET_PAGE, "View Skin Regeneration Set Page");
        eventMap.put(VIEW_SPOT_CREAM_PAGE, "View Spot Cream Page");
        eventMap.put(VIEW_NECK_CREAM_PAGE, "View Neck Cream Page");
        eventMap.put(VIEW_SPOT_PEEL_PAGE, "View Spot Peel Page");
        eventMap.put(VIEW_PRIVATE_CREAM_PAGE, "View Private Cream Page");
        eventMap.put(VIEW_RED_SET_PAGE, "View Red Set Page");
        eventMap.put(VIEW_HAIR_LOSS_PAGE, "View Hair Loss Page");
        eventMap.put(VIEW_BODY_CREAM_PAGE, "View Body Cream Page");
        eventMap.put(CLICK_RX_GET_STARTED, "Click Rx Get Started");
        eventMap.put(COMPLETE_RX_GET_STARTED, "Complete Rx Get Started");
        eventMap.put(ENURSE_TAKE_IMAGE, "eNurse Take Image");
        eventMap.put(COMPLETE_ENURSE_CHECK_UP, "Complete eNurse Check-up");
        eventMap.put(VIEW_ENURSE_HOW_TO, "View eNurse How to");
        eventMap.put(RESTART_ENURSE, "Restart eNurse");
        eventMap.put(SET_ENURSE_REMINDER, "Set eNurse Reminder");
        eventMap.put(SELECTED_ENURSE_TAB, "Selected eNurse Tab");
        eventMap.put(TOTAL_CHECKUPS_DONE_PER_USERS, "Total Check-ups Done Per Users");
        eventMap.put(VIEW_STAY_SAVE_PAGE, "View Stay & Save Page");
        eventMap.put(CLICK_NEXT_BUTTON_TO_START_ONLINE_DOCTOR_VISIT, "Click Next Button To Start Online Doctor Visit");
        eventMap.put(CLICK_NEXT_BUTTON_TO_SELECT_TREATMENT, "Click Next Button To Select Treatment");
        eventMap.put(CLICK_NEXT_BUTTON_TO_START_QUESTIONNAIRE, "Click Next Button To Start Questionnaire");
        eventMap.put(VIEW_FACE_RX_EGIFT_CARD_PAGE, "View Face-Rx eGift Card Page");
        eventMap.put(CONTACT_SUPPORT_FOR_FACE_RX_EGIFT_CARD, "Contact Support for Face-Rx eGift Card");
        eventMap.put(CLICK_CHANGE_EMAIL_IN_EMAIL_VERIFICATION, "Click Change Email in Email Verification");
        eventMap.put(CLICK_RESEND_EMAIL_VERIFICATION_CODE_BUTTON, "Click Resend Email Verification Code Button");
        eventMap.put(REQUEST_PRESCRIPTION_CHANGE, "Request Prescription Change");
        eventMap.put(SWITCH_PRESCRIPTION, "Switch Prescription");
        eventMap.put(CLICK_CONTINUE_CANCEL_AUTO_REFILL_BUTTON, "Click Continue Cancel Auto-Refill Button");
        eventMap.put(CANCEL_AUTO_REFILL, "Cancel Auto-Refill");
        eventMap.put(CLICK_RENEW_PRESCRIPTION_BUTTON, "Click Renew Prescription Button");
        eventMap.put(CLICK_START_RENEW_PRESCRIPTION_BUTTON, "Click Start Renew Prescription Button");
        eventMap.put(CLICK_START_CHANGE_PRESCRIPTION_BUTTON, "Click Start Change Prescription Button");
        eventMap.put(RENEW_PRESCRIPTION, "Renew Prescription");
        eventMap.put(REVIEW_QUESTIONNAIRE_PAGE, "Review Questionnaire Page");
        eventMap.put(VIEW_SELECT_A_CONCERN_PAGE, "View Select a Concern Page");
        // Deprecated key VIEW_WHAT_IS_ONLINE_DOCTOR_VISIT_PAGE, still registered so that lookups
        // by it return a label.
        eventMap.put(VIEW_WHAT_IS_ONLINE_DOCTOR_VISIT_PAGE, "View What is Online Doctor Visit Page");
        eventMap.put(VIEW_RX_LANDING_PAGE, "View RX Landing Page");

        eventMap.put(RATE_DOCTOR_CLICKED, "Rate Doctor Clicked");
        eventMap.put(UPDATE_RATING_CLICKED, "Update Rating Clicked");
        eventMap.put(SUBMIT_FEEDBACK_DONE, "Submit Feedback Done");
        eventMap.put(UPDATE_FEEDBACK_DONE, "Update Feedback Done");
        eventMap.put(MD_FEEDBACK_PAGE, "MD Feedback Page");

        eventMap.put(CLICKED_PRESCRIPTION_DETAIL, "Clicked Prescription Detail");
        eventMap.put(CLICKED_JOURNEY, "Clicked Journey");
        eventMap.put(CLICKED_REMINDER, "Clicked Reminder");
        eventMap.put(CLICKED_MENU, "Clicked Menu");
        eventMap.put(VIEW_REWARD_PAGE, "View Reward Page");

        eventMap.put(CLICKED_FAQ, "Clicked FAQ");
        eventMap.put(CLICKED_SEE_MORE_IN_FACE_RX_GROUP, "Clicked See more in Face-Rx Group");

        eventMap.put(VIEW_BEFORE_AFTER_CREATION_PAGE, "View before & after creation page");
        eventMap.put(EXPAND_CALENDAR, "Expand Calendar");
        eventMap.put(VIEW_LOVE_IT_REFER_IT, "View Love it Refer it");
        eventMap.put(VIEW_STAY_SAVE, "View Stay & Save");
        eventMap.put(CLICKED_START_TREATMENT, "Clicked Start Treatment");
        eventMap.put(CLICKED_HOW_TO_USE, "Clicked How To Use");
        eventMap.put(VIEW_UPKEEP_LANDING_PAGE, "View upkeep landing page");
        eventMap.put(ADD_SPF_TO_TREATMENT, "Add SPF to treatment");
        eventMap.put(VIEW_RESUME_AUTO_REFILL_LANDING_PAGE, "View resume auto-refill landing page");
        eventMap.put(RESUME_AUTO_REFILL_FROM_LANDING_PAGE, "Resume auto-refill from landing page");
        // This key has the same string as UserProperties.TRAFFIC_SOURCE_SURVEY and the same label.
        // They stay apart because this put goes into eventMap and the other goes into
        // stringTypeUserPropertiesMap, so neither overwrites the other.
        eventMap.put(TRAFFIC_SOURCE_SURVEY, "Traffic Source Survey");
        eventMap.put(PRE_PURCHASE_TRAFFIC_SOURCE_SURVEY, "Pre-purchase Traffic Source Survey");
        // EXTENSION_TRAFFIC_SURVEY is deprecated but still registered here.
        eventMap.put(EXTENSION_TRAFFIC_SURVEY, "Extension Traffic Survey");
        eventMap.put(VIEW_DARK_SPOT_TREATMENTS_PAGE, "View Dark Spot Treatments Page");
        eventMap.put(VIEW_ANTI_AGING_TREATMENTS_PAGE, "View Anti-Aging Treatments Page");
        eventMap.put(VIEW_ROSACEA_TREATMENTS_PAGE, "View Rosacea Treatments Page");
        eventMap.put(VIEW_HAIR_LOSS_TREATMENTS_PAGE, "View Hair Loss Treatments Page");
        eventMap.put(ADD_PRODUCT_TO_MULTI_SELECTOR, "Add Product to Multi-Selector");
        eventMap.put(REMOVE_PRODUCT_FROM_MULTI_SELECTOR, "Remove Product from Multi-Selector");
        eventMap.put(CHECKOUT_FROM_MULTI_SELECTOR, "Checkout from Multi-Selector");
        eventMap.put(CONTINUE_SHOPPING_FROM_MULTI_SELECTOR, "Continue Shopping From Multi-Selector");
        eventMap.put(BACK_TO_CATEGORY_FROM_MULTI_SELECTOR, "Back to Category From Multi-Selector");
        eventMap.put(CLICK_MAIN_FEED_BANNER, "Click Main Feed Banner");
        eventMap.put(CLICK_FACERX_GROUP_BANNER, "Click FaceRx Group Banner");
        eventMap.put(VIEW_MUSELYWORKS_SUBMISSION_PAGE, "View MuselyWorks Submission Page");
        eventMap.put(CLICK_STANDARD_TAB_IN_REFERRAL, "Click Standard Tab In Referral");
        eventMap.put(CLICK_VIP_TAB_IN_REFERRAL, "Click VIP Tab In Referral");
        eventMap.put(CLICK_SHARE_STANDARD_CODE, "Click Share Standard Code");
        eventMap.put(CLICK_SHARE_VIP_CODE, "Click Share VIP Code");
    }

    /**
     * Sorts every UserProperties key into one typed map with its label: 15 string, 11 integer, 3
     * long, 1 double, 8 boolean and 8 array keys. That makes 46 in all, one for each of the 46
     * constants in UserProperties. Nothing here stops the same key being put into two maps, so
     * check the other maps before adding a key. Calling this again only rewrites the same entries.
     */
    private void setupUserPropertiesMaps() {
        stringTypeUserPropertiesMap.put(UserProperties.USER_ID, "User Id");
        stringTypeUserPropertiesMap.put(UserProperties.EMAIL, "Email");
        stringTypeUserPropertiesMap.put(UserProperties.GENDER, "Gender");
        // INTEREST_TOPICS is the first array-typed key; list-valued keys go into the array map
        // rather than the string map.
        arrayTypeUserPropertiesMap.put(UserProperties.INTEREST_TOPICS, "Interest Topics");
        // The date keys go into the long map, not the string map.
        longTypeUserPropertiesMap.put(UserProperties.LAST_APP_LAUNCH_DATE, "Last App Launch Date");
        longTypeUserPropertiesMap.put(UserProperties.LAST_TIP_CREATE_DATE, "Last Tip Create Date");
        stringTypeUserPropertiesMap.put(UserProperties.NAME, "Name");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_FOLLOWERS, "Num Followers");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_FOLLOWINGS, "Num Followings");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_FRIENDS, "Num Friends");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_REWARD_POINTS, "Num Reward Points");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_TIPS_CREATED, "Num Tips Created");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_TIPS_LIKED, "Num Tips Liked");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_TIP_SAVED, "Num Tip Saved");
        // PUSHABLE goes into the boolean map; the other yes/no keys further down follow the same
        // pattern.
        booleanTypeUserPropertiesMap.put(UserProperties.PUSHABLE, "Pushable");
        longTypeUserPropertiesMap.put(UserProperties.REGISTRATION_DATE, "Registration Date");
        stringTypeUserPropertiesMap.put(UserProperties.STATUS_LEVEL, "Status Level");
        integerTypeUserPropertiesMap.put(UserProperties.REWARD_POINT, "Reward Point");
        stringTypeUserPropertiesMap.put(UserProperties.SOURCE_CHANNEL, "Source Channel");
        stringTypeUserPropertiesMap.put(UserProperties.SOURCE_CAMPAIGN, "Source Campaign");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_GROUPS, "Num Groups");
        stringTypeUserPropertiesMap.put(UserProperties.ACCOUNT_TYPE, "Account Type");
        stringTypeUserPropertiesMap.put(UserProperties.STORE_NAME, "Store Name");
        stringTypeUserPropertiesMap.put(UserProperties.STORE_ID, "Store Id");
        booleanTypeUserPropertiesMap.put(UserProperties.IS_BRAND, "Is Brand");
        booleanTypeUserPropertiesMap.put(UserProperties.IS_PROMOTER, "Is Promoter");
        booleanTypeUserPropertiesMap.put(UserProperties.IS_STORE_VISIBLE, "Is Store Visible");
        // GIFT_CARD_BALANCE is the only key given the double type.
        doubleTypeUserPropertiesMap.put(UserProperties.GIFT_CARD_BALANCE, "Gift Card Balance");
        stringTypeUserPropertiesMap.put(UserProperties.FIRST_NAME, "First Name");
        stringTypeUserPropertiesMap.put(UserProperties.LAST_NAME, "Last Name");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_WISH_LIST_ITEM, "Num Wish List Item");
        arrayTypeUserPropertiesMap.put(UserProperties.WISH_LIST_PRODUCT_IDS, "Wish List Product IDs");
        arrayTypeUserPropertiesMap.put(UserProperties.WISH_LIST_SKU_IDS, "Wish List SKU IDs");
        integerTypeUserPropertiesMap.put(UserProperties.NUM_SHOPPING_CART_ITEM, "Num Shopping Cart Item");
        arrayTypeUserPropertiesMap.put(UserProperties.SHOPPING_CART_PRODUCT_IDS, "Shopping Cart Product IDs");
        arrayTypeUserPropertiesMap.put(UserProperties.SHOPPING_CART_SKU_IDS, "Shopping Cart SKU IDs");
        booleanTypeUserPropertiesMap.put(UserProperties.NO_EMAIL_SIGN_UP, "No Email Sign Up");
        booleanTypeUserPropertiesMap.put(UserProperties.HAS_SHIPPING_ADDRESS, "Has Shipping Address");
        booleanTypeUserPropertiesMap.put(UserProperties.HAS_CREDIT_CARD, "Has Credit Card");
        booleanTypeUserPropertiesMap.put(UserProperties.HAS_ORDER_EMAIL, "Has Order Email");
        // FAVORITE_TOPIC and FAVORITE_TOPICS are distinct keys: the singular goes to the string
        // map and the plural to the array map. FAVORITE_HABIT and FAVORITE_HABITS below follow the
        // same split.
        stringTypeUserPropertiesMap.put(UserProperties.FAVORITE_TOPIC, "Favorite Topic");
        arrayTypeUserPropertiesMap.put(UserProperties.FAVORITE_TOPICS, "Favorite Topics");
        stringTypeUserPropertiesMap.put(UserProperties.FAVORITE_HABIT, "Favorite Habit");
        arrayTypeUserPropertiesMap.put(UserProperties.FAVORITE_HABITS, "Favorite Habits");
        arrayTypeUserPropertiesMap.put(UserProperties.IS_MUSE_MEMBER, "Is Muse Member");
        // Last of the 46 puts. It shares its string with the event key TRAFFIC_SOURCE_SURVEY, but
        // it lives in a different map.
        stringTypeUserPropertiesMap.put(UserProperties.TRAFFIC_SOURCE_SURVEY, "Traffic Source Survey");
    }

    /**
     * Creates the shared instance lazily and runs setup on it within the same synchronized call. A
     * second thread calling getInstance meanwhile waits, then receives the fully set-up object
     * rather than one with empty maps. Once instance is non-null, setup is not reached again
     * through this path. The class lock is taken on every call, not only the first.
     */
    public static synchronized GlobalAnalytics getInstance() {
        if (instance == null) {
            instance = new GlobalAnalytics();
            // Setup must follow construction here. Without it the instance would hold no
            // providers, and every forwarding call would reach nobody.
            instance.setup();
        }
        return instance;
    }

    /**
     * Fills the event-name and user-property lookup tables and registers the providers that every
     * call is fanned out to. It must run only once per instance. A second call would append every
     * provider to analyticsProviders again, and each event would then be delivered twice to each
     * provider.
     */
    @Override
    public void setup() {
        // The environment is read once, at setup time. This is the only place
        // BuildEnvironmentManager is consulted, so a later change of environment does not affect
        // an instance that is already set up.
        String environment = BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment();
        // Calling equalsIgnoreCase on the literal matches both "s" and "S". A null environment
        // returns false instead of throwing, so null takes the full setup path.
        boolean isS = "s".equalsIgnoreCase(environment);
        // no maps or providers are set up for the "s" environment
        if (!isS) {
            // Both fill steps only put entries, so running them twice would just rewrite the same
            // labels. The provider adds below, by contrast, grow the list on every call.
            setupEventMap();
            setupUserPropertiesMaps();

            // Registration order is call order: every forwarding loop calls AmplitudeAnalytics
            // first and KlaviyoAnalytics last. An exception from one provider escapes the loop, so
            // the providers after it miss that call.
            analyticsProviders.add(AmplitudeAnalytics.getInstance());
            analyticsProviders.add(FacebookAnalytics.getInstance());
            analyticsProviders.add(TrusperAnalytics.getInstance());
            analyticsProviders.add(KlaviyoAnalytics.getInstance());
        }
    }

    /**
     * Forwards reset to each provider. The provider list and every map here stay as they were, so
     * later calls still go to the same providers.
     */
    @Override
    public void reset() {

        for (AnalyticsInterface ai : analyticsProviders) {
            ai.reset();
        }
    }

    /**
     * Writes the debug line before the emptiness check, so a null or empty name still appears in
     * the debug log but reaches no provider. TextUtils.isEmpty is true for null and "" but false
     * for " ", so a name made only of spaces is forwarded.
     */
    @Override
    public void log(String eventName) {
        LogUtils.d(TAG, eventName);
        if (!TextUtils.isEmpty(eventName)) {
            for (AnalyticsInterface ai : analyticsProviders) {
                ai.log(eventName);
            }
        }
    }

    /**
     * Rejects a null or empty name before any logging, whereas log(String) logs first. A null or
     * empty map falls back to log(eventName), so providers then receive the one-argument call
     * rather than an empty map. Otherwise the map is logged, passed to TrusperUtils.fixMap, and
     * then sent as the same object to every provider.
     */
    @Override
    public void log(String eventName, Map map) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (map == null || map.size() == 0) {
            log(eventName);
        } else {

            // Logged before fixMap runs, so the debug line shows the map exactly as the caller
            // passed it.
            LogUtils.d(TAG, eventName + ", " + map.toString());
            // fixMap runs once, before the loop, so every provider gets the map in the same state.
            // The caller still owns this map object, so any change fixMap makes is visible to the
            // caller after the call returns.
            TrusperUtils.fixMap(map);
            for (AnalyticsInterface ai : analyticsProviders) {
                ai.log(eventName, map);
            }
        }
    }

    /**
     * Passes name and flag to every provider, with no emptiness check on the name, so null or ""
     * is forwarded too. The debug text has no separator between flag and name: true with "LOGIN"
     * prints "shouldIgnoreEventMap:trueLOGIN". The flag is forwarded untouched; this class never
     * looks at eventMap itself.
     */
    @Override
    public void log(String eventName, boolean shouldIgnoreEventMap) {
        LogUtils.d(TAG, "shouldIgnoreEventMap:"+shouldIgnoreEventMap+ eventName);

        for (AnalyticsInterface ai : analyticsProviders) {
            ai.log(eventName, shouldIgnoreEventMap);
        }
    }

    /**
     * A null or empty map delegates to log(eventName, shouldIgnoreEventMap). A non-empty map is
     * logged and sent to each provider as is: this path neither checks the name nor calls
     * TrusperUtils.fixMap. The map providers receive may therefore differ from what log(String,
     * Map) would send for the same input.
     */
    @Override
    public void log(String eventName, Map map, boolean shouldIgnoreEventMap) {
        if (map == null || map.size() == 0) {
            log(eventName, shouldIgnoreEventMap);
        } else {
            LogUtils.d(TAG, "shouldIgnoreEventMap:"+shouldIgnoreEventMap+", " + eventName + ", " + map.toString  ());
            for (AnalyticsInterface ai : analyticsProviders) {
                ai.log(eventName, map, shouldIgnoreEventMap);
            }
        }
    }

    @Override
    public void trackTimeEventStart(String eventName, Map params) {
    }

    @Override
    public void trackTimeEventEnd(String eventName, Map params) {
    }

    /**
     * Only strictly positive amounts are forwarded. Zero, negative values and NaN (NaN > 0 is
     * false) are dropped without a debug line. For example, 19.99 logs "logRevenue:19.99" and
     * reaches each provider.
     */
    @Override
    public void logRevenue(double revenue) {
        if (revenue > 0) {
            LogUtils.d(TAG, "logRevenue:" + revenue);
            for (AnalyticsInterface ai : analyticsProviders) {
                ai.logRevenue(revenue);
            }
        }

    }

    /**
     * Gated on quantity alone: zero or a negative quantity drops the call, while id, revenueType
     * and price are passed on unchecked. For example, quantity 2 with price 0.0 is still
     * forwarded. revenueType can be any string; RevenueType lists the values this class defines.
     */
    @Override
    public void logRevenue(String id, String revenueType, int quantity, double price) {
        if (quantity > 0) {
            LogUtils.d(TAG, "logRevenue: id: " + id + ", revenueType: " + revenueType + ", quantity: " + quantity + ", price " + price);
            for (AnalyticsInterface ai : analyticsProviders) {
                ai.logRevenue(id, revenueType, quantity, price);
            }
        }
    }

    /** For callers holding a List: the ids are copied into an ArrayList. */
    public void logOrderRevenue(List<String> ids, String revenueType, double revenue) {
        // The argument has static type ArrayList<String>, because the ternary's null branch takes
        // the other branch's type. Overload resolution therefore picks the ArrayList overload
        // below instead of calling this method again; changing the expression's type to List would
        // make this method call itself forever. The copy is a snapshot, so later changes to the
        // caller's list do not reach providers. A null list stays null and the ArrayList overload
        // drops it.
        logOrderRevenue(ids == null ? null : new ArrayList<>(ids), revenueType, revenue);
    }

    /**
     * Drops the call when revenue is negative or when there are no ids. Zero revenue passes here,
     * unlike logRevenue(double), which requires a positive amount. For example, ids ["A1"] with
     * 0.0 is forwarded, while an empty list with 50.0 is not. The same ArrayList object goes to
     * every provider.
     */
    @Override
    public void logOrderRevenue(ArrayList<String> ids, String revenueType, double revenue) {
        if (revenue < 0) {
            return;
        }
        if (ids == null || ids.size() == 0) {
            return;
        }
        // Uses the same "logRevenue" prefix as the per-item method, so the debug line alone does
        // not tell the two apart. The id list prints through ArrayList.toString, e.g. "[A1, B2]".
        LogUtils.d(TAG, "logRevenue: id: " + ids.toString() + ", revenueType: " + revenueType + ", revenue " + revenue);
        for (AnalyticsInterface ai : analyticsProviders) {
            ai.logOrderRevenue(ids, revenueType, revenue);
        }

    }

    /**
     * Logs the value, then forwards key and value unchanged to each provider. The key is not
     * checked against the typed user-property maps, so a key that is in none of them is still
     * sent. An array value is printed with Arrays.toString after a cast to String[], e.g. new
     * String[]{"a", "b"} logs "[a, b]". A null value skips the array test and logs as "null".
     */
    @Override
    public void setUserProperties(String keyName, Object value) {
        if (value != null && value.getClass().isArray()) {
            LogUtils.d(TAG, "setUserProperties: \"" + keyName + "\" as " + "\"" + Arrays.toString((String[]) value) + "\"");
        } else {
            LogUtils.d(TAG, "setUserProperties: \"" + keyName + "\" as " + "\"" + value + "\"");
        }
        for (AnalyticsInterface ai : analyticsProviders) {
            ai.setUserProperties(keyName, value);
        }
    }

    /**
     * Returns the live map, not a copy. A put or remove by any caller changes what every later
     * caller of getEventMap sees. The map is empty in the "s" environment, where setup skips
     * setupEventMap.
     */
    public HashMap<String, String> getEventMap() {
        return eventMap;
    }

    /**
     * Same live-map contract as getEventMap. Holds the 15 string-typed keys after setup, or
     * nothing in the "s" environment.
     */
    public HashMap<String, String> getStringTypeUserPropertiesMap() {
        return stringTypeUserPropertiesMap;
    }

    /**
     * Live map of the 11 integer-typed keys; edits by a caller are shared with everyone else.
     */
    public HashMap<String, String> getIntegerTypeUserPropertiesMap() {
        return integerTypeUserPropertiesMap;
    }

    /**
     * Live map of the three long-typed date keys.
     */
    public HashMap<String, String> getLongTypeUserPropertiesMap() {
        return longTypeUserPropertiesMap;
    }

    /**
     * Live map holding GIFT_CARD_BALANCE after setup.
     */
    public HashMap<String, String> getDoubleTypeUserPropertiesMap() {
        return doubleTypeUserPropertiesMap;
    }

    /**
     * Live map; setup assigns no keys to it, so its entries are whatever callers put in through
     * this getter.
     */
    public HashMap<String, String> getFloatTypeUserPropertiesMap() {
        return floatTypeUserPropertiesMap;
    }

    /**
     * Live map of the 8 boolean-typed keys.
     */
    public HashMap<String, String> getBooleanTypeUserPropertiesMap() {
        return booleanTypeUserPropertiesMap;
    }

    /**
     * Live map of the 8 array-typed keys.
     */
    public HashMap<String, String> getArrayTypeUserPropertiesMap() {
        return arrayTypeUserPropertiesMap;
    }

    /**
     * Keys for setUserProperties and for the typed maps. Each is a compile-time constant equal to
     * its name, so callers read it as GlobalAnalytics.UserProperties.X without an instance of
     * either class. setupUserPropertiesMaps places every constant here into exactly one typed map;
     * a new constant needs a matching put there to get a label and a type.
     */
    public class UserProperties {
        public static final String USER_ID = "USER_ID";
        public static final String EMAIL = "EMAIL";
        public static final String GENDER = "GENDER";
        public static final String INTEREST_TOPICS = "INTEREST_TOPICS";
        public static final String LAST_APP_LAUNCH_DATE = "LAST_APP_LAUNCH_DATE";
        public static final String LAST_TIP_CREATE_DATE = "LAST_TIP_CREATE_DATE";
        public static final String NAME = "NAME";
        public static final String NUM_FOLLOWERS = "NUM_FOLLOWERS";
        public static final String NUM_FOLLOWINGS = "NUM_FOLLOWINGS";
        public static final String NUM_FRIENDS = "NUM_FRIENDS";
        public static final String NUM_REWARD_POINTS = "NUM_REWARD_POINTS";
        public static final String NUM_TIPS_CREATED = "NUM_TIPS_CREATED";
        public static final String NUM_TIPS_LIKED = "NUM_TIPS_LIKED";
        public static final String NUM_TIP_SAVED = "NUM_TIP_SAVED";
        public static final String PUSHABLE = "PUSHABLE";
        public static final String REGISTRATION_DATE = "REGISTRATION_DATE";
        public static final String STATUS_LEVEL = "STATUS_LEVEL";
        public static final String REWARD_POINT = "REWARD_POINT";
        public static final String SOURCE_CHANNEL = "SOURCE_CHANNEL";
        public static final String SOURCE_CAMPAIGN = "SOURCE_CAMPAIGN";
        public static final String NUM_GROUPS = "NUM_GROUPS";

        public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
        public static final String STORE_NAME = "STORE_NAME";
        public static final String STORE_ID = "STORE_ID";
        public static final String IS_BRAND = "IS_BRAND";
        public static final String IS_PROMOTER = "IS_PROMOTER";
        public static final String IS_STORE_VISIBLE = "IS_STORE_VISIBLE";
        public static final String GIFT_CARD_BALANCE = "GIFT_CARD_BALANCE";
        public static final String FIRST_NAME = "FIRST_NAME";
        public static final String LAST_NAME = "LAST_NAME";
        public static final String NUM_WISH_LIST_ITEM = "NUM_WISH_LIST_ITEM";
        public static final String WISH_LIST_PRODUCT_IDS = "WISH_LIST_PRODUCT_IDS";
        public static final String WISH_LIST_SKU_IDS = "WISH_LIST_SKU_IDS";
        public static final String NUM_SHOPPING_CART_ITEM = "NUM_SHOPPING_CART_ITEM";
        public static final String SHOPPING_CART_PRODUCT_IDS = "SHOPPING_CART_PRODUCT_IDS";
        public static final String SHOPPING_CART_SKU_IDS = "SHOPPING_CART_SKU_IDS";
        public static final String NO_EMAIL_SIGN_UP = "NO_EMAIL_SIGN_UP";
        public static final String HAS_SHIPPING_ADDRESS = "HAS_SHIPPING_ADDRESS";
        public static final String HAS_CREDIT_CARD = "HAS_CREDIT_CARD";
        public static final String HAS_ORDER_EMAIL = "HAS_ORDER_EMAIL";
        public static final String FAVORITE_TOPIC = "FAVORITE_TOPIC";
        public static final String FAVORITE_TOPICS = "FAVORITE_TOPICS";
        public static final String FAVORITE_HABIT = "FAVORITE_HABIT";
        public static final String FAVORITE_HABITS = "FAVORITE_HABITS";

        /**
         * TRAFFIC_SOURCE_SURVEY has the same string as the event key of that name. The two stay
         * apart only because they are stored in different maps.
         */
        public static final String IS_MUSE_MEMBER = "IS_MUSE_MEMBER";
        public static final String TRAFFIC_SOURCE_SURVEY = "TRAFFIC_SOURCE_SURVEY";
    }

    /**
     * Strings meant for the revenueType argument of logRevenue and logOrderRevenue. Unlike the
     * event keys, their values are lower case. This class forwards revenueType without comparing
     * it to these, so any other string passes through as well.
     */
    public static class RevenueType {
        public static final String PRODUCT = "product";
        public static final String TAX = "tax";
        public static final String SHIPPING = "shipping";
        public static final String HANDLING = "handling";
    }
}
