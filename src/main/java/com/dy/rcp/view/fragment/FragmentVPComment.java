/*
 * Shows a course's comments in a lazily loaded tab. Once the fragment is both prepared and
 * visible, lazyLoad fetches the course's comment topic id, and that callback requests the first
 * page of comments. processData merges each page into the shared commentList and requests the
 * reply list of every comment on that page; convertToMainList then attaches the replies to their
 * parent rows. After each change the measured list height, never below 450, goes to the host
 * activity if it implements VPUpdateHeigthListener. Filter buttons, load-more and a successful
 * submit all reuse the list request built from commentTopicId, commentCurPage and commentCurType.
 */
package com.dy.rcp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.R;
import com.dy.rcp.activity.CourseCommentInputActivity;
import com.dy.rcp.bean.CommentData;
import com.dy.rcp.bean.CommentList;
import com.dy.rcp.bean.TopicData;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.ScrollListView;
import com.dy.rcp.view.adapter.CourseCommentAdapter;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentVPComment extends LazyFragment {

    private View rootView;
    /**
     * Set true in onCreateView once the views exist; lazyLoad does nothing until this and the
     * parent-supplied isVisible are both true.
     */
    public boolean isPrepared;// 是否加载完成

    private FragmentActivity context;
    public Dysso sso;
    private Logger L = LoggerFactory.getLogger(FragmentVPComment.class);

    public ScrollListView commentListView;
    private RadioGroup commentType;
    public CourseCommentAdapter commentAdp;

    /**
     * Read from the activity intent extra "id" (default 0) in lazyLoad, then used for the topic
     * request and the posted comment.
     */
    public int courseId;
    public String courseName;
    public int uid;
    public boolean hasPurchased;
    private String[] pics;
    private View noInternetView;
    private LinearLayout topLayout;
    private View commentBar;
    Button commentBtn;
    private View noCommentShowView;
    /**
     * Request code given to startActivityForResult and matched again in onActivityResult.
     */
    private int COMMENT_RESULT = 10;// 返回评论页面标识

    /**
     * One-based page number. It is reset to 1 on view creation, filter change and successful
     * submit, and after each response it is overwritten with the server's pageNo.
     */
    private int commentCurPage = 1;
    private int commentCurType = 0; //0-all, 1-neg, 2-ave, 3-pos
    /**
     * 0 means the topic is not known yet; lazyLoad requests it only while the value is 0, so
     * showing the tab again does not refetch it.
     */
    public int commentTopicId = 0;//评论主题ID
    /**
     * Rows gathered across pages; it is cleared only when a page-1 response arrives.
     */
    private List<CommentList> commentList = new ArrayList<CommentList>();

    /**
     * Last height reported to the host, kept at 450 or more; lazyLoad sends it again each time the
     * tab becomes visible.
     */
    private int lastHeight = 450;

    //获取评论主题id回调
    public HCallback.HCacheCallback getTopicIdCb = new HCallback.HCacheCallback() {
        // On failure the content is hidden and the no-internet view shown; its reload handler
        // repeats the same topic request with this same callback, or shows a toast if there is
        // still no network.
        @Override
        public void onError(CBase c, String cache, final Throwable err) throws Exception {
            topLayout.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    if (InternetUtil.hasInternet(getActivity())) {
                        H.doGet(Config.GetTopicId(courseId), getTopicIdCb);
                    } else {
                        Tools.showToast(getActivity(), "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    Tools.showToast(context, obj.getString("msg"));
                } else {
                    Gson gson = new Gson();
                    TopicData topics = gson.fromJson(obj.getString("data"), new TypeToken<TopicData>() {}.getType());
                    // Only the first topic is used: its tid becomes commentTopicId, and the
                    // comment bar is hidden when isComment() is true and shown otherwise.
                    if (topics.getList().size() > 0) {//判断返回有主题id
                        commentTopicId = topics.getList().get(0).getTid();
                        commentBar.setVisibility(topics.getList().get(0).isComment() ? View.GONE : View.VISIBLE);
                        H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
                    } else {
                        // With no topic, load-more stays off, so onLoadMore cannot request
                        // comments for topic 0.
                        commentListView.setCanLoadMore(false);
                        Tools.showToast(context, "服务器没有返回主题ID");
                    }
                }
            } catch (Exception e) {
                L.info(e.getMessage());
            }
        }
    };

    //评论列表回调
    public HCallback.HCacheCallback listCommentcb = new HCallback.HCacheCallback() {

        // Errors only show a toast; the list and its visibility stay as they were.
        @Override
        public void onError(CBase c, String cache, final Throwable err) throws Exception {
            Tools.showToast(context, "请检查网络后重试");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {

            L.info("listCommentcb" + data);
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    Tools.showToast(context, obj.getString("msg"));
                } else {
                    Gson gson = new Gson();
                    CommentData con = gson.fromJson(obj.getString("data"), new TypeToken<CommentData>() {}.getType());
                    processData(con);
                }
            } catch (Exception e) {
                L.info(e.getMessage());
                Tools.showToast(context, "服务器返回数据格式错误");
            }
        }

        // Page 1 replaces the list, and any later page is appended to the rows already held.
        public void processData(CommentData data) {

            if (commentCurPage == 1) {
                commentList.clear();
            }

            commentList.addAll(data.getList());

            commentAdp.setCommentAdapter(commentList);
            // The adapter gets the whole accumulated list, and the height is measured only after
            // that so it covers every row.
            int height = ViewUtil.setListViewHeightBasedOnChildren(commentListView);

            lastHeight = height;
            // Clamps to a floor of 450: a measured 300 is sent as 450, while 900 is sent as is.
            if (lastHeight < 450) {
                lastHeight = 450;
            }
            if (getActivity() instanceof VPUpdateHeigthListener) {
                ((VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
            }

            // Taking the server's pageNo keeps the next onLoadMore increment in step with what was
            // actually returned.
            commentCurPage = data.pageNo;
            commentAdp.notifyDataSetChanged();
            commentListView.onLoadMoreComplete();

            // Example: pageSize 10, pageNo 3, total 25 gives 30 >= 25, so load-more turns off;
            // with total 35 it stays on and the footer is shown.
            if (data.pageSize * data.pageNo >= data.getTotal()) {//判断评论已加载完全，结束加载
                L.info("close load more");
                commentListView.setCanLoadMore(false);
            } else {
                commentListView.setCanLoadMore(true);
                commentListView.setHideLoadMore(false);
            }

            // A total of 0 swaps the list for the empty-state view.
            if (data.getTotal() == 0) {
                noCommentShowView.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
            } else {
                noCommentShowView.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
            }

            //获取评论的回复列表
            for (int i = 0; i < data.getList().size(); i++) {
                // One reply request per comment on this page only, keyed by the comment's tid and
                // topic id; each response arrives on its own in listCommentReply.
                H.doGet(Config.CommentReplayList(data.getList().get(i).getTid(), data.getList().get(i).getTopicId()),
                        listCommentReply);
            }

        }
    };

    /**
     * Handles each per-comment reply response and asks the host to scroll to top after every
     * response that parses successfully.
     */
    public HCallback.HCacheCallback listCommentReply = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, final Throwable err) throws Exception {
            Tools.showToast(context, "请检查网络后重试");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    Tools.showToast(context, obj.getString("msg"));
                } else {
                    Gson gson = new Gson();
                    CommentData con = gson.fromJson(obj.getString("data"), new TypeToken<CommentData>() {}.getType());
                    convertToMainList(con);
                    if (getActivity() instanceof VPUpdateHeigthListener) {
                        ((VPUpdateHeigthListener) getActivity()).scrollToTop();
                    }
                }
            } catch (Exception e) {
                L.info(e.getMessage());
            }
        }

        // For each reply, the scan finds the first row whose tid equals the reply's pid and whose
        // topic id matches, and gives that row the response's full list as its replies. The
        // adapter is refreshed and the height re-sent, and break ends the row scan for that reply;
        // the outer loop then goes on to the next reply.
        public void convertToMainList(CommentData data) throws Exception {

            for (int i = 0; i < data.getList().size(); i++) {
                CommentList res = data.getList().get(i);
                for (int k = 0; k < commentList.size(); k++) {
                    CommentList be = commentList.get(k);
                    if (res.getPid() == be.getTid() && res.getTopicId() == be.getTopicId()) {
                        commentList.get(k).setReplys(data.getList());

                        commentAdp.setCommentAdapter(commentList);
                        commentAdp.notifyDataSetChanged();
                        int height = ViewUtil.setListViewHeightBasedOnChildren(commentListView);

                        lastHeight = height;
                        if (lastHeight < 450) {
                            lastHeight = 450;
                        }
                        if (getActivity() instanceof VPUpdateHeigthListener) {
                            ((VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
                        }

                        break;
                    }
                }

            }
        }
    };

    //评论提交回调
    public HCallback.HCacheCallback submitComment = new HCallback.HCacheCallback() {

        // A failed post only shows a toast, so the comment bar stays visible for another try.
        @Override
        public void onError(CBase c, String cache, final Throwable err) throws Exception {
            Tools.showToast(context, "请检查网络后重试");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") != 0) {
                    Tools.showToast(context, obj.getString("msg"));
                } else {
                    Tools.showToast(context, "评价成功");
                    // Going back to page 1 makes processData replace the list, so the new comment
                    // shows up in a fresh first page; the bar is hidden after one successful
                    // comment.
                    commentCurPage = 1;
                    commentBar.setVisibility(View.GONE);
                    H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
                }
            } catch (Exception e) { }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Kept for the callbacks' toasts, which run after the request returns.
        context = getActivity();

        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }

        // The inflated view is kept across view recreation, so the earlier list and state come
        // back with it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.course_comment_listview, container, false);

        }

        // A kept view may still be attached to its old container; Android throws
        // IllegalStateException if a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Sets the static context on H before any request is made from this fragment.
        H.CTX = getActivity();
        commentCurPage = 1;
        initView();

        isPrepared = true;
        // Covers the case where the fragment is already visible when its view is created.
        lazyLoad();

        return rootView;
    }

    /**
     * Each view is looked up only while its field is null, so a recreated view reuses the
     * references from the kept rootView; listeners and the adapter are attached again every time.
     */
    private void initView() {

        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.course_comment_listview_no_internet);
        }
        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.course_comment_listview_top);
        }
        if (commentBar == null) {
            commentBar = rootView.findViewById(R.id.course_comment_listview_comment_enable_bar);
        }
        if (noCommentShowView == null) {
            noCommentShowView = rootView.findViewById(R.id.comment_no_comment_show);
        }
        if (commentType == null) {
            commentType = (RadioGroup) rootView.findViewById(R.id.comment_select_group);
        }
        commentType.setOnCheckedChangeListener(new CommentTypeOnClickListener());
        if (commentListView == null) {
            commentListView = (ScrollListView) rootView.findViewById(R.id.course_comment_listview_list);
        }

        if (commentAdp == null) {
            commentAdp = new CourseCommentAdapter(context);
        }
        commentListView.setAdapter(commentAdp);

        commentBtn = (Button) commentBar.findViewById(R.id.comment_input_start_aty);
        commentBtn.setOnClickListener(new CommentBarOnClickListener());

        initCommentPullToRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void lazyLoad() {

        if (!isPrepared || !isVisible) {//isVisible由父类LazyFragment赋值
            return;
        }

        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);

        // The course id is read here rather than in onCreate, so it is taken from the activity's
        // intent whenever the tab is shown.
        courseId = getActivity().getIntent().getIntExtra("id", 0);

        if (getActivity() instanceof VPUpdateHeigthListener) {
            ((VPUpdateHeigthListener) getActivity()).updateHeight(lastHeight);
        }

        // Only the topic request is made here; comments follow from its callback.
        if (commentTopicId == 0) {
            L.info("load commentTopicId..");
            H.doGet(Config.GetTopicId(courseId), getTopicIdCb);
        }
    }

    /**
     * 初始化刷新逻辑
     */
    private void initCommentPullToRefresh() {
        // Load-more stays off until a page shows there are more rows, and pull-to-refresh is
        // disabled.
        commentListView.setCanLoadMore(false);//默认无内容，不能加载
        commentListView.setCanRefresh(false);
        commentListView.setAutoLoadMore(true);
        commentListView.setMoveToFirstItemAfterRefresh(true);
        commentListView.setDoRefreshOnUIChanged(false);

        commentListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // The page is advanced before the request; processData then sets it to the pageNo
                // the server returns.
                commentCurPage++;
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
            }
        });

        commentListView.setHideLoadMore(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for COMMENT_RESULT with RESULT_OK and non-null data is posted.
        if (COMMENT_RESULT == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            Log.i("AAAAA", data.getStringExtra("imgs"));
            String content = data.getStringExtra("content");
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("courseId", String.valueOf(courseId)));
            pairs.add(new BasicNameValuePair("topicId", String.valueOf(commentTopicId)));
            pairs.add(new BasicNameValuePair("msg", content));
            // Builds the attrs JSON by string joining, with a score default of 3; score 5 and imgs
            // "a" give {"SCORE":"5","IMG":"a"}.
            String attrs = "{\"SCORE\":\"" + data.getIntExtra("score", 3) + "\"," + "\"IMG\":\"" + data.getStringExtra("imgs") + "\"}";
            pairs.add(new BasicNameValuePair("attrs", attrs));

            // The POST carries course id, topic id, message and attrs, and its answer goes to
            // submitComment.
            H.doPost(Config.submitCommentSrv(), pairs, submitComment);
            return;
        }
    }

    /**
     * 留言按钮监听
     */
    private class CommentBarOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {

            // Course name, owner uid, purchase flag and pictures are read again from the intent on
            // every click.
            courseName = getActivity().getIntent().getStringExtra("courseName");
            uid = getActivity().getIntent().getIntExtra("uid", 0);
            hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
            pics = getActivity().getIntent().getStringArrayExtra("pics");
            L.info("courseId--" + courseId);
            L.info("courseName--" + courseName);
            L.info("uid--" + uid);
            L.info("hasPurchased--" + hasPurchased);
            L.info("pics--" + pics);

            L.info("comment lazyLoad");
            // The checks run in order: logged in (non-empty token), not the course owner,
            // purchased. Only then is the input screen opened, with score 0 and the course
            // pictures.
            if (Dysso.getToken().length() < 1) {
                Tools.showToast(context, "请先登录");
            } else if (uid == Dysso.getUid()) {
                Tools.showToast(context, "不允许评价自己的课程");
            } else if (!hasPurchased) {
                Tools.showToast(context, "请先参与该课程");
            } else {
                Intent intent = new Intent();
                intent.putExtra("score", 0);
                intent.putExtra("img", pics);
                intent.putExtra("title", courseName);
                intent.setClass(context, CourseCommentInputActivity.class);
                startActivityForResult(intent, COMMENT_RESULT);
                L.info("-------7");
            }

        }

    }

    /**
     * Optional for the host activity: every call site checks instanceof first, so a host that does
     * not implement it gets no height updates or scroll requests.
     */
    public interface VPUpdateHeigthListener {
        public void updateHeight(int height);

        public void scrollToTop();
    }

    /**
     * 评论过滤筛选
     */
    private class CommentTypeOnClickListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A filter change starts again at page 1 so the response replaces the list; load-more
            // is enabled with its footer hidden until processData decides.
            commentCurPage = 1;
            commentListView.setCanLoadMore(true);
            commentListView.setHideLoadMore(true);

            int id = group.getCheckedRadioButtonId();
            switch (id) {
                // Button to type: all is 0, good is 3, middle is 2, bad is 1, matching the 0-all,
                // 1-neg, 2-ave, 3-pos scheme of commentCurType.
                case R.id.course_comment_listview_all:
                    commentCurType = 0;
                    H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
                    break;
                case R.id.course_comment_listview_good:
                    commentCurType = 3;
                    H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
                    break;
                case R.id.course_comment_listview_middle:
                    commentCurType = 2;
                    H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
                    break;
                case R.id.ccourse_comment_listview_bad:
                    commentCurType = 1;
                    H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
                    break;
                // Any other id sends no request but leaves the page reset to 1.
                default:
                    break;
            }
        }

    }

}
