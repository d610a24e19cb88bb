/*
 * Shows a list of videos fetched from the server and filters it by the text in the search box.
 * onCreate puts the "result" extra into the box and adds a watcher that posts the eChanged
 * runnable on every edit. onResume requests the list through JsonDataService, and
 * onResponseListener then tags each video with its download status, shows the full list, marks
 * loading finished and posts eChanged. eChanged swaps in an adapter over a filtered copy, whose
 * item clicks open VideoActivity with that copy.
 */
package com.ralnetro.gcymobileclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.adapter.SearchVideoListAdapter;
import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.data.network.JsonDataService;
import com.ralnetro.gcymobileclass.listener.GetDataRespListener;
import com.ralnetro.gcymobileclass.listener.OnLoadingDataListener;
import com.ralnetro.gcymobileclass.listener.OnResumeListener;
import com.ralnetro.gcymobileclass.model.Result;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownloadedDBHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SysActivity extends BaseActivity implements GetDataRespListener {
	private Context context;
	private List<Video> videos;
	private ConnectionDetector connectionDetector;
	private ListView videoListView;
	private Button backBtn, searchBtn;
	private ImageView iv1, iv2;
	/**
	 * Static, and written both by onCreate from the launch intent and by MyBroadcastReceiver. It
	 * is read only in onCreate, so a broadcast reaches the search box only on the next creation.
	 */
	private static String str;
	private SearchVideoListAdapter searchVideoListAdapter;
	private TextView titleTv;
	private Video video;
	private String videoName = "", videoUrl = "", className = "";
	private static EditText et;
	private static String input_info;
	private OnResumeListener resumeListener;
	private OnLoadingDataListener loadingDataListener;
	private BroadcastReceiver receiver1;
	private AppContent appContent;
	private List<Video> newVideos = new ArrayList<Video>();

	/**
	 * Returns null until the first successful response has set isLoadDataFinish, so callers must
	 * handle null while loading.
	 */
	public List<Video> getVideos() {
		if (!isLoadDataFinish) {
			return null;
		}
		return videos;
	}

	private boolean isLoadDataFinish = false;
	private Handler myhandler = new Handler();
	Runnable eChanged = new Runnable() {

		@Override
		public void run() {
			// The watcher can post this before the first response has filled videos, for example
			// when the user types at once; the list is filtered when onResponseListener posts it
			// again.
			if (videos == null) {
				return; // 列表取到后再过滤
			}
			String input = et.getText().toString();
			// The clear is needed because getmDataSub appends into this same newVideos field and
			// returns it; without it, each edit would add its matches to the earlier results.
			newVideos.clear();
			newVideos = getmDataSub(input);
			searchVideoListAdapter = new SearchVideoListAdapter(SysActivity.this,
					newVideos);
			videoListView.setAdapter(searchVideoListAdapter);
			searchVideoListAdapter.notifyDataSetChanged();
			videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Intent intent = new Intent(context, VideoActivity.class);
					intent.putExtra("VideoPosition", position);
					intent.putExtra("CLASS_TITLE", className);
					Bundle bundle = new Bundle();
					// Passes the filtered list, so VideoPosition indexes newVideos and matches the
					// clicked row.
					bundle.putSerializable("Videos", (Serializable) newVideos);
					intent.putExtra("Videos", bundle);
					startActivity(intent);

				}
			});
		}

	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		appContent = ((AppContent) getApplication());
		appContent.addActivity(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		str = bundle.getString("result");

		context = this;
		connectionDetector = new ConnectionDetector(context);

		backBtn = (Button) findViewById(R.id.titlebar_backbtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysActivity.this.finish();

			}
		});

		et = (EditText) findViewById(R.id.et_search);
		et.setText(str);
		videoListView = (ListView) findViewById(R.id.search_lv);
		iv1 = (ImageView) this.findViewById(R.id.delete_1); // 搜索框右侧的叉叉删除
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText(null);
				iv1.setVisibility(View.GONE);
			}
		});

		// 监听事件
		et.addTextChangedListener(new TextWatcher() {
			int l = 0;
			int location = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() == 0) {
					iv1.setVisibility(View.GONE);
				} else {

					iv1.setVisibility(View.VISIBLE);
				}
				// Posting runs the filter on a later turn of the main thread's queue, after this
				// edit has finished.
				myhandler.post(eChanged);
			}
		});

	}

	private void getData() {

		if (loadingDataListener != null)
			loadingDataListener.onLoadingStart();

		// Without a connection only a toast is shown and no request is made, so the previous list
		// stays on screen.
		if (connectionDetector.isConnectingToInternet()) {
			JsonDataService<Result<List<Video>>> gcyclassesDataService = new JsonDataService<Result<List<Video>>>(
					new TypeToken<Result<List<Video>>>() {
					});
			String mUrl = Constants.HOST_URL + "/api.php?method=videosList";
			gcyclassesDataService.getDataFromUrl(mUrl, this);
		} else {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResponseListener(Object response) {
		@SuppressWarnings("unchecked")
		Result<List<Video>> gcyclasses = (Result<List<Video>>) response;

		// Only status "0" counts as success; any other status shows a toast and leaves videos and
		// the adapter as they were.
		if (gcyclasses.getStatus().equals("0")) {

			videos = gcyclasses.getData();
			DownloadedDBHelper downloadedDBHelper = new DownloadedDBHelper(context);

			for (int i = 0; i < videos.size(); i++) {
				videoName = videos.get(i).getName();
				videoUrl = videos.get(i).getUrl();
				video = new Video();
				video.setName(videoName);
				video.setUrl(videoUrl);
				// Looks up each video's download status in the local database by the className
				// field and the video name, before the helper is closed below.
				videos.get(i).setDownloadStatus(downloadedDBHelper.getVideoStatus(className, videoName));
				videos.get(i).setClassName(className);
			}
			downloadedDBHelper.close();

			searchVideoListAdapter = new SearchVideoListAdapter(context, videos);
			videoListView.setAdapter(searchVideoListAdapter);

			videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Intent intent = new Intent(context, VideoActivity.class);
					intent.putExtra("VideoPosition", position);
					intent.putExtra("CLASS_TITLE", className);
					Bundle bundle = new Bundle();
					// This listener passes the full, unfiltered list; once eChanged runs, its own
					// listener over newVideos replaces this one.
					bundle.putSerializable("Videos", (Serializable) videos);
					intent.putExtra("Videos", bundle);
					startActivity(intent);

				}
			});
			// Set before the post, so getVideos returns the list from here on.
			isLoadDataFinish = true;
			// The scanned text already stands in the box: filter the list by it.
			myhandler.post(eChanged);

		} else {
			Toast.makeText(context, "数据正在更新中，请稍等", Toast.LENGTH_SHORT).show();
		}

		if (loadingDataListener != null)
			loadingDataListener.onLoadingFinish();

	}

	@Override
	public void onResponseWithErrowListener(Object response, int errowCode) {
		// An error response only ends the loading indicator, and videos keeps whatever it held.
		if (loadingDataListener != null)
			loadingDataListener.onLoadingFinish();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (resumeListener != null)
			resumeListener.onResume();
		// Runs on each resume, so the list is fetched again whenever the user comes back, for
		// example from VideoActivity.
		getData();

	}

	public void setOnResumeListener(OnResumeListener l) {
		this.resumeListener = l;
	}

	public void setOnLoadingDataListener(OnLoadingDataListener l) {
		this.loadingDataListener = l;
	}

	public static class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle b = intent.getExtras();
			str = b.getString("result");

		}
	}

	/**
	 * Keeps each video whose name contains the input as a case-sensitive substring, and an empty
	 * input matches every name. The copies carry only name and url, not the download status or
	 * class name set in onResponseListener. Example: with names Lesson1, Lesson2 and Intro, the
	 * input Less gives two copies.
	 */
	private List<Video> getmDataSub(String name) {

		Video idAndPassword;
		for (int i = 0; i < videos.size(); i++) {
			idAndPassword = videos.get(i);
			if (idAndPassword.getName().contains(name)) {
				Video infMessage = new Video();
				infMessage.setName(idAndPassword.getName());
				infMessage.setUrl(idAndPassword.getUrl());
				newVideos.add(infMessage);
			}
		}

		return newVideos;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			// Back opens SelectCouseActivity and finishes this screen, then the key is still
			// passed on to the superclass.
			Intent newintent = new Intent(getApplicationContext(), SelectCouseActivity.class);
			startActivity(newintent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
