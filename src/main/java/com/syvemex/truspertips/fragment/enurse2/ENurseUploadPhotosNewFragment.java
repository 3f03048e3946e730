/*
 * Collects three skin photos for a journey step, uploads them and reports the step or action as
 * done. The face or neck set of sections is chosen from rxType. Each photo comes from the camera
 * activity or the gallery picker and is stored as a local file path in photos, keyed by section
 * index. Submitting runs a duplicate-path check, then uploads each photo on a network thread;
 * mHandler counts finished uploads and builds medias in index order. Then completeAction sends
 * them, or attachPhotos when no actionData was passed. initView must run before initData and
 * setEvent, because those use the views and holders it creates.
 */
package com.syvemex.truspertips.fragment.enurse2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.activity.TakePictureActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.TakeSelfiesFragment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CustomUploadPhotoSectionViewHolder;
import com.syvemex.truspertips.vm.JourneyProgressDataListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members are protected, so a subclass can reuse the section holders, the photo maps and the
 * submit flow.
 */
public class ENurseUploadPhotosNewFragment extends BasicFragment {

    /**
     * Index 0 to 2 hold the face labels and 3 to 5 the neck labels, in front, left, right order.
     */
    public static final String[] assetTypeStrArr = new String[]{"Face Front", "Face Left", "Face Right", "Neck Front", "Neck Left", "Neck Right"};
    /**
     * Static, so it outlives this fragment instance and is shared by every instance of the class.
     * It is keyed by section index and filled by afterPictureBack; only the debug auto-fill reads
     * it back.
     */
    protected static SparseArray<String> photos2 = new SparseArray<>();
    /**
     * The number of required photos; the upload loop and the handler both walk indexes 0 to 2,
     * which matches the three captions and the three active holders.
     */
    protected static final int photoCount = 3;

    protected View dayLayout;
    protected TextView dayView;
    protected TextView dateView;
    protected TextView titleView;
    protected TextView descView;

    protected View faceLayout;
    protected View neckLayout;
    /**
     * All six holders are built in initView, but only the face trio or the neck trio is placed in
     * vhs and shown.
     */
    protected CustomUploadPhotoSectionViewHolder faceFrontVH;
    protected CustomUploadPhotoSectionViewHolder faceLeftVH;
    protected CustomUploadPhotoSectionViewHolder faceRightVH;
    protected CustomUploadPhotoSectionViewHolder neckFrontVH;
    protected CustomUploadPhotoSectionViewHolder neckLeftVH;
    protected CustomUploadPhotoSectionViewHolder neckRightVH;

    /**
     * The active holders; a holder's position here is its index into photos, uploadMedias,
     * captions and currentStep.
     */
    protected List<CustomUploadPhotoSectionViewHolder> vhs = new ArrayList<>();

    protected TextView bottomButton;
    protected TextView skipButton;
    protected BottomMenuBasicPopupWindow takePhotoPopup;

    /**
     * Read from the arguments; zero or less makes initData toast and close the fragment.
     */
    protected int journeyId;
    /**
     * Chooses neck or face sections and is sent in analytics; it falls back to the stored journey
     * type when the argument is empty.
     */
    protected String rxType;
    /**
     * Replaced by the step data's id when step progress is known; attachPhotos refuses to run when
     * it is zero or less.
     */
    protected int stepId;
    @Deprecated
    protected JourneyProgressData journeyProgressData;
    protected JourneyStepProgressData stepProgressData;
    protected JourneyStepData stepData;
    protected JourneyActionData actionData;
    /**
     * Maps a section index to the local file path of its photo; cleared by finishInstantly and
     * next.
     */
    protected SparseArray<String> photos = new SparseArray<>();
    /**
     * Maps a section index to its uploaded media. It is written from network threads, and
     * afterPictureBack clears it so a changed photo is uploaded again.
     */
    protected SparseArray<MediaIdentifier> uploadMedias = new SparseArray<>();
    /**
     * The uploaded media in index order, rebuilt by the handler and sent by completeAction or
     * attachPhotos.
     */
    protected List<MediaIdentifier> medias = new ArrayList<>();
    /**
     * Counts finished uploads in the current run; it is reset to zero at the start of each run.
     */
    protected int finishedUploads = 0;

