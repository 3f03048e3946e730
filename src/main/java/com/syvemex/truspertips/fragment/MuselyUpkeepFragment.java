/*
 * Shows a fixed upkeep landing page laid out as three levels, each with product sections and four
 * buttons that open tips. onCreateView logs an analytics view event and inflates the layout.
 * initView looks up the views and re-renders several static texts as HTML. initData fills the
 * product sections and binds each tips button to its id, while setEvent wires navigation, video,
 * document, ingredient popup and shop actions. initData and setEvent dereference the fields that
 * initView assigns, so both depend on initView running first.
 */
package com.syvemex.truspertips.fragment;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxTipsFragment;
import com.syvemex.truspertips.fragment.enurse.NewFaceRxTipsFragment;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.CustomBaseViewHolder;
import com.syvemex.truspertips.vh.RxInterestedSectionViewHolder;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.popupWindows.SingleMessagePopup;

import java.util.HashMap;

public class MuselyUpkeepFragment extends BasicFragment {
    protected CustomNestedScrollView scrollView;
    protected View fromCEOButton;
    protected View topBack;
    protected View videoCover;
    protected View level1Layout;
    protected View level2Layout;
    protected View level3Layout;
    /**
     * Holders for the product sections; each wraps an included section view and keeps the product
     * id and prescription type that its shop link uses.
     */
    protected ProductViewHolder level1Product1VH;
    protected ProductViewHolder level1Product2VH;
    protected TextView seeFormulaButton;
    protected TextView level1More1Button;
    protected TextView level1More2Button;
    protected TextView level1More3Button;
    protected TextView level1More4Button;
    protected TextView level2More1Button;
    protected TextView level2More2Button;
    protected TextView level2More3Button;
    protected TextView level2More4Button;
    protected TextView level3More1Button;
    protected TextView level3More2Button;
    protected TextView level3More3Button;
    protected TextView level3More4Button;
    protected TextView bottomShopNowButton;
    protected ProductViewHolder level2Product1VH;
    protected ProductViewHolder level2Product2VH;
    protected ProductViewHolder level2Product3VH;
    protected ProductViewHolder level3Product1VH;
    protected ProductViewHolder level3Product2VH;
    protected TextView readMoreTipsButton;
    /**
     * Container of the featured-formula block inside level 1; its two HTML texts and the
     * underlined see-formula link are looked up inside it.
     */
    protected View level1FeaturedFormulaLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so each recreation of the view logs another landing-page
        // event, tagged under "From" with the value of getFromText.
        HashMap<String, String> map = new HashMap<>();
        map.put("From", getFromText());
        GlobalAnalytics.getInstance().log("VIEW_UPKEEP_LANDING_PAGE", map);
        rootView = inflater.inflate(R.layout.fragment_musely_upkeep, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);

        topBack = findViewById(R.id.top_back);
        videoCover = findViewById(R.id.video_cover);
        fromCEOButton = findViewById(R.id.update_from_ceo);
        // These layout texts hold markup as literal characters; setTextAsHtml reads them back and
        // replaces them with the parsed spans.
        TextView dr1 = findViewById(R.id.dr_1);
        setTextAsHtml(dr1);
        TextView dr2 = findViewById(R.id.dr_2);
        setTextAsHtml(dr2);

        level1Layout = findViewById(R.id.upkeep_level_1);
        level2Layout = findViewById(R.id.upkeep_level_2);
        level3Layout = findViewById(R.id.upkeep_level_3);
        // Buttons and products are looked up inside their own level container, so each id resolves
        // only within that level's subtree.
        level1More1Button = level1Layout.findViewById(R.id.level_1_more_1);
        level1More2Button = level1Layout.findViewById(R.id.level_1_more_2);
        level1More3Button = level1Layout.findViewById(R.id.level_1_more_3);
        level1More4Button = level1Layout.findViewById(R.id.level_1_more_4);
        View product1 = level1Layout.findViewById(R.id.level_1_product_1);
        level1Product1VH = new ProductViewHolder(product1);
        View product2 = level1Layout.findViewById(R.id.level_1_product_2);
        level1Product2VH = new ProductViewHolder(product2);


