/*
 * Builds a product detail screen as one scrolling list: a header for the product, followed by
 * sections for details, an infomercial tip, reviews, questions, often-bought-together items,
 * related tips and similar products. The product passed in the arguments fills the header, details
 * and reviews right away. The remaining sections come from separate network requests that may
 * finish in any order. Each section is added through addItem, which keeps the list sorted in one
 * fixed order, and is dropped through removeItem when its request yields nothing. Posting a
 * question, or a matching local broadcast, reloads only the question section.
 */
package com.syvemex.truspertips.fragment.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.ProductDetailHeaderVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.ProductDetailInfoVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.ProductDetailInfomercialTipVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.ProductDetailVideoVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.ProductQuestionVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.ProductReviewsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.RelatedTipsVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.product.detail.SimilarProductsVHD;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.qa.QAListVO;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.api.teashop.QAApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.receiver.QARefreshReceiver;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProductDetailFragment extends BasicFragment  {
    /**
     * Key under which the ask-a-question result callback is stored in the hosting activity, and
     * the request code the ask screen is launched with; both must match for the callback to fire.
     */
    private final static int INTENT_REQUEST_CODE_ASK_A_QUESTION = 1000;

    /**
     * Backing list shared with the adapter; it holds only the ItemData sections below and is kept
     * sorted by comparator.
     */
    protected List data = new ArrayList();

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected RecyclerView recyclerView;
    protected BasicCommonAdapter adapter;

    protected View headerView;
    protected ProductDetailHeaderVHD.ProductDetailHeaderViewHolder headerViewHolder;

    /**
     * Each section is a fixed ItemData whose tag selects its view delegate in initView; the tag
     * strings are also the section names.
     */
    protected ItemData editorialVideos = new ItemData("Videos");
    protected ItemData productInfo = new ItemData("Product Details");
    protected ItemData infomercial = new ItemData("infomercial");
    protected ItemData reviewsData = new ItemData("Reviews");
    protected ItemData questionData = new ItemData("Questions about this Product");
    protected ItemData oftenBoughtTogether = new ItemData("Often Bought Together");
    protected ItemData relatedTipsData = new ItemData("Related Tips");
    protected ItemData similarProductsData = new ItemData("Similar Products");

    private String productId;
    private String promoterId;
    private Product product;
    /**
     * When set by a ProductDetailsActivity host, the often-bought, similar-products and
     * related-tips requests are skipped.
     */
    private boolean shouldHideSome;

    private MyHandler handler = new MyHandler(getActivity());

    public static NewProductDetailFragment newInstance(Bundle arguments) {
        NewProductDetailFragment f = new NewProductDetailFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is a PullLoadMoreRecyclerView built in code rather than inflated from a
        // layout.
        pullLoadMoreRecyclerView = new PullLoadMoreRecyclerView(container.getContext());
        rootView = pullLoadMoreRecyclerView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The product and promoter ids come from the hosting activity's intent, not the fragment
        // arguments; only the Product object is unpacked from the arguments.
        Intent intent = getActivity().getIntent();
        productId = intent.getStringExtra(Constants.INTENT_PRODUCT_ID);
        promoterId = intent.getStringExtra(Constants.INTENT_PROMOTER_ID);
        // May leave product null, in which case initProduct adds no header, details or reviews.
        product = TrusperUtils.unpackProduct(getArguments(), productId);
        initViewEvent();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(qaRefreshReceiver, new IntentFilter("REFRESH_QA"));
    }

    @Override
    protected void initView() {
        // The header holder is created with the root view as its parent and later attached as an
        // adapter header, so it sits above all sections.
        headerViewHolder = (ProductDetailHeaderVHD.ProductDetailHeaderViewHolder) new ProductDetailHeaderVHD().createItemViewHolder((ViewGroup) rootView);
        headerView = headerViewHolder.itemView;
        // Refresh and paging are both turned off; the refresh indicator is only driven in code, in
        // initData and the broadcast receiver.
        pullLoadMoreRecyclerView.setPullRefreshEnable(false);
        pullLoadMoreRecyclerView.setHasMore(false);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        adapter = new BasicCommonAdapter(getContext(), data);
        // With no item animator, the full-list refresh in addItem redraws without change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Often-bought and similar products share SimilarProductsVHD but are told apart by their
        // separate tags.
        adapter.register(editorialVideos.tag, new ProductDetailVideoVHD())
                .register(productInfo.tag, new ProductDetailInfoVHD())
                .register(infomercial.tag, new ProductDetailInfomercialTipVHD())
                .register(reviewsData.tag, new ProductReviewsVHD())
                .register(questionData.tag, new ProductQuestionVHD().setOnClickListener(v -> {
                    // When the login check intercepts the click, nothing is registered or
                    // launched.
                    if (MuselyHelper.loginIntercept(getContext(), v)) {
                        return;
                    }
                    if (getActivity() instanceof BasicActivity) {
                        ((BasicActivity) getActivity()).resultCallbackSparseArray.put(INTENT_REQUEST_CODE_ASK_A_QUESTION, new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                // Only a confirmed result that carries non-empty text is posted as
                                // a question.
                                if (resultCode == Activity.RESULT_OK && requestCode == INTENT_REQUEST_CODE_ASK_A_QUESTION && data != null) {
                                    String postData = data.getStringExtra(Constants.INTENT_TEXT);
                                    if (!TextUtils.isEmpty(postData)) {
                                        postAQuestion(postData);
                                    }
                                }
                            }
                        });
                    }
                    Bundle arguments = new Bundle();
                    arguments.putString(Constants.INTENT_TITLE_TEXT, "Ask a Question");
                    IntentManager.CommonFragment.launchFragmentIntent(getContext(), AskQAFragment.class, arguments, INTENT_REQUEST_CODE_ASK_A_QUESTION);
                }))
                .register(oftenBoughtTogether.tag, new SimilarProductsVHD())
                .register(relatedTipsData.tag, new RelatedTipsVHD())
                .register(similarProductsData.tag, new SimilarProductsVHD());
    }

    @Override
    protected void initData() {
        // Any other host leaves shouldHideSome false, so all sections are requested.
        if (getActivity() instanceof ProductDetailsActivity) {
            shouldHideSome = ((ProductDetailsActivity) getActivity()).isShouldHideSome();
        }
        // The local sections are added first, then the requests start. Each request's onFinish
        // calls setPullLoadMoreCompleted, so the indicator turned on at the end of this method is
        // cleared by whichever request finishes.
        initProduct();
        getInfomercialTips();
        if (!shouldHideSome) {
            getOftenBoughtProductList();
            getRelatedProductList();
            getRelatedTips();
        }
        getProductQAList();
        pullLoadMoreRecyclerView.setRefreshing(true);
    }

    private void initProduct() {
        if (product != null) {
            headerViewHolder.setData(product);
            adapter.addHeaderView(headerView);
            productInfo.data = product;
            addItem(productInfo);
            reviewsData.data = product;
            // With a review count of zero the reviews section is removed; if it was never added,
            // removeItem finds no index and does nothing.
            if (product.getReviewsCount() > 0) {
                addItem(reviewsData);
            } else {
                removeItem(reviewsData);
            }
        }
    }

    protected void addItem(ItemData itemData) {
        if (itemData != null) {
            // A section already in the list is only redrawn, which keeps duplicates out. A new
            // section triggers a re-sort and a full refresh, because the sort can shift the
            // positions of the others.
            if (!data.contains(itemData)) {
                data.add(itemData);
                Collections.sort(data, comparator);
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemChanged(itemData);
            }
        }
    }

    protected void removeItem(ItemData itemData) {
        if (itemData != null) {
            // The index is read before removal, so the adapter is told the position the section
            // had; a section not in the list yields -1 and is ignored.
            int i = data.indexOf(itemData);
            if (i >= 0 && data.remove(itemData)) {
                adapter.notifyItemRemoved2(i);
            }
        }
    }

    /**
     * 获取产品Informercial 展示在descrition下面
     */
    private void getInfomercialTips() {
        // Only the first returned tip is used, and only when its first media item is an image;
        // otherwise infomercial.data stays null and onFinish removes the section.
        TipsService.getInstance().getInformationalTip(productId, new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object data) {
                if (data instanceof List) {
                    List<MessageData> list = (List<MessageData>) data;
                    if (list != null && list.size() > 0) {
                        MessageData messageData = list.get(0);
                        MediaIdentifier mPreviewImage = messageData.getFirstMedia();
                        if (mPreviewImage != null && mPreviewImage.isMediaTypeImage(mPreviewImage.getlMediaType())) {
                            infomercial.data = messageData;
                            addItem(infomercial);
                        }
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object data) {
                if (infomercial.data == null) {
                    removeItem(infomercial);
                }
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void getOftenBoughtProductList() {
        // Sends no extra query parameters.
        Map map = new HashMap<String, String>();
        ApiFactory.getTeashopApi(ProductApiService.class).getOftenBoughtProductList(productId, map).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object data) {
                if (data instanceof List) {
                    List boughtData = (List) data;
                    oftenBoughtTogether.data = boughtData;
                    addItem(oftenBoughtTogether);
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object data) {
                // data is only ever set to a List in onSucceed, so the cast is safe once the null
                // check passes. A failed request or an empty list both remove the section.
                if (oftenBoughtTogether.data == null || ((List) oftenBoughtTogether.data).size() == 0) {
                    removeItem(oftenBoughtTogether);
                }
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void getRelatedProductList() {
        Map map4Request = new HashMap<String, String>();
        // Asks for ten related products.
        map4Request.put("size", "10");
        ProductService.getInstance().getProductRelatedList(productId, map4Request, new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object data) {
                if (data instanceof List) {
                    List<Product> list = (List<Product>) data;
                    similarProductsData.data = list;
                    addItem(similarProductsData);
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object data) {
                if (similarProductsData.data == null || ((List) similarProductsData.data).size() == 0) {
                    removeItem(similarProductsData);
                }
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void getRelatedTips() {
        Map params4Related = new HashMap<String, String>();
        // Query parameters are sent as given.
        params4Related.put("n", "10");
        params4Related.put("alt", "json");
        params4Related.put("k", "rp");
        // Unlike the other requests, this handler is built without the activity.
        TipsService.getInstance().getTipListAboutProduct(productId, params4Related, new BasicHttpResponseHandler(handler) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object data) {
                if (data instanceof List) {
                    List<MessageData> list = (List<MessageData>) data;
                    relatedTipsData.data = list;
                    addItem(relatedTipsData);
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object data) {
                if (relatedTipsData.data == null || ((List) relatedTipsData.data).size() == 0) {
                    removeItem(relatedTipsData);
                }
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void getProductQAList() {
        Map map = new HashMap<String, String>();
        ApiFactory.getTeashopApi(QAApiService.class).getProductQAList(productId, map).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult responseResult, Object data) {
                // A response that is not a QAListVO leaves any earlier question data and section
                // in place.
                if (data instanceof QAListVO) {
                    QAListVO qaList = (QAListVO)data;
                    questionData.data = qaList;
                    addItem(questionData);
                }
            }

            @Override
            public void onFinish(HttpResponseResult responseResult, Object data) {
                pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                // Also closes the progress shown by postAQuestion, since a successful post reloads
                // the list through this method.
                TrusperUtils.dismissProgress();
            }
        });
    }

    private void postAQuestion(String question) {
        // The progress is closed on failure in onFailed, or on success by the reload's onFinish;
        // the empty onFinish here leaves it open until one of those runs.
        TrusperUtils.showEmptyProgress(getContext());
        JSONObject body = new JSONObject();
        try {
            body.put("question", question);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = ApiServiceHelper.createJsonBody(body.toString());
        ApiFactory.getTeashopApi(QAApiService.class).postProductQuestion(productId, requestBody)
                .enqueue(new BasicHttpResultResponseCallback(getActivity()) {
                    @Override
                    public void onSucceed(HttpResponseResult result, Object data) {
                        getProductQAList();
                    }

                    @Override
                    public void onFailed(HttpResponseResult responseResult, Object data) {
                        TrusperUtils.dismissProgress();
                    }

                    @Override
                    public void onFinish(HttpResponseResult responseResult, Object data) {
                    }
                });
    }

    @Override
    protected void setEvent() {

    }

    // Orders list sections by their position in this fixed list
    private Comparator<ItemData> comparator = new Comparator<ItemData>() {
        // Positions run from 0 for editorialVideos to 7 for similarProductsData. For example,
        // comparing reviewsData (3) with productInfo (1) gives 2, so the details section sorts
        // before the reviews. Every section is in this list, so indexOf never returns -1 for items
        // added here.
        List list = Arrays.asList(new ItemData[]{editorialVideos, productInfo, infomercial, reviewsData,
                questionData, oftenBoughtTogether, relatedTipsData, similarProductsData});
        @Override
        public int compare(ItemData o1, ItemData o2) {
            return list.indexOf(o1) - list.indexOf(o2);
        }
    };

    private BroadcastReceiver qaRefreshReceiver = new QARefreshReceiver() {
        @Override
        protected void onQAChanged(String action, Intent intent) {
            // A reload needs a live activity, questions already loaded once, a known product id,
            // and a broadcast carrying the same product id; any other broadcast is ignored.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (questionData.data instanceof QAListVO && !TextUtils.isEmpty(productId)) {
                    if (intent != null && productId.equals(intent.getStringExtra(Constants.INTENT_PRODUCT_ID))) {
                        pullLoadMoreRecyclerView.setRefreshing(true);
                        getProductQAList();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so the receiver does not outlive the view
        // it updates.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(qaRefreshReceiver);
        super.onDestroyView();
    }

}
