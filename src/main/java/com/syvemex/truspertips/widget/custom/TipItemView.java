/*
 * Builds a tip cell in code: a picture inside a FrameLayout container, a two-line title, an author
 * line and a share link that stays hidden until a share listener is given. bindData fills it from
 * a MessageData and tags the root and share views with the tip so listeners can read it back. A
 * tap on the root opens the tip through IntentManager; other clicks go to BasicDataView.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A tip cell: its first picture (in getItemContainer, where callers may add labels), title and
 * author. A tap opens the tip; a share link goes to the share listener when one is set.
 */
public class TipItemView extends BasicDataView<MessageData> {
    protected FrameLayout itemContainer;
    protected ImageView imageView;
    protected TextView titleView;
    protected TextView authorView;
    protected TextView shareView;

    public TipItemView(Context context) {
        super(context);
        build(context);
    }

    public TipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        // The picture sits in a FrameLayout so callers can stack labels over it through
        // getItemContainer.
        itemContainer = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Picture height is half the screen width in pixels whatever the cell's own width, e.g.
        // 540 px on a 1080 px screen.
        int size = context.getResources().getDisplayMetrics().widthPixels / 2;
        itemContainer.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, size));
        titleView = new TextView(context);
        titleView.setMaxLines(2);
        authorView = new TextView(context);
        authorView.setTextSize(12);
        shareView = new TextView(context);
        shareView.setText("Share");
        shareView.setVisibility(GONE);
        box.addView(itemContainer);
        box.addView(titleView);
        box.addView(authorView);
        box.addView(shareView);
        setRootView(box);
    }

    @Override
    protected void initView() {
    }

    public FrameLayout getItemContainer() {
        return itemContainer;
    }

    public void setShareTipClickListener(View.OnClickListener listener) {
        shareView.setOnClickListener(listener);
        // Passing null hides the link again, so it shows only while a listener is set.
        shareView.setVisibility(listener == null ? GONE : VISIBLE);
    }

    @Override
    protected void bindData(MessageData data) {
        if (data == null) {
            return;
        }
        // The tags let a shared click listener get the tip back from the clicked view with getTag.
        mRootView.setTag(data);
        shareView.setTag(data);
        titleView.setText(data.getTitle());
        UserData user = data.getUserData();
        // A tip with no user data gets an empty author line.
        authorView.setText(user == null ? "" : "By " + user.getFullName());
        MediaIdentifier media = data.getFirstMedia();
        // Only the first media's main URL is loaded, and only when present; otherwise no load is
        // started.
        if (media != null && !TextUtils.isEmpty(media.getMainURL())) {
            TaImageLoader.load(getContext(), media.getMainURL(), imageView, ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onClick(View v) {
        // A root tap before any data is bound, and a tap on any other view, goes to the base
        // class.
        if (v == mRootView && mData != null) {
            IntentManager.Tip.view(mContext, mData, "", mContext, null);
        } else {
            super.onClick(v);
        }
    }
}
