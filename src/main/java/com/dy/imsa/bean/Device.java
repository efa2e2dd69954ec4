package com.dy.imsa.bean;

/** 设备, 注册设备后由服务器分配. */
public class Device {

	/** 设备令牌 */
	public String id;

	/** 注册设备的返回 */
	public static class Res {

		public int code;

		public String err;

		public Device data;
	}
}
