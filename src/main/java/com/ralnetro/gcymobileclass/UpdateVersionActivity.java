/*
 * Checks a server XML for a newer build of this app and offers to download and install it. The
 * button hides itself, records the installed versionCode and starts CheckVersionTask on a plain
 * thread. That task parses the XML into entity and posts UPDATA_CLIENT, UPDATA_NONEED or
 * GET_UNDATAINFO_ERROR to handler, which runs on the main thread and either shows the update
 * dialog or restores the idle view. Confirming the dialog downloads the APK on another thread and
 * hands it to the installer only when its package name and signatures match the installed app.
 */
package com.ralnetro.gcymobileclass;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.bean.UpdateEntity;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownLoadManager;
import com.ralnetro.gcymobileclass.util.UpdateXmlParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 更新
 */
public class UpdateVersionActivity extends BaseActivity {
	private TextView vertion_tv, jcgx_tv;
	/**
	 * Written by CheckVersionTask before it posts UPDATA_CLIENT, so showUpdateDialog and
	 * downLoadApk read it only after a successful parse.
	 */
	private UpdateEntity entity;
	private ProgressBar pb;
	private ImageView iv;
	private Button btn_jc;
	/**
	 * Set on the click before the check thread starts, so CheckVersionTask sees this value.
	 */
	private int localVersionCode;

	public static final String TAG = "com.ralnetro.gcymobileclass.VersionActivity";

	/**
	 * Values of Message.what that worker threads send and handler dispatches on.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initViews();
	}

	private void initViews() {
		vertion_tv = (TextView) findViewById(R.id.tv_dqbb);
		vertion_tv.setText(getVersionStr());
		pb = (ProgressBar) findViewById(R.id.pb);
		iv = (ImageView) findViewById(R.id.loder);
		btn_jc = (Button) findViewById(R.id.btn_jc);
		jcgx_tv = (TextView) findViewById(R.id.tv_jcgx);
		// The four visibility changes swap the idle view for the progress view; handler and the
		// dialog's cancel button reverse them.
		btn_jc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				jcgx_tv.setVisibility(View.VISIBLE);
				btn_jc.setVisibility(View.GONE);

				try {
					// getVersionCode returns -1 if the package lookup fails. Any server
					// versionCode of 0 or more then counts as newer; for example, 5 > -1 leads to
					// the update dialog.
					localVersionCode = getVersionCode();
					System.out.println("localVersionCode=" + localVersionCode);
					CheckVersionTask cv = new CheckVersionTask();
					new Thread(cv).start();
					System.out.println("线程cv启动了");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 获取版本号字符串
	 */
	private String getVersionStr() {
		String str = "当前版本:" + getVersionName();
		return str;
	}

	public String getVersionName() { // 获取程序的版本名称
		// Stays the empty string if the lookup throws, which leaves only the label prefix shown.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			int versioncode = pi.versionCode;
			System.out.println("versionName=" + versionName);
		} catch (Exception e) {
		}
		return versionName;
	}

	public int getVersionCode() {
		int versioncode = -1;
		try {
			// 获取软件版本号versionCode
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versioncode = pi.versionCode;
			System.out.println("versionCode=" + versioncode);
		} catch (Exception e) {
		}
		return versioncode;
	}

	/**
	 * 显示版本更新的对话框
	 */
	protected void showUpdateDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		// The description parsed from the server XML becomes the dialog's message.
		builer.setMessage(entity.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk，更新");
				downLoadApk();
			}
		});
		// Cancel restores the idle view so the check can be run again.
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				iv.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				jcgx_tv.setVisibility(View.GONE);
				btn_jc.setVisibility(View.VISIBLE);
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/*
	 * 从服务器中下载APK
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// DownLoadManager receives the url and the progress dialog and returns the
					// downloaded file; any failure goes to the catch.
					File file = DownLoadManager.getFileFormServer(entity.getUrl(), pd);
					// Pauses the worker for 3000 ms before the signature check, with the dialog
					// still showing.
					sleep(3000);
					// A file is installed only if it passes isSignedLikeThisApp; otherwise
					// DOWN_ERROR restores the idle view.
					if (isSignedLikeThisApp(file)) {
						installApk(file);
					} else {
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
					}
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns true only when all of these hold: the archive parses, it carries at least one
	 * signature, it has this app's package name, and its signatures equal the installed ones
	 * element by element. Any exception gives false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// ACTION_VIEW with the package-archive MIME type asks the system installer to open the
		// file.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	public class CheckVersionTask implements Runnable {

		/**
		 * Assigned only on HTTP 200; otherwise the parser receives whatever it holds, which is
		 * null on the first check.
		 */
		InputStream is;

		public void run() {
			try {
				// The update XML's address: the setting gcy.update.url, the original server by default.
				String url_server = System.getProperty("gcy.update.url", "http://203.0.113.10/softwaredown/gcymobileclass_version.xml");
				URL url = new URL(url_server);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 50000 ms, that is 50 seconds, allowed to connect.
				conn.setConnectTimeout(50000);// 设置超时时间
				conn.setRequestMethod("GET");
				// 设置请求方式
				int code = conn.getResponseCode();
				int xmlVersionCode = 0;
				if (code == 200) {
					is = conn.getInputStream();
				}
				entity = UpdateXmlParser.getUpdateEntity(is);
				xmlVersionCode = entity.getVersionCode();
				Log.i("xmlVersionCode", String.valueOf(xmlVersionCode));
				System.out.println("xmlVersionCode=" + xmlVersionCode);
				System.out.println("localVersionCode=" + localVersionCode);
				// The test is strictly greater, so an equal code, such as 12 on both sides, posts
				// UPDATA_NONEED.
				if (xmlVersionCode > localVersionCode) {
					// 服务器上是有新版本的
					Log.i(TAG, "有新版本号apk，提示安装");
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				} else {
					Log.i(TAG, "已经是新版本");
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Every exception while connecting, parsing or comparing ends here, and handler
				// then shows one fixed message and restores the idle view.
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created during activity construction on the main thread, so the no-argument Handler binds to
	 * the main looper and handleMessage can touch views. Worker threads reach the UI only through
	 * it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Every case handled here other than UPDATA_CLIENT shows a toast and restores the idle
			// view, the same way the dialog's cancel button does.
			case UPDATA_NONEED:
				Toast.makeText(getApplicationContext(), "已经是最新版本", Toast.LENGTH_SHORT).show();
				iv.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				jcgx_tv.setVisibility(View.GONE);
				btn_jc.setVisibility(View.VISIBLE);
				break;
			case UPDATA_CLIENT:
				showUpdateDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				Toast.makeText(getApplicationContext(), "连接服务器超时", Toast.LENGTH_SHORT).show();
				iv.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				jcgx_tv.setVisibility(View.GONE);
				btn_jc.setVisibility(View.VISIBLE);
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载更新失败", Toast.LENGTH_SHORT).show();
				iv.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				jcgx_tv.setVisibility(View.GONE);
				btn_jc.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
}
