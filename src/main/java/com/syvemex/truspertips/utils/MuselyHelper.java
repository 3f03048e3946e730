/*
 * Static helpers shared across screens. They hold the session token and the login gates, turn
 * app-config JSON into shop category lists, and recognise Rx product types from many spellings.
 * They also run asynchronous chains against the shop, doctor-visit and journey services. Most
 * network helpers follow one pattern: build a query map, enqueue a Retrofit call, then hand the
 * result to a LoginRunnable through setObj before calling run, with its failedRunnable taking some
 * error paths. Flows chain these helpers, so one runnable's run often starts the next request, and
 * a progress indicator shown with showEmptyProgress is dismissed by whichever callback finishes
 * the chain. Shared state lives in static fields (the pending login continuation, the feature text
 * cache, the cached end instant) and in preference stores and view models reached through
 * singletons.
 */
package com.syvemex.truspertips.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.activity.NewRewardPopupActivity;
import com.syvemex.truspertips.activity.login.EmailLoginPopupActivity;
import com.syvemex.truspertips.activity.login.EmailSignUpPopupActivity;
import com.syvemex.truspertips.activity.login.HeyDoctorLoginPopupActivity;
import com.syvemex.truspertips.activity.login.SetGuestUserPasswordPopupActivity;
import com.syvemex.truspertips.api.MarketplaceApi;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.base.InitializationService;
import com.syvemex.truspertips.db.manager.AppConfigDBManager;
import com.syvemex.truspertips.db.manager.TempTipDBManager;
import com.syvemex.truspertips.fragment.enurse.FaceRxAlreadyBoughtPopupFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxFeed2Fragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxPurchaseZipCodeFragment;
import com.syvemex.truspertips.fragment.enurse.NeckProductFeedFragment;
import com.syvemex.truspertips.fragment.enurse.NewFaceRxTipsFragment;
import com.syvemex.truspertips.fragment.enurse.PrivateCreamFeedFragment;
import com.syvemex.truspertips.fragment.enurse.RxFeedFragment;
import com.syvemex.truspertips.fragment.enurse.SpotFeedFragment;
import com.syvemex.truspertips.fragment.enurse.SpotPeelFeedFragment;
import com.syvemex.truspertips.fragment.feed5.AntiAgingCategoryFragment;
import com.syvemex.truspertips.fragment.feed5.BodyCreamFeed5Fragment;
import com.syvemex.truspertips.fragment.feed5.DarkSpotsCategoryFragment;
import com.syvemex.truspertips.fragment.feed5.FaceRxCartInFeedBottomSection;
import com.syvemex.truspertips.fragment.feed5.FaceRxFeed5Fragment;
import com.syvemex.truspertips.fragment.feed5.HairLossCategoryFragment;
import com.syvemex.truspertips.fragment.feed5.HairLossFeed5Fragment;
import com.syvemex.truspertips.fragment.feed5.NeckFeed5Fragment;
import com.syvemex.truspertips.fragment.feed5.PeelFeed5Fragment;
import com.syvemex.truspertips.fragment.feed5.PrivateCreamFeed5Fragment;
import com.syvemex.truspertips.fragment.feed5.RedSetFeed5Fragment;
import com.syvemex.truspertips.fragment.feed5.RosaceaCategoryFragment;
import com.syvemex.truspertips.fragment.feed5.RxFeed5MainFragment;
import com.syvemex.truspertips.fragment.feed5.SpotFeed5Fragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.job.LoginSucceedIntentService;
import com.syvemex.truspertips.model.GiftCategory;
import com.syvemex.truspertips.model.MPCategory;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.model.SampleCategory;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.heydoc.HeyDocVisit;
import com.syvemex.truspertips.model.marketplace.GiftCardBalance;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.api.teashop.TeaShopApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vm.PrescriptionListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.TeaDocVisitListViewModel;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.FirstENurse2PopupWindow;
import com.syvemex.truspertips.widget.popupWindows.NoPrescriptionPopup;

import java.net.CookieHandler;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Every member is static and the constructor is private, so state shared between calls lives only
 * in the static fields below or in the external singletons the methods reach.
 */
public final class MuselyHelper {


    /**
     * Lazily filled end instant in epoch milliseconds. A value of zero or less means it has not
     * been computed yet, and getMuselyWorksContest2021EndTime checks exactly that on each call.
     */
    public static long MUSELY_CONTEST_2021_END_TIME;
    /**
     * Pending login continuation. The login gates store the caller's Pair here when they open a
     * login screen and the pair carries a runnable. loginIntercept and
     * loginInterceptWithENurseHints set it back to null after running a continuation directly.
     * Only one is held at a time, so a second gated action replaces the first.
     */
    public static Pair<?, Runnable> loginInterceptor;

    private MuselyHelper() {
    }

