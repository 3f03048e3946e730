/*
 * Builds a row of product filter views (price, brand, category, concern, certification, rating,
 * sort) and turns what the user picks in them into a map of request parameters. The constructor
 * inflates every view into filterLayout, wires each one to its popup or menu, and registers the
 * outer filterView as a menu whose values are the filter views themselves. updateFacets shows or
 * hides the brand, category, certification and concern filters from the facets a search returns.
 * Every selection change goes through onFilterChanged, which rebuilds the whole map with getParams
 * and hands it to the registered FilterListener.
 */
package com.syvemex.truspertips.widget.util;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Bucket;
import com.syvemex.truspertips.model.marketplace.Facet;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.widget.custom.CustomFilterView;
import com.syvemex.truspertips.widget.popupWindows.FilterByCertificationPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PriceFilterPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.StarFilterPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the FilterChangeListener of every filter view it creates, so a change in any one of them
 * is handled in one place.
 */
public class ProductFilterHelper implements CustomFilterView.FilterChangeListener {
    /**
     * filterView is the outer view passed in; the rest are created in setupFilters and are only
     * usable once the constructor has run.
     */
    public CustomFilterView filterView, sortFilter, categoryFilter, priceFilter, brandFilter, concernFilter, ratingFilter, certificationFilter;
    public ViewGroup filterLayout;
    private PriceFilterPopupWindow priceFilterPopupWindow;
    private FilterByCertificationPopupWindow certificationPopupWindow;
    private StarFilterPopupWindow starFilterPopupWindow;
    private Context context;

    /**
     * context must be set before setupFilters runs, because createFilterView inflates with it and
     * the popups are built with it.
     */
    public ProductFilterHelper(CustomFilterView filterView, ViewGroup filterLayout) {
        this.filterView = filterView;
        this.filterLayout = filterLayout;
        context = filterView.getContext();
        setupFilters();
    }

