/*
 * Robolectric flows through the home course grid, a course's classes and videos, the settings and
 * downloaded pages, and the all-video search. Each test starts on Wi-Fi through the Before hook,
 * and the offline tests clear the active network themselves afterwards. Background loads are
 * awaited with TestSupport.waitFor, main-looper time is advanced with idle and idleFor, and the
 * intents a screen starts are read back in turn with TestSupport.nextStarted.
 */
package com.ralnetro.gcymobileclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownloadedDBHelper;
import com.ralnetro.gcymobileclass.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CourseHomeFlowTest {

	/**
	 * Runs before each test, so each starts with an active Wi-Fi network; an offline test
	 * overrides it after.
	 */
	@Before
	public void onWifi() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * A list with header or footer views wraps its adapter in HeaderViewListAdapter; unwrapping
	 * keeps counts to the data rows alone.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Waits until the list has an adapter with exactly count data rows and returns the unwrapped
	 * adapter. The null check comes first because rows returns null for a list with no adapter
	 * yet, and getCount on it would throw.
	 */
	private static ListAdapter waitForRows(final ListView list, final int count) throws Exception {
		return TestSupport.waitFor(new Callable<ListAdapter>() {
			@Override
			public ListAdapter call() {
				return list.getAdapter() != null && rows(list).getCount() == count ? rows(list) : null;
			}
		});
	}

	/**
	 * The drawable resource id the view's background was built from, so banner dots can be
	 * compared with R.drawable ids.
	 */
	private static int drawn(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void courseGridOpensSublessonsAndRetriesWhenOffline() throws Exception {
		// Starts offline: with no active network the home screen shows noNetwork.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ActivityController<SelectCouseActivity> controller = Robolectric.buildActivity(SelectCouseActivity.class).setup();
		SelectCouseActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noNetwork).getVisibility());
		// Before any page turns, dot1 is focused and dot5 is normal.
		assertEquals(R.drawable.dot_focused, drawn(activity.findViewById(R.id.dot1)));
		assertEquals(R.drawable.dot_normal, drawn(activity.findViewById(R.id.dot5)));

		// Back on Wi-Fi, four seconds of main-looper time let the home screen retry its load and
		// turn the banner.
		onWifi();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		final ExpandableListView grid = (ExpandableListView) activity.findViewById(R.id.act_select_course_majorListView);
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getExpandableListAdapter() != null;
			}
		});
		assertEquals(View.GONE, activity.findViewById(R.id.noNetwork).getVisibility());
		final ViewPager banner = (ViewPager) activity.findViewById(R.id.vp);
		// Five banner pages, one for each of dot1 to dot5.
		assertEquals(5, banner.getAdapter().getCount());
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banner.getCurrentItem() == 1;
			}
		});
		// After the turn to page 1 the focus moves from dot1 to dot2.
		assertEquals(R.drawable.dot_focused, drawn(activity.findViewById(R.id.dot2)));
		assertEquals(R.drawable.dot_normal, drawn(activity.findViewById(R.id.dot1)));
		// Two group rows; the first holds 电工 in button0 and 钳工 in button2.
		assertEquals(2, grid.getExpandableListAdapter().getGroupCount());
		View firstRow = grid.getExpandableListAdapter().getGroupView(0, false, null, grid);
		Button electrician = (Button) firstRow.findViewById(R.id.act_select_course_xlist_item_button0);
		assertEquals("电工", electrician.getText().toString());
		assertEquals("钳工", ((Button) firstRow.findViewById(R.id.act_select_course_xlist_item_button2)).getText().toString());

		// Tapping a lesson button expands its group, whose child row holds that lesson's
		// sublessons.
		electrician.performClick();
		assertTrue(grid.isGroupExpanded(0));
		View sublessons = grid.getExpandableListAdapter().getChildView(0, 0, true, null, grid);
		Button second = (Button) sublessons.findViewById(R.id.act_select_course_xlist_child_item_button1);
		assertEquals("电工实操", second.getText().toString());
		// A spare child button is INVISIBLE rather than GONE, so it keeps its place in the row.
		assertEquals(View.INVISIBLE, sublessons.findViewById(R.id.act_select_course_xlist_child_item_button2).getVisibility());
		// The sublesson opens GCYFragmentActivity with its name as CLASS_TITLE and its id, here 3,
		// as COURSE_ID.
		second.performClick();
		Intent classes = TestSupport.nextStarted();
		assertEquals(GCYFragmentActivity.class.getName(), classes.getComponent().getClassName());
		assertEquals("电工实操", classes.getStringExtra("CLASS_TITLE"));
		assertEquals("3", classes.getStringExtra("COURSE_ID"));
		// Tapping the same lesson again collapses the group; another lesson in that row expands it
		// again, and a lesson in row 1 expands row 1 and closes row 0.
		electrician.performClick();
		assertFalse(grid.isGroupExpanded(0));
		((Button) firstRow.findViewById(R.id.act_select_course_xlist_item_button2)).performClick();
		assertTrue(grid.isGroupExpanded(0));
		grid.getExpandableListAdapter().getGroupView(1, false, null, grid)
				.findViewById(R.id.act_select_course_xlist_item_button0).performClick();
		assertTrue(grid.isGroupExpanded(1));
		assertFalse(grid.isGroupExpanded(0));

		// A created DownloadService is bound in place of the real one, so the exit path can be
		// checked for stopping and unbinding it.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.sBinder);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press does not finish the screen; the second one does.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		// Six seconds of looper time let the exit steps run: the service stops itself and no
		// binding is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

		// The search icon opens SearchActivity_1 and ll_2 opens TxtListActivity.
		activity.findViewById(R.id.iv_sousuo).performClick();
		assertEquals(SearchActivity_1.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.ll_2).performClick();
		assertEquals(TxtListActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void classesOfTheCourseOpenTheirVideos() throws Exception {
		// Records 触电急救 in the downloaded table, so its row in the class's video list shows the
		// icon.
		DownloadedDBHelper db = new DownloadedDBHelper(RuntimeEnvironment.getApplication());
		ContentValues downloaded = new ContentValues();
		downloaded.put("name", "触电急救");
		downloaded.put("classname", "电工基础");
		downloaded.put("desc", "1");
		downloaded.put("url", "/videos/rescue.mp4");
		db.insert(downloaded);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GCYFragmentActivity.class)
				.putExtra("COURSE_ID", "1").putExtra("CLASS_TITLE", "电工基础");
		ActivityController<GCYFragmentActivity> controller = Robolectric.buildActivity(GCYFragmentActivity.class, intent).setup();
		final GCYFragmentActivity activity = controller.get();
		ListView classes = (ListView) activity.findViewById(R.id.frag_select_class_lv);
		// Course 1 has two classes; row 1 is 安全用电.
		ListAdapter classRows = waitForRows(classes, 2);
		assertEquals("安全用电", ((TextView) classRows.getView(1, null, classes)
				.findViewById(R.id.frag_select_class_item_teachername)).getText().toString());

		// Clicking a class swaps in that class's video list, looked up by id until it exists.
		classes.performItemClick(null, 1, 1);
		ListView videos = TestSupport.waitFor(new Callable<ListView>() {
			@Override
			public ListView call() {
				return (ListView) activity.findViewById(R.id.frag_select_video_lv);
			}
		});
		ListAdapter videoRows = waitForRows(videos, 2);
		// Row 0, recorded as downloaded above, shows the icon; row 1 hides it.
		assertEquals(View.VISIBLE, videoRows.getView(0, null, videos)
				.findViewById(R.id.fra_select_video_item_video_download_status_icon).getVisibility());
		assertEquals(View.GONE, videoRows.getView(1, null, videos)
				.findViewById(R.id.fra_select_video_item_video_download_status_icon).getVisibility());

		// Row 0 opens VideoActivity with the whole list in the Videos bundle and its position.
		videos.performItemClick(null, 0, 0);
		Intent player = TestSupport.nextStarted();
		assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(0, player.getIntExtra("VideoPosition", -1));
		List<Video> list = (List<Video>) player.getBundleExtra("Videos").getSerializable("Videos");
		assertEquals("触电急救", list.get(0).getName());

		videos.performItemClick(null, 1, 1);
		Intent flash = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, flash.getAction());
		// Row 1's swf url goes to ACTION_VIEW with the gcy.host.url system property put before its
		// path.
		assertEquals(System.getProperty("gcy.host.url") + "/videos/safety.swf", flash.getDataString());

		// turned while the videos show: the screen starts again at the course's classes
		controller.recreate();
		// After recreate the title still comes from CLASS_TITLE and the class list loads again
		// with two rows.
		assertEquals("电工基础", ((TextView) controller.get().findViewById(R.id.titlebar_textview)).getText().toString());
		waitForRows((ListView) controller.get().findViewById(R.id.frag_select_class_lv), 2);
	}

	@Test
	public void aHomeClosedOfflineStopsItsRetriesAndBanner() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// The home screen is built and destroyed while offline, before any retry has found a
		// network.
		ActivityController<SelectCouseActivity> home = Robolectric.buildActivity(SelectCouseActivity.class).setup();
		ViewPager banner = (ViewPager) home.get().findViewById(R.id.vp);
		ExpandableListView grid = (ExpandableListView) home.get().findViewById(R.id.act_select_course_majorListView);
		int page = banner.getCurrentItem();
		home.pause().stop().destroy();
		onWifi();
		// Four seconds of looper time, a real 2.5-second sleep and a last idle give any leftover
		// timer or background load its chance to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		// Neither the grid adapter nor the banner page changed, so destroying the screen stopped
		// both.
		assertEquals(null, grid.getExpandableListAdapter());
		assertEquals(page, banner.getCurrentItem());
	}

	@Test
	public void settingsAndDownloadedPagesThroughTheBottomBar() throws Exception {
		// An empty file is made at GCY/ohm.mp4 under external storage, so the delete below has a
		// file to remove.
		File saved = new File(Environment.getExternalStorageDirectory(), "GCY/ohm.mp4");
		saved.getParentFile().mkdirs();
		new FileOutputStream(saved).close();
		ContentValues downloaded = new ContentValues();
		downloaded.put("name", "欧姆定律");
		downloaded.put("desc", "1");
		downloaded.put("url", "/videos/ohm.mp4");
		// The matching row in the downloaded table, which the downloaded page lists.
		new DownloadedDBHelper(RuntimeEnvironment.getApplication()).insert(downloaded);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GCYFragmentActivity.class)
				.putExtra("COURSE_ID", "1").putExtra("CLASS_TITLE", "电工基础");
		ActivityController<GCYFragmentActivity> controller = Robolectric.buildActivity(GCYFragmentActivity.class, intent).setup();
		GCYFragmentActivity activity = controller.get();

		// Bottom-bar clicks go straight to onClick; the idle lets the page change finish before
		// the title is read.
		activity.onClick(activity.findViewById(R.id.act_gcyfragment_bottom_bar_setting_ll));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("设置", ((TextView) activity.findViewById(R.id.titlebar_textview)).getText().toString());
		((CheckBox) activity.findViewById(R.id.frag_setting_play_check)).setChecked(false);
		// Each checkbox change is saved at once under its key in GCYInfo; unchecking and then
		// rechecking play shows that both values are written.
		SharedPreferencesCheck.assertSaved("PLAY_WITH_WIFI", false);
		((CheckBox) activity.findViewById(R.id.frag_setting_play_check)).setChecked(true);
		SharedPreferencesCheck.assertSaved("PLAY_WITH_WIFI", true);
		((CheckBox) activity.findViewById(R.id.frag_setting_download_check)).setChecked(false);
		SharedPreferencesCheck.assertSaved("DOWNLOAD_WITH_WIFI", false);

		// About opens from the settings page and retitles the bar.
		activity.findViewById(R.id.frag_setting_about_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("关于我们", ((TextView) activity.findViewById(R.id.titlebar_textview)).getText().toString());

		activity.onClick(activity.findViewById(R.id.act_gcyfragment_bottom_bar_download_ll));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.frag_downloaded_video_lv);
		// The one downloaded video is listed and opens VideoActivity when clicked.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(VideoActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		// The operation text puts rows into edit mode with a visible delete button; deleting
		// removes the file and the table row, after which getDownloadedVideos returns null.
		activity.findViewById(R.id.frag_downloaded_video_operation_tv).performClick();
		View row = list.getAdapter().getView(0, null, list);
		Button delete = (Button) row.findViewById(R.id.fra_downloaded_video_item_del_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertFalse(saved.exists());
		assertEquals(null, new DownloadedDBHelper(RuntimeEnvironment.getApplication()).getDownloadedVideos());
	}

	@Test
	public void allVideoSearchPagesFiltersAndOpens() throws Exception {
		ActivityController<SearchActivity_1> controller = Robolectric.buildActivity(SearchActivity_1.class).setup();
		SearchActivity_1 activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.search_lv);
		// The clear button stays hidden while the search box is empty.
		assertEquals(View.GONE, activity.findViewById(R.id.delete_1).getVisibility());
		// The first page holds 20 videos.
		waitForRows(list, 20);
		View more = activity.findViewById(R.id.loadMoreButton);
		// Load more shows the ll loading view and hides the button until the next page arrives
		// with 4 more rows, 24 in all.
		more.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll).getVisibility());
		assertEquals(View.GONE, more.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(24, rows(list).getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.ll).getVisibility());
		// A second load more adds nothing and brings the button back.
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(24, rows(list).getCount());
		assertEquals(View.VISIBLE, more.getVisibility());

		// Row 2 opens the player with the list and a position pointing at 触电急救.
		list.performItemClick(null, 2, 2);
		Intent player = TestSupport.nextStarted();
		List<Video> all = (List<Video>) player.getBundleExtra("Videos").getSerializable("Videos");
		assertEquals("触电急救", all.get(player.getIntExtra("VideoPosition", -1)).getName());

		((TextView) activity.findViewById(R.id.et_search)).setText("急救");
		// Typing shows the clear button and filters the list down to the one matching video; load
		// more then leaves the count at 1.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_1).getVisibility());
		final ListAdapter filtered = waitForRows(list, 1);
		assertEquals("触电急救", ((Video) filtered.getItem(0)).getName());
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, rows(list).getCount());
		// back from a player: the list is fetched again and stays filtered
		controller.pause().resume();
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A new adapter object, not the filtered one, shows the list was fetched again.
				return rows(list) != filtered;
			}
		});
		assertEquals(1, rows(list).getCount());
		list.performItemClick(null, 0, 0);
		Intent chosen = TestSupport.nextStarted();
		List<Video> shown = (List<Video>) chosen.getBundleExtra("Videos").getSerializable("Videos");
		// The position points into the list handed over, at the video whose url is
		// /videos/rescue.mp4.
		assertEquals("/videos/rescue.mp4", shown.get(chosen.getIntExtra("VideoPosition", -1)).getUrl());
	}

	/** Reads what the settings page saved. */
	static final class SharedPreferencesCheck {
		/**
		 * The default is the opposite of the expected value, so a missing key fails the check
		 * instead of passing by default.
		 */
		static void assertSaved(String key, boolean value) {
			assertEquals(value, RuntimeEnvironment.getApplication().getSharedPreferences("GCYInfo", Context.MODE_PRIVATE)
					.getBoolean(key, !value));
		}
	}
}
