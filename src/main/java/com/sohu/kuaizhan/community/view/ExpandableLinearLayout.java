/*
 * A vertical list-style LinearLayout that builds its children from a BaseAdapter. setAdapter
 * registers a DataSetObserver and calls layoutChildren, which replaces all children with one view
 * per item. Each child is full width, wraps its content height and has zero padding on all sides.
 * Measuring and laying out are left entirely to LinearLayout; orientation comes from the usual
 * LinearLayout attributes.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;

/**
 * 使用LinearLayout实现的LinearView
 */
public class ExpandableLinearLayout extends LinearLayout {

    private static final int DEFAULT_COLUMN_COUNT = 1;

    /**
     * mMatchScreen and the two spacing fields are read in init and exposed through getters and
     * setters. No measure or layout step here reads them.
     */
    boolean mMatchScreen;
    float mItemWidth;
    float mItemHeight;
    float mHorizontalSpace;
    float mVerticalSpace;
    int mDefaultColumnCount;
    // 横向拉伸模式
    int mStretchMode;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads the grid's attribute set, but only match screen, horizontal space and vertical
     * space. Item size, column count and stretch mode keep their field defaults. The
     * one-argument constructor calls this with no attributes.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableGridLayout);
        mMatchScreen = t.getBoolean(R.styleable.ExpandableGridLayout_matchScreen, true);
        mHorizontalSpace = t.getDimension(R.styleable.ExpandableGridLayout_horizontalSpace, 0);
        mVerticalSpace = t.getDimension(R.styleable.ExpandableGridLayout_verticalSpace, 0);
        mDataSetObserver = new MyDataSetObserver();
    }

    public void setMatchScreen(boolean matchScreen) {
        this.mMatchScreen = matchScreen;
    }

    public boolean getMatchScreen() {
        return mMatchScreen;
    }

    private int getRow(int index) {
        return index;
    }

    private int getCol(int index) {
        return 1;
    }

    /**
     * Needs a non-null adapter. Every rebuild discards the old children and requests new views
     * with a null convertView.
     */
    private void layoutChildren() {

        BaseAdapter adapter = getAdapter();
        int count = adapter.getCount();

        removeAllViews();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View modelView = mAdapter.getView(i, null, this);

            int paddingWidth = 0;
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Sets all four padding values to 0, replacing any padding the item view brought from
            // its own layout.
            modelView.setPadding(paddingWidth,0,paddingWidth,0);
            // MATCH_PARENT width with WRAP_CONTENT height stacks the items as full-width rows, one
            // per adapter position.
            addView(modelView,layoutParams);
            DebugLog.d("LinearLayout-->layoutChildren:i:"+String.valueOf(i));
        }
    }

    public int getRowCount() {
        // One row per adapter item, and 0 without an adapter.
        return getAdapter() == null ? 0 : (getAdapter().getCount());
    }

    public int getHorizontalSpace() {
        return (int) mHorizontalSpace;
    }

    public float getVerticalSpace() {
        return mVerticalSpace;
    }

    public void setHorizontalSpace(float space) {
        this.mHorizontalSpace = space;
    }

    public void setVerticalSpace(float space) {
        this.mVerticalSpace = space;
    }


    private BaseAdapter mAdapter;
    MyDataSetObserver mDataSetObserver;

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Moves the shared observer from the old adapter to the new one, then rebuilds. The new
     * adapter must be non-null.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (null != mAdapter && null != mDataSetObserver) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mDataSetObserver);
        layoutChildren();
    }

    class MyDataSetObserver extends DataSetObserver {

        /**
         * Both callbacks rebuild every child. onChanged then requests layout, while onInvalidated
         * only redraws.
         */
        @Override
        public void onChanged() {
            layoutChildren();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            layoutChildren();
            invalidate();
        }
    }
}
