/*
 * Shows the message list screen and ties the MsL view's broadcast receivers and service binding to
 * the activity's pause and resume.
 */
package com.dy.imsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.imsa.msl.MsL;
import com.dy.imsa.srv.ImSrv;

/**
 * 消息列表界面.<br/>
 * 负责承载MsL视图.<br/>
 * 
 * @see MsL
 */
public class MslActivity extends Activity {

	protected MsL msl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_msl);
		// When no user token is stored, a local ON_ULI broadcast carrying a token is sent before
		// the list is built.
		if (ImSrv.loadUsrToken_(this).isEmpty()) {
			Intent it = new Intent();
			it.putExtra("token", "abc");
			it.setAction("ON_ULI");
			LocalBroadcastManager.getInstance(this).sendBroadcast(it);
		}
		this.msl = (MsL) this.findViewById(R.id.msl_rview);
		// init already calls regRec, so the regRec in the first onResume is skipped by MsL's
		// registered flag.
		this.msl.init();
	}

	@Override
	protected void onPause() {
		// Each pause unregisters and unbinds, and the next onResume registers and binds again.
		this.msl.unregRec();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.msl.regRec();
	}
}
