/*
 * Builds server request URLs by joining a base address to a path and query string. Bases come from
 * the application's manifest meta-data under the keys rcp, dms, ebs and fs, read through H.CTX.
 * Only the rcp base is cached, in Srv_Address; the others are looked up on each call. When a key
 * is missing or the lookup fails, the getter shows a toast asking for the address and returns an
 * empty string, so the built URL is just the relative path. Several builders end in a bare
 * parameter name, leaving the caller to append the id.
 */
package com.dy.rcp.cofig;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dy.rcp.util.Tools;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.H;

public class Config {
    /**
     * Cache for the rcp base. It is public, so other code can preset it, and getSrvAddr then skips
     * the meta-data lookup.
     */
    public static String Srv_Address = ""; // 初始化服务地址

    /**
     * With pn 2 and filter java the result is base +
     * get-course-list?param={"pa":{"pn":2,"ps":10},"filter":"java"}. The filter goes in verbatim,
     * so a quote or & inside it changes the query.
     */
    public static String getSearchClassURL(int pn, String filter) {
        return getSrvAddr() + "get-course-list?param={\"pa\":{\"pn\":" + pn + ",\"ps\":10},\"filter\":\"" + filter + "\"}";
    }

    /**
     * The caller appends the course id after cid=. A page size of 1000 asks for the whole timeline
     * in a single page.
     */
    public static String getTimeLineURL() {
        return getSrvAddr() + "usr/student-time-line?pageNo=1&pageSize=1000&cid=";
    }

    public static String getLearnTraceURL() {
        return getSrvAddr() + "usr/student-study-progress?cid=";
    }

    public static String getCourseIntroduceURL() {
        return getSrvAddr() + "get-course-intro?id=";
    }

    public static String getCourseMainListURL() {
        return getSrvAddr() + "index-course-list";
    }

    /**
     * The caller appends the id; for example, getCourseDetailURL() + 12 gives base +
     * get-course?id=12.
     */
    public static String getCourseDetailURL() {
        return getSrvAddr() + "get-course?id=";
    }

    /**
     * Page 1 of size 20 yields param={"pa":{"pn":1,"ps":20},"filter":"","order":""} followed by
     * &courseType=*.
     */
    public static String getCourseMineURL(String token, int pageNum, int pageSize) {
        return getSrvAddr() + "usr/get-purchased-course?token=" + token + "&param=" + "{\"pa\":{\"pn\":" + pageNum + ",\"ps\":" + pageSize
                + "},\"filter\":\"\",\"order\":\"\"}" + "&courseType=*";
    }

    public static String getCourseContentStudyURL() {
        return getSrvAddr() + "courseContent.html?cid=";
    }

    public static String getCourseDirectoryURL() {
        return getSrvAddr() + "get-section?courseId=";
    }

    public static String getJoinCourseDirectoryURL() {
        return getSrvAddr() + "usr/purchase-course?id=";
    }

    public static String getAllCourseURL() {
        return getSrvAddr() + "mobile/json/all_course.json";
    }

    public static String getMenuURL() {
        return getSrvAddr() + "mobile/json/menu.json";
    }

    public static String getCourseInfoURL() {
        return getSrvAddr() + "get-course-list?param=";
    }

    public static String getCourseReviewsURL() {
        return getSrvAddr() + "get-tqe?courseId=";
    }

    public static String getDiscussURL(String searchKey, String token) {
        return getDMSSrvAddr() + "listTopic?topic=DISCUSS&type=DETAIL&commenets=5&pageNo=1&pageSize=10&searchKey=" + searchKey
                + "&m=C" + "&token=" + token;
    }

    public static String getDiscussDetailURL(int tid, String token, int pageNum, String order) {
        return getDMSSrvAddr() + "listComment?&order=" + order + "&topicId=" + tid + "&type=LIST&pageNo=" + pageNum + "&pageSize=10&m=C"
                + "&token=" + token;
    }

    public static String getTrendURL(int courseId, String token) {
        return getDMSSrvAddr() + "listTopic?type=LIST&commenets=5&pageNo=1&pageSize=4&searchKey=" + courseId
                + "&topic=DISCUSS,QUESTION,NOTE" + "&token=" + token;
    }

    /**
     * msg and type go in verbatim, so the caller must percent-encode them; an unencoded & in msg
     * would start a new parameter.
     */
    public static String getCommentPublishURL(int tid, String msg, int pid, String type, String token) {
        return getDMSSrvAddr() + "usr/addComment?topicId=" + tid + "&msg=" + msg + "&pid=" + pid + "&type=" + type + "&token=" + token + "&m=C";
    }

    public static String getCommentInDetailURL(int topicId, String token, int tid) {
        return getDMSSrvAddr() + "listComment?topicId=" + topicId + "&type=DETAIL&pageNo=1&pageSize=12&order=asc&m=C" + "&token=" + token
                + "&commentId=" + tid;
    }

