/*
 * Callbacks for a download: a size report, completion, and a stop notification.
 */
package com.ralnetro.gcymobileclass.multhreaddownloader;

public interface DownloadProgressListener {
	public abstract void onDownloadSize(int size);
	public abstract void onDownloadCompleted();
	public abstract void onDownloadStop();
}
