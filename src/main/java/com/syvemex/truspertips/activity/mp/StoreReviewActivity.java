/*
 * Collects a seller rating and optional comment for an order and saves them as JSON through
 * OrderService. initData reads the order ids and the comment id from the intent. onClick builds
 * the body and sends it. The server callbacks move onto the UI thread to dismiss the progress
 * dialog and, on success, return RESULT_OK and close the page.
 */
package com.syvemex.truspertips.activity.mp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.OrderService;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TrusperUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates the seller of an order ("orderId", "orderItemId"; "commentId" when the order already has
 * the user's seller review, which the new one replaces).
 */
public class StoreReviewActivity extends BasicActivity implements View.OnClickListener {

    private RatingBar ratingBar;
    private EditText contentView;
    private String orderId;
    private String orderItemId;
    /**
     * Set only when the user has already reviewed the seller; the new review then carries it as
     * "id" and replaces the old one.
     */
    private String commentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_store_review);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ratingBar = findViewById(R.id.store_review_rating);
        contentView = findViewById(R.id.store_review_content);
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderId");
        orderItemId = getIntent().getStringExtra("orderItemId");
        commentId = getIntent().getStringExtra("commentId");
        if (title != null) {
            title.setText(R.string.shop_store_review_title);
        }
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.store_review_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A zero rating is ignored, as in the store review rows.
        if (v.getId() != R.id.store_review_submit || ratingBar.getRating() == 0) {
            return;
        }
        // The order ids are sent even if they are null.
        JSONObject ob = new JSONObject();
        try {
            if (!TextUtils.isEmpty(commentId)) {
                ob.put("id", commentId);
            }
            ob.put("orderId", orderId);
            ob.put("orderItemId", orderItemId);
            // The rating is truncated to a whole number, so 3.5 stars are sent as 3.
            ob.put("score", (int) ratingBar.getRating());
            // Text that is blank after trimming is left out; any other text is sent exactly as
            // typed, spaces included.
            if (!TextUtils.isEmpty(contentView.getText().toString().trim())) {
                ob.put("content", contentView.getText().toString());
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e.toString());
            return;
        }
        TrusperUtils.showEmptyProgress(this);
        OrderService.getInstance().saveComments(orderId, ob.toString(), new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, Object data) {
                // The views and the activity result are only touched inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrusperUtils.dismissProgress();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the dialog closes; the page stays open with the input
                        // kept, so the user can submit again.
                        TrusperUtils.dismissProgress();
                    }
                });
            }
        });
    }
}
