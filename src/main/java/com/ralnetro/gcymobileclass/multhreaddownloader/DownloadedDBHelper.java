/*
 * Keeps records of downloaded videos in one SQLite table and reads them back, matching rows by
 * name (plus classname for status) or by desc equal to '1'. The db field is shared: onCreate sets
 * it, and most methods open a writable database into it on first use. insert and query instead
 * take their own handle from getWritableDatabase. close() closes only the handle held in that
 * field.
 */
package com.ralnetro.gcymobileclass.multhreaddownloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnetro.gcymobileclass.model.Video;

import java.util.ArrayList;
import java.util.List;

public class DownloadedDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "gcy.db";
	private static final String TBL_NAME = "DownloadedVideoInfo";
	private static final String CREATE_TBL = " create table  " + TBL_NAME
			+ "(_id integer primary key autoincrement,"+
			"position text,"+
			"classname text,"+
			"name text,"+
			"url text, desc text, info text) ";
			 
	private SQLiteDatabase db;

	public DownloadedDBHelper(Context c) {
		// Schema version 2; because onUpgrade does nothing, a database from an older version keeps
		// its existing table unchanged.
		super(c, DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_TBL);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TBL_NAME, null, values);
		db.close();
	}

	public Cursor query() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(TBL_NAME, null, null, null, null, null, null, null);
		return c;
	}

	public void del(int id) {
		if(db == null) db = getWritableDatabase();
		db.delete(TBL_NAME, "_id=?", new String[] { String.valueOf(id) });
	}
	
	public void del(String name) {
		if(db == null) db = getWritableDatabase();
		db.delete(TBL_NAME, "name=?", new String[] { name });
	}
	
	@Override
	public void close(){
		if(db != null){
			db.close();
		}
	}
	
	public void updateInfo(String videoName, String jsonStr){
		String sqlStr = "UPDATE "+TBL_NAME+" SET info = ? WHERE name = ?";
		if(db == null) db = getWritableDatabase();
		// String.valueOf turns a null argument into the text "null" before binding, so a null is
		// stored or matched as that text.
		db.execSQL(sqlStr, new Object[] { String.valueOf(jsonStr), String.valueOf(videoName) });
	}
	
	public String getInfo(String videoName){
		String sqlStr = "select info from "+TBL_NAME+" where name=?";
		if(db == null) db = getWritableDatabase();
		Cursor cur = db.rawQuery(sqlStr, new String[] { String.valueOf(videoName) });
		// Only the first matching row's info is returned; with no match the result is the empty
		// string.
		if(cur.moveToFirst()){
			return cur.getString(0);
		}else{
			return "";
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	public int getVideoStatus(String className, String videoName){
		String sqlStr = "select * from "+TBL_NAME+" where name=? and classname=?";
		if(db == null) db = getWritableDatabase();
		Cursor cur = db.rawQuery(sqlStr, new String[] { String.valueOf(videoName), String.valueOf(className) });
		// A name and classname pair with no row reports status 0.
		if(cur.getCount() == -1 || cur.getCount() == 0) return 0;
		try {
			cur.moveToFirst();
			// Columns are 0 _id, 1 position, 2 classname, 3 name, 4 url, 5 desc, so the status
			// comes from desc.
			String stat = cur.getString(5);
			Log.i("DownloadedDBHelper","cur.getString(5):"+stat);
			return Integer.valueOf(stat);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public List<Video> getDownloadedVideos(){
		List<Video> videos = new ArrayList<Video>();
		String sqlStr = "select * from "+TBL_NAME+" where desc='1'";
		if(db == null) db = getWritableDatabase();
		Cursor cur = db.rawQuery(sqlStr, new String[] {});
		// No rows gives null rather than an empty list, so callers must check for null.
		if(cur.getCount() == -1 || cur.getCount() == 0) return null;
		// The cursor starts before the first row, so moveToNext visits every row from the first
		// onward.
		while(cur.moveToNext()){
			Video video = new Video();
			video.setName(cur.getString(3));
			video.setUrl(cur.getString(4));
			video.setDownloadStatus(Integer.valueOf(cur.getString(5)));

			videos.add(video);
		}
		return videos;
	}

}
