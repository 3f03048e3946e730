/*
 * Feeds the pages of a tip being added or edited into a recycler list, with add cells and normal
 * page cells that the user can reorder by dragging. Each MediaIdentifier's pageType selects one of
 * three local view types, and that type selects both the layout in createItemView and the holder
 * in onCreateBasicViewHolder. Drag requests arrive through the ItemTouchHelperAdapter methods:
 * canDrag decides which rows may move, and onItemMove swaps two list entries and reports the move
 * using the base adapter's position-to-index mapping. Swiping is off for every row.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.AddEditTipActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.moveSwipeItem.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

public class AddTipPageAdapter extends BasicAdvancedAdapter<MediaIdentifier> implements ItemTouchHelperAdapter {

    /**
     * The same list object passed to the superclass constructor, so onItemMove reorders the list
     * this adapter was built with.
     */
    private List<MediaIdentifier> mData;
    /**
     * Local view types returned by getAdvanceViewType; they map to layouts in createItemView and
     * to holders in onCreateBasicViewHolder.
     */
    private static final int TYPE_ADD = 0;
    private static final int TYPE_ADD_PRODUCT = 1;
    private static final int TYPE_ITEM = 2;

    public AddTipPageAdapter(Context context, List<MediaIdentifier> data) {
        super(context, data);
        mData = data;
    }

    @Override
    protected BasicViewHolder<MediaIdentifier> onCreateBasicViewHolder(View v) {
        // Holders here are built only by the overload that takes a view type; this one throws if
        // called.
        throw new UnsupportedOperationException("No need to implement this");
    }

    @Override
    public BasicViewHolder<MediaIdentifier> onCreateBasicViewHolder(View v, int viewType) {
        // Both add types share the empty AddPageViewHolder, though they inflate different layouts.
        if (viewType == TYPE_ADD || viewType == TYPE_ADD_PRODUCT) {
            return new AddPageViewHolder(v);
        } else {
            return new MediaIdentifierViewHolder(v);
        }
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == TYPE_ADD) {
            v = LayoutInflater.from(mContext).inflate(R.layout.add_tip_page_item_add, parent, false);
        } else if (viewType == TYPE_ADD_PRODUCT) {
            v = LayoutInflater.from(mContext).inflate(R.layout.add_tip_page_item_add_product, parent, false);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.add_tip_page_item_normal, parent, false);
        }
        return v;
    }

    @Override
    public int getAdvanceViewType(int index) {
        // A null pageType, like any type other than the two add types, maps to TYPE_ITEM.
        MediaIdentifier mediaIdentifier = getItemData(index);
        TipPageType pageType = mediaIdentifier.pageType;
        if (pageType == TipPageType.TYPE_ADD) {
            return TYPE_ADD;
        } else if (pageType == TipPageType.TYPE_ADD_PRODUCT) {
            return TYPE_ADD_PRODUCT;
        } else {
            return TYPE_ITEM;
        }
    }

    // ===============
    // ====DRAG
    // ===============

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both ends must be draggable, so a page can't be swapped with an add cell or with the
        // locked video page.
        if (!canDrag(fromPosition) || !canDrag(toPosition)) {
            return false;
        }

        // Adapter positions are converted to data indices before the list is touched, and
        // converted back for the notification.
        int fromIndex = position2Index(fromPosition);
        int toIndex = position2Index(toPosition);

        if (fromIndex < 0 || fromIndex >= data.size() || toIndex < 0 || toIndex >= data.size()) {
            return false;
        }

        // Only the two entries trade places: in P0, P1, P2, P3, swapping indices 1 and 3 gives P0,
        // P3, P2, P1.
        Collections.swap(mData, fromIndex, toIndex);

        notifyItemMoved(index2Position(fromIndex), index2Position(toIndex));
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public boolean canDrag(int position) {
        // View types -1 and -3 from getItemViewType are refused, as is TYPE_ADD.
        int itemType = getItemViewType(position);

        if (itemType == -1 || itemType == -3 || itemType == TYPE_ADD) {
            return false;
        }

        // An index outside the data falls through and returns true; onItemMove then refuses such
        // an index with its own bounds check.
        int index = position2Index(position);
        if (index >= 0 && index < data.size()) {
            MediaIdentifier mediaIdentifier = data.get(index);
            // This data check also refuses TYPE_ADD_PRODUCT, which the view-type check above lets
            // through.
            if (mediaIdentifier.pageType == TipPageType.TYPE_ADD ||
                    mediaIdentifier.pageType == TipPageType.TYPE_ADD_PRODUCT)
                return false;
            // The video page is locked only when the adapter's context is an AddEditTipActivity
            // reporting a video tip.
            if((mContext instanceof AddEditTipActivity))
            {
                AddEditTipActivity activity = (AddEditTipActivity)mContext;
                if(activity.isVideoTip() && mediaIdentifier.pageType == TipPageType.TYPE_VIDEO)
                {
                    // the video page of a video tip cannot be moved
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canSwipe(int position) {
        return false;
    }

    public static class MediaIdentifierViewHolder extends BasicViewHolder<MediaIdentifier> {

        ImageView imageView;
        ImageView videoImage;
        TextView listDescView;
        TextView captionView;
        TextView noteView;
        View itemParent;

        public MediaIdentifierViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            imageView = view.findViewById(R.id.image);
            videoImage = view.findViewById(R.id.video_image);
            listDescView = view.findViewById(R.id.list_desc);
            captionView = view.findViewById(R.id.caption);
            noteView = view.findViewById(R.id.text);
            itemParent = view.findViewById(R.id.item_parent);
        }

        @Override
        public void setData(MediaIdentifier data) {
            // A null item leaves the row as it was.
            if (data == null) {
                return;
            }

            // Text pages show only the note view; every other type shows the image-and-caption
            // block instead.
            if(data.pageType == TipPageType.TYPE_TEXT){
                noteView.setVisibility(View.VISIBLE);
                itemParent.setVisibility(View.GONE);
            }
            else{
                noteView.setVisibility(View.GONE);
                itemParent.setVisibility(View.VISIBLE);
            }

            // An empty caption shows the edit-page prompt at 12sp; otherwise the formatted HTML
            // caption is shown at 10sp.
            if(TextUtils.isEmpty(data.textContent)) {
                captionView.setText(mContext.getString(R.string.edit_page));
                captionView.setTextSize(12);
            }
            else{
                String richTextCaption = TrusperUtils.formatHtml(data.textContent);
                captionView.setText(Html.fromHtml(richTextCaption));
                captionView.setTextSize(10);
            }

            if (!TextUtils.isEmpty(data.imgContent)) {
                // 86dp is converted to pixels, and the image is loaded as a square of that width
                // and height.
                int side = TrusperUtils.dip2px(mContext, 86);
                TaImageLoader.loadImageForList(mContext, data.imgContent, imageView, side, side);
            }

            // Hidden first so that only the list types below show it; a null pageType returns with
            // it hidden.
            listDescView.setVisibility(View.GONE);
            if (data.pageType == null) {
                return;
            }

            // Counts the entries of the nested list, giving 0 when there is no list.
            int size = data.getMediaIdentifierList() != null ? data.getMediaIdentifierList().size() : 0;

            videoImage.setVisibility(View.GONE);

            switch (data.pageType) {
                case TYPE_IMAGE:
                    // An image page shows a count only when it has nested items, while product,
                    // movie, music and book pages show it even at 0.
                    if (size > 0) {
                        setListDescView(R.plurals.products, size);
                    }
                    break;
                case TYPE_VIDEO:
                case TYPE_YOUTUBE:
                    videoImage.setVisibility(View.VISIBLE);
                    break;
                case TYPE_PRODUCT:
                    setListDescView(R.plurals.products, size);
                    break;
                case TYPE_MOVIES:
                    setListDescView(R.plurals.movies, size);
                    break;
                case TYPE_MUSIC:
                    setListDescView(R.plurals.songs, size);
                    break;
                case TYPE_BOOK:
                    setListDescView(R.plurals.books, size);
                    break;
                case TYPE_TEXT:
                    String richTextCaption = TrusperUtils.formatHtml(data.getRichCaption());
                    noteView.setText(Html.fromHtml(richTextCaption));
                    break;
            }
        }

        private void setListDescView(int resId, int size) {
            // The plural form is chosen by size; with 3, the text becomes "3 " followed by the
            // resource's word for three.
            String text = String.format("%d %s", size, mContext.getResources().getQuantityString(resId, size));
            setListDescView(text);
        }

        private void setListDescView(String text) {
            listDescView.setText(text);
            listDescView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the add cells; it binds nothing, so those rows show their layout as inflated.
     */
    public static class AddPageViewHolder extends BasicViewHolder<MediaIdentifier> {

        public AddPageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
        }

        @Override
        public void setData(MediaIdentifier data) {
        }
    }
}
