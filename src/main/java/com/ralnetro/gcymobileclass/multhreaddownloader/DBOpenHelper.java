package com.ralnetro.gcymobileclass.multhreaddownloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnetro.gcymobileclass.util.DBUtil;

/**
 * Opens the question bank database "DTSS_DB", which the practice and exam screens delete to
 * import a bank afresh, with its table TestSubject.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "DTSS_DB";

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + DBUtil.DATABASE_TABLE + "(" + DBUtil.TEST_ID
				+ " integer primary key autoincrement, " + DBUtil.TEST_TITLE + " text, "
				+ DBUtil.TEST_PHOTO + " text, " + DBUtil.OPTION_A + " text, " + DBUtil.OPTION_B
				+ " text, " + DBUtil.OPTION_C + " text, " + DBUtil.OPTION_D + " text, "
				+ DBUtil.ANSWER + " text, " + DBUtil.ANSWER_PARSE + " text, " + DBUtil.SCORE
				+ " text, " + DBUtil.TEST_TYPE + " text, " + DBUtil.SKILL_TYPE + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
