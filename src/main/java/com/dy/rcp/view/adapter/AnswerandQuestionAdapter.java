/*
 * Binds ask items to cards with a title, price, teacher list and an HTML description that can be
 * expanded or collapsed. Each bind starts a LoadAsyncTask, which renders the description off the
 * main thread, downloads inline images, and then decides whether the expand and collapse controls
 * appear. MoreClickListener flips the item's look_all_decribe flag and redraws. getView reads that
 * flag to choose between the short and full description.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.AskItem;
import com.dy.rcp.util.ImageTools;

import java.net.URL;
import java.util.ArrayList;

/**
 * 功能描述:问答和提问列表适配器<br>
 */

public class AnswerandQuestionAdapter extends BaseAdapter {
	
	private boolean hasPurchased;
	
	private ArrayList<AskItem> askItemList = new ArrayList<AskItem>();
	private LayoutInflater inflater = null;

	private ViewHolder viewHolder;
	
	private int type;

	public AnswerandQuestionAdapter(Context context,int type) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		this.type=type;
	}	
	
	/**
	 * Replaces the items and the purchase flag without redrawing, so the caller calls
	 * notifyDataSetChanged. A null list gives zero rows in getCount.
	 */
	public void changeData(ArrayList<AskItem> askItemList,boolean hasPurchased){
		this.hasPurchased = hasPurchased;
		this.askItemList=askItemList;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_detail_ask_item,
					parent, false);

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.course_ask_title);
			viewHolder.courseAskPrice = (TextView) convertView
					.findViewById(R.id.course_ask_price);
			viewHolder.courseAskDescribe = (TextView) convertView
					.findViewById(R.id.course_ask_describe);
			viewHolder.courseAskTime = (TextView) convertView
					.findViewById(R.id.course_ask_time);
			viewHolder.courseAskNumber = (TextView) convertView
					.findViewById(R.id.course_ask_number);
			viewHolder.ico = (ImageView) convertView
					.findViewById(R.id.course_ask_title_ico);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.ask_choice);
			viewHolder.askGo = (ImageView) convertView
					.findViewById(R.id.ask_go);
			viewHolder.courseAskTeacher = (TextView) convertView
					.findViewById(R.id.course_ask_teacher);
			viewHolder.allLinear=convertView.findViewById(R.id.course_ask_describe_all_linear);
			viewHolder.courseAskDescribeAll=(TextView)convertView.findViewById(R.id.course_ask_describe_all);
			viewHolder.moreCourseAskDescribe=convertView.findViewById(R.id.more_course_ask_describe);
			viewHolder.courseAskDescribePart=convertView.findViewById(R.id.course_ask_describe_Part);
			viewHolder.courseAskDescribeShouqi=convertView.findViewById(R.id.course_ask_describe_shouqi);
			viewHolder.courseAskTimeDate = (TextView) convertView.findViewById(R.id.course_ask_time_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		AskItem askItem = askItemList.get(position);
		
		// A type of 20 selects the online background and icon; any other value gets the other
		// pair.
		if (askItem.getType()== 20) {
			convertView.setBackgroundResource(R.drawable.online_ask_ico);
			viewHolder.ico.setImageResource(R.drawable.online_ask_pepole_ico);
		}else{
			convertView.setBackgroundResource(R.drawable.ask_real_ico);
			viewHolder.ico.setImageResource(R.drawable.real_ask_people);
		}
		
		// The checkbox state comes only from the item, so a recycled row never shows the previous
		// row's check.
		if (askItem.isChecked()) {
			viewHolder.checkBox.setChecked(true);
		}else{
			viewHolder.checkBox.setChecked(false);
		}
		
		// When the flag is set, the part view is hidden and allLinear, which holds the full text,
		// is shown; otherwise the reverse.
		if (askItem.isLook_all_decribe()) {
			viewHolder.courseAskDescribePart.setVisibility(View.GONE);
			viewHolder.allLinear.setVisibility(View.VISIBLE);
		}else{
			viewHolder.allLinear.setVisibility(View.GONE);
			viewHolder.courseAskDescribePart.setVisibility(View.VISIBLE);
		}
		viewHolder.name.setText(askItem.getName());
		// A price of 0 shows 免费; any other value gets the prefix, e.g. 12 shows Y:12.
		viewHolder.courseAskPrice.setText(askItem.getPrice() == 0 ? "免费" : "Y:" + askItem.getPrice());
		viewHolder.courseAskNumber.setText("无限制");
		
		// The task writes to this holder's views, so the text appears only after background
		// rendering finishes.
		LoadAsyncTask loadDesc_part=new LoadAsyncTask(viewHolder.courseAskDescribe, viewHolder.moreCourseAskDescribe, viewHolder.courseAskDescribeAll, viewHolder.courseAskDescribeShouqi);
		loadDesc_part.execute(askItem.getDescription());
		
		viewHolder.courseAskTime.setText("无限期");
		viewHolder.courseAskTimeDate.setText("");
		String teachers = "";
		// Joins the teacher names, each followed by two spaces, e.g. {"A","B"} gives "A  B  ". Any
		// exception, such as a null array, replaces the whole text with a fixed name.
		try{
			for (int i = 0; i < askItem.getTeacherName().length; i++) {
				teachers += askItem.getTeacherName()[i] + "  ";
			}
		}catch(Exception e){
			teachers = "李明";
		}
		viewHolder.courseAskTeacher.setText(teachers);
		
		// Only types 1 and 2 set askGo, both from hasPurchased. For any other type, askGo keeps
		// whatever visibility the layout or a recycled row left.
		if (type==1) {
			viewHolder.askGo.setVisibility(hasPurchased?View.VISIBLE:View.GONE);
		}
		
		if (type==2) {
			viewHolder.askGo.setVisibility(hasPurchased?View.VISIBLE:View.GONE);
		}
		
		// Both controls use the same listener class, and onClick tells them apart by view id.
		viewHolder.moreCourseAskDescribe.setOnClickListener(new MoreClickListener(position));
		viewHolder.courseAskDescribeShouqi.setOnClickListener(new MoreClickListener(position));
		
		
		return convertView;
	}
	
	class ViewHolder {
		TextView name;
		TextView courseAskPrice;
		TextView courseAskDescribe;
		TextView courseAskTime;
		TextView courseAskNumber;		
		ImageView ico;
		ImageView askGo;
		CheckBox checkBox;
		TextView courseAskTeacher;
		View allLinear;
		TextView courseAskDescribeAll;
		View moreCourseAskDescribe;
		View courseAskDescribePart;
		View courseAskDescribeShouqi;
		TextView courseAskTimeDate;
	}

	@Override
	public int getCount() {
		return askItemList != null ? askItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class LoadAsyncTask extends AsyncTask<String, Integer, Spanned>{
		private TextView tv;
		private View more_linear;
		private TextView tvAll;
		private View shouqiLinear;

		public LoadAsyncTask(TextView tv,View more_linear,TextView tvAll,View shouqiLinear) {
			this.tv=tv;
			this.more_linear=more_linear;
			this.tvAll=tvAll;
			this.shouqiLinear=shouqiLinear;
		}
		@Override
		public void onPreExecute() {
			
		}
		@Override
		protected Spanned doInBackground(String... params) {
			// Runs on a worker thread because the ImageGetter opens network streams synchronously.
			// No tag handler is passed.
			return Html.fromHtml(params[0], new Html.ImageGetter() {
					
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						// Each image source gets the 225 by 150 size query appended before
						// download, then is drawn at 185 by 135. Any failure returns null for that
						// image.
						URL url = new URL(ImageTools.DetailIntroImageSize(source));
						drawable = Drawable.createFromStream(url.openStream(), "");
						drawable.setBounds(0, 0,185,135);
					} catch (Exception e) {
						e.printStackTrace();
						drawable = null;
					}
					return drawable;
				}
			}, null);
		}

		@Override
		public void onPostExecute( Spanned params) {
			tv.setText(params);
			tvAll.setText(params);
			
			// Compares the rendered length, so markup is not counted. Above 30 characters, both
			// the expand and collapse controls show; otherwise both hide.
			if (tv.getText().length()>30) {
				more_linear.setVisibility(View.VISIBLE);
				shouqiLinear.setVisibility(View.VISIBLE);
			}else{
				more_linear.setVisibility(View.GONE);
				shouqiLinear.setVisibility(View.GONE);
			}
		}
	}
	
	class MoreClickListener implements View.OnClickListener{
		int position;
		
		public MoreClickListener(int position) {
			this.position=position;
		}

		@Override
		public void onClick(View view) {
			// Looks up the item at click time, then redraws so that getView applies the new flag
			// to the row.
			AskItem askItem=askItemList.get(position);
			switch (view.getId()) {
			case R.id.more_course_ask_describe:
				askItem.setLook_all_decribe(true);
				AnswerandQuestionAdapter.this.notifyDataSetChanged();
				break;

			case R.id.course_ask_describe_shouqi:
				askItem.setLook_all_decribe(false);
				AnswerandQuestionAdapter.this.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

}
