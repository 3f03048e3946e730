/*
 * Renders contest entry cards and the prize-winner sections built from them. The card holder has
 * two modes chosen by showAll. Compact mode shows the first media, truncated text and a detail
 * popup on tap. Full mode shows every media with a page counter and opens the video player or
 * picture browser on tap. Voting submits or retracts a poll selection, posts the remaining vote
 * count to a shared view model, then reloads the card by id and posts it to a per-card detail
 * LiveData that bound holders observe. The winner holders put cards in a two-column staggered grid
 * and show a section only while one of its lists has cards.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.activity.share.MuselyWorksShareActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.BasicCommonAdapter;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.CardData;
import com.syvemex.truspertips.api.netbean.CardPollCount;
import com.syvemex.truspertips.api.netbean.CardPollCounts;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTextView;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.MuselyWorks2021ContestFragment;
import com.syvemex.truspertips.fragment.MuselyWorksResultDetailPopupFragment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.ApiServiceHelper;
import com.syvemex.truspertips.network.api.teapot.CardApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TextViewUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.vm.CardDataListViewModel;
import com.syvemex.truspertips.vm.IntegerListViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.custom.BasicViewIndicatorPagerViewHolder;
import com.syvemex.truspertips.widget.popupWindows.SimpleMessagePopup2;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Declares no members of its own; its static nested classes hold the view holders.
 */
public class MuselyWorksVHD extends SimpleVHDelegate {
    /**
     * Banner holder that shows the contest end date and opens the contest page when the banner is
     * tapped.
     */
    @Deprecated
    public static class MuselyWorksBanner extends BasicViewHolder<Object> {

        public TextView endTimeView;

        public MuselyWorksBanner(Context context) {
            super(context, R.layout.layout_musely_work_contest_2021_banner);
        }

        public MuselyWorksBanner(View v) {
            super(v);
        }

