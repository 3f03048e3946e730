/*
 * Shows a full-screen popup for one perk, with its icon, its name, an apply button and a cancel
 * button. Callers pass the perk and an apply callback to setPerkDataApplyCallback, then call
 * showDialog. showDialog sizes the window, wires both buttons to onClick, fills in the icon and
 * name, and shows the popup over the anchor. onClick runs the apply callback at most once for each
 * time it is set, and closes the popup for either button. A touch released above or below the root
 * layout also closes it.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.profile.PerkData;
import com.syvemex.truspertips.utils.image.TaImageLoader;

/**
 * A popup window to apply user perk. Have a logo，a name，a apply button，a cancel button;
 */
public class PopupWindowApplyPerk extends PopupWindow implements View.OnClickListener {

    /**
     * Inflated content view. initView looks up its root, icon, name and button children once, and
     * every showDialog reuses them.
     */
    private View mMenuView;
    private LinearLayout popLayout;
    private Context context;

    private View.OnClickListener applyButtonClickListener;
    private ImageView iconView;
    private TextView nameView;
    private View applyView;
    private View cancelView;
    /**
     * Perk shown at the next showDialog. When it is null, the icon and name keep whatever the
     * layout or an earlier show left in them.
     */
    private PerkData mPerkData;

    /**
     * Sets the perk to show and the callback run once when the apply button is clicked.
     * Call before {@link #showDialog(View)}.
     */
    public void setPerkDataApplyCallback(PerkData perkData, View.OnClickListener applyButtonClickListener) {
        this.mPerkData = perkData;
        this.applyButtonClickListener = applyButtonClickListener;
    }

    public PopupWindowApplyPerk(Context context) {
        super(context);
        initView(context);
    }

    public PopupWindowApplyPerk(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PopupWindowApplyPerk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Initializes the view
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_apply_perk, null);
        popLayout = (LinearLayout) mMenuView.findViewById(R.id.root);
        iconView = (ImageView) mMenuView.findViewById(R.id.icon);
        nameView = (TextView) mMenuView.findViewById(R.id.name);
        applyView = mMenuView.findViewById(R.id.apply);
        cancelView = mMenuView.findViewById(R.id.cancel);
    }

    /**
     * Popping up
     * @param parent view to show on
     */
    public void showDialog(View parent) {
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Making the popup focusable lets it take key input, including the back key, while it is
        // shown.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // Returning true consumes every touch on the content view. Only a release whose y lies
        // above the root layout's top, or below its top plus its height, closes the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                popLayout.getLocationOnScreen(location);
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < location[1]
                            || y > location[1] + popLayout.getHeight()) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        cancelView.setOnClickListener(this);
        applyView.setOnClickListener(this);
        if (mPerkData != null) {
            String logoUrl = mPerkData.getPerkIconUrl();
            // An empty or null icon URL skips loading, so the icon keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(logoUrl)) {
                TaImageLoader.load(context, logoUrl, iconView, ImageView.ScaleType.FIT_CENTER);
            }
            nameView.setText(mPerkData.getPerkName());
        }
        this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * callback
     */
    @Override
    public void onClick(View v) {
        // Apply runs the callback with a null view and then clears it. Repeated taps therefore
        // fire it only once until setPerkDataApplyCallback is called again. Cancel, or apply with
        // no callback, only closes the popup.
        if (v == applyView) {
            if (applyButtonClickListener != null) {
                applyButtonClickListener.onClick(null);
                applyButtonClickListener = null;
            }
        }
        dismiss();
    }
}