    /**
     * 
     * @param topic
     *            COMMENT//评论,DISCUSS//讨论,QUESTION//提问
     * @param type
     *            LIST//列表,DETAIL//详细
     * @param pageNo
     *            页码
     * @param pageSize
     *            页大小
     * @param courseId
     *            搜索值
     */
    public static String getCDynamicReqURL(String topic, String type, int pageNo, int pageSize, int courseId) {
        // The token is read from Dysso at call time instead of being passed in, unlike the
        // builders that take a token argument.
        return getDMSSrvAddr() + "listTopic?&topic=" + topic + "&type=" + type + "&commenets=5&pageNo=" + pageNo + "&pageSize=" + pageSize
                + "&searchKey=" + courseId + "&token=" + Dysso.getToken();
    }

    public static String getAddCDynamicASKURL() {
        return getDMSSrvAddr() + "usr/addTopic?";
    }

    /**
     * 
     * @param op
     *            ：UP,DOWN//顶，踩
     * @param type
     *            ：COMMENT//评论点赞
     * @param token：标识号
     */
    public static String UpAndDownURL(int tid, String op, String type, String token) {
        return getDMSSrvAddr() + "usr/op?tid=" + tid + "&op=" + op + "&type=" + type + "&token=" + token + "&m=C";
    }

    public static String submitCommentSrv() {
        // Built on the rcp base, not the dms base used by the other comment builders, and this URL
        // carries no topicId or msg.
        return getSrvAddr() + "usr/addComment?&pid=0&type=COMMENT&m=C&token=" + Dysso.getToken();
    }

    public static String listCommentSrv(int cid, int pageNo, int score) {
        String url = getDMSSrvAddr() + "listComment?&order=desc&type=LIST&pageNo=" + pageNo + "&pageSize=10&topicId=" + cid;

        // A score of 0 or less means no filter; a score of 4 appends &attrKey=SCORE&attrValue=4.
        if (score > 0) {
            url += "&attrKey=SCORE&attrValue=" + score;
        }
        return url;
    }

    public static String GetTopicId(int cid) {
        return getDMSSrvAddr() + "listTopic?&topic=COMMENT&type=DETAIL&commenets=5&pageNo=1&pageSize=10&searchKey=" + cid + "&m=C&token="
                + Dysso.getToken();
    }

    public static String CommentReplayList(int commentId, int topicId) {
        // The trailing time value makes each call's URL differ from one built in an earlier
        // millisecond.
        return getDMSSrvAddr() + "listComment?&commentId=" + commentId + "&pageNo=1&pageSize=10&type=DETAIL&topicId=" + topicId + "&m=C" + "&token="
                + Dysso.getToken() + "&time=" + System.currentTimeMillis();
    }

    public static String getStudentProgress(int cid, int userId, String token) {
        return getSrvAddr() + "usr/study-progress?cid=" + cid + "&userId=" + userId + "&m=C" + "&token=" + token;
    }

    public static String getQBTitleURL() {
        // Uses the ebs base, whereas getQBTestURL uses the rcp base.
        return getSrcQBAddr() + "auth/list-bank-question?bankId=";
    }

    public static String getQBTestURL() {
        return getSrvAddr() + "auth/bank/list-bank-paper?cid=";
    }

    public static String getSrcQBAddr() {
        String temp = "";
        try {
            // If the manifest has no meta-data, metaData is null, and the resulting
            // NullPointerException lands in the catch with temp still empty.
            ApplicationInfo appInfo = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
            temp = appInfo.metaData.getString("ebs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing key makes getString return null; both null and empty lead to the toast and an
        // empty return.
        if (temp == null || "".equals(temp)) {
            Tools.showToast(H.CTX, "请配置服务器地址");
            return "";
        }
        return temp;
    }

    public static String getSrvAddr() {
        // The cache counts only when it holds more than one character. A missing address is never
        // stored, so every later call repeats the lookup and the toast.
        if (Srv_Address.length() > 1) {
            return Srv_Address;
        }
        String temp = "";
        try {
            ApplicationInfo appInfo = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
            temp = appInfo.metaData.getString("rcp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (temp == null || "".equals(temp)) {
            Tools.showToast(H.CTX, "请配置服务器地址");
            return "";
        }
        // Stored only after a non-empty read, so later calls return without touching the package
        // manager.
        Srv_Address = temp;
        return temp;
    }

    /**
     * Unlike getSrvAddr, this reads the manifest on every call, so the toast repeats each time a
     * dms URL is built while the key is absent.
     */
    public static String getDMSSrvAddr() {
        String temp = "";
        try {
            ApplicationInfo appInfo = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
            temp = appInfo.metaData.getString("dms");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (temp == null || "".equals(temp)) {
            Tools.showToast(H.CTX, "请配置服务器地址");
            return "";
        }
        return temp;
    }

    public static String getFSSrvAddr() {
        String temp = "";
        try {
            ApplicationInfo appInfo = H.CTX.getPackageManager().getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
            temp = appInfo.metaData.getString("fs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (temp == null || "".equals(temp)) {
            Tools.showToast(H.CTX, "请配置文件服务器地址");
            return "";
        }
        return temp;
    }
}
