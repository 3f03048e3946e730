/*
 * Lets the user pick images from the device's MediaStore in a four-column grid and hands the picks
 * back to the calling screen as the activity result. The grid's list, gl_arr, starts with a camera
 * tile and an optional collage tile, followed by scanned photos newest first. Taps update either a
 * single current item (post mode) or the choiceImages selection, bounded by photoSizeLimit. The
 * right title button then returns data in one of four ways: cover-image editing, post mode, normal
 * mode with plain paths, or a default path that saves each pick on a worker thread and finishes
 * through the handler. Camera, crop, collage and tag-editor screens report back through
 * onActivityResult, which updates the same shared state.
 */
package com.syvemex.truspertips.activity.helpout;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicAddTipPageActivity;
import com.syvemex.truspertips.activity.addtip.ChooseCollageLayoutActivity;
import com.syvemex.truspertips.activity.addtip.EditPhotoTagProductsActivity;
import com.syvemex.truspertips.adpater.helpout.PickPhotoAdvanceAdapter;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.model.PhotoModel;
import com.syvemex.truspertips.model.TipPageType;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class PickPhotoActivity extends BasicAddTipPageActivity implements View.OnTouchListener {
    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED};
    private final String TAG = "PhotoActivity";
    private ImageView cropImage;
    private RecyclerView photoView;
    private PickPhotoAdvanceAdapter adapter;

    /**
     * Backing list for the grid, shared by reference with the adapter, so adapter positions index
     * straight into it. Index 0 is the camera tile (type -1), index 1 is the collage tile (type
     * -2) when hasCollage is set, and photos follow.
     */
    private ArrayList<PhotoModel> gl_arr = new ArrayList<>();
    /**
     * Current picks outside post mode, kept in pick order, with camera shots inserted at the
     * front. Each model's selected flag is kept in step with whether it is in this list.
     */
    private ArrayList<PhotoModel> choiceImages = new ArrayList<>();

    private final int LARGE_IMAGE_HEIGHT = 960;
    private final int MAIN_IMAGE_HEIGHT = 640;
    private final int THUMB_IMAGE_HEIGHT = 160;
    private boolean isFromPost = false;
    private boolean fromCoverImage = false;
    private boolean normalMode = false;
    private boolean isAddTip;
    /**
     * A value of 0 or less puts no cap on picks, and 1 means each new pick replaces the old one.
     * It is forced to 1 in post mode.
     */
    private int photoSizeLimit;
    /**
     * Marker tiles; getPhotoCount, getFirstPhotoModel and addFirstPosition find them with contains
     * rather than by position.
     */
    private PhotoModel cameraPhotoModel = new PhotoModel();
    private PhotoModel collageModel = new PhotoModel();
    private boolean hasCollage;
    private GridLayoutManager layoutManager;
    private ImageView iconDirection;
    private View showImageLayout;
    private ImageView chooseImage;
    /**
     * Images found by the MediaStore scan, capped at 2000, then appended to gl_arr after the
     * marker tiles.
     */
    ArrayList<PhotoModel> photoModels = new ArrayList<>();

    /**
     * Set just before the camera or crop screen starts and read back when its result arrives in
     * onActivityResult.
     */
    private File takePhotoFile;
    /**
     * The last tapped item, or the first photo at start-up; crop and go2AddPost both act on it,
     * and both do nothing while it is null.
     */
    private PhotoModel currentItem;
    private File cropFile;

    @Override
    protected Activity getActivity() {
        return PickPhotoActivity.this;
    }

    @Override
    protected Context getContext() {
        return PickPhotoActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the limit is in place before the base class's creation
        // steps run; a missing extra gives 0, which means no cap.
        photoSizeLimit = getIntent().getIntExtra("size", 0);
        setContentView(R.layout.activity_pick_photo);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        comment_title_left.setVisibility(View.VISIBLE);
        comment_title_right.setVisibility(View.INVISIBLE);
        comment_title_left_text.setVisibility(View.INVISIBLE);
        comment_title_right_text.setVisibility(View.VISIBLE);
        comment_title_left_text.setTextColor(getResources().getColor(R.color.black));
        comment_title_right_text.setText(R.string.next);
        comment_title_left.setImageResource(R.drawable.x_icon_gray);
        comment_title_text.setText(R.string.camera_roll);

        photoView = findViewById(R.id.recycler);

        hideFlashAnimationOnListDataUpdate(photoView);
        chooseImage = findViewById(R.id.choose_image);
        cropImage = findViewById(R.id.crop_image);

        iconDirection = findViewById(R.id.icon_direction);
        iconDirection.setVisibility(View.VISIBLE);
        comment_title_text.setVisibility(View.VISIBLE);
        showImageLayout = findViewById(R.id.show_image_layout);

    }

    @Override
    protected void initData() {
        super.initData();
        isFromPost = getIntent().getBooleanExtra("isPost", false);
        fromCoverImage = getIntent().getBooleanExtra("coverImage", false);
        normalMode = getIntent().getBooleanExtra("normal", false);
        isAddTip = getIntent().getBooleanExtra("isAddTip", false);
        hasCollage = getIntent().getBooleanExtra("hasCollage", false);
        // Edit-photo mode and cover-image mode narrow the type menu that the base class owns.
        if (getIntent().getBooleanExtra(Constants.EDIT_PHOTO, false)) {
            tipTypePopUpWindows.removeType();
        }
        if (fromCoverImage) {
            tipTypePopUpWindows.onlyAddImageType();
        }
        // The "camera" path and type -1 mark this model as the camera tile, which the click
        // handler checks by view type.
        cameraPhotoModel.setmPath("camera");
        cameraPhotoModel.setType(-1);
        gl_arr.add(cameraPhotoModel);

        // The collage tile goes right after the camera tile, so photos start at index 2 instead of
        // 1.
        if (hasCollage) {
            collageModel.setType(-2);
            gl_arr.add(collageModel);
        }
        adapter = new PickPhotoAdvanceAdapter(this, gl_arr);
        layoutManager = new GridLayoutManager(PickPhotoActivity.this, 4);
        photoView.setLayoutManager(layoutManager);
        // Outside post mode there is no preview pane, and the right button reads Skip until
        // something is picked. A positive limit also hides and disables the title dropdown.
        if (!isFromPost) {
            adapter.setPost(false);
            showImageLayout.setVisibility(View.GONE);
            comment_title_right_text.setText(R.string.skip);
            if (photoSizeLimit > 0) {
                topDerection.setVisibility(View.GONE);
                topDerection.setEnabled(false);
                comment_title_text.setEnabled(false);
            }
        } else {
            // Post mode allows only one image at a time.
            photoSizeLimit = 1;
            tipTypePopUpWindows.removeType();
            tipTypePopUpWindows.addLabel();
            if (isAddTip)
                tipTypePopUpWindows.addTip();

        }
        // The photos arrive through permission callbacks. If those have not run by the time this
        // call returns, count below is 0 and the label falls back to the camera-roll text. The
        // grid still fills later, because the scan calls notifyDataSetChanged on the adapter
        // created above.
        getAllPhotoByData();
        int count = getPhotoCount();
        // The count leaves out the marker tiles. For example, [camera, collage, p1, p2] gives 2,
        // and p1 becomes the preview and currentItem; in post mode p1 also starts selected.
        if (count > 0) {
            PhotoModel first = getFirstPhotoModel();
            tipTypePopUpWindows.setCameraRoll(first.getmPath(), count);
            currentItem = first;
            if (isFromPost)
                first.setSelected(true);
            TaImageLoader.loadImageUri(PickPhotoActivity.this, first.getUri(), chooseImage);
        } else
            tipTypePopUpWindows.setCameraRoll("camera roll", count);
        photoView.setAdapter(adapter);
    }

    /**
     * Subtracts one for each marker tile present. For example, [camera, p1, p2, p3] gives 3, and a
     * list with only the camera tile gives 0.
     */
    private int getPhotoCount() {
        int count = gl_arr.size();
        if (gl_arr.contains(cameraPhotoModel)) {
            count--;
        }
        if (gl_arr.contains(collageModel))
            count--;
        return count;
    }

    /**
     * Skips past the marker tiles to the first photo. It returns null when no photo exists, for
     * example [camera, collage] gives index 2, which equals the size.
     */
    private PhotoModel getFirstPhotoModel() {
        int index = 0;
        if (gl_arr.contains(cameraPhotoModel)) {
            index++;
        }
        if (gl_arr.contains(collageModel))
            index++;
        if (index < gl_arr.size())
            return gl_arr.get(index);
        else
            return null;
    }

    /**
     * Inserts just after the marker tiles, at 1 or at 2 with the collage tile. This depends on the
     * camera tile always sitting at index 0, as initData places it.
     */
    private void addFirstPosition(PhotoModel model) {
        int index = 1;

        if (gl_arr.contains(collageModel))
            index++;

        gl_arr.add(index, model);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled camera, crop or sub-screen leaves this
        // screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constants.EDIT_IMAGE_LIST_WITH_DATA:
                    // The tag editor returns the edited list; the first entry's imgContent goes
                    // back as "imageUrl". An empty or missing list keeps this screen open.
                    ArrayList<MediaIdentifier> identifiers = (ArrayList<MediaIdentifier>) data.getSerializableExtra(Constants.PHOTO_LIST);
                    if (identifiers != null && identifiers.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("imageUrl", identifiers.get(0).imgContent);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // UCrop wrote the square crop to cropFile; the current item is pointed at it
                    // and then returned as in post mode.
                    currentItem.setmPath(cropFile.getAbsolutePath());
                    go2AddPost();
                    break;
                case TrusperUtils.REQUEST_CODE_CAMERA:
                    // The file is checked because the camera may return without having written it.
                    if (takePhotoFile != null && takePhotoFile.exists()) {
                        // Asks the media scanner to index the new file so it shows up in the
                        // gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + takePhotoFile.getAbsolutePath())));
                        PhotoModel photoModel = new PhotoModel();
                        photoModel.setSelected(true);
                        photoModel.setmPath(takePhotoFile.getAbsolutePath());
                        // In multi-select mode the new shot is selected and put first while the
                        // limit allows. In post mode it replaces the single selection instead.
                        if (!isFromPost) {
                            // With a limit of 1, the old pick is cleared so the new shot becomes
                            // the only pick.
                            if (photoSizeLimit == 1 && choiceImages.size() > 0) {
                                choiceImages.get(0).setSelected(false);
                                choiceImages.clear();
                            }
                            // When the cap is already reached, for example limit 3 with 3 picked,
                            // the shot is still added to the grid but left unselected.
                            if (photoSizeLimit > 0 && choiceImages.size() >= photoSizeLimit)
                                photoModel.setSelected(false);
                            else
                                choiceImages.add(0, photoModel);
                        } else if (currentItem != null)
                            currentItem.setSelected(false);
                        comment_title_right_text.setText(choiceImages.size() > 0 ? R.string.next : R.string.skip);
                        // The shot also becomes the preview and currentItem, so crop and post mode
                        // act on it.
                        addFirstPosition(photoModel);
                        currentItem = photoModel;
                        TaImageLoader.loadImageUri(PickPhotoActivity.this, photoModel.getUri(), chooseImage);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case Constants.COLLAGE_IMAGE_WITH_DATA:
                    setResult(RESULT_OK, data);
                    finish();
            }
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against stale positions, such as a click that arrives while the list is
                // changing.
                if (position < 0 || position >= adapter.getItemCount())
                    return;

                // The view types are the -1 and -2 given to the marker tiles in initData.
                int viewType = adapter.getAdvanceViewType(position);
                if (viewType == -1) {// take a photo with the camera
                    // Only after camera permission is granted is a target file made and the camera
                    // launched; the photo comes back as REQUEST_CODE_CAMERA.
                    PermissionCheckUtils checkUtils = new PermissionCheckUtils(getContext());
                    checkUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            takePhotoFile = TrusperUtils.getPhotoFileName();
                            TrusperUtils.doCameraFromImage(getActivity(), takePhotoFile);
                        }
                    });

                    checkUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
                    return;
                }
                if (viewType == -2) {// choose a collage layout
                    // Whatever the collage screen returns is passed on unchanged to this
                    // activity's caller.
                    startActivityForResult(new Intent(getContext(), ChooseCollageLayoutActivity.class), Constants.COLLAGE_IMAGE_WITH_DATA);
                    return;
                }

                // Post mode moves the single selection to the tapped photo and shows it in the
                // preview, sized to the screen width.
                if (isFromPost) {
                    if (currentItem != null)
                        currentItem.setSelected(false);
                    currentItem = gl_arr.get(position);
                    currentItem.setSelected(true);
                    adapter.notifyDataSetChanged();
                    showImageLayout.setVisibility(View.VISIBLE);
                    TaImageLoader.load3(getContext(), currentItem.getUri(), chooseImage, false, 0, getResources().getDisplayMetrics().widthPixels, 0);
                    comment_title_right_text.setText(R.string.next);
                    return;
                }

                PhotoModel model = gl_arr.get(position);
                currentItem = model;
                boolean selected = model.isSelected();
                // A second tap on a picked image removes it.
                if (selected) {
                    choiceImages.remove(model);
                } else {
                    // Limit 1 swaps the old pick for the new one. A larger limit ignores the tap
                    // once full, for example a fifth tap with limit 4 and 4 already picked.
                    if (photoSizeLimit == 1) {
                        if (choiceImages.size() > 0) {
                            choiceImages.get(0).setSelected(false);
                            choiceImages.clear();
                        }
                    } else {
                        if (photoSizeLimit > 0 && choiceImages.size() >= photoSizeLimit) {
                            return;
                        }
                    }

                    choiceImages.add(model);
                }
                // The flag is flipped only after the list is updated, so a tap ignored by the cap
                // leaves both unchanged.
                model.setSelected(!selected);
                adapter.notifyDataSetChanged();
                comment_title_right_text.setText(choiceImages.size() > 0 ? R.string.next : R.string.skip);
            }
        });

        comment_title_left.setOnClickListener(this);
        comment_title_right_text.setOnClickListener(this);
        cropImage.setOnClickListener(this);
        // Only post mode tracks touches and scrolling. Scrolling up (dy < 0) until position 0 is
        // fully visible brings back a hidden preview pane.
        if (isFromPost) {
            photoView.setOnTouchListener(this);
            photoView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy < 0)
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                            if (showImageLayout.getVisibility() == View.GONE) {
                                showImageLayout.setVisibility(View.VISIBLE);
                            }
                }
            });
        }

    }

    /**
     * Sorts PhotoModels newest first by dateToken: if p1 is later it returns -1, so p1 comes
     * first, and equal dates give 0. The raw Comparator casts both arguments, so it only accepts
     * PhotoModel items.
     */
    public class ImageDateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            PhotoModel p1 = (PhotoModel) o1;
            PhotoModel p2 = (PhotoModel) o2;
            if (p1.getDateToken().after(p2.getDateToken()))
                return -1;
            else if (p1.getDateToken().before(p2.getDateToken()))
                return 1;
            else
                return 0;
        }
    }

    /**
     * Loads images only after both the app's photo-permission check and the camera and storage
     * grant succeed; otherwise the list stays empty.
     */
    private void getAllPhotoByData() {
        PermissionCheckUtils checkUtils = new PermissionCheckUtils(getActivity());
        checkUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(getActivity(), new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                    @Override
                    public void onPermissionGranted() {
                        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver mContentResolver = getActivity().getContentResolver();
                        // With a null projection all columns come back. DATE_MODIFIED DESC puts
                        // the newest first, so the 2000 cap keeps the most recent images.
                        Cursor mCursor = mContentResolver.query(mImageUri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED
                                + " DESC");
                        File emptyFolder = new File(Constants.FILE_DIR);
                        int imageIdCol = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int imagePathCol = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int imageDateCol = mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

                        String path;
                        long dateToken;
                        long id;
                        Uri uri;
                        File file;
                        while (mCursor.moveToNext()) {
                            path = mCursor.getString(imagePathCol);
                            // The raw column value is wrapped in a Date as it is, and the
                            // comparator's order relies on it.
                            dateToken = mCursor.getLong(imageDateCol);
                            id = mCursor.getLong(imageIdCol);
                            // The content URI built from the row id is what the image loader and
                            // cropper use, rather than the file path.
                            uri = ContentUris.withAppendedId(mImageUri , id);
                            if (path == null) {
                                continue;
                            }

                            file = new File(path);
                            // Keeps only files that exist, are not empty and are not under
                            // Constants.FILE_DIR.
                            if (file.exists() && file.length() != 0 && !file.getAbsolutePath().startsWith(emptyFolder.getAbsolutePath())) {
                                PhotoModel photo = new PhotoModel();
                                photo.setDateToken(new Date(dateToken));
                                photo.setmPath(path);
                                photo.mUri = uri;
                                photoModels.add(photo);
                                if (photoModels.size() >= 2000) {
                                    break;
                                }

                            }
                        }
                        mCursor.close();
                        // Scanned photos are appended after the marker tiles, then the adapter is
                        // told to redraw.
                        if (gl_arr != null) {
                            gl_arr.addAll(photoModels);
                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });

            }
        });
        checkUtils.checkPermission(PermissionCheckUtils.ACCESS_PHOTOS_PERMISSION);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.comment_title_left:
                finish();
                break;
            case R.id.comment_title_right_text:
                // The picks are wrapped as image identifiers for the tag editor; its reply is
                // handled under EDIT_IMAGE_LIST_WITH_DATA in onActivityResult.
                if (fromCoverImage) {
                    ArrayList<MediaIdentifier> list = new ArrayList<>();
                    for (PhotoModel photoModel : choiceImages) {
                        MediaIdentifier identifier = new MediaIdentifier(TipPageType.TYPE_IMAGE);
                        identifier.imgContent = photoModel.mPath;
                        identifier.setPhotoModel(photoModel);
                        list.add(identifier);
                    }
                    Intent intent = new Intent(getActivity(), EditPhotoTagProductsActivity.class);
                    intent.putExtra(Constants.PHOTO_LIST, list);
                    intent.putExtra("fromCoverImage", true);
                    startActivityForResult(intent, Constants.EDIT_IMAGE_LIST_WITH_DATA);
                    return;
                }

                if (isFromPost) {
                    go2AddPost();
                    return;
                }

                if (normalMode) {
                    ArrayList<String> list = new ArrayList<>();
                    for (PhotoModel photoModel : choiceImages) {
                        list.add(photoModel.mPath);
                    }

                    // When storage is not in legacy mode, the paths are converted on a worker
                    // thread while a progress dialog shows. photoView.post moves the result and
                    // finish back to the main thread.
                    if (!TrusperUtils.isExternalStorageLegacy(null)) {
                        TrusperUtils.showEmptyProgress(getContext());
                        new Thread(() -> {
                            ArrayList<String> result = TrusperUtils.convert2Internal(getContext(), list);
                            photoView.post(() -> {
                                TrusperUtils.dismissProgress();
                                Intent intent = new Intent();
                                intent.putExtra("localImages", result);
                                setResult(RESULT_OK, intent);
                                finish();
                            });
                        }).start();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("localImages", list);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    return;
                }

                // The default mode needs at least one pick, and nothing is returned when there are
                // none.
                if (choiceImages.size() > 0) {
                    // With "collage" set and fewer picks than the limit, the user is asked to
                    // confirm first. For example, limit 4 with 3 picked gives sub 1 and no plural
                    // "s"; with 2 picked, sub is 2 and the "s" is added.
                    int sub = photoSizeLimit - choiceImages.size();
                    if (photoSizeLimit > 0 && sub > 0) {
                        boolean collage = getIntent().getBooleanExtra("collage", false);
                        if (collage) {
                            if (sub > 0) {
                                String message = getString(R.string.choose_max_images_for_collage_desc, photoSizeLimit, sub, sub > 1 ? "s" : "");
                                // The dialog's runnable starts the same save thread that the
                                // direct path below starts.
                                Dialog dialog = TrusperUtils.getChooseDialog(getContext(), "", message, "YES", "NO", null, new Runnable() {
                                    @Override
                                    public void run() {
                                        TrusperUtils.showEmptyProgress(getContext());
                                        new MakeFileThread().start();
                                    }
                                });
                                dialog.show();
                                return;
                            }
                        }
                    }
                    TrusperUtils.showEmptyProgress(getContext());
                    new MakeFileThread().start();
                } else
                    finish();
                break;
            case R.id.crop_image:
                if (currentItem == null)
                    return;
                // Crops the current item to a 1:1 square into a new file; the result comes back as
                // UCrop.REQUEST_CROP.
                cropFile = TrusperUtils.getPhotoFileName();
                UCrop.of(currentItem.getUri(), Uri.fromFile(cropFile))
                        .withOptions(TrusperUtils.getUCropOptions(getContext()))
                        .withAspectRatio(1, 1)
                        .start(getActivity());
                break;
        }
    }

    /**
     * Saves the current item through TrusperUtils.saveImages and returns the resulting model under
     * "image".
     */
    private void go2AddPost() {
        if (currentItem == null)
            return;

        currentItem = TrusperUtils.saveImages(currentItem.getmPath());
        setResult(RESULT_OK, new Intent().putExtra("image", currentItem));
        finish();
    }

    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity and
     * finishes there. When the save thread's message arrives, it closes the progress dialog and
     * returns choiceImages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TrusperUtils.dismissProgress();
            Intent intent = new Intent();
            intent.putExtra(Constants.INTENT_GOOGLE_IMAGE, choiceImages);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Replaces each pick in place with the model returned by saveImages, then signals the handler
     * so the result is set on the handler's thread.
     */
    class MakeFileThread extends Thread {
        @Override
        public void run() {
            super.run();
            for (int i = 0; i < choiceImages.size(); i++) {
                PhotoModel photoModel = choiceImages.get(i);
                photoModel = TrusperUtils.saveImages(photoModel.getmPath());
                choiceImages.set(i, photoModel);
            }
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Drag offset and duration since the last touch-down on the grid in post mode.
     */
    float moveX, moveY, downX, downY;
    long currentMS, moveTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                currentMS = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX() - downX;
                moveY = event.getY() - downY;
                moveTime = System.currentTimeMillis() - currentMS;
                break;
            default:
                break;
        }
        // Returns false so the grid still gets the events and scrolls normally.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any message still pending from the save thread, so the handler cannot set a result
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
