/*
 * Registration screen: on submit it checks that the user name, password and confirmation are
 * non-empty after trimming and that both passwords match. It stops at the first failed check and
 * shows a toast. A background thread then posts the name and password as a UTF-8 form to HOST_URL
 * + "/regist.php" and treats a body of exactly "submit success" as success. The outcome travels
 * back in a Message bundle to handler, which runs on the main thread and shows the matching toast.
 * getLocalData fills the name and password fields from SharedPreferences keys.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.local.SharedPreferencesLocalData;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RegistActivity extends Activity implements View.OnClickListener {

	private AppContent appContent;
	private EditText userNameEt, passwordEt_1, passwordEt_2;//用户个人姓名、用户密码（需要密码确认）
	private EditText userPhoneEt, userEmailEt;//用户手机、用户邮箱
	private Button submitBtn;//提交按钮
	private ImageButton ib;
	private TextView titleTv;
	/**
	 * Written only by handler on the main thread, from the message's isSubmitSucceed flag.
	 */
	private boolean isSubmitSucceed;//保存服务器返回的注册是否成功
	/**
	 * Response body of the latest request; it is written and read on the worker thread and is null
	 * when no 200 response arrived.
	 */
	private String result;
	private String user_name, user_password_1, user_password_2;
	/*
	 * 以下成员为保存在本地的用户信息，以“key-value”键值的格式通过SharedPreferences读取
	 */
	private SharedPreferencesLocalData preferencesLocalData;
	private Handler myHandler;
	private String connectURL, userName, password, phone, email, regist_time;
	private ConnectionDetector connectionDetector;// 连接监测类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);
		myHandler = new Handler();
		initViews();
	}

	private void initViews() {
		ib = (ImageButton) findViewById(R.id.ib);
		ib.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.titlebar_textview);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.regist_button);
		userNameEt = (EditText) findViewById(R.id.et_username);
		passwordEt_1 = (EditText) findViewById(R.id.et_password_1);
		passwordEt_2 = (EditText) findViewById(R.id.et_password_2);
		submitBtn = (Button) findViewById(R.id.act_regist_btn_submit);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.act_regist_btn_submit:
			// Input is trimmed, so text made only of spaces counts as empty, and passwords are
			// compared without surrounding spaces.
			user_name = userNameEt.getText().toString().trim();
			user_password_1 = passwordEt_1.getText().toString().trim();
			user_password_2 = passwordEt_2.getText().toString().trim();
			if (TextUtils.isEmpty(user_name)) {
				showMsg("用户名不能为空");
				return;
			} else if (TextUtils.isEmpty(user_password_1)) {
				showMsg("密码不能为空");
				return;
			} else if (TextUtils.isEmpty(user_password_2)) {
				showMsg("确认密码不能为空");
				return;
			} else if (!user_password_1.equals(user_password_2)) {
				showMsg("密码不一致");
				return;
			}
			/***********************
			 * 判断用户已经存在未写
			 ***********************/
			Thread submitThread = new Thread(new SubmitHandler());
			submitThread.start();
			break;
		}

	}

	/**
	 * 
	 * @param msg 消息
	 */

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 从本地获取相应的信息显示在界面中
	 */
	private void getLocalData() {
		// Keys USER_NAME, PASSWORD, PHONE, EMAIL and REGIST_TIME are read, but only the name and
		// password reach the screen.
		userName = preferencesLocalData.getStringInfo("USER_NAME");
		password = preferencesLocalData.getStringInfo("PASSWORD");
		phone = preferencesLocalData.getStringInfo("PHONE");
		email = preferencesLocalData.getStringInfo("EMAIL");
		regist_time = preferencesLocalData.getStringInfo("REGIST_TIME");
		/*
		 * 用户名或密码取不到时，避免在前端显示null，设置为空
		 */
		if (StringUtil.isEmptyOrNull(userName)
				|| StringUtil.isEmptyOrNull(password)) {
			userNameEt.setText("");
			passwordEt_1.setText("");
		} else {
			userNameEt.setText(userName);
			passwordEt_1.setText(password);
		}
	}

	// 网络请求在子线程中提交注册数据
	class SubmitHandler implements Runnable {
		@Override
		public void run() {
			// 注册接口的URL
			String connectURL = Constants.HOST_URL + "/regist.php";
			if (gotoSubmit(user_name, password, connectURL)) {
				new Thread(new Runnable() {
					// 注册成功后等待3秒
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (Exception e) {
						}
					}
				}).start();
			}
		}

		private boolean gotoSubmit(String user_name, String password,
				String connectURL) {
			// Reset so that a body from an earlier attempt cannot count for this one; it stays
			// null after an exception or a non-200 status.
			result = null;
			boolean passtag = false;
			HttpPost httpRequest = new HttpPost(connectURL);
			/* 添加请求参数到请求对象 */

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_name", user_name));
			// The password sent is the trimmed text of the first password field.
			params.add(new BasicNameValuePair("password", user_password_1));

			try {
				/* 发送请求并等待响应 */
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				// Each submission uses a new client, and execute blocks this worker thread until
				// the server answers or an exception is thrown; an exception is only printed.
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				/* 若状态码为200 ok */
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					/* 读返回数据 */
					result = EntityUtils.toString(httpResponse.getEntity());
					System.out.println("result= " + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The comparison is exact and case-sensitive over the whole body, so "submit success"
			// with a trailing newline counts as a failure.
			if ("submit success".equals(result)) // 服务器返回"submit success"，则注册成功
			{
				passtag = true;
				// 使用Handler给创建他的线程发送消息
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putBoolean("isSubmitSucceed", true);
				msg.setData(b);
				// sendMessage hands the bundle to the main thread, where handleMessage may touch
				// the UI.
				handler.sendMessage(msg);
			} else { // 否则注册失败
				passtag = false;
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putBoolean("isSubmitSucceed", false);
				// A null result, from a non-200 reply or an exception, marks a network error; any
				// other body is reported as "user already exists".
				b.putBoolean("isNetError", result == null); // 无应答或状态码不是200
				msg.setData(b);
				handler.sendMessage(msg);
			}

			return passtag;
		}
	}

	/**
	 * Created with the activity instance on the main thread, so the no-argument Handler binds to
	 * the main Looper and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 获取在线程中保存在data的数据，要用getData()方法
			Bundle bundle = msg.getData();
			// 先获取是否注册成功的判断
			isSubmitSucceed = bundle.getBoolean("isSubmitSucceed");
			// This toast shows the raw success flag before the outcome toast below.
			Toast.makeText(RegistActivity.this, "isSubmitError =" +isSubmitSucceed, Toast.LENGTH_SHORT).show();
			if (isSubmitSucceed) {
				// 注册成功
				Toast.makeText(RegistActivity.this, "注册成功",
					Toast.LENGTH_SHORT).show();
			} else if (bundle.getBoolean("isNetError")) {
				Toast.makeText(RegistActivity.this, "注册失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RegistActivity.this, "用户已存在，请注册其他账号",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
