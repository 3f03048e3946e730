/*
 * Full-screen formula explanation, opened from the spot cream page, with its own back control in
 * place of the title bar. A "neck" argument switches to a neck variant: it swaps the second image,
 * renames the second label and hides the second and third symptoms.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.widget.CustomNestedScrollView;

public class SpotFormulaFragment extends BasicFragment {

    protected CustomNestedScrollView scrollView;

    protected View backView;

    protected ImageView imageView2;
    protected TextView label2;

    protected View symptom1;
    protected View symptom2;
    protected View symptom3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3_spot_formula, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        backView = findViewById(R.id.back);
        imageView2 = (ImageView) findViewById(R.id.image2);
        label2 = (TextView) findViewById(R.id.label2);

        symptom1 = findViewById(R.id.symptom_1);
        symptom2 = findViewById(R.id.symptom_2);
        symptom3 = findViewById(R.id.symptom_3);
    }

    @Override
    protected void initData() {
        // With the title bar hidden, backView is the in-page way out; tapping it finishes the
        // screen through finishInstantly.
        setTitleBarVisible(false);

        Bundle bundle = getArguments();
        // With no arguments, or with "neck" false, the layout's spot content is shown unchanged.
        if (bundle != null) {
            boolean isNeck = bundle.getBoolean("neck", false);
            if (isNeck) {
                imageView2.setImageResource(R.drawable.neck_2);
                // Every "Spot" in the label becomes "Neck", so a label reading "Spot Formula"
                // would read "Neck Formula".
                label2.setText(label2.getText().toString().replace("Spot", "Neck"));
                symptom2.setVisibility(View.GONE);
                symptom3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setEvent() {
        backView.setOnClickListener(view -> finishInstantly());
    }
}
