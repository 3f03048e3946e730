/*
 * Turns an incoming push payload into one posted system notification whose tap opens a stack of
 * app screens. enqueueWork puts the intent on the JobIntentService queue, onHandleWork passes it
 * to onHandleIntent, and sendNotification reads the extras into a route code, an id and a
 * component object, then asks pushSkip for a PendingIntent. pushSkip maps a fixed set of short
 * codes to makeIntentStack builders and sends any other non-empty code to
 * generateDestinationIntent, which takes ids from the component JSON or the uri. When no route
 * yields a PendingIntent, the tap falls back to restarting the launch screen.
 */
package com.syvemex.truspertips.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.LaunchActivity;
import com.syvemex.truspertips.activity.ReportNotificationActivity;
import com.syvemex.truspertips.activity.chat.PostDetailActivity;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.activity.mp.OrderDetailActivity;
import com.syvemex.truspertips.activity.mp.OrderItemStatusActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.mp.WishListActivity;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.theme.ThemeDetailRoundActivity;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends JobIntentService {
    /**
     * Every post uses this same id, so a new push replaces the notification already shown instead
     * of stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;

    NotificationCompat.Builder builder;

    public static final String TAG = "GcmIntentService";
    public static final String SOURCE_KEY = "source";


    /**
     * JobIntentService needs the same job id on every enqueue for one service class, so 101 must
     * stay fixed.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GcmIntentService.class, 101, intent);
    }

    private NotificationManager mNotificationManager;

    @Override
    protected void onHandleWork(Intent intent) {
        // Runs on the JobIntentService worker thread, which is why sendNotification can download
        // an image synchronously.
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Extras may be null; sendNotification then posts a notification with the default title,
        // an empty alert and the open-app fallback.
        sendNotification(extras);
        Log.i(TAG, "Received: " + (extras != null ? extras.toString() : ""));
    }

    private void sendNotification(Bundle extras) {
        // These locals keep their defaults when a key is missing, so each later step must handle
        // an empty code, a zero id and null objects.
        String alert = "";
        String customString = "";
        String pushTo = "";
        Uri pushUri = null;
        JSONObject custom = null;
        JSONObject commObj = null;
        Bitmap bitmap = null;
        long tipID = 0L;
        String title = "Musely";
        // A JSONException anywhere in this block stops all later parsing, including the uri and
        // alert keys, but a notification is still posted with whatever was read before the
        // failure.
        try {
            if (extras != null) {
                if (extras.containsKey("custom")) {
                    // The "custom" value may arrive as a parsed JSONObject or as a JSON string;
                    // any other type leaves custom null and skips the field reads below.
                    Object o = extras.get("custom");
                    if (o instanceof JSONObject) {
                        custom = (JSONObject) o;
                    } else if (o instanceof String) {
                        custom = new JSONObject((String) o);
                    }
                    if (custom != null) {
                        if (!custom.isNull("a")) {
                            customString = custom.getString("a");
                        }
                        if (!custom.isNull("i")) {
                            // optLong yields 0 when "i" is not a number, so a bad id gives tipID 0
                            // instead of an exception.
                            tipID = custom.optLong("i");
                        }
                        if (!custom.isNull("d")) {
                            // optJSONObject returns null when "d" is not an object; commObj feeds
                            // both the big picture and generateDestinationIntent.
                            commObj = custom.optJSONObject("d");
                        }
                        // a malformed badge value aborts the remaining parsing
                        if (!custom.isNull("badge")) {
                            custom.getInt("badge");
                        }
                        if (!custom.isNull("t")) {
                            pushTo = custom.getString("t");
                        }
                    }
                }
                // The uri's host overrides the route code taken from "custom" key "a"; for example
                // a uri whose host is "vp" and whose single path segment is "123" routes to the
                // product stack with pid "123".
                if (extras.containsKey("uri")) {
                    Object o = extras.get("uri");

                    if (o instanceof String)
                        pushUri = Uri.parse((String) o);

                    if (pushUri != null) {
                        // getHost can return null for an opaque or host-less uri; pushSkip then
                        // finds no branch and returns null.
                        customString = pushUri.getHost();
                    }
                }
                // With "alert" present the title keeps its default; only the "a" form also reads a
                // title from "t".
                if (extras.containsKey("alert")) {
                    alert = extras.getString("alert");
                } else if (extras.containsKey("a")) {
                    alert = extras.getString("a");

                    title = extras.getString("t");

                    // An absent or empty "t" would leave a null or blank title, so the default is
                    // restored.
                    if (TextUtils.isEmpty(title)) {
                        title = "Musely";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PendingIntent pending;

        // Zero tipID and an empty code fall through every branch of pushSkip and give null.
        pending = pushSkip(customString, tipID, commObj, pushTo, pushUri);

        // The fallback restarts the launch screen so a tap always opens the app even when the
        // route code is unknown or its destination lacks data.
        if (pending == null)
            pending = PendingIntent.getActivities(this, 0, makeIntentStackOpenApp(this), PendingIntent.FLAG_CANCEL_CURRENT);
        if (pending != null) {

            NotificationCompat.Style style;
            // The image is fetched only when the component object carries a non-null "i1" url.
            if (commObj != null && !commObj.isNull("i1")) {
                try {

                    // Any failure here, such as a malformed url, network error or undecodable
                    // stream, leaves bitmap null and the text style is used instead.
                    URL url = new URL(commObj.getString("i1"));
                    Object bmp = url.getContent();
                    bitmap = BitmapFactory.decodeStream((InputStream) bmp);
                } catch (Exception ignored) {

                }
            }
            // With a picture the alert becomes the summary under the image; without one
            // BigTextStyle lets a long alert expand fully.
            if (bitmap != null) {
                style = new NotificationCompat.BigPictureStyle().setBigContentTitle(title)
                        .setSummaryText(alert)
                        .bigPicture(bitmap);
            } else
                style = new NotificationCompat.BigTextStyle().bigText(alert);
            mNotificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel id must match the id passed to the builder below, or notifications on
            // API 26 and above are not shown.
            String CHANNEL_ID = "1";// The id of the channel.
            // Creating a channel that already exists does not duplicate it, so this runs on every
            // push; importance and light settings are fixed at first creation and later calls
            // cannot change them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Musely Notification";// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

                mChannel.setDescription("Musely Description");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // setAutoCancel dismisses the notification when tapped, and setWhen(0) gives it a
            // fixed timestamp rather than the post time.
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).setContentIntent(pending).setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher)).setSmallIcon(R.drawable.push_notification_icon).setTicker("Musely").setWhen(0)
                    .setContentTitle(title).setStyle(style).setContentText(alert)
                    .setAutoCancel(true)
                    .build();
            try {
                // The identifier is looked up in the platform "android" package; 0 means this
                // device's layout has no such view and the step is skipped.
                int id = getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (id != 0) {
                    // Any exception in this block is swallowed, so hiding the icon can never stop
                    // the notification from posting.
                    notification.contentView.setViewVisibility(id, View.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // bigContentView exists from API 16
                        notification.bigContentView.setViewVisibility(id, View.INVISIBLE);
                }
            } catch (Exception ex) {
                // hiding the right icon is optional
            }
            mNotificationManager.notify(NOTIFICATION_ID, notification);

        }
    }

    /**
     * Returns null when the code is empty or unmatched, or when the chosen branch builds nothing;
     * the caller treats null as the open-app fallback.
     */
    private PendingIntent pushSkip(String customString, long tipID, JSONObject componentObj, String destination, Uri uri) {
        Intent intent = new Intent();
        PendingIntent pending = null;

        // Every branch here uses request code 0 with FLAG_CANCEL_CURRENT, so an earlier matching
        // PendingIntent is cancelled and rebuilt with the new extras.
        if ("vt".equals(customString)) { // Tip detail

            pending = PendingIntent.getActivities(this, 0, makeIntentStackTipsDetailActivity(this, tipID, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vi".equals(customString)) { // Notifications page

            // The "vi" and "vr" branches differ only in the page index handed to
            // getNotificationsPage, 1 versus 0.
            pending = PendingIntent.getActivities(this, 0, makeIntentStackActivitiesActivity(this, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vr".equals(customString)) { // New Message

            intent = IntentManager.Page.getNotificationsPage(this, 0, null);
            intent.putExtra(Constants.INTENT_INDEX, 0);
            intent.putExtra(Constants.INTENT_MESSAGE_NUM, 0);
            pending = PendingIntent.getActivities(this, 0, makeIntentStackMessageActivity(this, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vtr".equals(customString)) { // Help Out

            pending = PendingIntent.getActivities(this, 0, makeIntentStackHelpOutDetailActivity(this, tipID, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vwlt".equals(customString)) {
            // no destination for this type
        } else if ("vtwd".equals(customString)) { // Tip detail

            pending = PendingIntent.getActivities(this, 0, makeIntentStackTipsDetailActivity(this, tipID, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vu".equals(customString)) { // User profile

            pending = PendingIntent.getActivities(this, 0, makeIntentStackOtherProfileActivity(this, tipID, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vtc".equals(customString)) { // Tip detail

            pending = PendingIntent.getActivities(this, 0, makeIntentStackTipsDetailActivity(this, tipID, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vtrr".equals(customString)) { // Help-out post

            pending = PendingIntent.getActivities(this, 0, makeIntentStackHelpOutDetailActivity(this, tipID, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vg".equals(customString)) { // Group profile

            pending = PendingIntent.getActivities(this, 0, makeIntentStackGroupProfileActivity(this, tipID, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("vfirh".equals(customString)) { // Reward history

            pending = PendingIntent.getActivities(this, 0, makeIntentStackRewardHistoryActivity(this, destination), PendingIntent.FLAG_CANCEL_CURRENT);
        } else if ("cm".equals(customString)) {
            // The "cm" code carries no route of its own; generateDestinationIntent must find it as
            // key "a" inside the component's "x" JSON, and with no component it returns null.
            return generateDestinationIntent(null, destination, componentObj, null);
        } else {

            // Any other non-empty code, including uri hosts, is treated as a destination name such
            // as "product" or "vp".
            if (!TextUtils.isEmpty(customString)) {
                return generateDestinationIntent(customString, destination, componentObj, uri);
            }
        }
        return pending;
    }


    /**
     * pushTo may be null on entry and is only filled from the component JSON when it is empty; pid
     * comes from component key "i" or, with no component, from a single-segment uri path.
     */
    private PendingIntent generateDestinationIntent(String pushTo, String pushDestination, JSONObject componentObj, Uri uri) {

        String url = null;
        String pid = null;
        String sjPid = null;
        String oiid = null;


        // The component path wins over the uri: when componentObj is present the uri path is never
        // read for pid, though its query parameters are still used below.
        if (componentObj != null) {
            try {
                // optString gives an empty string when "url" is absent, which the "ap" and "wv"
                // cases treat as no url.
                url = componentObj.optString("url");
                if (!componentObj.isNull("x")) {
                    String extra = componentObj.getString("x");
                    // "x" holds JSON encoded as a string, so it is parsed a second time; a parse
                    // failure is ignored and leaves pushTo and pid as they were.
                    JSONObject jsonObject = new JSONObject(extra);
                    if (TextUtils.isEmpty(pushTo) && !jsonObject.isNull("a"))
                        pushTo = jsonObject.getString("a");
                    if (!jsonObject.isNull("i"))
                        pid = jsonObject.getString("i");
                }
            } catch (Exception ignored) {
            }
        } else if (uri != null && uri.getPathSegments().size() == 1) {
            pid = uri.getPathSegments().get(0);
        }
        // switch on a null String would throw NullPointerException, so a missing route returns
        // null here for the fallback.
        if (pushTo == null) {
            return null;
        }

        PendingIntent destinationPending = null;
        // Each destination accepts a long name and a short code as aliases; unknown names hit
        // default and return null.
        switch (pushTo) {
            case "theme":
            case "vth":  // Theme detail
                destinationPending = PendingIntent.getActivities(this, 0, makeIntentStackTheme(this, pushDestination, pid), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case "shopfeed":
            case "vsf": // Shop feed
                destinationPending = PendingIntent.getActivities(this, 0, makeIntentStackShopFeed(this, pushDestination), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case "product":
            case "vp": // Product detail
                // The promoter id is read only from the uri query, so pushes arriving with a
                // component object never carry one.
                if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("promoterId"))) {
                    sjPid = uri.getQueryParameter("promoterId");
                }
                destinationPending = PendingIntent.getActivities(this, 0, makeIntentStackProduct(this, pushDestination, pid, sjPid), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case "store":
            case "vsd": // Shop profile
                destinationPending = PendingIntent.getActivities(this, 0, makeIntentStackStore(this, pushDestination, pid), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case "cart":
            case "vc": // Cart
                destinationPending = PendingIntent.getActivities(this, 0, makeIntentStackCart(this, pushDestination), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case "orderItem":
            case "vit":
                // For example orderItemId=77 in the query gives oiid "77", while pid still
                // supplies the order id.
                if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("orderItemId"))) {
                    oiid = uri.getQueryParameter("orderItemId");
                }
                destinationPending = PendingIntent.getActivities(this, 0, makeIntentStackOrderItem(this, pushDestination, pid, oiid), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case "vo":
                destinationPending = PendingIntent.getActivities(this, 0, makeIntentStackOrderDetail(this, pushDestination, pid), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case "wishlist":
            case "vwl":
                destinationPending = PendingIntent.getActivities(this, 0, makeIntentStackWishList(this, pushDestination), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            // A deep link stack from DeepLinkHelper is returned directly; if it is null, or the
            // url is empty, control falls through into "wv".
            case "ap":
                if (!TextUtils.isEmpty(url)) {
                    Uri deeplinkUri = Uri.parse(url);
                    Intent[] intents = DeepLinkHelper.getInstance().getIntentStackFromDeepLink(this, deeplinkUri);
                    if (intents != null)
                        return PendingIntent.getActivities(this, 0, intents, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                // without a deep link stack the url opens in the web view
            case "wv":
                // An empty url in "wv" leaves destinationPending null, so the caller shows the
                // open-app fallback.
                if (!TextUtils.isEmpty(url)) {
                    destinationPending = PendingIntent.getActivities(this, 0, new Intent[]{IntentManager.MainPage.generateRestartMainIntent(this), IntentManager.WebView.generateInnerWebBrowserIntent(this, url, "")}, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                break;
            case "vrxm":
                // This stack has a single main-page intent; the extras select the shop page and
                // the "deepLinkType" value for that screen to read.
                Intent intent = IntentManager.MainPage.generateRestartMainIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(Constants.INTENT_MAIN_PAGE, Constants.INTENT_MAIN_SHOP);
                intent.putExtra("deepLinkType", "FACE-RX-MESSAGE");
                destinationPending = PendingIntent.getActivities(this, 0, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            default:
                break;
        }
        return destinationPending;
    }

    // From Tips Page
    public Intent[] makeIntentStackTipsDetailActivity(Context context, long tipId, String destination) {
        // getActivities starts every intent in order, so the last entry ends on top; here the
        // report screen shows first and back returns to the tip, then the main page.
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context);
        taskStack[1] = IntentManager.Tip.generateNormalViewTipIntent(context).putExtra("tipId", tipId);
        taskStack[1].putExtra("from", "Push Notification");
        // The destination string from the payload reaches ReportNotificationActivity only through
        // the "auxiliaryData" extra.
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackActivitiesActivity(Context context, String destination) {
        Intent[] taskStack = new Intent[3];
        // The "curret" extra is passed to the main page with values 1, 3 or 4 depending on the
        // builder.
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 4);
        taskStack[1] = IntentManager.Page.getNotificationsPage(context, 1, null);
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackMessageActivity(Context context, String destination) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 4);
        taskStack[1] = IntentManager.Page.getNotificationsPage(context, 0, null);
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackHelpOutDetailActivity(Context context, long helpOutID, String destination) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 3);
        taskStack[1] = new Intent(context, PostDetailActivity.class).putExtra(Constants.HELPOUTID, helpOutID);
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackOtherProfileActivity(Context context, long id, String destination) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 4);
        taskStack[1] = new Intent(context, MarketPlaceOtherProfileActivity.class).putExtra(Constants.INTENT_USER_ID, id);
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackGroupProfileActivity(Context context, long groupID, String destination) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 4);
        taskStack[1] = new Intent(context, GroupProfileActivity.class).putExtra(Constants.INTENT_GROUP_ID, groupID);
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackRewardHistoryActivity(Context context, String destination) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 4);
        taskStack[1] = IntentManager.Reward.getRewardHistoryPageIntent(context, null);
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackShopFeed(Context context, String destination) {
        // The shop feed has no detail screen, so the stack holds only two entries.
        Intent[] taskStack = new Intent[2];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 1);
        taskStack[1] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    /**
     * pid may be null when neither the component JSON nor the uri supplied it; it is put into the
     * extra unchanged.
     */
    public Intent[] makeIntentStackProduct(Context context, String destination, String pid, String shopJokerPostsID) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 1);
        taskStack[1] = new Intent(context, ProductDetailsActivity.class).putExtra("from", "Push Notification").putExtra(Constants.INTENT_PRODUCT_ID, pid);
        // The promoter extra is added only when an id exists, so the product screen can tell its
        // absence from an empty value.
        if (!TextUtils.isEmpty(shopJokerPostsID)) {
            taskStack[1].putExtra(Constants.INTENT_PROMOTER_ID, shopJokerPostsID);
        }
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackStore(Context context, String destination, String pid) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 1);
        taskStack[1] = new Intent(context, ShopProfileActivity.class).putExtra("from", "Push Notification").putExtra(Constants.INTENT_SHOP_ID, pid);
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackTheme(Context context, String destination, String pid) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 1);
        // String.valueOf turns a null pid into the text "null" rather than a null extra.
        taskStack[1] = new Intent(context, ThemeDetailRoundActivity.class).putExtra("from", "Push Notification").putExtra(Constants.INTENT_THEME_ID, String.valueOf(pid));
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackCart(Context context, String destination) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 1);
        taskStack[1] = IntentManager.Page.getShoppingCartIntent(context, null, "Push Notification");
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackOrderItem(Context context, String destination, String oid, String oiid) {
        // Four entries: main page, orders list, order item status, then the report screen on top.
        Intent[] taskStack = new Intent[4];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 4);
        taskStack[1] = IntentManager.Page.getOrdersPage(context, 0, null);
        taskStack[2] = new Intent(context, OrderItemStatusActivity.class).putExtra("from", "Push Notification").putExtra(Constants.INTENT_ORDER_ID, oid).putExtra(Constants.INTENT_ORDER_ITEM_ID, oiid);
        if (!TextUtils.isEmpty(oiid)) {
            taskStack[1].putExtra(Constants.INTENT_PROMOTER_ID, oiid);
        }
        taskStack[3] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackOrderDetail(Context context, String destination, String oid) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 4);
        taskStack[1] = new Intent(context, OrderDetailActivity.class).putExtra(Constants.INTENT_ORDER_ID, oid);
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    public Intent[] makeIntentStackWishList(Context context, String destination) {
        Intent[] taskStack = new Intent[3];
        taskStack[0] = IntentManager.MainPage.generateRestartMainIntent(context).putExtra("curret", 1);
        taskStack[1] = new Intent(context, WishListActivity.class).putExtra("from", "Push Notification");
        taskStack[2] = new Intent(context, ReportNotificationActivity.class).putExtra("auxiliaryData", destination);
        return taskStack;
    }

    /**
     * Used only when no route produced a PendingIntent.
     */
    public Intent[] makeIntentStackOpenApp(Context context) {
        Intent[] taskStack = new Intent[1];
        // makeRestartActivityTask clears any existing task so the launch screen becomes its new
        // root.
        taskStack[0] = Intent.makeRestartActivityTask(new ComponentName(context, LaunchActivity.class));
        return taskStack;
    }
}
