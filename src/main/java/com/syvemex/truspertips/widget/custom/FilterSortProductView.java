/*
 * Shows a sort and filter bar above a product list and turns the user's choices into request
 * parameters for loading products. Clicks on the bar and in its popups all arrive at onClick,
 * because the view passes itself as their click listener, while the price popup reports back
 * through onChoicePrice. Each handler updates the shared sort, rating and price fields, updates
 * the visible labels or chips, and then passes a fresh getParams map to the
 * GetProductListListener. That listener is called without a null check, so
 * setGetProductListListener must be called before any choice can be made.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.widget.popupWindows.BottomPopupWindow2;
import com.syvemex.truspertips.widget.popupWindows.PriceFilterPopupWindow;
import com.syvemex.truspertips.widget.popupWindows.StarFilterPopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * Sort and filter bar for product lists.
 * Use this class for using sort, filter customer rating and price when listing products.
 */
public class FilterSortProductView extends BasicDataView implements PriceFilterPopupWindow.PriceChoiceListener {
    private View sortLayout;
    private BottomPopupWindow2 sortByPopupWindow;
    private BottomPopupWindow2 filterPopupWindow;
    private StarFilterPopupWindow starFilterPopupWindow;
    private PriceFilterPopupWindow priceFilterPopupWindow;

    private TextView ratingNumTxt;
    private TextView minPriceTxt;
    private TextView maxPriceTxt;
    private View sortPriceRatingView;
    private View sortRatingView;
    private View sortPriceView;
    private View filterLayout;
    /**
     * Shown when there are no results.
     */
    private View noResults;
    /**
     * String show "sort by :"
     */
    private TextView sortTxt;
    /**
     * Show type of sort.
     */
    private TextView sortType;

    /**
     * A value of -1 means no rating filter, and getParams then leaves out the ratingFrom key.
     */
    private int starNumber = -1;
    /**
     * A price range is sent only when both priceFrom and priceTo are not -1, so these two fields
     * are set and cleared together.
     */
    private int priceFrom = -1;
    private int priceTo = -1;
    /**
     * Starting at POPULAR_SORT means requests sort by popularity before the user picks any sort.
     */
    private String currentSortType = POPULAR_SORT;
    private GetProductListListener getProductListListener;

    /**
     * Each value is a field and a direction joined by a comma, and getParams sends it unchanged as
     * the sort parameter.
     */
    public static final String NEWEST_SORT = "RECENTLY,DESC";
    public static final String POPULAR_SORT = "POPULAR,DESC";
    public static final String PRICE_HIGH_TO_LOW_SORT = "PRICE,DESC";
    public static final String PRICE_LOW_TO_HIGH_SORT = "PRICE,ASC";
    public static final String RELEVANCE_SORT = "RELEVANCE,DESC";
    /**
     * Used by getParams as a fallback when currentSortType is empty.
     */
    public static final String NORMAL_SORT = "CUSTOM,ASC";

    /**
     * Called with the full parameter map each time the sort, rating or price choice changes.
     */
    public interface GetProductListListener {
        void getProductList(Map<String, String> params);
    }


    /**
     * Both constructors inflate the same layout, so the view looks the same whether it is created
     * in code or from XML.
     */
    public FilterSortProductView(Context context) {
        super(context);
        setRootView(R.layout.layout_filter_sort_product);
    }

