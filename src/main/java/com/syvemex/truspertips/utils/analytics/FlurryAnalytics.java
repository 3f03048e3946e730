/*
 * Translates app-wide event keys such as "LIKE_TIP" into FlurryAgent event names and sends them,
 * optionally with string parameters. getInstance creates the single instance and runs setup once,
 * and setup fills eventMap. The log overloads then look keys up in eventMap, so setup has to run
 * before any lookup. A key that is missing, or that maps to an empty string, is dropped without
 * error. The shouldIgnoreEventMap overloads can skip the table and send the given text itself as
 * the event name, and any parameter map first passes through processParamMap.
 */
package com.syvemex.truspertips.utils.analytics;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * AnalyticsInterface implementation meant to be reached through getInstance; an object built by
 * the protected constructor has an empty eventMap until setup is called on it.
 */
@Deprecated
public class FlurryAnalytics implements AnalyticsInterface {
  /**
   * Tag for the LogUtils.d debug line written before each FlurryAgent call.
   */
  private String TAG = "FlurryAnalytics";
  /**
   * Created lazily by getInstance while it holds the class lock.
   */
  private static FlurryAnalytics instance;
  /**
   * Maps caller-facing event keys to the names sent to FlurryAgent. setup writes it, the log
   * overloads read it, and there is no locking beyond the one in getInstance.
   */
  private HashMap<String, String> eventMap = new HashMap<>();

  /**
   * Synchronized, so concurrent first calls create one instance and run setup once; later calls
   * return that same object.
   */
  public static synchronized FlurryAnalytics getInstance() {
    if (instance == null) {
      instance = new FlurryAnalytics();
      // setup runs while the lock is still held, so no caller of getInstance receives the instance
      // with an empty eventMap.
      instance.setup();
    }
    return instance;
  }

  /**
   * Protected, so subclasses can be built; such an object has no event names until setup runs.
   */
  protected FlurryAnalytics() {

  }

