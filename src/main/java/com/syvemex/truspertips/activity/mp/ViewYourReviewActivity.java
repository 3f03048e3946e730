/*
 * Lets the user give a product a star rating and optional text, then posts it either as a new
 * review of the product or as an edit of the review passed in. initData reads the product, the
 * existing review and the flags from the intent and prefills the form. onClick checks the input,
 * builds a JSON body, shows a progress dialog and picks the create or modify call on
 * ReviewService. The shared handler closes the dialog and, on success, returns RESULT_OK with the
 * result extras and finishes.
 */
package com.syvemex.truspertips.activity.mp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ReviewService;
import com.syvemex.truspertips.model.marketplace.OrderItemComment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a product review, or edits the user's own ("myReview"), and hands the saved review back
 * as "comment" with "hasContent" and "isProductReview" (Constants.INTENT_PRODUCT,
 * Constants.INTENT_TITLE_TEXT).
 */
public class ViewYourReviewActivity extends BasicActivity implements View.OnClickListener {

    private RatingBar ratingBar;
    private EditText contentView;
    private Product product;
    /**
     * When non-null the page edits this review: the form is prefilled from it, and submit calls
     * modifyReview with its id instead of creating a new review.
     */
    private OrderItemComment myReview;
    /**
     * Only carried through: it is echoed back in the result intent so the caller can tell which
     * kind of review came back.
     */
    private boolean isProductReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_view_your_review);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ratingBar = findViewById(R.id.view_your_review_rating);
        contentView = findViewById(R.id.view_your_review_content);
    }

    @Override
    protected void initData() {
        isProductReview = getIntent().getBooleanExtra("isProductReview", false);
        // The null default leaves product null when the extras hold none, and onClick then refuses
        // to submit.
        product = TrusperUtils.unpackProduct(getIntent().getExtras(), null);
        myReview = (OrderItemComment) getIntent().getSerializableExtra("myReview");
        String pageTitle = getIntent().getStringExtra(Constants.INTENT_TITLE_TEXT);
        // title is the inherited view and may be absent; the page title is replaced only when the
        // extra is non-empty.
        if (title != null && !TextUtils.isEmpty(pageTitle)) {
            title.setText(pageTitle);
        }
        if (myReview != null) {
            ratingBar.setRating(myReview.getScore());
            contentView.setText(myReview.getContent());
        }
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.view_your_review_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps on other views, a rating of zero (no star picked) and a missing product all return
        // silently, with no message.
        if (v.getId() != R.id.view_your_review_submit || ratingBar.getRating() == 0 || product == null) {
            return;
        }
        final String content = contentView.getText().toString();
        JSONObject ob = new JSONObject();
        try {
            // The rating is cast to int, so a fractional value such as 3.5 is sent as 3.
            ob.put("score", (int) ratingBar.getRating());
            ob.put("content", content);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
            return;
        }
        // Each callback switches to the UI thread before it touches the progress dialog or the
        // activity result.
        HttpResponseHandler handler = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrusperUtils.dismissProgress();
                        Intent intent = new Intent();
                        intent.putExtra("isProductReview", isProductReview);
                        // Computed from the text as typed, not from the server reply: "  " gives
                        // false, " ok " gives true.
                        intent.putExtra("hasContent", !TextUtils.isEmpty(content.trim()));
                        // "comment" is added only when the reply is a JSONObject that parses;
                        // otherwise the caller still gets RESULT_OK, just without that extra.
                        if (data instanceof JSONObject) {
                            try {
                                intent.putExtra("comment", new OrderItemComment((JSONObject) data));
                            } catch (JSONException e) {
                                LogUtils.e(TAG, e.toString());
                            }
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        };
        TrusperUtils.showEmptyProgress(this);
        // An existing review is updated by its id; otherwise a new one is created for the
        // product's id.
        if (myReview != null) {
            ReviewService.getInstance().modifyReview(myReview.getId(), ob.toString(), handler);
        } else {
            ReviewService.getInstance().createReviewProductFromOrderItem(product.getId(), ob.toString(), handler);
        }
    }
}
