/*
 * Fills the row with its layout when the root is empty and picks the first science of youth video
 * once, when the view is created. The video's title goes into the title view, and a tap anywhere
 * on the row plays the video outside the app. When the list is null or empty the tap does nothing
 * and fitFor hides the row.
 */
package com.syvemex.truspertips.vh;

import android.view.View;
import android.widget.TextView;

import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.delegate.vhd.BasicSectionViewHolder;
import com.syvemex.truspertips.model.config.HardCodeVideoData;
import com.syvemex.truspertips.utils.MuselyHelper;

import java.util.List;

/**
 * The "science of youth" video entry of the Rx price sections; a tap plays the first science of
 * youth video. fitFor names the Rx product it is shown for.
 */
public class ScienceOfYouthFeedViewHolder extends CustomBaseViewHolder {

    public TextView titleView;
    protected HardCodeVideoData video;

    public ScienceOfYouthFeedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        BasicSectionViewHolder.fillIfEmpty(rootView, R.layout.layout_science_of_youth_feed);
        titleView = (TextView) findViewById(R.id.title);
        List<HardCodeVideoData> videos = HardCodeVideoData.getAllScienceOfYouthVideos();
        // Chosen only here, so later changes to the video list do not reach an existing row.
        video = videos != null && !videos.isEmpty() ? videos.get(0) : null;
        if (titleView != null && video != null) {
            titleView.setText(video.title);
        }
        rootView.setOnClickListener(v -> {
            if (video != null) {
                MuselyHelper.playVideoExternal(getContext(), video.url, null);
            }
        });
    }

    public void fitFor(String rxType) {
        // Visibility depends only on whether a video was found when the view was created.
        setVisibility(video != null ? View.VISIBLE : View.GONE);
    }
}
