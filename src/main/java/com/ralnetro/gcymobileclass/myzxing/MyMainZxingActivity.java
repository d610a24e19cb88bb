/*
 * Opens the default camera in onCreate, points its preview at the SurfaceView once the surface
 * exists, and receives each preview frame in onPreviewFrame. Every frame is given as a whole-frame
 * luminance image to one QRCodeReader; the first frame that decodes starts SysActivity with the
 * text as the result extra and finishes this screen. onDestroy removes the frame callback before
 * stopping and releasing the camera.
 */
package com.ralnetro.gcymobileclass.myzxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.SysActivity;

/**
 * 扫一扫：decodes the camera's preview frames as QR codes; the text found opens SysActivity,
 * which lists the videos it names.
 */
public class MyMainZxingActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_zxing);
		// With no camera the screen closes at once; camera stays null and onDestroy skips the
		// release.
		if (Camera.getNumberOfCameras() == 0) {
			Toast.makeText(this, "没有可用的摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		camera = Camera.open();
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
		// Preview starts here; its display target is set later in surfaceCreated, once the holder
		// has a surface.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** A frame with a code opens the results; a frame without one leaves the scan going. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole preview, from 0,0 at full width and height, and the image is not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent(this, SysActivity.class);
			intent.putExtra("result", result.getText());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			// decode throws when a frame holds no code; reset clears the reader before the next
			// frame.
			reader.reset();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			// Removing the callback first keeps onPreviewFrame from running on a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
