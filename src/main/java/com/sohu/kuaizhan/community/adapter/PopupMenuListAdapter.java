/*
 * Shows a fixed string array in a popup menu list, one text row per entry, recycling rows through
 * a ViewHolder kept in the view tag. getItem returns the label itself, so a click handler can read
 * the chosen text or use the position as an index into the same array.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;

/**
 * 弹出菜单的列表适配器，每项一行文字
 */
public class PopupMenuListAdapter extends BaseAdapter {

    private String[] items;
    private LayoutInflater mInflater;

    public PopupMenuListAdapter(Context context, String[] items) {
        // The array is kept, not copied; a changed entry shows after notifyDataSetChanged, but the
        // number of rows is fixed by the array's length.
        this.items = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is also the index into items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Each row is inflated from popup_menu_list_item; a recycled row only has its text
            // replaced.
            convertView = mInflater.inflate(R.layout.popup_menu_list_item, null);
            holder = new ViewHolder();
            holder.tvItem = (TextView) convertView.findViewById(R.id.tv_popup_menu_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvItem.setText(items[position]);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvItem;
    }
}