    public FilterSortProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.layout_filter_sort_product);
    }

    @Override
    protected void initView() {
        sortLayout = findViewById(R.id.sort_layout);
        filterLayout = findViewById(R.id.filter_layout);
        noResults = findViewById(R.id.no_results);
        sortTxt = findViewById(R.id.sort);
        sortType = findViewById(R.id.sort_type);
        sortPriceRatingView = findViewById(R.id.sort_price_rating_layout);
        sortRatingView = findViewById(R.id.sort_rating_layout);
        sortPriceView = findViewById(R.id.sort_price_layout);
        ratingNumTxt = findViewById(R.id.rating_num_txt);
        minPriceTxt = findViewById(R.id.min_price_text);
        maxPriceTxt = findViewById(R.id.max_price_text);
        sortByPopupWindow = new BottomPopupWindow2(getContext());
        sortByPopupWindow.setTitleText(getContext().getString(R.string.sort_product_by));
        sortByPopupWindow.setButtonText1(getContext().getString(R.string.newest));
        sortByPopupWindow.setButtonText2(getContext().getString(R.string.popular));
        sortByPopupWindow.setButtonText3(getContext().getString(R.string.price_high_low));
        sortByPopupWindow.setButtonText4(getContext().getString(R.string.price_low_high));
        sortByPopupWindow.setSortStyle();

        // The same bottom popup class serves as a two-option menu here: buttons 3 and 4 and the
        // title are hidden.
        filterPopupWindow = new BottomPopupWindow2(getContext());
        filterPopupWindow.setButton3Visibility(GONE);
        filterPopupWindow.setButton4Visibility(GONE);
        filterPopupWindow.setTitleVisibility(GONE);
        filterPopupWindow.setButtonText1(getContext().getString(R.string.customer_rating));
        filterPopupWindow.setButtonText2(getContext().getString(R.string.price_range));
        filterPopupWindow.setSortStyle();

        starFilterPopupWindow = new StarFilterPopupWindow(getContext());
        priceFilterPopupWindow = new PriceFilterPopupWindow(getContext());
        // The price popup returns its chosen range through onChoicePrice rather than through
        // onClick.
        priceFilterPopupWindow.setPriceChoiceListener(this);

        sortLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        sortRatingView.setOnClickListener(this);
        sortPriceView.setOnClickListener(this);
    }

    /**
     * When true, this selects relevance at once and shows the relevance option (button 0) in the
     * sort popup, but it does not send a request. When false, it only hides that option and leaves
     * currentSortType as it is.
     */
    public void setRelevanceSortType(boolean isRelevance) {
        if (isRelevance) {
            // Turning relevance on also updates the bar label and sets currentSortType to match,
            // so the next request uses the relevance sort.
            currentSortType = RELEVANCE_SORT;
            sortByPopupWindow.setDialogButton0LayoutVisibility(VISIBLE);
            sortByPopupWindow.dismiss();
            sortTxt.setText(getContext().getString(R.string.sort_by));
            sortType.setVisibility(VISIBLE);
            sortType.setText(getContext().getString(R.string.relevance));
        } else {
            sortByPopupWindow.setDialogButton0LayoutVisibility(GONE);
        }
        // The text and listener for button 0 are set in both branches, so the option works
        // whenever it is made visible later.
        sortByPopupWindow.setButtonText0(getContext().getString(R.string.relevance));
        sortByPopupWindow.setDialogButton0OnClickListener(this);
    }

    public void setNoResultsVisibility(int visibility) {
        noResults.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the view ID picks the branch.
        super.onClick(v);
        switch (v.getId()) {
            // The dialogButton IDs come from the sort popup, because sortByPopupWindow.showDialog
            // is given this view as the listener.
            case R.id.dialogButton0:
                currentSortType = RELEVANCE_SORT;
                updateProductData(getContext().getString(R.string.relevance));
                break;
            case R.id.dialogButton1: // newest
                currentSortType = NEWEST_SORT;
                updateProductData(getContext().getString(R.string.newest));
                break;
            case R.id.dialogButton2: // Popular
                currentSortType = POPULAR_SORT;
                updateProductData(getContext().getString(R.string.popular));
                break;
            case R.id.dialogButton3: // price high to low
                currentSortType = PRICE_HIGH_TO_LOW_SORT;
                updateProductData(getContext().getString(R.string.price_high_low));
                break;
            case R.id.dialogButton4: // price low to high
                currentSortType = PRICE_LOW_TO_HIGH_SORT;
                updateProductData(getContext().getString(R.string.price_low_high));
                break;
            case R.id.sort_layout:
                // The same listener is passed for all four sort buttons, so each choice comes back
                // to the dialogButton cases above.
                sortByPopupWindow.showDialog(v, this, this, this, this);
                break;
            case R.id.filter_layout:
                showFilterPopWindow();
                break;
            // The star IDs come from the star popup opened in showFilterPopWindow, which also gets
            // this view as its listener.
            case R.id.one_star:
                starNumber = 1;
                starFilterPopupWindow.dismiss();
                updateSortRating(starNumber);
                break;
            case R.id.two_star:
                starNumber = 2;
                starFilterPopupWindow.dismiss();
                updateSortRating(starNumber);
                break;
            case R.id.three_star:
                starNumber = 3;
                starFilterPopupWindow.dismiss();
                updateSortRating(starNumber);
                break;
            case R.id.four_star:
                starNumber = 4;
                starFilterPopupWindow.dismiss();
                updateSortRating(starNumber);
                break;
            // Tapping the rating chip removes the rating filter. The shared container is hidden
            // only if the price chip is already hidden; for example, with both chips shown,
            // removing rating leaves the container visible with only the price chip.
            case R.id.sort_rating_layout:
                sortRatingView.setVisibility(GONE);
                if (sortPriceView.getVisibility() == GONE) {
                    sortPriceRatingView.setVisibility(GONE);
                }
                // Clearing the rating before requesting means getParams leaves out ratingFrom in
                // this request.
                starNumber = -1;
                getProductListListener.getProductList(getParams());
                break;
            // This mirrors the rating case: it resets both price bounds so getParams drops the
            // price pair.
            case R.id.sort_price_layout:
                sortPriceView.setVisibility(GONE);
                if (sortRatingView.getVisibility() == GONE) {
                    sortPriceRatingView.setVisibility(GONE);
                }
                priceFrom = -1;
                priceTo = -1;
                getProductListListener.getProductList(getParams());
                break;
        }
    }

    /**
     * The filter menu's first button swaps to the star popup and the second to the price popup,
     * and each dismisses the menu first. The two nulls match the buttons hidden in initView.
     */
    private void showFilterPopWindow() {
        filterPopupWindow.showDialog(filterLayout, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterPopupWindow.dismiss();
                        starFilterPopupWindow.
                                showDialog(view, FilterSortProductView.this,
                                        FilterSortProductView.this, FilterSortProductView.this,
                                        FilterSortProductView.this);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        filterPopupWindow.dismiss();
                        priceFilterPopupWindow.showDialog(view);
                    }
                },
                null, null);
    }

    /**
     * Shows the shared container together with the rating chip, because the container may have
     * been hidden when the last chip was removed. For example, 3 sets the chip text to "3".
     */
    private void updateSortRating(int sortByNumber) {
        sortPriceRatingView.setVisibility(VISIBLE);
        sortRatingView.setVisibility(VISIBLE);
        ratingNumTxt.setText("" + sortByNumber);
        getProductListListener.getProductList(getParams());
    }

    /**
     * This closes the sort popup and shows the chosen label next to the "sort by" text before
     * requesting data with the updated currentSortType.
     */
    private void updateProductData(String sortType1) {
        sortByPopupWindow.dismiss();
        sortTxt.setText(getContext().getString(R.string.sort_by));
        sortType.setVisibility(VISIBLE);
        sortType.setText(sortType1);
        getProductListListener.getProductList(getParams());
    }

    @Override
    public void onChoicePrice(int priceFrom, int priceTo) {
        this.priceFrom = priceFrom;
        this.priceTo = priceTo;
        sortPriceRatingView.setVisibility(VISIBLE);
        sortPriceView.setVisibility(VISIBLE);
        minPriceTxt.setText("$" + priceFrom + " - ");
        maxPriceTxt.setText("$" + priceTo);
        getProductListListener.getProductList(getParams());
    }

    /**
     * Builds a new map on every call from the current fields. Relevance sends no sort key. For
     * example, relevance with 4 stars and no price gives {includePromoted=1, ratingFrom=4}, while
     * popular with 10 to 50 gives includePromoted, sort=POPULAR,DESC, priceFrom=10 and priceTo=50.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("includePromoted", "1");
        if (!RELEVANCE_SORT.equals(currentSortType)) {
            if (!TextUtils.isEmpty(currentSortType)) {
                params.put("sort", currentSortType);
            } else {
                params.put("sort", NORMAL_SORT);
            }
        }

        if (starNumber != -1) {
            params.put("ratingFrom", starNumber + "");
        }
        if (priceFrom != -1 && priceTo != -1) {
            params.put("priceFrom", priceFrom + "");
            params.put("priceTo", priceTo + "");
        }
        return params;
    }

    public void setGetProductListListener(GetProductListListener getProductListListener) {
        this.getProductListListener = getProductListListener;
    }

    /**
     * Only the sort entry is hidden, and getParams still sends currentSortType.
     */
    public void hideSort() {
        sortLayout.setVisibility(GONE);
    }

    @Override
    protected void bindData(Object data) {

    }


}
