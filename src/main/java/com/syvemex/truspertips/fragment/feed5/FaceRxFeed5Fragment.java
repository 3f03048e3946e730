/*
 * Product page for the night cream (rx type "face-rx"), built on Feed5BaseFragment. It supplies
 * the layout, the rx type and the display and tracking names, and logs a page view once views are
 * bound. After base data loading it fetches two tips by id and wires them to the before-and-after
 * video panels. getBeforeAfterTips maps response positions to layout slots, and setVideoLink
 * attaches a click handler only when a tip carries a usable video URL. With the debug tool
 * enabled, the shop and price views also open other pages.
 */
package com.syvemex.truspertips.fragment.feed5;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.debug.DebugTools;
import com.syvemex.truspertips.fragment.enurse.FaceRxFeed2Fragment;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.BuildEnvironmentManager;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.analytics.GlobalAnalytics;

import java.util.List;

public class FaceRxFeed5Fragment extends Feed5BaseFragment {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_rx_feed_night_cream_5;
    }

    @Override
    protected int getProductPrice() {
        return super.getProductPrice();
    }

    @Override
    protected void initView() {
        super.initView();
        GlobalAnalytics.getInstance().log("VIEW_SKIN_REGENERATION_SET_PAGE", createEventTrackingParams());
    }

    @Override
    protected void initData() {
        super.initData();
        getBeforeAfterTips();
    }

    @Override
    protected void setEvent() {
        // In debug tool mode, the shop button opens the older feed page with this fragment's
        // arguments, and the price-per-day view opens the add-on bundle page with this rx type.
        // The base events are set afterward.
        if (DebugTools.shouldShowDebugTool()) {
            DebugTools.setViewDebug(shopButton, v -> {
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), FaceRxFeed2Fragment.class, getArguments(), 0);
            }, "Old Version");
            DebugTools.setViewDebug(pricePerDayView, v -> {
                Bundle params = new Bundle();
                params.putString("rxType", getRxType());
                IntentManager.CommonFragment.launchFragmentIntent(getContext(), IntentManager.CommonFragment.getAddCleanserAndDayCreamBundleFragmentPageClass(), params, 0);
            }, "Add On");
        }
        super.setEvent();
    }

    @Override
    public String getRxType() {
        return "face-rx";
    }

    @Override
    protected String getProductName() {
        return "The Anti-Aging Night Cream";
    }

    @Override
    protected String getEventTrackingProductName() {
        return "Skin Regeneration";
    }

    protected void getBeforeAfterTips() {
        // Only the "d" header environment selects the alternate id pair. Both ids are sent as one
        // comma-separated string, before id first, for example "30691719,30691718".
        boolean isDebug = "d".equals(BuildEnvironmentManager.getInstance().getTeapotHeaderEnvironment());
        long beforeTipId = 30691719;
        long afterTipId = 30691718;
        if (isDebug) {
            //d环境id
            beforeTipId = 30496560;
            afterTipId = 30496559;
        }
        ApiFactory
                .getTeapotApi(TipsApiService.class)
                .getTipsByIds(String.format("%d,%d", beforeTipId, afterTipId))
                .enqueue(new BasicHttpResultResponseCallback(getFragment()) {
                    @Override
                    public void onSucceed(HttpResponseResult response, Object data) {
                        super.onSucceed(response, data);
                        // Slots are filled by position in the response, not by id: the first tip
                        // goes to video_layout_1 and a second, if present, to video_layout_2. A
                        // non-list or empty result leaves both panels without handlers.
                        if (data instanceof List) {
                            List<MessageData> tips = (List<MessageData>) data;
                            if (!tips.isEmpty()) {
                                setVideoLink(findViewById(R.id.video_layout_1), tips.get(0));
                                if (tips.size() > 1) {
                                    setVideoLink(findViewById(R.id.video_layout_2), tips.get(1));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns without attaching anything if the view or tip is null, the tip is not a video tip,
     * it has no first video, or the large URL is empty. Otherwise a click plays the URL externally
     * and passes a callback that opens the tip page labeled "Before & After".
     */
    protected void setVideoLink(View videoLayout, MessageData tip) {
        if (videoLayout == null || tip == null) {
            return;
        }
        MediaIdentifier video = tip.getFirstVideoMedia();
        if (tip.isVTip() && video != null) {
            String videoUrl = video.getLargeURL();
            if (!TextUtils.isEmpty(videoUrl)) {
                // The URL is read once here, so the click handler keeps this value even if the
                // tip's media changes later.
                videoLayout.setOnClickListener(v -> MuselyHelper.playVideoExternal(
                        getContext(),
                        videoUrl,
                        () -> IntentManager.Tip.view(getContext(), tip, "Before & After", getContext(), 0)
                ));
            }
        }
    }
}
