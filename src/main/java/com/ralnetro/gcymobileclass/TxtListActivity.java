/*
 * Shows a list of text files fetched as JSON from the server and opens SelectPracticeActivity for
 * the one tapped. onCreate wires the views, creates txtsList and starts LoadAllTxts. That task's
 * doInBackground fills txtsList from the "txts" array, and its onPostExecute binds the list to the
 * ListView through a SimpleAdapter. getData is a second loader that goes through JsonDataService
 * and builds the same adapter and click handler from a TexListBeen. The bottom bar and the back
 * key lead to other screens, and each of them finishes this one.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.data.network.JSONParser;
import com.ralnetro.gcymobileclass.data.network.JsonDataService;
import com.ralnetro.gcymobileclass.listener.GetDataRespListener;
import com.ralnetro.gcymobileclass.model.Result;
import com.ralnetro.gcymobileclass.model.TexListBeen;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TxtListActivity extends Activity implements OnClickListener {
	/**
	 * Used by LoadAllTxts.doInBackground for the GET request.
	 */
	JSONParser jsonParser = new JSONParser();
	/**
	 * Holds one map per file, keyed by TAG_NAME and TAG_URL. It is filled on the background
	 * thread, and the adapter built in onPostExecute reads it after doInBackground has returned.
	 */
	ArrayList<HashMap<String, String>> txtsList;
	/**
	 * name is written during parsing and again on each item click, so its value depends on which
	 * of them ran last.
	 */
	private String name, name_1;
	private String path_1, txt_url;
	private Intent intent;
	private ListView lv;
	private ListAdapter adapter;
	/**
	 * Shared by LoadAllTxts and getData; whichever of them created it last is the one that gets
	 * dismissed.
	 */
	private ProgressDialog pDialog;

	// all txts JSONArray
	JSONArray txts = null;

	// all text files url
	private static String url_all_txts = Constants.HOST_URL + "/get_all_txt_file.php";

	/**
	 * These keys name fields in the server's JSON and are reused as the HashMap keys, so TAG_NAME
	 * is also the key that SimpleAdapter maps onto R.id.name.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_TXTS = "txts";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "txt_name";
	private static final String TAG_URL = "txt_url";
	private LinearLayout ll_1, ll_2, ll_3;
	private LinearLayout ll_bottom;
	private TextView tv_1, tv_2, tv_3, tv;
	private ImageView iv_1, iv_2, iv_3;
	private Button btn_back, btn_setting;

	private ConnectionDetector connectionDetector;

	private String phone;
	private Bundle bundle;
	private AppContent appContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_files);
		// The cast requires AppContent to be this app's Application class.
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);
		// init has to run after setContentView, because it looks up the bottom bar views in that
		// layout.
		init();

		// Made visible here; tapping it opens SettingActivity and finishes this activity.
		btn_setting = (Button) findViewById(R.id.titlebar_setting);
		btn_setting.setVisibility(View.VISIBLE);
		btn_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TxtListActivity.this,
						SettingActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Order matters here: txtsList must exist before LoadAllTxts starts, because
		// doInBackground appends to it.
		connectionDetector = new ConnectionDetector(TxtListActivity.this);

		// Hashmap for ListView
		txtsList = new ArrayList<HashMap<String, String>>();

		// Loading all txts in Background Thread
		new LoadAllTxts().execute();
	}

	private void getData() {
		// With no connection, nothing is requested and no dialog is shown.
		if (connectionDetector.isConnectingToInternet()) {
			pDialog = new ProgressDialog(TxtListActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			// The anonymous TypeToken subclass keeps the full generic type Result<TexListBeen>, so
			// the response can be deserialised into it; the listener then receives the TexListBeen
			// as an Object.
			new JsonDataService<>(new TypeToken<Result<TexListBeen>>() {})
					.getDataFromUrl(url_all_txts, new GetDataRespListener() {

				@Override
				public void onResponseListener(Object result) {
					TexListBeen texListBeen = (TexListBeen) result;
					// Each entry becomes a map holding the file's name and url, the same shape
					// LoadAllTxts builds.
					for (TexListBeen.TexBeen texBeen : texListBeen.txts) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_NAME, texBeen.txt_name);
						map.put(TAG_URL, texBeen.txt_url);
					}

					// The view work is posted through runOnUiThread so that the dialog and the
					// list are touched on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pDialog.dismiss();
							// updating parsed JSON data into ListView
							adapter = new SimpleAdapter(TxtListActivity.this, txtsList,
									R.layout.fragment_all_txts_item, new String[] {
											TAG_NAME }, new int[] {
											R.id.name });
							// updating listview
							lv = (ListView) findViewById(R.id.lv);
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									ListView lsv = (ListView) parent;
									Object v = lsv.getItemAtPosition(position);
									String text = v.toString();
									// The item is the row's HashMap, whose toString has the form
									// "{key=value, key=value}". The parsing below expects txt_url
									// to print first and txt_name second.
									String[] arr = text.split(",");
									String pathStr = Constants.HOST_URL;
									// Dropping 9 characters removes "{txt_url=": for
									// "{txt_url=files/a.txt" this gives "files/a.txt", which is
									// appended straight to HOST_URL.
									path_1 = pathStr + arr[0].substring(9, arr[0].length());
									// With arr[1] as " txt_name=abc}", substring(8, length - 1)
									// gives "e=abc", and the next line drops two more characters
									// to leave "abc".
									name_1 = arr[1].substring(8, arr[1].length() - 1)
											.toString();
									name = name_1.substring(2, name_1.length());

									intent = new Intent(getApplicationContext(),
											SelectPracticeActivity.class);
									// This handler passes "name" and "path" and finishes the
									// activity, unlike the click handler in onPostExecute.
									intent.putExtra("name", name);
									intent.putExtra("path", path_1);
									startActivity(intent);
									finish();
								}
							});
						}
					});
				}

				@Override
				public void onResponseWithErrowListener(Object result, int errowCode) {
					// On error only the dialog is closed; the list is left as it was.
					pDialog.dismiss();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens SelectCouseActivity and finishes this activity; the event is still passed to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(TxtListActivity.this, SelectCouseActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each bottom tab is made of a layout, a label and an icon, all routed to onClick, so a tap
	 * anywhere on a tab acts the same.
	 */
	private void init() {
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
		iv_1.setImageResource(R.drawable.a1_1);
		iv_1.setOnClickListener(this);
		iv_2 = (ImageView) findViewById(R.id.iv2);
		iv_2.setImageResource(R.drawable.a2);
		iv_2.setOnClickListener(this);
		iv_3 = (ImageView) findViewById(R.id.iv3);
		iv_3.setImageResource(R.drawable.a3_3);
		iv_3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The three views of each tab share one case group.
		switch (v.getId()) {
		case R.id.ll1:
		case R.id.tv1:
		case R.id.iv1:
			intent = new Intent();
			intent.setClass(getApplicationContext(),
					SelectCouseActivity.class);
			startActivity(intent);
			finish();
			break;
		// The second tab has no action on this screen.
		case R.id.ll2:
		case R.id.tv2:
		case R.id.iv2:
			break;
		// The third tab opens AboutWebViewActivity and, like the first, finishes this activity.
		case R.id.ll3:
		case R.id.tv3:
		case R.id.iv3:
			intent = new Intent();
			intent.setClass(getApplicationContext(),
					AboutWebViewActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Background Async Task to Load all txt by making HTTP Request
	 * */
	class LoadAllTxts extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread prepare the Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// The dialog is created and configured here and dismissed in onPostExecute.
			super.onPreExecute();
			pDialog = new ProgressDialog(TxtListActivity.this);
			pDialog.setMessage("Loading txt files!!! Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
		}

		/**
		 * getting All txts from url
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(url_all_txts, "GET",
					params);

			// Any exception, including one from a null json response, is caught below. Maps added
			// before it stay in txtsList and are still shown.
			try {
				Log.d("All Txts:", json.toString());

				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any other success value leaves txtsList empty, so an empty list gets bound.
				if (success == 1) {
					// txt files found
					txts = json.getJSONArray(TAG_TXTS);

					// looping through all txt files
					for (int i = 0; i < txts.length(); i++) {
						JSONObject c = txts.getJSONObject(i);

						// storing each json item in variable
						name = c.getString(TAG_NAME);
						// getString throws if an entry lacks either key, and that ends the loop at
						// that entry.
						txt_url = c.getString(TAG_URL);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_NAME, name);
						map.put(TAG_URL, txt_url);

						// adding HashList to ArrayList
						txtsList.add(map);
						Log.d("Map", "map====================="
								+ map.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// onPostExecute reads txtsList, not this return value.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all txts
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
				// immediately.
				@Override
				public void run() {
					// updating parsed JSON data into ListView
					adapter = new SimpleAdapter(TxtListActivity.this, txtsList,
							R.layout.fragment_all_txts_item, new String[] {
									TAG_NAME }, new int[] {
									R.id.name });
					// updating listview
					lv = (ListView) findViewById(R.id.lv);
					// A new adapter binds the list to the current contents of txtsList.
					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ListView lsv = (ListView) parent;
							Object v = lsv.getItemAtPosition(position);
							String text = v.toString();
							String[] arr = text.split(",");
							String pathStr = Constants.HOST_URL;
							// Here the url comes from txtsList by position, so it does not depend
							// on toString order, and it is joined to HOST_URL with a slash. For
							// txt_url "files/a.txt" the path is HOST_URL + "/files/a.txt".
							path_1 = pathStr + "/"
									+ txtsList.get(position).get("txt_url");
							// The name is still parsed from the toString text, with the same
							// offsets as in getData.
							name_1 = arr[1].substring(8, arr[1].length() - 1)
									.toString();
							name = name_1.substring(2, name_1.length());

							intent = new Intent(getApplicationContext(),
									SelectPracticeActivity.class);
							// The extras here are "excel_name" and "excel_url", and this activity
							// stays open beneath SelectPracticeActivity.
							intent.putExtra("excel_name", name);
							intent.putExtra("excel_url", path_1);
							startActivity(intent);
						}

					});
				}
			});
		}
	}
}
