/*
 * Shows related tips in a RecyclerView as video rows, product rows and title rows, choosing each
 * row's kind from the item's own layout type. createItemView inflates a portrait or landscape
 * layout depending on landscapeMode, and onCreateBasicViewHolder then wraps that view in a video
 * holder, a product holder or an empty holder for titles. The video and product holders receive
 * the adapter's optional fixed item size when they are created. The video holder fills the social
 * counts, a thumbnail and a playable media URI, and hides the thumbnail once playback starts. The
 * product holder fills price, rating and stock status, and opens product details when the image is
 * tapped.
 */
package com.syvemex.truspertips.adpater.tip;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.BasicViewHolderForToro;
import com.syvemex.truspertips.api.netbean.base.AssetProductData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.basic.BasicTextView;

import java.util.List;

public class RelatedTipAdapter extends BasicAdvancedAdapter<MessageData> {
    /**
     * These constants are compared against MessageData.getLayoutType(). Any other value gets the
     * title layout and a holder that binds nothing.
     */
    public static final int TYPE_RELATED_TITLE = -998;
    public static final int TYPE_RELATED_PRODUCT = -997;
    public static final int TYPE_RELATED_VIDEO = -999;

    /**
     * Holds a fixed width and height in pixels for video and product rows, or null when unset. It
     * is read only when a holder is created, so setItemMaxSize has to be called before rows are
     * created for the size to reach all of them.
     */
    private int[] itemMaxSize;

    /**
     * Read only in createItemView, so it affects only rows inflated after it is set.
     */
    private boolean landscapeMode;

    public RelatedTipAdapter(Context context, List<MessageData> messageDataList) {
        super(context, messageDataList);
    }

