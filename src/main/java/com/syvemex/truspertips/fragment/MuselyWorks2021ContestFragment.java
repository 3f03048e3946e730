/*
 * Runs the contest entry form: the user enters a name, a state, a title and a story, ticks
 * treatment tags and attaches either photos or one recorded video, and the entry is sent as a
 * card. On start, initData restores any card passed in the arguments, stops behind a cover popup
 * if the end time has passed, and otherwise calls checkPrescriptions, which either blocks the form
 * or calls getMyCard to show an entry that already exists. Submitting goes from the confirm popup
 * to uploadMedias, which hands each file to uploadMedia on a network thread. Each result is
 * checked on the main thread by checkAllUploadSucceed, and when every file is done submit creates
 * or modifies the card. The files, the upload slots in medias and uploadResults, and the attempt
 * stamp uploadTS are shared by these steps, and the stamp keeps the results of an older attempt
 * from mixing with a newer one.
 */
package com.syvemex.truspertips.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.google.android.flexbox.FlexboxLayout;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CaptureVideoActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.netbean.CardData;
import com.syvemex.truspertips.api.netbean.CardDataList;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.business.base.MediaService;
import com.syvemex.truspertips.business.manager.NetworkThreadManager;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.marketplace.Prescription;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.CardApiService;
import com.syvemex.truspertips.network.api.teashop.FaceRXApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FFmpegUtil;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.PermissionCheckUtils;
import com.syvemex.truspertips.utils.PermissionManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.StringListViewModel;
import com.syvemex.truspertips.widget.AspectRatioRoundImageView;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.BasicViewIndicatorPagerViewHolder;
import com.syvemex.truspertips.widget.custom.CustomCoverPopupView;
import com.syvemex.truspertips.widget.flowLayout.FlowLayout;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;
import com.syvemex.truspertips.widget.popupWindows.StaticLayoutPopup;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.io.File;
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

import retrofit2.Call;

public class MuselyWorks2021ContestFragment extends BasicFragment {

    protected CustomCoverPopupView notBoughtPopup;
    protected CustomCoverPopupView endPopup;
    protected TextView endTimeView;
    protected SimpleMessagePopup2 reUploadConfirmPopup;
    protected SimpleMessagePopup2 submitConfirmPopup;
    protected FrameLayout submitContainer;
    protected EditText nameView;
    protected TextView reUploadButton;
    protected TextView stateView;
    protected EditText titleView;
    protected EditText descView;

    protected View mediaLayout;
    protected View attachVideoLayout;
    protected View attachImageLayout;
    protected View addVideoView;
    protected ImageView attachVideoView;
    protected View playIcon;
    protected View addImageView;

    protected View photosLayout;
    protected BasicViewIndicatorPagerViewHolder<String> photosViewPagerVH;

    protected TextView submitButton;
    protected SubmissionSucceedPopup submitSucceedPopup;
    protected FlexboxLayout treatmentsLayout;

