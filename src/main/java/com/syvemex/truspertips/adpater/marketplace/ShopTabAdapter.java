/*
 * Shows a shop feed as a RecyclerView of Stub rows, where each stub's type field holds an ItemType
 * ordinal that selects both the row view and its view holder. createItemView builds or inflates
 * the view for a type, and onCreateBasicViewHolder wraps that view in the matching holder, whose
 * setData fills it from the stub's object. Holders render two-column product grids, a category
 * layout, an editor's pick theme, a list of themes with horizontal product strips, and a row of
 * brand cells with a "see more" cell. Product holders fetch product details through ProductService
 * by joined ID strings. Several holders skip rebinding when handed the same object reference as
 * last time.
 */
package com.syvemex.truspertips.adpater.marketplace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.theme.ThemeDetailRoundActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.Stub;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.CustomFreeShippingView;
import com.syvemex.truspertips.widget.custom.HorizontalLineHeader;
import com.syvemex.truspertips.widget.custom.ImageViewPager;
import com.syvemex.truspertips.widget.custom.MPCategoryLayout;
import com.syvemex.truspertips.widget.custom.ProductItemView;
import com.syvemex.truspertips.widget.custom.SectionTitleLabel;
import com.syvemex.truspertips.widget.custom.ShopByStoreView;
import com.syvemex.truspertips.widget.recycler.FullyGridLayoutManager;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are Stub objects; a stub's object field carries the row payload (a List, a Product, or
 * banner data) and obj1 can carry an extra ThemeData for the theme row.
 */
public class ShopTabAdapter extends BasicAdvancedAdapter<Stub> {
    /**
     * Stub.type stores the ordinal of these constants, so reordering or inserting constants
     * changes which view and holder an existing type value maps to.
     */
    public enum ItemType {
        TYPE_SHOP_BANNER,
        TYPE_BEST_SELLER,
        TYPE_FREE_SHIPPING,
        TYPE_SHOP_BY_CATEGORY,
        TYPE_EDITOR_PICKS,
        TYPE_THEME,
        TYPE_NEW_BRANDS,
        TYPE_GET_IT_BEFORE_GONE,
        TYPE_POPULAR_BRANDS,
        TYPE_MUSELY_FAVORITES,
        TYPE_TITLE,
        TYPE_NONE;

        /**
         * Scans values() for a matching ordinal, so 0 maps to TYPE_SHOP_BANNER and 10 to
         * TYPE_TITLE; any value outside 0 to 11, such as the -1 returned for a missing item, falls
         * through to TYPE_NONE.
         */
        public static ItemType getEnum(int id) {
            for (ItemType item : values()) {
                if (item.ordinal() == id) {
                    return item;
                }
            }
            return TYPE_NONE;
        }
    }

    public ShopTabAdapter(Context context, List<Stub> stubs) {
        super(context, stubs);
    }

    /**
     * Returns the stub's stored ordinal as the view type; getEnum turns it back into an ItemType
     * when views and holders are created.
     */
    @Override
    public int getAdvanceViewType(int position) {
        Stub item = getItemData(position);
        if (item != null) {
            return item.type;
        }
        // A null stub yields -1, which getEnum maps to TYPE_NONE, so both factory methods take
        // their default branches for it.
        return -1;
    }