        level1FeaturedFormulaLayout = level1Layout.findViewById(R.id.level_1_featured_formula);
        TextView hqFree1 = level1FeaturedFormulaLayout.findViewById(R.id.hq_free_1);
        setTextAsHtml(hqFree1);
        TextView hqFree2 = level1FeaturedFormulaLayout.findViewById(R.id.hq_free_2);
        setTextAsHtml(hqFree2);
        seeFormulaButton = level1FeaturedFormulaLayout.findViewById(R.id.see_formula);
        seeFormulaButton.getPaint().setUnderlineText(true);


        level2More1Button = level2Layout.findViewById(R.id.level_2_more_1);
        level2More2Button = level2Layout.findViewById(R.id.level_2_more_2);
        level2More3Button = level2Layout.findViewById(R.id.level_2_more_3);
        level2More4Button = level2Layout.findViewById(R.id.level_2_more_4);
        // product1 and product2 are reused as scratch references; level 2's third section is also
        // found through product2.
        product1 = level2Layout.findViewById(R.id.level_2_product_1);
        level2Product1VH = new ProductViewHolder(product1);
        product2 = level2Layout.findViewById(R.id.level_2_product_2);
        level2Product2VH = new ProductViewHolder(product2);
        product2 = level2Layout.findViewById(R.id.level_2_product_3);
        level2Product3VH = new ProductViewHolder(product2);

        level3More1Button = level3Layout.findViewById(R.id.level_3_more_1);
        level3More2Button = level3Layout.findViewById(R.id.level_3_more_2);
        level3More3Button = level3Layout.findViewById(R.id.level_3_more_3);
        level3More4Button = level3Layout.findViewById(R.id.level_3_more_4);
        product1 = level3Layout.findViewById(R.id.level_3_product_1);
        level3Product1VH = new ProductViewHolder(product1);
        product2 = level3Layout.findViewById(R.id.level_3_product_2);
        level3Product2VH = new ProductViewHolder(product2);

        View realPatients = findViewById(R.id.layout_real_patients);
        View saying1 = realPatients.findViewById(R.id.saying_1);
        // The casts assume saying_1 and saying_2 are TextViews; a missing view arrives as null and
        // setTextAsHtml skips it.
        setTextAsHtml((TextView) saying1);
        View saying2 = realPatients.findViewById(R.id.saying_2);
        setTextAsHtml((TextView) saying2);

