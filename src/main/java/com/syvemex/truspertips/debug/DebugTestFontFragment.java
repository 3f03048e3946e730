/*
 * Builds a debug page for comparing fonts. It adds a label, then a generated list of TextViews
 * covering each font family, weight and italic setting, then two example layouts, and binds each
 * text view's typeface as debug data. Everything is appended to buttonLayout, which exists only
 * after the base initView has run.
 */
package com.syvemex.truspertips.debug;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;

import java.util.ArrayList;
import java.util.List;

public class DebugTestFontFragment extends DebugToolBaseFragment {

    @Override
    protected void initView() {
        super.initView();

        createTextView("TextView:");
        createGroupTextViews(() -> new TextView(getContext()));
        // Both layouts are inflated straight into buttonLayout; the second must contain a
        // LinearLayout with id test4, whose direct TextView children get their typeface bound.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_example_test4_1, buttonLayout);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_example_test4, buttonLayout);
        LinearLayout test4Layout = buttonLayout.findViewById(R.id.test4);
        for (int i = 0, c = test4Layout.getChildCount(); i < c; i++) {
            View v = test4Layout.getChildAt(i);
            if (v instanceof TextView) {
                DebugTools.bindViewDebugData(v, ((TextView) v).getTypeface());
            }
        }
    }

    /**
     * Creates one view for each of 3 families, 5 weights and 2 italic flags, 30 in all, and labels
     * and appends them to buttonLayout in that order; it returns null when no factory is given.
     * For Roboto at 700 italic the label is "Roboto_700_italic" followed by two spaces and the
     * typeface's text form.
     */
    public <V extends TextView> List<V> createGroupTextViews(DebugTools.CreateViewI<V> create) {
        if (create == null) {
            return null;
        }

        List<V> views = new ArrayList<>();
        int[] fontFamilies = {R.font.proxima_nova, R.font.gilroy, R.font.roboto};
        int[] fontStyles = {200, 400, 600, 700, 800};
        int[] fontItalics = {0, 1};
        int minHeightCC = TrusperUtils.dip2px(getContext(), 30);
        for (int family : fontFamilies) {
            for (int style : fontStyles) {
                for (int italic : fontItalics) {
                    // Starts from the resource id, so a family not matched below still gets a
                    // label.
                    String item = String.valueOf(family);

                    item = family == R.font.proxima_nova ? "Proxima" : item;
                    item = family == R.font.gilroy ? "Gilory" : item;
                    item = family == R.font.roboto ? "Roboto" : item;

                    Typeface typeface = TypefaceFactory.getTypeface(getContext(), family, style, italic > 0 ? true : false);
                    item = String.format("%s_%s%s  %s", item, style, italic > 0 ? "_italic" : "", typeface != null ? typeface : "");

                    V tv = create.createView();
                    tv.setText(item);
                    // When TypefaceFactory returns null the view keeps its default typeface, and
                    // that default is what gets bound.
                    if (typeface != null) {
                        tv.setTypeface(typeface);
                    }
                    tv.setMinHeight(minHeightCC);
                    DebugTools.bindViewDebugData(tv, tv.getTypeface());
                    buttonLayout.addView(tv);
                    views.add(tv);
                }
            }
        }

        return views;
    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("Test font");
    }
}
