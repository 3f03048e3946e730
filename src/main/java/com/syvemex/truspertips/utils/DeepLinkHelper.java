/*
 * Turns deep-link URIs into stacks of Android intents and starts them, so that one link opens a
 * target page on top of the app's main page. Links come from an activity's intent data, from a
 * $deeplink_path in Branch referring params, or from one stored URI. All of them reach
 * startActivitiesWithDeepLink, which calls getIntentStackFromDeepLink and so getIntentListForView.
 * That method first rewrites web links on the listed domains into the trusper scheme with
 * convertToLocalDeepLink, then switches on the uppercased host to one builder method per page.
 * Builders that only run a side effect, such as the PayPal broadcast, analytics or copying, return
 * null, so no activity is started.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvemex.truspertips.activity.EGiftPackDetailActivity;
import com.syvemex.truspertips.activity.ReferralNewUserActivity;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.addtip.AddTipByChooseTopicActivity;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.activity.mp.OrderItemStatusActivity;
import com.syvemex.truspertips.activity.mp.ProductByCategoryActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.mp.SubscriptionDetailActivity;
import com.syvemex.truspertips.activity.mp.WishListActivity;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.activity.profile.FriendsListActivity;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.setting.SettingMainActivity;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.activity.theme.ThemeDetailRoundActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.activity.tip.TopicTipsActivity;
import com.syvemex.truspertips.activity.tip.XListViewCollectionDetailActivity;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.fragment.DeepLinkHandleFragment;
import com.syvemex.truspertips.fragment.GroupBuyDetailFragment;
import com.syvemex.truspertips.fragment.MuseMembershipFragment;
import com.syvemex.truspertips.fragment.MuselyUpkeepFragment;
import com.syvemex.truspertips.fragment.MuselyWorks2021ContestFragment;
import com.syvemex.truspertips.fragment.ReactivateAutoRefillFragment;
import com.syvemex.truspertips.fragment.RedeemMuselyEGiftCardFragment;
import com.syvemex.truspertips.fragment.RedeemSeasonalEGiftCodeFragment;
import com.syvemex.truspertips.fragment.SPFLandingFragment;
import com.syvemex.truspertips.fragment.enurse.CashbackFragment;
import com.syvemex.truspertips.fragment.enurse.JourneyListSelectionFragment;
import com.syvemex.truspertips.fragment.enurse.LoyaltyFragment;
import com.syvemex.truspertips.fragment.enurse.MuselyReferralsFragment;
import com.syvemex.truspertips.fragment.mp.FaceRxEGiftCardAmountFragment;
import com.syvemex.truspertips.fragment.mp.FaceRxProductReviewDetailsFragment;
import com.syvemex.truspertips.fragment.mp.FaceRxProductReviewsAllInOneFragment;
import com.syvemex.truspertips.fragment.rx.PrescriptionListFragment;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.share.ShareManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DeepLinkHelper {
    /**
     * Lowercase first path segments that convertToLocalDeepLink still rewrites into the trusper
     * scheme when it is asked to filter; a web link whose first segment is not listed stays a web
     * link. The two PayPal entries come out as "paypalapproved" and "paypalcanceled", because the
     * constants are lowercased here.
     */
    private static List<String> whitePathList = Arrays.asList("facerx", "tips", "product",
            "skinregeneration", "spotcream", "neckcream", "spotpeel", "privatecream", "setting",
            "reward", "stayandsave", "treatment", "upkeep",
            ActionType.PAYPAL_APPROVED.toLowerCase(), ActionType.PAYPAL_CANCELED.toLowerCase()
    );

    /**
     * Protected rather than private, so only this package and subclasses can make instances;
     * everyone else goes through getInstance.
     */
    protected DeepLinkHelper() {
    }

    /**
     * Lazily created shared instance; the class keeps no per-instance state, because the stored
     * deep link is static.
     */
    private static DeepLinkHelper instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DeepLinkHelper getInstance() {
        if (null == instance) instance = new DeepLinkHelper();
        return instance;
    }

    public Uri getStoredDeeplink() {
        return storedDeeplink;
    }

    /**
     * Writes the static field, so the value is shared by every instance;
     * startActivitiesWithStoredDeepLink later reads it once and clears it.
     */
    public void setStoredDeeplink(Uri storedDeeplink) {
        DeepLinkHelper.storedDeeplink = storedDeeplink;
    }

    public void clearStoredDeeplink() {
        DeepLinkHelper.storedDeeplink = null;
    }

    /**
     * The one deferred deep link. It holds a URI until startActivitiesWithStoredDeepLink runs,
     * which clears it whether or not the link produced a stack.
     */
    private static Uri storedDeeplink;

    private class ActionType {
        public static final String TIP = "TIP";
        public static final String FOLDER = "FOLDER";
        @Deprecated
        public static final String SHOP_FEED = "SHOPFEED";
        @Deprecated
        public static final String SOCIAL_FEED = "SOCIALFEED";
        @Deprecated
        public static final String SEARCH_TAB = "SEARCHTAB";
        @Deprecated
        public static final String PROFILE_TAB = "PROFILETAB";
        public static final String PRODUCT = "PRODUCT";
        @Deprecated
        public static final String TIPS = "TIPS";
        public static final String VTIP = "VTIP";
        public static final String TIP_REQUEST = "TIPREQUEST";
        @Deprecated
        public static final String HOTTIP = "HOTTIP";
        public static final String REWARD = "REWARD";
        @Deprecated
        public static final String PERK = "PERK";
        @Deprecated
        public static final String SAMPLE_BOX = "SAMPLEBOX";

        public static final String PROFILE = "PROFILE";
        public static final String USERS_TIPS = "USERSTIPS";
        public static final String ADD_TIP = "ADDTIP";
        public static final String WEB_VIEW = "WEBVIEW";
        public static final String ADD_FRIEND = "ADDFRIEND";
        public static final String REWARD_HISTORY = "REWARDHISTORY";
        public static final String GROUP = "GROUP";
        public static final String ORDER_ITEM = "ORDERITEM";
        public static final String TIP_CATEGORY = "TIPCATEGORY";
        public static final String MESSAGE = "MESSAGE";
        public static final String STORE = "STORE";
        public static final String THEME = "THEME";
        public static final String CART = "CART";
        public static final String WISH_LIST = "WISHLIST";
        @Deprecated
        public static final String CHALLENGE = "CHALLENGE";
        public static final String PRODUCTS = "PRODUCTS";
        @Deprecated
        public static final String MP_CATEGORY = "MPCATEGORY";
        public static final String INQUIRY_LIST = "INQUIRYLIST";
        public static final String INQUIRY = "INQUIRY";
        public static final String PAYPAL_APPROVED = "PAYPALAPPROVED";
        public static final String PAYPAL_CANCELED = "PAYPALCANCELED";
        public static final String OPEN = "OPEN";
        public static final String OPT_IN_FOR_EMAIL = "OPTINFOREMAIL";

        public static final String REDEEMGC = "REDEEMGC";
        @Deprecated
        public static final String REDEEM_GP = "REDEEMGP";
        public static final String EGIFT = "EGIFT";
        public static final String LOGIN = "LOGIN";

        @Deprecated
        public static final String BUY_GP = "BUYGP";
        @Deprecated
        public static final String MUSE_MEMBERSHIP = "MUSEMEMBERSHIP";
        public static final String RX_PAYMENT = "RX-PAYMENT";
        @Deprecated
        public static final String MEMBERSHIP = "MEMBERSHIP";
        @Deprecated
        public static final String GROUP_BUY = "GROUPBUY";

        public static final String FACE_RX_TREATMENT = "FACE-RX-TREATMENT";
        public static final String FACE_RX_MESSAGE = "FACE-RX-MESSAGE";
        @Deprecated
        public static final String FACE_RX_GIFT_REDEEM = "FACE-RX-GIFT-REDEEM";
        public static final String FACE_RX = "FACERX";
        public static final String FACE_RX_AUTOREFILL_REACTIVE = "FACE-RX-AUTOREFILL-REACTIVE";
        public static final String OTC = "OTC";
        public static final String UPKEEP = "UPKEEP";
        public static final String STAY_AND_SAVE = "STAYANDSAVE";
        public static final String CASHBACK = "CASHBACK";
        public static final String FACE_RX_STORY = "FACERXSTORY";
        public static final String RED_SET = "REDSET";
        public static final String HAIR_SOLUTION = "HAIRSOLUTION";
        public static final String ROSACEA_PILL = "ROSACEAPILL";
        public static final String HAIR_PILL = "HAIRPILL";
        public static final String SPOT_PEEL = "SPOTPEEL";
        public static final String RX_CATEGORY_DARK_SPOTS = "DARKSPOTS";
        public static final String RX_CATEGORY_HAIR_LOSS = "HAIRLOSS";
        public static final String RX_CATEGORY_ANTI_AGING = "ANTIAGING";
        public static final String RX_CATEGORY_ROSACEA = "ROSACEA";
        public static final String NECK_CREAM = "NECKCREAM";
        public static final String PRIVATE_CREAM = "PRIVATECREAM";
        public static final String SPOT_CREAM = "SPOTCREAM";
        public static final String SKIN_REGENERATION = "SKINREGENERATION";
        public static final String REVIEW = "REVIEW";
        public static final String INNER_SHOP = "SHOP";
        public static final String INNER_TREATMENT = "TREATMENT";
        public static final String TREATMENTS = "TREATMENTS";
        public static final String INNER_SETTING = "SETTING";
        public static final String SUBSCRIPTION = "SUBSCRIPTION";
        public static final String MUSELY_WORKS = "MUSELYWORKS";
        public static final String COPY = "COPY";
        public static final String REFERRALS = "REFERRALS";
        public static final String HOW_TO_USE = "HOWTOUSE";
        public static final String REMINDER = "REMINDER";
        public static final String JOURNEY = "JOURNEY";

        public static final String ADD_TO_CART = "ADDTOCART";
        public static final String BUY_NOW = "BUYNOW";
    }

    /**
     * Maps the deep link's host (the action) to the stack of intents that opens the matching page.
     */
    private ArrayList<Intent> getIntentListForView(Context context, Uri uri) {
        // A null URI yields null, which every caller treats as "nothing to start".
        if (null == uri) return null;

        try {
            // Web links on the listed domains become trusper links here, with the first path
            // segment moved into the host. A URI with an empty host comes back null, and the next
            // line then throws; the catch at the bottom turns that into a null result.
            uri = convertToLocalDeepLink(uri);
            String action = uri.getHost().toUpperCase();
            LogUtils.d("DeepLinkHelper", String.format("Handle deep link: %s, action: %s", uri.toString(), action));

            // Every case returns, so an action with no case falls through to the final null and
            // nothing opens. Any exception thrown by a builder that has no try of its own is also
            // swallowed by the outer catch.
            switch (action) {
                case ActionType.OPT_IN_FOR_EMAIL:
                    return optInForEmail(context, uri);
                case ActionType.FACE_RX:
                    return viewFaceRx(context, uri);
                case ActionType.FACE_RX_STORY:
                    return viewFaceRxStory(context, uri);
                case ActionType.PRODUCT:
                    // Handles product links that have two path segments, which usually come from
                    // converted web links such as a slug followed by an id.
                    List<String> pathSegments = uri.getPathSegments();
                    if (pathSegments != null && pathSegments.size() == 2) {
                        try {
                            String id = pathSegments.get(1);
                            if (!TextUtils.isEmpty(id) && !id.contains("-")) {
                                String newUriValue = "trusper://product/" + id;
                                if (!TextUtils.isEmpty(uri.getQuery())) {
                                    newUriValue += "?" + uri.getQuery();
                                }
                                uri = Uri.parse(newUriValue);
                                return viewProductDetail(context, uri);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Reached for one-segment links, for a second segment that is empty or
                    // contains a hyphen, or after an exception; the first path segment is used as
                    // the product id.
                    return viewProductDetail(context, uri);
                case ActionType.WEB_VIEW:
                    return openWebview(context, uri);
                case ActionType.TIP:
                    return viewTip(context, uri);
                case "TIPS":
                    List<String> pathSegments2 = uri.getPathSegments();
                    if (pathSegments2 != null && pathSegments2.size() == 2) {
                        try {
                            int id = Integer.parseInt(pathSegments2.get(1));
                            uri = Uri.parse("trusper://tip/" + id + "?"
                                    + uri.getQuery());
                            return viewTip(context, uri);
                        } catch (Exception e) {
                        }
                    }
                    // A non-numeric second segment, or any segment count other than two, opens the
                    // tips tab instead of one tip.
                    return viewTips(context);
                case ActionType.FOLDER:
                    return viewCollection(context, uri);
                case ActionType.USERS_TIPS:
                    return viewOtherUsersTip(context, uri);
                case ActionType.VTIP:
                    return viewVideoTip(context, uri);
                case ActionType.TIP_REQUEST:
                    return viewChat(context, uri);
                case ActionType.HOTTIP:
                    return viewHotTips(context);
                case ActionType.PROFILE:
                    return viewOtherUserProfile(context, uri);
                // These string literals ("TIPCATEGORY", "PRODUCTS", "MEMBERSHIP") equal the
                // matching ActionType constants, so they behave like the named cases.
                case "TIPCATEGORY":
                    return viewTipsByCategory(context, uri);
                case ActionType.STORE:
                    return viewStoreDetail(context, uri);
                case ActionType.THEME:
                    return viewThemeDetail(context, uri);
                case ActionType.CART:
                    return viewShoppingCart(context);
                case ActionType.ORDER_ITEM:
                    return viewItemStatus(context, uri);
                case ActionType.WISH_LIST:
                    return viewWishList(context);
                case ActionType.CHALLENGE:
                    return viewChallenge(context, uri);
                case ActionType.SAMPLE_BOX:
                    return viewSampleBox(context, uri);
                case ActionType.ADD_TIP:
                    return addTip(context);
                case ActionType.ADD_FRIEND:
                    return openAddFriendPage(context);
                case ActionType.REWARD:
                    return openRewardAndStatusPage(context);
                case ActionType.PERK:
                    return viewPerk(context);
                case ActionType.REWARD_HISTORY:
                    return openRewardHistoryPage(context);
                case ActionType.GROUP:
                    return viewGroup(context, uri);
                case "PRODUCTS":
                    return viewHolidayProduct(context, uri);
                case ActionType.MESSAGE:
                    return viewMessage(context);
                case ActionType.SUBSCRIPTION:
                    return viewSubscription(context, uri);
                // Both PayPal results share one handler, which reads the host again to tell
                // approved from canceled. It broadcasts the result and returns null, so no
                // activity starts.
                case ActionType.PAYPAL_APPROVED:
                case ActionType.PAYPAL_CANCELED:
                    return viewPayPalAuthroizedResult(context, uri);
                case ActionType.MP_CATEGORY:
                    return viewMPCategory(context, uri);
                case ActionType.INQUIRY:
                    return viewInquiryChannel(context, uri);
                case ActionType.INQUIRY_LIST:
                    return viewInquiryList(context, uri);
                case ActionType.MUSE_MEMBERSHIP:
                    return newMuseMembership(context, uri);
                case "MEMBERSHIP":
                    return viewMembership(context, uri);
                case ActionType.OPEN:
                    return openApp(context, uri);
                case ActionType.BUY_GP:
                    return buyGiftPick(context, uri);
                case ActionType.REDEEMGC:
                    return redeemGiftCard(context, uri);
                case ActionType.REDEEM_GP:
                    return redeemGiftPick(context, uri);
                case ActionType.LOGIN:
                    return login(context, uri);
                case ActionType.ADD_TO_CART:
                case ActionType.BUY_NOW:
                    return deepLinkHandle(context, uri);
                case ActionType.GROUP_BUY:
                    return groupBuy(context, uri);
                // The uppercased action is passed through, so the main page receives it as its
                // "deepLinkType" extra. RX-PAYMENT below reuses the treatment handler but keeps
                // its own action value.
                case ActionType.FACE_RX_MESSAGE:
                    return viewFaceRxMessage(context, uri, action);
                case ActionType.FACE_RX_TREATMENT:
                    return viewFaceRxTreatment(context, uri, action);
                case ActionType.RX_PAYMENT:
                    return viewFaceRxTreatment(context, uri, action);
                case ActionType.FACE_RX_GIFT_REDEEM:
                    return redeemFaceRxEGiftCard(context, uri);
                case ActionType.FACE_RX_AUTOREFILL_REACTIVE:
                    return faceRxAutoRefillReactive(context, uri);
                case ActionType.OTC:
                    return otc(context, uri);
                case ActionType.UPKEEP:
                    return upkeep(context, uri);
                // The two action names open the same page; stayAndSave then picks the cashback or
                // loyalty fragment from app config.
                case ActionType.STAY_AND_SAVE:
                case ActionType.CASHBACK:
                    return stayAndSave(context, uri);
                // Each of these product hosts opens its product feed page; the host itself selects
                // which feed.
                case ActionType.RED_SET:
                case ActionType.HAIR_PILL:
                case ActionType.ROSACEA_PILL:
                case ActionType.HAIR_SOLUTION:
                case ActionType.SKIN_REGENERATION:
                case ActionType.NECK_CREAM:
                case ActionType.PRIVATE_CREAM:
                case ActionType.SPOT_PEEL:
                case ActionType.SPOT_CREAM:
                    return viewFaceRxProductFeed(context, uri);
                // The category hosts map to a fragment class through a helper; an unknown mapping
                // leaves only the main page intent.
                case ActionType.RX_CATEGORY_DARK_SPOTS:
                case ActionType.RX_CATEGORY_ANTI_AGING:
                case ActionType.RX_CATEGORY_HAIR_LOSS:
                case ActionType.RX_CATEGORY_ROSACEA:
                    return viewFaceRxCategoryFeed(context, uri);
                case ActionType.REVIEW:
                    return viewReview(context, uri);
                case ActionType.SHOP_FEED:
                    return viewShopFeed(context);
                case ActionType.SOCIAL_FEED:
                    return viewSocialFeed(context);
                case ActionType.SEARCH_TAB:
                    return viewSearchTab(context);
                case ActionType.PROFILE_TAB:
                    return viewProfileTab(context);
                // SHOP opens only the main page on its shop tab, with no page stacked above it.
                case ActionType.INNER_SHOP:
                    return createMainPageIntents(context);
                // Unlike the other actions, the treatment list returns a single fragment intent
                // and no main page intent under it.
                case ActionType.TREATMENTS:
                case ActionType.INNER_TREATMENT:
                    return viewTreatmentListPage(context, uri);
                case ActionType.INNER_SETTING:
                    return viewSettingPage(context, uri);
                case ActionType.MUSELY_WORKS:
                    return viewMuselyWorks(context, uri);
                case ActionType.COPY:
                    return copy(context, uri);
                case ActionType.REFERRALS:
                    return viewMuselyReferrals(context, uri);
                case ActionType.EGIFT:
                    return viewMuselyEGift(context, uri);
                // These three actions open the same selection fragment, told apart by the "target"
                // value passed along.
                case ActionType.HOW_TO_USE:
                    return viewENurseSelectPage(context, uri, "howTo");
                case ActionType.REMINDER:
                    return viewENurseSelectPage(context, uri, "reminder");
                case ActionType.JOURNEY:
                    return viewENurseSelectPage(context, uri, "photo");
            }
        } catch (Exception e) {

        }
        // Reached for unknown actions and for any exception above.
        return null;
    }

    /**
     * Restarts the main page on the tips tab and stacks nothing above it.
     */
    @Deprecated
    public ArrayList<Intent> viewTips(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            // setFlags replaces whatever flags the generated restart intent carried with
            // NO_ANIMATION alone. Every builder below that calls it on the main intent relies on
            // that same override.
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_TIPS));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the main page on its shop tab only.
     */
    @Deprecated
    public ArrayList<Intent> viewShopFeed(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the main page on its social tab only.
     */
    public ArrayList<Intent> viewSocialFeed(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SOCIAL));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Goes to the shop tab, the same as viewShopFeed; no separate search page is stacked.
     */
    @Deprecated
    public ArrayList<Intent> viewSearchTab(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Restarts the main page without choosing a tab, so the main page falls back to whatever tab
     * it defaults to.
     */
    @Deprecated
    public ArrayList<Intent> viewProfileTab(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    public ArrayList<Intent> viewTip(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            long id = Long.parseLong(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            // The false argument marks an ordinary tip, in contrast with viewVideoTip, which
            // passes true for the same page; "Deeplink" is passed as the source label.
            intentList.add(IntentManager.Tip.generateViewTipIntent(context, id, "Deeplink", false));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    public ArrayList<Intent> viewVideoTip(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            long id = Long.parseLong(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(IntentManager.Tip.generateViewTipIntent(context, id, "Deeplink", true));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the post detail for the numeric id in the first path segment, stacked over the social
     * tab; the id travels as the HELPOUTID extra.
     */
    public ArrayList<Intent> viewChat(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            long id = Long.parseLong(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SOCIAL));
            intentList.add(new Intent(context, PostDetailActivity.class).putExtra(Constants.HELPOUTID, id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Stacks a web page that loads the hot-tips URL from app config over the tips tab; the title
     * is fixed to "Hot Tips".
     */
    public ArrayList<Intent> viewHotTips(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_TIPS));
            intentList.add(new Intent(context, WebActivity.class).putExtra("weburl", AppConfigHelper.getHotTipsUrl()).putExtra("title", "Hot Tips"));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens another user's profile; the first path segment must parse as a long user id, otherwise
     * the result is null.
     */
    public ArrayList<Intent> viewOtherUserProfile(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            long id = Long.parseLong(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(new Intent(context, MarketPlaceOtherProfileActivity.class).putExtra(Constants.INTENT_USER_ID, id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Lists the tips a user created, with the user id taken from the first path segment.
     */
    public ArrayList<Intent> viewOtherUsersTip(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            long id = Long.parseLong(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            String firstName = uri.getQueryParameter("firstName");
            // The title uses the optional firstName query parameter: firstName=Sam gives "Sam's
            // Tips", and a missing or empty value gives plain "Tips".
            String title = !TextUtils.isEmpty(firstName) ? firstName + "'s Tips" : "Tips";
            intentList.add(new Intent(context, CreatedLikedSavedTipsActivity.class).putExtra("type", "Created")
                    .putExtra("title", title).putExtra("userId", id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the add-tip topic picker over the tips tab; the URI is not read.
     */
    public ArrayList<Intent> addTip(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_TIPS));
            intentList.add(new Intent(context, AddTipByChooseTopicActivity.class));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens an in-app browser for the "url" query parameter, with the optional "title" as its
     * heading.
     */
    public ArrayList<Intent> openWebview(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            String url = uri.getQueryParameter("url");
            // A url that fails isTrustedWebUrl yields null, so the link opens nothing at all
            // rather than a page without content.
            if (!isTrustedWebUrl(url)) {
                return null;
            }
            String title = uri.getQueryParameter("title");
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(new Intent(context, SettingWebBrowoseActivity.class).putExtra("url", url).putExtra("title", title));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Accepts a URL only when it has an http or https scheme and a host that is either the mobile
     * server's host or one of the four listed domains or their subdomains. Scheme and host are
     * compared in lowercase.
     */
    private static boolean isTrustedWebUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        Uri webUri = Uri.parse(url);
        String scheme = webUri.getScheme();
        String host = webUri.getHost();
        // A relative URL or a bare string such as "abc" parses with no scheme or no host and is
        // rejected here.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) return false;
        scheme = scheme.toLowerCase();
        host = host.toLowerCase();
        if (!"https".equals(scheme) && !"http".equals(scheme)) return false;
        // The server host comes from the current build environment's mobile server address; when
        // it cannot be parsed to a host, only the domain list decides.
        String serverHost = Uri.parse(BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress()).getHost();
        if (serverHost != null && host.equals(serverHost.toLowerCase())) return true;
        // A host matches either by equality or as a subdomain, because the dot is required before
        // the domain. For example, "m.<domain>" matches, but "evil<domain>" does not.
        for (String domain : Arrays.asList("skinapp.example", "tipsapp.example", "tipsapp-org.example", "skinapp-org.example")) {
            if (host.equals(domain) || host.endsWith("." + domain)) return true;
        }
        return false;
    }

    /**
     * Opens the same reward page as openRewardAndStatusPage, over the main page.
     */
    @Deprecated
    public ArrayList<Intent> viewPerk(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(IntentManager.Reward.getRewardPageIntent(context));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the friends list over the main page; no path or query is read.
     */
    public ArrayList<Intent> openAddFriendPage(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(new Intent(context, FriendsListActivity.class));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Stacks the reward page from IntentManager over a main page restart without a chosen tab.
     */
    public ArrayList<Intent> openRewardAndStatusPage(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(IntentManager.Reward.getRewardPageIntent(context));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Builds on createMainPageIntents, so the main page opens on the shop tab with the Rx extra;
     * the null argument passes no extra data to the history page.
     */
    public ArrayList<Intent> openRewardHistoryPage(Context context) {
        try {
            ArrayList<Intent> intentList = createMainPageIntents(context);
            intentList.add(IntentManager.Reward.getRewardHistoryPageIntent(context, null));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens a group profile on the social tab. The first path segment must be a long group id, or
     * the result is null.
     */
    public ArrayList<Intent> viewGroup(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            long id = Long.parseLong(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SOCIAL));
            intentList.add(new Intent(context, GroupProfileActivity.class).putExtra(Constants.INTENT_GROUP_ID, id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The topic id must fit in an int; a larger number or a non-numeric segment makes parseInt
     * throw, and the result is null.
     */
    public ArrayList<Intent> viewTipsByCategory(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            int id = Integer.parseInt(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_TIPS));
            intentList.add(new Intent(context, TopicTipsActivity.class).putExtra("topicId", id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the notifications page at index 0 over the social tab; viewInquiryList uses index 2 of
     * the same page.
     */
    public ArrayList<Intent> viewMessage(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SOCIAL));
            intentList.add(IntentManager.Page.getNotificationsPage(context, 0, null));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The folder id is parsed as an int and then widened to long for the "folderId" extra, so ids
     * beyond the int range fail here.
     */
    public ArrayList<Intent> viewCollection(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            int id = Integer.parseInt(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SOCIAL));
            intentList.add(new Intent(context, XListViewCollectionDetailActivity.class).putExtra("folderId", (long) id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The first path segment is passed unparsed as the product id string, so slugs and numeric ids
     * are both accepted. getIntentListForView may already have moved a numeric id from the second
     * segment into the first.
     */
    public ArrayList<Intent> viewProductDetail(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            String id = pathSegments.get(0);
            String promoterId = null;
            // A promoterId is forwarded only when it is non-empty, so an empty query value adds no
            // extra.
            if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("promoterId")) ) {
                promoterId = uri.getQueryParameter("promoterId");
            }
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            Intent targetIntent = new Intent(context, ProductDetailsActivity.class).putExtra("from", "Deep Link").putExtra(Constants.INTENT_PRODUCT_ID, id);
            String regift = uri.getQueryParameter("regift");
            String code = uri.getQueryParameter("code");
            // Regift data is attached only when regift is exactly "1" and a code is present; for
            // example, ?regift=1&code=AB adds both extras, while ?regift=true&code=AB adds
            // neither.
            if ("1".equals(regift) && !TextUtils.isEmpty(code)) {
                targetIntent.putExtra("regift", true);
                targetIntent.putExtra("code", code);
            }
            if(!TextUtils.isEmpty(promoterId)) {
                targetIntent.putExtra(Constants.INTENT_PROMOTER_ID, promoterId);
            }

            intentList.add(targetIntent);
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the gift-card redeem fragment, pre-filled with a code when the link carries one.
     */
    public ArrayList<Intent> redeemGiftCard(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            // The code starts as the empty string; a null URI or a link with neither parameter
            // leaves the fragment without a code extra.
            String code = "";
            if (null != uri) {
                code = uri.getQueryParameter("code");
                // "code" takes priority over "promoCode"; the second is read only when the first
                // is missing or empty.
                if(TextUtils.isEmpty(code)) {
                    String promoCode = uri.getQueryParameter("promoCode");
                    if (!TextUtils.isEmpty(promoCode)) {
                        code = promoCode;
                    }
                }
            }
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            Intent tempIntent = IntentManager.CommonFragment.generateFragmentIntent(context, RedeemMuselyEGiftCardFragment.class, null);
            if (!TextUtils.isEmpty(code)) {
                tempIntent.putExtra(Constants.GIFT_CARD_CODE, code);
            }
            intentList.add(tempIntent);
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens a shop profile; the first path segment is used unparsed as the shop id.
     */
    public ArrayList<Intent> viewStoreDetail(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            String id = pathSegments.get(0);
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            intentList.add(new Intent(context, ShopProfileActivity.class).putExtra(Constants.INTENT_SHOP_ID, id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens a theme page with the first path segment as the theme id. The "from" extra is always
     * "Push Notification", whatever the real source of the link.
     */
    public ArrayList<Intent> viewThemeDetail(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            String id = pathSegments.get(0);
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            intentList.add(new Intent(context, ThemeDetailRoundActivity.class).putExtra("from", "Push Notification").putExtra(Constants.INTENT_THEME_ID, id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the shopping cart over the shop tab, passing null and an empty string to the cart
     * intent factory.
     */
    public ArrayList<Intent> viewShoppingCart(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            intentList.add(IntentManager.Page.getShoppingCartIntent(context, null, ""));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Builds a three-level stack: the main page, the orders page, then the order item status on
     * top, so Back walks from the item to the orders list to the main page.
     */
    public ArrayList<Intent> viewItemStatus(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            String id = pathSegments.get(0);
            String orderItemId = null;
            if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("orderItemId"))) {
                orderItemId = uri.getQueryParameter("orderItemId");
            }
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(IntentManager.Page.getOrdersPage(context, 0, null));
            // The order id comes from the first path segment. The orderItemId query parameter is
            // optional and is passed as null when missing or empty.
            intentList.add(new Intent(context, OrderItemStatusActivity.class).putExtra("from", "Push Notification")
                    .putExtra(Constants.INTENT_ORDER_ID, id).putExtra(Constants.INTENT_ORDER_ITEM_ID, orderItemId));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the wish list over the shop tab; no URI data is used.
     */
    @Deprecated
    public ArrayList<Intent> viewWishList(Context context) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            intentList.add(new Intent(context, WishListActivity.class));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens a challenge's first page by the long id in the first path segment, over the social
     * tab.
     */
    public ArrayList<Intent> viewChallenge(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            long id = Long.parseLong(pathSegments.get(0));
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SOCIAL));
            intentList.add(new Intent(context, ChallengeFirstPageActivity.class).putExtra("id", id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The first path segment is the sample box id. skuId and originalSkuId are optional query
     * values passed through as they are, null when absent.
     */
    public ArrayList<Intent> viewSampleBox(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            String id = pathSegments.get(0);
            String skuId = uri.getQueryParameter("skuId");
            String originalSkuId = uri.getQueryParameter("originalSkuId");
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            intentList.add(IntentManager.SampleBox.generateViewSampleBoxIntent(context, id, skuId, originalSkuId, "Deeplink"));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens a product list defined by the list, title and sort query parameters; any of them may
     * be null. The "from" extra is always "Deeplink".
     */
    public ArrayList<Intent> viewHolidayProduct(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            String mList = uri.getQueryParameter("list");
            String title = uri.getQueryParameter("title");
            String sort = uri.getQueryParameter("sort");
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            Intent intent = new Intent(context, ProductByCategoryActivity.class);
            intent.putExtra("list", mList);
            intent.putExtra("title", title);
            intent.putExtra("sort", sort);
            intent.putExtra("from", "Deeplink");
            intentList.add(intent);
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * No try here: a URI without a host throws, and getIntentListForView's catch absorbs it.
     */
    public ArrayList<Intent> viewPayPalAuthroizedResult(Context context, Uri uri) {
        String action = uri.getHost().toUpperCase();
        // Only PAYPALAPPROVED gives true; PAYPALCANCELED gives false.
        boolean result = action.equals(ActionType.PAYPAL_APPROVED);

        String token = uri.getQueryParameter("token");

        // A local broadcast with the "PAYPAL_AUTHROIZED_RESULT" action reaches receivers
        // registered with LocalBroadcastManager in this process under that exact action string.
        Intent intent = new Intent("PAYPAL_AUTHROIZED_RESULT");
        intent.putExtra("result", result);
        if(!TextUtils.isEmpty(token)) {
            intent.putExtra("token", token);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Returns null on purpose: the result is delivered by broadcast to a screen that is
        // already open, and no new activity is started.
        return null;
    }

    /**
     * Opens a subscription detail by the first path segment, passed as a string id.
     */
    public ArrayList<Intent> viewSubscription(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            String id = pathSegments.get(0);
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(new Intent(context, SubscriptionDetailActivity.class).putExtra("subscriptionId", id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Logs an OPT_IN_FOR_EMAIL analytics event, adding an "Email" entry only when the email query
     * value is non-empty, and returns null so no page opens.
     */
    public ArrayList<Intent> optInForEmail(Context context, Uri uri) {
        try {
            // send analytics and return directly
            HashMap<String, Object> paramMap = new HashMap<>();
            String email = uri != null ? uri.getQueryParameter("email") : null;
            if(!TextUtils.isEmpty(email)) {
                paramMap.put("Email", email);
            }
            GlobalAnalytics.getInstance().log("OPT_IN_FOR_EMAIL", paramMap);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the product list for a marketplace category id taken unparsed from the first path
     * segment.
     */
    public ArrayList<Intent> viewMPCategory(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            String id = pathSegments.get(0);
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
            intentList.add(new Intent(context, ProductByCategoryActivity.class)
                    .putExtra("mpCategoryId", id));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the notifications page at index 2 over a main page restart without a chosen tab; the
     * URI is ignored.
     */
    public ArrayList<Intent> viewInquiryList(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(IntentManager.Page.getNotificationsPage(context, 2, null));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    public ArrayList<Intent> viewInquiryChannel(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            List<String> pathSegments = uri.getPathSegments();
            long chanId;
            // A non-numeric channel id falls back to 0 instead of failing. A missing segment still
            // throws IndexOutOfBoundsException, which the outer catch turns into null.
            try {
                chanId = Long.parseLong(pathSegments.get(0));
            } catch (NumberFormatException e) {
                chanId = 0;
            }
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SOCIAL));
            // The "auto" flag and the channel id travel on the notifications intent, so that page
            // receives the channel to open.
            intentList.add(IntentManager.Page.getNotificationsPage(context, 2, null)
                    .putExtra("auto", true).putExtra(Constants.INTENT_CHANNEL_ID, chanId));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Acts only on a referral link for a user with no token. It returns null whenever
     * referral_code is missing or either token source already holds a value, so signed-in users
     * are left where they are.
     */
    private ArrayList<Intent> openApp(Context context, Uri uri) {
        try {
            String referral = uri.getQueryParameter("referral_code");
            if (!TextUtils.isEmpty(referral) && TextUtils.isEmpty(SystemApi.TOKEN_STR) && TextUtils.isEmpty(TrusperUtils.getUserInfo(context).getToken())) {
                ArrayList<Intent> intentList = new ArrayList<>();
                // This main intent keeps the flags set by generateRestartMainIntent, because
                // setFlags is not called here.
                intentList.add(IntentManager.MainPage.generateRestartMainIntent(context));
                // Stores the referral code in the static field UserModel.referralCode as well as
                // in the intent extra, before the referral page is started.
                UserModel.referralCode = referral;
                intentList.add(new Intent(context, ReferralNewUserActivity.class).putExtra("referralCode", referral));
                return intentList;
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Used for ADDTOCART and BUYNOW: the whole URI is handed as a string to the generic handling
     * fragment, which parses it itself.
     */
    public ArrayList<Intent> deepLinkHandle(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            Bundle args = new Bundle();
            args.putString("uri", uri.toString());
            intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, DeepLinkHandleFragment.class, args));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Delegates to newMuseMembership, so MEMBERSHIP and MUSEMEMBERSHIP links open the same
     * fragment.
     */
    @Deprecated
    public ArrayList<Intent> viewMembership(Context context, Uri uri) {
        try {
            return newMuseMembership(context, uri);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the e-gift pack detail page over the main page; the URI is not read.
     */
    public ArrayList<Intent> buyGiftPick(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(new Intent(context, EGiftPackDetailActivity.class));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Passes an optional "code" query value to the seasonal gift-code fragment; an empty bundle is
     * sent when the code is missing.
     */
    public ArrayList<Intent> redeemGiftPick(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            Bundle bundle = new Bundle();
            String code = uri.getQueryParameter("code");
            if (!TextUtils.isEmpty(code)) {
                bundle.putString("code", code);
            }
            intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, RedeemSeasonalEGiftCodeFragment.class, bundle));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens a group-buy detail fragment from the last path segment and the optional "u" query
     * value.
     */
    public ArrayList<Intent> groupBuy(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            String id = "";
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 0) {
                id = pathSegments.get(pathSegments.size() - 1);
            }
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(id)) {
                bundle.putString(Constants.INTENT_GROUP_BUY_ID, id);
            }
            String u = uri.getQueryParameter("u");
            if (!TextUtils.isEmpty(u)) {
                bundle.putString("u", u);
            }
            intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, GroupBuyDetailFragment.class, bundle));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the email login popup over the main page; nothing from the URI is used.
     */
    public ArrayList<Intent> login(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(new Intent(context, EmailLoginPopupActivity.class));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Opens the membership fragment over the main page, with no arguments.
     */
    public ArrayList<Intent> newMuseMembership(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, MuseMembershipFragment.class, null));
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns only the main page intent: the action arrives as "deepLinkType", and the optional
     * extId query value arrives as "visitId". The main page receives these and handles the link
     * itself.
     */
    public ArrayList<Intent> viewFaceRxTreatment(Context context, Uri uri, String deepLinkType) {
        try {
            Intent intent = IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("deepLinkType", deepLinkType);
            if (uri != null) {
                String visitId = uri.getQueryParameter("extId");
                if (!TextUtils.isEmpty(visitId)) {
                    intent.putExtra("visitId", visitId);
                }
            }

            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(intent);
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Like viewFaceRxTreatment, but it can also pass a channel id to the main page.
     */
    public ArrayList<Intent> viewFaceRxMessage(Context context, Uri uri, String deepLinkType) {
        try {
            Intent intent = IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("deepLinkType", deepLinkType);
            if (uri != null) {
                String channelId = uri.getQueryParameter("channelId");
                if (!TextUtils.isEmpty(channelId)) {
                    try {
                        // The channel id is sent only when channelId parses as an int;
                        // channelId=abc drops that extra but keeps visitId.
                        int chId = Integer.parseInt(channelId);
                        intent.putExtra(Constants.INTENT_CHANNEL_ID, chId);
                    } catch (NumberFormatException e) {
                    }
                }
                String visitId = uri.getQueryParameter("extId");
                if (!TextUtils.isEmpty(visitId)) {
                    intent.putExtra("visitId", visitId);
                }
            }

            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(intent);
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Same behaviour as redeemGiftCard, including the code and promoCode lookup.
     */
    public ArrayList<Intent> redeemFaceRxEGiftCard(Context context, Uri uri) {
        return redeemGiftCard(context, uri);
    }

    /**
     * The main page opens on the shop tab with the Rx extra. The first path segment may then add
     * data to that intent, add a page above it, or cancel the whole link.
     */
    public ArrayList<Intent> viewFaceRx(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            Intent intentMainPage = IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("Rx", "Rx").putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP);
            intentList.add(intentMainPage);
            if (null != uri) {
                List<String> pathSegments = uri.getPathSegments();
                String fullPathTemp = uri.getPath();
                if (pathSegments.size() > 0) {
                    String currentSegmentlName = pathSegments.get(0);
                    if ("rate-doctor".equalsIgnoreCase(currentSegmentlName)) {
                        String doctorId = pathSegments.get(pathSegments.size() - 1);
                        if (!TextUtils.isEmpty(doctorId)) {
                            try {
                                int id = Integer.parseInt(doctorId);
                                intentMainPage.putExtra("deepLinkType", "RATE-DOCTOR");
                                intentMainPage.putExtra("doctorId", id);
                            } catch (NumberFormatException e) {
                            }
                        }
                    } else if ("referral_code".equalsIgnoreCase(currentSegmentlName)) {
                        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, MuselyReferralsFragment.class, null));
                    } else if ("giftcard".equalsIgnoreCase(currentSegmentlName)) {
                        // A giftcard path containing "/terms" returns null, so the link opens
                        // nothing; any other giftcard path stacks the gift-card amount fragment.
                        if (!TextUtils.isEmpty(fullPathTemp) && fullPathTemp.contains("/terms")) {
                            return null;
                        }
                        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, FaceRxEGiftCardAmountFragment.class, null));
                    }
                }
            }
            return intentList;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * No try here: exceptions from the intent factories reach getIntentListForView, which returns
     * null.
     */
    public ArrayList<Intent> faceRxAutoRefillReactive(Context context, Uri uri) {
        ArrayList<Intent> intentList = new ArrayList<>();
        intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP));
        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, ReactivateAutoRefillFragment.class, null));
        return intentList;
    }

    /**
     * Shared base for many builders: one main page restart on the shop tab, carrying the "Rx"
     * extra. Callers append their target pages to the returned list.
     */
    public ArrayList<Intent> createMainPageIntents(Context context) {
        ArrayList<Intent> intentList = new ArrayList<>();
        Intent mainIntent = IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("Rx", "Rx").putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP);
        intentList.add(mainIntent);
        return intentList;
    }

    /**
     * Stacks the SPF landing fragment over the shared main page; the URI is not read.
     */
    public ArrayList<Intent> otc(Context context, Uri uri) {
        ArrayList<Intent> intentList = createMainPageIntents(context);

        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, SPFLandingFragment.class, null));

        return intentList;
    }

    /**
     * Stacks the upkeep fragment over the shared main page; the URI is not read.
     */
    public ArrayList<Intent> upkeep(Context context, Uri uri) {
        ArrayList<Intent> intentList = createMainPageIntents(context);

        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, MuselyUpkeepFragment.class, null));

        return intentList;
    }

    /**
     * Opens either the cashback or the loyalty fragment over the shared main page; the choice
     * comes from AppConfigHelper.useCashback() when the link is handled, not from the action name.
     */
    public ArrayList<Intent> stayAndSave(Context context, Uri uri) {
        ArrayList<Intent> intentList = createMainPageIntents(context);
        Bundle args = new Bundle();
        args.putString("from", "Deep Link");
        // An optional serviceCode query value is forwarded under Constants.TYPE; "from" is always
        // "Deep Link".
        String serviceCode = uri.getQueryParameter("serviceCode");
        if (!TextUtils.isEmpty(serviceCode)) {
            args.putString(Constants.TYPE, serviceCode);
        }
        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, AppConfigHelper.useCashback() ? CashbackFragment.class : LoyaltyFragment.class, args));
        return intentList;
    }

    /**
     * Opens a product feed chosen by the link's host, and optionally that product's reviews above
     * it.
     */
    public ArrayList<Intent> viewFaceRxProductFeed(Context context, Uri uri) {
        ArrayList<Intent> intentList = createMainPageIntents(context);
        String host = uri.getHost();
        String rxType = host.toUpperCase();
        // The uppercased host passes through MuselyHelper.fixRxType before it chooses the feed
        // page, and the same value is used later for the default product id lookup.
        rxType = MuselyHelper.fixRxType(rxType);
        Intent intent = MuselyHelper.getRxProductFeedPageIntent(context, rxType);
        host = uri.getHost().toUpperCase();
        // Only the two pill hosts add the "pill" hashtag to the feed intent.
        if (ActionType.ROSACEA_PILL.equalsIgnoreCase(host) || ActionType.HAIR_PILL.equalsIgnoreCase(host)) {
            intent.putExtra("hashtag", "pill");
        }
        intentList.add(intent);
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() >= 1) {
            String firstSegment = pathSegments.get(0);
            if ("review".equalsIgnoreCase(firstSegment)) {
                String productId = uri.getQueryParameter("productId");
                // Without a productId query value, the id comes from RxHelper for this rxType. If
                // that is empty too, no reviews page is added and only the feed opens.
                if (TextUtils.isEmpty(productId)) {
                    productId = RxHelper.getRxProductId(rxType);
                }
                if (!TextUtils.isEmpty(productId)) {
                    Bundle args = new Bundle();
                    args.putString(Constants.INTENT_PRODUCT_ID, productId);
                    intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, FaceRxProductReviewsAllInOneFragment.class, args));
                }
            }
        }
        return intentList;
    }

    /**
     * The fragment class comes from the uppercased host; a null class leaves only the shared main
     * page in the list.
     */
    public ArrayList<Intent> viewFaceRxCategoryFeed(Context context, Uri uri) {
        ArrayList<Intent> intentList = createMainPageIntents(context);
        Class clazz = MuselyHelper.getRxProductCategoryFeedPageFragmentClass(uri.getHost().toUpperCase());
        if (clazz != null) {
            intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, clazz, null));
        }
        return intentList;
    }

    /**
     * The first path segment, when present and non-empty, is the review id; otherwise only the
     * shared main page opens.
     */
    public ArrayList<Intent> viewReview(Context context, Uri uri) {
        ArrayList<Intent> intentList = createMainPageIntents(context);
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() >= 1) {
            String firstSegment = pathSegments.get(0);
            if (!TextUtils.isEmpty(firstSegment)) {
                Bundle args = new Bundle();
                args.putString("reviewId", firstSegment);
                intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, FaceRxProductReviewDetailsFragment.class, args));
            }
        }
        return intentList;
    }

    /**
     * Opens an in-app browser at the mobile server address with "/facerxstory" appended, over the
     * shared main page; the URI is not read.
     */
    public ArrayList<Intent> viewFaceRxStory(Context context, Uri uri) {
        ArrayList<Intent> intentList = createMainPageIntents(context);
        String url = BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/facerxstory";

        intentList.add(IntentManager.WebView.generateInnerWebBrowserIntent(context, url, "FaceRx Story"));
        return intentList;
    }

    /**
     * The result holds only the prescription list fragment, so the stack has no main page below
     * it.
     */
    public ArrayList<Intent> viewTreatmentListPage(Context context, Uri uri) {
        ArrayList<Intent> intentList = new ArrayList<>();
        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, PrescriptionListFragment.class, null));
        return intentList;
    }

    /**
     * Opens the main settings page over the shared main page.
     */
    public ArrayList<Intent> viewSettingPage(Context context, Uri uri) {
        ArrayList<Intent> intentList = createMainPageIntents(context);
        intentList.add(new Intent(context, SettingMainActivity.class));
        return intentList;
    }

    /**
     * Opens the main page on its ENURSE tab, then either the contest fragment or the works web
     * page depending on the path.
     */
    public ArrayList<Intent> viewMuselyWorks(Context context, Uri uri) {
        try {
            ArrayList<Intent> intentList = new ArrayList<>();
            intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_ENURSE));
            if (uri != null) {
                List<String> pathSegments = uri.getPathSegments();
                String fullPath = uri.getPath();
                // A first segment of "contest" adds the contest fragment. Any other first segment
                // adds nothing, so only the main page opens.
                if (pathSegments.size() > 0) {
                    String currentSegmentlName = pathSegments.get(0);
                    if ("contest".equalsIgnoreCase(currentSegmentlName)) {
                        Bundle args = new Bundle();
                        args.putString("from", "DeepLink");
                        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, MuselyWorks2021ContestFragment.class, args));
                    }
                } else {
                    // With no path segments, the server address with "/muselyworks" appended opens
                    // in the in-app browser, titled "#AppWorks".
                    String url = BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/muselyworks";
                    intentList.add(IntentManager.WebView.generateInnerWebBrowserIntent(context, url, "#AppWorks"));
                }
            }
            return intentList;
        } catch (Exception e) {
        }
        return null;
    }

    public ArrayList<Intent> copy(Context context, Uri uri) {
        try {
            if (uri != null) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() > 0) {
                    String currentSegmentlName = pathSegments.get(0);
                    if (!TextUtils.isEmpty(currentSegmentlName)) {
                        ShareManager.shareToCopyLink(context, currentSegmentlName, null);
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Opens the referrals fragment over a main page restart without a chosen tab.
     */
    public ArrayList<Intent> viewMuselyReferrals(Context context, Uri uri) {
        ArrayList<Intent> intentList = new ArrayList<>();
        intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, MuselyReferralsFragment.class, null));
        return intentList;
    }

    /**
     * Opens the gift-card amount fragment, the same page that facerx/giftcard links reach, over
     * the main page.
     */
    public ArrayList<Intent> viewMuselyEGift(Context context, Uri uri) {
        ArrayList<Intent> intentList = new ArrayList<>();
        intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, FaceRxEGiftCardAmountFragment.class, null));
        return intentList;
    }

    /**
     * "target" carries the caller's choice ("howTo", "reminder" or "photo"), and the optional
     * "type" query value is passed along to the selection fragment.
     */
    public ArrayList<Intent> viewENurseSelectPage(Context context, Uri uri, String from) {
        ArrayList<Intent> intentList = new ArrayList<>();
        intentList.add(IntentManager.MainPage.generateRestartMainIntent(context).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(from)) {
            args.putString("target", from);
        }

        if (null != uri) {
            String type = uri.getQueryParameter("type");
            if (!TextUtils.isEmpty(type)) {
                args.putString("type", type);
            }
        }

        intentList.add(IntentManager.CommonFragment.generateFragmentIntent(context, JourneyListSelectionFragment.class, args));
        return intentList;
    }

    /**
     * Converts with filtering off, so every non-empty path on the listed domains is rewritten.
     */
    public static Uri convertToLocalDeepLink(Uri originalUri) {
        return convertToLocalDeepLink(originalUri, false);
    }

    /**
     * Returns null for a null URI or an empty host. Links on other hosts, and links with an empty
     * path, come back unchanged.
     */
    public static Uri convertToLocalDeepLink(Uri originalUri, boolean needFilter) {
        if (null == originalUri) {
            return null;
        }
        if (TextUtils.isEmpty(originalUri.getHost())) {
            return null;
        }
        String host = originalUri.getHost().toLowerCase();
        // Matching uses substring containment on the lowercased host, so any host that contains
        // one of the four domain strings, including subdomains, is treated as an app domain here.
        if (host.contains("skinapp.example") || host.contains("tipsapp.example") || host.contains("tipsapp-org.example") || host.contains("skinapp-org.example")) {
            String fullPath = originalUri.getPath();
            String query = originalUri.getQuery();
            if (!TextUtils.isEmpty(fullPath)) {
                boolean fileterLink = true;
                String fullPathTemp = fullPath.toLowerCase();
                // Paths starting with /muselyworks/contest (any case) are always converted,
                // whatever needFilter says.
                if (fullPathTemp.startsWith("/muselyworks/contest")) {
                    fileterLink = false;
                }
                if (fileterLink) {
                    // With filtering off, the code goes straight on to conversion.
                    if (!needFilter) {
                        fileterLink = needFilter;
                    } else if (fullPath.contains("/terms")) {
                        return originalUri;
                    } else {
                        List<String> pathSegments = originalUri.getPathSegments();
                        if (null != pathSegments && pathSegments.size() > 0) {
                            String firstPath = pathSegments.get(0);
                            if (!TextUtils.isEmpty(firstPath)) {
                                fullPathTemp = firstPath.toLowerCase();
                                // When filtering, a first segment outside whitePathList keeps the
                                // original web URI. For example, /blog/x is kept, while
                                // /product/12 is converted.
                                if (!whitePathList.contains(fullPathTemp)) {
                                    return originalUri;
                                }
                            }
                        }
                    }
                }

                String localUriString = "trusper:/" + fullPath;
                if (!TextUtils.isEmpty(query)) {
                    localUriString += ("?" + query);
                }
                originalUri = Uri.parse(localUriString);
            }
        }
        return originalUri;
    }

    /**
     * When the params have no $deeplink_path, falls back to the data URI of the intent that opened
     * the app.
     */
    public void handleDeepLinkFromBranch(JSONObject referringParams, final Context context, final Intent openAppIntent, final Runnable onStartDeepLinkSuccessCallBack) {
        handleReferringParamsFromBranch(referringParams, context,
                onStartDeepLinkSuccessCallBack,
                new Runnable() {
                    @Override
                    public void run() {
                        processNativeDeepLink(context, openAppIntent, onStartDeepLinkSuccessCallBack);
                    }
                });

    }

    /**
     * Handles the Branch referring params, falling back to the given deep link when they carry no deep link path.
     */
    public void handleDeepLinkFromBranch(JSONObject referringParams, final Context context,
                                         final Uri branchDeepLink, final Runnable onStartDeepLinkSuccessCallBack) {
        // Same as the other overload, but the fallback is a URI the caller already holds.
        handleReferringParamsFromBranch(referringParams, context,
                onStartDeepLinkSuccessCallBack,
                new Runnable() {
                    @Override
                    public void run() {
                        processNativeDeepLink(context, branchDeepLink, onStartDeepLinkSuccessCallBack);
                    }
                });

    }

    /**
     * A null intent, or an intent with no data, gives a null URI, and nothing is started.
     */
    public void processNativeDeepLink(Context context, Intent intent, Runnable onStartDeepLinkSuccess) {
        Uri deepLink = intent != null ? intent.getData() : null;
        processNativeDeepLink(context, deepLink, onStartDeepLinkSuccess);
    }

    /**
     * The success callback runs only when a non-empty intent stack was built and started; a null
     * URI or an unhandled action leaves it uncalled.
     */
    public void processNativeDeepLink(Context context, Uri deepLink, Runnable onStartDeepLinkSuccess) {
        if (deepLink != null) {
            if (DeepLinkHelper.getInstance().startActivitiesWithDeepLink(context, deepLink)) {
                if (null != onStartDeepLinkSuccess) {
                    onStartDeepLinkSuccess.run();
                }
            }
        }
    }

    /**
     * Exactly one path runs. A $deeplink_path value is used alone and the fallback never runs,
     * even when that path starts nothing. Only a missing or null key runs onFailCallBack. An
     * exception, such as one from null params, runs neither callback.
     */
    private void handleReferringParamsFromBranch(JSONObject referringParams, final Context context, final Runnable onSuccessCallback, Runnable onFailCallBack) {
        try {
            if (!referringParams.isNull("$deeplink_path")) {
                String deepLink = referringParams.getString("$deeplink_path");
                // An empty path value starts nothing and calls neither callback.
                if (!TextUtils.isEmpty(deepLink)) {
                    deepLink = "trusper://" + deepLink;
                    Uri uri = Uri.parse(deepLink);
                    boolean ret = DeepLinkHelper.getInstance().startActivitiesWithDeepLink(context, uri);
                    if (ret) {
                        if (null != onSuccessCallback) {
                            onSuccessCallback.run();
                        }
                    }
                }
            } else {
                if (onFailCallBack != null) {
                    onFailCallBack.run();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts the whole stack in one startActivities call, so the last intent shows on top and the
     * earlier ones, usually the main page, sit beneath it in the back stack. Returns false for a
     * null context or URI, or when no list was built.
     */
    public boolean startActivitiesWithDeepLink(Context context, Uri uri) {
        if (context != null && uri != null) {
            Intent[] array = getIntentStackFromDeepLink(context, uri);
            if (array != null) {
                context.startActivities(array);
                return true;
            }
        }
        return false;
    }

    /**
     * With needStack false, the main page intents are dropped, so only the target pages open over
     * whatever screen is current.
     */
    public boolean startActivitiesWithDeepLink(Context context, Uri uri, boolean needStack) {
        if (needStack) {
            return startActivitiesWithDeepLink(context, uri);
        } else {
            if (context != null && uri != null) {
                ArrayList<Intent> intentList = getIntentListForView(context, uri);
                if (null != intentList && !intentList.isEmpty()) {
                    // remove MainPage Intent from intent list.
                    Iterator<Intent> iterator = intentList.iterator();
                    while (iterator.hasNext()) {
                        Intent intent = iterator.next();
                        // Compares the component's class name with the main page class name,
                        // ignoring case. A list such as [main, tip] becomes [tip].
                        String className = intent.getComponent().getClassName();
                        if (IntentManager.MainPage.getMainPageClass().getName().equalsIgnoreCase(className)) {
                            iterator.remove();
                        }
                    }
                    // A list that held only the main page, as from viewFaceRxTreatment, is empty
                    // now and returns false without starting anything.
                    if (null != intentList && !intentList.isEmpty()) {
                        context.startActivities(intentList.toArray(new Intent[]{}));
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Consumes the stored link: the finally block clears it even when no stack was built or
     * starting it threw, so a stored link is tried at most once.
     */
    public boolean startActivitiesWithStoredDeepLink(Context context) {
        try {
            if (context != null && getStoredDeeplink() != null) {
                Intent[] array = getIntentStackFromDeepLink(context, getStoredDeeplink());
                if (array != null) {
                    context.startActivities(array);
                    return true;
                }
            }
        } finally {
            clearStoredDeeplink();
        }
        return false;
    }

    /**
     * Wraps getIntentListForView as an array, passing null through, in the order the list was
     * built; that order becomes the back-stack order once the array is started.
     */
    public Intent[] getIntentStackFromDeepLink(Context context, Uri uri) {
        ArrayList<Intent> intentList = getIntentListForView(context, uri);
        if (intentList == null) {
            return null;
        }
        return intentList.toArray(new Intent[intentList.size()]);
    }
}
