/*
 * Shows a focusable, full-width drop-down popup with a three-section topic tree: an "All Topics"
 * entry, "Hot Topics" of type 0 and "More" of type 1. Here getValue both builds the data and
 * attaches, fills and expands a fresh adapter, so each refresh fully replaces what the list shows.
 * showDialog registers a receiver for Constants.ACTION_SAVETOPIC that reruns getValue, sets window
 * properties and an animation, and shows the window under an anchor. Picking a second-level topic
 * forwards its TopicModel to the OnTopicSelectecListener and dismisses. dismiss unregisters the
 * receiver only when receiverRegistered says it is registered.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.tip.TopicTreeAdapter;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.deprecated.SuperTreeViewAdapter;
import com.syvemex.truspertips.model.SuperTreeNode;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.TreeNode;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.widget.pinnedList.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TopicPopupWindow extends PopupWindow implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {
    private View mMenuView;
    private Context mContext;
    private PinnedHeaderExpandableListView expandableListView;
    private OnTopicSelectecListener listener;
    private TopicDBManager topicDBManager;
    private List<SuperTreeNode> superTreeNode;
    private TopicTreeAdapter adapter;
    /**
     * Set right after registerReceiver and cleared before unregisterReceiver, so a dismiss without
     * an active registration, or a second dismiss, skips unregistering.
     */
    private boolean receiverRegistered;

    /**
     * Rebuilds and reattaches the topic tree on each save broadcast while the popup is showing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getValue();
        }
    };


    /**
     * Callback for a chosen topic; TopicHelpOutWindow uses this same type.
     */
    public interface OnTopicSelectecListener {
        void onTopicSelectecListener(TopicModel topicModel);
    }

    public TopicPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public TopicPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @Override
    public void dismiss() {
        // Pairs with the registration in showDialog; the receiver is unregistered only
        // while that registration is in place.
        if (receiverRegistered) {
            receiverRegistered = false;
            mContext.unregisterReceiver(receiver);
        }
        super.dismiss();
    }

    /**
     * Runs from every constructor; the list is bound and filled here, so the window has data
     * before showDialog.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindows_topic, null);
        expandableListView = (PinnedHeaderExpandableListView) mMenuView
                .findViewById(R.id.popup_topic_list);
        // Consuming group clicks keeps sections from collapsing on tap.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        }, false);
        expandableListView.setOnHeaderUpdateListener(this);
        getValue();
    }

    /**
     * A style of 0 selects R.style.AnimRight; any other value is used as the animation style
     * resource itself. Should be followed by dismiss so the receiver registered here is released.
     */
    public void showDialog(final View v, int style) {
        // 注册广播接收者
        IntentFilter ii = new IntentFilter();
        ii.addAction(Constants.ACTION_SAVETOPIC);
        mContext.registerReceiver(receiver, ii);
        receiverRegistered = true;

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView上出现touch事件时关闭弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        // 0 表示使用默认动画
        if (0 == style) {
            this.setAnimationStyle(R.style.AnimRight);
        } else {
            this.setAnimationStyle(style);
        }
        // Shows below v, 18 px down; content is already bound by getValue, so nothing is loaded
        // here.
        this.showAsDropDown(v, 0, 18);
    }

    /**
     * Order matters: setAdapter comes before the sections are added and pushed with
     * UpdateTreeNode, and expandGroup after both, because expansion acts on the attached adapter's
     * groups. A new adapter is made on each call, so the second-level click handler is set again
     * here; no third-level handler is wired.
     */
    private void getValue() {
        superTreeNode = new ArrayList<SuperTreeNode>();
        topicDBManager = TopicDBManager.getInstance();
        adapter = new TopicTreeAdapter(mContext);
        expandableListView.setAdapter(adapter);
        addDefluat();
        addHot();
        AddMore();
        adapter.UpdateTreeNode(superTreeNode);
        adapter.notifyDataSetChanged();
        // Expands the three sections added above so all topics show at once.
        for (int i = 0; i < superTreeNode.size(); i++) {
            expandableListView.expandGroup(i);
        }
        adapter.setOnSecondClick(new SuperTreeViewAdapter.OnSecondClick() {

            @Override
            public void onSecondClick(TopicModel model) {
                if (listener != null) {
                    listener.onTopicSelectecListener(model);
                }
                dismiss();
            }
        });
    }

    /**
     * Section 0: empty parent title and one fixed "All Topics" node of type 1 with no children.
     */
    private void addDefluat() {
        SuperTreeNode s = new SuperTreeNode();
        s.setParent("");
        List<TreeNode> ch = new ArrayList<TreeNode>(1);
        TopicModel model = new TopicModel();
        model.setShoreName("All Topics");
        model.setTopicType(1);
        model.setThumbnailURL("drawable://2131230860");
        TreeNode t = new TreeNode();
        List<TopicModel> list = new ArrayList<TopicModel>();
        t.setChilds(list);
        t.setModel(model);
        ch.add(t);
        s.setChilds(ch);
        superTreeNode.add(s);
    }

    /**
     * Section 1, "Hot Topics": one node per key of the type-0 map, with the key's list as
     * children. A null map leaves an empty section, so later group positions stay the same.
     */
    private void addHot() {
        SuperTreeNode s = new SuperTreeNode();
        s.setParent("Hot Topics");
        List<TreeNode> ch = new ArrayList<TreeNode>();
        Map<TopicModel, List<TopicModel>> businessMap = topicDBManager.getTopicTypesMap(0);
        if (businessMap != null) {
            Iterator<TopicModel> ite = businessMap.keySet().iterator();
            while (ite.hasNext()) {
                TreeNode t = new TreeNode();
                TopicModel firstNode = ite.next();
                t.setModel(firstNode);
                t.setChilds(businessMap.get(t.getModel()));
                ch.add(t);
            }
        }
        s.setChilds(ch);
        superTreeNode.add(s);

    }

    /**
     * Section 2, "More": same as addHot for type 1.
     */
    private void AddMore() {
        SuperTreeNode s = new SuperTreeNode();
        s.setParent("More");
        List<TreeNode> ch = new ArrayList<TreeNode>();

        Map<TopicModel, List<TopicModel>> businessMap = topicDBManager.getTopicTypesMap(1);
        if (businessMap != null) {
            Iterator<TopicModel> ite = businessMap.keySet().iterator();
            while (ite.hasNext()) {
                TreeNode t = new TreeNode();
                TopicModel firstNode = ite.next();
                t.setModel(firstNode);
                t.setChilds(businessMap.get(t.getModel()));
                ch.add(t);
            }
        }

        s.setChilds(ch);
        superTreeNode.add(s);

    }

    public void setOnTopicSelectecListener(OnTopicSelectecListener listener) {
        this.listener = listener;
    }

    @Override
    public View getPinnedHeader() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.item_search_group, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;

    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // The adapter is created in initView, before the list can ask for a header.
        if (adapter == null)
            return;
        TextView title = (TextView) headerView.findViewById(R.id.item_search_group_name);
        String name = adapter.getGroup(firstVisibleGroupPos).toString();
        // An empty or null title hides header and title and clears the background; otherwise both
        // show on light gray. The text is set after this choice in both cases.
        if (TextUtils.isEmpty(name)) {
            title.setVisibility(View.GONE);
            headerView.setBackgroundColor(Color.TRANSPARENT);
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            headerView.setBackgroundColor(mContext.getResources().getColor(R.color.txt_light_gray));

        }
        title.setText(name);
    }

}
