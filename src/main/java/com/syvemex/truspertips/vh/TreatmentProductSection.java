/*
 * Builds the treatment catalogue sections of a feed. Static tables map category names to family
 * codes and images, and static helpers turn an rx type into a category and a description line.
 * TreatmentCategoryViewHolder is a collapsible section that creates one
 * TreatmentProductInCategoryViewHolder row per buyable code, then pushes products into those rows,
 * and each row keeps only the products matching its rx type or product id. Each row shows one
 * treatment and sets its cart button from FeedCartProductStatus, which it observes as LiveData.
 * TreatmentProductsViewHolder lays out the same row class in a two-column grid, and every holder
 * copies its obj into its child rows so their buttons can reach a CategoryBaseFragment host.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.feed5.CategoryBaseFragment;
import com.syvemex.truspertips.fragment.feed5.FaceRxCartInFeedBottomSection;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.FeedCartProductStatus;
import com.syvemex.truspertips.widget.recycler.FullyGridLayoutManager;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class TreatmentProductSection {

    /**
     * Family codes per category, read by getCodesByCategory and getCategory; the lists come from
     * Arrays.asList and so have a fixed size, and body-cream and neck-rx appear in both the dark
     * spot and anti aging lists.
     */
    public static List<String> darkSpotCategoryCodes;
    public static List<String> antiAgingCategoryCodes;
    public static List<String> rosaceaCategoryCodes;
    public static List<String> hairLossCategoryCodes;
    /**
     * Holds product ids rather than family codes, because the SPF & Cleanser category has no code
     * list and is filled by id instead.
     */
    public static List<String> spfCategoryProductIds;

    static {
        darkSpotCategoryCodes = Arrays.asList("spot-rx", "body-cream", "neck-rx", "private-cream", "spot-peel");
        antiAgingCategoryCodes = Arrays.asList("face-rx", "body-cream", "neck-rx");
        rosaceaCategoryCodes = Arrays.asList("rosacea-rx", "rosacea-pill");
        hairLossCategoryCodes = Arrays.asList("hair-rx", "hair-pill");
        // The ids are read from AppConfigHelper once, when the class is first loaded, so later
        // config changes do not reach this list.
        spfCategoryProductIds = Arrays.asList(AppConfigHelper.getCleanserAndDayCreamBundleProductId(),
                AppConfigHelper.getDayCreamProductId(), AppConfigHelper.getCleanserProductId());
    }

    /**
     * Keys must match the category strings used by getCodesByCategory and setCategory; setCategory
     * unboxes the looked-up value into an int, so any non-empty category passed there needs an
     * entry here.
     */
    public static HashMap<String, Integer> categoryImages = new HashMap<String, Integer>() {
        {
            put("Dark Spots", R.drawable.dark_spots_0_1);
            put("Anti Aging", R.drawable.anti_aging_0_1);
            put("Rosacea", R.drawable.rosacea_category_0_0);
            put("Hair", R.drawable.hair_category_0_0);
            put("SPF & Cleanser", R.drawable.spf_cleanser_0_0);
        }
    };

    /**
     * Returns the shared static list itself, not a copy; "SPF & Cleanser" and any unknown or null
     * category give null, which callers treat as no code list.
     */
    public static List<String> getCodesByCategory(String category) {
        if ("Dark Spots".equals(category)) {
            return darkSpotCategoryCodes;
        } else if ("Anti Aging".equals(category)) {
            return antiAgingCategoryCodes;
        } else if ("Rosacea".equals(category)) {
            return rosaceaCategoryCodes;
        } else if ("Hair".equals(category)) {
            return hairLossCategoryCodes;
        }
        return null;
    }

    /**
     * The checks run in order and the first match wins; an unrecognised type gives an empty string
     * rather than null, so the result can go straight into a TextView.
     */
    public static String getProductForDesc(String rxType) {
        if (MuselyHelper.isFaceRxType(rxType)) {
            return "for the face";
        } else if (MuselyHelper.isSpotRxType(rxType)) {
            return "for the face";
        } else if (MuselyHelper.isNeckRxType(rxType)) {
            return "for the neck";
        } else if (MuselyHelper.isSpotPeelType(rxType)) {
            return "for the face";
        } else if (MuselyHelper.isPrivateCreamType(rxType)) {
            return "for intimate areas";
        } else if (MuselyHelper.isRosaceaType(rxType) || MuselyHelper.isRosaceaPillType(rxType)) {
            return "for the face";
        } else if (MuselyHelper.isHairLossType(rxType) || MuselyHelper.isHairPillType(rxType)) {
            return "for the scalp";
        } else if (MuselyHelper.isBodyCreamType(rxType)) {
            return "for the body";
        }
        return "";
    }

    /**
     * Reduces the rx type to its family code and returns the first category in
     * Constants.CATEGORIES whose code list contains it, or null when none does. For codes listed
     * under two categories, the order of Constants.CATEGORIES decides which one is returned.
     */
    public static String getCategory(String rxType) {
        String code = MuselyHelper.getFamilyCode(rxType);
        for(String category : Constants.CATEGORIES) {
            // Categories without a code list, such as SPF & Cleanser, return null here and are
            // skipped.
            List<String> codes = getCodesByCategory(category);
            if (codes != null && codes.contains(code)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Prefixes the description with the category in sentence case; for example, category "Anti
     * Aging" and description "for the face" give "Anti aging treatment for the face". With no
     * category, only the bare description is returned, which may be empty.
     */
    public static String getProductForCategoryAndDesc(String rxType) {
        String desc = getProductForDesc(rxType);
        String category = getCategory(rxType);
        // Only the first letter keeps its case and the rest is lowercased, so "Dark Spots" becomes
        // "Dark spots".
        if (!TextUtils.isEmpty(category) && category.length() > 1) {
            category = category.substring(0, 1).toUpperCase() + category.substring(1).toLowerCase();
            desc = category + " treatment " + desc;
        }
        return desc;
    }

    /**
     * Collapsible category section: a clickable label toggles a panel holding one product row per
     * code or product, and the section also records the product ids that belong to it.
     */
    public static class TreatmentCategoryViewHolder extends BasicViewHolder<List<Product>> {

        public TextView labelView;
        public ImageView arrow;
        public View expandLayout;
        public TextView descView;
        public TextView learnMoreView;
        public LinearLayout productsLayout;
        public int categoryImageResource;

        /**
         * Filled either from the rows built in setCodes or from an external list in
         * setProductIdList; getProductIdList hands out this live list, not a copy.
         */
        protected List<String> productIdList = new ArrayList<>();
        /**
         * Owns the child rows placed inside productsLayout; setData and reCreate walk or rebuild
         * it.
         */
        public ViewHolderContainerWrapper<TreatmentProductInCategoryViewHolder> container;

        public TreatmentCategoryViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_treatment_category);
        }

        public TreatmentCategoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            labelView = findViewById(R.id.label);
            arrow = findViewById(R.id.arrow);
            expandLayout = findViewById(R.id.expand_layout);
            descView = findViewById(R.id.desc);
            learnMoreView = findViewById(R.id.learn_more);
            learnMoreView.getPaint().setUnderlineText(true);

            productsLayout = findViewById(R.id.products);
            container = new ViewHolderContainerWrapper<>(productsLayout);

            // The expanded state lives only in the panel's visibility, so every click flips it
            // based on what is on screen.
            labelView.setOnClickListener(v -> {
                expand(!isExpand());
            });
            TrusperUtils.delegateClick(arrow, labelView);

            // Sections start collapsed each time the view is initialised.
            expand(false);
        }

        /**
         * Steps run in a fixed order: image first, then rows from the code list, then the SPF id
         * list. The SPF & Cleanser category has no code list, so it leaves the rows as they are
         * and only replaces the ids.
         */
        public void setCategory(String category) {
            if (!TextUtils.isEmpty(category)) {
                categoryImageResource = categoryImages.get(category);
            }

            List<String> codes = getCodesByCategory(category);
            if (codes != null) {
                setCodes(codes);
            }

            if ("SPF & Cleanser".equals(category)) {
                setProductIdList(spfCategoryProductIds);
            }
        }

        /**
         * Builds one hidden-button row per code that is currently buyable, skipping body cream
         * when the config disables it. The id list stays parallel to the rows that were built.
         */
        public void setCodes(List<String> codes) {
            // Rows are cleared before the empty check, so a null or empty code list removes all
            // rows but keeps the previous product ids.
            container.clear();
            if (codes == null || codes.isEmpty()) {
                return;
            }

            productIdList.clear();

            // Codes missing from the buyable set are skipped silently; for example, codes
            // [face-rx, neck-rx] with only face-rx buyable give one row and one id.
            Collection<String> availableCodes = FaceRxProductConfig.getBuyableFamilyCodes();
            for(String code : codes) {
                if (!availableCodes.contains(code)) {
                    continue;
                }

                if (MuselyHelper.isBodyCreamType(code) && !AppConfigHelper.isBodyCreamEnabled()) {
                    continue;
                }
                TreatmentProductInCategoryViewHolder viewHolder = new TreatmentProductInCategoryViewHolder(getContext());
                // Rows get the section's host object before any binding, so their button handler
                // can later cast it to CategoryBaseFragment.
                viewHolder.obj = this.obj;
                viewHolder.setRxType(code);
                viewHolder.hideButton(true);
                container.add(viewHolder);
                productIdList.add(RxHelper.getRxProductId(code));
            }
        }

        public List<String> getProductIdList() {
            return productIdList;
        }

        /**
         * Copies the given ids into the section's own list and ignores null. The image switch uses
         * identity comparison, so only the shared spfCategoryProductIds instance changes it, and
         * an equal copy does not.
         */
        public void setProductIdList(List<String> productIdList) {
            if (productIdList != null) {
                this.productIdList.clear();
                this.productIdList.addAll(productIdList);
                if (productIdList == spfCategoryProductIds) {
                    categoryImageResource = R.drawable.spf_cleanser_0_0;
                }
            }
        }

        /**
         * Also makes the whole section visible; an empty or null learnMore text hides the link
         * instead of showing a blank.
         */
        public void set(String label, String desc, String learnMore) {
            labelView.setText(label);
            descView.setText(desc);
            if (!TextUtils.isEmpty(learnMore)) {
                learnMoreView.setText(learnMore);
                learnMoreView.setVisibility(View.VISIBLE);
            } else {
                learnMoreView.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }

        /**
         * Offers every product to every existing row, n products times m rows, and each row keeps
         * only the ones matching its rx type or product id. Rows are not added or removed here.
         */
        @Override
        public void setData(List<Product> data) {
            super.setData(data);
            if (data != null) {
                for(Product product : data) {
                    for(TreatmentProductInCategoryViewHolder viewHolder : container) {
                        viewHolder.checkAndSetProduct(product);
                    }
                }
            }
        }

        /**
         * Unlike setData, this discards the current rows and builds one row per product with no
         * filtering by code; null data keeps the old rows. The product id list is left unchanged.
         */
        public void reCreate(List<Product> data) {
            super.setData(data);
            if (data != null) {
                container.clear();
                for(Product product : data) {
                    TreatmentProductInCategoryViewHolder viewHolder = new TreatmentProductInCategoryViewHolder(getContext());
                    viewHolder.obj = this.obj;
                    viewHolder.setData(product);
                    container.add(viewHolder);
                }
            }
        }

        /**
         * Keeps the arrow icon and the panel visibility in step, since isExpand reads the panel to
         * decide the next toggle.
         */
        public void expand(boolean expand) {
            if (expand) {
                arrow.setImageResource(R.drawable.up_arrow_black_2);
                expandLayout.setVisibility(View.VISIBLE);
            } else {
                arrow.setImageResource(R.drawable.down_arrow_black_2);
                expandLayout.setVisibility(View.GONE);
            }
        }

        public boolean isExpand() {
            return expandLayout.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * One treatment row. It can be set up from an rx type alone (setRxType) or from a Product
     * (setData), and its button adds the product's first SKU to the feed cart or falls back to
     * opening the product page.
     */
    public static class TreatmentProductInCategoryViewHolder extends BasicViewHolder<Product> {

        public RxRatingReviewLineViewHolder ratingViewHolder;
        public ImageView imageView;
        public TextView productNameView;
        public TextView descView;
        public TextView desc2View;
        public TextView mostPrescribedLabel;
        public View arrowView;
        public TextView button;
        public DebugTextView debugTextView;

        /**
         * When both are set, rxType takes priority over productId for the row click; setData
         * clears rxType when the row moves to a different product id.
         */
        protected String rxType;
        protected String productId;
        /**
         * Remembered so that updateButton keeps the button hidden on later status changes, not
         * just at the moment hideButton is called.
         */
        protected boolean hideButton = false;
        /**
         * Non-null once the status observers are attached; it guards against attaching them again
         * on every bind.
         */
        protected Observer<String> observer;

        public TreatmentProductInCategoryViewHolder(Context context) {
            super(context, R.layout.layout_product_treatment_in_category);
        }

        public TreatmentProductInCategoryViewHolder(Context context, boolean vertical) {
            super(context, vertical ? R.layout.layout_product_treatment_in_category_vertical : R.layout.layout_product_treatment_in_category);
        }

        public TreatmentProductInCategoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View view) {
            fixFullWidth();
            ratingViewHolder = new RxRatingReviewLineViewHolder(findViewById(R.id.score_layout));
            imageView = findViewById(R.id.image);
            productNameView = findViewById(R.id.product_name);
            descView = findViewById(R.id.desc);
            desc2View = findViewById(R.id.desc2);
            mostPrescribedLabel = findViewById(R.id.most_prescribed);
            arrowView = findViewById(R.id.right_arrow);
            button = findViewById(R.id.button);
            debugTextView = findViewById(R.id.debug);

            // Opens the rx feed page when a type is known, otherwise the product details by id;
            // with neither set, the click does nothing.
            view.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(rxType)) {
                    MuselyHelper.openRxProductFeedPage(getContext(), rxType);
                } else if (!TextUtils.isEmpty(productId)) {
                    IntentManager.Product.openProductDetails(getContext(), 0, productId, null);
                }
            });
            // The direct add-to-cart path needs a CategoryBaseFragment host, a type and the
            // in-feed cart flag. Without bound data or a first SKU it does nothing. In every other
            // case, it behaves like a tap on the whole row.
            button.setOnClickListener(v -> {
                if (obj instanceof CategoryBaseFragment && !TextUtils.isEmpty(rxType) && FaceRxCartInFeedBottomSection.enabled) {
                    if (mData != null) {
                        Sku sku = mData.getFirstSkus();
                        if (sku != null) {
                            ((CategoryBaseFragment)obj).addSku(rxType, sku.getId(), null, true);
                        }
                    }
                } else {
                    view.performClick();
                }
            });
        }

        public void setPrescribedLabelVisible(boolean visible) {
            mostPrescribedLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setRightArrowVisible(boolean visible) {
            arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * The null check lets this run even when the inflated layout has no button view.
         */
        public void hideButton(boolean hideButton) {
            this.hideButton = hideButton;
            if (button != null) {
                button.setVisibility(hideButton ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Sets the rating, name, image and description from the type alone, so a row can show
         * before any Product arrives. Types with no matching image branch keep the image they
         * already had.
         */
        public void setRxType(String rxType) {
            this.rxType = rxType;
            ratingViewHolder.setRating(FaceRxProductConfig.getRxProductConfigByCode(rxType));

            productNameView.setText(MuselyHelper.getENurseLocalTypeStr(rxType));
            if (MuselyHelper.isFaceRxType(rxType)) {
                imageView.setImageResource(R.drawable.night_cream);
            } else if (MuselyHelper.isSpotRxType(rxType)) {
                imageView.setImageResource(R.drawable.spot_cream_product);
                // Only the spot type turns the label on here; this method never turns it off, so a
                // reused row keeps a label shown earlier.
                setPrescribedLabelVisible(true);
            } else if (MuselyHelper.isNeckRxType(rxType)) {
                imageView.setImageResource(R.drawable.neck_cream_product);
            } else if (MuselyHelper.isSpotPeelType(rxType)) {
                imageView.setImageResource(R.drawable.spot_peel_product);
            } else if (MuselyHelper.isPrivateCreamType(rxType)) {
                imageView.setImageResource(R.drawable.private_cream_product);
            } else if (MuselyHelper.isRosaceaType(rxType)) {
                imageView.setImageResource(R.drawable.red_set_product);
            } else if (MuselyHelper.isHairLossType(rxType)) {
                imageView.setImageResource(R.drawable.hair_solution_product);
            } else if (MuselyHelper.isBodyCreamType(rxType)) {
                // The "New Formula" badge reuses the prescribed label view with its own background
                // and text, and only while the current time is before the cutoff built on the next
                // lines. After that date the label is left as it was.
                imageView.setImageResource(R.drawable.body_product);
                Calendar cal = Calendar.getInstance();
                cal.set(2022, 6, 1);
                Calendar now = Calendar.getInstance();
                if (now.before(cal)) {
                    setPrescribedLabelVisible(true);
                    mostPrescribedLabel.setBackgroundResource(R.drawable.new_formula_bg);
                    mostPrescribedLabel.setText("New Formula");
                }
            }
            // The description is set last, after any branch, and may be empty for unknown types.
            descView.setText(getProductForDesc(rxType));
        }

        public String getRxType() {
            return rxType;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        /**
         * A wrapper tagged with the combined set name only switches the row to the combined set
         * and binds no data through the base class.
         */
        @Override
        public void setWrapperData(Object data, int position) {
            if (data instanceof ItemData && "The Red Set & The Rosacea Pill".equalsIgnoreCase(((ItemData) data).tag)) {
                fitForRedSetAndPill();
            } else {
                super.setWrapperData(data, position);
            }
        }

        @Override
        public void setData(Product data) {
            super.setData(data);
            if (data != null) {
                // The rx type from the product is taken only when none was set before, so a type
                // given through setRxType is kept until the row is bound to a different product.
                if (!TextUtils.isEmpty(productId) && !productId.equals(data.getId())) {
                    rxType = null;
                }
                // setRxType fills the name, image and rating from the type first; the lines below
                // then replace them with the product's own values, and the type-based description
                // stays unless the product has an area string.
                if (TextUtils.isEmpty(rxType) && !TextUtils.isEmpty(data.getRxType())) {
                    setRxType(rxType = data.getRxType());
                }
                setProductId(data.getId());

                ratingViewHolder.setRating(data);
                productNameView.setText(data.getName());
                TaImageLoader.load(getContext(), data.getImg(), imageView);
                String areaStr = data.getExtraArea();
                if (!TextUtils.isEmpty(areaStr)) {
                    descView.setText(areaStr);
                }

                // Runs after the product's name and image are set, so a rosacea pill product
                // always shows as the combined set.
                if (MuselyHelper.isRosaceaPillType(data.getRxType())) {
                    fitForRedSetAndPill();
                }

                // Observers are attached only on the first bind with a lifecycle-owning context.
                // The family monitor is the one for that first product, even if the row is rebound
                // to another family later. The cart monitor lambda is not kept, and both live as
                // long as the context's lifecycle.
                if (getContext() instanceof LifecycleOwner && observer == null) {
                    observer = status -> updateButton();
                    FeedCartProductStatus.getMonitor(data.getRxServiceFamily()).observe((LifecycleOwner) getContext(), observer);
                    FeedCartProductStatus.getCartMonitor().observe((LifecycleOwner) getContext(), status -> updateButton());
                }

                // Refreshed on every bind as well, so the button matches the current status before
                // any LiveData change fires.
                updateButton();

                // Debug text is set only when the product has at least one SKU; otherwise the
                // debug view keeps its earlier content.
                if (debugTextView != null && DebugTools.shouldShowDebugTool()) {
                    String content = String.format("Product(%s) Code(%s) Stock(%d)",
                            data.getId(), data.getRxServiceFamily(), data.getAmount());
                    Sku[] skus = data.getSkus();
                    if (skus != null && skus.length > 0) {
                        for(int i = 0; i < skus.length; ++i) {
                            Sku sku = skus[i];
                            // Builds a price string: a recurring price alone gives "$" plus that
                            // price, a one-time price adds "~$" plus its price, and both together
                            // give them joined, as in "$A~$B"; non-positive prices are left out.
                            String priceStr = "";
                            if (sku.getRecurrencePrescriptionPrice() > 0) {
                                priceStr += "$" + sku.getRecurrencePrescriptionPrice();
                            }
                            if (sku.getOneTimePrescriptionPrice() > 0) {
                                priceStr += "~$" + sku.getOneTimePrescriptionPrice();
                            }
                            String spec = sku.getSpec();
                            if (TextUtils.isEmpty(spec)) {
                                spec = "";
                            }
                            content += String.format("\n* Sku(%s) Code(%s) Stock(%d) %s %s", sku.getId(), sku.getRxServiceCategory(), sku.getAmount(), spec, priceStr);
                        }
                        debugTextView.setText(content);
                        DebugTextView.showed(debugTextView, false);
                    }
                }
            }
        }

        /**
         * Accepts a product only if its rx type matches this row, or, failing that, if its id
         * equals the row's product id. Other products are ignored, which is what lets the section
         * offer every product to every row.
         */
        public void checkAndSetProduct(Product product) {
            if (product != null) {
                if (MuselyHelper.isSameRxType(rxType, product.getRxType())) {
                    // A row already showing the combined set takes only the id and rating, so its
                    // combined name and image are not overwritten by setData.
                    if ("The Red Set & The Rosacea Pill".equals(productNameView.getText().toString())) {
                        setProductId(product.getId());
                        ratingViewHolder.setRating(product);
                    } else {
                        setData(product);
                    }
                } else if (!TextUtils.isEmpty(productId) && productId.equals(product.getId())) {
                    setData(product);
                }
            }
        }

        /**
         * Gives a row the combined set's name, description and image. checkAndSetProduct relies on
         * this exact name text to recognise such rows.
         */
        public void fitForRedSetAndPill() {
            productNameView.setText("The Red Set & The Rosacea Pill");
            descView.setText("for the face");
            imageView.setImageResource(R.drawable.rosacea_set_and_pill_trans_bg);
        }

        /**
         * Decides the button's text, style and enabled state from the product's cart status.
         */
        public void updateButton() {
            if (hideButton) {
                button.setVisibility(View.GONE);
                return;
            }

            // With the in-feed cart off, only the text changes and visibility is left as it is; a
            // tap then falls through to the row click.
            if (!FaceRxCartInFeedBottomSection.enabled) {
                button.setText("Get Treatment");
                return;
            }

            Product p = getData();
            if (p != null && FaceRxCartInFeedBottomSection.enabled) {
                String code = p.getRxServiceFamily();
                // With no bound product, nothing below runs and the button keeps its previous
                // state.
                String status = FeedCartProductStatus.getStatus(code);

                button.setVisibility(View.VISIBLE);

                // The pill takes the rosacea-rx status unless that status is "true". For example,
                // pill "true" with rosacea-rx "bought" shows "Already Prescribed", and the pill
                // can be added only when both statuses are "true".
                if (MuselyHelper.isRosaceaPillType(code)) {
                    String pillStatus = FeedCartProductStatus.getStatus("rosacea-rx");
                    if (!"true".equalsIgnoreCase(pillStatus)) {
                        status = pillStatus;
                    }
                }

                // Status values are compared as text: "true" means it can be bought (add or added,
                // depending on the cart), "bought" means already prescribed, and anything else,
                // including null, hides the button.
                if ("true".equalsIgnoreCase(status)) {
                    if (!FeedCartProductStatus.isProductInCart(code)) {
                        button.setText("+ Add to Cart");
                        button.setBackgroundResource(R.drawable.round_3_white_bg_black_stroke_1);
                        button.setEnabled(true);
                    } else {
                        button.setText("Added to Cart");
                        button.setBackgroundResource(R.drawable.round_3_light_light_pink_bg);
                        button.setEnabled(false);
                    }
                } else if ("bought".equals(status)) {
                    button.setText("Already Prescribed");
                    button.setBackgroundResource(R.drawable.round_3_light_gray_bg);
                    button.setEnabled(false);
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Grid section: a title and description above a RecyclerView that shows each product with the
     * vertical layout of the row holder.
     */
    public static class TreatmentProductsViewHolder extends BasicViewHolder<List<Product>> {

        public TextView titleLabel;
        public TextView descView;
        public RecyclerView recyclerView;
        public BasicCommonAdapter adapter;
        /**
         * A raw list shared by reference with the adapter, so setData changes it in place and then
         * notifies the adapter instead of creating a new adapter.
         */
        protected List products;

        public TreatmentProductsViewHolder(View view) {
            super(view);
        }

        public TreatmentProductsViewHolder(Context context) {
            super(context, R.layout.layout_rx_feed_treatment_products_vertical);
        }

        @Override
        public void initView(View view) {
            titleLabel = findViewById(R.id.title);
            descView = findViewById(R.id.desc);
            recyclerView = findViewById(R.id.recycler);
            products = new ArrayList();
            adapter = new BasicCommonAdapter(getContext(), products);
            // One delegate serves both Product items and, as the default, every other item type,
            // so any entry in the list becomes a product row.
            SimpleVHDelegate delegate = new SimpleVHDelegate() {
                @Override
                public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                    return createProductItemViewHolder();
                }
            };
            adapter.register(Product.class, delegate);
            adapter.setDefaultVHD(delegate);

            initRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Subclasses can override this to change the row, but must return a holder that can bind
         * the items in products.
         */
        protected BasicViewHolder createProductItemViewHolder() {
            TreatmentProductInCategoryViewHolder vh = new TreatmentProductInCategoryViewHolder(getContext(), true);
            vh.obj = this.obj;
            vh.setHandleClickInner(true);
            return vh;
        }

        /**
         * Two columns with a 10dp gap drawn in the page background colour.
         */
        protected void initRecyclerView(RecyclerView recyclerView) {
            FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(mContext, 2);
            recyclerView.setLayoutManager(layoutManager);

            int margin = TrusperUtils.dip2px(mContext, 10);
            recyclerView.addItemDecoration(new RecyclerViewItemDecoration(margin, mContext.getResources().getColor(R.color.page_background_color)));

            // Copies the left margin to the right so the grid sits centred; this cast requires the
            // RecyclerView's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.rightMargin = lp.leftMargin;
        }

        @Override
        public void setWrapperData(Object data, int position) {
            // An ItemData wrapper carries the title in tag and the product list in data.
            if (data instanceof ItemData) {
                ItemData item = (ItemData) data;
                setTitle(item.tag);
                setData((List) item.data, position);
            } else {
                super.setWrapperData(data, position);
            }
        }

        /**
         * Null data keeps the current list; otherwise the list is replaced in full and the whole
         * adapter is refreshed.
         */
        @Override
        public void setData(List<Product> data) {
            if (data != null) {
                this.products.clear();
                this.products.addAll(data);
                adapter.notifyDataSetChanged();
            }
        }

        public void setTitle(String title) {
            titleLabel.setText(title);
        }
    }
}
