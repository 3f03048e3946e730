/*
 * Lets the user browse and search Trusper users, send or cancel friend requests from the list, and
 * move on to the Facebook-friends screen after granting Facebook access. initView binds the title
 * bar and the Trusper list, then fetches the first page at once through getTrusperUserList.
 * setEvent wires the back button, the Facebook row, the search box and list touches. Releasing
 * Enter in the search box clears the accumulated userDataList and fetches again with the query.
 * Clearing the box puts back the first unfiltered result kept in trusperFriendTemp. Each network
 * call goes through a new UserSafetyService whose Handler callback applies the result to the
 * shared lists and adapters.
 */
package com.syvemex.truspertips.activity.addfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.cqut.sortlistview.ConstractsCallBackAdd;
import cn.cqut.sortlistview.SideBar;
import cn.cqut.sortlistview.SortAdapter;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.addfriend.FaceBookFriendAdapter;
import com.syvemex.truspertips.adpater.addfriend.TrusperFriendAdapter;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.FBUserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.facebook.TaFacebookUtils;
import com.syvemex.truspertips.widget.EditTextDel;
import com.syvemex.truspertips.widget.dialog.ContactsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @des 添加好友到trusper
 */
public class FindFriendsOnTrusperActivity extends BasicActivity implements View.OnClickListener {
    private String TAG = "FindFriendsOnTrusperActivity";
    private TextView title;
    private ImageButton back;
    private ImageButton right;
    /**
     * Facebook user models bound to lv_facebook by showFaceBookListView.
     */
    protected ArrayList<FBUserModel> fbuserModeList;
    /**
     * Trusper results accumulated across responses. Its size is sent as the "s" offset on search
     * requests, so clearing it restarts paging from the start.
     */
    protected List<UserData> userDataList;
    protected List<UserData> fbTrusperUserDataList;
    /**
     * Selected Facebook users. invite() joins their uids, and inviteFaceBookFriend hides the
     * invite row when this is null or empty.
     */
    protected List<FBUserModel> fbuserSelected;
    protected UserData userData;
    private List<String> phones;
    private List<String> email;
    private boolean isLoadingFaceBook;
    private UserSafetyService userSafetyService_FBUser;
    private TrusperFriendAdapter fbTrusperFriendAdapter;
    private String[] tabnames = {"tab1", "tab2", "tab3"};
    private TabHost mTabHost;
    private boolean shownRequestDialog = true;
    private boolean isMore = true;
    /**
     * Chooses request type 0 (Facebook user) or 1 in add and cancel calls, and the Facebook or
     * Trusper list in getValue.
     */
    protected boolean isFaceBookUser;

    private TextView findFacebookFriendOnTrusperFacebook;
    private TextView findFacebookFriendOnTrusperConnect;

    private ImageView facebookButton1;
    private ContactsDialog noContactsDialog;
    private FrameLayout invite_facebook;
    private Drawable facebookIcon;
    private boolean wasNotFBUserList = true;

    private TrusperFriendAdapter trusperFriendAdapter;
    private FaceBookFriendAdapter facebookFriendAdapter;
    /**
     * Keys passed to TrusperUtils.saveLastTime when an existing adapter is refreshed instead of
     * created.
     */
    private String refKey = "lv_trusper";
    private String refFaceKey = "lv_facebook";
    private ListView lv_trusper;
    private ListView lv_facebook;

    private View view_oper;

    private TextView search_trusper_friend_Hint;
    private View trusper_tips3;
    private EditTextDel trusper_friend_inputEd;
    /**
     * Stays true until the first successful Trusper load, which takes the trusperFriendTemp
     * snapshot.
     */
    private boolean isfrist = true;