  @Override
  public void setup() {
    // Each put replaces any earlier value for the same key, so calling setup again rebuilds the
    // same table. A key mapped to "" still exists in the map, but the mapped log overloads treat
    // the empty name as "do not send".
    eventMap.put("ADD_FRIEND_VIEW_SHOWN", "AddFriendViewShown");
    eventMap.put("ADD_FRIENDS_CONTACT", "AddFriendsContact");
    eventMap.put("ADD_FRIENDS_CONTACT_CONNECT_BUTTON_PRESSED", "AddFriendsContactConnectButtonPressed");
    eventMap.put("ADD_FRIENDS_CONTACT_INVITE_BUTTON_CLICKED", "AddFriendsContactInviteButtonClicked");
    eventMap.put("ADD_FRIENDS_CONTACT_INVITED", "AddFriendsContactInvited");
    eventMap.put("ADD_FRIENDS_FACEBOOK", "AddFriendsFacebook");
    eventMap.put("ADD_FRIENDS_FACEBOOK_CONNECT_BUTTON_PRESSED", "AddFriendsFacebookConnectButtonPressed");
    eventMap.put("ADD_FRIENDS_FACEBOOK_INVITED", "AddFriendsFacebookInvited");
    eventMap.put("ADD_FRIENDS_MORE_INVITE_BUTTON_CLICKED", "AddFriendsMoreInviteButtonClicked");
    eventMap.put("ADD_HELPOUT_COMMENT", "AddHelpOutComment");
    eventMap.put("ADD_TIP_COMMENT_SUCCESS", "AddTipCommentSuccess");
    eventMap.put("REPLY_TIP_COMMENT", "ReplyTipComment");
    eventMap.put("SHARE_MENU_SHOWN", "ShareMenuShown");
    eventMap.put("UNLIKE_TIP", "UnlikeTip");
    eventMap.put("ADD_TIP_CHOOSE_TOPIC", "AddTipChooseTopic");
    eventMap.put("ADD_TIP_SUCCESS", "AddTipSuccess");
    eventMap.put("VIEW_TIP_DETAIL", "ViewTipDetail");
    eventMap.put("VIEW_TIP_FEED", "ViewTipFeed");
    // Empty values, starting here, mark keys that callers may pass freely but that the mapped
    // overloads never forward; for example, log("SEARCH_TIPS") reaches no FlurryAgent call.
    eventMap.put("CLICK_SEARCH_BUTTON", "");
    eventMap.put("SEARCH_TIPS", "");
    eventMap.put("SEARCH_USERS", "");
    eventMap.put("VIEW_MY_PROFILE", "ProFileTabClicked");
    eventMap.put("VIEW_MY_TIPS", "");
    eventMap.put("VIEW_MY_CREATED_TIPS", "");
    eventMap.put("VIEW_MY_SAVED_TIPS", "");
    eventMap.put("VIEW_MY_LIKED_TIPS", "");
    eventMap.put("VIEW_MY_FRIENDS", "");
    eventMap.put("VIEW_MY_FOLLOWING", "");
    eventMap.put("VIEW_MY_FOLLOWER", "");
    eventMap.put("VIEW_HELP_OUT_FEED", "");
    eventMap.put("VIEW_POST_DETAIL", "ViewChatDetail");
    eventMap.put("VIEW_MY_HELP_OUT_FEED", "");
    eventMap.put("VIEW_RELATED_TIPS", "ViewRelatedTips");
    eventMap.put("VIEW_TIP_COMMENTS", "ViewTipComments");
    eventMap.put("VIEW_FEATURED_TIP_FEED", "");
    eventMap.put("VIEW_LEADERBOARD", "Leaderboard");
    eventMap.put("VIEW_HOT_TIPS_FEED", "HotTips");
    eventMap.put("VIEW_TIP_TOPIC_FEED", "");
    eventMap.put("VIEW_PRODUCT_TOPIC_FEED", "");
    eventMap.put("VIEW_USER_PROFILE", "ViewOtherUsersProfile");
    eventMap.put("SETTINGS", "");
    eventMap.put("EDIT_PROFILE", "EditProfile");
    eventMap.put("LOGIN", "");
    eventMap.put("SIGNUP", "");
    eventMap.put("CLICK_INVITE_FRIEND_BUTTON", "");
    eventMap.put("INVITE_FRIEND", "AddFriends");
    eventMap.put("INVITE_FRIEND_SUCCESS", "");
    eventMap.put("CLICK_ADD_POST_BUTTON", "AddTipRequestAttempt");
    eventMap.put("ADD_HELP_OUT_PUBLISH", "AddTipRequestSuccess");
    eventMap.put("NEW_POST", "AddChatSuccess");
    eventMap.put("FIND_FRIENDS_ON_TRUSPER", "AddFriendsTrusper");
    eventMap.put("FIND_FACEBOOK_FRIENDS", "FindFriendsInFacebook");
    eventMap.put("SEND_FRIEND_REQUEST", "FriendRequestSent");
    eventMap.put("ACCEPT_FRIEND_REQUEST", "");
    eventMap.put("FOLLOW_USER", "");
    // Two keys can share one reported name: CLICK_ADD_TIP_BUTTON and CLICK_ADD_TIP_MENU_BUTTON
    // both send "AddTipTabClicked", so the two actions can't be told apart in the reported data.
    eventMap.put("CLICK_ADD_TIP_BUTTON", "AddTipTabClicked");
    eventMap.put("CLICK_ADD_TIP_MENU_BUTTON", "AddTipTabClicked");
    eventMap.put("ADD_TIP_ENTER_TITLE", "AddTipAddTitle");
    eventMap.put("ADD_TIP_ADD_A_PAGE", "");
    eventMap.put("ADD_TIP_PREVIEW", "AddTipPreview");
    eventMap.put("ADD_TIP_PUBLISH", "");
    eventMap.put("LIKE_TIP", "LikeTip");
    // Same reported name as the SHARE_MENU_SHOWN key above, so both keys produce identical
    // "ShareMenuShown" events.
    eventMap.put("CLICK_SHARE_TIP_BUTTON", "ShareMenuShown");
    eventMap.put("SHARE_TIP", "");
    eventMap.put("SHARE_TIP_EDITED_SHARE_TEXT", "ShareTipEditedShareText");
    eventMap.put("SHARE_TIP_SUCCESS", "");
    eventMap.put("SAVE_TIP", "SaveTipInTrusper");
    eventMap.put("COMMENT_TIP", "");
    eventMap.put("NEW_POST_COMMENT", "CommentChat");
    eventMap.put("SHARE_HELP_OUT", "");
    eventMap.put("SHARE_HELP_OUT_SUCCESS", "");
    eventMap.put("VOTE_POST", "");
    eventMap.put("VIEW_TIP_TRYOUT_FEED", "");
    eventMap.put("VIEW_TIP_TRYOUT_DETAIL", "");
    eventMap.put("CLICK_ADD_TRYOUT_BUTTON", "");
    eventMap.put("ADD_TRYOUT_PUBLISH", "");
    eventMap.put("SHARE_TRYOUT", "");
    eventMap.put("SHARE_TRYOUT_SUCCESS", "");
    eventMap.put("CLICK_DAILY_CHECKIN_BUTTON", "DailyCheckinClicked");
    eventMap.put("DAILY_CHECKIN", "DailyCheckin");
    eventMap.put("CLICK_REWARDS_AND_STATUS_BUTTON", "");
    eventMap.put("VIEW_REWARDS_HISTORY", "");
    eventMap.put("VIEW_REWARDS_RULES", "");
    eventMap.put("VIEW_PERK_DETAIL", "");
    eventMap.put("PURCHASE_PERK", "");
    eventMap.put("APPLY_PERK", "");
    eventMap.put("VIEW_MESSAGE", "");
    eventMap.put("ACKNOWLEDGE_MESSAGE", "");
    eventMap.put("VIEW_ACTIVITY", "");
    eventMap.put("OPEN_APP", "");
    eventMap.put("CLICK_CREATE_GROUP_BUTTON", "CreateGroupButtonClicked");
    eventMap.put("CREATE_GROUP_SUCCESS", "CreateGroupSuccess");
    eventMap.put("EDIT_GROUP", "EditGroup");
    eventMap.put("VIEW_MY_GROUP_LIST", "ViewMyGroups");
    eventMap.put("VIEW_GROUP_POSTS", "ViewGroupChats");
    eventMap.put("VIEW_GROUP_TIPS", "ViewGroupTips");
    eventMap.put("VIEW_GROUP_MEMBERS", "ViewGroupMembers");
    eventMap.put("VIEW_GROUP_PENDING_USERS", "ViewGroupPendingUsers");
    eventMap.put("VIEW_GROUP_DETAILS", "ViewGroupDetail");
    eventMap.put("CLICK_INVITE_FRIEND_TO_GROUP_BUTTON", "InviteFriendToGroupButtonClicked");
    eventMap.put("INVITE_FRIEND_TO_GROUP", "InviteFriendToGroup");
    eventMap.put("INVITE_FRIEND_TO_GROUP_SUCCESS", "InviteFriendToGroupSuccess");
    eventMap.put("CLICK_ADD_GROUP_POST_BUTTON", "AddGroupChatButtonClicked");
    eventMap.put("ADD_POST_TO_GROUP", "AddChatToGroup");
    eventMap.put("ADD_POST_TO_GROUP_SUCCESS", "AddChatToGroupSuccess");
    eventMap.put("SHARE_TIP_TO_GROUP", "ShareTipToGroup");
    eventMap.put("SHARE_TIP_TO_GROUP_SUCCESS", "ShareTipToGroupSuccess");
    eventMap.put("SEARCH_CHATS_OR_GROUPS", "SeachChatsOrGroups");
    eventMap.put("SEARCH_GROUP", "SearchGroup");
    eventMap.put("ACCEPT_GROUP_PENDING_USER", "AcceptGroupPendingUser");
    eventMap.put("REQUEST_JOIN_GROUP", "RequestJoinGroup");
    eventMap.put("LEAVE_GROUP", "LeaveGroup");
    eventMap.put("DELETE_GROUP", "DeleteGroup");
    eventMap.put("SERVE_REVIEW_PROMPT", "ReviewPromptServed");
    eventMap.put("SERVE_FACEBOOK_SHARE_PROMPT", "FacebookSharePromptServed");
    eventMap.put("CLICK_SHARE_GROUP_BUTTON", "ShareGroupButtonClicked");
    eventMap.put("CLICK_SHARE_HELP_OUT_BUTTON", "ShareHelpOutButtonClicked");
    eventMap.put("LIKE_POST", "LikeChat");
    eventMap.put("SHARE_GROUP", "ShareGroup");
    eventMap.put("PRODUCT_BUY_INTENT", "");
    eventMap.put("CLICK_ADD_COLLECTION_BUTTON", "AddCollectionButtonClicked");
    eventMap.put("ADD_COLLECTION_SUCCESS", "AddCollectionSuccess");
    eventMap.put("CLICK_ADD_TIP_TO_COLLECTION_BUTTON", "AddTipToCollectionButtonClicked");
    eventMap.put("CLICK_LIKE_TIP_BUTTON", "LikeTipButtonClicked");
    eventMap.put("ADD_TIP_TO_COLLECTION_SUCCESS", "AddTipToCollectionSuccess");
    eventMap.put("LIKE_COLLECTION", "LikeCollection");
    eventMap.put("CLICK_SHARE_COLLECTION_BUTTON", "ShareCollectionButtonClicked");
    eventMap.put("SHARE_COLLECTION", "ShareCollection");
    eventMap.put("SHARE_COLLECTION_SUCCESS", "ShareCollectionSuccess");
    eventMap.put("SEARCH_COLLECTION", "");
    eventMap.put("CLICK_EDIT_COLLECTION_BUTTON", "EditColelctionButttonClicked");
    eventMap.put("EDIT_COLLECTION_SUCCESS", "EditCollectionSuccess");
    eventMap.put("DELETE_COLLECTION_SUCCESS", "DeleteCollectionSuccess");
    eventMap.put("VIEW_SHOP_FEED", "ViewShopFeed");
    eventMap.put("VIEW_PRODUCT_DETAIL", "ViewProductDetail");
    eventMap.put("VIEW_SHOP_DETAIL", "ViewShopDetail");
    eventMap.put("CLICK_ADD_TO_CART", "AddtoCartClicked");
    eventMap.put("CLICK_BUY_NOW", "BuyNowClicked");
    eventMap.put("VIEW_SHOPPING_CART", "ViewShoppingCart");
    eventMap.put("CHECKOUT", "Checkout");
    eventMap.put("APPLY_PROMO_CODE", "ApplyPromoCode");
    eventMap.put("PLACE_ORDER", "PlaceOrder");
    eventMap.put("REVIEW_PRODUCT", "ReviewProduct");
    eventMap.put("REVIEW_STORE", "ReviewStore");
    eventMap.put("SEND_IM", "SendIM");
    eventMap.put("APPLY_REWARD_POINTS", "ApplyRewardPoints");
    eventMap.put("EDIT_ORDER_EMAIL", "EditOrderEmail");
    eventMap.put("SAVE_ORDER_EMAIL", "SaveOrderEmail");
    eventMap.put("EDIT_SHIPPING_ADDRESS", "EditShippingAddress");
    eventMap.put("SAVE_SHIPPING_ADDRESS", "SaveShippingAddress");
    eventMap.put("EDIT_CREDIT_CARD", "EditCreditCard");
    eventMap.put("SAVE_CREDIT_CARD", "SaveCreditCard");
    eventMap.put("VIEW_WISH_LIST", "ViewWishList");
    eventMap.put("CLICK_ADD_TO_WISH_LIST", "ClickAddToWishList");
    eventMap.put("DELETE_WISH_LIST_ITEM", "DeleteWishListItem");
    eventMap.put("MOVE_WISH_LIST_ITEM_TO_CART", "MoveWishListItemToCart");
    eventMap.put("MOVE_ALL_WISH_LIST_ITEM_TO_CART", "MoveAllWishListItemToCart");
    eventMap.put("SUBMIT_REQUEST_BRAND", "SubmitRequestBrand");
    eventMap.put("CLICK_DAILY_CHECKIN_EXPLORE_TIPS_BUTTON", "DailyCheckinExploreTipsClicked");
    eventMap.put("VIEW_MY_DAILY_CHECKIN", "ViewMyDailyKicks");
    eventMap.put("VIEW_OTHERS_DAILY_CHECKIN", "ViewOthersDailyKicks");
    eventMap.put("VIEW_MY_WEEKLY_CHECKIN", "ViewMyWeeklyCharge");
    eventMap.put("VIEW_OTHERS_WEEKLY_CHECKIN", "ViewOthersWeeklyCharge");
    eventMap.put("FINISH_CALCULATE_CALORIE_RANGE", "FinishCalculateCalorieRange");
    eventMap.put("VIEW_CHECKIN_HISTORY", "ViewCheckinHistory");
    eventMap.put("VIEW_MY_WEIGHT_HISTORY", "ViewMyWeightHistory");
    eventMap.put("VIEW_MY_FRIENDS_CHECKIN_PROGRESS", "ViewMyFriendsCheckinProgress");
    eventMap.put("CLICK_EXERCISE_BUTTON", "ClickExerciseButton");
    eventMap.put("FINISH_EXERCISE", "FinishExercise");
    eventMap.put("CLICK_INVITE_FRIENDS_TO_CHECKIN", "ClickInviteFriendsToCheckin");
    eventMap.put("INVITE_FRIENDS_TO_CHECKIN", "InviteFriendsToCheckin");
    eventMap.put("INVITE_FRIENDS_TO_CHECKIN_SUCCESS", "InviteFriendsToCheckinSuccess");
    eventMap.put("UPDATE_MY_WEIGHT", "UpdateMyWeight");
  }

