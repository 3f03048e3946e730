/*
 * Builds and binds an announcement card that shows either a title and description or a remote
 * image scaled to the image's aspect ratio. The delegate inflates the card. When its obj field is
 * a click listener, the delegate attaches it to the card's close view. Items wrapped in ItemData
 * are unwrapped before setData picks the text or image form. Tapping the card opens the challenge
 * page or follows the announcement's destination deep link.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.ChallengeFirstPageActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.Announcement;
import com.syvemex.truspertips.api.netbean.base.AppPageType;
import com.syvemex.truspertips.api.netbean.base.FeedNoticeType;
import com.syvemex.truspertips.utils.DeepLinkHelper;

public class AnnouncementVHD extends SimpleVHDelegate {
    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_announcement_view;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        AnnouncementViewHolder viewHolder = new AnnouncementViewHolder(getItemView(parent));
        // Every holder this delegate creates shares one listener. setData stores each announcement
        // as the close view's tag, so the listener can tell from the clicked view which card was
        // closed.
        if (obj instanceof View.OnClickListener) {
            viewHolder.bindCloseListener((View.OnClickListener) obj);
        }
        return viewHolder;
    }

    public static class AnnouncementViewHolder extends BasicViewHolder<Announcement> {

        protected ImageView imageView;
        protected View closeView;
        protected View textLayout;
        protected TextView titleView;
        protected TextView descView;

        // Resizes the image view to keep the bitmap's aspect ratio at the current width.
        BitmapImageViewTarget target = new BitmapImageViewTarget(imageView) {
            // Runs when Glide delivers the bitmap. The height is scaled from the view's current
            // width: a 1080 px wide view and a 600x400 bitmap give 1080 * 400 / 600 = 720 px.
            // While the view is unmeasured its width is 0, so the layout params stay as initView
            // set them. The bitmap is shown either way.
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (imageView.getWidth() > 0 && bitmap != null) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    if (params != null) {
                        params.width = imageView.getWidth();
                        params.height = Math.round(imageView.getWidth() * bitmap.getHeight() * 1.0f / bitmap.getWidth());
                        imageView.setLayoutParams(params);
                    }
                }
                imageView.setImageBitmap(bitmap);
            }
        };

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            this.imageView = findViewById(R.id.image);
            this.textLayout = findViewById(R.id.text_layout);
            this.closeView = findViewById(R.id.close);
            this.titleView = findViewById(R.id.title);
            this.descView = findViewById(R.id.desc);

            // Gives the card a screen-wide 5:3 box before any image loads; for example, 1080 px
            // wide gives 648 px high.
            ViewGroup.LayoutParams params = this.imageView.getLayoutParams();
            params.width = this.mContext.getResources().getDisplayMetrics().widthPixels;
            params.height = (int) (params.width * 3.0 / 5.0);

            setItemViewClickInner(true);
        }

        public AnnouncementViewHolder bindCloseListener(View.OnClickListener listener) {
            if (this.closeView != null) {
                this.closeView.setOnClickListener(listener);
            }
            return this;
        }

        @Override
        public void setWrapperData(Object object, int offsetPosition) {
            // Wrapped items carry the announcement in ItemData.data. The cast throws
            // ClassCastException if that payload is another type.
            if (object instanceof ItemData) {
                setData((Announcement) ((ItemData) object).data, offsetPosition);
            } else {
                super.setWrapperData(object, offsetPosition);
            }
        }

        @Override
        public void setData(Announcement data) {
            super.setData(data);
            // Set before the null check, so a null announcement also clears the tag left by an
            // earlier bind.
            this.closeView.setTag(data);
            if (data != null) {
                // Text notices hide the image and show the title and description. Every other type
                // loads the image URL into the resizing target, with a placeholder and no
                // animation. A null announcement leaves the views as the previous bind left them.
                if (data.getType() == FeedNoticeType.t) {
                    this.imageView.setVisibility(View.GONE);
                    this.textLayout.setVisibility(View.VISIBLE);
                    this.titleView.setText(data.getS1());
                    this.descView.setText(data.getS2());
                } else {
                    Glide.with(mContext).asBitmap()
                            .load(data.getImageUrl())
                            .centerCrop()
                            .placeholder(R.drawable.media_placeholder)
                            .dontAnimate()
                            .into(target);
                    this.imageView.setVisibility(View.VISIBLE);
                    this.textLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v == this.itemView) {
                if (mData != null) {
                    Announcement data = mData;
                    // The dc page type takes precedence over any destination URL: it opens the
                    // challenge page with id 2000 and returns. Otherwise a non-empty destination
                    // URL is parsed and passed to the deep-link helper. An empty one makes the tap
                    // do nothing.
                    if (AppPageType.dc.equals(data.getType())) {
                        this.mContext.startActivity(new Intent(mContext, ChallengeFirstPageActivity.class).putExtra("id", 2000L));
                        return;
                    }

                    String destURL = data.getDestinationUrl();
                    if (!TextUtils.isEmpty(destURL)) {
                        DeepLinkHelper.getInstance().startActivitiesWithDeepLink(mContext, Uri.parse(destURL));
                        return;
                    }
                }
            }
        }
    }
}
