/*
 * Shows a redeemed gift voucher: its original and remaining balances and its products, with a
 * friend-picked product moved to the top. The user picks products either with a row checkbox or
 * from the product detail screen (request code 1000). Both paths go through pickSku, which keeps
 * the list of picked SKU ids, recomputes the total and the picked product ids, and switches the
 * checkout button. Checkout posts the picked SKUs and the voucher's promo code to the cart
 * service. On a CartObject response it opens CheckOutActivity with the returned cart. Row views
 * reach the activity through their Context to read and change picks.
 */
package com.syvemex.truspertips.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.login.ProvideEmailPopupActivity;
import com.syvemex.truspertips.activity.mp.CheckOutActivity;
import com.syvemex.truspertips.activity.setting.SettingWebBrowoseActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.listener.SpanClickable;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.GiftVoucher;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.PromoCode;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.custom.BasicDataView;
import com.syvemex.truspertips.widget.custom.ProductItemView;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemGiftPackDetailActivity extends BasicActivity implements View.OnClickListener {
    private GiftVoucher giftVoucher;
    private PromoCode promoCode;

    private TextView titleView;
    private View headerView;
    private View bottomView;
    private TextView giftTextView;
    private TextView currentBalanceView;

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private RedeemGiftPackAdapter adapter;

    private TextView totalPriceView;
    private TextView checkoutButton;
    private TextView faqView;

    private List<Product> data = new ArrayList<>();

    /**
     * Picked SKU ids, each held at most once in picking order; checkout sends them in this order.
     */
    private List<String> pickedSkus = new ArrayList<>();
    /**
     * Product ids of the picked rows, rebuilt in adapter order on every pick change and used only
     * for analytics.
     */
    private List<String> pickedProductIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_redeem_gift_pack_detail);
        GlobalAnalytics.getInstance().log("ENTER_REDEEM_GIFT_PACK_PAGE");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.back);

        headerView = findViewById(R.id.header);
        bottomView = findViewById(R.id.bottom);
        giftTextView = (TextView) findViewById(R.id.gift_text);
        currentBalanceView = (TextView) findViewById(R.id.current_egift_balance);
        totalPriceView = (TextView) findViewById(R.id.total_prices);
        checkoutButton = (TextView) findViewById(R.id.checkout);
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler);

        adapter = new RedeemGiftPackAdapter(getContext(), data);
        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setAdapter(adapter);
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        pullLoadMoreRecyclerView.setHasMore(false);
        // Rows are spaced by 20dp, while the header's offset rect is emptied so it gets no
        // spacing.
        pullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(new RecyclerViewItemDecoration(
                TrusperUtils.dip2px(getContext(), 20)) {
            @Override
            protected boolean handleHeaderItem(Rect outRect) {
                outRect.setEmpty();
                return true;
            }
        });

        faqView = (TextView) findViewById(R.id.faq);
        String fullText = getString(R.string.have_question_visit_faq);
        CharSequence spannableString = TrusperUtils.highlightText(null, fullText, "FAQ page",
                new SpanClickable(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SettingWebBrowoseActivity.class);
                        intent.putExtra("url", AppConfigHelper.getGiftPackFaqLink());
                        intent.putExtra("title", "FAQ");
                        startActivity(intent);
                    }
                }));
        faqView.setText(spannableString);
        faqView.setMovementMethod(LinkMovementMethod.getInstance());
        faqView.setVisibility(View.VISIBLE);

        // Moves the header and the FAQ text out of the layout into the adapter's header and footer
        // so they scroll with the list. The parent check keeps this from running again once the
        // header has been moved.
        if (headerView.getParent() != null) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
            adapter.addHeaderView(headerView);

            ((ViewGroup) faqView.getParent()).removeView(faqView);
            adapter.addFooterView(faqView);
        }
    }

    /**
     * Empty override, so this hook does not change the mixed-case title set in initData.
     */
    @Override
    protected void setTitleUpperCase(TextView inputTitle) {

    }

    @Override
    protected void initData() {
        titleView.setTypeface(TypefaceFactory.getSofiaTypeface(getContext()));
        titleView.setText("Redeem your gift");

        // Without a voucher the screen closes and the rest of the setup is skipped, leaving the
        // list empty.
        giftVoucher = (GiftVoucher) getIntent().getSerializableExtra("voucher");
        if (giftVoucher == null) {
            finish();
            return;
        }

        promoCode = giftVoucher.getPromoCode();
        if (promoCode != null) {
            // The same "$" string is highlighted inside the sentence; for example, an original
            // balance of 25 is formatted by formatPrice3 and then highlighted in "You received a
            // $... gift!".
            String origalBlance = "$" + TrusperUtils.formatPrice3(promoCode.getOriginalBalance());
            String text = String.format("You received a %s gift!", origalBlance);
            giftTextView.setText(TrusperUtils.highlightText(null, text, origalBlance,
                    getResources().getColor(R.color.muse_green), TypefaceFactory.getNormalSemiBoldType(getContext())));

            currentBalanceView.setText("$" + TrusperUtils.formatPrice3(promoCode.getRemainBalance()));
        }

        List<Product> products = giftVoucher.getProducts();
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                // Moves only the first friend-picked product found after index 0 to the front. The
                // loop breaks right after moving it, because the list has just shifted. This
                // changes the voucher's own product list.
                if (product.isFriendPicked() && i != 0) {
                    products.remove(product);
                    products.add(0, product);
                    break;
                }
            }
            data.clear();
            data.addAll(products);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position is used directly as an index into data, and positions outside it
                // are ignored.
                if (position >= 0 && position < data.size()) {
                    Product product = data.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "Redeem Gift Pack");
                    Sku sku = product.getFirstSkus();
                    if (sku != null) {
                        String skuId = sku.getId();
                        bundle.putBoolean("pickGiftPack", true);
                        bundle.putString("pickGiftPackSkuId", skuId);
                        // Tells the detail screen whether this SKU is already picked; the screen's
                        // result comes back through onActivityResult with the same extra names.
                        bundle.putBoolean("pickGiftPackAlready", isSkuPicked(skuId));
                    }
                    // Request code 1000 is the one onActivityResult checks.
                    IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 1000, product, bundle);
                }
            }
        });
    }

    public boolean isSkuPicked(String skuId) {
        // A null or empty SKU id never counts as picked.
        return !TextUtils.isEmpty(skuId) && pickedSkus.contains(skuId);
    }

    public void pickSku(String skuId, boolean pick) {
        // Nothing changes for an empty id or when the pick state is already as asked. This also
        // stops a loop: setChecked in bindData calls the checkbox listener, which calls back here
        // with the state the row was just given.
        if (TextUtils.isEmpty(skuId)) {
            return;
        }
        boolean result = false;
        if (pick) {
            if (!pickedSkus.contains(skuId)) {
                result = true;
                pickedSkus.add(skuId);
            }
        } else {
            if (pickedSkus.contains(skuId)) {
                result = true;
                pickedSkus.remove(skuId);
            }
        }

        if (result) {
            double total = 0;
            pickedProductIds.clear();
            // Rows are rebound first so their checkboxes reflect the new pick list; the total is
            // then rebuilt from the adapter's products.
            adapter.notifyDataSetChanged();
            for (Product product : adapter.getData()) {
                Sku sku = product.getFirstSkus();
                if (sku != null && pickedSkus.contains(sku.getId())) {
                    pickedProductIds.add(product.getId());
                    // Only each product's first SKU is matched and priced; for example, picked
                    // SKUs priced 12.5 and 7.5 give a $20 total and enable checkout.
                    total += sku.getPrice();
                }
            }
            totalPriceView.setText("$" + TrusperUtils.formatPrice3(total));
            // A total of 0, including picks that are all free, disables the button and shows the
            // prompt.
            if (total > 0) {
                checkoutButton.setText("Continue to Checkout");
                checkoutButton.setEnabled(true);
            } else {
                checkoutButton.setText("Please pick at least 1 product");
                checkoutButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == checkoutButton) {
            checkout();
        }
    }

    private void checkout() {
        // Checkout stops with a toast when nothing is picked, and sends an anonymous user to the
        // email popup first.
        if (pickedSkus.isEmpty()) {
            TrusperUtils.showToast("Please pick at least 1 product.");
            return;
        }
        if (MuselyHelper.isAnonymousUser()) {
            startActivity(new Intent(getContext(), ProvideEmailPopupActivity.class));
            return;
        }
        // The progress indicator is dismissed in onFinish.
        TrusperUtils.showEmptyProgress(getContext());

        JSONObject js = new JSONObject();
        try {
            // The promo code key is left out of the body when the voucher has none.
            if (promoCode != null) {
                js.put("promoCode", promoCode.getPromoCode());
            }
            JSONArray itemsArray = new JSONArray();
            for (String skuId : pickedSkus) {
                JSONObject item = new JSONObject();
                item.put("skuId", skuId);
                // Each picked SKU is sent with a quantity of 1.
                item.put("amount", 1);
                itemsArray.put(item);
            }
            js.put("buyNowSkus", itemsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        // Lists are logged in their toString form, such as "[p1, p2]".
        map.put("Product ID", Arrays.toString(pickedProductIds.toArray()));
        map.put("SKU ID", Arrays.toString(pickedSkus.toArray()));
        GlobalAnalytics.getInstance().log("FINISH_REDEEM_GIFT_PACK", map);

        RequestBody body = ApiServiceHelper.createJsonBody(js.toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(body).enqueue(new BasicHttpResultResponseCallback() {
            @Override
            public void onSucceed(HttpResponseResult result, Object object) {
                // Any other response type leads to no navigation; only the progress indicator is
                // dismissed.
                if (object instanceof CartObject) {
                    CartObject cartObject = (CartObject) object;

                    Map<String, String> map = new HashMap<>();
                    map.put("From", "Redeem Gift Pack");
                    GlobalAnalytics.getInstance().log("PROCEED_TO_CHECKOUT", map);

                    // SKU ids are collected from the cart the server returned, not from
                    // pickedSkus.
                    ArrayList<String> productSkuIds = new ArrayList<>();
                    List<CartData> list = cartObject.getList();
                    if (list != null && list.size() > 0) {
                        for (CartData cartData : list) {
                            ArrayList<CartItem> cartItems = cartData.getCartItems();
                            if (cartItems != null && cartItems.size() > 0) {
                                for (CartItem cartItem : cartItems) {
                                    productSkuIds.add(cartItem.getSkuId());
                                }
                            }
                        }
                    }

                    Intent intent = new Intent(getContext(), CheckOutActivity.class);
                    intent.putExtra("CartData", cartObject);
                    intent.putExtra("buyNowMulti", true);
                    // An empty string is passed when the voucher has no promo code.
                    intent.putExtra("promoCode", promoCode != null ? promoCode.getPromoCode() : "");
                    intent.putExtra("buyNowSkus", productSkuIds.toArray(new String[0]));
                    intent.putExtra("from", "Redeem Gift Pack");
                    startActivity(intent);
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object object) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1000 with pickGiftPack set is acted on; its
        // pickGiftPackAlready value is used as the new pick state.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) { // product detail
                if (data != null) {
                    if (data.getBooleanExtra("pickGiftPack", false)) {
                        String skuId = data.getStringExtra("pickGiftPackSkuId");
                        boolean pick = data.getBooleanExtra("pickGiftPackAlready", false);
                        pickSku(skuId, pick);
                    }
                }
            }
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Rows are RedeemGiftPackProductItemView instances.
     */
    private static class RedeemGiftPackAdapter extends BasicAdvancedAdapter<Product> {
        public RedeemGiftPackAdapter(Context context, List<Product> autoData) {
            super(context, autoData);
        }

        @Override
        protected View createItemView(ViewGroup parent, int viewType) {
            return new RedeemGiftPackProductItemView(parent.getContext());
        }

        @Override
        protected BasicViewHolder<Product> onCreateBasicViewHolder(View itemView, int viewType) {
            return super.onCreateBasicViewHolder(itemView, viewType).autoSetDataInView(true);
        }
    }

    private static class RedeemGiftPackProductItemView extends BasicDataView<Product> {
        /**
         * Ids of the product currently bound to this row; bindData sets them and the checkbox
         * listener reads them.
         */
        protected String productId;
        protected String skuId;

        protected FrameLayout itemLayout;
        protected View yourFriendsPickView;
        protected CheckBox checkBox;
        protected ProductItemView productItemView;

        public RedeemGiftPackProductItemView(Context context) {
            super(context);
            setRootView(R.layout.item_product_redeem_egift_pack);
            setRootViewClickable(false);
        }

        @Override
        protected void initView() {
            itemLayout = (FrameLayout) findViewById(R.id.item_layout);
            yourFriendsPickView = findViewById(R.id.your_friends_pick);
            checkBox = (CheckBox) findViewById(R.id.check);
            productItemView = new ProductItemView(getContext(), true);
            itemLayout.addView(productItemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            productItemView.setRootViewClickable(false);

            // Fires for user taps and also when bindData's setChecked changes the state of a
            // recycled row.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Picks are changed only when the row's Context is the activity itself.
                if (getContext() instanceof RedeemGiftPackDetailActivity) {
                    ((RedeemGiftPackDetailActivity) getContext()).pickSku(skuId, isChecked);
                }
                // Analytics are logged only when the row has a product id.
                if (!TextUtils.isEmpty(productId)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Product ID", productId);
                    if (isChecked) {
                        GlobalAnalytics.getInstance().log("PICK_GIFT_PACK_PRODUCT", map);
                    } else {
                        GlobalAnalytics.getInstance().log("UNPICK_GIFT_PACK_PRODUCT", map);
                    }
                }
            });
        }

        @Override
        protected void bindData(Product dataObject) {
            if (dataObject != null) {
                productId = dataObject.getId();
                if (dataObject.getFirstSkus() != null) {
                    // When there is no SKU, skuId is cleared so this recycled view does not keep
                    // the value from the previous product bound to it.
                    skuId = dataObject.getFirstSkus().getId();
                } else {
                    skuId = null;
                }
                yourFriendsPickView.setVisibility(dataObject.isFriendPicked() ? View.VISIBLE : View.GONE);

                if (getContext() instanceof RedeemGiftPackDetailActivity) {
                    checkBox.setChecked(((RedeemGiftPackDetailActivity) getContext()).isSkuPicked(skuId));
                }

                // Compares by object identity, so setData is skipped when the same product object
                // is already bound to this row.
                if (productItemView.getTag() != dataObject) {
                    productItemView.setData(dataObject);
                    productItemView.setTag(dataObject);
                }
            }
        }
    }
}
