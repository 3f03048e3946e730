/*
 * Shows the seasonal gift-pack products as a scrolling list, with a header (title, description,
 * discount label) and an FAQ link footer that scroll along with it. initView finds the views,
 * builds the adapter over the shared `data` list and moves the header and FAQ views out of the
 * layout into the adapter's header and footer slots. initData fills the header from app config,
 * then fetches every gift pack and refills `data` in place, so the adapter sees the new items.
 * When a product arrives, the label is rewritten from the first product's discount. setEvent
 * closes the screen on back and opens product details for a tapped row.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.listener.SpanClickable;
import com.syvemex.truspertips.model.marketplace.EffectiveDiscount;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.custom.BasicDataView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class EGiftPackDetailActivity extends BasicActivity implements View.OnClickListener {

    private View headerView;

    private TextView titleView;

    private TextView giftPackDescView;

    private TextView giftPackLabelView;

    private TextView faqView;

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;

    private EGiftPackAdapter adapter;

    /**
     * The adapter is built over this same list object, so it must be cleared and refilled in
     * place, never reassigned.
     */
    private List<Product> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_egift_pack_detail);
        GlobalAnalytics.getInstance().log("ENTER_BUY_GIFT_PACK_LIST");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.back);
        headerView = findViewById(R.id.header);
        giftPackDescView = (TextView) findViewById(R.id.desc);
        giftPackLabelView = (TextView) findViewById(R.id.text_label);
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);

        adapter = new EGiftPackAdapter(getContext(), data);
        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setAdapter(adapter);
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        pullLoadMoreRecyclerView.setHasMore(false);
        // Rows are spaced 20 dp, converted to pixels for the device; the override empties the
        // header item's rect so the header gets no spacing.
        pullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(
                new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 20.0F)) {

                    @Override
                    protected boolean handleHeaderItem(Rect outRect) {
                        outRect.setEmpty();
                        return true;
                    }
                });

        faqView = (TextView) findViewById(R.id.faq);
        String faqStr = getString(R.string.have_question_visit_faq);
        // Only the "FAQ page" part of the string becomes a clickable span, which opens the in-app
        // browser on the configured FAQ link with the title "FAQ".
        faqView.setText(TrusperUtils.highlightText(null, faqStr, "FAQ page", new SpanClickable(getContext(),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SettingWebBrowoseActivity.class);
                        intent.putExtra("url", AppConfigHelper.getGiftPackFaqLink());
                        intent.putExtra("title", "FAQ");
                        startActivity(intent);
                    }
                })));

        // Without LinkMovementMethod the TextView does not pass taps to the clickable span, and
        // the FAQ link would not respond.
        faqView.setMovementMethod(LinkMovementMethod.getInstance());

        // The views are moved only while they still sit in the layout, so a repeated initView does
        // not detach them or add them to the adapter twice; the FAQ view is assumed to still have
        // a parent then too.
        if (headerView.getParent() != null) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
            adapter.addHeaderView(headerView);
            ((ViewGroup) faqView.getParent()).removeView(faqView);
            adapter.addFooterView(faqView);
        }
    }

    @Override
    protected void initData() {
        titleView.setTypeface(TypefaceFactory.getSofiaTypeface(getContext()));
        titleView.setText("Seasonal eGifts");

        giftPackDescView.setText(Html.fromHtml(getString(R.string.egift_pack_desc)));

        // The percentage is a fraction, turned into a whole-number label below, e.g. 0.2 becomes
        // "20%".
        double discount = AppConfigHelper.getGiftPackDiscountPercentage();
        TrusperUtils.getUserInfo(getContext()).getMuse();

        String str = getString(R.string.egift_pack_label, String.valueOf(AppConfigHelper.getGiftPackDiscountMaxAmount()), (int)(discount * 100) + "%");
        giftPackLabelView.setText(Html.fromHtml(str));

        // The progress indicator stays up until the request's onFinish callback dismisses it.
        TrusperUtils.showEmptyProgress(getContext());
        ApiFactory.getTeashopApi(ProductApiService.class).getProductAllGiftpack().enqueue(new BasicHttpResultResponseCallback() {
            @Override
            public void onSucceed(HttpResponseResult httpResult, Object data) {
                super.onSucceed(httpResult, data);
                // The payload is untyped, so the list and its first element are type-checked
                // before use; a non-list result leaves the current items as they are.
                if(data instanceof List) {
                    List<Product> products = (List<Product>) data;
                    EGiftPackDetailActivity.this.data.clear();
                    EGiftPackDetailActivity.this.data.addAll(products);
                    adapter.notifyDataSetChanged();

                    // An empty result keeps the config-based label.
                    if(products.size() > 0){
                        Object first = products.get(0);
                        if(first instanceof Product) {
                            Product product = (Product) first;
                            updateTitleDiscount(product.getEffectiveDiscount());
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    /**
     * Rewrites the label from the first product's discount, while the max amount still comes from
     * app config; a null discount leaves the label unchanged.
     */
    private void updateTitleDiscount(EffectiveDiscount effectiveDiscount){
        if(effectiveDiscount != null){
            effectiveDiscount.getMaxAmount();
            long maxAmount = AppConfigHelper.getGiftPackDiscountMaxAmount();

            double discountPercent = effectiveDiscount.getDiscountValue();
            // The discount value is the share paid, so the off percentage is its complement: 0.8
            // gives 1 - 0.8 = 0.2, then 20.0 after scaling and rounding, shown as "20%".
            double showDisCountPercent = 1 - discountPercent;
            showDisCountPercent *= 100;
            showDisCountPercent = Math.round(showDisCountPercent);
            String str = getString(R.string.egift_pack_label, String.valueOf(maxAmount), (int)(showDisCountPercent) + "%");
            giftPackLabelView.setText(Html.fromHtml(str));
        }
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click whose position falls outside the product list is ignored, so `data.get`
                // is never called out of range.
                if(position >= 0 && position < data.size()) {
                    // Go to Product DetailActivity.
                    Bundle extras = new Bundle();
                    // The "from" extra tells the details screen the product was opened from this
                    // list.
                    extras.putString("from", "EGift Pack");
                    IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0,
                            data.get(position), extras);
                }
            }
        });
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void setTitleUpperCase(TextView title) {
        //Should not set upper case, because we use custom font type
    }

    /**
     * Each row is a new EGiftPackProductItemView; holders are created with auto-set-data enabled,
     * so bound products reach the view's bindData.
     */
    private static class EGiftPackAdapter extends BasicAdvancedAdapter<Product> {

        public EGiftPackAdapter(Context context, List<Product> data) {
            super(context, data);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return new EGiftPackProductItemView(parent.getContext());
        }

        @Override
        protected BasicViewHolder<Product> onCreateBasicViewHolder(View view, int viewType) {
            return super.onCreateBasicViewHolder(view, viewType)
                    .autoSetDataInView(true);
        }
    }

    /**
     * One product row: image, name, shop, an optional discount block and an out-of-stock marker.
     */
    private static class EGiftPackProductItemView extends BasicDataView<Product> {
        protected TextView productNameView;
        protected ImageView productImageView;
        protected TextView shopNameView;
        // Retail Layout
        protected View retailLayout;
        protected TextView retailValueView;
        protected View outOfStockView;

        public EGiftPackProductItemView(Context context) {
            super(context);

            setRootView(R.layout.item_product_egift_pack);
            setRootViewClickable(false);
        }

        @Override
        protected void initView() {
            productImageView = ((ImageView)findViewById(R.id.product_img));
            productNameView = ((TextView)findViewById(R.id.product_name));
            shopNameView = ((TextView)findViewById(R.id.shop_name));

            retailLayout = findViewById(R.id.retail_layout);
            retailValueView = ((TextView)findViewById(R.id.retail_value));

            outOfStockView = findViewById(R.id.out_of_stock);
        }

        @Override
        protected void bindData(Product product) {
            // A null product leaves the row's views as they were.
            if(product != null) {
                productNameView.setText(product.getName());
                shopNameView.setText(product.getShopName());
                TaImageLoader.load(mContext, product.getImg(), productImageView,
                        ImageView.ScaleType.FIT_CENTER);

                EffectiveDiscount discount = product.getEffectiveDiscount();
                // The discount block is shown only when the product has an effective discount and
                // is removed from layout otherwise.
                if(discount != null){
                    retailValueView.setText(discount.getDiscountOffStr());
                    retailLayout.setVisibility(View.VISIBLE);
                }else{
                    retailLayout.setVisibility(View.GONE);
                }

                // The row reads as in stock only when the product is purchasable and at least one
                // unit remains; an amount of 0 or below shows the marker.
                if(product.isAvailableForPurchase() && product.getAmount() >= 1) {
                    outOfStockView.setVisibility(View.GONE);
                } else {
                    outOfStockView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view that has this activity as its click listener.
        if(v == back) {
            finish();
        }
    }
}
