/*
 * Draws every entry of the shared Paper.answerCard list as one numbered grid cell. The cells are
 * numbered across the whole paper, not within each group. The count, items and answered state are
 * read from Paper.answerCard on every call, so any change to that list shows once the grid is
 * refreshed. Answered cells get a filled circle with white text; the others get an outlined circle
 * in the top bar colour.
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
import com.dy.ebs.util.Paper;

public class RecordGridViewAdapter extends BaseAdapter
{
    private ViewHolder viewHolder;
    private LayoutInflater inflater;
    private Context context;

    public RecordGridViewAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return Paper.answerCard.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the AnswerCard at that position, the same object the grid adapter for its group
        // would hold.
        return Paper.answerCard.get(position);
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
        if (Paper.answerCard.get(position).isAnswered)
        {
            viewHolder.record_item.setBackgroundResource(R.drawable.shape_ovil_fill);
            viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            viewHolder.record_item.setBackgroundResource(R.drawable.shape_ovil);
            viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.topbar_color));
        }
        // The tenth card in Paper.answerCard shows "10" even when it is the first in its own
        // group.
        viewHolder.record_item.setText(String.valueOf(position + 1));
        return convertView;
    }

    class ViewHolder
    {
        TextView record_item;
    }
}
