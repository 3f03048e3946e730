/*
 * Runs a photo-upload screen for doctor visits. It fetches the visit, or each visit of a
 * "+"-joined id string, builds collapsible photo sections from rejected assets and requested asset
 * types, and lets the user fill them from the camera or gallery. Each section is a
 * CustomUploadPhotoSectionViewHolder in vhs that holds PhotoModelViewHolder rows and calls back
 * into the fragment through its obj field. addPhotoToSection records currentSection and
 * currentPhotoModel, which onActivityResult later uses to place the returned file. Uploads go from
 * uploadNonDuplicatePhotos through uploadAsset into uploadResults; then submitAssets posts the
 * asset ids and go2Next picks the follow-up page.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.TakePictureActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugClassPage;
import com.syvemex.truspertips.fragment.SaveHeyDoctorPhotoProgressPopupFragment;
import com.syvemex.truspertips.fragment.ShopSPFCleanserFragment;
import com.syvemex.truspertips.fragment.TakePhotosLaterPopupFragment;
import com.syvemex.truspertips.fragment.feed.FaceRxCheckout4ResultsFragment;
import com.syvemex.truspertips.fragment.rx.dosage.DosageChangePaymentV2Fragment;
import com.syvemex.truspertips.fragment.rx.dosage.SelectRefillDateFragment;
import com.syvemex.truspertips.fragment.rx.renew.RenewPrescriptionPaymentV3Fragment;
import com.syvemex.truspertips.model.marketplace.OrderVO;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetData;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetTypeInfoData;
import com.syvemex.truspertips.model.teadoc.TeaDocFileInfo;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHeyDoctorHttpResultResponseCallback;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FileUtils;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MuselyUtils;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.UploadMultiAreaPhotoSelectPopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its setup from the fragment arguments in initData: the visit id, teaVisit, visitIdsStr and
 * flow flags such as dosageChange, renew and edit. Those flags then set the titles, which sections
 * appear and where go2Next leads.
 */
@DebugClassPage(related = {FaceRxUploadPhotosNewFragment.class, FaceRxUploadPhotosFragment.class})
public class FaceRxUploadPhotosV3Fragment extends BasicFragment {

    // Visit shown on this page. getVisitDetail replaces it with the server copy, and later steps
    // read its payment state, its id and its Rx type.
    protected TeaDocVisitData teaVisit;

    // Id of the visit to fetch. It comes from the arguments or, when absent there, from teaVisit;
    // if it is still empty, initData closes the page.
    protected String visitId;

    // One or more visit ids joined by "+". It is the path value for submitAssets and decides
    // whether several visits are loaded; it falls back to visitId.
    protected String visitIdsStr;

    protected TextView titleView;

    protected TextView descView;

    protected LinearLayout contentLayout;

    protected LinearLayout buttonLayout;

    protected TextView notReadyButton;

    protected TextView bottomButton;

    // Set from the arguments and forced to true for renew. When true, the not-ready button opens
    // the take-photos-later popup with all arguments.
    protected boolean photoFirst;

    // Only recorded in the page-view analytics event, and only for renew flows.
    protected boolean skipDoctorConsult;

    protected BottomMenuBasicPopupWindow takePhotoPopup;

    // Photo being retaken, or null when adding a new one. addPhotoToSection sets it and
    // afterPictureBack uses it when the picker returns.
    protected PhotoModel currentPhotoModel;

    // Section that opened the picker. afterPictureBack adds the returned photo here, and
    // autoExpandNextSection uses it to decide which section to open next.
    protected CustomUploadPhotoSectionViewHolder currentSection;

    // True when the loaded visit has a rejected photo. It keeps getVisitDetail from loading
    // several visits and keeps nextAfterBought from opening the default product page.
    protected boolean reTake;

    // From the "start" argument, default true; it shows or hides the not-ready button.
    protected boolean isStartPage;

    // Dosage-change flow: forces single-visit handling, sets its own title and sends go2Next to
    // the dosage payment page.
    protected boolean dosageChange;

    @Deprecated
    protected boolean hasOTC;

    // Renew flow: forces photoFirst, sets its own title and sends go2Next to the renew payment
    // page.
    protected boolean renew;

    // Edit flow: turns save off, lets sections appear even when the questionnaire's f flag is set,
    // and ends with an alert instead of opening a new page.
    protected boolean edit;

    // Fetched in checkPreferStartDateAfterUploadedPhotos. Its hasOTC flag decides in
    // nextAfterBought whether the default product page opens.
    protected Prescription prescription;

    // When true, getVisitDetail shows only the current visit even if visitIdsStr names several. It
    // is set for dosage changes or when rxTypes has a single entry.
    protected boolean handleOnlyOne;

    // Data for one photo section: an asset type, its label and demo drawable, the visit it came
    // from, the questionnaire's type info (which carries the photo limit) and any photos already
    // present.
    public static class PhotosSectionModel {

        public String assetType;

        public int demoRes;

        public String label;

        public TeaDocVisitData teaDocVisitData;

        public TeaDocAssetTypeInfoData assetTypeInfoData;

        public List<PhotoModel> photos;

        public PhotosSectionModel(String assetType) {
            this.assetType = assetType;
        }

        public PhotosSectionModel(TeaDocAssetTypeInfoData assetTypeInfoData) {
            this.assetTypeInfoData = assetTypeInfoData;
        }

        public PhotosSectionModel(TeaDocAssetTypeInfoData assetTypeInfoData, List<PhotoModel> photos) {
            this.assetTypeInfoData = assetTypeInfoData;
            this.photos = photos;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setDemoRes(int demoRes) {
            this.demoRes = demoRes;
        }

        /**
         * An explicitly set type wins over the type info's type; with neither, the empty string is
         * returned.
         */
        public String getAssetType() {
            if(!TextUtils.isEmpty(assetType)) {
                return assetType;
            }
            if(assetTypeInfoData != null) {
                return assetTypeInfoData.getT();
            }
            return "";
        }
    }

    // One photo slot. It holds a local file path or remote URL, an optional description shown
    // under the image, the asset type it belongs to, and the server asset it came from, if any.
    public static class PhotoModel {

        public String photoPath;

        public String desc;

        public String type;

        public TeaDocAssetData assetData;

        /**
         * Copies only the URL and description from the asset; assetData and type stay null until
         * the caller sets them.
         */
        public PhotoModel(TeaDocAssetData assetData) {
            this(assetData.getAssetUrl(), assetData.getD());
        }

        public PhotoModel(String photoPath, String desc) {
            this.photoPath = photoPath;
            this.desc = desc;
        }

        /**
         * A null or empty path counts as not local; otherwise FileUtils.isLocal decides.
         */
        public boolean isLocalFile() {
            if (!TextUtils.isEmpty(photoPath)) {
                return FileUtils.isLocal(photoPath);
            }
            return false;
        }

        /**
         * A local path means the user has retaken the photo, so it no longer counts as rejected
         * even if the old asset was. Otherwise the asset's own flag decides, and a photo without
         * asset data is not rejected.
         */
        public boolean isRejected() {
            if(isLocalFile()) {
                return false;
            }
            if(assetData != null) {
                return assetData.isRejected();
            }
            return false;
        }

        /**
         * Returns 0 when there is no server asset; uploadNonDuplicatePhotos stores that 0, which
         * checkUploadPhotosResult reads as still pending.
         */
        public int getLastAssetId() {
            if(assetData != null) {
                return assetData.getAssetId();
            }
            return 0;
        }
    }

    // Display label for each asset type key. initPhotoSections falls back to "Photo" for keys not
    // listed, and submitAssets logs these labels.
    public static Map<String, String> photoSectionLabels = new HashMap<String, String>() {{
        put("ffi", "Front Face");
        put("lfi", "Left Side Face");
        put("rfi", "Right Side Face");
        put("di", "Front Neck");
        put("lni", "Left Side Neck");
        put("rni", "Right Side Neck");
        put("pai", "Private Areas");
        put("fhi", "Front Hair");
        put("lhi", "Left Side Hair");
        put("rhi", "Right Side Hair");
        put("hi", "Hand");
        put("ai", "Arm");
        put("li", "Legs");
        put("lmi", "Body Areas");
    }};

