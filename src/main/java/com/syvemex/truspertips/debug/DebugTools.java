/*
 * Gathers the app's debug tooling behind one switch, shouldShowDebugTool, which the view hooks
 * check before they bind. The hooks store an explanation and data on views under two resource-id
 * tags and attach long-click listeners that open DebugDataFragment or a popup menu. seeDebugData
 * hands data over through the static debugData field, so that field is set before the page starts.
 * Other methods open the debug panel, switch environment and restart, follow page links from
 * DebugClassPage annotations, list deep links by reflection, and show small input dialogs and
 * notifications.
 */
package com.syvemex.truspertips.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.syvemex.truspertips.BuildConfig;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CommonFragmentActivity;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The debug tools: whether they show, the debug panel (DebugToolFragment), the environment
 * switch, long-click debug actions on views, and small dialogs used by the debug pages.
 *
 * The tools show in debuggable builds, or once switched on from the main page's hidden toggle
 * (kept in preferences).
 */
public class DebugTools {

    private static final String TAG = "DebugTools";
    /**
     * Preference key for the switch used outside debuggable builds; shouldShowDebugTool reads it
     * and showDebugTool writes it.
     */
    private static final String KEY_DEBUG_TOOL = "debug_tool_enabled";

    /** Data handed to DebugDataFragment. */
    public static Object debugData;
    /** eNurse "now" override as YYYYMMDDHHMMSS; 0 for the real time. */
    public static long eNurseLocalTime;
    /** The local web address last used for an update check. */
    public static String localShareLink = "";

    /**
     * Maps a page class to its newer page, in insertion order; a second link for the same class
     * replaces the first. findLinkPage checks it before the annotation when asked for the newer
     * version.
     */
    private static final Map<Class, Class> linkedNewPages = new LinkedHashMap<>();

    /**
     * View tags keyed by an int need resource ids, so these fixed ids keep the debug tags apart
     * from a view's other tags.
     */
    private static final int TAG_EXPLAIN = R.id.debug_explain_tag;
    private static final int TAG_DATA = R.id.debug_data_tag;

    /**
     * Factory that lets createGroupTextViews build any TextView subclass, such as CheckBox.
     */
    public interface CreateViewI<V> {
        V createView();
    }

    public static boolean shouldShowDebugTool() {
        // Debuggable builds always show the tools. Other builds depend on the stored switch, and
        // with no application context yet the answer is false.
        if (BuildConfig.DEBUG) {
            return true;
        }
        Context context = ChajiApplication.getContext();
        return context != null && TrusperUtils.getPrefs(context).getBoolean(KEY_DEBUG_TOOL, false);
    }

    /** Turns the tools on or off; on opens the debug panel. */
    public static void showDebugTool(Activity activity, boolean show) {
        showDebugTool(activity, show, true);
    }

    /** save false leaves the kept switch as it is (a page that only hides or shows the tools for itself). */
    public static void showDebugTool(Activity activity, boolean show, boolean save) {
        Context context = activity != null ? activity : ChajiApplication.getContext();
        // With save false, or with no context, the method returns at once and changes nothing.
        if (context == null || !save) {
            return;
        }
        TrusperUtils.getPrefs(context).edit().putBoolean(KEY_DEBUG_TOOL, show).apply();
        // Turning the tools on opens the panel and passes the calling activity's class name as
        // "debugFrom"; turning them off only shows a toast.
        if (show && activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("debugFrom", activity.getClass().getName());
            IntentManager.CommonFragment.launchFragmentIntent(activity, DebugToolFragment.class, bundle, 0);
        } else if (!show) {
            TrusperUtils.showToast("Debug tools off");
        }
    }

    /** Opens the debug panel from the main page. */
    public static void openShortCutInMain(Activity activity) {
        // Opens the panel without touching the stored switch.
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("debugFrom", activity.getClass().getName());
        IntentManager.CommonFragment.launchFragmentIntent(activity, DebugToolFragment.class, bundle, 0);
    }

    public static String getCurrentEnv() {
        String env = BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment();
        // Any header value other than "d" or "s", including null, counts as production. Comparing
        // from the literal keeps a null value from throwing.
        if ("d".equalsIgnoreCase(env)) {
            return "Dev";
        } else if ("s".equalsIgnoreCase(env)) {
            return "Staging";
        }
        return "Production";
    }

