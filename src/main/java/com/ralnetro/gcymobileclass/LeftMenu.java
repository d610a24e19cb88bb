/*
 * Builds a sliding side menu attached to a host activity and handles clicks on its profile area
 * and buttons. The constructor reads the saved profile from the "sharePreferences" store into
 * fields, which the profile dialogs then display. The score button runs a GET request on a worker
 * thread, finds the entry whose "no" matches the saved one, and posts the marks to a Handler that
 * shows them in a dialog. The videos button POSTs the channel id on a thread, waits for it to
 * finish, stores the parsed list on the application object and opens SearchActivity. Fields such
 * as no, name, channel_id and the mark strings are shared between the UI thread and these worker
 * threads.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.JSONParser;
import com.ralnetro.gcymobileclass.myzxing.MyMainZxingActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is made per host activity, and it registers itself as the click listener for every
 * menu view it finds.
 */
public class LeftMenu implements View.OnClickListener{
	private Activity activity;
	private Intent intent;
	private SlidingMenu slidingMenu;
	private TextView tv_name;
	private LinearLayout ll;
	private QuickContactBadge quickContactBadge;
	private Button btn_cjcx;
	private Button btn_s_y_s;
	private Button btn_sys;
	private Button btn_qhyh;
	private Button btn_about;
	private Button btn_fh;
	
	private Context context;
	
	//读取配置文件
	private SharedPreferences sp; 
	/**
	 * These profile strings start as null and are used as the defaults in the getString calls
	 * below, so a missing preference key leaves the field null.
	 */
	String sex;
	String identity;
	String no ;
	String plan_no ;
	String subject_name;
	String comprehensive_review ;
	private String name;
	private LeftMenu leftMenu;
	
	/**
	 * Request code passed with the scanner launch, so a result delivered for it can be told apart
	 * from other requests.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	
	//读取视频课程
	private String channel_id;
	
	//用于接收服务器传回的数据
	private JSONObject json;
	
	 // 视频课程信息.
    private static final String TAG_VIDEOS = "videos";
    private static final String TAG_ID = "id";
   
    private static final String TAG_VIDEO_NAME = "video_name";
    private static final String TAG_VIDEO_URL = "video_url";
    
    //定义视频课程的节点JSONArray
    JSONArray videos = null;
    
    //定义视频课程对象
    private String video_name ;
    private String video_url;
    
    //定义学生成绩
    String skill_evalution_organ;
    
    //定义成绩
    String degree_theory ;
    String degree_skill;
    
    
    //创建一个videolist
    List<HashMap<String, String>> videoList = new ArrayList<HashMap<String,String>>();
    
	//JSON解析类
	JSONParser jsonParser = new JSONParser();
	
	//解析JSONArray的声明
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_CLASSES = "classes";
	private static final String TAG_CLASS_NAME = "class_name";
	
	/**
	 * Holds the students array from the last score request; it is written on the worker thread
	 * only.
	 */
	JSONArray jsonArray_students;
	
	private Bundle bundle;
	//AlterDialog对话框
	AlertDialog.Builder builder;
	
	/**
	 * Any exception during setup is swallowed, so a failed step leaves every later step undone;
	 * for example, a missing view stops all listener registrations after it.
	 */
	public LeftMenu(Activity activity)
	{
		try {
			this.activity = activity;
			slidingMenu = new SlidingMenu(activity);
			slidingMenu.setMenu(R.layout.leftmenu);
			//设置滑动方式
			slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
			
			//获取屏幕宽度
	    	WindowManager wm = activity.getWindowManager();
	    	Display display = wm.getDefaultDisplay();
	    	int screanWidth = display.getWidth();
	    	// The behind offset is the width of content left visible when the menu is open, so the
	    	// menu covers the remaining 30%; for a 1080 px screen, 1080*7 = 7560 and 7560/10 = 756
	    	// px, leaving a 324 px menu.
	    	int leftWidth = screanWidth * 7/10;
	    	slidingMenu.setBehindOffset(leftWidth);
	    	
	    	ll = (LinearLayout)activity.findViewById(R.id.ll_user);
	    	
	    	tv_name = (TextView)activity.findViewById(R.id.tv_name);
	    	tv_name.setVisibility(View.VISIBLE);
	    	
	    	//读取配置文件
			sp = activity.getSharedPreferences("sharePreferences",Context.MODE_PRIVATE);
			// Passing the current field value as the default keeps it null when the key has never
			// been saved.
			sex = sp.getString("sex", sex);
			identity = sp.getString("identity", identity);
			no = sp.getString("no", no);
			plan_no = sp.getString("plan_no", plan_no);
			subject_name = sp.getString("subject_name", subject_name);
			name = sp.getString("name", name);
			channel_id = sp.getString("channel_id", channel_id);
			
	    	tv_name.setText(name);
	    	
	    	quickContactBadge = (QuickContactBadge)activity.findViewById(R.id.quickContactBadge);
	    	
	    	btn_s_y_s = (Button)activity.findViewById(R.id.btn_s_y_s);
	    	
	    	btn_sys = (Button)activity.findViewById(R.id.btn_sys);
	    	
	    	btn_qhyh = (Button)activity.findViewById(R.id.btn_qhyh);
	    	
	    	btn_about = (Button)activity.findViewById(R.id.btn_about);
	    	
	    	btn_fh = (Button)activity.findViewById(R.id.btn_fh);
	    	
	    	btn_cjcx = (Button)activity.findViewById(R.id.btn_cjcx);
	    	
	    	tv_name.setOnClickListener(this);
	    	ll.setOnClickListener(this);
	    	quickContactBadge.setOnClickListener(this);
	    	btn_s_y_s.setOnClickListener(this);
	    	btn_sys.setOnClickListener(this);
	    	btn_qhyh.setOnClickListener(this);
	    	btn_about.setOnClickListener(this);
	    	btn_fh.setOnClickListener(this);
	    	btn_cjcx.setOnClickListener(this);
		} catch (Exception e) {
			// 初始化失败时忽略异常
		}
	}
	
