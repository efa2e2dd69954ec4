/*
 * Supplies the Gson type tokens that CRes needs to parse one Waiter or a list of them; the
 * anonymous subclasses keep the generic types at runtime.
 */
package com.dy.imsa.bean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.cny.awf.net.http.cres.CRes;

/** 客服. */
public class Waiter extends CRes.BaseRes<Waiter> {

	public String uuid, alias, img;

	@Override
	public TypeToken<CRes<Waiter>> createToken() {
		return new TypeToken<CRes<Waiter>>() {};
	}

	@Override
	public TypeToken<CRes<List<Waiter>>> createTokenL() {
		return new TypeToken<CRes<List<Waiter>>>() {};
	}
}
