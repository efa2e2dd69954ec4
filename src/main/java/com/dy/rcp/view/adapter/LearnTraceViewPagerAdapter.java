/*
 * Builds the three pages of the learning-trace pager from one JSON string passed in at
 * construction. The first page comes from FragmentStudyTime.newInstance, which gets the JSON and
 * the course id. The other two are nested fragments that receive the JSON in their argument bundle
 * under "data". Each of them parses it into a LearnTraceItem with the shared parse helper and
 * fills its text fields from it. A missing or unparsable JSON gives an empty item, so every page
 * still inflates.
 */
package com.dy.rcp.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.bean.LearnTraceItem;
import com.dy.rcp.view.fragment.FragmentStudyTime;
import com.google.gson.Gson;

/**
 * 学习痕迹的三页：学习时长、提问答疑、测评成绩。Every page gets the trace JSON ("data" of the
 * trace reply).
 */
public class LearnTraceViewPagerAdapter extends FragmentPagerAdapter {
	private static final String ARG_DATA = "data";
	private String data;
	private int courseId;

	public LearnTraceViewPagerAdapter(FragmentManager fm, String data, int courseId) {
		super(fm);
		this.data = data;
		this.courseId = courseId;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 returns early with its own factory arguments, so only the other pages reach
		// the bundle below; any position past 1 falls to the exam page.
		Fragment fragment;
		switch (position) {
		case 0:
			return FragmentStudyTime.newInstance(data, String.valueOf(courseId));
		case 1:
			fragment = new AnswerCountFragment();
			break;
		default:
			fragment = new ExamScoreFragment();
			break;
		}
		Bundle args = new Bundle();
		args.putString(ARG_DATA, data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

	/**
	 * The nested fragments are static, so they read the JSON back from their own arguments, which
	 * the framework keeps when it recreates them. Null arguments, a null string (Gson returns null
	 * for it) or a parse exception all end in a new default LearnTraceItem, never null.
	 */
	private static LearnTraceItem parse(Fragment fragment) {
		String json = fragment.getArguments() == null ? null : fragment.getArguments().getString(ARG_DATA);
		LearnTraceItem item = null;
		try {
			item = new Gson().fromJson(json, LearnTraceItem.class);
		} catch (Exception e) {
			item = null;
		}
		return item == null ? new LearnTraceItem() : item;
	}

	/**
	 * 提问答疑：questions asked, how many were answered and the share answered.
	 */
	public static class AnswerCountFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.fragment_answercount, container, false);
			LearnTraceItem item = parse(this);
			((TextView) root.findViewById(R.id.text_answercount)).setText(item.getAskCount() + "个");
			((TextView) root.findViewById(R.id.text_answer_beat)).setText("已解答" + item.getAnsweredQuestionCount() + "个");
			// Integer division truncates, e.g. 6 answered of 8 asked gives 600 / 8 = 75, and 2 of
			// 3 gives 66; the zero check avoids dividing by zero when nothing was asked.
			int rate = item.getAskCount() == 0 ? 0 : item.getAnsweredQuestionCount() * 100 / item.getAskCount();
			((TextView) root.findViewById(R.id.text_accuracy)).setText(rate + "%");
			return root;
		}
	}

	/**
	 * 测评成绩：the exam score and the sections finished.
	 */
	public static class ExamScoreFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.fragment_examscore, container, false);
			LearnTraceItem item = parse(this);
			((TextView) root.findViewById(R.id.text_examscore)).setText(item.getExamScore() + "分");
			((TextView) root.findViewById(R.id.text_exambeat)).setText("已学完" + item.getFinishSectionCount() + "/"
					+ item.getTotalSectionCount() + "节");
			return root;
		}
	}
}
