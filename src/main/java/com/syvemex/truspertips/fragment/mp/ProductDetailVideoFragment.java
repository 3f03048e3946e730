/*
 * Shows a product asset's label and the video of its tip, and lets the product page force play or
 * stop. initData reads the ProductSpecialAssets and the optional tip id list, shows the label,
 * then fetches the tip detail. showVideo picks a video URL from that detail, routes it through
 * VideoProxy and stores it in the player state of BasicVideoPlayFragment (coverImage, contentUri,
 * player). A title tap opens the tip in the video tip viewer at its index in the list.
 */
package com.syvemex.truspertips.fragment.mp;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.BasicUIHttpResponseHandler;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.fragment.BasicVideoPlayFragment;
import com.syvemex.truspertips.model.marketplace.ProductSpecialAssets;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.MyHandler;
import com.syvemex.truspertips.utils.VideoProxy;
import com.syvemex.truspertips.utils.image.TaImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A product detail page for one special asset (Constants.INTENT_DATA, a ProductSpecialAssets): the
 * video of its tip under its label. The product page plays the page it shows and stops the others;
 * the title opens the tip among the product's video tips ("tipIdList").
 */
public class ProductDetailVideoFragment extends BasicVideoPlayFragment {

    private TextView titleView;
    private ProductSpecialAssets specialAssets;
    private long[] tipIdList;
    private MyHandler handler = new MyHandler(getActivity());

    public static ProductDetailVideoFragment newInstance(Bundle bundle) {
        ProductDetailVideoFragment fragment = new ProductDetailVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls reuse the same rootView, and
        // the base class's onCreateView supplies the returned view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_product_detail_video, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected PlayerView getSimpleExoPlayerView() {
        return (PlayerView) findViewById(R.id.video);
    }

    @Override
    protected void initView() {
        super.initView();
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null) {
            specialAssets = (ProductSpecialAssets) getArguments().getSerializable(Constants.INTENT_DATA);
            tipIdList = getArguments().getLongArray("tipIdList");
        }
        if (specialAssets == null) {
            return;
        }
        titleView.setText(specialAssets.getLabel());
        // A tip id of 0 or below means there is no tip to fetch, so only the label is shown and no
        // video loads.
        if (specialAssets.getTipId() <= 0) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("alt", "json");
        TipsService.getInstance().getTipDetail(param, specialAssets.getTipId(), new BasicUIHttpResponseHandler(getActivity(), handler) {
            @Override
            public void onSucceed(HttpResponseResult result, Object data) {
                // The response can arrive after the page was detached, so the video is set only
                // while an activity is attached and the fragment is added.
                if (data instanceof MessageData && getActivity() != null && isAdded()) {
                    showVideo((MessageData) data);
                }
            }
        });
    }

    private void showVideo(MessageData tip) {
        // The asset label wins; the tip's title fills the title view only when the label is empty
        // or null.
        if (TextUtils.isEmpty(specialAssets.getLabel())) {
            titleView.setText(tip.getTitle());
        }
        MediaIdentifier videoMedia = tip.getFirstVideoMedia();
        if (videoMedia == null) {
            return;
        }
        TaImageLoader.load(getContext(), videoMedia.getThumbnailURL(), coverImage, ImageView.ScaleType.CENTER_CROP);
        // As the tip cards do: the main URL when it names an .mp4 file, else the large URL.
        String url = videoMedia.getMainURL();
        // Example: a main URL ending in ".mp4" is played as is. One ending in ".m3u8", or an empty
        // one, is replaced by the large URL, and if that is empty too nothing is played.
        if (TextUtils.isEmpty(url) || !url.endsWith(".mp4")) {
            url = videoMedia.getLargeURL();
        }
        if (!TextUtils.isEmpty(url)) {
            // The chosen URL goes through VideoProxy before it becomes contentUri, and
            // needRetrySource is set together with it for the base class's player code.
            contentUri = Uri.parse(VideoProxy.getProxyUrl(getActivity(), url));
            needRetrySource = true;
            // An existing player is rebuilt at once with the new source; without one, contentUri
            // just stays in the field.
            if (player != null) {
                initializePlayer();
            }
        }
    }

    @Override
    protected void setEvent() {
        super.setEvent();
        titleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == playState) {
            playOrPause(null);
        } else if (v == titleView && specialAssets != null && specialAssets.getTipId() > 0) {
            long tipId = specialAssets.getTipId();
            // Without a "tipIdList" argument the viewer gets a one-item list holding just this
            // tip.
            long[] tipIds = tipIdList != null ? tipIdList : new long[]{tipId};
            int position = 0;
            // Finds this tip's index: with tipIds {5, 9, 12} and tipId 9 the position is 1, and a
            // tipId missing from the list leaves position 0.
            for (int i = 0; i < tipIds.length; i++) {
                if (tipIds[i] == tipId) {
                    position = i;
                    break;
                }
            }
            IntentManager.VideoTip.viewVideoTipDetails(getActivity(), tipId, "Product Detail", null, tipIds, position);
        }
    }

    public void play() {
        LogUtils.d(TAG, "play");
        playOrPause(true);
    }

    public void stop() {
        LogUtils.d(TAG, "stop");
        playOrPause(false);
    }
}