    // Demo drawable for each asset type key. A value of 0 means no demo image, and setDemo then
    // hides the demo view.
    public static Map<String, Integer> photoSectionDemos = new HashMap<String, Integer>() {{
        put("ffi", R.drawable.demo_face_front);
        put("lfi", R.drawable.demo_face_left);
        put("rfi", R.drawable.demo_face_right);
        put("di", R.drawable.demo_neck_front);
        put("lni", R.drawable.demo_neck_left);
        put("rni", R.drawable.demo_neck_right);
        put("pai", 0);
        put("fhi", R.drawable.demo_hair_front);
        put("lhi", R.drawable.demo_hair_left);
        put("rhi", R.drawable.demo_hair_right);
        put("hi", R.drawable.demo_body_hand);
        put("ai", R.drawable.demo_body_arm);
        put("li", R.drawable.demo_body_legs);
        put("lmi", 0);
    }};

    // Section view holders in display order, backed by contentLayout; autoExpandNextSection walks
    // them in this index order.
    protected ViewHolderContainerWrapper<CustomUploadPhotoSectionViewHolder> vhs;

    // Makeup guide, shown only when every included visit is a face-photo type.
    protected View guideMakeUpView;

    // Defaults to true and is forced to false in edit mode. When false, the not-ready button just
    // closes the page.
    protected boolean save;

    protected boolean prescriptionDetail;

