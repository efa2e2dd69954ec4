/*
 * Shows the numbered cells for one question group on the answer card. The constructor scans the
 * shared Paper.answerCard list once and keeps, in their original order, the entries whose qType
 * equals the name of the group at the given index of Paper.questionGrps. Which entries belong to
 * the grid is fixed at that point. getView reads isAnswered from those same AnswerCard objects
 * each time a cell is drawn, so answering a question shows on the next redraw without building a
 * new adapter.
 */
package com.dy.ebs.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebs.R;
import com.dy.ebs.bean.AnswerCard;
import com.dy.ebs.util.Paper;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡上每个部分对应的序号GridView适配器
 */
public class AnswerCardQuestionGridAdapter extends BaseAdapter
{
    private ViewHolder viewHolder;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Entries of Paper.answerCard that belong to this adapter's group, in the order they appear in
     * that list.
     */
    private List<AnswerCard> questionAnswerGrid = new ArrayList<AnswerCard>();

    public AnswerCardQuestionGridAdapter(Context context, int positionFromListView)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // positionFromListView must be a valid index into Paper.questionGrps. Groups are matched
        // by name, so an entry with a null qType is never collected, because equals(null) is
        // false.
        String qtype = Paper.questionGrps.get(positionFromListView).getName();
        for (int i = 0; i < Paper.answerCard.size(); i++)
        {
            if (qtype.equals(Paper.answerCard.get(i).qType))
            {
                questionAnswerGrid.add(Paper.answerCard.get(i));
            }
        }
    }

    @Override
    public int getCount()
    {
        return questionAnswerGrid.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the AnswerCard itself; the answer card list's click listener casts it and reads
        // its abs to choose a pager page.
        return questionAnswerGrid.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled cell keeps its holder in the tag, so findViewById runs only once for each
        // inflated cell.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.answercard_griview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.record_item = (TextView) convertView.findViewById(R.id.qt_num);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background and the text colour, because a recycled cell may still
        // show another question's state.
        if (questionAnswerGrid.get(position).isAnswered)
        {
            viewHolder.record_item.setBackgroundResource(R.drawable.shape_ovil_fill);
            viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            viewHolder.record_item.setBackgroundResource(R.drawable.shape_ovil);
            viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.topbar_color));
        }
        // Numbering restarts at 1 in each group. For example, the third entry of this group shows
        // "3" whatever its place in the whole paper.
        viewHolder.record_item.setText(String.valueOf(position + 1));
        return convertView;
    }

    class ViewHolder
    {
        TextView record_item;
    }
}
