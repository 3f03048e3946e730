/*
 * Fills list rows for collection tips from a MessageData list that the caller passes to setValue.
 * getView fills each recycled row with the title, the author's name and the first media image. It
 * also wires three click handlers, and each one forwards the row position to whichever listener is
 * set at the moment of the click. setShowDelete shows or hides the delete button on every row at
 * once. deleteItem removes the entry from the very list the caller passed in, so that list shrinks
 * too.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * The tips of a collection. Taps, long taps and (in delete mode) the delete buttons are reported
 * through the listeners.
 */
public class CollectionTipAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(View view, int position);
    }

    protected Context mContext;
    protected List<MessageData> tips;
    protected boolean showDelete;
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    protected OnDeleteClickListener onDeleteClickListener;

    public CollectionTipAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Only stores the reference and does not redraw; call notifyDataSetChanged afterwards, or the
     * view keeps the old count.
     */
    public void setValue(List<MessageData> tips) {
        this.tips = tips;
    }

    public void deleteItem(int index) {
        // A null list or an out-of-range index is ignored silently; for example, index 3 on a
        // two-item list does nothing.
        if (tips != null && index >= 0 && index < tips.size()) {
            tips.remove(index);
            notifyDataSetChanged();
        }
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        // Rebinding every visible row is what makes the delete buttons appear or vanish together.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    @Override
    public int getCount() {
        return tips == null ? 0 : tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. Every field below is reset
            // on each call, because a recycled row still carries the previous tip's text, image
            // and listeners.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_collection_tip_item, parent, false);
        }
        MessageData tip = tips.get(position);
        ImageView imageView = convertView.findViewById(R.id.image);
        ((TextView) convertView.findViewById(R.id.name)).setText(tip.getTitle());
        ((TextView) convertView.findViewById(R.id.desc)).setText(tip.getUserData() != null ? tip.getUserData().getFullName() : "");
        // Only the first media item is shown. A missing item or an empty URL clears the image, so
        // a recycled row never shows another tip's picture.
        MediaIdentifier media = tip.getFirstMedia();
        if (media != null && !TextUtils.isEmpty(media.getMainURL())) {
            TaImageLoader.load2(mContext, media.getMainURL(), imageView);
        } else {
            imageView.setImageDrawable(null);
        }
        View deleteView = convertView.findViewById(R.id.delete);
        deleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        // The listener field is read when the click happens, not when the row is bound, so a
        // listener set after the rows are drawn still receives clicks; position is captured at
        // each bind.
        deleteView.setOnClickListener(v -> {
            if (onDeleteClickListener != null) {
                onDeleteClickListener.onDeleteClick(v, position);
            }
        });
        convertView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        // Returns true, consuming the long press, only when a listener exists; with none, false
        // leaves the press unhandled.
        convertView.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(v, position);
                return true;
            }
            return false;
        });
        return convertView;
    }
}
