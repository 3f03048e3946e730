/*
 * Builds a titled feed section out of plain child views rather than a nested list. setWrapperData
 * unpacks an ItemData into the title, the see-more label and the list, then setData clears the
 * content container and asks the subclass's createRow for one view per item. Subclasses usually
 * build rows through inflateTipRow or inflateProductRow, which both go through inflateRow, and
 * they may cap the row count through getMaxCount. initView must run before any binding, and a view
 * missing from the layout silently skips its part, since every view field is null-checked.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.List;

/**
 * Holder for a titled section of a feed (layout_vhd_section or layout_vhd_horizontal_section):
 * the ItemData's title (or tag) heads it, its data list fills the content rows, and data1, when a
 * string, labels the see-more link.
 */
public abstract class BasicSectionViewHolder extends BasicViewHolder<List> {

    protected TextView titleView;
    /**
     * Every row lands here, and the container is emptied on each setData, so rows never carry over
     * from one bind to the next.
     */
    protected ViewGroup contentLayout;
    protected TextView seeMoreView;

    public BasicSectionViewHolder(View view) {
        super(view);
    }

    @Override
    public void initView(View view) {
        titleView = findViewById(R.id.title);
        contentLayout = findViewById(R.id.content);
        seeMoreView = findViewById(R.id.see_more);
    }

    /**
     * Returns this so a delegate can chain it onto the constructor. A null listener, or a layout
     * without see_more, leaves the link as it is, so passing null never hides a link that is
     * already showing.
     */
    public BasicSectionViewHolder setSeeMoreListener(View.OnClickListener listener) {
        if (listener != null && seeMoreView != null) {
            seeMoreView.setOnClickListener(listener);
            seeMoreView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void setWrapperData(Object data, int index) {
        if (data instanceof ItemData) {
            ItemData itemData = (ItemData) data;
            if (titleView != null) {
                // An empty title falls back to the tag: a title of "" with the tag "Deals" shows
                // "Deals".
                titleView.setText(!TextUtils.isEmpty(itemData.title) ? itemData.title : itemData.tag);
            }
            // A data1 that is not a String, or is empty, keeps the layout's own see-more text.
            if (seeMoreView != null && itemData.data1 instanceof String && !TextUtils.isEmpty((String) itemData.data1)) {
                seeMoreView.setText((String) itemData.data1);
            }
            // Runs before setData, so a subclass can read the ItemData's other slots before any
            // row is built.
            onItemData(itemData);
            // When data is not a List, setData is skipped and the rows from the previous bind stay
            // on screen.
            if (itemData.data instanceof List) {
                setData((List) itemData.data, index);
            }
        } else {
            super.setWrapperData(data, index);
        }
    }

    /**
     * Lets a section read the ItemData's extra slots before its list is bound.
     */
    protected void onItemData(ItemData itemData) {
    }

    @Override
    public void setData(List list) {
        super.setData(list);
        if (contentLayout == null) {
            return;
        }
        // Clearing first stops a recycled holder from stacking the previous item's rows under the
        // new ones, so a null list ends as an empty section.
        contentLayout.removeAllViews();
        if (list == null) {
            return;
        }
        int max = getMaxCount();
        // A cap of 0 or less means no limit; with a cap of 3 and 5 items, indexes 0 to 2 are
        // tried. An item whose createRow returns null adds no row but still uses one of the capped
        // indexes.
        for (int i = 0; i < list.size() && (max <= 0 || i < max); i++) {
            View row = createRow(contentLayout, list.get(i), i);
            if (row != null) {
                contentLayout.addView(row);
            }
        }
    }

    /**
     * 0 means every item gets a row; subclasses override this to cap the section.
     */
    protected int getMaxCount() {
        return 0;
    }

    /**
     * Returns the view for one item, or null to leave that item out.
     */
    protected abstract View createRow(ViewGroup parent, Object item, int position);

    /**
     * Inflates a plain row (layout_vhd_row) or cell (layout_vhd_cell) and fills its image, name and
     * description.
     */
    protected View inflateRow(ViewGroup parent, int layoutRes, String imageUrl, CharSequence name, CharSequence desc) {
        // Inflated with attachToRoot false, so the row takes its layout params from parent while
        // setData decides when to add it.
        View row = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
        ImageView imageView = row.findViewById(R.id.image);
        TextView nameView = row.findViewById(R.id.name);
        TextView descView = row.findViewById(R.id.desc);
        if (imageView != null) {
            // An empty URL removes the image slot instead of leaving a blank picture.
            if (TextUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                TaImageLoader.load2(mContext, imageUrl, imageView);
            }
        }
        if (nameView != null) {
            nameView.setText(name);
        }
        if (descView != null) {
            descView.setText(desc);
            // The description line collapses when it is empty, so a tip with no author shows only
            // its title.
            descView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        }
        return row;
    }

    /**
     * A row or cell for one tip: its first picture (or video thumbnail), title and author; a tap
     * opens the tip.
     */
    protected View inflateTipRow(ViewGroup parent, int layoutRes, MessageData tip) {
        // A video thumbnail comes first; the first media's main URL is used only when there is no
        // video media or its thumbnail is null.
        MediaIdentifier media = tip.getFirstVideoMedia();
        String image = media != null ? media.getThumbnailURL() : null;
        if (image == null && tip.getFirstMedia() != null) {
            image = tip.getFirstMedia().getMainURL();
        }
        String author = tip.getUserData() != null ? tip.getUserData().getFullName() : null;
        View row = inflateRow(parent, layoutRes, image, tip.getTitle(), author);
        row.setOnClickListener(v -> IntentManager.Tip.view(mContext, tip, fromText, mContext, 0));
        return row;
    }

    /**
     * A row or cell for one product: picture, name and price (or price range); a tap opens the
     * product.
     */
    protected View inflateProductRow(ViewGroup parent, int layoutRes, Product product) {
        // Equal prices give one price, such as "$" plus the formatted 20. Otherwise the result is
        // a range: "$" plus the formatted low price, then " - ", then the formatted high price,
        // with no second dollar sign.
        String price = product.getLowPrice() == product.getHighPrice()
                ? "$" + TrusperUtils.formatPrice(product.getLowPrice())
                : "$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice());
        View row = inflateRow(parent, layoutRes, product.getImg(), product.getName(), price);
        // Only the product's id reaches the detail page, with 0 and null as the other arguments.
        row.setOnClickListener(v -> IntentManager.Product.openProductDetails(mContext, 0, product.getId(), null));
        return row;
    }

    /**
     * For holders built on a view found in a page: an empty container gets the holder's own
     * layout inflated into it, so the holder finds its child views.
     */
    public static void fillIfEmpty(View view, int layoutRes) {
        // A container that already has children is left alone, so calling this twice inflates only
        // once; a view that is not a ViewGroup is ignored.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 0) {
            // attachToRoot true puts the layout's views inside view itself, so the holder's later
            // findViewById calls reach them.
            LayoutInflater.from(view.getContext()).inflate(layoutRes, (ViewGroup) view, true);
        }
    }
}
