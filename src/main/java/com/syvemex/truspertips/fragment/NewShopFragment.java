/*
 * Builds a shop feed tab as one two-column grid whose rows are Stub entries, each either a
 * full-width section or a single product cell. The data list is shared with ShopTabAdapter, so
 * every change to it is followed by an adapter notify call. initView seeds the section stubs and
 * sorts them by weight, and initData fires independent network requests that fill each stub's
 * object and then redraw, insert or remove that section. Pull-to-refresh reruns initData.
 * Load-more pages in further favorite products, and popularProductPage tracks the next page to
 * fetch.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShoppingCartActivity;
import com.syvemex.truspertips.activity.search.SearchProductStoreTipActivity;
import com.syvemex.truspertips.adpater.marketplace.ShopTabAdapter;
import com.syvemex.truspertips.adpater.marketplace.ShopTabAdapter.ItemType;
import com.syvemex.truspertips.adpater.marketplace.ShopTabAdapter.ShopBrandsViewHolder;
import com.syvemex.truspertips.adpater.marketplace.ShopTabAdapter.ShopProductsViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.CartService;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.business.ThemeService;
import com.syvemex.truspertips.listener.ScrollListener;
import com.syvemex.truspertips.model.MPCategory;
import com.syvemex.truspertips.model.Stub;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.HttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.widget.BadgeView;
import com.syvemex.truspertips.widget.popupWindows.OutOfStockPopupWindow;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewShopFragment extends BasicFragment implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    /**
     * Backing list handed by reference to ShopTabAdapter; holds the section stubs plus one stub
     * per favorite product, so any add, remove or sort here must be paired with a notify call on
     * the adapter.
     */
    private List<Stub> data = new ArrayList<>();

    private View view;
    private ShopTabAdapter shopTabAdapter;
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    /**
     * Created when the fragment object is constructed, so it binds to that thread's looper; most
     * request handlers below deliver their callbacks through it.
     */
    private Handler mHandler = new Handler();
    private ImageButton rightBtn;
    private View inputEditButton;
    private BadgeView badgeView;
    /**
     * Next page of favorite products to request; 0 means the first page, for which no page
     * parameter is sent.
     */
    private int popularProductPage = 0;
    /**
     * Receives fling directions and scroll-state changes from initViewEvent; every use is
     * null-checked, so it may be left unset.
     */
    private ScrollListener scrollListener;


    /**
     * Each section is a single Stub tagged with an ItemType ordinal; requests later store the
     * fetched content in its object (and, for themes, obj1) field.
     */
    private Stub shopBannerStub = new Stub(ItemType.TYPE_SHOP_BANNER.ordinal());
    private Stub bestSellerStub = new Stub(ItemType.TYPE_BEST_SELLER.ordinal());
    private Stub freeShippingStub = new Stub(ItemType.TYPE_FREE_SHIPPING.ordinal());
    /**
     * A second, distinct stub of the same free-shipping type, so the section can appear twice in
     * the feed.
     */
    private Stub freeShippingStub2 = new Stub(ItemType.TYPE_FREE_SHIPPING.ordinal());
    private Stub shopByCategory = new Stub(ItemType.TYPE_SHOP_BY_CATEGORY.ordinal());
    private Stub editorPicksStub = new Stub(ItemType.TYPE_EDITOR_PICKS.ordinal());
    private Stub themeStub = new Stub(ItemType.TYPE_THEME.ordinal());
    private Stub newBrandsStub = new Stub(ItemType.TYPE_NEW_BRANDS.ordinal());
    private Stub popularBrandsStub = new Stub(ItemType.TYPE_POPULAR_BRANDS.ordinal());
    private Stub getItBeforeGoneStub = new Stub(ItemType.TYPE_GET_IT_BEFORE_GONE.ordinal());

    private Stub muselyFavoritesTitleStub = new Stub(ItemType.TYPE_TITLE.ordinal());


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViewEvent runs right after inflation and dereferences pullLoadMoreRecyclerView,
        // which is assigned only in initView.
        view = inflater.inflate(R.layout.fragment_new_shop, container, false);
        initViewEvent();
        return view;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs a feed view for page 0 each time the tab becomes visible; onLoadMore logs the
            // later pages.
            final Map<String, String> map = new HashMap<>();
            map.put("List", "Product");
            map.put("Current Page", String.valueOf(0));
            GlobalAnalytics.getInstance().log("VIEW_SHOP_FEED", map);
        }
    }

    @Override
    protected void initView() {
        inputEditButton = view.findViewById(R.id.input_edit_button);
        rightBtn = view.findViewById(R.id.comment_title_right);
        // Badge is attached to the cart button and hidden while it has no text; onStart sets its
        // count.
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(rightBtn);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBackgroundResource(R.drawable.round_coral_badge_bg);
        badgeView.setTextSize(10);
        badgeView.setBadgeMargin(0, 3, 3, 0);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setHideOnNull(true);

        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycler);
        // Two columns: span size 2 makes a row full width, and span size 1 puts two products side
        // by side.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        pullLoadMoreRecyclerView.getRecyclerView().setLayoutManager(layoutManager);
        int padding = TrusperUtils.dip2px(getContext(), 1.2f);
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration(padding
                , getResources().getColor(R.color.light_gray));
        decoration.setHideBoundarySpace(false);
        pullLoadMoreRecyclerView.getRecyclerView().setHasFixedSize(true);
        pullLoadMoreRecyclerView.getRecyclerView().addItemDecoration(decoration);
        // Load-more stays off until the first favorites page reports a full page of 20.
        pullLoadMoreRecyclerView.setHasMore(false);
        pullLoadMoreRecyclerView.getRecyclerView().setItemAnimator(null);
        shopTabAdapter = new ShopTabAdapter(getContext(), data);
        pullLoadMoreRecyclerView.setAdapter(shopTabAdapter);

        // All sections start present even before their content loads; the banner, editor picks and
        // brand sections may later be removed by initData or their request callbacks.
        data.add(shopBannerStub);
        data.add(bestSellerStub);
        data.add(shopByCategory);
        data.add(freeShippingStub);
        data.add(editorPicksStub);
        data.add(themeStub);
        data.add(newBrandsStub);
        data.add(getItBeforeGoneStub);
        data.add(popularBrandsStub);
        data.add(freeShippingStub2);
        data.add(muselyFavoritesTitleStub);

        // Orders sections by ascending weight; Collections.sort is stable, so stubs with equal
        // weight keep the insertion order above.
        Collections.sort(data, comparator);

        // Section items span the full width; product items take one column
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // Favorite product stubs are absent from this list, so they fall through to a
                    // span of 1.
                    if (data.get(position).type == ItemType.TYPE_SHOP_BANNER.ordinal()
                            || data.get(position).type == ItemType.TYPE_BEST_SELLER.ordinal()
                            || data.get(position).type == ItemType.TYPE_FREE_SHIPPING.ordinal()
                            || data.get(position).type == ItemType.TYPE_SHOP_BY_CATEGORY.ordinal()
                            || data.get(position).type == ItemType.TYPE_EDITOR_PICKS.ordinal()
                            || data.get(position).type == ItemType.TYPE_THEME.ordinal()
                            || data.get(position).type == ItemType.TYPE_NEW_BRANDS.ordinal()
                            || data.get(position).type == ItemType.TYPE_POPULAR_BRANDS.ordinal()
                            || data.get(position).type == ItemType.TYPE_TITLE.ordinal()
                            || data.get(position).type == ItemType.TYPE_GET_IT_BEFORE_GONE.ordinal())
                        return 2;
                } catch (Exception e) {
                    // An index outside data, or any other failure, falls back to a single column
                    // instead of throwing during layout.
                    return 1;
                }
                return 1;
            }
        });
    }


    @Override
    protected void initViewEvent() {
        // pullLoadMoreRecyclerView must already be assigned by initView at this point, since the
        // lines below use it.
        super.initViewEvent();
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A positive velocityY is a downward fling and reports -2; a negative one beyond
                // -100 reports -1. Slower flings report nothing.
                if (velocityY > 100) {
                    if (scrollListener != null)
                        scrollListener.move(-2);
                } else if (velocityY < -100) {
                    if (scrollListener != null)
                        scrollListener.move(-1);
                }
                // Returning false leaves the fling for the RecyclerView to handle as normal
                // scrolling.
                return false;
            }
        });

        pullLoadMoreRecyclerView.getRecyclerView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Feeds every touch to the gesture detector and returns its result, so only events
                // the detector reports as handled are withheld from the RecyclerView.
                return detector.onTouchEvent(motionEvent);
            }
        });
        pullLoadMoreRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Forwards RecyclerView scroll states (idle, dragging, settling) so the listener
                // can update its floating view.
                if (scrollListener != null)
                    scrollListener.floatViewStatus(newState);
            }
        });

    }

    @Override
    protected void initData() {
        List imageList = AppConfigHelper.getShopFeedBannerImages();
        // The banner is shown only with at least one image. It is re-inserted at index 0 if an
        // earlier refresh removed it; a null or empty list removes it.
        if (imageList != null && imageList.size() > 0) {
            shopBannerStub.object = imageList;
            if (!data.contains(shopBannerStub))
                data.add(0, shopBannerStub);
        } else {
            data.remove(shopBannerStub);
        }

        List<MPCategory> mpCategories = MuselyHelper.getFeaturedMPCategoryList(getContext());
        // Stored without a notify; the adapter picks it up on the next redraw of that row.
        shopByCategory.object = mpCategories;

        // Resetting to 0 makes the favorites request below fetch the first page again and replace
        // the favorites already in the feed.
        popularProductPage = 0;
        // The requests run independently and their callbacks may arrive in any order, each
        // updating only its own stub.
        getThemeList();
        getEditorPicks();
        getShopListOfNewBrands();
        getShopListOfPopularBrands();
        getProductListBeforeGone();
        getProductListBestSellers();
        getProductListInMuselyFavorite();
        // Shows the refresh indicator; the onFinish handlers of the favorites, theme and
        // editor-picks requests end it.
        pullLoadMoreRecyclerView.setRefreshing(true);
    }

    public void scrollToTop() {
        // Does nothing if the fragment is detached, the view is not yet built, or the list has no
        // children.
        if (isAdded() && null != pullLoadMoreRecyclerView && pullLoadMoreRecyclerView.getChildCount() > 0) {
            pullLoadMoreRecyclerView.getRecyclerView().setFocusableInTouchMode(false);
            pullLoadMoreRecyclerView.getRecyclerView().requestFocus();
            pullLoadMoreRecyclerView.scrollToTop();
        }
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_title_right:
                Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
                // The cart screen is told it was opened from this tab through these two extras.
                intent.putExtra("from", "Shop Tab");
                intent.putExtra("isShopTab", true);
                getActivity().startActivity(intent);
                break;
            case R.id.input_edit_button:
                Intent intent2 = new Intent(getActivity(), SearchProductStoreTipActivity.class);
                // Index 0 is passed to the search screen as its starting index.
                intent2.putExtra(Constants.INTENT_INDEX, 0);
                getActivity().startActivity(intent2);
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Re-fetches the cart count on every start, so the badge reflects changes made on other
        // screens.
        CartService.getInstance().getCartCount(new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // A result that is not an Integer leaves the badge as it was. A count of 1 or more
                // shows the number, and 0 or a negative count hides the badge.
                if (data instanceof Integer) {
                    int count = (int) data;
                    if (count >= 1) {
                        badgeView.setText(String.valueOf(count));
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void setEvent() {
        // Both buttons route to onClick, which picks the target screen by view id.
        rightBtn.setOnClickListener(this);
        inputEditButton.setOnClickListener(this);
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
    }


    public void getProductListBestSellers() {
        Map<String, String> map = new HashMap<>();
        // Requests one item more than ShopProductsViewHolder.MAX_COUNTS; with MAX_COUNTS of 6 the
        // query asks for 7 products.
        map.put("size", String.valueOf(ShopProductsViewHolder.MAX_COUNTS + 1));
        map.put("sort", getString((R.string.sort_popular_desc)));
        String param = TrusperUtils.generateUrlParamFromMap(map, null);
        // A result that is not a List, or a failed request, leaves the previous best-seller
        // content in place.
        ProductService.getInstance().getProductList(param, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<Product> products = (List<Product>) data;
                    bestSellerStub.object = products;
                    shopTabAdapter.notifyItemChanged(bestSellerStub);
                }
            }
        });
    }

    public void getProductListBeforeGone() {
        Map<String, String> map = new HashMap<>();
        // Same query shape as the best sellers, differing only in the sort key.
        map.put("size", String.valueOf(ShopProductsViewHolder.MAX_COUNTS + 1));
        map.put("sort", getString((R.string.sort_get_it_before_gone)));
        String param = TrusperUtils.generateUrlParamFromMap(map, null);
        ProductService.getInstance().getProductList(param, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<Product> products = (List<Product>) data;
                    getItBeforeGoneStub.object = products;
                    shopTabAdapter.notifyItemChanged(getItBeforeGoneStub);
                }
            }
        });
    }


    public void getProductListInMuselyFavorite() {
        Map<String, String> map = new HashMap<>();

        // Page 0 is sent without a page parameter; for example, after two full pages
        // popularProductPage is 2 and "page=2" is sent.
        if (popularProductPage != 0) {
            map.put("page", "" + popularProductPage);
        }
        map.put("size", "20");
        map.put("sort", getString((R.string.sort_musely_favorites)));
        // Uses the Retrofit-style API factory instead of ProductService, so the query map is
        // passed directly, not as a URL string.
        ApiFactory.getTeashopApi(ProductApiService.class).getProductList(
                map).enqueue(new HttpResultResponseCallback() {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<Product> products = (List<Product>) data;

                    // The first page replaces any favorites already in the feed.
                    if (popularProductPage == 0) {
                        // Walks backwards so that removing an entry never shifts an index still to
                        // be visited. The page check uses popularProductPage as it stands when the
                        // response arrives.
                        for (int i = NewShopFragment.this.data.size() - 1; i >= 0; i--) {
                            if (NewShopFragment.this.data.get(i).type == ItemType.TYPE_MUSELY_FAVORITES.ordinal()) {
                                NewShopFragment.this.data.remove(i);
                            }
                        }
                    }

                    if (products != null && products.size() > 0) {
                        for (Product product : products) {
                            // Each product becomes its own stub appended to the end of data,
                            // unsorted, where it takes one grid column.
                            Stub stub = new Stub(ItemType.TYPE_MUSELY_FAVORITES.ordinal());
                            stub.object = product;
                            NewShopFragment.this.data.add(stub);
                        }
                        // The page advances only when products arrived, so an empty response
                        // retries the same page next time.
                        popularProductPage += 1;
                        // A short page ends paging: 20 products turn load-more on, while a
                        // following page of 7 advances the page counter but turns it off.
                        if (products.size() < 20) {
                            pullLoadMoreRecyclerView.setHasMore(false);
                        } else {
                            pullLoadMoreRecyclerView.setHasMore(true);
                        }
                    } else {
                        pullLoadMoreRecyclerView.setHasMore(false);
                    }
                    shopTabAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                super.onFinish(result, data);
                // Runs whether the request succeeded or failed, ending the refresh or load-more
                // indicator.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });


    }


    private void getThemeList() {
        // The winner theme goes into themeStub.obj1 while the full theme list goes into
        // themeStub.object, so the two requests fill different fields of the same stub.
        getWinnerThemeDetail();
        ThemeService.getInstance().getAllThemes(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onFinish(HttpResponseResult result, Object responseString) {
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    themeStub.object = (List<ThemeData>) data;
                    shopTabAdapter.notifyItemChanged(themeStub);
                }
            }
        });
    }

    private void getEditorPicks() {
        ThemeService.getInstance().getEditorPicks(new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onFinish(HttpResponseResult result, Object responseString) {
                // Reads the list that onSucceed stored, so this logic relies on onSucceed running
                // before onFinish. After a failed request the previous picks remain in object and
                // stay shown.
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                int index = data.indexOf(editorPicksStub);
                if (editorPicksStub.object instanceof List && ((List) editorPicksStub.object).size() > 0) {
                    if (index >= 0) {
                        shopTabAdapter.notifyItemChanged(index);
                    } else {
                        // When absent, picks are inserted at the theme section's position, placing
                        // them just before it; with no theme stub in data they are not added.
                        int themeIndex = data.indexOf(themeStub);
                        if (themeIndex >= 0 && themeIndex < data.size()) {
                            data.add(themeIndex, editorPicksStub);
                            shopTabAdapter.notifyItemInserted(themeIndex);
                        }
                    }
                } else {
                    // An empty or missing list removes the section, but only if it is currently in
                    // data.
                    if (index >= 0) {
                        data.remove(editorPicksStub);
                        shopTabAdapter.notifyItemRemoved(index);
                    }
                }
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    // Only stores the result; the list edits happen in onFinish so that failures
                    // also go through that path.
                    editorPicksStub.object = (List<ThemeData>) data;
                }
            }
        });
    }

    private void getWinnerThemeDetail() {
        String id = AppConfigHelper.getWinnerAnnouncementThemeId();
        // Without a configured theme id, the winner is cleared and the theme row redrawn without
        // it.
        if (!TextUtils.isEmpty(id)) {
            ThemeService.getInstance().getThemeData(id, new BasicHttpResponseHandler(mHandler) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    if (data instanceof ThemeData) {
                        themeStub.obj1 = (ThemeData) data;
                        shopTabAdapter.notifyItemChanged(themeStub);
                    }
                }
            });
        } else {
            themeStub.obj1 = null;
            shopTabAdapter.notifyItemChanged(themeStub);
        }
    }


    public void getShopListOfNewBrands() {
        Map<String, String> map = new HashMap<>();
        // Requests one more than ShopBrandsViewHolder.MAX_COUNTS brand entries; nocache set to 1
        // accompanies every request.
        map.put("size", String.valueOf(ShopBrandsViewHolder.MAX_COUNTS + 1));
        map.put("brandsOnly", "1");
        map.put("nocache", "1");
        map.put("sort", getString(R.string.sort_new_brands));

        String param = TrusperUtils.generateUrlParamFromMap(map, null);
        ShopService.getInstance().getShopList(param, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<Product> products = (List<Product>) data;
                    // A non-empty result adds the section back if it is absent. An empty result or
                    // a failure removes it, while a non-List result changes nothing.
                    if (products.size() > 0) {
                        newBrandsStub.object = products;
                        checkAdd(newBrandsStub);
                    } else {
                        shopTabAdapter.removeAndNotify(newBrandsStub);
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result) {
                shopTabAdapter.removeAndNotify(newBrandsStub);
            }
        });
    }


    public void getShopListOfPopularBrands() {
        Map<String, String> map = new HashMap<>();
        // Same query as the new brands, differing only in the sort key.
        map.put("size", String.valueOf(ShopBrandsViewHolder.MAX_COUNTS + 1));
        map.put("brandsOnly", "1");
        map.put("nocache", "1");
        map.put("sort", getString(R.string.sort_popular_brands));

        String param = TrusperUtils.generateUrlParamFromMap(map, null);
        ShopService.getInstance().getShopList(param, new BasicHttpResponseHandler(mHandler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                if (data instanceof List) {
                    List<Product> products = (List<Product>) data;
                    if (products.size() > 0) {
                        popularBrandsStub.object = products;
                        checkAdd(popularBrandsStub);
                    } else {
                        shopTabAdapter.removeAndNotify(popularBrandsStub);
                    }
                }
            }

            @Override
            public void onFailed(HttpResponseResult result) {
                shopTabAdapter.removeAndNotify(popularBrandsStub);
            }
        });
    }


    public void checkAdd(Stub stub) {
        // Only adds a stub that is not already present, then re-sorts by weight. Because the sort
        // can move every row, the whole adapter is refreshed, not a single item.
        if (null != stub && !data.contains(stub)) {
            data.add(stub);
            Collections.sort(data, comparator);
            shopTabAdapter.notifyDataSetChanged();
        }
    }

    public void showOutOfStockPopWindows() {
        // The popup is shown only while the cart button is visible, since it is anchored to that
        // button.
        if (rightBtn != null && rightBtn.getVisibility() == View.VISIBLE) {
            OutOfStockPopupWindow outOfStockPopWindows = new OutOfStockPopupWindow(getContext());
            outOfStockPopWindows.showDialog(rightBtn);
        }
    }

    private Comparator<Stub> comparator = new Comparator<Stub>() {
        @Override
        public int compare(Stub stub, Stub stub1) {
            // Orders stubs by ascending weight using the sign of the difference, which is cast to
            // int.
            return (int) (stub.weight - stub1.weight);
        }
    };


    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads every section and resets favorites paging to the first page.
        initData();
    }

    @Override
    public void onLoadMore() {
        final Map<String, String> map = new HashMap<>();
        map.put("List", "Product");
        // Logs the page about to be fetched: after the first page has loaded, popularProductPage
        // is 1.
        map.put("Current Page", String.valueOf(popularProductPage));
        GlobalAnalytics.getInstance().log("VIEW_SHOP_FEED", map);
        getProductListInMuselyFavorite();
    }
}
