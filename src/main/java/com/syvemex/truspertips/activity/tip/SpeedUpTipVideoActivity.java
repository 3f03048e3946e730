/*
 * Reads the clip from the intent, maps the checked speed button to a rate, and passes the clip's
 * video to FFmpegUtil.speedUpVideo with a new time-named output file. When the conversion's
 * callback fires, the work moves to the UI thread. The clip is then pointed at the new file, its
 * duration is refreshed, and the clip goes back to the starter.
 */
package com.syvemex.truspertips.activity.tip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.syvemex.truspertips.BasicActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.api.netbean.base.TrimVideoBean;
import com.syvemex.truspertips.utils.FFmpegUtil;
import com.syvemex.truspertips.utils.TrusperUtils;

/**
 * Speed Up Tip Video page: the speed of a clip ("trimVideo") of the video tip being made. Done, the clip
 * is played faster by the chosen rate and the page returns RESULT_OK with the clip (its trimmedVideo set)
 * as "trimVideo" and its "position".
 */
public class SpeedUpTipVideoActivity extends BasicActivity {

    private TrimVideoBean trimVideoBean;
    private RadioGroup speeds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_speed_up_tip_video);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        speeds = findViewById(R.id.speeds);
        if (title != null) {
            title.setText(R.string.tips_speed_up_video_title);
        }
    }

    @Override
    protected void initData() {
        trimVideoBean = (TrimVideoBean) getIntent().getSerializableExtra("trimVideo");
    }

    @Override
    protected void setEvent() {
        if (rightText != null) {
            rightText.setOnClickListener(v -> done());
        }
    }

    private void done() {
        int checked = speeds.getCheckedRadioButtonId();
        // Any selection other than the 2x and 3x buttons gives 1.5, and that includes no selection
        // (-1).
        double rate = checked == R.id.speed_2x ? 2 : checked == R.id.speed_3x ? 3 : 1.5;
        // Without a clip the page just closes, leaving the default RESULT_CANCELED.
        if (trimVideoBean == null) {
            finish();
            return;
        }
        final String dest = TrusperUtils.getVideoFileNameTime().getAbsolutePath();
        TrusperUtils.showEmptyProgress(getContext());
        // The callback is wrapped in runOnUiThread before it touches the dialog, the clip or the
        // result.
        FFmpegUtil.speedUpVideo(trimVideoBean.getValidVideo(), dest, rate, true, () -> runOnUiThread(() -> {
            TrusperUtils.dismissProgress();
            // trimmedVideo is set first, so updateDuration runs once the clip points at the new
            // file.
            trimVideoBean.trimmedVideo = dest;
            trimVideoBean.updateDuration();
            Intent data = new Intent();
            data.putExtra("trimVideo", trimVideoBean);
            // The position is passed back unchanged, or -1 if none was given, so the starter can
            // find the clip in its list.
            data.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(RESULT_OK, data);
            finish();
        }));
    }
}
