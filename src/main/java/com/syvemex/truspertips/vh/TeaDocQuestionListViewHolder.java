/*
 * Lists a visit's questions and answers in a vertical layout, with one TeaDocQuestionViewHolder
 * per question. setData rebuilds the rows and shows a section title only when it differs from the
 * last title shown. It routes every edit button to the single listener given by setEditListener.
 * setCanEdit, getQuestionLabels and markDuplicated act on the holders from the last setData, and
 * the last two match rows by the question text shown.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.teadoc.TeaDocQuestionData;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 医生查看所有返回的问题
 */
public class TeaDocQuestionListViewHolder extends BasicViewHolder<List<TeaDocQuestionData>> {
    public LinearLayout contentLayout;
    protected List<TeaDocQuestionViewHolder> vhs = new ArrayList<>();
    protected View.OnClickListener editListener;
    protected boolean canEdit;
    public boolean basicQuestions;

    /**
     * Forwards to editListener when clicked, so setEditListener can be called before or after
     * setData. The clicked edit button's tag holds that row's question data.
     */
    protected View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != editListener) {
                editListener.onClick(view);
            }
        }
    };

    public TeaDocQuestionListViewHolder(Context context) {
        super(context, R.layout.layout_tea_doc_question_review_all);
    }

    public TeaDocQuestionListViewHolder(LinearLayout itemView) {
        super(itemView);
    }

    @Override
    public void initView(View view) {
        // The root view must be a LinearLayout, because rows are added straight to it.
        contentLayout = (LinearLayout) view;
    }

    @Override
    public void setData(List<TeaDocQuestionData> data) {
        super.setData(data);
        contentLayout.removeAllViews();
        vhs.clear();
        if (null != data && !data.isEmpty()) {
            // Titles are grouped only when they are next to each other. For example, A, A, B, A
            // shows, hides, shows and shows the title. An empty or null title is always shown.
            String currentTitle = "";
            for (int i = 0; i < data.size(); i++) {
                TeaDocQuestionData questionData = data.get(i);
                TeaDocQuestionViewHolder vh = new TeaDocQuestionViewHolder(getContext());
                // Gives each row a debug label such as "Basic " or "Normal " followed by the
                // question's numeric id.
                DebugTools.setViewDebugExplain(vh.questionView,String.format("%s%d",basicQuestions ? "Basic " : "Normal ",questionData.getI()));
                vhs.add(vh);
                vh.setData(questionData, i);
                vh.editButton.setOnClickListener(listener);
                String title = questionData.getT();
                if (!TextUtils.isEmpty(currentTitle) && currentTitle.equals(title)) {
                    vh.showTitle(false);
                } else {
                    currentTitle = title;
                    vh.showTitle(true);
                }
                // Uses the canEdit value at the time of this call; setCanEdit updates existing
                // rows later.
                vh.showEditButton(canEdit);
                // Questions that cannot be edited hide the button here, and a later
                // setCanEdit keeps it hidden for them.
                if (questionData.notEditable()) {
                    vh.showEditButton(false);
                }
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) layoutParams).topMargin = ((LinearLayout.LayoutParams) layoutParams).bottomMargin = TrusperUtils.dip2px(getContext(), 10);
                contentLayout.addView(vh.itemView, layoutParams);
            }
        }
    }

    public void setEditListener(View.OnClickListener listener) {
        this.editListener = listener;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        if (null != vhs && !vhs.isEmpty()) {
            for (TeaDocQuestionViewHolder vh : vhs) {
                // A question marked not editable never shows the button, whatever canEdit is.
                vh.showEditButton(canEdit && !vh.getData().notEditable());
            }
        }
    }

    /**
     * Returns the displayed question text in row order, including the over-18 fallback text, not
     * the raw question field.
     */
    public List<String> getQuestionLabels() {
        List<String> list = new ArrayList<>();
        if (null != vhs && !vhs.isEmpty()) {
            for (TeaDocQuestionViewHolder vh : vhs) {
                list.add(vh.questionView.getText().toString());
            }
        }
        return list;
    }

    /**
     * 标记重复的问题
     *
     * @param labels 重复问题的标签
     * @param duplicate 是否重复
     */
    public void markDuplicated(List<String> labels,boolean duplicate) {
        // A null or empty label list changes nothing, so it cannot be used to clear every
        // highlight.
        if(null == labels || labels.isEmpty()){
            return;
        }
        if (null != vhs && !vhs.isEmpty()) {
            for (TeaDocQuestionViewHolder vh : vhs) {
                String label =vh.questionView.getText().toString();
                if(labels.contains(label)){
                    // Matching is exact on the displayed text. A false flag sets resource 0, which
                    // removes the pink border and any other background the row had.
                    vh.itemView.setBackgroundResource(duplicate ? R.drawable.rectangle_border_pink : 0);
                }
            }
        }
    }
}
