/*
 * Robolectric tests for four screens: the update check, the web page, the flash list and the
 * placeholder image view, each run against servers on loopback. The update tests click the check
 * button, wait for the offer dialog, accept it, and then read the toast and progress dialog left
 * behind. The version code in the update XML decides which path runs. The gcy.update.url property
 * picks the server for each check, so tests that change it rely on restoreUpdateSetting to put it
 * back.
 */
package com.ralnetro.gcymobileclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.widget.PlaceHolderImageview.CacheStore;
import com.ralnetro.gcymobileclass.widget.PlaceHolderImageview.PlaceHolderImageview;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateWebFlashWidgetTest {
	/**
	 * Both addresses come from system properties set for the test run; updateUrl is kept so the
	 * After method can restore it.
	 */
	private final String host = System.getProperty("gcy.host.url");
	private final String updateUrl = System.getProperty("gcy.update.url");

	@Before
	public void onWifi() {
		// Every test starts on Wi-Fi with mounted external storage, which is where update.apk is
		// written.
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restoreUpdateSetting() {
		System.setProperty("gcy.update.url", updateUrl);
	}

	private static String toastAfterCheck(UpdateVersionActivity activity) throws Exception {
		// Cleared first so the returned toast comes from this click.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_jc).performClick();
		return TestSupport.toast();
	}

	/** Checks, accepts the offered update and returns the download's progress dialog. */
	private static android.app.ProgressDialog acceptOffer(UpdateVersionActivity activity) throws Exception {
		// Cleared so that a dialog from an earlier check is not taken for this offer.
		ShadowDialog.reset();
		activity.findViewById(R.id.btn_jc).performClick();
		// The offer appears only after the XML is fetched, so this polls until the latest dialog
		// is an AlertDialog.
		AlertDialog offer = (AlertDialog) TestSupport.waitFor(new Callable<Object>() {
			@Override
			public Object call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null;
			}
		});
		assertEquals("修复了若干问题", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so that the latest dialog is the
		// download's progress dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionIsDownloadedButRefusedUnsigned() throws Exception {
		UpdateVersionActivity activity = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
		// The shown version carries code 160517, which the update XMLs below are compared against.
		assertEquals("当前版本:4.160517", ((TextView) activity.findViewById(R.id.tv_dqbb)).getText().toString());
		final android.app.ProgressDialog progress = acceptOffer(activity);

		// The archive arrives in full, yet it is refused: the failure toast shows, no installer
		// activity starts and the check button is visible again.
		assertEquals("下载更新失败", TestSupport.toast());
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btn_jc).getVisibility());
		File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
		assertTrue(apk.length() > 0);
		// Progress counts bytes, so it equals both the file length and the maximum.
		assertEquals(apk.length(), progress.getProgress());
		assertEquals(progress.getMax(), progress.getProgress());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sameVersionUnreachableServerAndFailedDownload() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer same = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		same.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Only /newer.xml offers a newer code (170000 against 160517), with its APK on
				// port 1; any other path reports 160517, which is not newer and gives the
				// up-to-date toast.
				byte[] xml = (ex.getRequestURI().getPath().equals("/newer.xml")
						? "<update><versionCode>170000</versionCode><description>修复了若干问题</description><url>http://127.0.0.1:1/update.apk</url></update>"
						: "<update><versionCode>160517</versionCode></update>").getBytes("UTF-8");
				ex.sendResponseHeaders(200, xml.length);
				ex.getResponseBody().write(xml);
				ex.close();
			}
		});
		same.start();
		try {
			System.setProperty("gcy.update.url", "http://127.0.0.1:" + same.getAddress().getPort() + "/version.xml");
			UpdateVersionActivity activity = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
			assertEquals("已经是最新版本", toastAfterCheck(activity));
			assertNull(ShadowDialog.getLatestDialog());

			// Nothing is expected to listen on loopback port 1, so the check ends in the timeout
			// toast.
			System.setProperty("gcy.update.url", "http://127.0.0.1:1/version.xml");
			assertEquals("连接服务器超时", toastAfterCheck(activity));

			System.setProperty("gcy.update.url", "http://127.0.0.1:" + same.getAddress().getPort() + "/newer.xml");
			ShadowToast.reset();
			// The offer is accepted, but the APK on port 1 cannot be fetched, so the failure toast
			// shows and the progress dialog is closed.
			android.app.ProgressDialog progress = acceptOffer(activity);
			assertEquals("下载更新失败", TestSupport.toast());
			assertFalse(progress.isShowing());
		} finally {
			// Stopped in finally so the server does not outlive a failed assertion.
			same.stop(0);
		}
	}

	@Test
	public void webPageOpensWithoutTitleAndLoads() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		assertFalse(activity.getWindow().hasFeature(android.view.Window.FEATURE_ACTION_BAR));
		assertNotNull(shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void flashListOpensItsItemOutsideAndBackLeaves() throws Exception {
		FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv);
		TestSupport.rows(list, 2);
		// Position 1 is handed to an outside viewer as an ACTION_VIEW intent on the host's /flash/
		// path.
		list.performItemClick(null, 1, 1);
		Intent outside = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(host + "/flash/welding.swf", outside.getDataString());

		// The title bar's back button and the back key each finish the list without starting
		// anything.
		activity.findViewById(R.id.titlebar_backbtn).performClick();
		assertTrue(activity.isFinishing());
		FlashActivity again = Robolectric.buildActivity(FlashActivity.class).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void placeHolderShowsStubThenThePicture() throws Exception {
		final PlaceHolderImageview view = new PlaceHolderImageview(RuntimeEnvironment.getApplication());
		view.setImageUrl("");
		assertNull(view.getDrawable());

		view.setImageUrl(host + "/photos/volt.png");
		// A real URL shows the play_fav_not placeholder at once; the loaded picture replaces it
		// later.
		assertEquals(R.drawable.play_fav_not, shadowOf(view.getDrawable()).getCreatedFromResId());
		Bitmap picture = TestSupport.waitFor(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				// A drawable not built from a resource reports id -1, which tells the picture
				// apart from the placeholder.
				return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1
						? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
			}
		});
		assertEquals(64, picture.getWidth());

		// a picture cut off mid-way is not kept in the cache as if it were whole
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cut.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Length 0 makes HttpServer send a chunked body; stopping the server after 64
				// bytes leaves that body unfinished.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(new byte[64]);
				ex.getResponseBody().flush();
				ex.getHttpContext().getServer().stop(0);
			}
		});
		cut.start();
		String url = "http://127.0.0.1:" + cut.getAddress().getPort() + "/cut.png";
		new PlaceHolderImageview(RuntimeEnvironment.getApplication()).setImageUrl(url);
		// Gives the background load time to fail before the cache is checked.
		Thread.sleep(1500);
		assertNull(CacheStore.getInstance().getReadStream(url));
	}
}
