/*
 * Shows a drawable scaled to fit and centred, then lets a pinch zoom it between 1x and 4x of that
 * fitted size around the fingers' focus and a one-finger drag pan it. One matrix holds fit, zoom
 * and pan together; fit rebuilds it and resets scale when the drawable or view size changes, and
 * each touch event reaches the scale detector before any drag is applied.
 */
package com.ixletor.tvbmytv.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view, then zooms with a pinch (1x to 4x) and pans with a drag.
 */
public class TouchImageView extends ImageView {

	Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size, kept between 1 and 4.
	 */
	float scale = 1f;
	PointF last = new PointF();
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped target: scale 3.5 with a factor of 1.5 gives 5.25, which is cut to 4.
				float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
				// postScale needs the step from the current zoom, here 4 / 3.5 ≈ 1.14.
				float factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales the image to fit the view and centres it. */
	void fit() {
		Drawable d = getDrawable();
		// The super constructor may set a drawable before this class's fields exist.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio keeps the whole image inside: a 540x540 image in a 1080x1920 view gets
		// s = 2 and is shifted 420 down.
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - s * d.getIntrinsicWidth()) / 2f, (getHeight() - s * d.getIntrinsicHeight()) / 2f);
		scale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			last.set(event.getX(), event.getY());
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			setImageMatrix(matrix);
			last.set(event.getX(), event.getY());
		}
		// Returning true keeps the rest of the gesture coming after ACTION_DOWN.
		return true;
	}
}
