/*
 * Runs queued background tasks for tips, help-out posts, comments, preview-video uploads and
 * social sharing, choosing the task by the intent's 'taskName' extra. While the service is alive
 * it also listens for local ACTION_SAVE_TIPS broadcasts reporting a save or publish result.
 * Depending on the broadcast's extras it shows a toast, opens the share screen, queues an
 * implicit-share task back onto this service, or opens the video preview screen. The receiver is
 * registered in onCreate and removed in onDestroy, so it shares the service's lifetime.
 */
package com.syvemex.truspertips.business.base;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvemex.truspertips.ChajiApplication;
import com.syvemex.truspertips.activity.addtip.TipShareAfterPublishedActivity;
import com.syvemex.truspertips.activity.tip.NewVideoPreviewActivity;
import com.syvemex.truspertips.api.netbean.tip.MessageData;
import com.syvemex.truspertips.business.addtip.EditTipService;
import com.syvemex.truspertips.business.helpout.HelpOutService;
import com.syvemex.truspertips.business.tip.ShareTipService;
import com.syvemex.truspertips.business.tip.TipsService;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FFmpegUtil;
import com.syvemex.truspertips.utils.LogUtils;
import com.syvemex.truspertips.utils.TaskType;
import com.syvemex.truspertips.utils.TrusperUtils;

import java.io.File;
import java.util.ArrayList;

public class UploadIntentService extends IntentService {

