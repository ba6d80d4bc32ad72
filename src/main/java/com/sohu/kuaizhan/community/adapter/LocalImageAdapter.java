/*
 * Binds local images to grid cells for picking photos, each cell showing a thumbnail at a fixed
 * cell size and a mask icon that marks whether the image is selected. The cell size is computed
 * once per adapter from DisplayUtil. getView reuses recycled cells through a view holder, and on
 * every bind it reloads the thumbnail and resets the mask.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.bean.LocalImageBean;
import com.sohu.kuaizhan.community.util.DisplayUtil;

import java.util.ArrayList;

public class LocalImageAdapter extends BaseAdapter {
    private static final String TAG = LocalImageAdapter.class.getSimpleName();

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<LocalImageBean> mLocalImageList;

    private int mItemWidth;

    private int mItemHeight;

    public LocalImageAdapter(Context context, ArrayList<LocalImageBean> localImageList) {
        super();
        mContext = context;
        mLocalImageList = localImageList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Width and height are read only here, so every cell inflated later by this adapter uses
        // these same values.
        mItemWidth = DisplayUtil.LocalImageFragment.getItemWidth(mContext);
        mItemHeight = DisplayUtil.LocalImageFragment.getItemHeight(mContext);

    }

    @Override
    public int getCount() {
        return mLocalImageList.size();
    }

    @Override
    public LocalImageBean getItem(int position) {
        return mLocalImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalImageGridviewItemViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_item_localimage, parent, false);
            vh = new LocalImageGridviewItemViewHolder();
            vh.mLogo = (ImageView) convertView.findViewById(R.id.localiamge_logo);
            vh.mMask = (ImageView) convertView.findViewById(R.id.localiamge_mask);
            // 按网格项尺寸设置图片大小
            vh.mLogo.setLayoutParams(new FrameLayout.LayoutParams(mItemWidth, mItemHeight));
            convertView.setTag(vh);
        } else {
            vh = (LocalImageGridviewItemViewHolder) convertView.getTag();
        }

        // The mask's tag is set to this position's bean on every bind, so a recycled cell never
        // keeps pointing at the image it showed before.
        vh.mMask.setTag(getItem(position));
        Ion.with(mContext).load("file://" + getItem(position).getmUploadFileUri()).intoImageView(vh.mLogo);

        // Both branches set the icon and the holder flag, so a recycled cell never keeps the
        // selection look of its previous image.
        if (getItem(position).ismSelected()) {
            vh.mMask.setImageResource(R.drawable.selected_true);
            vh.isSelected  = true;
        } else {
            vh.mMask.setImageResource(R.drawable.selected_false);
            vh.isSelected = false;
        }
        return convertView;
    }

    public static class LocalImageGridviewItemViewHolder {
        public ImageView mLogo;
        public ImageView mMask;
        /**
         * Copies the bound bean's selection state at bind time and changes only when getView binds
         * the cell again.
         */
        public boolean isSelected;
    }
}
