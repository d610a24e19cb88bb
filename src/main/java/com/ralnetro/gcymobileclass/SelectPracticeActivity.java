/*
 * Shows the practice menu for one question bank named by the "excel_name" extra. On creation it
 * deletes the local question database and starts ServiceTask, which downloads the spreadsheet at
 * the "excel_url" extra, parses it with ExcelReader and inserts each row after the first through
 * DBUtil. The menu buttons forward excel_url and excel_name, plus a mode where needed, to the
 * exercise, exam, error-review or settings screens, and each finishes this screen. excel_url is
 * only assigned inside ServiceTask on a background thread.
 */
package com.ralnetro.gcymobileclass;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.util.DBUtil;
import com.ralnetro.gcymobileclass.util.ExcelReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SelectPracticeActivity extends BaseActivity implements View.OnClickListener {
	private AppContent appContent;
	private Intent intent;
	private Button btn_back, setBtn, orderBtn, randomBtn, testBtn, errorBtn;
	/**
	 * Name of the database file removed before each reload.
	 */
	public static final String DATABASE_NAME = "DTSS_DB";
	private String excel_name, excel_url;
	private List<String[]> list;
	private ExcelReader er;
	private Bundle bundle;
	/**
	 * These fields are reused for every row; TEST_PHOTO, SKILL_TYPE and SCORE are never read from
	 * the sheet, so every inserted row stores "" for them.
	 */
	private String TEST_TYPE = "";
	private String TEST_TITLE = "";
	private String OPTION_A = "";
	private String OPTION_B = "";
	private String OPTION_C = "";
	private String OPTION_D = "";
	private String ANSWER = "";
	private String ANSWER_PARSE = "";
	private String TEST_PHOTO = "";
	private String SKILL_TYPE = "";
	private String SCORE = "";
	private TextView tv_title;
	private int TESTBELONG, TESTTPYE, EXPR1;
	private String IMAGENAME, ANSWERD;
	private Context context;
	private String phone;
	private int titleCount = 0, sum = 0;
	private String tmp, body;
	private String path_1, name_1;
	private final String FILE_NAME = "bc.xls";
	String[] strings = new String[13];
	private final String URL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_practice);
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);
		list = new ArrayList<String[]>();
		intent = getIntent();
		// The launching intent must carry extras; if the bundle is missing, getString is called on
		// null and onCreate throws.
		excel_name = intent.getExtras().getString("excel_name");
		tv_title = (TextView) findViewById(R.id.titlebar_textview);
		tv_title.setText(excel_name);
		inViews();
		// Runs after inViews so the buttons already work while the download goes on.
		judgeTheFirstTime2Run();
	}

	private void judgeTheFirstTime2Run() {
		try {
			DBUtil dbUtil = new DBUtil(this);
			dbUtil.open();
			Cursor cursor = dbUtil.getAllData();
			// Both branches do the same thing: close the cursor and DB, delete the file, then
			// reload. The row count only decides which try block surrounds it.
			if (cursor.getCount() == 0) {
				try {
					cursor.close();
					dbUtil.close();
					// Cursor and connection are closed first so the database file is not in use
					// when deleted.
					deleteDatabase(DATABASE_NAME);
					ServiceTask task = new ServiceTask();
					task.execute("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				cursor.close();
				dbUtil.close();
				deleteDatabase(DATABASE_NAME);
				ServiceTask task = new ServiceTask();
				task.execute("");
			}
		} catch (Exception e) {
		}
	}

	private void inViews() {
		orderBtn = (Button) findViewById(R.id.btn_order);
		orderBtn.setOnClickListener(this);
		randomBtn = (Button) findViewById(R.id.btn_rdm);
		randomBtn.setOnClickListener(this);
		testBtn = (Button) findViewById(R.id.btn_test);
		testBtn.setOnClickListener(this);
		errorBtn = (Button) findViewById(R.id.btn_myError);
		errorBtn.setOnClickListener(this);
		setBtn = (Button) findViewById(R.id.btn_setting);
		setBtn.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.titlebar_backbtn);
		btn_back.setBackgroundResource(R.drawable.previous_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Practice modes differ only in the option constant and target screen; every branch except
		// back replaces this screen.
		switch (v.getId()) {
		case R.id.btn_order:
			intent = new Intent();
			intent.putExtra("option", Constants.OPTION_ORDER);
			intent.putExtra("excel_url", excel_url);
			intent.putExtra("excel_name", excel_name);
			intent.setClass(SelectPracticeActivity.this, ExerciseActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_rdm:
			intent = new Intent();
			intent.putExtra("option", Constants.OPTION_RDM);
			intent.putExtra("excel_url", excel_url);
			intent.putExtra("excel_name", excel_name);
			intent.setClass(SelectPracticeActivity.this, ExerciseActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_test:
			intent = new Intent(SelectPracticeActivity.this, ExcelToExamActivity.class);
			intent.putExtra("option", Constants.OPTION_TEST);
			intent.putExtra("excel_url", excel_url);
			intent.putExtra("excel_name", excel_name);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_myError:
			intent = new Intent(SelectPracticeActivity.this, MyErrorActivity.class);
			intent.putExtra("excel_url", excel_url);
			intent.putExtra("excel_name", excel_name);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_setting:
			intent = new Intent(SelectPracticeActivity.this, SettingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.titlebar_backbtn:
			exitdialog();
			break;
		default:
			break;
		}
	}

	private class ServiceTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Reading excel_url here sets the field that onClick forwards; a tap before this
				// line passes null.
				bundle = SelectPracticeActivity.this.getIntent().getExtras();
				excel_url = bundle.getString("excel_url");
				excel_name = bundle.getString("excel_name");
				System.out.println("++++接收的地址为++++++++" + excel_url + "~~~~~~~~~~~~~~~");
				System.out.println("++++++++++++" + excel_name + "!!!!!!!!!!!!!!!!");
				URL url = new URL(excel_url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connect and read each time out after 5 s; the exception is caught below, leaving
				// the freshly deleted database empty.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				InputStream is = conn.getInputStream();
				ContentValues values = new ContentValues();
				DBUtil dbUtil = new DBUtil(SelectPracticeActivity.this);
				dbUtil.open();
				er = new ExcelReader(is);
				list = er.getExcelContent();
				// Starting at 1 skips the header row: a sheet of 11 rows yields 10 questions. Each
				// row needs at least 8 columns, otherwise the index error aborts the loop and
				// keeps the rows already inserted.
				for (int i = 1; i < list.size(); i++) {
					TEST_TITLE = list.get(i)[0];
					OPTION_A = list.get(i)[1];
					OPTION_B = list.get(i)[2];
					OPTION_C = list.get(i)[3];
					OPTION_D = list.get(i)[4];
					ANSWER = list.get(i)[5];
					ANSWER_PARSE = list.get(i)[6];
					TEST_TYPE = list.get(i)[7];
					System.out.println("TEST_TITLE=====" + TEST_TITLE + "");
					System.out.println("TEST_PHOTO=====" + TEST_PHOTO + "");
					System.out.println("OPTION_A=====" + OPTION_A + "");
					System.out.println("OPTION_B=====" + OPTION_B + "");
					System.out.println("OPTION_C=====" + OPTION_C + "");
					System.out.println("OPTION_D=====" + OPTION_D + "");
					System.out.println("ANSWER=====" + ANSWER + "");
					System.out.println("ANSWER_PARSE=====" + ANSWER_PARSE + "");
					System.out.println("SCORE=====" + SCORE + "");
					System.out.println("TEST_TYPE=====" + TEST_TYPE + "");
					System.out.println("SKILL_TYPE=====" + SKILL_TYPE + "");
					// One ContentValues is cleared and refilled per row instead of creating a new
					// one each time.
					values.clear();
					values.put("Test_Title", TEST_TITLE);
					values.put("Test_Photo", TEST_PHOTO);
					values.put("Option_A", OPTION_A);
					values.put("Option_B", OPTION_B);
					values.put("Option_C", OPTION_C);
					values.put("Option_D", OPTION_D);
					values.put("Answer", ANSWER);
					values.put("AnswerParse", ANSWER_PARSE);
					values.put("Score", SCORE);
					values.put("Test_Type", TEST_TYPE);
					values.put("Skill_Type", SKILL_TYPE);
					dbUtil.DBInsert(values);
				}
				is.close();
				body = "";
				// body ends as the final row count in text, e.g. "10".
				Cursor cursor = dbUtil.getAllData();
				body += cursor.getCount();
				cursor.close();
				dbUtil.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Nothing happens on completion; the menu does not wait for the import.
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks before leaving: confirm finishes the screen, cancel just closes the dialog.
	 */
	private void exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface v, int which) {
				SelectPracticeActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
