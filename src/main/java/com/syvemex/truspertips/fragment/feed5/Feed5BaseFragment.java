/*
 * Base screen for one prescription product: initView binds whichever optional sections the layout
 * contains, initData reads the launch arguments and loads price, product details and reviews, and
 * setEvent wires clicks, scrolling and cart observers. Subclasses supply the rx type and product
 * name, and the product id, family type and price are derived from those through config helpers.
 * Every start button found is collected in startButtons, and updateStartButtons sets their labels
 * and state from the cart status, rerunning whenever the cart monitors change. In selection mode
 * the screen instead returns a result to its caller from shop and leaves the cart-driven labels
 * alone. Network replies either update this fragment's fields or, when a LoginRunnable is given,
 * are handed to it through setObj before run.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.delegate.vhd.BannersVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.RxFeedReviewsVHD;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.config.RxProduct;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.HowHydroquinoneWorksViewHolder;
import com.syvemex.truspertips.vh.RxFeedAddDayCreamAndCleanserBundleViewHolder;
import com.syvemex.truspertips.vh.RxIngredientsSection;
import com.syvemex.truspertips.vh.RxInterestedSectionsViewHolder;
import com.syvemex.truspertips.vh.RxPriceReviewViewHolder;
import com.syvemex.truspertips.vh.RxRatingReviewLineViewHolder;
import com.syvemex.truspertips.vh.TreatmentProductSection;
import com.syvemex.truspertips.vm.FeedCartProductStatus;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.TransformImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Feed5BaseFragment extends BasicFragment implements ScrollToTopListener {
    protected CustomNestedScrollView scrollView;

    /**
     * Filled only by getProductDetails when it is called without a callback; go2AllReviewsPage
     * uses it when set and fetches the product otherwise.
     */
    protected Product product;

    protected HowHydroquinoneWorksViewHolder howHydroquinoneWorksViewHolder;

    @Override
    protected int getLayoutResourceId() {
        return super.getLayoutResourceId();
    }

    @Override
    protected void initView() {

        // Logged before any view is bound, so getRxType and getProductName, which
        // createEventTrackingParams reaches, must already answer in a subclass at this point.
        GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", createEventTrackingParams());

        scrollView = findViewById(R.id.scroll);
        if (scrollView != null) {
            scrollView.setEnableQuickScrollToTop(true);
        }
        topBackButton = findViewById(R.id.top_back);

        pricePerDayView = findViewById(R.id.price_per_day);
        if (pricePerDayView != null) {
            // Underlined so it reads as a link; tapping it scrolls the price/reviews section to
            // the top, using getTop, which is measured within that section's own parent.
            pricePerDayView.getPaint().setUnderlineText(true);
            pricePerDayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (scrollView != null && rxPriceReviewVH != null) {
                        scrollView.scrollTo(0, rxPriceReviewVH.rootView.getTop());
                    }
                }
            });
        }

        label1 = findViewById(R.id.label1);

        shopButton = findViewById(R.id.shop);
        startButton1 = findViewById(R.id.start_1);
        startButton2 = findViewById(R.id.start_2);
        startButton3 = findViewById(R.id.start_3);
        startButton4 = findViewById(R.id.start_4);
        TextView startButtonMain = findViewById(R.id.start_);
        // Cleared first so that a second initView call does not add the same buttons twice.
        startButtons.clear();
        // startButtonMain exists only in this loop, so after it the button can be reached only
        // through startButtons; views missing from the layout come back null and are skipped.
        for (TextView textView : Arrays.asList(shopButton, startButton1, startButton2, startButton3, startButton4, startButtonMain)) {
            if (textView != null) {
                startButtons.add(textView);
                // Each start button other than shopButton is passed to TrusperUtils.delegateClick
                // with shopButton as the target, so only shopButton gets the shop() listener in
                // setEvent.
                if (textView != shopButton) {
                    TrusperUtils.delegateClick(textView, shopButton);
                }
            }
        }

        transformImageView1 = findViewById(R.id.transform_image_1);
        transformImageView2 = findViewById(R.id.transform_image_2);

        // Each of the up to four images gets the picture-browser click, and its magnify layout is
        // passed to delegateClick with the image as the target.
        if (transformImageView1 != null) {
            setTransformImageViewClick(transformImageView1);
            TrusperUtils.delegateClick(findViewById(R.id.magnify_layout_1), transformImageView1);
        }
        if (transformImageView2 != null) {
            setTransformImageViewClick(transformImageView2);
            TrusperUtils.delegateClick(findViewById(R.id.magnify_layout_2), transformImageView2);
        }
        transformImageView3 = findViewById(R.id.transform_image_3);
        if (transformImageView3 != null) {
            setTransformImageViewClick(transformImageView3);
            TrusperUtils.delegateClick(findViewById(R.id.magnify_layout_3), transformImageView3);
        }

        transformImageView4 = findViewById(R.id.transform_image_4);
        if (transformImageView4 != null) {
            setTransformImageViewClick(transformImageView4);
            TrusperUtils.delegateClick(findViewById(R.id.magnify_layout_4), transformImageView4);
        }

        ratingReviewLineViewHolder = new RxRatingReviewLineViewHolder(findViewById(R.id.score_layout));

        //Prices/Reviews section. See rxPriceReviewVH
        rxPriceReviewVH = RxPriceReviewViewHolder.createViewHolder(RxPriceReviewViewHolder.class, findViewById(R.id.price_reviews));
        // Each holder returned by createViewHolder is null-checked before use, and the rx type is
        // pushed into it so it can tailor its content.
        if (rxPriceReviewVH != null) {
            rxPriceReviewVH.setRxType(getRxType());
            rxPriceReviewVH.fitForNewUpdate();
            rxPriceReviewVH.faceRxResultsVH.setVisibility(View.GONE);
        }

        rxIngredientsSection = RxIngredientsSection.createViewHolder(RxIngredientsSection.class, findViewById(R.id.ingredients_section));
        // Only one ingredients holder is kept: the photo variant is created only when the plain
        // section is not available.
        if (rxIngredientsSection != null) {
            rxIngredientsSection.setRxType(getRxType());
        } else {
            photosIngredientsSection = RxIngredientsSection.PhotosIngredientsSection.createViewHolder(RxIngredientsSection.PhotosIngredientsSection.class, findViewById(R.id.ingredients_photo_layout));
            if (photosIngredientsSection != null) {
                photosIngredientsSection.setRxType(getRxType());
            }
        }

        addBundleViewHolder = RxFeedAddDayCreamAndCleanserBundleViewHolder.createViewHolder(RxFeedAddDayCreamAndCleanserBundleViewHolder.class, findViewById(R.id.add_bundle_section));
        if (addBundleViewHolder != null) {
            addBundleViewHolder.setProductType(getRxType());
        }

        realUserReviewsHolder = RxFeedReviewsVHD.RxFeedReviewsViewHolder.createViewHolder(RxFeedReviewsVHD.RxFeedReviewsViewHolder.class, findViewById(R.id.real_user_reviews));
        if (realUserReviewsHolder != null) {
            realUserReviewsHolder.faceRxResultsVH.setVisibility(View.GONE);
            realUserReviewsHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    go2AllReviewsPage();
                }
            });
        }
        // Both "more" views end up routed to realUserReviewsHolder.moreView, whose listener opens
        // the full reviews page.
        if (rxPriceReviewVH != null && realUserReviewsHolder != null) {
            TrusperUtils.delegateClick(rxPriceReviewVH.moreView, realUserReviewsHolder.moreView);
        }

        interestedVH = RxInterestedSectionsViewHolder.createViewHolder(RxInterestedSectionsViewHolder.class, findViewById(R.id.interested));
        if (interestedVH != null) {
            // The interested section is told to exclude this product's own family type.
            interestedVH.excludeType(getFamilyType());
        }

        howHydroquinoneWorksViewHolder = HowHydroquinoneWorksViewHolder.createViewHolder(HowHydroquinoneWorksViewHolder.class, findViewById(R.id.how_hydroquinone_works));
        if (howHydroquinoneWorksViewHolder != null) {
            howHydroquinoneWorksViewHolder.setSpotName(getProductName());
        }

        // Created for every screen; initData calls deattach on it in selection mode and does so
        // without a null check, so it must be set here before initData runs.
        cartSection = new FaceRxCartInFeedBottomSection(getContext());
        cartSection.embedInWindow(getActivity());
        String category = TreatmentProductSection.getCategory(getFamilyType());
        // The continue button is added only when the family maps to a category; a category such as
        // "Acne" would give the label "More Acne Treatments".
        if (!TextUtils.isEmpty(category)) {
            cartSection.setContinueButton(String.format("More %s Treatments", category), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MuselyHelper.openRxProductCategoryFeedPage(getContext(), category, null, 0);
                    HashMap<String, String> param = new HashMap<>();
                    param.put("From", getTitle());
                    GlobalAnalytics.getInstance().log("BACK_TO_CATEGORY_FROM_MULTI_SELECTOR", param);
                }
            });
        }
        // Replaces any bottom padding of the scroll content with 80dp; getChildAt(0) takes the
        // single child that a scroll view holds.
        if (scrollView != null) {
            View child = scrollView.getChildAt(0);
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), TrusperUtils.dip2px(getContext(), 80));
        }
        // The back button is removed from its parent first, because Android throws when adding a
        // view that already has one, then re-added through TrusperUtils.embedInWindow at the top
        // left with a 20dp top margin.
        if (topBackButton != null && topBackButton.getParent() != null) {
            ((ViewGroup) topBackButton.getParent()).removeView(topBackButton);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.topMargin = TrusperUtils.dip2px(getContext(), 20);
            TrusperUtils.embedInWindow(getActivity(), topBackButton, layoutParams);
        }
        bannersViewHolder = BannersVHD.BannersViewHolder.createViewHolder(BannersVHD.BannersViewHolder.class, findViewById(R.id.announcement));
        if (bannersViewHolder != null) {
            bannersViewHolder.eventName = "";
        }
    }

    /**
     * Product code chosen by the subclass; getProductId, getFamilyType, getProductPrice and every
     * section set up in initView are derived from it.
     */
    protected abstract String getRxType();

    protected ImageView topBackButton;
    protected TextView pricePerDayView;
    protected TextView label1;

    protected TextView shopButton;
    protected TextView startButton1;
    protected TextView startButton2;
    protected TextView startButton3;
    protected TextView startButton4;

    /**
     * Product id looked up in FaceRxProductConfig by the rx code; getProductDetails skips its
     * request when this comes back empty.
     */
    protected String getProductId() {
        return FaceRxProductConfig.getProductIdByCode(getRxType());
    }

    /**
     * Product price, falling back to the configured recurring prescription price.
     * @return
     */
    protected int getProductPrice() {
        // The price is cast to int, so any fraction is dropped; a value of 0 or less falls through
        // to the configured recurring prescription price, and 0 is returned when no config exists.
        int price = (int) RxProduct.getRxPrice(getFamilyType());
        if (price > 0) {
            return price;
        }
        FaceRxProductConfig productConfig = FaceRxProductConfig.getRxProductConfigByCode(getRxType());
        if (productConfig != null) {
            return (int) productConfig.getSkuRecurrencyPrescriptionPrice();
        }
        return 0;
    }

    /**
     * Family code of the rx type; it keys the cart status lookups, the "selected" argument and the
     * interested-section exclusion.
     */
    protected String getFamilyType() {
        return MuselyHelper.getFamilyCode(getRxType());
    }

    protected String getEventTrackingProductName() {
        return getProductName();
    }

    /**
     * The doctor visit fee is a fixed 20, so a product price of 59 gives "Total Price" "79";
     * getProductPrice is evaluated twice.
     */
    protected HashMap<String, String> createEventTrackingParams() {
        HashMap<String, String> param = new HashMap<>();
        param.put("Name", getEventTrackingProductName());
        param.put("Type", "Product Centric");
        param.put("id", getProductId());
        param.put("Product Price", String.valueOf(getProductPrice()));
        param.put("Doctor Visit Fee", "20");
        param.put("Total Price", String.valueOf(getProductPrice() + 20));
        return param;
    }

    /**
     * Every start button found in initView, shopButton included; setAllButtons applies one handler
     * to each entry.
     */
    protected List<TextView> startButtons = new ArrayList<>();
    protected RxInterestedSectionsViewHolder interestedVH;
    protected RxPriceReviewViewHolder rxPriceReviewVH;

    protected RxIngredientsSection.PhotosIngredientsSection photosIngredientsSection;
    protected RxIngredientsSection rxIngredientsSection;
    protected BannersVHD.BannersViewHolder bannersViewHolder;

    protected TransformImageView transformImageView1, transformImageView2, transformImageView3, transformImageView4;

    protected RxRatingReviewLineViewHolder ratingReviewLineViewHolder;

    protected RxFeedAddDayCreamAndCleanserBundleViewHolder addBundleViewHolder;
    protected RxFeedReviewsVHD.RxFeedReviewsViewHolder realUserReviewsHolder;
    @Deprecated
    protected boolean selected;
    /**
     * Optional "hashtag" argument; when non-empty, initData posts a scrollTo call with it.
     */
    protected String initHashTag;
    protected boolean selectionMode;
    protected CharSequence buttonText;
    protected String defaultButtonText = "Get Treatment";
    /**
     * Bottom cart section built in initView; shop adds the SKU through it when the product can be
     * added to the cart.
     */
    protected FaceRxCartInFeedBottomSection cartSection;

    /**
     * Does nothing here, so the initial hashtag scroll has an effect only in subclasses that
     * override it.
     */
    protected void scrollTo(String tag) {

    }

    @Override
    protected void initData() {
        setTitle(getProductName());
        setTitleBarVisible(false);
        buttonText = defaultButtonText;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Selection mode means the screen was opened to pick a treatment: the back button
            // shows a close icon, the interested section and cart section are removed, and shop
            // returns a result instead of buying.
            selectionMode = bundle.getBoolean("select");
            selected = bundle.getBoolean(getFamilyType());

            initHashTag = bundle.getString("hashtag", "");
            if (selectionMode) {
                if (topBackButton != null) {
                    topBackButton.setImageResource(R.drawable.close_icon);
                }
                if (selected) {
                    buttonText = "Remove from my treatment";
                } else {
                    buttonText = "Add to my treatment";
                    buttonText = TrusperUtils.addPlusIconInLeft(getContext(), buttonText);
                }
                if (interestedVH != null) {
                    interestedVH.setVisibility(View.GONE);
                }
                // In selection mode the buttons read "Add to my treatment" with a plus icon only
                // when the product can be bought and is not in the cart; otherwise every start
                // button is hidden.
                if (canBuyProduct(getFamilyType()) && !productInCart(getFamilyType())) {
                    setAllButtons(new ButtonHandler() {
                        @Override
                        public void handleButton(TextView button) {
                            buttonText = "Add to my treatment";
                            buttonText = TrusperUtils.addPlusIconInLeft(getContext(), buttonText);
                            button.setText(buttonText);
                        }
                    });
                } else {
                    setAllButtons(new ButtonHandler() {
                        @Override
                        public void handleButton(TextView button) {
                            button.setVisibility(View.GONE);
                        }
                    });
                }
                cartSection.deattach();
            }
        }
        int price = getProductPrice();
        // The price is shown only when positive, so a product with no known price keeps the
        // section's default.
        if (price > 0 && rxPriceReviewVH != null) {
            rxPriceReviewVH.setPrice(price);
        }
        updateStartButtons();
        // Product details are fetched up front only when the in-feed cart is enabled; the reply is
        // also pushed to FeedCartProductStatus.
        if (FaceRxCartInFeedBottomSection.enabled) {
            getProductDetails(null);
        }
        getReviews();
        // Posted so the scroll runs after the view has been laid out, when section positions are
        // known.
        if (!TextUtils.isEmpty(initHashTag) && scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(initHashTag);
                }
            });
        }
        // Banners come from the common announcement in app config, merged with a null first list,
        // and are not shown in selection mode.
        if (bannersViewHolder != null && !selectionMode) {
            List<BannersVHD.BannerData> result = BannersVHD.BannerData.mergeList(null, BannersVHD.BannerData.convertFromJSONStr(AppConfigHelper.getCommonAnnouncement()));
            bannersViewHolder.setData(result);
        }
    }

    @Override
    protected void setEvent() {
        if (topBackButton != null) {
            topBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button closes the screen straight away, skipping any back-stack
                    // handling.
                    finishInstantly();
                }
            });
        }
        if (shopButton != null) {
            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shop();
                }
            });
            // Registers an alternate action under the "State page" label with DebugTools that
            // calls buyRxProductNew directly.
            DebugTools.setViewDebug(shopButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MuselyHelper.buyRxProductNew(getContext(), getRxType(), null, true, true);
                }
            }, "State page");
        }

        if (scrollView != null) {
            scrollView.setOnScrollChangedListener(new CustomNestedScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(CustomNestedScrollView scrollView, int x, int y, int oldx, int oldy) {
                    if (cartSection != null && cartSection.isVisible() && (y - oldx) > 100) {
                        cartSection.scrollDownToShrink();
                    }
                }

                @Override
                public void onScrollStopped(CustomNestedScrollView scrollView) {

                }
            });
        }

        // A change reported by either the product-status monitor or the cart monitor reruns
        // updateStartButtons, keeping labels in step with the cart; both observers are tied to
        // this fragment.
        FeedCartProductStatus.getMonitor(getFamilyType()).observe(getFragment(), s -> updateStartButtons());

        FeedCartProductStatus.getCartMonitor().observe(getFragment(), b -> updateStartButtons());
    }

    /**
     * Null-safe; the click opens MPPictuerBrowserActivity with the view's own image resources
     * under the "imagesRes" extra.
     */
    protected void setTransformImageViewClick(final TransformImageView transformImageView) {
        if (transformImageView == null) return;
        transformImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                intent.putExtra("imagesRes", transformImageView.getImagesRes());
                startActivity(intent);
            }
        });
    }

    /**
     * Callback that setAllButtons applies to each start button, letting callers restyle all of
     * them in one pass.
     */
    public interface ButtonHandler {
        void handleButton(TextView button);
    }

    /**
     * Grey text on a light background, disabled so the product cannot be added twice.
     */
    protected void setButtonAddedToCartState(TextView button) {
        if (button != null) {
            button.setTextColor(0xFF5e5e5e);
            button.setBackgroundResource(R.drawable.round_3_ddd6d7_bg);
            button.setEnabled(false);
        }

    }

    /**
     * White text on black, enabled; the normal look for any actionable start button.
     */
    protected void setButtonNormalState(TextView button) {
        if (button != null) {
            button.setTextColor(0xFFffffff);
            button.setBackgroundResource(R.drawable.round_3_black_bg);
            button.setEnabled(true);
        }
    }

    protected boolean canBuyProduct(String type) {
        return FeedCartProductStatus.canBuyProduct(type);
    }

    protected boolean productInCart(String type) {
        return FeedCartProductStatus.isProductInCart(type);
    }

    protected boolean isSkuInCart(String sku) {
        return FeedCartProductStatus.isSkuInCart(sku);
    }

    /**
     * Selection mode labels are set once in initData, so cart changes are ignored here.
     */
    protected void updateStartButtons() {
        if (selectionMode) {
            return;
        }
        // With the in-feed cart disabled, every button shows the default text and stays enabled,
        // whatever the status.
        if (!FaceRxCartInFeedBottomSection.enabled) {
            setAllButtons(new ButtonHandler() {
                @Override
                public void handleButton(TextView button) {
                    button.setText(defaultButtonText);
                    setButtonNormalState(button);
                    button.setEnabled(true);
                }
            });
            return;
        }
        String type = getFamilyType();
        // A status of "true" in any case means the product can be added: the label becomes "Add to
        // Cart", or "Added to Cart" with the disabled grey style when it is already in the cart.
        // Exactly "bought" shows "View My Treatment". Any other status, null included, leaves the
        // buttons as they were.
        String status = FeedCartProductStatus.getStatus(type);
        if ("true".equalsIgnoreCase(status)) {
            if (!FeedCartProductStatus.isProductInCart(type)) {
                setAllButtons(new ButtonHandler() {
                    @Override
                    public void handleButton(TextView button) {
                        button.setText("Add to Cart");
                        setButtonNormalState(button);
                        button.setEnabled(true);
                    }
                });
            } else {
                setAllButtons(new ButtonHandler() {
                    @Override
                    public void handleButton(TextView button) {
                        button.setText("Added to Cart");
                        setButtonAddedToCartState(button);
                        button.setEnabled(false);
                    }
                });
            }
        } else if ("bought".equals(status)) {
            setAllButtons(new ButtonHandler() {
                @Override
                public void handleButton(TextView button) {
                    button.setText("View My Treatment");
                    setButtonNormalState(button);
                    button.setEnabled(true);
                }
            });
        }
    }

    /**
     * A null handler is ignored, and null entries are skipped.
     */
    public void setAllButtons(ButtonHandler handler) {
        if (handler != null) {
            for (TextView textView : startButtons) {
                if (textView != null) {
                    handler.handleButton(textView);
                }
            }
        }
    }

    public void go2AllReviewsPage() {
        go2AllReviewsPage(product, getProductId());
    }

    /**
     * With a product at hand the reviews page opens with "firstName" and "disableReview" set;
     * otherwise the product is fetched by id and this method is called again with it, so the first
     * branch runs. An empty id with no product does nothing.
     */
    public void go2AllReviewsPage(Product product, String productId) {
        if (product != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("firstName", true);
            bundle.putBoolean("disableReview", true);
            IntentManager.Page.viewProductReviews(getContext(), product, bundle, 0);
        } else if (!TextUtils.isEmpty(productId)) {
            getProductDetails(productId, new LoginRunnable() {
                @Override
                public void run() {
                    if (obj instanceof Product) {
                        Product product = (Product) obj;
                        go2AllReviewsPage(product, null);
                    }
                }
            });
        }
    }

    /**
     * Feeds the same comments to both the review list and the rating line; either may be absent.
     */
    protected void setRating(Comments comments) {
        if (realUserReviewsHolder != null) {
            realUserReviewsHolder.setData(comments);
        }
        if (ratingReviewLineViewHolder != null) {
            ratingReviewLineViewHolder.setRating(comments);
        }
    }

    public void getReviews() {
        getReviews(getProductId(), null);
    }

    /**
     * Reviews are requested sorted by helpfulness. With a callback, the comments are handed over
     * via setObj and run and this fragment's views are left untouched; without one they go to
     * setRating. A reply that is not Comments is ignored.
     */
    public void getReviews(String productId, final LoginRunnable callback1) {
        Map<String, String> args = new HashMap<>();
        args.put("sortBy", "helpfulness");
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductReviews(productId, args)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseData, Object data) {
                        super.onSucceed(responseData, data);
                        if (data instanceof Comments) {
                            Comments comments = (Comments) data;
                            if (callback1 != null) {
                                callback1.setObj(comments);
                                callback1.run();
                            } else {
                                setRating(comments);
                            }
                        }
                    }
                });
    }

    public void getProductDetails(LoginRunnable callback1) {
        getProductDetails(getProductId(), callback1);
    }

    /**
     * An empty id returns at once with no request and no callback. With a callback the product is
     * only handed over; without one it is stored, pushed to FeedCartProductStatus, and given to
     * the ingredients section only when its id matches this screen's product id.
     */
    public void getProductDetails(String productId, final LoginRunnable callback1) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        ApiFactory.getTeashopApi(ProductApiService.class)
                .getProductDetail(productId, null)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult responseData, Object data) {
                        if (data instanceof Product) {
                            Product product = (Product) data;
                            if (callback1 != null) {
                                callback1.setObj(product);
                                callback1.run();
                            } else {
                                Feed5BaseFragment.this.product = product;
                                FeedCartProductStatus.updateProductsStatus(Arrays.asList(Feed5BaseFragment.this.product));
                                if (rxIngredientsSection != null && Feed5BaseFragment.this.product != null && !TextUtils.isEmpty(Feed5BaseFragment.this.product.getId())
                                        && Feed5BaseFragment.this.product.getId().equals(getProductId())) {
                                    rxIngredientsSection.setProduct(Feed5BaseFragment.this.product);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseResult responseData, Object data) {
                        super.onFailed(responseData, data);
                        // Failures show an API error dialog; onFinish dismisses the progress
                        // indicator whatever the outcome, including one shown earlier by shop.
                        TrusperUtils.showApiFailedDialog(Feed5BaseFragment.this.getContext(), "Please check your network.", responseData);
                    }

                    @Override
                    public void onFinish(HttpResponseResult responseData, Object data) {
                        TrusperUtils.dismissProgress();
                    }
                });

    }


    protected void shop() {
        shop(getRxType(), null);
    }

    /**
     * Three paths, tried in order: return a selection result, add the SKU to the in-feed cart, or
     * start the online doctor visit flow.
     */
    protected void shop(String rxCode, Bundle bundle) {
        String type = MuselyHelper.getFamilyCode(rxCode);
        if (selectionMode) {
            Intent intent = new Intent();
            if (getArguments() != null) {
                intent.putExtras(getArguments());
            }
            // The caller's original arguments are returned with the family-type flag flipped; for
            // example, an unselected rosacea pill that can be bought alongside "rosacea-set"
            // returns true with codes holding both the pill code and "rosacea-set". The activity
            // then finishes.
            intent.putExtra(type, !selected);
            ArrayList<String> codes = new ArrayList<>();
            codes.add(rxCode);
            if (MuselyHelper.isRosaceaPillType(rxCode) && canBuyProduct("rosacea-set")) {
                codes.add("rosacea-set");
            }
            intent.putExtra("codes", codes);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return;
        }
        // The cart path needs the cart section, the in-feed cart enabled, a status of exactly
        // "true" and the SKU not already in the cart; it logs the add event and returns without
        // opening any other page.
        if (cartSection != null && FaceRxCartInFeedBottomSection.enabled
                && "true".equals(FeedCartProductStatus.getStatus(type)) && !FeedCartProductStatus.isSkuInCart(rxCode)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("From", "Product");
            params.put("Type", type);
            params.put("code", rxCode);
            params.put("Name", getTitle());
            GlobalAnalytics.getInstance().log("ADD_PRODUCT_TO_MULTI_SELECTOR", params);
            cartSection.addSku(rxCode, RxHelper.getRxProductSkuId(rxCode), null, true);
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        // "prescriptionDetails" is set only when the in-feed cart is enabled, on a new bundle or
        // the one passed in.
        if (FaceRxCartInFeedBottomSection.enabled) {
            bundle.putBoolean("prescriptionDetails", true);
        }
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("Type", MuselyHelper.getRxTypeStr(getRxType()));
        eventParams.put("Products", Arrays.toString(new String[]{getProductId()}));
        GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", eventParams);
        // A progress indicator is shown before handing off; the host activity must be a
        // BasicActivity, as it is cast before the call.
        TrusperUtils.showEmptyProgress(getContext());
        MuselyHelper.clickButtonInFeedNew((BasicActivity) getActivity(), rxCode, null, null, bundle);
    }

    @Override
    public void scrollToTop() {
        // Does nothing while the fragment is not attached; the fling(0) call comes before the
        // smooth scroll to the top.
        if (isAdded()) {
            if (scrollView != null) {
                scrollView.fling(0);
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    @Override
    public void finishInstantly() {
        super.finishInstantly();

        // The slide-out animation applies only outside selection mode; there shop has already
        // finished the activity with a result.
        if (!selectionMode) {
            getActivity().overridePendingTransition(0, R.anim.slide_out_to_right_set);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and closes the screen the same way as the top back
        // button.
        finishInstantly();
        return true;
    }

    protected abstract String getProductName();


    /**
     * Null-safe visibility change for a view looked up by id, for sections a layout may lack.
     */
    protected void setViewVisibility(int viewRes, int visibility) {
        View view = findViewById(viewRes);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
