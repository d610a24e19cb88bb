/*
 * Streams a video chosen from a grouped course list held by AppContent, inside a Vitamio VideoView
 * with the same buffering display and controller animations as the list-based player. onCreate
 * takes the group and child indexes, title and URL from the launching intent, decides once from
 * the network state and the PLAY_WITH_WIFI setting whether streaming may start, and plays HOST_URL
 * plus the URL. previous() and next() step childPosition within child.get(groupPosition), reading
 * each neighbour's name and URL from its map. Completion of a video triggers next(), so a group
 * plays through in order.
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
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.util.StringUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoActivity_1 extends BaseActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener{

	/**
	 * Keys of the per-video maps in child; next() and previous() read the title and server path
	 * with them.
	 */
	private static final String TAG_VIDEO_NAME = "video_name";
	private static final String TAG_VIDEO_URL = "video_url";
	private VideoView mVideoView;//视频播放控制界面
	private ProgressBar pb;//视频加载圆圈
	private TextView downloadRateView,loadRateView;//下载速度，缓冲速度
	private boolean isStart;//是否可以播放？
	private RelativeLayout titleBar;//标题框
	private TextView titleTv;//标题
	private Button gradeBtn;//评分按钮
	private Button backBtn;
	private Context context;//Context
	private String videoNameStr = "";
	private String video_url;
	private String video_name;
	private List<Video> videos;

	private BroadcastReceiver receiver1; //自定义消息

	private ConnectionDetector connectionDetector;//网络连接状态监测
	private SharedPreferencesLocalData preferencesLocalData;//sharedpreferences存储应用的一些设置信息
	private MediaPlayer player;
	private Uri uri;
	private View main;

	/**
	 * Position of the current video inside child.get(groupPosition); only this index moves, while
	 * groupPosition is set once in onCreate.
	 */
	private int childPosition;
	private String className;
	private int groupPosition;
	/**
	 * Replaced in onCreate by the lists AppContent holds; child.get(g) lists the videos of group g
	 * as maps.
	 */
	List<HashMap<String, String>> group = new ArrayList<HashMap<String,String>>();//group list
	List<List<HashMap<String, String>>> child = new ArrayList<List<HashMap<String,String>>>();//child list

	private MediaController mediaController;//其控制
	private AppContent appContent;
	private boolean videoCanPlay = false;//视频是否可以播放

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		main = LayoutInflater.from(this).inflate(R.layout.activity_video,
				null);
		main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(main);
		context = this;
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);

		// next() and previous() index into child, so AppContent must already hold the lists for
		// groupPosition when this activity starts.
		group = appContent.getGroup();
		child = appContent.getChild();
		preferencesLocalData = new SharedPreferencesLocalData(context);
		connectionDetector = new ConnectionDetector(context);
		mVideoView = (VideoView) findViewById(R.id.act_video_videoview);
		mVideoView.setOnCompletionListener(new MyPlayerListener());
		Intent onCreateIntent = new Intent();
		pb = (ProgressBar) findViewById(R.id.act_video_probar);
		downloadRateView = (TextView) findViewById(R.id.act_video_download_rate_tv);
		loadRateView = (TextView) findViewById(R.id.act_video_load_rate_tv);
		
		titleBar = (RelativeLayout) findViewById(R.id.act_video_titlebar_rl);
		titleTv = (TextView) findViewById(R.id.act_video_titlebar_title_tv);
		backBtn = (Button) findViewById(R.id.act_video_titlebar_backbtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}); 
		Intent intent = getIntent();
		// Both indexes default to 0, so missing extras point at the first video of the first
		// group.
		childPosition = getIntent().getIntExtra("childPosition",0);
		groupPosition = getIntent().getIntExtra("groupPosition",0);
		className = intent.getStringExtra("className");
		video_name = intent.getStringExtra("video_name");
		video_url = intent.getStringExtra("video_url");
		if (!StringUtil.isEmptyOrNull(video_name)) {
			titleTv.setText(video_name);
		}

		mediaController = new MediaController(this);
		
		// Wi-Fi always allows playback. Mobile data allows it only when PLAY_WITH_WIFI is off.
		// This check runs once; previous() and next() follow its result.
		if (connectionDetector.isConnectingToWifi()) {
			videoCanPlay = true;
		}else if (!preferencesLocalData.getBooleanInfo("PLAY_WITH_WIFI") && connectionDetector.isConnectingToInternet()) {
			Toast.makeText(context, "现在是使用2g/3g播放，请注意流量", Toast.LENGTH_SHORT).show();
			videoCanPlay = true;
		}else {
			videoCanPlay = false;
		}
		// The URI is the server base followed directly by the relative path, with no separator
		// added here.
		uri = Uri.parse(Constants.HOST_URL+video_url);
		System.out.println("uri==video==" + uri);
		// Returning here skips the controller listeners and playback, so the screen shows only the
		// title bar.
		if (video_url == null) {
			Toast.makeText(VideoActivity_1.this, "播放时遇到了问题:播放地址为空",
					Toast.LENGTH_LONG).show();
			return;
		}
		mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
			
			@Override
			public void onHidden() {
				Animation animation = AnimationUtils.loadAnimation(
						VideoActivity_1.this, R.anim.slide_out_to_top);
				titleBar.setAnimation(animation);
				titleBar.setVisibility(View.GONE);
				// Reapplies full-screen navigation hiding, since Android clears that flag after
				// user interaction.
				main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		});
		mediaController.setOnShownListener(new MediaController.OnShownListener() {
			
			@Override
			public void onShown() {
				Animation animation = AnimationUtils.loadAnimation(
						VideoActivity_1.this, R.anim.slide_in_from_top);
				titleBar.setAnimation(animation);
				titleBar.setVisibility(View.VISIBLE);
			}
		});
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
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				//设置倍数播放
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});
		// When streaming is refused nothing is loaded, and the same videoCanPlay value later
		// blocks previous() and next().
		if (videoCanPlay) {
			mVideoView.setVideoURI(uri);
			System.out.println("videoCanPlay===" + videoCanPlay);
		}else {
			Toast.makeText(context, "请检查网络状态", Toast.LENGTH_SHORT).show();
		}
	}

	private final class MyPlayerListener implements MediaPlayer.OnCompletionListener {
		// 播放完毕的回调函数
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Completion of the last video in a group ends with the "last one" toast and does not
			// move on to the next group.
			next();
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				// isStart marks a pause caused by buffering, so playback resumes only after such a
				// pause. The resume clears it.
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
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Returning true reports every info event as handled, including codes the switch ignores.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Shows buffering progress as a percentage, e.g. 45 gives "45%".
		loadRateView.setText(percent + "%");
	}

	private void previous() {//重播放前一个
		// The flag was fixed in onCreate, so a network change afterwards does not alter whether
		// switching videos is allowed.
		if (!videoCanPlay) {
			Toast.makeText(context, "请检查网络状态", Toast.LENGTH_SHORT).show();
			return;
		}
		// At index 0 nothing changes except a toast saying this is the first video.
		if (childPosition > 0) {
			//播放前一个视频
			childPosition -= 1;
			// Name and URL come from the neighbour's map, and the title is updated before the new
			// URI is loaded.
			String videoName = child.get(groupPosition).get(childPosition).get(TAG_VIDEO_NAME);
			String url = child.get(groupPosition).get(childPosition).get(TAG_VIDEO_URL);
			uri = Uri.parse(Constants.HOST_URL+url);
			mVideoView.pause();
			if (uri != null) {
				titleTv.setText(videoName);
				mVideoView.setVideoURI(uri);
			} else {
				Toast.makeText(VideoActivity_1.this,
						"上一个视频播放时遇到了问题", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "已经是第一个了", Toast.LENGTH_SHORT).show();
		}
	}
	private void next() {//播放下一个
		if (!videoCanPlay) {
			Toast.makeText(context, "请检查网络状态", Toast.LENGTH_SHORT).show();
			return;
		}
		// The bound is the size of the current group, e.g. a group of 5 videos lets childPosition
		// reach 4; beyond that a toast says this is the last one.
		if (childPosition < child.get(groupPosition).size() - 1) {
			//播放下一个视频
			childPosition += 1;
			String videoName = child.get(groupPosition).get(childPosition).get(TAG_VIDEO_NAME);
			String url = child.get(groupPosition).get(childPosition).get(TAG_VIDEO_URL);
			uri = Uri.parse(Constants.HOST_URL+url);
			mVideoView.pause();
			if (uri != null) {
				titleTv.setText(videoName);
				mVideoView.setVideoURI(uri);
			} else {
				Toast.makeText(VideoActivity_1.this,
						"下一个视频播放时遇到了问题", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "已经是最后一个了", Toast.LENGTH_SHORT).show();
		}
	}
}
