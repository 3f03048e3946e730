/*
 * Shows a swipeable strip of promotional banners and parses, filters and orders the banner
 * definitions behind it. BannerData is built from JSON, for example an app config value, through
 * convertFromJSONStr. That method drops banners that are disabled or outside their time window,
 * sorts by descending priority and can keep only the banners scoped to a given view.
 * BannersViewHolder takes the resulting list and builds one BannerViewHolder page per banner. It
 * advances pages on a timer posted to its item view, pausing while the user drags or the pager is
 * hidden. Dismissing a hideable banner records its id in user preferences and rebinds the
 * remaining list.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.DeepLinkHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.BasicViewIndicatorPagerViewHolder;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BannersVHD extends SimpleVHDelegate {
    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // The holder inflates the banners layout itself from the parent's context.
        return new BannersViewHolder(parent.getContext());
    }

    public static class BannersViewHolder extends BasicViewHolder<List<BannerData>> {


        /**
         * Master switch for auto-advancing. The runnable checks it too, so clearing it also stops
         * a run that is already posted.
         */
        protected boolean autoSwitch = true;
        public long autoSwitchFirstDelayTime = 2000L;
        public long autoSwitchDelayTime = 4000L;
        /**
         * Current gap between automatic page changes. It starts at 2000 ms and is raised to
         * autoSwitchDelayTime the first time the pager wraps from the last page back to the first.
         * It then stays there for the life of the holder.
         */
        protected long delayTime = 2000L;
        public BasicViewIndicatorPagerViewHolder<BannerData> viewPagerView;
        public String eventName;

        public BannersViewHolder(View itemView) {
            super(itemView);
        }

        public BannersViewHolder(Context context) {
            super(context, R.layout.layout_banners_layout);
        }

        @Override
        public void initView(View itemView) {
            // Each page gets a fresh BannerViewHolder, and its close icon removes that banner from
            // the whole list. eventName is copied after setData, which works because the image
            // click listener reads it only when the image is tapped.
            viewPagerView = new BasicViewIndicatorPagerViewHolder<BannerData>(itemView) {
                @Override
                protected View createPageView(BannerData data, int position) {
                    BannerViewHolder viewHolder = new BannerViewHolder(getContext());
                    viewHolder.closeIcon.setOnClickListener(v -> {
                        removeBanner(data);
                    });
                    viewHolder.setData(data, position);
                    viewHolder.eventName = BannersViewHolder.this.eventName;
                    return viewHolder.itemView;
                }
            };
            viewPagerView.getViewPager().setPageMargin(0);
            viewPagerView.getViewPager().setMaxHeight(getContext().getResources().getDisplayMetrics().widthPixels);
            viewPagerView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The timer resumes once a swipe comes to rest and is cancelled as soon as the
                    // user starts dragging, so an automatic change never competes with a manual
                    // one. The settling state changes nothing.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            startAutoSwitch();
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            stopAutoSwitch();
                            break;
                    }
                }
            });
            // Any non-visible state cancels the pending switch. Becoming visible again restarts
            // the timer with the current delay.
            viewPagerView.getViewPager().setVisibilityChangedListener((changedView, visibility) -> {
                if (visibility != View.VISIBLE) {
                    stopAutoSwitch();
                } else {
                    startAutoSwitch();
                }
            });

            // Stays hidden until setData receives a non-empty list.
            this.setVisibility(View.GONE);
        }

        /**
         * Only ids above 0 are recorded as dismissed, stored as their decimal string. The banner
         * is removed from the bound list itself. BannerData does not override equals, so removal
         * matches the same object. The list is then rebound, so removing the last banner hides the
         * strip.
         */
        public void removeBanner(BannerData data) {
            if (data != null) {
                if (data.id > 0) {
                    TaUserPreference.getInstance(getContext()).addDismissedAnnouncement(String.valueOf(data.id));
                }
                if (this.mData != null) {
                    this.mData.remove(data);
                }
                setData(this.mData);
            }
        }

        @Override
        public void setData(List<BannerData> data) {
            super.setData(data);
            // A null or empty list hides the strip. The pager keeps its old pages but they are not
            // shown.
            if (data != null && !data.isEmpty()) {
                viewPagerView.setData(data);
                this.setVisibility(View.VISIBLE);
                startAutoSwitch();
            } else {
                this.setVisibility(View.GONE);
            }
        }

        public void startAutoSwitch() {
            if (this.autoSwitch) {
                // Removing first keeps at most one switch pending, however often scroll,
                // visibility and bind events call this.
                this.itemView.removeCallbacks(this.autoSwitchRunnable);
                this.itemView.postDelayed(this.autoSwitchRunnable, delayTime);
            }
        }

        public void stopAutoSwitch() {
            this.itemView.removeCallbacks(this.autoSwitchRunnable);
        }

        public void setAutoSwitchEnabled(boolean enable) {
            this.autoSwitch = enable;
            if (this.autoSwitch) {
                startAutoSwitch();
            } else {
                stopAutoSwitch();
            }
        }

        /**
         * Advances one page and reschedules itself. It stops rescheduling when there is only one
         * page, the strip is not visible or auto switching is off. After that, only
         * startAutoSwitch posts it again.
         */
        protected Runnable autoSwitchRunnable = new Runnable() {
            @Override
            public void run() {
                if (viewPagerView.getPageCount() > 1 && isVisible() && autoSwitch) {
                    // With three pages and page 2 showing, item is 3, which passes the last index
                    // 2. The pager returns to page 0, and later turns wait 4000 ms instead of 2000
                    // ms.
                    int item = viewPagerView.getViewPager().getCurrentItem() + 1;
                    // After the last page, wrap around and use the longer delay from now on.
                    if (item > viewPagerView.getPageCount() - 1) {
                        if (delayTime < autoSwitchDelayTime) {
                            delayTime = autoSwitchDelayTime;
                        }
                        item = 0;
                    }
                    viewPagerView.getViewPager().setCurrentItem(item, true);
                    LogUtils.d(TAG, String.format("Auto Scrolled to %d, next turn will be in %dms", item, delayTime));
                    // A delay of 0 or less makes this the last switch, with nothing rescheduled.
                    if (delayTime > 0) {
                        itemView.removeCallbacks(this);
                        itemView.postDelayed(this, delayTime);
                    }
                }
            }
        };
    }

    public static class BannerViewHolder extends BasicViewHolder<BannerData> {
        public ImageView imageView;
        public View closeIcon;
        public TextView textView;
        public String eventName;

        public BannerViewHolder(Context mContext) {
            super(mContext, R.layout.layout_banners_layout_item);
        }

        @Override
        public void initView(View itemView) {
            this.fixFullWidth();
            this.imageView = findViewById(R.id.image);
            this.closeIcon = findViewById(R.id.close);
            this.textView = findViewById(R.id.text);
        }

        @Override
        public void setData(BannerData data) {
            super.setData(data);
            if (data != null) {
                // The close icon appears only for banners marked hideable. The pager's page
                // factory wires its click.
                this.closeIcon.setVisibility(data.isHideable() ? View.VISIBLE : View.GONE);
                TaImageLoader.load3(getContext(), data.imageUrl, this.imageView, false, -1, 0, 0);

                // http and https links open in the in-app browser with the banner title; any other
                // non-empty value is treated as a deep link. The analytics event is sent whenever
                // eventName is set, even when the URL is empty, and it omits an empty title.
                this.imageView.setOnClickListener(v -> {
                    String title = data.title;
                    String url = data.destinationUrl;
                    if (!TextUtils.isEmpty(url)) {
                        if (URLUtil.isNetworkUrl(url)) {
                            IntentManager.openInnerWebBrowser(getContext(), url, title);
                        } else {
                            DeepLinkHelper.getInstance().startActivitiesWithDeepLink(getContext(), Uri.parse(url));
                        }
                    }
                    if (!TextUtils.isEmpty(eventName)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("destinationUrl", url);
                        if (!TextUtils.isEmpty(title)) {
                            map.put("title", title);
                        }
                        GlobalAnalytics.getInstance().log(this.eventName, map);
                    }
                });
                DebugTools.bindViewDebugData(this.imageView, data, "Banner Data");

                // Optional overlay text configured through the banner's "extra" JSON.
                String extraStr = data.extra;
                if (!TextUtils.isEmpty(extraStr)) {
                    JSONObject extra = null;
                    try {
                        // Example extra:
                        // {"text":"New","position":"bottom|left","margin":[8,0,0,8]} places the
                        // HTML text in the bottom left corner with 8 dp left and bottom margins. A
                        // malformed string throws here, and the overlay is skipped.
                        extra = new JSONObject(extraStr);

                        String text = extra.optString("text");
                        String gravity = extra.optString("position");
                        // margin may be a single number or an array. optInt gives -1 for an array,
                        // so a non-negative number takes the first margin branch and an array
                        // falls through to the second.
                        int margin = extra.optInt("margin", -1);
                        JSONArray margins = extra.optJSONArray("margin");
                        if (!TextUtils.isEmpty(text)) {
                            TrusperUtils.setTextViewHtml(this.textView, text);
                            ViewGroup.LayoutParams layoutParams = this.textView.getLayoutParams();
                            if (layoutParams instanceof FrameLayout.LayoutParams) {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                                if (!TextUtils.isEmpty(gravity)) {
                                    // Gravity is rebuilt only when a position is given. Names are
                                    // matched after splitting on '|', and unknown names are
                                    // ignored. If none match, the text falls back to top right.
                                    params.gravity = 0;
                                    Map<String, Integer> map = new HashMap<String, Integer>() {
                                        {
                                            this.put("left", Gravity.LEFT);
                                            this.put("right", Gravity.RIGHT);
                                            this.put("top", Gravity.TOP);
                                            this.put("bottom", Gravity.BOTTOM);
                                            this.put("center", Gravity.CENTER);
                                            this.put("center_vertical", Gravity.CENTER_VERTICAL);
                                            this.put("center_horizontal", Gravity.CENTER_HORIZONTAL);
                                        }
                                    };
                                    List<String> gravityList = Arrays.asList(gravity.split("\\|"));
                                    for (String aGravity : map.keySet()) {
                                        if (gravityList.contains(aGravity) && map.get(aGravity) != null) {
                                            params.gravity |= map.get(aGravity);
                                        }
                                    }

                                    if (params.gravity == 0) {
                                        params.gravity = Gravity.TOP | Gravity.RIGHT;
                                    }
                                }
                                // Values are in dp. A single margin applies to all four sides. An
                                // array needs at least four entries and is read as left, top,
                                // right, bottom, in setMargins order.
                                if (margin >= 0) {
                                    int pixels = TrusperUtils.dip2px(getContext(), margin);
                                    params.leftMargin = params.rightMargin = params.topMargin = params.bottomMargin = pixels;
                                } else if (margins != null && margins.length() >= 4) {
                                    params.setMargins(
                                            TrusperUtils.dip2px(getContext(), margins.optInt(0)),
                                            TrusperUtils.dip2px(getContext(), margins.optInt(1)),
                                            TrusperUtils.dip2px(getContext(), margins.optInt(2)),
                                            TrusperUtils.dip2px(getContext(), margins.optInt(3))
                                    );
                                }
                            }
                            // Only these branches make the overlay visible and clickable. An
                            // object with a non-empty desc opens a popup with its title and HTML
                            // description and no buttons. A string opens like the image link, but
                            // without a title.
                            Object destinationObj = extra.opt("destinationUrl");
                            if (destinationObj != null) {
                                if (destinationObj instanceof JSONObject) {
                                    JSONObject destination = (JSONObject) destinationObj;
                                    String message = destination.optString("desc");
                                    String title = destination.optString("title");
                                    if (!TextUtils.isEmpty(message)) {
                                        this.textView.setVisibility(View.VISIBLE);
                                        this.textView.setOnClickListener(v -> {
                                            SimpleMessagePopup2 messagePopup = new SimpleMessagePopup2(getContext());
                                            messagePopup.setTitle(title);
                                            messagePopup.setDescriptionLeftGravity();
                                            TrusperUtils.setTextViewHtml(messagePopup.descView, message);
                                            messagePopup.descView.setVisibility(View.VISIBLE);
                                            messagePopup.buttonLayout.setVisibility(View.GONE);
                                            messagePopup.show(this.textView);
                                        });
                                    }
                                } else if (destinationObj instanceof String) {
                                    String url = (String) destinationObj;
                                    this.textView.setVisibility(View.VISIBLE);
                                    this.textView.setOnClickListener(v -> {
                                        if (URLUtil.isNetworkUrl(url)) {
                                            IntentManager.openInnerWebBrowser(getContext(), url, "");
                                        } else {
                                            DeepLinkHelper.getInstance().startActivitiesWithDeepLink(getContext(), Uri.parse(url));
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error stops parsing where it occurs, and settings applied before
                        // it stay on the view.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One banner definition. Except for tag, which parseBannerData never sets, the fields mirror
     * keys of the JSON object, and rawStr keeps that object's full text.
     */
    public static class BannerData implements Serializable {
        public String imageUrl;
        public String destinationUrl;
        public String title;
        public boolean disabled;
        public long startTimeStamp;
        public long endTimeStamp;
        public String startTimeStr;
        public String endTimeStr;
        public int priority;
        public List<String> scopes;
        public String tag;
        public long id;
        public boolean hideable;
        public String extra;
        public String rawStr;

        public static BannerData parseJSON(JSONObject obj) {
            if (obj != null) {
                return new BannerData(obj);
            }
            return null;
        }

        public BannerData() {

        }

        public BannerData(JSONObject obj) {
            parseBannerData(obj);
        }

        public void parseBannerData(JSONObject obj) {
            if (obj == null) {
                return;
            }
            this.imageUrl = obj.optString("imageUrl");
            this.destinationUrl = obj.optString("destinationUrl");
            this.title = obj.optString("title");
            // String.valueOf accepts both JSON forms: number or string 1, or boolean or string
            // true in any case. A missing key becomes "null" and so counts as false.
            String disabled = String.valueOf(obj.opt("disabled"));
            this.disabled = "1".equals(disabled) || "true".equalsIgnoreCase(disabled);
            this.startTimeStamp = obj.optLong("startTimeStamp");
            this.endTimeStamp = obj.optLong("endTimeStamp");
            this.startTimeStr = obj.optString("startTimeStr");
            this.endTimeStr = obj.optString("endTimeStr");
            // Each time bound can be given as milliseconds or as a string, and whichever is
            // missing is filled from the other. When both are present, or neither, they are kept
            // as given.
            if (this.startTimeStamp <= 0 && !TextUtils.isEmpty(this.startTimeStr)) {
                this.startTimeStamp = TrusperUtils.convertToDateTimeMilliseconds(this.startTimeStr);
            } else if (this.startTimeStamp > 0 && TextUtils.isEmpty(this.startTimeStr)) {
                this.startTimeStr = TrusperUtils.convertToDateTimeStamps(new Date(this.startTimeStamp), null);
            }
            if (this.endTimeStamp <= 0 && !TextUtils.isEmpty(this.endTimeStr)) {
                this.endTimeStamp = TrusperUtils.convertToDateTimeMilliseconds(this.endTimeStr);
            } else if (this.endTimeStamp > 0 && TextUtils.isEmpty(this.endTimeStr)) {
                this.endTimeStr = TrusperUtils.convertToDateTimeStamps(new Date(this.endTimeStamp), null);
            }
            this.priority = obj.optInt("priority");
            // scopes stays null when the key is absent, and filterByScope treats that as shown
            // everywhere.
            if (obj.has("scopes")) {
                this.scopes = TrusperUtils.convertFromJSONArray(null, obj.opt("scopes"), null);
            }
            this.id = obj.optLong("id");
            String hideable = String.valueOf(obj.opt("hideable"));
            this.hideable = "1".equals(hideable) || "true".equalsIgnoreCase(hideable);
            if (obj.has("extra")) {
                // optString turns a nested JSON object into its JSON text, so extra may be given
                // as an object or as a string holding one. Without the key, extra stays null.
                this.extra = obj.optString("extra");
            }
            this.rawStr = obj.toString();
        }

        /**
         * Time bounds are epoch milliseconds. A start of 0 or less means no start. An end of 0 or
         * less, or an end not after the start, means no end: start 100 with end 50 stays enabled
         * once time 100 has passed.
         */
        public boolean isEnabled() {
            if (this.disabled) {
                return false;
            }
            long currTime = System.currentTimeMillis();
            if (this.startTimeStamp > 0 && (this.startTimeStamp > currTime)) {
                return false;
            }
            if (this.endTimeStamp <= 0) {
                return true;
            } else if (this.startTimeStamp >= this.endTimeStamp) {
                return true;
            } else if (this.endTimeStamp < currTime) {
                return false;
            }
            return true;
        }

        public boolean isHideable() {
            return this.hideable;
        }

        /**
         * Used to drop duplicates. Without a tag, two banners with the same image and destination
         * URLs count as the same banner.
         */
        public String getIdentifier() {
            if (!TextUtils.isEmpty(this.tag)) {
                return this.tag;
            } else {
                return String.format("%s%s", this.imageUrl, this.destinationUrl);
            }
        }

        /**
         * An unset key yields the empty default and so a null list.
         */
        public static List<BannerData> convertFromAppConfig(String configKey) {
            return convertFromJSONStr(AppConfigHelper.getAppConfigStringValue(configKey, ""));
        }

        public static List<BannerData> convertFromJSONStr(String str) {
            return convertFromJSONStr(str, false, "");
        }

        /**
         * Returns null for an empty string or if parsing throws anywhere. Out-of-window banners
         * are removed, and the rest sorted, only when includingDisabled is false, so passing true
         * also keeps the JSON order. Scope filtering runs whenever targetView is non-empty.
         */
        public static List<BannerData> convertFromJSONStr(String str, boolean includingDisabled, String targetView) {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            try {
                List<BannerData> bannerDataList = TrusperUtils.convertFromJSONArray(null, new JSONTokener(str).nextValue(), jsonObject -> BannerData.parseJSON(jsonObject));
                if (bannerDataList != null && !bannerDataList.isEmpty() && !includingDisabled) {
                    Iterator<BannerData> iterator = bannerDataList.iterator();
                    while (iterator.hasNext()) {
                        BannerData data = iterator.next();
                        if (!data.isEnabled()) {
                            iterator.remove();
                        }
                    }
                    sortByPriority(bannerDataList);
                }
                if (!TextUtils.isEmpty(targetView)) {
                    filterByScope(bannerDataList, targetView);
                }
                return bannerDataList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Lists are joined in argument order, and null lists are skipped. filterDuplicated then
         * keeps the first copy of each identifier and sorts the result.
         */
        public static List<BannerData> mergeList(List<BannerData>... lists) {
            List<BannerData> ret = new ArrayList<>();
            for (List<BannerData> list : lists) {
                if (list != null) {
                    ret.addAll(list);
                }
            }
            return filterDuplicated(ret);
        }

        public static List<BannerData> sortByPriority(List<BannerData> data) {
            if (data != null && !data.isEmpty()) {
                // Highest priority comes first, so priority 5 sorts before 1. Collections.sort is
                // stable, so equal priorities keep their current order.
                Collections.sort(data, new Comparator<BannerData>() {
                    @Override
                    public int compare(BannerData o1, BannerData o2) {
                        return o2.priority - o1.priority;
                    }
                });
            }
            return data;
        }

        /**
         * Works in place. A banner is kept when it has no scopes or its scopes contain targetView;
         * for example, scopes ["home","feed"] are dropped for "profile". A null or empty list, or
         * an empty targetView, is returned unchanged.
         */
        public static List<BannerData> filterByScope(List<BannerData> list, String targetView) {
            if (list != null && !list.isEmpty()) {
                if (!TextUtils.isEmpty(targetView)) {
                    Iterator<BannerData> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        List<String> scopes = iterator.next().scopes;
                        if (scopes != null && !scopes.isEmpty()) {
                            if (!scopes.contains(targetView)) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            return list;
        }

        /**
         * Works in place and keeps the first banner for each identifier. Banners with an empty
         * identifier are never treated as duplicates. The remaining banners are then sorted by
         * priority.
         */
        public static List<BannerData> filterDuplicated(List<BannerData> list) {
            if (list != null && !list.isEmpty()) {
                List<String> existsIdentifier = new ArrayList<>();
                Iterator<BannerData> iterator = list.iterator();
                while (iterator.hasNext()) {
                    BannerData data = iterator.next();
                    String identifier = data.getIdentifier();
                    if (!TextUtils.isEmpty(identifier)) {
                        if (!existsIdentifier.contains(identifier)) {
                            existsIdentifier.add(identifier);
                        } else {
                            iterator.remove();
                        }
                    }
                }
                sortByPriority(list);
            }
            return list;
        }
    }
}
