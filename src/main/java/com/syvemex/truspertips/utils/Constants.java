/*
 * Gathers the app's shared literals in one static holder: string keys, int codes, app-level
 * response codes with their user-facing messages, storage folder paths, MIME and media type codes,
 * OAuth endpoints, and treatment product codes and texts. Other code reads the fields directly.
 * Apart from two initializer calls (the locale and the external storage root), nothing here
 * computes more than string concatenation and list building. The folder paths are derived from the
 * storage root in declaration order. Many fields are public and not final, so any caller can
 * reassign them, but values computed from them at load time keep their first value.
 */
package com.syvemex.truspertips.utils;

import android.os.Environment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members. Fields are initialized in textual order on first active use, so a
 * field can only be derived from fields declared above it. Reading a static final field with a
 * constant literal initializer is compiled into the caller and does not initialize this class.
 * Reading any other field does initialize it, which runs the locale and storage-root initializers.
 */
public class Constants {
    /**
     * Taken once from BuildEnvironmentManager while the class initializes, so later changes in
     * that manager are not seen here unless code reassigns this field. If getInstance or the
     * getter throws, class initialization fails, and every later use of this class that needs
     * initialization fails with an error.
     */
    @Deprecated
    public static String LOCALE = BuildEnvironmentManager.getInstance().getTeapotHeaderLocale();
    public static String APP_VERSION = "app.v12";


    /**
     * String keys for values handed between screens. Keys compare case-sensitively, so
     * INTENT_LOCAL_ID ("localId") and LOCALID ("localid") further down are different keys. Two
     * constants holding the same text would address the same entry.
     */
    public static String INTENT_TITLE_TEXT = "title";
    public static String INTENT_TITLE_LEFT_BUTTON_TEXT = "intentTitleLeftButtonText";
    public static String INTENT_TITLE_RIGHT_BUTTON_TEXT = "intentTitleRightButtonText";
    public static String INTENT_TEXT_NUMBER_LIMIT = "intentTextNumberLimit";
    public static String INTENT_REMOVE = "intentRemove";
    public static String INTENT_DATA = "data";
    public static String INTENT_PAGE = "page";
    public static String INTENT_ADD_PAGE_LIST = "addPageList";
    public static String INTENT_INDEX = "index";
    public static String INTENT_LOCAL_ID = "localId";
    public static String INTENT_TIP_ID = "tipId";
    public static String INTENT_TIP = "tip";

    public static String INTENT_TIP_KEY = "tipKey";
    public static String INTENT_USER_ID = "userId";
    public static String INTENT_OWNER_ID = "ownerId";
    public static String INTENT_EMAIL = "email";
    public static String INTENT_PASSWORD = "password";
    public static String INTENT_USER = "user";
    public static String INTENT_PHOTO = "photo";
    public static String INTENT_PHOTOS = "photos";
    public static String INTENT_PHOTO_PATH = "photoPath";
    public static String INTENT_TEXT_NAME = "textName";
    public static String INTENT_TEXT_CONTENT = "textContent";
    public static String INTENT_IMG_CONTENT = "imgContent";
    public static String INTENT_IMG_THUMBNAIL_CONTENT = "imgThumbnailContent";
    public static String INTENT_TOPIC = "topic";
    public static String INTENT_TOPIC_ID = "topicID";
    public static String INTENT_IS_EDIT = "isEdit";
    public static String INTENT_IS_USE = "isUse";
    public static String INTENT_IS_LOGIN_SUCCEED = "isLoginSucceed";
    public static String INTENT_TIP_TITLE = "tipTitle";
    public static String INTENT_VIDEO_PATH = "videoPath";
    public static String INTENT_PHOTOS_PATH = "photosPath";
    public static String INTENT_GOOGLE_IMAGE = "googleImage";
    public static String INTENT_VIDEOS_PATH = "videosPath";
    public static String INTENT_YOUTUBE = "youtube";
    public static String INTENT_PRODUCTS = "products";
    public static String INTENT_ADD_PRODUCTS = "addProducts";
    public static String INTENT_DEL_PRODUCTS = "delProducts";
    public static String INTENT_MMB_TYPE = "MMBType";
    public static String INTENT_MOVIE_TV_LIST = "movieTvList";
    public static String INTENT_ADD_MOVIE_TV_LIST = "addmovieTvList";
    public static String INTENT_DEL_MOVIE_TV_LIST = "delmovieTvList";
    public static String INTENT_MUSIC_LIST = "musicList";
    public static String INTENT_ADD_MUSIC_LIST = "addMusicList";
    public static String INTENT_DEL_MUSIC_LIST = "delMusicList";
    public static String INTENT_BOOK_LIST = "bookList";
    public static String INTENT_ADD_BOOK_LIST = "addBookList";
    public static String INTENT_DEL_BOOK_LIST = "delBookList";
    public static String INTENT_WEB_URL = "webUrl";
    public static String INTENT_ADD_INFO = "AddInfo";
    public static String INTENT_GOOGLE_SELLER_DETAIL = "GoogleSellerDetail";
    public static String INTENT_LAUNCH_TYPE = "launchType";
    public static String INTENT_ADD_TIP_SAVE_TYPE = "saveType";
    public static String INTENT_RESPONSE_CODE = "responseCode";
    public static String INTENT_DEL_TIP = "delTip";
    public static String INTENT_ACTIVITES_NUM = "activitesNum";
    public static String INTENT_NEWS_NUM = "newsNum";
    public static String INTENT_INQUIRIES_NUM = "inquiriesNum";
    public static String INTENT_ADD_HELPOUT = "addHelpOut";
    public static String INTENT_IS_LOGOUT = "isLogout";
    public static String INTENT_IS_HARD_DELETE = "isHardDelete";
    public static String INTENT_IS_FACEBOOK_LOGOUT = "isFacebookLogout";
    public static String LOGOUT_TO_WELCOME_PAGE = "logoutToWelcomePage";
    public static String INTENT_MESSAGE_NUM = "messageNum";
    public static String INTENT_MOBILE_NUMBER = "mobileNumber";
    public static String INTENT_MOBILE_CODE = "mobileCode";
    public static String INTENT_IT_WORKS_DATA = "itworksdata";
    public static String INTENT_IT_WORKS_OPER = "itworksoper";
    public static String INTENT_IT_WORKS_OPER_DELETE = "itworksdelete";
    public static String INTENT_IT_WORKS_OPER_EDIT = "itworksedit";
    public static String INTENT_SEARCH_KEYWORD = "keyword";
    public static String INTENT_CLASS_NAME = "className";
    public static String INTENT_COLLECTION_PERMISSION = "collectionPermission";
    public static String INTENT_FOLDER_DATA = "folderData";
    public static String INTENT_FOLDER_ID = "folderId";
    public static String INTENT_ORDER_ID = "orderId";
    public static String INTENT_ORDER_VO = "OrderVO";
    public static String INTENT_ORDER_VO_LIST = "OrderVOList";
    public static String INTENT_ORDER_ITEM_ID = "orderItemId";
    public static String INTENT_ORDER_ITEM_VO = "orderItemVO";
    public static String INTENT_ORDER_REFUND_ID = "orderRefundId";
    public static String INTENT_CHALLENGE = "challenge";
    /**
     * These keys have no INTENT_ prefix but belong to the same kind of string keys. Their values
     * mix camel case, snake case and all lower case, so the literal must be matched exactly.
     */
    public static String PICK_POST_PHOTO = "pickPostPhoto";
    public static String PICK_PHOTO_SOURCE = "pickPhotoSource";
    public static String PHOTO_LIST = "photoList";
    public static String EDIT_PHOTO = "editPhoto";
    public static String CAPTION_CONTENT = "caption_content";
    public static String TAG_PRODUCT = "tag_product";
    public static String MEDIAIDENTIFIER = "mediaidentifier";
    public static String INTENT_SEEDS = "seeds";
    public static String INTENT_TEXT = "text";

