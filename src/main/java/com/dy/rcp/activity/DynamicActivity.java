/*
 * Shows the activity_dynamic_layout screen and nothing else; it loads no data and sets no
 * listeners.
 */
package com.dy.rcp.activity;

import android.os.Bundle;

import com.dy.rcp.R;

import org.cny.awf.base.BaseAty;

/**
 * 我的-动态
 */
public class DynamicActivity extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_dynamic_layout);
    }

}
