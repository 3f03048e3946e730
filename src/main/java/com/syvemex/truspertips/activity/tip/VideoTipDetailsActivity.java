/*
 * Shows video tips full screen one at a time, each in a VideoTipDetailFragment placed in
 * container_layout, and lets the hosting fragment move forward or back through an ordered list of
 * tip ids. The list and the starting index come from the launching intent, and playNext and
 * playPrevious move currentPosition and swap the fragment. When forward paging reaches the third
 * id from the end, getMoreTip asks ThreadService for another page. responseHandler then appends
 * the returned threads and ids and advances the sortKey cursor. On finish, the fetched threads and
 * the final index go back to the caller.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicHttpResponseHandler;
import com.syvemex.truspertips.api.HttpResponseHandler;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.netbean.tip.ThreadData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.ThreadService;
import com.syvemex.truspertips.fragment.tip.VideoTipDetailFragment;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoTipDetailsActivity extends BasicActivity{

    /**
     * Holds only threads fetched by paging here, not the ones behind the ids passed in; finish
     * returns it as tipList.
     */
    private List<ThreadData> threadDataList = new ArrayList<>();

    private List<Long> tipIdList = new ArrayList<>();

    private long tipId;

    private int currentPosition;

    private Intent mResultData;

    private int mResultCode;

    private String sortKey;

    /**
     * Set once a page comes back empty or short, which stops playNextMore from requesting more.
     */
    private boolean noVideo;

    public boolean isTipPicked;

    /**
     * Taken from the intent; when true, getMoreTip never sends a request, whatever noVideo says.
     */
    public boolean noMore;

    private MessageData mMessageData;

    HttpResponseHandler responseHandler=new BasicHttpResponseHandler(new Handler()){

        @Override
        public void onSucceed(HttpResponseResult response, Object result) {
            // Results that are not a List are ignored, so neither list nor cursor changes.
            if (result instanceof List){
                List<ThreadData> list = (List<ThreadData>) result;
                if (list!=null&&!list.isEmpty()){
                    threadDataList.addAll(list);
                    // The last item's sort key becomes the cursor sent as parameter a on the next
                    // request.
                    sortKey=list.get(list.size()-1).getMessageData().getSortKey();
                    for (int i=0;i<list.size();i++) {
                        tipIdList.add(list.get(i).getMessageData().getMessageID());
                    }
                    // A page smaller than the requested size of 20 is taken as the end of the
                    // feed.
                    if (list.size()<20){
                        noVideo=true;
                    }
                }else {
                    noVideo=true;
                }
            }
        }


        @Override
        public void onFailed(HttpResponseResult response) {


        }

        @Override
        public void onFinish(HttpResponseResult response, Object result) {

        }
    };





    @Override
    protected Context getContext() {
        return this;
    }



    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_tip_details);
        mMessageData = (MessageData) getIntent().getSerializableExtra("message");
        if (mMessageData==null&&!TextUtils.isEmpty(getIntent().getStringExtra(Constants.INTENT_TIP_KEY))){
            mMessageData=getLargeMessageDataOnce(getIntent().getStringExtra(Constants.INTENT_TIP_KEY));
        }
        tipId=getIntent().getLongExtra("tipId", 0);
        sortKey=getIntent().getStringExtra("sortKey");
        long[] longArray = getIntent().getLongArrayExtra("tipIdList");
        // -1 means no index was passed; initData then builds the fragment from the message data or
        // tipId instead of the list.
        currentPosition = getIntent().getIntExtra("current_position", -1);
        isTipPicked=getIntent().getBooleanExtra("isPicked",false);
        noMore=getIntent().getBooleanExtra("noMore", false);
        if (longArray!=null){
            for (int i=0;i<longArray.length;i++){
                tipIdList.add(longArray[i]);
            }
        }else {
            // With only a single tip id, the list holds that one id and playback starts at index
            // 0; with no id either, the list stays empty.
            if (tipId>0){
                tipIdList.add(tipId);
                currentPosition=0;
            }

        }
        // The swipe guide only matters when there is more than one tip to move between.
        if (tipIdList.size()>1){
            final ScrollView scrollView=(ScrollView)findViewById(R.id.guide_img_scroll);
            // Consuming every touch keeps the user from scrolling the guide by hand; only the
            // posted fullScroll moves it.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return  true;
                }
            });
            final ImageView guideImage=(ImageView) findViewById(R.id.guide_img);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Height is width divided by 0.56, so a 1080 px wide screen gives 1080 / 0.56 =
            // 1928.57, cut to 1928 px.
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width, (int) (width/0.56));
            guideImage.setLayoutParams(layoutParams);
            guideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollView.setVisibility(View.GONE);
                }
            });
            // The flag is written before the guide is shown, so it appears on the first qualifying
            // launch only, even if the user leaves right away.
            SharedPreferences sp = getSharedPreferences("first_click_tab", Context.MODE_PRIVATE);
            final boolean guideShown= sp.getBoolean("videoDetailGuide", false);
            if (!guideShown){
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("videoDetailGuide",true);
                editor.commit();
                guideImage.setImageResource(R.drawable.video_guide);
                scrollView.setVisibility(View.INVISIBLE);
                // Posting defers the scroll until after layout, when the image has its size; the
                // view stays invisible until then so the top of the guide is never seen first.
                scrollView.post(new Runnable() {
                    public void run() {
                         guideImage.setVisibility(View.VISIBLE);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                });

        }
        }
        super.onCreate(savedInstanceState);
        transparentSystemUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void initData() {
        if (currentPosition != -1) {
            VideoTipDetailFragment fragment = VideoTipDetailFragment.newInstance(tipIdList.get(currentPosition));
            getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, fragment).commit();

        } else {
            // Prefers the full message data when one was passed or recovered from the tip key;
            // otherwise only tipId is known.
            VideoTipDetailFragment fragment=mMessageData!=null?VideoTipDetailFragment.newInstance(mMessageData):VideoTipDetailFragment.newInstance(tipId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, fragment).commit();
        }
    }

    protected void getMoreTip() {
        if (noMore) return;
        HashMap<String, String> map = new HashMap();
        map.put("k", "pt");
        // Page size 20 must match the size check in onSucceed that detects the last page.
        map.put("n", "20");
        map.put("nr","3");
        map.put("o", "d");
        map.put("vt", "1");
        map.put("a", sortKey);
        ThreadService.getInstance().getVideoTipsList(TrusperUtils.generateUrlParamFromMap(map,null),responseHandler);
    }


    public void playNext(){
        // With no index set, the else branch still advances when the list is non-empty: for 5 ids
        // and index -1, 4 > -1 holds and playNextMore moves to index 0.
        if (currentPosition!=-1){
            if (currentPosition<tipIdList.size()-1){
                playNextMore();
            }
        }else {
            if (tipIdList.size()>0&&tipIdList.size()-1>currentPosition){
                playNextMore();
            }
        }
    }

    private void playNextMore(){
        GlobalAnalytics.getInstance().log("SWIPE_TO_NEXT_VIDEO_TIP");
        VideoTipDetailFragment fragment = VideoTipDetailFragment.newInstance(tipIdList.get(++currentPosition));
        getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, fragment).commit();
        // Prefetches when the new index is third from the end, e.g. index 7 of 10 ids; the
        // equality check fires once per list length, and again after a fetched page grows the
        // list.
        if (currentPosition==tipIdList.size()-3&&!noVideo){
            getMoreTip();
        }
    }

    public void playPrevious(){
        // Stops at index 0; there is no wrap-around to the end.
        if (currentPosition>0){
            GlobalAnalytics.getInstance().log("SWIPE_TO_PREVIOUS_VIDEO_TIP");
            VideoTipDetailFragment fragment = VideoTipDetailFragment.newInstance(tipIdList.get(--currentPosition));
            getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, fragment).commit();
        }
    }

    /**
     * Appends the ids as given after those already present, with no duplicate check.
     */
    public void addTipIdList(ArrayList<Long> idList){
        tipIdList.addAll(idList);
    }




    @Override
    public void finish() {
        // Reuses any intent stored by setReturnResult and adds to it; the result code sent is
        // always RESULT_OK regardless of the stored code.
        Intent resultData = mResultData;
        if (resultData==null){
            resultData=new Intent();
        }
        resultData.putExtra("tipList", (Serializable) threadDataList);
        resultData.putExtra("currentPosition",currentPosition);
        // In pick mode the caller gets back the tip id it passed in and whether the tip ended up
        // picked.
        if (getIntent().getBooleanExtra("pickMode",false)){
           resultData.putExtra(Constants.INTENT_TIP_ID, getIntent().getLongExtra(Constants.INTENT_TIP_ID,0));
            resultData.putExtra("isPicked",isTipPicked);
        }
        this.setResult(Activity.RESULT_OK, resultData);
        super.finish();
    }

    /**
     * Sets the result immediately as well, but finish later keeps this data while replacing the
     * code with RESULT_OK.
     */
    public void setReturnResult(int resultCode,Intent data) {
        synchronized (this){
            mResultCode = resultCode;
            mResultData = data;
        }
        this.setResult(resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
