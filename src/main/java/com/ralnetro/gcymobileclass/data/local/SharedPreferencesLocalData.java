/*
 * Wraps one private SharedPreferences file, "GCYInfo", to save and read boolean and string values
 * by key. Each save commits at once. Each read returns a fixed default when the key is absent.
 */
package com.ralnetro.gcymobileclass.data.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName: SharedPreferencesLocalData
 * @Description: 实现SharedPreferences数据本地存储
 */
public class SharedPreferencesLocalData {
	// 声明一个SharedPreferences对象
	private SharedPreferences preferences;

	private Context context;
	// 定义数据操作的文件名
	private final String FILENAME = "GCYInfo";
	// 定义数据操作的类型
	private final int MODE = Context.MODE_PRIVATE;

	// 构造函数
	public SharedPreferencesLocalData(Context context) {
		this.context = context;
		// The file is opened in the constructor, so instances built from the same context read and
		// write the same stored values.
		this.preferences = this.context.getSharedPreferences(FILENAME, MODE);

	}

	// 插入Boolean型数据
	public void saveBooleanInfo(String str, boolean isString) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(str, isString);
		// commit() writes synchronously and blocks the caller until the write finishes. Its
		// success flag is ignored.
		edit.commit();
	}

	// 读取保存的Boolean型数据
	public boolean getBooleanInfo(String str) {
		// A key that was never saved reads as true, not false.
		return preferences.getBoolean(str, true);
	}

	// 插入String型数据
	public void saveStringInfo(String str, String isString) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(str, isString);
		edit.commit();
	}

	// 读取保存的String型数据
	public String getStringInfo(String str) {
		// A missing key reads as "", so a stored empty string and an absent key cannot be told
		// apart.
		return preferences.getString(str, "");
	}
}