  @Override
  public void log(String event) {
    // An unknown key yields null, and TextUtils.isEmpty treats null and "" alike, so both cases
    // send nothing and raise nothing.
    String eventName = eventMap.get(event);
    if (!TextUtils.isEmpty(eventName)) {
      // The debug line shows the mapped name, not the key the caller passed.
      LogUtils.d(TAG, eventName);
      FlurryAgent.logEvent(eventName);
    }
  }

  @Override
  public void log(String event, Map params) {
    String eventName = eventMap.get(event);
    if (!TextUtils.isEmpty(eventName)) {
      // The try covers both the conversion and the send. A null params map makes processParamMap
      // throw at entrySet, and the catch then drops the whole event instead of sending it without
      // parameters.
      try {
        Map paramMap = processParamMap(params);
        LogUtils.d(TAG, eventName + ", " + paramMap.toString());
        FlurryAgent.logEvent(eventName, paramMap);
      } catch (Exception e) {
      }
    }
  }

  @Override
  public void setUserProperties(String propertyName, Object propertyValue) {

  }

  @Override
  public void trackTimeEventStart(String eventName, Map params) {

  }

  @Override
  public void trackTimeEventEnd(String eventName, Map params) {

  }

  @Override
  public void log(String event, boolean shouldIgnoreEventMap) {
    // With the flag set, the caller's text becomes the event name, with no table lookup and no
    // emptiness check. Without the flag, the call goes through the mapped log(String), which
    // applies both.
    if (shouldIgnoreEventMap) {
      LogUtils.d(TAG, "shouldIgnoreEventMap:" + shouldIgnoreEventMap + ", " + event);
      FlurryAgent.logEvent(event);
    } else {
      log(event);
    }
  }

