/*
 * Shows how long the user has studied a course and opens that course's study timeline when the
 * timeline image is tapped. newInstance puts a JSON string and a course id string into the
 * arguments. onCreate reads them back and parses the JSON with Gson into a LearnTraceItem.
 * onCreateView builds the root view only once and reuses it; initView then fills in the duration,
 * and initViewListener attaches the click handler. initViewListener must run after initView,
 * because it uses the timeline view that initView looks up.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.activity.LearnTimeLineActivity;
import com.dy.rcp.bean.LearnTraceItem;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentStudyTime#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentStudyTime extends Fragment {
	private static Logger                        L             = LoggerFactory
			.getLogger(FragmentStudyTime.class);
	// the fragment initialization parameters
	private static final String                  ARG_PARAM1    = "param1";
	private static final String                  ARG_PARAM2    = "param2";
	/**
	 * Raw JSON from the first argument; null when no arguments were set.
	 */
	private String                               data;
	private LearnTraceItem                       learnTraceItem;
	private View                                 rootView;
	private TextView                             studytime,    //学习时长
			studytime_beat;
	private ImageView                            timeline;     //点击打开学习时间线
	/**
	 * Stays 0 when the fragment has no arguments, and that 0 is what gets passed to the timeline
	 * screen.
	 */
	private int                                  courseId;


	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 */
	public static FragmentStudyTime newInstance(String param1, String param2) {
		FragmentStudyTime fragment = new FragmentStudyTime();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentStudyTime() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			data = getArguments().getString(ARG_PARAM1);
			// param2 must be a decimal integer string; Integer.parseInt throws for null or
			// non-numeric text, and that would abort onCreate.
			courseId = Integer.parseInt(getArguments().getString(ARG_PARAM2));
		}
		//解析json数据
		if (data != null) {
			try {
				Gson gson = new Gson();
				learnTraceItem = gson.fromJson(data, LearnTraceItem.class);
			} catch (Exception e) {
				// If parsing fails, learnTraceItem stays null, and initView then leaves the
				// duration text unset.
				L.warn("解析jsons数据失败", e.toString());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation, so the inflated layout and its cached
		// child views survive when the fragment returns from the back stack.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_studytime, null);
		}
		// A reused root view may still be attached to its old container, and returning it while it
		// has a parent would make the framework throw.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initView();
		initViewListener();
		return rootView;
	}

	private void initView(){
		if (studytime == null) {
			studytime = (TextView) rootView.findViewById(R.id.text_studytime);
		}
		if (studytime_beat == null) {
			studytime_beat = (TextView) rootView.findViewById(R.id.text_studytime_beat);
		}
		if (learnTraceItem != null) {
			// Dividing by 1,000,000 turns the stored study time into milliseconds for calcDay; for
			// example, 5,400,000,000,000 gives 5,400,000 ms, which is shown as "01时30分钟".
			Long millis = learnTraceItem.getStudyTime()/1000000L;
			studytime.setText(calcDay(millis));
		}
		if (timeline == null) {
			timeline = (ImageView) rootView.findViewById(R.id.image_timeline);
		}
	}

	//根据毫秒数计算天时分
	public String calcDay (Long date){
		String calc = "";
		// Each unit is the total count minus the larger units already taken out; for 90,000,000
		// ms, day=1, hour=25-24=1 and min=1500-1440-60=0, which gives "1天01时00分钟".
		long day = date/86400000, hour = date/3600000 - 24 * day, min = date/60000 - 24 * day * 60 - hour * 60  ;

		if (day != 0) {
			calc += day + "天";
		}
		// Zero hours are left out completely, and hours from 1 to 9 get a leading zero; the day
		// count is never padded.
		if (hour < 10 && hour > 0) {
			calc += "0" + hour + "时";
		}else if(hour >= 10){
			calc += hour + "时";
		}
		// Minutes always appear, even at zero, and are padded to two digits.
		if (min < 10) {
			calc += "0" + min + "分钟";
		}else{
			calc += min + "分钟";
		}

		return calc;
	}

	private void initViewListener(){
		// The click sends courseId to LearnTimeLineActivity under the extra key "courseId".
		timeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), LearnTimeLineActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("courseId", courseId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
