/*
 * Shows one list row per title, each holding a non-scrolling grid of that title's items. Tapping a
 * grid item opens CourseListActivity with the row title and the item's name. titleList and
 * contentList run in parallel: entry i of contentList holds the maps shown under title i.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.activity.CourseListActivity;
import com.dy.rcp.view.NonScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:全部课程Fragment的ListUtil<br>
 */

public class AllCourseListViewAdapter extends BaseAdapter{
	
	private List<String> titleList = new ArrayList<String>();
	private ArrayList<ArrayList<Map<String,String>>> contentList = new ArrayList<ArrayList<Map<String,String>>>();
	private ViewHolder viewHolder;
	private Context context;
	private LayoutInflater inflater;


	public AllCourseListViewAdapter(Context context){
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	
	/**
	 * 功能描述：刷新数据<br>
	 * 在此类中没有分页，listview需要设置集合填充数据
	 * @param titleList
	 * @param contentList
	 */
	public void refreshData(ArrayList<String> titleList,ArrayList<ArrayList<Map<String,String>>> contentList){
		// Both lists must be non-null, and contentList needs at least as many entries as
		// titleList. getCount uses titleList.size(), and getView indexes contentList by the same
		// position. The caller must call notifyDataSetChanged afterwards.
		this.titleList=titleList;
		this.contentList=contentList;
	}
	
	@Override
	public int getCount() {
		return titleList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView=inflater.inflate(R.layout.allcourse_listview_item, null);
			
			viewHolder=new ViewHolder();
			viewHolder.textview=(TextView)convertView.findViewById(R.id.allcourse_listview_item_textView);
			viewHolder.gridView=(NonScrollGridView)convertView.findViewById(R.id.allcourse_listview_item_gridView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.textview.setText(titleList.get(position));

		// A new grid adapter and listener are made on each bind, so a recycled row never keeps the
		// previous row's grid contents or click target.
		AllCourseGridViewAdapter allCourseGridViewAdapter=new AllCourseGridViewAdapter(context,contentList.get(position));
		viewHolder.gridView.setAdapter(allCourseGridViewAdapter);
		MyGridViewOnItemClickListener myGridViewOnItemClickListener=new MyGridViewOnItemClickListener(position,titleList.get(position).toString());
		viewHolder.gridView.setOnItemClickListener(myGridViewOnItemClickListener);

		
		return convertView;
	}
	
	class ViewHolder{
		TextView textview;
		NonScrollGridView gridView;
	}
	
	/**
	 * 功能描述:GridView事件点击事件类<br>
	 */
	public class MyGridViewOnItemClickListener implements AdapterView.OnItemClickListener{
		private String topTitle;
		private int positionInAdapter;
		
		public MyGridViewOnItemClickListener(int positionInAdapter,String topTitle) {
			this.positionInAdapter=positionInAdapter;
			this.topTitle=topTitle;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent courseInfoIntent=new Intent();
			courseInfoIntent.putExtra("topTitle", topTitle);
			// Resolves the tapped cell through both indexes, e.g. row 2, cell 3 sends
			// contentList.get(2).get(3).get("name"). A map with no name key puts a null extra.
			courseInfoIntent.putExtra("content", contentList.get(positionInAdapter).get(position).get("name"));
			courseInfoIntent.setClass(context, CourseListActivity.class);
			context.startActivity(courseInfoIntent);
		}
	}
}
