/*
 * Runs a quiz screen that shows one question at a time from a local question-bank cursor, takes
 * the answer from checkboxes or a text box, checks it against the stored answer and keeps a
 * per-row wrong-answer set that is saved to a private file. onCreate calls initViews (read extras,
 * open the database, load the saved wrong set, build the question order), then settingInit (read
 * preferences), then OnPaint (draw the current question). Buttons and horizontal flings move
 * curIndex through next and forward, which repaint. myWAset, problemTurn, curIndex and cursor are
 * shared by all of these, and settingInit depends on the preferences opened in initViews.
 */
package com.ralnetro.gcymobileclass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.HttpClientHelper;
import com.ralnetro.gcymobileclass.data.network.JSONParser;
import com.ralnetro.gcymobileclass.util.DBUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 这是答题界面
public class ExerciseActivity extends BaseActivity implements View.OnClickListener{

	private Intent intent; // 声明意图对象
	private Bitmap bitmap = null; // 图片位图
	String excel_url = "";
	String excel_name = "";

	private GestureDetector gestureDetector;// 屏幕滑动事件探测器

	// UI
	public final static int problemLimit = 100; // 单次练习以100题为限
	private ImageView iv;

	private Button addBtn, okBtn, forwardBtn, nextBtn;
	private CheckBox cb,check_A,check_B,check_C,check_D;
	private EditText et_jianda;
	private Button btn_back;
	private Button btn_answerParse;
	private TextView test_type,skill_type,answerTV,wrongParseTv,
	                 parseContentTv,titleTv,tv,tv_da,tv_title_bar;
	/**
	 * Letters of the currently checked options, in click order; doClick sorts a copy for display,
	 * and OnPaint clears it for each new question.
	 */
	private ArrayList<String> list = new ArrayList<String>();//题目的答案
	/**
	 * Static, so the shown or hidden state of the analysis panel is shared by every instance of
	 * this screen and is not reset by OnPaint.
	 */
	public static int flag=0;// 解析按钮的标志位  0为关闭 1为显示
	
	
	private Chronometer chronometer;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private String TEST_PHOTO=null;
	private String TEST_TYPE,TEST_TITLE,ANSWER=null;
	private String ANSWER_PARSE=null;//解析内容
	private String photo_url;//服务器上图片的路径
	private String SKILL_TYPE = null;
	private String OPTION_A=null,OPTION_B=null,OPTION_C=null,OPTION_D=null;
	private Handler handler;
	private Boolean canTurn = false;

	// 数据库相关
	DBUtil dbUtil;
	boolean auto2next, autoCheck, auto2addWAset; // 自动下一题,自动判分,自动加入错题库
	/**
	 * Indexed by question-bank row (0-based), not by position in the practice order; 1 marks the
	 * row as a wrong answer.
	 */
	int[] myWAset = new int[problemLimit];  // 记录错题的索引
	/**
	 * Maps a practice position (curIndex) to a cursor row; it starts as the identity and is
	 * shuffled only in OPTION_RDM mode.
	 */
	int[] problemTurn = new int[problemLimit];   // 乱序题目索引
    String myAnswer;// 学生答案

	int TESTTPYE, TESTBELONG, EXPR1;

	// 练习相关
	int curIndex; // 当前题目索引
	final int RIGHT = 0, LEFT = 1;// 向右滑动、向左滑动
	Cursor cursor; // 当前浏览内容的游标
	int labelProblemID; // 标记题目索引
	int Option; // 练习分类,添加练习顺序,其中OPTION_WRONGEXERCISE:错题库练习

	FileOutputStream fos;
	FileInputStream fis;
	int count = 0;