    /**
     * These values are upper-case tags, unlike the camel-case keys around them, and any comparison
     * against them must use the same case.
     */
    public static String INTENT_MAIN_PAGE = "MAIN_PAGE";
    public static String INTENT_MAIN_MUSE = "MAIN_MUSE";
    public static String INTENT_MAIN_EXPLORE = "MAIN_EXPLORE";
    public static String INTENT_MAIN_ENURSE = "MAIN_ENURSE";
    public static String INTENT_MAIN_SHOP = "MAIN_SHOP";
    public static String INTENT_MAIN_SHOP_FACERX = "MAIN_SHOP_FACERX";
    public static String INTENT_MAIN_EARN = "MAIN_EARN";
    public static String INTENT_MAIN_COMMUNITY = "MAIN_COMMUNITY";
    public static String INTENT_MAIN_TIPS = "MAIN_TIPS";
    public static String INTENT_MAIN_SOCIAL = "MAIN_SOCIAL";
    public static String INTENT_MAIN_ME = "MAIN_ME";
    public static String INTENT_PAYMENT_METHOD = "paymentMethod";
    public static String INTENT_GROUP_BUY = "groupBuy";
    public static String INTENT_GROUP_BUY_ID = "groupBuyId";
    public static String INTENT_JOURNEY_ID = "journeyId";
    public static String INTENT_GROUP_ID = "groupId";
    public static String INTENT_GROUP = "group";
    public static String INTENT_CANCELLED = "intentCancelled";
    public static String INTENT_INVITE_MEMBER_TO_GROUP = "intentInviteMemberToGroup";
    public static String INTENT_PRODUCT_ID = "productId";
    public static String INTENT_SKU_ID = "skuId";
    public static String INTENT_PRODUCT = "product";
    public static String INTENT_SHOP = "shop";
    public static String INTENT_ADDRESS = "address";
    public static String INTENT_SHOP_ID = "shopId";
    public static String INTENT_STATUS = "status";
    public static String INTENT_CANCEL = "cancel";
    public static String INTENT_CATID = "catId";
    public static String INTENT_THEME_ID = "themeId";
    public static String INTENT_THEME = "theme";
    public static String INTENT_CARDID = "cardId";
    public static String INTENT_QUESTION_ID = "questionId";
    public static String INTENT_PROMOTER_ID = "promoterId";
    public static String INTENT_OTHER_SHOP = "otherShop";
    public static String INTENT_TIP_AUTHOR_ID = "tipAuthorId";
    public static String GIFT_CARD_CODE = "giftCardCode";
    public static String INTENT_CATEGORY = "category";
    public static String INTENT_CHANNEL_ID = "channelId";
    public static String INTENT_CHANNEL_DATA = "channelData";

    /**
     * Unlike the keys above, these two are final with literal initializers. Callers therefore get
     * the text inlined at compile time, and it cannot be reassigned at runtime.
     */
    public static final String INTENT_FROM = "from";
    public static final String INTENT_FROM_ID = "fromId";


    public static String ACTION_SAVE_TIPS = "actionSaveTips";
    public static String ACTION_REFRESH_TIPS = "actionRefreshTips";
    public static String ACTION_SAVE_HELPOUT = "actionSaveHelpOut";
    public static String ACTION_EDIT_HELOUT = "actionEditHelpOut";
    public static String ACTION_FRIEND = "friends";
    public static String ACTION_COMMENT = "comment";
    public static String ACTION_SAVETOPIC = "savetopic";

    public static String TYPE = "type";
    public static String HELPOUTADDTIP = "helpoutaddtip";
    public static String HELPOUTID = "helpOutId";
    public static String LOCALID = "localid";
    public static String AUTH_OUT = "auth_out";


    /**
     * Absolute path of the external storage root, read once from the platform's Environment during
     * class initialization. The folder paths below are built from this value at that moment, so
     * reassigning SD_PATH later changes none of them.
     */
    @Deprecated
    public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Each folder path ends with a slash, so a file name can be appended directly. For example,
     * with a storage root of /sdcard, FILE_DIR is /sdcard/Chaji/ and TEMP_FILE_PATH +
     * PHOTO_TEMP_FILE is /sdcard/Chaji/temp/camera_image_1.jpg.
     */
    public static String FILE_DIR = SD_PATH + "/Chaji/";
    public static String TEMP_FILE_PATH = FILE_DIR + "temp/";
    public static String LOG_FILE_PATH = FILE_DIR + "log/";
    public static String CAMERA_FILE_PATH = FILE_DIR + "Camera/";
    /**
     * Built from SD_PATH directly, not from FILE_DIR, so it lies outside the Chaji folder.
     * VIDEO_FILE_PATH_NEW below sits inside that folder.
     */
    public static String VIDEO_FILE_DIR = SD_PATH + "/DCIM/Camera/";
    public static String VIDEO_FILE_PATH_NEW = FILE_DIR + "Video/";
    public static String MUSIC_FILE_PATH = FILE_DIR + "Music/";