    public static void setToken(String token) {
        // Nothing happens when the token is unchanged. TextUtils.equals treats two nulls as equal,
        // so a repeated null is ignored as well.
        if(!TextUtils.equals(SystemApi.TOKEN_STR, token)) {
            // The literal text null, in any letter case, is refused, so a token string produced
            // from a null value never replaces the current token. A real null reference passes
            // this check, because equalsIgnoreCase returns false for it, and is stored.
            if(!"null".equalsIgnoreCase(token)) {
                SystemApi.TOKEN_STR = token;
                // Clearing the marketplace session id and the process-wide default cookie handler
                // drops session state tied to the previous token, so later marketplace requests
                // start from a fresh session.
                MarketplaceApi.KDSESSID = "";
                CookieHandler.setDefault(null);
                // The TOKEN_CHANGE local broadcast goes out only for a non-empty token. Clearing
                // the token with an empty string or null still updates the fields, but no local
                // receiver is notified.
                if(!TextUtils.isEmpty(token)) {
                    Intent intent = new Intent("TOKEN_CHANGE");
                    LocalBroadcastManager.getInstance(ChajiApplication.getInstance()).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Parses the marketplace category JSON array from app config into MPCategory objects in array
     * order. A JSONException stops parsing at the bad element and keeps what was parsed before it,
     * so the result may be partial or empty but is never null.
     */
    public static List<MPCategory> getMPCategoryList(Context context){
        List<MPCategory> newMPCategoryList = new ArrayList<>();
        String mpCategories = AppConfigHelper.getMPCategories(context);
        try {
            JSONArray categoryList = new JSONArray(mpCategories);
            MPCategory mp;
            for(int i=0;i<categoryList.length();i++){
                JSONObject object = categoryList.getJSONObject(i);
                mp = new MPCategory(object);
                newMPCategoryList.add(mp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newMPCategoryList;
    }
    /**
     * Cache from feature id to explanation text. getFeatureBubbleExplanation fills it on first use
     * from a string array resource, and it is kept for the life of the process.
     */
    private static final HashMap<String, String> featuredDescMap = new HashMap<>();

    /**
     * Builds the shop's featured row in this order: a gift entry first, then the featured
     * categories in the order of the comma-separated featured id string, then one catch-all entry
     * standing for every other category, with the list trimmed to eight. Both inputs come from app
     * config. Bad JSON ends the scan early and keeps whatever was gathered up to that point.
     */
    public static List<MPCategory> getFeaturedMPCategoryList(Context context){
        List<MPCategory> mpCategories = new ArrayList<>();
        String allMPCategories = AppConfigHelper.getMPCategories(context);
        String featuredMPCategories = AppConfigHelper.getFeaturedMPCategories(context);
        Map<String, MPCategory> featured = new HashMap<>();
        String img_url = null;
        StringBuffer otherIds = new StringBuffer();
        MPCategory other = null;
        // Commas around both the list and each id make the contains test match whole ids only.
        // With featured 3,12 the padded text is ,3,12, so id 1 (tested as ,1,) does not match
        // while id 12 does.
        String paddedFeatured = "," + featuredMPCategories + ",";
        try {
            JSONArray array = new JSONArray(allMPCategories);
            for(int i=0; i<array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                String id = null;
                boolean isFeatured = false;
                if(!obj.isNull("id")){
                    id = obj.getString("id");
                    // A featured category is stored by id in a map, so the JSON order does not
                    // matter here; the featured string decides the order later.
                    if(paddedFeatured.contains("," + id + ",")){
                        featured.put(id, new MPCategory(obj));
                        isFeatured = true;
                    }
                }
                // Every category that is not featured feeds the catch-all. Its id joins otherIds,
                // and its img_url overwrites img_url, so the last non-null image wins. An entry
                // named Other or Others, in any case, becomes the catch-all's base object.
                if(!isFeatured){
                    if(!TextUtils.isEmpty(id)){
                        otherIds.append(id).append(",");
                    }
                    if(!obj.isNull("img_url")){
                        img_url = obj.getString("img_url");
                    }
                    if(!obj.isNull("name")){
                        String name = obj.getString("name");
                        if("Other".equalsIgnoreCase(name)
                                || "Others".equalsIgnoreCase(name)){
                            other = new MPCategory(obj);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no entry named Other, an empty MPCategory is used, so the catch-all still exists
        // whenever it is appended below.
        if(other == null) {
            other = new MPCategory();
        }
        // Drops the trailing comma left by the append loop. Ids 5 and 7 accumulate as 5,7, with a
        // trailing comma, and become 5,7. The catch-all's id therefore lists every non-featured
        // category.
        if(otherIds.length() > 0) {
            other.id = otherIds.substring(0, otherIds.length() - 1);
        }
        // The Other entry keeps its own image when it has one. Otherwise the last non-featured
        // image seen during the scan is used.
        if(TextUtils.isEmpty(other.img_url)){
            other.img_url = img_url;
        }


        // Walking the featured id string, not the JSON order, gives the configured ordering. Ids
        // absent from the JSON are skipped, and a repeated id adds the same object twice.
        String[] ids = featuredMPCategories.split(",");

        try{
            for(String id : ids) {
                if(featured.containsKey(id)) {
                    mpCategories.add(featured.get(id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The catch-all is appended only when at least one featured category was found, so an
        // empty featured list yields no Other entry at all.
        if(!mpCategories.isEmpty()) {
            mpCategories.add(other);
        }

        // The gift slot always goes to index 0. When the seasonal flag is on it holds the seasonal
        // category; otherwise it holds the configured gift category, but only when that JSON
        // parses.
        if(AppConfigHelper.getSeasonalGiftpackEnabled()) {
            mpCategories.add(0, getSeasonalGiftPackCategory());
        } else {

            GiftCategory giftCategory = getGiftCategory();
            if (giftCategory != null) {
                mpCategories.add(0, giftCategory);
            }
        }

        // Keeps the first seven entries and the last one. With ten entries, indices 7 and 8 are
        // removed, leaving 0 to 6 plus the former index 9, which is the catch-all whenever one was
        // appended. Lists of eight or fewer are left as they are.
        if(mpCategories.size()>8){
            mpCategories.subList(7,mpCategories.size()-1).clear();
        }


        return mpCategories;
    }

    /**
     * Reads the SampleCategory app-config value and parses it as one JSON object. It returns null
     * when the value is empty or is not valid JSON.
     */
    public static SampleCategory getSampleCategory() {
        String result = AppConfigDBManager.getManager().getAppConfigForKey("SampleCategory").getValue();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                return new SampleCategory(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the gift category config the same way getSampleCategory parses its value. It returns
     * null on empty or invalid JSON, and callers check for that before inserting the entry.
     */
    public static GiftCategory getGiftCategory() {
        String result = AppConfigHelper.getGiftCategory();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                return new GiftCategory(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the seasonal gift entry locally with a fixed id of -2 and a bundled drawable. It
     * borrows only the image URL from the gift category config, and only when that config parses.
     */
    public static MPCategory getSeasonalGiftPackCategory() {
        MPCategory category = new MPCategory();
        category.id = "-2";
        category.name = "Seasonal eGifts";
        category.imgRes = R.drawable.seasonal_egift;
        GiftCategory giftCategory = getGiftCategory();
        if(giftCategory != null) {
            category.img_url = giftCategory.img_url;
        }
        return category;
    }

    /**
     * Decides whether to prompt the user to share a tip. A per-user counter and window start are
     * kept in the SharedPreferences file named after the user's email. A tip qualifies when it is
     * marked featured, or when its like-to-view ratio reaches the configured ratio and its likes
     * reach the configured minimum.
     */
    public static void needShowShareToFBDialog(Context context, MessageData messageData, Runnable shareToFBRunnable){
        if(context == null || messageData == null){
            return;
        }
        final SharedPreferences pref = context.getSharedPreferences(TrusperUtils.getUserInfo(context).getEmail(), Context.MODE_PRIVATE);
        int tipLikes = messageData.getFavoredNumber();
        int tipViews = messageData.getViewedNumber();
        int featured = messageData.getFeatured();
        float ratioF =  AppConfigHelper.getWellLikedTipLikeRatio();
        int tipLikesI = AppConfigHelper.getWellLikedTipLikes();


        // FBStamp is the start of the current 24-hour window, or 0 when there is none. The counter
        // key, leading space included, counts the prompts shown in that window. Both keys must
        // keep their exact spelling to go on reading the values already stored.
        long lastStamp = pref.getLong("FBStamp", 0);
        long curr = System.currentTimeMillis();
        int tipSharedToFBCount = pref.getInt(" tipSharedToFBCount", 0);
        int tipSharedToFBLimitation = AppConfigHelper.getTipSharedToFBLimitation();
        LogUtils.log("needShowShareToFBDialog", "featured:" + featured);
        LogUtils.log("needShowShareToFBDialog", "numberOfLiked:" + tipLikes + ", numberOfViewed:" + tipViews + ",ratioF:" + ratioF);
        LogUtils.log("needShowShareToFBDialog", "tipLikesI:" + tipLikesI);
        LogUtils.log("needShowShareToFBDialog", "curr:" + curr + ",last:" + lastStamp + ",minus:" + (curr - lastStamp));
        LogUtils.log("needShowShareToFBDialog", "tipSharedToFBCount:" + tipSharedToFBCount + ", tipSharedToFBLimitation:" + tipSharedToFBLimitation);
        // The ratio test is skipped when views are zero, which avoids dividing by zero. Example:
        // 30 likes over 100 views gives 0.3, which passes a configured ratio of 0.25 when 30 also
        // meets the minimum like count.
        if((featured == 1) ||
                (tipViews != 0 && Float.compare((float)tipLikes/tipViews, ratioF) >= 0 && tipLikes >= tipLikesI)){
            // A window older than 86,400,000 ms, or a counter above the limit, resets both keys
            // and shows nothing this time. The next qualifying tip then starts a fresh window.
            // With a limit of 3 the prompt shows at counts 0 through 3, the fifth qualifying tip
            // only resets, and the sixth shows again.
            if(((lastStamp != 0 && (curr - lastStamp) > 24*60*60*1000) ||
                    tipSharedToFBCount > tipSharedToFBLimitation)){
                pref.edit().remove("FBStamp").remove(" tipSharedToFBCount").commit();
            }else{
                LogUtils.log("needShowShareToFBDialog", "showShareToFBDialog----");
                if(pref != null){
                    pref.edit().putInt(" tipSharedToFBCount", tipSharedToFBCount+1).commit();
                    // The window start is written only with the first prompt, so later prompts in
                    // the same window do not move it forward.
                    if(lastStamp == 0){
                        pref.edit().putLong("FBStamp", curr).commit();
                    }
                }
                showShareToFBDialog(context, shareToFBRunnable);
            }
        }
    }

    /**
     * Shows a yes/cancel dialog with no title. Yes dismisses the dialog and then runs the share
     * runnable when one was given; cancel only dismisses. The analytics event is logged when the
     * dialog is shown, not when the user answers.
     */
    public static void showShareToFBDialog(Context context, Runnable shareToFBRunnable){
        CommonAlertDialog dlg = new CommonAlertDialog(context);
        dlg.setDisplayTitle(false);
        dlg.setContent(context.getString(R.string.sharetip_dialog_prompt));
        dlg.setDialogMode(2);
        dlg.setBtnCancelText(context.getString(R.string.no));
        dlg.setOnDialogButtonClickListener(new CommonAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClickListener(int clicked_button) {
                if(clicked_button == CommonAlertDialog.BUTTON_YES){
                    dlg.dismiss();
                    if(shareToFBRunnable != null){
                        shareToFBRunnable.run();
                    }
                }else if(clicked_button == CommonAlertDialog.BUTTON_CANCEL){
                    dlg.dismiss();
                }
            }
        });
        dlg.show();
        GlobalAnalytics.getInstance().log("SERVE_FACEBOOK_SHARE_PROMPT");
    }

    /**
     * Checks the temporary tip store for a saved draft before a new tip starts. With a draft, a
     * bottom popup offers to resume it in the editor or to discard it and continue. With no draft,
     * or after discarding it, the runnable runs. A null activity returns without running the
     * runnable.
     */
    public static void showCompleteTipDraftPopup(Activity activity,final Runnable runnable) {
        if(activity == null) {
            return;
        }
        final MessageData messageData = TempTipDBManager.getManager().getTempTipMessageDataFromDraft();
        if(messageData != null) {
            final BottomPopupWindow mbSharepopupWindow = new BottomPopupWindow(activity);
            mbSharepopupWindow.setTitleText("Would you like to resume where you left off?");
            mbSharepopupWindow.setButtonText1("Resume my progress");
            mbSharepopupWindow.setButtonText2("Start a new Tip");
            // The popup is anchored on the window's content view, so the activity needs an
            // attached window when this is called.
            mbSharepopupWindow.showDialog(activity.getWindow().getDecorView().findViewById(android.R.id.content), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mbSharepopupWindow.dismiss();
                    // Resuming hands the draft message to the tip editor and does not run the
                    // runnable, so the caller's new-tip flow is skipped on this path.
                    IntentManager.Tip.edit(activity,messageData,messageData.isVTip(),activity,null,null);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mbSharepopupWindow.dismiss();
                    // The draft is deleted before the runnable runs, so a new tip flow started by
                    // the runnable does not find the old draft again.
                    TempTipDBManager.getManager().deleteTempTip();
                    if(runnable != null) {
                        runnable.run();
                    }
                }
            });
        }else {
            if(runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Styles a pick toggle, reusing the given TextView or creating one, and stores the picked
     * state as a Boolean in the view tag; the icon follows that tag. A recycled view may be passed
     * in, since every style field and the click listener are set again here.
     */
    public static TextView createPickThisView(Activity activity, TextView pick, boolean isPicked,Pickable pickable){
        if(pick == null) {
            pick = new TextView(activity);
        }
        Resources res = activity.getResources();
        pick.setTextSize(18);
        pick.setText(res.getString(R.string.tip__pick_this));
        pick.setTextColor(res.getColor(R.color.black));
        pick.setGravity(Gravity.CENTER);
        pick.setTypeface(TypefaceFactory.get(activity, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
        pick.setCompoundDrawablePadding(TrusperUtils.dip2px(activity,5));
        pick.setTag(isPicked);
        pick.setCompoundDrawablesWithIntrinsicBounds(isPicked? R.drawable.picked_icon : R.drawable.before_pick_icon2, 0, 0, 0);
        pick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing tag counts as not picked, so the first tap proposes picking.
                Object cur = v.getTag();
                boolean newPicked = cur != null && (Boolean)v.getTag();
                newPicked = !newPicked;
                // The Pickable sees the proposed new state and can veto it. With no Pickable,
                // every tap is refused and the tag and icon stay as they are.
                if(pickable == null || !pickable.canPick(v, newPicked)) {
                    return;
                }
                v.setTag(newPicked);
                if(v instanceof TextView) {
                    ((TextView)v).setCompoundDrawablesWithIntrinsicBounds(newPicked? R.drawable.picked_icon : R.drawable.before_pick_icon2, 0, 0, 0);
                }
            }
        });


        return pick;
    }

    /**
     * Returns the explanation for a product feature id, or an empty string for null input. Each
     * array item is read as three pipe-separated parts, keeping the first as the key and the third
     * as the text; items with fewer than three parts are ignored. An id not in the array yields
     * null, not an empty string.
     */
    public static String getFeatureBubbleExplanation(Context context, Product.FeatureDetail featureDetail) {
        if (context == null || featureDetail == null) {
            return "";
        }
        // The cache is filled once per process. If the array has no usable items the map stays
        // empty, and the resource is read again on every call.
        if (featuredDescMap.isEmpty()) {
            String[] fds = context.getResources().getStringArray(R.array.feature_explanation);
            if (fds != null && fds.length > 0) {
                for (String fd : fds) {
                    String[] txts = fd.split("\\|");
                    if (txts != null && txts.length >= 3) {
                        featuredDescMap.put(txts[0], txts[2]);
                    }
                }
            }
        }
        return featuredDescMap.get(featureDetail.getId());
    }

    /**
     * @param key DbAppConfig key
     * @return TopicModel
     */
    public static TopicModel getTopicCategoryFromAppConfig(String key, int topicId) {
        // Builds a topic from the JSON object stored under the config key, taking name and img_url
        // when present and the given topic id. It returns null when the key or value is empty or
        // the JSON is invalid. It also returns null when getShortName(true) comes back empty, so a
        // config without a usable name gives no topic.
        if (!TextUtils.isEmpty(key)) {
            String value = AppConfigDBManager.getManager().getAppConfigForKey(key).getValue();
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject obj = new JSONObject(value);
                    TopicModel topic = new TopicModel();
                    if(!obj.isNull("name")) {
                        topic.setShoreName(obj.getString("name"));
                    }
                    if(!obj.isNull("img_url")) {
                        topic.setThumbnailURL(obj.getString("img_url"));
                    }
                    topic.setTopicID(topicId);
                    if (!TextUtils.isEmpty(topic.getShortName(true))) {
                        return topic;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Opens the reward popup with the coin count only while this preference key is still marked
     * first time. The key is marked before the activity starts, so this method will not open the
     * popup again even if the first one is closed at once.
     */
    public static void showTipShareSucceedPopup(Context context, int numberOfMuselyCoins) {
        TaUserPreference userPreference = TaUserPreference.getInstance(context);
        if (userPreference.isFirstTime("KEY_SHOW_SHARE_TIP_POPUP")) {
            userPreference.markNotFirstTime("KEY_SHOW_SHARE_TIP_POPUP");
            Intent intent = new Intent(context, NewRewardPopupActivity.class);
            intent.putExtra("seeds", numberOfMuselyCoins);
            context.startActivity(intent);
        }
    }

    /**
     * Shows the coin value next to a product price in a list item. The layout is hidden first on
     * every call, which matters for recycled item views, and shown again only when every condition
     * below holds.
     */
    public static void updateSeedValueInProductItem(View itemView, TextView priceTextView, Product product) {
        if (itemView == null || priceTextView == null) {
            return;
        }
        View seedLayout = itemView.findViewById(R.id.seed_value_layout);
        TextView seedValueTextView = (TextView) itemView.findViewById(R.id.seed_value);
        if (seedLayout != null && seedValueTextView != null) {
            seedLayout.setVisibility(View.GONE);
            if (product == null) {
                return;
            }
            String priceText = priceTextView.getText().toString();
            double lowPrice = product.getLowPrice();
            // Conditions: the price view is visible, the low price is at least 10.0, the product
            // has a positive seed value, and the config flag is on. The displayed price, minus any
            // dollar sign and outer spaces, must also equal formatPrice of the low price, so any
            // other text in the price view hides the coins.
            if (priceTextView.getVisibility() == View.VISIBLE
                    && lowPrice >= 10.0
                    && product.getSeedValue() > 0
                    && AppConfigHelper.isMuselyCoinsOnProductListEnabled()
                    && priceText.replace("$", "").trim().equals(TrusperUtils
                    .formatPrice(product.getLowPrice()))) {
                // Formats with US integer grouping: a seed value of 1500 shows as 1,500.
                seedValueTextView.setText(NumberFormat.getIntegerInstance(Locale.US)
                        .format(product.getSeedValue()));
                seedLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Veto hook for createPickThisView. It receives the tapped view and the state the toggle would
     * switch to, and returns whether the switch may happen.
     */
    public interface Pickable{
        abstract boolean canPick(View pickView, boolean canPick);
    }

    /**
     * A user counts as anonymous when no session token is set, or when the token is the stored
     * guest token and the user info has no login email.
     */
    public static boolean isAnonymousUser() {
        return TextUtils.isEmpty(SystemApi.TOKEN_STR) || isGuestUserWithoutEmail(ChajiApplication.getInstance());
    }

    /**
     * Optionally gates an action behind sign-up. With needLogin set, an anonymous user with a
     * context is sent to the email sign-up popup, and a non-null continuation is saved in
     * loginInterceptor; a signed-in user gets the continuation run at once. The anonymous flag is
     * returned in every case, and with needLogin false nothing else happens.
     */
    public static boolean isAnonymousUser(Context context, boolean needLogin, Pair<Object, Runnable> loginSucceed) {
        boolean anonymousUser = isAnonymousUser();
        if (needLogin) {
            Runnable loginRunnable = null;
            if (loginSucceed != null) {
                loginRunnable = loginSucceed.second;
            }
            if (anonymousUser && context != null) {
                if (loginRunnable != null) {
                    loginInterceptor = loginSucceed;
                }
                Intent signUpIntent = new Intent(context, EmailSignUpPopupActivity.class);
                // A LoginRunnable may carry a prompt as its object. Only a non-empty String is
                // passed to the popup, as the prompt extra.
                if (loginRunnable instanceof LoginRunnable) {
                    Object obj = ((LoginRunnable) loginRunnable).getObj();
                    if (obj instanceof String && !"".equals(obj)) {
                        signUpIntent.putExtra("prompt", (String) obj);
                    }
                }
                context.startActivity(signUpIntent);
            } else if (loginRunnable != null) {
                loginRunnable.run();
            }
        }
        return anonymousUser;
    }

    /**
     * For tap handlers. When the user is anonymous, it gates with a continuation that performs the
     * anchor's click again, so the original tap is replayed after sign-up. Without a context or an
     * anchor it only reports the anonymous flag.
     */
    public static boolean isAnonymousUser(Context context, View anchorView, String prompt) {
        boolean anonymousUser = isAnonymousUser();
        if (anonymousUser && context != null && anchorView != null) {
            return isAnonymousUser(context, true, new Pair<Object, Runnable>(context, new LoginRunnable(prompt) {
                @Override
                public void run() {
                    if (anchorView != null) {
                        anchorView.performClick();
                    }
                }
            }));
        }
        return anonymousUser;
    }

    public static String getGuestToken(Context context) {
        return TaPersistentPreferences.getInstance(context).getGuestToken();
    }

    @Deprecated
    public static boolean isGuestUser(Context context) {
        return isGuestUserWithEmail(context);
    }

    /**
     * True only when a token is set and it equals the stored guest token exactly.
     */
    public static boolean isGuestToken(Context context) {
        return !TextUtils.isEmpty(SystemApi.TOKEN_STR)
                && SystemApi.TOKEN_STR.equals(getGuestToken(context));
    }

    /**
     * A guest session whose user info has a login email. isGuestUser and loginIntercept treat this
     * case as the guest user.
     */
    public static boolean isGuestUserWithEmail(Context context) {
        boolean isGuestToken = isGuestToken(context);
        boolean isGuestUserWithoutEmail = TextUtils.isEmpty(TrusperUtils.getUserInfo(context).getLoginEmail());
        return isGuestToken && !isGuestUserWithoutEmail;
    }

    /**
     * A guest session with no login email. isAnonymousUser counts this case as anonymous.
     */
    public static boolean isGuestUserWithoutEmail(Context context) {
        boolean isGuestToken = isGuestToken(context);
        boolean isGuestUserWithoutEmail = TextUtils.isEmpty(TrusperUtils.getUserInfo(context).getLoginEmail());
        return isGuestToken && isGuestUserWithoutEmail;
    }

    /**
     * Pure check with no UI. It is true for anonymous users and for guests with an email, because
     * needLogin false stops loginIntercept before it opens any screen.
     */
    public static boolean needLogin(Context context) {
        return loginIntercept(context, false, null);
    }

    public static boolean loginIntercept(Context context, View anchorView) {
        return loginIntercept(context, anchorView, null);
    }

    /**
     * For tap handlers, like the anonymous overload. When login is needed, it gates with a
     * continuation that clicks the anchor again after login, carrying the prompt along.
     */
    public static boolean loginIntercept(Context context, View anchorView, String loginPrompt) {
        boolean needLogin = needLogin(context);
        if (needLogin && context != null && anchorView != null) {
            return loginIntercept(context, true, new Pair<Object, Runnable>(context, new LoginRunnable(loginPrompt) {
                @Override
                public void run() {
                    if (anchorView != null) {
                        anchorView.performClick();
                    }
                }
            }));
        }
        return needLogin;
    }

    /**
     * Main login gate. Anonymous users and guests with an email are intercepted. With needLogin
     * set, guests with an email go to the set-password popup, others go to the email login popup,
     * and the continuation is saved in loginInterceptor. When nothing is intercepted, the
     * continuation runs at once and loginInterceptor is cleared. The return value says whether the
     * user was intercepted.
     */
    public static boolean loginIntercept(Context context, boolean needLogin, Pair<Object, Runnable> loginSucceed) {
        boolean anonymousUser = isAnonymousUser();
        boolean guestUser = isGuestUser(context);
        boolean intercepted;
        if (anonymousUser || guestUser) {
            intercepted = true;
        } else {
            intercepted = false;
        }

        Runnable loginRunnable = null;
        if (needLogin) {

            if (loginSucceed != null) {
                loginRunnable = loginSucceed.second;
            }

            if (intercepted && context != null) {
                if (loginRunnable != null) {
                    loginInterceptor = loginSucceed;
                }
                Intent signUpIntent = null;
                if (guestUser) {
                    signUpIntent = new Intent(context, SetGuestUserPasswordPopupActivity.class);
                } else {
                    signUpIntent = new Intent(context, EmailLoginPopupActivity.class);
                    // Marks the runnable as needing login and forwards its prompt. The runnable's
                    // extra bundle is copied only when a non-empty prompt is present.
                    if (loginRunnable instanceof LoginRunnable) {
                        LoginRunnable login = (LoginRunnable) loginRunnable;
                        login.needLogin = true;
                        Object obj = login.getObj();
                        if (obj instanceof String && !"".equals(obj)) {
                            signUpIntent.putExtra("prompt", (String) obj);
                            Bundle extra = login.getExtra();
                            if (extra != null) {
                                signUpIntent.putExtras(extra);
                            }
                        }
                    }
                }
                context.startActivity(signUpIntent);
            } else if (loginRunnable != null) {
                loginRunnable.run();
                loginInterceptor = null;
            }
        }
        return intercepted;
    }

    /**
     * Variant of loginIntercept with no needLogin switch, so it always acts. It flags the email
     * login popup with enurse=true. A continuation is saved before a screen opens, or run at once
     * and cleared when no login is needed.
     */
    @Deprecated
    public static boolean loginInterceptWithENurseHints(Context context, Pair<Object, Runnable> loginSucceed) {
        boolean anonymousUser = isAnonymousUser();
        boolean guestUser = isGuestUser(context);
        boolean needLogin = false;
        if (anonymousUser || guestUser) {
            needLogin = true;
        }

        Runnable loginRunnable = null;

        if (loginSucceed != null) {
            loginRunnable = loginSucceed.second;
        }

        if (needLogin && context != null) {
            if (loginRunnable != null) {
                loginInterceptor = loginSucceed;
            }
            Intent signUpIntent = null;
            if (guestUser) {
                signUpIntent = new Intent(context, SetGuestUserPasswordPopupActivity.class);
            } else {
                signUpIntent = new Intent(context, EmailLoginPopupActivity.class);
                signUpIntent.putExtra("enurse", true);
                if (loginRunnable instanceof LoginRunnable) {
                    ((LoginRunnable) loginRunnable).needLogin = true;
                }
            }
            context.startActivity(signUpIntent);
        } else if (loginRunnable != null) {
            loginRunnable.run();
            loginInterceptor = null;
        }
        return needLogin;
    }

    /**
     * Tap-replay form of the hint gate. The replayed click is posted to the anchor 1500 ms after
     * the continuation runs, rather than performed at once.
     */
    public static boolean loginInterceptWithENurseHints(Context context, View anchorView, String loginPrompt) {
        boolean needLogin = needLogin(context);
        if (needLogin && context != null && anchorView != null) {
            return loginInterceptWithENurseHints(context, new Pair<Object, Runnable>(context, new LoginRunnable(loginPrompt) {
                @Override
                public void run() {
                    if (anchorView != null) {
                        anchorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                anchorView.performClick();
                            }
                        }, 1500);
                    }
                }
            }));
        }
        return needLogin;
    }

    @Deprecated
    public static void startTaskForUpdateCart(Context context) {
        fetchAppConfig();
    }

    /**
     * Asks InitializationService for init data, with the app version as v and the locale constant
     * as ltz. The response is handled inside that service.
     */
    public static void fetchAppConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("v", Constants.APP_VERSION);
        params.put("ltz", Constants.LOCALE);
        InitializationService.getInstance().getInitData(params);
    }

    public static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        StringBuffer sb = new StringBuffer();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Grows the touch area of target by padding pixels on every side by installing a TouchDelegate
     * on its parent. The work is posted to the parent so the hit rectangle is read after layout. A
     * view holds a single TouchDelegate, so calling this for two children of the same parent
     * leaves only the last one enlarged.
     */
    public static void setTouchDelegate(final View target, final int padding) {
        // A view with no parent has nothing to install the delegate on, so the call returns
        // without changes.
        if (target == null || target.getParent() == null) {
            return;
        }
        final View parent = (View) target.getParent();
        parent.post(() -> {
            Rect bounds = new Rect();
            target.getHitRect(bounds);
            bounds.top -= padding;
            bounds.bottom += padding;
            bounds.left -= padding;
            bounds.right += padding;
            parent.setTouchDelegate(new TouchDelegate(bounds, target));
        });
    }

    /**
     * Maps a comma-separated id string to categories, in the order of the ids. Tokens that are not
     * integers are skipped, ids with no category are dropped, and a repeated id adds its category
     * again. Example: 3,x,1 with categories 1 and 3 gives [3, 1]. Spaces are not trimmed, so 3, 1
     * loses the second id.
     */
    public static List<MPCategory2> getShopCategoriesByIds(List<MPCategory2> categories, String ids) {
        List<MPCategory2> result = new ArrayList<>();
        if (categories != null && !TextUtils.isEmpty(ids)) {
            String[] idStrs = ids.split(",");
            if (idStrs != null && idStrs.length > 0) {
                for (int i = 0; i < idStrs.length; i++) {
                    try{
                        int id = Integer.parseInt(idStrs[i]);
                        for (MPCategory2 mpCategory2 : categories) {
                            if (id == mpCategory2.getId()) {
                                result.add(mpCategory2);
                                break;
                            }
                        }
                    }catch (NumberFormatException e) {

                    }
                }
            }
        }
        return result;
    }

    /**
     * Same id lookup as getShopCategoriesByIds, matched against topic ids instead of category ids.
     */
    public static List<TipTopicData> getTipTopicDataByIds(List<TipTopicData> topicDataList, String ids) {
        List<TipTopicData> result = new ArrayList<>();
        if (topicDataList != null && !TextUtils.isEmpty(ids)) {
            String[] idStrs = ids.split(",");
            if (idStrs != null && idStrs.length > 0) {
                for (int i = 0; i < idStrs.length; i++) {
                    try{
                        int id = Integer.parseInt(idStrs[i]);
                        for (TipTopicData topicData : topicDataList) {
                            if (id == topicData.getTopicID()) {
                                result.add(topicData);
                                break;
                            }
                        }
                    }catch (NumberFormatException e) {

                    }
                }
            }
        }
        return result;
    }


    /**
     * True when the ids match the configured face, spot or neck ids, or when FaceRxProductConfig
     * finds an entry by product id or by SKU id. The checks stop at the first hit.
     */
    @Deprecated
    public static boolean isRxProduct(String productId, String productSKUId) {
        boolean faceRx = isFaceRx(productId, productSKUId);
        if (faceRx) {
            return true;
        }
        boolean spotRx = isSpotRx(productId, productSKUId);
        if (spotRx) {
            return true;
        }
        boolean neckRx = isNeckRx(productId, productSKUId);
        if (neckRx) {
            return true;
        }

        FaceRxProductConfig config = FaceRxProductConfig.getRxProductConfigById(productId, "productId");
        if (config != null) {
            return true;
        }

        config = FaceRxProductConfig.getRxProductConfigById(productSKUId, "skuId");
        if (config != null) {
            return true;
        }

        return false;
    }

    /**
     * Matches the product id against the configured face product id, or the SKU id against either
     * the full face SKU or the night-cream-only SKU. Empty ids never match.
     */
    @Deprecated
    public static boolean isFaceRx(String productId, String productSKUId) {
        String muselyFaceRxProductId = AppConfigHelper.getFaceRxProductId();
        String muselyFaceRxProductSkuId = AppConfigHelper.getFaceRxProductSkuId();
        String muselyFaceRxProductNightCreamOnlySkuId = AppConfigHelper.getFaceRxProductNightCreamOnlySkuId();

        if (!TextUtils.isEmpty(productId)) {
            if (productId.equals(muselyFaceRxProductId)) {
                return true;
            }
        }

        if (!TextUtils.isEmpty(productSKUId)) {
            if (productSKUId.equals(muselyFaceRxProductSkuId)) {
                return true;
            }
        }

        if (!TextUtils.isEmpty(productSKUId)) {
            if (productSKUId.equals(muselyFaceRxProductNightCreamOnlySkuId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spot match on the configured product id or SKU id; empty ids never match.
     */
    @Deprecated
    public static boolean isSpotRx(String productId, String productSKUId) {
        String muselySpotRxProductId = AppConfigHelper.getSpotRxProductId();
        String muselySpotRxProductSkuId = AppConfigHelper.getSpotRxProductSkuId();
        if (!TextUtils.isEmpty(productId)) {
            if (productId.equals(muselySpotRxProductId)) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(productSKUId)) {
            if (productSKUId.equals(muselySpotRxProductSkuId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Neck match on the configured product id or SKU id; empty ids never match.
     */
    @Deprecated
    public static boolean isNeckRx(String productId, String productSKUId) {
        String muselyNeckRxProductId = AppConfigHelper.getNeckRxProductId();
        String muselyNeckRxProductSkuId = AppConfigHelper.getNeckRxProductSkuId();
        if (!TextUtils.isEmpty(productId)) {
            if (productId.equals(muselyNeckRxProductId)) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(productSKUId)) {
            if (productSKUId.equals(muselyNeckRxProductSkuId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Private cream match against the pair RxHelper returns for private-cream. When RxHelper has
     * no pair, nothing matches.
     */
    public static boolean isPrivateCream(String productId, String productSKUId) {
        Pair<String, String> ids = RxHelper.getRxProductAndSkuIds("private-cream");
        if (ids != null) {
            if (!TextUtils.isEmpty(productId)) {
                if (productId.equals(ids.first)) {
                    return true;
                }
            }
            if (!TextUtils.isEmpty(productSKUId)) {
                if (productSKUId.equals(ids.second)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Launches the category feed for the few types that have a category page. Other types launch
     * nothing.
     */
    public static void openRxProductCategoryFeedPage(Context context, String rxType,Bundle extra,int requestCode) {
        Class<? extends Fragment> fragmentClass = getRxProductCategoryFeedPageFragmentClass(rxType);
        if (fragmentClass != null) {
            IntentManager.CommonFragment.launchFragmentIntent(context, fragmentClass, extra, requestCode);
        }
    }

    /**
     * Accepts display names in exact case and compact codes in any case. Dark Spots and DARKSPOTS
     * both reach the dark spots page, but dark spots in lower case reaches nothing.
     */
    public static Class<? extends Fragment> getRxProductCategoryFeedPageFragmentClass(String rxType) {
        if ("Dark Spots".equals(rxType) || "darkspots".equalsIgnoreCase(rxType)) {
            return DarkSpotsCategoryFragment.class;
        } else if ("Anti Aging".equals(rxType) || "antiaging".equalsIgnoreCase(rxType)) {
            return AntiAgingCategoryFragment.class;
        } else if ("Rosacea".equals(rxType) || "rosacea".equalsIgnoreCase(rxType)) {
            return RosaceaCategoryFragment.class;
        } else if ("Hair".equals(rxType) || "hairloss".equalsIgnoreCase(rxType)) {
            return HairLossCategoryFragment.class;
        }
        return null;
    }

    /**
     * Resolves the product to a type through getRxTypeByProduct and opens that type's feed. An
     * unresolved product gives an empty type, which opens the main Rx feed.
     */
    public static void openRxProductFeed(Context context, String productId, String skuId) {
        String rxType = getRxTypeByProduct(productId, skuId);
        openRxProductFeedPage(context, rxType);
    }

    /**
     * Three routes. Outside the home screen it restarts the main page on the shop tab, with Rx set
     * to the type (or Rx when the type is empty) and buy set to the auto-buy flag. Inside home
     * with auto-buy, it adds the type's product ids and opens the zip-code page in
     * questionnaire-first mode or the cart otherwise. Inside home without auto-buy, it opens the
     * feed.
     */
    public static void buyRxProductNew(Context context, String rxType, Bundle extra, boolean isInHome, boolean needBuyAutomatically){
        if (!isInHome) {
            Intent intent = IntentManager.MainPage.generateMainIntent(context);
            if (extra != null) {
                intent.putExtras(extra);
            }
            intent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP);
            intent.putExtra("Rx", TextUtils.isEmpty(rxType) ? "Rx" : rxType);
            intent.putExtra("buy", needBuyAutomatically);
            context.startActivity(intent);
        } else if (needBuyAutomatically) {
            if (extra == null) {
                extra = new Bundle();
            }
            RxHelper.putRxProductIds(extra, rxType);
            if (AppConfigHelper.isQuestionnaireFirstMode()) {
                IntentManager.CommonFragment.launchFragmentIntent(context, FaceRxPurchaseZipCodeFragment.class, extra, 0);
            } else {
                IntentManager.FaceRx.openFaceRxShoppingCart(context, extra, 0);
            }
        } else {
            openRxProductFeedPage(context, rxType);
        }
    }


    /**
     * Puts the non-empty product and SKU ids in the bundle next to the resolved type, so the next
     * screen gets the exact product that was chosen.
     */
    public static void buyRxProduct(Context context, String productId, String skuId, boolean isInHome, boolean needBuyAutomatically) {
        String rxType = getRxTypeByProduct(productId, skuId);
        Bundle extra = new Bundle();
        if (!TextUtils.isEmpty(productId)) {
            extra.putString(Constants.INTENT_PRODUCT_ID, productId);
        }
        if (!TextUtils.isEmpty(skuId)) {
            extra.putString(Constants.INTENT_SKU_ID, skuId);
        }

        buyRxProductNew(context, rxType, extra, isInHome, needBuyAutomatically);
    }

    /**
     * An empty type matches no product group, so this opens the main Rx feed.
     */
    public static void openRxMainFeedPage(Context context) {
        openRxProductFeedPage(context, "");
    }

    /**
     * @param context Context
     */
    public static void openRxProductFeedPage(Context context, String rxType) {
        // Uses the newer feed pages with request code 0, so an unknown type still opens the main
        // feed.
        openRxProductFeedPageForResults(context, rxType, null, 0, true);
    }

    public static void openRxProductFeedPageForResults(Context context, String rxType, Bundle extra, int requestCode, boolean fro5) {
        if (extra == null) {
            extra = new Bundle();
        }
        // Pill types of rosacea and hair share a page with their cream types. The hashtag=pill
        // extra added here is the only thing that tells them apart.
        if (isRosaceaPillType(rxType) || isHairPillType(rxType)) {
            extra.putString("hashtag", "pill");
        }
        Class<? extends Fragment> fragmentClass = getRxProductFeedPageFragmentClass(rxType, fro5);
        if (fragmentClass != null) {
            IntentManager.CommonFragment.launchFragmentIntent(context, fragmentClass, extra, requestCode);
        }
    }

    /**
     * Checks run in a fixed order and the first match wins. An unknown non-empty type logs and
     * shows a debug toast. After that, fro5 chooses between the main Rx feed and null, and a null
     * class makes the open helpers do nothing.
     */
    public static Class<? extends Fragment> getRxProductFeedPageFragmentClass(String rxType, boolean fro5) {
        if (isFaceRxType(rxType)) {
            return FaceRxFeed5Fragment.class;
        } else if (isSpotRxType(rxType)) {
            return SpotFeed5Fragment.class;
        } else if (isNeckRxType(rxType)) {
            return NeckFeed5Fragment.class;
        } else if (isSpotPeelType(rxType)) {
            return PeelFeed5Fragment.class;
        } else if (isPrivateCreamType(rxType)) {
            return PrivateCreamFeed5Fragment.class;
        } else if (isRosaceaType(rxType) || isRosaceaPillType(rxType)) {
            return RedSetFeed5Fragment.class;
        } else if (isHairLossType(rxType) || isHairPillType(rxType)) {
            return HairLossFeed5Fragment.class;
        } else if (isBodyCreamType(rxType)) {
            return BodyCreamFeed5Fragment.class;
        }
        if (!TextUtils.isEmpty(rxType)) {
            LogUtils.d("MuselyHelper", "Unknown Rx product feed:" + rxType);
            TrusperUtils.showDebugToast("Rx product " + rxType + " tbd.");
        }
        return fro5 ? RxFeed5MainFragment.class : null;
    }

    /**
     * Always asks with fro5 true, so the fragment class is never null.
     */
    public static Intent getRxProductFeedPageIntent(Context context, String rxType) {
        Class<? extends Fragment> fragment = getRxProductFeedPageFragmentClass(rxType, true);
        return IntentManager.CommonFragment.generateFragmentIntent(context, fragment, null);
    }

    @Deprecated
    public static Intent getOldRxProductFeedPageIntent(Context context, String rxType) {
        if (isFaceRxType(rxType)) {
            return IntentManager.CommonFragment.generateFragmentIntent(context, FaceRxFeed2Fragment.class, null);
        } else if (isSpotRxType(rxType)) {
            return IntentManager.CommonFragment.generateFragmentIntent(context, SpotFeedFragment.class, null);
        } else if (isNeckRxType(rxType)) {
            return IntentManager.CommonFragment.generateFragmentIntent(context, NeckProductFeedFragment.class, null);
        } else if (isSpotPeelType(rxType)) {
            return IntentManager.CommonFragment.generateFragmentIntent(context, SpotPeelFeedFragment.class, null);
        } else if (isPrivateCreamType(rxType)) {
            return IntentManager.CommonFragment.generateFragmentIntent(context, PrivateCreamFeedFragment.class, null);
        } else if (isRosaceaType(rxType)) {
            return IntentManager.CommonFragment.generateFragmentIntent(context, RedSetFeed5Fragment.class, null);
        } else if (isHairLossType(rxType)) {
            return IntentManager.CommonFragment.generateFragmentIntent(context, HairLossFeed5Fragment.class, null);
        }
        return IntentManager.CommonFragment.generateFragmentIntent(context, RxFeedFragment.class, null);
    }

    @Deprecated
    public static void completeVisit(Context context, HeyDocVisit visit, String from) {
        Bundle extra = new Bundle();
        extra.putString("from", from);
    }

    /**
     * Routes a doctor visit to its next unfinished step. The data bundle starts from extra; then
     * from, visitId, the visit object and noProgress overwrite any keys with the same names.
     * visitIdsStr from the merged ids is added only when extra did not already bring one.
     */
    public static void completeTeaDoctorVisit(Context context, TeaDocVisitData teaVisit, String from, Bundle extra) {
        if (context == null || teaVisit == null) {
            return;
        }
        Bundle data = new Bundle();
        if (extra != null) {
            data.putAll(extra);
        }
        if (!TextUtils.isEmpty(from)) {
            data.putString("from", from);
        }
        data.putString("visitId", String.valueOf(teaVisit.getI()));
        data.putSerializable("teaVisit", teaVisit);
        data.putBoolean("noProgress", true);
        String mvi = teaVisit.getMergedVisitIdsStr();
        if (!TextUtils.isEmpty(mvi) && !data.containsKey("visitIdsStr")) {
            data.putString("visitIdsStr", mvi);
        }

        List<TeaDocQuestData> qtd = teaVisit.getQtd();
        if (qtd != null && !qtd.isEmpty()) {
            // Sorted so that the lowest type priority is handled first. The sort reorders the list
            // object the visit returned.
            Collections.sort(qtd, (q0, q1) -> q0.getTypePriority() - q1.getTypePriority());
            for (TeaDocQuestData questData : qtd) {
                // Only unfinished steps count. Address, consent and payment steps, and unknown
                // types, are passed over. The first questionnaire step (qn or bq) or asset step
                // (as) opens its page and ends the method.
                if (!questData.isF()) {
                    String qType = questData.getTp();
                    if ("ad".equalsIgnoreCase(qType)) {
                        TrusperUtils.showDebugToast("Need to complete TeaDoctor Address.");
                        continue;
                    } else if ("co".equalsIgnoreCase(qType)) {
                        continue;
                    } else if ("qn".equalsIgnoreCase(qType) || "bq".equalsIgnoreCase(qType)) {
                        IntentManager.CommonFragment.launchFragmentIntent(context, TeaDocQuestionnairesFragment.class, data, 0);
                        return;
                    } else if ("as".equalsIgnoreCase(qType)) {
                        IntentManager.FaceRx.uploadFaceRxPhotos(context, data, 0, true);
                        return;
                    } else if ("pm".equalsIgnoreCase(qType)) {
                        TrusperUtils.showDebugToast("Need to buy.");
                        continue;
                    }
                }
            }
        }

        // Reached when no unfinished questionnaire or asset step remains. The prescription page
        // then opens with the same data bundle.
        IntentManager.FaceRx.viewPrescriptionPage(context, data);
    }

    /**
     * Shows a progress indicator and loads one prescription. A Prescription result is set on
     * runnable0 before it runs, a failure runs runnable1 after the base handling, and the
     * indicator is dismissed when the call finishes. A successful response of any other type runs
     * neither.
     */
    public static void checkIfHasPrescription(Context context, String prescriptionId, LoginRunnable runnable0, Runnable runnable1) {
        TrusperUtils.showEmptyProgress(context);
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(prescriptionId)
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, final Object resultObj) {
                        if (resultObj instanceof Prescription) {
                            Prescription prescription = (Prescription) resultObj;
                            if (runnable0 != null) {
                                runnable0.setObj(prescription);
                                runnable0.run();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, final Object resultObj) {
                        super.onFailed(result, resultObj);
                        if (runnable1 != null) {
                            runnable1.run();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object o) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Runs runnable0 only with a working doctor-service session. The stored token is checked
     * first, and an invalid one opens the login popup. Otherwise the current user is fetched,
     * saved to preferences, and set as the object of runnable0 when it is a LoginRunnable.
     */
    public static void doWithValidHeyDoctorToken(final BasicActivity activity, int requestCode,
                                                 final Runnable runnable0, final Runnable runnable1) {
        if (!checkDoctorTokenValid(activity, requestCode, runnable0, runnable1)) {
            return;
        }

        ApiFactory.getTeaDoctorApi().getCurrentUser().enqueue(new BasicHttpResultResponseCallback() {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                super.onSucceed(result, resultObj);
                // A successful response that is not user data runs nothing, so runnable0 only ever
                // sees a saved user.
                if (resultObj instanceof TeaDocUserData) {
                    TeaDocUserData userData = (TeaDocUserData) resultObj;

                    TaUserPreference.getInstance(ChajiApplication.getInstance()).saveTeaDoctorUser(userData);
                    if (runnable0 != null) {
                        if (runnable0 instanceof LoginRunnable) {
                            ((LoginRunnable) runnable0).setObj(resultObj);
                        }
                        runnable0.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                super.onFailed(result, resultObj);
                // A 401 means the server rejected the stored token, so the login popup opens with
                // the same runnables, and runnable0 runs from the popup's OK result. Other
                // failures run neither runnable.
                if (result != null && result.resultCode == 401) {
                    MuselyHelper.showHeyDoctorLoginPopup(activity, requestCode, runnable0, runnable1);
                }
            }
        });
    }

    /**
     * Local check only. When the stored token is invalid it opens the login popup and returns
     * false, so the caller stops.
     */
    public static boolean checkDoctorTokenValid(BasicActivity activity, int requestCode,
                                     Runnable runnable0, Runnable runnable1) {
        if (!TaUserPreference.getInstance(activity).isTeaDoctorTokenValid()) {
            MuselyHelper.showHeyDoctorLoginPopup(activity, requestCode, runnable0, runnable1);
            return false;
        }
        return true;
    }

    public static void doWithBoughtFaceRx(BasicActivity activity,int requestCode,
                                          final LoginRunnable boughtRunnable,
                                          final LoginRunnable notBoughtRunnable) {
        doWithBoughtFaceRx(activity, requestCode, boughtRunnable, notBoughtRunnable, true);
    }

    /**
     * Wraps the prescription check in runnable0, so the same check runs either at once with a
     * valid token or after the login popup returns OK. A cancelled login runs notBoughtRunnable.
     */
    public static void doWithBoughtFaceRx(BasicActivity activity,int requestCode,
                                          final LoginRunnable boughtRunnable,
                                          final LoginRunnable notBoughtRunnable,boolean includeClosed) {
        Runnable runnable0 = () -> {
            checkHaveBoughtRxProduct(activity, null, boughtRunnable, notBoughtRunnable, includeClosed);
        };
        if (!checkDoctorTokenValid(activity, requestCode, runnable0, notBoughtRunnable)) {
            return;
        }
        runnable0.run();
    }

    public static void showNoPrescriptionPopup(Context context, View anchorView, String rxType) {
        NoPrescriptionPopup popup = new NoPrescriptionPopup(context);
        // An empty type leaves the popup's default text in place.
        if (!TextUtils.isEmpty(rxType)) {
            popup.setRxType(rxType);
        }
        popup.show(anchorView);
    }

    public static void showNoPrescriptionPopup(Context context, View anchorView, int type) {
        NoPrescriptionPopup popup = new NoPrescriptionPopup(context);
        // Non-positive types keep the popup's default type.
        if (type > 0) {
            popup.setType(type);
        }
        popup.show(anchorView);
    }

    public static void checkHaveBoughtRxProduct(final BasicActivity activity, String rxType,
                                                final LoginRunnable boughtRunnable,
                                                final LoginRunnable notBoughtRunnable) {
        checkHaveBoughtRxProduct(activity, rxType, boughtRunnable, notBoughtRunnable, true);
    }

    /**
     * Loads the doctor user's prescriptions, filtered by the type's product id when RxHelper knows
     * one. With includeClosed false, the call is swapped for the latest-prescription-per-product
     * endpoint with sort=ACTIVE. The first Call object is then only created, never enqueued, so
     * just one request goes out.
     */
    public static void checkHaveBoughtRxProduct(final BasicActivity activity, String rxType,
                                                final LoginRunnable boughtRunnable,
                                                final LoginRunnable notBoughtRunnable, boolean includeClosed) {
        TaUserPreference preferences = TaUserPreference.getInstance(activity);
        String userId = String.valueOf(preferences.getTeaDoctorUserId());

        HashMap<String, String> rules = new HashMap<>();
        rules.put("size", Constants.MAX_PAGE_SIZE_STR);
        if (!TextUtils.isEmpty(rxType)) {
            String pid = RxHelper.getRxProductId(rxType);
            if (!TextUtils.isEmpty(pid)) {
                rules.put("productId", pid);
            }
        }
        Call<MarketPlaceHttpResponseResult> getPrescriptionsCall = ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(userId, rules);
        if (!includeClosed) {
            rules.put("sort", "ACTIVE");
            getPrescriptionsCall = ApiFactory.getTeashopApi(FaceRXApiService.class).getLatestPrescriptionsPerProduct(userId, rules);
        }
        getPrescriptionsCall.enqueue(new BasicHttpResultResponseCallback(activity) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                // Any non-empty list counts as bought and goes to boughtRunnable as its object. An
                // empty list or a non-list result goes to notBoughtRunnable, which first takes
                // state from boughtRunnable through copyFrom. With no notBoughtRunnable, the
                // no-prescription popup opens on the content view instead.
                boolean b = false;
                if (resultObj instanceof List) {
                    List<Prescription> prescriptions = (List<Prescription>) resultObj;
                    b = !prescriptions.isEmpty();
                }
                if (b) {
                    if (boughtRunnable != null) {
                        boughtRunnable.setObj(resultObj);
                        boughtRunnable.run();
                    }
                } else {
                    if (notBoughtRunnable != null) {
                        if (boughtRunnable != null) {
                            notBoughtRunnable.copyFrom(boughtRunnable);
                        }
                        notBoughtRunnable.run();
                    } else {
                        MuselyHelper.showNoPrescriptionPopup(activity, activity.findViewById(android.R.id.content), rxType);
                    }
                }
            }
            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                super.onFailed(result, resultObj);
                // Failure shows the error dialog and runs neither runnable.
                TrusperUtils.showApiFailedDialog(activity, "connect failed.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object o) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Opens the doctor login screen for a result and registers how that result is handled. A
     * negative request code becomes 100. The handler is stored in the activity's result callback
     * array under that code and replaces any handler already there, so two pending popups need
     * different codes.
     */
    public static void showHeyDoctorLoginPopup(final BasicActivity activity, int requestCode,
                                               final Runnable runnable0, final Runnable runnable1) {
        if (requestCode < 0) {
            requestCode = 100;
        }
        if (activity != null) {
            TrusperUtils.dismissProgress();

            final int REQUEST_CODE = requestCode;
            activity.resultCallbackSparseArray.put(REQUEST_CODE, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == REQUEST_CODE) {
                        // RESULT_OK runs runnable0 and then queues the post-login work with
                        // fetch=true. RESULT_CANCELED runs runnable1. Any other result code runs
                        // nothing.
                        if (resultCode == Activity.RESULT_OK) {
                            if (runnable0 != null) {
                                runnable0.run();
                            }
                            Intent fetchIntent = new Intent();
                            fetchIntent.putExtra("fetch", true);
                            LoginSucceedIntentService.enqueueWork(activity, fetchIntent);
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            if (runnable1 != null) {
                                runnable1.run();
                            }
                        }
                    }
                }
            });
            Intent intent = new Intent(activity, HeyDoctorLoginPopupActivity.class);
            // When app config requires login before the main page, the email login screen with
            // teadoc=true replaces the doctor login screen.
            if (AppConfigHelper.needLoginBeforeMainPage()) {
                intent = new Intent(activity, EmailLoginPopupActivity.class);
                intent.putExtra("teadoc", true);
            }
            // A LoginRunnable's extra bundle is forwarded to the login screen.
            if (runnable0 instanceof LoginRunnable) {
                Bundle extra = ((LoginRunnable) runnable0).getExtra();
                if (extra != null) {
                    intent.putExtras(extra);
                }
            }
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Finds the user's doctor visits for a type and fills the TeaDocRunnable fields before running
     * it. The list call carries the type as sc, and its callback is given a lambda that repeats
     * this whole method. The first visit in the returned list is treated as the current one.
     */
    public static void checkTeaDocAvailableVisit(final BasicActivity activity, final String rxType, final TeaDocRunnable teaDocRunnable) {
        final String rxCode = getRxCode(rxType);
        HashMap<String, String> rules = new HashMap<>();
        rules.put("sc", rxCode);
        ApiFactory.getTeaDoctorApi().getMyVisitList(rules).enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, () -> {
            checkTeaDocAvailableVisit(activity, rxType, teaDocRunnable);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof TeaDocVisitDataList) {
                    TeaDocVisitDataList teaDocVisitDataList = (TeaDocVisitDataList) resultObj;
                    List<TeaDocVisitData> visitDataList = teaDocVisitDataList.getList();
                    // With no runnable there is no one to report to, so only the progress
                    // indicator is dismissed.
                    if (teaDocRunnable == null) {
                        TrusperUtils.dismissProgress();
                        return;
                    }
                    // No visits: both visit fields are cleared and the runnable runs without any
                    // prescription lookup.
                    if (visitDataList == null || visitDataList.isEmpty()) {
                        teaDocRunnable.firstVisit = null;
                        teaDocRunnable.firstUnLinkedVisit = null;
                        teaDocRunnable.run();
                        return;
                    }

                    TeaDocVisitData firstVisit = visitDataList.get(0);
                    teaDocRunnable.firstVisit = firstVisit;
                    teaDocRunnable.firstUnLinkedVisit = null;

                    // With checkPrescription set, the prescriptions are loaded to compute canBuy,
                    // the first and the first non-closed matching prescription, and whether the
                    // first visit is already linked to one. Without it, the runnable runs with
                    // firstVisit set and firstUnLinkedVisit null.
                    if (teaDocRunnable.checkPrescription) {
                        final long doctorId;
                        // The doctor-service user id is preferred. When it is not positive, the
                        // app user id is used instead.
                        long teaDocId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
                        if (teaDocId > 0) {
                            doctorId = teaDocId;
                        } else {
                            doctorId = TrusperUtils.getUserInfo(activity).getId();
                        }
                        HashMap<String, String> rules = new HashMap<>();
                        rules.put("size", Constants.MAX_PAGE_SIZE_STR);
                        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(doctorId), rules)
                                .enqueue(new BasicHttpResultResponseCallback(activity) {
                                    @Override
                                    public void onSucceed(HttpResponseResult result, final Object resultObj) {
                                        if (resultObj instanceof List) {
                                            List<Prescription> prescriptions = (List<Prescription>) resultObj;
                                            // The full server list is cached in the prescription
                                            // view model before filtering, so other screens see
                                            // every type's prescriptions.
                                            MuselyHelper.setLatestRxPrescription(prescriptions);
                                            boolean canBuy = true;
                                            if (!prescriptions.isEmpty()) {
                                                canBuy = true;

                                                ArrayList<Prescription> tempPrescriptions = new ArrayList<>();
                                                // Prescriptions without an external id are ignored.
                                                // A match needs the prescription's type to equal
                                                // fixRxType of the requested type, ignoring case.
                                                // For Spot Cream that is spot-rx, so a prescription
                                                // typed spot-rx matches but one typed Spot Cream
                                                // does not.
                                                for (Prescription pp : prescriptions) {
                                                    if (TextUtils.isEmpty(pp.getExternalId())) {
                                                        continue;
                                                    }
                                                    boolean canBuyNew = pp.canBuyNew();
                                                    String prrType = pp.getRxType();
                                                    if (!TextUtils.isEmpty(prrType)
                                                            && prrType.equalsIgnoreCase(MuselyHelper.fixRxType(rxType))) {
                                                        tempPrescriptions.add(pp);
                                                        if (teaDocRunnable.firstPrescription == null) {
                                                            teaDocRunnable.firstPrescription = pp;
                                                        }
                                                        if(teaDocRunnable.firstNonClosedPrescription == null
                                                                && !pp.isClosed()) {
                                                            teaDocRunnable.firstNonClosedPrescription = pp;
                                                        }
                                                        // One matching prescription that cannot be bought
                                                        // again makes canBuy false for the whole type.
                                                        if (!canBuyNew) {
                                                            canBuy = false;
                                                        }
                                                        // A matching prescription whose external id equals
                                                        // the first visit's id links that visit, and it is
                                                        // then not offered as unlinked.
                                                        if(firstVisit != null
                                                                && pp.getExternalId().equals(String.valueOf(firstVisit.getI()))) {
                                                            teaDocRunnable.isVisitLinked = true;
                                                            teaDocRunnable.firstUnLinkedVisit = null;
                                                        }
                                                    }
                                                }
                                                // The prescriptions field is set only when the
                                                // server list was non-empty. Otherwise it keeps
                                                // whatever the runnable already held.
                                                teaDocRunnable.prescriptions = tempPrescriptions;
                                            }
                                            teaDocRunnable.canBuy = canBuy;
                                            // An unlinked first visit is offered for reuse unless
                                            // it is already paid.
                                            if (!teaDocRunnable.isVisitLinked) {
                                                teaDocRunnable.firstUnLinkedVisit = teaDocRunnable.firstVisit;
                                            }
                                            if (teaDocRunnable.firstUnLinkedVisit != null && teaDocRunnable.firstUnLinkedVisit.isPaid()) {
                                                teaDocRunnable.firstUnLinkedVisit = null;
                                            }
                                            teaDocRunnable.run();
                                        }
                                    }

                                    @Override
                                    public void onFailed(HttpResponseResult result, final Object resultObj) {
                                        // Failure shows the error dialog and does not run the
                                        // runnable.
                                        TrusperUtils.showApiFailedDialog(activity, "connect failed.", result);
                                    }

                                    @Override
                                    public void onFinish(HttpResponseResult result, Object o) {
                                        TrusperUtils.dismissProgress();
                                    }
                                });
                    } else {
                        teaDocRunnable.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                TrusperUtils.dismissProgress();
                super.onFailed(result, resultObj);
            }
        });
    }

    /**
     * Decides, after checkTeaDocAvailableVisit, whether the user may start a purchase. No visit at
     * all runs runnable0 with a null object. With prescription checking, a buyable type runs
     * runnable0 with the unlinked visit and puts the first prescription in obj0. Otherwise the
     * first prescription is published to the view model and routed by its status.
     */
    public static void getFirstUnlinkedTeaDocVisit(final BasicActivity activity, final String rxType,
                                                   final LoginRunnable runnable0, final LoginRunnable runnable1, boolean finish) {
        checkTeaDocAvailableVisit(activity, rxType, new TeaDocRunnable() {
            @Override
            public void run() {
                super.run();
                if (firstVisit == null) {
                    if (runnable0 != null) {
                        runnable0.setObj(null);
                        runnable0.run();
                    }
                } else if (checkPrescription) {
                    boolean needShowAllPrescriptions = false;
                    // When more than one matching prescription exists and the first is rejected or
                    // closed, the already-bought popup is told to show the whole list.
                    if (prescriptions != null && prescriptions.size() > 1
                            && (prescriptions.get(0).isRejected() || prescriptions.get(0).isClosed())) {
                        needShowAllPrescriptions = true;
                    }
                    if (canBuy) {
                        if (runnable0 != null) {
                            runnable0.setObj(firstUnLinkedVisit);
                            runnable0.obj0 = firstPrescription;
                            runnable0.run();
                        }
                    } else {
                        if (firstPrescription != null) {
                            SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).setValue(firstPrescription);
                            String toPrescriptionId = firstPrescription.getExternalId();
                            // A NEW prescription sends the user back into the visit flow. Other
                            // statuses go to runnable1, which returns without finishing the
                            // activity, or else to the already-bought popup, which prefers the
                            // first non-closed prescription's id.
                            if ("NEW".equalsIgnoreCase(firstPrescription.getStatus())) {
                                MuselyHelper.completeTeaDoctorVisit(activity, firstVisit, "", null);
                            } else if (runnable1 != null) {
                                runnable1.setObj(firstPrescription);
                                runnable1.run();
                                return;
                            } else {
                                Bundle extra = new Bundle();

                                if(firstNonClosedPrescription != null) {
                                    try{
                                        toPrescriptionId = firstNonClosedPrescription.getExternalId();
                                    }catch (NumberFormatException e) {

                                    }
                                }

                                extra.putString("rxType", rxType);
                                extra.putBoolean("toList", needShowAllPrescriptions);
                                MuselyHelper.showAlreadyBoughtPopup(activity, rxType, toPrescriptionId, extra);
                            }
                            // finish closes the calling activity only after the NEW route and the
                            // popup route.
                            if (finish) {
                                activity.finish();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Newer flow. It first asks checkIfCanBuy, with renewals not counted, whether the type is
     * buyable, then loads the unpaid visits for the type. runnable0 receives the first unpaid
     * visit; with none, it runs holding whatever object it already had. When the type is not
     * buyable, checkIfCanBuy passes the matching prescriptions to runnable1.
     */
    public static void getFirstUnlinkedTeaDocVisitNew(final BasicActivity activity, final String rxType,
                                                   final LoginRunnable runnable0, final LoginRunnable runnable1) {
        MuselyHelper.checkIfCanBuy(activity, rxType, false, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                HashMap<String, String> rules = new HashMap<>();
                rules.put("sc", getRxCode(rxType));
                MuselyHelper.getAvailableVisits(activity, rules, new MuselyHelper.UnLinkVisitFilter(), new LoginRunnable() {
                    @Override
                    public void run() {
                        if (runnable0 != null) {
                            if (getObj() instanceof List) {
                                ArrayList<TeaDocVisitData> tempVisits = (ArrayList<TeaDocVisitData>) getObj();
                                if(!tempVisits.isEmpty()) {
                                    runnable0.setObj(tempVisits.get(0));
                                }
                            }
                            runnable0.run();
                        }
                    }
                });
            }
        }, runnable1);
    }

    /**
     * Opens the already-bought popup for an e-gift redemption. The offering index goes under TYPE,
     * and the prescription's external id goes in as visitId when it has one.
     */
    public static void showAlreadyBoughtPopupForRedeemEGiftCard(Context context, int offeringIndex, Prescription prescription, Bundle extra) {
        if (extra == null) {
            extra = new Bundle();
        }
        if (prescription != null && !TextUtils.isEmpty(prescription.getExternalId())) {
            extra.putString("visitId", prescription.getExternalId());
        }
        extra.putInt(Constants.TYPE, offeringIndex);
        IntentManager.CommonFragment.launchPopupFragmentIntent(context, FaceRxAlreadyBoughtPopupFragment.class, extra, 0);
    }

    /**
     * rxType and visitId are added only when non-empty, so same-named values already in extra are
     * otherwise kept.
     */
    public static void showAlreadyBoughtPopup(Context context, String rxType, String visitId, Bundle extra) {
        if (extra == null) {
            extra = new Bundle();
        }
        if (!TextUtils.isEmpty(rxType)) {
            extra.putString("rxType", rxType);
        }
        if (!TextUtils.isEmpty(visitId)) {
            extra.putString("visitId", visitId);
        }
        IntentManager.CommonFragment.launchPopupFragmentIntent(context, FaceRxAlreadyBoughtPopupFragment.class, extra, 0);
    }

    /**
     * Loads all prescriptions of the doctor user, records their external ids as linked visit ids,
     * hands the list to callbacks that accept prescriptions, and then looks up the visits. A
     * failure shows a toast and the callback is never called.
     */
    @Deprecated
    public static void checkAllTeaDocAvailableVisits(final BasicActivity activity, final AvailableVisitCallback callback) {
        long teaDocId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        HashMap<String, String> rules = new HashMap<>();
        rules.put("size", Constants.MAX_PAGE_SIZE_STR);
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(teaDocId), rules)
                .enqueue(new BasicHttpResultResponseCallback(activity) {
                    protected HashSet<String> linkedVisitIds = new HashSet<>();

                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        if (resultObj instanceof List) {
                            List<Prescription> prescriptions = (List<Prescription>) resultObj;
                            MuselyHelper.setLatestRxPrescription(prescriptions);
                            // The set belongs to this callback object and is cleared first, so it
                            // holds the ids from this response only.
                            linkedVisitIds.clear();
                            for (Prescription pp : prescriptions) {
                                linkedVisitIds.add(pp.getExternalId());
                            }
                            if (callback instanceof AvailableVisitsAndPrescriptionsCallback) {
                                ((AvailableVisitsAndPrescriptionsCallback) callback).setPrescriptions(prescriptions);
                            }
                            MuselyHelper.checkAllUnlinkedTeaDocVisits(activity, linkedVisitIds, callback);
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        TrusperUtils.showToast("Connect failed.");
                    }
                });
    }

    /**
     * Loads all visits and keeps the first face, spot and neck visit, keyed face-rx, spot-rx and
     * neck-rx. Each visit fills at most one key, checked in that order. The linked id set is
     * passed through unchanged for the callback to use.
     */
    @Deprecated
    protected static void checkAllUnlinkedTeaDocVisits(final BasicActivity activity, final HashSet<String> linkedVisitIds,
                                                       final AvailableVisitCallback callback) {
        HashMap<String, String> rules = new HashMap<>();
        ApiFactory.getTeaDoctorApi().getMyVisitList(rules).enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, () -> {
            checkAllUnlinkedTeaDocVisits(activity, linkedVisitIds, callback);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof TeaDocVisitDataList) {
                    List<TeaDocVisitData> visitDataList = ((TeaDocVisitDataList) resultObj).getList();
                    Map<String, TeaDocVisitData> firstVisits = new HashMap<>();
                    if (visitDataList != null && !visitDataList.isEmpty()) {
                        TeaDocVisitData face = null;
                        TeaDocVisitData spot = null;
                        TeaDocVisitData neck = null;
                        for (TeaDocVisitData visit : visitDataList) {
                            if (visit.isFaceRx() && face == null) {
                                firstVisits.put("face-rx", visit);
                                face = visit;
                                continue;
                            }
                            if (visit.isSpotRx() && spot == null) {
                                firstVisits.put("spot-rx", visit);
                                spot = visit;
                                continue;
                            }
                            if (visit.isNeckRx() && neck == null) {
                                firstVisits.put("neck-rx", visit);
                                neck = visit;
                            }
                        }
                    }
                    // The callback is still called, with an empty map, when there are no visits.
                    if (callback != null) {
                        callback.availableVisits(linkedVisitIds, firstVisits);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObj) {
                TrusperUtils.dismissProgress();
            }
        });
    }


    /**
     * Receives the linked visit ids and the first visit per type key from
     * checkAllUnlinkedTeaDocVisits.
     */
    public interface AvailableVisitCallback {
        public void availableVisits(HashSet<String> linkedVisits, Map<String, TeaDocVisitData> teaDocVisitDataMap);
    }

    /**
     * Callback that also receives the prescription list before the visit lookup. It keeps the
     * first non-closed prescription per type under the same face-rx, spot-rx and neck-rx keys.
     */
    public static abstract class AvailableVisitsAndPrescriptionsCallback implements AvailableVisitCallback {
        protected List<Prescription> prescriptions;
        protected Map<String, Prescription> firstPrescriptions;

        public void setPrescriptions(List<Prescription> prescriptions) {
            this.prescriptions = prescriptions;
            // The map is rebuilt only for a non-empty list; a null or empty list leaves any
            // earlier map in place. Closed prescriptions are skipped, and each prescription fills
            // at most one key.
            if (prescriptions != null && !prescriptions.isEmpty()) {
                firstPrescriptions = new HashMap<>();
                Prescription face = null;
                Prescription spot = null;
                Prescription neck = null;
                for (Prescription prescription : prescriptions) {
                    if (prescription.isClosed()) {
                        continue;
                    }
                    if (prescription.isFaceRx() && face == null) {
                        firstPrescriptions.put("face-rx", prescription);
                        face = prescription;
                        continue;
                    }
                    if (prescription.isSpotRx() && spot == null) {
                        firstPrescriptions.put("spot-rx", prescription);
                        spot = prescription;
                        continue;
                    }
                    if (prescription.isNeckRx() && neck == null) {
                        firstPrescriptions.put("neck-rx", prescription);
                        neck = prescription;
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Decides whether a visit is kept by getAvailableVisits; true keeps it.
     */
    public interface VisitFilterI {
        public boolean filterVisit(TeaDocVisitData teaDocVisitData);
    }

    public static class UnLinkVisitFilter implements VisitFilterI {
        @Override
        public boolean filterVisit(TeaDocVisitData teaDocVisitData) {
            // Keeps non-null visits that are not yet paid.
            return (teaDocVisitData != null && !teaDocVisitData.isPaid());
        }
    }

    /**
     * Loads visits with the page size as n, which a caller rule with the same key overrides, and
     * passes the kept ones to runnable0 as an ArrayList that may be empty. A null activity or
     * runnable returns without a request, and a null filter keeps every visit.
     */
    public static void getAvailableVisits(final BasicActivity activity, HashMap<String, String> rules, final VisitFilterI filterI, final LoginRunnable runnable0) {
        if (activity == null || runnable0 == null) {
            return;
        }
        HashMap<String, String> rules0 = new HashMap<>();
        rules0.put("n", Constants.MAX_PAGE_SIZE_STR);
        if (rules != null && !rules.isEmpty()) {
            rules0.putAll(rules);
        }
        ApiFactory.getTeaDoctorApi().getMyVisitList(rules0).enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, () -> {
            getAvailableVisits(activity, rules, filterI, runnable0);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof TeaDocVisitDataList) {
                    final ArrayList<TeaDocVisitData> availableVisits = new ArrayList<>();
                    TeaDocVisitDataList teaDocVisitDataList = (TeaDocVisitDataList) resultObj;
                    List<TeaDocVisitData> visitDataList = teaDocVisitDataList.getList();
                    if (visitDataList != null && !visitDataList.isEmpty()) {
                        for (TeaDocVisitData teaDocVisitData : visitDataList) {
                            if (filterI != null && !filterI.filterVisit(teaDocVisitData)) {
                                continue;
                            }
                            availableVisits.add(teaDocVisitData);
                        }
                    }
                    if (runnable0 != null) {
                        runnable0.setObj(availableVisits);
                        runnable0.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                TrusperUtils.dismissProgress();
                super.onFailed(result, resultObj);
            }
        });
    }

    public static void getBuyableRxProducts(final Activity activity, final LoginRunnable runnable0) {
        getAllRxProducts(activity, false, runnable0);
    }

    /**
     * Loads the Rx products, sending listAll=true to ask for all of them. With listAll, the
     * rosacea pill product is added to the list when it is absent. Success passes the list to
     * runnable0; failure shows a toast and runs runnable0's failedRunnable when one is set.
     */
    public static void getAllRxProducts(final Activity activity, boolean listAll, final LoginRunnable runnable0) {
        HashMap<String, String> rules = new HashMap<>();
        if(listAll) {
            rules.put("listAll", "true");
        }
        ApiFactory.getTeashopApi(ProductApiService.class).getBuyableRxProductList(rules)
                .enqueue(new BasicHttpResultResponseCallback(activity) {
                    @Override
                    public void onSucceed(HttpResponseResult result, final Object resultObj) {
                        if (resultObj instanceof List) {
                            List<Product> products = (List<Product>) resultObj;
                            if(listAll) {
                                FaceRxProductConfig.addRosaceaPillProductIfAbsent(products);
                            }
                            if (runnable0 != null) {
                                runnable0.setObj(products);
                                runnable0.run();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, final Object resultObj) {
                        TrusperUtils.showToast("connect failed.");
                        if (runnable0 != null && runnable0.failedRunnable != null) {
                            runnable0.failedRunnable.run();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object o) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Runs runnable0 when the buyable product list holds a product of the same type. Otherwise
     * body cream is checked through its product details: a buyable product runs runnable0, an
     * already bought one runs runnable1, and neither case runs nothing. Other types run runnable1.
     * Neither runs when the product response is not a list.
     */
    public static void checkIfCanBuyRx(final BasicActivity activity, final String rxType,
                                       final LoginRunnable runnable0, final LoginRunnable runnable1) {
        getBuyableRxProducts(activity, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if (getObj() instanceof List) {
                    List<Product> products = (List<Product>) getObj();
                    for (Product product : products) {
                        if (isSameRxType(rxType, product.getRxType())) {
                            if (runnable0 != null) {
                                runnable0.run();
                            }
                            return;
                        }
                    }

                    if (isBodyCreamType(rxType)) {
                        String productId = AppConfigHelper.getBodyCreamProductId();
                        MuselyHelper.getProductDetails(activity, productId, new LoginRunnable() {
                            @Override
                            public void run() {
                                super.run();
                                if (getObj() instanceof Product) {
                                    Product product = (Product) getObj();
                                    if (product.canBuy()) {
                                        if (runnable0 != null) {
                                            runnable0.run();
                                        }
                                    } else if(product.haveBought()) {
                                        if (runnable1 != null) {
                                            runnable1.run();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        if (runnable1 != null) {
                            runnable1.run();
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads one product's details and passes the Product to runnable0. An empty id or a null
     * activity sends no request, and failures get only the base callback handling.
     */
    public static void getProductDetails(final BasicActivity activity, final String productId, final LoginRunnable runnable0) {
        if (TextUtils.isEmpty(productId) || activity == null) {
            return;
        }
        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(productId, null).enqueue(new BasicHttpResultResponseCallback(activity) {
            @Override
            public void onSucceed(HttpResponseResult result, final Object resultObj) {
                if (resultObj instanceof Product) {
                    final Product product = (Product) resultObj;
                    if (runnable0 != null) {
                        runnable0.setObj(product);
                        runnable0.run();
                    }
                }
            }
        });
    }

    /**
     * Loads the latest prescription per product for the doctor user, with no filters, caches them
     * in the prescription view model, and passes the list to runnable0.
     */
    public static void getLatestPrescriptionsPerProduct(final Activity activity, final LoginRunnable runnable0) {
        long teaDocId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        HashMap<String, String> rules = new HashMap<>();
        Call<MarketPlaceHttpResponseResult> call = ApiFactory.getTeashopApi(FaceRXApiService.class).getLatestPrescriptionsPerProduct(String.valueOf(teaDocId), rules);
        call.enqueue(new BasicHttpResultResponseCallback(activity) {
            @Override
            public void onSucceed(HttpResponseResult result, final Object resultObj) {
                if (resultObj instanceof List) {
                    List<Prescription> prescriptions = (List<Prescription>) resultObj;
                    setLatestRxPrescription(prescriptions);
                    if (runnable0 != null) {
                        runnable0.setObj(prescriptions);
                        runnable0.run();
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, final Object resultObj) {
                super.onFailed(result, resultObj);
                TrusperUtils.showApiFailedDialog(activity, "connect failed.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object o) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * The first prescription whose service category is the same type goes to runnable0, or opens
     * the already-bought popup when runnable0 is null. With no match, runnable1 runs, or the
     * no-prescription popup opens.
     */
    public static void checkRxPrescription(final Activity activity, final String rxType,
                                           final LoginRunnable runnable0, final LoginRunnable runnable1) {
        getLatestPrescriptionsPerProduct(activity, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if (getObj() instanceof List) {
                    List<Prescription> prescriptions = (List<Prescription>) getObj();
                    for (Prescription pp : prescriptions) {
                        if (isSameRxType(rxType, pp.getRxServiceCategory())) {
                            if (runnable0 != null) {
                                runnable0.setObj(pp);
                                runnable0.run();
                            } else {
                                MuselyHelper.showAlreadyBoughtPopup(activity, rxType, pp.getExternalId(), null);
                            }
                            return;
                        }
                    }

                    if (runnable1 != null) {
                        runnable1.run();
                    } else {
                        MuselyHelper.showNoPrescriptionPopup(activity, activity.findViewById(android.R.id.content), rxType);
                    }
                }
            }
        });
    }


    public static void clickButtonInFeed(BasicActivity activity, String rxType,
                                   LoginRunnable clickBuyButton,
                                   LoginRunnable clickListButton) {
        clickButtonInFeed(activity, rxType, clickBuyButton, clickListButton, null);
    }

    /**
     * @param runnable1 run when the Rx can be bought; a default flow is used when null.
     * @param runnable2 run when the Rx cannot be bought.
     */
    @Deprecated
    public static void clickButtonInFeed(BasicActivity activity, String rxType,
                                   LoginRunnable runnable1,
                                   LoginRunnable runnable2,
                                   Bundle extra) {
        // Handles a feed's buy button. In questionnaire-first mode the start is
        // getFirstUnlinkedTeaDocVisitNew, which leaves the first unpaid visit as the can-buy
        // runnable's object. Otherwise it is checkIfCanBuy, which leaves the matching prescription
        // list there.
        if (activity == null || TextUtils.isEmpty(rxType)) {
            return;
        }

        final LoginRunnable canBuyRunnable = runnable1 != null
                ? runnable1
                : new LoginRunnable() {
            @Override
            public void run() {
                TrusperUtils.dismissProgress();
                // Extras for the following screens start from the type's product ids, plus
                // photoFirst and rxType.
                final Bundle extra0 = RxHelper.putRxProductIds(null, rxType);
                extra0.putBoolean("photoFirst", true);
                extra0.putString("rxType", rxType);
                Runnable runnable0 = () -> {
                    if (AppConfigHelper.isQuestionnaireFirstMode()) {
                        // No reusable visit. With stored age and gender, a visit is created for
                        // the type and its questionnaire opens. A 204 from visit creation, or
                        // missing age and gender, leads to the zip-code page.
                        if (getObj() == null) {
                            if (TaUserPreference.getInstance(activity).hasTeaDoctorAgeAndGenderInfo()) {
                                MuselyHelper.createBulkAndMergeVisits(activity, Arrays.asList(rxType), new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (getObj() instanceof List) {
                                            List<TeaDocVisitData> teaDocVisitDataList = (List<TeaDocVisitData>) getObj();
                                            if (!teaDocVisitDataList.isEmpty()) {
                                                TeaDocVisitData teaDocVisitData = teaDocVisitDataList.get(0);
                                                extra0.putSerializable("teaVisit", teaDocVisitData);
                                                IntentManager.CommonFragment.launchFragmentIntent(activity, TeaDocQuestionnairesFragment.class, extra0, 0);
                                            }
                                        }
                                    }
                                }.setFailedRunnable(new LoginRunnable() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        if (getObj() instanceof MarketPlaceHttpResponseResult) {
                                            MarketPlaceHttpResponseResult result = (MarketPlaceHttpResponseResult)getObj();
                                            if(result.resultCode == 204) {
                                                IntentManager.CommonFragment.launchFragmentIntent(activity, FaceRxPurchaseZipCodeFragment.class, extra0, 0);
                                            }
                                        }
                                    }
                                }));
                            } else {
                                IntentManager.CommonFragment.launchFragmentIntent(activity, FaceRxPurchaseZipCodeFragment.class, extra0, 0);
                            }
                        } else if (getObj() instanceof TeaDocVisitData) {
                            TeaDocVisitData teaVisit = (TeaDocVisitData)getObj();
                            SingleViewModelProviders.ofViewModel(TeaDocVisitListViewModel.class).setValue(teaVisit);
                            TaUserPreference.getInstance(ChajiApplication.getInstance()).saveLatestVisitId(teaVisit.getI());
                            if (teaVisit.isQuestionnaireQuestFinished()) {
                                extra0.putString("visitId", String.valueOf(teaVisit.getI()));
                                if(AppConfigHelper.isPhotosBeforeCart() && !teaVisit.isAssetQuestFinished()) {
                                    IntentManager.FaceRx.uploadFaceRxPhotos(activity, extra0, 0, true);
                                } else {
                                    IntentManager.FaceRx.openFaceRxShoppingCart(activity, extra0, 0);
                                }
                            } else {
                                // Consent is sent without waiting for the answer. A merged visit
                                // is first recreated through createBulkAndMergeVisits before its
                                // questionnaire opens; an unmerged one opens its questionnaire
                                // directly.
                                if(!teaVisit.isConsentQuestFinished()) {
                                    RequestBody body = ApiServiceHelper.createTextBody("1");
                                    ApiFactory.getTeaDoctorApi().giveConsent(body).enqueue(new BasicHttpResultResponseCallback(activity));
                                }
                                extra0.putString("visitId", String.valueOf(teaVisit.getI()));
                                if(!teaVisit.hasMerged()) {
                                    extra0.putSerializable("teaVisit", teaVisit);
                                    IntentManager.CommonFragment.launchFragmentIntent(activity, TeaDocQuestionnairesFragment.class, extra0, 0);
                                } else {
                                    MuselyHelper.createBulkAndMergeVisits(activity, Arrays.asList(MuselyHelper.getRxCode(rxType)), new LoginRunnable() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            if (getObj() instanceof List) {
                                                List<TeaDocVisitData> teaDocVisitDataList = (List<TeaDocVisitData>) getObj();
                                                if (!teaDocVisitDataList.isEmpty()) {
                                                    TeaDocVisitData teaDocVisitData = teaDocVisitDataList.get(0);
                                                    extra0.putSerializable("teaVisit", teaDocVisitData);
                                                    IntentManager.CommonFragment.launchFragmentIntent(activity, TeaDocQuestionnairesFragment.class, extra0, 0);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        IntentManager.FaceRx.openFaceRxShoppingCart(activity, extra0, 0);
                    }
                };

                // Face and spot types first pass through the add-on bundle page, launched with
                // request code 500. Only an OK result continues, with the page's result extras
                // merged into the bundle. Other types continue at once.
                if (isFaceRxType(rxType) || isSpotRxType(rxType)) {
                    activity.addOnActivityResultCallback(500, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                Bundle bundle = data.getExtras();
                                if (bundle != null && !bundle.isEmpty()) {
                                    extra0.putAll(bundle);
                                }
                                runnable0.run();
                            }
                        }
                    });
                    IntentManager.CommonFragment.launchFragmentIntent(activity, IntentManager.CommonFragment.getAddCleanserAndDayCreamBundleFragmentPageClass(), extra0, 500);
                } else {
                    runnable0.run();
                }
            }
        };

        // The progress shown here is dismissed by the runnables or callbacks further down the
        // chain.
        TrusperUtils.showEmptyProgress(activity);
        if(AppConfigHelper.isQuestionnaireFirstMode()) {
            MuselyHelper.getFirstUnlinkedTeaDocVisitNew(activity, rxType, canBuyRunnable, runnable2);
        } else {
            MuselyHelper.checkIfCanBuy(activity, rxType, false, canBuyRunnable, runnable2);
        }
    }

    /**
     * Newer buy-button flow. The can-buy step merges the caller's extra, creates or merges visits
     * for every type in the extra's rxTypes list plus this type, and routes by the first visit
     * returned. The cannot-buy step defaults to checkRxPrescription, opening prescription details
     * only when extra sets prescriptionDetails.
     */
    public static void clickButtonInFeedNew(BasicActivity activity, String rxType,
                                         LoginRunnable runnable1,
                                         LoginRunnable runnable2,
                                         Bundle extra) {
        if (activity == null || TextUtils.isEmpty(rxType)) {
            return;
        }

        final LoginRunnable canBuyRunnable = runnable1 != null
                ? runnable1
                : new LoginRunnable() {
            @Override
            public void run() {
                TrusperUtils.dismissProgress();
                final Bundle extra0 = RxHelper.putRxProductIds(null, rxType);
                // Types from extra come first and the current type is appended once, so a type
                // that is already listed is not duplicated.
                List<String> rxTypeList = new ArrayList<>();
                if(extra != null) {
                    extra0.putAll(extra);
                    ArrayList<String> rxTypes = (ArrayList<String>)extra.getSerializable("rxTypes");
                    if (rxTypes != null) {
                        rxTypeList.addAll(rxTypes);
                    }
                }
                if (!rxTypeList.contains(rxType)) {
                    rxTypeList.add(rxType);
                }
                extra0.putBoolean("photoFirst", true);
                extra0.putString("rxType", rxType);
                LoginRunnable runnable0 =  new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        if (getObj() instanceof List) {
                            List<TeaDocVisitData> teaDocVisitDataList = (List<TeaDocVisitData>) getObj();
                            if (!teaDocVisitDataList.isEmpty()) {
                                TeaDocVisitData teaDocVisitData = teaDocVisitDataList.get(0);
                                extra0.putString("visitId", String.valueOf(teaDocVisitData.getI()));
                                extra0.putSerializable("teaVisit", teaDocVisitData);
                                // A visit still missing its questionnaire or photos is saved as
                                // the visit to continue.
                                if (!teaDocVisitData.isFinishedQuestionnaireAndPhotos()) {
                                    MuselyHelper.saveContinueVisitId(teaDocVisitData.getI());
                                }
                                if (teaDocVisitData.isQuestionnaireQuestFinished()) {
                                    if(AppConfigHelper.isPhotosBeforeCart() && !teaDocVisitData.isAssetQuestFinished()) {
                                        IntentManager.FaceRx.uploadFaceRxPhotos(activity, extra0, 0, true);
                                    } else{
                                        IntentManager.FaceRx.openFaceRxShoppingCart(activity, extra0, 0);
                                    }
                                } else {
                                    // Age and gender may come from preferences or from the visit's
                                    // user data. With neither, the zip-code page collects them
                                    // before the questionnaire.
                                    TeaDocUserData teaDocUserData = teaDocVisitData.getUd();
                                    boolean hasAgeInfo = TaUserPreference.getInstance(activity).hasTeaDoctorAgeAndGenderInfo();
                                    if(teaDocUserData != null && teaDocUserData.hasAgeAndGenderInfo()) {
                                        hasAgeInfo = true;
                                    }
                                    if (!hasAgeInfo) {
                                        IntentManager.CommonFragment.launchFragmentIntent(activity, FaceRxPurchaseZipCodeFragment.class, extra0, 0);
                                    } else {
                                        IntentManager.CommonFragment.launchFragmentIntent(activity, TeaDocQuestionnairesFragment.class, extra0, 0);
                                    }
                                }
                            } else {
                                // An empty visit list also goes to the zip-code page.
                                IntentManager.CommonFragment.launchFragmentIntent(activity, FaceRxPurchaseZipCodeFragment.class, extra0, 0);
                            }
                        }
                    }
                };
                Runnable runnable = () -> {
                    // setFailedRunnable returns the runnable, so the failure handler travels with
                    // runnable0. A 204 result from visit creation sends the user to the zip-code
                    // page.
                    MuselyHelper.createBulkAndMergeVisits(activity, rxTypeList, runnable0.setFailedRunnable(new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            if (getObj() instanceof MarketPlaceHttpResponseResult) {
                                MarketPlaceHttpResponseResult result = (MarketPlaceHttpResponseResult)getObj();
                                if(result.resultCode == 204) {
                                    IntentManager.CommonFragment.launchFragmentIntent(activity, FaceRxPurchaseZipCodeFragment.class, extra0, 0);
                                }
                            }
                        }
                    }));
                };

                // With the in-feed cart section enabled, the add-on bundle page is skipped for
                // every type.
                if(!FaceRxCartInFeedBottomSection.enabled) {
                    if (isFaceRxType(rxType) || isSpotRxType(rxType)) {
                        activity.addOnActivityResultCallback(500, new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    Bundle bundle = data.getExtras();
                                    if (bundle != null && !bundle.isEmpty()) {
                                        extra0.putAll(bundle);
                                    }
                                    runnable.run();
                                }
                            }
                        });
                        IntentManager.CommonFragment.launchFragmentIntent(activity, IntentManager.CommonFragment.getAddCleanserAndDayCreamBundleFragmentPageClass(), extra0, 500);
                    } else {
                        runnable.run();
                    }
                } else {
                    runnable.run();
                }
            }
        };

        final LoginRunnable cannotBuyRunnable = runnable2 != null
                ? runnable2
                : new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                LoginRunnable showPrescription = null;
                // Without the prescriptionDetails flag, showPrescription stays null, so a matching
                // prescription opens the already-bought popup instead.
                if (extra != null && extra.getBoolean("prescriptionDetails")) {
                    showPrescription = new LoginRunnable() {
                        @Override
                        public void run() {
                            super.run();
                            if (getObj() instanceof Prescription) {
                                Prescription prescription = (Prescription) getObj();
                                IntentManager.FaceRx.viewPrescriptionPage(activity, prescription, null, "");
                            }
                        }
                    };
                }
                MuselyHelper.checkRxPrescription(activity, rxType, showPrescription, null);
            }
        };
        TrusperUtils.showEmptyProgress(activity);
        MuselyHelper.checkIfCanBuyRx(activity, rxType, canBuyRunnable, cannotBuyRunnable);
    }


    /**
     * Starts or resumes the journey for a type from the dashboard. Each dashboard item visited
     * records its type, label and code by journey id. The first item whose id or code equals the
     * type's code decides the route: completed journeys run runnable1 or open history, enrolled
     * ones load progress, and others are enrolled and then load progress.
     */
    public static void eNurseCheckup(Context context, String rxType, LoginRunnable runnable0,
                                     LoginRunnable runnable1, String from) {
        if (context == null || TextUtils.isEmpty(rxType)) {
            return;
        }
        TrusperUtils.showEmptyProgress(context);
        Map<String, String> rules = new HashMap<>();
        rules.put("ltz", TrusperUtils.getLocalTimeZone());
        // An unknown type keeps its own text as the code, so the type may also be a journey id
        // string.
        String journeyType = getENurseCode(rxType, rxType);
        ApiFactory.getTeapotApi(JourneyApiService.class).getDashboard(rules)
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        super.onSucceed(result, resultObj);
                        if (resultObj instanceof JourneyDashboardData) {
                            JourneyDashboardData journeyDashboardData = (JourneyDashboardData) resultObj;
                            if (journeyDashboardData != null) {
                                List<JourneyDashboardItemData> journeyDashboardItemDataList = journeyDashboardData.getDashboardItemDataList();
                                if (journeyDashboardItemDataList != null && !journeyDashboardItemDataList.isEmpty()) {
                                    for (int i = 0; i < journeyDashboardItemDataList.size(); i++) {
                                        JourneyDashboardItemData dashboardItemData = journeyDashboardItemDataList.get(i);
                                        int journeyId = dashboardItemData.getId();
                                        String journeyIdStr = String.valueOf(journeyId);
                                        String rxType = dashboardItemData.getRxType();
                                        String eNurseCode = dashboardItemData.getENurseCode();

                                        // Items after the matched one are not visited, so their
                                        // stored values are not refreshed by this call.
                                        saveJourneyTypeStr(journeyId, rxType);
                                        saveENurseTypeStr(journeyId, dashboardItemData.getS1());
                                        saveJourneyENurseCode(journeyId, eNurseCode);

                                        if (journeyType.equals(journeyIdStr)
                                                || journeyType.equals(eNurseCode)
                                        ) {
                                            boolean isEnrolled = dashboardItemData.isEnrolled();
                                            boolean isJourneyAllCompleted = dashboardItemData.isJourneyAllCompleted();
                                            if (isEnrolled) {
                                                if (isJourneyAllCompleted) {
                                                    if(runnable1 != null) {
                                                        runnable1.run();
                                                    } else {
                                                        IntentManager.Page.go2ENurseHistory(context, journeyId, rxType, null);
                                                    }
                                                } else {
                                                    MuselyHelper.getJourneyProgress(context, journeyIdStr, runnable0, null, from);
                                                }
                                            } else {
                                                MuselyHelper.enrollJourney(context, journeyIdStr, false, new LoginRunnable() {
                                                    @Override
                                                    public void run() {
                                                        super.run();
                                                        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                                                        MuselyHelper.getJourneyProgress(context, journeyIdStr, runnable0, null, from);
                                                    }
                                                }, null);
                                            }
                                            return;
                                        }
                                    }
                                }
                                // No matching item: a debug toast shows and the progress indicator
                                // closes. onFinish is empty because the follow-up calls dismiss
                                // the indicator themselves.
                                TrusperUtils.showDebugToast("Not in the eNurse dashboard.");
                                TrusperUtils.dismissProgress();
                            }
                        }
                    }
                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        TrusperUtils.showDebugToast("failed.");
                        TrusperUtils.dismissProgress();
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object resultObj) {
                    }
                });
    }

    /**
     * Loads journey progress with nps=1000 and the local time zone. runnable0 receives the data
     * when set. Otherwise a completed journey, or a completed current step, opens history, and
     * anything else logs the start event and opens the start screen with the type, the checkup
     * count and the progress data.
     */
    public static void getJourneyProgress(Context context, String journeyIdStr, LoginRunnable runnable0,
                                          LoginRunnable runnable1, String fromStr) {
        if (context == null || TextUtils.isEmpty(journeyIdStr)) {
            return;
        }
        Map<String, String> rules = new HashMap<>();
        rules.put("nps", "1000");
        rules.put("ltz", TrusperUtils.getLocalTimeZone());
        ApiFactory.getTeapotApi(JourneyApiService.class).getProgress(journeyIdStr, rules)
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        super.onSucceed(result, resultObj);
                        if (resultObj instanceof JourneyProgressData) {
                            JourneyProgressData journeyProgressData = (JourneyProgressData) resultObj;
                            if(runnable0 != null) {
                                runnable0.setObj(journeyProgressData);
                                runnable0.run();
                            } else {
                                int journeyId = journeyProgressData.getJourneyId();
                                JourneyStepProgressData journeyStepProgressData = journeyProgressData.getCurrentStepProgressData();
                                boolean isJourneyAllCompleted = journeyProgressData.isJourneyAllCompleted();
                                String rxType = journeyProgressData.getJourneyRxType();

                                if (isJourneyAllCompleted || (journeyStepProgressData != null && journeyStepProgressData.isCompleted())) {
                                    IntentManager.Page.go2ENurseHistory(context, journeyId, rxType, null);
                                } else {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("Type", getRxTypeStr(journeyId, rxType));
                                    if (!TextUtils.isEmpty(fromStr)) {
                                        map.put("From", fromStr);
                                    }
                                    GlobalAnalytics.getInstance().log("CLICK_ENURSE_START_BUTTON", map);
                                    context.startActivity(new Intent(context, ENurseStartJourneyActivity.class)
                                            .putExtra(Constants.TYPE, rxType)
                                            .putExtra("ppl", journeyProgressData.getCheckupDoneCount())
                                            .putExtra(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA, journeyProgressData)
                                    );
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        // A 404 runs runnable1, or, with no runnable1, enrols the journey and
                        // passes runnable0 on. Other failures run nothing.
                        if(result != null && result.resultCode == 404) {
                            if(runnable1 != null) {
                                runnable1.run();
                            } else {
                                MuselyHelper.enrollJourney(context, journeyIdStr, false, runnable0, null);
                            }
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object resultObj) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Enrols the journey, or restarts it with rs=1 plus an analytics event. The body is the
     * journey's code as plain text with no media type. getENurseCode maps known type names, so
     * Spot Cream becomes spotrx, and leaves other text, such as a numeric id 42, unchanged.
     */
    public static void enrollJourney(Context context, String journeyIdStr, boolean restart, LoginRunnable runnable0,
                                     LoginRunnable runnable1) {
        if(context == null || TextUtils.isEmpty(journeyIdStr)) {
            return;
        }
        String eNurseCode = getENurseCode(journeyIdStr);
        Map<String, String> rules = new HashMap<>();
        rules.put("ltz", TrusperUtils.getLocalTimeZone());

        if(restart) {
            rules.put("rs", "1");
            final HashMap<String, String> map0 = new HashMap<>();
            map0.put("Type", eNurseCode);
            GlobalAnalytics.getInstance().log("RESTART_ENURSE", map0);
        }

        RequestBody journeyType = RequestBody.create(null, eNurseCode);
        ApiFactory.getTeapotApi(JourneyApiService.class).enrollJourney(rules, journeyType)
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        super.onSucceed(result, resultObj);
                        if (resultObj instanceof JourneyProgressData) {
                            // Success tells observers of the journey list to refresh before
                            // runnable0 receives the progress; failure runs runnable1.
                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                            JourneyProgressData journeyProgressData = (JourneyProgressData) resultObj;
                            if (runnable0 != null) {
                                runnable0.setObj(journeyProgressData);
                                runnable0.run();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        if (runnable1 != null) {
                            runnable1.run();
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object resultObj) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Title for a type: string resources for skin, spot and neck types, RxHelper's name for
     * others, and an empty string for a null context or an empty type.
     */
    public static String getENurseRxTypeTitle(Context context, String rxType) {
        if (context == null || TextUtils.isEmpty(rxType)) {
            return "";
        }
        if(isSkinRxType(rxType)) {
            return context.getResources().getString(R.string.enurse_skin);
        }
        if(isSpotRxType(rxType)) {
            return context.getResources().getString(R.string.enurse_spot);
        }
        if(isNeckRxType(rxType)) {
            return context.getResources().getString(R.string.enurse_neck);
        }
        return RxHelper.getRxTypeNameForENurse(rxType);
    }

    /**
     * When config requires login before the main page, restarts the main page after login;
     * otherwise nothing happens.
     */
    public static void afterLogin(Context context) {
        if(context == null) {
            return;
        }
        if (AppConfigHelper.needLoginBeforeMainPage()) {
            Intent intent = IntentManager.MainPage.generateRestartMainIntent(context);
            context.startActivity(intent);
        }
    }

    /**
     * Computed once from fixed calendar fields in the device's default time zone. Calendar.set
     * leaves the millisecond field at its current value, so the instant can differ by under a
     * second between processes.
     */
    public static long getMuselyWorksContest2021EndTime() {
        if(MUSELY_CONTEST_2021_END_TIME <= 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2021, 10, 21, 23, 59, 59);
            MUSELY_CONTEST_2021_END_TIME = calendar.getTimeInMillis();
        }
        return MUSELY_CONTEST_2021_END_TIME;
    }

    /**
     * True while the current time is earlier than that instant.
     */
    public static boolean isMuselyWorksContest2021NotEnd(){
        return getMuselyWorksContest2021EndTime() > System.currentTimeMillis();
    }

    /**
     * Reports a referral channel for orders as channel plus an orderNos array. An empty channel or
     * order list sends nothing. Success runs runnable0; failure shows a debug toast with the
     * result code.
     */
    @Deprecated
    public static void reportReferChannel(Context context, String channel, List<String> orderNos, final LoginRunnable runnable0) {
        if (TextUtils.isEmpty(channel) || orderNos == null || orderNos.isEmpty()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            JSONArray orderNoArray = new JSONArray();
            for (String orderNo : orderNos) {
                orderNoArray.put(orderNo);
            }
            json.put("orderNos", orderNoArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = ApiServiceHelper.createJsonBody(json.toString());
        ApiFactory.getTeashopApi(FaceRXApiService.class).reportReferChannel(body)
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        if (runnable0 != null) {
                            runnable0.run();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        super.onFailed(result, resultObj);
                        TrusperUtils.showDebugToast("Report Refer Channel failed. "
                                + (result != null ? String.valueOf(result.resultCode) : ""));
                    }
                });
    }

    /**
     * Same report keyed by visit external ids, sent as an ids array of objects that each hold one
     * externalId.
     */
    public static void reportReferChannelWithExtId(Context context, String channel, List<String> visitIds, final LoginRunnable runnable0) {
        if (TextUtils.isEmpty(channel) || visitIds == null || visitIds.isEmpty()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            JSONArray idArray = new JSONArray();
            for (String visitId : visitIds) {
                JSONObject idObj = new JSONObject();
                idObj.put("externalId", visitId);
                idArray.put(idObj);
            }
            json.put("ids", idArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = ApiServiceHelper.createJsonBody(json.toString());
        ApiFactory.getTeashopApi(FaceRXApiService.class).reportReferChannelWithExtId(body)
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        if (runnable0 != null) {
                            runnable0.run();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        super.onFailed(result, resultObj);
                        TrusperUtils.showDebugToast("Report Refer Channel failed. "
                                + (result != null ? String.valueOf(result.resultCode) : ""));
                    }
                });
    }

    /**
     * Accepts visit ids separated by commas or plus signs by turning commas into plus signs before
     * splitting. Example: 12,34+56 becomes [12, 34, 56].
     */
    public static void checkHaveSubmittedReferChannel(Context context, String visitIdsStr, LoginRunnable runnable0) {
        if (TextUtils.isEmpty(visitIdsStr)) {
            return;
        }
        String ids = visitIdsStr.contains(",") ? visitIdsStr.replace(",", "+") : visitIdsStr;
        List<String> visitIds = new ArrayList<>();
        String[] idStrs = ids.split("\\+");
        if (idStrs != null && idStrs.length > 0) {
            visitIds.addAll(Arrays.asList(idStrs));
        }
        checkHaveSubmittedReferChannel(context, visitIds, runnable0);
    }

    /**
     * Compares the channel the server has for these visits with the locally saved survey answer
     * and reports when needed. The server channel is kept in a field of the callback, and the
     * decision is made in onFinish, so it runs after success and failure alike.
     */
    public static void checkHaveSubmittedReferChannel(Context context, List<String> visitIds, final LoginRunnable runnable0) {
        if (context == null || visitIds == null || visitIds.isEmpty()) {
            return;
        }
        final String localChannel = TaUserPreference.getInstance(context).getLocalTrafficSourceSurvey();
        HashMap<String, String> rules = new HashMap<>();
        rules.put("extId", TextUtils.join(",", visitIds));
        ApiFactory.getTeashopApi(FaceRXApiService.class).checkVisitChannel(rules)
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    String channel = null;

                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        if (resultObj instanceof String) {
                            channel = (String) resultObj;
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        super.onFailed(result, resultObj);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object resultObj) {
                        // Neither a server nor a local channel: runnable0 runs and nothing is
                        // reported.
                        if (TextUtils.isEmpty(channel) && TextUtils.isEmpty(localChannel)) {
                            if (runnable0 != null) {
                                runnable0.run();
                            }
                            return;
                        }
                        // A failedRunnable on runnable0 takes over here with the server channel,
                        // and no report is sent.
                        if (runnable0 != null && runnable0.failedRunnable != null) {
                            runnable0.failedRunnable.setObj(channel);
                            runnable0.failedRunnable.run();
                            return;
                        }
                        if (result instanceof MarketPlaceHttpResponseResult) {
                            MarketPlaceHttpResponseResult marketResult = (MarketPlaceHttpResponseResult) result;
                            int resultCode = marketResult.resultCode;
                            marketResult.getErrorCode();
                            // Only for marketplace results. When the server channel is empty or
                            // different, the local one wins. Example: server empty and local
                            // friend reports friend; server ads and local empty saves ads locally
                            // and reports ads; equal channels send nothing.
                            if (TextUtils.isEmpty(channel) || !channel.equals(localChannel)) {
                                if (!TextUtils.isEmpty(localChannel)) {
                                    channel = localChannel;
                                } else {
                                    TaUserPreference.getInstance(context).saveLocalTrafficSourceSurvey(channel);
                                }
                                MuselyHelper.reportReferChannelWithExtId(context, channel, visitIds, null);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the gift card balance and passes it to runnable0. The progress indicator is dismissed
     * when the call finishes.
     */
    public static void getRewards(Context context, final LoginRunnable runnable0) {
        if (context == null) {
            return;
        }
        ApiFactory.getTeashopApi(TeaShopApiService.class).getGiftCardBalanceDetail()
                .enqueue(new BasicHttpResultResponseCallback(context) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        super.onSucceed(result, resultObj);
                        if (resultObj instanceof GiftCardBalance) {
                            GiftCardBalance balance = (GiftCardBalance) resultObj;
                            balance.getCombinedBalance();
                            if (runnable0 != null) {
                                runnable0.setObj(balance);
                                runnable0.run();
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        super.onFailed(result, resultObj);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object resultObj) {
                        super.onFinish(result, resultObj);
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Shows the first-use popup while the first-time flag is still set; otherwise the runnable
     * runs at once. The flag is only read here.
     */
    public static void showFirstENursePopup(Context context, View anchorView, Runnable runnable) {
        if (context == null) {
            return;
        }
        if (TaUserPreference.getInstance(context).isFirstTime("KEY_NEW_TO_ENURSE")) {
            new FirstENurse2PopupWindow(context).show(anchorView, runnable);
        } else if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Matches when the host is one of these names or a subdomain of one of them.
     */
    public static boolean isMuselyUrl(final String url) {
        // The host is compared exactly as Uri returns it, with no case folding, while
        // handleMuselyWebLink lowercases it first.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }
            String domain = uri.getHost();
            return domain != null
                    && (isHostOrSubdomainOf(domain, "brand-a.example")
                    || isHostOrSubdomainOf(domain, "brand-b.example")
                    || isHostOrSubdomainOf(domain, "brand-c.example")
                    || isHostOrSubdomainOf(domain, "brand-d.example"));
        }
        return false;
    }

    /**
     * A host counts when it equals the name or ends with a dot plus the name, so sub.name matches
     * while xname does not.
     */
    private static boolean isHostOrSubdomainOf(String host, String name) {
        return host.equals(name) || host.endsWith("." + name);
    }


    /**
     * Opens in-app pages for links on the four hosts. Paths with facerx/eligibility, or URLs
     * containing the configured buy URL, open the main Rx feed. Paths with facerx/tips, or URLs
     * containing the configured tips URL, open the tips page. It returns true only when it opened
     * a page.
     */
    public static boolean handleMuselyWebLink(Context context, final String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return false;
            }
            String domain = uri.getHost();
            if (TextUtils.isEmpty(domain)) {
                return false;
            }
            // The host is lowercased before the domain test, so mixed-case hosts are accepted
            // here.
            domain = domain.toLowerCase();
            String eligibilityUrl = AppConfigHelper.getBuyFaceRXUrl();
            String tipsUrl = AppConfigHelper.getFaceRXTipsUrl();
            boolean isMuselyDomain = isHostOrSubdomainOf(domain, "brand-a.example")
                    || isHostOrSubdomainOf(domain, "brand-b.example")
                    || isHostOrSubdomainOf(domain, "brand-c.example")
                    || isHostOrSubdomainOf(domain, "brand-d.example");
            if (!isMuselyDomain) {
                return false;
            }

            String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            if (path.contains("facerx/eligibility") || url.contains(eligibilityUrl)) {
                openRxMainFeedPage(context);
                return true;
            }
            if (path.contains("facerx/tips") || url.contains(tipsUrl)) {
                Class<? extends Fragment> fragmentClass = NewFaceRxTipsFragment.class;
                IntentManager.CommonFragment.launchFragmentIntent(context, fragmentClass, null, 0);
                return true;
            }
        }

        return false;
    }

    /**
     * Spot peel products show a fixed per-treatment price from config. Other products show a
     * monthly price only when it is positive and leave the view's text unchanged otherwise.
     */
    public static void showFaceRxProductPrice(TextView priceTextView, Product product, double price) {
        if (priceTextView != null && product != null) {
            if(product.isRxProduct()
                    && isSpotPeelType(product.getRxType())) {
                priceTextView.setText(String.format("$%s/1 Treatment", AppConfigHelper.getSpotPeelPrice()));
                return;
            }
            double monthlyPrice = 0;
            if (product.getMonthlyPrice() > 0) {
                monthlyPrice = product.getMonthlyPrice();
            }
            if (monthlyPrice > 0) {
                priceTextView.setText(String.format("$%s/month", TrusperUtils.formatPrice(monthlyPrice)));
            }
        }
    }

    /**
     * Null or empty lists are ignored, so previously cached prescriptions stay in the view model.
     */
    public static void setLatestRxPrescription(List<Prescription> prescriptions) {
        if (prescriptions != null && !prescriptions.isEmpty()) {
            SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class).setLatestRxPrescriptions(prescriptions);
        }
    }

    /**
     * Collects the cached latest prescription for each supported family code, in that code order,
     * skipping codes with none.
     */
    public static List<Prescription> getLatestPrescriptions() {
        List<Prescription> prescriptions = new ArrayList<>();
        List<String> rxTypeList = new ArrayList<>(FaceRxProductConfig.getSupportedFamilyCodes());
        PrescriptionListViewModel viewModel = SingleViewModelProviders.ofViewModel(PrescriptionListViewModel.class);
        for (String type : rxTypeList) {
            Prescription prescription = viewModel.getValueByType(type);
            if (prescription != null) {
                prescriptions.add(prescription);
            }
        }
        return prescriptions;
    }

    /**
     * Keeps one prescription per type: the first one seen, replaced only when it is closed and a
     * later one is not. Example: face closed A, face open B and spot C give B and C. The result is
     * sorted by family code position in the supported list; an unlisted code has position -1 and
     * sorts first. Empty input returns null, not an empty list.
     */
    public static List<Prescription> getFirstTypePrescriptions(List<Prescription> prescriptions) {
        List<Prescription> getAll = null;
        if (prescriptions != null && !prescriptions.isEmpty()) {
            Map<String, Prescription> map = new HashMap<>();
            Prescription pp;
            Prescription existPp;
            for (int i = 0; i < prescriptions.size(); i++) {
                pp = prescriptions.get(i);
                String type = pp.getRxType();
                existPp = map.get(type);
                if (existPp == null) {
                    map.put(type, pp);
                } else if (existPp.isClosed()) {
                    if (!pp.isClosed()) {
                        map.put(type, pp);
                    }
                } else {
                    continue;
                }
            }
            if (!map.isEmpty()) {
                getAll = new ArrayList<>(map.values());
                List<String> rxTypeList = new ArrayList<>(FaceRxProductConfig.getSupportedFamilyCodes());
                Collections.sort(getAll, (o1, o2) -> {
                    int index1 = rxTypeList.indexOf(o1.getFamilyCode());
                    int index2 = rxTypeList.indexOf(o2.getFamilyCode());
                    return index1 - index2;
                });
            }
        }
        return getAll;
    }

    public static void playVideoExternal(Context context, String url, Runnable callback) {
        if(context == null) {
            return;
        }
        if(!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                if(callback != null) {
                    callback.run();
                } else {
                    TrusperUtils.showToast("Sorry, your device was not supported to play a video.");
                }
            }
        }
    }

    /**
     * Text that is not an integer is saved as 0.
     */
    public static void saveContinueVisitId(String visitId) {
        int vi = 0;
        try {
            vi = Integer.parseInt(visitId);
        } catch (NumberFormatException e) {
        }
        saveContinueVisitId(vi);
    }

    /**
     * Saves the visit to continue and posts true to the continue-visit live data, so its observers
     * reload.
     */
    public static void saveContinueVisitId(int visitId) {
        LogUtils.d("MuselyHelper", "saveContinueVisitId: " + visitId);
        TaUserPreference.getInstance(ChajiApplication.getInstance()).saveContinueVisitId(visitId);
        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorTopContinueVisit().postValue(true);
    }

    public static String getMuselyWorksContest2020DeckName() {
        return "fm";
    }

    public static String getMuselyWorksContest2021DeckName() {
        return "mw21";
    }

    /**
     * Returns the type unchanged.
     */
    @Deprecated
    public static String getRxCode(String rxType) {
        return rxType;
    }

    /**
     * Case-insensitive match against the listed spellings; null matches nothing. The spot
     * change-dosage and renew codes count as spot types too.
     */
    public static boolean isSpotRxType(String rxType) {
        return "Spot-Rx".equalsIgnoreCase(rxType)
                || "spotrx".equalsIgnoreCase(rxType)
                || "Spot Cream".equalsIgnoreCase(rxType)
                || "MUSELY_SPOT_RX".equalsIgnoreCase(rxType)
                || "The Spot Cream".equalsIgnoreCase(rxType)

                || "spotcream".equalsIgnoreCase(rxType)
                || isSpotRxChangeDosageType(rxType)
                || isSpotRxRenewType(rxType);
    }

    public static boolean isFaceRxType(String rxType) {
        return isSkinRxType(rxType);
    }

    /**
     * Also matches the two product name constants and the face change-dosage and renew codes.
     */
    public static boolean isSkinRxType(String rxType) {
        return "Face-Rx".equalsIgnoreCase(rxType)
                || "facerx".equalsIgnoreCase(rxType)
                || "Face Rx".equalsIgnoreCase(rxType)
                || "MUSELY_SKINCARE".equalsIgnoreCase(rxType)
                || "Skin Regeneration Set".equalsIgnoreCase(rxType)
                || "The Skin Set".equalsIgnoreCase(rxType)
                || "skinregeneration".equalsIgnoreCase(rxType)
                || Constants.FACE_RX_PRODUCT_NAME.equalsIgnoreCase(rxType)
                || Constants.NIGHT_CREAM_PRODUCT_NAME.equalsIgnoreCase(rxType)
                || isFaceRxChangeDosageType(rxType)
                || isFaceRxRenewType(rxType);
    }

    public static boolean isNeckRxType(String rxType) {
        return "Neck-Rx".equalsIgnoreCase(rxType)
                || "neckrx".equalsIgnoreCase(rxType)
                || "Neck Cream".equalsIgnoreCase(rxType)
                || "neckcream".equalsIgnoreCase(rxType)
                || "The Neck Cream".equalsIgnoreCase(rxType)
                || "MUSELY_NECK_RX".equalsIgnoreCase(rxType)
                || isNeckRxChangeDosageType(rxType)
                || isNeckRxRenewType(rxType);
    }

    /**
     * The last check removes spaces first, so spellings with extra spaces still match.
     * String.valueOf turns null into the text null, so null input does not throw.
     */
    public static boolean isSpotPeelType(String rxType) {
        return "spot-peel".equalsIgnoreCase(rxType)
                || "Spot Peel".equalsIgnoreCase(rxType)
                || "The Spot Peel".equalsIgnoreCase(rxType)
                || "peel".equalsIgnoreCase(rxType)
                || "SpotPeel".equalsIgnoreCase(String.valueOf(rxType).replace(" ", ""));
    }

    /**
     * Removing spaces lets Private Gel and Private Cream written with any spacing match. Null
     * becomes the text null and matches nothing.
     */
    public static boolean isPrivateCreamType(String rxType) {
        return "private-cream".equalsIgnoreCase(rxType)
                || "Private Cream".equalsIgnoreCase(rxType)
                || "The Private Cream".equalsIgnoreCase(rxType)
                || "private".equalsIgnoreCase(rxType)
                || "PrivateGel".equalsIgnoreCase(String.valueOf(rxType).replace(" ", ""))
                || "PrivateCream".equalsIgnoreCase(String.valueOf(rxType).replace(" ", ""));
    }

    /**
     * Hair, neck, private cream and body cream types are not included.
     */
    public static boolean isFacePhotoType(String rxType) {
        return isFaceRxType(rxType)
                || isSpotRxType(rxType)
                || isSpotPeelType(rxType)
                || isRosaceaType(rxType)
                ||isRosaceaPillType(rxType);
    }

    @Deprecated
    public static boolean isFaceRxChangeDosageType(String rxType) {
        return "face-rx-change-dosage".equalsIgnoreCase(rxType);
    }


    @Deprecated
    public static boolean isSpotRxChangeDosageType(String rxType) {
        return "spot-rx-change-dosage".equalsIgnoreCase(rxType);
    }


    @Deprecated
    public static boolean isNeckRxChangeDosageType(String rxType) {
        return "neck-rx-change-dosage".equalsIgnoreCase(rxType);
    }


    @Deprecated
    public static boolean isFaceRxRenewType(String rxType) {
        return "face-rx-renew".equalsIgnoreCase(rxType);
    }


    @Deprecated
    public static boolean isSpotRxRenewType(String rxType) {
        return "spot-rx-renew".equalsIgnoreCase(rxType);
    }


    @Deprecated
    public static boolean isNeckRxRenewType(String rxType) {
        return "neck-rx-renew".equalsIgnoreCase(rxType);
    }

    /**
     * Covers rosacea-rx, the red set names and the cream-only names. Rosacea alone matches both
     * here and in isRosaceaCreamOnlyType. Pill names are not included.
     */
    public static boolean isRosaceaType(String rxType) {
        return "rosacea-rx".equalsIgnoreCase(rxType) || isRedSetType(rxType) || isRosaceaCreamOnlyType(rxType) || "rosacea".equalsIgnoreCase(rxType);
    }

    public static boolean isRosaceaCreamOnlyType(String rxType) {
        return "rosacea-cream".equalsIgnoreCase(rxType)
                || "rosacea".equalsIgnoreCase(rxType)
                || "The Rosacea Cream".equalsIgnoreCase(rxType)
                ;
    }

    public static boolean isRedSetType(String rxType) {
        return "rosacea-set".equalsIgnoreCase(rxType)
                || "redset".equalsIgnoreCase(rxType)
                || "The Red Set".equalsIgnoreCase(rxType)
                ;
    }

    public static boolean isRosaceaPillType(String rxType) {
        return "rosacea-pill".equalsIgnoreCase(rxType)
                || "rosaceapill".equalsIgnoreCase(rxType)
                || "The Rosacea Pill".equalsIgnoreCase(rxType)
                ;
    }

    /**
     * Pill names live only in isHairPillType, so a hair pill is not a hair loss type.
     */
    public static boolean isHairLossType(String rxType) {
        return "hair-rx".equalsIgnoreCase(rxType) || "hair-solution".equalsIgnoreCase(rxType)
                || "hair".equalsIgnoreCase(rxType)
                || "hairsolution".equalsIgnoreCase(rxType)
                || "The Hair Solution".equalsIgnoreCase(rxType)
                ;
    }

    public static boolean isHairPillType(String rxType) {
        return "hair-pill".equalsIgnoreCase(rxType) || "hairpill".equalsIgnoreCase(rxType) || "hairpilld".equalsIgnoreCase(rxType) || "hairpills".equalsIgnoreCase(rxType)
                || "The Hair Pill".equalsIgnoreCase(rxType);
    }

    public static boolean isBodyCreamType(String rxType) {
        return "body-cream".equalsIgnoreCase(rxType) || "bodycream".equalsIgnoreCase(rxType);
    }


    /**
     * Checks the configured ids for spot, neck and face first, then asks FaceRxProductConfig for a
     * code by SKU id and then by product id. An empty string means no type was found.
     */
    public static String getRxTypeByProduct(String productId, String productSKUId) {
        if (isSpotRx(productId, productSKUId)) {
            return "spot-rx";
        }
        if (isNeckRx(productId, productSKUId)) {
            return "neck-rx";
        }
        if (isFaceRx(productId, productSKUId)) {
            return "face-rx";
        }
        String familyCode = FaceRxProductConfig.getCodeById(productSKUId, "");
        if(TextUtils.isEmpty(familyCode)) {
            familyCode = FaceRxProductConfig.getCodeById(productId, "");
        }
        if(!TextUtils.isEmpty(familyCode)) {
            return familyCode;
        }
        return "";
    }

    /**
     * Display name for a type; the rosacea pill check comes before the general rosacea names. An
     * unknown non-empty type comes back unchanged, and null or empty gives an empty string.
     */
    public static String getRxTypeStr(String rxType) {
        if(isSpotRxType(rxType)) {
            return "Spot-Rx";
        }
        if(isNeckRxType(rxType)) {
            return "Neck-Rx";
        }
        if(isFaceRxType(rxType)) {
            return "Face-Rx";
        }
        if(isSpotPeelType(rxType)) {
            return "Spot Peel";
        }
        if(isPrivateCreamType(rxType)) {
            return "Private Cream";
        }
        if (isRosaceaPillType(rxType)) {
            return "The Rosacea Pill";
        }
        if(isRosaceaType(rxType)) {
            return "The Rosacea Cream";
        }
        if(isHairLossType(rxType)) {
            return "The Hair Solution";
        }
        if(!TextUtils.isEmpty(rxType)) {
            return rxType;
        }
        return "";
    }

    /**
     * Canonical code for a type, falling back to FaceRxProductConfig.getCodeById and finally to
     * the input itself. The rosacea check comes before the pill check, which leaves results
     * unchanged because isRosaceaType does not match pill names.
     */
    public static String fixRxType(String rxType) {
        if (isSpotRxType(rxType)) {
            return "spot-rx";
        }
        if (isNeckRxType(rxType)) {
            return "neck-rx";
        }
        if (isFaceRxType(rxType)) {
            return "face-rx";
        }
        if (isSpotPeelType(rxType)) {
            return "spot-peel";
        }
        if (isPrivateCreamType(rxType)) {
            return "private-cream";
        }
        if (isRosaceaType(rxType)) {
            return "rosacea-rx";
        }
        if (isRosaceaPillType(rxType)) {
            return "rosacea-pill";
        }
        if (isHairPillType(rxType)) {
            return "hair-pill";
        }
        if (isHairLossType(rxType)) {
            return "hair-rx";
        }
        if (isBodyCreamType(rxType)) {
            return "body-cream";
        }
        String familyCode = FaceRxProductConfig.getCodeById(rxType, "");
        if(!TextUtils.isEmpty(familyCode)) {
            return familyCode;
        }
        return rxType;
    }

    /**
     * Same table as fixRxType, except that the config fallback goes through getFamilyCodeById.
     */
    public static String getFamilyCode(String rxType) {
        if (isSpotRxType(rxType)) {
            return "spot-rx";
        }
        if (isNeckRxType(rxType)) {
            return "neck-rx";
        }
        if (isFaceRxType(rxType)) {
            return "face-rx";
        }
        if (isSpotPeelType(rxType)) {
            return "spot-peel";
        }
        if (isPrivateCreamType(rxType)) {
            return "private-cream";
        }
        if (isRosaceaPillType(rxType)) {
            return "rosacea-pill";
        }
        if (isRosaceaType(rxType)) {
            return "rosacea-rx";
        }
        if (isHairPillType(rxType)) {
            return "hair-pill";
        }
        if (isHairLossType(rxType)) {
            return "hair-rx";
        }
        if (isBodyCreamType(rxType)) {
            return "body-cream";
        }
        String familyCode = FaceRxProductConfig.getFamilyCodeById(rxType, "");
        if(!TextUtils.isEmpty(familyCode)) {
            return familyCode;
        }
        return rxType;
    }

    /**
     * Null or empty on either side gives false. Otherwise the types match when they are equal
     * ignoring case, when their family codes are equal, or when their canonical codes are equal.
     * Example: Spot Cream and spotrx both map to spot-rx, so they match.
     */
    public static boolean isSameRxType(String type0, String type1) {
        if(TextUtils.isEmpty(type0) || TextUtils.isEmpty(type1)) {
            return false;
        }
        if(type0.equalsIgnoreCase(type1)) {
            return true;
        }
        if(getFamilyCode(type0).equals(getFamilyCode(type1))) {
            return true;
        }
        String code0 = fixRxType(type0);
        String code1 = fixRxType(type1);
        return code0.equals(code1);
    }

    public static String getRxTypeStrByProduct(String productId, String productSKUId) {
        String rxType = getRxTypeByProduct(productId, productSKUId);
        return getRxTypeStr(rxType);
    }

    /**
     * Unlike the two savers below, this one stores without checking the id or the value.
     */
    public static void saveJourneyTypeStr(int journeyId, String rxType) {
        TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).saveJourneyTypeStr(journeyId, rxType);
    }

    public static void saveENurseTypeStr(int journeyId, String rxType) {
        if (journeyId > 0 && !TextUtils.isEmpty(rxType)) {
            TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).saveENurseTypeStr(journeyId, rxType);
        }
    }

    public static void saveJourneyENurseCode(int journeyId, String rxType) {
        if (journeyId > 0 && !TextUtils.isEmpty(rxType)) {
            TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).saveENurseCode(journeyId, rxType);
        }
    }

    /**
     * Same as getENurseTypeStr.
     */
    public static String getRxTypeStr(int journeyId, String rxType) {
        return getENurseTypeStr(journeyId, rxType);
    }

    /**
     * Label lookup order: the label stored for the journey id; then the local label for the type,
     * reading the type stored for the journey id when none was given; then the raw type. Example:
     * journey 7 with no stored label and type spot-rx gives The Spot Cream, and an unknown type x
     * gives x.
     */
    public static String getENurseTypeStr(int journeyId, String rxType) {
        String rxTypeStr = "";
        if (journeyId > 0) {
            rxTypeStr = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getENurseTypeStr(journeyId);
        }
        if (TextUtils.isEmpty(rxTypeStr)) {
            if (TextUtils.isEmpty(rxType) && journeyId > 0) {
                rxType = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getJourneyTypeStr(journeyId);
            }
            if (!TextUtils.isEmpty(rxType)) {
                rxTypeStr = getENurseLocalTypeStr(rxType);
            }
        }
        if (TextUtils.isEmpty(rxTypeStr) && !TextUtils.isEmpty(rxType)) {
            rxTypeStr = rxType;
        }
        return rxTypeStr;
    }

    /**
     * Returns an empty string for non-positive ids.
     */
    public static String getJourneyENurseCode(int journeyId) {
        if (journeyId > 0) {
            return TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getENurseCode(journeyId);
        }
        return "";
    }

    /**
     * Returns an empty string for types that have no local label.
     */
    public static String getENurseLocalTypeStr(String rxType) {
        if(isFaceRxType(rxType)) {
            return Constants.NIGHT_CREAM_PRODUCT_NAME;
        } else if(isSpotRxType(rxType)) {
            return "The Spot Cream";
        } else if(isNeckRxType(rxType)) {
            return "The Neck Cream";
        } else if(isSpotPeelType(rxType)) {
            return "The Spot Peel";
        } else if(isPrivateCreamType(rxType)) {
            return "The Private Cream";
        } else if(isRosaceaType(rxType)) {
            return "The Red Set";
        } else if(isHairLossType(rxType)) {
            return "The Hair Loss Solution";
        } else if(isBodyCreamType(rxType)) {
            return "The Body Cream";
        }
        return "";
    }

    public static String getENurseCode(String rxType) {
        return getENurseCode(rxType, rxType);
    }

    /**
     * Maps a type to its journey code and returns defaultStr when no group matches. The rosacea
     * pill check comes before general rosacea, and hair pills match no group.
     */
    public static String getENurseCode(String rxType, String defaultStr) {
        String code = defaultStr;
        if (isSpotRxType(rxType)) {
            code = "spotrx";
        } else if (isNeckRxType(rxType)) {
            code = "neckcream";
        } else if (isFaceRxType(rxType)) {
            code = "facerx";
        } else if (isSpotPeelType(rxType)) {
            code = "peel";
        } else if (isPrivateCreamType(rxType)) {
            code = "private";
        } else if (isRosaceaPillType(rxType)) {
            code = "rosaceapill";
        } else if (isRosaceaType(rxType)) {
            code = "rosacea";
        } else if (isHairLossType(rxType)) {
            code = "hair";
        } else if (isBodyCreamType(rxType)) {
            code = "bodycream";
        }
        return code;
    }

    /**
     * Code for a hair pill visit, chosen by its formula. It is empty for other visits and for
     * null.
     */
    public static String getENurseHairPillCode(TeaDocVisitData teaDocVisitData) {
        String code = "";
        if(teaDocVisitData != null) {
            if(teaDocVisitData.isHairPillTypeAndDutasterideFormula()) {
                code = "hairpilld";
            } else if (teaDocVisitData.isHairPillTypeAndSpironolactoneFormula()) {
                code = "hairpills";
            }
        }
        return code;
    }

    /**
     * Same as the overload below with except 0. Only positive ids are kept anyway, so 0 excludes
     * nothing more.
     */
    public static String getMergedVisitIds(String separator, int... vi) {
        return getMergedVisitIds(0, separator, vi);
    }

    /**
     * Joins, in order, the positive ids that differ from except. Example: except 5, a comma
     * separator, and ids 5, 0, 7, 9 give 7,9.
     */
    public static String getMergedVisitIds(int except, String separator, int... vi) {
        ArrayList<Integer> vil = new ArrayList<>();
        for (int i = 0; i < vi.length; i++) {
            if (vi[i] > 0 && vi[i] != except) {
                vil.add(vi[i]);
            }
        }
        return TextUtils.join(separator, vil);
    }

    /**
     * Makes sure every type in rxTypes has a visit id: each empty value gets a new visit, whose id
     * is written back into the map, and the visits are then optionally merged. One shared
     * completion runnable runs after each creation, and once after the loop when nothing was
     * missing.
     */
    public static void createVisits(final BasicActivity activity, final HashMap<String, String> rxTypes, boolean needMerge, final LoginRunnable runnable) {
        if (activity == null || rxTypes == null) {
            return;
        }
        final LoginRunnable loginRunnable = new LoginRunnable() {
            boolean executed;
            @Override
            public void run() {
                super.run();
                // The executed flag and the emptiness check let the completion go through once,
                // after the last missing id arrives. Earlier calls return while any value is still
                // empty.
                if (executed) {
                    return;
                }
                for(String vid : rxTypes.values()) {
                    if(TextUtils.isEmpty(vid)) {
                        return;
                    }
                }
                executed = true;
                // Merging needs more than one visit. A single visit, or needMerge false, runs the
                // runnable directly.
                if(needMerge && rxTypes.size() > 1) {
                    MuselyHelper.safeMergeVisit(activity, new ArrayList<>(rxTypes.values()), runnable);
                } else {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        };
        boolean needCreate = false;
        for (Map.Entry<String, String> entry : rxTypes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                needCreate = true;
                final String rxType = getRxCode(key);
                ApiFactory.getTeaDoctorApi().createVisit(ApiServiceHelper.createTextBody(rxType))
                        .enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, null) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object resultObj) {
                        if (resultObj instanceof TeaDocVisitData) {
                            TeaDocVisitData teaDocVisitData = (TeaDocVisitData) resultObj;
                            int vi = teaDocVisitData.getI();
                            rxTypes.put(key, String.valueOf(vi));
                            loginRunnable.run();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object resultObj) {
                        // A creation failure only dismisses progress, so the completion never runs
                        // and the runnable is not called.
                        super.onFailed(result, resultObj);
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        }
        if (!needCreate) {
            loginRunnable.run();
        }
    }

    /**
     * Merges visits on the server, with vi set to the comma-joined ids. A failure shows a dialog
     * and a debug toast, and the runnable does not run.
     */
    public static void mergeVisit(final BasicActivity activity, List<String> visitIds, final LoginRunnable runnable) {
        HashMap<String, String> rules = new HashMap<>();
        rules.put("vi", TextUtils.join(",", visitIds));
        ApiFactory.getTeaDoctorApi().mergeVisits(rules).enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, null) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                super.onSucceed(result, resultObj);
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                super.onFailed(result, resultObj);
                TrusperUtils.showApiFailedDialog(activity, "Operation failed.", result);
                TrusperUtils.showDebugToast("Visit merge failed.");
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Loads all visits and sets the runnable's object to the listed visits that exist on the
     * server. It then runs the runnable directly for a single id or merges for several. An empty
     * or null list runs the runnable at once, with no request.
     */
    public static void safeMergeVisit(final BasicActivity activity, List<String> visitIds, final LoginRunnable runnable) {
        if (visitIds != null && !visitIds.isEmpty()) {
            Map<String, String> rules = Collections.emptyMap();
            ApiFactory.getTeaDoctorApi().getMyVisitList(rules).enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, () -> {
                safeMergeVisit(activity, visitIds, runnable);
            }) {
                @Override
                public void onSucceed(HttpResponseResult result, Object resultObj) {
                    if (resultObj instanceof TeaDocVisitDataList) {
                        TeaDocVisitDataList dataList = (TeaDocVisitDataList) resultObj;
                        List<TeaDocVisitData> teaDocVisitDataList = dataList.getList();
                        List<TeaDocVisitData> vl = new ArrayList<>();
                        TeaDocVisitData maxPVisit = null;
                        List<String> visitIdsClone = new ArrayList<>(visitIds);
                        if (teaDocVisitDataList != null && !teaDocVisitDataList.isEmpty()) {
                            for (TeaDocVisitData teaDocVisitData : teaDocVisitDataList) {
                                String i = String.valueOf(teaDocVisitData.getI());
                                if(!TextUtils.isEmpty(i) && visitIdsClone.contains(i)) {
                                    vl.add(teaDocVisitData);
                                    if(maxPVisit != null) {
                                        if(maxPVisit.getCompletedProgress() > teaDocVisitData.getCompletedProgress()) {
                                            continue;
                                        }
                                    }
                                    maxPVisit = teaDocVisitData;
                                }
                            }
                        }
                        if(runnable != null) {
                            runnable.setObj(vl);
                        }
                        if (visitIdsClone.size() == 1) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        } else {
                            mergeVisit(activity, visitIdsClone, runnable);
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object resultObj) {
                    super.onFailed(result, resultObj);
                    TrusperUtils.dismissProgress();
                }

                @Override
                public void onFinish(HttpResponseResult result, Object resultObj) {
                }
            });
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * take care of single and multiple.
     */
    public static void createBulkAndMergeVisits(final BasicActivity activity, List<String> visitIds, final LoginRunnable runnable) {
        // Sends each non-empty string as one entry under vdl.list, each shaped as an sd object
        // holding the value under c. Callers pass type codes here; for example face-rx and spot-rx
        // give two entries. An empty or null list runs the runnable without a request.
        if (visitIds != null && !visitIds.isEmpty()) {
            JSONObject json = new JSONObject();
            JSONObject sModel = new JSONObject();
            JSONArray sdList = new JSONArray();

            try {
                for (String visitId : visitIds) {
                    if(!TextUtils.isEmpty(visitId)) {
                        JSONObject sd = new JSONObject();
                        JSONObject sds = new JSONObject();
                        sds.put("c", visitId);
                        sd.put("sd", sds);
                        sdList.put(sd);
                    }
                }
                sModel.put("list", sdList);
                json.put("vdl", sModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = ApiServiceHelper.createJsonBody(json.toString());
            ApiFactory.getTeaDoctorApi().createBulkMergedVisits(Collections.emptyMap(), body).enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, () -> {
                createBulkAndMergeVisits(activity, visitIds, runnable);
            }) {
                @Override
                public void onSucceed(HttpResponseResult result, Object resultObj) {
                    super.onSucceed(result, resultObj);
                    // A success without a visit list goes to failedRunnable with the result, so
                    // callers can check for resultCode 204 there.
                    if (resultObj instanceof TeaDocVisitDataList) {
                        TeaDocVisitDataList dataList = (TeaDocVisitDataList) resultObj;
                        if (runnable != null) {
                            runnable.setObj(dataList.getList());
                            runnable.run();
                        }
                    } else {
                        TrusperUtils.showDebugToast("204 Visit merge failed due to not consent.");
                        if (runnable != null && runnable.failedRunnable != null) {
                            runnable.failedRunnable.setObj(result);
                            runnable.failedRunnable.run();
                        }
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object resultObj) {
                    super.onFailed(result, resultObj);
                    // Failures the base callback already handled as a 401 skip the dialog and the
                    // failedRunnable.
                    if(!handled401) {
                        TrusperUtils.showApiFailedDialog(activity, "Operation failed.", result);
                        TrusperUtils.showDebugToast("Visit merge failed.");
                        TrusperUtils.dismissProgress();
                        if (runnable != null && runnable.failedRunnable != null) {
                            runnable.failedRunnable.setObj(result);
                            runnable.failedRunnable.run();
                        }
                    }
                }
            });
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Loads specific visits, sending idt=1 and the comma-joined ids as i, and passes the returned
     * list to the runnable.
     */
    public static void checkVisits(final BasicActivity activity, List<String> visitIds0,
                                   final LoginRunnable runnable) {
        HashMap<String, String> rules = new HashMap<>();
        rules.put("idt", "1");
        rules.put("i", TextUtils.join(",", visitIds0));
        ApiFactory.getTeaDoctorApi().getMyVisitList(rules).enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, () -> {
            checkVisits(activity, visitIds0, runnable);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof TeaDocVisitDataList) {
                    TeaDocVisitDataList dataList = (TeaDocVisitDataList) resultObj;
                    List<TeaDocVisitData> teaDocVisitDataList = dataList.getList();
                    if (runnable != null) {
                        runnable.setObj(teaDocVisitDataList);
                        runnable.run();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObj) {
                super.onFinish(result, resultObj);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * The runnable runs in onFinish, after success or failure, with state set to 1. Its object is
     * the visit only after a success, so the runnable must check the object's type.
     */
    public static void checkVisitDetail(final BasicActivity activity, final String visitId, final LoginRunnable runnable) {
        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHeyDoctorHttpResultResponseCallback(activity, () -> {
            checkVisitDetail(activity, visitId, runnable);
        }) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof TeaDocVisitData) {
                    TeaDocVisitData teaDocVisitData = (TeaDocVisitData) resultObj;
                    if(runnable != null) {
                        runnable.setObj(teaDocVisitData);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object resultObj) {
                if(runnable != null) {
                    runnable.state = 1;
                    runnable.run();
                }
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Loads the doctor user's non-closed prescriptions, filtered by product id when it is known,
     * and decides whether the type can be bought. Each matching prescription with an external id
     * is collected. Any one that cannot be bought new makes the type unbuyable, unless
     * includeRenewed is set and that one is expired.
     */
    public static void checkIfCanBuy(final BasicActivity activity, final String rxType, final boolean includeRenewed,
                                     final LoginRunnable runnable0, final LoginRunnable runnable1) {
        TaUserPreference preferences = TaUserPreference.getInstance(ChajiApplication.getInstance());
        long userId = preferences.getTeaDoctorUserId();
        HashMap<String, String> rules = new HashMap<>();
        rules.put("status", TextUtils.join(",", Prescription.getAllStatusExceptClosed()));
        if(!TextUtils.isEmpty(rxType)) {
            String pid = RxHelper.getRxProductId(rxType);
            if(!TextUtils.isEmpty(pid)) {
                rules.put("productId", pid);
            }
        }
        rules.put("size", Constants.MAX_PAGE_SIZE_STR);
        Call<MarketPlaceHttpResponseResult> call = ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(userId), rules);
        call.enqueue(new BasicHttpResultResponseCallback(activity) {
            @Override
            public void onSucceed(HttpResponseResult result, Object resultObj) {
                if (resultObj instanceof List) {
                    List<Prescription> prescriptions = (List<Prescription>) resultObj;
                    MuselyHelper.setLatestRxPrescription(prescriptions);
                    ArrayList<Prescription> ppl = new ArrayList<>();
                    boolean canBuy = true;
                    if (!prescriptions.isEmpty()) {
                        canBuy = true;
                        for (Prescription pp : prescriptions) {
                            if (TextUtils.isEmpty(pp.getExternalId())) {
                                continue;
                            }
                            boolean canBuyNew = pp.canBuyNew() || (includeRenewed && pp.isExpired());
                            String prrType = pp.getRxType();
                            if (isSameRxType(rxType, prrType)) {
                                ppl.add(pp);
                                if(!canBuyNew) {
                                    canBuy = false;
                                }
                            }
                        }
                    }
                    // A buyable type runs runnable0 with the matching list; an unbuyable one runs
                    // runnable1 with it, or opens the already-bought popup.
                    if (canBuy) {
                        if (runnable0 != null) {
                            runnable0.setObj(ppl);
                            runnable0.run();
                        }
                    } else {
                        if(runnable1 != null) {
                            runnable1.setObj(ppl);
                            runnable1.run();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("rxType", rxType);
                        String priscriptionId = "";
                        // The popup points at the first non-closed matching prescription, or at
                        // the first one when all are closed. A REJECTED one also adds toList=true.
                        if(!ppl.isEmpty()) {
                            Prescription prescription = null;
                            for(Prescription prescription1 : ppl) {
                                if(!prescription1.isClosed()) {
                                    prescription = prescription1;
                                    break;
                                }
                            }
                            if(prescription == null) {
                                prescription = ppl.get(0);
                            }
                            priscriptionId = prescription.getExternalId();
                            if ("REJECTED".equalsIgnoreCase(prescription.getStatus())) {
                                bundle.putBoolean("toList", true);
                            }
                        }
                        MuselyHelper.showAlreadyBoughtPopup(activity, rxType, priscriptionId, bundle);
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object resultObj) {
                TrusperUtils.showApiFailedDialog(activity, "connect failed.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object o) {
                TrusperUtils.dismissProgress();
            }
        });
    }
}
