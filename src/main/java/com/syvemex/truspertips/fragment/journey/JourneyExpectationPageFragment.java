/*
 * Shows one step of a journey flow. The step arrives in the fragment arguments; an expectation
 * card is built from it and appended to the content layout, and if the step names a tip of the
 * day, that tip is fetched and appended below the card. Leaving the page goes through a shared
 * LiveData keyed by "cancel_" plus journeyId: initData resets the value to false and observes it,
 * and a back press posts true, so any page observing the same key, this one included, finishes.
 * The Next button finishes only this page.
 */
package com.syvemex.truspertips.fragment.journey;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.syvemex.truspertips.adpater.delegate.vhd.ENurseJourneyExpectationVHD;
import com.syvemex.truspertips.adpater.delegate.vhd.RxTipsOfTheDayVHD;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.vm.UpdateListViewModel;
import com.syvemex.truspertips.widget.TitleBarViewHolder;

import java.util.List;

public class JourneyExpectationPageFragment extends JourneyPageFragment  {
    protected ENurseJourneyExpectationVHD.ExpectationViewHolder expectVH;
    protected RxTipsOfTheDayVHD.RxTipsOfTheDayViewHolder tipsOfTheDayViewHolder;

    @Override
    protected void initView() {
        super.initView();
        topLabel.setVisibility(View.GONE);
        bottomButton.setText("Next");
        int padding = TrusperUtils.dip2px(getActivity(), 20);
        contentLayout.setPadding(padding, padding, padding, padding);
        // The tips holder is created here but is added to contentLayout only after a successful
        // fetch.
        tipsOfTheDayViewHolder = new RxTipsOfTheDayVHD.RxTipsOfTheDayViewHolder(getContext());
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        if (args != null) {
            // A null or missing argument leaves the inherited stepData unchanged.
            JourneyStepData stepData = (JourneyStepData) args.getSerializable("stepData");
            if (stepData != null) {
                this.stepData = stepData;
            }

            String title = args.getString(Constants.INTENT_TITLE_TEXT);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }



        if (stepData != null) {
            expectVH = new ENurseJourneyExpectationVHD.ExpectationViewHolder(getContext());
            expectVH.setData(stepData);
            contentLayout.addView(expectVH.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bottomButton.setText("Next");
            // An id of zero or less means the step has no tip, so no request is made.
            long id = stepData.getTipOfTheDay();
            if (id > 0) {
                getTipsOfTheDay(String.valueOf(id));
            }
        }
        TitleBarViewHolder titleBarViewHolder = getTitleBar();
        if (titleBarViewHolder != null) {
            titleBarViewHolder.back.setOnClickListener(v -> onBackPressed());
        }

        // The value is reset to false before observing, because LiveData hands its current value
        // to a new observer and a true left from an earlier cancel would close this page at once.
        MutableLiveData<Boolean> liveData = SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("cancel_" + journeyId);
        liveData.setValue(false);

        liveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    finishInstantly();
                }
            }
        });
    }

    @Override
    protected void setEvent() {
        super.setEvent();

        // Next closes only this page and does not post the cancel flag, so other pages on the same
        // key stay open.
        bottomButton.setOnClickListener(v -> {
            finishInstantly();
        });
    }

    protected void getTipsOfTheDay(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            // The progress indicator shown here is dismissed in onFinish.
            TrusperUtils.showEmptyProgress(getContext());

            ApiFactory.getTeapotApi(TipsApiService.class).getTipsByIds(ids).enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                @Override
                public void onSucceed(HttpResponseResult responseResult, Object response) {
                    super.onSucceed(responseResult, response);
                    List list;
                    // Responses that are not a List are ignored and nothing is added.
                    if (response instanceof List) {
                        list = (List) response;

                        tipsOfTheDayViewHolder.setData(list);
                        ViewParent parent = tipsOfTheDayViewHolder.itemView.getParent();
                        // The view is moved only when it is not already in contentLayout, so
                        // repeated fetches do not add it twice. It is first removed from any other
                        // parent, because a View can have only one parent.
                        if (parent != contentLayout) {
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(tipsOfTheDayViewHolder.itemView);
                            }

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.topMargin = TrusperUtils.dip2px(getContext(), 20);
                            params.bottomMargin = TrusperUtils.dip2px(getContext(), 40);

                            contentLayout.addView(tipsOfTheDayViewHolder.itemView,  params);
                        }
                    }
                }

                @Override
                public void onFinish(HttpResponseResult responseResult, Object response) {

                    TrusperUtils.dismissProgress();
                    super.onFinish(responseResult, response);
                }

            });
        }

    }

    @Override
    protected void quitENurseCheckupProgress() {
        // postValue delivers true to observers on the main thread, which closes every page
        // observing this journey's cancel key.
        SingleViewModelProviders.ofViewModel(UpdateListViewModel.class).getLiveData("cancel_" + journeyId).postValue(true);
    }

    @Override
    public boolean onBackPressed() {
        quitENurseCheckupProgress();
        finishInstantly();
        return super.onBackPressed();
    }
}