        bottomShopNowButton = findViewById(R.id.shop_now_bottom);
        readMoreTipsButton = findViewById(R.id.read_more_tips);
    }

    /**
     * Replaces a TextView's current plain text with spans parsed from it as HTML, and ignores a
     * null view. The parse reads the text as currently shown, so a view should go through here
     * once, while its layout markup is still present.
     */
    protected static void setTextAsHtml(TextView textView) {
        if (textView != null) {
            String text = textView.getText().toString();
            Spanned spanned = Html.fromHtml(text);
            textView.setText(spanned);
        }
    }

    @Override
    protected void initData() {
        // This page draws its own back control, topBack, instead of the shared title bar.
        setTitleBarVisible(false);

        // setData only records the image, name and product id. The setBackgroundByType calls below
        // colour a section but leave its rxType field null, so every shop link on this page opens
        // product details for the configured id.
        level1Product1VH.setData(R.drawable.prod_cleanser_day_cream, Constants.CLEANSER_AND_DAY_CREAM_BUNDLE_NAME,
                AppConfigHelper.getCleanserAndDayCreamBundleProductId());
        level1Product2VH.setData(R.drawable.spot_cream_product, "The Spot Cream", AppConfigHelper.getSpotRxProductId());
        level1Product2VH.setBackgroundByType("spot-rx");

        level2Product1VH.setData(R.drawable.spot_cream_product, "The Spot Cream", AppConfigHelper.getSpotRxProductId());
        level2Product1VH.setBackgroundByType("spot-rx");
        level2Product2VH.setData(R.drawable.night_cream, Constants.NIGHT_CREAM_PRODUCT_NAME, AppConfigHelper.getFaceRxProductId());
        level2Product2VH.setBackgroundByType("face-rx");
        level2Product3VH.setData(R.drawable.prod_cleanser_day_cream, Constants.CLEANSER_AND_DAY_CREAM_BUNDLE_NAME,
                AppConfigHelper.getCleanserAndDayCreamBundleProductId());

        level3Product1VH.setData(R.drawable.neck_cream_product, "The Neck Cream", AppConfigHelper.getNeckRxProductId());
        level3Product1VH.setBackgroundByType("neck-rx");
        level3Product2VH.setData(R.drawable.prod_cleanser_day_cream, Constants.CLEANSER_AND_DAY_CREAM_BUNDLE_NAME,
                AppConfigHelper.getCleanserAndDayCreamBundleProductId());


        // Tip ids opened by the "more" buttons, in the same order as the buttons below.
        long[] allTips = new long[]{30737390, 30688147, 30737387, 30737386, 30688706, 30737390, 30698097,
                30737386, 30699911, 30737390, 30721592, 30737386};
        TextView[] allButtons = new TextView[]{level1More1Button, level1More2Button, level1More3Button, level1More4Button,
                level2More1Button, level2More2Button, level2More3Button, level2More4Button,
                level3More1Button, level3More2Button, level3More3Button, level3More4Button};
        // Pairs tips and buttons by index and stops at the shorter array. With twelve of each,
        // button k opens allTips[k], so level 2's second button opens the same tip as level 1's
        // first.
        int i = 0;
        for (; i < allTips.length && i < allButtons.length; i++) {
            // Copied into an effectively final local because the lambda cannot capture the loop
            // counter, which keeps changing.
            final int finalI = i;
            TextView button = allButtons[i];
            button.setOnClickListener(v -> viewTip(allTips[finalI]));
        }
    }

    @Override
    protected void setEvent() {
        topBack.setOnClickListener(v -> finishInstantly());
        videoCover.setOnClickListener(v -> {
            MuselyHelper.playVideoExternal(getContext(), "https://media.lumina.example/rx/upkeep1.mp4", null);
        });
        fromCEOButton.setOnClickListener(v -> {
            // Wraps the PDF address in a document-viewer URL so the in-app browser opens it
            // through that viewer.
            String url = "https://docs.google.com/gview?embedded=true&url=" + "https://media.lumina.example/rx/upkeep1.pdf";
            IntentManager.openInnerWebBrowser(getContext(), url, "Lumina");
        });

        seeFormulaButton.setOnClickListener(v -> {
            // A new popup is built on each tap and anchored to the tapped link; its text comes
            // from a string resource holding HTML, which is parsed before display.
            SingleMessagePopup menu = new SingleMessagePopup(getContext());
            String text = getString(R.string.spot_cream_ingredients_hq_free_plus);
            menu.contentView.setText(Html.fromHtml(text));
            menu.show(v);
        });

        bottomShopNowButton.setOnClickListener(v -> {
            MuselyHelper.openRxMainFeedPage(getContext());
        });
        // A regular tap opens the newer tips list with an empty bundle. The DebugTools
        // registration below attaches a second action, labelled for the older list, that launches
        // the other tips fragment with "more" set to true.
        readMoreTipsButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), NewFaceRxTipsFragment.class, bundle, 0);
        });
        DebugTools.setViewDebug(readMoreTipsButton, v -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("more", true);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxTipsFragment.class, bundle, 0);
        }, "Old FaceRx tips");
    }

    /**
     * Opens a tip by id, tagged with this page's source label. Ids of zero or below are ignored,
     * so a 0 entry in allTips would leave its button inert.
     */
    protected void viewTip(long tipId) {
        if (tipId > 0) {
            IntentManager.Tip.view(getContext(), tipId, "Lumina Upkeep", getContext(), 0, false, null);
        }
    }

    /**
     * Binds one product section: image, name, optional price and description, a shop link and a
     * rounded coloured background. It can wrap an existing view, as this fragment does, or inflate
     * its own section layout from a Context. rxType decides where the shop link goes, with
     * productId as the fallback.
     */
    public static class ProductViewHolder extends CustomBaseViewHolder {
        public ImageView bgView;
        public ImageView imageView;
        public TextView textView;
        public TextView shopView;
        public TextView priceView;
        public TextView descView;
        protected String productId;
        protected String rxType;

        public ProductViewHolder(View rootView) {
            super(rootView);
        }

        public ProductViewHolder(Context context) {
            super(context, R.layout.layout_musely_upkeep_product_section);
        }

        /**
         * Wires the shop link before looking up priceView and descView; setPrice and setDesc skip
         * null views, which covers layouts without those ids.
         */
        @Override
        protected void initView() {
            super.initView();
            bgView = findViewById(R.id.bg);
            imageView = findViewById(R.id.image);
            textView = findViewById(R.id.text);
            shopView = findViewById(R.id.shop_now);
            shopView.getPaint().setUnderlineText(true);
            // The target is chosen at tap time from the current fields. A non-empty rxType opens
            // that prescription's feed; otherwise a non-empty productId opens its details page;
            // otherwise only a debug toast appears.
            shopView.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(rxType)) {
                    MuselyHelper.openRxProductFeedPage(getContext(), rxType);
                } else if (!TextUtils.isEmpty(productId)) {
                    IntentManager.Product.openProductDetails(getContext(), 0, productId, null);
                } else {
                    TrusperUtils.showDebugToast("Product not exist.");
                }
            });
            TrusperUtils.delegateClick(rootView, shopView);
            priceView = findViewById(R.id.price);
            descView = findViewById(R.id.desc);
        }

        /**
         * Shows the price in whole dollars, so 25 becomes "$25", and makes it visible. A zero or
         * negative price leaves the view as it was, neither cleared nor hidden.
         */
        public void setPrice(int price) {
            if (priceView != null && price > 0) {
                priceView.setText("$" + price);
                priceView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Same rule as setPrice: an empty or null description leaves the view's text and
         * visibility unchanged.
         */
        public void setDesc(String desc) {
            if (descView != null && !TextUtils.isEmpty(desc)) {
                descView.setText(desc);
                descView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Overwrites productId, including with null; the overloads call this first and then add a
         * price or a description.
         */
        public void setData(@DrawableRes int imageRes, CharSequence name, String productId) {
            imageView.setImageResource(imageRes);
            textView.setText(name);
            this.productId = productId;
        }

        public void setData(@DrawableRes int imageRes, CharSequence name, int price, String productId) {
            setData(imageRes, name, productId);
            setPrice(price);
        }

        public void setData(@DrawableRes int imageRes, CharSequence name, String desc, String productId) {
            setData(imageRes, name, productId);
            setDesc(desc);
        }

        /**
         * Sets rxType first, so the shop link opens that prescription's feed. Each matched type
         * calls setData with a null id, which is why productId is assigned from RxHelper only
         * after the branch. An unmatched type leaves the image and text as they were but still
         * updates the id and background. The Spot Peel description is empty, so setDesc keeps
         * whatever the description view already held.
         */
        public void setPrescriptionProduct(String rxType) {
            this.rxType = rxType;
            if (MuselyHelper.isFaceRxType(rxType)) {
                setData(R.drawable.night_cream, Constants.NIGHT_CREAM_PRODUCT_NAME, "Erase wrinkles, fine lines, and skin texture", null);
            } else if (MuselyHelper.isSpotRxType(rxType)) {
                setData(R.drawable.spot_cream_product, "The Spot Cream", "Finally fade melasma & dark spots", null);
            } else if (MuselyHelper.isNeckRxType(rxType)) {
                setData(R.drawable.neck_cream_product, "The Neck Cream", "Erase signs of aging & dark spots", null);
            } else if (MuselyHelper.isPrivateCreamType(rxType)) {
                setData(R.drawable.private_cream_product, "The Private Cream", "Dark spot removal for private areas", null);
            } else if (MuselyHelper.isSpotPeelType(rxType)) {
                setData(R.drawable.spot_peel_product, "The Spot Peel", "", null);
            } else if (MuselyHelper.isRosaceaType(rxType)) {
                setData(R.drawable.red_set_product, "The Red Set", "Eliminate rosacea and reduce redness", null);
            } else if (MuselyHelper.isHairLossType(rxType)) {
                setData(R.drawable.hair_solution_product_2, "The Hair Solution", "Preserve and regrow hair", null);
            }
            this.productId = RxHelper.getRxProductId(rxType);
            setBackgroundByType(rxType);
        }

        /**
         * Looks the type up in the colour map of RxInterestedSectionViewHolder; an unknown or null
         * type leaves the current background. The colour is drawn with 10dp corners, converted to
         * pixels for this device. The parameter shadows the field, so only the look changes, not
         * the shop target.
         */
        public void setBackgroundByType(String rxType) {
            Integer color = RxInterestedSectionViewHolder.bgColors.get(rxType);
            if (color != null) {
                PaintDrawable paintDrawable = new PaintDrawable(color);
                paintDrawable.setCornerRadius(TrusperUtils.dip2px(getContext(), 10));
                bgView.setBackground(paintDrawable);
            }
        }
    }
}
