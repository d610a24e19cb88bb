/*
 * Shows one question at a time from the rows of DBUtil.getAllData, lets the user tick letter
 * options or type a written answer, and keeps the answers in answer_array, indexed by question
 * position. Init reads the intent extras, opens the cursor and sizes the array. OnPaint then moves
 * the cursor to curIndex and rebuilds the question view. Buttons and swipes change curIndex and
 * repaint. On the last question or on submit, the array goes to ExcelToAnswerCardActivity with
 * size, excel_name, excel_url and Option. Init must run before OnPaint, because the cursor and
 * curIndex it sets are shared by every other method.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.HttpClientHelper;
import com.ralnetro.gcymobileclass.data.network.JSONParser;
import com.ralnetro.gcymobileclass.util.DBUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExcelToExamActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_title;
	
	private RelativeLayout rl_exam_title;

	TextView promptTv, titleTv;

	private TextView titlebar_tv_exam;

	private TextView tv;

	private CheckBox check_A, check_B, check_C, check_D;
	
	private ImageView iv;
	
	Chronometer chronometer;

	Button forwardBtn,addWAset_btn, nextBtn, okBtn;

	private Button btn_exam_back,btn_exam_submit;

	/**
	 * Answer text just read from the screen, before it is stored in answer_array.
	 */
	private String myAnswer;

	private String result;

	/**
	 * One slot per cursor row, indexed by curIndex; in the card modes Init replaces it with the
	 * array passed in the intent.
	 */
	private String[] answer_array;
	
	private String excel_url,excel_name ;
	
	private String SKILL_TYPE;

	/**
	 * Incremented each time runnableUi repaints.
	 */
	private int count = 0;

	private String TEST_TITLE;

	private String TEST_TYPE;

	private String OPTION_A;

	private String OPTION_B;

	private String OPTION_C;

	private String OPTION_D;

	private String ANSWER;

	private String SCORE;

	int TESTBELONG;

	int TESTTPYE;

	String IMAGENAME;

	boolean auto2addWAset;

	boolean auto2next;
	
	private String TEST_PHOTO;
	
	private String ANSWER_PARSE;
	
	DBUtil dbUtil;

	private GestureDetector gestureDetector;

	/**
	 * curIndex is the zero-based cursor row on screen; it stays within 0 to size-1 because forward
	 * and next check both ends.
	 */
	int curIndex, test, minutes, seconds, countA, countB, countC, countD,
	EXPR1;

	private int resultInt,sum;

	boolean isHandIn, autoCheck;

	/**
	 * Letters of the ticked options for the current question, in click order; OnPaint clears it
	 * for each new question.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	private Intent intent;

	private Bundle bundle;

	private CheckBox cb;

	private ProgressDialog proDialog;

	private TextView tv_title_bar, test_type, tv_da,tv_parse,skill_type;

	private Button btn_answer_parse;
	
	private EditText et_jianda;

	EditText editText;

	RadioGroup radioGroup;

	FileInputStream fis;

	FileOutputStream fos;
	
	/**
	 * Read from toastHandler messages; next() sends no such key, so Bundle.getBoolean gives false.
	 */
	private boolean isSubmitSucceed;
	
	ImageView imageview;

	String ANSWERA, ANSWERB, ANSWERC, ANSWERD, TESTSUBJECT, TESTANSWER;

	private Cursor cursor;

	/**
	 * Created on the main thread in onCreate, so runnableUi posted from next() on a worker thread
	 * runs on the UI thread.
	 */
	private Handler handler;

	// 手势方向：向右滑动为上一题，向左滑动为下一题
	final int RIGHT = 0;

	final int LEFT = 1;

	private AppContent appContent;

	/**
	 * Row count of the cursor, set in Init; the last question is at size-1.
	 */
	int size;

	private String photo_url;

	Bitmap bitmap;

	/**
	 * Mode from the intent's "option" extra; the two card modes restore a position and earlier
	 * answers.
	 */
	int Option;

	/**
	 * The layout must be set before Init looks up views, and Init must load the cursor before
	 * OnPaint reads it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exerciselayout);

		handler = new Handler();
		
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);

		Init();

		 OnPaint();
		
	}

	
	// 传递数据
	Handler toastHandler = new Handler() {
		// Runs on the main thread, because the handler is created when the activity object is
		// built. next() sends "curIndex" as size-1, so this path shows the last-question toast.
		@Override
		public void handleMessage(Message msg) {
			isSubmitSucceed = msg.getData().getBoolean("isSubmitSucceed");
			curIndex = Integer.parseInt(msg.getData().getString("curIndex"));
			if (curIndex == (size - 1))
				Toast.makeText(ExcelToExamActivity.this, "当前为最后一题",
						Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Binds the views and hides the non-exam title bar, then resets counters, reads the intent
	 * extras and loads the question rows.
	 */
	private void Init() {

		rl_title = (RelativeLayout) findViewById(R.id.rl_titile);
		rl_title.setVisibility(View.GONE);
		rl_exam_title = (RelativeLayout) findViewById(R.id.rl_exam_titile);
		rl_exam_title.setVisibility(View.VISIBLE);
		
		iv = (ImageView) this.findViewById(R.id.iv);

		btn_exam_back = (Button) findViewById(R.id.titlebar_exam_backbtn);
		btn_exam_back.setBackgroundResource(R.drawable.previous_back);
		btn_exam_back.setVisibility(View.VISIBLE);
		btn_exam_back.setOnClickListener(this);

		btn_exam_submit = (Button) findViewById(R.id.titlebar_exam_submit);
		btn_exam_submit.setBackgroundResource(R.drawable.answer_card1);
		btn_exam_submit.setVisibility(View.VISIBLE);
		btn_exam_submit.setOnClickListener(this);
		
		tv = (TextView) findViewById(R.id.tv);
		test_type = (TextView) findViewById(R.id.test_type);
		skill_type = (TextView) findViewById(R.id.skill_type);
		tv_da = (TextView) findViewById(R.id.tv_da);
		et_jianda = (EditText) findViewById(R.id.et_jianda);
		
		titleTv = (TextView) findViewById(R.id.title_text);
		promptTv = (TextView) findViewById(R.id.prompt_text);

		check_A = (CheckBox) findViewById(R.id.check_A);
		check_B = (CheckBox) findViewById(R.id.check_B);
		check_C = (CheckBox) findViewById(R.id.check_C);
		check_D = (CheckBox) findViewById(R.id.check_D);
		btn_answer_parse = (Button) findViewById(R.id.btn_answer_parse);
		btn_answer_parse.setVisibility(View.GONE);
		addWAset_btn = (Button) findViewById(R.id.addBtn);
		addWAset_btn.setVisibility(View.GONE);
		forwardBtn = (Button) findViewById(R.id.forwardBtn);
		forwardBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);

		isHandIn = false;

		resultInt = 0;

		sum = 0;

		count = 0;
		
		gestureDetector = new GestureDetector(this, onGestureListener);
		
		bundle = getIntent().getExtras();
		excel_url = bundle.getString("excel_url");
		excel_name = bundle.getString("excel_name");
		
		tv_title_bar = (TextView) findViewById(R.id.titlebar_textview);		
		tv_title_bar.setText(excel_name);
		
		titlebar_tv_exam = (TextView) findViewById(R.id.titlebar_tv_exam);		
		titlebar_tv_exam.setText(excel_name);
		
		Option = bundle.getInt("option");
		
		
		// Exceptions are swallowed here, so size and answer_array are set only when the query
		// succeeds.
		try {

			dbUtil = new DBUtil(this);
			dbUtil.open();

			cursor = dbUtil.getAllData();
			
			size = cursor.getCount();

			answer_array = new String[size];
			
		} catch (Exception e) {
		}

		curIndex = 0;
		
		// With OPTION_EXAM_CARD (OPTION_TEST_CARD in a mock test) the starting position and the
		// earlier answers come from the intent, replacing the empty array sized above.
		if(Option == Constants.OPTION_EXAM_CARD || Option == Constants.OPTION_TEST_CARD){
			int index = bundle.getInt("index");
			answer_array = bundle.getStringArray("answer_array");
			curIndex = index;
		}
	}

	/**
	 * Picks a layout from the four option columns. If all four are empty, it is a written question
	 * with a text box. If B and D are empty, only A and C show. If A is set and D is empty, A to C
	 * show. Otherwise all four show. Example: options "x","y","z","" give three boxes.
	 */
	public void OnPaint() {
		
		int total = cursor.getCount();

		if (total == 0) {
			Toast.makeText(ExcelToExamActivity.this, "没有题目", Toast.LENGTH_LONG)
					.show();
		} else {
			cursor.moveToPosition(curIndex);

			// Clears the last question's ticks and letters so they do not carry over; any stored
			// answer for this index is not shown again.
			list.clear();
			check_A.setChecked(false);
			check_B.setChecked(false);
			check_C.setChecked(false);
			check_D.setChecked(false);
			tv.setText("");

			TEST_PHOTO = cursor.getString(cursor.getColumnIndex("Test_Photo"));
			// A null or empty Test_Photo hides the image; otherwise the URL lookup and the download run off
			// the UI thread, and the result is applied back on it.
			if(TEST_PHOTO == null || TEST_PHOTO.length() == 0){
				iv.setVisibility(View.GONE);
			}else{
				// 图片：one fetch at a time, applied only while the question still shows this photo
				 final String photo = TEST_PHOTO;
				 new Thread(new Runnable() {
				
					 @Override
					 public void run() {
					 final Bitmap bitmap;
					 // Locking on the activity lets one thread at a time write photo_url in
					 // getPhotoUrl and then read it back.
					 synchronized (ExcelToExamActivity.this) {
						 getPhotoUrl();
					
					 JSONParser jParser = new JSONParser();
					 // photo_url is a path relative to HOST_URL, as returned by getPhotoUrl.
					 String url = Constants.HOST_URL+photo_url;
					
					 bitmap = jParser.getImageBitmap(url);
					 }
					
					 runOnUiThread(new Runnable() {
					
					 @Override
					 public void run() {
					
					 if (!photo.equals(TEST_PHOTO)) {
					 return;
					 }
					 if (bitmap != null) {
					 iv.setImageBitmap(bitmap);
					 iv.setVisibility(View.VISIBLE);
					 } else {
					 Toast.makeText(getApplicationContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
					 }
					
					 }
					
					 });
					
					 }
				
					 }).start();
			}
						
			
			TEST_TYPE = cursor.getString(cursor.getColumnIndex("Test_Type"));
			TEST_TITLE = cursor.getString(cursor.getColumnIndex("Test_Title"));		
			ANSWER = cursor.getString(cursor.getColumnIndex("Answer"));
			
			test_type.setText(TEST_TYPE);
			SKILL_TYPE = cursor.getString(cursor.getColumnIndex("Skill_Type"));
			skill_type.setTextSize(18);
			skill_type.setText("(" + SKILL_TYPE + ")");
			skill_type.setVisibility(View.VISIBLE);
			
			titleTv.setText((curIndex + 1) + "." + TEST_TITLE);
			titleTv.setTextSize(18);
			
			tv_da.setVisibility(View.GONE);
			et_jianda.setVisibility(View.GONE);

			
			OPTION_A = cursor.getString(cursor.getColumnIndex("Option_A"));
			OPTION_B = cursor.getString(cursor.getColumnIndex("Option_B"));
			OPTION_C = cursor.getString(cursor.getColumnIndex("Option_C"));
			OPTION_D = cursor.getString(cursor.getColumnIndex("Option_D"));

			// Each compareTo("") == 0 test means the column holds an empty string.
			if (OPTION_A.compareTo("") == 0 && OPTION_B.compareTo("") == 0
					&& OPTION_C.compareTo("") == 0 && OPTION_D.compareTo("") == 0) {

				check_A.setText(OPTION_A + "");
				check_B.setText(OPTION_B + "");
				check_C.setText(OPTION_C + "");
				check_D.setText(OPTION_D + "");
				
				check_A.setVisibility(View.GONE);
				check_B.setVisibility(View.GONE);
				check_C.setVisibility(View.GONE);
				check_D.setVisibility(View.GONE);

				tv_da.setVisibility(View.VISIBLE);
				et_jianda.setVisibility(View.VISIBLE);

			
			} else {
				// A two-option row leaves B and D empty and fills A and C.
				if (OPTION_B.compareTo("") == 0 && OPTION_D.compareTo("") == 0) {
					check_A.setText("A." + OPTION_A);
					check_C.setText("C." + OPTION_C);

					check_A.setVisibility(View.VISIBLE);
					check_B.setVisibility(View.GONE);
					check_C.setVisibility(View.VISIBLE);
					check_D.setVisibility(View.GONE);
				} else {
					// The non-short-circuit & evaluates both tests; example: A="x", D="" gives
					// true and the three-option layout.
					boolean tf = (OPTION_A.compareTo("") != 0)
							& (OPTION_D.compareTo("") == 0);
					if (tf) {
						check_A.setText("A." + OPTION_A);
						check_B.setText("B." + OPTION_B);
						check_C.setText("C." + OPTION_C);
						check_D.setText(OPTION_D + "");

						check_A.setVisibility(View.VISIBLE);
						check_B.setVisibility(View.VISIBLE);
						check_C.setVisibility(View.VISIBLE);
						check_D.setVisibility(View.GONE);
					} else {
						check_A.setText("A." + OPTION_A);
						check_B.setText("B." + OPTION_B);
						check_C.setText("C." + OPTION_C);
						check_D.setText("D." + OPTION_D);

						check_A.setVisibility(View.VISIBLE);
						check_B.setVisibility(View.VISIBLE);
						check_C.setVisibility(View.VISIBLE);
						check_D.setVisibility(View.VISIBLE);
					}

				}
			}
		}
	}

	// 根据图片名获取图片txt地址 TEST_PHOTO
	protected void getPhotoUrl() {
		// Posts photo_name=TEST_PHOTO and expects a JSON body shaped like
		// {"photo":{"photo_url":...}}. On a parse error, photo_url keeps its previous value. It
		// does network I/O, so it is only called from the background thread in OnPaint.
		String url = Constants.HOST_URL + "/getPhotoUrl.php";		
		List<NameValuePair> paraLists = new ArrayList<NameValuePair>();
		paraLists.add(new BasicNameValuePair("photo_name", TEST_PHOTO));
		String ret = HttpClientHelper.getUserMessageAllDoPost(url, paraLists);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(ret);
			JSONObject photo = jsonObject.getJSONObject("photo");
			photo_url = photo.getString("photo_url");
			System.out.println("video_url===" + photo_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {

		// Releases the database that Init opened; the cursor came from it.
		dbUtil.close();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.forwardBtn:
			forward();
			break;
		case R.id.nextBtn:
			// The move runs on a worker thread after a 500 ms pause; next() hands the repaint back
			// to the UI thread through handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						next();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();

			break;
			// 提交答案
		case R.id.okBtn:
			// A written question is answered in et_jianda; otherwise tv holds the sorted letters
			// built by doClick, for example "AC".
			myAnswer = (et_jianda.getVisibility() == View.VISIBLE ? et_jianda.getText() : tv.getText()).toString().trim();
			// The slot is filled even when empty; in the non-card modes, next() then moves on.
			answer_array[curIndex] = myAnswer;
			
			// In card mode an empty answer keeps the user here with a toast. Otherwise the whole
			// array goes to the answer card, and this activity finishes.
			if (Option == Constants.OPTION_EXAM_CARD || Option == Constants.OPTION_TEST_CARD) {
				answer_array[curIndex] = myAnswer;

				// 跳转到答题卡
				if ("".equals(answer_array[curIndex])) {
					ShowToast("请选择答案");
				} else {
					intent = new Intent(this,
							ExcelToAnswerCardActivity.class);

					Bundle bundle = new Bundle();
					bundle.putStringArray("answer_array", answer_array);
					intent.putExtras(bundle);
					intent.putExtra("size", size);
					intent.putExtra("excel_name", excel_name);
					intent.putExtra("excel_url", excel_url);
					intent.putExtra("Option", Option);
					startActivity(intent);
					finish();
				}

			} else {
				// In the other modes OK just advances, or opens the answer card on the last
				// question.
				next();
			}
		
			break;
		// 本界面退回首页
		case R.id.titlebar_exam_backbtn:
			// Returns to practice selection in OPTION_EXAM mode, like the Back key in onKeyDown.
			intent = new Intent(this, ExcelToSelectPracticeActivity.class);
			intent.putExtra("excel_name", excel_name);
			intent.putExtra("excel_url", excel_url);
			intent.putExtra("option", Constants.OPTION_EXAM);
			startActivity(intent);
			finish();
			break;
		// 跳转到答题卡
		case R.id.titlebar_exam_submit:
			// Card mode: the answers collected so far go to the answer card and this screen
			// closes.
			if (Option == Constants.OPTION_EXAM_CARD || Option == Constants.OPTION_TEST_CARD) {
				intent = new Intent(this, ExcelToAnswerCardActivity.class);
					
					for (int i = 0; i < size; i++) {
						intent.putExtra(answer_array[i], answer_array);
					}

					Bundle bundle = new Bundle();
					bundle.putStringArray("answer_array", answer_array);
					intent.putExtras(bundle);
					intent.putExtra("size", size);
					intent.putExtra("excel_name", excel_name);
					intent.putExtra("excel_url", excel_url);
					intent.putExtra("Option", Option);
					startActivity(intent);
					finish();
			}
			// Exam and test modes store the written-answer box in the last slot, whatever curIndex
			// is, then open the answer card without finishing.
			if (Option == Constants.OPTION_EXAM || Option == Constants.OPTION_TEST) {
				myAnswer = et_jianda.getText().toString().trim();
				answer_array[size - 1] = myAnswer;
				
				intent = new Intent(this, ExcelToAnswerCardActivity.class);
				
				for (int i = 0; i < size - 1; i++) {

				}
				Bundle bundle = new Bundle();
				bundle.putStringArray("answer_array", answer_array);
				intent.putExtras(bundle);
				intent.putExtra("size", size);
				intent.putExtra("excel_name", excel_name);
				intent.putExtra("excel_url", excel_url);
				intent.putExtra("Option", Option);
				startActivity(intent);
			}
		
			break;
		}
	}

	// 退到上一页
	private void forward() {
		// Stops at the first question with a toast instead of going below index 0.
		if (curIndex == 0) {
			ShowToast("当前为第一题");
		} else {
			curIndex--;
			OnPaint();
		}
	}

	// 下一页
	private void next() {

		// On the last question, its answer (the text box of a written question, else the picked
		// letters) is stored in the last slot and the answer card opens. This activity then
		// finishes instead of moving past the end.
		if (curIndex == size - 1) {
			// The message sets curIndex to size-1 in toastHandler, which then shows the
			// last-question toast.
			Message message = new Message();
			Bundle bundle = new Bundle();
			
			bundle.putString("curIndex", String.valueOf(size - 1));
			
			message.setData(bundle);
			toastHandler.sendMessage(message);
			myAnswer = (et_jianda.getVisibility() == View.VISIBLE ? et_jianda.getText() : tv.getText()).toString().trim();
			answer_array[size - 1] = myAnswer;
			
			intent = new Intent(this, ExcelToAnswerCardActivity.class);
			
			// The same bundle carries both the curIndex string and the answers into the intent
			// extras.
			bundle.putStringArray("answer_array", answer_array);
			
			intent.putExtras(bundle);
			intent.putExtra("size", size);
			intent.putExtra("excel_name", excel_name);
			intent.putExtra("excel_url", excel_url);
			intent.putExtra("Option", Option);
			startActivity(intent);
			finish();
		} else {
			// Only indexes below size-1 reach here, so the increment stays within the cursor.
			curIndex++;
			handler.post(runnableUi);
		}
	}
	
	// 给选项加监听
	public void doClick(View v) {

		// OnPaint labels each box "A.", "B." and so on, so the first character is the option
		// letter. Unticking removes one matching letter from list.
		cb = (CheckBox) v;
		String str = cb.getText().toString();
		String del = str.substring(0, 1);
		boolean bl = cb.isChecked();
		if (bl) {
			list.add(del);
		} else {
			list.remove(del);
		}
		String liststr[] = new String[list.size()];
		int index = 0;
		for (String string : list) {
			liststr[index] = string;
			index++;
		}

		// Sorting makes the letters independent of click order; example: tick C then A, list is
		// [C, A], and tv shows "AC".
		Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);
		Arrays.sort(liststr, cmp);
		tv.setText("");
		for (int i = 0; i < liststr.length; i++) {
			tv.append(liststr[i]);
		}
	}

	public void doResult(int action) {
		switch (action) {
		case RIGHT:
			forward();
			break;
		case LEFT:
			next();
			break;
		}
	}
	

	// touch事件交给手势处理
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	// 手势监听
	public GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// 手势结束后触发该函数，根据e1，e2两点判断左右滑动
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// A positive x means the finger moved right, which goes to the previous question; a
			// zero x does nothing but still consumes the fling.
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();

			if (x > 0) {
				doResult(RIGHT);
			} else if (x < 0) {
				doResult(LEFT);
			}
			return true;
		}
	};

	public void ShowToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Posted by next() so the repaint runs on the UI thread even when next() runs on the worker
	 * thread started by the Next button.
	 */
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			OnPaint();
			count++;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is replaced by an explicit return to the practice selection screen with OPTION_EXAM,
		// instead of popping the task stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is handled here instead of popping the task stack: it opens practice selection
			// in OPTION_EXAM mode and finishes this screen.
			intent = new Intent();

			intent.putExtra("excel_url", excel_url);
			intent.putExtra("excel_name", excel_name);
			intent.putExtra("option", Constants.OPTION_EXAM);
			intent.setClass(this, ExcelToSelectPracticeActivity.class);
			startActivity(intent);

			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
