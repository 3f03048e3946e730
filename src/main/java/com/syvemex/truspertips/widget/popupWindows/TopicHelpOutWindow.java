/*
 * Shows a focusable, full-width drop-down popup listing topics as a three-section tree: an "All
 * Topics" entry, popular topics and more topics, the last two grouped by parent topic as read from
 * TopicDBManager. initView inflates the layout and calls getValue, which builds the superTreeNode
 * list and a new TopicTreeAdapter. showDialog then attaches that adapter, expands every section,
 * wires item clicks and shows the window under an anchor. While shown, a broadcast receiver for
 * Constants.ACTION_SAVETOPIC reruns getValue, and dismiss unregisters it. A chosen TopicModel goes
 * to the listener set through setOnTopicSelectecListener, after which the popup closes.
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

public class TopicHelpOutWindow extends PopupWindow implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {
    private View mMenuView;
    private Context mContext;
    private PinnedHeaderExpandableListView expandableListView;
    /**
     * Uses TopicPopupWindow's callback type, so one handler can serve both popups; it may stay
     * null, in which case a selection only closes the window.
     */
    private TopicPopupWindow.OnTopicSelectecListener listener;
    private TopicDBManager topicDBManager;
    private List<SuperTreeNode> superTreeNode;
    private TopicTreeAdapter adapter;
    /**
     * Passed to the adapter only in showDialog, so setShowThree must be called before showDialog
     * to take effect; defaults to true.
     */
    private boolean showThree = true;


    /**
     * Registered only between showDialog and dismiss. Each broadcast rebuilds superTreeNode and
     * puts a fresh TopicTreeAdapter in the adapter field, while the list view keeps the adapter
     * that showDialog attached until showDialog runs again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getValue();
        }
    };


    /**
     * Every constructor ends in initView, so the view, list and data are ready right after
     * construction and showDialog can be called at once.
     */
    public TopicHelpOutWindow(Context context) {
        super(context);
        initView(context);
    }

    public TopicHelpOutWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicHelpOutWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @Override
    public void dismiss() {
        // Pairs with the registration in showDialog; when no registration is active (no prior
        // showDialog, or already dismissed) unregisterReceiver throws and that is ignored.
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        super.dismiss();
    }

    /**
     * mContext must be set first because getValue and the pinned-header callbacks read it.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view becomes the popup's content in showDialog,
        // not part of an existing hierarchy.
        mMenuView = inflater.inflate(R.layout.popupwindows_helpout_topic, null);
        expandableListView = (PinnedHeaderExpandableListView) mMenuView
                .findViewById(R.id.popup_topic_list);
        // Returning true consumes group clicks, so sections can't be collapsed by tapping; the
        // extra false argument belongs to PinnedHeaderExpandableListView's own overload.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        }, false);
        // Makes this window supply and refresh the pinned section header through getPinnedHeader
        // and updatePinnedHeader.
        expandableListView.setOnHeaderUpdateListener(this);
        getValue();
    }

    /**
     * Each call registers the receiver again, so every showDialog should be matched by a dismiss
     * before the next one. The showThree flag is handed over before the adapter is attached and
     * filled, so the first layout already uses it.
     */
    public void showDialog(final View v) {
        // 注册广播接收者
        IntentFilter ii = new IntentFilter();
        ii.addAction(Constants.ACTION_SAVETOPIC);
        mContext.registerReceiver(receiver, ii);
        adapter.setShowThree(showThree);
        expandableListView.setAdapter(adapter);
        adapter.UpdateTreeNode(superTreeNode);
        adapter.notifyDataSetChanged();
        // Expands all sections (three, as getValue builds them) so every topic shows at once; this
        // runs after setAdapter because expansion acts on the attached adapter's groups.
        for (int i = 0; i < superTreeNode.size(); i++) {
            expandableListView.expandGroup(i);
        }
        // Reapplies the consuming handler from initView, so group clicks stay swallowed.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        }, false);

        // Second- and third-level taps behave alike: forward the TopicModel to the listener, if
        // any, then dismiss, which also unregisters the receiver.
        adapter.setOnSecondClick(new SuperTreeViewAdapter.OnSecondClick() {

            @Override
            public void onSecondClick(TopicModel model) {
                if (listener != null) {
                    listener.onTopicSelectecListener(model);
                }
                dismiss();
            }
        });
        adapter.setOnThreeClick(new SuperTreeViewAdapter.OnThreeClick() {

            @Override
            public void onThreeClick(TopicModel model) {
                if (listener != null) {
                    listener.onTopicSelectecListener(model);
                }
                dismiss();
            }
        });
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
        // Anchors the popup below v, 2 px down with no horizontal shift; the receiver is already
        // registered, so saves made while it is open rebuild the data.
        showAsDropDown(v, 0, 2);
    }

    /**
     * Rebuilds from scratch on each call: a new list and adapter, then the three sections in fixed
     * order, so group 0 is the default entry, 1 popular and 2 more. It does not attach the adapter
     * to the list; showDialog does.
     */
    private void getValue() {
        superTreeNode = new ArrayList<>();
        topicDBManager = TopicDBManager.getInstance();
        adapter = new TopicTreeAdapter(mContext);
        addDefluat();
        addHot();
        AddMore();
    }

    /**
     * Section 0 has an empty parent title and holds a single "All Topics" node of topic type 1
     * with an empty child list.
     */
    private void addDefluat() {
        SuperTreeNode s = new SuperTreeNode();
        s.setParent("");
        List<TreeNode> ch = new ArrayList<>(1);
        TopicModel model = new TopicModel();
        model.setShoreName("All Topics");
        model.setTopicType(1);
        model.setThumbnailURL("drawable://2131230860");
        TreeNode t = new TreeNode();
        List<TopicModel> list = new ArrayList<>();
        t.setChilds(list);
        t.setModel(model);
        ch.add(t);
        s.setChilds(ch);
        superTreeNode.add(s);
    }

    /**
     * Section 1 takes topic type 0 from the database: each map key becomes a second-level node
     * with its mapped list as children, in the map's key iteration order. A null map still adds
     * the section, empty, so the group positions of later sections don't shift.
     */
    private void addHot() {
        SuperTreeNode s = new SuperTreeNode();
        s.setParent(mContext.getResources().getString(R.string.leaderboard__popular_topics));
        List<TreeNode> ch = new ArrayList<>();
        Map<TopicModel, List<TopicModel>> businessMap = topicDBManager.getTopicTypesMap(0);
        if (businessMap != null) {
            Iterator<TopicModel> ite = businessMap.keySet().iterator();
            while (ite.hasNext()) {
                TreeNode t = new TreeNode();
                TopicModel firstNode = ite.next();
                t.setModel(firstNode);
                // The lookup uses the node's model, which is the key just read, so it yields that
                // key's list.
                t.setChilds(businessMap.get(t.getModel()));
                ch.add(t);
            }
        }
        s.setChilds(ch);
        superTreeNode.add(s);

    }

    /**
     * Section 2 repeats addHot for topic type 1 under the "more topics" string.
     */
    private void AddMore() {
        SuperTreeNode s = new SuperTreeNode();
        s.setParent(mContext.getResources().getString(R.string.leaderboard__more_topics));
        List<TreeNode> ch = new ArrayList<>();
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

    public void setOnTopicSelectecListener(TopicPopupWindow.OnTopicSelectecListener listener) {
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
        // Skips the update before data exists or when there are no sections, since getGroup would
        // otherwise be asked for a missing position.
        if (adapter == null || adapter.getGroupCount() == 0)
            return;
        TextView title = (TextView) headerView.findViewById(R.id.item_search_group_name);
        String name = adapter.getGroup(firstVisibleGroupPos).toString();
        title.setText(name);
        // An empty or null group title hides the whole header and clears its background; otherwise
        // the header shows on light gray. Both branches set every property, so the result never
        // depends on what an earlier call left behind.
        if (TextUtils.isEmpty(name)) {
            headerView.setBackgroundColor(Color.TRANSPARENT);
            headerView.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            headerView.setBackgroundColor(mContext.getResources().getColor(R.color.txt_light_gray));
        }
    }

    public void setShowThree(boolean showThree) {
        this.showThree = showThree;
    }

}
