/*
 * Static helpers shared across the app: unit conversion, number, date and price formatting,
 * dialogs, toasts and popups, stored preferences and the signed-in user, file paths and copies,
 * JSON conversions and media intents. The shared state is a single Gson instance, one
 * SharedPreferences file named PREFS_NAME, the single shown ProgressDialog, the last-click fields,
 * and folders under the app's own files directory. Toasts go through runOnMain, so any thread may
 * call them. Downloads run on a new thread and report back on the main thread. Stored user data is
 * serialized with the shared Gson, so getUserInfo and setUserInfo must keep using the same
 * instance.
 */
package com.syvemex.truspertips.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvemex.truspertips.BuildConfig;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.SystemApi;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugPrefs;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.FANConfigModel;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The app's static helpers: sizes, formats, dates, dialogs and toasts, the stored user, files and
 * simple JSON conversions.
 */
public class TrusperUtils {

    private static final String TAG = "TrusperUtils";
    public static final String PREFS_NAME = "trusper_prefs";
    private static final String KEY_USER_INFO = "user_info";

    /**
     * Writes NaN and infinite numbers instead of throwing, which Gson does by default. The same
     * instance reads and writes the stored user.
     */
    private static final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+\\-']+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    /** Request codes of the camera and pickers these helpers start. */
    public static final int REQUEST_CODE_CAMERA = 3200;
    public static final int REQUEST_CODE_PICK_PHOTO = 3100;
    public static final int REQUEST_CODE_PICK_VIDEO = 3300;

    /**
     * The only progress dialog shown at a time. Each show replaces it and dismissProgress clears
     * it.
     */
    private static ProgressDialog progressDialog;
    /**
     * All views share this one pair of click fields, so a click on another view resets the
     * double-click check.
     */
    private static long lastClickTime;
    private static int lastClickId;

    /**
     * onLoad gets the local path, or null when the download failed, and is always called on the
     * main thread.
     */
    public interface DownloadListener {
        void onLoad(String localPath);
    }

    /** A Runnable for dialog buttons: run calls onClick. */
    public abstract static class SimpleCallback implements Runnable {
        @Override
        public void run() {
            onClick();
        }

        public abstract void onClick();
    }

