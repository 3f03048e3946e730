/*
 * Builds the rows of a doctor chat conversation and decides which side each message sits on.
 * getVHDelegate returns the right-aligned delegate when the message's sender id equals the current
 * user's id, and the left one otherwise; both delegates create a HeyDoctorChatDetailItemViewHolder
 * for their side. The group holds the list of items set through setData, which the rows read to
 * compare a message's time with the one before it and to collect every attached photo for the
 * picture browser. When a message carries feedback data, its row embeds a
 * TeaDoctorChatFeedbackViewHolder form, which sends its ratings through the
 * TeaDocChatDetailFragment held in obj.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegate;
import com.syvemex.truspertips.adpater.delegate.VHDelegateGroup;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.TeaDocChatDetailFragment;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelFeedbackData;
import com.syvemex.truspertips.model.teadoc.TeaDocChannelItemData;
import com.syvemex.truspertips.model.teadoc.TeaDocUserData;
import com.syvemex.truspertips.storage.TaUserPreference;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.helper.CustomLinkMovementMethod;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class TeaDoctorChatDetailItemVHDGroup extends VHDelegateGroup {

    /**
     * Current user's id. Zero or below means unknown, so getVHDelegate reads it from preferences
     * on every call until it gets a positive value.
     */
    private long selfUserId = 0L;
    /**
     * Items shown by the adapter. It must be the same list the adapter binds, because
     * getItemMessage indexes it by row position and getAttachedImages scans it; elements that are
     * not TeaDocChannelItemData are skipped.
     */
    private List data;
    /**
     * One shared delegate per side, and the boolean picks the right or left layout. getVHDelegate
     * returns only these two instances, so they must be the ones registered in the constructor.
     */
    private HeyDoctorChatDetailItemVHD left = new HeyDoctorChatDetailItemVHD(false);
    private HeyDoctorChatDetailItemVHD right = new HeyDoctorChatDetailItemVHD(true);

    public TeaDoctorChatDetailItemVHDGroup() {
        super();
        setVhDelegates(new VHDelegate[]{left, right});
    }

    public void setSelfUserId(long selfUserId) {
        this.selfUserId = selfUserId;
    }

    /**
     * Example: selfUserId is 0 and preferences return 42, so a message from sender 42 goes right
     * and one from sender 7 goes left. Non-message items, messages without a sender, and every
     * message while no positive id is known all go left.
     */
    @Override
    public VHDelegate getVHDelegate(Object item) {
        if (item instanceof TeaDocChannelItemData) {
            TeaDocChannelItemData data = (TeaDocChannelItemData) item;
            if (selfUserId <= 0L) {
                selfUserId = TaUserPreference.getInstance(ChajiApplication.getInstance()).getTeaDoctorUserId();
            }
            if (selfUserId > 0L) {
                TeaDocUserData oud = data.getOud();
                if (oud != null && oud.getI() == selfUserId) {
                    return right;
                }
            }
        }
        return left;
    }

    public void setData(List data) {
        this.data = data;
    }

    /**
     * Returns null for an index out of range, for example -1 when the first row asks for its
     * predecessor, and for items that are not messages.
     */
    public TeaDocChannelItemData getItemMessage(int index) {
        if (data != null && index >= 0 && index < data.size()) {
            Object o = data.get(index);
            if (o instanceof TeaDocChannelItemData) {
                return (TeaDocChannelItemData) o;
            }
        }
        return null;
    }

    /**
     * Feedback form with a title, one rating row per question, an anonymity switch and a submit
     * button; once the data reports submitted, it turns into a read-only summary.
     */
    @Deprecated
    public static class TeaDoctorChatFeedbackViewHolder extends BasicViewHolder<TeaDocChannelFeedbackData> {

        /**
         * Message that carries this form. It is set only through setData(TeaDocChannelItemData),
         * and submit passes it to the fragment along with the answers.
         */
        private TeaDocChannelItemData teaDocChannelItemData;
        public TextView feedbackTitleView;
        public LinearLayout feedbackQuestionLayout;
        public View switchLayout;
        public Switch switchButton;
        public View anonymousView;
        public View submittedView;
        public TextView submitButton;
        /**
         * One row holder per question, in the order of the question list; it is rebuilt on every
         * bind, and refreshSubmitButton and getFeedback read the ratings from it.
         */
        public List<TeaDoctorChatFeedbackQuestionViewHolder> questionsVH = new ArrayList<>();

        public TeaDoctorChatFeedbackViewHolder(Context context) {
            super(context, R.layout.item_chat_hey_doc_item_list_feedback);
        }

        @Override
        public void initView(View itemView) {
            feedbackTitleView = (TextView) findViewById(R.id.feedback_title);
            feedbackQuestionLayout = (LinearLayout) findViewById(R.id.feedback_question_layout);
            switchLayout = findViewById(R.id.switch_layout);
            switchButton = (Switch) findViewById(R.id.switch_button);
            anonymousView = findViewById(R.id.anonymous_text);
            submittedView = findViewById(R.id.submitted_text);
            submitButton = (TextView) findViewById(R.id.submit);
            // Toggling the switch refreshes the form, which also writes the new anonymity flag
            // into mData through getFeedback.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    refreshSubmitButton();
                }
            });
            submitButton.setOnClickListener(v -> submit());
            // Debug builds only: a long press on the submitted label clears st on the data and
            // binds it again, so the form shows whatever state isSubmitted then reports.
            if (DebugTools.shouldShowDebugTool()) {
                submittedView.setOnLongClickListener(v -> {
                    if (mData != null) {
                        mData.setSt(0L);
                        setData(mData);
                        TrusperUtils.showDebugToast("Warning: can not resubmit.");
                    }
                    return true;
                });
            }
        }

        /**
         * Clears and rebuilds the question rows on every bind so rows and listeners from an
         * earlier item do not remain. Each row is read-only when the feedback is already
         * submitted.
         */
        @Override
        public void setData(TeaDocChannelFeedbackData data) {
            super.setData(data);
            if (data != null) {
                boolean submitted = data.isSubmitted();
                if (submitted) {
                    feedbackTitleView.setText("Thank you for your review! Below is a summary of your responses for record:");
                    switchLayout.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    anonymousView.setVisibility(View.VISIBLE);
                    submittedView.setVisibility(View.VISIBLE);
                } else {
                    TeaDocUserData tud = data.getTud();
                    // A missing tud leaves the doctor name in the title empty.
                    String fullName = tud != null ? tud.getFn() : "";
                    feedbackTitleView.setText(String.format("Please rate your recent chat with Dr.%s so that se can better improve upon your experience!", fullName));
                    switchLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    anonymousView.setVisibility(View.GONE);
                    submittedView.setVisibility(View.GONE);
                }
                feedbackQuestionLayout.removeAllViews();
                questionsVH.clear();
                List<TeaDocChannelFeedbackData.TeaDocChannelFeedbackQuestionData> fqdl = data.getFqdl();
                if (fqdl != null && !fqdl.isEmpty()) {
                    for (TeaDocChannelFeedbackData.TeaDocChannelFeedbackQuestionData questionData : fqdl) {
                        TeaDoctorChatFeedbackQuestionViewHolder teaDoctorChatFeedbackQuestionViewHolder = new TeaDoctorChatFeedbackQuestionViewHolder(getContext());
                        teaDoctorChatFeedbackQuestionViewHolder.setData(questionData);
                        teaDoctorChatFeedbackQuestionViewHolder.setIndicator(submitted);
                        teaDoctorChatFeedbackQuestionViewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                // Only changes made by the user refresh the button; ratings set in
                                // code while binding are ignored.
                                if (fromUser) {
                                    refreshSubmitButton();
                                }
                            }
                        });
                        questionsVH.add(teaDoctorChatFeedbackQuestionViewHolder);
                        feedbackQuestionLayout.addView(teaDoctorChatFeedbackQuestionViewHolder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
                // Sets the button state for ratings already filled in from saved answers.
                refreshSubmitButton();
            }
        }

        /**
         * Entry point from the message row. A null message is ignored, and the form keeps its
         * previous data.
         */
        public void setData(TeaDocChannelItemData data) {
            if (data != null) {
                teaDocChannelItemData = data;
                setData(data.getFd());
            }
        }

        /**
         * Does nothing once the feedback is submitted. Example: questions rated 4, 0 and 5 stop at
         * the second row and disable the button, while an empty question list leaves it enabled.
         * The call to getFeedback also copies the switch state and the current ratings into mData,
         * which keeps the data object in step with the screen.
         */
        public void refreshSubmitButton() {
            if (mData != null && mData.isSubmitted()) {
                return;
            }
            // Submitting is only allowed once every question has a rating
            boolean canSubmit = true;
            if (questionsVH != null && !questionsVH.isEmpty()) {
                for (TeaDoctorChatFeedbackQuestionViewHolder teaDoctorChatFeedbackQuestionViewHolder : questionsVH) {
                    if (teaDoctorChatFeedbackQuestionViewHolder.ratingBar.getRating() <= 0) {
                        canSubmit = false;
                        break;
                    }
                }
            }
            getFeedback();
            submitButton.setEnabled(canSubmit);
        }

        /**
         * Changes and returns mData itself rather than a new object. The question list is replaced
         * with the rows' questions in row order, and rows whose getQuestionWithAnswer returns null
         * are dropped.
         */
        protected TeaDocChannelFeedbackData getFeedback() {
            if (mData == null) {
                return null;
            }
            mData.setA(switchButton.isChecked());
            List<TeaDocChannelFeedbackData.TeaDocChannelFeedbackQuestionData> fqdl = new ArrayList<>();
            if (questionsVH != null && !questionsVH.isEmpty()) {
                for (TeaDoctorChatFeedbackQuestionViewHolder teaDoctorChatFeedbackQuestionViewHolder : questionsVH) {
                    TeaDocChannelFeedbackData.TeaDocChannelFeedbackQuestionData questionData = teaDoctorChatFeedbackQuestionViewHolder.getQuestionWithAnswer();
                    if (questionData != null) {
                        fqdl.add(questionData);
                    }
                }
            }
            mData.setFqdl(fqdl);
            return mData;
        }

        /**
         * Runs only when obj is the chat detail fragment. It sends the form's current answers
         * together with the parent message.
         */
        protected void submit() {
            if (mData != null && obj instanceof TeaDocChatDetailFragment) {
                ((TeaDocChatDetailFragment) obj).sendFeedback(getFeedback(), teaDocChannelItemData);
            }
        }

        /**
         * Row for one question. It has an editable rating bar and a smaller bar that shows the
         * rating once the feedback is submitted.
         */
        public static class TeaDoctorChatFeedbackQuestionViewHolder extends BasicViewHolder<TeaDocChannelFeedbackData.TeaDocChannelFeedbackQuestionData> {

            public TextView labelView;
            public TextView questionView;
            public RatingBar ratingBar;
            public RatingBar ratingBarIndicator;

            public TeaDoctorChatFeedbackQuestionViewHolder(Context context) {
                super(context, R.layout.item_chat_hey_doc_item_list_feedback_question);
            }

            /**
             * True shows the small read-only bar and also makes the main bar an indicator; false
             * shows the main bar for input.
             */
            public void setIndicator(boolean indicator) {
                ratingBar.setIsIndicator(indicator);
                if (indicator) {
                    ratingBarIndicator.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                } else {
                    ratingBarIndicator.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void initView(View itemView) {
                labelView = (TextView) findViewById(R.id.label);
                questionView = (TextView) findViewById(R.id.question);
                ratingBar = (RatingBar) findViewById(R.id.rating_star);
                ratingBarIndicator = (RatingBar) findViewById(R.id.rating_star_small);
            }

            /**
             * Fills in the label and question text and prefills both bars from the first answer's
             * value, so "4.0" gives four stars. A value that cannot be parsed is logged, and the
             * bars keep their current rating.
             */
            @Override
            public void setData(TeaDocChannelFeedbackData.TeaDocChannelFeedbackQuestionData data) {
                super.setData(data);
                if (data != null) {
                    labelView.setText(data.getT());
                    questionView.setText(data.getQ());
                    data.getFcdl();
                    List<TeaDocChannelFeedbackData.TeaDocChannelFeedbackAnswerData> fadl = data.getFadl();
                    if (fadl != null && !fadl.isEmpty()) {
                        String v = fadl.get(0).getV();
                        if (!TextUtils.isEmpty(v)){
                            try{
                                float rating = Float.parseFloat(v);
                                ratingBar.setRating(rating);
                                ratingBarIndicator.setRating(rating);
                            }catch (NumberFormatException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            /**
             * Builds an answer tied to the first choice's id, with the rating as text, so three
             * stars give "3.0". It returns null when the question has no choices, and the question
             * is then left as it was.
             */
            public TeaDocChannelFeedbackData.TeaDocChannelFeedbackAnswerData getAnswerData() {
                if (mData == null) {
                    return null;
                }
                List<TeaDocChannelFeedbackData.TeaDocChannelFeedbackChoiceData> fcdl = mData.getFcdl();
                if (fcdl != null && !fcdl.isEmpty()) {
                    TeaDocChannelFeedbackData.TeaDocChannelFeedbackAnswerData answerData = new TeaDocChannelFeedbackData.TeaDocChannelFeedbackAnswerData();
                    answerData.setCi(fcdl.get(0).getI());
                    answerData.setV(String.valueOf(ratingBar.getRating()));
                    return answerData;
                }
                return null;
            }

            /**
             * Replaces the question's answers with a single answer from the current rating.
             * Without choices, it returns mData with its earlier answers unchanged, and it returns
             * null only when no data is bound.
             */
            public  TeaDocChannelFeedbackData.TeaDocChannelFeedbackQuestionData getQuestionWithAnswer() {
                if (mData != null) {
                    TeaDocChannelFeedbackData.TeaDocChannelFeedbackAnswerData answerData = getAnswerData();
                    if (answerData != null) {
                        List<TeaDocChannelFeedbackData.TeaDocChannelFeedbackAnswerData> fadl = new ArrayList<>();
                        fadl.add(answerData);
                        mData.setFadl(fadl);
                    }
                }
                return mData;
            }
        }
    }

    /**
     * Row for one chat message. It is an inner class so it can reach the group's item list,
     * getItemMessage, getAttachedImages and obj.
     */
    public class HeyDoctorChatDetailItemViewHolder extends BasicViewHolder<TeaDocChannelItemData> {

        TextView timeView;
        TextView usernameView;
        TextView contentView;
        ImageView avatar;
        ImageView attachedImageView;
        View triangle;
        LinearLayout contentLayout;
        LinearLayout extraLayout;
        CustomLinkMovementMethod customLinkMovementMethod;
        boolean self;


        public HeyDoctorChatDetailItemViewHolder(Context context, boolean self) {
            // The layout is inflated without a parent, so the other constructor sets RecyclerView
            // layout params on the root to make the row fill the width.
            this(LayoutInflater.from(context).inflate(self ? R.layout.item_chat_hey_doc_item_list_right : R.layout.item_chat_hey_doc_item_list_left, null));
            this.self = self;
        }

        public HeyDoctorChatDetailItemViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void initView(View itemView) {
            timeView = (TextView) findViewById(R.id.time);
            usernameView = (TextView) findViewById(R.id.username);
            contentView = (TextView) findViewById(R.id.content);
            avatar = (ImageView) findViewById(R.id.avatar);
            // The avatar is hidden when the row is set up, and setData does not change it.
            avatar.setVisibility(View.GONE);
            attachedImageView = (ImageView) findViewById(R.id.attached_image);
            triangle = findViewById(R.id.triangle);
            contentLayout = (LinearLayout) findViewById(R.id.content_layout);
            extraLayout = (LinearLayout) findViewById(R.id.extra_layout);
            triangle.setVisibility(View.VISIBLE);
            customLinkMovementMethod = new CustomLinkMovementMethod();
            // Links to the app's own FaceRx pages open the photo upload screen instead of the browser
            customLinkMovementMethod.setSpanProxy(ClickableSpan.class, new CustomLinkMovementMethod.SpanProxy() {
                @Override
                public boolean proxySpan(Object span, View widget) {
                    if (span instanceof URLSpan) {
                        String url = ((URLSpan) span).getURL();
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            if (uri != null) {
                                String host = uri.getHost();
                                if (!TextUtils.isEmpty(host)) {
                                    host = host.toLowerCase();
                                    if (host.contains("apphost.example") || host.contains("apphost-org.example") || host.contains("skincare.example") || host.contains("skincare-org.example")) {
                                        String path = uri.getPath();
                                        if (!TextUtils.isEmpty(path) && (path.contains("facerx/eligibility") || path.contains("facerx/photo"))) {
                                            Bundle bundle = new Bundle();
                                            // visitId is forwarded only when it is a positive
                                            // integer: "123" is passed as "123", while "0", "abc"
                                            // or a missing value is left out of the bundle.
                                            String visitId = uri.getQueryParameter("visitId");
                                            int visitIdInt = 0;
                                            if (!TextUtils.isEmpty(visitId)) {
                                                try {
                                                    visitIdInt = Integer.parseInt(visitId);
                                                } catch (NumberFormatException e) {
                                                    visitIdInt = 0;
                                                }
                                            }
                                            if (visitIdInt > 0) {
                                                bundle.putString("visitId", String.valueOf(visitIdInt));
                                            }
                                            IntentManager.FaceRx.uploadFaceRxPhotos(getContext(), bundle, 0, true);
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            // Without this movement method, the links that Linkify adds would not react to taps or
            // reach the span proxy.
            contentView.setMovementMethod(customLinkMovementMethod);
            // Opens the browser with the attached photos of the whole conversation, in list order,
            // starting at this message's photo. If that URL is not in the list, indexOf gives -1,
            // and with no data the position extra is not set.
            attachedImageView.setOnClickListener(v -> {
                ArrayList<String> attachedImages = getAttachedImages();
                if (attachedImages != null && !attachedImages.isEmpty()) {
                    Intent intent = new Intent(mContext, MPPictuerBrowserActivity.class);
                    intent.putExtra("images", attachedImages.toArray(new String[attachedImages.size()]));
                    if (mData != null) {
                        intent.putExtra("position", attachedImages.indexOf(TrusperUtils.getTeaDocImageUrl(mData.getExtraPhotoId())));
                    }
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Linkify runs after setText so the web URLs in the text become URLSpans, which the span
         * proxy can then check.
         */
        @Override
        public void setData(TeaDocChannelItemData data) {
            super.setData(data);
            if (data != null) {
                contentView.setText(data.getC());
                Linkify.addLinks(contentView, Linkify.WEB_URLS);
                timeView.setVisibility(View.GONE);
                long ct = data.getCt();
                if (ct > 0L) {
                    // Show the time on the first message and when a minute or more has passed since the previous one
                    boolean show = mIndex <= 0;
                    TeaDocChannelItemData itemMessage = getItemMessage(mIndex - 1);
                    if (itemMessage != null) {
                        // The gap is an absolute value, so order does not matter. Example: the
                        // previous message at 10:00:00 and this one at 10:00:45 are 45000 ms
                        // apart, which is under 60000, so the time stays hidden.
                        show = Math.abs(ct - itemMessage.getCt()) >= 60000L;
                    }
                    if (show) {
                        timeView.setText(TrusperUtils.dateConversion2(new Date(ct)));
                        timeView.setVisibility(View.VISIBLE);
                    }
                }
                TeaDocUserData oud = data.getOud();
                if (oud != null) {
                    if (oud.isCustomerService()) {
                        usernameView.setText("Skincare Customer Support Team");
                    } else {
                        String fullName = oud.getFullName();
                        // Only a name ending in a dash is changed, but replace removes every dash:
                        // "Ann Lee-" becomes "Ann Lee" and "Mary-Jo Lee-" becomes "MaryJo Lee".
                        if (fullName != null && fullName.endsWith("-")) {
                            fullName = fullName.replace("-", "");
                        }
                        usernameView.setText(fullName);
                    }
                }
                // Photo ids of zero or below mean there is no attachment, and the image view is
                // hidden; this matches the filter in getAttachedImages.
                int extraPhotoId = data.getExtraPhotoId();
                if (extraPhotoId > 0) {
                    attachedImageView.setVisibility(View.VISIBLE);
                    TaImageLoader.load2(mContext, TrusperUtils.getTeaDocImageUrl(extraPhotoId), attachedImageView);
                } else {
                    attachedImageView.setVisibility(View.GONE);
                }
                // Extras and the content width are reset on every bind because rows are reused. A
                // message with feedback gets a new form that shares the group's obj so its submit
                // can reach the fragment, and the content widens to full width to hold it.
                extraLayout.removeAllViews();
                if (data.getFd() != null) {
                    TeaDoctorChatFeedbackViewHolder feedbackViewHolder = new TeaDoctorChatFeedbackViewHolder(getContext());
                    feedbackViewHolder.obj = TeaDoctorChatDetailItemVHDGroup.this.obj;
                    feedbackViewHolder.setData(data);
                    extraLayout.addView(feedbackViewHolder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    contentLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }

        @Override
        public void setWrapperData(Object wrapperData, int index) {
            super.setWrapperData(wrapperData, index);
        }
    }

    /**
     * Collects the URLs of all attached photos in list order and keeps duplicates; it returns null
     * when no list has been set, and an empty list when no message has a photo.
     */
    public ArrayList<String> getAttachedImages() {
        if (data != null) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (Object o : data) {
                if (o instanceof TeaDocChannelItemData) {
                    int extraPhotoId = ((TeaDocChannelItemData) o).getExtraPhotoId();
                    if (extraPhotoId > 0) {
                        arrayList.add(TrusperUtils.getTeaDocImageUrl(extraPhotoId));
                    }
                }
            }
            return arrayList;
        }
        return null;
    }

    /**
     * Delegate that creates message rows for one side; the boolean given at construction picks the
     * layout.
     */
    public class HeyDoctorChatDetailItemVHD extends SimpleVHDelegate {

        private boolean self;

        public HeyDoctorChatDetailItemVHD(boolean self) {
            this.self = self;
        }

        @Override
        public BasicViewHolder createItemViewHolder(ViewGroup parent) {
            return new HeyDoctorChatDetailItemViewHolder(parent.getContext(), self);
        }
    }
}
