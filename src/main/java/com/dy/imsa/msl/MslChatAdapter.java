/*
 * Builds the rows of a chat list from one conversation's messages, and turns each row into a view.
 * The message list is flattened into one list that mixes time-label strings with MsgG messages. A
 * label is inserted whenever a message is more than 60000 ms after the previous label.
 * getItemViewType sorts each element into one of four row kinds, and getView inflates or reuses
 * the layout that matches that kind. add follows the same label rule for live messages, using the
 * shared last field, and keeps the list pinned to the bottom if it was already there.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.srv.ImDbI;

import java.util.ArrayList;
import java.util.List;

import org.cny.jwf.util.Utils;

public class MslChatAdapter extends BaseAdapter {

    /**
     * These are the view type codes returned by getItemViewType; they must stay within 0..3
     * because getViewTypeCount reports 4.
     */
    public final static int IT_MY = 1, IT_OTHER = 0, IT_TIME = 2, IT_NOTIFY = 3;
    /**
     * Each element is either a String time label or an ImDbI.MsgG, and getItemViewType tells the
     * two apart by that type.
     */
    protected List<Object> mss;
    /**
     * Holds the time of the latest inserted label, not of the latest message. Example: messages at
     * 100000, 130000 and 200000 get labels before the first and the third only, because the gaps
     * to the last label are 30000 and 100000.
     */
    protected long last = 0;
    protected Context ctx;
    protected ImDbI.MsgG mg, mine;
    protected ListView lv;
    protected boolean showName;

    /**
     * This value of MsgG.t marks a server notification; MslItemN checks the same constant.
     */
    public final static int SRV_NOTIFY = 101;

    public MslChatAdapter(Context ctx, ListView lv, List<ImDbI.MsgG> mss, ImDbI.MsgG mg, ImDbI.MsgG mine) {
        this.ctx = ctx;
        this.mss = new ArrayList<Object>();
        this.last = 0;
        this.lv = lv;
        this.mg = mg;
        this.mine = mine;
        for (ImDbI.MsgG gg : mss) {
            // insert a time label when more than a minute has passed
            if (gg.time - last > 60000L) {
                last = gg.time;
                this.mss.add(Utils.tmsg(last, true));
            }
            this.mss.add(gg);
        }
        // Only group conversations show sender names, and only on rows of other users.
        this.showName = this.mg.isGrp();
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
        // The id comes from the element's hashCode, not from its position.
        return mss.get(idx).hashCode();
    }

    @Override
    public View getView(int idx, View v, ViewGroup vg) {
        // ListView hands back a convertView inflated for the same view type, which is what lets
        // the casts below hold.
        int type = getItemViewType(idx);
        MslChatItem item;
        View result;
        switch (type) {
            case IT_MY:
                result = item = ((MslChatItem) v);
                if (item == null) {
                    result = item = (MslChatItem) LayoutInflater.from(ctx).inflate(
                        R.layout.msl_chat_item_my, vg, false);
                }
                // The user's own messages never show a name.
                item.update((ImDbI.MsgG) mss.get(idx), false);
                break;
            case IT_OTHER:
                result = item = ((MslChatItem) v);
                if (item == null) {
                    result = item = (MslChatItem) LayoutInflater.from(ctx).inflate(
                        R.layout.msl_chat_item_other, vg, false);
                }
                item.update((ImDbI.MsgG) mss.get(idx), showName);
                break;
            case IT_NOTIFY:
                result = v != null ? v : LayoutInflater.from(ctx).inflate(
                    R.layout.msl_chat_item_notify, vg, false);
                try {
                    ImDbI.MsgG gg = (ImDbI.MsgG) mss.get(idx);
                    // The message body is read as Notify JSON. The title is set as plain text, and
                    // the content is rendered through Html.fromHtml.
                    Notify notify = Notify.fromJson(new String(gg.c));
                    TextView title = (TextView) result
                        .findViewById(R.id.msl_chat_item_notify_title);
                    title.setText(notify.title);
                    Log.i("MslChatAdapter", "获取标题为：" + notify.title);
                    TextView content = (TextView) result
                        .findViewById(R.id.msl_chat_item_notify_content);
                    content.setText(Html.fromHtml(notify.content));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("MslChatAdapter", "解析错误");
                    // As in the notification, a body that does not parse is shown as it is.
                    ((TextView) result.findViewById(R.id.msl_chat_item_notify_content))
                        .setText(new String(((ImDbI.MsgG) mss.get(idx)).c));
                }
                break;
            // Only IT_TIME reaches here, so the element is a label string.
            default:
                result = v != null ? v : LayoutInflater.from(ctx).inflate(
                    R.layout.msl_chat_item_time, vg, false);
                TextView timeView = (TextView) result.findViewById(R.id.msl_chat_item_time);
                timeView.setText(mss.get(idx).toString());
                break;
        }
        return result;
    }

    @Override
    public int getItemViewType(int idx) {
        Object obj = mss.get(idx);
        int type;
        if (obj instanceof String) {
            type = IT_TIME;
        } else {
            ImDbI.MsgG gg = (ImDbI.MsgG) obj;
            // The own-sender check comes first, so a SRV_NOTIFY message whose sender is mine.id_g
            // is drawn as an own bubble.
            type = mine.id_g.equals(gg.s) ? IT_MY : (gg.t == SRV_NOTIFY ? IT_NOTIFY : IT_OTHER);
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public void add(ImDbI.MsgG mg) {
        // This is measured before the append; afterwards size()-1 would point past the row that is
        // currently last. Example: 10 rows with the last visible position at 9 counts as at the
        // bottom.
        boolean at_bottom = lv.getLastVisiblePosition() == mss.size() - 1;
        if (mg.time - last > 60000L) {
            last = mg.time;
            mss.add(Utils.tmsg(last, true));
        }
        mss.add(mg);
        if (at_bottom) {
            toBottom();
        }
        // notifyDataSetChanged runs synchronously, before the selection that toBottom posts.
        notifyDataSetChanged();
    }

    public void toBottom() {
        // Posting delays the selection until the list has taken in the change, and size() is read
        // at run time.
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(mss.size() - 1);
            }
        });
    }

    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

}
