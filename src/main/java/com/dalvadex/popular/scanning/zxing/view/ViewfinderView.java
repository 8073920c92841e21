/*
 * Draws the scan overlay around CameraManager's framing rectangle: four mask bands, L-shaped
 * corner marks and a moving line. It then schedules its own redraw of the frame area 30 ms later,
 * so the animation keeps going while the view is drawn.
 */
package com.dalvadex.popular.scanning.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalvadex.popular.scanning.zxing.camera.CameraManager;

/**
 * 盖在预览上的取景框: 框外半透明遮罩, 四角标记, 上下移动的扫描线.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 30L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF22AC38;
	private static final int CORNER = 40;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		// Without a CameraManager nothing is drawn and no redraw is scheduled, so the animation
		// stops until something else invalidates the view.
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(MASK_COLOR);
		// Full-width strips above and below plus side strips only between frame.top and
		// frame.bottom cover everything outside the frame, with no area painted twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		int t = 8;
		canvas.drawRect(frame.left, frame.top, frame.left + CORNER, frame.top + t, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + t, frame.top + CORNER, paint);
		canvas.drawRect(frame.right - CORNER, frame.top, frame.right, frame.top + t, paint);
		canvas.drawRect(frame.right - t, frame.top, frame.right, frame.top + CORNER, paint);
		canvas.drawRect(frame.left, frame.bottom - t, frame.left + CORNER, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - CORNER, frame.left + t, frame.bottom, paint);
		canvas.drawRect(frame.right - CORNER, frame.bottom - t, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - t, frame.bottom - CORNER, frame.right, frame.bottom, paint);

		// 扫描线从上到下循环移动
		if (laserTop < frame.top || laserTop > frame.bottom - 4) {
			laserTop = frame.top;
		}
		canvas.drawRect(frame.left + t, laserTop, frame.right - t, laserTop + 4, paint);
		laserTop += 5;

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** 重新开始扫描时重画取景框 */
	public void drawViewfinder() {
		invalidate();
	}
}
