/*
 * Builds a screen section that lists the prescription formulations for an rx type, with expandable
 * ingredient rows and a horizontal strip of illustrated ingredient cards. setRxType is the entry
 * point. It resolves formulation data from the "FaceRxIngredients" app config string, falling back
 * to hard-coded defaults, and fills the rows through setData. It then asks the nested photos
 * section to resolve its cards from "FaceRxPhotoIngredients" the same way. Both lookups take the
 * first config key that isSameRxType accepts and that yields a non-empty list. setProduct works
 * apart from this and only fills the size and supply line.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data is a list of Ingredients, one row per formulation. The setters write straight to the
 * views that initView looks up.
 */
public class RxIngredientsSection extends BasicViewHolder<List<RxIngredientsSection.Ingredients>> {

    /**
     * These display names are matched case-insensitively against PhotoIngredient.ingredient in
     * getPhotoIngredients. The same constants also name the cards in
     * getAllDefaultPhotoIngredients, so an edit here keeps both sides in step.
     */
    public static final String INGREDIENT_HYDROQUINONE = "Hydroquinone";
    public static final String INGREDIENT_TRANEXAMIC_ACID = "Tranexamic Acid";
    public static final String INGREDIENT_VITAMIN_C = "Vitamin C";
    public static final String INGREDIENT_AZELAIC_ACID = "Azelaic Acid";
    public static final String INGREDIENT_NIACINAMIDE = "Niacinamide";
    public static final String INGREDIENT_HYDROCORTISONE = "Hydrocortisone";
    public static final String INGREDIENT_HYALURONIC_ACID = "Hyaluronic Acid";
    public static final String INGREDIENT_TRETINOIN = "Tretinoin";
    public static final String INGREDIENT_TITANIUM_DIOXIDE = "Titanium Dioxide";
    public static final String INGREDIENT_ARBUTIN = "Arbutin";
    public static final String INGREDIENT_MINOXIDIL = "Minoxidil";
    public static final String INGREDIENT_FINASTERIDE = "Finasteride";
    public static final String INGREDIENT_SPIRONOLACTONE = "Spironolactone";
    public static final String INGREDIENT_KETOCONAZOLE = "Ketoconazole";
    public static final String INGREDIENT_IVERMECTIN = "Ivermectin";
    public static final String INGREDIENT_METRONIDAZOLE = "Metronidazole";

    public TextView titleView;
    public TextView descView;
    public TextView descView2;
    public TextView descView3;
    public LinearLayout contentLayout;
    public PhotosIngredientsSection photosIngredientsSection;

    /**
     * Holds the last type passed to setRxType, which is the only place in this class that writes
     * it.
     */
    protected String rxType;

    /**
     * One card in the photo strip. Each instance inflates its own card view, and the view is kept
     * only through the container it is added to.
     */
    public static class PhotoIngredientItemVH extends BasicViewHolder<PhotoIngredient> {

        public ImageView imageView;
        public TextView ingredientView;
        public TextView descView;

        public PhotoIngredientItemVH(Context context) {
            super(context, R.layout.layout_face_rx_ingredients_section_photo_item);
        }

        @Override
        public void initView(View view) {
            imageView = (ImageView) findViewById(R.id.image);
            ingredientView = (TextView) findViewById(R.id.ingredient);
            descView = (TextView) findViewById(R.id.desc);
        }

        @Override
        public void setData(PhotoIngredient data) {
            super.setData(data);

            if (data != null) {
                ingredientView.setText(data.ingredient);
                descView.setText(data.desc);
                // imageRes takes priority when it is positive. Parsed cards get 0 from optInt when
                // the key is missing, so they fall back to imageUrl. With neither set, the
                // ImageView keeps its previous image.
                if (data.imageRes > 0) {
                    imageView.setImageResource(data.imageRes);
                } else if (!TextUtils.isEmpty(data.imageUrl)) {
                    TrusperUtils.setImageViewByUrlOrId(imageView, data.imageUrl);
                }
            }
        }
    }

    /**
     * Wraps the horizontal card strip. It is either built around an existing view, as the outer
     * section does, or inflated from its own layout.
     */
    public static class PhotosIngredientsSection extends BasicViewHolder<Object> {

        public LinearLayout ingredientsPhotoLayout;
        public LinearLayout ingredientsPhotoContainer;

        public PhotosIngredientsSection(View view) {
            super(view);
        }

