/*
 * Scans a barcode from the camera preview. onResume starts a decode HandlerThread and opens the
 * camera once the preview surface exists. Each frame is requested with a one-shot preview callback
 * and posted to the decode thread, so only one frame is handled at a time. handleMessage runs on
 * both threads: it decodes on the worker, then on the main thread either asks for another frame
 * after a miss or returns the text and finishes. onPause quits the thread and releases the camera,
 * so the whole cycle restarts on the next resume.
 */
package com.evtavik.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtavik.R;
import com.evtavik.utils.LogUtil;
import com.evtavik.view.HeaderBarView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫码：打开相机，逐帧取预览数据交给解码线程，解出文字后以 RESULT_OK 返回（extra "result"）。
 * 返回键或标题栏返回为 RESULT_CANCELED。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, Handler.Callback {

	private static final String TAG = "CaptureActivity";

	private Camera camera;
	/**
	 * The surface can outlive a pause, so this flag lets onResume open the camera at once instead
	 * of waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private Handler handler;// 主线程：接收解码结果
	private HandlerThread decodeThread;
	private Handler decodeHandler;// 解码线程
	/**
	 * Used only from the decode thread; decode resets it after every frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_capture);
		((HeaderBarView) findViewById(R.id.header_view)).setTitle(getString(R.string.scan_title));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
				BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// Decoding is restricted to QR, Code 128 and EAN-13, with text read as UTF-8.
		reader.setHints(hints);
		// Both handlers share this callback; msg.what decides which branch runs on which thread.
		handler = new Handler(Looper.getMainLooper(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is made on each resume because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(), this);
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Drops queued success and failure messages, so a result posted just before the pause can
		// neither finish the activity nor re-arm a released camera.
		handler.removeCallbacksAndMessages(null);
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
		}
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// The holder callback is removed only while the surface is still awaited, matching the
		// addCallback in onResume.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.capture_preview)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		// Guards against opening twice when both onResume and surfaceCreated reach this method.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview; frame data still arrives in sensor
			// orientation, which decode uses as is.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);// 取第一帧
		} catch (Exception e) {// 相机被占用或无权限
			LogUtil.e(TAG, e, "open camera");
			if (camera != null) {
				camera.release();
				camera = null;
			}
			// finish() without setResult returns RESULT_CANCELED to the caller.
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not released here; onPause does that.
		hasSurface = false;
	}

	/** 一帧预览数据（NV21）：交给解码线程 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decodeHandler == null || cam == null) {
			return;
		}
		// The preview size is read per frame and travels with the data in arg1 and arg2.
		Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode:// 解码线程
			Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			if (result != null) {
				handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
			} else {
				handler.sendEmptyMessage(R.id.decode_failed);
			}
			return true;
		case R.id.decode_failed:// 再取一帧
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
			return true;
		case R.id.decode_succeeded:// 返回扫描结果
			Intent data = new Intent();
			data.putExtra("result", (String) msg.obj);
			setResult(RESULT_OK, data);
			finish();
			return true;
		default:
			return false;
		}
	}

	private Result decode(byte[] data, int width, int height) {
		// An NV21 frame starts with a width * height luminance plane; for example, 640x480 needs
		// at least 307200 bytes, and anything shorter is treated as no result.
		if (data == null || data.length < width * height) {
			return null;
		}
		try {
			// Only the luminance plane is used: the full frame is the crop area and the image is
			// not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {// 本帧没有可识别的码
			return null;
		} finally {
			// Runs after both success and exception, so state from decodeWithState never carries
			// into the next frame.
			reader.reset();
		}
	}
}
