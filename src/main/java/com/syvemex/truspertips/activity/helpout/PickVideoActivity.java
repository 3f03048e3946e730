/*
 * Lists the device's videos from MediaStore in a four-column grid, sorted by modification value
 * with the largest first, and lets the user toggle selections under an optional total-duration
 * cap. initData builds the adapter and calls getAllVideos, which waits for two permission checks,
 * then queries, filters, sorts and refreshes the grid. Item clicks keep the ordered path list
 * `videos` and the path-to-Uri map `videoUris` in step with each item's checkmark and the
 * "Next(n)" label. Next runs saveSafe, which may copy the files into internal storage on a worker
 * thread before save either reopens CaptureVideoActivity or returns the paths as the activity
 * result.
 */
package com.syvemex.truspertips.activity.helpout;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CaptureVideoActivity;
import com.syvemex.truspertips.activity.addtip.BasicAddTipPageActivity;
import com.syvemex.truspertips.activity.addtip.YouTubeActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.model.addtip.ImageSource;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.TitleBarViewHolder;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PickVideoActivity extends BasicAddTipPageActivity implements View.OnClickListener {
    /**
     * Intent extra holding the total-duration cap, in the same unit as MediaStore's DURATION
     * column (milliseconds), which is what VideoData.duration holds.
     */
    public static final String INTENT_DURATION_LIMIT = "INTENT_DURATION_LIMIT";
    private RecyclerView recyclerView;
    private PickVideoAdapter adapter;
    private TitleBarViewHolder titleBar;
    private ArrayList<VideoData> datas;
    /**
     * The cap applies only when this is above zero, so the default -1 or a passed 0 means
     * unlimited.
     */
    private long durationLimit = -1;
    /**
     * Selected paths in the order they were tapped; save receives them in this order.
     */
    private ArrayList<String> videos = new ArrayList<>();
    /**
     * Entries are added when a video is selected and are not removed on deselection; lookups are
     * only made for paths still in `videos`, so leftover entries are never read.
     */
    private HashMap<String, Uri> videoUris = new HashMap<>();

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Yields -1 when the caller sets no cap.
        durationLimit = getIntent().getLongExtra(INTENT_DURATION_LIMIT, -1);
        setContentView(R.layout.activity_pick_video);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        recyclerView = findViewById(R.id.recycler);
        titleBar = new TitleBarViewHolder(findViewById(R.id.title_bar));
        titleBar.back.setVisibility(View.VISIBLE);
        titleBar.rightText.setVisibility(View.VISIBLE);
        titleBar.back.setImageResource(R.drawable.x_icon_gray);
        titleBar.title.setText(R.string.camera_roll);
        titleBar.rightText.setText(R.string.next);
        titleBar.leftText.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        datas = new ArrayList<>();
        adapter = new PickVideoAdapter(getContext(), datas);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
        // Passes the inverse of the "hasVideo" extra, so a caller that sends no extra produces
        // true.
        tipTypePopUpWindows.setVTipType(!getIntent().getBooleanExtra("hasVideo", false));

        // Runs after the adapter is attached, because the loader appends to `datas` and then
        // notifies this adapter.
        getAllVideos();
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        titleBar.back.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions outside the list, such as a click that arrives after the data
                // changed.
                if (position < 0 || position >= datas.size()) {
                    return;
                }
                VideoData data = datas.get(position);
                boolean selected = !data.isSelected;
                // The cap is checked only when selecting; deselecting always goes through.
                if (selected) {
                    if (durationLimit > 0) {
                        long chooseVideosDuration = 0;
                        // Adds up the durations of every listed video whose path is currently
                        // selected.
                        for (VideoData video : datas) {
                            if (videos.contains(video.path)) {
                                chooseVideosDuration += video.duration;
                            }
                        }
                        // Example: with a cap of 60000, 40000 already selected and a 25000 clip
                        // tapped, 65000 exceeds 60000, so an alert appears and neither the item
                        // nor the lists change.
                        if (chooseVideosDuration + data.duration > durationLimit) {
                            TrusperUtils.showAlertDialog("The total video length exceeds the limit", getContext());
                            return;
                        }
                    }
                }
                data.isSelected = selected;
                // Membership is toggled by path, while isSelected was flipped just above; each
                // click changes both, so they stay in step.
                if (videos.contains(data.path)) {
                    videos.remove(data.path);
                } else {
                    videos.add(data.path);
                    videoUris.put(data.path, data.mUri);
                }
                adapter.notifyItemChanged(data);
                // Before the first tap the label shows the plain "next" string set in initView;
                // once selections go back to zero it is hidden.
                if (videos.size() > 0) {
                    titleBar.rightText.setText(String.format("Next(%d)", videos.size()));
                    titleBar.rightText.setVisibility(View.VISIBLE);
                } else {
                    titleBar.rightText.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getAllVideos() {
        // The query runs only inside the inner callback, that is, after the photos permission
        // check and then the camera and write-storage request have both granted.
        PermissionCheckUtils helper = new PermissionCheckUtils(getActivity());
        helper.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(getActivity(), new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        new PermissionManager.SimpleCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                // Reads all columns, sorted by DATE_MODIFIED with the newest
                                // first.
                                Cursor cursor = getActivity().getContentResolver().query(videoUri, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
                                File dir = new File(Constants.FILE_DIR);
                                int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                                int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                                int videoDateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                                int videoDurationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                                int videoWidthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                                int videoHeightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                                // The ORIENTATION column is read only on Android Q and later; on
                                // older versions the index stays -1, so no width and height swap
                                // happens.
                                int videoOrientationIndex = -1;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    videoOrientationIndex = cursor.getColumnIndex(MediaStore.Video.Media.ORIENTATION);
                                }

                                while (cursor.moveToNext()) {
                                    long id = cursor.getLong(videoIdIndex);
                                    String path = cursor.getString(videoPathIndex);
                                    long date = cursor.getLong(videoDateIndex);
                                    long duration = cursor.getLong(videoDurationIndex);
                                    int videoWidth = cursor.getInt(videoWidthIndex);
                                    int videoHeigth = cursor.getInt(videoHeightIndex);
                                    // Builds a content Uri from the row id; for id 42 this is
                                    // EXTERNAL_CONTENT_URI with "/42" appended.
                                    Uri uri = ContentUris.withAppendedId(videoUri, id);
                                    if (videoOrientationIndex >= 0) {
                                        int degree = cursor.getInt(videoOrientationIndex);
                                        // rotated videos report width and height swapped
                                        switch (degree) {
                                            case 90:
                                            case 270:
                                                int tmp = videoWidth;
                                                videoWidth = videoHeigth;
                                                videoHeigth = tmp;
                                                break;
                                        }
                                    }
                                    // A row is skipped when its path is null, the file is missing
                                    // or empty, or its duration is not positive.
                                    if (path != null) {
                                        File file = new File(path);
                                        if (file.exists() && file.length() != 0 && duration > 0) {
                                            VideoData data = new VideoData(path);
                                            data.dateToken = new Date(date);
                                            data.duration = duration;
                                            data.width = videoWidth;
                                            data.height = videoHeigth;
                                            data.mUri = uri;
                                            datas.add(data);
                                        }
                                    }

                                }
                                // Sorts again by dateToken, later dates first; Collections.sort is
                                // stable, so ties keep the query's order.
                                Collections.sort(datas, new DateComparator());
                                cursor.close();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                int size = datas.size();
                                // Passes the first, newest video's path as the cover, or the
                                // literal "Camera Roll" when none were found, together with the
                                // count.
                                tipTypePopUpWindows.setCameraRoll(size > 0 ? datas.get(0).path : "Camera Roll", size);
                            }
                        });
            }
        });
        helper.checkPermission(PermissionCheckUtils.ACCESS_PHOTOS_PERMISSION);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Back button of the title bar.
            case R.id.comment_title_left:
                onBackPressed();
                break;
            // "Next" text of the title bar.
            case R.id.comment_title_right_text:
                saveSafe();
                break;
        }
    }

    /**
     * Does nothing when nothing is selected. Otherwise it shows a progress indicator and builds
     * internalPaths on a new thread, in the same order as `videos` and dropping empty paths. Paths
     * that needHandleExternalPath rejects are passed on unchanged.
     */
    protected void copyVideosToInternal() {
        //save on thread, avoid blocking main thread
        if (videos.size() > 0) {
            TrusperUtils.showEmptyProgress(getContext());
            Thread thread = new Thread(() -> {
                ArrayList<String> internalPaths = new ArrayList<>();
                for (String path : videos) {
                    if (!TextUtils.isEmpty(path)) {
                        if (TrusperUtils.needHandleExternalPath(path)) {
                            String internalPath = TrusperUtils.getInnerSameVideoPath(path);
                            File file = new File(internalPath);
                            // Copies when no internal file exists or its size differs from the
                            // source; a 1048576-byte copy of a 1048576-byte source is reused,
                            // while a copy of any other size is written again.
                            if (!file.exists() || file.length() != new File(path).length()) {
                                Uri videoUri = videoUris.get(path);
                                // Copying through the content Uri is preferred; the raw path is
                                // used only when no Uri was recorded for it.
                                if (videoUri != null) {
                                    TrusperUtils.copyFromUri(getContext(), videoUri, internalPath);
                                } else {
                                    TrusperUtils.copy2Internal(getContext(), path, internalPath);
                                }
                                internalPaths.add(internalPath);
                            } else {
                                // an internal copy of the same size already exists
                                if (file.exists()) {
                                    internalPaths.add(file.getAbsolutePath());
                                }
                            }
                        } else {
                            internalPaths.add(path);
                        }
                    }
                }
                // Returns to the main thread before dismissing the progress indicator and calling
                // save, which starts activities and finishes this one.
                recyclerView.post(() -> {
                    TrusperUtils.dismissProgress();
                    save(internalPaths);
                });
            });
            thread.start();
        }
    }

    protected void saveSafe() {
        // Takes the copy route only when something is selected and storage is not in legacy mode;
        // otherwise, including an empty selection, the original paths go straight to save.
        if (videos.size() > 0 && !TrusperUtils.isExternalStorageLegacy(null)) {
            copyVideosToInternal();
            return;
        }
        save(videos);
    }

    /**
     * Chooses between two exits with the "capture" extra. In capture mode each path is appended as
     * a TrimVideoBean to the shared EditVideoBundle list and the YouTube media is cleared, and
     * only if the list is non-empty; CaptureVideoActivity is then started with "modified" true
     * only when paths were added. Otherwise the list is returned under "videos" with RESULT_OK.
     */
    protected void save(ArrayList<String> images) {
        if (getIntent().getBooleanExtra("capture", false)) {
            if (images.size() > 0) {
                ArrayList<TrimVideoBean> savedVideoList = EditVideoBundle.getVideoList();
                for (String img : images) {
                    savedVideoList.add(new TrimVideoBean(img));
                }
                EditVideoBundle.setVideoList(savedVideoList);
                EditVideoBundle.setYoutubeMedia(null);
            }
            startActivity(new Intent(getContext(), CaptureVideoActivity.class).putExtra("modified", images.size() > 0));
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("videos", images);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void imageSrcItemOnClick(int position) {
        ImageSource item = imageSourceList.get(position);
        tipTypePopUpWindows.dismiss();
        // Choosing the type already shown closes the popup and spins the arrow from 180 to 360
        // degrees over 300 ms instead of switching pages.
        if (item.getTipPageType() == currentTipType) {
            ObjectAnimator.ofFloat(topDerection, "rotation", 180f, 360f).setDuration(300).start();
            return;
        }

        // Opens YouTubeActivity with all of this activity's extras plus the source type, then
        // finishes; any other type only closes the popup.
        if (ImageSource.TipPageType.YOUTUBE_VIDEOS == item.getTipPageType()) {
            //Select YouTube video
            Intent intent = new Intent(getActivity(), YouTubeActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.putExtra(Constants.PICK_PHOTO_SOURCE, ImageSource.TipPageType.YOUTUBE_VIDEOS);
            startActivity(intent);
            finish();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // In capture mode, going back reopens CaptureVideoActivity without a "modified" extra
        // instead of simply returning to the previous screen.
        if (getIntent().getBooleanExtra("capture", false)) {
            startActivity(new Intent(getContext(), CaptureVideoActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public static class PickVideoAdapter extends BasicAdvancedAdapter<VideoData> {

        public PickVideoAdapter(Context context, List<VideoData> list) {
            super(context, list);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(mContext).inflate(R.layout.item_pick_video, null);
        }

        @Override
        protected BasicViewHolder<VideoData> onCreateBasicViewHolder(View itemView) {
            return new VideoViewHolder(itemView);
        }

        static class VideoViewHolder extends BasicViewHolder<VideoData> {

            ImageView checkView;
            TextView durationView;
            /**
             * Hidden in initView, yet setData still fills it with the width and height.
             */
            TextView debugView;
            ImageView imageView;

            public VideoViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void initView(View itemView) {
                imageView = itemView.findViewById(R.id.image);
                checkView = itemView.findViewById(R.id.check);
                durationView = itemView.findViewById(R.id.duration);
                debugView = itemView.findViewById(R.id.debug);
                debugView.setVisibility(View.GONE);
            }

            @Override
            public void setData(VideoData data) {
                super.setData(data);
                if (data != null) {
                    if (data.mUri != null) {
                        // The thumbnail comes from the content Uri when there is one, falling back
                        // to the file path.
                        TaImageLoader.load3(getContext(), data.mUri, imageView, true, 0, 0, 0);
                    } else {
                        TaImageLoader.load3(itemView.getContext(), data.path, imageView);
                    }
                    checkView.setImageResource(data.isSelected ? R.drawable.image_selector_coral : R.drawable.image_selector_empty);
                    // The millisecond duration is cast to int before it is formatted.
                    durationView.setText(TrusperUtils.getTimeFromInt((int) data.duration));
                    debugView.setText(data.width + "x" + data.height);
                }
            }
        }
    }

    /**
     * Raw Comparator that puts later dateTokens first; equal dates, or objects that are not
     * VideoData, compare as 0.
     */
    public static class DateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof VideoData) && (o2 instanceof VideoData)) {
                if (((VideoData) o1).dateToken.after(((VideoData) o2).dateToken)) {
                    return -1;
                }

                if (((VideoData) o1).dateToken.before(((VideoData) o2).dateToken)) {
                    return 1;
                }
            }

            return 0;
        }
    }

    /**
     * One grid entry. dateToken is built from DATE_MODIFIED, duration is in milliseconds, width
     * and height are already swapped for rotations of 90 or 270 degrees, and isSelected mirrors
     * whether path is in the activity's selection list.
     */
    static public class VideoData {
        public String path;
        public boolean isSelected;
        public Date dateToken;
        public long duration;
        public int width;
        public int height;
        public Uri mUri;

        public VideoData(String path) {
            this.path = path;
        }
    }
}
