/*
 * Keeps a bottom cart bar in a treatment feed. The user's chosen SKUs sit in a static map keyed by
 * family code; that map is posted to a cart API, and the returned cart is drawn as a sideways row
 * of item cards. addSku and removeSku edit the map and call refreshCartData. On success,
 * refreshCartData stores the static cartObject, redraws, saves the map to preferences and posts a
 * change that observers of other instances react to. The bar opens and closes by shifting itself
 * down by the height of expandLayout, and checkout passes the chosen treatment types to
 * MuselyHelper.clickButtonInFeedNew.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.SelectProductSkuFeed5Fragment;
import com.syvemex.truspertips.model.marketplace.CartData;
import com.syvemex.truspertips.model.marketplace.CartItem;
import com.syvemex.truspertips.model.marketplace.CartObject;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.CartApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vh.TreatmentProductSection;
import com.syvemex.truspertips.vm.FeedCartProductStatus;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart state is static, so every instance of this bar, on any screen, reads and changes the
 * same cart; each instance owns only its views and animation.
 */
public class FaceRxCartInFeedBottomSection extends BasicViewHolder<CartObject> {

    /**
     * When false, initView hides the bar, and update, setObserver and embedInWindow do nothing.
     */
    public static boolean enabled = true;

    /**
     * The last cart the server returned, shared by all instances; null makes setData hide the bar
     * and makes getCartItemsAmount return 0.
     */
    public static CartObject cartObject;


    /**
     * Request entries built by createBuyingSkuData, keyed mostly by family code; a put on an
     * existing key replaces the entry, so each key holds one SKU, and insertion order sets the
     * order of the posted array.
     */
    public static LinkedHashMap<String, JSONObject> skuDatas = new LinkedHashMap<>();//LinkedHashMap:保证顺序；

    /**
     * Writes the now-empty map to preferences so the next initView does not restore the old cart,
     * then tells observers to redraw.
     */
    public static void clearCart() {
        cartObject = null;
        skuDatas.clear();
        TaUserPreference.getInstance(ChajiApplication.getInstance()).saveCartSkuToLocal(skuDatas);
        notifyAllCartChanged();
    }


    public View topLayout;
    public View expandLayout;
    public TextView subtotalLabel;
    public TextView subtotalFeeView;
    public TextView checkoutButton;//结账
    public TextView continueButton;//返回
    public TextView topCheckoutButton;
    public LinearLayout cartLayout;
    public HorizontalScrollView cartLayoutScrollView;
    /**
     * Card holders now shown in cartLayout; setData rebuilds them, and checkout reads its
     * treatment types from them.
     */
    protected ViewHolderContainerWrapper<CartItemSimpleVH> cartContainer;

    public FaceRxCartInFeedBottomSection(View itemView) {
        super(itemView);
    }

    public FaceRxCartInFeedBottomSection(Context context) {
        // Inflates the bar layout; initView then binds the views and restores state.
        super(context, R.layout.layout_multi_select_cart_in_feed_bottom);
    }

