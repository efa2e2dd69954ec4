/*
 * Holds one attribute record as plain mutable fields with getters and setters: a key and name, a
 * string value and an int value, a val_t string, several int ids, and ns and status strings.
 * String fields start as "" and int fields as 0, so a fresh instance returns no nulls. Setters
 * assign without checks, so null can still be stored.
 */
package com.dy.sso.bean;

public class SsoDataUsrAttrs {

	private int tid;

	private String a_key = "";

	private String a_name = "";

	/**
	 * s_val and n_val are separate slots; nothing here ties either one to val_t or requires one of
	 * them to be set.
	 */
	private String s_val = "";

	private int n_val;

	private String val_t = "";

	private int uid;

	private int oid;

	private int gno;

	private String ns = "";

	private String status = "";

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getA_key() {
		return a_key;
	}

	public void setA_key(String a_key) {
		this.a_key = a_key;
	}

	public String getA_name() {
		return a_name;
	}

	public void setA_name(String a_name) {
		this.a_name = a_name;
	}

	public String getS_val() {
		return s_val;
	}

	public void setS_val(String s_val) {
		this.s_val = s_val;
	}

	public int getN_val() {
		return n_val;
	}

	public void setN_val(int n_val) {
		this.n_val = n_val;
	}

	public String getVal_t() {
		return val_t;
	}

	public void setVal_t(String val_t) {
		this.val_t = val_t;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getGno() {
		return gno;
	}

	public void setGno(int gno) {
		this.gno = gno;
	}

	public String getNs() {
		return ns;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
