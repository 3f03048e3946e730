/*
 * Keeps a horizontal strip of thumbnails for the web images the user has chosen, shown across the
 * bottom of the screen. addGoogleSearchItem turns each GoogleSearchImage into a selected
 * PhotoModel plus a 70dp thumbnail, and a tap on a thumbnail or a call to removeItem drops one
 * again. The chosen list and the strip's children are kept in the same order, so index i of one
 * always belongs with index i of the other. Every change ends in notifyCountChanged, which reports
 * the new count to the listener.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.api.netbean.addtip.GoogleSearchImage;
import com.syvemex.truspertips.model.PhotoModel;

import java.util.ArrayList;

/**
 * Bottom strip of the web images chosen so far on the image search page. A tap on a thumbnail
 * removes it; every change is reported to the ImageCountChangeListener.
 */
public class BottomPopupWindow3 extends PopupWindow {

    public interface ImageCountChangeListener {
        void imageCountChange(int count, boolean isEnable);
    }

    private final Context context;
    private final LinearLayout strip;
    /**
     * Kept parallel to strip's children: adding and both kinds of removal change the two together,
     * which is what lets a child index be used on this list.
     */
    private final ArrayList<PhotoModel> chosen = new ArrayList<>();
    private ImageCountChangeListener listener;

    public BottomPopupWindow3(Context context) {
        super(context);
        this.context = context;
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        strip.setPadding(10, 10, 10, 10);
        scroll.addView(strip);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(dp(90));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
    }

    private int dp(int v) {
        // Converts dp to pixels and rounds to the nearest pixel. For example, 70 at density 1.5 is
        // 105.0 + 0.5, cast to 105, and 90 at density 2.625 is 236.25 + 0.5, cast to 236.
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setImageCountChangeListener(ImageCountChangeListener listener) {
        this.listener = listener;
    }

    public void showDialog(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public ArrayList<PhotoModel> getGoogleSearchData() {
        // Returns a copy, so a caller that edits the returned list cannot put it out of step with
        // the strip.
        return new ArrayList<>(chosen);
    }

    public int getChoiceNum() {
        return chosen.size();
    }

    public void addGoogleSearchItem(GoogleSearchImage image) {
        final PhotoModel photo = new PhotoModel();
        // Both paths take the same web link; no separate thumbnail address is used.
        photo.mPath = image.getLink();
        photo.lPath = image.getLink();
        photo.isSelected = true;
        chosen.add(photo);
        final ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(70), dp(70));
        lp.rightMargin = dp(6);
        strip.addView(thumb, lp);
        Glide.with(context).load(photo.mPath).into(thumb);
        thumb.setOnClickListener(v -> {
            // The index is looked up at click time rather than captured when the thumbnail is
            // added, because earlier removals shift later thumbnails down and a stale position
            // would remove the wrong photo.
            int index = strip.indexOfChild(thumb);
            // A negative index means this thumbnail has already left the strip, so nothing is
            // removed a second time.
            if (index >= 0) {
                strip.removeViewAt(index);
                chosen.remove(index);
                notifyCountChanged();
            }
        });
        notifyCountChanged();
    }

    /** Removes the last chosen image. */
    public void removeItem() {
        if (!chosen.isEmpty()) {
            chosen.remove(chosen.size() - 1);
            // The last child belongs with the last chosen photo because both lists only ever grow
            // at the end, together.
            strip.removeViewAt(strip.getChildCount() - 1);
            notifyCountChanged();
        }
    }

    private void notifyCountChanged() {
        if (listener != null) {
            // The flag is true whenever at least one image is chosen; with no listener set,
            // changes go unreported.
            listener.imageCountChange(chosen.size(), !chosen.isEmpty());
        }
    }
}
