/*
 * Shows one vote option as a picture area above a caption and a vote count. The picture area
 * stacks an image and a text box in a FrameLayout, and setData shows just one of them, chosen by
 * the option's media class. Taps go through one listener set in the constructor that reports the
 * stored position, and setSelected draws a border over the picture area. The count appears only
 * once the post's vote status says the user has voted, and never after hideVoteOption.
 */
package com.syvemex.truspertips.widget.custom.postpage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * One option of a vote post: its picture (or text, for text options of class "e"), its caption
 * and, once the user has voted, its vote count. A tap is reported with the option's position.
 */
public class VoteModel extends LinearLayout {

    public interface VoteItemClickListener {
        void onItemClick(android.view.View v, int position);
    }

    private final FrameLayout imageLayout;
    private final ImageView imageView;
    private final TextView textOption;
    private final TextView captionView;
    private final TextView voteView;
    /**
     * Index reported with taps; 0 until setPosition is called.
     */
    private int position;
    private int fixedSize;
    private MediaIdentifier data2;
    private VoteItemClickListener itemClickListener;
    private boolean voteOptionHidden;

    public VoteModel(Context context) {
        this(context, null);
    }

    public VoteModel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        imageLayout = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        textOption = new TextView(context);
        textOption.setGravity(Gravity.CENTER);
        textOption.setPadding(10, 10, 10, 10);
        imageLayout.addView(imageView);
        imageLayout.addView(textOption);
        captionView = new TextView(context);
        captionView.setMaxLines(2);
        voteView = new TextView(context);
        voteView.setTextSize(12);
        addView(imageLayout);
        addView(captionView);
        addView(voteView);
        setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFixedSize(int size) {
        this.fixedSize = size;
        // Makes the picture area a square of this many pixels; before this call it wraps its
        // content.
        imageLayout.setLayoutParams(new LayoutParams(size, size));
    }

    public void setItemClickListener(VoteItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public MediaIdentifier getData2() {
        return data2;
    }

    public void setData(MessageData messageData, MediaIdentifier identifier) {
        this.data2 = identifier;
        // A null option is still stored and returned by getData2, but leaves the views as they
        // were.
        if (identifier == null) {
            return;
        }
        // Options of media class "e" are text-only: the text box shows the caption on a flat fill,
        // and the image and caption line are hidden.
        boolean textOnly = "e".equals(identifier.getlMediaClass());
        textOption.setVisibility(textOnly ? VISIBLE : GONE);
        imageView.setVisibility(textOnly ? GONE : VISIBLE);
        if (textOnly) {
            textOption.setText(identifier.getCaption());
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xfff2f2f2);
            textOption.setBackground(bg);
            captionView.setVisibility(GONE);
        } else {
            TaImageLoader.load(getContext(), identifier.getMainURL(), imageView, ImageView.ScaleType.CENTER_CROP);
            captionView.setText(identifier.getCaption());
            captionView.setVisibility(TextUtils.isEmpty(identifier.getCaption()) ? GONE : VISIBLE);
        }
        // Counts as voted only when getHelpOutVoteStatus is exactly "true"; a null post or any
        // other value hides the count.
        boolean voted = messageData != null && "true".equals(messageData.getHelpOutVoteStatus());
        // The plural follows the count: 1 gives "1 vote", while 0 and 3 give "0 votes" and "3
        // votes".
        voteView.setText(String.format("%d vote%s", identifier.getNumVote(), identifier.getNumVote() == 1 ? "" : "s"));
        voteView.setVisibility(voted && !voteOptionHidden ? VISIBLE : GONE);
    }

    /** For a single option: no vote count or selection. */
    public void hideVoteOption() {
        // The flag keeps later setData calls from showing the count again, so this works whether
        // called before or after setData.
        voteOptionHidden = true;
        voteView.setVisibility(GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // A new border is built on each call; selected gives a 6 px stroke, and unselected clears
        // the foreground so nothing covers the picture.
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(selected ? 6 : 0, 0xffff6f61);
        imageLayout.setForeground(selected ? border : null);
    }
}
