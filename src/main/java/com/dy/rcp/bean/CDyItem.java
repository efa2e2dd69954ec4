/*
 * Serializable holder for one item: ids, author fields, up/down counts with matching Boolean
 * flags, message, type, click and floor counts, time and status, plus a list of ReplyContent
 * entries and an Attrs object. Callers fill it through setters and read it through getters.
 * Neither setters nor getters check or copy anything, so lists and nested objects are shared with
 * whoever passed them in. Attrs and ReplyContent are non-static inner classes, so each of their
 * instances is tied to an enclosing CDyItem.
 */
package com.dy.rcp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CDyItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private int tid;
    private String key;
    private String name;
    private String tag;
    private int uid;
    private String uname;
    private int up;
    private int down;
    /**
     * Wrapper Boolean, like isComment, isAccepted and isUp: it stays null until set, and a caller
     * that unboxes it to boolean would then throw a NullPointerException.
     */
    private Boolean isDown;
    private String msg;
    private String type;
    private int clicks;
    private int floorsCount;
    private String time;
    private String status;
    private Boolean isComment;
    private Boolean isAccepted;
    private Boolean isUp;
    private String ADD1;
    /**
     * Holds the very list passed to setComments, not a copy; it is null until that setter runs.
     */
    private ArrayList<ReplyContent> comments;

    private Attrs attrs;

    public Boolean getIsDown() {
        return isDown;
    }

    public void setIsDown(Boolean isDown) {
        this.isDown = isDown;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsComment(Boolean isComment) {
        this.isComment = isComment;
    }

    public void setIsAccepted(Boolean isAccepted) {
        this.isAccepted = isAccepted;
    }

    public void setADD1(String aDD1) {
        ADD1 = aDD1;
    }

    public void setAttrs(Attrs attrs) {
        this.attrs = attrs;
    }

    public void setComments(ArrayList<ReplyContent> comments) {
        this.comments = comments;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public void setFloorsCount(int floorsCount) {
        this.floorsCount = floorsCount;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public void setIsUp(Boolean isUp) {
        this.isUp = isUp;
    }

    public String getKey() {
        return key;
    }

    public int getDown() {
        return down;
    }

    public String getType() {
        return type;
    }

    public int getClicks() {
        return clicks;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getIsComment() {
        return isComment;
    }

    public Boolean getIsUp() {
        return isUp;
    }

    public String getADD1() {
        return ADD1;
    }

    public int getUp() {
        return up;
    }

    public int getTid() {
        return tid;
    }

    public int getUid() {
        return uid;
    }

    public Boolean getIsAccepted() {
        return isAccepted;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getUname() {
        return uname;
    }

    public int getFloorsCount() {
        return floorsCount;
    }

    public String getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<ReplyContent> getComments() {
        return comments;
    }

    /**
     * IMG has no setter, and being private it can be written only from inside CDyItem or by
     * reflection. No serialVersionUID is declared here, so serialization uses one computed from
     * the class's shape.
     */
    public class Attrs implements Serializable {
        private String IMG;

        public String getIMG() {
            return IMG;
        }

    }

    /**
     * As an inner class, a serialized ReplyContent also carries a reference to its enclosing
     * CDyItem. Only up has a setter; msg, time and uName can be written only from inside CDyItem
     * or by reflection.
     */
    public class ReplyContent implements Serializable {
        private static final long serialVersionUID = 1L;
        private String msg;
        private String time;
        private String uName;
        private int up;

        public void setUp(int up) {
            this.up = up;
        }

        public String getMsg() {
            return msg;
        }

        public int getUp() {
            return up;
        }

        public String getuName() {
            return uName;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * Leaves out attrs. comments prints through ArrayList's own toString, and since ReplyContent
     * does not override toString, each entry appears as its class name and hash.
     */
    @Override
    public String toString() {
        return "CDyItem [tid=" + tid + ", key=" + key + ", name=" + name + ", tag=" + tag + ", uid=" + uid + ", uname=" + uname + ", up=" + up
                + ", down=" + down + ", msg=" + msg + ", type=" + type + ", clicks=" + clicks + ", floorsCount=" + floorsCount + ", time=" + time
                + ", status=" + status + ", isComment=" + isComment + ", isAccepted=" + isAccepted + ", isUp=" + isUp + ", isDown=" + isDown
                + ", ADD1=" + ADD1 + ", comments=" + comments + "]";
    }

}
