/*
 * Shows a fixed About page. onCreate sets the layout, registers the activity with the shared
 * AppContent and calls init, which fills a WebView with inline HTML and wires the bottom bar.
 * Bottom-bar clicks and the back key each start another screen and finish this one, so the About
 * page is not left underneath the screen it opens.
 */
package com.ralnetro.gcymobileclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutWebViewActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private WebView webView;
	private LinearLayout layout;
	private LinearLayout ll_1, ll_2, ll_3;
	private TextView tv_1, tv_2, tv_3;
	private ImageView iv_1, iv_2, iv_3;
	private Button btn_back;
	private AppContent appContent;
	private Intent intent;
	private RelativeLayout relativeLayout;

	/**
	 * Prepended to the page in init so every paragraph can wrap anywhere, even inside long
	 * unbroken runs of characters, at 18px with 10px padding and 160% line height.
	 */
	private final String css = "<style type='text/css'> p {word-break:break-all;font-size:18px;line-height:160%;padding:10px;}</style>";
	private final String about = "<p><center><IMG src=\"file:///android_asset/load_1.png\"/></center></p>" + "<p>“GCY移动物联自主学习平台”,是依托学校局域Wifi，基于移动终端（智能手机、平板电脑等）数字化应用的移动式物联的创新型学习平台。"
			+ "其汇集了移动学习的内涵特征、构建方略、实施操作和评价管理的功能体系，可广泛架构在校园内的任意场室，让学生共享校内的资讯与学习资源，并自主学习课程及相关知识 ，"
			+ "同时，该平台更注重于实训教学过程中数字化学习资源的开发与整合、结合二维码等扫描技术，让数字媒体资源与实训教学场室的物体（设备、看板、工具等）进行对应链接，"
			+ "实现“所见即所学”的新型学习方式与途径，从而实现学习资源的开放性，学习方式的自主性，更重要的是完美实现了“数字资源与实物载体相对接，线上与线下学习相结合”的新型移动自主学习策略。</p>" + "<p>"
			+ "<center><IMG src=\"file:///android_asset/long5.png\"/></center></p>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_about);
		appContent = ((AppContent) getApplication());
		appContent.addActivity(this);
		init();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.titlebar_textview);
		tv_title.setText("关于");
		webView = (WebView) findViewById(R.id.wv);
		webView.setVisibility(View.VISIBLE);
		// The page is handed over as a string, so no request is made for it; the asset image URLs
		// are absolute and do not depend on the about:blank base.
		webView.loadDataWithBaseURL("about:blank", css + about, "text/html", "utf-8", null);
		layout = (LinearLayout) findViewById(R.id.act_gcyfragment_bottom_bar);
		ll_1 = (LinearLayout) findViewById(R.id.ll1);
		ll_1.setOnClickListener(AboutWebViewActivity.this);
		ll_2 = (LinearLayout) findViewById(R.id.ll2);
		ll_2.setOnClickListener(AboutWebViewActivity.this);
		ll_3 = (LinearLayout) findViewById(R.id.ll3);
		ll_3.setOnClickListener(AboutWebViewActivity.this);
		tv_1 = (TextView) findViewById(R.id.tv1);
		tv_2 = (TextView) findViewById(R.id.tv2);
		tv_3 = (TextView) findViewById(R.id.tv3);
		iv_1 = (ImageView) findViewById(R.id.iv1);
		iv_2 = (ImageView) findViewById(R.id.iv2);
		iv_3 = (ImageView) findViewById(R.id.iv3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_backbtn:
			finish();
			break;
		// Each handled bottom-bar entry builds a fresh Intent into the shared field and finishes
		// this activity right after starting the target screen.
		case R.id.ll1:
			intent = new Intent();
			intent.setClass(getApplicationContext(), SelectCouseActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ll2:
			intent = new Intent();
			intent.setClass(getApplicationContext(), TxtListActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the expandable list screen and finishes this one; the event is still
		// passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,ExpandableListViewActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
