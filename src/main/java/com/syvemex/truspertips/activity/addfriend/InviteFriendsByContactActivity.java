/*
 * Lets the user invite a phone-book contact by SMS or email, either as a plain invitation or, when
 * the intent flags it, as an invitation to one group whose link is fetched from the server and
 * cached. onCreate reads the extras, initView requests the user's profile and builds the
 * letter-indexed contact list, and setEvent wires the search box, the list and the buttons.
 * Tapping a contact loads that contact's phones and emails into the shared phones and email
 * fields; pickMessage or pickEmail then sends to the single address or opens a chooser, and clears
 * the list after a direct send. The same class also holds server-backed friend lists whose rows
 * switch between add and unfriend through a status of "a" or empty.
 */
package com.syvemex.truspertips.activity.addfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cqut.sortlistview.ConstractsCallBackAdd;
import cn.cqut.sortlistview.ContactsUtils;
import cn.cqut.sortlistview.SideBar;
import cn.cqut.sortlistview.SortAdapter;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.addfriend.FaceBookFriendAdapter;
import com.syvemex.truspertips.adpater.addfriend.TrusperFriendAdapter;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.FBUserModel;
import com.syvemex.truspertips.model.UserModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MessageUtils;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.EditTextDel;
import com.syvemex.truspertips.widget.dialog.ContactsDialog;
import com.syvemex.truspertips.widget.popupWindows.ChooseEmailPhonesPopupWindows;
import com.syvemex.truspertips.widget.pulltorefresh.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请电话本好友
 */
public class InviteFriendsByContactActivity extends BasicActivity implements View.OnClickListener
{

    /**
     * Header views; initView hides the right button, but onClick still handles it with a
     * plain-text share chooser.
     */
    private TextView title;
    private ImageButton back;
    private ImageButton right;

    private String[] tabnames = new String[] { "tab1", "tab2", "tab3" };
    private ImageView facebookButton1;
    private boolean shownRequestDialog = true;

    private Button invite_facebook;
    private ListView lv_facebook;
    private FaceBookFriendAdapter facebookFriendAdapter;
    private TrusperFriendAdapter trusperFriendAdapter;
    private ListView lv_trusper;
    /**
     * Row callbacks for the FaceBook-matched list and the searchable user list. Both are built in
     * initPublic and toggle a row between the add and unfriend requests.
     */
    private ConstractsCallBackAdd callFaceBookBackAdd;
    private ConstractsCallBackAdd callTrusperBackAdd;
    private EditTextDel contact_friend_inputEd;
    private EditTextDel trusper_friend_inputEd;
    private TextView search_contact_friend_Hint;
    private TextView search_trusper_friend_Hint;
    private TrusperFriendAdapter fbTrusperFriendAdapter;
    private View facebook_tips2;
    private View facebook_tips3;
    private View trusper_tips3;
    private InputMethodManager imm;
    /**
     * Last submitted search texts. A new search runs only when the typed text differs from the
     * stored one, so pressing Enter again on the same text does nothing.
     */
    private String contact_friend_keys;
    private String trusper_friend_keys;
    /**
     * Set once, from the first non-null page that getTrusperUserList receives while isFrist is
     * still true.
     */
    private List<UserData> trusperFriendTemp;
    protected List<UserData> userDataList;
    protected ArrayList<FBUserModel> fbuserModeList;
    protected List<FBUserModel> fbuserSelected;
    protected List<UserData> fbTrusperUserDataList;
    private boolean isMore = true;
    /**
     * Starts true and is cleared by initTrusperUserInfos, so the switch to the FaceBook-user list
     * forces exactly one reload.
     */
    private boolean wasNotFBUserList = true;
    protected boolean isFaceBookUser;
    /**
     * Keys under which TrusperUtils.saveLastTime records a list refresh; refFaceKey is shared by
     * both FaceBook list views.
     */
    private String refKey = "lv_trusper";
    private boolean isLoadingFaceBook;
    private String refFaceKey = "lv_facebook";
    private boolean isFrist = true;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ContactsDialog noContactsDialog;

    private Button method_1;
    private Button method_2;
    private View friend_cancle;
    /**
     * Addresses of the contact last tapped or opened in the method panel. pickMessage and
     * pickEmail read them and reset them to null after a direct send.
     */
    private List<String> phones;
    private List<String> email;
    private View view_oper;
    private ConstractsCallBackAdd callContactBackAdd;
    /**
     * Each request for a group invite link creates a new service, and the field keeps the latest
     * one.
     */
    private GroupService inviteMemberViaMessageGroupService;
    private GroupService inviteMemberFromContactGroupService;

