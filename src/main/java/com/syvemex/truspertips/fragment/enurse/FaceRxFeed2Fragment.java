/*
 * Shows the face-rx treatment landing page: it logs view analytics, binds the section view holders
 * (price and reviews card, user reviews, experts, two before/after users, related sections, add-on
 * bundle, ingredient rows), and loads two before/after tips and the product's reviews from the
 * network. Start-button clicks go one of two ways: in selection mode the page returns a toggle
 * result to the calling activity and closes, otherwise it moves on to login or checkout. initData
 * reads views that initView binds, and setEvent wires listeners onto those same views. refreshData
 * runs from initData and again on every onResume, so the button text and reviews stay current.
 */
package com.syvemex.truspertips.fragment.enurse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxMainFeedFaceRxExpertsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.RxFeedReviewsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.tip.FaceRxBeforeAfterUserVHD;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.feed5.FaceRxFeed5Fragment;
import com.syvemex.truspertips.listener.ScrollToTopListener;
import com.syvemex.truspertips.model.config.RxProduct;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.RxFeedAddDayCreamAndCleanserBundleViewHolder;
import com.syvemex.truspertips.vh.RxInterestedSectionsViewHolder;
import com.syvemex.truspertips.vh.RxPriceReviewViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.TransformImageView;
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ScrollToTopListener so a host can scroll this page back to the top; rxType keys the
 * price lookup, the related-section filter and the add-on bundle type.
 */
public class FaceRxFeed2Fragment extends BasicFragment implements ScrollToTopListener {

  protected CustomNestedScrollView scrollView;
  protected TextView introducingNightCreamLabel;
  protected FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder beforeAfterUser1VH;
  protected FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder beforeAfterUser2VH;
  protected RxPriceReviewViewHolder rxPriceReviewVH;
  protected RxFeedReviewsVHD.RxFeedReviewsViewHolder realUserReviewsHolder;
  protected FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder expertsViewHolder;
  protected TextView pricePerDayView;

  protected TextView shopButton;
  protected TextView startButton1;
  protected TextView startButton2;
  protected TextView startButton3;
  protected TextView startButton4;

  /**
   * Holds the buttons whose text updateStartButtons rewrites; initView fills it with the shop
   * button, start buttons 1, 3 and 4, and the price card's own button, and null entries are
   * skipped.
   */
  protected List<TextView> startButtons = new ArrayList<>();

  /**
   * selectionMode and selected come from the fragment arguments and decide the button label, which
   * buttons stay visible, and whether a start click returns a result instead of starting checkout.
   */
  protected boolean selectionMode;
  protected boolean selected;
  protected ImageView topBackButton;
  protected TextView introducingSkinDescView;
  public RxInterestedSectionsViewHolder interestedVH;
  protected RxFeedAddDayCreamAndCleanserBundleViewHolder addBundleViewHolder;

  protected TextView ingredientView1;
  protected TextView ingredientView2;
  protected TextView ingredientView3;

