// Stand-in for org.cny.awf.net.http.HResp of the outside library org.cny.awf: the HTTP response of a request.
package org.cny.awf.net.http;

import java.util.List;
import java.util.Map;

/**
 * Status code, headers, content type and body text of a response.
 */
public class HResp {

	public final int code;
	public final Map<String, List<String>> headers;
	public final String contentType;
	public final String body;

	public HResp(int code, Map<String, List<String>> headers, String contentType, String body) {
		this.code = code;
		this.headers = headers;
		this.contentType = contentType;
		this.body = body;
	}

	@Override
	public String toString() {
		return "HResp(" + this.code + "," + this.contentType + ")";
	}
}
