/*
 * Hosts the screens reached after choosing a course: a frame container that shows one fragment at
 * a time, a title bar and a bottom navigation bar. setFrag builds each fragment, gives it its
 * listeners and swaps it into the container. Each fragment's resume callback sets the title and
 * the highlighted bottom tab, so the bar follows back navigation as well as taps. The loading
 * dialog is shown and hidden through the loading-listener callbacks, and some bottom-bar taps
 * leave this screen for another activity.
 */
package com.ralnetro.gcymobileclass;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.fragment.AboutFrag;
import com.ralnetro.gcymobileclass.fragment.DownloadedFrag;
import com.ralnetro.gcymobileclass.fragment.SelectClassFrag;
import com.ralnetro.gcymobileclass.fragment.SelectVideoFrag;
import com.ralnetro.gcymobileclass.fragment.SettingFrag;
import com.ralnetro.gcymobileclass.listener.OnLoadingDataListener;
import com.ralnetro.gcymobileclass.listener.OnResumeListener;
import com.ralnetro.gcymobileclass.util.DialogUtil;

/**
 * 课程、已下载、设置三个item的主界面
 */
public class GCYFragmentActivity extends FragmentActivity implements
		View.OnClickListener, OnLoadingDataListener {

	/** 选择班级Fragment的编号 */
	public static final int FRAG_POSITION_SELECT_CLASS = 240;
	/** 选择视频Fragment的编号 */
	public static final int FRAG_POSITION_SELECT_VIDEO = 241;
	/** 设置Fragment的编号 */
	public static final int FRAG_POSITION_SETTING = 242;
	/** 关于我们Fragment的编号 */
	public static final int FRAG_POSITION_ABOUT = 243;
	/** 已下载Fragment的编号 */
	public static final int FRAG_POSITION_DOWNLOADED = 244;

	/** 当前Activity的context */
	private Context context = null;
	/**
	 * Course id read from the launching intent in onCreate and passed to the class-selection
	 * fragment when it is built.
	 */
	private String courseId = null;
	/**
	 * Class title from the launching intent; it is the title bar text for the class and video
	 * pages and is also handed to the video fragment.
	 */
	private String className = null;
	private TextView titleTv = null;
	private ImageView courseImg = null;
	private ImageView downloadImg = null;
	private ImageView settingImg = null;
	private TextView courseTv = null;
	private TextView downloadTv = null;
	private TextView settingTv = null;
	/** fragment 容器 */
	private FrameLayout fragContainerFL = null;
	/** 底部导航栏当前按钮的位置 */
	private int bottomBtnPosition = 0;
	/**
	 * Only loading dialog; null whenever none is showing, which is how showLoading and hideLoading
	 * tell whether one exists.
	 */
	private Dialog dialog = null;
	
	/**
	 * Views of the visible bottom bar that init wires up; only its second and third items have a
	 * case in onClick.
	 */
	private LinearLayout ll_bottom;
	private RelativeLayout rl_bottom;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private ImageView iv_1;
	private ImageView iv_2;
	private ImageView iv_3;
	
	// 选择视频的fragment
	private SelectVideoFrag selectVideoFrag = null;
	
	/**
	 * Builds and shows a dialog only when none exists, so a second onLoadingStart before
	 * onLoadingFinish reuses the dialog already on screen instead of stacking another.
	 */
	protected Dialog showLoading() {
		if (dialog == null) {
			dialog = DialogUtil.getLoadingDialog(this);
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Clears the field after dismissing, so the next showLoading builds a fresh dialog; calling
	 * this with no dialog does nothing.
	 */
	protected void hideLoading() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Shared by every navigation case in onClick; each case replaces it with a new Intent before
	 * use.
	 */
	private Intent intent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored from a saved state: they take their arguments and listeners
		// from setFrag, which builds the first page anew.
		super.onCreate(null);
		setContentView(R.layout.activity_gcyfragment);

		// 获取当前activity的上下文
		context = this;
		// 获取选择的班级信息
		courseId = getIntent().getStringExtra("COURSE_ID");
		// Either extra may be absent, in which case the field stays null.
		className = getIntent().getStringExtra("CLASS_TITLE");
		// 初始化控件
		titleTv = (TextView) findViewById(R.id.titlebar_textview);
		titleTv.setText(className);
		titleTv.setVisibility(View.VISIBLE);
		
		// These tab icons and labels are what setBottomBtn recolours, so they must be looked up
		// before any fragment's resume callback can call it.
		courseImg = (ImageView) findViewById(R.id.act_gcyfragment_bottom_bar_course_img);
		downloadImg = (ImageView) findViewById(R.id.act_gcyfragment_bottom_bar_download_img);
		settingImg = (ImageView) findViewById(R.id.act_gcyfragment_bottom_bar_setting_img);
		courseTv = (TextView) findViewById(R.id.act_gcyfragment_bottom_bar_course_tv);
		downloadTv = (TextView) findViewById(R.id.act_gcyfragment_bottom_bar_download_tv);
		settingTv = (TextView) findViewById(R.id.act_gcyfragment_bottom_bar_setting_tv);
		fragContainerFL = (FrameLayout) findViewById(R.id.act_gcyfragment_container_fl);
		// The first page is the class list, committed without a back-stack entry, so it stays at
		// the root of the container.
		setFrag(FRAG_POSITION_SELECT_CLASS, null);
		init();
	}
	
	private void init(){
		// The bar with the tab views that setBottomBtn recolours is hidden, and the
		// relative-layout bar is shown in its place.
		ll_bottom = (LinearLayout) findViewById(R.id.act_gcyfragment_bottom_bar);
		ll_bottom.setVisibility(View.INVISIBLE);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.VISIBLE);
		
		ll_1 = (LinearLayout) findViewById(R.id.ll1);
		ll_1.setOnClickListener(this);
		ll_2 = (LinearLayout) findViewById(R.id.ll2);
		ll_2.setOnClickListener(this);
		ll_3 = (LinearLayout) findViewById(R.id.ll3);
		ll_3.setOnClickListener(this);
		
		tv_1 = (TextView) findViewById(R.id.tv1);
		tv_1.setOnClickListener(this);
		tv_2 = (TextView) findViewById(R.id.tv2);
		tv_2.setOnClickListener(this);
		tv_3 = (TextView) findViewById(R.id.tv3);
		tv_3.setOnClickListener(this);
		
		iv_1 = (ImageView) findViewById(R.id.iv1);
		iv_1.setOnClickListener(this);
		iv_2 = (ImageView) findViewById(R.id.iv2);
		iv_2.setOnClickListener(this);
		iv_3 = (ImageView) findViewById(R.id.iv3);
		iv_3.setOnClickListener(this);
	}

	/**
	 * 替换Fragment
	 * 
	 * @param whichFrag
	 *            需要显示的fragment的编号
	 */
	private void setFrag(int whichFrag, String arg) {
		// The constants only need to be distinct; arg is read only by the video case, where it
		// carries the chosen class id.
		switch (whichFrag) {
		case FRAG_POSITION_SELECT_CLASS:
			// 选择班级fragment
			SelectClassFrag selectClassFrag = new SelectClassFrag(courseId);
			// Tapping a class pushes the video page for that class id.
			selectClassFrag.setOnFragItemClickListener(new SelectClassFrag.OnFragItemClickListener() {
				@Override
				public void onFragItemClick(int position, String classId) {
					setFrag(FRAG_POSITION_SELECT_VIDEO, classId);
				}
			});
			// Runs whenever the class list resumes, including when back is pressed from a pushed
			// page, and resets the title and tab to the course item.
			selectClassFrag.setOnResumeListener(new OnResumeListener() {
				@Override
				public void onResume() {
					titleTv.setText(className);
					bottomBtnPosition = 0;
					setBottomBtn(bottomBtnPosition);
				}
			});
			// Not added to the back stack, so this page is never popped; it is where back
			// navigation from the other pages ends.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(fragContainerFL.getId(), selectClassFrag);
			fragmentTransaction.commit();

			break;
		case FRAG_POSITION_SELECT_VIDEO:
			// 选择视频fragment
			selectVideoFrag = new SelectVideoFrag(arg, className);
			// Also marks the course tab, so the video page counts as part of the course item.
			selectVideoFrag.setOnResumeListener(new OnResumeListener() {
				@Override
				public void onResume() {
					titleTv.setText(className);
					bottomBtnPosition = 0;
					setBottomBtn(bottomBtnPosition);
				}
			});
			FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
			fragmentTransaction1.replace(fragContainerFL.getId(), selectVideoFrag);
			// On the back stack, so back returns to the class list, whose resume callback restores
			// title and tab.
			fragmentTransaction1.addToBackStack("selectVideoFrag");
			fragmentTransaction1.commit();
			break;
		case FRAG_POSITION_SETTING:
			// 设置fragment
			SettingFrag settingFrag = new SettingFrag();
			// Settings and About both resume with tab 2 highlighted, each with its own title.
			settingFrag.setOnResumeListener(new OnResumeListener() {
				@Override
				public void onResume() {
					titleTv.setText("设置");
					bottomBtnPosition = 2;
					setBottomBtn(bottomBtnPosition);
				}
			});
			// About is pushed on top of Settings, so back from About returns to Settings.
			settingFrag.setOnAboutClickListener(new SettingFrag.OnAboutClickListener() {
				@Override
				public void onClick() {
					setFrag(FRAG_POSITION_ABOUT, null);
				}
			});
			FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
			fragmentTransaction2.replace(fragContainerFL.getId(), settingFrag);
			fragmentTransaction2.addToBackStack("settingFrag");
			fragmentTransaction2.commit();

			break;
		case FRAG_POSITION_ABOUT:
			// 关于我们fragment
			AboutFrag aboutFrag = new AboutFrag();
			// Keeps the settings tab highlighted while About is shown.
			aboutFrag.setOnResumeListener(new OnResumeListener() {
				@Override
				public void onResume() {
					titleTv.setText("关于我们");
					bottomBtnPosition = 2;
					setBottomBtn(bottomBtnPosition);
				}
			});
			FragmentTransaction fragmentTransaction3 = getSupportFragmentManager().beginTransaction();
			fragmentTransaction3.replace(fragContainerFL.getId(), aboutFrag);
			fragmentTransaction3.addToBackStack("aboutFrag");
			fragmentTransaction3.commit();

			break;
		case FRAG_POSITION_DOWNLOADED:
			// 已下载fragment
			DownloadedFrag downloadedFrag = new DownloadedFrag();
			// Marks tab 1 each time the downloaded page resumes.
			downloadedFrag.setOnResumeListener(new OnResumeListener() {
				@Override
				public void onResume() {
					titleTv.setText("已下载");
					bottomBtnPosition = 1;
					setBottomBtn(bottomBtnPosition);
				}
			});
			FragmentTransaction fragmentTransaction4 = getSupportFragmentManager().beginTransaction();
			fragmentTransaction4.replace(fragContainerFL.getId(), downloadedFrag);
			fragmentTransaction4.addToBackStack("downloadedFrag");
			fragmentTransaction4.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * 设置底部按钮的选中状态
	 * 
	 * @param position
	 *            底部按钮的位置，0代表“课程”，1代表“已下载”，2代表“设置”
	 */
	private void setBottomBtn(int position) {
		// Exactly one tab gets its pressed icon and colour, the other two their normal ones; for
		// example position 1 lights only the download tab. Any value outside 0 to 2 leaves the bar
		// unchanged.
		switch (position) {
		case 0:
			courseImg.setImageResource(R.drawable.course_press);
			courseTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_press));

			downloadImg.setImageResource(R.drawable.download_normal);
			downloadTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_normal));

			settingImg.setImageResource(R.drawable.setting_normal);
			settingTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_normal));
			break;
		case 1:
			courseImg.setImageResource(R.drawable.course_normal);
			courseTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_normal));

			downloadImg.setImageResource(R.drawable.download_press);
			downloadTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_press));

			settingImg.setImageResource(R.drawable.setting_normal);
			settingTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_normal));

			break;
		case 2:
			courseImg.setImageResource(R.drawable.course_normal);
			courseTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_normal));

			downloadImg.setImageResource(R.drawable.download_normal);
			downloadTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_normal));

			settingImg.setImageResource(R.drawable.setting_press);
			settingTv.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_press));
			break;
		default:
			break;
		}
	}

	/**
	 * 页面事件监听器
	 */
	@Override
	public void onClick(View view) {
		// The container, icon and label of a bottom item share one listener, so each navigation is
		// repeated under three ids.
		switch (view.getId()) {
		case R.id.act_gcyfragment_bottom_bar_course_ll:
			// The guard stops a tap on the tab already selected from pushing the same page again;
			// for example with bottomBtnPosition at 2, tapping settings does nothing.
			if (bottomBtnPosition != 0) {
				bottomBtnPosition = 0;
				setBottomBtn(bottomBtnPosition);
				// The tab is highlighted here at once, and again by the fragment's resume callback
				// once the transaction runs.
				setFrag(FRAG_POSITION_SELECT_CLASS, null);
			}
			break;
		case R.id.act_gcyfragment_bottom_bar_download_ll:
			if (bottomBtnPosition != 1) {
				bottomBtnPosition = 1;
				setBottomBtn(bottomBtnPosition);
				setFrag(FRAG_POSITION_DOWNLOADED, null);
			}
			break;
		case R.id.act_gcyfragment_bottom_bar_setting_ll:
			if (bottomBtnPosition != 2) {
				bottomBtnPosition = 2;
				setBottomBtn(bottomBtnPosition);
				setFrag(FRAG_POSITION_SETTING, null);
			}
			break;
		// Opens the text-list screen and finishes this one, so back from there does not return
		// here.
		case R.id.iv2:
			intent = new Intent();
			intent.setClass(getApplicationContext(), TxtListActivity.class);
			startActivity(intent);
			// Finishing drops this activity together with its fragment back stack.
			finish();
			break;
		// Opens the about web view and finishes this activity, as in the text-list case.
		case R.id.iv3:
			intent = new Intent();
			intent.setClass(getApplicationContext(), AboutWebViewActivity.class);
			startActivity(intent);
			finish();
			break;
		// Same navigation as the icon case, reached through the item's container.
		case R.id.ll2:
			intent = new Intent();
			intent.setClass(getApplicationContext(), TxtListActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ll3:
			intent = new Intent();
			intent.setClass(getApplicationContext(), AboutWebViewActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv2:
			intent = new Intent();
			intent.setClass(getApplicationContext(), TxtListActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv3:
			intent = new Intent();
			intent.setClass(getApplicationContext(), AboutWebViewActivity.class);
			startActivity(intent);
			finish();
			break;
		// Taps on the first item's views reach here and do nothing.
		default:
			break;
		}
	}

	/**
	 * Called by a loading listener when data loading begins; shows the shared dialog.
	 */
	@Override
	public void onLoadingStart() {
		showLoading();
	}

	/**
	 * Dismisses whatever dialog showLoading created; safe to call when none is showing, because
	 * hideLoading checks for null.
	 */
	@Override
	public void onLoadingFinish() {
		hideLoading();
	}

}