  /**
   * Applied to every start button on each refresh; it holds either a plain string or a styled
   * CharSequence with a plus icon.
   */
  protected CharSequence buttonText;
  protected String rxType = "face-rx";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_face_rx_feed_2, null);

    // Both events share this map; the total adds a fixed doctor visit fee of 20 to the product
    // price, so a product price of 59 logs "79".
    HashMap attrs = new HashMap<>();
    attrs.put("Name", "Skin Regeneration");
    attrs.put("Type", "Product Centric");
    attrs.put("id", AppConfigHelper.getFaceRxProductId());
    attrs.put("Product Price", String.valueOf(getProductPrice()));
    attrs.put("Doctor Visit Fee", "20");
    attrs.put("Total Price", String.valueOf(getProductPrice() + 20));
    GlobalAnalytics.getInstance().log("VIEW_RX_LANDING_PAGE", attrs);
    GlobalAnalytics.getInstance().log("VIEW_SKIN_REGENERATION_SET_PAGE", attrs);
    return rootView;
  }

  /**
   * Looks up the price for the family code of rxType and truncates it with the int cast, so 59.99
   * becomes 59.
   */
  protected int getProductPrice() {
    return (int) RxProduct.getRxPrice(MuselyHelper.getFamilyCode(rxType));
  }

  @Override
  protected void initView() {
    scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
    scrollView.setEnableQuickScrollToTop(true);
    introducingNightCreamLabel = (TextView) findViewById(R.id.introduce_night_cream_label);
    pricePerDayView = (TextView) findViewById(R.id.price_per_day);
    pricePerDayView.getPaint().setUnderlineText(true);

    //price and reviews card
    rxPriceReviewVH = new RxPriceReviewViewHolder(findViewById(R.id.price_reviews));
    rxPriceReviewVH.setRxType("face-rx");
    rxPriceReviewVH.faceRxResultsVH.fitForSkin();
    // The notice visibility follows the config flag only when the view is bound; a later change to
    // the flag is not picked up here.
    rxPriceReviewVH.covidNoticeLayout.setVisibility(AppConfigHelper.isCovid19WarningEnabled() ? View.VISIBLE : View.GONE);

    //real users reviews
    realUserReviewsHolder = new RxFeedReviewsVHD.RxFeedReviewsViewHolder(findViewById(R.id.real_user_reviews));
    realUserReviewsHolder.faceRxResultsVH.fitForSkin();

    expertsViewHolder = new FaceRxMainFeedFaceRxExpertsVHD.FaceRxMainFeedFaceRxExpertsViewHolder(findViewById(R.id.experts_layout));
    expertsViewHolder.setData(null);

    beforeAfterUser1VH = new FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder(findViewById(R.id.before_after_user_1));
    beforeAfterUser2VH = new FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder(findViewById(R.id.before_after_user_2));

    shopButton = (TextView) findViewById(R.id.shop);
    startButton1 = (TextView) findViewById(R.id.start_1);
    startButton3 = (TextView) findViewById(R.id.start_3);
    startButton4 = (TextView) findViewById(R.id.start_4);

    startButtons.add(shopButton);
    startButtons.add(startButton1);
    startButtons.add(startButton3);
    startButtons.add(startButton4);
    startButtons.add(rxPriceReviewVH.startButton);

    topBackButton = (ImageView) findViewById(R.id.top_back);

    introducingSkinDescView = (TextView) findViewById(R.id.introducing_skin_desc);

    //interest section holder
    interestedVH = new RxInterestedSectionsViewHolder(findViewById(R.id.interested));
    // Keeps this page's own rxType out of the related-sections list.
    interestedVH.excludeType(rxType);

    addBundleViewHolder = new RxFeedAddDayCreamAndCleanserBundleViewHolder(findViewById(R.id.add_bundle_section));
    addBundleViewHolder.setProductType(rxType);

    ingredientView1 = (TextView) findViewById(R.id.ingredients_1);
    ingredientView2 = (TextView) findViewById(R.id.ingredients_2);
    ingredientView3 = (TextView) findViewById(R.id.ingredients_3);

    ingredientView1.getPaint().setUnderlineText(true);
    ingredientView2.getPaint().setUnderlineText(true);
    ingredientView3.getPaint().setUnderlineText(true);

    // Each ingredient view carries its string resource id as a tag, and the loop below reads the
    // tag back to choose which HTML text to show.
    ingredientView1.setTag(R.string.night_cream_ingredients_gentle);
    ingredientView2.setTag(R.string.night_cream_ingredients_balanced);
    ingredientView3.setTag(R.string.night_cream_ingredients_veteran);

    // One popup serves all three ingredient rows; each click replaces its text before showing it.
    ingredientsPopup = new SingleMessagePopup(getContext());

    for (View view : Arrays.asList(ingredientView1, ingredientView2, ingredientView3)) {
      if (view.getTag() instanceof Integer) {
        int resId = (int) view.getTag();
        // A tag that is not a positive Integer gets no listener. The listener goes on the parent
        // group so the whole row can be tapped, and any exception from building or showing the
        // popup is swallowed so a tap cannot crash the page.
        if (resId > 0) {
          ((ViewGroup) view.getParent()).setOnClickListener(v -> {
            try {
              ingredientsPopup.contentView.setText(Html.fromHtml(getString(resId)));
              ingredientsPopup.show(v);
            } catch (Exception ignored) {
            }
          });
        }
      }
    }
  }

  @Override
  protected void initData() {
    setTitle("FaceRx");
    setTitleBarVisible(false);
    buttonText = "Start Online Dermatologist Visit";
    buttonText = "Get Treatment";

    // Arguments are optional; without them the page stays in normal mode with the default label.
    Bundle bundle = getArguments();
    if (bundle != null) {
      selectionMode = bundle.getBoolean("select");
      // The "face-rx" flag wins when present; "skin" is read only as its default, and that in turn
      // defaults to false.
      selected = bundle.getBoolean("face-rx", bundle.getBoolean("skin"));

      // In selection mode the back icon becomes a close icon, the label offers adding or removing,
      // and the related-sections block is hidden.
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

    // Before/after tips load once here, while button text and reviews load through refreshData,
    // which onResume calls again.
    getBeforeAfter();

    refreshData();

  }

  @Override
  public void onResume() {
    // Refreshing on resume picks up any changed price config and new reviews after the user
    // returns from another page.
    super.onResume();
    refreshData();
  }

  private void updateStartButtons() {
    for (TextView startButton : startButtons) {
      if (startButton == null) {
        continue;
      }
      startButton.setText(buttonText);
      // When the item is already selected in selection mode, every start button except the shop
      // button is hidden, so the item can still be removed. Visibility is never set back to
      // VISIBLE here.
      if (selectionMode && selected && startButton != shopButton) {
        startButton.setVisibility(View.GONE);
      }
    }

    String price = AppConfigHelper.getFaceRxPrice();
    if (!TextUtils.isEmpty(price)) {
      // For a config price of "79" the card reads "Starting at $79 for 2 months"; a null or empty
      // price leaves the card's text as it was.
      rxPriceReviewVH.priceView.setText(String.format("Starting at $%s for 2 months", price));
      rxPriceReviewVH.setComparisionPrice(price, rxType);
    }
  }

  private void refreshData() {
    updateStartButtons();
    getReviews();
  }

  @Override
  protected void setEvent() {
    // Only when debug tools are enabled do the shop button and the per-day price view get debug
    // actions that open the treatment feed and the add-on bundle page with this rxType.
    if (DebugTools.shouldShowDebugTool()) {
      DebugTools.setViewDebug(shopButton, v -> {
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxFeed5Fragment.class, null, 0);
      }, "Treatment feed");

      DebugTools.setViewDebug(pricePerDayView, v -> {
        Bundle bundle = new Bundle();
        bundle.putString("rxType", rxType);
        IntentManager.CommonFragment.launchFragmentIntent(getContext(), IntentManager.CommonFragment.getAddCleanserAndDayCreamBundleFragmentPageClass(), bundle, 0);
      }, "Add On");
    }

    introducingNightCreamLabel.setOnClickListener(v -> {
      // A new popup is built on each tap, so nothing is kept between clicks.
      SingleMessagePopup popup = new SingleMessagePopup(getContext(), true);
      popup.setMessage(getString(R.string.introducing_night_cream));
      popup.show(v);
    });


    // The main start handler. In selection mode it copies the incoming arguments into a result
    // intent, adds the toggled flags and the SKU id, returns RESULT_OK and finishes the activity.
    // Otherwise, when needLogin returns true it goes to proceedTo; when it returns false it shows
    // a progress indicator and hands the click to the feed helper with the "face-rx" type.
    startButton1.setOnClickListener(v -> {
      HashMap attrs = new HashMap<>();
      attrs.put("Type", "Skin-Rx");
      attrs.put("Products", Arrays.toString(new String[]{AppConfigHelper.getFaceRxProductId()}));
      GlobalAnalytics.getInstance().log("CLICK_START_ONLINE_DOCTOR_VISIT", attrs);
      if (selectionMode) {
        Intent intent = new Intent();
        if (getArguments() != null) {
          intent.putExtras(getArguments());
        }
        // Both keys get the inverse of selected, so an item that was already selected comes back
        // as false, meaning removal.
        intent.putExtra("skin", !selected);
        intent.putExtra("face-rx", !selected);
        intent.putExtra(Constants.INTENT_SKU_ID, AppConfigHelper.getFaceRxProductSkuId());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      } else {
        if (MuselyHelper.needLogin(getContext())) {
          proceedTo();
        } else {
          TrusperUtils.showEmptyProgress(getContext());
          MuselyHelper.clickButtonInFeed((BasicActivity) getActivity(), "face-rx", null, null);
        }
      }
    });

    // The shop button, start button 3 and the price card's button are delegated to startButton1,
    // so they follow its selection-mode and login logic.
    TrusperUtils.delegateClick(shopButton, startButton1);
    TrusperUtils.delegateClick(startButton3, startButton1);
    TrusperUtils.delegateClick(rxPriceReviewVH.startButton, startButton1);

    scrollView.setOnScrollChangedListener(new CustomNestedScrollView.OnScrollChangedListener() {
      @Override
      public void onScrollChanged(CustomNestedScrollView scrollView, int l, int t, int oldl, int oldt) {
      }

      @Override
      public void onScrollStopped(CustomNestedScrollView scrollView) {
      }

    });
    // The back button and the system back key both go through finishInstantly, so they close with
    // the same transition.
    topBackButton.setOnClickListener(v -> finishInstantly());

    realUserReviewsHolder.moreView.setOnClickListener(view -> go2AllReviewsPage());
    // The price card's "more" link shares the reviews holder's handler and opens the same
    // all-reviews page.
    TrusperUtils.delegateClick(rxPriceReviewVH.moreView, realUserReviewsHolder.moreView);

    pricePerDayView.setOnClickListener(v -> {
      // Jumps without animation to the top of the price card inside the scroll view.
      scrollView.scrollTo(0, rxPriceReviewVH.rootView.getTop());
    });
  }

  private SingleMessagePopup ingredientsPopup;

  /**
   * Sends the SKU and product ids on to the next page: the zip-code purchase page in
   * questionnaire-first mode, otherwise the face-rx shopping cart.
   */
  protected void proceedTo() {
    Bundle intentBundle = new Bundle();
    intentBundle.putString(Constants.INTENT_SKU_ID, AppConfigHelper.getFaceRxProductSkuId());
    intentBundle.putString(Constants.INTENT_PRODUCT_ID, AppConfigHelper.getFaceRxProductId());
    if (AppConfigHelper.isQuestionnaireFirstMode()) {
      IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, intentBundle, 0);
    } else {
      IntentManager.FaceRx.openFaceRxShoppingCart(getContext(), intentBundle, 0);
    }
  }

  /**
   * Maps the scroll position to a 0 to 100 progress for the before/after image. beginY is the
   * scroll offset where the card's bottom reaches the bottom of the viewport, and endY is where
   * the image's top reaches the viewport's top. With a card from 1000 to 1600, an image 100 into
   * the card and an 800 viewport, beginY is 800 and endY is 1100, so scrollY 950 gives 50. If endY
   * equals beginY, the first two branches catch every scrollY, so the division never runs.
   */
  protected void showBeforeAfterImageTransform(FaceRxBeforeAfterUserVHD.FaceRxBeforeAfterUserViewHolder vh) {
    TransformImageView transformImageView = vh.transformImageView;

    int scrollViewY = scrollView.getScrollY();

    int beginY = vh.itemView.getBottom() - scrollView.getMeasuredHeight();
    int endY = vh.itemView.getTop() + transformImageView.getTop();

    int progress;
    if (scrollViewY <= beginY) {
      progress = 0;
    } else if (scrollViewY >= endY) {
      progress = 100;
    } else {
      progress = (int) (100.0f * (scrollViewY - beginY) / (endY - beginY));
    }
    transformImageView.setProgress(progress);

    LogUtils.d("onScrollChanged", String.format("[%d, %d] progress=%d, scrollY=%d", beginY, endY, progress, scrollViewY));
  }

  @Override
  public void scrollToTop() {
    // The isAdded guard skips scrolling when the fragment is detached; fling(0) stops any ongoing
    // fling so the smooth scroll is not overridden.
    if (isAdded()) {
      scrollView.fling(0);
      scrollView.smoothScrollTo(0, 0);
    }
  }

  /**
   * Exposes the main start button, whose listener carries the real click logic.
   */
  public View getStartButton() {
    return startButton1;
  }

  /**
   * Builds an adapter of press logo drawables shown three per row.
   */
  protected void setupPressContent() {
    List<Integer> iconIds = Arrays.asList(
        R.drawable.today,
        R.drawable.forbes,
        R.drawable.us,
        R.drawable.wendy,
        R.drawable.popsugar,
        R.drawable.womansday,
        R.drawable.self,
        R.drawable.bustle,
        R.drawable.yahoo,
        R.drawable.peoplestyle,
        R.drawable.abc7,
        R.drawable.huffpost
    );

    BasicCommonAdapter adapter = new BasicCommonAdapter(getContext(), iconIds);
    adapter.register(Integer.class, new SimpleVHDelegate() {
      @Override
      protected View getItemView(ViewGroup parent) {
        ImageView iconView = new ImageView(parent.getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Item width is the screen width minus 60dp, split three ways, with height at three
        // quarters of it; a 1080px screen at density 3 gives 180px of padding, w 300 and h 225.
        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        int paddings = TrusperUtils.dip2px(parent.getContext(), 20 * 3);
        int w = (dm.widthPixels - paddings) / 3;
        int h = 3 * w / 4;
        iconView.setLayoutParams(new RecyclerView.LayoutParams(w, h));
        return iconView;
      }

      @Override
      public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new BasicViewHolder<Integer>(getItemView(parent)) {

          ImageView imageView;

          @Override
          public void initView(View itemView) {
            imageView = (ImageView) itemView;
          }

          @Override
          public void setData(Integer data) {
            // Non-positive values are skipped, so an invalid id leaves the view without an image.
            if (data > 0) {
              imageView.setImageResource(data);
            }
          }
        };
      }
    });
  }

  private void getKtlaTip() {
    // Fetches one tip, choosing the id by environment; onFinish dismisses the shared progress
    // indicator on success and on failure alike.
    boolean isDev = "d".equals(BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment());
    long userOneTipId = isDev ? 30496564L : 30691548L;

    ApiFactory.getTeapotApi(TipsApiService.class).getTipDetail(userOneTipId, Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
      @Override
      public void onSucceed(HttpResponseResult result, Object data) {
        if (data instanceof MessageData) {
          MessageData messageData = (MessageData) data;
        }
      }

      @Override
      public void onFinish(HttpResponseResult result, Object data) {
        TrusperUtils.dismissProgress();
      }

    });
  }

  private void getBeforeAfter() {
    // When the teapot header environment equals "d", the first id of each pair is used, otherwise
    // the second.
    boolean isDev = "d".equals(BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment());
    long userOneTipId = isDev ? 30496560L : 30691719L;
    long userTwoTipId = isDev ? 30496559L : 30691718L;

    //case 1
    ApiFactory.getTeapotApi(TipsApiService.class).getTipDetail(userOneTipId, Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
      @Override
      public void onSucceed(HttpResponseResult result, Object data) {
        if (data instanceof MessageData) {
          MessageData messageData = (MessageData) data;

          beforeAfterUser1VH.setData(messageData, 0);
          beforeAfterUser1VH.itemView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFinish(HttpResponseResult result, Object data) {
      }

    });

    //case 2
    ApiFactory.getTeapotApi(TipsApiService.class).getTipDetail(userTwoTipId, Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
      @Override
      public void onSucceed(HttpResponseResult result, Object data) {
        if (data instanceof MessageData) {
          MessageData messageData = (MessageData) data;

          beforeAfterUser2VH.setData(messageData, 0);
          beforeAfterUser2VH.itemView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFinish(HttpResponseResult result, Object data) {
      }

    });

  }

  public void getReviews() {
    Map<String, String> params = new HashMap<>();
    // Reviews are sorted by helpfulness, and one result feeds both the reviews section and the
    // price card's rating.
    params.put("sortBy", "helpfulness");

    ApiFactory.getTeashopApi(ProductApiService.class).getProductReviews(AppConfigHelper.getFaceRxProductId(), params).enqueue(new BasicHttpResultResponseCallback(getFragment()) {

      @Override
      public void onSucceed(HttpResponseResult result, Object data) {
        super.onSucceed(result, data);
        if (data instanceof Comments) {
          Comments comments = (Comments) data;
          realUserReviewsHolder.setData(comments);
          rxPriceReviewVH.setRating(comments);
        }
      }

    });
  }

  public void go2AllReviewsPage() {
    // The progress shown here is dismissed in onFinish, which runs after success or failure. The
    // product detail is fetched because the reviews page takes a Product, and a failure shows a
    // network error dialog.
    TrusperUtils.showEmptyProgress(getContext());
    ApiFactory.getTeashopApi(ProductApiService.class).getProductDetail(AppConfigHelper.getFaceRxProductId(), null).enqueue(new BasicHttpResultResponseCallback(getFragment()) {

      @Override
      public void onSucceed(HttpResponseResult result, Object data) {
        if (data instanceof Product) {
          Product product = (Product) data;
          Bundle bundle = new Bundle();
          // These flags go to the reviews page together with the product.
          bundle.putBoolean("firstName", true);

          bundle.putBoolean("disableReview", true);
          IntentManager.Page.viewProductReviews(FaceRxFeed2Fragment.this.getContext(), product, bundle, 0);
        }
      }

      @Override
      public void onFailed(HttpResponseResult result, Object data) {
        super.onFailed(result, data);
        TrusperUtils.showApiFailedDialog(FaceRxFeed2Fragment.this.getContext(), "Please check your network.", result);
      }

      @Override
      public void onFinish(HttpResponseResult result, Object data) {
        TrusperUtils.dismissProgress();
      }



    });
  }

  @Override
  public void finishInstantly() {
    super.finishInstantly();
    // The slide-out animation applies only outside selection mode; selection mode keeps the
    // default transition.
    if (!selectionMode) {
      getActivity().overridePendingTransition(0, R.anim.slide_out_to_right_set);
    }
  }

  @Override
  public boolean onBackPressed() {
    // Returning true marks the back press as handled after closing.
    finishInstantly();
    return true;
  }

}
