// Stand-in for org.cny.jwf.netw.bean.Con of the outside library org.cny.jwf: the login/logout payload of the IM connection.
package org.cny.jwf.netw.bean;

/**
 * c the login type (10 device, 20 user), r the IM id bound by the login.
 */
public class Con {

	public int c;
	public String r;

	/**
	 * The server's reply to a login or logout: code 0 is success, err its failure text.
	 */
	public static class Res {
		public int code;
		public String err;
		public Con res;
	}
}
