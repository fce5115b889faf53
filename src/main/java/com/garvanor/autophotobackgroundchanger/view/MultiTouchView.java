package com.garvanor.autophotobackgroundchanger.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the photo over the view's background; one finger drags it, two fingers pinch to scale it.
 */
public class MultiTouchView extends View {
	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private float mLastX, mLastY, mLastDistance;

	public MultiTouchView(Context context) {
		super(context);
	}

	/** Sets the photo to draw; later ones keep the place of the first. */
	public void setPinchWidget(Bitmap bitmap) {
		// The matrix is not reset, so a new photo takes the place and scale of the last one.
		mBitmap = bitmap;
		invalidate();
	}

	/** Fits the photo inside the view, centred. */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Fits the photo only if one is set before the view gets its size.
		if (mBitmap != null) {
			// Capped at 1, so a small photo is never enlarged: a 40x40 photo in a 1080x1500 view
			// keeps scale 1 and moves to 520, 730.
			float scale = Math.min(1, Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight()));
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((width - mBitmap.getWidth() * scale) / 2, (height - mBitmap.getHeight() * scale) / 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the finger that stays down leads once the other one lifts
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		float x = event.getX(index), y = event.getY(index);
		// Only pointers 0 and 1 count. With one finger the distance is 0, which makes a move a
		// drag.
		float distance = event.getPointerCount() > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// mLastDistance is 0 when the last event had one finger, so there is no ratio to scale
			// by.
			if (distance > 0 && mLastDistance > 0) {
				// Scales about the midpoint of the fingers: a gap going from 20 to 40 doubles the
				// photo.
				mMatrix.postScale(distance / mLastDistance, distance / mLastDistance, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			} else {
				mMatrix.postTranslate(x - mLastX, y - mLastY);
			}
			invalidate();
		}
		// Stored on every event, including DOWN and POINTER_UP, so the next move starts from the
		// finger that leads now and the photo doesn't jump.
		mLastX = x;
		mLastY = y;
		mLastDistance = distance;
		// True on DOWN is needed to get the moves that follow.
		return true;
	}
}