  @Override
  public void log(String event, Map params, boolean shouldIgnoreEventMap) {
    // Skips the table in the same way as the single-argument variant. Parameters still go through
    // processParamMap inside a try, so a null map, or an exception from the SDK call, drops the
    // event.
    if (shouldIgnoreEventMap) {
      try {
        Map paramMap = processParamMap(params);
        LogUtils.d(TAG,
            "shouldIgnoreEventMap:" + shouldIgnoreEventMap + ", " + event + ", " + paramMap.toString());
        FlurryAgent.logEvent(event, paramMap);
      } catch (Exception e) {
      }

    } else {
      log(event, params);
    }
  }

  @Override
  public void reset() {

  }

  @Override
  public void logRevenue(double price) {

  }

  @Override
  public void logRevenue(String productId, String productAction, int quantity,
                         double price) {

  }

  // Keeps only entries whose key and value are both strings
  private Map processParamMap(Map params) {
    // Builds a new map and only reads the caller's map. Null keys and values pass the String casts
    // and are kept. Example: {"screen":"home","count":3} becomes {"screen":"home"}, because
    // casting 3 to String throws and that entry is skipped.
    HashMap paramMap = new HashMap();
    // The map is raw-typed, so this Set cast is unchecked; the per-entry String casts below are
    // what actually filter the entries.
    for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
      try {
        paramMap.put((String) entry.getKey(), (String) entry.getValue());
      } catch (Exception e) {
      }
    }
    // An empty input gives an empty map, which is still sent with the event.
    return paramMap;
  }

  @Override
  public void logOrderRevenue(ArrayList<String> productIds, String currencyISOTypeCode, double purchaseAmount) {

  }
}
