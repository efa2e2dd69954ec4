/*
 * Lists question groups as rows, each showing the group's name and a left icon chosen by position.
 * The list is held by reference, not copied, so groups added to it or removed from it appear once
 * the adapter is notified of the change. Row views are recycled, and each one keeps its view
 * holder in its tag.
 */
package com.dy.ebs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebs.R;
import com.dy.ebs.bean.QuestionGrps;

import java.util.List;

/**
 * 题型目录列表适配器
 */
public class QuestionTypeListAdapter extends BaseAdapter
{
    private List<QuestionGrps> questionGrps;
    private LayoutInflater inflater;
    private ViewHolder viewHolder;
    /**
     * Three icons cycle by position: position 4 uses imgs[4 % 3] = imgs[1], the fanyi icon.
     */
    private int[] imgs =
    { R.drawable.xuanzhe_icon, R.drawable.fanyi_icon, R.drawable.wenda_icon };

    public QuestionTypeListAdapter(Context context, List<QuestionGrps> questionGrps)
    {
        this.questionGrps = questionGrps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return questionGrps.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position, not the QuestionGrps; callers index the list passed to the
        // constructor.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row keeps its holder in the tag, so the four lookups run only once for each
        // inflated row.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.questiontype_item, null);
            viewHolder = new ViewHolder();
            viewHolder.left_icon = (ImageView) convertView.findViewById(R.id.type_icon);
            viewHolder.type = (TextView) convertView.findViewById(R.id.question_type);
            viewHolder.right_icon = (ImageView) convertView.findViewById(R.id.goanddo_icon);
            viewHolder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.type_layout);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the name and the left icon are rebound for each position; these are the parts that
        // differ between recycled rows.
        viewHolder.type.setText(questionGrps.get(position).getName());
        viewHolder.left_icon.setImageResource(imgs[position % imgs.length]);
        return convertView;
    }

    class ViewHolder
    {
        ImageView left_icon;
        ImageView right_icon;
        TextView type;
        RelativeLayout typeLayout;
    }
}
