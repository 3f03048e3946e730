/*
 * Shows a marketplace shop's profile: a header with banner, avatar, rating, counts, description, a
 * popular-products strip and up to two short tip lists, above a paged product grid. The shop comes
 * either from the launching intent or from getShop, whose handler stores it and calls
 * showShopValue, and then getTipList once the request ends. Grid rows come from getSortProductList
 * or search, which both feed sortProductResponseHandler. That handler shares page, isEnd,
 * isRefresh and isLoadFinished with the refresh and scroll listeners to replace or append ten-item
 * pages. Following a shop updates the local Shop at once and reverts it when the server call
 * fails.
 */
package com.syvemex.truspertips.activity.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.profile.ChannelChatActivity;
import com.syvemex.truspertips.activity.profile.MarketPlaceOtherProfileActivity;
import com.syvemex.truspertips.activity.share.ShopShareActivity;
import com.syvemex.truspertips.adpater.marketplace.ShopAdapter;
import com.syvemex.truspertips.adpater.search.SearchTipRecyclerAdapter;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.user.UserData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.MPUserService;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.business.user.UserSafetyService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.model.marketplace.ShopProfileSuperModel;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.GradientAnimDrawable;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.FilterSortProductView;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.FullyLinearLayoutManager;
import com.syvemex.truspertips.widget.recycler.decoration.DividerGridItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;
import com.syvemex.truspertips.widget.recycler.expandable.SimpleListDividerDecorator;
import com.syvemex.truspertips.widget.recycler.scrollableView.ObservableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShopProfileActivity extends BasicActivity implements View.OnClickListener, FilterSortProductView.GetProductListListener {

    /**
     * Request options reused for both the banner and the avatar loads in showShopValue.
     */
    private RequestOptions options = TaImageLoader.gettipTabOptions();

    private View titleLayout;

    private ObservableRecyclerView recyclerView;
    /**
     * Backs the horizontal popular-products strip; productResponseHandler replaces its contents on
     * each successful load.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Owned by tipRecyclerAdapter, which is built on this exact list, so refills must clear and
     * add in place rather than assign a new list.
     */
    private List<MessageData> tips = new ArrayList<>();
    /**
     * Same in-place rule as tips, for brandTipRecyclerAdapter and the brand tip section.
     */
    private List<MessageData> brandTips = new ArrayList<>();
    private ShopAdapter adapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Rows of the main grid, one wrapper per product; the header view is registered on the adapter
     * separately and is not an entry here.
     */
    private List<ShopProfileSuperModel> datas = new ArrayList<>();

    private ImageView shopBanner;
    private ImageView shopProfileImage;
    private BasicTextView shopName;
    private RatingBar shopScore;
    private BasicTextView reviewNumbers;
    private BasicTextView seeAllReviews;
    private TextView descLabel;
    private View descLayout;
    private TextView descView;
    private View shopInfo;
    private View ratingStarLayout;
    private View myStoreLayout;

    private TextView contentsView;
    private TextView tipsNumView;
    private View moreProducts;
    private View moreTip;
    private View moreBrandTip;
    private View headerView;
    private View popularProductLayout;
    private View brandTipLayout;
    private View popularTipLayout;
    private LinearLayout productRecycler;
    private EditText searchProductEditText;
    private RecyclerView tipRecycler;
    private RecyclerView brandTipRecycler;
    private SearchTipRecyclerAdapter tipRecyclerAdapter;
    private SearchTipRecyclerAdapter brandTipRecyclerAdapter;
    private FilterSortProductView filterSortProductView;
    private TextView moreTipTxt;

    private TextView followStoreView;

    private View managerMyStore;
    private TipsService tipsNumberService;
    private ImageView guideImg;
    private Shop shop;
    private String shopId;

    private SharedPreferences preferences;

    /**
     * Running sum of every vertical scroll delta since creation; pull-to-refresh stays enabled
     * only while it is exactly zero, meaning the list is back at its top.
     */
    private int scrollY;
    private int mFlexibleSpaceImageHeight;
    private int mTitleHeight;
    /**
     * True only when no Shop object came with the intent and it had to be fetched; passed on to
     * MostPopularActivity.
     */
    private boolean isOthersShop;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * False while a sorted-product request is in flight and set back to true in its onFinish; the
     * refresh listener reads it.
     */
    private boolean isLoadFinished;
    private BroadcastReceiver receiver;

    private HttpResponseHandler shopResponseHandler;
    private HttpResponseHandler productResponseHandler;
    private HttpResponseHandler sortProductResponseHandler;

    private GradientAnimDrawable drawableLeft;
    private GradientAnimDrawable drawableRight;

    /**
     * Index of the next grid page to request; reset to 0 by pull-to-refresh, by Enter in the
     * search box and by a new filter, and raised by one after each successful page.
     */
    private int page;
    /**
     * Starts from the launch-type extra and is also switched on in showShopValue when the
     * signed-in user's id matches the shop owner's external id.
     */
    private boolean isMine;

    private View askBtn;

    /**
     * Tracks whether the grid currently has two columns, so page 0 results only rebuild the layout
     * manager when the column count must change.
     */
    private boolean twoLayoutStyle = true;

    /**
     * Caller tag from the "from" extra; when it equals "top store", the back button hands the
     * current follower count back as the activity result.
     */
    private String fromType = "";

    private SharedPreferences guidePreferences;
    private SimplePopupWindow simplePopupWindow;
    /**
     * Set once a page returns fewer than ten items, which stops the scroll listener from asking
     * for more; every new list request clears it.
     */
    private boolean isEnd;
    /**
     * Makes the next successful sorted-product response empty the grid before adding rows;
     * consumed and cleared by that response.
     */
    private boolean isRefresh;

    /**
     * Last filter and sort choice reported by FilterSortProductView, merged into every
     * sorted-product request until replaced.
     */
    private Map<String, String> filterSortParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the intent extras are read before super.onCreate, so everything
        // after that call can rely on shopId, shop and isMine already being filled.
        setContentView(R.layout.activity_shop_profile);
        shopId = getIntent().getStringExtra(Constants.INTENT_SHOP_ID);
        shop = (Shop) getIntent().getSerializableExtra(Constants.INTENT_SHOP);
        isMine = getIntent().getBooleanExtra(Constants.INTENT_LAUNCH_TYPE, false);
        fromType = getIntent().getStringExtra("from");
        // A caller may pass only the Shop object; in that case its id becomes shopId so later
        // requests and the receiver's id match still work.
        if (shop != null && shopId == null) {
            shopId = shop.getId();
        }
        //Analytics
        Map<String , String > map = new HashMap<>();
        // shopId can still be null here when neither extra was given, and it is logged as is.
        map.put("Store ID" , shopId);
        GlobalAnalytics.getInstance().log("VIEW_SHOP_DETAIL",map);
        super.onCreate(savedInstanceState);
        // Without a Shop object the header can only be filled after the fetch returns; with one,
        // it is drawn at once and tips are not loaded until a getShop call later completes.
        if (shop == null) {
            getShop();
            isOthersShop = true;
        } else {
            showShopValue();
        }
        // Loads the first grid page in both cases; showShopValue and this call need the views and
        // response handlers created in initView and initData to exist by this point.
        getSortProductList();
        //自己添加完review后刷新店铺
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("updateReviewUI".equals(intent.getAction())) {
                    String shopID = intent.getStringExtra(Constants.INTENT_SHOP_ID);
                    // Broadcasts for other shops, or ones without an id, are ignored.
                    if (!TextUtils.isEmpty(shopID) && shopID.equals(ShopProfileActivity.this.shopId)) {
                        getShop();
                    }
                }

            }
        };
        // Registered for the activity's lifetime; onDestroy unregisters the same instance.
        registerReceiver(receiver, new IntentFilter("updateReviewUI"));
        hideSoftKeyboard();
    }

    @Override
    protected void initView() {
        // back, right and title are fields inherited from the base activity and are bound here so
        // initData can style them.
        titleLayout = findViewById(R.id.title_layout);
        back = (ImageButton) findViewById(R.id.comment_title_left);
        right = (ImageButton) findViewById(R.id.comment_title_right);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (ObservableRecyclerView) findViewById(R.id.product_list);
        askBtn = findViewById(R.id.question_button);
        followStoreView = (TextView) findViewById(R.id.follow_store);
        guideImg = (ImageView) findViewById(R.id.guide_img);
        // The header is built before initData runs, because initData hands headerView to the grid
        // adapter.
        initHeaderView();
    }

    private void initHeaderView() {
        // Inflated with no parent because it becomes the first item of the grid's adapter rather
        // than part of this layout.
        headerView = View.inflate(this, R.layout.shop_profile_header_view, null);
        shopBanner = (ImageView) headerView.findViewById(R.id.shop_banner);
        shopProfileImage = (ImageView) headerView.findViewById(R.id.shop_profile_image);
        headerView.findViewById(R.id.shop_profile_image_layout).setOnClickListener(this);
        shopName = (BasicTextView) headerView.findViewById(R.id.shop_name);
        shopScore = (RatingBar) headerView.findViewById(R.id.ratingStar);
        reviewNumbers = (BasicTextView) headerView.findViewById(R.id.reviewsCount);
        seeAllReviews = (BasicTextView) headerView.findViewById(R.id.see_all_reviews);
        shopInfo = headerView.findViewById(R.id.shop_info);
        ratingStarLayout = headerView.findViewById(R.id.rating_star_layout);
        contentsView = (TextView) headerView.findViewById(R.id.contents);
        tipsNumView = (TextView) headerView.findViewById(R.id.tip_num);
        descLayout = headerView.findViewById(R.id.desc_layout);
        descLabel = (TextView) headerView.findViewById(R.id.desc_label);
        descView = (TextView) headerView.findViewById(R.id.desc);
        popularProductLayout = headerView.findViewById(R.id.popular_products_layout);
        moreProducts = headerView.findViewById(R.id.more_products);
        productRecycler = (LinearLayout) headerView.findViewById(R.id.products_recycler);
        popularTipLayout = headerView.findViewById(R.id.popular_tip_layout);
        moreTip = headerView.findViewById(R.id.more_tip);
        brandTipLayout = headerView.findViewById(R.id.brand_tip_layout);
        moreBrandTip = headerView.findViewById(R.id.more_brand_tip);
        brandTipRecycler = (RecyclerView) headerView.findViewById(R.id.brand_tip_recycler);
        moreTipTxt = (TextView) headerView.findViewById(R.id.more_tip_txt);
        tipRecycler = (RecyclerView) headerView.findViewById(R.id.tip_recycler);
        // Must come after both tip recyclers are looked up, since it sets their layout managers
        // and adapters.
        initRecyclerView();
        filterSortProductView = (FilterSortProductView) headerView.findViewById(R.id.filter_sort_layout);
        myStoreLayout = headerView.findViewById(R.id.my_store_layout);
        managerMyStore = headerView.findViewById(R.id.manage_my_store);
        searchProductEditText = (EditText) headerView.findViewById(R.id.input_edit_button);
    }

    private void initRecyclerView() {
        // Both tip lists sit inside the header and are laid out with FullyLinearLayoutManager;
        // item change animations are turned off for both.
        tipRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        brandTipRecycler.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        tipRecycler.setItemAnimator(null);
        brandTipRecycler.setItemAnimator(null);
        // A single divider decorator instance is attached to both tip lists.
        SimpleListDividerDecorator decor = new SimpleListDividerDecorator(getResources().getDrawable(R.drawable.list_divider), false);
        tipRecycler.addItemDecoration(decor);
        brandTipRecycler.addItemDecoration(decor);
        // The adapters wrap the tips and brandTips fields directly, which is why the handlers
        // refill those lists instead of replacing them.
        tipRecyclerAdapter = new SearchTipRecyclerAdapter(getContext(), tips);
        tipRecyclerAdapter.setFromShop(true);
        tipRecycler.setAdapter(tipRecyclerAdapter);
        brandTipRecyclerAdapter = new SearchTipRecyclerAdapter(getContext(), brandTips);
        brandTipRecyclerAdapter.setFromShop(true);
        brandTipRecycler.setAdapter(brandTipRecyclerAdapter);
    }

    @Override
    protected void initData() {
        // Converts 240dp and 48dp into pixels for the current screen density.
        mFlexibleSpaceImageHeight =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics());
        mTitleHeight =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // Both frames of the gradient drawable use the same grey left-arrow image.
        Drawable[] drawables = new Drawable[]{getResources().getDrawable(R.drawable.left_arrow_grey), getResources().getDrawable(R.drawable.left_arrow_grey)};
        drawableLeft = new GradientAnimDrawable(drawables);
        back.setImageResource(R.drawable.back_button_white);
        right.setImageResource(R.drawable.new_share_icon);
        title.setVisibility(View.GONE);
        title.setAlpha(0);
        titleLayout.setBackgroundResource(R.drawable.top_gradient_for_group);

        // The adapter has to exist before setLayoutManagerTwo, because the span-size lookup is
        // built from it.
        adapter = new ShopAdapter(datas);
        adapter.addHeaderView(headerView);
        setLayoutManagerTwo();

        recyclerView.setHasFixedSize(true);
        DividerGridItemDecoration decoration = new DividerGridItemDecoration(getResources().getDrawable(R.drawable.simple_divider));
        // Declares one header and no footer so the grid divider is not drawn around the header
        // view.
        decoration.setHeaderFooterNum(1, 0);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The "SHOP_DATA" file holds the "manager_my_store" flag that records whether the
        // store-management guide was dismissed.
        preferences = getSharedPreferences("SHOP_DATA", MODE_PRIVATE);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));

        // On success the fetched Shop replaces the field and the header is redrawn; onFinish then
        // stops the spinner and loads tips, which getTipList skips while shop is still null.
        shopResponseHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object ob) {

                if (ob instanceof Shop) {
                    ShopProfileActivity.this.shop = (Shop) ob;
                    showShopValue();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object ob) {
                swipeRefreshLayout.setRefreshing(false);
                getTipList();
            }
        };

        // Fills the popular strip, which is shown only for five or more products: four results
        // hide it, while five or more are drawn by initProductList.
        productResponseHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object ob) {
                if (ob instanceof List) {
                    products.clear();
                    products.addAll((List<Product>) ob);
                    if (products.size() < 5) {
                        popularProductLayout.setVisibility(View.GONE);
                    } else {
                        initProductList(productRecycler, products);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object ob) {
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        // Shared by filtered paging and keyword search; it either replaces the grid (page 0 or
        // pending refresh) or appends a further page.
        sortProductResponseHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object ob) {
                if (ob instanceof List) {
                    List<Product> data = new ArrayList<>();
                    // A refresh clears the old rows before anything is added, even when the new
                    // page is not page 0.
                    if (isRefresh) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                        isRefresh = false;
                    }
                    List<Object> items = (List<Object>) ob;
                    data.addAll((List<Product>) ob);
                    // On the first page, exactly one product switches to one column and more than
                    // one switches back to two; an empty page leaves the layout as it is, and page
                    // 0 always replaces the existing rows.
                    if (page == 0) {
                        if (data.size() != 0) {
                            if (data.size() == 1 && twoLayoutStyle) {
                                setLayoutManagerOne();
                            } else if (data.size() > 1 && !twoLayoutStyle) {
                                setLayoutManagerTwo();
                            }
                        }
                        datas.clear();
                    }
                    for (Product product : data) {
                        ShopProfileSuperModel shopProfileSuperModel = new ShopProfileSuperModel();
                        shopProfileSuperModel.product = product;
                        datas.add(shopProfileSuperModel);
                    }
                    adapter.notifyDataSetChanged();
                    // A short page marks the end: seven items set isEnd, while exactly ten leave
                    // it open so the next scroll to the bottom requests another page.
                    if (items.size() < 10) {
                        isEnd = true;
                    }
                    // Advances only on a successful list response, so a failed request repeats the
                    // same page next time.
                    page++;
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object ob) {
                // Marks the load as finished whatever the outcome, which the pull-to-refresh
                // listener checks.
                swipeRefreshLayout.setRefreshing(false);
                isLoadFinished = true;
            }
        };
        // Places the refresh spinner 24dp from the top.
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getContext(), 24));
    }

    /**
     * Rebuilds a two-column grid; mLayoutManager must be reassigned with it because the scroll
     * listener asks it for the last visible item.
     */
    private void setLayoutManagerTwo() {
        twoLayoutStyle = true;
        mLayoutManager = new GridLayoutManager(ShopProfileActivity.this, 2);
        mLayoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, mLayoutManager));
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * One-column variant used when the first page holds a single product, keeping mLayoutManager
     * in step with the RecyclerView.
     */
    private void setLayoutManagerOne() {
        twoLayoutStyle = false;
        mLayoutManager = new GridLayoutManager(ShopProfileActivity.this, 1);
        mLayoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, mLayoutManager));
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Rebuilds the strip from scratch: old child views are removed and one fixed-size 120x100dp
     * product card is inflated per product, or the whole section is hidden for a null or empty
     * list.
     */
    private void initProductList(ViewGroup mParentGroup, List<Product> products) {
        if (products != null && !products.isEmpty()) {
            popularProductLayout.setVisibility(View.VISIBLE);
            mParentGroup.removeAllViews();
            for (final Product product : products) {
                View mView = getLayoutInflater().inflate(R.layout.item_product_1, null);

                ImageView imProduct = (ImageView) mView.findViewById(R.id.product_img);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TrusperUtils.dip2px(getContext(), 120), TrusperUtils.dip2px(getContext(), 100));
                imProduct.setLayoutParams(params);
                TextView tvProductName = (TextView) mView.findViewById(R.id.product_name);
                TextView tvPrice = (TextView) mView.findViewById(R.id.product_price);
                TextView tvMarketPrice = (TextView) mView.findViewById(R.id.product_price_market);
                View priceLayout = mView.findViewById(R.id.price_layout);
                TextView notAvailableTxt = (TextView) mView.findViewById(R.id.not_available_view);
				// The editorial name wins over the plain name whenever it is non-empty.
				String productName = product.getName();
                if (!TextUtils.isEmpty(product.getEditorialName())) {
                    productName = product.getEditorialName();
                }
                tvProductName.setText(productName);
                TaImageLoader.load2(imProduct.getContext(), product.getImg(), imProduct, TaImageLoader.gettipTabOptions());
                // Equal low and high prices show one price, with zero shown as the free label in
                // coral; otherwise the range is "$" plus the formatted low, " - ", and the
                // formatted high.
                if (product.getLowPrice() == product.getHighPrice()) {
                    tvPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                    if (product.getLowPrice() == 0) {
                        tvPrice.setText(R.string.free_caps);
                        tvPrice.setTextColor(getResources().getColor(R.color.coral));
                    }
                } else {
                    tvPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
                }
                
                tvMarketPrice.setVisibility(View.GONE);
                final String productId = product.getId();
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing until the shop is loaded, since the bundle needs its
                        // brand flag and owner id.
                        if (shop == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // The source label depends on whether the shop is a brand; container
                        // products override it to "Store Page" below.
                        bundle.putString("from", shop.isBrand() ? "Brand Store" : "Promoter Store");
                        bundle.putString("fromId", shopId);
                        bundle.putString(Constants.INTENT_PRODUCT_ID, productId);
                        bundle.putString(Constants.INTENT_PROMOTER_ID, shop.getOwnerId());
                        if (Product.ViewType.CONTAINER.equals(product.getViewType())) {
                            bundle.putString("from", "Store Page");
                        }
                        IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, product, bundle);
                    }
                });
                mParentGroup.addView(mView);
            }
        } else {
            popularProductLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEvent() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        seeAllReviews.setOnClickListener(this);
        askBtn.setOnClickListener(this);
        moreProducts.setOnClickListener(this);
        moreTip.setOnClickListener(this);
        shopScore.setOnClickListener(this);
        shopInfo.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        ratingStarLayout.setOnClickListener(this);
        followStoreView.setOnClickListener(this);
        moreBrandTip.setOnClickListener(this);
        filterSortProductView.setGetProductListListener(this);
        managerMyStore.setOnClickListener(this);
        // On key release of Enter the search restarts at page 0; non-empty text runs a keyword
        // search, while empty text reloads the filtered list, which also clears the box.
        searchProductEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    String text = searchProductEditText.getText().toString();
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        page = 0;
                        hideSoftKeyboard();
                        if (!TextUtils.isEmpty(text)) {
                            search(text);
                        } else {
                            getSortProductList();
                        }
                        // Consuming Enter stops the key from reaching the edit text's default
                        // handling.
                        return true;
                    }
                }
                return false;
            }
        });
        tipRecyclerAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            // Each tip list gets its own click helper, which receives the tapped item's data,
            // view, position and id.
            OnTipItemClickListener tipClickListener = new OnTipItemClickListener(getActivity());
            @Override
            public void onItemClick(View view, int position) {
                tipClickListener.onItemClick((Object) tipRecyclerAdapter.getItemData(position), view, position, tipRecyclerAdapter.getItemId(position));
            }
        });
        brandTipRecyclerAdapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            OnTipItemClickListener tipClickListener = new OnTipItemClickListener(getActivity());
            @Override
            public void onItemClick(View view, int position) {
                tipClickListener.onItemClick((Object) brandTipRecyclerAdapter.getItemData(position), view, position, brandTipRecyclerAdapter.getItemId(position));
            }
        });
        // Grid taps are ignored until the shop is loaded and when the position is outside datas or
        // holds no product.
        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (shop == null) {
                    return;
                }
                if (position >= 0 && position < datas.size() && datas.get(position).product != null) {
                    Bundle bundle = new Bundle();
                    Product product = datas.get(position).product;
                    bundle.putString("from", shop.isBrand() ? "Brand Store" : "Promoter Store");
                    bundle.putString("fromId", shopId);
                    bundle.putString(Constants.INTENT_PRODUCT_ID, product.getId());
                    bundle.putString(Constants.INTENT_PROMOTER_ID, shop.getOwnerId());
                    if (Product.ViewType.CONTAINER.equals(product.getViewType())) {
                        bundle.putString("from", "Store Page");
                    }
                    IntentManager.Product.openProductDetailsOrSampleBox(getContext(), 0, product, bundle);
                }
            }
        });

        // Reloads the shop, the popular strip and the first grid page; isRefresh is set only when
        // the listener sees no refresh running and the last grid load finished.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!swipeRefreshLayout.isRefreshing() && isLoadFinished) {
                    isRefresh = true;
                }
                isEnd = false;
                page = 0;
                getShop();
                getProductList();
                getSortProductList();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Summing the deltas tracks the absolute offset; any nonzero value blocks the pull
                // gesture.
                ShopProfileActivity.this.scrollY += dy;
                swipeRefreshLayout.setEnabled(scrollY == 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the last adapter item fully visible and more pages
                // exist, the next page is requested; with a header and 20 rows the count is 21, so
                // a last visible position of 20 triggers it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!isEnd && mLayoutManager.findLastCompletelyVisibleItemPosition() + 1 == adapter.getItemCount()) {
                        getSortProductList();
                    }
                }
            }
        });
        guideImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves that the guide was seen so showShopValue stops showing it, then hides it
                // now.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("manager_my_store", true);
                editor.commit();
                guideImg.setVisibility(View.GONE);
            }
        });
        adapter.setAddATipClickListener(new ShopAdapter.AddATipClickListener() {
            @Override
            public void onAddTip(Product product) {
                // Restarts the main screen with action ADD_TIP and leaves the product id, plus the
                // promoter owner id when one exists, in the application-wide temp bundle for it to
                // read.
                Intent intent = IntentManager.MainPage.generateRestartMainIntent(getActivity());
                intent.putExtra("action", "ADD_TIP");
                Bundle bundle = new Bundle();
                bundle.putString(Constants.INTENT_PRODUCT_ID, product.getId());
                if (product.getPromoterShop() != null) {
                    bundle.putString(Constants.INTENT_PROMOTER_ID, product.getPromoterShop().getOwnerId());
                }
                ChajiApplication.tempData = new Bundle(bundle);
                startActivity(intent);
            }
        });
	}

    /**
     * Fills every header field from shop, decides owner-only versus visitor controls, and ends by
     * requesting the tip count; it does nothing while shop is null.
     */
    private void showShopValue() {
        if (shop == null) {
            return;
        }
        String banner = shop.getBannerUrl();
        if (!TextUtils.isEmpty(banner)) {
            if (!banner.startsWith("http")) {
                banner = "file://" + banner;
            }
            TaImageLoader.load2(shopBanner.getContext(), banner, shopBanner, options);
        }
        String profile = shop.getImgUrl();
        if (!TextUtils.isEmpty(profile)) {
            if (!profile.startsWith("http")) {
                profile = "file://" + profile;
            }
            TaImageLoader.load2(shopProfileImage.getContext(), profile, shopProfileImage, options);
        }
        title.setText(shop.getName());
        shopName.setText(shop.getName());
        shopScore.setRating((float) shop.getShopCommentScore());
        reviewNumbers.setText("(" + shop.getShopCommentCount() + ")");
        // Product and follower counts are written into grey-coloured HTML spans.
        contentsView.setText(Html.fromHtml(
                String.format("Products: <font color='#B3B3B3'>%d</font>      Followers: <font color='#B3B3B3'>%d</font> ",
                        shop.getCountAllAvailableProduct(), shop.getFollowerCount())));
        descLabel.setText("About " + shop.getName());
        // The description block is hidden entirely when there is no description text.
        if (!TextUtils.isEmpty(shop.getDescription())) {
            descView.setText(shop.getDescription());
            descLayout.setVisibility(View.VISIBLE);
        } else {
            descLayout.setVisibility(View.GONE);
        }

        //非品牌店铺获取用户信息
        if (shop.isBrand()) {
            moreTipTxt.setText(getString(R.string.what_muse_are_tipping));
        } else {
            moreTipTxt.setText(getString(R.string.what_muse_are_tipping));
            // For non-brand shops, the owner's profile is fetched to name the tips section; an
            // owner id that is not a number throws and is silently skipped, leaving the default
            // text.
            String extUserId = shop.getOwnerExtUserId();
            try {
                long userId = Long.parseLong(extUserId);
                UserSafetyService.getInstance().getOtherProfile(userId, new BasicUIHttpResponseHandler(getActivity(), new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object o) {
                        if (o instanceof UserData) {
                            UserData userData = (UserData) o;
                            // The owner sees "My" plus the tips label in a semi-bold font;
                            // visitors see the owner's full name with "'s".
                            if (isMine) {
                                moreTipTxt.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD, TypefaceFactory.Style.NORMAL));
                                moreTipTxt.setText("My " + getString(R.string.tips_normal) + "  ");
                            } else {
                                moreTipTxt.setText(userData.getFullName() + "'s " + getString(R.string.tips_normal) + "  ");
                            }
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
        adapter.setFromTag(shop.isBrand() ? "Brand Store" : "Promoter Store");

        // Even without the launch flag, the store counts as the user's own when the signed-in
        // user's id equals the owner's external id.
        if (!isMine) {
            if (String.valueOf(TrusperUtils.getUserInfo(getContext()).getId()).equals(shop.getOwnerExtUserId())) {
                isMine = true;
            }
        }
        // Owners get the management area, no filter bar, the one-time guide and owner mode in the
        // adapter; only visitors trigger the popular-products request.
        if (isMine) {
            myStoreLayout.setVisibility(View.VISIBLE);
            filterSortProductView.setVisibility(View.GONE);
            if (!preferences.getBoolean("manager_my_store", false)) {
                guideImg.setVisibility(View.VISIBLE);
            }
            adapter.setMyStore(true);
        } else {
            getProductList();
        }

        // Owners cannot ask questions of or follow their own store, so those controls and the
        // separator are hidden.
        if (isMine) {
            askBtn.setVisibility(View.GONE);
            headerView.findViewById(R.id.profile_view_separator).setVisibility(View.GONE);
            followStoreView.setVisibility(View.GONE);
        } else {
            followStoreView.setVisibility(View.VISIBLE);
            updateFollowState();
        }
        // The star row shows whenever there are reviews or the viewer is the owner; a visitor with
        // zero reviews instead sees the link to write one.
        if (shop.getShopCommentCount() > 0) {
            seeAllReviews.setVisibility(View.GONE);
            ratingStarLayout.setVisibility(View.VISIBLE);
        } else {
            if (isMine) {
                seeAllReviews.setVisibility(View.GONE);
                ratingStarLayout.setVisibility(View.VISIBLE);
            } else {
                ratingStarLayout.setVisibility(View.GONE);
                seeAllReviews.setVisibility(View.VISIBLE);
            }
        }
        getTipsNumber();
    }

    /**
     * Skipped when shopId is empty; results go to shopResponseHandler, whose onFinish also loads
     * tips.
     */
    private void getShop() {
        if (!TextUtils.isEmpty(shopId)) {
            ShopService.getInstance().getShop(shopId, shopResponseHandler);
        }
    }

    /**
     * Changes only the local Shop, flag and count by one either way, and redraws the button; the
     * server call is made separately by the click handler.
     */
    private void setFollowed(boolean follow) {
        if (shop != null) {
            if (follow) {
                shop.setFollowed(true);
                shop.setFollowerCount(shop.getFollowerCount() + 1);
            } else {
                shop.setFollowed(false);
                shop.setFollowerCount(shop.getFollowerCount() - 1);
            }
            updateFollowState();
        }
    }

    /**
     * A followed shop shows the coral icon with the follower count; otherwise the white icon with
     * no text.
     */
    private void updateFollowState() {
        if (shop != null && shop.isFollowed()) {
            followStoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tip_detail_like_icon_coral_big, 0);
            if (shop != null) {
                followStoreView.setText(String.valueOf(shop.getFollowerCount()));
            }
        } else {
            followStoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tip_detail_like_icon_white_big, 0);
            followStoreView.setText("");
        }
    }

    /**
     * Requests the ten most popular products, including promoted ones, for the header strip.
     */
    private void getProductList() {
        if (!TextUtils.isEmpty(shopId)) {
            isEnd = false;
            Map<String, String> params = new HashMap<>();
            params.put("includePromoted", "1");
            params.put("size", "10");
            params.put("sort", "POPULAR,DESC");
            swipeRefreshLayout.setRefreshing(true);
            ProductService.getInstance().getProductListInShop(shopId, params, productResponseHandler);
        }
    }

    /**
     * Clearing the search box here means a filtered reload always drops any typed keyword.
     */
    private void getSortProductList() {
        searchProductEditText.setText("");
        isLoadFinished = false;
        if (!TextUtils.isEmpty(shopId)) {
            isEnd = false;
            Map<String, String> params = new HashMap<>();
            // The first page is requested with no page parameter; later pages send the current
            // index.
            if (page != 0) {
                params.put("page", "" + page);
            }
            params.put("includePromoted", "1");
            params.put("size", "10");
            // Filter values are merged last, so a filter key equal to "size" or "includePromoted"
            // replaces the default set above.
            params.putAll(filterSortParams);
            swipeRefreshLayout.setRefreshing(true);
            ProductService.getInstance().getProductListInShop(shopId, params, sortProductResponseHandler);
        }
    }


    /**
     * Requests the owner's tip total; the listener is created once and kept on the field, so later
     * calls reuse it.
     */
    protected void getTipsNumber() {
        Map<String, String> value = new HashMap<String, String>();
        value.put("alt", "json");
        if (shop != null) {
            long peopleSN = 0;
            try {
                // A non-numeric owner id leaves peopleSN at 0.
                peopleSN = Integer.parseInt(shop.getOwnerExtUserId());
            } catch (NumberFormatException e) {
            }
            value.put("o", "d");
            value.put("flmt", "mp");
            value.put("k", "p");
            if (tipsNumberService == null) {
                tipsNumberService = new TipsService();
                tipsNumberService.setTipServiceListener(new TipsService.TipServiceListener() {
                    @Override
                    public void onDataback(int requestId, Object obj) {
                        if (requestId == Constants.RESPONSE_TIP_TOTAL_NUMBER) {
                            int results = 0;
                            if (obj instanceof Integer) {
                                // Any result that is not an Integer is shown as zero, and nothing
                                // is drawn once the activity is finishing.
                                results = (int) obj;
                            }
                            if (!isFinishing()) {
                                tipsNumView.setText(Html.fromHtml(String.format("Tips: <font color='#B3B3B3'>%d</font>", results)));
                            }
                        }
                    }
                });
            }
            tipsNumberService.getOtherUserCreatedTipList(value, peopleSN);
        }
    }

    /**
     * Handles both the brand shop's related tips and a non-brand owner's own tips; an empty result
     * hides the popular-tips section.
     */
    HttpResponseHandler tipsResponseHandler = new BasicHttpResponseHandler(new Handler()) {
        @Override
        public void onSucceed(HttpResponseResult result, Object ob) {
            if (ob instanceof List) {
                List<MessageData> messages = (List<MessageData>) ob;
                tips.clear();
                tips.addAll(messages);
                if (messages != null && messages.size() > 0) {
                    popularTipLayout.setVisibility(View.VISIBLE);
                    tipRecyclerAdapter.notifyDataSetChanged();
                } else {
                    popularTipLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFinish(HttpResponseResult result, Object ob) {
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Asks for two tips; brand shops get related tips with a random seed, so each load may pick
     * different ones, and also load the owner's tips into the brand section.
     */
    private void getTipList() {
        if (shop == null) {
            return;
        }

        isEnd = false;
        Map<String, String> params = new HashMap<>();
        params.put("n", "2");
        params.put("alt", "json");
        Random random = new Random();

        // Math.abs keeps the seed non-negative except for Integer.MIN_VALUE, which has no positive
        // counterpart and stays negative.
        int which = Math.abs(random.nextInt());
        if (shop.isBrand()) {
            params.put("k", "rp");
            params.put("rs", "" + which);
            TipsService.getInstance().getTipListAboutShop(shop.getId(), params, tipsResponseHandler);
            getCreatedTipList();
        } else {
            long peopleSN = 0;
            try {
                peopleSN = Integer.parseInt(shop.getOwnerExtUserId());
            } catch (NumberFormatException e) {
            }
            params.put("o", "d");
            params.put("flmt", "mp");
            params.put("k", "p");
            TipsService.getInstance().getUserCreatedTipList(peopleSN, params, tipsResponseHandler);
        }
    }

    /**
     * Fills the brand section with the owner's two newest tips; it returns without a request when
     * the owner id is not numeric.
     */
    private void getCreatedTipList() {
        Map map = new HashMap();
        map.put("n", String.valueOf(2));
        map.put("o", "d");
        long ownerId;
        try {
            ownerId = Long.parseLong(shop.getOwnerExtUserId());
        } catch (NumberFormatException e) {
            return;
        }
        TipsService.getInstance().getUserCreatedTipList(ownerId, map, new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object ob) {
                if (ob instanceof List) {
                    List<MessageData> messages = (List<MessageData>) ob;
                    brandTips.clear();
                    brandTips.addAll(messages);
                    if (messages != null && messages.size() > 0) {
                        brandTipLayout.setVisibility(View.VISIBLE);
                        brandTipRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        brandTipLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object ob) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_title_left:
                // Only callers tagged "top store" receive the possibly changed follower count on
                // the way back.
                if ("top store".equals(fromType) && shop != null) {
                    setResult(RESULT_OK, new Intent().putExtra("followerNum", shop.getFollowerCount()));
                }
                finish();
                break;
            case R.id.more_products:
                if (shop != null) {
                    Intent intent = new Intent(this, MostPopularActivity.class);
                    // Source 1 and source 2 open the same screen for products and for tips
                    // respectively.
                    intent.putExtra(Constants.INTENT_OTHER_SHOP, isOthersShop);
                    intent.putExtra(Constants.INTENT_SHOP, shop);
                    intent.putExtra("source", 1);
                    startActivity(intent);
                }
                break;
            case R.id.more_tip:
                Intent intent2 = new Intent(this, MostPopularActivity.class);
                intent2.putExtra(Constants.INTENT_OTHER_SHOP, isOthersShop);
                intent2.putExtra(Constants.INTENT_SHOP, shop);
                intent2.putExtra("source", 2);
                startActivity(intent2);
                break;
            case R.id.comment_title_right:
                if (shop != null) {
                    Intent intent = new Intent(this, ShopShareActivity.class);
                    intent.putExtra(Constants.INTENT_SHOP_ID, shopId);
                    intent.putExtra(Constants.INTENT_SHOP, shop);
                    startActivity(intent);
                }
                break;
            case R.id.see_all_reviews:
            case R.id.rating_star_layout:
                // Guests are stopped by the login check before any review screen opens.
                if (MuselyHelper.loginIntercept(getContext(), view)) {
                    return;
                }
                if (shop != null) {
                    // With existing reviews the review list opens; otherwise the write-review
                    // screen opens for a shop review.
                    if (shop.getShopCommentCount() > 0) {
                        Intent intent;
                        intent = new Intent(this, CustomerReviewsActivity.class);
                        intent.putExtra(Constants.INTENT_SHOP, shop);
                        startActivityForResult(intent, 1000);
                    } else {
                        Intent intent;
                        intent = new Intent(getActivity(), ViewYourReviewActivity.class);
                        intent.putExtra(Constants.INTENT_TITLE_TEXT, getString(R.string.write_a_review));
                        intent.putExtra(Constants.INTENT_SHOP, shop);
                        intent.putExtra("isProductReview", false);
                        startActivityForResult(intent, 1);
                    }

                }
                break;

            case R.id.shop_profile_image_layout:
            case R.id.desc_layout:
            case R.id.shop_info:
                if (shop != null) {
                    Intent intent = new Intent(getContext(), ShopInfoActivity.class);
                    intent.putExtra(Constants.INTENT_SHOP, shop);
                    intent.putExtra(Constants.INTENT_LAUNCH_TYPE, isMine);
                    // The result of this request code is handled in onActivityResult to pick up
                    // follow changes made on the info screen.
                    startActivityForResult(intent, Constants.FOLLOW_THIS_STORE);
                }
                break;
            case R.id.question_button:
                // Opens a shop-type chat addressed to the owner's external id, after the login
                // check.
                if (MuselyHelper.loginIntercept(getContext(), view, "To contact this brand")) {
                    return;
                }
                if (shop != null) {
                    Intent intent = new Intent(getContext(), ChannelChatActivity.class);
                    intent.putExtra(Constants.INTENT_TITLE_TEXT, shop.getName());
                    intent.putExtra(Constants.INTENT_USER_ID, shop.getOwnerExtUserId());
                    intent.putExtra(Constants.TYPE, "s");
                    startActivity(intent);
                }
                break;
            case R.id.follow_store:
                if (MuselyHelper.loginIntercept(getContext(), view)) {
                    return;
                }
                if (shop != null) {
                    // The follow state is flipped locally right after the request is sent;
                    // onFailed restores it only if it still shows the optimistic value.
                    if (shop.isFollowed()) {
                        MPUserService.getInstance().unfollowShop(shopId, new BasicHttpResponseHandler(new Handler()) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object ob) {

                            }

                            @Override
                            public void onFailed(HttpResponseResult result) {
                                if (!shop.isFollowed()) {
                                    setFollowed(true);
                                }
                            }
                        });
                        setFollowed(false);
                    } else {
                        guidePreferences = getSharedPreferences("TRUSPER_GUIDE", MODE_PRIVATE);
                        // The saved-stores hint appears on the first follow only, the flag is
                        // stored before showing it, and the handler dismisses it after 5000 ms.
                        if (!guidePreferences.getBoolean("showSaveStore", false)) {
                            guidePreferences.edit().putBoolean("showSaveStore", true).apply();
                            simplePopupWindow = new SimplePopupWindow(getContext());
                            simplePopupWindow.setContentText(Html.fromHtml(getString(R.string.saved_stores_can_be_found_under_profile_tab)));
                            simplePopupWindow.setPopupWidth(TrusperUtils.dip2px(getContext(), 170));
                            simplePopupWindow.setTriangleXOff(TrusperUtils.dip2px(getContext(), 10));
                            simplePopupWindow.setAboveMode(false);
                            simplePopupWindow.showPopupAtLocation(followStoreView, TrusperUtils.dip2px(getContext(), 10), TrusperUtils.dip2px(getContext(), -16));
                            handler.sendEmptyMessageDelayed(0, 5000);
                        }
                        MPUserService.getInstance().followShop(shopId, new BasicHttpResponseHandler(new Handler()) {
                            @Override
                            public void onSucceed(HttpResponseResult result, Object ob) {

                            }

                            @Override
                            public void onFailed(HttpResponseResult result) {
                                if (shop.isFollowed()) {
                                    setFollowed(false);
                                }
                            }
                        });
                        setFollowed(true);
                    }
                }
                break;
            case R.id.more_brand_tip:
                if (shop != null) {
                    long id = Long.parseLong(shop.getOwnerExtUserId());
                    long uid = TrusperUtils.getUserInfo(getContext()).getId();
                    // Visitors open the owner's public profile, while the owner opens their own.
                    if (id != uid) {
                        startActivity(new Intent(getContext(), MarketPlaceOtherProfileActivity.class).putExtra(Constants.INTENT_USER_ID, Long.parseLong(shop.getOwnerExtUserId())));
                    } else {
                        IntentManager.User.viewMyProfile(getContext());
                    }
                }
                break;
            case R.id.manage_my_store:
                IntentManager.SellerApp.open(getContext());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the shop-info screen are applied; a missing follower count keeps the
        // current one.
        if (resultCode == RESULT_OK && requestCode == Constants.FOLLOW_THIS_STORE) {
            boolean follow = data.getBooleanExtra("follow_this", false);
            int followNum = data.getIntExtra("follow_num", shop.getFollowerCount());
            shop.setFollowerCount(followNum);
            shop.setFollowed(follow);
            updateFollowState();
        }
    }

    /**
     * Receives the delayed message sent after the hint is shown and dismisses the hint only if it
     * is still open.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(null != simplePopupWindow && simplePopupWindow.isShowing()){
                simplePopupWindow.dismiss();
            }
        }
    };

    /**
     * Keyword search within this shop, promoted products first, 20 per page; results use the grid
     * handler, so page 0 replaces the grid and later pages append.
     */
    public void search(String key) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", key);
        params.put("promotedFirst", "1");
        params.put("shopId", shopId);
        // The spinner is shown only for the first page; later pages send their index instead.
        if (page >= 1) {
            params.put("page", String.valueOf(page));
        } else {
            swipeRefreshLayout.setRefreshing(true);
        }
        params.put("size", String.valueOf(20));
        ProductService.getInstance().searchProduct(params, sortProductResponseHandler);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Called by the filter bar: the new choice fully replaces the old parameters and the grid
     * reloads from page 0.
     */
    @Override
    public void getProductList(final Map<String, String> params) {
        page = 0;
        filterSortParams.clear();
        filterSortParams.putAll(params);
        getSortProductList();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }
}
