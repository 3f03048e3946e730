/*
 * Runs a profile-picture flow: a bottom menu offers taking a photo or picking one from the
 * gallery, permissions are checked, and the matching external activity is launched. The result
 * comes back through resultCallback, which the host BasicActivity finds by request code in
 * resultCallbackSparseArray. When needCrop is true, the image goes to UCrop for a 1:1 crop and the
 * crop result returns through the same callback. The final Uri reaches the succeed runnable
 * through its obj field, so showBottomPopup or setSucceed must supply that runnable before a
 * result arrives, or no one receives the Uri.
 */
package com.syvemex.truspertips.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class UploadImagePopupHelper {
    private BasicActivity activity;
    private BottomMenuBasicPopupWindow bottomPopup;
    /**
     * Camera output target, picked once in the constructor; every capture by this helper reuses
     * this file, and it is also the fallback Uri when a result carries no data.
     */
    private File localImageFile;
    /**
     * Starts true, so every picked image goes through UCrop unless setNeedCrop(false) is called.
     */
    private boolean needCrop = true;
    /**
     * Set by showBottomPopup and used only to schedule the delayed re-registration of the crop
     * callback.
     */
    private View attachView;
    private LoginRunnable succeed;

    public UploadImagePopupHelper(BasicActivity activity) {
        this.activity = activity;
        bottomPopup = new BottomMenuBasicPopupWindow(activity);
        bottomPopup.setButtonTextColor(0xff0082fa);
        bottomPopup.setTitleText(activity.getString(R.string.set_a_prof_picture));
        bottomPopup.setMenuItems(new String[]{activity.getString(R.string.take_picture), activity.getString(R.string.choose_from_library)});

        localImageFile = TrusperUtils.getPhotoFileName();
        // A tap is handled by comparing the clicked TextView's text, ignoring case, with the two
        // string resources used to build the menu; views that are not TextViews are ignored.
        bottomPopup.setMenuClickListener(view -> {
            if (view instanceof TextView) {
                bottomPopup.dismiss();
                String menu = ((TextView) view).getText().toString();
                // Two permission layers: PermissionCheckUtils checks TAKE_CAMERA_PERMISSION first,
                // and only after that grant does PermissionManager request CAMERA, for the camera
                // item only, plus WRITE_EXTERNAL_STORAGE.
                PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getActivity());
                permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ArrayList<String> permissions = new ArrayList<>();
                        if (activity.getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                            permissions.add(Manifest.permission.CAMERA);
                        }
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        PermissionManager.doWithPermissions(getActivity(), permissions.toArray(new String[0]), new PermissionManager.SimpleCallback() {
                            @Override
                            public void onPermissionGranted() {

                                if (activity.getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // When resolveIntent returns false, the flow stops before
                                    // registering any callback or launching.
                                    if (!TrusperUtils.resolveIntent(getContext(), intent, null)) {
                                        return;
                                    }
                                    Uri uri = Uri.fromFile(localImageFile);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // Use Content provider for >= N
                                        uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(), localImageFile);
                                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // The callback is registered before launching, so the host
                                    // activity can route the result by request code.
                                    activity.resultCallbackSparseArray.put(Constants.CAMERA_WITH_DATA, resultCallback);
                                    activity.startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
                                } else if (activity.getString(R.string.choose_from_library).equalsIgnoreCase(menu)) {
                                    // Registered before the intent check, so this entry is set
                                    // even when no gallery app resolves.
                                    activity.resultCallbackSparseArray.put(Constants.PHOTO_PICKED_WITH_DATA, resultCallback);
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_PICK);
                                        intent.setType("image/*");
                                        if (!TrusperUtils.resolveIntent(getContext(), intent, null)) {
                                            return;
                                        }
                                        activity.startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                });
                permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public boolean isNeedCrop() {
        return needCrop;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public LoginRunnable getSucceed() {
        return succeed;
    }

    public void setSucceed(LoginRunnable succeed) {
        this.succeed = succeed;
    }

    public BottomMenuBasicPopupWindow getBottomPopup() {
        return bottomPopup;
    }

    public void showBottomPopup(View attachView, LoginRunnable succeed) {
        this.attachView = attachView;
        this.succeed = succeed;
        if (bottomPopup != null) {
            bottomPopup.showDialog(attachView);
        }
    }

    /**
     * Handles results for all three request codes; results other than RESULT_OK are ignored.
     */
    protected ActivityResultCallback resultCallback = new ActivityResultCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case Constants.CAMERA_WITH_DATA:
                    case Constants.PHOTO_PICKED_WITH_DATA: {
                        // The camera writes to localImageFile and may return no data, so that
                        // file's Uri is the default; a gallery pick's data Uri replaces it.
                        Uri selectedImage = Uri.fromFile(localImageFile);
                        if (data != null && data.getData() != null) {
                            selectedImage = data.getData();
                        }
                        if (needCrop) {
                            // Registers itself for UCrop.REQUEST_CROP before starting; the crop
                            // writes to a new file from getPhotoFileName at a 1:1 aspect ratio.
                            activity.resultCallbackSparseArray.put(UCrop.REQUEST_CROP, resultCallback);
                            UCrop.of(selectedImage, Uri.fromFile(TrusperUtils.getPhotoFileName())).withOptions(TrusperUtils.getUCropOptions(getContext())).withAspectRatio(1f, 1f).start(activity);

                            if (attachView != null) {
                                // After 1000 ms it puts the same callback under the same key
                                // again, only when an attachView was given.
                                attachView.postDelayed(() -> activity.resultCallbackSparseArray.put(UCrop.REQUEST_CROP, resultCallback), 1000);
                            }
                        } else {
                            if (selectedImage != null) {
                                String type = selectedImage.getPath();
                                if (succeed != null) {
                                    // The Uri is passed through the runnable's obj field, which is
                                    // set just before run().
                                    succeed.obj = selectedImage;
                                    succeed.run();
                                }
                            }
                        }
                        break;
                    }
                    case UCrop.REQUEST_CROP: {
                        // UCrop.getOutput reads the cropped image's Uri from the result intent; a
                        // null Uri skips the success runnable.
                        final Uri selectedImage = UCrop.getOutput(data);
                        if (selectedImage != null) {
                            String type = selectedImage.getPath();
                            if (succeed != null) {
                                succeed.obj = selectedImage;
                                succeed.run();
                            }
                        }
                        break;
                    }
                }
            }
        }
    };
}
