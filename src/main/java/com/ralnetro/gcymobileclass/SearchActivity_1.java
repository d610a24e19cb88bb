/*
 * Activity that downloads the whole video list from the server, shows it twenty rows at a time
 * with a load-more footer, and filters it by the text typed in a search box. getData asks
 * JsonDataService for the list with this activity as callback, and onResponseListener stores the
 * full list in videos and shows its first twenty entries. Each text change posts eChanged, which
 * rebuilds newVideos from videos and swaps in a new adapter over it. The footer button and idle
 * scrolling at the footer call loadDate, which appends the next twenty entries of videos to the
 * current adapter. Tapping a row opens a .swf address in an outside viewer and anything else in
 * VideoActivity.
 */
package com.ralnetro.gcymobileclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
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
import com.google.gson.reflect.TypeToken;

import io.vov.vitamio.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity_1 extends BaseActivity implements
		GetDataRespListener, View.OnClickListener, AbsListView.OnScrollListener {

	private ImageView iv1, iv2;
	private AppContent appContent;
	private static String str;
	private static String input_info;
	private int count;
	private BroadcastReceiver receiver1;
	private OnLoadingDataListener loadingDataListener;
	private OnResumeListener resumeListener;
	private TextView titleTv;
	private Button backBtn;
	private ListView videoListView;
	private Video video;
	private String videoName = "";
	private String videoUrl = "";
	private SimpleAdapter simpleAdapter;
	private SearchVideoListAdapter searchVideoListAdapter;
	private ArrayList<HashMap<String, String>> listData;
	private String className = "";
	private Context context;
	private List<Video> videos = new ArrayList<Video>();
	private ArrayList<Video> items = new ArrayList<Video>();
	private List<Video> newVideos = new ArrayList<Video>();
	private ConnectionDetector connectionDetector;
	private boolean isLoadDataFinish = false;
	/**
	 * Returns null until a reply with status "0" has arrived, so callers can tell an empty list
	 * from one not yet loaded.
	 */
	public List<Video> getVideos() {
		if (!isLoadDataFinish)
			return null;
		return videos;
	}

	private Handler myhandler = new Handler();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);
		// Reads channel_id with the field's current value as the fallback, so it stays null when
		// the preference was never saved.
		sp = getSharedPreferences("sharePreferences", Context.MODE_PRIVATE);
		channel_id = sp.getString("channel_id", channel_id);
		System.out.println("channel_id=searching=" + channel_id);
		connectionDetector = new ConnectionDetector(context);
		load_more_view = this.getLayoutInflater().inflate(R.layout.load_more,
				null);
		btn_load_more = (Button) load_more_view
				.findViewById(R.id.loadMoreButton);
		btn_load_more.setOnClickListener(this);
		progressBar = (ProgressBar) load_more_view
				.findViewById(R.id.progressbar);
		ll = (LinearLayout) load_more_view.findViewById(R.id.ll);
		backBtn = (Button) findViewById(R.id.titlebar_backbtn);
		backBtn.setBackgroundResource(R.drawable.previous_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et = (EditText) findViewById(R.id.et_search);
		iv1 = (ImageView) findViewById(R.id.delete_1);
		iv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clearing the text also fires the watcher, which reruns the filter with an empty
				// string; every name contains "", so the whole list is then shown, not only the
				// first twenty.
				et.setText(null);
				iv1.setVisibility(View.GONE);
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					iv1.setVisibility(View.GONE);
				} else {
					iv1.setVisibility(View.VISIBLE);
				}
				// The filter runs on the main thread through the handler, after the watcher
				// returns.
				myhandler.post(eChanged);

			}

		});
		videoListView = (ListView) findViewById(R.id.search_lv);
		// The footer is added before any adapter is set, which older ListView versions require.
		videoListView.addFooterView(load_more_view);

		getData();
		// If videos is still empty at this point, onCreate returns here; onResponseListener sets the
		// scroll listener once the list arrives.
		if (videos == null || videos.size() == 0) {
			return;
		}

		// 实体类适配器
		searchVideoListAdapter = new SearchVideoListAdapter(context, videos);
		videoListView.setAdapter(searchVideoListAdapter);

		videoListView.setOnScrollListener(this);

	}

	// 获取数据
	private void getData() {
		if (loadingDataListener != null) {
			loadingDataListener.onLoadingStart();

		}
		// Check if Internet present
		if (!connectionDetector.isConnectingToInternet()) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			TypeToken<Result<List<Video>>> token = new TypeToken<Result<List<Video>>>() {
			};
			JsonDataService<Result<List<Video>>> jds = new JsonDataService<Result<List<Video>>>(
					token);
			// The reply arrives through onResponseListener or onResponseWithErrowListener, both of
			// which get this activity as the listener.
			jds.getDataFromUrl(Constants.HOST_URL + "/api.php?method=videosList", this);

		}
	}

	@Override
	public void onResponseListener(Object result) {
		@SuppressWarnings("unchecked")
		Result<List<Video>> gcyclasses = (Result<List<Video>>) result;
		if (gcyclasses.getStatus().equals("0")) {
			videos = gcyclasses.getData();
			items = new ArrayList<Video>();
			// Only a copy of the first twenty entries goes to the adapter; with 45 videos, items
			// holds indexes 0 to 19 and videos keeps all 45 for loadDate.
			for (int i = 0; i < 20 && i < videos.size(); i++) {
				items.add(videos.get(i));
			}
			searchVideoListAdapter = new SearchVideoListAdapter(this, items);
			videoListView.setAdapter(searchVideoListAdapter);
			videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A row's position is used as an index into videos. This matches because items
					// starts as a prefix of videos and loadDate appends entries in the same order.
					videoUrl = SearchActivity_1.this.videos.get(position).getUrl();
					videoName = SearchActivity_1.this.videos.get(position).getName();
					// Flash files go to whatever app handles ACTION_VIEW for the address formed
					// from HOST_URL and the relative url.
					if (videoUrl.endsWith(".swf") || videoName.endsWith(".swf")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						String url = Constants.HOST_URL + videoUrl;
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						
					} else {
						// The player gets the whole unfiltered list plus the tapped index, so it
						// can find the chosen video and its neighbours.
						Intent intent = new Intent(context, VideoActivity.class);
						intent.putExtra("VideoPosition", position);	
						intent.putExtra("CLASS_TITLE", className);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Videos", (Serializable) videos);
						intent.putExtra("Videos", bundle);
						startActivity(intent);
					}
				}
				
			    });
			videoListView.setOnScrollListener(this);
			this.isLoadDataFinish = true;
			// A search already typed (e.g. before returning from the player) filters the new list.
			if (et.getText().length() > 0) {
				myhandler.post(eChanged);
			}
		} else {
			// Any status other than "0" leaves the current list and listeners unchanged.
			Toast.makeText(context, "数据正在更新中，请稍等", Toast.LENGTH_SHORT).show();
		}
		if (loadingDataListener != null) {

			loadingDataListener.onLoadingFinish();
		}
	}

	@Override
	public void onResponseWithErrowListener(Object result, int errowCode) {
		// On a failed request only the loading listener is told; no data or adapter is touched.
		if (loadingDataListener != null) {

			loadingDataListener.onLoadingFinish();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if (resumeListener != null) {
			resumeListener.onResume();
		}
		// Android calls onResume right after onCreate, so a first launch requests the list twice.
		// Each status "0" reply resets the adapter to the first 20 items, filtered again by a typed
		// search.
		getData();
	}

	public void setOnResumeListener(OnResumeListener listener) {
		resumeListener = listener;

	}

	public void setOnLoadingDataListener(OnLoadingDataListener listener) {
		loadingDataListener = listener;
	}

	/**
	 * Appends to the newVideos field instead of a fresh list, so eChanged must clear it first.
	 * Matching is a case-sensitive substring test on the name, and each match is copied into a new
	 * Video holding only its name and url.
	 */
	private List<Video> getmDataSub(String input_info) {
		for (int i = 0; i < videos.size(); i++) {
			Video video = videos.get(i);
			if (video.getName().contains(input_info)) {
				Video video2 = new Video();
				video2.setName(video.getName());
				video2.setUrl(video.getUrl());
				videoUrl = video.getUrl();
				newVideos.add(video2);
			}
		}
		return newVideos;
	}

	Runnable eChanged = new Runnable() {
		@Override
		public void run() {
			// Until a reply is stored there is nothing to filter.
			if (videos == null) {
				return; // 列表取到后再过滤
			}
			String input_info = et.getText().toString();
			newVideos.clear();
			// getmDataSub returns the same list object it filled, so the adapter and the click
			// listener below share newVideos.
			newVideos = getmDataSub(input_info);
			searchVideoListAdapter = new SearchVideoListAdapter(
					SearchActivity_1.this, newVideos);
			videoListView.setAdapter(searchVideoListAdapter);
			searchVideoListAdapter.notifyDataSetChanged();
			videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Here positions index the filtered list, and that list, not the full one, is
					// what the player receives.
					videoUrl = newVideos.get(position).getUrl();
					videoName = newVideos.get(position).getName();
					if (videoUrl.endsWith(".swf") || videoName.endsWith(".swf")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						String url = Constants.HOST_URL + videoUrl;
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, VideoActivity.class);

						intent.putExtra("VideoPosition", position);
						intent.putExtra("CLASS_TITLE", className);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Videos",
								(Serializable) newVideos);
						intent.putExtra("Videos", bundle);
						startActivity(intent);
					}
				}
			});
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always starts ExpandableListViewActivity and finishes this one, whatever activity
		// was below it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ExpandableListViewActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 课程列表更多数据及其折叠
	private String channel_id;
	private EditText et;
	private Handler handler = new Handler();
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Footer view holding the load-more button and the progress row ll, which replace each other
	 * while a page loads.
	 */
	private View load_more_view;
	private Button btn_load_more;
	private SharedPreferences sp;

	private ProgressBar progressBar;
	private LinearLayout ll;

	public void onClick(View v) {
		if (v.getId() == R.id.loadMoreButton) {
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden so it does not cover the rows about to be added.
			imm.hideSoftInputFromWindow(btn_load_more.getWindowToken(), 0);
			// 加载更多
			btn_load_more.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
			// The next page is added after a fixed 2000 ms delay while the progress row is shown.
			handler.postDelayed(new Runnable() {
				public void run() {
					loadDate();
					searchVideoListAdapter.notifyDataSetChanged();
					// visibleLastIndex - visibleItemCount + 1 is the first visible row; with rows
					// 5 to 12 visible (count 8) it gives 12 - 8 + 1 = 5, so the view stays where
					// it was.
					videoListView.setSelection(visibleLastIndex
							- visibleItemCount + 1); //表示将ListView定位到Position个item上
					ll.setVisibility(View.GONE);
					btn_load_more.setVisibility(View.VISIBLE);
				}
			}, 2000);
		}
	}

	public void loadDate() {
		// A filtered list already holds every match, so paging is skipped while any search text is
		// present.
		if (et.getText().length() > 0) {
			return; // 搜索结果已全部显示
		}
		// The adapter's row count is the index of the next unshown video. With 45 videos, a first
		// call adds 20 to 39, a second adds 40 to 44, and later calls add nothing.
		int count = searchVideoListAdapter.getCount();
		for (int i = count; i < count + 20 && i < videos.size(); i++) {
			searchVideoListAdapter.addItem(videos.get(i));
		}
	}
	// 加载更多数据
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row, counting the footer, since the ListView passes counts
		// that include it.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With n adapter rows, the footer sits at position n, so lastIndex equals the footer's
		// position. With 20 rows and rows 13 to 20 visible, visibleLastIndex is 20 and the next
		// page loads once scrolling stops.
		int itemsLastIndex = searchVideoListAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			Log.i("LOADMORE", "loading...");
			loadDate();

		}
	}
}
