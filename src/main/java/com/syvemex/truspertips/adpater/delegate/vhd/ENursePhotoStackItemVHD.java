/*
 * Binds one MediaIdentifier to a photo card. initView settles which ImageView to use, and setData
 * then loads the media's cover into it through TaImageLoader.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * One photo card of the eNurse journey photo stack.
 */
public class ENursePhotoStackItemVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_enurse_journey_photo_stack_item;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ENursePhotoStackItemViewHolder(getItemView(parent));
    }

    public static class ENursePhotoStackItemViewHolder extends BasicViewHolder<MediaIdentifier> {
        protected ImageView imageView;

        public ENursePhotoStackItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            // The image id in the layout is tried first.
            imageView = findViewById(R.id.image);
            // Otherwise the item view is used when it is itself an ImageView.
            if (imageView == null && view instanceof ImageView) {
                imageView = (ImageView) view;
            }
            // As a last resort, a centre-cropped ImageView filling the container is added, so the
            // holder also works on a bare ViewGroup.
            if (imageView == null && view instanceof ViewGroup) {
                imageView = new ImageView(view.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((ViewGroup) view).addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void setData(MediaIdentifier data) {
            super.setData(data);
            // A null media, or a missing image view, leaves the previous picture on the card.
            if (data != null && imageView != null) {
                TaImageLoader.load2(mContext, data.getCover(1), imageView);
            }
        }
    }
}