    private ConstractsCallBackAdd callTrusperBackAdd;
    private ConstractsCallBackAdd callFaceBookBackAdd;
    private UserSafetyService userSafetyService_postAddFriendOrFbList;
    private boolean isInit = true;
    private UserSafetyService userSafetyService_userInfos;
    private UserSafetyService userSafetyService_trusperUserLister;
    private View facebook_tips2;
    private View facebook_tips3;
    private View friend_cancle;
    private InputMethodManager imm;
    /**
     * First successful unfiltered result, shown again when the search box is cleared.
     */
    private List<UserData> trusperFriendTemp;
    /**
     * Last submitted search text. Null or empty means the unfiltered listing; the key listener
     * compares against it to skip resubmitting the same query.
     */
    private String trusper_friend_keys;

    /**
     * user for select contact
     */
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private EditTextDel contact_friend_inputEd;
    private TextView search_contact_friend_Hint;
    private Button method_1;
    private Button method_2;

    private ConstractsCallBackAdd callContactBackAdd;
    private String contact_friend_keys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics event is logged before any layout or base-class work.
        GlobalAnalytics.getInstance().log("FIND_FRIENDS_ON_TRUSPER");
        // The layout is inflated before super.onCreate, so any findViewById made during the base
        // class's creation resolves against it.
        setContentView(R.layout.add_frient_tab_trusper);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.comment_title_text);
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        invite_facebook = (FrameLayout) findViewById(R.id.find_facebook_friend_on_trusper);
        right.setVisibility(View.GONE);
        title.setText(R.string.find_friend);

        facebookIcon = getResources().getDrawable(R.drawable.facebook);

        findFacebookFriendOnTrusperFacebook = (TextView) findViewById(R.id.find_facebook_friend_on_trusper_facebook);

        findFacebookFriendOnTrusperConnect = (TextView) findViewById(R.id.find_facebook_friend_on_trusper_connect);
        // The "connect" prompt shows only when no Facebook session is logged in.
        if (TaFacebookUtils.getInstance().isLoggedIn()) {
            findFacebookFriendOnTrusperConnect.setVisibility(View.GONE);
        } else {
            findFacebookFriendOnTrusperConnect.setVisibility(View.VISIBLE);
        }

        // Builds the Trusper list and starts its first fetch, so results load as soon as the views
        // are bound.
        initTabTwo();
    }

    private void initTabTwo() {

        // The text argument is the row's current friend status. Empty, or anything other than "a",
        // sends a request; "a" marks a pending request, so a tap cancels it. Example: status "a"
        // goes to unFriendPendingOrFbList, becomes "" and the row redraws as addable.
        callTrusperBackAdd = new ConstractsCallBackAdd() {
            @Override
            public void onClick(View v, String text, int position, Object object) {
                UserData userData = (UserData) object;
                if (TextUtils.isEmpty(text)) {//add
                    addFriends(position, userData);
                } else {
                    if (text.equalsIgnoreCase("a")) {//pending
                        // Same type mapping as addFriends: 0 for Facebook users, 1 otherwise.
                        if (isFaceBookUser) {
                            unFriendPendingOrFbList(userData.getUserId(), 0);
                        } else {
                            unFriendPendingOrFbList(userData.getUserId(), 1);
                        }
                        // The row changes immediately. The request's Handler does not check the
                        // outcome, so nothing reverts this status.
                        userData.setFriendStatus("");
                        trusperFriendAdapter.getList().set(position, userData);
                        trusperFriendAdapter.notifyDataSetChanged();
                    } else {//add
                        addFriends(position, userData);
                    }
                }

            }

            @Override
            public void onClick(View v, Long id, int position, String nick) {
            }

            // Sends the request, then marks the row "a" so the next tap takes the cancel branch.
            private void addFriends(int position, UserData userData) {
                if (isFaceBookUser) {
                    postAddFriendOrFbList(userData.getUserId(), 0);
                } else {
                    postAddFriendOrFbList(userData.getUserId(), 1);
                }
                userData.setFriendStatus("a");
                trusperFriendAdapter.getList().set(position, userData);
                trusperFriendAdapter.notifyDataSetChanged();
            }
        };

        lv_trusper = (ListView) findViewById(R.id.lv_trusper);
        search_trusper_friend_Hint = (TextView) findViewById(R.id.search_hint);
        trusper_friend_inputEd = (EditTextDel) findViewById(R.id.search_i);
        trusper_friend_inputEd.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Shared by every listener here to hide the soft keyboard.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Created once, starting with userDataList, which is still null before the first fetch;
        // rows arrive later through addList in the response handler.
        if (trusperFriendAdapter == null) {
            trusperFriendAdapter = new TrusperFriendAdapter(FindFriendsOnTrusperActivity.this, userDataList);
            lv_trusper.setAdapter(trusperFriendAdapter);
            trusperFriendAdapter.setCallback(callTrusperBackAdd);
        }
        getTrusperUserList();


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        invite_facebook.setOnClickListener(this);

        // Key releases submit searches, text changes hide the hint, and list touches hide the
        // keyboard.
        trusper_friend_inputEd.setTextChangeListner(textChangerListener);
        trusper_friend_inputEd.setOnKeyListener(keyListener);

        lv_trusper.setOnTouchListener(touchListener);

        // Forwards the event to the field's own onTouchEvent before reading its isClean flag. Only
        // with an active query and the flag set does it hide the keyboard, reset the flag, forget
        // the query and show trusperFriendTemp again. Returning false lets normal touch handling
        // continue.
        trusper_friend_inputEd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                trusper_friend_inputEd.onTouchEvent(event);
                if (TextUtils.isEmpty(trusper_friend_keys)) {
                    return false;
                }
                if (trusper_friend_inputEd.isClean) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    trusper_friend_inputEd.setIsClean(false);
                    trusper_friend_keys = "";
                    // Restores the saved first page without another network request.
                    trusperFriendAdapter.addList(trusperFriendTemp);
                    trusperFriendAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

    }

    /**
     * The hint is hidden on any text change and is not shown again here.
     */
    EditTextDel.TextChangerListener textChangerListener = new EditTextDel.TextChangerListener() {
        @Override
        public void onTextChanger() {
            search_trusper_friend_Hint.setVisibility(View.GONE);

        }
    };

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only the key release triggers a search. The press is ignored and passed on.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Text is read on release, so a query typed just before Enter is included.
                String keys = trusper_friend_inputEd.getText().toString();
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // A repeated query does nothing. A new one empties the accumulated results, so
                    // getTrusperUserList sends no "s" offset. Returning true consumes the Enter
                    // release; other keys return false.
                    if (!keys.equals(trusper_friend_keys)) {
                        if (userDataList != null) {
                            userDataList.clear();
                        }
                        trusper_friend_keys = keys;
                        getTrusperUserList();
                    }
                    return true;
                }
            }
            return false;
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Shared listener that only hides the keyboard for the two lists. It returns false so
            // scrolling and item clicks still proceed.
            if (v == lv_trusper || v == sortListView) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;

            case R.id.find_facebook_friend_on_trusper:
                // The progress overlay stays up until the permissions report answers.
                TrusperUtils.showEmptyProgress(FindFriendsOnTrusperActivity.this);
                // Fetches Facebook user data. On success it hides the connect prompt and reports
                // the Graph request's access token through postReportPermissions. That handler
                // dismisses progress and opens FindFacebookFriendsOnTrusperActivity whatever
                // msg.what is.
                TaFacebookUtils.getInstance().getUserDataFromFacebook(this, new TaFacebookUtils.TaFBFetchUserDataResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject user, GraphResponse graphResponse) {
                        findFacebookFriendOnTrusperConnect.setVisibility(View.GONE);
                        new UserSafetyService(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                TrusperUtils.dismissProgress();

                                Intent friendsIntent = new Intent(getActivity(), FindFacebookFriendsOnTrusperActivity.class);
                                startActivity(friendsIntent);
                            }
                        }).postReportPermissions(graphResponse.getRequest().getAccessToken().getToken());
                    }

                    @Override
                    public void onError(String errorMsg, FacebookException e) {

                    }
                });
                        break;

                    case R.id.invite:

                        // invite() only builds its parameter bundle.
                        invite();

                        break;

                    case R.id.friend_cancle:
                        view_oper.setVisibility(View.GONE);
                        break;
                    case R.id.comment_title_right:
                        // Opens a chooser to share the app's share URL as plain text, in a new
                        // task.
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                "Check out this cool app!");
                        intent.putExtra(Intent.EXTRA_TEXT, TrusperUtils.getShareUrl(getContext()));
                        intent.putExtra(Intent.EXTRA_EMAIL, "sdfdsf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType("text/plain");

                        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));
                        break;

                    default:
                        break;
                }
    }


    /**
     * Builds Facebook app-request parameters, with "to" set to the selected uids as a
     * comma-separated list.
     */
    private void invite() {
        Bundle params = new Bundle();

        params.putString("title", "Sampleapp");
        params.putString("message", "Welcome to Sampleapp. You can thank me later :)");
        params.putString("notification_text", "Welcome to Sampleapp. You can thank me later :)");
        params.putString("link", "http://d.example");

        StringBuffer reqIds = new StringBuffer();
        // Each uid is followed by a comma, and the trailing one is cut below.
        for (int i = 0; i < fbuserSelected.size(); i++) {
            reqIds.append(fbuserSelected.get(i).getUid());
            reqIds.append(",");
        }
        // Example: uids 11 and 22 build "11,22,", and subSequence(0, length - 1) gives "11,22".
        // Needs at least one selected entry, since an empty buffer gives an end index of -1.
        params.putString("to", reqIds.toString().subSequence(0, reqIds.toString().length() - 1).toString());

    }


    /**
     * Loads the Facebook-linked Trusper list for Facebook users, otherwise the general Trusper
     * list.
     */
    private void getValue() {

        if (isFaceBookUser) {

            getTrusperFBUserList();

        } else {
            getTrusperUserList();

        }


    }


    /**
     * Creates the adapter on the first call. Later calls only notify it and record the refresh
     * time under refKey. The first creation sets no callback and saves no time.
     */
    private void showTrusperListView() {
        if (trusperFriendAdapter == null) {
            trusperFriendAdapter = new TrusperFriendAdapter(FindFriendsOnTrusperActivity.this, userDataList);
            lv_trusper.setAdapter(trusperFriendAdapter);
        } else {
            trusperFriendAdapter.notifyDataSetChanged();
            TrusperUtils.saveLastTime(refKey);
        }
    }

    /**
     * Same pattern for the Facebook list, also attaching callFaceBookBackAdd. Both branches clear
     * isLoadingFaceBook.
     */
    private void showFaceBookListView() {
        if (facebookFriendAdapter == null) {
            facebookFriendAdapter = new FaceBookFriendAdapter(FindFriendsOnTrusperActivity.this, fbuserModeList);
            lv_facebook.setAdapter(facebookFriendAdapter);
            facebookFriendAdapter.setCallback(callFaceBookBackAdd);
        } else {
            facebookFriendAdapter.notifyDataSetChanged();
            TrusperUtils.saveLastTime(refFaceKey);
        }
        isLoadingFaceBook = false;
    }


    /**
     * 查找trusper好友
     */
    private void getTrusperUserList() {
        // Shown here; the handler dismisses it for success and failure alike.
        TrusperUtils.showEmptyProgress(getActivity());

        userSafetyService_trusperUserLister = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On success the service's list is appended to userDataList, and the whole
                // accumulated list is handed to the adapter.
                if (msg.what == Constants.RESPONSE_SUCCESS) {

                    if (userSafetyService_trusperUserLister.userDataList != null) {
                        if (userDataList == null) {
                            userDataList = new ArrayList<UserData>();
                        }

                        userDataList.addAll(userSafetyService_trusperUserLister.userDataList);

                        trusperFriendAdapter.addList(userDataList);
                        trusperFriendAdapter.notifyDataSetChanged();

                        // Only the first successful response is snapshotted. It is the service's
                        // own list, not the accumulated copy.
                        if (isfrist) {
                            isfrist = false;
                            trusperFriendTemp = userSafetyService_trusperUserLister.userDataList;
                        }

                    } else {
                        // A null result or a failed call drops userDataList, so the next request
                        // sends no offset.
                        userDataList = null;
                    }

                } else {
                    userDataList = null;
                }
                TrusperUtils.dismissProgress();


            }
        });

        // Page size comes from the inherited pageSize, the query goes in "q", and the count
        // already loaded goes in "s". Example: query "ann" with 20 rows loaded sends n=pageSize,
        // q=ann, s=20.
        Map<String, String> params = new HashMap<>();

        params.put("n", pageSize + "");

        if (!TextUtils.isEmpty(trusper_friend_keys)) {
            params.put("q", trusper_friend_keys);
        }
        if (userDataList != null && userDataList.size() > 0) {
            params.put("s", userDataList.size() + "");
        }

        // Without a query, the accumulated list is discarded and only n=100 is sent, so the
        // unfiltered path never pages. With a query, getUserSearchList receives every parameter
        // built above.
        if (TextUtils.isEmpty(trusper_friend_keys)) {
            userDataList = new ArrayList<>();
            params.clear();
            params.put("n", "100");
            userSafetyService_trusperUserLister.getTrusperUserList(params);
        } else {
            userSafetyService_trusperUserLister.getUserSearchList(params);
        }
    }

    /**
     * 加在facebook好友
     */
    private void getTrusperFBUserList() {
        // No progress is shown here, though the handler dismisses it. Results append to
        // fbTrusperUserDataList, and the adapter for lv_facebook is created lazily on the first
        // response.
        userSafetyService_FBUser = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.RESPONSE_SUCCESS) {
                    if (userSafetyService_FBUser.userDataList != null) {
                        if (fbTrusperUserDataList == null) {
                            fbTrusperUserDataList = new ArrayList<UserData>();
                        }

                        fbTrusperUserDataList.addAll(userSafetyService_FBUser.userDataList);

                    } else {
                        fbTrusperUserDataList = null;
                    }
                    // The Flurry event is logged only for successful responses, even when the list
                    // is null.
                    FlurryAgent.logEvent("AddFBFriendsInTrusper");
                } else {
                    fbTrusperUserDataList = null;

                }

                TrusperUtils.dismissProgress();
                // The first response creates the adapter around the list as it is then. Later
                // responses only notify it and save the refresh time under refFaceKey.
                if (fbTrusperFriendAdapter == null) {
                    fbTrusperFriendAdapter = new TrusperFriendAdapter(getContext(), fbTrusperUserDataList);
                    lv_facebook.setAdapter(fbTrusperFriendAdapter);
                    fbTrusperFriendAdapter.setCallback(callFaceBookBackAdd);
                } else {
                    fbTrusperFriendAdapter.notifyDataSetChanged();
                    TrusperUtils.saveLastTime(refFaceKey);
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        // A fixed 100 rows with no offset, so every call asks for the same first block.
        params.put("n", "100");
        userSafetyService_FBUser.getTrusperFBUserList(params);
    }

    /**
     * type: 0 facebook user, 1 other
     */
    private void postAddFriendOrFbList(long userId, int type) {
        // Analytics records the target user and the source screen before the request is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("User ID", userId + "");
        params.put("From", "Find Friend");
        GlobalAnalytics.getInstance().log("SEND_FRIEND_REQUEST", params);
        // The handler reads the result code but acts on nothing; the caller has already updated
        // the row.
        userSafetyService_postAddFriendOrFbList = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            }
        });
        userSafetyService_postAddFriendOrFbList.postAddFriendOrFbList(userId, type);
    }

    private void unFriendPendingOrFbList(long userId, int type) {
        // Reuses the same field as postAddFriendOrFbList, replacing any earlier service instance.
        userSafetyService_postAddFriendOrFbList = new UserSafetyService(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            }
        });
        userSafetyService_postAddFriendOrFbList.unFriendPendingOrFbList(userId, type);
    }



    private void inviteFaceBookFriend() {
        // The invite row is visible only while at least one Facebook user is selected.
        if (fbuserSelected == null || fbuserSelected.size() == 0) {
            invite_facebook.setVisibility(View.GONE);
        } else {
            invite_facebook.setVisibility(View.VISIBLE);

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
}
