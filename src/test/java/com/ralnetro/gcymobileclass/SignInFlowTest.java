/*
 * Exercises the signed-in screens: registration, the class list and its left menu, scores, search,
 * the user screen and the about page. They run against the shared AppContent application, whose
 * group, child and video lists some tests set directly, and the "sharePreferences" file that
 * @Before fills with one student's fields along with a Wi-Fi connection. Many results arrive from
 * worker threads, so checks go through TestSupport helpers that idle the main looper until a
 * started intent, toast, dialog or row count appears, or fail after ten seconds.
 */
package com.ralnetro.gcymobileclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {
	/**
	 * The cast holds only if Robolectric builds AppContent as the application.
	 */
	private final AppContent app = (AppContent) RuntimeEnvironment.getApplication();

	@Before
	public void signedIn() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		// commit() writes at once, so the activities read these values when they start; the "no"
		// value reappears in the info dialog checks.
		app.getSharedPreferences("sharePreferences", Context.MODE_PRIVATE).edit().putString("no", "20160001")
				.putString("name", "张三").putString("sex", "男").putString("identity", "110101199901010011")
				.putString("plan_no", "P2016A").putString("channel_id", "1").putString("subject_name", "电工").commit();
	}

	/**
	 * Takes alternating keys and values, so row("id", "11", "class_name", "x") gives {id=11,
	 * class_name=x}; an odd count throws on keysAndValues[i + 1].
	 */
	private static HashMap<String, String> row(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Waits for the next started activity and returns its class name.
	 */
	private static String started() throws Exception {
		return TestSupport.nextStarted().getComponent().getClassName();
	}

	@Test
	public void registerAcceptsANewNameOnceAndChecksTheForm() throws Exception {
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.et_username);
		EditText password1 = (EditText) activity.findViewById(R.id.et_password_1);
		EditText password2 = (EditText) activity.findViewById(R.id.et_password_2);
		View submit = activity.findViewById(R.id.act_regist_btn_submit);

		// An empty form must be rejected before anything is sent.
		submit.performClick();
		assertEquals("用户名不能为空", TestSupport.toast());
		name.setText("newstudent");
		password1.setText("abc");
		// Two different passwords must be rejected.
		password2.setText("abd");
		submit.performClick();
		assertEquals("密码不一致", TestSupport.toast());

		password2.setText("abc");
		submit.performClick();
		// The condition yields a value only once the latest toast is the success text, so an
		// earlier toast cannot satisfy it.
		assertEquals("注册成功", TestSupport.waitFor(new Callable<String>() {
			@Override
			public String call() {
				return "注册成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? "注册成功" : null;
			}
		}));
		// Sending the same name again must be refused; if that toast never appears, waitFor throws
		// AssertionError after ten seconds.
		submit.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "用户已存在，请注册其他账号".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void classListOpensVideoAndBottomItems() throws Exception {
		// One group, whose children sit at index 0 of the child list, which runs parallel to the
		// group list.
		app.setGroup(new ArrayList<HashMap<String, String>>(Arrays.asList(row("id", "11", "class_name", "电路原理"))));
		List<List<HashMap<String, String>>> child = new ArrayList<List<HashMap<String, String>>>();
		child.add(Arrays.asList(row("video_name", "欧姆定律", "video_url", "/videos/ohm.mp4")));
		app.setChild(child);
		ExpandableListViewActivity activity = Robolectric.buildActivity(ExpandableListViewActivity.class).setup().get();
		// The title comes from the "subject_name" preference.
		assertEquals("电工", ((TextView) activity.findViewById(R.id.titlebar_textview)).getText().toString());

		ExpandableListView elv = (ExpandableListView) activity.findViewById(R.id.elv);
		elv.expandGroup(0);
		// Expanding alone creates no child views; populateItems builds them so that flat position
		// 1 is the group's first child (position 0 is the group header).
		shadowOf(elv).populateItems();
		elv.performItemClick(elv.getChildAt(1), 1, elv.getItemIdAtPosition(1));
		Intent video = TestSupport.nextStarted();
		assertEquals(VideoActivity_1.class.getName(), video.getComponent().getClassName());
		assertEquals("欧姆定律", video.getStringExtra("video_name"));
		assertEquals("/videos/ohm.mp4", video.getStringExtra("video_url"));

		// ll_2 and ll_3 each start their own screen.
		activity.findViewById(R.id.ll_2).performClick();
		assertEquals(ExcelPracticeActivity.class.getName(), started());
		activity.findViewById(R.id.ll_3).performClick();
		assertEquals(ExcelExamActivity.class.getName(), started());
	}

	@Test
	public void leftMenuShowsHidesAndServesItsItems() throws Exception {
		ExpandableListViewActivity activity = Robolectric.buildActivity(ExpandableListViewActivity.class).setup().get();
		View userRow = activity.findViewById(R.id.ll_user);
		// The menu is the parent of ll_user, hidden at start; the title bar's back button shows
		// it.
		assertEquals(View.GONE, ((View) userRow.getParent()).getVisibility());
		activity.findViewById(R.id.titlebar_backbtn).performClick();
		assertEquals(View.VISIBLE, ((View) userRow.getParent()).getVisibility());

		// Each of the three views opens the same info dialog, whose third row carries the "no"
		// preference; dismissing it means the next click's dialog is the latest one.
		for (int id : new int[] { R.id.ll_user, R.id.quickContactBadge, R.id.tv_name }) {
			activity.findViewById(id).performClick();
			AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("准考证：20160001", info.getListView().getAdapter().getItem(2));
			info.dismiss();
		}

		activity.findViewById(R.id.btn_cjcx).performClick();
		// The scores dialog opens once a worker thread answers, so the test waits for it to show.
		AlertDialog scores = TestSupport.shownDialog();
		assertEquals("总分：80", scores.getListView().getAdapter().getItem(2));
		scores.dismiss();

		// Opening search twice must leave the video list at 4 entries, not add them again.
		activity.findViewById(R.id.btn_s_y_s).performClick();
		assertEquals(SearchActivity.class.getName(), started());
		assertEquals(4, app.getVideoList().size());
		activity.findViewById(R.id.btn_s_y_s).performClick();
		assertEquals(SearchActivity.class.getName(), started());
		assertEquals(4, app.getVideoList().size());

		activity.findViewById(R.id.btn_qhyh).performClick();
		assertEquals(LoginActivity.class.getName(), started());
		// btn_fh hides the menu again.
		activity.findViewById(R.id.btn_fh).performClick();
		assertEquals(View.GONE, ((View) userRow.getParent()).getVisibility());
		activity.findViewById(R.id.btn_sys).performClick();
		assertEquals("com.ralnetro.gcymobileclass.myzxing.MyMainZxingActivity", started());
		activity.findViewById(R.id.btn_about).performClick();
		assertEquals(AboutWebViewActivity.class.getName(), started());
	}

	@Test
	public void scoresWithNoTheoryYetShowTheServersTotal() throws Exception {
		// Switches to a different student after @Before, whose answer fills row 1 with 75 and sets
		// the total to the same 75.
		app.getSharedPreferences("sharePreferences", Context.MODE_PRIVATE).edit().putString("no", "20160003").commit();
		ExpandableListViewActivity activity = Robolectric.buildActivity(ExpandableListViewActivity.class).setup().get();
		activity.findViewById(R.id.btn_cjcx).performClick();
		AlertDialog scores = TestSupport.shownDialog();
		assertEquals("简答题分数：75", scores.getListView().getAdapter().getItem(1));
		assertEquals("总分：75", scores.getListView().getAdapter().getItem(2));
	}

	@Test
	public void searchFiltersAsYouTypeAndOpensThePlayer() throws Exception {
		// Two videos, so filtering can narrow the list to one.
		app.setVideoList(new ArrayList<HashMap<String, String>>(Arrays.asList(
				row("video_name", "欧姆定律", "video_url", "/videos/ohm.mp4"),
				row("video_name", "触电急救", "video_url", "/videos/rescue.mp4"))));
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.search_lv);
		assertEquals(2, list.getAdapter().getCount());
		// Clicking the unfiltered list sends TAG 100 and the clicked video's fields.
		list.performItemClick(null, 1, 1);
		Intent all = TestSupport.nextStarted();
		assertEquals(100, all.getIntExtra("TAG", 0));
		assertEquals("触电急救", all.getStringExtra("video_name"));

		((EditText) activity.findViewById(R.id.et_search)).setText("欧姆");
		// Filtering may finish after setText returns, so the test waits until one row is left.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// In the filtered list, position 0 is the match; it opens a different player with TAG 101.
		list.performItemClick(null, 0, 0);
		Intent filtered = TestSupport.nextStarted();
		assertEquals(VideoActivity_sousuo.class.getName(), filtered.getComponent().getClassName());
		assertEquals(101, filtered.getIntExtra("TAG", 0));
		assertEquals("/videos/ohm.mp4", filtered.getStringExtra("video_url"));
	}

	@Test
	public void userScreenShowsTheSavedFields() {
		// Each field shows the value @Before saved.
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_1)).getText().toString());
		assertEquals("20160001", ((TextView) activity.findViewById(R.id.tv_4)).getText().toString());
		assertEquals("电工", ((TextView) activity.findViewById(R.id.tv_6)).getText().toString());
	}

	@Test
	public void aboutPageLoadsAndNavigates() throws Exception {
		AboutWebViewActivity activity = Robolectric.buildActivity(AboutWebViewActivity.class).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.wv);
		// The page is loaded as HTML with a base URL, and it refers to an image in the app's
		// assets, which must exist.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("file:///android_asset/load_1.png"));
		assertNotNull(activity.getAssets().open("load_1.png"));
		activity.findViewById(R.id.ll2).performClick();
		assertEquals(TxtListActivity.class.getName(), started());
		// The back key starts the class list screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ExpandableListViewActivity.class.getName(), started());
	}
}