    /**
     * Picks the holder for a view type; types that share a layout also share a holder class, and
     * the holder reads its own type later to choose titles and sort keys.
     */
    @Override
    protected BasicViewHolder<Stub> onCreateBasicViewHolder(final View view, final int viewType) {
        // Overwrites the given view's layout params so every row spans the list width and wraps
        // its content height, whatever the inflated or constructed view had before.
        view.setLayoutParams(new RecyclerView.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        switch (ItemType.getEnum(viewType)) {
            case TYPE_SHOP_BANNER:
                return new BasicViewHolder<Stub>(view) {
                    @Override
                    public void initView(View view) {
                    }

                    @Override
                    public void setData(Stub data) {
                        // createItemView builds an ImageViewPager for this type; the instanceof
                        // check means any other view is simply left unbound.
                        if (itemView instanceof ImageViewPager) {
                            ((ImageViewPager) itemView).setData(data.object);
                        }
                    }
                };
            // Best sellers and get-it-before-gone use the same grid layout and holder;
            // ShopProductsViewHolder tells them apart by getItemViewType when setting titles and
            // the see-more sort key.
            case TYPE_BEST_SELLER:
            case TYPE_GET_IT_BEFORE_GONE:
                return new ShopProductsViewHolder(view);
            // PopularProductsViewHolder's own setData does nothing, so this override does all the
            // binding for a single-product row.
            case TYPE_MUSELY_FAVORITES:
                return new PopularProductsViewHolder(view) {
                    @Override
                    public void setData(Stub data) {
                        super.setData(data);
                        // Only acts when the row view is the ProductItemView built in
                        // createItemView and the payload is a Product; the local itemView shadows
                        // the field with the cast type.
                        if (itemView instanceof ProductItemView) {
                            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            ProductItemView itemView = (ProductItemView) this.itemView;
                            if (data.object instanceof Product) {
                                itemView.setData((Product) data.object);
                                itemView.showLowOnStock((Product) data.object);
                                // Marks the product view with the "Feed" source label, matching
                                // the "from" extra the grid holders send.
                                itemView.setFromText("Feed");
                            }
                        }
                    }
                };
            case TYPE_SHOP_BY_CATEGORY:
                return new ShopCategoryViewHolder(view);
            case TYPE_EDITOR_PICKS:
                return new ShopEditorPicksViewHolder(view);
            case TYPE_NEW_BRANDS:
            case TYPE_POPULAR_BRANDS:
                return new ShopBrandsViewHolder(view);
            case TYPE_THEME:
                return new ShopThemeViewHolder(view);
            case TYPE_TITLE:
                return new ShopTitleViewHolder(view);
            // TYPE_FREE_SHIPPING and TYPE_NONE get the base class holder.
            default:
                return super.onCreateBasicViewHolder(view, viewType);
        }
    }

    /**
     * Builds the row view for a type: custom views are constructed in code, the others are
     * inflated from each holder's Layout_ID with the list as parent but not attached, so the
     * layout's own params are read.
     */
    @Override
    protected View createItemView(ViewGroup viewGroup, int viewType) {
        View convertView = null;
        switch (ItemType.getEnum(viewType)) {
            case TYPE_SHOP_BANNER:
                convertView = new ImageViewPager(mContext);
                break;
            case TYPE_BEST_SELLER:
            case TYPE_GET_IT_BEFORE_GONE:
                convertView = LayoutInflater.from(mContext).
                        inflate(ShopProductsViewHolder.Layout_ID, viewGroup, false);
                break;
            // The free-shipping row is a plain custom view with a white background and equal top
            // and bottom padding; no holder case binds data to it.
            case TYPE_FREE_SHIPPING:
                convertView = new CustomFreeShippingView(mContext);
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                // 8dp converted to pixels for the current screen density, applied to top and
                // bottom only.
                int padding = TrusperUtils.dip2px(mContext, 8.0f);
                convertView.setPadding(0, padding, 0, padding);
                break;
            case TYPE_SHOP_BY_CATEGORY:
                convertView = LayoutInflater.from(mContext).
                        inflate(ShopCategoryViewHolder.Layout_ID, viewGroup, false);
                break;
            case TYPE_EDITOR_PICKS:
                convertView = LayoutInflater.from(mContext).
                        inflate(ShopEditorPicksViewHolder.Layout_ID, viewGroup, false);
                break;
            case TYPE_NEW_BRANDS:
            case TYPE_POPULAR_BRANDS:
                convertView = LayoutInflater.from(mContext).
                        inflate(ShopBrandsViewHolder.Layout_ID, viewGroup, false);
                break;
            case TYPE_THEME:
                convertView = LayoutInflater.from(mContext).
                        inflate(ShopThemeViewHolder.Layout_ID, viewGroup, false);
                break;
            case TYPE_TITLE:
                convertView = LayoutInflater.from(mContext).
                        inflate(ShopTitleViewHolder.Layout_ID, viewGroup, false);
                break;
            // The favorites row is a ProductItemView constructed in code; control then reaches the
            // default branch's break.
            case TYPE_MUSELY_FAVORITES:
                convertView = new ProductItemView(mContext);
            default:
                break;
        }
        // Returns null for TYPE_NONE, the only type no case assigns a view to.
        return convertView;
    }

    /**
     * Static title row whose text comes from its layout; initView finds nothing and setData is
     * inherited.
     */
    public static class ShopTitleViewHolder extends BasicViewHolder<Stub> {
        public static int Layout_ID = R.layout.item_shop_title;

        public ShopTitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {

        }
    }

    /**
     * Binds a List of categories into an MPCategoryLayout below a header.
     */
    public static class ShopCategoryViewHolder extends BasicViewHolder<Stub> {
        public static int Layout_ID = R.layout.item_layout_shop_category;
        protected HorizontalLineHeader categoryTitle;
        protected MPCategoryLayout categoryLayout;
        /**
         * Reference to the last payload bound, used to skip rebinding when the same list instance
         * comes back on a scroll.
         */
        protected Object lastObj;

        public ShopCategoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            categoryTitle = (HorizontalLineHeader) view.findViewById(R.id.category_title);
            categoryLayout = (MPCategoryLayout) view.findViewById(R.id.category_layout);
            categoryLayout.setFromText("Shop Feed");
        }

        /**
         * Compares by reference (==), so the identical list instance returns early without calling
         * the base setData, while a new list with equal contents still rebinds; null data always
         * passes through to the base class.
         */
        @Override
        public void setData(Stub data, int position) {
            if (data != null) {
                if (data.object == lastObj) {
                    return;
                } else {
                    lastObj = data.object;
                }
            }
            super.setData(data, position);
        }

        /**
         * Passes the list untyped to MPCategoryLayout; a payload that is not a List leaves the
         * previous categories shown.
         */
        @Override
        public void setData(Stub data) {
            if (data != null && data.object instanceof  List) {
                List categoryList =  (List) data.object;
                categoryLayout.setData(categoryList);
            }
        }
    }

