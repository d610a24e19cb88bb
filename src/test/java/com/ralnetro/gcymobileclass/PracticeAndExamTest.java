/*
 * Covers question banks, practice modes, the wrong-answer set and the exam flow. A bank is
 * imported by launching SelectPracticeActivity, or ExcelToSelectPracticeActivity for exams, with a
 * url on the test host. rowsStored then polls the DBUtil table until it holds the expected row
 * count, which every later step depends on. ExerciseActivity's option extra picks the mode used
 * here: 1 in order, 2 random, 4 wrong set. The wrong set is the private file My_WrongSet.txt,
 * holding question titles each followed by '#'. The Before hook saves a signed-in student, whose
 * number later keys score submission and lookup.
 */
package com.ralnetro.gcymobileclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.HttpClientHelper;
import com.ralnetro.gcymobileclass.util.DBUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PracticeAndExamTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Base URL of the test server; bank urls are built as host + "/banks/" + file name.
	 */
	private final String host = System.getProperty("gcy.host.url");

	@Before
	public void signedIn() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		app.getSharedPreferences("sharePreferences", Context.MODE_PRIVATE).edit().putString("no", "20160002")
				.putString("name", "李四").putString("channel_id", "1").commit();
	}

	/**
	 * Opens and closes its own DBUtil on each poll, so it reads rows the activity wrote on another
	 * thread. It returns null until the count equals expected exactly, so a table holding more
	 * rows than expected never matches.
	 */
	private int rowsStored(final int expected) throws Exception {
		return TestSupport.waitFor(new Callable<Integer>() {
			@Override
			public Integer call() {
				DBUtil db = new DBUtil(app);
				db.open();
				Cursor cursor = db.getAllData();
				int count = cursor.getCount();
				cursor.close();
				db.close();
				return count == expected ? count : null;
			}
		});
	}

	private static ListView listed(Activity activity, int rows) throws Exception {
		// Passes the list with id lv and the expected row count to TestSupport.rows.
		return TestSupport.rows((ListView) activity.findViewById(R.id.lv), rows);
	}

	/** Opens a practice bank the way the practice list does, and waits for its questions. */
	private void importPractice(String file, int questions) throws Exception {
		// Passes the file name as excel_name together with option 6, and the full bank url.
		Intent intent = new Intent(app, SelectPracticeActivity.class).putExtra("excel_name", file)
				.putExtra("option", 6).putExtra("excel_url", host + "/banks/" + file);
		Robolectric.buildActivity(SelectPracticeActivity.class, intent).setup();
		rowsStored(questions);
	}

	/** Taps a button of the practice menu of practice1.xls and returns what it starts. */
	private Intent fromPracticeMenu(int button) throws Exception {
		return fromPracticeMenu("practice1.xls", button);
	}

	private Intent fromPracticeMenu(String file, int button) throws Exception {
		// Unlike importPractice it sets no option extra and fixes the bank name; the tapped button
		// id decides which activity is started and returned.
		Intent intent = new Intent(app, SelectPracticeActivity.class).putExtra("excel_name", "电工练习题")
				.putExtra("excel_url", host + "/banks/" + file);
		Robolectric.buildActivity(SelectPracticeActivity.class, intent).setup().get().findViewById(button).performClick();
		return TestSupport.nextStarted();
	}

	/** Answers A and waits for the exam to show the question that starts with the prefix. */
	private static void answerA(final Activity exam, final String prefix) throws Exception {
		exam.findViewById(R.id.check_A).performClick();
		// Checking A alone and pressing OK submits a single-letter answer.
		exam.findViewById(R.id.okBtn).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(exam, R.id.title_text).startsWith(prefix);
			}
		});
	}

	private static Intent practice(int option) {
		// The empty excel_url means the activity runs on rows already imported into the table.
		return new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class).putExtra("option", option)
				.putExtra("excel_name", "电工练习题").putExtra("excel_url", "");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void swipeToNext(ExerciseActivity activity) {
		swipe(activity.onGestureListener, -200);
	}

	/** Flings the question by dx: a negative dx goes to the next one, a positive one back. */
	private static void swipe(android.view.GestureDetector.OnGestureListener listener, float dx) {
		// Both events share one timestamp and a y of 100; the fling runs from x 300 to 300 + dx,
		// so -200 ends at 100 (next question) and 200 ends at 500 (previous one).
		long now = SystemClock.uptimeMillis();
		listener.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300 + dx, 100, 0), -1000, 0);
		// Runs the work posted by the fling, so the new question is on screen before the caller
		// asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void writeWrongSet(String text) throws Exception {
		// Mode 0 is MODE_PRIVATE, which replaces any earlier content of the file.
		java.io.FileOutputStream out = app.openFileOutput("My_WrongSet.txt", 0);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String wrongSet(Context context) throws Exception {
		FileInputStream in = context.openFileInput("My_WrongSet.txt");
		// available() sizes the buffer to the whole small local file, which is read in one call.
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		in.close();
		return new String(bytes, "UTF-8");
	}

	@Test
	public void banksFromBothListsLandInTestSubject() throws Exception {
		Activity txts = Robolectric.buildActivity(TxtListActivity.class).setup().get();
		// The text list has one bank; picking it must pass that bank's url and name on to
		// SelectPracticeActivity.
		ListView list = listed(txts, 1);
		list.performItemClick(null, 0, 0);
		Intent picked = TestSupport.nextStarted();
		assertEquals(host + "/banks/safety.xls", picked.getStringExtra("excel_url"));
		assertEquals("安全用电题库", picked.getStringExtra("excel_name"));
		Robolectric.buildActivity(SelectPracticeActivity.class, picked).setup();
		// The first bank stores 2 rows; the second import brings the total to 4, so an import
		// appends rather than replaces.
		rowsStored(2);

		Activity practices = Robolectric.buildActivity(ExcelPracticeActivity.class).setup().get();
		listed(practices, 1).performItemClick(null, 0, 0);
		Intent bank = TestSupport.nextStarted();
		assertEquals(SelectPracticeActivity.class.getName(), bank.getComponent().getClassName());
		Robolectric.buildActivity(SelectPracticeActivity.class, bank).setup();
		rowsStored(4);
		DBUtil db = new DBUtil(app);
		db.open();
		Cursor cursor = db.getAllData();
		// Row 2 is the first row of the second bank: a question with an empty option D and the
		// two-letter answer "AB".
		cursor.moveToPosition(2);
		assertEquals("下列属于导体的是", cursor.getString(cursor.getColumnIndex(DBUtil.TEST_TITLE)));
		assertEquals("", cursor.getString(cursor.getColumnIndex(DBUtil.OPTION_D)));
		assertEquals("AB", cursor.getString(cursor.getColumnIndex(DBUtil.ANSWER)));
		db.close();
	}

	@Test
	public void orderPracticeChecksAnswersAndKeepsTheWrongSet() throws Exception {
		importPractice("practice1.xls", 4);
		ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class, practice(1)).setup();
		final ExerciseActivity activity = controller.get();
		assertEquals("1.电流的单位是", text(activity, R.id.title_text));
		assertEquals("D.瓦特", text(activity, R.id.check_D));
		assertEquals(View.GONE, activity.findViewById(R.id.rl_exam_titile).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_parse).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.iv).getVisibility());

		activity.findViewById(R.id.check_A).performClick();
		activity.findViewById(R.id.okBtn).performClick();
		// A right answer shows the prompt and then moves on to question 2 by itself, so the test
		// polls for the new title.
		assertEquals("回答正确", text(activity, R.id.prompt_text));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(activity, R.id.title_text).startsWith("2.");
			}
		});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.check_C).getVisibility());
		// Question 2 shows C but hides B, so the visible options follow the kind of the row.
		assertEquals(View.GONE, activity.findViewById(R.id.check_B).getVisibility());

		activity.findViewById(R.id.check_C).performClick();
		activity.findViewById(R.id.okBtn).performClick();
		// The wrong-answer prompt ends with the right letter, the explanation appears, and the
		// question joins the wrong set with a toast.
		assertEquals("回答错误A", text(activity, R.id.prompt_text));
		assertEquals("串联只有一条通路", text(activity, R.id.tv_parse_content));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_parse).getVisibility());
		assertEquals("加入错题库", ShadowToast.getTextOfLatestToast());

		swipeToNext(activity);
		// Question 3 hides option D; question 4 is a text question with the input field and no
		// choice boxes.
		assertEquals(View.GONE, activity.findViewById(R.id.check_D).getVisibility());
		swipeToNext(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.et_jianda).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.check_A).getVisibility());
		((EditText) activity.findViewById(R.id.et_jianda)).setText("I=U/R");
		activity.findViewById(R.id.okBtn).performClick();
		assertEquals("回答正确", text(activity, R.id.prompt_text));
		swipeToNext(activity);
		assertTrue(ShadowToast.showedToast("当前为最后一题"));

		controller.pause().stop().destroy();
		// Practice mode never tries to load a picture, so the picture-failure toast must never
		// appear.
		assertTrue(!ShadowToast.showedToast("图片获取失败"));
		// After destroy the file holds only question 2: the wrongly answered title followed by
		// '#'.
		assertEquals("2.串联电路中电流处处相等#", wrongSet(app));
	}

	@Test
	public void randomPracticeVisitsOnlyTheBanksRows() throws Exception {
		importPractice("practice1.xls", 4);
		ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, practice(2)).setup().get();
		java.util.Set<String> seen = new java.util.HashSet<String>();
		seen.add(text(activity, R.id.title_text));
		for (int i = 0; i < 3; i++) {
			swipeToNext(activity);
			seen.add(text(activity, R.id.title_text));
		}
		// With 4 rows, four distinct titles in four views plus the end toast mean random order
		// visits each row once with no repeats.
		assertEquals(4, seen.size());
		swipeToNext(activity);
		assertTrue(ShadowToast.showedToast("当前为最后一题"));
	}

	@Test
	public void wrongSetPracticeShowsEachKindAndStaysInTheBank() throws Exception {
		importPractice("practice1.xls", 4);
		writeWrongSet("");
		// An empty wrong set does not affect order practice, and the wrong-set screen shows its
		// empty text.
		assertEquals("1.电流的单位是", text(Robolectric.buildActivity(ExerciseActivity.class, practice(1)).setup().get(), R.id.title_text));
		Intent intent = new Intent(app, MyErrorActivity.class).putExtra("excel_name", "电工练习题").putExtra("excel_url", "");
		assertEquals("无错题记录", text(Robolectric.buildActivity(MyErrorActivity.class, intent).setup().get(), R.id.myerror_tv));

		writeWrongSet("2.串联电路中电流处处相等#4.简述欧姆定律#");
		// With marks on 2 and 4 and startfrom 3, the set opens on the text question 4, and swiping
		// back lands on 2 because unmarked question 3 is skipped.
		ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, practice(4).putExtra("startfrom", 3)).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.et_jianda).getVisibility());
		swipe(activity.onGestureListener, 200);
		assertEquals("2.串联电路中电流处处相等", text(activity, R.id.title_text));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.check_A).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.check_C).getVisibility());

		// a mark from a longer bank: the set still ends at this bank's rows, and keeps its own marks
		writeWrongSet("2.串联电路中电流处处相等#9.别的题库的题#");
		ActivityController<ExerciseActivity> controller = Robolectric.buildActivity(ExerciseActivity.class,
				practice(4).putExtra("startfrom", 1)).setup();
		// From question 2 the next mark, 9, lies beyond this bank's 4 rows, so a forward swipe
		// gives the end toast and stays put.
		swipeToNext(controller.get());
		assertTrue(ShadowToast.showedToast("当前为最后一题"));
		assertEquals("2.串联电路中电流处处相等", text(controller.get(), R.id.title_text));
		controller.pause().stop().destroy();
		// The out-of-bank mark is gone from the file written back on destroy.
		assertEquals("2.串联电路中电流处处相等#", wrongSet(app));
	}

	@Test
	public void wrongSetListsOpensAndClears() throws Exception {
		importPractice("practice1.xls", 4);
		writeWrongSet("3.下列属于导体的是#");
		Intent intent = new Intent(app, MyErrorActivity.class).putExtra("excel_name", "电工练习题").putExtra("excel_url", "");
		MyErrorActivity errors = Robolectric.buildActivity(MyErrorActivity.class, intent).setup().get();
		ListView list = (ListView) errors.findViewById(R.id.myerror_list);
		// List entries are the titles without the '#' separator, and the counter shows one entry.
		assertEquals("3.下列属于导体的是", list.getAdapter().getItem(0));
		assertEquals("当前错题库数量为：1", text(errors, R.id.myerror_tv));

		list.performItemClick(null, 0, 0);
		Intent redo = TestSupport.nextStarted();
		// Tapping an entry reopens it in wrong-set mode (option 4) on that question, with the add
		// button now labelled for removal.
		assertEquals(4, redo.getIntExtra("option", 0));
		ExerciseActivity practice = Robolectric.buildActivity(ExerciseActivity.class, redo).setup().get();
		assertEquals("3.下列属于导体的是", text(practice, R.id.title_text));
		assertEquals("移除错题库", text(practice, R.id.addBtn));

		errors.findViewById(R.id.clear_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("无错题记录", text(errors, R.id.myerror_tv));
	}

	@Test
	public void practiceFollowsTheSavedSettings() throws Exception {
		importPractice("practice1.xls", 4);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, fromPracticeMenu(R.id.btn_setting)).setup().get();
		// The settings screen reached from the practice menu has auto-add-to-wrong-set checked by
		// default.
		assertTrue(((CheckBox) settings.findViewById(R.id.chk_auto2addError)).isChecked());
		((CheckBox) settings.findViewById(R.id.chk_auto2addError)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.chk_auto2check)).setChecked(true);
		settings.findViewById(R.id.btn_savesetting).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// A fresh screen with no extras must show the saved values, including auto-next still on
		// after the first save.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CheckBox) settings.findViewById(R.id.chk_auto2check)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.chk_auto2next)).isChecked());
		assertTrue(!((CheckBox) settings.findViewById(R.id.chk_auto2addError)).isChecked());
		((CheckBox) settings.findViewById(R.id.chk_auto2next)).setChecked(false);
		settings.findViewById(R.id.btn_savesetting).performClick();
		// getBoolean defaults to true here, so reading false proves both keys were written as
		// false.
		assertTrue(!app.getSharedPreferences("SaveSetting", Context.MODE_PRIVATE).getBoolean("config_auto2next", true));
		assertTrue(!app.getSharedPreferences("SaveSetting", Context.MODE_PRIVATE).getBoolean("config_auto2adderror", true));

		ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, practice(1)).setup().get();
		// With auto-add off, a wrong B gives no wrong-set toast.
		activity.findViewById(R.id.check_B).performClick();
		activity.findViewById(R.id.okBtn).performClick();
		assertTrue(!ShadowToast.showedToast("加入错题库"));
		// Clicking B again unchecks it, so the second submission is A alone.
		activity.findViewById(R.id.check_B).performClick();
		activity.findViewById(R.id.check_A).performClick();
		activity.findViewById(R.id.okBtn).performClick();
		// Waits past any delayed move and runs queued work; with auto-next off, the right answer
		// must leave question 1 on screen.
		Thread.sleep(1300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("1.电流的单位是", text(activity, R.id.title_text));
	}

	@Test
	public void examIsAnsweredCardedSubmittedAndScored() throws Exception {
		Activity exams = Robolectric.buildActivity(ExcelExamActivity.class).setup().get();
		listed(exams, 1).performItemClick(null, 0, 0);
		Intent bank = TestSupport.nextStarted();
		Activity select = Robolectric.buildActivity(ExcelToSelectPracticeActivity.class, bank).setup().get();
		// The exam bank stores 3 rows before the test button is used.
		rowsStored(3);
		select.findViewById(R.id.btn_test).performClick();
		Intent examIntent = TestSupport.nextStarted();
		assertEquals(ExcelToExamActivity.class.getName(), examIntent.getComponent().getClassName());

		final Activity exam = Robolectric.buildActivity(ExcelToExamActivity.class, examIntent).setup().get();
		assertEquals("1.电压的单位是", text(exam, R.id.title_text));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.rl_exam_titile).getVisibility());
		assertEquals(View.GONE, exam.findViewById(R.id.tv_parse).getVisibility());
		// Question 1 has a picture that arrives later, so the test polls until the image view is
		// visible.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return exam.findViewById(R.id.iv).getVisibility() == View.VISIBLE;
			}
		});
		answerA(exam, "2.");
		assertEquals(View.GONE, exam.findViewById(R.id.iv).getVisibility());
		// back to the photo and on again before it arrives: it does not show on question 2
		swipe(((ExcelToExamActivity) exam).onGestureListener, 200);
		swipe(((ExcelToExamActivity) exam).onGestureListener, -200);
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A late picture load for question 1 must not show on question 2 after the quick back and
		// forward swipe and a one-second wait.
		assertEquals(View.GONE, exam.findViewById(R.id.iv).getVisibility());
		// The next button moves on to question 3 without answering question 2.
		exam.findViewById(R.id.nextBtn).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(exam, R.id.title_text).startsWith("3.");
			}
		});
		((EditText) exam.findViewById(R.id.et_jianda)).setText("不湿手触电器");
		// On the last question, the next button opens the answer card instead of another question.
		exam.findViewById(R.id.nextBtn).performClick();
		Intent cardIntent = TestSupport.nextStarted();
		assertEquals(ExcelToAnswerCardActivity.class.getName(), cardIntent.getComponent().getClassName());

		Activity card = Robolectric.buildActivity(ExcelToAnswerCardActivity.class, cardIntent).setup().get();
		TableRow row = (TableRow) ((TableLayout) card.findViewById(R.id.table_layout)).getChildAt(0);
		assertEquals(3, row.getChildCount());
		int answered = ((ColorDrawable) row.getChildAt(0).getBackground()).getColor();
		// Cells 0 and 2 share the answered colour; cell 1 differs because question 2 was skipped.
		assertNotEquals(answered, ((ColorDrawable) row.getChildAt(1).getBackground()).getColor());
		assertEquals(answered, ((ColorDrawable) row.getChildAt(2).getBackground()).getColor());

		// Tapping a card cell reopens the exam on that question, here question 2.
		row.getChildAt(1).performClick();
		Intent back = TestSupport.nextStarted();
		Activity again = Robolectric.buildActivity(ExcelToExamActivity.class, back).setup().get();
		assertEquals("2.并联电路电压处处相等", text(again, R.id.title_text));
		card = Robolectric.buildActivity(ExcelToAnswerCardActivity.class, cardIntent).setup().get();
		((TableRow) ((TableLayout) card.findViewById(R.id.table_layout)).getChildAt(0)).getChildAt(2).performClick();
		again = Robolectric.buildActivity(ExcelToExamActivity.class, TestSupport.nextStarted()).setup().get();
		((EditText) again.findViewById(R.id.et_jianda)).setText("用电前检查绝缘");
		again.findViewById(R.id.okBtn).performClick();
		// OK on the last question starts the card again, with the changed text at index 2 of
		// answer_array.
		assertEquals("用电前检查绝缘", TestSupport.nextStarted().getStringArrayExtra("answer_array")[2]);

		card = Robolectric.buildActivity(ExcelToAnswerCardActivity.class, cardIntent).setup().get();
		card.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Submitting scores only the choice questions; with one right choice the expected
				// score is 10.
				return "交卷成功，选择题得分：10".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		ExpandableListViewActivity home = Robolectric.buildActivity(ExpandableListViewActivity.class).setup().get();
		home.findViewById(R.id.btn_cjcx).performClick();
		AlertDialog scores = TestSupport.shownDialog();
		// The score query on the home screen lists the submitted theory score for the signed-in
		// student first.
		assertEquals("理论成绩：10", scores.getListView().getAdapter().getItem(0));
	}

	@Test
	public void mockTestCardCountsRightChoicesAndSendsNothing() throws Exception {
		// Posts a theory score of 7 for this student directly, so finding 7 later shows the mock
		// test submitted nothing.
		HttpClientHelper.getUserMessageAllDoPost(Constants.SUBMIT_ANSWER_URL, Arrays.<NameValuePair>asList(
				new BasicNameValuePair("no", "20160002"), new BasicNameValuePair("degree_theory", "7")));
		importPractice("practice1.xls", 4);
		// btn_test of the practice menu starts the mock exam over the 4 imported rows.
		Intent mock = fromPracticeMenu(R.id.btn_test);
		assertEquals(ExcelToExamActivity.class.getName(), mock.getComponent().getClassName());
		Activity exam = Robolectric.buildActivity(ExcelToExamActivity.class, mock).setup().get();
		answerA(exam, "2.");
		exam.findViewById(R.id.titlebar_exam_submit).performClick();
		Activity card = Robolectric.buildActivity(ExcelToAnswerCardActivity.class, TestSupport.nextStarted()).setup().get();
		((TableRow) ((TableLayout) card.findViewById(R.id.table_layout)).getChildAt(0)).getChildAt(1).performClick();
		Activity again = Robolectric.buildActivity(ExcelToExamActivity.class, TestSupport.nextStarted()).setup().get();
		again.findViewById(R.id.check_C).performClick();
		again.findViewById(R.id.okBtn).performClick();
		card = Robolectric.buildActivity(ExcelToAnswerCardActivity.class, TestSupport.nextStarted()).setup().get();
		card.findViewById(R.id.submit).performClick();
		// Question 1 (A) is right and question 2 (C) is wrong; the total of 3 counts only the
		// choice questions among the 4 rows.
		assertEquals("模拟考试：选择题答对1题，共3题", ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(ExpandableListViewActivity.class).setup().get().findViewById(R.id.btn_cjcx).performClick();
		assertEquals("理论成绩：7", TestSupport.shownDialog().getListView().getAdapter().getItem(0));
	}

	@Test
	public void mockTestKeepsTheLastQuestionsChoice() throws Exception {
		// Tapping the menu imports practice2.xls as well, so the one-row check follows the tap.
		Intent mock = fromPracticeMenu("practice2.xls", R.id.btn_test);
		rowsStored(1);
		Activity exam = Robolectric.buildActivity(ExcelToExamActivity.class, mock).setup().get();
		exam.findViewById(R.id.check_A).performClick();
		exam.findViewById(R.id.okBtn).performClick();
		// Checking A and pressing OK on the only question must record "A" at index 0 of the answer
		// array passed to the card.
		assertEquals("A", TestSupport.nextStarted().getStringArrayExtra("answer_array")[0]);
	}
}
