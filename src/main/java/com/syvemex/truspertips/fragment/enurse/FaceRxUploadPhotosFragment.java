/*
 * Lets a user photograph up to six face and neck slots for a visit, uploads the photos and moves
 * on to the next page. initData reads the visit id, and getVisitDetail loads the visit;
 * checkNeedUploadPhotos then shows only the slots the visit asks for that are missing or rejected.
 * Photos come back through onActivityResult into afterPictureBack, and updatePhotosLayout enables
 * the bottom button once every visible slot has a file. The button runs uploadNonDuplicatePhotos,
 * uploadPhotos, one uploadAsset per required slot and checkUploadPhotosResult after each response,
 * and finally submitAssets. After that, checkVisitStateAfterUploadPhotos either reopens this page
 * for another merged visit or calls go2Next, which picks the payment, checkout, cart or results
 * page.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.TakePictureActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugDeleted;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.ShopSPFCleanserFragment;
import com.syvemex.truspertips.fragment.feed.FaceRxCheckout4ResultsFragment;
import com.syvemex.truspertips.fragment.rx.RenewPrescriptionPaymentFragment;
import com.syvemex.truspertips.fragment.rx.dosage.DosageChangePaymentFragment;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetData;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocFileInfo;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitDataList;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a fragment for upload photos to server, also fit with dosage change rx and renew rx
 * computableRules:
 * 1、check f which in visitDetail, to judge if need take photos
 * 2、after upload photos, do things as different condition:
 * hasPaid, go to next step after bought
 * not paid, go to checkout or cart page
 * debug mode, add a long click event for title, then refresh page instantly
 * 3. if renew rx or dosage change, add a next bottom click
 */
@Deprecated
@DebugDeleted
public class FaceRxUploadPhotosFragment extends BasicFragment {
    private TextView descView, previousButton, bottomButton;
    private TextView titleView;

    private View bottomBackButton;

    private View photoLayout;

    private View frontImageLayout;
    private ImageView frontImageView;

    private View leftImageLayout;
    private ImageView leftImageView;

    private View rightImageLayout;
    private ImageView rightImageView;

    private View neckFrontImageLayout;
    private ImageView neckFrontImageView;

    private View neckLeftImageLayout;
    private ImageView neckLeftImageView;

    private View neckRightImageLayout;
    private ImageView neckRightImageView;

    private BottomMenuBasicPopupWindow takePhotoPopup;

    /**
     * Visit whose photos are taken here; it comes from the arguments, or from teaVisit when the
     * arguments give no positive id.
     */
    private int visitId;
    /**
     * Latest loaded visit; getVisitDetail replaces it, and its quest and asset data decide which
     * slots checkNeedUploadPhotos shows.
     */
    private TeaDocVisitData teaVisit;

    /**
     * Slot image views in index order 0 to 5 (front, left, right, neck front, neck left, neck
     * right); the same index is used in photos, photoIds, photoUploadResults, assetTypes and the
     * takeAPhoto steps.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Slot index to local file path of the photo taken or picked for that slot; it is cleared in
     * finishInstantly and nextAfterBought.
     */
    private SparseArray<String> photos = new SparseArray<>();
    /**
     * Second copy of every path put into photos; finishInstantly does not clear it, and the debug
     * long-click restores photos from it.
     */
    public SparseArray<String> photos2 = new SparseArray<>();
    /**
     * Slot indexes the visit still needs; only the keys are read, and uploadPhotos uploads one
     * asset per key.
     */
    private SparseIntArray photoIds = new SparseIntArray();
    //key=asset index,value=fileId(0 mean uploading,-1:upload failed)
    private SparseIntArray photoUploadResults = new SparseIntArray();
    /**
     * Asset type codes by slot index, so index 2 maps to "rfi"; they are matched against the
     * visit's asset list and ast, and sent as "t" in submitAssets.
     */
    private String[] assetTypes = new String[]{"ffi", "lfi", "rfi", "di", "lni", "rni"};

    private boolean needCheckVisit = false;

    /**
     * Slot chosen by the last takeAPhoto call; the popup handler reads it after permissions are
     * granted to tag the camera or picker request.
     */
    private int currentStep = 0;

    private boolean isModified;