    /**
     * Stamp of the current submit attempt, taken from the clock when the user confirms.
     * uploadMedia and submit compare it with the stamp they were started with. submit resets it to
     * 0, so later upload callbacks of that attempt are dropped and submit cannot run twice for one
     * stamp.
     */
    protected long uploadTS = 0;
    /**
     * Recorded video picked up from the video live data; when it is set and exists, uploadMedias
     * sends it instead of any photos.
     */
    protected File videoFile;
    /**
     * Local paths of the chosen photos. addImages replaces the whole list with each new pick.
     */
    protected ArrayList<String> imagesPath = new ArrayList<>();
    /**
     * Upload slots keyed by file index: a slot holds the local path String while its upload is
     * pending or has failed, and a MediaIdentifier once it has uploaded. Only MediaIdentifier
     * slots go into the card, and uploaded slots are not uploaded again on a retry.
     */
    protected SparseArray<Object> medias = new SparseArray<>();
    /**
     * Per-index outcome of the current attempt: 1 for uploaded or already uploaded, -1 for failed.
     * Its size is compared with medias to tell when every started upload has reported.
     */
    protected SparseIntArray uploadResults = new SparseIntArray();
    /**
     * Existing card from the fragment arguments. When it is set, the form is prefilled, submit
     * modifies this card instead of creating one, and its updated time is sent along.
     */
    protected CardData cardData;
    /**
     * One checkbox per fixed treatment tag. Each box holds the tag key as its view tag and the
     * display label as its text.
     */
    protected List<CheckBox> tagBoxes = new ArrayList<>();
    /**
     * State names from resources. They are also stored as the state view's tag, which is where the
     * wheel picker reads its items from.
     */
    protected String[] states;
    protected WheelVerticalBottomPopupWindow wheelVerticalPopup;
    /**
     * Used by submit to replace the picked state text with its mapped value. initView replaces the
     * empty map created here.
     */
    protected Map<String, String> unitedStatesMap = new ArrayMap<>();
    protected TextView rewardPrizesTipsView;
    protected StaticLayoutPopup rewardPrizePopup; //奖励说明
    protected View rewardPrizesLayout;
    protected TextView reward_1_1;
    protected TextView reward_1_2;
    protected TextView reward_2_1;
    protected TextView reward_2_2;
    protected View muselyWorksBannerView;
    protected boolean debug;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_musely_works_2021_contest;
    }

    @Override
    protected void initView() {
        muselyWorksBannerView = findViewById(R.id.musely_works_banner);
        endTimeView = findViewById(R.id.end_time);
        rewardPrizesTipsView = findViewById(R.id.reward_prizes_tips);
        rewardPrizesTipsView.getPaint().setUnderlineText(true);
        rewardPrizesLayout = findViewById(R.id.reward_prizes_popup);
        reward_1_1 = findViewById(R.id.reward_1_1);
        reward_1_2 = findViewById(R.id.reward_1_2);
        reward_2_1 = findViewById(R.id.reward_2_1);
        reward_2_2 = findViewById(R.id.reward_2_2);
        rewardPrizePopup = new StaticLayoutPopup(getContext(), rewardPrizesLayout);
        submitContainer = findViewById(R.id.submit_container);
        nameView = findViewById(R.id.edit_name);
        titleView = findViewById(R.id.edit_title);
        descView = findViewById(R.id.edit_desc);
        stateView = findViewById(R.id.state);
        treatmentsLayout = findViewById(R.id.treatments);
        mediaLayout = findViewById(R.id.media_layout);
        attachImageLayout = findViewById(R.id.attach_image_layout);
        addImageView = findViewById(R.id.add_image);
        attachVideoLayout = findViewById(R.id.attach_video_layout);
        addVideoView = findViewById(R.id.add_video);
        playIcon = findViewById(R.id.play_icon);
        attachVideoView = findViewById(R.id.attach_video);
        reUploadButton = findViewById(R.id.re_upload);
        submitButton = findViewById(R.id.submit);
        // The parents of the add-photo and video thumbnail views become squares of half the free
        // width. With a 1080 px screen and 110 dp converting to 330 px, each side is (1080 - 330)
        // / 2 = 375 px.
        makeViewSquare((View) addImageView.getParent());
        makeViewSquare((View) attachVideoView.getParent());

        photosLayout = findViewById(R.id.photos_layout);
        // Pager over the chosen photo paths. Tapping any page reopens the photo picker with the
        // current selection.
        photosViewPagerVH = new BasicViewIndicatorPagerViewHolder<String>(photosLayout) {
            @Override
            protected View createPageView(String data, int position) {
                SimplePhotoViewHolder imageHolder = new SimplePhotoViewHolder(getContext());
                imageHolder.setData(data, position);
                imageHolder.itemView.setOnClickListener(v -> {
                    addImages();
                });
                return imageHolder.itemView;
            }

            @Override
            public float getPageWidthPercent(int position) {
                // A single photo fills the pager. With two or more, each page takes 66% of the
                // width so the next one peeks in.
                if(getPageCount() == 1) {
                    return 1f;
                }
                return 0.66f;
            }
        };
        // Caps the pager height at 0.7 of the screen width minus 100 dp. With 1080 px and 300 px
        // for the margin this is (1080 - 300) * 0.7 = 546 px, just above the 520 px photo squares
        // built by SimplePhotoViewHolder.
        photosViewPagerVH.getViewPager().setMaxHeight((int) ((getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 100)) * 0.7));

        // Name, state and story are the required fields; the title is not. The list is cleared
        // first so it holds exactly these three views.
        requiredTextViews.clear();
        requiredTextViews.addAll(Arrays.asList(nameView, stateView, descView));

        // Each edit in a required field reruns refreshButton, so the submit button's enabled state
        // follows the form.
        for(TextView tv : requiredTextViews) {
            tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshButton();
                }
            });
        }
        // The array is stored on the view itself because the state click handler only opens the
        // wheel when the view's tag is an array.
        states = getResources().getStringArray(R.array.united_states);
        stateView.setTag(states);
        unitedStatesMap = TrusperUtils.getUnitedStatesMap(getContext());

        // The tag key goes into the checkbox's view tag and is used when restoring a card and when
        // submitting. The label becomes the text, which checkPrescriptions matches against product
        // names.
        Map<String, String> tags = CardData.getFixedTreatmentTags();
        tagBoxes.clear();
        for (String key : tags.keySet()) {
            String tag = tags.get(key);
            CheckBox box = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.layout_musely_work_treatment_tag_item, null);
            box.setText(tag);
            box.setTag(key);
            box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                refreshButton();
            });
            // Each tag gets 10 dp of space above and to its right.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 10);
            tagBoxes.add(box);
            treatmentsLayout.addView(box, layoutParams);
        }

        // Shown by checkPrescriptions when the user has no prescriptions. Its button opens the
        // purchase flow and closes this screen.
        notBoughtPopup = new CustomCoverPopupView(getContext());
        notBoughtPopup.setTitle("Looks Like You Haven't Purchased Any FaceRx!");
        notBoughtPopup.setDescription("This contest is only eligible for existing FaceRx Patients");
        notBoughtPopup.descView.setGravity(Gravity.LEFT);
        notBoughtPopup.setButton(1, "Shop FaceRx", v -> {
            MuselyHelper.buyRxProductNew(getContext(), null, null, false, false);
            finishInstantly();
        }, true);
        // The button reads the card that setCardInfo stored in its tag. The card id is passed on
        // only when such a card is there; otherwise the bundle stays empty.
        submitSucceedPopup = new SubmissionSucceedPopup(getContext());
        submitSucceedPopup.setButton(1, "View Full Story & Share", v -> {
            Bundle bundle = new Bundle();
            if(v.getTag() instanceof CardData) {
                bundle.putLong("cardId", ((CardData) v.getTag()).getId());
            }
            IntentManager.Page.go2MuselyWorks2021Page(getContext(), bundle);
            finishInstantly();
        }, true);
        String desc = AppConfigHelper.getMuselyWorkSubmissionSucceedDesc();
        if(!TextUtils.isEmpty(desc)) {
            submitSucceedPopup.setDescription(desc);
        }
        // In debug builds the same button can instead open the voting fragment, with the card id
        // passed the same way.
        DebugTools.setViewDebug(submitSucceedPopup.button, v -> {
            Bundle bundle = new Bundle();
            if(v.getTag() instanceof CardData) {
                bundle.putLong("cardId", ((CardData) v.getTag()).getId());
            }
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyWorks2021Fragment.class, bundle, 0);
            finishInstantly();
        }, "Native vote");
        // Shown by initData when the contest end time has passed.
        endPopup = new CustomCoverPopupView(getContext());
        endPopup.setTitle("Contest entry submission has ended.");
        endPopup.setButtonText("Close");
        // Confirming clears every attached photo and video along with their upload slots.
        reUploadConfirmPopup = new SimpleMessagePopup2(getContext());
        reUploadConfirmPopup.setTitle("Re-upload");
        reUploadConfirmPopup.setDescription("Re-uploading will clear your previously uploaded photos/video, are you sure?");
        reUploadConfirmPopup.descView.setGravity(Gravity.LEFT);
        reUploadConfirmPopup.setButton(1, "Confirm", v -> {
            resetAttaches();
        }, true);
        reUploadConfirmPopup.setButton2Text("Cancel");
        submitConfirmPopup = new SimpleMessagePopup2(getContext());
        submitConfirmPopup.setTitle("Confirm Submission");
        submitConfirmPopup.setDescription(Html.fromHtml("<b>All submissions are final,</b> so please review your story before submitting!"));
        submitConfirmPopup.descView.setGravity(Gravity.LEFT);
        // Shows a blocking progress dialog, stamps this attempt with the current time, uploads the
        // media and then submits under the same stamp. The dialog is dismissed by submit's
        // request, or by checkAllUploadSucceed when an upload has failed.
        submitConfirmPopup.setButton(1, "Submit", v -> {
            TrusperUtils.showEmptyProgress(getContext(), "Submitting your story, please do not exit the app");
            long ts = System.currentTimeMillis();
            uploadTS = ts;
            //先上传媒体, 再提交;
            uploadMedias(ts, () -> submit(ts));
        }, true);
        submitConfirmPopup.setButton2Text("Take another look");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void initData() {
        // Logs the page view together with where the user came from.
        Map<String, String> map = new HashMap<>();
        map.put("From", getFromText());
        GlobalAnalytics.getInstance().log("VIEW_MUSELYWORKS_SUBMISSION_PAGE", map);
        setTitle("#MuselyWorks 2021");
        // Fallback end text. It is replaced below when a configured end time exists.
        endTimeView.setText("Ends Nov 21, 2021");
        endTimeView.setVisibility(View.VISIBLE);
        TrusperUtils.setTextViewHtml(reward_1_1, "<big>3</big> Grand Prizes");
        TrusperUtils.setTextViewHtml(reward_1_2, "<b>One Free Year of FaceRx</b>\n<small>($500 Rewards value)</small>");
        TrusperUtils.setTextViewHtml(reward_2_1, "<big>35</big> Category Prizes");
        TrusperUtils.setTextViewHtml(reward_2_2, "<b>3 Free FaceRx Refills</b>\n<small>($200 Rewards value)</small>");

        // The debug flag and an optional existing card come from the arguments. The card is
        // applied to the form before anything else runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            debug = bundle.getBoolean("debug");
            cardData = (CardData) bundle.getSerializable("CardData");
            if (cardData != null) {
                updateCardData();
            }
        }
        // A configured end time is positive. Once it has passed, the end popup covers the form and
        // the method returns, so neither the name prefill nor the prescription check runs.
        long endTime = MuselyHelper.getMuselyWorksContest2021EndTime();
        if(endTime > 0) {
            // Formats the end time, for example "Ends Nov 05, ..." in the device's default locale.
            endTimeView.setText(String.format("Ends %s", new SimpleDateFormat("MMM dd, yyyy").format(new Date(endTime))));
            if(System.currentTimeMillis() >= endTime) {
                if(endPopup != null) {
                    endPopup.show(submitContainer);
                }
                return;
            }
        }
        // The profile name is used unless it is empty or contains "GUEST" in any letter case.
        // Because this runs after updateCardData, a usable profile name replaces the name restored
        // from the card.
        String name = TrusperUtils.getUserInfo(getContext()).getFullName();
        if(!TextUtils.isEmpty(name) && !name.toUpperCase().contains("GUEST")) {
            nameView.setText(name);
        }
        // Eligibility check. Its result decides whether the not-bought popup or an existing entry
        // is shown.
        checkPrescriptions();
    }

    /**
     * Copies the restored card into the form. State, title and story are written only when they
     * are non-empty, so empty values keep what the layout shows.
     */
    protected void updateCardData() {
        if (cardData != null) {
            DebugTools.bindViewDebugData(reward_2_1, cardData);
            nameView.setText(cardData.getName());
            String state = cardData.getState();
            String title = cardData.getTitle();
            String desc = cardData.getDesc();
            if(!TextUtils.isEmpty(state)) {
                stateView.setText(state);
            }
            if(!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if(!TextUtils.isEmpty(desc)) {
                descView.setText(desc);
            }
            // Ticks every checkbox whose key is among the card's fixed tags. The tag is compared
            // through String.valueOf.
            List<String> tags = cardData.getFixedTags();
            if(tags != null && !tags.isEmpty()) {
                for (CheckBox tagBox : tagBoxes) {
                    if(tags.contains(String.valueOf(tagBox.getTag()))) {
                        tagBox.setChecked(true);
                    }
                }
            }

            // Only the first media decides the layout. A video shows the card's cover in the video
            // thumbnail. Any other kind shows the photo layout, and updateImages fills the pager
            // only if imagesPath already has entries.
            List<MediaIdentifier> mediaIdentifiers = cardData.getMedias();
            if(mediaIdentifiers != null && !mediaIdentifiers.isEmpty()) {
                MediaIdentifier mi = mediaIdentifiers.get(0);
                if(mi != null) {
                    if (Constants.MEDIACLASS_VIDEO.equals(mi.getlMediaClass())) {
                        TaImageLoader.load3(getContext(), mi.getCover(1), attachVideoView); //加载视频预览图
                        showAttachedVideoLayout();
                    } else {
                        updateImages();
                        showAttachedPhotoLayout();
                    }
                }
            }
            refreshButton();
        }
    }

    @Override
    protected void setEvent() {
        // Debug-only actions: one hides all cover popups, the other shows the attached file sizes.
        if(DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(reward_2_2, v -> {
                notBoughtPopup.closeAll();
                submitSucceedPopup.closeAll();
                endPopup.closeAll();
            }, "hide cover");
            DebugTools.setViewDebug(reUploadButton, v -> {
                long size = 0;
                String text = "";
                String paths = "";
                if(videoFile != null) {
                    // Sizes are whole megabytes by integer division, so a file of 52,428,800 bytes
                    // shows as 50MB and anything under 1 MB shows as 0MB.
                    text += String.format("Video: %dMB\n%s", videoFile.length()/1024 / 1024, videoFile.getAbsolutePath());
                }
                if(imagesPath != null && !imagesPath.isEmpty()) {
                    for (String s : imagesPath) {
                        if(!TextUtils.isEmpty(s)) {
                            File f = new File(s);
                            size += f.length();
                            paths += (s + "\n");
                        }
                    }
                    text = text + "\nPhotos: " + (size/1024/1024) + "MB\n" + paths;
                }
                TrusperUtils.showAlertDialog(text, getContext());
            }, "size");
        }
        rewardPrizesTipsView.setOnClickListener(v -> {
            rewardPrizePopup.show(v);
        });
        muselyWorksBannerView.setOnClickListener(v -> {
            IntentManager.Page.go2MuselyWorks2021Page(getContext(), null);
        });
        // A path that names an existing file becomes the video and switches to the video layout.
        // The edit bundle is cleared whatever the path was.
        SingleViewModelProviders.ofViewModel(StringListViewModel.class).getVideoLiveData().observe(this, path -> {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                videoFile = new File(path);
                showAttachedVideoLayout();
            }
            EditVideoBundle.clear();
        });
        // Reset the pending video path
        SingleViewModelProviders.ofViewModel(StringListViewModel.class).getVideoLiveData().postValue(null);
        // Touching outside the name, title and story fields hides the keyboard.
        setupHideKeyboardOnTouchListener(rootView, nameView, titleView, descView);
        addImageView.setOnClickListener(v -> {
            addImages();
        });
        addVideoView.setOnClickListener(v -> {
            addVideo();
        });
        attachVideoView.setOnClickListener(v -> {
            if (videoFile != null) {
                TrusperUtils.doPlayVideoIntent(getActivity(), videoFile.getAbsolutePath());
            }
        });
        reUploadButton.setOnClickListener(v -> {
            if(reUploadConfirmPopup != null) {
                reUploadConfirmPopup.show(v);
            }
        });

        // Opens the wheel only when the view's tag is an array and the popup exists. The popup is
        // created later in this same method, before any click can arrive. The wheel is preselected
        // with the text currently shown.
        stateView.setOnClickListener(v -> {
            if (v.getTag() != null && v.getTag().getClass().isArray() && wheelVerticalPopup != null) {
                hideSoftKeyboard();
                String[] array = (String[]) v.getTag();
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), array);
                wheelVerticalPopup.setAdapter(adapter);
                wheelVerticalPopup.showDialog(v);
                wheelVerticalPopup.setCurrentItem(((TextView) v).getText().toString());
            }
        });
        // The click handler above reads this field when it is clicked, so creating the popup after
        // setting the handler still works.
        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());
        // Done writes the picked item into the view the wheel was opened from. It then refreshes
        // the button, because the state is a required field.
        wheelVerticalPopup.setDoneListener(v -> {
            if (wheelVerticalPopup.getParentView() instanceof TextView) {
                ((TextView) wheelVerticalPopup.getParentView()).setText(wheelVerticalPopup.getCurrentItem());
            }
            wheelVerticalPopup.dismiss();
            refreshButton();
        });
        // The button only opens the confirm popup; uploading starts from that popup's Submit
        // button.
        submitButton.setOnClickListener(v -> {
            if(submitConfirmPopup != null) {
                submitConfirmPopup.show(v);
            }
        });
    }

    /**
     * Changes the existing LayoutParams in place. No layout request is made, so it must run before
     * the view is laid out, as initView does. A null view is ignored.
     */
    protected void makeViewSquare(View v) {
        if (v != null) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = layoutParams.height = (getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 110)) / 2;
        }
    }

    /**
     * Clearing medias makes the next upload start again from index 0 with no slot reused. Both
     * media areas then go back to their empty add state.
     */
    protected void resetAttaches() {
        medias.clear();
        resetAttachPhoto();
        resetAttachVideo();
    }

    /**
     * Empties the photo list, hides the pager, shows the add-photo button and its container again,
     * and hides re-upload.
     */
    protected void resetAttachPhoto() {
        imagesPath.clear();
        attachImageLayout.setVisibility(View.VISIBLE);
        photosLayout.setVisibility(View.GONE);
        addImageView.setVisibility(View.VISIBLE);
        ((ViewGroup) addImageView.getParent()).setVisibility(View.VISIBLE);
        reUploadButton.setVisibility(View.GONE);
    }

    /**
     * Drops the video, hides its thumbnail and play icon, shows the add-video button, and hides
     * re-upload.
     */
    protected void resetAttachVideo() {
        videoFile = null;
        attachVideoLayout.setVisibility(View.VISIBLE);
        attachVideoView.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        addVideoView.setVisibility(View.VISIBLE);
        reUploadButton.setVisibility(View.GONE);
    }

    /**
     * Hides the video area entirely, so only one kind of media can be attached at a time. The
     * add-photo container gives way to the pager, and the button is refreshed because attached
     * media counts toward canSubmit.
     */
    protected void showAttachedPhotoLayout() {
        attachVideoLayout.setVisibility(View.GONE);
        attachImageLayout.setVisibility(View.VISIBLE);
        photosLayout.setVisibility(View.VISIBLE);
        addImageView.setVisibility(View.GONE);
        ((ViewGroup) addImageView.getParent()).setVisibility(View.GONE);
        reUploadButton.setVisibility(View.VISIBLE);
        refreshButton();
    }

    /**
     * The thumbnail comes from the file only when the file exists. For a restored card, videoFile
     * is null and the cover was already loaded by updateCardData.
     */
    protected void showAttachedVideoLayout() {
        if (videoFile != null && videoFile.exists()) {
            TaImageLoader.load3(getContext(), videoFile.getAbsolutePath(), attachVideoView);
        }
        attachImageLayout.setVisibility(View.GONE);
        attachVideoLayout.setVisibility(View.VISIBLE);
        attachVideoView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        addVideoView.setVisibility(View.GONE);
        reUploadButton.setVisibility(View.VISIBLE);
        refreshButton();
    }

    /**
     * Returns the keys of the ticked boxes in tagBoxes order. A box whose view tag is not a String
     * is skipped.
     */
    protected List<String> getSelectedTreatmentTags() {
        List<String> tags = new ArrayList<>();
        for (CheckBox tagBox : tagBoxes) {
            if(tagBox.isChecked()) {
                Object obj = tagBox.getTag();
                if(obj instanceof String) {
                    tags.add((String) obj);
                }
            }
        }
        return tags;
    }

    /**
     * Fields that must hold non-blank text before submitting. The list is filled in initView.
     */
    protected List<TextView> requiredTextViews = new ArrayList<>();

    /**
     * Every required field must be non-blank after trimming, so a name of "  " fails. There must
     * also be at least one photo path or an existing video file, and at least one ticked tag.
     */
    protected boolean canSubmit() {
        for (TextView tv : requiredTextViews) {
            String text = tv.getText().toString().trim();
            if(TextUtils.isEmpty(text)) {
                return false;
            }
        }
        boolean hasImages = imagesPath != null && !imagesPath.isEmpty();
        boolean hasVideo = videoFile != null && videoFile.exists();
        if(!hasImages && !hasVideo) {
            return false;
        }
        List<String> tags = getSelectedTreatmentTags();
        if(tags.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Called by every form change, so the enabled state always reflects the current form.
     */
    protected void refreshButton() {
        submitButton.setEnabled(canSubmit());
    }

    /**
     * Registers the result handler under request code 3100 and then launches the photo picker with
     * that same code and the current selection.
     */
    protected void addImages() {
        ActivityResultCallback activityResultCallback = new ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Acts only on an OK result that carries a non-empty list; a cancelled or empty
                // pick leaves the photos as they were.
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 3100) {
                        if (data != null) {
                            ArrayList<String> list = (ArrayList<String>) data.getSerializableExtra("localImages");
                            if(list != null && !list.isEmpty()) {
                                // The new list replaces the old one, and medias is cleared so
                                // every photo is uploaded again under its new index.
                                imagesPath.clear();
                                imagesPath.addAll(list);
                                medias.clear();
                                updateImages();
                                showAttachedPhotoLayout();
                            }
                        }
                    }
                }
            }
        };
        addOnActivityResultCallback(3100, activityResultCallback);
        Bundle bundle = new Bundle();
        if(imagesPath != null) {
            bundle.putSerializable("localImages", imagesPath);
        }
        IntentManager.CommonFragment.launchFragmentIntent(getActivity(), MuselyWorks2021UploadPhotosFragment.class, bundle, 3100);
    }

    /**
     * An empty list leaves the pager's previous pages in place.
     */
    protected void updateImages() {
        if(imagesPath != null && !imagesPath.isEmpty()) {
            photosViewPagerVH.setData(imagesPath);
        }
    }

    /**
     * Two permission stages come before recording: the camera permission check, then a request for
     * camera, microphone and storage. Only after both does it start the capture activity. This
     * method does not handle the recording itself; videoFile is set only by the video live data
     * observer in setEvent.
     */
    protected void addVideo() {
        EditVideoBundle.normalMode = true;
        PermissionCheckUtils utils = new PermissionCheckUtils(getActivity());
        utils.setPermissionCallback(new PermissionCheckUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionManager.doWithPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionManager.SimpleCallback() {
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = new Intent(getContext(), CaptureVideoActivity.class);
                        getActivity().startActivityForResult(intent, Constants.EDIT_CAPTURE_VIDEO_WITH_DATA);
                    }
                });
            }
        });
        utils.checkPermission(PermissionCheckUtils.TAKE_CAMERA_PERMISSION);
    }

    /**
     * Shows progress and fetches the user's prescriptions. The dialog is dismissed in onFinish
     * whatever the outcome.
     */
    protected void checkPrescriptions() {
        TrusperUtils.showEmptyProgress(getContext());
        Map<String, String> query = new HashMap<>();
        // Active, inactive and expired prescriptions all count toward eligibility.
        query.put("status", "ACTIVE,INACTIVE,EXPIRED");
        long userId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
        ApiFactory.getTeashopApi(FaceRXApiService.class).getPrescriptions(String.valueOf(userId), query).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult response, Object result) {
                if (result instanceof List) {
                    // If the fragment is no longer attached, the result is ignored.
                    if(getContext() == null) {
                        return;
                    }
                    List<Prescription> list = (List<Prescription>) result;
                    // Ticks every box whose label equals a product name. If the user has "A" and
                    // there is a box labelled "A", that box is ticked; names without a box are
                    // ignored.
                    if(!tagBoxes.isEmpty() && !list.isEmpty()) {
                        List<String> tags = new ArrayList<>();
                        for (Prescription p : list) {
                            Product product = p.getProduct();
                            if (product != null) {
                                tags.add(product.getName());
                            }
                        }
                        for (CheckBox tagBox : tagBoxes) {
                            String key = tagBox.getText().toString();
                            if(tags.contains(key)) {
                                tagBox.setChecked(true);
                            }
                        }
                    }
                    // No prescriptions block the form with the not-bought popup. With at least
                    // one, getMyCard checks whether an entry already exists. A result that is not
                    // a List does neither.
                    if (list.isEmpty()) {
                        if(notBoughtPopup != null) {
                            notBoughtPopup.show(submitContainer);
                        }
                    } else {
                        getMyCard();
                    }
                }
            }

            // Calls the base onFinish before dismissing the progress dialog.
            @Override
            public void onFinish(HttpResponseResult response, Object result) {
                super.onFinish(response, result);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Looks up the user's own cards in the contest deck. If any exist, the first one is shown in
     * the success popup, which covers the form.
     */
    protected void getMyCard() {
        Map<String, String> filters = new HashMap<>();
        long myUserId = (TrusperUtils.getUserData(getContext()).getUserId());
        // The filter has the form "ct:" followed by the contest deck name.
        filters.put("fft", "ct:" + MuselyHelper.getMuselyWorksContest2021DeckName());
        filters.put("su", "0");
        ApiFactory.getTeapotApi(CardApiService.class).findCardsByOwnerPrefix(String.valueOf(myUserId), filters).enqueue(new BasicHttpResultResponseCallback(getFragment()) {

            @Override
            public void onSucceed(HttpResponseResult response, Object result) {
                super.onSucceed(response, result);
                if(result instanceof CardDataList) {
                    CardDataList cardDataList = (CardDataList) result;
                    List<CardData> list = cardDataList.getCardList();
                    DebugTools.bindViewDebugData(reward_1_1, cardDataList);
                    if(list != null && !list.isEmpty()) {
                        if(submitSucceedPopup != null) {
                            submitSucceedPopup.setCardInfo(list.get(0));
                            submitSucceedPopup.show(submitContainer);
                        }
                    }
                }
            }
        });
    }


    /**
     * Returns true only when this attempt is still current, slots exist, and every slot has
     * reported in uploadResults. A slot that has reported but still holds a path means its upload
     * failed. For example, with 3 photos, 2 uploaded and 1 failed, both sizes are 3, the third
     * slot is a String, and an alert is shown.
     */
    protected boolean checkAllUploadSucceed(long uploadTS) {
        if(medias == null || medias.size() <= 0) {
            return false;
        }
        // A stale stamp means a newer attempt has started or submit already ran.
        if(uploadTS != this.uploadTS) {
            return false;
        }
        int size = medias.size();
        // Waits until each started upload has reported; earlier callbacks return false here.
        if(uploadResults.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if(!(medias.valueAt(i) instanceof MediaIdentifier)) {
                TrusperUtils.dismissProgress();
                TrusperUtils.showAlertDialog("Upload failed. Please try again later.", getContext());
                return false;
            }
        }
        return true;
    }

    /**
     * Uploads a video if one is attached and otherwise all photos, tracking each file by its list
     * index in medias. The runnable runs once after the last pending upload succeeds, or at once
     * when no file needs uploading.
     */
    protected void uploadMedias(long timestamps, Runnable runnable) {
        boolean hasImages = imagesPath != null && !imagesPath.isEmpty();
        boolean hasVideo = videoFile != null && videoFile.exists();
        List<String> waittingUploadImages = new ArrayList<>();
        // The video wins when both are present, so photos are ignored.
        if(hasVideo) {
            waittingUploadImages.add(videoFile.getAbsolutePath());
        } else if(hasImages) {
            waittingUploadImages.addAll(this.imagesPath);
        }
        // Cleared so that only this attempt's outcomes are counted.
        uploadResults.clear();
        boolean doUpload = false;
        for (int i = 0; i < waittingUploadImages.size(); i++) {
            String imagePath = waittingUploadImages.get(i);
            // An index that already uploaded in an earlier attempt counts as done and is not sent
            // again. A retry after a partial failure therefore resends only the failed files.
            if(medias.get(i) instanceof MediaIdentifier) {
                uploadResults.put(i, 1);
                continue;
            }
            // A path that is empty or no longer exists is skipped and gets no slot.
            if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                doUpload = true;
                medias.put(i, imagePath);
                uploadMedia(i, imagePath, () -> {
                    if (checkAllUploadSucceed(timestamps)) {
                        if(runnable != null) {
                            runnable.run();
                        }
                    }
                }, timestamps);
            }
        }
        // With nothing to upload, for example when a retry finds every slot already uploaded,
        // submit runs directly.
        if(!doUpload && runnable != null) {
            runnable.run();
        }
    }

    /**
     * Does the upload on a network thread. The outcome is written into medias and uploadResults,
     * and the callback is posted to the root view so the check runs on the main thread. Nothing
     * happens when the path is empty or the file is missing.
     */
    protected void uploadMedia(final int photoIndex, String photoPath, Runnable runnable, long timestamps) {
        if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
            NetworkThreadManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MediaIdentifier mi = null;
                    // Paths ending in ".mp4", in any letter case, go through the video upload; all
                    // other paths are uploaded as image assets.
                    if (photoPath.toLowerCase().endsWith(".mp4")) {
                        long size = new File(photoPath).length() / 1024;
                        // Files of 50 MB or more are compressed first. A 60 MB file is 61440 KB,
                        // and 61440 / 1024 = 60, so it is compressed. A 49.9 MB file gives 49, so
                        // it is not.
                        if(size/1024 >= 50) {
                            String videoCompressPath = TrusperUtils.getScaleVideoFilePath(photoPath, 1000, 0);
                            FFmpegUtil.compressVideo(photoPath, videoCompressPath);
                            File videoCompressFile = new File(videoCompressPath);
                            if (videoCompressFile.exists() && videoCompressFile.length() > 0) {
                                mi = MediaService.getInstance().uploadVideo(videoCompressPath, null);
                            }
                        }
                        // Falls back to the original file when compression produced no usable file
                        // or its upload returned null.
                        if (mi == null) {
                            mi = MediaService.getInstance().uploadVideo(photoPath, null);
                        }
                    } else {
                        MediaIdentifier file = TrusperUtils.wrapImageFile(photoPath);
                        mi = MediaService.getInstance().uploadAsset(file);
                    }
                    // When the stamp has changed, the result is discarded and the callback is not
                    // run, so an old attempt cannot trigger submit.
                    if(timestamps > 0 && timestamps != uploadTS) {
                        return;
                    }
                    if (mi != null) {
                        medias.put(photoIndex, mi);
                        uploadResults.put(photoIndex, 1);
                    } else {
                        uploadResults.put(photoIndex, -1);
                    }
                    if(runnable != null) {
                        rootView.post(runnable);
                    }
                }
            });
        }
    }

    /**
     * Runs only for the current stamp and sets it to 0 straight away, so a repeated call and any
     * late upload results of this attempt are ignored. A retry starts with a fresh stamp.
     */
    protected void submit(long timestamp) {
        if(timestamp != uploadTS) {
            return;
        }
        // Builds the card JSON: "n" is the name, and "t" is a stringified object with title, state
        // and body.
        uploadTS = 0;
        JSONObject cardObject = new JSONObject();
        JSONObject requestObject = new JSONObject();
        try {
            cardObject.put("n", nameView.getText().toString());
            JSONObject story = new JSONObject();
            story.put("title", titleView.getText().toString());
            String cityAndState = stateView.getText().toString().trim();
            // State text longer than two characters is replaced by its value in unitedStatesMap
            // when one exists. Shorter text, or text with no entry, is sent unchanged.
            if(cityAndState.length() > 2) {
                String state = cityAndState.length() > 2 ? unitedStatesMap.get(cityAndState) : null;
                if(!TextUtils.isEmpty(state)) {
                    cityAndState = state;
                }
            }
            story.put("state", cityAndState);
            story.put("body", descView.getText().toString());
            cardObject.put("t", story.toString());
            // The feed tags always begin with the fixed contest tag, followed by the ticked tag
            // keys.
            JSONArray feedTags = new JSONArray();
            feedTags.put("ct:mw21");
            List<String> selectedTags = getSelectedTreatmentTags();
            if(selectedTags != null && !selectedTags.isEmpty()) {
                for (String t : selectedTags) {
                    feedTags.put(t);
                }
            }
            cardObject.put("ft", feedTags);
            cardObject.put("s", "mu");
            // Only uploaded slots are sent, in index order. "md" records the first positive asset
            // id under key "mi". Both are omitted when medias is empty.
            if (medias != null && medias.size() > 0) {
                JSONArray mediaIds = new JSONArray();
                long musleyImageAssetId = 0;
                for (int m = 0, l = medias.size(); m < l; m++) {
                    Object obj = medias.valueAt(m);
                    if (obj instanceof MediaIdentifier) {
                        MediaIdentifier mi = (MediaIdentifier) obj;
                        if(musleyImageAssetId <= 0) {
                            musleyImageAssetId = mi.getAssetID();
                        }
                        mediaIds.put(mi.toSimpleJSONObject());
                    }
                }
                cardObject.put("m", mediaIds);
                JSONArray mligs = new JSONArray();
                if(musleyImageAssetId > 0) {
                    JSONObject item = new JSONObject();
                    item.put("k", "mi");
                    item.put("v", musleyImageAssetId);
                    mligs.put(item);
                }
                cardObject.put("md", mligs);
            }
            // For an edit, the card's last updated time is sent with the request.
            if(cardData != null) {
                cardObject.put("ut", cardData.getUpdatedTime());
            }
            requestObject.put("card", cardObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException only gets its stack trace printed, and the request is still sent with
        // whatever was built up to that point.
        RequestBody rb = ApiServiceHelper.createJsonBody(requestObject.toString());
        Map<String, String> headers = new HashMap<>();
        headers.put("nv", "mw");
        Call<MarketPlaceHttpResponseResult> api = ApiFactory.getTeapotApi(CardApiService.class).createCard(rb, headers);

        // With a restored card the request modifies that card by id; otherwise it creates a new
        // one.
        if(cardData != null) {
            api = ApiFactory.getTeapotApi(CardApiService.class).ModifyCard(cardData.getId(), rb, headers);
        }
        api.enqueue(new BasicHttpResultResponseCallback(getFragment()){

            @Override
            public void onSucceed(HttpResponseResult response, Object result) {
                super.onSucceed(response, result);
                if(submitSucceedPopup != null) {
                    if(result instanceof CardData) {
                        submitSucceedPopup.setCardInfo((CardData) result);
                    }
                    submitSucceedPopup.show(submitContainer);
                }
            }

            @Override
            public void onFailed(HttpResponseResult response, Object result) {
                super.onFailed(response, result);
                // Result code 498 shows the "already submitted" message; every other failure shows
                // a generic retry message.
                if(response != null && response.resultCode == 498) {
                    TrusperUtils.showApiFailedDialog(getContext(), "You have already submitted.", response);
                } else {
                    TrusperUtils.showApiFailedDialog(getContext(), "Submit failed, please try again later.", response);
                }
            }

            // Dismisses the progress dialog that was shown when the user confirmed.
            @Override
            public void onFinish(HttpResponseResult response, Object result) {
                super.onFinish(response, result);
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Cover popup shown once an entry exists. It previews the card and passes that card to the
     * button handlers through the button's tag.
     */
    public static class SubmissionSucceedPopup extends CustomCoverPopupView {

        public View cardLayout;
        public ImageView cardImageView;
        public TextView cardTitleView;
        public TextView cardUserView;

        public SubmissionSucceedPopup(Context context) {
            super(LayoutInflater.from(context).inflate(R.layout.layout_musely_works_submission_succeed_popup, null));
        }

        @Override
        public void initView(View rootView) {
            super.initView(rootView);
            cardLayout = findViewById(R.id.card_layout);
            cardImageView = findViewById(R.id.card_image);
            cardTitleView = findViewById(R.id.card_title);
            cardUserView = findViewById(R.id.card_user);
        }

        /**
         * A null card changes nothing, and the button keeps any earlier tag. The title falls back
         * to the story text when it is empty.
         */
        public void setCardInfo(CardData cardData) {
            if(cardData != null) {
                String title = cardData.getTitle();
                cardTitleView.setText(TextUtils.isEmpty(title) ? cardData.getDesc() : title);
                cardUserView.setText("By " + cardData.getNameAndState());
                TaImageLoader.load(getContext(), cardData.getCover(), cardImageView, ImageView.ScaleType.FIT_CENTER);
                cardLayout.setVisibility(View.VISIBLE);
                // The click handlers read the card id from this tag.
                button.setTag(cardData);
            }
        }
    }

    /**
     * One pager page: a rounded square image centred in a FrameLayout.
     */
    public static class SimplePhotoViewHolder extends BasicViewHolder<String> {

        public AspectRatioRoundImageView imageView;

        public SimplePhotoViewHolder(Context context) {
            super(new FrameLayout(context));
        }

        @Override
        public void initView(View itemView) {
            fixFullWidth();
            imageView = new AspectRatioRoundImageView(getContext());
            // Aspect ratio 1 and 5 dp rounding on every corner.
            imageView.setAspectRadio(1);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int radius = TrusperUtils.dip2px(getContext(), 5);
            imageView.setRound(radius, radius);
            imageView.setRoundAll(true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.leftMargin = layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 10);
            // The side is two thirds of the screen width minus 100 dp. With 1080 px and 300 px,
            // (1080 - 300) * 2 / 3 = 520 px.
            layoutParams.width = layoutParams.height = (getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 100)) * 2 / 3;
            imageView.setLayoutParams(layoutParams);
            ((ViewGroup) itemView).addView(imageView);
        }

        /**
         * The pager passes local photo paths from imagesPath, and the image is loaded from that
         * path. An empty value leaves the previous image in place.
         */
        @Override
        public void setData(String mediaId) {
            super.setData(mediaId);
            if (!TextUtils.isEmpty(mediaId)) {
                TaImageLoader.load3(getContext(), mediaId, imageView);
            }
        }
    }

}
