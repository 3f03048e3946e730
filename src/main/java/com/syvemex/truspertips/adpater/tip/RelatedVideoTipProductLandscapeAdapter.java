/*
 * Regroups the items of a bound RelatedTipAdapter for landscape display. It builds at most three
 * rows: a horizontal list of products, an optional title, and a horizontal list of videos.
 * updateFromRelatedTipAdapter sorts the bound adapter's items by view type into three reused group
 * objects and rebuilds this adapter's data from them. Each list row hosts its own nested
 * RelatedTipAdapter in landscape mode, which renders the group's items. An adapter must be bound
 * before updating, or the update does nothing.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.recycler.CustomToroContainer;
import com.syvemex.truspertips.widget.recycler.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RelatedVideoTipProductLandscapeAdapter extends BasicAdvancedAdapter<RelatedVideoTipProductLandscapeAdapter.RelatedVideoTipProduct> {

    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_LIST = 1;

    RelatedTipAdapter relatedTipAdapter;
    /**
     * These three group objects are reused on every update; only their list and title fields are
     * replaced.
     */
    RelatedVideoTipProduct product = new RelatedVideoTipProduct();
    RelatedVideoTipProduct videoTitle = new RelatedVideoTipProduct();
    RelatedVideoTipProduct video = new RelatedVideoTipProduct();

    public RelatedVideoTipProductLandscapeAdapter(Context mContext, List<RelatedVideoTipProduct> mData) {
        super(mContext, mData);
    }

    public RelatedVideoTipProductLandscapeAdapter(Context mContext, RelatedTipAdapter relatedTipAdapter) {
        // Data starts empty and is filled only by updateFromRelatedTipAdapter.
        this(mContext, new ArrayList<RelatedVideoTipProduct>());
        bindRelatedTipAdapter(relatedTipAdapter);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LIST) {
            return new CustomToroContainer(parent.getContext());
        } else {
            return LayoutInflater.from(mContext).inflate(R.layout.item_related_title, parent, false);
        }
    }

    @Override
    protected BasicViewHolder<RelatedVideoTipProduct> onCreateBasicViewHolder(View view, int viewType) {
        if (viewType == VIEW_TYPE_LIST) {
            return new RecyclerViewListHolder(view);
        } else {
            return new TitleViewHolder(view);
        }
    }

    @Override
    public int getAdvanceViewType(int position) {
        RelatedVideoTipProduct data = getItemData(position);
        // Any item with a non-null list becomes a list row; everything else becomes a title row.
        if (data.list != null) {
            return VIEW_TYPE_LIST;
        }
        return VIEW_TYPE_TITLE;
    }

    public void bindRelatedTipAdapter(RelatedTipAdapter adapter) {
        relatedTipAdapter = adapter;
    }

    public void updateFromRelatedTipAdapter() {
        if (relatedTipAdapter != null) {
            product.list = new ArrayList<>();
            video.list = new ArrayList<>();
            videoTitle.title = "";
            List<MessageData> list = relatedTipAdapter.getData();
            // Items keep their source order within each group, and a title item only switches on
            // the video title text. For example, [title, video A, product P, video B] becomes
            // [products (P), "Related Video", videos (A, B)].
            for (int position = 0; position < list.size(); position++) {
                int type = relatedTipAdapter.getAdvanceViewType(position);
                if (type == RelatedTipAdapter.TYPE_RELATED_PRODUCT) {
                    product.list.add(list.get(position));
                } else if (type == RelatedTipAdapter.TYPE_RELATED_VIDEO) {
                    video.list.add(list.get(position));
                } else if (type == RelatedTipAdapter.TYPE_RELATED_TITLE) {

                    videoTitle.title = "Related Video";
                }
            }

            this.data.clear();
            // Products always come first, and the title is added only when there are videos to
            // follow it.
            if (!product.list.isEmpty()) {
                this.data.add(product);
            }
            if (!video.list.isEmpty()) {
                if (!TextUtils.isEmpty(videoTitle.title)) {
                    this.data.add(videoTitle);
                }
                this.data.add(video);
            }

            notifyDataSetChanged();
        }
    }

    public static class RecyclerViewListHolder extends BasicViewHolder<RelatedVideoTipProduct> {

        RecyclerView recyclerView;

        RelatedTipAdapter relatedTipAdapter;

        public RecyclerViewListHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            // The item view is the CustomToroContainer created in createItemView. Each holder owns
            // its own nested adapter, set to landscape layouts.
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            relatedTipAdapter = new RelatedTipAdapter(mContext, new ArrayList<MessageData>());
            relatedTipAdapter.setLandscapeMode(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(mContext.getResources().getColor(R.color.white), TrusperUtils.dip2px(mContext, 10), DividerItemDecoration.HORIZONTAL_LIST));
            recyclerView.setAdapter(relatedTipAdapter);
        }

        @Override
        public void setData(RelatedVideoTipProduct data) {
            super.setData(data);
            if (data != null && data.list != null) {
                // Hands the group's list to the nested adapter; null data leaves the nested list
                // as it was.
                relatedTipAdapter.setData(data.list);
                relatedTipAdapter.notifyDataSetChanged();
            }
        }
    }


    public static class TitleViewHolder extends BasicViewHolder {

        TextView tv;

        public TitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            tv = (TextView) view.findViewById(R.id.title);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            // Accepts either a plain String or a group object, whose title field is shown.
            if (data instanceof String) {
                tv.setText(data.toString());
            } else if (data instanceof RelatedVideoTipProduct) {
                tv.setText(((RelatedVideoTipProduct) data).title);
            }
        }
    }

    /**
     * A non-null list marks a list row; title is used only by title rows.
     */
    public static class RelatedVideoTipProduct {
        public List<MessageData> list;
        public String title;
    }
}
