// Stand-in for org.cny.awf.net.http.CBase of the outside library org.cny.awf: the handle of one running request.
package org.cny.awf.net.http;

import java.util.Map;

/**
 * One request as H runs it: method, url (already made legal), the arguments sent, and the
 * key of its cached response (null when the response is not cached).
 */
public class CBase {

	public final String method;
	public final String url;
	public final Map<String, Object> args;
	public final String cacheKey;

	public CBase(String method, String url, Map<String, Object> args, String cacheKey) {
		this.method = method;
		this.url = url;
		this.args = args;
		this.cacheKey = cacheKey;
	}

	@Override
	public String toString() {
		return this.method + " " + this.url;
	}
}
