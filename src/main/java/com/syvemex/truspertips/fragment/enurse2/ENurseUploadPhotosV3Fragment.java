/*
 * Runs a photo-capture step. It builds one collapsible section per photo type listed for the
 * journey's rx type, lets the user take or pick an image into each section, then uploads the local
 * files in parallel and reports them to the journey service. Sections hold the fragment in obj and
 * call back into it to open the capture menu, preview photos and refresh the layout.
 * currentSection and currentPhotoModel carry the target from the menu click to the activity
 * result. Upload threads report back through mHandler, which counts results per round keyed by
 * uploadStartTimes; when every photo has an identifier, completeAction posts them as a completed
 * action or, without action data, through attachPhotos.
 */
package com.syvemex.truspertips.fragment.enurse2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.ENurseStartJourneyActivity;
import com.syvemex.truspertips.activity.TakePictureActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.journey.JourneyActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyProgressData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.fragment.enurse.FaceRxUploadPhotosV3Fragment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.JourneyApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaPersistentPreferences;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FileUtils;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.JourneyProgressDataListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.UploadMultiAreaPhotoSelectPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENurseUploadPhotosV3Fragment extends BasicFragment {
    /**
     * Holds the same map instance as the FaceRxUploadPhotosV3Fragment field, so both fragments
     * share labels and demo images per type key. A type missing here falls back to the label
     * "Photo" and no demo in initPhotoSections.
     */
    public static Map<String, String> photoSectionLabels = FaceRxUploadPhotosV3Fragment.photoSectionLabels;
    public static Map<String, Integer> photoSectionDemos = FaceRxUploadPhotosV3Fragment.photoSectionDemos;

    /**
     * Type keys for the sections each rx type needs. initPhotoSections compares the looked-up list
     * to faceTypes by reference, so the entries in photoTypes must be these exact list instances.
     */
    public static List<String> faceTypes = Arrays.asList("ffi", "lfi", "rfi");
    public static List<String> neckTypes = Arrays.asList("di", "lni", "rni");
    public static List<String> hairTypes = Arrays.asList("fhi", "lhi", "rhi");
    public static List<String> bodyTypes = Arrays.asList("lmi");
    public static List<String> privateTypes = Arrays.asList("pai");

    /**
     * Maps an rx type to its section type list. An rx type not listed here yields null, which
     * initPhotoSections replaces with faceTypes after hiding the make-up guide. For example
     * "hair-rx" gives the three sections fhi, lhi and rhi and hides the guide.
     */
    public static Map<String, List<String>> photoTypes = new HashMap<String, List<String>>() {{
        put("face-rx", faceTypes);
        put("spot-rx", faceTypes);
        put("neck-rx", neckTypes);
        put("spot-peel", faceTypes);
        put("rosacea-rx", faceTypes);
        put("rosacea-set", faceTypes);
        put("rosacea-cream", faceTypes);
        put("rosacea-pill", faceTypes);
        put("hair-rx", hairTypes);
        put("hair-set", hairTypes);
        put("hair-solution", hairTypes);
        put("hair-pill", hairTypes);

        put("private-cream", privateTypes);
        put("body-cream", bodyTypes);
    }};

    /**
     * Caption per type key. It becomes the section's desc and is copied into new PhotoModels as
     * their desc, which is set as the caption of the uploaded media. Keys hi, ai and li appear in
     * none of the lists in photoTypes.
     */
    public static Map<String, String> photoCaptions = new HashMap<String, String>() {{
        put("ffi", "front");
        put("lfi", "left");
        put("rfi", "right");
        put("di", "front");
        put("lni", "left");
        put("rni", "right");
        put("pai", "");
        put("hi", "Hand");
        put("ai", "Arm");
        put("li", "Legs");
        put("lmi", "");
    }};

    /**
     * Overlay drawables passed to TakePictureActivity as the "mask" extra. Only these three keys
     * get one; every other section opens the camera with noframes left true.
     */
    public static Map<String, Integer> masks = new HashMap<String, Integer>() {{
        put("ffi", R.drawable.mask_middle);
        put("lfi", R.drawable.mask_left);
        put("rfi", R.drawable.mask_right);
    }};

    protected View dayLayout;
    protected TextView dayView;
    protected TextView dateView;
    protected TextView titleView;
    protected TextView descView;
    protected View guideMakeUpView;

    protected LinearLayout contentLayout;

    /**
     * Section holders in display order, each set with its position from initPhotoSections;
     * autoExpandNextSection searches forward from the current section's index in this list.
     */
    protected ViewHolderContainerWrapper<CustomUploadPhotoSectionViewHolder> vhs;
    /**
     * Snapshot of the local-file photo models, taken when the bottom button is pressed. Uploading
     * and completion read this list, not the live sections.
     */
    protected List<PhotoModel> photoModels = new ArrayList<>();
    /**
     * Upload results keyed by PhotoModel. PhotoModel does not override equals or hashCode, so
     * lookups go by object identity. A null value means not uploaded yet. Insertion order is kept,
     * and the synchronized wrapper lets network threads write while the main thread reads.
     */
    protected Map<PhotoModel, MediaIdentifier> uploadMedias = Collections.synchronizedMap(new LinkedHashMap<>());

    @Deprecated
    protected int currentStep = 0;

    protected LinearLayout buttonLayout;
    protected TextView skipButton;
    protected TextView bottomButton;

    protected BottomMenuBasicPopupWindow takePhotoPopup;

    /**
     * Section targeted by the capture menu. addPhotoToSection sets it, and the camera or gallery
     * result reads it when it returns.
     */
    protected CustomUploadPhotoSectionViewHolder currentSection;

    /**
     * Model to replace, or null when the result should add a new photo to currentSection.
     */
    protected PhotoModel currentPhotoModel;

    protected String rxType;
    protected int journeyId;
    protected JourneyStepData stepData;
    protected int stepId;

    protected JourneyStepProgressData stepProgressData;

    @Deprecated
    protected JourneyProgressData journeyProgressData;
    /**
     * Taken from the action data. It shows the skip link and lets completion go ahead without
     * photos.
     */
    protected boolean isOptional = false;
    protected JourneyActionData actionData;

    /**
     * Upload round counter. Each uploadPhotos call raises it and tags that round's messages with
     * the new value. The handler acts only on messages whose what equals the current value, and
     * raises it again after success so later messages from the same round are ignored.
     */
    protected int uploadStartTimes;

    /**
     * Runs on the main thread once per finished upload. Example: round 2 with three photos sends
     * three messages with what 2. The first of them to find all three identifiers stored dismisses
     * the progress, bumps the counter to 3 and calls completeAction once; the remaining messages
     * no longer match.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive after the fragment is detached or while its activity is
            // finishing are dropped, because the progress dialog and completion need a live
            // activity.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (msg.what == uploadStartTimes) {
                if (allPhotosUploadSucceed()) {
                    uploadStartTimes++;
                    TrusperUtils.dismissProgress();
                    if (getActivity() != null) {
                        completeAction();
                    }
                } else if (msg.arg1 < 0) {
                    TrusperUtils.dismissProgress();
                    TrusperUtils.showLongToast("Oops, upload photos failed. Please check your network settings and try again.");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enurse_upload_photos_v3_layout, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        dayLayout = findViewById(R.id.day_layout);
        dayView = findViewById(R.id.day);
        dateView = findViewById(R.id.date);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        guideMakeUpView = findViewById(R.id.guide_makeup);

        contentLayout = findViewById(R.id.content_layout);
        vhs = new ViewHolderContainerWrapper(contentLayout);

        skipButton = findViewById(R.id.skip);
        skipButton.getPaint().setUnderlineText(true);

        bottomButton = findViewById(R.id.bottom_button);

        // Inside ENurseStartJourneyActivity the bottom button is replaced by the view that
        // replaceToENurseBottomNextButton returns. Every later listener and enabled state then
        // targets that returned view.
        if (getActivity() instanceof ENurseStartJourneyActivity) {
            bottomButton = replaceToENurseBottomNextButton(bottomButton);
        }

        takePhotoPopup = new BottomMenuBasicPopupWindow(getActivity());
        takePhotoPopup.setButtonTextColor(0xff0082fa);
        takePhotoPopup.setTitleVisible(false);
        // Order and text matter here. The click handler and both permission callbacks identify the
        // choice by comparing the clicked text to these same strings, ignoring case.
        takePhotoPopup.setMenuItems(new String[]{getString(R.string.take_picture), getString(R.string.choose_from_library)});
    }

    @Override
    protected void initData() {
        setTitle("Take Photos");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments may carry the step progress directly or only the whole journey progress.
            // In the second case the current step is taken from the journey, and that step's own
            // id replaces any "stepId" argument.
            actionData = (JourneyActionData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_ACTION_DATA);
            journeyId = bundle.getInt(Constants.INTENT_JOURNEY_ID);
            rxType = bundle.getString(Constants.TYPE);
            stepId = bundle.getInt("stepId");
            stepProgressData = (JourneyStepProgressData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_STEP_PROGRESS_DATA);
            journeyProgressData = (JourneyProgressData) bundle.getSerializable(IntentManager.IntentKey.JOURNEY_PROGRESS_DATA);
            boolean showSkip = bundle.getBoolean("skip");
            if (stepProgressData == null) {
                if (journeyProgressData != null) {
                    stepProgressData = journeyProgressData.getCurrentStepProgressData();
                }
            }
            if (stepProgressData != null) {
                stepData = stepProgressData.getStepData();
                stepId = stepData.getId();
                dayView.setText(stepData.getDayStr());
                long stepTime = stepProgressData.getStepStartTime();
                // A missing or non-positive start time shows today's date instead. The pattern
                // prints the full month name, a two-digit day and a four-digit year.
                if (stepTime <= 0) {
                    stepTime = System.currentTimeMillis();
                }
                dateView.setText(new SimpleDateFormat("MMMM dd, yyyy").format(new Date(stepTime)));
                dayLayout.setVisibility(View.VISIBLE);
            }
            // Without an explicit type, the type stored for this journey in persistent preferences
            // is used. A null or unknown result still gets face sections later.
            if (TextUtils.isEmpty(rxType) && journeyId > 0) {
                rxType = TaPersistentPreferences.getInstance(ChajiApplication.getInstance()).getJourneyTypeStr(journeyId);
            }
            // An optional action always shows the skip link with its own text, overriding the
            // "skip" argument. A non-optional action leaves visibility to that argument.
            if (actionData != null) {
                isOptional = actionData.isOptional();
                if (isOptional) {
                    if (skipButton != null) {
                        showSkip = true;
                        skipButton.setText("Skip this step");
                        skipButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            // getBoolean returns false when "skip" is absent, so the link stays hidden unless the
            // argument asks for it or the action is optional.
            skipButton.setVisibility(showSkip ? View.VISIBLE : View.GONE);
        }

        // Every request and preference lookup needs journeyId, so a missing one closes the screen
        // before any section is built. This includes the case where there are no arguments at all.
        if (journeyId <= 0) {
            TrusperUtils.showToast("Invalid data.");
            finishInstantly();
            return;
        }

        initPhotoSections();
    }

    @Override
    protected void setEvent() {
        // Taps that TrusperUtils.isFastDoubleClick rejects for this view id are ignored. Accepted
        // taps run the duplicate check and then the upload.
        bottomButton.setOnClickListener(view -> {
            if (!TrusperUtils.isFastDoubleClick(view.getId())) {
                uploadNonDuplicatePhotos();
            }
        });

        // Skipping an optional step completes the action with no media attached. For a
        // non-optional step the link only closes the screen.
        skipButton.setOnClickListener(view -> {
            if (isOptional) {
                completeAction(true);
            } else {
                finishInstantly();
            }
        });

        // Logs the capture event with section, day and rx type, then requests permissions in two
        // stages before opening the camera or the gallery.
        takePhotoPopup.setMenuClickListener(view -> {
            if (view instanceof TextView) {
                takePhotoPopup.dismiss();

                Map<String, String> params = new HashMap<>();
                if (currentSection != null) {
                    params.put("Type", currentSection.getDesc());
                    params.put("Type Str", currentSection.headLabel.getText().toString());
                }
                // Day is logged only when step data was loaded. RxType and ProductId are always
                // put, even when rxType is null.
                if (stepData != null) {
                    params.put("Day", stepData.getDayStr());
                }
                params.put("RxType", rxType);
                params.put("ProductId", RxHelper.getRxProductId(rxType));
                GlobalAnalytics.getInstance().log("ENURSE_TAKE_IMAGE", params);

                String menu = ((TextView) view).getText().toString();
                {
                    // The first check runs PermissionCheckUtils with TAKE_CAMERA_PERMISSION. Once
                    // that passes, PermissionManager requests an explicit list: CAMERA is added
                    // only for taking a picture, and WRITE_EXTERNAL_STORAGE is always included.
                    PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getActivity());
                    permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            List<String> permissions = new ArrayList<>();
                            if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                                permissions.add(Manifest.permission.CAMERA);
                            }
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            PermissionManager.doWithPermissions(getActivity(), permissions.toArray(new String[0]), new PermissionManager.SimpleCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                                        // noframes starts true. When the current section's type
                                        // has a mask drawable, the mask id is added and noframes
                                        // is switched to false; for type "ffi" this passes
                                        // mask_middle. The result returns under request code
                                        // 0xc80.
                                        Intent intent = new Intent(getActivity(), TakePictureActivity.class);
                                        intent.putExtra("noframes", true);
                                        if (currentSection != null) {
                                            String assetType = currentSection.getAssetType();
                                            Integer integer = masks.get(assetType);
                                            if (integer != null) {
                                                intent.putExtra("mask", integer.intValue());
                                                intent.putExtra("noframes", false);
                                            }
                                        }
                                        startActivityForResult(intent, 0xc80);
                                    } else if (getString(R.string.choose_from_library).equalsIgnoreCase(menu)) {
                                        // ACTION_PICK with an image MIME filter opens the gallery,
                                        // and request code 0xc1c routes the result in
                                        // onActivityResult. Any exception from starting it, such
                                        // as no app handling the intent, is swallowed, so the tap
                                        // then does nothing.
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_PICK);
                                            intent.setType("image/*");
                                            intent.putExtra("step", currentStep);
                                            startActivityForResult(intent, 0xc1c);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });
                        }
                    });
                    permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
                }
            }
        });

    }

    /**
     * Collects the photo paths of every section in section order, remote ones included. Only
     * showPhotoPreview uses it, so the tapped photo's index matches the list the preview shows.
     */
    protected List<String> getAllPhotos() {
        List<String> allPhotos = new ArrayList<>();
        for (int i = 0; i < vhs.size(); i++) {
            CustomUploadPhotoSectionViewHolder vh = vhs.get(i);
            allPhotos.addAll(vh.getPhotos());
        }
        return allPhotos;
    }

    /**
     * Unlike getAllPhotos, this gathers only local-file models, because each section filters with
     * isLocalFile. These are the files that get uploaded.
     */
    protected List<PhotoModel> getAllPhotoModels() {
        List<PhotoModel> allPhotoModels = new ArrayList<>();
        for (int i = 0; i < vhs.size(); i++) {
            CustomUploadPhotoSectionViewHolder vh = vhs.get(i);
            allPhotoModels.addAll(vh.getPhotoModels());
        }
        return allPhotoModels;
    }

    /**
     * Preview opens at the tapped photo's position in the flat list; indexOf returns the first
     * match, so with duplicate paths the first copy is selected. Index 0 is used when no model or
     * path is given, and nothing opens when no section has a photo.
     */
    protected void showPhotoPreview(PhotoModel photoModel) {
        List<String> allPhotos = getAllPhotos();
        int selectedIndex = 0;
        if (photoModel != null && !TextUtils.isEmpty(photoModel.photoPath)) {
            selectedIndex = allPhotos.indexOf(photoModel.photoPath);
        }
        if (!allPhotos.isEmpty()) {
            IntentManager.Photo.previewPhotos(getContext(), selectedIndex, allPhotos);
        }
    }

    /**
     * Rebuilds all sections for rxType. Each section gets its mapped label or "Photo", its demo
     * drawable or 0, the caption for its type as desc, the fragment as obj, and its position.
     */
    protected void initPhotoSections() {
        vhs.clear();

        List<String> types = photoTypes.get(rxType);
        // The guide shows only when the map returned the faceTypes instance itself. The fallback
        // below does not show it, so an unknown rx type gets face sections without the guide.
        guideMakeUpView.setVisibility(types == faceTypes ? View.VISIBLE : View.GONE);
        if (types == null) {
            types = faceTypes;
        }
        List<PhotosSectionModel> photosSectionModels = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            String type = types.get(i);
            PhotosSectionModel data = new PhotosSectionModel(type);
            data.assetType = type;
            String label = photoSectionLabels.get(type);
            if (TextUtils.isEmpty(label)) {
                label = "Photo";
            }
            data.setLabel(label);

            Integer demo = photoSectionDemos.get(type);
            data.setDemoRes(demo == null ? 0 : demo);

            CustomUploadPhotoSectionViewHolder vh = new CustomUploadPhotoSectionViewHolder(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = TrusperUtils.dip2px(getContext(), 10);
            vh.setDesc(photoCaptions.get(type));
            vh.itemView.setLayoutParams(layoutParams);
            vh.obj = this;
            vh.setData(data, i);
            vhs.add(vh);
            photosSectionModels.add(data);
        }

        // On the first build currentSection is still null, so this disables the button and expands
        // the first section.
        updatePhotosLayout();
    }

    /**
     * Called from a section's camera tile, where a null model means a new photo. A multi-photo
     * section at its limit blocks a new photo; for example a body type section already holding 10
     * photos shows the alert. Single-photo sections always continue, because the new photo
     * replaces the old one.
     */
    public void addPhotoToSection(CustomUploadPhotoSectionViewHolder vh, PhotoModel photoModel) {
        if (vh == null) {
            return;
        }

        if (photoModel == null) {
            if (vh.getMaxPhotosLimitCount() > 1) {
                //photo sections allow multi photos
                if (vh.getPhotosCount() >= vh.getMaxPhotosLimitCount()) {
                    TrusperUtils.showAlertDialog("You have reached maximum photo limit.", getContext());
                    return;
                }
            }
        }

        // Stored before the menu opens so the result handlers know where the photo belongs. The
        // menu is anchored at the section's view.
        currentSection = vh;
        currentPhotoModel = photoModel;
        takePhotoPopup.showDialog(vh.itemView);
    }

    /**
     * Runs after every photo change. The bottom button is enabled only when every section has at
     * least one photo.
     */
    protected void updatePhotosLayout() {
        bottomButton.setEnabled(allReady());
        autoExpandNextSection();
    }

    /**
     * Also true for an empty section list, because the loop then finds no section that is not
     * ready.
     */
    protected boolean allReady() {
        for (CustomUploadPhotoSectionViewHolder vh : vhs) {
            if (!vh.isReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves forward only once the current section is full. A single-photo section that has its
     * photo collapses, and the next later section without a photo expands. A multi-photo section
     * below its limit stays open. With no current section, the first section without a photo
     * expands. Sections before the current one are not revisited.
     */
    protected void autoExpandNextSection() {
        if (allReady()) {
            return;
        }
        if (currentSection != null) {
            if (!currentSection.isReady()) {
                return;
            }
            if (currentSection.getPhotosCount() < currentSection.getMaxPhotosLimitCount()) {
                //Can upload some images in this type, do not navigate.
                return;
            }
            int index = currentSection.getIndex();
            currentSection.expand(false);
            for (int i = index + 1; i < vhs.size(); i++) {
                CustomUploadPhotoSectionViewHolder state = vhs.get(i);
                if (!state.isReady()) {
                    state.expand(true);
                    break;
                }
            }
        } else {
            for (int i = 0; i < vhs.size(); i++) {
                CustomUploadPhotoSectionViewHolder state = vhs.get(i);
                if (!state.isReady()) {
                    state.expand(true);
                    break;
                }
            }
        }
    }

    /**
     * Snapshots the local photo models, marks each as not yet uploaded, and asks for confirmation
     * when two models share a path; for paths a, b, a the third one sets the flag. Cancel leaves
     * the snapshot in place without uploading.
     */
    private void uploadNonDuplicatePhotos() {
        if (!allReady()) {
            return;
        }
        List<PhotoModel> allPhotoModels = getAllPhotoModels();
        photoModels.clear();
        photoModels.addAll(allPhotoModels);

        List<String> photos = new ArrayList<>();
        boolean samePhotosDetected = false;
        for (PhotoModel photoModel : photoModels) {
            String photo = photoModel.photoPath;
            // Putting null registers the model in insertion order and makes allPhotosUploadSucceed
            // report false until a real identifier arrives.
            uploadMedias.put(photoModel, null);
            if (photos.contains(photo)) {
                samePhotosDetected = true;
            }
            photos.add(photo);
        }
        if (samePhotosDetected) {
            TrusperUtils.getChooseDialog(getContext(), "", "We detected you might have uploaded the same image for different sides. Are you sure you want to continue?", "Cancel", "Yes", null, () -> {
                uploadPhotos();
            }).show();
        } else {
            uploadPhotos();
        }
    }

    /**
     * Returns identifiers in snapshot order and skips models that have no result, so a partly
     * failed round yields a shorter list.
     */
    protected List<MediaIdentifier> getAllUploadedMedias() {
        List<MediaIdentifier> allUploadedMedias = new ArrayList<>();
        for (PhotoModel photoModel : photoModels) {
            MediaIdentifier identifier = uploadMedias.get(photoModel);
            if (identifier != null) {
                allUploadedMedias.add(identifier);
            }
        }
        return allUploadedMedias;
    }

    /**
     * An empty snapshot counts as success. uploadPhotos then goes straight to completeAction,
     * which stops with a toast unless the step is optional.
     */
    protected boolean allPhotosUploadSucceed() {
        if (photoModels.size() > 0) {
            for (PhotoModel photoModel : photoModels) {
                MediaIdentifier identifier = uploadMedias.get(photoModel);
                if (identifier == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts a new upload round. The counter is raised before any work is queued, so every message
     * from this round carries the new mark, and earlier results are cleared so the handler sees
     * only identifiers from this round.
     */
    public void uploadPhotos() {
        if (allPhotosUploadSucceed()) {
            //No need upload
            completeAction();
            return;
        }
        uploadStartTimes++;
        uploadMedias.clear();

        final int mark = uploadStartTimes;

        TrusperUtils.showEmptyProgress(getContext());
        // One task per photo on the network thread pool. Tasks finish in any order, and each sends
        // one message with arg1 0 on success or -1 on failure.
        for (PhotoModel photoModel : photoModels) {
            String photoPath = photoModel.photoPath;
            if (TextUtils.isEmpty(photoPath)) {
                return;
            }
            NetworkThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread. A null identifier counts as a failed upload. The
                    // caption comes from the model's desc, for example "left" for a lfi section.
                    MediaIdentifier identifier = MediaService.getInstance().uploadAsset(TrusperUtils.wrapImageFile(photoPath));
                    if (identifier != null) {
                        identifier.setCaption(photoModel.desc);
                        // This write happens on a network thread, while the handler reads the same
                        // map on the main thread, so the map is synchronized.
                        uploadMedias.put(photoModel, identifier);
                    }
                    sendUploadOneImageFinishedResult(mark, identifier != null ? 0 : -1);
                }
            });
        }
    }

    /**
     * Message.obtain takes a message from the shared pool. what carries the round mark and arg1
     * the result code that mHandler reads.
     */
    protected void sendUploadOneImageFinishedResult(int what, int rc) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = rc;
        mHandler.sendMessage(message);
    }

    /**
     * Used when there is no action data: attaches the uploaded identifiers to the step progress.
     * The body nests the list as {"mil": {"mi": [...]}}, with each entry from toSimpleJSONObject,
     * and the local time zone goes in the ltz header.
     */
    protected void attachPhotos() {
        if (stepId <= 0) {
            TrusperUtils.showToast("invalid data.");
            return;
        }

        TrusperUtils.showEmptyProgress(getContext());

        JSONObject bodyJson = new JSONObject();
        JSONObject miJson = new JSONObject();
        JSONArray milJson = new JSONArray();

        try {
            List<MediaIdentifier> allUploadedMedias = getAllUploadedMedias();
            for (MediaIdentifier identifier : allUploadedMedias) {
                milJson.put(identifier.toSimpleJSONObject());
            }
            miJson.put("mi", milJson);
            bodyJson.put("mil", miJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = ApiServiceHelper.createJsonBody(bodyJson.toString());

        Map<String, String> headers = new HashMap<>();
        headers.put("ltz", TrusperUtils.getLocalTimeZone());

        final Map<String, String> params = new HashMap<>();
        params.put("journeyId", String.valueOf(journeyId));
        params.put("stepId", String.valueOf(stepId));
        params.put("Type", MuselyHelper.getENurseTypeStr(journeyId, rxType));
        params.put("optional", "Photos");
        GlobalAnalytics.getInstance().log("COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP", params);

        ApiFactory.getTeapotApi(JourneyApiService.class).attachAssetsToStepProgress(journeyId, stepId, body, headers)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        super.onSucceed(result, response);
                        // Only a JourneyProgressData response replaces the journey's LiveData,
                        // posts the "eNurseChange" flag and closes the screen. Any other success
                        // response leaves the screen open.
                        if (response instanceof JourneyProgressData) {
                            JourneyProgressData data = (JourneyProgressData) response;
                            SingleViewModelProviders.of(getActivity()).get(JourneyProgressDataListViewModel.class)
                                    .getLiveData(ENurseUploadPhotosV3Fragment.this.journeyId).setValue(data);
                            SingleViewModelProviders.ofViewModel(UpdateListViewModel.class)
                                    .getLiveData("eNurseChange").postValue(true);
                            finishInstantly();
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object response) {
                        super.onFailed(result, response);
                        TrusperUtils.showApiFailedDialog(getContext(), "Upload photos failed. Please try again later.", result);
                    }

                    // Dismisses the progress shown before the request was sent.
                    @Override
                    public void onFinish(HttpResponseResult result, Object response) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Normal completion, sending the uploaded identifiers.
     */
    protected void completeAction() {
        completeAction(false);
    }

    /**
     * withoutMedia is true only from the skip link. A required step with no uploaded identifiers
     * stops here, while an optional step may complete with none. Without action data, attachPhotos
     * takes over and sends whatever was uploaded.
     */
    protected void completeAction(boolean withoutMedia) {
        List<MediaIdentifier> allUploadedMedias = getAllUploadedMedias();
        if (allUploadedMedias == null || allUploadedMedias.isEmpty()) {
            if (!isOptional) {
                TrusperUtils.showToast("need photos.");
                return;
            }
        }

        if (actionData == null) {
            attachPhotos();
            return;
        }
        TrusperUtils.showEmptyProgress(getContext());

        // The identifiers are attached unless the step is being skipped, and the body is the
        // wrapped JSON of this completed action.
        JourneyCompletedActionData journeyCompletedActionData = new JourneyCompletedActionData();
        journeyCompletedActionData.setActionId(actionData.getId());
        if (allUploadedMedias != null && !withoutMedia) {
            journeyCompletedActionData.setMediaIdentifierList(allUploadedMedias);
        }

        RequestBody body = ApiServiceHelper.createJsonBody(journeyCompletedActionData.toJSONWithWrapper().toString());
        Map<String, String> headers = new HashMap<>();
        headers.put("ltz", TrusperUtils.getLocalTimeZone());
        if (!TextUtils.isEmpty("")) {
            headers.put("lts", "");
        }

        final Map<String, String> params = new HashMap<>();
        params.put("journeyId", String.valueOf(actionData.journeyId));
        params.put("stepId", String.valueOf(actionData.stepId));
        params.put("actionId", String.valueOf(actionData.getId()));
        params.put("actionType", actionData.getType().toNameString());
        params.put("Type", MuselyHelper.getRxTypeStr(journeyId, rxType));
        GlobalAnalytics.getInstance().log("COMPLETE_ACTION_IN_CURRENT_JOURNEY_STEP", params);

        // The request path uses the action's own journeyId and stepId, while the LiveData update
        // below is keyed by this fragment's journeyId.
        ApiFactory.getTeapotApi(JourneyApiService.class).completeAction(actionData.journeyId, actionData.stepId, body, headers)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {

                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        super.onSucceed(result, response);
                        if (response instanceof JourneyProgressData) {
                            JourneyProgressData data = (JourneyProgressData) response;
                            SingleViewModelProviders.of(getActivity()).get(JourneyProgressDataListViewModel.class)
                                    .getLiveData(ENurseUploadPhotosV3Fragment.this.journeyId).setValue(data);
                        }
                        // next runs after every success callback, even when the response is not
                        // JourneyProgressData.
                        next();
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object response) {
                        super.onFailed(result, response);
                        // A 409 result code gets its own expiry dialog; every other failure shows
                        // the generic dialog with the result.
                        if (result != null && result.getResultCode() == 409) {
                            TrusperUtils.showExitAlertDialog(getActivity(), "", "Your check-up session has expired.", "OK", null);
                        } else {
                            TrusperUtils.showApiFailedDialog(getContext(), "Submit failed, please try again later.", result);
                        }
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object response) {
                        TrusperUtils.dismissProgress();
                    }
                });
    }

    /**
     * Drops queued upload messages so none is handled after destruction. Messages posted later by
     * tasks still running reach the handler's isAdded check.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finishInstantly() {
        super.finishInstantly();
    }

    /**
     * Inside the journey flow the host activity moves to its next page; in any other host the
     * fragment just closes.
     */
    protected void next() {
        if (getActivity() instanceof ENurseStartJourneyActivity) {
            ((ENurseStartJourneyActivity) getActivity()).go2Next();
        } else {
            finishInstantly();
        }
    }

    /**
     * Three result routes: gallery pick under 0xc1c, camera under 0xc80, and the UCrop crop.
     * Results that are not RESULT_OK change nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case 0xc1c:
                    // The picked content is copied into a new local file so the model gets a local
                    // path, which getPhotoModels requires for upload. The path is registered
                    // before cropping, and UCrop writes its square output to that same file, so
                    // the crop result only needs a layout refresh.
                    if (data != null && data.getData() != null) {
                        Uri sourceUri = data.getData();
                        File localFile = TrusperUtils.getPhotoFileName();
                        try {
                            InputStream inputStream = getContext().getContentResolver().openInputStream(data.getData());
                            FileOutputStream fileOutputStream = new FileOutputStream(localFile);
                            TrusperUtils.copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        afterPictureBack(localFile.getAbsolutePath());
                        UCrop.of(sourceUri, Uri.fromFile(localFile))
                                .withOptions(TrusperUtils.getUCropOptions(getContext()))
                                .withAspectRatio(1, 1)
                                .start(getContext(), getFragment());
                    }
                    break;
                case 0xc80:
                    if (data != null) {
                        // TakePictureActivity returns the saved file path in the "photo" extra.
                        afterPictureBack(data.getStringExtra("photo"));
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    updatePhotosLayout();
                    break;
            }
        }
    }

    /**
     * Puts the new path into the targeted section. A null currentPhotoModel creates a model
     * captioned with the section's desc; otherwise the existing model is updated in place and its
     * tile refreshed. An empty path does nothing.
     */
    protected void afterPictureBack(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (currentSection != null) {
                if (currentPhotoModel == null) {
                    currentPhotoModel = new PhotoModel(path, currentSection.getDesc());
                } else {
                    currentPhotoModel.photoPath = path;
                }
                currentSection.addPhotoView(currentPhotoModel);
            }
            updatePhotosLayout();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * One collapsible section. The header shows the label, the arrow and a thumbnail of the first
     * photo; the grid body holds the demo image, the photo tiles and the camera tile. viewHolders
     * lists the photo tiles in the order they were added and supplies the photo count and
     * readiness.
     */
    public static class CustomUploadPhotoSectionViewHolder extends BasicViewHolder<PhotosSectionModel> {
        public View headSection;
        public TextView headLabel;
        public ImageView arrow;
        public ImageView thumbImageView;

        public GridLayout bodySection;
        public View cameraView;
        public ImageView demoView;

        protected int demoRes;

        protected String desc;
        protected String thumbImageUrl;

        protected UploadMultiAreaPhotoSelectPopupWindow multiAreaSelectPopup;

        public List<PhotoModelViewHolder> viewHolders;
        protected int screenHeight;

        public CustomUploadPhotoSectionViewHolder(View itemView) {
            super(itemView);
        }

        public CustomUploadPhotoSectionViewHolder(Context ctx) {
            super(ctx, R.layout.layout_custom_upload_photo_v3_section);
        }

        @Override
        public void initView(View itemView) {
            headSection = findViewById(R.id.head_section);
            headLabel = findViewById(R.id.head_label);
            thumbImageView = findViewById(R.id.thumb_image);
            arrow = findViewById(R.id.arrow);

            bodySection = findViewById(R.id.body_section);
            demoView = findViewById(R.id.demo);
            cameraView = findViewById(R.id.camera);

            // Tapping the header toggles the body; expanding also scrolls the enclosing view.
            headSection.setOnClickListener(v -> {
                expand(!isExpand());
            });

            screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            viewHolders = new ArrayList<>();
            // For private and body types the camera tile first opens the area chooser; other types
            // go straight to the capture menu. Nothing happens until setData has given the section
            // its data.
            cameraView.setOnClickListener(v -> {
                if (mData != null) {
                    if (multiAreaSelectPopup != null) {
                        if (isPrivateCreamType()) {
                            multiAreaSelectPopup.initType("private-cream");
                            multiAreaSelectPopup.show(cameraView);
                            return;
                        }
                        if (isBodyCreamType()) {
                            multiAreaSelectPopup.initType("body-cream");
                            multiAreaSelectPopup.show(cameraView);
                            return;
                        }
                    }
                    clickAddPhoto();
                }
            });

            multiAreaSelectPopup = new UploadMultiAreaPhotoSelectPopupWindow(getContext());
            multiAreaSelectPopup.useNewLayout();
            // The chosen area becomes this section's desc, overwriting the caption from
            // photoCaptions, so photos added afterwards take the area as their caption.
            multiAreaSelectPopup.setClickListener(v -> {
                multiAreaSelectPopup.dismiss();
                desc = multiAreaSelectPopup.getArea();
                clickAddPhoto();
            });
        }

        protected void clickAddPhoto() {
            clickRetakePhoto(null);
        }

        /**
         * obj holds the owning fragment, set in initPhotoSections. Every callback checks its type,
         * so a holder without that fragment ignores clicks.
         */
        protected void clickRetakePhoto(PhotoModel photoModel) {
            if (obj instanceof ENurseUploadPhotosV3Fragment) {
                ENurseUploadPhotosV3Fragment fragment = (ENurseUploadPhotosV3Fragment) obj;
                fragment.addPhotoToSection(this, photoModel);
            }
        }

        /**
         * Stores the demo drawable and shows it at the start of the grid only for a positive
         * resource id.
         */
        public void setDemo(String label, int demoRes) {
            headLabel.setText(label);

            if (demoRes > 0) {
                this.demoRes = demoRes;
                demoView.setImageResource(demoRes);
                setDemoViewVisible(true);
            } else {
                setDemoViewVisible(false);
            }
        }

        public void setDemoViewVisible(boolean visible) {
            setGridLayoutChildViewVisible(demoView, visible);
        }

        public void setCameraViewVisible(boolean visible) {
            setGridLayoutChildViewVisible(cameraView, visible);
        }

        /**
         * Showing a child moves it to index 0 of the grid, first detaching it from any other
         * parent, since a view can have only one parent. Hiding it detaches it from its parent
         * entirely, so a hidden child takes no grid cell.
         */
        public void setGridLayoutChildViewVisible(View child, boolean visible) {
            if (child == null) {
                return;
            }
            child.setVisibility(visible ? View.VISIBLE : View.GONE);

            ViewGroup parent = (ViewGroup) child.getParent();

            if (visible) {
                if (parent != bodySection) {
                    //Add demo view to grid layout
                    if (parent != null) {
                        parent.removeView(child);
                    }
                    bodySection.addView(child, 0);
                }
            } else {
                if (parent != null) {
                    parent.removeView(child);
                }
            }
        }

        /**
         * Expanding shows the body, hides the thumbnail and scrolls the section into view. The
         * scroll is the section's bottom distance plus the larger of its height and 200 dp; for
         * example 100 px plus a 300 px height, on a display where 200 dp is 600 px, scrolls 700
         * px. A distance of -1 skips scrolling, and the scroll is posted so it runs after the body
         * has been made visible.
         */
        public void expand(boolean expand) {
            if (expand) {
                bodySection.setVisibility(View.VISIBLE);
                thumbImageView.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.up_arrow_black_2);
                int bottomDistance = TrusperUtils.getBottomDistanceInScrollView(itemView);
                if (bottomDistance != -1) {
                    int scroll = bottomDistance + Math.max(itemView.getHeight(), TrusperUtils.dip2px(getContext(), 200));
                    if (scroll > 0) {
                        bodySection.post(new Runnable() {
                            @Override
                            public void run() {
                                TrusperUtils.scrollViewBy(itemView, 0, scroll, true);
                            }
                        });
                    }
                }
            } else {
                // Collapsing shows the thumbnail only when there is a photo to show.
                bodySection.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.down_arrow_black_2);
                if (hasPhoto()) {
                    thumbImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        public boolean isExpand() {
            return bodySection.getVisibility() == View.VISIBLE;
        }

        public boolean hasPhoto() {
            return getPhotosCount() > 0;
        }

        /**
         * One photo makes a section ready, even for multi-photo types.
         */
        public boolean isReady() {
            return hasPhoto();
        }

        public boolean isPrivateCreamType() {
            return mData != null && privateTypes.contains(mData.assetType);
        }

        public boolean isBodyCreamType() {
            return mData != null && bodyTypes.contains(mData.assetType);
        }

        public int getPhotosCount() {
            return viewHolders.size();
        }

        @Override
        public void setData(PhotosSectionModel data) {
            super.setData(data);
            // Sections without a label skip setDemo; initPhotoSections always supplies one, using
            // "Photo" when no label is mapped.
            if (data != null && !TextUtils.isEmpty(data.label)) {
                setDemo(data.label, data.demoRes);
            }
        }

        /**
         * Reuses the tile already showing this model, refreshing it and marking non-local paths
         * with the rejected labels. A new model gets the section's asset type and, when it has no
         * caption, the section's desc. In single-photo sections the close button is hidden and
         * existing tiles are removed first, so the new photo replaces the old one. Adding any
         * photo hides the demo image.
         */
        protected PhotoModelViewHolder addPhotoView(PhotoModel photoModel) {
            PhotoModelViewHolder photoViewHolder = findPhotoModelViewHolder(photoModel);
            if (photoViewHolder != null) {
                photoViewHolder.setData(photoModel);
                photoViewHolder.fitForRejected(!photoModel.isLocalFile());
            } else {
                int maxPhotoLimitCount = getMaxPhotosLimitCount();

                if (TextUtils.isEmpty(photoModel.type)) {
                    photoModel.type = getAssetType();
                }
                if (TextUtils.isEmpty(photoModel.desc)) {
                    if (!TextUtils.isEmpty(desc)) {
                        photoModel.desc = desc;
                    }
                }
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_upload_photo_v3_image_item, bodySection, false);
                photoViewHolder = new PhotoModelViewHolder(view);
                photoViewHolder.setData(photoModel);

                photoViewHolder.closeView.setOnClickListener(v -> removePhotoView(photoModel));
                photoViewHolder.imageView.setOnClickListener(v -> clickPhotoView(photoModel));

                if (maxPhotoLimitCount == 1) {
                    photoViewHolder.closeView.setVisibility(View.GONE);
                    if (!viewHolders.isEmpty()) {
                        Iterator<PhotoModelViewHolder> iterator = viewHolders.iterator();
                        while (iterator.hasNext()) {
                            PhotoModelViewHolder vh = iterator.next();
                            bodySection.removeView(vh.itemView);
                            iterator.remove();
                        }
                    }
                }

                viewHolders.add(photoViewHolder);

                // While the camera tile is visible the new tile goes just before the last child;
                // otherwise it is appended at the end.
                if (cameraView.getVisibility() == View.VISIBLE) {
                    bodySection.addView(photoViewHolder.itemView, bodySection.getChildCount() - 1);
                } else {
                    bodySection.addView(photoViewHolder.itemView);
                }
            }
            setDemoViewVisible(false);
            updateThumbImage();
            return photoViewHolder;
        }

        /**
         * The thumbnail follows the first photo and is reloaded only when that path differs from
         * the last one loaded.
         */
        protected void updateThumbImage() {
            if (viewHolders.size() > 0) {
                PhotoModelViewHolder vh = viewHolders.get(0);
                PhotoModel photoModel = vh.getData();
                if (photoModel != null) {
                    String imageUrl = photoModel.photoPath;
                    if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(thumbImageUrl)) {
                        thumbImageUrl = imageUrl;
                        TaImageLoader.load3(getContext(), thumbImageUrl, thumbImageView);
                    }
                }
            }
        }

        /**
         * Removes the tile whose model is this same object, then lets the fragment recompute the
         * button state and section expansion.
         */
        protected void removePhotoView(PhotoModel photoModel) {
            Iterator<PhotoModelViewHolder> iterator = viewHolders.iterator();
            while (iterator.hasNext()) {
                PhotoModelViewHolder vh = iterator.next();
                if (vh.getData() == photoModel) {
                    bodySection.removeView(vh.itemView);
                    iterator.remove();
                    if (obj instanceof ENurseUploadPhotosV3Fragment) {
                        ((ENurseUploadPhotosV3Fragment) obj).updatePhotosLayout();
                    }
                    break;
                }
            }
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        protected void clickPhotoView(PhotoModel photoModel) {
            if (obj instanceof ENurseUploadPhotosV3Fragment) {
                ENurseUploadPhotosV3Fragment fragment = (ENurseUploadPhotosV3Fragment) obj;
                fragment.showPhotoPreview(photoModel);
            }
        }

        /**
         * Private and body types accept up to 10 photos; all other types exactly 1.
         */
        public int getMaxPhotosLimitCount() {
            return isPrivateCreamType() || isBodyCreamType() ? 10 : 1;
        }

        public String getAssetType() {
            if (mData != null) {
                return mData.getAssetType();
            }
            return "";
        }

        /**
         * Paths of all tiles that have one, local or remote, in tile order.
         */
        public List<String> getPhotos() {
            List<String> photos = new ArrayList<>();
            for (PhotoModelViewHolder vh : viewHolders) {
                PhotoModel photoModel = vh.getData();
                if (photoModel != null && !TextUtils.isEmpty(photoModel.photoPath)) {
                    photos.add(photoModel.photoPath);
                }
            }
            return photos;
        }

        /**
         * Only models whose path FileUtils.isLocal accepts. Remote photos stay visible but are not
         * uploaded again.
         */
        public List<PhotoModel> getPhotoModels() {
            List<PhotoModel> photoModels = new ArrayList<>();
            for (PhotoModelViewHolder vh : viewHolders) {
                PhotoModel photoModel = vh.getData();
                if (photoModel != null && photoModel.isLocalFile()) {
                    photoModels.add(photoModel);
                }
            }
            return photoModels;
        }

        /**
         * Matches by object identity, not by path, so two models with the same path map to
         * separate tiles.
         */
        protected PhotoModelViewHolder findPhotoModelViewHolder(PhotoModel photoModel) {
            if (photoModel != null) {
                for (PhotoModelViewHolder vh : viewHolders) {
                    if (vh.getData() == photoModel) {
                        return vh;
                    }
                }
            }
            return null;
        }
    }

    /**
     * One photo tile in a section's grid: the image, its caption, the close button, and the retake
     * and rejected labels that fitForRejected toggles.
     */
    public static class PhotoModelViewHolder extends BasicViewHolder<PhotoModel> {
        public ImageView imageView;
        public ImageView closeView;
        public TextView descView;
        @Deprecated
        public TextView reTakeLabel;
        @Deprecated
        public TextView rejectedLabel;

        public PhotoModelViewHolder(Context ctx) {
            super(ctx, R.layout.layout_custom_upload_photo_v3_image_item);
        }

        public PhotoModelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            imageView = findViewById(R.id.image);
            closeView = findViewById(R.id.close);
            descView = findViewById(R.id.desc);

            reTakeLabel = findViewById(R.id.retake_label);
            rejectedLabel = findViewById(R.id.rejected_label);
        }

        /**
         * Clearing the image first keeps the previous picture from showing while the loader
         * fetches the new path. The close button appears only when there is a path, and the
         * caption view is hidden when desc is empty.
         */
        @Override
        public void setData(PhotoModel data) {
            super.setData(data);
            if (data != null) {
                if (!TextUtils.isEmpty(data.photoPath)) {
                    imageView.setImageURI(null);
                    TaImageLoader.load(getContext(), data.photoPath, imageView, ImageView.ScaleType.CENTER_CROP);
                    closeView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(data.desc)) {
                    descView.setText(data.desc);
                    descView.setVisibility(View.VISIBLE);
                } else {
                    descView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows or hides both labels together and always hides the close button, so a tile marked
         * this way has no remove control.
         */
        public void fitForRejected(boolean rejected) {
            if (rejected) {
                reTakeLabel.setVisibility(View.VISIBLE);
                rejectedLabel.setVisibility(View.VISIBLE);
            } else {
                reTakeLabel.setVisibility(View.GONE);
                rejectedLabel.setVisibility(View.GONE);
            }
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * One photo: its path, the caption sent with the upload, and the section's asset type. It
     * overrides neither equals nor hashCode, so the maps and lookups above match by identity.
     */
    public static class PhotoModel {
        public String photoPath;
        public String desc;
        public String type;

        public PhotoModel(String photoPath, String desc) {
            this.photoPath = photoPath;
            this.desc = desc;
        }

        /**
         * False for a null or empty path; otherwise FileUtils.isLocal decides.
         */
        public boolean isLocalFile() {
            if (!TextUtils.isEmpty(photoPath)) {
                return FileUtils.isLocal(photoPath);
            }
            return false;
        }
    }

    /**
     * Per-section data built in initPhotoSections: the header label, the demo drawable id or 0,
     * and the asset type key that selects the caption, the mask and the photo limit.
     */
    public static class PhotosSectionModel {
        public String label;
        public int demoRes;
        public String assetType;

        public PhotosSectionModel(String assetType) {
            this.assetType = assetType;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setDemoRes(int demoRes) {
            this.demoRes = demoRes;
        }

        public String getAssetType() {
            if (!TextUtils.isEmpty(assetType)) {
                return assetType;
            }
            return "";
        }
    }
}
