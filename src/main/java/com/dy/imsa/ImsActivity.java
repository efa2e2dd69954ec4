/*
 * Hosts the start screen, whose layout buttons call three click handlers: one prints a marker line
 * to standard error, one opens the message list screen, and one posts a status-bar notification.
 */
package com.dy.imsa;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

public class ImsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ims);
	}

	/** on click test */
	public void ssss(View v) {
		System.err.println("----->");
	}

	public void onClkMsl(View v) {
		// MslActivity's MsL view registers its receivers and binds the IM service itself, so
		// nothing is passed along here.
		startActivity(new Intent(this, MslActivity.class));
	}

	public void onClkNotify(View v) {
		NotificationCompat.Builder ncb = new NotificationCompat.Builder(this);
		Bitmap btm = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		ncb.setSmallIcon(R.drawable.ic_launcher);
		ncb.setLargeIcon(btm);
		ncb.setContentTitle("dsfsdf");
		ncb.setContentText("sfsdfsds");
		ncb.setTicker("New message"); // 收到信息后状态栏的闪动信息
		ncb.setNumber(12);
		ncb.setLargeIcon(btm);
		ncb.setAutoCancel(true);// 点击跳转后会自动销毁通知图标
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag "IMC" and id 10 together identify the notification, so each click replaces the
		// one already shown instead of adding another; auto-cancel removes it once tapped.
		mNotificationManager.notify("IMC", 10, ncb.build());

	}
}
