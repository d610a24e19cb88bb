/*
 * Shows the videos passed in the launching Intent and, when a row's download control is tapped,
 * hands that video to a bound DownloadService if the network check allows it. Progress reaches
 * mHandler two ways: the service is given the handler directly, and UpdateReceiver turns
 * broadcasts into Messages for it. The handler refreshes progress text for rows near the visible
 * range at most once per UPDATE_GAP, and on completion opens VideoActivity. The receiver is
 * registered in onStart and unregistered in onStop, which also unbinds the service and clears
 * sBinder so the next tap binds again.
 */
package com.ralnetro.gcymobileclass;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.adapter.DownloadVideoListAdapter;
import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.local.SharedPreferencesLocalData;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.service.DownloadService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *该类用于展现所有可供下载的视频；根据用户选择，将所选视频下载至本地设备中。
 * */
public class DownloadActivity extends BaseActivity {
	private Context context;
	
	private Button backBtn;	//返回按钮
	private Button readerBtn;
	private TextView titleTv;	//标题
	private ListView videoListView;	//需下载的视频的列表
	private DownloadVideoListAdapter downloadVideoListAdapter;	//视频列表的Adapter

	private ConnectionDetector connectionDetector;	//用于判断网络连接状态的对象
	
	private List<Video> videos;	//所有可下载的视频
	/**
	 * Filled once in onCreate and used by both the handler and the receiver to turn a video name
	 * back into its index; if two videos share a name, the later index overwrites the earlier.
	 */
	private Map<String, Integer> videosMap = new HashMap<String, Integer>();	//视频名称到视频在List中的位置的映射
	/**
	 * Starts at 0 so the first progress message always passes the elapsed-time check against
	 * UPDATE_GAP.
	 */
	private long lastUpdatedTime = 0L;	//上次更新下载进度的时间
	/**
	 * Milliseconds, compared with differences of System.currentTimeMillis().
	 */
	private static final int UPDATE_GAP = 3000;	//两次更新下载进度的最小时间间隔

	private String apkName;
	private int videoPosition;
	private String videoNameStr = "";
	private String className = "";
	private String titleStr;

