package com.dy.rcp.im;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.msl.MsL;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.imsa.srv.ImDbI;
import com.dy.rcp.R;

import org.cny.jwf.util.Callback;

/**
 * 即时聊天服务
 */
public class ImSrv extends com.dy.imsa.srv.ImSrv {

	static {
		// Stores this subclass in the inherited CLS field as soon as the class loads (RCPApp starts
		// it), so base-class code that uses CLS gets this subclass and not the base ImSrv.
		CLS = ImSrv.class;
	}

	protected String localAtyName() {
        return "com.dy.rcp.activity.MainActivity";
	}
	
	protected int notifySmallIcon() {
		return R.drawable.icon_book_128;
	}

	protected int notifyLargeIcon() {
		return R.drawable.icon_book_128;
	}

	public void onCreate() {
		super.onCreate();
		// Any local broadcast with action "SSO" makes the service log in again, using the "token"
		// string extra from that intent.
		LocalBroadcastManager.getInstance(this).registerReceiver(new SSoReceiver(),  new IntentFilter("SSO"));
	}
	
    class SSoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			ImSrv.this.relogin(intent.getStringExtra("token"));
		}
    	
    }
    
	/////////////////

	protected static ImSrv IMS = null;

	/**
	 * Shared by every caller of init and free. IMS holds the bound instance between connect and
	 * disconnect or free, and is null at all other times.
	 */
	protected static ServiceConnection sc = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder ib) {
			// The binder must be an ImBinder, and the object it returns must be this subclass, or
			// this cast throws.
			IMS = (ImSrv) ((ImBinder) ib).im();
			// The unread total is broadcast once per connection, and only when it is above zero.
			int sumUnreadMsg = IMS.sumUnread();
			if (sumUnreadMsg > 0) {
				IMS.doUnreadBroadcase(sumUnreadMsg);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			IMS = null;
		}
	};

	/**
	 * The service is started before it is bound, so it keeps running after free unbinds it.
	 * Binding is skipped once IMS is set.
	 */
	public static void init(Context ctx) {
		ctx.startService(new Intent(ctx, ImSrv.class));
		if (IMS == null) {
			ctx.bindService(new Intent(ctx, ImSrv.class), sc, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Unbinds only after a connection has been made, and clears IMS so that init binds again. The
	 * started service itself keeps running.
	 */
	public static void free(Context ctx) {
		if (IMS != null) {
			ctx.unbindService(sc);
			IMS = null;
		}
	}
	
	public static String startChat(Context ctx, long uid) {
		return startChat(ctx, uid, new MslChatAtyStarter(ctx));
	}
	/**
	 * Returns "" when the chat was started; otherwise it returns a message that can be shown as
	 * is. The chat starts only when IMS.srvs.isOn(ImTask.USR_LI) holds.
	 */
	public static String startChat(Context ctx, long uid, Callback sl) {
		String ret = "";
		if (IMS == null) {
			ret = "未连接";
		} else if (IMS.srvs.isOn(ImTask.USR_LI)) {
			IMS.startChat(uid, sl);
		} else {
			ret = "连线中请稍后";
		}
		return ret;
	}
	
	public static String callWaiter(Context ctx) {
		return callWaiter(ctx, new MslChatAtyStarter(ctx));
	}
	public static String callWaiter(Context ctx, Callback sl) {
		String ret = "";
		if (IMS == null) {
			ret = "未连接";
		} else if (IMS.srvs.isOn(ImTask.USR_LI)) {
			IMS.callWaiter(sl);
		} else {
			ret = "连线中请稍后";
		}
		return ret;
	}
	
	/**
	 * Goes straight to MsL, so it works even before the service is bound.
	 */
	public static void startChat(Context ctx, ImDbI.MsgG msg) {
		MsL.startChat(ctx, msg);
	}
}
