/*
 * Loads the brand shops once, when the data is set up, and shows each one's name, description and
 * picture in a plain list; tapping a row opens the shop profile with that shop's id. params builds
 * the query, which is turned into a url parameter string and sent through the shop service. Each
 * successful answer replaces the list and shows the empty label when nothing came back.
 */
package com.syvemex.truspertips.fragment;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ShopService;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "see more" of the shop home's brand sections (ShopTabAdapter): the brands in the section's
 * order ("sortKey": newest or best selling), under the "title" argument; a tap opens the brand's
 * store page.
 */
public class FilterSortShopFragment extends BasicFragment {

    /**
     * Backs the array adapter and the click handler, which both read it by the same positions;
     * only onSucceed changes it.
     */
    protected final List<Shop> shops = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<Shop> adapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_shop_product_list;
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        emptyView.setText(R.string.shop_no_brands);
        // Resource id 0 is never inflated, because getView always builds the row from its own
        // layout instead of the adapter's default view.
        adapter = new ArrayAdapter<Shop>(getContext(), 0, shops) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given and inflates a new one otherwise.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_shop_product_row, parent, false);
                Shop shop = shops.get(position);
                ((TextView) row.findViewById(R.id.name)).setText(shop.getName());
                ((TextView) row.findViewById(R.id.desc)).setText(shop.getDescription());
                if (!TextUtils.isEmpty(shop.getImgUrl())) {
                    TaImageLoader.load2(getContext(), shop.getImgUrl(), (ImageView) row.findViewById(R.id.image));
                }
                return row;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setTitle(getArguments() == null ? null : getArguments().getString(Constants.INTENT_TITLE_TEXT));
        ShopService.getInstance().getShopList(TrusperUtils.generateUrlParamFromMap(params(), null),
                new BasicHttpResponseHandler(new Handler()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        // Cleared before the type check, so an answer that is not a list empties
                        // the page. E.g. an empty or non-list answer shows the no-brands text, and
                        // three brands hide it.
                        shops.clear();
                        if (data instanceof List) {
                            shops.addAll((List<Shop>) data);
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /** The shop list's query: the brands in the caller's order. */
    protected Map<String, String> params() {
        Map<String, String> map = new HashMap<>();
        // A fixed query of size=50, brandsOnly=1 and nocache=1, plus sort only when the sortKey
        // argument is non-empty; e.g. sortKey "x" adds sort=x.
        map.put("size", String.valueOf(50));
        map.put("brandsOnly", "1");
        map.put("nocache", "1");
        String sortKey = getArguments() == null ? null : getArguments().getString("sortKey");
        if (!TextUtils.isEmpty(sortKey)) {
            map.put("sort", sortKey);
        }
        return map;
    }

    @Override
    protected void setEvent() {
        // The list has no header, so the tapped position is the adapter index into shops.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(getContext(), ShopProfileActivity.class).putExtra(Constants.INTENT_SHOP_ID, shops.get(position).getId())));
    }
}
