// Stand-in for org.cny.awf.net.http.cres.CRes of the outside library org.cny.awf: the typed JSON envelope and its callbacks.
package org.cny.awf.net.http.cres;

import java.lang.reflect.Type;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The envelope {"code":int,"msg":String,"data":T} of the servers' answers.
 */
public class CRes<T> {

	public int code;
	public String msg;
	public T data;

	@Override
	public String toString() {
		return "CRes(code:" + this.code + ",msg:" + this.msg + ",data:" + this.data + ")";
	}

	/**
	 * A bean that knows the Gson types of its envelopes.
	 */
	public static abstract class BaseRes<T> {

		public BaseRes() {
		}

		public abstract TypeToken<CRes<T>> createToken();

		public abstract TypeToken<CRes<List<T>>> createTokenL();
	}

	// decodes a cached body, or gives null when there is none or it does not decode
	static <X> X decodeCache(CBase c, Type type) {
		String cache = H.cached(c);
		if (cache == null || cache.isEmpty()) {
			return null;
		}
		try {
			return new Gson().fromJson(cache, type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Decodes the body as CRes&lt;List&lt;T&gt;&gt;.
	 */
	public static abstract class HResCallbackL<T> extends HCallback.HDataCallback<CRes<List<T>>> {

		protected final Type type;

		public HResCallbackL(Class<T> cls) {
			this.type = TypeToken.getParameterized(CRes.class, TypeToken.getParameterized(List.class, cls).getType()).getType();
		}

		@Override
		protected CRes<List<T>> createData(String body) throws Exception {
			return new Gson().fromJson(body, this.type);
		}

		@Override
		public void onError(CBase c, Throwable err) throws Exception {
			this.onError(c, CRes.<CRes<List<T>>> decodeCache(c, this.type), err);
		}

		@Override
		public abstract void onSuccess(CBase c, HResp res, CRes<List<T>> data) throws Exception;

		public abstract void onError(CBase c, CRes<List<T>> cache, Throwable err) throws Exception;
	}

	/**
	 * Decodes the body as CRes&lt;T&gt; with the type from createToken.
	 */
	public static abstract class HResCallbackN<T> extends HCallback.HDataCallback<CRes<T>> {

		public HResCallbackN() {
		}

		protected abstract Type createToken() throws Exception;

		@Override
		protected CRes<T> createData(String body) throws Exception {
			return new Gson().fromJson(body, this.createToken());
		}

		@Override
		public void onError(CBase c, Throwable err) throws Exception {
			CRes<T> cache = null;
			try {
				cache = CRes.<CRes<T>> decodeCache(c, this.createToken());
			} catch (Exception e) {
			}
			this.onError(c, cache, err);
		}

		@Override
		public abstract void onSuccess(CBase c, HResp res, CRes<T> data) throws Exception;

		public abstract void onError(CBase c, CRes<T> cache, Throwable err) throws Exception;
	}
}
