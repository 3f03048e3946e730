/*
 * Decides which feed notices from the local notice database appear in a tip list and at which
 * positions, then hands each chosen notice to a CallBack that does the actual loading.
 * addExploreView refreshes the notices, filters them by impression cap, probability and click
 * cooldown, records positions by type and queues repeating types, so loadRepeatedFeedNotice can
 * emit copies further down as the list grows. Items that arrive for a position beyond the list are
 * parked by insertFeedNotice and placed later by addFeedNotice. Without setCallBack,
 * addExploreView returns early and loadRepeatedFeedNotice only advances positions. clear resets
 * this per-feed state.
 */
package com.syvemex.truspertips.utils;

import android.content.Context;
import android.util.SparseArray;

import com.syvemex.truspertips.api.netbean.base.FeedNoticeType;
import com.syvemex.truspertips.db.manager.FeedNoticeDBManager;
import com.syvemex.truspertips.model.FeedNoticeModel;
import com.syvemex.truspertips.model.SuperTipData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FeedNoticeHelper {


    private Context context;
    private List<FeedNoticeModel> feedNoticeModels;
    private FeedNoticeDBManager noticeDBManager;

    @Deprecated
    private Map<Integer, Integer> repeatAdQueue;
    /**
     * Maps a FeedNoticeType ordinal to the next list position at which a repeating notice of that
     * type should appear. addExploreView fills it, and loadRepeatedFeedNotice advances it.
     */
    private Map<Integer, Integer> nextRepeatQueue;
    /**
     * Holds, per type, the notices registered with addLoadItem and not yet passed to
     * markItemLoaded.
     */
    private HashMap<FeedNoticeType, List<FeedNoticeModel>> toLoadItems;
    /**
     * Maps a type ordinal to the position chosen in the latest addExploreView. A later notice of
     * the same type overwrites the earlier one.
     */
    private Map<Integer, Integer> itemIndexes;
    /**
     * Holds items whose target position lay beyond the list, keyed by that position, until
     * addFeedNotice can place them. A second item for the same position replaces the first.
     */
    private SparseArray<SuperTipData> toAddItems;

    private int singleLaneNumber;

    public interface CallBack {
        void loadRecommendUserList(FeedNoticeModel model, final int suggestedPosition);

        void loadCustomNotice(FeedNoticeModel itemModel, final int suggestedPosition);

        void loadFeatruedTips(FeedNoticeModel featuredNoticeModel);

        void loadShopProductsByCategory(FeedNoticeModel model, final int suggestedPosition);

        void loadFan(final FeedNoticeModel model, final int suggestedPosition);

        boolean isFullSpan(int suggestedPosition);

        void loadVideoTips(FeedNoticeModel model, final int suggestedPosition);

        void loadEditorsPick(FeedNoticeModel model, final int suggestedPosition);

        void loadRecentGreatTips(FeedNoticeModel model, final int suggestedPosition);

        void loadOlderGreatTips(FeedNoticeModel model, final int suggestedPosition);

        void loadLowOnStockProducts(FeedNoticeModel noticeModel, final int tempInsertIndex);

        void loadPopularProducts(FeedNoticeModel noticeModel, final int tempInsertIndex);

        void loadGenericNoticeWithImage(FeedNoticeModel model, final int suggestedPosition);

        void loadTheme(FeedNoticeModel model, final int suggestedPosition);

        void loadDailyGiveaway(FeedNoticeModel model, final int suggestedPosition);
    }

    /**
     * Fixed key under which the click time of fan-type notices is stored, so all fan notices share
     * one cooldown.
     */
    public static final String TAG_FACEBOOK_AUDIENCE_NOTICE = "facebookAdsLastClickedTime";

    public FeedNoticeHelper(Context context) {
        this.context = context;
        noticeDBManager = com.syvemex.truspertips.db.manager.FeedNoticeDBManager.getManager();
        // Notices are read once here; addExploreView reads them again on each call.
        feedNoticeModels = noticeDBManager.getAllFeedNotices();

        repeatAdQueue = new HashMap<>();
        nextRepeatQueue = new HashMap<>();
        toLoadItems = new HashMap<>();
        itemIndexes = new HashMap<>();
        toAddItems = new SparseArray<>();
    }

    //adds views listed in Explore tab.
    public void addExploreView() {
        // A fresh, non-empty database result replaces the list contents in place. An empty or null
        // result keeps the notices loaded earlier.
        List<FeedNoticeModel> latestData = noticeDBManager.getAllFeedNotices();
        if (latestData != null && latestData.size() > 0) {
            if (feedNoticeModels == null) {
                feedNoticeModels = latestData;
            } else {
                feedNoticeModels.clear();
                feedNoticeModels.addAll(latestData);
            }
        }


        if (feedNoticeModels == null
                || feedNoticeModels.size() <= 0
                || callBack == null)
            return;

        for (FeedNoticeModel model : feedNoticeModels
                ) {
            LogUtils.d("FeedNotice", model.toString());
        }

        for (FeedNoticeModel itemModel : feedNoticeModels
                ) {
            // Returns -1 when the notice fails its display checks; otherwise returns the position
            // that TrusperUtils.produceRandomPositionWith derives from the notice's suggested
            // position.
            final int suggestedPosition = getDisplayIndex(itemModel, true);
            final FeedNoticeType type = itemModel.getFeedNoticeType();
            if (suggestedPosition < 0 || type == null) {
                //not pass the display checks, then continue.
                continue;
            }

            // The position is stored on the model and per type before dispatch, so the callback
            // receives a model that already carries it.
            itemModel.position = suggestedPosition;
            itemIndexes.put(type.ordinal(), suggestedPosition);
            // Each listed type goes to one loader. A type not listed here still gets its position,
            // repeat scheduling and impression count recorded, but no loader call.
            if (type == FeedNoticeType.fan) {
                callBack.loadFan(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.ft) {
                callBack.loadFeatruedTips(itemModel);
            } else if (type == FeedNoticeType.i || type == FeedNoticeType.dc) {  //notice with images
                callBack.loadGenericNoticeWithImage(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.fl) {
                callBack.loadRecommendUserList(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.ep
                    || type == FeedNoticeType.it
                    || type == FeedNoticeType.at
                    || type == FeedNoticeType.ua
                    || type == FeedNoticeType.fb) {
                callBack.loadCustomNotice(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.th) {
                callBack.loadTheme(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.pc) {
                callBack.loadShopProductsByCategory(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.vt) {
                callBack.loadVideoTips(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.ept) {
                callBack.loadEditorsPick(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.losp) {
                callBack.loadLowOnStockProducts(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.rgt) {
                callBack.loadRecentGreatTips(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.ogt) {
                callBack.loadOlderGreatTips(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.pp) {
                callBack.loadPopularProducts(itemModel, suggestedPosition);
            } else if (type == FeedNoticeType.ddw) {
                callBack.loadDailyGiveaway(itemModel, suggestedPosition);
            }

            // For example, a notice placed at 5 with interval 10 is queued to repeat from 15. A
            // negative interval is queued too, but loadRepeatedFeedNotice skips it.
            if (itemModel.getRepeatInterval() != 0) {
                nextRepeatQueue.put(type.ordinal(), suggestedPosition + itemModel.getRepeatInterval());
            }
            // Counts one impression per placement in addExploreView, stored per notice id, so
            // getDisplayIndex hides the notice once the count reaches getImpressionCounts. Repeats
            // from loadRepeatedFeedNotice are not counted.
            if (itemModel.getImpressionCounts() > 0) {
                String id = itemModel.getId() + "";
                TrusperUtils.setFeedNoticeShowedTimes(context, id, TrusperUtils.getFeedNoticeShowedtimes(context, id) + 1);
            }
        }
    }

    /**
     * Registers a notice as pending for its type, creating the list on first use. Duplicates are
     * kept, and markItemLoaded removes one occurrence per call.
     */
    public void addLoadItem(FeedNoticeModel feedNoticeModel) {
        if (feedNoticeModel == null
                || feedNoticeModel.getFeedNoticeType() == null)
            return;

        FeedNoticeType type = feedNoticeModel.getFeedNoticeType();

        if (!toLoadItems.containsKey(type)) {
            toLoadItems.put(type, new ArrayList<FeedNoticeModel>());
        }
        toLoadItems.get(type).add(feedNoticeModel);
    }

    public void markItemLoaded(FeedNoticeModel feedNoticeModel) {
        if (feedNoticeModel == null
                || feedNoticeModel.getFeedNoticeType() == null)
            return;

        FeedNoticeType type = feedNoticeModel.getFeedNoticeType();

        if (toLoadItems.containsKey(type)) {
            toLoadItems.get(type).remove(feedNoticeModel);
        }
    }

    public boolean hasItemsToLoad(FeedNoticeType type) {
        List<FeedNoticeModel> items = getToLoadItems(type);

        // A null type, a type never registered, or a fully loaded type all give false.
        return items != null && items.size() > 0;
    }

    public List<FeedNoticeModel> getToLoadItems(FeedNoticeType type) {
        if (type != null) {
            return toLoadItems.get(type);
        }
        return null;
    }

    //check probability first, then return suggestedPosition value.
    private int getDisplayIndex(FeedNoticeModel itemModel, boolean showNow) {
        int suggestedPosition = TrusperUtils.produceRandomPositionWith(itemModel.getSuggestedPosition());

        // Type ua is shown only when AppConfigHelper.getAndroidLatestVersion() is at least 353.
        if (itemModel.getFeedNoticeType() == FeedNoticeType.ua
                && 353 > AppConfigHelper.getAndroidLatestVersion()) {
            return -1;
        }

        int impressionCounts = itemModel.getImpressionCounts();
        if (impressionCounts > 0
                && TrusperUtils.getFeedNoticeShowedtimes(context, itemModel.getId() + "") >= impressionCounts) {
            return -1;
        }

        // A failed probability check hides the notice for this pass only; nothing is stored.
        if (!TrusperUtils.getIsDispalyFeedNotice(itemModel.getProbability())) {
            return -1;
        }

        int indicatedTime = itemModel.getIndicateNumber();
        if (indicatedTime == 0) {
            return suggestedPosition;
        }

        long clickedTime = getFeedNoticeClickTime(itemModel);
        int hours = getHoursAfterLastFeedNoticeClick(clickedTime);

        if (indicatedTime == 0
                || clickedTime == 0
                || (indicatedTime < 999 && hours > indicatedTime)) {
            return suggestedPosition;
        }

        return -1;
    }

    public long getFeedNoticeClickTime(FeedNoticeModel itemModel) {
        // Other types keep their click time under their own notice id.
        return itemModel.getFeedNoticeType() == FeedNoticeType.fan ?
                TrusperUtils.getFeedNoticeClickedTime(context, TAG_FACEBOOK_AUDIENCE_NOTICE)
                : TrusperUtils.getFeedNoticeClickedTime(context, itemModel.getId() + "");
    }

    public int getHoursAfterLastFeedNoticeClick(long clickedTime) {
        long curTime = System.currentTimeMillis();

        // Integer division floors to whole hours, so 5,399,999 ms gives 1. This is why
        // getDisplayIndex tests a clickedTime of 0 separately.
        return (int) ((curTime - clickedTime) / 3600000L); //1h = 3600 * 1000
    }

    /**
     * Returns the first notice of the given type, so every repeat of a type copies that first
     * notice.
     */
    private FeedNoticeModel getFeedNoticeModel(FeedNoticeType type) {
        if (feedNoticeModels == null)
            return null;
        for (FeedNoticeModel model : feedNoticeModels
                ) {
            if (model.getFeedNoticeType() == type) {
                return model;
            }
        }
        return null;
    }

    @Deprecated
    public synchronized void adjustFullItemMark(int realPosition, boolean isRemove) {
    }

    public synchronized void adjustPosition(List<SuperTipData> facialSkinCareList) {
        autoAdjustPosition(facialSkinCareList);
    }

    @Deprecated
    public synchronized void autoAdjustPosition(List<SuperTipData> facialSkinCareList) {
        if (callBack == null)
            return;

        // Before the first full-span item, last stays -1, so that gap is counted from the start of
        // the list. For example, a first full-span item at 3 gives a gap of 3.
        int last = -1;
        int preLast = -1;
        for (int i = 0; i < facialSkinCareList.size(); i++) {

            if (callBack.isFullSpan(i)) {
                if (last == -1) {
                    last = preLast;
                }
                // Counts the items between this full-span item and the previous one. For example,
                // with full-span items at 0 and 4 the gap is 3, so the first non-full item after 4
                // (here 5) moves to 4, the full-span item shifts to 5, and i follows it to 5. If
                // no non-full item follows, nothing moves.
                int denominator = i - last - 1;

                if (denominator > 0 && denominator % 2 != 0) {
                    //如果两个fullSpan item之间的间距为奇数，则下一个fullSpan item位置上的item往前移动一位
                    if (i + 1 < facialSkinCareList.size()) {

                        for (int j = i + 1; j < facialSkinCareList.size(); j++) {
                            if (!callBack.isFullSpan(j)) {
                                SuperTipData tip = facialSkinCareList.remove(j);
                                facialSkinCareList.add(i, tip);
                                i++;
                                break;
                            }
                        }
                    }
                }
                preLast = last;
                last = i;
            }
        }
    }

    private CallBack callBack;

    /**
     * Scans the recorded types and returns the position chosen for key's type in the latest
     * addExploreView, or -1 if that type got none.
     */
    public int getDefiniteIndex(FeedNoticeType key) {
        Iterator<Integer> iterator = itemIndexes.keySet().iterator();

        while (iterator.hasNext()) {
            Integer type = iterator.next();

            if (type == key.ordinal()) {
                return itemIndexes.get(type);
            }
        }

        return -1;
    }


    @Deprecated
    public void markFullSpanItem(int position) {
    }

    public boolean hasItemToAdd() {
        return toAddItems.size() != 0;
    }

    /**
     * Keys are visited in ascending order, and after removeAt the next entry slides into slot i,
     * so i does not advance. Each insert grows tips, so a parked position can fit after earlier
     * inserts. For example, with size 10 and parked 10 and 11, 10 is inserted, size becomes 11,
     * and then 11 fits. Entries parked at -1 never fit and stay. Returns true if anything was
     * inserted.
     */
    public boolean addFeedNotice(List<SuperTipData> tips) {
        boolean hasItemsLoaded = false;
        for (int i = 0; i < toAddItems.size(); ) {
            int index = toAddItems.keyAt(i);

            if (index < 0 || index > tips.size()) {
                i++;
                continue;
            }

            hasItemsLoaded = true;
            tips.add(index, toAddItems.get(index));
            toAddItems.removeAt(i);
        }

        return hasItemsLoaded;
    }

    public synchronized boolean insertFeedNotice(List<SuperTipData> tips, int position, SuperTipData data) {
        boolean hasInserted = true;

        // Positions from 0 up to size, inclusive, insert at once. -1 or a position past the end is
        // parked instead, and the method returns false.
        if (position == -1 || position > tips.size()) {
            hasInserted = false;
            toAddItems.put(position, data);
        } else {
            tips.add(position, data);
        }

        return hasInserted;
    }

    /**
     * For each queued type, emits a copy of the type's first notice at every position from its
     * next slot up to maxIndex, stepping by its repeat interval. It then stores the first position
     * past maxIndex, so the next call continues there. For example, next 15, interval 10 and
     * maxIndex 40 give copies at 15, 25 and 35, and 45 is stored. Only fan, rgt and ogt are
     * loaded; other queued types advance without loading.
     */
    public void loadRepeatedFeedNotice(int maxIndex) {
        Iterator<Integer> iterator = nextRepeatQueue.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            int nextPosition = nextRepeatQueue.get(key);
            // The interval is read again from the current notice list, so a refreshed list can
            // change a repeat, and a type no longer present gives -1 and is skipped.
            int interval = getRepeatInterval(key);
            // Rebuilds the type from the stored ordinal.
            FeedNoticeModel model = getFeedNoticeModel(FeedNoticeType.values()[key]);

            if (nextPosition <= 0
                    || interval <= 0
                    || model == null) {
                continue;
            }

            for (; nextPosition <= maxIndex; nextPosition += interval) {
                if (callBack != null) {
                    // Each repeat is a new object, so setting its position leaves the shared model
                    // untouched.
                    FeedNoticeModel repeatedModel = new FeedNoticeModel(model);
                    repeatedModel.position = nextPosition;

                    if (key == FeedNoticeType.fan.ordinal()) {
                        callBack.loadFan(repeatedModel, nextPosition);
                    } else if (key == FeedNoticeType.rgt.ordinal()) {
                        callBack.loadRecentGreatTips(repeatedModel, nextPosition);
                    } else if (key == FeedNoticeType.ogt.ordinal()) {
                        callBack.loadOlderGreatTips(repeatedModel, nextPosition);
                    }
                }
            }

            // The position is written back even when callBack is null, so skipped positions are
            // not retried. Replacing the value of an existing key during keySet iteration does not
            // change the map's structure.
            nextRepeatQueue.put(key, nextPosition);
        }
    }

    private int getRepeatInterval(int key) {
        for (FeedNoticeModel model : feedNoticeModels
                ) {
            if (model != null && model.getFeedNoticeType() != null && model.getFeedNoticeType().ordinal() == key) {
                // Uses the first notice of that type; -1 when none matches.
                return model.getRepeatInterval();
            }
        }

        return -1;
    }

    @Deprecated
    public void removeMarkItem(int position) {
    }


    /**
     * Resets per-feed placement state but keeps the loaded notices, the callback and the lane
     * number.
     */
    public void clear() {
        repeatAdQueue.clear();
        itemIndexes.clear();
        toAddItems.clear();
        nextRepeatQueue.clear();
        toLoadItems.clear();
    }

    public void setSingleLaneNumber(int singleLaneNumber) {
        this.singleLaneNumber = singleLaneNumber;
    }

    public int getSingleLaneNumber() {
        return singleLaneNumber;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
