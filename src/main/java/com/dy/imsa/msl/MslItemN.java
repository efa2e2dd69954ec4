/*
 * Row of the conversation list, showing a conversation's avatar, alias, last-message preview, time
 * and unread badge. On its first update it finds its children by id and loads the own user once.
 * The preview shows a notification's parsed title, or else the message text, prefixed for own
 * messages and with the sender name in groups. The unread count comes through msl, so setMsl must
 * be called before update for the badge to appear. Any failure while counting hides the badge.
 */
package com.dy.imsa.msl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.srv.ImDbI;

import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;
import org.cny.jwf.util.Utils;

public class MslItemN extends RelativeLayout {

	protected TextView title, text, time, notify;
	protected ImageView avatar;
	protected ImDbI.MsgG mg, mine;
	/**
	 * Set through setMsl; its ims gives update the database used for the unread count.
	 */
	protected MsL msl;

	public MslItemN(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public MslItemN(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MslItemN(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	protected void chk_init() {
		if (this.avatar == null) {
			// Unlike MslChatItem, children are found by id. A null avatar stands for the whole
			// group not yet being found.
			this.avatar = (ImageView) this.findViewById(R.id.msl_item_n_avatar);
			this.avatar.setShowTime(200);
			this.avatar.setRoundCorner(Util.dip2px(getContext(), 3.0F));
			this.title = (TextView) this.findViewById(R.id.msl_item_n_title);
			this.text = (TextView) this.findViewById(R.id.msl_item_n_text);
			this.time = (TextView) this.findViewById(R.id.msl_item_n_time);
			notify = (TextView) this.findViewById(R.id.msl_item_n_notify);
		}
		// The own user is loaded once per view and reused on every update; until it is stored, each
		// update looks it up again.
		if (this.mine == null) {
			mine = ImDbI.loadDb_(getContext()).findMine();
		}
	}
	
	public void update(ImDbI.MsgG mg) {
		chk_init();
		this.mg = mg;
		if (Util.isNoEmpty(this.mg.img_g)) {
			avatar.setUrl(this.mg.img_g);
		} else {
			// Clearing keeps a recycled row from showing the previous conversation's avatar.
			avatar.clear();
		}
		title.setText(this.mg.alias_g);
		// The preview is set only when sender_g is non-empty; otherwise it is cleared, because a
		// recycled row may still show another conversation's message.
		if (Util.isNoEmpty(this.mg.sender_g)) {
            // tc stays empty when a notification body fails to parse, so the preview shows only
            // any prefix.
            String tc = "";
            if(mg.t == MslChatAdapter.SRV_NOTIFY) {
                try {
                    Notify notify = Notify.fromJson(new String(mg.c));
                    tc = notify.title;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                tc = new String(this.mg.c);
            }
			// The own-message prefix applies only once mine is loaded and the sender s equals the
			// own id.
			if (this.mine != null && this.mg.s.equals(this.mine.id_g)) {// my self
				this.text.setText("\u6211: "+ tc);
			} else {// other friend
				if (this.mg.isGrp()) {
					// In a group, the preview reads sender_g, then ": ", then the text.
					this.text.setText(new StringBuilder(this.mg.sender_g).append(": ").append(tc).toString());
				} else {
					this.text.setText(tc);
				}
			}
		} else {
			this.text.setText("");
		}

		// Uses time_g with tmsg's flag false, where MslChatAdapter's labels pass true.
		this.time.setText(Utils.tmsg(this.mg.time_g, false));

		try {
			Long unread = msl.ims.Db().sumNoReadMsg(this.mg.id_g);
			// The Long is unboxed here, so a null count throws and lands in the catch, which hides
			// the badge. Example: 3 shows "3"; 0 blanks it and uses INVISIBLE, so the badge keeps
			// its space.
			if(unread > 0) {
				this.notify.setText("" + unread);
				this.notify.setVisibility(View.VISIBLE);
			} else {
				this.notify.setText("");
				this.notify.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			// This also covers msl not being set, since msl.ims then throws.
			this.notify.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setMsl(MsL msl) {
		this.msl = msl;
	}

}