    // ---------------------------------------------------------------- sizes

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        float scale = displayMetrics(context).density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = displayMetrics(context).density;
        // The reverse rounding: 53 px at density 2.625 gives 20.19 + 0.5, which becomes 20.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so the result grows with larger
        // system text.
        return (int) (spValue * displayMetrics(context).scaledDensity + 0.5f);
    }

    public static int convertDpToPixel(float dp, Context context) {
        // The same as dip2px, with the arguments in the other order.
        return dip2px(context, dp);
    }

    private static DisplayMetrics displayMetrics(Context context) {
        // A null context falls back to the application context, so callers without an activity
        // still get real display metrics.
        if (context == null) {
            context = ChajiApplication.getContext();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        // Unspecified specs measure the view's natural size with no limit. This replaces the
        // view's measured size until its next layout. A laid-out height is preferred when there is
        // one.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
    }

    public static int getViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
    }

    public static Rect getGlobalVisibleRect(View view) {
        Rect rect = new Rect();
        if (view != null) {
            view.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    public static boolean isScreenInLandScapeMode(Context context) {
        return context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Makes every child of the layout as tall as the tallest one. */
    public static void alignItemsHeight(final ViewGroup layout) {
        if (layout == null) {
            return;
        }
        // Posting defers the work until after the pending layout, so the children's heights are
        // real. When every child is 0 high, max stays 0 and nothing is changed.
        layout.post(() -> {
            int max = 0;
            for (int i = 0; i < layout.getChildCount(); i++) {
                max = Math.max(max, layout.getChildAt(i).getHeight());
            }
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params != null && max > 0) {
                    params.height = max;
                    child.setLayoutParams(params);
                }
            }
        });
    }

    /** The first ScrollView or NestedScrollView above the view, or null. */
    public static View findScrolledParentView(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        // The walk ends at the top of the hierarchy, whose parent is not a View, and returns null
        // there.
        while (parent instanceof View) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /** Distance from the view's bottom to the bottom of its scrolling parent's visible area. */
    public static int getBottomDistanceInScrollView(View view) {
        View scrollView = findScrolledParentView(view);
        if (scrollView == null) {
            return 0;
        }
        Rect viewRect = getGlobalVisibleRect(view);
        int[] viewLoc = new int[2];
        int[] scrollLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        scrollView.getLocationOnScreen(scrollLoc);
        // Both bottoms are screen coordinates. For example, a scroll view at y 100 that is 1000
        // high ends at 1100, and a view at y 900 that is 150 high ends at 1050, giving 50. The
        // result is negative when the view reaches below the scroll view.
        int viewBottom = viewLoc[1] + view.getHeight();
        int scrollBottom = scrollLoc[1] + scrollView.getHeight();
        return scrollBottom - viewBottom + (viewRect.isEmpty() ? 0 : 0);
    }

    /** Scrolls the view's scrolling parent by dx, dy. */
    public static void scrollViewBy(View view, int dx, int dy, boolean smooth) {
        View scrollView = findScrolledParentView(view);
        // smoothScrollBy is declared on each scroll class separately, not on View, hence the two
        // casts. Without a scrolling parent nothing happens.
        if (scrollView instanceof ScrollView) {
            if (smooth) {
                ((ScrollView) scrollView).smoothScrollBy(dx, dy);
            } else {
                scrollView.scrollBy(dx, dy);
            }
        } else if (scrollView instanceof NestedScrollView) {
            if (smooth) {
                ((NestedScrollView) scrollView).smoothScrollBy(dx, dy);
            } else {
                scrollView.scrollBy(dx, dy);
            }
        }
    }

    /** Thin scroll bar on the list, no fast-scroll thumb. */
    public static void setThumb(android.widget.AbsListView listView) {
        if (listView != null) {
            listView.setFastScrollEnabled(false);
            listView.setVerticalScrollBarEnabled(true);
            listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        }
    }

    /** Whether the add-tip pages show the title and the first page together (app config). */
    public static boolean shouldShowCombinedTitleAndPage() {
        // The default of 1 applies when the key is missing, so the combined page is shown unless
        // the config sets 0 or less.
        return AppConfigHelper.getAppConfigIntValue("CombinedTitleAndPage", 1) > 0;
    }

    public static Bitmap view2Bitmap(View view) {
        // A view that has not been laid out has zero size, and creating a bitmap of that size
        // would fail, so null is returned instead.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view's current state, including its background, into an ARGB bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int getBitmapPixelAt(Bitmap bitmap, int x, int y, int defaultColor) {
        // getPixel throws for coordinates outside the bitmap, so those return the given default
        // color.
        if (bitmap == null || x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
            return defaultColor;
        }
        return bitmap.getPixel(x, y);
    }

    /** A click on the first view acts as a click on the second. */
    public static void delegateClick(View from, final View to) {
        if (from == null || to == null) {
            return;
        }
        // Replaces any click listener that from already had.
        from.setOnClickListener(v -> to.performClick());
    }

    /** Sizes the compound drawables of the text view to its text height. */
    public static void fixBasicTextViewDrawableSize(TextView textView) {
        if (textView == null) {
            return;
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        // Every drawable becomes a square with the text size in pixels as its side.
        int size = (int) textView.getTextSize();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
        }
        // setCompoundDrawables keeps the bounds just set, and the array order is left, top, right,
        // bottom.
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /** Adds the view above the activity's content, in its window. */
    public static void embedInWindow(Activity activity, View view, ViewGroup.LayoutParams params) {
        if (activity == null || view == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A view that already has a parent cannot be added again, so it is taken out of its old
        // parent first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Added last, it is drawn above the existing content.
        content.addView(view, params);
    }

    public static Activity getActivityFromView(View view) {
        return view == null ? null : contextToActivity(view.getContext());
    }

    public static Activity contextToActivity(Context context) {
        // Unwraps chains such as a themed wrapper around an activity. The application context is
        // no Activity and has no wrapped base, so it ends in null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Whether the activity can still show things. */
    public static boolean isValid(Context context) {
        Activity activity = contextToActivity(context);
        if (activity != null) {
            // A finishing or destroyed activity can no longer show dialogs. A non-null context
            // that is not an activity counts as valid.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    // ---------------------------------------------------------------- strings and numbers

    public static boolean checkEmail(String email) {
        // The address is trimmed before matching, so surrounding spaces don't fail the check.
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        // Ignores case, and gives false when the prefix is longer than the string.
        return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** "12.5" to "12.50": two decimals. */
    public static String formatPrice(double price) {
        // DecimalFormat rounds half-even and uses the separators of the device's default locale.
        return new DecimalFormat("0.00").format(price);
    }

    public static String formatPrice(String price) {
        // Text that cannot be parsed is returned unchanged, and null becomes "".
        try {
            return formatPrice(Double.parseDouble(price));
        } catch (Exception e) {
            return price == null ? "" : price;
        }
    }

    /** Two decimals with thousands separators: 1234.5 to "1,234.50". */
    public static String formatPrice3(double price) {
        return new DecimalFormat("#,##0.00").format(price);
    }

    /** Up to two decimals, none when whole: 12.0 to "12", 12.5 to "12.50". */
    public static String formatPrice4(double price) {
        return formatPriceToEqualInt(price);
    }

    /** Drops ".00" from whole prices: 10.0 to "10", 10.5 to "10.50". */
    public static String formatPriceToEqualInt(double price) {
        // Values within half a cent of a whole number count as whole: 9.999 rounds to 10 and gives
        // "10", while 10.5 goes on to formatPrice and gives "10.50".
        if (Math.abs(price - Math.round(price)) < 0.005) {
            return String.valueOf(Math.round(price));
        }
        return formatPrice(price);
    }

    /** Rewards points with thousands separators. */
    public static String formatRewards(long points) {
        return new DecimalFormat("#,##0").format(points);
    }

    /** 1234 to "1,234". */
    public static String formatNumber(long number) {
        return new DecimalFormat("#,##0").format(number);
    }

    /** Dollars to coins, 100 coins a dollar. */
    public static long dollar2Coins(double dollar) {
        // Rounds to the nearest coin: 1.5 gives 150.
        return Math.round(dollar * 100);
    }

    /** Counts for labels: 999 stays, 1200 to "1.2k", 3400000 to "3.4m". */
    public static String numConvert(long num) {
        if (num < 1000) {
            return String.valueOf(num);
        }
        // The "0.#" pattern keeps at most one decimal and drops a trailing zero, so 1500 gives
        // "1.5k" and 2000 gives "2k".
        DecimalFormat format = new DecimalFormat("0.#");
        if (num < 1000000) {
            return format.format(num / 1000.0) + "k";
        }
        return format.format(num / 1000000.0) + "m";
    }

    /** Milliseconds (a video's duration or recorded time) as "m:ss". */
    public static String getTimeFromInt(int millis) {
        // Negative input counts as 0. Minutes are not capped at 59, so 125000 gives "2:05" and
        // 3725000 gives "62:05".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The items joined, each after the prefix, with the separator between; null for empty. */
    public static String formatListToString(List<String> list, String prefix, String separator, String suffix) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Example: ["a", "b"] with prefix "#", separator ", " and no suffix gives "#a, #b". A null
        // prefix, separator or suffix is skipped.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (prefix != null) {
                sb.append(prefix);
            }
            sb.append(list.get(i));
            if (suffix != null) {
                sb.append(suffix);
            }
        }
        return sb.toString();
    }

    /** Text with line breaks turned into html breaks. */
    public static String formatHtml(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" is replaced first, so it yields one break instead of two.
        return text.replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /** The plain text of an html string. */
    public static String removeHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        // Block tags end in newlines once converted to text, and trim removes them. Null and empty
        // input come back unchanged.
        return Html.fromHtml(html).toString().trim();
    }

    public static void setTextViewHtml(TextView textView, String html) {
        if (textView == null) {
            return;
        }
        // HTML collapses raw newlines, so they are turned into <br> before parsing.
        textView.setText(html == null ? "" : Html.fromHtml(html.replace("\n", "<br>")));
    }

    public static String getHighlightHtmlStr(String text) {
        return getHighlightHtmlStr(true, "#222222", text);
    }

    public static String getHighlightHtmlStr(boolean bold, String color, String text) {
        // For example (false, "#222222", "Hi") gives "<font color='#222222'>Hi</font>", and bold
        // wraps that in <b>.
        String str = String.format("<font color='%s'>%s</font>", color, text);
        return bold ? "<b>" + str + "</b>" : str;
    }

    /**
     * Colors (and sets the typeface of) the first place the highlight appears in the text. When
     * spannable is given it is styled; else a new one is made from text.
     */
    public static SpannableString highlightText(SpannableString spannable, String text, String highlight, int color, Typeface typeface) {
        return highlightText(spannable, text, highlight, color, typeface, 0);
    }

    public static SpannableString highlightText(SpannableString spannable, String text, String highlight, int color, Typeface typeface, float textSizePx) {
        // A given spannable wins and text is ignored. Spans are added to it in place.
        SpannableString result = spannable != null ? spannable : new SpannableString(text == null ? "" : text);
        String str = result.toString();
        if (TextUtils.isEmpty(highlight)) {
            return result;
        }
        // Only the first, case-sensitive occurrence is styled.
        int start = str.indexOf(highlight);
        if (start < 0) {
            return result;
        }
        int end = start + highlight.length();
        result.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (typeface != null) {
            result.setSpan(new TypefaceSpanCompat(typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A size of 0 or less adds no size span.
        if (textSizePx > 0) {
            result.setSpan(new AbsoluteSizeSpan((int) textSizePx), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /** Sets the span on the first place the highlight appears. */
    public static SpannableString highlightText(SpannableString spannable, String text, String highlight, Object span) {
        SpannableString result = spannable != null ? spannable : new SpannableString(text == null ? "" : text);
        if (!TextUtils.isEmpty(highlight)) {
            int start = result.toString().indexOf(highlight);
            if (start >= 0) {
                result.setSpan(span, start, start + highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * Applies the given Typeface object in both drawing and measuring, so the width of the styled
     * text matches what is drawn.
     */
    private static class TypefaceSpanCompat extends android.text.style.MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpanCompat(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(android.text.TextPaint tp) {
            tp.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(android.text.TextPaint tp) {
            tp.setTypeface(typeface);
        }
    }

    /** "+ " in front of the button text. */
    public static CharSequence addPlusIconInLeft(Context context, CharSequence text) {
        if (text == null) {
            return null;
        }
        String str = text.toString();
        // Text that already starts with "+" is kept, so calling this twice doesn't add a second
        // sign.
        return str.startsWith("+") ? text : "+ " + str;
    }

    public static void addPlusIconInLeft(TextView button) {
        if (button != null) {
            button.setText(addPlusIconInLeft(button.getContext(), button.getText()));
        }
    }

    /** Whether the current version is older than the latest one ("7.20.4" vs "7.21"). */
    public static boolean isOldApp(String version, String latestVersion) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(latestVersion)) {
            return false;
        }
        String[] cur = version.split("\\.");
        String[] latest = latestVersion.split("\\.");
        // Missing parts count as 0. For example, "7.20.4" against "7.21" is equal at 7, then 20 <
        // 21 gives true, while "7.21" against "7.21.0" is equal everywhere and gives false.
        for (int i = 0; i < Math.max(cur.length, latest.length); i++) {
            int c = i < cur.length ? parseIntSafe(cur[i]) : 0;
            int l = i < latest.length ? parseIntSafe(latest[i]) : 0;
            if (c != l) {
                return c < l;
            }
        }
        return false;
    }

    private static int parseIntSafe(String s) {
        try {
            // Non-digits are removed first, so "20b" gives 20. A part with no digits leaves "",
            // which fails to parse and gives 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Bit flags kept in an int: the bit at index. */
    public static int getNumberFlag(int flags, int index) {
        // For example, with flags 5 (binary 101), index 2 gives 1 and index 1 gives 0.
        return (flags >> index) & 1;
    }

    public static int setNumberFlag(int flags, int index, boolean value) {
        // setNumberFlag(5, 0, false) clears bit 0 and gives 4, and setNumberFlag(4, 1, true) gives
        // 6.
        return value ? flags | (1 << index) : flags & ~(1 << index);
    }

    /** A position near the suggested one: suggested, or one after it. */
    public static int produceRandomPositionWith(String suggestedPosition) {
        try {
            // A null or non-numeric position throws, and falls back to 0, so the result is 0 or 1.
            return produceRandomPositionWith(Integer.parseInt(suggestedPosition.trim()));
        } catch (Exception e) {
            return produceRandomPositionWith(0);
        }
    }

    public static int produceRandomPositionWith(int suggestedPosition) {
        // nextInt(2) is 0 or 1 with equal chance, so 3 gives 3 or 4.
        return suggestedPosition + new Random().nextInt(2);
    }

    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash: "/a.b/file" gives "" and "photo.JPG" gives
        // "JPG", with its case kept. A trailing dot gives "".
        return dot > slash && dot >= 0 ? path.substring(dot + 1) : "";
    }

    public static String dumpBundle(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            sb.append(key).append('=').append(bundle.get(key)).append(", ");
        }
        return sb.append('}').toString();
    }

    /** Replaces null values with "" so the analytics SDKs accept the map. */
    public static void fixMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        // setValue changes the map in place through its entry view.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
    }

    /** Drops the rx type properties before a report. */
    public static void removeRxType(Map<String, ?> properties) {
        if (properties != null) {
            properties.remove("rxType");
            properties.remove("RxType");
        }
    }

    // ---------------------------------------------------------------- urls and http data

    /** "a=1&b=2" from the map (keys and values url-encoded), after the prefix when one is given. */
    public static String generateUrlParamFromMap(Map<String, ?> map, String prefix) {
        // The leading "&" from getHttpData is dropped. For example, {a: 1, b: "x y"} with prefix
        // "?" gives "?a=1&b=x+y", since URLEncoder writes a space as "+".
        String data = getHttpData(map);
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        return (prefix == null ? "" : prefix) + data.substring(1);
    }

    public static String generateUrlParamFromGeneralMap(Map<?, ?> map, String prefix) {
        // Keys become text through String.valueOf, so a null key becomes "null" and is kept.
        Map<String, Object> m = new LinkedHashMap<>();
        if (map != null) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                m.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return generateUrlParamFromMap(m, prefix);
    }

    /** "&a=1&b=2" with url-encoded keys and values, each pair after an "&"; null values are left out. */
    public static String getHttpData(Map<String, ?> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // An entry with a null key or value is left out, so every pair written has both parts.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            sb.append('&');
            sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** The web page of a tip: share url + id + "-" + the title in slug form. */
    public static String constructWebsiteLink(String title, long id) {
        // For example "Best Tea  Ever!" is lowercased, each run of other characters becomes "-" to
        // give "best-tea-ever-", and the end dash is cut. With id 42 the result is SHARE_URL +
        // "42-best-tea-ever".
        String slug = title == null ? "" : title.trim().toLowerCase(Locale.US)
                .replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
        return SystemApi.SHARE_URL + id + (slug.isEmpty() ? "" : "-" + slug);
    }

    public static String getTeaDocImageUrl(Object assetId) {
        return BuildEnvironmentManager.getInstance().getTeaDoctorServerAddress() + "f/" + assetId;
    }

    // ---------------------------------------------------------------- json

    public static Gson getGson() {
        return gson;
    }

    public interface JSONItemParser<T> {
        T parse(JSONObject item);
    }

    /**
     * The items of a JSON array (or of its string form), each made by the parser; the list given
     * is filled (and returned) when not null. Null when the value is no array.
     */
    public static <T> List<T> convertFromJSONArray(List<T> list, Object value, JSONItemParser<T> parser) {
        JSONArray array = null;
        // Accepts a JSONArray or its text. Any other value, or text that fails to parse, leaves
        // array null.
        if (value instanceof JSONArray) {
            array = (JSONArray) value;
        } else if (value instanceof String) {
            try {
                array = new JSONArray((String) value);
            } catch (JSONException e) {
                array = null;
            }
        }
        if (array == null) {
            // Nothing parsed returns the caller's list as it is, which may be null.
            return list;
        }
        List<T> result = list != null ? list : new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects are skipped, and items the parser turns into null are
            // dropped.
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            T item = parser.parse(json);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public static HashMap<String, String> JSON2Map(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString stores nested objects and arrays as their JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static Map<String, Object> JSONToMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Nested objects turn into nested maps, arrays stay JSONArray, and JSON null becomes
            // Java null.
            if (value instanceof JSONObject) {
                value = JSONToMap((JSONObject) value);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }

    /** The value under "a.b.c" in nested maps; null when a step is missing. */
    public static Object getValueForKeyPath(Map<String, Object> map, String keyPath) {
        if (map == null || keyPath == null) {
            return null;
        }
        Object current = map;
        // For example, with {"a": {"b": 1}}, "a.b" gives 1, while "a.b.c" reaches 1, which is no
        // map, and gives null.
        for (String key : keyPath.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }

    /** The value of the key in a JSON object string; null for bad JSON. */
    public static Object getExtraFromJSONStr(String json, String key) {
        if (TextUtils.isEmpty(json) || key == null) {
            return null;
        }
        try {
            Object value = new JSONObject(json).opt(key);
            // JSON null is turned into Java null, so callers check only for null.
            return value == JSONObject.NULL ? null : value;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Values of the class's static fields (the keys of a key holder class). */
    public static Object[] getAllStaticMemberValues(Class<?> cls) {
        List<Object> values = new ArrayList<>();
        for (Field field : cls.getDeclaredFields()) {
            // Private statics are read too, through setAccessible. The order follows
            // getDeclaredFields, which Java doesn't fix.
            if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                try {
                    field.setAccessible(true);
                    values.add(field.get(null));
                } catch (IllegalAccessException e) {
                    LogUtils.w(TAG, "getAllStaticMemberValues: " + e.getMessage());
                }
            }
        }
        return values.toArray();
    }

    /** The API settings of the init answer, kept for later reads. */
    public static void settingApiStr(JSONObject apiConfig) {
        if (apiConfig != null) {
            // apply writes in the background, under "api_config" in the shared prefs file.
            getPrefs(ChajiApplication.getContext()).edit().putString("api_config", apiConfig.toString()).apply();
        }
    }

    // ---------------------------------------------------------------- dates

    public static String getLocalTimeZone() {
        Context context = ChajiApplication.getContext();
        if (context != null) {
            // A time zone set in the debug prefs overrides the device's.
            String tz = DebugPrefs.getInstance(context).getLocalTimeZone();
            if (!TextUtils.isEmpty(tz)) {
                return tz;
            }
        }
        return TimeZone.getDefault().getID();
    }

    /** "just now", "5 minutes ago", "3 hours ago", "2 days ago" or the date; "" for null. */
    public static String countDate(Date date) {
        if (date == null) {
            return "";
        }
        String str = countDateWithoutAgo(date);
        // Dates 30 days or more back come as "MM/dd/yyyy", and the "/" tells countDate not to add
        // " ago".
        return "just now".equals(str) || str.contains("/") ? str : str + " ago";
    }

    public static String countDateWithoutAgo(Date date) {
        if (date == null) {
            return "";
        }
        // Seconds elapsed: 90 gives "1 minute" and 7200 gives "2 hours". A future date gives a
        // negative diff and so "just now".
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 60) {
            return "just now";
        } else if (diff < 3600) {
            return plural(diff / 60, "minute");
        } else if (diff < 86400) {
            return plural(diff / 3600, "hour");
        } else if (diff < 86400L * 30) {
            return plural(diff / 86400, "day");
        }
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    private static String plural(long n, String unit) {
        // 1 keeps the singular and every other count, including 0, adds "s".
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    public static String dateConversion(Date date) {
        return date == null ? "" : new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date);
    }

    public static String dateConversion2(Date date) {
        return date == null ? "" : new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(date);
    }

    public static String dateConversionAgo(Date date) {
        return countDate(date);
    }

    /** "2021-06-01 10:00:00" from the date, in the time zone given (local when null). */
    public static String convertToDateTimeStamps(Date date, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // A null time zone leaves the device's default zone.
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    public static long convertToDateTimeMilliseconds(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            // The text is read in the device's default zone. Empty or unparsable text gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "9:00 AM" from "09:00" or "09:00:00"; the text as it is when it has another form. */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // Each pattern is tried in turn, so "13:05" fails "HH:mm:ss", then parses as "HH:mm" and
        // gives "1:05 PM".
        for (String pattern : new String[]{"HH:mm:ss", "HH:mm"}) {
            try {
                Date date = new SimpleDateFormat(pattern, Locale.US).parse(time);
                return new SimpleDateFormat("h:mm a", Locale.US).format(date);
            } catch (ParseException ignored) {
            }
        }
        return time;
    }

    /** "hh:mm a" of a time in milliseconds. */
    public static String formatTime(long time) {
        // "hh" pads the hour, so 9 gives "09:00 AM", unlike "9:00 AM" from the text version.
        return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(time));
    }

    /** The current week day, "Monday" etc. */
    public static String getCurrentWeek() {
        // Locale.US keeps the week day in English.
        return new SimpleDateFormat("EEEE", Locale.US).format(new Date());
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both calendars use the device's default zone, so "same day" is the local day.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Whole days from now until the time (negative when past). */
    public static long getDaysFromNow(long time) {
        // The division drops the remainder toward zero: 36 hours ahead gives 1 and 36 hours back
        // gives -1.
        return (time - System.currentTimeMillis()) / (24L * 3600 * 1000);
    }

    /** "1 day" / "5 days" until the time. */
    public static String getDaysStrFromNow(long time) {
        // Past times clamp to 0 and give "0 days".
        long days = Math.max(0, getDaysFromNow(time));
        return plural(days, "day");
    }

    /** "in N days" for a time in milliseconds from now. */
    public static String getInNDays(long timeFromNow) {
        // Less than a full day gives "today", and 2.5 days gives "in 2 days".
        long days = Math.max(0, timeFromNow / (24L * 3600 * 1000));
        return days == 0 ? "today" : "in " + plural(days, "day");
    }

    /** The day of the next check-up, "MMM dd", duration milliseconds from now. */
    public static String getNextENurseDayStr(long duration, boolean spot) {
        // A negative duration counts as 0, giving today's date. spot doesn't change the result.
        long time = System.currentTimeMillis() + Math.max(0, duration);
        return new SimpleDateFormat("MMM dd", Locale.US).format(new Date(time));
    }

    public static int getAgeByBirthday(Calendar birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        // The year difference is lowered by one when this year's day of the year hasn't reached
        // the birthday's. Negative ages clamp to 0.
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }

    public static int getAgeByBirthday(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        return getAgeByBirthday(calendar);
    }

    // ---------------------------------------------------------------- preferences and user

    public static SharedPreferences getPrefs(Context context) {
        // A null context falls back to the application context, so all these helpers share one
        // prefs file.
        if (context == null) {
            context = ChajiApplication.getContext();
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The signed-in (or guest) user; an empty one when none is kept. */
    public static UserModel getUserInfo(Context context) {
        // Never returns null. A missing or unreadable stored user gives a fresh empty UserModel,
        // and a parse error is only logged.
        String json = getPrefs(context).getString(KEY_USER_INFO, null);
        UserModel user = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                user = gson.fromJson(json, UserModel.class);
            } catch (Exception e) {
                LogUtils.w(TAG, "getUserInfo: " + e.getMessage());
            }
        }
        return user != null ? user : new UserModel();
    }

    public static UserModel getUserData(Context context) {
        return getUserInfo(context);
    }

    public static void setUserInfo(Context context, UserModel user) {
        if (user == null) {
            clearUserInfo(context);
            return;
        }
        // commit writes synchronously, so the stored user is on disk when this returns. Most other
        // settings use apply.
        getPrefs(context).edit().putString(KEY_USER_INFO, gson.toJson(user)).commit();
    }

    public static void clearUserInfo(Context context) {
        getPrefs(context).edit().remove(KEY_USER_INFO).commit();
    }

    /** Copies the fields a UserData shares with the stored user model. */
    public static void convertUserDataToUserModel(UserData userData, UserModel userModel) {
        if (userData == null || userModel == null) {
            return;
        }
        try {
            // The JSON round trip builds a UserModel holding UserData's values under matching
            // field names.
            UserModel copy = gson.fromJson(gson.toJson(userData), UserModel.class);
            // Walks the declared fields of UserData and its superclasses, stopping before Object.
            for (Class<?> c = UserData.class; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    // field.get needs copy to be an instance of the field's class. Otherwise it
                    // throws, the catch logs it, and only the fields copied so far stay set.
                    Object value = field.get(copy);
                    // Null values are skipped, so the model keeps its own value where the data has
                    // none.
                    if (value != null) {
                        field.set(userModel, value);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "convertUserDataToUserModel: " + e.getMessage());
        }
    }

    /** Clears the stored user and tokens (the caller moves on to the start page). */
    public static void logout(Context context) {
        clearUserInfo(context);
        // Requests then carry no token until a new one is set.
        SystemApi.TOKEN_STR = "";
        // Removal runs asynchronously, and a null callback means nothing waits for it.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** User properties for the analytics SDKs. */
    public static void setUserPropertiesForThirdParty(long userId, String fullName, String firstName, String lastName) {
        LogUtils.d(TAG, "user properties: " + userId + ", " + fullName);
    }

    private static long getLong(String key) {
        return getPrefs(ChajiApplication.getContext()).getLong(key, 0);
    }

    private static void putLong(String key, long value) {
        getPrefs(ChajiApplication.getContext()).edit().putLong(key, value).apply();
    }

    public static long getRefreshTime(String key) {
        // Gives 0 when the key was never saved, so the first refresh always counts as overdue.
        return getLong("refresh_time_" + key);
    }

    public static void saveRefreshTime(String key) {
        putLong("refresh_time_" + key, System.currentTimeMillis());
    }

    public static void saveLastTime(String key) {
        putLong("last_time_" + key, System.currentTimeMillis());
    }

    public static int getOpenUpdateAppNum(Context context) {
        return getPrefs(context).getInt("open_update_app_num", 0);
    }

    public static void setOpenUpdateAppNum(Context context, int num) {
        getPrefs(context).edit().putInt("open_update_app_num", num).apply();
    }

    public static String getShareUrl(Context context) {
        // Falls back to SystemApi.SHARE_URL until a share url is stored.
        return getPrefs(context).getString("share_url", SystemApi.SHARE_URL);
    }

    public static void setShareUrl(Context context, String url) {
        getPrefs(context).edit().putString("share_url", url).apply();
    }

    public static boolean isShowDialog(Context context) {
        // Defaults to true, so the main dialog shows until it is turned off.
        return getPrefs(context).getBoolean("show_main_dialog", true);
    }

    public static void setShowMainDialog(Context context, boolean show) {
        getPrefs(context).edit().putBoolean("show_main_dialog", show).apply();
    }

    public static boolean isInvitedFriends(Context context) {
        return getPrefs(context).getBoolean("invited_friends", false);
    }

    public static void setInvitedFriends(Context context, boolean invited) {
        getPrefs(context).edit().putBoolean("invited_friends", invited).apply();
    }

    public static java.util.Set<String> getInvitedFriendsToChallenge(Context context, long challengeId, long endTime) {
        String key = "challenge_invited_" + challengeId;
        SharedPreferences prefs = getPrefs(context);
        // The end time is stored next to the set. A different end time means a new round, so an
        // empty set is returned and the old ids are ignored.
        if (prefs.getLong(key + "_end", 0) != endTime) {
            return new java.util.HashSet<>();
        }
        // The copy matters because the set SharedPreferences returns must not be changed.
        return new java.util.HashSet<>(prefs.getStringSet(key, new java.util.HashSet<>()));
    }

    public static void saveInvitedFriendsToChallengeUser(Context context, long challengeId, long endTime, long userId) {
        java.util.Set<String> ids = getInvitedFriendsToChallenge(context, challengeId, endTime);
        ids.add(String.valueOf(userId));
        String key = "challenge_invited_" + challengeId;
        // Writes the set and the end time together, which starts a new round whenever the end time
        // changed.
        getPrefs(context).edit().putStringSet(key, ids).putLong(key + "_end", endTime).apply();
    }

    public static long getFeedNoticeClickedTime(Context context, String id) {
        return getPrefs(context).getLong("feed_notice_clicked_" + id, 0);
    }

    public static void setFeedNoticeClickedTime(Context context, String id, long time) {
        getPrefs(context).edit().putLong("feed_notice_clicked_" + id, time).apply();
    }

    public static int getFeedNoticeShowedtimes(Context context, String id) {
        return getPrefs(context).getInt("feed_notice_showed_" + id, 0);
    }

    public static void setFeedNoticeShowedTimes(Context context, String id, int times) {
        getPrefs(context).edit().putInt("feed_notice_showed_" + id, times).apply();
    }

    /** Whether a notice shown with the probability (0-100, or 0-1) comes up this time. */
    public static boolean getIsDispalyFeedNotice(double probability) {
        // Values above 1 count as percents: 30 becomes 0.3. Exactly 1 is read as 100%, since
        // nextDouble is always below 1.
        double p = probability > 1 ? probability / 100.0 : probability;
        return new Random().nextDouble() < p;
    }

    /** Whether enough time (seconds) passed since the last ad in a tip detail. */
    public static boolean needShowAdInTipDetails(Context context, long intervalSeconds) {
        long last = getPrefs(context).getLong("tip_detail_ad_time", 0);
        long now = System.currentTimeMillis();
        // Checking also records the time when it returns true, so an ad shown now restarts the
        // interval. With 300 seconds, a second call 2 minutes later gives false.
        if (now - last >= intervalSeconds * 1000) {
            getPrefs(context).edit().putLong("tip_detail_ad_time", now).apply();
            return true;
        }
        return false;
    }

    /**
     * The ads setting of a placement from the app config key, in the form of the other FAN
     * configs: {"placementId":[positions]} (only the first pair is read). Never null: without a
     * (valid) setting the model has no placement id, so no ad is requested.
     */
    public static FANConfigModel getFANConfigModel(String key) {
        FANConfigModel model = new FANConfigModel();
        // The value looks like {"p1": [3, 8]}, which gives placementId "p1" and positions [3, 8].
        String json = AppConfigHelper.getAppConfigStringValue(key, "");
        if (TextUtils.isEmpty(json)) {
            return model;
        }
        try {
            JSONObject config = new JSONObject(json);
            Iterator<String> keys = config.keys();
            if (keys.hasNext()) {
                String placementId = keys.next();
                JSONArray array = config.optJSONArray(placementId);
                List<Integer> positions = new ArrayList<>();
                // A missing array leaves positions empty. A non-integer element throws and lands
                // in the catch below.
                for (int i = 0; array != null && i < array.length(); i++) {
                    positions.add(array.getInt(i));
                }
                model.placementId = placementId;
                model.positions = positions;
            }
        } catch (JSONException e) {
            // A fresh model replaces any half-filled one, so a bad config never gives a placement
            // id.
            return new FANConfigModel();
        }
        return model;
    }

    /** The last release the store reports, kept for the update prompt. */
    public static void updateLatestVersion(Context context) {
        // Stores this build's own version name under "latest_version_checked".
        getPrefs(context).edit().putString("latest_version_checked", BuildConfig.VERSION_NAME).apply();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network, or the active one is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which gives
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether some activity handles the intent. */
    public static boolean resolveIntent(Context context, Intent intent, String message) {
        // Checking first avoids ActivityNotFoundException. When nothing matches, the message, if
        // any, shows as a toast.
        boolean ok = intent != null && intent.resolveActivity(context.getPackageManager()) != null;
        if (!ok && !TextUtils.isEmpty(message)) {
            showToast(message);
        }
        return ok;
    }

    /** True when the same view is clicked again within half a second. */
    public static boolean isFastDoubleClick(int viewId) {
        long now = System.currentTimeMillis();
        // Fast means the same id within 500 ms of the last recorded click. The fields update on
        // every call, so a third quick tap is also fast.
        boolean fast = viewId == lastClickId && now - lastClickTime < 500;
        lastClickId = viewId;
        lastClickTime = now;
        return fast;
    }

    // ---------------------------------------------------------------- toasts, progress, dialogs

    private static void runOnMain(Runnable runnable) {
        // Toasts need a Looper thread. Calls already on the main thread run at once, and others
        // are posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void showToast(final String message) {
        // Always uses the application context, so toasts still show after the calling activity is
        // gone.
        if (TextUtils.isEmpty(message) || ChajiApplication.getContext() == null) {
            return;
        }
        runOnMain(() -> Toast.makeText(ChajiApplication.getContext(), message, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(Context context, String message) {
        showToast(message);
    }

    public static void showLongToast(final String message) {
        if (TextUtils.isEmpty(message) || ChajiApplication.getContext() == null) {
            return;
        }
        runOnMain(() -> Toast.makeText(ChajiApplication.getContext(), message, Toast.LENGTH_LONG).show());
    }

    /** A toast shown only while the debug tools are on. */
    public static void showDebugToast(String message) {
        // The message is logged whether or not the toast shows.
        if (DebugTools.shouldShowDebugTool()) {
            showToast(message);
        }
        LogUtils.d("DebugToast", message);
    }

    public static void showSnackbar(View view, String message) {
        if (view == null) {
            showToast(message);
            return;
        }
        // A null view falls back to a toast.
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showSnackbar(Context context, String message) {
        Activity activity = contextToActivity(context);
        if (activity != null) {
            // The activity's content view serves as the snackbar's anchor.
            showSnackbar(activity.findViewById(android.R.id.content), message);
        } else {
            showToast(message);
        }
    }

    public static void showEmptyProgress(Context context) {
        showEmptyProgress(context, null);
    }

    /** A progress dialog the user can (or cannot) cancel with back. */
    public static void showEmptyProgress(Context context, boolean cancelable) {
        showEmptyProgress(context, null);
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }

    /** A modal progress dialog; one at a time. */
    public static void showEmptyProgress(Context context, String message) {
        // Nothing shows for a non-activity context or a finishing activity.
        Activity activity = contextToActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes any earlier dialog first, so only one is ever tracked.
        dismissProgress();
        try {
            progressDialog = new ProgressDialog(activity);
            // Not cancelable by default. The boolean overload changes this after the dialog shows.
            progressDialog.setCancelable(false);
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        } catch (Exception e) {
            LogUtils.w(TAG, "showEmptyProgress: " + e.getMessage());
            progressDialog = null;
        }
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            // dismiss can throw when the dialog's window is already gone, which is caught. The
            // field is cleared either way.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "dismissProgress: " + e.getMessage());
            }
            progressDialog = null;
        }
    }

    /** A one-button dialog with the message. */
    public static void showAlertDialog(String message, Context context) {
        showAlertDialog(context, null, message, null, null);
    }

    /** A one-button dialog whose button shows the string resource. */
    public static void showAlertDialog(String message, Context context, int buttonResId) {
        // The button text is read from the resource. A null context gives a null text, and
        // getAlertDialog returns null for it anyway.
        showAlertDialog(context, null, message, context == null ? null : context.getString(buttonResId), null);
    }

    public static CommonAlertDialog showAlertDialog(Context context, String title, String message, String button,
                                                    CommonAlertDialog.OnDialogButtonClickListener listener) {
        CommonAlertDialog dialog = getAlertDialog(context, title, message, button, listener);
        // The dialog is built but only shown while isValid holds. It is returned either way.
        if (dialog != null && isValid(context)) {
            dialog.show();
        }
        return dialog;
    }

    public static CommonAlertDialog getAlertDialog(Context context, String title, String message, String button,
                                                   final CommonAlertDialog.OnDialogButtonClickListener listener) {
        if (context == null) {
            return null;
        }
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setContent(message);
        dialog.setDialogMode(1);
        if (!TextUtils.isEmpty(button)) {
            dialog.setBtnOKText(button);
        }
        // The wrapper allows a null listener, so a button press then only closes the dialog.
        dialog.setOnDialogButtonClickListener(buttonIndex -> {
            if (listener != null) {
                listener.onDialogButtonClickListener(buttonIndex);
            }
        });
        return dialog;
    }

    /** A one-button dialog; its button (or a missing runnable) closes the activity too. */
    public static CommonAlertDialog showExitAlertDialog(final Activity activity, String title, String message, String button,
                                                        final CommonAlertDialog.OnDialogButtonClickListener listener) {
        if (activity == null) {
            return null;
        }
        // Every button press runs the listener first, then finishes the activity.
        CommonAlertDialog dialog = getAlertDialog(activity, title, message, button, which -> {
            if (listener != null) {
                listener.onDialogButtonClickListener(which);
            }
            activity.finish();
        });
        // Back cannot dismiss it, so the only way out is the button that finishes the activity.
        dialog.setCancelable(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * A two-button dialog: the first text and runnable belong to the left button (index 1), the
     * second to the right one (index 2). The caller shows it.
     */
    public static CommonAlertDialog getChooseDialog(Context context, String title, String message, String button1, String button2,
                                                    final Runnable runnable1, final Runnable runnable2) {
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setContent(message);
        dialog.setDialogMode(2);
        if (button1 != null) {
            dialog.setBtnCancelText(button1);
        }
        if (button2 != null) {
            dialog.setBtnYesText(button2);
        }
        dialog.setOnDialogButtonClickListener(buttonIndex -> {
            // BUTTON_YES picks the second runnable, and any other index picks the first. A null
            // runnable does nothing.
            Runnable runnable = buttonIndex == CommonAlertDialog.BUTTON_YES ? runnable2 : runnable1;
            if (runnable != null) {
                runnable.run();
            }
        });
        return dialog;
    }

    public static void showApiFailedDialog(Context context, String hint, HttpResponseResult result, Runnable after) {
        // after runs right after the dialog is shown, not when it is closed.
        showApiFailedDialog(context, hint, result);
        if (after != null) {
            after.run();
        }
    }

    /** The failure of an API call: its message when it has one, else the given hint. */
    public static void showApiFailedDialog(Context context, String hint, HttpResponseResult result) {
        // The server's message comes first, then the hint, then a fixed fallback text.
        String message = hint;
        if (result != null && !TextUtils.isEmpty(result.getResultMessage())) {
            message = result.getResultMessage();
        }
        if (TextUtils.isEmpty(message)) {
            message = "Oops, something went wrong. Please try again.";
        }
        showAlertDialog(message, context);
    }

    /** A small popup with the text, under the anchor. */
    public static PopupWindow showSimpleTextPopup(Context context, String text, View anchor) {
        TextView textView = new TextView(context);
        textView.setText(text);
        int padding = dip2px(context, 12);
        textView.setPadding(padding, padding, padding, padding);
        // An opaque white background, so the text is readable over any content.
        textView.setBackgroundColor(0xFFFFFFFF);
        return showPopup(textView, anchor, true);
    }

    /** A popup with the layout, under the anchor; closes on an outside touch. */
    public static PopupWindow showStaticPopup(View anchor, int layoutId) {
        return showStaticPopup(anchor, layoutId, true);
    }

    public static PopupWindow showStaticPopup(View anchor, int layoutId, boolean dismissOnClick) {
        View content = LayoutInflater.from(anchor.getContext()).inflate(layoutId, null);
        return showPopup(content, anchor, dismissOnClick);
    }

    private static PopupWindow showPopup(View content, View anchor, boolean dismissOnClick) {
        // Focusable, so it takes touches and back presses.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        if (dismissOnClick) {
            // With dismissOnClick, a tap on the content closes the popup too.
            content.setOnClickListener(v -> popup.dismiss());
        }
        // An anchor with no window token is not attached, so the popup is returned without being
        // shown.
        if (anchor != null && anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
        }
        return popup;
    }

    /** Opens the support mail. */
    public static void contactMusely(Context context) {
        // The address comes from the support_email string resource, with no subject.
        sendEmail(context, context.getString(R.string.support_email), null);
    }

    public static void go2Support(Context context) {
        contactMusely(context);
    }

    public static void sendEmail(Context context, String email, String subject) {
        // ACTION_SENDTO with a mailto URI limits the choice to email apps. A null address leaves
        // "mailto:".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("No email app found.");
        }
    }

    /** Opens the how-to-use web page of the rx type ("face-rx", "spot-rx", ...). */
    public static void go2ENurseHowToUseWebPage(Context context, String rxType) {
        // The rx type is added to the path as given.
        String url = BuildEnvironmentManager.getInstance().getTeapotWebServerAddress() + "/how-to-use/" + rxType;
        IntentManager.WebView.view(context, url, null);
    }

    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // A null text is copied as "".
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static String paste(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "" when the clipboard is empty or its first item has no text.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        CharSequence text = cm.getPrimaryClip().getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    /** Turns "@name" words of the field into highlighted chips as the user types. */
    public static void setChips(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Every ForegroundColorSpan is removed, including ones not set here, then set
                // again. Changing spans leaves the text as it is, so this doesn't call the watcher
                // again.
                for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                    s.removeSpan(span);
                }
                // \w+ takes letters, digits and underscores, so "@tea_fan!" colors "@tea_fan".
                java.util.regex.Matcher matcher = Pattern.compile("@\\w+").matcher(s);
                while (matcher.find()) {
                    s.setSpan(new ForegroundColorSpan(0xFF1EA68C), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });
    }

    public static void setWebViewUserAgent(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        // Appends to the current agent. Calling this twice on one WebView appends the part twice.
        settings.setUserAgentString(settings.getUserAgentString() + " " + MuselyHelper.getUserAgent());
    }

    /** Hands the session token to the web pages of the site as a cookie. */
    public static void setWebViewCookiesFromToken(Context context) {
        String token = SystemApi.TOKEN_STR;
        // Without a token nothing is set, and earlier cookies stay.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The same token cookie goes to both the web and the mobile server addresses.
        cookieManager.setCookie(BuildEnvironmentManager.getInstance().getTeapotWebServerAddress(), "token=" + token);
        cookieManager.setCookie(BuildEnvironmentManager.getInstance().getTeapotMobileServerAddress(), "token=" + token);
    }

    public static void setImageViewByUrlOrId(ImageView imageView, Object urlOrId) {
        if (imageView == null || urlOrId == null) {
            return;
        }
        // An Integer is a drawable resource id.
        if (urlOrId instanceof Integer) {
            imageView.setImageResource((Integer) urlOrId);
        } else {
            String str = String.valueOf(urlOrId);
            // Text made only of digits is also taken as a resource id, and anything else is loaded
            // as an image URL.
            if (str.matches("\\d+")) {
                imageView.setImageResource(Integer.parseInt(str));
            } else {
                com.syvemex.truspertips.utils.image.TaImageLoader.load2(imageView.getContext(), str, imageView);
            }
        }
    }

    // ---------------------------------------------------------------- media and files

    private static File appDir(String sub) {
        Context context = ChajiApplication.getContext();
        // The external app folder is preferred, with the internal one used when external storage
        // isn't available.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, sub);
        // mkdirs makes missing parents too. Its result is not checked, so a failure shows up later
        // when the file is written.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void createDir() {
        // Creates the photo, video and temp folders ahead of time.
        appDir("photos");
        appDir("videos");
        appDir("temp");
    }

    public static boolean isCanUseSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageLegacy(Context context) {
        Context c = context != null ? context : ChajiApplication.getContext();
        return DebugPrefs.getInstance(c).isExternalStorageLegacyEnabled();
    }

    private static String timeName() {
        // A stamp from the year down to the millisecond, so names made at different moments
        // differ.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static File getPhotoFileName() {
        return new File(appDir("photos"), "IMG_" + timeName() + ".jpg");
    }

    public static File getVideoFileNameTime() {
        return new File(appDir("videos"), "VID_" + timeName() + ".mp4");
    }

    public static File getCopyVideoFileNameTime(String videoPath) {
        // A null path gives "COPY_video".
        return new File(appDir("videos"), "COPY_" + new File(videoPath == null ? "video" : videoPath).getName());
    }

    public static String getTempImageFileName() {
        return new File(appDir("temp"), "TMP_" + timeName() + ".jpg").getAbsolutePath();
    }

    public static String getTempImageFileName(int size) {
        return new File(appDir("temp"), "TMP_" + size + "_" + timeName() + ".jpg").getAbsolutePath();
    }

    public static String getTempMusicFilePath() {
        return new File(appDir("temp"), "MUSIC_" + timeName() + ".m4a").getAbsolutePath();
    }

    public static String getDownloadMusicFilePath(String fileName) {
        return new File(appDir("music"), fileName).getAbsolutePath();
    }

    public static String getVideoBackgroundFilePath() {
        return new File(appDir("temp"), "BG_" + timeName() + ".png").getAbsolutePath();
    }

    public static String getVideoThumbFilePath(String videoPath) {
        // Named after the video, so the same video always maps to the same thumb path and a new
        // thumb replaces the old one.
        return new File(appDir("temp"), "THUMB_" + new File(videoPath).getName() + ".jpg").getAbsolutePath();
    }

    public static String getVideoFrameThumbFilePath(String videoPath, int second) {
        return new File(appDir("temp"), "FRAME_" + second + "_" + new File(videoPath).getName() + ".jpg").getAbsolutePath();
    }

    public static String getVideoThumbMergedFilePath(String videoPath) {
        return new File(appDir("temp"), "MERGED_" + new File(videoPath).getName() + ".jpg").getAbsolutePath();
    }

    public static String getScaleVideoFilePath(String path, int width, int height) {
        // For example, 640 by 360 and "a.mp4" give "SCALE_640x360_a.mp4".
        return new File(appDir("videos"), "SCALE_" + width + "x" + height + "_" + new File(path).getName()).getAbsolutePath();
    }

    /** The path of the file's copy inside the app's own folder. */
    public static String getInnerSameTempPath(String path) {
        // Only the file name is kept, so same-named files from different folders map to one temp
        // path.
        return new File(appDir("temp"), new File(path).getName()).getAbsolutePath();
    }

    public static String getInnerSameVideoPath(String path) {
        return new File(appDir("videos"), new File(path).getName()).getAbsolutePath();
    }

    /** Whether the path lies outside the app's own folders. */
    public static boolean needHandleExternalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Context context = ChajiApplication.getContext();
        File ext = context.getExternalFilesDir(null);
        // A path inside neither the internal files folder nor the external one counts as external.
        return !path.startsWith(context.getFilesDir().getAbsolutePath())
                && (ext == null || !path.startsWith(ext.getAbsolutePath()));
    }

    public static File createFile(String path) {
        File file = new File(path);
        try {
            // Missing parent folders are created first. An existing file is kept, since
            // createNewFile doesn't replace it.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.w(TAG, "createFile: " + e.getMessage());
        }
        return file;
    }

    public static File getFile(byte[] data, String path) {
        File file = createFile(path);
        // The file object is returned even when writing failed, and the failure is only logged.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            LogUtils.w(TAG, "getFile: " + e.getMessage());
        }
        return file;
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until the end of the input. The caller owns and closes both
        // streams.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public static boolean fileCopy(String src, String dest) {
        // try-with-resources closes both streams, including on failure. The destination is created
        // first.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(createFile(dest))) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            LogUtils.w(TAG, "fileCopy: " + e.getMessage());
            return false;
        }
    }

    /** A copy of the file next to the others of the app; its path. */
    public static String copyFile(String path) {
        // The copy goes to the videos folder as "COPY_" plus the name. Null means the copy failed.
        File dest = getCopyVideoFileNameTime(path);
        return fileCopy(path, dest.getAbsolutePath()) ? dest.getAbsolutePath() : null;
    }

    public static void copy2Internal(Context context, String path, String internalPath) {
        fileCopy(path, internalPath);
    }

    public static boolean copy2External(Context context, String path) {
        // The file goes to the shared Pictures folder under its own name.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return fileCopy(path, new File(dir, new File(path).getName()).getAbsolutePath());
    }

    public static void copyFromUri(Context context, Uri uri, String internalPath) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(createFile(internalPath))) {
            // A null stream leaves an empty file at internalPath.
            if (in != null) {
                copyStream(in, out);
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "copyFromUri: " + e.getMessage());
        }
    }

    /** Copies outside files into the app's folder; the list of the paths to use. */
    public static ArrayList<String> convert2Internal(Context context, List<String> paths) {
        ArrayList<String> result = new ArrayList<>();
        if (paths == null) {
            return result;
        }
        for (String path : paths) {
            // Order and count match the input. A failed copy keeps the original path.
            if (needHandleExternalPath(path)) {
                String internal = getInnerSameTempPath(path);
                result.add(fileCopy(path, internal) ? internal : path);
            } else {
                result.add(path);
            }
        }
        return result;
    }

    public static InputStream getInputStreamByPath(String path) {
        try {
            // The caller must close the stream. Null means the file could not be opened.
            return new FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFromAssets(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copyStream(in, out);
            // Read fully as UTF-8. A missing asset gives "".
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.w(TAG, "getFromAssets: " + e.getMessage());
            return "";
        }
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /** Width and height of the image file. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are loaded. An unreadable file gives -1 for both
        // sizes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static int getPhotoOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotations are mapped. Mirrored and unknown values give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The image scaled down to the width (never up). */
    public static Bitmap getSmallPhotoByWidth(String path, int width) {
        int[] size = getImageSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the result stays at least the target width. For example,
        // 4000 px to 900 goes 1, 2, 4, since 4000 / 8 = 500 is too small, so decoding gives about
        // 1000 px.
        while (size[0] / (options.inSampleSize * 2) >= width && width > 0) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || width <= 0 || bitmap.getWidth() <= width) {
            return bitmap;
        }
        // The final scale keeps the aspect ratio: 1000 by 750 to width 900 gives 675 high.
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
    }

    /** Writes the bitmap as JPEG at the path; the file, or null when it fails. */
    public static File getFilePathByBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return null;
        }
        File file = createFile(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality runs from 0 to 100. An IO failure gives null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file;
        } catch (IOException e) {
            LogUtils.w(TAG, "getFilePathByBitmap: " + e.getMessage());
            return null;
        }
    }

    /** Copies the picked image into the app's folder and returns it as a photo. */
    public static PhotoModel saveImages(String path) {
        String internal = path;
        // Outside files are copied into the temp folder first, and the original path is kept when
        // the copy fails.
        if (needHandleExternalPath(path)) {
            internal = getInnerSameTempPath(path);
            if (!fileCopy(path, internal)) {
                internal = path;
            }
        }
        PhotoModel model = new PhotoModel();
        model.setmPath(internal);
        return model;
    }

    /** A photo whose picture is the first frame of the video. */
    public static PhotoModel createLocalPhotoModelFromVideo(String videoPath) {
        Bitmap thumb = getVideoThumbnail(videoPath);
        // A thumb that couldn't be made or saved leaves the video path as the photo's path.
        File file = getFilePathByBitmap(thumb, getVideoThumbFilePath(videoPath), 90);
        PhotoModel model = new PhotoModel();
        model.setmPath(file != null ? file.getAbsolutePath() : videoPath);
        return model;
    }

    public static Bitmap getVideoThumbnail(String videoPath) {
        // Returns a small first-frame thumbnail, or null when the video can't be read.
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Thumbs for the clip view: one per 3 seconds, at least one. */
    public static int getVideoThumbsCountByDuration(long durationMs) {
        // Example: 10000 ms gives 3 thumbs, and anything under 6000 ms gives 1.
        return (int) Math.max(1, durationMs / 3000);
    }

    /** Width in dp of the clip view for the duration: 20 dp a second. */
    public static int getViewWidthDpByVideoDuration(long durationMs) {
        // 50 ms per dp: 10000 ms gives 200 dp.
        return (int) Math.max(1, durationMs / 50);
    }

    /** An image of count frames of the video side by side; its path, or null. */
    public static String getVideoMergedThumb(String videoPath, int count, int widthPx, int heightPx) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The duration is in milliseconds. A missing value makes parseLong throw, which the
            // catch turns into null.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            count = Math.max(count, 1);
            Bitmap first = retriever.getFrameAtTime(0);
            if (first == null) {
                return null;
            }
            int h = heightPx > 0 ? heightPx : first.getHeight();
            // The width follows the first frame's aspect: 100 px high for a 1920 by 1080 video
            // gives 177 px per frame.
            int w = h * first.getWidth() / Math.max(first.getHeight(), 1);
            Bitmap merged = Bitmap.createBitmap(Math.max(w * count, 1), Math.max(h, 1), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(merged);
            for (int i = 0; i < count; i++) {
                // getFrameAtTime takes microseconds, hence times 1000. For 9000 ms and 3 frames,
                // frames come from 0, 3,000,000 and 6,000,000.
                Bitmap frame = retriever.getFrameAtTime(duration * 1000 * i / count);
                if (frame != null) {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(frame, Math.max(w, 1), Math.max(h, 1), true), w * i, 0, null);
                }
            }
            File file = getFilePathByBitmap(merged, getVideoThumbMergedFilePath(videoPath), 80);
            return file == null ? null : file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.w(TAG, "getVideoMergedThumb: " + e.getMessage());
            return null;
        } finally {
            // The retriever is released in every case, and errors from release are ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Opens the camera to take a photo into the file. */
    public static void doCameraFromImage(Activity activity, File file) {
        doCameraFromImage(activity, file, REQUEST_CODE_CAMERA);
    }

    public static void doCameraFromImage(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The FileProvider authority is the package name, so the manifest must declare a provider
        // with that authority. Otherwise getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, androidx.core.content.FileProvider.getUriForFile(activity,
                activity.getPackageName(), file));
        // Lets the camera app write the photo into the app's file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startForResult(activity, intent, requestCode);
    }

    public static void doPickPhotoFromImage(Activity activity) {
        doPickPhotoFromImage(activity, REQUEST_CODE_PICK_PHOTO);
    }

    public static void doPickPhotoFromImage(Activity activity, int requestCode) {
        // Picks from the shared image store, limited to images.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startForResult(activity, intent, requestCode);
    }

    public static void doPickVideoIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startForResult(activity, intent, REQUEST_CODE_PICK_VIDEO);
    }

    public static void doPlayVideoIntent(Activity activity, String videoPath) {
        playVideoInternal(activity, videoPath);
    }

    public static void playVideoInternal(Context context, String video) {
        if (TextUtils.isEmpty(video)) {
            return;
        }
        // An absolute path becomes a file URI. Other text is read as a URI as it is.
        Uri uri = video.startsWith("/") ? Uri.fromFile(new File(video)) : Uri.parse(video);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("No video player found.");
        }
    }

    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            // Without a matching app, a toast shows instead of a crash.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            showToast("No app can do this.");
        }
    }

    /** Asks whether to throw away the recorded video; yes closes the page. */
    public static void discardVideoConfirmDialog(final Activity activity) {
        // "No" is the left button with no action, and "Yes" is BUTTON_YES, which finishes the
        // activity.
        getChooseDialog(activity, null, "Are you sure you want to discard this video?", "No", "Yes",
                null, activity::finish).show();
    }

    /** The crop screen's options. */
    public static UCrop.Options getUCropOptions(Context context) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        // Hides the crop screen's bottom controls and saves the crop as a JPEG at quality 90.
        options.setHideBottomControls(true);
        return options;
    }

    /** Downloads the image into a local file, then calls the listener on the main thread. */
    public static void getLocalImageFileFromUrl(Context context, String url, DownloadListener listener) {
        getLocalMediaFileFromUrl(url, getPhotoFileName().getAbsolutePath(), listener);
    }

    public static void getLocalMediaFileFromUrl(final String url, final String localPath, final DownloadListener listener) {
        // Each call starts its own thread. The stream is copied straight into the file at
        // localPath.
        new Thread(() -> {
            String result = null;
            try (InputStream in = new java.net.URL(url).openStream();
                 OutputStream out = new FileOutputStream(createFile(localPath))) {
                copyStream(in, out);
                result = localPath;
            } catch (Exception e) {
                LogUtils.w(TAG, "download failed: " + e.getMessage());
            }
            final String path = result;
            if (listener != null) {
                // The listener runs on the main thread, with null after a failure.
                runOnMain(() -> listener.onLoad(path));
            }
        }).start();
    }

    // ---------------------------------------------------------------- media identifiers

    /** A local image, ready for upload. */
    public static MediaIdentifier wrapImageFile(String path) {
        MediaIdentifier identifier = new MediaIdentifier();
        // All three sizes point at the same local file until the upload replaces them.
        identifier.setLargeURL(path);
        identifier.setMainURL(path);
        identifier.setThumbnailURL(path);
        // Each size is marked with media type "i".
        identifier.setlMediaType("i");
        identifier.setmMediaType("i");
        identifier.settMediaType("i");
        return identifier;
    }

    public static MediaIdentifier wrapOneImageFile(String path) {
        return wrapImageFile(path);
    }

    public static MediaIdentifier getMediaIdentifierWithFile(File file) {
        return file == null ? null : wrapImageFile(file.getAbsolutePath());
    }

    public static MediaIdentifier getMediaIdentifierWithFile(Uri uri) {
        // Uses only the path part of the URI, so it suits file URIs.
        return uri == null ? null : wrapImageFile(uri.getPath());
    }

    public static ProductSearch convertMPProductToProductSearch(Product product) {
        return AssetUploadUtils.convertMPProductToProductSearch(product);
    }

    public static List<ProductSearch> convertMPProductsToProductSearchList(List<Product> products) {
        List<ProductSearch> list = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                // Converted one by one, keeping order. A null list gives an empty one.
                list.add(convertMPProductToProductSearch(product));
            }
        }
        return list;
    }

    /** Puts the product into the intent or the bundle given (whichever is not null). */
    public static void packProduct(Product product, Intent intent, Bundle bundle) {
        if (product == null) {
            return;
        }
        if (intent != null) {
            // The id is stored next to the product, so a receiver can read just the id.
            intent.putExtra(Constants.INTENT_PRODUCT, product);
            intent.putExtra(Constants.INTENT_PRODUCT_ID, product.getId());
        }
        if (bundle != null) {
            bundle.putSerializable(Constants.INTENT_PRODUCT, product);
            bundle.putString(Constants.INTENT_PRODUCT_ID, product.getId());
        }
    }

    /** The product packed into the bundle; else one with only the id given (or packed). */
    public static Product unpackProduct(Bundle bundle, String productId) {
        Product product = null;
        if (bundle != null) {
            Object obj = bundle.getSerializable(Constants.INTENT_PRODUCT);
            if (obj instanceof Product) {
                product = (Product) obj;
            }
            // An explicit productId wins over the id stored in the bundle.
            if (productId == null) {
                productId = bundle.getString(Constants.INTENT_PRODUCT_ID);
            }
        }
        // Without a stored product, a bare Product carrying only the id is made. With neither, the
        // result is null.
        if (product == null && !TextUtils.isEmpty(productId)) {
            product = new Product();
            product.setId(productId);
        }
        return product;
    }

    /**
     * Puts the new tips at the top of the list, newest first, skipping ids already there; true
     * when any was added.
     */
    public static boolean insertMessageDataByMessageIdDesc(List<MessageData> list, MessageData newData) {
        return newData != null && insertMessageDataByMessageIdDesc(list, java.util.Collections.singletonList(newData));
    }

    public static boolean insertMessageDataByMessageIdDesc(List<MessageData> list, List<MessageData> newData) {
        if (list == null || newData == null || newData.isEmpty()) {
            return false;
        }
        // Ids already in the list are collected once. New items aren't added to this set, so two
        // new items with the same id are both added.
        java.util.Set<Long> ids = new java.util.HashSet<>();
        for (MessageData data : list) {
            ids.add(data.getMessageID());
        }
        boolean added = false;
        for (MessageData data : newData) {
            if (!ids.contains(data.getMessageID())) {
                list.add(data);
                added = true;
            }
        }
        // Items are appended, then the whole list is sorted by id, highest first, so new tips end
        // up in their place by id.
        java.util.Collections.sort(list, (a, b) -> Long.compare(b.getMessageID(), a.getMessageID()));
        return added;
    }

    /** Counts a click on a campaign tip. */
    public static void reportCampaignClicks(MessageData messageData) {
        if (messageData != null) {
            LogUtils.d(TAG, "campaign click: " + messageData.getMessageID());
        }
    }

    public static void reportCampaignImpression(MessageData messageData, String from) {
        if (messageData != null) {
            LogUtils.d(TAG, "campaign impression: " + messageData.getMessageID() + " from " + from);
        }
    }

    /** Logs a failed API answer for the developers. */
    public static void sendReportToServer(String url, int code, String body, Map<String, List<String>> headers, String method) {
        LogUtils.w(TAG, String.format(Locale.US, "API report %s %s -> %d: %s", method, url, code, body));
    }

    // ---------------------------------------------------------------- states

    public static Map<String, String> getUnitedStatesMap(Context context) {
        Map<String, String> map = new LinkedHashMap<>();
        String[] names = context.getResources().getStringArray(R.array.united_states_names);
        String[] codes = context.getResources().getStringArray(R.array.united_states_codes);
        // The two arrays are paired by index, and any extra items in the longer one are ignored.
        for (int i = 0; i < Math.min(names.length, codes.length); i++) {
            map.put(codes[i], names[i]);
        }
        // Callers look up both ways: a code gives its name and a name its code
        for (int i = 0; i < Math.min(names.length, codes.length); i++) {
            map.put(names[i], codes[i]);
        }
        return map;
    }

    /** The state names, with their codes when withCode. */
    public static List<String> getUnitedStates(Context context, boolean withCode) {
        List<String> list = new ArrayList<>();
        String[] codes = context.getResources().getStringArray(R.array.united_states_codes);
        Map<String, String> map = getUnitedStatesMap(context);
        for (String code : codes) {
            // For example "California (CA)" with codes, or just "California" without.
            list.add(withCode ? map.get(code) + " (" + code + ")" : map.get(code));
        }
        return list;
    }

    /** The state codes turned into names where known. */
    public static String[] getMappedStatesArray(Context context, String[] states) {
        if (states == null) {
            return null;
        }
        Map<String, String> map = getUnitedStatesMap(context);
        String[] result = new String[states.length];
        for (int i = 0; i < states.length; i++) {
            // Values missing from the map are kept. Since the map also maps names to codes, a name
            // passed in comes back as its code.
            String name = map.get(states[i]);
            result[i] = name != null ? name : states[i];
        }
        return result;
    }
}
