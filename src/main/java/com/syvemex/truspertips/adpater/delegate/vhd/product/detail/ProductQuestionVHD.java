/*
 * Shows a product's questions section. The delegate inflates the shared section layout and, when
 * it has a click listener, hooks that listener to the holder's ask link. The holder rebuilds the
 * question list from the wrapper each time it is bound. The title is the ItemData's tag, and each
 * QAVO in the QAListVO becomes one plain TextView holding its question text.
 */
package com.syvemex.truspertips.adpater.delegate.vhd.product.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.qa.QAListVO;
import com.syvemex.truspertips.model.marketplace.qa.QAVO;

/**
 * The product's questions section (its data is the product's QAListVO): the section title, the
 * questions asked, and an "Ask a Question" link that runs the delegate's click listener.
 */
public class ProductQuestionVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_vhd_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        ProductQuestionViewHolder holder = new ProductQuestionViewHolder(getItemView(parent));
        // Without a listener the ask link is still shown, but a tap on it does nothing.
        if (onClickListener != null) {
            holder.askView.setOnClickListener(onClickListener);
        }
        return holder;
    }

    public static class ProductQuestionViewHolder extends BasicViewHolder<Object> {
        protected TextView titleView;
        protected TextView askView;
        protected LinearLayout contentView;

        public ProductQuestionViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            titleView = findViewById(R.id.title);
            askView = findViewById(R.id.see_more);
            contentView = findViewById(R.id.content);
            // The see-more slot of the section layout is reused as the ask link and is always
            // visible.
            askView.setText(R.string.vhd_ask_a_question);
            askView.setVisibility(View.VISIBLE);
        }

        @Override
        public void setWrapperData(Object data, int index) {
            if (data instanceof ItemData) {
                titleView.setText(((ItemData) data).tag);
                // Old question rows are removed first, because a reused holder would otherwise
                // keep the previous product's questions. An ItemData whose data is not a QAListVO
                // ends up with an empty list under the new title.
                contentView.removeAllViews();
                if (((ItemData) data).data instanceof QAListVO) {
                    for (QAVO qa : ((QAListVO) ((ItemData) data).data).getList()) {
                        TextView questionView = new TextView(contentView.getContext());
                        questionView.setText(qa.getQuestionText());
                        contentView.addView(questionView);
                    }
                }
            }
            super.setWrapperData(data, index);
        }
    }
}
