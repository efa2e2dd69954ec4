/*
 * Lets the user drag out a rectangle and keeps each finished one on a stack, so undo and redo move
 * rectangles between rects and undoRects. While a drag is in progress only the rectangle being
 * dragged is drawn; otherwise the top of rects is drawn as a red outline. A new selection clears
 * the redo stack.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 截图选区：拖动手指画出要截取的矩形边框。每次拖动得到一个新选区，undo撤销最近的选区，redo恢复。
 * getRect返回当前选区，没有选区时为整个视图。
 */
public class ScreenShotBorderView extends View {

	private Paint paint;
	/**
	 * Committed selections, newest last; onDraw and getRect read only the last one.
	 */
	private ArrayList<Rect> rects = new ArrayList<Rect>();
	private ArrayList<Rect> undoRects = new ArrayList<Rect>();
	private Rect drawing;
	/**
	 * Touch-down point, fixed for the whole drag; each move builds the rectangle from it and the
	 * current finger point.
	 */
	private int downx;
	private int downy;

	public ScreenShotBorderView(Context context) {
		super(context);
		init();
	}

	public ScreenShotBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawing != null) {
			canvas.drawRect(drawing, paint);
		} else if (rects.size() != 0) {
			canvas.drawRect(rects.get(rects.size() - 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clamping to the view bounds keeps every selection inside the view, so getRect never
		// returns coordinates outside it.
		int x = Math.max(0, Math.min(getWidth(), (int) event.getX()));
		int y = Math.max(0, Math.min(getHeight(), (int) event.getY()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downx = x;
			downy = y;
			drawing = new Rect(x, y, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Min and max put the corners in order, so dragging up or left still gives a valid
			// rect: down at (100,80) with the finger at (40,20) gives (40,20,100,80).
			drawing = new Rect(Math.min(downx, x), Math.min(downy, y), Math.max(downx, x), Math.max(downy, y));
			break;
		case MotionEvent.ACTION_UP:
			drawing = new Rect(Math.min(downx, x), Math.min(downy, y), Math.max(downx, x), Math.max(downy, y));
			// 太小的选区不记录
			if (drawing.width() > 1 && drawing.height() > 1) {
				rects.add(drawing);
				// Once a new selection is recorded, redo can no longer bring back selections
				// undone before it.
				undoRects.clear();
			}
			drawing = null;
			break;
		}
		invalidate();
		// Returning true claims the gesture, so the move and up events keep arriving here.
		return true;
	}

	/**
	 * 撤销最近的选区
	 */
	public void undo() {
		if (rects.size() != 0) {
			undoRects.add(rects.remove(rects.size() - 1));
		}
		invalidate();
	}

	/**
	 * 恢复最近撤销的选区
	 */
	public void redo() {
		if (undoRects.size() != 0) {
			rects.add(undoRects.remove(undoRects.size() - 1));
		}
		invalidate();
	}

	/**
	 * 当前选区的一个副本，坐标相对于本视图
	 */
	public Rect getRect() {
		if (rects.size() == 0) {
			return new Rect(0, 0, getWidth(), getHeight());
		}
		return new Rect(rects.get(rects.size() - 1));
	}
}
