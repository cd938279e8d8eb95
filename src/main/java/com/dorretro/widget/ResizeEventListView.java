/*
 * Extends ListView with constructors for code and XML inflation, and with draw, measure and
 * size-change overrides that only call the superclass, so it behaves like a plain ListView.
 */
package com.dorretro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

public class ResizeEventListView extends ListView {

	public ResizeEventListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ResizeEventListView(Context context) {
		super(context);
	}

	public ResizeEventListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	
}
