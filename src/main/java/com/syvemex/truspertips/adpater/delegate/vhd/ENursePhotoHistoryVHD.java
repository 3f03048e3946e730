/*
 * Binds one journey step's photos and date into list rows, choosing the date the same way in both
 * holders: the photo action's time when that action exists, otherwise the completion time, and the
 * step start time if the result is zero or negative. The history holder, which the delegate
 * creates over its inflated layout, shows month and day beside a horizontal RecyclerView of cover
 * images sized from the screen width. Tapping an image opens the picture browser with every cover
 * URL and the tapped index. The section holder inflates its own layout and adds one child holder
 * per photo to a fixed-width LinearLayout.
 */
package com.syvemex.truspertips.adpater.delegate.vhd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicAdvancedAdapter;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.adpater.delegate.SimpleVHDelegate;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.journey.JourneyCompletedActionData;
import com.syvemex.truspertips.api.netbean.journey.JourneyStepProgressData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;
import com.syvemex.truspertips.widget.recycler.decoration.RecyclerViewItemDecoration;
import com.syvemex.truspertips.widget.recycler.exRecycler.AdvancedAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ENursePhotoHistoryVHD extends SimpleVHDelegate{
    @Override
    public BasicViewHolder createItemViewHolder(ViewGroup parent) {
        return new ENursePhotoHistoryViewHolder(getItemView(parent));
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.layout_enurse_photo_history_item;
    }
    /**
     * Row with a full date and up to a screen-third-sized thumbnail per photo; it inflates its own
     * layout from a Context instead of being handed a view.
     */
    public static class ENursePhotoSectionViewHolder extends BasicViewHolder<JourneyStepProgressData>{
        private LinearLayout imagesLayout;
        /**
         * Row width in pixels, set in initView and reused by setPhotos to size each thumbnail, so
         * initView must run before setPhotos.
         */
        private int width;
        private TextView dateView;
        public static class PhotoSectionItemViewHolder extends BasicViewHolder<String>{
            public ImageView imageView;
            public TextView captionView;
            public View mask,checkView;
            public PhotoSectionItemViewHolder(Context context) {
                super(context,R.layout.layout_enurse_photo_section_item);
            }

            @Override
            public void initView(View view) {
                // Stores the holder on its root view so code holding only the view can get back to
                // it.
                view.setTag(this);
                imageView = findViewById(R.id.image);
                mask = findViewById(R.id.mask);
                checkView = findViewById(R.id.check);
                captionView = findViewById(R.id.caption);
            }
            /**
             * Mask and check mark are always shown or hidden together.
             */
            public void setChecked(boolean isChecked){
                if(isChecked) {
                    mask.setVisibility(View.VISIBLE);
                    checkView.setVisibility(View.VISIBLE);
                } else {
                    mask.setVisibility(View.GONE);
                    checkView.setVisibility(View.GONE);
                }
            }

            @Override
            public void setData(String data) {
                super.setData(data);
                setImageUrl(data);
            }

            public void setImageUrl(String url){
                TaImageLoader.load2(mContext,url,imageView);
                // Keeps the URL on the image view under R.id.image_url so it can be read back from
                // the view alone.
                imageView.setTag(R.id.image_url,url);
            }

            public void setCaption(String caption){
                // A null or empty caption hides the caption view, so a reused holder does not keep
                // an old caption.
                if(!TextUtils.isEmpty(caption)){
                    captionView.setText(caption);
                    captionView.setVisibility(View.VISIBLE);
                } else {
                    captionView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Child holders in display order, rebuilt from scratch on every setPhotos call.
         */
        public List<PhotoSectionItemViewHolder> items = new ArrayList();
        protected SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        public ENursePhotoSectionViewHolder(Context context) {
            super(context,R.layout.layout_enurse_photo_section);
        }

        @Override
        public void initView(View view) {
            // Screen width minus dip2px(mContext,100); e.g. if that call gives 300 on a 1080-pixel
            // screen, the row is 780 pixels wide.
            width = mContext.getResources().getDisplayMetrics().widthPixels-TrusperUtils.dip2px(mContext,100);
            view.setLayoutParams(new LinearLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));
            imagesLayout = findViewById(R.id.images);
            dateView = findViewById(R.id.date);
        }

        @Override
        public void setData(JourneyStepProgressData data) {
            super.setData(data);
            if(data!=null){
                JourneyCompletedActionData actionData = data.getCompletedPhotoActionData();
                long time = data.getCompletedTime();
                // The action's time wins whenever the action exists, even if it is zero; that case
                // then falls through to the start time below.
                if(actionData!=null){
                    time = actionData.getTime();
                };
                if(time<=0){
                    time = data.getStepStartTime();
                };
                // format gets a long, which DateFormat accepts as a Number of milliseconds.
                dateView.setText(dateFormat.format(time));

            }
            // A null step still reaches setPhotos, which then clears the row.
            setPhotos(data != null ? data.getAllPhotos() : null);
        }

        public void setPhotos(List<MediaIdentifier> datas){
            // Views and holders are cleared before the empty check, so null or empty input leaves
            // an empty row, not the previous photos.
            imagesLayout.removeAllViews();
            items.clear();
            if(datas==null || datas==null || datas.isEmpty()) {
                return ;
            };
            int count = datas.size();
            MediaIdentifier i;
            String imageUrl;
            for(int idx=0;idx<count;idx++){
                i = datas.get(idx);
                // getCover(1) gives the URL used for the thumbnail; the history holder uses the
                // same argument.
                imageUrl = i.getCover(1);
                PhotoSectionItemViewHolder vh = new PhotoSectionItemViewHolder(mContext);
                items.add(vh);
                vh.setData(imageUrl,idx);
                vh.setCaption(i.getCaption());
                int margin = TrusperUtils.dip2px(mContext,10);
                // With width 780 and a 30-pixel margin, each square is 780/3 - 60 = 200 pixels.
                int imageWidth = width/3-margin*2;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth,imageWidth);
                // Only the last thumbnail gets no right margin, so no gap is left at the row's
                // end.
                if(idx<count-1){
                    lp.rightMargin = margin;
                }
                imagesLayout.addView(vh.itemView,lp);
            }
        }
    }
    /**
     * Row that the delegate creates: month and day labels beside a horizontally scrolling list of
     * photo covers.
     */
    public static class ENursePhotoHistoryViewHolder extends BasicViewHolder<JourneyStepProgressData>{
        protected RecyclerView recyclerView;
        protected TextView monthView,dayView;
        protected PhotoAdapter adapter;
        /**
         * Photo list handed to the adapter in initView; setPhotos refills this same list in place
         * and getImages reads it.
         */
        protected List<MediaIdentifier> data;
        /**
         * Each holder has its own formatters, using the default locale.
         */
        protected SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        protected SimpleDateFormat dayFormat = new SimpleDateFormat("d");
        /**
         * Adapter whose items are plain ImageViews built in code rather than inflated.
         */
        public static class PhotoAdapter extends BasicAdvancedAdapter<MediaIdentifier> {
            /**
             * Stays zero until setImageSize is called; holders created while it is zero fall back
             * to wrap-content width and match-parent height.
             */
            private int imageSize;
            public PhotoAdapter(Context context, List<MediaIdentifier> datas) {
                super(context, datas);
            }

            @Override
            protected View createItemView(ViewGroup parent, int viewType) {
                return new ImageView(mContext);
            }

            @Override
            protected BasicViewHolder<MediaIdentifier> onCreateBasicViewHolder(View itemView, int viewType) {
                return new BasicViewHolder<MediaIdentifier>(itemView) {
                    protected ImageView imageView;

                    @Override
                    public void initView(View view) {
                        imageView = (ImageView) view;
                        // Size is fixed when a holder is created, at a 3:4 width-to-height ratio;
                        // e.g. imageSize 420 gives 420 by 560.
                        imageView.setLayoutParams(new RecyclerView.LayoutParams(imageSize>0?imageSize:ViewGroup.LayoutParams.WRAP_CONTENT,imageSize>0?imageSize*4/3:ViewGroup.LayoutParams.MATCH_PARENT));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Placeholder shows until the loader fills the view and stays if the photo
                        // is null.
                        imageView.setImageResource(R.drawable.media_placeholder);
                    }

                    @Override
                    public void setData(MediaIdentifier data) {
                        super.setData(data);
                        if(data!=null) {
                            String imageUrl = data.getCover(1);
                            TaImageLoader.load2(mContext,imageUrl,imageView);
                        }
                    }
                };
            }

            public void setImageSize(int imageSize) {
                this.imageSize = imageSize;
            }
        }

        public ENursePhotoHistoryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            recyclerView = findViewById(R.id.recycler);
            monthView = findViewById(R.id.month);
            dayView = findViewById(R.id.day);
            // The same list object goes to the adapter, so setPhotos only has to change it and
            // notify.
            data = new ArrayList();
            adapter = new PhotoAdapter(mContext,data);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));
            recyclerView.setHasFixedSize(true);
            int spaceSize = TrusperUtils.dip2px(mContext,10);
            // Adds dip2px(mContext,10) to the right of each item as spacing.
            recyclerView.addItemDecoration(new RecyclerViewItemDecoration(new Rect(0,0,spaceSize,0)));
            recyclerView.setAdapter(adapter);
            // Two images fit across the screen after dip2px(mContext,80) is taken off; e.g. a
            // 1080-pixel screen with 240 taken off gives 840/2 = 420.
            int imageSize = (mContext.getResources().getDisplayMetrics().widthPixels-TrusperUtils.dip2px(mContext,80))/2;
            // Row height is one image height plus spacing; with the numbers above, 560 + 30 = 590.
            int totalHeight = imageSize*4/3+TrusperUtils.dip2px(mContext,10);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    totalHeight));
            // Called before any data arrives, so every image holder made afterwards gets the
            // computed size.
            adapter.setImageSize(imageSize);
            adapter.setOnItemClickLitener(new AdvancedAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int index) {
                    Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                    // The browser gets every cover URL and the index of the tapped item, so it can
                    // page through all photos.
                    intent.putExtra("images", getImages());// 存入图片资源
                    intent.putExtra("position", index);
                    mContext.startActivity(intent);
                }
            });
        }
        /**
         * Builds the URL array fresh on each call, in the same order as the adapter's items.
         */
        public String[] getImages(){
            List<String> imageList = new ArrayList();
            for(MediaIdentifier i:data){
                imageList.add(i.getCover(1));
            }
            return imageList.toArray(new String[0]);
        }

        @Override
        public void setData(JourneyStepProgressData data) {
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
                // setTime is called even when the time falls back to zero or less.
                setTime(time);
            }
            setPhotos(data != null ? data.getAllPhotos() : null);
        }

        public void setTime(long time){
            // Time is in milliseconds since the epoch.
            Date date = new Date(time);
            monthView.setText(monthFormat.format(date));
            dayView.setText(dayFormat.format(date));
        }

        public void setPhotos(List<MediaIdentifier> datas){
            // Null leaves the previous photos in place, unlike the section holder, which clears
            // its row.
            if(datas==null){
                return;
            };
            data.clear();
            data.addAll(datas);
            // The whole list is redrawn, since items are replaced rather than diffed.
            adapter.notifyDataSetChanged();
        }
    }
}