    /**
     * Caption per section index, attached to each uploaded media and logged as the analytics Type.
     */
    protected String[] captions = new String[]{"front", "left", "right"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached here; the view is kept in rootView and returned for the
        // fragment to host.
        rootView = inflater.inflate(R.layout.fragment_enurse_upload_photos_new_layout, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        dayLayout = findViewById(R.id.day_layout);
        dayView = (TextView) findViewById(R.id.day);
        dateView = (TextView) findViewById(R.id.date);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);

        faceLayout = findViewById(R.id.face_layout);
        // Each holder wraps one included section view and gets a demo label and sample image.
        faceFrontVH = new CustomUploadPhotoSectionViewHolder(findViewById(R.id.face_front));
        faceFrontVH.setDemo("Front Face", R.drawable.demo_face_front);
        faceLeftVH = new CustomUploadPhotoSectionViewHolder(findViewById(R.id.face_left));
        faceLeftVH.setDemo("Left Side Face", R.drawable.demo_face_left);
        faceRightVH = new CustomUploadPhotoSectionViewHolder(findViewById(R.id.face_right));
        faceRightVH.setDemo("Right Side Face", R.drawable.demo_face_right);

        neckLayout = findViewById(R.id.neck_layout);
        neckFrontVH = new CustomUploadPhotoSectionViewHolder(findViewById(R.id.neck_front));
        neckFrontVH.setDemo("Front Neck", R.drawable.demo_neck_front);
        neckLeftVH = new CustomUploadPhotoSectionViewHolder(findViewById(R.id.neck_left));
        neckLeftVH.setDemo("Left Side Neck", R.drawable.demo_neck_left);
        neckRightVH = new CustomUploadPhotoSectionViewHolder(findViewById(R.id.neck_right));
        neckRightVH.setDemo("Right Side Neck", R.drawable.demo_neck_right);

        bottomButton = (TextView) findViewById(R.id.bottom_button);
        // The replacement button returned by the helper is assigned back, so the click listener in
        // setEvent and setEnabled in updatePhotosLayout act on the view really shown.
        if (getActivity() instanceof ENurseStartJourneyActivity) {
            bottomButton = replaceToENurseBottomNextButton(bottomButton);
        } else {
            bottomButton = replaceToBottomContinueButton(bottomButton);
        }
        skipButton = (TextView) findViewById(R.id.skip);

        // The menu click handler compares the clicked text with these same two strings to choose
        // camera or gallery, so the items and those checks must stay in step.
        takePhotoPopup = new BottomMenuBasicPopupWindow(getActivity());
        takePhotoPopup.setButtonTextColor(0xff0082fa);
        takePhotoPopup.setTitleVisible(false);
        takePhotoPopup.setMenuItems(new String[]{getString(R.string.take_picture), getString(R.string.choose_from_library)});

    }

    /**
     * Set from actionData; when true, Skip submits through completeAction with no photos instead
     * of just closing.
     */
    protected boolean isOptional = false;

