/*
 * Shows a vertical panel with a close button, a label and a horizontal strip of filter thumbnails.
 * The strip is built from a fixed list of FilterData that starts with CLEAR, with CARTOON appended
 * when the debug-tool check passes. Tapping a thumbnail calls setFilter, which records the type,
 * marks only the matching entries selected, rebinds the strip and informs the
 * FilterChangeListener. The close button only forwards to the CloseListener. The adapter draws
 * selected entries larger.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.FilterData;
import com.syvemex.truspertips.model.FilterType;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomFiltersLayout extends LinearLayout {

    FilterAdapter filterAdapter;
    View closeButton;
    RecyclerView recyclerView;
    public TextView labelView;
    List<FilterData> filters;

    /**
     * Because this starts as CLEAR, calling setFilter(CLEAR) on a fresh layout returns early
     * without notifying.
     */
    FilterType selectedFilter = FilterType.CLEAR;
    FilterChangeListener mFilterChangeListener;
    CloseListener mCloseListener;

    public void setFilterChangeListener(final FilterChangeListener listener) {
        mFilterChangeListener = listener;
    }

    public void setCloseListener(final CloseListener closeListener) {
        mCloseListener = closeListener;
    }

    public FilterType getSelectedFilter() {
        return selectedFilter;
    }

    public CustomFiltersLayout(Context context) {
        this(context, null);
    }

    public CustomFiltersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.bottom_gradient);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_filters, this);
        closeButton = findViewById(R.id.close);
        labelView = findViewById(R.id.label);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false));
        // Adds 10dp of spacing between thumbnails.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(),10)));
        // With no item animator, selection changes are rebound without animation.
        recyclerView.setItemAnimator(null);

        filters = new ArrayList<>();
        // The order of this list fixes adapter positions, and click positions index straight into
        // it.
        filters.addAll(Arrays.asList(
                new FilterData(FilterType.CLEAR,0),
                new FilterData(FilterType.ALBA,R.drawable.enhance),
                new FilterData(FilterType.IRIS,R.drawable.brighten),
                new FilterData(FilterType.MILA,R.drawable.spotlight),
                new FilterData(FilterType.AURORA,R.drawable.classic)));

        // Added last, so the earlier positions stay the same.
        if (DebugTools.shouldShowDebugTool()) {
            filters.add(new FilterData(FilterType.CARTOON, R.drawable.classic));
        }
        filterAdapter = new FilterAdapter(getContext(),filters);
        recyclerView.setAdapter(filterAdapter);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(mCloseListener != null){
                    mCloseListener.onClose();
                }
            }
        });
        filterAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions outside the list.
                if(position >=0 && position < filters.size()){
                    setFilter(filters.get(position).type);
                }
            }
        });
    }

    public void setFilter(final FilterType type) {
        // A null type, or the type already selected, returns before anything changes, so repeated
        // taps do not notify the listener again.
        if (type == null || type.equals(selectedFilter)) {
            return;
        }
        selectedFilter = type;
        // Selection is matched by type, so every entry of that type is marked and all others are
        // cleared.
        for (FilterData i: filters) {
            if (i.type.equals(type)) {
                i.selected = true;
            } else {
                i.selected = false;
            }
        }
        // Rebinds every item, since both the old and the new selection change size.
        filterAdapter.notifyDataSetChanged();
        if (mFilterChangeListener != null) {
            mFilterChangeListener.onFilterChange(type);
        }
    }

    public interface CloseListener{
        void onClose();
    }

    public interface FilterChangeListener {
        void onFilterChange(FilterType type);
    }

    private static class FilterAdapter extends BasicAdvancedAdapter<FilterData>{
        /**
         * These sizes are static, so all adapter instances share them, and each construction
         * overwrites them in pixels for its context.
         */
        private static int bigSize = 0;
        private static int littleSize = 0;
        public FilterAdapter(Context context, List<FilterData> data) {
            super(context, data);
            // Selected items use 70dp and unselected items use 60dp.
            bigSize = TrusperUtils.dip2px(context,70);
            littleSize = TrusperUtils.dip2px(context,60);
        }


        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_custom_filters_item, parent, false);
        }


        @Override
        protected BasicViewHolder<FilterData> onCreateBasicViewHolder(View itemView, int viewType) {
            return new BasicViewHolder<FilterData>(itemView){
                ViewGroup.LayoutParams imageLayoutParams;
                View imageLayout;
                RoundImageView imageView;
                View circleView;
                TextView labelView;

                @Override
                public void initView(View itemView) {
                    imageLayout = itemView.findViewById(R.id.image_layout);
                    imageLayoutParams = imageLayout.getLayoutParams();
                    imageView = itemView.findViewById(R.id.image);
                    circleView = itemView.findViewById(R.id.circle);
                    labelView = itemView.findViewById(R.id.label);
                }

                @Override
                public void setData(final FilterData data) {
                    super.setData(data);
                    if(data!=null){
                        imageView.setImageResource(data.imageId);
                        labelView.setText(data.label);
                        int imageSize = bigSize;
                        if (data.selected) {
                            circleView.setVisibility(View.VISIBLE);
                        } else {
                            circleView.setVisibility(View.GONE);
                            imageSize = littleSize;
                        }
                        // Mutates the params object cached in initView, so the item resizes on its
                        // next layout pass.
                        imageLayoutParams.height = imageSize;
                        imageLayoutParams.width = imageSize;
                        // The corner radius is half the size, which makes the image round; for
                        // example, a 70px item gets a radius of 35.
                        imageView.setRound(imageSize / 2,imageSize / 2);
                        // CLEAR always shows its circle, but still shrinks to the small size when
                        // it is not selected.
                        if(data.type == FilterType.CLEAR){
                            circleView.setVisibility(View.VISIBLE);
                            circleView.invalidate();
                        }
                    }
                }
            };
        }

    }
}
