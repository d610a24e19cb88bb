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
import org.json.JSONException;
import org.json.JSONObject;

public class ExcelExamActivity extends Activity implements View.OnClickListener {

	JSONParser jsonParser = new JSONParser();
	// Progress Dialog
	private ProgressDialog pDialog;
	private ConnectionDetector connectionDetector;	// Connection detector class

	// url to get all excels list
	private static String url_all_excels = Constants.HOST_URL + "/get_all_exam_files.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_EXCELS = "excels";
	private static final String TAG_ID = "id";
	private static final String TAG_CHANNEL_ID = "channel_id";
	private static final String TAG_EXCEL_URL = "excel_url";
	private static final String TAG_EXCEL_NAME = "excel_name";

	private LinearLayout ll_1, ll_2, ll_3, ll_bottom;
	private TextView tv, tv_1, tv_2, tv_3;
	private ImageView iv_1, iv_2, iv_3;
	private Button btn_back, btn_setting;
	private String channel_id;

	private Intent intent;
	private Bundle bundle;

	// excels JSONArray
	JSONArray excels = null;

	// Hashmap for ListView
	ArrayList<HashMap<String, String>> excelList;

	private String excel_name;
	private String excel_url;
	private String name_1;
	private String path_1;

	// ListView Adapter
	private ListAdapter adapter;

	// listview
	private ListView lv;
	
	// application variables (to store these data within application scope)
	private AppContent appContent;

	// shared preferences to temporally save channel_id for further usage
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appContent = (AppContent)getApplication();
		appContent.addActivity(this);
		setContentView(R.layout.activity_all_exam_files);
		
		/*********get user's current channel ID**********/
        init();
        
        btn_setting = (Button) findViewById(R.id.titlebar_setting);
        btn_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExcelExamActivity.this, SettingActivity.class);
				startActivity(intent);
				ExcelExamActivity.this.finish();
			}
		});
		
		// Hashmap for ListView
		excelList = new ArrayList<HashMap<String, String>>();
		
		// Loading all excels in Background Thread
		new LoadAllExcels().execute();
	}
	
	/**
	 * init method
	 */
	private void init(){
		sp = getSharedPreferences("sharePreferences", Activity.MODE_PRIVATE); 	// store channel_id
		channel_id = sp.getString("channel_id", channel_id);
		
		ll_1 = (LinearLayout)findViewById(R.id.ll1);
		ll_1.setOnClickListener(this);
		ll_2 = (LinearLayout)findViewById(R.id.ll2);
		ll_2.setOnClickListener(this);
		ll_3 = (LinearLayout)findViewById(R.id.ll3);
		ll_3.setOnClickListener(this);
		
		tv_1 = (TextView)findViewById(R.id.tv1);
		tv_1.setOnClickListener(this);
		tv_2 = (TextView)findViewById(R.id.tv2);
		tv_2.setOnClickListener(this);
		tv_3 = (TextView)findViewById(R.id.tv3);
		tv_3.setOnClickListener(this);
		
		tv = (TextView)findViewById(R.id.tv_title);
		tv.setText("课程测试");
		
		iv_1 = (ImageView)findViewById(R.id.iv1);
		iv_1.setOnClickListener(this);
		iv_2 = (ImageView)findViewById(R.id.iv2);
		iv_2.setOnClickListener(this);
		iv_3 = (ImageView)findViewById(R.id.iv3);
		iv_3.setOnClickListener(this);
	}
	
	public void showMsg(String msg){
		Toast.makeText(ExcelExamActivity.this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(this, ExpandableListViewActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll1:
		case R.id.tv1:
		case R.id.iv1:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExpandableListViewActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ll2:
		case R.id.tv2:
		case R.id.iv2:
			intent = new Intent();
			intent.setClass(getApplicationContext(), ExcelPracticeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.ll3:
		case R.id.tv3:
		case R.id.iv3:
			
			break;
		}
	}

	/**
	 * Background Async Task to Load all excels by making HTTP Request
	 * */
	class LoadAllExcels extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread create Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ExcelExamActivity.this);
			pDialog.setMessage("Loading excels files!!! Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
		}

		/**
		 * getting all excels from url
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("channel_id", channel_id));
			
			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(url_all_excels,"POST", params);

			// Check your log cat for JSON reponse
			Log.d("All Excels:", json.toString());
			
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// Getting Array of Excels
					excels = json.getJSONArray(TAG_EXCELS);
					
					// looping through All Excels
					for (int i = 0; i < excels.length(); i++) {
						JSONObject c = excels.getJSONObject(i);

						// Storing each json item in variable
						excel_name = c.getString(TAG_EXCEL_NAME);
						excel_url = c.getString(TAG_EXCEL_URL);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_EXCEL_NAME, excel_name);
						map.put(TAG_EXCEL_URL, excel_url);

						// adding HashList to ArrayList
						excelList.add(map);
						
						Log.d("Map", "map=====================" + map);
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all excels
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					adapter = new SimpleAdapter(ExcelExamActivity.this,
							excelList, R.layout.fragment_all_txts_item,
							new String[] { TAG_EXCEL_NAME }, new int[] { R.id.name });

					lv = (ListView) findViewById(R.id.lv);
					lv.setAdapter(adapter);
					
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// excel name
							excel_name = excelList.get(position).get(TAG_EXCEL_NAME);
							// excel url
							excel_url = excelList.get(position).get(TAG_EXCEL_URL);
							
							String path = Constants.HOST_URL + excel_url;
							
							
							intent = new Intent(getApplicationContext(), ExcelToSelectPracticeActivity.class);
							intent.putExtra(TAG_EXCEL_NAME, excel_name);
							intent.putExtra("option", Constants.OPTION_EXAM);
							intent.putExtra(TAG_EXCEL_URL, path);
							
							startActivity(intent);
							
							ExcelExamActivity.this.finish();
							
						}
					});
					
				}
			});
		}
	}

}
