/*
 * Builds a full-width check-up section made of a calendar, banners, a continue-visit header, an
 * upkeep section, and links to history, how-to, reminders and FAQ. Data arrives through
 * setWrapperData, which unpacks an ItemData wrapper in order: bought prescription types from
 * data1, dashboard data from data2, the period summary from data. It then calls setData. setData
 * drives the calendar's visibility, shows the guide as its inverse, reapplies the dashboard data
 * and reloads the banners. On the first bind to a Fragment it also subscribes to a shared view
 * model's dashboard LiveData, so later emissions update the sections. The click handlers read
 * mData, boughtRxTypes and dashboardData to decide whether history opens one journey directly or a
 * selection page.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.ItemData;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardData;
import com.syvemex.truspertips.api.netbean.journey.JourneyDashboardItemData;
import com.syvemex.truspertips.api.netbean.journey.JourneyPeriodSummaryData;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.RemindersFragment;
import com.syvemex.truspertips.fragment.enurse.ENurseSelectionTabFragment;
import com.syvemex.truspertips.fragment.enurse.JourneyListSelectionFragment;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;
import com.syvemex.truspertips.vh.TopContinueVisitViewHolder;
import com.syvemex.truspertips.vm.JourneyDashboardDataViewModel;
import com.syvemex.truspertips.vm.SingleViewModelProviders;
import com.syvemex.truspertips.widget.custom.CustomCalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ENurse2CheckUpVHD extends SimpleVHDelegate {
    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        // The holder inflates its own layout from the parent's context rather than going through a
        // layout id on the delegate.
        return new ENurse2CheckUpCalendarViewHolder(parent.getContext());
    }

    public static class ENurse2CheckUpCalendarViewHolder extends BasicViewHolder<JourneyPeriodSummaryData> {
        public CustomCalendarView calendarView;
        public BannersVHD.BannersViewHolder bannersViewHolder;
        public View journeyHistoryView, howToUseView, remindersView, sectionsLayout, eNurseGuideLayout;
        public TextView faqView;
        @Deprecated
        public TextView resetView;
        public LinearLayout prescriptionContainer;
        public MuselyUpKeepVHD.MuselyUpKeepViewHolder muselyUpKeepViewHolder;
        public TopContinueVisitViewHolder topLayoutViewHolder;

        protected Observer<JourneyDashboardData> dashboardDataObserver;
        protected JourneyDashboardData dashboardData;
        protected ItemData itemData;
        /**
         * Starts as an empty list, so it stays non-null unless a caller passes null to the setter
         * or the wrapper.
         */
        protected List<String> boughtRxTypes = new ArrayList<>();
        public ENurse2CheckUpCalendarViewHolder(Context context) {
            super(context, R.layout.layout_enurse_2_tab_check_up_section);
        }

        public void setBoughtRxTypes(List<String> boughtRxTypes) {
            this.boughtRxTypes = boughtRxTypes;
        }

        public void setDashboardData(JourneyDashboardData data) {
            this.dashboardData = data;
            // sectionsLayout is null before initView, and mData is null before setData. The data
            // is still stored, so setData applies it later through its own call to this method.
            if (data != null && sectionsLayout != null && mData != null) {
                sectionsLayout.setVisibility(data.hasAnyEnrolled() ? View.VISIBLE : View.GONE);
            }
        }

        public void setMustBuyBeforeCheckUp(boolean b) {
            // Needs calendarView, which initView assigns; the change takes effect for journey
            // filtering the next time the history link is tapped.
            calendarView.setMustBuyBeforeCheckUp(b);
        }

        @Override
        public void initView(View itemView) {
            fixFullWidth();

            bannersViewHolder = new BannersVHD.BannersViewHolder(findViewById(R.id.announcement));
            bannersViewHolder.eventName = "CLICK_MAIN_FEED_BANNER";
            topLayoutViewHolder = TopContinueVisitViewHolder.createViewHolder(TopContinueVisitViewHolder.class, findViewById(R.id.top_layout));
            // createViewHolder can return null, so the header is set up only when it exists.
            if (topLayoutViewHolder != null) {
                topLayoutViewHolder.setFromText("eNurse tab");
                topLayoutViewHolder.bindContext(getContext());
            }
            calendarView = findViewById(R.id.calendar);
            sectionsLayout = findViewById(R.id.sections);
            eNurseGuideLayout = findViewById(R.id.enurse_guide_layout);
            journeyHistoryView = findViewById(R.id.history);
            howToUseView = findViewById(R.id.how_to);
            remindersView = findViewById(R.id.reminders);
            faqView = findViewById(R.id.faq);
            resetView = findViewById(R.id.reset);
            resetView.getPaint().setUnderlineText(true);
            resetView.setVisibility(View.GONE);
            prescriptionContainer = findViewById(R.id.prescription_layout);
            muselyUpKeepViewHolder = new MuselyUpKeepVHD.MuselyUpKeepViewHolder(findViewById(R.id.upkeep_section));
            muselyUpKeepViewHolder.setFromText("eNurse tab");

            // Only when debug tools are enabled do these three views get extra debug actions,
            // labeled by the last argument. They open the guide popup or the older eNurse and
            // reminder pages.
            if (DebugTools.shouldShowDebugTool()) {
                DebugTools.setViewDebug(journeyHistoryView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calendarView.showGuidePopup(false);
                    }
                }, "Show Guide popup");

                DebugTools.setViewDebug(howToUseView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                                ENurseSelectionTabFragment.class, null, 0);
                    }
                }, "old eNurse page");

                DebugTools.setViewDebug(remindersView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                                RemindersFragment.class, null, 0);
                    }
                }, "old all reminders");
            }

            journeyHistoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a period summary has been bound.
                    if (mData != null) {
                        HashMap<String, Object> analytics1 = new HashMap<>();
                        GlobalAnalytics.getInstance().log("CLICKED_JOURNEY", analytics1);

                        // a single bought journey opens its history directly
                        int journeyId = getOnlyOneJourneyId();
                        // getOnlyOneJourneyId returns 0 for none or several. For example, ids [12]
                        // open history for 12, while [12, 15] or [] open the selection page with
                        // target "photo".
                        if (journeyId > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt(Constants.INTENT_JOURNEY_ID, journeyId);
                            bundle.putString("from", "eNurse");
                            IntentManager.Page.go2ENurseHistory(getContext(), journeyId, "", bundle);
                        } else {
                            go2JourneySelectionPage("photo", null);
                        }
                    }
                }
            });
            howToUseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mData != null) {
                        GlobalAnalytics.getInstance()
                                .log("CLICKED_HOW_TO_USE");

                        go2JourneySelectionPage("howTo", null);
                    }
                }
            });
            // Unlike history and how-to, the reminder and FAQ links work even before any data is
            // bound.
            remindersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> analytics1 = new HashMap<>();
                    GlobalAnalytics.getInstance().log("CLICKED_REMINDER", analytics1);

                    go2JourneySelectionPage("reminder", null);
                }
            });
            faqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> analytics1 = new HashMap<>();
                    GlobalAnalytics.getInstance().log("CLICKED_FAQ", analytics1);

                    TrusperUtils.go2Support(getContext());
                }
            });
        }

        protected void initBanner() {
            List<BannersVHD.BannerData> bannerDataList = BannersVHD.BannerData.convertFromJSONStr(
                    AppConfigHelper.getMainFeedAnnouncement());
            // Banners from the main-feed announcement config are merged with the common
            // announcements, both parsed from app-config JSON strings.
            bannerDataList = BannersVHD.BannerData.mergeList(bannerDataList,
                    BannersVHD.BannerData.convertFromJSONStr(AppConfigHelper.getCommonAnnouncement()));
            bannersViewHolder.setData(bannerDataList);
        }

        @Override
        public void setWrapperData(Object itemData, int index) {
            if (itemData instanceof ItemData) {
                this.itemData = (ItemData) itemData;
                if (this.itemData.data1 instanceof List) {
                    // The generic cast is unchecked. Any exception from it or from the calendar
                    // update is swallowed, and binding continues with the earlier types.
                    try {
                        boughtRxTypes = (List<String>) this.itemData.data1;
                        calendarView.setBoughtRxTypes(boughtRxTypes);
                    } catch (Exception e) {
                    }
                }

                // A dashboard object in the wrapper replaces the stored one. If data2 is absent,
                // the previous value, which may have come from LiveData, is kept.
                if (this.itemData.data2 instanceof JourneyDashboardData) {
                    this.dashboardData = (JourneyDashboardData) this.itemData.data2;
                    setDashboardData(dashboardData);
                }
                // Without a period summary, setData(null) hides the calendar and shows the guide.
                if (this.itemData.data instanceof JourneyPeriodSummaryData) {
                    setData((JourneyPeriodSummaryData) this.itemData.data, index);
                } else {
                    setData(null);
                }
            } else if (itemData instanceof JourneyPeriodSummaryData) {
                setData((JourneyPeriodSummaryData) itemData, index);
            } else {
                // Any other item type is left to the base class.
                super.setWrapperData(itemData, index);
            }
        }

        /**
         * Rebinds from the stored state: it reruns the wrapper unpacking when a wrapper was given,
         * otherwise it reapplies the current mData. This lets changed bought types or dashboard
         * data reach the views.
         */
        public void update() {
            if (itemData != null) {
                setWrapperData(itemData, getIndex());
            } else {
                setData(getData());
            }
        }

        @Override
        public void setData(JourneyPeriodSummaryData data) {
            super.setData(data);
            if (data != null) {
                calendarView.setData(data);
                // The calendar is shown only when the summary reports a present journey.
                if (!data.hasPresentJourney()) {
                    calendarView.setVisibility(View.GONE);
                } else {
                    calendarView.setVisibility(View.VISIBLE);
                }
            } else {
                calendarView.setVisibility(View.GONE);
            }
            // The guide is the exact inverse of the calendar, so it also shows when the data is
            // null.
            eNurseGuideLayout.setVisibility(calendarView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

            // mData is set by now, so stored dashboard data that was skipped earlier can now
            // toggle the sections.
            setDashboardData(dashboardData);

            initBanner();

            // Registered at most once per holder: once the observer exists, later binds, even to a
            // different Fragment, add no new subscription. Observing with the Fragment ties
            // delivery to its lifecycle.
            if (obj instanceof Fragment && dashboardDataObserver == null) {
                dashboardDataObserver = new Observer<JourneyDashboardData>() {
                    @Override
                    public void onChanged(JourneyDashboardData data) {
                        if (data != null) {
                            // This applies the value just emitted.
                            setDashboardData(data);
                        }
                    }
                };
                SingleViewModelProviders.ofViewModel(JourneyDashboardDataViewModel.class).getLiveData().observe((Fragment) obj, dashboardDataObserver);
            }
        }

        /**
         * Returns the single id only when exactly one bought journey remains. With no data, a null
         * list or any other count, it returns 0.
         */
        protected int getOnlyOneJourneyId() {
            if (mData != null) {
                List<Integer> journeyIds = getBoughtJourneyIds();
                if (journeyIds != null && journeyIds.size() == 1) {
                    return journeyIds.get(0);
                }
            }
            return 0;
        }

        protected List<Integer> getBoughtJourneyIds() {
            if (mData == null) {
                return null;
            }
            List<Integer> journeyIds = mData.getJourneyIds();
            if (journeyIds == null || journeyIds.isEmpty()) {
                return journeyIds;
            }
            // Filtering applies only when the calendar requires buying before a check-up and both
            // the bought types and dashboard data are present. Otherwise every journey id from the
            // summary is returned, unfiltered.
            if (!calendarView.isMustBuyBeforeCheckUp() || boughtRxTypes == null || dashboardData == null) {
                return journeyIds;
            }

            List<JourneyDashboardItemData> dataList = dashboardData.getDashboardItemDataList();
            if (dataList == null || dataList.isEmpty()) {
                return journeyIds;
            }

            // Example: journey ids [3, 7], dashboard items (3, A), (7, B), (9, A), bought types
            // [A] gives [3]. The result can be empty. Repeated dashboard items add repeated ids,
            // which makes the count differ from one.
            List<Integer> boughtJourneyIds = new ArrayList<>();
            for (JourneyDashboardItemData journeyDashboardItemData : dataList) {
                int journeyId = journeyDashboardItemData.getId();
                String rxType = journeyDashboardItemData.getRxType();
                if (boughtRxTypes.contains(rxType) && journeyIds.contains(journeyId)) {
                    boughtJourneyIds.add(journeyId);
                }
            }
            return boughtJourneyIds;
        }

        protected void go2JourneySelectionPage(String type, Bundle data) {
            // A null bundle is replaced. A caller's bundle is changed in place by the added
            // "target" key.
            if (data == null) {
                data = new Bundle();
            }
            data.putString("target", type);
            IntentManager.CommonFragment.launchFragmentIntent(getContext(),
                    JourneyListSelectionFragment.class, data, 0);
        }
    }

}
