/*
 * Binds wishlist entries to rows of item_wishlist_layout, each showing name, price, optional
 * variation text and an image, plus delete and move-to-cart controls. The adapter passes its
 * OnItemDeletedListener to each holder when the holder is created. setData tags both controls with
 * the bound entry, and onClick reads that tag back to report which entry was tapped.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.Variation;
import com.syvemex.truspertips.model.marketplace.WishListItemVO;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

@Deprecated
public class WishlistAdapter extends BasicAdvancedAdapter<WishListItemVO> {

    /**
     * Copied into holders only in onCreateBasicViewHolder, so setting it after holders exist does
     * not reach them.
     */
    private WishListItemViewHolder.OnItemDeletedListener onItemDeletedListener;

    public void setOnItemDeletedListener(WishListItemViewHolder.OnItemDeletedListener onItemDeletedListener) {
        this.onItemDeletedListener = onItemDeletedListener;
    }

    public WishlistAdapter(Context context, List<WishListItemVO> list) {
        super(context, list);
    }

    @Override
    protected BasicViewHolder<WishListItemVO> onCreateBasicViewHolder(View itemView) {
        WishListItemViewHolder wishListItemViewHolder = new WishListItemViewHolder(itemView);
        wishListItemViewHolder.setDeletedListener(onItemDeletedListener);
        return wishListItemViewHolder;
    }

    public static class WishListItemViewHolder extends BasicViewHolder<WishListItemVO> {

        private View bottomSeparator;
        private ImageView productImageView;
        private ImageView deleteView;
        private TextView productNameView;
        private TextView productPriceView;
        private TextView marketPriceView;
        private TextView productSpecView;
        private TextView button;
        private OnItemDeletedListener deletedListener;

        public void setDeletedListener(OnItemDeletedListener deletedListener) {
            this.deletedListener = deletedListener;
        }

        public WishListItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            bottomSeparator = view.findViewById(R.id.bottom_separator);
            productImageView = (ImageView) view.findViewById(R.id.product_image);
            deleteView = (ImageView) view.findViewById(R.id.delete);
            productNameView = (TextView) view.findViewById(R.id.product_name);
            productPriceView = (TextView) view.findViewById(R.id.product_price);
            marketPriceView = (TextView) view.findViewById(R.id.market_price);
            // The struck-through market price is styled here but hidden on every bind in setData.
            marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            productSpecView = (TextView) view.findViewById(R.id.product_spec);
            button = (TextView) view.findViewById(R.id.button);
            button.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        @Override
        public void setData(WishListItemVO data) {
            // Tags are set before the null check so a null entry clears them, which makes onClick
            // ignore taps on that row.
            button.setTag(data);
            deleteView.setTag(data);
            // Returning here leaves the name, price and image of the previously bound entry in
            // place.
            if (data == null || data.getProduct() == null) {
                return;
            }
            Product product = data.getProduct();
            productNameView.setText(product.getName());
            String img;
            Sku sku = product.getSelectedSku();
            // Starts from the product's price and image; a selected sku replaces the price always,
            // but the image only when the sku's image is a valid URL.
            double price = product.getDiscountedPrice();
            img = product.getImg();
            // Reset on every bind so a recycled row does not keep the previous entry's variations.
            productSpecView.setVisibility(View.INVISIBLE);
            productSpecView.setText("");
            if (sku != null) {
                price = sku.getDiscountedPrice();
                if (URLUtil.isValidUrl(sku.getImg())) {
                    img = sku.getImg();
                }
                List<Variation> variations = sku.getVariations();
                if (variations != null && !variations.isEmpty()) {
                    StringBuilder text = new StringBuilder();
                    for (Variation variation : variations) {
                        // One "label: value" line per variation, each ending in a newline that is
                        // trimmed once after the loop; Color/Red and Size/M give "Color:
                        // Red\nSize: M".
                        text.append(String.format("%s: %s\n", variation.getVariationLabel(), variation.getVariationValue()));
                    }
                    if (text.length() > 0) {
                        productSpecView.setText(text.subSequence(0, text.length() - 1));
                        productSpecView.setVisibility(View.VISIBLE);
                    }

                }
            }
            // Always shown with a "$" prefix in front of the value returned by
            // TrusperUtils.formatPrice.
            productPriceView.setText("$" + TrusperUtils.formatPrice(price));
            marketPriceView.setVisibility(View.GONE);
            TaImageLoader.load2(productImageView.getContext(), img, productImageView, TaImageLoader.getEmptyOption());
        }


        @Override
        public void onClick(View v) {
            // Only a tag holding an entry counts, so rows bound with null data, or taps arriving
            // before a listener is set, do nothing.
            if (v.getTag() instanceof WishListItemVO) {
                if (deletedListener == null) return;
                switch (v.getId()) {
                    case R.id.button:
                        deletedListener.onMoveToCart(v.getTag());
                        break;
                    case R.id.delete:
                        deletedListener.onDelete(v.getTag());
                        break;
                }
            }
        }

        /**
         * Both callbacks receive the tapped WishListItemVO typed as Object.
         */
        public interface OnItemDeletedListener {
            void onDelete(Object data);
            void onMoveToCart(Object data);
        }
    }

    /**
     * Ignores viewType; every row uses the same layout and holder.
     */
    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_wishlist_layout, parent, false);
    }
}
