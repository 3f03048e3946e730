/*
 * Reads server-supplied app configuration rows that AppConfigDBManager keeps locally, and turns
 * each raw string into a typed setting with a fallback. Most getters fetch the row for a name from
 * Keys and then parse it as a number, a flag, a delimited list or a JSON document. When the value
 * is empty or does not parse, they return a hard-coded, resource-based or environment-based
 * default. Several families of getters read fields from one shared JSON row through private
 * helpers, and some Rx getters ask RxProduct, FaceRxProductConfig or RxHelper first and only then
 * fall back to stored rows. The helper keeps no state of its own, so every call goes back to the
 * manager and sees the latest stored value.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.HabitTagData;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.db.manager.HabitTagDBManager;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.AppConfigModel;
import com.syvemex.truspertips.model.RewardEngagementModel;
import com.syvemex.truspertips.model.addtip.MusicModel;
import com.syvemex.truspertips.model.config.FaceRXDermatologist;
import com.syvemex.truspertips.model.config.FaceRXPrescriptionFormulas;
import com.syvemex.truspertips.model.config.FaceRxFAQ;
import com.syvemex.truspertips.model.config.FaceRxMainFeedData;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.config.RxProduct;
import com.syvemex.truspertips.model.marketplace.Reminder;
import com.syvemex.truspertips.storage.TaPersistentPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All members are static, so callers use the helper without an instance. Because nothing is held
 * between calls, a value written to the config store is picked up by the next getter call.
 */
public final class AppConfigHelper {

    /**
     * App configuration keys, loaded from server and stored in the local db.
     */
    public static final class Keys {

        /**
         * Each constant is the exact name of a stored config row. Renaming a constant is harmless,
         * but changing its string makes every getter that uses it read a different row and fall
         * back to its default. Some rows hold structured text rather than a scalar. This one is
         * parsed by getShopFeedBannerImages as a JSON array of objects with "iu" and "du" fields.
         */
        public static final String BANNERS = "banners";
        /**
         * Holds a JSON object. getPurchaseSavingPercentage reads its "cashBack", "buyTogether" and
         * "subscription" fields, while isPurchaseSavingEnabled only checks that the row is
         * non-empty.
         */
        public static final String PURCHASE_SAVING_PERCENTAGE = "PurchaseSavingPercentage";
        public static final String PRODUCT_LOW_ON_STOCK_NUM = "productLowOnStockNum";
        /**
         * Holds a JSON object mapping "earn" and "spend" to arrays of category ids.
         * getCategoryIdEarnOrSpend joins the chosen array into one comma-separated string.
         */
        public static final String CATEGORY_ID_EARN_OR_SPEND = "CategoryIdEarnOrSpend";
        public static final String RICH_CAPTION_CSS = "RichcaptionCSS";
        public static final String USER_VOICE_CONFIG_SITE = "UserVoiceConfigSite";
        /**
         * Seeds per currency unit, used as a divisor. getRewardMoneyForCreating answers 20 when it
         * is 0, and convertSeedsToCurrency returns 0 when it is not above 0.
         */
        public static final String SEEDS_CURRENCY_CONVERT_RATIO = "SeedsCurrencyConvertRatio";
        /**
         * convertSeedsToCurrency returns a non-zero amount only for seed counts strictly above
         * this number.
         */
        public static final String SEEDS_CURRENCY_DISPLAY_THRESHOLD = "SeedsCurrencyDisplayThreshold";
        public static final String SEEDS_CURRENCY_MINIMUM_SEEDS = "SeedsCurrencyMinimumSeeds";
        @Deprecated
        public static final String SEEDS_CURRENCY_MINIMUM_DOLLARS_REQUIRED = "SeedsCurrencyMinimumDollarsRequired";
        @Deprecated
        public static final String SEEDS_CURRENCY_MINIMUM_DOLLARS = "SeedsCurrencyMinimumDollars";
        public static final String CAMPAIGNS_IN_LARGE_FORMAT = "CampaignsInLargeFormat";
        public static final String VIDEO_PRODUCT_DETAIL_TIP_PAGE_LABEL_NAME = "VideoProductDetailTipPageLabelName";
        public static final String SHOULD_REPORT_PUSHABLE = "shouldReportPushable";
        public static final String GET_SEEDS_SHIPPED_DAYS = "GetSeedsShippedDays";
        public static final String MUSE_FUNCTIONS_RESTRICED = "MuseFunctionsRestriced";
        public static final String SAMPLE_CATEGORY = "SampleCategory";
        public static final String GUIDE_TO_GOOD_TIP_URL = "GuideToGoodTipUrl";
        /**
         * The stored name ends with a space, and isNewUserOnBoardingSurveyEnabled passes it to the
         * manager with that space included.
         */
        public static final String NEW_USER_ON_BOARDING_SURVEY_ENABLED = "NewUserOnBoardingSurveyEnabled ";
        public static final String MUSELY_FB_PAGE_LINK = "MuselyFBPageLink";
        public static final String ANDROID_LATESTEST_VERSION_NAME = "AndroidLatestVersionName";
        public static final String ANDROID_LATESTEST_VERSION = "AndroidLatestVersion";
        public static final String ANDROID_MIN_VERSION = "AndroidMinVersion";
        public static final String FEATURED_MP_CATEGORIES = "FeaturedMPCategories";
        public static final String DAYS_UNTIL_PROMPT = "daysUntilPrompt";
        public static final String USES_UNTIL_PROMPT = "usesUntilPrompt";
        public static final String USES_UNTIL_PROMPT_FOR_OLD_USER = "usesUntilPromptForOldUser";
        public static final String MP_TOPIC_MAP = "MPTopicMap";
        public static final String TIP_SHARED_TO_FB_LIMITATION = "tipSharedToFBLimitation";
        public static final String WELL_LIKED_TIP_LIKE_RATIO = "wellLikedTipLikeRatio";
        public static final String WELL_LIKED_TIP_LIKES = "wellLikedTipLikes";
        public static final String HOME_TIPS_MIXED_WITH_PRODUCT_PERCENTAGE = "HomeTipsMixedWithProductPercentage";
        public static final String HOME_TIPS_MIXED_WITH_PRODUCT_AFTER_NUMBER_OF_TIPS = "HomeTipsMixedWithProductAfterNumOfTips";
        public static final String TOPIC_TIPS_MIXED_WITH_PRODUCT_AFTER_NUMBER_OF_TIPS = "TopicTipsMixedWithProductAfterNumOfTips";
        public static final String FEATURE_TIPS_FAN_PLACEMENT = "FeatureTipsFANPlacement";
        public static final String BROWSE_BY_TOPICS_MAP = "BrowseByTopicsMap";
        /**
         * Like the survey key above, this name ends with a space, and getRemoveMuseBannerDuration
         * looks it up exactly as written.
         */
        public static final String REMOVE_MUSE_BANNER_DURATION = "RemoveMuseBannerDuration ";
        public static final String PRESENTATION_MODE = "PresentationMode";
        /**
         * This constant and the five below it have the same strings as the field names that the
         * Muse feed getters read from inside the MUSE_FEED_TOPICS_NUMBER object. Those getters
         * pass the literals directly rather than these constants.
         */
        public static final String POPULAR_TIPS_NUMBER = "popularTipsNumber";
        public static final String FOLLOW_MUSES_NUMBER = "followMusesNumber";
        public static final String TRENDING_TIPS_NUMBER = "trendingTipsNumber";
        public static final String TOP_SELLING_TIPS_NUMBER = "topSellingTipsNumber";
        public static final String TRENDING_PRODUCTS_NUMBER = "trendingProductsNumber";
        public static final String GROUP_TOPICS_NUMBER = "groupTopicsNumber";
        /**
         * Holds one JSON object whose int fields set how many items each Muse feed section shows.
         * getMuseFeedTopicsNumber reads one field per call.
         */
        public static final String MUSE_FEED_TOPICS_NUMBER = "MuseFeedTopicsNumber";
        /**
         * The row named "MuseMembershipRule" holds a JSON object. getMuseMembership reads fields
         * from it such as "membershipFee" and "membershipFreeTrialDays".
         */
        public static final String MUSE_DISTRIBUTION_RULE = "MuseMembershipRule";
        public static final String MUSE_MEMBERSHIP_ENABLED = "MuseMembershipEnabled";
        public static final String MEMBERSHIP_FREE_TIME_ENABLED = "MembershipFreeTimeEnabled";
        public static final String MEMBERSHIP_FREE_TIME_RANGE = "MembershipFreeTimeRange";
        public static final String GIFT_CATEGORY = "GiftCategory";
        public static final String MIN_SPEND_FOR_FREE_SHIPPING = "MinSpendForFreeShipping";
        public static final String POPULAR_PRODUCTS_FOR_REWARDS = "PopularProductsForRewards";
        public static final String DEFAULT_HQ_FREE_PLUS_AVAILABLE = "DefaultHQFreePlusAvailable";
        public static final String ON_THE_BALL_USER_ID = "OnTheBallUserId";
        public static final String MP_CATEGORIES = "MPCategories";
        public static final String MP_POINT_EXCHANGE_RATE = "MPPointExchangeRate";
        public static final String MIN_NUM_OF_VOTED_USER_TO_SHOW = "MinNumOfVotedUserToShow";
        public static final String POPULAR_GROUP_NUM_CAP = "PopularGroupNumCap";
        public static final String SUPRESS_CHALLENGE_INTRO_POPUP_COUNT = "supressChallengeIntroPopupCount";
        public static final String TIP_ID_OF_DUPLICATE_TIPS_RULES = "TipIdOfDuplicateTipsRules";
        public static final String TIP_ID_OF_TIPS_ON_TIPS = "TipIdOfTipsOnTips";
        public static final String MUSELY_COINS_ON_PRODUCT_LIST_ENABLED = "MuselyCoinsOnProductListEnabled";
        public static final String MUSELY_COINS_ON_PRODUCT_DETAIL_ENABLED = "MuselyCoinsOnProductDetailEnabled";

        @Deprecated
        public static final String DISABLE_ROSACEA_CHANGE_REFILl_OPTION = "DisableRosaceaChangeRefillOption";

        public static final String MUSELY_CASHBACK_PERCENTAGE = "MuselyCashbackPercentage";

        public static final String DISABLE_ONE_LANE_TRACKING = "disableOneLaneTracking";
        public static final String DISABLE_TWO_LANE_TRACKING = "disableTwoLaneTracking";

        public static final String AUTO_JOIN_FACE_RX_GROUP = "AutoJoinFaceRxGroup";
        public static final String DEFAULT_FACE_RX_GROUP_SORTING_NEW = "DefaultFaceRxGroupSortingNew";
        public static final String SEASONAL_GIFT_PACK_ENABLED = "SeasonalGiftpackEnabled";

        @Deprecated
        public static final String SPOT_CREAM_PRICE = "SpotCreamPrice";
        @Deprecated
        public static final String NECK_CREAM_PRICE = "NeckCreamPrice";
        public static final String BANNER_FOR_MARKETPLACE_CART_FLAG = "BannerForMarketplaceCartFlag";
        public static final String RX_GIFTCARD_PRODUCT_ID = "RxGiftcardProductId";
        public static final String RX_GIFTCARD_ENTRY_VISIBLE = "RxGiftcardEntryVisible";

        public static final String SHOW_PRODUCT_REVIEWS_NUMBER = "ShowProductReviewsNumber";

        public static final String PRESS_XML_URL = "PressXmlUrl";
        @Deprecated
        public static final String SPOT_PRESCRIPTION_CHANGE_FEE = "SpotPrescriptionChangeFee";
        @Deprecated
        public static final String FACE_PRESCRIPTION_CHANGE_FEE = "FacePrescriptionChangeFee";
        @Deprecated
        public static final String NECK_PRESCRIPTION_CHANGE_FEE = "NeckPrescriptionChangeFee";
        @Deprecated
        public static final String FACE_RX_SUPPORT_STATES = "FaceRxSupportStates";
        @Deprecated
        public static final String PRESCRIPTION_ONLY_FEE = "PrescriptionOnlyFee";

        public static final String DOCTOR_CONSULTATION_FEE = "DoctorConsultationFee";
        public static final String PRESCRIPTION_SAVE_NUMBER = "PrescriptionSaveNumber";
        public static final String DOCTOR_CONSULT_PRODUCT_ID = "DoctorConsultProductId";

        @Deprecated
        public static final String SPOT_EARN_ONE_REFILL = "SpotEarnOneRefill";
        @Deprecated
        public static final String NECK_EARN_ONE_REFILL = "NeckEarnOneRefill";
        @Deprecated
        public static final String MAX_SKIN_EARN_REFILL = "MaxSkinEarnRefill";
        @Deprecated
        public static final String MAX_SPOT_EARN_REFILL = "MaxSPotEarnRefill";
        @Deprecated
        public static final String MAX_NECK_EARN_REFILL = "MaxNeckEarnRefill";
        @Deprecated
        public static final String NECK_RX_FAQ = "NeckRXFAQ";
        @Deprecated
        public static final String TREATMENT_SPOT_RX_HOW_TO_URL = "TreatmentSpotRXHowToUrl";
        @Deprecated
        public static final String TREATMENT_NECK_RX_HOW_TO_URL = "TreatmentNeckRXHowToUrl";
        @Deprecated
        public static final String HEY_DOC_AUTH_PREFIX = "HeyDocAuthPrefix";
        @Deprecated
        public static final String HEY_DOCTOR_DEFAULT_GENDER = "HeyDoctorDefaultGender";
        public static final String BUY_FACE_RX_URL = "BuyFaceRXUrl";
        public static final String FACE_RX_TIPS_URL = "FaceRXTipsUrl";
        public static final String SHOW_HOT_BRANDS_NUMBER= "ShowHotBrandsNumber";
        public static final String SHOW_TOP_MUSES_NUMBER= "ShowTopMusesNumber";
        public static final String TOP_MUSES_NUMBER_PER_PAGE= "TopMusesNumberPerPage";
        public static final String HOT_BRANDS_NUMBER_PER_PAGE= "HotBrandsNumberPerPage";
        public static final String ATTACH_ANY_PRODUCT_TO_TIP = "AttachAnyProductToTip";

        public static final String HELPOUT_AGE_COHORTS = "helpoutAgeCohorts";
        /**
         * getMinimumCashoutSeed falls back to 250000 when this row is empty or not a whole number.
         */
        public static final String MINIMUM_CASH_OUT_SEED = "minimumCashoutSeed";//min # of seeds required to cash out
        public static final String CASH_OUT_TRANSACTION_FEE_PERCENTAGE = "cashoutTransactionFeePercentage";
        public static final String CURRENT_ORDER_AFTER_DAYS = "currentOrderAfterDays";
        public static final String SAMPLE_BOX_BANNER = "sampleBoxBanner";
        public static final String DAILY_CHECK_IN_FAN_PLACEMENT = "DailyCheckInFANPlacement";
        public static final String DAILY_CHALLENGE_SHARE_TEXT = "DailyChallengeShareText";
        public static final String WEEKLY_CHALLENGE_SHARE_TEXT = "WeeklyChallengeShareText";
        public static final String SEEDS_CURRENCY_PERCENTAGE_FEATURED_PRODUCT = "SeedsCurrencyPercentageFeaturedProduct";
        public static final String SHOW_CASH_OUT_SECTION = "showCashoutSection";
        public static final String APP_SHARE_IMAGE = "AppShareImage";
        public static final String FOLDER_SMS_SHARE_TEXT = "FolderSmsShareText";
        public static final String FOLDER_FB_SHARE_TEXT = "FolderFBShareText";
        public static final String FOLDER_TWITTER_SHARE_TEXT = "FolderTwitterShareText";
        public static final String FOLDER_PINTEREST_SHARE_TEXT = "FolderPinterestShareText";
        public static final String GROUP_SHARE_TEXT = "GroupShareText";
        public static final String APP_SHARE_TEXT = "AppShareText";
        public static final String PRODUCT_SHARE_TEXT = "ProductShareText";
        public static final String SHOP_SHARE_TEXT = "ShopShareText";
        public static final String THEME_SHARE_TEXT = "ThemeShareText";
        public static final String TIP_SHARE_TEXT = "TipShareText";
        public static final String SHARE_TIP_VIA_SMA_TEMPLATE = "shareTipViaSMSTemplates";
        public static final String GROUP_BUY_SHARE_TEXT = "GroupBuyShareTextTemplates";
        public static final String WINNER_ANNOUNCEMENT_THEME_ID = "winnerAnnouncementThemeId";
        public static final String HOT_TIPS_URL = "HotTipsUrl";
        public static final String LO_CONTEST_PRIZE_URL = "LOContestPrizesUrl";
        public static final String LO_CONTEST_TOP_URL = "LOContestTopUrl";
        public static final String LO_ENABLED = "LOEnabled";
        public static final String NUM_TIPS_TO_HIGH_LIGHT_ADD_BUTTON = "numTipsToHighlightAddButton";
        public static final String TIME_SHOW_INVITE_FRIEND_TUTORIAL_POP_UP ="timeShowInviteFriendTutorialPopup";
        public static final String ANONYMOUS_USER_SESSION_TOKEN = "AnonymousUserSessionToken";
        public static final String VTip_Video_Tutorial_URL = "VTipVideoTutorialURL";
        @Deprecated
        public static final String PROMOTION_FOR_FACE_RX_FLAG = "PromotionForFaceRxFlag";
        @Deprecated
        public static final String SKIN_EARN_ONE_REFILL = "SkinEarnOneRefill";