        @Override
        public void initView(View convertView) {
            setHandleClickInner(true);
            endTimeView = findViewById(R.id.end_time);

            long endTime = MuselyHelper.getMuselyWorksContest2021EndTime();
            // A non-positive end time leaves the layout's own text in place; otherwise the date is
            // shown as abbreviated month, two-digit day and four-digit year, formatted in the
            // default locale.
            if (endTime > 0) {
                endTimeView.setText(String.format("Ends %s", new SimpleDateFormat("MMM dd, yyyy").format(new Date(endTime))));
            }
            convertView.setOnClickListener((v) -> {
                GlobalAnalytics.getInstance().log("CLICK_MAIN_FEED_BANNER");
                IntentManager.Page.go2MuselyWorks2021Page(getContext(), null);
            });
            // Debug hook tagged "contest" on the end-time view that opens the contest fragment
            // directly instead of the contest page.
            DebugTools.setViewDebug(endTimeView, (v) -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), MuselyWorks2021ContestFragment.class, null, 0);
            }, "contest");
        }
    }

    /**
     * Card holder for one contest entry; the showAll flag chooses compact or full layout and click
     * behaviour, and the vote row talks to the card poll API.
     */
    public static class MuselyWorksViewHolder extends BasicViewHolder<CardData> {


        /**
         * Number of lines kept before the "...more" link in compact mode; zero or below turns
         * truncation off.
         */
        public int maxLines = 3;

        public MuselyWorksViewHolder(Context context) {
            super(context, R.layout.layout_face_rx_musely_works_item);
        }

        public MuselyWorksViewHolder(View v) {
            super(v);
        }

        public View mediaLayout;
        /**
         * Pager over the card's media; in compact mode it is given only the first item.
         */
        public BasicViewIndicatorPagerViewHolder<MediaIdentifier> viewPagerView;
        public TextView seqView;
        public ImageView zoomIcon;
        public TextView nameView;
        public TextView treatmentsView;
        @Deprecated
        public ImageView sourceImageView;
        public DebugTextView debugTextView;
        public TextView titleView;
        public TextView textView;
        public View voteLayout;
        /**
         * When true the vote row stays hidden whatever setVoteLayoutVisible is asked, and the flag
         * is passed on to the detail popup.
         */
        protected boolean voteDisabled;
        public RadioButton voteButton;
        public TextView shareButton;

        /**
         * Last text handed to setDescription, which in compact mode is the title when one exists.
         */
        public String desc;
        /**
         * Current detail subscription; setData removes it before subscribing for the new card, so
         * a recycled holder stops taking updates meant for its previous card.
         */
        private LiveData<CardData> detailLiveData;
        private Observer<CardData> detailObserver;
        /**
         * Mode flag read by page creation, onPageShow, updatePage, setDescription and
         * go2DetailsPopup; setData reapplies it through showAll(showAll), so set it before
         * binding.
         */
        public boolean showAll = false;

        @Override
        public void initView(View convertView) {
            mediaLayout = findViewById(R.id.media_layout);
            // Each page is created with the holder's current showAll value, so large covers are
            // loaded only for pages built in full mode.
            viewPagerView = new BasicViewIndicatorPagerViewHolder<MediaIdentifier>(mediaLayout) {
                @Override
                protected View createPageView(MediaIdentifier media, int position) {
                    MuselyWorksMediaPage viewHolder = new MuselyWorksMediaPage(mContext);
                    viewHolder.useLargeImage = showAll;
                    viewHolder.obj = MuselyWorksViewHolder.this.obj;
                    viewHolder.setData(media, position);
                    // Taps on a page image go through clickPage, which either opens the popup or
                    // the media depending on mode.
                    viewHolder.imageView.setOnClickListener((v) -> {
                        clickPage(viewHolder);
                    });
                    return viewHolder.itemView;
                }

                @Override
                protected void onPageShow(ViewGroup pager, int position, Object pageView) {
                    super.onPageShow(pager, position, pageView);
                    if (position >= 0 && position < getPageCount()) {
                        updatePage(position, getPageCount());
                        // The icon is hidden first and shown again only in compact mode for a page
                        // whose view tag is a MuselyWorksMediaPage that is not a video; any other
                        // tag keeps it hidden.
                        zoomIcon.setVisibility(View.GONE);
                        if (!showAll) {
                            if (pageView instanceof View) {
                                View pageV = (View) pageView;
                                if (pageV.getTag() instanceof MuselyWorksMediaPage) {
                                    MuselyWorksMediaPage mediaPage = (MuselyWorksMediaPage) pageV.getTag();
                                    if (!mediaPage.isVideoPage()) {
                                        zoomIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            };
            seqView = findViewById(R.id.seq);
            zoomIcon = findViewById(R.id.zoom);
            nameView = findViewById(R.id.name);
            treatmentsView = findViewById(R.id.treatments);
            sourceImageView = findViewById(R.id.source);
            debugTextView = findViewById(R.id.debug_text_view);
            titleView = findViewById(R.id.title);
            textView = findViewById(R.id.text);
            voteLayout = findViewById(R.id.vote_layout);
            voteButton = findViewById(R.id.vote);
            shareButton = findViewById(R.id.share);

            setHandleClickInner(true);

            // Tapping the card body opens the detail popup, which does nothing in full mode.
            convertView.setOnClickListener((v) -> {
                go2DetailsPopup();
            });



            // An unvoted card votes directly; a voted card can be retracted only when debug tools
            // are on, after a confirmation dialog, and otherwise the tap does nothing.
            voteButton.setOnClickListener((v) -> {
                if (mData != null) {
                    if (!mData.isVoted()) vote();
                    else if (DebugTools.shouldShowDebugTool()) {
                        TrusperUtils.getChooseDialog(getContext(), "", "Are you sure to retract this vote?", "Cancel", "Yes", null, () -> {
                            unVote();
                        }).show();
                    }
                }
            });
            // The share screen receives the whole card as the "cardData" extra.
            shareButton.setOnClickListener((v) -> {

                if (mData != null && getContext() != null) {
                    getContext().startActivity(new Intent(getContext(), MuselyWorksShareActivity.class).putExtra("cardData", (Serializable) mData));
                }
            });
        }

        /**
         * Takes effect at the next setVoteLayoutVisible call, which setData makes, so call it
         * before binding.
         */
        public void setVoteDisabled(boolean voteDisabled) {
            this.voteDisabled = voteDisabled;
        }

        /**
         * Shown for 409 and 498 failures from vote(), anchored on the given view.
         */
        public static void showVoteExceedLimitPopup(View v){
            SimpleMessagePopup2 messagePopup = new SimpleMessagePopup2(v.getContext());
            messagePopup.setTitle("You Have Reached Your 10 Vote Limit!");
            messagePopup.setButtonText("Ok");
            messagePopup.show(v);
        }

        /**
         * Shown after a successful vote; the 80 dp icon size is converted to pixels for the
         * current screen density.
         */
        public static void showVoteSucceedPopup(View v){
            SimpleMessagePopup2 messagePopup = new SimpleMessagePopup2(v.getContext());
            messagePopup.setIconView(R.drawable.celebration_3);
            messagePopup.setIconViewSize(TrusperUtils.dip2px(v.getContext(), 80));
            messagePopup.setTitle("Thanks For Your Vote!");
            messagePopup.setButtonText("Ok");
            messagePopup.show(v);
        }


        /**
         * Shows "n/m" only in full mode with more than one page, e.g. position 1 of 3 gives "2/3";
         * a single page or compact mode hides the counter.
         */
        protected void updatePage(int position, int pageSize) {
            if (position >= 0 && position < pageSize) {
                if (pageSize > 1 && showAll) {
                    seqView.setText(String.format("%d/%d", (position + 1), pageSize));
                    seqView.setVisibility(View.VISIBLE);
                } else {
                    seqView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Compact mode opens the popup. In full mode a video page plays its URL, and a picture
         * page opens the browser over the large covers of every picture media. For example, medias
         * [picture A, video, picture B] and a tap on B give images [A, B] and position 1. If the
         * page's large URL is not in the list, indexOf returns -1 and the browser starts at 0.
         */
        protected void clickPage(MuselyWorksMediaPage page) {
            if (page != null && page.getData() != null) {
                if (!showAll) {
                    go2DetailsPopup();
                } else {
                    String video = page.getVideoUrl();
                    if (!TextUtils.isEmpty(video)) {
                        TrusperUtils.playVideoInternal(getContext(), video);
                    } else if (mData != null) {
                        List<MediaIdentifier> allMedias = mData.getMedias();
                        List<String> images = new ArrayList<>();
                        for (int i = 0; i < allMedias.size(); i++) {
                            MediaIdentifier media = allMedias.get(i);
                            if (Constants.MEDIACLASS_PICTURE.equals(media.getlMediaClass())) {
                                images.add(media.getCover(2));
                            }
                        }
                        int position = images.indexOf(page.getLargeUrl());
                        position = Math.max(position, 0);
                        Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                        intent.putExtra("images", images.toArray(new String[0]));
                        intent.putExtra("position", position);
                        getContext().startActivity(intent);
                    }
                }
            }
        }

        /**
         * Merges fresh data into the bound card object and refreshes only the vote button; other
         * views keep their bound text. Ignored when nothing is bound or the update is null.
         */
        public void updateData(CardData cardData) {
            if (mData == null || cardData == null) return;
            mData.updateCardData(cardData);
            updateVoteStatus();
        }

        @Override
        public void setData(CardData cardData) {
            // Calling super first sets mData, which getVotedNumber, updateVoteStatus and the
            // LiveData lookup below read.
            super.setData(cardData);
            if (cardData != null) {
                List<MediaIdentifier> medias = cardData.getMedias();
                MediaIdentifier firstMedia = null;
                // With a null or empty media list the pager is left as it was; compact mode passes
                // a one-item subList view of the first media.
                if (medias != null && !medias.isEmpty()) {
                    firstMedia = medias.get(0);
                    if (!showAll) viewPagerView.setData(medias.subList(0, 1));
                    else
                        viewPagerView.setData(medias);
                }
                nameView.setText(cardData.getNameAndState());
                List<String> treatments = cardData.getTreatments();
                if (treatments == null || treatments.isEmpty()) {
                    treatmentsView.setVisibility(View.GONE);
                } else {
                    // Treatments are joined with a comma and no space, e.g. ["A","B"] gives
                    // "Treatments: A,B".
                    treatmentsView.setText(String.format("Treatments: %s", TextUtils.join(",", treatments)));
                    treatmentsView.setVisibility(View.VISIBLE);
                }
                String title = cardData.getTitle();
                // Full mode gives the title its own view with the description below it; compact
                // mode hides the title view and puts the title in the text slot, falling back to
                // the description when the title is empty.
                if (showAll) {
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setText("");
                        titleView.setVisibility(View.GONE);
                    }
                    setDescription(cardData.getDesc());
                } else {
                    titleView.setVisibility(View.GONE);
                    setDescription(TextUtils.isEmpty(title) ? cardData.getDesc() : title);
                }
                debugTextView.setText(String.format("i: %d  status: %s, votes: %d", cardData.getId(), cardData.getEditorialStatus(), getVotedNumber()));
                updateVoteStatus();

                // Reapplied after the texts are set because full mode shows name, treatments and
                // title only if they already hold text.
                showAll(showAll);

                // The vote row needs debug tools on, the contest not ended and a card that isMW21;
                // voteDisabled still overrides this.
                setVoteLayoutVisible(DebugTools.shouldShowDebugTool() && MuselyHelper.isMuselyWorksContest2021NotEnd() && cardData.isMW21());
                if (detailLiveData != null && detailObserver != null) {
                    detailLiveData.removeObserver(detailObserver);
                    detailLiveData = null;
                    detailObserver = null;
                }
                // Without a LifecycleOwner context no subscription is made, so the card changes
                // only through its own vote, unVote or refreshCard calls.
                if (getContext() instanceof LifecycleOwner) {
                    // The observer replaces the one from the previous bind and is tied to the
                    // hosting activity's lifecycle, so detail updates posted elsewhere (for
                    // example by refreshCard) reach this card.
                    detailObserver = (data) -> {
                        updateData(data);
                    };
                    detailLiveData = SingleViewModelProviders.ofViewModel(CardDataListViewModel.class).getDetailLiveData(mData.getId());
                    detailLiveData.observe((LifecycleOwner) getContext(), detailObserver);
                }
                // Sets the counter for the first page at bind time.
                updatePage(0, viewPagerView.getPageCount());

                // The initial zoom icon follows the first media's hasVideo(), while onPageShow
                // later decides from the page's media class.
                if (!showAll && firstMedia != null && !firstMedia.hasVideo()) {
                    zoomIcon.setVisibility(View.VISIBLE);
                } else {
                    zoomIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reads the count of the first selection in the first poll result; any missing link in
         * that chain gives 0.
         */
        protected int getVotedNumber() {
            if (mData != null) {
                CardPollCounts pollCounts = mData.getFirstPollResult();
                if (pollCounts != null) {
                    CardPollCount count = pollCounts.getFirstSelection();
                    if (count != null) {
                        return count.getNumber();
                    }
                }
            }
            return 0;
        }

        protected void updateVoteStatus() {
            if (mData != null) setVoteStatus(mData.isVoted(), getVotedNumber());
        }

        /**
         * A voted card shows e.g. "1 vote" or "3 votes" and keeps its old text when the count is
         * 0. The button is disabled unless debug tools are on, which is what lets the retract path
         * in the click listener run.
         */
        public void setVoteStatus(boolean voted, int voteCount) {
            voteButton.setChecked(voted);
            if (!voted) {
                voteButton.setText("Vote");
            } else {
                if (voteCount > 0)
                    voteButton.setText(String.format("%d vote%s", voteCount, voteCount > 1 ? "s" : ""));
                voteButton.setEnabled(false);
                if(DebugTools.shouldShowDebugTool())voteButton.setEnabled(true);
            }
        }

        /**
         * voteDisabled wins over the requested visibility.
         */
        public void setVoteLayoutVisible(boolean isVisible) {
            if(voteDisabled){
                voteLayout.setVisibility(View.GONE);
            }else {
                voteLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }


        /**
         * The max-lines limit is reset before setting text so a recycled view does not keep an
         * earlier truncation. In compact mode with non-empty text, a bold "...more" span is added
         * after maxLines lines, and it opens the popup.
         */
        protected void setDescription(String text) {
            this.desc = text;
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setText(text);
            if (maxLines > 0 && !showAll && !TextUtils.isEmpty(text)) {
                TextViewUtil.setReadMore(textView, maxLines, "...more", new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        go2DetailsPopup();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setFakeBoldText(true);
                    }
                });
            }
        }

        /**
         * Compact mode hides name, title and treatments, clears the share label and caps the pager
         * at half the screen width (1080 px wide gives 540). Full mode reveals the text views that
         * have content, hides the zoom icon and allows the full width.
         */
        public void showAll(boolean all) {
            showAll = all;
            if (!all) {
                nameView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                treatmentsView.setVisibility(View.GONE);
                shareButton.setText("");
                viewPagerView.getViewPager().setMaxHeight(getContext().getResources().getDisplayMetrics().widthPixels / 2);
            } else {
                showVisibleIfHasContent(nameView);
                showVisibleIfHasContent(treatmentsView);
                showVisibleIfHasContent(titleView);
                zoomIcon.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                viewPagerView.getViewPager().setMaxHeight(getContext().getResources().getDisplayMetrics().widthPixels);
            }
        }

        /**
         * Only ever makes the view visible, and reports whether it did; empty or null views are
         * left as they are.
         */
        protected static boolean showVisibleIfHasContent(TextView textView) {
            if (textView != null && !textView.getText().toString().isEmpty()) {
                textView.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        }

        /**
         * No-op in full mode. Otherwise passes the card, "old" = true and the voteDisabled flag to
         * the popup fragment.
         */
        public void go2DetailsPopup() {
            if (showAll) return;
            if (mData != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.INTENT_DATA, mData);
                bundle.putBoolean("old", true);
                bundle.putBoolean("voteDisabled", voteDisabled);
                IntentManager.CommonFragment.launchPopupFragmentIntent(getContext(), MuselyWorksResultDetailPopupFragment.class, bundle, 0);
            }
        }

        /**
         * Shows a progress indicator and submits selection "s" for this card in the contest deck.
         * Success with poll counts posts the remaining votes, marks the card voted with the local
         * count plus one (4 becomes "5 votes"), reloads the card from the server and shows the
         * thanks popup. A success without poll counts changes nothing. Failures show a message by
         * code and reset the button to unvoted. onFinish always dismisses the progress indicator.
         */
        public void vote() {
            if (mData == null) return;
            TrusperUtils.showEmptyProgress(getContext());
            String deckName = MuselyHelper.getMuselyWorksContest2021DeckName();
            ApiFactory.getTeapotApi(CardApiService.class).submitPollSelection(deckName, String.valueOf(mData.getId()), ApiServiceHelper.createTextBody("s"), Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getContext()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    super.onSucceed(result, data);
                    if (data instanceof CardPollCounts) {
                        int remain = ((CardPollCounts) data).getRemain();
                        SingleViewModelProviders.ofViewModel(IntegerListViewModel.class).getMuselyWorksVoteLeftData().postValue(remain);
                        setVoteStatus(true, getVotedNumber() + 1);
                        refreshCard();
                        showVoteSucceedPopup(itemView);
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    super.onFailed(result, data);
                    if (result != null) {
                        switch (result.resultCode) {
                            case 409:
                            case 498: {
                                showVoteExceedLimitPopup(itemView);
                                break;
                            }
                            case 404: {
                                TrusperUtils.showAlertDialog("Not found", getContext());
                                break;
                            }
                            default: {
                                TrusperUtils.showApiFailedDialog(getContext(), null, result);
                                break;
                            }
                        }
                        setVoteStatus(false, 0);
                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    super.onFinish(result, data);
                    TrusperUtils.dismissProgress();
                }
            });
        }

        /**
         * Reloads the card by id, merges it here, then posts it to the shared detail LiveData for
         * that id so every observing holder, this one included, runs updateData. It shows no
         * progress indicator itself but dismisses one on finish.
         */
        public void refreshCard() {
            if (mData == null) return;
            ApiFactory.getTeapotApi(CardApiService.class).getCardById(mData.getId()).enqueue(new BasicHttpResultResponseCallback(getContext()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    super.onSucceed(result, data);
                    if (data instanceof CardData) {
                        CardData cardData = (CardData) data;
                        updateData(cardData);
                        SingleViewModelProviders.ofViewModel(CardDataListViewModel.class).getDetailLiveData(cardData.getId()).postValue(cardData);
                    }
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    super.onFailed(result, data);
                    if (result != null) {
                        switch (result.resultCode) {
                            case 404: {
                                TrusperUtils.showAlertDialog("Not found", getContext());
                                break;
                            }
                            default: {
                                TrusperUtils.showApiFailedDialog(getContext(), null, result);
                                break;
                            }
                        }

                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    super.onFinish(result, data);
                    TrusperUtils.dismissProgress();
                }
            });
        }

        /**
         * Retracts selection "s", passed as a plain string rather than the text body vote() uses.
         * Any success resets the button, reloads the card and shows a confirmation, and posts the
         * remaining count only when poll counts come back. Failures only show a message and leave
         * the button as it was.
         */
        public void unVote() {
            if (mData == null) return;
            TrusperUtils.showEmptyProgress(getContext());
            String deckName = MuselyHelper.getMuselyWorksContest2021DeckName();
            ApiFactory.getTeapotApi(CardApiService.class).retractPollSelection(deckName, String.valueOf(mData.getId()), "s", Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getContext()) {
                @Override
                public void onSucceed(HttpResponseResult result, Object data) {
                    super.onSucceed(result, data);
                    if (data instanceof CardPollCounts) {
                        int remain = ((CardPollCounts) data).getRemain();
                        SingleViewModelProviders.ofViewModel(IntegerListViewModel.class).getMuselyWorksVoteLeftData().postValue(remain);
                    }
                    setVoteStatus(false, 0);
                    refreshCard();
                    TrusperUtils.showAlertDialog("Vote retracted.", getContext());
                }

                @Override
                public void onFailed(HttpResponseResult result, Object data) {
                    super.onFailed(result, data);
                    if (result != null) {
                        switch (result.resultCode) {
                            case 404: {
                                TrusperUtils.showAlertDialog("Not found", getContext());
                                break;
                            }
                            default: {
                                TrusperUtils.showApiFailedDialog(getContext(), null, result);
                                break;
                            }
                        }

                    }
                }

                @Override
                public void onFinish(HttpResponseResult result, Object data) {
                    super.onFinish(result, data);
                    TrusperUtils.dismissProgress();
                }
            });
        }
    }

    /**
     * One pager page; useLargeImage must be set before setData because the cover size (2 for
     * large, 1 otherwise) is chosen there.
     */
    public static class MuselyWorksMediaPage extends BasicViewHolder<MediaIdentifier> {
        public ImageView imageView;
        public ImageView playIcon;

        public boolean useLargeImage;

        public MuselyWorksMediaPage(Context context) {
            super(context, R.layout.layout_face_rx_musely_works_item_media_item);
        }

        @Override
        public void initView(View convertView) {
            imageView = findViewById(R.id.image);
            playIcon = findViewById(R.id.play);
        }

        @Override
        public void setData(MediaIdentifier data) {
            super.setData(data);
            // Tags the image view with this holder so code holding only the view can reach the
            // page.
            imageView.setTag(this);
            if (data != null) {
                TaImageLoader.load3(getContext(), data.getCover(useLargeImage ? 2 : 1), imageView, false, 0, 0, 0);
                if (isVideoPage()) {
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    playIcon.setVisibility(View.GONE);
                }
            }
        }

        public String getLargeUrl() {
            if (getData() != null) {
                return getData().getLargeURL();
            } else {
                return null;
            }
        }

        /**
         * For video pages the large URL is the playable address; picture pages return null so
         * clickPage falls through to the picture browser.
         */
        public String getVideoUrl() {
            if (isVideoPage()) return getLargeUrl();
            else return null;
        }

        /**
         * Decided by the media class alone; an unbound page counts as not video.
         */
        public boolean isVideoPage() {
            if (getData() != null) {
                return Constants.MEDIACLASS_VIDEO.equals(getData().getlMediaClass());
            }
            return false;
        }
    }

    /**
     * Wraps an existing RecyclerView in a two-column vertical staggered grid with 20 dp spacing,
     * rendering each card through MuselyWorksViewHolder in its default compact mode.
     */
    public static class MuselyWorks2020ContestWinners extends BasicViewHolder<List<CardData>> {

        public MuselyWorks2020ContestWinners(RecyclerView v) {
            super(v);
        }

        public BasicCommonAdapter adapter;
        public RecyclerView recyclerView;
        /**
         * The same list instance the adapter reads, so setData changes it in place rather than
         * replacing it.
         */
        public List<CardData> data;

        @Override
        public void initView(View convertView) {
            recyclerView = (RecyclerView) convertView;
            data = new ArrayList<>();
            adapter = new BasicCommonAdapter(getContext(), data);

            // Item animations are turned off for the notifyDataSetChanged refreshes made in
            // setData.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(adapter);

            recyclerView.addItemDecoration(new RecyclerViewItemDecoration(TrusperUtils.dip2px(getContext(), 20)));

            adapter.register(CardData.class, new SimpleVHDelegate("CardData", MuselyWorksViewHolder.class) {
                @Override
                public BasicViewHolder createItemViewHolder(ViewGroup parent) {
                    return super.createItemViewHolder(parent);
                }
            });
        }

        @Override
        public void setData(List<CardData> cardDatas) {
            super.setData(cardDatas);
            if (cardDatas != null) {
                data.clear();
                if (cardDatas != null && !cardDatas.isEmpty()) {
                    data.addAll(cardDatas);
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Only shows the holder; it never hides it.
         */
        public void showIfHasData() {
            if (!data.isEmpty()) setVisibility(View.VISIBLE);
        }

        public int getSize() {
            if (data != null) return data.size();
            else return 0;
        }
    }

    /**
     * Section holding a grand-prize grid and a muse-prize grid, with the muse grid revealed by a
     * see-more link.
     */
    public static class MuselyWorks2020ContestWinnersSections extends BasicViewHolder<Object> {

        public MuselyWorks2020ContestWinnersSections(Context context) {
            super(context, R.layout.layout_face_rx_musely_works_2020_contest_winners_section);
        }

        public MuselyWorks2020ContestWinnersSections(View v) {
            super(v);
        }

        public TextView titleView;
        public View grandPrizeLayout;
        public MuselyWorks2020ContestWinners grandVH;
        public View musePrizeLayout;
        public MuselyWorks2020ContestWinners museVH;
        public TextView seeMoreView;

        public RecyclerView recyclerView1;
        public RecyclerView recyclerView2;

        @Override
        public void initView(View convertView) {
            titleView = findViewById(R.id.title);

            grandPrizeLayout = findViewById(R.id.grand_prize);
            recyclerView1 = findViewById(R.id.recycler);
            grandVH = new MuselyWorks2020ContestWinners(recyclerView1);
            seeMoreView = findViewById(R.id.more);
            // Underlines the see-more link through its paint.
            seeMoreView.getPaint().setUnderlineText(true);
            musePrizeLayout = findViewById(R.id.muse_prize);
            recyclerView2 = findViewById(R.id.recycler_2);
            museVH = new MuselyWorks2020ContestWinners(recyclerView2);

            // One-way reveal: the link hides itself and shows the muse layout, and nothing here
            // reverses it.
            seeMoreView.setOnClickListener((v) -> {
                seeMoreView.setVisibility(View.GONE);
                musePrizeLayout.setVisibility(View.VISIBLE);
            });
        }

        /**
         * The grand layout copies the grid's visibility, so an empty list hides the whole grand
         * block, while a null list keeps whatever visibility it had.
         */
        public void setGrandWinners(List<CardData> cardData) {
            grandVH.setData(cardData);
            grandPrizeLayout.setVisibility(grandVH.itemView.getVisibility());
            updateVisibility();
        }

        /**
         * Makes the see-more link visible on every call without changing the muse layout's
         * visibility.
         */
        public void setMuseWinners(List<CardData> cardData) {
            museVH.setData(cardData);
            seeMoreView.setVisibility(View.VISIBLE);
            updateVisibility();
        }

        /**
         * The section is shown while either grid holds at least one card and hidden when both are
         * empty.
         */
        public void updateVisibility() {
            if (grandVH.getSize() > 0 || museVH.getSize() > 0) setVisibility(View.VISIBLE);
            else setVisibility(View.GONE);
        }
    }
}
