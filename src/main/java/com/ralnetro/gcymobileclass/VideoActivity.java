/*
 * Plays one entry of a serialized video list passed in the launching intent, either from a
 * downloaded file on the SD card or streamed from the server, inside a Vitamio VideoView with a
 * custom controller. onCreate reads the list and position, resolves the URI through getVideoUri,
 * wires the controller's previous, next and download buttons, and starts playback only when
 * videoCanPlay allows it. getVideoUri sets videoCanPlay as a side effect, so previous() and next()
 * call it before reading that flag. onInfo and onBufferingUpdate show buffering progress, and a
 * broadcast receiver registered for the "YHCC" action shows the received "order" extra in a toast.
 */
package com.ralnetro.gcymobileclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.ralnetro.gcymobileclass.data.local.FileHelper;
import com.ralnetro.gcymobileclass.data.local.SharedPreferencesLocalData;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.util.StringUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放网络视频或者本地视频的界面
 * */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

	private VideoView mVideoView;//视频播放控制界面
	private ProgressBar pb;//视频加载圆圈
	private TextView downloadRateView,loadRateView;//下载速度，缓冲速度
	private boolean isStart;//是否可以播放？
	private RelativeLayout titleBar;//标题框
	private TextView titleTv;//标题
	private Button gradeBtn;//评分按钮
	private Button backBtn;
	private Context context;//Context
	private String videoNameStr = "";//影片名称

	private BroadcastReceiver receiver1; //自定义消息

	private ConnectionDetector connectionDetector;//网络连接状态监测
	private SharedPreferencesLocalData preferencesLocalData;//sharedpreferences存储应用的一些设置信息
	private MediaPlayer player;
	private Uri uri;
	private View main;

	/**
	 * Index into videos of the entry now loaded; previous() and next() move it by one and keep it
	 * between 0 and videos.size() - 1.
	 */
	private int videoPosition;//当前播放视频位置
	private List<Video> videos;//视频数据源
	private String className ="";
	private MediaController mediaController;//其控制
	private AppContent appContent;
	/**
	 * Written only by getVideoUri, which sets it on every path, so it describes the last URI that
	 * method resolved.
	 */
	private boolean videoCanPlay = false;//视频是否可以播放

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// If the Vitamio libraries are not ready the check returns false and onCreate stops here,
		// with no content view or listeners set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		main = LayoutInflater.from(this).inflate(R.layout.activity_video,
				null);
		// Hides the navigation bar for full-screen viewing; onHidden reapplies the flag because
		// Android clears it once the user touches the screen.
		main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		setContentView(main);
		context = this;
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);

		// This receiver is unregistered in onBackPressed, or else in onDestroy.
		receiver1 = new MyBoradcastReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("YHCC");
		registerReceiver(receiver1, filter1);
		preferencesLocalData = new SharedPreferencesLocalData(context);
		connectionDetector = new ConnectionDetector(context);
		mVideoView = (VideoView) findViewById(R.id.act_video_videoview);
		mVideoView.setOnCompletionListener(new MyPlayerListener());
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
		// The list arrives as a Serializable inside the "Videos" bundle, and VideoPosition
		// defaults to 0, so an intent without that extra plays the first entry.
		videoPosition = intent.getIntExtra("VideoPosition",0);
		className = intent.getStringExtra("CLASS_TITLE");
		Bundle bundle = intent.getBundleExtra("Videos");
		videos = (ArrayList<Video>) bundle.getSerializable("Videos");
		System.out.println("查看数据--》"+videos.get(videoPosition));
		System.out.println("videos="+videos);
		videoNameStr = videos.get(videoPosition).getName();
		if (!StringUtil.isEmptyOrNull(videoNameStr)) {
			titleTv.setText(videoNameStr);
		}
		mediaController = new MediaController(this);
		
		//根据视频在线或者离线情况调用不同的uri
		uri = getVideoUri(videos.get(videoPosition));
		System.out.println("uri==video==" + uri);
		// uri is null only for a downloaded video when no SD card is found; returning here skips
		// the controller setup and playback, leaving an empty player.
		if (uri == null) {
			Toast.makeText(VideoActivity.this, "播放时遇到了问题:播放地址为空",
					Toast.LENGTH_LONG).show();
			return;
		}
		//隐藏控制栏接口
		mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {
			
			@Override
			public void onHidden() {
				Animation animation = AnimationUtils.loadAnimation(
						VideoActivity.this, R.anim.slide_out_to_top);
				titleBar.setAnimation(animation);
				titleBar.setVisibility(View.GONE);
				main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		});
		//显示控制栏接口
		mediaController.setOnShownListener(new MediaController.OnShownListener() {
			
			@Override
			public void onShown() {
				Animation animation = AnimationUtils.loadAnimation(
						VideoActivity.this, R.anim.slide_in_from_top);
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
				// Download status 1 marks a video already saved locally, the same value
				// getVideoUri uses to pick the SD-card path.
				if (videos.get(videoPosition).getDownloadStatus() == 1) {
					Toast.makeText(context, "视频已下载", Toast.LENGTH_SHORT).show();
				}else if (videos == null || videos.size() == 0) {
					Toast.makeText(context, "没有找到视频列表", Toast.LENGTH_SHORT).show();
				} else {
					Intent downloadIntent = new Intent(context,DownloadActivity.class);
					downloadIntent.putExtra("CLASS_TITLE", className);
					downloadIntent.putExtra("VideoPosition", videoPosition);
					Bundle b = new Bundle();
					// DownloadActivity receives the whole list plus the current position and class
					// title rather than a single video.
					b.putSerializable("DOWNLOAD_VIDEO", (Serializable) videos);
					downloadIntent.putExtra("DOWNLOAD_VIDEO",b);
					startActivity(downloadIntent);
				}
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
		// Streaming is held back when getVideoUri refused it, for example on mobile data with
		// PLAY_WITH_WIFI set or with no connection; the title and controls still show.
		if (videoCanPlay) {
			mVideoView.setVideoURI(uri);
		}
	}

	@Override
	public void onBackPressed() {//如果这里不把接收器注销，程序在后台运行时接收到广播仍会显示这里的信息
		// Clearing receiver1 after unregistering keeps onDestroy from unregistering it a second
		// time, which Android rejects with an IllegalArgumentException.
		if(receiver1 != null)
		{
			try
			{
				unregisterReceiver(receiver1);
				receiver1 = null;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (receiver1 != null) {
			unregisterReceiver(receiver1);
		}
		super.onDestroy();
	}

	/**
	 * Completion advances through next(), so a finished video continues with the following
	 * non-.swf entry, and after the last entry playback just stops.
	 */
	private final class MyPlayerListener implements MediaPlayer.OnCompletionListener {
		// 播放完毕的回调函数
		@Override
		public void onCompletion(MediaPlayer mp) {
			next();
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Pausing only a playing video means a buffering start before playback begins leaves
			// isStart false, so the matching buffering end will not start the video by itself.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				// isStart records that playback was paused for buffering, so the buffering-end
				// case resumes only in that case. The resume clears it.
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
			// extra carries the rate, shown for example as 120 giving "120kb/s  " with trailing
			// spaces.
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Returning true reports every info event as handled, including codes the switch ignores.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent goes straight into the label, e.g. 45 gives "45%"; the label is visible only
		// while the buffering-start case has shown it.
		loadRateView.setText(percent + "%");
	}
	private Uri getVideoUri(Video video) {
		// The file name is the last "/" segment of the server path, e.g. "course/1/intro.mp4"
		// gives "intro.mp4", which is the name looked up under the SD path for a downloaded copy.
		String[] paths = video.getUrl().split("/");
		String fileName = paths[paths.length -1];
		if (video.getDownloadStatus() == 1) {
			FileHelper fileHelper = new FileHelper(context);
			if (fileHelper.hasSD()) {
				String uriStr = fileHelper.getSDPATH()+"/"+fileName;
				Log.i("VideoActivity", "uriStr:"+uriStr);
				videoCanPlay = true;
				return Uri.parse(uriStr);
			}
			Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			videoCanPlay = false;
			return null;
		}
		// Online playback is allowed on Wi-Fi, or on any other connection when PLAY_WITH_WIFI is
		// off; otherwise the URI is still returned but videoCanPlay is false, so callers must
		// check both.
		if (connectionDetector.isConnectingToWifi()) {
			videoCanPlay = true;
		}else if (!preferencesLocalData.getBooleanInfo("PLAY_WITH_WIFI") && connectionDetector.isConnectingToInternet()) {
			Toast.makeText(context, "现在是使用2g/3g播放，请注意流量", Toast.LENGTH_SHORT).show();
			videoCanPlay = true;
		}else {
			videoCanPlay = false;
		}
		return Uri.parse(Constants.HOST_URL+video.getUrl());
	}
	private void previous() {//重播放前一个
		if (videoPosition > 0) {
			//播放前一个视频
			videoPosition -= 1;
			// getVideoUri must run before the videoCanPlay check below, because that call is what
			// updates the flag for the new entry.
			uri = getVideoUri(videos.get(videoPosition));
			mVideoView.pause();
			if (uri != null) {
				// Entries ending in ".swf" are skipped by recursing one step further back; the
				// videoPosition > 0 guard stops this at the first entry, e.g. from 3 with entry 2
				// as .swf it loads entry 1.
				if (uri.toString().endsWith(".swf")) {
					previous();
				} else if(videoCanPlay){
					titleTv.setText(videos.get(videoPosition).getName());
					mVideoView.setVideoURI(uri);
				}else {
					Toast.makeText(VideoActivity.this,
							"上一个视频播放时遇到了问题", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "已经是第一个了", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void next() {//播放下一个
		if (videoPosition < videos.size() - 1) {
			//播放下一个视频
			videoPosition += 1;
			uri = getVideoUri(videos.get(videoPosition));
			mVideoView.pause();
			if (uri != null) {
				// Skips ".swf" entries forward the same way, and the size check above stops the
				// recursion at the last index.
				if (uri.toString().endsWith(".swf")) {
					next();
				} else if(videoCanPlay){
					titleTv.setText(videos.get(videoPosition).getName());
					mVideoView.setVideoURI(uri);
				}else {
					Toast.makeText(VideoActivity.this,
							"下一个视频播放时遇到了问题", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "已经是最后一个了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Receives only intents matching the "YHCC" filter registered in onCreate.
	 */
	private class MyBoradcastReceiver extends BroadcastReceiver//自定义的BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = new Bundle();
			// Extras come from the broadcast.
			bundle = intent.getExtras();
			String uriStr = bundle.getString("uri");
			System.out.println("uriStr=====uriStr");
			uriStr = bundle.getString("uri");
			String order = bundle.getString("order");
			// The toast shows the broadcast's action and its "order" string; the "uri" extra is
			// read but not used for playback.
			Toast.makeText(context, "接收到的Intent的Action为：" + intent.getAction() + "\n消息的内容是：" +order, Toast.LENGTH_LONG).show();
			System.out.println("接收到的Intent的Action为：" + intent.getAction() + "\n消息的内容是：" +bundle.getString("order"));

		}  
	}

}
