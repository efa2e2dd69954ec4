package com.dy.sso.bean;

/**
 * The "data" of a login reply: the token the sign-on server issued, the user id and the user.
 */
public class SSOHTTP {

	private String token = "";

	private int uid;

	private SsoDataUsr usr;

	public String getToken() {
		return token;
	}

	public int getUid() {
		return uid;
	}

	public SsoDataUsr getUsr() {
		return usr;
	}
}