	/**
	 * Opens the menu and always returns true.
	 */
	public boolean showMenu(){
		slidingMenu.showMenu();
		return true;
	}
	
	public boolean closeMenu(){
		slidingMenu.closeMenu();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids with no case are ignored.
		switch(v.getId()){
		case R.id.btn_cjcx:
			goToGetScore();
			break;
		case R.id.btn_sys:
			
				intent = new Intent();
				intent.setClass(activity, MyMainZxingActivity.class);
				// CLEAR_TOP is set, and the current activity is finished right after the scanner
				// is launched.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivityForResult(intent, SCANNING_REQUEST_CODE);
				
				activity.finish();
				this.closeMenu();
			
			break;
		case R.id.btn_s_y_s:
			
			// A fresh list on each click keeps results from an earlier click from being appended;
			// the worker thread fills this field.
			videoList = new ArrayList<HashMap<String, String>>();
			Thread videoThread = new Thread(new Runnable(){

				@Override
				public void run() {
					 // Building Parameters
		            String url = Constants.HOST_URL + "/getChannelVideoAll.php";
		            List<NameValuePair> params = new ArrayList<NameValuePair>();
		            params.add(new BasicNameValuePair("channel_id", channel_id));
		            // 通过HTTP请求获取视频课程列表
		            json = jsonParser.makeHttpRequest(url,"POST", params);

		            // 解析JSONArray对象 
		            
		        	try {
						// When success is not 1, the list stays empty and SearchActivity is still
						// opened with it.
						if(json.getInt(TAG_SUCCESS)==1){
							videos = json.getJSONArray(TAG_VIDEOS);
							for(int i=0;i<videos.length();i++)
							{
								
								JSONObject c = videos.getJSONObject(i);
								
								video_name = c.getString(TAG_VIDEO_NAME);
								video_url = c.getString(TAG_VIDEO_URL);
								
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TAG_VIDEO_NAME, video_name);
								map.put(TAG_VIDEO_URL, video_url);
								videoList.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
			videoThread.start();
			
			// 等待网络线程取得视频数据
			try {
				// join blocks the clicking thread until the request ends, so videoList is complete
				// before it is handed on.
				videoThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			AppContent appContent = (AppContent)activity.getApplication();
			
			// The list reaches the next screen through the application object, not through the
			// intent.
			appContent.setVideoList(videoList);
			
			intent = new Intent();
			intent.setClass(activity, SearchActivity.class);
			activity.startActivity(intent);
			this.closeMenu();
			
			break;
		case R.id.btn_qhyh:
			intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			activity.startActivity(intent);
			this.closeMenu();
			
			break;
		case R.id.btn_about:
			intent = new Intent();
			intent.setClass(activity, AboutWebViewActivity.class);
			activity.startActivity(intent);
			activity.finish();
			this.closeMenu();
			break;
		case R.id.btn_fh:
			this.closeMenu();
			break;
		case R.id.quickContactBadge:
			// The same five profile lines are built for the badge, the user row and the name text,
			// so all three show an identical dialog.
			String [] info = new String []{ 
				"性别："+sex,
				"身份证："+ identity,
				"准考证："+no,
				"鉴定计划号："+plan_no,
				"鉴定等级："+subject_name,
			};
			builder =new AlertDialog.Builder(activity);
			// The leading spaces pad the title so the name is pushed toward the centre.
			builder.setTitle("                                 "+name);
			builder.setItems(info, null);  // 如果Items点击后有事件 这里写
			builder.setPositiveButton("确定", null);
			builder.show();
			
			break;
			
		case R.id.ll_user:
			String [] info_ll = new String []{ 
					"性别："+sex,
					"身份证："+identity,
					"准考证："+no,
					"鉴定计划号："+plan_no,
					"鉴定等级："+subject_name,
				};
			builder =new AlertDialog.Builder(activity);
			builder.setTitle("                                 "+name);
			builder.setItems(info_ll, null);  // 如果Items点击后有事件 这里写
			builder.setPositiveButton("确定", null);
			builder.show();
			break;
		case R.id.tv_name:
			String [] info_tx = new String []{ 
					"性别："+sex,
					"身份证："+identity,
					"准考证："+no,
					"鉴定计划号："+plan_no,
					"鉴定等级："+subject_name,
				};
			builder =new AlertDialog.Builder(activity);
			builder.setTitle("                                 "+name);
			builder.setItems(info_tx, null);  // 如果Items点击后有事件 这里写
			builder.setPositiveButton("确定", null);
			builder.show();
			break;
			
			
		}
		
		
	}
	
	//从服务器获得成绩并且弹出AlterDialog
		private void goToGetScore() {
			// The network call runs off the UI thread; the dialog is built later in the handler on
			// the thread that created it.
			new Thread(new Runnable(){

				@Override
				public void run() {
					 // Building Parameters
		            String url = Constants.HOST_URL + "/get_all_students.php";
		            List<NameValuePair> params = new ArrayList<NameValuePair>();
		            
		            // getting JSON string from URL
		            
		            JSONObject jsonObject = jsonParser.makeHttpRequest(url, "GET", params);
		            try {
		            	
		            	// The request sends no parameters and fetches every student, and the loop
		            	// below picks out this user's record by exam number.
		            	if(jsonObject.getInt(TAG_SUCCESS)==1){
		            		
		            		jsonArray_students = jsonObject.getJSONArray("students");
		            		
		            		// Reloads the saved exam number; if it is null, no.equals throws, the
		            		// outer catch logs it and no dialog appears.
		            		no = sp.getString("no", no);
		            		
		            		//遍历JsonArray，找到关联的成绩
		            		for(int i=0;i<jsonArray_students.length();i++){
		            			
		            			JSONObject obJsonObject = jsonArray_students.getJSONObject(i);
		            			String no_temp = obJsonObject.getString("no");
		            			// Every matching entry overwrites the fields and posts its own
		            			// message, so duplicate numbers produce one dialog each.
		            			if(no.equals(no_temp)){
		            				name = obJsonObject.getString("name");
		            				subject_name = obJsonObject.getString("subject_name");
		            				channel_id = obJsonObject.getString("channel_id");
		            				degree_theory = obJsonObject.getString("degree_theory");
		            				degree_skill = obJsonObject.getString("degree_skill");
		            				comprehensive_review = obJsonObject.getString("comprehensive_review");
		            				skill_evalution_organ = obJsonObject.getString("skill_evalution_organ");
		            			
		            			//弹出AlterDialog 
		            			
		            			Message message = new Message();
		            			// 100 is the code handleMessage checks before showing marks.
		            			message.what = 100;
		            			Bundle bundle = new Bundle();
		            			
		            			bundle.putString("degree_theory", degree_theory);
		            			bundle.putString("degree_skill", degree_skill);
		            			bundle.putString("comprehensive_review", comprehensive_review);
		            			
		            			message.setData(bundle);
		            			handler.sendMessage(message);
		            			
		            		}
		            		}

			            	
		            	}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}).start();
		}
		
		
		//弹出AlterDialog对话框
		private Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.what==100) {
					
					degree_theory = msg.getData().getString("degree_theory");
					degree_skill = msg.getData().getString("degree_skill");
					comprehensive_review = msg.getData().getString("comprehensive_review");
					
					System.out.println("选择题分数："+degree_theory);
					System.out.println("简答题分数："+degree_skill);
					System.out.println("总分："+comprehensive_review);
					
					
					// The skill mark counts as present when it is neither empty nor the text
					// "null".
					if(!degree_skill.equals("")&&degree_skill!=null&&!degree_skill.equals("null")){
					try {
						// The total is recomputed from the two marks; for example, theory "60" and
						// skill "35" give "95". If either is not an integer, the server's
						// comprehensive_review value is kept.
						comprehensive_review = String.valueOf(Integer.parseInt(degree_theory)+Integer.parseInt(degree_skill));
					} catch (NumberFormatException e) {
						// 分数不是整数时，总分用服务器给出的综合审评
					}

					String [] degree_info = new String []{ 
			        		"选择题分数："+degree_theory,
							"简答题分数："+degree_skill,
			    			"总分："+comprehensive_review,
	            			};
	            			AlertDialog.Builder builder =new AlertDialog.Builder(activity);
	            			builder.setTitle("                                 "+name);
	            			builder.setItems(degree_info, null);  // 如果Items点击后有事件 这里写
	            			builder.setPositiveButton("确定", null);
	            			builder.show();
					}else{
						 //这里是技能成绩为空
						comprehensive_review = degree_theory;
						String [] degree_info = new String []{ 
								"理论成绩："+degree_theory,
								"技能成绩："+degree_skill,
								"综合审评："+comprehensive_review,
						};
						AlertDialog.Builder builder =new AlertDialog.Builder(activity);
						builder.setTitle("                                 "+name);
						builder.setItems(degree_info, null);
						builder.setPositiveButton("确定", null);
						builder.show();
					}
			}

		}
		};

	/**
	 * Shows str as a short toast over the host activity.
	 */
	public void ShowMsg(String str)
	{
		Toast.makeText(this.activity, str, Toast.LENGTH_SHORT).show();
		return ;
	}
}
