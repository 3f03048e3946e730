/*
 * Extends the tip feed adapter with the extra view types of a single-column feed: notices, a
 * featured-tips pager, native ads, a video section, topic shortcuts, product carousels and theme
 * cards. Holders are built by two factory methods. onCreateAdvanceViewHolder handles types 2, 4,
 * 10 to 14 and 24, onCreateViewHolder handles types 5, 6, 9, 15 and 18 to 23, and every other type
 * goes to the parent adapter. onBindAdvanceViewHolder switches on the advance view type, passes
 * the matching SuperTipData field to the cast holder, and logs one FEED_NOTICE_EXPOSED event
 * whenever a case filled its analytics map. The inner holders share outer state: the cached
 * featured pager adapter, the topic-row shadow flag, the fragment handed to tip views and the
 * click listener.
 */
package com.syvemex.truspertips.deprecated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.DailyGiveawayDetailActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.theme.ThemeDetailRoundActivity;
import com.syvemex.truspertips.activity.tip.TopicTipsActivity;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderForToro;
import com.syvemex.truspertips.adpater.BasicViewHolderImpl;
import com.syvemex.truspertips.adpater.ViewHolderBasic;
import com.syvemex.truspertips.adpater.marketplace.ShopTabAdapter;
import com.syvemex.truspertips.adpater.tip.BaseSuperTipAdapter;
import com.syvemex.truspertips.adpater.tip.TipFeedAdapter;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.profile.PrizeData;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.db.manager.TopicDBManager;
import com.syvemex.truspertips.model.FeedNoticeModel;
import com.syvemex.truspertips.model.Stub;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.model.TopicModel;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.AspectRatioImageView;
import com.syvemex.truspertips.widget.CustomHorizontalScrollView;
import com.syvemex.truspertips.widget.MaxHeightFrameLayout;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.FeedNoticeProductView;
import com.syvemex.truspertips.widget.custom.MPCategoryLayout;
import com.syvemex.truspertips.widget.custom.TipSummaryView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-lane tip feed adapter.
 */

public class ExploreTipsAdapter extends TipFeedAdapter {
    /**
     * Featured-tips pager adapter, built during the first type-2 bind and reused by every later
     * type-2 bind until resetAdapter sets it back to null. notifyFeaturedTips refreshes it in
     * place.
     */
    private ViewPagerAdapter pagerAdapter;
    /**
     * Read by each type-11 bind and pushed to the topic row holder, which shows or hides the
     * shadow view of every cell to match.
     */
    private boolean showShadow = false;
    /**
     * Receives notice button taps, featured page taps and the featured pager's load-more request.
     * Every call site in this adapter checks it for null, so without a listener those taps simply
     * do nothing.
     */
    private FeedNoticeClickListener feedNoticeClickListener;
    /**
     * Read only by the topic row. When this is a SubTipsSingleLaneFragment, its hasNewTip flag
     * decides whether the New Tips cell is visible.
     */
    public Fragment attachedFragment;
    /**
     * Given to each TipSummaryView when a type-10 holder is constructed. Holders created before a
     * later setFragment call keep the fragment they received.
     */
    private Fragment fragment;

    public boolean isShowShadow() {
        return showShadow;
    }

