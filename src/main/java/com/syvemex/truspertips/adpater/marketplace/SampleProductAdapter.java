/*
 * Shows sample products as rows the user can pick, up to a limit that defaults to 5. The adapter
 * owns the list of picked products. Each row holder gets the adapter's one ButtonSelector, which
 * it uses to read whether its product is picked and whether the limit is reached, and to report
 * taps. The selector updates the list and passes the new count to the Callback. notifyDataReady
 * picks products whose first SKU already has a cart item id and trims the result to the limit.
 * getSelectedSkusIds turns the picks into a fixed-length array of SKU ids.
 */
package com.syvemex.truspertips.adpater.marketplace;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SampleProductAdapter extends BasicAdvancedAdapter<Product> {

    /**
     * Picked products in the order they were added; contains and remove rely on Product equality.
     * getSelectedProducts returns this same list, so a caller that changes it changes the
     * selection.
     */
    private List<Product> selectedProducts = new ArrayList<>();
    /**
     * The limit checked when a row tries to select, and the length of the array built by
     * getSelectedSkusIds. Lowering it does not trim current picks until notifyDataReady runs.
     */
    private int maxSelectedSize = 5;
    private Callback mCallback;
    /**
     * A single selector instance shared by every holder made in onCreateBasicViewHolder, so all
     * rows read and write the same selectedProducts.
     */
    private ButtonSelector defaultButtonSelector = new ButtonSelector() {
        @Override
        public void onButtonSelected(Product product, boolean add) {
            if (product != null) {
                if (add) {
                    // Skipping duplicates keeps the reported size equal to the number of distinct
                    // picked products.
                    if (!selectedProducts.contains(product)) {
                        selectedProducts.add(product);
                    }
                } else {
                    selectedProducts.remove(product);
                }

                // The callback fires on both add and remove, including an add of a product that
                // was already present.
                if (mCallback != null) {
                    mCallback.onSelectChanged(selectedProducts.size());
                }
            }
        }

        @Override
        public boolean isSelected(Product product) {
            if (selectedProducts.contains(product)) {
                return true;
            }
            return false;
        }

        // True once the list holds as many products as the limit: with a limit of 5 and 5 picked
        // it returns true, so a sixth pick is refused.
        @Override
        public boolean isExceedSelectedLimit() {
            return selectedProducts.size() >= maxSelectedSize;
        }
    };

    public SampleProductAdapter(Context context, List<Product> products) {
        super(context, products);
    }

    public void setMaxSelectedSize(int maxSize) {
        this.maxSelectedSize = maxSize;
    }

    public int getMaxSelectedSize() {
        return maxSelectedSize;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public List<Product> getSelectedProducts() {
        return selectedProducts;
    }

    @Override
    protected BasicViewHolder<Product> onCreateBasicViewHolder(View itemView) {
        // Every holder gets the shared default selector.
        return new SampleProductViewHolder(itemView).setButtonSelector(defaultButtonSelector);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(mContext)
                .inflate(R.layout.item_sample_product_list, null);
    }

    // 设置默认选中
    public void notifyDataReady() {
        // The selection is rebuilt only when data has items. With null or empty data the earlier
        // picks stay, but the trim and callback below still run.
        if (!(data == null || data.isEmpty())) {
            selectedProducts.clear();
            for (Product product : data) {
                Sku sku = product.getFirstSkus();
                if (sku != null && !TextUtils.isEmpty(sku.getCartItemId())) {
                    selectedProducts.add(product);
                }
            }
        }

        // Keeps the first maxSelectedSize picks in data order. For example, 7 preselected with a
        // limit of 5 clears the entries at indexes 5 and 6 through the subList view.
        if (selectedProducts.size() > maxSelectedSize) {
            selectedProducts.subList(maxSelectedSize, selectedProducts.size()).clear();
        }

        if (mCallback != null) {
            mCallback.onSelectChanged(selectedProducts.size());
        }
    }

    public String[] getSelectedSkusIds() {
        // The array always has maxSelectedSize slots. With a limit of 5 and 3 picks the result is
        // [id0, id1, id2, null, null], and a pick whose first SKU is null also leaves null at its
        // index.
        String[] skuIds = new String[maxSelectedSize];
        for (int i = 0; i < selectedProducts.size() && i < maxSelectedSize; i++) {
            Product product = selectedProducts.get(i);
            Sku sku = product.getFirstSkus();
            if (sku != null) {
                skuIds[i] = sku.getId();
            }
        }
        return skuIds;
    }



    /**
     * The contract between rows and the adapter: rows report taps and ask about selection state
     * and the limit.
     */
    public interface ButtonSelector {
        void onButtonSelected(Product product, boolean selected);

        boolean isSelected(Product product);

        boolean isExceedSelectedLimit();
    }

    /**
     * Receives the number of picked products after each tap and after notifyDataReady.
     */
    public interface Callback {
        void onSelectChanged(int size);
    }


    public static class SampleProductViewHolder extends BasicViewHolder<Product>{

        private ImageView productImg;
        private TextView productTitle;
        private TextView leftSignView;
        private TextView buttonView;
        private View buttonLayout;
        private View selectedIconView;
        private View sampleNewSign;
        private TextView buttonStateView;

        /**
         * Set from the product in setData and toggled between ADD and SELECTED in onClick.
         * PURCHASED and SOLD_OUT come only from setData.
         */
        private ButtonState buttonState;
        private Sku sku;
        private  ButtonSelector buttonSelector;

        public SampleProductViewHolder setButtonSelector(ButtonSelector buttonSelector) {
            this.buttonSelector = buttonSelector;
            return this;
        }

        public SampleProductViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            productImg = itemView.findViewById(R.id.product_img);
            productTitle = itemView.findViewById(R.id.product_title);
            leftSignView = itemView.findViewById(R.id.left_sign);
            buttonView = itemView.findViewById(R.id.button);
            buttonLayout = itemView.findViewById(R.id.button_layout);
            selectedIconView = itemView.findViewById(R.id.selected_icon);
            sampleNewSign = itemView.findViewById(R.id.sample_new);

            buttonStateView = itemView.findViewById(R.id.button_state);

            buttonLayout.setOnClickListener(this);
        }

        @Override
        public void setData(Product data) {
            if (data != null) {
                sku = data.getFirstSkus();
                productTitle.setText(data.getName());
                String imgUrl = data.getImg();
                TaImageLoader.load(mContext, imgUrl, productImg, ImageView.ScaleType.FIT_CENTER);
                sampleNewSign.setVisibility(View.GONE);

                // With no first SKU, the stock badge and the button views keep whatever state they
                // already had.
                if (sku != null) {
                    int amount = sku.getAmount();
                    // The low-stock badge shows for amounts 1 to 10, so an amount of 3 shows it.
                    // Amounts of 0 or 11 hide it, and only in that branch may the new-sample sign
                    // appear.
                    if (amount > 0 && amount <= 10) {
                        leftSignView.setText(mContext.getString(R.string.only_left_, amount));
                        leftSignView.setVisibility(View.VISIBLE);
                    } else {
                        leftSignView.setVisibility(View.GONE);
                        if (data.isNewSample()) {
                            sampleNewSign.setVisibility(View.VISIBLE);
                        }
                    }

                    // The checks run in order of precedence: purchased, then sold out, then
                    // selected, then add. A purchased SKU with zero stock therefore shows as
                    // purchased.
                    if (sku.getPurchased() > 0) {
                        buttonState = ButtonState.PURCHASED;
                    } else if (amount <= 0) {
                        buttonState = ButtonState.SOLD_OUT;
                    } else if (buttonSelector != null && buttonSelector.isSelected(data)) {
                        buttonState = ButtonState.SELECTED;
                    } else {
                        buttonState = ButtonState.ADD;
                    }

                    setButtonState(buttonState);
                }
            }
        }

        private void setButtonState(ButtonState state) {
            // All four views are hidden first, so only the views of the chosen state end up
            // visible.
            buttonLayout.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            buttonStateView.setVisibility(View.GONE);
            selectedIconView.setVisibility(View.GONE);

            switch (state) {
                case PURCHASED:
                    buttonStateView.setText(R.string.button_state_purchased);
                    buttonStateView.setVisibility(View.VISIBLE);
                    break;
                case SOLD_OUT:
                    buttonStateView.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
                    buttonStateView.setText(R.string.temporarily_out_of_stock);
                    buttonStateView.setVisibility(View.VISIBLE);
                    break;
                case ADD:
                    buttonView.setText(R.string.button_state_add);
                    buttonView.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    break;
                case SELECTED:
                    selectedIconView.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            if (view == buttonLayout) {
                // The listener is on buttonLayout, which is visible only in ADD and SELECTED, so
                // the toggle always starts from one of those two states.
                buttonState = (buttonState == ButtonState.ADD) ? ButtonState.SELECTED : ButtonState.ADD;

                // The limit is checked only when selecting, so deselecting is always allowed. When
                // a pick is refused, the views are not changed and the selector is not told.
                if (buttonState == ButtonState.SELECTED &&
                        buttonSelector != null &&
                        buttonSelector.isExceedSelectedLimit()) {
                    // selection refused, stay in the add state
                    buttonState = ButtonState.ADD;
                    TrusperUtils.showAlertDialog(mContext.getString(R.string.sample_select_limit_message), mContext);
                    return;
                }

                setButtonState(buttonState);

                if (buttonSelector!=null) {
                    // Reports the new state to the selector, which keeps the adapter's list and
                    // count in step with this row.
                    buttonSelector.onButtonSelected(mData,buttonState == ButtonState.SELECTED);
                }
            }
        }

        /**
         * The four looks of the row's action area, applied by setButtonState.
         */
        private enum ButtonState {
            ADD, SELECTED, PURCHASED, SOLD_OUT;
        }
    }
}