    /**
     * Bare file names with no folder, to be paired with one of the folder paths above.
     * VIDEO_TEMP_FILE has no extension.
     */
    public static final String PHOTO_TEMP_FILE = "camera_image_1.jpg";
    public static final String VIDEO_TEMP_FILE = "voice_temp";

    /**
     * Standard MIME types. The JSON accept and content-type values are equal, as is
     * UPLOAD_JSON_CONTENTYPE further down, so comparing against any of them gives the same result.
     */
    public static final String ACCEPT_JSON = "application/json";
    public static final String ACCEPT_TEXT = "text/plain";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT = "text/plain";
    public final static String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * Display names of treatments, used as text rather than codes. RX_STR_TYPES below lists five
     * of them in a fixed order.
     */
    public final static String FROM_STR = "From";
    public final static String FACE_RX_STR = "Face-Rx";
    public final static String NECK_RX_STR = "Neck-Rx";
    public final static String SPOT_RX_STR = "Spot-Rx";
    public final static String SPOT_PEEL_STR = "Spot Peel";
    public final static String PRIVATE_CREAM_STR = "Private Cream";
    public final static String ROSACEA_RX_STR = "The Rosacea Cream";
    public final static String ROSACEA_PILL_STR = "The Rosacea Pill";
    public final static String HAIR_RX_STR = "The Hair Solution";
    public final static String SKIN_RX_STR = "Skin-Rx";

    /**
     * Name, description and ingredient text for two bundles. The ingredient strings embed bullet
     * characters with newline separators, so they show one item per line wherever line breaks are
     * kept.
     */
    public final static String THE_RED_SET_AND_ROSACEA_PILL_NAME = "The Red Set & The Rosacea Pill";
    public final static String THE_RED_SET_AND_ROSACEA_PILL_DESC =
            "Comprehensive treatment for those with frequent flare-ups";
    public final static String THE_RED_SET_AND_ROSACEA_PILL_INGREDIENTS =
            "• The Rosacea Mask\n• The Rosacea Cream\n• The Rosacea Pill";

    public final static String THE_HAIR_SOLUTION_AND_HAIR_PILL_NAME = "The Hair Solution & The Hair Pill";
    public final static String THE_HAIR_SOLUTION_AND_HAIR_PILL_DESC =
            "Comprehensive treatment to speed up possible hair regrowth and prevent hair loss";
    public final static String THE_HAIR_SOLUTION_AND_HAIR_PILL_INGREDIENTS =
            "• The Hair Solution\n• The Hair Pill";

    /**
     * Lower-case hyphenated product codes. FACE_RX here and FACE_RX_CODE below hold the same text,
     * as do SPOT_RX and SPOT_RX_CODE, NECK_RX and NECK_RX_CODE, and HAIR_SET_CODE and the
     * "hair-set" literal in RX_CODES_ALL. String equals therefore treats each pair as one code,
     * whichever constant is used.
     */
    public final static String FACE_RX = "face-rx";
    public final static String HAIR_RX = "hair-rx";
    public final static String ROSACEA_RX = "rosacea-rx";
    public final static String ROSACEA_SET_CODE = "rosacea-set";
    public final static String ROSACEA_CREAM_CODE = "rosacea-cream";
    public final static String ROSACEA_PILL_CODE = "rosacea-pill";
    public final static String SPOT_PEEL_CODE = "spot-peel";
    public final static String HAIR_SOLUTION_CODE = "hair-solution";
    public final static String HAIR_PILL_CODE = "hair-pill";
    public final static String PRIVATE_CREAM_CODE = "private-cream";
    public final static String BODY_CREAM_CODE = "body-cream";

    /**
     * Sits one above PHOTO_PICKED_WITH_DATA_IMAGE_1 (3102). Every int code in this class between
     * 3000 and 3400 is distinct, and a new one must stay distinct for an int comparison to tell
     * them apart.
     */
    public final static int PHOTO_PICK_REQUEST = 3103;


    /**
     * Fixed-size list from Arrays.asList holding fourteen codes, built from a mix of literals and
     * the constants above. Calling set works, but add or remove throws
     * UnsupportedOperationException. It holds none of the deprecated renew or change-dosage codes,
     * so contains returns false for those.
     */
    public final static List<String> RX_CODES_ALL = Arrays.asList("face-rx", "spot-rx", "neck-rx",
            "spot-peel", "private-cream", ROSACEA_RX, ROSACEA_SET_CODE, ROSACEA_CREAM_CODE,
            HAIR_RX, HAIR_SOLUTION_CODE, "hair-set", ROSACEA_PILL_CODE, HAIR_PILL_CODE, BODY_CREAM_CODE);
    /**
     * Empty fixed-size list, so contains returns false for every code and add throws. Because the
     * field is not final, its content can only change by assigning a new list to it.
     */
    public static List<String> RX_CODES_HIDE = Arrays.asList();
    /**
     * Starts empty but, unlike the lists here, is a mutable HashSet. Entries added or removed by
     * any caller are seen by every reader of this shared field.
     */
    public static Set<String> RX_CODES_HIDE_ENTRANCE = new HashSet<>();

    /**
     * Deprecated suffixed variants of the face, neck and spot codes; none of them appears in
     * RX_CODES_ALL.
     */
    @Deprecated
    public static final String FACE_RX_CHANGE_DOSAGE_CODE = "face-rx-change-dosage";
    @Deprecated
    public static final String NECK_RX_CHANGE_DOSAGE_CODE = "neck-rx-change-dosage";
    @Deprecated
    public static final String SPOT_RX_CHANGE_DOSAGE_CODE = "spot-rx-change-dosage";

    @Deprecated
    public static final String FACE_RX_RENEW_CODE = "face-rx-renew";
    @Deprecated
    public static final String NECK_RX_RENEW_CODE = "neck-rx-renew";
    @Deprecated
    public static final String SPOT_RX_RENEW_CODE = "spot-rx-renew";

    /**
     * Current face, neck and spot codes; each one equals an entry in RX_CODES_ALL.
     */
    public static final String FACE_RX_CODE = "face-rx";
    public static final String NECK_RX_CODE = "neck-rx";
    public static final String SPOT_RX_CODE = "spot-rx";

