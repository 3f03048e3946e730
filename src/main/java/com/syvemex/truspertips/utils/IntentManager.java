/*
 * Builds Android intents for the app's screens and external targets, and starts them from a
 * Context, an Activity or a Fragment. Most helpers fill a Bundle or Intent with extras under the
 * keys in IntentKey and Constants, then pass it to the shared launchIntent method. launchIntent
 * starts the intent for a result when a launcher and a request code are both given, and otherwise
 * starts it plainly. Many screens are fragments opened inside one generic host activity:
 * CommonFragment stores the fragment's class name in the intent, and most nested groups use it.
 * Configuration and experiment flags read at call time pick between alternative pages, so the same
 * call can open different screens.
 */
package com.syvemex.truspertips.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.activity.CommonPopupFragmentActivity;
import com.syvemex.truspertips.activity.CustomizeFeedActivity;
import com.syvemex.truspertips.activity.ENurseRXMainActivity;
import com.syvemex.truspertips.activity.FAQMainActivity;
import com.syvemex.truspertips.activity.FaceRXMainActivity;
import com.syvemex.truspertips.activity.MyOrdersActivity;
import com.syvemex.truspertips.activity.SampleBoxActivity;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.addtip.AddEditTagsActivity;
import com.syvemex.truspertips.activity.addtip.AddEditTipActivity;
import com.syvemex.truspertips.activity.addtip.AddEditVideoTipActivity;
import com.syvemex.truspertips.activity.helpout.AddPhotoPostActivity;
import com.syvemex.truspertips.activity.helpout.AddPostForShareExerciseActivity;
import com.syvemex.truspertips.activity.helpout.PickPhotoActivity;
import com.syvemex.truspertips.activity.mp.CustomerReviewsActivity;
import com.syvemex.truspertips.activity.mp.FaceRxCheckOutActivity;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.profile.NewRewardActivity;
import com.syvemex.truspertips.activity.profile.NotificationsActivity;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.activity.tip.NewVideoTipDetailsActivity;
import com.syvemex.truspertips.activity.tip.TipDetailFullScreenActivity;
import com.syvemex.truspertips.activity.tip.VerticalTipDetailActivity;
import com.syvemex.truspertips.activity.tip.VideoTutorialActivity;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.appconfig.objects.CampaignPresentationMode;
import com.syvemex.truspertips.fragment.AddShippingInfoFragment;
import com.syvemex.truspertips.fragment.CommunityTipsListFragment;
import com.syvemex.truspertips.fragment.CommunityTopicTipFeedFragment;
import com.syvemex.truspertips.fragment.Covid19NoticePopupFragment;
import com.syvemex.truspertips.fragment.DiscussionListFragment;
import com.syvemex.truspertips.fragment.FilterSortProductFragment;
import com.syvemex.truspertips.fragment.FilterSortShopFragment;
import com.syvemex.truspertips.fragment.GiftProductsFragment;
import com.syvemex.truspertips.fragment.MeHomeTab2Fragment;
import com.syvemex.truspertips.fragment.MuseMembershipFragment;
import com.syvemex.truspertips.fragment.MyRewardsFragment;
import com.syvemex.truspertips.fragment.MyRewardsV3Fragment;
import com.syvemex.truspertips.fragment.NewProductListFragment;
import com.syvemex.truspertips.fragment.PaymentMethodFragment;
import com.syvemex.truspertips.fragment.RedeemMuselyEGiftCardFragment;
import com.syvemex.truspertips.fragment.RedeemSeasonalEGiftCodeFragment;
import com.syvemex.truspertips.fragment.RewardsHistoryFragment;
import com.syvemex.truspertips.fragment.enurse.AddCleanserAndDayCreamBundleV2Fragment;
import com.syvemex.truspertips.fragment.enurse.CashbackFragment;
import com.syvemex.truspertips.fragment.enurse.ENurseSelectionTabFragment;
import com.syvemex.truspertips.fragment.enurse.FAQTipDetailsFragment;
import com.syvemex.truspertips.fragment.enurse.FAQTipListFragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxTrafficSourceSurveyV3Fragment;
import com.syvemex.truspertips.fragment.enurse.FaceRxUploadPhotosV3Fragment;
import com.syvemex.truspertips.fragment.enurse.JourneyListSelectionFragment;
import com.syvemex.truspertips.fragment.enurse.LoyaltyFragment;
import com.syvemex.truspertips.fragment.enurse.MuselyReferralsFragment;
import com.syvemex.truspertips.fragment.enurse.PrescriptionV3Fragment;
import com.syvemex.truspertips.fragment.enurse.TeaDocChatDetailFragment;
import com.syvemex.truspertips.fragment.enurse.TreatmentListFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurse2TabFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurseHowToFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurseJourneyHistoryFragment;
import com.syvemex.truspertips.fragment.enurse2.ENurseUploadPhotosV3Fragment;
import com.syvemex.truspertips.fragment.mp.FaceRxEGiftCardAmountFragment;
import com.syvemex.truspertips.fragment.mp.FaceRxEGiftCardFragment;
import com.syvemex.truspertips.fragment.mp.FaceRxProductReviewDetailsFragment;
import com.syvemex.truspertips.fragment.mp.FaceRxProductReviewsAllInOneFragment;
import com.syvemex.truspertips.fragment.mp.FaceRxWriteProductReviewFragment;
import com.syvemex.truspertips.fragment.rx.PrescriptionListFragment;
import com.syvemex.truspertips.fragment.rx.TreatmentCartFragment;
import com.syvemex.truspertips.fragment.tip.NewTipsFragment;
import com.syvemex.truspertips.fragment.tip.VideoTipsList2LaneFragment;
import com.syvemex.truspertips.model.MPCategory2;
import com.syvemex.truspertips.model.marketplace.Concern;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.storage.TaUserPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only holder; the nested classes group launch helpers by feature and share the private
 * launchIntent overload and the key tables declared at the end.
 */
@SuppressWarnings("deprecation")
public class IntentManager {
    /**
     * Aliases for IntentKey.TIP_ID and IntentKey.FROM, so callers using either name read and write
     * the same extras as the helpers below.
     */
    public static final String INTENT_TIP_ID = IntentKey.TIP_ID;
    public static final String INTENT_FROM = IntentKey.FROM;

