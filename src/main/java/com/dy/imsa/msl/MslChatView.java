/*
 * Chat screen that shows and sends one conversation's messages. init loads the own user and the
 * stored messages from ImDbI, marks them with mask(…, 2) and builds the adapter. It then wires the
 * input listeners and calls regRec. regRec binds ImSrv through this ServiceConnection and
 * registers local broadcast receivers. Incoming broadcasts are looked up in the database by
 * message id and appended to the adapter. Service-state broadcasts update a suffix on the title.
 * Sending works only while a bound service reports USR_LI as done.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;

import java.util.Arrays;
import java.util.List;

import org.cny.jwf.im.Msg;

public class MslChatView extends RelativeLayout implements TextWatcher, View.OnClickListener, ServiceConnection {

    private static final org.slf4j.Logger L = org.slf4j.LoggerFactory.getLogger(MslChatView.class);

    protected Context ctx;
    protected ListView cls;
    protected LinearLayout bottom;
    protected EditText input;
    protected ImageButton ib_add, ib_face, ib_send;
    protected TextView title;
    protected MslChatAdapter mca;
    protected ImDbI db;
    protected ImDbI.MsgG mg;
    protected ImDbI.MsgG mine;
    protected LocalBroadcastManager lbm;
    protected List<ImDbI.MsgG> mss;
    protected ImSrv ims;

    public MslChatView(Context context) {
        super(context);
    }

    public MslChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MslChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run once, after inflation and before regRec, unregRec or sendText, because it sets ctx,
     * db, mca and lbm, which they use.
     */
    public void init(ImDbI.MsgG mg) {
        this.mg = mg;
        this.ctx = this.getContext();
        this.db = ImDbI.loadDb_(ctx);
        this.mine = db.findMine();
        this.cls = (ListView) this.findViewById(R.id.msl_chat_ls);
        this.input = (EditText) this.findViewById(R.id.msl_chat_input);
        this.ib_add = (ImageButton) this.findViewById(R.id.msl_chat_add);
        this.ib_face = (ImageButton) this.findViewById(R.id.msl_chat_face);
        this.ib_send = (ImageButton) this.findViewById(R.id.msl_chat_send);
        this.bottom = (LinearLayout) this.findViewById(R.id.msl_chat_bottom);
        this.title = (TextView) this.findViewById(R.id.msl_chat_head_t);

        this.mss = db.listMsgGs(this.mg);
        // The loaded list is marked with 2 before the adapter sees it; each incoming message gets
        // the same mark in on_imc_s.
        this.db.mask(this.mss, 2);
        this.mca = new MslChatAdapter(this.getContext(), this.cls, this.mss, this.mg, this.mine);
        cls.setAdapter(mca);
        // Starts scrolled to the last row.
        this.cls.setSelection(this.mca.getCount() - 1);

        this.cls.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent mv) {
                hideKeyboard();
                v.performClick();
                // Returning false leaves the touch to the list, so scrolling still works after the
                // keyboard is hidden.
                return false;
            }
        });

        this.lbm = LocalBroadcastManager.getInstance(this.getContext());
        this.input.addTextChangedListener(this);
        this.ib_send.setOnClickListener(this);
        this.ib_add.setOnClickListener(this);
        this.ib_face.setOnClickListener(this);
        regRec();
    }

    public void updateTitle(String msg) {
        // String.valueOf turns a null alias into the text "null" instead of throwing.
        this.title.setText(new StringBuilder(String.valueOf(this.mg.alias_g)).append(msg).toString());
    }

    protected void hideKeyboard() {
        InputMethodManager imm = ((InputMethodManager) this.getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable ev) {
        // The send and add buttons share a spot: an empty input shows add, and any text shows
        // send.
        if (this.input.getText().length() > 0) {
            this.ib_add.setVisibility(View.INVISIBLE);
            this.ib_send.setVisibility(View.VISIBLE);
        } else {
            this.ib_send.setVisibility(View.INVISIBLE);
            this.ib_add.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a current height of 1200 and a proposed height of 700 count as a shrink and
        // scroll to the latest row. Growing or equal heights leave the scroll alone.
        final int actualHeight = getHeight();

        // the view shrinks (e.g. the soft keyboard is shown): keep the latest message visible
        if (actualHeight > proposedheight) {
            mca.toBottom();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void sendText() {
        if (this.input.getText().length() >= 1) {
            // Sending needs a bound service that passes isDone(USR_LI). Otherwise the text stays in the
            // input and the title shows the connecting state.
            if (this.ims == null || (!this.ims.isDone(ImSrv.ImTask.USR_LI))) {
                Toast.makeText(this.getContext(), "正在连接服务器...", Toast.LENGTH_SHORT).show();
                this.updateTitle("(正在连线...)");
            } else {
                String text = this.input.getText().toString();
                // The input is cleared only after sms returns, so an exception thrown by sms keeps
                // the text.
                ims.sms(this.mg.id_g, text);
                this.input.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button acts; add and face both show the same placeholder toast.
        if (v == ib_send) {
            sendText();
        } else {
            Toast.makeText(this.getContext(), "正努力研发中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One receiver serves both per-conversation actions. The Msg in the "msg" extra must already
     * be stored, because the row shown is the MsgG found by its id m.i.
     */
    protected BroadcastReceiver on_imc_s = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            Msg m = (Msg) it.getSerializableExtra("msg");
            ImDbI.MsgG mg = db.findByMid(m.i);
            db.mask(Arrays.asList(mg), 2);
            mca.add(mg);
        }
    };

    @Override
    public void onServiceConnected(ComponentName cn, IBinder ib) {
        // The binder must be ImSrv.ImBinder. On connect the title suffix is cleared and an unread
        // broadcast is sent with the current unread sum.
        this.ims = ((ImSrv.ImBinder) ib).im();
        L.debug("on service connected->current server status is {}", this.ims.getSrvs().toString());
        this.updateTitle("");
        this.ims.doUnreadBroadcase(this.ims.sumUnread());
    }

    @Override
    public void onServiceDisconnected(ComponentName cn) {
        // With ims null, sendText refuses to send and on_srv_cg shows the unconnected title.
        this.ims = null;
        this.updateTitle("(未连接)");
    }

    /**
     * Reacts to SRVS_CHANGE with three title states: no service, logged in (USR_LI done, plus a
     * toast), or still connecting.
     */
    protected BroadcastReceiver on_srv_cg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent it) {
            if (ims == null) {
                updateTitle("(未连接)");
            } else if (ims.isDone(ImSrv.ImTask.USR_LI)) {
                updateTitle("");
                Toast.makeText(getContext(), "连接成功", Toast.LENGTH_SHORT).show();
            } else {
                updateTitle("(正在连接...)");
            }
        }
    };

    /**
     * This flag keeps the regRec from init and the one from onResume from binding and registering
     * twice.
     */
    protected boolean registered;

    public void regRec() {
        if (!registered) {
            this.updateTitle("(正在连线...)");
            this.ctx.bindService(new Intent(this.ctx, ImSrv.CLS), this, Context.BIND_AUTO_CREATE);
            // The same receiver is registered under two filters, both keyed by the conversation id
            // id_g.
            lbm.registerReceiver(on_imc_s, new IntentFilter("ON_IMC-A-" + this.mg.id_g));
            lbm.registerReceiver(on_imc_s, new IntentFilter("ON_SME-" + this.mg.id_g));
            lbm.registerReceiver(on_srv_cg, new IntentFilter("SRVS_CHANGE"));
            registered = true;
        }
    }

    /**
     * unregRec is not gated by the flag. It always unbinds and unregisters, then clears the flag
     * so the next regRec binds again.
     */
    public void unregRec() {
        this.ctx.unbindService(this);
        lbm.unregisterReceiver(on_imc_s);
        lbm.unregisterReceiver(on_imc_s);
        lbm.unregisterReceiver(on_srv_cg);
        registered = false;
    }

}
