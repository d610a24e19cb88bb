package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the flash list as JSON in the background and fills a list. Tapping an item opens its URL
 * in another app.
 */
public class FlashActivity extends Activity {

	private String name;
	private String flash_url;
	private ProgressDialog pDialog;

	// Creating JSONParser object
	private JSONParser jsonParser = new JSONParser();
	private ArrayList<HashMap<String, String>> flashList;

	// url to get all flash files
	private static String url_flash = Constants.HOST_URL + "/get_all_flash.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_FLASHS = "flashs";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "flash_name";
	private static final String TAG_URL = "flash_url";

	// flash files JSONArray
	JSONArray flashs = null;
	private TextView tv;
	private Button fh_btn;
	private Intent intent;
	private ListView lv;
	private ListAdapter adapter;
	private AppContent appContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_files);

		appContent = (AppContent) getApplication();
		appContent.addActivity(this);

		initViews();
		// Loading flash files in Background Thread
		new LoadFlash().execute();

	}

	private void initViews() {
		fh_btn = (Button) findViewById(R.id.titlebar_backbtn);
		fh_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv = (TextView) findViewById(R.id.tv_title);
		tv.setText("flash动画");

		flashList = new ArrayList<HashMap<String, String>>();
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// -------------判断返回键是否按下，及处理-----------
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Background Async Task to Load all flash files by making HTTP Request
	 * */
	class LoadFlash extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread prepare Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(FlashActivity.this);
			pDialog.setMessage("Loading flash files!!! Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
		}

		/**
		 * getting All flash files from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL

			JSONObject json = jsonParser.makeHttpRequest(url_flash, "GET",
					params);

			// Any failure lands in the catch below, including a null response or a missing key.
			// The list then stays empty or partial and is still shown afterwards.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any success value other than 1 is treated as "nothing found".
				if (success == 1) {
					// Getting Array of flash files
					flashs = json.getJSONArray(TAG_FLASHS);

					// looping through All flash files
					for (int i = 0; i < flashs.length(); i++) {
						// getString throws if flash_name or flash_url is missing. That ends the
						// loop, but items already added are kept.
						JSONObject c = flashs.getJSONObject(i);

						// Storing each json item in variable
						name = c.getString(TAG_NAME);
						flash_url = c.getString(TAG_URL);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_NAME, name);
						// Both keys are stored, but only flash_name is bound to the row view.
						map.put(TAG_URL, flash_url);

						// adding HashList to ArrayList
						flashList.add(map);
						Log.d("Map", "map=====================" + map);
					}
				} else {
					// no flash files found; toasts must be shown on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"No flash files found!", Toast.LENGTH_LONG)
									.show();
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// dismiss the dialog after getting all flash files
			pDialog.dismiss();
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					adapter = new SimpleAdapter(FlashActivity.this, flashList,
							R.layout.search_video_item, new String[] { TAG_NAME },
							new int[] { R.id.search_video_item_videoname });

					lv = (ListView) findViewById(R.id.lv);
					// updating listview
					lv.setAdapter(adapter);

					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View viewItem, int position, long id) {
							ListView lsv = (ListView) parent;
							Object v = lsv.getItemAtPosition(position);
							// The item is the row's HashMap; its flash_url entry is the path.
							String url = ((HashMap<String, String>) v).get(TAG_URL);
							// The server returns paths, so the same host used for the list is put
							// in front of them.
							String path = Constants.HOST_URL + url;

							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(path);
							intent.setData(content_url);
							// ACTION_VIEW leaves playback to whatever app handles the URL. If none
							// does, startActivity throws ActivityNotFoundException.
							startActivity(intent);

						}
					});

				}
			});

		}

	}
}
