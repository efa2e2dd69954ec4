/*
 * Starts the service class held in ImSrv.CLS whenever any broadcast reaches this receiver.
 */
package com.dy.imsa.srv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ImSrvStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent it) {
		ctx.startService(new Intent(ctx, ImSrv.CLS));
	}

}
