/*
 * Builds a frequently-asked-questions section: a title, a vertical list of collapsible question
 * rows and an underlined support link. Callers choose one of three fixed question sets through the
 * fitFor methods, all of which go through setQuestions. setQuestions clears the container and adds
 * one inner row holder per question, numbered from its position. Each row starts collapsed and
 * shows or hides its answer when the question is tapped. When an answer contains the phrase passed
 * to setClickLink, that phrase becomes a clickable span that opens MuselyUpkeepFragment.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.fragment.MuselyUpkeepFragment;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Section holder with no data of its own: content comes from setTitle and setQuestions, not from
 * setData.
 */
public class RxFrequentlyQuestionsSection extends BasicViewHolder<Object> {
    public TextView titleView;
    public LinearLayout contentLayout;
    public TextView contactButton;

    /**
     * Passes the section layout resource to the base holder.
     */
    public RxFrequentlyQuestionsSection(Context context) {
        super(context, R.layout.layout_face_rx_frequently_questions_section);
    }

    /**
     * Wraps an existing view instead of passing a layout resource.
     */
    public RxFrequentlyQuestionsSection(View itemView) {
        super(itemView);
    }

    /**
     * Looks up the three views and wires the support link; the setters below dereference these
     * fields.
     */
    @Override
    public void initView(View itemView) {
        titleView = findViewById(R.id.title);
        contentLayout = findViewById(R.id.question_layout);
        contactButton = findViewById(R.id.support);
        // Underlines through the paint flag, so the whole label is underlined without any spans in
        // its text.
        contactButton.getPaint().setUnderlineText(true);
        contactButton.setOnClickListener(v-> TrusperUtils.go2Support(getContext()));
    }

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    /**
     * Only forwards to the base class and does nothing with the section's views.
     */
    @Deprecated
    @Override
    public void setData(Object data) {
        super.setData(data);
    }

