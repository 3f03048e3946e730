/*
 * Shows a single row announcing new activity, with a count and an image, and sends taps to the
 * click listener held by the delegate. The holder expects an ItemData whose data field holds the
 * count as an Integer and whose data1 field holds the image URL.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class InspireUnreadMessageVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_new_activity_notification;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // The delegate's onClickListener is passed to the holder as soon as the holder is created.
        return new InspireUnreadMessageViewHolder(getItemView(parent)).bindExternalClickListener(onClickListener);
    }


    public static class InspireUnreadMessageViewHolder extends BasicViewHolder<ItemData> {

        View activityLayout;
        TextView activityTextView;
        ImageView activityImageView;

        public InspireUnreadMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            activityLayout = findViewById(R.id.new_activity_view);
            activityTextView = (TextView) findViewById(R.id.activity_text);
            activityImageView = (ImageView) findViewById(R.id.activity_image);
        }

        @Override
        public BasicViewHolder bindExternalClickListener(View.OnClickListener clickListener) {
            // The listener is attached to the inner notification layout, and the base class
            // handles it too, so a tap on that layout reaches the same listener.
            activityLayout.setOnClickListener(clickListener);
            return super.bindExternalClickListener(clickListener);
        }

        @Override
        public void setData(ItemData data) {
            super.setData(data);
            if (data != null) {
                // The cast unboxes an Integer. A null value or one of another type throws an
                // exception here.
                int count = (int) data.data;
                // For example, 1 gives "1 New Activity" and 3 gives "3 New Activities". Any count
                // that is not above 1, including 0, uses the singular.
                activityTextView.setText(String.format("%d New %s", count, count > 1 ? "Activities" : "Activity"));
                TaImageLoader.load2(activityImageView.getContext(), (String) data.data1, activityImageView, TaImageLoader.getHeaderOptions());
            }
        }
    }
}
