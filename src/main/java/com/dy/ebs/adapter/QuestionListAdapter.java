/*
 * Supplies the pages of the question pager from two parallel lists: allListItem holds each page's
 * content and typeList holds its label at the same index. A page labelled "答题卡" reuses the
 * fragment already stored in allListItem and receives its position as an argument. Every other
 * page gets a new QuestionFragment bound to the pager, with its Question passed as a serializable
 * argument.
 */
package com.dy.ebs.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dy.ebs.bean.Question;
import com.dy.ebs.view.AnswerCardQuestionFragment;
import com.dy.ebs.view.QuestionFragment;

import java.util.List;

/**
 * 测试题viewpager适配器
 */
public class QuestionListAdapter extends FragmentStatePagerAdapter
{
    private List<Object> allListItem;
    private ViewPager viewPager;
    private List<String> typeList;

    public QuestionListAdapter(FragmentManager fm, List<Object> allListItem, ViewPager viewPager, List<String> typeList)
    {
        super(fm);
        this.allListItem = allListItem;
        this.viewPager = viewPager;
        this.typeList = typeList;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment questionFragment;
        Bundle bundle = new Bundle();
        // typeList needs at least as many entries as allListItem, because getCount uses
        // allListItem's size and the label is read at the same position.
        if (typeList.get(position).equals("答题卡"))
        {
            // The cast requires an AnswerCardQuestionFragment at every "答题卡" position; every other
            // position must hold a Question.
            questionFragment = (AnswerCardQuestionFragment) allListItem.get(position);
            bundle.putInt("position", position);
            questionFragment.setArguments(bundle);
        }
        else
        {
            Question question = (Question) allListItem.get(position);
            questionFragment = new QuestionFragment(viewPager);
            bundle.putSerializable("question", question);
            questionFragment.setArguments(bundle);
        }
        return questionFragment;
    }

    @Override
    public int getCount()
    {
        return allListItem.size();
    }
    
    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged,
        // so label or content changes in the lists always take effect.
        return POSITION_NONE;
    }

}
