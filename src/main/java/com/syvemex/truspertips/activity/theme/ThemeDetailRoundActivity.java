/*
 * Shows one theme: a header with its image, title, subtitle and expandable description, then a
 * two-column list of the theme's products and a footer with its conclusion. The theme comes either
 * from the launching intent or from ThemeService by id. Once it is on screen, showThemeData asks
 * ProductService for all of the theme's product ids in one request, and the answer replaces the
 * list contents. The swipe layout's spinner tracks both requests, and a swipe runs the whole chain
 * again. When the theme id equals the configured winner-announcement id, every part switches to a
 * ranked layout with gold icons and a store link.
 */
package com.syvemex.truspertips.activity.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.ProductDetailsActivity;
import com.syvemex.truspertips.activity.mp.ShopProfileActivity;
import com.syvemex.truspertips.activity.share.ThemeShareActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.tip.OnTipItemClickListener;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.ThemeData;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.ProductService;
import com.syvemex.truspertips.business.ThemeService;
import com.syvemex.truspertips.model.marketplace.EditorialContent;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.MixtureTextView;
import com.syvemex.truspertips.widget.recycler.CustomGridSpanSizeLookUp;
import com.syvemex.truspertips.widget.recycler.decoration.DividerHybridGridItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the header's back, share and "more" controls, and it
 * returns itself from getActivity and getContext for the inner adapter and holder classes.
 */
public class ThemeDetailRoundActivity extends BasicActivity implements View.OnClickListener {
    /**
     * Row types returned by getAdvanceViewType. Product and tips-title rows span both grid
     * columns, and tip rows take one column, so two tips sit side by side.
     */
    public static final int VIEW_TYPE_PRODUCT = 1;
    public static final int VIEW_TYPE_TIPS = 2;
    public static final int VIEW_TYPE_TIPS_TITLE = 3;

    /**
     * One list row. The product field is read for VIEW_TYPE_PRODUCT rows and messageData for
     * VIEW_TYPE_TIPS rows, and viewType picks the layout and span width.
     */
    public static class ProductAndTip {
        Product product;
        MessageData messageData;
        int viewType;
    }

    private ThemeData themeData;
    private String themeId;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View headerView;

    private View footerView;

    private ImageButton leftBtn;
    private ImageButton shareButton;
    private ImageView themeImageView;
    private TextView themeSubTitleView;
    private View themeSubTitleLayout;
    private TextView themeTitleView;

    private TextView descView;
    private TextView descMore;
    private TextView textConclusion;

    /**
     * The adapter was built on this very list, so it is changed in place (clear, then addAll) and
     * never reassigned.
     */
    public ArrayList<ProductAndTip> productAndTipArrayList;
    private BasicAdvancedAdapter<ProductAndTip> adapter;
    private GridLayoutManager mLayoutManager;

    /**
     * The product count from the last product response, shown as the total in each card's "N of
     * total" label.
     */
    private int productTotalNum;

    /**
     * In winner mode, indexed by the row position given to setData: positions 0 to 6 get a gold
     * icon, and any later position shows no icon row.
     */
    private int[] goldIcons = new int[]{R.drawable.gold_overall, R.drawable.gold_skincare, R.drawable.gold_beauty,
            R.drawable.gold_baby, R.drawable.gold_food, R.drawable.gold_supplements, R.drawable.gold_pets};

    /**
     * True only when themeId equals the configured winner-announcement theme id. It is read while
     * building the header, binding product cards and showing theme data.
     */
    private boolean winnerAnnounceMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView looks up views in this layout, so the content view is set before
        // super.onCreate.
        setContentView(R.layout.activity_theme_detail);

