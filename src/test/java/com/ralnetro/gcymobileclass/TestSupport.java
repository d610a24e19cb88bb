package com.ralnetro.gcymobileclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** What the tests share: the host's network state, and waiting for the app's worker threads. */
final class TestSupport {

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static Intent nextStarted() throws Exception {
		return waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		});
	}

	static String toast() throws Exception {
		return waitFor(new Callable<String>() {
			@Override
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
	}

	/** Waits until the list's adapter holds this many rows. */
	static ListView rows(final ListView list, final int count) throws Exception {
		return waitFor(new Callable<ListView>() {
			@Override
			public ListView call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count ? list : null;
			}
		});
	}

	/** Waits for a dialog on screen, such as the one a worker thread's answer opens. */
	static AlertDialog shownDialog() throws Exception {
		return waitFor(new Callable<AlertDialog>() {
			@Override
			public AlertDialog call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						? (AlertDialog) ShadowDialog.getLatestDialog() : null;
			}
		});
	}
}
