// Stand-in for org.cny.awf.net.http.HCallback of the outside library org.cny.awf: the callbacks of H's requests.
package org.cny.awf.net.http;

import java.lang.reflect.Type;

import org.cny.jwf.hook.Hooks;

import com.google.gson.Gson;

/**
 * What H calls, always on the main thread: onProcess while a file part uploads, onSuccess with
 * the response of a 2xx answer, onError on any failure.
 */
public interface HCallback {

	void onProcess(CBase c, PIS pis, float rate);

	void onSuccess(CBase c, HResp res) throws Exception;

	void onError(CBase c, Throwable err) throws Exception;

	/**
	 * A callback that decodes the body to T. Every body first goes through the hooks
	 * registered under HDataCallback.class, with the arguments {callback, c, res, body}.
	 */
	public static abstract class HDataCallback<T> implements HCallback {

		@Override
		public void onProcess(CBase c, PIS pis, float rate) {
		}

		protected abstract T createData(String body) throws Exception;

		@Override
		public void onSuccess(CBase c, HResp res) throws Exception {
			Hooks.call(HDataCallback.class, this, c, res, res.body);
			T data;
			try {
				data = this.createData(res.body);
			} catch (Exception e) {
				this.onError(c, e);
				return;
			}
			this.onSuccess(c, res, data);
		}

		public abstract void onSuccess(CBase c, HResp res, T data) throws Exception;
	}

	/**
	 * Hands over the body text. On failure it gets the last body of the same request, or null.
	 */
	public static abstract class HCacheCallback extends HDataCallback<String> {

		public HCacheCallback() {
		}

		@Override
		protected String createData(String body) {
			return body;
		}

		@Override
		public void onError(CBase c, Throwable err) throws Exception {
			this.onError(c, H.cached(c), err);
		}

		@Override
		public abstract void onSuccess(CBase c, HResp res, String data) throws Exception;

		public abstract void onError(CBase c, String cache, Throwable err) throws Exception;
	}

	/**
	 * Decodes the body with Gson into the given class.
	 */
	public static abstract class GDataCallback<T> extends HDataCallback<T> {

		protected final Type cls;

		public GDataCallback(Class<?> cls) {
			this.cls = cls;
		}

		@Override
		protected T createData(String body) throws Exception {
			return new Gson().fromJson(body, this.cls);
		}
	}
}