        // An explicit id extra takes precedence, and the theme object's id is used only when the
        // extra is null or empty.
        themeId = getIntent().getStringExtra(Constants.INTENT_THEME_ID);
        themeData = (ThemeData) getIntent().getSerializableExtra(Constants.INTENT_THEME);
        if (TextUtils.isEmpty(themeId)) {
            if (themeData != null) {
                themeId = String.valueOf(themeData.getId());
            }
        }
        // With neither an id extra nor a theme object there is nothing to load, so the screen
        // closes before any data is requested.
        if (TextUtils.isEmpty(themeId)) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // This must be set before the header is built in initHeaderView, which reads it to hide
        // the shadow and footer separator.
        winnerAnnounceMode = AppConfigHelper.getWinnerAnnouncementThemeId().equals(String.valueOf(themeId));
        super.onCreate(savedInstanceState);
        // swipeRefreshLayout is used right after super.onCreate, so it must already be assigned by
        // then. With a theme object from the intent, the theme request is skipped and
        // showThemeData starts the product request directly, and that request stops the spinner.
        if (themeData == null) {
            getThemeData();
        } else {
            swipeRefreshLayout.setRefreshing(true);
            showThemeData();
        }
        Map<String, String> eventData = new HashMap<>();
        eventData.put("Theme ID", themeId);
        // "From" is logged only when the caller supplied a non-empty source, so the event always
        // has "Theme ID" and sometimes "From".
        String from = getIntent().getStringExtra("from");

