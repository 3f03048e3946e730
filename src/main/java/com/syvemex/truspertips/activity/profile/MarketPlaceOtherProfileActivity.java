/*
 * Shows another user's profile: a header with their photo, name, counts and follow, friend and
 * block controls, above a two-column grid with up to three sections for tips they created, their
 * collections and tips they liked. refresh starts independent requests for the profile, an
 * optional ad, collections, liked tips and created tips, and each reply splices its section into
 * the shared datas list that the adapter displays. Each section shows at most four items and keeps
 * the rest aside until its footer is tapped. initView, initData and setEvent depend on each other
 * in that order, since each uses fields the one before it created. Follow and friend taps send
 * requests and flip button labels, and those labels are then read back to decide the next request.
 */
package com.syvemex.truspertips.activity.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CollectionsListActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.tip.CreatedLikedSavedTipsActivity;
import com.syvemex.truspertips.activity.tip.XListViewCollectionDetailActivity;
import com.syvemex.truspertips.adpater.decoration.ProfileTipDividerItemDecoration;
import com.syvemex.truspertips.adpater.profile.SuperTipAndCollectionAdapter;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.FolderData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.profile.StatusLevel;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.profile.StatusService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.BlockService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugSearchPostsFragment;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.FANConfigModel;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.profile.SuperTipAndCollectionData;
import com.syvemex.truspertips.utils.AdRequest;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.UserHeaderProfileViewHolder;
import com.syvemex.truspertips.widget.dialog.CommonAlertDialog;
import com.syvemex.truspertips.widget.popupWindows.PopupWindowProfileInfo;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks from the header controls all arrive at onClick and are told apart by view id.
 */
public class MarketPlaceOtherProfileActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Both tip requests send this plus one, 25, as their n parameter, but each section still shows
     * only MAX_TIP_NUMBER tips.
     */
    private final int INITIAL_NUMBER = 24;
    private static final String CREATED = "Created";
    private static final String LIKED = "Liked";
    /**
     * Read from the launching intent, and -1 when the extra is absent; passed unchanged to every
     * request and every screen launched from here.
     */
    private long userid;
    private GridLayoutManager mLayoutManager;
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private RecyclerView recycler;
    private UserSafetyService unFriendService;
    private UserSafetyService followFriendService;
    private UserSafetyService addFriendService;
    private UserSafetyService unFriendPendingService;
    private TextView storeView,userName,friendButton,followButton,noSearchResults;
    private View headerView;
    private String firstName;
    private boolean isEnd;
    /**
     * Set true when a pull starts and cleared by whichever tip or collection reply arrives first.
     */
    private boolean isRefresh;
    private PopupWindowProfileInfo profileInfoPop;
    private LinearLayout button1, button2, button3, button4;
    private TextView button1text1, button1text2, button2text1, button2text2, button3text1, button3text2, button4text1, button4text2;
    private ImageButton leftButton;
    private ImageView backgroundImage;
    private String headThumbnailUrl;
    private RoundImageView imgHead;
    private Shop shop;
    private StatusService statusService;
    private UserData userData;
    private String genderIndicate;
    private StatusLevel statusLevel, statusLevel_next;
    private ImageView levelImage;
    private View blockLayout, friendLine, storeLayout1, back;
    private TextView blockUserName, storeButton1,unblockButton;
    private int agev;
    private String headUrl;
    private RadioGroup radioGroup;
    private RadioButton rbTips, rbCollections, rbPosts;
    private SuperTipAndCollectionAdapter adapter;
    /**
     * Backing list for the adapter, holding section heads, feet, tips and collections in display
     * order; adapter position p maps to datas index p - 1 because of the single header view.
     */
    private List<SuperTipAndCollectionData> datas;
    /**
     * Head and foot markers are long-lived instances reused across refreshes, so identity checks
     * and indexOf can find a section's boundaries inside datas; replacing them with new objects
     * would break footer clicks, ad placement and collection placement.
     */
    private SuperTipAndCollectionData createdTipHeadData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData likedTipHeadData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData createdTipFootData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData likedTipFootData = new SuperTipAndCollectionData();
    private SuperTipAndCollectionData collectionFootData = new SuperTipAndCollectionData();
    /**
     * Items past the first four of each section, held back until that section's footer is tapped.
     */
    private List<MessageData> moreCreatedTips = new ArrayList<>();
    private List<MessageData> moreLikedTips = new ArrayList<>();
    private List<FolderData> moreCollections = new ArrayList<>();
    /**
     * Each flag is set false when its request starts and true in that request's onFinish; both
     * must be true before the empty-state message is decided, and getLiked also gates ad
     * insertion.
     */
    private boolean getLiked;
    private boolean getCreated;
    /**
     * Last liked-tips reply, kept so addFacebookAd can tell whether the liked section is full.
     */
    private List<MessageData> likedTipList;
    private UserHeaderProfileViewHolder userHeader;
    private TitleBarViewHolder titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userid = getIntent().getLongExtra(Constants.INTENT_USER_ID, -1);
        // The layout is set before the base onCreate, so its views already exist for whatever that
        // call runs.
        setContentView(R.layout.fragment_market_place_profile);
        super.onCreate(savedInstanceState);

        // Logs one profile-view event per creation, tagged with the viewed user's id, which is
        // "-1" when none was passed.
        Map<String,String> params = new HashMap<>();
        params.put("User ID",""+userid);
        params.put("From","Other");
        GlobalAnalytics.getInstance().log("VIEW_USER_PROFILE", params);
    }

    @Override
    protected void initView() {
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recycler = pullLoadMoreRecyclerView.getRecyclerView();
        // Paging is off and the onLoadMore listener is empty, so all content comes from refresh
        // and from footer expansion.
        pullLoadMoreRecyclerView.setHasMore(false);
        profileInfoPop = new PopupWindowProfileInfo(getActivity());
        profileInfoPop.setEditMyInfoGone();
        // Inflated without a parent because it becomes the adapter's header view in initData,
        // which therefore must run after this.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_mp_other_profile, null);
        initViewHead(headerView);
    }

    private void initViewHead(View view) {
        leftButton = (ImageButton) view.findViewById(R.id.left_button);

        storeView = (TextView) view.findViewById(R.id.store);
        backgroundImage = (ImageView) view.findViewById(R.id.background_image);
        imgHead = (RoundImageView) view.findViewById(R.id.imgHead);
        levelImage = (ImageView) view.findViewById(R.id.level_image);
        userName = (TextView) view.findViewById(R.id.user_name);
        button1 = (LinearLayout) view.findViewById(R.id.button1);
        button2 = (LinearLayout) view.findViewById(R.id.button2);
        button3 = (LinearLayout) view.findViewById(R.id.button3);
        button4 = (LinearLayout) view.findViewById(R.id.button4);
        button1text1 = (TextView) view.findViewById(R.id.button1text1);
        button1text2 = (TextView) view.findViewById(R.id.button1text2);
        button2text1 = (TextView) view.findViewById(R.id.button2text1);
        button2text2 = (TextView) view.findViewById(R.id.button2text2);
        button3text1 = (TextView) view.findViewById(R.id.button3text1);
        button3text2 = (TextView) view.findViewById(R.id.button3text2);
        button4text1 = (TextView) view.findViewById(R.id.button4text1);
        button4text2 = (TextView) view.findViewById(R.id.button4text2);
        blockLayout = view.findViewById(R.id.block_layout);
        friendLine = view.findViewById(R.id.friend_line);
        blockUserName = (TextView) view.findViewById(R.id.block_user_name);


        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        rbTips = (RadioButton) view.findViewById(R.id.rbTips);
        rbCollections = (RadioButton) view.findViewById(R.id.rbCollections);
        rbPosts = (RadioButton) view.findViewById(R.id.rbPosts);
        noSearchResults = (TextView) view.findViewById(R.id.noSearchResults);

        view.findViewById(R.id.title_bar).setVisibility(View.GONE);

        // Wraps the newer header section; initUserData fills its image, name, counts and
        // description alongside the older header widgets.
        userHeader = new UserHeaderProfileViewHolder(view.findViewById(R.id.new_user_section));
        followButton = view.findViewById(R.id.follow_button);
        friendButton = view.findViewById(R.id.friend_button);

        back = view.findViewById(R.id.left_back);
        storeButton1 = view.findViewById(R.id.store1);
        storeLayout1 = view.findViewById(R.id.store1_layout);

        unblockButton = view.findViewById(R.id.unblock_button);
    }

    @Override
    protected void initData() {
        isEnd = false;
        pullLoadMoreRecyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red), getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
        datas = new ArrayList<>();

        // The adapter holds this same list object, so every later edit to datas needs a notify
        // call to reach the screen.
        adapter =  new SuperTipAndCollectionAdapter(datas, "Profile");
        adapter.setActivity(this);
        adapter.addHeaderView(headerView);
        // Two columns: tips and collections sit two to a row, while the header, section heads,
        // feet and posts span both.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // The header view is adapter position 0, so data rows are looked up at
                    // position - 1.
                    if(adapter.isHeader(position)) return 2;

                    // Example: with datas starting [createdHead, tip, tip], adapter position 1 is
                    // createdHead and spans 2, while positions 2 and 3 are tips and take one
                    // column each.
                    if(TextUtils.isEmpty(datas.get(position - 1).head)
                            && TextUtils.isEmpty(datas.get(position - 1).foot)
                            && datas.get(position-1).post == null) return 1;
                    else return 2;
                } catch (Exception e) {
                }
                // Any lookup failure, such as a position past the end while rows are being
                // cleared, falls back to a single column.
                return 1;
            }
        });

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(mLayoutManager);
        ProfileTipDividerItemDecoration profileTipDividerItemDecoration = new ProfileTipDividerItemDecoration(getActivity(), TrusperUtils.dip2px(getActivity(), 8), true);
        recycler.addItemDecoration(profileTipDividerItemDecoration);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The spinner is shown before the first load; the collection and tip replies turn it off
        // through setPullLoadMoreCompleted.
        pullLoadMoreRecyclerView.setRefreshing(true);
        refresh();
    }

    private void refresh() {
        // The calls are asynchronous and independent. Created tips go to index 0, liked tips to
        // the end, and collections just before the liked head when it exists, so the sections end
        // up as created, collections, liked whatever order the replies come in.
        getUserInfo();
        getFacebookAd();
        getCollectionData();
        getLikedTipList();
        getCreatedTipList();
    }

    /**
     * Offset from the liked head at which the ad goes, set from the first configured ad position
     * plus one so the head row itself is skipped.
     */
    private int position;
    private void getFacebookAd() {
        // The config is looked up by a fixed key; without a placement id or at least one position,
        // no ad is requested.
        FANConfigModel adConfig = TrusperUtils.getFANConfigModel("OtherProfileLikedTipsFANConfig");
        if(!TextUtils.isEmpty(adConfig.placementId)){
            if(adConfig.positions != null && adConfig.positions.size() > 0){
                // Example: a configured position of 2 gives 3, so the ad lands three rows after
                // the liked head.
                position = adConfig.positions.get(0)+1;
                AdRequest adRequest = new AdRequest(getActivity(), new AdRequest.AdInsertListener() {
                    @Override
                    public void addAd(int feedId, int adPosition, MessageData tipData) {
                        // A returned ad is kept only while the Tips tab is checked; otherwise it
                        // is dropped here.
                        if(tipData != null && adPosition >= 0){
                            if(rbTips.isChecked()) {
                                // Stored first because the liked section may not exist yet;
                                // setTipData calls addFacebookAd again when it builds the liked
                                // section.
                                fbAdTip = tipData;
                                addFacebookAd();
                            }
                        }
                    }
                }, 0, adConfig.placementId, position);
                adRequest.loadAd();
                // Ad clicks are logged with the feed node id supplied by the request.
                adRequest.setAdListener(new AdRequest.AdListener(){
                    @Override
                    public void onAdClicked(Ad ad, String placementId, int feedNodeId) {
                        Map<String,String> params = new HashMap<>();
                        params.put("Type","Facebook Audience Network");
                        params.put("Id",""+feedNodeId);
                        GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED",params);
                    }
                });
            }
        }
    }

    /**
     * Set by the ad callback; addFacebookAd places it once the liked section exists.
     */
    private MessageData fbAdTip;

    private boolean addFacebookAd() {
        // Inserts only when the liked request has finished, an ad is waiting and the liked section
        // has at least one tip; otherwise it returns false so setTipData falls back to a full
        // data-set refresh.
        if(getLiked && fbAdTip != null && likedTipList != null && likedTipList.size() > 0){
            // The liked head is the anchor, and without it in datas there is nowhere to put the
            // ad.
            int index = datas.indexOf(likedTipHeadData);
            if(index < 0) return false;
            SuperTipAndCollectionData data = new SuperTipAndCollectionData();
            data.tip = fbAdTip;
            int pos = index + position;
            // A full section, with four or more liked tips, keeps its size and the ad overwrites
            // the row at pos. For example, a head at index 10 with position 3 replaces index 13,
            // the third tip. The bound check keeps the ad off the last row.
            if(likedTipList.size() >= MAX_TIP_NUMBER){
                if(pos < datas.size()-1){
                    datas.set(pos, data);
                    adapter.notifyItemChanged2(pos);
                }
            }else{
                // In a short section the ad is inserted instead, clamped to the end of datas. For
                // example, a head at 10 with two tips (size 13) and pos 13 appends the ad after
                // the last tip.
                pos = Math.min(datas.size(), pos);
                datas.add(pos, data);
                adapter.notifyItemInserted2(pos);
            }

            return true;
        }

        return false;
    }

    private void initUserData(UserData userData) {
        // Stored for the click handlers, the block toggle and go2FollowPage, which read it later.
        this.userData = userData;

        // The inline unblock button appears only when the debug tool is enabled and only for a
        // user whose block type is 1.
        if (DebugTools.shouldShowDebugTool() && userData.getBlockType() == 1) {
            unblockButton.setVisibility(View.VISIBLE);
            unblockButton.setOnClickListener(v -> unBlockUser());
        }else
            unblockButton.setVisibility(View.GONE);

        firstName = userData.getFirstName();
        // Only needed when sections arrived before the profile; sections that arrive later are
        // built with the name already set.
        if(firstName != null && datas != null && datas.size() > 0){
            // section titles built before the name was known contain "null"
            for (SuperTipAndCollectionData data: datas){
                // A row is either a head or a foot, so after fixing the head the foot check is
                // skipped. replace swaps every occurrence, so "Tips null <b>liked</b> recently"
                // becomes "Tips Ann <b>liked</b> recently".
                if(data.head != null && data.head.contains("null")){
                    data.head = data.head.replace("null",firstName);
                    continue;
                }
                if(data.foot != null && data.foot.contains("null")){
                    data.foot = data.foot.replace("null",firstName);
                }
            }
            adapter.notifyDataSetChanged();
        }

        // Both the old and the new header images load the main URL with the same header options;
        // headUrl keeps the large URL for the full-screen viewer.
        RequestOptions option = TaImageLoader.getHeaderOptions();

        if (userData.getMediaIdentifier()!= null) {
            final MediaIdentifier photo = userData.getMediaIdentifier();

            TaImageLoader.load2(imgHead.getContext(),photo.getMainURL(),imgHead,option);

            TaImageLoader.load2(userHeader.userImage.getContext(),photo.getMainURL(),userHeader.userImage,option);

            headUrl = photo.getLargeURL();
            headThumbnailUrl = photo.getMainURL();
        }

        if (userData.getBackgroundPicture() !=null) {
            // For display the background prefers main, then large, then thumbnail, and nothing
            // loads when all three are null.
            String backgroundPicturUrl= null;
            if(userData.getBackgroundPicture().getMainURL() != null) {
                backgroundPicturUrl = userData.getBackgroundPicture().getMainURL();
            } else if(userData.getBackgroundPicture().getLargeURL() != null) {
                backgroundPicturUrl = userData.getBackgroundPicture().getLargeURL();
            } else if(userData.getBackgroundPicture().getThumbnailURL() != null) {
                backgroundPicturUrl = userData.getBackgroundPicture().getThumbnailURL();
            }
            if (backgroundPicturUrl != null) {
                TaImageLoader.load2(backgroundImage.getContext(),backgroundPicturUrl,backgroundImage,null);
            }
        }

        // An empty full name leaves both name views unchanged.
        if (!TextUtils.isEmpty(userData.getFullName())) {
            userName.setText(userData.getFullName());

            userHeader.userName.setText(userData.getFullName());

            if (DebugTools.shouldShowDebugTool()) {
                // With the debug tool enabled the user id is appended, as in "Ann Lee(42)", and a
                // Search Posts debug action on the name opens the post search screen for this
                // user.
                userHeader.userName.setText(String.format("%s(%d)", userData.getFullName(), userData.getUserId()));
                DebugTools.bindViewDebugData(userHeader.userImageLayout, userData);
                DebugTools.setViewDebug(userHeader.userName, v -> {
                    Bundle data = new Bundle();
                    data.putLong(Constants.INTENT_USER_ID, userData.getUserId());
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), DebugSearchPostsFragment.class, data, 0);
                }, "Search Posts");
            }
        }
        // These run even when the first name is null, and String.format then writes "null", as in
        // "null's store > ".
        storeView.setText(String.format("%s's store > ", firstName));
        storeButton1.setText(String.format("Go to %s's Store", firstName));
        button1text2.setText(firstName);
        button2text2.setText(firstName);
        // Follower and friend counts pass through numConvert and are wrapped in <u> tags, so
        // Html.fromHtml underlines them.
        button3text1.setText(Html.fromHtml("<u>" + TrusperUtils.numConvert(userData.getFollowedNum()) + "</u>"));
        button4text1.setText(Html.fromHtml("<u>" + TrusperUtils.numConvert(userData.getFriendsNum()) + "</u>"));

        userHeader.follower.setText(TrusperUtils.numConvert(userData.getFollowedNum()));
        userHeader.following.setText(TrusperUtils.numConvert(userData.getFollowingNum()));
        userHeader.friends.setText(TrusperUtils.numConvert(userData.getFriendsNum()));

        // Friend status "f" shows the unfriend label, "a" shows pending, and any other value shows
        // the friend label; addFriend later decides what to send by reading this label back.
        if (userData.getFriendStatus().equals("f")) {
            button2text1.setText(R.string.propile_unfriend);
            friendButton.setText(R.string.propile_unfriend);
            updateButtonState(friendButton);

            button2text1.setTextColor(getResources().getColor(R.color.txt_white));
        } else if (userData.getFriendStatus().equals("a")) {
            button2text1.setText(R.string.propile_pending);
            friendButton.setText(R.string.propile_pending);
            updateButtonState(friendButton);

            button2text1.setTextColor(getResources().getColor(R.color.white));
        } else {
            button2text1.setText(R.string.propile_friend);
            friendButton.setText(R.string.propile_friend);
            updateButtonState(friendButton);
            button2text1.setTextColor(getResources().getColor(R.color.musely_green));
        }

        // Status "fd" or "m" shows unfollow and anything else shows follow; addFollow reads
        // button1text1 to pick the request direction.
        if (userData.getFollowStatus().equals("fd") || userData.getFollowStatus().equals("m")) {
            button1text1.setText(R.string.propile_unfollow);
            followButton.setText(R.string.propile_unfollow);
            updateButtonState(followButton);

            button1text1.setTextColor(getResources().getColor(R.color.txt_white));
        } else {
            button1text1.setText(R.string.propile_follow);
            followButton.setText(R.string.propile_follow);
            updateButtonState(followButton);
            button1text1.setTextColor(getResources().getColor(R.color.yellow));
        }
        // Expert entries are joined with newlines and no trailing one, so {"Cooking","Travel"}
        // gives "Cooking\nTravel"; a null array yields an empty string.
        String str = "";
        if (userData.getExpert() != null) {
            for (int i = 0; i < userData.getExpert().length; i++) {
                str = str + userData.getExpert()[i];
                if (i < userData.getExpert().length - 1) {
                    str += "\n";
                }
            }
        }
        profileInfoPop.setExpertIn(str);
        if(userData.getAge() != null) profileInfoPop.setAge(userData.getAge());
        profileInfoPop.setExpertIn(str);

        // Gender 1 picks the male icon, and every other value picks the female one.
        profileInfoPop.setSex(userData.getGender() == 1 ? R.drawable.male_icon_selected_larger : R.drawable.female_icon_selected_larger);


        profileInfoPop.setTextAboutMe(userData.getDescription());


        // The popup's block text shows block type 1 versus anything else; the block listener flips
        // it again after each tap.
        if (userData.getBlockType() == 1) {
            profileInfoPop.setBlockText(true);
        } else {
            profileInfoPop.setBlockText(false);
        }

        if(userHeader.expertTagsVH != null){
            userHeader.expertTagsVH.setData(userData.getExpertTagTopics());
        }

        // The description popup is shown only for a non-empty description.
        if (!TextUtils.isEmpty(userData.getDescription())) {
            userHeader.setDescription(userData.getDescription());
            userHeader.popupLayout.setVisibility(View.VISIBLE);
        }else {
            userHeader.popupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {
        // The old-header toggle exists only with the debug tool enabled, and it flips old_header
        // between visible and gone.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(userHeader.userImage, v -> {
                View oldView = findViewById(R.id.old_header);
                if (oldView != null) {
                    oldView.setVisibility(oldView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
            }, "Toggle Old Header");
        }
        leftButton.setOnClickListener(this);
        back.setOnClickListener(this);
        imgHead.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        userName.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        TrusperUtils.delegateClick(followButton,button1);
        TrusperUtils.delegateClick(friendButton, button2);
        TrusperUtils.delegateClick(userHeader.userImage, imgHead);

        //delegate storeLayout1/storeView to storeView
        TrusperUtils.delegateClick(storeLayout1, storeView);

        storeView.setOnClickListener(this);

        blockLayout.setOnClickListener(this);

        profileInfoPop.setBlockUserListener(new PopupWindowProfileInfo.BlockUserListener() {
            @Override
            public void onBlockUser() {
                // Nothing happens until the profile has loaded.
                if (userData == null) return;
                // The local block type and the popup text change at once, before the server
                // answers; block type 1 means blocked, so a tap then unblocks.
                if (userData.getBlockType() == 1) {
                    unBlockUser();
                    userData.setBlockType(0);
                    profileInfoPop.setBlockText(false);

                } else {
                    blockUser();
                    userData.setBlockType(1);
                    profileInfoPop.setBlockText(true);
                }
            }
        });

        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Resetting both flags makes afterTipDataReturned wait for the new pair of tip
                // replies, and clearing the held-back lists keeps stale overflow from being
                // expanded into the rebuilt sections.
                getLiked = getCreated = false;
                isRefresh = true;
                datas.clear();
                moreCreatedTips.clear();
                moreLikedTips.clear();
                moreCollections.clear();
                // The adapter is told about the emptied list before any reply refills it, which
                // keeps its count in step with datas.
                adapter.notifyDataSetChanged();
                isEnd = false;
                refresh();
            }

            @Override
            public void onLoadMore() {
            }
        });

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            private OnTipItemClickListener tipItemClickListener = new OnTipItemClickListener(getContext());
            @Override
            public void onItemClick(View view, int position) {
                // position is used as a direct index into datas, and out-of-range taps are
                // ignored.
                if(position >= 0 && position < datas.size()){
                    SuperTipAndCollectionData data = datas.get(position);
                    // Footer rows are matched by identity against the three shared foot objects.
                    if(data.foot != null){
                        if(data == createdTipFootData){
                            // The first tap expands the section by putting up to 20 held-back tips
                            // just before the footer. With 25 created tips, 4 show and 21 are
                            // held; the tap inserts 20 and leaves 1, so the footer becomes "See
                            // all Tips Ann created" and the held list is emptied, and the next tap
                            // opens the full list. With 10 tips, all 6 held ones go in and the
                            // footer is removed.
                            if(!moreCreatedTips.isEmpty()) {
                                int position2 = datas.indexOf(createdTipFootData);
                                if(position2 > 0){
                                    final int MAX = 20;
                                    int min = Math.min(MAX, moreCreatedTips.size());
                                    // subList is a view, so clearing it after the copy removes
                                    // exactly those items from moreCreatedTips.
                                    List<MessageData> moreTipList = moreCreatedTips.subList(0, min);
                                    datas.addAll(position2, SuperTipAndCollectionData.convertListFromTips(moreTipList));
                                    moreTipList.clear();
                                    adapter.notifyItemRangeInserted2(position2, min);

                                    // The footer's index is looked up again because the insertion
                                    // moved it.
                                    position2 = datas.indexOf(createdTipFootData);
                                    if(!moreCreatedTips.isEmpty()){
                                        createdTipFootData.foot = String.format("See all Tips %s created", firstName);
                                        adapter.notifyItemChanged2(position2);
                                        moreCreatedTips.clear();
                                    }else{
                                        datas.remove(createdTipFootData);
                                        adapter.notifyItemRemoved2(position2);
                                    }
                                }
                            }else {
                                // Once nothing is held back, the footer opens the full
                                // created-tips screen for this user.
                                Intent intent = new Intent(getActivity(),CreatedLikedSavedTipsActivity.class);
                                intent.putExtra("type", CREATED);
                                intent.putExtra("title",String.format("%s's %s Tips", firstName, CREATED));
                                intent.putExtra("userId", userid);
                                getActivity().startActivity(intent);
                            }
                        }else if(data == likedTipFootData){
                            // Same expand-then-see-all flow as the created footer, applied to
                            // liked tips.
                            if(!moreLikedTips.isEmpty()) {
                                int position2 = datas.indexOf(likedTipFootData);
                                if(position2 > 0){
                                    final int MAX = 20;
                                    int min = Math.min(MAX, moreLikedTips.size());
                                    List<MessageData> moreTipList = moreLikedTips.subList(0, min);
                                    datas.addAll(position2, SuperTipAndCollectionData.convertListFromTips(moreTipList));
                                    moreTipList.clear();
                                    adapter.notifyItemRangeInserted2(position2, min);
                                    position2 = datas.indexOf(likedTipFootData);
                                    if(!moreLikedTips.isEmpty()){
                                        likedTipFootData.foot = String.format("See all Tips %s liked", firstName);
                                        adapter.notifyItemChanged2(position2);
                                        moreLikedTips.clear();
                                    }else{
                                        datas.remove(likedTipFootData);
                                        adapter.notifyItemRemoved2(position2);
                                    }
                                }
                            }else {
                                Intent intent = new Intent(getActivity(),CreatedLikedSavedTipsActivity.class);
                                intent.putExtra("type", LIKED);
                                intent.putExtra("title",String.format("%s's %s Tips", firstName, LIKED));
                                intent.putExtra("userId", userid);
                                getActivity().startActivity(intent);
                            }
                        }else if(data == collectionFootData){
                            // Same flow for collections, built from FolderData rows; the see-all
                            // screen is the collections list titled "ALL " + first name + "'S
                            // COLLECTIONS".
                            if(!moreCollections.isEmpty()) {
                                int position2 = datas.indexOf(collectionFootData);
                                if(position2 > 0){
                                    final int MAX = 20;
                                    int min = Math.min(MAX, moreCollections.size());
                                    List<FolderData> moreCollectionList = moreCollections.subList(0, min);
                                    datas.addAll(position2, SuperTipAndCollectionData.convertListFromCollectionData(moreCollectionList));
                                    moreCollectionList.clear();
                                    adapter.notifyItemRangeInserted2(position2, min);

                                    position2 = datas.indexOf(collectionFootData);
                                    if(!moreCollections.isEmpty()){
                                        collectionFootData.foot = String.format("See all of %s's Collections", firstName);
                                        adapter.notifyItemChanged2(position2);
                                        moreCollections.clear();
                                    }else{
                                        datas.remove(collectionFootData);
                                        adapter.notifyItemRemoved2(position2);
                                    }
                                }
                            }else {
                                getActivity().startActivity(
                                        new Intent(getActivity(), CollectionsListActivity.class).putExtra(
                                                Constants.INTENT_USER_ID, userid
                                        ).putExtra(Constants.INTENT_TITLE_TEXT, "ALL " + firstName + "'S COLLECTIONS")
                                );
                            }
                        }
                    } else if (data.tip != null) {
                        // Tip rows go to the shared tip click listener, with the data index as the
                        // position.
                        tipItemClickListener.onItemClick(data.tip, view, position, 0);
                    }else if (data.collection != null){
                        // Collection rows open the detail screen with the FolderData under its
                        // class name as the extra key, using request code 1000.
                        Intent intent = new Intent(getActivity(),XListViewCollectionDetailActivity.class);
                        intent.putExtra(FolderData.class.getName(),data.collection);
                        startActivityForResult(intent,1000);
                    }
                }
            }
        });

        // With no item animator, the set, insert and remove notifications above take effect
        // without animation.
        recycler.setItemAnimator(null);
    }

    private void updateButtonState(TextView textView){
        if (textView != null) {
            // Style follows the label, which is compared case-insensitively with the string
            // resources, so this must run after setText. Follow and friend get black text on a
            // light gray border, unfollow, unfriend and pending get white text on mid gray, and
            // any other label keeps its current style.
            String text = textView.getText().toString();
            if (getString(R.string.propile_follow).equalsIgnoreCase(text)
                    || getString(R.string.propile_friend).equalsIgnoreCase(text)) {
                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setBackgroundResource(R.drawable.round_3_light_gray_border);
            } else if (getString(R.string.propile_unfollow).equalsIgnoreCase(text)
                    || getString(R.string.propile_unfriend).equalsIgnoreCase(text)
                    || getString(R.string.propile_pending).equalsIgnoreCase(text)) {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.round_mid_gray_bg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the full-screen viewer with the large URL and with the main URL as the
            // thumbnail; both stay null when the profile had no photo.
            case R.id.imgHead:
                Intent intent = new Intent(
                        getActivity(), ShowHeadImageActivity.class);

                intent.putExtra(Constants.INTENT_IMG_CONTENT, headUrl);
                intent.putExtra(Constants.INTENT_IMG_THUMBNAIL_CONTENT, headThumbnailUrl);

                startActivity(intent);

                break;
            case R.id.background_image:
                Intent intent2 = new Intent(
                        getActivity(), ShowHeadImageActivity.class);
                String headUrl2 = "";
                String mThumbnailURL = "";

                // The thumbnail prefers thumbnail, main, then large, and the full image prefers
                // main, large, then thumbnail, so a picture with only a large URL uses it for
                // both. If either ends up empty, the viewer is not opened. With no user data or no
                // background picture, this block is skipped and the viewer opens with two empty
                // strings.
                if(userData != null && userData.getBackgroundPicture() != null){
                    String thumbnailURL = userData.getBackgroundPicture().getThumbnailURL();
                    String mainUrl = userData.getBackgroundPicture().getMainURL();
                    String largeUrl = userData.getBackgroundPicture().getLargeURL();
                    if(!TextUtils.isEmpty(thumbnailURL)) mThumbnailURL = thumbnailURL;
                    else if(!TextUtils.isEmpty(mainUrl)) mThumbnailURL = mainUrl;
                    else if(!TextUtils.isEmpty(largeUrl)) mThumbnailURL = largeUrl;

                    if(!TextUtils.isEmpty(mainUrl)) headUrl2 = mainUrl;
                    else if(!TextUtils.isEmpty(largeUrl)) headUrl2 = largeUrl;
                    else if(!TextUtils.isEmpty(thumbnailURL)) headUrl2 = thumbnailURL;

                    if(TextUtils.isEmpty(headUrl2) || TextUtils.isEmpty(mThumbnailURL)) break;
                }

                intent2.putExtra(Constants.INTENT_IMG_CONTENT, headUrl2);
                intent2.putExtra(Constants.INTENT_IMG_THUMBNAIL_CONTENT, mThumbnailURL);

                startActivity(intent2);

                break;
            case R.id.user_name:
                // isMale is true only when genderIndicate is "1", and isReady only when agev is 1.
                boolean isMale = !TextUtils.isEmpty(genderIndicate) && genderIndicate.equals("1");
                boolean isReady = agev == 1;
                profileInfoPop.showDialog(userName, isMale, isReady);
                break;
            case R.id.left_button:
            case R.id.left_back:
                finish();
                break;
            case R.id.button1:
                // When the login check intercepts the tap, return leaves without following.
                if (MuselyHelper.loginIntercept(getContext(), v, "To follow a user")) return;
                addFollow();
                break;
            case R.id.button2:
                if(MuselyHelper.loginIntercept(getContext(),v,"To friend a user")) return;
                addFriend();
                break;
            case R.id.button3:
                // Opens the follow lists with index 1.
                go2FollowPage(false);
                break;
            case R.id.button4:
                Intent intent1 = new Intent(getActivity(), OtherFriendGroupActivity.class);
                intent1.putExtra(Constants.INTENT_USER_ID, userid);
                intent1.putExtra("firstName", firstName);
                startActivity(intent1);
                break;
            case R.id.store:
                // The store screen opens only when a shop is set.
                if (shop != null) {
                    Intent intent1111 = new Intent(
                            getActivity(), ShopProfileActivity.class);
                    intent1111.putExtra(Constants.INTENT_SHOP_ID, shop.getId());
                    startActivity(intent1111);
                }

                break;
            case R.id.block_layout:
                // Tapping the block banner unblocks straight away, with no confirmation.
                unBlockUser();
                break;
            default:
                break;
        }
    }

    private void go2FollowPage(boolean isAgainMe) {
        Intent intent = new Intent(getActivity(),StoresFollowingsFollowersActivity.class);
        // userData is attached only once it has loaded, and it is cast to Parcelable for the
        // extra.
        if(userData != null){
            intent.putExtra(Constants.INTENT_USER,(Parcelable) userData);
        }
        // Index 1 is sent only when isAgainMe is false; otherwise no index extra is sent.
        if (!isAgainMe) {
            intent.putExtra(Constants.INTENT_INDEX, 1);
        }
        startActivity(intent);
    }

    /**
     * Reloads all sections, as a pull does, only on an HTTP 204 reply.
     */
    private void unBlockUser() {
        // Reads the id from userData, so the profile must have loaded first.
        BlockService.getInstance().unBlockUser(userData.getUserId(), new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (result.getResultCode() == 204) {
                    pullLoadMoreRecyclerView.refresh();
                }
            }
        });
    }

    private void blockUser() {
        // The caller has already flipped the local block state, and the reply here changes nothing
        // on screen.
        long userId = userData.getUserId();
        BlockService.getInstance().blockUser(userId, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                result.getResultCode();
            }

            @Override
            public void onFailed(HttpResponseResult result) {
                super.onFailed(result);
            }
        });
    }

    private void getUserInfo() {
        // Only a UserData result is applied, and any other object is ignored.
        UserSafetyService.getInstance().getOtherProfile(userid, new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (returnObj instanceof UserData) {
                    initUserData((UserData) returnObj);
                }
            }
        });
    }

    private void addFollow() {
        // The progress indicator opens before the request, and each handler dismisses it on any
        // message, success or not.
        TrusperUtils.showEmptyProgress(getActivity());
        // The direction comes from the current label: the follow label sends 1 and any other label
        // sends 0. Labels switch only on RESPONSE_SUCCESS, so a failed request leaves the old
        // state in place.
        if (button1text1.getText().equals(getString(R.string.propile_follow))) {
            followFriendService = new UserSafetyService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        button1text1.setText(R.string.propile_unfollow);
                        followButton.setText(R.string.propile_unfollow);
                        updateButtonState(followButton);

                        button1text1.setTextColor(getResources().getColor(R.color.white));

                    }
                    TrusperUtils.dismissProgress();
                }
            });

            // Only following is logged to analytics; unfollowing is not.
            Map<String,String> params = new HashMap<>();
            params.put("User ID",""+userid);
            params.put("From","User Profile");
            GlobalAnalytics.getInstance().log("FOLLOW_USER", params);

            followFriendService.postFollowFriendList(userid, 1);
        } else {
            followFriendService = new UserSafetyService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        button1text1.setText(R.string.propile_follow);
                        followButton.setText(R.string.propile_follow);
                        updateButtonState(followButton);

                        button1text1.setTextColor(getResources().getColor(R.color.yellow));
                    }
                    TrusperUtils.dismissProgress();
                }
            });
            followFriendService.postFollowFriendList(userid, 0);
        }
    }

    private void addFriend() {
        TrusperUtils.showEmptyProgress(getActivity());
        // A three-way choice from the label: friend sends a request (1) and moves to pending,
        // pending cancels it back to friend, and unfriend asks for confirmation first.
        if (button2text1.getText().equals(getString(R.string.propile_friend))) {
            addFriendService = new UserSafetyService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        button2text1.setText(R.string.propile_pending);
                        friendButton.setText(R.string.propile_pending);
                        updateButtonState(friendButton);
                        button2text1.setTextColor(getResources().getColor(R.color.white));
                    }
                    TrusperUtils.dismissProgress();
                }
            });

            Map<String,String> params = new HashMap<>();
            params.put("User ID",""+userid);
            params.put("From","User Profile");
            GlobalAnalytics.getInstance().log("SEND_FRIEND_REQUEST", params);

            addFriendService.postAddFriendOrFbList(userid, 1);
        } else if (button2text1.getText().equals(getString(R.string.propile_pending))) {
            unFriendPendingService = new UserSafetyService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        button2text1.setText(R.string.propile_friend);
                        friendButton.setText(R.string.propile_friend);
                        updateButtonState(friendButton);

                        button2text1.setTextColor(getResources().getColor(R.color.musely_green));
                    }
                    TrusperUtils.dismissProgress();
                }
            });
            unFriendPendingService.unFriendPendingOrFbList(userid, 1);
        } else {
            // Dialog mode 2 with a No cancel button; only the yes button sends the unfriend
            // request, and cancel just dismisses the dialog.
            final CommonAlertDialog dlg = new CommonAlertDialog(getActivity());
            dlg.setTitle("Confirmation");
            dlg.setContent(getResources().getString(R.string.friend__are_you_sure_to_unfriend_this_user));
            dlg.setDialogMode(2);
            dlg.setBtnCancelText(getString(R.string.no));
            dlg.setOnDialogButtonClickListener(
                    new CommonAlertDialog.OnDialogButtonClickListener() {

                        @Override
                        public void onDialogButtonClickListener(int dialogId) {
                            if (dialogId == CommonAlertDialog.BUTTON_YES) {
                                dlg.dismiss();
                                unFriendService = new UserSafetyService(new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        if (msg.what == Constants.RESPONSE_SUCCESS) {

                                            button2text1.setText(R.string.propile_friend);
                                            friendButton.setText(R.string.propile_friend);
                                            updateButtonState(friendButton);

                                            button2text1.setTextColor(getResources().getColor(R.color.musely_green));
                                        }
                                        TrusperUtils.dismissProgress();
                                    }
                                });
                                unFriendService.unFriendOrFbList(userid, 1);

                            } else if (dialogId == CommonAlertDialog.BUTTON_CANCEL) {
                                dlg.dismiss();
                            }
                        }
                    });
            dlg.show();
        }
    }


    private synchronized void setTipData(boolean isLikedTip, List<MessageData> list){
        if(isRefresh) isRefresh = false;

        // Builds one section from a head, the first MAX_TIP_NUMBER tips and, only when more exist,
        // a footer whose extra tips go to the held-back list. For example, 25 liked tips give a
        // head, 4 tips and a footer, with 21 held back. An empty or null list adds nothing.
        List<SuperTipAndCollectionData> tmpList = new ArrayList<>();
        int oldSize = datas.size();

        if(list != null && list.size() > 0) {
            if(isLikedTip){
                // firstName may still be null here; initUserData later replaces the "null" in this
                // text.
                likedTipHeadData.head = "Tips " + firstName + " <b>liked</b> recently";
                tmpList.add(likedTipHeadData);
            }else{
                createdTipHeadData.head = "Tips " + firstName + " <b>created</b> recently";
                tmpList.add(createdTipHeadData);
            }

            int min = Math.min(list.size(), MAX_TIP_NUMBER);
            for(int i=0;i<min;i++){
                tmpList.add(new SuperTipAndCollectionData(list.get(i)));
            }

            if(list.size() > MAX_TIP_NUMBER){
                if(isLikedTip) {
                    moreLikedTips.clear();
                    moreLikedTips.addAll(list.subList(MAX_TIP_NUMBER, list.size()));
                    likedTipFootData.foot = "More Tips "+ firstName +" liked";
                    tmpList.add(likedTipFootData);
                }
                else {
                    moreCreatedTips.clear();
                    moreCreatedTips.addAll(list.subList(MAX_TIP_NUMBER, list.size()));
                    createdTipFootData.foot = "More Tips "+ firstName +" created";
                    tmpList.add(createdTipFootData);
                }
            }

            // Liked tips go at the end and take the ad if one is waiting; created tips go at index
            // 0, so they stay above collections and liked tips.
            if(isLikedTip) {
                datas.addAll(tmpList);
                if(!addFacebookAd()) adapter.notifyDataSetChanged();
            }
            else {
                datas.addAll(0, tmpList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void afterTipDataReturned() {
        // Runs after each tip request finishes, but acts only once both have.
        if(getLiked && getCreated){ //所有请求返回
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            // Empty means only the header is left, which is a count of 1 with a header and 0
            // without. Collections count too, so the message appears only when no section at all
            // has been added by then.
            if(adapter.getItemCount() <= (adapter.hasHeader()?1:0)) {
                noSearchResults.setText(firstName+" has no tips.");
                noSearchResults.setVisibility(View.VISIBLE);
            }
            else noSearchResults.setVisibility(View.GONE);
        }
    }

    /**
     * At most four tips and four collections are shown in a section before a footer appears.
     */
    private static final int MAX_TIP_NUMBER = 4;
    private static final int MAX_COLLECTION_NUMBER = 4;
    private void getCreatedTipList(){
        // Cleared first so afterTipDataReturned does not treat a stale flag as a finished request.
        getCreated = false;

        Map<String,String> params = new HashMap<>();
        // n is INITIAL_NUMBER + 1, which is 25, and the other parameters are fixed values.
        params.put("n",String.valueOf(INITIAL_NUMBER+1));
        params.put("o","d");
        params.put("k","pt");
        TipsService.getInstance().getUserCreatedTipList(userid, params, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (returnObj instanceof List) {
                    List<MessageData> list = (List<MessageData>) returnObj;
                    // An empty reply adds no section, and onFinish still marks the request done.
                    if(list != null && list.size() > 0) {
                        // The spinner is stopped early when other sections are already showing.
                        if(datas.size() > 0) {
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                        setTipData(false, list);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnObj) {
                // onFinish marks the request done whether or not it succeeded, so the empty check
                // can still run.
                getCreated = true;
                afterTipDataReturned();
            }
        });
    }

    private void getLikedTipList(){
        getLiked = false;

        Map<String,String> params = new HashMap<>();
        params.put("n",String.valueOf(INITIAL_NUMBER+1));
        params.put("o","d");

        TipsService.getInstance().getUserLikedTipList(userid, params, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (returnObj instanceof List) {
                    // Kept in a field because addFacebookAd checks its size.
                    likedTipList = (List<MessageData>) returnObj;
                    if(likedTipList != null && likedTipList.size() > 0) {
                        if(datas.size() > 0) {
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                        setTipData(true, likedTipList);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnObj) {
                getLiked = true;
                afterTipDataReturned();
            }
        });
    }

    private void getCollectionData() {

        // The user id is sent as a string with the fixed query n=25.
        UserSafetyService.getInstance().getOtherUserFolders(userid + "", "n=25", new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object returnObj) {
                if (returnObj instanceof List) {
                    ArrayList<FolderData> list = (ArrayList<FolderData>) returnObj;
                    if (isRefresh) {
                        isRefresh = false;

                    }

                    List<SuperTipAndCollectionData> tmpList = new ArrayList<>();
                    if (list.size() > 0) {
                        // Unlike the tip heads, the collections head is a new object each time;
                        // only its footer is a shared instance that the click handler recognises.
                        SuperTipAndCollectionData headData =  new SuperTipAndCollectionData();
                        headData.head = firstName+"'s <b>Collections</b>";
                        tmpList.add(headData);

                        // For example, 7 folders give a head, 4 collections and a footer, with 3
                        // held back.
                        int min = Math.min(list.size(), MAX_COLLECTION_NUMBER);
                        for (int i = 0; i < min; i++) {
                            tmpList.add(new SuperTipAndCollectionData(list.get(i)));
                        }
                        if(list.size() > MAX_COLLECTION_NUMBER){
                            moreCollections.clear();
                            moreCollections.addAll(list.subList(MAX_COLLECTION_NUMBER, list.size()));
                            collectionFootData.foot = String.format("More of %s's Collections",firstName);
                            tmpList.add(collectionFootData);
                        }
                    }

                    if(tmpList.size() > 0){
                        // collections go before the liked tips section if it is already shown
                        int indexOf = datas.indexOf(likedTipHeadData);
                        // If the liked section is not there yet, collections are appended, and a
                        // later liked reply is appended after them.
                        if(indexOf < 0){
                            int oldSize = datas.size();
                            datas.addAll(tmpList);
                            adapter.notifyItemRangeInserted2(oldSize, tmpList.size());
                        }
                        else{
                            datas.addAll(indexOf, tmpList);
                            adapter.notifyItemRangeInserted2(indexOf, tmpList.size());
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object returnObj) {
                // The spinner stops whenever this reply finishes, even if tip replies are still
                // pending.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
