/*
 * Shows a full-width section that opens a popup when tapped. The holder passes its fromText to the
 * popup. The popup's button then opens MuselyUpkeepFragment with that text as the "from" argument
 * and closes the popup.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.fragment.MuselyUpkeepFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

public class MuselyUpKeepVHD extends SimpleVHDelegate {
    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_musely_upkeep_item_section;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new MuselyUpKeepViewHolder(getItemView(parent));
    }

    public static class MuselyUpKeepViewHolder extends BasicViewHolder<Object> {

        public MuselyUpKeepViewHolder(Context context) {
            super(context, R.layout.layout_musely_upkeep_item_section);
        }

        public MuselyUpKeepViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            // Makes the row take the full width before the click listener is attached.
            fixFullWidth();
            rootView.setOnClickListener((v) -> {
                // The value is passed through setFromText before show. The popup reads it only
                // when its button is tapped.
                new MuselyUpKeepPopup(getContext()).setFromText(fromText).show(v);
            });
        }
    }

    static public class MuselyUpKeepPopup extends BasicPopup {

        public TextView button;

        public MuselyUpKeepPopup(Context context) {
            this(context, null);
        }

        /**
         * Where the popup was opened from. It is set through setFromText, which returns the popup,
         * so the calls can be chained.
         */
        public String fromText;

        public MuselyUpKeepPopup(Context context, AttributeSet attrs) {
            super(context, attrs);
            useNewLayout();
        }

        public MuselyUpKeepPopup setFromText(String fromText) {
            this.fromText = fromText;
            return this;
        }

        @Override
        protected void initWidget() {
            super.initWidget();
            inflateContentView(R.layout.layout_musely_upkeep_popup);
            button = (TextView) rootView.findViewById(R.id.button);
            button.setOnClickListener(v -> {
                Bundle arguments = new Bundle();
                // The "from" argument is added only when the text is non-empty. Otherwise the
                // fragment gets an empty bundle.
                if (!TextUtils.isEmpty(fromText)) {
                    arguments.putString("from", fromText);
                }
                IntentManager.CommonFragment.launchFragmentIntent(context, MuselyUpkeepFragment.class, arguments, 0);
                // The popup closes right after asking for the fragment to launch, so it does not
                // stay on screen behind it.
                close();
            });
        }
    }
}
