/*
 * Drives LoginActivity through Robolectric the way a user would: each test types a student number
 * and an identity number, taps submit, and then checks what was started, shown as a toast, or
 * stored. The Before hook passes the Wi-Fi type to TestSupport.network before every test. The
 * accepted-login test reads the class tree that login leaves on the AppContent application and the
 * profile saved in the "sharePreferences" file. The last test seeds the "GCYInfo" preferences
 * before launch and expects a forward to course selection with no input.
 */
package com.ralnetro.gcymobileclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void onWifi() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Resolves the package's launch intent first and asserts that it names LoginActivity, so a
	 * manifest change that moves the launcher fails here. It then runs the full lifecycle with
	 * setup(), fills both fields and clicks submit. It does not wait for any network reply;
	 * callers that need one use TestSupport afterwards.
	 */
	private LoginActivity login(String no, String identity) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralnetro.gcymobileclass");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		((EditText) activity.findViewById(R.id.act_login_userNameEditText)).setText(no);
		((EditText) activity.findViewById(R.id.act_login_pswEditText)).setText(identity);
		((Button) activity.findViewById(R.id.act_login_btn_submit)).performClick();
		return activity;
	}

	@Test
	public void knownStudentOpensClassesAndVideosFromServer() throws Exception {
		// Number and identity are the matching pair that the test server is expected to accept.
		login("20160001", "110101199901010011");

		Intent next = TestSupport.nextStarted();
		assertEquals(ExpandableListViewActivity.class.getName(), next.getComponent().getClassName());
		AppContent app = (AppContent) RuntimeEnvironment.getApplication();
		assertEquals("电路原理", app.getGroup().get(0).get("class_name"));
		assertEquals(2, app.getGroup().size());
		// get(0).get(1) is the second video of the first class in the child tree.
		assertEquals("/videos/series.mp4", app.getChild().get(0).get(1).get("video_url"));
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("sharePreferences", Context.MODE_PRIVATE);
		assertEquals("张三", sp.getString("name", null));
		assertEquals("1", sp.getString("channel_id", null));
	}

	@Test
	public void wrongIdentityIsRefused() throws Exception {
		// Same number, but the identity differs in its last four digits, so only the identity
		// check can reject it.
		login("20160001", "110101199901019999");

		assertEquals("登陆失败,请输入正确的账号和密码!", TestSupport.toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void badLengthsGiveSuggestionsAndPostNothing() throws Exception {
		// A 4-digit number triggers only the 8-digit hint, because the identity has the right
		// length.
		login("2016", "110101199901010011");
		assertEquals("学号应为8位", ShadowToast.getTextOfLatestToast());

		login("", "");
		// With both fields empty, the toast joins two hints with a newline, so validation reports
		// every bad field instead of stopping at the first.
		assertEquals("请输入学号\n身份证号应为18位", ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to start an activity; without the pause the null check
		// could pass only because a reply had not arrived yet.
		Thread.sleep(300);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void savedUserSkipsToCourses() {
		// commit() writes synchronously, so the saved user is already visible when onCreate runs
		// on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("GCYInfo", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", "20160001").putString("PASSWORD", "110101199901010011").commit();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(SelectCouseActivity.class.getName(), next.getComponent().getClassName());
	}
}
