/*
 * Darkens everything outside a centred crop window and outlines that window in white, redrawing
 * the mask from the view's current size on each draw. The window keeps BORDERDISTANCE pixels clear
 * on the left and right and has the same aspect ratio as the view, so it is a scaled-down copy of
 * the screen shape. The same paint object is recoloured between the mask pass and the border pass.
 */
package com.garlelix.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义绘图 遮罩层
 */
public class ClipView extends View {
	private Paint mPaint = new Paint();
	// 可调整 根据设备分辨率
	public static final int BORDERDISTANCE = 80;

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 不能在构造方法中获得正确的值
		int width = this.getWidth();
		int height = this.getHeight();

		// 屏幕宽高比
		float hwScale = (float) width / height;
		// Example: for a 1080x1920 view, hwScale is 0.5625, borderWidth is 920 and borderHeight is
		// 920 / 0.5625, which truncates to 1635.
		int borderWidth = width - 2 * BORDERDISTANCE;
		int borderHeight = (int) (borderWidth / hwScale);

		// 设置绘制边框的画笔
		mPaint.setColor(0xaa000000);
		// Four rectangles cover the frame around the window. In the 1080x1920 example these are
		// the top band 0–142, the bottom band 1777–1920, the left strip 0–80 and the right strip
		// 1000–1080, so the window itself stays unpainted.
		canvas.drawRect(0, 0, width, (height - borderHeight) / 2, mPaint);
		canvas.drawRect(0, (height + borderHeight) / 2, width, height, mPaint);
		canvas.drawRect(0, (height - borderHeight) / 2, BORDERDISTANCE,
				(height + borderHeight) / 2, mPaint);
		canvas.drawRect(BORDERDISTANCE + borderWidth, (height - borderHeight)
				/ 2, width, (height + borderHeight) / 2, mPaint);

		// 边线
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2f);
		// The four lines trace the window's edges with the same coordinates as the mask, so the
		// outline sits exactly on the boundary of the dark area.
		canvas.drawLine(BORDERDISTANCE, (height - borderHeight) / 2, width
				- BORDERDISTANCE, (height - borderHeight) / 2, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height + borderHeight) / 2, width
				- BORDERDISTANCE, (height + borderHeight) / 2, mPaint);
		canvas.drawLine(BORDERDISTANCE, (height - borderHeight) / 2,
				BORDERDISTANCE, (height + borderHeight) / 2, mPaint);
		canvas.drawLine(width - BORDERDISTANCE, (height - borderHeight) / 2,
				width - BORDERDISTANCE, (height + borderHeight) / 2, mPaint);
	}
}
