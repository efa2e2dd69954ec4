/*
 * Activity that shows one conversation in a MslChatView, taking the conversation from the
 * serializable "MG" intent extra and finishing at once if it is absent. onResume and onPause pair
 * the view's regRec and unregRec. The registered flag in MslChatView keeps the onResume call from
 * binding a second time after init.
 */
package com.dy.imsa.msl;

import android.os.Bundle;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;

import org.cny.awf.base.BaseAty;

public class MslChatAty extends BaseAty {

    private static final org.slf4j.Logger L = org.slf4j.LoggerFactory.getLogger(MslChatView.class);

    protected ImDbI.MsgG mg;
    protected MslChatView cview;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.msl_chat_aty);
        mg = (ImDbI.MsgG) this.getIntent().getSerializableExtra("MG");
        if (mg == null) {
            L.debug("the require MsgG argument not found");
            this.finish();
        } else {
            cview = (MslChatView) this.findViewById(R.id.msl_chat_rview);
            // init itself calls regRec, so the onResume that follows finds it already registered.
            cview.init(mg);
        }
    }

    @Override
    protected void onPause() {
        cview.unregRec();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cview.regRec();
    }
}
