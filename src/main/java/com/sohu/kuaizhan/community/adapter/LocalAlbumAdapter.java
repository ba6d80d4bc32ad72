/*
 * Binds a list of local photo albums to list rows, each showing the album cover and a title line
 * built from the album name and picture count. getView follows the view-holder pattern: a row is
 * inflated only when no recycled view is passed in. The holder kept in the row's tag then gives
 * the cover and title views without searching the layout again.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.bean.LocalAlbumBean;

import java.util.ArrayList;

public class LocalAlbumAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<LocalAlbumBean> mLocalAlbumList;

    public LocalAlbumAdapter(Context context, ArrayList<LocalAlbumBean> mLocalAlbumList) {
        super();
        mContext = context;
        this.mLocalAlbumList = mLocalAlbumList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override

    public int getCount() {
        return mLocalAlbumList.size();
    }

    @Override
    public LocalAlbumBean getItem(int position) {
        return mLocalAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names whatever album currently sits at that index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalAlbumListItemViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_localalbum, parent, false);
            vh = new LocalAlbumListItemViewHolder();

            vh.mLocalAlbumListCover = (ImageView) convertView.findViewById(R.id.localalbum_cover);
            vh.mLocalAlbumListTitle = (TextView) convertView.findViewById(R.id.localalbum_title);
            convertView.setTag(vh);

        } else {
            vh = (LocalAlbumListItemViewHolder) convertView.getTag();
        }

        Ion.with(mContext).load("file://" + getItem(position).getmAlbumCoverUri()).intoImageView(vh.mLocalAlbumListCover);
        // The format string receives the album title first and the count second, so its
        // placeholders must take them in that order; for example, a title "Camera" with count 12
        // fills the first and second slot respectively.
        String albumTitleAndCount = String.format(mContext.getResources().getString(R.string.localalbum_title), getItem(position).getmAlbumTitle(), getItem(position).getmAlbumCount());
        vh.mLocalAlbumListTitle.setText(albumTitleAndCount);
        return convertView;
    }

    /**
     * Holds the two child views found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    public static class LocalAlbumListItemViewHolder {
        public ImageView mLocalAlbumListCover;
        public TextView mLocalAlbumListTitle;
    }

}
