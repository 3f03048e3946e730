/*
 * Runs a visit's photo-upload step. It loads the visit from the server and works out which of six
 * face and neck shots the visit still needs. It shows only those sections, and the user fills each
 * one from the camera or the gallery. Picked paths are kept by section index, and each needed
 * photo is uploaded as its own multipart file. Once every upload has reported back, the returned
 * file ids are sent together against the visit ids string, and go2Next routes to a payment, cart,
 * checkout or results screen chosen by the flags and arguments. initData and setEvent rely on the
 * views, view holders and popup that initView creates.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.TakePictureActivity;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugDeleted;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.SaveHeyDoctorPhotoProgressPopupFragment;
import com.syvemex.truspertips.fragment.ShopSPFCleanserFragment;
import com.syvemex.truspertips.fragment.TakePhotosLaterPopupFragment;
import com.syvemex.truspertips.fragment.feed.FaceRxCheckout4ResultsFragment;
import com.syvemex.truspertips.fragment.rx.RenewPrescriptionPaymentFragment;
import com.syvemex.truspertips.fragment.rx.dosage.DosageChangePaymentFragment;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetData;
import com.syvemex.truspertips.model.teadoc.TeaDocFileInfo;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CustomUploadPhotoSectionViewHolder;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DebugDeleted
public class FaceRxUploadPhotosNewFragment extends BasicFragment {

    protected TextView titleView;
    protected TextView descView;
    protected View faceLayout;
    protected CustomUploadPhotoSectionViewHolder faceFrontVH;
    protected CustomUploadPhotoSectionViewHolder faceLeftVH;
    protected CustomUploadPhotoSectionViewHolder faceRightVH;

    protected View neckLayout;
    protected CustomUploadPhotoSectionViewHolder neckFrontVH;
    protected CustomUploadPhotoSectionViewHolder neckLeftVH;
    protected CustomUploadPhotoSectionViewHolder neckRightVH;

    protected View buttonLayout;
    protected TextView notReadyButton;

    protected TextView bottomButton;
    @Deprecated
    protected TextView previousButton;
    protected View bottomBackButton;
    /**
     * allVhs holds all six holders in fixed order (face front, left, right, then neck front, left,
     * right), and each holder's index equals its position here and in assetTypes. vhs holds only
     * the holders the loaded visit still needs, sorted by index in checkNeedUploadPhotos.
     */
    protected List<CustomUploadPhotoSectionViewHolder> allVhs = new ArrayList<>();
    protected List<CustomUploadPhotoSectionViewHolder> vhs = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_upload_photos_new_layout, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);

        faceLayout = findViewById(R.id.face_layout);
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
        // Clearing first keeps the list at six entries if initView runs again. The loop then
        // stamps each holder's index, which later keys photos, photoIds, photoUploadResults and
        // the assetTypes lookup.
        allVhs.clear();
        allVhs.addAll(Arrays.asList(faceFrontVH,
                faceLeftVH,
                faceRightVH,
                neckFrontVH,
                neckLeftVH,
                neckRightVH));
        for (int i = 0; i < allVhs.size(); i++) {
            allVhs.get(i).index = i;
        }
        buttonLayout = findViewById(R.id.button_layout);
        notReadyButton = (TextView) findViewById(R.id.not_ready_yet);
        notReadyButton.getPaint().setUnderlineText(true);
        bottomButton = (TextView) findViewById(R.id.bottom_button);
        // The view returned here replaces the field, so every later setText, setEnabled and click
        // listener acts on the returned button.
        bottomButton = replaceToBottomContinueButton(bottomButton);
        previousButton = (TextView) findViewById(R.id.previous);
        bottomBackButton = getBottomBackButton();
        // When a shared bottom back button exists, it is linked to previousButton and the inline
        // previous button is hidden, so only one back control shows.
        if (bottomBackButton != null) {
            TrusperUtils.delegateClick(bottomBackButton, previousButton);
            previousButton.setVisibility(View.GONE);
        }
        // Unless the config turns the shared bottom bar off, the page's own buttonLayout is hidden
        // and the shared bottom button layout is shown in its place.
        if (!AppConfigHelper.isTopProgressAndBottomButtonDisabled()) {
            if (getBottomButtonLayout() != null) {
                buttonLayout.setVisibility(View.GONE);
                getBottomButtonLayout().setVisibility(View.VISIBLE);
            }
        }

        // The menu listener in setEvent tells the two entries apart by comparing the tapped text
        // with these same string resources, so both places change together.
        takePhotoPopup = new BottomMenuBasicPopupWindow(getActivity());
        takePhotoPopup.setButtonTextColor(0xFF0082FA);
        takePhotoPopup.setTitleVisible(false);
        takePhotoPopup.setMenuItems(new String[]{getString(R.string.take_picture), getString(R.string.choose_from_library)});
    }

    protected boolean isStartPage;
    protected boolean dosageChange;
    protected boolean renew;
    protected String visitIdsStr;

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        // The progress value depends on whether the config puts photos before the cart; a checkout
        // entry below overrides it.
        setTopProgress(AppConfigHelper.isPhotosBeforeCart() ? 70 : 78);
        Bundle args = getArguments();
        if (args != null) {
            // The id comes from the arguments first; if it is still 0 or less afterwards, it falls
            // back to teaVisit's id.
            visitId = MuselyUtils.getVisitIdInt(args);
            teaVisit = (TeaDocVisitData) args.getSerializable("teaVisit");
            visitIdsStr = args.getString("visitIdsStr");
            dosageChange = args.getBoolean("dosageChange");
            renew = args.getBoolean("renew");
            isStartPage = args.getBoolean("start");
            photoFirst = args.getBoolean("photoFirst");
            skipDoctorConsult = args.getBoolean("skipDoctorConsult");
            String title = args.getString("title");
            prescriptionDetail = args.getBoolean("prescriptionDetail");

            Map<String, String> properties = new HashMap<>();
            properties.put("From", getFromText());
            // The analytics id is the merged ids string when one was passed in, and the single
            // numeric id otherwise.
            properties.put("Visit ID", !TextUtils.isEmpty(visitIdsStr) ? visitIdsStr : String.valueOf(visitId));
            properties.put("Is Renew", renew ? "1" : "0");
            if (renew) {
                properties.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
            }
            GlobalAnalytics.getInstance().log("VIEW_START_QUESTIONNAIRE_TAKE_PHOTO_PAGE", properties);

            // Renew and dosage-change flows use the title bar instead of the in-page title, hide
            // both back controls and the progress bar, and relabel the bottom button "Next" with
            // no drawable. The title comes from the INTENT_TITLE_TEXT argument, falling back to a
            // default per flow.
            if (dosageChange || renew) {
                setTitleBarVisible(true);
                titleView.setVisibility(View.GONE);
                descView.setText("Upload photos for your dermatologist to review:");
                previousButton.setVisibility(View.GONE);
                setBottomBackButtonVisible(false);
                bottomButton.setText("Next");
                bottomButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setProgressBarVisible(false);

                Map<String, String> evtProperties = new HashMap<>();
                evtProperties.put("Step", "Start Take Photo");
                if (dosageChange) {
                    setTitle(args.getString(Constants.INTENT_TITLE_TEXT, "Request Prescription Change"));
                    setTitleBarVisible(true);
                    setProgressBarVisible(false);

                    GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", evtProperties);
                } else if (renew) {
                    setTitle(args.getString(Constants.INTENT_TITLE_TEXT, "Renew Prescription"));
                    setTitleBarVisible(true);
                    setProgressBarVisible(false);

                    GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", evtProperties);
                }
            } else {
                // Arriving from checkout moves the progress to the almost-done constant and swaps
                // in a description saying the visit stays incomplete until photos are uploaded.
                if ("checkout".equalsIgnoreCase(args.getString("from"))) {
                    setTopProgress(Constants.FACE_RX_TOP_PROGRESS_ALMOST_DONE);
                    descView.setText(Html.fromHtml("Your oder has been placed,<br/><b>but the doctor visit is not completed</b> until photos are uploaded."));
                }
            }

            // This runs after the flow branches, so a non-empty passed title overrides theirs.
            // showTitle with an empty title changes nothing.
            if (args.getBoolean("showTitle")) {
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    setTitleBarVisible(true);
                    setProgressBarVisible(false);
                }
            }
            notReadyButton.setVisibility(isStartPage ? View.VISIBLE : View.GONE);
        }
        if (visitId <= 0) {
            if (teaVisit != null) {
                visitId = teaVisit.getI();
            }
        }
        // Without a usable id the fragment closes at once. Otherwise the visit request decides
        // which sections appear.
        if (visitId > 0) {
            getVisitDetail(String.valueOf(visitId), null);
        } else {
            finishInstantly();
        }
        // This runs before the asynchronous visit request returns. For example, visitId 512 gives
        // "512" here, and getVisitDetail's callback may later replace it with the merged ids
        // string.
        if (TextUtils.isEmpty(visitIdsStr)) {
            visitIdsStr = String.valueOf(visitId);
        }
    }

    @Override
    protected void setEvent() {
        // Debug only: tapping the title re-shows needed holders whose group is visible. It refills
        // any empty needed slot from photos2 when that file still exists, then refreshes the
        // layout.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(titleView, v -> {
                for (CustomUploadPhotoSectionViewHolder vh : vhs) {
                    ViewGroup section = (ViewGroup) vh.rootView.getParent();
                    if (section != null && section.getVisibility() == View.VISIBLE) {
                        vh.setVisibility(View.VISIBLE);
                    }
                }
                for (CustomUploadPhotoSectionViewHolder vh : vhs) {
                    // photos2 is static, so paths picked in an earlier instance of this fragment
                    // survive here; they are restored only where photos has no entry for that
                    // index.
                    if (photos2.size() > 0) {
                        if (!vh.hasPhoto()) {
                            if (photos.get(vh.index) == null) {
                                String photoPath = photos2.get(vh.index);
                                if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
                                    photos.put(vh.index, photoPath);
                                    vh.setPhotoPath(photoPath);
                                }
                            }
                        }
                    }
                }
                updatePhotosLayout();
            }, "Show all last selected");
        }
        if (!allVhs.isEmpty()) {
            for (int i = 0; i < allVhs.size(); i++) {
                // The loop index is copied to an effectively final local so the lambdas can
                // capture it. currentStep records which section the chosen picture is for, and it
                // travels to the picker as the "step" extra.
                int index = i;
                allVhs.get(index).cameraView.setOnClickListener(v -> {
                    currentStep = index;
                    takePhotoPopup.showDialog(bottomButton);
                });
                allVhs.get(index).imageView.setOnClickListener(v -> {
                    showPhotoPreview(index);
                });
            }
        }
        bottomButton.setOnClickListener(v -> {
            // Clicks that isFastDoubleClick reports for the same view id are ignored, so a double
            // tap does not start the duplicate check and upload twice.
            if (!TrusperUtils.isFastDoubleClick(v.getId())) {
                uploadNonDuplicatePhotos();
            }
        });
        if (getTitleBar() != null) {
            // The title bar's back button is linked to previousButton, so every back path ends in
            // the same leave confirmation.
            TrusperUtils.delegateClick(getTitleBar().back, previousButton);
        }
        previousButton.setOnClickListener(v -> {
            TrusperUtils.getChooseDialog(getContext(), "", "Your take photo is not completed yet, are you sure you want to leave?", "Cancel", "Yes", null, () -> finishInstantly()).show();
        });
        // With photoFirst, all arguments plus visitId go to the take-photos-later popup with
        // request code 100. Otherwise only visitId and prescriptionDetail go to the save-progress
        // popup.
        notReadyButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("visitId", String.valueOf(visitId));
            if (photoFirst) {
                if (getArguments() != null) {
                    bundle.putAll(getArguments());
                }
                IntentManager.CommonFragment.launchPopupFragmentIntent(getActivity(), TakePhotosLaterPopupFragment.class, bundle, 100);
            } else {
                bundle.putBoolean("prescriptionDetail", prescriptionDetail);
                IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), SaveHeyDoctorPhotoProgressPopupFragment.class, bundle, 0);
            }
        });
        // Permission checks run in two stages: the camera check through PermissionCheckUtils
        // first, then the concrete list through PermissionManager. CAMERA is requested only for
        // the take-picture entry, while WRITE_EXTERNAL_STORAGE is requested for both entries.
        takePhotoPopup.setMenuClickListener(v -> {
            if (v instanceof TextView) {
                takePhotoPopup.dismiss();
                String menu = ((TextView) v).getText().toString();
                PermissionCheckUtils checkUtils = new PermissionCheckUtils(getActivity());
                checkUtils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ArrayList<String> permission = new ArrayList<>();
                        if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                            permission.add(Manifest.permission.CAMERA);
                        }
                        permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        PermissionManager.doWithPermissions(getActivity(), permission.toArray(new String[]{}), new PermissionManager.SimpleCallback() {
                            @Override
                            public void onPermissionGranted() {
                                if (getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                                    Intent intent = new Intent(getActivity(), TakePictureActivity.class);
                                    // TakePictureActivity receives the step and returns it with
                                    // the photo path. For a gallery pick, onActivityResult falls
                                    // back to currentStep when no step extra comes back.
                                    intent.putExtra("step", currentStep);
                                    intent.putExtra("square", true);
                                    startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                                } else if (getString(R.string.choose_from_library).equalsIgnoreCase(menu)) {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    intent.putExtra("step", currentStep);
                                    intent.putExtra("square", true);
                                    startActivityForResult(intent, REQUEST_CODE_PICK);
                                }
                            }
                        });
                    }
                });
                checkUtils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
            }
        });
    }

    /**
     * index is a position in allVhs, but the preview list holds only vhs sections that have
     * photos, in vhs order. realIndex is therefore recounted: with vhs = [face front (empty), face
     * left (photo), neck front (photo)], tapping neck front gives files = [left, neck front] and
     * realIndex 1.
     */
    protected void showPhotoPreview(int index) {
        if (index >= 0 && index < allVhs.size()) {
            CustomUploadPhotoSectionViewHolder vh = allVhs.get(index);
            int realIndex = vhs.indexOf(vh);
            if (vh.hasPhoto() && realIndex >= 0) {
                List<String> files = new ArrayList<>();
                for (CustomUploadPhotoSectionViewHolder customVH : vhs) {
                    if (customVH == vh) {
                        realIndex = files.size();
                    }
                    if (customVH.hasPhoto()) {
                        files.add(customVH.getPhotoPath());
                    }
                }
                IntentManager.Photo.previewPhotos(getContext(), realIndex, files);
            }
        }
    }


    protected BottomMenuBasicPopupWindow takePhotoPopup;
    protected boolean reTake;
    protected boolean skipDoctorConsult;
    /**
     * photos maps section index to the local path picked for it. photoIds maps each needed section
     * index to its existing asset id, or 0 when none exists, and its keys decide what uploadPhotos
     * sends. photoUploadResults maps index to 0 while pending, -1 on failure, or the returned file
     * id.
     */
    protected SparseArray<String> photos = new SparseArray<>();
    protected SparseIntArray photoIds = new SparseIntArray();
    protected SparseIntArray photoUploadResults = new SparseIntArray();
    protected boolean photoFirst;
    protected boolean prescriptionDetail;
    protected int currentStep = 0;
    protected int visitId;
    protected TeaDocVisitData teaVisit;
    /**
     * Position i pairs with allVhs index i and assetTypeStrArr[i]. The code is both the key looked
     * up in the visit's assets and the "t" value sent in submitAssets.
     */
    public static final String[] assetTypes = new String[]{"ffi", "lfi", "rfi",
            "di", "lni", "rni"};
    public static final String[] assetTypeStrArr = new String[]{"Face Front", "Face Left", "Face Right",
            "Neck Front", "Neck Left", "Neck Right"};

    @Override
    public boolean onBackPressed() {
        // The hardware back button goes through the same leave confirmation as previousButton.
        if (previousButton != null) {
            previousButton.performClick();
        }
        return false;
    }

    /**
     * A non-null r turns this into a plain fetch: the visit is only stored on r, and r.run() is
     * called from onFinish with state 1. A null r updates this fragment's visit, ids string and
     * sections. The runnable given to the callback re-issues the same request.
     */
    protected void getVisitDetail(String visitIds, LoginRunnable r) {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeaDoctorApi().getVisit(visitIds).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> {
            getVisitDetail(visitIds, r);
        }) {

            @Override
            public void onSucceed(HttpResponseResult result, Object response) {
                if (response instanceof TeaDocVisitData) {
                    TeaDocVisitData teaDocVisitData = (TeaDocVisitData) response;
                    if (r != null) {
                        r.setObj(teaDocVisitData);
                        return;
                    }
                    teaVisit = teaDocVisitData;
                    String idsStr = teaVisit.getMergedVisitIdsStr();
                    if (!TextUtils.isEmpty(idsStr)) {
                        visitIdsStr = idsStr;
                    }
                    // Outside renew and dosage change, a merged ids string is split and each visit
                    // is fetched. For example, "101+102" becomes ["101", "102"] and goes to
                    // getVisits, while "101" has no "+" and is checked directly.
                    if (!(renew || dosageChange) && !TextUtils.isEmpty(visitIdsStr) && visitIdsStr.contains("+")) {
                        String[] idArr = visitIdsStr.split("\\+");
                        if (idArr != null && idArr.length > 1) {
                            List<String> ids = Arrays.asList(idArr);
                            getVisits(ids);
                            return;
                        }
                    }
                    // Both collections are cleared first because checkNeedUploadPhotos only adds
                    // to them.
                    photoIds.clear();
                    vhs.clear();
                    checkNeedUploadPhotos(teaVisit);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object response) {
                if (r != null) {
                    r.state = 1;
                    r.run();
                }
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * photoIds and vhs are cleared once, and then each visit adds its needed sections.
     * vhs.contains keeps holders unique, while photoIds.put for the same index keeps the later
     * visit's asset id.
     */
    protected void getVisits(List<String> ids) {
        MuselyHelper.checkVisits((BasicActivity) getActivity(), ids, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if (obj instanceof List) {
                    List<TeaDocVisitData> list = (List<TeaDocVisitData>) obj;
                    photoIds.clear();
                    vhs.clear();
                    for (TeaDocVisitData item : list) {
                        checkNeedUploadPhotos(item);
                    }
                }
            }
        });
    }

    /**
     * A section needs a photo when its type is in the recommended list and either no asset of that
     * type exists or the existing one is rejected. For example, ast ["ffi", "lfi"] with a rejected
     * "ffi" asset of id 9 gives photoIds {0: 9, 1: 0}, shows both sections and sets reTake. If
     * several assets share a type, the last one in the list wins in assetMap.
     */
    protected void checkNeedUploadPhotos(TeaDocVisitData visitData) {
        if (visitData != null) {
            Map<String, TeaDocAssetData> assetMap = new HashMap<>();
            if (visitData.getAsd() != null) {
                List<TeaDocAssetData> assetList = visitData.getAsd().getList();
                if (assetList != null && !assetList.isEmpty()) {
                    for (TeaDocAssetData asset : assetList) {
                        assetMap.put(asset.getT(), asset);
                    }
                }
            }

            TeaDocQuestData questAssetData = visitData.getQuestAssetData();
            if (questAssetData != null) {
                List<String> recommendAssets = questAssetData.getAst();
                boolean finished = questAssetData.isF();
                // A finished quest, or one recommending nothing, skips the sections and goes
                // straight on to checkVisitStateAfterUploadPhotos.
                if (!finished && recommendAssets != null && !recommendAssets.isEmpty()) {
                    for (int i = 0; i < assetTypes.length; i++) {
                        // Stops early if assetTypes ever lists more types than there are holders,
                        // so allVhs.get cannot go out of range.
                        if (i >= allVhs.size()) {
                            break;
                        }
                        String type = assetTypes[i];
                        TeaDocAssetData asset = assetMap.get(type);
                        int id = 0;
                        boolean reject = false;
                        if (asset != null) {
                            id = asset.getI();
                            reject = asset.isRejected();
                            if (reject) {
                                reTake = true;
                                descView.setText("Please upload photos below again.");
                            }
                        }
                        if (recommendAssets.contains(type) && (asset == null || reject)) {
                            // 可以拍摄的图片
                            photoIds.put(i, id);
                            CustomUploadPhotoSectionViewHolder vh = allVhs.get(i);
                            if (vh != null) {
                                if (!vhs.contains(vh)) {
                                    vhs.add(vh);
                                }
                            }
                        }
                    }

                    // Both groups are hidden first. A group is shown again only when at least one
                    // of its holders is needed, so a group with no needed shots stays hidden.
                    faceLayout.setVisibility(View.GONE);
                    neckLayout.setVisibility(View.GONE);
                    for (CustomUploadPhotoSectionViewHolder vh : allVhs) {
                        if (vhs.contains(vh)) {
                            vh.rootView.setVisibility(View.VISIBLE);
                            ((ViewGroup) vh.rootView.getParent()).setVisibility(View.VISIBLE);
                        } else {
                            vh.rootView.setVisibility(View.GONE);
                        }
                    }
                    // Sorting by index keeps vhs in allVhs order whatever order the visits added
                    // holders in. currentStep then points at the first needed section, so
                    // auto-expansion starts there.
                    Collections.sort(vhs, (vh1, vh2) -> vh1.index - vh2.index);
                    if (vhs.size() > 0 && allVhs.size() > 0) {
                        int index = allVhs.indexOf(vhs.get(0));
                        if (index >= 0) {
                            currentStep = index;
                        }
                    }
                    updatePhotosLayout();
                } else {
                    checkVisitStateAfterUploadPhotos();
                }
            }
        }
    }

    /**
     * Each needed section gets its stored path shown if that file exists. The bottom button is
     * enabled only when every needed section has an existing file, and sections outside vhs are
     * ignored, so an empty vhs leaves the button enabled.
     */
    protected void updatePhotosLayout() {
        boolean allTaken = true;
        for (int i = 0; i < allVhs.size(); i++) {
            String path = photos.get(i);
            CustomUploadPhotoSectionViewHolder vh = allVhs.get(i);
            if (vhs.contains(vh)) {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    vh.setPhotoPath(path);
                } else {
                    allTaken = false;
                }
            }
        }
        bottomButton.setEnabled(allTaken);
        autoExpandNextSection();
    }

    /**
     * This checks the holders' own hasPhoto state rather than the photos map, and it returns true
     * when vhs is empty.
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
     * This field is static, so it is shared by every instance and outlives each one. It mirrors
     * every picked path, is never cleared by finishInstantly or nextAfterBought, and is read only
     * by the debug restore.
     */
    protected static SparseArray<String> photos2 = new SparseArray<>();

    /**
     * If the current section is needed and filled, it collapses and the scan expands the first
     * section at or after its position in vhs that has no photo. If it is needed and empty, it
     * expands. If it is not needed, the first empty, collapsed needed section expands. For
     * example, with vhs sections [0, 1, 3], currentStep 1 filled and section 3 empty, the scan
     * moves from position 1 to position 2 and expands section 3.
     */
    protected void autoExpandNextSection() {
        CustomUploadPhotoSectionViewHolder vh = null;
        if (currentStep >= 0 && currentStep < allVhs.size()) {
            vh = allVhs.get(currentStep);
            if (vhs.contains(vh)) {  // 跳开未选中的区域
                if (vh.hasPhoto()) {
                    if (vh.isExpand()) {
                        vh.expand(false);
                    }
                    if (!allReady()) {
                        int next = vhs.indexOf(vh);
                        int loop = 0;
                        for (; next < vhs.size(); next++) {
                            vh = vhs.get(next);
                            if (!vh.hasPhoto()) {
                                vh.expand(true);
                                break;
                            }
                            if (next >= vhs.size()) {
                                next = 0;
                            }
                            if (loop >= vhs.size()) {
                                break;
                            } else {
                                loop++;
                            }
                        }
                    }
                } else {
                    vh.expand(true);
                }
            } else {
                for (CustomUploadPhotoSectionViewHolder customUploadPhotoSectionViewHolder : vhs) {
                    if (!customUploadPhotoSectionViewHolder.hasPhoto() && !customUploadPhotoSectionViewHolder.isExpand()) {
                        customUploadPhotoSectionViewHolder.expand(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only equal path strings count as duplicates, and every entry in photos is compared,
     * including sections outside vhs. Choosing "Yes" in the dialog runs the same uploadPhotos as
     * the no-duplicate path.
     */
    private void uploadNonDuplicatePhotos() {
        // check duplicate upload
        List<String> list = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            String photo = photos.valueAt(i);
            if (list.contains(photo)) {
                TrusperUtils.getChooseDialog(getContext(), "", "We detected you might have uploaded the same image for different sides. Are you sure you want to continue?", "Cancel", "Yes", null, () -> uploadPhotos()).show();
                return;
            }
            list.add(photo);
        }
        uploadPhotos();
    }

    /**
     * With no picked photos at all, the flow goes straight to the next step. Otherwise uploads
     * start only after a valid token is ensured.
     */
    protected void uploadPhotos() {
        if (photos.size() > 0) {
            TrusperUtils.showEmptyProgress(getContext());
            MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, new Runnable() {
                @Override
                public void run() {
                    TrusperUtils.showEmptyProgress(getContext(), true);

                    // Clearing the results first means a retry after a failed round starts with no
                    // stale -1 or pending entries.
                    photoUploadResults.clear();
                    // Uploads follow photoIds keys, not photos. A needed index without an existing
                    // file gets no result entry, so it neither blocks nor fails the completion
                    // check.
                    for (int i = 0; i < photoIds.size(); i++) {
                        int index = photoIds.keyAt(i);
                        uploadAsset(index);
                    }
                }
            }, null);
        } else {
            checkVisitStateAfterUploadPhotos();
        }
    }

    /**
     * The entry is marked 0 before the request so checkUploadPhotosResult waits for it. Success
     * stores the returned file id, failure stores -1 and logs the section, and onFinish re-runs
     * the completion check after either outcome. The "vi" parameter carries the single visitId,
     * even when visitIdsStr is merged.
     */
    protected void uploadAsset(int i) {
        String photo = photos.get(i);
        if (!TextUtils.isEmpty(photo) && new File(photo).exists()) {
            photoUploadResults.put(i, 0);  // 开始上传
            Map<String, String> params = new HashMap<>();
            params.put("vi", String.valueOf(visitId));
            List<MultipartBody.Part> iamgeList = new ArrayList<>();
            File file = new File(photo);
            iamgeList.add(MultipartBody.Part.createFormData("data", file.getName(), RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), file)));
            ApiFactory.getTeaDoctorApi().createFile(params, iamgeList).enqueue(new BasicHttpResultResponseCallback(getFragment()) {

                @Override
                public void onSucceed(HttpResponseResult result, Object response) {
                    if (response instanceof TeaDocFileInfo) {
                        TeaDocFileInfo info = (TeaDocFileInfo) response;
                        photoUploadResults.put(i, info.getI());
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object response) {
                    super.onFailed(result, response);
                    logUploadAsset(i, false, String.format("Upload photo %d failed.", i));
                    photoUploadResults.put(i, -1);
                }

                @Override
                public void onFinish(HttpResponseResult result, Object response) {
                    checkUploadPhotosResult();
                }
            });
        }
    }

    protected void logUploadAsset(int i, boolean success, String msg) {
        Map<String, String> properties = new HashMap<>();
        properties.put("Visit ID", String.valueOf(visitId));
        // The merged ids are logged only when they differ from the single id, so a plain visit has
        // no mergedID property.
        if (!TextUtils.isEmpty(visitIdsStr) && !visitIdsStr.equals(String.valueOf(visitId))) {
            properties.put("mergedID", visitIdsStr);
        }
        if (i >= 0 && i < assetTypeStrArr.length) {
            properties.put("Type", assetTypeStrArr[i]);
        }
        properties.put("Succeed", success ? "YES" : "NO");
        if (!TextUtils.isEmpty(msg)) {
            properties.put("Error Msg", msg);
        }
        GlobalAnalytics.getInstance().log("UPLOAD_PHOTO_FOR_MEDICAL_CONSULTATION", properties);
    }

    /**
     * This runs after each upload finishes, and it acts only once no entry is still 0. For
     * example, {0: 55, 1: 0} keeps waiting, {0: 55, 1: -1} dismisses the progress and shows the
     * retry alert, and {0: 55, 1: 56} calls submitAssets.
     */
    protected void checkUploadPhotosResult() {
        boolean finished = true;
        boolean failed = false;
        for (int i = 0; i < photoUploadResults.size(); i++) {
            int idx = photoUploadResults.valueAt(i);
            if (idx == 0) {
                // waiting
                finished = false;
                break;
            } else if (idx < 0) {
                // failed
                failed = true;
            }
        }
        if (finished) {
            if (failed) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showAlertDialog("Upload photo failed. please try again", getContext());
            } else {
                submitAssets();
            }
        }
    }

    /**
     * Only entries with a positive file id are sent. For example, results {0: 55, 3: 60} produce
     * {"asdl": {"list": [{"fi": {"i": 55}, "t": "ffi"}, {"fi": {"i": 60}, "t": "di"}]}} and a Type
     * property of "[Face Front, Neck Front]". The body is submitted against visitIdsStr, so a
     * merged visit receives all photos in one call.
     */
    public void submitAssets() {
        Map<String, String> properties = new HashMap<>();
        List<String> uploadedTypes = new ArrayList<>();
        properties.put("Visit ID", visitIdsStr);
        JSONObject json = new JSONObject();
        JSONObject asd = new JSONObject();
        JSONArray list = new JSONArray();
        for (int j = 0; j < photoUploadResults.size(); j++) {
            int i = photoUploadResults.keyAt(j);
            int idx = photoUploadResults.valueAt(j);
            if (i >= 0 && i < assetTypes.length && idx > 0) {
                try {
                    JSONObject item = new JSONObject();
                    JSONObject fi = new JSONObject();
                    fi.put("i", idx);
                    item.put("fi", fi);
                    item.put("t", assetTypes[i]);
                    if (i >= 0 && i < assetTypeStrArr.length) {
                        uploadedTypes.add(assetTypeStrArr[i]);
                    }
                    list.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            asd.put("list", list);
            json.put("asdl", asd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        properties.put("Type", Arrays.toString(uploadedTypes.toArray(new String[]{})));
        RequestBody body = ApiServiceHelper.createJsonBody(json.toString());
        // The runnable given to the callback calls submitAssets again, rebuilding the body from
        // the current upload results.
        ApiFactory.getTeaDoctorApi().submitAssets(visitIdsStr, body).enqueue(new BasicHeyDoctorHttpResultResponseCallback((BasicActivity) getActivity(), () -> submitAssets()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object response) {
                super.onSucceed(result, response);
                checkVisitStateAfterUploadPhotos();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object response) {
                super.onFailed(result, response);
                // The failure message is stored in the shared properties map so the single
                // analytics event logged in onFinish carries it.
                properties.put("Error Msg", "Upload photos failed. " + (result != null ? result.resultCode : ""));
            }

            @Override
            public void onFinish(HttpResponseResult result, Object response) {
                super.onFinish(result, response);
                // succeed is read from the callback superclass after super.onFinish, so the event
                // records the final outcome and fires once per submit.
                properties.put("Succeed", succeed ? "YES" : "NO");
                GlobalAnalytics.getInstance().log("UPLOAD_PHOTO_FOR_MEDICAL_CONSULTATION", properties);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Both the upload path and the nothing-to-upload path continue from here; this protected hook
     * currently only calls go2Next.
     */
    protected void checkVisitStateAfterUploadPhotos() {
        go2Next();
    }


    /**
     * Dosage change passes only visitId to its payment page, while renew passes all arguments plus
     * visitId. The regular flow does nothing without arguments. With arguments, a checkout bundle
     * or a paid visit leads to nextAfterBought, a pending bundle merged over the arguments opens
     * checkout, and anything else opens the shopping cart.
     */
    protected void go2Next() {
        if (dosageChange) {
            Bundle bundle = new Bundle();
            bundle.putString("visitId", String.valueOf(visitId));
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangePaymentFragment.class, bundle, 0);
            finishInstantly();
        } else if (renew) {
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                bundle.putAll(getArguments());
            }
            bundle.putString("visitId", String.valueOf(visitId));
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionPaymentFragment.class, bundle, 0);
            finishInstantly();
        } else {

            if (getArguments() != null) {
                Bundle bundle = new Bundle();
                bundle.putAll(getArguments());
                Bundle checkoutBundle = getArguments().getBundle("checkout");
                Bundle pendingBundle = getArguments().getBundle("pending");
                if (checkoutBundle != null || (teaVisit != null && teaVisit.isPaid())) {
                    nextAfterBought();
                } else {
                    if (pendingBundle != null) {
                        bundle.putAll(pendingBundle);
                        IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), bundle, 0);
                        finishInstantly();
                    } else {
                        IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), bundle, 0);
                        finishInstantly();
                    }
                }
            }
        }
    }

    /**
     * The results page is always launched. Unless this is a retake, a visit that is not FaceRx
     * also opens the cleanser page with its id as paymentRxExtId, and then the how-did-you-hear
     * page follows. photos is cleared before closing.
     */
    protected void nextAfterBought() {
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        bundle.putBoolean("reTake", reTake);
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxCheckout4ResultsFragment.class, getArguments(), 0);
        if (!reTake) {
            if (teaVisit != null && !teaVisit.isFaceRx()) {
                bundle.putString("paymentRxExtId", String.valueOf(teaVisit.getI()));
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ShopSPFCleanserFragment.class, bundle, 0);
            }
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxHowToHearUsFragment.class, getArguments(), 0);
        }
        photos.clear();
        finishInstantly();
    }

    /**
     * The two codes differ from each other and from UCrop.REQUEST_CROP, so onActivityResult can
     * tell the gallery, camera and crop results apart.
     */
    protected final static int REQUEST_CODE_PICK = 3100;
    protected final static int REQUEST_CODE_TAKE_PICTURE = 3200;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the section keeps whatever photo it had.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK:
                    // The picked content is copied into a new app file, and that path is
                    // registered for the step at once. UCrop then writes the square crop over the
                    // same file, and its REQUEST_CROP result refreshes the layout to show the
                    // cropped image. A copy error is only printed, and the flow carries on.
                    if (data != null && data.getData() != null) {
                        Uri firstUri = data.getData();
                        File output = TrusperUtils.getPhotoFileName();
                        // copy file
                        try {
                            InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                            FileOutputStream out = new FileOutputStream(output);
                            TrusperUtils.copyStream(in, out);
                            out.close();
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int step = data.getIntExtra("step", currentStep);
                        afterPictureBack(output.getAbsolutePath(), step);
                        UCrop.of(firstUri, Uri.fromFile(output))
                                .withOptions(TrusperUtils.getUCropOptions(getContext()))
                                .withAspectRatio(1, 1)
                                .start(getContext(), getFragment());
                        return;

                    }
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    if (data != null) {
                        String photo = data.getStringExtra("photo");
                        // A camera result without a step defaults to -1, which afterPictureBack
                        // rejects.
                        int step = data.getIntExtra("step", -1);
                        afterPictureBack(photo, step);
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    updatePhotosLayout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A non-empty path and a step of 0 or more are required. A new picture for the same step
     * replaces the old one in both maps.
     */
    protected void afterPictureBack(String photo, int step) {
        if (!TextUtils.isEmpty(photo) && step >= 0) {
            photos.put(step, photo);
            photos2.put(step, photo);
            updatePhotosLayout();
        }
    }

    /**
     * Clearing photos drops this instance's picked paths before closing; the static photos2 keeps
     * them.
     */
    @Override
    public void finishInstantly() {
        photos.clear();
        super.finishInstantly();
    }
}
