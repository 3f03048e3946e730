/*
 * Feed adapter for tips that adds two row kinds on top of the base super-tip adapter: a
 * transparent header built from the tab layout, and product cards. Both creation and binding
 * switch on the advance view type. Type 3 and type 16 are handled here, and every other type is
 * passed to the base class. The product card holder does all product formatting. It sets the price
 * or price range, the rating, and the stock, pre-order or out-of-stock text. The header and card
 * handling is shared with subclasses such as the challenge adapter, which replaces parts of it.
 */
package com.syvemex.truspertips.adpater.tip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.ShopProfileSuperModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

public class TipFeedAdapter extends BaseSuperTipAdapter {

    private boolean showTapMe;

    public TipFeedAdapter(List<SuperTipData> data) {
        // Passes the list to the base adapter with "Tips" as its label.
        super(data, "Tips");
    }

    public void setShowTapMe(boolean showTapMe) {
        this.showTapMe = showTapMe;
    }

    public boolean isShowTapMe() {
        return showTapMe;
    }

    @Override
    protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
        // Type 3 rows reuse the tab layout as a header, and type 16 rows get a product card. All
        // other types are built by the base adapter.
        if (viewType == 3){
            View convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.tip_fragment_tab_layout, parent, false);
            return new HeadItemView(convertView);
        } else if (viewType == 16) {
            View convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_product_new, parent, false);
            return new ProductItemViewVH(convertView);
        }
        return super.onCreateAdvanceViewHolder(parent, viewType);
    }

    @Override
    protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getAdvanceViewType(position);
        // The instanceof check sends a type 16 row whose holder is not a product card on to the
        // base adapter instead of casting it.
        if (viewType == 16 && holder instanceof ProductItemViewVH){
            ((ProductItemViewVH) holder).setData(data.get(position).product);
        } else {
            super.onBindAdvanceViewHolder(holder, position);
        }
    }

    /**
     * Turns the tab layout into a bare transparent header. The title and dots become INVISIBLE, so
     * they keep their space, while both add buttons are GONE and take none.
     */
    class HeadItemView extends BaseSuperTipAdapter.ViewHolder {
        public HeadItemView(View itemView) {
            super(itemView);
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.transparent));
            itemView.findViewById(R.id.tab_title).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.dot_layout).setVisibility(View.INVISIBLE);
            itemView.findViewById(R.id.add_button).setVisibility(View.GONE);
            itemView.findViewById(R.id.add_friends_button).setVisibility(View.GONE);
        }
    }

    /**
     * Product card holder. It fills the card from a Product, either directly or unwrapped from a
     * feed or shop-profile wrapper, and exposes its views as protected fields for subclasses.
     */
    public static class ProductItemViewVH extends BasicViewHolder<Product> {

        protected ImageView image;
        protected TextView title;
        protected TextView shopName;
        protected TextView price;
        protected TextView discountedPrice;
        protected RatingBar ratingStar;
        protected TextView reviewsCount;
        protected View scoreLayout;
        protected View parentLayout;
        protected TextView sampleLabel;
        protected TextView notAvailableView;
        protected View priceLayout;
        protected View addTip;

        protected View parentView;

        public ProductItemViewVH(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View rootView) {
            image = (ImageView) rootView.findViewById(R.id.image);
            title = (TextView) rootView.findViewById(R.id.title);
            shopName = (TextView) rootView.findViewById(R.id.shopName);
            price = (TextView) rootView.findViewById(R.id.price);
            discountedPrice = (TextView) rootView.findViewById(R.id.discountedPrice);
            scoreLayout = rootView.findViewById(R.id.scoreLayout);
            parentLayout = rootView.findViewById(R.id.parent_layout);
            ratingStar = (RatingBar) rootView.findViewById(R.id.ratingStar);
            reviewsCount = (TextView) rootView.findViewById(R.id.reviewsCount);
            parentView = rootView.findViewById(R.id.parent_view);
            sampleLabel = rootView.findViewById(R.id.sample_label);
            priceLayout = rootView.findViewById(R.id.price_layout);
            notAvailableView = rootView.findViewById(R.id.not_available_view);
            addTip = rootView.findViewById(R.id.add_a_tip);
        }

        @Override
        public void setData(Product product) {

            // A null product leaves the card as it was last bound.
            if (product != null) {
                final ViewGroup.LayoutParams lp = parentView.getLayoutParams();
                // Fixes the card at 310 dp on every bind, so reused cards share one height.
                lp.height = TrusperUtils.dip2px(mContext, 310);
                parentView.setLayoutParams(lp);
                TaImageLoader.load2(image.getContext(), product.getImg(), image,
                        TaImageLoader.gettipTabOptions());
                title.setText(product.getName());
                shopName.setText(product.getShopName());


                // Equal low and high prices show a single price, for example "$" followed by the
                // formatted 10. Otherwise the text is a range, for example low 10 and high 25 give
                // "$", the formatted 10, " - " and the formatted 25.
                if (product.getLowPrice() == product.getHighPrice()) {
                    discountedPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                    // A single price of 0 replaces the dollar text with the free_caps string.
                    if (product.getLowPrice() == 0) {
                        discountedPrice.setText(R.string.free_caps);
                    }
                } else {
                    discountedPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
                }
                // The separate price view is always hidden on this card, and discountedPrice
                // carries the whole price text.
                price.setVisibility(View.GONE);
                // The rating row only shows for a positive score. INVISIBLE rather than GONE keeps
                // its space, so cards with and without ratings line up.
                if (product.getProductScore() > 0) {
                    ratingStar.setRating((float) product.getProductScore());
                    reviewsCount.setText("(" + TrusperUtils.formatNumber(product.getReviewsCount()) + ")");
                    scoreLayout.setVisibility(View.VISIBLE);
                } else {
                    scoreLayout.setVisibility(View.INVISIBLE);
                }

                // These styles are set on every bind, so a reused card never keeps colours or
                // backgrounds from another product.
                sampleLabel.setVisibility(View.GONE);
                discountedPrice.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
                parentView.setBackgroundResource(R.drawable.top_round_white_bg);
                parentLayout.setBackgroundResource(R.drawable.top_round_white_bg);
                // There are three cases: purchasable and not on pre-order, on pre-order, and
                // neither. Pre-order wins even when the product is also marked available.
                if (product.isAvailableForPurchase() && !product.isPreOrderEnabled()) {
                    notAvailableView.setVisibility(View.GONE);
                    priceLayout.setVisibility(View.VISIBLE);
                    int amount = product.getAmount();
                    final int productLowOnStockNum = AppConfigHelper.getProductLowOnStockNum();
                    final int lowestStockSKuAmount = product.getLowestStockSKuAmount();
                    // The low-stock warning takes priority. With a configured threshold of 5, a
                    // lowest SKU stock of 3 shows "Only 3 left in stock". A lowest SKU stock of 0
                    // skips this branch and falls through to the total amount check.
                    if (lowestStockSKuAmount <= productLowOnStockNum && lowestStockSKuAmount > 0) {
                        notAvailableView.setVisibility(View.VISIBLE);
                        notAvailableView.setText("Only " + lowestStockSKuAmount + " left in stock");
                        notAvailableView.setTextColor(mContext.getResources().getColor(R.color.musely_coral));

                    } else if (amount < 1) {
                        notAvailableView.setVisibility(View.VISIBLE);
                        notAvailableView.setText(product.isHasNewerVersion() ? R.string.new_version_available : R.string.temporarily_out_of_stock);
                        notAvailableView.setTextColor(mContext.getResources().getColor(R.color.musely_coral));
                    } else {
                        notAvailableView.setVisibility(View.GONE);
                    }

                } else if (product.isPreOrderEnabled()) {
                    // A pre-order card hides both the price and the rating, and shows the
                    // launching-soon text in green.
                    priceLayout.setVisibility(View.GONE);
                    notAvailableView.setVisibility(View.VISIBLE);
                    notAvailableView.setText(mContext.getString(R.string.launching_soon));
                    notAvailableView.setTextColor(mContext.getResources().getColor(R.color.musely_green));
                    scoreLayout.setVisibility(View.INVISIBLE);
                } else {
                    // Products that cannot be bought keep their price visible, with the
                    // newer-version or out-of-stock text under it.
                    priceLayout.setVisibility(View.VISIBLE);
                    notAvailableView.setVisibility(View.VISIBLE);
                    notAvailableView.setText(product.isHasNewerVersion() ? R.string.new_version_available : R.string.temporarily_out_of_stock);
                    notAvailableView.setTextColor(mContext.getResources().getColor(R.color.coral));
                }
                // Runs after every other view is set, so it works on the final discounted price
                // text.
                MuselyHelper.updateSeedValueInProductItem(itemView, discountedPrice, product);
            }
        }

        @Override
        public void setWrapperData(Object data, int position) {
            // Unwraps the Product from a SuperTipData, skipping wrappers with no product, or from
            // a ShopProfileSuperModel. Any other object goes to the base holder.
            if (data instanceof SuperTipData) {
                SuperTipData superTipData = (SuperTipData) data;
                if (superTipData.product != null){
                    setData(superTipData.product, position);
                }
            } else if (data instanceof ShopProfileSuperModel){
                setData(((ShopProfileSuperModel) data).product, position);
            } else {
                super.setWrapperData(data, position);
            }
        }
    }
}
