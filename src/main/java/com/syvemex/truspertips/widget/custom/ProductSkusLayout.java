/*
 * Shows one row per product spec that has at least two values, each row a label and a tappable
 * value, and works out which SKU the chosen values name. setData stores the product's SKUs and
 * hands the spec mappings to bindData, which builds the rows. Tapping a value opens the shared
 * bottom wheel popup. Its Done handler writes the picked value, resets other rows whose value no
 * matching SKU offers, and calls the change listener. getChoseSku then joins the rows' values into
 * a map and compares it with each SKU's spec string.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.SkuMapping;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSkusLayout extends BasicDataView {

    /**
     * One popup serves every row; the click handler swaps in that row's values before showing it.
     */
    protected WheelVerticalBottomPopupWindow wheelVerticalPopup;
    protected List<SkuMapping> skuMappings;
    /**
     * Set by setData and read by the Done handler and getChoseSku; null until setData runs.
     */
    protected Sku[] skus;
    protected SkuChangedListener skuChangedListener;

    public void setSkuChangedListener(SkuChangedListener skuChangedListener) {
        this.skuChangedListener = skuChangedListener;
    }

    public ProductSkusLayout(Context context) {
        this(context, null);
    }

    public ProductSkusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = this;
        initView();
    }

    @Override
    protected void initView() {
        setOrientation(VERTICAL);
        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());
        wheelVerticalPopup.setDoneListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked text is written back only when the popup's parent view is a TextView.
                if (wheelVerticalPopup.getParentView() instanceof TextView) {
                    TextView parentView = (TextView) wheelVerticalPopup.getParentView();
                    parentView.setText(wheelVerticalPopup.getCurrentItem());
                    if (parentView.getTag() instanceof ProductSkuViewHolder) {
                        ProductSkuViewHolder holder = (ProductSkuViewHolder) parentView.getTag();
                        // Key and value joined as the SKU spec strings appear, e.g. spec key spec1
                        // and pick Red give "spec1=Red", matched below as a substring of each
                        // SKU's spec string.
                        String choosed = holder.getData().getSpecKey()+ "=" +wheelVerticalPopup.getCurrentItem();

                        // With zero or one SKU there is nothing to narrow, so other rows are left
                        // as they are.
                        if (skus != null && skus.length > 1) {

                            List<String> spec1Values = new ArrayList<>();
                            List<String> spec2Values = new ArrayList<>();
                            List<String> spec3Values = new ArrayList<>();
                            List<String> spec4Values = new ArrayList<>();
                            List<String> spec5Values = new ArrayList<>();

                            // Each list gathers the values of that spec across every SKU that
                            // contains the picked pair; duplicates are kept, which only matters
                            // for contains() and for the first entry.
                            HashMap<String,List<String>> specValuesMap = new HashMap<>();

                            specValuesMap.put("spec1", spec1Values);
                            specValuesMap.put("spec2", spec2Values);
                            specValuesMap.put("spec3", spec3Values);
                            specValuesMap.put("spec4", spec4Values);
                            specValuesMap.put("spec5", spec5Values);

                            for (Sku sku : skus) {

                                if (sku.getValidSpecString().contains(choosed)){
                                    if (sku.getSpec1() != null){
                                        spec1Values.add(sku.getSpec1());
                                    }
                                    if (sku.getSpec2() != null){
                                        spec2Values.add(sku.getSpec2());
                                    }
                                    if (sku.getSpec3() != null){
                                        spec3Values.add(sku.getSpec3());
                                    }
                                    if (sku.getSpec4() != null){
                                        spec4Values.add(sku.getSpec4());
                                    }
                                    if (sku.getSpec5() != null){
                                        spec5Values.add(sku.getSpec5());
                                    }
                                }
                            }

                            for (int i=0;i<getChildCount();i++){
                                View child = getChildAt(i);
                                // The row that was just changed is skipped so its new value is not
                                // overwritten.
                                if (child != holder.itemView){
                                    ProductSkuViewHolder childHolder = (ProductSkuViewHolder) child.getTag();
                                    String key = childHolder.getData().getSpecKey();
                                    String[] refresh_spec_values = specValuesMap.get(key).toArray(new String[0]);
                                    // A row keeps its value if some matching SKU offers it;
                                    // otherwise it takes the first matching value or, if none, the
                                    // please-choose prompt, which isReady treats as unset.
                                    // Example: picking spec1=Red when only Red/M and Red/L exist
                                    // turns a spec2 row showing S into M.
                                    if (!specValuesMap.get(key).contains(childHolder.getSkuValue())){
                                        if (refresh_spec_values.length>0) {
                                            childHolder.setSkuValue(refresh_spec_values[0]);
                                        }else {
                                            childHolder.setSkuValue(mContext.getString(R.string.please_choose));
                                        }
                                    }


                                }
                            }
                        }
                    }

                    // Fires after every Done that reaches a TextView parent, even when only one
                    // SKU exists.
                    if (skuChangedListener != null){
                        skuChangedListener.onSkuChanged();
                    }
                }
                // Dismissed whether or not the parent was a TextView.
                wheelVerticalPopup.dismiss();
            }
        });

    }

    /**
     * Stops at the first row that is not ready, so the map may already hold the earlier rows'
     * values when false is returned. A null map is allowed and just skips collecting.
     */
    public boolean isAllSkusReady(Map<String,String> skuChoosed){
        for (int i=0;i<getChildCount();i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof ProductSkuViewHolder){
                ProductSkuViewHolder holder = (ProductSkuViewHolder) child.getTag();
                if (!holder.isReady()){
                    return false;
                }else{
                    if (skuChoosed != null && holder.getData() != null) {
                        skuChoosed.put(holder.getData().getSpecKey(), holder.getSkuValue());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns null unless all rows are ready and one SKU matches.
     */
    public Sku getChoseSku(){
        Map<String,String> skuChoosed = new HashMap<>();
        if (isAllSkusReady(skuChoosed)) {
            if (skuChoosed.size() > 0 && skus != null && skus.length>0){
                // The match needs the SKU's spec string to equal the map's toString form exactly,
                // such as "{spec1=Red, spec2=L}".
                String str = skuChoosed.toString();
                for (Sku sku : skus) {
                    if (str.equals(sku.getValidSpecString())){
                        return sku;
                    }
                }
            }else if (skus != null && skus.length == 1){
                return skus[0];
            }
        }

        return null;
    }

    /**
     * Fills rows from a SKU's spec values without narrowing other rows or calling the listener;
     * rows whose value for the SKU is empty keep their text.
     */
    public void setSkuChoosed(Sku skuChoosed){
        if (skuChoosed == null){
            return;
        }
        for (int i=0;i<getChildCount();i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof ProductSkuViewHolder){
                ProductSkuViewHolder holder = (ProductSkuViewHolder) child.getTag();
                SkuMapping data = holder.getData();
                if (data != null){
                    String specStr = skuChoosed.getSpecValueBykey(data.getSpecKey());
                    if (!TextUtils.isEmpty(specStr)){
                        holder.setSkuValue(specStr);
                    }
                }
            }
        }
    }

    @Override
    public void setData(Object data) {
        if (!(data instanceof Product)){
            throw new IllegalArgumentException("setData() argument should be Product.");
        }
        Product product = (Product) data;
        // SKUs are replaced even when the mappings are null, in which case bindData is not called
        // and the rows from an earlier call stay.
        this.skus = product.getSkus();
        if (product.getSkuMappings() != null){
           bindData(Arrays.asList(product.getSkuMappings()));
        }
    }

    @Override
    protected void bindData(Object data){
        // When data is not a List, skuMappings keeps whatever an earlier call stored.
        if (data instanceof List){
            try {
                skuMappings = (List<SkuMapping>)data;
            }catch (ClassCastException ignore){

            }
        }
        // Rows are only cleared when there are mappings to rebuild from.
        if (skuMappings != null && skuMappings.size() > 0) {
            removeAllViews();
            for (SkuMapping skuMapping : skuMappings) {
                String[] mappingValues = skuMapping.getMappingValues();
                // Specs with a single value get no row, so they never enter the map built by
                // isAllSkusReady.
                if (mappingValues != null && mappingValues.length>1) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.layout_product_sku_map_view, this, false);
                    ProductSkuViewHolder holder = new ProductSkuViewHolder(view);
                    view.setTag(holder);
                    holder.setData(skuMapping);
                    // The clicked view is the row's value TextView, whose tag is its holder, set
                    // in initView.
                    holder.setSkuValueClickListener(v -> {
                        if (v.getTag() instanceof ProductSkuViewHolder) {
                            ProductSkuViewHolder viewHolder = (ProductSkuViewHolder) v.getTag();
                            String[] values = viewHolder.getMappingValues();
                            if (values != null && values.length > 0) {
                                ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<>(getContext(), values);
                                wheelVerticalPopup.setAdapter(wheelAdapter);
                                wheelVerticalPopup.showDialog(v);
                                // Runs after showDialog so the wheel opens at the row's current
                                // text.
                                wheelVerticalPopup.setCurrentItem(((TextView) v).getText().toString());
                            }
                        }
                    });
                    addView(view);
                }
            }
        }
        // The layout hides itself when no spec has more than one value.
        setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public static class ProductSkuViewHolder extends BasicViewHolder<SkuMapping> {
        protected TextView skuLabelView;
        protected TextView skuValueView;

        public ProductSkuViewHolder(Context context) {
            super(context, R.layout.layout_product_sku_map_view);
        }

        public ProductSkuViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            skuLabelView = (TextView) findViewById(R.id.sku_label);
            skuValueView = (TextView) findViewById(R.id.sku_value);
            // The tag lets the click and Done handlers reach the holder from the value view alone.
            skuValueView.setTag(this);
        }

        @Override
        public void setData(SkuMapping skuMapping) {
            super.setData(skuMapping);
            mData = skuMapping;
            if (mData != null) {
                skuLabelView.setText(mData.getSpecName());
            }
        }

        public String getSkuValue(){
            return skuValueView.getText().toString();
        }

        public void setSkuValue(CharSequence value){
            skuValueView.setText(value);
        }
        public String[] getMappingValues(){
            if (mData != null){
                return mData.getMappingValues();
            }
            return null;
        }

        public void setSkuValueClickListener(View.OnClickListener listener){
            skuValueView.setOnClickListener(listener);
        }

        /**
         * Empty text or the please-choose prompt, compared ignoring case, both count as not
         * chosen.
         */
        public boolean isReady(){
            String value  = getSkuValue();
            return !TextUtils.isEmpty(value) && !value.equalsIgnoreCase(mContext.getString(R.string.please_choose));
        }
    }


    /**
     * Notified from the popup's Done handler after a value is picked.
     */
    public interface SkuChangedListener {
        void onSkuChanged();
    }
}
