/*
 * Drives the scan path under Robolectric: the course screen's scan icon starts the scanner,
 * hand-built camera frames are fed to the scanner's preview callback, and a decoded code's text
 * travels as the "result" extra to the search screen, whose list click opens the player. The
 * @Before gives every test a Wi-Fi connection, which one test removes again. frame() builds the
 * frames, and cameraOf() reaches the scanner's camera.
 */
package com.ralnetro.gcymobileclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.myzxing.MyMainZxingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Before
	public void onWifi() {
		TestSupport.network(ConnectivityManager.TYPE_WIFI);
	}

	/** An NV21 frame of the preview's size: the QR code of text in its luminance plane, or a blank one. */
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 holds width*height luminance bytes plus half as many interleaved chroma bytes, so a
		// 640x480 preview needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 0xFF makes the whole luminance plane white, so a frame with no text holds nothing to
		// decode.
		Arrays.fill(nv21, (byte) 0xFF);
		if (text != null) {
			// The square code takes the shorter side so it fits in the frame at its top-left
			// corner.
			int side = Math.min(size.width, size.height);
			// The UTF-8 hint lets the non-ASCII text come back unchanged when the scanner decodes
			// it.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
					java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						// Only the luminance plane, indexed row by row as y*width+x, is written;
						// dark modules become 0 (black) and the chroma bytes stay as filled.
						nv21[y * size.width + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	private static Camera cameraOf(MyMainZxingActivity scanner) throws Exception {
		// Reads the scanner's private "camera" field by reflection, so renaming that field breaks
		// these tests.
		Field field = MyMainZxingActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(scanner);
	}

	@Test
	public void scanIconOpensScannerAndACodeListsItsVideos() throws Exception {
		// Registers camera 0 so the scanner finds a camera; without it the scanner takes the path
		// noCameraToastsAndCloses checks.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		SelectCouseActivity home = Robolectric.buildActivity(SelectCouseActivity.class).setup().get();
		home.findViewById(R.id.iv_sys).performClick();
		Intent scan = TestSupport.nextStarted();
		assertEquals(MyMainZxingActivity.class.getName(), scan.getComponent().getClassName());

		MyMainZxingActivity scanner = Robolectric.buildActivity(MyMainZxingActivity.class, scan).setup().get();
		Camera camera = cameraOf(scanner);
		// The preview must be running for invokePreviewCallback to deliver frames.
		assertTrue(shadowOf(camera).isPreviewing());
		// The frame is sized from the scanner's own preview size so the buffer length matches what
		// it decodes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame must neither close the scanner nor start anything.
		shadowOf(camera).invokePreviewCallback(frame(size, null));
		assertFalse(scanner.isFinishing());
		assertNull(shadowOf(scanner).getNextStartedActivity());

		// A readable frame closes the scanner and hands the encoded text on unchanged.
		shadowOf(camera).invokePreviewCallback(frame(size, "实操第"));
		assertTrue(scanner.isFinishing());
		Intent result = shadowOf(scanner).getNextStartedActivity();
		assertEquals("实操第", result.getStringExtra("result"));

		SysActivity found = Robolectric.buildActivity(SysActivity.class, result).setup().get();
		final ListView list = (ListView) found.findViewById(R.id.search_lv);
		// The search screen fills its list later, so the test waits until the adapter reports
		// exactly 18 rows before clicking.
		TestSupport.rows(list, 18);
		list.performItemClick(null, 1, 1);
		Intent play = TestSupport.nextStarted();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		// The player gets the whole list in a bundle plus an index; the -1 default would make
		// get() throw if the index were missing.
		List<Video> videos = (List<Video>) play.getBundleExtra("Videos").getSerializable("Videos");
		assertEquals("实操第二讲", videos.get(play.getIntExtra("VideoPosition", -1)).getName());
	}

	@Test
	public void typingBeforeTheListArrivesWaitsForIt() {
		// Dropping the active network keeps the search screen from loading its list.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Builds the scanner's result intent directly instead of scanning.
		Intent result = new Intent(RuntimeEnvironment.getApplication(), SysActivity.class).putExtra("result", "实操");
		SysActivity found = Robolectric.buildActivity(SysActivity.class, result).setup().get();
		((EditText) found.findViewById(R.id.et_search)).setText("实操第一");
		// Idling the main looper runs any work the text change posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Typing before any list exists must not create an adapter.
		assertNull(((ListView) found.findViewById(R.id.search_lv)).getAdapter());
	}

	@Test
	public void noCameraToastsAndCloses() {
		// With no camera registered, the scanner must show the toast and finish.
		ShadowCamera.clearCameraInfo();
		MyMainZxingActivity scanner = Robolectric.buildActivity(MyMainZxingActivity.class).setup().get();
		assertEquals("没有可用的摄像头", ShadowToast.getTextOfLatestToast());
		assertTrue(scanner.isFinishing());
	}
}