        //Campaign
        public static final String ANDROID_PAY_ENABLED = "AndroidPayEnabled";
        public static final String MLM_RACE_BUTTON_ENABLED = "MLMRaceButtonEnabled";
        public static final String MLM_RACE_WEB_URL = "MLMRaceWebUrl";
        /**
         * getHoursToSuppressRedDotForGroupChat multiplies this row's number by 3,600,000. The
         * value it returns is therefore in milliseconds.
         */
        public static final String HOURS_TO_SUPPRESS_RED_DOT_FOR_GROUP_CHAT = "HoursToSuppressRedDotForGroupChat";
        public static final String NUM_TO_SUPPRESS_RED_DOT_FOR_GROUP_CHAT = "NumToSuppressRedDotForGroupChat";
        public static final String ADD_TIP_TAGGING_ABILITY_ENABLED = "AddTipTaggingAbilityEnabled";

        @Deprecated
        public static final String SHARE_SEEDS_REMINDER_NUMBER = "ShareSeedsReminderNumber";

        public static final String ALERT_MSG_FOR_DELETING_TIP = "AlertMsgForDeletingTip";
        public static final String ALERT_MSG_FOR_CHANGING_VISIBILITY = "AlertMsgForChangingVisibility";
        public static final String NO_EMAIL_SIGNUP_CHANCE = "noEmailSignUpChance";
        public static final String GROUP_CONTEST_TIP_ID = "GroupContestTipId";
        public static final String GROUP_CONTEST_TEXT = "GroupContestText";
        /**
         * ORDER_RETURN_REASON and PRODUCT_CONDITIONS are pipe-separated lists. Their getters use
         * string-array resources when the row is empty.
         */
        public static final String ORDER_RETURN_REASON = "OrderReturnReason";
        public static final String PRODUCT_CONDITIONS = "ProductConditions";
        public static final String SAMPLE_BOX_HEADER_IMAGE_URL = "SampleboxHeaderImageUrl";
        /**
         * Holds one JSON object of reward amounts. getRewardSeeds reads one long field per reward
         * type, such as "rewardSeedsForSharing", and uses the getter's default for any missing
         * field.
         */
        public static final String SEEDS_DISTRIBUTION_RULE = "SeedsDistributionRule";
        public static final String SHARE_TRY_OUT_VIA_TW_TEMPLATES = "shareTryoutViaTWTemplates";
        public static final String MUSELY_GIFT_CARD_ID = "MuselyGiftCardId";
        public static final String Product_Detail_Cashback_Enabled = "ProductDetailCashbackEnabled";

        @Deprecated
        public static final String QUESTIONNAIRE_URL = "QuestionnaireUrl";

        @Deprecated
        public static final String MAIN_PAGE_SHOP_MAIN_CATEGORIES = "MainPageShopMainCategories";
        @Deprecated
        public static final String MAIN_PAGE_TIPS_MAIN_CATEGORIES = "MainPageTipsMainCategories";
        public static final String TOP_SELLING_NAME = "TopSellingName";

        @Deprecated
        public static final String HEY_DOCTOR_DEV_API_HOST="HeyDoctorDevAPIHost";
        @Deprecated
        public static final String HEY_DOCTOR_PROD_API_HOST="HeyDoctorProdAPIHost";
        public static final String FACE_RX_DEFAULT_PROMO_CODE = "FaceRXDefaultPromoCode";

        public static final String HEY_DOCTOR_TELEHEALTH_URL="HeyDoctorTelehealthUrl";
        @Deprecated
        public static final String HEY_DOCTOR_PHARMACY_ID="HeyDoctorPharmacyId";
        public static final String HEY_DOCTOR_DEFAULT_DOB="HeyDoctorDefaultDob";

        public static final String ADD_V_TIP_ENABLED = "AddVTipEnabled";

        //Abuse Reasons
        public static final String ABUSE_REASONS = "AbuseReasons";
        /**
         * getAbuseHelpoutReasons splits this row on "|", while ABUSE_REASONS above is split on
         * commas. Both getters return null, not an empty array, when the row is empty.
         */
        public static final String ABUSE_HELP_OUT_REASONS= "AbuseHelpoutReasons";
        public static final String HOME_ONE_LANE_FAN_CONFIG = "HomeOneLaneFANConfig";
        public static final String RELATED_TIPS_FAN_CONFIG = "RelatedTipsFANConfig";
        public static final String TRYOUT_ENABLED = "tryoutEnabled";
        public static final String BODY_CREAM_ENABLED = "BodyCreamEnabled";
        public static final String TRY_OUT_DEMO_TIP_ID = "tryoutDemoTipId";
        public static final String TRY_OUT_DEMO_PIC_URL = "tryoutDemoPicUrl";
        public static final String COVID_19_WARNING_ENABLE = "Covid19WarningEnable";
        public static final String TIP_DETAIL_FAN_PLACEMENT = "TipDetailFANPlacement";
        public static final String REGISTER_GUEST_USER_TIMEOUT_SECOND = "RegisterGuestUserTimeoutSecond";
        public static final String ICON_URL_FOR_LIKE_MESSAGE = "iconUrlForLikeMessage";

        public static final String MUSE_TAB_MEMBER_POPUP_NUMBER_MAX = "MuseTabMemberPopupNumberMax";

        public static final String MUSE_CODE_SHARE_TEXT = "MuseCodeShareText";
        public static final String FACE_RX_APP_SHARE_IMAGE = "FaceRxAppShareImage";
        public static final String FACE_RX_CROSSOUT_PRICE = "FaceRxCrossoutPrice";

        @Deprecated
        public static final String FACE_RX_MAIN_FEED = "FaceRXMainFeedData";

        public static final String FACE_RX_INGREDIENTS = "FaceRxIngredients";
        public static final String FACE_RX_PHOTO_INGREDIENTS = "FaceRxPhotoIngredients";
        @Deprecated
        public static final String FACE_RX_NIGHT_CREAM_PRICE = "FaceRxNightCreamPrice";
        @Deprecated
        public static final String FACE_RX_PRICE = "FaceRxPrice";
        public static final String FACE_RX_PRODUCT_ID = "FaceRXProductId";
        public static final String FACE_RX_PRODUCT_SKU_ID = "FaceRXProductSkuId";
        public static final String FACE_RX_PRODUCT_Night_CREAM_ONLY_SKU_ID = "FaceRXProductNightCreamOnlySkuId";
        public static final String NECK_RX_PRODUCT_SKU_ID = "NeckRXProductSkuId";
        public static final String CART_COLLAGEN_PRODUCT_ID = "CartCollagenProductId";

        public static final String FACE_RX_DOCTOR_VISIT_FEE = "FaceRxDoctorVisitFee";
        public static final String FACE_RX_TAKE_PHOTO_FIRST = "FaceRxTakePhotoFirst";
        /**
         * These two are flat fallbacks for the standard referral discount and reward. The nested
         * RX_REFERRAL_DISCOUNT object wins over them whenever it holds a positive value for the
         * requested pair.
         */
        public static final String RX_REFERRAL_CODE_DISCOUNT_PERCENTAGE = "RxReferralCodeDiscountPercentage";
        public static final String RX_REFERRAL_CODE_REWARD_PER_REFERRAL = "RxReferralCodeRewardPerReferral";
        /**
         * Pipe-separated question list. getRxTrafficSourceQuestions trims each piece and drops
         * blank ones.
         */
        public static final String RX_TRAFFIC_SOURCE_QUESTIONS = "RxTrafficSourceQuestions";

        public static final String MUSELIVEL_ID = "MuseLevelID";

        @Deprecated
        public static final String SPOT_RX_FAQ = "SpotRXFAQ";
        @Deprecated
        public static final String FACE_RX_FAQ = "FaceRXFAQ";
        @Deprecated
        public static final String FACE_RX_DOCTOR_ID_KEY = "FaceRXDoctorIDKey";
        @Deprecated
        public static final String FACE_RX_TIP_IDS = "FaceRXTipIDs";

        public static final String DELAY_FACTORY_FOR_PROFILE_NEWS_RED_DOT = "DelayFactorForProfileNewsRedDot";
        public static final String MAX_HOURS_DELAY_FOR_PROFILE_NEWS_RED_DOT = "MaxHoursDelayForProfileNewsRedDot";

        public static final String POPULAR_TIPS_LEAST_LIKES_NUMBER = "PopularTipsLeastLikesNumber";
        public static final String MUSELY_STORE_ID = "MuselyStoreId";
        /**
         * JSON array of reminder objects with "Type", "Time" and "Switch" fields. When this row is
         * an array, getDefaultReminderArray uses only it and ignores the built-in hours.
         */
        public static final String DEFAULT_REMINDER_ARRAY = "DefaultReminderArray";
        /**
         * JSON object that maps a reminder type to its wording. A missing type gives the empty
         * string.
         */
        public static final String DEFAULT_REMINDER_WORDING = "DefaultReminderWording";
        @Deprecated
        public static final String FACE_RX_DERMATOLOGISTS = "FaceRXDermatologists";
        /**
         * Comma-separated tip ids. Square brackets are stripped before splitting, so both "1,2"
         * and "[1, 2]" work.
         */
        public static final String HIDE_COMMENTS_TIP_IDS = "HideCommentsTipIDs";

        public static final String PRODUCT_SEARCH_TOPIC_NAMES = "productSearchTopicNames";
        public static final String PRODUCT_SEARCH_TOPIC_IDS = "productSearchTopicIDs";
        public static final String FACERX_GROUP_ANNOUNCEMENT = "FaceRxGroupAnnouncement";
        public static final String MAIN_FEED_ANNOUNCEMENT = "MainFeedAnnouncement";
        public static final String COMMON_ANNOUNCEMENT = "CommonAnnouncement";

        public static final String SHOP_FEED_ANNOUNCEMENT = "ShopFeedAnnouncement";
        public static final String MP_ANNOUNCEMENT = "MPAnnouncement";
        public static final String MUSELY_WORKS_SUBMISSION_SUCCEED_DESC = "MuselyWorksSubmissionSucceedDesc";
        /**
         * JSON object whose keys are Rx product codes and whose values are product objects.
         * getRxProductConfigs builds one RxProduct per key and sets the key as its code.
         */
        public static final String RX_PRODUCT_CONFIGS = "RxProducts";

        @Deprecated public static final String FACE_RX_PRESCRIPTION_ID_KEY = "FaceRXPrescriptionIDKey";
        @Deprecated public static final String FACE_RX_PRESCRIPTION_FORMULAS = "FaceRXPrescriptionFormulas";
        public static final String TREATMENT_HOW_TO_URL = "TreatmentHowToUrl";
        public static final String SPOT_RX_PRESCRIPTION_FORMULAS = "SpotRxPrescriptionFormulas";
        public static final String SPOT_RX_PRODUCT_ID = "SpotRXProductId";
        public static final String SPOT_RX_PRODUCT_SKU_ID = "SpotRXProductSkuId";
        public static final String NECK_RX_PRODUCT_ID = "NeckRXProductId";

        public static final String ORDER_VALUE_FOR_FREE_MEMBERSHIP = "OrderValueForFreeMembership";
        public static final String FREE_MEMBERSHIP_OVER_ORDER_VALUE_ENABLED="FreeMembershipOverOrderValueEnabled";

        /********** Begin: rx referral discount/reward config key(s) **********/

        public static final String RX_REFERRAL_DISCOUNT = "RxReferralDiscount";

        /********** End: rx referral discount/reward config key(s) **********/

        @Deprecated
        public static final String FAQ_POPULAR_FOLDER_ID = "FaqPopularFolderId";
        @Deprecated
        public static final String FAQ_SKIN_FOLDER_ID = "FaqSkinFolderId";
        @Deprecated
        public static final String FAQ_SPOT_FOLDER_ID = "FaqSpotFolderId";
        @Deprecated
        public static final String FAQ_NECK_FOLDER_ID = "FaqNeckFolderId";
        @Deprecated
        public static final String FAQ_OWNER_ID = "FaqOwnerId";

        /**
         * When this row is empty, getFaceRxGroupId picks its fallback from the environment header.
         */
        public static final String FACE_RX_GROUP_ID = "FaceRxGroupId";

        /**
         * Parsed as a JSON array by getShopTheDayCreamArray. That getter returns null when the row
         * is empty or invalid.
         */
        public static final String SHOP_THE_DAY_CREAM_ARRAY = "ShopTheDayCreamArray";

        public static final String DAILY_WINNER_PROMO_CODE_DAYS = "dailyWinnerPromoCodeDays";
        public static final String DOCTOR_RATING_ENABLE = "DoctorRatingEnable";
        public static final String GIFT_PACK_DISCOUNT_MAX_AMOUNT = "giftPackDiscountMaxAmount";
        public static final String GIFT_PACK_DISCOUNT_PERCENTAGE = "giftPackDiscountPercentage";
        public static final String GIFT_PACK_DISCOUNT_PERCENTAGE_FOR_MUSE = "giftPackDiscountPercentageForMuse";
        public static final String GIFT_PACK_FAQ_LINK = "GiftpackFAQLink";
        /**
         * The four stay-and-save rows hold comma-separated integers. checkRxStaySaveValue uses
         * them only when at least three entries parse.
         */
        @Deprecated
        public static final String NECK_STAY_SAVE_VALUE = "NeckStayAndSaveValue";
        @Deprecated
        public static final String PRIVATE_STAY_SAVE_VALUE = "PrivateStayAndSaveValue";
        @Deprecated
        public static final String SKIN_STAY_SAVE_VALUE = "SkinStayAndSaveValue";
        @Deprecated
        public static final String SPOT_STAY_SAVE_VALUE = "SpotStayAndSaveValue";
        public static final String NEW_TIP_ACCUMULATE_DAYS = "newTipAccumulateDays";
        public static final String NUM_OF_NEW_TIPS_THRESHOLD = "numOfNewTipsThreshold";
        /**
         * JSON array; getRewardEngagementList turns each element into a RewardEngagementModel.
         */
        public static final String REWARD_ENGAGEMENT_ARRAY = "rewardEngagementArray";
        public static final String REWARD_FEATURED_NUMBER = "rewardFeaturedNumber";
        public static final String SHOP_BANNER_ACTION_DEEP_LINK = "ShopBannerActionDeepLink";
        public static final String SHOP_BANNER_IMG_URL = "ShopBannerImgUrl";
        /**
         * JSON array; getVideoBackgroundMusicList turns each element into a MusicModel.
         */
        public static final String VIDEO_BACKGROUND_MUSIC = "VideoBackgroundMusic";
        /**
         * Read as plain ints, with fallbacks of 300 for the maximum and 100 for the minimum.
         */
        public static final String WATERFALL_CELL_MEDIA_MAX_HEIGHT = "WaterfallCellMediaMaxHeight";
        public static final String WATERFALL_CELL_MEDIA_MIN_HEIGHT = "WaterfallCellMediaMinHeight";
    }

    /**
     * A plain pair that getShopFeedBannerImages builds from one banner entry. Its fields are
     * public and can be changed after construction.
     */
    public static class ShopFeedBannerImages{
        /**
         * Copied from the entry's "iu" field. Entries without that field are never turned into
         * instances, so every instance came from an entry that had it.
         */
        public String imgUrl;
        /**
         * Copied from the entry's "du" field. optString gives an empty string when the field is
         * absent.
         */
        public String bannerLink;

        public ShopFeedBannerImages(String imgUrl, String bannerLink){
            this.imgUrl = imgUrl;
            this.bannerLink = bannerLink;
        }
    }

