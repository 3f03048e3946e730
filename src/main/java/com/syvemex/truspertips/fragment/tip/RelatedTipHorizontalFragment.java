/*
 * Shows a horizontal, pull-to-refresh list of the tips one user has created, loaded page by page
 * from the tips API, leaving out the tip set through setTipId. setData stores the user id and,
 * once the fragment is attached, restarts loading through onRefresh, which empties the shared tips
 * list and the paging key before getValue requests the first page. Each successful response
 * appends to tips, keeps the last item's sort key as the cursor for onLoadMore, and tells the
 * adapter which range was inserted. HorizontalTipsAdapter and HorizontalTipViewHolder turn each
 * MessageData into a card, and item taps go to an OnTipItemClickListener with the tapped tip.
 */
package com.syvemex.truspertips.fragment.tip;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RelatedTipHorizontalFragment extends BasicFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private PullLoadMoreRecyclerView recyclerView;
    /**
     * Only values above 0 lead to a request; otherwise getValue switches off refresh and load-more
     * instead.
     */
    private long userId;
    /**
     * Only values above 0 are filtered out, and only the first matching item of each page is
     * removed.
     */
    private long tipId;
    private HorizontalTipsAdapter adapter;

    /**
     * Inflates the related-tip card layout for every item and leaves all binding to
     * HorizontalTipViewHolder.
     */
    public static class HorizontalTipsAdapter extends BasicAdvancedAdapter<MessageData> {

        public HorizontalTipsAdapter(Context context, List<MessageData> dataList) {
            super(context, dataList);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_video_detail_related_tips_item, parent, false);
        }

        @Override
        protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View view, int viewType) {
            return new HorizontalTipViewHolder(view);
        }
    }

    public static class HorizontalTipViewHolder extends BasicViewHolder<MessageData> {

        public HorizontalTipViewHolder(View itemView) {
            super(itemView);
        }

        protected ImageView imageView;
        protected TextView titleView;
        protected TextView descView;
        protected TextView name;
        protected TextView hand;
        protected TextView eye;
        protected TextView message;

        @Override
        public void initView(View itemView) {
            imageView = (ImageView)findViewById(R.id.image);
            titleView = (TextView)findViewById(R.id.title);
            descView = (TextView)findViewById(R.id.desc);
            name = (TextView)findViewById(R.id.item_tips_name);
            hand = (TextView)findViewById(R.id.item_tips_hand);
            message = (TextView)findViewById(R.id.item_tips_msg);
            eye = (TextView)findViewById(R.id.item_tips_eye);

        }

        @Override
        public void setData(MessageData data) {
            super.setData(data);

            if(null != data) {
                titleView.setText(data.getTitle());

                List<MediaIdentifier> mediaIdentifierList = data.getMediaIdentifierList();
                // The cover is the first non-empty cover at index 0 among the non-null media
                // identifiers. For example, with [null, A with an empty cover, B with a cover],
                // B's cover is loaded. If none is found, no image load is started.
                String url = "";
                if (mediaIdentifierList != null && mediaIdentifierList.size() > 0) {
                    for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                        if (null != mediaIdentifier) {
                            url = mediaIdentifier.getCover(0);
                            if (!TextUtils.isEmpty(url)) break;
                        }
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    TaImageLoader.load2(mContext, url, imageView);
                }

                // Each counter is hidden at zero and otherwise shown through numConvert; appending
                // "" turns the result into a String for setText.
                if (data.getCommentsNumber() == 0) {
                    message.setVisibility(View.GONE);
                } else {
                    message.setVisibility(View.VISIBLE);
                    message.setText(TrusperUtils.numConvert(data.getCommentsNumber()) + "");
                }

                if (data.getSharedNumber() == 0) {
                    eye.setVisibility(View.GONE);
                } else {
                    eye.setVisibility(View.VISIBLE);
                    eye.setText(TrusperUtils.numConvert(data.getSharedNumber()) + "");
                }

                if (data.getFavoredNumber() == 0) {
                    hand.setVisibility(View.GONE);
                } else {
                    hand.setVisibility(View.VISIBLE);
                    hand.setText(TrusperUtils.numConvert(data.getFavoredNumber()) + "");
                }

                // The author name is shown only when the tip carries user data.
                UserData userData = data.getUserData();
                if (null != userData) {
                    name.setText(userData.getFullName());
                    name.setVisibility(View.VISIBLE);
                } else {
                    name.setVisibility(View.GONE);
                }

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initViewEvent so that the setup started there works on the
        // inflated layout.
        rootView = inflater.inflate(R.layout.layout_pull_load_more_recycler, container, false);
        initViewEvent();
        return rootView;
    }

    @Override
    protected void initView() {
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);
        recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
        // The adapter is given the same tips list that getValue appends to, so every change to
        // tips must be followed by a matching adapter notify call.
        adapter = new HorizontalTipsAdapter(getContext(), tips);
        recyclerView.setLinearLayout();
        // Converts 10 dp to pixels for the spacing decoration between cards.
        int px = TrusperUtils.dip2px(getActivity(), 10);
        recyclerView.getRecyclerView().addItemDecoration(new RecyclerViewItemDecoration(px));
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        onTIpItemClickListener = new OnTipItemClickListener(getContext());
    }

    @Override
    protected void initData() {
        // Shows the refresh indicator first, because onRefresh starts the request without showing
        // it.
        recyclerView.setRefreshing(true);
        onRefresh();
    }

    @Override
    protected void setEvent() {
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the current list are ignored, for example a tap reported after
                // onRefresh has cleared tips.
                if(position >= 0 && position < tips.size()) {
                    onTIpItemClickListener.onItemClick(tips.get(position), view, position, 0);
                }
            }
        });
    }

    private OnTipItemClickListener onTIpItemClickListener;

    private List<MessageData> tips = new ArrayList<>();

    private String lastSortKey;
    /**
     * If the fragment is not attached yet, only the id is stored; the first load then happens
     * through initData's onRefresh with that id.
     */
    public void setData(long userId) {
        this.userId = userId;
        if(isAdded()) {
            onRefresh();
        }
    }

    public long getUserId() {
        return userId;
    }

    public void setTipId(long id) {
        tipId = id;
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the adapter notified before the request, so the old user's tips
        // disappear at once. The empty lastSortKey makes getValue leave out "a" and ask for the
        // first page.
        tips.clear();
        adapter.notifyDataSetChanged();
        lastSortKey = "";
        getValue();
    }

    @Override
    public void onLoadMore() {
        getValue();
    }

    protected void getValue() {
        if(userId > 0) {
            // "n" is the page size and "a", added only after the first page, is the sort key of
            // the last loaded tip, used as the paging cursor.
            Map<String, String> params = new HashMap<>();
            params.put("n", String.valueOf(pageSize));
            params.put("alt", "json");
            params.put("vt", "1");
            if (!TextUtils.isEmpty(lastSortKey)) {
                params.put("a", lastSortKey);
            }
            ApiFactory.getTeapotApi(TipsApiService.class).getUserCreatedTips(userId, params)
                    .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                        @Override
                        public void onSucceed(HttpResponseResult httpResponseResult, Object obj) {
                            if (obj instanceof List) {
                                List<MessageData> list = (List<MessageData>)obj;
                                // The count is taken before the current tip is filtered out, so
                                // removing it does not make a full page look like the last one.
                                // With pageSize 20 and 20 returned, 19 may be added but hasMore
                                // stays true.
                                int returnedCount = list.size();
                                // leave out the tip that is currently being shown
                                if(tipId > 0 && list != null && list.size() > 0) {
                                    Iterator<MessageData> iterator = list.iterator();
                                    while (iterator.hasNext()) {
                                        MessageData item = iterator.next();
                                        if(item != null && item.getMessageID() == tipId) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }
                                if(list.size() > 0) {
                                    // The insert starts at the old list size, so the adapter
                                    // animates only the appended range.
                                    int positionStart = tips.size();
                                    tips.addAll(list);
                                    MessageData data = list.get(list.size() - 1);
                                    // The cursor comes from the last item that remains after
                                    // filtering.
                                    lastSortKey = data.getSortKey();

                                    adapter.notifyItemRangeInserted(positionStart, list.size());
                                }
                                recyclerView.setHasMore(returnedCount >= pageSize);
                            }
                        }

                        @Override
                        public void onFinish(HttpResponseResult httpResponseResult, Object obj) {
                            recyclerView.setPullLoadMoreCompleted();
                            TrusperUtils.dismissProgress();
                        }
                    });
        } else {
            // With no user id nothing is requested: the indicators are stopped and pull-to-refresh
            // and load-more are turned off.
            recyclerView.setPullLoadMoreCompleted();
            recyclerView.setPullRefreshEnable(false);
            recyclerView.setHasMore(false);
            TrusperUtils.dismissProgress();
        }
    }
}
