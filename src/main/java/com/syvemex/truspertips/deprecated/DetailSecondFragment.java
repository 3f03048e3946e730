/*
 * Shows one attachment of a tip, described by a MediaIdentifier, inside a host TipsDetailActivity.
 * It picks one section of the fragment_tip_detail_second layout from the item's media class and
 * media type. newInstance packs the item, the tip and an optional presentation mode into the
 * arguments; initData unpacks them, builds the adapters and calls showUI, which makes the matching
 * section visible, if any, and fills it. showUI and its helpers leave imagePath, childList,
 * productData and externalLinkList set, and the click handlers read that shared state later to
 * open product, review, browser or picture screens. The WebView used for web video follows the
 * fragment's pause, resume and stop callbacks.
 */
package com.syvemex.truspertips.deprecated;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.mp.CustomerReviewsActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.tip.PictuerBrowserActivity;
import com.syvemex.truspertips.activity.tip.ProductActivity;
import com.syvemex.truspertips.activity.tip.TipsDetailActivity;
import com.syvemex.truspertips.adpater.tip.MMBBookAdapter;
import com.syvemex.truspertips.adpater.tip.MMBMovieAdapter;
import com.syvemex.truspertips.adpater.tip.MMBMusicAdapter;
import com.syvemex.truspertips.adpater.tip.ProductBuyAdapter;
import com.syvemex.truspertips.adpater.tip.TipProductAdapter;
import com.syvemex.truspertips.api.netbean.base.AssetBookData;
import com.syvemex.truspertips.api.netbean.base.AssetMovieData;
import com.syvemex.truspertips.api.netbean.base.AssetProductData;
import com.syvemex.truspertips.api.netbean.base.AssetProductUrl;
import com.syvemex.truspertips.api.netbean.base.AssetSongData;
import com.syvemex.truspertips.api.netbean.base.CampaignMediaData;
import com.syvemex.truspertips.api.netbean.base.ExternalLink;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.appconfig.objects.CampaignPresentationMode;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.FlurryAnalytics;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.AspectRatioImageView;
import com.syvemex.truspertips.widget.dialog.BuyDialog;
import com.syvemex.truspertips.widget.dialog.MMBSongDialog;
import com.syvemex.truspertips.widget.popupWindows.WebPopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailSecondFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; every findViewById in the init methods searches it, so
     * it must be assigned before any of them runs.
     */
    private View view;
    private TextView message;

    private ImageView showView;

    private ListView itunesListView;
    private TextView itunesTypeView;

    private TextView itunesDescription;
    private TextView infoInfo;

    private LinearLayout itunesView;
    private TipProductAdapter productAdapter;
    private GridView productGridView;

    private View productInfoView;
    private TextView productNameView;
    private TextView shopNameView;
    private TextView ratingLabel;
    private TextView productPriceLabel;
    private TextView productMarketPriceLabel;
    private RatingBar productRatingBar;
    private TextView reviewsLabel;
    private TextView seeMoreView;
    private ImageView iconView;
    private TextView productInfo;
    private TextView productListInfo;

    private WebView webView;

    private TextView videoCaption;
    private TextView youtubeCaption;
    private ScrollView productListView;

    private ImageButton singleDown;
    private ImageButton videoPlay;

    private TextView singleDes;
    private RelativeLayout singleView;
    private TextView singleTitle;
    private RelativeLayout webLayout;
    private View freeShippingHints;

    /**
     * The tip this item belongs to; its message ID goes into analytics maps and intents as the
     * source of a product visit.
     */
    private MessageData messageData;

    private ImageView itunesBackground;

    private RelativeLayout rela_money;
    private TextView money;
    private TextView btn;

    /**
     * Popup created in onCreateView and reused by BtnOnClickListener to show a campaign link in
     * place.
     */
    private WebPopupWindow webwindow;

    /**
     * Read back from the arguments in initData; null when the two-argument newInstance was used.
     */
    private CampaignPresentationMode campaignPresentationMode;

    /**
     * Created once in initData; showProductValue hands it the external links, and onClick shows it
     * when there is not exactly one link.
     */
    private BuyDialog buyDialog;

    /**
     * The second overload leaves campaignPresentationMode null, and BtnOnClickListener compares
     * that field with the known modes.
     */
    public static Fragment newInstance(MediaIdentifier identifier, MessageData messageData, CampaignPresentationMode campaignPresentationMode) {
        DetailSecondFragment fragment = new DetailSecondFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("identifier", identifier);
        bundle.putSerializable("messageData", messageData);
        // Stored under the same key that initData reads back.
        bundle.putSerializable("campaignPresentationMode", campaignPresentationMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The item and its tip travel in the arguments, so they are back when the fragment is
     * re-created from saved state.
     */
    public static Fragment newInstance(MediaIdentifier identifier, MessageData messageData) {
        DetailSecondFragment fragment = new DetailSecondFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("identifier", identifier);
        bundle.putSerializable("messageData", messageData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used for the product icon in showProductImage; every other image in this fragment is loaded
     * with noOptions.
     */
    private RequestOptions options = TaImageLoader.getIntersOptions();
    private RequestOptions noOptions = TaImageLoader.getNoImageOption();

    private Button suButton;

    private ImageView suImage;

    private FrameLayout suLayout;

    private FrameLayout imageFrameLayout;

    private FrameLayout imageLayout;

    private ImageView thumbnailView;

    private View videoLayout;

    private MediaIdentifier identifier;

    private ScrollView imageScrollLayout;

    /**
     * Address of the main picture, with local paths turned into file URLs in showUI;
     * showSingleProductView and the media-list views may replace it before it is loaded.
     */
    private String imagePath;

    /**
     * Window width and height less fixed margins, computed in initData; maxHeight separately caps
     * the main picture's height.
     */
    private int width;
    private int maxHeight;
    private int height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        maxHeight = getResources().getDisplayMetrics().heightPixels
                - TrusperUtils.dip2px(getContext(),140);//留下标题高度和聊天框的高度
        view = inflater.inflate(R.layout.fragment_tip_detail_second, container, false);
        webwindow=new WebPopupWindow(getActivity());
        // Must run after view is assigned, since initView looks up every widget through that
        // field.
        initViewEvent();

        return view;
    }

    /**
     * Chrome client installed in setEvent; it ignores page titles and answers location-permission
     * prompts itself.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // 只允许本页面所加载地址的同源网页获取地理位置信息

            String pageUrl = identifier != null ? identifier.getLargeURL() : null;
            // A null origin, or no identifier or large URL, refuses access.
            boolean allow = origin != null && pageUrl != null && isSameOrigin(origin, pageUrl);
            callback.invoke(origin, allow, false);
        }
    }

    private boolean isSameOrigin(String origin, String url) {
        Uri a = Uri.parse(origin);
        Uri b = Uri.parse(url);
        return a.getScheme() != null && a.getHost() != null
                && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * Finds every widget and configures the WebView once; each section keeps the layout's default
     * visibility until showUI picks one.
     */
    @Override
    protected void initView() {
        message = (TextView) view.findViewById(R.id.detail_second_text);
        money = (TextView) view.findViewById(R.id.money);
        btn = (TextView) view.findViewById(R.id.btn);
        // The cast requires the layout to declare this view as an AspectRatioImageView; the height
        // cap comes from onCreateView.
        showView = (ImageView) view.findViewById(R.id.roundImageView1);
        ((AspectRatioImageView) showView).setImageMaxHeight(maxHeight);
        imageFrameLayout = (FrameLayout) view.findViewById(R.id.image_container);
        imageLayout = (FrameLayout) view.findViewById(R.id.imageLayout);
        imageScrollLayout = (ScrollView) view.findViewById(R.id.image_scroll_Layout);
        infoInfo = (TextView) view.findViewById(R.id.detail_only_description);
        // Lets a long caption in the text-only section scroll inside its box.
        infoInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        webView = (WebView) view.findViewById(R.id.fragment_second_webview);
        webLayout = (RelativeLayout) view.findViewById(R.id.webview_layout);
        productGridView = (GridView) view.findViewById(R.id.tip_detail_product_gridview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is on because showYouToBeView loads web video pages here; with LOAD_NO_CACHE
        // each load goes to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Every link the page follows is loaded in this same WebView; returning true stops the
        // system from handing the URL to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });

        youtubeCaption = (TextView) view.findViewById(R.id.youtube_caption);

        // Each helper only looks up widgets; nothing becomes visible until showUI chooses a
        // section.
        initProductView();
        initItunesView();
        initVideoView();

        initSuView();

    }

    private void initSuView() {
        suLayout =(FrameLayout) view.findViewById(R.id.su_layout);
        suImage =(ImageView) view.findViewById(R.id.su_image);
        suButton=(Button) view.findViewById(R.id.su_button);
    }

    private void initVideoView() {
        thumbnailView = (ImageView) view.findViewById(R.id.video_thumi);
        videoLayout = view.findViewById(R.id.fragment_tip_video);
        videoPlay = (ImageButton) view.findViewById(R.id.video_play);
        videoCaption = (TextView) view.findViewById(R.id.video_caption);


    }

    private void initItunesView() {
        itunesView = (LinearLayout) view.findViewById(R.id.tip_detail_itunes_layout);
        itunesTypeView = (TextView) view.findViewById(R.id.ituns_type);
        itunesDescription = (TextView) view.findViewById(R.id.ituns_des);
        // Hidden by default; the media-list views show it only when the item has a caption.
        itunesDescription.setVisibility(View.GONE);
        itunesListView = (ListView) view.findViewById(R.id.ituns_list);
        itunesBackground = (ImageView) view.findViewById(R.id.itunes_background);
        rela_money = (RelativeLayout) view.findViewById(R.id.rela_money);
        singleView = (RelativeLayout) view.findViewById(R.id.single_view);
        singleTitle = (TextView) view.findViewById(R.id.sigle_title);
        singleDes = (TextView) view.findViewById(R.id.sigle_time);
        singleDown = (ImageButton) view.findViewById(R.id.signle_down);
    }

    private void initProductView() {
        productInfoView = view.findViewById(R.id.tip_detail_product_info);
        productListView = (ScrollView) view.findViewById(R.id.tip_detail_product_list_layout);
        productNameView = (TextView) view.findViewById(R.id.product_name);
        shopNameView = (TextView) view.findViewById(R.id.shop_name);
        ratingLabel = (TextView) view.findViewById(R.id.rating_label);
        reviewsLabel = (TextView) view.findViewById(R.id.reviews_label);
        // The reviews label is drawn as an underlined link and routed to onClick.
        reviewsLabel.getPaint().setAntiAlias(true);//抗锯齿
        reviewsLabel.getPaint().setUnderlineText(true);//添加下划线
        reviewsLabel.setOnClickListener(this);
        productPriceLabel = (TextView) view.findViewById(R.id.product_price_label);
        productMarketPriceLabel = (TextView) view.findViewById(R.id.product_market_price_label);
        // Struck through so it reads as an old price; the marketplace path and the out-of-stock
        // path hide it.
        productMarketPriceLabel.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
        productRatingBar = (RatingBar) view.findViewById(R.id.rating_star);
        seeMoreView = (TextView) view.findViewById(R.id.see_more);
        iconView = (ImageView) view.findViewById(R.id.tip_detail_product_icon);
        productInfo = (TextView) view.findViewById(R.id.tip_detail_product_infomation);
        productListInfo = (TextView) view.findViewById(R.id.tip_detail_product_list_info);
        freeShippingHints = view.findViewById(R.id.free_shipping_hints);
    }

    @Override
    protected void initData() {
        // Arguments come from newInstance; the mode may be null.
        identifier = (MediaIdentifier) getArguments().getSerializable("identifier");
        messageData = (MessageData) getArguments().getSerializable("messageData");
        campaignPresentationMode = (CampaignPresentationMode) getArguments().getSerializable("campaignPresentationMode");
        ViewConfiguration conf = ViewConfiguration.get(getActivity());
        // Distance below which a finger lift counts as a tap in imageGestureListener.
        touchSlop = conf.getScaledTouchSlop();
        ChajiApplication application = ChajiApplication.getInstance();
        // The casts truncate: with a window 1080 pixels wide and 1920 tall at density 3.0, width
        // becomes 1080 - 60 = 1020 and height 1920 - 150 = 1770.
        width = (int) (application.windowsWidth - 20 * application.windowsDensity);
        height = (int) (application.windowsHeight - 50 * application.windowsDensity);
        buyDialog = new BuyDialog(getActivity());
        productAdapter = new TipProductAdapter(getActivity());
        // productGridView is found in initView, so that must already have run; the adapter stays
        // empty until showProductView fills it.
        productGridView.setAdapter(productAdapter);

        // Without an item every section stays in its default state.
        if (identifier != null) {
            showUI();
        }
        // Assigned after showUI, so a free-shipping check made during that showUI call sees the
        // field's value at that moment, 25 on a fresh instance.
        minSpend = AppConfigHelper.getMinSpendForFreeShipping();
    }

    /**
     * Dispatches on the pair of media class and media type in a fixed order; the first match wins
     * and only its section is made visible. Because the asset-ID check comes before the "p"/"su"
     * case, a "su" item whose asset ID is 0 shows only its caption. If no branch matches, nothing
     * is shown.
     */
    private void showUI() {
        String type = identifier.getlMediaClass();
        String picType = identifier.getlMediaType();
        imagePath = identifier.getMainURL();
        if(imagePath != null && !imagePath.startsWith("http")) {
            imagePath = "file://" + imagePath;
        }

        if ("s".equals(type) && "is".equals(picType)) {
            showMMBSongView();
        } else if ("m".equals(type) && "tm".equals(picType)) {
            showMMBMovieView();
        } else if ("b".equals(type) && "ab".equals(picType)) {
            showMMBBookView();
        } else if ("v".equals(type) && "v".equals(picType)) {
            videoLayout.setVisibility(View.VISIBLE);
            // The video section shows only a thumbnail; playback starts from videoPlay in onClick
            // with the large URL.
            TaImageLoader.load2(thumbnailView.getContext(), imagePath, thumbnailView, noOptions); // video缩略
            if (!TextUtils.isEmpty(identifier.getCaption())) {
                videoCaption.setText(identifier.getCaption());
                videoCaption.setVisibility(View.VISIBLE);
            } else {
                videoCaption.setVisibility(View.GONE);
            }

        } else if ("pr".equals(type) && ("tp".equals(picType) || "mp".equals(picType))) {

            // Product items carry their products as children; with no child list the item falls
            // back to a plain picture with its caption.
            childList = identifier.getMediaIdentifierList();
            if(childList!=null){
                showProductView();
            }else{
                imageLayout.setVisibility(View.VISIBLE);
                TaImageLoader.load2(showView.getContext(), imagePath, showView, noOptions);
                message.setText(identifier.getCaption());
            }


        } else if("p".equals(type) && identifier.isMediaTypeImage(picType)){
            showPicture();
        }else if ("v".equals(type) && "y".equals(picType)) {
            showYouToBeView();
        } else if(identifier.getAssetID() == 0){
            infoInfo.setVisibility(View.VISIBLE);
            infoInfo.setText(identifier.getCaption());
        }else if ("p".equals(type) && "su".equals(picType)) {
            suLayout.setVisibility(View.VISIBLE);
            // One listener type serves both the image and the button, so either opens the product
            // URL.
            final AssetProductUrl assetProductUrl = identifier.getAssetProductUrl();
            TaImageLoader.load2(suImage.getContext(), imagePath, suImage, noOptions);
            suImage.setOnClickListener(new ProductClick(assetProductUrl));
            suButton.setOnClickListener(new ProductClick(assetProductUrl));
        }
    }

    private void showPicture() {
        imageLayout.setVisibility(View.VISIBLE);
        TaImageLoader.load2(showView.getContext(), imagePath, showView, noOptions);
        // A campaign attachment adds a price and button bar; what the button does depends on
        // campaignPresentationMode.
        final CampaignMediaData campaignMediaData = identifier.getCampaignMediaData();
        if (campaignMediaData != null){
            rela_money.setVisibility(View.VISIBLE);
            btn.setText(campaignMediaData.getBtn());
            money.setText(campaignMediaData.getPrice());
            btn.setOnClickListener(new BtnOnClickListener(campaignMediaData));
        }else{
            rela_money.setVisibility(View.GONE);
        }
        imageScrollLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(identifier.getCaption())) {
            message.setText(identifier.getCaption());
        }else{
            // With no caption the text view is hidden instead of showing empty space.
            message.setVisibility(View.GONE);
        }
    }

    private void showYouToBeView() {
        webLayout.setVisibility(View.VISIBLE);
        webView.loadUrl(identifier.getLargeURL());
        // Marks the WebView as in use so initialiseYoutubePlayer and shutDownYoutubePlayer act on
        // it; it stays false for every other section.
        shouldShowYoutube = true;
        if (!TextUtils.isEmpty(identifier.getCaption())) {
            youtubeCaption.setText(identifier.getCaption());
            youtubeCaption.setVisibility(View.VISIBLE);
        } else {
            youtubeCaption.setVisibility(View.GONE);
        }
    }

    public boolean shouldShowYoutube = false;

    /**
     * Hook for the host: it resumes the WebView only when this item is a web video, otherwise it
     * does nothing.
     */
    public void initialiseYoutubePlayer() {
        if (shouldShowYoutube) {
            webView.onResume();
        }
    }

    /**
     * Counterpart of initialiseYoutubePlayer, pausing the WebView under the same condition.
     */
    public void shutDownYoutubePlayer() {
        if (shouldShowYoutube) {
            webView.onPause();
        }
    }

    /**
     * Loads url into the given WebView with no other handling.
     */
    public void loadurl(WebView view, String url) {
        view.loadUrl(url);
    }

    private void showMMBBookView() {
        itunesView.setVisibility(View.VISIBLE);
        itunesTypeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_book_icon, 0, 0, 0);
        itunesTypeView.setText(identifier.getName());
        if (!TextUtils.isEmpty(identifier.getCaption())) {
            itunesDescription.setVisibility(View.VISIBLE);
            itunesDescription.setText(identifier.getCaption());
        }
        // With more than one child the background switches from the item's picture to a bundled
        // drawable path; with one child or none the main picture is used.
        List<MediaIdentifier> mddList = identifier.getMediaIdentifierList();
        if (mddList != null && mddList.size() > 1) {
            imagePath = "drawable://2131230982";
        }
        TaImageLoader.load2(itunesBackground.getContext(), imagePath, itunesBackground, noOptions);

        itunesListView.setVisibility(View.VISIBLE);
        singleView.setVisibility(View.GONE);

        MMBBookAdapter mmbAdapter = new MMBBookAdapter(getActivity());
        itunesListView.setAdapter(mmbAdapter);
        // The adapter receives the child list as it is, which can be null when the item has none.
        mmbAdapter.setValue(mddList);
        mmbAdapter.notifyDataSetChanged();

    }

    private void showMMBMovieView() {
        itunesView.setVisibility(View.VISIBLE);
        itunesTypeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_movie_icon, 0, 0, 0);
        itunesTypeView.setText(identifier.getName());
        if (!TextUtils.isEmpty(identifier.getCaption())) {
            itunesDescription.setVisibility(View.VISIBLE);
            itunesDescription.setText(identifier.getCaption());
        }

        List<MediaIdentifier> mdList = identifier.getMediaIdentifierList();

        if (mdList != null && mdList.size() > 1) {
            imagePath = "drawable://2131232178";
        }

        TaImageLoader.load2(itunesBackground.getContext(), imagePath, itunesBackground, noOptions);

        itunesListView.setVisibility(View.VISIBLE);
        singleView.setVisibility(View.GONE);

        MMBMovieAdapter mmbmAdapter = new MMBMovieAdapter(getActivity());
        itunesListView.setAdapter(mmbmAdapter);
        mmbmAdapter.setValue(mdList);

        mmbmAdapter.notifyDataSetChanged();
    }

    private void showMMBSongView() {
        itunesView.setVisibility(View.VISIBLE);
        itunesTypeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tip_music_icon, 0, 0, 0);
        itunesTypeView.setText(identifier.getName());
        if (!TextUtils.isEmpty(identifier.getCaption())) {
            itunesDescription.setVisibility(View.VISIBLE);
            itunesDescription.setText(identifier.getCaption());
        }
        List<MediaIdentifier> musicList = identifier.getMediaIdentifierList();

        if (musicList != null && musicList.size() > 1) {
            imagePath = "drawable://2131232242";
        }

        TaImageLoader.load2(itunesBackground.getContext(), imagePath, itunesBackground, noOptions);
        itunesListView.setVisibility(View.VISIBLE);
        singleView.setVisibility(View.GONE);

        MMBMusicAdapter mmbAdapter = new MMBMusicAdapter(getActivity());
        itunesListView.setAdapter(mmbAdapter);
        mmbAdapter.setValue(musicList);
        mmbAdapter.notifyDataSetChanged();
    }

    private AssetProductData productData;
    private List<MediaIdentifier> childList;
    private List<ExternalLink> externalLinkList;

    /**
     * childList is non-null here, since showUI checks it. Exactly one child opens the
     * single-product card; any other size, including zero, shows the grid with the caption above
     * it.
     */
    private void showProductView() {
        if (childList.size() == 1) {
            productInfoView.setVisibility(View.VISIBLE);
            productData = childList.get(0).getAssetProductData();
            // A missing product record counts as out of stock, the same as one flagged not
            // available.
            if (productData == null || productData.isNotAvailable()) {
                showProductNotAvailable(getString(R.string.temporarily_out_of_stock));
            } else {
                showSingleProductView();
            }
        } else {
            productListView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(identifier.getCaption())) {
                productListInfo.setVisibility(View.VISIBLE);
                productListInfo.setText(identifier.getCaption());
            }
            productAdapter.setValue(childList);
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared out-of-stock styling: the message replaces the price in coral, the market price is
     * hidden and the see-more button is grayed.
     */
    private void showProductNotAvailable(CharSequence message) {
        productPriceLabel.setText(message);
        productPriceLabel.setTextColor(getResources().getColor(R.color.coral));
        productMarketPriceLabel.setVisibility(View.GONE);
        seeMoreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_mid_gray_bg));
    }

    /**
     * Order amount needed for free shipping, replaced in initData by the configured value; 0 makes
     * every price qualify.
     */
    private int minSpend = 25;

    private void showSingleProductView() {

        if (!TextUtils.isEmpty(identifier.getCaption())) {
            productInfo.setVisibility(View.VISIBLE);
            productInfo.setText(identifier.getCaption());
        }

        // Marketplace products with full product data fill the card from the product's own fields;
        // everything else goes through showProductValue.
        if ("mp".equals(productData.getTypes()) && productData.getProduct() != null) {
            Product product = productData.getProduct();
            imagePath = product.getImg();
            productNameView.setText(product.getName());
            // Seller name priority: the promoter's shop, then the product's shop, then S1 of the
            // asset data; if all are empty the label keeps its layout text.
            String promoterShopName = childList.get(0).getPromoterShopName();
            if (TextUtils.isEmpty(promoterShopName)) {
                if (!TextUtils.isEmpty(product.getShopName())) {
                    shopNameView.setText("Sold by " + product.getShopName());
                } else if (!TextUtils.isEmpty(productData.getS1())) {
                    shopNameView.setText("Sold by " + productData.getS1());
                }
            } else {
                shopNameView.setText("Sold by " + promoterShopName);
            }
            if (!product.isAvailableForPurchase()) {
                showProductNotAvailable(getText(R.string.temporarily_out_of_stock));
            } else {
                productRatingBar.setRating((float)product.getProductScore());
                if (product.getReviewsCount() > 0) {
                    ratingLabel.setText("(" + product.getReviewsCount() + ")");
                } else {
                    ratingLabel.setText("");
                }
                // Visibility follows getReviewsCount while the text uses getReviewCommentsCount;
                // counts of 0 or 1 read "0 review" or "1 review", larger ones go through
                // numConvert with "reviews".
                if (product.getReviewsCount() <= 0) {
                    reviewsLabel.setVisibility(View.GONE);
                } else {
                    reviewsLabel.setVisibility(View.VISIBLE);
                    if (product.getReviewCommentsCount() <= 1) {
                        reviewsLabel.setText(product.getReviewCommentsCount() + " review");
                    } else {
                        reviewsLabel.setText(TrusperUtils.numConvert(product.getReviewCommentsCount()) + " reviews");
                    }
                }
                // Equal low and high prices give one figure, "$" + formatPrice(12); otherwise a
                // range, "$" + formatPrice(10) + " - " + formatPrice(20), with the dollar sign
                // only on the first.
                if (product.getLowPrice() == product.getHighPrice()) {
                    productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                } else {
                    productPriceLabel.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - "
                            + TrusperUtils.formatPrice(product.getHighPrice()));
                }
                // With minSpend 25, a product whose high price is 30 shows the hint and one at 20
                // hides it; minSpend 0 shows it for every price.
                if (minSpend == 0 || product.getHighPrice() >= minSpend) {
                    freeShippingHints.setVisibility(View.VISIBLE);
                } else {
                    freeShippingHints.setVisibility(View.GONE);
                }
                productMarketPriceLabel.setVisibility(View.GONE);
            }
        } else {
            showProductValue();
        }
        // Runs for both paths, including an unavailable marketplace product, so the icon is loaded
        // whenever the single-product card is shown with data.
        showProductImage();
    }

    /**
     * Card for anything other than a marketplace product with full data: S2 is the price and S3
     * the name, the review and shipping rows are hidden, and the first child's external links
     * drive the seller label and the buy dialog.
     */
    private void showProductValue() {

        view.findViewById(R.id.review_layout).setVisibility(View.GONE);
        view.findViewById(R.id.shipping_tip_layout).setVisibility(View.GONE);

        productPriceLabel.setText(productData.getS2());
        productNameView.setText(productData.getS3());
        externalLinkList = childList.get(0).getExternalLinkList();

        if (externalLinkList != null && externalLinkList.size() > 0) {

            final ExternalLink link = externalLinkList.get(0);

            String shopName = null;

            // A marketplace record with an S1 value names the seller; otherwise the first link's
            // text name does, and an empty result falls back to "Marketplace".
            if (productData != null && productData.getS1() != null && "mp".equals(productData.getTypes())) {
                shopName = productData.getS1();
            } else {
                shopName = link.getTextName();
            }

            if (shopName == null || "".equals(shopName)) {
                shopName = "Marketplace";
            }

            shopNameView.setText("from " + shopName);

            buyDialog.setValue(externalLinkList);
        } else {
            // With no links the card shows out-of-stock and disables the icon and see-more, so
            // their clicks no longer reach onClick.
            productPriceLabel.setText(getString(R.string.temporarily_out_of_stock));
            productPriceLabel.setTextColor(getResources().getColor(R.color.coral));
            iconView.setEnabled(false);
            seeMoreView.setEnabled(false);
            seeMoreView.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_mid_gray_bg));
        }

    }

    /**
     * 获取 imageview 的wrap_content , fill_parent 属性时的实际大小
     */
    @SuppressLint("NewApi")
    private int getTargetWidth(View view) {

        // Measures the view as if wrap_content inside its parent's width, by calling onMeasure
        // reflectively with the parent's measured width as AT_MOST and an unspecified height.
        // getDeclaredMethod finds onMeasure only when the view's own class declares it; any
        // failure is swallowed and the earlier measured width is returned.
        try {
            final Method m = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
            m.setAccessible(true);
            m.invoke(view, View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
        }
        return view.getMeasuredWidth();
    }

    private void showProductImage() {
        // Null, or a string URLUtil does not accept as a URL, is replaced by the first child's
        // main URL; file URLs built in showUI are accepted as they are.
        if (!URLUtil.isValidUrl(imagePath)) {
            imagePath = identifier.getMediaIdentifierList().get(0).getMainURL();
        }
        TaImageLoader.load2(iconView.getContext(), imagePath, iconView, options);
    }

    /**
     * Grid clicks; position indexes childList, the same list given to productAdapter in
     * showProductView.
     */
    AdapterView.OnItemClickListener productListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("unchecked")
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            MediaIdentifier itm = childList.get(position);
            Intent intent = new Intent();

            AssetProductData pData = itm.getAssetProductData();
            // Items flagged not available ignore taps.
            if (pData!=null && pData.isNotAvailable()){
                return;
            }
            if (pData!=null && "mp".equals(pData.getTypes())) {

                if (TextUtils.isEmpty(pData.getS2())) {
                    return;
                }

                // A marketplace item without full product data opens only while the host is in
                // preview mode; the cast means the host must be TipsDetailActivity.
                if (pData.getProduct() == null && !((TipsDetailActivity) getActivity()).isInPreview()) {
                    return;
                }

                final Bundle bundle = new Bundle();
                bundle.putString("from", "Tip");
                bundle.putLong("fromId", messageData.getMessageID());
                bundle.putString(Constants.INTENT_PRODUCT_ID, pData.getId());
                bundle.putString(Constants.INTENT_PROMOTER_ID, itm.getPromoterId());
                intent.putExtras(bundle);

                // With product data the shared IntentManager route chooses the screen; without it
                // ProductDetailsActivity opens by product and promoter ID from the bundle already
                // attached to the intent.
                if (pData.getProduct() != null) {
                    IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, pData.getProduct(), bundle);
                } else {
                    intent.setClass(getActivity(), ProductDetailsActivity.class);
                    startActivity(intent);
                }
            } else {
                // Third-party products need at least one external link; ProductActivity receives
                // the whole item.
                if (itm.getExternalLinkList() == null || itm.getExternalLinkList().isEmpty()) {
                    return;
                }
                // 第三方产品
                intent.setClass(getActivity(), ProductActivity.class);
                intent.putExtra("info", itm);
                intent.putExtra(Constants.INTENT_TIP_ID, messageData.getMessageID());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void setEvent() {

        // onClick tells these sources apart by identity; the grid uses its own item listener.
        showView.setOnClickListener(this);
        productGridView.setOnItemClickListener(productListener);
        seeMoreView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        videoPlay.setOnClickListener(this);
        webView.setWebChromeClient(new MyWebChromeClient());

    }

    private double lastFingerDis;
    private double newFingerDis;

    /**
     * Straight-line distance between the first two pointers; pointers at (0,0) and (30,40) give
     * 50.
     */
    private double distanceBetweenFingers(MotionEvent event) {
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    private float touchSlop = 0;
    float mDownX;
    float mDownY;
    /**
     * Touch handling for a picture: a two-finger spread of more than 50 pixels, or a single touch
     * lifted within touchSlop of where it went down, opens the picture browser. It returns true,
     * so it consumes every event it receives.
     */
    View.OnTouchListener imageGestureListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getPointerCount() == 2) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_POINTER_DOWN:// 多指操作
                        if (event.getPointerCount() == 2) {
                            lastFingerDis = distanceBetweenFingers(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 2) {
                            newFingerDis = distanceBetweenFingers(event);
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        if (event.getPointerCount() == 2) {
                            // Compares the spread last seen while moving with the spread at
                            // second-finger down: 100 to 160 gives 60 and opens the browser, 100
                            // to 140 does not.
                            if (newFingerDis - lastFingerDis > 50) {//放大
                                toBrowsePicture();
                            }
                        }
                        break;
                }
            } else if (event.getPointerCount() == 1) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mDownX = event.getX();
                        mDownY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float mNewX = event.getX();
                        float mNewY = event.getY();

                        float dx = mNewX - mDownX;
                        float dy = mNewY - mDownY;

                        // With touchSlop 24, a lift 10 pixels right and 5 down counts as a tap;
                        // one 30 pixels right does not.
                        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            toBrowsePicture();
                        }
                    }
                }
            }
            return true;
        }
    };

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The reviews and video checks share one if/else, while see-more/icon and showView are
        // tested in separate ifs, so each source is matched only by identity.
        if (v == reviewsLabel) {
            if (productData != null && "mp".equals(productData.getTypes()) && productData.getProduct() != null && !TextUtils.isEmpty(productData.getId())) {
                if (getActivity() != null) {
                    // 如果是参加体验的产品，则跳转到分享赚取积分的界面
                    final Product product = productData.getProduct();
                    // Container-type products go to the sample-box screen instead of the reviews.
                    if (product != null && Product.ViewType.CONTAINER.equals(product.getViewType())) {
                        IntentManager.SampleBox.view(getActivity(), product.getId(), "", "", "Tip");
                    } else {
                        // startActivities stacks the reviews screen on top of the product details
                        // screen, so leaving the reviews returns to the details of the same
                        // product.
                        Intent[] intents;
                        intents = new Intent[]{
                                new Intent(getActivity(), ProductDetailsActivity.class),
                                new Intent(getActivity(), CustomerReviewsActivity.class)
                        };
                        intents[0].putExtra("from", "Tip");
                        if (messageData != null) {
                            intents[0].putExtra("fromId", messageData.getMessageID());
                        }
                        intents[0].putExtra(Constants.INTENT_PRODUCT_ID, productData.getId());
                        // childList.get(0) is the single product on the card, the only case in
                        // which productData gets set.
                        intents[0].putExtra(Constants.INTENT_PROMOTER_ID, childList.get(0).getPromoterId());

                        intents[1].putExtra(Constants.INTENT_PRODUCT, productData.getProduct());
                        getActivity().startActivities(intents);
                    }
                }
            }
        } else if (v == videoPlay) {
            // Hands the item's large URL to the shared video-playing helper.
            TrusperUtils.doPlayVideoIntent(getActivity(), identifier.getLargeURL());
        }
        if (v == seeMoreView || v == iconView) {
            // Marketplace products open details by ID whether or not full product data exists; the
            // rest use the external links collected in showProductValue.
            if (productData != null && "mp".equals(productData.getTypes()) && !TextUtils.isEmpty(productData.getId())) {
                Bundle data = new Bundle();
                data.putString("from", "Tip");
                if (messageData != null) {
                    data.putLong("fromId", messageData.getMessageID());
                }
                data.putString(Constants.INTENT_PRODUCT_ID, productData.getId());
                data.putString(Constants.INTENT_PROMOTER_ID, childList.get(0).getPromoterId());

                if (productData.getProduct() != null) {
                    IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, productData.getProduct(), data);
                } else {
                    Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            } else {
                // Exactly one link goes straight to the in-app web page; none or several open
                // buyDialog, which received the list in showProductValue.
                if (externalLinkList != null && externalLinkList.size() == 1) {
                    GlobalAnalytics.getInstance().log("PRODUCT_BUY_INTENT");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("weburl", externalLinkList.get(0).getExternalUrl());
                    intent.putExtra("title", "PURCHASE");
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    buyDialog.show();
                }
            }
        }
        if (v == showView) {
            toBrowsePicture();
        }

    }

    /**
     * Opens the picture browser for the whole tip taken from the host activity, starting at this
     * item's thumbnail and passing the host's launch type; the host must be TipsDetailActivity.
     */
    private void toBrowsePicture() {

        Intent i = new Intent();
        i.setClass(getActivity(), PictuerBrowserActivity.class);
        i.putExtra("medias", ((TipsDetailActivity) getActivity()).messageData);
        i.putExtra("path", identifier.getThumbnailURL());
        i.putExtra(Constants.INTENT_LAUNCH_TYPE, ((TipsDetailActivity) getActivity()).launchType);
        startActivity(i);
    }

    @Override
    public void onPause() {
        // The WebView is paused whenever the fragment pauses, regardless of shouldShowYoutube, and
        // onPause is then invoked again by name through reflection.
        webView.onPause();
        callHiddenWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView on every resume, not only for web video items.
        webView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page still loading once the fragment is stopped.
        webView.stopLoading();
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; lookup and call failures
     * are printed and ignored, and nothing happens while webView is null.
     */
    private void callHiddenWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Purchase dialog for a song child: S2 as the title, S1 as the type, its external links as the
     * choices. The dialog is built in the constructor, so the listener must be created while the
     * fragment has an activity.
     */
    class ViewClick implements View.OnClickListener {
        MMBSongDialog dialog;
        MediaIdentifier media;

        public ViewClick(MediaIdentifier media) {
            this.media = media;
            dialog = new MMBSongDialog(getActivity());
        }

        public void onClick(View v) {
            AssetSongData mdd = null;
            mdd = media.getAssetSongData();
            dialog.setTitle(mdd.getS2());
            dialog.setType(mdd.getS1());
            dialog.setProductType(ProductBuyAdapter.ProductEnum.ITUNES);
            dialog.setValue(media.getExternalLinkList());
            dialog.show();
        }
    }

    /**
     * Book variant of the same dialog, with S1 as the title and S2 as the type, the reverse of
     * songs.
     */
    class BookClick implements View.OnClickListener {
        MediaIdentifier media;
        private MMBSongDialog dialog;

        public BookClick(MediaIdentifier media) {
            this.media = media;
            dialog = new MMBSongDialog(getActivity());
        }

        @Override
        public void onClick(View v) {
            AssetBookData mdd = null;
            mdd = media.getAssetBookData();
            dialog.setTitle(mdd.getS1());
            dialog.setType(mdd.getS2());
            dialog.setProductType(ProductBuyAdapter.ProductEnum.ITUNES);
            dialog.setValue(media.getExternalLinkList());
            dialog.show();
        }

    }

    /**
     * Movie variant, using S1 and S2 the same way as BookClick.
     */
    class MovieClick implements View.OnClickListener {
        MediaIdentifier media;
        private MMBSongDialog dialog;

        public MovieClick(MediaIdentifier media) {
            this.media = media;
            dialog = new MMBSongDialog(getActivity());
        }

        @Override
        public void onClick(View v) {
            AssetMovieData mdd = null;
            mdd = media.getAssetMovieData();
            dialog.setTitle(mdd.getS1());
            dialog.setType(mdd.getS2());
            dialog.setProductType(ProductBuyAdapter.ProductEnum.ITUNES);
            dialog.setValue(media.getExternalLinkList());
            dialog.show();
        }
    }

    /**
     * Buy action for a product-URL item: logs BuyButtonClicked with the tip ID and a buy intent,
     * then opens S1 of the product URL in WebActivity; with no product URL the page gets no
     * address extra.
     */
    class ProductClick implements View.OnClickListener{

        AssetProductUrl productUrl;

        public ProductClick(AssetProductUrl productUrl){
            this.productUrl=productUrl;
        }
        @Override
        public void onClick(View v) {
            Map<String,String> productMap=new HashMap<String,String>();
            productMap.put("tipId",messageData.getMessageID()+"");
            FlurryAgent.logEvent("BuyButtonClicked", productMap);
            GlobalAnalytics.getInstance().log("PRODUCT_BUY_INTENT");
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebActivity.class);
            if(productUrl!=null)
                intent.putExtra("weburl", productUrl.getS1());
            intent.putExtra("title", "");
            intent.putExtra("type", 1);
            startActivity(intent);

        }
    }

    /**
     * Campaign button on a picture: the in-app mode shows the link in webwindow and logs two
     * events per campaign name, the external-browser mode sends a VIEW intent, and any other mode,
     * null included, does nothing.
     */
    class BtnOnClickListener implements View.OnClickListener{

        CampaignMediaData cmd;

        public BtnOnClickListener(CampaignMediaData cmd){
            this.cmd=cmd;
        }

        @Override
        public void onClick(View v) {

            String cmdLink=cmd.getLink();
            if (CampaignPresentationMode.MULTI_PRODUCT_PER_TIP.equals(campaignPresentationMode)){
                webwindow.setUrl(cmdLink);
                webwindow.setTitleStr("");
                webwindow.setType(2);
                webwindow.showDialog(view);
                // One map instance is cleared and refilled before each log call; the second
                // event's name embeds the campaign name, so "Spring" logs
                // "CampaignSpringProductClicks".
                Map<String,String> map=new HashMap<String,String>();
                for(String cn:messageData.getCampaigNames()){
                    map.clear();
                    map.put("campaignName",cn);
                    FlurryAnalytics.getInstance().log("CampaignProductClicks", map, true);
                    map.clear();
                    map.put("tipId", messageData.getMessageID() + "");
                    map.put("assetId",identifier.getAssetID()+"");
                    FlurryAnalytics.getInstance().log("Campaign"+cn+"ProductClicks", map, true);
                }
            }else if (CampaignPresentationMode.MULTI_PRODUCT_PER_TIP_EXT_BROWSER.equals(campaignPresentationMode)){
                Intent brower = new Intent("android.intent.action.VIEW", Uri.parse(cmdLink));
                // BROWSABLE limits the handlers to apps that accept links opened from a browser.
                brower.addCategory("android.intent.category.BROWSABLE");
                startActivity(brower);
            }
        }
    }

}