        if (!TextUtils.isEmpty(from)) {
            eventData.put("From", from);
        }
        GlobalAnalytics.getInstance().log("VIEW_THEME_DETAIL", eventData);
    }

    @Override
    protected void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.product_list);

        productAndTipArrayList = new ArrayList<>();
        // The row list is handed to the adapter here, so later changes to productAndTipArrayList
        // followed by notifyDataSetChanged are what update the screen.
        adapter = new BasicAdvancedAdapter<ProductAndTip>(productAndTipArrayList) {
            @Override
            protected BasicViewHolder<ProductAndTip> onCreateBasicViewHolder(View itemView) {
                // A do-nothing holder for the basic path. Real rows are built in
                // onCreateAdvanceViewHolder by view type.
                return new BasicViewHolder<ProductAndTip>(itemView) {
                    @Override
                    public void initView(View view) {

                    }

                    @Override
                    public void setData(ProductAndTip productAndTip) {

                    }
                };
            }

            @Override
            protected BasicViewHolder onCreateAdvanceViewHolder(ViewGroup view, int viewType) {
                View vw = createItemView(view, viewType);
                // Product card holder. Each bind resets visibility for every optional view before
                // winner mode or availability turns parts on, because holders are reused for other
                // products.
                if (viewType == VIEW_TYPE_PRODUCT) {
                    return new BasicViewHolder<ProductAndTip>(vw) {
                        ImageView productImage;
                        MixtureTextView productDesc;
                        TextView productName;
                        TextView productPrice;

                        TextView editorialName;
                        TextView pageOfTotal;
                        LinearLayout productLayout;
                        TextView subTitle;
                        View separatorLine;
                        TextView notAvailableView;

                        View categoryLayout;
                        View bottomSeparatorLine;

                        ImageView categoryIcon;

                        TextView storeNameView;
                        View shopNowView;

                        @Override
                        public void initView(View itemView) {
                            productImage = (ImageView) itemView.findViewById(R.id.product_img);
                            productDesc = (MixtureTextView) itemView.findViewById(R.id.product_description);
                            productName = (TextView) itemView.findViewById(R.id.product_name);
                            productPrice = (TextView) itemView.findViewById(R.id.product_price);

                            editorialName = (TextView) itemView.findViewById(R.id.editorial_name);
                            pageOfTotal = (TextView) itemView.findViewById(R.id.page_of_total);
                            productLayout = (LinearLayout) itemView.findViewById(R.id.product);
                            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
                            productDesc.setTypeFace(TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.REGULAR));
                            separatorLine = itemView.findViewById(R.id.separator_line);

                            categoryLayout = itemView.findViewById(R.id.category_layout);
                            bottomSeparatorLine = itemView.findViewById(R.id.bottom_separator_line);

                            categoryIcon = (ImageView) itemView.findViewById(R.id.category_icon);

                            storeNameView = (TextView) itemView.findViewById(R.id.store_name);

                            shopNowView = itemView.findViewById(R.id.shop_now);

                            notAvailableView = (TextView) itemView.findViewById(R.id.not_available_view);

                            // Only the store-name label is routed to this holder's onClick. Taps
                            // elsewhere on the card reach the adapter's item-click listener set in
                            // setEvent.
                            storeNameView.setOnClickListener(this);
                        }

                        @Override
                        public void onClick(View view) {
                            // Opens the shop only when the bound row has a product with a
                            // non-empty shop id. Otherwise the tap does nothing.
                            if (view == storeNameView) {
                                if (mData != null) {
                                    Product product = mData.product;
                                    if (product != null && !TextUtils.isEmpty(product.getShopId())) {
                                        Intent intent = new Intent(ThemeDetailRoundActivity.this.getActivity(), ShopProfileActivity.class);
                                        intent.putExtra(Constants.INTENT_SHOP_ID, product.getShopId());
                                        ThemeDetailRoundActivity.this.getActivity().startActivity(intent);
                                    }
                                }
                            }
                        }

                        @Override
                        public void setData(ProductAndTip data, int position) {
                            super.setData(data, position);
                            // Keeps the bound row so onClick can find the product's shop later.
                            mData = data;
                            final Product product = data.product;

                            if (product != null) {
                                DisplayMetrics dm = getResources().getDisplayMetrics();

                                // Cards alternate between the right and left half depending on adapter position
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                // Even positions put the card on the right with the subtitle to
                                // its left, and odd positions do the reverse. Setting the opposite
                                // rule to 0 clears what a reused holder kept from the other side.
                                if (getAdapterPosition() % 2 == 0) {

                                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    ((RelativeLayout.LayoutParams) subTitle.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.product);
                                    ((RelativeLayout.LayoutParams) subTitle.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
                                } else {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    ((RelativeLayout.LayoutParams) subTitle.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
                                    ((RelativeLayout.LayoutParams) subTitle.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.product);
                                }
                                productLayout.setLayoutParams(params);
                                productName.setText(product.getShopName());
                                // The subtitle stays hidden unless the editorial content has a
                                // non-empty sub-header.
                                subTitle.setVisibility(View.GONE);
                                String desp = product.getDescription();
                                EditorialContent editorialContent = product.getEditorialContent();
                                if (editorialContent != null) {
                                    String subHeader = editorialContent.getSubHeader();
                                    if (!TextUtils.isEmpty(subHeader)) {
                                        subTitle.setText(subHeader);
                                        subTitle.setVisibility(View.VISIBLE);
                                        // productDesc gets the subtitle's measured height plus 12
                                        // dp as extra height, computed only when a sub-header is
                                        // shown.
                                        int height = TrusperUtils.getViewHeight(subTitle);
                                        productDesc.setExtraHeight(height + TrusperUtils.dip2px(getContext(), 12));
                                    }
                                    // A non-empty editorial description replaces the product's own
                                    // description. Otherwise the product description is shown.
                                    if (!TextUtils.isEmpty(editorialContent.getDescription())) {
                                        desp = editorialContent.getDescription();
                                    }
                                }
                                productDesc.setText(desp);
                                // The formatted low price is set first and overwritten with the
                                // "free" string when the low price is exactly 0.
                                productPrice.setText("$" + TrusperUtils.formatPrice(product.getLowPrice()));
                                if (product.getLowPrice() == 0) {
                                    productPrice.setText(R.string.free_caps);
                                }
                                // This uses getAdapterPosition, not the position parameter. With
                                // productTotalNum 5, it reads like "1 of 5".
                                pageOfTotal.setText(getAdapterPosition() + " of " + productTotalNum);
                                // The card image always loads from product.getImg with the same
                                // tip-tab options used for tip and theme images.
                                TaImageLoader.load2(productImage.getContext(), product.getImg(), productImage, TaImageLoader.gettipTabOptions());

                                editorialName.setVisibility(View.VISIBLE);
                                productName.setVisibility(View.VISIBLE);
                                editorialName.setText(product.getName());
                                // The name line is hidden when the product name is null or empty,
                                // so the card falls back to showing only the shop name.
                                if (TextUtils.isEmpty(product.getName())) {
                                    editorialName.setVisibility(View.GONE);
                                }
                                separatorLine.setVisibility(View.VISIBLE);
                                bottomSeparatorLine.setVisibility(View.GONE);
                                categoryLayout.setVisibility(View.GONE);
                                storeNameView.setVisibility(View.GONE);

                                if (winnerAnnounceMode) {
                                    pageOfTotal.setVisibility(View.GONE);

                                    // The bounds check keeps the goldIcons lookup in range. For
                                    // example, position 2 shows the third icon, and position 9
                                    // leaves the category layout hidden and the top separator
                                    // visible.
                                    if (position >= 0 && position < goldIcons.length) {
                                        categoryIcon.setImageResource(goldIcons[position]);
                                        categoryLayout.setVisibility(View.VISIBLE);
                                        separatorLine.setVisibility(View.GONE);
                                    }
                                    String store = product.getShopName();

                                    // For a store named "Acme" this gives "More from Acme >". The
                                    // store name inside it is passed for highlighting in black,
                                    // semi-bold content typeface, at the big text size.
                                    String storeFull = String.format("More from %s >", store);
                                    storeNameView.setText(TrusperUtils.highlightText(null, storeFull, store, getResources().getColor(R.color.black), TypefaceFactory.get(getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD), getContext().getResources().getDimension(R.dimen.text_size_big)));

                                    storeNameView.setVisibility(View.VISIBLE);
                                    bottomSeparatorLine.setVisibility(View.VISIBLE);
                                }

                                // Price and "shop now" appear only for purchasable products that
                                // are not in pre-order. Every other product gets a status line
                                // instead.
                                if (product.isAvailableForPurchase() && !product.isPreOrderEnabled()) {
                                    productPrice.setVisibility(View.VISIBLE);
                                    shopNowView.setVisibility(View.VISIBLE);
                                    notAvailableView.setVisibility(View.GONE);
                                } else {
                                    productPrice.setVisibility(View.GONE);
                                    shopNowView.setVisibility(View.GONE);
                                    notAvailableView.setVisibility(View.VISIBLE);
                                    // Coral text shows "new version available" when a newer
                                    // version exists, and "temporarily out of stock" otherwise.
                                    notAvailableView.setText(product.isHasNewerVersion() ? R.string.new_version_available : R.string.temporarily_out_of_stock);
                                    notAvailableView.setTextColor(mContext.getResources().getColor(R.color.coral));
                                    // Pre-order wins over both messages. A purchasable pre-order
                                    // product still lands in this branch and shows "launching
                                    // soon" in green.
                                    if (product.isPreOrderEnabled()) {
                                        notAvailableView.setText(R.string.launching_soon);
                                        notAvailableView.setTextColor(mContext.getResources().getColor(R.color.musely_green));
                                    }
                                }

                                // Runs last, after price visibility and text are settled for this
                                // product.
                                MuselyHelper.updateSeedValueInProductItem(itemView, productPrice, product);
                            }

                        }
                    };
                }
                // Tip holder. It fills the title, counts and first usable image, and does nothing
                // when the row carries no messageData.
                if (viewType == VIEW_TYPE_TIPS) {
                    return new BasicViewHolder<ProductAndTip>(vw) {
                        ImageView tipImage;
                        TextView tipTitle;
                        TextView favoredNum;
                        TextView commentsNum;
                        TextView sharedNumber;

                        @Override
                        public void initView(View itemView) {
                            tipImage = (ImageView) itemView.findViewById(R.id.item_tips_image);
                            tipTitle = (TextView) itemView.findViewById(R.id.item_tips_title);
                            favoredNum = (TextView) itemView.findViewById(R.id.item_tips_favored);
                            commentsNum = (TextView) itemView.findViewById(R.id.item_tips_comments);
                            sharedNumber = (TextView) itemView.findViewById(R.id.item_tips_shared);
                        }

                        @Override
                        public void setData(ProductAndTip data) {
                            MessageData messageData = data.messageData;
                            if (messageData != null) {
                                tipTitle.setText(messageData.getTitle());
                                // A zero count hides its label. Any other count is shown through
                                // numConvert. The same rule repeats for favored, comments and
                                // shared.
                                if (messageData.getFavoredNumber() == 0) {
                                    favoredNum.setVisibility(View.GONE);
                                } else {
                                    favoredNum.setVisibility(View.VISIBLE);
                                    favoredNum.setText(TrusperUtils.numConvert(messageData.getFavoredNumber()));
                                }
                                if (messageData.getCommentsNumber() == 0) {
                                    commentsNum.setVisibility(View.GONE);
                                } else {
                                    commentsNum.setVisibility(View.VISIBLE);
                                    commentsNum.setText(TrusperUtils.numConvert(messageData.getCommentsNumber()));
                                }
                                if (messageData.getSharedNumber() == 0) {
                                    sharedNumber.setVisibility(View.GONE);
                                } else {
                                    sharedNumber.setVisibility(View.VISIBLE);
                                    sharedNumber.setText(TrusperUtils.numConvert(messageData.getSharedNumber()));
                                }
                                // Starts empty, so if no media entry has a main URL, the validity
                                // check below fails and the placeholder is used.
                                String mainURL = "";

                                List<MediaIdentifier> mediaIdentifiers = messageData.getMediaIdentifierList();
                                if (null != mediaIdentifiers) {
                                    // Takes the first entry whose main URL is non-null and
                                    // non-empty. For example, with a null first entry and an empty
                                    // second URL, the third entry's URL is picked.
                                    for (MediaIdentifier mediaIdentifier : mediaIdentifiers) {
                                        if (mediaIdentifier != null && mediaIdentifier.getMainURL() != null &&
                                                !"".equals(mediaIdentifier.getMainURL())) {
                                            mainURL = mediaIdentifier.getMainURL();
                                            break;
                                        }
                                    }
                                }

                                // A found URL that URLUtil rejects also falls back to the
                                // placeholder image.
                                if (URLUtil.isValidUrl(mainURL)) {
                                    TaImageLoader.load2(tipImage.getContext(), mainURL, tipImage, TaImageLoader.gettipTabOptions());
                                } else {
                                    tipImage.setImageResource(R.drawable.media_placeholder);
                                }
                            }

                        }
                    };
                }
                // Any other view type, such as the tips title, is handled by the base adapter.
                return super.onCreateAdvanceViewHolder(view, viewType);
            }

            @Override
            protected View createItemView(ViewGroup view, int viewType) {
                View vv = null;
                if (viewType == VIEW_TYPE_PRODUCT) {
                    vv = View.inflate(ThemeDetailRoundActivity.this.getContext(), R.layout.item_product_list_3_new, null);
                } else if (viewType == VIEW_TYPE_TIPS) {
                    vv = View.inflate(ThemeDetailRoundActivity.this.getContext(), R.layout.item_tip_simple_1, null);
                } else if (viewType == VIEW_TYPE_TIPS_TITLE) {
                    vv = View.inflate(ThemeDetailRoundActivity.this.getContext(), R.layout.theme_detail_tips_header, null);
                }
                return vv;
            }

            @Override
            public int getAdvanceViewType(int position) {
                // Positions past the end of the row list report type 0, which matches none of the
                // three row types.
                if (position < productAndTipArrayList.size()) {
                    return productAndTipArrayList.get(position).viewType;
                }
                return 0;
            }
        };
        // initHeaderView must run before these calls, because it creates both headerView and
        // footerView.
        initHeaderView();
        adapter.addHeaderView(headerView);
        adapter.addFooterView(footerView);
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        // A 2-column grid: product and tips-title rows return the full span count, tip rows return
        // 1, and all other rows defer to CustomGridSpanSizeLookUp.
        mLayoutManager.setSpanSizeLookup(new CustomGridSpanSizeLookUp(adapter, mLayoutManager) {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (type == VIEW_TYPE_PRODUCT || type == VIEW_TYPE_TIPS_TITLE) {
                    return layoutManager.getSpanCount();
                }
                if (type == VIEW_TYPE_TIPS) {
                    return 1;
                }
                return super.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);

        DividerHybridGridItemDecoration divider = new DividerHybridGridItemDecoration(getResources().getColor
                (R.color.all_transparent), TrusperUtils.dip2px(getContext(), 5),
                TrusperUtils.dip2px(getContext(), 15)) {
            // These span sizes mirror the layout manager's lookup above, so a change to one should
            // be made to both.
            @Override
            protected int getSpanSize(int itemPosition, RecyclerView parent) {
                int type = ThemeDetailRoundActivity.this.adapter.getItemViewType(itemPosition);
                if (type == VIEW_TYPE_PRODUCT || type == VIEW_TYPE_TIPS_TITLE) {
                    return getSpanCount(parent);
                } else if (type == VIEW_TYPE_TIPS) {
                    return 1;
                }
                return super.getSpanSize(itemPosition, parent);
            }
        };
        divider.setHeaderFooterNum(1, 0);
        recyclerView.setAdapter(adapter);

    }

    private void initHeaderView() {
        // Header and footer are inflated without a parent and handed to the adapter, which scrolls
        // them with the list.
        headerView = View.inflate(this, R.layout.theme_detail_header, null);
        leftBtn = (ImageButton) headerView.findViewById(R.id.left_button);
        shareButton = (ImageButton) headerView.findViewById(R.id.share_button);
        themeImageView = (ImageView) headerView.findViewById(R.id.theme_img);
        themeSubTitleView = (TextView) headerView.findViewById(R.id.theme_sub_title);
        themeSubTitleLayout = headerView.findViewById(R.id.theme_sub_title_layout);
        themeTitleView = (TextView) headerView.findViewById(R.id.theme_title);

        descView = (TextView) headerView.findViewById(R.id.desc);
        descMore = (TextView) headerView.findViewById(R.id.des_more);

        footerView = View.inflate(this, R.layout.footer_theme_detail, null);
        textConclusion = (TextView) footerView.findViewById(R.id.footer_conclusion);

        // The winner layout drops the header image shadow and the footer separator. Any exception
        // while hiding the shadow is ignored, but the separator has no such guard.
        if (winnerAnnounceMode) {
            try {
                headerView.findViewById(R.id.img_shadow).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            footerView.findViewById(R.id.separator).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

        // The spinner cycles through four colors, and its offset is set to 24 dp.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.musely_green), getResources().getColor(R.color.red), getResources().getColor(R.color.orange), getResources().getColor(R.color.yellow));
        swipeRefreshLayout.setProgressViewOffset(false, 0, TrusperUtils.dip2px(getActivity(), 24));

    }

    @Override
    protected void setEvent() {
        leftBtn.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        descMore.setOnClickListener(this);

        // Pull-to-refresh reloads the theme by id, and that reload triggers the product request
        // again through showThemeData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getThemeData();
            }
        });

        adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
            OnTipItemClickListener tipItemClickListener = new OnTipItemClickListener(ThemeDetailRoundActivity.this.getContext());

            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored while a load is running, since the row list may be about to be
                // replaced.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                // Positions at or past the end of the row list are ignored.
                if (position < productAndTipArrayList.size()) {
                    ProductAndTip tipAndProduct = productAndTipArrayList.get(position);

                    // Product rows open the product screen, tagged with this theme as the source.
                    // Tip rows go to the shared tip click handler with an id of 0.
                    if (tipAndProduct.product != null) {
                        Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                        intent.putExtra("from", "Theme Detail");
                        intent.putExtra("fromId", themeId);
                        intent.putExtra(Constants.INTENT_PRODUCT_ID, tipAndProduct.product.getId());
                        getActivity().startActivity(intent);
                    } else if (tipAndProduct.messageData != null) {
                        tipItemClickListener.onItemClick(tipAndProduct.messageData, view, position, 0L);
                    }
                }
            }
        });

    }

    private void getThemeData() {
        swipeRefreshLayout.setRefreshing(true);
        // Both callbacks post to the UI thread before touching views or fields.
        ThemeService.getInstance().getThemeData(themeId, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponseResult result, final Object data) {
                ThemeDetailRoundActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A success whose payload is not a ThemeData keeps the current theme and
                        // only stops the spinner.
                        if (data instanceof ThemeData) {
                            themeData = (ThemeData) data;
                            showThemeData();
                        }
                        // The spinner stops as soon as the theme is shown, even though the product
                        // request started by showThemeData may still be running.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }

            @Override
            public void onError(HttpResponseResult result, Object data) {
                ThemeDetailRoundActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }
        });
    }

    private void showThemeData() {
        // With no theme nothing changes, including the spinner, so callers must make sure it gets
        // stopped some other way.
        if (themeData != null) {
            ViewGroup.LayoutParams params = themeImageView.getLayoutParams();
            params.width = getResources().getDisplayMetrics().widthPixels;
            // The header image keeps a 5:3 shape: a 1080 px wide screen gives a height of 648 px.
            params.height = (int) (params.width * 3.0 / 5.0);

            themeSubTitleView.setText(themeData.getSubTitle());
            if (!TextUtils.isEmpty(themeData.getSubTitle())) {
                themeSubTitleLayout.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the subtitle's space when it is empty. Winner
                // mode below replaces that with GONE for both subtitle and title.
                themeSubTitleLayout.setVisibility(View.INVISIBLE);
            }
            themeTitleView.setText(themeData.getTitle());
            descView.setText(themeData.getDescription());

            if (winnerAnnounceMode) {
                themeSubTitleLayout.setVisibility(View.GONE);
                themeTitleView.setVisibility(View.GONE);
            }

            // Tries the large, then the main, then the thumbnail URL. If none is a valid URL, the
            // image view keeps whatever it showed before.
            MediaIdentifier mediaIdentifier = themeData.getP();
            if (mediaIdentifier != null) {
                String url = mediaIdentifier.getLargeURL();
                if (!URLUtil.isValidUrl(url)) {
                    url = mediaIdentifier.getMainURL();
                }
                if (!URLUtil.isValidUrl(url)) {
                    url = mediaIdentifier.getThumbnailURL();
                }
                if (URLUtil.isValidUrl(url)) {
                    TaImageLoader.load2(themeImageView.getContext(), url, themeImageView, TaImageLoader.gettipTabOptions());
                }
            }

            List<String> pitems = themeData.getProductIds();
            if (pitems != null && !pitems.isEmpty()) {
                StringBuffer pitemids = new StringBuffer();
                for (String p : pitems) {
                    // Ids are trimmed and joined with commas, and then the last comma is cut off:
                    // [" 12", "34 "] becomes "12,34".
                    pitemids.append(p.trim()).append(",");
                }
                String putIds = pitemids.substring(0, pitemids.length() - 1);

                ProductService.getInstance().getMultiProductList(putIds, themeId, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(HttpResponseResult result, final Object data) {
                        ThemeDetailRoundActivity.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (data instanceof ArrayList) {
                                    // Each product becomes a full-width product row. Rows are
                                    // built in a separate list first, and the shared list is only
                                    // cleared once a list payload has arrived.
                                    ArrayList<ProductAndTip> tipsAndProductArrayList = new ArrayList<ProductAndTip>();
                                    ArrayList<Product> products = (ArrayList<Product>) data;
                                    for (Product p : products) {
                                        ProductAndTip productAndTip = new ProductAndTip();
                                        productAndTip.product = p;
                                        productAndTip.viewType = VIEW_TYPE_PRODUCT;
                                        tipsAndProductArrayList.add(productAndTip);
                                    }
                                    // The total is the number of products actually returned, which
                                    // can be smaller than the number of ids requested.
                                    productTotalNum = tipsAndProductArrayList.size();
                                    productAndTipArrayList.clear();
                                    productAndTipArrayList.addAll(0, tipsAndProductArrayList);
                                    adapter.notifyDataSetChanged();
                                }
                                swipeRefreshLayout.setRefreshing(false);
                                // The footer conclusion is shown whenever the theme has a non-null
                                // conclusion, even an empty one, and is hidden otherwise.
                                if (themeData != null && themeData.getConlusion() != null) {
                                    textConclusion.setVisibility(View.VISIBLE);
                                    textConclusion.setText(themeData.getConlusion());
                                } else {
                                    textConclusion.setVisibility(View.GONE);
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(HttpResponseResult result, Object data) {

                        ThemeDetailRoundActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                });
            } else {
                // With no product ids there is no request, so the spinner is stopped here and the
                // list keeps its current rows.
                swipeRefreshLayout.setRefreshing(false);
            }

            // Runs at once, without waiting for the product request, which calls
            // notifyDataSetChanged again when it answers.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.share_button:
                if (themeData != null) {
                    Intent intent = new Intent(getContext(), ThemeShareActivity.class);
                    intent.putExtra(Constants.INTENT_THEME, themeData);
                    startActivity(intent);
                }
                break;
            case R.id.des_more:
                // Toggles by the current line count: exactly 5 lines means the text is clamped, so
                // it expands and the label turns to "less". Any other count, such as 3 or 8,
                // clamps to 5 lines and shows "more".
                int lineNumber = descView.getLineCount();
                if (lineNumber == 5) {
                    descView.setMaxLines(Integer.MAX_VALUE);
                    descMore.setText(getResources().getString(R.string.less));
                } else {
                    descView.setMaxLines(5);
                    descMore.setText(getResources().getString(R.string.more_text));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

}
