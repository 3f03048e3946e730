/*
 * Shows a product's images and videos in a swipeable pager, with a row of indicator icons under
 * it. setData passes a list of AssetMediaData to bindData, which builds one page view per item up
 * front (an ImageView for an image, a WebView loading the url for a video) plus one indicator
 * each. The adapter only hands out these prebuilt views. The page-change listener and the window
 * attach and detach hooks pause and resume the WebViews as pages and the view come and go. Tapping
 * an image opens a picture browser that holds the images alone, indexed by the imagePosition that
 * getImagesPath assigns.
 */
package com.syvemex.truspertips.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetMediaViewPagerLayout extends BasicDataView<List<AssetMediaViewPagerLayout.AssetMediaData>> {

    protected ViewPager viewPager;
    protected LinearLayout indicatorLayout;
    /**
     * Both lists are parallel to mData: page and indicator i belong to item i.
     */
    protected ArrayList<View> assetViewList;
    protected ArrayList<ImageView> indicatorViewList;
    protected PagerAdapter pagerAdapter;
    private View videoLayout,shareLayout;
    ShareListener shareListener;
    public AssetMediaViewPagerLayout(Context context) {
        super(context, R.layout.asset_media_layout);
    }

    public AssetMediaViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRootView(R.layout.asset_media_layout);
    }

    @Override
    protected void initView() {
        // Starting with an empty list gives setData's comparison something to compare against on
        // the first call.
        mData = new ArrayList<>();
        assetViewList = new ArrayList<>();
        indicatorViewList = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
        videoLayout = findViewById(R.id.video_layout);
        shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product page's header sets no share listener, so there a tap does nothing.
                if (shareListener != null) {
                    shareListener.shareProduct();
                }
            }
        });
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the last page. An empty list would ask for page -1.
                viewPager.setCurrentItem(mData.size() -1);
            }
        });

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Returns the view built in bindData for this index instead of creating one.
                View view = assetViewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A WebView leaving the pager is paused and destroyed, not kept.
                View view = (View) object;
                if(view instanceof WebView){
                    WebView webView = (WebView)view;
                    webView.onPause();
                    webView.destroy();
                }
                container.removeView(view);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE marks every page as gone after notifyDataSetChanged, so the pager
                // removes all pages and instantiates them again from the rebuilt list.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The previously selected page, used to pause its video. It starts at 0 to match the
            // pager's first page.
            int lastPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The guard skips everything when there are no items.
                if (indicatorViewList.size() > 0) {
                    for (int i = 0; i < indicatorViewList.size(); i++) {
                        if (i == position) {
                            setIndicatorSelectState(i, true);
                        }else {
                            setIndicatorSelectState(i, false);
                        }
                    }
                    // The size check guards against a list rebuilt shorter since that page was
                    // selected.
                    if (lastPosition !=position && lastPosition < assetViewList.size()){
                        View view = assetViewList.get(lastPosition);
                        if(view instanceof WebView){
                            ((WebView)view).onPause();
                        }
                    }
                    View view = assetViewList.get(position);
                    if(view instanceof WebView){
                        ((WebView)view).onResume();
                    }
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void setIndicatorSelectState(final int position, boolean selected){
        AssetMediaData.TYPE type = getAssetMediaType(position);
        ImageView imageView = indicatorViewList.get(position);
        // Image and video items use different drawable pairs. An item of neither type leaves its
        // icon unchanged.
        if(type == AssetMediaData.TYPE.IMAGE){
            if (selected){
                imageView.setImageResource(R.drawable.indicator_dot_pink);
            }else {
                imageView.setImageResource(R.drawable.indicator_dot_gray);
            }
        }else if(type == AssetMediaData.TYPE.VIDEO){
            if (selected){
                imageView.setImageResource(R.drawable.indicator_video_red);
            }else {
                imageView.setImageResource(R.drawable.indicator_video_gray);
            }
        }
    }


    public AssetMediaViewPagerLayout.AssetMediaData getAssetMediaData(int position){
        // Returns null outside the list, which getAssetMediaType passes on as a null type.
        if(position >= 0 && position < mData.size()){
            return mData.get(position);
        }
        return null;
    }
    public AssetMediaViewPagerLayout.AssetMediaData.TYPE getAssetMediaType(int position){
        AssetMediaData data = getAssetMediaData(position);
        if(data!=null) return data.type;
        return null;
    }

    @Override
    public void setData(List<AssetMediaData> data) {
        if(data == null || mRootView == null) return;
        if(mData!=null){
            // The lists are compared through AssetMediaData.toString, which covers type and url
            // but not imagePosition. An identical list returns early, so the videos are not
            // reloaded.
            String oldValueString = Arrays.toString(mData.toArray(new AssetMediaViewPagerLayout.AssetMediaData[0]));
            String newValueString = Arrays.toString(data.toArray( new AssetMediaViewPagerLayout.AssetMediaData[0]));
            if(oldValueString.equals(newValueString))
                return;
        }
        // Stores the caller's list itself. getImagesPath later writes imagePosition into its
        // items.
        mData = data;
        bindData(mData);
    }

    @Override
    protected void bindData(List<AssetMediaData> data) {
        //release memory
        for(View view : assetViewList){
            if(view instanceof WebView){
                WebView webView = (WebView)view;
                webView.onPause();
                webView.destroy();
            }
        }
        assetViewList.clear();
        indicatorViewList.clear();
        indicatorLayout.removeAllViews();
        // Must run before the loop, which reads the imagePosition it writes. It reads mData, which
        // setData has just set to this list. For example, [video, image a, image b] gives paths
        // [a, b], and page 1 opens the browser at 0.
        final String[] imagesPath = getImagesPath();
        for(int i=0; i<data.size(); i++){
            final AssetMediaData assetMediaData = data.get(i);
            ImageView indicatorView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_image,null);
            if(assetMediaData.type == AssetMediaData.TYPE.IMAGE){
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The position is copied into a final local so the click listener can use it.
                final int position = assetMediaData.imagePosition;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mIntent = new Intent(mContext, MPPictuerBrowserActivity.class);
                        mIntent.putExtra("images", imagesPath);
                        mIntent.putExtra("position", position);
                        mContext.startActivity(mIntent);
                    }
                });
                TrusperUtils.setImageViewByUrlOrId(imageView, assetMediaData.url);
                assetViewList.add(imageView);
                indicatorView.setImageResource(R.drawable.indicator_dot_gray);
            }else if(assetMediaData.type == AssetMediaData.TYPE.VIDEO){
                // Each video is a WebView, with JavaScript and wide viewport enabled, that loads
                // the item url at once.
                WebView webView = new WebView(mContext);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);

                webView.setWebChromeClient(new WebChromeClient(){

                });

                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // Returning true after loading keeps link navigation inside this WebView.
                        view.loadUrl(url);
                        return true;
                    }
                });
                 webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.loadUrl(assetMediaData.url);
                assetViewList.add(webView);
                indicatorView.setImageResource(R.drawable.indicator_video_gray);
            }
            indicatorViewList.add(indicatorView);
            indicatorLayout.addView(indicatorView);
        }
        pagerAdapter.notifyDataSetChanged();
        // A limit equal to the page count keeps every page attached while swiping, so pages and
        // their videos are not torn down and rebuilt.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // onPageSelected does not fire for a page that is already current, so the first indicator
        // is lit here. A single item hides the indicator row.
        if(data.size() >1){
            viewPager.setCurrentItem(0);
            setIndicatorSelectState(0,true);
            indicatorLayout.setVisibility(View.VISIBLE);
        }else
            indicatorLayout.setVisibility(View.GONE);
    }

    /**
     * A pager put back in its window, e.g. a list header scrolled back into view, plays its
     * current page again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int current = viewPager.getCurrentItem();
        // The size check covers an empty list, where the current item is 0.
        if (current < assetViewList.size() && assetViewList.get(current) instanceof WebView) {
            ((WebView) assetViewList.get(current)).onResume();
        }
    }

    /**
     * The videos stop when the pager leaves its window; when its screen is closing they are
     * released as well.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Activity activity = getActivity();
        for (View view : assetViewList) {
            if (view instanceof WebView) {
                WebView webView = (WebView) view;
                webView.onPause();
                // With no activity found, the videos are only paused.
                if (activity != null && activity.isFinishing()) {
                    webView.destroy();
                }
            }
        }
    }

    private String[] getImagesPath(){
        List<String> imagePathList = new ArrayList<>();
        int imagePosition = 0;
        for(int i = 0 ;i<mData.size(); i++){
            AssetMediaData assetMediaData = mData.get(i);
            if(assetMediaData.type == AssetMediaData.TYPE.IMAGE){
                // Counts only image items. For example, [image, video, image] gives positions 0,
                // –, 1.
                assetMediaData.imagePosition = imagePosition;
                imagePathList.add(assetMediaData.url);
                imagePosition++;
            }
        }
        return imagePathList.toArray(new String[0]);
    }

    public void setCurrentItemImage(String imageUrl){
        if(mData == null || imageUrl == null) return;
        for(int i = 0 ;i<mData.size(); i++){
            // The loop runs to the end, so the last item with this url becomes current.
            if(mData.get(i).url != null && mData.get(i).url.equals(imageUrl)){
                viewPager.setCurrentItem(i);
            }
        }
    }
    public ViewPager getViewPager() {
        return viewPager;
    }

    public ShareListener getShareListener() {
        return shareListener;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public static  class AssetMediaData{
        public enum TYPE{
            IMAGE,VIDEO
        }
        public AssetMediaData.TYPE type;
        public String  url;
        public int imagePosition;


        /**
         * Also the basis of the equality check in setData, so a field left out here does not count
         * there.
         */
        @Override
        public String toString() {
            return "{" +
                    "type=" + type +
                    ", url=" + url +
                    '}';
        }
    }
    /**
     * Invoked by the share row's click when a listener is set.
     */
    public interface ShareListener{
        void shareProduct();
    }
}