    /** Lets the developer pick the environment; the choice is kept and the app restarts. */
    public static void changeEnv(final Activity activity) {
        if (activity == null) {
            return;
        }
        // names and values are parallel arrays: the tapped index picks from both, so Staging at
        // index 1 stores "s". Reordering one array without the other selects the wrong
        // environment.
        final String[] names = {"Production", "Staging", "Dev"};
        final String[] values = {"p", "s", "d"};
        new AlertDialog.Builder(activity)
                .setTitle("Environment: " + getCurrentEnv())
                .setItems(names, (dialog, which) -> {
                    BuildEnvironmentManager.DebugBuildEnvironment.changeEnvironment(values[which]);
                    restartApp(activity);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void restartApp(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK lets a non-activity context start the launch intent, and CLEAR_TASK drops
            // the old back stack so the app starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        Activity activity = TrusperUtils.contextToActivity(context);
        if (activity != null) {
            activity.finish();
        }
    }

    // ---------------------------------------------------------------- view debug actions

    public static String getViewDebugExplain(View view) {
        if (view == null) {
            return "";
        }
        // The explanation tag wins; otherwise a text view's text is used, otherwise the view's
        // simple class name.
        Object explain = view.getTag(TAG_EXPLAIN);
        if (explain != null) {
            return String.valueOf(explain);
        }
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        return view.getClass().getSimpleName();
    }

    public static void setViewDebugExplain(View view, String explain) {
        if (view != null) {
            view.setTag(TAG_EXPLAIN, explain);
        }
    }

    /** A long click on the view runs the listener while the tools show. */
    public static void setViewDebugLongClick(View view, View.OnLongClickListener listener, String explain) {
        // The check happens at bind time, so with the tools hidden the view keeps its ordinary
        // long-click behaviour. Turning the tools on later does not affect views bound while they
        // were hidden.
        if (view == null || !shouldShowDebugTool()) {
            return;
        }
        setViewDebugExplain(view, explain);
        view.setOnLongClickListener(listener);
    }

    /** A long click on the view runs the click listener while the tools show. */
    public static void setViewDebug(View view, final View.OnClickListener listener, String explain) {
        if (listener == null) {
            return;
        }
        // Returning true consumes the long click, so no ordinary click follows it.
        setViewDebugLongClick(view, v -> {
            listener.onClick(v);
            return true;
        }, explain);
    }

    /** A long click on the view shows the data while the tools show. */
    public static void bindViewDebugData(View view, final Object data) {
        if (view == null) {
            return;
        }
        // The data is tagged even while the tools are hidden, unlike the long-click listener.
        view.setTag(TAG_DATA, data);
        // The explanation is read before setViewDebug writes it back, so an existing one is kept.
        setViewDebug(view, v -> seeDebugData(v.getContext(), data), getViewDebugExplain(view));
    }

    public static void bindViewDebugData(View view, Object data, String explain) {
        if (view == null) {
            return;
        }
        view.setTag(TAG_DATA, data);
        setViewDebug(view, v -> seeDebugData(v.getContext(), data), explain);
    }

    /** Notes that the page has a newer version, for the debug panel's page links. */
    public static void linkNewPage(Object page, Class newPage) {
        if (page != null && newPage != null) {
            linkedNewPages.put(page.getClass(), newPage);
        }
    }

    /** Shows the data in DebugDataFragment. */
    public static void seeDebugData(Context context, Object data) {
        if (context == null) {
            return;
        }
        // DebugDataFragment reads this field when it builds, so it is assigned before the launch.
        debugData = data;
        IntentManager.CommonFragment.launchFragmentIntent(context, DebugDataFragment.class, null, 0);
    }

    /** A long click on the view opens a menu of the named actions. */
    public static void setDebugMenusPopup(View view, final Map<String, View.OnClickListener> menus) {
        if (view == null || menus == null) {
            return;
        }
        setViewDebugLongClick(view, v -> {
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
            // The names are copied at click time and each item id is its index, so the lookup by
            // item id finds the same entry. Actions added later appear on the next long click.
            final List<String> names = new ArrayList<>(menus.keySet());
            for (int i = 0; i < names.size(); i++) {
                popupMenu.getMenu().add(0, i, i, names.get(i));
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                View.OnClickListener listener = menus.get(names.get(item.getItemId()));
                if (listener != null) {
                    listener.onClick(v);
                }
                return true;
            });
            popupMenu.show();
            return true;
        }, getViewDebugExplain(view));
    }

    /** Adds a debug action to the page's title bar menu (long click on its title). */
    public static void addDebugMenu(Activity activity, String name, View.OnClickListener listener) {
        // Only pages hosted in CommonFragmentActivity get the menu, and only while the tools show.
        if (!(activity instanceof CommonFragmentActivity) || !shouldShowDebugTool()) {
            return;
        }
        CommonFragmentActivity host = (CommonFragmentActivity) activity;
        if (host.getTitleBar() == null) {
            return;
        }
        View titleView = host.getTitleBar().title;
        // The menu map lives on the title view under the data tag, so repeated calls collect
        // actions in the order added. A repeated name replaces its action.
        @SuppressWarnings("unchecked")
        Map<String, View.OnClickListener> menus = (Map<String, View.OnClickListener>) titleView.getTag(TAG_DATA);
        if (menus == null) {
            menus = new LinkedHashMap<>();
            titleView.setTag(TAG_DATA, menus);
        }
        menus.put(name, listener);
        setDebugMenusPopup(titleView, menus);
    }

    /** Adds one view per text to the layout; each view's tag is the matching tag. */
    public static <V extends TextView> List<V> createGroupTextViews(ViewGroup layout, CreateViewI<V> create, List<String> texts, List<?> tags) {
        List<V> views = new ArrayList<>();
        if (create == null || texts == null) {
            return views;
        }
        for (int i = 0; i < texts.size(); i++) {
            V view = create.createView();
            view.setText(texts.get(i));
            // A null or short tag list falls back to the text as the tag: with texts A and B and
            // tags [x], the tags become x and B.
            view.setTag(tags != null && i < tags.size() ? tags.get(i) : texts.get(i));
            if (layout != null) {
                layout.addView(view);
            }
            views.add(view);
        }
        return views;
    }

    // ---------------------------------------------------------------- dialogs

    public static AlertDialog.Builder getInputDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        return builder;
    }

    /**
     * A dialog with a text field; each button runs its runnable with the typed text in obj.
     */
    public static AlertDialog showInputDialog(Context context, String title, String message, String hint, String defaultValue,
                                              String okText, String cancelText,
                                              final LoginRunnable okRunnable, final LoginRunnable cancelRunnable) {
        final EditText editText = new EditText(context);
        editText.setHint(hint);
        if (defaultValue != null) {
            editText.setText(defaultValue);
        }
        // The field sits in a layout padded 16 dp on each side, so it does not touch the dialog's
        // edges.
        LinearLayout layout = new LinearLayout(context);
        int padding = TrusperUtils.dip2px(context, 16);
        layout.setPadding(padding, 0, padding, 0);
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        AlertDialog dialog = getInputDialog(context, title, message)
                .setView(layout)
                .setPositiveButton(okText, (d, which) -> {
                    if (okRunnable != null) {
                        // Both buttons pass the trimmed text, so the cancel runnable also sees
                        // what was typed.
                        okRunnable.setObj(editText.getText().toString().trim());
                        okRunnable.run();
                    }
                })
                .setNegativeButton(cancelText, (d, which) -> {
                    if (cancelRunnable != null) {
                        cancelRunnable.setObj(editText.getText().toString().trim());
                        cancelRunnable.run();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /** The input as a positive int; otherwise a message and -1. */
    public static int assertInteger(Context context, String input, String message) {
        try {
            // Null and blank input fail to parse. " 12 " returns 12, while "0", "-3" or "abc" show
            // the message and return -1.
            int value = Integer.parseInt(input == null ? "" : input.trim());
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, "assertInteger: " + input);
        }
        TrusperUtils.showAlertDialog(message, context);
        return -1;
    }

    // ---------------------------------------------------------------- linked pages

    public static boolean isPageClass(Class cls) {
        return cls != null && (Activity.class.isAssignableFrom(cls) || Fragment.class.isAssignableFrom(cls));
    }

    /** The newer (or older) version of the page, as its DebugClassPage says; null when none. */
    public static Class findLinkPage(Class cls, boolean newVersion) {
        if (cls == null) {
            return null;
        }
        // Only the newer-version lookup checks links added at run time, and those links take
        // precedence over the annotation.
        if (newVersion && linkedNewPages.containsKey(cls)) {
            return linkedNewPages.get(cls);
        }
        DebugClassPage page = (DebugClassPage) cls.getAnnotation(DebugClassPage.class);
        if (page == null) {
            return null;
        }
        Class link = newVersion ? page.new_version() : page.old_version();
        // Object.class is treated as no link, so it becomes null.
        return link == Object.class ? null : link;
    }

    /** The pages related to or contained in the page. */
    public static List<Class> findLinkPages(Class cls) {
        List<Class> list = new ArrayList<>();
        if (cls == null) {
            return list;
        }
        // Related pages come before contained ones; a class without the annotation gives an empty
        // list.
        DebugClassPage page = (DebugClassPage) cls.getAnnotation(DebugClassPage.class);
        if (page != null) {
            list.addAll(Arrays.asList(page.related()));
            list.addAll(Arrays.asList(page.contained()));
        }
        return list;
    }

    /** An intent that opens the page: the activity itself or a host for the fragment. */
    @SuppressWarnings("unchecked")
    public static Intent findLinkPageIntent(Context context, Class cls) {
        // Anything that is neither an activity nor a fragment class yields null.
        if (context == null || !isPageClass(cls)) {
            return null;
        }
        if (Activity.class.isAssignableFrom(cls)) {
            return new Intent(context, cls);
        }
        // A fragment opens inside CommonFragmentActivity, which receives the class name in the
        // "fragment" extra.
        return new Intent(context, CommonFragmentActivity.class).putExtra("fragment", cls.getName());
    }

    /** The link names the deep link helper knows, each with the constant that names it. */
    public static Map<String, String> getAllSupportedDeepLinks(Context context) {
        Map<String, String> links = new LinkedHashMap<>();
        // Every static String field of DeepLinkHelper's nested classes is read by reflection. Each
        // is keyed by its lowercase value behind the scheme prefix and mapped to "Inner.FIELD".
        // Two fields with the same value keep only the later name, and a null value becomes
        // "null".
        for (Class<?> inner : DeepLinkHelper.class.getDeclaredClasses()) {
            for (Field field : inner.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    try {
                        field.setAccessible(true);
                        String value = (String) field.get(null);
                        links.put("musely://" + String.valueOf(value).toLowerCase(), inner.getSimpleName() + "." + field.getName());
                    } catch (IllegalAccessException e) {
                        LogUtils.d(TAG, "deep link: " + e.getMessage());
                    }
                }
            }
        }
        return links;
    }

    // ---------------------------------------------------------------- misc

    public static boolean isExternalStorageLegacy() {
        // Before Android 10 scoped storage does not exist, so storage is always the legacy kind
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Environment.isExternalStorageLegacy();
        }
        return true;
    }

    /** Lays the page into the display cutout (mode as the window attribute takes it). */
    public static void fitCutout(Activity activity, int mode) {
        // The cutout attribute exists only from Android 9; on older versions the window is left
        // untouched.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = mode;
        activity.getWindow().setAttributes(params);
    }

    public static void log(String tag, String message) {
        LogUtils.d(tag, message);
    }

    /** Opens the web socket page of the debug server in the browser. */
    public static void viewWebSocketPage(Context context, String server) {
        if (context == null || TextUtils.isEmpty(server)) {
            return;
        }
        String address = server.replaceFirst("^wss?://", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + address));
        try {
            // Starting the activity throws when nothing can handle the address, and the toast
            // reports that.
            context.startActivity(intent);
        } catch (Exception e) {
            TrusperUtils.showToast("No browser.");
        }
    }

    public static void sendNotification(Context context, String title, String message, PendingIntent pendingIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channelId = "debug";
        // Android 8 and later need a channel; creating one that already exists is allowed, so this
        // runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "Debug", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        // The id follows the clock through 0 to 99999, so notifications sent at different times
        // usually show side by side instead of replacing each other.
        manager.notify((int) (System.currentTimeMillis() % 100000), builder.build());
    }
}
