/*
 * Shows a journey step's photos as a StackView of cards with a date label above them, using the
 * same time choice as the photo history row. Tapping the card on top opens the picture browser at
 * that photo. Tapping any other card advances the stack forward until that card is on top. The
 * holder's photo list is shared with the card adapter and with the click handler, so setPhotos
 * must refill it in place.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.StackView;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.ViewHolderBasic;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ENursePhotoStackVHD extends SimpleVHDelegate {
    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ENursePhotoStackViewHolder(getItemView(parent));
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_enurse_photo_stack_item;
    }
    public static class ENursePhotoStackViewHolder extends BasicViewHolder<JourneyStepProgressData>{
        /**
         * Card stack; its displayed-child index decides whether a tap opens the browser or
         * advances the stack.
         */
        protected StackView stackView;
        protected BasicAdapter<MediaIdentifier> adapter;
        protected List<MediaIdentifier> data;
        protected TextView dateView;
        protected View dateLayout;
        protected SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        public ENursePhotoStackViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            stackView = view.findViewById(R.id.stack);
            dateLayout = findViewById(R.id.date_layout);
            dateView = findViewById(R.id.date);
            // The same list backs the adapter and the click handler, so both see the photos from
            // the last setPhotos call.
            data = new ArrayList();
            adapter = new BasicAdapter<MediaIdentifier>(mContext,data) {
                @Override
                protected ViewHolderBasic createViewHolder(View itemView) {
                    return new ViewHolderBasic<MediaIdentifier>(itemView) {
                        ENursePhotoStackItemVHD.ENursePhotoStackItemViewHolder vh;
                        @Override
                        protected void initView(View view) {
                            super.initView(view);
                            // Binding is handed to the stack item holder built over the inflated
                            // card view.
                            vh = new ENursePhotoStackItemVHD.ENursePhotoStackItemViewHolder(view);
                            view.setOnClickListener(v->{
                                // Reduced modulo the list size below, with a negative remainder
                                // shifted up; e.g. with 4 photos, -1 becomes 3.
                                int currentShowPosition = stackView.getDisplayedChild();
                                // An empty list makes the tap do nothing and avoids dividing by
                                // zero.
                                if(data.size()>0) {
                                    int realShowPosition = currentShowPosition%data.size();
                                    if (realShowPosition < 0) {
                                        realShowPosition += data.size();
                                    }
                                    // The tapped card's adapter index.
                                    int position = getIndex();
                                    if (position == realShowPosition) {
                                        // 启动浏览图片
                                        List<String> imageList = new ArrayList();
                                        // The URL list is rebuilt on each tap from the current
                                        // photos.
                                        for(MediaIdentifier i:data){
                                            imageList.add(i.getCover(1));
                                        }
                                        String[] images = imageList.toArray(new String[0]);
                                        Intent intent = new Intent(ENursePhotoStackViewHolder.this.getContext(), MPPictuerBrowserActivity.class);
                                        intent.putExtra("images", images);// 存入图片资源
                                        intent.putExtra("position", position);
                                        mContext.startActivity(intent);
                                    } else {
                                        // 让stackview翻滚
                                        int clickCount = position - realShowPosition;
                                        clickCount += data.size();
                                        clickCount %= data.size();
                                        for (int idx = 0; idx < clickCount; idx++) {
                                            stackView.showNext();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void setData(MediaIdentifier data) {
                            // Null photos leave the card as last bound.
                            if(data!=null) {
                                vh.setData(data);
                            }
                        }
                    };
                }

                @Override
                protected View createItemView(ViewGroup parent, int viewType) {
                    // Cards are inflated with the parent's layout params but not attached; the
                    // StackView attaches them.
                    return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_enurse_journey_photo_stack_item,parent,false);
                }
            };
            stackView.setAdapter(adapter);

        }

        @Override
        public void setData(JourneyStepProgressData data) {
            // A null step skips the date but still reaches setPhotos, which ignores null.
            super.setData(data);
            if(data!=null){
                JourneyCompletedActionData actionData = data.getCompletedPhotoActionData();
                long time = data.getCompletedTime();
                if(actionData!=null){
                    time = actionData.getTime();
                };
                if(time<=0){
                    time = data.getStepStartTime();
                };
                setTime(time);
            }
            setPhotos(data != null ? data.getAllPhotos() : null);
        }

        public void setTime(long time){
            // A time of zero or less hides the date row with INVISIBLE, so it still takes its
            // space and the card does not shift.
            if(time>0) {
                dateView.setText(dateFormat.format(time));
                dateLayout.setVisibility(View.VISIBLE);
            } else {
                dateLayout.setVisibility(View.INVISIBLE);
            }
        }

        public void setPhotos(List<MediaIdentifier> datas){
            // Null keeps the previously shown cards.
            if(datas==null){
                return;
            };
            data.clear();
            data.addAll(datas);
            adapter.notifyDataSetChanged();
        }
    }
}
