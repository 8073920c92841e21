/*
 * Owns the one Camera used for scanning, created once by init and reached through get. The call
 * order is openDriver, startPreview, then repeated requestPreviewFrame and requestAutoFocus calls
 * whose results arrive as Handler messages, and finally stopPreview and closeDriver. The preview
 * size picked at open time is stamped onto every frame message, while the viewfinder rectangle
 * comes from the screen size.
 */
package com.dalvadex.popular.scanning.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的摄像头: 打开/关闭, 预览, 取一帧 (单次回调), 自动对焦, 以及取景框的位置.
 * 界面是竖屏, 预览画面旋转 90 度显示.
 */
public final class CameraManager {
	private static final long AUTO_FOCUS_INTERVAL = 1500L;
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Camera.Size previewSize;
	private Rect framingRect;
	private boolean previewing;

	/**
	 * Keeps the application context so the singleton holds no Activity; later calls are ignored,
	 * and get returns null until this has run.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/** 打开摄像头并把预览输出到 holder; 取与屏幕最接近的预览尺寸 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			Point screen = screenResolution();
			Camera.Size best = parameters.getPreviewSize();
			if (parameters.getSupportedPreviewSizes() != null) {
				// Picks the supported size whose pixel area is nearest the screen's, using long
				// products. Example: a 1080x1920 screen (2,073,600 pixels) offered 1920x1080 and
				// 1280x720 picks 1920x1080, whose difference is 0.
				long want = (long) screen.x * screen.y;
				for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
					if (best == null || Math.abs((long) s.width * s.height - want) < Math.abs((long) best.width * best.height - want)) {
						best = s;
					}
				}
				parameters.setPreviewSize(best.width, best.height);
				camera.setParameters(parameters);
			}
			// Read back from the camera so that the frame width and height match what the driver
			// uses, even when no list of supported sizes was given.
			previewSize = camera.getParameters().getPreviewSize();
			// Rotates only the on-screen preview; the bytes of each preview frame stay in sensor
			// orientation, which is why the decoder rotates them itself.
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so that no frame is delivered after the preview
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** 下一帧预览送到 handler: what=message, obj=数据 (NV21), arg1/arg2=宽/高 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					handler.obtainMessage(message, previewSize.width, previewSize.height, data).sendToTarget();
				}
			});
		}
	}

	/** 对焦一次, 结束后隔一段时间通知 handler 再次对焦 */
	public void requestAutoFocus(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera cam) {
					handler.sendEmptyMessageDelayed(message, AUTO_FOCUS_INTERVAL);
				}
			});
		}
	}

	/** 屏幕上的取景框: 居中的正方形, 边长为屏幕宽度的 5/8 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			Point screen = screenResolution();
			int side = Math.min(screen.x, screen.y) * 5 / 8;
			int left = (screen.x - side) / 2;
			// Centered horizontally, but only a third of the leftover height goes above it.
			// Example: 1080x1920 gives side 675, left 202 and top 415, so the rectangle runs from
			// 202,415 to 877,1090; it is cached after the first call.
			int top = (screen.y - side) / 3;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	private Point screenResolution() {
		return new Point(context.getResources().getDisplayMetrics().widthPixels,
				context.getResources().getDisplayMetrics().heightPixels);
	}
}