    /**
     * Deprecated duplicates: each of these equals a code that is still in use, so matching on
     * either gives the same result.
     */
    @Deprecated
    public static final String HAIR_SET_CODE = "hair-set";
    @Deprecated
    public static final String SPOT_RX = "spot-rx";
    @Deprecated
    public static final String NECK_RX = "neck-rx";

    /**
     * Five display names in a fixed-size list. They are display text, not hyphenated codes, so a
     * code such as "face-rx" is never found here.
     */
    public static final List<String> RX_STR_TYPES = Arrays.asList(FACE_RX_STR, SPOT_RX_STR, NECK_RX_STR,
            SPOT_PEEL_STR, PRIVATE_CREAM_STR);

    /**
     * Upper-case action names. Matching is case-sensitive, so a lower-case "face-rx-treatment"
     * would not equal DEEP_LINK_ACTION_FACE_RX_TREATMENT.
     */
    public static final String DEEP_LINK_ACTION_FACE_RX_TREATMENT = "FACE-RX-TREATMENT";
    public static final String DEEP_LINK_ACTION_FACE_RX_MESSAGE = "FACE-RX-MESSAGE";
    public static final String DEEP_LINK_ACTION_RX_PAYMENT = "RX-PAYMENT";
    public static final String DEEP_LINK_RATE_DOCTOR = "RATE-DOCTOR";

    /**
     * YouTube URL prefixes to which a video id is appended. The first ends in a path slash, the
     * second in a query parameter name and its equals sign, so the id must be appended as-is with
     * no extra separator.
     */
    public static String YOUTUBE_VIDEO_URL = "https://www.youtube.com/embed/";
    public static String YOUTUBE_PRIVIEW_UEL = "https://www.youtube.com/watch?v=";

    /**
     * Default image for sharing.
     */
    public static final String DEFAULT_SHARE_IMAGE_LINK = "https://assets.brightleaf.example/share/app.png";


    /**
     * App-level result codes: success is 5000, failure 5001, and the no-network case 5011, paired
     * with RESPONSE_NO_NET_TEXT.
     */
    public static final int RESPONSE_SUCCESS = 5000;
    public static final int RESPONSE_FAIL = 5001;
    public static final int RESPONSE_NO_NET_CODE = 5011;
    public static final String RESPONSE_NO_NET_TEXT = "Sorry, we couldn't connect to our server. "
            + "Please confirm you have an internet connection and try again in a moment.";

    /**
     * Unlike the other codes in this group, this holds a bare 404 rather than a 50xx value.
     */
    public static final int RESPONSE_EXCEPTION = 404;
    public static final int RESPONSE_TIP_TOTAL_NUMBER = 5016;

    /**
     * The number in each name is not the value: LOGIN_RESPONSE_CODE_403 is 5012 and
     * LOGIN_RESPONSE_CODE_400 is 5015, so callers must compare against the constant, not a status
     * number. The values run from 5012 to 5017, skipping 5016, which RESPONSE_TIP_TOTAL_NUMBER
     * holds.
     */
    public static final int LOGIN_RESPONSE_CODE_403 = 5012;
    public static final int LOGIN_RESPONSE_CODE_404 = 5014;
    public static final int LOGIN_RESPONSE_CODE_499 = 5017;
    public static final int LOGIN_RESPONSE_CODE_400 = 5015;
    public static final int LOGIN_RESPONSE_CODE_OTHER = 5013;

    /**
     * Messages paired by suffix with the login codes above. There is no text constant for 400;
     * only 403, 404, 499 and the fallback have one.
     */
    public static final String LOGIN_RESPONSE_TEXT_403 = "An E-mail has been sent to you, please check your inbox and validate your email address.";
    public static final String LOGIN_RESPONSE_TEXT_404 = "The email or password you entered is incorrect.";
    public static final String LOGIN_RESPONSE_TEXT_499 = "An account already exists for this email. Please setup a new password to complete the account registration.";
    public static final String LOGIN_RESPONSE_TEXT_OTHER = "Authentication Failed";

    /**
     * Same pattern as the login codes, with values from 5021 to 5025. The 409_1 name carries a
     * suffix beyond the status number, and 497 has no matching text below.
     */
    public static final int REGISTER_RESPONSE_CODE_204 = 5021;
    public static final int REGISTER_RESPONSE_CODE_409_1 = 5022;
    public static final int REGISTER_RESPONSE_CODE_OTHER = 5023;
    public static final int REGISTER_RESPONSE_CODE_TIMEOUT = 5024;
    public static final int REGISTER_RESPONSE_CODE_497 = 5025;

    /**
     * Messages paired by suffix with the register codes. They are not final and can be reassigned
     * at runtime. The OTHER and TIMEOUT texts differ only by a trailing period.
     */
    public static String REGISTER_RESPONSE_TEXT_204 = "An E-mail has been sent to you, please check your inbox and validate your email address.";
    public static String REGISTER_RESPONSE_TEXT_409_1 = "This email address has been taken. Please choose a new one.";
    public static String REGISTER_RESPONSE_TEXT_OTHER = "Sorry, Signup failed. Please contact support@brightleaf.example";
    public static String REGISTER_RESPONSE_TEXT_TIMEOUT = "Sorry, Signup failed. Please contact support@brightleaf.example.";

    /**
     * Values 5031 to 5035: one code per status suffix plus a fallback.
     */
    public static final int PWD_RESET_RESPONSE_CODE_204 = 5031;
    public static final int PWD_RESET_RESPONSE_CODE_400 = 5032;
    public static final int PWD_RESET_RESPONSE_CODE_404 = 5033;
    public static final int PWD_RESET_RESPONSE_CODE_409 = 5034;
    public static final int PWD_RESET_RESPONSE_CODE_OTHER = 5035;

    /**
     * The 400 and 404 texts are identical, so a user sees the same message for either code.
     */
    public static String PWD_RESET_RESPONSE_TEXT_204 = "An email has been sent to you containing a link to create a new password.";
    public static String PWD_RESET_RESPONSE_TEXT_400 = "Unfortunately, we don't have an account with this email address.";
    public static String PWD_RESET_RESPONSE_TEXT_404 = "Unfortunately, we don't have an account with this email address.";
    public static String PWD_RESET_RESPONSE_TEXT_409 = "That email address is recognized as a Facebook account. " + "Would you like to login with Facebook?";
    public static String PWD_RESET_RESPONSE_TEXT_OTHER = "An error hanppened, please try again later.";

