/*
 * Draws freehand strokes from touch input and keeps them for undo, redo and clear. onTouchEvent
 * builds one Path per gesture and appends it to pathlist when the finger lifts, and onDraw paints
 * every stored path plus the one in progress with a single shared Paint. undo moves the last
 * stroke to undolist or, when no strokes remain, brings back the paths saved by the last clear;
 * redo moves strokes back only while canredo is set.
 */
package com.dy.ebs.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CanvasView extends View {

	private final int PENSIZE = 5;
	private float downx;
	private float downy;
	private float movex;
	private float movey;
	private boolean isdrawing = false;		//是否正在画线的状态
	/**
	 * Set by undo and reset when a stroke finishes, so redo only acts between an undo and the next
	 * new stroke.
	 */
	private boolean canredo = false;			//是否可以重做
	private Paint paint;
	private Path path;
	private ArrayList<Path> pathlist;
	private ArrayList<Path> undolist;
	private ArrayList<Path> clearlist;	//清屏时保存被清除的路径，供撤销恢复

	public CanvasView(Context context) {
		super(context);
		inisCreate();
	}

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inisCreate();
	}

	private void inisCreate() {
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		path = new Path();
		pathlist = new ArrayList<Path>();
		undolist = new ArrayList<Path>();
		clearlist = new ArrayList<Path>();
		inisPaint();
	}
	private void inisPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(PENSIZE);
		paint.setStyle(Paint.Style.STROKE);
		
		paint.setStrokeJoin(Paint.Join.ROUND); // 设置圆角，减少杂点
		paint.setStrokeCap(Paint.Cap.ROUND);// 设置笔触头圆角
		paint.setDither(true);// 开启防抖动
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		for(int i = 0;i<pathlist.size();i++)
			{
			canvas.drawPath(pathlist.get(i), paint);
			}
		// The current gesture is not in pathlist until ACTION_UP, so it is drawn separately here.
		if(isdrawing)	
			canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("CV------------TOUCH");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//刚开始画的时候
			isdrawing = true;
			path = new Path();
			downx = event.getX();		//获取到按下位置的坐标
			downy = event.getY();
			path.moveTo(downx, downy);	//移动到这个坐标
			break;
		case MotionEvent.ACTION_MOVE:
			//平滑的移动画线
			movex = event.getX();
			movey = event.getY();
			// Uses the previous point as control and the midpoint as end, e.g. previous (10,20)
			// and new (30,40) give control (10,20) and end (20,30), which smooths the line between
			// touch samples.
			path.quadTo(downx, downy, (movex + downx)/2, (movey + downy)/2);
			downx = movex;
			downy = movey;
			break;
		case MotionEvent.ACTION_UP:
			//当手指抬起的时候,记录这个新画的path
			isdrawing = false;
			canredo = false;
			// Extends the path to the exact lift point, since the last quadTo stopped at a
			// midpoint.
			path.lineTo(event.getX(), event.getY());
			pathlist.add(path);			
			break;
		}
		//调用ondraw()
		invalidate();	
		return true;
	}

	/**
	 * 清屏函数
	 */
	public void clear() {
		clearlist.clear();
		// Replaces any earlier saved set, so only the most recent clear can be undone.
		clearlist.addAll(pathlist);
		pathlist.clear();
		invalidate();
	}

	/**
	 * 撤销函数
	 */
	public void undo() {
		canredo = true;
		if (pathlist.size() != 0) {
			undolist.add(pathlist.get(pathlist.size() - 1));
			pathlist.remove(pathlist.size() - 1);
		} else if(clearlist.size() != 0){
			pathlist.addAll(clearlist);
			clearlist.clear();
		}
		invalidate();
	}

	/**
	 * 重做函数
	 */
	public void redo() {
		if (canredo&&undolist.size() != 0) {
			pathlist.add(undolist.get(undolist.size() - 1));
			undolist.remove(undolist.size() - 1);
		}
		invalidate();
	}
}
