/*
 * Turns a list of nearby places, each held as a string map, into rows showing a title and an
 * address line. getCount and getView read the list held here on every call. Rows are recycled
 * through a ViewHolder stored in the view tag, so only the two texts change on reuse.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;

import java.util.List;
import java.util.Map;

/**
 * 附近地点列表的适配器，每行显示"title"和"address"。持有调用方的列表
 */
public class GeoAddressListAdapter extends BaseAdapter {

    private List<Map<String, String>> addresses;
    private LayoutInflater mInflater;

    public GeoAddressListAdapter(Context context, List<Map<String, String>> addresses) {
        // Not copied, so additions and removals the caller makes are what the list shows after
        // notifyDataSetChanged.
        this.addresses = addresses;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, since this adapter does not report stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when no recycled one is offered; the holder saves both
            // lookups on reuse.
            convertView = mInflater.inflate(R.layout.geo_address_list_item, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_geo_address_title);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_geo_address_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> address = addresses.get(position);
        // A missing "title" or "address" key gives null, which the TextView shows as empty text.
        holder.tvTitle.setText(address.get("title"));
        holder.tvAddress.setText(address.get("address"));
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvAddress;
    }
}
