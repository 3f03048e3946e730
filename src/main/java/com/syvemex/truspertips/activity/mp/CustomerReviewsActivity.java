/*
 * Shows the paged customer reviews of one product, or of one shop when no product is passed, under
 * a header with score, stars, count and a write-or-edit button. getReviews asks ReviewService for
 * one page, and the shared responseHandler appends it, advances page and sets isEnd when a page
 * comes back short. The scroll listener asks for the next page at the bottom, while
 * pull-to-refresh and a returned review restart from page 0. A written review comes back through
 * onActivityResult, and finish hands reviewable and the latest score and count back to the caller.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxResultVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ReviewService;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.recycler.decoration.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerReviewsActivity extends BasicActivity {
    /**
     * Number of reviews asked for per request; a reply with fewer items than this is taken as the
     * last page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Before-and-after section bound to the header's face_rx_results view; initData shows it only
     * for Rx products.
     */
    public FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder faceRxResultsVH;
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_left_text;
    private TextView comment_title_right_text;
    private TextView comment_title_text;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; the response handler clears and appends to this same
     * instance, so it is never reassigned.
     */
    private List<OrderItemComment> orderItemCommentList;
    private BasicAdvancedAdapter<OrderItemComment> adapter;

    private Product product;
    private Shop shop;

    private TextView scoreLabel;
    private RatingBar ratingBar;
    private TextView reviewsLabel;
    private TextView writeReview;
    private View writeReviewLayout;

    /**
     * The signed-in user's review, seeded from the product or shop and later replaced by the
     * server's copy or the one returned after writing; when non-null the header button reads as
     * edit and the review is passed on to the editor.
     */
    private OrderItemComment myReview;
    /**
     * Index of the next page to request; 0 means the first page, which getReviews sends without a
     * page parameter, and each successful reply moves it up by one.
     */
    private int page;
    /**
     * Adapter item count at the last load-more; while the count is unchanged no new request is
     * made, and -1 lets the next one through.
     */
    private int lastItemCount = -1;
    /**
     * Set once a short or empty page arrives; only pull-to-refresh clears it.
     */
    private boolean isEnd;
    /**
     * Latest server reply, whose score and count finish returns to the caller.
     */
    private Comments comments;

    private ReviewService reviewService;

    private HttpResponseHandler responseHandler;
    private Handler handler = new Handler();

    /**
     * Whether the user may still review, seeded from the product or shop, cleared after a review
     * is submitted and returned from finish.
     */
    private boolean reviewable;
    private boolean isReviewWritten = false;
    private boolean isReviewWrittenHasContent = true;
    /**
     * Switches every cell to the Rx verified badge and the header to the before-and-after section
     * and its title.
     */
    private boolean isRxProduct;
    private boolean showFirstNameOnly;
    private boolean disableReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // reviewService must be set before anything reaches getReviews, which calls it for every
        // page.
        setContentView(R.layout.activity_customer_reviews);
        reviewService = ReviewService.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        comment_title_left = (ImageButton) findViewById(R.id.comment_title_left);
        comment_title_right = (ImageButton) findViewById(R.id.comment_title_right);
        comment_title_left_text = (TextView) findViewById(R.id.comment_title_left_text);
        comment_title_right_text = (TextView) findViewById(R.id.comment_title_right_text);
        comment_title_text = (TextView) findViewById(R.id.comment_title_text);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // One handler serves every page request, so the paging state it updates is shared with
        // getReviews and the scroll listener.
        responseHandler = new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                // Only a Comments reply is handled; anything else leaves the list and header
                // unchanged.
                if (object instanceof Comments) {
                    comments = (Comments) object;
                    // Server values overwrite the header seeded from the product or shop; a score
                    // of 4.26 shows as "4.3".
                    scoreLabel.setText(String.format("%.1f", comments.getScore()));
                    ratingBar.setRating((float) comments.getScore());
                    reviewsLabel.setText(String.format("(%s)", TrusperUtils.formatNumber(comments.getCount())));
                    // This local shadows the field, which is why the field is reached through
                    // CustomerReviewsActivity.this.
                    List<OrderItemComment> orderItemCommentList = comments.getData();
                    // A first-page reply replaces the list instead of appending, so a refresh does
                    // not duplicate rows, and it resets the load-more guard.
                    if (page == 0) {
                        CustomerReviewsActivity.this.orderItemCommentList.clear();
                        lastItemCount = -1;
                    }
                    if (orderItemCommentList != null) {
                        CustomerReviewsActivity.this.orderItemCommentList.addAll(orderItemCommentList);
                    }
                    adapter.notifyDataSetChanged();
                    // Advanced after every reply: with ten items the next request asks for page 1,
                    // while seven items also set isEnd.
                    page++;
                    if (orderItemCommentList == null || orderItemCommentList.size() < PAGE_SIZE) {
                        isEnd = true;
                    }
                    // A review supplied by the server wins; otherwise a known review is swapped
                    // for the row on this page with the same id, compared as strings, to keep the
                    // newer copy.
                    if (comments.getMyReview() != null) {
                        myReview = comments.getMyReview();
                    } else {
                        if (myReview != null && orderItemCommentList != null) {
                            TrusperUtils.getUserInfo(getContext()).getShopId();
                            for (OrderItemComment reviewItem : orderItemCommentList) {
                                if (String.valueOf(myReview.getId()).equals(reviewItem.getId())) {
                                    myReview = reviewItem;
                                    break;
                                }
                            }
                        }
                    }
                    updateReviewButton();
                }
            }

            @Override
            public void onFailed(HttpResponseResult result) {
                // A failed page leaves the count unchanged, so the next scroll may ask again.
                lastItemCount = -1;
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    @Override
    protected void initData() {
        // When both a product and a shop arrive, product takes priority here, in initHeadView, in
        // getReviews and in the write-review intent.
        product = TrusperUtils.unpackProduct(getIntent().getExtras(), null);
        shop = (Shop) getIntent().getSerializableExtra(Constants.INTENT_SHOP);
        showFirstNameOnly = getIntent().getBooleanExtra("firstName", false);
        disableReview = getIntent().getBooleanExtra("disableReview", false);

        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.musely_green),
                getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.yellow)
        );

        getResources();
        comment_title_text.setText(getString(R.string.customer_reviews));
        comment_title_text.setTypeface(TypefaceFactory.get(getActivity(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR, TypefaceFactory.Style.NORMAL));
        comment_title_right.setVisibility(View.GONE);
        // Inflated with no parent, so the XML layout params are not applied and are set explicitly
        // to full width.
        View head = getLayoutInflater().inflate(R.layout.customer_reviews_head, null);
        head.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header fields are filled before the adapter exists, so updateReviewButton can run
        // from initHeadView.
        initHeadView(head);
        orderItemCommentList = new ArrayList<>();
        if (product != null) {
            isRxProduct = product.isRxProduct() || MuselyHelper.isRxProduct(product.getId(), "");
        }

        adapter = new BasicAdvancedAdapter<OrderItemComment>(orderItemCommentList) {
            @Override
            protected BasicViewHolder<OrderItemComment> onCreateBasicViewHolder(View view) {
                return new BasicViewHolder<OrderItemComment>(view) {
                    RatingBar ratingBar;
                    TextView reviewContent;
                    TextView reviewBy;
                    TextView reviewTime;
                    View replyLayout;
                    TextView replyFrom;
                    TextView replyContent;
                    View verifiedView;
                    View verifiedRxView;

                    @Override
                    public void initView(View view) {
                        ratingBar = (RatingBar) view.findViewById(R.id.rating_star);
                        reviewContent = (TextView) view.findViewById(R.id.review_content);
                        reviewBy = (TextView) view.findViewById(R.id.review_by);
                        reviewTime = (TextView) view.findViewById(R.id.review_time);
                        replyLayout = view.findViewById(R.id.reply_layout);
                        replyFrom = (TextView) view.findViewById(R.id.reply_from);
                        replyContent = (TextView) view.findViewById(R.id.reply_content);
                        verifiedView = view.findViewById(R.id.verified);
                        verifiedRxView = view.findViewById(R.id.verified_rx);
                    }

                    // Binds one review row; a null item leaves the recycled view untouched.
                    @Override
                    public void setData(OrderItemComment orderItemComment) {
                        if (orderItemComment == null) {
                            return;
                        }
                        ratingBar.setRating(orderItemComment.getScore());
                        String content = orderItemComment.getContent();
                        // Review text is shown wrapped in double quotes.
                        reviewContent.setText("\"" + content + "\"");
                        long updatedAt = orderItemComment.getUpdatedAt();
                        // Falls back to the creation time when no update time is set; values are
                        // epoch milliseconds, and the two quotes in the pattern print a literal
                        // apostrophe before the two-digit year.
                        if (updatedAt == 0) {
                            updatedAt = orderItemComment.getCreatedAt();
                        }
                        if (updatedAt > 0) {
                            Date date = new Date();
                            date.setTime(updatedAt);
                            SimpleDateFormat format = new SimpleDateFormat("MMM dd, ''yy");
                            String s = format.format(date);
                            reviewTime.setText(s);
                        }

                        String buyerNick = orderItemComment.getBuyerNick();
                        // Keeps the part before the first space, so "Ann Lee" shows as "By Ann"; a
                        // nick starting with a space gives an empty first part and is kept whole.
                        if (showFirstNameOnly && !TextUtils.isEmpty(buyerNick)) {
                            String firstName = buyerNick.split(" ")[0];
                            if (!TextUtils.isEmpty(firstName)) {
                                buyerNick = firstName;
                            }
                        }
                        reviewBy.setText("By " + buyerNick);
                        OrderItemComment.ReplyList[] replyList = orderItemComment.getReplyList();
                        // Only the first reply is shown.
                        if (replyList != null && replyList.length > 0) {
                            OrderItemComment.ReplyList reply = replyList[0];
                            replyFrom.setText(String.format("Reply from %s:", reply.getUserName()));
                            replyContent.setText(reply.getContent());
                            replyLayout.setVisibility(View.VISIBLE);
                        } else {
                            replyLayout.setVisibility(View.GONE);
                        }
                        // Rx products always show the Rx badge, whatever isVerified says; other
                        // products show the plain badge only for verified reviews.
                        if (isRxProduct) {
                            verifiedRxView.setVisibility(View.VISIBLE);
                            verifiedView.setVisibility(View.GONE);
                        } else {
                            verifiedRxView.setVisibility(View.GONE);
                            verifiedView.setVisibility(orderItemComment.isVerified() ? View.VISIBLE : View.GONE);
                        }
                    }
                };
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.item_customer_reviews, parent, false);
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Transparent 10dp divider used as vertical spacing between rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getResources().getColor(R.color.transparent), TrusperUtils.dip2px(getContext(), 10), DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(itemDecoration);
        // The header is added before the adapter is attached, so it is present from the first
        // layout.
        adapter.addHeaderView(head);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getContext(), 24));
        // First request goes out with page 0, so its reply clears and fills the list.
        getReviews();
        if (isRxProduct) {
            comment_title_text.setText("Real People, Real Results");
            if (product != null) {
                // Picks the spot or skin layout of the before-and-after section by product id.
                if (MuselyHelper.isSpotRx(product.getId(), null)) {
                    faceRxResultsVH.fitForSpotRx();
                } else {
                    faceRxResultsVH.fitForSkin();
                }
                faceRxResultsVH.itemView.setVisibility(View.VISIBLE);
                faceRxResultsVH.moreView.setVisibility(View.VISIBLE);
                faceRxResultsVH.itemView.setBackgroundColor(0xffffffff);
            }
        }
    }

    /**
     * Fills the header from the product or shop before the server answers and takes reviewable and
     * myReview from the same source.
     */
    private void initHeadView(View head) {
        scoreLabel = (TextView) head.findViewById(R.id.score_label);
        ratingBar = (RatingBar) head.findViewById(R.id.rating_star);
        reviewsLabel = (TextView) head.findViewById(R.id.reviews_label_count);
        writeReview = (TextView) head.findViewById(R.id.write_review);
        writeReviewLayout = head.findViewById(R.id.write_review_layout);
        faceRxResultsVH = new FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder(head.findViewById(R.id.face_rx_results));
        if (product != null) {
            scoreLabel.setText(String.format("%.1f", product.getProductScore()));
            ratingBar.setRating((float) product.getRating());
            reviewsLabel.setText(String.format("(%d)", product.getReviewsCount()));
            reviewable = product.isReviewable();
            myReview = product.getMyReview();
        } else {
            if (shop != null) {
                scoreLabel.setText(String.format("%.1f", shop.getShopCommentScore()));
                ratingBar.setRating((float) shop.getShopCommentScore());
                reviewsLabel.setText(String.format("(%d)", shop.getShopCommentCount()));
                reviewable = shop.isReviewable();
                myReview = shop.getMyReview();
            }
        }
        // Shown only when reviewing is allowed and not disabled; updateReviewButton below may
        // still show it for an existing review.
        if (reviewable && !disableReview) {
            writeReviewLayout.setVisibility(View.VISIBLE);
        } else {
            writeReviewLayout.setVisibility(View.GONE);
        }
        updateReviewButton();
    }

    /**
     * disableReview always hides the button; an existing review shows it as edit even when
     * reviewable is false; with no review only the text changes and visibility stays as set
     * before.
     */
    private void updateReviewButton() {
        if (disableReview) {
            writeReviewLayout.setVisibility(View.GONE);
            return;
        }
        if (myReview != null) {
            writeReview.setText(R.string.edit_my_review);
            writeReviewLayout.setVisibility(View.VISIBLE);
        } else {
            writeReview.setText(R.string.write_a_review);
        }
    }

    @Override
    protected void setEvent() {
        comment_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 0 makes the reply replace the list; isEnd is cleared so
                // paging can continue.
                page = 0;
                isEnd = false;
                getReviews();
            }
        });
        writeReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only through the login check, with the callback run once it
                // passes.
                MuselyHelper.loginIntercept(getContext(), true, new Pair<Object, Runnable>(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), ViewYourReviewActivity.class);
                        intent.putExtra(Constants.INTENT_TITLE_TEXT, getString(R.string.write_a_review));
                        if (product != null) {
                            TrusperUtils.packProduct(product, intent, null);
                            intent.putExtra("isProductReview", true);
                        } else if (shop != null) {
                            intent.putExtra(Constants.INTENT_SHOP, shop);
                            intent.putExtra("isProductReview", false);
                        }
                        if (myReview != null) {
                            intent.putExtra("myReview", myReview);
                            // Title becomes the edit text, with " FOR SELLER" appended whenever a
                            // shop is present.
                            intent.putExtra(Constants.INTENT_TITLE_TEXT, String.format("%s%s", getString(R.string.edit_my_review), shop != null ? " FOR SELLER" : ""));
                        }
                        // Any RESULT_OK reply is handled in onActivityResult, whatever the request
                        // code.
                        startActivityForResult(intent, 1);
                    }
                }));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScrollDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops after a downward move, paging has not
                // ended, the item count changed since the last trigger and the last item is
                // visible; with 11 items it fires when position 10 is last visible and records 11
                // so further idle events wait.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrollDown) {
                    if (!isEnd) {
                        if (lastItemCount != adapter.getItemCount()) {
                            if ((adapter.getItemCount() - 1) == ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()) {
                                lastItemCount = adapter.getItemCount();
                                getReviews();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest scroll step counts: any upward or zero step clears the flag.
                if (dy > 0) {
                    isScrollDown = true;
                } else {
                    isScrollDown = false;
                }
            }
        });
    }

    private void getReviews() {
        Map<String, String> map = new HashMap<>();
        // Page 0 is sent without a page parameter; size is always sent.
        if (page != 0) {
            map.put("page", "" + page);
        }
        map.put("size", "" + PAGE_SIZE);
        String params = TrusperUtils.generateUrlParamFromMap(map, null);
        // The spinner is stopped in the handler's onFinish.
        swipeRefreshLayout.setRefreshing(true);
        if (product != null) {
            reviewService.getProductReviews(product.getId(), params, responseHandler);
        } else if (shop != null) {
            reviewService.getShopReviews(shop.getId(), params, responseHandler);
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    public void finish() {
        // Always returns RESULT_OK with reviewable; score, count and hasContent are added only
        // after a review was written and a reply loaded.
        Intent intent = new Intent();
        intent.putExtra("reviewable", reviewable);
        if (comments != null && isReviewWritten) {
            intent.putExtra("score", (float) comments.getScore());
            intent.putExtra("comments", comments.getCount());
            intent.putExtra("hasContent", isReviewWrittenHasContent);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A submitted review ends reviewability and marks the result for finish.
            isReviewWritten = true;
            reviewable = false;
            if (data != null) {
                // hasContent defaults to true when the editor does not send it.
                isReviewWrittenHasContent = data.getBooleanExtra("hasContent", true);
                OrderItemComment comment = (OrderItemComment) data.getSerializableExtra("comment");
                if (comment != null) {
                    myReview = comment;
                    updateReviewButton();

                }
            }
            TrusperUtils.showAlertDialog("Review submitted", getContext());
            // Reloads from the first page so the new review and updated score replace the list.
            page = 0;
            getReviews();
        }
    }
}
