/*
 * Renders the detail screen of one tip as a RecyclerView list in which every VerticalTipModel row
 * becomes one section, such as the author header, media pages, a rich-text caption, a presentation
 * web page, extra info, comments, related tips or ads. getAdvanceViewType turns each row into a
 * TYPE ordinal. createItemView builds the view for that type, and onCreateBasicViewHolder wraps it
 * in a holder whose setData fills it. The public tip, isInformationalTip and isPreview fields,
 * plus the comments list, are shared state that holders read when they are created or bound, so
 * they should be set before the list is bound. Links in captions and web views get click handling
 * chosen by the hosting activity.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.tip.TopicTipsActivity;
import com.syvemex.truspertips.activity.tip.VerticalTipDetailActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderImpl;
import com.syvemex.truspertips.adpater.CommentsRecyclerAdapter;
import com.syvemex.truspertips.adpater.delegate.vhd.ExpertTagsFlowLayoutVHD;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.MessageInfo;
import com.syvemex.truspertips.api.netbean.tip.TipTopicData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.VerticalTipModel;
import com.syvemex.truspertips.model.VerticalTipModel.TYPE;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.VideoTipFeedViewHolder;
import com.syvemex.truspertips.widget.CommentsSectionViewInVerticalTip;
import com.syvemex.truspertips.widget.custom.FacebookAdItemView;
import com.syvemex.truspertips.widget.custom.TipItemView;
import com.syvemex.truspertips.widget.custom.tip.BaseTipPageView;
import com.syvemex.truspertips.widget.custom.tip.TipImagePageView;
import com.syvemex.truspertips.widget.custom.tip.TipMMBPageView;
import com.syvemex.truspertips.widget.custom.tip.TipMultiProductPageView;
import com.syvemex.truspertips.widget.custom.tip.TipProductPageView;
import com.syvemex.truspertips.widget.custom.tip.TipVideoPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperVerticalTipAdapter extends BasicAdvancedAdapter<VerticalTipModel> {

    /**
     * The tip being displayed. Media pages, the comment section, the info row and addComment all
     * read it at bind or call time; while it is null the info row stays unfilled and addComment
     * leaves the count alone.
     */
    public MessageData tip;
    /**
     * Read only when a header holder is created, not at each bind, so changing it later affects
     * only headers created afterwards.
     */
    public boolean isInformationalTip;
    public boolean isPreview; // this tip is preview for create new tip
    /**
     * The adapter keeps this one list for its whole life and changes its contents in place; every
     * comment-section bind hands this same instance to the view.
     */
    private List<MessageData> commentsList = new ArrayList<>();

    public SuperVerticalTipAdapter(Context context, List<VerticalTipModel> data) {
        super(context, data);
    }

    /**
     * Applies the detail activity's link movement method only when the adapter is hosted by
     * VerticalTipDetailActivity; in any other host the TextView keeps its current movement method.
     */
    @Deprecated
    private void bindLinkMovement(TextView tv) {
        if (tv != null && mContext instanceof VerticalTipDetailActivity) {
            tv.setMovementMethod(((VerticalTipDetailActivity) mContext).mLinkMovementMethod);
        }
    }

    /**
     * Chooses link handling by host: the detail activity supplies its own client,
     * ProductDetailsActivity gets disableClickWebViewClient so taps on links do nothing, and any
     * other host leaves the WebView's client as it was.
     */
    private void bindWebViewClient(WebView webView) {
        if (webView != null) {
            if (mContext instanceof VerticalTipDetailActivity) {
                webView.setWebViewClient(((VerticalTipDetailActivity) mContext).mWebViewClient);
            } else if (mContext instanceof ProductDetailsActivity) {
                webView.setWebViewClient(disableClickWebViewClient);
            }
        }
    }

    @Override
    protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
        // Video feed rows return here with a dedicated holder; every other type goes through the
        // base class.
        if (TYPE.getEnum(viewType) == TYPE.TYPE_NORMAL_TIP_VIDEO) {
            return new VideoTipFeedViewHolder(createItemView(parent, viewType)) {
                @Override
                public void initView(View itemView) {
                    super.initView(itemView);
                        // Inner click handling is switched on, and a tap anywhere on the item
                        // opens the tip bound to this holder, but only once data has been bound.
                        setHandleClickInner(true);
                        itemView.setOnClickListener(v -> {
                            if (mData != null) {
                                IntentManager.Tip.view(mContext, mData, "", mContext, 0);
                            }
                        });
                }
            };
        }
        return super.onCreateAdvanceViewHolder(parent, viewType);
    }

    @Override
    protected BasicViewHolder<VerticalTipModel> onCreateBasicViewHolder(View view, int viewType) {
        // Stays null for types that need no special binding; the fallback after the switch then
        // supplies an empty holder.
        BasicViewHolder<VerticalTipModel> holder = null;

        TYPE t = TYPE.getEnum(viewType);
        switch (t) {
            case TYPE_COMMON_HEADER:
                holder = new HeaderViewHolder(view);
                // The adapter-level flags are copied into the header holder once, here at creation
                // time.
                if (isInformationalTip) {
                    ((HeaderViewHolder) holder).setInformationalTip(true);
                }
                if (isPreview) {
                    ((HeaderViewHolder) holder).setPreview(true);
                }
                break;

            case TYPE_MOVIE:
            case TYPE_BOOK:
            case TYPE_SONG:
            case TYPE_PRODUCT:
            case TYPE_MULTI_PRODUCT:
            case TYPE_PICTURE:
            case TYPE_VIDEO:
            case TYPE_YOUTUBE:
                // Every media page type shares this binding: the view from createItemView is a
                // BaseTipPageView subclass that receives the adapter-wide tip plus this row's own
                // media identifier, and then its caption text and caption web view receive the
                // host-specific link handling.
                holder = new SimpleItemViewHolder(view) {
                    @Override
                    public void setData(VerticalTipModel data) {
                        if (data != null) {
                            MediaIdentifier mi = data.getMediaIdentifier();
                            if (itemView instanceof BaseTipPageView) {
                                ((BaseTipPageView) itemView).setDataInVerticalTip(tip, mi);
                                bindLinkMovement(((BaseTipPageView) itemView).getCaptionView());
                                bindWebViewClient(((BaseTipPageView) itemView).getCaptionWebView());
                            }
                        }
                    }
                };
                break;

            case TYPE_TEXT:
                holder = new SimpleItemViewHolder(view) {
                    @Override
                    public void setData(VerticalTipModel data) {
                        if (data != null) {
                            MediaIdentifier mi = data.getMediaIdentifier();
                            if (this.itemView instanceof RichTextPageView) {
                                RichTextPageView richTextView = (RichTextPageView) this.itemView;
                                // The rich caption is rendered twice: as Spanned text in the
                                // TextView and as a full HTML page in the WebView, with the
                                // configured CSS placed before the body. A caption of "<b>Hi</b>"
                                // is loaded as the CSS followed by "<body><b>Hi</b></body>".
                                richTextView.captionView.setText(Html.fromHtml(TrusperUtils.formatHtml(mi.getRichCaption())));
                                bindLinkMovement(richTextView.captionView);
                                richTextView.webView.loadDataWithBaseURL(null,
                                        AppConfigHelper.getRichcaptionCSS() + "<body>" + mi.getRichCaption() + "</body>"//
                                        , "text/html", "utf-8", null);
                                bindWebViewClient(richTextView.webView);

                                // Only the WebView version stays visible; the TextView copy is
                                // hidden right after being filled.
                                richTextView.captionView.setVisibility(View.GONE);
                                richTextView.webView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };
                break;
            case TYPE_NORMAL_TIP:
            case TYPE_NORMAL_TIP_FB_AD:
                // Regular tips and their ad-carrying variant share a holder that turns on the base
                // class's automatic data binding.
                holder = new AutoSetViewHolder(view);
                break;
            case TYPE_NORMAL_TIP_VIDEO:
                // no need set
                break;
            case TYPE_PRESENTATION_WEBVIEW:
                holder = new SimpleItemViewHolder(view) {
                    @Override
                    public void setData(VerticalTipModel data) {
                        // For this row type extraObj carries the page URL as a String. Pages that
                        // MuselyHelper recognises get a wide viewport, overview zoom, JavaScript
                        // and DOM storage; other URLs load with the WebView's existing settings.
                        if (itemView instanceof WebView) {
                            WebView webView = (WebView) itemView;
                            String value = (String) data.extraObj;
                            WebSettings settings = webView.getSettings();
                            boolean musely = MuselyHelper.isMuselyUrl(value);
                            if (musely) {
                                settings.setUseWideViewPort(true);
                                settings.setLoadWithOverviewMode(true);
                                settings.setJavaScriptEnabled(true);
                                settings.setDomStorageEnabled(true);
                            }
                            webView.loadUrl(value);
                            bindWebViewClient(webView);
                        }
                    }
                };
                break;
            case TYPE_COMMENT_SECTION:
                holder = new SimpleItemViewHolder(view) {
                    @Override
                    public void setData(VerticalTipModel data) {
                        if (itemView instanceof CommentsSectionViewInVerticalTip) {
                            CommentsSectionViewInVerticalTip commentsView = ((CommentsSectionViewInVerticalTip) itemView);
                            // Each bind passes the current tip and the adapter's shared comments
                            // list, so comments added through addComment show up on the next
                            // rebind of this row.
                            commentsView.setTip(tip);
                            commentsView.setCommentsList(commentsList);
                        }
                    }
                };
                break;
            case TYPE_FAN_ADS:
                holder = new FANAdsViewHolder(view);
                break;
            case TYPE_PRODUCT_HEADER:
                // do nothing. use the default viewholder
                break;
            case TYPE_INFO:
                holder = new SimpleItemViewHolder(view) {
                    TextView contentView;

                    @Override
                    public void initView(View itemView) {
                        super.initView(itemView);
                        contentView = (TextView) itemView.findViewById(R.id.content);
                        bindLinkMovement(contentView);
                    }

                    @Override
                    public void setData(VerticalTipModel data) {
                        super.setData(data);
                        // With no tip or no info block the row's text is left as it was.
                        if (tip == null || tip.getmInfo() == null) {
                            return;
                        }
                        MessageInfo info = tip.getmInfo();
                        // Joins the non-empty fields in a fixed order, info text, name, email,
                        // phone, more info, putting a newline before every field except the first.
                        // With info text "Call us" and phone "123" the result is "Call us\n123";
                        // with only phone "123" it is "\n123", since the leading newline is added
                        // whenever a later field is present.
                        StringBuilder infoBuilder = new StringBuilder();
                        if (!TextUtils.isEmpty(info.getInfoStr())) {
                            infoBuilder.append(info.getInfoStr());
                        }
                        if (!TextUtils.isEmpty(info.getName())) {
                            infoBuilder.append("\n");
                            infoBuilder.append(info.getName());
                        }
                        if (!TextUtils.isEmpty(info.getEmail())) {
                            infoBuilder.append("\n");
                            infoBuilder.append(info.getEmail());
                        }
                        if (!TextUtils.isEmpty(info.getPhone())) {
                            infoBuilder.append("\n");
                            infoBuilder.append(info.getPhone());
                        }
                        if (!TextUtils.isEmpty(info.getMoreinfo())) {
                            infoBuilder.append("\n");
                            infoBuilder.append(info.getMoreinfo());
                        }

                        contentView.setText(Html.fromHtml(TrusperUtils.formatHtml(infoBuilder.toString())));
                    }
                };
                break;
            case TYPE_RELATED_TIP_HEADER:
                // do nothing. use the default viewholder
                break;

            default:
                break;
        }

        // Rows that need no binding, such as the product and related-tip headers and unknown
        // types, get a holder with empty initView and setData.
        if (holder == null) {
            holder = new SimpleItemViewHolder(view);
        }
        return holder;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {

        TYPE t = TYPE.getEnum(viewType);

        View v = null;

        switch (t) {

            case TYPE_COMMON_HEADER:
                v = LayoutInflater.from(mContext).inflate(R.layout.header_vertical_tip_detail, parent, false);
                break;
            case TYPE_MOVIE:
            case TYPE_SONG:
            case TYPE_BOOK://共用一个 页面
                v = new TipMMBPageView(mContext);
                break;
            case TYPE_PRODUCT:
                v = new TipProductPageView(mContext);
                break;
            case TYPE_MULTI_PRODUCT:
                // The multi-product page is adapted for this list: it uses its own layout, a
                // product grid adapter made for vertical tips, and a root height that wraps its
                // content instead of a fixed page height.
                v = new TipMultiProductPageView(mContext) {
                    @Override
                    protected View getContentView() {
                        return LayoutInflater.from(mContext).inflate(R.layout.layout_tip_page_multi_product_in_vertical_tip, null);
                    }

                    @Override
                    protected void initView() {
                        super.initView();
                        productAdapter = new TipProductListAdapterInVerticalTip(getContext(), productGridView);
                        productGridView.setAdapter(productAdapter);

                        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mRootView.setLayoutParams(layoutParams);
                    }

                    @Override
                    protected void bindData(MessageData data, MediaIdentifier mediaIdentifier) {
                        // The page is marked loaded before any check, so a null identifier or a
                        // short list still counts as loaded.
                        isDataLoaded = true;
                        if (mediaIdentifier == null) {
                            return;
                        }

                        List<MediaIdentifier> mediaIdentifierList = mediaIdentifier.getMediaIdentifierList();
                        // A null list or one with zero or one products returns early, leaving the
                        // grid adapter with whatever it held before.
                        if (mediaIdentifierList == null || mediaIdentifierList.size() <= 1) {
                            return;
                        }

                        // At most four products show inline. With six products the first four go
                        // to the grid and the "see entire list" layout appears; with three, all
                        // three show and that layout is hidden. subList is a view over the
                        // original list.
                        int maxProductNumberShowInMedia = 4;
                        if (mediaIdentifierList.size() > maxProductNumberShowInMedia) {
                            mediaIdentifierList = mediaIdentifierList.subList(0, maxProductNumberShowInMedia);
                            seeEntireListLayout.setVisibility(View.VISIBLE);
                        } else {
                            seeEntireListLayout.setVisibility(View.GONE);
                        }

                        productAdapter.setValue(mediaIdentifierList);
                        productAdapter.notifyDataSetChanged();
                    }
                };
                break;
            case TYPE_PICTURE:
                v = new TipImagePageView(mContext);
                break;
            // TYPE_VIDEO has no body of its own and falls through, so plain videos and YouTube
            // videos use the same page view.
            case TYPE_VIDEO:


            case TYPE_YOUTUBE:
                v = new TipVideoPageView(mContext) {
                    @Override
                    protected void initView() {
                        super.initView();

                        // square video area, as tall as the screen is wide
                        int width = mContext.getResources().getDisplayMetrics().widthPixels;
                        ViewGroup.LayoutParams params = webView.getLayoutParams();
                        // On a screen 1080 pixels wide the web view becomes 1080 pixels tall.
                        params.height = width;

                        webView.setLayoutParams(params);

                    }
                };
                break;
            case TYPE_TEXT:
                v = new RichTextPageView(mContext);
                break;
            case TYPE_NORMAL_TIP:
                v = new TipItemView(parent.getContext()) {
                    @Override
                    protected void initView() {
                        super.initView();
                        // Clicks on the item's root view are routed to this view's own onClick,
                        // which opens the tip only when data has been bound.
                        mRootView.setOnClickListener(this);
                    }

                    @Override
                    public void onClick(View v) {
                        if (v == mRootView) {
                            if (mData == null) {
                                return;
                            }
                            IntentManager.Tip.view(mContext, mData, "", mContext, null);
                        }
                    }
                };
                break;
            case TYPE_NORMAL_TIP_FB_AD:
                v = new FacebookAdItemView(parent.getContext());
                break;
            case TYPE_COMMENT_SECTION:
                v = new CommentsSectionViewInVerticalTip(mContext);
                // The comment section gets the host activity as its callback only when the
                // activity implements CommentsRecyclerAdapter.Callback; otherwise no callback is
                // set.
                if (mContext instanceof CommentsRecyclerAdapter.Callback) {
                    ((CommentsSectionViewInVerticalTip) v).setCallback(((CommentsRecyclerAdapter.Callback) mContext));
                }
                break;
            case TYPE_FAN_ADS:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vertical_tip_fan_ads, parent, false);
                break;
            case TYPE_INFO:
                v = LayoutInflater.from(mContext).inflate(R.layout.item_vertical_tip_additional_info, parent, false);
                break;
            case TYPE_RELATED_TIP_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vertical_tip_related_header, parent, false);
                break;
            case TYPE_PRODUCT_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vertical_tip_product_header, parent, false);
                break;
            case TYPE_PRESENTATION_WEBVIEW:
                // A bare WebView fills the width and wraps its height; the URL is loaded at bind
                // time, not here.
                v = new WebView(parent.getContext());
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case TYPE_NORMAL_TIP_VIDEO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tips_video_feed, parent, false);
                break;

            default:
                break;
        }

        // Any type with no view case falls back to an empty View, so this method never returns
        // null.
        if (v == null) {
            return new View(parent.getContext());
        }
        return v;
    }


    @Override
    public int getAdvanceViewType(int position) {
        // The returned value is the enum ordinal, which the create methods turn back into a TYPE.
        // A regular tip whose message data carries a native ad is reported as
        // TYPE_NORMAL_TIP_FB_AD, so it gets the ad item view instead of the plain tip view.
        VerticalTipModel model = data.get(position);
        TYPE type = model.getPageType();
        if (type == TYPE.TYPE_NORMAL_TIP
                && model.getMessageData() != null
                && model.getMessageData().getNativeAd() != null
                ) {
            type = TYPE.TYPE_NORMAL_TIP_FB_AD;
        }
        return type.ordinal();
    }

    public List<MessageData> getCommentsList() {
        return commentsList;
    }

    /**
     * A null or empty list is ignored and the earlier comments stay; a non-empty list replaces the
     * contents of the shared list.
     */
    public void setComments(List<MessageData> comments) {
        if (comments != null && comments.size() > 0) {
            commentsList.clear();
            commentsList.addAll(comments);
        }
    }

    /**
     * The new comment goes to the top of the list, and the tip's comment count grows by one, for
     * example from 5 to 6, only when a tip is set. A null comment changes nothing.
     */
    public void addComment(MessageData myComment) {
        if (myComment != null) {
            commentsList.add(0, myComment);
            if (tip != null) {
                tip.setCommentsNumber(tip.getCommentsNumber() + 1);
            }
        }
    }

    //------------------------------------- simpler ViewHolder start---------------------------------

    public static class SimpleItemViewHolder extends BasicViewHolder<VerticalTipModel> {
        public SimpleItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty by design: this class is both the fallback holder and the base for the anonymous
         * holders above, which override only what they need.
         */
        @Override
        public void initView(View rootView) {
        }

        @Override
        public void setData(VerticalTipModel data) {
        }
    }

    public static class AutoSetViewHolder extends BasicViewHolderImpl<VerticalTipModel> {
        /**
         * Turns on the base class's automatic binding; this subclass adds no binding code of its
         * own.
         */
        public AutoSetViewHolder(View itemView) {
            super(itemView);
            autoSetDataInView = true;
        }
    }

    /**
     * Stacks a caption TextView over a WebView in a vertical layout. The WebView starts hidden,
     * and the TYPE_TEXT binding later hides the TextView and shows the WebView.
     */
    private static class RichTextPageView extends LinearLayout {
        public TextView captionView;
        public WebView webView;

        public RichTextPageView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            captionView = new TextView(context);
            captionView.setGravity(Gravity.CENTER);
            captionView.setTextSize(13);
            captionView.setTextColor(context.getResources().getColor(R.color.txt_black));
            captionView.setBackgroundColor(context.getResources().getColor(R.color.white));
            // If dip2px turns 10 into p pixels, horizontal padding is p, vertical padding p/2 and
            // minimum height 4p; for p = 20 that gives 10-pixel vertical padding and an 80-pixel
            // minimum height.
            int padding = TrusperUtils.dip2px(context, 10);
            int paddingH = padding;
            int paddingV = padding / 2;
            captionView.setMinHeight(padding * 4);
            captionView.setPadding(paddingH, paddingV, paddingH, paddingV);
            captionView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            webView = new WebView(context);
            webView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            webView.setVisibility(GONE);

            // setWebContentsDebuggingEnabled is static and exists only from KitKat, so the version
            // check guards the call, and once it runs it affects every WebView in the app process.
            if (DebugTools.shouldShowDebugTool() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            addView(captionView);
            addView(webView);
        }
    }
    //------------------------------------- simpler ViewHolder end---------------------------------

    /**
     * header
     */
    public static class HeaderViewHolder extends BasicViewHolder<VerticalTipModel> {
        private ImageView userHeader;
        private TextView userName;
        private TextView userRelationShip;
        private TextView tipWhoCanSee;
        private TextView tipTitle;
        private TextView tipTopic;
        private TextView tipCreateTime;
        private View topicTimeLayout;
        private View topicLayout;
        private TextView userOccupation;
        private View expertLayout;
        private TextView userDescView;
        private View expertTagsLayout;
        private ExpertTagsFlowLayoutVHD.ExpertTagsFlowLayoutViewHolder expertTagsVH;
        private View disclaimerLayout;
        private TextView disclaimerView;
        /**
         * Both flags are set by the adapter right after construction and read in setData, where
         * they only ever hide views.
         */
        private boolean isInformationalTip;
        private boolean isPreview;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            // When the detail activity hides its top image, the header is pushed down by 50 dp.
            // The cast assumes the list uses a GridLayoutManager.
            if (mContext instanceof VerticalTipDetailActivity) {
                if (!((VerticalTipDetailActivity) mContext).getTopImageVisibility()) {
                    GridLayoutManager.LayoutParams itemViewParams = (GridLayoutManager.LayoutParams) rootView.getLayoutParams();
                    itemViewParams.topMargin = TrusperUtils.dip2px(mContext, 50);
                    rootView.setLayoutParams(itemViewParams);
                }
            }
            userHeader = (ImageView) rootView.findViewById(R.id.user_avatar);
            userName = (TextView) rootView.findViewById(R.id.user_name);
            userRelationShip = (TextView) rootView.findViewById(R.id.user_relationship);
            tipWhoCanSee = (TextView) rootView.findViewById(R.id.tip_who_can_see);
            tipTitle = (TextView) rootView.findViewById(R.id.tip_title);
            tipTopic = (TextView) rootView.findViewById(R.id.tip_topic);
            tipCreateTime = (TextView) rootView.findViewById(R.id.tip_create_time);
            topicTimeLayout = rootView.findViewById(R.id.topic_time_layout);
            topicLayout = rootView.findViewById(R.id.topic_layout);

            userOccupation = (TextView) findViewById(R.id.user_occupation);
            expertLayout = findViewById(R.id.expert_layout);
            userDescView = (TextView) findViewById(R.id.user_desc);

            expertTagsLayout = findViewById(R.id.expert_tags);
            expertTagsVH = new ExpertTagsFlowLayoutVHD.ExpertTagsFlowLayoutViewHolder(expertTagsLayout);
            disclaimerLayout = findViewById(R.id.disclaimer_layout);
            disclaimerView = (TextView) findViewById(R.id.disclaimer);
        }

        public void setInformationalTip(boolean isInformationalTip) {
            this.isInformationalTip = isInformationalTip;
        }

        public void setPreview(boolean isPreview) {
            this.isPreview = isPreview;
        }

        @Override
        public void setData(VerticalTipModel data) {
            // Nothing is bound when the row has no message data; the author's user data is then
            // used without a null check.
            MessageData messageData = data.getMessageData();
            if (null != messageData) {
                final UserData userData = messageData.getUserData();
                userName.setText(userData.getFullName());
                if (userData.getMediaIdentifier() != null) {
                    TaImageLoader.load(mContext, userData.getMediaIdentifier().getThumbnailURL(), userHeader, ImageView.ScaleType.CENTER_CROP);
                }

                String disclaimer = messageData.getDisclaimer();
                if (!TextUtils.isEmpty(disclaimer)) {
                    disclaimerView.setText(disclaimer);
                    disclaimerLayout.setVisibility(View.VISIBLE);
                } else {
                    disclaimerLayout.setVisibility(View.GONE);
                }

                // The author is compared with the signed-in user by id. The owner sees the tip's
                // visibility label, hidden when empty, and no follow button; anyone else sees the
                // follow button and no visibility label.
                if (TrusperUtils.getUserData(mContext).getUserId() == userData.getUserId()) {
                    //my
                    userRelationShip.setVisibility(View.GONE);
                    tipWhoCanSee.setVisibility(View.VISIBLE);

                    String visibilityValue = messageData.getVisibility();
                    if (!TextUtils.isEmpty(visibilityValue)) {
                        tipWhoCanSee.setText(visibilityValue);
                    } else {
                        tipWhoCanSee.setVisibility(View.GONE);
                    }

                } else {
                    //user
                    userRelationShip.setVisibility(View.VISIBLE);
                    tipWhoCanSee.setVisibility(View.GONE);

                    if (userData.getFollowStatus() != null) {
                        // Follow status "fd" or "m" gives the following style; any other non-null
                        // status shows the follow prompt with " +". A null status leaves the
                        // button's text and style unchanged.
                        if (userData.getFollowStatus().equals("fd") || userData.getFollowStatus().equals("m")) {
                            userRelationShip.setText(R.string.propile_following);
                            userRelationShip.setTextColor(mContext.getResources().getColor(R.color.txt_white));
                            userRelationShip.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_black_50));

                        } else {
                            userRelationShip.setText(mContext.getString(R.string.propile_follow) + " +");
                            userRelationShip.setTextColor(mContext.getResources().getColor(R.color.face_rx_pink));
                            userRelationShip.setBackgroundResource(R.drawable.round_3_transparent_bg_face_pink_stroke);
                        }
                    }

                }

                userHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentManager.User.viewUserProfile(mContext, userData.getUserId());
                    }
                });

                TrusperUtils.delegateClick(userName, userHeader);

                String occupation = userData.getOccupation();
                if (!TextUtils.isEmpty(occupation)) {
                    userOccupation.setText(occupation);
                    userOccupation.setVisibility(View.VISIBLE);
                } else {
                    userOccupation.setVisibility(View.GONE);
                }

                userDescView.setText(userData.getDescription());
                List<TipTopicData> tipTopics = userData.getExpertTagTopics();
                // The expert section appears only when the author has at least one expert tag
                // topic.
                if (tipTopics != null && tipTopics.size() > 0) {
                    expertTagsVH.setData(tipTopics);
                    expertLayout.setVisibility(View.VISIBLE);
                } else {
                    expertLayout.setVisibility(View.GONE);
                }

                tipTitle.setText(messageData.getTitle());
                tipTitle.setVisibility(data.hideTipTitle ? View.GONE : View.VISIBLE);
                // The topic line is built from the tip's topic plus its subcategory: topic "Food"
                // with subcategory "Baking" reads "Food > Baking", while a subcategory of "All" or
                // null leaves just "Food".
                tipTopic.setText(messageData.getDeprecated());

                if (messageData.getSubCategory() != null
                        && !"All".equals(messageData.getSubCategory())) {
                    tipTopic.append(" > " + messageData.getSubCategory());
                }

                java.util.Date crtTime = messageData.getCreatedTime();
                String createTime = TrusperUtils.countDate(crtTime);
                tipCreateTime.setText(createTime);

                // Both flags only hide views and never show them again, which matches their being
                // fixed for the life of the holder.
                if (isInformationalTip) {
                    topicTimeLayout.setVisibility(View.GONE);
                }

                if (isPreview) {
                    // show topic only
                    tipCreateTime.setVisibility(View.GONE);
                }

                topicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the topic's tip list, passing the topic id and name and marking
                        // the tip detail screen as the source.
                        Intent intent = new Intent(mContext, TopicTipsActivity.class);
                        intent.putExtra("topicId", messageData.getTopicID());
                        intent.putExtra("topicName", messageData.getDeprecated());
                        intent.putExtra("from", "Tip Detail");
                        itemView.getContext().startActivity(intent);

                    }
                });

                //关注
                userRelationShip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops when the login check intercepts the tap. Otherwise the current
                        // button text decides the action: text equal to the following string sends
                        // an unfollow request with flag 0, and this branch also logs the analytics
                        // event; any other text sends a follow request with flag 1.
                        if (MuselyHelper.loginIntercept(mContext, v, "To follow a user"))
                            return;
                        if (userRelationShip.getText().equals(mContext.getString(R.string.propile_following))) {//已关注
                            UserSafetyService usersafety = new UserSafetyService(new UnFollowHandler());
                            Map<String, String> nitem = new HashMap<>();
                            nitem.put("User ID", (userData.getUserId() + ""));
                            nitem.put("From", "User Profile");
                            GlobalAnalytics.getInstance().log("FOLLOW_USER", nitem);
                            usersafety.postFollowFriendList(userData.getUserId(), 0);
                        } else {
                            UserSafetyService usersafety = new UserSafetyService(new FollowHandler());
                            usersafety.postFollowFriendList(userData.getUserId(), 1);
                        }
                    }
                });
            }
        }

        //关注
        @SuppressWarnings("HandlerLeak")
        class FollowHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Constants.RESPONSE_SUCCESS) {

                    userRelationShip.setText(R.string.propile_following);
                    userRelationShip.setTextColor(mContext.getResources().getColor(R.color.txt_white));
                    userRelationShip.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_black_50));

                }

                TrusperUtils.dismissProgress();
            }
        }

        //取消关注 不在关注列表
        @SuppressWarnings("HandlerLeak")
        class UnFollowHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Constants.RESPONSE_SUCCESS) {

                    userRelationShip.setText(mContext.getString(R.string.propile_follow) + "+");
                    userRelationShip.setTextColor(mContext.getResources().getColor(R.color.face_rx_pink));
                    userRelationShip.setBackgroundResource(R.drawable.round_3_transparent_bg_face_pink_stroke);
                }
                TrusperUtils.dismissProgress();
            }
        }
    }

    /**
     * facebook ads
     */
    public static class FANAdsViewHolder extends BasicViewHolder<VerticalTipModel> {

        ImageView head;
        MediaView media;
        TextView content;
        TextView title;
        TextView button;
        RatingBar ratingBar;

        public FANAdsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            head = (ImageView) rootView.findViewById(R.id.facebook_head);
            media = (MediaView) rootView.findViewById(R.id.facebook_media);
            content = (TextView) rootView.findViewById(R.id.facebook_content);
            title = (TextView) rootView.findViewById(R.id.facebook_title);
            button = (TextView) rootView.findViewById(R.id.facebook_button);
            ratingBar = (RatingBar) rootView.findViewById(R.id.item_tips_facebook_extra_rating);
        }

        @Override
        public void setData(VerticalTipModel data) {
            // extraObj must hold a Facebook NativeAd. A null value, or any object that fails the
            // cast, leaves the row unbound.
            if (data == null || data.extraObj == null) {
                return;
            }

            NativeAd ad;
            try {
                ad = (NativeAd) data.extraObj;
            } catch (Exception e) {
                return;
            }

            ad.getAdIcon();

            // The rating's scale sets the star count and its value the fill; a scale of 5 with a
            // value of 4.5 shows five stars with four and a half filled. Without a rating the bar
            // is hidden.
            NativeAdBase.Rating rating = ad.getAdStarRating();
            if (rating != null) {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setNumStars((int) rating.getScale());
                ratingBar.setRating((float) rating.getValue());
            } else {
                ratingBar.setVisibility(View.GONE);
            }

            button.setText(ad.getAdCallToAction());
            title.setText(ad.getAdvertiserName());

            // The ad SDK takes over clicks and impressions for the whole item, its media view and
            // its icon view.
            ad.registerViewForInteraction(itemView, media, head);
        }
    }

    /**
     * Returning true for every request stops the WebView from navigating, so tapped links in
     * product-detail captions do not open.
     */
    private WebViewClient disableClickWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }
    };
}
