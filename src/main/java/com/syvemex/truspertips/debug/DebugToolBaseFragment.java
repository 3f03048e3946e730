/*
 * Base for the debug tool screens. It supplies a ScrollView as the root view and fills it in
 * initView with a padded vertical LinearLayout. Helpers create buttons, text, edit fields and
 * separators and append them to that layout. Subclasses override createButtons, or extend initView
 * after calling super, because buttonLayout exists only once the base initView has run. initData
 * sets the title from the arguments and makes a long press on the title bar open titleBarPopup
 * when it has content.
 */
package com.syvemex.truspertips.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.basic.BasicEditText;
import com.syvemex.truspertips.widget.basic.BasicMaterialButton;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

public class DebugToolBaseFragment extends BasicFragment {
    /**
     * Default parent for every view the create helpers add; null until initView runs.
     */
    protected LinearLayout buttonLayout;
    protected ScrollView scrollView;
    protected BasicPopup titleBarPopup; // title bar Override 菜单

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ScrollView is the whole view and is stored as rootView, which showTitleBarPopup uses
        // as its anchor; initView needs it already set.
        scrollView = new ScrollView(container.getContext());
        rootView = scrollView;
        return rootView;
    }

    @Override
    protected void initView() {
        titleBarPopup = new BasicPopup(getActivity());

        // Button 排版
        buttonLayout = new LinearLayout(getContext());
        scrollView.addView(buttonLayout);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);

        // 20 dp of padding on every side, converted to pixels for the current density.
        int pandding = TrusperUtils.dip2px(getContext(), 20);
        buttonLayout.setPadding(pandding, pandding, pandding, pandding);

        createButtons();
    }

    protected void createButtons() {

    }

    @Override
    protected void initData() {
        // Arguments must be present; an empty or missing title falls back to "Debug Tools".
        String title = getArguments().getString(Constants.INTENT_TITLE_TEXT);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("Debug Tools");
        }
        // Returning true marks the long press as handled.
        setDebugTitleBarLongClick(v -> {
            showTitleBarPopup(true);
            return true;
        });

        finishInstantly();
    }

    @Override
    protected void setEvent() {

    }

    protected void showTitleBarPopup(boolean show) {
        if (titleBarPopup == null) {
            return;
        }

        // Shows the popup only when its content layout has children, and dismisses it only while
        // it is showing, so repeated calls have no extra effect.
        if (show && titleBarPopup.getContentLayout().getChildCount() > 0) {
            titleBarPopup.show(rootView);
        } else if (!show && titleBarPopup.isShowing()) {
            titleBarPopup.dismiss();
        }
    }

    //***************************************** view create util ***************************************//
    protected Button createButton(String text, View.OnClickListener clickListener) {
        return createButton(text, clickListener, buttonLayout);
    }

    /**
     * With a null parent the button is created but not attached, so the caller places it;
     * setAllCaps(false) keeps the text's case as given.
     */
    protected Button createButton(String text, View.OnClickListener clickListener, ViewGroup parent) {
        BasicMaterialButton button = new BasicMaterialButton(getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(clickListener);
        if (parent != null) {
            parent.addView(button);
        }

        return button;
    }

    protected TextView createTextView(CharSequence text) {
        return createTextView(text, buttonLayout);
    }

    protected TextView createTextView(CharSequence text, ViewGroup parent) {
        BasicTextView textView = new BasicTextView(getContext());
        textView.setText(text);
        if (parent != null) {
            parent.addView(textView);
        }

        return textView;
    }

    protected EditText createEditText(CharSequence text) {
        return createEditText(text, buttonLayout);
    }

    protected EditText createEditText(CharSequence text, ViewGroup parent) {
        BasicEditText editText = new BasicEditText(getContext());
        editText.setText(text);
        if (parent != null) {
            parent.addView(editText);
        }

        return editText;
    }

    protected View createSeparatorLine() {
        return createSeparatorLine(buttonLayout);
    }

    protected View createSeparatorLine(ViewGroup parent) {
        View view = new View(getContext());
        // 4 pixels high across the full width, with 40-pixel margins above and below; these are
        // raw pixels, not dp, so the line looks thinner on dense screens.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
        layoutParams.bottomMargin = 40;
        layoutParams.topMargin = 40;
        view.setBackgroundColor(Color.BLACK);
        if (parent != null) {
            parent.addView(view, layoutParams);
        }

        return view;
    }
}
