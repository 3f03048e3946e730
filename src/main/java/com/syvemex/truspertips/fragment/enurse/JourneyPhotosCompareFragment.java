/*
 * Builds a before-and-after collage from progress photos passed in the arguments. Tapping a frame
 * thumbnail sets the collage cover. Tapping a collage slot stores its index in which and swaps the
 * frame strip for a strip of photos grouped by step. Tapping a photo then puts it into that slot,
 * and selectedViews keeps the slot-to-photo mapping that drives the checkmarks. Save renders the
 * collage to a file, copies it to external storage once two permission checks pass, and opens a
 * browser on it. Share renders the same way, uploads on a worker thread and hands the result to
 * mHandler, which opens the share screen.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.activity.share.PhotoShareActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.ENursePhotoHistoryVHD;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.CollagePhotoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JourneyPhotosCompareFragment extends BasicFragment {

    protected CollagePhotoView collagePhotoView;
    protected TextView descView;
    protected HorizontalScrollView frameLayout;
    protected LinearLayout frameContentLayout;
    protected View photoLayout;
    protected View backToFrameButton;
    protected LinearLayout photoContentLayout;
    protected TextView shareButton;
    protected TextView saveButton;

    /**
     * Slot index from the last tap on the collage. It is -1 until the first tap, and
     * setPhotoChecked ignores photo taps while it is negative.
     */
    protected int which = -1;
    /**
     * Flat list of the photo holders from every section, so setPhotoChecked can refresh all
     * checkmarks in one pass.
     */
    protected List<ENursePhotoHistoryVHD.ENursePhotoSectionViewHolder.PhotoSectionItemViewHolder> photoSectionItemList = new ArrayList<>();
    protected List<JourneyStepProgressData> data;
    /**
     * Maps slot index to the photo view placed there. A later put on the same slot replaces the
     * earlier view, so that photo loses its checkmark on the next refresh.
     */
    protected SparseArray<View> selectedViews = new SparseArray<>();

    /**
     * Frame drawables shown as thumbnails; a tap passes the tapped resource id to setCoverView.
     */
    private static final int[] frameRes = {
            R.drawable.frame_1,
            R.drawable.frame_2,
            R.drawable.frame_3,
            R.drawable.frame_4,
            R.drawable.frame_5,
            R.drawable.frame_6
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_journey_photos_compare, null);
        return rootView;
    }

    @Override
    protected void initView() {
        collagePhotoView = (CollagePhotoView) findViewById(R.id.collage);
        descView = (TextView) findViewById(R.id.desc);
        frameLayout = (HorizontalScrollView) findViewById(R.id.frame_layout);
        frameContentLayout = (LinearLayout) findViewById(R.id.frame_content);
        photoLayout = findViewById(R.id.photo_layout);
        backToFrameButton = findViewById(R.id.back_to_frame);
        photoContentLayout = (LinearLayout) findViewById(R.id.photo_content);
        shareButton = (TextView) findViewById(R.id.share);
        saveButton = (TextView) findViewById(R.id.save);

        setupFrames();
    }

    @Override
    protected void initData() {
        setTitle("My Before & After");

        Bundle bundle = getArguments();
        if (bundle != null) {
            data = (ArrayList<JourneyStepProgressData>)bundle.getSerializable("data");
        }

        // With no steps the user gets an exit alert and the photo strip stays empty.
        if (null == data || data.isEmpty()) {
            TrusperUtils.showExitAlertDialog(getActivity(), "", "No photos","ok", null);
            return;
        }

        // Reverses the argument list in place. The history screen puts the current step first, so
        // here it ends up last, and the section index i given to setData counts from the reversed
        // order.
        Collections.reverse(data);
        photoSectionItemList.clear();
        for (int i = 0; i < data.size(); i++) {
            ENursePhotoHistoryVHD.ENursePhotoSectionViewHolder sectionViewHolder = new ENursePhotoHistoryVHD.ENursePhotoSectionViewHolder(getContext());
            sectionViewHolder.setData(data.get(i), i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = TrusperUtils.dip2px(getContext(), 10);
            photoContentLayout.addView(sectionViewHolder.itemView, params);

            List<ENursePhotoHistoryVHD.ENursePhotoSectionViewHolder.PhotoSectionItemViewHolder> viewHolderList = sectionViewHolder.items;
            for (int j = 0; j < viewHolderList.size(); j++) {
                // setPhotoChecked finds the holder through the view's tag, so only views tagged
                // with their holder pass its guard.
                viewHolderList.get(j).itemView.setOnClickListener((v) -> setPhotoChecked(v));
            }
            photoSectionItemList.addAll(viewHolderList);
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected void setPhotoChecked(View v) {
        // Ignores taps made before any slot is chosen, and views whose tag is not a photo holder.
        if (which < 0 || v == null || !(v.getTag() instanceof ENursePhotoHistoryVHD.ENursePhotoSectionViewHolder.PhotoSectionItemViewHolder)) {
            return;
        }

        // A photo already placed in any slot is not placed again. For example, if slot 0 holds
        // photo A and the user picks slot 1 and taps A, nothing changes.
        if (selectedViews.indexOfValue(v) == -1) {
            selectedViews.put(which, v);
            ENursePhotoHistoryVHD.ENursePhotoSectionViewHolder.PhotoSectionItemViewHolder viewHolder = (ENursePhotoHistoryVHD.ENursePhotoSectionViewHolder.PhotoSectionItemViewHolder) v.getTag();
            collagePhotoView.setImage(which, viewHolder.getData());
        }

        // Recomputes every checkmark from selectedViews, so a photo replaced in its slot is
        // unchecked here.
        for (int i = 0; i < photoSectionItemList.size(); i++) {
            ENursePhotoHistoryVHD.ENursePhotoSectionViewHolder.PhotoSectionItemViewHolder viewHolder = photoSectionItemList.get(i);
            if (selectedViews.indexOfValue(viewHolder.itemView) >= 0) {
                viewHolder.setChecked(true);
            } else {
                viewHolder.setChecked(false);
            }
        }

        // Both actions need a complete collage, so they follow isReady after every change.
        shareButton.setEnabled(collagePhotoView.isReady());
        saveButton.setEnabled(collagePhotoView.isReady());
    }

    @Override
    protected void setEvent() {
        backToFrameButton.setOnClickListener((v) -> showFramesLayout(true));
        collagePhotoView.setListener(new CollagePhotoView.CollagePhotoListener() {
            @Override
            public void onClick(View me, int which) {
                JourneyPhotosCompareFragment.this.which = which;
                showFramesLayout(false);
            }

            @Override
            public void onImagesExchanged(int first, int second) {
            }
        });

        saveButton.setOnClickListener((v) -> {
            // save
            collagePhotoView.clearSelectedView();
            Bitmap bitmap = TrusperUtils.view2Bitmap(collagePhotoView);
            final String path = TrusperUtils.getPhotoFileName().getAbsolutePath();
            // The render is written to a new path at quality 100 before any permission is asked,
            // so the path exists for the copy and the browser below.
            TrusperUtils.getFilePathByBitmap(bitmap, path, 100);
            LogUtils.d(TAG, "Saved to " + path);
            PermissionCheckUtils permissionUtils = new PermissionCheckUtils(getContext());
            permissionUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    // Runs only after the photo-access check grants; storage write permission is
                    // then requested as well. The browser opens on the local path even when the
                    // copy fails.
                    PermissionManager.doWithPermissions(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionManager.SimpleCallback() {
                        @Override
                        public void onPermissionGranted() {
                            if (TrusperUtils.copy2External(getContext(), path)) {
                                TrusperUtils.showToast("Saved.");
                            } else {
                                TrusperUtils.showToast("Save failed.");
                            }
                            Intent photoBrowserIntent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                            String[] paths = {path};
                            photoBrowserIntent.putExtra("images", paths);
                            startActivity(photoBrowserIntent);
                        }
                    });
                }
            });
            permissionUtils.checkPermission(PermissionCheckUtils.ACCESS_PHOTOS_PERMISSION);

        });

        shareButton.setOnClickListener((v) -> {
            // share
            saveAndUpload();
        });
    }

    protected void setupFrames() {
        frameContentLayout.removeAllViews();
        int margin = TrusperUtils.dip2px(getContext(), 5);
        // Each thumbnail plus its left and right margins takes a third of the screen width. For
        // example, with a width of 1080px and a margin of 15px, size is 360 - 30 = 330.
        int size = getContext().getResources().getDisplayMetrics().widthPixels / 3 - margin * 2;

        for (int res : frameRes) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(res);
            // The resource id is kept on the view so one listener body can read it back on click.
            imageView.setTag(R.id.image_res, res);
            imageView.setOnClickListener((v) -> {
                Object res2 = v.getTag(R.id.image_res);
                if (res2 instanceof Integer) {
                    collagePhotoView.setCoverView((int) res2);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = margin;
            params.leftMargin = margin;
            frameContentLayout.addView(imageView, params);
        }
        // The screen starts with frame selection showing.
        showFramesLayout(true);
    }

    /**
     * Switches between the frame strip and the photo strip; exactly one of the two is visible
     * after each call.
     */
    protected void showFramesLayout(boolean show) {
        if (show) {
            frameLayout.setVisibility(View.VISIBLE);
            photoLayout.setVisibility(View.GONE);
        } else {
            frameLayout.setVisibility(View.GONE);
            photoLayout.setVisibility(View.VISIBLE);
        }
    }

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Progress is dismissed for both outcomes before the detach check, so the spinner
            // never stays up after an upload finishes.
            TrusperUtils.dismissProgress();
            if (getContext() == null) {
                return;
            }
            // Success needs what > 0 and a MediaIdentifier in obj. The data Bundle holds the local
            // "photo" path, which is forwarded to the share screen with the cover URL.
            if (msg.what > 0 && msg.obj instanceof MediaIdentifier) {
                MediaIdentifier uploadImage = (MediaIdentifier) msg.obj;
                sharePhoto(uploadImage.getCover(2),msg.getData());
            } else {
                TrusperUtils.showAlertDialog("Save failed, tray again later please.", getContext());
            }
        }
    };

    protected void sharePhoto(String url,Bundle bundle) {
        // The extras from the upload message, "photo", go in first, followed by the uploaded cover
        // "url".
        Intent intent = new Intent(getContext(), PhotoShareActivity.class)
                .putExtras(bundle)
                .putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Renders and saves the collage the same way as the save button, then uploads it off the UI
     * thread and reports the outcome to mHandler.
     */
    protected void saveAndUpload() {
        // save
        collagePhotoView.clearSelectedView();
        Bitmap bitmap = TrusperUtils.view2Bitmap(collagePhotoView);
        final String path = TrusperUtils.getPhotoFileName().getAbsolutePath();
        TrusperUtils.getFilePathByBitmap(bitmap, path, 100);
        LogUtils.d(TAG, "Saved to " + path);

        TrusperUtils.showEmptyProgress(getContext());

        NetworkThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MediaIdentifier uploadImage = MediaService.getInstance().uploadAsset(TrusperUtils.wrapImageFile(path));

                Message msg = Message.obtain();

                if (uploadImage == null) {
                    // A null upload result becomes what 0, which the handler treats as failure.
                    msg.what = 0;
                } else {
                    msg.what = 1;
                }
                Bundle bundle = new Bundle();
                bundle.putString("photo",path);
                msg.setData(bundle);
                msg.obj = uploadImage;
                mHandler.sendMessage(msg);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending upload result so it is not handled after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean finish() {
        // A ready collage counts as unsaved work. Returning false keeps the screen open while the
        // dialog asks, and the dialog's action calls finishInstantly, which skips this check.
        if (collagePhotoView.isReady()) {
            TrusperUtils.getChooseDialog(getContext(), "", "Are you sure to exit?", "No", "Yes", null,  () ->
                    finishInstantly()).show();
            return false;
        }
        return super.finish();
    }
}
