/*
 * Shows a product's image, name, seller, price, rating and buy-from vendors in a near-full-screen
 * dialog, and routes taps to the product detail screen or an in-app purchase web page. The layout
 * is inflated and wired in the constructor, so setData can fill it before or after show. setData
 * has two display modes: a marketplace product (mpProduct set) shows a price range, rating and
 * review count, while a search result without one lists each vendor as a tappable row. onClick
 * tells the tap sources apart by view identity and by the tag stored on vendor rows.
 */
package com.syvemex.truspertips.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.WebActivity;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.api.netbean.addtip.ProductSearch;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductInfoDialog extends Dialog implements View.OnClickListener {
    private ImageView imgProduct;
    private RatingBar ratingBar;
    private TextView reviewCount;
    private TextView productNameView;
    private TextView txtFrom;
    private TextView txtOtherVendor;
    private TextView txtDesc;
    private TextView discountedPrice;
    private TextView marketPrice;
    private View addButton;


    private Context context;
    /**
     * Set by setData and read by onClick. While it is null, every tap except the close icon is
     * ignored.
     */
    private ProductSearch productSearch;
    private ImageView imgClose;
    private LinearLayout layoutContent;
    private LinearLayout layoutBuyFrom;
    private LinearLayout buyFromLayout;
    private View reviewLayout;

    public ProductInfoDialog(Context context) {
        super(context, R.style.CustomDialog);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_product_info, null);

        RelativeLayout layoutDialog = view.findViewById(R.id.layoutDialog);
        // The cast requires layoutDialog to sit inside a LinearLayout in dialog_product_info. The
        // view is then sized to the application's stored window width less 20 dp and its height
        // less 60 dp, converted to pixels with TrusperUtils.dip2px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutDialog.getLayoutParams();
        layoutParams.width = ChajiApplication.getInstance().windowsWidth - TrusperUtils.dip2px(context, 20f);
        layoutParams.height = ChajiApplication.getInstance().windowsHeight - TrusperUtils.dip2px(context, 60f);
        layoutDialog.setLayoutParams(layoutParams);

        imgClose = view.findViewById(R.id.imgClose);
        imgProduct = view.findViewById(R.id.imgProduct);
        discountedPrice = view.findViewById(R.id.discounted_price);
        marketPrice = view.findViewById(R.id.market_price);
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ratingBar = view.findViewById(R.id.rating_star);
        reviewCount = view.findViewById(R.id.reviews_label_count);
        txtFrom = view.findViewById(R.id.txtFrom);
        txtOtherVendor = view.findViewById(R.id.txtOtherVendor);
        productNameView = view.findViewById(R.id.txtTitle);
        txtDesc = view.findViewById(R.id.txtDesc);
        layoutContent = view.findViewById(R.id.layoutContent);
        layoutBuyFrom = view.findViewById(R.id.layoutBuyFrom);
        buyFromLayout = view.findViewById(R.id.buy_from_layout);
        addButton = view.findViewById(R.id.addButton);
        reviewLayout = view.findViewById(R.id.review_layout);
        // Listeners are attached before the view becomes the content. The close icon has its own
        // listener, while the image, the add button and the vendor rows all go through this
        // class's onClick.
        initListener();
        setContentView(view);
    }

    private void initListener() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imgProduct.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * With isShowLoading true, only the content block is hidden and productSearch is stored.
     * Nothing else is filled, so a later call with false is needed to show the data.
     */
    public void setData(ProductSearch productSearch, boolean isShowLoading) {
        this.productSearch = productSearch;

        if (isShowLoading) {
            layoutContent.setVisibility(View.GONE);
        } else {
            layoutContent.setVisibility(View.VISIBLE);

            RequestOptions requestOptions = TaImageLoader.getIntersOptions();
            TaImageLoader.load2(imgProduct.getContext(), productSearch.getMainURL(), imgProduct, requestOptions);
            Product product = productSearch.mpProduct;
            if (product != null) {
                buyFromLayout.setVisibility(View.GONE);
                txtOtherVendor.setVisibility(View.GONE);
                productNameView.setText(product.getName());

                // The seller label falls back in order: the search's promoterShopName, then the
                // promoter shop's name, then the search provider, then the product's shop name. A
                // non-null promoter shop ends the chain even if its name is empty, and an empty
                // result hides the label.
                String providerNameLabel = productSearch.promoterShopName;
                if (TextUtils.isEmpty(providerNameLabel)) {
                    if (product.getPromoterShop() != null) {
                        providerNameLabel = product.getPromoterShop().getName();
                    } else {
                        if (productSearch.getSearchProvider() != null) {
                            providerNameLabel = productSearch.getSearchProvider();
                        } else {
                            providerNameLabel = product.getShopName();
                        }
                    }
                }
                if (!TextUtils.isEmpty(providerNameLabel)) {
                    txtFrom.setText(providerNameLabel);
                    txtFrom.setVisibility(View.VISIBLE);
                } else {
                    txtFrom.setVisibility(View.GONE);
                }
                txtDesc.setText(productSearch.getDescription());
                double lowPrice = product.getLowPrice();
                double highPrice = product.getHighPrice();
                product.getHighMsrp();
                // For low 5 and high 12.5 this shows "$5.00 - 12.50". When high is not above low,
                // only "$5.00" is shown, and a low price of exactly 0 is replaced by the free
                // string. A range that starts at 0 still shows "$0.00 - ...".
                if (highPrice > lowPrice) {
                    discountedPrice.setText(String.format("$%.2f - %.2f", lowPrice, highPrice));
                } else {
                    discountedPrice.setText(String.format("$%.2f", lowPrice));
                    if (product.getLowPrice() == 0) {
                        discountedPrice.setText(R.string.free_caps);
                    }
                }
                marketPrice.setVisibility(View.GONE);
                ratingBar.setRating((float) product.getProductScore());
                // The count is wrapped in parentheses, so 12 reviews shows "(12)".
                reviewCount.setText("(" + product.getReviewsCount() + ")");
                reviewLayout.setVisibility(View.VISIBLE);

            } else {
                buyFromLayout.setVisibility(View.VISIBLE);
                reviewLayout.setVisibility(View.GONE);
                marketPrice.setVisibility(View.GONE);
                productNameView.setText(productSearch.getTitle());
                txtDesc.setText(productSearch.getDescription());
                List<com.syvemex.truspertips.api.netbean.addtip.Product> products = productSearch.getProductList();
                // The first vendor supplies the headline price and the "from" label. With a null
                // or empty list these views keep their earlier text and no rows are built.
                if (products != null && products.size() > 0) {
                    discountedPrice.setText(products.get(0).getPrice());
                    txtFrom.setText("from " + products.get(0).getProductVendor());
                    txtFrom.setVisibility(View.VISIBLE);
                    if (productSearch.getProductList().size() > 1) {
                        // Counts the vendors beyond the first, so a list of three shows "+2 other
                        // vendors".
                        txtOtherVendor.setText("+" + (products.size() - 1) + " other vendors");
                        txtOtherVendor.setVisibility(View.VISIBLE);
                    } else {
                        txtOtherVendor.setVisibility(View.GONE);
                    }

                    // Cleared first so that calling setData again replaces the rows instead of
                    // adding duplicates.
                    layoutBuyFrom.removeAllViews();
                    for (com.syvemex.truspertips.api.netbean.addtip.Product item : productSearch.getProductList()) {
                        View childView = LayoutInflater.from(context).inflate(R.layout.item_product_buy_from, null);
                        TextView txtName = childView.findViewById(R.id.txtBuyFromName);
                        TextView txtPrice = childView.findViewById(R.id.txtBuyFromPrice);

                        txtName.setText(item.getProductVendor());
                        txtPrice.setText(item.getPrice());

                        // The tag carries the vendor item to onClick, which uses it both to
                        // recognise a row and to read its purchase URL.
                        childView.setTag(item);

                        childView.setOnClickListener(this);


                        layoutBuyFrom.addView(childView);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (productSearch == null) return;
        // The image and add button open the detail screen only for marketplace products; for plain
        // search results these taps do nothing. The promoter id is added only when the product has
        // a promoter shop.
        if (v == imgProduct || v == addButton) {
            if (productSearch.mpProduct != null) {
                Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
                intent.putExtra(Constants.INTENT_PRODUCT_ID, productSearch.mpProduct.getId());
                intent.putExtra("from", "Edit Tip");
                if (productSearch.mpProduct.getPromoterShop() != null) {
                    intent.putExtra(Constants.INTENT_PROMOTER_ID, productSearch.mpProduct.getPromoterShop().getId());
                }
                getContext().startActivity(intent);
            }
        } else if (v.getTag() instanceof com.syvemex.truspertips.api.netbean.addtip.Product) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("weburl", ((com.syvemex.truspertips.api.netbean.addtip.Product) v.getTag()).getPurchaseURL());
            Map<String, String> map = new HashMap<>();
            // An empty HashMap is passed as the extra headers. The cast selects the Serializable
            // overload of putExtra, which HashMap satisfies.
            intent.putExtra("extraHeaders", (Serializable) map);
            intent.putExtra("title", "PURCHASE");
            intent.putExtra("type", 1);
            // Neither tap path dismisses the dialog, so it is still showing when the started
            // screen is closed.
            getContext().startActivity(intent);
        }
    }
}
