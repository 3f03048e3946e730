/*
 * Turns a mixed list of cart groups, wishlist items, section titles and subscription entries into
 * list rows, choosing both the row view and its holder from each wrapper's type code.
 * createItemView and the two-argument onCreateBasicViewHolder switch on the same codes: a title
 * row gets a bare TextView bound by TitleViewHolder, a subscription row gets a
 * SubscribeDetailView, and every other code gets the inflated cart layout bound by ViewHolder. The
 * static showCallIcon flag is shared by every ViewHolder of every adapter instance. getSkuIds,
 * getProductIds and getPromoterIds collect the distinct non-empty ids found in the cart rows'
 * items.
 */
package com.syvemex.truspertips.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.WishListItemVO;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.custom.CartItemView;
import com.syvemex.truspertips.widget.custom.SubscribeDetailView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShoppingCartAdvanceAdapter extends BasicAdvancedAdapter<ShoppingCartAdvanceAdapter.CartDataOrWishListData> {

    /**
     * Static, so one assignment affects rows of all adapter instances; it is read on every
     * ViewHolder bind, and while false the main item view's setShowCallIcon is simply not called.
     */
    public static boolean showCallIcon = false;
    /**
     * Stored only for callers through setCartObject and getCartObject; no row binding here reads
     * it.
     */
    protected CartObject mCartObject;
    public ShoppingCartAdvanceAdapter(Context context, List<CartDataOrWishListData> data) {
        super(context, data);
    }

    /**
     * Returns null; holder construction for each row type is done by the overload that also
     * receives the view type.
     */
    @Override
    protected BasicViewHolder<CartDataOrWishListData> onCreateBasicViewHolder(View view) {
        return null;
    }

    public void setCartObject(CartObject mCartObject) {
        this.mCartObject = mCartObject;
    }

    public CartObject getCartObject() {
        return mCartObject;
    }

    /**
     * Must stay in step with createItemView: TitleViewHolder casts the view to TextView and the
     * subscription holder casts it to SubscribeDetailView, so a type code mapped differently in
     * the two methods fails with a ClassCastException in initView.
     */
    @Override
    protected BasicViewHolder<CartDataOrWishListData> onCreateBasicViewHolder(View view, int viewType) {
        if(viewType == CartDataOrWishListData.TYPE_TITLE) {
            return new TitleViewHolder(view);
        }
        if(viewType == CartDataOrWishListData.TYPE_CARTDATA_SUBSCRIBE){
            // Shows only the first item of the group; if the group or its item list is null or
            // empty, the recycled view keeps whatever it showed before.
            return new BasicViewHolder<CartDataOrWishListData>(view){
                SubscribeDetailView subscribeDetailView;


                @Override
                public void initView(View view) {
                    subscribeDetailView = (SubscribeDetailView)view;
                }

                @Override
                public void setData(CartDataOrWishListData data) {
                    super.setData(data);
                    if(data!=null){
                        CartData cartData = data.cartData;
                        if(cartData!=null){
                            ArrayList<CartItem> cartItems = cartData.getCartItems();
                            if(cartItems !=null &&cartItems.size()>0){
                                CartItem cartItem = cartItems.get(0);
                                subscribeDetailView.setData(cartItem);
                            }
                        }
                    }
                }
            };
        }
        // Default branch for TYPE_CARTDATA, TYPE_WISHLIST and the 0 returned for a null row;
        // bindAdapter hands this adapter to the holder so every CartItemView it fills receives it.
        return new ViewHolder(view).bindAdapter(this);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        if(viewType == CartDataOrWishListData.TYPE_TITLE) {
            return new TextView(mContext);
        }
        if(viewType == CartDataOrWishListData.TYPE_CARTDATA_SUBSCRIBE){
            return new SubscribeDetailView(mContext);
        }
        // Cart and wishlist rows share this layout and differ only in which setData branch
        // ViewHolder takes.
        return LayoutInflater.from(mContext).inflate(R.layout.item_shopping_cart_2, parent, false);
    }

    @Override
    public int getAdvanceViewType(int position) {
        CartDataOrWishListData cartDataOrWishListData = getItemData(position);
        // A null row reports type 0, which matches no constant and so falls through to the cart
        // layout and ViewHolder.
        return cartDataOrWishListData != null ? cartDataOrWishListData.type : 0;
    }

    /**
     * Row wrapper whose type field alone decides layout and holder; the typed constructors set it
     * from the payload, while title and subscription rows use the int constructor and get text or
     * cartData assigned afterwards.
     */
    public static class CartDataOrWishListData {
        public CartData cartData;
        public WishListItemVO wishListItemVO;
        public static int TYPE_CARTDATA = 1;
        public static int TYPE_WISHLIST = 2;
        public static int TYPE_TITLE = 3;
        public static int TYPE_CARTDATA_SUBSCRIBE = 4;
        public int type;
        public String text;

        /**
         * Leaves cartData, wishListItemVO and text null; callers fill in text for a title row or
         * cartData for a subscription row.
         */
        public CartDataOrWishListData(int type) {
            this.type = type;
        }

        public CartDataOrWishListData(CartData cartData) {
            this.cartData = cartData;
            this.type = TYPE_CARTDATA;
        }

        public CartDataOrWishListData(WishListItemVO wishListItemVO) {
            this.wishListItemVO = wishListItemVO;
            this.type = TYPE_WISHLIST;
        }
    }

    public String[] getSkuIds(){
         return getCartItemIds("skuId");
    }

    public String[] getProductIds(){
        return getCartItemIds("productId");
    }

    public String[] getPromoterIds(){
        return getCartItemIds("promoterId");
    }

    /**
     * The key string picks the getter, and "promoterId" reads getUnionId; an unrecognised key
     * leaves every id empty, so the result is an empty array. Only TYPE_CARTDATA rows count, so
     * subscription rows are skipped even with cartData set. The HashSet drops duplicates and gives
     * no order: items with product ids "a", "a", "b" across two groups yield the two ids "a" and
     * "b".
     */
    private String[] getCartItemIds(String type){
        Set<String> set = new HashSet<String>();
        if(data!=null){
            for (CartDataOrWishListData cartDataOrWishListData : data) {
                if(cartDataOrWishListData.type == CartDataOrWishListData.TYPE_CARTDATA && cartDataOrWishListData.cartData!=null){
                    List<CartItem> cartItems = cartDataOrWishListData.cartData.getCartItems();
                    // Like the view holders, a cart row with cartData set but no item list is
                    // skipped.
                    if(cartItems == null) continue;
                    for (CartItem cartItem : cartItems) {
                        String id= "";
                        if("productId".equals(type)){
                            id=cartItem.getProductId();
                        }else if("promoterId".equals(type)){
                            id=cartItem.getUnionId();
                        }else if("skuId".equals(type)){
                            id=cartItem.getSkuId();
                        }
                        if(!TextUtils.isEmpty(id)){
                            set.add(id);
                        }
                    }
                }
            }
        }
        // Passing a zero-length array lets toArray allocate one sized to the set.
        return set.toArray(new String[]{});
    }

    public static class ViewHolder extends BasicViewHolder<CartDataOrWishListData> {
        protected CartItemView mCartItemView;
        protected LinearLayout otherCartItemsLayout;
        protected Object mBindAdapter;

        /**
         * Returns this so it can be chained onto the constructor; the adapter is kept as a plain
         * Object and passed through to CartItemView unchanged.
         */
        public ViewHolder bindAdapter(Object object){
            this.mBindAdapter = object;
            return  this;
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            mCartItemView = (CartItemView) view.findViewById(R.id.cart_item);
            otherCartItemsLayout = (LinearLayout) view.findViewById(R.id.other_cart_items);
        }

        @Override
        public void setData(CartDataOrWishListData data) {
            // A null row returns early and leaves the recycled views showing their previous data.
            if (data == null)return;
            CartData cartData = data.cartData;
            // Applies only to the main item view; the extra item views built below always get the
            // call icon, whatever this flag says.
            if(showCallIcon){
                mCartItemView.setShowCallIcon();
            }
            if (data.type == CartDataOrWishListData.TYPE_CARTDATA && cartData != null) {
                ArrayList<CartItem> cartItems = cartData.getCartItems();
                if (cartItems != null && cartItems.size() > 0) {
                    // The first item fills the layout's own CartItemView, and only that view gets
                    // outOfStock.
                    CartItem cartItem = cartItems.get(0);
                    mCartItemView.setExtraData(cartData);
                    mCartItemView.setBindAdapter(mBindAdapter);
                    mCartItemView.setData(cartItem);
                    mCartItemView.outOfStock();
                    if (cartItems.size() > 1) {
                        // Cleared first because holders are recycled and would otherwise keep rows
                        // from the group they showed before. Each extra item is preceded by a
                        // separator, so a group of 3 items puts 4 children here: separator, item
                        // 2, separator, item 3.
                        otherCartItemsLayout.removeAllViews();
                        otherCartItemsLayout.setVisibility(View.VISIBLE);
                        for (int i = 1; i < cartItems.size(); i++) {
                            // Inflated with attachToRoot false so the parent's layout params are
                            // applied while addView does the attaching.
                            otherCartItemsLayout.addView(LayoutInflater.from(mContext).inflate(R.layout.layout_separator_line, otherCartItemsLayout, false));
                            CartItem item = cartItems.get(i);
                            CartItemView cartItemView = new CartItemView(mContext);
                            cartItemView.setExtraData(cartData);
                            cartItemView.setBindAdapter(mBindAdapter);
                            cartItemView.setData(item);
                            cartItemView.setShowCallIcon();
                            otherCartItemsLayout.addView(cartItemView);
                        }
                    } else {
                        // A one-item group hides the extra area; an empty item list skips both
                        // branches and leaves its visibility as it was.
                        otherCartItemsLayout.setVisibility(View.GONE);
                    }
                }
            } else if (data.type == CartDataOrWishListData.TYPE_WISHLIST && data.wishListItemVO != null) {
                // Wishlist rows fill only the main item view, with the WishListItemVO overload of
                // setData.
                mCartItemView.setData(data.wishListItemVO);
            }
        }

    }

    public static class TitleViewHolder extends BasicViewHolder<CartDataOrWishListData> {

        protected TextView mTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            // The view is the unparented TextView from createItemView, so layout params, text
            // style, colours and padding must all be set here in code.
            mTextView = (TextView) view;
            mTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTextView.setTextSize(18);
            mTextView.setTextColor(view.getResources().getColor(R.color.black));
            mTextView.setBackgroundColor(view.getResources().getColor(R.color.page_background_color));
            mTextView.setTypeface(TypefaceFactory.get(mContext, TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
            // 20 dp above and 8 dp below, converted to pixels for the current screen density.
            mTextView.setPadding(0, TrusperUtils.dip2px(mContext, 20), 0, TrusperUtils.dip2px(mContext, 8));
        }

        @Override
        public void setData(CartDataOrWishListData data) {
            if (data == null) return;
            mTextView.setText(data.text);
        }

    }
}
