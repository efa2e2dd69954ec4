// Stand-in for org.cny.awf.net.http.Args of the outside library org.cny.awf: request arguments.
package org.cny.awf.net.http;

import java.util.LinkedHashMap;

import com.google.gson.Gson;

/**
 * Ordered request arguments: the query of a GET, the form fields of a POST. The key _hc_ is a
 * cache directive for H and is not sent.
 */
public class Args {

	public static V A(String key, Object val) {
		return new V().A(key, val);
	}

	public static class V extends LinkedHashMap<String, Object> {

		private static final long serialVersionUID = 1L;

		public V A(String key, Object val) {
			this.put(key, String.valueOf(val));
			return this;
		}

		// the value sent as its JSON text
		public V J(String key, Object val) {
			this.put(key, new Gson().toJson(val));
			return this;
		}
	}
}
