/*
 * Displays a sort/filter bar for a product list and turns the user's choices into a map of query
 * parameters. Choices come in through the sort popup, a filter menu that opens rating, price,
 * category, brand and certification popups, and price callbacks, and each one updates shared
 * fields such as currentSortType, starNumber, price, categoryId, brandName and certificationIds.
 * Tapping a filter's chip clears that field. Every change calls notifyFilterChange, which rebuilds
 * the map in getParams and hands it to the FilterListener. Fields set only through setters or
 * setFixedSortFilter take effect at the next notification.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.model.marketplace.Bucket;
import com.syvemex.truspertips.widget.popupWindows.BottomMenuBasicPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow2;
import com.syvemex.truspertips.widget.popupWindows.FilterByCertificationPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.PriceFilterPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.StarFilterPopupWindow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterSortView extends LinearLayout implements PriceFilterPopupWindow.PriceChoiceListener, View.OnClickListener {

    /**
     * Each value is "FIELD,DIRECTION" and is sent as the "sort" parameter. RELEVANCE_SORT is the
     * one value getParams never sends; choosing it drops the sort key.
     */
    public static final String NORMAL_SORT = "CUSTOM,ASC";
    public static final String NEWEST_SORT = "NEW,DESC";
    public static final String POPULAR_SORT = "TRENDING,DESC";
    public static final String PRICE_LOW_TO_HIGH_SORT = "PRICE,ASC";
    public static final String PRICE_HIGH_TO_LOW_SORT = "PRICE,DESC";
    public static final String RELEVANCE_SORT = "RELEVANCE,DESC";


    private TextView ratingTextView;
    private TextView priceTextView;
    private TextView brandTextView;
    private TextView sortTextView;
    private TextView filterTextView;
    private TextView categoryTextView;
    private View filterLayout;
    private View ratingLayout;
    private View sortLayout;
    private TextView certificationTextView;
    private FilterListener filterListener;
    private AllBrandListener allBrandListener;

    /**
     * -1 means no filter, because getParams sends ratingFrom and categoryIds only when the value
     * is greater than -1.
     */
    private int starNumber = -1;
    private int categoryId = -1;
    private TextView sortLabel;

    // ${field}:${value}:${value},${field}:${value}
    private String facetBrandName;
    /**
     * Facet field prefixes. A facet is sent only when its prefix and the chosen value are both
     * non-empty.
     */
    private String facetCategoryName;
    private String facetFeatureName;

    /**
     * first is the minimum and second the maximum from onChoicePrice; null means no price filter.
     */
    private Pair<Integer, Integer> price;

    private View noResults;

    /**
     * Starts as POPULAR_SORT, so the first getParams sends "TRENDING,DESC" unless something
     * changes it.
     */
    private String currentSortType = POPULAR_SORT;


    /**
     * An empty string means no brand or category is chosen, and getParams then leaves that facet
     * out.
     */
    private String brandName = "";
    private String categoryName = "";
    /**
     * Rebuilt from "" on every getParams call, so an old facet value never carries over.
     */
    private String facetStr = "";
    /**
     * Null or empty means no certification filter; a non-empty array becomes one colon-joined
     * facet.
     */
    private int[] certificationIds;

    /**
     * The labels match the strings that defaultFilterMenuClickListener compares against, so
     * passing them to setFilterMenus keeps each item opening its popup. A null context gives an
     * empty array.
     */
    public static String[] getDefaultMenus(Context context) {
        if (context != null) {
            String[] menus = new String[4];
            menus[0] = context.getString(R.string.brand);
            menus[1] = context.getString(R.string.categories);
            menus[2] = context.getString(R.string.customer_rating);
            menus[3] = context.getString(R.string.price_range);
            return menus;
        }
        return new String[]{};
    }

    private BottomPopupWindow2 sortByPopupWindow;

    private BottomMenuBasicPopupWindow filterPopupWindow;
    private StarFilterPopupWindow starFilterPopupWindow;
    private PriceFilterPopupWindow priceFilterPopupWindow;
    private FilterByCertificationPopupWindow featurePopupWindow;
    private BottomMenuBasicPopupWindow categoryPopupWindow;
    private BottomMenuBasicPopupWindow brandPopupWindow;

    /**
     * Called when the brand popup's "See All" item is tapped; the brand selection stays unchanged.
     */
    public interface AllBrandListener {
        void seeAllBrand();
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setAllBrandListener(AllBrandListener allBrandListener) {
        this.allBrandListener = allBrandListener;
    }

    public void setFacetBrandName(String facetBrandName) {
        this.facetBrandName = facetBrandName;
    }

    public void setFacetCategoryName(String facetCategoryName) {
        this.facetCategoryName = facetCategoryName;
    }

    public void setFacetFeatureName(String facetFeatureName) {
        this.facetFeatureName = facetFeatureName;
    }

    /**
     * Does nothing without a listener; otherwise it builds a new parameter map, so callers always
     * get the current state.
     */
    public void notifyFilterChange() {
        if (filterListener != null) {
            filterListener.onFilterChange(getParams());
        }
    }

    public TextView getFilterTextView() {
        return filterTextView;
    }

    public interface FilterListener {
        void onFilterChange(Map<String, String> params);
    }

    public BottomMenuBasicPopupWindow getCategoryPopupWindow() {
        return categoryPopupWindow;
    }

    /**
     * Does not notify; the id is used at the next getParams.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The layout must be inflated first so findViewById can find its children. The relevance
     * button starts hidden until setRelevanceSortType(true), and the filter menu offers only
     * rating and price until setFilterMenus replaces it.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_filter_sort_view, this, true);
        sortLayout = findViewById(R.id.sort_layout);
        sortLabel = findViewById(R.id.sort_label);
        sortTextView = findViewById(R.id.sort_text);
        filterTextView = findViewById(R.id.filter_text);
        noResults = findViewById(R.id.no_results);

        filterLayout = findViewById(R.id.filter_layout);
        ratingLayout = findViewById(R.id.rating_layout);
        categoryTextView = findViewById(R.id.category_text);
        brandTextView = findViewById(R.id.brand_text);
        priceTextView = findViewById(R.id.price_text);
        ratingTextView = findViewById(R.id.rating_text);
        certificationTextView = findViewById(R.id.certification_text);

        sortByPopupWindow = new BottomPopupWindow2(getContext());
        sortByPopupWindow.setTitleText(getContext().getString(R.string.sort_product_by));
        sortByPopupWindow.setButtonText0(getContext().getString(R.string.relevance));
        sortByPopupWindow.setDialogButton0OnClickListener(this);
        sortByPopupWindow.setDialogButton0LayoutVisibility(View.GONE);
        sortByPopupWindow.setButtonText1(getContext().getString(R.string.newest));
        sortByPopupWindow.setButtonText2(getContext().getString(R.string.popular));
        sortByPopupWindow.setButtonText3(getContext().getString(R.string.price_high_low));
        sortByPopupWindow.setButtonText4(getContext().getString(R.string.price_low_high));
        sortByPopupWindow.setSortStyle();

        filterPopupWindow = new BottomMenuBasicPopupWindow(getContext());
        filterPopupWindow.setTitleVisible(false);
        String[] menus = new String[]{getContext().getString(R.string.customer_rating), getContext().getString(R.string.price_range)};
        filterPopupWindow.setMenuItems(menus);
        filterPopupWindow.setMenuClickListener(defaultFilterMenuClickListener);

        starFilterPopupWindow = new StarFilterPopupWindow(getContext());
        priceFilterPopupWindow = new PriceFilterPopupWindow(getContext());
        priceFilterPopupWindow.setPriceChoiceListener(this);

        categoryPopupWindow = new BottomMenuBasicPopupWindow(getContext());
        categoryPopupWindow.setTitleVisible(false);

        brandPopupWindow = new BottomMenuBasicPopupWindow(getContext());
        brandPopupWindow.setTitleVisible(false);

        // The tapped item's text becomes the category name. An Integer tag replaces categoryId; a
        // missing or non-Integer tag keeps the previous id.
        categoryPopupWindow.setMenuClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    categoryPopupWindow.dismiss();
                    categoryName = ((TextView) v).getText().toString();
                    categoryTextView.setText(categoryName);
                    categoryTextView.setVisibility(VISIBLE);
                    if (v.getTag() instanceof Integer) {
                        categoryId = (Integer) v.getTag();
                    }
                    notifyFilterChange();
                }
            }
        });

        brandPopupWindow.setMenuClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    String name = ((TextView) v).getText().toString();
                    // "See All" is matched by its literal text, so a translated label would be
                    // treated as a brand name; it opens the full brand list and leaves the popup
                    // open. brandName keeps its previous value.
                    if ("See All".equals(name)) {
                        if (allBrandListener != null) {
                            allBrandListener.seeAllBrand();
                        }
                    } else {
                        brandName = name;
                        brandTextView.setText(brandName);
                        brandTextView.setVisibility(VISIBLE);
                        brandPopupWindow.dismiss();
                        notifyFilterChange();
                    }
                }
            }
        });

        featurePopupWindow = new FilterByCertificationPopupWindow(getContext());
        // The new ids replace the old ones; a null or empty result hides the chip, so getParams
        // then sends no certification facet.
        featurePopupWindow.setSelectListener(new FilterByCertificationPopupWindow.SelectListener() {
            @Override
            public void onSelected(int[] ids, String[] names) {
                certificationIds = ids;
                if (certificationIds != null && certificationIds.length > 0) {
                    certificationTextView.setVisibility(View.VISIBLE);
                } else {
                    certificationTextView.setVisibility(View.GONE);
                }
                notifyFilterChange();
            }
        });

        // The sort and filter views open popups; every other view here is a chip that clears its
        // own filter when tapped.
        sortLayout.setOnClickListener(this);
        filterTextView.setOnClickListener(this);
        categoryTextView.setOnClickListener(this);
        brandTextView.setOnClickListener(this);
        ratingLayout.setOnClickListener(this);
        priceTextView.setOnClickListener(this);
        certificationTextView.setOnClickListener(this);
    }

    public FilterSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterSortView(Context context) {
        super(context);
        init();
    }

    /**
     * With true, the relevance option is offered and selected, so getParams omits the sort key.
     * With false, only the option's visibility and the label change; currentSortType is not
     * touched.
     */
    public void setRelevanceSortType(boolean relevance) {
        if (relevance) {
            sortTextView.setText(getContext().getString(R.string.relevance));
            sortLayout.setVisibility(VISIBLE);
            currentSortType = RELEVANCE_SORT;
            sortByPopupWindow.setDialogButton0LayoutVisibility(View.VISIBLE);
        } else {
            sortByPopupWindow.setDialogButton0LayoutVisibility(View.GONE);
            sortTextView.setText(getContext().getString(R.string.popular));
            sortTextView.setVisibility(VISIBLE);
        }
    }

    public void setNoResultsVisibility(int visibility) {
        noResults.setVisibility(visibility);
    }

    /**
     * A showing sort popup is dismissed before its anchor layout is hidden.
     */
    public void setSortFilterVisible(boolean visible) {
        if (visible) {
            sortLayout.setVisibility(VISIBLE);
        } else {
            if (sortByPopupWindow != null && sortByPopupWindow.isShowing()) {
                sortByPopupWindow.dismiss();
            }
            sortLayout.setVisibility(GONE);
        }
    }

    /**
     * Fixes the sort and hides the sort control, so the user can't change it. No notification is
     * sent.
     */
    public void setFixedSortFilter(String sort) {
        currentSortType = sort;
        setSortFilterVisible(false);
    }

    /**
     * Replaces the menu labels; a null listener keeps the current one. With the default listener,
     * labels must equal the localized strings it compares, or tapping them does nothing.
     */
    public void setFilterMenus(String[] menus, OnClickListener onClickListener) {
        filterPopupWindow.setMenuItems(menus);
        if (onClickListener != null) {
            filterPopupWindow.setMenuClickListener(onClickListener);
        }
    }

    /**
     * A null listener keeps the one set in init, which reads an Integer tag on the clicked item as
     * the category id.
     */
    public void setCategoryFilterMenusAndValues(String[] menus, Object[] tag, OnClickListener onClickListener) {
        categoryPopupWindow.setMenuItemsAndValues(menus, tag);
        if (onClickListener != null) {
            categoryPopupWindow.setMenuClickListener(onClickListener);
        }
    }

    /**
     * The item is found by its localized label, so it must be in the filter menu under that exact
     * text.
     */
    public void setCategoryFilterMenuVisibility(int visibility) {
        filterPopupWindow.setMenuVisibility(getContext().getString(R.string.categories), visibility);
    }


    public void setBrandFilterMenusAndValues(String[] menus, Object[] tag, OnClickListener onClickListener) {
        brandPopupWindow.setMenuItemsAndValues(menus, tag);
        if (onClickListener != null) {
            brandPopupWindow.setMenuClickListener(onClickListener);
        }
    }

    public void setBrandFilterMenuVisibility(int visibility) {
        filterPopupWindow.setMenuVisibility(getContext().getString(R.string.brand), visibility);
    }

    /**
     * The current certificationIds are passed along with the buckets. A null or empty list hides
     * the certification menu item instead.
     */
    public void setFeatureBuckets(List<Bucket> buckets) {
        if (buckets != null && !buckets.isEmpty()) {
            featurePopupWindow.setBuckets(buckets, certificationIds);
            filterPopupWindow.setMenuVisibility(getContext().getString(R.string.certification), View.VISIBLE);
        } else {
            filterPopupWindow.setMenuVisibility(getContext().getString(R.string.certification), View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a chip clears only that filter's field and hides the chip, then notifies; other
        // filters stay as they are.
        switch (v.getId()) {
            case R.id.sort_layout:
                sortByPopupWindow.showDialog(v, sortMenuClickListener);
                break;
            case R.id.filter_text:
                filterPopupWindow.showDialog(v);
                break;
            case R.id.category_text:
                categoryId = -1;
                categoryName = "";
                categoryTextView.setVisibility(GONE);
                notifyFilterChange();
                break;
            case R.id.brand_text:
                brandName = "";
                brandTextView.setVisibility(GONE);
                notifyFilterChange();
                break;
            case R.id.rating_layout:
                starNumber = -1;
                ratingLayout.setVisibility(GONE);
                notifyFilterChange();
                break;
            case R.id.price_text:
                price = null;
                priceTextView.setVisibility(GONE);
                notifyFilterChange();
                break;
            case R.id.certification_text:
                certificationIds = null;
                certificationTextView.setVisibility(GONE);
                notifyFilterChange();
                break;
        }
    }

    /**
     * The filter popup is dismissed first, then the item's text is compared with each localized
     * label to pick the popup to open; unmatched text opens nothing.
     */
    protected OnClickListener defaultFilterMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                filterPopupWindow.dismiss();
                String text = ((TextView) v).getText().toString();
                if (getContext().getString(R.string.customer_rating).equals(text)) {
                    starFilterPopupWindow.showDialog(v, ratingFilterClickListener);
                } else if (getContext().getString(R.string.price_range).equals(text)) {
                    priceFilterPopupWindow.showDialog(v);
                } else if (getContext().getString(R.string.categories).equals(text)) {
                    categoryPopupWindow.showDialog(v);
                } else if (getContext().getString(R.string.brand).equals(text)) {
                    brandPopupWindow.showDialog(v);
                } else if (getContext().getString(R.string.certification).equals(text)) {
                    featurePopupWindow.show(v);
                }
            }
        }
    };

    /**
     * Each button sets currentSortType before updateSortFilterLayout notifies, so the listener
     * sees the new sort.
     */
    protected OnClickListener sortMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialogButton0:
                    currentSortType = RELEVANCE_SORT;
                    updateSortFilterLayout(getContext().getString(R.string.relevance));
                    break;
                case R.id.dialogButton1:
                    currentSortType = NEWEST_SORT;
                    updateSortFilterLayout(getContext().getString(R.string.newest));
                    break;
                case R.id.dialogButton2:
                    currentSortType = POPULAR_SORT;
                    updateSortFilterLayout(getContext().getString(R.string.popular));
                    break;
                case R.id.dialogButton3:
                    currentSortType = PRICE_HIGH_TO_LOW_SORT;
                    updateSortFilterLayout(getContext().getString(R.string.price_high_low));
                    break;
                case R.id.dialogButton4:
                    currentSortType = PRICE_LOW_TO_HIGH_SORT;
                    updateSortFilterLayout(getContext().getString(R.string.price_low_high));
                    break;
            }
        }
    };

    /**
     * Only a tap whose tag is an Integer is treated as a star count; any other tap is ignored and
     * the popup stays open.
     */
    protected OnClickListener ratingFilterClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                starNumber = (int) v.getTag();
                starFilterPopupWindow.dismiss();
                updateRatingFilterLayout(starNumber);
            }
        }
    };

    private void updateRatingFilterLayout(int starNumber) {
        ratingTextView.setText(String.valueOf(starNumber));
        ratingLayout.setVisibility(VISIBLE);
        notifyFilterChange();
    }

    /**
     * Dismisses the sort popup, shows the chosen label and notifies.
     */
    private void updateSortFilterLayout(String content) {
        sortByPopupWindow.dismiss();
        sortTextView.setText(content);
        sortTextView.setVisibility(VISIBLE);
        notifyFilterChange();
    }

    /**
     * For example min 10 and max 50 show "$10 - $50" and make getParams send priceFrom "10" and
     * priceTo "50".
     */
    @Override
    public void onChoicePrice(int min, int max) {
        price = new Pair<>(min, max);
        priceTextView.setText(String.format("$%d - $%d", min, max));
        priceTextView.setVisibility(VISIBLE);
        notifyFilterChange();
    }

    /**
     * Builds the map from scratch each time. includePromoted is always "1", and other keys appear
     * only for active choices. For example, popular sort, categoryId 4, brandName "X" with
     * facetBrandName "b", and no other choices give sort "TRENDING,DESC", categoryIds "4" and
     * facets "b:X".
     */
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        facetStr = "";

        map.put("includePromoted", "1");
        // Relevance sends no sort key at all, and a null or empty type falls back to NORMAL_SORT.
        if (!RELEVANCE_SORT.equals(currentSortType)) {
            if (!TextUtils.isEmpty(currentSortType)) {
                map.put("sort", currentSortType);
            } else {
                map.put("sort", NORMAL_SORT);
            }
        }

        if (categoryId > -1) {
            map.put("categoryIds", String.valueOf(categoryId));
        }

        if (starNumber > -1) {
            map.put("ratingFrom", String.valueOf(starNumber));
        }

        if (price != null) {
            map.put("priceFrom", "" + String.valueOf(price.first));
            map.put("priceTo", "" + String.valueOf(price.second));
        }

        if (!TextUtils.isEmpty(facetBrandName) && !TextUtils.isEmpty(brandName)) {
            facetStr = facetBrandName + ":" + brandName;
        }

        // Facets are joined with commas in the order brand, category, certification, for example
        // "b:X,c:Y".
        if (!TextUtils.isEmpty(facetCategoryName) && !TextUtils.isEmpty(categoryName)) {
            if (!TextUtils.isEmpty(facetStr)) {
                facetStr = facetStr + "," + facetCategoryName + ":" + categoryName;
            } else {
                facetStr = facetCategoryName + ":" + categoryName;
            }
        }

        if (certificationIds != null && certificationIds.length > 0) {
            if (!TextUtils.isEmpty(facetFeatureName)) {
                if (!TextUtils.isEmpty(facetStr)) {
                    facetStr = facetStr + ",";
                }
                // The id array is flattened into colon-separated values: {3, 7} prints as "[3, 7]"
                // and becomes "3:7", so with prefix "f" the facet is "f:3:7".
                facetStr = facetStr + facetFeatureName + ":" + Arrays.toString(certificationIds).replace("[", "").replace("]", "").replace(",", ":").replace(" ", "");
            }
        }

        if (!TextUtils.isEmpty(facetStr)) {
            map.put("facets", facetStr);
        }

        return map;
    }

    /**
     * Hides the sort control without dismissing an open sort popup or changing currentSortType.
     */
    public void hideSort(){
        sortLayout.setVisibility(GONE);
    }
}