	AppContent appContent;
	public static final String label ="label";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exerciselayout);

		handler = new Handler();
		appContent = (AppContent) getApplication();
		appContent.addActivity(this);

		initViews();// 初始化控件
		settingInit();
		OnPaint();
	}
    
	/**
	 * 初始化控件
	 */
	private void initViews() {
		
		// The extras must hold excel_url, excel_name and option; startfrom is also read in
		// wrong-set mode.
		intent = getIntent();
		Bundle bundle = getIntent().getExtras();
		excel_url=bundle.getString("excel_url");
		excel_name=bundle.getString("excel_name");
		iv = (ImageView) findViewById(R.id.iv);		
		btn_answerParse=(Button) findViewById(R.id.btn_answer_parse);
		btn_answerParse.setOnClickListener(this);
		btn_back=(Button) findViewById(R.id.titlebar_backbtn);
		btn_back.setBackgroundResource(R.drawable.previous_back);//回退
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_title_bar=(TextView) findViewById(R.id.titlebar_textview);
		tv_title_bar.setText(excel_name);
		
		// 默认按照顺序出题
		Option = bundle.getInt("option"); // 练习模式:OPTION_RDM-乱序,OPTION_WRONGEXERCISE-错题库练习
	    
		// If opening the database or preferences fails, dbUtil or sharedPreferences may be
		// unusable, and later calls such as getAllData and settingInit depend on both.
		try {
			// 打开数据库
			dbUtil = new DBUtil(this);
			dbUtil.open();
			sharedPreferences = getSharedPreferences("SaveSetting", MODE_PRIVATE);
			editor = sharedPreferences.edit();
		} catch (Exception e) {
			// 数据库新建失败
		}
        
		titleTv = (TextView)findViewById(R.id.title_text);
		test_type = (TextView)findViewById(R.id.test_type);
		skill_type = (TextView)findViewById(R.id.skill_type);
		tv_da = (TextView)findViewById(R.id.tv_da);
		et_jianda = (EditText) findViewById(R.id.et_jianda);
		tv = (TextView)findViewById(R.id.tv);
		answerTV = (TextView)findViewById(R.id.prompt_text);   //答案显示	
		wrongParseTv=(TextView)findViewById(R.id.tv_parse);
		parseContentTv=(TextView)findViewById(R.id.tv_parse_content);
		check_A = (CheckBox)findViewById(R.id.check_A);
		check_B = (CheckBox)findViewById(R.id.check_B);
		check_C = (CheckBox)findViewById(R.id.check_C);
		check_D = (CheckBox)findViewById(R.id.check_D);

		// UI初始化
		forwardBtn = (Button) findViewById(R.id.forwardBtn);
		forwardBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		addBtn = (Button) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);

		// 滑动翻题
		gestureDetector = new GestureDetector(this, onGestureListener);

		// 题目乱序设置
		for (int i = 0; i < problemLimit; i++)
			problemTurn[i] = i;
		
		// 从文件读入错题库情况
		try {
			String Text = "";
			fis = openFileInput("My_WrongSet.txt");
			// The whole file is read into one buffer sized by available(). Each read replaces
			// Text, so only the last chunk read is kept; an empty file reads nothing.
			byte[] readBytes = new byte[fis.available()];// 不能大于int的最大值
			while (fis.read(readBytes) > 0)
				Text = new String(readBytes);
			fis.close();
			// 正式处理
			String[] tmp_waset = Text.split("#");
			if (tmp_waset[0].compareTo("") != 0) {
				for (int i = 0; i < tmp_waset.length; i++) {
					String tmpString = tmp_waset[i].substring(0,
							tmp_waset[i].indexOf('.'));
					myWAset[Integer.parseInt(tmpString) - 1] = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
              
		// Only the first problemLimit rows can be reached, because every bound below is
		// min(problemLimit, cursor.getCount()).
		cursor = dbUtil.getAllData();// 所有题目
		if (Option == Constants.OPTION_RDM) {// 乱序
			Random r = new Random();
			// With 30 rows, 30 random swaps shuffle slots 0..29, and slots 30..99 keep their
			// identity values.
			int rows = Math.min(problemLimit, cursor.getCount());
			for (int i = 0; i < rows; i++) {
				// Each step swaps two random slots among the bank's rows, possibly the same one,
				// so problemTurn stays a permutation of the rows 0..rows-1.
				int rt1 = r.nextInt(rows), rt2 = r.nextInt(rows);
				int t = problemTurn[rt1];
				problemTurn[rt1] = problemTurn[rt2];
				problemTurn[rt2] = t;
			}
		}

		curIndex = 0;
		// The starting position comes from the caller, and the add button becomes a remove button,
		// because in this mode addBtn unmarks the row instead of marking it.
		if (Option == Constants.OPTION_WRONGEXERCISE) {// 错题库练习
			curIndex = bundle.getInt("startfrom");
			addBtn.setText("移除错题库");
		}
		    Log.i("Count", cursor.getCount() + "");
		
    }

	/**
	 * 这个函数用于把错题集写到手机
	 */
	public void saveWaset() {
		// 要存储的错题
		String Text = "";
		try {
			// MODE_PRIVATE, so each save overwrites the previous file instead of appending.
			fos = openFileOutput("My_WrongSet.txt", MODE_PRIVATE);
			for (int i = 0; i < Math.min(problemLimit, cursor.getCount()); i++) {
				if (myWAset[i] == 1) {
					cursor.moveToPosition(i);
					Text += (i + 1)
							+ "."
							+ cursor.getString(cursor
									.getColumnIndex("Test_Title")) + "#";
				}
			}
			// When no row is marked, a single "#" is written instead of an empty string.
			if (Text.compareTo("") == 0)
				Text = "#";
			fos.write(Text.getBytes());
		} catch (Exception e) {
		} finally {
			// Closing happens in finally so the stream is released even when building the text or
			// writing it throws.
			if (fos != null)
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 刷新题目显示
	 * 
	 * @Event
	 */
	public void OnPaint() {
		// 从容器中提取出题目
		if (cursor.getCount() == 0) {
			Toast.makeText(this, "没有题目", Toast.LENGTH_LONG).show();
		} else {
			cursor.moveToPosition(problemTurn[curIndex]);
			list.clear(); // 清空ArrayList，防止学生选一个答案，换另一题答案的情况
			        check_A.setChecked(false);
			        check_B.setChecked(false);
			        check_C.setChecked(false);
			        check_D.setChecked(false);
			        tv.setText("");
            //选择题图片
			TEST_PHOTO = cursor.getString(cursor.getColumnIndex("Test_Photo"));			
			if (TEST_PHOTO==null || TEST_PHOTO.length()==0) {   //无图片时隐藏，否则从服务器获取图片
				iv.setVisibility(View.GONE);
				
			}else {
				// Fetching runs off the main thread, one fetch at a time, so getPhotoUrl finishes
				// setting photo_url before the image URL is built. The ImageView is only touched on
				// the UI thread, and only while the question still shows this photo.
				final String photo = TEST_PHOTO;
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap;
						synchronized (ExerciseActivity.this) {
						getPhotoUrl();
						   JSONParser jsonParser = new JSONParser();
		                   String url=Constants.HOST_URL+photo_url;
		                   System.out.println("访问本地网络图片的地址："+url);
		                   //把路径直接传进去了。然后里面封装了网络的访问的方法
		                   bitmap = jsonParser.getImageBitmap(url);
						}
		                   runOnUiThread(new Runnable() {
		                       @Override
		                        public void run() {
		                            if (!photo.equals(TEST_PHOTO)) {
		                            	return; // 已换到别的题目
		                            }
		                            if (bitmap != null) {
		                            	   iv.setImageBitmap(bitmap);
		                            	   iv.setVisibility(View.VISIBLE);
		                              } else {
                                // 图片获取失败
                                Toast.makeText(getApplicationContext(),
                                        "图片获取失败", Toast.LENGTH_SHORT).show();
                            }
                            }
                       });
                    }
				}).start();
			}
			TEST_TYPE = cursor.getString(cursor.getColumnIndex("Test_Type"));			
			TEST_TITLE = cursor.getString(cursor.getColumnIndex("Test_Title"));
	        ANSWER = cursor.getString(cursor.getColumnIndex("Answer"));
	        ANSWER_PARSE=cursor.getString(cursor.getColumnIndex("AnswerParse"));
			
		    test_type.setText(TEST_TYPE);
		    // The number shown is the bank row + 1, not the practice position, so it matches the
		    // numbers stored in the wrong-set file.
		    titleTv.setText((problemTurn[curIndex]+1)+"."+TEST_TITLE);
		    titleTv.setTextSize(18);
		    
		    SKILL_TYPE = cursor.getString(cursor.getColumnIndex("Skill_Type"));
		    skill_type.setText("("+SKILL_TYPE+")");
		    skill_type.setTextSize(18);
		    skill_type.setVisibility(View.VISIBLE);
		    
		    tv_da.setVisibility(View.GONE);
		    et_jianda.setVisibility(View.GONE);
		    
		    answerTV.setVisibility(View.GONE);
		    answerTV.setText("");
		    
		    wrongParseTv.setVisibility(View.GONE);
		    parseContentTv.setVisibility(View.GONE);
		    
		    //选择题和判断题的选项设置
		    OPTION_A = cursor.getString(cursor.getColumnIndex("Option_A"));
		    OPTION_B = cursor.getString(cursor.getColumnIndex("Option_B"));
			OPTION_C = cursor.getString(cursor.getColumnIndex("Option_C"));
			OPTION_D = cursor.getString(cursor.getColumnIndex("Option_D"));			
			
	      int emptyA= OPTION_A.compareTo("")==0?1:0;
		  int emptyB= OPTION_B.compareTo("")==0?1:0;
		  int emptyC= OPTION_C.compareTo("")==0?1:0;
		  int emptyD= OPTION_D.compareTo("")==0?1:0;
		  // All four options are empty, so this is a written-answer question: the checkboxes are
		  // hidden and the text box is shown.
		  if((emptyA&emptyB&emptyC&emptyD)!=0){
		  check_A.setText(""+OPTION_A);//简答题选项
		  check_B.setText(""+OPTION_B);
		  check_C.setText(""+OPTION_C);
		  check_D.setText(""+OPTION_D);
		  check_A.setVisibility(View.GONE);
		  check_B.setVisibility(View.GONE);
		  check_C.setVisibility(View.GONE);
		  check_D.setVisibility(View.GONE);
		  
		  tv_da.setVisibility(View.VISIBLE);
		  et_jianda.setVisibility(View.VISIBLE);
		
		  } else if (( emptyB&emptyD)!=0) {
			  check_A.setText("A."+OPTION_A);//判断题选项
			  check_C.setText("C."+OPTION_C);
			  check_A.setVisibility(View.VISIBLE);
			  check_C.setVisibility(View.VISIBLE);
			  check_B.setVisibility(View.GONE);
			  check_D.setVisibility(View.GONE);
		   
		  }else if (((1-emptyA)&emptyD)!=0) {
			  check_A.setText("A."+OPTION_A); //A不为空而D为空时，只显示ABC，隐藏D
			  check_B.setText("B."+OPTION_B);
			  check_C.setText("C."+OPTION_C);
			  check_D.setText(""+OPTION_D);
			  
			  check_A.setVisibility(View.VISIBLE);
			  check_B.setVisibility(View.VISIBLE);
			  check_C.setVisibility(View.VISIBLE);
			  check_D.setVisibility(View.GONE);
			  
		  }else {   //选择题信息
		  check_A.setText("A."+OPTION_A);
		  check_B.setText("B."+OPTION_B);
		  check_C.setText("C."+OPTION_C);
		  check_D.setText("D."+OPTION_D);	
		  
		  check_A.setVisibility(View.VISIBLE);
		  check_B.setVisibility(View.VISIBLE);
		  check_C.setVisibility(View.VISIBLE);
		  check_D.setVisibility(View.VISIBLE);
	     	}
		}
	}

 
	//联网获取图片的 url
	public void getPhotoUrl(){
	   String url = Constants.HOST_URL + "/getPhotoUrl.php"; 
	   List<NameValuePair> list = new ArrayList<NameValuePair>();
	   list.add(new BasicNameValuePair("photo_name", TEST_PHOTO));
	   String result = HttpClientHelper.getUserMessageAllDoPost(url, list);
	   try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsonOb=jsonObject.getJSONObject("photo");
			photo_url= jsonOb.getString("photo_url");
			System.out.println("video_url==="+photo_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击事件处理方法
	 * 
	 * @Event
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addBtn: // 加入错题库，错题库模式下移出错题库
			// In wrong-set mode, removing a row saves the file at once and closes the screen. In
			// other modes the mark stays in memory until saveWaset runs from onDestroy.
			if (Option == Constants.OPTION_WRONGEXERCISE) {
				myWAset[problemTurn[curIndex]] = 0;
				// 移除错题后显示移除错题库信息
				saveWaset();
				ShowToast("移出错题库");
				finish();
			} 
			else {
				myWAset[problemTurn[curIndex]] = 1;
				ShowToast("加入错题库");
			}
			break;
		case R.id.btn_answer_parse://解析
			// The analysis text is reread from the cursor, which OnPaint left on the current
			// question's row.
			ANSWER_PARSE = cursor.getString(cursor.getColumnIndex("AnswerParse"));
			if (flag==0) {
				if (parseContentTv==null&&parseContentTv.length()==0) {
					break;
				}
				wrongParseTv.setVisibility(View.VISIBLE);
				parseContentTv.setText(ANSWER_PARSE);
				parseContentTv.setVisibility(View.VISIBLE);
				flag=1;
			}else
			{
				wrongParseTv.setVisibility(View.GONE);
				parseContentTv.setVisibility(View.GONE);
				flag=0;
			}
			break;
		case R.id.forwardBtn: // 上一题
			forward();
			break;
		case R.id.okBtn: // 提交判断答案
			// A written question is answered in et_jianda; otherwise tv holds the checked letters in
			// sorted order (see doClick). Checking C then A gives "AC", which must equal ANSWER exactly.
			myAnswer = (et_jianda.getVisibility() == View.VISIBLE ? et_jianda.getText() : tv.getText()).toString().trim();
			System.out.println("学生答案为：："+myAnswer);
			// The match must be exact after trimming the student's answer, so a written answer has
			// to equal the stored Answer character for character.
			if (myAnswer.compareTo(ANSWER)==0) {
				answerTV.setText(R.string.prompt_right);//显示回答正确
				answerTV.setVisibility(View.VISIBLE);
				answerTV.setTextColor(Color.BLACK);
				// Only a correct answer can advance automatically. In wrong-set mode the row is
				// unmarked and saved first, so next() no longer stops on it.
				if (auto2next) { // 自动跳转到下一题
					if (Option == Constants.OPTION_WRONGEXERCISE) { // 错题库模式下移出题库
						myWAset[problemTurn[curIndex]] = 0;
						saveWaset();
						ShowToast("移出错题库");
					}
					nextBtn.performClick();// nextBtn.performClick()的意思是通过代码的方式强制执行这个点击的动作
				}
			} else {
				answerTV.setText(R.string.prompt_wrong);
				// 与正确答案
				answerTV.setText(answerTV.getText().toString() + ANSWER);
				answerTV.setVisibility(View.VISIBLE);
				answerTV.setTextColor(Color.RED);
				
				if (ANSWER_PARSE!=null&&ANSWER_PARSE.length()!=0) { //如果解析内容不为空正常显示，否则为空
					wrongParseTv.setVisibility(View.VISIBLE);
					parseContentTv.setText(ANSWER_PARSE);
					parseContentTv.setVisibility(View.VISIBLE);
				}else
				{
					wrongParseTv.setVisibility(View.GONE);
					parseContentTv.setVisibility(View.GONE);
				}
				// Clicking addBtn in code reuses its marking and toast. The mode check stops this
				// path from running the wrong-set removal branch, which would finish the screen.
				if (Option != Constants.OPTION_WRONGEXERCISE && auto2addWAset){ // 错题库模式下不再加入错题库
					addBtn.performClick();
				    }
			    }
	        break;
		case R.id.nextBtn: // 下一题
			// The worker sleeps one second, so the right or wrong prompt stays visible before
			// next() runs back on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);//等待1秒后在主线程执行next()方法
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								next();
							}
						});
					} catch (Exception e) {

					}
				}
			}).start();
			break;
		case R.id.titlebar_backbtn: // 标题，上一页
			intent = new Intent(ExerciseActivity.this,
					SelectPracticeActivity.class);
			intent.putExtra("excel_name", excel_name);
			intent.putExtra("excel_url", excel_url);
			// Returns to the selection screen with OPTION_PRACTICE and the same workbook extras.
			intent.putExtra("option", Constants.OPTION_PRACTICE);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 下一个题目
	 * 
	 * @Method call from onClick,onFling
	 */
	private void next() {
		// Positions run from 0 to the bank's last row, and to problemLimit-1 at most.
		if (curIndex >= Math.min(problemLimit, cursor.getCount()) - 1) {
			ShowToast("当前为最后一题");
		} else {
			if (Option == Constants.OPTION_WRONGEXERCISE) {
				// In wrong-set mode this scans forward for the next marked index among the bank's
				// rows. If none is found, curIndex is left unchanged.
				for (int i = curIndex + 1; i < Math.min(problemLimit, cursor.getCount()); i++) {
					if (myWAset[i] == 1) {
						curIndex = i;
						handler.post(runnableUi);//在主线程刷新界面
						return;
					}
				}
				ShowToast("当前为最后一题");
			} else {
				curIndex++;
				handler.post(runnableUi);//在主线程刷新界面
			}
		}
	}
	
	/**
	 * 
	 * runnableUi执行的就是OnPaint()方法，刷新题目显示
	 * @Method call from next()
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// 更新界面
			OnPaint();
		}
	};

	/**
	 * 上一个题目
	 * 
	 * @Method call from onClick,onFling
	 */
	private void forward() {
		if (curIndex == 0){
			ShowToast("当前为第一题");
		} else {
			if (Option == Constants.OPTION_WRONGEXERCISE) {
				for (int i = curIndex - 1; i >= 0; i--) {
					if (myWAset[i] == 1) {
						curIndex = i;
						OnPaint();
						return;
					}
				}
				ShowToast("当前为第一题");
			} else {
				curIndex--;
				OnPaint();
			}
		}
	}


	/**
	 * 获取配置用于自动加入错题库等
	 * 
	 * @Method call from onCreate,onRestart
	 */
	private void settingInit() {
		autoCheck = sharedPreferences.getBoolean("config_auto2check", false);
		labelProblemID = sharedPreferences.getInt(label, 1);
		auto2next = sharedPreferences.getBoolean("config_auto2next", true);

		auto2addWAset = sharedPreferences.getBoolean("config_auto2adderror",
				true);
	}

	/**
	 * 退出练习时需要写入错题库
	 */
	protected void onDestroy() {
		// saveWaset reads titles through the cursor, so it runs before the database helper is
		// closed.
		saveWaset();
		dbUtil.close();
		super.onDestroy();
	}

	protected void onRestart() {
		// Rereads the settings so that changes made while this screen was stopped apply on return.
		settingInit();// 重新获取配置信息
		super.onRestart();
	}

	/**
	 * 触摸事件交给手势探测器处理
	 * 
	 * @param e
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return gestureDetector.onTouchEvent(e);
	}

	/**
	 * 手势感应,只允许滑动到下一题和上一题
	 */
	public GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// 左右移动
			if (x > 0)
				doResult(RIGHT);// 返回上一题
			else if (x < 0)
				doResult(LEFT);// 前进到下一题
			return true;
		}

		/**
		 * 左右滑动，获取下一个题目或者显示上一个题目
		 * 
		 * @param option
		 */
		public void doResult(int option) {
			switch (option) {
			case RIGHT:// 显示上一题
				forward();
				break;
			case LEFT:// 进入下一题目
				list.clear();
				next();
				break;
			}
		}
	};


	/**
	 * 当checkbox有变化的时候，都动态拼接一个字符串TextView控件里面
	 * 
	 * @param v
	 */
	public void doClick(View v) {
	
		cb = (CheckBox) v;//被点击的选项
		String option = cb.getText().toString().substring(0, 1);//有可能结果是ABCD四个选项中的一个
		if (cb.isChecked()) {
			list.add(option);
		} else {
			list.remove(option);
		}
		// 把list集合赋值给String数组
		int j = 0;
		String[] str = new String[list.size()];
		for (String tmp:list) {
			str[j] = tmp;
			j++;
		}
		//得到一个中文排序器
		Comparator comp = Collator.getInstance(Locale.CHINA);
		// 使用中文排序器给String数组排序
		Arrays.sort(str, comp);		
		tv.setText("");
		for (int i = 0; i < str.length; i++) {
			tv.append(str[i]);
		}
	}


	/**
	 * 显示提示信息
	 * 
	 * @param str
	 * @Method call from onClick
	 */
	private void ShowToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 监听返回键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the title-bar back button, this passes no "option" extra to
		// SelectPracticeActivity, and it consumes the key so the default back handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent();
			intent.putExtra("excel_url", excel_url);
			intent.putExtra("excel_name", excel_name);
			intent.setClass(this, SelectPracticeActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