    @Override
    protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View view, int viewType) {
        if (viewType == TYPE_RELATED_VIDEO) {
            // The size is applied here, once per holder, not on every bind.
            return new VideoViewHolder(view).setItemMaxSize(itemMaxSize);
        } else if (viewType == TYPE_RELATED_PRODUCT) {
            return new ProductViewHolder(view).setItemMaxSize(itemMaxSize);
        } else return new BasicViewHolder<MessageData>(view) {
            @Override
            public void initView(View view) {

            }

            @Override
            public void setData(MessageData data) {

            }
        };
    }

    public void setLandscapeMode(boolean landscapeMode) {
        this.landscapeMode = landscapeMode;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RELATED_VIDEO) {
            if (landscapeMode)
                return LayoutInflater.from(mContext).inflate(R.layout.item_related_video_landscape, parent, false);
            else
                return LayoutInflater.from(mContext).inflate(R.layout.item_related_video, parent, false);
        } else if (viewType == TYPE_RELATED_PRODUCT) {
            if (landscapeMode)
                return LayoutInflater.from(mContext).inflate(R.layout.item_related_product_landscape, parent, false);
            else
                return LayoutInflater.from(mContext).inflate(R.layout.item_related_product, parent, false);
        } else
            return LayoutInflater.from(mContext).inflate(R.layout.item_related_title, parent, false);
    }

    @Override
    protected BasicViewHolder<MessageData> onCreateBasicViewHolder(View view) {
        return null;
    }

    @Override
    public int getAdvanceViewType(int position) {
        // The type comes straight from the item, so every row's kind is fixed by the data it
        // holds.
        return getItemData(position).getLayoutType();
    }

    public void setItemMaxSize(int w, int h) {
        // Both sizes must be positive, or the call is ignored and the previous size stays. For
        // example, setItemMaxSize(300, 0) changes nothing.
        if (w > 0 && h > 0) {
            itemMaxSize = new int[]{w, h};
        }
    }

    /**
     * Uses the Toro-based holder's playback callbacks, and supplies its player view through
     * findSimpleExoPlayerView. setData sets mediaUri so that a video tip can play.
     */
    public static class VideoViewHolder extends BasicViewHolderForToro<MessageData> {

        View imageVideoLayout;
        ImageView imageView;
        View parentLayout;
        TextView title;
        TextView userName;
        View socialLayout;
        TextView hand;
        TextView msg;
        TextView eye;

        protected String thumbImageUrl;
        protected String previewVideoUrl;

        public VideoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected PlayerView findSimpleExoPlayerView(View itemView) {
            return itemView.findViewById(R.id.video);
        }

        @Override
        public void initView(View view) {
            hand = (TextView) view.findViewById(R.id.item_search_tips_hand);
            msg = (TextView) view.findViewById(R.id.item_search_tips_msg);
            eye = (TextView) view.findViewById(R.id.item_search_tips_eye);

            title = view.findViewById(R.id.title);
            userName = view.findViewById(R.id.user_name);
            imageView = view.findViewById(R.id.image);
            socialLayout = view.findViewById(R.id.social_layout);
            parentLayout = view.findViewById(R.id.parent_layout);
            imageVideoLayout = view.findViewById(R.id.image_video_layout);

        }

        public VideoViewHolder setItemMaxSize(int[] itemMaxSize) {
            // Each positive entry overrides only its own dimension, and a view without params gets
            // wrap_content params first. For example, {300, -1} sets the width to 300 and leaves
            // the height unchanged.
            if (itemMaxSize != null && itemMaxSize.length == 2) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();

                if (params == null) {
                    params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (itemMaxSize[0] > 0) {
                    params.width = itemMaxSize[0];
                }
                if (itemMaxSize[1] > 0) {
                    params.height = itemMaxSize[1];
                }

                itemView.setLayoutParams(params);
            }

            return this;
        }

        /**
         * Expects getUserData() to be non-null. The media URL fields stay from the previous bind
         * when the new item provides none, since they are only assigned, never cleared; the
         * thumbnail URL is cleared for a non-video tip and no thumbnail is shown without one.
         */
        @Override
        public void setData(MessageData data) {
            userName.setText(data.getUserData().getFullName());
            title.setText(data.getTitle());

            // Each count is formatted with numConvert and its label is hidden unless the count is
            // above zero.
            if (data.getFavoredNumber() > 0) {
                hand.setText(TrusperUtils.numConvert(data.getFavoredNumber()) + "");
                hand.setVisibility(View.VISIBLE);
            } else {
                hand.setVisibility(View.GONE);
            }

            if (data.getSharedNumber() > 0) {
                eye.setVisibility(View.VISIBLE);
                eye.setText(TrusperUtils.numConvert(data.getSharedNumber()) + "");
            } else {
                eye.setVisibility(View.GONE);
            }

            if (data.getCommentsNumber() > 0) {
                msg.setText(TrusperUtils.numConvert(data.getCommentsNumber()) + "");
                msg.setVisibility(View.VISIBLE);
            } else {
                msg.setVisibility(View.GONE);
            }

            // Hides the social row when every count is zero and shows it otherwise.
            if (data.getFavoredNumber() == 0 && data.getSharedNumber() == 0 && data.getCommentsNumber() == 0) {
                socialLayout.setVisibility(View.GONE);
            } else {
                socialLayout.setVisibility(View.VISIBLE);
            }

            MediaIdentifier firstVideoMedia = data.getFirstVideoMedia();
            // The main URL is kept only if it ends in ".mp4"; otherwise the large URL is used
            // instead. For example, a main URL ending in ".m3u8" falls back to getLargeURL(). If
            // parsing throws, the exception is swallowed and mediaUri is left unchanged.
            if (data.isVTip() && firstVideoMedia != null) {
                thumbImageUrl = firstVideoMedia.getThumbnailURL();
                previewVideoUrl = firstVideoMedia.getMainURL();
                if (TextUtils.isEmpty(previewVideoUrl) || !previewVideoUrl.endsWith(".mp4")) {
                    previewVideoUrl = firstVideoMedia.getLargeURL();
                }
                try {
                    mediaUri = Uri.parse(previewVideoUrl);
                } catch (Exception e) {
                }
            } else {
                thumbImageUrl = null;
                // For a non-video tip, the thumbnail is the first media entry whose main URL
                // passes URLUtil.isValidUrl. Null entries are skipped, and a null list leaves the
                // thumbnail null.
                List<MediaIdentifier> mediaIdentifierList = data.getMediaIdentifierList();

                if (mediaIdentifierList != null) {
                    for (MediaIdentifier mediaIdentifier : mediaIdentifierList) {
                        if (mediaIdentifier != null && URLUtil.isValidUrl(mediaIdentifier.getMainURL())) {
                            thumbImageUrl = mediaIdentifier.getMainURL();
                            break;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(thumbImageUrl)) {
                TaImageLoader.load(mContext, thumbImageUrl, imageView);
            } else {
                imageView.setImageDrawable(null);
            }

            // The title and the media area open the same details screen, with the source label
            // "Related Video Tips".
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.VideoTip.viewVideoTipDetails(mContext, data.getMessageID(), "Related Video Tips", "", null, -1);
                }
            });
            imageVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentManager.VideoTip.viewVideoTipDetails(mContext, data.getMessageID(), "Related Video Tips", "", null, -1);
                }
            });

            // The media area is made square: half of the screen width minus dip2px(40), or half
            // the screen height in landscape. If dip2px returns 120, a 1080px-wide portrait screen
            // gives (1080 - 120) / 2 = 480px.
            int screenWidth = (mContext.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(mContext, 40)) / 2;
            if (TrusperUtils.isScreenInLandScapeMode(mContext)) {
                screenWidth = mContext.getResources().getDisplayMetrics().heightPixels / 2;
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenWidth);
            imageVideoLayout.setLayoutParams(lp);
        }

        @Override
        public void onBuffering() {
            super.onBuffering();
            // Keeps the thumbnail over the player while the video buffers. onPlaying and onPaused
            // hide it again.
            imageView.setVisibility(View.VISIBLE);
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

        protected void hideVideoThumbImage() {
            // Every path that hides the thumbnail also mutes the player, so playback in this list
            // stays muted.
            mute();
            imageView.setVisibility(View.GONE);
        }
    }


    /**
     * Product holder. The product field is reset on each bind, so an item without product data
     * shows no product.
     */
    public static class ProductViewHolder extends BasicViewHolder<MessageData> {

        ImageView imageView;
        View parentLayout;
        TextView title;
        TextView userName;
        TextView discountedPrice;
        TextView originalPrice;
        TextView stockStatus;
        View contentLayout;
        View ratingLayout;
        RatingBar ratingBar;
        TextView productReviews;
        View titleLayout;

        /**
         * The click listener reads this field when the tap happens, not when setData runs, so it
         * sees the product from the most recent bind.
         */
        Product product = null;

        public ProductViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            discountedPrice = view.findViewById(R.id.price_product);
            originalPrice = view.findViewById(R.id.original_price);

            title = view.findViewById(R.id.title);
            userName = view.findViewById(R.id.user_name);
            stockStatus = view.findViewById(R.id.stock_status);
            imageView = view.findViewById(R.id.image);
            parentLayout = view.findViewById(R.id.parent_layout);
            contentLayout = view.findViewById(R.id.content_layout);
            titleLayout = view.findViewById(R.id.title_layout);
            ratingLayout = view.findViewById(R.id.rating_layout);
            ratingBar = (RatingBar) view.findViewById(R.id.rating_star);
            productReviews = (BasicTextView) view.findViewById(R.id.product_reviews);

        }

        public ProductViewHolder setItemMaxSize(int[] itemMaxSize) {
            if (itemMaxSize != null && itemMaxSize.length == 2) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();

                if (params == null) {
                    params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                if (itemMaxSize[0] > 0) {
                    params.width = itemMaxSize[0];
                }
                if (itemMaxSize[1] > 0) {
                    params.height = itemMaxSize[1];
                }

                itemView.setLayoutParams(params);
            }

            return this;
        }

        @Override
        public void setData(final MessageData data) {

            // Uses the same half-width formula as the video holder. When the media type is 1, the
            // content area is made square at that width and the title is set to the same width,
            // both centered.
            int screenWidth = (mContext.getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(mContext, 40)) / 2;
            if(data.getMediaType() == 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                contentLayout.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
                titleLayout.setLayoutParams(layoutParams1);
            }

            // The image is squared only in portrait; in landscape it keeps its layout size.
            if (!TrusperUtils.isScreenInLandScapeMode(mContext)) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenWidth);
                imageView.setLayoutParams(lp);
            }
            // Requires a non-null, non-empty media list whose first entry is non-null.
            MediaIdentifier media = data.getMediaIdentifierList().get(0);
            AssetProductData assetProductData = media.getAssetProductData();
            product = null;
            if (assetProductData != null) {
                product = assetProductData.getProduct();
                userName.setText(assetProductData.getS1());
                title.setText(assetProductData.getS3());
            } else {
                userName.setText("");
                title.setText("");
            }

            // A productSearch product replaces the asset's product, while the name and title text
            // still come from assetProductData.
            if(null != media.productSearch){
                product  = media.productSearch.mpProduct;
            }

            if (product != null) {
                TaImageLoader.load(mContext, product.getImg(), imageView, ImageView.ScaleType.CENTER_INSIDE);
                // Equal low and high prices show a single price, and a price of 0.0 shows the
                // free_caps string. Unequal prices show a range with a single "$", as in "$" +
                // formatPrice(low) + " - " + formatPrice(high).
                if (product.getLowPrice() == product.getHighPrice()) {
                    discountedPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                    if (product.getLowPrice() == 0.0) {
                        discountedPrice.setText(R.string.free_caps);
                    }
                } else {
                    discountedPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) +
                            " - " + TrusperUtils.formatPrice(product.getHighPrice()));
                }
                originalPrice.setVisibility(View.GONE);

                TaImageLoader.loadImageForList(mContext, product.getImg(), imageView,
                        TrusperUtils.dip2px(mContext, 180), TrusperUtils.dip2px(mContext, 180));

                // The rating row needs both a positive score and a positive review count.
                // INVISIBLE keeps its space, so rows stay aligned.
                if (product.getProductScore() > 0 && product.getReviewsCount() > 0) {
                    ratingBar.setRating((float) product.getProductScore());
                    productReviews.setText(String.format("(%s)", TrusperUtils.formatNumber(product.getReviewsCount())));
                    ratingLayout.setVisibility(View.VISIBLE);
                } else {
                    ratingLayout.setVisibility(View.INVISIBLE);
                }

                // A purchasable item that is not on pre-order shows "Only N left" only when 0 <
                // amount <= the configured threshold. With a threshold of 5, an amount of 3 shows
                // "Only 3 left in stock", while amounts of 0 or 8 hide the label.
                if (product.isAvailableForPurchase() && !product.isPreOrderEnabled()) {
                    int showStockNumber = AppConfigHelper.getProductLowOnStockNum();
                    int amount = product.getLowestStockSKuAmount();
                    if (amount > showStockNumber || amount <= 0) {
                        stockStatus.setVisibility(View.GONE);
                    } else {
                        stockStatus.setVisibility(View.VISIBLE);
                        stockStatus.setText("Only " + amount + " left in stock");
                    }
                } else {
                    stockStatus.setVisibility(View.VISIBLE);
                    // A pre-order item shows launching_soon in green and hides the rating. Any
                    // other unavailable item shows new_version_available or
                    // temporarily_out_of_stock, in coral.
                    if (product.isPreOrderEnabled()) {
                        stockStatus.setText(mContext.getString(R.string.launching_soon));
                        stockStatus.setTextColor(mContext.getResources().getColor(R.color.musely_green));
                        ratingLayout.setVisibility(View.INVISIBLE);
                    } else {
                        stockStatus.setText(product.isHasNewerVersion() ? R.string.new_version_available : R.string.temporarily_out_of_stock);
                        stockStatus.setTextColor(mContext.getResources().getColor(R.color.coral));
                    }
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "Video Tip");
                        bundle.putString(Constants.INTENT_PRODUCT_ID, product.getId());

                        Sku[] skus = product.getSkus();
                        // A SKU id is added only when there is more than one SKU, and it is always
                        // the first SKU's id.
                        if (null != skus && skus.length > 1) {
                            bundle.putString(Constants.INTENT_SKU_ID, skus[0].getId());
                        }
                        IntentManager.Product.openProductDetailsOrSampleBox(mContext, 0, product, bundle);
                    }
                });

                MuselyHelper.updateSeedValueInProductItem(itemView,discountedPrice,product);
            } else {
                // Every field the product branch sets is reset here, so a recycled row does not
                // keep the previous product's image, click action, price or labels.
                imageView.setImageDrawable(null);
                imageView.setOnClickListener(null);
                discountedPrice.setText("");
                ratingLayout.setVisibility(View.INVISIBLE);
                stockStatus.setVisibility(View.GONE);
            }
        }
    }
}
