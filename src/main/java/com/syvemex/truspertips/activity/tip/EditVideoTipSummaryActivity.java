/*
 * Hosts the last editing step for a video tip: it plays the edited video, shows attached products
 * in a sliding bar, and launches the clip, cover, caption and music screens. Each editing screen
 * shares its results through EditVideoBundle, which onActivityResult reads back after a RESULT_OK
 * return to refresh the path, cover or subtitles. initData fills the path and product list from
 * the launching intent first and falls back to the bundle. During playback, a subtitle progress
 * callback slides the product bar out of view while a subtitle is active and back in after the
 * last one. Finishing needs the length check and the confirm popup, then optionally publishes the
 * path to a shared view model.
 */
package com.syvemex.truspertips.activity.tip;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.BasicVideoPlayActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.CaptureVideoActivity;
import com.syvemex.truspertips.api.netbean.TaVideoAnnotation;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.exo2.TaSubtitleHelper;
import com.syvemex.truspertips.exo2.TaVideoAnnotationReader;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TaVideoHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.StringListViewModel;
import com.syvemex.truspertips.widget.ProductsSliderView;
import com.syvemex.truspertips.widget.popupWindows.AttachProductPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.EditProductPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.ProductsMentionedPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditVideoTipSummaryActivity extends BasicVideoPlayActivity implements ProductsSliderView.DisplayProductsListener{
    private ImageView addProductsButton;
    private ImageView addMusicButton;
    private ImageView editCoverImageButton;
    private ImageView addCaptionButton;
    private TextView finishEditButton;
    private ImageView cropClipsButton;
    private EditProductPopupWindow editProductPopup;
    private AttachProductPopupWindow attachProductPopup;
    /**
     * Its data is refreshed by updateSlideProduct, and it opens from displayProductPopupWindow.
     */
    private ProductsMentionedPopupWindow mentionedProductsPopup;//展示底部滚动视窗的弹出层
    private ProductsSliderView slideProduct;//产品推荐滚动视频
    private SeekBar progressBar;
    /**
     * Falls back to EditVideoBundle's list in initData when the intent has no "videoList" extra.
     */
    private ArrayList<TrimVideoBean> videoList;//会把剪切的视频通过intent传输过来
    /**
     * Kept in step with EditVideoBundle: initData writes an intent-supplied path into the bundle,
     * and the clip and music results copy the bundle's path back here.
     */
    private String videoPath = "";
    private View topToolbar;//顶部工具栏
    private View backButton;
    private SimpleMessagePopup2 confirmSavePopup;//确认保存的弹出层
    /**
     * Working list of attached products; every change made by the attach popup is written back
     * with EditVideoBundle.setProductList.
     */
    private ArrayList<Product> productList;
    /**
     * Field initializers run after the superclass constructor, so this alias holds whatever
     * annotationReader referenced at that point; later code uses both names for one reader only
     * while the base class keeps that reference.
     */
    private final TaVideoAnnotationReader subtitleData = annotationReader;

    /**
     * Request codes let onActivityResult tell which editing screen returned; the cover and caption
     * codes both start AddTipVideoCaptionActivity, and the "cover" extra is what separates them.
     */
    private final static int INTENT_REQUEST_CODE_CLIP= 1000;
    private final static int INTENT_REQUEST_CODE_COVER= 1001;
    private final static int INTENT_REQUEST_CODE_CAPTION= 1002;
    private final static int INTENT_REQUEST_CODE_MUSIC = 1003;

    /**
     * Thumbnail paths filled by TaVideoHelper.createVideoThumbFrames and passed to
     * AddTipVideoCaptionActivity as the "frameList" extra.
     */
    private ArrayList<String> frameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GlobalAnalytics.getInstance().log("EDIT_VIDEO_TIP");
        // The layout is set before super.onCreate, so any view lookup the base class makes while
        // creating, such as through the overridden getSimpleExoPlayerView or initView, finds this
        // layout's views.
        setContentView(R.layout.activity_edit_video_tip_summary);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected PlayerView getSimpleExoPlayerView() {
        simpleExoPlayerView = findViewById(R.id.player_view);
        return simpleExoPlayerView;
    }

    /**
     * Looks up the editing controls and builds the popups; the confirm popup's first button is the
     * only path to finishEdit.
     */
    protected void initView() {
        super.initView();
        topToolbar = findViewById(R.id.top_toolbar);
        backButton = findViewById(R.id.back);
        cropClipsButton = findViewById(R.id.crop_clips);
        addProductsButton = findViewById(R.id.add_products);
        editCoverImageButton = findViewById(R.id.edit_cover_image);
        addCaptionButton = findViewById(R.id.add_caption);
        addMusicButton = findViewById(R.id.add_music);
        finishEditButton = findViewById(R.id.finish_edit);
        playState = findViewById(R.id.play_state);
        playState.setVisibility(View.VISIBLE);
        editProductPopup = new EditProductPopupWindow(getContext());//编辑选择的商品
        attachProductPopup = new AttachProductPopupWindow(getContext());
        mentionedProductsPopup = new ProductsMentionedPopupWindow(getContext());
        slideProduct = findViewById(R.id.slide_product);
        coverImage = findViewById(R.id.cover_image);
        progressBar = findViewById(R.id.seek_bar);
        confirmSavePopup = new SimpleMessagePopup2(getContext());
        confirmSavePopup.setTitle("Confirm video");
        confirmSavePopup.setDescription("Please make sure you are ok with this video before continuing.");
        confirmSavePopup.descView.setGravity(Gravity.LEFT);
        // The trailing true is passed to SimpleMessagePopup2.setButton along with the handler; its
        // meaning is defined in that class.
        confirmSavePopup.setButton(1,"Confirm", view -> {
            finishEdit();
        }, true);
        confirmSavePopup.setButton2Text("Go back");
    }

    protected void setEvent() {
        super.setEvent();
        // Registers a debug hook on the back button that plays the current contentUri internally;
        // the null check skips it until a URI has been parsed.
        DebugTools.setViewDebug(backButton, v -> {
            if (contentUri != null) {
                TrusperUtils.playVideoInternal(getContext(), contentUri.toString());
            }
        }, "PlayPage");
        backButton.setOnClickListener(this);
        cropClipsButton.setOnClickListener(this);
        addProductsButton.setOnClickListener(this);
        editCoverImageButton.setOnClickListener(this);
        addCaptionButton.setOnClickListener(this);
        finishEditButton.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);
        simpleExoPlayerView.setOnClickListener(this);
        // Forwards clicks on the video surface to the player view, so a tap on the picture reaches
        // the player_view case of onClick.
        TrusperUtils.delegateClick(simpleExoPlayerView.getVideoSurfaceView(), simpleExoPlayerView);
        playState.setOnClickListener(this);
        slideProduct.setDisplayProductsListener(this);
        editProductPopup.setListener(new EditProductPopupWindow.SimpleListener() {
            @Override
            public void click(View popup) {
                // The edit popup's action button leads to the attach popup, which preselects the
                // current products.
                showAttachProductPopup();
            }

            @Override
            public void onDismiss() {
                // Dismissing the edit popup refreshes the slider, because products may have been
                // edited while it was open.
                updateSlideProduct();
            }
        });

        attachProductPopup.setListener(new EditProductPopupWindow.SimpleListener() {
            @Override
            public void click(View popup) {
                List<Product> selectedProducts = attachProductPopup.getSelectedProducts();
                List<String> selectedIds = attachProductPopup.getSelectedIds();
                attachProductPopup.dismiss();
                // Keeps only products whose ids are still selected, and an empty or null id list
                // clears everything. Example: productList [A, B] with selected ids [B, C] is
                // pruned to [B].
                if (selectedIds != null && selectedIds.size() > 0) {
                    for (Iterator<Product> it = productList.iterator(); it.hasNext(); ) {
                        Product item = it.next();
                        if (!selectedIds.contains(item.getId())) {
                            it.remove();
                        }
                    }
                } else {
                    productList.clear();
                }
                // Appends the popup's current selection after pruning, skipping any product that
                // was kept so each product appears only once in the list.
                if(selectedProducts.size()>0){
                    List<String> keptIds = new ArrayList<>();
                    for (Product item : productList) {
                        keptIds.add(item.getId());
                    }
                    for (Product item : selectedProducts) {
                        if (!keptIds.contains(item.getId())) {
                            productList.add(item);
                        }
                    }
                }
                // The pruned and merged list goes back to the bundle so later screens see the same
                // products. Continuing the example, appending the selection [B, C] skips B and
                // gives [B, C].
                EditVideoBundle.setProductList(productList);
                // An open edit popup gets the new list at once; a closed one is refreshed the next
                // time showEditProductPopup runs.
                if(editProductPopup.isShowing()){
                    editProductPopup.setData(productList);
                }
                updateSlideProduct();
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, so progress set from code (the bar is also handed
                // to TaSubtitleHelper) does not loop back into seekTo. The progress is the seek
                // position passed straight to seekTo, and onResume scales the bar to the player's
                // duration.
                if(player != null && fromUser){
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The maximum is set only once the duration is known: a zero or C.TIME_UNSET duration
        // would give a meaningless range, and the int cast holds only positive known values.
        if(player != null && player.getDuration() > 0L && player.getDuration() != C.TIME_UNSET){
            progressBar.setMax((int) player.getDuration());
        }
    }

    private void showEditProductPopup() {
        editProductPopup.setData(productList);
        editProductPopup.showDialog(backButton);
    }

    /**
     * Passes the current product ids so the popup opens with them already selected, which the
     * pruning in its click handler relies on.
     */
    private void showAttachProductPopup() {
        ArrayList<String> selectedIds = new ArrayList<>();
        for (Product item : productList) {
            selectedIds.add(item.getId());
        }
        attachProductPopup.setSelectedIds(selectedIds);
        attachProductPopup.showDialog(backButton);
    }

    /**
     * An empty list hides the slider; otherwise the mentioned-products popup and the slider both
     * receive the same list before the slider is shown.
     */
    private void updateSlideProduct() {
        if(productList.isEmpty()){
            slideProduct.setVisibility(View.GONE);
        }else{
            mentionedProductsPopup.setData(productList);
            slideProduct.setData2(productList);
            slideProduct.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initSubTitle() {
        super.initSubTitle();
        // The helper is created once and reused on later calls, and playback of subtitles starts
        // only when the bundle holds at least one subtitle.
        if(subtitleView != null){
            List<TaVideoAnnotation> subtitles = EditVideoBundle.getSubtitles();
            if (subtitleHelper == null) {
                subtitleHelper = new TaSubtitleHelper(player, subtitleView,progressBar,subtitleData);
                subtitleHelper.setProgressCallback(new TaSubtitleHelper.ProgressCallback() {
                    @Override
                    public void onProgressChanged(long currentPosition) {
                        //通过进度来控制视频识别出来的 需要展示商品的时间点
                        //subtitleIndex是当前时间点需要显示的字幕的索引
                        int subtitleIndex = subtitleData.getIndex(currentPosition);
                        List<TaVideoAnnotation> subs = subtitleData.getSubtitles();
                        // This acts only while playing, with subtitles present and the slider on
                        // screen. The equality checks on translationX mean the bar is moved only
                        // when it rests fully open (0) or fully closed (fixedTransitionX), not
                        // mid-animation.
                        if (player != null && player.getPlayWhenReady() && subs.size() > 0 && slideProduct.isShown()) {
                            if (subtitleIndex >= 0 && slideProduct.getTranslationX() == 0) {//当前有字幕且产品栏展开时，收起产品栏
                                displayProduct(false);
                            } else if (subtitleData.whetherShowedSubtitle(currentPosition,subs.size() - 1) && slideProduct.getTranslationX() == slideProduct.fixedTransitionX) {
                                //这里是已经超越了所有需要展示的字幕的索引，此时它要开始提示识别出来的产品了
                                displayProduct(true);
                            }
                        }
                    }
                });
            }
            if (subtitles != null && subtitles.size() > 0) {
                // The subtitles are sorted after being loaded and before the helper starts, so
                // index lookups by position run on ordered data.
                subtitleData.setSubtitles(subtitles);
                subtitleData.sort();
                subtitleHelper.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click builds this intent from the old extras plus the current path, but only the
        // crop case sends it; the music case starts a fresh intent without extras.
        Intent intent = copyOldIntentExtras(null);
        intent.putExtra(Constants.INTENT_VIDEO_PATH,videoPath);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.crop_clips:
                intent.setClass(getContext(), ClipVideoActivity.class);
                startActivityForResult(intent, INTENT_REQUEST_CODE_CLIP);
                break;
            case R.id.add_products:
                GlobalAnalytics.getInstance().log("EDIT_VIDEO_TIP_ADD_PRODUCT");
                // With no products the attach popup opens directly; otherwise the edit popup lists
                // the current ones.
                if (productList.isEmpty()) {
                    showAttachProductPopup();
                } else {
                    showEditProductPopup();
                }
                break;
              case R.id.edit_cover_image:
                //打开选择封面的页面
                go2AddVideoCaptionPage(true);
                break;
            case R.id.add_caption:
                go2AddVideoCaptionPage(false);
                break;
            case R.id.add_music:
                startActivityForResult(new Intent(EditVideoTipSummaryActivity.this, VideoAddMusicActivity.class), INTENT_REQUEST_CODE_MUSIC);
                break;
            case R.id.finish_edit:
                // The duration is measured on the bundle's path, not on the local videoPath, and
                // anything above 180000 gets an alert instead of the confirm popup.
                long videoDuration = TaVideoHelper.getVideoDuration(EditVideoBundle.getVideoPath());
                if (videoDuration > 180000) {
                    TrusperUtils.showAlertDialog(getContext(),
                            null,
                            getString(R.string.final_video_length_should_be_no_longer_than),
                            "Okay",
                            null);
                } else {
                    if (confirmSavePopup != null) {
                        confirmSavePopup.show(v);
                    }
                }
                break;
            case R.id.play_state:
                // The play-state icon and the player view pass different arguments (true and null)
                // to the base class's playOrPause.
                playOrPause(true);
                break;
            case R.id.player_view:
                playOrPause(null);
                break;
        }
    }

    /**
     * Runs only from the confirm popup. In normal mode the edited path is handed to the shared
     * StringListViewModel before the screen closes.
     */
    protected void finishEdit() {
        GlobalAnalytics.getInstance().log("FINISH_VIDEO_TIP");
        if (EditVideoBundle.normalMode) {
            SingleViewModelProviders.ofViewModel(StringListViewModel.class).setVideo(EditVideoBundle.getVideoPath());
        }
        finish();
    }

    @Override
    protected void initData() {
        videoList = (ArrayList<TrimVideoBean>) getIntent().getSerializableExtra("videoList");
        videoPath = getIntent().getStringExtra(Constants.INTENT_VIDEO_PATH);
        // An intent-supplied path wins and is written into the bundle; an empty one falls back to
        // the bundle's stored path.
        if(TextUtils.isEmpty(videoPath)){
            videoPath = EditVideoBundle.getVideoPath();
        }else{
            EditVideoBundle.setVideoPath(videoPath);
        }
        if(videoList == null){
            videoList = EditVideoBundle.getVideoList();
        }
        productList = EditVideoBundle.getProductList();
        if(productList == null){
            productList = new ArrayList<>();
        }
        if(!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(EditVideoBundle.getCoverImagePath())){
            String coverLink = EditVideoBundle.getCoverImagePath();
            //判斷這個連結是不是網路性質的
            if(!URLUtil.isNetworkUrl(coverLink)){
                //加上這個前綴就能從手機本機檔案裡面加載了
                coverLink = "file://" + coverLink;
            }
            //加載封面縮圖
            TaImageLoader.load(getContext() ,coverLink,coverImage);
            coverImage.setVisibility(View.VISIBLE);
        }
        editProductPopup.setData(productList);//設置已選擇的商品
        // Normal mode keeps only the clip and finish controls by hiding the product, cover,
        // caption and music buttons.
        if (EditVideoBundle.normalMode) {
            addProductsButton.setVisibility(View.GONE);
            editCoverImageButton.setVisibility(View.GONE);
            addCaptionButton.setVisibility(View.GONE);
            addMusicButton.setVisibility(View.GONE);
        }
        super.initData();
        // A failing parse is swallowed and leaves contentUri as it was, so setup still reaches
        // updateSlideProduct.
        try{
            contentUri = Uri.parse(videoPath);
        }catch (Exception e){

        }

        updateSlideProduct();//更新產品滾動軸
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored; each branch reads the results the editing
        // screen left in EditVideoBundle.
        if(resultCode == RESULT_OK) {
            String value;
            switch (requestCode) {
                //適用於每個裁切片段之後的
                case INTENT_REQUEST_CODE_CLIP:
                    value = EditVideoBundle.getVideoPath();
                    // The path and URI change only when the clip screen produced a different
                    // non-null path.
                    if(value != null && !value.equals(videoPath)){
                        videoPath = value;
                        try {
                            contentUri = Uri.parse(videoPath);
                        }catch (Exception e){

                        }
                    }
                    break;
                //封面页面动作
                case INTENT_REQUEST_CODE_COVER:
                    // The play-state icon and cover are made visible again, and the cover link is
                    // prefixed the same way as in initData.
                    if(EditVideoBundle.getCoverImagePath() != null){
                        //展示封面
                        playState.setVisibility(View.VISIBLE);
                        coverImage.setVisibility(View.VISIBLE);
                        String coverLink = EditVideoBundle.getCoverImagePath();
                        //判斷這個連結是不是網路性質的
                        if(!URLUtil.isNetworkUrl(EditVideoBundle.getCoverImagePath())){

                            coverLink = "file://" + coverLink;
                        }
                        TaImageLoader.load(getContext() ,coverLink,coverImage);
                    }
                    break;
                case INTENT_REQUEST_CODE_CAPTION:
                    // Replaces the reader's subtitles with the bundle's instead of appending, then
                    // sorts them for position lookups.
                    subtitleData.clear();
                    subtitleData.addAll(EditVideoBundle.getSubtitles());
                    subtitleData.sort();
                    break;
                case INTENT_REQUEST_CODE_MUSIC:
                    // videoPath keeps its old value if the bundle path is null, but the URI is
                    // always reparsed from the bundle; a failing parse leaves contentUri
                    // unchanged.
                    value = EditVideoBundle.getVideoPath();
                    if (value != null) {
                        videoPath = value;
                    }
                    try {
                        contentUri = Uri.parse(EditVideoBundle.getVideoPath());
                    } catch (Exception e) {
                    }
                    break;
            }
        }

    }

    @Override
    public void displayProduct(boolean isShow) {
        // Hiding always animates. Showing animates only when there is no player or helper,
        // playback is paused, or no subtitle covers the current position, so the bar never slides
        // in over an active subtitle. Both directions take 300 ms between 0 and fixedTransitionX.
        if(player == null || subtitleHelper == null || !player.getPlayWhenReady() || subtitleData.getIndex(subtitleHelper.getCurrentPosition()) < 0 || !isShow) {
            if(!isShow){
                ObjectAnimator oa = ObjectAnimator.ofFloat(slideProduct, "translationX", new float[]{0f, slideProduct.fixedTransitionX});
                oa.setDuration(300);
                oa.start();
            } else {
                ObjectAnimator oa = ObjectAnimator.ofFloat(slideProduct, "translationX", new float[]{slideProduct.fixedTransitionX, 0f});
                oa.setDuration(300);
                oa.start();
            }
        }
    }

    @Override
    public void displayProductPopupWindow() {
        mentionedProductsPopup.showDialog(backButton);
    }

    /**
     * When thumbnails must first be generated, eight frames are built into frameList behind a
     * progress dialog, and the method is called again once they are ready; otherwise it opens the
     * caption screen, in cover mode when the flag is set.
     */
    private void go2AddVideoCaptionPage(boolean isCoverImage) {
        if (TaVideoHelper.needCreateThumbFrames(videoPath)) {
            frameList.clear();
            TrusperUtils.showEmptyProgress(getContext());
            TaVideoHelper.createVideoThumbFrames(videoPath,frameList,8,0, 0, new Runnable() {
                @Override
                public void run() {
                    //缩略图生成完毕后通过handler重新打开页面
                    Message msg = Message.obtain();
                    msg.what = -1;
                    msg.obj = isCoverImage;
                    // Sending through the handler runs the follow-up call on the handler's looper,
                    // the main thread it was created on, whichever thread runs this Runnable.
                    handler.sendMessage(msg);
                    TrusperUtils.dismissProgress();
                }
            });
        } else {
            Intent intent = new Intent(getContext(), AddTipVideoCaptionActivity.class);
            intent.putExtra("frameList",frameList);
            intent.putExtra(Constants.INTENT_VIDEO_PATH, videoPath);
            int requestCode = INTENT_REQUEST_CODE_CAPTION;
            if (isCoverImage) {
                intent.putExtra("cover", true);
                requestCode = INTENT_REQUEST_CODE_COVER;
            }
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Handles only what == -1 from the thumbnail callback; a missing or non-Boolean obj falls back
     * to the caption screen rather than the cover screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TrusperUtils.dismissProgress();
            boolean isCoverImage = false;
            if(msg.what == -1){
                if(msg.obj instanceof Boolean){
                    isCoverImage = (boolean) msg.obj;
                }
                go2AddVideoCaptionPage(isCoverImage);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending thumbnail messages so a late completion cannot open a new screen after
        // this one is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Starts CaptureVideoActivity before the default back handling closes this screen; the
        // back button takes this path too.
        startActivity(new Intent(getContext(), CaptureVideoActivity.class));
        super.onBackPressed();
    }
}
