package com.syvemex.truspertips.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.addtip.BasicPopupActivity;

/**
 * Shown after the user's first tip share: the coins ("seeds") it earned her.
 */
public class NewRewardPopupActivity extends BasicPopupActivity {

    private TextView textView;
    private TextView button;

    @Override
    protected void initWidget() {
        super.initWidget();
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_reward_popup, null);
        contentLayout.addView(contentView);
        textView = (TextView) contentView.findViewById(R.id.text);
        button = (TextView) contentView.findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        textView.setText(getString(R.string.reward_popup_shared, getIntent().getIntExtra("seeds", 0)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == button) {
            close();
        }
    }
}