    /**
     * The embedded newline splits this message over two lines wherever line breaks are kept.
     */
    public static String CHECK_EMAIL_RESPONSE_TEXT_409 = "Your email address has been taken.\n" + "Please choose a new one.";

    /**
     * Confirmation texts for flagging; they differ only in naming a post or a Tip.
     */
    public static String POSTHELPOUT_FLAG_SUCCESS = "You've flagged this post. Brightleaf staff will handle this soon.";
    public static String POST_TIP_FLAG_SUCCESS = "You've flagged this Tip. Brightleaf staff will handle this soon.";
    /**
     * Key names whose casing varies (LOEnabled, usesForShowRecent, DefaultLOSelected). Lookups by
     * these keys are case-sensitive.
     */
    public static String SHOWLOVEKEY = "LOEnabled";
    public static String USESFORSHOWRECENT = "usesForShowRecent";
    public static String DAYSOFNEWNESSOFUSER = "daysOfNewnessOfUser";
    public static String DEFAULTLOSELECTED = "DefaultLOSelected";
    public static String LODESCRIPTION = "LODescription";
    public static String TIPIDOFLOVEITTIPIT = "TipIdOfLoveItTipIt";
    /**
     * Page sizes come in two forms: pageSize and MAX_PAGE_SIZE as ints, and TIP_LIST_PAGE_SIZE as
     * a ready-made string "20". None of them is final.
     */
    public static int pageSize = 10;
    public static String TIP_LIST_PAGE_SIZE = "20";
    public static int MAX_PAGE_SIZE = 50;
    /**
     * Built by concatenation at class load, giving "50". If MAX_PAGE_SIZE is reassigned later,
     * this string stays "50" unless it is rebuilt.
     */
    public static String MAX_PAGE_SIZE_STR = MAX_PAGE_SIZE + "";

    /**
     * Values 1 to 5. The same small numbers recur in other groups below (address launch types and
     * MMB types also start at 1), so a value only has meaning together with the group it belongs
     * to.
     */
    public final static int LAUNCH_TYPE_ADD = 1;
    public final static int LAUNCH_TYPE_EDIT = 2;
    public final static int LAUNCH_TYPE_ATTACH = 3;
    public final static int LAUNCH_TYPE_SEARCH = 4;
    public final static int LAUNCH_TYPE_APPLY = 5;

    public final static int INTENT_LAUNCH_TYPE_SHIPPING_ADDRESS = 1;
    public final static int INTENT_LAUNCH_TYPE_BILLING_ADDRESS = 2;

    /**
     * Non-final ints, so code can change them at runtime. Their units are not fixed in this class.
     */
    public static int NEW_USER_USE_DAY = 3;
    public static int NEW_USER_OPEN_NUMBER = 7;
    public static int OLD_USER_OPEN_NUMBER = 2;

    /**
     * The first three are standard MIME types. The rest use application/x- or video/x- prefixes,
     * which mark unregistered subtypes that only the receiving side gives meaning to.
     */
    public static String UPLOAD_IMAGE_CONTENTTYPE = "image/jpeg";
    public static String UPLOAD_GIF_CONTENTTYPE = "image/gif";
    public static String UPLOAD_VIDEO_CONTENTYPE = "video/mp4";
    public static String UPLOAD_JSON_CONTENTYPE = "application/json";
    public static String UPLOAD_URL_CONTENTYPE = "application/x-url";

    public static String UPLOAD_YOUTUBE_URL_CONTENTYPE = "video/x-youtube";
    public static String UPLOAD_PRODUCT_URL_CONTENTYPE = "application/x-screen-url";
    public static String UPLOAD_MUSIC_URL_CONTENTYPE = "application/x-song-itunes";
    public static String UPLOAD_BOOK_URL_CONTENTYPE = "application/x-book-amazon";
    public static String UPLOAD_MOVIE_URL_CONTENTYPE = "application/x-movie-tmdb";
    public static String UPLOAD_LPRODUCT_URL_CONTENTYPE = "application/x-product-trusper";
    public static String UPLOAD_MP_PRODUCT_CONTENT_TYPE = "application/x-product-truspermp";

    /**
     * One- and two-letter media codes, some of which repeat across groups. "p" is
     * MEDIATYPE_IMAGE_PNG, MEDIACLASS_PICTURE and MESSAGE_VISIBILITY_PUBLIC, and "v" is both
     * MEDIATYPE_VIDEO_MP4 and MEDIACLASS_VIDEO, so a code alone does not tell which group it came
     * from.
     */
    public static String MEDIATYPE_AMAZON_BOOK = "ab";
    public static String MEDIATYPE_IMAGE_GIF = "g";
    public static String MEDIATYPE_ITUNES_SONG = "is";
    public static String MEDIATYPE_IMAGE_JPEG = "j";
    public static String MEDIATYPE_MP3 = "m";
    public static String MEDIATYPE_IMAGE_PNG = "p";
    public static String MEDIATYPE_TMDB_MOVIE = "tm";
    public static String MEDIATYPE_VIDEO_MP4 = "v";

    public static String MEDIATYPE_VIDEO_YOUTUDE = "y";
    public static String MEDIATYPE_PRODUCT = "tp";
    public static String MEDIATYPE_MARKET_PRODUCT = "mp";
    public static String MEDIATYPE_PRODUCT_URL = "su";

    /**
     * Coarser class codes for media. MEDIACLASS_PRODUCT is the only two-letter code among them.
     */
    public static String MEDIACLASS_PICTURE = "p";
    public static String MEDIACLASS_VIDEO = "v";
    public static String MEDIACLASS_AUDIO = "a";
    public static String MEDIACLASS_BOOK = "b";
    public static String MEDIACLASS_MUSIC = "s";
    public static String MEDIACLASS_MOVIE = "m";
    public static String MEDIACLASS_PRODUCT = "pr";

    /**
     * Single-letter visibility codes. Private is "o", not its own initial.
     */
    public static String MESSAGE_VISIBILITY_FRIEND = "f";
    public static String MESSAGE_VISIBILITY_PUBLIC = "p";
    public static String MESSAGE_VISIBILITY_PRIVATE = "o";