    /**
     * Read from the "CONTACT_TYPE" extra and compared case-insensitively: "EMAIL" selects the
     * email flow, while "SMS" and any other value select the message flow.
     */
    private String contactType;
    /**
     * Both hooks return this activity, so the helpers that take an Activity or a Context receive
     * the same object.
     */
    @Override
    protected Activity getActivity()
    {
        return this;
    }

    @Override
    protected Context getContext()
    {
        return this;
    }

    // 判断是这个activity是否是针对群组成员邀请，还是用户个人邀请
    private boolean isGroupInviteMember;
    // 如果是群组成员邀请，这里传入操作的群组
    private GroupData groupData;
    // 如果是群组成员邀请，这里是群组的邀请链接
    private String inviteToGroupUrl;
    /**
     * The extras and the layout are set before super.onCreate runs. groupData is used by the group
     * paths only, which dereference it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
         isGroupInviteMember = getIntent().getBooleanExtra(Constants.INTENT_INVITE_MEMBER_TO_GROUP, false);
         groupData = getIntent().getParcelableExtra(Constants.INTENT_GROUP);  
         // The intent must carry "CONTACT_TYPE": the value is lower-cased on the next lines, so a
         // missing extra throws there.
         contactType = getIntent().getStringExtra("CONTACT_TYPE");

        // Logs the screen view with the channel in lower case, so "EMAIL" is logged as "email".
        Map<String, String> param = new HashMap<>();
        param.put("type", contactType.toLowerCase());
        GlobalAnalytics.getInstance().log("ADD_FRIENDS_CONTACT", param);
        setContentView(R.layout.add_frient_tab_contacts);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData()
    {

    }

    /**
     * Finds the header views, starts the profile request, then builds the contact list. userData
     * stays null until the profile response arrives.
     */
    @Override
    protected void initView()
    {
        title = (TextView)findViewById(R.id.comment_title_text);
        back = (ImageButton)findViewById(R.id.comment_title_left);
        right = (ImageButton)findViewById(R.id.comment_title_right);
        right.setVisibility(View.GONE);
        title.setText(R.string.invite_friends);
        getUserInfo();
        initTabThree();
    }

    /**
     * Builds three callbacks and starts the FaceBook-matched list request. For a user row, an
     * empty status sends an add request, "a" in any case sends an unfriend request, and any other
     * status adds. The type argument is 0 when isFaceBookUser is set and 1 otherwise.
     */
    private void initPublic()
    {//获取推什邮del所有好友列表
        getTrusperFBUserList();
        callFaceBookBackAdd = new ConstractsCallBackAdd() {
            @Override
            public void onClick(View view, String phoneSize, int postion, Object targetObject) {
                // targetObject must be the row's UserData; any other type throws
                // ClassCastException here.
                UserData data = (UserData)targetObject;
               if(TextUtils.isEmpty(phoneSize)) {
                    addFriends(postion, data);
                } else {
                    // Example: status "A" matches "a", so an unfriend request is sent and the
                    // row's status is reset to "", which makes the next tap an add.
                    if(phoneSize.equalsIgnoreCase("a")) {
                        //UNFiend
                        if(isFaceBookUser){
                            unFriendPendingOrFbList(data.getUserId(),0);
                        }else{
                            unFriendPendingOrFbList(data.getUserId(),1);
                        }
                        data.setFriendStatus("");
                        // Writes the changed item back at its position in the adapter's own list
                        // and redraws it.
                        fbTrusperFriendAdapter.getList().set(postion, data);
                        fbTrusperFriendAdapter.notifyDataSetChanged();
                    }else {
                        addFriends(postion, data);
                    }

                }
            }
            private void addFriends(int postion,UserData data){

                if(isFaceBookUser){
                    postAddFriendOrFbList(data.getUserId(),0);
                }else{
                    postAddFriendOrFbList(data.getUserId(),1);
                }
                // The status is set before the server answers. The request handler ignores the
                // reply, so the row keeps "a" whatever the outcome.
                data.setFriendStatus("a");
                fbTrusperFriendAdapter.getList().set(postion, data);
                fbTrusperFriendAdapter.notifyDataSetChanged();

            }

            @Override
            public void onClick(View view, Long phoneSize, int postion,String targetObject) {
            }
        };
        // This contact callback only reacts to a non-null id, and opens the email flow with
        // whatever email list is already in the field. initTabThree later replaces it with a
        // version that loads the contact's addresses first.
        callContactBackAdd = new ConstractsCallBackAdd() {
            @Override
            public void onClick(View view, Long phoneSize, int postion, String targetObject) {
                if (phoneSize != null) {
                    pickEmail(view);
               }
            }
            @Override
            public void onClick(View view, String phoneSize, int postion, Object targetObject) {

            }
        };
        // Same add and unfriend toggle as the FaceBook callback, but it updates
        // trusperFriendAdapter.
        callTrusperBackAdd=new ConstractsCallBackAdd() {//获取trusper推什邮del好友列表

            @Override
            public void onClick(View view, String  phoneSize, int postion,Object targetObject) {
                UserData data = (UserData)targetObject;
                if(TextUtils.isEmpty(phoneSize)) {
                    addFriends(postion, data);
                } else {
                    if(phoneSize.equalsIgnoreCase("a")) {
                        //UNFiend
                        if(isFaceBookUser){
                            unFriendPendingOrFbList(data.getUserId(),0);
                        }else{
                            unFriendPendingOrFbList(data.getUserId(),1);
                        }
                        data.setFriendStatus("");
                        trusperFriendAdapter.getList().set(postion, data);
                        trusperFriendAdapter.notifyDataSetChanged();
                    }else {
                        addFriends(postion, data);
                    }

                }
            }

            private void addFriends(int postion,UserData data){

                if(isFaceBookUser){
                    postAddFriendOrFbList(data.getUserId(),0);
                }else{
                    postAddFriendOrFbList(data.getUserId(),1);
                }
                data.setFriendStatus("a");
                trusperFriendAdapter.getList().set(postion, data);
                trusperFriendAdapter.notifyDataSetChanged();

            }
            @Override
            public void onClick(View view, Long phoneSize, int postion,String targetObject) {
            }
        };

    }

