/*
 * Implementers put the retry of their failed load in onReload.
 */
package com.dy.rcp.view;

/**
 * 功能描述:无网络界面点击重新加载的回调<br>
 */
public interface NetRecoverListener {

	void onReload();
}
