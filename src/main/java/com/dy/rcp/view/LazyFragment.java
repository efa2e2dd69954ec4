/*
 * Pages that extend this fragment load their data only when shown: setUserVisibleHint stores the
 * visibility in isVisible and calls lazyLoad each time the page becomes visible.
 */
package com.dy.rcp.view;

import android.support.v4.app.Fragment;

/**
 * 功能描述:懒加载的Fragment，只有可见时才加载数据<br>
 * 子类自己声明isPrepared，在lazyLoad中判断isPrepared和isVisible
 */
public abstract class LazyFragment extends Fragment {

	/** 当前页是否可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	/**
	 * 功能描述:可见时加载数据<br>
	 */
	protected abstract void lazyLoad();
}
