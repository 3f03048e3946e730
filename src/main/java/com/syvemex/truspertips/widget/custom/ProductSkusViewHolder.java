/*
 * Builds the SKU option pickers for a product. setData creates one ProductSkuViewHolder row for
 * each SkuMapping that has two or more values and stacks the rows in a container over
 * contentLayout. For the configured day cream product or the cleanser-and-day-cream bundle
 * product, it hides the first colour row and shows a radio-button DayCreamColorSkuViewHolder in
 * layout1 instead. Tapping a row opens one shared bottom wheel popup, and its Done button writes
 * the picked value back through setSkuSpecValue. setSkuSpecValue narrows the other rows to values
 * still offered by matching SKUs and then notifies the SkuChangedListener. getChoseSku gathers
 * every row's key and value and matches their string form against each Sku's valid spec string.
 */
package com.syvemex.truspertips.widget.custom;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.AddCleanserAndDayCreamBundleV2Fragment;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.marketplace.SkuMapping;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ViewHolderContainerWrapper;
import com.syvemex.truspertips.widget.popupWindows.WheelVerticalBottomPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSkusViewHolder extends BasicViewHolder<Product> {
    protected LinearLayout contentLayout;
    protected LinearLayout layout1;
    /**
     * One popup serves every row. Each row's click re-targets it with showDialog(v), and the Done
     * handler reads getParentView() to find the TextView that opened it.
     */
    protected WheelVerticalBottomPopupWindow wheelVerticalPopup;
    /**
     * Set only while the current product is the day cream or bundle product and has a colour
     * mapping with at least two values. setData detaches and nulls it before rebuilding.
     */
    protected DayCreamColorSkuViewHolder dayCreamColorSkuVH;

    protected SkuChangedListener skuChangedListener;

    protected Product product;
    /**
     * Refreshed from the product in setData. setSkuSpecValue scans it to narrow the other rows,
     * and getChoseSku searches it for an exact spec-string match.
     */
    protected Sku[] skus;

    protected List<SkuMapping> skuMappings;
    /**
     * Holds only the rows that were built, in mapping order, including a colour row that is hidden
     * behind the radio holder. isAllSkusReady, getChoseSku and setSkuChoosed see nothing else.
     */
    protected ViewHolderContainerWrapper<ProductSkuViewHolder> container;

    public void setSkuChangedListener(SkuChangedListener skuChangedListener) {
        this.skuChangedListener = skuChangedListener;
    }

    public ProductSkusViewHolder(Context context) {
        super(context, R.layout.layout_product_skus_vh);
    }

    public ProductSkusViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View itemView) {
        contentLayout = findViewById(R.id.content_layout);
        layout1 = findViewById(R.id.layout1);

        container = new ViewHolderContainerWrapper<>(contentLayout);

        wheelVerticalPopup = new WheelVerticalBottomPopupWindow(getContext());
        wheelVerticalPopup.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is a row's value TextView, whose tag ProductSkuViewHolder.initView
                // set to the row itself. That tag is how the row is recovered here without keeping
                // a separate reference.
                if (wheelVerticalPopup.getParentView() instanceof TextView) {
                    TextView tv = (TextView) wheelVerticalPopup.getParentView();
                    tv.setText(wheelVerticalPopup.getCurrentItem());
                    if (tv.getTag() instanceof ProductSkuViewHolder) {
                        ProductSkuViewHolder vh = (ProductSkuViewHolder) tv.getTag();
                        setSkuSpecValue(vh, wheelVerticalPopup.getCurrentItem());
                    }
                }
                wheelVerticalPopup.dismiss();
            }
        });
    }

    // 某个规格值被选中。
    protected void setSkuSpecValue(ProductSkuViewHolder vh, String selectedSpecValue) {
        // Reached from the wheel Done button and from a user-pressed colour radio button. In the
        // radio case vh is the bound hidden row, and it is null when no row is bound.
        if (vh == null) return;
        vh.setSkuValue(selectedSpecValue);

        // Builds the token searched for in each SKU, for example "spec2=Tan". A SKU counts as
        // compatible when its valid spec string contains this substring.
        String selectedSkuSpecString = vh.getData().getSpecKey() + "=" + selectedSpecValue;
        // 判断sku数量，如数量大于一个，刷新其它选项值
        if (skus != null && skus.length > 1) {
            // todo: 把所有sku的所有属性值列出来，
            List<String> spec1 = new ArrayList<>();
            // The lists are keyed spec1 through spec5, and each other row's spec key is later
            // looked up in this map.
            List<String> spec2 = new ArrayList<>();
            List<String> spec3 = new ArrayList<>();
            List<String> spec4 = new ArrayList<>();
            List<String> spec5 = new ArrayList<>();
            Map<String, List<String>> map = new HashMap<>();
            map.put("spec1", spec1);
            map.put("spec2", spec2);
            map.put("spec3", spec3);
            map.put("spec4", spec4);
            map.put("spec5", spec5);
            // For every SKU containing the chosen token, each non-null spec value goes into its
            // slot list, with duplicates kept and SKU order preserved. For example, take SKUs
            // {spec1=S, spec2=White}, {spec1=S, spec2=Tan} and {spec1=M, spec2=White}. Choosing
            // spec1=S gives spec2 the list [White, Tan], while choosing M gives [White].
            for (Sku sku : skus) {
                // todo: 判断sku中是否包含所选的属性。
                if (sku.getValidSpecString().contains(selectedSkuSpecString)) {
                    if (sku.getSpec1() != null) {
                        spec1.add(sku.getSpec1());
                    }
                    if (sku.getSpec2() != null) {
                        spec2.add(sku.getSpec2());
                    }
                    if (sku.getSpec3() != null) {
                        spec3.add(sku.getSpec3());
                    }

                    if (sku.getSpec4() != null) {
                        spec4.add(sku.getSpec4());
                    }
                    if (sku.getSpec5() != null) {
                        spec5.add(sku.getSpec5());
                    }
                }
            }

            // todo: 根据属性值是否相同决定是否更新默认值。
            for (int i = 0; i < container.size(); i++) {
                ProductSkuViewHolder productSkuViewHolder = container.get(i);
                // The row just set is left alone, so the user's choice is never overwritten here.
                if (productSkuViewHolder == vh) continue;

                String skuKey = productSkuViewHolder.getData().getSpecKey();
                String[] skuValueArray = map.get(skuKey).toArray(new String[] {});
                // A row keeps its value while that value is still offered. Otherwise it takes the
                // first collected value: in the example above, a spec2 row showing Tan switches to
                // White after M is chosen. With no compatible SKU it shows the please-choose text,
                // which isReady treats as unset.
                if (!map.get(skuKey).contains(productSkuViewHolder.getSkuValue())) {
                    if (skuValueArray.length > 0) {
                        // todo: 如果没有包含，则使用第一个值。
                        productSkuViewHolder.setSkuValue(skuValueArray[0]);
                    } else {
                        // todo: 如果没有可用的值，显示“Please Choose”
                        productSkuViewHolder.setSkuValue(mContext.getString(R.string.please_choose));
                    }
                }
            }
        }

        // Fires even with one SKU or none, when no narrowing took place.
        if (skuChangedListener != null) {
            skuChangedListener.onSkuChanged();
        }
    }

    /**
     * Stops at the first row that is not ready, so the map then holds only the rows before it. The
     * map is filled as a side effect, keyed by spec key, for getChoseSku. With no rows the method
     * returns true and leaves the map empty.
     */
    public boolean isAllSkusReady(Map<String, String> skuSpecsMap) {
        boolean isReady = true;
        for (int i = 0; i < container.size(); i++) {
            ProductSkuViewHolder productSkuViewHolder = container.get(i);
            if (!productSkuViewHolder.isReady()) {
                isReady = false;
                break;
            }

            if (skuSpecsMap != null && productSkuViewHolder.getData() != null) {
                skuSpecsMap.put(productSkuViewHolder.getData().getSpecKey(),
                                productSkuViewHolder.getSkuValue());
            }
        }
        return isReady;
    }

    /**
     * Returns the SKU whose valid spec string equals HashMap.toString of the chosen values, such
     * as "{spec1=S, spec2=Tan}". The match depends on the exact text and on the map's iteration
     * order. If no rows were built and the product has exactly one SKU, that SKU is returned.
     * Otherwise the result is null when any row is unset or nothing matches.
     */
    public Sku getChoseSku() {
        Map<String, String> skuSpecsMap = new HashMap<>();
        if (isAllSkusReady(skuSpecsMap)) {
            if (skuSpecsMap.size() > 0 && skus != null && skus.length > 0) {
                String skuSpecs = skuSpecsMap.toString();
                for (Sku sku : skus) {
                    // todo: 比较两个字符串跟顺序有关。要想同一组属性的字符串一致，排序很重要。
                    if (skuSpecs.equals(sku.getValidSpecString())) {
                        return sku;
                    }
                }
            } else if (skus != null && skus.length == 1) {
                return skus[0];
            }
        }
        return null;
    }

    /**
     * Pushes a SKU's values into the rows by spec key and skips keys for which the SKU has no
     * value. setSkuValue also refreshes a bound colour holder. Other rows are not narrowed, and
     * the listener is not called.
     */
    public void setSkuChoosed(Sku sku) {
        if (sku == null) return;
        for (int i = 0; i < container.size(); i++) {
            ProductSkuViewHolder productSkuViewHolder = container.get(i);
            SkuMapping skuMapping = productSkuViewHolder.getData();
            if (skuMapping != null) {
                String specKey = skuMapping.getSpecKey();
                String specValue = sku.getSpecValueBykey(specKey);
                if (!TextUtils.isEmpty(specValue)) {
                    productSkuViewHolder.setSkuValue(specValue);
                }
            }
        }
    }

    @Override
    public void setData(Product mData) {
        super.setData(mData);
        this.product = mData;
        // todo: 初始化。
        if (product != null) {
            // The SKUs are taken before the rows are rebuilt, so later narrowing and matching use
            // this product's list.
            skus = product.getSkus();
            // todo: 当前商品的id
            String productId = product.getId();
            // todo: 日霜商品和洁面日霜组合商品的id
            String dayCreamProductId = AppConfigHelper.getDayCreamProductId();
            String cleanserAndDayCreamBundleProductId =
                    AppConfigHelper.getCleanserAndDayCreamBundleProductId();

            // todo: 获取skumapping信息（Size,mColor等）
            SkuMapping[] skuMappingArray = product.getSkuMappings();
            // The assignment inside the condition copies the mappings into skuMappings. When the
            // array is null or empty, nothing is rebuilt and the previous rows remain in the
            // container.
            if (skuMappingArray != null
                    && (skuMappings = new ArrayList<>(Arrays.asList(product.getSkuMappings()))).size() > 0) {
                // Clears the old rows and detaches the previous colour holder from layout1, so
                // switching products does not stack a second colour block.
                container.clear();
                if (dayCreamColorSkuVH != null) {
                    layout1.removeView(dayCreamColorSkuVH.itemView);
                }
                dayCreamColorSkuVH = null;
                for (SkuMapping skuMapping : skuMappings) {
                    String skuName = skuMapping.getSpecName();

                    String[] skuValueArray = skuMapping.getMappingValues();
                    // todo: 如果不多于1个属性，就不显示
                    if (skuValueArray != null && skuValueArray.length > 1) {
                        ProductSkuViewHolder productSkuViewHolder =
                                new ProductSkuViewHolder(getContext());
                        productSkuViewHolder.setData(skuMapping);
                        // The handler recovers the row from the clicked view's tag instead of
                        // capturing the local variable. It also preselects the wheel on the text
                        // the row currently shows.
                        productSkuViewHolder.setSkuValueClickListener(v -> {
                            if (v.getTag() instanceof ProductSkuViewHolder) {
                                ProductSkuViewHolder productSkuViewHolder1 =
                                        (ProductSkuViewHolder) v.getTag();
                                String[] skuValueArray1 = productSkuViewHolder1.getMappingValues();
                                if (skuValueArray1 != null && skuValueArray1.length > 0) {
                                    ArrayWheelAdapter adapter =
                                            new ArrayWheelAdapter(getContext(), skuValueArray1);
                                    wheelVerticalPopup.setAdapter(adapter);
                                    wheelVerticalPopup.showDialog(v);
                                    wheelVerticalPopup
                                            .setCurrentItem(((TextView) v).getText().toString());
                                }
                            }
                        });

                        // todo: 如果是日霜商品或者洁面日霜组合商品的颜色规格。
                        if ((productId.equals(dayCreamProductId) ||
                             productId.equals(cleanserAndDayCreamBundleProductId)) &&
                            String.valueOf(skuName).toLowerCase().contains("color")) {
                            // Only the first colour mapping gets a radio holder. Its plain row
                            // still goes into the container but is hidden, so readiness and SKU
                            // matching still read it while the radio buttons drive its value.
                            if (dayCreamColorSkuVH == null) {
                                dayCreamColorSkuVH = new DayCreamColorSkuViewHolder(getContext());
                                dayCreamColorSkuVH.setData(skuMapping);
                                // obj lets the holder's onCheckedChanged call setSkuSpecValue back
                                // on this parent.
                                dayCreamColorSkuVH.obj = this;
                                dayCreamColorSkuVH.bindProductSkuViewHolder = productSkuViewHolder;
                                productSkuViewHolder.bindDayCreamColorSkuViewHolder =
                                        dayCreamColorSkuVH;
                                productSkuViewHolder.setVisibility(View.GONE);
                                dayCreamColorSkuVH.setCleanserAndDayCreamBundle(
                                        productId.equals(cleanserAndDayCreamBundleProductId));

                                if (dayCreamColorSkuVH.itemView.getParent() != null) {
                                    ((ViewGroup) dayCreamColorSkuVH.itemView.getParent())
                                                                             .removeView(
                                                                             dayCreamColorSkuVH.itemView);
                                } else {
                                    layout1.addView(dayCreamColorSkuVH.itemView);
                                }
                            }
                        }

                        container.add(productSkuViewHolder);
                    }
                }
            }

            // The whole block is hidden when no mapping has two or more values.
            setVisibility(container.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 这里item的颜色选项的，hardcode
     */
    public static class DayCreamColorSkuViewHolder extends BasicViewHolder<SkuMapping>
            implements CompoundButton.OnCheckedChangeListener {
        public View cleanserColorLayout;
        public View dayCreamColorLayout;
        public View dayCreamDot;
        public TextView dayCreamColorLabel;
        public RadioGroup rgColors;
        public RadioButton rbWhite, rbTan;
        /**
         * Buttons that updateColor scans by tag. The list starts as the two layout buttons and is
         * replaced by generated buttons when the values do not include both white and tan.
         */
        public List<RadioButton> choices;
        /**
         * The hidden plain row whose value this holder mirrors, and which is passed to
         * setSkuSpecValue on a user tap.
         */
        public ProductSkuViewHolder
                bindProductSkuViewHolder;// 规格view中，包含了这个colorviewholder

        public DayCreamColorSkuViewHolder(Context context) {
            super(context, R.layout.layout_product_sku_day_cream_color);
        }

        public DayCreamColorSkuViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            cleanserColorLayout = findViewById(R.id.cleanser_color_option);
            dayCreamColorLayout = findViewById(R.id.day_cream_color_option);
            dayCreamDot = findViewById(R.id.day_cream_dot);
            dayCreamColorLabel = findViewById(R.id.day_cream_color);
            rgColors = findViewById(R.id.rg_colors);
            rbWhite = findViewById(R.id.rb_white);
            rbTan = findViewById(R.id.rb_tan);
            choices = new ArrayList<>();
            choices.add(rbWhite);
            choices.add(rbTan);

            // Both buttons report to onCheckedChanged, which tells a user tap from a programmatic
            // check by isPressed.
            rbTan.setOnCheckedChangeListener(this);
            rbWhite.setOnCheckedChangeListener(this);

            // A debug hook on the label toggles the hidden plain row between visible and gone, so
            // both controls can be compared.
            DebugTools.setViewDebug(dayCreamColorLabel, v -> {
                if (bindProductSkuViewHolder != null) {
                    bindProductSkuViewHolder
                            .setVisibility(bindProductSkuViewHolder.isVisible() ? View.GONE
                                                                                :
                                                   View.VISIBLE);
                }
            }, "Toggle old");
        }

        /**
         * The bundle shows the cleanser colour section and the dot, while the day cream alone
         * hides both.
         */
        public void setCleanserAndDayCreamBundle(boolean cleanserAndDayCreamBundle) {
            if (cleanserAndDayCreamBundle) {
                cleanserColorLayout.setVisibility(View.VISIBLE);
                dayCreamDot.setVisibility(View.VISIBLE);
            } else {
                cleanserColorLayout.setVisibility(View.GONE);
                dayCreamDot.setVisibility(View.GONE);
            }
        }

        @Override
        public void setData(SkuMapping mData) {
            super.setData(mData);
            this.mData = mData;

            if (mData != null) {
                // Until a colour is picked, the label shows only the spec name and a colon.
                dayCreamColorLabel.setText(Html.fromHtml(String.format("%s:", getSpecName())));
                String[] skuValueArray = mData.getMappingValues();
                if (skuValueArray != null && skuValueArray.length > 0) {
                    List<String> values = Arrays.asList(skuValueArray);
                    // Wrapping the list in commas makes the check match whole values only: [White,
                    // Tan] becomes ",white,tan,", so ",tan," cannot match inside a longer value.
                    String skuVaules = "," + TextUtils.join(",", values) + ",";
                    skuVaules = skuVaules.toLowerCase();
                    if (skuVaules.contains(",white,") && skuVaules.contains(",tan,")) {
                        // The layout buttons stay in place and get fixed tags, and a tag becomes
                        // the colour value sent on check.
                        rbWhite.setTag("White");
                        rbTan.setTag("Tan");
                    } else {
                        // Otherwise the layout buttons are dropped, and one generated button per
                        // value is tagged with the value exactly as given.
                        rgColors.removeAllViews();
                        // 按照接口的返回生成颜色选项
                        choices.clear();
                        for (String item : values) {
                            RadioButton rb = createRadioButton();
                            rb.setTag(item);
                            choices.add(rb);
                            rgColors.addView(rb);
                        }
                    }
                }
            }
        }

        public String getSpecName() {
            // Falls back to "Color" for the label when no mapping is bound.
            return mData != null ? mData.getSpecName() : "Color";
        }

        public String getSpecKey() {
            return mData != null ? mData.getSpecKey() : "";
        }

        public void updateBySku(Sku sku) {
            if (sku != null) {
                String colorValue = sku.getSpecValueBykey(getSpecKey());
                updateColor(colorValue);
            }
        }

        /**
         * The SPF suffix is picked by a case-insensitive name test; for example, "Tan" yields the
         * label "Color: Tan (SPF 30)" with Tan in bold. Other colours get no suffix. Empty input
         * returns early and leaves the label and buttons unchanged.
         */
        public void updateColor(String colorValue) {
            if (TextUtils.isEmpty(colorValue)) return;
            String skul = "";
            // 根据颜色显示对应的SPF
            if ("White".equalsIgnoreCase(colorValue)) {
                skul = " (SPF 50)";
            } else if ("Tan".equalsIgnoreCase(colorValue)) {
                skul = " (SPF 30)";
            }

            dayCreamColorLabel.setText(
                    Html.fromHtml(String.format("%s: <b>%s</b>%s", getSpecName(), colorValue, skul)));

            //更新选项的勾选状态
            for (RadioButton rb : choices) {
                if (rb.getTag() instanceof String) {
                    if (!TextUtils.isEmpty(colorValue)) {
                        // The tag comparison is case-sensitive, and only the first matching button
                        // is checked. setChecked re-enters onCheckedChanged and updateColor, but
                        // the button is not pressed, so the loop stops there.
                        if (colorValue.equals(rb.getTag())) {
                            rb.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking events are ignored. isPressed separates a real tap from checks made by
            // updateColor, so only taps propagate to the parent and narrow the other rows.
            if (isChecked) {
                if (buttonView.getTag() instanceof String) {
                    // todo: 设置颜色值。
                    String colorValue = (String) buttonView.getTag();
                    updateColor(colorValue);

                    if (buttonView != null && buttonView.isPressed() &&
                        obj instanceof ProductSkusViewHolder) {
                        // 修改所有选项
                        ((ProductSkusViewHolder) obj).setSkuSpecValue(bindProductSkuViewHolder, colorValue);
                    }
                }
            }
        }

        /**
         * Builds a 44dp square button with 5dp side margins and no radio mark. It shares this
         * holder's check listener, and RadioGroup keeps only one button checked.
         */
        public RadioButton createRadioButton() {
            RadioButton rb = new RadioButton(getContext());

            rb.setButtonDrawable(null);
            rb.setBackground(AddCleanserAndDayCreamBundleV2Fragment.CheckDrawable.createCheckedDrawable(getContext(),
                                                                                      0xFFF0F0F0));
            rb.setOnCheckedChangeListener(this);
            int size = TrusperUtils.dip2px(getContext(), 44);
            int margin = TrusperUtils.dip2px(getContext(), 5);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            rb.setLayoutParams(lp);
            return rb;
        }
    }

    /**
     * 产品规格选项的列表中的一个选项
     */
    public static class ProductSkuViewHolder extends BasicViewHolder<SkuMapping> {
        protected TextView skuLabelView;
        protected TextView skuValueView;
        public DayCreamColorSkuViewHolder bindDayCreamColorSkuViewHolder;

        public ProductSkuViewHolder(Context context) {
            super(context, R.layout.layout_product_sku_map_view);
        }

        public ProductSkuViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            skuLabelView = findViewById(R.id.sku_label);
            skuValueView = findViewById(R.id.sku_value);
            // The tag lets the click listener and the wheel Done handler find this holder from the
            // TextView alone.
            skuValueView.setTag(this);
        }


        @Override
        public void setData(SkuMapping mData) {
            super.setData(mData);
            this.mData = mData;

            if (mData != null) {
                skuLabelView.setText(mData.getSpecName());
            }
        }


        public String getSkuValue() {
            // The value is read back from the displayed text, so the please-choose text is
            // returned like any other value.
            return skuValueView.getText().toString();
        }

        /**
         * Also mirrors the value into a bound colour holder, so the radio buttons and label follow
         * wheel picks and narrowing.
         */
        public void setSkuValue(CharSequence skuValue) {
            skuValueView.setText(skuValue);
            if (bindDayCreamColorSkuViewHolder != null) {
                bindDayCreamColorSkuViewHolder.updateColor(String.valueOf(skuValue));
            }
        }

        public String[] getMappingValues() {
            return mData != null ? mData.getMappingValues() : null;
        }

        public void setSkuValueClickListener(View.OnClickListener onClickListener) {
            skuValueView.setOnClickListener(onClickListener);
        }

        public boolean isReady() {
            String skuValue = getSkuValue();
            // Unset means empty text or the please-choose text, compared case-insensitively.
            return !TextUtils.isEmpty(skuValue) && !skuValue
                    .equalsIgnoreCase(mContext.getString(R.string.please_choose));
        }
    }


    /**
     * Called after every change made through setSkuSpecValue, so the host can re-read getChoseSku.
     */
    public interface SkuChangedListener {
        void onSkuChanged();
    }
}
