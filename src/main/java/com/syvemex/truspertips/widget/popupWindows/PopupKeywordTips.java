/*
 * Anchored popup holding a single ListView that fills the container, which has its padding
 * removed.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Suggestion list under a search or hashtag field; the caller fills getListView() and handles
 * clicks. It does not take the focus, so typing goes on in the field.
 */
public class PopupKeywordTips extends AnchoredPopup {
    private ListView listView;

    public PopupKeywordTips(Context context) {
        super(context);
        // INPUT_METHOD_NEEDED lets the popup work with the soft keyboard shown even though the
        // popup is not focusable.
        setFocusable(false);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    @Override
    protected void initWidget() {
        containerLayout.setPadding(0, 0, 0, 0);
        listView = new ListView(context);
        containerLayout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }
}
