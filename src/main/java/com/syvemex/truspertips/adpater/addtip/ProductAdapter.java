/*
 * Backs a list of product search results that a user picks from, or removes, while building a tip.
 * Rows arrive through setData, which replaces the backing list, or addData, which appends only
 * results whose product ID is not already present; both refresh the list. getView fills each row
 * from a marketplace Product (mpProduct) when one is attached, and otherwise from the search
 * result's own title, thumbnail and vendor list. The isEdit flag, fixed at construction, decides
 * whether rows show a delete icon or an add toggle. Taps go to the two listener interfaces, and
 * tapping a row opens one shared ProductInfoDialog.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.dialog.ProductInfoDialog;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference, not copied. It stays null until setData receives a
     * non-null list.
     */
    private List<ProductSearch> list;
    private RequestOptions options;
    /**
     * True shows a delete icon on every row; false shows the add/checked toggle instead.
     */
    private boolean isEdit;
    private OnAddItemListener addListener;
    private OnDelItemListener delListener;
    /**
     * One dialog instance serves every row; each row tap overwrites its data before showing it.
     */
    private ProductInfoDialog dialog;

    public ProductAdapter(Context context, boolean isEdit) {
        this.context = context;
        this.isEdit = isEdit;
        options = TaImageLoader.getNoImageOption();
        dialog = new ProductInfoDialog(context);
    }

    @Override
    public int getCount() {
        // There are no rows until setData has supplied a list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list is ignored, so the previous rows stay in place.
     */
    public void setData(List<ProductSearch> list) {
        if (list == null) {
            return;
        }
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Removes duplicates from the caller's list in place, then appends what remains. IDs are
     * compared with equals, and an existing row with a null ID never matches. Example: existing
     * IDs [A, B] and incoming [B, C] leave the argument as [C] and the adapter as [A, B, C].
     */
    public void addData(List<ProductSearch> list) {
        if (list == null) {
            return;
        }

        // drop incoming products that are already in the list
        for (ProductSearch all : this.list) {
            for (ProductSearch item : list) {
                if (all.getProductID() != null && all.getProductID().equals(item.getProductID())) {
                    // Breaking right after the remove stops the inner for-each from stepping over
                    // a list it just changed, which would throw ConcurrentModificationException.
                    list.remove(item);
                    break;
                }
            }
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public List<ProductSearch> getData() {
        return list;
    }

    public void setOnAddItemListener(OnAddItemListener addListener) {
        this.addListener = addListener;
    }

    public void setOnDelItemListener(OnDelItemListener delListener) {
        this.delListener = delListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row view is inflated and its children looked up only once, then cached in the tag;
        // recycled views get the cached holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
            holder = new ViewHolder();
            holder.parent = convertView.findViewById(R.id.parent);
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.imgDel = (ImageView) convertView.findViewById(R.id.imgDel);
            holder.imgAdd = (ImageView) convertView.findViewById(R.id.imgAdd);
            holder.productName = (TextView) convertView.findViewById(R.id.product_name);
            holder.shopName = (TextView) convertView.findViewById(R.id.product_shop);
            holder.discountedPrice = (TextView) convertView.findViewById(R.id.discounted_price);
            holder.marketPrice = (TextView) convertView.findViewById(R.id.market_price);
            // The strike-through flag stays on the paint through recycling, so setting it once per
            // inflated view is enough.
            holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_star);
            holder.reviewCount = (TextView) convertView.findViewById(R.id.reviews_label_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProductSearch productSearch = list.get(position);
        // A null entry returns the view without binding, so a recycled view keeps showing its
        // previous row.
        if (productSearch == null) {
            return convertView;
        }

        if (isEdit) {
            holder.imgDel.setVisibility(View.VISIBLE);
            holder.imgAdd.setVisibility(View.GONE);
            holder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delListener != null) {
                        delListener.result(productSearch);
                    }
                }
            });
        } else {
            holder.imgDel.setVisibility(View.GONE);
            holder.imgAdd.setVisibility(View.VISIBLE);
            // The icon shows the add flag at bind time. The click handler below flips the flag,
            // but the icon changes only when the row is bound again.
            if (!productSearch.isAdd()) {
                holder.imgAdd.setImageResource(R.drawable.add_button_normal);
            } else {
                holder.imgAdd.setImageResource(R.drawable.checkbox);
            }
            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!productSearch.isAdd()) {
                        productSearch.setAdd(true);
                        // The analytics event is logged only when adding, not when un-adding.
                        FlurryAgent.logEvent("AddProduct");
                    } else {
                        productSearch.setAdd(false);
                    }
                    if (addListener != null) {
                        addListener.result(productSearch);
                    }
                }
            });
        }

        if (productSearch.mpProduct != null) {
            Product product = productSearch.mpProduct;
            holder.productName.setText(product.getName());
            // Shop name precedence: the search result's promoterShopName, then the product's
            // promoter shop name, then the search provider, then the product's own shop name. An
            // empty final value hides the label.
            String shopName = productSearch.promoterShopName;
            if (TextUtils.isEmpty(shopName)) {
                if (product.getPromoterShop() != null) {
                    shopName = product.getPromoterShop().getName();
                }
                else if (productSearch.getSearchProvider() != null) {
                    shopName =  productSearch.getSearchProvider();
                }
                else {
                    shopName = product.getShopName();
                }
            }
            if (!(TextUtils.isEmpty(shopName))) {
                holder.shopName.setText("from " + shopName);
                holder.shopName.setVisibility(View.VISIBLE);
            }
            else {
                holder.shopName.setVisibility(View.GONE);
            }
            double lowPrice = product.getLowPrice();
            double highPrice = product.getHighPrice();
            double highMSRPPrice = product.getHighMsrp();
            // A range prints both ends, for example low 12.5 and high 20 give "$12.50 - 20.00".
            // Any other case prints only the low price, and a low price of exactly 0 is replaced
            // by the free_caps string.
            if (highPrice > lowPrice) {
                holder.discountedPrice.setText(String.format("$%.2f - %.2f", lowPrice, highPrice));
            } else {
                holder.discountedPrice.setText(String.format("$%.2f", lowPrice));
                if (lowPrice == 0) {
                    holder.discountedPrice.setText(R.string.free_caps);
                }
            }
            holder.marketPrice.setVisibility(View.GONE);

            holder.ratingBar.setRating((float) product.getProductScore());
            // The review count is wrapped in parentheses after passing through
            // TrusperUtils.formatNumber.
            holder.reviewCount.setText("(" + TrusperUtils.formatNumber(product.getReviewsCount()) + ")");

            TaImageLoader.load2(holder.imgHead.getContext(), product.getImg(), holder.imgHead, options);
        } else {
            TaImageLoader.load2(holder.imgHead.getContext(), productSearch.getThumbanailURL(), holder.imgHead, options);
            holder.productName.setText(productSearch.getTitle());

            List<com.syvemex.truspertips.api.netbean.addtip.Product> items = productSearch.getProductList();
            // Without a marketplace product, the price and vendor come from the first product
            // entry. For example, three entries with vendor "X" produce "from X", then "and 2
            // other vendors" on a new line.
            if (items != null && items.size() > 0) {
                com.syvemex.truspertips.api.netbean.addtip.Product product = items.get(0);
                holder.discountedPrice.setText(product.getPrice());

                String shop = "";
                if (!TextUtils.isEmpty(product.getProductVendor())) {
                    shop = "from " + product.getProductVendor();
                }
                if (items.size() > 1) {
                    shop += "\nand " + (items.size() - 1) + " other vendors";
                }
                holder.shopName.setText(shop);
            }
        }


        // The listener is set again on every bind so that the shared dialog shows this row's item
        // rather than the one the recycled view held before.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setData(productSearch, false);
                dialog.show();
            }
        });

        return convertView;
    }

    /**
     * Child views cached once per inflated row through setTag.
     */
    class ViewHolder {
        View parent;
        ImageView imgHead, imgDel, imgAdd;
        TextView productName, shopName, discountedPrice, marketPrice, reviewCount;
        RatingBar ratingBar;
    }

    /**
     * Called after the item's add flag has already been toggled, so the listener sees the new
     * state.
     */
    public interface OnAddItemListener {
        void result(ProductSearch productSearch);
    }

    /**
     * Receives the row's item when its delete icon is tapped; this adapter does not remove the row
     * itself.
     */
    public interface OnDelItemListener {
        void result(ProductSearch productSearch);
    }
}
