/*
 * Adapts a list of message groups to the MsL ListView. Each row is an MslItemN updated from its
 * group, and a row click opens MslChatAty with that group as the "MG" extra.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;

import java.util.List;

/** 列表适配器 */
public class MslAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/** 消息列表 */
	protected List<ImDbI.MsgG> mss;

	/** context */
	protected Context ctx;

	/** 主界面 */
	protected MsL msl;

	public MslAdapter(Context ctx, List<ImDbI.MsgG> mss, MsL msl) {
		this.ctx = ctx;
		this.mss = mss;
		this.msl = msl;
	}

	@Override
	public int getCount() {
		return mss.size();
	}

	@Override
	public Object getItem(int idx) {
		return mss.get(idx);
	}

	@Override
	public long getItemId(int idx) {
		// The row id comes from the hash of the group's id_g, so it follows the group rather than
		// its position.
		return mss.get(idx).id_g.hashCode();
	}

	@Override
	public View getView(int idx, View v, ViewGroup vg) {
		// A recycled row is reused as it is, and only a new row is inflated and given the MsL
		// reference. This means update has to set everything the row shows.
		MslItemN tv = (MslItemN) v;
		if (tv == null) {
			tv = (MslItemN) LayoutInflater.from(ctx).inflate(R.layout.msl_item_n, vg, false);
			tv.setMsl(this.msl);
		}
		tv.update(mss.get(idx));
		return tv;
	}

	@Override
	public void onItemClick(AdapterView<?> view, View iv, int idx, long ids) {
		Intent it = new Intent(this.ctx, MslChatAty.class);
		it.putExtra("MG", mss.get(idx));
		ctx.startActivity(it);
	}
}
