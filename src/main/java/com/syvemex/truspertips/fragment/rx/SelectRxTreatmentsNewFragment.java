/*
 * Lists prescription treatments the user can buy, grouped into category tabs, and lets the user
 * pick several before moving on to visit creation. initView builds the pager, the category-to-type
 * map and the spot-cream popup. initData reads the arguments and requests the product list, and
 * initProducts then turns each buyable product into a TreatmentSection card and lays the cards out
 * one page per non-empty category. Card buttons toggle selection and call refreshButton, which
 * updates the counter and may show the popup once. next() checks the user's doctor-service data,
 * then checkVisits creates merged visits and routes to the next screen.
 */
package com.syvemex.truspertips.fragment.rx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxPurchaseZipCodeFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocCreateVisitFragment;
import com.syvemex.truspertips.fragment.questionnaire.TeaDocQuestionnairesFragment;
import com.syvemex.truspertips.model.config.FaceRxProductConfig;
import com.syvemex.truspertips.model.marketplace.PrescriptionInfo;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.Sku;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teashop.ProductApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Colors;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LoginRunnable;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.RxHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.basic.BasicTextView;
import com.syvemex.truspertips.widget.custom.ActivityResultCallback;
import com.syvemex.truspertips.widget.custom.StaticViewIndicatorPager;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selection state lives in each TreatmentSection's own flag, so every count and lookup walks the
 * sections list instead of a separate model.
 */
public class SelectRxTreatmentsNewFragment extends BasicFragment {
    /**
     * Pager whose pages are one vertical LinearLayout per category that has cards; page index
     * matches tab index because both are added under the same condition.
     */
    protected StaticViewIndicatorPager viewPager;
    protected TabLayout tabLayout;
    protected LinearLayout contentLayout;
    protected TextView button;
    protected View bottomLayout;
    protected TextView bottomLabel;
    /**
     * productId and skuId come from the arguments with an empty default; if either is non-empty,
     * initProducts preselects the matching type and moves its category to the first tab.
     */
    protected String productId;
    protected String skuId;
    /**
     * When true the screen is for browsing: the title bar shows, the header and bottom bar are
     * hidden, the request adds "listAll", cards switch to view mode and the popup check is
     * skipped.
     */
    @Deprecated
    protected boolean all;
    /**
     * Set just before the popup is shown, so the spot-cream suggestion appears at most once per
     * fragment instance, even if the user declines.
     */
    protected boolean showedPopup;
    protected View headerLayout;

    /**
     * One section per product that passes the family-code filter; type lookups return the first
     * section that matches.
     */
    protected List<TreatmentSection> sections = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, which becomes the default tab order: Face, Neck and
     * Chest, Private Areas, Others.
     */
    protected LinkedHashMap<String, List<String>> categoryTypes = new LinkedHashMap<>();
    /**
     * This same list object is stored as the "Face" value, so reordering it here reorders the
     * cards on the Face page.
     */
    protected List<String> rxFaceTypes = new ArrayList<>();
    protected BasicPopup recommendSpotCreamPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_rx_treatments_new, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        headerLayout = findViewById(R.id.header);
        tabLayout = findViewById(R.id.tab_layout);
        contentLayout = findViewById(R.id.content);
        // The pager is built in code and added to the content area, with its indicator disabled
        // and its inner pager padding cleared.
        viewPager = new StaticViewIndicatorPager(getContext());
        viewPager.setDisableIndicator(true);
        viewPager.setIndicatorLayoutVisible(false);
        viewPager.getViewPager().setPadding(0, 0, 0, 0);
        viewPager.getViewPager().setAutoMeasure(true);
        contentLayout.addView(viewPager);

        bottomLayout = findViewById(R.id.bottom);
        // Kept hidden until initProducts reveals it after a delay, so the counter bar does not
        // appear before the cards are laid out.
        bottomLayout.setVisibility(View.GONE);
        bottomLabel = findViewById(R.id.bottom_label);
        button = findViewById(R.id.button);

        // The order here is the order the Face cards appear unless a preselected face type is
        // moved to the front.
        rxFaceTypes.addAll(Arrays.asList("spot-rx", "spot-peel", "face-rx"));

