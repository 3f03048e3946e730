/*
 * Shows a list of people to friend or to invite to a challenge, mixing users found through
 * Facebook with the app's own friend list or suggestions. The mode comes from the launch intent: a
 * positive challenge id turns on invite mode. In that mode, friends are paged from the server, and
 * search reuses the same request. Without it, one list of suggested users is fetched. Every loader
 * builds its rows into datas, the list handed to the adapter, adding title and marker rows between
 * user rows. Facebook results are split into active and inactive lists, and active ones are shown
 * four at a time through a "Load more" row. Marker rows in the adapter call back into loadFriend
 * to show more.
 */
package com.syvemex.truspertips.activity.addfriend;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.addfriend.InviteFBFriendsAdapter;
import com.syvemex.truspertips.adpater.addfriend.InviteFBFriendsAdapter.InvitedUserData;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.challenge.ChallengeData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ChallengeService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendsOnMuselyActivity extends BasicActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener, InviteFBFriendsAdapter.Callback {

    /**
     * Number of active Facebook friends shown per "Load more" tap. getActiveFriendsFromData takes
     * this many only while more than this are left.
     */
    private static final int EVERT_PAGE_NUM = 4;
    /**
     * Sent as "n" with each friends or search request. A response with fewer rows than this is
     * treated as the last page.
     */
    private static final int PAGE_SIZE = 20;

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private InviteFBFriendsAdapter adapter;
    /**
     * Backing list handed to the adapter in initView and changed in place afterwards. Each change
     * here is followed by an adapter notify call so the view matches the list.
     */
    private List<InvitedUserData> datas = new ArrayList<InvitedUserData>();
    /**
     * Rows built from one Facebook response (title, first page of active friends, trailing
     * marker), then inserted at the top of datas in one range.
     */
    private List<InvitedUserData> fbDatas = new ArrayList<InvitedUserData>();

    /**
     * Marker rows created once in initData. These exact instances are added to and removed from
     * datas, and code recognises them by dataType rather than by user data, which they lack.
     */
    private InviteFBFriendsAdapter.InvitedUserData fbTitleData;
    private InviteFBFriendsAdapter.InvitedUserData muselyTitleData;
    private InviteFBFriendsAdapter.InvitedUserData loadMoreTitleData;
    private InviteFBFriendsAdapter.InvitedUserData showInActiveInFb;
    private InviteFBFriendsAdapter.InvitedUserData showInActiveInMy;
    private InviteFBFriendsAdapter.InvitedUserData loadFbInActiveFinish;

    /**
     * Challenge end time. Together with challengeId it keys the locally saved set of invited user
     * ids.
     */
    private long endTime;
    protected boolean inviteWithChallenge;
    protected ChallengeData challengeData;
    /**
     * Taken from the "id" extra, falling back to the challenge object's id. Any value above zero
     * turns on invite mode.
     */
    protected long challengeId;

    private HttpResponseHandler responseHandler;

    private View headerView, searchLayout, searchHintView, connectFBView, noFBFriendsView;
    private EditText searchEdit;

    private Handler mHandler = new Handler();
    /**
     * Kept in a field because its Handler callback reads userDataList from this same instance.
     */
    private UserSafetyService userSafetyService_trusperUserLister;

    private String keyword;
    protected boolean isSearch = false;

    /**
     * Set once the last active Facebook friends have been taken from activeFriends. After that a
     * page ends with the show-inactive marker instead of "Load more".
     */
    private boolean isLoadFbActiveFriendsFinish = false;
    /**
     * Set by the first friends page shorter than PAGE_SIZE. From then on getFriendsData sends "ac"
     * as "0" instead of "1", and the show-my-inactive marker is not appended again.
     */
    private boolean isLoadMyActiveFriendsFinish = false;
    /**
     * Cleared when the user taps show-my-inactive. While it is true, an empty page does not strip
     * a trailing title row.
     */
    private boolean isFirstLoadMyInActiveFriend = true;

    /**
     * Count of active Facebook rows revealed so far. Each row handed out by
     * getActiveFriendsFromData adds one. loadFriend derives from it where the next page and its
     * marker sit in datas.
     */
    private int addFbPosition = 0;

    /**
     * Active Facebook rows not yet shown, drained from the front in pages. inActiveFriends holds
     * inactive rows, which are inserted all at once.
     */
    private List<InvitedUserData> activeFriends = new ArrayList<InvitedUserData>();
    private List<InvitedUserData> inActiveFriends = new ArrayList<InvitedUserData>();

    boolean isClickMyInActive = false;//my inactive friends are loaded only once

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The explicit "id" extra wins. The challenge object only supplies the id when the extra
        // is missing (default -1) or not positive. Example: no extra and challenge id 42 give
        // challengeId 42 and invite mode on.
        challengeData = (ChallengeData) getIntent().getSerializableExtra(Constants.INTENT_CHALLENGE);
        challengeId = getIntent().getLongExtra("id", -1);
        if (challengeData != null) {
            endTime = challengeData.getEndTime();
            if (challengeId <= 0) {
                challengeId = challengeData.getId();
            }
        }
        if (challengeId > 0) {
            inviteWithChallenge = true;
        } else {
            inviteWithChallenge = false;
        }
        setContentView(R.layout.activity_friends_on_musely);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.comment_title_text);
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        title.setText(R.string.musely);
        right.setVisibility(View.GONE);

        searchEdit = (EditText) findViewById(R.id.search_i);
        searchEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchLayout = findViewById(R.id.search_layout);
        searchHintView = findViewById(R.id.search_hint);

        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        pullLoadMoreRecyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
        // Pull-to-refresh is off; onRefresh only ends the spinner.
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);

        adapter = new InviteFBFriendsAdapter(getContext(), datas);
        adapter.setInviteChallengeMode(inviteWithChallenge);

        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(
                getResources().getColor(R.color.light_gray),
                TrusperUtils.dip2px(getContext(), 1.0F),
                LinearLayout.VERTICAL));
        pullLoadMoreRecyclerView.setAdapter(adapter);

        //check FB connect view
        if (inviteWithChallenge) {
            // The connect view goes into the no-results layout, which onFinished shows when the
            // list is empty and Facebook is not logged in. The header is built either way but
            // added only when logged out; linkToFB removes it after connecting.
            connectFBView = LayoutInflater.from(getContext()).inflate(R.layout.layout_connect_with_fb, null);
            connectFBView.findViewById(R.id.connect_with_fb).setOnClickListener(this);
            pullLoadMoreRecyclerView.getNoResultsLayout().addView(connectFBView);
            //if not connect FB, add header to list view
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_connect_with_fb_header, null);
            headerView.findViewById(R.id.connect_with_fb).setOnClickListener(this);
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!TaFacebookUtils.getInstance().isLoggedIn()) {
                adapter.addHeaderView(headerView);
            } else {
                // Already logged in, so Facebook users are fetched at once. Their rows are later
                // inserted at index 0 of datas.
                pullLoadMoreRecyclerView.setRefreshing(true);
                getFBUserListOnMusely();
            }
        } else {
            connectFBView = LayoutInflater.from(getContext()).inflate(R.layout.layout_connect_with_fb, null);
            connectFBView.findViewById(R.id.connect_with_fb).setOnClickListener(this);
            // The no-Facebook-friends view is inflated up front so linkToFB can swap it into the
            // no-results layout after a successful connect.
            noFBFriendsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_fb_friends_on_musely, null);
            if (!TaFacebookUtils.getInstance().isLoggedIn()) {
                headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_connect_with_fb_header, null);
                headerView.findViewById(R.id.connect_with_fb).setOnClickListener(this);
                headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                adapter.addHeaderView(headerView);
                // Logged out means no Facebook fetch is started, so the load state is closed off
                // here.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            } else {
                pullLoadMoreRecyclerView.getNoResultsLayout().addView(noFBFriendsView);
                pullLoadMoreRecyclerView.setRefreshing(true);
                getFBUserListOnMusely();
            }
        }
    }

    @Override
    protected void initData() {
        fbTitleData = new InviteFBFriendsAdapter.InvitedUserData();
        fbTitleData.dataType = InviteFBFriendsAdapter.VIEW_TYPE_TITLE;
        fbTitleData.titleText = "My Facebook friends already on Musely:";

        muselyTitleData = new InviteFBFriendsAdapter.InvitedUserData();
        muselyTitleData.dataType = InviteFBFriendsAdapter.VIEW_TYPE_TITLE;
        muselyTitleData.titleText = "My Musely Friends:";

        loadMoreTitleData = new InviteFBFriendsAdapter.InvitedUserData();
        loadMoreTitleData.dataType = InviteFBFriendsAdapter.VIEW_TYPE_LOAD_MORE;
        loadMoreTitleData.titleText = "Load more";

        showInActiveInMy = new InviteFBFriendsAdapter.InvitedUserData();
        showInActiveInMy.dataType = InviteFBFriendsAdapter.VIEW_TYPE_SHOW_MY_INACTIVE;
        showInActiveInMy.titleText = "Show Inactive Musely friends";

        showInActiveInFb = new InviteFBFriendsAdapter.InvitedUserData();
        showInActiveInFb.dataType = InviteFBFriendsAdapter.VIEW_TYPE_SHOW_FB_INACTIVE;
        showInActiveInFb.titleText = "Show Inactive Facebook friends";

        loadFbInActiveFinish = new InviteFBFriendsAdapter.InvitedUserData();
        loadFbInActiveFinish.dataType = InviteFBFriendsAdapter.VIEW_TYPE_SHOW_FB_DOWN_INACTIVE;
        loadFbInActiveFinish.titleText = "My Inactive Facebook friends";

        // Built once and shared by friend paging, search and the show-my-inactive request. All
        // three go through the same row and paging logic below.
        if (responseHandler == null) {
            responseHandler = new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object object) {
                    // Only a List payload changes rows; anything else leaves datas as it was.
                    if (object instanceof List<?>) {
                        List<UserData> userDataList = (List<UserData>) object;
                        // A trailing show-my-inactive marker is removed first so the new page
                        // lands where it stood. It is re-added further down only when the active
                        // list first runs out.
                        if (datas.size() > 0 && datas.get(datas.size() - 1).dataType == InviteFBFriendsAdapter.VIEW_TYPE_SHOW_MY_INACTIVE) {
                            datas.remove(datas.size() - 1);
                        }
                        // After the user asked for inactive friends, an empty page would leave a
                        // title with no rows under it, so a trailing title row is removed.
                        if (datas.size() > 0 && userDataList.size() == 0 && !isFirstLoadMyInActiveFriend && datas.get(datas.size() - 1).dataType == InviteFBFriendsAdapter.VIEW_TYPE_TITLE) {
                            datas.remove(datas.size() - 1);
                        }

                        if (userDataList.size() > 0) {
                            List<InvitedUserData> dataList = new ArrayList<InvitedUserData>();
                            for (UserData user : userDataList) {
                                InvitedUserData data = new InvitedUserData();
                                data.userData = user;
                                data.isFromFB = false;
                                data.dataType = InviteFBFriendsAdapter.VIEW_TYPE_FROM_MUSELY;
                                // Invite state is restored from the locally saved invited ids for
                                // this challengeId and endTime, compared as strings. Outside
                                // invite mode rows keep their default.
                                if (inviteWithChallenge) {
                                    if (TrusperUtils.getInvitedFriendsToChallenge(getContext(), challengeId, endTime)
                                            .contains(String.valueOf(user.getUserId()))) {
                                        data.isInvited = true;
                                    } else {
                                        data.isInvited = false;
                                    }
                                }
                                dataList.add(data);
                            }
                            // The start index is read before addAll so the range notice covers
                            // exactly the new rows. Example: 5 rows plus 20 new gives an insert at
                            // 5, count 20.
                            int startIndex = datas.size();
                            datas.addAll(dataList);
                            adapter.notifyItemRangeInserted2(startIndex, dataList.size());
                        }

                        // Example: 12 rows is under 20, so this is the last page. The first time,
                        // the active phase is marked finished and the show-my-inactive marker is
                        // appended; that append is covered by the full refresh below. Later short
                        // pages only stop paging.
                        if (userDataList.size() < PAGE_SIZE) {
                            if (!isLoadMyActiveFriendsFinish) {
                                isLoadMyActiveFriendsFinish = true;
                                datas.add(showInActiveInMy);
                            }
                            pullLoadMoreRecyclerView.setHasMore(false);
                        } else {
                            pullLoadMoreRecyclerView.setHasMore(true);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    // Ends the loading state and re-checks whether an empty view is needed.
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    onFinished();
                }
            };
        }

        pullLoadMoreRecyclerView.setRefreshing(true);
        // Invite mode pages the friends list under its title. Otherwise the same title row is
        // renamed and a single list of suggested users is fetched.
        if (inviteWithChallenge) {
            datas.add(muselyTitleData);
            getFriendsData();
        } else {
            muselyTitleData.titleText = "People you may know";
            datas.add(muselyTitleData);
            getTrusperUserList();
        }
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        pullLoadMoreRecyclerView.setPullLoadMoreListener(this);
        adapter.setCallback(this);
        setupHideKeyboardOnTouchListener(getWindow().getDecorView().findViewById(android.R.id.content), new EditText[]{searchEdit});

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Search runs when Enter is released. An empty keyword consumes the key and does
                // nothing.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        keyword = searchEdit.getText().toString();
                        if (TextUtils.isEmpty(keyword)) {
                            return true;
                        }
                        searchEdit.clearFocus();
                        hideSoftKeyboard();
                        pullLoadMoreRecyclerView.setRefreshing(true);
                        // Clearing datas, Facebook rows included, leaves no last row, so
                        // getFriendsData sends no cursor and starts from the first page. isSearch
                        // stays true for later pages.
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        pullLoadMoreRecyclerView.setHasMore(true);
                        isSearch = true;
                        getFriendsData();
                        return true;
                    }
                }
                return false;
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of the compound drawables is the right-hand one. Example: with a 600
                    // px wide field and a 48 px icon, a tap at x of 552 or more clears the text.
                    // Returning false lets the field handle the touch as usual.
                    Drawable drawable = searchEdit.getCompoundDrawables()[2];
                    if (drawable != null && event.getX() >= (searchEdit.getRight() - searchEdit.getLeft() - drawable.getBounds().width())) {
                        searchEdit.setText("");
                        updateInputEdDrawable();
                    }
                }
                return false;
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchEdit.setCursorVisible(true);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateInputEdDrawable();
            }
        });
    }

    private void updateInputEdDrawable() {
        // The search icon is always on the left. The delete icon appears on the right only while
        // text is present, and the touch listener checks for that icon.
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, (searchEdit.length() > 0) ? R.drawable.delete_gray : 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the search bar swaps the hint for the edit field and opens the keyboard.
            case R.id.search_layout:
                searchHintView.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                showSoftKeyboard();
                break;
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.connect_with_fb:
                linkToFB();
                break;
            default:
                break;
        }
    }

    @Override
    public void addFriend(InviteFBFriendsAdapter.InvitedUserData clickData, int position) {
        if (clickData == null || clickData.userData == null) {
            return;
        }
        UserData data = clickData.userData;
        // isPending is 1 for app users and 0 for Facebook rows. The same value goes to both the
        // add and the unfriend call.
        int isPending = !clickData.isFromFB ? 1 : 0;
        long id = data.getUserId();
        // For Facebook rows the Facebook id is sent when it parses as a long. Example: "12345"
        // sends 12345; a value that does not parse falls back to the user id.
        if (clickData.isFromFB && !TextUtils.isEmpty(data.getFacebookId())) {
            try {
                id = Long.parseLong(data.getFacebookId());
            } catch (NumberFormatException e) {
                id = data.getUserId();
            }
        }
        // Toggle. A status of "a" (any case) sends the unfriend call and clears the status.
        // Anything else logs the analytics event, sends the add call and sets "a". The status
        // changes locally without waiting for the server, then the row is redrawn.
        if ("a".equalsIgnoreCase(data.getFriendStatus())) {
            UserSafetyService.getInstance().unFriendPendingOrFbList(id, isPending);
            data.setFriendStatus("");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("User ID", "" + data.getUserId());
            map.put("From", "Find Friend");
            GlobalAnalytics.getInstance().log("SEND_FRIEND_REQUEST", map);

            UserSafetyService.getInstance().postAddFriendOrFbList(id, isPending);
            data.setFriendStatus("a");
        }
        adapter.notifyItemChanged(position);
    }

    @Override
    public void inviteFriend(InviteFBFriendsAdapter.InvitedUserData clickData, int position) {
        // Ignored outside invite mode and for rows already invited, so one row triggers at most
        // one invite call.
        if (!inviteWithChallenge
                || clickData == null || clickData.userData == null) {
            return;
        }
        if (clickData.isInvited) {
            return;
        }
        long id = clickData.userData.getUserId();
        ChallengeService.getInstance().inviteFriendToChallenge(challengeId, String.valueOf(id), null);
        clickData.isInvited = true;
        adapter.notifyItemChanged(position);
        // Saving the id locally lets the friends handler mark this user invited again the next
        // time the screen lists them.
        TrusperUtils.saveInvitedFriendsToChallengeUser(getContext(), challengeId, endTime, id);
    }

    @Override
    public void loadFriend(int dataType, int position) {
        // The adapter position counts the header row, so one is subtracted to index into datas.
        if (adapter.hasHeader()) {
            position--;
        }
        if (dataType == InviteFBFriendsAdapter.VIEW_TYPE_LOAD_MORE) {//fb first 4
            // Example with 10 active friends: the first fetch shows 4, addFbPosition is 4, and
            // "Load more" sits at index 5. The next tap takes 4 more, giving 8, so removePosition
            // is 8-4+1=5 and the rows go in before "Load more". The last tap takes 2, giving 10,
            // so removePosition is 9. "Load more" is replaced by those 2 rows plus the
            // show-inactive marker.
            List<InvitedUserData> dataList = getActiveFriendsFromData();
            if (dataList != null && dataList.size() > 0) {
                int removePosition = addFbPosition - dataList.size() + 1;
                if (isLoadFbActiveFriendsFinish) {
                    datas.remove(removePosition);
                    dataList.add(showInActiveInFb);
                }
                datas.addAll(removePosition, dataList);
            } else {
                datas.add(addFbPosition, showInActiveInFb);
            }
        } else if (dataType == InviteFBFriendsAdapter.VIEW_TYPE_SHOW_FB_INACTIVE) {
            // The show-inactive marker is replaced in place by every inactive Facebook row.
            datas.remove(position);
            if (inActiveFriends != null && inActiveFriends.size() > 0) {
                datas.addAll(position, inActiveFriends);
            }
        } else if (dataType == InviteFBFriendsAdapter.VIEW_TYPE_SHOW_MY_INACTIVE) {
            if (isClickMyInActive == false) {
                isClickMyInActive = true;
                // The show-my-inactive marker is still the last row and has no user data, so no
                // cursor is sent. With the active phase finished, "ac" goes as "0". The response
                // handler removes the marker before adding rows.
                getFriendsData();
                isFirstLoadMyInActiveFriend = false;
                pullLoadMoreRecyclerView.setHasMore(true);
                pullLoadMoreRecyclerView.setRefreshing(true);
            }
        }
        // A full refresh covers every branch's changes to datas.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
    }

    @Override
    public void onLoadMore() {
        // Only invite mode pages. The suggestions list comes from a single request, so load-more
        // is closed off at once.
        if (inviteWithChallenge) {
            getFriendsData();
        } else {
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            pullLoadMoreRecyclerView.setIsLoadMore(false);
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    private void getFriendsData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("n", "" + PAGE_SIZE);
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        // The cursor is the sort key of the last row, sent only when that row holds a user.
        // Example: after a page of 20, the twentieth user's key is sent; a title or marker last
        // sends none.
        if (datas.size() > 0) {
            InvitedUserData lastUser = datas.get(datas.size() - 1);
            if (lastUser != null && lastUser.userData != null) {
                UserData data = lastUser.userData;
                params.put("a", data.getSortKey());
            }
        }
        if (challengeId > 0) {
            params.put("ci", "" + challengeId);
        }

        if (isSearch) {
            // Spaces in the keyword become "%20" before sending. Search shares responseHandler, so
            // its results get the same paging and short-page handling.
            params.put("q", keyword.replaceAll(" ", "%20"));
            params.put("ics", "1");
            UserSafetyService.getInstance().getSearchUserList(params, responseHandler);
        } else {
            // "ac" follows isLoadMyActiveFriendsFinish: "1" until a short page ends the active
            // phase, "0" after it.
            if (isLoadMyActiveFriendsFinish) {
                params.put("ac", "0");
            } else {
                params.put("ac", "1");
            }
            params.put("bfc", "1");
            UserSafetyService.getInstance().getAllFriendsList(params, responseHandler);
        }
    }

    /**
     * Get normal people you may know
     */
    private void getTrusperUserList() {
        // A fresh service instance with its own Handler. The callback reads results from this
        // instance's userDataList, so the field is assigned before the request is made on it.
        userSafetyService_trusperUserLister = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only success messages add rows. Each suggested user becomes a not-invited,
                // non-Facebook row appended after the title.
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    if (userSafetyService_trusperUserLister.userDataList != null) {
                        for (UserData userData : userSafetyService_trusperUserLister.userDataList) {
                            InvitedUserData data = new InvitedUserData();
                            data.userData = userData;
                            data.isFromFB = false;
                            data.dataType = InviteFBFriendsAdapter.VIEW_TYPE_FROM_MUSELY;
                            data.isInvited = false;
                            datas.add(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("n", "100");
        userSafetyService_trusperUserLister.getTrusperUserList(params);
    }

    /**
     * Get FB people who on musely
     */
    private void getFBUserListOnMusely() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("n", "100");
        params.put("ics", "1");
        params.put("ltz", TrusperUtils.getLocalTimeZone());
        if (challengeId > 0) {
            params.put("ci", "" + challengeId);
        }
        UserSafetyService.getInstance().getTrusperFBUserList(params, new BasicHttpResponseHandler(mHandler) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                if (object instanceof List<?>) {
                    FlurryAgent.logEvent("AddFBFriendsInTrusper");
                    List<UserData> userDataList = (List<UserData>) object;
                    if (userDataList.size() > 0) {

                        // Each response rebuilds fbDatas, so a fetch repeated after linkToFB does
                        // not carry over earlier marker rows.
                        fbDatas.clear();

                        for (UserData user : userDataList) {
                            InvitedUserData data = new InvitedUserData();
                            data.userData = user;
                            data.isFromFB = true;
                            data.dataType = InviteFBFriendsAdapter.VIEW_TYPE_FROM_FB;

                            // Active "1" goes to the active list and "0" to the inactive list; any
                            // other value is dropped.
                            if ("1".equals(user.getActive())) {
                                activeFriends.add(data);
                            } else if ("0".equals(user.getActive())) {
                                inActiveFriends.add(data);
                            }
                        }

                        // Takes the first page and shadows the field. Example: 3 active users are
                        // all taken, the list is marked finished and ends with show-inactive. With
                        // 9 active, 4 are taken and the list ends with "Load more".
                        List<InvitedUserData> activeFriends = getActiveFriendsFromData();

                        if (activeFriends != null && activeFriends.size() > 0) {
                            fbDatas.add(0, fbTitleData);
                            fbDatas.addAll(activeFriends);

                            if (!isLoadFbActiveFriendsFinish) {
                                fbDatas.add(loadMoreTitleData);
                            } else {
                                fbDatas.add(showInActiveInFb);
                            }

                        } else {
                            // No active friends, so the title is followed directly by the
                            // show-inactive marker.
                            fbDatas.add(0, fbTitleData);
                            fbDatas.add(showInActiveInFb);
                        }

                        // Inserted at the very top. loadFriend's index math, based on
                        // addFbPosition, assumes the Facebook title is at index 0 and its rows
                        // follow it. An empty response inserts nothing.
                        datas.addAll(0, fbDatas);
                        adapter.notifyItemRangeInserted(0, fbDatas.size());
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                onFinished();
            }
        });
    }

    /**
     * Takes the next page of active FB friends out of activeFriends and advances addFbPosition.
     */
    private List<InvitedUserData> getActiveFriendsFromData() {
        List<InvitedUserData> loadListData = new ArrayList<InvitedUserData>();
        // Strictly more than four is needed for a partial page. Example: 6 gives 4 taken and 2
        // left; exactly 4 are all taken and the list is marked finished.
        if (activeFriends.size() > EVERT_PAGE_NUM) {
            for (int i = 0; i < EVERT_PAGE_NUM; i++) {
                addFbPosition++;
                loadListData.add(activeFriends.get(i));
            }
            // The first four are removed only after being copied, so the returned rows are the
            // ones that left the list.
            for (int i = 0; i < EVERT_PAGE_NUM; i++) {
                activeFriends.remove(0);
            }
        } else {
            isLoadFbActiveFriendsFinish = true;
            for (int i = 0; i < activeFriends.size(); i++) {
                addFbPosition++;
                loadListData.add(activeFriends.get(i));
            }
            activeFriends.clear();
        }
        return loadListData;
    }

    private void onFinished() {
        // Both empty views are hidden first; one is shown again only when datas is empty.
        pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.GONE);
        pullLoadMoreRecyclerView.getNoResultsLayout().setVisibility(View.GONE);
        if (datas.size() == 0) {//show empty view
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pullLoadMoreRecyclerView.getNoResultsView().getLayoutParams();
            // Example: a 120 px header plus 100 dp at 3x density (300 px) gives a 420 px top
            // margin. Without a header, only the 100 dp applies.
            params.topMargin = (headerView != null ? headerView.getHeight() : 0) + TrusperUtils.dip2px(getContext(), 100.0F);
            if (isSearch) {
                pullLoadMoreRecyclerView.getNoResultsView().setText(R.string.no_results);
                pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
            } else {
                // A logged-in user in invite mode gets a plain text message. Otherwise the
                // no-results layout is shown, holding the connect or no-Facebook-friends view.
                if (inviteWithChallenge) {
                    if (TaFacebookUtils.getInstance().isLoggedIn()) {
                        pullLoadMoreRecyclerView.getNoResultsView().setText("You have no friends");
                        pullLoadMoreRecyclerView.getNoResultsView().setVisibility(View.VISIBLE);
                    } else {
                        pullLoadMoreRecyclerView.getNoResultsLayout().setVisibility(View.VISIBLE);
                    }
                } else {
                    pullLoadMoreRecyclerView.getNoResultsLayout().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * link to FB and get FB user data
     */
    private void linkToFB() {
        // The progress indicator stays until the permissions report answers or the Facebook call
        // fails.
        TrusperUtils.showEmptyProgress(FriendsOnMuselyActivity.this);
        TaFacebookUtils.getInstance().getUserDataFromFacebook(FriendsOnMuselyActivity.this, new TaFacebookUtils.TaFBFetchUserDataResponseHandler() {

            @Override
            public void onSuccess(JSONObject response, GraphResponse graphResponse) {
                // The header is cleared from the adapter and its row 0 removed if it is present.
                // Otherwise the connect view in the no-results layout is swapped for
                // noFBFriendsView.
                if (headerView != null) {
                    adapter.addHeaderView(null);
                    adapter.notifyItemRemoved(0);
                    headerView = null;
                } else if (connectFBView != null) {
                    pullLoadMoreRecyclerView.getNoResultsLayout().removeAllViews();
                    pullLoadMoreRecyclerView.getNoResultsLayout().addView(noFBFriendsView);
                }
                // This Handler reacts to any message the same way, so the progress indicator is
                // dismissed and the Facebook list is fetched once the access token report answers.
                UserSafetyService userSafetyService = new UserSafetyService(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        TrusperUtils.dismissProgress();
                        getFBUserListOnMusely();
                    }
                });
                userSafetyService.postReportPermissions(graphResponse.getRequest().getAccessToken().getToken());
            }

            @Override
            public void onError(String errorMessage, FacebookException exception) {

                // Posted to mHandler so the progress indicator is dismissed on that handler's
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        });
    }
}
