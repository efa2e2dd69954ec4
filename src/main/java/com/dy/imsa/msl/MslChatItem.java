/*
 * Chat bubble row used by MslChatAdapter for both own and other messages. On its first update it
 * finds its avatar, text and name children by tag, so both bubble layouts must tag them alike.
 * Each update then fills the avatar URL and message text, and shows or hides the sender name.
 */
package com.dy.imsa.msl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.srv.ImDbI;

import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;

public class MslChatItem extends RelativeLayout {

    protected ImageView avatar;
    protected TextView content;
    protected TextView name;
    protected ImDbI.MsgG mg;

    public MslChatItem(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public MslChatItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MslChatItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null avatar marks the view as not yet set up. All three children are found together, so
     * all three tags must exist in the layout.
     */
    protected void chk_init() {
        if (this.avatar == null) {
            this.avatar = (ImageView) this.findViewWithTag("msl_chat_item_avatar");
            // The fixed values 10 and 3 dip only tune the avatar's appearance.
            this.avatar.setShowTime(10);
            this.avatar.setRoundCorner(Util.dip2px(getContext(), 3.0F));
            this.content = (TextView) this.findViewWithTag("msl_chat_item_c");
            this.name = (TextView) this.findViewWithTag("msl_chat_item_name");
        }
    }

    public void update(ImDbI.MsgG mg, boolean show_name) {
        chk_init();
        this.mg = mg;
        // When img_g is empty the avatar is left untouched, and likewise the text when c is null.
        if (Util.isNoEmpty(this.mg.img_g)) {
            avatar.setUrl(this.mg.img_g);
        }
        if (this.mg.c != null) {
            this.content.setText(new String(this.mg.c));
        }
        // With show_name false the name uses GONE rather than INVISIBLE, so it takes no space.
        if (show_name) {
            this.name.setText(this.mg.alias_g);
            this.name.setVisibility(View.VISIBLE);
        } else {
            this.name.setVisibility(View.GONE);
        }
    }

}