    /**
     * Keys for parts of an uploaded media record: two for info blocks and three size names (large,
     * main, thumbnail).
     */
    public static String MEDIA_UPLOAD_KEY_GRAPHICINFO = "graphicinfo";
    public static String MEDIA_UPLOAD_KEY_METADATA = "metadata";

    public static String MEDIA_UPLOAD_KEY_LARGE = "large";
    public static String MEDIA_UPLOAD_KEY_MAIN = "main";
    public static String MEDIA_UPLOAD_KEY_THUMBNAIL = "thumbnail";

    /**
     * OAuth state keys under one preference name. PREF_KEY_TOKEN and IEXTRA_OAUTH_TOKEN share the
     * text "oauth_token", so they address the same entry if both are used as keys in one store.
     */
    public static String PREFERENCE_NAME = "tumblr_oauth";
    public static String PREF_KEY_TOKEN_SECRET = "oauth_token_secret";
    public static String PREF_KEY_TOKEN = "oauth_token";
    public static String PREF_KEY_SCREEN_NAME = "oauth_screen_name";
    public static String PREF_KEY_ACCESS_TOKEN_INFOS = "oauth_access_token";
    public static String PREF_KEY_USER = "tumblr_user";
    public static String PREF_KEY_PICTURE = "tumblr_user_picture";
    public static String PREF_KEY_USER_NAME = "tumblr_user_name";
    public static String PREF_KEY_USER_ID = "tumblr_user_id";
    public static String PREF_KEY_USER_BLOG = "tumblr_user_frist_blog";
    /**
     * Custom-scheme callback that the authorize page redirects to. Under OAuth 1.0a, that redirect
     * carries oauth_token and oauth_verifier, which are the values of IEXTRA_OAUTH_TOKEN and
     * IEXTRA_OAUTH_VERIFIER below.
     */
    public static String TUMBLR_CALLBACK_URL = "x-oauthflow-tumblr://tumblrlogin";
    /**
     * Tumblr OAuth 1.0a endpoints, used in the standard order. First get a request token, then
     * send the user to AUTH_URL, then trade the request token and verifier for an access token at
     * ACCESS_TOKEN_URL.
     */
    public static String REQUEST_TOKEN_URL = "http://www.tumblr.com/oauth/request_token";
    public static String ACCESS_TOKEN_URL = "http://www.tumblr.com/oauth/access_token";
    public static String AUTH_URL = "http://www.tumblr.com/oauth/authorize";
    public static String IEXTRA_AUTH_URL = "auth_url";
    public static String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    public static String IEXTRA_OAUTH_TOKEN = "oauth_token";
    /**
     * Prefixed with the app's package name.
     */
    public static String SHARE_ACTION = "com.syvemex.truspertips.tumblr";

    /**
     * Snake-case section identifiers, matched as exact text.
     */
    public static String HOW_IT_WORK_SEASON_GIFT = "season_gift";
    public static String HOW_IT_WORK_DAILY_GIVEAWAY = "daily_giveaway";
    public static String HOW_IT_WORK_SHARE_PRODUCT = "share_product";
    public static String HOW_IT_WORK_PRODUCT_REVIEW = "product_review";
    public static String HOW_IT_WORK_BIRTHDAY = "birthday";
    public static String HOW_IT_WORK_EARN_DIGITAL = "earn_digital";
    public static String HOW_IT_WORK_OWNED = "owned";

    /**
     * Keys share the "np." prefix, and the short values below form a separate set. Both keys and
     * values must match exactly, case included.
     */
    public static String USER_CONFIG_KEY_TIP_NOTIFICATION = "np.t";
    public static String USER_CONFIG_KEY_COMMENT_NOTIFICATION = "np.c";
    public static String USER_CONFIG_KEY_FRIEND_REQUEST_NOTIFICATION = "np.fr";
    public static String USER_CONFIG_KEY_ACCEPTED_FRIEND_NOTIFICATION = "np.afr";
    public static String USER_CONFIG_KEY_HELPOUT_NOTIFICATION = "np.h";
    public static String USER_CONFIG_KEY_NPHT = "np.ht";
    public static String USER_CONFIG_KEY_TIPOFTHEDAY_NOTIFICATION = "np.tod";
    public static String USER_CONFIG_KEY_REWARD_NOTIFICATION = "np.rwd";
    public static String USER_CONFIG_KEY_GROUP_NOTIFICATION = "np.gir";
    public static String USER_CONFIG_VLAUE_OFF = "of";
    public static String USER_CONFIG_VLAUE_FDO = "fdo";
    public static String USER_CONFIG_VLAUE_FGO = "fgo";
    public static String USER_CONFIG_VLAUE_E = "e";
    public static String SHARE_TYPE = "share_type";

    /**
     * Audience codes: three c-prefixed groups, plus "a" for all. The field All uses mixed case,
     * unlike its neighbours.
     */
    public static String TEENS = "c1";
    public static String COLLEGE = "c2";
    public static String All = "a";
    public static String ADULTS = "c3";

    /**
     * Int codes that share one number space with the groups below. A new code repeating any of
     * these values would be equal to it in an int comparison.
     */
    public static final int CHOICE_OTHER_TIP_TYPE = 4001;
    public static final int CROP_IMAGE_WITH_DATA = 3000;
    public static final int CROP_IMAGE_WITH_DATA_IMAGE_0 = 3001;
    public static final int CROP_IMAGE_WITH_DATA_IMAGE_1 = 3002;
    public static final int CAMERA_VIDEO_WITH_DATA = 3004;
    public static final int YOUTUBE_VIDEO_WITH_DATA = 3006;
    public static final int VIDEO_PICKED_WITH_DATA = 3005;
    public static final int ADD_TIP_WITH_DATA = 3040;
    public static final int EDIT_TIP_WITH_DATA = 3041;
    public static final int SEARCH_TIP = 3042;
    public static final int INTENT_SEARCH_FRIEND = 3043;
    public static final int INTENT_SHARE_ALL_FRIEND = 3044;

    public static final int INTENT_SHARE_FRIEND = 3045;

    public static final int SHARE_TWITTER = 3046;
    public static final int SHARE_FACEBOOK = 3047;

    public final static int INTENT_ACTION_HELPOUT_ADD_TIP = 3048;
    public final static int SHARE_PINTEREST = 3049;
    public final static int INTENT_PROFILE_MSG = 3050;
    public final static int INTENT_PROFILE_ACT = 3051;
    public final static int EDIT_CAPTION = 3052;
    public final static int TIP_DETAIL = 3053;

