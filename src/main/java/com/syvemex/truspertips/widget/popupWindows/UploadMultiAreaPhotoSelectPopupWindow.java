/*
 * Popup, built on BasicPopup, that lets the user pick a body area from a grid of labelled demo
 * images. initWidget inflates the layout and finds the grid. initType then fills it with one item
 * per entry of privateAreaDemos, or of bodyAreaDemos when MuselyHelper.isBodyCreamType accepts the
 * type. Tapping an item stores its label in area and forwards the tap to the click listener, whose
 * handler can read the choice through getArea.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.gridlayout.widget.GridLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.util.ArrayList;
import java.util.List;

public class UploadMultiAreaPhotoSelectPopupWindow extends BasicPopup {
    /**
     * Label of the last tapped item; null until a tap, and kept across initType calls.
     */
    protected String area;
    protected List<DemoSelectViewHolder> vhs;

    /**
     * Read at tap time, so it may be set before or after initType; while null, taps only update
     * area.
     */
    protected View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public String getArea() {
        return area;
    }

    public UploadMultiAreaPhotoSelectPopupWindow(Context context) {
        super(context);
    }

    public UploadMultiAreaPhotoSelectPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadMultiAreaPhotoSelectPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * gridLayout is looked up here from contentLayout, so initType must not run before initWidget.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        inflateContentView(R.layout.popupwindows_upload_private_photos_select);
        gridLayout = (GridLayout) contentLayout.findViewById(R.id.body);
    }

    protected GridLayout gridLayout;

    /**
     * Clears the grid and the holder list first, so each call fully replaces the items. Example: a
     * type that isBodyCreamType accepts gives three items, Hand, Arm and Legs, in that order; any
     * other type gives the four private-area items.
     */
    public void initType(String type) {
        gridLayout.removeAllViews();
        vhs = new ArrayList<>();
        List<Pair<String, Integer>> demos = privateAreaDemos;
        if (MuselyHelper.isBodyCreamType(type)) {
            demos = bodyAreaDemos;
        }
        if (demos != null) {
            for (Pair<String, Integer> data : demos) {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_upload_private_photos_select_item, gridLayout, false);
                DemoSelectViewHolder vh = new DemoSelectViewHolder(v);
                vh.setData(data);
                // Captures data and v per item; tapping "Anus" sets area to "Anus" before the
                // listener runs, so the handler sees the new value.
                v.setOnClickListener(v1 -> {
                    area = data.first;
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                });
                vhs.add(vh);
                // addView throws if the child already has a parent, so any parent is detached
                // first.
                if (v.getParent() != null) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                gridLayout.addView(v);
            }
        }
    }

    /**
     * Binds one (label, drawable resource) pair to an item's TextView and ImageView.
     */
    public static class DemoSelectViewHolder extends BasicViewHolder<Pair<String, Integer>> {
        public TextView textView;
        public ImageView imageView;

        public DemoSelectViewHolder(Context context) {
            super(context, R.layout.layout_upload_private_photos_select_item);
        }

        public DemoSelectViewHolder(View v) {
            super(v);
        }

        @Override
        public void initView(View v) {
            textView = (TextView) findViewById(R.id.text);
            imageView = (ImageView) findViewById(R.id.image);
        }

        /**
         * A null pair still goes to super but leaves the views unchanged; data.second is unboxed
         * into the image resource id.
         */
        @Override
        public void setData(Pair<String, Integer> data) {
            super.setData(data);
            if (data != null) {
                textView.setText(data.first);
                imageView.setImageResource(data.second);
            }
        }
    }
    /**
     * Entry order is grid order, and each label is the value later stored in area.
     */
    public static List<Pair<String, Integer>> privateAreaDemos = new ArrayList<Pair<String, Integer>>() {{
        add(new Pair<String, Integer>("Genitals", R.drawable.demo_genital));
        add(new Pair<String, Integer>("Anus", R.drawable.demo_anus));
        add(new Pair<String, Integer>("Groin", R.drawable.demo_groin));
        add(new Pair<String, Integer>("Underarms", R.drawable.demo_armpit));
    }};
    public static List<Pair<String, Integer>> bodyAreaDemos = new ArrayList<Pair<String, Integer>>() {{
        add(new Pair<String, Integer>("Hand", R.drawable.demo_body_hand));
        add(new Pair<String, Integer>("Arm", R.drawable.demo_body_arm));
        add(new Pair<String, Integer>("Legs", R.drawable.demo_body_legs));
    }};
}
