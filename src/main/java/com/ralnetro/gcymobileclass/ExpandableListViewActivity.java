/*
 * Shows the current subject's classes as expandable groups with their videos as children, using
 * the group and child lists held by the AppContent application object. The channel id and subject
 * name are read from shared preferences, and the subject name becomes the title. Tapping a video
 * starts VideoActivity_1 with the class name, video name, URL and positions. The bottom bar and
 * title button open the left menu or switch to the practice or exam screen, and a double back
 * press closes the app through AppContent.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.data.network.JSONParser;
import com.ralnetro.gcymobileclass.model.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ExpandableListViewActivity extends Activity implements
		View.OnClickListener {
	private ExpandableListView elv;
	private AppContent appContent;// 存放application全局变量
	private SharedPreferences sp;
	private String class_name;
	private String video_name;
	private String id;
	private String video_url;
	private String channel_id;
	private String subject_name;
	private Button btn_menu;
	private TextView tv_titile;

	Intent intent;
	private Context context;
	private LeftMenu leftMenu;

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_ID = "id";
	private static final String TAG_CLASSES = "classes";
	private static final String TAG_VIDEOS = "videos";
	private static final String TAG_CLASS_NAME = "class_name";
	private static final String TAG_VIDEO_NAME = "video_name";
	private static final String TAG_VIDEO_URL = "video_url";

	JSONArray classes = null;
	JSONArray videos = null;

	// 新建video存放对象
	private List<Video> video;
	List<HashMap<String, String>> group = new ArrayList<HashMap<String, String>>();
	List<List<HashMap<String, String>>> child = new ArrayList<List<HashMap<String, String>>>();

	// 适配器
	private SimpleExpandableListAdapter adapter;
	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	private Button btn_course;
	private Button btn_practice;
	private Button btn_exam;
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; starting at 0 makes
	 * the first press always prompt, since the current time minus 0 is far above 2000.
	 */
	private long exitTime = 0;

	LinearLayout ll_1;
	LinearLayout ll_2;
	LinearLayout ll_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expandablelist);

		context = this;

		initViews();
	}

	protected void initViews() {
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);

		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);

		leftMenu = new LeftMenu(this);

		btn_menu = (Button) findViewById(R.id.titlebar_backbtn);
		btn_menu.setVisibility(View.VISIBLE);
		btn_menu.setBackgroundResource(R.drawable.menu_64);
		btn_menu.setOnClickListener(this);

		elv = (ExpandableListView) findViewById(R.id.elv);

		// 先获取sp对象
		sp = getSharedPreferences("sharePreferences", MODE_PRIVATE);
		// The default passed is the field itself, still null here, so a missing key leaves
		// channel_id and subject_name null.
		channel_id = sp.getString("channel_id", channel_id);
		subject_name = sp.getString("subject_name", subject_name);

		tv_titile = (TextView) findViewById(R.id.titlebar_textview);
		tv_titile.setVisibility(View.VISIBLE);
		tv_titile.setText(subject_name);

		// 初始化video列表
		// 获取全局变量
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);
		// The group list and child list must line up by index: child.get(g) holds the video maps
		// of group g, which both the adapter and onChildClick rely on.
		group = appContent.getGroup();

		child = appContent.getChild();

		// 创建适配器对象
		adapter = new SimpleExpandableListAdapter(this, group,
				R.layout.expandablelist_class_item,
				new String[] { TAG_CLASS_NAME }, new int[] { R.id.class_tv },
				child, R.layout.expandablelist_video_item,
				new String[] { TAG_VIDEO_NAME }, new int[] { R.id.video_tv });
		// 设置适配器
		elv.setAdapter(adapter);

		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// For groupPosition 1 and childPosition 0 the names come from group.get(1) and
				// child.get(1).get(0); a child map without a video_url key yields a null extra.
				String className = group.get(groupPosition).get(
						TAG_CLASS_NAME);
				String video_name = child.get(groupPosition)
						.get(childPosition).get(TAG_VIDEO_NAME);
				String video_url = child.get(groupPosition)
						.get(childPosition).get(TAG_VIDEO_URL);

				Intent intent = new Intent();
				intent.putExtra("className", className);
				intent.putExtra("video_name", video_name);
				intent.putExtra("video_url", video_url);
				intent.putExtra("childPosition", childPosition);
				intent.putExtra("groupPosition", groupPosition);
				intent.setClass(getApplicationContext(), VideoActivity_1.class);
				startActivity(intent);
				// Returning false reports the click as not consumed, even though the video screen
				// has already been started.
				return false;
			}
		});

	}

	public void ShowToast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT)
				.show();
	}

	public boolean onKeyDown(int key, KeyEvent event) {
		if (key == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the left menu only when closeMenu returns true, and the key is
			// always consumed.
			if (leftMenu.closeMenu()) {
				leftMenu.showMenu();
			}
			return true;

		} else if (key == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再点一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The activity is finished and the menu closed before AppContent.exit is called.
				this.finish();
				leftMenu.closeMenu();
				appContent.exit();
			}
			return true;
		}
		return super.onKeyDown(key, event);

	}

	public boolean onMenuOpened(int featureId, Menu menu) {
		// showMenu is always called first, and closeMenu follows in either branch; returning false
		// lets the system options panel stay closed.
		if (leftMenu.showMenu()) {
			leftMenu.closeMenu();
		} else {
			leftMenu.closeMenu();
		}
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_backbtn:
			leftMenu.showMenu();
			break;
		case R.id.ll_2:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExcelPracticeActivity.class);
			startActivity(intent);
			// Finishing after starting the practice or exam screen replaces this screen instead of
			// stacking on it, so back does not return here.
			finish();
			break;
		case R.id.ll_3:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExcelExamActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Same as ShowToast but with the long duration and this activity's application context.
	 */
	private void showMsg(String string) {
		Toast.makeText(this.getApplicationContext(), string, Toast.LENGTH_LONG).show();
	}

}
