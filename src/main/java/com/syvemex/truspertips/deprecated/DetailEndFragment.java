/*
 * Shows the closing page of a tip's detail screen: a header with the author's avatar, name, tip
 * and follower counts, follow toggle, the tip's image and title, and two tabs that switch one
 * pull-to-load recycler between the comments list and a two-column grid of related tips. The
 * comments data and its paging live in the hosting TipsDetailActivity, which this fragment calls
 * for more pages and which it exposes notify methods for. Related tips are paged here with a
 * sort-key cursor, and native ads from a JSON config are loaded page by page and slotted into the
 * related list at configured positions, waiting in a queue until the list is long enough.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.tip.TipsDetailActivity;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.adpater.decoration.TipFeedDividerItemDecoration;
import com.syvemex.truspertips.adpater.tip.BaseTipAdapter;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//those classes are deprecated.
@Deprecated
public class DetailEndFragment extends BasicFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    /**
     * Page size sent as the "n" parameter; a response shorter than this marks the end of related
     * tips.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Backing list handed to tipAdapter, so items appended here are what the grid shows.
     */
    private List<SuperTipData> relatedList;
    private CommentsRecyclerAdapter commentAdapter;
    private BaseTipAdapter tipAdapter;
    /**
     * Sort key of the last related tip received, sent as the "a" cursor to fetch the next page.
     */
    private String lastTipSortKey;
    /**
     * Ads that arrived for a position beyond the current list length, kept in arrival order until
     * attemptToAddAd can place them.
     */
    private List<Pair<Integer, MessageData>> adMessageData;
    /**
     * Ad requests built from config but not yet loaded; getRelatedTipsList moves them out once
     * their position is within reach.
     */
    private List<AdRequest> adRequestList;
    /**
     * Ad requests already loaded, kept only so cancelAdRequest can cancel them.
     */
    private List<AdRequest> adRequestAlreadyLoadList;

    /**
     * Passed to the related-tips response handler and used to post the header-height layout fix
     * after layout.
     */
    private MyHandler handler = new MyHandler(getActivity());

    private UserModel userModel;

    private PullLoadMoreRecyclerView recycler;
    private View headerView;
    private ImageView headImage;
    private TextView name;
    private TextView tipTitle, tipNumber, followNumber;
    private ImageView tipImage;
    private RadioGroup bottomGroup;
    private CheckBox followRadio;
    private RadioButton relatedRadio, commentRadio;
    private View line1, line2;
    private TextView noResultsView;
    private View view;
    private MessageData messageData;
    private long userId;
    private long tipId;
    private long messageId;

    /**
     * Copied from the host activity; edit and add modes hide the tabs and show the header only.
     */
    private int launchType;

    private GridLayoutManager tipLayoutManager;
    private TipFeedDividerItemDecoration tipDecoration;
    private OnTipItemClickListener onTIpItemClickListener;

    /**
     * No arguments are stored; the tip comes from the host activity in initData.
     */
    public static DetailEndFragment newInstance(String param1) {
        return new DetailEndFragment();
    }

    /**
     * Returns null while detached or before the recycler has been looked up.
     */
    public RecyclerView getRecyclerView() {
        if (isAdded() && recycler != null) {
            return recycler.getRecyclerView();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is stored in the field before initViewEvent() because initView looks
        // the recycler up in it.
        launchType = getTipsDetailActivity().launchType;
        view = inflater.inflate(R.layout.fragment_tips_detail_first_end_page, container, false);
        initViewEvent();
        // In edit or add mode, or with no tip id, there is nothing to page through, so the tabs,
        // their underlines, refresh and load-more are all turned off.
        if (launchType == Constants.LAUNCH_TYPE_EDIT || launchType == Constants.LAUNCH_TYPE_ADD || tipId <= 0) {
            bottomGroup.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            recycler.setPullRefreshEnable(false);
            recycler.setHasMore(false);
        } else {
            // Load-more is disabled up front when the activity has no comments at all.
            if (!getTipsDetailActivity().hasComments()) {
                recycler.setHasMore(false);
            }
            // Related tips is the default tab; addAdRequest then prepares the ad slots for its
            // pages.
            relatedRadio.setChecked(true);
            addAdRequest();
        }
        return view;
    }

    private void initHeaderView() {
        // Inflated with no parent, so initView has to give it RecyclerView layout params before it
        // is added as a header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_detail_end, null);
        headImage = (RoundImageView) headerView.findViewById(R.id.tips_detail_end_icon);
        name = (BasicTextView) headerView.findViewById(R.id.tips_detail_end_name);
        tipNumber = (BasicTextView) headerView.findViewById(R.id.tip_number_text);
        followNumber = (BasicTextView) headerView.findViewById(R.id.follow_number_text);
        tipImage = (ImageView) headerView.findViewById(R.id.tip_image);
        tipTitle = (TextView) headerView.findViewById(R.id.tip_title);
        bottomGroup = (RadioGroup) headerView.findViewById(R.id.tip_detail_end_tab);
        followRadio = (CheckBox) headerView.findViewById(R.id.tips_detail_end_follow);
        relatedRadio = (RadioButton) headerView.findViewById(R.id.tips_detail_end_relatedtips);
        commentRadio = (RadioButton) headerView.findViewById(R.id.tips_detail_end_comments);
        line1 = headerView.findViewById(R.id.line1);
        line2 = headerView.findViewById(R.id.line2);
        // line2 underlines the comments tab and starts hidden because related tips is the default
        // tab.
        line2.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initView() {
        recycler = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        noResultsView = recycler.getNoResultsView();
        recycler.setColorSchemeResources(R.color.musely_green,
                R.color.red, R.color.orange, R.color.yellow);
        // Item animations are off, so inserting rows and swapping adapters do not animate.
        recycler.getRecyclerView().setItemAnimator(null);
        recycler.setLinearLayout();
        // Pull-to-refresh stays off in every mode; onRefresh only ends the indicator.
        recycler.setPullRefreshEnable(false);

        initHeaderView();
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        commentAdapter = new CommentsRecyclerAdapter(getContext(), getTipsDetailActivity().getComments());

        // The same header view instance is added to both adapters; only one adapter is attached at
        // a time, so the header moves with whichever tab is shown.
        commentAdapter.addHeaderView(headerView);
        recycler.setAdapter(commentAdapter);

        relatedList = new ArrayList<>();
        tipAdapter = new BaseTipAdapter(relatedList);
        adMessageData = new ArrayList<>();
        adRequestList = new ArrayList<>();
        adRequestAlreadyLoadList = new ArrayList<>();
        onTIpItemClickListener = new OnTipItemClickListener(getContext());

        // Two columns; the span lookup lets rows such as the header take the full width.
        tipLayoutManager = new GridLayoutManager(getActivity(), 2);
        tipLayoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(tipAdapter, tipLayoutManager));

        int space = TrusperUtils.dip2px(getActivity(), 10);
        tipDecoration = new TipFeedDividerItemDecoration(getActivity(), space, true) {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                    state) {

                // The header row gets no side inset and half a space below it; every tip cell gets
                // half a space left, right and below, so two neighbouring cells are one full space
                // apart.
                if (hasHeader && parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.bottom = space / 2;
                } else {
                    outRect.left = space / 2;
                    outRect.right = space / 2;
                    outRect.top = 0;
                    outRect.bottom = space / 2;
                }
            }

        };
        tipAdapter.addHeaderView(headerView);

    }

    /**
     * Swaps the recycler between the linear comments list and the related-tips grid; the
     * no-results text follows the tab.
     */
    private void switchAdapter(boolean commentAdapterIsChecked) {
        RecyclerView recyclerView = recycler.getRecyclerView();
        // Removed first on every switch so the grid decoration is never stacked twice and never
        // applies to the comments list.
        recyclerView.removeItemDecoration(tipDecoration);
        if (commentAdapterIsChecked) {
            // The equality check skips the swap when the tab already shows this adapter, so its
            // layout and scroll position are kept.
            if (!commentAdapter.equals(recyclerView.getAdapter())) {
                noResultsView.setText("No comments.");
                recycler.setLinearLayout();
                recyclerView.setAdapter(commentAdapter);
            }
        } else {
            if (!tipAdapter.equals(recyclerView.getAdapter())) {
                noResultsView.setText("No tips.");
                recyclerView.addItemDecoration(tipDecoration);
                recyclerView.setLayoutManager(tipLayoutManager);
                recyclerView.setAdapter(tipAdapter);
            }
        }
    }

    /**
     * Throws if the fragment is hosted by any other activity, since the comments, tip data and
     * paging all come from TipsDetailActivity.
     */
    private TipsDetailActivity getTipsDetailActivity() {
        if (getActivity() instanceof TipsDetailActivity) {
            return (TipsDetailActivity) getActivity();
        } else {
            throw new UnsupportedOperationException(getClass().getName() + " " + "should be only " +
                    "in a TipsDetailActivity.");
        }
    }

    @Override
    protected void initData() {
        // Nothing below runs when the activity has no message data, leaving the header empty and
        // tipId at 0.
        messageData = getTipsDetailActivity().getMessageData();
        userModel = TrusperUtils.getUserInfo(getActivity());
        if (messageData != null) {
            this.tipId = messageData.getMessageID();
            this.messageId = messageData.getAssociatedTipID();
            showHeaderViewValue();

            // Posted because the header's height is only known after layout; the no-results text
            // is pushed 100dp below the header so it is not hidden behind it. The null context
            // check skips this if the fragment was detached first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    if (context == null) return;
                    ((FrameLayout.LayoutParams) noResultsView.getLayoutParams()).topMargin =
                            headerView.getHeight() + TrusperUtils.dip2px(context, 100);
                }
            });
        }
    }

    /**
     * Fills the header from messageData; userData must be non-null here.
     */
    private void showHeaderViewValue() {
        UserData userData = messageData.getUserData();
        userId = userData.getUserId();
        name.setText(userData.getFullName());
        MediaIdentifier mediaIdentifier = userData.getMediaIdentifier();
        // A missing avatar gives an empty URL, left to the image loader's header options to
        // handle.
        String headImageUrl = (mediaIdentifier != null ? mediaIdentifier.getThumbnailURL() : "");
        TaImageLoader.load2(headImage.getContext(), headImageUrl, headImage, TaImageLoader
                .getHeaderOptions());
        tipNumber.setText("Tips:" + TrusperUtils.numConvert(userData.getOwnedNum()));
        followNumber.setText("Followers:" + TrusperUtils.numConvert(userData.getFollowedNum()));
        List<MediaIdentifier> mis = messageData.getMediaIdentifierList();
        if (mis != null && mis.size() > 0) {
            String src = null;
            // In edit or add mode a first media of class "pr" takes its first child's main URL;
            // only a null result falls through to the scan below, so an empty child URL goes
            // straight to the placeholder.
            if ("pr".equals(mis.get(0).getlMediaClass())) {
                if (launchType == Constants.LAUNCH_TYPE_EDIT || launchType == Constants.LAUNCH_TYPE_ADD) {
                    List<MediaIdentifier> childs = mis.get(0).getMediaIdentifierList();
                    if (childs != null && childs.size() > 0) {
                        src = childs.get(0).getMainURL();
                    }
                }
            }
            // The scan ends with the first non-empty main URL in list order; for main URLs "",
            // "a", "b" it picks "a", and if all are empty src stays empty.
            if (src == null) {
                for (MediaIdentifier i : mis) {
                    if (!TextUtils.isEmpty(src))
                        break;
                    if (TextUtils.isEmpty(src))
                        src = i.getMainURL();
                    if (i.getMediaIdentifierList() != null && i.getMediaIdentifierList().size() > 0) {
                        if (TextUtils.isEmpty(src)) {
                            src = i.getMainURL();
                        } else
                            break;
                    }
                }
            }
            if (!TextUtils.isEmpty(src)) {
                // Any source not starting with "http" is treated as a local path and loaded as a
                // file URI.
                if (!src.startsWith("http")) src = "file://" + src;
                TaImageLoader.load2(getContext(), src, tipImage, TaImageLoader.getHeaderOptions());
            } else {
                // With media present but no usable URL, a text-only placeholder is shown; with no
                // media at all the image view is left untouched.
                tipImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R
                        .drawable.text_only_graphic));
                tipImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        tipTitle.setText(messageData.getTitle());
        // A follow status of "fd" shows the toggle as already followed: checked, grey and labelled
        // unfollow.
        if ("fd".equals(userData.getFollowStatus())) {
            followRadio.setText(R.string.unfollow);
            followRadio.setBackgroundColor(getResources().getColor(R.color.mid_gray));
            followRadio.setChecked(true);
        } else {
            followRadio.setText(R.string.follow);
            followRadio.setBackgroundColor(getResources().getColor(R.color.musely_green));
            followRadio.setChecked(false);
        }

        // The toggle is hidden when the signed-in user wrote the tip.
        if (userModel.getId() == messageData.getUserData().getUserId()) {
            followRadio.setVisibility(View.GONE);
        }

        // When the activity's type is 1 both tabs are made unclickable; the other handlers also
        // return early for that type.
        if (getTipsDetailActivity().type == 1) {
            relatedRadio.setClickable(false);
            commentRadio.setClickable(false);
        }
    }

    @Override
    protected void setEvent() {
        headImage.setOnClickListener(clickListener);
        followRadio.setOnCheckedChangeListener(followChangeListener);
        bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change hides the keyboard, enables the activity's sticky header only
                // for comments, swaps the adapter and moves the underline.
                boolean commentAdapterIsChecked = checkedId == commentRadio.getId();
                hideSoftKeyboard();

                getTipsDetailActivity().setStickyHeaderEnabled(commentAdapterIsChecked);

                switchAdapter(commentAdapterIsChecked);

                if (commentAdapterIsChecked) {
                    Map<String, String> map = new HashMap<>();
                    map.put("From", "Tip Info Page");
                    GlobalAnalytics.getInstance().log("VIEW_TIP_COMMENTS", map);

                    line1.setVisibility(View.INVISIBLE);
                    line2.setVisibility(View.VISIBLE);

                    // Load-more is turned off on the comments tab when the activity has no
                    // comments.
                    if (!getTipsDetailActivity().hasComments()) {
                        recycler.setHasMore(false);
                    }
                } else {
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.INVISIBLE);
                }

                // Selecting related tips always restarts from the first page: the list is cleared,
                // so getRelatedTipsList sends no cursor even if lastTipSortKey still holds an old
                // one.
                if (relatedRadio.isChecked()) {
                    relatedList.clear();
                    tipAdapter.notifyDataSetChanged();
                    getRelatedTipsList();
                }
            }
        });
        recycler.setPullLoadMoreListener(this);
        commentAdapter.setCallback(getTipsDetailActivity());
        tipAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Clicks outside the related list, such as on the header, are ignored.
                if (pos < 0 || pos >= relatedList.size()) {
                    return;
                }
                MessageData data = relatedList.get(pos).messageData;
                if (data != null) {
                    onTIpItemClickListener.onItemClick(data, view, pos, 0);
                }

            }

        });

    }

    /**
     * Requests the next page of related tips for tipId and, in the same call, loads the ad
     * requests whose positions the new page can reach.
     */
    private void getRelatedTipsList() {
        if (getTipsDetailActivity().type == 1) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("n", PAGE_SIZE + "");
        map.put("alt", "json");
        // The cursor is only sent once the list holds items, its last item has message data and a
        // key is known; otherwise the first page is requested.
        if (relatedList.size() > 0 && relatedList.get(relatedList.size() - 1).messageData != null
                && !TextUtils.isEmpty(lastTipSortKey)) {
            map.put("a", lastTipSortKey);
        }
        TipsService.getInstance().getRelatedTips(tipId, map, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult response, Object result) {
                if (result instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<MessageData> tipsData = (List<MessageData>) result;
                    // The size is taken before appending so the inserted range starts at the old
                    // end, after the header row. For example, 10 old items and 10 new ones give an
                    // insert at 11, count 10.
                    int size = relatedList.size();
                    for (MessageData data : tipsData) {
                        relatedList.add(tipToSuperTip(data));
                    }

                    // An empty page keeps the previous cursor.
                    if (!tipsData.isEmpty()) {
                        lastTipSortKey = tipsData.get(tipsData.size() - 1).getSortKey();
                    }
                    // Data is appended even when the comments tab is showing; the grid and
                    // load-more state are only updated while related tips is checked.
                    if (relatedRadio.isChecked()) {
                        tipAdapter.notifyItemRangeInserted(size + 1, tipsData.size());
                        // A full page of 10 keeps load-more on; 7 results, for example, end it.
                        if (tipsData.size() < PAGE_SIZE) {
                            recycler.setHasMore(false);
                        } else {
                            recycler.setHasMore(true);
                        }
                        if (relatedList.size() > 0) {
                            // Once the list has items, ads queued for positions now within the
                            // list are inserted.
                            attemptToAddAd();
                            noResultsView.setVisibility(View.GONE);
                        } else {
                            noResultsView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult response, Object result) {
                // Called for success and failure alike, so the load indicator always stops.
                recycler.setPullLoadMoreCompleted();
            }
        });
        // Runs right after the request is sent, before results arrive, so the reach is the current
        // size plus one page. With 0 tips and ad positions 3, 8, 15, the limit is 10: ads 3 and 8
        // load and 15 waits; after 10 tips arrive the next call's limit is 20 and 15 loads.
        if (!adRequestList.isEmpty()) {
            List<AdRequest> tempList = new ArrayList<>();
            int listSizeMax;
            if (relatedList != null) {
                listSizeMax = relatedList.size() + PAGE_SIZE;
            } else {
                listSizeMax = PAGE_SIZE;
            }
            for (AdRequest ele : adRequestList) {
                int insertedPosition = ele.getAdsPositionIndex();
                if (insertedPosition >= 0 && insertedPosition <= listSizeMax) {
                    ele.loadAd();
                    tempList.add(ele);
                } else {
                    // The loop stops at the first position out of reach, so ad positions are
                    // expected in ascending order as listed in the config.
                    break;
                }
            }
            // Loaded requests move to the second list so a later cancelAdRequest still reaches
            // them.
            adRequestList.removeAll(tempList);
            adRequestAlreadyLoadList.addAll(tempList);
        }
    }

    /**
     * Sends the follow state for userId to the server as 1 or 0; only a follow also logs analytics
     * events.
     */
    private void addFollow(boolean followFlag) {
        if (followFlag) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("User ID", "" + userId);
            map.put("From", "Tip Detail");
            GlobalAnalytics.getInstance().log("FOLLOW_USER", map);
            Map<String, String> flurryParams = new HashMap<String, String>();
            flurryParams.put("id", "" + userId);
            flurryParams.put("view", "TipDetailView");
            FlurryAgent.logEvent("AddFollowing", flurryParams);
            UserSafetyService.getInstance().postFollowFriendList(userId, 1);
        } else {
            UserSafetyService.getInstance().postFollowFriendList(userId, 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Plays the like-and-back education once: the preference is set to false and committed
        // synchronously, and the activity flag is cleared so it does not repeat this session.
        if (isVisibleToUser) {
            if (((TipsDetailActivity) getActivity()).showLikeAndBackEducation) {
                ((TipsDetailActivity) getActivity()).showLikeEducationAnimation();
                // save that
                SharedPreferences prefs = TrusperUtils.getPrefs(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("likeAndBackEducation", false);
                editor.commit();
                ((TipsDetailActivity) getActivity()).showLikeAndBackEducation = false;
            }
        }
    }

    /**
     * Rebuilds the ad plan: queued ads are dropped, existing requests cancelled, then one request
     * is created per position in the config.
     */
    private void addAdRequest() {
        adMessageData.clear();
        cancelAdRequest();
        String adConfig = AppConfigHelper.getRelatedTipsFANConfig();
        if (TextUtils.isEmpty(adConfig)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(adConfig);
            // Only the first key of the config object is used; it is the placement id and its
            // array holds the list positions for that placement.
            if (jo.keys().hasNext()) {
                final String placementId = jo.keys().next();
                JSONArray positionArray = jo.getJSONArray(placementId);
                for (int i = 0; i < positionArray.length(); i++) {
                    AdRequest request = new AdRequest(getActivity(), new AdRequest.AdInsertListener() {

                        @Override
                        public void addAd(int i, int position, MessageData item) {
                            // Each arriving ad first flushes any queued ads whose positions now
                            // fit.
                            attemptToAddAd();
                            if (position < 0 && item == null) {
                                return;
                            }
                            // An ad for a position past the current list end is queued instead of
                            // inserted, to be placed by a later attemptToAddAd.
                            if (position > relatedList.size()) {
                                adMessageData.add(new Pair<>(position, item));
                            } else {
                                tipAdapter.insertData(position, tipToSuperTip(item));
                                tipAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 0, placementId, positionArray.getInt(i));
                    request.setAdListener(new AdRequest.AdListener() {
                        @Override
                        public void onAdClicked(Ad ad, String placementId, int feedNoticeId) {
                            Map<String, String> map;
                            map = new HashMap<>();
                            map.put("From", "Related Tips");
                            map.put("Placement ID", placementId);
                            map.put("Feed Notice ID", "" + feedNoticeId);
                            GlobalAnalytics.getInstance().log("CLICK_AD", map);
                            GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", map);
                        }
                    });
                    adRequestList.add(request);
                }
            }
        } catch (JSONException e) {
            // A malformed config is only logged; requests built before the failing entry remain in
            // adRequestList.
            e.printStackTrace();
        }
    }

    /**
     * Inserts queued ads in order and stops at the first one whose position is still past the list
     * end. With 10 tips and queue (4, a), (15, b): a goes in at 4, notified at adapter position 5
     * because of the header, and b stays queued.
     */
    private void attemptToAddAd() {
        if (relatedList != null && relatedList.size() > 0) {
            List<Pair<Integer, MessageData>> tempList = new ArrayList<>();
            for (Pair<Integer, MessageData> ele : adMessageData) {
                if (ele.first < 0 || ele.first > relatedList.size()) {
                    break;
                }
                tipAdapter.insertData(ele.first, tipToSuperTip(ele.second));
                tipAdapter.notifyItemInserted(ele.first + 1);
                tempList.add(ele);
            }
            // Removed after the loop so the queue is not modified while it is being iterated.
            adMessageData.removeAll(tempList);
        }
    }

    /**
     * Wraps a message as a normal tip row; used both for related tips and for ads.
     */
    public static SuperTipData tipToSuperTip(MessageData messageData) {
        SuperTipData data = new SuperTipData();
        data.dataType = SuperTipData.NORMAL_MESSAGE_1;
        data.messageData = messageData;
        return data;
    }

    /**
     * Cancels both loaded and pending ad requests and empties both lists.
     */
    private void cancelAdRequest() {
        if (adRequestAlreadyLoadList != null && !adRequestAlreadyLoadList.isEmpty()) {
            for (AdRequest ele : adRequestAlreadyLoadList) {
                ele.cancelRequest();
            }
            adRequestAlreadyLoadList.clear();
        }
        if (adRequestList != null && !adRequestList.isEmpty()) {
            for (AdRequest ele : adRequestList) {
                ele.cancelRequest();
            }
            adRequestList.clear();
        }
    }

    @Override
    public void onRefresh() {
        TrusperUtils.dismissProgress();
        recycler.setPullLoadMoreCompleted();
    }

    @Override
    public void onLoadMore() {
        // With type 1 no paging happens, but the indicator must still be stopped or it keeps
        // spinning.
        if (getTipsDetailActivity().type == 1) {
            recycler.setPullLoadMoreCompleted();
            return;
        }
        // Comment paging is done by the activity, which owns the comment list; related tips are
        // paged here.
        if (commentRadio.isChecked()) {
            getTipsDetailActivity().onLoadMore();
        } else {
            getRelatedTipsList();
        }

    }

    /**
     * Ends a load on the comments tab; a null hasMore leaves the has-more state as it was but
     * still stops the indicator and refreshes the list.
     */
    public void notifyDataBack(Boolean hasMore) {
        if (isAdded() && commentRadio.isChecked()) {
            if (hasMore != null) {
                recycler.setHasMore(hasMore);
            }
            recycler.setPullLoadMoreCompleted();
            notifyDataSetChanged();
        }
    }

    public void notifyDataChanged(MessageData data) {
        // Skipped while the RecyclerView is computing layout, since notifying it at that time
        // throws an IllegalStateException.
        if (isAdded() && commentRadio.isChecked() && !recycler.getRecyclerView().isComputingLayout()) {
            commentAdapter.notifyItemChanged(data);
        }
    }

    public void notifyDataSetChanged() {
        if (isAdded() && commentRadio.isChecked()) {
            checkComments();
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A comment list of one entry or fewer shows the no-results text.
     */
    private void checkComments() {
        if (commentRadio.isChecked()) {
            if (getTipsDetailActivity().getComments().size() > 1) {
                noResultsView.setVisibility(View.GONE);
            } else {
                noResultsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Position 1 is the first row after the header, so a new comment appears at the top.
     */
    public void notifyCommentInserted() {
        if (isAdded() && commentRadio.isChecked()) {
            checkComments();
            commentAdapter.notifyItemInserted(1);
        }
    }

    /**
     * Updates the toggle's label and colour at once and sends the change; nothing waits for the
     * server's answer.
     */
    CompoundButton.OnCheckedChangeListener followChangeListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made with type 1, or by the tip's own author, are ignored without touching
            // the toggle's look.
            if (((TipsDetailActivity) getActivity()).type == 1) {
                return;
            }
            // the owner of the tip cannot follow themselves
            if (userModel != null && messageData != null && messageData.getUserData() !=
                    null && userModel.getId() == messageData.getUserData().getUserId()) {
                return;
            }
            if (buttonView == followRadio) {
                if (isChecked) {
                    followRadio.setText(R.string.unfollow);
                    followRadio.setBackgroundColor(getResources().getColor(R.color.mid_gray));
                } else {
                    followRadio.setText(R.string.follow);
                    followRadio.setBackgroundColor(getResources().getColor(R.color.musely_green));
                }
                addFollow(isChecked);
            }
        }
    };

    /**
     * Reports false when detached, so callers need not check the fragment state first.
     */
    public boolean isCommentRadioButtonChecked() {
        if (isAdded()) {
            return commentRadio.isChecked();
        }
        return false;
    }

    /**
     * Tapping the avatar opens the author's profile through the activity; it is ignored when type
     * is 1.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideSoftKeyboard();
            if (getTipsDetailActivity().type == 1) {
                return;
            }
            if (view == headImage) {
                getTipsDetailActivity().startToProFile();
            }
        }
    };

}
