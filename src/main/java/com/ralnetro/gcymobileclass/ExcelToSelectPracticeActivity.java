/*
 * Android screen that wipes the local question database and refills it from an Excel sheet
 * downloaded from a URL passed in the launching intent. onCreate reads excel_name, excel_url and
 * option from the intent extras, sets up the title bar, then starts the reload, whose download and
 * inserts run on a background thread through ServiceTask. The option value decides whether the
 * test button is wired and which list screen each back action opens. Fields such as list, er and
 * the column strings are written by the background task.
 */
package com.ralnetro.gcymobileclass;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class ExcelToSelectPracticeActivity extends BaseActivity implements View.OnClickListener {
	private final String FILE_NAME = "bc.xls";
	/**
	 * Name passed to deleteDatabase before each reload.
	 */
	public static final String DATABASE_NAME = "DTSS_DB";
	private final String URL = "";
	private Button btn_back,testBtn;
	private ExcelReader er;
	private TextView tv_title;
	private int titleCount = 0;
	private String TEST_TITLE,TEST_PHOTO,OPTION_A,OPTION_B,OPTION_C,OPTION_D,ANSWER,ANSWER_PARSE,SCORE,TEST_TYPE,SKILL_TYPE,IMAGENAME;
	int sum = 0;
	private String body,
									excel_url,
									excel_name;
	private Bundle bundle;
	String[] strings = new String[13];
	private Intent intent;
	private Context context;
	private List<String[]> list;
	private AppContent appContent ;
	
	private Button setBtn,errorBtn,orderBtn,randomBtn,fhBtn;
	private String tmp;
	private int TESTTPYE,EXPR1,TESTBELONG;
	private String path_1;
	private String name_1;
	private String phone;
	int option;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_excel_to_select_practice);
		// Registers this screen with the AppContent application object.
		appContent = (AppContent) getApplication();
		appContent.addActivity(ExcelToSelectPracticeActivity.this);
		list = new ArrayList<String[]>();
		intent = getIntent();
		// getExtras() returns null when the intent carries no extras, so the launcher must supply
		// them or this line throws.
		excel_name = intent.getExtras().getString("excel_name");
		excel_url = intent.getExtras().getString("excel_url");
		// getInt yields 0 when "option" is absent, which then matches whichever option constants
		// equal 0, if any.
		option = intent.getExtras().getInt("option");
		System.out.println("excel_name=="+excel_name+";;excel_url=="+excel_url+";;"+"option=="+option);
		
		inViews();
		judgeTheFirstTime2Run();
	}

	// Clears the local question database and reloads it from the Excel file
	private void judgeTheFirstTime2Run() {
		try {
			DBUtil dbU=new DBUtil(ExcelToSelectPracticeActivity.this);
			dbU.open();
			Cursor c = dbU.getAllData();
			// Both branches do the same work: close the cursor and helper, delete the database and
			// start the download. The row count only decides which try block catches a failure.
			if(c.getCount() == 0){
			      try {
			    	c.close();
			    	dbU.close();
			    	// The cursor and helper are closed before deleteDatabase removes the file.
			    	deleteDatabase(DATABASE_NAME);
		   			ServiceTask task = new ServiceTask();
		   			// The download runs off the UI thread; the string argument is not read by
		   			// doInBackground.
		   			task.execute("");
			      } catch (Exception e) {
						e.printStackTrace();
				  }
			}else{
				c.close();
				dbU.close();
				deleteDatabase(DATABASE_NAME);
				ServiceTask task = new ServiceTask();
				task.execute("");
			}
		} catch (Exception e) {
			
		}
		
	}
	
	private void inViews(){
		tv_title = (TextView) findViewById(R.id.titlebar_textview);
		tv_title.setText(excel_name);
		
		// Only OPTION_EXAM and OPTION_EXAM_CARD wire up the test button. For any other option
		// testBtn stays null and has no click listener.
		switch (option) {
		case Constants.OPTION_EXAM:
			testBtn  = (Button) findViewById(R.id.btn_test);
			testBtn.setOnClickListener(this);
			break;
		case Constants.OPTION_EXAM_CARD:
			testBtn  = (Button) findViewById(R.id.btn_test);
			testBtn.setOnClickListener(this);
			break;
		}
		
		btn_back = (Button) findViewById(R.id.titlebar_backbtn);
		btn_back.setBackgroundResource(R.drawable.previous_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
	}
	
	/**
	 * 执行请求获取数据
	 * 
	 */
	private class ServiceTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try{
				 URL url = new URL(excel_url);//创建URL对象
		            HttpURLConnection conn = (HttpURLConnection) url.openConnection();//创建网络链接对象
		            conn.setConnectTimeout(5000);//设置网络连接超时的时间为5秒
		            conn.setReadTimeout(5000);//设置读去数据超时的时间为5秒
		            InputStream is = conn.getInputStream();//获取网络连接返回的输入流
		            ContentValues values = new ContentValues();
		            DBUtil dbU=new DBUtil(ExcelToSelectPracticeActivity.this);
		            dbU.open();
		            er = new ExcelReader(is);
		            list = er.getExcelContent();
		            // Row 0 is skipped, so the sheet's first row is never inserted. Each later row
		            // needs at least 11 cells (indexes 0 to 10); a shorter row throws and ends the
		            // loop.
		            for(int i =1;i<list.size();i++){
		    			TEST_TITLE =list.get(i)[0];
		    			TEST_PHOTO = list.get(i)[1];
		    			OPTION_A = list.get(i)[2];
		    			OPTION_B = list.get(i)[3];
		    			OPTION_C = list.get(i)[4];
		    			OPTION_D = list.get(i)[5];
		    			ANSWER = list.get(i)[6];
		    			ANSWER_PARSE = list.get(i)[7];
		    			SCORE = list.get(i)[8];
		    			TEST_TYPE = list.get(i)[9];
		    			SKILL_TYPE = list.get(i)[10];
		    			
		    			System.out.println("TEST_TITLE====="+TEST_TITLE);
		    			System.out.println("TEST_PHOTO====="+TEST_PHOTO);
		    			System.out.println("OPTION_A====="+OPTION_A);
		    			System.out.println("OPTION_B====="+OPTION_B);
		    			System.out.println("OPTION_C====="+OPTION_C);
		    			System.out.println("OPTION_D====="+OPTION_D);
		    			System.out.println("ANSWER====="+ANSWER);
		    			System.out.println("ANSWER_PARSE====="+ANSWER_PARSE);
		    			System.out.println("SCORE====="+SCORE);
		    			System.out.println("TEST_TYPE====="+TEST_TYPE);
		    			System.out.println("SKILL_TYPE====="+SKILL_TYPE);
		    			// One ContentValues is reused for every row and cleared before it is
		    			// filled again.
		    			values.clear();
		    			values.put("Test_Title",TEST_TITLE);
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
		    			// Each row becomes a separate insert into the freshly created database.
		    			dbU.DBInsert(values);
		    		}
		            is.close();
		            body = "";
		            Cursor c = dbU.getAllData();
		            // body holds the row count as text, e.g. 12 inserted rows give "12".
		            body  += c.getCount();
		            c.close();
		            dbU.close();
		        }catch (Exception e) {
		    		e.printStackTrace();
		        }
			return null;
		}
		
		@Override  
	       protected void onPostExecute(Void result) {  
	         super.onPostExecute(result); 
	 }

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_backbtn:
			// OPTION_PRACTICE goes back to the practice list, the exam options to the exam list.
			// Any other option leaves the screen unchanged.
			if(option == Constants.OPTION_PRACTICE){
				intent = new Intent();
				intent.setClass(ExcelToSelectPracticeActivity.this,ExcelPracticeActivity.class);
				startActivity(intent);
				finish();
			}
			if(option == Constants.OPTION_EXAM||option == Constants.OPTION_EXAM_CARD){
				intent = new Intent();
				intent.setClass(ExcelToSelectPracticeActivity.this,ExcelExamActivity.class);
				startActivity(intent);
				finish();
			}
			break;
				// Only reachable for the exam options, since inViews sets a listener on this
				// button only for them.
				case R.id.btn_test:
				if(option == Constants.OPTION_EXAM||option == Constants.OPTION_EXAM_CARD){
					intent = new Intent(ExcelToSelectPracticeActivity.this, ExcelToExamActivity.class);
					// The exam screen always receives OPTION_EXAM, even when this screen was opened
					// with OPTION_EXAM_CARD.
					intent.putExtra( "option", Constants.OPTION_EXAM);
					// The same URL and name are handed on, so the exam screen works from the same
					// sheet.
					intent.putExtra( "excel_url", excel_url);
					intent.putExtra( "excel_name", excel_name);
					startActivity(intent);
					finish();
				}
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
					Intent intent = new Intent();
					intent.putExtra("option", option);
					intent.setClass(ExcelToSelectPracticeActivity.this,ExcelExamActivity.class);
					startActivity(intent);
					finish();
			
			// Returning true consumes the key, so the default Back handling does not also run.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