    /**
     * Replaces every row with one per question, in list order. A null or empty list returns before
     * removeAllViews, so rows already shown stay on screen.
     */
    public void setQuestions(List<SimpleQuestion> questionList){
        if(questionList == null || questionList.isEmpty()){
            return;
        }
        contentLayout.removeAllViews();
        for(int i=0;i<questionList.size();i++){
            // The row class is an inner class, so each row holder keeps a reference to this
            // section.
            RxFrequentlyQuestionItemVH vh = new RxFrequentlyQuestionItemVH(getContext());
            // The loop index goes with the data and becomes the row's number; index 0 displays as
            // "1.".
            vh.setData(questionList.get(i), i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gives each row a 10dp gap below it, converted to pixels for the current display
            // density.
            params.bottomMargin = TrusperUtils.dip2px(getContext(), 10);
            contentLayout.addView(vh.itemView, params);
        }
    }

    /**
     * None of these four answers contains the phrase searched for in the row's setData, so no link
     * is added.
     */
    public void fitForMainFeed(){
        setQuestions(Arrays.asList(
                new SimpleQuestion("What does the $20 doctor visit fee include? Is it necessary?", "The $20 online doctor visit fee is necessary for the appointed dermatologist's time to review your information and determine if your skin will benefit from your selected FaceRx treatment(s).\n\nYou can avoid multiple doctor visit fees by placing an order for all the desired treatments in one transaction!"),
                new SimpleQuestion("When will I see the results?", "Depends on each treatment. Patients will typically see results after:\n\n\n• The Spot Cream: 2-8 weeks.\n• The Anti-Aging Night Cream: 6-8 weeks.\n• The Spot Peel: 1 month after use, maintain results with The Spot Cream.\n• The Private Cream: 2-4 months of daily use.\n• The Neck Cream: 2-6 months of daily use.\n• The Red Set: 6-8 weeks.\n• The Hair Solution: 2-4 months.\n\n\nWe know you’re eager to see results, but remember to be patient and consistent with your prescription face cream! Results don’t happen overnight. If you’ve never used a prescription facial moisturizer or other potent product, be sure to give your skin a little time to adjust.."),
                new SimpleQuestion("How does the 60-Day Guarantee work?", "If you meet the below criteria and are not satisfied with your results, we will refund the full cost of the medication. As prohibited by law, the doctor visit fee is non-refundable, and medications are not returnable.\n\n\n• Completion of the eNurse check-up program & consistent use of medication for 60 days.\n• Guarantee applies to the initial order only, not refills, prescription changes or the doctor visit fee.\n• Please note, side effects may occur & discontinued use of the medication & check-ups will void your guarantee."),
                new SimpleQuestion("Can I get Musely products from my derm?", "FaceRx is available exclusively at musely.com. Valid prescriptions for FaceRx are only available to be prescribed by our board-certified dermatologists.")
        ));
    }

    /**
     * Only the third answer here contains the linked phrase, so only that row gets a clickable
     * span.
     */
    public void fitForDarkSpots(){
        setQuestions(Arrays.asList(
                new SimpleQuestion("What makes FaceRx dark spot treatments so uniquely effective?", "Our dark spot medications are freshly made and formulated with clinically proven ingredients for you by our pharmacy, and sealed in airless pump containers. It does not go through a mass manufacturing process & storage which makes the medication lose effectiveness over time. The Spot Cream, The Private Cream, The Spot Peel, and The Neck Cream also have higher percentage of active ingredients than most alternatives."),
                new SimpleQuestion("When will I see the results?", "Depends on each treatment. Patients will typically see results after:\n\n\n• The Spot Cream: 2-8 weeks.\n• The Neck Cream: 2-6 months.\n• The Private Cream: 2-4 months.\n• The Spot Peel: 1 month, maintain results with The Spot Cream."),
                new SimpleQuestion("Will my spots come back if I stop using this product?", "Continued use is recommended. FaceRx treatments work to prevent excess pigment in skin cells while you are using the medication, but cannot prevent in future skin cells. For example: If using The Spot Cream, we recommend you maintain results by switching to our Nurture formula and addressing the cause of your spots (eg. staying out of the sun to prevent sun spots).\n\nLearn more about maintaining results at Musely Upkeep"),
                new SimpleQuestion("Are there dark spot treatments for nursing and pregnant moms?", "The HQ Free formula of The Spot Cream is available for nursing and pregnant moms.")
        ));
    }

    /**
     * Only the fourth answer here contains the linked phrase and gets the clickable span.
     */
    public void fitForAntiAging(){
        setQuestions(Arrays.asList(
                new SimpleQuestion("What makes FaceRx anti-aging treatments so uniquely effective?", "Our anti-aging medications are freshly made and formulated with tretinoin for you by our pharmacy, and sealed in airless pump containers. It does not go through a mass manufacturing process & storage which makes the medication lose effectiveness over time. Our treatments also have a higher percentage of active ingredients than most alternatives."),
                new SimpleQuestion("Why does tretinoin work?", "Tretinoin is the only FDA-approved ingredient proven to reduce signs of aging. It helps improve fine lines and wrinkles, pore size, and skin texture, while also stimulating collagen production to help keep your skin elastic, firm, and youthful!"),
                new SimpleQuestion("How is tretinoin different from other retinoids?", "Tretinoin is 20x more effective in improving wrinkles, texture, and pore size, compared to OTC retinols. Unlike OTC retinols, it’s only available through doctor prescription."),
                new SimpleQuestion("How can I maintain my results from FaceRx treatments?", "Upkeep is essential to maintaining your results from FaceRx treatments. Once you achieve desired results, consult with your dermatologist on a maintenance plan. To learn more, visit Musely Upkeep.")
        ));
    }

    /**
     * Plain question and answer pair used as row data.
     */
    public static class SimpleQuestion{
        public String question;
        public String answer;

        public SimpleQuestion(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    /**
     * One numbered row; tapping the question shows or hides the answer.
     */
    public class RxFrequentlyQuestionItemVH extends BasicViewHolder<SimpleQuestion> {
        public TextView questionView;
        public TextView answerView;
        public ImageView arrow;
        public TextView seq;

        /**
         * Passes the row layout resource to the base holder.
         */
        public RxFrequentlyQuestionItemVH(Context context) {
            super(context, R.layout.layout_face_rx_frequently_questions_section_item);
        }

        public RxFrequentlyQuestionItemVH (View itemView) {
            super(itemView);
        }

        /**
         * Rows start collapsed because initView ends with expand(false).
         */
        @Override
        public void initView(View itemView) {
            seq = findViewById(R.id.seq);
            questionView = findViewById(R.id.question);
            answerView = findViewById(R.id.answer);
            arrow = findViewById(R.id.arrow);
            // Toggles by reading the current visibility: a GONE answer expands and a VISIBLE one
            // collapses, so no separate expanded flag is needed.
            questionView.setOnClickListener(v->expand(answerView.getVisibility() == View.GONE));
            // Passes the arrow and the question view to TrusperUtils.delegateClick.
            TrusperUtils.delegateClick(arrow, questionView);
            expand(false);
        }

        /**
         * Keeps the arrow icon and the answer visibility in step: up arrow with answer shown, down
         * arrow with answer gone.
         */
        public void expand(boolean expand){
            if(expand){
                arrow.setImageResource(R.drawable.up_arrow_black_2);
                answerView.setVisibility(View.VISIBLE);
            }else{
                arrow.setImageResource(R.drawable.down_arrow_black_2);
                answerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void setData(SimpleQuestion data) {
            super.setData(data);
            // Sets the number before the null check, so a null question still shows its number.
            seq.setText(String.format("%d.", getIndex() + 1));
            if(data != null){
                questionView.setText(data.question);
                answerView.setText(data.answer);
                // Must run after the answer text is set, since setClickLink searches the text
                // already shown; answers without the phrase stay plain.
                setClickLink("Musely Upkeep", v-> IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyUpkeepFragment.class, null, 0));
            }
        }

        /**
         * Makes the first matching phrase in the answer clickable. It returns without changes when
         * clickText is empty or does not occur in the current answer text.
         */
        public void setClickLink(String clickText, View.OnClickListener listener){
            String content= answerView.getText().toString();
            if(TextUtils.isEmpty(clickText) || !content.contains(clickText)){
                return;
            }
            // Stays null when the answer is plain text; an existing SpannableString is passed on
            // to highlightText along with the content.
            SpannableString originSpan = null;
            if(answerView.getText() instanceof SpannableString){
                originSpan = (SpannableString)answerView.getText();
            }

            SpannableString spannableString = TrusperUtils.highlightText(originSpan, content, clickText, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A null listener leaves the span clickable but makes the tap do nothing.
                    if(listener != null){
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Underlines the link text only; the other paint settings are left as they
                    // are.
                    ds.setUnderlineText(true);
                }
            });
            answerView.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            answerView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
