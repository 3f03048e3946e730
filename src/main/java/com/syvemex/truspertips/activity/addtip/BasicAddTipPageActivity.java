/*
 * Gives the media-picking pages a shared title bar and a drop-down that lets the user leave the
 * current page for another kind of tip. onCreate reads the current source from the
 * PICK_PHOTO_SOURCE extra, initView looks up the title views and builds the drop-down, and
 * setEvent makes the title and its arrow open it. The page and the drop-down share
 * imageSourceList: the popup's methods edit that list and redraw their rows from it, and
 * imageSrcItemOnClick reads a picked row back from it by position. Picking a different source
 * finishes the page with CHOICE_OTHER_TIP_TYPE, so the caller can open the matching page.
 */
package com.syvemex.truspertips.activity.addtip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.addtip.ImageSource;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the media-picking pages of the add-tip flow: the common title bar (comment_title_*),
 * and a drop-down (tipTypePopUpWindows, opened from the title) to switch to another source.
 * The subclass sets its layout before super.onCreate.
 */
public abstract class BasicAddTipPageActivity extends BasicActivity implements View.OnClickListener {

    protected ImageView comment_title_left;
    protected View comment_title_right;
    protected TextView comment_title_left_text;
    protected TextView comment_title_right_text;
    protected TextView comment_title_text;
    /**
     * The arrow beside the title; it is turned upside down while the drop-down is open.
     */
    protected View topDerection;

