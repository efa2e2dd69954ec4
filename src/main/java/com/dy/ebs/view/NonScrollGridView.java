/*
 * Exposes com.dy.rcp.view.NonScrollGridView under this package, passing both constructors straight
 * to it with no behavior of its own.
 */
package com.dy.ebs.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 功能描述:不滚动的GridView，同com.dy.rcp.view.NonScrollGridView<br>
 */
public class NonScrollGridView extends com.dy.rcp.view.NonScrollGridView {

	public NonScrollGridView(Context context) {
		super(context);
	}

	public NonScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
