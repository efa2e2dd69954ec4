/*
 * Callback that opens the chat screen. Code 0 starts MslChatAty with args[0] as the "MG" extra;
 * any other code shows a short failure toast and logs args[0].
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dy.imsa.srv.ImDbI;

import org.cny.jwf.util.Callback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslChatAtyStarter implements Callback {

    private Logger L = LoggerFactory.getLogger(MslChatAtyStarter.class);

    protected Context ctx;

    public MslChatAtyStarter(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onCallback(int code, Object... args) {
        switch (code) {
            case 0:
                Intent it = new Intent(this.ctx, MslChatAty.class);
                // For code 0, args[0] must be an ImDbI.MsgG; it is passed as a Serializable so
                // MslChatAty can read it back with getSerializableExtra.
                it.putExtra("MG", (ImDbI.MsgG) args[0]);
                this.ctx.startActivity(it);
                break;
            default:
                Toast.makeText(this.ctx, "连接失败，请联系客服", Toast.LENGTH_SHORT).show();
                // On failure, args[0] carries the error value.
                L.warn("start MslChatAty err:{}", args[0]);
                break;
        }
    }

}