    @Override
    public void initView(final View v) {
        topLayout = findViewById(R.id.top_layout);
        expandLayout = findViewById(R.id.expand_layout);
        subtotalLabel = (TextView) findViewById(R.id.subtotal_label);
        subtotalFeeView = (TextView) findViewById(R.id.subtotal_fee);
        checkoutButton = (TextView) findViewById(R.id.checkout);
        continueButton = (TextView) findViewById(R.id.continue_button);
        topCheckoutButton = (TextView) findViewById(R.id.checkout_top);
        cartLayoutScrollView = (HorizontalScrollView) findViewById(R.id.cart_layout_scroll);
        cartLayout = (LinearLayout) findViewById(R.id.cart_layout);

        // Wraps cartLayout so cards can be added, removed and iterated as holders and not as raw
        // child views.
        cartContainer = new ViewHolderContainerWrapper<>(cartLayout);

        // Tapping the header row flips between open and closed.
        topLayout.setOnClickListener(v1 -> FaceRxCartInFeedBottomSection.this.toggle());

        TrusperUtils.delegateClick(subtotalLabel, topLayout);
        TrusperUtils.delegateClick(subtotalFeeView, topLayout);
        // topCheckoutButton is visible only while the bar is closed (see setExpand); it is linked
        // to checkoutButton, which holds the checkout handler.
        TrusperUtils.delegateClick(topCheckoutButton, checkoutButton);
        // Closes the bar and logs the event; setContinueButton can replace this listener.
        continueButton.setOnClickListener(v12 -> {
            FaceRxCartInFeedBottomSection.this.expand(false);
            HashMap map = new HashMap<>();
            GlobalAnalytics.getInstance().log("CONTINUE_SHOPPING_FROM_MULTI_SELECTOR", map);
        });
        checkoutButton.setOnClickListener(view -> {
            // Checks out the types of the cards on screen, so a merged Red Set card adds both of
            // its categories.
            checkout(getSelectedSkuRxTypes());
        });

        if (enabled) {
            // A new instance shows the current shared cart at once; a null cart hides the bar.
            setData(cartObject);
            // Only when memory holds no cart and no entries, as after a process restart, is the
            // saved map reloaded and posted again to rebuild the cart.
            if (cartObject == null && skuDatas.isEmpty()) {
                LinkedHashMap<String, JSONObject> cart = TaUserPreference.getInstance(getContext()).getLocalCart();//从本地加载
                if (cart != null && !cart.isEmpty()) {
                    skuDatas.putAll(cart);
                    refreshCartData();//请求接口
                }
            }
            // Posted so layout has measured expandLayout; setExpand does nothing while that height
            // is 0, and this starts the bar closed.
            v.post(() -> {
                FaceRxCartInFeedBottomSection.this.setExpand(false);
            });
        } else {
            setVisibility(View.GONE);
        }
        // Debug action: for each buyable product whose family is missing from the cart's family
        // codes, adds its first SKU with the default prescription type and sends one refresh.
        // Example: buyable families A and B, cart holds A, so B is added and the snackbar reads "1
        // new added: B".
        DebugTools.setViewDebug(subtotalLabel, v12 -> {
            if (cartObject != null) {
                List<String> buyableFamilyCodes = cartObject.getCartFamilyCodes();
                List<Product> products = cartObject.getBuyableRxProducts();
                if (products != null) {
                    List<String> added = new ArrayList<>();
                    for (Product product : products) {
                        String rxServiceFamily = product.getRxServiceFamily();
                        if (buyableFamilyCodes == null || !buyableFamilyCodes.contains(rxServiceFamily)) {
                            FaceRxCartInFeedBottomSection.skuDatas.put(rxServiceFamily, createBuyingSkuData(product.getFirstSkus().getId(), null));
                            added.add(rxServiceFamily);
                        }
                    }
                    if (!added.isEmpty()) {
                        TrusperUtils.showSnackbar(v, String.format("%d new added: %s", added.size(), TextUtils.join(",", added)));
                        refreshCartData();
                    }
                }
            }
        }, "Add All");
        // Debug action that empties the whole shared cart.
        DebugTools.setViewDebug(subtotalFeeView, v1 -> {
            clearCart();
        }, "Clear All");
    }

    /**
     * Saves the shared map so the cart survives a restart; initView reads it back through
     * getLocalCart.
     */
    public void saveCartToLocal() {
        TaUserPreference.getInstance(getContext()).saveCartSkuToLocal(skuDatas);
    }

    //设置按钮功能
    public void setContinueButton(String buttonText, View.OnClickListener listener) {
        // The text is always replaced, but a null listener keeps the existing one, which by
        // default closes the bar.
        continueButton.setText(buttonText);
        if (listener != null) {
            continueButton.setOnClickListener(listener);
        }
    }

    /**
     * Each true value on the shared cart monitor redraws this instance from the static cart; false
     * is ignored, and the observation ends with the owner's lifecycle.
     */
    public void setObserver(LifecycleOwner lifecycleActivity) {
        if (lifecycleActivity != null && enabled) {
            FeedCartProductStatus.getCartMonitor().observe(lifecycleActivity, hasCart -> {
                if (hasCart) {
                    update();
                }
            });
        }
    }

    /**
     * Redraws from the shared cartObject, which refreshCartData may have changed from another
     * instance.
     */
    public void update() {
        if (enabled) {
            setData(cartObject);
        }
    }