    /**
     * 进入选择拨打方式
     * 
     * @param id 联系人id
     */
    private void showOperMethod(Long id)
    {
        view_oper.setVisibility(View.VISIBLE);
        phones = ContactsUtils.getInstance(getContext()).getContactsPhones(id + "");
        email = ContactsUtils.getInstance(getContext()).getContactsEmailss(id + "");
        if (phones == null || phones.size() == 0)
        {
            method_2.setClickable(false);
            method_2.setEnabled(false);
            method_2.setTextColor(Color.rgb(165, 165, 165));
        }
        else
        {
            method_2.setClickable(true);
            method_2.setEnabled(true);
            method_2.setTextColor(Color.rgb(64, 195, 84));
        }
        if (email == null || email.size() == 0)
        {
            method_1.setClickable(false);
            method_1.setEnabled(false);
            method_1.setTextColor(Color.rgb(165, 165, 165));
        }
        else
        {
            method_1.setClickable(true);
            method_1.setEnabled(true);
            method_1.setTextColor(Color.rgb(74, 163, 254));
        }

    }

    /**
     * Creates the empty selection list that invite and inviteFaceBookFriend read, and finds the
     * FaceBook views; lv_facebook must be found before getTrusperFBUserList binds its adapter.
     */
    private void initTabOne()
    {
        fbuserSelected = new ArrayList<FBUserModel>();
        invite_facebook = (Button)findViewById(R.id.invite);
        lv_facebook = (ListView)findViewById(R.id.lv_facebook);
    }

    /**
     * The adapter is created only once, with the callback attached, before the first page is
     * requested. getTrusperUserList's handler calls trusperFriendAdapter directly.
     */
    private void initTabTwo()
    {
        lv_trusper = (ListView)findViewById(R.id.lv_trusper);
        search_trusper_friend_Hint = (TextView)findViewById(R.id.search_hint);
        trusper_friend_inputEd = (EditTextDel)findViewById(R.id.search_i);
        trusper_friend_inputEd.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (trusperFriendAdapter == null)
        {
            trusperFriendAdapter = new TrusperFriendAdapter(this, userDataList);
            lv_trusper.setAdapter(trusperFriendAdapter);
            trusperFriendAdapter.setCallback(callTrusperBackAdd);
        }
        getTrusperUserList();
    }

