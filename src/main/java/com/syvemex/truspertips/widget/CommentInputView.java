/*
 * Builds its children in code: a right-aligned row of two sort labels above an EditText. select
 * keeps exactly one label marked and at full opacity; a tap on a label calls select and then the
 * matching SortCallback method. The field has one TextWatcher, made once, that reports every text
 * change. setText skips text the field already holds, so text that comes back from the callback
 * does not go round again.
 */
package com.syvemex.truspertips.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The comments bar of a tip or post: a sort choice (newest or most popular) reported to the
 * SortCallback, and a comment field whose text changes go to the TextChangeCallback through
 * getDefaultTextWatcher.
 */
public class CommentInputView extends LinearLayout {

    public interface SortCallback {
        void sortByTime();

        void sortByPopular();
    }

    public interface TextChangeCallback {
        void inputTextChange(String text);
    }

    private final LinearLayout sortLayout;
    private final TextView sortByTimeView;
    private final TextView sortByPopularView;
    private final EditText inputEditText;
    private SortCallback sortCallback;
    private TextChangeCallback textChangeCallback;
    private boolean discussion;
    /** The one watcher of the field: typed text goes to the TextChangeCallback. */
    private final TextWatcher defaultTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Also fires for text set in code, including setText below, since the watcher sees
            // every change to the field.
            if (textChangeCallback != null) {
                textChangeCallback.inputTextChange(s.toString());
            }
        }
    };

    public CommentInputView(Context context) {
        this(context, null);
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 10dp in pixels, used as the field's padding and as the labels' padding, halved
        // vertically.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        sortLayout = new LinearLayout(context);
        sortLayout.setGravity(Gravity.RIGHT);
        sortByTimeView = sortItem(context, "Newest", pad);
        sortByPopularView = sortItem(context, "Popular", pad);
        sortByTimeView.setOnClickListener(v -> {
            // The labels are marked before the callback runs, and a repeat tap on the selected
            // label still calls it.
            select(true);
            if (sortCallback != null) {
                sortCallback.sortByTime();
            }
        });
        sortByPopularView.setOnClickListener(v -> {
            select(false);
            if (sortCallback != null) {
                sortCallback.sortByPopular();
            }
        });
        sortLayout.addView(sortByTimeView);
        sortLayout.addView(sortByPopularView);
        inputEditText = new EditText(context);
        inputEditText.setPadding(pad, pad, pad, pad);
        // The pages show their comment toolbar while the focused field carries this tag.
        inputEditText.setTag("CommentInputView");
        // Added once; since getDefaultTextWatcher returns this instance, calling
        // removeTextChangedListener with it detaches exactly this watcher.
        inputEditText.addTextChangedListener(defaultTextWatcher);
        addView(sortLayout);
        addView(inputEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts on Newest without calling the SortCallback, which is not set yet.
        select(true);
    }

    private static TextView sortItem(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        return view;
    }

    /**
     * Example: select(false) marks Popular at full opacity and Newest at half.
     */
    private void select(boolean byTime) {
        sortByTimeView.setSelected(byTime);
        sortByPopularView.setSelected(!byTime);
        sortByTimeView.setAlpha(byTime ? 1f : 0.5f);
        sortByPopularView.setAlpha(byTime ? 0.5f : 1f);
    }

    public void setSortCallback(SortCallback callback) {
        this.sortCallback = callback;
    }

    public void setTextChangeCallback(TextChangeCallback callback) {
        this.textChangeCallback = callback;
    }

    /** The field's watcher that reports its text to the TextChangeCallback (always the same one). */
    public TextWatcher getDefaultTextWatcher() {
        return defaultTextWatcher;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public void setText(CharSequence text) {
        // The pages' inputTextChange hands the typed text back here: the same text is left as it
        // is, so the watcher does not report it again.
        if (TextUtils.equals(text == null ? "" : text, inputEditText.getText())) {
            // Null counts as empty, and the check compares characters, so a String matches the
            // field's Editable: field "hi" with text "hi" returns here, as does null with an empty
            // field.
            return;
        }
        inputEditText.setText(text);
        // Puts the cursor at the end so typing continues after the new text.
        inputEditText.setSelection(inputEditText.length());
    }

    public void setTextHint(CharSequence hint) {
        inputEditText.setHint(hint);
    }

    /** Discussions call it "reply" instead of "comment". */
    public void setDiscussion(boolean discussion) {
        this.discussion = discussion;
    }

    public void setSortLayoutVisible(boolean visible) {
        // GONE also frees the row's space, unlike INVISIBLE.
        sortLayout.setVisibility(visible ? VISIBLE : GONE);
    }
}