    /**
     * postValue allows a call from any thread; the second signal updates UpdateListViewModel's
     * top-continue state along with the cart monitor.
     */
    public static void notifyAllCartChanged() {
        FeedCartProductStatus.getCartMonitor().postValue(true);
        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).monitorTopContinueVisit().postValue(true);
    }

    //将底部的容器添加到窗口中
    public void embedInWindow(Activity window) {
        // The parent check stops a second attach of the same view; the bar is full width and
        // pinned to the window bottom.
        if (window != null && itemView.getParent() == null && enabled) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            TrusperUtils.embedInWindow(window, itemView, layoutParams);
            // Only a lifecycle-owning activity can drive the cart monitor, so other activities get
            // the bar without live updates.
            if (window instanceof LifecycleOwner) {
                setObserver((LifecycleOwner) window);
            }
        }
    }

    /**
     * Jumps to a state without animation: translationY 0 shows everything, and translationY equal
     * to expandLayout's height pushes that part below the screen, leaving the header. Example:
     * expandLayout of 300 px closes to translationY 300.
     */
    public void setExpand(boolean expand) {
        int childHeight = getShrinkHeight();
        if (childHeight > 0) {
            if (expand) {
                itemView.setTranslationY(0);
            } else {
                itemView.setTranslationY(childHeight);//设置y轴位移
            }
            // The fee shows only when open, and the header checkout button only when closed, so
            // one of the two is always in view.
            subtotalFeeView.setVisibility(expand ? View.VISIBLE : View.GONE);
            topCheckoutButton.setVisibility(expand ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The running slide, kept so a new slide can end it first.
     */
    protected ObjectAnimator animator;

    public void expand(final boolean expand) {
        // && binds tighter than ||, so this runs only when the bar sits exactly at the opposite
        // end; calls made mid-slide or already at the target do nothing.
        if (expand && itemView.getTranslationY() == getShrinkHeight() || !expand && itemView.getTranslationY() == 0) {
            final int childHeight = getShrinkHeight();
            // Before layout the height is 0; the same request is tried again every second until
            // the view is measured.
            if (childHeight <= 0) {
                itemView.postDelayed(() -> expand(expand), 1000);
                return;
            }
            if (animator != null) {
                // end() puts the old slide at its final value, so the new one does not start from
                // a half-moved position.
                animator.end();
                animator = null;
            }
            if (expand) {
                // The slide runs between the two fixed positions that toggle and the scroll
                // methods compare against.
                animator = ObjectAnimator.ofFloat(itemView, "translationY", childHeight, 0);
            } else {
                animator = ObjectAnimator.ofFloat(itemView, "translationY", 0, childHeight);
            }
            // Set at the start, not on finish, so the buttons change while the bar slides.
            subtotalFeeView.setVisibility(expand?View.VISIBLE:View.GONE);
            topCheckoutButton.setVisibility(expand?View.GONE:View.VISIBLE);
            if (animator != null) {
                // The slide lasts 200 ms.
                animator.setDuration(200);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        }
    }

    protected int getShrinkHeight() {
        // The height of the part hidden when closed, and so the closed translationY; it is 0 until
        // laid out.
        return expandLayout.getHeight();
    }

    protected void toggle() {
        // Unmeasured bars are ignored, and a position mid-slide matches neither branch, so taps
        // during a slide do nothing.
        if (getShrinkHeight() == 0) {
            return;
        }
        if (itemView.getTranslationY() == 0) {
            expand(false);
        } else if (itemView.getTranslationY() == getShrinkHeight()) {
            expand(true);
        }
    }

    //向下缩小
    public void scrollDownToShrink() {
        // Acts only when fully open, so repeated scroll events start at most one slide.
        if (itemView.getTranslationY() == 0) {
            expand(false);
        }
    }

    public void scrollTopToExpand() {
        // Acts only when fully closed, the mirror of scrollDownToShrink.
        if (itemView.getTranslationY() == getShrinkHeight()) {
            expand(true);
        }
    }

    @Override
    public void setData(CartObject data) {
        super.setData(data);
        if (data == null) {
            setVisibility(View.GONE);
            return;
        }
        cartContainer.clear();
        // Each card is the screen width less 60 dp. Example: a 1080 px screen where 60 dp is 180
        // px gives 900 px cards, each with a 10 dp left margin.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 60);
        CartItemSimpleVH redSetItemVh = null;
        CartItem rosaceaPillFlag = null;
        CartItemSimpleVH rosaceaPillItemVh = null;
        List<CartData> list = data.getList();
        if (list != null && list.size() > 0) {
            CartData cartData = list.get(0);
            if (cartData != null) {
                List<CartItem> cartItems = cartData.getCartItems();
                if (cartItems != null && cartItems.size() > 0) {
                    for (CartItem item : cartItems) {
                        String category = item.getRxServiceCategory();
                        CartItemSimpleVH cartItemSimpleVH = new CartItemSimpleVH(getContext());
                        cartItemSimpleVH.setData(item);
                        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((LinearLayout.LayoutParams) lp).leftMargin = TrusperUtils.dip2px(getContext(), 10);
                        cartItemSimpleVH.itemView.setLayoutParams(lp);
                        cartItemSimpleVH.closeView.setOnClickListener(v -> {
                            // The item's category goes to removeSku, which turns it into the
                            // family-code key used in skuDatas.
                            removeSku(item.getRxServiceCategory());
                        });
                        cartContainer.add(cartItemSimpleVH);
                        // If several items share a type, the last one is kept for the merge below.
                        if (MuselyHelper.isRedSetType(category)) {
                            redSetItemVh = cartItemSimpleVH;
                        } else if (MuselyHelper.isRosaceaPillType(category)) {
                            rosaceaPillItemVh = cartItemSimpleVH;
                            rosaceaPillFlag = item;
                        }
                    }
                }
            }
        }
        //Red Set与rosacea-pill合并显示为一项
        if (rosaceaPillFlag != null && redSetItemVh != null) {
            redSetItemVh.addAnotherCartItem(rosaceaPillFlag);
            cartContainer.remove(rosaceaPillItemVh);
        }

        int size = cartContainer.size();
        // The count comes after the merge, e.g. "1 treatment selected" or "2 treatments selected".
        subtotalLabel.setText(String.format("%d treatment%s selected", size, size > 1 ? "s" : ""));
        subtotalFeeView.setText(Html.fromHtml(String.format("Subtotal: <b>$%s</b>", TrusperUtils.formatPriceToEqualInt(data.getOrderPrice()))));
        // A cart with no item cards hides the bar even though cartObject is not null.
        setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    }

    //通过网络请求刷新购物车，使用post的Json数据进行发送。
    protected void refreshCartData() {
        JSONArray cartSkuData = new JSONArray();
        if (!skuDatas.isEmpty()) {
            Collection<JSONObject> values = skuDatas.values();
            for (JSONObject jsonObject : values) {
                if (jsonObject != null) {
                    cartSkuData.put(jsonObject);
                }
            }
            LogUtils.d(TAG, "CartItems types: " + Arrays.toString(skuDatas.keySet().toArray(new String[0])));
            LogUtils.d(TAG, "CartItems body: " + cartSkuData.toString());
        }
        // No entries left means an empty cart: the shared cart is cleared, observers are told and
        // the empty map is saved, with no network call.
        if (cartSkuData.length() <= 0) {
            cartObject = null;
            notifyAllCartChanged();
            saveCartToLocal();
            return;
        }

        // The progress view is dismissed in onFinish.
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject requestData = new JSONObject();
        try {
            // Request body shape: {"buyNowSkus":[entry, ...]}.
            requestData.put("buyNowSkus", cartSkuData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = ApiServiceHelper.createJsonBody(requestData.toString());
        ApiFactory.getTeashopApi(CartApiService.class).addMultipleCart(requestBody).enqueue(new BasicHttpResultResponseCallback(getContext()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                super.onSucceed(result, data);
                if (data instanceof CartObject) {
                    cartObject = (CartObject) data;
                    setData(cartObject);
                    setExpand(true);
                    notifyAllCartChanged();
                    saveCartToLocal();
                } else {
                    TrusperUtils.showApiFailedDialog(FaceRxCartInFeedBottomSection.this.getContext(), "", result, null);
                }
            }

            @Override
            public void onFailed(HttpResponseResult result, Object data) {
                super.onFailed(result, data);
                TrusperUtils.showApiFailedDialog(FaceRxCartInFeedBottomSection.this.getContext(), "", result, null);
            }

            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                TrusperUtils.dismissProgress();
                if (cartObject == null) {
                    return;
                }

                List<String> buyableFamilyCodes = cartObject.getBuyableFamilyCodes();
                List<String> cartFamilyCodes = cartObject.getCartCodes(false);
                if (cartFamilyCodes != null) {
                    cartFamilyCodes.isEmpty();
                }
                //移除不可购买的种类后重新请求
                if (buyableFamilyCodes != null && !buyableFamilyCodes.isEmpty()) {
                    // An iterator is used so entries can be removed while the key set is walked.
                    Iterator<String> iterator = skuDatas.keySet().iterator();
                    boolean changed = false;
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String familyCode = MuselyHelper.getFamilyCode(key);
                        //不包含再移除
                        if (!MuselyHelper.isRosaceaPillType(familyCode) && !buyableFamilyCodes.contains(familyCode)) {
                            iterator.remove();
                            changed = true;
                        }
                    }
                    // Sends again only if something was removed. Example: keys A and B with
                    // buyable [A] drops B and posts only A; the next answer lists A, nothing
                    // changes and the loop stops.
                    if (changed) {
                        refreshCartData();
                    }

                }
            }
        });
    }

    /**
     * One request entry with amount 1; an empty type becomes RECURRENCE. Example: ("x", null)
     * gives {"skuId":"x","amount":1,"prescriptionType":"RECURRENCE"}. ONE_TIME is used only when
     * no type was given, the config prefers it for spot peel, and skuId is the configured spot
     * peel SKU.
     */
    public static JSONObject createBuyingSkuData(String skuId, String type) {
        JSONObject skuData = new JSONObject();
        try {
            skuData.put("skuId", skuId);
            skuData.put("amount", 1);
            skuData.put("prescriptionType", TextUtils.isEmpty(type) ? "RECURRENCE" : type);
            if (AppConfigHelper.preferOneTimeForSpotPeel() && TextUtils.isEmpty(type) && AppConfigHelper.getSpotPeelProductSkuId().equals(skuId)) {
                skuData.put("prescriptionType", "ONE_TIME");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return skuData;
    }

    /**
     * Does nothing if the type or SKU is empty. Non-face, non-spot types are stored at once,
     * except rosacea and hair types whose two variants are both buyable, which open a picker. Face
     * and spot types always go through the OTC picker. refresh controls whether the server is
     * asked right away.
     */
    public void addSku(final String rxType, final String skuId, final String prescriptionType, final boolean refresh) {
        boolean rosacea = MuselyHelper.isRosaceaType(rxType) || MuselyHelper.isRosaceaPillType(rxType);
        boolean hairLoss = MuselyHelper.isHairLossType(rxType) || MuselyHelper.isHairPillType(rxType);
        final String familyCode;
        if (!TextUtils.isEmpty(rxType) && !TextUtils.isEmpty(skuId)) {
            familyCode = MuselyHelper.getFamilyCode(rxType);
        } else {
            return;
        }
        if (!MuselyHelper.isFaceRxType(rxType) && !MuselyHelper.isSpotRxType(rxType)) {
            boolean enable = true;
            boolean buyRosacea, buyHairLoss;
            //两种都可购买时，跳转页面选择sku
            if (rosacea || hairLoss) {
                buyRosacea = FeedCartProductStatus.canBuyProduct("rosacea-rx") && FeedCartProductStatus.canBuyProduct("rosacea-pill");
                buyHairLoss = FeedCartProductStatus.canBuyProduct("hair-solution") && FeedCartProductStatus.canBuyProduct("hair-pill");
                // enable is false only when the chosen line has both variants buyable. Example: a
                // rosacea type with rosacea-rx and rosacea-pill both buyable opens the picker, not
                // a direct add.
                enable = !((rosacea && buyRosacea) || (hairLoss && buyHairLoss));
            }

            if (enable) {
                skuDatas.put(familyCode, createBuyingSkuData(skuId, prescriptionType));
                if (refresh) {
                    refreshCartData();
                }
            } else {
                selectSkuForRosaceaAndHair(rxType, new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();

                        if (obj instanceof Bundle) {
                            Bundle data = (Bundle) obj;
                            try {
                                // The picker returns a map of type to SKU id. Its keys go into
                                // skuDatas as they are, without getFamilyCode, and each entry gets
                                // the same prescriptionType.
                                Map<String, String> map = (HashMap<String, String>) data.getSerializable("map");
                                if (map != null && !map.isEmpty()) {
                                    for (String type : map.keySet()) {
                                        String sku = map.get(type);
                                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(sku)) {
                                            skuDatas.put(type, createBuyingSkuData(sku, prescriptionType));
                                        }
                                    }
                                }
                                // Sends a refresh when asked, even if the picker map was empty.
                                if (refresh) {
                                    refreshCartData();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }

            return;
        }
        // The picker may return a different SKU; an empty result keeps the SKU given. Nothing is
        // stored unless the result arrives as a Bundle.
        selectOtcSkuForSkinAndSpot(rxType, new LoginRunnable() {
            @Override
            public void run() {
                super.run();
                String skuNewId = skuId;
                if (obj instanceof Bundle) {
                    Bundle data = (Bundle) obj;
                    skuNewId = data.getString(Constants.INTENT_SKU_ID);
                    if (TextUtils.isEmpty(skuNewId)) {
                        skuNewId = skuId;
                    }
                    skuDatas.put(familyCode, createBuyingSkuData(skuNewId, prescriptionType));

                    if (refresh) {
                        refreshCartData();
                    }
                }
            }
        });
    }

    //跳转页面选择sku，结果通过loginRunnable回调
    public void selectOtcSkuForSkinAndSpot(String rxType, final LoginRunnable loginRunnable) {
        // Only face and spot types open the picker; for any other type, or outside a
        // BasicActivity, nothing opens and the runnable never runs.
        if (MuselyHelper.isFaceRxType(rxType) || MuselyHelper.isSpotRxType(rxType)) {
            Bundle bundle = new Bundle();
            bundle.putString("rxType", rxType);
            Activity activity = TrusperUtils.getActivityFromView(itemView);
            if (activity instanceof BasicActivity) {
                final int requestCode = 500;
                ((BasicActivity) activity).addOnActivityResultCallback(requestCode, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            Bundle bundle = data.getExtras();
                            if (loginRunnable != null) {
                                loginRunnable.setObj(bundle);
                                loginRunnable.run();
                            }
                        }
                    }
                });
                IntentManager.CommonFragment.launchFragmentIntent(activity, IntentManager.CommonFragment.getAddCleanserAndDayCreamBundleFragmentPageClass(), bundle, requestCode);

            }

        }
    }

    //跳转页面选择sku，结果通过loginRunnable回调
    public void selectSkuForRosaceaAndHair(String rxType, final LoginRunnable loginRunnable) {
        // Unlike the OTC picker, this one does no type check; it still needs a BasicActivity host
        // to open.
        Bundle bundle = new Bundle();
        bundle.putString("rxType", rxType);
        Activity activity = TrusperUtils.getActivityFromView(itemView);//获得视图的activity
        if (activity instanceof BasicActivity) {
            final int requestCode = 600;
            ((BasicActivity) activity).addOnActivityResultCallback(requestCode, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        if (loginRunnable != null) {
                            loginRunnable.setObj(bundle);
                            loginRunnable.run();
                        }
                    }
                }
            });
            IntentManager.CommonFragment.launchFragmentIntent(activity, SelectProductSkuFeed5Fragment.class, bundle, requestCode);
        }
    }

    public void removeSku(String type) {
        // An empty type is ignored. The key is the family code, matching how addSku stores
        // entries.
        if (!TextUtils.isEmpty(type)) {
            String familyCode = MuselyHelper.getFamilyCode(type);
            HashMap map = new HashMap<>();
            map.put("Type", familyCode);
            GlobalAnalytics.getInstance().log("REMOVE_PRODUCT_FROM_MULTI_SELECTOR", map);
            skuDatas.remove(familyCode);
            // Removing rosacea also removes the pill, since the two are shown and removed as one
            // merged card.
            if (MuselyHelper.isRosaceaType(familyCode)) {
                skuDatas.remove("rosacea-pill");
            }
            // If the map is now empty, this clears the shared cart without a network call.
            refreshCartData();
        }
    }

    /**
     * Rebuilds request entries from the cards shown; a merged card adds two entries.
     */
    protected JSONArray getCartSkuData() {
        JSONArray jsonArray = new JSONArray();
        for (CartItemSimpleVH cartItemSimpleVH : cartContainer) {
            jsonArray.put(cartItemSimpleVH.getBuyingSkuData());
            if (cartItemSimpleVH.getBuyingSku2Data() != null) {
                jsonArray.put(cartItemSimpleVH.getBuyingSku2Data());
            }
        }
        return jsonArray;
    }

    /**
     * Each card gives its category, and a merged card also gives its second one, so two cards
     * where one is merged give three types; empty strings are skipped.
     */
    protected ArrayList<String> getSelectedSkuRxTypes() {
        ArrayList<String> list = new ArrayList<>();
        for (CartItemSimpleVH cartItemSimpleVH : cartContainer) {
            String type = cartItemSimpleVH.getSkuRxType();
            if (!TextUtils.isEmpty(type)) {
                list.add(type);
            }
            String type2 = cartItemSimpleVH.getSku2RxType();
            if (!TextUtils.isEmpty(type2)) {
                list.add(type2);
            }
        }
        return list;
    }

    protected void checkout(List<String> rxTypes) {
        // An empty list, or a host that is not a BasicActivity, does nothing.
        if (rxTypes == null || rxTypes.isEmpty()) {
            return;
        }
        Activity activity = TrusperUtils.getActivityFromView(itemView);
        if (activity instanceof BasicActivity) {
            HashMap map = new HashMap<>();
            String categoryCode = TextUtils.join(",", rxTypes);
            map.put("Type", categoryCode);
            map.put("From", String.valueOf(((BasicActivity) activity).getTitle()));
            GlobalAnalytics.getInstance().log("CHECKOUT_FROM_MULTI_SELECTOR", map);
            Bundle bundle1 = new Bundle();
            bundle1.putString("from", "Bottom Cart");
            bundle1.putSerializable("rxTypes", getSelectedSkuRxTypes());
            // The first type picks the checkout flow, and the full list goes in the bundle under
            // "rxTypes", rebuilt from the cards the same way as rxTypes.
            MuselyHelper.clickButtonInFeedNew((BasicActivity) activity, rxTypes.get(0), null, null, bundle1);
        }
    }

    /**
     * One cart card. It keeps the item's SKU id and prescription type so request entries can be
     * rebuilt from what is shown, and it can hold a second merged item.
     */
    public static class CartItemSimpleVH extends BasicViewHolder<CartItem> {


        public ImageView imageView;
        public ImageView closeView;
        public TextView nameView;
        public TextView descView;
        public TextView priceView;
        public TextView intervalView;

        /**
         * Filled from the bound item by setData; getBuyingSkuData reads skuId and prescriptionType
         * from here.
         */
        protected Sku sku;
        protected String skuId;
        protected String prescriptionType;
        /**
         * The merged item set by addAnotherCartItem; null means a single-item card.
         */
        protected CartItem secondCartItem;



        public CartItemSimpleVH(Context context) {
            super(context, R.layout.layout_multi_select_cart_item);
        }

        public CartItemSimpleVH(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View v) {
            imageView = (ImageView) findViewById(R.id.image);
            closeView = (ImageView) findViewById(R.id.close);
            nameView = (TextView) findViewById(R.id.name);
            descView = (TextView) findViewById(R.id.desc);
            priceView = (TextView) findViewById(R.id.price);
            intervalView = (TextView) findViewById(R.id.interval);
        }

        @Override
        public void setData(CartItem data) {
            super.setData(data);
            if (data != null) {
                String category = data.getRxServiceCategory();
                String productName = data.getProductName();
                Product product = data.getProduct();
                String image = "";
                String description = "";
                sku = data.getSku();
                skuId = data.getSkuId();
                int interval = 0;
                if (product != null) {
                    productName = product.getName();
                    image = product.getImg();
                    description = product.getExtraArea();
                }
                if (sku != null) {
                    sku.getOtc();
                    if (!TextUtils.isEmpty(sku.getSpec1())) {
                        productName = sku.getSpec1();
                    }
                    if (!TextUtils.isEmpty(sku.getImg())) {
                        image = sku.getImg();
                    }
                    description = sku.getExtraRxDescription();
                    PrescriptionInfo prescriptionInfo = sku.getRecurrencePrescriptionInfo();
                    if (prescriptionInfo != null) {
                        interval = prescriptionInfo.getRefillInterval();
                    }
                }
                PrescriptionInfo prescriptionInfo = data.getPrescriptionInfo();
                if (prescriptionInfo != null) {
                    // Taken from the item's own prescription info; it stays unchanged when that
                    // info is null.
                    prescriptionType = prescriptionInfo.getPrescriptionType();
                }
                TaImageLoader.load2(getContext(), image, imageView);
                nameView.setText(productName);
                if (TextUtils.isEmpty(description)) {
                    description = FaceRxCartInFeedBottomSection.getProductDesc(category);
                }
                descView.setText(TextUtils.isEmpty(description) ? TreatmentProductSection.getProductForCategoryAndDesc(getSkuRxType()) : description);
                priceView.setText(String.format("$%s", TrusperUtils.formatPriceToEqualInt(data.getFinalPrice())));

                // Spot peel always shows "One-time treatment" whatever its interval; other items
                // show e.g. "3 months supply" only when the recurring interval is above 0.
                if (MuselyHelper.isSpotPeelType(data.getRxServiceCategory())) {
                    intervalView.setText("One-time treatment");
                    intervalView.setVisibility(View.VISIBLE);
                } else if (interval > 0) {
                    intervalView.setText(String.format("%d months supply", interval));
                    intervalView.setVisibility(View.VISIBLE);
                } else {
                    intervalView.setVisibility(View.GONE);
                }
            }
        }

        //Pills和creams合并显示
        public void addAnotherCartItem(CartItem another) {
            // The second item is always stored, so checkout includes it. The card's look changes
            // only for a rosacea pill on an already-bound card; the price is the sum, e.g. 40 + 30
            // shows "$70" after formatPriceToEqualInt.
            secondCartItem = another;
            if (another != null && mData != null) {
                if (MuselyHelper.isRosaceaPillType(another.getRxServiceCategory())) {
                    nameView.setText("The Red Set & The Rosacea Pill");
                    Glide.with(getContext()).clear(imageView);
                    imageView.setImageResource(R.drawable.red_set_and_pill);
                    priceView.setText(String.format("$%s", TrusperUtils.formatPriceToEqualInt(another.getFinalPrice() + mData.getFinalPrice())));
                    descView.setText("Reduce redness, flushing, and acne-like bumps");
                }
            }
        }

        /**
         * Entry for the main item, shaped like createBuyingSkuData's output but carrying the
         * item's own prescription type.
         */
        public JSONObject getBuyingSkuData() {
            JSONObject skuData = new JSONObject();
            try {
                skuData.put("skuId", skuId);
                skuData.put("amount", 1);
                skuData.put("prescriptionType", prescriptionType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return skuData;
        }

        /**
         * Null when nothing is merged; the merged entry reuses the main item's prescriptionType.
         */
        public JSONObject getBuyingSku2Data() {
            if (secondCartItem == null) {
                return null;
            }
            JSONObject skuData = new JSONObject();
            try {
                skuData.put("skuId", secondCartItem.getSkuId());
                skuData.put("amount", 1);
                skuData.put("prescriptionType", prescriptionType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return skuData;
        }

        public String getSkuRxType() {
            // An empty result when unbound is skipped by getSelectedSkuRxTypes.
            if (mData != null) {
                return mData.getRxServiceCategory();//得到对应item的rxType
            }
            return "";
        }

        public String getSku2RxType() {
            // An empty result when nothing is merged keeps single cards to one type.
            if (secondCartItem != null) {
                return secondCartItem.getRxServiceCategory();
            }
            return "";
        }
    }

    /**
     * The first matching check wins, so order matters: the cream-only test comes before the
     * general rosacea test and gets the allergy text. An unmatched type returns "".
     */
    public static String getProductDesc(String type) {
        String desc = "";
        if (MuselyHelper.isHairLossType(type)) {
            desc = "Topical hair loss solution for the scalp";
        } else if (MuselyHelper.isHairPillType(type)) {
            desc = "Oral hair loss medication for the scalp";
        } else if (MuselyHelper.isRosaceaCreamOnlyType(type)) {
            desc = "For those allergic to sulfur only";
        } else if (MuselyHelper.isRosaceaType(type)) {
            desc = "Reduce redness, flushing, and acne-like bumps";
        } else if (MuselyHelper.isRosaceaPillType(type)) {
            desc = "Comprehensive treatment for those with frequent flare-ups";
        } else if (MuselyHelper.isSpotPeelType(type)) {
            desc = "Dark spot treatment for the face";
        } else if (MuselyHelper.isPrivateCreamType(type)) {
            desc = "Dark spot treatment for intimate areas";
        } else if (MuselyHelper.isNeckRxType(type)) {
            desc = "Anti-aging & dark spot treatment for the neck and chest";
        } else if (MuselyHelper.isSkinRxType(type)) {
            desc = "Anti-aging treatment for the face";
        } else if (MuselyHelper.isSpotRxType(type)) {
            desc = "Dark spot treatment for the face";
        } else if (MuselyHelper.isBodyCreamType(type)) {
            desc = "Dark spot treatment for the body";
        }
        return desc;
    }

    public static int getCartItemsAmount() {
        // 0 when there is no shared cart.
        if (cartObject != null) {
            return cartObject.getCartItemsAmount();
        }
        return 0;
    }

    /**
     * Checks out from the server cart's codes rather than the cards on screen; there is nothing to
     * do without an activity, a cart or at least one code.
     */
    public static void checkoutFromCart(BasicActivity activity, String from) {//從購物車結賬
        if (activity == null || cartObject == null) {
            return;
        }
        List<String> cartCodes = cartObject.getCartCodes(false);
        if (cartCodes == null || cartCodes.isEmpty()) {
            return;
        }
        HashMap map = new HashMap<>();
        map.put("Type", TextUtils.join(",", cartCodes));
        map.put("From", from);
        // The first code picks the checkout flow; all codes go in the bundle under "rxTypes".
        String rxType = cartCodes.get(0);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putSerializable("rxTypes", (ArrayList) cartCodes);
        MuselyHelper.clickButtonInFeedNew(activity, rxType, null, null, bundle);
    }
}
