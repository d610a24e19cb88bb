/*
 * Builds, but does not show, a cancelable ProgressDialog with a loading message; callers call show
 * themselves.
 */
package com.ralnetro.gcymobileclass.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	/**
	 * The spinning dialog shown while data loads.
	 */
	public static Dialog getLoadingDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		dialog.setCancelable(true);
		return dialog;
	}
}
