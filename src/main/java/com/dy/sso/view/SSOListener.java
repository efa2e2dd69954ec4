package com.dy.sso.view;

import com.dy.sso.bean.SSOHTTP;

/**
 * Told how a login that Dysso.login opened has ended. onComplete runs on the main thread after the
 * token is stored; onCancel when the login screen is left without logging in.
 */
public interface SSOListener {

	void onComplete(SSOHTTP data);

	void onCancel();
}
