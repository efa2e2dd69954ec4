/*
 * Shows a course's Q&A list in a lazily loaded fragment. A type-20 ("online") request goes first,
 * and its success handler always chains a type-25 ("real-time") request, whose items are added
 * after the first set in askItemList. That list is shared by the adapter and the item-click
 * handler. Course id, owner uid and purchase flag come from the host activity's intent. The buy
 * button logs in through Dysso, refuses the course owner, or sends a join request whose callback
 * updates hasPurchased, tells the host activity and reloads both stages; fetch failures swap the
 * list for a no-network view with a retry.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.bean.AskItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.im.ImSrv;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AnswerandQuestionAdapter;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps its views and data in fields across onCreateView calls, so returning to the fragment
 * reuses the loaded list instead of starting empty.
 */
public class FragmentCourseAQ extends LazyFragment {
    private static Logger L = LoggerFactory.getLogger(FragmentCourseAQ.class);
    private FragmentActivity context;
    private ListView askLv;
    private AnswerandQuestionAdapter askAdapter;
    private int courseId;
    public boolean hasPurchased;                    //是否购买
    /**
     * Filled by the online stage and then extended by the real-time stage; item clicks index into
     * it by list position.
     */
    private ArrayList<AskItem> askItemList = new ArrayList<>();
    private View askSelectBuy;                            //在线答疑条目上购买按钮
    private Button askBuyBtn;                            //在线答疑购买按钮
    private View noInternetView;
    private LinearLayout topLayout;
    private TextView cdAskTopic;
    private int uid;
    private ImageView animationLoading;                        //加载动画
    private AnimationDrawable animationDrawable;
    private ProgressDialog progressDialog;
    private View rootView;
    public boolean isPrepared;
    private Dysso sso;

    /**
     * Missing extras fall back to courseId 0, uid 0 and not purchased, and those defaults then go
     * into every request URL and ownership check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root view may still be attached to a previous container, and Android rejects
        // adding a view that already has a parent, so it is detached before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_detail_ask, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        // Sets the HTTP helper's global context, which is replaced each time the view is created.
        H.CTX = getActivity();
        context = getActivity();
        if (this.sso == null) {
            this.sso = Dysso.createInstance(getActivity());
        }
        if (animationLoading == null) {
            animationLoading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        }

        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_ask_no_internet);
        }
        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_ask_top);
        }
        if (cdAskTopic == null) {
            cdAskTopic = (TextView) rootView.findViewById(R.id.cd_ask_topic);
        }
        // The "no Q&A" text stays hidden until the real-time stage finishes with an empty list;
        // once shown, it also stops lazyLoad from requesting again.
        cdAskTopic.setText("该课程没有添加答疑");
        cdAskTopic.setVisibility(View.GONE);
        if (askLv == null) {
            askLv = (ListView) rootView.findViewById(R.id.ask_lv);
        }

        askLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the item up by position, which assumes the adapter rows are in
                // askItemList's order; each changeData call passes that list.
                AskItem askItem = askItemList.get(position);
                if (hasPurchased) {
                    // Only the first teacher id of the item is used; an empty teacher array would
                    // throw here.
                    int teacherId = askItem.getTeacher()[0];
                    ImSrv.startChat(context, teacherId);
                }
            }
        });
        if (askAdapter == null) {
            askAdapter = new AnswerandQuestionAdapter(context, 1);
        }
        askLv.setAdapter(askAdapter);
        if (askSelectBuy == null) {
            askSelectBuy = rootView.findViewById(R.id.ask_select_Buy);
        }
        if (askBuyBtn == null) {
            askBuyBtn = (Button) rootView.findViewById(R.id.ask_buy_btn);
        }
        askBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: no valid session opens login, and the Token listener repeats the
                // other two checks once it completes; the course owner gets a refusal toast;
                // anyone else sends the join request.
                if (!sso.isSessionValid()) {
                    sso.login(context, new Token() {

                    });
                } else if (uid == Dysso.getUid()) {
                    Tools.showToast(context, "不允许参与自己的课程");
                } else {
                    H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), purchaseCallBack);
                }
            }
        });
        if (progressDialog == null) {
            this.progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
            progressDialog.setMessage("数据加载中,请稍等...");
            progressDialog.setIndeterminate(false);
        }
        // The flag must be set before lazyLoad, whose guard otherwise returns without loading.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    /**
     * Runs from onCreateView and again from the retry listeners; the inherited isVisible flag
     * keeps a hidden fragment from fetching.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        //获取课程在线答疑
        if (askItemList.size() <= 0 && cdAskTopic.getVisibility() != View.VISIBLE) {
            // The fetch starts only when nothing is loaded and the empty-topic text is hidden, so
            // a populated list or a known-empty course is not fetched again.
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20" + "&token=" + Dysso.getToken(), courseAskOnlineCallBack);
        }
    }

    /**
     * A host activity that implements this is told after a join succeeds or the server reports the
     * user already joined, so it can update its own buy button.
     */
    public interface AskBtnClickListener {
        public void updateAskBuyBtn();
    }

