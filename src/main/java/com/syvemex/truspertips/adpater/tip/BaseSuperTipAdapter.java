/*
 * Turns SuperTipData into feed rows. getAdvanceViewType reports each row's dataType,
 * onCreateAdvanceViewHolder builds a holder for that type, and the holder binds the row's tip.
 * Here every type gets a TipItemViewHolder on layout_vhd_row, and rows without a tip are hidden.
 * The datas field must track the base adapter's list, which is why both constructors and setData
 * set it. insertData edits that same list in place.
 */
package com.syvemex.truspertips.adpater.tip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * A feed of SuperTipData rows; the view type of a row is its dataType. Rows holding a tip
 * (messageData) are shown as tip cards (picture, title, author); subclasses add holders for other
 * types. Taps are reported through the adapter's item click listener.
 */
public class BaseSuperTipAdapter extends BasicAdvancedAdapter<SuperTipData> {

    /**
     * The same list as data, under the name the feed subclasses use.
     */
    protected List<SuperTipData> datas;

    /** The page that holds the list, preferred over the holders' context; null until set. */
    protected Activity mActivity;

    public BaseSuperTipAdapter(List<SuperTipData> data, String fromTag) {
        super(data);
        this.datas = data;
        this.fromTag = fromTag;
    }

    public BaseSuperTipAdapter(Context context, List<SuperTipData> data) {
        super(context, data);
        this.datas = data;
    }

    @Override
    public void setData(List<SuperTipData> data) {
        super.setData(data);
        // super.setData may swap in a new list, so datas is read back from data afterwards to keep
        // both names on one list.
        this.datas = this.data;
    }

    /**
     * Only stored here; the holders in this file use their own mContext.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Only the list changes here, so the caller must notify the adapter of the insert. A null list
     * or a null item is ignored.
     */
    public void insertData(int position, SuperTipData item) {
        if (data == null || item == null) {
            return;
        }
        // Out-of-range positions append instead of throwing: with 3 items, position 5 or -1 adds
        // at index 3. Position 3 is in range and also lands at the end through add(index, item).
        if (position < 0 || position > data.size()) {
            data.add(item);
        } else {
            data.add(position, item);
        }
    }

    @Override
    public int getAdvanceViewType(int position) {
        SuperTipData item = getItemData(position);
        // A null row falls back to view type 0.
        return item != null ? item.dataType : 0;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vhd_row, parent, false);
    }

    @Override
    protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets a tip card here; subclasses override this to build holders for
        // their own types.
        return new TipItemViewHolder(createItemView(parent, viewType));
    }

    /**
     * A plain row holder, for rows that only show their layout.
     */
    public static class ViewHolder extends BasicViewHolder<SuperTipData> {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
        }
    }

    /**
     * A tip card: first picture (or video thumbnail), title and author.
     */
    public static class TipItemViewHolder extends BasicViewHolder<SuperTipData> {
        protected ImageView imageView;
        protected TextView titleView;
        protected TextView authorView;

        public TipItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            imageView = findViewById(R.id.image);
            titleView = findViewById(R.id.name);
            authorView = findViewById(R.id.desc);
        }

        @Override
        public void setData(SuperTipData data) {
            super.setData(data);
            MessageData tip = data != null ? data.messageData : null;
            if (tip == null) {
                // Rows without a tip collapse instead of showing an empty card.
                itemView.setVisibility(View.GONE);
                return;
            }
            // Visibility is set again because a recycled holder may have been hidden by an earlier
            // row.
            itemView.setVisibility(View.VISIBLE);
            titleView.setText(tip.getTitle());
            authorView.setText(tip.getUserData() != null ? tip.getUserData().getFullName() : "");
            // A video thumbnail wins. A tip whose video has an empty thumbnail falls back to its
            // first media's main URL, and a tip with neither gets no image.
            MediaIdentifier media = tip.getFirstVideoMedia();
            String image = media != null ? media.getThumbnailURL() : null;
            if (TextUtils.isEmpty(image) && tip.getFirstMedia() != null) {
                image = tip.getFirstMedia().getMainURL();
            }
            if (!TextUtils.isEmpty(image)) {
                TaImageLoader.load2(mContext, image, imageView);
            } else {
                // The image is cleared so a recycled card does not keep the previous tip's
                // picture.
                imageView.setImageDrawable(null);
            }
        }
    }
}
