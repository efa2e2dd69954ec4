/*
 * Backs a list of app icons: each row inflates item_share only when no recycled row is passed in,
 * and otherwise reuses that row, then shows the icon of the AppInfo at that position.
 */
package com.dy.ebs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dy.ebs.R;
import com.dy.ebs.util.AppInfo;

import java.util.List;

/**
 * 分享列表适配器，每行显示一个可接收图片的应用图标，行号即列表下标
 */
public class ShareListviewadapter extends BaseAdapter
{
    private List<AppInfo> list;
    private LayoutInflater inflater;

    public ShareListviewadapter(Context context, List<AppInfo> list)
    {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflating with a null parent drops the layout params of the row layout's root; a
            // recycled convertView skips this step entirely.
            convertView = inflater.inflate(R.layout.item_share, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.imageView1);
        // The icon is set on every call, because a recycled row still holds the icon of the
        // position it showed before.
        icon.setImageDrawable(list.get(position).getAppIcon());
        return convertView;
    }
}
