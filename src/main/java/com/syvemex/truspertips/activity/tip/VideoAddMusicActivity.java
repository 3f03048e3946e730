/*
 * Lets the user pick background music for a video being edited, previews the result and hands the
 * chosen file back through EditVideoBundle. From the original path it derives a base video, an
 * audio-only track and a silent video, using the file-name markers that mergeVideo also writes. A
 * music click either finds a cached file or downloads it on a worker thread; both post to the same
 * handler, which asks FFmpegUtil to merge. The handler then reloads the player through cutVideo.
 * Shared state in videoFilePath, removeBackground, selectMusicModel and downloadMusicPath decides
 * what the sound toggle, the merge and the done button produce.
 */
package com.syvemex.truspertips.activity.tip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvemex.truspertips.BasicVideoPlayActivity;
import com.syvemex.truspertips.R;
import com.syvemex.truspertips.adpater.tip.VideoMusicAdapter;
import com.syvemex.truspertips.api.netbean.base.EditVideoBundle;
import com.syvemex.truspertips.exo2.TaSubtitleHelper;
import com.syvemex.truspertips.model.addtip.MusicModel;
import com.syvemex.truspertips.utils.AppConfigHelper;
import com.syvemex.truspertips.utils.Constants;
import com.syvemex.truspertips.utils.FFmpegUtil;
import com.syvemex.truspertips.utils.ToastUtil;
import com.syvemex.truspertips.utils.TrusperUtils;
import com.syvemex.truspertips.utils.ffm.VideoProcessingResult;
import com.syvemex.truspertips.widget.recycler.expandable.RecyclerViewExpandableManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class VideoAddMusicActivity  extends BasicVideoPlayActivity implements VideoMusicAdapter.OnChildClickListener {

    private View done;
    private View close;
    private View infoText;
    private View videoFrame;
    private ImageView soundState;

    private SeekBar progressBar;

    private RecyclerView recyclerView;

    private VideoMusicAdapter videoMusicAdapter;

    private RecyclerViewExpandableManager recyclerViewManager;
    /**
     * True when the video's own audio track is left out; it is shown by the sound icon and saved
     * as the mute flag.
     */
    private boolean removeBackground;

    /**
     * Guards onPlayerStateChanged so the progress helper is started once per loaded source;
     * cutVideo clears it.
     */
    boolean subtitleHelperStarted;

    /**
     * after merge new video file path
     */
    private String videoFilePath;

    /**
     * original video file path
     */
    private String originalVideoPath;

    /**
     * original audio track without the video
     */
    private String noVideoBackgroundPath;

    /**
     * video without its original audio
     */
    private String noBackgroundVideoPath;

    /**
     * downloaded music file path
     */
    private String downloadMusicPath;

    private DownloadRunnable downloadRunnable;


    /**
     * Track whose file is merged; null when no music is chosen.
     */
    private MusicModel selectMusicModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist if the base class looks them
        // up while it initialises.
        setContentView(R.layout.activity_video_add_music);
        super.onCreate(savedInstanceState);
    }

    /**
     * get exoplayerview
     */
    @Override
    protected PlayerView getSimpleExoPlayerView() {
        simpleExoPlayerView = findViewById(R.id.player_view);
        subtitleView = findViewById(R.id.subtitles_text);
        // Subtitles are hidden on this screen; the helper is used only to drive the seek bar.
        subtitleView.setVisibility(View.GONE);
        return simpleExoPlayerView;
    }

    @Override
    protected void initView() {
        super.initView();
        done = findViewById(R.id.title_right_text);
        close = findViewById(R.id.close);
        playState = findViewById(R.id.play_state);
        infoText = findViewById(R.id.info_txt);
        videoFrame = findViewById(R.id.video_frame);
        soundState = findViewById(R.id.sound_state);
        progressBar = findViewById(R.id.seek_bar);
        recyclerView = findViewById(R.id.recycler);
        playState.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        super.initData();

        // Preview starts from the unchanged video; videoFilePath stays empty until the user
        // changes something.
        originalVideoPath=EditVideoBundle.getVideoPath();

        String noMusicVideo= getNoMusicVideo();

        noVideoBackgroundPath= FFmpegUtil.getNoVideoBackground(noMusicVideo);

        noBackgroundVideoPath= FFmpegUtil.getNoBackgroundVideo(noMusicVideo);

        try {
            contentUri= Uri.parse(originalVideoPath);
        }catch (Exception e){

        }

        recyclerViewManager = new RecyclerViewExpandableManager();

        String defValue=getContext().getResources().getString((R.string.appconfig_defaultvalue_video_background_music));

        List<MusicModel> list=AppConfigHelper.getVideoBackgroundMusicList(defValue);

        videoMusicAdapter=new VideoMusicAdapter(getContext(),list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerViewManager.attachRecyclerView(recyclerView,videoMusicAdapter);

        recyclerViewManager.setExpandable(true);

        // Restores the track and sound state that are encoded in the incoming file name.
        updateChoiceMusic(originalVideoPath,list);

    }

    /**
     * Registers click listeners
     */
    @Override
    protected void initViewEvent() {
        super.initViewEvent();
        done.setOnClickListener(this);
        close.setOnClickListener(this);
        videoFrame.setOnClickListener(this);
        playState.setOnClickListener(this);
        soundState.setOnClickListener(this);

        videoMusicAdapter.setOnChildClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setVideoProgress();
    }

    /**
     * Reloads the player with a new source and autoplays it. The progress helper is rebuilt after
     * initializePlayer so it holds the new player instance.
     */
    private void cutVideo(String newVideoPath) {
        releasePlayer();
        try {
            contentUri= Uri.parse(newVideoPath);
        }catch (Exception e){}
        needRetrySource=true;
        shouldAutoPlay=true;
        initializePlayer();
        player.setPlayWhenReady(true);

        playState.setVisibility(View.GONE);
        setVideoProgress();

        subtitleHelperStarted = false;
    }

    /**
     * For "/d/clip_no_music_song.mp4" the marker is "no_music_"; the name without extension splits
     * into "clip_" and "song". The first model whose link contains "song" is marked selected and
     * its group is expanded. The break ends only the scan of the current group. A name without a
     * "." fails at substring.
     */
    private void updateChoiceMusic(String videoPath, List<MusicModel> list) {

        String splitStr="no_music_";

        if(!videoPath.contains("no_music_")){
            splitStr="_music_";
        }

        if(videoPath.contains(splitStr)){
            String fileName=getFileNameFromUrl(videoPath);

            int lastIndex = fileName.lastIndexOf(".");
            fileName = fileName.substring(0, lastIndex);

            String[] array=fileName.split(splitStr);
            if(array.length>1
                    &&list.size()>0){
                String stepName=array[1];
                for (int i = 0; i <list.size() ; i++) {
                    List<MusicModel> models=list.get(i).getList();
                    for (MusicModel model:models) {
                        if(model.getLink().contains(stepName)){
                            model.setSelected(true);
                            selectMusicModel=model;
                            recyclerViewManager.expandGroup(i);
                            break;
                        }
                    }
                }
            }
        }

        // The sound icon and removeBackground both reflect the "_no" marker in the original path.
        if(originalVideoPath.contains("_no")){
            removeBackground=true;
            soundState.setImageResource(R.drawable.sound_off);
        }else{
            soundState.setImageResource(R.drawable.sound_on);
        }



    }

    /**
     * Gives the video without added music: the part of the file name before the marker, in the
     * same folder. For "/d/clip_no_music_song.mp4" or "/d/clip_music_song.mp4" or "/d/clip_no.mp4"
     * this is "/d/clip.mp4". Markers are tried longest first, so "_no" never cuts "_no_music_"
     * short. If that file does not exist, the original path is returned.
     */
    private String getNoMusicVideo() {


        String fileName=getFileNameFromUrl(originalVideoPath);

        String splitStr="_no_music_";
        if(!fileName.contains("_no_music_")){
            splitStr="_music_";
        }
        if(!fileName.contains(splitStr)){
            splitStr="_no";
        }

        if(fileName.contains(splitStr)){
           String[] array=fileName.split(splitStr);

           String videoPath=originalVideoPath.substring(0,originalVideoPath.lastIndexOf("/")+1);

           String noMusicVideoFilePath=videoPath+array[0]+".mp4";

           File videoFile=new File(noMusicVideoFilePath);
           if(videoFile.exists()){
               return noMusicVideoFilePath;
           }
        }

        return originalVideoPath;


    }

    /**
     * Binds a new TaSubtitleHelper to the current player and seek bar; it is started later from
     * onPlayerStateChanged.
     */
    private void setVideoProgress() {
        subtitleHelper = new TaSubtitleHelper(player, subtitleView, progressBar, annotationReader);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                back();
                break;
            case R.id.video_frame:
                pausePlay();
                break;
            case R.id.play_state:
                playOrPause(true);
                break;
            case R.id.sound_state:
                // With music selected, toggling sound re-merges so the original audio is added or
                // dropped. Without music, only the source changes, between the silent video and
                // the base video.
                if (player != null) {
                    if(removeBackground){
                        removeBackground=false;
                        soundState.setImageResource(R.drawable.sound_on);
                    }else{
                        removeBackground=true;
                        soundState.setImageResource(R.drawable.sound_off);
                    }
                    if(selectMusicModel!=null
                            &&selectMusicModel.isSelected()){
                        // The path is rebuilt from the link, because downloadMusicPath may have
                        // been cleared or point to another track.
                        downloadMusicPath= TrusperUtils.getDownloadMusicFilePath(getFileNameFromUrl(selectMusicModel.getLink()));
                        mergeVideo();
                    }else{

                        if(removeBackground){
                            videoFilePath=noBackgroundVideoPath;
                            cutVideo(videoFilePath);
                        }else{
                            videoFilePath=getNoMusicVideo();
                            cutVideo(videoFilePath);
                        }

                    }
                }
                break;

            case R.id.title_right_text:

                // A result is written only when a new video path was produced; otherwise the
                // activity closes without setting RESULT_OK.
                if(!TextUtils.isEmpty(videoFilePath)){
                    EditVideoBundle.setVideoPath(videoFilePath);

                    EditVideoBundle.setIsMuteAudio(removeBackground);

                    if(selectMusicModel!=null){
                        EditVideoBundle.setMusicName(selectMusicModel.getName());
                    }
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;


        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);
        // Runs once the duration is known: rewinds, sets the bar range in milliseconds and starts
        // progress updates.
        if (player.getDuration() > 0 && subtitleHelper != null && !subtitleHelperStarted) {
            player.seekTo(0);
            progressBar.setMax((int) player.getDuration());
            subtitleHelper.start();
            subtitleHelperStarted = true;
        }
        // At the end the video rewinds and the play button reappears instead of looping.
        if (playbackState == Player.STATE_ENDED) {
            player.seekTo(0);
            playState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation only when a changed video would be discarded.
     */
    private void back() {

        if(!TextUtils.isEmpty(videoFilePath)){
            Dialog dialog = TrusperUtils.getChooseDialog(getContext(), null,
                    "Are you sure you want to discard any changes you made and go back?",
                    "No", "Yes",
                    null, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
            dialog.show();
        }else{
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops merge or download results still queued, so none act on a finished activity.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onChildClick(MusicModel group, MusicModel child, int childPosition) {

        if(player.getPlayWhenReady()){
            pausePlay();
        }

        if(child.isSelected()){
            selectMusicModel=child;

            String downloadFilePath=TrusperUtils.getDownloadMusicFilePath(getFileNameFromUrl(child.getLink()));

            File file=new File(downloadFilePath);
            if(file.exists()){
                Message message=handler.obtainMessage();
                message.what = Constants.DOWNLOAD_VIDEO_MUSIC;
                message.obj=downloadFilePath;
                handler.sendMessage(message);
            }else{
                TrusperUtils.showEmptyProgress(getContext());
                downloadRunnable = new DownloadRunnable(child.getLink(),
                        downloadFilePath);
                new Thread(downloadRunnable).start();
            }
        }else{
            // Deselecting clears the music and falls back to the silent video or base video,
            // matching the sound toggle.
            selectMusicModel=null;
            downloadMusicPath=null;

            if(removeBackground){
                videoFilePath=noBackgroundVideoPath;
                cutVideo(videoFilePath);
            }else{
                videoFilePath=getNoMusicVideo();
                cutVideo(videoFilePath);
            }

        }
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread. Its
     * messages, including those from the download thread, are therefore handled on the UI thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                // background music merge finished
                case Constants.VIDEO_ADD_MUSIC:
                    VideoProcessingResult result = (VideoProcessingResult) msg.obj;
                    // videoFilePath was set by mergeVideo before the merge began, so success plays
                    // that file.
                    if(result != null && result.isSuccessful()){
                        cutVideo(videoFilePath);
                    }else{
                        ToastUtil.tip(getContext(),"Fail");
                    }
                    TrusperUtils.dismissProgress();
                    break;

                // music file is ready
                case Constants.DOWNLOAD_VIDEO_MUSIC:
                   if(selectMusicModel!=null&&selectMusicModel.isSelected()){
                       String musicFilePath=(String) msg.obj;

                       downloadMusicPath=musicFilePath;

                       File file=new File(downloadMusicPath);
                       String newFileName=file.getName();

                       String currentFileName=getFileNameFromUrl(selectMusicModel.getLink());

                       // A download that finishes after the user picked another track has a
                       // different file name and is not merged.
                       if(currentFileName.equals(newFileName)){
                          mergeVideo();
                       }

                   }else{
                       // The source is not reloaded here; only the path that the done button would
                       // save changes.
                       videoFilePath=getNoMusicVideo();
                   }

                    break;
            }
        }
    };

    /**
     * Builds the output name from the base video, then "_no" if muted, then "_music_" plus the
     * music name. For example, "/d/clip.mp4" muted with "song.mp3" gives VIDEO_FILE_PATH_NEW +
     * "clip_no_music_song.mp4". getNoMusicVideo and updateChoiceMusic parse this name later. An
     * existing file is reused without running FFmpeg.
     */
    private void mergeVideo() {

        TrusperUtils.showEmptyProgress(getContext());

        String mergeVideoFileName=getNoMusicVideo();

        File file=new File(mergeVideoFileName);

        String name=file.getName();

        name=name.substring(0,name.lastIndexOf("."));

        videoFilePath=Constants.VIDEO_FILE_PATH_NEW+name;

        if(removeBackground){
            videoFilePath+="_no";
        }

        if(selectMusicModel!=null
                &&selectMusicModel.isSelected()
                &&!TextUtils.isEmpty(downloadMusicPath)){

            String musicFileName=new File(downloadMusicPath).getName();
            musicFileName=musicFileName.substring(0,musicFileName.lastIndexOf("."));

            videoFilePath+="_music_"+musicFileName;
        }

        videoFilePath+=".mp4";

        File videoFile=new File(videoFilePath);

        if(videoFile.exists()){
           cutVideo(videoFilePath);
            TrusperUtils.dismissProgress();
        }else{

            // The silent video is always the base. The original audio track is passed only when
            // the background is kept, and the handler is passed so the result can come back as
            // VIDEO_ADD_MUSIC.
            FFmpegUtil.addBackgroundMusic(noBackgroundVideoPath,videoFilePath,
                    downloadMusicPath,

                    removeBackground?null:noVideoBackgroundPath,
                    handler);
        }

    }

    /**
     * Drops any query and returns the text after the last "/": "a/b/song.mp3?v=2" gives
     * "song.mp3". A string without "/" is returned whole; null or empty gives "".
     */
    private String getFileNameFromUrl(String url){
       if(TextUtils.isEmpty(url)){
           return "";
       }
        String[] linkPaths=url.split("\\?");
        String lkStr = linkPaths[0];

        return lkStr.substring(lkStr.lastIndexOf("/")+1);
    }

    /**
     * Downloads a track on a worker thread, writes a volume-adjusted copy to musicPath and posts
     * DOWNLOAD_VIDEO_MUSIC.
     */
    class DownloadRunnable implements Runnable {

        public DownloadRunnable(String urlString, String musicPath) {
            this.urlString = urlString;
            this.musicPath = musicPath;
        }

        String urlString;
        String musicPath;
        Intent intent;

        @Override
        public void run() {
            URL url = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                String tempMusicFilePath = TrusperUtils.getTempMusicFilePath();
                File file = new File(tempMusicFilePath);
                inputStream = conn.getInputStream();
                outputStream = new FileOutputStream(file);
                // The body is copied to a temporary file in 4 KB chunks before conversion, so
                // musicPath appears only once it has been processed.
                byte[] b = new byte[4 * 1024];
                int len = -1;
                while ((len = inputStream.read(b)) != -1) {
                    outputStream.write(b, 0, len);
                }
                outputStream.flush();
                FFmpegUtil.changeMusicVolume(tempMusicFilePath,musicPath);
                Message message=handler.obtainMessage();
                message.obj=musicPath;
                message.what = Constants.DOWNLOAD_VIDEO_MUSIC;
                handler.sendMessage(message);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The progress shown by onChildClick is dismissed on both success and failure.
                TrusperUtils.dismissProgress();
            }

        }
    }
}
