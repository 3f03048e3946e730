/*
 * Draws a pie-chart legend as a title above a three-column grid. Each grid cell shows a text label
 * and a coloured swatch. bindData copies a list of Stub entries into the list the default adapter
 * was built on, then notifies whichever adapter the view currently holds.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CustomPieLegendView extends BasicDataView {
    protected TextView titleView;
    protected RecyclerView recyclerView;
    /**
     * Owned by the view and given by reference to the default adapter, so bindData changes it in
     * place rather than replacing it.
     */
    protected List<Stub> stubs = new ArrayList<Stub>();
    protected LegendLabelAdapter adapter;

    public CustomPieLegendView(Context context) {
        this(context, null);
    }

    public CustomPieLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_custom_pie_legend);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Three legend entries per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new LegendLabelAdapter(getContext(), stubs);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindData(Object data) {
        // Data that isn't a List is ignored and the legend keeps its entries.
        if (data instanceof List) {
            try {
                List<Stub> dataSet = (List<Stub>) data;
                // Clears before adding, so the new list replaces the old one, and an empty list
                // empties the legend.
                stubs.clear();
                stubs.addAll(dataSet);
                adapter.notifyDataSetChanged();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * A null adapter is ignored and the current one kept.
     */
    public void setAdapter(LegendLabelAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            recyclerView.setAdapter(this.adapter);
        }
    }

    public LegendLabelAdapter getAdapter() {
        return adapter;
    }

    /**
     * One legend entry: the label text and the swatch colour as an ARGB int.
     */
    public static class Stub {
        public CharSequence text;
        public int formColor;
    }

    public static class LegendLabelViewHolder extends BasicViewHolder<Stub> {

        protected ImageView form;
        protected TextView label;

        public LegendLabelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            form = (ImageView) findViewById(R.id.form);
            label = (TextView) findViewById(R.id.label);
        }

        @Override
        public void setData(Stub data) {
            if (data != null) {
                label.setText(data.text);
                // The colour is applied only when the swatch's background is a GradientDrawable;
                // any other background keeps its own colour.
                Drawable background = form.getBackground();
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(data.formColor);
                }
            }
        }
    }

    public static class LegendLabelAdapter extends BasicAdvancedAdapter<Stub> {

        public LegendLabelAdapter(Context context, List<Stub> dataSet) {
            super(context, dataSet);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // With a null parent the item root's layout params are ignored, and RecyclerView
            // supplies default ones.
            return inflater.inflate(R.layout.layout_item_legend_label, null);
        }

        @Override
        protected BasicViewHolder<Stub> onCreateBasicViewHolder(View itemView, int viewType) {
            return new LegendLabelViewHolder(itemView);
        }
    }
}