	/**
	 * Holds the tapped row while a bind is pending, because onServiceConnected runs later and
	 * reads it; a second tap before the connection arrives overwrites it.
	 */
	private int downloadPosition = -1;	//记录需下载的视频在videos中的位置,没有则置-1
	private SharedPreferencesLocalData preferencesLocalData;	//存储在本地的配置信息操作工具类
	private DownloadService.SimpleBinder sBinder;	//与Service通信的中间人
	private UpdateReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_download);
		context = this;
		preferencesLocalData = new SharedPreferencesLocalData(context);
		connectionDetector = new ConnectionDetector(context);
		
		titleStr = getIntent().getStringExtra("CLASS_TITLE");

        Bundle bundle = getIntent().getBundleExtra("DOWNLOAD_VIDEO");
        videos = (List<Video>) bundle.getSerializable("DOWNLOAD_VIDEO");
        for (int i = 0; i < videos.size(); i++) {
			videosMap.put(videos.get(i).getName(), i);
		}
        
        backBtn = (Button) findViewById(R.id.titlebar_backbtn);
        backBtn.setText(R.string.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        titleTv = (TextView) findViewById(R.id.titlebar_textview);
        titleTv.setText(titleStr);
        titleTv.setVisibility(View.VISIBLE);
        
        videoListView = (ListView) findViewById(R.id.act_download_video_lv);
        if (videos != null && videos.size() != 0) {
        	downloadVideoListAdapter = new DownloadVideoListAdapter(context, titleStr, videos);
			downloadVideoListAdapter.setOnDownloadClickListener(new DownloadVideoListAdapter.OnDownloadClickListener() {
				@Override public void onClick(final int position) {
					// Wi-Fi always allows the download; otherwise it proceeds only when the
					// DOWNLOAD_WITH_WIFI preference is false and some connection exists, after a
					// mobile-data warning; in every other case only a toast is shown.
					if (connectionDetector.isConnectingToWifi()) {
						if (sBinder == null) {
							downloadPosition = position;
							// bindService is asynchronous, so the video is not queued here;
							// onServiceConnected queues videos[downloadPosition] and starts the
							// service with mHandler, while later taps with a live binder only call
							// addToDownload.
							bindService(getDownloadServiceIntent(), sc, Context.BIND_AUTO_CREATE);
						} else {
							sBinder.addToDownload(videos.get(position));
						}
					} else if(!(preferencesLocalData.getBooleanInfo("DOWNLOAD_WITH_WIFI"))
                            && connectionDetector.isConnectingToInternet()){// 用户选择不在wifi状态下提醒下载，并且处于连接状态
                        Toast.makeText(context,"现在是使用2g/3g下载，请注意流量", Toast.LENGTH_SHORT).show();
                        if (sBinder == null) {
                            downloadPosition = position;
                            bindService(getDownloadServiceIntent(), sc, Context.BIND_AUTO_CREATE);
                        } else {
                            sBinder.addToDownload(videos.get(position));
                        }
                    } else	{
						Toast.makeText(context, "请检查网络状态", Toast.LENGTH_SHORT).show();
                    }
				}
			});
			videoListView.setAdapter(downloadVideoListAdapter);
		}
        
        /*
		 * 监听Service发出的广播，获得下载进度.
		 * * what为Constants.UPDATE_PROGRESS正在下载，为Constants.DOWNLOAD_COMPLETE下载完成
		 * * name 下载文件的名字
		 * * info 下载文件的进度信息
		 * */
        receiver = new UpdateReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts carrying this action reach UpdateReceiver, and only between onStart and
		// onStop.
		intentFilter.addAction("com.ralnetro.downloadservice.update_progress");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
		// Clearing sBinder after unbinding makes the next tap take the bind path again instead of
		// using a stale binder.
		if (sBinder != null) {
			unbindService(sc);
			sBinder = null;
		}
	}

	/*
	 * 处理Service发出的广播，并在主线程中处理；处理结果包括更新下载进度和下载完成提示
	 * * 处理更新进度时，只更新可见范围内的条目，以减小负载
	 * * 下载完成时，弹出提示，并跳转至观看界面
	 * */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.UPDATE_PROGRESS:
				
				int position = msg.arg1;
				// Accepts positions from the first visible row through first plus child count,
				// inclusive: with first visible 5 and 4 children, rows 5 to 9 pass. An arg1 of -1
				// from an unknown name fails the lower bound whenever the first visible row is 0
				// or more. The time gate is shared by all videos, so a message 2000 ms after the
				// last refresh is dropped whatever its row, while one at 3001 ms passes.
				if (position >= videoListView.getFirstVisiblePosition()
						&& position <= videoListView.getFirstVisiblePosition() + videoListView.getChildCount()
						&& System.currentTimeMillis() - lastUpdatedTime > UPDATE_GAP) {	//更新间隔不小于3s，防止更新过快，导致页面混乱
					String name = msg.getData().getString("VIDEO_NAME");
					int index = videosMap.get(name);
					Video v = videos.get(index);
					v.setDownloadStatus(3);
					v.setDownloadInfo(msg.getData().getString("FILE_INFO"));
                    Log.e("DownloadActivity.UPDATE_PROGRESS","downloadVideoListAdapter.notifyDataSetChanged()");
					downloadVideoListAdapter.notifyDataSetChanged();
					lastUpdatedTime = System.currentTimeMillis();
				}
				break;
			case Constants.DOWNLOAD_COMPLETE:
				String name = msg.getData().getString("VIDEO_NAME");
				Toast.makeText(context, name+"下载完成", Toast.LENGTH_SHORT).show();
				int index = videosMap.get(name);
				Video v = videos.get(index);
				v.setDownloadInfo("100%");
                // The player opens at VideoPosition from the launching Intent, default 0, not at
                // the index of the video that just finished.
                videoPosition= getIntent().getIntExtra("VideoPosition",0);
                className = getIntent().getStringExtra("CLASS_TITLE");
                Bundle bundle = getIntent().getBundleExtra("DOWNLOAD_VIDEO");
                // a list of its own: videos stays the one that videosMap and the adapter index
                List<Video> playList = (ArrayList<Video>) bundle.getSerializable("DOWNLOAD_VIDEO");
                // videoNameStr is read from playList at videoPosition.
                videoNameStr = playList.get(videoPosition).getName();
                Intent intent =new Intent(context,VideoActivity.class);
                intent.putExtra("videoNameStr",videoNameStr);
                intent.putExtra("VideoPosition", videoPosition);
                intent.putExtra("CLASS_TITLE", className);
                Bundle played = new Bundle();
                played.putSerializable("Videos", (Serializable) playList);
                intent.putExtra("Videos", played);
                startActivity(intent);
                Log.e("DownloadActivity.DOWNLOAD_COMPLETE","downloadVideoListAdapter.notifyDataSetChanged()");
				downloadVideoListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private ServiceConnection sc = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			sBinder = (DownloadService.SimpleBinder) binder;
			sBinder.addToDownload(videos.get(downloadPosition));
			// Passing mHandler lets the service post messages to the same handler that the
			// broadcast path feeds.
			sBinder.download(mHandler);
		}
	};
	

	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// obtainMessage binds the Message to mHandler, so sendToTarget queues it for the
			// handler's thread instead of touching the views from the receiver.
			Message message = mHandler.obtainMessage();
			// A missing extra gives -1, which matches neither constant and falls to the default
			// branch.
			message.what = intent.getIntExtra("what", -1);
			Integer position = videosMap.get(intent.getStringExtra("name"));
			// -1 marks a name that is not in videosMap.
			message.arg1 = position == null ? -1 : position;
			Bundle data = new Bundle();
			data.putString("VIDEO_NAME", intent.getStringExtra("name"));
			data.putString("FILE_INFO", intent.getStringExtra("info"));
			message.setData(data);
			message.sendToTarget();
		}
	}
}
