/*
 * Provides an autocomplete dropdown for an EditText, matching typed text against a candidate list
 * that starts as TrusperUtils.getUnitedStates. bindSuggestionFunction attaches one holder per
 * EditText through a view tag. bindEditText installs a text watcher whose edits are debounced for
 * 800 ms and then run through fuzzySearch. fuzzySearch passes its matches to setSuggestion, which
 * fills the RecyclerView adapter and embeds the list in the activity window just below the anchor
 * view. A wheel mode replaces typing with a bottom wheel popup over the same candidates. The
 * clicked flag and lastChoice are shared between the pick handlers and textChanged, so that a
 * picked value does not start a new search.
 */
package com.syvemex.truspertips.vh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.CustomEditTextWrapper;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StateSuggestionViewHolder extends CustomBaseViewHolder {

    public RecyclerView recyclerView;
    public List<String> datas;
    public BasicCommonAdapter adapter;
    protected EditText editText;
    // the last value picked from the suggestions or the wheel
    public String lastChoice;
    // the clicked status can be used to skip the open suggestion of list progress
    private boolean clicked;
    /**
     * Debounce timer; each accepted edit cancels the previous one, so only the last edit inside
     * 800 ms starts a search.
     */
    protected Timer timer;
    protected View anchorView;
    protected AdvancedAdapter.OnItemClickListener onItemClickListener;
    protected boolean wheelMode;
    /**
     * Filled with the defaults inside initView, so it is null until initView has run.
     */
    protected List<String> candidates;
    @Deprecated
    private WheelVerticalBottomPopupWindow wheelVerticalPopup;

    /**
     * The click listener is installed only when wheel mode is switched on. Turning the mode off
     * leaves the listener attached, but it then does nothing because it checks wheelMode on each
     * click.
     */
    public void setWheelMode(boolean model) {
        wheelMode = model;
        if (model) {
            editText.setOnClickListener(view -> {
                if (wheelMode) {
                    showWheelVerticalPopup(view);
                    setVisible(false);
                }
            });
        }
    }

    public boolean isWheelMode() {
        return wheelMode;
    }

    public void setOnItemClickListener(AdvancedAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public StateSuggestionViewHolder(Context context) {
        this(new RecyclerView(context));
    }

    public StateSuggestionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A null or empty list is ignored, so the previous candidates stay in place rather than being
     * cleared.
     */
    public void setCandidates(List<String> candidates) {
        if (candidates != null && !candidates.isEmpty()) {
            this.candidates.clear();
            this.candidates.addAll(candidates);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The root view has to be a RecyclerView, as the Context constructor supplies; any other
        // root type makes this cast throw.
        recyclerView = (RecyclerView) rootView;
        recyclerView.setBackgroundResource(R.drawable.rectangle_white_bg_gray_stroke_1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        int gray = 0xff_cc_cc_cc;
        int dp_2 = TrusperUtils.dip2px(getContext(), 2);
        Rect outRect = new Rect(0, dp_2, 0, 0);
        // Each row gets a 2 dp top offset drawn in light gray (0xffcccccc), which acts as a
        // divider between suggestions.
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(outRect, gray);
        recyclerView.addItemDecoration(decoration);

        datas = new ArrayList<>();
        candidates = new ArrayList<>();
        candidates.addAll(TrusperUtils.getUnitedStates(getContext(), true));

        adapter = new BasicCommonAdapter(getContext(), datas);
        SimpleVHDelegate simpleVHDelegate = new SimpleVHDelegate("", NormalSuggestionVH.class);

        adapter.setDefaultVHD(simpleVHDelegate);
        recyclerView.setAdapter(adapter);
        // An external listener, if one is set, replaces the default behaviour completely.
        // Otherwise the picked text is written into the EditText, the cursor moves to its end and
        // the list hides. A non-String item becomes an empty string.
        adapter.setOnItemClickLitener((view, position) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position);
                return;
            }
            Object item = adapter.getItemData(position);
            String choice = item instanceof String ? (String) item : "";
            if (editText != null) {
                clicked = true;
                lastChoice = choice;
                editText.setText(choice);
                editText.setSelection(choice.length());
                setVisible(false);
            }
        });

        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());
        // The wheel's Done button writes the chosen item into the bound EditText, or into the
        // popup's parent TextView when no EditText is bound, and then dismisses the popup.
        wheelVerticalPopup.setDoneListener(v -> {
            String current = wheelVerticalPopup.getCurrentItem();
            if (editText != null) {
                clicked = true;
                lastChoice = current;
                editText.setText(current);
                editText.setSelection(current.length());
            } else if (wheelVerticalPopup.getParentView() instanceof TextView) {
                ((TextView) wheelVerticalPopup.getParentView()).setText(current);
            }
            wheelVerticalPopup.dismiss();
        });
    }

    /**
     * Non-empty results replace the adapter data and show the list; null or empty results hide it.
     * If exactly one suggestion equals the current text, the list is hidden again, since there is
     * nothing left to choose.
     */
    public void setSuggestion(List<String> suggestions) {
        if (suggestions != null && !suggestions.isEmpty()) {
            this.datas.clear();
            this.datas.addAll(suggestions);
            adapter.notifyDataSetChanged();
            showInActivity(anchorView);
            if (suggestions.size() == 1) {
                String choice = suggestions.get(0);
                if (editText != null && editText.getText().toString().equals(choice)) {
                    setVisible(false);
                }
            }
        } else {
            setVisible(false);
        }
    }

    public boolean isEmpty() {
        return adapter.getAdvanceCount() <= 0;
    }

    /**
     * The view is embedded in the activity window only once, while it has no parent. Positioning
     * and scroll tracking are set up at that moment, and later calls just make it visible.
     */
    public void showInActivity(View anchorView) {
        if (this.anchorView == null) {
            return;
        }
        this.anchorView = anchorView;
        if (rootView.getParent() == null) {
            Activity activity = TrusperUtils.getActivityFromView(anchorView);
            TrusperUtils.embedInWindow(activity, rootView, null);
            updateLocation();
            monitorScrollView(anchorView);
        }
        setVisible(true);
    }

    /**
     * Places the list directly under the anchor with the anchor's width. For example, an anchor at
     * window y 300 with height 120 and a visible frame top of 60 gets a top margin of 300 − 60 +
     * 120 = 360. Layout params that are not margin params are reapplied without any position
     * change.
     */
    public void updateLocation() {
        if (anchorView != null) {
            int[] arr = new int[2];
            anchorView.getLocationInWindow(arr);
            Rect frame = new Rect();
            anchorView.getRootView().getWindowVisibleDisplayFrame(frame);
            // check current run at 'full screen mode' or not
            if (frame.top > 0) {
                arr[1] -= frame.top;
            }

            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.width = anchorView.getWidth();
                mlp.leftMargin = arr[0];
                mlp.topMargin = arr[1] + anchorView.getHeight();
            }
            rootView.setLayoutParams(lp);
        }
    }

    public void monitorScrollView(View anchorView) {
        if (anchorView == null) {
            return;
        }
        // The list sits in the window and not inside the scrolling container, so it has to be
        // moved by hand while the container scrolls. Updates run only while the list is visible.
        View scrollView = TrusperUtils.findScrolledParentView(anchorView);
        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (rootView.getVisibility() == View.VISIBLE) {
                        updateLocation();
                    }
                }
            });
        }
    }

    public void setVisible(boolean visible) {
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Search is skipped in wheel mode, when no EditText is bound, for input shorter than two
     * characters (which also hides the list) and for the one change that follows a pick.
     */
    protected void textChanged() {
        if(wheelMode) {
            return;
        }
        if(editText == null) {
            return;
        }
        String inputString = editText.getText().toString().trim();
        if (TextUtils.isEmpty(inputString) || inputString.length() < 2 || clicked) {
            if (inputString.length() < 2) {
                setVisible(false);
            }
            clicked = false;
            return;
        }
        Timer oldTimer = timer;
        if (oldTimer != null) {
            oldTimer.cancel();
            timer = null;
        }
        timer = new Timer();
        // TimerTask runs on a background thread, so the search is posted back to the EditText's UI
        // thread and re-reads the current text there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                editText.post(() -> fuzzySearch(editText.getText().toString().trim()));
            }
        }, 800);
        clicked = false;
    }

    /**
     * Short input is turned into a subsequence pattern: "tx" is split into single characters and
     * becomes t.*x.*, which finds "texas". Input of ten or more characters must appear as a
     * literal substring. Both comparisons ignore case and lower-case the candidate first.
     */
    protected void fuzzySearch(String inputString) {
        if (TextUtils.isEmpty(inputString) || inputString.length() < 2) {
            setVisible(false);
            return;
        }
        inputString = inputString.replace("", "");
        inputString = inputString.toLowerCase();

        Pattern pattern = Pattern.compile(Pattern.quote(inputString), Pattern.CASE_INSENSITIVE);
        if (inputString.length() < 10) {
            // The regex matches zero or more backslashes, so it also matches the empty string
            // between characters; plain input is therefore split into single characters, each
            // quoted on the next line.
            String[] input = inputString.split("\\\\*");

            StringBuffer patternBuffer = new StringBuffer();
            for (String one : input) {
                patternBuffer.append(Pattern.quote(one)).append(".*");
            }

            pattern = Pattern.compile(patternBuffer.toString(), Pattern.CASE_INSENSITIVE);
        }

        List<String> suggestions = new ArrayList<>();
        for (String option : candidates) {
            Matcher matcher = pattern.matcher(option.toLowerCase());
            if (matcher.find()) {
                suggestions.add(option);
            }
        }

        setSuggestion(suggestions);
    }

    /**
     * The R.id.watcher tag keeps a second bind on the same EditText from adding another watcher
     * and focus listener. The EditText also becomes the anchor when no anchor was set beforehand.
     */
    public void bindEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        this.editText = editText;
        if (anchorView == null) {
            anchorView = editText;
        }
        Object object = editText.getTag(R.id.watcher);
        if (!(object instanceof StateSuggestionViewHolder)) {
            editText.setTag(R.id.watcher, this);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only focused edits start a search, so text set programmatically while the
                    // field is unfocused does not open the list.
                    boolean hasFocus = editText.isFocused();
                    if (hasFocus) {
                        textChanged();
                    }
                }
            });
            // Losing focus hides the list and asks a wrapping CustomEditTextWrapper, if one is
            // stored under R.id.container, to refresh its error state.
            editText.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus) {
                    setVisible(false);

                    Object container = editText.getTag(R.id.container);
                    if (container instanceof CustomEditTextWrapper) {
                        ((CustomEditTextWrapper) container).updateErrorStatus();
                    }
                }
            });
        }
    }

    /**
     * False when no EditText is bound or nothing has been picked, because equals against a null
     * lastChoice is false.
     */
    public boolean isUsingSuggestion() {
        if (editText != null) {
            return editText.getText().toString().equals(lastChoice);
        }
        return false;
    }

    /**
     * The view must be a TextView, because its current text is used to preselect the matching
     * wheel item. The wheel is filled with the current candidates on every call, so setCandidates
     * takes effect the next time it opens.
     */
    public void showWheelVerticalPopup(View view) {
        if (view == null) {
            return;
        }

        // hide the keyboard before showing the wheel popup
        hideSoftKeyboard(view);

        String[] data = candidates.toArray(new String[0]);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter<>(view.getContext(), data);
        wheelVerticalPopup.setAdapter(adapter);

        wheelVerticalPopup.showDialog(view);
        wheelVerticalPopup.setCurrentItem(((TextView) view).getText().toString());
    }

    /**
     * The keyboard is hidden only when the host activity is a BasicActivity and its focused view
     * still has a window token.
     */
    protected void hideSoftKeyboard(View view) {
        Activity activity = TrusperUtils.getActivityFromView(view);
        if (activity instanceof BasicActivity) {
            BasicActivity basicActivity = (BasicActivity) activity;
            View focusView = basicActivity.getCurrentFocus();
            if (focusView != null) {
                IBinder token = focusView.getWindowToken();
                if (token != null) {
                    InputMethodManager imm = (InputMethodManager) basicActivity.getSystemService(Activity.
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * A single-row suggestion cell: a plain text view that spans the list width, shows at most two
     * lines and is at least 50 dp tall.
     */
    public static class NormalSuggestionVH extends BasicViewHolder<String> {

        public TextView labelView;

        public NormalSuggestionVH(Context context) {
            this(new BasicTextView(context));
        }

        public NormalSuggestionVH(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            labelView = (TextView) convertView;

            labelView.setTextSize(16);
            labelView.setMaxLines(2);
            labelView.setMinHeight(TrusperUtils.dip2px(getContext(), 50));
            labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            int dp_20 = TrusperUtils.dip2px(getContext(), 20);
            labelView.setPadding(dp_20, 0, dp_20, 0);

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            labelView.setLayoutParams(lp);

            labelView.setTextColor(0xff000000);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            labelView.setText(data);
        }
    }

    /**
     * Returns the holder already attached to this EditText, or creates and binds a new one; a null
     * EditText gives null. In debug builds the field also gets a "Switch selector" action that
     * toggles wheel mode.
     */
    public static StateSuggestionViewHolder bindSuggestionFunction(EditText editText) {
        if (editText != null) {
            Object watcher = editText.getTag(R.id.watcher);
            if (watcher instanceof StateSuggestionViewHolder) {
                return (StateSuggestionViewHolder) watcher;
            } else {
                StateSuggestionViewHolder viewHolder = new StateSuggestionViewHolder(editText.getContext());
                viewHolder.bindEditText(editText);

                if (DebugTools.shouldShowDebugTool()) {
                    DebugTools.setViewDebug(editText, v -> {
                        if (viewHolder != null) {
                            viewHolder.setWheelMode(!viewHolder.isWheelMode());
                        }
                    }, "Switch selector");
                }
                return viewHolder;
            }
        }
        return null;
    }
}
