/*
 * Shows one FAQ entry as a question with an answer that can be expanded or collapsed, unless the
 * item carries a link. For a linked item, the arrow opens the link in the in-app browser instead
 * of expanding. bindData fills in the texts and sets the starting state, and the arrow's click
 * handler chooses between following the link and toggling the answer.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.config.FaceRxFAQ;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

public class FaceRxFAQItemDataView extends BasicDataView<FaceRxFAQ.FAQItem> {
    public TextView questionView;
    public TextView answerView;
    protected ImageView expandView;
    protected View answerLayout;

    public FaceRxFAQItemDataView(Context context) {
        this(context, null);
    }

    public FaceRxFAQItemDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_face_rx_faq_item_child);
    }

    @Override
    protected void initView() {
        questionView = findViewById(R.id.question);
        expandView = findViewById(R.id.expand);
        answerLayout = findViewById(R.id.answer_layout);
        answerView = findViewById(R.id.answer);

        expandView.setOnClickListener(v -> {
            // A non-empty link takes priority, so the answer never opens for a linked item.
            if (mData != null && !TextUtils.isEmpty(mData.link)) {
                IntentManager.openInnerWebBrowser(mContext, mData.link, "How To");
            } else if (answerLayout.getVisibility() == GONE) {
                setExpand(true);
            } else {
                setExpand(false);
            }
        });
        TrusperUtils.delegateClick(questionView, expandView);
    }

    /**
     * True shows the answer with an up arrow; false hides it with a down arrow.
     */
    public void setExpand(boolean isExpand) {
        if (isExpand) {
            expandView.setImageResource(R.drawable.up_arrow_gray);
            answerLayout.setVisibility(VISIBLE);
        } else {
            answerLayout.setVisibility(GONE);
            expandView.setImageResource(R.drawable.down_grey_arrow);
        }
    }

    @Override
    protected void bindData(FaceRxFAQ.FAQItem data) {
        // Null data is stored, but the earlier texts and expansion state stay as they were.
        mData = data;
        if (mData != null) {
            questionView.setText(mData.question);
            answerView.setText(mData.answer);
            if (mData != null && !TextUtils.isEmpty(mData.link)) {
                // A linked item shows a right arrow and starts collapsed, and every rebind resets
                // the expansion state.
                expandView.setImageResource(R.drawable.right_arrow_profile);
                answerLayout.setVisibility(GONE);
            } else {
                setExpand(false);
            }
        }
    }
}