    /**
     * Central launch path used by nearly every helper. The object decides how the start happens:
     * an Activity or androidx Fragment with a non-null requestCode gets startActivityForResult, so
     * that object receives onActivityResult. Any other case, including a null object, a null code
     * or an object of another type, falls through to context.startActivity. A requestCode of 0 is
     * still non-null, so helpers passing 0 with an Activity context still start for a result.
     */
    public static void launchIntent(Context context, Intent intent, Object object, Integer requestCode) {
        if (object != null && requestCode != null) {
            if (object instanceof Activity) {
                ((Activity) object).startActivityForResult(intent, requestCode);
                return;
            } else if (object instanceof Fragment) {
                ((Fragment) object).startActivityForResult(intent, requestCode);
                return;
            }
        }
        // no launcher able to receive a result, start it plainly
        try {
            // Only this plain start catches ActivityNotFoundException and just prints it; the
            // startActivityForResult branches above do not catch it, so a missing target there
            // reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand used where no result is wanted; the null launcher always selects the plain,
     * exception-catching start.
     */
    private static void launchIntent(Context context, Intent intent) {
        launchIntent(context, intent, null, null);
    }

    /**
     * Starts the in-app browser screen directly, with no try/catch and no result; the url and
     * title keys come from WebView.generateInnerWebBrowserIntent.
     */
    public static void openInnerWebBrowser(Context context, String url, String title) {
        context.startActivity(WebView.generateInnerWebBrowserIntent(context, url, title));
    }

    /**
     * Opens the url in a Custom Tab with slide animations. If no handler for the tab exists, it
     * retries with a plain ACTION_VIEW intent, and any failure of that second attempt is
     * swallowed, so the call never throws from either start.
     */
    public static void openExternalWebBrowser(Context context, String url) {
        try {
            // The start and exit animation pairs mirror each other: the page slides in from the
            // right on open and back out to the right on close.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // animation
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_to_left_set);
            builder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_to_right_set);
            CustomTabsIntent customTabsIntent = builder.build();
            // Uri.parse does not validate the string, so a malformed url only fails when a handler
            // tries to resolve it.
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (android.content.ActivityNotFoundException e) {
            // Fallback when no Custom Tabs handler is present; any exception here, not just
            // ActivityNotFoundException, is ignored.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The terms url is the web server base address returned by BuildEnvironmentManager with the
     * fixed path appended, shown in the in-app browser.
     */
    public static void openSubscriptionTermsPage(Context context) {
        openInnerWebBrowser(context, BuildEnvironmentManager.getInstance().getTeapotWebServerAddress() + "/terms/subscription", "Subscription Terms");
    }

    /**
     * Opens the store listing for the running app's own package id; a null context returns at
     * once.
     */
    public static void openGooglePlayStoreOfMusely(Context context) {

        if (context == null) return;

        final String appPackageName = context.getPackageName();
        try {
            // Tries the market: scheme first so an installed store app handles it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // If nothing handles market:, the same package id goes to the https store link, which
            // then goes through the Custom Tab or browser fallback.
            openGooglePlayStore(context, context.getPackageName());
        }
    }

    /**
     * Builds the public https store page url for any package name and opens it with
     * openExternalWebBrowser, so its two-stage fallback applies.
     */
    public static void openGooglePlayStore(Context context, String packageName) {
        String playStoreLink = "https://play.google.com/store/apps/details?id=" + packageName;
        openExternalWebBrowser(context, playStoreLink);
    }


    /**
     * Delegates with forClearTop false.
     */
    public static void go2CustomizeFeedPage(Context context, boolean isNew) {
        go2CustomizeFeedPage(context, isNew, false);
    }

    /**
     * Chooses between the main page and the feed customisation page. A null context does nothing.
     */
    public static void go2CustomizeFeedPage(Context context, boolean isNew, boolean forClearTop) {
        if (context != null) {
            // For a new user with the onboarding survey turned off in config, customisation is
            // skipped and the main page opens with CLEAR_TOP and NEW_TASK; forClearTop is not
            // consulted on this branch.
            if (isNew && !AppConfigHelper.isNewUserOnBoardingSurveyEnabled()) {
                context.startActivity(IntentManager.MainPage.generateMainIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Intent intent = new Intent(context, CustomizeFeedActivity.class);
                if (isNew) {
                    // The isNew extra is written only when true, so the target sees an absent key
                    // whenever isNew is false.
                    intent.putExtra("isNew", isNew);
                }
                if (forClearTop) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                context.startActivity(intent);
            }
        }
    }

    /**
     * FAQ screens; the whole group and each method are marked deprecated. Each method adds its
     * optional arguments as extras only when they carry a value.
     */
    @Deprecated
    public static class FAQ {
        @Deprecated
        public static void viewFAQMainPage(Context context, Bundle bundle) {
            Intent intent = new Intent(context, FAQMainActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            launchIntent(context, intent);
        }

        @Deprecated
        public static void viewFAQListPage(Context context, long folderId, String folderText, Bundle bundle) {
            // The list fragment runs in the common host; folderId is added only when positive, and
            // folderText only when non-empty.
            Intent intent = CommonFragment.generateFragmentIntent(context, FAQTipListFragment.class, bundle);
            if (folderId > 0) {
                intent.putExtra(Constants.INTENT_FOLDER_ID, folderId);
            }
            if (!TextUtils.isEmpty(folderText)) {
                intent.putExtra("folderText", folderText);
            }
            launchIntent(context, intent);
        }

        @Deprecated
        public static void viewFAQDetailPage(Context context, MessageData data, long folderId, String folderText, Bundle bundle) {
            // A fresh Bundle is created when none is given, so the data, folder id and folder text
            // puts below always have a target; a caller-supplied bundle is modified in place.
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (data != null) {
                bundle.putSerializable("messageData", data);
            }
            if (folderId > 0) {
                bundle.putLong(Constants.INTENT_FOLDER_ID, folderId);
            }
            if (!TextUtils.isEmpty(folderText)) {
                bundle.putString("folderText", folderText);
            }

            // Request code 0 with the context as launcher means an Activity context starts this
            // for a result.
            CommonFragment.launchFragmentIntent(context, FAQTipDetailsFragment.class, bundle, 0);
        }
    }

    /**
     * Screens for prescriptions, treatments, checkout, product reviews and photo upload. Most
     * methods add optional values to a Bundle, creating one when null, before launching a fragment
     * in the common host.
     */
    public static class FaceRx {
        /**
         * Skips the list when there is exactly one prescription. Example: a list of one whose
         * external id is "A" opens the treatment page for visit "A"; a null, empty or longer list
         * opens the prescription list.
         */
        @Deprecated
        public static void viewTreatmentListPage(Context context, List<Prescription> prescriptions, Bundle bundle, String from) {
            if (prescriptions != null && prescriptions.size() == 1) {
                launchIntent(context, viewTreatmentPage(context, prescriptions.get(0).getExternalId(), bundle, from));
            } else {
                // On the list path the from label is stored in the bundle only when non-empty; on
                // the single-item path it goes through viewTreatmentPage instead.
                if (!TextUtils.isEmpty(from)) {
                    if (bundle == null) bundle = new Bundle();
                    bundle.putString(IntentKey.FROM, from);
                }
                CommonFragment.launchFragmentIntent(context, PrescriptionListFragment.class, bundle, 0);
            }
        }

        /**
         * Opens the treatment list; rxType and from are added only when non-empty, and the bundle
         * is created if null.
         */
        public static void viewPrescriptionHistory(Context context, String rxType, String from, Bundle bundle) {
            if (bundle == null) bundle = new Bundle();
            if (!TextUtils.isEmpty(rxType)) {
                bundle.putString(IntentKey.RX_TYPE, rxType);
            }
            if (!TextUtils.isEmpty(from)) {
                bundle.putString(IntentKey.FROM, from);
            }
            CommonFragment.launchFragmentIntent(context, TreatmentListFragment.class, bundle, 0);
        }

        public static void viewPrescriptionSelectionPage(Context context, Bundle bundle) {
            CommonFragment.launchFragmentIntent(context, PrescriptionListFragment.class, bundle, 0);
        }

        /**
         * AppConfigHelper.useCashback() decides at call time which of the two fragments opens for
         * the same bundle.
         */
        public static void viewCashbackPage(Context context, Bundle bundle) {
            CommonFragment.launchFragmentIntent(context,
                    AppConfigHelper.useCashback() ? CashbackFragment.class : LoyaltyFragment.class,
                    bundle, 0);
        }

        /**
         * Adds the stay-save type under Constants.TYPE and the from label, then routes through
         * viewCashbackPage, so the same config switch picks the screen.
         */
        public static void viewStaySavePage(Context context, String staySaveType, Bundle bundle, String from) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (!TextUtils.isEmpty(staySaveType)) {
                bundle.putString(Constants.TYPE, staySaveType);
            }
            if (!TextUtils.isEmpty(from)) {
                bundle.putString(IntentKey.FROM, from);
            }
            viewCashbackPage(context, bundle);
        }

        /**
         * Single place that names the prescription detail fragment; viewTreatmentPage and
         * viewPrescriptionPage both build on it.
         */
        public static Intent getPrescriptionIntent(Context context, Bundle bundle) {
            return CommonFragment.generateFragmentIntent(context, PrescriptionV3Fragment.class, bundle);
        }

        /**
         * Returns an intent without starting it. A non-empty visitId is written as an extra. With
         * an empty visitId, the prescription intent is kept only if the bundle already carried a
         * visit id; otherwise the prescription list is returned instead.
         */
        public static Intent viewTreatmentPage(Context context, String visitId, Bundle bundle, String from) {
            Intent intent = getPrescriptionIntent(context, bundle);

            if (!TextUtils.isEmpty(from)) {
                intent.putExtra(IntentKey.FROM, from);
            }
            if (!TextUtils.isEmpty(visitId)) {
                intent.putExtra(IntentKey.VISIT_ID, visitId);
            } else if (!intent.hasExtra(IntentKey.VISIT_ID)) {
                // The replacement intent is built from the bundle alone, so the from extra put on
                // the discarded intent above is not on it.
                intent = CommonFragment.generateFragmentIntent(context, PrescriptionListFragment.class, bundle);
            }

            return intent;
        }

        public static void viewPrescriptionPage(Context context, Bundle bundle) {
            viewPrescriptionPage(context, "", bundle, "");
        }

        /**
         * Resolves which visit to show before delegating. Example: an rx with external id "A" that
         * is new and whose referenced prescription has id "B" and status "active" opens "B". The
         * same rx with status "pending" or an empty referenced id opens "A", and a null rx passes
         * an empty visit id.
         */
        public static void viewPrescriptionPage(Context context, Prescription rx, Bundle bundle, String from) {
            String visitId = "";
            if (rx != null) {
                visitId = rx.getExternalId();
                // if the rx is new treatment, redirect to the activated one if available
                if (rx.isNew()) {
                    String status = rx.getRefPrescriptionStatus();
                    String newVisitId = rx.getRefPrescriptionExternalId();
                    // The status comparison ignores case and accepts only ACTIVE or INACTIVE; any
                    // other status, including null, keeps the original id.
                    if (!TextUtils.isEmpty(newVisitId) && ("ACTIVE".equalsIgnoreCase(status) ||
                            "INACTIVE".equalsIgnoreCase(status))) {
                        visitId = newVisitId;
                    }
                }
            }
            viewPrescriptionPage(context, visitId, bundle, from);
        }

        /**
         * Unlike viewTreatmentPage, this always opens the prescription fragment, even when no
         * visit id is known; it then starts plainly, with no result.
         */
        public static void viewPrescriptionPage(Context context, String visitId, Bundle bundle, String from) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (!TextUtils.isEmpty(visitId)) bundle.putString(IntentKey.VISIT_ID, visitId);
            if (!TextUtils.isEmpty(from)) bundle.putString(IntentKey.FROM, from);
            IntentManager.launchIntent(context, getPrescriptionIntent(context, bundle));
        }

        public static void openFaceRxShoppingCart(Context context, Bundle bundle, Integer reqCode) {
            CommonFragment.launchFragmentIntent(context, TreatmentCartFragment.class, bundle, reqCode);
        }

        /**
         * Opens checkout only when AppConfigHelper.isTopProgressAndBottomButtonDisabled() returns
         * true; otherwise the call does nothing.
         */
        public static void openFaceRxCheckoutPage(Context context, Bundle bundle, Integer reqCode) {
            if (AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
                Intent intent = new Intent(context, FaceRxCheckOutActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                // The context doubles as launcher, so an Activity context with a non-null reqCode
                // receives the checkout result.
                launchIntent(context, intent, context, reqCode);
            }
        }

        /**
         * Packs the product into the bundle, then delegates using the product's id; a null product
         * passes a null id, so no product-id key is added by the delegate.
         */
        @Deprecated
        public static void viewFaceRxProductReviews(Context context, com.syvemex.truspertips.model.marketplace.Product product, Bundle bundle, Integer reqCode) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            TrusperUtils.packProduct(product, null, bundle);
            viewFaceRxProductReviewsByProductId(context, product != null ? product.getId() : null, bundle, reqCode);
        }

        /**
         * The product id is written only when non-empty, so a caller may instead supply it inside
         * the bundle.
         */
        public static void viewFaceRxProductReviewsByProductId(Context context, String productId, Bundle bundle, Integer reqCode) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (!TextUtils.isEmpty(productId)) {
                bundle.putString(Constants.INTENT_PRODUCT_ID, productId);
            }
            CommonFragment.launchFragmentIntent(context, FaceRxProductReviewsAllInOneFragment.class, bundle, reqCode);
        }

        /**
         * Both the product and the existing review are optional; each is added to the bundle only
         * when non-null before opening the review detail fragment.
         */
        public static void viewFaceRxProductReviewDetails(Context context, OrderItemComment myReview, com.syvemex.truspertips.model.marketplace.Product product, Bundle bundle, Integer reqCode) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (product != null) {
                TrusperUtils.packProduct(product, null, bundle);
            }
            if (myReview != null) {
                bundle.putSerializable("myReview", myReview);
            }
            CommonFragment.launchFragmentIntent(context, FaceRxProductReviewDetailsFragment.class, bundle, reqCode);
        }

        /**
         * Same packing as the detail view but opens the write-review fragment, and reqCode lets
         * the caller learn the outcome through onActivityResult.
         */
        public static void addEditFaceRxProductReview(Context context, OrderItemComment myReview, com.syvemex.truspertips.model.marketplace.Product product, Bundle bundle, Integer reqCode) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (product != null) {
                TrusperUtils.packProduct(product, null, bundle);
            }
            if (myReview != null) {
                bundle.putSerializable("myReview", myReview);
            }
            CommonFragment.launchFragmentIntent(context, FaceRxWriteProductReviewFragment.class, bundle, reqCode);
        }

        /**
         * The start flag is written every time, overwriting any value already in the caller's
         * bundle.
         */
        public static void uploadFaceRxPhotos(Context context, Bundle bundle, Integer requestCode, boolean newPhoto) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("start", newPhoto);
            CommonFragment.launchFragmentIntent(context, FaceRxUploadPhotosV3Fragment.class, bundle, requestCode);
        }

