/*
 * Binds discussion entries to list rows and lets the user like one. getView fills each recycled
 * row from wendaDataList and attaches a click listener that keeps the row position. The click
 * sends a GET built by Config.UpAndDownURL. UpAndDownInWendaDetailCallBack then updates that same
 * list entry and redraws. The progress dialog made in the constructor is shown before each request
 * and dismissed in both callback paths.
 */
package com.dy.rcp.view.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebs.util.Tools;
import com.dy.rcp.R;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:问答和提问列表适配器<br>
 */

public class AQListAdapter extends BaseAdapter {
	private static final String TAG="WendaListAdapter";
	/**
	 * Can be replaced by setRefreshData. The listeners and the callback index into whichever list
	 * is current.
	 */
	private List<DiscussDetail> wendaDataList=new ArrayList<DiscussDetail>();
	private ViewHolder viewHolder;
	private Context context;

	private ProgressDialog loadingProgressDialog;
	
	private Dysso sso;
	
	/**
	 * Compared with the signed-in uid to decide whether a like must pass the purchase check.
	 */
	private int courseAuthorId;
	private boolean hasPurchased;

	/***
	 * 构造方法
	 * @param context
	 */
	public AQListAdapter(Context context,int author, boolean hasPurchased) {
		loadingProgressDialog = new ProgressDialog(context);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("数据加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);
		this.context = context;
		courseAuthorId = author;
		this.hasPurchased = hasPurchased;
	}
	/**
	 * 功能描述：设置刷新数据<br>
	 * @param list
	 */
	public void setRefreshData(List<DiscussDetail> list){
		// Only swaps the reference, so the caller must call notifyDataSetChanged to redraw. A null
		// list is allowed and counts as zero rows.
		this.wendaDataList=list;
	}

	@Override
	public int getCount() {
		int count;
		if (wendaDataList == null) {
			count = 0;
		}else{
			count = wendaDataList.size();
		}
		return count;
	}


	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Views are inflated and cached in a ViewHolder tag only when no recycled view is given. A
		// recycled row keeps the previous row's state, so each visibility setting below covers
		// both branches.
		if (convertView == null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.ra_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.userIcon=(ImageView) convertView.findViewById(R.id.ra_detail_item_user_icon);
			viewHolder.bestIcon=(ImageView) convertView.findViewById(R.id.ra_detail_item_best_icon);
			viewHolder.loveIcon=(ImageView) convertView.findViewById(R.id.ra_detail_item_love_icon);
			viewHolder.userName=(TextView) convertView.findViewById(R.id.ra_detail_item_username);
			viewHolder.date=(TextView) convertView.findViewById(R.id.ra_detail_item_date);
			viewHolder.content=(TextView) convertView.findViewById(R.id.ra_detail_item_content);
			viewHolder.loveCount=(TextView) convertView.findViewById(R.id.ra_detail_item_love_count);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.userName.setText(wendaDataList.get(position).getuName());
		viewHolder.date.setText(wendaDataList.get(position).getTime());
		viewHolder.content.setText(wendaDataList.get(position).getMsg());
		viewHolder.loveCount.setText("" + wendaDataList.get(position).getUp());
		// A tid of 0 hides the like count and icon; any other tid shows them, and that same tid is
		// what the like request sends.
		if (wendaDataList.get(position).getTid() == 0) {
			viewHolder.loveCount.setVisibility(View.GONE);
			viewHolder.loveIcon.setVisibility(View.GONE);
		}else{
			viewHolder.loveIcon.setVisibility(View.VISIBLE);
			viewHolder.loveCount.setVisibility(View.VISIBLE);
		}
		// Shows the pressed drawable once isUp() is true, which the success callback sets.
		if (wendaDataList.get(position).isUp()) {
			viewHolder.loveIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.love_down_press_small));
		}else{
			viewHolder.loveIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.love_icon));
		}
		if (1 == wendaDataList.get(position).getAccepted()) {
			viewHolder.bestIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bestIcon.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind, so the captured position matches the row this
		// recycled view now shows.
		viewHolder.loveIcon.setOnClickListener(new WendaLoveIconOnClickListener(position));
		return convertView;
	}

	class ViewHolder{
		ImageView userIcon;
		ImageView bestIcon;
		ImageView loveIcon;
		TextView userName;
		TextView date;
		TextView content;
		TextView loveCount;
	}
	
	
	public class WendaLoveIconOnClickListener implements View.OnClickListener{
		int position;
		public WendaLoveIconOnClickListener(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View view) {
			// An empty token ends the click with no request and no message.
			if (Dysso.getToken().length() < 1) return;
			
			// The course author may like without the purchase check. Anyone else needs
			// hasPurchased, or gets only a toast. Both request paths are the same.
			if (courseAuthorId != Dysso.getUid()) {
				if (hasPurchased) {
					loadingProgressDialog.show();
					H.doGet(Config.UpAndDownURL(wendaDataList.get(position).getTid(),"UP","COMMENT",Dysso.getToken()), new UpAndDownInWendaDetailCallBack(position));
				}else{
					Tools.showToast(context, "您未参与该课程");
				}
			}else{
				loadingProgressDialog.show();
				H.doGet(Config.UpAndDownURL(wendaDataList.get(position).getTid(),"UP","COMMENT",Dysso.getToken()), new UpAndDownInWendaDetailCallBack(position));
			}
		}
	}
	
	/***
	 *  问答详情点赞的回调
	 *
	 */
	public  class UpAndDownInWendaDetailCallBack extends HCallback.HCacheCallback{
		int position;
		
		public UpAndDownInWendaDetailCallBack(int position) {
			this.position=position;
		}

		@Override
		public void onSuccess(CBase reqInfo, HResp respInfo, String data) {
			loadingProgressDialog.dismiss();
			Log.i(TAG, "UP data-->" + data);
			try {
				
				// The cast expects code to parse as an integer. A missing code key throws
				// JSONException, which shows the parse-error toast.
				int code=(Integer) new JSONObject(data).get("code");				
				Log.i(TAG, "code----------->" + code);
				if (0 == code) {
					Tools.showToast(context, "点赞成功");
					
					// setUp is overloaded: the boolean call marks the entry liked, and the int
					// call raises the count, e.g. 4 becomes 5. notifyDataSetChanged then redraws
					// the pressed icon and the new count.
					wendaDataList.get(position).setUp(true);
					wendaDataList.get(position).setUp(wendaDataList.get(position).getUp()+1);
					
					notifyDataSetChanged();
				}else if (1 == code) {
					Tools.showToast(context, "已赞过");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(context, "解析错误" + e.toString());
			}
		}

		@Override
		public void onError(CBase reqInfo, String data, Throwable err)
				throws Exception {
			// Any request failure dismisses the dialog and leaves the list unchanged.
			loadingProgressDialog.dismiss();
			Tools.showToast(context, "当前网络不可用，请检查");
		}
		
	}
	
}
