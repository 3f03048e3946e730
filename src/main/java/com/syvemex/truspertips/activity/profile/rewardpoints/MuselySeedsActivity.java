/*
 * Shows a combined, newest-first history of reward events and seed pending records in one
 * pull-to-refresh list. Each refresh or load-more sends up to two paged requests through
 * RewardService, one per source. Each response's onFinish records in allDatabackFlag that its
 * source has reported, and in noMoreFlag whether its page came back short, then calls merge. merge
 * goes on only once both sources have reported; it wraps both pages as RewardHistory rows, appends
 * them to the shared datas list, re-sorts it and updates the adapter. The adapter picks one of two
 * row layouts by which field of a row is set.
 */
package com.syvemex.truspertips.activity.profile.rewardpoints;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.profile.RewardEventData;
import com.syvemex.truspertips.api.netbean.profile.SeedPendingHistory;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.profile.RewardService;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.TypefaceFactory;
import com.syvemex.truspertips.widget.recycler.PullLoadMoreRecyclerView;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MuselySeedsActivity extends BasicActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {
	
	private RewardActivitiesAdapter	adapter;
	
    /**
     * Page size sent to both requests; a page shorter than this marks its source as having no more
     * data.
     */
    private static final int PageSize = 10;
    
    private ImageButton comment_title_left;
    private ImageButton comment_title_right;
    private TextView comment_title_text;
    
    private PullLoadMoreRecyclerView recyclerView;
	private TextView growSeedsView;
	
	/**
	 * Rows backing the adapter; the adapter is built on this same list, so it is only changed in
	 * place (cleared, appended, sorted), never reassigned.
	 */
	private List<RewardHistory> datas = new ArrayList<RewardHistory>();
	/**
	 * Paging cursor for reward events: the event time of the last event merge kept, sent as "a";
	 * zero means the first page.
	 */
	private long lastItemEventTime = 0;
	/**
	 * Seed pending page counter; zero means the first page, and it moves forward by one for each
	 * seed response that delivers a list.
	 */
	private int seedPendingPage = 0;
	
	private Handler mHandler = new Handler();
	
	/**
	 * Per-source arrival flags, index 0 for reward events and index 1 for seed pending history;
	 * merge proceeds only when allFit sees the value 3.
	 */
	private int allDatabackFlag = 0;
	/**
	 * Per-source exhaustion flags with the same indexes, set when a page returns fewer than
	 * PageSize items; both set turns load-more off.
	 */
	private int noMoreFlag = 0;
	/**
	 * Latest page of reward events, replaced by each list response and cleared before every
	 * request round.
	 */
	private List<RewardEventData> rewardEvents = new ArrayList<RewardEventData>();
	private List<SeedPendingHistory> seedHistories = new ArrayList<SeedPendingHistory>();
	
	/**
	 * Renders RewardHistory rows, choosing the seed pending layout and holder when a row carries a
	 * SeedPendingHistory and the reward event layout otherwise; getAdvanceViewType, createItemView
	 * and onCreateBasicViewHolder must agree on the two type values.
	 */
	private static class RewardActivitiesAdapter extends BasicAdvancedAdapter<RewardHistory> {
		
		private static int VIEW_TYPE_SEED_PENDING_HISTORY	= 1;
		private static int VIEW_TYPE_REWARD_HISTORY 		= 0;
		
		static class SeedPendingHistoryViewHolder extends BasicViewHolder<RewardHistory> {
			
			TextView amountTv;
			
			TextView	dateTv;
			
			TextView messageTv;
			
			TextView redeemPrefix;

			TextView redeemDate;
			
			public SeedPendingHistoryViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void initView(View v) {
				this.amountTv = (TextView) v.findViewById(R.id.amount);
				this.dateTv = (TextView) v.findViewById(R.id.date);
				this.messageTv = (TextView) v.findViewById(R.id.message);
				this.redeemPrefix = (TextView) v.findViewById(R.id.redeem_message_prefix);
				this.redeemDate = (TextView) v.findViewById(R.id.redeem_message_date);
			}

			@Override
			public void setData(RewardHistory data) {
				if (data == null || data.seedPendingHistory == null)
					return;
				
				SeedPendingHistory seedPendingHistory = data.seedPendingHistory;
				
				int amount = seedPendingHistory.getAmount();
				// Positive amounts are green, zero and negative ones red; for example 1234 shows
				// as "1,234" in green, and -50 as "-50" in red.
				int desColorRes = (amount > 0) ? R.color.musely_green : R.color.red;
				this.amountTv.setTextColor(this.itemView.getContext().getResources().getColor(desColorRes));
				this.amountTv.setText(NumberFormat.getIntegerInstance(Locale.US).format(amount));
				this.dateTv.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(seedPendingHistory.getCreatedAt())));
				this.messageTv.setText(seedPendingHistory.getMessage());

				// The redeem line only applies to positive amounts, so it is hidden for zero and
				// negative ones.
				if (amount <= 0) {
					this.redeemPrefix.setVisibility(View.GONE);
					this.redeemDate.setVisibility(View.GONE);
				}
				else {
					this.redeemPrefix.setVisibility(View.VISIBLE);
					this.redeemDate.setVisibility(View.VISIBLE);
					
					long redeemableTime = seedPendingHistory.getRedeemableAt();
					// A non-positive redeemableAt shows a fixed string resource; otherwise the
					// line reads "after" followed by the formatted date.
					if (redeemableTime <= 0) {
						this.redeemDate.setText(R.string.redeem_message_30_days_after);
					}
					else
						this.redeemDate.setText("after " + new SimpleDateFormat("MM/dd/yyyy").format(new Date(redeemableTime)));
					
				}
			}
		}
		
		static class RewardEventDataViewHolder extends BasicViewHolder<RewardHistory> {
			
			TextView tvCost;
			TextView tvDate;
			TextView tvDesc;
			
			public RewardEventDataViewHolder(View itemView) {
				super(itemView);
			}

			@Override
			public void initView(View v) {
				this.tvCost = (TextView) v.findViewById(R.id.tvRewardHistoryCost);
				this.tvDate = (TextView) v.findViewById(R.id.tvRewardHistoryDate);
				this.tvDesc = (TextView) v.findViewById(R.id.tvRewardHistoryDesc);
			}

			@Override
			public void setData(RewardHistory data) {
				if (data == null || data.rewardEventData == null)
					return;
				
				RewardEventData rewardEventData = data.rewardEventData;
				
				int cost = rewardEventData.getPoints();
				// Same colour rule as for seed amounts: positive points green, zero or negative
				// red.
				int desColorRes = (cost > 0) ? R.color.musely_green : R.color.red;
				this.tvCost.setTextColor(this.itemView.getContext().getResources().getColor(desColorRes));
				this.tvCost.setText(NumberFormat.getIntegerInstance(Locale.US).format(cost));
				this.tvDate.setText(new SimpleDateFormat("MM/dd/yyyy").format(new Date(rewardEventData.getEventTime())));
				this.tvDesc.setText(rewardEventData.getDescribes());
			}
		}
		
		public RewardActivitiesAdapter(Context context, List<RewardHistory> dataList) {
			super(context, dataList);
		}

		@Override
		public int getAdvanceViewType(int position) {
			// A row made by the SeedPendingHistory constructor gets type 1; every other row,
			// including one made from a reward event, gets type 0.
			if ( getItemData(position).seedPendingHistory != null)
				return VIEW_TYPE_SEED_PENDING_HISTORY;
			else
				return VIEW_TYPE_REWARD_HISTORY;
		}

		@Override
		protected BasicViewHolder<RewardHistory> onCreateBasicViewHolder(View itemView, int viewType) {
			if ( viewType == VIEW_TYPE_SEED_PENDING_HISTORY )
				return new SeedPendingHistoryViewHolder(itemView);
			else
				return new RewardEventDataViewHolder(itemView);
			
		}

		@Override
		protected View createItemView(ViewGroup parent, int viewType) {
			return viewType == VIEW_TYPE_SEED_PENDING_HISTORY ?
					LayoutInflater.from(mContext).inflate(R.layout.item_seed_pending_history, parent, false) :
						LayoutInflater.from(mContext).inflate(R.layout.item_reward_history, parent, false);
		}
	}
	
	
	
	/**
	 * One list row wrapping either a reward event or a seed pending record; each constructor sets
	 * only one of the two fields, and the views, the click handler and the sorting tell the kind
	 * by which field is non-null.
	 */
	public static class RewardHistory implements Comparable<RewardHistory> {

		public RewardEventData rewardEventData;
		
		public SeedPendingHistory seedPendingHistory;
		
		public RewardHistory(RewardEventData rewardEventData) {
			super();
			this.rewardEventData = rewardEventData;
		}

		public RewardHistory(SeedPendingHistory seedPendingHistory) {
			super();
			this.seedPendingHistory = seedPendingHistory;
		}
		
		/**
		 * Inspects the argument, not this: it returns the event time for a reward event, the
		 * creation time for a seed record, and 0 for a null row or one with neither field.
		 */
		public long getTime(RewardHistory rewardHistory) {
			if (rewardHistory != null) {
				if (rewardHistory.rewardEventData != null)
					return rewardHistory.rewardEventData.getEventTime();

				if (rewardHistory.seedPendingHistory != null)
					return rewardHistory.seedPendingHistory.getCreatedAt();
			}
			
			return 0;
		}

		@Override
		public int compareTo(RewardHistory another) {
			// Only the sign of the time difference is returned, so rows order oldest first here,
			// and merge reverses it; for example, times 2000 and 1500 give 1.
			long i = this.getTime(this) - this.getTime(another);
			if (i > 0) {
				return 1;
			} else if (i < 0) {
				return -1;
			}
			return 0;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_musely_seeds);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		this.comment_title_left = (ImageButton) this.findViewById(R.id.comment_title_left);
		this.comment_title_right = (ImageButton) this.findViewById(R.id.comment_title_right);
		this.comment_title_text = (TextView) this.findViewById(R.id.comment_title_text);
		this.findViewById(R.id.title_bar).setBackgroundColor(this.getResources().getColor(R.color.musely_green));
		this.comment_title_text.setTextColor(this.getResources().getColor(R.color.white));
		this.comment_title_left.setImageResource(R.drawable.back_button_white);
		
		this.recyclerView = (PullLoadMoreRecyclerView) this.findViewById(R.id.recycler);
	    this.recyclerView.setColorSchemeResources(R.color.musely_green, R.color.red, R.color.orange, R.color.yellow);
	    this.recyclerView.getNoResultsView().setText("No Activity");
	    this.recyclerView.getNoResultsView().setTextColor(this.getResources().getColor(R.color.gray));
		// The adapter holds datas itself, which is why the rest of the class edits that list in
		// place.
		this.adapter = new RewardActivitiesAdapter(this.getContext(), this.datas);
		this.recyclerView.setLinearLayout();
		this.recyclerView.setAdapter(this.adapter);
		
		this.growSeedsView = (TextView) this.findViewById(R.id.grow_seeds);
	}

	@Override
	protected void initData() {
		this.comment_title_right.setVisibility(View.GONE);
		this.comment_title_text.setText(R.string.musely_history);
		
		String str = this.growSeedsView.getText().toString();
		// Passes the "Musely Coins" phrase, the white colour and a semi-bold content typeface to
		// TrusperUtils.highlightText for the text already in the layout.
		CharSequence content = TrusperUtils.highlightText(null, str, "Musely Coins", this.getResources().getColor(R.color.white),
				TypefaceFactory.get(this.getContext(), TypefaceFactory.Type.CONTENT, TypefaceFactory.Thickness.SEMI_BOLD));
		this.growSeedsView.setText(content);
		
		// 获取第一页数据
		this.onRefresh();
	}

	@Override
	protected void setEvent() {
		this.comment_title_left.setOnClickListener(this);
		this.recyclerView.setPullLoadMoreListener(this);
		
		this.adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Guards against click positions outside the current list, for example during a
				// refresh that has just cleared it.
				if (position < 0 || position >= MuselySeedsActivity.this.datas.size())
					return;
				
				RewardHistory rewardHistory = MuselySeedsActivity.this.datas.get(position);
				RewardEventData rewardEventData = rewardHistory.rewardEventData;
				
				// Only reward event rows navigate: a related message opens the tip view, otherwise
				// a related user opens that profile; seed rows and events with neither do nothing.
				if (rewardEventData == null)
					return;
				
				if (rewardEventData.getRelatedMessage() != null) {
					IntentManager.Tip.view(MuselySeedsActivity.this.getContext(), rewardEventData.getRelatedMessage(), 
							"", MuselySeedsActivity.this.getActivity(), null);
				} else if (rewardEventData.getRelatedUser() != null) {
					long userId = rewardEventData.getRelatedUser().getUserId();
					IntentManager.User.viewUserProfile(MuselySeedsActivity.this.getContext(), userId);
				}
			}
		});
	}


	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected Context getContext() {
		return this;
	}
	
	public void fetchRewardEventDatas() {
        // Requests one page of reward events with "n" as the page size and "o" as "d"; "a" carries
        // the cursor only after the first page.
        Map<String, String> params = new HashMap<String, String>();
        params.put("n", Integer.toString(PageSize));
        params.put("o", "d");
        if(lastItemEventTime > 0) {
            params.put("a", lastItemEventTime + "");
        }
        
        RewardService.getInstance().getRewardHistoryList(params, new BasicHttpResponseHandler(this.mHandler){
            
        	@Override
            public void onSucceed(HttpResponseResult result_, Object data) {
            	// A non-list payload leaves rewardEvents as it was cleared before the request.
            	if ( ! (data instanceof List<?>) )
            		return;
            	
                // The paging cursor is moved by merge, to the last event it shows.
                rewardEvents = (List<RewardEventData> )data;
            }

        	@Override
        	public void onFinish(HttpResponseResult result_, Object data) {
        		// When no list was stored, the size of zero sets the index 0 no-more flag; a page
        		// of 7 events with a page size of 10 sets it as well.
        		MuselySeedsActivity.this.noMoreFlag = TrusperUtils.setNumberFlag(
        				MuselySeedsActivity.this.noMoreFlag, 0, MuselySeedsActivity.this.rewardEvents.size() < PageSize);
        		// Marks reward events as reported, so that merge can tell whether the seed side
        		// has also finished.
        		MuselySeedsActivity.this.allDatabackFlag = TrusperUtils.setNumberFlag(MuselySeedsActivity.this.allDatabackFlag, 0, true);
				
				MuselySeedsActivity.this.merge();
        	}
        	
        });
    }
	
	private void merge() {
		// Whichever response finishes first returns here; the second one does the merge.
		if ( ! this.allFit(this.allDatabackFlag) )
			return;
		
		List<RewardHistory> rewardHistories = new ArrayList<MuselySeedsActivity.RewardHistory>();
		
		long max = 0;
		if (this.seedHistories.size() > 0) {
			// max is the creation time of the last seed record on this page and serves as a cutoff
			// for reward events.
			max = this.seedHistories.get(this.seedHistories.size() - 1).getCreatedAt();
			for (SeedPendingHistory history:this.seedHistories) {
				RewardHistory rewardHistory = new RewardHistory(history);
				rewardHistories.add(rewardHistory);
			}
		}
		
		boolean stopFilter = 
				(TrusperUtils.getNumberFlag(this.noMoreFlag, 0) == 1); // true: 忽略时间比较，直接加入
		
		for (RewardEventData eventData:this.rewardEvents) {
			// Events older than the cutoff are skipped unless reward events are already exhausted;
			// with cutoff 1000 and events at 1500, 1200 and 900, the first two are kept and the
			// cursor ends at 1200.
			if (eventData.getEventTime() < max && !stopFilter) {
				continue;
			} else {
				RewardHistory rewardHistory = new RewardHistory(eventData);
				rewardHistories.add(rewardHistory);
				this.lastItemEventTime = eventData.getEventTime();
			}
		}
		
		this.datas.addAll(rewardHistories);
		
		if (this.datas.size() > 0) {
			// Sorting the whole list, not only the new page, keeps rows newest first across both
			// sources; the comparator reverses compareTo.
			Collections.sort(this.datas, new Comparator<RewardHistory>() {

				@Override
				public int compare(RewardHistory lhs, RewardHistory rhs) {
					return rhs.compareTo(lhs);
				}
				
			});
		}

		this.adapter.notifyDataSetChanged();
		
		// Load-more stays enabled until both sources are exhausted.
		this.recyclerView.setHasMore(!allFit(MuselySeedsActivity.this.noMoreFlag));		

		if (this.datas.isEmpty()) {
	    	this.recyclerView.getNoResultsView().setVisibility(View.VISIBLE);
		} else {
			this.recyclerView.getNoResultsView().setVisibility(View.GONE);
		}

        // Ends the refresh or load-more indicator whether or not rows were added.
        this.recyclerView.setPullLoadMoreCompleted();
		
	}
	
	private void fetchSeedPendingHistory() {
        Map<String, String> map = new HashMap<String, String>();
        // Requests one page of seed pending records, with "size" set to PageSize.
        map.put("size", String.valueOf(PageSize));
        // The first page is requested without a "page" parameter; later pages use the counter that
        // each arriving seed page moves forward.
        if(this.seedPendingPage > 0) {
            map.put("page",String.valueOf(this.seedPendingPage));
        }
        
        RewardService.getInstance().getSeedPendingHistory(map, new BasicHttpResponseHandler(this.mHandler){
            
        	@Override
            public void onSucceed(HttpResponseResult result_, Object data) {
        		if ( ! (data instanceof List<?>) )
            		return;
        		
        		MuselySeedsActivity.this.seedHistories = (List<SeedPendingHistory>) data;
        		// The counter advances only when a list arrives.
        		seedPendingPage++;
            }

			@Override
			public void onFinish(HttpResponseResult result_, Object data) {
				MuselySeedsActivity.this.noMoreFlag = TrusperUtils.setNumberFlag(
        				MuselySeedsActivity.this.noMoreFlag, 1, MuselySeedsActivity.this.seedHistories.size() < PageSize);
        		MuselySeedsActivity.this.allDatabackFlag = TrusperUtils.setNumberFlag(MuselySeedsActivity.this.allDatabackFlag, 1, true);
        		
				MuselySeedsActivity.this.merge();
			}
        });
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_title_left)
			this.finish();
	}

	@Override
	public void onRefresh() {
		// Resets the list, both cursors, all flags and both page buffers, then starts both
		// requests; merge builds the first screen once both have finished.
		this.datas.clear();
		this.adapter.notifyDataSetChanged();
		this.lastItemEventTime = 0;
		this.seedPendingPage = 0;
		this.recyclerView.setRefreshing(true);
		
		this.noMoreFlag = 0; // 0000
		this.allDatabackFlag = 0; // 0000

		// Load-more is turned back on here, since merge may have turned it off after an earlier
		// round.
		this.recyclerView.setHasMore(true);
		
		this.seedHistories.clear();
		this.rewardEvents.clear();
		
		this.fetchRewardEventDatas();
		this.fetchSeedPendingHistory();
		
	}

	@Override
	public void onLoadMore() {
		this.allDatabackFlag = 0; // 0000
		// Both buffers are cleared, so a source that is not fetched adds nothing and merge does
		// not add the previous page again.
		this.seedHistories.clear();
		this.rewardEvents.clear();
		
		this.allDatabackFlag = 0; // 0000
		// An exhausted source has its arrival flag set at once instead of being fetched, so merge
		// waits only for the other source.
		if (TrusperUtils.getNumberFlag(this.noMoreFlag, 0) == 1) { // reward event
			this.allDatabackFlag = TrusperUtils.setNumberFlag(this.allDatabackFlag, 0, true);
		} else {
			this.fetchRewardEventDatas();
		}
		
		if (TrusperUtils.getNumberFlag(this.noMoreFlag, 1) == 1) { // seed pending history
			this.allDatabackFlag = TrusperUtils.setNumberFlag(this.allDatabackFlag, 1, true);
		} else {
			this.fetchSeedPendingHistory();
		}
		
	}

	// true when both flag bits (reward events and seed pending history) are set
	private boolean allFit(int number) {
		return number == 3;
	}
	
}
