/*
 * Lists the practice spreadsheet files for the course id saved in shared preferences, and opens
 * the chosen file for practice. onCreate wires the title bar and tab views, creates excelList,
 * then runs LoadAllExcels. Its onPreExecute shows a blocking progress dialog. doInBackground POSTs
 * the channel id and fills excelList with one name/URL map per file. onPostExecute binds the names
 * to the ListView; a tapped row opens SelectPracticeActivity. The back key and the tab clicks
 * start another screen and finish this one.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.data.network.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExcelPracticeActivity extends Activity implements View.OnClickListener{
	private String path_1, name_1;
	
	private TextView tv, tv_1, tv_2, tv_3;
	private LinearLayout ll_1, ll_2, ll_3, ll_bottom;
	private Bundle bundle;
	private ImageView iv_1, iv_2, iv_3;
	private Intent intent;
	
	private AppContent appContent;
	private ConnectionDetector connectionDetector;
	private Button btn_back, btn_setting;
	
	// 进度条
	private ProgressDialog pDialog;
	
	// 创建JSON解析器
	JSONParser jsonParser = new JSONParser();

	// 文件url地址
	private static String url_all_excels = Constants.HOST_URL + "/get_all_practice_files.php";
	private SharedPreferences sp;
	
	// 所有文件的JSON节点
	private static final String TAG_SUCCESS = "success";
	/**
	 * JSON keys of the server response; TAG_EXCEL_NAME and TAG_EXCEL_URL also serve as the map
	 * keys in excelList and as the Intent extra keys.
	 */
	private static final String TAG_EXCELS = "excels";
	private static final String TAG_CHANNEL_ID = "channel_id";
	private static final String TAG_ID = "id";
	
	private static final String TAG_EXCEL_NAME = "excel_name";
	private static final String TAG_EXCEL_URL = "excel_url";
	
	/** 创建文件JSONArray实例 */
	JSONArray excels = null;
	
	// 创建存储文件的ArrayList
	ArrayList<HashMap<String, String>> excelList;

	// 不变的课程id
	private String channel_id;
	private ListAdapter adapter;
	private ListView lv;
	/**
	 * Scratch fields written by the background loop for each row, and overwritten again by the
	 * item click handler with the tapped row's values.
	 */
	private String excel_name, excel_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_practice_files);
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);

		init();	
		btn_setting = (Button) findViewById(R.id.titlebar_setting);
		btn_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExcelPracticeActivity.this, SettingActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Must be created before the task starts, because doInBackground appends to it without a
		// null check.
		excelList = new ArrayList<HashMap<String, String>>();

		new LoadAllExcels().execute();
		
	}
	
	private void init() {
		sp = getSharedPreferences("sharePreferences",MODE_PRIVATE);
		// The default is the field's current value, which is still null here, so a missing key
		// sends a null course id in the request.
		channel_id = sp.getString(TAG_CHANNEL_ID, channel_id);
		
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
	
	public void showMsg(String msg){
		Toast.makeText(ExcelPracticeActivity.this, msg,Toast.LENGTH_LONG).show();
	}

	/**
	 * 监听返回按钮的onKeyDown事件
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(ExcelPracticeActivity.this,ExpandableListViewActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		// The base handler still runs after the back-key branch has started the other screen and
		// finished this one.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// ll1, tv1 and iv1 go to ExpandableListViewActivity; ll3, tv3 and iv3 go to
		// ExcelExamActivity. ll2, tv2 and iv2 also have this listener but fall to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.ll1:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExpandableListViewActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv1:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExpandableListViewActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv1:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExpandableListViewActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ll3:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExcelExamActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv3:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExcelExamActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv3:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExcelExamActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Background Async Task to Load all excels by making HTTP Request
	 * */
	class LoadAllExcels extends AsyncTask<String, String, String> {
		
		/**
		 * 在后台任务开始的时候创建进度对话框
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ExcelPracticeActivity.this);
			pDialog.setMessage("Loading excels files!!! Please wait...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it, even when
			// loading fails.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * 获取所有文件
		 * */
		@Override
		protected String doInBackground(String... args) {

			// 构建参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// 添加课程id参数
			params.add(new BasicNameValuePair(TAG_CHANNEL_ID, channel_id));
			
			// 得到JSONObject
			JSONObject json = jsonParser.makeHttpRequest(url_all_excels, "POST", params);
			
			// 检查日志
			try {
				// If json is null, toString throws here; the catch below logs it and the list
				// stays empty.
				Log.d("All Excels:", json.toString());
				
				// 1表示成功
				int success = json.getInt(TAG_SUCCESS);

				// Any other value skips parsing and leaves excelList empty, so an empty list is
				// shown.
				if (success == 1) {
					// 拿到excels数组
					excels = json.getJSONArray(TAG_EXCELS);

					// 循环获取所有excels列表
					for (int i = 0; i < excels.length(); i++) {
						// A missing key makes getString throw. The catch then ends the loop,
						// keeping earlier rows: if the third entry lacks excel_url, two rows are
						// shown.
						JSONObject c = excels.getJSONObject(i);

						// 保存所有json节点的名称为变量
						excel_name = c.getString(TAG_EXCEL_NAME);
						excel_url = c.getString(TAG_EXCEL_URL);

						// 创建一个新的HashMap对象
						HashMap<String, String> map = new HashMap<String, String>();

						// 添加子节点到map数组中
						map.put(TAG_EXCEL_NAME, excel_name);
						// The URL is stored but not displayed; the click handler reads it back
						// from this map.
						map.put(TAG_EXCEL_URL, excel_url);
	
						// 添加HashMap到ArrayList
						excelList.add(map);
						Log.d("Map","map=====================" + map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is unused; onPostExecute reads excelList directly.
			return null;
		}

		/**
		 * 在后台任务完成后更新UI
		 * **/
		protected void onPostExecute(String file_url) {
			// 关闭进度对话框
			pDialog.dismiss();
			// 在后台完成后更新UI (填充ListView)
			runOnUiThread(new Runnable() {
				// onPostExecute already runs on the UI thread, so runOnUiThread executes this body
				// immediately.
				public void run() {
					/**
					 * 更新解析后的JSON数据到ListView
					 * */
					adapter = new SimpleAdapter(ExcelPracticeActivity.this, excelList,
							R.layout.fragment_all_txts_item, new String[] {TAG_EXCEL_NAME},
							new int[] { R.id.name });
					// 更新ListView
					lv = (ListView) findViewById(R.id.lv);
					// Only excel_name is bound to R.id.name in each row of the layout.
					lv.setAdapter(adapter);
					
					// 单击ListView中的项目
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
				        	 try {    
				                 // The click runs on the UI thread, so this sleep holds the screen
				                 // for 0.5 seconds before the next activity starts.
				                 Thread.sleep(500); //阻断0.5秒  
				             }  
				             catch(InterruptedException ie) {  
				                 ie.printStackTrace();
				             }  
							//获取listview选中项的内容
							excel_name=excelList.get(position).get(TAG_EXCEL_NAME);
							excel_url=excelList.get(position).get(TAG_EXCEL_URL);
							// Plain concatenation with no separator added: an excel_url of
							// "/f/a.xls" yields HOST_URL + "/f/a.xls".
							String url = Constants.HOST_URL + excel_url;
				    		intent = new Intent(getApplicationContext(), SelectPracticeActivity.class);
				    		intent.putExtra(TAG_EXCEL_NAME, excel_name);
				    		// SelectPracticeActivity gets the file name, the full URL and the
				    		// practice option under these keys.
				    		intent.putExtra("option", Constants.OPTION_PRACTICE);
				    		intent.putExtra(TAG_EXCEL_URL, url);
				    		startActivity(intent);
				    		// Finishing removes this list from the back stack; returning to it
				    		// goes through onCreate again and reloads from the server.
				    		finish();
						}
						
					});
				}
			});

		}
	}
}