    /**
     * Parses the stored text as a decimal int and returns defValue when it is empty or does not
     * parse. For example, "42" gives 42, while "4.2" or "3000000000" (past the int range) give
     * defValue. String.valueOf turns a null key into the text "null", which is then looked up like
     * any other name.
     */
    public static int getAppConfigIntValue(String key, int defValue){
        int result = defValue;
        key = String.valueOf(key);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(key);
        String value = appConfigItem.getValue();

        if (!TextUtils.isEmpty(value)) {
            try {

                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {

                // do nothing
            }
        }

        return result;
    }

    /**
     * Same contract as getAppConfigIntValue but with a 64-bit range. "3000000000" parses here,
     * while "12.5" still returns defValue.
     */
    public static long getAppConfigLongValue(String key, long defValue){
        long result = defValue;
        key = String.valueOf(key);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(key);
        String value = appConfigItem.getValue();

        if (!TextUtils.isEmpty(value)) {
            try {

                result = Long.parseLong(value);
            } catch (NumberFormatException e) {

                // do nothing
            }
        }

        return result;
    }

    /**
     * Accepts decimal and exponent forms, so "0.4" gives 0.4 and "12" gives 12.0. Empty or
     * unparsable text returns defValue.
     */
    public static double getAppConfigDoubleValue(String key, double defValue){
        double result = defValue;
        key = String.valueOf(key);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(key);
        String value = appConfigItem.getValue();

        if (!TextUtils.isEmpty(value)) {
            try {

                result = Double.parseDouble(value);
            } catch (NumberFormatException e) {

                // do nothing
            }
        }

        return result;
    }

    /**
     * Returns the stored text unchanged, or defValue when it is empty, so a stored empty string
     * cannot be told apart from an absent row. defValue may be null. Callers such as
     * getDefaultReminderArray pass null and test for emptiness afterwards.
     */
    public static String getAppConfigStringValue(String key, String defValue){
        String result = defValue;
        key = String.valueOf(key);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(key);
        String value = appConfigItem.getValue();

        if (!TextUtils.isEmpty(value)) {

            result = value;
        }

        return result;
    }

    /**
     * The flag rules live in isValueEnabled. defValue applies only to an empty value, and any
     * non-empty text other than "1", "true" or "yes" reads as false.
     */
    public static boolean getAppConfigEnabled(String key, boolean defValue) {
        key = String.valueOf(key);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(key);
        String value = appConfigItem.getValue();
        return isValueEnabled(value, defValue);
    }

    /**
     * Falls back to 10 when the value is empty or not an int. A parse failure is printed with
     * printStackTrace and not rethrown.
     */
    public static int getProductLowOnStockNum() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.PRODUCT_LOW_ON_STOCK_NUM);
        String value = appConfigItem.getValue();
        int num = 10;
        if (!TextUtils.isEmpty(value)) {
            try {
                num = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * Reads the BANNERS row as a JSON array of objects and keeps only entries that have an "iu"
     * field, pairing it with "du". For example, [{"iu":"a.jpg","du":"x"},{"du":"y"}] yields one
     * banner. Any parse error ends the loop, including an element that is not an object. Banners
     * added before the error stay, and the list returned is never null.
     */
    public static List<ShopFeedBannerImages> getShopFeedBannerImages() {
        List<ShopFeedBannerImages> bannerImages = new ArrayList<>();
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.BANNERS);
        String value = appConfigItem.getValue();
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null && object.has("iu")) {
                        bannerImages.add(new ShopFeedBannerImages(object.optString("iu"), object.optString("du")));
                    }
                }
            } catch (JSONException e) {
                // ignore malformed banner config
            }
        }
        return bannerImages;
    }

    /**
     * Returns the dev value in dev builds, otherwise the prod value.
     */
    public static String localDefaultValue(String clinicdev, String prod) {
        // Chooses between two literals by build environment without reading the config store. Many
        // getters pass its result as the fallback for getAppConfigStringValue, so a non-empty
        // stored value still wins over both literals.
        String localDefaultValue = null;
        if(BuildEnvironmentManager.getInstance().isDev()) {
            localDefaultValue = clinicdev;
        } else {
            localDefaultValue = prod;
        }
        return localDefaultValue;
    }

    /**
     * Long counterpart of localDefaultValue. It starts from prod and switches to clinicdev only
     * when BuildEnvironmentManager reports a dev build; the FAQ id getters use it for their
     * fallbacks.
     */
    public static long localDefaultLongValue(long clinicdev, long prod) {
        long localDefaultValue = prod;
        if(BuildEnvironmentManager.getInstance().isDev()) {
            localDefaultValue = clinicdev;
        }
        return localDefaultValue;
    }

    /**
     * Reads one long field from the JSON object in SEEDS_DISTRIBUTION_RULE; the key argument names
     * that field, not a config row. An empty row, invalid JSON or a missing field all give
     * defaultValue. For example, with {"rewardSeedsForSharing":150} stored,
     * getRewardSeedsForSharing returns 150 while getRewardSeedsForReviewProduct keeps 250.
     */
    private static long getRewardSeeds(String key, long defaultValue) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SEEDS_DISTRIBUTION_RULE);
        String value = appConfigItem.getValue();
        long rewardSeeds = defaultValue;
        if(!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                rewardSeeds = json.optLong(key, defaultValue);
            } catch (JSONException e) {
                rewardSeeds = defaultValue;
            }
        }
        return rewardSeeds;
    }

    /**
     * Each reward getter from here on passes a fixed field name and fallback to getRewardSeeds.
     * Adding a reward type takes a new field in the stored object plus a getter here.
     */
    public static long getRewardSeedsPercentageForShopping() {
        return getRewardSeeds("rewardSeedsPercentageForShopping", 10);
    }

    public static long getRewardSeedsForSharing() {
        return getRewardSeeds("rewardSeedsForSharing", 100);
    }

    public static long getRewardSeedsPercentageForInviting() {
        return getRewardSeeds("rewardSeedsPercentageForInviting", 20);
    }
    public static long getRewardSeedsForCreating() {
        return getRewardSeeds("rewardSeedsForCreating", 20000);
    }

    /**
     * Divides the creation reward seeds by the seeds-per-currency ratio using integer division,
     * which truncates. 20000 / 1000 gives 20, and so does 20500 / 1000. A stored ratio of 0 throws
     * ArithmeticException, which the catch answers with 20.
     */
    public static long getRewardMoneyForCreating() {
        try {
            return getRewardSeedsForCreating()/getSeedsCurrencyConvertRatio();
        } catch (Exception e) {
            // return 20 if any error
            return 20;
        }
    }

    public static long getRewardSeedsForShareProductOfTheDay() {
        return getRewardSeeds("rewardSeedsForShareProductOfTheDay", 200);
    }

    public static long getRewardSeedsForReviewProduct() {
        return getRewardSeeds("rewardSeedsForReviewProduct", 250);
    }

    public static long getRewardSeedsForBirthdayPerks() {
        return getRewardSeeds("rewardSeedsForBirthdayPerks", 5000);
    }

    public static long getRewardSeedsForMuselyGiftNumber() {
        return getRewardSeeds("rewardSeedsForMuselyGiftNumber", 5);
    }

    /**
     * Same lookup pattern as getRewardSeeds, but against the MUSE_DISTRIBUTION_RULE row. Storing
     * {"membershipFee":12} changes only getMembershipFee; every other membership getter keeps its
     * own fallback.
     */
    private static long getMuseMembership(String key, long defaultValue) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MUSE_DISTRIBUTION_RULE);
        String value = appConfigItem.getValue();
        long museDistribute = defaultValue;
        if(!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                museDistribute = json.optLong(key, defaultValue);
            } catch (JSONException e) {
                museDistribute = defaultValue;
            }
        }
        return museDistribute;
    }

    public static long getMembershipFreeTrialDays() {
        return getMuseMembership("membershipFreeTrialDays", 90);
    }

    public static long getMembershipFee() {
        return getMuseMembership("membershipFee", 10);
    }

    @Deprecated
    public static long getMembershipPurchaseBackPercentage() {
        return getMuseMembership("membershipPurchaseBackPercentage", 11);
    }

    public static long getMembershipReferredFriendPercentage() {
        return getMuseMembership("membershipReferredFriendPercentage", 20);
    }

    public static long getMembershipMuselyGiftDiscountPercentage() {
        return getMuseMembership("membershipMuselyGiftDiscountPercentage", 20);
    }

    public static long getMembershipTipRewardMultiples() {
        return getMuseMembership("membershipTipRewardMultiples", 2);
    }

    /**
     * The stored array replaces the caller's defaultValue only when it is non-empty, and whichever
     * text wins is parsed into one MusicModel per element. On a JSON error the exception is
     * printed and the models built so far are returned. The list may then be partial but is not
     * null.
     */
    public static List<MusicModel> getVideoBackgroundMusicList(String defaultValue) {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.VIDEO_BACKGROUND_MUSIC);
        String value = appConfigItem.getValue();
        if(!TextUtils.isEmpty(value)) {
            defaultValue = value;
        }

        List<MusicModel> backgroundMusicList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(defaultValue);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                backgroundMusicList.add(new MusicModel(object));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return backgroundMusicList;
    }

    /**
     * Same flow as getVideoBackgroundMusicList: non-empty stored text beats the caller's default,
     * each element becomes a RewardEngagementModel, and a parse error returns whatever was built
     * before it.
     */
    public static List<RewardEngagementModel> getRewardEngagementList(String defaultValue) {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.REWARD_ENGAGEMENT_ARRAY);
        String value = appConfigItem.getValue();
        if(!TextUtils.isEmpty(value)) {
            defaultValue = value;
        }

        List<RewardEngagementModel> rewardList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(defaultValue);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                rewardList.add(new RewardEngagementModel(object));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rewardList;
    }

    /**
     * Returns the stored value only if URLUtil.isValidUrl accepts it, which checks for a
     * recognized scheme prefix. An empty or schemeless value returns the fixed video URL.
     */
    public static String getGuideToGoodTipUrl() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.GUIDE_TO_GOOD_TIP_URL);
        String value = appConfigItem.getValue();

        if (URLUtil.isValidUrl(value)) {
            return value;
        } else {
            // return default value for safety
            return "https://www.youtube.com/watch?v=EGaBW2GBimY";
        }
    }

    public static boolean isNewUserOnBoardingSurveyEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.NEW_USER_ON_BOARDING_SURVEY_ENABLED);
        String value = appConfigItem.getValue();
        // Works as an opt-out: anything except "0" or "false" (any case) counts as on, so an empty
        // or missing value turns the survey on. This is the reverse of how isAndroidPayEnabled
        // treats an empty value.
        return !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }

    public static String getMuselyFBPageLink() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MUSELY_FB_PAGE_LINK);
        String value = appConfigItem.getValue();
        // Any non-empty stored text is returned as is; only an empty value is replaced by the
        // fixed page link.
        return TextUtils.isEmpty(value) ? "http://www.facebook.com/exampleapp" : value;
    }

    public static boolean isAndroidPayEnabled() {
        String value = AppConfigDBManager.getManager().getAppConfigForKey(Keys.ANDROID_PAY_ENABLED).getValue();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Falls back to 30 when empty or not an int. A parse failure is printed and not rethrown.
     */
    public static int getGetSeedsShippedDays() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.GET_SEEDS_SHIPPED_DAYS);
        String value = appConfigItem.getValue();
        int days = 30;
        if(!TextUtils.isEmpty(value)) {
            try {
                days = Integer.valueOf(value);
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return days;
    }

    public static long getGuideVideoTipID() {
        // This name is not in Keys, so the literal here is the only place it appears. The result
        // is -1 when the row is empty or not a long.
        return getAppConfigLongValue("GuideVideoTipID", -1);
    }

    public static String getSampleCategory() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SAMPLE_CATEGORY);
        return appConfigItem.getValue();
    }

    @Deprecated
    public static String getUserVoiceConfigSite(Context context) {
        // The Context is only used when the stored value is empty, to load the fallback from a
        // string resource.
        String value = "";
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.USER_VOICE_CONFIG_SITE);
        value = appConfigItem.getValue();
        if (TextUtils.isEmpty(value)) {
            value = context.getResources().getString(R.string.appconfig_defaultvalue_user_voice_config_site);
        }

        return value;
    }

    public static String getShouldReportPushable() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SHOULD_REPORT_PUSHABLE);
        // Trims surrounding whitespace from the stored value and applies no fallback.
        return appConfigItem.getValue().trim();
    }

    public static long getRewardFeaturedNumber() {
        // Goes through getAppConfigLongValue, so "2500" gives 2500, and empty or non-long text
        // gives 2000.
        return getAppConfigLongValue(Keys.REWARD_FEATURED_NUMBER, 2000);
    }

    public static long getSeedsCurrencyConvertRatio() {
        // Falls back to 1000 seeds per unit. convertSeedsToCurrency reads the same row with a
        // fallback of 0, so it returns 0 whenever this row is empty even though this getter
        // reports 1000.
        return getAppConfigLongValue(Keys.SEEDS_CURRENCY_CONVERT_RATIO, 1000);
    }

    public static double convertSeedsToCurrency(long seeds) {
        long seedsCurrencyDisplayThreshold = AppConfigHelper.getAppConfigLongValue(Keys.SEEDS_CURRENCY_DISPLAY_THRESHOLD, 0);
        long ratio = AppConfigHelper.getAppConfigLongValue(Keys.SEEDS_CURRENCY_CONVERT_RATIO, 0);
        // Converts only when threshold and ratio are both above 0 and seeds is strictly above the
        // threshold; otherwise the result is 0. With threshold 5000 and ratio 1000, 12000 seeds
        // gives 12.0 and exactly 5000 gives 0. The division runs in float (seeds * 1f) before
        // widening to double, so very large seed counts lose precision.
        if (seedsCurrencyDisplayThreshold > 0 && ratio > 0 && seeds > seedsCurrencyDisplayThreshold) {
            return seeds * 1f / ratio;
        }
        return 0;
    }

    public static String getRichcaptionCSS() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.RICH_CAPTION_CSS);
        return appConfigItem.getValue();
    }

    public static String getSampleboxHeaderImageUrl( ){
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SAMPLE_BOX_HEADER_IMAGE_URL);
        return appConfigItem.getValue();
    }

    /**
     * Has no emptiness check. An empty or absent value makes parseInt throw NumberFormatException,
     * which is swallowed and leaves 100.
     */
    public static int getShareSeedsReminderNumber() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SHARE_SEEDS_REMINDER_NUMBER);
        String value = appConfigItem.getValue();
        int shareSeedsReminderNumber = 100;
        try {
            shareSeedsReminderNumber = Integer.parseInt(value);
        } catch (NumberFormatException e) {

        }
        return shareSeedsReminderNumber;
    }

    /**
     * Same pattern as getShareSeedsReminderNumber: an empty, absent or non-numeric value leaves
     * the fallback 25.
     */
    public static int getPopularGroupNumCap(){

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.POPULAR_GROUP_NUM_CAP);
        String value = appConfigItem.getValue();
        int popularGroupNumCap = 25;
        try {
            popularGroupNumCap = Integer.parseInt(value);
        } catch (NumberFormatException e) {

        }
        return popularGroupNumCap;
    }

    public static String getGroupContestText() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.GROUP_CONTEST_TEXT);
        return appConfigItem.getValue();
    }

    /**
     * Returns 0 when the value is empty, absent or not a long. The caught NumberFormatException
     * covers all three cases.
     */
    public static long getGroupContestTipId() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.GROUP_CONTEST_TIP_ID);
        String value = appConfigItem.getValue();
        long tipId = 0;
        try {
            tipId = Long.parseLong(value);
        } catch (NumberFormatException e) {

        }
        return tipId;
    }

    public static String getMLMRaceWebUrl() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MLM_RACE_WEB_URL);
        return appConfigItem.getValue();
    }

    public static String getAttachAnyProductToTip() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ATTACH_ANY_PRODUCT_TO_TIP);
        String value = appConfigItem.getValue();
        // Returns the text "1" when the value is empty. Other values pass through unparsed, so
        // callers get a string rather than a flag.
        return TextUtils.isEmpty(value) ? "1" : value;
    }

    public  static  String getHelpoutAgeCohorts() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.HELPOUT_AGE_COHORTS);
        return appConfigItem.getValue();
    }

    public static long getMinimumCashoutSeed() {
        // The fallback 250000 is used when the value is empty or not a long.
        return getAppConfigLongValue(Keys.MINIMUM_CASH_OUT_SEED, 250000);
    }

    public static long getCashoutTransactionFeePercentage() {
        return getAppConfigLongValue(Keys.CASH_OUT_TRANSACTION_FEE_PERCENTAGE, 10);
    }

    public static int getCurrentOrderAfterDays() {
        // Read as a long and cast to int, with 7 as the fallback. Values outside the int range
        // wrap around in the cast.
        return (int)getAppConfigLongValue(Keys.CURRENT_ORDER_AFTER_DAYS, 7);
    }

    public static String getSampleBoxBanner() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SAMPLE_BOX_BANNER);
        return appConfigItem.getValue();
    }

    public static String getDailyCheckInFANPlacement() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.DAILY_CHECK_IN_FAN_PLACEMENT);
        return appConfigItem.getValue();
    }

    // for dialog, at least min Number of Voted User To Show
    public static int getMinNumOfVotedUserToShow() {
        // The lookup and the parse both sit inside a catch of Exception, so any failure, not only
        // a bad number, yields 20.
        int num = 20;
        try {
            AppConfigDBManager manager = AppConfigDBManager.getManager();
            AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MIN_NUM_OF_VOTED_USER_TO_SHOW);
            if (!TextUtils.isEmpty(appConfigItem.getValue())) {
                num = Integer.parseInt(appConfigItem.getValue());
            }
        } catch (Exception e) {

        }

        return num;
    }

    /**
     * Default text for sharing completing a daily kick
     */
    public static String getDailyChallengeShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.DAILY_CHALLENGE_SHARE_TEXT);
        String text = appConfigItem.getValue();
        // Loads the string resource only when the stored text is empty. Each share-text getter
        // below repeats this pattern with its own resource.
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_daily_kick_share_text);
        }
        return text;
    }

    /**
     * Default text for sharing completing a weekly challenge
     */
    public static String getWeeklyChallengeShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.WEEKLY_CHALLENGE_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_weekly_charge_share_text);
        }
        return text;
    }

    /**
     * An empty, absent or non-numeric value keeps 5000, because parseInt reports all three as
     * NumberFormatException.
     */
    public static int getSeedsCurrencyMinimumSeeds() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SEEDS_CURRENCY_MINIMUM_SEEDS);
        String value = appConfigItem.getValue();
        int seeds = 5000;
        try {
            seeds = Integer.parseInt(value);
        } catch (NumberFormatException e) { }
        return seeds;
    }

    public static String getShowCashoutSection() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SHOW_CASH_OUT_SECTION);
        return appConfigItem.getValue();
    }

    public static double getSeedsCurrencyPercentageFeaturedProduct() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SEEDS_CURRENCY_PERCENTAGE_FEATURED_PRODUCT);
        String value = appConfigItem.getValue();
        double percentage = 0.1;
        try {
            // The stored value is a whole percentage and is divided by 100, so "15" gives 0.15.
            // The fallback 0.1 is already a fraction and is not divided. Empty or non-numeric text
            // keeps the fallback.
            percentage = Double.parseDouble(value) / 100;
        } catch (NumberFormatException e) { }

        return percentage;
    }

    /**
     * Reads the deprecated SEEDS_CURRENCY_MINIMUM_DOLLARS row and falls back to 5 when it is empty
     * or not an int.
     */
    public static int getSeedsCurrencyMinimumDollars() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SEEDS_CURRENCY_MINIMUM_DOLLARS);
        String value = appConfigItem.getValue();
        int dollars = 5;
        try {
            dollars = Integer.parseInt(value);
        } catch (NumberFormatException e) { }
        return dollars;
    }

    /**
     * Two gates must both pass. First, the stored value must parse to exactly 1, so "true" counts
     * as off and its parse failure is printed. Second, the local habit tag table from
     * HabitTagDBManager must be non-empty. The table is only queried when the first gate passes.
     */
    public static boolean isAddTipTaggingAbilityEnabled() {
        String value = AppConfigDBManager.getManager().getAppConfigForKey(Keys.ADD_TIP_TAGGING_ABILITY_ENABLED).getValue();
        boolean enabled = false;
        if (!TextUtils.isEmpty(value)) {
            try {
                enabled = Integer.parseInt(value) == 1;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        if (enabled) {
            List<HabitTagData> list = HabitTagDBManager.getAll();
            if (list == null || list.isEmpty()) {
                enabled = false;
            }
        }
        return enabled;
    }

    public static String getAppShareImage() {
        String image = "https://media.shop.example/t/app_share.jpg";
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel item = manager.getAppConfigForKey(Keys.APP_SHARE_IMAGE);
        // Null-checks the row before reading it. The fixed image URL is kept when the row is null
        // or its value is empty.
        if (null != item && !TextUtils.isEmpty(item.getValue())) {
            image = item.getValue();
        }
        return image;
    }

    public static String getFolderSmsShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.FOLDER_SMS_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_folder_sms_share_text);
        }
        return text;
    }

    public static String getFolderFBShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.FOLDER_FB_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_folder_fb_share_text);
        }
        return text;
    }

    public static String getFolderTwitterShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.FOLDER_TWITTER_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_folder_twitter_share_text);
        }
        return text;
    }

    public static String getFolderPinterestShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.FOLDER_PINTEREST_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_folder_pinterest_share_text);
        }
        return text;
    }

    public static String getGroupShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.GROUP_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getResources().getString(R.string.appconfig_defaultvalue_group_share_text);
        }
        return text;
    }

    public static String getAppShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.APP_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getResources().getString(R.string.appconfig_defaultvalue_app_share_text);
        }
        return text;
    }

    public static String getProductShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.PRODUCT_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_product_share_text);
        }
        return text;
    }

    public static String getShopShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SHOP_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_shop_share_text);
        }
        return text;
    }

    public static String getThemeShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.THEME_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_theme_share_text);
        }
        return text;
    }

    public static String getTipShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TIP_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_tip_share_text);
        }
        return text;
    }

    public static String getGroupBuyShareText(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.GROUP_BUY_SHARE_TEXT);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.appconfig_defaultvalue_group_buy_share_text);
        }
        return text;
    }

    public static String getWinnerAnnouncementThemeId() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.WINNER_ANNOUNCEMENT_THEME_ID);
        return appConfigItem.getValue();
    }

    public static String getMPTopicMap(Context context) {
        // The resource fallback is read on every call, even when a stored value then replaces it.
        String text = context.getString(R.string.default_MPTopicMAP);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MP_TOPIC_MAP);
        String value = appConfigItem.getValue();
        if (!TextUtils.isEmpty(value)) {
            text = appConfigItem.getValue();
        }

        return text;
    }

    public static String getTipDetailFANPlacement() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TIP_DETAIL_FAN_PLACEMENT);

        // Returns the raw stored text with no fallback. The other FAN, tryout and contest URL
        // getters that follow behave the same way.
        return appConfigItem.getValue();
    }

    public static String getRelatedTipsFANConfig() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.RELATED_TIPS_FAN_CONFIG);

        return appConfigItem.getValue();
    }

    public static String getTryoutEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TRYOUT_ENABLED);

        return appConfigItem.getValue();
    }

    public static String getIconUrlForLikeMessage() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ICON_URL_FOR_LIKE_MESSAGE);

        return appConfigItem.getValue();
    }

    public static String getHotTipsUrl() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.HOT_TIPS_URL);

        return appConfigItem.getValue();
    }

    public static String getLOContestPrizesUrl() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.LO_CONTEST_PRIZE_URL);

        return appConfigItem.getValue();
    }

    public static String getLOContestTopUrl() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.LO_CONTEST_TOP_URL);

        return appConfigItem.getValue();
    }

    public static String getBrowseByTopicsMap(Context context) {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.BROWSE_BY_TOPICS_MAP);
        String text = appConfigItem.getValue();
        if (TextUtils.isEmpty(text)) {
            // Loads the string resource only when the stored text is empty.
            text = context.getResources().getString(R.string.default_BrowseByTopicsMap);
        }
        return text;
    }

    public static int getWaterfallCellMediaMinHeight() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.WATERFALL_CELL_MEDIA_MIN_HEIGHT);
        // The fallback 100 is kept when the row is null, its value is empty, or the text is not an
        // int. A parse failure is printed.
        int height = 100;
        try {
            if (null != appConfigItem && !TextUtils.isEmpty(appConfigItem.getValue())) {
                height = Integer.parseInt(appConfigItem.getValue());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return height;
    }

    public static int getWaterfallCellMediaMaxHeight() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.WATERFALL_CELL_MEDIA_MAX_HEIGHT);
        // Mirrors the minimum-height getter, with a fallback of 300.
        int height = 300;
        try {
            if (null != appConfigItem && !TextUtils.isEmpty(appConfigItem.getValue())) {
                height = Integer.parseInt(appConfigItem.getValue());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return height;
    }

    public static String getPresentationMode() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.PRESENTATION_MODE);
        return appConfigItem.getValue();
    }

    public static String getMPCategories(Context context) {
        // As in getMPTopicMap, the resource fallback is loaded before the stored value is checked.
        String text = context.getResources().getString(R.string.default_MPCategories);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MP_CATEGORIES);
        String value = appConfigItem.getValue();
        if (!TextUtils.isEmpty(value)) {
            text = appConfigItem.getValue();
        }
        return text;
    }

    public static int getMPPointExchangeRate() {
        int rate = 100;
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MP_POINT_EXCHANGE_RATE);
        // A non-empty value goes through Integer.valueOf and is unboxed. The fallback 100 is kept
        // only when the row is null or its value is empty.
        if (null != appConfigItem && !TextUtils.isEmpty(appConfigItem.getValue())) {
            rate = Integer.valueOf(appConfigItem.getValue());
        }
        return rate;
    }

    public static String getPopularProductsForRewards() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.POPULAR_PRODUCTS_FOR_REWARDS);

        return appConfigItem.getValue();
    }

    public static String getShopBannerImgUrl() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SHOP_BANNER_IMG_URL);

        return appConfigItem.getValue();
    }

    public static float getHomeTipsMixedWithProductPercentage() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.HOME_TIPS_MIXED_WITH_PRODUCT_PERCENTAGE);
        String value = appConfigItem.getValue();
        // Falls back to 1.0. An empty or non-numeric value resets the result to 1.0 through the
        // caught NumberFormatException.
        float homePercentage = 1f;
        try {
            homePercentage = Float.parseFloat((value));
        } catch (NumberFormatException e) {
            homePercentage = 1f;
        }
        return homePercentage;
    }

    public static int getHomeTipsMixedWithProductAfterNumberOfTips() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.HOME_TIPS_MIXED_WITH_PRODUCT_AFTER_NUMBER_OF_TIPS);
        String value = appConfigItem.getValue();
        int homeNumOfTips = 0;
        try {
            homeNumOfTips = Integer.parseInt((value));
        } catch (NumberFormatException e) {
            homeNumOfTips = 0;
        }
        // Negatives become 0: "-3" gives 0, "4" gives 4, and unparsable text gives 0. The topic
        // variant below uses the same rule.
        if (homeNumOfTips > 0) {
            return homeNumOfTips;
        } else {
            return 0;
        }
    }

    public static int getTopicTipsMixedWithProductAfterNumberOfTips() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TOPIC_TIPS_MIXED_WITH_PRODUCT_AFTER_NUMBER_OF_TIPS);
        String value = appConfigItem.getValue();
        int homeNumOfTips = 0;
        try {
            homeNumOfTips = Integer.parseInt((value));
        } catch (NumberFormatException e) {
            homeNumOfTips = 0;
        }
        // Same clamp as the home-feed variant: only positive parsed values are returned, and
        // everything else becomes 0.
        if (homeNumOfTips > 0) {
            return homeNumOfTips;
        } else {
            return 0;
        }
    }

    public static int getNumOfNewTipsThreshold() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.NUM_OF_NEW_TIPS_THRESHOLD);
        String value = appConfigItem.getValue().toString();
        int newTipsThreshold = 0;
        // The emptiness check runs before parsing, so an empty value keeps 0 without raising an
        // exception.
        if (!TextUtils.isEmpty(value)) {
            try {
                newTipsThreshold = Integer.parseInt((value));
            } catch (NumberFormatException e) {
                // do nothing, use default value
            }
        }
        return newTipsThreshold;
    }

    public static int getNewTipAccumulateDays() {
        // Read as a long and cast to int, with a fallback of 30.
        return (int)AppConfigHelper.getAppConfigLongValue(Keys.NEW_TIP_ACCUMULATE_DAYS, 30);
    }

    public static String getHomeOneLaneFANConfig() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.HOME_ONE_LANE_FAN_CONFIG);
        return appConfigItem.getValue();
    }

    public static String getFeatureTipsFANPlacement() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.FEATURE_TIPS_FAN_PLACEMENT);
        return appConfigItem.getValue();
    }

    public static float getWellLikedTipLikeRatio() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.WELL_LIKED_TIP_LIKE_RATIO);
        String value = appConfigItem.getValue();
        // Falls back to 0 when the value is empty or not a number. The like-count and share-limit
        // getters below follow the same pattern, each with 0 as the fallback.
        float ratio = 0f;
        try {
            ratio = Float.parseFloat((value));
        } catch (NumberFormatException e) {
            ratio = 0;
        }
        return ratio;
    }

    public static int getWellLikedTipLikes() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.WELL_LIKED_TIP_LIKES);
        String value = appConfigItem.getValue();
        int likes = 0;
        try {
            likes = Integer.parseInt((value));
        } catch (NumberFormatException e) {
            likes = 0;
        }
        return likes;
    }

    public static int getTipSharedToFBLimitation() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TIP_SHARED_TO_FB_LIMITATION);
        String value = appConfigItem.getValue();
        int limitation = 0;
        try {
            limitation = Integer.parseInt((value));
        } catch (NumberFormatException e) {
            limitation = 0;
        }
        return limitation;
    }

    public static String getAlertMsgForDeletingTip() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ALERT_MSG_FOR_DELETING_TIP);
        return appConfigItem.getValue();
    }

    public static String getAlertMsgForChangingVisibility() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ALERT_MSG_FOR_CHANGING_VISIBILITY);
        return appConfigItem.getValue();
    }

    public static String getNoEmailSignUpChance() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.NO_EMAIL_SIGNUP_CHANCE);
        return appConfigItem.getValue();
    }

    @Deprecated
    public static int getAndroidLatestVersion() {
        int version = 0;
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        // The catch covers Exception, so a failed lookup as well as a bad number returns 0.
        try {
            AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ANDROID_LATESTEST_VERSION);
            version = Integer.parseInt(appConfigItem.getValue());
        } catch (Exception e) {

        }

        return version;
    }

    public static String getAndroidLatestVersionName() {
        // An empty value returns the empty string.
        return getAppConfigStringValue(Keys.ANDROID_LATESTEST_VERSION_NAME, "");
    }

    public static int getAndroidMinVersion() {
        // Goes through getAppConfigIntValue, so empty or non-int text returns 0.
        return getAppConfigIntValue(Keys.ANDROID_MIN_VERSION, 0);
    }

    public static String getFeaturedMPCategories(Context context) {
        // The resource fallback is loaded before the stored value is checked, as in
        // getMPCategories.
        String text = context.getString(R.string.default_FeaturedMPCategories);
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.FEATURED_MP_CATEGORIES);
        String value = appConfigItem.getValue();
        if (!TextUtils.isEmpty(value)) {
            text = appConfigItem.getValue();
        }

        return text;
    }

    public static String getGiftCategory() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.GIFT_CATEGORY);
        return appConfigItem.getValue();
    }

    public static AppConfigModel getDaysUntilPrompt() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        // Returns the raw model and leaves parsing and defaults to the caller. getUsesUntilPrompt
        // below does the same for its row.
        return manager.getAppConfigForKey(Keys.DAYS_UNTIL_PROMPT);
    }

    public static AppConfigModel getUsesUntilPrompt() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        return manager.getAppConfigForKey(Keys.USES_UNTIL_PROMPT);
    }

    public static String getUsesUntilPromptForOldUser() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.USES_UNTIL_PROMPT_FOR_OLD_USER);

        // The fallback "2" is returned as text, and a stored value is not checked for being a
        // number.
        String uses = "2";
        if (!TextUtils.isEmpty(appConfigItem.getValue())) {

            uses = appConfigItem.getValue();
        }

        return uses;
    }

    public static int getMinSpendForFreeShipping() {

        int minSpend = 25;

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MIN_SPEND_FOR_FREE_SHIPPING);

        // parseInt sits inside the try, so an empty or absent value throws NumberFormatException
        // and resets the result to 25.
        try {
            String minSpend_string = appConfigItem.getValue();
            minSpend = Integer.parseInt(minSpend_string);
        } catch (NumberFormatException e) {
            minSpend = 25;
        }

        return minSpend;
    }

    public static String getProductSearchTopicNames() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.PRODUCT_SEARCH_TOPIC_NAMES);
        return appConfigItem.getValue();
    }

    public static String getProductSearchTopicIDs(){
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.PRODUCT_SEARCH_TOPIC_IDS);
        return appConfigItem.getValue();
    }

    public static int getShowHotBrandsNumber() {
        int num = 6;

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SHOW_HOT_BRANDS_NUMBER);
        // Null-checks the row first, then catches any exception from parsing and keeps 6. The
        // three getters that follow use the same pattern, with fallbacks of 6, 3 and 3.
        if (appConfigItem != null) {
            String str = appConfigItem.getValue();
            try {
                num = Integer.parseInt(str);
            } catch (Exception e) {

            }
        }

        return num;
    }

    public static int getShowTopMusesNumber() {
        int num = 6;

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SHOW_TOP_MUSES_NUMBER);
        if (appConfigItem != null) {
            String str = appConfigItem.getValue();
            try {
                num = Integer.parseInt(str);
            } catch (Exception e) {

            }
        }

        return num;
    }

    public static int getTopMusesNumberPerPage() {
        int num = 3;

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TOP_MUSES_NUMBER_PER_PAGE);
        if (appConfigItem != null) {
            String str = appConfigItem.getValue();
            try {
                num = Integer.parseInt(str);
            } catch (Exception e) {

            }
        }

        return num;
    }

    public static int getHotBrandsNumberPerPage() {
        int num = 3;

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.HOT_BRANDS_NUMBER_PER_PAGE);
        if (appConfigItem != null) {
            String str = appConfigItem.getValue();
            try {
                num = Integer.parseInt(str);
            } catch (Exception e) {

            }
        }

        return num;
    }

    public static int getSupressChallengeIntroPopupCount() {
        int count = 2;
        // Only NumberFormatException is caught. An empty or absent value raises that exception and
        // leaves 2.
        try {
            AppConfigDBManager manager = AppConfigDBManager.getManager();
            AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SUPRESS_CHALLENGE_INTRO_POPUP_COUNT);
            count = Integer.parseInt(appConfigItem.getValue());
        } catch (NumberFormatException e) {

        }
        return count;
    }

    public static String getTipIdOfDuplicateTipsRules() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TIP_ID_OF_DUPLICATE_TIPS_RULES);
        return appConfigItem.getValue();
    }

    public static String getTipIdOfTipsOnTips() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TIP_ID_OF_TIPS_ON_TIPS);
        return appConfigItem.getValue();
    }

    public static String getShareTryoutViaTWTemplates() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.SHARE_TRY_OUT_VIA_TW_TEMPLATES);
        return appConfigItem.getValue();
    }

    public static String getMuselyGiftCardId() {
        // A non-empty stored id wins. Otherwise the environment-specific literal chosen by
        // localDefaultValue is returned.
        return getAppConfigStringValue(Keys.MUSELY_GIFT_CARD_ID, localDefaultValue("1rbfcxv5", "1rbdi4sh"));
    }

    public static String[] getOrderReturnReason(Context context) {
        String[] reasonArray = null;
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ORDER_RETURN_REASON);
        String value = appConfigItem.getValue();
        if (!TextUtils.isEmpty(value)) {
            // Splits on a literal pipe, escaped because split takes a regex, so "A|B|C" gives
            // three reasons. Java's split drops trailing empty pieces, so "A|B|" gives two. An
            // empty stored value uses the string-array resource instead.
            reasonArray = value.split("\\|");
        } else {
           reasonArray = context.getResources().getStringArray(R.array.return_items_reason);
        }

        return reasonArray;
    }

    public static String[] getProductConditions(Context context) {
        String[] productConditions = null;
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.PRODUCT_CONDITIONS);
        String value = appConfigItem.getValue();
        if (!TextUtils.isEmpty(value)) {
            // Uses the same pipe split as getOrderReturnReason and falls back to its own
            // string-array resource.
            productConditions = value.split("\\|");
        }  else {
            productConditions = context.getResources().getStringArray(R.array.return_product_condition);
        }

        return productConditions;
    }

    public static String getAddVTipEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ADD_V_TIP_ENABLED);
        return appConfigItem.getValue();
    }

    public static String[] getAbuseReasons() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ABUSE_REASONS);
        String value = appConfigItem.getValue();

        if (!TextUtils.isEmpty(value)) {
            // Splits on commas, unlike getAbuseHelpoutReasons. An empty row returns null rather
            // than an empty array, so callers must null-check.
            return value.split(",");
        }
        return null;
    }

    public static String[] getAbuseHelpoutReasons() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ABUSE_HELP_OUT_REASONS);
        String value = appConfigItem.getValue();

        if (!TextUtils.isEmpty(value)) {
            // Splits on an escaped pipe. An empty row returns null, as in getAbuseReasons.
            return value.split("\\|");
        }
        return null;
    }

    public static int getNumToSuppressRedDotForGroupChat(){
        int count = 0;
        try {
            AppConfigDBManager manager = AppConfigDBManager.getManager();
            AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.NUM_TO_SUPPRESS_RED_DOT_FOR_GROUP_CHAT);
            // An empty, absent or non-numeric value leaves 0 through the caught
            // NumberFormatException.
            count = Integer.parseInt(appConfigItem.getValue());
        } catch (NumberFormatException e) {

        }
        return count;
    }

    public static long getHoursToSuppressRedDotForGroupChat(){
        long hours = 0;
        try {
            AppConfigDBManager manager = AppConfigDBManager.getManager();
            AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.HOURS_TO_SUPPRESS_RED_DOT_FOR_GROUP_CHAT);
            long sec = Long.parseLong(appConfigItem.getValue());
            // The stored number is multiplied by 3600 * 1000, so the returned value is in
            // milliseconds; a stored 2 returns 7,200,000. Empty or non-numeric values return 0.
            hours = sec*3600*1000;
        } catch (NumberFormatException e) {

        }

        return hours;
    }

    public static String getTryoutDemoTipId(){
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TRY_OUT_DEMO_TIP_ID);
        return appConfigItem.getValue();
    }

    public static String getTryoutDemoPicUrl(){
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TRY_OUT_DEMO_PIC_URL);
        return appConfigItem.getValue();
    }

    public static String getLOEnabled(){
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.LO_ENABLED);
        return appConfigItem.getValue();
    }

    public static int getNumTipsToHighlightAddButton(){
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.NUM_TIPS_TO_HIGH_LIGHT_ADD_BUTTON);

        int numTipsToHighLight = 7;
        // Only the empty string is excluded before parsing. A null value therefore reaches
        // parseInt, throws NumberFormatException and keeps 7, just as a non-numeric value does.
        if (!"".equals(appConfigItem.getValue())) {
            try {

                numTipsToHighLight = Integer.parseInt(appConfigItem.getValue());
            } catch (NumberFormatException e) {

            }
        }

        return numTipsToHighLight;
    }

    public static int getTimeShowInviteFriendTutorialPopup() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.TIME_SHOW_INVITE_FRIEND_TUTORIAL_POP_UP);
        int times = 3;
        if(appConfigItem != null) {
            // Trims the value before both the emptiness test and the parse. " 5 " gives 5, while
            // whitespace alone keeps the fallback 3.
            if(!TextUtils.isEmpty(appConfigItem.getValue().trim())) {
                try {
                    times = Integer.parseInt(appConfigItem.getValue().trim());
                } catch (NumberFormatException e) {

                }
            }
        }
        return times;
    }

    public static String getAnonymousUserSessionToken() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.ANONYMOUS_USER_SESSION_TOKEN);
        String token = appConfigItem.getValue();
        // An empty row returns the environment default from BuildEnvironmentManager and saves
        // nothing.
        if (TextUtils.isEmpty(token)) {
            // return default value for safety
            token = BuildEnvironmentManager.getInstance().getDefaultAnonymousUserSessionToken();
        } else {
            // This write happens on every call that finds a non-empty stored token. The token is
            // recorded in TaPersistentPreferences through saveUsedAnonymousToken before being
            // returned.
            TaPersistentPreferences pref = TaPersistentPreferences.getInstance(ChajiApplication.getContext());
            pref.saveUsedAnonymousToken(token);

        }
        return token;
    }

    public static String getVtipVideoTutorialUrl() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.VTip_Video_Tutorial_URL);
        String value = appConfigItem.getValue();
        // Replaces an empty stored value with the fixed tutorial video URL; non-empty values are
        // not checked.
        if (TextUtils.isEmpty(value)) {
            value = "http://media.shop.example/u/d0698420-8a98-45af-8f9a-9015c303f949.mp4";
        }
        return value;
    }
    /**
     * How long the muse banner stays, in seconds.
     */
    public static int getRemoveMuseBannerDuration() {

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.REMOVE_MUSE_BANNER_DURATION);
        // 24 * 60 * 60 = 86400 seconds, which is one day. It is used when the value is empty or
        // fails to parse, and a null value fails the parse.
        int duration = 24 * 60 * 60;
        if (!"".equals(appConfigItem.getValue())) {
            try {
                duration = Integer.parseInt(appConfigItem.getValue());
            } catch (NumberFormatException e) {

            }
        }
        return duration;
    }

    public static boolean isProductDetailCashbackEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.Product_Detail_Cashback_Enabled);
        // Only "1" or "true" (any case) count as on; an empty value is off.
        return "1".equals(appConfigItem.getValue()) || "true".equalsIgnoreCase(appConfigItem.getValue());
    }

    public static int getDailyWinnerPromoCodeDays() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.DAILY_WINNER_PROMO_CODE_DAYS);

        int days = 7;
        // As in getNumTipsToHighlightAddButton, only the empty string skips the parse. Null or
        // non-numeric text keeps 7 through the caught exception.
        if (!"".equals(appConfigItem.getValue())) {
            try {

                days = Integer.parseInt(appConfigItem.getValue());
            } catch (NumberFormatException e) {

            }
        }

        return days;
    }

    @Deprecated
    public static boolean isMuseMembershipEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MUSE_MEMBERSHIP_ENABLED);
        String value = appConfigItem.getValue();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    @Deprecated
    public static boolean isMembershipFreeTimeEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MEMBERSHIP_FREE_TIME_ENABLED);
        String value = appConfigItem.getValue();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static String getMembershipFreeTimeRange() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MEMBERSHIP_FREE_TIME_RANGE);
        String value = appConfigItem.getValue();
        // Returns the fixed range text when the stored value is empty.
        return TextUtils.isEmpty(value) ? "5-7pm PST" : value; // add a default value
    }

    public static boolean isMuselyCoinsOnProductListEnabled() {
        String cfg = AppConfigDBManager.getManager().getAppConfigForKey(Keys.MUSELY_COINS_ON_PRODUCT_LIST_ENABLED).getValue();
        // A non-empty value counts as on only when it is "1", "true" or "yes", and an empty value
        // is off. The product-detail variant below has the same rule.
        return isValueEnabled(cfg, false);
    }

    public static boolean isMuselyCoinsOnProductDetailEnabled() {
        String cfg = AppConfigDBManager.getManager().getAppConfigForKey(Keys.MUSELY_COINS_ON_PRODUCT_DETAIL_ENABLED).getValue();
        return isValueEnabled(cfg, false);
    }

    private static boolean isValueEnabled(String value, boolean defVal) {
        // Central flag rule. defVal is returned only for null or empty text; otherwise the result
        // is true only for "1", or for "true" or "yes" in any case. "0", "no", "on" and " true"
        // (with a leading space) all read false, even when defVal is true.
        if (TextUtils.isEmpty(value)) {
            return defVal;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value)
                || "yes".equalsIgnoreCase(value);
    }

    private static boolean isAppConfigKeyEnabled(String key, boolean defVal) {
        // Looks up the row and applies isValueEnabled. The result matches getAppConfigEnabled,
        // except that no String.valueOf step guards the key.
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(key);
        String value = appConfigItem.getValue();
        return isValueEnabled(value, defVal);
    }

    public static boolean isFreeMembershipOverOrderValueEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.FREE_MEMBERSHIP_OVER_ORDER_VALUE_ENABLED);
        String value = appConfigItem.getValue();
        // An empty row is off. Only "1", "true" or "yes" turn this on.
        return isValueEnabled(value, false);
    }

    public static int getOrderValueForFreeMembership() {
        int amount = 35;
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel item = manager.getAppConfigForKey(Keys.ORDER_VALUE_FOR_FREE_MEMBERSHIP);
        String value = item.getValue();
        // The empty string is tested before parsing. A null value falls through to parseInt and
        // keeps 35 through the caught exception.
        if (!"".equals(value)) {
            try {
                amount = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return amount;
    }

    public static long getRegisterGuestUserTimeoutSecond() {
        // Falls back to 5000 when the value is empty or not a long.
        return getAppConfigLongValue(Keys.REGISTER_GUEST_USER_TIMEOUT_SECOND, 5000);
    }

    public static String getVideoProductDetailTipPageLabelName() {
        return getAppConfigStringValue(Keys.VIDEO_PRODUCT_DETAIL_TIP_PAGE_LABEL_NAME, "Press");
    }

    public static String getCampaignsInLargeFormat() {
        return getAppConfigStringValue(Keys.CAMPAIGNS_IN_LARGE_FORMAT, "");
    }

    public static boolean getSeasonalGiftpackEnabled() {
        return getAppConfigEnabled(Keys.SEASONAL_GIFT_PACK_ENABLED, false);
    }

    public static double getGiftPackDiscountPercentage() {
        // The literal here equals Keys.GIFT_PACK_DISCOUNT_PERCENTAGE. The fallback 0.4 is returned
        // as is, and stored values are not divided by 100, unlike
        // getSeedsCurrencyPercentageFeaturedProduct.
        return getAppConfigDoubleValue("giftPackDiscountPercentage", 0.4);
    }

    public static double getGiftPackDiscountPercentageForMuse() {
        return getAppConfigDoubleValue("giftPackDiscountPercentageForMuse", 0.5);
    }

    public static long getGiftPackDiscountMaxAmount() {
        // The literal equals Keys.GIFT_PACK_DISCOUNT_MAX_AMOUNT, and the fallback is 100 when the
        // value is empty or not a long.
        return getAppConfigLongValue("giftPackDiscountMaxAmount", 100);
    }

    public static String getGiftPackFaqLink() {
        return getAppConfigStringValue("GiftpackFAQLink", "https://www.shop.example/faq#giftpack");
    }

    public static String getTopSellingName() {
        return getAppConfigStringValue(Keys.TOP_SELLING_NAME, "MuseFeedTips");
    }

    public static int getMuseTabMemberPopupNumberMax() {
        // Read as a long and cast to int, with a fallback of 3.
        return (int)AppConfigHelper.getAppConfigLongValue(Keys.MUSE_TAB_MEMBER_POPUP_NUMBER_MAX, 3);
    }

    private static int getMuseFeedTopicsNumber(String key, int defNum) {
        // Reads one int field from the JSON object in MUSE_FEED_TOPICS_NUMBER; the key argument
        // names the field, not a row. An empty row, invalid JSON or a missing field all give
        // defNum. For example, storing {"trendingTipsNumber":8} changes only
        // getMuseTrendingTipsNumber, and every other section stays at 5.
        int museFeedTopicsNum = defNum;

        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.MUSE_FEED_TOPICS_NUMBER);
        String value = appConfigItem.getValue();
        if(!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                museFeedTopicsNum = json.optInt(key, defNum);
            } catch (JSONException e) {
                museFeedTopicsNum = defNum;
            }
        }
        return museFeedTopicsNum;
    }

    public static int getMuseTopSellingTipsNumber() {
        return getMuseFeedTopicsNumber("topSellingTipsNumber", 5);
    }

    public static int getMuseTrendingProductsNumber() {
        return getMuseFeedTopicsNumber("trendingProductsNumber", 5);
    }

    public static int getMuseGroupTopicsNumber() {
        return getMuseFeedTopicsNumber("groupTopicsNumber", 5);
    }

    public static int getMuseFollowMusesNumber() {
        return getMuseFeedTopicsNumber("followMusesNumber", 5);
    }

    public static int getMuseTrendingTipsNumber() {
        return getMuseFeedTopicsNumber("trendingTipsNumber", 5);
    }

    public static int getMusePopularTipsNumber() {
        return getMuseFeedTopicsNumber("popularTipsNumber", 5);
    }

    private static String getCategoryIdEarnOrSpend(String earnOrSpend, String defaultId) {
        // The built-in fallback uses single-quoted strings, which the org.json tokenizer accepts.
        // Parsed, it gives the same ids as the defaultId values passed by getCategoryIdEarned and
        // getCategoryIdSpent.
        String earnSpentInfo = getAppConfigStringValue(Keys.CATEGORY_ID_EARN_OR_SPEND,
                "{'spend': ['5', '8'], 'earn': ['1', '2', '3', '4', '6', '7', '99']}");

        if (!TextUtils.isEmpty(earnSpentInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(earnSpentInfo);
                JSONArray jsonArray = jsonObject.optJSONArray(earnOrSpend);
                // Joins the chosen array with commas, so ['5','8'] becomes "5,8". A missing or
                // empty array, or a JSON error, falls through to defaultId.
                if (jsonArray != null && jsonArray.length()>0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i=0;i<jsonArray.length();i++) {
                        String categoryId = jsonArray.getString(i);
                        builder.append(categoryId).append(",");
                    }
                    if (builder.length() > 0) {
                        // Removes the comma appended after the last id.
                        return builder.substring(0, builder.length()-1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defaultId;
    }

    public static String getCategoryIdEarned() {
        return getCategoryIdEarnOrSpend("earn", "1,2,3,4,6,7,99");
    }

    public static String getCategoryIdSpent() {
        return getCategoryIdEarnOrSpend("spend", "5,8");
    }

    public static String getOnTheBallUserId() {
        return getAppConfigStringValue(Keys.ON_THE_BALL_USER_ID, "");
    }

    private static long getPurchaseSavingPercentage(String savingType, long defaultPercentage) {
        // Reads one long field from the JSON object in PURCHASE_SAVING_PERCENTAGE; savingType
        // names the field. For example, {"cashBack":15} makes the cash-back getter return 15,
        // while buy-together and subscription keep 22 and 33.
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel configModel = manager.getAppConfigForKey(Keys.PURCHASE_SAVING_PERCENTAGE);
        String configStr = configModel.getValue();
        long savingPrecentage = defaultPercentage;

        if (!TextUtils.isEmpty(configStr)) {
            try {
                JSONObject configObj = new JSONObject(configStr);
                savingPrecentage = configObj.optLong(savingType, defaultPercentage);
            } catch (JSONException e) {
                savingPrecentage = defaultPercentage;
            }
        }

        return savingPrecentage;
    }

    @Deprecated
    public static boolean isPurchaseSavingEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel configModel = manager.getAppConfigForKey(Keys.PURCHASE_SAVING_PERCENTAGE);
        // Any non-empty row counts as enabled, and the row is not parsed.
        return !TextUtils.isEmpty(configModel.getValue());
    }

    public static long getPurchaseSavingPercentageForCashBack() {
        return getPurchaseSavingPercentage("cashBack", 11);
    }

    public static long getPurchaseSavingPercentageForBuyTogether() {
        return getPurchaseSavingPercentage("buyTogether", 22);
    }

    public static long getPurchaseSavingPercentageForSubscription() {
        return getPurchaseSavingPercentage("subscription", 33);
    }

    /**
     * Minimum likes for a tip to count as popular.
     */
    public static long getPopularTipsAtLeastLikesNumber() {
        // Goes through getAppConfigLongValue, so "500" gives 500, and empty or non-long text gives
        // 400.
        return getAppConfigLongValue(Keys.POPULAR_TIPS_LEAST_LIKES_NUMBER, 400);
    }

    public static String getMuselyStoreId() {
        // A non-empty stored store id replaces the fixed fallback.
        return getAppConfigStringValue(Keys.MUSELY_STORE_ID, "aiuzh8ni");
    }

    /**
     * @return Returns the default scheduled reminder list
     */
    public static List<Reminder> getDefaultReminderArray(String type) {
        List<Reminder> reminderList = new ArrayList<>();

        // A null fallback makes an empty row come back as null, which the emptiness check below
        // then routes to the built-in reminders.
        String reminderContent = getAppConfigStringValue(Keys.DEFAULT_REMINDER_ARRAY, null);
        if (!TextUtils.isEmpty(reminderContent)) {
            try {
                // nextValue returns whatever top-level JSON value the text holds, so anything
                // other than an array skips the parsed branch.
                Object json = new JSONTokener(reminderContent).nextValue();

                // Once the stored value is a JSON array, its result is returned even if no entry
                // matched, and the built-in reminders below are skipped. Any other JSON type, or a
                // parse error, falls through to them.
                if(json instanceof JSONArray) {

                    // We parse reminder from AppConfig
                    JSONArray array = (JSONArray) json;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObj = array.optJSONObject(i);
                        if (null != itemObj) {
                            String itemType = itemObj.optString("Type");
                            String itemTime = itemObj.optString("Time");
                            // An entry needs both Type and Time. Type is matched against the
                            // requested type ignoring case but is stored as written in the config,
                            // so "day" requested against "Day" stored yields type "Day".
                            if (!TextUtils.isEmpty(itemType) && !TextUtils.isEmpty(itemTime)) {

                                if (itemType.equalsIgnoreCase(type)) {
                                    Reminder reminder = new Reminder();
                                    reminder.setType(itemType);
                                    reminder.setEveryDay();

                                    String itemSwitchStr = itemObj.optString("Switch", "");
                                    // Only the exact text "Open" turns the reminder on; any other
                                    // or missing Switch value turns it off.
                                    reminder.setEnabled("Open".equals(itemSwitchStr));

                                    try {
                                        // Time must be a whole hour such as "9". A non-integer
                                        // Time skips just that entry, and the entries before and
                                        // after it are kept.
                                        reminder.setHour(Integer.parseInt(itemTime));
                                        reminderList.add(reminder);
                                    } catch (NumberFormatException e) {
                                        // Do nothing, we do not care.
                                    }
                                }
                            }
                        }
                    }
                    return reminderList;
                }
            } catch (JSONException e) {
                // if any error occurred with json parsing
                e.printStackTrace();
            }

        }

        // parse from AppConfig failed, just return a default value for safety.
        if ("Day".equalsIgnoreCase(type)) {

            // Built-in reminders: Day at 8, Night, Spot and Neck at 20, and any other type at 20
            // under the caller's own type string. Each list holds one reminder set to every day.
            Reminder reminderDay = new Reminder();
            reminderDay.setHour(8);
            reminderDay.setType("Day");
            reminderDay.setEveryDay();
            reminderList.add(reminderDay);
        } else if ("Night".equalsIgnoreCase(type)) {

            Reminder reminderNight= new Reminder();
            reminderNight.setHour(20);
            reminderNight.setType("Night");
            reminderNight.setEveryDay();
            reminderList.add(reminderNight);
        } else if ("Spot".equalsIgnoreCase(type)) {

            Reminder spotReminder = new Reminder();
            spotReminder.setHour(20);
            spotReminder.setType("Spot");
            spotReminder.setEveryDay();
            reminderList.add(spotReminder);
        } else if ("Neck".equalsIgnoreCase(type)) {

            Reminder neckReminder = new Reminder();
            neckReminder.setHour(20);
            neckReminder.setType("Neck");
            neckReminder.setEveryDay();
            reminderList.add(neckReminder);
        } else {

            // return a default reminder at 20:00 for any other type
            Reminder reminderDefault = new Reminder();
            reminderDefault.setHour(20);
            reminderDefault.setType(type);
            reminderDefault.setEveryDay();
            reminderList.add(reminderDefault);
        }
        return reminderList;
    }

    /**
     * @return the default scheduled reminder wordings
     */
    public static String getDefaultReminderWordings(String reminderType) {
        // Falls back to the empty string. An empty row, a value that is not a JSON object, a parse
        // error or a missing field all lead to it.
        String result = "";

        String reminderWordings = getAppConfigStringValue(Keys.DEFAULT_REMINDER_WORDING, null);
        if (!TextUtils.isEmpty(reminderWordings)) {
            try {

                Object json = new JSONTokener(reminderWordings).nextValue();
                if(json instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) json;
                    // optString gives the empty string when reminderType is not a field of the
                    // object.
                    result = jsonObject.optString(reminderType);
                }
            } catch (JSONException e) {
                // if any error occurred with json parsing
                e.printStackTrace();
            }
        }

        return result;
    }

    public static long getFaceRxGroupId() {
        // The fallback is 3062 when the environment header equals "d" ignoring case, and 3183
        // otherwise. A stored value overrides both.
        long defVal = "d".equalsIgnoreCase(BuildEnvironmentManager.getInstance()
                .getTeapotHeaderEnvironment()) ? 3062 : 3183;
        return getAppConfigLongValue(Keys.FACE_RX_GROUP_ID, defVal);
    }

    public static FaceRxMainFeedData getFaceRxMainFeed() {
        String data = getAppConfigStringValue(Keys.FACE_RX_MAIN_FEED, "");
        FaceRxMainFeedData faceRxMainFeed = null;
        // Any exception during parsing yields null, so callers must handle a null feed.
        try {
            faceRxMainFeed = FaceRxMainFeedData.objectFromGson(data);
        } catch (Exception e) {
            faceRxMainFeed = null;
        }
        return faceRxMainFeed;
    }

    public static String getFaceRxProductId() {
        return getAppConfigStringValue(Keys.FACE_RX_PRODUCT_ID,
                localDefaultValue("ca5bqixj", "3igez1rm"));
    }

    @Deprecated
    public static String getFaceRxProductSkuId() {
        return getAppConfigStringValue(Keys.FACE_RX_PRODUCT_SKU_ID,
                localDefaultValue("j4ti7k", "1ro2vlmx"));
    }

    @Deprecated
    public static String getFaceRxProductSkuId(boolean isFullSet) {
        // RxHelper's SKU wins when it is non-empty. Otherwise a full set uses
        // FACE_RX_PRODUCT_SKU_ID and a night-cream-only request uses its own row, each with
        // environment-specific fallbacks.
        String faceCreamFullSetId = RxHelper.getRxProductSkuId("face-rx", isFullSet);
        if (!TextUtils.isEmpty(faceCreamFullSetId)) {
            return faceCreamFullSetId;
        }
        return isFullSet ? getFaceRxProductSkuId() : getFaceRxProductNightCreamOnlySkuId();
    }

    public static String getSpotRxProductId() {
        return getAppConfigStringValue(Keys.SPOT_RX_PRODUCT_ID,
                localDefaultValue("59ldmqmz", "ca5czwvr"));
    }

    @Deprecated
    public static String getSpotRxProductSkuId() {
        return getAppConfigStringValue(Keys.SPOT_RX_PRODUCT_SKU_ID,
                localDefaultValue("1ro4qhyx", "59y3nawj"));
    }

    public static String getSpotRxProductSkuId(boolean isFullSet) {
        // RxHelper's SKU wins when it is non-empty. Otherwise the single spot SKU row is used
        // whatever isFullSet says.
        String spotCreamFullSetId = RxHelper.getRxProductSkuId("spot-rx", isFullSet);
        if (!TextUtils.isEmpty(spotCreamFullSetId)) {
            return spotCreamFullSetId;
        }
        return getSpotRxProductSkuId();
    }

    @Deprecated
    public static String getFaceRxProductNightCreamOnlySkuId() {
        return getAppConfigStringValue(Keys.FACE_RX_PRODUCT_Night_CREAM_ONLY_SKU_ID,
                localDefaultValue("cai2d18f", "3it2sonm"));
    }

    public static String getNeckRxProductId() {
        return getAppConfigStringValue(Keys.NECK_RX_PRODUCT_ID,
                localDefaultValue("1rbeqgrl", "70qehvy4"));
    }

    public static String getNeckRxProductSkuId() {
        return getAppConfigStringValue(Keys.NECK_RX_PRODUCT_SKU_ID,
                localDefaultValue("59y1rclf", "1ro36xg1"));
    }

    public static String getCleanserAndDayCreamBundleProductId() {
        // Always an environment-specific literal; no config row can override it. The same holds
        // for the day cream and cleanser getters down to getDayCreamProductBundleSkuId.
        return localDefaultValue("8rvd5hlx", "aj0biwsm");
    }

    public static String getCleanserAndDayCreamBundleProductSkuId() {
        return localDefaultValue("1ro2v2rt", "ajd0wn7y");
    }

    public static String getDayCreamProductId() {
        return localDefaultValue("aj0cr8ti", "59lcpn5v");
    }

    public static String getDayCreamProductSkuId() {
        return localDefaultValue("8s80yv2d", "cai0iefj");
    }

    public static String getCleanserProductId() {
        return localDefaultValue("59le97qj", "3igez4xe");
    }

    public static String getCleanserProductSkuId() {
        return localDefaultValue("1ro440x5", "7133kdq4");
    }

    public static String getDayCreamProductBundleSkuId() {
        return localDefaultValue("cai06dhj", "j3lci8");
    }
    public static String getSpotPeelProductId() {
        // Resolved only by product code through FaceRxProductConfig, with no fallback here, unlike
        // getBodyCreamProductId.
        return FaceRxProductConfig.getProductIdByCode("spot-peel");
    }
    public static String getSpotPeelProductSkuId() {
        return FaceRxProductConfig.getProductSkuIdByCode("spot-peel");
    }

    public static String getPrivateCreamProductId() {
        return FaceRxProductConfig.getProductIdByCode("private-cream");
    }
    public static String getPrivateCreamProductSkuId() {
        return FaceRxProductConfig.getProductSkuIdByCode("private-cream");
    }

    public static String getBodyCreamProductId() {
        // The FaceRxProductConfig id wins when it is non-empty. Otherwise the environment-specific
        // literal is returned.
        String val = FaceRxProductConfig.getProductIdByCode("body-cream");
        if (TextUtils.isEmpty(val)) {
            val = localDefaultValue("ca5co8kv", "6frsts");
        }
        return val;
    }

    public static JSONArray getShopTheDayCreamArray() {
        String val = getAppConfigStringValue(Keys.SHOP_THE_DAY_CREAM_ARRAY, "");
        JSONArray shopTheDayCreamArray;
        try {
            // The fallback "" is not valid JSON, so an empty row makes this throw and the method
            // returns null rather than an empty array.
            shopTheDayCreamArray = new JSONArray(val);
        } catch (JSONException e) {
            e.printStackTrace();
            shopTheDayCreamArray = null;
        }
        return shopTheDayCreamArray;
    }

    @Deprecated
    public static String getFaceRxPrescriptionIdKey() {
        return getAppConfigStringValue(Keys.FACE_RX_PRESCRIPTION_ID_KEY, "service_id");
    }

    @Deprecated
    public static String getFaceRxDoctorIdKey() {
        return getAppConfigStringValue(Keys.FACE_RX_DOCTOR_ID_KEY, "service_id");
    }

    @Deprecated
    public static String getFaceRxTipIds() {
        return getAppConfigStringValue(Keys.FACE_RX_TIP_IDS, "");
    }

    public static List<FaceRxFAQ> getFaceRxFaq() {
        String val = getAppConfigStringValue(Keys.FACE_RX_FAQ, "");
        List<FaceRxFAQ> faq = null;
        // Any exception while parsing yields null, so callers must handle a null list. The other
        // JSON list getters here follow the same rule.
        try {
            faq = FaceRxFAQ.arrayFaceRXFAQFromGson(val);
        } catch (Exception e) {
            faq = null;
        }
        return faq;
    }

    public static String getHeyDocAuthPrefix() {
        return getAppConfigStringValue(Keys.HEY_DOC_AUTH_PREFIX, "HeyD0ct0r");
    }

    @Deprecated
    public static List<FaceRXPrescriptionFormulas> getFaceRxPrescriptionFormulas() {
        String val = getAppConfigStringValue(Keys.FACE_RX_PRESCRIPTION_FORMULAS, "");
        List<FaceRXPrescriptionFormulas> formulas = null;
        try {
            formulas = FaceRXPrescriptionFormulas.arrayFaceRXPrescriptionFormulasFromGson(val);
        } catch (Exception e) {
            formulas = null;
        }
        return formulas;
    }

    public static List<FaceRXDermatologist> getFaceRxDermatologists() {
        String val = getAppConfigStringValue(Keys.FACE_RX_DERMATOLOGISTS, "");
        List<FaceRXDermatologist> dermatologists = null;
        try {
            dermatologists = FaceRXDermatologist.arrayFaceRXDermatologistFromGson(val);
        } catch (Exception e) {
            dermatologists = null;
        }
        return dermatologists;
    }

    public static String getTreatmentHowToUrl() {
        // The fallback is built from the web server address of BuildEnvironmentManager plus a
        // fixed path. A stored URL is used as is.
        return getAppConfigStringValue(
                Keys.TREATMENT_HOW_TO_URL,
                BuildEnvironmentManager.getInstance().getTeapotWebServerAddress()
                        + "/rx-how-to-use");
    }


    public static String getHeyDoctorDevApiHost(){
        return getAppConfigStringValue(Keys.HEY_DOCTOR_DEV_API_HOST, "https://api.rxpartner-dev.example");
    }

    public static String getHeyDoctorProdApiHost() {
        return getAppConfigStringValue(Keys.HEY_DOCTOR_PROD_API_HOST, "https://api.rxpartner.example");
    }

    public static String getFaceRXDefaultPromoCode() {
        return getAppConfigStringValue(Keys.FACE_RX_DEFAULT_PROMO_CODE, "");
    }

    public static String getHeyDoctorTelehealthUrl() {
        return getAppConfigStringValue(Keys.HEY_DOCTOR_TELEHEALTH_URL, "https://www.shop-legal.example/terms?section=SpecialConsenttoTelehealthServices");
    }

    public static String getHeyDoctorPharmacyId() {
        return getAppConfigStringValue(Keys.HEY_DOCTOR_PHARMACY_ID, "29992");
    }

    public static String getHeyDoctorDefaultGender() {
        return getAppConfigStringValue(Keys.HEY_DOCTOR_DEFAULT_GENDER, "female");
    }

    public static String getHeyDoctorDefaultDob() {
        return getAppConfigStringValue(Keys.HEY_DOCTOR_DEFAULT_DOB, "1980-01-01");
    }

    public static String getBuyFaceRXUrl() {
        return getAppConfigStringValue(Keys.BUY_FACE_RX_URL, "https://www.shop.example/facerx/referral_code/use");
    }

    public static String getFaceRXTipsUrl() {
        return getAppConfigStringValue(Keys.FACE_RX_TIPS_URL, "https://www.shop.example/facerx/tips");
    }

    public static double getFaceRxCrossoutPrice() {
        // Falls back to 80 when the value is empty or not a number.
        double defVal = 80;
        String val = getAppConfigStringValue(Keys.FACE_RX_CROSSOUT_PRICE, "");
        if (!TextUtils.isEmpty(val)) {
            try {
                defVal = Double.parseDouble(val);
            } catch (NumberFormatException e) {
                // use default price 80 if raise NumberFormatException
            }
        }
        return defVal;
    }

    public static String getPressXmlUrl() {
        String defVal = "https://www.shop.example/xml/press.xml";
        return getAppConfigStringValue(Keys.PRESS_XML_URL, defVal);
    }

    @Deprecated
    public static String getFaceRxPrice() {
        // The RxProduct price for "face-rx" wins when it is non-empty. Otherwise the night cream
        // price row is used, with a fallback of "60".
        String faceRxPriceStr = RxProduct.getRxPriceStr("face-rx");
        if (!TextUtils.isEmpty(faceRxPriceStr)) {
            return faceRxPriceStr;
        }
        return getFaceRxNightCreamPrice();
    }

    @Deprecated
    public static String getFaceRxNightCreamPrice() {
        return getAppConfigStringValue(Keys.FACE_RX_NIGHT_CREAM_PRICE, "60");
    }

    @Deprecated
    public static String getSpotCreamPrice() {
        // The RxProduct price for "spot-rx" wins when it is non-empty. Otherwise the
        // SPOT_CREAM_PRICE row is used, with a fallback of "60".
        String priceStr = RxProduct.getRxPriceStr("spot-rx");
        if (!TextUtils.isEmpty(priceStr)) {
            return priceStr;
        }
        return getAppConfigStringValue(Keys.SPOT_CREAM_PRICE, "60");
    }

    @Deprecated
    public static String getNeckCreamPrice() {
        // Four-level fallback: the RxProduct price for "neck-rx", then NECK_CREAM_PRICE, then the
        // "NeckRxPrice" row, then "86". The NeckRxPrice lookup runs on every call that reaches it,
        // because it is evaluated as the argument.
        String priceStr = RxProduct.getRxPriceStr("neck-rx");
        if (!TextUtils.isEmpty(priceStr)) {
            return priceStr;
        }
        String neckRxPriceStr = getAppConfigStringValue("NeckRxPrice", "86");
        return getAppConfigStringValue(Keys.NECK_CREAM_PRICE, neckRxPriceStr);
    }

    public static String getSpotPeelPrice() {
        // preferOneTimeForSpotPeel always returns true, so a configured one-time price above 0
        // wins and is formatted by TrusperUtils. Otherwise the regular price from
        // FaceRxProductConfig is returned.
        if (preferOneTimeForSpotPeel()) {
            FaceRxProductConfig productConfig = FaceRxProductConfig.getRxProductConfigByCode("spot-peel");
            if (productConfig != null) {
                double val = productConfig.getSkuOneTimePrescriptionPrice();
                if (val > 0) {
                    return TrusperUtils.formatPriceToEqualInt(val);
                }
            }
        }
        return FaceRxProductConfig.getRxPriceByCode("spot-peel");
    }
    public static String getPrivateCreamPrice() {
        return FaceRxProductConfig.getRxPriceByCode("private-cream");
    }

    @Deprecated
    public static long getPrescriptionSaveNumber() {
        return getAppConfigLongValue(Keys.PRESCRIPTION_SAVE_NUMBER, 15);
    }

    public static long getPrescriptionSaveNumber(String rxCode) {
        // The code is normalized by MuselyHelper.fixRxType before the config lookup.
        rxCode = MuselyHelper.fixRxType(rxCode);
        FaceRxProductConfig productConfig = FaceRxProductConfig.getRxProductConfigByCode(rxCode);
        if (productConfig != null && productConfig.recurrenceDiscountRate > 0) {
            // The discount rate is a fraction scaled to a whole number and truncated by the cast,
            // so a rate of 0.25 gives 25. With no config, or a rate not above 0, the deprecated
            // row with fallback 15 is used.
            return (long) (productConfig.recurrenceDiscountRate * 100.0);
        }
        return getPrescriptionSaveNumber();
    }

    public static long getAutoRefillInterval(String rxCode) {
        rxCode = MuselyHelper.fixRxType(rxCode);
        FaceRxProductConfig productConfig = FaceRxProductConfig.getRxProductConfigByCode(rxCode);
        // The config's refill interval is used only when it is positive; otherwise the method
        // returns 2.
        if (productConfig != null && productConfig.refillInterval > 0) {
            return productConfig.refillInterval;
        }
        return 2;
    }

    public static List<FaceRxFAQ> getSpotRxFaq() {
        String val = getAppConfigStringValue(Keys.SPOT_RX_FAQ, "");
        List<FaceRxFAQ> faq = null;
        try {
            faq = FaceRxFAQ.arrayFaceRXFAQFromGson(val);
        } catch (Exception e) {
            faq = null;
        }
        return faq;
    }

    public static List<FaceRxFAQ> getNeckRxFaq() {
        String val = getAppConfigStringValue(Keys.NECK_RX_FAQ, "");
        List<FaceRxFAQ> faq = null;
        try {
            faq = FaceRxFAQ.arrayFaceRXFAQFromGson(val);
        } catch (Exception e) {
            faq = null;
        }
        return faq;
    }

    public static String getTreatmentFaceRxHowToUrl() {
        return getTreatmentHowToUrl();
    }

    public static String getTreatmentSpotRxHowToUrl() {
        // The fallback is the web server address plus a fixed path, as in getTreatmentHowToUrl.
        // The neck variant below uses its own path.
        return getAppConfigStringValue(
                Keys.TREATMENT_SPOT_RX_HOW_TO_URL,
                BuildEnvironmentManager.getInstance().getTeapotWebServerAddress()
                        + "/how-to-use-spot-cream");
    }

    public static String getTreatmentNeckRxHowToUrl() {
        return getAppConfigStringValue(
                Keys.TREATMENT_NECK_RX_HOW_TO_URL,
                BuildEnvironmentManager.getInstance().getTeapotWebServerAddress()
                        + "/how-to-use-neck-cream"
        );
    }

    @Deprecated
    public static List<FaceRXPrescriptionFormulas> getSpotRxPrescriptionFormulas() {
        String val = getAppConfigStringValue(Keys.SPOT_RX_PRESCRIPTION_FORMULAS, "");
        List<FaceRXPrescriptionFormulas> formulas = null;
        try {
            formulas = FaceRXPrescriptionFormulas.arrayFaceRXPrescriptionFormulasFromGson(val);
        } catch (Exception e) {
            formulas = null;
        }
        return formulas;
    }

    public static boolean isPromotionForFaceRxFlagEnabled() {
        return getAppConfigEnabled(Keys.PROMOTION_FOR_FACE_RX_FLAG, false);
    }
    public static boolean isQuestionnaireFirstMode() {
        // Returns a constant without reading the store, like the other fixed-answer methods
        // nearby. Changing the behavior means changing the literal.
        return true;
    }
    public static boolean useVerificationCodeInRegistration() {
        return true;
    }
    public static boolean needLoginBeforeMainPage() {
        return true;
    }
    public static boolean isNewENurseBottomButtonDisabled() {
        return false;
    }
    public static boolean isBannerForMarketplaceCartFlagEnabled() {
        // When the row is empty, the result is whatever DebugTools.shouldShowDebugTool returns. A
        // non-empty row follows isValueEnabled.
        return getAppConfigEnabled(Keys.BANNER_FOR_MARKETPLACE_CART_FLAG,
                DebugTools.shouldShowDebugTool());
    }
    public static String getCartCollagenProductId() {
        return getAppConfigStringValue(
                Keys.CART_COLLAGEN_PRODUCT_ID, localDefaultValue("59ldbi37", "6frcz4"));
    }

    @Deprecated
    public static String[] getFaceRxSupportStatesArray(Context context) {
        String[] array = null;
        // Square brackets are stripped and the rest is split on commas, so "[CA,NY]" yields "CA"
        // and "NY". An empty row uses the string-array resource.
        String faceRxSupportStatesStr = AppConfigDBManager.getManager().getAppConfigForKey(Keys.FACE_RX_SUPPORT_STATES).getValue();
        if (!TextUtils.isEmpty(faceRxSupportStatesStr)) {
            faceRxSupportStatesStr = faceRxSupportStatesStr.replace("[", "").replace("]", "");
            array = faceRxSupportStatesStr.split(",");
        }
        // Use default value instead
        if (array == null || array.length == 0) {
            array = context.getResources().getStringArray(R.array.states_rx_default);
        }
        return array;
    }

    public static String getLegitScriptIconUrl() {
        long currentTimeInSeconds = System.currentTimeMillis()/1000;
        // Divides the seconds by 60 to get whole minutes, which are then appended as the query
        // string. For example, 1,700,000,123,456 ms gives 1,700,000,123 s and then 28,333,335, so
        // the URL text changes once per minute.
        long fixTimeInSeconds = currentTimeInSeconds / 60;
        return "https://static.legitscript.com/seals/1040361.png?" + fixTimeInSeconds;
    }

    public static String getMuseCodeShareText(Context context) {
        return getAppConfigStringValue(Keys.MUSE_CODE_SHARE_TEXT,
                context.getString(R.string.appconfig_defaultvalue_muse_code_share_text));
    }

    public static String getFaceRxAppShareImage() {
        String def = BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/imgs/app/rx/share_earn_banner.jpg";
        return getAppConfigStringValue(Keys.FACE_RX_APP_SHARE_IMAGE, def);
    }

    public static long getBeforeAfterTipId(int beforeOrAfterImageIndex) {
        // Index 0 and index 1 each map to a fixed tip id that differs between dev and other
        // environments, and any other index returns 0. The values assigned before the branch are
        // always replaced by it.
        long defVal = 30691718L;
        if (BuildEnvironmentManager.getInstance().isDev()) {
            defVal = 30496559L;
        }
        if (beforeOrAfterImageIndex == 0) {
            defVal = 30691719L;
            if (BuildEnvironmentManager.getInstance().isDev()) {
                defVal = 30496560L;
            }
        } else if (beforeOrAfterImageIndex == 1) {
            defVal = 30691718L;
            if (BuildEnvironmentManager.getInstance().isDev()) {
                defVal = 30496559L;
            }
        } else {
            defVal = 0;
        }
        return defVal;
    }

    public static String getKlaviyoToken() {
        // Chooses between a dev literal and a prod literal through localDefaultValue, without
        // reading the store.
        return localDefaultValue("YOUR_KLAVIYO_DEV_KEY", "YOUR_KLAVIYO_PROD_KEY");
    }

    @Deprecated
    public static boolean isFaceRxTakePhotoFirst() {
        return isAppConfigKeyEnabled(Keys.FACE_RX_TAKE_PHOTO_FIRST, true);
    }

    public static long getRxReferralDiscount(String vipOrStandard, String friendOrOwner, long defVal) {
        // Reads a nested object shaped like {"standard":{"friend":25,"owner":4}}. The method picks
        // the object named by vipOrStandard, then the field named by friendOrOwner. Only a
        // positive value replaces defVal: a missing field reads as 0 and keeps defVal, and so does
        // a negative one. A parse error also keeps defVal.
        long val = defVal;
        String appConfigStr = AppConfigDBManager.getManager()
                .getAppConfigForKey(Keys.RX_REFERRAL_DISCOUNT).getValue();
        if (!TextUtils.isEmpty(appConfigStr)) {
            try {
                JSONObject jsonObj = new JSONObject(appConfigStr);
                jsonObj = jsonObj.optJSONObject(vipOrStandard);
                if (jsonObj != null) {
                    long v = jsonObj.optLong(friendOrOwner, 0);
                    if (v > 0) {
                        val = v;
                    }
                }
            } catch (JSONException e) {
                // do nothing, use default value instead
            }
        }
        return val;
    }

    public static long getRxReferralCodeDiscountPercentage() {
        // The flat RX_REFERRAL_CODE_DISCOUNT_PERCENTAGE row, falling back to 30, becomes the
        // default for the nested standard/friend value.
        long defVal = getAppConfigLongValue(Keys.RX_REFERRAL_CODE_DISCOUNT_PERCENTAGE, 30);
        return getRxReferralDiscount("standard",
                "friend",
                defVal);
    }

    public static long RxReferralCodeRewardPerReferral() {
        // The flat reward row, falling back to 4, becomes the default for the nested
        // standard/owner value.
        long defVal = getAppConfigLongValue(Keys.RX_REFERRAL_CODE_REWARD_PER_REFERRAL, 4);
        return getRxReferralDiscount("standard",
                "owner",
                defVal);
    }

    public static long getRxReferralVipCodeDiscountPercentage() {
        // The VIP values have no flat row; the friend discount falls back to 50 and the owner
        // reward below falls back to 20.
        return getRxReferralDiscount("vip",
                "friend",
                50);
    }

    public static long RxReferralVipCodeRewardPerReferral() {
        return getRxReferralDiscount("vip",
                "owner",
                20);
    }

    public static long getFaceRxDoctorVisitFee() {
        return getAppConfigLongValue(Keys.FACE_RX_DOCTOR_VISIT_FEE, 20);
    }

    @Deprecated
    public static String getRxGiftcardProductId() {
        return getAppConfigStringValue(Keys.RX_GIFTCARD_PRODUCT_ID,
                localDefaultValue("6f4pk0", "70qe6nck"));
    }

    @Deprecated
    public static boolean isRxGiftcardEntryVisible() {
        return isAppConfigKeyEnabled(Keys.RX_GIFTCARD_ENTRY_VISIBLE, true);
    }

    public static String getReviewDetailsLink(String rxType, String reviewId) {
        // Joins server address, product path and review id with slashes. For a face type and
        // review id "42", the result ends in "/skinregeneration/review/42". For an unrecognized
        // type the middle segment is empty.
        return String.format("%s/%s/review/%s",
                BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress(),
                getReviewProductNameInPath(rxType),
                reviewId);
    }

    /**
     * Product name used in review page paths.
     */
    public static String getReviewProductNameInPath(String rxType) {
        // Checks run in order and the first match wins. A type matching none of them returns the
        // empty string.
        if (MuselyHelper.isFaceRxType(rxType)) {
            return "skinregeneration";
        } else if (MuselyHelper.isSpotRxType(rxType)) {
            return "spotcream";
        } else if (MuselyHelper.isNeckRxType(rxType)) {
            return "neckcream";
        } else if (MuselyHelper.isSpotPeelType(rxType)) {
            return "spotpeel";
        } else if (MuselyHelper.isPrivateCreamType(rxType)) {
            return "privatecream";
        }
        return "";
    }

    /**
     *
     * @return a list of string questions for rx traffic source
     */
    public static List<String> getRxTrafficSourceQuestions(Context context) {
        // The fallback question list comes from a string resource, so the Context is always used.
        String trafficSourceOptionsStr = getAppConfigStringValue(Keys.RX_TRAFFIC_SOURCE_QUESTIONS,
                context.getString(R.string.appconfig_defaultvalue_rx_traffic_source_questions));
        String[] array = null;
        List<String> result = new ArrayList<String>();

        if (!TextUtils.isEmpty(trafficSourceOptionsStr)) {
            // Splits on an escaped pipe, trims each piece and drops blank ones. "A | B ||C" gives
            // "A", "B" and "C".
            array = trafficSourceOptionsStr.split("\\|");

            if (array != null && array.length > 0) {
                for (String str : array) {
                    if (!TextUtils.isEmpty(str)) {
                        str = str.trim();
                        if (!TextUtils.isEmpty(str)) {
                            result.add(str);
                        }
                    }
                }
            }
        }

        return result;
    }

    public static boolean needShowProductReviewsNumber() {
        // The null fallback makes an empty row reach isValueEnabled as null, which then returns
        // false.
        return isValueEnabled(getAppConfigStringValue(Keys.SHOW_PRODUCT_REVIEWS_NUMBER, null), false);
    }

    @Deprecated
    public static long getPrescriptionOnlyFee() {
        return getAppConfigLongValue(Keys.PRESCRIPTION_ONLY_FEE, 10);
    }

    public static long getDoctorConsultationFee() {
        // Falls back to 10 when the value is empty or not a long.
        return getAppConfigLongValue(Keys.DOCTOR_CONSULTATION_FEE, 10);
    }

    public static String getDoctorConsultProductId() {
        // A non-empty stored id wins over the environment-specific literal.
        return getAppConfigStringValue(Keys.DOCTOR_CONSULT_PRODUCT_ID,
                localDefaultValue("3igec7z6", "59lew4qj"));
    }

    public static long getFaqOwnerId() {
        // The FAQ id getters here use environment-specific long fallbacks from
        // localDefaultLongValue. Any stored long overrides them.
        return getAppConfigLongValue(Keys.FAQ_OWNER_ID,
                localDefaultLongValue(6554358, 6934786));
    }

    public static long getFaqPopularFolderId() {
        return getAppConfigLongValue(Keys.FAQ_POPULAR_FOLDER_ID,
                localDefaultLongValue(474603, 553083));
    }

    public static long getFaqSkinFolderId() {
        return getAppConfigLongValue(Keys.FAQ_SKIN_FOLDER_ID,
                localDefaultLongValue(474596, 553087));
    }

    public static long getFaqSpotFolderId() {
        return getAppConfigLongValue(Keys.FAQ_SPOT_FOLDER_ID,
                localDefaultLongValue(474597, 553085));
    }

    public static long getFaqNeckFolderId() {
        return getAppConfigLongValue(Keys.FAQ_NECK_FOLDER_ID,
                localDefaultLongValue(474595, 553084));
    }

    public static int getSkinEarnOneRefillPrice() {
        // The refill getters here read deprecated rows through getAppConfigIntValue, each with its
        // own int fallback.
        return getAppConfigIntValue(Keys.SKIN_EARN_ONE_REFILL, 4);
    }

    public static int getSpotEarnOneRefillPrice() {
        return getAppConfigIntValue(Keys.SPOT_EARN_ONE_REFILL, 2);
    }

    public static int getNeckEarnOneRefillPrice() {
        return getAppConfigIntValue(Keys.NECK_EARN_ONE_REFILL, 4);
    }

    public static int getMaxSkinEarnRefillPrice() {
        return getAppConfigIntValue(Keys.MAX_SKIN_EARN_REFILL, 20);
    }

    public static int getMaxSpotEarnRefillPrice() {
        return getAppConfigIntValue(Keys.MAX_SPOT_EARN_REFILL, 10);
    }

    public static int getMaxNeckEarnRefillPrice() {
        return getAppConfigIntValue(Keys.MAX_NECK_EARN_REFILL, 20);
    }

    public static List<Integer> getRxStaySaveValue(String configKey, List<Integer> defValList) {
        List<Integer> valueList = new ArrayList<>();
        // Reads the row as text with an empty fallback and passes it on, so defValList decides the
        // result whenever the row is empty or has fewer than three numbers.
        String val = getAppConfigStringValue(configKey, "");
        return checkRxStaySaveValue(val, defValList);
    }

    public static List<Integer> checkRxStaySaveValue(String val, List<Integer> defValList) {
        List<Integer> valueList = new ArrayList<>();
        if (!TextUtils.isEmpty(val)) {
            // Entries are split on commas and trimmed. Non-numeric entries are skipped one by one,
            // so "4, x, 20" parses to [4, 20].
            String[] array = val.split(",");
            if (array != null && array.length > 0) {
                for (String str : array) {
                    int v = 0;
                    try {
                        v = Integer.parseInt(str.trim());
                        valueList.add(v);
                    } catch (NumberFormatException e) {
                        // do nothing for one number format exception
                    }
                }
            }
        }

        int valueListSize = valueList != null ? valueList.size() : 0;
        // Fewer than three parsed numbers makes the method return defValList itself, but only if
        // that list has at least three entries; otherwise the short parsed list is returned. For
        // example, [4, 20] against a default of [4, 4, 20] returns the default.
        if (valueListSize < 3) {
            if (defValList != null && defValList.size() >= 3) {
                // The caller's list is returned as is. When it came from Arrays.asList it is
                // fixed-size, so adding to or removing from the result throws.
                valueList = defValList;
            }
        }

        return valueList;
    }

    public static List<Integer> getSkinRxStaySaveValue(boolean changeRefillOption) {
        // The RxProduct value for "face-rx" is checked first. If it has fewer than three numbers,
        // changeRefillOption picks the fallback: [4, 4, 20] when true, [2, 2, 10] when false.
        return checkRxStaySaveValue(
                RxProduct.getRxStaySaveValue("face-rx", changeRefillOption),
                changeRefillOption ?
                        Arrays.asList(new Integer[]{4, 4, 20}) :
                        Arrays.asList(new Integer[]{2, 2, 10}));
    }

    public static List<Integer> getSpotRxStaySaveValue(boolean changeRefillOption) {
        // Same rule as the skin variant, using the "spot-rx" RxProduct value.
        return checkRxStaySaveValue(
                RxProduct.getRxStaySaveValue("spot-rx", changeRefillOption),
                changeRefillOption ?
                        Arrays.asList(new Integer[]{4, 4, 20}) :
                        Arrays.asList(new Integer[]{2, 2, 10}));
    }

    public static List<Integer> getNeckRxStaySaveValue() {
        // Nested fallback: the RxProduct value for "neck-rx" first, then the NECK_STAY_SAVE_VALUE
        // row, then [4, 4, 20].
        return checkRxStaySaveValue(
                RxProduct.getRxStaySaveValue("neck-rx", false),
                getRxStaySaveValue(Keys.NECK_STAY_SAVE_VALUE, Arrays.asList(4, 4, 20)));
    }

    public static List<Integer> getPrivateRxStaySaveValue() {
        // Nested fallback: the RxProduct value for "private-cream" first, then the
        // PRIVATE_STAY_SAVE_VALUE row, then [2, 2, 10].
        return checkRxStaySaveValue(
                RxProduct.getRxStaySaveValue("private-cream", false),
                getRxStaySaveValue(Keys.PRIVATE_STAY_SAVE_VALUE, Arrays.asList(2, 2, 10)));
    }

    public static List<Integer> getRosaceaRxStaySaveValue(boolean changeRefillOption) {
        return checkRxStaySaveValue(
                RxProduct.getRxStaySaveValue("rosacea-rx", changeRefillOption),
                changeRefillOption ?
                        Arrays.asList(new Integer[]{4, 4, 20}) :
                        Arrays.asList(new Integer[]{2, 2, 10}));
    }

    public static List<Integer> getHairRxStaySaveValue() {
        return checkRxStaySaveValue(
                RxProduct.getRxStaySaveValue("hair-rx", false),
                Arrays.asList(2, 2, 10));
    }

    @Deprecated
    public static List<Integer> getRxStaySaveValue(String rxCode, boolean changeRefillOption) {
        // Picks the type-specific getter in order. changeRefillOption only matters for face, spot
        // and rosacea types, and an unrecognized type returns null.
        if (MuselyHelper.isFaceRxType(rxCode)) {
            return getSkinRxStaySaveValue(changeRefillOption);
        } else if (MuselyHelper.isSpotRxType(rxCode)) {
            return getSpotRxStaySaveValue(changeRefillOption);
        } else if (MuselyHelper.isNeckRxType(rxCode)) {
            return getNeckRxStaySaveValue();
        } else if (MuselyHelper.isPrivateCreamType(rxCode)) {
            return getPrivateRxStaySaveValue();
        } else if (MuselyHelper.isRosaceaType(rxCode)) {
            return getRosaceaRxStaySaveValue(changeRefillOption);
        } else if (MuselyHelper.isHairLossType(rxCode)) {
            return getHairRxStaySaveValue();
        }
        return null;
    }

    @Deprecated
    public static boolean isCovid19WarningEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.COVID_19_WARNING_ENABLE);
        String value = appConfigItem.getValue();
        // Falls back to true only when the row is empty. A non-empty value other than "1", "true"
        // or "yes" turns the warning off.
        return isValueEnabled(value, true);
    }

    public static boolean isDoctorRatingEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.DOCTOR_RATING_ENABLE);
        String value = appConfigItem.getValue();
        // An empty row counts as on, while any non-empty value outside "1", "true" and "yes"
        // counts as off.
        return isValueEnabled(value, true);
    }

    public static boolean isAutoJoinFaceRxGroup() {
        // The auto-join and default-sorting flags below fall back to true only for an empty row,
        // through getAppConfigEnabled.
        return getAppConfigEnabled(Keys.AUTO_JOIN_FACE_RX_GROUP, true);
    }

    public static boolean isDefaultFaceRxGroupSortingNew() {
        return getAppConfigEnabled(Keys.DEFAULT_FACE_RX_GROUP_SORTING_NEW, true);
    }

    public static boolean isDefaultHQFreePlusAvailable() {
        return getAppConfigEnabled(Keys.DEFAULT_HQ_FREE_PLUS_AVAILABLE, false);
    }
    public static boolean shouldShowNewCheckout() {
        return true;
    }
    public static boolean useNewCartPage() {
        return true;
    }
    public static boolean shouldShowENurseCalendarAll() {
        return false;
    }
    public static boolean isPhotosBeforeCart() {
        return false;
    }
    @Deprecated
    public static boolean isTopProgressAndBottomButtonDisabled() {
        return true;
    }

    @Deprecated
    public static boolean isTeaDoctorEnabled() {
        return true;
    }

    @Deprecated
    public static boolean isSupportMoreRxCodes() {
        return false;
    }

    @Deprecated
    public static boolean nightCreamOnlyFeatureDisabled() {
        return false;
    }

    public static boolean preferOneTimeForSpotPeel() {
        return true;
    }

    @Deprecated
    public static boolean shouldShowFeedV2() {
        return true;
    }

    public static boolean useCashback() {
        return true;
    }

    @Deprecated
    public static boolean useLocalENurseHowToPage() {
        return true;
    }

    public static long getSpotPrescriptionChangeFee() {
        // These three getters read deprecated fee rows, each with a fallback of 10.
        return getAppConfigLongValue(Keys.SPOT_PRESCRIPTION_CHANGE_FEE, 10);
    }

    public static long getFacePrescriptionChangeFee() {
        return getAppConfigLongValue(Keys.FACE_PRESCRIPTION_CHANGE_FEE, 10);
    }

    public static long getNeckPrescriptionChangeFee() {
        return getAppConfigLongValue(Keys.NECK_PRESCRIPTION_CHANGE_FEE, 10);
    }
    @Deprecated
    public static long getPrescriptionChangeFee(String rxCode) {
        // Dispatches by Rx type to the face, spot or neck fee. Any other type returns 10 without
        // reading the store.
        if (MuselyHelper.isFaceRxType(rxCode)) {
            return getFacePrescriptionChangeFee();
        } else if (MuselyHelper.isSpotRxType(rxCode)) {
            return getSpotPrescriptionChangeFee();
        } else if (MuselyHelper.isNeckRxType(rxCode)) {
            return getNeckPrescriptionChangeFee();
        }
        return 10;
    }

    public static List<String> getHideCommentsTipIds() {
        // Square brackets and surrounding spaces are stripped before splitting on commas, and each
        // id is trimmed. An empty piece between two adjacent commas is skipped, so "1,,2" gives
        // "1" and "2".
        String val = getAppConfigStringValue(Keys.HIDE_COMMENTS_TIP_IDS, "30737390,30688147,30737387,30737386,30688706,30698097,30699911,30721592");
        List<String> tip_ids = new ArrayList<>();
        if (!TextUtils.isEmpty(val)) {
            val = val.replace("[", "").replace("]", "").trim();
            String[] ids = val.split(",");
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    tip_ids.add(id.trim());
                }
            }
        }
        return tip_ids;
    }

    public static List<RxProduct> getRxProductConfigs() {
        List<RxProduct> res = new ArrayList<>();
        // The null fallback makes an empty row return an empty list.
        String str = getAppConfigStringValue(Keys.RX_PRODUCT_CONFIGS, null);
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObj = new JSONObject(str);
                Iterator<String> it = jsonObj.keys();
                String key = null;
                // Each non-empty top-level key becomes one RxProduct built from its object value,
                // with the key set as the code. A parse error stops the loop, and the products
                // built before it are kept.
                while (it.hasNext()) {
                    key = it.next();
                    if (!TextUtils.isEmpty(key)) {
                        JSONObject item = jsonObj.optJSONObject(key);
                        RxProduct product = new RxProduct(item);
                        product.setCode(key);
                        res.add(product);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public static String getMuselyWorkSubmissionSucceedDesc() {
        return getAppConfigStringValue(AppConfigHelper.Keys.MUSELY_WORKS_SUBMISSION_SUCCEED_DESC, "");
    }

    public static String getFaceRxGroupAnnouncement() {
        return getAppConfigStringValue(AppConfigHelper.Keys.FACERX_GROUP_ANNOUNCEMENT, "");
    }

    public static String getMainFeedAnnouncement() {
        return getAppConfigStringValue(AppConfigHelper.Keys.MAIN_FEED_ANNOUNCEMENT, "");
    }

    /**
     * The fallback lookup runs on every call, before the COMMON_ANNOUNCEMENT value is known.
     */
    public static String getCommonAnnouncement() {
        // falls back to the black friday banner when no common announcement is set
        return getAppConfigStringValue(AppConfigHelper.Keys.COMMON_ANNOUNCEMENT,
                getAppConfigStringValue("BlackFridayDiscountBanner", ""));
    }

    public static String getShopFeedAnnouncement() {
        return getAppConfigStringValue(AppConfigHelper.Keys.SHOP_FEED_ANNOUNCEMENT, "");
    }

    public static String getMPAnnouncement() {
        return getAppConfigStringValue(AppConfigHelper.Keys.MP_ANNOUNCEMENT, "");
    }

    @Deprecated
    public static boolean isRosaceaChangeRefillOptionDisabled() {
        // An empty row gives false. Only "1", "true" or "yes" turn this flag on.
        String val = AppConfigDBManager.getManager()
                .getAppConfigForKey(Keys.DISABLE_ROSACEA_CHANGE_REFILl_OPTION)
                .getValue();
        return isValueEnabled(val, false);
    }

    public static long getMuselyCashbackPercentage() {
        // Falls back to 8 when the value is empty or not a long.
        return getAppConfigLongValue(Keys.MUSELY_CASHBACK_PERCENTAGE, 8);
    }

    @Deprecated
    public static boolean isBodyCreamEnabled() {
        AppConfigDBManager manager = AppConfigDBManager.getManager();
        AppConfigModel appConfigItem = manager.getAppConfigForKey(Keys.BODY_CREAM_ENABLED);
        String value = appConfigItem.getValue();
        // An empty row counts as on. A non-empty value outside "1", "true" and "yes" turns it off.
        return isValueEnabled(value, true);
    }

    public static String getLegitScriptUrl() {
        // Returns a fixed URL without reading the store.
        return "http://legitscript.com/pharmacy/shop.example";
    }
}
