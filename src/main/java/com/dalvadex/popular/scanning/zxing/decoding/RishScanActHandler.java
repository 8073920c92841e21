/*
 * Runs the scan loop between the camera, a background decode thread and RichScanAct. Frames
 * requested from CameraManager land on the decode thread, and each result comes back here as
 * DECODE_SUCCEEDED or DECODE_FAILED. A failure requests the next frame, so one frame is in flight
 * at a time. The state field gates both the frame loop and the autofocus loop, which stop once a
 * code is found or quitSynchronously runs.
 */
package com.dalvadex.popular.scanning.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.scanning.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码界面的消息循环 (主线程): 预览帧交给解码线程, 解不出来就取下一帧, 解出来就交给
 * RichScanAct.handleDecode 结束扫描. 同时每隔一段时间自动对焦.
 */
public final class RishScanActHandler extends Handler {
	private static final int AUTO_FOCUS = 1;
	private static final int DECODE = 2;
	private static final int DECODE_SUCCEEDED = 3;
	private static final int DECODE_FAILED = 4;

	private enum State { PREVIEW, SUCCESS, DONE }

	private final RichScanAct activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private State state;

	/** decodeFormats 为空时识别所有格式; characterSet 为空时由 zxing 判断编码 */
	public RishScanActHandler(RichScanAct activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// Set to SUCCESS first because restartPreviewAndDecode proceeds only from that state; it
		// then switches to PREVIEW and starts both loops.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case AUTO_FOCUS:
			if (state == State.PREVIEW) {
				// Each finished focus posts another AUTO_FOCUS 1.5 s later, so focusing repeats
				// only while the state stays PREVIEW.
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			// Leaving PREVIEW here stops the autofocus loop, and no new frame is requested, so
			// decoding halts after the first result.
			state = State.SUCCESS;
			activity.handleDecode((Result) msg.obj, (Bitmap) msg.getData().getParcelable("barcode_bitmap"));
			break;
		case DECODE_FAILED:
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			break;
		}
	}

	/** 停止预览和解码线程; 之后不会再回调界面 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms for the decode thread to end; the removals that follow drop
			// results already queued at that point.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}

	/** 解码线程: 横向的预览帧先转成竖屏方向 (只用亮度部分), 再整帧识别 */
	private void decode(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rotates the luminance plane 90 degrees clockwise: pixel (x, y) lands in row x,
				// column height-y-1 of an image that is height pixels wide. For a 640x480 frame,
				// pixel (0,0) moves to index 479 of a 480x640 result.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// Width and height are swapped to match the rotated buffer, and the crop covers the whole
		// frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
		Result rawResult = null;
		try {
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 这一帧没有码
		} finally {
			// reset runs even when decoding throws, so each frame starts from clean reader state.
			reader.reset();
		}
		Handler handler = activity.getHandler();
		// With no handler on the activity the result is dropped and no further frame is requested.
		if (handler == null) {
			return;
		}
		if (rawResult != null) {
			Message message = Message.obtain(handler, DECODE_SUCCEEDED, rawResult);
			message.getData().putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.sendToTarget();
		} else {
			Message.obtain(handler, DECODE_FAILED).sendToTarget();
		}
	}
}
