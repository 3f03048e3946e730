/*
 * Reads the clip, measures the current video's duration with TaVideoHelper, and uses that duration
 * as the maximum of two seek bars for start and end; both bars refresh the range label as they
 * move. On the right title text, the chosen range is checked and passed to FFmpegUtil.trimVideo.
 * Its callback, moved to the UI thread, points the clip at the new file and returns it.
 */
package com.syvemex.truspertips.activity.tip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.utils.FFmpegUtil;
import com.syvemex.truspertips.utils.TaVideoHelper;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Trim Tip Video page: the start and the end of a clip ("trimVideo") of the video tip being made. Done,
 * the clip is cut to them and the page returns RESULT_OK with the clip (its trimmedVideo set) as
 * "trimVideo" and its "position".
 */
public class TrimTipVideoActivity extends BasicActivity {

    private TrimVideoBean trimVideoBean;
    /**
     * The source video's duration, used directly as the seek bars' max, and 0 without a clip.
     * Progress values are read as milliseconds, since showRange divides them by 1000.
     */
    private int duration;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trim_tip_video);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        startBar = findViewById(R.id.trim_start);
        endBar = findViewById(R.id.trim_end);
        rangeText = findViewById(R.id.trim_range);
        if (title != null) {
            title.setText(R.string.tips_trim_video_title);
        }
    }

    @Override
    protected void initData() {
        trimVideoBean = (TrimVideoBean) getIntent().getSerializableExtra("trimVideo");
        // sourceVideo is called only when a clip exists, because it dereferences trimVideoBean.
        duration = trimVideoBean == null ? 0 : TaVideoHelper.getVideoDuration(sourceVideo());
        startBar.setMax(duration);
        endBar.setMax(duration);
        // The end bar starts at the full length, so the initial range is the whole clip.
        endBar.setProgress(duration);
        showRange();
    }

    @Override
    protected void setEvent() {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving either bar rewrites the label. The bars do not limit each other, so start
                // can pass end until done checks them.
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        if (rightText != null) {
            rightText.setOnClickListener(v -> done());
        }
    }

    /**
     * A clip that was already trimmed or sped up is cut from its latest file, so edits build on
     * each other.
     */
    private String sourceVideo() {
        return TextUtils.isEmpty(trimVideoBean.trimmedVideo) ? trimVideoBean.video : trimVideoBean.trimmedVideo;
    }

    private void showRange() {
        // For example, progress values 1500 and 4200 reach the format string as 1.5 and 4.2.
        rangeText.setText(getString(R.string.tips_trim_video_range, startBar.getProgress() / 1000f, endBar.getProgress() / 1000f));
    }

    private void done() {
        // An empty or reversed range, such as start 3000 and end 3000, is refused with an alert,
        // and nothing is written.
        if (trimVideoBean == null || endBar.getProgress() <= startBar.getProgress()) {
            TrusperUtils.showAlertDialog(getString(R.string.tips_trim_video_empty), getContext(), R.string.ok);
            return;
        }
        final String dest = TrusperUtils.getVideoFileNameTime().getAbsolutePath();
        TrusperUtils.showEmptyProgress(getContext());
        // The raw progress values go to trimVideo; the label's seconds are only for display.
        FFmpegUtil.trimVideo(sourceVideo(), dest, startBar.getProgress(), endBar.getProgress(), true, () -> runOnUiThread(() -> {
            TrusperUtils.dismissProgress();
            trimVideoBean.trimmedVideo = dest;
            trimVideoBean.updateDuration();
            Intent data = new Intent();
            data.putExtra("trimVideo", trimVideoBean);
            // The starter's position comes back unchanged, or -1 if none was sent.
            data.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(RESULT_OK, data);
            finish();
        }));
    }
}
