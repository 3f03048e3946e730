/*
 * Shows a full-screen popup grid of Bucket items that the user toggles on and off, then confirms
 * or clears. The popup and its adapter share the buckets and selectedBuckets lists, which are
 * created once in initView and afterwards only changed in place, so each notifyDataSetChanged
 * redraws from the current selection. setBuckets seeds the selection from an array of int ids.
 * Confirm hands the selection back to SelectListener as parallel id and name arrays, while clear
 * reports two nulls. Cancel, confirm, clear and the backdrop all close the popup.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.ViewHolderBasic;
import com.syvemex.truspertips.model.marketplace.Bucket;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterByCertificationPopupWindow extends PopupWindow implements View.OnClickListener {

    protected Context context;
    protected View rootView;
    protected View dismissView;
    protected LinearLayout contentLayout;
    protected View clearFilterLayout;
    protected View clearFilterButton;
    protected GridView gridView;
    /**
     * Shared with the adapter and never reassigned, so the adapter always sees the same list.
     */
    protected List<Bucket> buckets;
    protected List<Bucket> selectedBuckets;
    protected View cancel;
    protected View confirm;

    protected FilterByCertificationAdapter adapter;
    protected SelectListener selectListener;

    public FilterByCertificationPopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Replaces the contents of the list rather than the list itself, then selects each given
     * bucket whose id appears in filterBucketIds.
     */
    public void setBuckets(List<Bucket> buckets, int[] filterBucketIds) {
        this.buckets.clear();
        if (buckets != null && !buckets.isEmpty()) {
            this.buckets.addAll(buckets);
        }
        this.selectedBuckets.clear();
        if (filterBucketIds != null && filterBucketIds.length > 0) {
            // ids joined as ",1,2,3," so each id can be matched with its delimiters
            String idString = Arrays.toString(filterBucketIds).replace(" ", "").replace("[",",").replace("]", ",");
            for (Bucket bucket : buckets) {
                if (idString.contains("," + bucket.getId() + ",")) {
                    selectedBuckets.add(bucket);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_filter_by_certification, null);
        dismissView = rootView.findViewById(R.id.transparent_dismiss_area);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        cancel = rootView.findViewById(R.id.cancel);
        confirm = rootView.findViewById(R.id.confirm);

        buckets = new ArrayList<>();
        selectedBuckets = new ArrayList<>();
        adapter = new FilterByCertificationAdapter(context, buckets);
        adapter.setSelectedBuckets(selectedBuckets);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof Bucket) {
                    Bucket bucket = (Bucket) object;
                    // Each tap toggles membership, judged by Bucket equality, so selectedBuckets
                    // keeps the order in which buckets were tapped.
                    if (!selectedBuckets.contains(bucket)) {
                        selectedBuckets.add(bucket);
                    } else {
                        selectedBuckets.remove(bucket);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        clearFilterLayout = rootView.findViewById(R.id.clear_filter_layout);
        clearFilterButton = rootView.findViewById(R.id.clear_filter);
    }

    /**
     * Listeners are attached here rather than in initView, and the clear action is on the whole
     * clear row. The popup fills the screen, and dismissView acts as the tap-to-close backdrop.
     */
    public void show(View anchor) {
        this.setContentView(rootView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimFade);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dismissView.setOnClickListener(this);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        clearFilterLayout.setOnClickListener(this);
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

    }

    public void setClearFilterButtonVisible(boolean isVisible) {
        clearFilterLayout.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the selection and redraws, without notifying selectListener or closing the popup.
     */
    public void reset() {
        if (selectedBuckets != null) {
            selectedBuckets.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancel || v == dismissView) {
            close();
        } else if(v == confirm) {
            if (selectListener != null) {
                // Arrays are filled in selectedBuckets order, so bucketIdArray[i] and
                // bucketNameArray[i] describe the same bucket; an empty selection yields two empty
                // arrays, whereas clear passes null.
                int[] bucketIdArray = new int[selectedBuckets.size()];
                String[] bucketNameArray = new String[selectedBuckets.size()];
                for (int i =0;i<selectedBuckets.size();++i) {
                    Bucket bucket = selectedBuckets.get(i);
                    bucketIdArray[i] =  bucket.getId();
                    bucketNameArray[i] = bucket.getName();
                }
                selectListener.onSelected(bucketIdArray, bucketNameArray);
            }
            close();
        } else if(v == clearFilterLayout) {
            if (selectListener != null) {
                selectListener.onSelected(null, null);
            }
            close();
        }
    }

    /**
     * The one close path used by every button.
     */
    protected void close() {
        dismiss();
    }


    public interface SelectListener {
        void onSelected(int[] bucketsIdArray, String[] bucketNameArray);
    }

    /**
     * Draws each bucket's name and icon, and sets the check image by looking the bucket up in the
     * shared selection list.
     */
    public static class FilterByCertificationAdapter extends BasicAdapter<Bucket> {

        protected List<Bucket> selectedBuckets;

        public FilterByCertificationAdapter(Context context, List<Bucket> data) {
            super(context, data);
        }

        /**
         * Keeps the caller's list reference, so later changes to that list show on the next
         * redraw.
         */
        public void setSelectedBuckets(List<Bucket> selectedBuckets) {
            this.selectedBuckets = selectedBuckets;
        }

        @Override
        protected ViewHolderBasic createViewHolder(View itemView) {
            return new ViewHolderBasic<Bucket>(itemView) {

                ImageView imageView;
                ImageView checkView;
                TextView nameView;
                @Override
                protected void initView(View itemView) {
                    super.initView(itemView);
                    imageView = (ImageView) itemView.findViewById(R.id.image);
                    checkView = (ImageView) itemView.findViewById(R.id.check);
                    nameView = (TextView) itemView.findViewById(R.id.name);
                }

                @Override
                public void setData(Bucket bucket) {
                    if (bucket != null) {
                        nameView.setText(bucket.getName());
                        TaImageLoader.load(mContext, bucket.getIconUrl(), imageView, ImageView.ScaleType.FIT_CENTER);
                        // The gray check is set first on every bind because item views are reused;
                        // only selected buckets are switched to the pink check.
                        checkView.setImageResource(R.drawable.checked_gray);
                        if (selectedBuckets != null && !selectedBuckets.isEmpty() && selectedBuckets.contains(bucket)) {
                            checkView.setImageResource(R.drawable.checked_dark_pink);
                        }
                    }
                }
            };
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_filter_by_certification, null);
        }
    }
}
