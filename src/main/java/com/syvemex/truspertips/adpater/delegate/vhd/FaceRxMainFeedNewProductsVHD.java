/*
 * Builds the FaceRx product section of the feed from bundled asset files rather than from the
 * bound item. During setup the holder finds the product cards, turns the benefits and how-it-works
 * blocks into swipeable pagers, wires the detail links, and prepares a doctor pager and the
 * price-review block. Each setData reloads product details from
 * SkinRegenerationProductsDetails.json; the detail links later index into them by position. The
 * doctor pager is built from TretionionExperts.json only while the doctor container is still
 * empty, and the object passed to setData is only handed to the base class.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.fragment.enurse.FaceRxMainFeedProductDetailFragment;
import com.syvemex.truspertips.model.config.FaceRxMainFeedExpert;
import com.syvemex.truspertips.model.config.FaceRxMainFeedProductDetail;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vh.RxPriceReviewViewHolder;
import com.syvemex.truspertips.widget.custom.BasicViewIndicatorPager;
import com.syvemex.truspertips.widget.custom.StaticViewIndicatorPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * FaceRx的新版首页 - product
 */

public class FaceRxMainFeedNewProductsVHD extends SimpleVHDelegate {

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_face_rx_main_feed_products;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new FaceRxMainFeedNewProductsViewHolder(getItemView(parent));
    }


    public static class FaceRxMainFeedNewProductsViewHolder extends BasicViewHolder<Object> {
        public LinearLayout nightLayout;
        public ImageView nightImage;
        public TextView nightTitle;
        public TextView nightDesc;
        public TextView nightDetail;

        public LinearLayout cleanserLayout;
        public ImageView cleanserImage;
        public TextView cleanserTitle;
        public TextView cleanserDesc;
        public TextView cleanserDetail;

        public LinearLayout dayLayout;
        public ImageView dayImage;
        public TextView dayTitle;
        public TextView dayDesc;
        public TextView dayDetail;

        public LinearLayout enurseLayout;
        public ImageView enurseImage;
        public TextView enurseTitle;
        public TextView enurseDesc;
        public TextView enurseDetail;

        public LinearLayout benefitsLayout;

        public TextView tretioninDescView;
        public LinearLayout doctorLayout;
        public LinearLayout howWorksLayout;

        protected BasicViewIndicatorPager<FaceRxMainFeedExpert> doctorViewPager;
        protected StaticViewIndicatorPager benefitsViewPager;
        protected StaticViewIndicatorPager howWorksViewPager;

        public TextView titleHints;
        public TextView maxBenefits;

        public RxPriceReviewViewHolder rxPriceReviewVH;

        /**
         * Parsed product details in file order; the night, day and cleanser links read indices 0,
         * 1 and 2. Null until a parse succeeds.
         */
        protected List<FaceRxMainFeedProductDetail> products;

        public FaceRxMainFeedNewProductsViewHolder(Context context) {
            this(LayoutInflater.from(context).inflate(R.layout.layout_face_rx_main_feed_products, null));
        }

        public FaceRxMainFeedNewProductsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View convertView) {
            titleHints = findViewById(R.id.title_hints);

            nightLayout = findViewById(R.id.night_layout);
            nightImage = findViewById(R.id.night_image);
            nightTitle = findViewById(R.id.night_title);
            nightDesc = findViewById(R.id.night_desc);
            nightDetail = findViewById(R.id.night_detail);
            maxBenefits = findViewById(R.id.max_benefits);

            cleanserLayout = findViewById(R.id.cleanser_layout);
            cleanserImage = findViewById(R.id.cleanser_image);
            cleanserTitle = findViewById(R.id.cleanser_title);
            cleanserDesc = findViewById(R.id.cleanser_desc);
            cleanserDetail = findViewById(R.id.cleanser_detail);

            dayLayout = findViewById(R.id.day_layout);
            dayImage = findViewById(R.id.day_image);
            dayTitle = findViewById(R.id.day_title);
            dayDesc = findViewById(R.id.day_desc);
            dayDetail = findViewById(R.id.day_detail);

            enurseLayout = findViewById(R.id.enurse_layout);
            enurseImage = findViewById(R.id.enurse_image);
            enurseTitle = findViewById(R.id.enurse_title);
            enurseDesc = findViewById(R.id.enurse_desc);
            enurseDetail = findViewById(R.id.enurse_detail);


            tretioninDescView = findViewById(R.id.tretinoin_desc);
            // The string resource holds HTML markup, which is rendered once during setup.
            tretioninDescView.setText(Html.fromHtml(mContext.getString(R.string.tretinoin_fda_desc)));

            doctorLayout = findViewById(R.id.doctor_layout);
            benefitsLayout = findViewById(R.id.trentinoin_benefits_layout);
            howWorksLayout = findViewById(R.id.how_works);

            benefitsViewPager = new StaticViewIndicatorPager(getContext());
            // The extra pager height is given in dp and converted to pixels so it scales with
            // screen density.
            benefitsViewPager.getViewPager().setExtraHeight(TrusperUtils.dip2px(mContext, 25));

            howWorksViewPager = new StaticViewIndicatorPager(getContext());

            // Must run after the pagers are created, because it moves each block's XML children
            // into that block's pager.
            changeChildrenViews2ViewPager(benefitsLayout, benefitsViewPager);
            changeChildrenViews2ViewPager(howWorksLayout, howWorksViewPager);

            // Fixed indices tie each card to a position in the products list, not to its order on
            // screen: day is 1 and cleanser is 2.
            nightDetail.setOnClickListener((_view) -> {
                seeFaceRxProductDetails(0);
            });

            dayDetail.setOnClickListener((_view) -> {
                seeFaceRxProductDetails(1);
            });

            cleanserDetail.setOnClickListener((_view) -> {
                seeFaceRxProductDetails(2);
            });

            // The eNurse card opens a page instead of a product detail and tags the source as
            // "FaceRx feed".
            enurseDetail.setOnClickListener((_view) -> {
                Bundle args = new Bundle();
                args.putString("from", "FaceRx feed");
                IntentManager.Page.go2ENursePage(getContext(), null, args);
            });

            doctorViewPager = new BasicViewIndicatorPager<FaceRxMainFeedExpert>(getContext()) {
                @Override
                protected View createPageView(FaceRxMainFeedExpert data, int position) {
                    // Each doctor page gets a fresh compact expert holder bound to that expert and
                    // its position; only the holder's root view is returned to the pager.
                    FaceRxMainFeedNewExpertVHD.FaceRxMainFeedNewExpertViewHolder pageVH = new FaceRxMainFeedNewExpertVHD.FaceRxMainFeedNewExpertViewHolder(mContext);
                    pageVH.setData(data, position);

                    return pageVH.itemView;
                }
            };
            // Extra height converted from dp so the doctor pager scales with density like the
            // benefits pager.
            doctorViewPager.getViewPager().setExtraHeight(TrusperUtils.dip2px(mContext, 15));

            // Wraps the included price_reviews view; setRxType and fitForSkin configure it for
            // face products.
            rxPriceReviewVH = new RxPriceReviewViewHolder(findViewById(R.id.price_reviews));
            rxPriceReviewVH.setRxType("face-rx");
            rxPriceReviewVH.faceRxResultsVH.fitForSkin();
        }

        /**
         * Acts only when the group has two or more children: e.g. three slide views are collected
         * in order, detached, handed to the pager as its data, and the pager then becomes the
         * group's only child. Removing them first matters because Android does not allow adding a
         * view that still has a parent. With zero or one child, the group is left as inflated.
         */
        protected void changeChildrenViews2ViewPager(ViewGroup convertView, BasicViewIndicatorPager viewIndicatorPager) {
            List viewData = new ArrayList();

            if (convertView.getChildCount() > 1) {
                for (int i = 0; i < convertView.getChildCount(); ++i) {
                    viewData.add(convertView.getChildAt(i));
                }

                convertView.removeAllViews();

                viewIndicatorPager.setDatas(viewData);
                convertView.addView(viewIndicatorPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        protected void seeFaceRxProductDetails(int position) {
            // Ignores clicks before products are loaded or when the list is too short: e.g. with
            // two entries the cleanser link (index 2) does nothing. Null entries are skipped as
            // well.
            if (products != null && position < products.size()) {
                FaceRxMainFeedProductDetail productDetail = products.get(position);
                if (productDetail != null) {
                    Bundle args = new Bundle();
                    // The detail object is passed in the Bundle under "productDetail", and the
                    // detail fragment is launched with those args.
                    args.putSerializable("productDetail", productDetail);

                    IntentManager.CommonFragment.launchFragmentIntent(mContext, FaceRxMainFeedProductDetailFragment.class, args, 0);
                }
            }
        }

        @Override
        public void setData(Object o) {
            super.setData(o);

            // Read and parsed again on every bind; if the JSON is malformed, the exception is
            // printed and products keeps its previous value, possibly null.
            String productJson = TrusperUtils.getFromAssets("SkinRegenerationProductsDetails.json", ChajiApplication.getInstance());

            if (!TextUtils.isEmpty(productJson)) {
                Type type = new TypeToken<ArrayList<FaceRxMainFeedProductDetail>>() {
                }.getType();
                try {
                    products = new Gson().fromJson(productJson, type);
                } catch (JsonSyntaxException je) {
                    je.printStackTrace();
                }
            }

            // After a successful build the pager is this layout's child, so later binds skip the
            // reparse; if no expert was parsed, the layout stays empty and the next bind tries
            // again.
            if (doctorLayout.getChildCount() == 0) {
                String doctorContent = TrusperUtils.getFromAssets("TretionionExperts.json", ChajiApplication.getInstance());
                if (!TextUtils.isEmpty(doctorContent)) {
                    List<FaceRxMainFeedExpert> experts = new ArrayList<>();

                    Object json = null;

                    try {
                        // nextValue accepts any top-level JSON value, but only an array is used
                        // below; a parse failure leaves json null, so no expert is added.
                        json = new JSONTokener(doctorContent).nextValue();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (json instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) json;

                        for (int i = 0; i < jsonArray.length(); ++i) {
                            // optJSONObject yields null for entries that are not objects, and any
                            // expert that parses to null is dropped.
                            FaceRxMainFeedExpert expert = FaceRxMainFeedExpert.parseJSON(jsonArray.optJSONObject(i));

                            if (expert != null) {
                                experts.add(expert);
                            }
                        }
                    }

                    if (!experts.isEmpty()) {
                        doctorLayout.removeAllViews();
                        doctorViewPager.setDatas(experts);

                        doctorLayout.addView(doctorViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        }
    }


}
