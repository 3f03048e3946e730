/*
 * Shows a product's detail panel: a row of round feature icons with tap-to-explain popups, up to
 * three switchable text sections (description, benefits and how-to; a dimensions, weight and
 * origin block; and ingredients), and a sold-and-fulfilled line with shop links. It can run as a
 * normal fragment that reads the product from its arguments. It can also be built standalone
 * through newView, which inflates the layout and wires the views against a passed Activity, after
 * which setData supplies the product. initData decides which sections exist, counting them in
 * typeNum and the isHas flags. onClick reads that shared state to restyle the tab buttons and swap
 * the visible section.
 */
package com.syvemex.truspertips.fragment.mp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsTextActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Shop;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.RLScrollView;
import com.syvemex.truspertips.widget.RoundImageView;
import com.syvemex.truspertips.widget.popupWindows.SimplePopupWindow;

/**
 * ProductDetailsFragment
 * <p/>
 * Product detail
 */
@Deprecated
public class ProductDetailsFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; getView returns it and every lookup in initView searches under
     * it, so onCreateView must run before initView.
     */
    private View parentView;

    private TextView detailLayout;
    private View allDetailsLayout;
    private View descriptionLayout;
    private View descriptionHowToUseView;
    private View allDescriptionArrow;
    private TextView moreContentText;
    private View featureDetailView;

    private View ingredientsView;
    private View ingredientsArrow;
    private TextView ingredients;
    private TextView ingredientsLayout;
    private TextView howUseText;

    private TextView productDes;
    private TextView benefits;
    private View benefitsParent;
    private TextView howToUse;

    private View gradient;
    private RLScrollView scrollView;

    private View choiceTextTypeLayout;
    private View howToUseLayout;
    private View howToUseView;
    private Product product;
    private View soldFulfilledLayout;
    private TextView soldFulfilledView;
    private LinearLayout featureLayout;

    /**
     * Number of sections present after initData, from 0 to 3; a value of exactly 2 selects the
     * two-button styling paths both in initData and in onClick.
     */
    private int typeNum = 0;
    /**
     * Set by initData: isHasDetail when any description part is visible, isHasHowToUse when the
     * dimensions, weight or origin text is non-empty, and isHasIngredient when the ingredients are
     * non-empty.
     */
    private boolean isHasDetail;
    private boolean isHasHowToUse;
    private boolean isHasIngredient;
    /**
     * Activity given to newView; when set, it takes precedence over the attached activity for
     * resources, context and starting activities.
     */
    private Activity mActivity;

    /**
     * Runs the delayed ingredients line-count recheck posted from onClick.
     */
    private MyHandler handler = new MyHandler(getActivity2());
    /**
     * Ingredients are capped at this many lines, and reaching the cap enables the tap-through to
     * the full-text screen.
     */
    private int MAX_LINES = 9;

    /**
     * Standard factory; initData reads the bundle for the product id and the packed product data.
     */
    public static ProductDetailsFragment newInstance(Bundle bundle) {

        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and kept in parentView, so getView can return it even when the
        // fragment is not attached.
        parentView = inflater.inflate(R.layout.fragment_product_details, null);
        return parentView;
    }

    /**
     * Builds a detached instance for embedding, and the order of calls matters. initView needs the
     * parentView that onCreateView creates, and setEvent attaches listeners to the views initView
     * found. Nothing is shown until setData is called.
     */
    public static ProductDetailsFragment newView(Activity activity) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.onCreateView(LayoutInflater.from(activity), null, null);
        fragment.mActivity = activity;
        fragment.initView();
        fragment.setEvent();
        return fragment;
    }

    /**
     * Stores the product and rebuilds every section. With no arguments, as in the newView path,
     * this product is the one displayed; with arguments, initData replaces it with the product
     * read from them.
     */
    public void setData(Product product) {
        this.product = product;
        initData();
    }

    @Override
    public View getView() {
        return this.parentView;
    }

    /**
     * Prefers the Activity passed to newView and falls back to the attached one; for a detached
     * instance with no mActivity this falls back to getActivity.
     */
    private Activity getActivity2() {
        if (mActivity != null) {
            return mActivity;
        }
        return getActivity();
    }

    @Override
    public Context getContext() {
        return getActivity2();
    }

    @Override
    protected void initView() {

        howToUse = (TextView) parentView.findViewById(R.id.how_to_use);
        benefits = (TextView) parentView.findViewById(R.id.benefits);
        howUseText = (TextView) parentView.findViewById(R.id.how_to_use_text);
        productDes = (TextView) parentView.findViewById(R.id.product_des);
        ingredients = (TextView) parentView.findViewById(R.id.ingredients);
        detailLayout = (TextView) parentView.findViewById(R.id.details_layout);
        moreContentText = (TextView) parentView.findViewById(R.id.more_content_text);
        ingredientsLayout = (TextView) parentView.findViewById(R.id.ingredients_layout);

        howToUseView = parentView.findViewById(R.id.how_to_use_view);
        gradient = parentView.findViewById(R.id.gradient);
        scrollView = (RLScrollView) parentView.findViewById(R.id.scrollview);
        howToUseLayout = parentView.findViewById(R.id.how_to_use_layout);
        benefitsParent = parentView.findViewById(R.id.benefits_parent);
        ingredientsView = parentView.findViewById(R.id.ingredients_view);
        allDetailsLayout = parentView.findViewById(R.id.all_details_layout);
        ingredientsArrow = parentView.findViewById(R.id.ingredients_arrow);
        featureDetailView = parentView.findViewById(R.id.featureDetailView);
        descriptionLayout = parentView.findViewById(R.id.descrptionLayout);
        allDescriptionArrow = parentView.findViewById(R.id.all_description_arrow);

        choiceTextTypeLayout = parentView.findViewById(R.id.choice_text_type_layout);
        descriptionHowToUseView = parentView.findViewById(R.id.description_how_to_use);

        featureLayout = (LinearLayout) parentView.findViewById(R.id.feature_layout);
        soldFulfilledLayout = parentView.findViewById(R.id.sold_fulfilled_layout);
        soldFulfilledView = (TextView) parentView.findViewById(R.id.sold_fulfilled_view);
    }

    @Override
    protected void initData() {
        // Arguments take priority over a product passed to setData; the product id string is
        // handed to unpackProduct along with the bundle.
        if (getArguments() != null) {
            product = TrusperUtils.unpackProduct(getArguments(), getArguments().getString(Constants.INTENT_PRODUCT_ID));
        }
        // The counter and flags are reset so that a repeated call, such as a second setData,
        // recounts the sections from scratch.
        typeNum = 0;
        isHasDetail = false;
        isHasHowToUse = false;
        isHasIngredient = false;
        // Captured as final so the popup and link handlers created below can use it.
        final Resources resources = getActivity2().getResources();


        if (product != null) {
            /*
              加载配图
             */
            if (product.getFeatureDetails() != null && product.getFeatureDetails().size() > 0) {
                // Cleared first so a repeated call does not append a second set of icons.
                featureLayout.removeAllViews();
                featureDetailView.setVisibility(View.VISIBLE);
                for (int i = 0; i < product.getFeatureDetails().size(); i++) {
                    final Product.FeatureDetail featureDetail = product.getFeatureDetails().get(i);
                    RoundImageView imageView = new RoundImageView(getContext());
                    // Each icon is 46dp square with 5dp side margins, and the round values passed
                    // are 23dp, half of that size.
                    imageView.setRound(TrusperUtils.dip2px(getContext(), 23), TrusperUtils.dip2px(getContext(), 23));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TrusperUtils.dip2px(getContext(), 46), TrusperUtils.dip2px(getContext(), 46));
                    layoutParams.leftMargin = TrusperUtils.dip2px(getContext(), 5);
                    layoutParams.rightMargin = TrusperUtils.dip2px(getContext(), 5);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    imageView.setLayoutParams(layoutParams);
                    if (!TextUtils.isEmpty(featureDetail.getIconUrl())) {
                        TaImageLoader.load(getContext(), featureDetail.getIconUrl(), imageView, ImageView.ScaleType.FIT_CENTER);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getContext() == null || featureDetail == null) {
                                return;
                            }
                            // The popup opens only when the helper returns non-empty text for this
                            // feature; otherwise the tap does nothing.
                            String surprisedBubble = MuselyHelper.getFeatureBubbleExplanation(getContext(), featureDetail);
                            if (!TextUtils.isEmpty(surprisedBubble)) {
                                SimplePopupWindow popupWindow = new SimplePopupWindow(getContext());
                                // The popup is half the screen width minus 20 pixels; on a
                                // 1080-pixel-wide screen that is 520.
                                popupWindow.setPopupWidth(resources.getDisplayMetrics().widthPixels / 2 - 20);
                                popupWindow.getContentTextView().setTextColor(resources.getColor(R.color.real_black));
                                popupWindow.getContentTextView().setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
                                popupWindow.setContentText(surprisedBubble);
                                popupWindow.showPopupAtLocation(v);
                            }
                        }
                    });
                    featureLayout.addView(imageView);
                }
            } else {
                featureDetailView.setVisibility(View.GONE);
            }

            productDes.setText(product.getDescription());

            // The benefits block is shown only when its text is non-empty, and its visibility then
            // feeds the detail-section check below.
            if (!TextUtils.isEmpty(product.getKeyBenefits())) {
                benefitsParent.setVisibility(View.VISIBLE);
                benefits.setText(product.getKeyBenefits());
            } else {
                benefitsParent.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(product.getHowTos())) {
                descriptionHowToUseView.setVisibility(View.GONE);
            } else {
                descriptionHowToUseView.setVisibility(View.VISIBLE);
                howToUse.setText(product.getHowTos());
            }

            // These containers are disabled and the expand arrow is hidden, so the description
            // section never acts as a tap target.
            descriptionHowToUseView.setEnabled(false);
            benefitsParent.setEnabled(false);
            descriptionLayout.setEnabled(false);
            allDescriptionArrow.setVisibility(View.GONE);

            // The detail section counts as present when any of its three parts is visible;
            // descriptionLayout's visibility comes from the layout, since it is not set here. When
            // present, it is the first section, so its button gets the filled left style and white
            // text.
            if (descriptionHowToUseView.getVisibility() == View.VISIBLE
                    || benefitsParent.getVisibility() == View.VISIBLE
                    || descriptionLayout.getVisibility() == View.VISIBLE) {
                isHasDetail = true;
                typeNum++;
                detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                detailLayout.setTextColor(resources.getColor(R.color.txt_white));
            }

            // Builds HTML that Html.fromHtml renders: each present label is bold and enlarged,
            // followed by its value and a blank line, while the origin line has no trailing break.
            // With no size, weight or origin the builder stays empty and the section is skipped.
            StringBuilder details = new StringBuilder();
            if (!TextUtils.isEmpty(product.getSizeStr())) {
                details.append("<b><big>Dimensions:</big></b><br/>").append(product.getSizeStr()).append("<br/><br/>");
            }
            if (!TextUtils.isEmpty(product.getWeightStr())) {
                details.append("<b><big>Weight:</big></b><br/>").append(product.getWeightStr()).append("<br/><br/>");
            }
            if (!TextUtils.isEmpty(product.getCountryOfOrigin())) {
                details.append("Made in: ").append(product.getCountryOfOrigin());
            }
            if (details.length() > 0) {
                isHasHowToUse = true;
                moreContentText.setText(Html.fromHtml(details.toString()));
                // If no earlier section exists, this one becomes the first and shows its content
                // with the filled left style. Otherwise its content is hidden and its button stays
                // unselected until tapped.
                if (typeNum == 0) {
                    howToUseView.setBackgroundResource(R.drawable.black_left_radius_bg);
                } else {
                    howToUseView.setVisibility(View.GONE);
                    howUseText.setBackgroundColor(resources.getColor(R.color.transparent));
                    howUseText.setTextColor(resources.getColor(R.color.txt_black));
                }
                typeNum++;
            }

            if (TextUtils.isEmpty(product.getIngredients())) {
                ingredientsView.setVisibility(View.GONE);
            } else {
                isHasIngredient = true;
                ingredientsView.setVisibility(View.VISIBLE);
                // The line cap is applied before the text is set. With MAX_LINES at 9, a count of
                // 9 or more enables the tap-through and shows the arrow, while fewer lines keep it
                // disabled.
                ingredients.setMaxLines(MAX_LINES);
                ingredients.setText(product.getIngredients());
                if (ingredients.getLineCount() >= MAX_LINES) {
                    ingredientsView.setEnabled(true);
                    ingredientsArrow.setVisibility(View.VISIBLE);
                    ingredients.setMaxLines(MAX_LINES);
                } else {
                    ingredientsView.setEnabled(false);
                    ingredientsArrow.setVisibility(View.GONE);
                }
                // When an earlier section exists, the ingredients start hidden with an outlined
                // right button, because the earlier section is the selected one.
                if (typeNum != 0) {
                    ingredientsView.setVisibility(View.GONE);
                    ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    ingredientsLayout.setTextColor(resources.getColor(R.color.txt_black));
                }

                typeNum++;
            }

            // With fewer than two sections the switcher bar is hidden, leaving whichever single
            // section is visible. With exactly two, each pairing shows the earlier section, styles
            // the pair as left-filled and right-outlined, and hides the absent button. For
            // example, description plus ingredients gives typeNum 2, hides the how-to-use button
            // and shows allDetailsLayout. With three sections, the styling set by the earlier
            // steps is kept.
            if (typeNum < 2) {
                choiceTextTypeLayout.setVisibility(View.GONE);
            } else {
                choiceTextTypeLayout.setVisibility(View.VISIBLE);
                if (typeNum == 2) {
                    if (isHasDetail && isHasHowToUse) {
                        howToUseView.setVisibility(View.GONE);
                        ingredientsView.setVisibility(View.GONE);
                        allDetailsLayout.setVisibility(View.VISIBLE);
                        ingredientsLayout.setVisibility(View.GONE);
                        howToUseLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                        detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                        detailLayout.setTextColor(resources.getColor(R.color.txt_white));
                    } else if (isHasDetail && isHasIngredient) {
                        howToUseView.setVisibility(View.GONE);
                        ingredientsView.setVisibility(View.GONE);
                        allDetailsLayout.setVisibility(View.VISIBLE);
                        howToUseLayout.setVisibility(View.GONE);
                        ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                        detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                        detailLayout.setTextColor(resources.getColor(R.color.txt_white));
                    } else if (isHasHowToUse && isHasIngredient) {
                        allDetailsLayout.setVisibility(View.GONE);
                        ingredientsView.setVisibility(View.GONE);
                        howToUseView.setVisibility(View.VISIBLE);
                        detailLayout.setVisibility(View.GONE);
                        ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                        howToUseLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                        howUseText.setTextColor(resources.getColor(R.color.txt_white));
                    }

                }
            }

            // The sold-and-fulfilled line is shown only when the product has a shop; the promoter
            // shop is optional.
            final Shop shop = product.getShop();
            final Shop promoterShop = product.getPromoterShop();

            if (shop != null) {

                // A null shop name becomes empty, so the comparison and string building below work
                // on a non-null value.
                String shopName = shop.getName() != null ? shop.getName() : "";

                soldFulfilledLayout.setVisibility(View.VISIBLE);
                SpannableString span = null;
                // Two names are shown only when a promoter shop exists with a different name. For
                // example, shop A with promoter B reads "Sold by B" and then "Fulfilled by A" on a
                // second line. Equal names or no promoter fall through to the single-line form.
                if (promoterShop != null && !shopName.equals(product.getPromoterShop().getName())) {


                    String soldFulfilledStr = String.format("Sold by %s\nFulfilled by %s", promoterShop.getName(), shopName);
                    // Only visible shops become links. Each link opens that shop's profile by id
                    // and is drawn in the green link color with an underline.
                    if (shop.isVisible() || promoterShop.isVisible()) {
                        if (shop.isVisible()) {

                            span = TrusperUtils.highlightText(span, soldFulfilledStr, shopName, new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    getActivity2().startActivity(new Intent(getContext(), ShopProfileActivity.class)
                                            .putExtra(Constants.INTENT_SHOP_ID, shop.getId()));
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(resources.getColor(R.color.musely_green));
                                    ds.setUnderlineText(true);
                                }
                            });
                        }

                        // The span from the shop highlight is passed in here, and it is kept
                        // unchanged when the promoter shop is not visible.
                        span = promoterShop.isVisible() ? TrusperUtils.highlightText(span, soldFulfilledStr, promoterShop.getName(), new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                getActivity2().startActivity(new Intent(getContext(), ShopProfileActivity.class)
                                        .putExtra(Constants.INTENT_SHOP_ID, promoterShop.getId()));
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(resources.getColor(R.color.musely_green));
                                ds.setUnderlineText(true);
                            }
                        }) : span;
                        soldFulfilledView.setText(span);
                        // LinkMovementMethod is what lets the ClickableSpan receive taps; the
                        // plain-text branches set it to null so no stale link handling remains.
                        soldFulfilledView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        soldFulfilledView.setText(soldFulfilledStr);
                        soldFulfilledView.setMovementMethod(null);
                    }
                } else {
                    // Same-shop or no-promoter case: a single line that links the shop name only
                    // when the shop is visible.
                    String soldFulfilledStr = "Sold & Fulfilled by " + shopName;
                    if (shop.isVisible()) {
                        span = TrusperUtils.highlightText(span, soldFulfilledStr, shopName, new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                getActivity2().startActivity(new Intent(getContext(), ShopProfileActivity.class)
                                        .putExtra(Constants.INTENT_SHOP_ID, shop.getId()));
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(resources.getColor(R.color.musely_green));
                                ds.setUnderlineText(true);
                            }
                        });
                        soldFulfilledView.setText(span);
                        soldFulfilledView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        soldFulfilledView.setText(soldFulfilledStr);
                        soldFulfilledView.setMovementMethod(null);
                    }
                }

            } else {
                // Without a shop, the whole sold-and-fulfilled line is hidden.
                soldFulfilledLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void setEvent() {
        howToUseLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        ingredientsLayout.setOnClickListener(this);

        ingredientsView.setOnClickListener(this);

        // The fade overlay shows while more content lies below and is hidden once the view is
        // scrolled to the bottom.
        scrollView.setOnScrollListener(new RLScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(RLScrollView view, int x, int y, int oldx, int oldy) {
                if (scrollView.isAtBottom()) {
                    gradient.setVisibility(View.GONE);
                } else {
                    gradient.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    @Override
    public void onClick(View v) {
        final Resources resources = getActivity2().getResources();

        switch (v.getId()) {
            // Details tab: shows its content and selects its left button. The how-to button
            // returns to its bordered background in the two-section layout and to a transparent
            // text background otherwise.
            case R.id.details_layout:
                howToUseView.setVisibility(View.GONE);
                ingredientsView.setVisibility(View.GONE);
                allDetailsLayout.setVisibility(View.VISIBLE);
                detailLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                detailLayout.setTextColor(resources.getColor(R.color.txt_white));
                if (isHasHowToUse) {
                    if (typeNum == 2) {
                        howToUseLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    } else {
                        howUseText.setBackgroundColor(resources.getColor(R.color.transparent));
                    }
                    howUseText.setTextColor(resources.getColor(R.color.txt_black));
                }
                if (isHasIngredient) {
                    ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    ingredientsLayout.setTextColor(resources.getColor(R.color.txt_black));
                }
                break;

            case R.id.how_to_use_layout:
                // With two sections, the how-to button's filled background depends on its partner:
                // right-hand beside details, left-hand beside ingredients. With three sections,
                // selection is shown by filling its text background black while the other two
                // buttons are outlined.
                if (typeNum == 2) {
                    if (isHasDetail) {
                        howToUseLayout.setBackgroundResource(R.drawable.black_right_radius_bg);
                        detailLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                    }
                    if (isHasIngredient) {
                        howToUseLayout.setBackgroundResource(R.drawable.black_left_radius_bg);
                        ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    }
                } else {
                    ingredientsLayout.setBackgroundResource(R.drawable.border_black_right_radius_bg);
                    detailLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                    howUseText.setBackgroundColor(resources.getColor(R.color.txt_black));
                }
                howUseText.setTextColor(resources.getColor(R.color.txt_white));
                detailLayout.setTextColor(resources.getColor(R.color.txt_black));
                ingredientsLayout.setTextColor(resources.getColor(R.color.txt_black));
                allDetailsLayout.setVisibility(View.GONE);
                ingredientsView.setVisibility(View.GONE);
                howToUseView.setVisibility(View.VISIBLE);
                break;

            // Ingredients tab: it takes the filled right style, while the other buttons are set to
            // outlined with black text.
            case R.id.ingredients_layout:
                howUseText.setTextColor(resources.getColor(R.color.txt_black));
                detailLayout.setTextColor(resources.getColor(R.color.txt_black));
                ingredientsLayout.setTextColor(resources.getColor(R.color.txt_white));
                ingredientsLayout.setBackgroundResource(R.drawable.black_right_radius_bg);
                howUseText.setBackgroundColor(resources.getColor(R.color.transparent));
                if (typeNum == 2 && isHasHowToUse) {
                    howToUseLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                }
                detailLayout.setBackgroundResource(R.drawable.border_black_left_radius_bg);
                allDetailsLayout.setVisibility(View.GONE);
                howToUseView.setVisibility(View.GONE);
                ingredientsView.setVisibility(View.VISIBLE);
                // line count is only known after layout, so check again later
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = ingredients.getLineCount();
                        if (ingredientsView.getVisibility() == View.VISIBLE
                                && lineCount >= MAX_LINES) {
                            ingredientsView.setEnabled(true);
                            ingredientsArrow.setVisibility(View.VISIBLE);
                            ingredients.setMaxLines(MAX_LINES);
                        }
                    }
                }, 1000);
                break;

            // Opens the full ingredients text on a separate screen; this is reachable only while
            // ingredientsView is enabled.
            case R.id.ingredients_view:
                Intent ingredientsIntent = new Intent(getContext(), ProductDetailsTextActivity.class);
                ingredientsIntent.putExtra("title", "Product Ingredients");
                ingredientsIntent.putExtra("details", product.getIngredients());
                getActivity2().startActivity(ingredientsIntent);
                break;
        }
    }

}
