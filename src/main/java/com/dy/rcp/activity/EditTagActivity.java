/*
 * Edits a comma-separated tag string passed in the "tag" extra and returns the result in the same
 * extra. The initial string is split and trimmed into tagList, which is drawn twice. One copy is a
 * plain list of the starting tags; the other is an editable row that ends in a text field. Typing
 * a comma appends the text before it as a new tag and rebuilds the row. Tapping a tag selects it
 * and tapping it again removes it, while any typing clears the selection. Save joins tagList plus
 * any pending text, and cancel returns the original string.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.rcp.R;
import com.dy.rcp.view.SearchRecordsFlowLayout;

import java.util.LinkedList;

import org.cny.awf.base.BaseAty;

/**
 * 编辑标签
 */
public class EditTagActivity extends BaseAty implements View.OnClickListener {

	// 标签文本框
	private EditText tagEdit;
	// 布局fill
	private LayoutInflater mInflater = null;
	// 编辑标签布局
	private SearchRecordsFlowLayout editTagContentFlowLayout;
	// 添加标签布局
	private SearchRecordsFlowLayout editTagMyTagFlowLayout;
	// 添加标签标题
	private TextView editTagMyTagText;

	// 存放添加的标签
	private LinkedList<String> tagList;
	// 标签返回码
	public static final int TAG_RESULT_C = 20;

	/**
	 * The tag view currently selected for deletion, or null. TagClickListener sets it and
	 * TagTextWatcher clears it.
	 */
	private TextView oldView = null;

