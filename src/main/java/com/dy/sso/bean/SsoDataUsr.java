package com.dy.sso.bean;

import java.util.List;

/**
 * The logged-in user as the sign-on server gives it: id (tid), login name (usr) and its attribute
 * rows.
 */
public class SsoDataUsr {

	private int tid;

	private String usr = "";

	private List<SsoDataUsrAttrs> attrs;

	public String getUsr() {
		return usr;
	}
}
