package com.dy.rcp.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadow of TabHost puts the tab indicators into the TabHost itself and switches tabs by
 * itself; these empty shadows, named in @Config(shadows), let the framework's TabHost and TabWidget run as on a
 * device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
