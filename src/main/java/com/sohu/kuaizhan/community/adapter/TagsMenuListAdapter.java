/*
 * Shows a list of Tag objects as single-line rows, used by the tag filter menu and, through its
 * subclass, the tag picker. getView shows the tag's name and falls back to its title when the name
 * is empty. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.util.StringUtil;

import java.util.List;

/**
 * 版块标签筛选菜单的适配器。持有调用方的列表，调用方填充后notifyDataSetChanged
 */
public class TagsMenuListAdapter extends BaseAdapter {

    /**
     * Read on every getCount and getView call, so it must not be null.
     */
    private List<Tag> tags;
    private LayoutInflater mInflater;

    public TagsMenuListAdapter(Context context, List<Tag> tags) {
        this.tags = tags;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Tag getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not a tag id; getItem(position) gives the Tag that was picked.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tags_menu_list_item, null);
            holder = new ViewHolder();
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_tags_menu_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Tag tag = tags.get(position);
        // 标签名，没有时用title
        holder.tvTag.setText(StringUtil.isEmpty(tag.name) ? tag.title : tag.name);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTag;
    }
}