    /**
     * Grouped by tens: 3010 to 3015 for the media edits, 3020 to 3023 for the list edits, and 3030
     * for info. EDIT_MEDIA_CAPTION sits apart at 3112, just above the photo-picked group.
     */
    public final static int EDIT_IMAGE_LIST_WITH_DATA = 3010;
    public final static int EDIT_IMAGE_WITH_DATA = 3011;
    public final static int EDIT_TEXT_WITH_DATA = 3012;
    public final static int EDIT_TOPIC_WITH_DATA = 3013;
    public final static int EDIT_VIDEO_WITH_DATA = 3014;
    public final static int EDIT_CAPTURE_VIDEO_WITH_DATA = 3015;

    public final static int EDIT_PRODUCT_WITH_DATA = 3020;
    public final static int EDIT_MOVIE_TV_WITH_DATA = 3021;
    public final static int EDIT_MUSIC_WITH_DATA = 3022;
    public final static int EDIT_BOOK_WITH_DATA = 3023;
    public final static int EDIT_INFO_WITH_DATA = 3030;
    public final static int EDIT_MEDIA_CAPTION = 3112;

    /**
     * This group and the two below each have a base code, with _IMAGE_0 and _IMAGE_1 variants one
     * and two above it; for example, 3300, 3301 and 3302.
     */
    public final static int GOOGLE_IMAGE_WITH_DATA = 3300;
    public final static int GOOGLE_IMAGE_WITH_DATA_IMAGE_0 = 3301;
    public final static int GOOGLE_IMAGE_WITH_DATA_IMAGE_1 = 3302;

    public final static int CAMERA_WITH_DATA = 3200;
    public final static int CAMERA_WITH_DATA_IMAGE_0 = 3201;
    public final static int CAMERA_WITH_DATA_IMAGE_1 = 3202;

    public final static int PHOTO_PICKED_WITH_DATA = 3100;
    public final static int PHOTO_PICKED_WITH_DATA_IMAGE_0 = 3101;
    public final static int PHOTO_PICKED_WITH_DATA_IMAGE_1 = 3102;

    public final static int COLLAGE_IMAGE_WITH_DATA = 3400;

    public final static int GENERAL_REFRESH_CONTENT = 1000;
    public final static int GENERAL_REDIRECT_PAGE = 1001;

    public final static int INTENT_SEARCH_GROUP = 4000;
    public final static int INTENT_ADD_TIP_TO_FOLDER = 4050;
    public final static int INTENT_EDIT_FOLDER_DATA = 4060;

    public final static int VIDEO_ADD_MUSIC = 4100;
    public final static int DOWNLOAD_VIDEO_MUSIC = 4101;
    public final static int CHANGE_VIDEO_VOLUME = 4102;

    /**
     * Int codes in the 6000 range, separate from the INTENT_IT_WORKS_OPER_* strings above, which
     * name the same operations as text.
     */
    public final static int INTENT_IT_WORKS_ACTION = 6000;
    public final static int INTENT_IT_WORKS_ADD = 6001;
    public final static int INTENT_IT_WORKS_EDIT = 6002;

    /**
     * Fixed progress values per step. They are not ascending in declaration order (BIRTHDAY is 50,
     * SYMPTOMS 15), and all lie between 5 and 98.
     */
    public static final int FACE_RX_TOP_PROGRESS_SELECTION = 5;
    public static final int FACE_RX_TOP_PROGRESS_BIRTHDAY = 50;
    public static final int FACE_RX_TOP_PROGRESS_SYMPTOMS = 15;
    @Deprecated
    public static final int FACE_RX_TOP_PROGRESS_VISIT_GUIDE = 38;
    public static final int FACE_RX_TOP_PROGRESS_FEED = 25;
    public static final int FACE_RX_TOP_PROGRESS_CHECK_STATES = 42;
    public static final int FACE_RX_TOP_PROGRESS_LOGIN = 45;
    public static final int FACE_RX_TOP_PROGRESS_QUESTIONNAIRE = 60;
    public static final int FACE_RX_TOP_PROGRESS_TAKE_PHOTOS = 70;
    /**
     * The only non-final value in this group, so code can reassign it at runtime. The others are
     * inlined into callers at compile time and cannot change.
     */
    public static int FACE_RX_TOP_PROGRESS_CART = 35;
    public static final int FACE_RX_TOP_PROGRESS_CHECKOUT_ADDRESS = 80;
    public static final int FACE_RX_TOP_PROGRESS_CHECKOUT_PAYMENT = 90;
    public static final int FACE_RX_TOP_PROGRESS_CHECKOUT_REVIEW = 95;
    public static final int FACE_RX_TOP_PROGRESS_ALMOST_DONE = 98;

    public final static int MMB_TYPE_MOVIE_TV = 1;
    public final static int MMB_TYPE_MUSIC = 2;
    public final static int MMB_TYPE_BOOK = 3;

    /**
     * Bounds of 5 and 180, with no units given in this class.
     */
    public static final int MIN_VIDEO_TIME = 5;
    public static final int MAX_VIDEO_TIME = 180;

    /**
     * NONE is -1, so it cannot equal CREATE (0). Because 0 is also the default of an int field, an
     * int left unset reads as CREATE, not NONE.
     */
    public static final int COLLECTION_PERMISSTION_CREATE = 0;
    public static final int COLLECTION_PERMISSTION_EDIT = 1;
    public static final int COLLECTION_PERMISSTION_NONE = -1;

    /**
     * Codes in the 9000 range; INTENT_REPORT_SHARE takes 9000, below the two store codes.
     */
    public final static int FOLLOW_THIS_STORE = 9001;
    public final static int BUY_GIFT_CARD = 9002;
    public final static int INTENT_REPORT_SHARE = 9000;

    /**
     * 0 and 1; since 0 is the int default, an unset value reads as TIP.
     */
    public final static int SHARED_CONTENT_TYPE_TIP = 0;
    public final static int SHARED_CONTENT_TYPE_IT_WORKS = 1;

    /**
     * Deprecated preference keys. The KYE spelling is only in the field names; the stored keys are
     * the camel-case values.
     */
    @Deprecated
    public static final String SHAREDPREFERENCE_KYE_LIKE_AND_BACK_EDUCATION = "likeAndBackEducation";

