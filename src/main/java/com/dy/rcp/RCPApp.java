/*
 * Sets the static HTTP context and starts ImSrv when the process starts, then acts as a
 * process-wide holder for five fragment handler objects. The application object lives as long as
 * the process, so one component can store a handler through a setter and another can fetch it
 * later through the matching getter. The accessors only read or write their field, and nothing
 * else in this class uses the handlers.
 */
package com.dy.rcp;

import com.dy.rcp.im.ImSrv;
import com.dy.rcp.view.fragment.FragmentCDyIndexAsk;
import com.dy.rcp.view.fragment.FragmentCDyIndexDiscuss;
import com.dy.rcp.view.fragment.FragmentCDyIndexWeibo;
import com.dy.rcp.view.fragment.FragmentCourseNote;
import com.dy.rcp.view.fragment.FragmentVPCommunication;

import org.cny.awf.base.BaseApp;
import org.cny.awf.net.http.H;

public class RCPApp extends BaseApp {
    /**
     * Each handler field is null until its setter runs; two are set to null explicitly and the
     * rest by default. Getters return whatever was last stored, null included, so callers must
     * check before use.
     */
    private FragmentCDyIndexAsk.CourseAskHandler courseAskHandler;
    private FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler;
    private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
    private FragmentCourseNote.CourseNoteHandler courseNoteHandler = null;
    private FragmentCDyIndexWeibo.CourseWeiboHandler weiboHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // H.CTX is a single static context. Screens and fragments assign it again when they
        // start, so it holds whichever context was assigned last.
        H.CTX = this;
        // ImSrv is given the application itself, so it never holds a screen's context.
        ImSrv.init(this);
    }

    @Override
    public void onTerminate() {
        // Does nothing beyond the base class; Android does not call onTerminate on real devices,
        // so no cleanup may depend on it.
        super.onTerminate();
    }

    public FragmentCourseNote.CourseNoteHandler getCourseNoteHandler() {
        return this.courseNoteHandler;
    }

    /**
     * Overwrites any handler stored before; passing null clears the slot, and later getter calls
     * then return null.
     */
    public void setCourseNoteHandler(FragmentCourseNote.CourseNoteHandler courseNoteHandler) {
        this.courseNoteHandler = courseNoteHandler;
    }

    public FragmentCDyIndexWeibo.CourseWeiboHandler getWeiboHandler() {
        return this.weiboHandler;
    }

    public void setWeiboHandler(FragmentCDyIndexWeibo.CourseWeiboHandler weiboHandler) {
        this.weiboHandler = weiboHandler;
    }

    public FragmentCDyIndexDiscuss.CourseDiscussHandler getCourseDiscussHandler() {
        return this.courseDiscussHandler;
    }

    public void setCourseDiscussHandler(FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler) {
        this.courseDiscussHandler = courseDiscussHandler;
    }

    public FragmentCDyIndexAsk.CourseAskHandler getCourseAskHandler() {
        return this.courseAskHandler;
    }

    public void setCourseAskHandler(FragmentCDyIndexAsk.CourseAskHandler courseAskHandler) {
        this.courseAskHandler = courseAskHandler;
    }

    public FragmentVPCommunication.CourseDiscussOneHandler getCourseDiscussOneHandler() {
        return this.courseDiscussOneHandler;
    }

    public void setCourseDiscussOneHandler(FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler) {
        this.courseDiscussOneHandler = courseDiscussOneHandler;
    }
}
