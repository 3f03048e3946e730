/*
 * Shows a two-column, pull-to-refresh, load-more grid of tips. The tips are kept in tipList, which
 * the adapter renders. A refresh clears the list and the paging key, then calls getValue() to
 * request a page. getValue() is empty here. tipsResponseHandler appends each returned MessageData
 * as a SuperTipData, records the last item's sort key, and sets whether more pages exist. On
 * finish, it stops the spinner and shows the no-results view when the list is empty. Item clicks
 * are forwarded to an OnTipItemClickListener.
 */
package com.syvemex.truspertips.fragment.tip;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.decoration.TipFeedDividerItemDecoration;
import com.syvemex.truspertips.adpater.tip.BaseSuperTipAdapter;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

public class NormalTipsFragment extends BasicFragment implements
        PullLoadMoreRecyclerView.PullLoadMoreListener, View.OnClickListener {

    protected View view;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected BaseSuperTipAdapter adapter;
    protected List<SuperTipData> tipList;
    /**
     * Paging key: the sort key of the last item received. onRefresh resets it to an empty string,
     * and an empty page leaves it unchanged.
     */
    protected String lastSortKey;

    protected OnTipItemClickListener onTipItemClickListener;
    /**
     * Java runs field initializers in textual order, so this must stay above tipsResponseHandler,
     * which receives it during its own initialization.
     */
    protected Handler mHandler = new Handler();
    /**
     * A page with fewer items than this means the feed is exhausted.
     */
    protected static final int PAGE_SIZE = 20;

    protected HttpResponseHandler tipsResponseHandler = new BasicHttpResponseHandler(mHandler) {
        @Override
        public void onSucceed(HttpResponseResult responseResult, Object responseBodyBean) {
            @SuppressWarnings("unchecked")
            List<MessageData> messageDataInfoList = responseBodyBean instanceof List ? (List<MessageData>) responseBodyBean : null;
            if (messageDataInfoList != null) {
                // New rows go after the existing ones. With 40 tips already shown and 20 received,
                // the adapter is told that items 40 to 59 were inserted.
                int start = tipList.size();
                for (MessageData messageData : messageDataInfoList) {
                    tipList.add(tipToSuperTip(messageData));
                }
                if (!messageDataInfoList.isEmpty()) {
                    lastSortKey = messageDataInfoList.get(messageDataInfoList.size() - 1).getSortKey();
                }
                adapter.notifyItemRangeInserted(start, messageDataInfoList.size());
                // For example, 20 items keep load-more enabled, while 7 items disable it.
                if (messageDataInfoList.size() < PAGE_SIZE) {
                    pullLoadMoreRecyclerView.setHasMore(false);
                } else {
                    pullLoadMoreRecyclerView.setHasMore(true);
                }
            }
        }

        @Override
        public void onFinish(HttpResponseResult responseResult, Object responseObject) {
            // Runs after the success path, so the empty check below sees the list after any new
            // items were added.
            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            pullLoadMoreRecyclerView.getNoResultsView().setVisibility(tipList.isEmpty() ? View.VISIBLE : View.GONE);

            /**
             * 提示框影藏
             */
            TrusperUtils.dismissProgress();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_pull_load_more_recycler, container, false);
        initViewEvent();
        return view;
    }

    @Override
    protected void initView() {
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        pullLoadMoreRecyclerView.setColorSchemeResources(
                R.color.musely_green,
                R.color.red,
                R.color.orange,
                R.color.yellow);
        pullLoadMoreRecyclerView.getNoResultsView().setText("No data.");
        tipList = new ArrayList<>();
        adapter = new BaseSuperTipAdapter(getContext(), tipList);

        // Two spans per row. The span lookup decides how many spans each item takes.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 2);
        gm.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, gm));
        pullLoadMoreRecyclerView.getRecyclerView().setLayoutManager(gm);
        int space = TrusperUtils.dip2px(getActivity(), 10);
        TipFeedDividerItemDecoration itemDecoration = new TipFeedDividerItemDecoration(getActivity(), space, false) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets half the gap on both sides, so two neighbours are a full gap
                // apart. For example, if dip2px returns 20, each side gets 10 px, and 20 px
                // separate the columns. There is no top inset, and each row gets half the gap
                // below it.
                outRect.left = space / 2;
                outRect.right = space / 2;
                outRect.top = 0;
                outRect.bottom = space / 2;
            }
        };

        pullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(itemDecoration);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can avoid
        // relaying out itself on inserts.
        pullLoadMoreRecyclerView.getRecyclerView().setHasFixedSize(true);
        // With no animator, inserts and the full-list reset in onRefresh appear without animation.
        pullLoadMoreRecyclerView.getRecyclerView().setItemAnimator(null);
        pullLoadMoreRecyclerView.setAdapter(adapter);

        onTipItemClickListener = new OnTipItemClickListener(getContext());
    }

    @Override
    protected void initData() {
        onRefresh();
    }

    @Override
    protected void setEvent() {

        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside tipList are ignored, as are rows whose messageData is null.
                if (position >= 0 && position < tipList.size()) {
                    MessageData messageData = tipList.get(position).messageData;
                    if (messageData != null) {
                        onTipItemClickListener.onItemClick(messageData, view, position, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the adapter notified before the request, so a refresh blanks the
        // grid at once. Appends in the response handler then start again from index 0.
        lastSortKey = "";
        tipList.clear();
        adapter.notifyDataSetChanged();
        getValue();
    }

    @Override
    public void onLoadMore() {
        getValue();
    }

    /**
     * Empty here, so neither a refresh nor a load-more sends a request from this class. Any page
     * delivered to tipsResponseHandler must come from an override.
     */
    protected void getValue() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Wraps a message as a NORMAL_MESSAGE_1 grid item.
     */
    public static SuperTipData tipToSuperTip(MessageData messageData) {
        SuperTipData superTip = new SuperTipData();
        superTip.dataType = SuperTipData.NORMAL_MESSAGE_1;
        superTip.messageData = messageData;
        return superTip;
    }
}
