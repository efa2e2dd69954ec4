/*
 * Builds the answer card as a list with one row per group in Paper.questionGrps. Each row shows
 * the group name, an icon chosen by position and a non-scrolling grid. That grid is filled by a
 * new AnswerCardQuestionGridAdapter for the row's position. Tapping a cell takes the AnswerCard
 * behind it and moves the static QuestionListActivity.choiceViewPager to that card's abs page, so
 * that pager must be assigned before any cell is tapped.
 */
package com.dy.ebs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.ebs.R;
import com.dy.ebs.activity.QuestionListActivity;
import com.dy.ebs.bean.AnswerCard;
import com.dy.ebs.util.Paper;
import com.dy.ebs.view.NonScrollGridView;

/**
 * 答题卡内部空间列表适配器
 */
public class AnswerCardQuestionListAdapter extends BaseAdapter
{
    private ViewHolder viewHolder;
    private LayoutInflater inflater;
    private Context context;
    /**
     * One icon per group in list order; they cycle by position, because there may be more groups
     * than icons.
     */
    private int[] qtype_icons = { R.drawable.singlechoose_icon, R.drawable.multichoose_icon, R.drawable.blank_icon,
            R.drawable.translate_icon };

    public AnswerCardQuestionListAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return Paper.questionGrps.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position, not a group; callers that need the group read Paper.questionGrps
        // at that index.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.answercard_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.qtype_label = (ImageView) convertView.findViewById(R.id.qt_title_label);
            viewHolder.qtype_text = (TextView) convertView.findViewById(R.id.qt_title);
            viewHolder.qtnum_gridView = (NonScrollGridView) convertView.findViewById(R.id.qt_num_gridview);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.qtype_text.setText(Paper.questionGrps.get(position).getName());
        // With four icons, the row at position 5 uses 5 % 4 = 1, the multichoose icon.
        viewHolder.qtype_label.setImageDrawable(context.getResources().getDrawable(qtype_icons[position % qtype_icons.length]));
        // A new grid adapter is built on every bind, even for a recycled row. The grid therefore
        // always matches this position's group and the current Paper.answerCard, at the cost of
        // one pass over all answer cards for each row drawn.
        AnswerCardQuestionGridAdapter answerCardQuestionGridAdapter = new AnswerCardQuestionGridAdapter(context, position);
        viewHolder.qtnum_gridView.setAdapter(answerCardQuestionGridAdapter);
        // The listener takes the item from the grid's own adapter and does not capture a card. It
        // stays correct after the row is recycled for another group.
        viewHolder.qtnum_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adpView, View v, int pos, long id)
            {
                AnswerCard answerCard=(AnswerCard)adpView.getAdapter().getItem(pos);
                QuestionListActivity.choiceViewPager.setCurrentItem(answerCard.abs);
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        ImageView qtype_label;
        TextView qtype_text;
        NonScrollGridView qtnum_gridView;
    }
}