    @Deprecated
    public static final String SHAREDPREFERENCE_KYE_SWIPE_EDUCATION = "swipeEducation";

    @Deprecated
    public static final String SHAREDPREFERENCE_KYE_TIP_FEED_EDUCATION = "tipFeedEducation";

    /**
     * 0 for chat and 1 for topic; an unset int reads as chat.
     */
    public final static int LAUNCH_FORE_TYPE_CHAT = 0;
    public final static int LAUNCH_FORE_TYPE_TOPIC = 1;

    /**
     * Exact upper-case words, so a lower-case name does not match any of them.
     */
    public final static String PAYMENT_AMAZON = "AMAZON";
    public final static String PAYMENT_BRAINTREE = "BRAINTREE";
    public final static String PAYMENT_COINS_ONLY = "COINS";//Just Coins
    public final static String PAYMENT_PAYPAL = "PAYPAL";
    public final static String PAYMENT_STRIPE = "STRIPE";
    public final static String PAYMENT_ANDROID_PAY = "ANDROID_PAY";
    public final static String PAYMENT_HEALNOW = "HEALNOW";

    /**
     * Display-style tags with an ampersand and spaces, not short codes.
     */
    public static final String TAG_SHARE_AND_EARN = "Share & Earn";
    public static final String TAG_CREATE_AND_EARN = "Create & Earn";


    /**
     * User-facing status descriptions. Several are joined from two literals with +, which the
     * compiler folds into one constant string.
     */
    public final static String PRESCRIPTION_STATUS_PENDING_DESC = "You will be notified once the doctor prescribes the medication, usually within 24 hours.";

    @Deprecated
    public final static String PRESCRIPTION_STATUS_ACTIVE_DESC = "Your prescription will expire after 1 year from the date of the initial order.";

    public final static String PRESCRIPTION_STATUS_INACTIVE_DESC = "You have cancelled your future refills. To order " + "more refills, click \"Order Refills\" below to reactivate Auto-Refill.";
    public final static String PRESCRIPTION_STATUS_ONE_TIME_DESC = "You have only ordered one fill of this treatment. To order " + "more refills, click the \"Order Refills\" button below to activate Auto-Refill.";

    public final static String PRESCRIPTION_STATUS_CANCELLED_DESC = "You cancelled your prescription request. You can order" + " again to begin your treatment.";
    public final static String PRESCRIPTION_STATUS_REJECTED_DESC = "You will be refunded the full medication cost. The doctor visit fee is not refundable by law, but you can still contact your doctor during your 60-Day Consultation Period.";

    public final static String PRESCRIPTION_STATUS_PHOTO_NEEDED_DESC =
            "Photos are legally necessary for the doctor to assess " + "your skin condition and prescribe you the treatments. These photos will only be seen by the doctor.";
    public static final String PRESCRIPTION_STATUS_PHOTO_REJECTED_DESC = "Your photos did not meet the requirements. Please check the doctor's message before re-uploading new ones.";
    public final static String PRESCRIPTION_STATUS_EXPIRING_DESC = "Your prescription is expiring soon. Renew or change your " + "prescription to continue your treatment.";
    public final static String PRESCRIPTION_STATUS_EXPIRED_DESC = "Your prescription has expired. Renew or change your " + "prescription to continue your treatment.";

    public final static String PRESCRIPTION_STATUS_PAYMENT_FAILED_DESC = "Refills will not be received until the payment method is updated.";

    /**
     * Service types in upper snake case.
     */
    public final static String TEA_DOC_SERVICE_TYPE_NEW = "NEW";
    public final static String TEA_DOC_SERVICE_TYPE_RENEW = "RENEW";
    public final static String TEA_DOC_SERVICE_TYPE_CHANGE_DOSAGE = "CHANGE_DOSAGE";

    /**
     * Display-style category names; CATEGORY_HAIR_LOSS holds just "Hair".
     */
    public final static String CATEGORY_DARK_SPOTS = "Dark Spots";
    public final static String CATEGORY_ANTI_AGING = "Anti Aging";
    public final static String CATEGORY_ROSACEA = "Rosacea";
    public final static String CATEGORY_HAIR_LOSS = "Hair";
    public final static String CATEGORY_SPF = "SPF & Cleanser";
    /**
     * Fixed-size list of four categories in declaration order. CATEGORY_SPF is left out, so
     * contains returns false for it.
     */
    public final static List<String> CATEGORIES = Arrays.asList(CATEGORY_DARK_SPOTS, CATEGORY_ANTI_AGING, CATEGORY_ROSACEA, CATEGORY_HAIR_LOSS);

    public static final String PRESCRIPTION_TYPE_ONE_TIME = "ONE_TIME";
    public static final String PRESCRIPTION_TYPE_RECURRENCE = "RECURRENCE";

    public static final String CANCEL_AUTO_REFILL_TEXT = "Cancel All Future Refills";
    public static final String EXTEND_TREATMENT_TITLE = "Renew Prescription";

    /**
     * Age bounds of 0 and 150; whether the ends are inclusive depends on the code that checks
     * them.
     */
    public static final int AGE_LIMIT_MIN = 0;
    public static final int AGE_LIMIT_MAX = 150;

    /**
     * Product display names; they are not final, so they can be replaced at runtime.
     */
    @Deprecated
    public static String FACE_RX_PRODUCT_NAME = "The Anti-Aging Night Cream Set";
    public static String NIGHT_CREAM_PRODUCT_NAME = "The Anti-Aging Night Cream";
    public static String CLEANSER_AND_DAY_CREAM_BUNDLE_NAME = "The Cleanser and Day Cream Bundle";

    /**
     * Private, so no instance can be made from outside; all members are static.
     */
    private Constants() {}

    /**
     * Static nested holder. Its single action name is not final, so code can reassign it at
     * runtime.
     */
    public static class IntentFilterAction {
        /**
         * Experiment assignments updated.
         */
        public static String EXPERIMENT_ASSIGNMENTS_UPDATED = "EXPERIMENT_ASSIGNMENTS_UPDATED";
    }

    /**
     * Messages for applying a perk: one for a 406 case, one for every other failure.
     */
    public static String APPLY_PERK_406 = "Love Potion already exists. Please choose another Tip.";
    public static String APPLY_PERK_OTHER = "Failed to apply name. Please contact support@brightleaf.example.";
}
