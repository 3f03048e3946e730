/*
 * Row for one challenge exercise: the title and an optional body weight on the left, a done button
 * on the right. bindData fills the title and button state from ExerciseData. A tap on the button
 * calls the CompleteExerciseListener with this row and its data, unless setForbidClick(true) was
 * called. The views are built in build() from each constructor, so initView has nothing to do.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.api.netbean.challenge.ExerciseData;

/**
 * One exercise of a challenge check list: its title, the body weight when asked, and a button
 * (getRightLayout) that reads "Mark done", or "✓ Done" once the exercise is checked off, reported to
 * the CompleteExerciseListener unless clicks are forbidden.
 */
public class MuselyExerciseCheckListItem extends BasicDataView<Object> {

    /**
     * Receives the row as well as the data, so the listener knows which row was tapped.
     */
    public interface CompleteExerciseListener {
        void completeExercise(MuselyExerciseCheckListItem view, ExerciseData data);
    }

    private TextView titleView;
    private TextView weightView;
    private TextView doneView;
    private LinearLayout rightLayout;
    private CompleteExerciseListener completeExerciseListener;
    /**
     * When true, taps on the button do nothing and the button is drawn at half opacity.
     */
    private boolean forbidClick;
    private boolean visibleOnThisTip;

    public MuselyExerciseCheckListItem(Context context) {
        super(context);
        build(context);
    }

    public MuselyExerciseCheckListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(15);
        weightView = new TextView(context);
        weightView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(weightView);
        rightLayout = new LinearLayout(context);
        doneView = new TextView(context);
        doneView.setTextColor(0xffff6f61);
        rightLayout.addView(doneView);
        rightLayout.setOnClickListener(v -> {
            // Taps before any ExerciseData is bound, or while other data is bound, are ignored.
            if (!forbidClick && completeExerciseListener != null && mData instanceof ExerciseData) {
                completeExerciseListener.completeExercise(this, (ExerciseData) mData);
            }
        });
        // Width 0 with weight 1: the texts take all the width the button leaves.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(rightLayout);
        setRootView(row);
    }

    @Override
    protected void initView() {
    }

    public View getRightLayout() {
        return rightLayout;
    }

    public void setCompleteExerciseListener(CompleteExerciseListener listener) {
        this.completeExerciseListener = listener;
    }

    public void setForbidClick(boolean forbid) {
        this.forbidClick = forbid;
        rightLayout.setAlpha(forbid ? 0.5f : 1f);
    }

    public void setVisableOnThisTip(boolean visible) {
        this.visibleOnThisTip = visible;
    }

    public void setBodyWeight(Integer weight) {
        // Null, zero or negative weights give empty text; 150 gives "Body weight: 150 lbs".
        weightView.setText(weight == null || weight <= 0 ? "" : "Body weight: " + weight + " lbs");
    }

    public void showWeightView(boolean show, Integer weight) {
        // The text is set before the visibility changes, so a view being shown never displays the
        // previous weight.
        setBodyWeight(weight);
        weightView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void bindData(Object data) {
        // Data of any other type leaves the row unchanged.
        if (data instanceof ExerciseData) {
            ExerciseData exercise = (ExerciseData) data;
            titleView.setText(exercise.getTitle());
            // A checked-off exercise shows its check mark; an open one offers to check it off
            doneView.setText(exercise.isCompleted() ? "\u2713 Done" : "Mark done");
            // The selected state mirrors completion, so a state-list drawable on the button can
            // mark done rows.
            rightLayout.setSelected(exercise.isCompleted());
        }
    }
}
