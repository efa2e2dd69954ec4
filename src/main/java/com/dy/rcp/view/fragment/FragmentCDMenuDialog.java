/*
 * Shows a translucent right-side menu dialog with four course sections; tapping one closes the
 * dialog and opens the matching screen. onCreate reads the course id, purchase flag and author id
 * from the arguments. onCreateView inflates the layout once and captures the host activity as
 * context, then initView wires the list and the hide button. Rows 0–2 open CourseDynamicActivity
 * on that page, and row 3 opens CourseDetailActivity.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dy.rcp.R;
import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.activity.CourseDynamicActivity;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.view.adapter.RightPopListAdapter;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: FragmentCDMenuDialog 
 * @Description: TODO(课程动态导航) 
 */
public class FragmentCDMenuDialog extends DialogFragment{
	/**
	 * The host activity, captured in onCreateView before initView runs; the adapter and both
	 * intents need it, so it must be set first.
	 */
	private Context context;
	private int courseId;
	private boolean hasPurchased;
	private int uid;

	private View rootView;
	private ListView rightPoplist;
	private RightPopListAdapter rightPopListAdapter;
	private ImageButton close;
	private Button yinyin,yincan;
	private static Logger L = LoggerFactory.getLogger(FragmentCDMenuDialog.class);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Translucent_NoTitleBar);

		if(getArguments()!=null){
			courseId = getArguments().getInt("courseId");
			hasPurchased = getArguments().getBoolean("hasPurchased",false);
			// The author id arrives under courseAuthorId and is forwarded under the same key; with
			// no arguments, courseId and uid stay 0 and hasPurchased stays false.
			uid = getArguments().getInt("courseAuthorId", 0);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		getDialog().getWindow().setWindowAnimations(R.style.AnimationFadeRight);
		if(rootView == null){
			rootView = inflater.inflate(R.layout.pop_right_menu, container,false);
		}
		if(context == null){
			context = getActivity();
		}
		initView();
		return rootView;
	}
	
	/**
	 * @Title: initView 
	 * @Description: TODO(初始化控件) 
	 */
	private void initView() {
		if(close==null){
			rightPoplist = (ListView) rootView.findViewById(R.id.rightPopList);
		}
		
		// Row position doubles as the page index: 0 discussion, 1 Q&A, 2 notes, 3 evaluation. The
		// click handler depends on this order.
		ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();
		keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
		keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
		keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
		keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));
		rightPopListAdapter = new RightPopListAdapter(context,keyList);
		rightPoplist.setAdapter(rightPopListAdapter);
		
		rightPoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
				
				// The dialog is dismissed first; the launch below uses the activity context rather
				// than the dialog.
				if(isVisible()){
					dismiss();
				}
				
				// Rows 0–2 pass their position as pageNumber. For example, tapping notes (row 2)
				// sends pageNumber 2 along with the course id, author id and purchase flag.
				if(position!=3){
					Bundle bundle=new Bundle();
					bundle.putInt("courseId", courseId);
					// 设置页面
					bundle.putInt("pageNumber", position);
					bundle.putInt("courseAuthorId", uid);
					bundle.putBoolean("hasPurchased",hasPurchased);
					Intent cdy = new Intent();
					cdy.setClass(context, CourseDynamicActivity.class);
					cdy.putExtras(bundle);
					context.startActivity(cdy);
				}else{
					// Row 3 opens the course detail screen instead, keyed by id with slide set.
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and clears the
					// activities above it, rather than stacking a new one.
					Bundle bundle = new Bundle();
					bundle.putInt("id", courseId);
					bundle.putBoolean("slide",true);
					Intent cdetail = new Intent();  
					cdetail.setClass(context, CourseDetailActivity.class);
					cdetail.putExtras(bundle);
					cdetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(cdetail);
				}
			}
		});
		
		if(yincan==null){
			yinyin = (Button) rootView.findViewById(R.id.yinyin_right_menu);
		}
		// The hide button only closes the dialog.
		yinyin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isVisible()){
					dismiss();
				}
			}
		});
	}
}
