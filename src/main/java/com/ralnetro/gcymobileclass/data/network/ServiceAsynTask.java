/*
 * Runs a service call off the UI thread and hands its outcome to one of two callbacks on the UI
 * thread. doInBackground records a failure in the shared errorCode field, and onPostExecute reads
 * that field to choose between runWithResult and runWithError.
 */
package com.ralnetro.gcymobileclass.data.network;

import android.os.AsyncTask;

import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.exception.BizException;
import com.google.gson.JsonParseException;

import java.io.IOException;

public abstract class ServiceAsynTask<T> extends AsyncTask<Void, Void, T> {

	// -1: no error, else Constants.NETWORK_ERROR or Constants.SERVER_ERROR
	private int errorCode = -1;

	protected abstract T callService() throws IOException, JsonParseException,
			AssertionError, BizException;

	protected abstract void runWithResult(T result) throws Exception;

	protected abstract void runWithError(T result, int iErrorCode)
			throws Exception;

	@Override
	protected T doInBackground(Void... params) {
		try {
			return callService();
		} catch (IOException e) {
			errorCode = Constants.NETWORK_ERROR;
			e.printStackTrace();
		} catch (AssertionError e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (BizException e) {
			// A code from 500 to 599 becomes SERVER_ERROR, and a code outside both ranges becomes
			// NETWORK_ERROR. A code from 400 to 499 leaves errorCode at -1, so runWithResult
			// receives null.
			if (e.isServerError()) {
				errorCode = Constants.SERVER_ERROR;
			} else if (!e.isClientError()) {
				errorCode = Constants.NETWORK_ERROR;
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		if (errorCode == -1) {
			try {
				runWithResult(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				runWithError(result, errorCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
