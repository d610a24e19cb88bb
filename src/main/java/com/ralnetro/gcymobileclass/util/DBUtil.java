/*
 * Gives access to the TestSubject question table through DBOpenHelper. open() assigns
 * sqLiteDatabase, which DBInsert, getAllData and close all use, so open() must be called first.
 * The constants give the table name and the column names of each question row.
 */
package com.ralnetro.gcymobileclass.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralnetro.gcymobileclass.multhreaddownloader.DBOpenHelper;

public class DBUtil {
	private DBOpenHelper dataBaseHelper;
	public static final String DATABASE_TABLE = "TestSubject";    //数据库表名
	public static final String TEST_ID = "Test_Id";               //题号字段
	public static final String TEST_TITLE = "Test_Title";         //题目字段
    public static final String TEST_PHOTO = "Test_Photo";         //照片URL字段
	public static final String OPTION_A = "Option_A";             //选项A字段
	public static final String OPTION_B = "Option_B";             //选项B字段
	public static final String OPTION_C = "Option_C";             //选项C字段
	public static final String OPTION_D = "Option_D";             //选项D字段
	public static final String ANSWER = "Answer";                 //答案字段
	public static final String ANSWER_PARSE = "AnswerParse";      //答案解析字段
	public static final String SCORE = "Score";                   //分值字段
	public static final String TEST_TYPE = "Test_Type";           //题目类型字段
	public static final String SKILL_TYPE = "Skill_Type";         //技能类字段
    SQLiteDatabase sqLiteDatabase;
	//Context
    private Context context;
	
	public DBUtil(Context context)
	{
        this.context = context;
	}
	public void open()
	{
		dataBaseHelper = new DBOpenHelper(context);
		try
		{
			// If a writable database cannot be had, the read-only fallback still lets getAllData
			// work, but inserts through it then fail.
			sqLiteDatabase = dataBaseHelper.getWritableDatabase();
		}
		catch(Exception e)
		{
			sqLiteDatabase = dataBaseHelper.getReadableDatabase();
			Log.i("open-->", e.toString());
		}
	}
	public void close()
	{
		sqLiteDatabase.close();
	}
	public long DBInsert(ContentValues cv)
	{
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		return sqLiteDatabase.insert(DATABASE_TABLE, null, cv);
	}
	//查询并返回表中的相关数据
    public  Cursor getAllData()
    {
    	// This order fixes the cursor's column indices: 0 is Test_Id, 1 Test_Title, and so on up
    	// to 11 for Skill_Type.
    	String[] column = new String[]{TEST_ID,TEST_TITLE,TEST_PHOTO,OPTION_A,OPTION_B,OPTION_C,OPTION_D,ANSWER,ANSWER_PARSE,SCORE,TEST_TYPE,SKILL_TYPE};
    	Log.i("GetAllData", "YES");
    	// With no selection or ordering this returns every row; the caller owns the cursor and
    	// should close it.
    	return sqLiteDatabase.query(DATABASE_TABLE, column,
    			null, null, null, null, null);
    }

}
