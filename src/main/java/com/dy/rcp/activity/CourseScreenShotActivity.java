/*
 * Lets the user mark a region of the screen, save that region as an image and share it. The
 * bottom-bar items are cancel, undo, redo, save and send. Each item has one touch listener, shared
 * by its icon, its text and its enclosing layout. That listener greys the layout on press and
 * restores it on release. Saving captures the selected rectangle of the root view into the
 * screenshot field, adds it to the media store and opens the share popup. Picking an app in that
 * popup posts message 1 to the handler, which calls Share. Share therefore relies on an earlier
 * save having set screenshot.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dy.ebs.util.AppInfo;
import com.dy.ebs.util.MypopShare;
import com.dy.ebs.util.ScreenShot;
import com.dy.rcp.R;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.ScreenShotBorderView;

import java.io.File;

import org.cny.awf.base.BaseAty;

public class CourseScreenShotActivity extends BaseAty {

	/**
	 * Its height is added to the selection rectangle before capture, so it must be laid out by the
	 * time save is tapped.
	 */
	private View title;
	private View rootview;
	/**
	 * Null until the first tap on save; Share reads its bitmap path.
	 */
	private ScreenShot screenshot;
	/**
	 * Share popup; while it is open, taps on save are ignored.
	 */
	private MypopShare share;
	private Context context;
	private ScreenShotBorderView screenshotview;
	private ImageView cancle,undo,redo,send,save;
	private View layoutcancle,layoutundo,layoutredo,layoutsend,layoutsave;
	/**
	 * Pressed and released backgrounds, applied to the item's enclosing layout rather than to the
	 * view that was touched.
	 */
	private final String TOUCHDownColor="#eaeaea";
	private final String TOUCHUPColor="#ffffff";
	
	// Handles the app chosen in the share popup
	@SuppressLint("HandlerLeak")
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For message 1, arg1 is the index of the chosen entry in share.GetAppList(). The
			// popup is closed before the target app is launched.
			switch (msg.what) {
			case 1:
				share.closeMypop();
				Share(share.GetAppList().get(msg.arg1));
				break;
			default:
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// Window features must be requested before setContentView, or Android throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	setContentView(R.layout.activity_course_screen_shot);
	overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
	context = this;

	
	rootview = findViewById(R.id.rootview);
	screenshotview = (ScreenShotBorderView) findViewById(R.id.screenshot);
	// The popup reports the chosen app back through handler as a message.
	share = new MypopShare(this,handler);
	
	initTitle();
    }

    /**
     * Each action's icon, text and layout share one listener instance, so a touch anywhere inside
     * the item acts the same and recolors the same layout.
     */
    private void initTitle() {

	title = findViewById(R.id.title);
	
	CancleTouchListener canclelistener=new CancleTouchListener();
	UndoTouchListener undolistener=new UndoTouchListener();
	RedoTouchListener redolistener=new RedoTouchListener();
	SaveTouchListener savelistener=new SaveTouchListener();
	SendTouchListener sendlistener=new SendTouchListener();
	
	
	cancle = (ImageView) findViewById(R.id.imagecancle);
	layoutcancle=findViewById(R.id.layout_cancle);
	cancle.setOnTouchListener(canclelistener);
	findViewById(R.id.textcancle).setOnTouchListener(canclelistener);
	layoutcancle.setOnTouchListener(canclelistener);
	
	undo = (ImageView) findViewById(R.id.imageundo);
	findViewById(R.id.textundo).setOnTouchListener(undolistener);
	layoutundo=findViewById(R.id.layout_undo);
	undo.setOnTouchListener(undolistener);
	layoutundo.setOnTouchListener(undolistener);
	
	
	redo = (ImageView) findViewById(R.id.imageredo);
	findViewById(R.id.textredo).setOnTouchListener(redolistener);
	layoutredo=findViewById(R.id.layout_redo);
	redo.setOnTouchListener(redolistener);
	layoutredo.setOnTouchListener(redolistener);
	
	
	save = (ImageView) findViewById(R.id.imagesave);
	findViewById(R.id.textsave).setOnTouchListener(savelistener);
	layoutsave=findViewById(R.id.layout_save);
	save.setOnTouchListener(savelistener);
	layoutsave.setOnTouchListener(savelistener);
	
	
	send = (ImageView) findViewById(R.id.imagesend);
	findViewById(R.id.textsend).setOnTouchListener(sendlistener);
	layoutsend=findViewById(R.id.layout_send);
	send.setOnTouchListener(sendlistener);
	layoutsend.setOnTouchListener(sendlistener);
	

	
    }
    
    
    /**
     * A null app does nothing. Otherwise the send intent is aimed at that app's exact launcher
     * component and carries the saved JPEG file as EXTRA_STREAM. It dereferences screenshot, so a
     * save must have run first.
     */
    public void Share(AppInfo app) {
	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	if (app != null) {
	    shareIntent.setComponent(new ComponentName(
		    app.getAppPkgName(), app
		    .getAppLauncherClassName()));
	    shareIntent.setType("image/jpeg");
	    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri
		    .fromFile(new File(screenshot.getBitmapPath())));
	    shareIntent.putExtra(Intent.EXTRA_TEXT,
		    "分享自云平台");
	    shareIntent.putExtra(Intent.EXTRA_TITLE, "我的草稿");
	    startActivity(shareIntent);
	}
    }
    
    private class CancleTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
	    // Returning true for ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
	    // this listener; other actions are consumed without effect.
	    switch(event.getAction()){
	    case MotionEvent.ACTION_DOWN:
		layoutcancle.setBackgroundColor(Color.parseColor(TOUCHDownColor));
		break;
	    case MotionEvent.ACTION_UP:
		layoutcancle.setBackgroundColor(Color.parseColor(TOUCHUPColor));
		finish();
		break;
	    }
	    return true;
	}
    	
    }
    
    private class UndoTouchListener implements View.OnTouchListener {
    	
    	@Override
    	public boolean onTouch(View arg0, MotionEvent event) {
    	    switch(event.getAction()){
    	    case MotionEvent.ACTION_DOWN:
    		layoutundo.setBackgroundColor(Color.parseColor(TOUCHDownColor));
    		break;
    	    case MotionEvent.ACTION_UP:
    		layoutundo.setBackgroundColor(Color.parseColor(TOUCHUPColor));
    		// Undo and redo are handled entirely by the border view's own history.
    		screenshotview.undo();
    		break;
    	    }
    	    return true;
    	}
        	
        }
    
    private class RedoTouchListener implements View.OnTouchListener {
    	
    	@Override
    	public boolean onTouch(View arg0, MotionEvent event) {
    	    switch(event.getAction()){
    	    case MotionEvent.ACTION_DOWN:
    		layoutredo.setBackgroundColor(Color.parseColor(TOUCHDownColor));
    		break;
    	    case MotionEvent.ACTION_UP:
    		layoutredo.setBackgroundColor(Color.parseColor(TOUCHUPColor));
    		screenshotview.redo();
    		break;
    	    }
    	    return true;
    	}
        	
        }
    
    private class SendTouchListener implements View.OnTouchListener {
    	
    	@Override
    	public boolean onTouch(View arg0, MotionEvent event) {
    	    switch(event.getAction()){
    	    case MotionEvent.ACTION_DOWN:
    		layoutsend.setBackgroundColor(Color.parseColor(TOUCHDownColor));
    		break;
    	    case MotionEvent.ACTION_UP:
    		layoutsend.setBackgroundColor(Color.parseColor(TOUCHUPColor));
    		break;
    	    }
    	    return true;
    	}
        	
        }
    
    private class SaveTouchListener implements View.OnTouchListener {
    	
    	@Override
    	public boolean onTouch(View arg0, MotionEvent event) {
    	    switch(event.getAction()){
    	    case MotionEvent.ACTION_DOWN:
    		layoutsave.setBackgroundColor(Color.parseColor(TOUCHDownColor));
    		break;
    	    case MotionEvent.ACTION_UP:
    		layoutsave.setBackgroundColor(Color.parseColor(TOUCHUPColor));
    		// Guarding on isOpen keeps repeated taps from recapturing and reopening the popup
    		// while it is already shown.
    		if(!share.isOpen()){
    			// The root view's background is swapped for ScreenShot.getBGBitmap() before a new
    			// ScreenShot is built over that view.
    			rootview.setBackgroundDrawable(new BitmapDrawable(ScreenShot
    				    .getBGBitmap()));
    			screenshot = new ScreenShot(getWindowManager(), rootview);
    			// Shift the selection below the title bar
    			Rect rect = screenshotview.getRect();
    			// For example, a selection of top 100 and bottom 400 under a 120-pixel title
    			// becomes 220 and 520.
    			rect.top+=title.getHeight();
    			rect.bottom+=title.getHeight();
    			if (screenshot.ShotScreenwithNPG(rect)) {
    				Tools.showToast(
    					context,
    					"保存到" + screenshot.getBitmapPath());
    				// Also registers the bitmap with the system image store, under BitmapName()
    				// and a fixed description.
    				MediaStore.Images.Media.insertImage(
    					context
    						.getContentResolver(),
    					screenshot.getBitmap(), screenshot
    						.BitmapName(), "yunpingtai");
    				
    				// The popup is opened only after a successful capture, so Share always finds a
    				// saved file path.
    				share.openMypop();
    				
    			    } else {
    				Tools.showToast(context,
    					"无法保存到SDcar");
    			}
    		}
    		
    		break;
    	    }
    	    return true;
    	}
        	
        }

   
}
