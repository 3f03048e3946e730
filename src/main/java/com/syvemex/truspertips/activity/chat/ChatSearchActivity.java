/*
 * Searches groups and chats for a typed keyword and shows both in one list with pinned sections.
 * Pressing Enter or pulling down sends two requests, one through GroupService and one through
 * ChatService. Each reply arrives on its own Handler, which sets its "back" flag and edits the
 * shared datas list. The handler that finds the other reply already in pushes datas to the
 * adapter, ends the refresh and resets the paging flags. Group results go at the head with a title
 * and at most two rows, chat results are appended, and pulling up fetches only the next page of
 * chats.
 */
package com.syvemex.truspertips.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.chat.ChatSearchAdapter;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.chat.ChatService;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.business.manager.ServiceRequest;
import com.syvemex.truspertips.model.SuperChatData;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.pinnedList.PinnedSectionListView;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshBase;
import com.syvemex.truspertips.widget.pulltorefresh.PullToRefreshPinnedListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class ChatSearchActivity extends BasicActivity {

    /**
     * Set by a pull-up. It makes getChatData advance offSet and send it, and it is cleared when
     * results are published.
     */
    private boolean isLoadMore;
    /**
     * True for a new search or pull-down. The handlers then clear datas on the first reply, and
     * the chat handler may add a Chats title.
     */
    private boolean isRefresh = true;
    private boolean isRefreshing;
    private ChatSearchAdapter adapter;
    private EditText keyWorkEditText;
    private PullToRefreshPinnedListView listView;
    private List<SuperChatData> datas;
    private ChatService chatService;
    private Handler chatHandler;
    private String keyWord;
    private Handler groupHandler;
    private GroupService groupService;
    /**
     * Each of these flags is set false when its request starts and true when its reply arrives.
     * The handler that sees the other flag already true publishes datas.
     */
    private boolean isGroupDataBack;
    private boolean isChatDataBack;
    /**
     * This is the start index for chat paging. It is reset to 0 on a new search or pull-down and
     * raised by 10 per pull-up, matching the page size n.
     */
    private int offSet = 0;
    private ImageView clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.comment_title_text);
        title.setText("Search");
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);

        back.setVisibility(View.VISIBLE);
        right.setVisibility(View.GONE);

        keyWorkEditText = (EditText) findViewById(R.id.search_editText);
        clearButton = (ImageView) findViewById(R.id.clear_image);
        listView = (PullToRefreshPinnedListView) findViewById(R.id.searchList);

    }

    @Override
    protected void initData() {
        // Each service gets its own handler so group and chat replies can be told apart. Both
        // handlers edit the same datas list that is given to the adapter.
        groupHandler = new GroupHandler(this);
        groupService = new GroupService(groupHandler);
        chatHandler = new ChatHandler(this);
        chatService = new ChatService(chatHandler);
        datas = new ArrayList<SuperChatData>();
        adapter = new ChatSearchAdapter(getActivity(), datas);
        listView.setAdapter(adapter);

    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keyWorkEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's text is read rather than s. The clear icon is hidden only when the
                // text is empty.
                if (TextUtils.isEmpty(keyWorkEditText.getText())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        keyWorkEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled, so one Enter press starts one search. Returning false
                // lets the EditText handle the key as well.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    String keyWorkString = keyWorkEditText.getText().toString();
                    // Empty text is ignored, so once a search has run, keyWord is never null or
                    // empty. The replaceAll calls in getGroupData and getChatData rely on this.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(keyWorkString)) {
                        hideSoftKeyboard();
                        TrusperUtils.showEmptyProgress(getActivity());
                        // The old rows and offset are dropped before the two requests for the new
                        // keyword go out.
                        datas.clear();
                        isRefresh = true;
                        offSet = 0;
                        keyWord = keyWorkString;
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("Search Query", "" + keyWord);
                        GlobalAnalytics.getInstance().log("SEARCH_CHATS_OR_GROUPS", param);

                        // Both requests start together, and the list is published only after both
                        // handlers have answered.
                        getGroupData();
                        getChatData();
                    }
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyWorkEditText.setText("");
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<PinnedSectionListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
                if (isRefreshing) return;
                // Before any search there is no keyword to query, so the pull is ended at once.
                if (keyWord == null) {
                    listView.onRefreshComplete();
                    return;
                }
                isRefresh = true;
                offSet = 0;
                getGroupData();
                getChatData();
                // The label shows the time of the previous pull. It is read before saveRefreshTime
                // stores the current time under the same key.
                long activityRefreshTime = TrusperUtils.getRefreshTime("chat search");
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.xlistview_header_last_time) + TrusperUtils.countDate(activityRefreshTime <= 0 ? null : new Date(activityRefreshTime)));
                TrusperUtils.saveRefreshTime("chat search");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
                if (isRefreshing) return;
                // Only chats are paged. isGroupDataBack is preset to true so the chat reply alone
                // publishes the list. After a completed search isRefresh is false, so nothing is
                // cleared and no title is added before the new page.
                isLoadMore = true;
                isGroupDataBack = true;
                getChatData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's view type picks the target: group rows open the group profile by id,
                // and chat rows open the post detail by message id. Title and see-more rows do
                // nothing here.
                if (parent.getAdapter().getItemViewType(position) == ChatSearchAdapter.VIEW_TYPE_DATA_GROUP) {
                    Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
                    SuperChatData superChatData = (SuperChatData) parent.getAdapter().getItem(position);
                    intent.putExtra(Constants.INTENT_GROUP_ID, superChatData.groupData.getId());
                    startActivity(intent);
                } else if (parent.getAdapter().getItemViewType(position) == ChatSearchAdapter.VIEW_TYPE_DATA_CHAT) {
                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    SuperChatData superChatData = (SuperChatData) parent.getAdapter().getItem(position);
                    intent.putExtra(Constants.HELPOUTID, superChatData.chatData.getMessageID());
                    startActivity(intent);
                }

            }
        });
        // Touching the list hides the keyboard. Returning false leaves scrolling and clicks to the
        // list.
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

    }


    public void getGroupData() {
        adapter.setKeyword(keyWord);
        isGroupDataBack = false;
        Map<String, String> param = new HashMap<String, String>();
        // Spaces are replaced with %20 by hand, and other characters are sent as typed, so "red
        // car" is sent as "red%20car".
        param.put("q", keyWord.replaceAll(" ", "%20"));
        groupService.getGroupSearchList(param);
    }

    public void getChatData() {
        isChatDataBack = false;
        Map<String, String> param = new HashMap<String, String>();
        param.put("fmt", "h");
        // n is the page size of 10. s is sent only on load-more, so the first page has no offset,
        // the first pull-up asks for s=10 and the next for s=20.
        param.put("n", "10");
        param.put("q", keyWord.replaceAll(" ", "%20"));
        if (isLoadMore) {
            offSet += 10;
            param.put("s", offSet + "");
        }
        chatService.searchChat(param);
    }


    /**
     * Handles the group search reply on the looper of the thread that created it, and builds the
     * group section at the head of datas.
     */
    class GroupHandler extends Handler {
        WeakReference<Activity> weakReference;

        GroupHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (weakReference != null) {

                isGroupDataBack = true;
                // The first reply of a refresh clears datas. If chats arrived first they are kept,
                // and the group section is put in front of them.
                if (isRefresh && isChatDataBack == false) {
                    datas.clear();
                }
                // A non-success reply still counts as answered, so the list is still published
                // when the other reply is in.
                switch (msg.what) {
                    case Constants.RESPONSE_SUCCESS:
                        FlurryAgent.logEvent("SearchChat");
                        @SuppressWarnings("unchecked")
                        List<GroupData> groupDatas = (List<GroupData>) msg.obj;
                        if (groupDatas != null && groupDatas.size() > 0) {
                            // If chat rows are already present, a Chats title is inserted at index
                            // 0. The Groups title then goes in front of it, giving Groups title,
                            // groups, Chats title, chats.
                            if (datas.size() > 0) {
                                SuperChatData superChatData1 = new SuperChatData();
                                superChatData1.viewType = ChatSearchAdapter.VIEW_TYPE_TITLE;
                                superChatData1.dataType = ChatSearchAdapter.DATA_TYPE_TITLE;
                                superChatData1.groupTitle = getResources().getString(R.string.chats);
                                datas.add(0, superChatData1);
                            }
                            SuperChatData superChatData = new SuperChatData();
                            superChatData.viewType = ChatSearchAdapter.VIEW_TYPE_TITLE;
                            superChatData.dataType = ChatSearchAdapter.DATA_TYPE_TITLE;
                            superChatData.groupTitle = getResources().getString(R.string.groups);
                            datas.add(0, superChatData);

                            // At most two groups are shown, at indexes 1 and 2 right after the
                            // Groups title. With three or more, a see-more row goes at index 3, so
                            // 5 groups give Groups title, group 0, group 1, see more.
                            if (groupDatas.size() <= 2) {
                                for (int i = 0; i < groupDatas.size(); i++) {
                                    SuperChatData groupSuperChatData = new SuperChatData();
                                    groupSuperChatData.viewType = ChatSearchAdapter.VIEW_TYPE_DATA_GROUP;
                                    groupSuperChatData.groupData = groupDatas.get(i);
                                    datas.add(i + 1, groupSuperChatData);
                                }
                            } else {
                                for (int i = 0; i < 2; i++) {
                                    SuperChatData superChatData2 = new SuperChatData();
                                    superChatData2.viewType = ChatSearchAdapter.VIEW_TYPE_DATA_GROUP;
                                    superChatData2.groupData = groupDatas.get(i);
                                    datas.add(i + 1, superChatData2);
                                }
                                SuperChatData seeAllData = new SuperChatData();
                                seeAllData.viewType = ChatSearchAdapter.VIEW_TYPE_TITLE;
                                seeAllData.dataType = ChatSearchAdapter.DATA_TYPE_SEE_MORE;
                                seeAllData.groupTitle = getResources().getString(R.string.see_more_groups);
                                datas.add(3, seeAllData);
                            }

                        }
                        break;
                    default:
                        break;
                }
                // The list is published only if the chat reply is already in; otherwise
                // ChatHandler publishes when its reply arrives.
                if (isChatDataBack) {
                    isLoadMore = false;
                    isRefresh = false;
                    isRefreshing = false;
                    adapter.setData(datas);
                    listView.onRefreshComplete();
                    TrusperUtils.dismissProgress();
                }
            }
        }
    }


    /**
     * Handles the chat search reply and appends chat rows to the end of datas.
     */
    class ChatHandler extends Handler {
        WeakReference<Activity> weakReference;

        ChatHandler(Activity activity) {
            weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (weakReference != null) {
                isChatDataBack = true;
                // Mirrors the group handler: the first reply of a refresh clears datas, and rows
                // from a reply that came earlier are kept.
                if (isRefresh && isGroupDataBack == false) {
                    datas.clear();
                }
                switch (msg.what) {
                    case ServiceRequest.MSG_SUCCESS:
                        @SuppressWarnings("unchecked") List<MessageData> newDatas = (List<MessageData>) msg.obj;
                        if (newDatas != null && newDatas.size() > 0) {

                            // The Chats title is added only on a refresh when group rows are
                            // already in datas. Load-more pages are appended with no title.
                            if (isRefresh && datas.size() > 0) {
                                SuperChatData newSuperChatData = new SuperChatData();
                                newSuperChatData.viewType = ChatSearchAdapter.VIEW_TYPE_TITLE;
                                newSuperChatData.dataType = ChatSearchAdapter.DATA_TYPE_TITLE;
                                newSuperChatData.groupTitle = getResources().getString(R.string.chats);
                                datas.add(newSuperChatData);
                            }
                            for (int i = 0; i < newDatas.size(); i++) {
                                SuperChatData superChatData1 = new SuperChatData();
                                superChatData1.viewType = ChatSearchAdapter.VIEW_TYPE_DATA_CHAT;
                                superChatData1.chatData = newDatas.get(i);
                                datas.add(superChatData1);
                            }
                            // A non-empty page turns on pull-up for more. An empty page allows
                            // only pull-down, which stops further paging.
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        break;
                    default:

                        break;

                }
                // Publishes when the group reply is already in, which load-more forces by
                // presetting isGroupDataBack.
                if (isGroupDataBack) {
                    isLoadMore = false;
                    isRefresh = false;
                    isRefreshing = false;
                    adapter.setData(datas);
                    listView.onRefreshComplete();
                    TrusperUtils.dismissProgress();
                }

            }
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
