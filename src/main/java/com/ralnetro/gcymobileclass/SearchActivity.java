/*
 * Live search over the video list held by AppContent. Every edit of the search box posts runnable,
 * which collects the entries whose name contains the typed text and stores the matches in
 * AppContent. It then swaps in a new adapter and click listener. Tapping a row opens
 * VideoActivity_sousuo with the video's name and URL, its position, and a TAG telling whether that
 * position indexes the full list or the search results.
 */
package com.ralnetro.gcymobileclass;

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
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity {

	/*
	 * 全部视频数据，每条以map<String,String>存放在List中，从AppContent获取
	 */
	List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
	// 用于模糊查询并且存放结果
	List<HashMap<String, String>> newVideoList = new ArrayList<HashMap<String, String>>();
	List<List<HashMap<String, String>>> list = new ArrayList<List<HashMap<String, String>>>();
	SimpleAdapter adapter;
	AppContent appContent;
	// 声明控件
	EditText et;// 编辑框，用于用户输入查找内容，输入变化时实时查找
	ImageView iv1;// 删除按钮
	ListView listView;
	Button btn_back;
	// 以键值对格式保存的字符串
	private static final String TAG_VIDEO_NAME = "video_name";
	private static final String TAG_VIDEO_URL = "video_url";
	String video_name;
	String video_url;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);
		this.context = this;
		// 清空此列表
		videoList.clear();
		initVIews();
	}

	private void initVIews() {
		btn_back = (Button) findViewById(R.id.titlebar_backbtn);
		btn_back.setBackgroundResource(R.drawable.previous_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoList.clear();
				SearchActivity.this.finish();
			}
		});
		// 依次获取控件
		et = (EditText) findViewById(R.id.et_search);
		iv1 = (ImageView) findViewById(R.id.delete_1);
		// 给删除按钮注册点击响应事件，点击后清空编辑框
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空文本框
				et.setText(null);
				// 隐藏删除按钮
				iv1.setVisibility(View.GONE);
			}
		});
		// 编辑框注册监听事件
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 文本变化后更新删除按钮并重新查找
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					iv1.setVisibility(View.GONE);
				} else {
					iv1.setVisibility(View.VISIBLE);
				}
				// Posted to myhandler rather than run inline, so filtering happens on the main
				// thread after this callback returns. myhandler is a field set when the activity
				// is constructed, so it exists before any text changes.
				myhandler.post(runnable);
			}
		});

		// 添加listView控件
		listView = (ListView) findViewById(R.id.search_lv);
		videoList.clear();

		appContent = (AppContent) getApplication();
		// The unfiltered list shown until the first search; the adapter below binds each row's
		// "video_name" value to R.id.video_tv.
		videoList = appContent.getVideoList();
		System.out.println("videoList===" + videoList);

		adapter = new SimpleAdapter(this, videoList,
				R.layout.searchlist_video_item, new String[] {"video_name" },
				new int[] { R.id.video_tv });

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// This listener belongs to the unfiltered adapter, so position indexes videoList;
				// the first search replaces the listener.
				video_name = videoList.get(position).get("video_name");
				video_url = videoList.get(position).get("video_url");

				// TAG作为跳转参数：点击全部列表为TAG_VIDELIST，点击搜索结果为TAG_NEWVIDELIST
				Intent intent = new Intent();
				intent.putExtra("video_name", video_name);
				intent.putExtra("video_url", video_url);
				intent.putExtra("TAG", Constants.TAG_VIDELIST);
				// position is the index within the list named by TAG, not a video id.
				intent.putExtra("position", position);
				intent.setClass(getApplicationContext(),
						VideoActivity_sousuo.class);
				startActivity(intent);
			}
		});
	}

	public void showMsg(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	private Handler myhandler = new Handler();

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String input_info = et.getText().toString();
			// 首先对newVideoList清空，然后放入此次的查找数据
			newVideoList.clear();
			newVideoList = getmDataSub(input_info);
			// 将此数据写入后台管理
			appContent.setNewVideoList(newVideoList);

			// 用查找结果创建新的adapter
			adapter = new SimpleAdapter(getApplicationContext(), newVideoList,
					R.layout.searchlist_video_item,
					new String[] { "video_name" }, new int[] { R.id.video_tv });

			// searching queries and place the search_result into the listview
			listView.setAdapter(adapter); // 更新Adapter
			adapter.notifyDataSetChanged();
			// 点击查找结果时跳转到视频界面
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					video_name = newVideoList.get(position).get("video_name");
					video_url = newVideoList.get(position).get("video_url");

					Intent intent = new Intent();// 创建一个Intent对象
					intent.putExtra("video_name", video_name);
					intent.putExtra("video_url", video_url);
					// 点击搜索结果时TAG为TAG_NEWVIDELIST
					intent.putExtra("TAG", Constants.TAG_NEWVIDELIST);
					intent.putExtra("position", position);
					intent.setClass(getApplicationContext(),
							VideoActivity_sousuo.class);
					startActivity(intent);

				}
			});
		}
	};

	/*
	 * 模糊查询：从videoList中取出所有名称包含input_info的数据项，追加到newVideoList并返回
	 */
	protected List<HashMap<String, String>> getmDataSub(String input_info) {

		for (int i = 0; i < videoList.size(); i++) {
			// This also overwrites the video_name and video_url fields that the click handlers
			// set.
			video_name = videoList.get(i).get("video_name");
			HashMap<String, String> map = new HashMap<String, String>();// 首先新建一个HashMap的数据结构
			// contains is case-sensitive and matches anywhere in the name: "java" finds "Learn
			// java" but not "Java basics", and an empty input matches every entry.
			if (video_name.contains(input_info)) {
				video_url = videoList.get(i).get("video_url");
				map.put("video_name", video_name);
				map.put("video_url", video_url);
				newVideoList.add(map);
			}
		}
		return newVideoList;
	}

	// 按下 BACK 按键时finish()当前activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears videoList before finishing, and super.onKeyDown still runs afterwards with the
		// same key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			videoList.clear();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