    protected TipTypePopUpWindows tipTypePopUpWindows;
    /**
     * Filled by the drop-down's constructor and methods; each drop-down row's position equals its
     * index here.
     */
    protected List<ImageSource> imageSourceList = new ArrayList<>();
    /**
     * Null when the intent carried no TipPageType. In that case no picked type equals it, so every
     * pick leaves the page.
     */
    protected ImageSource.TipPageType currentTipType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Serializable source = getIntent().getSerializableExtra(Constants.PICK_PHOTO_SOURCE);
        if (source instanceof ImageSource.TipPageType) {
            currentTipType = (ImageSource.TipPageType) source;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        comment_title_left = findViewById(R.id.comment_title_left);
        comment_title_right = findViewById(R.id.comment_title_right);
        comment_title_left_text = findViewById(R.id.comment_title_left_text);
        comment_title_right_text = findViewById(R.id.comment_title_right_text);
        comment_title_text = findViewById(R.id.comment_title_text);
        topDerection = findViewById(R.id.icon_direction);
        // A layout without the arrow gets a detached placeholder view, so later calls on
        // topDerection need no null checks.
        if (topDerection == null) {
            topDerection = new View(this);
        }
        // Creating the drop-down resets imageSourceList to the default five sources; subclasses
        // that want other sources must call its methods after this.
        tipTypePopUpWindows = new TipTypePopUpWindows(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setEvent() {
        if (comment_title_text != null) {
            comment_title_text.setOnClickListener(this);
        }
        topDerection.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The drop-down opens only when the arrow is enabled, at least one source exists and there
        // is a title to anchor it under; disabling the arrow therefore locks the page to its
        // source.
        if ((v == comment_title_text || v == topDerection) && topDerection.isEnabled()
                && !imageSourceList.isEmpty() && comment_title_text != null) {
            tipTypePopUpWindows.showAsDropDown(comment_title_text);
            // The arrow points up while the list is open; the popup's dismiss listener turns it
            // back however the popup closes.
            topDerection.setRotation(180f);
        }
    }

    /**
     * A source was picked in the drop-down: the same source only closes it; another one goes back to
     * the tip editor with result 4001 and the source (extra "source"), for the editor to open its page.
     */
    public void imageSrcItemOnClick(int position) {
        // The popup is closed and the arrow reset before the check, so picking the current source
        // still closes the list.
        tipTypePopUpWindows.dismiss();
        topDerection.setRotation(0f);
        // position is the row index set in refresh, which matches this list's index because every
        // change to the list redraws the rows.
        ImageSource.TipPageType type = imageSourceList.get(position).getTipPageType();
        if (type == currentTipType) {
            return;
        }
        currentTipType = type;
        Intent data = new Intent();
        data.putExtra("source", type);
        // CHOICE_OTHER_TIP_TYPE, not RESULT_OK, tells the caller to open the page for the type in
        // the "source" extra instead of reading picked media.
        setResult(Constants.CHOICE_OTHER_TIP_TYPE, data);
        finish();
    }

    /** The drop-down's label of a source. */
    protected String labelOf(ImageSource.TipPageType type) {
        // The camera roll label is also used for every type not listed here, including
        // IMAGE_FROM_CAMERA and MY_VIDEOS.
        switch (type) {
            case IMAGE_FROM_GOOGLE:
                return getString(R.string.tips_source_google_images);
            case PRODUCT:
                return getString(R.string.tips_source_products);
            case YOUTUBE_VIDEOS:
                return getString(R.string.tips_source_youtube);
            case TEXT_ONLY:
                return getString(R.string.tips_source_text);
            case MUSICS:
                return getString(R.string.tips_source_music);
            case MOVIES:
                return getString(R.string.tips_source_movies);
            case BOOKS:
                return getString(R.string.tips_source_books);
            default:
                return getString(R.string.camera_roll);
        }
    }

    /** Stops the flash of changed items when the list's data is updated. */
    protected void hideFlashAnimationOnListDataUpdate(RecyclerView recyclerView) {
        // Only a SimpleItemAnimator can have its change animations turned off; other animators, or
        // a null list, are left alone.
        if (recyclerView != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Builds an ImageSource from a JSON object holding only the type's name under "tipPageType";
     * if putting the value fails, an empty ImageSource is returned instead.
     */
    private static ImageSource source(ImageSource.TipPageType type) {
        try {
            return new ImageSource(new JSONObject().put("tipPageType", type.name()));
        } catch (JSONException e) {
            return new ImageSource();
        }
    }

    /**
     * The drop-down of sources under the title: the camera roll first, then the other kinds of
     * tip the user can switch to.
     */
    public class TipTypePopUpWindows extends PopupWindow {
        private final LinearLayout listLayout;
        private String cameraRollLabel = "Camera Roll";
        /**
         * Shown in parentheses after the camera roll and my videos labels; it is 0 until
         * setCameraRoll is called.
         */
        private int cameraRollCount;

        public TipTypePopUpWindows(Context context) {
            super(context);
            listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            listLayout.setBackgroundColor(Color.WHITE);
            setContentView(listLayout);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable and outside-touchable, so a tap outside or Back closes the popup, and the
            // dismiss listener then resets the arrow.
            setFocusable(true);
            setOutsideTouchable(true);
            // A background drawable is set because PopupWindow needs one on some platform versions
            // for an outside touch to dismiss it.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setOnDismissListener(() -> topDerection.setRotation(0f));
            // The shared list is reset, so building a new drop-down discards any sources set
            // before.
            imageSourceList.clear();
            imageSourceList.add(source(ImageSource.TipPageType.IMAGE_FROM_CAMERA));
            imageSourceList.add(source(ImageSource.TipPageType.IMAGE_FROM_GOOGLE));
            imageSourceList.add(source(ImageSource.TipPageType.PRODUCT));
            imageSourceList.add(source(ImageSource.TipPageType.YOUTUBE_VIDEOS));
            imageSourceList.add(source(ImageSource.TipPageType.TEXT_ONLY));
            refresh();
        }

        /** Leaves only the camera roll: the page cannot switch to another kind of tip. */
        public void removeType() {
            ImageSource.TipPageType keep = ImageSource.TipPageType.IMAGE_FROM_CAMERA;
            // Walks backwards so that removing an entry does not shift the indexes still to be
            // visited.
            for (int i = imageSourceList.size() - 1; i >= 0; i--) {
                if (imageSourceList.get(i).getTipPageType() != keep) {
                    imageSourceList.remove(i);
                }
            }
            refresh();
        }

        /** Keeps the sources of images only (camera roll and web images). */
        public void onlyAddImageType() {
            // Starting from the default five sources, this yields camera roll followed by web
            // images.
            removeType();
            imageSourceList.add(source(ImageSource.TipPageType.IMAGE_FROM_GOOGLE));
            refresh();
        }

        /** Adds the product source (label a product). */
        public void addLabel() {
            // No duplicate check is made, so calling this twice lists the product source twice.
            imageSourceList.add(source(ImageSource.TipPageType.PRODUCT));
            refresh();
        }

        /** Adds the text-only tip source. */
        public void addTip() {
            imageSourceList.add(source(ImageSource.TipPageType.TEXT_ONLY));
            refresh();
        }

        /** Video pages: my videos and YouTube, the latter only when a video may still be added. */
        public void setVTipType(boolean canAddVideo) {
            // Replaces every source, including the camera roll, with my videos and, when allowed,
            // YouTube; passing false leaves a single row.
            imageSourceList.clear();
            imageSourceList.add(source(ImageSource.TipPageType.MY_VIDEOS));
            if (canAddVideo) {
                imageSourceList.add(source(ImageSource.TipPageType.YOUTUBE_VIDEOS));
            }
            refresh();
        }

        public void setCameraRoll(String path, int count) {
            // Redrawn right away so the new count shows even while the list is open.
            cameraRollLabel = path;
            cameraRollCount = count;
            LogUtils.d(TAG, "camera roll " + path + " (" + count + ")");
            refresh();
        }

        private void refresh() {
            // Rows are rebuilt from scratch on every change, so each row's captured position
            // always matches its current index in imageSourceList.
            listLayout.removeAllViews();
            for (int i = 0; i < imageSourceList.size(); i++) {
                final int position = i;
                ImageSource.TipPageType type = imageSourceList.get(i).getTipPageType();
                TextView item = new TextView(listLayout.getContext());
                // 12dp converted to pixels; at density 2.0 the padding is 24px on every side.
                int padding = (int) (12 * listLayout.getResources().getDisplayMetrics().density);
                item.setPadding(padding, padding, padding, padding);
                // Both camera roll and my videos rows carry the count from setCameraRoll.
                if (type == ImageSource.TipPageType.IMAGE_FROM_CAMERA || type == ImageSource.TipPageType.MY_VIDEOS) {
                    item.setText(labelOf(type) + " (" + cameraRollCount + ")");
                } else {
                    item.setText(labelOf(type));
                }
                // position is a final copy of i, so each row's listener keeps its own index.
                item.setOnClickListener(v -> imageSrcItemOnClick(position));
                listLayout.addView(item);
            }
        }
    }
}
