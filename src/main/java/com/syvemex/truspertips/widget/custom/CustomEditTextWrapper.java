/*
 * Wraps an EditText in a ConstraintLayout and shows a validation error for it: a text line below
 * the field and a rounded frame drawn around it. An EditText added as a child, or found inside an
 * added child group, is adopted through onViewAdded. The wrapper then places the error text under
 * that child and, unless the field already has a focus listener, rechecks validity on focus loss.
 * Errors stay hidden until updateErrorStatus is first called, and from then on every text change
 * rechecks. Validity comes from a pluggable ValidChecker, which by default requires non-blank
 * text.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.basic.BasicTextView;

public class CustomEditTextWrapper extends ConstraintLayout {

    protected EditText editText;
    protected TextView errorView;

    /**
     * errorViewEnabled controls the error text line and errorFrameEnable controls the frame;
     * setErrorEnabled sets both.
     */
    protected boolean errorViewEnabled = true;
    protected boolean errorFrameEnable = true;

    protected Paint errorFramePaint;
    protected RectF errorFrameF = new RectF();
    protected int errorFrameRoundCornerSize;

    /**
     * valid caches the last shown result. hasEverInvalid turns true on the first updateErrorStatus
     * call and stays true, which turns on live rechecks while typing and allows the frame to be
     * drawn.
     */
    protected boolean valid;
    protected boolean hasEverInvalid;


    protected ValidChecker validChecker = nonEmptyValidChecker;

    public CustomEditTextWrapper(Context context) {
        this(context, null);
    }

    public CustomEditTextWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEditTextWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this, a ViewGroup skips its own draw pass, so the overridden draw would never
        // paint the frame.
        setWillNotDraw(false);
        errorView = new BasicTextView(getContext());
        errorView.setTextSize(13);
        errorView.setText(R.string.input_error_required);
        errorView.setTextColor(Colors.INPUT_ERROR_COLOR);
        errorView.setVisibility(GONE);
        errorView.setGravity(Gravity.LEFT|Gravity.TOP);
        errorView.setMaxLines(2);
        // The error text is the first child added; its constraints are set later by
        // alignErrorView, once the field is known.
        addView(errorView);

        errorFramePaint = new Paint();
        errorFramePaint.setAntiAlias(true);
        errorFramePaint.setStyle(Paint.Style.STROKE);
        errorFramePaint.setColor(Colors.INPUT_ERROR_COLOR);
        // In the layout editor, fixed pixel sizes are used instead of the 2dp stroke and 3dp
        // corner.
        if(isInEditMode()){
            System.out.println("Custom context: " + getContext() +", context: " + context);
            errorFramePaint.setStrokeWidth(4);
            errorFrameRoundCornerSize = 6;
        }else{
            errorFramePaint.setStrokeWidth(TrusperUtils.dip2px(getContext(), 2));
            errorFrameRoundCornerSize = TrusperUtils.dip2px(getContext(), 3);
        }


        if(attrs != null){
            // Styleable entries are read by raw index: 2 as the error text, 0 as the color and 1
            // as the enable flag.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditTextWrapper);
            CharSequence errorText = typedArray.getText(2);
            if(!TextUtils.isEmpty(errorText)){
                setError(errorText);
            }
            int errorColor = typedArray.getColor(0, 0);
            // A color of 0 is treated as not set, and the default error color stays.
            if(errorColor != 0){
                setErrorColor(errorColor);
            }

            // This is applied after setError, so this flag, true by default, overrides the enable
            // state that setError derived from the text.
            boolean enableErrorFrame = typedArray.getBoolean(1, true);
            setErrorEnabled(enableErrorFrame);
            typedArray.recycle();
        }
    }

    public void setEditText(EditText editText) {
        // Ignores null and the field already held, so repeated calls with the current field add no
        // second watcher.
        if(editText != null && this.editText != editText){
            this.editText = editText;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    if(hasEverInvalid){
                        updateErrorStatus();
                    }
                }
            });
            // An existing focus listener is kept, and in that case focus loss does not trigger
            // updateErrorStatus.
            if(editText.getOnFocusChangeListener() == null){
                setDefaultOnFocusChangeListener();
            }
            // Stores this wrapper on the field as a keyed tag, readable with
            // getTag(R.id.container).
            editText.setTag(R.id.container, this);
            // Only a direct child is aligned here; a field nested in a group is aligned through
            // that group in onViewAdded.
            if(editText.getParent() == this){
                alignErrorView(editText);
            }
        }
    }

    protected View embedView;
    /**
     * Pins the view to the parent's top-left and puts the error text under it, matching its left
     * and right edges with a 4dp gap. The view must be a direct child, since its params are cast
     * to ConstraintLayout.LayoutParams. Constraints need an id, so one is generated when the view
     * has none. The view also becomes the bounds of the error frame.
     */
    protected void alignErrorView(View view){
        if(view == null){
            return;
        }
        embedView = view;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        if(view.getId() == -1){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                view.setId(View.generateViewId());
            }else{
                view.setId(-1);
            }
        }
        int id = view.getId();
        layoutParams = (ConstraintLayout.LayoutParams) errorView.getLayoutParams();
        if(layoutParams == null){
            layoutParams = generateDefaultLayoutParams();
        }
        layoutParams.leftToLeft = id;
        layoutParams.rightToRight = id;
        layoutParams.topToBottom = id;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = TrusperUtils.dip2px(getContext(), 4);
        errorView.setLayoutParams(layoutParams);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * Runs for every child added, including inflated ones. For a group child, the field found
     * inside it is adopted, but the group is aligned instead of the field, so the error text and
     * frame wrap the whole group.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if(child instanceof EditText){
            setEditText((EditText) child);
        }else if(child instanceof ViewGroup){
            EditText editText = findFirstEditTextChild((ViewGroup) child);
            if(editText != null){
                setEditText(editText);
                alignErrorView(child);
            }
        }
    }

    /**
     * Searches depth-first in child order and returns the first EditText. A group with fewer than
     * two children returns null at once without being searched.
     */
    public static EditText findFirstEditTextChild(ViewGroup viewGroup){
        if(viewGroup == null || viewGroup.getChildCount() <= 1){
            return null;
        }
        int childCount = viewGroup.getChildCount();
        for(int i=0; i<childCount; i++){
            View child = viewGroup.getChildAt(i);
            if(child instanceof EditText){
                return (EditText) child;
            }else if(child instanceof ViewGroup){
                EditText result = findFirstEditTextChild((ViewGroup) child);
                if(result instanceof EditText){
                    return result;
                }
            }
        }
        return null;
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The frame is skipped when disabled, when no view is aligned, before the first check, or
        // while the text is valid. It checks validity live through isValid rather than the cached
        // valid field.
        if(!errorFrameEnable
                || embedView == null
                || !hasEverInvalid
                || isValid()){
            return;
        }
        // Uses the aligned view's bounds in this layout's coordinates; the stroke is centered on
        // that edge, so half of it falls outside the view.
        errorFrameF.set(embedView.getLeft(), embedView.getTop(), embedView.getRight(), embedView.getBottom());
        canvas.drawRoundRect(errorFrameF, errorFrameRoundCornerSize, errorFrameRoundCornerSize, errorFramePaint);
    }

    public boolean isValid(){
        // With no checker or no field, the value counts as valid.
        if(validChecker != null && editText != null){
            return validChecker.checkValid(editText.getText().toString());
        }
        return true;
    }

    /**
     * Does work on the first call, or when validity has changed since the last call. Because valid
     * starts false, the first call sets hasEverInvalid whatever the result. Example with the
     * default checker: on a blank field, the first call sets valid to false, shows the error text
     * if enabled and redraws the frame; typing "a" then flips valid to true and hides both.
     */
    public void updateErrorStatus(){
        if(valid != isValid() || !hasEverInvalid){
            if(!hasEverInvalid && !valid){
                hasEverInvalid = true;
            }
            valid = isValid();
            errorView.setVisibility(!valid && errorViewEnabled? View.VISIBLE : View.GONE);
            invalidate();
        }
    }

    public void setValidChecker(ValidChecker validChecker){
        this.validChecker = validChecker;
    }

    public void setErrorEnabled(boolean errorEnable){
        setErrorViewEnabled(errorEnable);
        setErrorFrameEnable(errorEnable);
    }

    public void setErrorViewEnabled(boolean errorViewEnabled) {
        this.errorViewEnabled = errorViewEnabled;
    }

    public void setErrorFrameEnable(boolean errorFrameEnable) {
        this.errorFrameEnable = errorFrameEnable;
    }

    public void setError(CharSequence errorText){
        errorView.setText(errorText);
        // Empty error text disables both the text line and the frame, and any non-empty text
        // enables both.
        setErrorEnabled(!TextUtils.isEmpty(errorText));
    }

    public void setErrorColor(int color){
        errorView.setTextColor(color);
        errorFramePaint.setColor(color);
    }

    public void setErrorFrameRoundCornerSize(int errorFrameRoundCornerSize) {
        this.errorFrameRoundCornerSize = errorFrameRoundCornerSize;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getErrorView() {
        return errorView;
    }

    public boolean isErrorEnable(){
        return errorViewEnabled || errorFrameEnable;
    }

    public void setDefaultOnFocusChangeListener(){
        if(editText != null){
            editText.setOnFocusChangeListener((v, b) -> {
                if(!b){
                    updateErrorStatus();
                }
            });
        }
    }

    public interface ValidChecker{
        boolean checkValid(String value);
    }
    /**
     * The text is trimmed first, so "   " counts as empty.
     */
    public static ValidChecker nonEmptyValidChecker = s -> !TextUtils.isEmpty(s.trim());
    public static ValidChecker emailValidChecker = s -> TrusperUtils.checkEmail(s.trim());

    public static class LengthValidChecker implements ValidChecker{
        protected int length = -1;
        public LengthValidChecker(int length){
            this.length = length;
        }

        /**
         * Requires non-empty text and, when length is positive, exactly that many characters; a
         * length of 0 or less accepts any non-empty value. For example, LengthValidChecker(4)
         * accepts "1234" and rejects "123". Unlike the default checker, this one does not trim
         * spaces.
         */
        @Override
        public boolean checkValid(String value) {
            return !TextUtils.isEmpty(value) && (length <= 0 || value.length() == length);
        }
    }
}