    @Override
    protected void initData() {
        // Fields are filled only when arguments exist; without them journeyId stays zero and the
        // check below closes the fragment.
        setTitle("Take Photos");
        Bundle bundle = getArguments();
        if (bundle != null) {
            actionData = (JourneyActionData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_ACTION_DATA);
            journeyId = bundle.getInt(Constants.INTENT_JOURNEY_ID);
            rxType = bundle.getString(Constants.TYPE);
            stepId = bundle.getInt("stepId");
            stepProgressData = (JourneyStepProgressData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_STEP_PROGRESS_DATA);
            journeyProgressData = (JourneyProgressData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA);
            boolean skip = bundle.getBoolean("skip");

            // Without explicit step progress, the current step of the whole journey progress is
            // used instead.
            if (stepProgressData == null) {
                if (journeyProgressData != null) {
                    stepProgressData = journeyProgressData.getCurrentStepProgressData();
                }
            }
            if (stepProgressData != null) {
                JourneyStepData stepData = stepProgressData.getStepData();
                this.stepData = stepData;
                stepId = stepData.getId();

                dayView.setText(stepData.getDayStr());
                long startTime = stepProgressData.getStepStartTime();
                // A start time of zero or less means the step has not started, so the current time
                // is shown instead.
                if (startTime <= 0) {
                    startTime = System.currentTimeMillis();
                }

                // Full month name, two-digit day and four-digit year, formatted in the device's
                // default locale.
                SimpleDateFormat sdr = new SimpleDateFormat("MMMM dd, yyyy");
                String result = sdr.format(new Date(startTime));
                dateView.setText(result);

                dayLayout.setVisibility(View.VISIBLE);
            }

            // Only a known journey id can look up the stored journey type.
            if (TextUtils.isEmpty(rxType) && journeyId > 0) {
                rxType = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getJourneyTypeStr(journeyId);
            }
            // An optional action forces Skip to show even when the "skip" argument was false.
            if (actionData != null) {
                isOptional = actionData.isOptional();
                if (isOptional) {
                    if (skipButton != null) {
                        skipButton.setText("Skip this step");
                        skipButton.setVisibility(View.VISIBLE);
                        skip = true;
                    }
                }
            }
            // This line decides the final visibility from the combined flag, whatever was set just
            // above.
            skipButton.setVisibility(skip ? View.VISIBLE : View.GONE);
        }

        // getInt returns 0 for a missing key, so a missing or empty bundle ends here before any
        // section is wired.
        if (journeyId <= 0) {
            TrusperUtils.showToast("Invalid data.");
            finishInstantly();
            return;
        }
        vhs.clear();
        // Only the chosen trio goes into vhs, so the index of every later lookup is 0, 1 or 2
        // within that trio.
        if (MuselyHelper.isNeckRxType(rxType)) {
            vhs.addAll(Arrays.asList(neckFrontVH, neckLeftVH, neckRightVH));
            faceLayout.setVisibility(View.GONE);
            neckLayout.setVisibility(View.VISIBLE);
        } else {
            vhs.addAll(Arrays.asList(faceFrontVH, faceLeftVH, faceRightVH));
            faceLayout.setVisibility(View.VISIBLE);
            neckLayout.setVisibility(View.GONE);
        }
        // Each camera tap records its index in currentStep before showing the popup; the result
        // handlers and the auto-expand logic read that index later.
        for (int i = 0; i < vhs.size(); i++) {
            vhs.get(i).index = i;
            final int index = i;
            vhs.get(i).cameraView.setOnClickListener(view -> {
                currentStep = index;
                takePhotoPopup.showDialog(bottomButton);
            });
            vhs.get(i).imageView.setOnClickListener(view -> {
                showPhotoPreview(index);

            });
        }
        // Shows any photos already held in photos, sets the button's enabled state and opens the
        // first section to fill.
        updatePhotosLayout();
    }

