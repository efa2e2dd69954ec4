/*
 * A full-screen picture that handles its own touches. One finger moves it and two fingers scale
 * it; the view's scale and translation are the only picture state. A down starts a drag, and a
 * second pointer switches to zooming based on the distance between the fingers. Lifting a pointer
 * returns to dragging from the new position, and a final release at 1x puts the picture back in
 * place. setScreen_W and setScreen_H set the area the drag is kept within; when unset, the view's
 * own size is used.
 */
package com.dy.rcp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.cny.awf.view.ImageView;

/**
 * Full-screen picture that can be dragged with one finger and zoomed with two. The zoom stays
 * between 1x and 4x; at 1x the picture snaps back to its place.
 */
public class DragImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private Activity mActivity;
	private int screen_W, screen_H;

	/**
	 * Raw screen coordinates, which stay stable while the view itself is being translated.
	 */
	private float lastX, lastY;
	private float startDistance;
	private float startScale = 1f;
	private boolean zooming;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			zooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				startDistance = distance(event);
				startScale = getScaleX();
				// Fingers less than 10 px apart leave zooming off, so the later division by
				// startDistance never uses a tiny or zero value.
				zooming = startDistance > 10f;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (zooming && event.getPointerCount() >= 2) {
				// The scale is relative to the start. Starting at 1.5 with the fingers going from
				// 200 to 300 px apart gives 2.25, which is then clamped to the range 1 to 4.
				float scale = startScale * distance(event) / startDistance;
				scale = Math.max(1f, Math.min(MAX_SCALE, scale));
				setScaleX(scale);
				setScaleY(scale);
			} else if (!zooming) {
				moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			zooming = false;
			// Restarts the drag from the current point, so finger movement made during the zoom is
			// not applied as a drag.
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only at 1x is the offset cleared; a zoomed picture keeps where it was dragged.
			if (getScaleX() <= 1f) {
				setTranslationX(0);
				setTranslationY(0);
			}
			break;
		}
		// Returning true claims every gesture, so the view also receives the moves and ups that
		// follow the down.
		return true;
	}

	/**
	 * Moves the picture, keeping its zoomed edges from leaving the screen area.
	 */
	private void moveBy(float dx, float dy) {
		float w = screen_W > 0 ? screen_W : getWidth();
		float h = screen_H > 0 ? screen_H : getHeight();
		// The picture may move by half of the amount its scaled size exceeds the area. A 1080-wide
		// view at 2x on a 1080-wide screen gives (2160 - 1080) / 2 = 540 each way; at 1x the limit
		// is 0.
		float maxX = Math.max(0, (getWidth() * getScaleX() - w) / 2);
		float maxY = Math.max(0, (getHeight() * getScaleY() - h) / 2);
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}

	private float distance(MotionEvent event) {
		// Uses pointer indexes 0 and 1. Both callers first check that at least two pointers are
		// down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
