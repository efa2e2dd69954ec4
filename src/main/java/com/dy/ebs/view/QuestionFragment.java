/*
 * Shows one exam question from the "question" argument as a pager page and writes the learner's
 * choices straight into the shared Paper.answerCard list. onCreateView finds the card whose qid
 * matches the question and keeps its 1-based position. initView then fills the header and, for
 * type 30, turns underscore blanks in the description into clickable spans. setRadioView or
 * setCheckView builds option buttons with letter badges drawn on bitmaps. Save, the checkbox
 * listener and the radio listener write to that card and announce changes by broadcasting its
 * zero-based position on Paper.RecordItemBroadcastReceiver; in ANALYSIS mode options are not
 * clickable and badges are colored from the card's answer lists.
 */
package com.dy.ebs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebs.R;
import com.dy.ebs.activity.QuestionListActivity;
import com.dy.ebs.bean.AnswerCard;
import com.dy.ebs.bean.Question;
import com.dy.ebs.bean.QuestionOption;
import com.dy.ebs.util.DensityUtil;
import com.dy.ebs.util.Paper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class QuestionFragment extends Fragment {
	private static final String TAG = "RadioQuestionFragment";
	/**
	 * Each occurrence of this string in a type 30 description is replaced by four underscores,
	 * which then form one empty blank.
	 */
	private static final String SourceString = "的";
	/**
	 * Wrapped around a saved answer so that a filled blank still matches REG_UNANSWER and stays
	 * clickable.
	 */
	private static final String TargetString = "__";
	/**
	 * Matches two underscores, the shortest run of any text, then two more, so "____" is one empty
	 * blank and "__abc__" is one filled blank.
	 */
	private static final String REG_UNANSWER = "\\__.*?\\__";
	private EditText answerText;
	private Button saveButton;
	private RadioGroup radioGroup;
	private View rootView;
	/**
	 * 1-based position of this question's card in Paper.answerCard; every card access uses index -
	 * 1. It stays 0 when no card has the question's id.
	 */
	private int index;
	private Question question;
	private AnswerCard answerCard;
	private TextView question_text;
	private TextView paper_questionTypeView;
	private TextView paper_titleView;
	private TextView question_sumView;
	private TextView current_numView;
	private TextView question_text_labelView;
	/**
	 * Read from the question: 10 and 70 build radio buttons, 20 and 30 build checkboxes, and 30
	 * also turns the description into blanks.
	 */
	private int questionType = 0;
	private String question_type;
	/**
	 * Option text size in dp units.
	 */
	private float opTextSize = 20;
	/**
	 * questionTittle keeps the description with empty blanks only; setAnswer rebuilds the shown
	 * text from it on every call.
	 */
	String questionTittle, tmpQuestionTittle;
	/**
	 * Position in answerList of the blank being edited, or -1 when none is open.
	 */
	private int answerIndex = -1;

	public QuestionFragment() {
	}

	/**
	 * The pager is not kept, so this fragment still needs the "question" argument, as with the
	 * no-argument constructor.
	 */
	public QuestionFragment(ViewPager choiceViewPager) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused when the view is created again. It must be detached from its
		// old parent first, because adding a view that already has a parent throws.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.question_item, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		question = (Question) getArguments().get("question");
		// If several cards share the id, the last match wins. Every value set here is read by
		// initView, so the lookup must come first.
		for (int i = 0; i < Paper.answerCard.size(); i++) {
			if (Paper.answerCard.get(i).qid == question.getId()) {
				question_type = Paper.answerCard.get(i).qType;
				questionType = question.getType();
				index = i + 1;
				answerCard = Paper.answerCard.get(i);
			}
		}
		initView(rootView);
		Log.i(TAG, "questionType is " + questionType);
		// Type 10 and 70 options are single choice; type 20 and 30 options are checkboxes whose
		// listener allows several codes.
		switch (questionType) {
		case 10:
			setRadioView(question);
			break;
		case 20:
			setCheckView(question);
			break;
		case 30:
			setCheckView(question);
			break;
		case 70:
			setRadioView(question);
			break;
		default:
			break;
		}

		return rootView;
	}

	private void initView(View rootView) {
		question_text = (TextView) rootView.findViewById(R.id.question_text);
		paper_questionTypeView = (TextView) rootView
				.findViewById(R.id.paper_questionType);

		paper_titleView = (TextView) rootView
				.findViewById(R.id.question_paper_title);
		question_sumView = (TextView) rootView
				.findViewById(R.id.question_sum);
		current_numView = (TextView) rootView.findViewById(R.id.current_num);
		question_text_labelView = (TextView) rootView
				.findViewById(R.id.question_text_label);

		paper_questionTypeView.setText(question_type);
		paper_titleView.setText(Paper.paperTitle);
		question_sumView.setText(Paper.answerCard.size() + "");
		current_numView.setText(index + "");
		question_text_labelView.setText(index + "");

		answerText = (EditText) rootView.findViewById(R.id.answerText);
		saveButton = (Button) rootView.findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// -1 means no blank was tapped. Saving without a selection only hides the editor
				// and redraws the text. A saved blank marks the card answered, as a choice does.
				if (answerIndex != -1) {
					Paper.answerCard.get(index - 1).answerList.set(answerIndex,
							answerText.getText().toString());
					Paper.answerCard.get(index - 1).isAnswered = true;
					Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
					rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
					getActivity().sendBroadcast(rece_intent);
				}
				answerIndex = -1;
				// Redrawing puts the saved text inside its blank and rebuilds the spans so the
				// numbering stays in step with answerList.
				hideSave();
				setAnswer();
			}
		});

		// gap-filling question: blanks become clickable spans
		if (questionType == 30) {
			// For example, a description "A" + SourceString + "B" becomes "A____B", one empty
			// blank numbered 0.
			questionTittle = dealAnswer(question.getDesc());

			question_text.setMovementMethod(LinkMovementMethod.getInstance());
			// This pads answerList with empty blanks until it has one entry per option, so blanks
			// have values to index. Entries that are already there are kept.
			for (int i = 0; i < question.getOptions().size(); i++) {
				if (Paper.answerCard.get(index - 1).answerList.size() < question
						.getOptions().size()) {
					Paper.answerCard.get(index - 1).answerList.add("");
				}
			}
			setAnswer();
		} else {
			question_text.setText(Html.fromHtml(question.getDesc()));
		}

		radioGroup = (RadioGroup) rootView.findViewById(R.id.option_RadioGroup);
		radioGroup.removeAllViews();

		// The question area is tinted by the card's isRight flag, and the analysis panel shows the
		// question's name field rendered as HTML.
		if (Paper.Model == Paper.MODEL.ANALYSIS) {
			RelativeLayout questionlayout = (RelativeLayout) rootView
					.findViewById(R.id.questionlayout);
			LinearLayout questionanalysis_layout = (LinearLayout) rootView
					.findViewById(R.id.questionanalysis_layout);

			if (answerCard.isRight) {
				questionlayout
						.setBackgroundColor(getResources().getColor(R.color.question_correctcolor));
			} else {
				questionlayout
						.setBackgroundColor(getResources().getColor(R.color.question_wrongcolor));
			}
			questionanalysis_layout.setVisibility(View.VISIBLE);
			TextView analysis_textView = (TextView) rootView
					.findViewById(R.id.analysis_text);
			analysis_textView.setText(Html.fromHtml(question.getName()));
		}
	}

	/**
	 * toggleSoftInput flips the keyboard's current state rather than forcing it, so showSave and
	 * hideSave rely on being called in turn.
	 */
	public void showSave() {
		answerText.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.VISIBLE);

		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public void hideSave() {
		answerText.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);

		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_IMPLICIT_ONLY
										| InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public void setAnswer() {
		// Walks the blanks in order and swaps each non-empty answer in, then turns every blank,
		// filled or not, into a red underlined clickable span.
		Matcher m = Pattern.compile(REG_UNANSWER).matcher(questionTittle);
		StringBuffer sb = new StringBuffer(questionTittle);
		int interval = 0;
		int i = 0;
		String answer;
		while (m.find()) {
			// Blank n reads answerList entry n, so the list needs at least one entry per blank;
			// initView pads it to the option count before the first call.
			answer = Paper.answerCard.get(index - 1).answerList.get(i);
			if (answer.length() != 0) {
				// interval counts how far earlier replacements moved the text, which assumes each
				// original match is four characters. Trace: "A____B____" with answers "xy" and ""
				// gives "A__xy__B____"; interval becomes 2, so the second blank is found at 8 to
				// 12 in the buffer.
				sb.replace(m.start() + interval, m.end() + interval,
						TargetString + answer + TargetString);
				interval += answer.length();
			}
			i++;
		}

		// Spans are placed on the HTML-rendered text, so blank n in filterAnswer is still the n-th
		// match and maps to answerList entry n.
		SpannableString s = new SpannableString(Html.fromHtml(sb.toString()));
		filterAnswer(s, REG_UNANSWER);

		question_text.setText(s);
	}

	/**
	 * Replaces every SourceString with four underscores; the result is the template kept in
	 * questionTittle.
	 */
	private String dealAnswer(String spanned) {
		return spanned.toString().replaceAll(SourceString, "____");
	}

	/**
	 * Each match gets a TextClickableSpan carrying its running number plus red color and
	 * underline, all excluding text typed at either edge.
	 */
	private void filterAnswer(Spannable s, String REG) {
		Matcher m = Pattern.compile(REG).matcher(s.toString());
		int i = 0;
		while (m.find()) {
			String text = m.group();
			TextClickableSpan span = new TextClickableSpan(text, i);
			s.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new UnderlineSpan(), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			i++;
		}
	}

	public class TextClickableSpan extends ClickableSpan {
		private int aindex;

		/**
		 * The text is not kept; only the blank's position is used.
		 */
		public TextClickableSpan(String text, int index) {
			this.aindex = index;
		}

		@Override
		public void onClick(View widget) {
			// Remembering the blank here is what lets the Save button write to the right
			// answerList entry.
			answerIndex = aindex;
			answerText.setText(Paper.answerCard.get(index-1).answerList.get(aindex));
			showSave();
			answerText.requestFocusFromTouch();
		}
	}

	private void setRadioView(Question question) {
		List<QuestionOption> answers = question.getOptions();
		for (int i = 0; i < answers.size(); i++) {
			RadioButton radioButton = new RadioButton(getActivity());

			// The option index doubles as the view id; RadioCheckedChanged uses checkedId to look
			// up the option.
			radioButton.setId(i);
			radioButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.type_selector));
			radioButton.setPadding(15, 15, 15, 15);
			radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, opTextSize);
			radioButton.getPaint().setFakeBoldText(false);
			radioButton.setText(answers.get(i).getContent());
			// 65 is 'A', so options are lettered A, B, C and so on in order; type 70 gets an empty
			// badge.
			char c = (char) (65 + i);
			String s = String.valueOf(c);
			if (questionType == 70) {
				s = "";
			}
			if (Paper.Model == Paper.MODEL.ANSWER) {
				StateListDrawable sld = makeUnAnsertSLD(s);
				radioButton.setButtonDrawable(sld);
			}
			if (Paper.Model == Paper.MODEL.ANALYSIS) {
				// Analysis mode shows the result only, so taps are disabled and the badge comes
				// from the recorded and right answers.
				radioButton.setClickable(false);
				StateListDrawable sld = makeAnsweredSLD(s, answers.get(i)
						.getCode());
				radioButton.setButtonDrawable(sld);
			}

			radioGroup.addView(radioButton, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			String answer = answers.get(i).getCode();
			List<String> answerList = Paper.answerCard.get(index - 1).answerList;
			// Check state is restored here by matching the option code. The listener is attached
			// after the loop, so restoring does not fire it.
			if (answerList.contains(answer)) {
				radioButton.setChecked(true);
			}
		}
		radioGroup.setOnCheckedChangeListener(new RadioCheckedChanged());
	}

	private void setCheckView(Question question) {
		List<QuestionOption> answers = question.getOptions();
		for (int i = 0; i < answers.size(); i++) {
			CheckBox checkBox = new CheckBox(getActivity());

			// As with radios, the id is the option index, which CheckCheckedChanged reads back.
			checkBox.setId(i);
			checkBox.setPadding(15, 15, 15, 15);
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, opTextSize);
			checkBox.getPaint().setFakeBoldText(false);
			checkBox.setText(answers.get(i).getContent());
			char c = (char) (65 + i);
			String s = String.valueOf(c);

			if (Paper.Model == Paper.MODEL.ANSWER) {
				// Attached before the saved state is restored, so setChecked below calls it; the
				// code is already in answerList, so that call leaves the list as it is and only
				// sets isAnswered.
				checkBox.setOnCheckedChangeListener(new CheckCheckedChanged());
				checkBox.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.type_selector));
				StateListDrawable sld = makeUnAnsertSLD(s);
				checkBox.setButtonDrawable(sld);
			}
			if (Paper.Model == Paper.MODEL.ANALYSIS) {
				checkBox.setClickable(false);
				StateListDrawable sld = makeAnsweredSLD(s, answers.get(i)
						.getCode());
				checkBox.setButtonDrawable(sld);
			}
			radioGroup.addView(checkBox, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			String answer = answers.get(i).getCode();
			List<String> answerList = Paper.answerCard.get(index - 1).answerList;
			if (answerList.contains(answer)) {
				checkBox.setChecked(true);
			}
		}
	}

	/**
	 * Unchecked draws a white disc with a green ring and green letter; checked draws a green disc
	 * with a white letter.
	 */
	public StateListDrawable makeUnAnsertSLD(String content) {

		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { -android.R.attr.state_checked },
				new BitmapDrawable(getResources(), unCheckBackground(content,
						getResources().getColor(R.color.white), getResources()
								.getColor(R.color.green))));
		sld.addState(new int[] { android.R.attr.state_checked },
				new BitmapDrawable(getResources(), checkBackground(content,
						getResources().getColor(R.color.green), getResources()
								.getColor(R.color.white))));
		return sld;
	}

	/**
	 * Chooses one badge: a plain ringed one by default, a green disc if the option's code is among
	 * the right answers, and a red disc if it was chosen but is not right. A right answer stays
	 * green whether or not it was chosen.
	 */
	public StateListDrawable makeAnsweredSLD(String content, String answer) {
		StateListDrawable sld = new StateListDrawable();
		String answerNum = content;
		List<String> answerList = Paper.answerCard.get(index - 1).answerList;
		List<String> ranswerList = Paper.answerCard.get(index - 1).ranswerList;
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
				unCheckBackground(answerNum,
						getResources().getColor(R.color.white), getResources()
								.getColor(R.color.green)));
		if (ranswerList.contains(answer)) {
			bitmapDrawable = new BitmapDrawable(getResources(),
					checkBackground(answerNum, Color.GREEN, getResources()
							.getColor(R.color.white)));
		}
		if (answerList.contains(answer) && !ranswerList.contains(answer)) {
			bitmapDrawable = new BitmapDrawable(getResources(),
					checkBackground(answerNum, Color.RED, getResources()
							.getColor(R.color.white)));
		}
		sld.addState(new int[] { -android.R.attr.state_checked }, bitmapDrawable);
		return sld;
	}

	/**
	 * Draws a filled disc with the letter centered on a square bitmap 60 dp wide. If the side
	 * comes to 120 px, the disc has radius 30 and the text size is 30.
	 */
	private Bitmap checkBackground(String seq, int backgroundColor,
			int textColor) {
		int height = DensityUtil.dip2px(getActivity(), 60);
		Bitmap bitMap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
		bitMap = bitMap.copy(bitMap.getConfig(), true);
		Canvas canvas = new Canvas(bitMap);
		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(height / 2, height / 2, height / 4, paint);

		Paint paintA = new Paint();
		paintA.setColor(textColor);
		paintA.setTextSize(height / 4);
		paintA.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = paintA.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		// This places the font box midway: with side 120, top -28 and bottom 7, fontHeight is 35
		// and the baseline is 120 - 42.5 - 7 = 70.5.
		float textBaseY = height - (height - fontHeight) / 2
				- fontMetrics.bottom;
		canvas.drawText(seq, height / 2, textBaseY, paintA);

		return bitMap;
	}

	/**
	 * Same geometry as checkBackground, but the disc is filled with backgroundColor and outlined
	 * with a 2.5 px ring in textColor, which also colors the letter.
	 */
	private Bitmap unCheckBackground(String seq, int backgroundColor,
			int textColor) {
		int height = DensityUtil.dip2px(getActivity(), 60);

		Bitmap bitMap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
		bitMap = bitMap.copy(bitMap.getConfig(), true);
		Canvas canvas = new Canvas(bitMap);
		Paint whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(backgroundColor);
		whitePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(height / 2, height / 2, height / 4, whitePaint);

		Paint greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setColor(textColor);
		greenPaint.setStyle(Paint.Style.STROKE);
		greenPaint.setStrokeWidth(2.5f);
		canvas.drawCircle(height / 2, height / 2, height / 4, greenPaint);

		Paint paintA = new Paint();
		paintA.setColor(textColor);
		paintA.setTextSize(height / 4);
		paintA.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = paintA.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		float textBaseY = height - (height - fontHeight) / 2
				- fontMetrics.bottom;
		canvas.drawText(seq, height / 2, textBaseY, paintA);

		return bitMap;
	}

	/**
	 * Keeps answerList in step with the checkboxes: the option's code is added when a box is
	 * checked and removed when it is unchecked, with a broadcast only when the list really
	 * changes.
	 */
	public class CheckCheckedChanged implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Set on any change, even when the last box is unchecked and the list becomes empty.
			Paper.answerCard.get(index - 1).isAnswered = true;
			boolean exist = false;
			int j;

			// j stops at the matching entry so that entry can be removed by position.
			for (j = 0; j < Paper.answerCard.get(index - 1).answerList.size(); j++) {
				if (Paper.answerCard.get(index - 1).answerList.get(j).equals(
						question.getOptions().get(buttonView.getId()).getCode())) {
					exist = true;
					break;
				}
			}

			if (exist) {
				if (!isChecked) {
					Paper.answerCard.get(index - 1).answerList.remove(j);
					Intent rece_intent = new Intent(
							Paper.RecordItemBroadcastReceiver);
					rece_intent.putExtra("answerIndex",
							String.valueOf(index - 1));
					getActivity().sendBroadcast(rece_intent);
				}
			} else {
				if (isChecked) {
					Paper.answerCard.get(index - 1).answerList.add(question
							.getOptions().get(buttonView.getId()).getCode());
					Intent rece_intent = new Intent(
							Paper.RecordItemBroadcastReceiver);
					rece_intent.putExtra("answerIndex",
							String.valueOf(index - 1));
					getActivity().sendBroadcast(rece_intent);
				}
			}
			Log.i(TAG,
					Paper.answerCard.get(index - 1).answerList.toString());
		}
	}

	/**
	 * Records a single choice: the list is reduced to the chosen option's code, then the change is
	 * broadcast.
	 */
	public class RadioCheckedChanged implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Paper.answerCard.get(index - 1).isAnswered = true;

			RadioButton radioButton = (RadioButton) group
					.findViewById(checkedId);
			// group.findViewById works because each radio's id is its option index.
			radioButton.setChecked(true);

			// Choosing the code already recorded changes nothing and sends no broadcast; otherwise
			// the list is cleared so only one code remains.
			if (!Paper.answerCard.get(index - 1).answerList.contains(question
					.getOptions().get(checkedId).getCode())) {
				Log.i("AAAAA", "add ans "
						+ question.getOptions().get(checkedId).getCode());

				Paper.answerCard.get(index - 1).answerList.clear();
				Paper.answerCard.get(index - 1).answerList.add(question
						.getOptions().get(checkedId).getCode());
				Intent rece_intent = new Intent(Paper.RecordItemBroadcastReceiver);
				rece_intent.putExtra("answerIndex", String.valueOf(index - 1));
				getActivity().sendBroadcast(rece_intent);
				// After the broadcast, message 6 is posted to QuestionListActivity's static
				// handler with a 300 ms delay.
				Message message = Message.obtain();
				message.what = 6;
				QuestionListActivity.handler.sendMessageDelayed(message, 300);
			}
			Log.i(TAG,
					Paper.answerCard.get(index - 1).answerList.toString());
		}

	}
}
