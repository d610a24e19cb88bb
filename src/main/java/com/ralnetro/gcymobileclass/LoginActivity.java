/*
 * Login screen that either skips straight to course selection using a stored user name and
 * password, or checks typed credentials and logs in against the server. When the login button is
 * tapped, the form is validated and, on Wi-Fi, a LoginHandler runnable posts the credentials on a
 * background thread. On success, a second thread fetches the user profile, then the class list for
 * the profile's channel_id, then each class's videos. It hands the class and video lists to
 * AppContent and opens ExpandableListViewActivity. Failures go through loginHandler so the toast
 * is shown from the main-thread handler. A separate path, login(), uses JsonDataService and the
 * onResponseListener callbacks, and on success saves the credentials and opens
 * SelectCouseActivity.
 */
package com.ralnetro.gcymobileclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.local.SharedPreferencesLocalData;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.data.network.HttpClientHelper;
import com.ralnetro.gcymobileclass.data.network.JSONParser;
import com.ralnetro.gcymobileclass.data.network.JsonDataService;
import com.ralnetro.gcymobileclass.listener.GetDataRespListener;
import com.ralnetro.gcymobileclass.model.LoginInfo;
import com.ralnetro.gcymobileclass.model.Result;
import com.ralnetro.gcymobileclass.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,GetDataRespListener {
	private String userName;
	private String password;
	private EditText userNameEt;
	private EditText passwordEt;
	private Button registBtn;
	private Button loginBtn;
	private Context context;
	private ConnectionDetector connectionDetector;
	/**
	 * User profile fields filled by getUserMessageAll and then written to the "sharePreferences"
	 * store.
	 */
	private String no;
	private String sex;
	private String identity;
	private String plan_no;
	private String channel_id;
	private String subject_name;
	private String name;
	/**
	 * Set by LoginHandler: "error" when the server rejected the login, null when no answer was
	 * obtained.
	 */
	private String result;
	private boolean isNetError;//是否网络连接
	private boolean isError;//是否登陆错误
	/**
	 * JSON keys read from the class and video list responses and reused as keys in the group and
	 * child maps.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CLASSES = "classes";
	private static final String TAG_ID = "id";
	private static final String TAG_CLASS_NAME = "class_name";
	private static final String TAG_VIDEOS = "videos";
	private static final String TAG_VIDEO_NAME = "video_name";
	private static final String TAG_VIDEO_URL = "video_url";
	private String class_name;
	private ProgressDialog proDialog;
	private AppContent appContent;
	private TextView titleTv;
	private StringBuilder suggest;
	/**
	 * One map per class with keys "id" and "class_name", in server order.
	 */
	List<HashMap<String, String>> group;
	/**
	 * Video lists kept parallel to group: index i holds the maps with "video_name" and "video_url"
	 * for group entry i.
	 */
	List<List<HashMap<String, String>>> child;
	private String id;
	private SharedPreferences sharedPreferences;  
	private SharedPreferences.Editor editor;   
	private String video_name;
	private String video_url;
	JSONParser jsonParser = new JSONParser();
	JSONArray classes = null;
	JSONArray videos = null;
	JSONObject json1;
	JSONObject json2;

	private SharedPreferencesLocalData preferencesLocalData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		context = this;
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);
		preferencesLocalData = new SharedPreferencesLocalData(context);
		
		connectionDetector = new ConnectionDetector(context);
		group = new ArrayList<HashMap<String, String>>();
    	child = new ArrayList<List<HashMap<String, String>>>();
		titleTv = (TextView) findViewById(R.id.titlebar_textview);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.login_button);
		
		loginBtn = (Button) findViewById(R.id.act_login_btn_submit);
		loginBtn.setOnClickListener(this);
		registBtn = (Button) findViewById(R.id.act_regist_btn_submit);
		// The register button is hidden, but its listener stays wired in case it is shown.
		registBtn.setVisibility(View.GONE);
		registBtn.setOnClickListener(this);
		userNameEt = (EditText) findViewById(R.id.act_login_userNameEditText);
		passwordEt = (EditText) findViewById(R.id.act_login_pswEditText);
		
		
		// Runs last because it fills the EditTexts found above and may finish this activity at
		// once.
		getLocalData();
	}

	/**
	 * 获得本地存储数据，如果用户名、密码不为空，则跳过登录界面直接进入课程选择界面
	 */
	private void getLocalData(){
		userName = preferencesLocalData.getStringInfo("USER_NAME");
		password = preferencesLocalData.getStringInfo("PASSWORD");
		// Both values must be non-empty to skip the form; if either one is missing, both fields
		// are cleared.
		if (StringUtil.isEmptyOrNull(userName)||StringUtil.isEmptyOrNull(password)) {
			userNameEt.setText("");
			passwordEt.setText("");
		}else {
			userNameEt.setText(userName);
			passwordEt.setText(password);
			Intent intent = new Intent(LoginActivity.this,SelectCouseActivity.class);
			intent.putExtra("USER_NAME", userName);
			startActivity(intent);
			// Finishing removes the login screen, so Back from course selection does not return
			// here.
			finish();
		}
	}
	
	private void login(){
		// Credentials travel as query parameters of a GET URL built from Constants.HOST_URL.
		String url = Constants.HOST_URL + "/api.php?method=login&user_name="+userName+"&user_password="+password;
		if (connectionDetector.isConnectingToInternet()) {
			// The TypeToken tells the service to parse the reply into Result<LoginInfo>; its
			// outcome comes back through onResponseListener or onResponseWithErrowListener on this
			// activity.
			JsonDataService jsonService = new JsonDataService<Result<LoginInfo>>(new TypeToken<Result<LoginInfo>>(){});
			jsonService.getDataFromUrl(url, this);
		} else {
			Toast.makeText(context, "请连接到GCYCLASS无线网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.act_login_btn_submit:
			userName = userNameEt.getText().toString().trim();
			password = passwordEt.getText().toString().trim();
			// Must run before the check below, because validateForm replaces suggest; an empty
			// suggest means the form passed.
			validateForm(userName, password);
			// The login thread starts only when the form is valid and Wi-Fi is connected;
			// otherwise nothing is sent.
			if (suggest.length() == 0 && connectionDetector.isConnectingToWifi()) {
				Thread loginThread = new Thread(new LoginHandler());
	        	loginThread.start(); 
			}
			// This check is separate from the one above, so the toast appears even when validation
			// already failed.
			if (!connectionDetector.isConnectingToInternet()) {
				Toast.makeText(context, "请连接到GCYCLASS无线网络", 2000).show();
			}
			
			break;
		case R.id.act_regist_btn_submit:
			Intent intent = new Intent(LoginActivity.this,RegistActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 验证用户名、密码 
	 */
	private void validateForm(String userName, String password) {
        // Messages accumulate one per failed rule, each ending in a newline.
        suggest = new StringBuilder();
        Log.d(toString(),"validate");
        if (userName.length() < 1) {
        	suggest.append(getText(R.string.suggust_userName) + "\n");
		} else {
			// A non-empty user name must be exactly 8 characters; for example, "1234567" (7
			// characters) adds the phone hint.
			if (userName.length() != 8) {
				suggest.append(getText(R.string.suggust_phone) + "\n");
			}
		}
        if (password.length() < 0) {
        	suggest.append(getText(R.string.suggust_password) + "\n");
        }
        // The password must be exactly 18 characters; for example, a 17-character entry adds the
        // identity hint.
        if (password.length() != 18) {
        	suggest.append(getText(R.string.suggust_identity) + "\n");
        }
        if (suggest.length() > 0) {
        	// Drops the final newline so the toast does not end with a blank line.
        	CharSequence charSequence = suggest.subSequence(0, suggest.length() - 1);  
        	Toast.makeText(this, charSequence, Toast.LENGTH_SHORT).show();
        }
        System.out.println("suggest.length======="+suggest.length());
    }

	public void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResponseListener(Object result) {
		Result<LoginInfo> loginInfo = (Result<LoginInfo>)result;
		// Status "0" counts as success; any other status is treated as wrong credentials.
		if(loginInfo.getStatus().equals("0")){
			Log.i("LoginActivity.onResponseListener", "login:"+loginInfo.getMessage());
			// 保存用户名和密码到本地
			preferencesLocalData.saveStringInfo("USER_NAME", userName);
			preferencesLocalData.saveStringInfo("PASSWORD", password);
			
			//启动下个页面，然后关闭本页面
			Intent intent = new Intent(LoginActivity.this,SelectCouseActivity.class);
			intent.putExtra("USER_NAME", userName);
			startActivity(intent);
			finish();
		}else{
			Toast.makeText(context, "请输入正确的帐号和密码", Toast.LENGTH_SHORT).show();
			passwordEt.setText("");
		}
		// Runs on both branches, after the success branch has already called finish.
		hideLoading();
	}

	@Override
	public void onResponseWithErrowListener(Object t, int errowCode) {
		Toast.makeText(context, "登录失败，请检查帐号密码", Toast.LENGTH_SHORT).show();
		passwordEt.setText("");
		Log.e("LoginActivity", "发生错误了:errowCode="+errowCode);
		hideLoading();
	}
	
    Handler loginHandler = new Handler() {  
        @Override
        public void handleMessage(Message message) {
          //拿到线程该传递的值  
        	isNetError = message.getData().getBoolean("isNetError");  
        	System.out.println("isNetError================"+isNetError);
        	hideLoading();
        	if (isNetError) {
        		Toast.makeText(LoginActivity.this, "登陆失败,请连接到GCYCLASS无线网络", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(LoginActivity.this, "登陆失败,请输入正确的账号和密码!", Toast.LENGTH_LONG).show();
			}
        }
    };

    // 检测登陆结果
    Handler checkLoginHandler = new Handler() {  
        @Override
        public void handleMessage(Message message) {
          //拿到线程该传递的值  
        	isError = message.getData().getBoolean("isError");  
        	if (proDialog != null) {
        		proDialog.dismiss();
			}
        	if (isError) {
        		Toast.makeText(LoginActivity.this, "登陆失败,请输入正确的账号和密码!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(LoginActivity.this, "登陆失败,请连接到GCYCLASS无线网络", Toast.LENGTH_LONG).show();
			}
        }  
    };  
    
    
    /*以下为登陆代码*/
    class LoginHandler implements Runnable {
		@Override
		public void run() {
			// Runs off the main thread and reads the fields again, overwriting the values set in
			// onClick.
			userName = userNameEt.getText().toString().trim();
			password = passwordEt.getText().toString().trim();
			String connectURL=Constants.HOST_URL + "/login.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Posting用户数据到服务器　 　　
			params.add(new BasicNameValuePair("no",userName));
			params.add(new BasicNameValuePair("identity",password));
			Boolean reply = HttpClientHelper.gotoLoginDoPost(params, connectURL);
			boolean isLoginSucceed = Boolean.TRUE.equals(reply);
			// Maps the three possible replies: TRUE means success, FALSE gives "error", and null
			// leaves result null and leads to the network branch.
			result = Boolean.FALSE.equals(reply) ? "error" : null; // 服务器拒绝时为"error"，无应答时为null
			if (isLoginSucceed){
				// 获取用户信息、课程及视频列表后进入课程界面
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Order matters: getGroupData posts channel_id set here, and getChildData
						// walks the group list filled next.
						getUserMessageAll();
						getGroupData();
						// With no classes, child stays empty, which still matches group.
						if (group != null && group.size() != 0) {
							getChildData();
						}
						appContent.setChild(child);
						appContent.setGroup(group);
						// Profile values may be null if parsing the user message failed; they are
						// stored as they are.
						sharedPreferences=getSharedPreferences("sharePreferences", Context.MODE_PRIVATE);  
						// 实例化SharedPreferences.Editor对象（第二步）   
						editor = sharedPreferences.edit();  
						// 用putString的方法保存数据   
						editor.putString("no", no);
						editor.putString("name", name);
						editor.putString("sex", sex);
						editor.putString("identity", identity);
						editor.putString("plan_no", plan_no);
						editor.putString("channel_id", channel_id);
						editor.putString("subject_name", subject_name);
						// 提交当前数据   
						editor.commit();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), ExpandableListViewActivity.class);
						startActivity(intent);
						if (proDialog != null) {
							proDialog.dismiss();
						}
						// Finishes only after the next activity has been started, so the user
						// never sees an empty back stack.
						finish();
					}
				}).start();
			} else if (!isLoginSucceed && "error".equals(result)){
				if (proDialog != null) {
					proDialog.dismiss();
				}
				System.out.println("登陆失败");
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isError", true);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			} else {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				System.out.println("登陆失败");
				Message message = new Message();
				Bundle bundle = new Bundle();
				// No reply at all: this is the only case where loginHandler receives "isNetError"
				// set to true.
				bundle.putBoolean("isNetError", true);
				message.setData(bundle);
				loginHandler.sendMessage(message);
			}
		}
		protected void getChildData() {
			// One request per class, made in sequence, so the total wait grows with the number of
			// classes.
			for (int i = 0; i < group.size(); i++) {
				String id = group.get(i).get("id");
				String url = Constants.HOST_URL + "/getUserClassVideoAll.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id));
				json2 = jsonParser.makeHttpRequest(url, "POST", params);
				// Added to child even when the request failed or the JSON was bad, so child
				// indexes stay aligned with group.
				List<HashMap<String, String>> group_child = new ArrayList<HashMap<String, String>>();  //将产生的临时list
				try {
					// Videos are read only when "success" is 1; otherwise this class gets an empty
					// list.
					int success = json2.getInt(TAG_SUCCESS);
					if (success == 1) {
						videos = json2.getJSONArray(TAG_VIDEOS);
						for (int j = 0; j < videos.length(); j++) {
							JSONObject c = videos.getJSONObject(j);
							video_name = c.getString(TAG_VIDEO_NAME);
							video_url = c.getString(TAG_VIDEO_URL);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TAG_VIDEO_NAME, video_name);
							map.put(TAG_VIDEO_URL, video_url);
							group_child.add(map);
							Log.d("Map", "map" + i + "=====================" + map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				child.add(group_child);
			}
		}
		protected void getGroupData() {
			String url = Constants.HOST_URL + "/getUserClassAll.php";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Depends on channel_id from getUserMessageAll; if that parse failed, the value posted
			// is whatever the field last held.
			params.add(new BasicNameValuePair("channel_id", channel_id));
			JSONObject json1 = jsonParser.makeHttpRequest(url, "POST", params);
			try {
				int success = json1.getInt(TAG_SUCCESS);
				// Only a reply with "success" equal to 1 adds classes; entries are appended to
				// group without clearing earlier ones.
				if (success == 1) {
					classes = json1.getJSONArray(TAG_CLASSES);
					for (int i = 0; i < classes.length(); i++) {
						JSONObject c = classes.getJSONObject(i);
						class_name = c.getString(TAG_CLASS_NAME);
						id = c.getString(TAG_ID);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_ID, id);
						map.put(TAG_CLASS_NAME, class_name);
						group.add(map);
						Log.d("Map", "map" + i + "=====================" + map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		protected void getUserMessageAll() {
				String url = Constants.HOST_URL + "/getUserMessageAll.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("no",userName));
				// The reply is a raw string expected to hold a "user" object with the seven
				// profile keys.
				String ret = HttpClientHelper.getUserMessageAllDoPost(url, params);
		    	try {
					// On JSONException, every field from the failing key onward keeps its earlier
					// value.
					JSONObject jsonObj = (new JSONObject(ret)).getJSONObject("user");
		            no = jsonObj.getString("no");//获取no字段
		            name = jsonObj.getString("name");//获取name字段
		            sex = jsonObj.getString("sex");//获取sex字段
		            identity = jsonObj.getString("identity");//获取identity字段
		            plan_no = jsonObj.getString("plan_no");//获取plan_no字段
		            channel_id = jsonObj.getString("channel_id");//获取channel_id字段
		            subject_name = jsonObj.getString("subject_name");//获取subject_name字段
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
    
    
}
