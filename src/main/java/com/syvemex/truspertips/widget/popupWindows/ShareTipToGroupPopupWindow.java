/*
 * Shows the user's groups in a paged list inside a dialog and, once the user picks a group and
 * writes a message in EditTextAttachedTipActivity, posts the tip to that group. onCreateView runs
 * initView, initData and setEvent in that order: the view fields must exist before the first fetch
 * and before listeners are attached. Group pages come back through a Handler on UserSafetyService,
 * which either resets or appends the adapter and switches between the groups and no-groups
 * layouts. The activity result is turned into a JSON payload for GroupService, whose handler
 * closes the dialog. Every dismiss() call also notifies the optional DismissListener.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.EditTextAttachedTipActivity;
import com.syvemex.truspertips.activity.group.GroupCreateActivity;
import com.syvemex.truspertips.adpater.profile.GroupsAdapter;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.group.GroupService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.pla.internal.PLA_AdapterView;
import com.syvemex.truspertips.widget.pla.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTipToGroupPopupWindow extends DialogFragment implements View.OnClickListener {

    private Context mContext;
    private View groupSharePopupView;
    private ImageView closePopupButton;
    private XListView groupListView;
    private View groupsLayout, noGroupsLayout;
    private Button btnSearchGroups, btnCreateGroup;

    /**
     * Number of pages loaded so far. It is reset to 0 for a fresh fetch and incremented after each
     * successful response, so the handler can tell a first page (replace the adapter) from a later
     * one (append).
     */
    private int page = 0;
    private boolean isLoading = false;
    /**
     * Becomes true when the last successful response held fewer than 10 groups; onLoadMore then
     * stops asking for more.
     */
    private boolean isEnd = false;
    /**
     * On each response this is reassigned to the service's list, so it holds the latest page, not
     * every loaded group. Its last element supplies the paging cursor.
     */
    private List<GroupData> groupDataList;
    private GroupsAdapter groupListAdapter;
    private GroupService groupService;
    private UserSafetyService userGroupsService;

    // Dismiss listener
    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private MessageData messageData;

    public void setShareMessageData(MessageData messageData){
        this.messageData = messageData;
    }

    /**
     * Stays -1 unless setTipId is called; the value is sent as "rm"."i" in the share payload.
     */
    private long tipId = -1;

    public void setTipId(long id) {
        this.tipId = id;
    }

    /**
     * Null is ignored so an earlier context is kept; onCreateDialog falls back to the hosting
     * activity when none was set.
     */
    public void setContext(Context context) {
        if (context != null) {
            this.mContext = context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        // initView and initData need mContext for resources and the adapter, so it must be
        // non-null before onCreateView runs.
        if (this.mContext == null) {
            mContext = getActivity();
        }
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        groupSharePopupView = inflater.inflate(R.layout.group_share_popup, container);
        initView();
        initData();
        setEvent();
        return groupSharePopupView;
    }


    private void initView() {
        closePopupButton = (ImageView) groupSharePopupView.findViewById(R.id.close_popup_button);

        groupListView = (XListView) groupSharePopupView.findViewById(R.id.group_list);
        groupListView.setSelector(mContext.getResources().getDrawable(R.drawable.selector_item_tip_bg));

        groupsLayout = groupSharePopupView.findViewById(R.id.groupsLayout);
        noGroupsLayout = groupSharePopupView.findViewById(R.id.noGroupsLayout);
        btnSearchGroups = (Button) groupSharePopupView.findViewById(R.id.btnSearchGroups);
        btnCreateGroup = (Button) groupSharePopupView.findViewById(R.id.btnCreateGroup);

    }

    private void initData() {
        // The adapter built here is replaced on the first successful page by one built with the
        // two-argument constructor.
        this.groupDataList = new ArrayList<>();
        groupListAdapter = new GroupsAdapter(mContext, groupDataList, 1);
        this.groupListView.setAdapter(groupListAdapter);
        getGroupsData(0);
    }

    private void setEvent() {
        closePopupButton.setOnClickListener(this);

        groupListView.stopRefresh();
        // Only load-more paging is used; the pull-to-refresh header stays disabled.
        groupListView.setPullRefreshEnable(false);
        groupListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The next request uses page as its index, which is non-zero after the first
                // success, so the list is not cleared and the cursor is sent.
                isLoading = true;
                if (!isEnd) {
                    getGroupsData(page);
                } else {
                    groupListView.stopLoadMore();
                    groupListView.setmEnablePullLoad(false);
                }
            }
        });

        groupListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // Logs the choice and opens the text editor for result. The group id is cast to
                // int here, and onActivityResult reads it back from the result's INTENT_INDEX
                // extra.
                GroupData groupData = (GroupData) parent.getItemAtPosition(position);
                Map<String, String> params = new HashMap<>();
                params.put("Group ID", groupData.getId() + "");
                GlobalAnalytics.getInstance().log("SHARE_TIP_TO_GROUP", params);

                Intent intent = new Intent(mContext, EditTextAttachedTipActivity.class);
                intent.putExtra(Constants.INTENT_INDEX, (int)groupData.getId());
                intent.putExtra("message", messageData);
                startActivityForResult(intent, Constants.EDIT_TEXT_WITH_DATA);
            }
        });

        this.btnSearchGroups.setOnClickListener(this);
        this.btnCreateGroup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Close only dismisses. Search dismisses and opens the main page with "search"="group".
        // Create group starts GroupCreateActivity with request 1000, and a successful result
        // reloads the list from page 0.
        if (view == closePopupButton) { //关闭Popup
            dismiss();
        } else if (view == btnSearchGroups) {
            dismiss();
            Intent intent = IntentManager.MainPage.generateMainIntent(getActivity());
            intent.putExtra("search", "group");
            startActivity(intent);
        } else if (view == btnCreateGroup) {
            Map<String, String> params = new HashMap<>();
            params.put("From", "Tip Details - Share");
            GlobalAnalytics.getInstance().log("CLICK_CREATE_GROUP_BUTTON", params);

            Intent i = new Intent(getActivity(), GroupCreateActivity.class);
            startActivityForResult(i, 1000);
        }
    }

    /**
     * Index 0 clears the list, so no "a" cursor is sent and the first 10 groups are requested. Any
     * other index keeps the list and sends the sort key of its last item. For example, a first
     * response of 10 groups sets page to 1 and isEnd to false. The next load sends item 10's sort
     * key; if 4 groups come back, isEnd becomes true and the following onLoadMore stops the
     * footer.
     */
    private void getGroupsData(int pageIndex) {
        if (pageIndex == 0) {
            this.page = 0;

            groupListView.setVisibility(View.VISIBLE);

            TrusperUtils.showEmptyProgress(mContext);
            if (groupDataList == null)
                groupDataList = new ArrayList<>();
            else
                groupDataList.clear();
        }

        // The service and its handler are created once and reused for every page, reading the
        // current page field when each response arrives.
        if (userGroupsService == null) {
            userGroupsService = new UserSafetyService(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // On a failed response only the layout check and progress dismissal below run;
                    // page and isEnd are unchanged.
                    isLoading = false;
                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                        groupDataList = userGroupsService.groupDataList;
                        if (page == 0) {
                            groupListAdapter = new GroupsAdapter(mContext, groupDataList);
                            groupListView.setAdapter(groupListAdapter);
                            groupListAdapter.notifyDataSetChanged();
                        } else {
                            groupListAdapter.addData(groupDataList);
                        }
                        page++;
                        if (groupDataList != null && groupDataList.size() >= 10)
                            isEnd = false;
                        else
                            isEnd = true;
                    }
                    // The check uses the adapter's data, not the latest page, so an empty later
                    // page still shows the groups already loaded.
                    if(groupListAdapter.getData() == null || groupListAdapter.getData().size() == 0){
                        groupsLayout.setVisibility(View.GONE);
                        noGroupsLayout.setVisibility(View.VISIBLE);
                    }else{
                        groupsLayout.setVisibility(View.VISIBLE);
                        noGroupsLayout.setVisibility(View.GONE);
                    }
                    groupListView.resetView();
                    TrusperUtils.dismissProgress();
                }
            });
        }
        Map<String, String> params = new HashMap<>();
        params.put("n", "10");
        if (groupDataList.size() > 0) {
            params.put("a", groupDataList.get(groupDataList.size() - 1).getSortKey());
        }
        userGroupsService.getMyGroupsList(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    getGroupsData(0);
                    break;
                case Constants.EDIT_TEXT_WITH_DATA:
                    try {
                        boolean isCancelled = data.getBooleanExtra(Constants.INTENT_CANCELLED, false);
                        // A cancelled edit returns without sending anything and leaves the dialog
                        // open.
                        if(isCancelled){
                            return;
                        }
                        final String message = data.getStringExtra(Constants.INTENT_TEXT_CONTENT);
                        final int index = data.getIntExtra(Constants.INTENT_INDEX, -1);
                        // Builds {"md":{"rm":{"i":tipId},"b":message,"g":index,"li":current
                        // millis,"v":"g"}}; index is -1 if the extra is absent.
                        JSONObject params = new JSONObject();
                        JSONObject md = new JSONObject();
                        JSONObject rm = new JSONObject();
                        rm.put("i", tipId);
                        md.put("rm", rm);
                        md.put("b", message);
                        md.put("g", index);
                        md.put("li", System.currentTimeMillis());
                        md.put("v", "g");
                        params.put("md", md);
                        // The share service is created on first use. Its handler logs success only
                        // on RESPONSE_SUCCESS, but dismisses the progress and the dialog on any
                        // message.
                        if (groupService == null) {
                            groupService = new GroupService(new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == Constants.RESPONSE_SUCCESS) {
                                        Map<String, String> params = new HashMap<>();
                                        params.put("Group ID", index + "");
                                        GlobalAnalytics.getInstance().log("SHARE_TIP_TO_GROUP_SUCCESS", params);
                                    }
                                    TrusperUtils.dismissProgress();
                                    ShareTipToGroupPopupWindow.this.dismiss();
                                }
                            });
                        }
                        groupService.shareTipToGroup(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The listener is called after the base dismissal each time this method runs, including from
     * the close, search and share paths above.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