        categoryTypes.put("Face", rxFaceTypes);
        // Arrays.asList gives a fixed-size list, which is fine because only the Face list (a real
        // ArrayList) is ever reordered.
        categoryTypes.put("Neck and Chest",
                Arrays.asList("neck-rx"));
        categoryTypes.put("Private Areas", Arrays.asList("private-cream"));
        // An empty list means no section can match, so this category never produces a tab or page.
        categoryTypes.put("Others", new ArrayList<>());

        // Suggests adding the spot cream when only the spot peel is selected
        recommendSpotCreamPopup = new BasicPopup(getContext()) {
            @Override
            protected void initWidget() {
                super.initWidget();
                inflateContentView(R.layout.popupwindows_recommend_spot_cream_for_peel);

                // Declining only closes the popup; because showedPopup is already true, later
                // refreshes will not show it again.
                final TextView no = rootView.findViewById(R.id.no);
                no.getPaint().setUnderlineText(true);
                no.setOnClickListener(v -> {
                    dismiss();
                });
                // Accepting selects the spot cream and refreshes the counter; the refresh re-runs
                // the popup check, which stops at showedPopup and so cannot reopen the popup.
                rootView.findViewById(R.id.add).setOnClickListener(v -> {
                    setSectionSelected("spot-rx", true);
                    refreshButton();
                    dismiss();
                });
            }
        };
        recommendSpotCreamPopup.useNewLayout();
    }


    @Override
    protected void initData() {
        setTitleBarVisible(false);
        final Bundle arguments = getArguments();
        // With no arguments productId and skuId stay null; the later TextUtils.isEmpty checks
        // treat null like empty, so nothing is preselected.
        if (arguments != null) {
            productId = arguments.getString(Constants.INTENT_PRODUCT_ID, "");
            skuId = arguments.getString(Constants.INTENT_SKU_ID, "");
            all = arguments.getBoolean("all", false);
        }

        // Browse mode must be applied after the arguments are read and before the request, because
        // the request and the card setup both read the flag.
        if (all) {
            setTitle("Treatments");
            setTitleBarVisible(true);
            headerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }


        getBuyableRxProducts();
    }

    /**
     * Walks the categories in insertion order and returns the first key whose type list contains
     * the exact string, or "" when none does. For example "neck-rx" gives "Neck and Chest", and an
     * unknown type gives "", which makes initProducts skip the tab reordering.
     */
    protected String getCategoryByType(String type) {
        final Set<String> strings = categoryTypes.keySet();
        for (String s : strings) {
            final List<String> list = categoryTypes.get(s);
            if (list.contains(type)) {
                return s;
            }
        }
        return "";
    }

    @Override
    protected void setEvent() {
        button.setOnClickListener(v -> {
            next();
        });
        // The tab listener and the page listener keep tab and page in step; reselecting the
        // current tab hits the empty onTabReselected, so the two listeners do not bounce each
        // other.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.getViewPager().setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // getTabAt(position) relies on the tab count equalling the page count, which
                // initProducts keeps by adding a tab and a page together.
                tabLayout.getTabAt(position).select();
            }
        });
    }

    protected void getBuyableRxProducts() {
        // The progress shown here is dismissed in onFinish below, which also refreshes the button.
        TrusperUtils.showEmptyProgress(getContext());
        final HashMap<String, String> params = new HashMap<>();
        if (all) {
            params.put("listAll", "true");
        }
        ApiFactory.getTeashopApi(ProductApiService.class).getBuyableRxProductList(params)
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
            @Override
            public void onSucceed(HttpResponseResult response, Object data) {
                // Any payload other than a List is ignored, leaving sections empty; the refresh in
                // onFinish then shows 0/0 and disables the button.
                if (data instanceof List) {
                    final List<Product> products = (List<Product>) data;
                    initProducts(products);
                }
            }

            @Override
            public void onFailed(HttpResponseResult response, Object data) {
                super.onFailed(response, data);
                // Shows a network-failure dialog with the response on top of the base class's
                // failure handling.
                TrusperUtils.showApiFailedDialog(SelectRxTreatmentsNewFragment.this.getContext(), "Please check your network.", response);
            }

            @Override
            public void onFinish(HttpResponseResult response, Object data) {
                super.onFinish(response, data);
                TrusperUtils.dismissProgress();
                refreshButton();
            }
        });
    }

    protected void initProducts(List<Product> products) {
        // Clearing first lets a second response rebuild the cards without duplicates; tabs are
        // cleared further down for the same reason.
        sections.clear();
        for (Product product : products) {
            // Products whose service family is not in the configured buyable set get no card at
            // all, so they are neither shown nor counted.
            if (FaceRxProductConfig.getBuyableFamilyCodes().contains(product.getRxServiceFamily())) {
                final TreatmentSection section = new TreatmentSection(getContext());
                section.setData(product);
                section.detailsButton.setOnClickListener(v -> {
                    seeDetails(product.getRxType());
                });
                // The toggle updates the card's own button, and refreshButton then updates the
                // counter and may trigger the spot-cream popup.
                section.button.setOnClickListener(v -> {
                    section.setSelected(!section.isSelected());
                    refreshButton();
                });
                // setViewMode installs its own click listener, replacing the toggle set just
                // above, so in browse mode the button opens the product page instead of selecting.
                if (all) {
                    section.setViewMode();
                }
                sections.add(section);
            }
        }

        // A separate mutable copy of the keys, so moving a category to the front changes tab order
        // without touching the map.
        final List<String> categories = new ArrayList<>(Arrays.asList(this.categoryTypes.keySet().toArray(new String[0])));
        if (!TextUtils.isEmpty(productId) || !TextUtils.isEmpty(skuId)) {
            // The helper maps the product or SKU id to a type; setSectionSelected does nothing if
            // no card has that type.
            final String rxType = MuselyHelper.getRxTypeByProduct(productId, skuId);
            setSectionSelected(rxType, true);
            // Move the category of the preselected product to the first tab
            final String targetCategory = getCategoryByType(rxType);
            if (!TextUtils.isEmpty(targetCategory)) {
                if (categories.contains(targetCategory)) {
                    categories.remove(targetCategory);
                    categories.add(0, targetCategory);
                }
            }

            // Moving "face-rx" to the front of the shared Face list puts the preselected face
            // cream first, e.g. [spot-rx, spot-peel, face-rx] becomes [face-rx, spot-rx,
            // spot-peel].
            if (MuselyHelper.isFaceRxType(rxType)) {
                rxFaceTypes.remove("face-rx");
                rxFaceTypes.add(0, "face-rx");
            }
        }

        // Old tabs are removed before new ones are added, matching the fresh page list handed to
        // the pager below.
        tabLayout.removeAllTabs();
        final List<View> viewList = new ArrayList<>();
        for (String category : categories) {
            final List<String> types = this.categoryTypes.get(category);
            final List<TreatmentSection> sectionList = new ArrayList<>();
            // Types with no matching product are skipped; a category left with no cards gets
            // neither a tab nor a page.
            for (String type : types) {
                final TreatmentSection sectionByType = getSectionByType(type);
                if (sectionByType != null) {
                    sectionList.add(sectionByType);
                }
            }

            if (!sectionList.isEmpty()) {
                tabLayout.addTab(newTab(category));
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                String lastCategory = "";
                for (int i = 0; i < sectionList.size(); i++) {
                    final TreatmentSection treatmentSection = sectionList.get(i);
                    // A view can have only one parent, so a card from an earlier build is detached
                    // from its old page before it is added to the new one.
                    if (treatmentSection.itemView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) treatmentSection.itemView.getParent()).removeView(treatmentSection.itemView);
                    }
                    linearLayout.addView(treatmentSection.itemView);

                    // Show the category label only at the first section of each category group
                    final String categoryName = treatmentSection.categoryView.getText().toString();
                    // Only spot and face cards get label text in setData, so other cards never
                    // switch a label on. Example on a reordered Face page: face-rx ("For
                    // Anti-Aging") shows its label; spot-rx ("For Spots") differs, so it shows its
                    // label and face-rx gets a bottom line; spot-peel matches "For Spots" and
                    // shows no label.
                    if (!TextUtils.isEmpty(categoryName) && !categoryName.equals(lastCategory)) {
                        treatmentSection.setCategoryLabelVisible(true);
                        if (i > 0) {
                            final TreatmentSection lastSection = sectionList.get(i - 1);
                            lastSection.setBottomLineVisible(true);
                        }
                        lastCategory = categoryName;
                    }
                }

                viewList.add(linearLayout);
            }

            // Reaches into the tab strip, the TabLayout's first child, to give each tab view a
            // 20px right margin; the loop reruns after each category and re-applies the margin to
            // all tabs added so far.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final View childAt = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) childAt.getLayoutParams();
                p.setMargins(0, 0, 20, 0);
                childAt.requestLayout();
            }
        }


        // Page 0 matches the first tab, which is the preselected category when one was moved to
        // the front.
        viewPager.setDatas(viewList);
        viewPager.setCurrentItem(0);
        viewPager.setIndicatorLayoutVisible(false);

        refreshButton();


        // Reveals the bottom bar one second after the first build; on later builds it is already
        // visible and nothing is posted.
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.postDelayed(() -> bottomLayout.setVisibility(View.VISIBLE), 1000);
        }
    }

    /**
     * Runs on every refreshButton call. It shows the popup only outside browse mode, only once,
     * and only when the spot peel is selected without the spot cream.
     */
    protected void checkAndShowRecommendSpotCreamPopup() {

        if (!all) {
            if (!showedPopup) {
                if (recommendSpotCreamPopup != null) {
                    if (!this.sections.isEmpty() && isSectionSelected("spot-peel") && !isSectionSelected("spot-rx")) {
                        showedPopup = true;
                        recommendSpotCreamPopup.show(rootView);
                    }
                }
            }
        }
    }

    /**
     * Each tab uses a custom single-line text view in a semi-bold typeface, and the view is also
     * stored as the tab's tag.
     */
    private TabLayout.Tab newTab(String text) {
        TabLayout.Tab tabOne = tabLayout.newTab();
        final BasicTextView tabView = new BasicTextView(getContext());
        tabView.setText(text);
        tabView.setTypeface(TypefaceFactory.get(getContext(), TypefaceFactory.Type.GILROY, TypefaceFactory.Thickness.SEMI_BOLD));
        tabView.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels and setTextSize(16) uses sp, so the padding does not scale
        // with density but the text does.
        tabView.setPadding(8, 0, 0, 8);
        tabView.setTextSize(16);
        tabView.setSingleLine(true);
        tabView.setTextColor(Color.BLACK);
        tabOne.setCustomView(tabView);
        tabOne.setTag(tabView);
        return tabOne;
    }

    /**
     * The total counts every section, including any card whose type is in no category list and so
     * is never shown on a page.
     */
    protected void refreshButton() {
        checkAndShowRecommendSpotCreamPopup();
        int total = sections.size();
        int selected = 0;
        for (TreatmentSection section : sections) {
            if (section.isSelected()) {
                selected++;
            }
        }

        button.setEnabled(selected > 0);

        // For 2 of 5 selected this renders "<b><big>2</big>/5</b> selected", a bold "2/5 selected"
        // with a larger 2; %s accepts the int count.
        bottomLabel.setText(Html.fromHtml(String.format("<b><big>%s</big>/%d</b> selected", selected, total)));
    }


    /**
     * Compares through MuselyHelper.isSameRxType rather than equals and returns the first match or
     * null; callers below guard against null.
     */
    protected TreatmentSection getSectionByType(String rxType) {
        for (TreatmentSection section : sections) {
            if (MuselyHelper.isSameRxType(rxType, section.getRxType())) {
                return section;
            }
        }
        return null;
    }

    protected boolean isSectionSelected(String rxType) {
        final TreatmentSection sectionByType = getSectionByType(rxType);
        if (sectionByType != null) {
            return sectionByType.isSelected();
        }
        return false;
    }

    /**
     * Unknown types are ignored silently; callers must refresh the counter themselves.
     */
    protected void setSectionSelected(String rxType, boolean selected) {
        final TreatmentSection sectionByType = getSectionByType(rxType);
        if (sectionByType != null) {
            sectionByType.setSelected(selected);
        }
    }

    /**
     * Passes the current state to the product feed page: "select" true, one boolean per card keyed
     * by its type, and the "skin", "spot" and "neck" aliases for the face, spot and neck creams.
     */
    protected void seeDetails(String rxType) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("select", true);
        for (TreatmentSection section : sections) {
            if (!TextUtils.isEmpty(section.getRxType())) {
                bundle.putBoolean(section.getRxType(), section.isSelected());
            }
        }
        bundle.putBoolean("skin", isSectionSelected("face-rx"));
        bundle.putBoolean("spot", isSectionSelected("spot-rx"));
        bundle.putBoolean("neck", isSectionSelected("neck-rx"));

        // The same code keys the result callback and is checked again inside it, so only the
        // result of this launch applies selections.
        final int requestCode = 100;
        MuselyHelper.openRxProductFeedPageForResults(getActivity(), rxType, bundle, requestCode, false);

        if (getActivity() instanceof BasicActivity) {
            final BasicActivity activity = (BasicActivity) getActivity();
            // Apply the selections made on the product feed page when it returns
            activity.resultCallbackSparseArray.put(requestCode, (ActivityResultCallback) (request, result, data) -> {
                // Cancelled results, missing data or a result without "select" leave the
                // selections unchanged.
                if (result == Activity.RESULT_OK && request == requestCode && data != null) {
                    if (data.getBooleanExtra("select", false)) {
                        // Per-type keys are applied first and the aliases afterwards, so an alias
                        // wins: if data has "face-rx" true and "skin" false, the face card ends up
                        // unselected.
                        for (TreatmentSection section : sections) {
                            if (!TextUtils.isEmpty(section.getRxType())) {
                                if (data.hasExtra(section.getRxType())) {
                                    section.setSelected(data.getBooleanExtra(section.getRxType(), false));
                                }
                            }
                        }

                        final String[] keys = {"skin", "spot", "neck"};
                        for (String key : Arrays.asList(keys)) {
                            if (data.hasExtra(key)) {
                                final boolean selected = data.getBooleanExtra(key, false);
                                if ("skin".equals(key)) {
                                    setSectionSelected("face-rx", selected);
                                } else if ("spot".equals(key)) {
                                    setSectionSelected("spot-rx", selected);
                                } else if ("neck".equals(key)) {
                                    setSectionSelected("neck-rx", selected);
                                }
                            }
                        }

                        // Refreshing here also re-runs the popup check for the new selection.
                        refreshButton();
                    }
                }
            });
        }

        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_change);
    }

    protected void next() {
        // The progress is dismissed in the checkVisits callback once the visits come back.
        TrusperUtils.showEmptyProgress(getContext());
        final List<String> selectedCodes = new ArrayList<>();
        final ArrayList<String> rxTypes = new ArrayList<>();
        for (TreatmentSection section : sections) {
            if (section.isSelected()) {
                final String rxType = section.getRxType();
                if (!TextUtils.isEmpty(rxType)) {
                    rxTypes.add(rxType);
                    // getRxServiceCategory returns the same value as getRxType, so the logged
                    // codes match the types passed on, e.g. "[face-rx, spot-rx]".
                    selectedCodes.add(section.getRxServiceCategory());
                }
            }
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("Service Code", Arrays.toString(selectedCodes.toArray(new String[0])));
        GlobalAnalytics.getInstance().log("CLICK_NEXT_BUTTON_TO_SELECT_TREATMENT", params);

        // Copies the screen's own arguments so that the product and SKU ids travel on to the next
        // screen along with the chosen types.
        final Bundle extras = new Bundle();
        if (getArguments() != null) {
            extras.putAll(getArguments());
        }

        // Stored as an ArrayList because Bundle needs a Serializable value here.
        extras.putSerializable("rxTypes", rxTypes);


        MuselyHelper.doWithValidHeyDoctorToken((BasicActivity) getActivity(), 0, new LoginRunnable() {
            @Override
            public void run() {
                super.run();

                // The helper hands its result to the runnable through obj; if obj is not
                // TeaDocUserData, the profile checks are skipped and checkVisits still runs.
                if (obj instanceof TeaDocUserData) {
                    final TeaDocUserData userData = (TeaDocUserData) obj;
                    // Missing birth date or gender: the visit profile has to be created first
                    if (TextUtils.isEmpty(userData.getDob()) || TextUtils.isEmpty(userData.getG())) {
                        // The "create" flag is passed to the visit-creation screen, and the return
                        // keeps checkVisits from running for this user.
                        extras.putBoolean("create", true);
                        IntentManager.CommonFragment.launchFragmentIntent(SelectRxTreatmentsNewFragment.this.getContext(), TeaDocCreateVisitFragment.class, extras, 0);
                        finishInstantly();

                        return;
                    } else {
                        // The consent call is fire-and-forget with a text body of "1"; checkVisits
                        // runs without waiting for it.
                        if (userData.getCov() <= 0) {
                            ApiFactory.getTeaDoctorApi().giveConsent(ApiServiceHelper.createTextBody("1")).enqueue(new BasicHttpResultResponseCallback(SelectRxTreatmentsNewFragment.this.getActivity()));
                        }
                    }
                }

                checkVisits(rxTypes);
            }
        }, null);
    }


    protected void checkVisits(List<String> rxTypes) {
        // The helper creates visits for the chosen types and merges them; the callback treats the
        // first returned visit as the merged one.
        MuselyHelper.createBulkAndMergeVisits(((BasicActivity) getActivity()),
                rxTypes,
                new LoginRunnable() {
                    @Override
                    public void run() {
                        super.run();
                        TrusperUtils.dismissProgress();
                        if (obj instanceof List) {
                            final List<TeaDocVisitData> visitDatas = (List<TeaDocVisitData>) obj;
                            // An empty list launches nothing and does not finish, leaving the user
                            // on this screen with the progress dismissed.
                            if (!visitDatas.isEmpty()) {

                                final TeaDocVisitData mergedVisit = visitDatas.get(0);
                                final HashMap<String, String> params = new HashMap<>();
                                final Bundle bundle = new Bundle();
                                if (getArguments() != null) {
                                    bundle.putAll(getArguments());
                                }
                                // Ends up as the id of the first visit whose asset quest is not
                                // finished, or 0 if every visit is done; for ids 11 (done), 12 and
                                // 13 (not done) it becomes 12.
                                int pendingVisitId = 0;
                                for (TeaDocVisitData visitData : visitDatas) {
                                    final int id = visitData.getI();
                                    // Maps each service category to its visit id as a string; a
                                    // repeated category overwrites the earlier id.
                                    params.put(visitData.getRxServiceCategory(), String.valueOf(id));
                                    if (!visitData.isAssetQuestFinished() && pendingVisitId <= 0) {
                                        pendingVisitId = id;
                                    }

                                    // Face, spot and neck visits also get their own id keys; other
                                    // types appear only in the category map.
                                    if (visitData.isFaceRx()) {
                                        bundle.putInt("skinVisitId", id);
                                    } else if (visitData.isSpotRx()) {
                                        bundle.putInt("spotVisitId", id);
                                    } else if (visitData.isNeckRx()) {
                                        bundle.putInt("neckVisitId", id);
                                    }
                                }
                                // Defaults to the merged visit's id; the photo-upload branch may
                                // replace it with the pending visit id.
                                bundle.putString("visitId", String.valueOf(mergedVisit.getI()));
                                bundle.putString("from", "Select Rx Treatments");
                                bundle.putSerializable("rxTypes", (ArrayList<String>) rxTypes);
                                bundle.putSerializable("codesVisitIds", params);
                                String visitIdsStr = mergedVisit.getMergedVisitIdsStr();
                                if (!TextUtils.isEmpty(visitIdsStr)) {
                                    bundle.putString("visitIdsStr", visitIdsStr);
                                }


                                // Routing order: an unfinished questionnaire goes first;
                                // otherwise, with no "pending" entry copied from the arguments,
                                // the cart; otherwise checkout when photos come before the cart or
                                // the assets are done; otherwise photo upload.
                                if (!mergedVisit.isQuestionnaireQuestFinished()) {
                                    IntentManager.CommonFragment.launchFragmentIntent(SelectRxTreatmentsNewFragment.this.getContext(), TeaDocQuestionnairesFragment.class, bundle, 0);
                                } else if (bundle.get("pending") == null) {
                                    IntentManager.FaceRx.openFaceRxShoppingCart(SelectRxTreatmentsNewFragment.this.getContext(), bundle, 0);
                                } else if (AppConfigHelper.isPhotosBeforeCart() || mergedVisit.isAssetQuestFinished()) {
                                    IntentManager.FaceRx.openFaceRxCheckoutPage(SelectRxTreatmentsNewFragment.this.getContext(), bundle, 0);
                                } else {
                                    if (pendingVisitId > 0) {
                                        bundle.putString("visitId", String.valueOf(pendingVisitId));
                                    }

                                    IntentManager.FaceRx.uploadFaceRxPhotos(SelectRxTreatmentsNewFragment.this.getContext(), bundle, 0, true);
                                }

                                // Finishes this screen after any of the four launches, so going
                                // back does not return to the selection.
                                finishInstantly();
                            }
                        }
                    }
                });
    }

    /**
     * One treatment card bound to a Product. Its type is the product's service category, or ""
     * before data is set, and its selection is a plain flag that only setSelected changes.
     */
    private static class TreatmentSection extends BasicViewHolder<Product> {
        protected boolean viewMode;
        public TextView categoryView;
        public View bgView;
        public ImageView imageView;
        public TextView nameView;
        public TextView priceView;
        public TextView descView;
        public TextView rxResultView;
        public TextView button;
        public TagsViewHolder tagsViewHolder;
        public FlexboxLayout flowLayout;
        public TextView detailsButton;
        public View bottomLine;
        protected boolean selected;
        /**
         * Background colour per type, built per card in initView; types with no entry keep the
         * layout's background.
         */
        protected Map<String, Integer> rxBgColors;

        public TreatmentSection(Context context) {
            super(context, R.layout.layout_select_rx_treatment_section_new);
        }

        public TreatmentSection(View itemView) {
            super(itemView);
        }

        /**
         * Replaces the button's click listener and hides the details link, so the card can only
         * open the product page.
         */
        public void setViewMode() {
            this.viewMode = true;
            button.setText("View Treatment");
            detailsButton.setVisibility(View.GONE);
            button.setOnClickListener(v -> {
                MuselyHelper.openRxProductFeedPage(getContext(), getRxType());
            });
        }

        @Override
        public void initView(View view) {
            fixFullWidth();
            bgView = findViewById(R.id.bg);
            categoryView = findViewById(R.id.category);
            nameView = findViewById(R.id.name);
            descView = findViewById(R.id.desc);
            rxResultView = findViewById(R.id.rx_result);
            nameView = findViewById(R.id.name);
            imageView = findViewById(R.id.image);
            flowLayout = findViewById(R.id.rx_for);
            this.tagsViewHolder = new TagsViewHolder(flowLayout);
            priceView = findViewById(R.id.price);
            button = findViewById(R.id.button);
            detailsButton = findViewById(R.id.details);
            detailsButton.getPaint().setUnderlineText(true);
            bottomLine = findViewById(R.id.bottom_line);

            // Keys must equal the product's type string exactly, since setData looks them up with
            // a plain map get.
            rxBgColors = new HashMap<>();
            rxBgColors.put("face-rx", Color.parseColor("#fcebef"));
            rxBgColors.put("spot-rx", Color.parseColor("#93c9b9"));
            rxBgColors.put("neck-rx", Color.parseColor("#e5e1f1"));
            rxBgColors.put("spot-peel", Color.parseColor("#e3f0f0"));
            rxBgColors.put("private-cream", Color.parseColor("#fff4d8"));

            // Attaches a debug action labelled "Check states page" to the details link, opening
            // the zip-code purchase page with this type's product ids and photoFirst set.
            DebugTools.setViewDebug(detailsButton, v -> {
                final String rxType = getRxType();
                final Bundle bundle = RxHelper.putRxProductIds(null, rxType);
                bundle.putBoolean("photoFirst", true);
                bundle.putString("rxType", rxType);
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxPurchaseZipCodeFragment.class, bundle, 0);
            }, "Check states page");
        }

        @Override
        public void setData(Product product) {
            super.setData(product);

            if (product != null) {
                nameView.setText(product.getName());
                // Only the first SKU drives the image, description, tags and price; without a SKU
                // those views keep their layout defaults and updateButton is not called here.
                final Sku sku = product.getFirstSkus();
                final String type = product.getRxType();
                String img = "";
                if (sku != null) {
                    img = sku.getImg();
                    descView.setText(sku.getExtraRxDescription());
                    rxResultView.setText("See results in " + sku.getExtraRxResult());
                    final List<String> rxFors = sku.getExtraRxFor();
                    // A null or empty tag list hides the flow layout instead of showing an empty
                    // row.
                    if (rxFors != null && !rxFors.isEmpty()) {
                        tagsViewHolder.setData(rxFors);
                        flowLayout.setVisibility(View.VISIBLE);
                    } else {
                        flowLayout.setVisibility(View.GONE);
                    }

                    final PrescriptionInfo prescriptionInfo = sku.getRecurrencePrescriptionInfo();
                    if (prescriptionInfo != null) {
                        String price;
                        double fee = prescriptionInfo.getTotalFee();
                        // Formats the formatted recurring fee and the refill interval as "$%s For
                        // %d Months".
                        price = String.format("$%s For %d Months", TrusperUtils.formatPriceToEqualInt(fee), prescriptionInfo.getRefillInterval());

                        // For the spot peel, when the config prefers one-time purchase, the
                        // one-time price replaces the recurring one as "For 1 Treatment".
                        if (MuselyHelper.isSpotPeelType(type)
                                && AppConfigHelper.preferOneTimeForSpotPeel()) {
                            price = String.format("$%s For %d Treatment", TrusperUtils.formatPriceToEqualInt(sku.getOneTimePrescriptionPrice()), 1);
                        }


                        priceView.setText(price);
                    }

                    updateButton();
                }

                // Falls back to the product image when there is no SKU or its image is empty.
                if (TextUtils.isEmpty(img)) {
                    img = product.getImg();
                }

                TaImageLoader.load3(getContext(), img, imageView, false, 0, 0, 0);

                final Integer integer = rxBgColors.get(type);
                if (integer != null) {
                    // Rounded fill with a 10dp corner radius in the type's colour.
                    final PaintDrawable drawable = new PaintDrawable(integer);
                    drawable.setCornerRadius(TrusperUtils.dip2px(getContext(), 10));
                    bgView.setBackground(drawable);
                }

                // Spot cream and spot peel share the "Spots" label, which lets initProducts group
                // them under one heading; other types leave the text empty.
                if (MuselyHelper.isSpotRxType(type) || MuselyHelper.isSpotPeelType(type)) {
                    categoryView.setText(Html.fromHtml("For <font color='#3dc48a'>Spots</font>"));
                } else if (MuselyHelper.isFaceRxType(type)) {
                    categoryView.setText(Html.fromHtml("For <font color='#E86989'>Anti-Aging</font>"));
                }
            }
        }

        protected void updateButton() {
            setButtonState(isSelected());
        }

        /**
         * The plus icon is added only in the unselected state.
         */
        protected void setButtonState(boolean selected) {
            if (selected) {
                button.setText("Selected √");
                button.setTextColor(Colors.INPUT_GREEN_COLOR);
                button.setBackgroundResource(R.drawable.round_5_trans_bg_green_border);
            } else {
                button.setText("Add Treatment");
                TrusperUtils.addPlusIconInLeft(button);
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.round_5_less_black_bg);
            }
        }

        public void setCategoryLabelVisible(boolean visible) {
            categoryView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setBottomLineVisible(boolean visible) {
            bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Updates the card's button at once but not the screen counter; callers follow with
         * refreshButton.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            updateButton();
        }

        public String getRxType() {
            return getRxServiceCategory();
        }

        public String getRxServiceCategory() {
            if (mData != null) {
                return mData.getRxServiceCategory();
            }
            return "";
        }


        /**
         * Binds a list of strings to the given FlexboxLayout as wrapping rows of tags aligned on
         * their baselines.
         */
        public static class TagsViewHolder extends BasicViewHolder<List<String>> {

            protected FlexboxLayout flexboxLayout;


            public TagsViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void initView(View view) {
                flexboxLayout = (FlexboxLayout) view;
                flexboxLayout.setFlexDirection(FlexDirection.ROW);
                flexboxLayout.setFlexWrap(FlexWrap.WRAP);
                flexboxLayout.setAlignItems(AlignItems.BASELINE);
            }

            @Override
            public void setData(List<String> data) {
                super.setData(data);
                if (data != null) {
                    flexboxLayout.removeAllViews();
                    for (String tag : data) {
                        final View tagView = createTagView(mContext, tag);
                        flexboxLayout.addView(tagView);
                    }

                    flexboxLayout.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    flexboxLayout.setVisibility(View.GONE);
                }
                mData = data;
            }


            /**
             * Builds one single-line tag prefixed with "· " in 16sp text, with 3dp vertical and
             * 6dp horizontal padding and 6dp top and right margins, all converted from dp by
             * dip2px.
             */
            public View createTagView(Context c, String text) {
                final BasicTextView view = new BasicTextView(c);
                view.setSingleLine();
                view.setText("· " + text);
                final int padding = TrusperUtils.dip2px(mContext, 3);
                view.setPadding(2 * padding, padding, 2 * padding, padding);
                view.setTextColor(c.getResources().getColor(R.color.black));
                view.setTextSize(16);
                final FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, padding * 2, padding * 2, 0);
                view.setLayoutParams(layoutParams);
                return view;
            }
        }
    }

}