    /**
     * Full class name, also used as the worker thread name by the no-argument constructor.
     */
    static String TAG = UploadIntentService.class.getName();

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "BroadcastReceiver Action>>" + intent.getAction());

            // Only ACTION_SAVE_TIPS is handled; the filter set in onCreate admits nothing else.
            if (intent.getAction().equals(Constants.ACTION_SAVE_TIPS)) {

                int requestCode = intent.getIntExtra(Constants.INTENT_RESPONSE_CODE, -1);
                LogUtils.d(TAG, "BroadcastReceiver requestCode>>" + requestCode);
                boolean isPublish = intent.getBooleanExtra("public", false);
                boolean needShare = intent.getBooleanExtra("needShare", false);

                // On success the 'public' flag splits publish from draft: a published tip may
                // trigger sharing, queued social shares and the preview screen, while a draft only
                // gets a toast. Any other code shows a failure toast worded by the same flag.
                if (requestCode == Constants.RESPONSE_SUCCESS) {
                    if (isPublish) {
                        Toast.makeText(context, "Publish tip succeed", Toast.LENGTH_SHORT).show();

                        // share to social network if the publish tip
                        if (needShare) {
                            // Copies the incoming broadcast with all its extras and retargets it
                            // at the share screen; FLAG_ACTIVITY_NEW_TASK is needed because the
                            // activity is started from a service, not from an activity.
                            Intent i = new Intent(intent);
                            i.setClass(context, TipShareAfterPublishedActivity.class);
                            i.putExtra(Constants.INTENT_TIP_ID, intent.getLongExtra(Constants.INTENT_TIP_ID, -1));
                            i.putExtra("vt", intent.getBooleanExtra("vt", false));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String json = intent.getStringExtra("tipJson");
                            if (!TextUtils.isEmpty(json)) {
                                MessageData tip = MessageData.toMessageDataFromJson(json);
                                i.putExtra(Constants.INTENT_TIP, tip);
                            }
                            startActivity(i);
                        }

                        ArrayList<String> shares = (ArrayList<String>) intent.getSerializableExtra("shares");
                        if (shares != null && shares.size() > 0) {
                            // Queues an implicit-share task back onto this service; it runs in
                            // onHandleIntent after the work already queued.
                            Intent i = new Intent(context, UploadIntentService.class);
                            i.putExtra("taskName", TaskType.SHARE_TIP_IMPLICITLY_TYPE);
                            i.putExtra(Constants.INTENT_TIP_ID, intent.getLongExtra(Constants.INTENT_TIP_ID, -1));
                            i.putExtra("shares", shares);
                            startService(i);
                        }

                        //video tip
                        boolean isVideoTip = intent.getBooleanExtra("vt", false);
                        boolean createPreviewVideo = intent.getBooleanExtra("createPreviewVideo", false);
                        // The preview screen opens only for a video tip with createPreviewVideo
                        // set. Tip id and asset id come from the 'tipJson' snapshot and are left
                        // out when parsing yields null.
                        if (isVideoTip && createPreviewVideo) {
                            Intent i = new Intent(context, NewVideoPreviewActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra(Constants.INTENT_VIDEO_PATH, intent.getStringExtra(Constants.INTENT_VIDEO_PATH));

                            //从提交tip的本地数据中获取需要的tipid和视频资源id
                            MessageData tip = MessageData.toMessageDataFromJson(intent.getStringExtra("tipJson"));
                            if (tip != null) {
                                i.putExtra(Constants.INTENT_TIP_ID, tip.getMessageID());
                                i.putExtra("assetId", tip.getFirstVideoMedia().getAssetID());
                            }
                            startActivity(i);
                        }

                    } else {
                        Toast.makeText(context, "Save draft succeed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (isPublish) {
                        Toast.makeText(context, "Publish tip failed", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Save as draft failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    public UploadIntentService() {
        super(TAG);
    }

    public UploadIntentService(String name) {
        super(name);
    }

    /**
     * Because an IntentService stops itself once its queue is empty, broadcasts sent after the
     * last task finishes are not heard.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter(Constants.ACTION_SAVE_TIPS);
        // Registered with the app's LocalBroadcastManager, so on every Android version only this
        // app's own broadcasts reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
    }

    /**
     * Runs on the worker thread, one intent at a time. An unknown or missing 'taskName' matches no
     * branch and does nothing; each equals is called on the constant, so a null name is not
     * dereferenced.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.d(TAG, "onHandleIntent");

        String taskName = intent.getStringExtra("taskName");

        if (TaskType.ADD_TIP_TYPE.equals(taskName)) {
            TipsService tipsService = TipsService.getInstance();
            // The tip arrives as a Serializable MessageData under 'message'.
            final MessageData data = (MessageData) intent.getSerializableExtra("message");
            tipsService.publishTip(data);
        } else if (TaskType.EDIT_TIP_TYPE.equals(taskName)) {
            EditTipService tipsService = new EditTipService();
            long id = intent.getLongExtra("localID", 0L);
            String tipId = intent.getStringExtra("visid");
            LogUtils.d(TAG, "saveTip====" + tipId);
            tipsService.saveTip(id, tipId);
        } else if (TaskType.ADD_HELPOUT.equals(taskName)) {
            HelpOutService helpOutService = HelpOutService.getInstance();
            // This task takes its data from the application's postMessage field rather than from
            // the intent, so that field must be set before the service is started.
            helpOutService.savePost(ChajiApplication.getInstance().postMessage);
        } else if (TaskType.EDIT_HELPOUT.equals(taskName)) {
            HelpOutService helpOutService = new HelpOutService();
            helpOutService.editHelpOut();
        } else if (TaskType.HELPOUT_COMMONT.equals(taskName) || TaskType.CHALLENGE_COMMENT.equals(taskName)) {
            boolean isAddTip = intent.getBooleanExtra("isAddTip", false);
            long helpOutId = intent.getLongExtra("helpOutId", 0);
            // The 'localid' extra is what is passed on as postTime.
            long postTime = intent.getLongExtra("localid", 0);
            HelpOutService helpOutService = new HelpOutService();
            helpOutService.postCommont(postTime, isAddTip, helpOutId, taskName);
        } else if (TaskType.TIP_COMMONT.equals(taskName)) {
            long tipid = intent.getLongExtra("tipid", 0L);
            long localid = intent.getLongExtra("localid", 0L);
            TipsService tipsService = new TipsService();
            tipsService.postCommont(localid, tipid);
        } else if (TaskType.UPLOAD_PREVIEW_VIDEO_FOR_VTIP.equals(taskName)) {
            ArrayList<Long> times = (ArrayList<Long>) intent.getSerializableExtra("clips");
            String videoPath = intent.getStringExtra(Constants.INTENT_VIDEO_PATH);
            long tipId = intent.getLongExtra(Constants.INTENT_TIP_ID, 0);
            int assetId = intent.getIntExtra("assetId", 0);
            // Requires a positive asset id, an existing video file and at least one clip time;
            // otherwise only a toast is shown.
            if (assetId > 0 && !TextUtils.isEmpty(videoPath) && new File(videoPath).exists()
                    && times != null && times.size() > 0) {

                // each clip: start time in seconds, length in seconds
                double videoPreview[][] = new double[times.size()][2];
                // Clip times arrive in milliseconds and become start seconds with a fixed 3 s
                // length, so [1500, 12000] gives {{1.5, 3}, {12.0, 3}}.
                double videoLong = 3;
                for (int i = 0; i < times.size(); i++) {
                    videoPreview[i][0] = times.get(i) / 1000f;
                    videoPreview[i][1] = videoLong;
                }
                File temp = TrusperUtils.getVideoFileNameTime();
                String outPath = temp.getAbsolutePath();
                FFmpegUtil.cutVideoClips(videoPath, outPath, videoPreview, false, null);
                // A zero-length output, which File.length also reports for a missing file, counts
                // as a failed cut, and nothing is uploaded.
                if (new File(outPath).length() > 0) {
                    TipsService.getInstance().uploadPreviewVideo(assetId, outPath, tipId);
                } else {
                    TrusperUtils.showToast("Make a preview video failed.");
                }
            } else {
                TrusperUtils.showToast("Wrong parameters for upload a preview video.");
            }
        } else if (TaskType.SHARE_TIP_IMPLICITLY_TYPE.equals(taskName)) {
            ArrayList<String> shares = (ArrayList<String>) intent.getSerializableExtra("shares");
            long tipId = intent.getLongExtra(Constants.INTENT_TIP_ID, -1);
            // A missing tip id reads as -1 and fails the positive check, as does an empty or
            // missing share list.
            if (tipId > 0 && shares != null && shares.size() > 0) {
                ShareTipService.shareTipToSocialImplicitly(getBaseContext(), tipId, shares);
            }
        }
    }
}
