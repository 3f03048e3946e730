/*
 * Builds one card for a single prescription type. setRxType looks the type key up in three static
 * maps for the blink words, product image and background color. It then fills the label, installs
 * a blinker that cycles the words, and wires a tap to open that type's product feed. The view
 * fields are bound in initView and must be set before setRxType or setBlinkData runs. A key
 * missing from a map leaves that part of the card as it was.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.custom.CustomBlinkLayout;

import java.util.HashMap;
import java.util.Map;

public class RxInterestedSectionViewHolder extends CustomBaseViewHolder {
    /**
     * Word lists per type. blinkTexts holds these same arrays, so changing an element changes what
     * the card shows.
     */
    public static final String[] skinBlinkTexts = {"wrinkles", "fine lines", "texture", "pore size", "dull skin", "droopy eyelids", "hyperpigmentation"};
    public static final String[] spotBlinkTexts = {"sun/age spots", "melasma", "acne scars"};
    public static final String[] neckBlinkTexts = {"crepey skin", "spots"};
    public static final String[] redSetBlinkTexts = {"rosacea", "acne-like bumps", "redness"};
    public static final String[] hairBlinkTexts = {"hair loss", "hair regrowth", "thinning hair"};
    public static final String[] bodyBlinkTexts = {"Sun/age spots", "Acne scars", "Texture", "Dull skin", "Wrinkles"};

    /**
     * Keyed by the rx type string; "spot-peel" and "private-cream" use inline arrays. A key not
     * listed returns null, which setBlinkData treats as hiding both the "for" label and the blink
     * area.
     */
    public static final Map<String, String[]> blinkTexts = new HashMap<String, String[]>() {{
        put("face-rx", skinBlinkTexts);
        put("spot-rx", spotBlinkTexts);
        put("neck-rx", neckBlinkTexts);
        put("spot-peel", new String[]{"sun/age spots", "melasma", "acne scars"});
        put("private-cream", new String[]{"genitals", "anus", "groin", "Underarms"});
        put("rosacea-rx", redSetBlinkTexts);
        put("hair-rx", hairBlinkTexts);
        put("body-cream", bodyBlinkTexts);
    }};

    /**
     * Colors used as the rounded background in setRxType. A type with no entry leaves bgView's
     * background untouched.
     */
    public static final Map<String, Integer> bgColors = new HashMap<String, Integer>() {{
        put("face-rx", 0xfff0f4f7);
        put("spot-rx", 0xfffaf5f0);
        put("neck-rx", 0xfff1f0f7);
        put("spot-peel", 0xfffbf7f1);
        put("private-cream", 0xfff8f3f0);
        put("rosacea-rx", 0xfffffafb);
        put("hair-rx", 0xfff8faf2);
        put("body-cream", 0xfffff3f1);
    }};

    /**
     * Drawable ids per type. A type with no entry leaves the image that is already shown.
     */
    public static final Map<String, Integer> imageRes = new HashMap<String, Integer>() {{
        put("face-rx", R.drawable.night_cream);
        put("spot-rx", R.drawable.spot_cream_product);
        put("neck-rx", R.drawable.neck_cream_product);
        put("spot-peel", R.drawable.spot_peel_product);
        put("private-cream", R.drawable.private_cream_product);
        put("rosacea-rx", R.drawable.red_set_product);
        put("hair-rx", R.drawable.hair_solution_product);
        put("body-cream", R.drawable.body_product);
    }};

    /**
     * Last type passed to setRxType. The parent reads it through getRxType to decide which
     * sections to hide.
     */
    public String rxType;

    public View sectionView;
    public TextView labelView;
    public ImageView imageView;
    public ImageView bgView;
    public CustomBlinkLayout blinkLayout;
    public TextView blinkView;
    public TextView forLabel;


    public RxInterestedSectionViewHolder(View itemView) {
        super(itemView);
    }

    public RxInterestedSectionViewHolder(Context context) {
        super(context, R.layout.layout_rx_interested_section);
    }

    /**
     * Each call replaces the label, the blinker and the click listener. The image and background
     * change only when the new type has map entries, so otherwise they keep the values from the
     * earlier type.
     */
    public void setRxType(String rxType) {
        this.rxType = rxType;
        labelView.setText(RxHelper.getRxTypeName(rxType));
        setBlinkData(blinkTexts.get(rxType));

        Integer res = imageRes.get(rxType);
        if (res != null) {
            imageView.setImageResource(res);
        }

        Integer color = bgColors.get(rxType);
        if (color != null) {
            PaintDrawable drawable = new PaintDrawable(color);
            // The 10 is passed through dip2px, so the rounding radius follows the screen density.
            drawable.setCornerRadius(TrusperUtils.dip2px(getContext(), 10));

            bgView.setBackground(drawable);
        }

        sectionView.setOnClickListener(v -> MuselyHelper.openRxProductFeedPage(getContext(), rxType));
    }

    public String getRxType() {
        return rxType;
    }

    /**
     * Binds the child views by id. Every other method here dereferences these fields.
     */
    @Override
    protected void initView() {
        super.initView();

        sectionView = findViewById(R.id.section);
        labelView = findViewById(R.id.label);
        imageView = findViewById(R.id.image);
        bgView = findViewById(R.id.bg);
        blinkLayout = findViewById(R.id.blink);
        blinkView = findViewById(R.id.blink_text);
        forLabel = findViewById(R.id.for_label);
    }

    /**
     * Gives the blink layout a Blinker that shows the next text on each blink call and wraps
     * around at the end. A null or empty array installs no new blinker and hides the area instead.
     */
    public void setBlinkData(String[] texts) {
        if (texts != null && texts.length > 0) {
            final int count = texts.length;
            blinkLayout.setBlinker(new CustomBlinkLayout.Blinker() {
                // The cursor starts at 0 each time setBlinkData is called, so a new type always
                // starts from its first word.
                int index = 0;

                @Override
                public void blink(View view) {
                    // Wraps the cursor. With 3 texts, the blinks show indexes 0, 1 and 2. The
                    // index then becomes 3, and 3 % 3 = 0, so the fourth blink shows the first
                    // text again.
                    if (index >= count) {
                        index %= count;
                    }

                    blinkView.setText(texts[index]);

                    index++;
                }
            });

            forLabel.setVisibility(View.VISIBLE);
            blinkLayout.setVisibility(View.VISIBLE);
        } else {
            forLabel.setVisibility(View.GONE);
            blinkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the root view's width and height to the same pixel value. A size of zero or less
     * returns early and keeps the current params.
     */
    public void setSize(int size) {
        if (size <= 0) {
            return;
        }

        ViewGroup.LayoutParams lp = rootView.getLayoutParams();

        lp.height = lp.width = size;
    }
}
