/*
 * Price and reviews block for one rx type. initView binds the price texts, the underlined links,
 * the comparison popup and the nested result and video holders. setRxType stores the type and
 * forwards it to the video holder, and setPrice writes the price lines using the configured doctor
 * fee. fitForNewUpdate hides the older parts of the block. initView must run before setRxType,
 * because it creates videoVH. setRxType must run before setPrice, because setPrice branches on the
 * stored type.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.FaceRxResultVHD;
import com.syvemex.truspertips.model.marketplace.Comments;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.popupWindows.BasicPopup;

public class RxPriceReviewViewHolder extends CustomBaseViewHolder {
    public TextView priceView;
    public TextView doctorPriceView;
    public TextView startButton;

    public TextView reviewsLabel;

    public TextView scoreLabel;
    public RatingBar ratingBar;

    public TextView furtherSavingView;

    @Deprecated
    public TextView comparisonView;

    public TextView moreView;

    /**
     * Null until setRxType runs. setPrice and the savings link read it.
     */
    protected String rxType;

    public ScienceOfYouthFeedViewHolder videoVH;


    /**
     * Uses videoVH, which initView creates, so a call before initView would dereference null.
     */
    public void setRxType(String rxType) {
        this.rxType = rxType;
        videoVH.fitFor(rxType);
    }

    public RxPriceReviewViewHolder(View itemView) {
        super(itemView);
    }

    public RxPriceReviewViewHolder(Context context) {
        super(context, R.layout.layout_rx_price_review);
    }

    @Override
    protected void initView() {
        super.initView();

        priceView = findViewById(R.id.price_);
        doctorPriceView = findViewById(R.id.price_doctor_);
        startButton = findViewById(R.id.start_);

        // The field is declared further down; Java allows the use here regardless of declaration
        // order.
        scoreLayout = findViewById(R.id.score_layout);
        scoreLabel = findViewById(R.id.score_label);
        ratingBar = findViewById(R.id.rating_star);
        reviewsLabel = findViewById(R.id.reviews_label_count);
        moreView = findViewById(R.id.more_);
        moreView.getPaint().setUnderlineText(true);

        furtherSavingView = findViewById(R.id.further_savings);
        furtherSavingView.getPaint().setUnderlineText(true);
        furtherSavingView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // A null or empty rxType adds no TYPE entry to the bundle.
            if (!TextUtils.isEmpty(rxType)) {
                bundle.putString(Constants.TYPE, rxType);
            }

            IntentManager.FaceRx.viewCashbackPage(getContext(), null);
        });

        comparisonView = findViewById(R.id.comparison);
        comparisonView.getPaint().setUnderlineText(true);
        // The popup is created after this listener, but the null check runs at tap time, so by
        // then the popup exists.
        comparisonView.setOnClickListener(v -> {
            if (comparisonPopup != null) {
                comparisonPopup.show(v);
            }
        });
        comparisonPopup = new ComparisionPopup(getContext());

        // Binds the before/after holder to the face_rx_results subtree of this layout.
        faceRxResultsVH = new FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder(findViewById(R.id.face_rx_results));

        // Initial fee text; setPrice replaces it with the total including the fee.
        doctorPriceView.setText(String.format("+$%d one-time doctor visit", AppConfigHelper.getFaceRxDoctorVisitFee()));

        covidNoticeLayout = findViewById(R.id.covid_19_notice);
        covidNoticeQuestion = findViewById(R.id.covid_19_notice_question);
        covidNoticeQuestion.setOnClickListener(view -> IntentManager.Page.showCovidNoticePopup(getContext()));

        // Created last; setRxType depends on it.
        videoVH = new ScienceOfYouthFeedViewHolder(findViewById(R.id.science_of_youth));
    }

    /**
     * Set rxType before calling; for spot-peel the 2-month text is replaced by a per-treatment
     * price and the savings link hidden. Example: 89 with a 20 fee shows "$89 for 2 months" and "$109 with ...
     * included".
     */
    public void setPrice(int price) {
        priceView.setText(String.format("Starting at $%d for 2 months", price));
        doctorPriceView.setText(String.format("($%d with one-time doctor visit included)", price + AppConfigHelper.getFaceRxDoctorVisitFee()));

        if (MuselyHelper.isSpotPeelType(rxType)) {
            // %s prints the int as decimal text, so 89 gives "$89 for 1 treatment". The doctor
            // line set above is kept.
            priceView.setText(String.format("$%s for 1 treatment", price));

            furtherSavingView.setVisibility(View.GONE);
        }
    }

    @Deprecated
    public View scoreLayout;

    /**
     * Shows the score with one decimal, so 4.56 becomes "4.6", along with the star bar and the
     * formatted count in parentheses. A null argument leaves the score layout as it was.
     */
    @Deprecated
    public void setRating(Comments comments) {
        if (comments != null) {
            scoreLabel.setText(String.format("%.1f", comments.getScore()));

            ratingBar.setRating((float) comments.getScore());

            reviewsLabel.setText(String.format("(%s)", TrusperUtils.formatNumber(comments.getCount())));

            scoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the result photos, the comparison link, the score and the more link. Only
     * faceRxResultsVH is null-checked; the other views come from initView.
     */
    public void fitForNewUpdate() {
        if (faceRxResultsVH != null) {
            faceRxResultsVH.setVisibility(View.GONE);
        }
        comparisonView.setVisibility(View.GONE);


        scoreLayout.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
    }

    @Deprecated
    public View covidNoticeLayout;
    @Deprecated
    public View covidNoticeQuestion;

    @Deprecated
    public FaceRxResultVHD.FaceRxResultBeforeAfter4ViewHolder faceRxResultsVH;
    @Deprecated
    public ComparisionPopup comparisonPopup;

    /**
     * A popup whose content is inflated from layout_treatment_comparision in initWidget. It wraps
     * that content in a TreatmentComparisionViewHolder.
     */
    @Deprecated
    public static class ComparisionPopup extends BasicPopup {
        public TreatmentComparisionViewHolder comparisionViewHolder;

        public ComparisionPopup(Context context) {
            super(context);
        }

        @Override
        protected void initWidget() {
            super.initWidget();

            inflateContentView(R.layout.layout_treatment_comparision);

            comparisionViewHolder = new TreatmentComparisionViewHolder(rootView.findViewById(R.id.comparison_layout));
        }
    }

    /**
     * The type is applied first, then the price is parsed as a double. Text that fails to parse
     * skips setTreatmentPrice, but the comparison link is still shown.
     */
    @Deprecated
    public void setComparisionPrice(String treatmentPrice, String treatmentType) {
        if (comparisonPopup != null) {
            comparisonPopup.comparisionViewHolder.setComparisonPriceByType(treatmentType);

            try {
                double price = Double.parseDouble(treatmentPrice);
                comparisonPopup.comparisionViewHolder.setTreatmentPrice(price);
            } catch (NumberFormatException e) {
            }

            comparisonView.setVisibility(View.VISIBLE);
        }
    }
}
