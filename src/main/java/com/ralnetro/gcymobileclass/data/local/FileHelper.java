package com.ralnetro.gcymobileclass.data.local;

import android.content.Context;
import android.os.Environment;

import com.ralnetro.gcymobileclass.constant.Constants;

import java.io.File;

/**
 * The app's folder on external storage, where downloaded videos are kept.
 */
public class FileHelper {
	/** Callers hand in their context; the folder is found through Environment. */
	public FileHelper(Context context) {
	}

	public boolean hasSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The folder Constants.LOCAL_DATA_PATH under external storage, made if it is missing.
	 */
	public String getSDPATH() {
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.LOCAL_DATA_PATH);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public boolean deleteSDFile(String name) {
		return new File(getSDPATH(), name).delete();
	}
}
