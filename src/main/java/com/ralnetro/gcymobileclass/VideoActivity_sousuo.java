/*
 * Plays one streamed video picked from one of two shared video lists, and lets the media
 * controller step backward or forward through that list. onCreate reads the name, URL, list
 * selector and row index from the launch extras. It then decides from the Wi-Fi state and the
 * PLAY_WITH_WIFI preference whether streaming may start, and wires the controller, title bar and
 * player listeners before loading the URI. While the player runs, onInfo and onBufferingUpdate
 * drive the buffering overlay. previous and next share the position, TAG, uri and title fields
 * with onCreate, so each step reloads the player from the row those fields point to.
 */
package com.ralnetro.gcymobileclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.local.SharedPreferencesLocalData;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.util.StringUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoActivity_sousuo extends BaseActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    private Context context;
    private VideoView mVideoView;
    private TextView downloadRateView, loadRateView;
    private ProgressBar pb;
    /**
     * Set only when onInfo itself paused playback for buffering, so a buffering end resumes only a
     * pause that this class made.
     */
    private boolean isStart;
    private String className;
    private String videoNameStr = "";
    private Uri uri;

    private String video_url;
    private String video_name;
    private MediaController mediaController;
    /**
     * Decided once in onCreate from the network state; previous and next refuse to switch videos
     * while it is false.
     */
    private boolean videoCanPlay = false;
    private ConnectionDetector connectionDetector;
    private SharedPreferencesLocalData preferencesLocalData;
    private AppContent appContent;
    private View main;// 全屏播放相关
    private MediaPlayer player;
    // title的布局及控件
    private RelativeLayout titleBar;
    private TextView titleTv;
    private Button gradeBtn;
    private Button backBtn;
    private BroadcastReceiver receiver1;
    int TAG; //视频列表标识：TAG_VIDELIST-videoList，TAG_NEWVIDELIST-newVideoList
    private static final String TAG_VIDEO_URL = "video_url";
    private static final String TAG_VIDEO_NAME = "video_name";
    /**
     * Both lists are reassigned in onCreate from AppContent, and previous and next index them by
     * position.
     */
    List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
    List<HashMap<String, String>> newVideoList = new ArrayList<HashMap<String, String>>();
    private int position;  //标识视频位置

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When the Vitamio native libraries are not ready, onCreate stops here, before any view or
        // listener is set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        /*VideoPlayer 需要用的main View*/
        main = LayoutInflater.from(this).inflate(R.layout.activity_video, null);
        // Hides the navigation bar from the start; the hidden listener below sets this flag again
        // because the system clears it when the user touches the screen.
        main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(main);

        //获取
        context = this;
        appContent = (AppContent) getApplication();
        appContent.addActivity(this);
        // Takes the two video lists from the application object so that the row index passed in
        // the extras can be looked up again in previous and next.
        videoList = appContent.getVideoList();
        newVideoList = appContent.getNewVideoList();

        preferencesLocalData = new SharedPreferencesLocalData(context);
        connectionDetector = new ConnectionDetector(context);

        /*VideoView*/
        mVideoView = (VideoView) findViewById(R.id.act_video_videoview);

        /*VideoPlayer 自己写的播放完成Listener*/
        mVideoView.setOnCompletionListener(new MyPlayerListener());

        /*其他数值展示*/
        Intent intent = new Intent();
        pb = (ProgressBar) findViewById(R.id.act_video_probar);
        downloadRateView = (TextView) findViewById(R.id.act_video_download_rate_tv);
        loadRateView = (TextView) findViewById(R.id.act_video_load_rate_tv);

        // title的布局及控件
        titleBar = (RelativeLayout) findViewById(R.id.act_video_titlebar_rl);
        titleTv = (TextView) findViewById(R.id.act_video_titlebar_title_tv);
        backBtn = (Button) findViewById(R.id.act_video_titlebar_backbtn);
        // 返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getIntent();//传递
        Bundle bundle = this.getIntent().getExtras();
        // getString returns null for a missing key; the checks below handle a null name and a null
        // URL.
        video_name = bundle.getString("video_name");
        video_url = bundle.getString("video_url");
        // A missing TAG reads as 0, which matches neither list, so next() then leaves the
        // video unchanged. position is the video's row in that list.
        TAG = bundle.getInt("TAG");
        position = bundle.getInt("position");

        // An empty or null name leaves the layout's own title text in place.
        if (!StringUtil.isEmptyOrNull(video_name)) {
            // 标题
            titleTv.setText(video_name);
        }

        mediaController = new MediaController(this);
        // Wi-Fi always allows playback; otherwise mobile data is allowed only when PLAY_WITH_WIFI
        // is false and a connection exists. For example, on mobile data with PLAY_WITH_WIFI true,
        // videoCanPlay becomes false and the video is never loaded.
        if (connectionDetector.isConnectingToWifi()) {
            videoCanPlay = true;
        } else {
            if (!preferencesLocalData.getBooleanInfo("PLAY_WITH_WIFI")
                    && connectionDetector.isConnectingToInternet()) {
                Toast.makeText(context, "现在是使用2g/3g播放，请注意流量",
                        Toast.LENGTH_SHORT).show();
                videoCanPlay = true;
            } else
                videoCanPlay = false;
        }
        // The full address is the host prefix plus the relative path from the extras; previous and
        // next repeat the same concatenation for the new row.
        uri = Uri.parse(Constants.HOST_URL + video_url);
        System.out.println("uri==video==" + uri);
        // A null URL ends onCreate here, so the controller, the listeners and the video URI below
        // are never set and no video is shown.
        if (video_url == null) {
            Toast.makeText(this, "播放时遇到了问题:播放地址为空",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // When the controller hides, the title bar slides out with it and full-screen mode is
        // restored; onShown does the reverse, so the title and the controls appear and disappear
        // together.
        mediaController
                .setOnHiddenListener(new MediaController.OnHiddenListener() {// MediaPlayer all
                    // controllers
                    // hidden
                    @Override
                    public void onHidden() {
                        Animation anim = AnimationUtils.loadAnimation(VideoActivity_sousuo.this, R.anim.slide_out_to_top);
                        titleBar.setAnimation(anim);
                        titleBar.setVisibility(View.GONE);
                        // 当控制栏隐藏时，设置全屏状态
                        main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                });
        mediaController
                .setOnShownListener(new MediaController.OnShownListener() {

                    @Override
                    public void onShown() {
                        Animation anim = AnimationUtils.loadAnimation(VideoActivity_sousuo.this, R.anim.slide_in_from_top);
                        titleBar.setAnimation(anim);
                        titleBar.setVisibility(View.VISIBLE);
                    }
                });
        // Routes the controller's previous and next buttons to the list stepping below; the
        // download callback does nothing.
        mediaController.setMediaPlayerControl2(new MediaController.MediaPlayerControl2() {
            @Override
            public void previousVideo() {
                previous();
            }

            @Override
            public void nextVideo() {
                next();
            }
            @Override
            public void download() {

            }

        });
        mediaController.setAnimationStyle(R.style.mediacontroller_anim);
        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        // Runs each time a source is prepared, including after previous or next loads a new URI,
        // so the playback speed goes back to normal for every video.
        mVideoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setPlaybackSpeed(1.0f);
                    }

                }
        );
        // Loading starts only here; with videoCanPlay false the uri is built but nothing is
        // loaded, and previous and next also refuse to run.
        if (videoCanPlay) {
            mVideoView.setVideoURI(uri);
            System.out.println("videoCanPlay===" + videoCanPlay);
        } else {
            Toast.makeText(context, "请检查网络状态", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    isStart = true;
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);

                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (isStart) {
                    mVideoView.start();
                    isStart = false;
                    pb.setVisibility(View.GONE);
                    downloadRateView.setVisibility(View.GONE);
                    loadRateView.setVisibility(View.GONE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra carries the download rate; for example 120 is shown as "120kb/s  ".
                downloadRateView.setText("" + extra + "kb/s" + "  ");
                break;
            default:
                break;

        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is shown unchanged, so 45 becomes "45%"; the text can be seen only while the
        // buffering overlay is visible.
        loadRateView.setText(percent + "%");

    }

    /**
     * 播放完成监听，目前不做处理
     */
    private final class MyPlayerListener implements MediaPlayer.OnCompletionListener {

        /**
         * Nothing happens when a video ends, so playback never moves on to the next list entry by
         * itself.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
        }

    }

    /**
     * Steps one row back in the list chosen by TAG, updating the name, URL, uri and title, then
     * reloads the player. From position 3 it moves to row 2; at position 0 it only shows a toast.
     * With a TAG that matches neither list the index still decreases but the URL is unchanged, so
     * the same video is reloaded.
     */
    private void previous() {
        if (!videoCanPlay) {
            Toast.makeText(context, "请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }

        if (position > 0) {
            position = position - 1;
            if (TAG == Constants.TAG_VIDELIST) {
                video_name = videoList.get(position).get(TAG_VIDEO_NAME);
                video_url = videoList.get(position).get(TAG_VIDEO_URL);
            }
            if (TAG == Constants.TAG_NEWVIDELIST) {
                video_name = newVideoList.get(position).get(TAG_VIDEO_NAME);
                video_url = newVideoList.get(position).get(TAG_VIDEO_URL);
            }
            Uri oldUri = uri;
            uri = Uri.parse(Constants.HOST_URL + video_url);
            // Playback is paused before the new URI is set, so the old stream stops while the next
            // one prepares.
            mVideoView.pause();
            if (uri != null) {
                titleTv.setText(video_name);
                mVideoView.setVideoURI(uri);
            } else {
                Toast.makeText(this, "上一个视频播放时遇到了问题",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "已经是第一个了", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Steps one row forward in the list chosen by TAG, bounded by that list's size. With five
     * entries, position 3 moves to 4, while position 4 shows the last-entry toast. An empty list
     * gives a bound of -1, so it always shows the toast, and a TAG that matches neither case does
     * nothing.
     */
    private void next() {
        if (!videoCanPlay) {
            Toast.makeText(context, "请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }

        switch (TAG) {
            case Constants.TAG_VIDELIST:
                if (position < videoList.size() - 1) {
                    position = position + 1;
                    video_name = videoList.get(position).get(TAG_VIDEO_NAME);
                    video_url = videoList.get(position).get(TAG_VIDEO_URL);
                    Uri oldUri = uri;
                    uri = Uri.parse(Constants.HOST_URL + video_url);
                    mVideoView.pause();
                    if (uri != null) {
                        titleTv.setText(video_name);
                        mVideoView.setVideoURI(uri);
                    } else {
                        Toast.makeText(this, "下一个视频播放时遇到了问题",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "已经是最后一个了", Toast.LENGTH_SHORT).show();
                }
                break;
            case Constants.TAG_NEWVIDELIST:
                // Same bound check and reload steps as the branch above, applied to newVideoList.
                if (position < newVideoList.size() - 1) {
                    position = position + 1;
                    video_name = newVideoList.get(position).get(TAG_VIDEO_NAME);
                    video_url = newVideoList.get(position).get(TAG_VIDEO_URL);
                    Uri oldUri = uri;
                    uri = Uri.parse(Constants.HOST_URL + video_url);
                    mVideoView.pause();
                    if (uri != null) {
                        titleTv.setText(video_name);
                        mVideoView.setVideoURI(uri);
                    } else {
                        Toast.makeText(this, "下一个视频播放时遇到了问题",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "已经是最后一个了", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        }

}