	// titlebar
	private Button editTagCancel, editTagSave;
	// intent传参
	private Bundle bundle;
	private String intentTag;
	private String[] intentTagArg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate. The custom title must be requested before
		// setContentView and assigned after it.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_edit_tag);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.edit_tag_item_titlebar);
		bundle = getIntent().getExtras();
		// initView calls methods on this value, so callers must supply a "tag" string extra.
		intentTag = bundle.getString("tag");
		// 标题
		initTile();
		// 初始化
		initView();
		// 按钮
		initListener();
	}

	private void initListener() {
		editTagCancel.setOnClickListener(this);
		editTagSave.setOnClickListener(this);
	}

	// 初始化view
	private void initView() {
		mInflater = LayoutInflater.from(this);
		// 编辑标签
		editTagContentFlowLayout = (SearchRecordsFlowLayout) this
				.findViewById(R.id.edit_tag_content);
		// 已有标签
		editTagMyTagFlowLayout = (SearchRecordsFlowLayout) this
				.findViewById(R.id.edit_tag_my_tag);
		// 已有标签说明
		editTagMyTagText = (TextView) this.findViewById(R.id.edit_tag_my_tag_text);

		// 初始化已有标签
		if (intentTag.split(",") != null && !intentTag.equals("")) {
			intentTagArg = intentTag.split(",");
		} else {
			intentTagArg = null;
		}
		tagList = new LinkedList<String>();
		if (intentTagArg != null) {
			for (int i = 0; i < intentTagArg.length; i++) {
				tagList.add(i, intentTagArg[i].trim());
			}
		}
		initMyView();
		// 初始化当前要编辑标签
		changeView();
	}

	/**
	 * Builds the non-clickable copy of the tags and hides its heading when there are none. It runs
	 * only from initView, so later edits do not change it.
	 */
	private void initMyView() {
		editTagMyTagFlowLayout.removeAllViews();
		for (int i = 0; i < tagList.size(); i++) {
			TextView tagButton = (TextView) mInflater.inflate(
					R.layout.edit_tag_content, editTagMyTagFlowLayout, false);
			tagButton.setText(tagList.get(i));
			editTagMyTagFlowLayout.addView(tagButton);
		}
		if (tagList.size() == 0) {
			editTagMyTagText.setVisibility(View.GONE);
		} else {
			editTagMyTagText.setVisibility(View.VISIBLE);
		}
	}

	// 设置标签
	@SuppressWarnings("deprecation")
	private void changeView() {
		editTagContentFlowLayout.removeAllViews();
		for (int i = 0; i < tagList.size(); i++) {
			TextView tagButton = (TextView) mInflater.inflate(
					R.layout.edit_tag_content, editTagContentFlowLayout, false);
			tagButton.setText(tagList.get(i));
			tagButton.setOnClickListener(new TagClickListener(i));
			editTagContentFlowLayout.addView(tagButton);
		}
		tagEdit = (EditText) mInflater.inflate(R.layout.edit_tag_content_edit,
				editTagContentFlowLayout, false);
		tagEdit.addTextChangedListener(new TagTextWatcher());

		editTagContentFlowLayout.addView(tagEdit);

		tagEdit.requestFocus();
	}

	// titlebar
	private void initTile() {
		editTagCancel = (Button) findViewById(R.id.edit_tag_cancel);
		editTagSave = (Button) findViewById(R.id.edit_tag_save);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_tag_cancel:
			// Cancel hands back the original string unchanged.
			finishTag(intentTag);
			break;
		case R.id.edit_tag_save:
			String returnTag = "";
			// LinkedList.toString gives "[math, art]", and stripping the brackets gives "math,
			// art"; an empty list gives "[]", which becomes "". Any pending text is then appended
			// after a comma. For example, with pending "music" the result is "math, art,music".
			if (tagList != null) {
				returnTag = tagList.toString().substring(1,
						tagList.toString().length() - 1);
			}
			if (!tagEdit.getText().toString().trim().equals("")) {
				if (!returnTag.equals("")) {
					returnTag = returnTag + ","
							+ tagEdit.getText().toString().trim();
				} else {
					returnTag = tagEdit.getText().toString().trim();
				}
			}
			finishTag(returnTag);
			break;
		}
	}

	// 回传值
	public void finishTag(String tag) {
		Intent data = new Intent();
		data.putExtra("tag", tag);
		// Save and cancel use the same result code, so the caller can only tell them apart by the
		// returned string.
		this.setResult(TAG_RESULT_C, data);
		finish();
	}

	// 编辑标签监听
	public class TagTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Any edit in the field drops the current selection, restoring the normal look and
			// replacing the x icon with the empty drawable.
			if (oldView != null) {
				oldView.setBackgroundResource(R.drawable.edit_tag_normal_bg);
				oldView.setTextColor(getResources().getColor(R.color.title_bg));
				Drawable drawable_r = getResources().getDrawable(
						R.drawable.empty);
				drawable_r.setBounds(0, 0, drawable_r.getMinimumWidth(),
						drawable_r.getMinimumHeight());
				oldView.setCompoundDrawables(null, null, drawable_r, null);
				oldView = null;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A trailing comma (ASCII or full-width) ends the current tag
			if (s.length() == 1 && ',' == s.charAt(0)) {
				tagEdit.setText("");
			} else {
				if (s.length() != 0 && ',' == s.charAt(s.length() - 1)
						&& s.length() != 1) {
					// The tag is the text before the trailing comma, however it was entered. For
					// example, "math," gives "math".
					tagList.add(tagList.size(), s.subSequence(0, s.length() - 1).toString());
					changeView();
				}
				// The same two rules, repeated for the full-width comma.
				if (s.length() == 1 && '，' == s.charAt(0)) {
					tagEdit.setText("");
				} else if (s.length() != 0 && '，' == s.charAt(s.length() - 1)
						&& s.length() != 1) {
					tagList.add(tagList.size(), s.subSequence(0, s.length() - 1).toString());
					changeView();
				}
			}
		}

	}

	// 点击事件
	public class TagClickListener implements View.OnClickListener {
		/**
		 * Index into tagList at the time the row was last built.
		 */
		private int position;

		public TagClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			TextView current_view = (TextView) v;
			// A second tap on the selected tag deletes it. Otherwise the previous selection is
			// reset and this tag is highlighted with the x icon.
			if (oldView == current_view) {
				tagList.remove(position);
				changeView();
			} else {
				if (oldView != null) {
					oldView.setBackgroundResource(R.drawable.edit_tag_normal_bg);
					oldView.setTextColor(getResources().getColor(
							R.color.title_bg));
					Drawable drawable_r = getResources().getDrawable(
							R.drawable.empty);
					drawable_r.setBounds(0, 0, drawable_r.getMinimumWidth(),
							drawable_r.getMinimumHeight());
					oldView.setCompoundDrawables(null, null, drawable_r, null);
				}
				current_view.setBackgroundResource(R.drawable.edit_tag_check_bg);
				current_view.setTextColor(getResources().getColor(R.color.white));
				Drawable drawable_r = getResources().getDrawable(
						R.drawable.edit_tag_x);
				drawable_r.setBounds(0, 0, drawable_r.getMinimumWidth(),
						drawable_r.getMinimumHeight());
				current_view.setCompoundDrawables(null, null, drawable_r, null);
				oldView = current_view;
			}
		}
	}
}