    /**
     * Shows up to MAX_COUNTS products in a two-column grid with a see-more link that opens a
     * sorted product list for the same section.
     */
    public static class ShopProductsViewHolder extends BasicViewHolder<Stub> {
        public static int Layout_ID = R.layout.item_layout_shop_products;
        /**
         * Upper bound on products shown in the grid; it is static and not final, so a change
         * applies to every holder of this class.
         */
        public static int MAX_COUNTS = 8;
        protected HorizontalLineHeader title;
        protected SectionTitleLabel titleLabel;
        protected RecyclerView recyclerView;
        protected View seeMoreView;

        /**
         * The list handed to ProductAdapter at init; setData clears and refills it in place rather
         * than replacing it, then calls notifyDataSetChanged.
         */
        protected List<Product> products;
        protected ProductAdapter adapter;

        public ShopProductsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Wires views once per holder: header text forced to upper case, see-more clicks routed to
         * this holder's onClick, and a two-column grid with thin light-gray dividers.
         */
        @Override
        public void initView(View view) {
            title = (HorizontalLineHeader) view.findViewById(R.id.title);
            title.getTextView().setAllCaps(true);
            titleLabel = (SectionTitleLabel) view.findViewById(R.id.title_label);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            seeMoreView = view.findViewById(R.id.see_more);
            seeMoreView.setOnClickListener(this);
            products = new ArrayList<>();
            adapter = new ProductAdapter(mContext, products);
            // FullyGridLayoutManager with span count 2; setData keeps the product count even so
            // the last grid row is always full.
            FullyGridLayoutManager mLayoutManager = new FullyGridLayoutManager(mContext, 2);
            recyclerView.setLayoutManager(mLayoutManager);
            // Divider thickness of 1.2dp in pixels; setHideBoundarySpace(true) is applied to the
            // decoration before it is added.
            int dip = TrusperUtils.dip2px(mContext, 1.2f);
            RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(dip,
                    mContext.getResources().getColor(R.color.light_gray));
            itemDecoration.setHideBoundarySpace(true);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The bounds check ignores a click whose position no longer exists in products
                    // after a refill.
                    if (products != null && position < products.size()) {
                        Intent it = new Intent(mContext, ProductDetailsActivity.class);
                        it.putExtra("from", "Feed");
                        Product product = products.get(position);
                        it.putExtra(Constants.INTENT_PRODUCT_ID, product.getId());
                        // The SKU extra is added only when the product reports a lowest-stock SKU;
                        // the details screen then gets just the product ID.
                        Sku sku = product.getLowestStockSku();
                        if (sku != null) {
                            it.putExtra(Constants.INTENT_SKU_ID, sku.getId());
                        }
                        mContext.startActivity(it);
                    }
                }
            });
            // Called here and again on every bind, because the same holder class serves several
            // item types, each with its own title text.
            updateTitle();
        }

        /**
         * Copies at most MAX_COUNTS products and shows see-more only when some were cut. Example:
         * 11 products keep the first 8 and show see-more; 5 products keep all 5, hide see-more,
         * then drop the last one to leave 4.
         */
        @Override
        public void setData(Stub data) {
            updateTitle();
            if (data != null && data.object instanceof  List) {
                List<Product> productList =  (List<Product>) data.object;
                products.clear();
                if (productList.size() <= MAX_COUNTS) {
                    products.addAll(productList);
                    seeMoreView.setVisibility(View.GONE);
                } else {
                    products.addAll(productList.subList(0, MAX_COUNTS));
                    seeMoreView.setVisibility(View.VISIBLE);
                }
                // An odd count drops its last product so the two-column grid has no half-empty
                // row; an empty list is left as is.
                if (products.size() > 0) {
                    if (products.size() % 2 != 0) {
                        products.remove(products.size() - 1);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Sets both the header and the section label from one string resource per item type; a
         * type matching no branch keeps the previous text.
         */
        private void updateTitle() {
            ItemType itemType = ItemType.getEnum(getItemViewType());
            if (itemType == ItemType.TYPE_GET_IT_BEFORE_GONE) {
                title.setText(mContext.getString(R.string.flying_off_the_shelf_now));
                titleLabel.setText(R.string.flying_off_the_shelf_now);
            } else if (itemType == ItemType.TYPE_MUSELY_FAVORITES) {
                title.setText(mContext.getString(R.string.trending_products));
                titleLabel.setText(R.string.trending_products);
            } else if (itemType == ItemType.TYPE_BEST_SELLER) {
                title.setText(mContext.getString(R.string.best_sellers));
                titleLabel.setText(R.string.best_sellers);
            }
        }

        /**
         * Handles the see-more link: the sort key depends on the item type, and the current header
         * text is passed as the target screen's title; a type with no branch sends only the title.
         */
        @Override
        public void onClick(View v) {
            if (v == seeMoreView) {
                Bundle extras = new Bundle();
                ItemType itemType = ItemType.getEnum(getItemViewType());
                if (itemType == ItemType.TYPE_GET_IT_BEFORE_GONE) {
                    extras.putString("sortKey",
                            mContext.getString(R.string.sort_get_it_before_gone));
                } else if (itemType == ItemType.TYPE_MUSELY_FAVORITES) {
                    extras.putString("sortKey",
                            mContext.getString(R.string.sort_musely_favorites));
                } else if (itemType == ItemType.TYPE_BEST_SELLER) {
                    extras.putString("sortKey",
                            mContext.getString(R.string.sort_popular_desc));
                }
                extras.putString("title", title.getText());
                IntentManager.CommonFragment.toFilterSortProduct(mContext, null, extras);
            }
        }
    }

    /**
     * Shows the first theme of a List of ThemeData as an editor's pick: owner name and avatar,
     * description, and up to MAX_COUNTS of its products in a two-column grid.
     */
    public static class ShopEditorPicksViewHolder extends BasicViewHolder<Stub> {
        public static int Layout_ID = R.layout.item_layout_shop_editor_picks;
        public static int MAX_COUNTS = 8;
        protected HorizontalLineHeader title;
        protected ImageView userImageView;
        protected TextView userNameView;
        protected TextView descView;
        protected RecyclerView recyclerView;

        /**
         * Shared with ProductAdapter like the grid holder's list; it stays empty until the product
         * request succeeds.
         */
        protected List<Product> products;
        protected ProductAdapter adapter;

        public ShopEditorPicksViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Same grid setup and product click handling as ShopProductsViewHolder, but with no
         * see-more link and no title update.
         */
        @Override
        public void initView(View view) {
            title = (HorizontalLineHeader) view.findViewById(R.id.title);
            title.getTextView().setAllCaps(true);
            userImageView = (ImageView) view.findViewById(R.id.user_image);
            userNameView = (TextView) view.findViewById(R.id.user_name);
            descView = (TextView) view.findViewById(R.id.desc);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

            products = new ArrayList<>();
            adapter = new ProductAdapter(mContext, products);
            FullyGridLayoutManager mLayoutManager = new FullyGridLayoutManager(mContext, 2);
            recyclerView.setLayoutManager(mLayoutManager);
            int dip = TrusperUtils.dip2px(mContext, 1.2f);
            RecyclerViewItemDecoration itemDecoration = new RecyclerViewItemDecoration(dip,
                    mContext.getResources().getColor(R.color.light_gray));
            itemDecoration.setHideBoundarySpace(true);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (products != null && position < products.size()) {
                        Intent it = new Intent(mContext, ProductDetailsActivity.class);
                        it.putExtra("from", "Feed");
                        Product product = products.get(position);
                        it.putExtra(Constants.INTENT_PRODUCT_ID, product.getId());
                        Sku sku = product.getLowestStockSku();
                        if (sku != null) {
                            it.putExtra(Constants.INTENT_SKU_ID, sku.getId());
                        }
                        mContext.startActivity(it);
                    }
                }
            });
        }

        /**
         * Only the first ThemeData in the list is shown; an empty list or a non-List payload
         * leaves the views as they were.
         */
        @Override
        public void setData(Stub data) {
            if (data != null && data.object instanceof  List) {
                List<ThemeData> themeList =  (List<ThemeData>) data.object;
                if (themeList.size() > 0) {
                    ThemeData themeData = themeList.get(0);
                    UserData userData = themeData.getOwner();
                    if (userData != null) {
                        userNameView.setText(userData.getFullName());
                        // The avatar loads only when the owner has a media identifier with a
                        // non-null main URL; otherwise the image view keeps whatever it showed
                        // before.
                        if (userData.getMediaIdentifier() != null && userData.getMediaIdentifier().getMainURL() != null) {
                            TaImageLoader.load(mContext, userData.getMediaIdentifier().getMainURL(), userImageView);
                        }
                    }
                    descView.setText(themeData.getDescription());
                    final List<String> productIds = themeData.getProductIds();
                    // Products are requested only while the list is empty, so after one successful
                    // response later binds update the owner and description but keep the first
                    // products.
                    if (products.isEmpty() && productIds != null && !productIds.isEmpty()) {
                        StringBuffer normalIds = new StringBuffer();
                        for (String id : productIds) {
                            normalIds.append(id.trim()).append(",");
                        }
                        // Joins trimmed IDs with commas and cuts the trailing one. Example: ["
                        // 12", "34 "] gives "12,34," and then "12,34".
                        String modifyIds = normalIds.substring(0, normalIds.length() - 1);
                        ProductService.getInstance().getMultiProductList(modifyIds, new BasicHttpResponseHandler(new Handler()) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object response) {
                                // Response arrives as an untyped object; anything that is not an
                                // ArrayList, or an empty one, leaves the grid unchanged.
                                if (response instanceof ArrayList) {
                                    ArrayList<Product> products = (ArrayList<Product>) response;
                                    if (products.size() > 0) {
                                        ShopEditorPicksViewHolder.this.products.clear();
                                        // Caps at MAX_COUNTS, then trims to an even count: 9
                                        // products become 8, 3 become 2, and 1 becomes 0.
                                        ShopEditorPicksViewHolder.this.products.addAll(products.subList(0, Math.min(products.size(), MAX_COUNTS)));
                                        if (ShopEditorPicksViewHolder.this.products.size() > 0) {
                                            if (ShopEditorPicksViewHolder.this.products.size() % 2 != 0) {
                                                ShopEditorPicksViewHolder.this.products.remove(ShopEditorPicksViewHolder.this.products.size() - 1);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Lists themes vertically, each with a hero image, titles and a horizontal strip of its
     * products, with an optional winner theme taken from obj1 placed first.
     */
    public static class ShopThemeViewHolder extends BasicViewHolder<Stub> {
        public static int Layout_ID = R.layout.item_layout_shop_theme;
        protected HorizontalLineHeader title;
        protected LinearLayout themeListLayout;
        /**
         * Reference to the last bound payload; a rebuild inflates every theme view and sends one
         * product request per theme, and the reference check skips that for the same list
         * instance.
         */
        private Object lastObj;

        public ShopThemeViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            title = (HorizontalLineHeader) view.findViewById(R.id.title);
            themeListLayout = (LinearLayout) view.findViewById(R.id.theme_list_layout);
        }

        /**
         * Same reference check as the other holders: the identical list instance returns before
         * the base setData runs.
         */
        @Override
        public void setData(Stub data, int position) {
            if (data != null) {
                if (data.object == lastObj) {
                    return;
                } else {
                    lastObj = data.object;
                }
            }
            super.setData(data, position);
        }

        /**
         * Rebuilds from scratch: all theme views are removed, the winner theme is added, then one
         * view per theme in list order.
         */
        @Override
        public void setData(Stub data) {
            if (data != null && data.object instanceof  List) {
                List<ThemeData> themeList =  (List<ThemeData>) data.object;
                themeListLayout.removeAllViews();
                addWinnerTheme();
                for (ThemeData themeData : themeList) {
                    View themeItem = createEachThemeLayout(themeData);
                    themeListLayout.addView(themeItem);
                }
            }
        }

        /**
         * Reads obj1 from mData; only a ThemeData there is added, at index 0, so it sits above the
         * listed themes.
         */
        private void addWinnerTheme() {
            if (mData.obj1 instanceof ThemeData) {
                ThemeData wcTheme = (ThemeData) mData.obj1;
                if (wcTheme != null) {
                    boolean isExisted = false;
                    // Looks for a child whose tag equals the winner theme (set in
                    // createEachThemeLayout); when called from setData right after removeAllViews,
                    // the layout has no children yet, so the theme is always added there.
                    for (int i = 0; i < themeListLayout.getChildCount(); i++) {
                        View childView = themeListLayout.getChildAt(i);
                        if (wcTheme.equals(childView.getTag())) {
                            isExisted = true;
                            break;
                        }
                    }

                    if (!isExisted) {
                        View themeItem = createEachThemeLayout(wcTheme);
                        themeListLayout.addView(themeItem, 0);
                    }
                }
            }
        }

        /**
         * Inflates one theme item, sizes and fills its hero image and titles, wires the click to
         * theme details, and starts an asynchronous request that fills the product strip when it
         * returns.
         */
        private View createEachThemeLayout(final ThemeData themeData) {
            String winnerThemeId = AppConfigHelper.getWinnerAnnouncementThemeId();

            // Inflated with no parent, so the root's layout attributes from XML are not applied
            // and addView gives it default params.
            View themeItem = LayoutInflater.from(mContext).inflate(R.layout.item_theme_product_tip, null);
            // The tag holds the ThemeData so addWinnerTheme can find an existing view for a theme
            // by equals.
            themeItem.setTag(themeData);

            RelativeLayout themeLayout = (RelativeLayout) themeItem.findViewById(R.id.theme_img_layout);
            ImageView shopThemeImg = (ImageView) themeItem.findViewById(R.id.theme_img);
            View shopThemeImgShadow = themeItem.findViewById(R.id.theme_img_shadow);

            View subTitleLayout = themeItem.findViewById(R.id.theme_sub_title_layout);
            View titleLayout = themeItem.findViewById(R.id.title_layout); 
            TextView shopThemeSubTitle = (TextView) themeItem.findViewById(R.id.theme_sub_title);
            TextView shopThemeTitle = (TextView) themeItem.findViewById(R.id.theme_title);

            final LinearLayout productListLayout = (LinearLayout) themeItem.findViewById(R.id.product_list);
            final HorizontalScrollView productListMaster = (HorizontalScrollView) themeItem.findViewById(R.id.product_list_scroll);

            ViewGroup.LayoutParams layoutParams = shopThemeImg.getLayoutParams();
            layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
            // Hero image is full screen width at a 5:3 ratio, e.g. a width of 1080 pixels gives a
            // height of 648.
            layoutParams.height = (int) (layoutParams.width * 3.0 / 5.0);
            shopThemeSubTitle.setText(themeData.getSubTitle());
            // An empty subtitle becomes INVISIBLE rather than GONE, so its row still takes its
            // space.
            if (!TextUtils.isEmpty(themeData.getSubTitle())) {
                subTitleLayout.setVisibility(View.VISIBLE);
            } else {
                subTitleLayout.setVisibility(View.INVISIBLE);
            }

            shopThemeTitle.setText(themeData.getTitle());
            // The theme whose ID matches the configured winner-announcement ID shows only its
            // image: shadow, title and subtitle rows are hidden, overriding the subtitle choice
            // above.
            if (winnerThemeId.equals(String.valueOf(themeData.getId()))) {
                shopThemeImgShadow.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                subTitleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }

            // Tries the large URL, then the main URL, then the thumbnail, keeping the first that
            // URLUtil accepts; if none is valid no image is loaded.
            MediaIdentifier mediaIdentifier = themeData.getP();
            if (mediaIdentifier != null) {
                String imageUrl = mediaIdentifier.getLargeURL();
                if (!URLUtil.isValidUrl(imageUrl)) {
                    imageUrl = mediaIdentifier.getMainURL();
                }
                if (!URLUtil.isValidUrl(imageUrl)) {
                    imageUrl = mediaIdentifier.getThumbnailURL();
                }
                if (URLUtil.isValidUrl(imageUrl)) {
                    TaImageLoader.load2(shopThemeImg.getContext(), imageUrl, shopThemeImg, TaImageLoader.gettipTabOptions());
                }
            }

            themeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoThemeDetails(themeData);
                }
            });

            // IDs are trimmed and comma-joined as in the editor picks holder; a theme with no IDs
            // sends no request and its strip keeps its layout default.
            final List<String> productIds = themeData.getProductIds();
            if (productIds != null && !productIds.isEmpty()) {
                StringBuffer normalIds = new StringBuffer();
                for (String id : productIds) {
                    normalIds.append(id.trim()).append(",");
                }
                String modifyIds = normalIds.substring(0, normalIds.length() - 1);
                // The views and theme are captured as finals so the callback fills this item's
                // strip even though it runs after createEachThemeLayout has returned.
                ProductService.getInstance().getMultiProductList(modifyIds, new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object response) {
                        if (response instanceof ArrayList) {
                            ArrayList<Product> products = (ArrayList<Product>) response;
                            initProductListInTheme(productListMaster, productListLayout, themeData, products);
                        }
                    }
                });
            }
            return themeItem;
        }

        /**
         * Fills a theme's horizontal product strip; a null or empty product list hides the whole
         * scroll view instead.
         */
        private void initProductListInTheme(ViewGroup productListMaster, ViewGroup productListLayout, final ThemeData themeData, List<Product> products) {
            if (products != null && !products.isEmpty()) {
                productListMaster.setVisibility(View.VISIBLE);
                // Clears the strip before adding, so a second response for the same item replaces
                // the products rather than adding to them.
                productListLayout.removeAllViews();
                for (Product product : products) {
                    View productItem = LayoutInflater.from(mContext).inflate(R.layout.item_product_1, null);

                    ImageView productImg = (ImageView) productItem.findViewById(R.id.product_img);
                    TextView productName = (TextView) productItem.findViewById(R.id.product_name);
                    TextView productPrice = (TextView) productItem.findViewById(R.id.product_price);
                    TextView productPriceMarket = (TextView) productItem.findViewById(R.id.product_price_market);
                    View priceLayout = productItem.findViewById(R.id.price_layout);
                    TextView notAvailableView = (TextView) productItem.findViewById(R.id.not_available_view);

                    // The editorial name wins over the plain name when it is not empty.
                    String productNameStr = product.getName();
                    if (!TextUtils.isEmpty(product.getEditorialName())) {
                        productNameStr = product.getEditorialName();
                    }
                    productName.setText(productNameStr);
                    // Shows only the discounted price with a dollar sign; the market price view is
                    // always hidden in this strip.
                    productPrice.setText("$" + TrusperUtils.formatPrice(product.getDiscountedPrice()));
                    productPriceMarket.setVisibility(View.GONE);

                    TaImageLoader.load2(productImg.getContext(), product.getImg(), productImg, TaImageLoader.gettipTabOptions());

                    final String productId = product.getId();
                    productItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(mContext, ProductDetailsActivity.class);
                            it.putExtra("from", "Theme Summary");
                            // Sends the theme ID as a string for tracking; unlike the grid
                            // holders, no SKU ID is passed.
                            it.putExtra("fromId", themeData.getId() + "");
                            it.putExtra(Constants.INTENT_PRODUCT_ID, productId);
                            mContext.startActivity(it);
                        }
                    });

                    // Products that cannot be bought, or are on pre-order, hide the price and show
                    // the not-available view; each product view is newly inflated, so no branch
                    // has to restore visibility.
                    if (!product.isAvailableForPurchase() || product.isPreOrderEnabled()) {
                        priceLayout.setVisibility(View.GONE);
                        notAvailableView.setVisibility(View.VISIBLE);

                        // Pre-order products replace the not-available text with the
                        // launching-soon string in green.
                        if (product.isPreOrderEnabled()) {
                            notAvailableView.setText(R.string.launching_soon);
                            notAvailableView.setTextColor(mContext.getResources().getColor(R.color.musely_green));
                        }
                    }
                    productListLayout.addView(productItem);
                }
            } else {
                productListMaster.setVisibility(View.GONE);
            }
        }

        /**
         * Opens theme details with both the ID as a string and the ThemeData itself; a null theme
         * does nothing.
         */
        private void gotoThemeDetails(ThemeData themeData) {
            if (themeData != null) {
                Intent intent = new Intent(mContext, ThemeDetailRoundActivity.class);
                intent.putExtra("from", "Shop Feed");
                intent.putExtra(Constants.INTENT_THEME_ID, String.valueOf(themeData.getId()));
                intent.putExtra(Constants.INTENT_THEME, themeData);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Shows up to MAX_COUNTS brand cells in a row, with a see-more cell appended when the list was
     * cut.
     */
    public static class ShopBrandsViewHolder extends BasicViewHolder<Stub> {
        public static int Layout_ID = R.layout.item_layout_shop_brands;
        /**
         * Cell limit for the brand row; when more shops arrive, one extra see-more cell is added
         * after these.
         */
        public static int MAX_COUNTS = 6;
        protected HorizontalLineHeader title;
        protected SectionTitleLabel titleLabel;
        protected LinearLayout shopListLayout;
        private Object lastObj;

        public ShopBrandsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            title = (HorizontalLineHeader) view.findViewById(R.id.title);
            titleLabel = (SectionTitleLabel) view.findViewById(R.id.title_label);
            shopListLayout = (LinearLayout) view.findViewById(R.id.shop_list_layout);
        }

        /**
         * Reads the type from the bound stub rather than getItemViewType; does nothing until mData
         * is set.
         */
        protected void updateTitle() {
            if (mData != null) {
                ItemType itemType = ItemType.getEnum(mData.type);
                if (itemType == ItemType.TYPE_NEW_BRANDS) {
                    title.setText(mContext.getString(R.string.new_brands));
                    titleLabel.setText(R.string.new_brands);
                } else if (itemType == ItemType.TYPE_POPULAR_BRANDS) {
                    title.setText(mContext.getString(R.string.top_brands));
                    titleLabel.setText(R.string.top_brands);
                }
            }
        }

        /**
         * Same reference check as the theme holder: the identical list instance is not rebuilt.
         */
        @Override
        public void setData(Stub data, int position) {
            if (data != null) {
                if (data.object == lastObj) {
                    return;
                } else {
                    lastObj = data.object;
                }
            }
            super.setData(data, position);
        }

        /**
         * Example: 9 shops give 6 store cells plus a see-more cell; exactly 6 shops give 6 cells
         * with no see-more.
         */
        @Override
        public void setData(Stub data) {
            updateTitle();
            if (data != null && data.object instanceof  List) {
                List<Shop> shops =  (List<Shop>) data.object;
                int count = shops.size();
                boolean hasMore = false;
                if (count > MAX_COUNTS) {
                    count = MAX_COUNTS;
                    hasMore = true;
                    shops = shops.subList(0, count);
                }
                // Every bind rebuilds the row from new ShopByStoreView instances, so old cells are
                // removed first.
                shopListLayout.removeAllViews();
                for (Shop shop : shops) {
                    final ShopByStoreView storeView = new ShopByStoreView(mContext);
                    storeView.setData(shop);
                    shopListLayout.addView(storeView);
                }

                if (hasMore) {
                    // The see-more cell is a fixed 110dp square, vertically centered, set with
                    // explicit LinearLayout params because the inflate has no parent.
                    View seeMoreView = LayoutInflater.from(mContext).inflate(R.layout.shop_by_store_cell_layout, null);
                    int width = TrusperUtils.dip2px(mContext, 110.0f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            width, width);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    seeMoreView.setLayoutParams(layoutParams);
                    seeMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the click to analytics before opening the shop list.
                            GlobalAnalytics.getInstance().log("CLICK_MORE_STORE_BUTTON");

                            Bundle extras = new Bundle();
                            // Sort key follows the row's view type; any other type sends only the
                            // title, taken from the current header text.
                            ItemType itemType = ItemType.getEnum(getItemViewType());
                            if (itemType == ItemType.TYPE_NEW_BRANDS) {
                                extras.putString("sortKey", mContext.getString(R.string.sort_new_brands));
                            } else if (itemType == ItemType.TYPE_POPULAR_BRANDS) {
                                extras.putString("sortKey", mContext.getString(R.string.sort_popular_brands));
                            }
                            extras.putString("title", title.getText());
                            IntentManager.CommonFragment.toFilterSortShop(mContext, null, extras);
                        }
                    });
                    shopListLayout.addView(seeMoreView);
                }

            }
        }
    }

    /**
     * Has empty initView and setData; the favorites row subclasses it in onCreateBasicViewHolder
     * and does all of its binding there.
     */
    public static class PopularProductsViewHolder extends BasicViewHolder<Stub> {
        public PopularProductsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
        }

        @Override
        public void setData(Stub data) {
        }
    }
}