    /**
     * Declared abstract with both methods implemented, so the buy button uses an empty anonymous
     * subclass; login completion performs the same owner check and join request as a click with a
     * valid session.
     */
    public abstract class Token implements SSOListener {
        @Override
        public void onComplete(SSOHTTP data) {
            if (uid == Dysso.getUid()) {
                Tools.showToast(context, "不允许参与自己的课程");
            } else {
                H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), purchaseCallBack);
            }
        }

        /**
         * Cancelling login sends nothing, so the course stays unjoined.
         */
        @Override
        public void onCancel() {

        }
    }

    /**
     * Handles the join response; a failed request reaches the empty onError, which leaves
     * hasPurchased and the list unchanged.
     */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
        }

        public void dealData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 0) {
                    Tools.showToast(context, "参与课程成功");
                    hasPurchased = true;
                } else {
                    String msg = jsonObject.get("msg").toString();
                    // Any error message other than the exact "already joined" text sets
                    // hasPurchased to false, even if it was true before.
                    hasPurchased = msg.equals("你已经参与过这门课程") ? true : false;
                    Tools.showToast(context, msg);
                }
                if (hasPurchased && getActivity() instanceof AskBtnClickListener) {
                    ((AskBtnClickListener) getActivity()).updateAskBuyBtn();
                }
                // Reloads both stages so the adapter and buy bar are rebuilt with the new purchase
                // flag.
                reloadAskData();
            } catch (JSONException e) {
                L.warn("参与课程失败", e);
            }
            // Reached on both the parsed and the JSONException paths.
            progressDialog.dismiss();
        }
    };

    /**
     * First stage: fetches type-20 items, replaces the list with them and then always requests the
     * real-time stage.
     */
    protected HCallback.HCacheCallback courseAskOnlineCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // Hides the list area and registers a retry on the no-network view; retry calls
            // lazyLoad only when the device has a connection, otherwise it shows a toast.
            L.warn("加载在线答疑数据失败");
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            noInternetView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            NetTools.createInstance().onReload(new NetRecoverListener() {

                @Override
                public void onReload() {
                    if (InternetUtil.hasInternet(getActivity()))
                        lazyLoad();
                    else {
                        Tools.showToast(getActivity(), "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }

        public void dealData(String data) {
            String items = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A non-zero code leaves items null, so the list keeps whatever it held and only
                // the server message is shown.
                if (jsonObject.getInt("code") == 0) {
                    JSONObject itemArrayData = jsonObject.getJSONObject("data");
                    items = itemArrayData.get("items").toString();
                } else {
                    String msg = jsonObject.get("msg").toString();
                    Tools.showToast(context, msg);
                }
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    // Cleared only after a successful parse, so a failed or non-zero response
                    // never empties an already loaded list.
                    askItemList.clear();
                    askItemList.addAll(resultList);
                }
            } catch (Exception e) {
                L.warn("解析在线答疑数据失败", e);
            }
            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList, hasPurchased);
                askAdapter.notifyDataSetChanged();
                lookBuy();
            } else {
                // The buy bar is hidden while there is nothing to buy for.
                askSelectBuy.setVisibility(View.GONE);
            }

            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            // Requested even when this stage failed or was empty, so the real-time stage always
            // decides whether the empty-topic text appears.
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=25" + "&token=" + Dysso.getToken(), courseAskRealCallBack);
        }

        // The buy bar is shown only to users who have not purchased the course.
        public void lookBuy() {
            if (hasPurchased) {
                askSelectBuy.setVisibility(View.GONE);
            } else {
                askSelectBuy.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Second stage: adds type-25 items after the online ones and shows the empty-topic text if
     * both stages produced nothing.
     */
    protected HCallback.HCacheCallback courseAskRealCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            L.warn("加载实时答疑数据失败");
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            noInternetView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            NetTools.createInstance().onReload(new NetRecoverListener() {

                @Override
                public void onReload() {
                    // The online items are dropped, so lazyLoad asks for both stages again.
                    if (InternetUtil.hasInternet(getActivity())) {
                        askItemList.clear();
                        askAdapter.notifyDataSetChanged();
                        lazyLoad();
                    } else {
                        Tools.showToast(getActivity(), "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }

        // Parsing mirrors the online stage, but the list is updated in place instead of cleared.
        public void dealData(String data) {
            String items = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 0) {
                    JSONObject itemArrayData = jsonObject.getJSONObject("data");
                    items = itemArrayData.get("items").toString();
                } else {
                    String msg = jsonObject.get("msg").toString();
                    Tools.showToast(context, msg);
                }
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());

                    // Appends after whatever the online stage left in the list, so this callback
                    // must only run after courseAskOnlineCallBack. Real-time items of an earlier
                    // load, which a failed online stage leaves in the list, are replaced.
                    for (int i = askItemList.size() - 1; i >= 0; i--) {
                        if (askItemList.get(i).getType() == 25) {
                            askItemList.remove(i);
                        }
                    }
                    // Example: 3 online items plus 2 real-time items give 5 rows, and a repeat
                    // load removes the earlier 2 before appending, so the list stays at 5 rather
                    // than 7.
                    askItemList.addAll(askItemList.size(), resultList);
                }
            } catch (Exception e) {
                L.info("解析实时答疑数据失败");
                e.printStackTrace();
            }
            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList, hasPurchased);
                askAdapter.notifyDataSetChanged();
                lookBuy();
            }
            // Covers a failed parse too: with an empty list the text appears, which also keeps
            // lazyLoad from fetching again.
            if (askItemList.size() < 1) {
                cdAskTopic.setVisibility(View.VISIBLE);
            }
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
        }

        public void lookBuy() {
            if (hasPurchased) {
                askSelectBuy.setVisibility(View.GONE);
            } else {
                askSelectBuy.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Public entry that marks the course purchased and reloads both stages without the progress
     * dialog, so the rows and buy bar reflect the purchase.
     */
    public void updateBuyBtn() {
        hasPurchased = true;
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20" + "&token=" + Dysso.getToken(), courseAskOnlineCallBack);
    }

    /**
     * Used after a join response; it reloads through the online stage, which chains the real-time
     * stage.
     */
    private void reloadAskData() {
        progressDialog.show();
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20" + "&token=" + Dysso.getToken(), courseAskOnlineCallBack);
    }
}
