/*
 * Builds a debug form with a name field, a story field, an attach slot and a submit button, then
 * posts the result as a card. The attach slot opens a bottom menu that sets mediaFile from three
 * sources: the camera (request 3200), the gallery (request 3100), or a video path pushed through
 * the shared StringListViewModel. Each source resets media to null so the next submit uploads
 * again. submit checks the form and shows progress, then uploads on a network thread when needed.
 * A LoginRunnable posted back to the UI thread either calls createCard or reports the missing
 * media, and createCard's callback closes the progress.
 */
package com.syvemex.truspertips.debug;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CaptureVideoActivity;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.CardApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.StringListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug screen that collects a name, a story and one image or video, uploads the media, then
 * creates a card from them. The uploaded media is kept in media so a second submit of the same
 * file reuses it instead of uploading again.
 */
public class DebugMuselyWorksUploadFragment extends DebugToolBaseFragment {
    protected EditText nameEdit;
    protected EditText storyEdit;
    protected Button submitButton;
    protected ImageView attachMedia;
    /**
     * The file chosen by the last picker result; isAllReady and uploadMedia both require it to
     * exist on disk.
     */
    protected File mediaFile;
    protected BottomMenuBasicPopupWindow bottomPopup;
    /**
     * Result of the last upload of mediaFile, written on the network thread in uploadMedia and
     * read on the UI thread in submit and createCard.
     */
    protected MediaIdentifier media;

