/*
 * Builds a neck-cream treatment landing page. On inflation it logs two view events carrying price
 * data. initView finds the views and turns the benefits and how-it-works layouts into pagers.
 * initData reads the arguments, labels the start buttons, requests reviews and loads an expert
 * pager from a bundled JSON asset; it uses views that initView finds, so initView must run first.
 * setEvent wires the clicks: the start buttons are passed to delegateClick with shopButton,
 * directly or through startButton1, as the target. The shop button's handler either returns a
 * toggled selection to the calling activity or starts the purchase flow, depending on the
 * selectionMode and selected flags read in initData.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxMainFeedFaceRxExpertsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxMainFeedNewExpertVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.RxFeedReviewsVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.feed5.NeckFeed5Fragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.config.FaceRxMainFeedExpert;
import com.syvemex.truspertips.model.config.RxProduct;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxInterestedSectionsViewHolder;
import com.syvemex.truspertips.vh.RxPriceReviewViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.TransformImageView;
import com.syvemex.truspertips.widget.custom.BasicViewIndicatorPager;
import com.syvemex.truspertips.widget.custom.StaticViewIndicatorPager;
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements ScrollToTopListener so a host can ask the page to scroll its content back to the top
 * through scrollToTop.
 */
public class NeckProductFeedFragment extends BasicFragment implements ScrollToTopListener {

    protected CustomNestedScrollView scrollView;
    protected TextView shopButton, startButton1, startButton2, startButton3;
    /**
     * Filled in initView with shopButton first, then the three start buttons, then the
     * price-review start button; updateStartButtons labels every entry and compares against
     * shopButton to decide which entries to hide.
     */
    protected List<TextView> startButtons = new ArrayList<>();
    protected TextView pricePerDayView;
    protected ImageView topBackButton;
    protected TransformImageView transformImageView1, transformImageView2;
    protected View magnifyLayout1, magnifyLayout2;
    protected FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder expertsViewHolder;
    protected RxFeedReviewsVHD.RxFeedReviewsViewHolder realUserReviewsHolder;
    //ingredients
    protected TextView ingredientView1, ingredientView2;
    //doctors
    protected LinearLayout doctorLayout;
    protected BasicViewIndicatorPager<FaceRxMainFeedExpert> doctorViewPager;
    protected LinearLayout benefitsLayout, howWorksLayout;
    protected StaticViewIndicatorPager benefitsViewPager, howWorksViewPager;
    protected View hydroquinoneSection, hydroquinoneLayout, tretinoinSection, tretinoinLayout;
    protected TextView hydroquinoneMoreView, tretinoinMoreView, tretioninDescView;
    /**
     * Both flags come from the fragment arguments in initData and default to false when there are
     * no arguments; selectionMode changes the shop click from purchase to returning a result, and
     * selected is the current state that the result inverts.
     */
    protected boolean selectionMode, selected;
    /**
     * Only getProductPrice reads this field; every other place in the class uses the literal
     * "neck-rx".
     */
    protected String rxType = "neck-rx";
    /**
     * A CharSequence rather than a String because addPlusIconInLeft can return text with an icon
     * in it.
     */
    protected CharSequence buttonText;