    // Rx service categories to keep. Visits whose category is not listed are skipped in
    // initPhotoSections, and a single entry sets handleOnlyOne.
    protected List<String> rxTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_upload_photos_v3_layout, container, false);
        return rootView;
    }

    // Binds the layout views and wraps contentLayout so section holders can be added and cleared.
    // It also prepares the picker popup, whose item texts setEvent later compares against the same
    // string resources.
    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        vhs = new ViewHolderContainerWrapper<>(contentLayout);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        notReadyButton = (TextView) findViewById(R.id.not_ready_yet);
        notReadyButton.getPaint().setUnderlineText(true);
        bottomButton = (TextView) findViewById(R.id.bottom_button);
        guideMakeUpView = findViewById(R.id.guide_makeup);
        takePhotoPopup = new BottomMenuBasicPopupWindow(getActivity());
        takePhotoPopup.setButtonTextColor(0xFF0082FA);
        takePhotoPopup.setTitleVisible(false);
        takePhotoPopup.setMenuItems(new String[]{getString(R.string.take_picture), getString(R.string.choose_from_library)});

        TrusperUtils.setTextViewHtml((TextView) findViewById(R.id.upload_hints_1_desc), getString(R.string.upload_hints_1_desc));
        TrusperUtils.setTextViewHtml((TextView) findViewById(R.id.upload_hints_2_desc), getString(R.string.upload_hints_2_desc));
    }

    @Override
    protected void initData() {
        setTitleBarVisible(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            visitId = MuselyUtils.getVisitIdStr(bundle);
            teaVisit = (TeaDocVisitData) bundle.getSerializable("teaVisit");
            visitIdsStr = bundle.getString("visitIdsStr");

            dosageChange = bundle.getBoolean("dosageChange");
            renew = bundle.getBoolean("renew");
            edit = bundle.getBoolean("edit");
            // Both flags default to true when missing. Edit forces save off, so the not-ready
            // button closes the page instead of saving progress.
            isStartPage = bundle.getBoolean("start", true);
            save = bundle.getBoolean("save", true);
            if(edit) {
                save = false;
            }
            photoFirst = bundle.getBoolean("photoFirst");
            skipDoctorConsult = bundle.getBoolean("skipDoctorConsult");

            String title = bundle.getString("title");
            prescriptionDetail = bundle.getBoolean("prescriptionDetail");
            rxTypes = (ArrayList<String>)bundle.getSerializable("rxTypes");

            hasOTC = bundle.getBoolean("hasOTC");

            // Page-view event. Visit ID is the merged id string when present, otherwise the single
            // id.
            Map<String, String> params = new HashMap<>();
            params.put("From", getFromText());
            params.put("Visit ID", TextUtils.isEmpty(visitIdsStr) ? String.valueOf(visitId) : visitIdsStr);
            params.put("Is Renew", renew ? "1" : "0");
            // Renew always runs in photo-first mode.
            if(renew) {
                params.put("Skip Doctor Consult", skipDoctorConsult ? "1" : "0");
                photoFirst = true;
            }
            GlobalAnalytics.getInstance().log("VIEW_START_QUESTIONNAIRE_TAKE_PHOTO_PAGE", params);

            // A single requested Rx type means only the current visit's sections are shown.
            if(rxTypes != null && rxTypes.size() == 1) {
                handleOnlyOne = true;
            }
            // Dosage-change and renew pages show the title bar, hide the main title and progress
            // bar, and log a start event. Dosage change also limits the page to one visit.
            if(dosageChange || renew) {
                if(dosageChange) {
                    handleOnlyOne = true;
                }
                setTitleBarVisible(true);
                titleView.setVisibility(View.GONE);
                descView.setText("Upload photos for your dermatologist to review:");

                setBottomBackButtonVisible(false);
                bottomButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                setProgressBarVisible(false);
                Map<String, String> logParams = new HashMap<>();
                logParams.put("Step", "Start Take Photo");
                if(dosageChange) {
                    setTitle(bundle.getString(Constants.INTENT_TITLE_TEXT, "Request Prescription Change"));
                    setTitleBarVisible(true);
                    setProgressBarVisible(false);
                    GlobalAnalytics.getInstance().log("REQUEST_PRESCRIPTION_CHANGE", logParams);
                }else if(renew) {
                    setTitle(bundle.getString(Constants.INTENT_TITLE_TEXT, "Renew Prescription"));
                    setTitleBarVisible(true);
                    setProgressBarVisible(false);
                    GlobalAnalytics.getInstance().log("RENEW_PRESCRIPTION", logParams);
                }
            }else {
                // Coming from checkout, the order already exists, so the header says the visit
                // waits on these photos.
                String fromText = bundle.getString("from");
                if("checkout".equalsIgnoreCase(fromText)) {
                    setTopProgress(Constants.FACE_RX_TOP_PROGRESS_ALMOST_DONE);
                    descView.setText(Html.fromHtml("Your oder has been placed,<br/>" +
                            "<b>but the doctor visit is not completed</b> until photos are uploaded." +
                            ""));
                }
            }

            // When showTitle is set, an explicit title from the arguments overrides the flow
            // titles set above.
            if(bundle.getBoolean("showTitle") && !TextUtils.isEmpty(title)) {
                setTitle(title);
                setTitleBarVisible(true);
                setProgressBarVisible(false);
            }
            notReadyButton.setVisibility(isStartPage ? View.VISIBLE : View.GONE);
        }

        // Without an id in the arguments, the visit object's id is used. With neither, the page
        // closes at once without loading anything.
        if (TextUtils.isEmpty(visitId)) {
            if (teaVisit != null) {
                visitId = String.valueOf(teaVisit.getI());
            }
        }
        if(!TextUtils.isEmpty(visitId)) {
            getVisitDetail(String.valueOf(visitId), null);
        }else {
            finishInstantly();
        }
        // This runs after getVisitDetail is enqueued. The response arrives later and may replace
        // visitIdsStr with the server's merged list.
        if(TextUtils.isEmpty(visitIdsStr)) {
            visitIdsStr = String.valueOf(visitId);
        }
    }

    @Override
    protected void setEvent() {
        // Ignores rapid repeat taps on the same view before starting the upload flow.
        bottomButton.setOnClickListener(v -> {
            if(TrusperUtils.isFastDoubleClick(v.getId())) {
                return;
            }
            uploadNonDuplicatePhotos();
        });

        if(getTitleBar() != null) {
            getTitleBar().back.setOnClickListener(v -> onBackPressed());
        }

        // Without save, the page simply closes. In photo-first or renew flows it opens the
        // take-photos-later popup with all arguments and request code 100. Otherwise it opens the
        // save-progress popup with the visit id and prescriptionDetail.
        notReadyButton.setOnClickListener(v -> {
            if(!save) {
                finishInstantly();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("visitId", visitId);
            if(photoFirst || renew) {
                Bundle arguments = getArguments();
                if(arguments != null) {
                    bundle.putAll(arguments);
                }
                IntentManager.CommonFragment.launchPopupFragmentIntent(getActivity(), TakePhotosLaterPopupFragment.class, bundle, 100);
            }else {
                bundle.putBoolean("prescriptionDetail", prescriptionDetail);
                IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), SaveHeyDoctorPhotoProgressPopupFragment.class, bundle, 0);
            }
        });

        // Menu items are told apart by their text, compared case-insensitively with the string
        // resources set in initView. Two permission layers run in order: PermissionCheckUtils
        // first, then PermissionManager for the camera (take picture only) plus external storage.
        takePhotoPopup.setMenuClickListener(v -> {
            if(v instanceof TextView) {
                takePhotoPopup.dismiss();
                String menu = ((TextView) v).getText().toString();
                PermissionCheckUtils utils = new PermissionCheckUtils(getActivity());
                utils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        List<String> permissions = new ArrayList<>();
                        if(getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                            permissions.add(Manifest.permission.CAMERA);
                        }
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        PermissionManager.doWithPermissions(getActivity(), permissions.toArray(new String[0]), new PermissionManager.SimpleCallback() {
                            @Override
                            public void onPermissionGranted() {
                                if(getString(R.string.take_picture).equalsIgnoreCase(menu)) {
                                    // Square mode is requested from the camera activity; its
                                    // result comes back in onActivityResult under
                                    // CAMERA_WITH_DATA.
                                    Intent intent = new Intent(getActivity(), TakePictureActivity.class);
                                    intent.putExtra("square", true);
                                    startActivityForResult(intent, Constants.CAMERA_WITH_DATA);
                                }else if(getString(R.string.choose_from_library).equalsIgnoreCase(menu)) {
                                    // Any failure to start the gallery pick, such as no app
                                    // handling ACTION_PICK, is swallowed and nothing opens.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_PICK);
                                        intent.setType("image/*");
                                        intent.putExtra("square", true);
                                        startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);
                                    }catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                });
                utils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
            }
        });
    }

    // Flattens every section's photo models in section order. A path used in two sections appears
    // twice, which lets uploadNonDuplicatePhotos spot duplicates.
    protected List<PhotoModel> getAllPhotoModels() {
        List<PhotoModel> photos = new ArrayList<>();
        for (int i = 0; i < vhs.size(); i++) {
            photos.addAll(vhs.get(i).getAllPhotoModels());
        }
        return photos;
    }

    // Same order as getAllPhotoModels but returns paths only, skipping empty ones; this list is
    // the preview gallery.
    protected List<String> getAllPhotos() {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < vhs.size(); i++) {
            photos.addAll(vhs.get(i).getPhotos());
        }
        return photos;
    }

    // Opens the gallery at the first position holding this photo's path, or at 0 when no model or
    // path is given. Nothing opens when no section has a photo.
    protected void showPhotoPreview(PhotoModel photoModel) {
        int index = 0;
        List<String> photos = getAllPhotos();
        if(photoModel != null && !TextUtils.isEmpty(photoModel.photoPath)) {
            index = photos.indexOf(photoModel.photoPath);
        }
        if(!photos.isEmpty()) {
            IntentManager.Photo.previewPhotos(getContext(), index, photos);
        }
    }

    // Always asks for confirmation first; only the "Yes" choice closes the page.
    @Override
    public boolean onBackPressed() {
        TrusperUtils.getChooseDialog(getContext(), "", "Your take photo is not completed yet, are you sure you want to leave?", "Cancel", "Yes", null, () -> {
            finishInstantly();
        }).show();
        return false;
    }

    // Fetches one visit behind a progress spinner; the lambda lets the callback call this method
    // again with the same arguments. With a loginRunnable, the result is only handed to it, and
    // onFinish marks state 1 and runs it. Without one, the visit becomes teaVisit and the sections
    // are built.
    protected void getVisitDetail(String visitId, LoginRunnable loginRunnable) {
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeaDoctorApi().getVisit(visitId).enqueue(new BasicHeyDoctorHttpResultResponseCallback(getFragment(), () -> getVisitDetail(visitId, loginRunnable)) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if(data instanceof TeaDocVisitData) {
                    // success
                    TeaDocVisitData teaDocVisitData = (TeaDocVisitData) data;
                    if(loginRunnable != null) {
                        loginRunnable.setObj(teaDocVisitData);
                        return;
                    }
                    teaVisit = teaDocVisitData;
                    // The server's merged id list replaces the local one only when it is not
                    // empty.
                    String _visitIdsStr = teaVisit.getMergedVisitIdsStr();
                    if(!TextUtils.isEmpty(_visitIdsStr)) {
                        visitIdsStr = _visitIdsStr;
                    }
                    boolean isPaid = teaVisit.isPaid();

                    // A rejected photo turns off the multi-visit branch below, so the retake
                    // covers only this visit.
                    reTake = teaVisit.hasPhotoRejected();

                    // visitIdsStr 包含 "+"号时, 获取多个visit，进行多个照片归档，否则只显示当前visit照片
                    if(!dosageChange && !handleOnlyOne && !reTake &&
                            !TextUtils.isEmpty(visitIdsStr) && visitIdsStr.contains("+")) {
                        // The "+" is escaped because split takes a regex. For example, "101+102"
                        // yields two ids, and both visits are loaded through getVisits instead of
                        // building sections here.
                        String[] ids = visitIdsStr.split("\\+");
                        if(ids != null && ids.length > 1) {
                            getVisits(Arrays.asList(ids));
                            return;
                        }
                    }
                    initPhotoSections(Arrays.asList(teaVisit));

                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Runs whether the request succeeded or not, so a waiting runnable always proceeds
                // and the spinner is always dismissed.
                if(loginRunnable != null) {
                    loginRunnable.state = 1;
                    loginRunnable.run();
                }
                TrusperUtils.dismissProgress();
            }
        });
    }

    // Loads several visits through MuselyHelper.checkVisits. The runnable builds sections only
    // when obj holds a list.
    protected void getVisits(List<String> visitIds) {
        MuselyHelper.checkVisits((BasicActivity) getActivity(), visitIds, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                if(obj instanceof List) {
                    List<TeaDocVisitData> visits = (List<TeaDocVisitData>) obj;
                    initPhotoSections(visits);
                }
            }
        });
    }

    // Rebuilds all sections from the visits. An asset type already taken by an earlier visit is
    // skipped, so the first visit that provides a type owns that section. Each visit adds either
    // its rejected assets, regrouped by type (when it has a rejection and is paid), or one section
    // per requested asset type (when nothing is rejected), never both.
    protected void initPhotoSections(List<TeaDocVisitData> visits) {
        vhs.clear();
        Set<String> assetTypes = new HashSet<>();
        List<PhotosSectionModel> photosSectionModels = new ArrayList<>();
        boolean hasHidePhotoSection = false;
        for (TeaDocVisitData visit : visits) {
            // Visits whose category is missing from a non-empty rxTypes are skipped; a null or
            // empty rxTypes keeps every visit.
            String rxCat = visit.getRxServiceCategory();
            // handle only one
            if(rxTypes != null && !rxTypes.isEmpty() && !rxTypes.contains(rxCat)) {
                continue; // 筛选offerings, 跳过
            }
            TeaDocAssetDataList asd = visit.getAsd();
            TeaDocQuestData qd = visit.getQuestAssetData();

            // A single non-face visit is enough to hide the makeup guide.
            boolean isFaceRx = MuselyHelper.isFacePhotoType(rxCat);
            if(! isFaceRx) {
                hasHidePhotoSection = true;
            }

            // 1. rejected photos
            Map<String, List<TeaDocAssetData>> uploadData = new LinkedHashMap<>();
            // Rejected assets are grouped by asset type. LinkedHashMap keeps the order in which
            // each type first appears: types A, B, A give section A with two photos, then section
            // B.
            if(visit.hasPhotoRejected()
                    && visit.isPaid()
                    && asd != null) {
                List<TeaDocAssetData> datas = asd.getList();
                if(datas != null && !datas.isEmpty()) {
                    for(TeaDocAssetData data: datas) {
                        if(data.isRejected()) {
                            String key = data.getT();
                            List<TeaDocAssetData> dataList = uploadData.get(key);
                            if(dataList == null) {
                                dataList = new ArrayList<>();
                                uploadData.put(key, dataList);
                            }
                            dataList.add(data);
                        }
                    }
                }
            }
            if(!uploadData.isEmpty()) {
                Set<String> assetTypeKeys = uploadData.keySet();
                for(String assetTypeKey: assetTypeKeys) {
                    // Skips a type that another visit has already claimed.
                    if(assetTypes.contains(assetTypeKey)) {
                        continue;
                    }
                    assetTypes.add(assetTypeKey);

                    // Built from a bare type string, so assetTypeInfoData stays null and the
                    // section's photo limit falls back to 1.
                    PhotosSectionModel photosSectionModel = new PhotosSectionModel(assetTypeKey);
                    photosSectionModel.assetType = assetTypeKey;
                    photosSectionModel.teaDocVisitData = visit;
                    List<TeaDocAssetData> assetDataList = uploadData.get(assetTypeKey);
                    List<PhotoModel> photoModelList = new ArrayList<>();
                    if(assetDataList != null && !assetDataList.isEmpty()) {
                        for(TeaDocAssetData assetData: assetDataList) {
                            PhotoModel photoModel = new PhotoModel(assetData.getAssetUrl(), assetData.getD());
                            photoModel.assetData = assetData;
                            photoModel.type = assetTypeKey;
                            photoModelList.add(photoModel);
                        }
                    }
                    photosSectionModel.photos = photoModelList;
                    photosSectionModels.add(photosSectionModel);
                }

            }
            // 2. photo sections
            if(qd != null && !visit.hasPhotoRejected()
                    && (!qd.isF() || edit) // f属性为true时不拍照(edit除外)
            ) {
                // Each requested asset type becomes a section, prefilled with this visit's
                // existing assets of the same type; photos stays null when none match.
                List<TeaDocAssetTypeInfoData> atids = qd.getAtids();
                if(atids != null && !atids.isEmpty()) {
                    for (int i = 0; i < atids.size(); i++) {
                        TeaDocAssetTypeInfoData atid = atids.get(i);
                        String assetType = atid.getT();
                        if(assetTypes.contains(assetType)) {
                            continue;
                        }
                        assetTypes.add(assetType);

                        PhotosSectionModel photosSectionModel = new PhotosSectionModel(atid);
                        // Stored explicitly so the label and demo lookups below and getAssetType
                        // use the type string directly.
                        photosSectionModel.assetType = assetType;
                        photosSectionModel.teaDocVisitData = visit;

                        List<PhotoModel> photoModels = null;
                        // add existing photos of this asset type
                        if(asd != null) {
                            List<TeaDocAssetData> assetsList = asd.getList();
                            if (assetsList != null && !assetsList.isEmpty()) {
                                List<TeaDocAssetData> matchAssets = new ArrayList<>();
                                for (TeaDocAssetData data : assetsList) {
                                    if (assetType.equals(data.getT())) {
                                        matchAssets.add(data);
                                    }
                                }
                                if(!matchAssets.isEmpty()) {
                                    photoModels = new ArrayList<>();
                                    for (TeaDocAssetData data : matchAssets) {
                                        PhotoModel photoModel = new PhotoModel(data.getAssetUrl(), data.getD());
                                        photoModel.assetData = data;
                                        photoModel.type = assetType;
                                        photoModels.add(photoModel);
                                    }
                                    photosSectionModel.photos = photoModels;
                                }
                            }
                        }

                        photosSectionModels.add(photosSectionModel);
                    }
                }
            }
        }

        // add section to container
        for (int i = 0; i < photosSectionModels.size(); i++) {
            // Unknown types fall back to the label "Photo" and demo resource 0.
            PhotosSectionModel photosSectionModel = photosSectionModels.get(i);
            String assetType = photosSectionModel.assetType;

            String label = photoSectionLabels.get(assetType);
            if(TextUtils.isEmpty(label)) {
                label = "Photo";
            }
            photosSectionModel.setLabel(label);

            Integer demoRes = photoSectionDemos.get(assetType);
            photosSectionModel.setDemoRes(demoRes != null ? demoRes: 0);

            CustomUploadPhotoSectionViewHolder customUploadPhotoSectionViewHolder = new CustomUploadPhotoSectionViewHolder(getContext());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = TrusperUtils.dip2px(getContext(), 10);
            customUploadPhotoSectionViewHolder.itemView.setLayoutParams(layoutParams);
            // obj is the holder's route back to this fragment for picking, previewing and layout
            // refreshes; setData also receives the list position i.
            customUploadPhotoSectionViewHolder.obj = this;
            customUploadPhotoSectionViewHolder.setData(photosSectionModel, i);
            vhs.add(customUploadPhotoSectionViewHolder);
        }
        guideMakeUpView.setVisibility(hasHidePhotoSection ? View.GONE : View.VISIBLE);
        // Enables the bottom button when every section is ready and opens the first unfinished
        // section.
        updatePhotosLayout();

        // With no section to fill, uploading is skipped and the page moves on as if the photos had
        // been submitted.
        if(photosSectionModels.isEmpty()) {
            checkVisitStateAfterUploadPhotos();
        }
    }

    // Entry point for a section's camera or retake tap; a null photoModel means adding. Sections
    // with a limit above 1 refuse new photos once full: a limit of 3 with 3 photos shows an alert.
    // Single-photo sections always accept, because addPhotoView replaces the old photo. The chosen
    // section and model are kept for afterPictureBack.
    public void addPhotoToSection(CustomUploadPhotoSectionViewHolder section, PhotoModel photoModel) {
        if(section == null) {
            return;
        }
        if(photoModel == null && section.getMaxPhotosLimitCount() > 1 && section.getPhotosCount() >= section.getMaxPhotosLimitCount()) {
            TrusperUtils.showAlertDialog("You have reached maximum photo limit.", getContext());
            return;
        }
        currentSection = section;
        currentPhotoModel = photoModel;
        takePhotoPopup.showDialog(section.itemView);
    }

    // Called after every photo change. The bottom button is enabled only when all sections are
    // ready.
    public void updatePhotosLayout() {
        bottomButton.setEnabled(allReady());
        // auto next section
        autoExpandNextSection();
    }

    // True for an empty vhs, since no section blocks it.
    protected boolean allReady() {
        for(CustomUploadPhotoSectionViewHolder vh: vhs) {
            if(! vh.isReady()) {
                return false;
            }
        }
        return true;
    }

    // If no section has been picked yet, opens the first unready section. Otherwise it only moves
    // on when the current section is ready and has reached its limit; then it collapses that
    // section and opens the next unready one after it. A multi-photo section below its limit stays
    // open.
    protected void autoExpandNextSection() {
        if(allReady()) {
            return;
        }
        if(currentSection != null) {
            if(currentSection.isReady()) {
                // 达到限定的照片数量时跳转下一section
                if(currentSection.getPhotosCount() >= currentSection.getMaxPhotosLimitCount()) {
                    currentSection.expand(false);
                    for (int i = currentSection.getIndex() + 1; i < vhs.size(); i++) {
                        CustomUploadPhotoSectionViewHolder vh = vhs.get(i);
                        if(!vh.isReady()) {
                            vh.expand(true);
                            break;
                        }
                    }
                }
            }
        }else {
            for (int i = 0; i < vhs.size(); i++) {
                CustomUploadPhotoSectionViewHolder vh = vhs.get(i);
                if(!vh.isReady()) {
                    vh.expand(true);
                    break;
                }
            }
        }
    }

    // Seeds uploadResults with one entry per distinct path: 0 for local files still to upload, or
    // the existing asset id for remote ones. Fewer entries than models means a path repeats. For
    // example, three models with two sharing a file give a map of size 2, so the user must confirm
    // first.
    private void uploadNonDuplicatePhotos() {
        if(!allReady()) {
            return;
        }
        uploadResults.clear();
        List<PhotoModel> allPhotoModels = getAllPhotoModels();
        for(PhotoModel photoModel: allPhotoModels) {
            if(photoModel.isLocalFile()) {
                uploadResults.put(photoModel.photoPath, 0);
            }else {
                uploadResults.put(photoModel.photoPath, photoModel.getLastAssetId());
            }
        }
        if(uploadResults.size() > 0 && allPhotoModels.size() > uploadResults.size()) {
            TrusperUtils.getChooseDialog(getContext(), "", "We detected you might have uploaded the same image for different sides. Are you sure you want to continue?", "Cancel", "Yes", null, ()-> {
                uploadPhotos();
            }).show();
        }else {
            uploadPhotos();
        }
    }

    // With nothing in uploadResults, it goes straight to checkVisitStateAfterUploadPhotos.
    // Otherwise, once a valid token is ensured, each path without a positive id in uploadResults2
    // goes to uploadAsset, and paths that already have one reuse that id. The final
    // checkUploadPhotosResult call covers rounds where every id was reused and no request callback
    // follows.
    protected void uploadPhotos() {
        // 上传图片资源
        if(uploadResults.size() > 0) {
            TrusperUtils.showEmptyProgress(getContext());
            MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(),0, new Runnable() {
                @Override
                public void run() {
                    TrusperUtils.showEmptyProgress(getContext(), true);
                    // 不同视图中图片url一致的不上传
                    for (String photoPath : uploadResults.keySet()) {
                        Integer upReuslt2 = uploadResults2.get(photoPath);
                        if(upReuslt2 == null || upReuslt2 <= 0) {
                            uploadAsset(photoPath);
                        }else {
                            uploadResults.put(photoPath, upReuslt2);
                        }
                    }
                    checkUploadPhotosResult();
                }
            }, null);
        }else {
            checkVisitStateAfterUploadPhotos();
        }
    }

    // Maps each path to an asset id for the current upload round: 0 pending, positive uploaded or
    // existing, -1 failed. It is cleared when a round starts, in nextAfterBought and on finish.
    protected Map<String, Integer> uploadResults = new HashMap<>();

    // Static, so it outlives this fragment. It keeps successful upload ids by path, so a later
    // round or page instance reuses them instead of sending the same file again.
    private static Map<String, Integer> uploadResults2 = new HashMap<>();

    // Posts the file as multipart part "data", with the visit id in "vi". Success stores the
    // returned id in both maps and failure marks -1; either way onFinish checks again whether the
    // round is complete. An empty path or a missing file sends no request.
    protected void uploadAsset(final String photoPath) {
        if(!TextUtils.isEmpty(photoPath)) {
            File file = new File(photoPath);
            if(file.exists()) {

                HashMap<String, String> params = new HashMap<>();
                params.put("vi", String.valueOf(visitId));

                List<MultipartBody.Part> parts = new ArrayList<>();
                parts.add(MultipartBody.Part.createFormData("data", file.getName(),
                        RequestBody.create(MediaType.parse(Constants.UPLOAD_IMAGE_CONTENTTYPE), file)));
                ApiFactory.getTeaDoctorApi().createFile(params, parts).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        if(obj instanceof TeaDocFileInfo) {
                            TeaDocFileInfo fileInfo = (TeaDocFileInfo) obj;
                            uploadResults.put(photoPath, fileInfo.getI());
                            uploadResults2.put(photoPath, fileInfo.getI());
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult result, Object obj) {
                        super.onFailed(result, obj);
                        uploadResults.put(photoPath, -1);
                    }

                    @Override
                    public void onFinish(HttpResponseResult result, Object obj) {
                        checkUploadPhotosResult();
                    }
                });
            }
        }
    }

    // The round is complete only when no entry is null or 0. Then any negative entry shows a retry
    // alert; otherwise the ids are submitted. For example, {a:12, b:0} waits, {a:12, b:-1} alerts,
    // and {a:12, b:15} submits.
    protected void checkUploadPhotosResult() {
        boolean finish = true;
        boolean hasFailed = false;
        for (Integer assetId : uploadResults.values()) {
            if(assetId ==  null || assetId == 0) {
                finish = false;
                break;
            }
            if(assetId < 0) {// fail
                hasFailed = true;
            }
        }
        if(finish) {
            if(hasFailed) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showAlertDialog("Upload photo failed. please try again", getContext());
            }else {
                // upload photos to HD succeed
                submitAssets();
            }
        }
    }

    // Builds {"asdl":{"list":[{"fi":{"i":id},"t":type,"d":desc}]}} from every section's photos and
    // posts it for visitIdsStr. Photos without a type or path are skipped, and so are those whose
    // resolved id is not positive.
    public void submitAssets() {
        List<PhotoModel> photoModels = new ArrayList<>();
        for(CustomUploadPhotoSectionViewHolder vh: vhs) {
            photoModels.addAll(vh.getAllPhotoModels());
        }

        Map<String, String> logParams = new HashMap<>();
        List<String> types = new ArrayList<>();
        logParams.put("Visit ID", visitIdsStr);
        JSONObject param = new JSONObject();
        JSONObject asdl = new JSONObject();
        JSONArray list = new JSONArray();
        for(int i = 0; i < photoModels.size(); i ++) {
            PhotoModel photoModel = photoModels.get(i);
            String type = photoModel.type;
            String photoPath = photoModel.photoPath;
            String desc = photoModel.desc;
            TeaDocAssetData assetData = photoModel.assetData;

            if(TextUtils.isEmpty(type) || TextUtils.isEmpty(photoPath)) {
                continue;
            }
            // 三种逻辑：
            //     1. 新拍照片查本地缓存
            //     2. 复用已上传成功过的assetId
            //     3. 使用服务端返回的AssetData的id
            Integer value = uploadResults.get(photoPath);
            // An id from this round wins. Failing that, an unrejected server asset keeps its own
            // id, while a rejected one resolves to 0 and is left out.
            int assetId = 0;
            if(value != null) {
                assetId = value;
            }else if(assetData != null) {
                if(!assetData.isRejected()) {
                    assetId = assetData.getAssetId();
                }
            }
            if(assetId > 0) {
                try {
                    JSONObject item = new JSONObject();

                    JSONObject fi = new JSONObject();
                    fi.put("i", assetId);

                    item.put("fi", fi);
                    item.put("t", type);
                    if(!TextUtils.isEmpty(desc)) {
                        item.put("d", desc);
                    }
                    // Labels go only into the analytics Type list.
                    types.add(photoSectionLabels.get(type));
                    list.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            asdl.put("list", list);
            param.put("asdl", asdl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logParams.put("Type", Arrays.toString(types.toArray(new String[0])));

        RequestBody body = ApiServiceHelper.createJsonBody(param.toString());
        // The lambda gives the callback a way to call submitAssets again.
        ApiFactory.getTeaDoctorApi().submitAssets(visitIdsStr, body).enqueue(new BasicHeyDoctorHttpResultResponseCallback(getFragment(), () -> submitAssets()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);

                checkVisitStateAfterUploadPhotos();
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                // The failure is recorded in the analytics params; onFinish logs them together
                // with the succeed flag.
                logParams.put("Error Msg", "Upload photos failed. " + (result != null ? result.resultCode: ""));
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                logParams.put("Succeed", succeed ? "YES" : "NO");
                GlobalAnalytics.getInstance().log("UPLOAD_PHOTO_FOR_MEDICAL_CONSULTATION", logParams);
                TrusperUtils.dismissProgress();
            }
        });
    }

    // Posts true to the shared "eNurseChange" live data so observers elsewhere can refresh, then
    // moves on to the next page.
    protected void checkVisitStateAfterUploadPhotos() {
        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("eNurseChange").postValue(true);
        go2Next();
    }

    // Edit mode ends with an alert. Dosage change and renew open their payment pages with all
    // arguments plus visitId, then close this page. Otherwise, a "checkout" bundle or a paid visit
    // leads to the start-date check; a "pending" bundle merged into the arguments opens checkout;
    // anything else opens the shopping cart. With no arguments, this last branch does nothing.
    protected void go2Next() {
        if(edit) {
            TrusperUtils.showExitAlertDialog(getActivity(), "", "Upload succeed!", null, null);
        }else if(dosageChange){
            Bundle bundle = new Bundle();
            Bundle arguments = getArguments();
            if(arguments != null) {
                bundle.putAll(arguments);
            }
            bundle.putString("visitId", String.valueOf(visitId));
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), DosageChangePaymentV2Fragment.class, bundle, 0);
            finishInstantly();
        }else if(renew) {
            Bundle bundle = new Bundle();
            Bundle arguments = getArguments();
            if(arguments != null) {
                bundle.putAll(arguments);
            }
            bundle.putString("visitId", String.valueOf(visitId));
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), RenewPrescriptionPaymentV3Fragment.class, bundle, 0);
            finishInstantly();
        }else {
            Bundle bundle = getArguments();
            if(bundle != null) {
                Bundle params = new Bundle();
                params.putAll(getArguments());

                Bundle checkoutBundle = bundle.getBundle("checkout");
                Bundle checkoutPendingBundle = bundle.getBundle("pending");

                boolean needUpdateStartDate = checkoutBundle != null || (teaVisit != null && teaVisit.isPaid());
                if(needUpdateStartDate) {
                    checkPreferStartDateAfterUploadedPhotos();
                }else if(checkoutPendingBundle != null) {
                    params.putAll(checkoutPendingBundle);
                    IntentManager.FaceRx.openFaceRxCheckoutPage(getContext(), params, 0);
                    finishInstantly();
                }else {
                    IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), params, 0);
                    finishInstantly();
                }
            }
        }
    }

    // For a paid visit, loads its prescription and records the last order number in the arguments
    // if none is there yet. It then compares the preferred start date with the earliest allowed
    // date. Unpaid visits go straight to nextAfterBought.
    protected void checkPreferStartDateAfterUploadedPhotos() {
        if(teaVisit != null && teaVisit.isPaid()) {
            String rxExtId = String.valueOf(teaVisit.getI());
            checkPrescription(rxExtId, new LoginRunnable() {
                @Override
                public void run() {
                    super.run();
                    if(obj instanceof Prescription) {
                        prescription = (Prescription) obj;
                        // 记录orderNo
                        OrderVO lastOrder = prescription.getLastOrder();
                        if(lastOrder != null) {
                            String orderNo = lastOrder.getOrderNo();
                            if(!TextUtils.isEmpty(orderNo)) {
                                Bundle arguments = getArguments();
                                if(arguments != null && arguments.getSerializable("orderNos") == null) {
                                    arguments.putSerializable("orderNos", new ArrayList<>(Arrays.asList(orderNo)));
                                }
                            }
                        }
                        long preferStartDate = prescription.getPreferStartDate();

                        // The earliest allowed date is two days from now, or the earliest refill
                        // date when that is later. For example, with now at D and refill at D+5,
                        // the limit is D+5; a preferred start at D+3 is too early, so the picker
                        // opens with D+5 as its minimum.
                        Calendar today = Calendar.getInstance();
                        today.add(Calendar.DATE, 2);
                        long tomorrow = today.getTimeInMillis();
                        long earliestRefillDate = prescription.getEarliestRefillDate();
                        if(tomorrow < earliestRefillDate) {
                            tomorrow = earliestRefillDate;
                        }
                        // A preferred date of 0 means none was set, so no picker is shown.
                        if(preferStartDate > 0 && preferStartDate <= tomorrow) {
                            // 弹窗选择
                            go2SelectDatePage(rxExtId, tomorrow);
                        }else {
                            nextAfterBought();
                        }
                    }
                }
            });
        }else {
            nextAfterBought();
        }
    }

    // Registers the result callback for request code 100 before launching the date popup with the
    // same code. A returned date later than now is saved before moving on; a cancel, or a missing
    // or past date, moves on directly. Outside a BasicActivity nothing is launched.
    protected void go2SelectDatePage(String rxExtId, long minDate) {
        if(getActivity() instanceof BasicActivity) {
            ((BasicActivity) getActivity()).addOnActivityResultCallback(100, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    long date = 0;
                    if(resultCode == Activity.RESULT_OK && data != null) {
                        date = data.getLongExtra("date", 0);
                    }
                    if(date > 0 && date > Calendar.getInstance().getTimeInMillis()) {
                        updatePreferStartDate(rxExtId, date, () -> nextAfterBought());
                    }else {
                        nextAfterBought();
                    }
                }
            });
            Bundle bundle = new Bundle();
            bundle.putLong("minDate", minDate);

            bundle.putBoolean("dosageChange", dosageChange);
            bundle.putBoolean("renew", renew);

            IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), SelectRefillDateFragment.class, bundle, 100);
        }
    }

    // Sends the date as yyyy-MM-dd in the device's default time zone. The callback runs from
    // onFinish, so the flow continues after success or failure; failures also show an error dialog
    // when a result is present.
    protected void updatePreferStartDate(String rxId, long date, Runnable callback) {
        TrusperUtils.showEmptyProgress(getContext());
        HashMap<String, String> map = new HashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        map.put("preferStartDate", format.format(new Date(date)));

        ApiFactory.getTeashopApi(FaceRXApiService.class).changePreferStartDate(rxId, map).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                TrusperUtils.showToast("Update succeed!");
            }

            @Override
            public void onFailed(HttpResponseResult result, Object obj) {
                if(result != null) {
                    LogUtils.d(TAG, String.valueOf(result));
                    TrusperUtils.showApiFailedDialog(getContext(), "Oops, sth wrong.", result);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
                if(callback != null) {
                    callback.run();
                }
            }
        });
    }

    // Sets the runnable's obj only on success but runs it in onFinish either way, so the runnable
    // must check obj itself.
    protected void checkPrescription(String rxId, LoginRunnable runnable) {
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescription(rxId).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if(obj instanceof Prescription) {
                    Prescription loginResult = (Prescription) obj;
                    if(runnable != null) {
                        runnable.setObj(loginResult);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                if(runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    // Opens the results page and, unless photos were retaken, the default product page; then it
    // clears uploadResults and closes.
    protected void nextAfterBought() {
        Bundle bundle = new Bundle();
        if(getArguments() != null) {
            bundle.putAll(getArguments());
        }
        // This bundle, with reTake added, is used only for the default product page; the results
        // page receives the raw arguments.
        bundle.putBoolean("reTake", reTake);
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxCheckout4ResultsFragment.class, getArguments(), 0);

        if(!reTake && teaVisit != null) {
            // A fetched prescription decides by its OTC flag, showing the product only when there
            // is no OTC. Without a prescription, face and spot Rx visits never show it and other
            // visits do.
            boolean showDefaultProduct = true;
            if(prescription != null) {
                showDefaultProduct = !prescription.hasOTC();
            }else if(teaVisit.isFaceRx() || teaVisit.isSpotRx()) {
                showDefaultProduct = false;
            }

            if(showDefaultProduct) {
                bundle.putString("paymentRxExtId", String.valueOf(teaVisit.getI()));
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), ShopSPFCleanserFragment.class, bundle, 0);
            }
        }
        uploadResults.clear();
        finishInstantly();
    }

    // Only RESULT_OK is handled. Camera results carry the saved path in "photo". Gallery results
    // are copied into a new local file, added at once, and then UCrop crops the source into that
    // same file at a 1:1 ratio; the crop's return only refreshes the layout.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == Constants.CAMERA_WITH_DATA) {
                if(data != null) {
                    String photoPath = data.getStringExtra("photo");
                    int skip = data.getIntExtra("step", -1);
                    afterPictureBack(photoPath, skip);
                }
            }else if(requestCode == Constants.PHOTO_PICKED_WITH_DATA) {
                if(data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    File file = TrusperUtils.getPhotoFileName();
                    // 拷贝文件
                    try {
                        // The copy gives the photo a local path, which the upload step requires.
                        // Copy errors are only printed, and the path is used anyway.
                        InputStream source = getContext().getContentResolver().openInputStream(data.getData());
                        FileOutputStream outputStream = new FileOutputStream(file);
                        TrusperUtils.copyStream(source, outputStream);
                        outputStream.close();
                        source.close();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    int skip = data.getIntExtra("step", -1);
                    afterPictureBack(file.getAbsolutePath(), skip);
                    UCrop.of(uri, Uri.fromFile(file))
                            .withOptions(TrusperUtils.getUCropOptions(getContext()))
                            .withAspectRatio(1, 1)
                            .start(getContext(), getFragment());
                }
            }else if (requestCode == UCrop.REQUEST_CROP) {
                updatePhotosLayout();
            }
        }
    }

    // Empty paths are ignored. Adding creates a new model. A retake gives the existing model the
    // new path and drops its assetData, so it counts as local and not rejected, and addPhotoView
    // updates its row in place.
    protected void afterPictureBack(String photoPath, int skip) {
        if(!TextUtils.isEmpty(photoPath)) {
            if(currentSection != null) {
                if(currentPhotoModel == null) {
                    currentPhotoModel = new PhotoModel(photoPath, "");
                }else {
                    currentPhotoModel.photoPath = photoPath;
                    currentPhotoModel.assetData = null;
                }
                currentSection.addPhotoView(currentPhotoModel);
            }
            updatePhotosLayout();
        }
    }

    // Clears this round's upload results before closing; the static uploadResults2 is kept.
    @Override
    public void finishInstantly() {
        uploadResults.clear();
        super.finishInstantly();
    }

    // One collapsible section: a header with label, thumbnail and arrow, and a grid body holding
    // the demo image, the camera tile and one PhotoModelViewHolder per photo. obj must be the
    // owning fragment for the camera, retake, remove and preview actions to reach it.
    public static class CustomUploadPhotoSectionViewHolder extends BasicViewHolder<PhotosSectionModel> {

        public View headSection;

        public TextView headLabel; // head 标题

        public ImageView thumbImageView; // 缩略图

        public ImageView arrow; // 箭头

        public GridLayout bodySection;

        public ImageView demoView;

        public View cameraView;

        protected int demoRes;

        /**
         * Area picked in the multi-area popup. It becomes the description of photos added
         * afterwards that have none of their own.
         */
        protected String lastDesc;

        public String tag;

        /**
         * This section's visit, set in setData; its Rx category decides whether the camera first
         * asks for a body area.
         */
        public TeaDocVisitData visitData;

        public CustomUploadPhotoSectionViewHolder(View view) {
            super(view);
        }

        public CustomUploadPhotoSectionViewHolder(Context context) {
            super(context, R.layout.layout_custom_upload_photo_v3_section);
        }

        @Override
        public void initView(View itemView) {
            headSection = findViewById(R.id.head_section);
            headLabel = (TextView) findViewById(R.id.head_label);
            thumbImageView = (ImageView) findViewById(R.id.thumb_image);
            arrow = (ImageView) findViewById(R.id.arrow);
            bodySection = (GridLayout) findViewById(R.id.body_section);
            demoView = (ImageView) findViewById(R.id.demo);
            cameraView = findViewById(R.id.camera);

            // Tapping the header toggles the body open or closed.
            headSection.setOnClickListener(v -> expand(!isExpand()));

            screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            viewHolders = new ArrayList<>();

            // Private-cream and body-cream categories first show the area popup, whose click
            // stores the area in lastDesc and then adds a photo. Other categories open the picker
            // directly. Nothing happens before setData.
            cameraView.setOnClickListener(v -> {
                if(mData != null) {
                    if(visitData != null && multiAreaSelectPopup != null) {
                        if(MuselyHelper.isPrivateCreamType(visitData.getRxServiceCategory())) {
                            multiAreaSelectPopup.initType("private-cream");
                            multiAreaSelectPopup.show(cameraView);
                            return;
                        }else if(MuselyHelper.isBodyCreamType(visitData.getRxServiceCategory())) {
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
            multiAreaSelectPopup.setClickListener(v -> {
                multiAreaSelectPopup.dismiss();
                lastDesc = multiAreaSelectPopup.getArea();
                clickAddPhoto();
            });
        }

        /**
         * Adding is a retake with no model.
         */
        protected void clickAddPhoto() {
            clickRetakePhoto(null);
        }

        /**
         * Forwards to the fragment only when obj is one; otherwise the tap does nothing.
         */
        protected void clickRetakePhoto(PhotoModel photoModel) {
            if(obj instanceof FaceRxUploadPhotosV3Fragment) {
                ((FaceRxUploadPhotosV3Fragment) obj).addPhotoToSection(this, photoModel);
            }
        }

        public void setCameraViewVisible(boolean b) {
            setGridLayoutChildViewVisible(cameraView, b);
        }

        /**
         * Besides setting visibility, it detaches a hidden child from its parent. A shown child
         * that is not already in the grid is re-added at grid index 0, so hidden tiles take no
         * grid cell. It is used for the demo view as well as the camera view.
         */
        public void setGridLayoutChildViewVisible(View cameraView, boolean b) {
            if(cameraView == null) {
                return;
            }
            cameraView.setVisibility(b ? View.VISIBLE : View.GONE);

            ViewGroup parent = (ViewGroup) cameraView.getParent();
            if(b) {
                if(parent != bodySection) {
                    if(parent != null) {
                        parent.removeView(cameraView);
                    }
                    bodySection.addView(cameraView, 0);
                }
            }else {
                if (parent != null) {
                    parent.removeView(cameraView);
                }
            }
        }

        /**
         * Sets the header label. A positive resource shows the demo image and is remembered;
         * otherwise the demo is hidden.
         */
        public void setDemo(String label, int demoRes) {
            headLabel.setText(label);
            if(demoRes > 0) {
                this.demoRes = demoRes;
                demoView.setImageResource(demoRes);
                setDemoViewVisible(true);
            }else {
                setDemoViewVisible(false);
            }
        }

        public void setDemoViewVisible(boolean b) {
            setGridLayoutChildViewVisible(demoView, b);
        }

        /**
         * Opening shows the grid, hides the thumbnail and scrolls down by the section's bottom
         * distance plus the larger of its height and 200dp. For example, 40px plus max(300px,
         * 400px at density 2) scrolls 440px; a distance of -1 skips the scroll. The scroll is
         * posted so it runs after layout. Closing hides the grid and shows the thumbnail only when
         * a photo exists.
         */
        public void expand(boolean b) {
            if(b) {
                bodySection.setVisibility(View.VISIBLE);
                thumbImageView.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.up_arrow_black_2);

                int distance = TrusperUtils.getBottomDistanceInScrollView(itemView);
                if(distance != -1) {
                    distance += Math.max(itemView.getHeight(), TrusperUtils.dip2px(getContext(), 200));
                    if (distance > 0) {
                        int finalDistance = distance;
                        bodySection.post(() -> {
                            TrusperUtils.scrollViewBy(itemView, 0, finalDistance, true);
                        });
                    }
                }
            }else {
                bodySection.setVisibility(View.GONE);
                arrow.setImageResource(R.drawable.down_arrow_black_2);

                // update thumbnail
                if(hasPhoto()) {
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
         * Needs at least one photo. In rejected mode every photo must also be local, meaning
         * retaken: with two rejected photos and only one retaken, the other is still remote, so
         * the section is not ready.
         */
        public boolean isReady() {
            if(rejectedMode) {
                for(PhotoModelViewHolder viewHolder: viewHolders) {
                    PhotoModel data = viewHolder.getData();
                    if(data != null && !data.isLocalFile()) {
                        return false;
                    }
                }
            }
            return hasPhoto();
        }

        public int getPhotosCount() {
            return viewHolders.size();
        }

        /**
         * Takes the visit, sets the label and demo, and adds any existing photos. rejectedMode is
         * reset and then set if any photo is rejected; in that case the camera tile is removed, so
         * new images come only through retake taps.
         */
        @Override
        public void setData(PhotosSectionModel data) {
            super.setData(data);
            if(data != null) {
                visitData = data.teaDocVisitData;

                String label = data.label;
                if(!TextUtils.isEmpty(label)) {
                    setDemo(label, data.demoRes);
                }
                List<PhotoModel> photos = data.photos;
                if(photos != null && !photos.isEmpty()) {
                    this.rejectedMode = false;
                    for(PhotoModel photoModel: photos) {
                        addPhotoView(photoModel);
                        if(photoModel.isRejected()) {
                            this.rejectedMode = true;
                        }
                    }
                    if(rejectedMode) {
                        setCameraViewVisible(false);
                    }
                }
            }
        }

        /**
         * A model already shown (the same object) just refreshes its row, which is how a retake
         * replaces an image. A new model takes the section's type and lastDesc when missing. Its
         * new row's close button removes it and a tap previews or retakes it. In single-photo
         * sections outside rejected mode, the new row replaces all earlier rows and hides its
         * close button. Either way, the demo is hidden and the thumbnail refreshed.
         */
        protected PhotoModelViewHolder addPhotoView(PhotoModel photoModel) {
            PhotoModelViewHolder viewHolder = findPhotoModelViewHolder(photoModel);
            if(viewHolder != null) {
                viewHolder.setData(photoModel);
            }else {
                int maxPhotosLimitCount = getMaxPhotosLimitCount();
                if(TextUtils.isEmpty(photoModel.type)) {
                    photoModel.type = getAssetType();
                }
                if(TextUtils.isEmpty(photoModel.desc) && !TextUtils.isEmpty(lastDesc)) {
                    photoModel.desc = lastDesc;
                }
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_upload_photo_v3_image_item, bodySection, false);
                viewHolder = new PhotoModelViewHolder(view);
                viewHolder.setData(photoModel);
                viewHolder.closeView.setOnClickListener(v -> removePhotoView(photoModel));
                viewHolder.imageView.setOnClickListener(v -> clickPhotoView(photoModel));
                // 单图模式下替换旧图
                if(maxPhotosLimitCount == 1 && !rejectedMode) {
                    viewHolder.closeView.setVisibility(View.GONE);
                    if(!viewHolders.isEmpty()) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while clearing the list.
                        for (Iterator<PhotoModelViewHolder> iterator = viewHolders.iterator(); iterator.hasNext(); ) {
                            PhotoModelViewHolder vh = iterator.next();
                            // remove view
                            bodySection.removeView(vh.itemView);
                            // remove vh
                            iterator.remove();
                        }
                    }
                }
                viewHolders.add(viewHolder);
                // While the camera tile is visible, the new row goes before the current last
                // child; otherwise it is appended.
                if(cameraView.getVisibility() == View.VISIBLE) {
                    bodySection.addView(viewHolder.itemView, bodySection.getChildCount() - 1);
                }else {
                    bodySection.addView(viewHolder.itemView);
                }
            }
            // hide demo view
            setDemoViewVisible(false);
            // add a thumb view to headLabel
            updateThumbImage();
            return viewHolder;
        }

        /**
         * The thumbnail follows the first photo; loading is skipped when the path equals the one
         * already shown.
         */
        protected void updateThumbImage() {
            if(viewHolders.size() > 0) {
                PhotoModel photoModel = viewHolders.get(0).getData();
                if(photoModel != null) {
                    String photoPath = photoModel.photoPath;
                    if (!TextUtils.isEmpty(photoPath) && !photoPath.equals(thumbImageUrl)) {
                        thumbImageUrl = photoPath;
                        TaImageLoader.load3(getContext(), thumbImageUrl, thumbImageView);
                    }
                }
            }
        }

        protected String thumbImageUrl;

        /**
         * Matches by identity. The loop breaks right after removing, since continuing a for-each
         * over a modified list would throw a ConcurrentModificationException. The fragment then
         * rechecks the bottom button.
         */
        protected void removePhotoView(PhotoModel photoModel) {
            for (PhotoModelViewHolder vh: viewHolders) {
                PhotoModel data = vh.getData();
                if(data != photoModel) {
                    continue;
                }
                bodySection.removeView(vh.itemView);
                viewHolders.remove(vh);
                if(obj instanceof FaceRxUploadPhotosV3Fragment) {
                    FaceRxUploadPhotosV3Fragment fragment = (FaceRxUploadPhotosV3Fragment) obj;
                    fragment.updatePhotosLayout();
                }
                break;
            }
        }

        /**
         * In rejected mode a tap retakes that photo; otherwise it opens the full gallery at this
         * photo.
         */
        protected void clickPhotoView(PhotoModel photoModel) {
            if(rejectedMode) {// rejected模式下, 退化成点击重拍按钮
                clickRetakePhoto(photoModel);
            }else {
                if(obj instanceof FaceRxUploadPhotosV3Fragment) {
                    ((FaceRxUploadPhotosV3Fragment) obj).showPhotoPreview(photoModel);
                }
            }
        }

        /**
         * The type info's mxf value, or 1 when the section was built without type info, as
         * rejected-photo sections are.
         */
        public int getMaxPhotosLimitCount() {
            if(mData != null) {
                TeaDocAssetTypeInfoData atid = mData.assetTypeInfoData;
                if(atid != null) {
                    return atid.getMxf(); // 最大拍照数量
                }
            }
            return 1;
        }

        public String getAssetType() {
            if(mData != null) {
                return mData.getAssetType();
            }
            return "";
        }

        public List<String> getPhotos() {
            List<String> photos = new ArrayList<>();
            for (PhotoModelViewHolder viewHolder: viewHolders) {
                PhotoModel data = viewHolder.getData();
                if(data != null && !TextUtils.isEmpty(data.photoPath)) {
                    photos.add(data.photoPath);
                }
            }
            return photos;
        }

        public List<PhotoModel> getAllPhotoModels() {
            return getPhotoModels(false);
        }

        /**
         * With onlyLocal true, only photos with local paths are returned; false returns every
         * photo that has data.
         */
        public List<PhotoModel> getPhotoModels(boolean onlyLocal) {
            List<PhotoModel> photos = new ArrayList<>();
            for (PhotoModelViewHolder viewHolder: viewHolders) {
                PhotoModel data = viewHolder.getData();
                if(data != null && (!onlyLocal || (onlyLocal && data.isLocalFile()))) {
                    photos.add(data);
                }
            }
            return photos;
        }

        /**
         * Matches by reference, not by path, so two models sharing a path stay separate rows.
         */
        protected PhotoModelViewHolder findPhotoModelViewHolder(PhotoModel photoModel) {
            if(photoModel != null) {
                for (PhotoModelViewHolder vh: viewHolders) {
                    PhotoModel data = vh.getData();
                    if(data == photoModel) {
                        return vh;
                    }
                }
            }
            return null;
        }

        /**
         * Rows in insertion order; the list size is the section's photo count.
         */
        public List<PhotoModelViewHolder> viewHolders;

        protected int screenHeight;

        protected UploadMultiAreaPhotoSelectPopupWindow multiAreaSelectPopup;

        /**
         * True when the section was filled with at least one rejected photo. It changes readiness,
         * tap behavior and single-photo replacement.
         */
        protected boolean rejectedMode;
    }

    // One photo tile: the image, an optional description, a close button, and the retake and
    // rejected labels.
    public static class PhotoModelViewHolder extends BasicViewHolder<PhotoModel> {

        public ImageView imageView;

        public TextView descView;

        public ImageView closeView; // 移除按钮

        public TextView reTakeLabel;

        public TextView rejectedLabel;

        public PhotoModelViewHolder(Context context) {
            super(context, R.layout.layout_custom_upload_photo_v3_image_item);
        }

        public PhotoModelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            imageView = (ImageView) findViewById(R.id.image);
            closeView = (ImageView) findViewById(R.id.close);
            descView = (TextView) findViewById(R.id.desc);

            reTakeLabel = (TextView) findViewById(R.id.retake_label);
            rejectedLabel = (TextView) findViewById(R.id.rejected_label);
        }

        /**
         * Clears the old image before loading the new path center-cropped. A description shows
         * only when present, and fitForRejected then sets the labels and close button.
         */
        @Override
        public void setData(PhotoModel data) {
            super.setData(data);
            if(data != null) {
                if(!TextUtils.isEmpty(data.photoPath)) {
                    imageView.setImageURI(null);
                    TaImageLoader.load(getContext(),data.photoPath, imageView, ImageView.ScaleType.CENTER_CROP);
                    closeView.setVisibility(View.VISIBLE);
                }
                if(!TextUtils.isEmpty(data.desc)) {
                    descView.setText(data.desc);
                    descView.setVisibility(View.VISIBLE);
                }else {
                    descView.setVisibility(View.GONE);
                }

                fitForRejected(data.isRejected());
            }
        }

        /**
         * Rejected photos show the retake and rejected labels and cannot be closed; other photos
         * hide the labels and show the close button.
         */
        public void fitForRejected(boolean b) {
            if(b) {
                reTakeLabel.setVisibility(View.VISIBLE);
                rejectedLabel.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.GONE);
            }else {
                reTakeLabel.setVisibility(View.GONE);
                rejectedLabel.setVisibility(View.GONE);
                closeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
