/*
 * Shows a title, a 160 dp pager with one FeedNoticeProductView per product, and a vertical box of
 * caller-supplied views below it. The adapter reads the shared products list directly, so setData
 * refills that list and then calls notifyDataSetChanged. Swiping fires onPageSelected, and setData
 * itself reports the first product; both go through notifyProduct to the ProductChangedListener,
 * so the caller can refresh the extra views for the product in view.
 */
package com.syvemex.truspertips.widget.custom.muse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.widget.custom.FeedNoticeProductView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled pager of products with extra views under it (e.g. the tips mentioning the product in
 * view); the ProductChangedListener hears which product is in view.
 */
public class ProductViewPagerWithExtraItemView extends LinearLayout {

    public interface ProductChangedListener {
        void onProductChanged(Product product);
    }

    private final TextView titleView;
    private final ViewPager viewPager;
    private final LinearLayout extraLayout;
    private final List<Product> products = new ArrayList<>();
    private ProductChangedListener productChangedListener;

    public ProductViewPagerWithExtraItemView(Context context) {
        this(context, null);
    }

    public ProductViewPagerWithExtraItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        viewPager = new ViewPager(context);
        // The framework saves and restores view state only for views with an id, so the pager gets
        // a generated one to keep its current page.
        viewPager.setId(View.generateViewId());
        extraLayout = new LinearLayout(context);
        extraLayout.setOrientation(VERTICAL);
        addView(titleView);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (160 * context.getResources().getDisplayMetrics().density)));
        addView(extraLayout);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The count follows the shared list, so the list must not change without
                // notifyDataSetChanged being called.
                return products.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is built fresh for its position and removed in destroyItem; none are
                // reused.
                FeedNoticeProductView page = new FeedNoticeProductView(container.getContext());
                page.setData(products.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page, so
                // no page keeps showing a product from the previous list.
                return POSITION_NONE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyProduct(position);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Extra views are appended below the pager; setData never removes them.
     */
    public void addExtraChildView(View view) {
        extraLayout.addView(view);
    }

    public void setProductChangedListener(ProductChangedListener listener) {
        this.productChangedListener = listener;
    }

    public void setData(List<Product> list) {
        products.clear();
        if (list != null) {
            products.addAll(list);
        }
        // Runs after the list is refilled so the adapter sees the new count.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        // If the pager was already on page 0, setCurrentItem reports no page change, so the first
        // product is reported here explicitly; with an empty list notifyProduct does nothing.
        notifyProduct(0);
    }

    private void notifyProduct(int position) {
        // The bounds check keeps an out-of-range position, such as 0 on an empty list, away from
        // products.get.
        if (productChangedListener != null && position >= 0 && position < products.size()) {
            productChangedListener.onProductChanged(products.get(position));
        }
    }
}
