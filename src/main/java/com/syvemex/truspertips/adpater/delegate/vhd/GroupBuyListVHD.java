/*
 * Lists group buys: each row shows the product's image and name, the friend count, the creator and
 * a live timer toward the group buy's expiry. The delegate passes its obj to each holder it
 * creates when obj implements RefreshListener, and the holder's chronometer calls that listener
 * once the bound group buy has expired, so the owner can reload. A group buy that is already past
 * expiry, or whose status is neither OPEN nor SUCCEEDED, stops the timer and shows its status text
 * in a status color instead.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.model.marketplace.Product;
import com.syvemex.truspertips.model.marketplace.groupbuy.GroupBuy;
import com.syvemex.truspertips.utils.image.TaImageLoader;

public class GroupBuyListVHD extends SimpleVHDelegate {
    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_group_buy_list_item;
    }

    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        GroupBuyListItemViewHolder viewHolder =  new GroupBuyListItemViewHolder(getItemView(parent));
        // Only an obj that implements RefreshListener is wired in; otherwise holders get no
        // listener and an expiry reaches no one.
        if(obj instanceof RefreshListener){
            viewHolder.setRefreshListener((RefreshListener)obj);
        }
        return viewHolder;
    }

    public static class GroupBuyListItemViewHolder extends BasicViewHolder<GroupBuy> {

        protected ImageView imageView;
        protected TextView titleView;
        protected TextView friendsView;
        protected TextView createdByView;
        protected Chronometer timerView;

        protected RefreshListener refreshListener;

        public GroupBuyListItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View parentView) {
            imageView = (ImageView) findViewById(R.id.image);
            titleView = (TextView) findViewById(R.id.title);
            friendsView = (TextView) findViewById(R.id.friends);
            createdByView = (TextView) findViewById(R.id.created_by);
            timerView = (Chronometer) findViewById(R.id.time);
            // Attached once in initView; ticks come only while setData has the chronometer
            // running.
            timerView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                // This flag lives in this listener, so there is one per holder, and the shown code
                // never resets it, so a holder asks for at most one refresh.
                boolean refresh;

                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    GroupBuy groupBuy = mData;
                    // ask for a refresh once, as soon as the group buy has expired
                    if(!refresh && groupBuy != null){
                        long expireDate = groupBuy.getExpireDate();
                         // An expiry of zero or less counts as no expiry and never triggers a
                         // refresh.
                         if(expireDate > 0 && expireDate <= System.currentTimeMillis()){
                             refresh = true;
                             if(refreshListener != null){
                                 refreshListener.onRefresh();
                             }
                         }
                    }
                }
            });
        }

        public void setRefreshListener(RefreshListener listener){
            this.refreshListener = listener;
        }

        @Override
        public void setData(GroupBuy groupBuy) {
            super.setData(groupBuy);
            if(groupBuy != null){
                Product product = groupBuy.getProduct();
                if(product != null){
                    titleView.setText(product.getName());
                    TaImageLoader.load(mContext,product.getImg(),imageView);
                }
                int friendsCount = groupBuy.getFriendsCount();
                if(friendsCount > 0){
                    // 1 gives "1 Friend" and 3 gives "3 Friends".
                    friendsView.setText(String.format("%d Friend%s",friendsCount,friendsCount > 1 ? "s" : ""));
                    friendsView.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE, so the row layout keeps the same spacing with no
                    // friends.
                    friendsView.setVisibility(View.INVISIBLE);
                }
                createdByView.setText("Created by "+groupBuy.getCreatorName());

                String status = groupBuy.getStatus();
                String statusStr = groupBuy.getStatusStr();
                long expireDate = groupBuy.getExpireDate();
                boolean open = "OPEN".equalsIgnoreCase(status);
                boolean success = "SUCCEEDED".equalsIgnoreCase(status);
                // The timer runs only for an expiry still in the future on an OPEN or SUCCEEDED
                // group buy, with status compared case-insensitively.
                if(expireDate > System.currentTimeMillis() && (open || success)){
                    // convert the wall-clock expiry into the elapsedRealtime base the chronometer uses
                    long expireMs = expireDate - (System.currentTimeMillis() - SystemClock.elapsedRealtime());
                    timerView.setBase(expireMs);
                    timerView.start();

                    timerView.setTextColor(mContext.getResources().getColor(R.color.musely_green));
                }else{
                    timerView.stop();
                    // Stopping first keeps a running chronometer from overwriting the status text.
                    timerView.setText(statusStr);
                    if("EXPIRED".equalsIgnoreCase(status)){
                        timerView.setTextColor(mContext.getResources().getColor(R.color.red));
                    }else{
                        timerView.setTextColor(mContext.getResources().getColor(R.color.black));
                    }
                }
            }
        }
    }

    /**
     * Called from a holder's chronometer tick once the bound group buy's expiry has passed.
     */
    public interface RefreshListener{
        void onRefresh();
    }
}
