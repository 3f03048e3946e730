/*
 * Shortens long texts in a TextView and ends them with a clickable tail. Both entry points wait
 * until the view has a Layout through whenLaidOut, because line counts and line ends are only
 * known after layout. makeTextViewResizable switches between a cut state ending in "See More" and
 * a full state ending in "See Less" by calling itself again from the click handlers. setReadMore
 * makes a single cut whose tail runs a span the caller supplies.
 */
package com.syvemex.truspertips.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * "Read more" handling for long texts: cut after some lines with a clickable tail.
 */
public class TextViewUtil {

    /**
     * Cuts the text after maxLines lines with "See More"; a click shows all of it with "See Less"
     * (when expandable) and back.
     */
    public static void makeTextViewResizable(final TextView textView, final int maxLines, final boolean viewMore) {
        if (textView == null) {
            return;
        }
        // The tag keeps the full text, link-free. Each click handler sets the full text before it
        // recurses, so the tag stored on the next call is never a cut or linked version.
        textView.setTag(textView.getText());
        final CharSequence fullText = (CharSequence) textView.getTag();
        whenLaidOut(textView, () -> {
            if (viewMore) {
                if (textView.getLineCount() <= maxLines) {
                    return;
                }
                // This is the character offset where line maxLines ends. For example, with 3 lines
                // that end at offset 120, cut is 120 - 9 - 3 = 108. Then 108 characters, "..." and
                // " See More" fill the same 120 characters.
                int end = textView.getLayout().getLineEnd(maxLines - 1);
                String more = " See More";
                int cut = Math.max(0, end - more.length() - 3);
                SpannableStringBuilder sb = new SpannableStringBuilder(fullText.subSequence(0, cut)).append("...");
                appendClickable(sb, more, v -> {
                    // Setting the same layout params again requests a new layout, so the height
                    // can grow to the full text.
                    textView.setLayoutParams(textView.getLayoutParams());
                    textView.setText(fullText, TextView.BufferType.SPANNABLE);
                    textView.invalidate();
                    // An expanded call gets -1 for maxLines, so the collapse below falls back to 5
                    // lines.
                    makeTextViewResizable(textView, -1, false);
                });
                textView.setText(sb, TextView.BufferType.SPANNABLE);
            } else {
                SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
                appendClickable(sb, " See Less", v -> {
                    textView.setText(fullText);
                    makeTextViewResizable(textView, maxLines < 0 ? 5 : maxLines, true);
                });
                textView.setText(sb, TextView.BufferType.SPANNABLE);
            }
            // Without LinkMovementMethod the ClickableSpan never receives the touch, and the tail
            // would not react.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        });
    }

    /**
     * Cuts the text after maxLines lines and ends it with the more text, which runs the span when
     * clicked.
     */
    public static void setReadMore(final TextView textView, final int maxLines, final String moreText, final ClickableSpan span) {
        if (textView == null || TextUtils.isEmpty(textView.getText())) {
            return;
        }
        final CharSequence fullText = textView.getText();
        whenLaidOut(textView, () -> {
            // A non-positive maxLines, or a text that already fits, leaves the text untouched.
            if (textView.getLineCount() <= maxLines || maxLines <= 0) {
                return;
            }
            int end = textView.getLayout().getLineEnd(maxLines - 1);
            // The extra 1 leaves a character of room, so the appended more text tends to stay on
            // the last allowed line.
            int cut = Math.max(0, end - moreText.length() - 1);
            SpannableStringBuilder sb = new SpannableStringBuilder(fullText.subSequence(0, cut));
            int start = sb.length();
            sb.append(moreText);
            sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(sb);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        });
    }

    private static void appendClickable(SpannableStringBuilder sb, String text, final View.OnClickListener listener) {
        int start = sb.length();
        sb.append(text);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void whenLaidOut(final TextView textView, final Runnable runnable) {
        // Runs at once when the view has been laid out. Otherwise it waits for exactly one global
        // layout pass: the listener removes itself first, and if there is still no Layout then the
        // runnable is dropped.
        if (textView.getLayout() != null) {
            runnable.run();
            return;
        }
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (textView.getLayout() != null) {
                    runnable.run();
                }
            }
        });
    }
}
