/*
 * Shows the wrong-answer set kept in the app-private file My_WrongSet.txt, where entries are
 * joined with '#' and each one starts with a question number followed by a '.'. OnPaint rereads
 * that file into list and rebuilds the ListView adapter and the count label. It runs on resume, on
 * restart and after every write. Tapping an entry opens ExerciseActivity at that question, and the
 * clear button, after a confirmation dialog, overwrites the file with a lone "#". A broadcast with
 * action "YHC", registered in onCreate and unregistered in onDestroy, clears the file the same
 * way.
 */
package com.ralnetro.gcymobileclass;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.util.DBUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyErrorActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv;
	private Button clearBtn;
	private Button returnBtn;
	private TextView tv;
	/**
	 * Index into list of the entry that removeItem leaves out when it rewrites the file.
	 */
	private int removePosition;
	/**
	 * In-memory copy of the file's entries, refilled by OnPaint and used as the adapter's backing
	 * data.
	 */
	private List<String> list;
	/**
	 * Stream fields shared by the write and read methods and reopened by each call.
	 */
	private FileOutputStream fos;
	private FileInputStream fis;
	private AppContent appContent;
	private ImageView iv_back;
	private DBUtil dbutil;
	private Cursor cursor;
	private String excel_url;
	private String excel_name;
	private BroadcastReceiver receiver;//声明一个广播接收器

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myerror);
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);

		new Intent();
		Bundle bundle = getIntent().getExtras();
		// The caller must pass excel_url and excel_name in the extras; they are forwarded to
		// ExerciseActivity and SelectPracticeActivity.
		excel_url = bundle.getString("excel_url");
		excel_name = bundle.getString("excel_name");

		initViews();

		//动态注册广播
		receiver =new InnerBoradcastReceiver();//创建一个广播接收对象
		IntentFilter filter =new IntentFilter();//注册广播接收过滤
		filter.addAction("YHC");
		registerReceiver(receiver, filter);
	}

	private void initViews() {
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		clearBtn = (Button) findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(this);
		returnBtn = (Button) findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.myerror_tv);
		tv.setText("无错题记录");

		lv = (ListView) findViewById(R.id.myerror_list);
		lv.setVisibility(View.VISIBLE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 取题号（“.”之前的部分），跳转到对应题目
				String tmp = list.get(position);
				// The text before the first '.' is the question number, so "12.xxx" gives "12",
				// which is sent as startfrom 11, one less than the number; an entry without a '.'
				// or with a non-numeric prefix throws here.
				tmp = tmp.substring(0, tmp.indexOf('.'));
				// Reuses the intent that started this activity, so its original extras travel
				// along with the ones added here.
				intent = getIntent();
				intent.putExtra("excel_name", excel_name);
				intent.putExtra("excel_url", excel_url);
				intent.putExtra("option", Constants.OPTION_WRONGEXERCISE);
				intent.putExtra("startfrom", Integer.parseInt(tmp)-1);
				intent.setClass(MyErrorActivity.this, ExerciseActivity.class);
				startActivity(intent);
			}
		});

		list = new ArrayList<String>();

		// Opens the database and keeps a cursor over all rows for the activity's lifetime, and
		// onDestroy closes both; a failure here is only printed.
		try {
			dbutil = new DBUtil(this);
			dbutil.open();
			cursor = dbutil.getAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onResume() {
		// Repaints before super so the list reflects any change made while another screen was on
		// top.
		OnPaint();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// A restart is followed by onResume, so returning to this screen repaints twice.
		OnPaint();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (cursor != null)
			cursor.close();
		dbutil.close();
		//注销广播
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void removeItemDialog() {
		new AlertDialog.Builder(this)
		.setMessage("确认删除这道题吗？").setTitle("注意")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface v, int which) {
				removeItem();
			}
		}).setNegativeButton("取消", null).create().show();
	}

	public void removeItem() {
		String Text = "";
		try {
			// MODE_PRIVATE=0
			fos = openFileOutput("My_WrongSet.txt", MODE_PRIVATE);
			for (int i = 0; i < list.size(); i++) {
				if (i != removePosition)
					Text += list.get(i) + "#";
			}
			// 如果删除题之后为空，写入“#”，与清空题库相同
			if (Text.compareTo("") == 0)
				Text = "#";
			fos.write(Text.getBytes());
		} catch (Exception e) {
		} finally { // 确定流文件的关闭
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception r) {
			}
			OnPaint();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			// The back icon starts SelectPracticeActivity with the same Excel extras instead of
			// finishing, whereas return_btn only finishes.
			intent = new Intent();
			intent.putExtra("excel_url", excel_url);
			intent.putExtra("excel_name", excel_name);
			intent.setClass(this, SelectPracticeActivity.class);
			startActivity(intent);
			break;
		case R.id.clear_btn:
			clearDialog();
			break;
		case R.id.return_btn:
			finish();
			break;
		}
	}

	private void clearDialog() {
		new AlertDialog.Builder(this)
		.setTitle("注意")
		.setIcon(R.drawable.video_btn_sc_highlight)
		.setMessage("确定清空题库吗？")
		.setNegativeButton("取消", null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearAll();
			}
		}).create()
		.show();
	}

	public void clearAll() {
		try {
			// MODE_PRIVATE=0
			fos = openFileOutput("My_WrongSet.txt", MODE_PRIVATE);
			// The same single "#" that removeItem writes when no entries remain.
			String Text = "#";
			fos.write(Text.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally { // 确定流文件的关闭
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		OnPaint();
	}

	private void OnPaint() {
		// Cleared first so that a missing or unreadable file leaves an empty list rather than
		// stale entries.
		list.clear();
		try {
			String Text = "";
			fis = openFileInput("My_WrongSet.txt");
			// The first read fills the buffer and the next returns -1, which ends the loop with
			// Text holding the whole file. If the file does not exist yet, openFileInput throws
			// and the catch below leaves the list empty.
			byte[] getText = new byte[fis.available()];// 创建字节数组，长度等于文件可读的字节数
			while (fis.read(getText) > 0) {
				Text = new String(getText);
			}
			fis.close();
			// split drops trailing empty pieces, so "1.a#3.c#" gives two entries. A file of only
			// "#" gives no pieces, so the index below throws into the catch and the list again
			// stays empty.
			String[] retext = Text.split("#");
			// An empty file splits to one empty string, which is skipped here.
			if (retext[0].compareTo("") != 0) {
				for (int i = 0; i < retext.length; i++) {
					list.add(retext[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 每次刷新重新设置ListView的适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.test_list_item, list);
		// A fresh adapter each time rebinds the ListView to the refilled list.
		lv.setAdapter(adapter);
		if (list.size() != 0)
			tv.setText("当前错题库数量为：" + list.size());
			else
				tv.setText("无错题记录");
	}

	private class InnerBoradcastReceiver extends BroadcastReceiver {
		//自定义一个广播接收器
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the "YHC" filter empties the file and repaints, with no
			// confirmation dialog.
			clearAll();
			System.out.println("接收广播成功");
			Log.d("com.ralnetro.gcymobileclass", "接收广播成功");
		}

	}
}
