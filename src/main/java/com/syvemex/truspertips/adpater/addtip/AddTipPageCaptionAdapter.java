/*
 * Feeds the pages of a tip into a recycler list for caption editing, with add cells and page cells
 * that show the caption, its remaining length and a thumbnail. Each MediaIdentifier's pageType
 * selects a local view type, which selects the layout and the holder. Each new holder gets the
 * caption click listener when it is created, and on each bind it tags its clickable view with
 * itself, so the listener can find the holder from the clicked view. Dragging is decided by
 * canDrag, and onItemMove swaps two list entries and reports the move through the base adapter's
 * position mapping; swiping is off.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.graphics.Typeface;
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
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.moveSwipeItem.ItemTouchHelperAdapter;

import java.util.Collections;
import java.util.List;

public class AddTipPageCaptionAdapter extends BasicAdvancedAdapter<MediaIdentifier> implements ItemTouchHelperAdapter {

    /**
     * Read only when a holder is created, so it must be set before the list builds its rows;
     * holders created earlier keep the listener they were given.
     */
    private View.OnClickListener captionClickListener;
    /**
     * The same list object passed to the superclass constructor, so onItemMove reorders the list
     * this adapter was built with.
     */
    private List<MediaIdentifier> mData;
    private static final int TYPE_ADD = 0;
    private static final int TYPE_ADD_PRODUCT = 1;
    private static final int TYPE_ITEM = 2;

    public void setCaptionClickListener(View.OnClickListener captionClickListener) {
        this.captionClickListener = captionClickListener;
    }

    public AddTipPageCaptionAdapter(Context context, List<MediaIdentifier> data) {
        super(context, data);
        mData = data;
    }

    @Override
    protected BasicViewHolder<MediaIdentifier> onCreateBasicViewHolder(View v) {
        throw new UnsupportedOperationException("No need to implement this");
    }

    @Override
    public BasicViewHolder<MediaIdentifier> onCreateBasicViewHolder(View v, int viewType) {
        if (viewType == TYPE_ADD || viewType == TYPE_ADD_PRODUCT) {
            // Each new holder receives the current listener; if none is set, null is passed and
            // the caption or add hint gets no click action.
            return new AddPageViewHolder(v).setCaptionClickListener(captionClickListener);
        } else {
            return new MediaIdentifierViewHolder(v).setCaptionClickListener(captionClickListener);
        }
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View v = null;
        // Both add types share one add layout here.
        if (viewType == TYPE_ADD || viewType == TYPE_ADD_PRODUCT) {
            v = LayoutInflater.from(mContext).inflate(R.layout.add_tip_page_caption_item_add, parent, false);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.add_tip_page_caption_item_normal, parent, false);
        }
        return v;
    }

    @Override
    public int getAdvanceViewType(int index) {
        // A null pageType, like any non-add type, maps to TYPE_ITEM.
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

        int fromIndex = position2Index(fromPosition);
        int toIndex = position2Index(toPosition);

        if (fromIndex < 0 || fromIndex >= data.size() || toIndex < 0 || toIndex >= data.size()) {
            return false;
        }

        // Only the two entries trade places: in P0, P1, P2, P3, swapping indices 1 and 3 gives P0,
        // P3, P2, P1.
        Collections.swap(mData, fromIndex, toIndex);

        // Indices are turned back into adapter positions so the notification matches the rows on
        // screen.
        notifyItemMoved(index2Position(fromIndex), index2Position(toIndex));
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public boolean canDrag(int position) {
        // View types -1 and -3 and TYPE_ADD are refused before the data is looked at.
        int itemType = getItemViewType(position);
        if (itemType == -1 || itemType == -3 || itemType == TYPE_ADD) {
            return false;
        }

        // An index outside the data returns true; onItemMove's bounds check then refuses the move.
        int index = position2Index(position);
        if (index >= 0 && index < data.size()) {
            MediaIdentifier mediaIdentifier = data.get(index);
            // Refuses TYPE_ADD_PRODUCT rows, which pass the view-type check above.
            if (mediaIdentifier.pageType == TipPageType.TYPE_ADD ||
                    mediaIdentifier.pageType == TipPageType.TYPE_ADD_PRODUCT)
                return false;
            // Locks the video page only while the context is an AddEditTipActivity reporting a
            // video tip.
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
        View imageLayout;
        ImageView videoImage;
        TextView listDescView;
        TextView captionView;
        TextView captionCountView;

        public MediaIdentifierViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Uses captionView, which initView fills; it returns the holder so it can be chained when
         * the holder is created.
         */
        public MediaIdentifierViewHolder setCaptionClickListener(View.OnClickListener captionClickListener) {
            captionView.setOnClickListener(captionClickListener);
            return this;
        }

        @Override
        public void initView(View view) {
            imageLayout = view.findViewById(R.id.image_layout);
            imageView = view.findViewById(R.id.image);
            videoImage = view.findViewById(R.id.video_image);
            listDescView = view.findViewById(R.id.list_desc);
            captionView = view.findViewById(R.id.caption);
            captionCountView = view.findViewById(R.id.caption_count);
        }

        @Override
        public void setData(MediaIdentifier data, int position) {
            // The base setData runs first, even for a null item, before the null check returns.
            super.setData(data, position);

            if (data == null) {
                return;
            }

            // Lets the shared caption click listener get this holder back from the clicked view.
            captionView.setTag(this);

            // Text pages hide the image block and keep only the caption.
            if(data.pageType == TipPageType.TYPE_TEXT){
                imageLayout.setVisibility(View.GONE);
            }
            else{
                imageLayout.setVisibility(View.VISIBLE);
            }

            // The caption is always rendered from textContent, with no placeholder for an empty
            // one.
            String richTextCaption = TrusperUtils.formatHtml(data.textContent);
            captionView.setText(Html.fromHtml(richTextCaption));
            // Shows how many characters remain out of 1000, measured on the rendered text so
            // markup does not count: 940 shown characters give 60, and 1200 give 0 because the
            // value is floored at 0.
            captionCountView.setText(String.valueOf(Math.max(0, 1000 - captionView.getText().length())));

            // Loaded as an 86dp square converted to pixels, and only when there is an image
            // source.
            if (!TextUtils.isEmpty(data.imgContent)) {
                int side = TrusperUtils.dip2px(mContext, 86);
                TaImageLoader.loadImageForList(mContext, data.imgContent, imageView, side, side);
            }

            // Hidden first so that only the list types below show it; a null pageType returns with
            // it hidden.
            listDescView.setVisibility(View.GONE);
            if (data.pageType == null) {
                return;
            }

            // The nested list's size, or 0 when there is no list.
            int size = data.getMediaIdentifierList() != null ? data.getMediaIdentifierList().size() : 0;

            videoImage.setVisibility(View.GONE);

            switch (data.pageType) {
                case TYPE_IMAGE:
                    // Image pages show a count only above 0, while product, movie, music and book
                    // pages show it even at 0; text pages have no case, so they show neither a
                    // count nor the video badge.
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
     * Holds the add cell, whose hint view takes the caption click listener and is tagged with this
     * holder on each bind.
     */
    public static class AddPageViewHolder extends BasicViewHolder<MediaIdentifier> {

        TextView addTextOnlyView;

        public AddPageViewHolder(View itemView) {
            super(itemView);
        }

        public AddPageViewHolder setCaptionClickListener(View.OnClickListener captionClickListener) {
            addTextOnlyView.setOnClickListener(captionClickListener);
            return this;
        }

        @Override
        public void initView(View view) {
            // The word "Text-Only" within the add_text_onl_page string is passed to highlightText
            // with the black_darker color and the semi-bold content typeface; this runs once per
            // holder, not on each bind.
            addTextOnlyView = view.findViewById(R.id.add_text_hints);
            int highlightColor = mContext.getResources().getColor(R.color.black_darker);
            String highlightKey = "Text-Only";
            Typeface typeface = TypefaceFactory.get(mContext, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD);
            CharSequence text = TrusperUtils.highlightText(null, mContext.getString(R.string.add_text_onl_page), highlightKey, highlightColor, typeface);
            addTextOnlyView.setText(text);
        }

        @Override
        public void setData(MediaIdentifier data, int position) {
            // The tag is set before the base setData, so the hint view points at this holder on
            // every bind.
            addTextOnlyView.setTag(this);
            super.setData(data, position);
        }
    }
}
