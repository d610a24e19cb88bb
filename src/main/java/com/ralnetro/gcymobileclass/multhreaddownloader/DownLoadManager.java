/*
 * Streams a url into update.apk at the root of external storage, moving the given ProgressDialog
 * along with the bytes received.
 */
package com.ralnetro.gcymobileclass.multhreaddownloader;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update's apk to external storage, showing the bytes received on the dialog.
 */
public class DownLoadManager {

	public static File getFileFormServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// The max is the length the server reports; HttpURLConnection gives -1 when the length is
		// unknown.
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		// Each download writes over the same update.apk.
		File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int total = 0;
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// Progress is the running total: a 3000-byte file read in 1024-byte chunks goes
				// 1024, 2048, 3000.
				pd.setProgress(total);
			}
		} finally {
			// Both streams close whether the copy ends or throws; the exception still reaches the
			// caller.
			fos.close();
			is.close();
		}
		return file;
	}
}
