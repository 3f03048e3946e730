/*
 * Shows a greeting in the bar's title view, which is either the title child or the root itself
 * when the root is a TextView. sayHi reads the signed-in user's full name and uses the named
 * greeting. When there is no user or the name is empty, it uses the plain greeting.
 */
package com.syvemex.truspertips.vh;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * The welcome bar at the top of the doctor-visit pages; sayHi greets the signed-in user by name.
 */
public class VisitTopBarViewHolder extends CustomBaseViewHolder {

    public TextView titleView;

    public VisitTopBarViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        titleView = (TextView) findViewById(R.id.title);
        if (titleView == null && rootView instanceof TextView) {
            titleView = (TextView) rootView;
        }
    }

    public void sayHi() {
        // When the layout has no title view and the root is not a TextView, nothing is shown.
        if (titleView == null) {
            return;
        }
        String name = null;
        if (TrusperUtils.getUserInfo(getContext()) != null) {
            name = TrusperUtils.getUserInfo(getContext()).getFullName();
        }
        titleView.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.vhd_hi)
                : getContext().getString(R.string.vhd_hi_name, name));
    }
}
