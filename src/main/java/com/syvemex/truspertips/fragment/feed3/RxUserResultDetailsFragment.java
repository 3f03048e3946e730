/*
 * Shows a user's before/after result. Image resource ids, a tip id and a text flag come from the
 * arguments, and each image or request is applied only when its value is positive. A positive tip
 * id starts a tip-detail request under a progress view. When the fetched tip is a video tip with a
 * video media, the video block and story label are revealed and the URL is kept for the play tap.
 * Tapping the transform image, or the magnify layout that delegates to it, opens the picture
 * browser.
 */
package com.syvemex.truspertips.fragment.feed3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvemex.truspertips.BasicFragment;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.activity.mp.MPPictuerBrowserActivity;
import com.syvemex.truspertips.api.netbean.base.MediaIdentifier;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.api.result.HttpResponseResult;
import com.syvemex.truspertips.network.ApiFactory;
import com.syvemex.truspertips.network.api.teapot.TipsApiService;
import com.syvemex.truspertips.network.callback.BasicHttpResultResponseCallback;
import com.syvemex.truspertips.utils.IntentManager;
import com.syvemex.truspertips.utils.MuselyHelper;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.widget.CustomNestedScrollView;
import com.syvemex.truspertips.widget.TransformImageView;

import java.util.Collections;

public class RxUserResultDetailsFragment extends BasicFragment{
    /**
     * Stays 0 when the argument is missing, and then no image is set.
     */
    protected int beforeAfterImageRes;
    protected int coverRes;
    protected long tipId;
    protected MessageData tip;
    protected String videoUrl;

    protected CustomNestedScrollView scrollView;
    public View videoLayout;
    public ImageView coverImageView;
    public TransformImageView transformImageView;
    public ImageView playButton;
    public View herStoryLabel;
    public View magnifyLayout;
    public View beforeAfterTextLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_face_rx_feed_3_user_result_details, null);
        return rootView;
    }

    @Override
    protected void initView() {
        scrollView = (CustomNestedScrollView) findViewById(R.id.scroll);
        scrollView.setEnableQuickScrollToTop(true);
        videoLayout = findViewById(R.id.video_layout);
        coverImageView = (ImageView) findViewById(R.id.cover);
        transformImageView = (TransformImageView) findViewById(R.id.transform_image);
        playButton = (ImageView) findViewById(R.id.play);
        herStoryLabel = findViewById(R.id.her_story_label);
        magnifyLayout = findViewById(R.id.magnify_layout);
        beforeAfterTextLayout = findViewById(R.id.before_after_text_layout);
    }

    @Override
    protected void initData() {
        setTitle("User results");

        Bundle bundle = getArguments();
        if (bundle != null) {
            beforeAfterImageRes = bundle.getInt("beforeAfter");
            coverRes = bundle.getInt("cover");
            tipId = bundle.getLong("tipId");

            if (beforeAfterImageRes > 0) {
                transformImageView.setImageResource(beforeAfterImageRes);
            }

            if (coverRes > 0) {
                coverImageView.setImageResource(coverRes);
            }

            // The progress shown here is dismissed in the request's onFinish, whether the request
            // succeeds or not.
            if (tipId > 0) {
                TrusperUtils.showEmptyProgress(getContext());
                getTipDetails();
            }

            // Defaults to false when absent; this code only ever makes the layout visible, so
            // otherwise it keeps its visibility from the layout file.
            boolean showBeforeAfterText = bundle.getBoolean("showBeforeAfterText");
            if (showBeforeAfterText) {
                beforeAfterTextLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setEvent() {
        // Taps do nothing until the tip has loaded with a non-empty video URL; the callback passed
        // to playVideoExternal opens the tip screen titled "Before & After".
        videoLayout.setOnClickListener(v -> {
            if (tip != null) {
                if (!TextUtils.isEmpty(videoUrl)) {
                    MuselyHelper.playVideoExternal(getContext(), videoUrl, () -> {
                        IntentManager.Tip.view(getContext(), tip, "Before & After", getContext(), 0);
                    });
                }
            }
        });

        transformImageView.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MPPictuerBrowserActivity.class);
            // The browser gets the transform image's resources under "imagesRes".
            intent.putExtra("imagesRes", transformImageView.getImagesRes());
            startActivity(intent);
        });

        TrusperUtils.delegateClick(magnifyLayout, transformImageView);

    }

    protected void getTipDetails() {
        TipsApiService apiService = ApiFactory.getTeapotApi(TipsApiService.class);
        // No extra query parameters are sent; the tip is looked up by tipId alone.
        apiService.getTipDetail(tipId, Collections.emptyMap()).enqueue(new BasicHttpResultResponseCallback(getActivity()) {
            @Override
            public void onSucceed(HttpResponseResult result, Object obj) {
                if (obj instanceof MessageData) {
                    tip = (MessageData)obj;
                    MediaIdentifier video = tip.getFirstVideoMedia();
                    // Both conditions must hold; otherwise videoUrl stays null and the video block
                    // keeps its layout-file visibility.
                    if (tip.isVTip() && video != null) {
                        videoUrl = video.getLargeURL();
                        videoLayout.setVisibility(View.VISIBLE);
                        herStoryLabel.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFinish(HttpResponseResult result, Object obj) {
                TrusperUtils.dismissProgress();
            }
        });
    }
}
