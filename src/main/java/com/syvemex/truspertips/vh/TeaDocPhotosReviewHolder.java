/*
 * Shows a visit's photos as a row of equally sized thumbnails with labels, and opens a picture
 * browser when one is tapped. setData rebuilds the row from a list of asset data. It creates one
 * inner TeaDocPhotoReviewHolder per item and collects the image URLs in photoUrls, which every tap
 * handler reads to pass the full list and the tapped index. setVisitData fills the row from a
 * visit. For a private-cream visit it hides the photos behind a show button, and tapping that
 * button reveals them.
 */
package com.syvemex.truspertips.vh;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.adpater.BasicViewHolder;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetData;
import com.syvemex.truspertips.model.teadoc.TeaDocAssetDataList;
import com.syvemex.truspertips.model.teadoc.TeaDocFileInfo;
import com.syvemex.truspertips.model.teadoc.TeaDocVisitData;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 医生看到的照片
 */
public class TeaDocPhotosReviewHolder extends BasicViewHolder<List<TeaDocAssetData>> {
    public TextView showButton;
    public View photosContainer;
    public LinearLayout contentLayout;
    /**
     * Holds the holders created by the last setData and is rebuilt on each call.
     */
    protected List<TeaDocPhotoReviewHolder> vhs = new ArrayList<>();

    public TeaDocPhotosReviewHolder(Context context) {
        super(context, R.layout.layout_tea_doc_photos_review);
    }

    public TeaDocPhotosReviewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView(View view) {
        showButton = findViewById(R.id.show);
        photosContainer = findViewById(R.id.photos_container);
        contentLayout = findViewById(R.id.photos);
        // The reveal works one way only; nothing in this holder puts the button back except
        // setVisitData.
        showButton.setOnClickListener(v -> {
            showButton.setVisibility(View.GONE);
            photosContainer.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void setData(List<TeaDocAssetData> data) {
        super.setData(data);
        // Views, holders and URLs are cleared together, so repeated calls replace the row instead
        // of appending to it.
        contentLayout.removeAllViews();
        vhs.clear();
        photoUrls.clear();
        // Three thumbnails share the screen width minus 60dp of margins. On a 1080px screen where
        // 60dp is 180px, each is (1080 - 180) / 3 = 300px square.
        int width =(getContext().getResources().getDisplayMetrics().widthPixels - TrusperUtils.dip2px(getContext(),60))/3;
        if (null != data && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                TeaDocAssetData assetData = data.get(i);
                TeaDocPhotoReviewHolder imageHolder = new TeaDocPhotoReviewHolder(getContext());
                vhs.add(imageHolder);
                imageHolder.setData(assetData,i);
                imageHolder.setImageSize(width,width);
                // An item without asset data or file info keeps an empty URL. It gets no tap
                // handler and adds nothing to photoUrls, so positions in photoUrls can differ from
                // positions in data.
                String url = "";
                if (null != assetData) {
                    TeaDocFileInfo fileInfo = assetData.getFi();
                    if (null != fileInfo) {
                        url = TrusperUtils.getTeaDocImageUrl(fileInfo.getI());
                        photoUrls.add(url);
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    String finalUrl = url;
                    imageHolder.imageView.setOnClickListener(v->{
                        Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
                        // photoUrls is read at tap time, so the browser gets every URL collected
                        // by the latest setData.
                        intent.putExtra("images",photoUrls.toArray(new String[]{}));
                        // indexOf returns the first match, so a URL that appears twice opens at
                        // its first copy.
                        intent.putExtra("position",photoUrls.indexOf(finalUrl));
                        getContext().startActivity(intent);
                    });
                }
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.weight = 1;
                // Every thumbnail except the last gets a 10dp right gap.
                if (i < data.size() - 1) {
                    linearLayoutParams.rightMargin = TrusperUtils.dip2px(getContext(),10);
                }
                contentLayout.addView(imageHolder.itemView,linearLayoutParams);
            }
        }
        // An empty or null list hides the holder. A list of null items still adds rows, so the
        // holder stays visible.
        setVisibility(contentLayout.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
    }
    public void setVisitData(TeaDocVisitData visitData){
        if(null != visitData){
            TeaDocAssetDataList assetDataList = visitData.getAsd();
            if(null != assetDataList){
                // A null visit or null asset list leaves the current content unchanged.
                setData(assetDataList.getList());
                // Collapsing happens after setData, which may have just made the holder visible.
                if(visitData.isPrivateCream()){
                    photosContainer.setVisibility(View.GONE);
                    showButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 照片
     */
    protected List<String> photoUrls = new ArrayList<>();

    /**
     * 一张照片
     */
    public class TeaDocPhotoReviewHolder extends BasicViewHolder<TeaDocAssetData> {
        public TextView label;
        public ImageView imageView;

        public TeaDocPhotoReviewHolder(Context context) {
            super(context, R.layout.layout_tea_doc_photo_review_item);
        }

        public TeaDocPhotoReviewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View view) {
            label = findViewById(R.id.label);
            imageView = findViewById(R.id.image);
        }

        @Override
        public void setData(TeaDocAssetData data) {
            super.setData(data);
            if (null != data) {
                label.setText(data.getD());
                TeaDocFileInfo fileInfo = data.getFi();
                if (null != fileInfo) {
                    int fileId = fileInfo.getI();
                    // The image and the browser URL are built from the same file id, so the
                    // thumbnail and the full view show the same picture.
                    TaImageLoader.load2(mContext,TrusperUtils.getTeaDocImageUrl(fileId),imageView);
                    DebugTools.bindViewDebugData(imageView, mData, String.valueOf(fileId));
                }
            }
        }

        /**
         * Edits the layout params the image already has from its inflated layout, and reapplies
         * them so the new size takes effect.
         */
        public void setImageSize(int width, int height) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }

}
