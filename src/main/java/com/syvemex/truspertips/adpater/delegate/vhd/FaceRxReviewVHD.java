/*
 * Builds the list row for one product review: the delegate creates the holder, initView wires the
 * widgets and click handlers once, and setData fills in the stars, text, author and date, photo
 * thumbnails, first reply and helpful-vote line each time a comment is bound. The click handlers
 * read mData when they fire, so they act on whichever comment is bound at that moment. A helpful
 * vote posts to the product API, then rewrites the comment's count and voted flags and redraws
 * through updateHelpfulness, the same method setData ends with. Every photo URL is gathered in the
 * images list, so a tapped thumbnail opens a picture browser at that photo's position.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.ImageReview;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TextViewUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.utils.share.ShareManager;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FaceRxReviewVHD extends SimpleVHDelegate {

    /**
     * The holder's Context constructor inflates layout_face_rx_review_item itself, so the parent
     * is used only for its context.
     */
    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new FaceRxReviewViewHolder(parent.getContext());
    }

    public static class FaceRxReviewViewHolder extends BasicViewHolder<OrderItemComment> {
        public RatingBar ratingBar;
        public View moreView;
        public TextView reviewContent;
        public TextView reviewBy;
        public LinearLayout imagesLayout;
        public View replyLayout;
        public TextView replyFrom;
        public TextView replyContent;
        /**
         * When true, tapping the row does nothing instead of opening the review details screen.
         */
        public boolean disableDetail;
        /**
         * Handed to the review details screen on a row tap; it stays null unless setProduct is
         * called before then.
         */
        public Product product;
        /**
         * When true, the review text is shown in full; otherwise
         * TextViewUtil.makeTextViewResizable limits it to 5 lines.
         */
        public boolean showReviewAll;
        public SimplePopupWindow menuPopup;

        public FaceRxReviewViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_review_item);
        }

        public FaceRxReviewViewHolder(View itemView) {
            super(itemView);
        }

        public void setProduct(Product product) {
            this.product = product;
        }

        /**
         * Holds the URL of every image on the bound review, including those past maxCount that get
         * no thumbnail, so the index of a tapped thumbnail matches its position here.
         */
        private List<String> images = new ArrayList<>();
        /**
         * Static, so one switch applies to every holder: when it is true, photos are hidden for
         * reviews whose product MuselyHelper.isPrivateCream reports as private.
         */
        public static boolean noPhotosForPrivate = true;


        public View verifiedRxView;
        public View helpfulLayout;
        public TextView foundHelpful;
        public TextView helpfulButton;
        public TextView thanksForView;

        public void setDisableDetail(boolean disableDetail) {
            this.disableDetail = disableDetail;
        }

        @Override
        public void initView(View parentView) {
            // Full width with wrapped height, so the row grows with long reviews and replies.
            parentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            ratingBar = (RatingBar) findViewById(R.id.rating_star);
            moreView = findViewById(R.id.more);
            reviewContent = (TextView) findViewById(R.id.review_content);
            reviewBy = (TextView) findViewById(R.id.review_by);
            imagesLayout = (LinearLayout) findViewById(R.id.images);
            replyLayout = findViewById(R.id.reply_layout);
            replyFrom = (TextView) findViewById(R.id.reply_from);
            replyContent = (TextView) findViewById(R.id.reply_content);

            verifiedRxView = findViewById(R.id.verified_rx);

            helpfulLayout = findViewById(R.id.helpful_layout);
            foundHelpful = (TextView) findViewById(R.id.found_helpful);
            thanksForView = (TextView) findViewById(R.id.thanks_for_feedback);
            helpfulButton = (TextView) findViewById(R.id.helpful);


            helpfulButton.setOnClickListener(v -> {
                // When loginIntercept returns true, no vote is sent.
                if (MuselyHelper.loginIntercept(getContext(), v)) {
                    return;
                }

                if (mData != null) {

                    // The progress shown here is dismissed in onFinish below.
                    TrusperUtils.showEmptyProgress(getContext());

                    // admins boost a review by several votes at once
                    boolean isAdmin = TrusperUtils.getUserInfo(getContext()).getAdminFlag() == 1;
                    HashMap<String, String> map = new HashMap<>();
                    // Non-admin users send an empty map.
                    if (isAdmin) {
                        map.put("count", "10");
                    }
                    ApiFactory.getTeashopApi(ProductApiService.class).voteReviewHelpful(mData.getId(), map)
                            .enqueue(new BasicHttpResultResponseCallback() {
                                @Override
                                public void onSucceed(HttpResponseResult result, Object data) {
                                    super.onSucceed(result, data);
                                    // When the response carries the updated comment, its count and
                                    // flag replace the local ones.
                                    if (data instanceof OrderItemComment) {
                                        OrderItemComment comment = (OrderItemComment) data;
                                        if (mData != null) {
                                            mData.setHelpfulness(comment.getHelpfulness());
                                            mData.setAddedHelpfulness(comment.isAddedHelpfulness());
                                            // The thanks text in updateHelpfulness appears only
                                            // when this flag is set.
                                            mData.voted = true;
                                            updateHelpfulness(mData);
                                        }

                                        if (isAdmin) {
                                            TrusperUtils.showAlertDialog("Review boosted.", FaceRxReviewViewHolder.this.getContext());
                                        }

                                    } else {
                                        // When no comment comes back, the count is bumped locally
                                        // by one (4 becomes 5) and the comment is marked as voted
                                        // by this user.
                                        if (mData != null) {
                                            mData.setHelpfulness(mData.getHelpfulness() + 1);
                                            mData.setAddedHelpfulness(true);
                                            mData.voted = true;
                                            updateHelpfulness(mData);
                                        }
                                    }
                                }

                                @Override
                                public void onFinish(HttpResponseResult result, Object data) {
                                    super.onFinish(result, data);

                                    // Dismissed in onFinish rather than onSucceed, so the progress
                                    // does not stay up after a failed request.
                                    TrusperUtils.dismissProgress();
                                }
                            });
                }
            });

            parentView.setOnClickListener(v -> {

                if (mData != null && !disableDetail) {
                    IntentManager.FaceRx.viewFaceRxProductReviewDetails(getContext(),
                            mData,
                            product,
                            null, 0);
                }
            });

            // Built once per holder, with one "Copy Review Link" entry and above mode turned off;
            // the same popup is reused for every comment this holder binds.
            menuPopup = new SimplePopupWindow(getContext()) {
                @Override
                protected void initWidget() {
                    super.initWidget();
                    contentTextView.setText("Copy Review Link");
                    setAboveMode(false);
                }
            };
            menuPopup.getContentTextView().setOnClickListener(v -> {
                if (mData == null) {
                    return;
                }
                if (menuPopup != null) {
                    menuPopup.dismiss();
                }
                // The link is built from the rx type of the comment's product and the comment id,
                // then handed to ShareManager to copy.
                String link = AppConfigHelper.getReviewDetailsLink(MuselyHelper.getRxTypeByProduct(mData.getProductId(), null), mData.getId());
                ShareManager.shareToCopyLink(getContext(), link, null);

            });

            moreView.setOnClickListener(v -> {
                if (mData == null) {
                    return;
                }
                if (menuPopup != null) {
                    menuPopup.showPopupAtLocation(moreView);
                }
            });
        }

        @Override
        public void setData(OrderItemComment data) {
            super.setData(data);

            if (data != null) {
                ratingBar.setRating(data.getScore());
                String content = data.getContent();
                reviewContent.setText(content);
                if (showReviewAll) {
                    reviewContent.setMaxLines(Integer.MAX_VALUE);
                } else {
                    // A collapsed review shows at most 5 lines.
                    TextViewUtil.makeTextViewResizable(reviewContent, 5, true);
                }

                long updatedAt = data.getUpdatedAt();
                // The edit time is preferred and the creation time is used when the edit time is
                // zero or negative; if both are unset, the line reads just "By" plus the nick,
                // with no date.
                if (updatedAt <= 0) {
                    updatedAt = data.getCreatedAt();
                }
                String date = "";
                if (updatedAt > 0) {
                    // The pattern gives an abbreviated month, a two-digit day and a four-digit
                    // year, with month names in the device's default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                    date = " on " + sdf.format(new Date(updatedAt));
                }
                String buyerNick = data.getBuyerNick();
                reviewBy.setText("By " + buyerNick + date);


                List<ImageReview> imageList = data.getImageList();
                // Old thumbnails and URLs are cleared only when the new comment has images; with
                // none, the whole layout is hidden instead.
                if (imageList != null && !imageList.isEmpty()) {
                    imagesLayout.removeAllViews();
                    images.clear();

                    int len = imageList.size();
                    for (int i = 0; i < len; i++) {
                        ImageReview imageReview = imageList.get(i);
                        // Only the first maxCount images get thumbnails, but all of them go into
                        // images so the browser can page through every photo.
                        if (i < maxCount) {
                            addImageView(imageReview, i);
                        }
                        images.add(imageReview.getImage());
                    }
                    imagesLayout.setVisibility(View.VISIBLE);
                } else {
                    imagesLayout.setVisibility(View.GONE);
                }

                // Runs after the thumbnails are built, so it hides photos for private products
                // even when the comment has some.
                if (noPhotosForPrivate && MuselyHelper.isPrivateCream(data.getProductId(), "")) {
                    imagesLayout.setVisibility(View.GONE);
                }

                OrderItemComment.ReplyList[] replyList = data.getReplyList();
                // Only the first reply is shown, with its author in the heading.
                if (replyList != null && replyList.length > 0) {
                    final OrderItemComment.ReplyList reply = replyList[0];
                    replyFrom.setText(String.format("Reply from %s:", reply.getUserName()));
                    replyContent.setText(reply.getContent());
                    replyLayout.setVisibility(View.VISIBLE);
                } else {
                    replyLayout.setVisibility(View.GONE);
                }

                updateHelpfulness(data);
            }
        }

        /**
         * With the default of 8, a review with 11 images shows 8 thumbnails while the browser
         * still gets all 11 URLs.
         */
        public int maxCount = 8;

        protected void addImageView(final ImageReview imageReview, final int index) {
            // Four thumbnails fill the screen width minus 80dp; for example, at 1080 px wide and 3
            // px per dp that is (1080 - 240) / 4 = 210 px square, each with a 10dp right margin.
            int imageViewSize = (getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 80)) / 4;
            RoundImageView imageView = new RoundImageView(getContext());
            int cornerRadius = TrusperUtils.dip2px(getContext(), 5);
            imageView.setRound(cornerRadius, cornerRadius);
            imageView.setRoundAll(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageViewSize, imageViewSize);
            layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 10);
            imagesLayout.addView(imageView, layoutParams);
            TaImageLoader.load2(getContext(), imageReview.getImage(), imageView);
            imageView.setOnClickListener(v -> {
                clickPhotoView(imageReview, index);
            });
        }

        protected void clickPhotoView(ImageReview reviewImage, int index) {
            // Opens the browser on the full URL list at the tapped index.
            Intent intent = new Intent(mContext, MPPictuerBrowserActivity.class);
            intent.putExtra("images", images.toArray(new String[]{}));
            intent.putExtra("position", index);
            getContext().startActivity(intent);
        }

        /**
         * Draws the vote button, the thanks text and the count line from the comment's helpfulness
         * flags; both setData and the vote callback call it.
         */
        private void updateHelpfulness(OrderItemComment data) {
            if (data == null) {
                return;
            }

            boolean voted = false;
            thanksForView.setVisibility(View.GONE);
            Boolean addedHelpfulness = data.isAddedHelpfulness();

            // A null flag hides the button, so no vote can be cast; true counts as already voted
            // and hides the button; false shows it.
            if (addedHelpfulness != null) {
                if (addedHelpfulness) {
                    voted = true;
                    if (mData.voted) {
                        thanksForView.setVisibility(View.VISIBLE);
                    }
                    helpfulButton.setVisibility(View.GONE);
                } else {
                    helpfulButton.setVisibility(View.VISIBLE);
                }
            } else {
                helpfulButton.setVisibility(View.GONE);
            }
            // The layout is always shown, even when the count line below is hidden.
            helpfulLayout.setVisibility(View.VISIBLE);

            int helpfulness = data.getHelpfulness();
            if (helpfulness > 0) {
                if (voted) {
                    // The user's own vote is taken out of the count: 3 gives "You and 2 others
                    // found this review helpful.", 2 gives "and 1 other", and 1 leaves the middle
                    // part empty.
                    int others = helpfulness - 1;
                    foundHelpful.setText(String.format("You %s found this review helpful.",
                            others <= 0 ? "" : String.format("and %d %s", others, others > 1 ? "others" : "other")));
                } else {
                    // For example, 1 gives "1 person found this review helpful." and 5 gives "5
                    // people ...".
                    foundHelpful.setText(String.format("%d %s found this review helpful.", helpfulness, helpfulness > 1 ? "people" : "person"));
                }
                foundHelpful.setVisibility(View.VISIBLE);
            } else {
                foundHelpful.setVisibility(View.GONE);
            }
        }
    }
}
