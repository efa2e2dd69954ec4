// Stand-in for org.cny.jwf.util.Callback of the outside library org.cny.jwf: a generic result callback.
package org.cny.jwf.util;

/**
 * code 0 is success; args carry the result or the error.
 */
public interface Callback {
	void onCallback(int code, Object... args);
}