    protected Context getContext() {
        return context;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Creates, wires and adds all filter views, then hides the facet-backed ones until
     * updateFacets finds data for them.
     */
    protected void setupFilters() {
        categoryFilter = createFilterView("Product Type");
        categoryFilter.setBottomMenuTitle("Filter products by Product Type");

        // price filter setup
        priceFilter = createFilterView("Price");
        priceFilterPopupWindow = new PriceFilterPopupWindow(getContext());
        // The chosen range is kept in priceFilter.obj as a Pair, which getParams reads back; for
        // example min 10 and max 50 shows "$10 - $50". A negative bound or an unselected popup
        // clears the filter instead.
        priceFilterPopupWindow.setPriceChoiceListener((min, max) -> {
            if ((min >= 0 && max >= 0) && !priceFilterPopupWindow.isNotSelected()) {
                priceFilter.obj = new Pair<>(min, max);
                final String text = String.format("$%d - $%d", min, max);
                priceFilter.setText(text);
                priceFilter.notifyFilterChanged(text);
            } else {
                priceFilter.obj = null;
                priceFilter.clearFilter();
            }
        });
        priceFilter.setOnClickListener(view -> {
            // The popup is shown first and then reset when no price filter is active, so it opens
            // without a stale range.
            priceFilterPopupWindow.showDialog(view);
            if (!priceFilter.isFiltered()) {
                priceFilterPopupWindow.reset();
            }
        });

        brandFilter = createFilterView("Brand");
        brandFilter.setBottomMenuTitle("Filter products by Brand");

        concernFilter = createFilterView("Concern");
        concernFilter.setBottomMenuTitle("Filter products by Concern");

        ratingFilter = createFilterView("Customer Rating");
        starFilterPopupWindow = new StarFilterPopupWindow(context);
        ratingFilter.setOnClickListener(view -> {
            // The clicked view's Integer tag is the star count; a tag of 4 shows "4 Star & Up" and
            // stores "4", which getParams parses into ratingFrom. A tag of 0 or less clears the
            // filter, and a tag that is not an Integer changes nothing.
            starFilterPopupWindow.showDialog(view, view1 -> {
                starFilterPopupWindow.dismiss();
                if (view1.getTag() instanceof Integer) {
                    final int rate = (int) view1.getTag();
                    if (rate > 0) {
                        ratingFilter.setText(String.format("%d Star & Up", rate));
                        ratingFilter.notifyFilterChanged(String.valueOf(rate));
                    } else {
                        ratingFilter.clearFilter();
                    }
                }
            });
            // The clear button is shown only while a rating filter is active.
            starFilterPopupWindow.setClearFilterButtonVisible(ratingFilter.isFiltered());
        });

        certificationFilter = createFilterView("Certification");
        certificationPopupWindow = new FilterByCertificationPopupWindow(getContext());
        certificationPopupWindow.setSelectListener(new FilterByCertificationPopupWindow.SelectListener() {
            @Override
            public void onSelected(int[] ids, String[] names) {
                // The ids are stored in obj even when null or empty; getParams reads them from
                // obj, while the "[3, 7]"-style text passed to notifyFilterChanged only marks the
                // filter as changed.
                certificationPopupWindow.dismiss();
                certificationFilter.obj = ids;
                if (ids != null && ids.length > 0) {
                    certificationFilter.notifyFilterChanged(Arrays.toString(ids));
                } else {
                    certificationFilter.clearFilter();
                }
            }
        });
        certificationFilter.setOnClickListener(view -> {
            certificationPopupWindow.show(view);
            certificationPopupWindow.setClearFilterButtonVisible(certificationFilter.isFiltered());
            // Resetting only when nothing is selected keeps an active selection checked in the
            // popup.
            if (!certificationFilter.isFiltered()) {
                certificationPopupWindow.reset();
            }
        });

        // sort filter setup
        sortFilter = createFilterView("Sort by");
        sortFilter.getBottomMenuPopupWindow().setTitleText("Sort products by");
        // Labels and the values below are paired by index, so the entry at index 3 in both arrays
        // sends "PRICE,DESC"; the two arrays must keep the same length and order.
        final String[] sortItems = {getContext().getString(R.string.relevance),
                getContext().getString(R.string.newest),
                getContext().getString(R.string.popular),
                getContext().getString(R.string.price_high_low),
                getContext().getString(R.string.price_low_high)};
        final String[] formatedSortItems = {"RELEVANCE,DESC",
                "NEW,DESC",
                "TRENDING,DESC",
                "PRICE,DESC",
                "PRICE,ASC"};
        sortFilter.setMenuItemsAndValues(sortItems, formatedSortItems);

        // Clearing first keeps the list from doubling if setupFilters runs again; the order added
        // sets both the on-screen order and the order of the outer menu.
        filters.clear();
        filters.addAll(Arrays.asList(priceFilter, brandFilter, categoryFilter, concernFilter, certificationFilter, ratingFilter, sortFilter));

        List<String> filterTitles = new ArrayList<>();
        for (CustomFilterView filter : filters) {
            filterLayout.addView(filter);
            filterTitles.add(filter.getText().toString());
            filter.setFilterChangeListener(this);
        }

        // The outer menu's values are the filter view objects themselves, titled by each view's
        // current text.
        filterView.setMenuItemsAndValues(filterTitles.toArray(new String[0]), filters.toArray());

        // These four depend on search facets and stay hidden until updateFacets finds buckets for
        // them.
        categoryFilter.setVisibility(View.GONE);
        brandFilter.setVisibility(View.GONE);
        certificationFilter.setVisibility(View.GONE);
        concernFilter.setVisibility(View.GONE);
    }

    /**
     * Field initializers run before the constructor body, so this list already exists when the
     * constructor calls setupFilters.
     */
    protected List<CustomFilterView> filters = new ArrayList<>();
    /**
     * Filters in this set are skipped by updateFacets and therefore stay hidden.
     */
    protected Set<CustomFilterView> disabledFilters = new HashSet<>();

    protected CustomFilterView createFilterView(String title) {
        // attachToRoot is false so that the view is only measured against filterLayout;
        // setupFilters adds it to the layout itself.
        CustomFilterView filterView = (CustomFilterView) LayoutInflater.from(context).inflate(R.layout.layout_search_custom_filter, filterLayout, false);
        filterView.setText(title);
        filterView.setDefaultText(title);
        return filterView;
    }

    /**
     * Disabling hides the view at once, but enabling does not show it again; it reappears only on
     * the next updateFacets call that finds data or an active selection for it. A null view is
     * ignored.
     */
    public void setFilterDisabled(CustomFilterView filterView, boolean disabled) {
        if (filterView != null) {
            if (disabled) {
                disabledFilters.add(filterView);
                filterView.setVisibility(View.GONE);
            } else {
                disabledFilters.remove(filterView);
            }
        }
    }

    public boolean isFilterEnabled(CustomFilterView filterView) {
        return (filterView != null) && !disabledFilters.contains(filterView);
    }

    /**
     * Brand and category facets are matched by name, certification and concern facets by type, all
     * ignoring case; if two facets match the same filter, the later one wins. A null or empty list
     * hides every facet-backed filter that has no active selection.
     */
    public void updateFacets(List<Facet> facets) {
        Facet brandFacet = null;
        Facet categoryFacet = null;
        Facet certificationFacet = null;
        Facet concernFacet = null;
        if (facets != null && facets.size() > 0) {
            for (Facet facet : facets) {
                if ("Brand".equalsIgnoreCase(facet.getName())) {
                    brandFacet = facet;
                } else if ("Category".equalsIgnoreCase(facet.getName())) {
                    categoryFacet = facet;
                } else if ("Feature".equalsIgnoreCase(facet.getType())) {
                    certificationFacet = facet;
                } else if ("Concern".equalsIgnoreCase(facet.getType())) {
                    concernFacet = facet;
                }
            }
        }

        //brand
        brandFilter.setVisibility(View.GONE);
        if (isFilterEnabled(brandFilter)) {
            if (brandFacet != null) {
                List<Bucket> buckets = brandFacet.getBuckets();
                if (buckets != null && !buckets.isEmpty()) {
                    List<String> items = new ArrayList<>();
                    for (Bucket bucket : buckets) {
                        items.add(bucket.getValue());
                    }
                    String[] itemsArray = items.toArray(new String[0]);
                    // Brand names are both the labels and the values, so getParams sends the brand
                    // name itself.
                    brandFilter.setMenuItemsAndValues(itemsArray, itemsArray);
                    brandFilter.setVisibility(View.VISIBLE);
                }
            }
            // An active filter stays visible even when the new facets have no buckets for it, so
            // the user can still see or clear the selection.
            if (brandFilter.isFiltered()) {
                brandFilter.setVisibility(View.VISIBLE);
            }
        }

        //category
        categoryFilter.setVisibility(View.GONE);
        if (isFilterEnabled(categoryFilter)) {
            if (categoryFacet != null) {
                List<Bucket> buckets = categoryFacet.getBuckets();
                if (buckets != null && !buckets.isEmpty()) {
                    List<String> items = new ArrayList<>();
                    List<String> ids = new ArrayList<>();
                    for (Bucket bucket : buckets) {
                        items.add(bucket.getCatName());
                        ids.add(String.valueOf(bucket.getCatId()));
                    }
                    String[] itemsArray = items.toArray(new String[0]);
                    // Values are category ids as strings, so getParams sends "Category:<id>"
                    // rather than the shown name.
                    categoryFilter.setMenuItemsAndValues(itemsArray, ids.toArray());
                    categoryFilter.setVisibility(View.VISIBLE);
                }
            }
            if (categoryFilter.isFiltered()) {
                categoryFilter.setVisibility(View.VISIBLE);
            }
        }

        //certification
        certificationFilter.setVisibility(View.GONE);
        if (isFilterEnabled(certificationFilter)) {
            if (certificationFacet != null) {
                List<Bucket> buckets = certificationFacet.getBuckets();
                if (buckets != null && !buckets.isEmpty()) {
                    // The current selection is passed along so the popup can keep those ids
                    // selected when it gets new buckets.
                    int[] ids = certificationFilter.obj != null ? (int[]) certificationFilter.obj : null;
                    certificationPopupWindow.setBuckets(buckets, ids);
                    certificationFilter.setVisibility(View.VISIBLE);
                }
            }

            if (certificationFilter.isFiltered()) {
                certificationFilter.setVisibility(View.VISIBLE);
            }
        }

        //concern
        concernFilter.setVisibility(View.GONE);
        if (isFilterEnabled(concernFilter)) {
            if (concernFacet != null) {
                List<Bucket> buckets = concernFacet.getBuckets();
                if (buckets != null && !buckets.isEmpty()) {
                    List<String> items = new ArrayList<>();
                    List<String> ids = new ArrayList<>();
                    for (Bucket bucket : buckets) {
                        items.add(bucket.getConcernName());
                        ids.add(String.valueOf(bucket.getConcernId()));
                    }
                    // As with categories, concern ids are the values sent and names are only the
                    // labels.
                    concernFilter.setMenuItemsAndValues(items.toArray(new String[0]), ids.toArray());
                    concernFilter.setVisibility(View.VISIBLE);
                }
            }
            if (concernFilter.isFiltered()) {
                concernFilter.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only filters that are both visible and filtered contribute, so a filter hidden by
     * updateFacets or setFilterDisabled sends nothing even if it still holds a value.
     */
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();

        //sort params
        if (sortFilter.getVisibility() == View.VISIBLE && sortFilter.isFiltered()) {
            map.put("sort", sortFilter.getFilterValue());
        }

        //rating params
        if (ratingFilter.getVisibility() == View.VISIBLE && ratingFilter.isFiltered()) {
            try {
                // A rating value that does not parse as an integer is logged and left out of the
                // map.
                int rate = Integer.parseInt(ratingFilter.getFilterValue());
                map.put("ratingFrom", String.valueOf(rate));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        //price params
        if (priceFilter.getVisibility() == View.VISIBLE && priceFilter.isFiltered()) {
            // The instanceof check skips the price entry if obj holds no Pair, even though the
            // filter reports itself as filtered.
            if (priceFilter.obj instanceof Pair<?, ?>) {
                Pair<Integer, Integer> prices = (Pair<Integer, Integer>) priceFilter.obj;
                map.put("priceFrom", String.valueOf(prices.first));
                map.put("priceTo", String.valueOf(prices.second));
            }
        }

        //facets
        List<String> facets = new ArrayList<>();

        //brand params
        if (brandFilter.getVisibility() == View.VISIBLE && brandFilter.isFiltered()) {
            final String brandName = brandFilter.getFilterValue();
            facets.add(String.format("%s:%s", "Brand", brandName));
        }

        //category params
        if (categoryFilter.getVisibility() == View.VISIBLE && categoryFilter.isFiltered()) {
            final String categoryName = categoryFilter.getFilterValue();
            facets.add(String.format("%s:%s", "Category", categoryName));
        }

        //concern params
        if (concernFilter.getVisibility() == View.VISIBLE && concernFilter.isFiltered()) {
            facets.add(String.format("%s:%s", "Concern", concernFilter.getFilterValue()));
        }

        //certification params
        if (certificationFilter.getVisibility() == View.VISIBLE && certificationFilter.isFiltered()) {
            if (certificationFilter.obj != null) {
                int[] ids = (int[]) certificationFilter.obj;
                StringBuffer strBuff = new StringBuffer();
                // For ids {3, 7} this builds ":3:7" and then "Feature:3:7"; an empty array leaves
                // the buffer empty, so no certification entry is added.
                for (int i = 0; i < ids.length; i++) {
                    strBuff.append(":").append(ids[i]);
                }
                if (strBuff.length() > 0) {
                    strBuff.insert(0, "Feature");
                    facets.add(strBuff.toString());
                }
            }
        }

        // Entries are joined with commas and no trailing comma, for example
        // "Brand:Acme,Category:12,Feature:3:7"; with no entries the "facets" key is omitted.
        if (!facets.isEmpty()) {
            StringBuffer strBuff = new StringBuffer();
            for (int i = 0; i < facets.size(); i++) {
                final String str = facets.get(i);
                strBuff.append(str);
                if (i < facets.size() - 1) {
                    strBuff.append(",");
                }
            }
            map.put("facets", strBuff.toString());
        }

        LogUtils.d("ProductFilterHelper", map.toString());
        return map;
    }

    private FilterListener filterListener;

    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }

    @Override
    public void onFilterChanged(String selectedValue, CustomFilterView filterView) {
        if (filterListener != null) {
            filterListener.onFilterChange(getParams());
        }
        // checkChildFilters runs even when no listener is set.
        this.filterView.checkChildFilters();
    }

    /**
     * Receives the full parameter map from getParams on every filter change, not only the entry
     * that changed.
     */
    public interface FilterListener {
        void onFilterChange(Map<String, String> params);
    }
}