        public PhotosIngredientsSection(Context context) {
            super(context, R.layout.layout_face_rx_ingredients_photos_section);
        }

        @Override
        public void initView(View view) {
            ingredientsPhotoLayout = (LinearLayout) findViewById(R.id.ingredients_photo_layout);
            ingredientsPhotoContainer = (LinearLayout) findViewById(R.id.ingredients_photo_container);
        }

        /**
         * All cards are rebuilt on each call, so repeated calls don't stack duplicates. Null or
         * empty input hides the whole strip and does not remove the old cards.
         */
        public void setPhotoIngredients(List<PhotoIngredient> data) {
            if (data != null && !data.isEmpty()) {
                ingredientsPhotoContainer.removeAllViews();

                // Each card is the screen width minus 60 dp. For example, on a 1080-pixel-wide
                // screen where 60 dp is 180 px, each card is 900 px wide.
                int itemWidth = getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(), 60);
                for (int i = 0; i < data.size(); i++) {
                    PhotoIngredientItemVH vh = new PhotoIngredientItemVH(getContext());
                    vh.setData(data.get(i), i);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 10 dp gap follows every card, the last one included.
                    params.rightMargin = TrusperUtils.dip2px(getContext(), 10);
                    ingredientsPhotoContainer.addView(vh.itemView, params);
                }
                ingredientsPhotoLayout.setVisibility(View.VISIBLE);
            } else {
                ingredientsPhotoLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Resolves cards through config or defaults, then renders them. A type with no match gives
         * null, which hides the strip.
         */
        public void setRxType(String rxType) {
            List<PhotoIngredient> data = getPhotoIngredientsByType(rxType);
            setPhotoIngredients(data);
        }
    }

    /**
     * One formulation row: an optional tag badge, plus a dosage line that toggles a details block
     * beneath it.
     */
    public static class RxIngredientsItemVH extends BasicViewHolder<Ingredients> {

        public TextView tagView;
        public TextView dosageView;
        public TextView detailsView;
        public View extendLayout;
        public ImageView arrow;

        public RxIngredientsItemVH(View view) {
            super(view);
        }

        public RxIngredientsItemVH(Context context) {
            super(context, R.layout.layout_face_rx_ingredients_section_item);
        }

        @Override
        public void initView(View view) {
            tagView = (TextView) findViewById(R.id.tag);
            dosageView = (TextView) findViewById(R.id.dosage);
            detailsView = (TextView) findViewById(R.id.details);
            extendLayout = findViewById(R.id.extend);
            arrow = (ImageView) findViewById(R.id.arrow);

            // Expands when the details block is GONE and collapses otherwise. The block's
            // visibility is the only expand state the row keeps.
            dosageView.setOnClickListener(v -> {
                expand(extendLayout.getVisibility() == View.GONE);
            });

            TrusperUtils.delegateClick(arrow, dosageView);

            // Rows start collapsed, showing the down arrow.
            expand(false);
        }

        /**
         * Keeps the arrow icon and the details visibility in step: the up arrow means open and the
         * down arrow means closed.
         */
        public void expand(boolean expand) {
            if (expand) {
                arrow.setImageResource(R.drawable.up_arrow_black_2);
                extendLayout.setVisibility(View.VISIBLE);
            } else {
                arrow.setImageResource(R.drawable.down_arrow_black_2);
                extendLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void setData(Ingredients data) {
            super.setData(data);
            if (data != null) {
                // newTag is "" for parsed rows that lack the key and null for rows built with the
                // two-argument constructor. TextUtils.isEmpty hides the badge in both cases.
                String tag = data.newTag;
                if (!TextUtils.isEmpty(tag)) {
                    tagView.setText(tag);
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.GONE);
                }

                dosageView.setText(data.dosage);

                if (!TextUtils.isEmpty(data.details)) {
                    detailsView.setText(TrusperUtils.formatListToString(Arrays.asList(data.details.split("\n")), "\u2022 ", "\n", null));
                }
            }
        }
    }

    public RxIngredientsSection(View view) {
        super(view);
    }

    /**
     * Inflates the section layout. The View constructor instead wraps a view that already exists.
     */
    public RxIngredientsSection(Context context) {
        super(context, R.layout.layout_face_rx_ingredients_section);
    }

