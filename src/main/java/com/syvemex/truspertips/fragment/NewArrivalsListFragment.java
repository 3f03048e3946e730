/*
 * Lists products in a ListView through an inline BaseAdapter over the shared products list, with
 * an empty-state text. initData sets the title and calls loadProducts. Subclasses override
 * loadProducts to change the request and reuse productsCallback to fill the list. productRow is
 * public and static and takes its own Context, so building a row needs no instance of this
 * fragment.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * New Arrivals page, the "see more" of the shop home's New Arrivals strip: the newest products,
 * each opening its product page. The title is the "title" argument.
 */
public class NewArrivalsListFragment extends BasicFragment {

    /**
     * Protected so subclasses can read it; the adapter and the click handler both index into it by
     * position.
     */
    protected final List<Product> products = new ArrayList<>();
    protected ListView listView;
    private TextView emptyView;
    private BaseAdapter adapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_shop_product_list;
    }

    @Override
    protected void initView() {
        listView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public Object getItem(int position) {
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are simply the positions, so they are not stable.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passes convertView on so productRow can reuse a recycled row; the name and price
                // are always set again, but the image only when the product has one.
                return productRow(getContext(), convertView, parent, products.get(position));
            }
        };
        listView.setAdapter(adapter);
    }

    /** A product's row (item_shop_product_row): its picture, name and price or price range. */
    public static View productRow(Context context, View convertView, ViewGroup parent, Product product) {
        // Inflates a row only when no recycled one is given. When the low and high prices are
        // equal, a single "$" price is shown; otherwise it is "$" with the formatted low price,
        // then " - " and the formatted high price.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_shop_product_row, parent, false);
        ((TextView) row.findViewById(R.id.name)).setText(product.getName());
        ((TextView) row.findViewById(R.id.desc)).setText(product.getLowPrice() == product.getHighPrice()
                ? "$" + TrusperUtils.formatPrice(product.getLowPrice())
                : "$" + TrusperUtils.formatPrice(product.getLowPrice()) + " - " + TrusperUtils.formatPrice(product.getHighPrice()));
        // With no image URL the image view is left as it is.
        if (!TextUtils.isEmpty(product.getImg())) {
            TaImageLoader.load2(context, product.getImg(), (ImageView) row.findViewById(R.id.image));
        }
        return row;
    }

    @Override
    protected void initData() {
        String title = getArguments() == null ? null : getArguments().getString(Constants.INTENT_TITLE_TEXT);
        // Falls back to the New Arrivals string when the title argument is missing or empty.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.shop_new_arrivals) : title);
        loadProducts();
    }

    @Override
    protected void setEvent() {
        // The position maps straight onto products, just as the adapter's getItem does.
        listView.setOnItemClickListener((parent, view, position, id) ->
                IntentManager.Product.openProductDetails(getContext(), 0, products.get(position).getId(), null));
    }

    protected void loadProducts() {
        Map<String, String> param = new HashMap<>();
        // Asks for 50 products, and no further pages are ever requested.
        param.put("size", String.valueOf(50));
        ApiFactory.getTeashopApi(ProductApiService.class).getNewArrival(param).enqueue(productsCallback());
    }

    /** Shows the products of a list reply, or the empty text when there are none. */
    protected BasicHttpResultResponseCallback productsCallback() {
        return new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                // The list is cleared before the type check, so a reply that is not a list empties
                // the page and shows the empty text. Items that are not a Product are skipped: for
                // example, a reply of three items with one non-Product shows two rows.
                products.clear();
                if (obj instanceof List) {
                    for (Object item : (List) obj) {
                        if (item instanceof Product) {
                            products.add((Product) item);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                showEmpty(products.isEmpty());
            }
        };
    }

    protected void showEmpty(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
