/*
 * Response bean for a user, group or session record, with Gson type tokens for parsing single and
 * list results.
 */
package com.dy.imsa.bean;

import com.dy.imsa.srv.ImDbI;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.cres.CRes;

/** * 用户, 组, 会话信息. */
public class Rinfo extends CRes.BaseRes<Rinfo> {

	public String r, alias, img;

	public int type;

	@Override
	public TypeToken<CRes<Rinfo>> createToken() {
		return new TypeToken<CRes<Rinfo>>() {};
	}

	@Override
	public TypeToken<CRes<List<Rinfo>>> createTokenL() {
		return new TypeToken<CRes<List<Rinfo>>>() {};
	}

	/** 转换为MsgG */
	public ImDbI.MsgG toMsg(int t) {
		// Copies r, alias and img into a new MsgG, passing t through and stamping it with the
		// current time in milliseconds.
		return new ImDbI.MsgG(r, alias, null, img, t, new Date().getTime(), 0);
	}
}