    private SingleMessagePopup ingredientsPopup;
    private RxPriceReviewViewHolder rxPriceReviewVH;
    private RxInterestedSectionsViewHolder interestedVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root layout params from the XML are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_rx_feed_neck, null);

        // The same map is logged under two event names; Total Price adds a fixed visit fee of 20
        // to the product price, so a price of 60 logs "60" and "80".
        Map<String, String> datas = new HashMap<>();
        datas.put("Name", "Neck Cream");
        datas.put("Type", "Product Centric");
        datas.put("id", AppConfigHelper.getNeckRxProductId());
        datas.put("Product Price", String.valueOf(getProductPrice()));
        datas.put("Doctor Visit Fee", "20");
        datas.put("Total Price", String.valueOf(getProductPrice() + 20));
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", datas);
        GlobalAnalytics.getInstance().log("VIEW_NECK_CREAM_PAGE", datas);

        return rootView;
    }

    /**
     * The cast to int drops any fractional part, so a price of 59.99 would be logged as 59.
     */
    protected int getProductPrice() {
        return (int) RxProduct.getRxPrice(MuselyHelper.getFamilyCode(rxType));
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);
        shopButton = (TextView) findViewById(R.id.shop);
        startButton1 = (TextView) findViewById(R.id.start_1);
        startButton2 = (TextView) findViewById(R.id.start_2);
        startButton3 = (TextView) findViewById(R.id.start_3);
        // The insertion order matters only in that shopButton is identified by reference later,
        // not by position.
        startButtons.add(shopButton);
        startButtons.add(startButton1);
        startButtons.add(startButton2);
        startButtons.add(startButton3);
        pricePerDayView = (TextView) findViewById(R.id.price_per_day);
        // Underlines through the paint flag rather than through a span, so the whole text stays
        // underlined whatever text is set later.
        pricePerDayView.getPaint().setUnderlineText(true);
        topBackButton = (ImageView) findViewById(R.id.top_back);
        transformImageView1 = (TransformImageView) findViewById(R.id.transform_image_1);
        transformImageView2 = (TransformImageView) findViewById(R.id.transform_image_2);
        magnifyLayout1 = findViewById(R.id.magnify_layout_1);
        magnifyLayout2 = findViewById(R.id.magnify_layout_2);
        expertsViewHolder = new FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder(findViewById(R.id.experts_layout));
        expertsViewHolder.setData(null);
        realUserReviewsHolder = new RxFeedReviewsVHD.RxFeedReviewsViewHolder(findViewById(R.id.real_user_reviews));
        realUserReviewsHolder.faceRxResultsVH.fitForNeck();
        //ingredients
        ingredientView1 = (TextView) findViewById(R.id.ingredients_1);
        ingredientView2 = (TextView) findViewById(R.id.ingredients_2);
        ingredientView1.getPaint().setUnderlineText(true);
        ingredientView2.getPaint().setUnderlineText(true);
        ingredientsPopup = new SingleMessagePopup(getContext());

        interestedVH = new RxInterestedSectionsViewHolder(findViewById(R.id.interested));
        // The interested section is told to leave out this page's own type.
        interestedVH.excludeType("neck-rx");

        //price_review
        rxPriceReviewVH = new RxPriceReviewViewHolder(findViewById(R.id.price_reviews));
        rxPriceReviewVH.setRxType("neck-rx");
        rxPriceReviewVH.faceRxResultsVH.fitForNeck();
        // Added after the list is first built so that this button also gets buttonText and the
        // hiding rule in updateStartButtons.
        startButtons.add(rxPriceReviewVH.startButton);

        //tretinoin
        tretinoinSection = findViewById(R.id.tretinoin_section);
        tretinoinLayout = findViewById(R.id.tretinoin_layout);
        tretinoinMoreView = (TextView) findViewById(R.id.tretinoin_more);
        tretioninDescView = (TextView) findViewById(R.id.tretinoin_desc);
        // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
        tretioninDescView.setText(Html.fromHtml(getContext().getString(R.string.tretinoin_fda_desc)));
        //doctors
        doctorLayout = (LinearLayout) findViewById(R.id.doctor_layout);
        benefitsLayout = (LinearLayout) findViewById(R.id.trentinoin_benefits_layout);
        howWorksLayout = (LinearLayout) findViewById(R.id.how_works);

        benefitsViewPager = new StaticViewIndicatorPager(getContext());
        benefitsViewPager.getViewPager().setExtraHeight(TrusperUtils.dip2px(getContext(), 25));

        howWorksViewPager = new StaticViewIndicatorPager(getContext());

        // This must come after the pagers are created and the layouts found; each layout is
        // converted only when it has more than one child.
        changeChildrenViews2ViewPager(benefitsLayout, benefitsViewPager);
        changeChildrenViews2ViewPager(howWorksLayout, howWorksViewPager);

        // Each page gets a fresh expert view holder, built from the pager's own context, and the
        // holder's itemView becomes the page.
        doctorViewPager = new BasicViewIndicatorPager<FaceRxMainFeedExpert>(getContext()) {
            @Override
            protected View createPageView(FaceRxMainFeedExpert data, int position) {
                FaceRxMainFeedNewExpertVHD.FaceRxMainFeedNewExpertViewHolder itemHolder = new FaceRxMainFeedNewExpertVHD.FaceRxMainFeedNewExpertViewHolder(mContext);
                itemHolder.setData(data, position);
                return itemHolder.itemView;
            }
        };
        doctorViewPager.getViewPager().setExtraHeight(TrusperUtils.dip2px(getContext(), 15));
        //hydroquinone
        hydroquinoneSection = findViewById(R.id.hydroquinone_section);
        hydroquinoneLayout = findViewById(R.id.hydroquinone_layout);
        hydroquinoneMoreView = (TextView) findViewById(R.id.hydroquinone_more);
    }

    /**
     * Moves every child of rootView into pager pages and puts the pager in their place, matching
     * the parent width. The children are collected before removeAllViews because once they are
     * removed getChildAt no longer returns them. They must also be detached before the pager takes
     * them, since an Android view can have only one parent. With zero or one child the layout is
     * left untouched.
     */
    protected void changeChildrenViews2ViewPager(ViewGroup rootView, BasicViewIndicatorPager pager) {
        List<View> views = new ArrayList<>();
        if (rootView.getChildCount() > 1) {
            for (int i = 0; i < rootView.getChildCount(); i++) {
                views.add(rootView.getChildAt(i));
            }
            rootView.removeAllViews();
            pager.setDatas(views);
            rootView.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    @Override
    protected void initData() {
        setTitle("Neck Cream");

        setTitleBarVisible(false);
        buttonText = "Start Online Dermatologist Visit";
        buttonText = "Get Treatment";

        Bundle args = getArguments();
        if (args != null) {
            selectionMode = args.getBoolean("select");
            // Reads the "neck-rx" key and falls back to the "neck" key when it is absent; when
            // both keys are missing the result is false.
            selected = args.getBoolean("neck-rx", args.getBoolean("neck"));
            // In selection mode the back icon becomes a close icon, the label describes the toggle
            // that a click will perform, and the interested section is hidden.
            if (selectionMode) {
                topBackButton.setImageResource(R.drawable.close_icon);
                if (selected) {
                    buttonText = "Remove from my treatment";
                } else {
                    buttonText = "Add to my treatment";
                    buttonText = TrusperUtils.addPlusIconInLeft(getContext(), buttonText);
                }
                interestedVH.setVisibility(View.GONE);
            }
        }


        // This has to run after buttonText is final, because it copies the label onto every start
        // button.
        updateStartButtons();

        getReviews();

        // Once a pager has been added, doctorLayout has one child, so a repeated initData call
        // skips the rebuild instead of parsing the asset again.
        if (doctorLayout.getChildCount() == 0) {
            String jsonStr = TrusperUtils.getFromAssets("TretionionExperts.json", ChajiApplication.getInstance());
            if (!TextUtils.isEmpty(jsonStr)) {
                List<FaceRxMainFeedExpert> datas = new ArrayList<>();
                JSONTokener jt = null;
                try {
                    jt = new JSONTokener(jsonStr);
                    Object jtObj = jt.nextValue();
                    // Only a top-level JSON array is used; any other top-level value leaves datas
                    // empty. Entries that parseJSON turns into null are skipped.
                    if (jtObj instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) jtObj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            FaceRxMainFeedExpert feedExpert = FaceRxMainFeedExpert.parseJSON(jsonObject);
                            if (feedExpert != null) {
                                datas.add(feedExpert);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty list leaves doctorLayout exactly as it came from the XML.
                if (!datas.isEmpty()) {
                    doctorLayout.removeAllViews();
                    doctorViewPager.setDatas(datas);
                    doctorLayout.addView(doctorViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    @Override
    protected void setEvent() {
        // The long-press shortcut to NeckFeed5Fragment is registered only when the debug tool
        // check passes.
        if (DebugTools.shouldShowDebugTool()) {
            shopButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), NeckFeed5Fragment.class, null, 0);
                    return true;
                }
            });
        }
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> datas = new HashMap<>();
                datas.put("Type", "Neck-Rx");
                datas.put("Products", Arrays.toString(new String[]{AppConfigHelper.getNeckRxProductId()}));
                GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", datas);

                // In selection mode the caller gets back its original arguments, with both "neck"
                // and "neck-rx" overwritten by the inverted state plus the SKU id. The result is
                // RESULT_OK and the activity finishes without any purchase step; for example,
                // selected=true returns false under both keys.
                if (selectionMode) {
                    Intent result = new Intent();
                    if (getArguments() != null) {
                        result.putExtras(getArguments());
                    }
                    boolean newSelect = !selected;
                    result.putExtra("neck", newSelect);

                    result.putExtra("neck-rx", newSelect);
                    result.putExtra(Constants.INTENT_SKU_ID, AppConfigHelper.getNeckRxProductSkuId());

                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                    return;
                }

                // When needLogin returns true the page goes to proceedTo instead of handing the
                // click to clickButtonInFeed.
                if (MuselyHelper.needLogin(getContext())) {
                    proceedTo();
                    return;
                }
                // The progress indicator is shown before the hand-off; the cast requires the host
                // activity to be a BasicActivity.
                TrusperUtils.showEmptyProgress(getContext());
                MuselyHelper.clickButtonInFeed(((BasicActivity) getActivity()), "neck-rx", null, null);
            }
        });

        // startButton2, startButton3 and the price-review button are chained through startButton1,
        // which is itself passed to delegateClick with shopButton as the target.
        TrusperUtils.delegateClick(startButton1, shopButton);
        TrusperUtils.delegateClick(startButton2, startButton1);
        TrusperUtils.delegateClick(startButton3, startButton1);
        TrusperUtils.delegateClick(rxPriceReviewVH.startButton, startButton1);

        topBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishInstantly();
            }
        });

        transformImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser receives the image resources held by the tapped TransformImageView;
                // magnifyLayout1 is passed to delegateClick with this view as the target.
                Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                intent.putExtra("imagesRes", transformImageView1.getImagesRes());
                startActivity(intent);
            }
        });
        TrusperUtils.delegateClick(magnifyLayout1, transformImageView1);
        transformImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                intent.putExtra("imagesRes", transformImageView2.getImagesRes());
                startActivity(intent);
            }
        });
        TrusperUtils.delegateClick(magnifyLayout2, transformImageView2);

        //ingredients
        ((ViewGroup) ingredientView1.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.neck_cream_ingredients_neck)));
                ingredientsPopup.show(v);
            }
        });
        ((ViewGroup) ingredientView2.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingredientsPopup.contentView.setText(Html.fromHtml(getString(R.string.neck_cream_ingredients_chest)));
                ingredientsPopup.show(v);
            }
        });
        realUserReviewsHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2AllReviewsPage();
            }
        });
        // The price-review "more" view is passed to delegateClick with the reviews holder's "more"
        // view as the target, and that view opens the full reviews page.
        TrusperUtils.delegateClick(rxPriceReviewVH.moreView, realUserReviewsHolder.moreView);

        //tretioninLayout
        tretinoinMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true only when the layout is GONE, so an INVISIBLE layout counts as
                // expanded and the click collapses it.
                expandTretinoinLayout(tretinoinLayout.getVisibility() == View.GONE);
            }
        });
        hydroquinoneMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandHyroquinoneLayout(hydroquinoneLayout.getVisibility() == View.GONE);
            }
        });

        pricePerDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps without animation to the top offset of the price-review root.
                scrollView.scrollTo(0, rxPriceReviewVH.rootView.getTop());
            }
        });

    }

    /**
     * The arrow goes in the right-hand drawable slot; in setCompoundDrawablesWithIntrinsicBounds
     * the argument order is left, top, right, bottom, and 0 means no drawable.
     */
    protected void expandTretinoinLayout(boolean expand) {
        if (expand) {
            tretinoinLayout.setVisibility(View.VISIBLE);
            tretinoinMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow_white, 0);
        } else {
            tretinoinLayout.setVisibility(View.GONE);
            tretinoinMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow_white, 0);
        }
    }

    protected void expandHyroquinoneLayout(boolean expand) {
        if (expand) {
            hydroquinoneLayout.setVisibility(View.VISIBLE);
            // Unlike the tretinoin toggle, this arrow is placed in the left-hand slot.
            hydroquinoneMoreView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_arrow_white, 0, 0, 0);
        } else {
            hydroquinoneLayout.setVisibility(View.GONE);
            hydroquinoneMoreView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_arrow_white, 0, 0, 0);
        }
    }

    /**
     * Opens FaceRxPurchaseZipCodeFragment with the neck product's SKU id and product id in its
     * arguments.
     */
    protected void proceedTo() {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getNeckRxProductSkuId());
        bundle.putString(Constants.INTENT_PRODUCT_ID, AppConfigHelper.getNeckRxProductId());
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, bundle, 0);
    }

    /**
     * Every button in startButtons gets buttonText. Only when an item is already selected in
     * selection mode are the buttons other than shopButton hidden. The price line is written only
     * when the configured price is non-empty; a price of "45" becomes "$45 for 2 months".
     */
    private void updateStartButtons() {
        String neckPrice = AppConfigHelper.getNeckCreamPrice();
        for (TextView button : startButtons) {
            button.setText(buttonText);
            // Once an item is already selected, every start button except the shop button is
            // hidden; the shop button shows "Remove from my treatment".
            if (selectionMode && selected && button != shopButton) {
                button.setVisibility(View.GONE);
            }
        }

        // TextUtils.isEmpty also covers a null price, so a missing config value leaves the price
        // view as it was in the XML.
        if (!TextUtils.isEmpty(neckPrice)) {
            rxPriceReviewVH.priceView.setText(String.format("$%s for 2 months", neckPrice));
            rxPriceReviewVH.setComparisionPrice(neckPrice, "neck-rx");
        }
    }

    /**
     * Requests the neck product's reviews sorted by helpfulness. A Comments result fills both the
     * reviews section and the price-review rating, and any other result type is ignored. The
     * callback is built with getFragment().
     */
    public void getReviews() {
        Map<String, String> params = new HashMap<>();
        params.put("sortBy", "helpfulness");
        ApiFactory.getTeashopApi(ProductApiService.class).getProductReviews(AppConfigHelper.getNeckRxProductId(), params).enqueue(
                new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult response, Object resultModel) {
                        super.onSucceed(response, resultModel);
                        if (resultModel instanceof Comments) {
                            Comments comments = (Comments) resultModel;
                            realUserReviewsHolder.setData(comments);
                            rxPriceReviewVH.setRating(comments);
                        }
                    }
                }
        );
    }

    /**
     * Shows a progress indicator, fetches the product detail and, when a Product arrives, opens
     * its reviews page with the firstName and disableReview flags set to true. On failure a
     * network dialog is shown.
     */
    public void go2AllReviewsPage() {
        TrusperUtils.showEmptyProgress(getContext());

        ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(AppConfigHelper.getNeckRxProductId(), null).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult response, Object resultModel) {
                if (resultModel instanceof Product) {
                    Product product = (Product) resultModel;
                    Bundle args = new Bundle();
                    args.putBoolean("firstName", true);
                    args.putBoolean("disableReview", true);
                    IntentManager.Page.viewProductReviews(getContext(), product, args, 0);
                }
            }

            @Override
            public void onFailed(HttpResponseResult response, Object failedModel) {
                super.onFailed(response, failedModel);
                TrusperUtils.showApiFailedDialog(getContext(), "Please check your network.", response);
            }

            @Override
            public void onFinish(HttpResponseResult response, Object resultModel) {
                TrusperUtils.dismissProgress();
            }
        });
    }

    @Override
    public void scrollToTop() {
        // The guard skips scrolling when the fragment is no longer attached, for example when a
        // host calls this after removal.
        if (isAdded()) {
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void finishInstantly() {
        super.finishInstantly();
        if (!selectionMode) {
            getActivity().overridePendingTransition(0, R.anim.slide_out_to_right_set);
        }
    }

    @Override
    public boolean onBackPressed() {
        finishInstantly();
        return true;
    }
}
