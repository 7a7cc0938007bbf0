/*
 * Inflates the floatwindowsize layout and copies width and height from big_window_layout's layout
 * parameters into static fields, overwritten by each new instance and readable by any code.
 */
package com.alnora.ahjhs.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnora.ahjhs.R;

/**
 * 悬浮窗口的大小类
 */
public class FloatWindowRangeSize extends LinearLayout {

	/**
	 * 悬浮窗口的宽度
	 */
	public static int viewWidth;

	/**
	 * 悬浮窗口的高度
	 */
	public static int viewHeight;

	public FloatWindowRangeSize(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.floatwindowsize, this);
		View view = findViewById(R.id.big_window_layout);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
	}

}
