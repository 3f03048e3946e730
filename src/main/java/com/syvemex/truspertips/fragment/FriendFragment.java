/*
 * Shows the user's friends in a three-column grid below a header of invite buttons, and lets the
 * user search for users or invite people by Facebook Messenger, email, SMS, a system share sheet
 * or an in-app friend finder. getFriendData builds a paged request for either friends or a search,
 * and the Handler created in initData receives the page. That Handler appends the page to
 * userDataList, which is the same list UserAdapter renders. The flags isRefresh, isLoadingMore and
 * isEnd, together with searchKeyWord, decide whether the next page replaces the list or extends
 * it, and in which mode. A friends load also fetches the friend count separately and passes it to
 * RefreshListener.
 */
package com.syvemex.truspertips.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addfriend.FindFriendsOnTrusperActivity;
import com.syvemex.truspertips.activity.addtip.EditTextBasicActivity;
import com.syvemex.truspertips.activity.profile.FriendGroupActivity;
import com.syvemex.truspertips.adpater.decoration.UserDividerItemDecoration;
import com.syvemex.truspertips.adpater.profile.UserAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ManageFeaturesService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.deprecated.PopupWindowsJoin;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendFragment extends BasicFragment implements View.OnClickListener, PopupWindowsJoin.OnMoreClickListener{

    /**
     * Gets the friend count after each friends-mode load; while it is null the count is dropped.
     */
    protected RefreshListener refreshListener;
    private View headerView;
    protected EditText searchEdit;
    private View facebookButton;
    private View emailButton;
    private View textButton;
    private View moreButton;
    private View findFriendButton;
    private View whyButton;
    protected SwipeRefreshLayout swipe;
    protected RecyclerView recycler;
    /**
     * loadData requests data only when both this flag and isVisible are true; onViewCreated sets
     * both.
     */
    protected boolean initOver;
    protected boolean isVisible;
    protected View view;
    /**
     * Set to true the first time loadData actually sends a request.
     */
    protected boolean hasLoadedOnce;
    /**
     * A non-empty value makes the invite buttons log the check-in event names and adds this value
     * as the "Type" parameter.
     */
    protected String challengeTypeStr;
    /**
     * Shown after a successful response leaves the list empty, for example a search with no
     * matches.
     */
    private View layoutAddFriendsHint;

    protected UserSafetyService userFriendsService;
    /**
     * The same list object is passed to UserAdapter in initData, so any change here must be
     * followed by notifyDataSetChanged.
     */
    protected List<UserData> userDataList;
    /**
     * While true, the next successful page replaces the list rather than extending it, and
     * getFriendData sends no "a" cursor, so the first page is fetched.
     */
    protected boolean isRefresh;
    /**
     * Stops a second load-more from starting while one is in flight; it is cleared on every
     * message the service Handler receives.
     */
    private boolean isLoadingMore;
    protected UserAdapter adapter;
    /**
     * Set when the last page held fewer than 15 users; it blocks further load-more until a later
     * page comes back full.
     */
    protected boolean isEnd;
    private GridLayoutManager layoutManager;
    protected UserDividerItemDecoration decoration;
    /**
     * Cached together with emailBody after the first template fetch, so later email invites skip
     * the network call.
     */
    private String emailSubject;
    private String emailBody;
    /**
     * A non-empty value puts load-more into search mode; pull-to-refresh resets it to null.
     */
    private String searchKeyWord;

    /**
     * Request code used when starting the email and SMS invite activities.
     */
    public static final int INVITE_FROM_OUSIDE = 1001;

    public FriendFragment() {
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // loadData calls swipe.setRefreshing, so the views that initView assigns must already
        // exist before loadData runs below.
        this.view = view;
        initViewEvent();
        initOver = true;
        isVisible = true;
        loadData();

    }

    @Override
    protected void initView() {

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        recycler = (RecyclerView)view.findViewById(R.id.recycler);

        // The header is inflated without a parent and is attached to the list only through
        // adapter.addHeaderView in initData.
        headerView = View.inflate(getActivity(), R.layout.friend_list_header, null);
        facebookButton = headerView.findViewById(R.id.facebookButton);
        emailButton = headerView.findViewById(R.id.emailButton);
        textButton = headerView.findViewById(R.id.textButton);
        moreButton = headerView.findViewById(R.id.moreButton);
        findFriendButton = headerView.findViewById(R.id.findFriendButton);
        whyButton = headerView.findViewById(R.id.why_button);
        layoutAddFriendsHint = headerView.findViewById(R.id.layoutAddFriendsHint);
        searchEdit = (EditText) headerView.findViewById(R.id.search_editText);
    }

    @Override
    protected void initData() {

        // Both headings come from the same included layout, so each "head" TextView is looked up
        // inside its own include container.
        TextView orTextView = (TextView)headerView.findViewById(R.id.or).findViewById(R.id.head);
        TextView suggestedFriendHeadTextView = (TextView)headerView.findViewById(R.id.invite_friends).findViewById(R.id.head);

        suggestedFriendHeadTextView.setText(getResources().getString(R.string.invite_friends_via));
        orTextView.setText("Or");
        // The four channel buttons get a transparent background, while the find-friends button
        // gets a rounded white one.
        setButtonValue(facebookButton, "Facebook", R.drawable.channel_facebook_small, new ColorDrawable(getResources().getColor(R.color.all_transparent)));
        setButtonValue(emailButton, "Email", R.drawable.channel_email_small, new ColorDrawable(getResources().getColor(R.color.all_transparent)));
        setButtonValue(textButton, "Text", R.drawable.channel_text_small, new ColorDrawable(getResources().getColor(R.color.all_transparent)));
        setButtonValue(moreButton, "More", R.drawable.channel_more_small, new ColorDrawable(getResources().getColor(R.color.all_transparent)));
        setButtonValue(findFriendButton, "Find friends on Musely", R.drawable.invite_friend_trusper_icon, getResources().getDrawable(R.drawable.round_white_bg));
        // Created here and handed to the adapter, which means initData must run before any load
        // result arrives.
        userDataList = new ArrayList<UserData>();
        adapter= new UserAdapter(userDataList);
        adapter.addHeaderView(headerView);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        // Header positions span all 3 columns and user cells span 1 each. Position 0 (the header)
        // fills a row, and positions 1–3 share the next row. If isHeader throws, the cell falls
        // back to a single column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //是否是Header
                try {
                    if(adapter.isHeader(position)){
                        return 3;
                    }
                    return 1;
                } catch (Exception e) {
                    return 1;
                }

            }
        });

        // The two spacing values are converted from dp to pixels for the current screen density.
        decoration = new UserDividerItemDecoration(
                getActivity(),
                TrusperUtils.dip2px(getActivity(), 5),
                TrusperUtils.dip2px(getActivity(), 10),
                true);
        recycler.addItemDecoration(decoration);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        // The Handler is created without a Looper argument, so it runs on the thread that runs
        // initData. Only RESPONSE_SUCCESS changes the list, but every message clears
        // isLoadingMore.
        userFriendsService = new UserSafetyService(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                isLoadingMore = false;
                switch(msg.what) {
                    case Constants.RESPONSE_SUCCESS:
                        if (userFriendsService.userDataList != null) {
                            // The old list is cleared only once new data has arrived, so a refresh
                            // keeps showing the old rows until the response comes back.
                            if (isRefresh) {
                                userDataList.clear();
                                isRefresh = false;
                            }
                            userDataList.addAll(userFriendsService.userDataList);
                            // 15 matches the "n" page size sent in getFriendData. A page of 12
                            // sets isEnd and stops paging. A full page of 15 allows one more
                            // request, which may come back empty.
                            if (userFriendsService.userDataList.size() < 15) {
                                isEnd = true;
                            } else {
                                isEnd = false;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // The check uses the whole accumulated list, not the last page, so an
                        // empty page after earlier pages does not show the hint.
                        if (userDataList.size() == 0) {
                            layoutAddFriendsHint.setVisibility(View.VISIBLE);
                        } else {
                            layoutAddFriendsHint.setVisibility(View.GONE);
                        }
                        swipe.setRefreshing(false);
                        break;
                }
            }
        });
    }

    /**
     * Each channel button layout must contain children with ids icon and text.
     */
    private void setButtonValue(View buttonView, String textValue, int iconId, Drawable buttonBackground) {
        buttonView.setBackgroundDrawable(buttonBackground);
        ImageView iconImageView = (ImageView)buttonView.findViewById(R.id.icon);
        iconImageView.setImageResource(iconId);
        TextView iconTextView = (TextView) buttonView.findViewById(R.id.text);
        iconTextView.setText(textValue);
    }

    @Override
    protected void setEvent() {

        facebookButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        findFriendButton.setOnClickListener(this);
        whyButton.setOnClickListener(this);

        swipe.setColorSchemeColors(getResources().getColor(R.color.musely_green)
                ,getResources().getColor(R.color.red)
                ,getResources().getColor(R.color.orange)
                ,getResources().getColor(R.color.yellow));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // Pull-to-refresh always reloads the friends list, even while a search keyword is
                // set. The keyword is dropped so later load-more calls stay on the friends list.
                searchKeyWord = null;
                getFriendData(false);
            }
        });
        // onScrolled records the last completely visible position, and onScrollStateChanged
        // compares it with the item count once scrolling stops. With 15 users plus the header the
        // count is 16, so load-more fires when position 15 is fully visible.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load more only when idle, not refreshing, not at the end, and the last
                // completely visible position is the final adapter item (the header counts in
                // getItemCount), and no page is still loading. The same mode as the current list
                // is reused: search if a keyword is set, friends otherwise.
                if(!isRefresh && !isEnd && !isLoadingMore && newState == RecyclerView.SCROLL_STATE_IDLE&& lastVisiblePosition == recyclerView.getAdapter().getItemCount() -1) {
                    isLoadingMore = true;
                    // The spinner is stopped again by the response Handler on success, or by
                    // getFriendsNumber's onFinish in friends mode.
                    swipe.setRefreshing(true);
                    if (TextUtils.isEmpty(searchKeyWord)) {
                        getFriendData(false);
                    } else {
                        getFriendData(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a completely visible item counts, so a partly shown last row does not start
                // a load.
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
            }
        });

        // The keyboard follows the search box's focus. The touch listener below moves focus away
        // to hide it.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showSoftKeyboard();
                } else {
                    hideSoftKeyboard();
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Enter is handled, so one key press starts one search.
                // Returning true consumes the event.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // The keyword is stored even when empty. An empty value makes later load-more
                    // calls use friends mode.
                    searchKeyWord = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(searchKeyWord)) {
                        return true;
                    }
                    searchEdit.clearFocus();
                    hideSoftKeyboard();
                    // Emptying the list before the request means getFriendData finds no last item
                    // and sends no "a" cursor, so a new search starts at its first page.
                    userDataList.clear();
                    adapter.notifyDataSetChanged();
                    getFriendData(true);
                    return true;
                }
                return false;
            }
        });

        recycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the focused search box moves focus to the root view, which makes
                // the focus listener hide the keyboard. Returning true means that touch is not
                // passed on to the list.
                if (searchEdit.isFocused() && !TrusperUtils.getGlobalVisibleRect(searchEdit).contains((int)event.getX(), (int)event.getY())) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true); //容器可聚焦
                    view.requestFocus();     //请求焦点
                    return true;
                }

                return false;
            }
        });

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position from the adapter is used directly as an index into userDataList.
                UserData userData = userDataList.get(position);

                if(userData == null) return;

                IntentManager.User.viewUserProfile(getActivity(), userData.getUserId());
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Any click here, including the "why" button, records once that the user has invited
        // friends.
        if (!TrusperUtils.isInvitedFriends(getContext())) {
            TrusperUtils.setInvitedFriends(getContext(), true);
        }
        switch(view.getId()) {
            case R.id.facebookButton:
                inviteFriendFromFBMessenger();
                break;
            case R.id.emailButton:
                inviteFriendFromEmail();
                break;
            case R.id.textButton:
                inviteFriendFromSMS();
                break;
            case R.id.findFriendButton:
                inviteFriendFromTrusper();
                break;
            case R.id.moreButton:
                inviteFriendFromOther();
                break;
            case R.id.why_button:
                showWhyPopup();
                break;
        }
    }

    protected void loadData() {
        // If either flag is false, the call does nothing and no request is sent.
        if (isVisible && initOver) {
            hasLoadedOnce = true;
            swipe.setRefreshing(true);
            getFriendData(false);
        }
    }

    /**
     * Request parameters: "n" is the page size of 15, and "a" is the sort key of the last loaded
     * user, used as a cursor when extending. For example, after 15 users the next call sends the
     * sort key of item 14. Search mode adds "q" and "of". Friends mode also requests the friend
     * count.
     */
    protected void getFriendData(boolean isSearch) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("n", "15");
        if(!isRefresh && userDataList != null && userDataList.size() > 0) {
            params.put("a", userDataList.get(userDataList.size() - 1).getSortKey());
        }
        if (isSearch) {
            // Only spaces are percent-encoded, and other characters pass through unchanged.
            // searchKeyWord must be non-null whenever isSearch is true.
            params.put("q", searchKeyWord.replaceAll(" ", "%20"));
            params.put("of", "true");
            userFriendsService.getUserSearchList(params);

        } else {

            userFriendsService.getMyFriendsList(params);
            getFriendsNumber();
        }
    }

    //获取好友人数
    protected void getFriendsNumber() {

        // A separate profile request supplies the friend count. onFinish stops the spinner whether
        // the request succeeded or not.
        UserSafetyService.getInstance().profile(new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // The count reaches the listener only when the result is a UserData; any other
                // payload is ignored.
                if (obj instanceof UserData) {
                    int friendsNum = ((UserData) obj).getFriendsNum();
                    if (refreshListener != null) {
                        refreshListener.onRefresh(friendsNum);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {

                swipe.setRefreshing(false);
            }
        });
    }

    protected String getSharedLink() {
        return TrusperUtils.getShareUrl(getActivity());
    }

    protected String getSharedStr() {
        // When the host activity is a FriendGroupActivity, one of its share texts is picked at
        // random. Its array must not be empty, because Random.nextInt(0) throws
        // IllegalArgumentException. Any other host gets an empty string.
        if (getActivity() instanceof FriendGroupActivity) {
            FriendGroupActivity friendGroupActivity = (FriendGroupActivity) getActivity();
            int randomNumber = new Random().nextInt(friendGroupActivity.appShareTextArray.length);
            return friendGroupActivity.appShareTextArray[randomNumber];
        } else {
            return "";
        }

    }



    protected void inviteFriendFromFBMessenger() {
        String sharedLink = getSharedLink();
        String sharedStr = getSharedStr();
        // The {sl} placeholder is removed here because the link travels separately in urlString.
        // The SMS path instead puts the link in its place.
        sharedStr = sharedStr.replaceAll("\\{sl\\}","");
        TaFacebookUtils.TaFacebookShareContent content = new TaFacebookUtils.TaFacebookShareContent();
        content.description = sharedStr;
        content.urlString = sharedLink;
        // The progress indicator is dismissed in each of the three share callbacks below.
        TrusperUtils.showEmptyProgress(getActivity());
        // A start event is logged before sharing, and a success event only in onSuccess. Cancel
        // and error log nothing.
        if (!TextUtils.isEmpty(challengeTypeStr)) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("Channel", "FB Messenger");
            parameters.put("Type", challengeTypeStr);
            GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", parameters);
        }
        TaFacebookUtils.getInstance().shareToFacebookMessenger(getActivity(), content, true, new TaFacebookUtils.TaFBPublishPostResponseHandler() {
            @Override
            public void onSuccess(String message, Object data) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(getActivity(), "Share to Facebook succeed.");
                if (!TextUtils.isEmpty(challengeTypeStr)) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("Channel", "FB Messenger");
                    parameters.put("Type", challengeTypeStr);
                    GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN_SUCCESS", parameters);
                }
            }

            @Override
            public void onCancel(String message, Object data) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(getActivity(), "Share to Facebook canceled.");
            }

            @Override
            public void onError(String message, Object data) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showToast(getActivity(), "Share to Facebook failed.");
            }
        });

    }

    /**
     * The host is cast to FriendGroupActivity without a check, so any other host throws
     * ClassCastException. The text editor returns with request code EDIT_TEXT_WITH_DATA.
     */
    protected void inviteFriendFromFacebook() {
        Intent startIntent = new Intent(getActivity(), EditTextBasicActivity.class);
        FriendGroupActivity friendGroupActivity = (FriendGroupActivity) getActivity();
        int randomNumber = new Random().nextInt(friendGroupActivity.appShareTextArray.length);
        String initialText = friendGroupActivity.appShareTextArray[randomNumber];
        initialText = initialText.replaceAll("\\{sl\\}","");
        startIntent.putExtra(Constants.INTENT_TEXT_CONTENT, initialText);
        startIntent.putExtra(Constants.INTENT_TITLE_TEXT, "Add a message");
        startIntent.putExtra(Constants.INTENT_TITLE_RIGHT_BUTTON_TEXT, "Share");
        // Caps the message the user may type in the editor at 300 characters.
        startIntent.putExtra(Constants.INTENT_TEXT_NUMBER_LIMIT, 300);
        startActivityForResult(startIntent, Constants.EDIT_TEXT_WITH_DATA);
    }

    protected void inviteFriendFromEmail() {
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");

        // This handler runs only on the first email invite, or while the cached subject or body is
        // still empty. It fills the cache and then sends the same intent as the cached path below.
        BasicHttpResponseHandler basicHttpResponseHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // Only a String payload is parsed. It must hold a "tmd" object with "ms" (subject)
                // and "mbt" (HTML body) strings.
                if (obj instanceof String) {
                    try {
                        // On a JSON error no intent is sent.
                        JSONObject jsonResult = new JSONObject((String) obj);
                        JSONObject tmd = jsonResult.getJSONObject("tmd");
                        emailSubject = tmd.getString("ms");
                        emailBody = tmd.getString("mbt");
                    } catch (JSONException e) {
                        return;
                    }

                    email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    // The body is HTML, converted by Html.fromHtml into styled text for the mail
                    // app.
                    email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("Channel", "Email");
                    if (!TextUtils.isEmpty(challengeTypeStr)) {
                        parameters.put("Type", challengeTypeStr);
                        GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", parameters);
                    } else {
                        GlobalAnalytics.getInstance().log("INVITE_FRIEND", parameters);
                    }
                    startActivityForResult(email, INVITE_FROM_OUSIDE);

                }
            }
        };
        // The fetch happens when either cached part is empty. Otherwise the intent is built at
        // once from the cache.
        if (TextUtils.isEmpty(emailSubject) || TextUtils.isEmpty(emailBody)) {
            getInviteFriendEmailTemplateData(basicHttpResponseHandler);
        } else {
            email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
            Map<String, String> parameters = new HashMap<>();
            parameters.put("Channel", "Email");
            if (!TextUtils.isEmpty(challengeTypeStr)) {
                parameters.put("Type", challengeTypeStr);
                GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", parameters);
            } else {
                GlobalAnalytics.getInstance().log("INVITE_FRIEND", parameters);
            }
            startActivityForResult(email, INVITE_FROM_OUSIDE);
        }
    }

    protected void getInviteFriendEmailTemplateData(HttpResponseHandler responseHandler) {
        // Requests the template with key "ai" and an empty second argument, delivering the result
        // to the given handler.
        ManageFeaturesService.getInstance().getTemplateData("ai", "", responseHandler);
    }

    protected void inviteFriendFromSMS() {
        String sharedLink = getSharedLink();
        String sharedStr = getSharedStr();
        // Unlike the Messenger path, the {sl} placeholder is replaced with the share link, since
        // the SMS body is the only place the link can go.
        sharedStr = sharedStr.replaceAll("\\{sl\\}", sharedLink);
        // The "sms:" URI has no recipient, so the messaging app opens with only the body filled in
        // from "sms_body".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", sharedStr);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("Channel", "Message");
        if (!TextUtils.isEmpty(challengeTypeStr)) {
            parameters.put("Type", challengeTypeStr);
            GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", parameters);
        } else {
            GlobalAnalytics.getInstance().log("INVITE_FRIEND", parameters);
        }
        startActivityForResult(intent, INVITE_FROM_OUSIDE); // 调用系统界面
    }

    protected void inviteFriendFromOther() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("Channel", "Other");
        if (!TextUtils.isEmpty(challengeTypeStr)) {
            parameters.put("Type", challengeTypeStr);
            GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", parameters);
        } else {
            GlobalAnalytics.getInstance().log("INVITE_FRIEND", parameters);
        }
        // This event is logged on every "More" click, in addition to the channel event above.
        GlobalAnalytics.getInstance().log("ADD_FRIENDS_MORE_INVITE_BUTTON_CLICKED");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this cool app!");
        String sharedLink = getSharedLink();
        // Only the link is shared as the text, not the random share message.
        intent.putExtra(Intent.EXTRA_TEXT, sharedLink);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        // A chooser is always shown, so the user picks the target app each time.
        startActivity(Intent.createChooser(intent,getResources().getText(R.string.share_to)));
    }

    private void inviteFriendFromTrusper() {
        Intent intent = new Intent(getActivity(), FindFriendsOnTrusperActivity.class);
        intent.putExtra("from", "Profile Add Friends Button");
        // Started through the host activity rather than this fragment, so no result comes back to
        // this fragment.
        getActivity().startActivity(intent);
        if (!TextUtils.isEmpty(challengeTypeStr)) {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("Channel", "Trusper");
            parameters.put("Type", challengeTypeStr);
            GlobalAnalytics.getInstance().log("INVITE_FRIENDS_TO_CHECKIN", parameters);
        }
    }

    /**
     * The popup is anchored to the "why" button, and this fragment handles its "more" action
     * through onMoreClick.
     */
    private void showWhyPopup() {

        PopupWindowsJoin popupWindowsJoin = new PopupWindowsJoin(getActivity());
        popupWindowsJoin.setOnMoreListener(this);
        popupWindowsJoin.showPopUp(whyButton);
    }

    @Override
    public void onMoreClick() {
        GlobalAnalytics.getInstance().log("CLICK_REWARDS_AND_STATUS_BUTTON");
        IntentManager.Reward.view(getActivity(), null, null);
    }

    @Override
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, which works whichever child currently holds focus.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state rather than forcing it open, so it shows
        // the keyboard only if it is hidden when focus arrives.
        imm.toggleSoftInput(0 , InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * onRefresh receives the friend count from getFriendsNumber, boxed as an Integer.
     */
    public interface RefreshListener {
        void onRefresh(Object num);
    }
}