    @Override
    public void initView(View view) {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        descView2 = (TextView) findViewById(R.id.desc2);
        descView3 = (TextView) findViewById(R.id.desc3);
        contentLayout = (LinearLayout) findViewById(R.id.ingredients);
        // The photos section wraps the ingredients_photo_layout view inside this section's own
        // layout instead of inflating a new one, so both sections share one view tree.
        photosIngredientsSection = new PhotosIngredientsSection(findViewById(R.id.ingredients_photo_layout));
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void setDesc(CharSequence text) {
        descView.setText(text);
    }

    public void setDesc2(CharSequence text) {
        descView2.setText(text);
    }


    /**
     * Replaces every row on each call. Null or empty data returns early and leaves the current
     * rows, description and visibility as they were.
     */
    @Override
    public void setData(List<Ingredients> data) {
        super.setData(data);
        if (data == null || data.isEmpty()) {
            return;
        }

        // For example, three formulations give "Available in 3 formulations*".
        setDesc(String.format("Available in %d formulations*", data.size()));

        contentLayout.removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            RxIngredientsItemVH vh = new RxIngredientsItemVH(getContext());
            vh.setData(data.get(i), i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = TrusperUtils.dip2px(getContext(), 10);
            contentLayout.addView(vh.itemView, params);
        }
        // Visibility is set back here because setRxType sets the section GONE for a type without
        // data.
        setVisibility(View.VISIBLE);
    }

    /**
     * Fills descView3 with the first SKU's size and a supply note. It does nothing for a null
     * product and does not depend on setRxType.
     */
    public void setProduct(Product product) {
        if (product == null) {
            return;
        }

        Sku sku = product.getFirstSkus();
        String size = sku.getSizeDesc();
        PrescriptionInfo prescriptionInfo = sku.getRecurrencePrescriptionInfo();
        // supply stays empty when the type is not spot peel and there is no recurrence
        // prescription info. The text is then the size followed by a single space.
        String supply = "";
        // The spot-peel check runs first, so that type always shows the one-time note, even when
        // prescription info exists.
        if (MuselyHelper.isSpotPeelType(product.getRxType())) {
            supply = "(one-time treatment)";
        } else if (prescriptionInfo != null) {
            int refillInterval = prescriptionInfo.getRefillInterval();
            // A refill interval of zero or less falls back to 2. For example, 0 shows "(2-months
            // supply)" and 3 shows "(3-months supply)".
            if (refillInterval <= 0) {
                refillInterval = 2;
            }
            supply = String.format("(%d-months supply)", refillInterval);
        }
        descView3.setText(size + " " + supply);

        descView3.setVisibility(View.VISIBLE);
    }

    /**
     * When no formulation data resolves, the whole section is hidden and the photo strip is not
     * updated, so the strip keeps what it last showed.
     */
    public void setRxType(String rxType) {
        this.rxType = rxType;

        List<Ingredients> data = getIngredients(rxType);
        if (data == null || data.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setData(data);

            if (photosIngredientsSection != null) {
                photosIngredientsSection.setRxType(rxType);
            }
        }
    }

    /**
     * One formulation: dosage is the row title, details holds newline-separated ingredient lines,
     * and newTag is an optional badge.
     */
    public static class Ingredients implements Serializable {
        public String dosage;
        public String details;
        public String newTag;

        /**
         * Returns null for null input instead of an empty object.
         */
        public static Ingredients parseJSON(JSONObject json) {
            return json == null ? null : new Ingredients(json);
        }

        public Ingredients(JSONObject json) {
            parseIngredients(json);
        }

        public void parseIngredients(JSONObject json) {
            if (json == null) {
                return;
            }

            // optString returns "" for missing keys, so parsed fields are never null. The
            // constructor-built defaults, by contrast, can leave newTag null.
            dosage = json.optString("dosage");
            details = json.optString("details");
            newTag = json.optString("newTag");
        }

        public Ingredients(String dosage, String details) {
            this.dosage = dosage;
            this.details = details;
        }

        public Ingredients(String dosage, String details, String newTag) {
            this(dosage, details);
            this.newTag = newTag;
        }
    }

    /**
     * One illustrated card: the ingredient name, a short description, and either a drawable
     * resource id or an image URL.
     */
    public static class PhotoIngredient implements Serializable {
        public String ingredient;

        public String desc;

        /**
         * A drawable resource id, where 0 means none. The card view then tries imageUrl.
         */
        public int imageRes;

        public String imageUrl;

        public static PhotoIngredient parseJSON(JSONObject json) {
            return json == null ? null : new PhotoIngredient(json);
        }

        public PhotoIngredient() {
        }

        public PhotoIngredient(JSONObject json) {
            parsePhotoIngredient(json);
        }

        /**
         * Null JSON leaves the strings null and imageRes at 0.
         */
        public void parsePhotoIngredient(JSONObject json) {
            if (json == null) {
                return;
            }

            ingredient = json.optString("ingredient");
            desc = json.optString("desc");
            imageRes = json.optInt("imageRes");
            imageUrl = json.optString("imageUrl");
        }

        public PhotoIngredient(String ingredient, String desc, int imageRes) {
            this.ingredient = ingredient;
            this.desc = desc;
            this.imageRes = imageRes;
        }
    }

    /**
     * Reads the config string as a JSON object whose keys are rx types and whose values are arrays
     * of formulation objects. Keys are compared with isSameRxType, not with equals, and the first
     * match whose value yields a non-empty list wins. A matching key that yields null or an empty
     * list lets the search go on. A malformed string is logged and, like an empty string or no
     * match, falls back to getDefaultIngredients.
     */
    public List<Ingredients> getIngredients(String rxType) {
        String str = AppConfigHelper.getAppConfigStringValue("FaceRxIngredients", "");
        List<Ingredients> list;
        if (!TextUtils.isEmpty(str)) {
            try {

                JSONObject json = new JSONObject(str);
                Iterator<String> iterator = json.keys();

                String key;

                while (iterator.hasNext()) {
                    key = iterator.next();

                    if (MuselyHelper.isSameRxType(rxType, key)) {
                        Object obj = json.opt(key);
                        list = TrusperUtils.convertFromJSONArray(null, obj, json2 -> Ingredients.parseJSON(json2));
                        if (list != null && !list.isEmpty()) {
                            return list;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getDefaultIngredients(rxType);
    }

    /**
     * Hard-coded formulations per product family; the first family check that matches picks the
     * list. A type that matches none of the six checks gets null, which makes setRxType hide the
     * section. The Arrays.asList results are fixed-size, so callers cannot add or remove rows.
     */
    public List<Ingredients> getDefaultIngredients(String rxType) {
        List<Ingredients> data = null;
        if (MuselyHelper.isSkinRxType(rxType)) {
            data = Arrays.asList(
                    new Ingredients("Gentle", "Tretinoin 0.025%\nNiacinamide 4%\nHyaluronic Acid 0.5%"),
                    new Ingredients("Balanced", "Tretinoin 0.05%\nNiacinamide 4%\nHyaluronic Acid 0.5%"),
                    new Ingredients("Veteran", "Tretinoin 0.1%\nNiacinamide 4%\nHyaluronic Acid 0.5%")
            );
        } else if (MuselyHelper.isSpotRxType(rxType)) {
            data = Arrays.asList(
                    new Ingredients("Erase", "Hydroquinone 12%\nNiacinamide 2%\nHydrocortisone 1% (for Initial 2-month only)"),
                    new Ingredients("Nurture", "Hydroquinone 6%\nVitamin C 1%\nNiacinamide 2%"),
                    new Ingredients("HQ Free+", "Tranexamic Acid 6%\nAzelaic Acid 10%\nNiacinamide 2%"),
                    new Ingredients("M+", "Hydroquinone 12%\nTretinoin 0.05%\nNiacinamide 2%\nHydrocortisone 2.5% (for Initial 2-month only)")
            );
        } else if (MuselyHelper.isNeckRxType(rxType)) {
            data = Arrays.asList(
                    new Ingredients("Neck", "Tretinoin .025%\nNiacinamide 2%\nHyaluronic Acid 1%"),
                    new Ingredients("Chest", "Tretinoin .01%\nHydroquinone 8%\nNiacinamide 2%\nHyaluronic Acid .5%")
            );
        } else if (MuselyHelper.isSpotPeelType(rxType)) {
            data = Arrays.asList(
                    new Ingredients("Boost", "Azelaic Acid 20%\nTretinoin 0.01%\nArbutin 2%\nVitamin C 1%\nTitanium Dioxide 5%"),
                    new Ingredients("Burst", "Hydroquinone 12%\nTretinoin 0.01%\nArbutin 2%\nVitamin C 1%\nTitanium Dioxide 5%")
            );
        } else if (MuselyHelper.isPrivateCreamType(rxType)) {
            data = Arrays.asList(
                    new Ingredients("Desire", "Hydroquinone 12%\nNiacinamide 2%"),
                    new Ingredients("Tender", "Hydroquinone 6%\nNiacinamide 2%")
            );
        } else if (MuselyHelper.isBodyCreamType(rxType)) {
            // The KP row is the only default built with the three-argument constructor, so it is
            // the only one that shows a badge ("New Formula").
            data = Arrays.asList(
                    new Ingredients("Vanish", "Hydroquinone 12%\nTretinoin 0.01%\nGlycolic Acid 1%\nVitamin C 1%\nMusely Micro Base"),
                    new Ingredients("Fade", "Tretinoin 0.01%\nGlycolic Acid 6%\nVitamin C 2%\nHyaluronic Acid 0.5%\nMusely Micro Base"),
                    new Ingredients("KP (Keratosis Pilaris)", "Diclofenac 1%\nTazarotene 0.01%\nTacrolimus 0.05%\nMusely Micro Base", "New Formula")
            );
        }

        return data;
    }

    /**
     * Master list of every card that has a bundled drawable. Each call builds a new fixed-size
     * list, and this list is what getPhotoIngredients filters.
     */
    public static List<PhotoIngredient> getAllDefaultPhotoIngredients() {
        return Arrays.asList(
                new PhotoIngredient(INGREDIENT_HYDROQUINONE, "Fades dark spots by preventing the formation of excess melanin in skin.", R.drawable.ingredient_hydroquinone),
                new PhotoIngredient(INGREDIENT_AZELAIC_ACID, "Helps skin renew faster and kill bacteria that cause acne and rosacea.", R.drawable.ingredient_azelaic),
                new PhotoIngredient(INGREDIENT_HYDROCORTISONE, "Mild steriod used to treat redness, itching, and inflammation of the skin.", R.drawable.ingredient_hydrocortisone),
                new PhotoIngredient(INGREDIENT_NIACINAMIDE, "Reduces inflammation, improving smoothness and skin structure.", R.drawable.ingredient_niacinamide),
                new PhotoIngredient(INGREDIENT_HYALURONIC_ACID, "Retains moisture, reducing loss of elasticity and skin aging.", R.drawable.ingredient_hyaluronic),
                new PhotoIngredient(INGREDIENT_TRETINOIN, "Speeds up the skin cell turnover process to treat wrinkles, acne, and more. ", R.drawable.ingredient_tretinoin),
                new PhotoIngredient(INGREDIENT_ARBUTIN, "Fades dark spots by preventing the formation of excess melanin in skin.", R.drawable.ingredient_arbutlin),
                new PhotoIngredient(INGREDIENT_TITANIUM_DIOXIDE, "Helps protect the skin against harmful UV rays.", R.drawable.ingredient_titanium),
                new PhotoIngredient(INGREDIENT_VITAMIN_C, "A potent antioxidant that helps tone and repair your skin.", R.drawable.ingredient_vitamin_c),
                new PhotoIngredient(INGREDIENT_TRANEXAMIC_ACID, "Blocks excess melanin production to fade dark spots.", R.drawable.ingredient_tranexamic_acid),
                new PhotoIngredient(INGREDIENT_MINOXIDIL, "Improves blood flow to the hair follicles by widening blood vessels.", R.drawable.ingredient_minoxidil),
                new PhotoIngredient(INGREDIENT_FINASTERIDE, "Blocks the production of a hair loss hormone called DHT.", R.drawable.ingredient_finasteride),
                new PhotoIngredient(INGREDIENT_SPIRONOLACTONE, "Spironolactone slows the production of hormones that cause hair loss.", R.drawable.ingredient_spironolactone),
                new PhotoIngredient(INGREDIENT_KETOCONAZOLE, "Inhibits DHT and stimulates hair follicles in the active growth phase.", R.drawable.ingredient_ketoconazole),
                new PhotoIngredient(INGREDIENT_IVERMECTIN, "Anti-inflammatory agent that helps treat rosacea.", R.drawable.ingredient_ivermectin),
                new PhotoIngredient(INGREDIENT_METRONIDAZOLE, "Topical antibiotic that improves inflammatory lesions and erythema.", R.drawable.ingredient_metronidozale)
        );
    }

    /**
     * Picks cards from the master list in the order of the preferences, not the master order.
     * Matching ignores case, unknown names are skipped, and a name given twice adds its card
     * twice. For example, ("tretinoin", "Niacinamide") gives the Tretinoin card and then the
     * Niacinamide card.
     */
    protected static List<PhotoIngredient> getPhotoIngredients(String... preferences) {
        List<PhotoIngredient> list = getAllDefaultPhotoIngredients();

        List<PhotoIngredient> result = new ArrayList<>();

        for (String preference : preferences) {
            for (PhotoIngredient photoIngredient : list) {
                // The receiver is the master-list name, which every default card sets. A null
                // preference therefore fails to match instead of throwing.
                if (photoIngredient.ingredient.equalsIgnoreCase(preference)) {
                    result.add(photoIngredient);
                }
            }
        }
        return result;
    }

    /**
     * Uses the same family checks as getDefaultIngredients, plus hair-loss and red-set types.
     * Types that match no branch return null, which hides the photo strip.
     */
    public static List<PhotoIngredient> getDefaultPhotoIngredientsByType(String rxType) {
        List<PhotoIngredient> data = null;
        if (MuselyHelper.isSkinRxType(rxType)) {
            data = getPhotoIngredients(INGREDIENT_TRETINOIN, INGREDIENT_NIACINAMIDE, INGREDIENT_HYALURONIC_ACID);
        } else if (MuselyHelper.isSpotRxType(rxType)) {
            data = getPhotoIngredients(INGREDIENT_HYDROQUINONE, INGREDIENT_NIACINAMIDE, INGREDIENT_AZELAIC_ACID, INGREDIENT_TRETINOIN, INGREDIENT_HYDROCORTISONE, INGREDIENT_VITAMIN_C, INGREDIENT_TRANEXAMIC_ACID);
        } else if (MuselyHelper.isNeckRxType(rxType)) {
            data = getPhotoIngredients(INGREDIENT_TRETINOIN, INGREDIENT_NIACINAMIDE, INGREDIENT_HYALURONIC_ACID, INGREDIENT_HYDROCORTISONE);
        } else if (MuselyHelper.isSpotPeelType(rxType)) {
            data = getPhotoIngredients(INGREDIENT_AZELAIC_ACID, INGREDIENT_TRETINOIN, INGREDIENT_ARBUTIN, INGREDIENT_HYDROCORTISONE, INGREDIENT_TITANIUM_DIOXIDE, INGREDIENT_VITAMIN_C);
        } else if (MuselyHelper.isPrivateCreamType(rxType)) {
            data = getPhotoIngredients(INGREDIENT_HYDROQUINONE, INGREDIENT_NIACINAMIDE, INGREDIENT_TRANEXAMIC_ACID);
        } else if (MuselyHelper.isBodyCreamType(rxType)) {
            data = getPhotoIngredients(INGREDIENT_HYDROQUINONE, INGREDIENT_TRETINOIN, INGREDIENT_VITAMIN_C, INGREDIENT_HYALURONIC_ACID);
        } else if (MuselyHelper.isHairLossType(rxType)) {
            data = getPhotoIngredients(INGREDIENT_MINOXIDIL, INGREDIENT_FINASTERIDE, INGREDIENT_TRETINOIN, INGREDIENT_SPIRONOLACTONE, INGREDIENT_KETOCONAZOLE);
        } else if (MuselyHelper.isRedSetType(rxType)) {
            data = getPhotoIngredients(INGREDIENT_IVERMECTIN, INGREDIENT_METRONIDAZOLE, INGREDIENT_NIACINAMIDE, INGREDIENT_TRETINOIN, INGREDIENT_AZELAIC_ACID);
        }

        return data;
    }

    /**
     * Works like getIngredients but for cards, reading "FaceRxPhotoIngredients". The first
     * matching key with a non-empty parsed list wins. Otherwise, whether the config is empty, has
     * no match or holds malformed JSON (which is logged), the defaults for the type are used.
     */
    public static List<PhotoIngredient> getPhotoIngredientsByType(String rxType) {

        String str = AppConfigHelper.getAppConfigStringValue("FaceRxPhotoIngredients", "");
        List<PhotoIngredient> list;
        if (!TextUtils.isEmpty(str)) {
            try {

                JSONObject json = new JSONObject(str);
                Iterator<String> iterator = json.keys();

                String key;

                while (iterator.hasNext()) {
                    key = iterator.next();

                    if (MuselyHelper.isSameRxType(rxType, key)) {
                        Object obj = json.opt(key);
                        list = TrusperUtils.convertFromJSONArray(null, obj, json2 -> PhotoIngredient.parseJSON(json2));
                        if (list != null && !list.isEmpty()) {
                            return list;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return getDefaultPhotoIngredientsByType(rxType);
    }
}
