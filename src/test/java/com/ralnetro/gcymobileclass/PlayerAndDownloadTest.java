/*
 * Exercises the four video players and the download path. VideoActivity gets a serialized list of
 * Video objects and a position. VideoActivity_1 and VideoActivity_sousuo get a name and url, and
 * take their neighbours from lists set on AppContent. VideoActivity_sys gets only a name and url.
 * Each check reads the title bar and the VideoView URI, which should be the host followed by the
 * video's relative url, or a local file path once a download is recorded. The Before hook sets
 * Wi-Fi and a mounted card, and single tests override either one.
 */
package com.ralnetro.gcymobileclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndDownloadTest {
	/**
	 * Base URL from the gcy.host.url system property; every expected stream URI is this value
	 * followed by a relative url such as /videos/ohm.mp4.
	 */
	private final String host = System.getProperty("gcy.host.url");
	private final AppContent app = (AppContent) RuntimeEnvironment.getApplication();

	@Before
	public void onWifiWithCard() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Every fixture belongs to class "电路原理", the class name that download records are looked up by
	 * in DownloadedDBHelper. A status of 0 streams from the host; 1 makes the player use the local
	 * file, as the offline check at the end shows.
	 */
	private static Video video(String name, String url, int status) {
		Video video = new Video();
		video.setName(name);
		video.setUrl(url);
		video.setDownloadStatus(status);
		video.setClassName("电路原理");
		return video;
	}

	/**
	 * The video list travels as a Serializable ArrayList inside a nested Bundle under "Videos".
	 * The position and class title are top-level extras, so the player must read both places.
	 */
	private static Intent listIntent(Class<?> player, int position, Video... videos) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("Videos", new ArrayList<Video>(Arrays.asList(videos)));
		return new Intent(RuntimeEnvironment.getApplication(), player).putExtra("VideoPosition", position)
				.putExtra("CLASS_TITLE", "电路原理").putExtra("Videos", bundle);
	}

	/**
	 * Row shape of the AppContent child and video lists: keys video_name and video_url.
	 */
	private static HashMap<String, String> row(String name, String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("video_name", name);
		map.put("video_url", url);
		return map;
	}

	private static String title(Activity player) {
		return ((TextView) player.findViewById(R.id.act_video_titlebar_title_tv)).getText().toString();
	}

	private static String source(Activity player) {
		// Returns null when the player never set a URI; the Wi-Fi-only test depends on that.
		return shadowOf((VideoView) player.findViewById(R.id.act_video_videoview)).getVideoURIString();
	}

	/** Taps the button of the player's controller bar that carries this word. */
	private static void tap(Activity player, String word) {
		// If no button carries the word, find returns null and performClick throws, so a renamed
		// controller label fails the test at this point.
		Button button = find(player.getWindow().getDecorView(), word);
		button.performClick();
	}

	/**
	 * Depth-first search over the view tree that returns the first Button whose text equals the
	 * word exactly, or null when none matches.
	 */
	private static Button find(View view, String word) {
		if (view instanceof Button && word.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void listPlayerStreamsAndMovesWithinItsList() {
		// Starts at position 0 of a two-item list, so one "next" reaches the last item.
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, listIntent(VideoActivity.class, 0,
				video("欧姆定律", "/videos/ohm.mp4", 0), video("串联与并联", "/videos/series.mp4", 0))).setup();
		Activity player = controller.get();
		assertEquals("欧姆定律", title(player));
		assertEquals(host + "/videos/ohm.mp4", source(player));

		tap(player, "下一个");
		assertEquals("串联与并联", title(player));
		assertEquals(host + "/videos/series.mp4", source(player));
		// A second "next" on the last item leaves the title unchanged, so the list player stops at
		// the end instead of wrapping.
		tap(player, "下一个");
		assertEquals("串联与并联", title(player));
		tap(player, "上一个");
		assertEquals(host + "/videos/ohm.mp4", source(player));

		View titleBar = player.findViewById(R.id.act_video_titlebar_rl);
		// The first ACTION_UP on the video shows the title bar and the second hides it, so each
		// tap toggles the bar.
		player.findViewById(R.id.act_video_videoview).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.VISIBLE, titleBar.getVisibility());
		player.findViewById(R.id.act_video_videoview).dispatchTouchEvent(
				android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.GONE, titleBar.getVisibility());

		player.findViewById(R.id.act_video_titlebar_backbtn).performClick();
		controller.pause().stop().destroy();
		// After back and a full teardown, no receiver for the "YHCC" action may remain, so
		// everything the player registered must be unregistered by destroy.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("YHCC")).isEmpty());
	}

	@Test
	public void offWifiWithWifiOnlySetNothingLoads() {
		// Mobile data with the Wi-Fi-only setting at its default: the list player must leave the
		// VideoView without a URI.
		TestSupport.network(ConnectivityManager.TYPE_MOBILE);
		Activity player = Robolectric.buildActivity(VideoActivity.class,
				listIntent(VideoActivity.class, 0, video("欧姆定律", "/videos/ohm.mp4", 0))).setup().get();
		assertNull(source(player));
		List<List<HashMap<String, String>>> child = new ArrayList<List<HashMap<String, String>>>();
		child.add(Arrays.asList(row("欧姆定律", "/videos/ohm.mp4"), row("串联与并联", "/videos/series.mp4")));
		app.setChild(child);
		// The class player starts without group or child position extras; even after "next" it
		// keeps the first title and loads nothing.
		Activity classPlayer = Robolectric.buildActivity(VideoActivity_1.class, new Intent(app, VideoActivity_1.class)
				.putExtra("video_name", "欧姆定律").putExtra("video_url", "/videos/ohm.mp4")).setup().get();
		tap(classPlayer, "下一个");
		assertEquals("欧姆定律", title(classPlayer));
		assertNull(source(classPlayer));

		// Switching PLAY_WITH_WIFI off through the app's own preference helper lets the same
		// launch stream over mobile data, with a data-use warning toast.
		new com.ralnetro.gcymobileclass.data.local.SharedPreferencesLocalData(app).saveBooleanInfo("PLAY_WITH_WIFI", false);
		player = Robolectric.buildActivity(VideoActivity.class,
				listIntent(VideoActivity.class, 0, video("欧姆定律", "/videos/ohm.mp4", 0))).setup().get();
		assertEquals(host + "/videos/ohm.mp4", source(player));
		assertEquals("现在是使用2g/3g播放，请注意流量", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void classPlayerStopsAtTheEndsOfItsClass() {
		List<List<HashMap<String, String>>> child = new ArrayList<List<HashMap<String, String>>>();
		child.add(Arrays.asList(row("欧姆定律", "/videos/ohm.mp4"), row("串联与并联", "/videos/series.mp4")));
		app.setChild(child);
		// Child 1 of group 0 is the last of two rows: "next" gives the end toast, one "previous"
		// loads row 0, and a second gives the start toast.
		Intent intent = new Intent(app, VideoActivity_1.class).putExtra("video_name", "串联与并联")
				.putExtra("video_url", "/videos/series.mp4").putExtra("childPosition", 1).putExtra("groupPosition", 0);
		Activity player = Robolectric.buildActivity(VideoActivity_1.class, intent).setup().get();
		assertEquals(host + "/videos/series.mp4", source(player));
		tap(player, "下一个");
		assertEquals("已经是最后一个了", ShadowToast.getTextOfLatestToast());
		tap(player, "上一个");
		assertEquals("欧姆定律", title(player));
		assertEquals(host + "/videos/ohm.mp4", source(player));
		tap(player, "上一个");
		assertEquals("已经是第一个了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchPlayerFollowsTheListOfItsTag() throws Exception {
		app.setVideoList(new ArrayList<HashMap<String, String>>(Arrays.asList(row("欧姆定律", "/videos/ohm.mp4"),
				row("触电急救", "/videos/rescue.mp4"))));
		// The full list holds two rows and the filtered list one. With TAG 101 the player follows
		// the filtered list, so "next" from its only row reports the end.
		app.setNewVideoList(new ArrayList<HashMap<String, String>>(Arrays.asList(row("触电急救", "/videos/rescue.mp4"))));
		Intent filtered = new Intent(app, VideoActivity_sousuo.class).putExtra("video_name", "触电急救")
				.putExtra("video_url", "/videos/rescue.mp4").putExtra("TAG", 101);
		Activity player = Robolectric.buildActivity(VideoActivity_sousuo.class, filtered).setup().get();
		assertEquals(host + "/videos/rescue.mp4", source(player));
		tap(player, "下一个");
		assertEquals("已经是最后一个了", ShadowToast.getTextOfLatestToast());

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((ListView) search.findViewById(R.id.search_lv)).performItemClick(null, 1, 1);
		player = Robolectric.buildActivity(VideoActivity_sousuo.class, TestSupport.nextStarted()).setup().get();
		assertEquals("触电急救", title(player));
		tap(player, "上一个");
		assertEquals("欧姆定律", title(player));
		assertEquals(host + "/videos/ohm.mp4", source(player));
		tap(player, "下一个");
		assertEquals("触电急救", title(player));
	}

	@Test
	public void queuedDownloadWaitsForStorageAndItsCheckEndsWithTheService() throws Exception {
		// Storage starts unmounted, so the queued download reports the missing card and waits
		// instead of failing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
		controller.get().sBinder.addToDownload(video("触电急救", "/videos/rescue.mp4", 0));
		controller.get().sBinder.download(new android.os.Handler());
		assertEquals("没有找到SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each poll moves the main looper 5 seconds ahead, so a timed storage re-check can run.
		// Polling ends when the record for this video has status 1.
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				return new DownloadedDBHelper(app).getVideoStatus("电路原理", "触电急救") == 1;
			}
		});
		controller.destroy();
		// After destroy, no task may remain scheduled on the main looper; the service's repeating
		// storage check has to be removed when it is destroyed.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void scanPlayerPlaysTheNamedVideo() {
		Intent intent = new Intent(app, VideoActivity_sys.class).putExtra("video_name", "接线实操")
				.putExtra("video_url", "/videos/wiring.mp4");
		Activity player = Robolectric.buildActivity(VideoActivity_sys.class, intent).setup().get();
		assertEquals("接线实操", title(player));
		assertEquals(host + "/videos/wiring.mp4", source(player));
	}

	@Test
	public void downloadFromThePlayerSavesRecordsAndPlaysTheLocalFile() throws Exception {
		// Position 1 of a two-item list. The "下载" button opens DownloadActivity, and the test
		// keeps that intent to build the screen.
		Activity player = Robolectric.buildActivity(VideoActivity.class,
				listIntent(VideoActivity.class, 1, video("触电急救", "/videos/rescue.mp4", 0), video("欧姆定律", "/videos/ohm.mp4", 0))).setup().get();
		tap(player, "下载");
		Intent toDownload = TestSupport.nextStarted();
		assertEquals(DownloadActivity.class.getName(), toDownload.getComponent().getClassName());

		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Routes the activity's bindService for DownloadService to this service's binder, so the
		// screen and the test use one service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.sBinder);
		ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, toDownload).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.act_download_video_lv);
		// Taps the status icon of row 1, the ohm video, to start its download.
		list.getAdapter().getView(1, null, list).findViewById(R.id.act_download_list_item_video_download_status_icon_img).performClick();

		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "欧姆定律下载完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The file is saved under GCY/ on external storage and named after the last segment of its
		// url; its full length must match what the server sends.
		File saved = new File(Environment.getExternalStorageDirectory(), "GCY/ohm.mp4");
		assertEquals(20480, saved.length());
		assertEquals("100%", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.act_download_list_item_video_download_status_icon_tv)).getText().toString());
		// On completion the screen starts VideoActivity for the same position and class title, so
		// the finished video opens for viewing.
		Intent watch = TestSupport.nextStarted();
		assertEquals(VideoActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals(1, watch.getIntExtra("VideoPosition", -1));
		assertEquals("电路原理", watch.getStringExtra("CLASS_TITLE"));
		// Restarts the screen before the second download; the binding count checked afterwards
		// must still be 1, so returning to the foreground must not bind again.
		controller.pause().stop().restart().start().resume();
		list.getAdapter().getView(0, null, list).findViewById(R.id.act_download_list_item_video_download_status_icon_img).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "触电急救下载完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		controller.pause().stop().destroy();
		DownloadedDBHelper db = new DownloadedDBHelper(app);
		// The record is keyed by class and video name and keeps the relative url, not the local
		// path.
		assertEquals(1, db.getVideoStatus("电路原理", "欧姆定律"));
		assertEquals("/videos/ohm.mp4", db.getDownloadedVideos().get(0).getUrl());

		Activity offline = Robolectric.buildActivity(VideoActivity.class,
				listIntent(VideoActivity.class, 0, video("欧姆定律", "/videos/ohm.mp4", 1))).setup().get();
		assertEquals(saved.getAbsolutePath(), source(offline));
		// Removes the file so it cannot carry over into other tests.
		assertTrue(saved.delete());
	}
}
