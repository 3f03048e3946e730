/*
 * Lists one store's popular products or tips from the shop in the intent; "source" 2 means tips
 * and any other value means products. initData picks one of two loaders: a Retrofit products call
 * or a TipsService tips request. Both hand their result to show, which replaces the shared items
 * list and refreshes the adapter. The row renderer and the click listener both index that same
 * list, choosing product or tip handling by each item's runtime type.
 */
package com.syvemex.truspertips.activity.mp;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.api.result.MarketPlaceHttpResponseResult;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.fragment.NewArrivalsListFragment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * A store's most popular products ("source" 1) or tips ("source" 2), the "more" links of
 * ShopProfileActivity (Constants.INTENT_SHOP). A tap opens the product or the tip.
 */
public class MostPopularActivity extends BasicActivity {

    /**
     * Holds a mix of Product and MessageData; every item that is not a Product is treated as a tip
     * by the rows and by the click listener.
     */
    private final List<Object> items = new ArrayList<>();
    private Shop shop;
    private int source;
    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<Object> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        // Resource id 0 is passed because getView inflates or delegates every row itself and never
        // uses the ArrayAdapter's default layout.
        adapter = new ArrayAdapter<Object>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object item = items.get(position);
                if (item instanceof Product) {
                    // Product rows use the new-arrivals row builder, so both screens draw products
                    // the same way.
                    return NewArrivalsListFragment.productRow(getContext(), convertView, parent, (Product) item);
                }
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_shop_product_row, parent, false);
                MessageData tip = (MessageData) item;
                ((TextView) row.findViewById(R.id.name)).setText(tip.getTitle());
                ((TextView) row.findViewById(R.id.desc)).setText(tip.getDescription());
                // The thumbnail is only loaded when the tip has a URL; otherwise the row's image
                // view is left as it is.
                if (!TextUtils.isEmpty(tip.getThumbnailImageUrl())) {
                    TaImageLoader.load2(getContext(), tip.getThumbnailImageUrl(), (ImageView) row.findViewById(R.id.image));
                }
                return row;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        shop = (Shop) getIntent().getSerializableExtra(Constants.INTENT_SHOP);
        // A missing "source" defaults to 1, the products list.
        source = getIntent().getIntExtra("source", 1);
        // Without a shop there is no id to query, so the page closes before any request is made.
        if (shop == null) {
            LogUtils.d(TAG, "no shop");
            finish();
            return;
        }
        if (title != null) {
            title.setText(source == 2 ? R.string.shop_most_popular_tips : R.string.shop_most_popular_products);
        }
        if (source == 2) {
            emptyView.setText(R.string.shop_no_tips);
            loadTips();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("includePromoted", "1");
            params.put("size", "50");
            // Requests up to 50 products, including promoted ones, sorted by popularity from
            // highest to lowest.
            params.put("sort", "POPULAR,DESC");
            loadProducts(ApiFactory.getTeashopApi(ProductApiService.class).getProductListInShop(shop.getId(), params));
        }
    }

    @Override
    protected void setEvent() {
        OnTipItemClickListener tipClickListener = new OnTipItemClickListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = items.get(position);
            if (item instanceof Product) {
                IntentManager.Product.openProductDetails(getContext(), 0, ((Product) item).getId(), null);
            } else {
                // Anything that is not a Product goes to the shared tip click handler, which
                // receives the item itself.
                tipClickListener.onItemClick(item, view, position, id);
            }
        });
    }

    /**
     * Takes the call ready-made, so a caller may pass any products call whose successful result is
     * a list.
     */
    protected void loadProducts(Call<MarketPlaceHttpResponseResult> call) {
        call.enqueue(new BasicHttpResultResponseCallback(this) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object obj) {
                        show(obj);
                    }
                });
    }

    /** A brand store's tips are the tips about it; a promoter store's are its owner's own tips. */
    private void loadTips() {
        Map<String, String> params = new HashMap<>();
        // Requests up to 20 tips in JSON.
        params.put("n", "20");
        params.put("alt", "json");
        BasicHttpResponseHandler handler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object ob) {
                show(ob);
            }
        };
        if (shop.isBrand()) {
            TipsService.getInstance().getTipListAboutShop(shop.getId(), params, handler);
        } else {
            long peopleSN = 0;
            try {
                // The owner id comes as a string; if it is not numeric, peopleSN stays 0 and the
                // request is made for user 0.
                peopleSN = Long.parseLong(shop.getOwnerExtUserId());
            } catch (NumberFormatException e) {
            }
            // These extra parameters narrow the user's tip list for a promoter store; they are
            // sent only in this branch.
            params.put("o", "d");
            params.put("flmt", "mp");
            params.put("k", "p");
            TipsService.getInstance().getUserCreatedTipList(peopleSN, params, handler);
        }
    }

    /**
     * Replaces the rows rather than appending. A result that is not a List empties the page and
     * shows the empty view, which the layout holds for that case.
     */
    private void show(Object list) {
        items.clear();
        if (list instanceof List) {
            items.addAll((List<?>) list);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
