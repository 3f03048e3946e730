/*
 * Builds a full-width bottom sheet of four text rows. Each choice goes to a MediaListener if the
 * caller set one, and otherwise straight to the camera, the video recorder or the album through
 * the host activity. Every choice dismisses the window first. The camera path also reports its
 * target file to OnSelectFileListener before launching. Results of the launched screens arrive in
 * the activity's onActivityResult, not here.
 */
package com.syvemex.truspertips.deprecated;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.activity.addtip.MyVideoRecorder;
import com.syvemex.truspertips.activity.helpout.PhotoAlbumActivity;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.File;

/**
 * The old add-page chooser at the bottom of the add-tip pages: take a photo (result 3200; the
 * photo's path goes to the OnSelectFileListener first), record a video (3004) or pick photos from
 * the album (3100). A MediaListener, when set, does these itself instead.
 */
public class AddTipBottomPopupWindow2 extends PopupWindow {

    public interface OnSelectFileListener {
        void onResult(String path);
    }

    public interface MediaListener {
        void onTakePhoto();

        void onTakeVideo();

        void onPickPhoto();
    }

    private final Activity activity;
    private OnSelectFileListener onSelectFileListener;
    private MediaListener mediaListener;

    public AddTipBottomPopupWindow2(Activity activity) {
        super(activity);
        this.activity = activity;
        // Rows are stacked top to bottom in the order addItem is called, so Cancel comes last.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        addItem(layout, "Take Photo", v -> takePhoto());
        addItem(layout, "Take Video", v -> takeVideo());
        addItem(layout, "Choose from Library", v -> pickPhoto());
        addItem(layout, "Cancel", v -> dismiss());
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a touch outside the sheet, or the back key, close
        // it. The transparent drawable leaves only the white rows visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void addItem(LinearLayout layout, String text, View.OnClickListener listener) {
        TextView item = new TextView(activity);
        // 16 dp converted to pixels for the screen's density, used on all four sides.
        int padding = TrusperUtils.dip2px(activity, 16);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER);
        item.setText(text);
        item.setOnClickListener(listener);
        layout.addView(item);
    }

    /**
     * Returns this so the call can be chained after the constructor; setMediaListener does not.
     */
    public AddTipBottomPopupWindow2 setOnSelectFileListener(OnSelectFileListener listener) {
        this.onSelectFileListener = listener;
        return this;
    }

    public void setMediaListener(MediaListener listener) {
        this.mediaListener = listener;
    }

    public void showDialog(View anchor) {
        // The anchor only supplies the window to attach to. BOTTOM with zero offsets pins the
        // sheet to the bottom of the display, wherever the anchor is.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void takePhoto() {
        dismiss();
        // A set MediaListener takes over completely: no file name is made and OnSelectFileListener
        // is not called.
        if (mediaListener != null) {
            mediaListener.onTakePhoto();
            return;
        }
        // The file name is made before the camera starts and handed to the listener, so the caller
        // already knows where the photo will be written when the camera's result comes back.
        String path = TrusperUtils.getTempImageFileName();
        if (onSelectFileListener != null) {
            onSelectFileListener.onResult(path);
        }
        TrusperUtils.doCameraFromImage(activity, new File(path));
    }

    private void takeVideo() {
        dismiss();
        if (mediaListener != null) {
            mediaListener.onTakeVideo();
            return;
        }
        // The activity's onActivityResult matches Constants.CAMERA_VIDEO_WITH_DATA to recognise
        // the recorder's result.
        activity.startActivityForResult(new Intent(activity, MyVideoRecorder.class), Constants.CAMERA_VIDEO_WITH_DATA);
    }

    private void pickPhoto() {
        dismiss();
        if (mediaListener != null) {
            mediaListener.onPickPhoto();
            return;
        }
        // As with the video, the album's pick comes back to the activity under
        // Constants.PHOTO_PICKED_WITH_DATA.
        activity.startActivityForResult(new Intent(activity, PhotoAlbumActivity.class), Constants.PHOTO_PICKED_WITH_DATA);
    }
}
