/*
 * Lists products as checkboxes in a bottom popup inflated from a layout, keeping three lists in
 * step. datas holds what is shown, selectedIds holds what is ticked, and in edit mode sourceList,
 * the caller's own list, is edited directly by ticks and unticks. setData fills datas and, in edit
 * mode, ticks everything. The adapter's checkbox listeners update selectedIds and sourceList, then
 * call notifySelectChanged, which swaps between the list and the empty view. The button and
 * dismissal both report through SimpleListener, and subclasses reuse the screen by changing
 * editMode and overriding the protected hooks.
 */
package com.syvemex.truspertips.widget.popupWindows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup listing products with a tick box each. In edit mode it shows the products attached
 * to a tip (unticking removes one from the list given to setData) and the button asks to attach more; subclasses switch editMode
 * off to pick products. The button reports to the SimpleListener's click; closing calls onDismiss.
 */
public class EditProductPopupWindow extends PopupWindow {

    public interface SimpleListener {
        void click(View popup);

        /**
         * Empty by default, so a listener may implement click alone.
         */
        default void onDismiss() {
        }
    }

    protected Context context;
    protected View rootView;
    protected TextView titleView;
    protected TextView labelView;
    protected EditText searchText;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected View noProduct;
    protected TextView button;
    /**
     * initView never reads this flag, so a subclass may switch it off in its own constructor after
     * super() has built the views. It is read at each tick change and in setData.
     */
    protected boolean editMode = true;
    protected final List<Product> datas = new ArrayList<>();
    /**
     * Holds product ids, not products, so ticks survive a setData that brings new Product objects
     * with the same ids. An id may be here with no matching product in datas.
     */
    protected final List<String> selectedIds = new ArrayList<>();
    protected RecyclerView.Adapter productAdapter;
    protected SimpleListener listener;
    /** The caller's list; in edit mode unticked products are removed from it. */
    protected List<Product> sourceList;

    public EditProductPopupWindow(Context context) {
        super(context);
        this.context = context;
        // initView runs inside the constructor, so an overriding subclass runs it before that
        // subclass's own field initialisers.
        initView(context);
    }

    public EditProductPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    protected void initView(final Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_edit_product_popup, null);
        titleView = rootView.findViewById(R.id.edit_product_title);
        labelView = rootView.findViewById(R.id.edit_product_label);
        searchText = rootView.findViewById(R.id.edit_product_search);
        pullLoadMoreRecyclerView = rootView.findViewById(R.id.edit_product_list);
        noProduct = rootView.findViewById(R.id.edit_product_empty);
        button = rootView.findViewById(R.id.edit_product_button);
        titleView.setText("Products in this tip");
        button.setText("ATTACH MORE PRODUCTS");
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        productAdapter = new ProductAdapter();
        pullLoadMoreRecyclerView.setAdapter(productAdapter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The root view is passed to click, not the button itself.
                    listener.click(rootView);
                }
            }
        });
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs on every dismissal, whether by an outside touch or by a dismiss call.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(SimpleListener listener) {
        this.listener = listener;
    }

    /** Products shown; in edit mode all of them start ticked. */
    public void setData(List<Product> products) {
        // The caller's list is kept by reference and later ticks edit it. datas is a separate
        // copy, so removals from sourceList do not drop rows from the popup.
        sourceList = products;
        datas.clear();
        if (products != null) {
            datas.addAll(products);
        }
        // Outside edit mode the old ticks are kept, so setSelectedIds may be called before or
        // after setData.
        if (editMode) {
            selectedIds.clear();
            for (Product p : datas) {
                // Products with ids a, b and c give selectedIds [a, b, c]; a duplicate id in the
                // input is added twice.
                selectedIds.add(p.getId());
            }
        }
        productAdapter.notifyDataSetChanged();
        notifySelectChanged();
    }

    public void setSelectedIds(List<String> ids) {
        selectedIds.clear();
        if (ids != null) {
            selectedIds.addAll(ids);
        }
        productAdapter.notifyDataSetChanged();
        notifySelectChanged();
    }

    public List<String> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    /** The ticked products among those listed. */
    public List<Product> getSelectedProducts() {
        List<Product> selected = new ArrayList<>();
        // Follows the order of datas, and ids that match no listed product are skipped.
        for (Product p : datas) {
            if (selectedIds.contains(p.getId())) {
                selected.add(p);
            }
        }
        return selected;
    }

    /** Called after the selection changes. */
    protected void notifySelectChanged() {
        // Depends only on whether datas is empty, not on the ticks, so unticking every product
        // still shows the list.
        noProduct.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
        pullLoadMoreRecyclerView.setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void showDialog(View v) {
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckBox box = new CheckBox(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            box.setPadding(0, 20, 0, 20);
            return new RecyclerView.ViewHolder(box) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Product product = datas.get(position);
            CheckBox box = (CheckBox) holder.itemView;
            // The old listener is cleared before setChecked, because a recycled box still holds
            // the previous row's listener. Without this, setChecked would fire it and change that
            // other product's tick.
            box.setOnCheckedChangeListener(null);
            box.setText(product.getName());
            box.setChecked(selectedIds.contains(product.getId()));
            box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // Guards against adding the same id twice.
                    if (!selectedIds.contains(product.getId())) {
                        selectedIds.add(product.getId());
                    }
                    // contains and remove on sourceList use Product's equals. A product that is
                    // unticked and then ticked again goes back at the end of the caller's list.
                    if (editMode && sourceList != null && !sourceList.contains(product)) {
                        sourceList.add(product);
                    }
                } else {
                    // List.remove(Object) drops only the first matching id.
                    selectedIds.remove(product.getId());
                    if (editMode && sourceList != null) {
                        sourceList.remove(product);
                    }
                }
                notifySelectChanged();
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
