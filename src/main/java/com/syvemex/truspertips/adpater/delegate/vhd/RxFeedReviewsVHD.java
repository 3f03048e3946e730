/*
 * Builds the review sections of a product feed; all the binding work lives in the nested holders.
 * RxFeedReviewItemViewHolder binds a single comment into a compact card. RxFeedReviewsViewHolder
 * shows an average score and count, then inflates up to maxCount FaceRxReviewViewHolder rows into
 * a LinearLayout. RxFeedRealReviewsViewHolder places RealReviewViewHolder cards in a horizontal
 * RecyclerView through a BasicCommonAdapter that shares its list. Each RealReviewViewHolder pages
 * through one review's photos with arrow buttons and collapses its text behind a read-more link.
 * Both summary holders stay hidden until setData receives non-null Comments.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.fragment.mp.FaceRxProductPhotoReviewDetailsFragment;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.ImageReview;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TextViewUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.photoview.HackyViewPager;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RxFeedReviewsVHD extends SimpleVHDelegate {


    /**
     * Binds one OrderItemComment into item_customer_reviews: stars, quoted text, a short date, the
     * first word of the buyer name and the first reply.
     */
    @Deprecated
    public static class RxFeedReviewItemViewHolder extends BasicViewHolder<OrderItemComment> {
        public RatingBar ratingBar;
        public TextView reviewContent;
        public TextView reviewBy;
        public TextView reviewTime;
        public View replyLayout;
        public TextView replyFrom;
        public TextView replyContent;
        @Deprecated
        public View verifiedView;
        public View verifiedRxView;

        public RxFeedReviewItemViewHolder(View itemView) {
            super(itemView);
        }

        public RxFeedReviewItemViewHolder(Context context) {
            super(context, R.layout.item_customer_reviews);
        }

        @Override
        public void initView(View view) {
            ratingBar = (RatingBar) findViewById(R.id.rating_star);
            reviewContent = (TextView) findViewById(R.id.review_content);
            reviewBy = (TextView) findViewById(R.id.review_by);
            reviewTime = (TextView) findViewById(R.id.review_time);
            replyLayout = findViewById(R.id.reply_layout);
            replyFrom = (TextView) findViewById(R.id.reply_from);
            replyContent = (TextView) findViewById(R.id.reply_content);
            verifiedView = findViewById(R.id.verified);
            // The older verified badge is always hidden and the Rx badge always shown, regardless
            // of the comment's contents.
            verifiedView.setVisibility(View.GONE);
            verifiedRxView = findViewById(R.id.verified_rx);
            verifiedRxView.setVisibility(View.VISIBLE);
        }

        @Override
        public void setData(OrderItemComment data) {
            super.setData(data);
            if (data != null) {

                ratingBar.setRating(data.getScore());

                String content = data.getContent();
                // The text is wrapped in double quotes; Java string concatenation turns a null
                // content into the literal text null.
                reviewContent.setText("\"" + content + "\"");

                // The update time is preferred, and zero is treated as unset so the creation time
                // is used instead. If both are zero or negative, reviewTime keeps its previous
                // text.
                long timeStamp = data.getUpdatedAt();
                if (timeStamp == 0) {
                    timeStamp = data.getCreatedAt();
                }
                if (timeStamp > 0) {
                    Date date = new Date();
                    date.setTime(timeStamp);
                    // The pattern gives an abbreviated month, a two-digit day, a literal
                    // apostrophe (the doubled quote is the escape) and a two-digit year, in the
                    // default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, ''yy");
                    String time = dateFormat.format(date);
                    reviewTime.setText(time);
                }

                // Show only the first word of the buyer's nickname
                String buyerNick = data.getBuyerNick();
                if (!TextUtils.isEmpty(buyerNick)) {
                    // For example, a nickname "sam k" becomes "sam". A nickname that starts with a
                    // space splits to an empty first token, and then the full nickname is kept.
                    String nick = buyerNick.split(" ")[0];
                    if (!TextUtils.isEmpty(nick)) {
                        buyerNick = nick;
                    }
                }

                // A null nickname skips the shortening above and is shown as "By null".
                reviewBy.setText("By " + buyerNick);

                OrderItemComment.ReplyList[] replyLists = data.getReplyList();
                // Only the first reply is displayed. With no replies the block is hidden, so a
                // reused holder does not keep showing an earlier reply.
                if (replyLists != null && replyLists.length > 0) {
                    OrderItemComment.ReplyList reply = replyLists[0];
                    replyFrom.setText(String.format("Reply from %s:", reply.getUserName()));
                    replyContent.setText(reply.getContent());
                    replyLayout.setVisibility(View.VISIBLE);
                } else {
                    replyLayout.setVisibility(View.GONE);
                }

            }
        }

    }

    public static class RxFeedReviewsViewHolder extends BasicViewHolder<Comments> {

        public View scoreLayout;
        public TextView scoreLabel;
        public RatingBar ratingBar;
        public TextView reviewsLabel;
        public LinearLayout reviewsLayout;
        public View moreLayout;
        public TextView moreView;
        /**
         * Holder for the before/after results block nested in this layout; initView hides its
         * title.
         */
        public FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder faceRxResultsVH;

        public RxFeedReviewsViewHolder(View itemView) {
            super(itemView);
        }

        public RxFeedReviewsViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_feed_real_user_reviews_v2);
        }

        @Override
        public void initView(View view) {
            scoreLayout = findViewById(R.id.score_layout);
            scoreLabel = (TextView) findViewById(R.id.score_label);
            ratingBar = (RatingBar) findViewById(R.id.rating_star);
            reviewsLabel = (TextView) findViewById(R.id.reviews_label_count);
            reviewsLayout = (LinearLayout) findViewById(R.id.reviews);
            moreLayout = findViewById(R.id.more_layout);
            moreView = (TextView) findViewById(R.id.more);
            moreView.getPaint().setUnderlineText(true);

            TrusperUtils.delegateClick(scoreLayout,moreView);

            // The whole item starts hidden and becomes visible only once setData gets non-null
            // Comments. A null bind leaves the visibility unchanged.
            view.setVisibility(View.GONE);

            faceRxResultsVH = new FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder(findViewById(R.id.face_rx_results));
            faceRxResultsVH.titleView.setVisibility(View.GONE);
        }

        /**
         * Set this before setData, because it is handed to each review row created there; changing
         * it later does not reach rows already built.
         */
        public Product product;

        public void setProduct(Product product) {
            this.product = product;
        }

        /**
         * Static, so changing it affects every instance of this holder.
         */
        public static int maxCount = 3;

        @Override
        public void setData(Comments data) {
            super.setData(data);
            if (data != null) {

                itemView.setVisibility(View.VISIBLE);

                // One decimal place in the default locale; for example, a score of 4.26 shows as
                // 4.3.
                scoreLabel.setText(String.format("%.1f", data.getScore()));
                ratingBar.setRating((float) data.getScore());
                reviewsLabel.setText(String.format("(%s)", TrusperUtils.formatNumber(data.getCount())));

                List<OrderItemComment> itemList = data.getData();
                // Rows are rebuilt from scratch on every bind, with fresh FaceRxReviewViewHolder
                // instances rather than reused ones.
                reviewsLayout.removeAllViews();

                if (itemList != null && !itemList.isEmpty()) {

                    // The more link appears at maxCount items or more. With exactly 3 items and
                    // maxCount 3, the link shows even though every review is already displayed.
                    moreLayout.setVisibility(itemList.size() >= maxCount ? View.VISIBLE : View.GONE);

                    // The loop stops at maxCount; for example, 5 reviews produce rows for indices
                    // 0 to 2 only.
                    for (int i = 0; i < itemList.size(); i++) {
                        if (i >= maxCount) {
                            break;
                        }
                        OrderItemComment item = itemList.get(i);
                        FaceRxReviewVHD.FaceRxReviewViewHolder holder = new FaceRxReviewVHD.FaceRxReviewViewHolder(getContext());
                        holder.setProduct(product);
                        holder.setData(item, i);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // A 10dp bottom margin is added under every row, including the last one.
                        layoutParams.bottomMargin = TrusperUtils.dip2px(getContext(), 10);
                        reviewsLayout.addView(holder.itemView, layoutParams);
                    }

                } else {
                    moreLayout.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * Review card with a photo pager moved by arrow buttons, review text that can collapse behind
     * a read-more link, the buyer name and stars.
     */
    public static class RealReviewViewHolder extends BasicViewHolder<OrderItemComment> {
        public TextView textView;
        public TextView nameView;
        @Deprecated
        public TextView timeView;
        @Deprecated
        public View rxProductLayout;
        @Deprecated
        public ImageView rxProductImageView;
        @Deprecated
        public TextView rxProductDescView;
        public RatingBar ratingStar;
        /**
         * Collapsed line count, applied by showAll(false) through setMaxLines; it defaults to 3.
         */
        protected int maxLines = 3;
        protected HackyViewPager photoViewPager;
        protected PagerAdapter photoAdapter;
        protected View left;
        protected View right;
        protected View leftArea;
        protected View rightArea;
        /**
         * Index of the current photo, shared by the arrows, the pager and clickPhoto; setData
         * resets it to 0.
         */
        private int position = 0;

        /**
         * Kept across binds; setData reapplies whichever mode was last chosen.
         */
        protected boolean showAll;

        private List<ImageReview> imageList;

        public RealReviewViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_result_real_item);
        }

        public RealReviewViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            photoViewPager = (HackyViewPager) findViewById(R.id.image_view_pager);
            photoViewPager.setLocked(true);

            left = findViewById(R.id.left);
            right = findViewById(R.id.right);
            leftArea = findViewById(R.id.left_area);
            rightArea = findViewById(R.id.right_area);

            photoAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // The count follows imageList at the moment it is called, so swapping the list
                    // in setData changes the page count.
                    return imageList != null ? imageList.size() : 0;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {

                    RoundImageView roundImageView = new RoundImageView(getContext());
                    int round = TrusperUtils.dip2px(getContext(), 5);
                    roundImageView.setRound(round, round);
                    roundImageView.setRoundAll(true);

                    roundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    roundImageView.setLayoutParams(layoutParams);
                    // Tapping any photo opens the browser at the current position index, not
                    // necessarily at the tapped page.
                    roundImageView.setOnClickListener(v -> {
                        clickPhoto();
                    });

                    if (imageList != null) {
                        // An out-of-range position or a null entry still adds a page, just without
                        // an image loaded into it.
                        if (position >= 0 && position < imageList.size()) {
                            ImageReview imageReview = imageList.get(position);
                            if (imageReview != null) {
                                TaImageLoader.load2(getContext(), imageReview.getImage(), roundImageView);
                            }
                        }
                    }

                    container.addView(roundImageView);
                    return roundImageView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Pages are removed by view identity, which matches the view == object rule in
                    // isViewFromObject.
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
            photoViewPager.setAdapter(photoAdapter);

            // The arrows step position without bounds checks. They rely on updateImage hiding each
            // arrow at its end of the list.
            left.setOnClickListener(v -> {
                position -= 1;
                updateImage();
            });

            right.setOnClickListener(v -> {
                position += 1;
                updateImage();
            });

            // The wider tap areas forward to an arrow only while that arrow is visible, so at
            // either end of the list the area does nothing.
            leftArea.setOnClickListener(v -> {
                if (left.getVisibility() == View.VISIBLE) {
                    left.performClick();
                }
            });

            rightArea.setOnClickListener(v -> {
                if (right.getVisibility() == View.VISIBLE) {
                    right.performClick();
                }
            });

            textView = (TextView) findViewById(R.id.text);
            nameView = (TextView) findViewById(R.id.name);
            timeView = (TextView) findViewById(R.id.time);
            rxProductLayout = findViewById(R.id.rx_product_layout);
            rxProductImageView = (ImageView) findViewById(R.id.rx_product_image);
            rxProductDescView = (TextView) findViewById(R.id.rx_product_desc);
            ratingStar = (RatingBar) findViewById(R.id.rating_star);
        }

        /**
         * Moves the pager and sets arrow visibility. With 3 images, position 0 shows only right,
         * position 1 shows both, and position 2 shows only left. A single image hides both arrows.
         * A null or empty list leaves the arrows as they were.
         */
        protected void updateImage() {
            if (imageList != null && !imageList.isEmpty()) {
                if (position >= 0 && position < imageList.size()) {
                    photoViewPager.setCurrentItem(position);
                }

                if (position > 0 && position < imageList.size()) {
                    left.setVisibility(View.VISIBLE);
                } else {
                    left.setVisibility(View.GONE);
                }

                if (position >= 0 && position < imageList.size() - 1) {
                    right.setVisibility(View.VISIBLE);
                } else {
                    right.setVisibility(View.GONE);
                }
            }
        }

        protected void clickPhoto() {
            if (imageList != null && !imageList.isEmpty()) {
                // Passes every image URL as the String array "images", plus the current index as
                // "position".
                Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                ArrayList<String> arrayList = new ArrayList<>();
                for (ImageReview imageReview : imageList) {
                    arrayList.add(imageReview.getImage());
                }
                intent.putExtra("images", arrayList.toArray(new String[]{}));
                intent.putExtra("position", position);
                getContext().startActivity(intent);
            }
        }

        @Override
        public void setData(OrderItemComment data) {
            super.setData(data);
            if (data != null) {

                imageList = data.getImageList();
                // The adapter is re-assigned after imageList is swapped, so the pager builds its
                // pages for the new list before position returns to 0.
                photoViewPager.setAdapter(photoAdapter);
                position = 0;
                updateImage();

                // The line limit is lifted before setting the text. showAll then either keeps the
                // full text or truncates it to maxLines.
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setText(data.getContent());
                nameView.setText(data.getBuyerNick());
                ratingStar.setRating(data.getScore());


                showAll(showAll);
            }
        }

        /**
         * Only the width of the item's existing layout params is changed; a non-positive width is
         * ignored.
         */
        public void setItemWidth(int itemWidth) {
            if (itemView != null && itemWidth > 0) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.width = itemWidth;
            }
        }

        /**
         * A positive count applies read-more truncation and also sets a minimum height of that
         * many lines, so short reviews still occupy max lines. Zero or a negative count is only
         * stored.
         */
        public void setMaxLines(int max) {
            this.maxLines = max;
            if (max > 0) {
                setReadMoreMode(max);
                textView.setMinLines(max);
            }
        }

        /**
         * The full text is restored first so TextViewUtil.setReadMore works from the untruncated
         * content. The link opens the detail fragment with this review under "myReview". Nothing
         * happens if no data has been bound.
         */
        public void setReadMoreMode(int size) {
            if (mData != null) {
                String content = mData.getContent();
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setText(content);
                TextViewUtil.setReadMore(textView, size, "...read more", new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        if (mData != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("myReview", mData);
                            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxProductPhotoReviewDetailsFragment.class, bundle, 0);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Because updateDrawState is overridden without calling super,
                        // ClickableSpan's default link color and underline are not applied; the
                        // link is only drawn bold.
                        ds.setFakeBoldText(true);
                    }
                });
            }
        }

        /**
         * true removes the line limit and resets the full text; false falls back to setMaxLines
         * with the stored maxLines.
         */
        public void showAll(boolean showAll) {
            this.showAll = showAll;
            if (showAll) {
                final int size = Integer.MAX_VALUE;
                textView.setMaxLines(size);
                if (mData != null) {
                    textView.setText(mData.getContent());
                }
            } else {
                setMaxLines(maxLines);
            }
        }
    }

    /**
     * Shows a title, a horizontal list of review cards and a "See all" link that opens every
     * review for the product.
     */
    public static class RxFeedRealReviewsViewHolder extends BasicViewHolder<Comments> {
        public RecyclerView recyclerView;
        public BasicCommonAdapter adapter;
        public TextView titleView;
        public TextView moreView;
        public List<OrderItemComment> data;

        public void setProductId(String productId) {
            this.productId = productId;
        }

        /**
         * Used by the see-all link. When setProductId was not called, setData fills it from the
         * first review.
         */
        private String productId;

        public RxFeedRealReviewsViewHolder(View itemView) {
            super(itemView);
        }

        public RxFeedRealReviewsViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_results_4_item);
        }

        @Override
        public void initView(View view) {
            titleView = (TextView) findViewById(R.id.results_title);
            moreView = (TextView) findViewById(R.id.results_more);
            recyclerView = (RecyclerView) findViewById(R.id.results_recycler);
            recyclerView.setClipToPadding(false);
            recyclerView.setClipChildren(false);
            // This list is shared with the adapter. setData must mutate it in place and notify,
            // not replace it.
            data = new ArrayList<>();
            adapter = new BasicCommonAdapter(getContext(), data);
            adapter.register(OrderItemComment.class, new SimpleVHDelegate() {
                @Override
                public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                    RealReviewViewHolder holder = new RealReviewViewHolder(parent.getContext());
                    holder.setForceUpdateData(false);
                    // Card width is the screen width minus 60dp; for example, 1080px at density 3
                    // gives 1080 - 180 = 900px.
                    int width = RxFeedRealReviewsViewHolder.this.getContext().getResources().getDisplayMetrics().widthPixels
                            - TrusperUtils.dip2px(RxFeedRealReviewsViewHolder.this.getContext(), 60);
                    holder.setItemWidth(width);
                    // These RecyclerView params replace whatever setItemWidth adjusted, so this
                    // width is the one the list uses.
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.itemView.setLayoutParams(layoutParams);
                    return holder;
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            int space = TrusperUtils.dip2px(getContext(), 10);
            // Every item gets 10dp top and bottom and 20dp on the right, with no left inset. For
            // example, at density 3 that is 30px top and bottom and 60px right.
            recyclerView.addItemDecoration(new RecyclerViewItemDecoration(new Rect(0, space, space * 2, space)) {
                @Override
                protected boolean handlePre(Rect insetRect, int position, RecyclerView parent) {
                    // First item gets a left inset equal to the right spacing
                    if (position == 0) {
                        insetRect.left = insetRect.right;
                        return true;
                    }
                    return false;
                }
            });
            adapter.setOnItemClickLitener((itemView, position) -> {
                // Positions outside the shared list are ignored.
                if (position >= 0 && position < data.size()) {
                    OrderItemComment reviewItem = data.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("myReview", reviewItem);
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxProductPhotoReviewDetailsFragment.class, bundle, 0);
                }
            });
            moreView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(productId)) {
                    // The link does nothing until a product id is known.
                    IntentManager.FaceRx.viewFaceRxProductReviewsByProductId(getContext(), productId, null, 0);
                }
            });

            // Hidden until setData receives non-null Comments.
            setVisilibity(View.GONE);
        }

        @Override
        public void setData(Comments data) {
            super.setData(data);
            if (data != null) {
                List<OrderItemComment> items = data.getData();
                this.data.clear();
                // An empty review list clears the cards and hides the title, but the see-all link
                // and the item itself are still shown below.
                if (items != null && !items.isEmpty()) {
                    this.data.addAll(items);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();

                // Only fills the id when none was set, so an id passed through setProductId takes
                // precedence over the first review's id.
                if (TextUtils.isEmpty(productId) && items != null && !items.isEmpty()) {
                    productId = items.get(0).getProductId();
                }

                // For example, a count of 12 shows "See all 12 reviews >".
                moreView.setText(String.format("See all %d reviews >", data.getCount()));
                moreView.setVisibility(View.VISIBLE);

                setVisilibity(View.VISIBLE);
            }
        }

    }
}
