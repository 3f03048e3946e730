/*
 * Loads a page of tips and, when enabled, a page of trending products at the same time, then
 * interleaves the two into the feed once both have returned. getValue resets the isBackTip and
 * isBackProduct flags and starts both loads. The tip callback showValue(List) and productHandler
 * each set their own flag and call showValue() if the other side has already arrived. showValue()
 * spreads the products evenly between the tips, lets fixCampaignTips switch some tips to the large
 * format, appends the result to tipDatas and reports the inserted range to the adapter. The
 * product page size comes from a configured percentage in initData, and currentPage counts product
 * pages since the last refresh.
 */
package com.syvemex.truspertips.deprecated;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.model.SuperTipData;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.storage.ExperimentAssignments;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaSubTipsFragment extends SubTipsFragment {
    protected float homeTipsMixedWithProductPercentage = 1.0f;
    protected ArrayList<SuperTipData> tempProductList = new ArrayList<>();
    protected ArrayList<SuperTipData> tempTipList = new ArrayList<>();
    public int skippedHomeTips = 0;
    public int skippedTopicTips = 0;
    protected boolean isBackProduct;
    protected boolean isBackTip;

    /**
     * Static, so both page sizes are shared by every instance, and whichever instance runs
     * initData last sets product_page_size for all of them.
     */
    public static int tip_page_size = 20;
    public static int product_page_size;
    public int currentPage = 0;
    /**
     * 商品Handler
     */
    private HttpResponseHandler productHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Product paging restarts at page 0 together with the base refresh.
        currentPage = 0;
    }

    @Override
    protected void initData() {
        super.initData();
        // Only a percentage strictly between 0 and 1 turns mixing on. For example, 0.5 gives
        // (int)(20 × 0.5) = 10 products per page. A value of 1.0, 0, or one small enough to
        // truncate to 0 (such as 0.04 → 0.8 → 0) leaves product_page_size at 0, which stops
        // getMixProductValue from requesting products.
        homeTipsMixedWithProductPercentage = AppConfigHelper.getHomeTipsMixedWithProductPercentage();
        if (homeTipsMixedWithProductPercentage < 1.0f && homeTipsMixedWithProductPercentage > 0.0f) {
            product_page_size = (int) (tip_page_size * homeTipsMixedWithProductPercentage);
        } else {
            product_page_size = 0;
        }
        productHandler = new BasicHttpResponseHandler(new Handler()) {
            @Override
            public void onFinish(HttpResponseResult result, Object data) {
                // Acts only if onSucceed has not already set isBackProduct. The product buffer is
                // emptied and marked as arrived, so the tips can still be shown without products.
                if (!isBackProduct) {
                    tempProductList.clear();
                    isBackProduct = true;
                    if (isBackTip) {
                        showValue();
                    }
                }
            }

            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // Each successful page advances currentPage, so the next load asks for the
                // following product page.
                currentPage++;
                tempProductList.clear();
                isBackProduct = true;
                if (data instanceof List) {
                    List<Product> dataList = (List<Product>) data;
                    for (Product product : dataList) {
                        SuperTipData superTipData = new SuperTipData();
                        superTipData.product = product;
                        superTipData.dataType = 16;
                        tempProductList.add(superTipData);
                    }

                    if (isBackTip) {
                        showValue();
                    }

                }

            }
        };
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void getValue() {
        // Both flags and the tip buffer are reset before either request starts, because each
        // callback decides whether to merge by checking the other side's flag.
        isBackTip = false;
        isBackProduct = false;
        tempTipList.clear();
        super.getValue();
        // When products are not wanted, this call marks them as arrived at once, so showValue()
        // runs as soon as the tips come back.
        getMixProductValue();
    }

    protected void showValue() {
        if (tipDatas == null) {
            tipDatas = new ArrayList<>();
        }
        // Nothing is merged until both sides have answered and at least one tip is buffered; an
        // empty tip page adds nothing even if products arrived.
        if (isBackTip && isBackProduct && tempTipList != null && tempTipList.size() > 0) {
            ArrayList<SuperTipData> mTempList = new ArrayList<>();
            // Without products, or with mixing off, the tips are added as they are. The
            // product_page_size check also keeps the division below from dividing by zero.
            if (tempProductList.size() == 0 || product_page_size <= 0) {
                mTempList.addAll(tempTipList);
            } else {
                // Worked example: with 6 products and 20 tips, tipNum = 20 / 6 = 3 and rightNum =
                // 2. Each product is preceded by 3 tips, and products 2 and 4 get one extra tip
                // each, giving 3+3+1+3+3+1+3+3 = 20 tips and 26 entries.
                int tipNum = tip_page_size / product_page_size;
                int rightNum = tip_page_size % product_page_size;
                int tipIndex = 0;
                for (int i = 0; i < tempProductList.size(); i++) {
                    for (int k = 0; k < tipNum; k++) {
                        // The check against 20 caps the count at one page.
                        if (tipIndex < 20 && tipIndex < tempTipList.size()) {
                            mTempList.add(tempTipList.get(tipIndex));
                            tipIndex++;
                        }
                    }
                    // On every second product, one tip of the remainder is spent. rightNum drops
                    // even when no tip is left to add.
                    if ((i + 1) % 2 == 0 && rightNum != 0) {
                        if (tipIndex < 20 && tipIndex < tempTipList.size()) {
                            mTempList.add(tempTipList.get(tipIndex));
                            tipIndex++;
                        }
                        rightNum--;
                    }
                    mTempList.add(tempProductList.get(i));
                }
                // Tips left over after the last product are appended, still up to the same cap.
                while (tipIndex < 20 && tipIndex < tempTipList.size()) {
                    mTempList.add(tempTipList.get(tipIndex));
                    tipIndex++;
                }
            }
            int lastCount = tipDatas.size();
            // The inserted count uses mTempList's size, which matches what was appended because
            // fixCampaignTips returns the same list.
            tipDatas.addAll(fixCampaignTips(mTempList));
            adapter.notifyItemRangeInserted2(lastCount, mTempList.size());
        }
    }

    @Override
    protected void showValue(List<MessageData> list) {
        // A null list leaves isBackTip false, so no merge happens for this load.
        if (list != null) {
            // On refresh, the old entries are cleared and the emptied list is passed to
            // setupBasicTipDatas before the new tips are merged in.
            if (isRefresh) {
                tipDatas.clear();
                setupBasicTipDatas(tipDatas);
            }
            isBackTip = true;
            for (MessageData data : list) {
                SuperTipData superTipData = new SuperTipData();
                superTipData.dataType = SuperTipData.NORMAL_MESSAGE_1;
                superTipData.messageData = data;
                tempTipList.add(superTipData);
            }
            if (isBackProduct) {
                showValue();
            }
        }
    }

    /**
     * Changes items only for an ExploreTipsAdapter with a non-empty campaign setting, editing them
     * in place and returning the same list. A normal, non-V tip becomes BIG_TIP_22 when any of its
     * campaign names occurs as a substring of the setting; for example, the name "spring" matches
     * "spring,fall".
     */
    protected List<SuperTipData> fixCampaignTips(List<SuperTipData> list) {
        String campaigsInLarge = AppConfigHelper.getCampaignsInLargeFormat();
        if (adapter instanceof ExploreTipsAdapter && !TextUtils.isEmpty(campaigsInLarge)) {
            for (SuperTipData superTipData : list) {
                if (superTipData.messageData != null
                        && superTipData.dataType == SuperTipData.NORMAL_MESSAGE_1
                        && !superTipData.messageData.isVTip()) {
                    List<String> names = superTipData.messageData.getCampaigNames();
                    if (names != null && names.size() > 0) {
                        for (String name : names) {
                            if (campaigsInLarge.contains(name)) {
                                superTipData.dataType = SuperTipData.BIG_TIP_22;
                            }
                        }
                    }
                }
            }

            return list;
        }
        return list;
    }

    protected void getMixProductValue() {
        skippedHomeTips = AppConfigHelper.getHomeTipsMixedWithProductAfterNumberOfTips();
        // Products are requested only when the experiment is on, mixing is enabled, and either no
        // tip threshold is set (0 or less) or this is a load-more with more items already listed
        // than the threshold. For example, with a threshold of 10, a refresh skips products, while
        // a load-more with 11 or more items in tipDatas requests them.
        if (ExperimentAssignments.isMPEnabled() && homeTipsMixedWithProductPercentage != 1.0f && product_page_size != 0
                && ((skippedHomeTips <= 0) || (!isRefresh && tipDatas.size() > skippedHomeTips))) {
            Map<String, String> params = new HashMap<>();
            params.put("size", "" + TaSubTipsFragment.product_page_size);
            params.put("sort", "TRENDING,DESC");
            params.put("page", "" + currentPage);

            ProductService.getInstance().getProductList(TrusperUtils.generateUrlParamFromMap(params, null), productHandler);
        } else {
            // Without a request, the product side is marked as arrived with an empty buffer, so
            // the merge uses tips only.
            tempProductList.clear();
            isBackProduct = true;
        }
    }

}
