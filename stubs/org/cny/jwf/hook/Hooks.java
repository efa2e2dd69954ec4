// Stand-in for org.cny.jwf.hook.Hooks of the outside library org.cny.jwf: hooks registered under a key class.
package org.cny.jwf.hook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hooks kept per key class. The library calls them with call(key, args...); a hook returning
 * non-zero stops the ones after it.
 */
public class Hooks {

	public interface Hookable {
		int onCall(Object[] args);
	}

	private static final Map<Class<?>, List<Hookable>> HOOKS = new HashMap<Class<?>, List<Hookable>>();

	public static void add(Class<?> key, Hookable h) {
		synchronized (HOOKS) {
			List<Hookable> hs = HOOKS.get(key);
			if (hs == null) {
				hs = new ArrayList<Hookable>();
				HOOKS.put(key, hs);
			}
			hs.add(h);
		}
	}

	public static void remove(Class<?> key, Hookable h) {
		synchronized (HOOKS) {
			List<Hookable> hs = HOOKS.get(key);
			if (hs != null) {
				hs.remove(h);
			}
		}
	}

	public static int call(Class<?> key, Object... args) {
		List<Hookable> hs;
		synchronized (HOOKS) {
			hs = HOOKS.get(key);
			if (hs == null) {
				return 0;
			}
			hs = new ArrayList<Hookable>(hs);
		}
		for (Hookable h : hs) {
			int r = h.onCall(args);
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}
}