    @Override
    protected void createButtons() {
        super.createButtons();
        nameEdit = createEditText("");
        nameEdit.setHint("Name");
        storyEdit = createEditText("");
        storyEdit.setHint("Share How FaceRx Has impacted your life");

        createTextView("Attach an image or media belows:");

        attachMedia = new ImageView(getContext());
        // A square slot 100 dp on each side, converted to pixels for the layout params.
        int imageHeight=TrusperUtils.dip2px(getContext(),100);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(imageHeight,imageHeight);
        buttonLayout.addView(attachMedia,layoutParams);
        submitButton = createButton("Submit", view -> submit());
        bottomPopup = new BottomMenuBasicPopupWindow(getActivity());
        bottomPopup.setButtonTextColor(0xFF0082FA);
        bottomPopup.setTitleText("Choose From");
        // The click listener below matches entries by their text, so these labels and the
        // comparisons there must stay identical.
        bottomPopup.setMenuItems(new String[]{
                getString(R.string.take_picture),
                getString(R.string.choose_from_library),
                "Capture Video"
        });
        attachMedia.setOnClickListener(view -> bottomPopup.showDialog(view));

        // Only TextView items are handled; the popup is closed before any picker starts.
        bottomPopup.setMenuClickListener(v -> {
            if (v instanceof TextView) {
                bottomPopup.dismiss();
                String text = ((TextView) v).getText().toString();
                if (getString(R.string.take_picture).equalsIgnoreCase(text)) {
                    // The target file is created before the camera starts so the callback can
                    // capture it; the callback adopts it only on RESULT_OK.
                    File file=TrusperUtils.getPhotoFileName();
                    // The callback is registered before the camera is launched so that the 3200
                    // result finds it. The request code is checked again inside, so this callback
                    // acts only on its own result.
                    addOnActivityResultCallback(3200,new ActivityResultCallback(){
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK && requestCode == 3200) {
                                mediaFile=file;
                                media = null;
                                refreshImage();
                            }
                        }
                    });
                    TrusperUtils.doCameraFromImage(getActivity(), file, 3200);
                } else if (getString(R.string.choose_from_library).equalsIgnoreCase(text)) {
                    addOnActivityResultCallback(3100,new ActivityResultCallback(){
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK && requestCode == 3100) {
                                if (data != null && data.getData() != null) {
                                    // The gallery returns a content Uri rather than a file path.
                                    // Its bytes are copied into a fresh local photo file that the
                                    // upload code can read by path.
                                    mediaFile = TrusperUtils.getPhotoFileName();
                                    media = null;
                                    saveLibraryImage(data, mediaFile);
                                    refreshImage();
                                }
                            }
                        }
                    });
                    TrusperUtils.doPickPhotoFromImage(getActivity(), 3100);
                } else if ("Capture Video".equals(text)) {
                    // Sets a static flag on EditVideoBundle before the capture screen opens. The
                    // recorded path returns through the view model observer below, not through a
                    // callback registered here.
                    EditVideoBundle.normalMode = true;
                    go2CaptureVideo(null);
                }
            }
        });

        // The observer follows this fragment's lifecycle. A non-empty path that points to an
        // existing file replaces the current media and forces a fresh upload; other values are
        // ignored.
        SingleViewModelProviders.ofViewModel(StringListViewModel.class).getVideoLiveData().observe(this, str -> {
            if (!TextUtils.isEmpty(str)) {
                File file = new File(str);

                if (file.exists()) {
                    mediaFile = file;
                    media = null;
                    refreshImage();
                }
            }
        });
    }
    /**
     * Runs two permission steps in sequence: the app's camera check, then camera, audio and
     * storage through PermissionManager. Only after both are granted does it start capture with
     * request code 3015. A null extraData means a plain CaptureVideoActivity intent, and the only
     * call here passes null.
     */
    private void go2CaptureVideo(Intent extraData) {
        PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getActivity());
        permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(getActivity(), new String[]{ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = extraData;

                        if (intent == null) {
                            intent = new Intent(getContext(), CaptureVideoActivity.class);
                        }

                        // Started from the host activity, so the 3015 result is delivered to the
                        // activity's onActivityResult rather than to this fragment's registered
                        // callbacks.
                        getActivity().startActivityForResult(intent, 3015);
                    }
                });
            }
        });
        permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
    }
    /**
     * On any exception the stack trace is printed and the method returns. A file that was never
     * created then fails the exists() checks in refreshImage and isAllReady.
     */
    private void saveLibraryImage(Intent data, File outputImage) {
        try {
            InputStream is = getActivity().getContentResolver().openInputStream(data.getData());
            FileOutputStream os = new FileOutputStream(outputImage);
            TrusperUtils.copyStream(is, os);
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("Debug Upload");
    }

    /**
     * Loads the current file into the attach slot; when the file is missing, the previous image
     * stays.
     */
    protected void refreshImage(){
        if (mediaFile != null && mediaFile.exists()) {
            TaImageLoader.load3(getContext(),mediaFile.getAbsolutePath(),attachMedia);
        }
    }
    /**
     * Both fields need non-blank text after trimming, and the file must still exist; a name of
     * three spaces, for example, fails the check.
     */
    protected boolean isAllReady(){
        List<EditText> editTexts = Arrays.asList(nameEdit, storyEdit);
        for (EditText editText : editTexts) {
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                return false;
            }
        }
        return mediaFile != null && mediaFile.exists();
    }

    protected void uploadMedia(LoginRunnable runnable) {
        if (mediaFile != null && mediaFile.exists()) {
            NetworkThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Files are told apart only by the .mp4 suffix. A path ending in .mp4 goes to
                    // the video upload, and every other path is wrapped and sent as an image
                    // asset.
                    if (mediaFile.getAbsolutePath().endsWith(".mp4")) {

                        media = MediaService.getInstance().uploadVideo(mediaFile.getAbsolutePath(), null);
                    }
                    else {

                        media = MediaService.getInstance().uploadAsset(TrusperUtils.wrapImageFile(mediaFile.getAbsolutePath()));
                    }

                    // Post also on failure so the runnable can dismiss the progress
                    if (runnable != null) {
                        // On failure media stays null and obj is left unset; the runnable reads
                        // the media field itself to decide between createCard and the toast.
                        if (media != null) {
                            runnable.setObj(media);
                        }

                        // Posting to rootView moves the continuation onto the UI thread, where
                        // createCard and the dialogs run.
                        rootView.post(runnable);
                    }
                }
            });
        }
    }
    protected void submit(){
        // The progress shown after this guard must be closed on every later path: the runnable's
        // failure branch dismisses it directly, and createCard dismisses it in onFinish.
        if (!isAllReady()) {
            TrusperUtils.showAlertDialog("Not ready", getContext());
            return;
        }

        TrusperUtils.showEmptyProgress(getContext());

        LoginRunnable loginRunnable = new LoginRunnable() {
            @Override
            public void run() {
                if (media != null) {
                    createCard();
                } else {
                    TrusperUtils.dismissProgress();
                    TrusperUtils.showDebugToast("Media missed.");
                }
            }
        };
        // A media left from an earlier successful upload of the same file skips the upload
        // entirely; choosing another file clears it.
        if (media != null) {
            loginRunnable.run();
        } else {
            uploadMedia(loginRunnable);
        }
    }

    /**
     * Builds {"card": {"n": name, "t": story, "ft": ["ct:mw21"], "m": [media]}} and posts it as a
     * JSON body with an empty query map. The "m" key is left out when media is null.
     */
    protected void createCard(){
        JSONObject postBody = new JSONObject();

        JSONObject card = new JSONObject();

        try {
            card.put("n", nameEdit.getText().toString());
            card.put("t", storyEdit.getText().toString());

            JSONArray tags = new JSONArray();
            tags.put("ct:mw21");
            card.put("ft", tags);

            if (media != null) {
                JSONArray medias = new JSONArray();
                medias.put(media.toSimpleJSONObject());
                card.put("m",medias);
            }

            postBody.put("card", card);
        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with whatever keys were
            // added before it.
            e.printStackTrace();
        }


        RequestBody body = ApiServiceHelper.createJsonBody(postBody.toString());
        HashMap<String, String> queries = new HashMap<>();
        ApiFactory.getTeapotApi(CardApiService.class).createCard(body,queries).enqueue(new BasicHttpResultResponseCallback(getFragment()){
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                super.onSucceed(result, object);

                TrusperUtils.showAlertDialog("Submit succeed!", getContext());
            }

            @Override
            public void onFailed(HttpResponseResult result, Object object) {
                super.onFailed(result, object);

                TrusperUtils.showApiFailedDialog(getContext(), "Submit failed.", result);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                super.onFinish(result, object);

                // Closes the progress opened in submit, on both the success and the failure path.
                TrusperUtils.dismissProgress();
            }
        });
    }
}