        /**
         * Thin wrapper; the bundle may be null, in which case generateFragmentIntent adds no
         * extras besides the fragment name.
         */
        public static void openTrafficSourceSurveyPage(Context context, Bundle bundle, Integer requestCode) {
            CommonFragment.launchFragmentIntent(context, FaceRxTrafficSourceSurveyV3Fragment.class, bundle, requestCode);
        }
    }

    /**
     * General pages: notifications, orders, the eNurse area, product category and topic lists,
     * cart, doctor chat, reviews and several web or popup screens.
     */
    public static class Page {
        /**
         * Returns an intent without starting it; a negative pagePosition leaves the index unset,
         * and a non-negative one is put after the bundle so it replaces any index the bundle held.
         */
        public static Intent getNotificationsPage(Context context, int pagePosition, Bundle bundle) {
            Intent intent = new Intent(context, NotificationsActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (pagePosition >= 0) {
                intent.putExtra(Constants.INTENT_INDEX, pagePosition);
            }
            return intent;
        }

        /**
         * Same pattern as the notifications page, including the index override rule.
         */
        public static Intent getOrdersPage(Context context, int pagePosition, Bundle bundle) {
            Intent intent = new Intent(context, MyOrdersActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            if (pagePosition >= 0) {
                intent.putExtra(Constants.INTENT_INDEX, pagePosition);
            }
            return intent;
        }

        @Deprecated
        public static Intent getENursePage(Context context, Bundle bundle) {
            // Deprecated builder: from inside FaceRXMainActivity it reuses the main page with the
            // eNurse selector extra, and from anywhere else it returns the tab fragment in the
            // common host.
            if (context instanceof FaceRXMainActivity) {
                Intent intent = IntentManager.MainPage.generateMainIntent(context);
                if (bundle != null)
                    intent.putExtras(bundle);
                intent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_ENURSE);
                return intent;
            } else {
                return CommonFragment.generateFragmentIntent(context, ENurseSelectionTabFragment.class, bundle);
            }
        }

        /**
         * Contexts that are either main activity type are sent back to the main page with the
         * eNurse selector; every other context opens the newer tab fragment with request code 0.
         */
        public static void go2ENursePage(Context context, String from, Bundle bundle) {
            boolean toOldPage =
                    context instanceof FaceRXMainActivity || context instanceof ENurseRXMainActivity;
            if (toOldPage) {
                Intent intent = IntentManager.MainPage.generateMainIntent(context);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                // The selector is put after the bundle, so it wins over any main-page value the
                // bundle carried.
                intent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_ENURSE);
                context.startActivity(intent);
            } else {
                CommonFragment.launchFragmentIntent(context, ENurse2TabFragment.class, bundle, 0);
            }
        }

        /**
         * The journey id may come from the argument or already sit in the bundle. Example:
         * journeyId 0 with a bundle holding 7 still opens the history, while neither source above
         * 0 opens the journey selection list.
         */
        public static void go2ENurseHistory(Context context, int journeyId, String title, Bundle bundle) {
            if (bundle == null) bundle = new Bundle();
            if (journeyId > 0) bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
            if (!TextUtils.isEmpty(title)) bundle.putString(Constants.TYPE, title);
            if (bundle.getInt(Constants.INTENT_JOURNEY_ID, 0) > 0) {
                CommonFragment.launchFragmentIntent(context, ENurseJourneyHistoryFragment.class, bundle, 0);
            } else {
                CommonFragment.launchFragmentIntent(context, JourneyListSelectionFragment.class, bundle, 0);
            }
        }

        public static void go2ENurseHowToPage(Context context, String from, Bundle bundle) {
            // Config picks a local fragment or a web page; on the local path the from label
            // travels under Constants.TYPE, not under the from key.
            boolean localPage = AppConfigHelper.useLocalENurseHowToPage();
            if (localPage) {
                if (bundle == null) bundle = new Bundle();
                if (!TextUtils.isEmpty(from)) bundle.putString(Constants.TYPE, from);
                CommonFragment.launchFragmentIntent(context, ENurseHowToFragment.class, bundle, 0);
            } else {
                TrusperUtils.go2ENurseHowToUseWebPage(context, from);
            }
        }

        public static void uploadENursePhotos(Context context, Bundle bundle, Integer requestCode) {
            CommonFragment.launchFragmentIntent(context, ENurseUploadPhotosV3Fragment.class, bundle, requestCode);
        }

        /**
         * A null category does nothing. The caller's bundle is copied into a new one, so it is
         * left unchanged.
         */
        public static void goToCategoryProductsPage(Context context, MPCategory2 category, Concern concern, Bundle bundle) {
            if (category != null) {
                Bundle extras = new Bundle();
                if (bundle != null) {
                    extras.putAll(bundle);
                }

                extras.putString("title", category.getName());
                HashMap<String, String> parameters = new HashMap<>();
                // Every request sorts by the string resource; the category id is added as both a
                // query parameter and an int extra only when positive.
                parameters.put("sort", context.getString(R.string.sort_popular_desc));
                if (category.getId() > 0) {
                    parameters.put("CategoryIds", String.valueOf(category.getId()));
                    extras.putInt("CategoryId", category.getId());
                }
                // A concern adds a facet filter and replaces the category title. Example: category
                // id 12 with concern id 3 yields params sort, CategoryIds "12" and facets
                // "Concern:3".
                if (concern != null) {
                    parameters.put("facets", "Concern:" + concern.getId());
                    extras.putString("title", "Products in " + concern.getName());
                }

                // The HashMap is stored as a Serializable extra under params for the product list
                // fragment.
                extras.putSerializable("params", parameters);
                CommonFragment.launchFragmentIntent(context, NewProductListFragment.class, extras, 0);
            }
        }

        /**
         * The topic is written first and the caller's bundle copied over it, so a bundle entry
         * under the same key replaces the topic.
         */
        public static void goToTopicTipsPage(Context context, TipTopicData tipTopicData, Bundle bundle) {
            Bundle extras = new Bundle();
            extras.putSerializable(Constants.INTENT_TOPIC, tipTopicData);

            if (bundle != null) {
                extras.putAll(bundle);
            }

            CommonFragment.launchFragmentIntent(context, CommunityTipsListFragment.class, extras, 0);
        }

        /**
         * Same ordering as the tips page: caller bundle entries override the topic key.
         */
        public static void goToTopicDiscussionsPage(Context context, TipTopicData tipTopicData, Bundle bundle) {
            Bundle extras = new Bundle();
            extras.putSerializable(Constants.INTENT_TOPIC, tipTopicData);

            if (bundle != null) {
                extras.putAll(bundle);
            }

            CommonFragment.launchFragmentIntent(context, DiscussionListFragment.class, extras, 0);
        }

        /**
         * A type of discussion, compared without case, opens the discussion list; any other type,
         * including null, opens the topic tip feed.
         */
        public static void goToTopicDetailsListPage(Context context, TipTopicData tipTopicData, Bundle bundle, String type) {
            if ("discussion".equalsIgnoreCase(type)) {
                IntentManager.Page.goToTopicDiscussionsPage(context, tipTopicData, bundle);
            } else {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Unlike the two pages above, this branch writes into the caller's bundle and the
                // topic overwrites any existing value.
                bundle.putSerializable(Constants.INTENT_TOPIC, tipTopicData);

                CommonFragment.launchFragmentIntent(context, CommunityTopicTipFeedFragment.class, bundle, 0);
            }
        }

        /**
         * Returns the cart intent; the from label is written after the bundle, so it replaces a
         * from value in the bundle.
         */
        public static Intent getShoppingCartIntent(Context context, Bundle bundle, String from) {
            Intent intent = new Intent(context, ShoppingCartActivity.class);
            if (bundle != null) intent.putExtras(bundle);
            if (!TextUtils.isEmpty(from)) intent.putExtra(IntentKey.FROM, from);
            return intent;
        }

        /**
         * The Object from argument is the launcher that will receive the result, while fromStr is
         * the label stored as an extra.
         */
        public static void openShoppingCart(Context context, Bundle bundle, Integer reqCode, Object from, String fromStr) {
            IntentManager.launchIntent(context, getShoppingCartIntent(context, bundle, fromStr), from, reqCode);
        }

        /**
         * Builds the chat fragment intent, adds the label only when non-empty, and launches
         * through the given launcher.
         */
        public static void chatWithDoctorDetail(Context context, Bundle bundle, Integer reqCode, Object from, String fromStr) {
            Intent intent = CommonFragment.generateFragmentIntent(context, TeaDocChatDetailFragment.class, bundle);
            if (!TextUtils.isEmpty(fromStr)) {
                intent.putExtra(IntentKey.FROM, fromStr);
            }
            IntentManager.launchIntent(context, intent, from, reqCode);
        }

        public static void viewProductReviews(Context context, com.syvemex.truspertips.model.marketplace.Product product, Bundle bundle, Integer reqCode) {
            // A product is treated as prescription type either by the product itself or by the
            // product id in the bundle; either match routes to the prescription review screen.
            if ((product != null && product.isPrescriptionType()) || (bundle != null && MuselyHelper.isRxProduct(bundle.getString(Constants.INTENT_PRODUCT_ID), null))) {
                FaceRx.viewFaceRxProductReviews(context, product, bundle, reqCode);
            } else {
                Intent intent = new Intent(context, CustomerReviewsActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                // For regular products the product is packed straight into the intent, after the
                // bundle extras, and the context acts as launcher.
                TrusperUtils.packProduct(product, intent, null);
                IntentManager.launchIntent(context, intent, context, reqCode);
            }
        }

        public static void showCovidNoticePopup(Context context) {
            // Opens the notice as a popup fragment with no extras beyond the popup flag and
            // fragment name.
            CommonFragment.launchPopupFragmentIntent(context, Covid19NoticePopupFragment.class, null, 0);
        }

        /**
         * Builds the url from the mobile server base address. A missing cardId reads as 0 and
         * keeps the base path; a positive id switches to the story path, e.g. 42 gives
         * ".../story/42".
         */
        public static void go2MuselyWorks2021Page(Context context, Bundle bundle) {
            String url = BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress() + "/muselyworks";
            if (bundle != null) {
                long cardId = bundle.getLong("cardId");
                if (cardId > 0) {
                    // Locale.US keeps the number formatted with ASCII digits whatever the device
                    // locale is.
                    url = String.format(Locale.US,
                            "%s/muselyworks/story/%d",
                            BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress(),
                            cardId);
                }
            }
            IntentManager.openInnerWebBrowser(context,
                    url, "#MuselyWorks");
        }

        public static void go2MuselyReferralsPage(Context context, Bundle bundle) {
            CommonFragment.launchFragmentIntent(context, MuselyReferralsFragment.class, bundle, 0);
        }

        public static void go2EGiftCardPage(Context context, Bundle bundle) {
            CommonFragment.launchFragmentIntent(context, FaceRxEGiftCardAmountFragment.class, bundle, 0);
        }
    }

    /**
     * Profile navigation for the signed-in user and other users.
     */
    public static class User {
        public static void viewMyProfile(final Context context) {
            // Opening the own profile goes through MuselyHelper.loginIntercept, which is given the
            // context and the runnable that launches the profile fragment.
            MuselyHelper.loginIntercept(context, true, new Pair<Object, Runnable>(context, new Runnable() {
                @Override
                public void run() {
                    CommonFragment.launchFragmentIntent(context, MeHomeTab2Fragment.class, null, 0);
                }
            }));
        }

        /**
         * Non-positive ids are ignored. An id equal to the stored user's own id opens the
         * own-profile flow with its login check; any other id opens the other-profile screen
         * plainly.
         */
        public static void viewUserProfile(Context context, long userId) {
            if (userId <= 0) return;

            if (userId == TrusperUtils.getUserInfo(context).getId()) {
                viewMyProfile(context);
            } else {
                launchIntent(context, new Intent(context, MarketPlaceOtherProfileActivity.class).putExtra(Constants.INTENT_USER_ID, userId));
            }
        }
    }

    /**
     * Reward page and reward history navigation; both view methods accept either a Context or a
     * Fragment as the caller.
     */
    public static class Reward {
        public static Intent getRewardPageIntent(Context context) {
            // The experiment flag chooses between a fragment in the common host and the standalone
            // reward activity; under the flag, the cashback config chooses which rewards fragment
            // opens.
            if (ExperimentAssignments.isMPEnabled()) {
                return CommonFragment.generateFragmentIntent(context, AppConfigHelper.useCashback() ? MyRewardsV3Fragment.class : MyRewardsFragment.class, null);
            }
            return new Intent(context, NewRewardActivity.class);
        }

        public static void view(Object from, Intent intent, Integer requestCode) {
            view(from, null, 0, intent, requestCode);
        }

        public static void viewPerk(Object from, String perkName, Intent intent, Integer requestCode) {
            view(from, perkName, 0, intent, requestCode);
        }

        /**
         * Resolves a Context from a Context or a Fragment's activity and returns silently when
         * none is found, e.g. for a detached fragment or another object type. A null intent is
         * replaced by the default reward page, and perkName and numDaysMissed are added only when
         * non-empty or positive.
         */
        public static void view(Object from, String perkName, int numDaysMissed, Intent intent, Integer requestCode) {
            Context context = null;
            if (from instanceof Context) {
                context = (Context) from;
            } else if (from instanceof Fragment) {
                Fragment fragment = (Fragment) from;
                context = fragment.getActivity();
            }

            if (context == null) {
                return;
            }

            if (intent == null) {
                intent = getRewardPageIntent(context);
            }
            if (!TextUtils.isEmpty(perkName)) {
                intent.putExtra("perkName", perkName);
            }
            if (numDaysMissed > 0) {
                intent.putExtra("numDaysMissed", numDaysMissed);
            }

            // The original from object is passed as launcher, so a Fragment caller receives the
            // result in its own onActivityResult.
            IntentManager.launchIntent(context, intent, from, requestCode);
        }

        public static Intent getRewardHistoryPageIntent(Context context, Bundle bundle) {
            return CommonFragment.generateFragmentIntent(context, RewardsHistoryFragment.class, bundle);
        }

        /**
         * Same Context resolution and silent return as view, then launches the history fragment
         * through the original caller.
         */
        public static void viewRewardHistoryPage(Object from, Bundle bundle, Integer requestCode) {
            Context context = null;
            if (from instanceof Context) {
                context = (Context) from;
            } else if (from instanceof Fragment) {
                Fragment fragment = (Fragment) from;
                context = fragment.getActivity();
            }

            if (context == null) {
                return;
            }

            IntentManager.launchIntent(context, getRewardHistoryPageIntent(context, bundle), from, requestCode);
        }
    }

    /**
     * Generic host helpers. A fragment class is stored by name in an intent for a shared host
     * activity, either full-screen or popup, and most helpers in this file route through here.
     */
    public static class CommonFragment {
        /**
         * Marks the bundle with popup true and targets the popup host; a null bundle is replaced
         * by a new one so the flag is always present.
         */
        public static Intent generatePopupFragmentIntent(
                Context context, Class<? extends Fragment> fragment, Bundle bundle) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("popup", true);

            Intent intent = new Intent(context, CommonPopupFragmentActivity.class);

            if (fragment != null) {
                intent.putExtra("fragment", fragment.getName());
            }

            if (bundle != null) {
                // remove the existing fragment name to avoid messing it up
                bundle.remove("fragment");
                intent.putExtras(bundle);
            }

            return intent;
        }

        /**
         * Targets the full-screen host. A null fragment class leaves the fragment name unset, and
         * a null bundle adds no further extras.
         */
        public static Intent generateFragmentIntent(Context context, Class<? extends Fragment> fragment, Bundle bundle) {
            Intent intent = new Intent(context, CommonFragmentActivity.class);

            if (fragment != null) {
                intent.putExtra("fragment", fragment.getName());
            }

            if (bundle != null) {
                // remove the existing fragment name to avoid messing it up
                bundle.remove("fragment");
                intent.putExtras(bundle);
            }

            return intent;
        }

        /**
         * Explicit-launcher form; the result goes to fromObj when it is an Activity or Fragment
         * and the code is non-null.
         */
        public static void launchFragmentIntent(Context context, Class<? extends Fragment> fragment, Bundle bundle, Integer requestCode, Object fromObj) {
            IntentManager.launchIntent(context, generateFragmentIntent(context, fragment, bundle), fromObj, requestCode);
        }

        /**
         * Uses the context as launcher, so any Activity context with a non-null request code,
         * including 0, starts the fragment for a result.
         */
        public static void launchFragmentIntent(Context context, Class<? extends Fragment> fragment, Bundle bundle, Integer requestCode) {
            launchFragmentIntent(context, fragment, bundle, requestCode, context);
        }

        /**
         * Popup counterpart of launchFragmentIntent, again with the context as launcher.
         */
        public static void launchPopupFragmentIntent(Context context, Class<? extends Fragment> fragment, Bundle bundle, Integer requestCode) {
            IntentManager.launchIntent(context, generatePopupFragmentIntent(context, fragment, bundle), context, requestCode);
        }

        /**
         * Opens the shipping address form for a result; the bundle may carry the address to edit.
         */
        public static void addEditAddress(Context context, Integer requestCode, Bundle bundle) {
            IntentManager.launchIntent(context, generateFragmentIntent(context, AddShippingInfoFragment.class, bundle), context, requestCode);
        }

        public static void choosePaymentMethod(Context context, Integer requestCode, Bundle bundle) {
            IntentManager.launchIntent(context, generateFragmentIntent(context, PaymentMethodFragment.class, bundle), context, requestCode);
        }

        public static void toFilterSortProduct(Context context, Integer requestCode, Bundle bundle) {
            IntentManager.launchIntent(context, generateFragmentIntent(context, FilterSortProductFragment.class, bundle), context, requestCode);
        }

        public static void toFilterSortShop(Context context, Integer requestCode, Bundle bundle) {
            IntentManager.launchIntent(context, generateFragmentIntent(context, FilterSortShopFragment.class, bundle), context, requestCode);
        }

        public static void toNewTips(Context context, Integer requestCode, Bundle bundle) {
            IntentManager.launchIntent(context, generateFragmentIntent(context, NewTipsFragment.class, bundle), context, requestCode);
        }

        /**
         * Title and list key are added only when non-empty, and the bundle is created if null,
         * before the gift products fragment opens.
         */
        public static void toGiftProducts(Context context, Integer requestCode, String title, String giftsKey, Bundle bundle) {
            if (bundle == null) {
                bundle = new Bundle();
            }

            if (!TextUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }

            if (!TextUtils.isEmpty(giftsKey)) {
                bundle.putString("product_list_name", giftsKey);
            }

            IntentManager.launchIntent(context, generateFragmentIntent(context, GiftProductsFragment.class, bundle), context, requestCode);
        }

        @Deprecated
        public static void redeemGiftPack(Context context, Integer requestCode, Bundle bundle) {
            IntentManager.launchIntent(context, generateFragmentIntent(context, RedeemSeasonalEGiftCodeFragment.class, bundle), context, requestCode);
        }

        @Deprecated
        public static void redeemSeasonalEGift(Context context, Integer requestCode, Bundle bundle) {
            // Opens the gift card redemption fragment with request code 0.
            IntentManager.launchIntent(context, generateFragmentIntent(context, RedeemMuselyEGiftCardFragment.class, bundle), context, 0);
        }

        @Deprecated
        public static void viewMuseMembership(Context context, Integer requestCode, Bundle bundle) {
            IntentManager.launchIntent(context, generateFragmentIntent(context, MuseMembershipFragment.class, bundle), context, requestCode);
        }

        /**
         * Returns the class of the bundle page without launching it, so callers can build their
         * own intent for it.
         */
        public static Class<? extends Fragment> getAddCleanserAndDayCreamBundleFragmentPageClass() {
            return AddCleanserAndDayCreamBundleV2Fragment.class;
        }
    }

    /**
     * Sample box screen launchers.
     */
    public static class SampleBox {
        /**
         * All four values are written into a new bundle even when null; the containerSKuId key
         * spelling must match the one checked in Product.openProductDetailsOrSampleBox.
         */
        public static Intent generateViewSampleBoxIntent(Context context, String productId, String containerSkuId, String originalSkuId, String from) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.INTENT_PRODUCT_ID, productId);
            bundle.putString("containerSKuId", containerSkuId);
            bundle.putString("originalSkuId", originalSkuId);
            bundle.putString(IntentKey.FROM, from);
            return generateViewSampleBoxIntent(context, productId, bundle);
        }

        /**
         * The product id is put first and the bundle copied over it, so a bundle entry under the
         * same key wins.
         */
        private static Intent generateViewSampleBoxIntent(Context context, String productId, Bundle bundle) {
            Intent intent = new Intent(context, SampleBoxActivity.class);
            if (!TextUtils.isEmpty(productId)) intent.putExtra(Constants.INTENT_PRODUCT_ID, productId);
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            return intent;
        }

        @Deprecated
        public static void view(Context context, Integer requestCode, String productId, Bundle bundle) {
            IntentManager.launchIntent(context, generateViewSampleBoxIntent(context, productId, bundle), context, requestCode);
        }

        public static void view(Context context, String productId, String containerSkuId, String originalSkuId, String from) {
            view(context, null, null, productId, containerSkuId, originalSkuId, from);
        }

        /**
         * Public form with an explicit launcher; the shorter overload passes a null launcher and
         * code, which always gives a plain start.
         */
        public static void view(Context context, Object launcher, Integer requestCode, String productId, String containerSkuId, String originalSkuId, String from) {
            IntentManager.launchIntent(context, generateViewSampleBoxIntent(context, productId, containerSkuId, originalSkuId, from), launcher, requestCode);
        }
    }

    public static class Product {
        /**
         * The details intent is built before routing but used only on the last branch.
         * Prescription products are checked first, then the two gift card ids from config, so a
         * prescription product never reaches the gift card branches.
         */
        public static void openProductDetails(Context context, Integer reqCode, String productId, Bundle bundle) {
            Intent intent = new Intent(context, ProductDetailsActivity.class);
            if (!TextUtils.isEmpty(productId)) {
                intent.putExtra(Constants.INTENT_PRODUCT_ID, productId);
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            if (MuselyHelper.isRxProduct(productId, null)) {
                // for rx products, open RX feed
                MuselyHelper.openRxProductFeed(context, productId, null);
            } else if (!TextUtils.isEmpty(productId) && productId.equals(AppConfigHelper.getRxGiftcardProductId())) {
                // for RX gift card, open gift card page
                CommonFragment.launchFragmentIntent(context, FaceRxEGiftCardFragment.class, null, 0);
            } else if (!TextUtils.isEmpty(productId) && productId.equals(AppConfigHelper.getMuselyGiftCardId())) {
                // for the store gift card, open gift card page
                Page.go2EGiftCardPage(context, null);
            } else {
                IntentManager.launchIntent(context, intent, context, reqCode);
            }
        }

        /**
         * A null product does nothing. Container products go to the sample box, with the first SKU
         * id used as container id unless the bundle already supplies one. Prescription products go
         * to their feed, and everything else to openProductDetails.
         */
        public static void openProductDetailsOrSampleBox(Context context, Integer reqCode, com.syvemex.truspertips.model.marketplace.Product product, Bundle bundle) {
            if (product == null) return;

            String productId = product.getId();
            // The constant is the receiver of equals, so a null view type falls through to the
            // other branches without throwing.
            if (com.syvemex.truspertips.model.marketplace.Product.ViewType.CONTAINER.equals(product.getViewType())) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                if (!bundle.containsKey("containerSKuId") && product.getFirstSkus() != null) {
                    bundle.putString("containerSKuId", product.getFirstSkus().getId());
                }
                IntentManager.SampleBox.view(context, reqCode, productId, bundle);
            } else if (product.isRxProduct()) {
                MuselyHelper.openRxProductFeed(context, productId, null);
            } else {
                openProductDetails(context, reqCode, productId, bundle);
            }
        }
    }

    /**
     * Photo picking and full-screen photo preview.
     */
    public static class Photo {
        /**
         * Starts the picker with optional extras through the given launcher; no permission check
         * happens on this path.
         */
        public static void pick(Context context, Object launcher, Integer requestCode, Bundle bundle) {
            Intent intent = new Intent(context, PickPhotoActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            IntentManager.launchIntent(context, intent, launcher, requestCode);
        }

        /**
         * Permission check in two stages: PermissionCheckUtils checks its camera permission first,
         * then PermissionManager requests camera and external storage write. The picker opens only
         * after both succeed, and a denial at either stage runs the optional callback.
         */
        public static void pickWithPermissionCheck(final Context context, final Object launcher, final Integer requestCode, final Bundle extras, final Runnable onPermissionDeniedCallBack) {
            PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(context);
            permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    PermissionManager.doWithPermissions(context, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionManager.SimpleCallback() {
                        @Override
                        public void onPermissionGranted() {
                            Photo.pick(context, launcher, requestCode, extras);
                        }

                        @Override
                        public void onPermissionDenied() {
                            if (onPermissionDeniedCallBack != null) {
                                onPermissionDeniedCallBack.run();
                            }
                        }
                    });
                }

                @Override
                public void onDenied() {
                    if (onPermissionDeniedCallBack != null) {
                        onPermissionDeniedCallBack.run();
                    }
                }
            });
            // Nothing happens until this call; the callback registered above must be set first, or
            // the result would go unhandled.
            permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
        }

        public static void pickWithPermissionCheck(Context context, Object launcher,
                                                   Integer requestCode, Bundle extras) {
            pickWithPermissionCheck(context, launcher, requestCode, extras, null);
        }

        /**
         * Does nothing without a context or when both arrays are null; the start position is
         * always sent, and each array only when non-null.
         */
        public static void previewPhotos(Context context, int screenPosition, String[] images, int[] placeHolders) {
            if (context != null && (images != null || placeHolders != null)) {
                Intent intent = new Intent(context, MPPictuerBrowserActivity.class);
                intent.putExtra("position", screenPosition);
                if (images != null) {
                    intent.putExtra("images", images);
                }
                if (placeHolders != null) {
                    intent.putExtra("imagesRes", placeHolders);
                }
                context.startActivity(intent);
            }
        }

        /**
         * Converts a non-empty list to an array and sends no placeholders; a null or empty list
         * does nothing.
         */
        public static void previewPhotos(Context context, int screenPosition, List<String> list) {
            if (context != null && list != null && !list.isEmpty()) {
                String[] images = list.toArray(new String[0]);
                previewPhotos(context, screenPosition, images, null);
            }
        }
    }

    /**
     * Photo post creation, editing and the post update broadcast.
     */
    public static class Post {
        /**
         * The from label is put before the bundle, so a from value in the bundle replaces it.
         */
        public static void add(Context context, String from, Object launcher, int requestCode, Bundle bundle) {
            Intent intent = new Intent();
            intent.setClass(context, AddPhotoPostActivity.class);
            intent.putExtra(IntentKey.FROM, from);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            launchIntent(context, intent, launcher, requestCode);
        }

        public static void addShareEexercise(Context context, String from, Object launcher, int requestCode, Bundle bundle) {
            Intent intent = new Intent();
            intent.setClass(context, AddPostForShareExerciseActivity.class);
            intent.putExtra(IntentKey.FROM, from);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            launchIntent(context, intent, launcher, requestCode);
        }

        /**
         * Marks the launch as edit and passes the post under the deprecated message key, with no
         * size check as the tip editors do.
         */
        public static void edit(Context context, MessageData post, Object launcher, Integer reqCode) {
            Intent intent = new Intent();
            intent.setClass(context, AddPhotoPostActivity.class);
            intent.putExtra(Constants.INTENT_LAUNCH_TYPE, Constants.LAUNCH_TYPE_EDIT);
            intent.putExtra(IntentKey.MESSAGE, post);
            launchIntent(context, intent, launcher, reqCode);
        }

        /**
         * Sends an implicit broadcast with action updatePostData carrying the tip id and thread
         * data; only receivers registered for that action string get it.
         */
        public static void sendUpdatePostDataBroadcast(Context context, long tipId, ThreadData data) {
            Intent intent = new Intent();
            intent.setAction("updatePostData");
            intent.putExtra(INTENT_TIP_ID, tipId);
            intent.putExtra(IntentKey.DATA, data);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Two web screens reading different keys: WebActivity gets weburl and title, while the inner
     * browser gets url and title.
     */
    public static class WebView {
        public static Intent generateViewWebViewIntent(Context context, String url, String title) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(IntentKey.WEBURL, url);
            intent.putExtra(IntentKey.TITLE, title);

            return intent;
        }

        public static void view(Context context, String url, String title) {
            context.startActivity(generateViewWebViewIntent(context, url, title));
        }

        public static Intent generateInnerWebBrowserIntent(Context context, String url, String title) {
            Intent intent = new Intent(context, SettingWebBrowoseActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);

            return intent;
        }
    }

    public static class VideoTip {
        /**
         * Returns the video tip detail intent, copying the bundle in when one is given.
         */
        public static Intent getVideoTipDetailIntent(Context context, Bundle bundle) {
            Intent intent = new Intent(context, NewVideoTipDetailsActivity.class);
            if (bundle != null)
                intent.putExtras(bundle);

            return intent;
        }

        /**
         * Starts plainly from the context; the tip id and label are written directly on the intent
         * because the fragment intent is built with no bundle.
         */
        public static void viewVideoTipsList(Context context, long tipId, String from) {
            Intent intent = IntentManager.CommonFragment.generateFragmentIntent(context, VideoTipsList2LaneFragment.class, null);
            intent.putExtra(IntentKey.TIP_ID, tipId);
            intent.putExtra(IntentKey.FROM, from);
            context.startActivity(intent);
        }

        /**
         * The context must be an Activity, since it is cast for startActivityForResult with
         * Constants.TIP_DETAIL; any other context throws ClassCastException. The id list and
         * position let the detail screen page through neighbouring tips.
         */
        public static void viewVideoTipDetails(Context context, long selectedTipdId, String from, String sortKey, long[] tipIds, int selectedTipPosition) {
            Intent intent = IntentManager.VideoTip.getVideoTipDetailIntent(context, null);
            intent.putExtra(IntentKey.TIP_ID, selectedTipdId);
            intent.putExtra(IntentKey.TIP_CURRENT_POSITION, selectedTipPosition);
            intent.putExtra(IntentKey.TIP_ID_LIST, tipIds);
            intent.putExtra(IntentKey.SORT_KEY, sortKey);
            intent.putExtra(IntentKey.FROM, from);
            ((Activity) context).startActivityForResult(intent, Constants.TIP_DETAIL);
        }
    }

    /**
     * Tip viewing, editing, adding, previewing and tagging.
     */
    public static class Tip {
        public static Intent generateNormalViewTipIntent(Context context) {
            return new Intent(context, VerticalTipDetailActivity.class);
        }

        public static Intent generateViewTipIntent(Context context, long tipId, String from, boolean isVTip) {
            return generateViewTipIntent(context, tipId, from, isVTip, null);
        }

        /**
         * Copies the caller's bundle first, then writes the tip id and from, so those two always
         * override bundle values. Video tips return the video detail intent at once; others get
         * the vertical detail activity.
         */
        public static Intent generateViewTipIntent(Context context, long tipId, String from, boolean isVTip, Bundle bundle) {
            Intent intent = new Intent();
            Bundle tipBundle = new Bundle();
            if (bundle != null) tipBundle.putAll(bundle);
            tipBundle.putLong(IntentKey.TIP_ID, tipId);
            tipBundle.putString(IntentKey.FROM, from);
            if (isVTip)
                return VideoTip.getVideoTipDetailIntent(context, tipBundle);
            else
                intent.setClass(context, VerticalTipDetailActivity.class);

            intent.putExtras(tipBundle);
            return intent;
        }

        public static void view(Context context, long tipId, String from, Object launcher, Integer requestCode, boolean isVTip, Bundle bundle) {
            launchIntent(context, generateViewTipIntent(context, tipId, from, isVTip, bundle), launcher, requestCode);
        }

        public static void view(Context context, MessageData tipData, String from, Object launcher, Integer requestCode) {
            view(context, tipData, from, launcher, requestCode, null);
        }

        /**
         * tipData must be non-null, since the mode lookup reads it immediately. Both webview modes
         * open the first campaign url when present and otherwise fall back to the normal tip view;
         * only the NORMAL or default path attaches the presentation mode extra.
         */
        public static void view(Context context, MessageData tipData, String from, Object launcher, Integer requestCode, Bundle bundle) {
            CampaignPresentationMode presentationMode = getCampaignPresentationMode(tipData);
            switch (presentationMode) {
                case IN_APP_WEBVIEW:
                    if (tipData.getCampaignData() == null || tipData.getCampaignData().size() <= 0 ||
                            TextUtils.isEmpty(tipData.getCampaignData().get(0))) {
                        view(context, tipData.getMessageID(), from, launcher, requestCode, tipData.isVTip(), bundle);
                    } else {
                        WebView.view(context, tipData.getCampaignData().get(0), "");
                    }
                    break;
                case EXTERNAL_WEBVIEW:
                    if (tipData.getCampaignData() == null || tipData.getCampaignData().size() <= 0 ||
                            TextUtils.isEmpty(tipData.getCampaignData().get(0))) {
                        view(context, tipData.getMessageID(), from, launcher, requestCode, tipData.isVTip(), bundle);
                    } else {
                        String openURL = tipData.getCampaignData().get(0);
                        // Opens the campaign url outside the app with a BROWSABLE category; this
                        // start is not wrapped, so a missing handler throws.
                        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openURL));
                        browseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        context.startActivity(browseIntent);
                    }
                    break;
                case NORMAL:
                default:
                    Intent intent = generateViewTipIntent(context, tipData.getMessageID(), from, tipData.isVTip(), bundle);
                    intent.putExtra(IntentKey.CAMPAIGN_PRESENTATION_MODE, presentationMode);
                    launchIntent(context, intent, launcher, requestCode);
                    break;
            }
        }

        // looks up the presentation mode configured for the tip's first campaign
        private static CampaignPresentationMode getCampaignPresentationMode(MessageData data) {
            if (data.getCampaigNames() == null || data.getCampaigNames().size() <= 0) {
                return CampaignPresentationMode.NORMAL;
            }
            // Expects JSON like {"campaign": {"spring": "in_app_webview"}}. Only the tip's first
            // campaign name is looked up, and an empty config string gives NORMAL.
            String prsentationModeJsonStr = AppConfigHelper.getPresentationMode();
            if (TextUtils.isEmpty(prsentationModeJsonStr)) {
                return CampaignPresentationMode.NORMAL;
            }
            try {
                JSONObject jsonObject = new JSONObject(prsentationModeJsonStr);
                // A missing or null campaign entry, like an unknown campaign name below, yields
                // NORMAL instead of an error.
                if (jsonObject.isNull("campaign")) {
                    return CampaignPresentationMode.NORMAL;
                }
                JSONObject channel = jsonObject.getJSONObject("campaign");
                if (channel == null) {
                    return CampaignPresentationMode.NORMAL;
                }
                String campaignName = data.getCampaigNames().get(0);
                if (channel.isNull(campaignName)) {
                    return CampaignPresentationMode.NORMAL;
                }

                String presentationMode = channel.getString(campaignName);
                try {
                    // The stored value is upper-cased and matched to an enum constant name, so
                    // "in_app_webview" becomes IN_APP_WEBVIEW; a name with no matching constant
                    // falls back to NORMAL.
                    return CampaignPresentationMode.valueOf(presentationMode.toUpperCase());
                } catch (Exception e) {
                    return CampaignPresentationMode.NORMAL;
                }
            } catch (JSONException e) {
                // A config string that is not valid JSON, or a campaign entry that is not an
                // object, also falls back to NORMAL.
                return CampaignPresentationMode.NORMAL;
            }
        }

        /**
         * Very large tips are handed over through BasicActivity.putLargeMessageData, and only the
         * value it returns travels in the intent; others travel whole under the data key. The
         * video flag is stored and also switches the target class, and setClass keeps the extras
         * already added.
         */
        public static void edit(Context context, MessageData tipData, boolean isVTip, Object launcher, Integer requestCode, Bundle bundle) {
            Intent intent = new Intent(context, AddEditTipActivity.class);
            if (tipData != null && tipData.isVeryVeryLarge()) {
                intent.putExtra(Constants.INTENT_TIP_KEY, BasicActivity.putLargeMessageData(tipData));
            } else {
                intent.putExtra(IntentKey.DATA, tipData);
            }
            intent.putExtra("vt", isVTip);
            if (isVTip) {
                intent.setClass(context, AddEditVideoTipActivity.class);
            }
            if (bundle != null)
                intent.putExtras(bundle);

            // The static EditVideoBundle state is cleared before each edit or add launch.
            EditVideoBundle.clear();
            IntentManager.launchIntent(context, intent, launcher, requestCode);
        }

        public static void add(Context context, boolean isVtipFlow) {
            add(context, isVtipFlow, null);
        }

        /**
         * The first video tip flow only shows the tutorial: the flag is marked first, so the next
         * call opens the editor. Example: the first call shows the tutorial and returns; the
         * second opens the video editor with no tip data.
         */
        public static void add(Context context, boolean isVtipFlow, Bundle bundle) {
            if (isVtipFlow) {
                if (TaUserPreference.getInstance(context).isFirstTime("KEY_VTIP_TUTORIAL")) {
                    TaUserPreference.getInstance(context).markNotFirstTime("KEY_VTIP_TUTORIAL");
                    context.startActivity(new Intent(context, VideoTutorialActivity.class));
                    return;
                }
            }
            edit(context, null, isVtipFlow, null, null, bundle);
        }

        public static void preview(Context context, MessageData tipData, Boolean isVTip, Object launcher, Integer requestCode, Bundle bundle) {
            Intent intent = new Intent();
            // An explicit isVTip wins; otherwise the tip's own flag decides, and a null tip counts
            // as not video.
            boolean isVideo = isVTip != null ? isVTip : (tipData != null ? tipData.isVTip() : false);
            if (isVideo)
                intent = VideoTip.getVideoTipDetailIntent(context, null);
            else
                intent.setClass(context, VerticalTipDetailActivity.class);

            // Same large-data handoff as edit, but small tips go under the deprecated message key
            // rather than data.
            if (tipData != null && tipData.isVeryVeryLarge()) {
                intent.putExtra(Constants.INTENT_TIP_KEY, BasicActivity.putLargeMessageData(tipData));
            } else {
                intent.putExtra(IntentKey.MESSAGE, tipData);
            }
            if (bundle != null) intent.putExtras(bundle);

            launchIntent(context, intent, launcher, requestCode);
        }

        /**
         * The tip is optional and the index is always sent. The null launcher means the 0 request
         * code is not used and the start is plain.
         */
        public static void viewTipDetailFullScreen(Context context, MessageData tipData, int position) {
            Intent intent = new Intent(context, TipDetailFullScreenActivity.class);
            if (tipData != null) {
                if (tipData.isVeryVeryLarge()) {
                    intent.putExtra(Constants.INTENT_TIP_KEY, BasicActivity.putLargeMessageData(tipData));
                } else {
                    intent.putExtra(Constants.INTENT_TIP, tipData);
                }
            }
            intent.putExtra(Constants.INTENT_INDEX, position);
            IntentManager.launchIntent(context, intent, null, 0);
        }

        public static void addEditTipTags(Context context, long tipId, ArrayList<String> selectedTagIds) {
            addEditTipTags(context, tipId, selectedTagIds, null);
        }

        /**
         * Resolves a Context from a Context or a Fragment's activity and returns silently without
         * one. The original object is the launcher, so the tag result at request code 5000 returns
         * to the Fragment or Activity that called.
         */
        public static void addEditTipTags(Object fromObj, long tipId, ArrayList<String> selectedTagIds, ArrayList<String> tags) {
            Context context = null;
            if (fromObj instanceof Context) {
                context = (Context) fromObj;
            } else if (fromObj instanceof Fragment) {
                Fragment fragment = (Fragment) fromObj;
                context = fragment.getActivity();
            }
            if (context == null) {
                return;
            }
            Intent intent = new Intent(context, AddEditTagsActivity.class);
            if (tipId > 0) {
                intent.putExtra(Constants.INTENT_TIP_ID, tipId);
            }
            if (selectedTagIds != null) {
                intent.putExtra("selectedTagIds", selectedTagIds);
            }
            if (tags != null) {
                intent.putExtra("hashtags", tags);
            }
            IntentManager.launchIntent(context, intent, fromObj, RequestCode.General.INTENT_REQUEST_ADD_TAG);
        }
    }

    /**
     * Launches the companion seller app by its hard-coded package name.
     */
    public static class SellerApp {
        public static void open(Context context) {
            PackageManager pm = context.getPackageManager();
            String packageName = "com.syvemex.trusperseller";
            // Returns null when that package is not installed, in which case a market: listing
            // intent for the same package is used instead.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
            }
            // NEW_TASK lets the start succeed from a non-Activity context; a missing store handler
            // is caught inside launchIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentManager.launchIntent(context, intent);
        }
    }

    /**
     * Single source for the main activity class; every main-page intent in this file is built from
     * it.
     */
    public static class MainPage {
        public static Class getMainPageClass() {
            return ENurseRXMainActivity.class;
        }

        public static Intent generateMainIntent(Context context) {
            return new Intent(context, getMainPageClass());
        }

        /**
         * Restart variant: makeRestartActivityTask builds an intent that clears the existing task
         * and makes the main activity its root.
         */
        public static Intent generateRestartMainIntent(Context context) {
            return Intent.makeRestartActivityTask(new ComponentName(context, getMainPageClass()));
        }

        public static void shop(Context context) {
            Intent intent = generateMainIntent(context);
            intent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP_FACERX);
            context.startActivity(intent);
        }

        /**
         * The bundle is copied first and the eNurse selector put after it, so the selector always
         * wins.
         */
        public static void eNurse(Context context, Bundle bundle) {
            Intent intent = generateMainIntent(context);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_ENURSE);
            context.startActivity(intent);
        }
    }

    public static class ExternalAction {
        /**
         * Opens the device's email app through the APP_EMAIL category; with no such app,
         * launchIntent catches the failure and nothing opens.
         */
        public static void openMailApp(Context context) {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            IntentManager.launchIntent(context, intent);
        }
    }

    /**
     * Shared request codes; a caller's onActivityResult must compare against the same constant
     * passed at launch.
     */
    public static class RequestCode {
        public static class General {
            public static final int REFRESH_CONTENT = 1000;
            public static final int REDIRECT_PAGE = 1001;
            public static final int INTENT_REQUEST_ADD_TAG = 5000;
            public static final int INTENT_REQUEST_SYNCHRONOUS_SHARE = 6000;
        }
    }

    /**
     * Extra key names shared by senders and receiving screens; changing a value breaks every
     * reader using the old string.
     */
    public static class IntentKey {
        public static final String MESSAGE_DATA = "MessageData";
        public static final String FROM = "from";
        public static final String DATA = "data";
        public static final String TIP_ID = "tipId";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String GROUP_ID = Constants.INTENT_GROUP_ID;
        public static final String EXERCISE_DATA = "ExerciseData";
        public static final String JOURNEY_ACTION_DATA = "JourneyActionData";
        public static final String JOURNEY_PROGRESS_DATA = "JourneyProgressData";
        public static final String JOURNEY_STEP_PROGRESS_DATA = "JourneyStepProgressData";
        public static final String JOURNEY_DASHBOARD_ITEM_DATA = "JourneyDashboardItemData";
        public static final String WEBURL = "weburl";
        public static final String TIP_CURRENT_POSITION = "current_position";
        public static final String TIP_ID_LIST = "tipIdList";
        public static final String SORT_KEY = "sortKey";
        public static final String CAMPAIGN_PRESENTATION_MODE = "CAMPAIGN_PRESENTATION_MODE";
        public static final String ID = "id";
        public static final String LAUNCH_TYPE = "launchType";

        /**
         * Action names rather than extra keys, kept alongside them as string constants.
         */
        public static final String OPEN_APP_ACTION_ADD_TIP = "ADD_TIP";
        public static final String OPEN_APP_ACTION_VIEW_MY_STORE = "VIEW_MY_STORE";
        public static final String OPEN_APP_ACTION_SAMPLE_BOX = "SAMPLE_BOX";
        public static final String OPEN_APP_ACTION_VIEW_MY_CREATED_TIP = "VIEW_MY_CREATED_TIP";
        public static final String OPEN_APP_ACTION_SHOPPING_CART = "SHOPPING_CART";

        /**
         * Older keys kept for existing readers; Post.edit and Tip.preview still write the message
         * key.
         */
        @Deprecated
        public static final String MESSAGE = "message";
        public static final String VISIT_ID = "visitId";
        public static final String PRESCRIPTION = "prescription";
        public static final String RX_TYPE = "rxType";
        public static final String RX_FAMILY = "rxFamily";
        public static final String RX_TYPES = "rxTypes";
        public static final String CODES_VISIT_IDS = "codesVisitIds";
        public static final String VISIT_IDS_STR = "visitIdsStr";
        @Deprecated
        public static final String NECK_VISIT_ID = "neckVisitId";
        @Deprecated
        public static final String SKIN_VISIT_ID = "skinVisitId";
        @Deprecated
        public static final String SPOT_VISIT_ID = "spotVisitId";

        public static final String USER_NAME = "USER_NAME";
        public static final String REQUEST_CODE = "REQUEST_CODE";
    }
}
