/*
 * Lays out one numbered button per question from the extras the exam screen hands over and, on
 * submit, scores the answers against the local question table. answer_array is the shared state:
 * the buttons read it for their colour, onClick hands it back to ExcelToExamActivity with
 * excel_name and excel_url unchanged, and submit walks it in step with the table's rows. A mock
 * run ends at a count toast; a real one posts the result on a worker thread and reports back on
 * the UI thread.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.HttpClientHelper;
import com.ralnetro.gcymobileclass.util.DBUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡：one button per exam question, answered ones green and unanswered ones grey; a button
 * returns to its question, and submit scores the choice questions and sends the result. A mock
 * test on a practice bank (OPTION_TEST, then OPTION_TEST_CARD) only shows how many choice
 * questions were right.
 */
public class ExcelToAnswerCardActivity extends Activity implements View.OnClickListener {
	/**
	 * With size 12 the rows hold 5, 5 and 2 buttons.
	 */
	private static final int BUTTONS_PER_ROW = 5;
	private String[] answer_array;
	private int size;
	private String excel_name, excel_url;
	/**
	 * Set from the Option extra; it picks the option onClick hands back and makes submit stop at a
	 * toast.
	 */
	private boolean mock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excel_to_answer_card);
		Bundle bundle = getIntent().getExtras();
		// Must hold at least size entries, since the button loop and submit index it from 0 to
		// size - 1.
		answer_array = bundle.getStringArray("answer_array");
		size = bundle.getInt("size");
		excel_name = bundle.getString("excel_name");
		excel_url = bundle.getString("excel_url");
		int option = bundle.getInt("Option");
		mock = option == Constants.OPTION_TEST || option == Constants.OPTION_TEST_CARD;

		TableLayout table = (TableLayout) findViewById(R.id.table_layout);
		TableRow row = null;
		for (int i = 0; i < size; i++) {
			// Index 0 always starts a row, so row is set before its first addView.
			if (i % BUTTONS_PER_ROW == 0) {
				row = new TableRow(this);
				table.addView(row);
			}
			Button button = new Button(this);
			button.setText(String.valueOf(i + 1));
			button.setBackgroundColor(isAnswered(i) ? Color.rgb(0x4C, 0xAF, 0x50) : Color.LTGRAY);
			// The zero-based question index that onClick sends as the index extra.
			button.setTag(i);
			button.setOnClickListener(this);
			row.addView(button);
		}
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Null and empty count as unanswered; a string of spaces counts as answered.
	 */
	private boolean isAnswered(int index) {
		return answer_array[index] != null && answer_array[index].length() > 0;
	}

	/** Returns to the question of the button, with the answers given so far. */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ExcelToExamActivity.class);
		// Keeps the mode: OPTION_TEST_CARD for a mock run, OPTION_EXAM_CARD otherwise.
		intent.putExtra("option", mock ? Constants.OPTION_TEST_CARD : Constants.OPTION_EXAM_CARD);
		intent.putExtra("index", (Integer) v.getTag());
		intent.putExtra("answer_array", answer_array);
		intent.putExtra("excel_name", excel_name);
		intent.putExtra("excel_url", excel_url);
		startActivity(intent);
		finish();
	}

	/**
	 * A choice question scores its Score when the answer equals its Answer; written answers are
	 * sent as they are, for the teacher.
	 */
	private void submit() {
		DBUtil dbUtil = new DBUtil(this);
		dbUtil.open();
		Cursor cursor = dbUtil.getAllData();
		int theory = 0, choices = 0, right = 0;
		StringBuilder written = new StringBuilder();
		// Row i of the table is taken as question i; the loop ends at size or at the last row,
		// whichever comes first.
		for (int i = 0; i < size && cursor.moveToPosition(i); i++) {
			String answer = answer_array[i] == null ? "" : answer_array[i].trim();
			// An empty OPTION_A marks a written question. Example: answers "B" and " x " against a
			// choice row with answer B and score 5, then a row with no options, give right 1,
			// choices 1, theory 5 and written "2.x\n".
			boolean isWritten = "".equals(cursor.getString(cursor.getColumnIndex(DBUtil.OPTION_A)));
			if (isWritten) {
				written.append(i + 1).append('.').append(answer).append('\n');
			} else {
				choices++;
				// Both sides are trimmed, but case counts: "b" does not match "B".
				if (answer.equals(cursor.getString(cursor.getColumnIndex(DBUtil.ANSWER)).trim())) {
					right++;
					try {
						theory += Integer.parseInt(cursor.getString(cursor.getColumnIndex(DBUtil.SCORE)).trim());
					} catch (NumberFormatException e) {
						// a question with no score counts nothing
					}
				}
			}
		}
		cursor.close();
		dbUtil.close();
		// A mock run reads no student number and sends nothing.
		if (mock) {
			Toast.makeText(this, "模拟考试：选择题答对" + right + "题，共" + choices + "题", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		String no = getSharedPreferences("sharePreferences", MODE_PRIVATE).getString("no", "");
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("no", no));
		params.add(new BasicNameValuePair("excel_name", excel_name));
		params.add(new BasicNameValuePair("degree_theory", String.valueOf(theory)));
		params.add(new BasicNameValuePair("answers", written.toString()));
		final int score = theory;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The POST runs off the main thread; null is the helper's reply when the request
				// fails.
				final String ret = HttpClientHelper.getUserMessageAllDoPost(Constants.SUBMIT_ANSWER_URL, params);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the card stays open, so submit can be pressed again.
						if (ret == null) {
							Toast.makeText(ExcelToAnswerCardActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ExcelToAnswerCardActivity.this, "交卷成功，选择题得分：" + score, Toast.LENGTH_LONG).show();
							finish();
						}
					}
				});
			}
		}).start();
	}
}
