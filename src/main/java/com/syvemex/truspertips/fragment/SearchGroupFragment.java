/*
 * Searches groups by a text query and shows the matches in a recycler list. Paging continues from
 * the last loaded item's sort key, or from a row offset when that item has no key. Each call to
 * search bumps a generation counter, and its callbacks compare against it, so responses from
 * superseded queries are dropped. When a search finishes with an empty list, the no-results header
 * is added and recommended groups are fetched once and cached for reuse. Rows are bound by
 * GroupListViewHolder, and tapping a row opens that group's profile with its id.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.filter.EmojiFilter;
import com.syvemex.truspertips.activity.group.GroupProfileActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.group.GroupData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.GroupApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGroupFragment extends SearchBasicFragment<GroupData> {

    /**
     * Recommended groups from a successful recommendation request. Once it is non-empty, later
     * no-result searches reuse it instead of requesting again. Each successful request appends to
     * it.
     */
    protected List<GroupData> recommendedProducts = new ArrayList<>();
    // Counts search requests so that only the response of the latest one updates the list.
    private int searchGeneration;

    @Override
    protected void initView() {
        super.initView();
        headerTitleView.setText("Here are some popular groups");
        adapter = new BasicAdvancedAdapter<GroupData>(getContext(), datas) {
            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                // Inflating with a null parent drops the root layout parameters from the XML.
                // Full-width, wrap-content parameters are therefore set by hand, so the row
                // stretches across the list.
                View view = LayoutInflater.from(SearchGroupFragment.this.getContext()).inflate(GroupListViewHolder.ITEM_LAYOUT_ID, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return view;
            }

            @Override
            protected BasicViewHolder<GroupData> onCreateBasicViewHolder(View v, int viewType) {
                return new GroupListViewHolder(v);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // getItemData can return null for a position; such taps are ignored rather than
                // starting the profile screen with no id.
                GroupData item = adapter.getItemData(position);
                if (item != null) {

                    Intent intent = new Intent(getActivity(), GroupProfileActivity.class);
                    intent.putExtra(Constants.INTENT_GROUP_ID, item.getId());
                    getActivity().startActivity(intent);

                }
            }
        });
    }

    @Override
    protected void setupFilter() {
        super.setupFilter();
        // The pinned section is hidden once the filter is set up, and search hides it again on
        // every query.
        pinnedLayout.setVisibility(View.GONE);
    }

    /**
     * Holds the views of one group row. initView looks them up once, and setData rebinds them each
     * time the row is reused.
     */
    public static class GroupListViewHolder extends BasicViewHolder<GroupData> {

        public static final int ITEM_LAYOUT_ID = R.layout.item_group_list;

        protected View imageLayout;
        protected ImageView bgImageView;
        protected ImageView groupImageView;
        protected TextView groupNameView;
        protected TextView groupDescView;
        protected TextView groupContentView;
        protected ImageView redDotView;

        /**
         * The doubled quote prints a literal apostrophe. A created time comes out as a short month
         * name, a two-digit day, a comma, then an apostrophe and a two-digit year.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, ''yy");
        private RequestOptions headerOptions = TaImageLoader.getHeaderOptions();

        public GroupListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            imageLayout = findViewById(R.id.image_layout);
            bgImageView = (ImageView) findViewById(R.id.bg);
            groupImageView = (ImageView) findViewById(R.id.group_img);
            groupNameView = (TextView) findViewById(R.id.group_name);
            groupDescView = (TextView) findViewById(R.id.group_desc);
            groupContentView = (TextView) findViewById(R.id.group_content);
            groupImageView.setCropToPadding(true);
            groupNameView.setFilters(new InputFilter[]{new EmojiFilter()});
            redDotView = (ImageView) findViewById(R.id.red_dot);
            // The marker starts hidden, and setData never shows it.
            redDotView.setVisibility(View.GONE);
        }

        @Override
        public void setData(GroupData item) {
            // A null item returns early, so the row keeps whatever it was last bound to.
            if (item == null)
                return;

            groupNameView.setText(item.getName());
            // The plural suffix is added only for counts above one: 3 gives "3 members", while 1
            // and 0 keep "member". The count shown is the result of TrusperUtils.numConvert, and
            // the created time follows the bullet.
            groupDescView.setText(String.format("%s member%s \u00b7 %s", TrusperUtils.numConvert(item.getMembersNumber()),
                    item.getMembersNumber() > 1 ? "s" : "", dateFormat.format(item.getCreatedTime())));
            groupContentView.setText(item.getBody());

            MediaIdentifier media = item.getProfilePic();
            // With no picture the view is cleared, so no image from a recycled row stays behind.
            if (media != null) {
                TaImageLoader.load2(groupImageView.getContext(), media.getMainURL(), groupImageView, headerOptions);
            } else {
                Glide.with(groupImageView).clear(groupImageView);
                groupImageView.setImageDrawable(null);
            }
            // The group image is made visible on every bind, whether or not a picture was loaded.
            groupImageView.setVisibility(View.VISIBLE);

            // The background picture follows the same rule: load it when present, otherwise clear
            // both the request and the drawable.
            media = item.getBackgroundPic();
            if (media != null) {
                TaImageLoader.load2(bgImageView.getContext(), media.getMainURL(), bgImageView, headerOptions);
            } else {
                Glide.with(bgImageView).clear(bgImageView);
                bgImageView.setImageDrawable(null);
            }
        }
    }

    @Override
    public void clearPage() {
        super.clearPage();

    }

    @Override
    public void search(String filter){
        super.search(filter);
        // The counter is bumped before the empty-query check, so an empty query also makes any
        // in-flight response stale.
        final int generation = ++searchGeneration;
        pinnedLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(filter))
            return;
        // The raw query is logged under "Search Query" before the request is sent, so it is
        // counted even if the request fails.
        Map map = new HashMap();
        map.put("Search Query", String.valueOf(filter));
        GlobalAnalytics.getInstance().log("SEARCH_GROUP", map);
        Map<String, String> params = new HashMap<>();
        params.put("q", String.valueOf(filter));
        params.put("n", String.valueOf(pageSize));
        // With rows already loaded, the request continues after the last row. Its sort key is sent
        // as "a" when present; otherwise the row count is sent as "s", e.g. 20 loaded rows without
        // a key give s=20. An empty list sends neither and asks for the first results.
        if (datas != null && datas.size() > 0) {
            String sortKey = datas.get(datas.size() - 1).getSortKey();
            if (!TextUtils.isEmpty(sortKey))
                params.put("a", sortKey);
            else
                params.put("s", String.valueOf(datas.size()));
        }

        ApiFactory.getTeapotApi(GroupApiService.class).searchGroups(params).enqueue(new BasicHttpResultResponseCallback(getActivity()) {

            @Override
            public void onSucceed(HttpResponseResult result, Object newData) {
                // A response for an older query returns here, so its rows never reach the current
                // list.
                if (generation != searchGeneration)
                    return;
                if (newData instanceof List) {
                    List newDatas = (List) newData;
                    FlurryAgent.logEvent("SearchGroup");

                    // Results are appended to whatever datas already holds; nothing in this
                    // callback clears it first.
                    datas.addAll(newDatas);
                    adapter.notifyDataSetChanged();

                    // A full batch of at least pageSize items leaves load-more on, and a shorter
                    // one ends paging.
                    recyclerView.setHasMore(newDatas.size() >= pageSize);
                } else {
                    recyclerView.setHasMore(false);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                if (generation != searchGeneration)
                    return;
                // onFinish runs after success and failure alike, so progress and the load-more
                // state are reset either way.
                TrusperUtils.dismissProgress();
                recyclerView.setPullLoadMoreCompleted();

                // An empty list after a failed request is also treated as no results: the
                // no-results header is added and recommendations are loaded.
                if (datas.isEmpty()) {
                    noSearchResult = true;
                    adapter.addHeaderView(noResultsHeaderView);
                    getRecommendWhenNoSearchResults();
                } else {
                    noSearchResult = false;
                }

            }
        });

        // This call runs right after the request is handed to enqueue, ahead of the callbacks
        // above.
        adapter.addHeaderView(null);
    }

    @Override
    protected void getRecommendWhenNoSearchResults() {
        super.getRecommendWhenNoSearchResults();
        // Cached recommendations replace the list at once, with no network call.
        if (!this.recommendedProducts.isEmpty()) {
            this.datas.clear();
            this.datas.addAll(this.recommendedProducts);
            this.headerTitleLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("fggmsN", "m");
        params.put("fgsp", "F");
        params.put("ihf", "1");
        params.put("k", "mfrp");

        ApiFactory.getTeapotApi(GroupApiService.class).getAllGroups(params).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object newData) {
                // Only a list response changes the data. The title visibility is recomputed either
                // way and hidden when nothing is shown.
                if (newData instanceof List) {
                    List newDatas = (List) newData;
                    recommendedProducts.addAll(newDatas);
                    datas.clear();
                    datas.addAll(recommendedProducts);

                    adapter.notifyDataSetChanged();
                }
                headerTitleLayout.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                recyclerView.setPullLoadMoreCompleted();
                // Recommendations come as a single batch, so load-more is switched off after them.
                recyclerView.setHasMore(false);
            }
        });
    }
}
