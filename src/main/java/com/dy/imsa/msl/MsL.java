/*
 * Main message-list view that loads message groups from the local database into a ListView and
 * keeps them current. After init, regRec registers local broadcast receivers and binds ImSrv. On
 * connection, the service status appears in an info bar and the list reloads. Status broadcasts
 * update the bar, and message broadcasts rebuild the adapter from the database. unregRec undoes
 * the receivers and the binding, and the registered flag stops regRec from doing its work twice.
 */
package com.dy.imsa.msl;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主消息列表.<br/>
 * 1:接受用户输入.<br/>
 * 2:展示消息列表.<br/>
 * 3:应对各种改变.<br/>
 * */
public class MsL extends RelativeLayout implements ServiceConnection, View.OnClickListener {

	/** Log */
	private static Logger L = LoggerFactory.getLogger(MsL.class);

	/** 消息列表 */
	protected ListView msv;

	/** 适配器 */
	protected MslAdapter msv_ma;

	/** IMS */
	protected ImSrv ims;

	/** 信息框 */
	protected RelativeLayout infoc;

	/** 信息 */
	protected TextView info;

	/** user按钮 */
	protected ImageView iv_user;

	/** search按钮 */
	protected ImageView iv_search;

	/** 本地广播 */
	protected LocalBroadcastManager lbm;

	/** CONTEXT */
	protected Context ctx;

	/** IS REG */
	protected boolean registered;

	/**
	 * 1:初始化视图.<br/>
	 * 2:user和search 事件侦听.<br/>
	 * 3:刷新列表.<br/>
	 * 4:注册广播并绑定服务.<br/>
	 * 注意: 需要手动调用.<br/>
	 */
	public void init() {
		// Children are looked up by id, so init works only once the layout holding them has been
		// inflated.
		this.msv = (ListView) this.findViewById(R.id.msl_ms);
		this.infoc = (RelativeLayout) this.findViewById(R.id.msl_info_c);
		this.info = (TextView) this.findViewById(R.id.msl_info);
		this.iv_user = (ImageView) this.findViewById(R.id.msl_user);
		this.iv_search = (ImageView) this.findViewById(R.id.msl_search);
		this.ctx = this.getContext();
		this.lbm = LocalBroadcastManager.getInstance(ctx);
		this.iv_user.setOnClickListener(this);
		this.iv_search.setOnClickListener(this);
		// refresh needs msv and regRec needs ctx and lbm, so both run only after the assignments
		// above.
		this.refresh();
		this.regRec();
	}

	public MsL(Context ctx) {
		super(ctx);
	}

	public MsL(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public MsL(Context ctx, AttributeSet attrs, int defStyleAttr) {
		super(ctx, attrs, defStyleAttr);
	}

	/** 显示信息 */
	protected void showInfo(String info) {
		this.info.setText(info);
		this.infoc.setVisibility(View.VISIBLE);
	}

	/** 隐藏信息 */
	protected void hideInfo() {
		this.infoc.setVisibility(View.GONE);
	}

	/** * 当状态改变, 显示出错 */
	protected void showStatus(ImSrv.ImTask tk) {
		// Flags are tested from USR_LI down and the first one that is on wins. For example, with
		// USR_LI on the bar hides whatever else is set; with only CONNECTING on it shows the
		// connecting text; with none of these flags on it shows the initialising text.
		if (tk.isOn(ImSrv.ImTask.USR_LI)) {// 全部正常
			this.hideInfo();
		} else if (tk.isOn(ImSrv.ImTask.DEV_LI)) {
			this.showInfo("未登录");
		} else if (tk.isOn(ImSrv.ImTask.UNCON)) {
			this.showInfo("未连接");
		} else if (tk.isOn(ImSrv.ImTask.REG)) {
			this.showInfo("正在注册设备");
		} else if (tk.isOn(ImSrv.ImTask.CONNECTING)) {
			this.showInfo("连接中");
		} else {
			this.showInfo("正在初始化");
		}
	}

	/** 刷新 */
	public void refresh() {
		// Each call builds a new adapter from a fresh database read rather than updating the old
		// one; the adapter also handles item clicks.
		msv_ma = new MslAdapter(this.getContext(), ImDbI.loadDb_(this.getContext()).listMsgG(), this);
		msv.setAdapter(msv_ma);
		msv.setOnItemClickListener(msv_ma);
	}

	@Override
	public void onServiceConnected(ComponentName cn, IBinder ib) {
		// The status is shown at once here, because srvs_change only reacts to later broadcasts
		// and ignores them while ims is null.
		this.ims = ((ImSrv.ImBinder) ib).im();
		L.debug("on service connected->current server status is {}", ims.getSrvs().toString());
		this.showStatus(this.ims.getSrvs());
		this.refresh();
	}

	@Override
	public void onServiceDisconnected(ComponentName cn) {
	}

	@Override
	public void onClick(View v) {
		// The user and search buttons only show a placeholder toast.
		Toast.makeText(this.getContext(), "正努力研发中...", Toast.LENGTH_SHORT).show();
	}

	/** * 当状态改变, 显示出错 */
	protected BroadcastReceiver srvs_change = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent it) {
			// Status broadcasts arriving before the service connects are dropped;
			// onServiceConnected shows the status then.
			if (ims != null) {
				showStatus(ims.getSrvs());
			}
		}
	};

	/** * 接受消息集合变化 */
	protected BroadcastReceiver on_imc = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent it) {
			// ON_IMC, ON_NMB and ON_SME all lead here, and each rebuilds the whole list.
			refresh();
		}
	};

	/** 注册广播 */
	public void regRec() {
		if (!this.registered) {
			this.lbm.registerReceiver(srvs_change, new IntentFilter("SRVS_CHANGE"));
			this.lbm.registerReceiver(on_imc, new IntentFilter("ON_IMC"));
			this.lbm.registerReceiver(on_imc, new IntentFilter("ON_NMB"));
			this.lbm.registerReceiver(on_imc, new IntentFilter("ON_SME"));
			// Binding here rather than in init means each resume binds again after unregRec
			// unbound on pause.
			this.ctx.bindService(new Intent(ctx, ImSrv.CLS), this, Context.BIND_AUTO_CREATE);
			this.registered = true;
		}
	}

	/** 注销广播 */
	public void unregRec() {
		this.lbm.unregisterReceiver(srvs_change);
		this.lbm.unregisterReceiver(on_imc);
		this.lbm.unregisterReceiver(on_imc);
		this.lbm.unregisterReceiver(on_imc);
		this.ctx.unbindService(this);
		// Clearing the flag lets the next regRec register and bind again.
		this.registered = false;
	}

	/** IMS */
	public ImSrv IMS() {
		return ims;
	}

	/** 启动会话页 */
	public static void startChat(Context ctx, final ImDbI.MsgG mg) {
		// Opens the chat screen for one group under the "MG" extra, as an item click in MslAdapter
		// does.
		Intent it = new Intent(ctx, MslChatAty.class);
		it.putExtra("MG", mg);
		ctx.startActivity(it);
	}
}
