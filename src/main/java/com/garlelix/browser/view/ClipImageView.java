/*
 * Lets the user frame a picture for cropping. The constructor waits for the first usable layout,
 * initMatrix fits the picture to the clear box, onTouchEvent moves it, and clip cuts the box out.
 * All movement lives in matrix. Each gesture copies matrix to savedMatrix when it starts, and each
 * move rebuilds matrix from that copy plus the total offset or scale so far, so rounding does not
 * build up between move events. getClipRect serves both placement and cropping, so both use the
 * same box.
 */
package com.garlelix.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.garlelix.browser.R;

/**
 * Picture under ClipView's frame. One finger drags the picture and two fingers scale it. After
 * layout the picture is scaled to cover ClipView's clear box and centred on it, and clip()
 * returns the part of the picture that lies under that box.
 */
public class ClipImageView extends ImageView {

	/**
	 * Gesture modes: NONE ignores moves, DRAG translates the picture, and ZOOM scales it about
	 * mid.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	/**
	 * Finger position at ACTION_DOWN; drag offsets are measured from here.
	 */
	private PointF start = new PointF();
	/**
	 * Zoom pivot, fixed when the second finger goes down.
	 */
	private PointF mid = new PointF();
	/**
	 * Finger spacing when the zoom began. The zoom factor is the current spacing divided by this.
	 */
	private float oldDist = 1f;
	/**
	 * False until the picture has been placed in the box.
	 */
	private boolean isStart = false;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		// The box comes from ClipView's size, which is only known once the whole window has been
		// laid out, so the first placement waits for the global layout.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// getWidth() > 0 skips layout passes made before this view has a size.
						// isStart makes the placement happen once, so later layouts do not undo
						// the user's moves.
						if (!isStart && getDrawable() != null && getWidth() > 0) {
							initMatrix();
						}
					}
				});
	}

	/**
	 * Scales the picture so it covers the clear box and centres it there.
	 */
	private void initMatrix() {
		RectF box = getClipRect();
		Drawable d = getDrawable();
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// max picks the larger factor, so both sides reach the box. For example, a 1000x500
		// picture and a 900x600 box give max(0.9, 1.2) = 1.2, so the picture becomes 1200x600 and
		// overhangs by 150 px on each side.
		float scale = Math.max(box.width() / dw, box.height() / dh);
		matrix.reset();
		matrix.postScale(scale, scale);
		// The translation is posted after the scale, so it is in view pixels; it puts the scaled
		// picture's centre on the box's centre.
		matrix.postTranslate(box.centerX() - dw * scale / 2, box.centerY() - dh
				* scale / 2);
		setImageMatrix(matrix);
		isStart = true;
	}

	/**
	 * ClipView's clear box, computed the way ClipView draws it. ClipView fills the same
	 * FrameLayout as this view, so its coordinates are this view's.
	 */
	private RectF getClipRect() {
		View clipView = getRootView().findViewById(R.id.clipview);
		int width = clipView.getWidth();
		int height = clipView.getHeight();
		// The box keeps ClipView's own aspect ratio. For example, a 1080x1920 view with a
		// BORDERDISTANCE of 50 gives a width of 980 and a height of (int)(980 / 0.5625) = 1742.
		// Integer halving then places it from 89 to 1831.
		float hwScale = (float) width / height;
		int borderWidth = width - 2 * ClipView.BORDERDISTANCE;
		int borderHeight = (int) (borderWidth / hwScale);
		return new RectF(ClipView.BORDERDISTANCE, (height - borderHeight) / 2,
				ClipView.BORDERDISTANCE + borderWidth, (height + borderHeight) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Every ACTION_DOWN starts a drag from the current matrix.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px are taken as one, so they do not start a zoom.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture. A finger left on the screen does not drag again
		// until all fingers are up and a new ACTION_DOWN arrives.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move starts again from the matrix saved at the gesture's start.
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				// Spacings of 10 px or less are ignored, so the ratio is never taken from a
				// near-zero distance.
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// For example, fingers 200 px apart at the start and 300 px apart now give 1.5
					// times the saved scale, about mid.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		default:
			break;
		}
		// The matrix is applied after every event. Returning true keeps this view receiving the
		// rest of the gesture.
		setImageMatrix(matrix);
		return true;
	}

	/**
	 * Distance between the first two fingers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Middle point between the first two fingers.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Returns the part of bitmap that lies under ClipView's clear box. bitmap is the picture this
	 * view shows; the box is mapped back through the image matrix into the drawable's intrinsic
	 * size and from there into the bitmap's pixels, which may differ by density. Parts of the box
	 * outside the picture are left out.
	 */
	public Bitmap clip(Bitmap bitmap) {
		RectF box = getClipRect();
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		// This maps the box back into drawable coordinates. For example, with scale 1.2 and x
		// offset -100, a box from 50 to 950 maps to (50 + 100) / 1.2 = 125 through (950 + 100) /
		// 1.2 = 875.
		inverse.mapRect(box);
		Drawable d = getDrawable();
		// For example, a drawable reporting 500 px wide for a 1000-pixel-wide bitmap gives sx = 2,
		// so drawable coordinates double into bitmap pixels.
		float sx = (float) bitmap.getWidth() / d.getIntrinsicWidth();
		float sy = (float) bitmap.getHeight() / d.getIntrinsicHeight();
		int left = Math.max(0, Math.round(box.left * sx));
		int top = Math.max(0, Math.round(box.top * sy));
		int right = Math.min(bitmap.getWidth(), Math.round(box.right * sx));
		int bottom = Math.min(bitmap.getHeight(), Math.round(box.bottom * sy));
		return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	}
}
