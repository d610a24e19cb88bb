/*
 * Shows a course home screen with an auto-rotating five-image banner, a server-loaded expandable
 * list of lessons, and buttons that open other screens. onCreate builds the views in init and then
 * calls getData. getData's offline branch or the response callbacks fill the list, or show a
 * no-network banner and retry every 3 s while the activity is alive. A background scheduler
 * advances the shared volatile currPage, and a main-thread Handler applies it to the ViewPager;
 * onPageSelected writes it back. Back must be pressed twice within one second to exit, which also
 * tells DownloadService to exit.
 */
package com.ralnetro.gcymobileclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.adapter.SelectCourseXListAdapter;
import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.data.network.JsonDataService;
import com.ralnetro.gcymobileclass.fragment.SettingFrag;
import com.ralnetro.gcymobileclass.listener.GetDataRespListener;
import com.ralnetro.gcymobileclass.model.Lesson;
import com.ralnetro.gcymobileclass.model.Result;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.myzxing.MyMainZxingActivity;
import com.ralnetro.gcymobileclass.service.DownloadService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SelectCouseActivity extends BaseActivity implements GetDataRespListener, View.OnClickListener {
	private ViewPager viewPager;
	private MyPagerAdapter adapter;
	private int[] images = null;
	private ArrayList<ImageView> imageSource = null;
	ArrayList<View> dots = null;
	private BroadcastReceiver receiver;
	/**
	 * Written both by the scheduler thread (ViewPagerTask) and by the main thread
	 * (onPageSelected), so volatile makes each side read the other's latest value.
	 */
	private volatile int currPage = 0;
	/**
	 * Index of the dot currently drawn as focused; onPageSelected resets it to normal before
	 * moving on.
	 */
	private int oldPage = 0;
	private TextView noNetwork;
	private ImageView iv1, iv2, iv_1, iv_2, iv_3, iv_4, iv_5;
	private final int BACK_CLICK = 0x10;
	private LinearLayout ll_1, ll_2, ll_3;
	private TextView tv_1, tv_2, tv_3;
	private boolean isExit = false;
	private String identity, name, sex, channel_id, no, plan_no;
	private ConnectionDetector connectionDetector;
	private List<Video> videos;
	private Intent intent;
	private EditText et;
	private FrameLayout fragContainerFL;
	private AppContent appContent;
	private Context context;
	private ExpandableListView expandableListView;
	private SelectCourseXListAdapter xListAdapter;
	private Context mContext;
	private ScheduledExecutorService scheduled;
	private SettingFrag.OnAboutClickListener aboutClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_course);
		context = this;
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);
		init();
		expandableListView = (ExpandableListView) findViewById(R.id.act_select_course_majorListView);
		/**
		 * ExpandableListView 设定同一时间下只有一个group打开，或都是关闭的
		 */
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing every other group keeps at most one open. xListAdapter is non-null
				// here because groups exist only after onResponseListener sets it.
				for (int i = 0; i < xListAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
		// Must exist before getData, which checks connectivity through it; every getData path
		// later calls hideLoading to end the spinner shown next.
		connectionDetector = new ConnectionDetector(context);
		showLoading();
		getData();
	}

	public void init() {
		// 图片数据源
		images = new int[] { R.drawable.l1, R.drawable.l2, R.drawable.l3, R.drawable.l4, R.drawable.l5 };
		imageSource = new ArrayList<ImageView>();
		// 把资源传进集合
		for (int i = 0; i < images.length; i++) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(images[i]);
			imageSource.add(image);
		}

		// 把点放入集合
		dots = new ArrayList<View>();
		// onPageSelected indexes this list by page position, so it needs one dot per image in the
		// same order.
		dots.add(findViewById(R.id.dot1));
		dots.add(findViewById(R.id.dot2));
		dots.add(findViewById(R.id.dot3));
		dots.add(findViewById(R.id.dot4));
		dots.add(findViewById(R.id.dot5));

		viewPager = (ViewPager) findViewById(R.id.vp);
		// 适配器
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);

		// 页面改变监听器
		MyPagerChangeListener listener = new MyPagerChangeListener();
		viewPager.setOnPageChangeListener(listener);

		// 定时任务(异步任务)
		scheduled = Executors.newSingleThreadScheduledExecutor();
		ViewPagerTask pagerTask = new ViewPagerTask();
		// First tick after 2 s, then every 2 s on a background thread until onDestroy. The task only
		// moves the index; the page change is posted to the main-thread handler.
		scheduled.scheduleAtFixedRate(pagerTask, 2, 2, TimeUnit.SECONDS);
		noNetwork = (TextView) findViewById(R.id.noNetwork);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_1.setOnClickListener(this);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_2.setOnClickListener(this);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_3.setOnClickListener(this);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);
		iv_4 = (ImageView) findViewById(R.id.iv_sousuo);
		iv_4.setOnClickListener(this);
		iv_5 = (ImageView) findViewById(R.id.iv_sys);
		iv_5.setOnClickListener(this);
		fragContainerFL = (FrameLayout) findViewById(R.id.act_gcyfragment_container_fl);
	}

	/** 获取 课程数据 */
	private void getData() {
		// Offline: show the banner, retry in 3000 ms and hide the spinner at once; on API levels
		// below 16 no retry is scheduled.
		if (connectionDetector.isConnectingToInternet()) {
			JsonDataService<Result<ArrayList<Lesson>>> dataSvr = new JsonDataService<Result<ArrayList<Lesson>>>(
					new TypeToken<Result<ArrayList<Lesson>>>() {
					});
			String url = Constants.HOST_URL + "/api.php?method=course";
			dataSvr.getDataFromUrl(url, this);
		} else {
			noNetwork.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The frame callback runs on the main thread, so getData may touch views; the
				// isDestroyed check ends the retry loop once the screen is closed.
				Choreographer.getInstance().postFrameCallbackDelayed(new Choreographer.FrameCallback() {
					@Override
					public void doFrame(long frameTimeNanos) {
						if (!isDestroyed()) // 界面关闭后不再重试
							getData();
					}
				}, 3 * 1000);
			}
			hideLoading();
		}
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onResponseListener(Object result) {
		// Status "0" is the success case and rebuilds the list; any other status only shows a
		// toast and keeps the current list. Both paths hide the banner and spinner.
		Result<ArrayList<Lesson>> lessons = (Result<ArrayList<Lesson>>) result;
		if (lessons.getStatus().equals("0")) {
			Log.i("SelectCouseActivity.onResponseListener", "login:" + lessons.getMessage());
			// Each successful response replaces the adapter, so onClick's lesson list always comes
			// from the latest load.
			xListAdapter = new SelectCourseXListAdapter(context, lessons.getData(), expandableListView);
			expandableListView.setAdapter(xListAdapter);
		} else {
			Toast.makeText(context, "数据正在更新中，请稍等", Toast.LENGTH_SHORT).show();
		}
		noNetwork.setVisibility(View.GONE);
		hideLoading();
	}

	@Override
	public void onResponseWithErrowListener(Object result, int errowCode) {
		// Same retry loop as the offline branch of getData: banner shown, another attempt in 3 s.
		noNetwork.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Choreographer.getInstance().postFrameCallbackDelayed(new Choreographer.FrameCallback() {
				@Override
				public void doFrame(long frameTimeNanos) {
					if (!isDestroyed())
						getData();
				}
			}, 3 * 1000);
		}
		hideLoading();
	}

	// 定时任务
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// 计算下一页
			currPage = (currPage + 1) % images.length;
			// 更新
			handler.sendEmptyMessage(0);
		}
	}

	// Handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A page change here fires onPageSelected, which moves the focused dot.
			viewPager.setCurrentItem(currPage);
		};
	};

	// 内部类(页面变化监听器)
	private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 当前页获得焦点
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			// 之前点失去焦点
			dots.get(oldPage).setBackgroundResource(R.drawable.dot_normal);
			// 保存当前页面
			oldPage = position;
			// Syncing currPage means a manual swipe restarts rotation from that page: swiping to
			// page 2 makes the next tick show page 3.
			currPage = position;
		}

	}

	// 内部类(适配器)
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Five pages, matching the five dots.
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		// 销毁页面
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageSource.get(position));
		}

		// 创建图片
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewGroup) container).addView(imageSource.get(position));
			// The same ImageView objects are reused each time; destroyItem removes a view before
			// the pager adds it again.
			return imageSource.get(position);
		}
	}

	// 后退建监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First press sets isExit and posts BACK_CLICK after 1000 ms to clear it; only a second
		// press inside that window exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				ServiceConnection sc = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {
					}

					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						// exit(true) and the unbind happen only once the connection arrives;
						// BIND_AUTO_CREATE starts the service if it is not running.
						DownloadService.SimpleBinder binder = (DownloadService.SimpleBinder) service;
						binder.exit(true);
						unbindService(this);
					}
				};
				// 绑定下载服务并通知其退出
				bindService(getDownloadServiceIntent(), sc, BIND_AUTO_CREATE);
				// The activity finishes right away without waiting for the service connection.
				finish();
			} else {
				isExit = true;
				Toast.makeText(context, "再点击一次退出程序", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(BACK_CLICK, 1000);
			}
			// Back is consumed in both branches, so the default back handling never finishes the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 超时后重置退出标志
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only the delayed BACK_CLICK message resets the flag, reopening the one-second
			// window.
			if (msg.what == BACK_CLICK)
				isExit = false;
		};
	};

	/**
	 * Request code that results from the scanner screen come back with.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onClick(View v) {
		// ll_1 has a listener but no case, so its taps reach default and do nothing. The ll_2 and
		// ll_3 branches finish this screen; search and scan keep it on the back stack.
		switch (v.getId()) {
		case R.id.ll_2:
			intent = new Intent();
			intent.setClass(getApplicationContext(), TxtListActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ll_3:
			intent = new Intent();
			intent.setClass(getApplicationContext(), AboutWebViewActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_sousuo:
			Intent intent = new Intent(context,SearchActivity_1.class);
			startActivity(intent);
			break;
		case R.id.iv_sys:
			intent = new Intent();
			intent.setClass(getApplicationContext(), MyMainZxingActivity.class);
			// CLEAR_TOP drops activities above an existing scanner instance instead of stacking a
			// second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle b = new Bundle();
			// Lessons are attached only after a successful load; before that the scanner gets an
			// empty bundle.
			if(xListAdapter != null && xListAdapter.getLessons() != null){
				b.putParcelableArrayList("lessons", xListAdapter.getLessons());
			}
			
			intent.putExtras(b);
			startActivityForResult(intent, SCANNING_REQUEST_CODE);
			break;	
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// shutdownNow stops the rotation task so it stops posting page changes to the handler
		// after the screen is gone.
		scheduled.shutdownNow();
		super.onDestroy();
	}

	/** 内部类(广播接受者) */
	private class InnerBoradcastReceiver extends BroadcastReceiver {

		@SuppressLint("LongLogTag")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast delivered to this receiver closes the screen.
			SelectCouseActivity.this.finish();
			System.out.println("接收广播成功");
			Log.d("com.ralnetro.gcymobileclass","接收广播成功");
		}

	}
}