    /**
     * Stores the flag, then looks for a topic row only among the first five items and refreshes
     * just the first one found. For example, with the topic row at index 2, items 0 to 2 are
     * checked and only notifyItemChanged(2) fires. A topic row at index 5 or beyond is not
     * refreshed by this call.
     */
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        for (int i = 0; i < 5 && i < datas.size(); i++) {
            SuperTipData item = datas.get(i);
            // The check uses the item's dataType field, not the adapter's view type. The break
            // means at most one row is refreshed per call.
            if (item.dataType == 11) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setFeedNoticeClickListener(FeedNoticeClickListener listener) {
        this.feedNoticeClickListener = listener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }


    /**
     * The list goes to the parent adapter, and every bind below reads items by position through
     * the inherited datas field.
     */
    public ExploreTipsAdapter(List<SuperTipData> datas) {
        super(datas);
    }

    /**
     * Builds holders for the advance view types owned here. Layouts are inflated with attachToRoot
     * false because RecyclerView attaches item views itself. Type 12 reuses the parent's plain
     * holder with a header layout and has no case of its own in onBindAdvanceViewHolder, so its
     * binding goes through the default branch.
     */
    @Override
    protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
        BasicViewHolder viewHolder;
        if (viewType == 2) {
            // The featured holder's pager gets its adapter only at bind time, from the shared
            // pagerAdapter field.
            viewHolder = new FeatureTipItemView(LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_tips_layout, parent, false));
        } else if (viewType == 10) {
            // Type 10 has no layout file. The TipSummaryView is created in code and becomes the
            // item view itself.
            viewHolder = new SingleLaneTipItemView(new TipSummaryView(parent.getContext()));
        } else if (viewType == 11) {
            viewHolder = new SingleLaneTipTopicItemView(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_one_lane_topic, parent, false));
        } else if (viewType == 12) {
            viewHolder = new BaseSuperTipAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_one_lane_more_header, parent, false));
        } else if (viewType == 13) {
            viewHolder = new SingleLaneTipFBAdItemView(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_one_lane_fb_ad, parent, false));
        } else if (viewType == 14) {
            viewHolder = new ShopProductsByCategoryItemView(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_shop_products_by_category, parent, false));
        } else if (viewType == 4) {
            viewHolder = new NoticeToItemView(LayoutInflater.from(parent.getContext()).inflate(R.layout.customized_notice_layout, parent, false));
        } else if (viewType == 24) {
            viewHolder = new DailyGiveawayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_daily_giveaway_winner, parent, false));
        } else {
            viewHolder = super.onCreateAdvanceViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    /**
     * Second factory for the remaining feed notice types. Some types share one holder class: 18
     * and 9, 19 and 20, 21 and 23. Where the difference matters, ProductsViewHolder tells 21 and
     * 23 apart through its own getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 15) {
            viewHolder = new VideoTipsSectionViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_section_in_tip_feed, parent, false));
        } else if (viewType == 18 || viewType == 9) {
            viewHolder = new EditorialThemeViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_notice_editorial, parent, false));
        } else if (viewType == 5) {
            viewHolder = new FeedNoticeImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_notice_image, parent, false));
        } else if (viewType == 19 || viewType == 20) {
            // The brands holder and its layout id come from ShopTabAdapter, so the same row looks
            // the same in the shop tab and in this feed.
            viewHolder = new ShopTabAdapter.ShopBrandsViewHolder(LayoutInflater.from(parent.getContext()).inflate(ShopTabAdapter.ShopBrandsViewHolder.Layout_ID, parent, false));
        } else if (viewType == 21 || viewType == 23) {
            viewHolder = new ProductsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_notice_product_section, parent, false));
        } else if (viewType == 6) {
            viewHolder = new FollowUserItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_notice_fl_layout_2, parent, false));
        } else if (viewType == 22) {
            viewHolder = new BigTipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_notice_big_tip, parent, false));
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    /**
     * Views of a system notice row. The type-4 bind fills them, sends taps on clickArea to the
     * positive callback and taps on button1 to the negative one. It shows either button or
     * facebookButton, depending on whether the notice has primary button text.
     */
    static class NoticeToItemView extends BasicViewHolderImpl {
        public NoticeToItemView(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
            button = (TextView) itemView.findViewById(R.id.button);
            button1 = (TextView) itemView.findViewById(R.id.button1);
            facebookButton = itemView.findViewById(R.id.facebookButton);
            clickArea = itemView.findViewById(R.id.button_click_area);
        }

        TextView content;
        TextView button;
        TextView button1;
        View facebookButton;
        View clickArea;
    }

    /**
     * Shows the user named in a daily giveaway notice and opens the giveaway detail screen when
     * the background is tapped. The user is parsed from the notice's generic JSON string on each
     * bind. When that string is empty or fails to parse, the name and picture from the previous
     * bind stay on screen.
     */
    public static class DailyGiveawayViewHolder extends BasicViewHolder {
        View bgView;
        ImageView headImageView;
        TextView userNameView;
        TextView seePrizesView;
        FeedNoticeModel feedNoticeModel;

        public DailyGiveawayViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            bgView = rootView.findViewById(R.id.bg);
            headImageView = (ImageView) rootView.findViewById(R.id.header_img);
            userNameView = (TextView) rootView.findViewById(R.id.username);
            seePrizesView = (TextView) rootView.findViewById(R.id.see_prizes);

            // Only the background view is given this holder as its click listener. onClick
            // therefore checks for that view alone.
            bgView.setOnClickListener(this);
        }

        PrizeData prizeData;
        UserData userData;

        @Override
        public void setData(Object data) {
            super.setData(data);
            // A value that is not a FeedNoticeModel stops here, after the parent's setData has
            // run. This includes the null passed when the item has no model.
            if (!(data instanceof FeedNoticeModel)) return;

            feedNoticeModel = (FeedNoticeModel) data;
            String generic = feedNoticeModel.getGeneric();
            if (!TextUtils.isEmpty(generic)) {
                try {
                    // A JSONException from either the string parse or the UserData constructor
                    // jumps to the catch block, skipping both the name and the picture.
                    userData = new UserData(new JSONObject(generic));

                    userNameView.setText(userData.getFullName());

                    // Uses the large URL for the head image. Without a media identifier an empty
                    // string is handed to TaImageLoader.
                    String url = userData.getMediaIdentifier() != null ? userData.getMediaIdentifier().getLargeURL() : "";
                    TaImageLoader.load(itemView.getContext(), url, headImageView, ImageView.ScaleType.FIT_CENTER);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The whole notice travels as the "data" extra. This only compiles because putExtra
            // accepts FeedNoticeModel, which must therefore be Parcelable or Serializable.
            if (v == bgView && feedNoticeModel != null) {
                mContext.startActivity(new Intent(mContext, DailyGiveawayDetailActivity.class).putExtra("data", feedNoticeModel));
            }
        }
    }

    /**
     * Fills its category layout once, in the constructor, with the featured category list and the
     * source label "Feed Notice". Type 14 has no bind case here, so the content is the same at
     * every position it is bound to.
     */
    static class ShopProductsByCategoryItemView extends BasicViewHolderImpl {
        public ShopProductsByCategoryItemView(View itemView) {
            super(itemView);
            MPCategoryLayout categoryLayout = (MPCategoryLayout) itemView.findViewById(R.id.category_layout);
            if (categoryLayout != null) {
                categoryLayout.setFromText("Feed Notice");
                categoryLayout.setData(MuselyHelper.getFeaturedMPCategoryList(itemView.getContext()));
            }
        }
    }


    /**
     * Type-15 section that plays the first video tip of a list in a square player and shows the
     * tips after it as a thumbnail grid. Playback runs in the BasicViewHolderForToro parent. This
     * class sets the inherited mediaUri, names the player view in findSimpleExoPlayerView, reports
     * visibility through visibleAreaOffset, and reacts in the buffering, playing, paused and
     * completed hooks. The thumbnail covers the player while it buffers. repeatCount feeds the
     * impression event.
     */
    public static class VideoTipsSectionViewHolder extends BasicViewHolderForToro implements View.OnClickListener {
        List<ThreadData> videoTips;
        private ThreadData firstVideoTip;
        /**
         * Backing list of the grid adapter, which reads it directly. It is filled only while
         * empty, as explained in setData.
         */
        private List<ThreadData> otherVideoTips = new ArrayList<>();

        ImageView avatarImageView;
        TextView userNameView;
        TextView tipTitleView;
        TextView likeView;
        TextView commentView;
        TextView shareView;
        PlayerView videoView;
        ImageView videoImageView;
        GridView videoGridView;
        View seeMoreVideoTipsView;
        View videoContainerLayout;
        View userHeaderLayout;

        Context context;

        public VideoTipsSectionViewHolder(View rootView) {
            super(rootView);
            context = rootView.getContext();
            avatarImageView = (ImageView) rootView.findViewById(R.id.avatar_image);
            userNameView = (TextView) rootView.findViewById(R.id.user_name);
            tipTitleView = (TextView) rootView.findViewById(R.id.tip_title);
            likeView = (TextView) rootView.findViewById(R.id.like);
            commentView = (TextView) rootView.findViewById(R.id.comment);
            shareView = (TextView) rootView.findViewById(R.id.share);
            videoView = (PlayerView) rootView.findViewById(R.id.video);
            // No playback controls are shown. Resize mode FIXED_WIDTH keeps the player at the
            // container's width and adjusts its height to the video.
            videoView.setUseController(false);
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            videoImageView = (ImageView) rootView.findViewById(R.id.video_image);
            videoGridView = (GridView) rootView.findViewById(R.id.video_grid_layout);
            seeMoreVideoTipsView = rootView.findViewById(R.id.see_more_video_tips);
            videoContainerLayout = rootView.findViewById(R.id.video_layout);
            userHeaderLayout = rootView.findViewById(R.id.user_header_layout);

            //修改一下视频播放尺寸
            int width = rootView.getContext().getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = videoContainerLayout.getLayoutParams();
            layoutParams.height = width;

            // Grid cells show thumbnails only. Each binds the main URL of its tip's first media,
            // and a tip with no message data or no media leaves its cell image untouched.
            adapter = new BasicAdapter<ThreadData>(context, otherVideoTips) {

                @Override
                protected ViewHolderBasic createViewHolder(View itemView) {
                    return new ViewHolderBasic<ThreadData>(itemView) {

                        @Override
                        public void setData(ThreadData data) {
                            if (null == data) {
                                return;
                            }

                            AspectRatioImageView image = (AspectRatioImageView) itemView.findViewById(R.id.image);

                            if (null != data.getMessageData() && null != data.getMessageData().getFirstMedia()) {
                                TaImageLoader.load(mContext, data.getMessageData().getFirstMedia().getMainURL(), image, ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    };
                }

                @Override
                protected View createItemView(ViewGroup parent, int position) {
                    // Inflated with the holder's stored context. A MaxHeightFrameLayout root gets
                    // setMaxRatio(1.0f) before the grid receives it.
                    View view = LayoutInflater.from(VideoTipsSectionViewHolder.this.context).inflate(R.layout.layout_item_video_tip_grid, parent, false);

                    if (view instanceof MaxHeightFrameLayout) {
                        ((MaxHeightFrameLayout) view).setMaxRatio(1.0f);
                    }
                    return view;
                }
            };

            videoGridView.setAdapter(adapter);

            videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only positions 0 to 2 pass their tip id to the list screen. A tap at
                    // position 3 or later, or on an item that is not ThreadData, opens the list
                    // with id 0, the same as the see-more button. For example, tapping the fifth
                    // thumbnail opens the list unfiltered.
                    Object item = parent.getItemAtPosition(position);
                    long tipId = 0;
                    if ((item instanceof ThreadData) && position < 3) {
                        ThreadData threadData = (ThreadData) item;
                        tipId = threadData.getMessageData().getMessageID();
                    }
                    IntentManager.VideoTip.viewVideoTipsList(context, tipId, "");
                }
            });

            userHeaderLayout.setOnClickListener(this);
            videoContainerLayout.setOnClickListener(this);
            seeMoreVideoTipsView.setOnClickListener(this);
        }

        /**
         * Returns the same PlayerView that the constructor stored in videoView, so the parent and
         * this class drive one player view.
         */
        @Override
        protected PlayerView findSimpleExoPlayerView(final View holder) {
            return (PlayerView) holder.findViewById(R.id.video);
        }

        private BaseAdapter adapter;
        private String url;
        private int repeatCount;

        /**
         * Expects a List of ThreadData. Any other value only resets repeatCount. The first tip
         * fills the author header, the title, the three counters, the thumbnail and the media URI.
         * The cast is unchecked, so a list with another element type fails only when an element is
         * read as ThreadData.
         */
        @Override
        public void setData(Object data) {
            // Each bind starts a new count of completed plays, so an impression reports only
            // repeats of the current section.
            repeatCount = 0;
            if (data instanceof List<?>) {
                videoTips = (List<ThreadData>) data;

                if (videoTips.size() > 0) {
                    firstVideoTip = videoTips.get(0);
                    if (firstVideoTip != null && firstVideoTip.getMessageData() != null) {
                        MessageData messageData = firstVideoTip.getMessageData();
                        //显示用户信息
                        UserData userData = messageData.getUserData();
                        if (userData != null) {
                            userNameView.setText(userData.getFullName());

                            if (userData.getMediaIdentifier() != null) {
                                // Glide loads the avatar thumbnail center-cropped with a
                                // placeholder and no fade. Without a media identifier, the avatar
                                // from an earlier bind stays.
                                Glide.with(context).load(userData.getMediaIdentifier().getThumbnailURL())
                                        .centerCrop().placeholder(R.drawable.media_placeholder).dontAnimate()
                                        .into(avatarImageView);
                            }
                        }
                        //显示视频
                        MediaIdentifier mediaIdentifier = messageData.getFirstMedia();
                        if (mediaIdentifier != null) {
                            TaImageLoader.load(context, mediaIdentifier.getMainURL(), videoImageView, ImageView.ScaleType.CENTER_CROP);
                            // The large URL is used for playback, while the main URL above is used
                            // for the thumbnail. Any exception from parsing is ignored, so
                            // mediaUri keeps its previous value in that case.
                            this.url = mediaIdentifier.getLargeURL();
                            try {
                                this.mediaUri = Uri.parse(this.url);
                            } catch (Exception e) {
                            }
                        }
                        tipTitleView.setText(messageData.getTitle());
                        likeView.setText("" + TrusperUtils.numConvert(messageData.getFavoredNumber()));
                        commentView.setText("" + TrusperUtils.numConvert(messageData.getCommentsNumber()));
                        shareView.setText("" + TrusperUtils.numConvert(messageData.getSharedNumber()));

                    }

                    //显示其他的videoTips
                    if (videoTips.size() > 1 && otherVideoTips.isEmpty()) {
                        otherVideoTips.addAll(videoTips.subList(1, videoTips.size()));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Left empty because the constructor already looks up every view this holder uses.
         */
        @Override
        public void initView(View rootView) {
        }

        /**
         * Shows the thumbnail over the player while it buffers. onPlaying and onPaused hide it
         * again through hideVideoThumbImage.
         */
        @Override
        public void onBuffering() {
            super.onBuffering();

            videoImageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlaying() {
            super.onPlaying();

            hideVideoThumbImage();
        }

        @Override
        public void onPaused() {
            super.onPaused();
            hideVideoThumbImage();
        }

        /**
         * Each time the thumbnail is hidden, the inherited mute() is called first, so the video
         * runs silent when it starts playing and also on pause.
         */
        private void hideVideoThumbImage() {
            mute();
            videoImageView.setVisibility(View.GONE);
        }

        /**
         * Adds one per completed play. For example, two completions since the last bind give
         * "Repeat Count" 2 in the next impression.
         */
        @Override
        public void onCompleted() {
            super.onCompleted();
            repeatCount++;
        }

        /**
         * Returns the visible area of the player divided by the full area of the player's parent
         * view. For example, a visible rect of 1080×540 inside a 1080×1080 parent gives 0.5. It
         * returns 0 when the item view has no parent View or the rects do not meet, and 1 when the
         * player's parent has not been measured yet.
         */
        @Override
        public float visibleAreaOffset() {
            Rect container = new Rect();
            videoView.getGlobalVisibleRect(container);

            Rect parent = null;

            if (itemView.getParent() instanceof View) {
                parent = new Rect();
                ((View) itemView.getParent()).getGlobalVisibleRect(parent);
            }

            // contains is checked first. Rect.intersect, when it runs, shrinks parent to the
            // overlap, but only container's size is used afterwards.
            if (parent != null && (parent.contains(container) || parent.intersect(container))) {
                float areaContainer = container.height() * container.width();

                View videoParent = (View) videoView.getParent();
                float areaParent = videoParent.getWidth() * videoParent.getHeight();
                // A parent not yet laid out has zero area. Returning 1 avoids dividing by zero and
                // counts the item as fully visible.
                if (areaParent <= 0) {
                    return 1;
                }

                return areaContainer / areaParent;
            }

            return 0;
        }

        /**
         * A tap on the header logs VIEW_USER_PROFILE and opens the first tip's author. A tap on
         * the video area opens that tip's detail screen with source "Feed Notice". A tap on
         * see-more logs its event and opens the video tip list with id 0. Before the first bind,
         * firstVideoTip is null and the header and video taps do nothing.
         */
        @Override
        public void onClick(View v) {
            if (v == userHeaderLayout) {
                if (firstVideoTip != null) {
                    Map<String, String> map = new HashMap<>();
                    long userId = firstVideoTip.getMessageData().getUserData().getUserId();
                    map.put("User ID", "" + userId);
                    map.put("From", "Feed Notice");

                    GlobalAnalytics.getInstance().log("VIEW_USER_PROFILE", map);
                    IntentManager.User.viewUserProfile(mContext, userId);
                }
            } else if (v == videoContainerLayout) {
                if (firstVideoTip != null) {
                    IntentManager.VideoTip.viewVideoTipDetails(context, firstVideoTip.getMessageData().getMessageID(), "Feed Notice", "", null, -1);
                }
            } else if (v == seeMoreVideoTipsView) {
                GlobalAnalytics.getInstance().log("CLICK_MORE_VIDEO_TIPS_BUTTON");
                IntentManager.VideoTip.viewVideoTipsList(context, 0L, "");
            }
        }

        public void trackingImpression() {
            // Uses the player currently attached to the inherited playerView. When no player is
            // attached, nothing is logged.
            Player exoPlayer = playerView.getPlayer();

            if (exoPlayer != null) {
                Map<String, String> map = new HashMap<>();
                map.put("Type", "Feed Notice");
                map.put("Video Duration", String.valueOf(exoPlayer.getDuration()));
                map.put("Viewed Duration", String.valueOf(exoPlayer.getCurrentPosition()));
                // Viewed Rate is position divided by duration. For example, 15000 ms into a 60000
                // ms video gives 0.25. When the duration is 0 or negative, as with ExoPlayer's
                // unset-time value, the rate stays 0 while the raw duration is still logged.
                // Multiplying by 1F makes the division floating point.
                long duration = exoPlayer.getDuration();
                double rate = 0;
                if (duration > 0) {
                    rate = exoPlayer.getCurrentPosition() * 1F / duration;
                }
                map.put("Viewed Rate", String.valueOf(rate));
                map.put("Auto Play", "true");
                map.put("Repeat Count", String.valueOf(repeatCount));
                if (firstVideoTip != null) {
                    map.put("Tip ID", String.valueOf(firstVideoTip.getMessageData().getMessageID()));
                }

                GlobalAnalytics.getInstance().log("VIDEO_TIP_IMPRESSION", map);
            }
        }
    }

    /**
     * Casts each holder to the class the factories created for its view type and binds that type's
     * SuperTipData field. Cases that represent a feed notice put "Id" and "Type" into map. Types
     * 10, 11, 13, 15 and 19 to 24, the default path, and a type-4 item without noticeTo leave the
     * map empty, so they log no exposure event.
     */
    @Override
    protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> map = new HashMap<>();
        switch (getAdvanceViewType(position)) {
            case 2:
                // The exposure id comes from the featured-tips model. The pager adapter is built
                // from this item's tips only when none is cached, so a later type-2 item shows the
                // cached tips until resetAdapter clears them.
                map.put("Id", String.valueOf(datas.get(position).featureTips.model.getId()));
                map.put("Type", "Featured Tips");

                if (pagerAdapter == null) {
                    pagerAdapter = new ViewPagerAdapter(datas.get(position).featureTips.tips, datas.get(position).featureTips.model.getId());
                }
                FeatureTipItemView featureTipItemView = (FeatureTipItemView) holder;
                featureTipItemView.featuredTipsLayout.setAdapter(pagerAdapter);
                // Every bind moves the pager to index 1, the second page. ViewPager clamps this to
                // 0 when there is only one tip.
                featureTipItemView.featuredTipsLayout.setCurrentItem(1);
                break;
            case 4: //noticeTo，notice：通知：系统通知,比如： 升级
                final SuperTipData.NoticeTo noticeTo = datas.get(position).noticeTo;

                // A type-4 item without a noticeTo leaves the holder showing whatever it showed
                // before and logs nothing.
                if (noticeTo == null) {
                    break;
                }

                map.put("Id", String.valueOf(noticeTo.model.getId()));
                // Only five notice types get a "Type" label. Any other type still logs the event,
                // carrying only "Id".
                switch (noticeTo.model.getFeedNoticeType()) {
                    case ua:
                        map.put("Type", "Upgrade App");
                        break;
                    case at:
                        map.put("Type", "Add Tip For Points");
                        break;
                    case it:
                        map.put("Type", "Set Interest Topic");
                        break;
                    case ep:
                        map.put("Type", "Edit Profile");
                        break;
                    case fb:
                        map.put("Type", "Connect Facebook");
                        break;
                }

                NoticeToItemView noticeToItemView = (NoticeToItemView) holder;
                noticeToItemView.content.setText(noticeTo.content);

                // With empty primary button text, the text button is hidden and the Facebook
                // button is shown in its place. With text, the Facebook button is hidden instead.
                if (TextUtils.isEmpty(noticeTo.buttontxt)) {
                    noticeToItemView.button.setText("");
                    noticeToItemView.button.setVisibility(View.GONE);
                    noticeToItemView.facebookButton.setVisibility(View.VISIBLE);
                } else {
                    noticeToItemView.facebookButton.setVisibility(View.GONE);
                    noticeToItemView.button.setVisibility(View.VISIBLE);
                    noticeToItemView.button.setText(noticeTo.buttontxt);
                }

                // An empty secondary text disables button1 rather than hiding it. A disabled view
                // does not deliver taps to its click listener, so the negative callback cannot
                // fire.
                if (TextUtils.isEmpty(noticeTo.button1txt)) {
                    noticeToItemView.button1.setText("");
                    noticeToItemView.button1.setEnabled(false);
                } else {
                    noticeToItemView.button1.setText(noticeTo.button1txt);
                    noticeToItemView.button1.setEnabled(true);
                }

                // The listeners are replaced on every bind. Each one captures this bind's notice
                // and position and passes the notice's id as the feedId argument.
                noticeToItemView.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feedNoticeClickListener != null) {
                            feedNoticeClickListener.onNoticeToPositiveClick(noticeTo.model, position, noticeTo.model.getId());
                        }
                    }
                });

                noticeToItemView.button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feedNoticeClickListener != null) {
                            feedNoticeClickListener.onNoticeToNegativeClick(noticeTo.model, position, noticeTo.model.getId());
                        }
                    }
                });

                break;
            case 5: //iv image
                map.put("Id", String.valueOf(datas.get(position).model.getId()));
                map.put("Type", "Image");

                FeedNoticeImageViewHolder imageViewHolder = (FeedNoticeImageViewHolder) holder;
                imageViewHolder.setData(datas.get(position));
                break;
            // The exposure id is read from the followUsers model, not from the item's top-level
            // model field.
            case 6: //puf follow users
                map.put("Id", String.valueOf(datas.get(position).followUsers.model.getId()));
                map.put("Type", "Follow Suggestion");

                FollowUserItemViewHolder followUserItemViewHolder = (FollowUserItemViewHolder) holder;
                followUserItemViewHolder.setData(datas.get(position).followUsers);
                break;
            case 22: //Big Tip
                BigTipViewHolder bigTipViewHolder = (BigTipViewHolder) holder;
                bigTipViewHolder.setData(datas.get(position));
                break;
            // Types 9 and 18 share the editorial theme holder and are both logged with the "Theme"
            // label.
            case 9:
            case 18: //Editorial Theme
                map.put("Id", String.valueOf(datas.get(position).model.getId()));
                map.put("Type", "Theme");

                EditorialThemeViewHolder editorialThemeViewHolder = (EditorialThemeViewHolder) holder;
                editorialThemeViewHolder.setData(datas.get(position));
                break;
            // The tip view receives its position and a delete callback on every bind. The callback
            // removes the item at the position captured when the row was bound, then refreshes the
            // whole list, which rebinds the visible rows with their new positions.
            case 10: // hts
                SingleLaneTipItemView tipItemView = (SingleLaneTipItemView) holder;
                tipItemView.tipView.setData(datas.get(position).threadData);
                tipItemView.tipView.setPosition(position);
                tipItemView.tipView.setCallback(new TipSummaryView.DeleteTipCallback() {
                    @Override
                    public void deleteTipCallback() {
                        datas.remove(position);
                        notifyDataSetChanged();
                    }
                });
                break;
            // The topic row builds its cells once, in its constructor. A bind only updates the
            // shadow flag and the visibility of the New Tips cell.
            case 11:
                SingleLaneTipTopicItemView topicItemView = (SingleLaneTipTopicItemView) holder;
                topicItemView.setShowShadow(showShadow);
                topicItemView.updateNewTipItem();
                break;
            case 13:
                SingleLaneTipFBAdItemView singleLaneTipFBAdItemView = (SingleLaneTipFBAdItemView) holder;
                singleLaneTipFBAdItemView.setData(datas.get(position).messageData);
                break;
            // The holder ignores a value that is not a List, such as null when the item has no
            // video tips.
            case 15:// videoTipsSection
                VideoTipsSectionViewHolder videoTipsSectionViewHolder = (VideoTipsSectionViewHolder) holder;
                videoTipsSectionViewHolder.setData(datas.get(position).videoTips);
                break;
            // The giveaway holder gets the item's model. A null model fails the holder's
            // instanceof check and changes nothing.
            case 24: //DailyGiveawayViewHolder
                DailyGiveawayViewHolder dailyGiveawayViewHolder = (DailyGiveawayViewHolder) holder;
                dailyGiveawayViewHolder.setData(datas.get(position).model);
                break;

            case 19: //shop brands
            case 20:

                ShopTabAdapter.ShopBrandsViewHolder shopBrandsViewHolder = (ShopTabAdapter.ShopBrandsViewHolder) holder;
                shopBrandsViewHolder.setData(datas.get(position).stub, position);
                break;
            // One holder class serves both product sections and chooses its title string from its
            // own view type.
            case 21: //products flying off the shelf now
            case 23: //popular products of the week

                ProductsViewHolder productsViewHolder = (ProductsViewHolder) holder;
                productsViewHolder.setData(datas.get(position).stub, position);
                break;
            default:
                super.onBindAdvanceViewHolder(holder, position);
                break;
        }

        // One event is logged per bind. A notice that is bound again, for example after scrolling
        // back, is logged again.
        if (!map.isEmpty()) {
            GlobalAnalytics.getInstance().log("FEED_NOTICE_EXPOSED", map);
        }
    }

    /**
     * Inner class so the constructor can read the adapter's fragment. The item view itself is the
     * TipSummaryView, so the cast cannot fail for holders built by the type-10 factory branch.
     */
    class SingleLaneTipItemView extends BasicViewHolderImpl {
        public TipSummaryView tipView;

        public SingleLaneTipItemView(View itemView) {
            super(itemView);
            tipView = (TipSummaryView) itemView;
            tipView.setFragment(fragment);
        }
    }

    /**
     * Native ad row, bound from the item's messageData in the type-13 case.
     */
    static class SingleLaneTipFBAdItemView extends BasicViewHolderImpl {
        ImageView head;
        ImageView photo;
        TextView content;
        TextView title;
        TextView button;
        RatingBar ratingBar;

        public SingleLaneTipFBAdItemView(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.facebook_head);
            photo = (ImageView) itemView.findViewById(R.id.facebook_photo);
            content = (TextView) itemView.findViewById(R.id.facebook_content);
            title = (TextView) itemView.findViewById(R.id.facebook_title);
            button = (TextView) itemView.findViewById(R.id.facebook_button);
            ratingBar = (RatingBar) itemView.findViewById(R.id.item_tips_facebook_extra_rating);
        }

        /**
         * Does nothing when the message or its native ad is null, so the rating and button from
         * the previous ad stay on screen.
         */
        public void setData(MessageData m) {
            if (null != m && null != m.getNativeAd()) {
                NativeAd n = m.getNativeAd();
                n.getAdCoverImage();
                n.getAdIcon();
                NativeAdBase.Rating rating = n.getAdStarRating();
                if (rating != null) {
                    ratingBar.setVisibility(View.VISIBLE);
                    // The rating scale becomes the number of stars, truncated to an int, and the
                    // value becomes the fill. For example, scale 5.0 and value 4.3 show five stars
                    // with 4.3 filled. With no rating, the bar is hidden.
                    int numStar = (int) rating.getScale();
                    ratingBar.setNumStars(numStar);
                    float currentRating = (float) rating.getValue();
                    ratingBar.setRating(currentRating);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
                button.setText(n.getAdCallToAction());
            }
        }
    }

    /**
     * Inner class so the page listener can reach the adapter's listener. The pager keeps three
     * pages on each side of the current one alive and puts 5 dp between pages. Landing on the
     * third page from the end asks for more tips, passing the last tip's sort key. For example,
     * with 10 tips, selecting page 7 calls loadMoreFeaturedTips with the sort key of tip 9.
     */
    class FeatureTipItemView extends BasicViewHolderImpl {
        ViewPager featuredTipsLayout;

        public FeatureTipItemView(View itemView) {
            super(itemView);
            featuredTipsLayout = (ViewPager) itemView.findViewById(R.id.featured_tips_layout);
            featuredTipsLayout.setOffscreenPageLimit(3);
            featuredTipsLayout.setPageMargin(TrusperUtils.dip2px(itemView.getContext(), 5f));
            featuredTipsLayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The adapter is read from the pager at selection time. With fewer than three
                    // tips the target index is negative and never matches. With exactly three
                    // tips, selecting page 0 triggers the load.
                    if (feedNoticeClickListener != null && position == ((ViewPagerAdapter) featuredTipsLayout.getAdapter()).featuredTips.size() - 3) {
                        feedNoticeClickListener.loadMoreFeaturedTips(((ViewPagerAdapter) featuredTipsLayout.getAdapter()).featuredTips.get(((ViewPagerAdapter) featuredTipsLayout.getAdapter()).featuredTips.size() - 1).getSortKey());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Single lane topic layout
     */
    @Deprecated
    class SingleLaneTipTopicItemView extends BasicViewHolderImpl implements View.OnClickListener {
        /**
         * Popular topics shown after the New Tips cell, ordered by the config's "hot" list. When
         * configured, the seven-habits entry goes first and the video-tips entry goes last.
         */
        private List<TopicModel> popTopicsList = new ArrayList<>();
        /**
         * Topics that appear only after the More cell is tapped, ordered by the config's "normal"
         * list.
         */
        private List<TopicModel> moreTopicsList = new ArrayList<>();
        /**
         * Shadow state of the cells. Cells created later copy it, and setShowShadow walks the
         * existing cells only when it changes.
         */
        private boolean lastShowShadow = false;

        public LinearLayout topicListLayout;
        public CustomHorizontalScrollView horizontalScrollView;
        public View newTipView;
        public View moreView;

        /**
         * Builds the whole row once, as children in this order: the New Tips cell, the popular
         * topic cells, then the More cell. Both topic lists are loaded from the local topic
         * database and reordered by the remote config before any cell is inflated.
         */
        public SingleLaneTipTopicItemView(View itemView) {
            super(itemView);

            horizontalScrollView = (CustomHorizontalScrollView) itemView.findViewById(R.id.horizontal_scrollView);
            topicListLayout = (LinearLayout) itemView.findViewById(R.id.topic_layout);

            popTopicsList.addAll(TopicDBManager.getInstance().getParentTopic(1, 0));
            moreTopicsList.addAll(TopicDBManager.getInstance().getParentTopic(2, 0));

            String browseByTopicsMap = AppConfigHelper.getBrowseByTopicsMap(itemView.getContext());
            // If the config string is not valid JSON, the exception is printed and both lists keep
            // every database topic in database order.
            try {
                JSONObject jsonObject = new JSONObject(browseByTopicsMap);
                // A missing or null key keeps that list unchanged. A present key keeps only the
                // topics whose ids it names, in the key's order.
                if (!jsonObject.isNull("hot")) {
                    filter(popTopicsList, jsonObject.getJSONArray("hot"));
                }

                if (!jsonObject.isNull("normal")) {
                    filter(moreTopicsList, jsonObject.getJSONArray("normal"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The ids -1 and -2 are the values onClick checks to open the video tip list and the
            // seven-habits topic screen.
            TopicModel topicModel = MuselyHelper.getTopicCategoryFromAppConfig("VideoTipCategory", -1);
            if (topicModel != null) {
                popTopicsList.add(topicModel);
            }

            topicModel = MuselyHelper.getTopicCategoryFromAppConfig("SevenHabitsCategory", -2);
            if (topicModel != null) {
                popTopicsList.add(0, topicModel);
            }

            //new tips inflate and add
            newTipView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.topic_cell_layout2, null);
            TextView topic_name = (TextView) newTipView.findViewById(R.id.topic_name);
            topic_name.setText("New Tips");
            View shadow = newTipView.findViewById(R.id.shadow);
            shadow.setVisibility(lastShowShadow ? View.VISIBLE : View.GONE);

            topicListLayout.addView(newTipView);
            newTipView.setOnClickListener(this);
            // The fragment's hasNewTip flag is applied right after the cell is added, so the row
            // is correct before the first bind.
            updateNewTipItem();

            addTopicLayout(popTopicsList);

            //more inflate
            moreView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.topic_cell_layout2, null);
            topic_name = (TextView) moreView.findViewById(R.id.topic_name);
            topic_name.setText("More");
            View moreShadow = moreView.findViewById(R.id.shadow);

            if (lastShowShadow) {
                moreShadow.setVisibility(View.VISIBLE);
            } else {
                moreShadow.setVisibility(View.GONE);
            }

            topicListLayout.addView(moreView);
            moreView.setOnClickListener(this);

            // Only the end of a horizontal scroll is logged, as SCROLL_TIP_TOPIC with source "Top
            // TIp". The per-pixel callback does nothing.
            horizontalScrollView.setScrollViewListener(new CustomHorizontalScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {

                }

                @Override
                public void onScrollFinished() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("From", "Top TIp");
                    GlobalAnalytics.getInstance().log("SCROLL_TIP_TOPIC", map);
                }
            });
        }

        /**
         * Returns early when the flag is unchanged, so repeated binds cost nothing. Otherwise
         * every child with a shadow view is switched, including New Tips and More. Cells added
         * later by addTopicLayout read lastShowShadow themselves.
         */
        public void setShowShadow(boolean showShadow) {
            if (lastShowShadow == showShadow) {
                return;
            }
            lastShowShadow = showShadow;

            if (topicListLayout != null) {
                int count = topicListLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View childAt = topicListLayout.getChildAt(i);
                    View shadow = childAt.findViewById(R.id.shadow);
                    if (shadow != null) {
                        if (lastShowShadow) {
                            shadow.setVisibility(View.VISIBLE);
                        } else {
                            shadow.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds topicList so it holds only topics whose ids appear in jsonArray, in the array's
         * order. Ids with no match are skipped, an id repeated in the array adds that topic twice,
         * and a non-integer entry is printed and skipped. Example: topics with ids 3, 5 and 8 and
         * the array [8, 3, 9] give [8, 3].
         */
        private void filter(List<TopicModel> topicList, JSONArray jsonArray) {
            List<TopicModel> newList = new ArrayList<>();

            Map<Integer, TopicModel> map = new HashMap<>();
            for (TopicModel topic : topicList) {
                map.put(topic.getTopicID(), topic);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                int index;
                try {
                    index = jsonArray.getInt(i);
                    if (map.containsKey(index)) {
                        newList.add(map.get(index));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The caller's list object is emptied and refilled, so the field passed in keeps the
            // same reference.
            topicList.clear();
            topicList.addAll(newList);
        }

        /**
         * Appends one cell per non-null topic to the end of the row. Null or empty input adds
         * nothing. Each cell stores its TopicModel as the view tag, which onClick reads to decide
         * which screen to open.
         */
        public void addTopicLayout(List<TopicModel> topicList) {
            if (topicList == null || topicList.isEmpty()) {
                return;
            }
            for (TopicModel topicModel : topicList) {
                if (topicModel != null) {
                    final View childView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.topic_cell_layout2, null);
                    ImageView topic_image = (ImageView) childView.findViewById(R.id.topic_image);
                    BasicTextView topic_name = (BasicTextView) childView.findViewById(R.id.topic_name);
                    View shadow = childView.findViewById(R.id.shadow);

                    if (lastShowShadow) {
                        shadow.setVisibility(View.VISIBLE);
                    } else {
                        shadow.setVisibility(View.GONE);
                    }
                    // Images load with the adapter's activity when one is set, and with the
                    // holder's context otherwise. The 40 dp size is converted with the holder's
                    // context in both cases.
                    Context context = this.mContext;
                    if (ExploreTipsAdapter.this.mActivity != null) {
                        context = ExploreTipsAdapter.this.mActivity;
                    }
                    TaImageLoader.loadImageForList(context, topicModel.getThumbnailURL(), topic_image, TrusperUtils.dip2px(this.mContext, 40), TrusperUtils.dip2px(this.mContext, 40));
                    topic_name.setText(topicModel.getShortName(true));
                    childView.setTag(topicModel);
                    childView.setOnClickListener(this);
                    topicListLayout.addView(childView);
                }
            }
        }

        /**
         * When the attached fragment is not a SubTipsSingleLaneFragment, the New Tips cell keeps
         * whatever visibility it already has.
         */
        public void updateNewTipItem() {
            if (attachedFragment instanceof SubTipsSingleLaneFragment) {
                boolean hasNewTip = ((SubTipsSingleLaneFragment) attachedFragment).hasNewTip;
                newTipView.setVisibility(hasNewTip ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Tapping More removes the More cell and appends the remaining topics, so this can happen
         * only once per holder. Topic cells are routed by id: a positive id opens the topic screen
         * with type and id, -1 opens the video tip list, -2 opens the topic screen in habit mode,
         * and 0 or any other negative id does nothing.
         */
        @Override
        public void onClick(View v) {
            if (v == moreView) {
                topicListLayout.removeView(moreView);
                addTopicLayout(moreTopicsList);
                Map<String, String> map = new HashMap<>();
                map.put("From", "Top Tip");
                GlobalAnalytics.getInstance().log("CLICK_MORE_TIP_TOPIC_BUTTON", map);
            } else if (v == newTipView) {
                // New Tips opens with the adapter's activity, not the cell's context.
                IntentManager.CommonFragment.toNewTips(ExploreTipsAdapter.this.mActivity, null, null);
            } else {
                Object tag = v.getTag();
                if (tag instanceof TopicModel) {
                    TopicModel topicModel = (TopicModel) tag;
                    int topicId = topicModel.getTopicID();
                    if (topicId > 0) {
                        Intent intent = new Intent(itemView.getContext(), TopicTipsActivity.class);
                        intent.putExtra("type", topicModel.getTopicType());
                        intent.putExtra("topicId", topicModel.getTopicID());
                        intent.putExtra("topicName", topicModel.getShortName(true));
                        intent.putExtra("from", "Tip Feed");
                        itemView.getContext().startActivity(intent);
                    } else if (topicId == -1) { //video tips
                        IntentManager.VideoTip.viewVideoTipsList(itemView.getContext(), 0L, "");
                    } else if (topicId == -2) {//seven habits
                        Intent intent = new Intent(itemView.getContext(), TopicTipsActivity.class);
                        intent.putExtra("habit", true);
                        intent.putExtra("topicId", topicModel.getTopicID());
                        intent.putExtra("topicName", topicModel.getShortName(true));
                        intent.putExtra("from", "Tip Feed");
                        itemView.getContext().startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Full-width image notice. The title bar is shown only when the notice text is non-empty.
     */
    public static class FeedNoticeImageViewHolder extends BasicViewHolder<SuperTipData> {
        ImageView imageView;
        View titleLayout;
        TextView titleView;
        TextView tagView;

        public FeedNoticeImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            imageView = (ImageView) rootView.findViewById(R.id.image);
            titleLayout = rootView.findViewById(R.id.title_layout);
            titleView = (TextView) rootView.findViewById(R.id.title);
            tagView = (TextView) rootView.findViewById(R.id.tag);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
            // The height is 3/5 of the screen width. For example, a 1080 px screen gives a 648 px
            // tall image. The params are changed in place before the first layout.
            layoutParams.height = (int) (layoutParams.width * 3d / 5);

            rootView.setOnClickListener(this);
        }

        @Override
        public void setData(SuperTipData model) {
            super.setData(model);
            // Returns before touching any view when the item or its notice model is null, so a
            // recycled holder keeps its previous image and title.
            if (model == null || model.model == null) {
                return;
            }
            FeedNoticeModel noticeModel = model.model;

            setTitleAndImage(noticeModel.getText(), noticeModel.getImageUrl());
        }

        private void setTitleAndImage(String title, String imageUrl) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }

            //图片刷图
            TaImageLoader.load(mContext, imageUrl, imageView);
        }
    }

    /**
     * Product carousel for types 21 and 23. Side padding with clipToPadding off lets the
     * neighbouring pages show at the edges. The carousel holds at most MAX_COUNTS products from
     * the stub, and the title stays hidden unless the view type selects one of two strings.
     */
    public static class ProductsViewHolder extends BasicViewHolder<Stub> {
        protected ViewPager viewPager;
        protected TextView titleView;
        protected ProductAdapter adapter;
        protected List<Product> products;
        /**
         * Upper bound on products per carousel. For example, a list of 80 products shows
         * subList(0, 50), while a list of 50 or fewer is shown in full.
         */
        public static int MAX_COUNTS = 50;

        public ProductsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.title);
            titleView.setVisibility(View.INVISIBLE);

            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

            products = new ArrayList<>();
            adapter = new ProductAdapter(products, mContext);
            viewPager.setAdapter(adapter);

            viewPager.setClipToPadding(false);
            int pagerMargin = 50;
            // The padding and margin are raw pixels, not dp, so the peek width varies with screen
            // density: 140 px on each side and 50 px between pages.
            viewPager.setPadding(140, 0, 140, 0);
            viewPager.setPageMargin(pagerMargin);
        }

        @Override
        public void setData(Stub model) {
            super.setData(model);

            // Reset first so a holder bound as another type does not keep a stale title. INVISIBLE
            // still reserves the title's space.
            titleView.setVisibility(View.INVISIBLE);

            // Uses the holder's own view type as set by the RecyclerView, so one holder class can
            // serve both section kinds.
            int itemViewType = getItemViewType();
            if (21 == itemViewType) {
                titleView.setText(R.string.flying_off_the_shelf_now);
                titleView.setVisibility(View.VISIBLE);
            } else if (23 == itemViewType) {
                titleView.setText(R.string.popular_products_of_the_week);
                titleView.setVisibility(View.VISIBLE);
            }

            // A stub without a List object leaves the previous products on screen. Otherwise the
            // products are copied into the holder's own list, which the pager adapter reads.
            if (model != null && model.object instanceof List) {
                List<Product> productList = (List<Product>) model.object;
                products.clear();
                if (productList.size() <= MAX_COUNTS) {
                    products.addAll(productList);
                } else {
                    products.addAll(productList.subList(0, MAX_COUNTS));
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Creates a new FeedNoticeProductView for each page, without reusing views. Because
         * instantiateItem returns the page view itself as the key, isViewFromObject is a plain
         * identity check.
         */
        public static class ProductAdapter extends PagerAdapter {
            private List<Product> productList;
            private Context mContext;

            public ProductAdapter(List<Product> productList, Context mContext) {
                this.productList = productList;
                this.mContext = mContext;
            }

            @Override
            public int getCount() {
                return productList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FeedNoticeProductView feedNoticeProductView = new FeedNoticeProductView(mContext);
                feedNoticeProductView.setData(productList.get(position));

                container.addView(feedNoticeProductView);
                return feedNoticeProductView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }
    }

    /**
     * Large tip card showing the title, author name, first valid image and counts. Each of the
     * like, comment and share counts is shown only when above zero.
     */
    public static class BigTipViewHolder extends BasicViewHolder<SuperTipData> {
        View itemTipsLayout;
        View itemTipImageLayout;
        ImageView itemTipsImage;
        TextView itemTipsTitle;
        TextView itemTipsName;
        LinearLayout itemTipFlag;
        TextView itemTipsLike;
        TextView itemTipsComment;
        TextView itemTipsShare;

        public BigTipViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            itemTipsLayout = rootView.findViewById(R.id.item_tips_layout);
            itemTipImageLayout = rootView.findViewById(R.id.item_tip_image_layout);
            itemTipsImage = (ImageView) rootView.findViewById(R.id.item_tips_image);
            itemTipsTitle = (TextView) rootView.findViewById(R.id.item_tips_title);
            itemTipsName = (TextView) rootView.findViewById(R.id.item_tips_name);
            itemTipFlag = (LinearLayout) rootView.findViewById(R.id.item_tip_flag);
            itemTipsLike = (TextView) rootView.findViewById(R.id.item_tips_like);
            itemTipsComment = (TextView) rootView.findViewById(R.id.item_tips_comment);
            itemTipsShare = (TextView) rootView.findViewById(R.id.item_tips_share);
        }

        @Override
        public void setData(SuperTipData model) {
            super.setData(model);
            if (model != null && model.messageData != null) {
                MessageData data = model.messageData;

                itemTipsTitle.setText(data.getTitle());
                // The placeholder is set before any image request, so a recycled card does not
                // keep the previous tip's picture while the new one loads or when no media URL is
                // valid.
                itemTipsImage.setImageResource(R.drawable.media_placeholder);
                itemTipsName.setText(data.getUserData() != null ? data.getUserData().getFullName() : "");

                String url = "";
                if (data.getMediaIdentifierList() != null) {
                    // Media entries are scanned in order. The first non-null one whose main URL
                    // passes URLUtil.isValidUrl is used. With none, the placeholder stays.
                    for (MediaIdentifier mediaIdentifier : data.getMediaIdentifierList()) {
                        if (mediaIdentifier != null && URLUtil.isValidUrl(mediaIdentifier.getMainURL())) {
                            url = mediaIdentifier.getMainURL();
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // The image is requested at screen width by 3/5 of that width. For
                        // example, 1080 px wide gives a 1080×648 request.
                        int width = mContext.getResources().getDisplayMetrics().widthPixels;
                        int height = (int) (width * 3d / 5);
                        TaImageLoader.loadImageForList(mContext, url, itemTipsImage, width, height);
                    }
                }

                if (data.getFavoredNumber() > 0) {
                    itemTipsLike.setText(TrusperUtils.numConvert(data.getFavoredNumber()));
                    itemTipsLike.setVisibility(View.VISIBLE);
                } else {
                    itemTipsLike.setVisibility(View.GONE);
                }
                if (data.getCommentsNumber() > 0) {
                    itemTipsComment.setText(TrusperUtils.numConvert(data.getCommentsNumber()));
                    itemTipsComment.setVisibility(View.VISIBLE);
                } else {
                    itemTipsComment.setVisibility(View.GONE);
                }
                if (data.getSharedNumber() > 0) {
                    itemTipsShare.setText(TrusperUtils.numConvert(data.getSharedNumber()));
                    itemTipsShare.setVisibility(View.VISIBLE);
                } else {
                    itemTipsShare.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Theme card for types 9 and 18. It shows a title, a cover image at 3/5 of screen width, and a
     * horizontal strip of the theme's products, which is fetched by id on every bind. A tap on the
     * card or the image logs FEED_NOTICE_CLICKED and opens the theme detail screen with the whole
     * ThemeData.
     */
    public static class EditorialThemeViewHolder extends BasicViewHolder<SuperTipData> {
        ImageView imageView;
        View titleLayout;
        TextView titleView;
        HorizontalScrollView productListMaster;
        LinearLayout productListLayout;
        ThemeData themeData;
        /**
         * Notice id reported in the click event. It keeps its previous value when a bind's model
         * has no id.
         */
        int modelId;

        public EditorialThemeViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            imageView = (ImageView) rootView.findViewById(R.id.image);
            titleLayout = rootView.findViewById(R.id.title_layout);
            titleView = (TextView) rootView.findViewById(R.id.title);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (layoutParams.width * 3d / 5);

            rootView.setOnClickListener(this);
            imageView.setOnClickListener(this);
            productListMaster = (HorizontalScrollView) rootView.findViewById(R.id.product_list_scroll);
            productListLayout = (LinearLayout) rootView.findViewById(R.id.product_list);
        }

        @Override
        public void setData(SuperTipData model) {
            super.setData(model);
            if (model == null) {
                return;
            }
            // A null theme leaves the title, image and product strip from the previous bind,
            // though themeData itself becomes null and taps then only log.
            themeData = model.theme;
            if (model.model != null && model.model.getId() != null) {
                modelId = model.model.getId();

            }

            if (themeData != null) {
                titleView.setText(themeData.getTitle());

                MediaIdentifier mediaIdentifier = themeData.getP();
                // The cover URL falls back from large to main to thumbnail, taking the first one
                // that URLUtil.isValidUrl accepts. If none is valid, no request is made and the
                // image view keeps its previous content.
                if (mediaIdentifier != null) {
                    String url = mediaIdentifier.getLargeURL();
                    if (!URLUtil.isValidUrl(url)) {
                        url = mediaIdentifier.getMainURL();
                    }
                    if (!URLUtil.isValidUrl(url)) {
                        url = mediaIdentifier.getThumbnailURL();
                    }
                    if (URLUtil.isValidUrl(url)) {
                        Glide
                                .with(mContext)
                                .load(url)
                                .centerCrop()
                                .placeholder(R.drawable.media_placeholder)
                                .dontAnimate()
                                .into(imageView);
                    }
                }
                List<String> productIdList = themeData.getProductIds();
                if (productIdList != null && !productIdList.isEmpty()) {
                    // Ids are trimmed and joined with commas, and the substring drops the final
                    // comma. For example, [" a1", "b2 "] becomes "a1,b2".
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String pId : productIdList) {
                        stringBuffer.append(pId.trim());
                        stringBuffer.append(",");
                    }
                    String productIds = stringBuffer.substring(0, stringBuffer.length() - 1);
                    // The request is made on every bind and its result is applied only if this
                    // holder still shows the theme it was requested for.
                    final ThemeData requestedTheme = themeData;
                    // new Handler() binds to the looper of the calling thread, which here is the
                    // main thread that runs binds.
                    ProductService.getInstance().getMultiProductList(productIds, new BasicHttpResponseHandler(new Handler()) {
                        @Override
                        public void onSucceed(HttpResponseResult result, Object content) {
                            // This is a reference comparison: after a rebind to another ThemeData
                            // object, even an equal one, the older response is dropped.
                            if (content instanceof ArrayList && requestedTheme == themeData) {
                                initProductListInTheme(productListMaster, productListLayout, requestedTheme, (ArrayList<Product>) content);
                            }
                        }
                    });
                }
            }
        }

        /**
         * A null or empty result hides the whole strip. Otherwise the strip is rebuilt with one
         * item_product_1 view per product. The editorial name is preferred over the plain name,
         * and the price is the discounted price behind a dollar sign. Products that cannot be
         * bought, or that are on pre-order, show a label in place of the price; for pre-order the
         * label reads launching soon in green.
         */
        private void initProductListInTheme(ViewGroup productListMaster, ViewGroup productListLayout, final ThemeData themeData, List<Product> productIdInTheme) {
            if (productIdInTheme != null && !productIdInTheme.isEmpty()) {
                productListMaster.setVisibility(View.VISIBLE);
            } else {
                productListMaster.setVisibility(View.GONE);
                return;
            }

            // Clearing first stops a rebind from appending a second copy of the strip.
            productListLayout.removeAllViews();

            for (Product product : productIdInTheme) {

                View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_1, null);
                ImageView productImage = (ImageView) view.findViewById(R.id.product_img);
                TextView productName = (TextView) view.findViewById(R.id.product_name);
                TextView productPrice = (TextView) view.findViewById(R.id.product_price);
                TextView productPriceMarket = (TextView) view.findViewById(R.id.product_price_market);
                View priceLayout = view.findViewById(R.id.price_layout);
                TextView notAvailable = (TextView) view.findViewById(R.id.not_available_view);

                String productNameStr = product.getName();
                if (!TextUtils.isEmpty(product.getEditorialName())) {
                    productNameStr = product.getEditorialName();
                }
                productName.setText(productNameStr);

                productPrice.setText("$" + TrusperUtils.formatPrice(product.getDiscountedPrice()));
                productPriceMarket.setVisibility(View.GONE);
                TaImageLoader.load2(productImage.getContext(), product.getImg(),
                        productImage, TaImageLoader.gettipTabOptions());

                // The id is copied into a final local so each row's listener opens its own
                // product.
                final String productId = product.getId();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                        intent.putExtra("from", "Theme Summary");
                        intent.putExtra("fromId", "" + themeData.getId());
                        intent.putExtra(Constants.INTENT_PRODUCT_ID, productId);
                        mContext.startActivity(intent);
                    }
                });
                if (!product.isAvailableForPurchase() || product.isPreOrderEnabled()) {
                    priceLayout.setVisibility(View.GONE);
                    notAvailable.setVisibility(View.VISIBLE);
                    if (product.isPreOrderEnabled()) {
                        notAvailable.setText(R.string.launching_soon);
                        notAvailable.setTextColor(mContext.getResources().getColor(R.color.musely_green));
                    }
                }
                productListLayout.addView(view);
            }
        }

        /**
         * The parent onClick runs first. The click event is logged for any tap on the card or the
         * image, even when themeData is null and no screen opens.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v == itemView || v == imageView) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Id", String.valueOf(modelId));
                map.put("Type", "Theme");
                GlobalAnalytics.getInstance().log("FEED_NOTICE_CLICKED", map);

                if (themeData != null) {
                    Intent intent = new Intent(mContext, ThemeDetailRoundActivity.class);
                    intent.putExtra("from", "Feed Notice");
                    intent.putExtra(Constants.INTENT_THEME_ID, String.valueOf(themeData.getId()));
                    intent.putExtra(Constants.INTENT_THEME, themeData);
                    mContext.startActivity(intent);
                }
            }

        }
    }

    /**
     * Horizontal row of suggested users. Each cell is a third of the screen wide, and the
     * decoration is given a 12 dp right inset. A tap logs VIEW_USER_PROFILE and opens that user's
     * profile.
     */
    public static class FollowUserItemViewHolder extends BasicViewHolder<SuperTipData.FollowUsers> {
        protected RecyclerView recyclerView;
        protected TextView titleView;
        protected FollowUserItemAdapter adapter;
        protected List<UserData> users;

        public FollowUserItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.title);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

            users = new ArrayList<>();
            adapter = new FollowUserItemAdapter(mContext, users);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            int spaceWidth = TrusperUtils.dip2px(mContext, 12);
            RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(new Rect(0, 0, spaceWidth, 0));
            recyclerView.addItemDecoration(decoration);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The bounds check covers taps that arrive after the user list changed size.
                    if (position >= 0 && position < users.size()) {
                        long userId = users.get(position).getUserId();

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("User ID", "" + userId);
                        map.put("From", "Feed Notice");
                        GlobalAnalytics.getInstance().log("VIEW_USER_PROFILE", map);

                        IntentManager.User.viewUserProfile(mContext, userId);
                    }
                }
            });
        }

        @Override
        public void setData(SuperTipData.FollowUsers model) {
            super.setData(model);
            // A null or empty user list leaves the previous users on screen. A non-empty list
            // replaces them all.
            if (model != null && model.users != null && model.users.size() > 0) {
                List<UserData> userDataList = model.users;
                users.clear();
                users.addAll(userDataList);
                adapter.notifyDataSetChanged();
            }
        }

        public static class FollowUserItemAdapter extends BasicAdvancedAdapter<UserData> {
            public FollowUserItemAdapter(Context context, List<UserData> datas) {
                super(context, datas);
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_feed_notice_fl_user_item, null);
                // Width is one third of the screen in whole pixels, for example 360 for 1080.
                // Inflating with a null parent drops the layout's root params, so they are set
                // here explicitly.
                int width = parent.getContext().getResources().getDisplayMetrics().widthPixels * 1 / 3;
                view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }

            @Override
            protected BasicViewHolder<UserData> onCreateBasicViewHolder(View itemView, int viewType) {
                return new BasicViewHolder<UserData>(itemView) {
                    ImageView headImageView;
                    TextView firstNameView;
                    TextView lastNameView;
                    TextView followersView;
                    TextView tipsView;

                    @Override
                    public void initView(View rootView) {
                        headImageView = (ImageView) rootView.findViewById(R.id.head_image);
                        firstNameView = (TextView) rootView.findViewById(R.id.first_name);
                        lastNameView = (TextView) rootView.findViewById(R.id.last_name);
                        followersView = (TextView) rootView.findViewById(R.id.followers);
                        tipsView = (TextView) rootView.findViewById(R.id.tips);
                    }

                    @Override
                    public void setData(UserData userData) {
                        super.setData(userData);
                        if (userData != null) {
                            firstNameView.setText(userData.getFirstName());
                            lastNameView.setText(userData.getLastName());

                            // The plural s is added only when the raw count is greater than one,
                            // so counts of 0 and 1 use the singular word.
                            followersView.setText(String.format("%s Follower%s", TrusperUtils.numConvert(userData.getFollowedNum()), userData.getFollowedNum() <= 1 ? "" : "s"));
                            tipsView.setText(String.format("%s Tip%s", TrusperUtils.numConvert(userData.getOwnedNum()), userData.getOwnedNum() <= 1 ? "" : "s"));

                            if (userData.getMediaIdentifier() != null) {
                                Glide.with(mContext).load(userData.getMediaIdentifier().getThumbnailURL()).centerCrop()
                                        .placeholder(R.drawable.media_placeholder).dontAnimate().into(headImageView);
                            }
                        }
                    }
                };
            }
        }
    }

    /**
     * Pages of the featured tips row. It is an inner class so page taps reach the adapter's
     * listener along with the feed id given at construction. A null tip list becomes an empty one,
     * giving zero pages. Tips with a native ad get an ad page, and all others get a tip card.
     */
    class ViewPagerAdapter extends PagerAdapter {
        List<MessageData> featuredTips;
        int feedId;

        public ViewPagerAdapter(List<MessageData> tips, int feedId) {
            // A non-null list is kept by reference, so tips the caller appends to it appear as new
            // pages after notifyFeaturedTips.
            this.featuredTips = tips == null ? new ArrayList<MessageData>() : tips;
            this.feedId = feedId;
        }

        @Override
        public int getCount() {
            return featuredTips.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            final MessageData messageData = featuredTips.get(position);
            View view;
            if (messageData.getNativeAd() == null) {
                view = inflater.inflate(R.layout.cell_featured_tip, null);
                RoundImageView tip_image = (RoundImageView) view.findViewById(R.id.tip_image);
                BasicTextView tip_title = (BasicTextView) view.findViewById(R.id.tip_title);
                BasicTextView like = (BasicTextView) view.findViewById(R.id.like);
                BasicTextView comment = (BasicTextView) view.findViewById(R.id.comment);
                BasicTextView share = (BasicTextView) view.findViewById(R.id.share);

                String url = "";
                if (messageData.getMediaIdentifierList() != null && messageData.getMediaIdentifierList().size() > 0) {
                    for (MediaIdentifier media : messageData.getMediaIdentifierList()) {
                        if (!TextUtils.isEmpty(url)) {
                            break;
                        }
                        url = media.getMainURL();
                        if (media.getMediaIdentifierList() != null && media.getMediaIdentifierList().size() > 0) {
                            if (!TextUtils.isEmpty(url)) {
                                break;
                            }
                            url = media.getMainURL();
                        }
                    }

                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            url = "file://" + url;
                        }

                        Glide
                                .with(mContext)
                                .load(url).centerCrop()
                                .placeholder(R.drawable.media_placeholder).dontAnimate()
                                .into(tip_image);
                    }
                }

                tip_title.setText(messageData.getTitle());

                // Only tip cards get a click listener. Each one reports its own MessageData
                // together with the adapter's feedId.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (feedNoticeClickListener != null) {
                            feedNoticeClickListener.onFeaturedTipClick(messageData, feedId);
                        }
                    }
                });
                // Each count of exactly zero hides its view. Any other value is shown through
                // numConvert.
                if (messageData.getCommentsNumber() == 0) {
                    comment.setVisibility(View.GONE);
                } else {
                    comment.setVisibility(View.VISIBLE);
                    comment.setText("" + TrusperUtils.numConvert(messageData.getCommentsNumber()));
                }

                if (messageData.getSharedNumber() == 0) {
                    share.setVisibility(View.GONE);
                } else {
                    share.setVisibility(View.VISIBLE);
                    share.setText("" + TrusperUtils.numConvert(messageData.getSharedNumber()));
                }

                if (messageData.getFavoredNumber() == 0) {
                    like.setVisibility(View.GONE);
                } else {
                    like.setVisibility(View.VISIBLE);
                    like.setText("" + TrusperUtils.numConvert(messageData.getFavoredNumber()));
                }

                ((ViewPager) container).addView(view);
                return view;
            } else {
                // The ad page fills only the rating and the call-to-action text. No click listener
                // is set on it here, so taps never reach onFeaturedTipClick.
                view = inflater.inflate(R.layout.cell_featured_tip_fb_ad, null);
                ImageView head = (ImageView) view.findViewById(R.id.facebook_head);
                ImageView photo = (ImageView) view.findViewById(R.id.facebook_photo);
                TextView content = (TextView) view.findViewById(R.id.facebook_content);
                TextView title = (TextView) view.findViewById(R.id.facebook_title);
                TextView button = (TextView) view.findViewById(R.id.facebook_button);
                RatingBar ratingBar = (RatingBar) view.findViewById(R.id.item_tips_facebook_extra_rating);

                NativeAd n = messageData.getNativeAd();
                n.getAdCoverImage();
                n.getAdIcon();
                NativeAdBase.Rating rating = n.getAdStarRating();
                if (rating != null) {
                    ratingBar.setVisibility(View.VISIBLE);
                    // The same rule as the ad row: the scale, truncated to an int, gives the
                    // number of stars and the value gives the fill.
                    int numStar = (int) rating.getScale();
                    ratingBar.setNumStars(numStar);
                    float currentRating = (float) rating.getValue();
                    ratingBar.setRating(currentRating);
                } else {
                    ratingBar.setVisibility(View.GONE);
                }

                button.setText(n.getAdCallToAction());

                ((ViewPager) container).addView(view);
                return view;
            }
        }

        /**
         * Removes the view that instantiateItem returned as this page's key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Drops the cached featured adapter so the next type-2 bind builds a new one from that item's
     * current tips. A pager already showing the old adapter keeps it until that bind.
     */
    public void resetAdapter() {
        pagerAdapter = null;
    }

    /**
     * Refreshes the cached featured pager after its tip list changed. Before the first type-2 bind
     * there is no adapter, and this does nothing.
     */
    public void notifyFeaturedTips() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks implemented by the host. In this adapter, the notice buttons, the featured tip
     * pages and the featured pager's near-end check call the first four methods, each after a null
     * check on the listener.
     */
    public interface FeedNoticeClickListener {
        /**
         * position is the adapter position captured when the notice row was bound, and feedId is
         * the notice model's id.
         */
        void onNoticeToPositiveClick(FeedNoticeModel feedNoticeModel, int position, int feedId);

        void onNoticeToNegativeClick(FeedNoticeModel feedNoticeModel, int position, int feedId);

        /**
         * feedId is the featured-tips model id the cached pager adapter was built with.
         */
        void onFeaturedTipClick(MessageData messageData, int feedId);

        /**
         * Called with the sort key of the last tip in the featured list once the pager reaches its
         * third page from the end.
         */
        void loadMoreFeaturedTips(String sortKey);

        void onUserClick(long userId);

        void onFollowAllClick(int position, int type, long... ids);
    }
}
