package com.ralnetro.gcymobileclass.multhreaddownloader;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at a url into saveDir, under the url's last path segment, reporting the bytes
 * received so far to its listener. The threads argument is how many parts the download may run
 * in; the file is fetched in one stream.
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";
	private final String downloadUrl;
	private final File saveFile;
	private final DownloadProgressListener listener;
	private int fileSize;
	private volatile boolean exited;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum,
			DownloadProgressListener listener) {
		this.downloadUrl = downloadUrl;
		this.listener = listener;
		String[] segments = downloadUrl.split("/");
		saveDir.mkdirs();
		this.saveFile = new File(saveDir, segments[segments.length - 1]);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setRequestMethod("HEAD");
			fileSize = conn.getContentLength();
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "size of " + downloadUrl, e);
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public void downLoad() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(saveFile);
			byte[] buffer = new byte[8192];
			int downloaded = 0;
			int len;
			try {
				while (!exited && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloaded += len;
					listener.onDownloadSize(downloaded);
				}
			} finally {
				out.close();
				in.close();
			}
			if (exited) {
				listener.onDownloadStop();
			} else {
				listener.onDownloadCompleted();
			}
		} catch (Exception e) {
			Log.e(TAG, "download of " + downloadUrl, e);
			listener.onDownloadStop();
		}
	}

	public void exit() {
		exited = true;
	}
}
