/*
 * Feeds a PinnedSectionListView with one flat list of mixed rows: section titles, which stay
 * pinned while scrolling, marketplace products, and products from other vendors. Each row is a
 * ProductListItem. Its ItemType ordinal serves as the list view type, and its data field must hold
 * a String, Product or ProductSearch to match that type, because setData casts it that way.
 * getView inflates a layout for each type once and caches its children in a ViewHolder, then
 * setData binds the item. Selection lives in ProductListItem.isSelected;
 * hardSetUpOnCheckedChangeListener keeps it in step with each row's toggle and reports user
 * changes to the registered listener.
 */
package com.syvemex.truspertips.adpater.addtip;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.pinnedList.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ProductPinnedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private LayoutInflater inflater;
    private Context context;
    private RequestOptions options;
    private List<ProductListItem> list;
    /**
     * The field has the same name as its type; in expressions such as the null check below, the
     * name refers to this field.
     */
    private OnProductCheckedChangedListener OnProductCheckedChangedListener;

    public ProductPinnedAdapter(Context context) {
        this.context = context;
        options = TaImageLoader.getNoImageOption();
        // resetList runs in the constructor, so the list exists before any getCount call.
        resetList();
        inflater = LayoutInflater.from(context);

    }

    public void setOnProductCheckedChangedListener(OnProductCheckedChangedListener OnProductCheckedChangedListener) {
        this.OnProductCheckedChangedListener = OnProductCheckedChangedListener;
    }

    /**
     * Clears and keeps the existing list instance rather than replacing it, so the adapter never
     * holds a null list.
     */
    public void resetList() {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Appends in order without checking for items whose ID is already present.
     */
    public void addData(List<ProductListItem> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * There is one view type per ItemType. getItemViewType returns an ordinal, which always falls
     * in 0..2, the range the ListView expects.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).itemType.ordinal();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section title rows get pinned.
        return viewType == ItemType.SECTION_TITLE.ordinal();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Linear count over all rows, for example how many section titles or marketplace products are
     * present.
     */
    public int getCountOfType(ItemType itemType) {
        int count = 0;
        for (ProductListItem item : list) {
            if (item.itemType == itemType)
                count++;
        }
        return count;
    }

    @Override
    public ProductListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the first row whose id matches, ignoring case. It returns null for an empty argument
     * or when nothing matches, and skips rows whose id is null or empty.
     */
    public ProductListItem getProductListItemById(String productID) {
        if (TextUtils.isEmpty(productID))
            return null;

        for (ProductListItem item : list) {
            if (item != null && !TextUtils.isEmpty(item.id))
                if (item.id.equalsIgnoreCase(productID))
                    return item;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductListItem productListItem = getItem(position);
        ViewHolder holder;
        // The layout depends on the item type. The ListView hands back a convertView only of the
        // same view type, so a recycled holder has the fields this type needs.
        if(convertView == null){
            holder = new ViewHolder();
            switch (productListItem.itemType){
                case SECTION_TITLE:
                    convertView = inflater.inflate(R.layout.item_pinned_section_product_header, null);
                    holder.productName = (BasicTextView) convertView.findViewById(R.id.text);
                    // Header styling is done in code once per inflated view: text size 15 in
                    // setTextSize's default sp unit, then 40dp height and 10dp left padding
                    // converted to pixels.
                    holder.productName.setTextSize(15);
                    holder.productName.setHeight(TrusperUtils.convertDpToPixel(40, context));
                    holder.productName.setPadding(TrusperUtils.convertDpToPixel(10, context), 0, 0, 0);
                    holder.productName.setBackgroundColor(context.getResources().getColor(R.color.light_gray_plus));
                    holder.productName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.makeStorePublic = (TextView)convertView.findViewById(R.id.make_store_public);
                    holder.makeStorePublic.getPaint().setUnderlineText(true);

                    break;
                case OTHER_VENDORS_ITEM:
                    convertView = inflater.inflate(R.layout.item_product_list_other_vendor_item, null);
                    holder.productImage = (ImageView) convertView.findViewById(R.id.productImgae);
                    holder.productName = (TextView) convertView.findViewById(R.id.productName);
                    holder.price = (TextView) convertView.findViewById(R.id.price);
                    holder.selectButton = (ToggleButton) convertView.findViewById(R.id.addProductToggleButton);
                    break;
                case TRUSPER_MP_ITEM:
                    convertView = inflater.inflate(R.layout.item_product_list_mp_item, null);
                    holder.productImage = (ImageView) convertView.findViewById(R.id.productImgae);
                    holder.productName = (TextView) convertView.findViewById(R.id.productName);
                    holder.shopName = (TextView) convertView.findViewById(R.id.shopName);
                    holder.price = (TextView) convertView.findViewById(R.id.price);
                    holder.priceMrsp = (TextView) convertView.findViewById(R.id.price_hightMsrp);
                    holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
                    holder.numReview = (TextView) convertView.findViewById(R.id.numReview);
                    holder.selectButton = (ToggleButton) convertView.findViewById(R.id.addProductToggleButton);
                    holder.indicator = convertView.findViewById(R.id.indicator);
                    break;
            }
            // The whole row view is kept because MuselyHelper receives it when marketplace rows
            // are bound.
            holder.itemView = convertView;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        setData(productListItem, holder);
        return convertView;
    }

    private void setData(ProductListItem productListItem, ViewHolder holder){
        if(productListItem == null)
            return;

        switch (productListItem.itemType){
            case OTHER_VENDORS_ITEM:
                // For other-vendor rows, the image uses the main URL and the price comes from the
                // first entry in the search result's product list.
                ProductSearch productOther = (ProductSearch)productListItem.data;
                TaImageLoader.load2(holder.productImage.getContext(), productOther.getMainURL(), holder.productImage, options);
                holder.productName.setText(productOther.getTitle()+"");
                holder.price.setText(productOther.getProductList().get(0).getPrice()+"");
                hardSetUpOnCheckedChangeListener(holder.selectButton, productListItem, productListItem.isSelected);
                break;

            case TRUSPER_MP_ITEM:
                Product productTruspter = (Product)productListItem.data;
                TaImageLoader.load2(holder.productImage.getContext(), productTruspter.getImg(), holder.productImage, options);
                holder.productName.setText(productTruspter.getName()+"");
                holder.shopName.setText(productTruspter.getShopName());

                double lowPrice = productTruspter.getLowPrice();
                double highPrice = productTruspter.getHighPrice();
                double highMSRPPrice = productTruspter.getHighMsrp();
                // A range prints without a currency sign, for example low 5 and high 9.5 give
                // "5.00 - 9.50". Any other case prints only the low price, and 0 becomes the
                // free_caps string.
                if (highPrice > lowPrice) {
                    holder.price.setText(String.format("%.2f - %.2f", lowPrice, highPrice));
                } else {
                    holder.price.setText(String.format("%.2f", lowPrice));
                    if (lowPrice == 0) {
                        holder.price.setText(R.string.free_caps);
                    }
                }
                holder.priceMrsp.setVisibility(View.GONE);
                holder.rating.setRating((float)productTruspter.getProductScore());
                holder.numReview.setText(String.valueOf(productTruspter.getReviewsCount()));

                // mark products owned by the current user or by their promoter shop
                String uid = TrusperUtils.getUserInfo(context).getOwnerId();
                // A null owner ID for the signed-in user always hides the indicator; otherwise it
                // shows on a match with the product's user ID or its promoter shop's owner ID.
                if ((uid != null) && (uid.equals(productTruspter.getUserId()) || ((productTruspter.getPromoterShop() != null) && uid.equals(productTruspter.getPromoterShop().getOwnerId()) ) )) {
                    holder.indicator.setVisibility(View.VISIBLE);
                }
                else {
                    holder.indicator.setVisibility(View.GONE);
                }

                hardSetUpOnCheckedChangeListener(holder.selectButton, productListItem, productListItem.isSelected);
                // This runs after the price text is set, so the helper gets the price view already
                // filled, along with the row.
                MuselyHelper.updateSeedValueInProductItem(holder.itemView, holder.price, productTruspter);

                break;

            case SECTION_TITLE:
                String title = (String)productListItem.data ;
                holder.productName.setText(title);
                // Headers of hidden stores show a link that opens the seller app. Visibility is
                // set on every bind because header views are recycled between sections.
                if (productListItem.isStoreHidden) {
                    holder.makeStorePublic.setVisibility(View.VISIBLE);
                    holder.makeStorePublic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.SellerApp.open(context);
                        }
                    });
                }
                else {
                    holder.makeStorePublic.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * Rebinds a toggle to an item on every bind: it writes isSelected back to the item, sets the
     * checked state, then attaches a listener tied to this item. The item follows user taps only
     * while a listener is registered; with none, a tap changes the button but leaves the item
     * unchanged.
     */
    public void hardSetUpOnCheckedChangeListener(ToggleButton selectButton, final ProductListItem productListItem, boolean isSelected) {

        if(selectButton != null && productListItem != null) {
            // detach the listener so the programmatic setChecked doesn't fire a callback
            selectButton.setOnCheckedChangeListener(null);
            productListItem.isSelected = isSelected;
            selectButton.setChecked(isSelected);
            selectButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                    if(OnProductCheckedChangedListener != null) {
                        productListItem.isSelected = selected;
                        // Here compoundButton.isChecked() equals the selected argument.
                        OnProductCheckedChangedListener.onProductCheckedChange(compoundButton.isChecked(), productListItem);
                    }
                }
            });
        }
    }



    /**
     * Holds every view that any row layout has; fields that a row's type does not use stay null.
     */
    class ViewHolder {
        ImageView productImage;
        TextView productName;
        TextView price, priceMrsp;
        TextView shopName;
        RatingBar rating;
        TextView numReview;
        ToggleButton selectButton;
        View itemView;
        View indicator;
        TextView makeStorePublic;

    }

    /**
     * The declaration order fixes the view type ordinals, and SECTION_TITLE's ordinal is the one
     * isItemViewTypePinned checks.
     */
    public enum ItemType {
        SECTION_TITLE,
        TRUSPER_MP_ITEM,
        OTHER_VENDORS_ITEM
    }

    public interface OnProductCheckedChangedListener{
        public void onProductCheckedChange(boolean isChecked, ProductListItem productListItem);
    }

    /**
     * One list row. id serves getProductListItemById, and isStoreHidden matters only for section
     * titles. The itemType default of SECTION_TITLE is always replaced by the constructor's
     * argument.
     */
    public static class ProductListItem{
        public ItemType itemType = ItemType.SECTION_TITLE;
        public Object data;
        public String id;
        public boolean isSelected = false;
        public boolean isStoreHidden = false;

        public ProductListItem(String productID, ItemType itemType, Object data) {
            this.id = productID;
            this.itemType = itemType;
            this.data = data;
        }
    }

}