    protected boolean dosageChange;
    protected boolean renew;
    private String visitIdsStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set here because initView looks views up through findViewById on it.
        rootView = inflater.inflate(R.layout.fragment_face_rx_upload_photos_layout, container, false);

        return rootView;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);

        photoLayout = findViewById(R.id.photo_layout);
        frontImageLayout = findViewById(R.id.front_image_layout);
        frontImageView = (ImageView) findViewById(R.id.front_image);

        leftImageLayout = findViewById(R.id.left_image_layout);
        leftImageView = (ImageView) findViewById(R.id.left_image);

        rightImageLayout = findViewById(R.id.right_image_layout);
        rightImageView = (ImageView) findViewById(R.id.right_image);

        neckFrontImageLayout = findViewById(R.id.neck_front_image_layout);
        neckFrontImageView = (ImageView) findViewById(R.id.neck_front_image);

        neckLeftImageLayout = findViewById(R.id.neck_left_image_layout);
        neckLeftImageView = (ImageView) findViewById(R.id.neck_left_image);

        neckRightImageLayout = findViewById(R.id.neck_right_image_layout);
        neckRightImageView = (ImageView) findViewById(R.id.neck_right_image);

        bottomButton = (TextView) findViewById(R.id.bottom_button);
        // Keeps the TextView returned by replaceToBottomContinueButton, so later text, enabled
        // state and click handling apply to the replacement.
        bottomButton = replaceToBottomContinueButton(bottomButton);
        previousButton = (TextView) findViewById(R.id.previous);
        //when the bottom back button exists, it takes over the previous button
        bottomBackButton = getBottomBackButton();
        if (bottomBackButton != null) {
            // Clicks on the bottom back button run previousButton's handler, so the
            // leave-confirmation dialog still shows while previousButton itself is hidden.
            TrusperUtils.delegateClick(bottomBackButton, previousButton);
            previousButton.setVisibility(View.GONE);
        }

        // Clearing before adding keeps the list at exactly six entries if initView runs more than
        // once.
        imageViews.clear();
        imageViews.add(frontImageView);
        imageViews.add(leftImageView);
        imageViews.add(rightImageView);
        imageViews.add(neckFrontImageView);
        imageViews.add(neckLeftImageView);
        imageViews.add(neckRightImageView);

        // The photo area stays hidden until checkNeedUploadPhotos knows which slots are needed.
        photoLayout.setVisibility(View.GONE);

        takePhotoPopup = new BottomMenuBasicPopupWindow(getActivity());
        takePhotoPopup.setButtonTextColor(0xFF0082FA);
        takePhotoPopup.setTitleVisible(false);
        // The menu click handler in setEvent tells the two items apart by comparing the tapped
        // text with these same string resources.
        takePhotoPopup.setMenuItems(new String[]{getString(R.string.take_picture), getString(R.string.choose_from_library)});
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        // Progress is 70 when photos come before the cart and 78 otherwise; the "checkout" branch
        // below can override it.
        setTopProgress(AppConfigHelper.isPhotosBeforeCart() ? 70 : 78);
        Bundle extras = getArguments();
        if (extras != null) {
            visitId = MuselyUtils.getVisitIdInt(extras);
            teaVisit = (TeaDocVisitData) extras.getSerializable("teaVisit");
            visitIdsStr = extras.getString("visitIdsStr");
            dosageChange = extras.getBoolean("dosageChange");
            renew = extras.getBoolean("renew");
            // Renew and dosage-change flows get a title bar with their own title, a "Next" button
            // with no icon, no progress bar and no previous button, and each logs its own
            // analytics event with Step "Start Take Photo".
            if ((renew || dosageChange)) {
                setTitleBarVisible(true);
                titleView.setVisibility(View.GONE);
                descView.setText("Upload photos for your dermatologist to review:");
                previousButton.setVisibility(View.GONE);
                setBottomBackButtonVisible(false);
                bottomButton.setText("Next");
                bottomButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setProgressBarVisible(false);
                HashMap<String, String> params = new HashMap<>();
                params.put("Step", "Start Take Photo");

                if (dosageChange) {
                    String title = extras.getString(Constants.INTENT_TITLE_TEXT, "Request Prescription Change");
                    setTitle(title);
                    GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", params);
                } else if (renew) {
                    String title = extras.getString(Constants.INTENT_TITLE_TEXT, "Renew Prescription");
                    setTitle(title);
                    GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", params);
                }
            } else {
                String from = extras.getString("from");
                if ("checkout".equalsIgnoreCase(from)) {
                    setTopProgress(Constants.FACE_RX_TOP_PROGRESS_ALMOST_DONE);
                }
            }
        }
        // Falls back to the serialized visit's id when the arguments give no positive visit id.
        if (visitId <= 0 && teaVisit != null) {
            visitId = teaVisit.getI();
        }
        // Without a usable id there is nothing to load, so the page closes at once; otherwise the
        // request is async and the slots appear when it answers.
        if (visitId > 0) {
            getVisitDetail(String.valueOf(visitId), null);
        } else {
            finishInstantly();
        }

        // The default is the visit's own id; getVisitDetail may later replace it with the merged
        // ids string, for example "12+15".
        if (TextUtils.isEmpty(visitIdsStr)) {
            visitIdsStr = String.valueOf(visitId);
        }
    }

    private boolean reTake;

    //show the photo slots required by the visit that are missing or rejected
    protected void checkNeedUploadPhotos() {
        //just for debug
        if (DebugTools.shouldShowDebugTool() && getArguments() != null && getArguments().getBoolean("debug")) {
            // Debug mode shows all six slots and marks each as required, so every slot is uploaded
            // when a photo is present.
            for (int i = 0; i < imageViews.size(); i++) {
                photoIds.put(i, 0);
                ((ViewGroup) imageViews.get(i).getParent()).setVisibility(View.VISIBLE);
            }
            updatePhotosLayout();
            photoLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (teaVisit != null) {
            if (teaVisit.isNeckRx()) {
                // For neck visits the prompt says "neck/chest area" in place of "face".
                descView.setText(descView.getText().toString().replace("face", "neck/chest area"));
            }
            photoIds.clear();
            TeaDocQuestData qsd = teaVisit.getQuestAssetData();
            TeaDocAssetDataList asdl = teaVisit.getAsd();
            List<TeaDocAssetData> asdList = null;
            if (asdl != null) {
                asdList = asdl.getList();
            }
            // Indexes the visit's existing assets by type; when two assets share a type, the later
            // one in the list wins.
            Map<String, TeaDocAssetData> asdMap = new HashMap<>();
            if (asdList != null && !asdList.isEmpty()) {
                for (TeaDocAssetData file : asdList) {
                    asdMap.put(file.getT(), file);
                }
            }
            if (qsd != null) {
                List<String> ast = qsd.getAst();
                // Slots are offered only when the quest is not flagged by isF and lists asset
                // types; otherwise the page skips straight to the post-upload routing.
                if (!qsd.isF() && ast != null && !ast.isEmpty()) {
                    for (int i = 0; i < assetTypes.length && i < imageViews.size(); i++) {
                        String assetType = assetTypes[i];
                        TeaDocAssetData asset = asdMap.get(assetType);
                        boolean isRejected = false;
                        int fileId = 0;
                        if (asset != null) {
                            fileId = asset.getI();
                            isRejected = asset.isRejected();
                            // A rejected asset of any of the six types sets reTake and changes the
                            // prompt, even when ast does not list that type.
                            if (isRejected) {
                                reTake = true;
                                descView.setText("Please upload photos below again.");
                            }
                        }
                        // A slot is required when ast lists its type and the visit has no asset of
                        // that type or that asset was rejected; for example, with ast
                        // ["ffi","lfi"] and an accepted "ffi", only slot 1 is shown.
                        if (ast.contains(assetType) && (asset == null || isRejected)) {
                            // The stored value is 0 for a missing asset or the old file id for a
                            // rejected one.
                            photoIds.put(i, fileId);
                            ((ViewGroup) imageViews.get(i).getParent()).setVisibility(View.VISIBLE);
                        }
                    }
                    updatePhotosLayout();
                    photoLayout.setVisibility(View.VISIBLE);
                } else {
                    checkVisitStateAfterUploadPhotos();
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        // Each layout passes its fixed slot index, which must match the order of imageViews and
        // assetTypes.
        frontImageLayout.setOnClickListener((view) -> {
            takeAPhoto(0);
        });
        leftImageLayout.setOnClickListener((view) -> {
            takeAPhoto(1);
        });
        rightImageLayout.setOnClickListener((view) -> {
            takeAPhoto(2);
        });
        neckFrontImageLayout.setOnClickListener((view) -> {
            takeAPhoto(3);
        });
        neckLeftImageLayout.setOnClickListener((view) -> {
            takeAPhoto(4);
        });
        neckRightImageLayout.setOnClickListener((view) -> {
            takeAPhoto(5);
        });

        bottomButton.setOnClickListener((view) -> {
            // isFastDoubleClick drops rapid repeat taps, so one tap starts one upload round.
            if (!TrusperUtils.isFastDoubleClick(view.getId())) {
                uploadNonDuplicatePhotos();
            }
        });
        previousButton.setOnClickListener((view) -> {
            // Leaving needs confirmation; Yes closes the page through finishInstantly, which also
            // clears the chosen photos.
            TrusperUtils.getChooseDialog(getContext(), "", "Your take photo is not completed yet, are you sure you want to leave?", "Cancel", "Yes", null, () -> {
                finishInstantly();
            }).show();
        });
        if (getTitleBar() != null) {
            // The title bar's back arrow also goes through the confirmation dialog.
            TrusperUtils.delegateClick(getTitleBar().back, previousButton);
        }
        if (DebugTools.shouldShowDebugTool()) {
            titleView.setOnLongClickListener((v) -> {
                //just for debug
                for (int i = 0; i < photos2.size(); i++) {
                    String photo = photos2.valueAt(i);
                    // Only paths whose files still exist are restored into photos.
                    if (!TextUtils.isEmpty(photo) && new File(photo).exists()) {
                        photos.put(photos2.keyAt(i), photo);
                    }
                }
                updatePhotosLayout();
                return true;
            });
            descView.setOnLongClickListener((v) -> {
                // A long press on the description does the same as a long press on the title.
                return titleView.performLongClick();
            });
        }

        takePhotoPopup.setMenuClickListener((v) -> {
            if (v instanceof TextView) {
                takePhotoPopup.dismiss();
                String menu = ((TextView) v).getText().toString();
                PermissionCheckUtils permissionCheckUtils = new PermissionCheckUtils(getActivity());
                permissionCheckUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        List<String> permissions = new ArrayList<>();
                        // Camera permission is asked only for the take-picture item, and storage
                        // write permission for both items.
                        if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                            permissions.add(Manifest.permission.CAMERA);
                        }

                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        PermissionManager.doWithPermissions(getActivity(), permissions.toArray(new String[0]), new PermissionManager.SimpleCallback() {
                            @Override
                            public void onPermissionGranted() {
                                if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                                    Intent intent = new Intent(getActivity(), TakePictureActivity.class);
                                    // TakePictureActivity gets this slot's current path, the slot
                                    // index and a square flag; the CAMERA_WITH_DATA branch of
                                    // onActivityResult reads "photo" and "step" back.
                                    intent.putExtra("photo", photos.get(currentStep));
                                    intent.putExtra("step", currentStep);
                                    intent.putExtra("square", true);
                                    startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
                                } else if (getString(R.string.choose_from_library).equalsIgnoreCase(menu)) {
                                    // The picker result is handled in the PHOTO_PICKED_WITH_DATA
                                    // branch, which copies the image and then crops it to a
                                    // square.
                                    Intent intent = new Intent(Intent.ACTION_PICK);

                                    intent.setType("image/*");
                                    intent.putExtra("step", currentStep);
                                    intent.putExtra("square", true);
                                    startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
                                }
                            }
                        });
                    }
                });
                // onGranted above runs only after this check passes, and then the runtime
                // permissions are asked before any activity starts.
                permissionCheckUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (previousButton != null) {
            // Back goes through the same confirmation as the previous button; returning false
            // leaves the rest of back handling to the caller.
            previousButton.performClick();
        }
        return false;
    }


    protected void getVisitDetail(String visitId, Runnable action) {
        TrusperUtils.showEmptyProgress(getContext());
        // The retry lambda repeats the same request with the same visit id and follow-up action.
        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> getVisitDetail(visitId, action)) {
            @Override
            public void onSucceed(HttpResponseResult result, final Object obj) {
                if (obj instanceof TeaDocVisitData) {
                    teaVisit = (TeaDocVisitData) obj;
                    String mergedVisitIdsStr = teaVisit.getMergedVisitIdsStr();
                    if (!TextUtils.isEmpty(mergedVisitIdsStr)) {
                        // A merged ids string from the server replaces visitIdsStr, so upload,
                        // submit and merged-visit checks cover every merged visit.
                        visitIdsStr = mergedVisitIdsStr;
                    }
                    checkNeedUploadPhotos();

                    if (action != null) {
                        // The optional action runs only after the slots have been rebuilt from the
                        // new visit data.
                        action.run();
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // The progress is dismissed in onFinish, so it closes on both success and failure.
                TrusperUtils.dismissProgress();
            }
        });
    }


    protected void takeAPhoto(final int step) {
        // currentStep must be set before the popup shows, since the menu handler reads it later.
        currentStep = step;
        takePhotoPopup.showDialog(bottomButton);
    }

    private void updatePhotosLayout() {
        boolean allVisibleImageExists = true;
        for (int i = 0; i < imageViews.size(); i++) {
            String photoUrl = this.photos.get(i);
            ImageView imageView = imageViews.get(i);
            // Only visible slots count; hidden ones are ignored even when they hold a photo.
            if (((ViewGroup) imageView.getParent()).getVisibility() == View.VISIBLE) {
                // The button stays disabled while any visible slot has no path or its file is
                // missing; for example, with slots 0 and 2 visible and only slot 0 filled, it
                // stays off, and with no visible slot it is enabled.
                if (TextUtils.isEmpty(photoUrl) || !new File(photoUrl).exists()) {
                    allVisibleImageExists = false;
                } else {
                    // Clearing the URI first lets the loader show a changed file even when the
                    // path is unchanged.
                    imageView.setImageURI(null);
                    TaImageLoader.load2(getContext(), photoUrl, imageView);
                }
            }
        }
        bottomButton.setEnabled(allVisibleImageExists);
    }

    private void uploadNonDuplicatePhotos() {
        List<String> photoValues = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            String new_value = photos.valueAt(i);
            // Only equal path strings count as duplicates; on the first repeat the user is asked
            // to confirm, and Yes uploads all photos anyway.
            if (photoValues.contains(new_value)) {
                TrusperUtils.getChooseDialog(getContext(), "", "We detected you might have uploaded the same image for different sides. Are you sure you want to continue?", "Cancel", "Yes", null, () -> {
                    uploadPhotos();
                }).show();
                return;
            }
            photoValues.add(new_value);
        }
        uploadPhotos();
    }

    private void uploadPhotos() {
        // With no photos chosen, nothing is uploaded and the flow goes straight to the post-upload
        // routing.
        if (photos.size() > 0) {
            TrusperUtils.showEmptyProgress(getContext());
            // The uploads start only once a valid token is ensured.
            MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, new Runnable() {
                @Override
                public void run() {
                    TrusperUtils.showEmptyProgress(getContext(), true);
                    needCheckVisit = false;
                    // Results are cleared first so that checkUploadPhotosResult sees only this
                    // round's slots.
                    photoUploadResults.clear();
                    for (int j = 0; j < photoIds.size(); j++) {
                        uploadAsset(photoIds.keyAt(j));
                    }
                }
            }, null);
        } else {
            checkVisitStateAfterUploadPhotos();
        }
    }

    private void logUploadPhoto(int i, boolean succeed, String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Visit ID", String.valueOf(visitId));
        String type = "";
        // Index 0 is logged as Front and 1 as Left; every other index, including the neck slots 3
        // to 5, is logged as Right.
        if (i == 0) {
            type = "Front";
        } else if (i == 1) {
            type = "Left";
        } else {
            type = "Right";
        }
        params.put("Type", type);
        if (teaVisit != null) {
            params.put("RxType", teaVisit.getRxServiceCode());
        }
        params.put("Succeed", succeed ? "YES" : "NO");
        if (!TextUtils.isEmpty(msg)) {
            params.put("Error Msg", msg);
        }
        GlobalAnalytics.getInstance().log("UPLOAD_PHOTO_FOR_MEDICAL_CONSULTATION", params);
    }

    private void uploadAsset(final int index) {
        final String picPath = photos.get(index);
        // Slots without an existing file are skipped and never enter photoUploadResults, so
        // checkUploadPhotosResult does not wait for them.
        if (TextUtils.isEmpty(picPath) || !new File(picPath).exists()) {
            return;
        }
        // Marking the slot as uploading before the request makes checkUploadPhotosResult wait for
        // its response.
        photoUploadResults.put(index, 0);
        HashMap<String, String> extraInfo = new HashMap<>();
        extraInfo.put("vi", String.valueOf(visitId));

        List<MultipartBody.Part> bodyPart = new ArrayList<>();
        File file = new File(picPath);
        RequestBody requestFile = RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), file);
        // The image is sent as multipart form field "data" with its file name, and the visit id
        // goes as the extra "vi" field.
        bodyPart.add(MultipartBody.Part.createFormData("data", file.getName(), requestFile));
        ApiFactory.getTeaDoctorApi().createFile(extraInfo, bodyPart).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof TeaDocFileInfo) {
                    TeaDocFileInfo fileInfo = (TeaDocFileInfo) obj;
                    // On success the slot holds the server file id, which submitAssets sends; a
                    // positive id means success.
                    photoUploadResults.put(index, fileInfo.getI());
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                logUploadPhoto(index, false, String.format("Upload photo %d failed.", index));
                // -1 marks the slot failed, and checkUploadPhotosResult shows the retry alert once
                // no slot is still uploading.
                photoUploadResults.put(index, -1);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                // Runs after every response, success or failure, so the last response to arrive
                // decides what happens next.
                checkUploadPhotosResult();
            }
        });
    }

    /**
     * if all photos are uploaded, select which assets should submit to server.
     */
    public void submitAssets() {
        final HashMap<String, String> map = new HashMap<>();
        List<String> types = new ArrayList<>();
        // Analytics use visitIdsStr, which may hold several merged ids such as "12+15".
        map.put("Visit ID", visitIdsStr);
        JSONObject json = new JSONObject();
        JSONObject asdl = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < photoUploadResults.size(); i++) {
            int keyIndex = photoUploadResults.keyAt(i);
            int valueFileId = photoUploadResults.valueAt(i);
            if (keyIndex >= 0 && keyIndex < assetTypes.length) {
                // Only slots with a positive file id are sent, so failed or still-uploading slots
                // are left out.
                if (valueFileId > 0) {
                    try {
                        JSONObject object = new JSONObject();
                        JSONObject fi = new JSONObject();
                        fi.put("i", valueFileId);
                        object.put("fi", fi);
                        // For results {0:101, 2:205} the body becomes
                        // {"asdl":{"list":[{"fi":{"i":101},"t":"ffi"},{"fi":{"i":205},"t":"rfi"}]}},
                        // and the Type entry becomes "[ffi, rfi]".
                        object.put("t", assetTypes[keyIndex]);

                        types.add(assetTypes[keyIndex]);
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            asdl.put("list", array);
            json.put("asdl", asdl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("Type", Arrays.toString(types.toArray(new String[0])));
        RequestBody body = ApiServiceHelper.createJsonBody(json.toString());
        // Assets are submitted against visitIdsStr, and the retry lambda rebuilds the whole
        // request.
        ApiFactory.getTeaDoctorApi().submitAssets(visitIdsStr, body).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> submitAssets()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                super.onSucceed(result, obj);
                // Only a successful submit moves on to the merged-visit check and the next page.
                checkVisitStateAfterUploadPhotos();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
                map.put("Error Msg", "Upload photos failed. " + (result != null ? result.resultCode : ""));
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                super.onFinish(result, obj);
                // The event is logged once per request in onFinish, with Succeed from the
                // callback's succeed flag and Error Msg set only on failure.
                map.put("Succeed", succeed ? "YES" : "NO");
                GlobalAnalytics.getInstance().log("UPLOAD_PHOTO_FOR_MEDICAL_CONSULTATION", map);
                TrusperUtils.dismissProgress();
            }
        });
    }

    private void checkUploadPhotosResult() {
        boolean allFinish = true;
        boolean incorrect = false;
        for (int i = 0; i < photoUploadResults.size(); i++) {
            int photoValue = photoUploadResults.valueAt(i);
            // Any slot still at 0 means a response is pending, so the loop stops and nothing
            // happens until a later response calls this again.
            if (photoValue == 0) {
                allFinish = false;
                break;
            }
            if (photoValue < 0) {
                incorrect = true;
            }
        }
        // All slots done: any -1 gives the retry alert, and otherwise the file ids are submitted;
        // for example {0:101, 1:-1} gives the alert and {0:101, 1:205} submits.
        if (allFinish) {
            if (incorrect) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showAlertDialog("Upload photo failed. please try again", getContext());
            } else {
                submitAssets();
            }
        }
    }

    /**
     * load the merged visits; if another of them still needs photos, open this page again for it,
     * otherwise go to the next step.
     */
    protected void checkVisits(List<String> ids) {
        HashMap<String, String> params = new HashMap<>();
        // Asks for all listed visits at once as a comma-joined id list, with "idt" set to "1".
        params.put("i", TextUtils.join(",", ids));
        params.put("idt", "1");
        ApiFactory.getTeaDoctorApi().getMyVisitList(params).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> checkVisits(ids)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof TeaDocVisitDataList) {
                    List<TeaDocVisitData> visits = ((TeaDocVisitDataList) obj).getList();
                    if (visits != null && !visits.isEmpty()) {
                        for (TeaDocVisitData data : visits) {
                            String id_value = String.valueOf(data.getI());
                            String mergedVisitIds = data.getMergedVisitIdsStr();
                            // The current visit is skipped; another visit counts when its id is in
                            // the list or its merged ids string equals visitIdsStr.
                            if (!id_value.equals(String.valueOf(visitId)) && (ids.contains(id_value) || mergedVisitIds.equals(visitIdsStr))) {

                                // The first such visit with unfinished asset questions reopens
                                // this page for that visit, and the current page closes.
                                if (!data.isAssetQuestFinished()) {
                                    Bundle bundle = new Bundle();
                                    if (getArguments() != null) {
                                        bundle.putAll(getArguments());
                                    }
                                    bundle.putString("visitId", String.valueOf(data.getI()));
                                    // teaVisit is removed so the new page loads its own visit from
                                    // visitId and cannot fall back to this visit's data.
                                    bundle.remove("teaVisit");

                                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxUploadPhotosFragment.class, bundle, 0);
                                    finishInstantly();
                                    return;
                                }
                            }
                        }
                    }
                    // When no merged visit still needs photos, or the list is empty, routing
                    // continues to go2Next.
                    go2Next();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                super.onFailed(result, obj);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * if this visit is merged with others (and it is not renew RX or dosage change), check the other visits first,
     * otherwise go to the next step.
     */
    protected void checkVisitStateAfterUploadPhotos() {
        boolean simpleForwardedInstance = renew || dosageChange;
        // Merged visits are checked only outside the renew and dosage-change flows, and only when
        // visitIdsStr differs from visitId and holds a "+"; for example, with visitId 12 and
        // "12+15", ids ["12","15"] are checked, while "12" goes straight to go2Next.
        if (!simpleForwardedInstance && !TextUtils.isEmpty(visitIdsStr) && !visitIdsStr.equals(String.valueOf(visitId)) && visitIdsStr.contains("+")) {
            String[] idsStrings = visitIdsStr.split("\\+");
            if (idsStrings != null && idsStrings.length > 1) {
                checkVisits(Arrays.asList(idsStrings));
                return;
            }
        }
        go2Next();
    }

    /**
     * choose the page to open after the photos are done
     */
    protected void go2Next() {
        //if is dosage change, just go to dosage change payment page
        if (dosageChange) {
            // The dosage-change payment page receives only the visit id, not this page's other
            // arguments.
            Bundle extras = new Bundle();
            extras.putString("visitId", String.valueOf(visitId));
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangePaymentFragment.class, extras, 0);
            finishInstantly();
            return;
        }

        //if is renew instance, just go to choose renew payment method fragment
        if (renew) {
            Bundle extras = new Bundle();
            if (getArguments() != null) {
                // The renew payment page gets all this page's arguments, with visitId overwritten.
                extras.putAll(getArguments());
            }
            extras.putString("visitId", String.valueOf(visitId));
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionPaymentFragment.class, extras, 0);
            finishInstantly();
            return;
        }

        if (getArguments() != null) {
            Bundle extras = new Bundle();
            extras.putAll(getArguments());
            Bundle checkout = getArguments().getBundle("checkout");

            Bundle pending = getArguments().getBundle("pending");

            // With no checkout bundle and a visit that is unloaded or unpaid, the user goes to
            // checkout when a pending bundle exists, with its entries merged over the arguments,
            // or to the cart otherwise.
            if (checkout == null && (teaVisit == null || !teaVisit.isPaid())) {
                if (pending != null) {
                    extras.putAll(pending);
                    IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), extras, 0);
                    finishInstantly();
                    return;
                } else {
                    IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), extras, 0);
                    finishInstantly();
                    return;
                }
            }

            // Checkout bundle present or visit paid: the user continues to the post-purchase
            // pages; without arguments no page is opened.
            nextAfterBought();
        }
    }

    /**
     * after already purchased, just go to suitable next step
     */
    protected void nextAfterBought() {
        Bundle extras = new Bundle();
        if (getArguments() != null) {
            extras.putAll(getArguments());
        }
        // extras carries reTake and, below, paymentRxExtId, while the results page is launched
        // with the original arguments.
        extras.putBoolean("reTake", reTake);
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxCheckout4ResultsFragment.class, getArguments(), 0);

        // Extra pages open only on a first submission, not when rejected photos are retaken: the
        // cleanser page for non-face visits and the how-to-hear-us page for new service types, in
        // this order after the results page.
        if (!reTake) {
            if (teaVisit != null && !teaVisit.isFaceRx()) {
                extras.putString("paymentRxExtId", String.valueOf(teaVisit.getI()));
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ShopSPFCleanserFragment.class, extras, 0);
            }

            if (teaVisit != null && teaVisit.isNewServiceType()) {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxHowToHearUsFragment.class, getArguments(), 0);
            }
        }

        photos.clear();
        finishInstantly();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    // The crop has already written into the file recorded in the picker branch, so
                    // only the slot images need refreshing.
                    updatePhotosLayout();
                    break;
                case Constants.PHOTO_PICKED_WITH_DATA: {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // The picked image is copied into a local file so its path can be kept in
                        // photos, checked with File.exists and uploaded.
                        File photoFile = TrusperUtils.getPhotoFileName();
                        InputStream inputStream;
                        FileOutputStream fileOutputStream;
                        try {
                            inputStream = getContext().getContentResolver().openInputStream(data.getData());
                            fileOutputStream = new FileOutputStream(photoFile);
                            TrusperUtils.copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            // If the copy throws, the error is only printed and the path is still
                            // recorded below.
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Falls back to currentStep when the result carries no "step" extra.
                        int step = data.getIntExtra("step", currentStep);
                        afterPictureBack(photoFile.getAbsolutePath(), step);

                        //crop the chosen photo to a square into the copied file
                        UCrop.of(uri, Uri.fromFile(photoFile)).withOptions(TrusperUtils.getUCropOptions(getContext())).withAspectRatio(1f, 1f).start(getContext(), getFragment());
                    }
                    break;
                }
                case Constants.CAMERA_WITH_DATA: {
                    // TakePictureActivity returns the file path in "photo" and the slot in "step";
                    // a missing step gives -1, which afterPictureBack ignores.
                    if (data != null) {
                        String photoResult = data.getStringExtra("photo");
                        int step = data.getIntExtra("step", -1);
                        afterPictureBack(photoResult, step);
                    }
                }
            }
        }
    }

    protected void afterPictureBack(String photoResult, int step) {
        // Empty paths and negative steps are ignored; for example, step 2 with a path stores it
        // for the right slot in both maps.
        if (!TextUtils.isEmpty(photoResult) && step >= 0) {
            photos.put(step, photoResult);
            photos2.put(step, photoResult);
            updatePhotosLayout();
            isModified = true;
        }
    }

    @Override
    public void finishInstantly() {
        //after finish, clear photos
        photos.clear();
        super.finishInstantly();
    }
}