    /**
     * Builds the contact list: the adapter variant depends on contactType, a side bar jumps to a
     * letter, and the row callback dispatches to the chosen channel.
     */
    private void initTabThree()
    {
        search_contact_friend_Hint = (TextView)findViewById(R.id.search_contact_hint);
        contact_friend_inputEd = (EditTextDel)findViewById(R.id.search_contact_i);
        contact_friend_inputEd.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view_oper = findViewById(R.id.view_oper);
        friend_cancle = findViewById(R.id.friend_cancle);
        method_1 = (Button)findViewById(R.id.method_1);
        method_2 = (Button)findViewById(R.id.method_2);
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // "EMAIL" uses the three-argument SortAdapter constructor. "SMS" and every other value use
        // the same two-argument one.
        if (contactType.equalsIgnoreCase("EMAIL")) {
            adapter = new SortAdapter(this, false, true);
        } else if (contactType.equalsIgnoreCase("SMS")) {
            adapter = new SortAdapter(this, false);
        } else {
            adapter = new SortAdapter(this, false);
        }

        sideBar = (SideBar)findViewById(R.id.sidrbar);
        dialog = (TextView)findViewById(R.id.dialog);
        // The side bar shows the touched letter in the dialog text view.
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1)
                {
                    sortListView.setSelection(position);
                }
            }
        });

        // The side-bar listener set above reads sortListView only when a letter is touched, so it
        // is assigned here before any touch can happen.
        sortListView = (ListView)findViewById(R.id.lv_contacts);
        sortListView.setAdapter(adapter);
        callContactBackAdd = new ConstractsCallBackAdd() {

            @Override
            public void onClick(View view, Long id, int position, String phoneSize) {
                if (id != null) {
                    email = ContactsUtils.getInstance(getContext()).getContactsEmailss(id + "");
                    phones = ContactsUtils.getInstance(getContext()).getContactsPhones(id + "");
                    if (contactType.equalsIgnoreCase("EMAIL")) {
                        pickEmail(view);
                    } else if (contactType.equalsIgnoreCase("SMS")) {
                        pickMessage(view);
                    } else {
                        pickMessage(view);
                    }

                    Map<String, String> param = new HashMap<>();
                    param.put("type", contactType.toLowerCase());
                    GlobalAnalytics.getInstance().log("ADD_FRIENDS_CONTACT_INVITE_BUTTON_CLICKED", param);
                }
            }

            @Override
            public void onClick(View view, String s, int position, Object targetObject) {

            }


        };
        // Attaches the dispatch callback to the adapter, then initialises it with the context.
        adapter.setCallback(callContactBackAdd);
        adapter.initDefault(getContext(), false);

        // Requests a redraw when the adapter's list is null or empty.
        if (adapter == null || (adapter != null && adapter.getList() == null) || adapter.getList().size() == 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 监听输入
     */
    EditTextDel.TextChangerListener textChangerListener = new EditTextDel.TextChangerListener()
    {

        @Override
        public void onTextChanger()
        {
            search_contact_friend_Hint.setVisibility(View.GONE);
        }
    };

    /**
     * 搜索好友
     */
    View.OnKeyListener keyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                String s = trusper_friend_inputEd.getText().toString();
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    if (imm.isActive())
                    {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if (!s.equals(trusper_friend_keys))
                    {
                        if(userDataList!=null){
                            userDataList.clear();
                        }
                        trusper_friend_keys = s;
                        getTrusperUserList();
                    }
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * 搜索联系人
     */
    View.OnKeyListener keyListener_contact = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                String s = contact_friend_inputEd.getText().toString();
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER&&!TextUtils.isEmpty(s))
                {
                    if (imm.isActive())
                    {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if (!s.equals(contact_friend_keys))
                    {
                        contact_friend_keys = s;
                        adapter.filterData(s);
                    }
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Pull-down drops the loaded rows and reloads from the start. Pull-up keeps them, so a search
     * request sends their count as the offset.
     */
    PullRefreshListView.OnRefreshListener refreshLisener = new PullRefreshListView.OnRefreshListener()
    {
        @Override
        public void onPullDownToRefresh(ListView view)
        {
            if(userDataList!=null){
                userDataList.clear();
            }
            getValue();
        }

        @Override
        public void onPullUpToRefresh(ListView view)
        {
            getValue();
        }
    };

    /**
     * Wires the click, key, text and touch listeners. touchListener is a field initialised when
     * the object is constructed, so it already exists when it is attached here.
     */
    @Override
    protected void setEvent()
    {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        method_1.setOnClickListener(this);
        method_2.setOnClickListener(this);
        contact_friend_inputEd.setTextChangeListner(textChangerListener);
        contact_friend_inputEd.setOnKeyListener(keyListener_contact);
        sortListView.setOnTouchListener(touchListener);

        // Passes the touch to the widget first, so isClean is read after the widget has handled
        // the event. When a filter is active and the clear flag is set, it hides the keyboard,
        // resets the flag and removes the filter with "". It returns false, so normal touch
        // handling continues.
        contact_friend_inputEd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                contact_friend_inputEd.onTouchEvent(event);
               if (TextUtils.isEmpty(contact_friend_keys))
                {
                    return false;
                }
                if (contact_friend_inputEd.isClean)
                {
                    if (imm.isActive())
                    {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    contact_friend_inputEd.setIsClean(false);
                    contact_friend_keys = "";
                    adapter.filterData("");
                }
                return false;
            }
        });
    }

    /**
     * 触摸监听键盘消失
     */
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (v == lv_trusper || v == sortListView)
            {
                if (imm.isActive())
                {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return false;
        }
    };

    /**
     * Routes the header, method-panel and invite buttons by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.comment_title_right:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this cool app!");
                sendIntent.putExtra(Intent.EXTRA_TEXT, TrusperUtils.getShareUrl(getContext()));
                sendIntent.putExtra(Intent.EXTRA_EMAIL, "sdfdsf");
                // The chooser is started with FLAG_ACTIVITY_NEW_TASK set on the share intent.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));
                break;
            case R.id.invite:
                invite();
                break;

            case R.id.method_1:
                pickEmail(view);
                break;
            case R.id.method_2:
                pickMessage(view);
                break;

            case R.id.friend_cancle:
                view_oper.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Outside a group invite, it sends the add_friends_sms text followed by the share URL. For a
     * group, it uses the cached link, or fetches it once behind a progress dialog, caches it and
     * then sends. A non-success reply only closes the progress dialog, and no message is sent.
     */
    private void processInviteGroupMemberMessage(final  String phone){
        if (!isGroupInviteMember) {
            // 普通的分享
            String eventLink = TrusperUtils.getShareUrl(getContext());
            String info = getResources().getText(R.string.add_friends_sms) + eventLink ;
            MessageUtils.sendMessage(getContext(), phone, info);
        } else {
            // 邀请好友加入群组的逻辑
            if (!TextUtils.isEmpty(inviteToGroupUrl)) {
                sendInviteGroupMemberMessage(phone);
            } else {
                inviteMemberViaMessageGroupService = new GroupService(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The progress dialog is closed whatever the reply code, before the result
                        // is checked.
                        TrusperUtils.dismissProgress();
                        switch (msg.what) {
                            case Constants.RESPONSE_SUCCESS:
                                inviteToGroupUrl = msg.obj.toString();
                                sendInviteGroupMemberMessage(phone);
                                break;
                        }
                    }
                });
                TrusperUtils.showEmptyProgress(this);
                inviteMemberViaMessageGroupService.getGroupInviteLink(groupData.getId(), false);
            }

        }
    }
    /**
     * Fills the SMS template by replacing USERNAME, GROUP_NAME and LINK. The group name is wrapped
     * in double quotes, so a group named Hiking appears as "Hiking". inviteToGroupUrl must already
     * be set.
     */
    private void sendInviteGroupMemberMessage(String phone) {
        Map<String, String> param = new HashMap<>();
        param.put("Group ID", groupData.getId() + "");
        param.put("Chanel", "Message");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND_TO_GROUP", param);
        String formatStr = getResources().getString(R.string.invite_friend_to_group_sms);
        String info = formatStr.replace("USERNAME", TrusperUtils.getUserInfo(this).getFullName())
                .replace("GROUP_NAME", "\"" + groupData.getName() + "\"").replace("LINK", inviteToGroupUrl);
        MessageUtils.sendMessage(getContext(), phone, info);
        // Clears the phone list once the group message has been handed off.
        phones = null;
    }

    /**
     * Exactly one phone sends at once: outside a group it sends the text from the
     * INTENT_TEXT_CONTENT extra, and for a group it takes the group path. Any other count,
     * including a null or empty list, opens a chooser fed with the same list, whose non-group text
     * is add_friends_sms plus the share URL. The analytics events are logged on every call, even
     * before the user chooses a number.
     */
    private void pickMessage(View view)
    {
        view_oper.setVisibility(View.GONE);
        // Computed up front and final because the chooser callback captures it.
        final String eventLink = TrusperUtils.getShareUrl(getContext());
        if (phones != null && phones.size() == 1) {
            if (!isGroupInviteMember) {
                String info = getIntent().getStringExtra(Constants.INTENT_TEXT_CONTENT);
                MessageUtils.sendMessage(getContext(), phones.get(0), info);

            } else {
                processInviteGroupMemberMessage(phones.get(0));
            }
            phones = null;
        } else {
            ChooseEmailPhonesPopupWindows findPassword = new ChooseEmailPhonesPopupWindows(
                    InviteFriendsByContactActivity.this, new ChooseEmailPhonesPopupWindows.ChooseBack() {
                @Override
                public void choose(String phone) {
                    if (!isGroupInviteMember) {
                        String info = getResources().getText(R.string.add_friends_sms) + eventLink ;
                        MessageUtils.sendMessage(getContext(), phone, info);
                    } else {
                        // handler for invite group member
                        processInviteGroupMemberMessage(phone);
                    }
                    phones = null;
                }
            });
            findPassword.setDatas(phones);
            findPassword.setText("Choose a Phone Number");
            findPassword.showPopUp(view);
        }

        Map<String, String> param = new HashMap<>();
        param.put("method", "sms");
        FlurryAgent.logEvent("AddFriendsContactInvited", param);
        Map<String, String> param1 = new HashMap<>();
        param1.put("Channel", "Message");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND", param1);

    }

    /**
     * Result of the most recent email share or send call; pickEmail reads it to decide whether to
     * log the email invite.
     */
    private boolean falg_isexistEmail;

    /**
     * Mirrors the message flow: the plain invite shares with the profile in userData, and the
     * group invite uses or fetches the cached link before sending the email.
     */
    private void processInviteGroupMemberEmail(final String email) {
        if (!isGroupInviteMember) {
            falg_isexistEmail = MessageUtils.toShareEmail(getContext(), email, userData);
        } else {
            // email sharing
            if (!TextUtils.isEmpty(inviteToGroupUrl)) {
                sendInviteGroupMemberEmail(email);

            } else {
                inviteMemberFromContactGroupService = new GroupService(new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        TrusperUtils.dismissProgress();
                        switch (msg.what) {
                            case Constants.RESPONSE_SUCCESS:
                                inviteToGroupUrl = msg.obj.toString();
                                sendInviteGroupMemberEmail(email);
                                break;
                        }
                    }
                });
                TrusperUtils.showEmptyProgress(InviteFriendsByContactActivity.this);
                inviteMemberFromContactGroupService.getGroupInviteLink(groupData.getId(), false);
            }

        }
    }

    /**
     * Logs the group invite with its id, then sends the email through MessageUtils with "gi" and a
     * "gi=<groupId>" parameter. For example, group 42 gives "gi=42".
     */
    private void sendInviteGroupMemberEmail(String email) {
        Map<String, String> param = new HashMap<>();
        param.put("Group ID", groupData.getId() + "");
        param.put("Chanel", "Email");
        GlobalAnalytics.getInstance().log("INVITE_FRIEND_TO_GROUP", param);
        Map<String, String> map = new HashMap<String, String>();
        map.put("%LINK%", inviteToGroupUrl);
        map.put("%GROUP_NAME%", groupData.getName());
        map.put("%GROUP_DESCRIPTION%", groupData.getBody());
        map.put("%USERNAME%", TrusperUtils.getUserInfo(InviteFriendsByContactActivity.this).getFullName());
        falg_isexistEmail = MessageUtils.sendEmail(getContext(), email, "gi", "gi=" + groupData.getId());
    }

    /**
     * One email sends directly, several open a chooser that sends through
     * processInviteGroupMemberEmail, and a null list does nothing. The flag is read right away, so
     * when a chooser or a link request is still pending it reflects an earlier send.
     */
    private void pickEmail(View view)
    {
        view_oper.setVisibility(View.GONE);
        if (email != null && email.size() == 1) {
            if (!isGroupInviteMember) {
                falg_isexistEmail = MessageUtils.toShareEmail(InviteFriendsByContactActivity.this, email.get(0), userData);
            } else {
                processInviteGroupMemberEmail(email.get(0));
            }
            // Only a direct send clears the list; the chooser path leaves it as it is.
            email = null;

        } else {
            if (email != null) {
                ChooseEmailPhonesPopupWindows findPassword = new ChooseEmailPhonesPopupWindows(
                        InviteFriendsByContactActivity.this, new ChooseEmailPhonesPopupWindows.ChooseBack() {

                    @Override
                    public void choose(String email_bean) {
                        processInviteGroupMemberEmail(email_bean);
                    }
                });
                findPassword.setDatas(email);
                findPassword.setText("Choose an Email");
                findPassword.showPopUp(view);
            }
        }
        if (falg_isexistEmail)
        {
            Map<String, String> param = new HashMap<>();
            param.put("method", "email");
            FlurryAgent.logEvent("AddFriendsContactInvited", param);
            Map<String, String> param1 = new HashMap<>();
            param1.put("Channel", "Email");
            GlobalAnalytics.getInstance().log("INVITE_FRIEND", param1);
        }
    }

    /**
     * Builds request parameters for the selected FaceBook users. The "to" value joins their uids
     * with commas and trims the final comma: uids 11 and 22 give "11,22," and then "11,22".
     * fbuserSelected must hold at least one user, because an empty buffer makes subSequence(0, -1)
     * throw.
     */
    private void invite()
    {
        Bundle params = new Bundle();
        params.putString("title", "Tipsly");
        params.putString("message", "Welcome to Tipsly. You can thank me later :)");
        params.putString("notification_text", "Welcome to Tipsly. You can thank me later :)");
        params.putString("link", "http://d.tipsapp.example");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fbuserSelected.size(); i++)
        {
            buffer.append(fbuserSelected.get(i).getUid() + ",");
        }
        params.putString("to", buffer.toString().subSequence(0, buffer.toString().length() - 1).toString());
    }

    /**
     * Loads the list when nothing is loaded yet, or once when the user is a FaceBook user and the
     * list has not been switched. In that case the old rows are dropped and wasNotFBUserList is
     * cleared, so the switch happens only once.
     */
    private void initTrusperUserInfos()
    {
        if (userDataList == null || (wasNotFBUserList && isFaceBookUser))
        {
            if (isFaceBookUser)
            {
                if (userDataList != null)
                {
                    userDataList.clear();
                }
                wasNotFBUserList = false;
            }
            getValue();
        }
    }

    /**
     * Picks the list source for a refresh: FaceBook-matched users for a FaceBook user, otherwise
     * the user list.
     */
    private void getValue()
    {
        if (isFaceBookUser)
        {
            // refresh 按下刷新
            getTrusperFBUserList();
        }
        else
        {
            // refresh 按下刷新
            getTrusperUserList();
        }
    }

    /**
     * 获取推什好友列表
     */
    private void showTrusperListView()
    {
        if (trusperFriendAdapter == null)
        {
            trusperFriendAdapter = new TrusperFriendAdapter(this, userDataList);
            lv_trusper.setAdapter(trusperFriendAdapter);
        }
        else
        {
            trusperFriendAdapter.notifyDataSetChanged();
            TrusperUtils.saveLastTime(refKey);
        }
    }

    /**
     * 获取FaceBook好友列表
     */
    private void showFaceBookListView()
    {
        if (facebookFriendAdapter == null)
        {
            facebookFriendAdapter = new FaceBookFriendAdapter(this, fbuserModeList);
            lv_facebook.setAdapter(facebookFriendAdapter);
            facebookFriendAdapter.setCallback(callFaceBookBackAdd);
        }
        else
        {
            facebookFriendAdapter.notifyDataSetChanged();
            TrusperUtils.saveLastTime(refFaceKey);
        }
        isLoadingFaceBook = false;
    }

    private UserSafetyService userSafetyService_trusperUserLister;

    /**
     * 获取trusper通讯录朋友列表
     */
    private void getTrusperUserList()
    {

        TrusperUtils.showEmptyProgress(getActivity());
        userSafetyService_trusperUserLister = new UserSafetyService(new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case Constants.RESPONSE_SUCCESS:
                        // The handler reads the service through the field, which holds the most
                        // recently created service.
                        if (userSafetyService_trusperUserLister.userDataList != null)
                        {
                            if (userDataList == null)
                            {
                                userDataList = new ArrayList<UserData>();
                            }
                            // Appends rather than replaces, so paged searches build up in
                            // userDataList until a new search or a pull-down clears it.
                            userDataList.addAll(userSafetyService_trusperUserLister.userDataList);
                            trusperFriendAdapter.addList(userDataList);
                            trusperFriendAdapter.notifyDataSetChanged();
                            if (isFrist) {
                                isFrist = false;
                                trusperFriendTemp = userSafetyService_trusperUserLister.userDataList;
                            }
                        }
                        else {
                            userDataList =null;
                        }
                        break;
                    default:
                        userDataList =null;
                        break;
                }
                TrusperUtils.dismissProgress();
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("n", pageSize + "");
        if (!TextUtils.isEmpty(trusper_friend_keys))
        {
            params.put("q", trusper_friend_keys);
        }
        // The offset is the number of rows already loaded, and it is omitted for the first page.
        if (userDataList != null && userDataList.size() > 0)
        {
            params.put("s", userDataList.size() + "");
        }
        // The new empty list replaces the old one before the request, so the full-list response
        // starts from zero rows.
        if(TextUtils.isEmpty(trusper_friend_keys)) {
            userDataList = new ArrayList<UserData>();
            params.clear();
            params.put("n", "100");
            userSafetyService_trusperUserLister.getTrusperUserList(params);
        } else {
            userSafetyService_trusperUserLister.getUserSearchList(params);
        }
    }

    private UserSafetyService userSafetyService_FBUser;

    /**
     * 获取trusper的fb朋友列表
     */
    private void getTrusperFBUserList()
    {
        userSafetyService_FBUser = new UserSafetyService(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case Constants.RESPONSE_SUCCESS:
                        if (userSafetyService_FBUser.userDataList != null)
                        {
                            if (fbTrusperUserDataList == null)
                            {
                                fbTrusperUserDataList = new ArrayList<UserData>();
                            }
                            fbTrusperUserDataList.addAll(userSafetyService_FBUser.userDataList);
                        }
                        else {
                            fbTrusperUserDataList =null;
                        }
                        FlurryAgent.logEvent("AddFBFriendsInTrusper");
                        break;
                    default:
                        fbTrusperUserDataList =null;
                        break;
                }
                TrusperUtils.dismissProgress();
                if (fbTrusperFriendAdapter == null)
                {
                    fbTrusperFriendAdapter = new TrusperFriendAdapter(getContext(), fbTrusperUserDataList);
                    lv_facebook.setAdapter(fbTrusperFriendAdapter);
                    fbTrusperFriendAdapter.setCallback(callFaceBookBackAdd);
                }
                else
                {
                    fbTrusperFriendAdapter.notifyDataSetChanged();
                    // A refresh after the first one only redraws the list and records the time
                    // under refFaceKey.
                    TrusperUtils.saveLastTime(refFaceKey);
                }
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("n", "100");
        userSafetyService_FBUser.getTrusperFBUserList(params);
    }

    private UserSafetyService userSafetyService_postAddFriendOrFbList;

    /**
     * Sends the add request without using the reply. The type comes from the callers: 0 for a
     * FaceBook user, 1 otherwise. Each call replaces the service held in the shared field.
     */
    private void postAddFriendOrFbList(long id, int type) {
        userSafetyService_postAddFriendOrFbList = new UserSafetyService(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // the result is not used
            }
        });
        userSafetyService_postAddFriendOrFbList.postAddFriendOrFbList(id, type);
    }

    /**
     * Sends the unfriend request in the same way and reuses the same field as
     * postAddFriendOrFbList.
     */
    private void unFriendPendingOrFbList(long id, int type) {
        userSafetyService_postAddFriendOrFbList = new UserSafetyService(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // the result is not used
            }
        });
        userSafetyService_postAddFriendOrFbList.unFriendPendingOrFbList(id, type);
    }

    /**
     * The server profile set by getUserInfo; the plain email invite passes it to
     * MessageUtils.toShareEmail.
     */
    protected UserData userData;
    private UserSafetyService userSafetyService_userInfos;

    /**
     * Requests the profile behind a progress dialog. On success with data, it copies the user id,
     * and the main avatar URL when it is non-empty, into the stored UserModel, saves it, and keeps
     * the raw profile in userData. The dialog is closed for every reply.
     */
    private void getUserInfo()
    {
        TrusperUtils.showEmptyProgress(getActivity());
        userSafetyService_userInfos = new UserSafetyService(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case Constants.RESPONSE_SUCCESS:
                        LogUtils.log(getActivity().getLocalClassName(), "getUserInfo");
                        UserModel userModel = TrusperUtils.getUserInfo(getActivity());
                        if (userSafetyService_userInfos.userData != null)
                        {
                            LogUtils.log(getActivity().getLocalClassName(), "userData");
                            userModel.setId(userSafetyService_userInfos.userData.getUserId());
                            MediaIdentifier mi = userSafetyService_userInfos.userData.getMediaIdentifier();
                            if (mi != null && !TextUtils.isEmpty(mi.getMainURL()))
                            {
                                userModel.setNetPath(mi.getMainURL());
                            }
                            TrusperUtils.setUserInfo(getActivity(), userModel);
                            userData=userSafetyService_userInfos.userData;
                        }
                        break;
                    default:
                        break;
                }
                TrusperUtils.dismissProgress();
            }
        });
        userSafetyService_userInfos.profile();
    }

    /**
     * Shows the invite button only while at least one FaceBook user is selected; a null or empty
     * selection hides it.
     */
    private void inviteFaceBookFriend()
    {

        if (fbuserSelected == null || fbuserSelected.size() == 0)
        {
            invite_facebook.setVisibility(View.GONE);
        }
        else
        {
            invite_facebook.setVisibility(View.VISIBLE);
        }
    }

}