    @Override
    protected void setEvent() {
        // The debug-only title tap fills empty sections from the last photos chosen in this class
        // or, failing that, from TakeSelfiesFragment.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(titleView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The seeding from the selfie screen happens only while photos2 is empty, and
                    // copies indexes 0 to 2 that have a path.
                    if (photos2.size() == 0 && TakeSelfiesFragment.photos.size() > 0) {
                        for (int i = 0; i < photoCount; i++) {
                            String path = TakeSelfiesFragment.photos.get(i);
                            if (!TextUtils.isEmpty(path)) {
                                photos2.put(i, path);
                            }
                        }
                    }
                    if (photos2.size() > 0) {
                        for (CustomUploadPhotoSectionViewHolder vh : vhs) {
                            // A section is filled only when both its holder and photos lack a
                            // photo and the remembered file still exists on disk.
                            if (!vh.hasPhoto() && photos.get(vh.index) == null) {
                                String path = photos2.get(vh.index);
                                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                    photos.put(vh.index, path);
                                    vh.setPhotoPath(path);
                                }
                            }
                        }
                        updatePhotosLayout();
                    }
                }
            }, "Auto fill last selected photos");
        }
        bottomButton.setOnClickListener(view -> {
            // Fast repeat taps on the same view id are dropped so one submit starts only one
            // upload run.
            if (!TrusperUtils.isFastDoubleClick(view.getId())) {
                uploadNonDuplicatePhotos();
            }
        });
        skipButton.setOnClickListener(view -> {
            // A required step has nothing to submit on skip, so it just closes.
            if (isOptional) {
                completeAction();
            } else {
                finishInstantly();
            }
        });

        takePhotoPopup.setMenuClickListener(view -> {
            // Only text menu items react; the popup is dismissed before the permission flow opens
            // another screen.
            if (view instanceof TextView) {
                takePhotoPopup.dismiss();

                Map<String, String> params = new HashMap<>();
                // Bounds checks keep the analytics logging from throwing when currentStep is
                // outside the captions or the active holders.
                if (currentStep >= 0 && currentStep < captions.length)
                    params.put("Type", captions[currentStep]);
                if (currentStep >= 0 && currentStep < vhs.size()) {
                    params.put("Type Str", vhs.get(currentStep).headLabel.getText().toString());
                }
                if (stepData != null) {
                    params.put("Day", stepData.getDayStr());
                }
                params.put("RxType", rxType);
                params.put("ProductId", RxHelper.getRxProductId(rxType));
                GlobalAnalytics.getInstance().log("ENURSE_TAKE_IMAGE", params);

                String menu = ((TextView) view).getText().toString();
                // Permissions are asked in two stages: the general camera check first, then a
                // second request whose list depends on the chosen item.
                PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getActivity());
                permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        String[] permissions;
                        ArrayList<String> permissionList = new ArrayList<>();
                        // Camera permission is added only for the take-picture item; the gallery
                        // path asks for storage write only.
                        if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                            permissionList.add(Manifest.permission.CAMERA);
                        }
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissions = permissionList.toArray(new String[0]);

                        PermissionManager.doWithPermissions(getActivity(), permissions,
                                new PermissionManager.SimpleCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                                            Intent intent = new Intent(getActivity(), TakePictureActivity.class);
                                            // The section index travels with the request so the
                                            // result lands in the right section even if
                                            // currentStep changes.
                                            intent.putExtra("step", currentStep);
                                            // Neck photos are taken with no frames overlay.
                                            intent.putExtra("noframes", MuselyHelper.isNeckRxType(rxType));
                                            startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
                                        } else if (getString(R.string.choose_from_library).equalsIgnoreCase(menu)) {
                                            Intent intent = new Intent(Intent.ACTION_PICK);
                                            intent.setType("image/*");
                                            // onActivityResult reads "step" from the result with
                                            // currentStep as the default, so without it the last
                                            // tapped section receives the photo.
                                            intent.putExtra("step", currentStep);
                                            startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
                                        }
                                    }
                                });
                    }
                });
                permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
            }
        });
    }

    /**
     * The viewer gets only the sections that have photos, so the tapped index is mapped to its
     * place in that shorter list. Example: sections 0 and 2 have photos and 2 is tapped: section 0
     * adds p0, section 1 adds nothing, section 2 sets realIndex to 1 then adds p2, giving [p0, p2]
     * at position 1.
     */
    protected void showPhotoPreview(int index) {
        if (index < 0 || index >= vhs.size()) return;

        if (vhs.get(index).hasPhoto()) {
            ArrayList<String> paths = new ArrayList<>();
            int realIndex = 0;
            for (CustomUploadPhotoSectionViewHolder vh : vhs) {
                if (vh == vhs.get(index)) {
                    realIndex = paths.size();
                }
                if (vh.hasPhoto()) {
                    paths.add(vh.getPhotoPath());
                }
            }
            IntentManager.Photo.previewPhotos(getContext(), realIndex, paths);
        }
    }

    /**
     * The button is enabled only when every active index has a non-empty path to an existing file;
     * a missing file disables it but leaves that holder's image as it was.
     */
    protected void updatePhotosLayout() {
        boolean ready = true;
        for (int i = 0; i < vhs.size(); i++) {
            String path = photos.get(i);
            CustomUploadPhotoSectionViewHolder vh = vhs.get(i);
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                ready = false;
            } else {
                vh.setPhotoPath(path);
            }
        }
        bottomButton.setEnabled(ready);
        autoExpandNextSection();
    }

    /**
     * Readiness here comes from the holders, not from photos, so a file deleted from disk still
     * counts once shown.
     */
    protected boolean allReady() {
        for (CustomUploadPhotoSectionViewHolder vh : vhs) {
            if (!vh.hasPhoto()) {
                return false;
            }
        }
        return true;
    }

    /**
     * currentStep selects the section to look at; a section still empty is opened, otherwise it is
     * closed and the next empty one is opened. Example with currentStep 1, section 0 empty and
     * section 2 filled: start 1 has a photo, start 2 has a photo, start becomes 3 and wraps to 0,
     * which is opened.
     */
    protected void autoExpandNextSection() {
        if (currentStep >= 0 && currentStep < vhs.size()) {
            CustomUploadPhotoSectionViewHolder vh = vhs.get(currentStep);
            if (!vh.hasPhoto()) {
                vh.expand(true);
            } else {
                if (vh.isExpand()) {
                    vh.expand(false);
                }
                if (!allReady()) {
                    // Walk forward from the current section, wrapping around, and open the first one without a photo
                    int start = vhs.indexOf(vh);
                    for (int i = 0; i < vhs.size(); i++, start++) {
                        if (start >= vhs.size()) {
                            start = 0;
                        }
                        CustomUploadPhotoSectionViewHolder vhh = vhs.get(start);
                        if (!vhh.hasPhoto()) {
                            vhh.expand(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Paths are compared as strings, and the first repeat shows the confirm dialog and stops the
     * scan, so the dialog appears once; the given callback continues with uploadPhotos.
     */
    private void uploadNonDuplicatePhotos() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            String p = photos.valueAt(i);
            if (paths.contains(p)) {
                TrusperUtils.getChooseDialog(getContext(),
                        "",
                        "We detected you might have uploaded the same image for different sides. Are you sure you want to continue?",
                        "Cancel", "Yes", null,
                        new TrusperUtils.SimpleCallback() {
                            @Override
                            public void onClick() {
                                uploadPhotos();
                            }
                        })
                        .show();
                return;
            }
            paths.add(p);
        }
        uploadPhotos();
    }

    /**
     * A full set in uploadMedias means the last run succeeded and no photo changed since, because
     * afterPictureBack clears it, so the photos are not uploaded again.
     */
    public void uploadPhotos() {
        if (uploadMedias.size() >= photoCount) {
            completeAction();
            return;
        }
        uploadMedias.clear();
        finishedUploads = 0;
        TrusperUtils.showEmptyProgress(getContext());
        // Each photo is uploaded on its own network thread; every finished upload notifies mHandler
        for (int i = 0; i < photoCount; i++) {
            final String photoPath = photos.get(i);
            // A missing path ends the method at that index. The button is enabled only after
            // updatePhotosLayout found a path for every section.
            if (TextUtils.isEmpty(photoPath)) {
                return;
            }
            final int index = i;
            NetworkThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Each photo gets at most two upload attempts: a null result is retried once.
                    MediaIdentifier mi = MediaService.getInstance()
                            .uploadAsset(TrusperUtils.wrapImageFile(photoPath));
                    if (mi == null) {
                        mi = MediaService.getInstance()
                                .uploadAsset(TrusperUtils.wrapImageFile(photoPath));
                    }
                    if (mi != null) {
                        mi.setCaption(captions[index]);
                        // This runs on a network thread while other threads write the same
                        // SparseArray, so the write is synchronized.
                        synchronized (uploadMedias) {
                            uploadMedias.put(index, mi);
                        }
                    }
                    // A message is sent whether or not the upload succeeded, so the handler runs
                    // once per finished photo and acts only when all photoCount uploads finished.
                    mHandler.sendEmptyMessage(0);
                }
            });
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. handleMessage, which updates finishedUploads and medias, runs there rather than on
     * the network threads.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive while the fragment is detached or its activity is finishing are
            // ignored and are not counted.
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                // With photoCount of 3, the first two messages fall through and only the third
                // finished upload goes on; a failed upload leaves a gap, which reaches the failure
                // toast below.
                if (++finishedUploads >= photoCount) {
                    // medias is rebuilt in index order 0, 1, 2, so the list follows the captions
                    // front, left, right.
                    medias.clear();
                    for (int i = 0; i < photoCount; i++) {
                        MediaIdentifier mi = uploadMedias.get(i);
                        // A gap among indexes 0..2 means that photo failed to upload; any gap
                        // aborts the whole submit.
                        if (mi == null) {
                            TrusperUtils.dismissProgress();
                            TrusperUtils.showLongToast("Oops, upload photos failed. Please try again.");
                            return;
                        }
                        medias.add(mi);
                    }
                    // completeAction takes over the progress indicator and dismisses it in its own
                    // request callbacks.
                    if (getActivity() != null) {
                        completeAction();
                    } else {
                        TrusperUtils.dismissProgress();
                    }
                }
            }
        }
    };

    /**
     * Index of the section the popup acts on. It starts at 0 so the first empty section opens on
     * the first layout update.
     */
    protected int currentStep = 0;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave the sections unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constants.PHOTO_PICKED_WITH_DATA: {

                    // The picked content URI is copied into a new local file so photos holds a
                    // plain file path. If the copy throws, the path is still passed on, and
                    // updatePhotosLayout checks whether the file exists.
                    if (data != null && data.getData() != null) {
                        File file = TrusperUtils.getPhotoFileName();
                        try {
                            InputStream is = getContext().getContentResolver().openInputStream(data.getData());
                            FileOutputStream fos = new FileOutputStream(file);
                            TrusperUtils.copyStream(is, fos);
                            fos.close();
                            is.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        int step = data.getIntExtra("step", currentStep);
                        afterPictureBack(file.getAbsolutePath(), step);
                    }
                    break;
                }
                case Constants.CAMERA_WITH_DATA: {
                    if (null != data) {
                        // The camera activity returns the saved file path under "photo" and echoes
                        // the section index under "step".
                        String path = data.getStringExtra("photo");
                        int step = data.getIntExtra("step", currentStep);
                        afterPictureBack(path, step);
                    }
                    break;
                }
            }

        }
    }

    /**
     * An empty path or a negative index is ignored.
     */
    protected void afterPictureBack(String photoPath, int step) {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }
        if (step < 0) {
            return;
        }
        photos.put(step, photoPath);
        photos2.put(step, photoPath);
        // Clearing the uploads here makes the next submit upload every photo again instead of
        // reusing media from an older set.
        uploadMedias.clear();
        updatePhotosLayout();
    }

    @Override
    public void onDestroy() {
        // Drops messages already queued; messages posted later by running uploads still arrive and
        // are filtered by the isAdded check in the handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void finishInstantly() {
        photos.clear();
        super.finishInstantly();
    }

    /**
     * Inside the start-journey flow the host moves on to its next screen; elsewhere the fragment
     * closes.
     */
    protected void next() {
        photos.clear();
        if (getActivity() instanceof ENurseStartJourneyActivity) {
            ((ENurseStartJourneyActivity) getActivity()).go2Next();
        } else {
            finishInstantly();
        }
    }

    /**
     * Used when no action data was passed: the uploaded media are attached to the step progress as
     * {"mil":{"mi":[...]}}, with the local time zone in the ltz header.
     */
    protected void attachPhotos() {
        if (stepId <= 0) {
            TrusperUtils.showToast("invalid data.");
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject json = new JSONObject();
        JSONObject mil = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (MediaIdentifier mi : medias) {
                jsonArray.put(mi.toSimpleJSONObject());
            }
            mil.put("mi", jsonArray);
            json.put("mil", mil);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = ApiServiceHelper.createJsonBody(json.toString());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("ltz", TrusperUtils.getLocalTimeZone());
        Map<String, String> params = new HashMap<>();
        params.put("journeyId", String.valueOf(journeyId));
        params.put("stepId", String.valueOf(stepId));
        params.put("Type", MuselyHelper.getENurseTypeStr(journeyId, rxType));
        params.put("optional", "Photos");

        GlobalAnalytics.getInstance().log("COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP", params);

        ApiFactory.getTeapotApi(JourneyApiService.class).attachAssetsToStepProgress(journeyId, stepId, requestBody, headers)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        super.onSucceed(result, data);
                        // The journey's live data is updated and an eNurseChange flag is posted
                        // before closing; a success whose payload is not JourneyProgressData
                        // leaves the screen open.
                        if (data instanceof JourneyProgressData) {
                            JourneyProgressData journeyProgressData = ((JourneyProgressData) data);
                            SingleViewModelProviders.of(getActivity()).get(JourneyProgressDataListViewModel.class).getLiveData(journeyId).setValue(journeyProgressData);
                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
                            finishInstantly();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                        TrusperUtils.showApiFailedDialog(getContext(), "Upload photos failed. Please try again later.", result);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        // Runs after success or failure, so the progress started here or by
                        // uploadPhotos is dismissed either way.
                        TrusperUtils.dismissProgress();
                    }
                });


    }

    /**
     * An empty medias list is allowed only for an optional action, which is how Skip completes
     * without photos.
     */
    protected void completeAction() {

        if (medias == null || medias.isEmpty()) {
            if (!isOptional) {
                TrusperUtils.showToast("need photos.");
                return;
            }
        }

        // Without action data the photos are attached to the step instead of completing an action.
        if (actionData == null) {
            attachPhotos();
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());
        JourneyCompletedActionData data = new JourneyCompletedActionData();

        data.setActionId(actionData.getId());
        if (medias != null) {
            data.setMediaIdentifierList(medias);
        }
        String stepUpdateId = "";
        RequestBody requestBody = ApiServiceHelper.createJsonBody(data.toJSONWithWrapper().toString());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("ltz", TrusperUtils.getLocalTimeZone());
        // The lts header is added only for a non-empty update id.
        if (!TextUtils.isEmpty(stepUpdateId)) {
            headers.put("lts", stepUpdateId);
        }
        Map<String, String> params = new HashMap<>();
        // Analytics use the action's own journey and step ids, which are also the ones sent in the
        // request path.
        params.put("journeyId", String.valueOf(actionData.journeyId));
        params.put("stepId", String.valueOf(actionData.stepId));
        params.put("actionId", String.valueOf(actionData.getId()));
        params.put("actionType", actionData.getType().toNameString());
        params.put("Type", MuselyHelper.getRxTypeStr(journeyId, rxType));

        GlobalAnalytics.getInstance().log("COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP", params);

        ApiFactory.getTeapotApi(JourneyApiService.class).completeAction(actionData.journeyId, actionData.stepId, requestBody, headers)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        super.onSucceed(result, data);
                        if (data instanceof JourneyProgressData) {
                            JourneyProgressData journeyProgressData = ((JourneyProgressData) data);
                            SingleViewModelProviders.of(getActivity()).get(JourneyProgressDataListViewModel.class).getLiveData(journeyId).setValue(journeyProgressData);
                        }
                        // Moves on after any success, even when the payload is not
                        // JourneyProgressData and the live data is left unchanged.
                        next();
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object data) {
                        super.onFailed(result, data);
                        // A 409 result code gets its own expired-session dialog; every other
                        // failure gets the generic retry dialog.
                        if (result != null && result.getResultCode() == 409) {
                            TrusperUtils.showExitAlertDialog(getActivity(),
                                    "", "Your check-up session has expired.",
                                    "OK", null);
                        } else {
                            TrusperUtils.showApiFailedDialog(getContext(), "Submit failed, please try again later.", result);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });

    }
}
