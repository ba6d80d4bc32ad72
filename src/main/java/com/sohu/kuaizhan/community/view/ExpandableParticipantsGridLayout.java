/*
 * A GridLayout for participant items that builds its children from a BaseAdapter. setAdapter
 * registers a DataSetObserver and calls layoutChildren, which rebuilds one single-cell child per
 * item at a row and column derived from its index. onMeasure sizes the grid from the item width,
 * the column count and the spacing, and measureChild splits the width evenly. onLayout then
 * repositions the children row by row. Unlike ExpandableGridLayout, the column count stays at its
 * configured value whatever the item count.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;

/**
 * 专门用于参与人的自定义布局
 */
public class ExpandableParticipantsGridLayout extends GridLayout {

    private static final int DEFAULT_COLUMN_COUNT = 3;

    boolean mMatchScreen;
    float mItemWidth;
    float mItemHeight;
    float mHorizontalSpace;
    float mVerticalSpace;
    int mDefaultColumnCount;
    // 横向拉伸模式
    int mStretchMode;

    public ExpandableParticipantsGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableParticipantsGridLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableParticipantsGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableGridLayout);
        mMatchScreen = t.getBoolean(R.styleable.ExpandableGridLayout_matchScreen, true);
        // The 68 defaults are raw pixels, not converted from dp.
        mItemWidth = t.getDimension(R.styleable.ExpandableGridLayout_itemWidth,
                68);
        mItemHeight = t.getDimension(R.styleable.ExpandableGridLayout_itemHeight,
                68);
        mHorizontalSpace = t.getDimension(R.styleable.ExpandableGridLayout_horizontalSpace, 0);
        mVerticalSpace = t.getDimension(R.styleable.ExpandableGridLayout_verticalSpace, 0);
        // The default of 0 means no stretching. The gap is recomputed only when this equals
        // GridView.STRETCH_SPACING.
        mStretchMode = t.getInteger(R.styleable.ExpandableGridLayout_stretchMode, 0);
        mDefaultColumnCount = t.getInteger(R.styleable.ExpandableGridLayout_columnCount,
                DEFAULT_COLUMN_COUNT);
        // The column count is fixed at init. Only the columnCount attribute or the default of 3
        // sets it.
        setColumnCount(mDefaultColumnCount);
        mDataSetObserver = new MyDataSetObserver();
    }

    public void setMatchScreen(boolean matchScreen) {
        this.mMatchScreen = matchScreen;
    }

    public boolean getMatchScreen() {
        return mMatchScreen;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After GridLayout's own layout, the loop places each child from 0,0 with no padding
        // offset.
        super.onLayout(changed, l, t, r, b);

        int width = getMeasuredWidth();
        int pivotX = 0;
        int pivotY = 0;
        for (int i = 0, num = getChildCount(); i < num; i++) {
            View view = getChildAt(i);
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            if (getCol(i) == 0) {
                pivotX = 0;
                if (i != 0) {
                    // The row step uses the first child of the new row plus the truncated vertical
                    // gap. Example with 4 columns, 50px children and gaps of 8 and 4: children 0
                    // to 3 land at x=0, 58, 116 and 174, and child 4 at (0, 54).
                    pivotY += (h + getVerticalSpace());
                }
            }
            view.layout(pivotX, pivotY, pivotX + w, pivotY + h);
            pivotX += (w + getHorizontalSpace());
        }
    }

    /**
     * With 3 columns, index 5 is row 1 and column 2.
     */
    private int getRow(int index) {
        return index / getColumnCount();
    }

    private int getCol(int index) {
        return index % getColumnCount();
    }

    /**
     * Needs a non-null adapter, since getCount is called on it straight away.
     */
    private void layoutChildren() {

        BaseAdapter adapter = getAdapter();
        int count = adapter.getCount();

        // Both branches reset the grid to the configured count, which undoes any setColumnCount
        // call made since the last rebuild.
        if (mMatchScreen) {
            setColumnCount(mDefaultColumnCount);
        } else {
            setColumnCount(mDefaultColumnCount);
        }

        // Old children are discarded and new ones are fetched with a null convertView.
        removeAllViews();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View modelView = mAdapter.getView(i, null, this);

            // 获取列位置
            final int col = getCol(i);
            final int row = getRow(i);

            GridLayout.LayoutParams layoutParams = new LayoutParams();
            layoutParams.columnSpec = GridLayout.spec(col, 1);
            layoutParams.rowSpec = GridLayout.spec(row, 1);

            modelView.setLayoutParams(layoutParams);
            addView(modelView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        DebugLog.d("ExpandableGridLaout-->width:"+String.valueOf(widthSize));
        DebugLog.d("ExpandableGridLaout-->height:"+String.valueOf(heightSize));

        // With no adapter, plain GridLayout measuring applies.
        if (getAdapter() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        final int numColumns = getColumnCount() <= 0 ? 0 : getColumnCount();

        if (mMatchScreen) {
            if (mStretchMode == GridView.STRETCH_SPACING) {
                // The gap is (width - itemWidth * columns) / max(columns - 1, 1). Example: width
                // 720, item 68, 3 columns gives (720 - 204) / 2 = 258.
                setHorizontalSpace((widthSize - mItemWidth * numColumns)
                        / (numColumns - 1 <= 0 ? 1 : (numColumns - 1)));
            }
        } else {
            // Example: item 68, gap 0, 3 columns gives 204, and the width becomes the smaller of
            // 204 and the spec size.
            final int calculatedWidth = (int) (mItemWidth * getColumnCount() + getHorizontalSpace()
                    * (getColumnCount() - 1));
            widthSize = Math.min(widthSize, calculatedWidth);
        }

        // Children get the width minus all gaps, as AT_MOST. Example: 720 - 2 * 258 = 204, split
        // into 68 per column.
        final int unspecifiedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize
                - ((getColumnCount() <= 0 ? 0 : (getColumnCount() - 1)) * getHorizontalSpace()),
                MeasureSpec.AT_MOST);

        // 测量所有子view，每一项都会调用measureChild
        measureChildren(unspecifiedWidthMeasureSpec, heightMeasureSpec);

        // 计算所有的子view的高
        int parentHeight = 0;
        // Adds the heights of the first getRowCount() children by index. With equal-height
        // children this matches one height per row.
        for (int i = 0; i < getRowCount(); i++) {
            final View view = getChildAt(i);
            parentHeight += view.getMeasuredHeight();
        }
        // Adds rows - 1 vertical gaps, with the result truncated to int.
        parentHeight += (getRowCount() <= 0 ? 0 : (getRowCount() - 1)) * getVerticalSpace();

        // 对于不以填充屏幕在的模式width使用计算的width
        final int finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        final int finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        // resolveSizeAndState fits the computed width and height to the incoming modes.
        setMeasuredDimension(resolveSizeAndState(widthSize, finalWidthMeasureSpec, MeasureSpec.EXACTLY),
                resolveSizeAndState(parentHeight, finalHeightMeasureSpec, MeasureSpec.EXACTLY));
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec);
        final int modeWidth = MeasureSpec.getMode(parentWidthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(parentHeightMeasureSpec);

        // Each child gets the width divided by the column count. Outside match-screen mode the
        // share is capped at mItemWidth.
        int w = parentWidth / getColumnCount();
        DebugLog.d("ExpandableGridLayout-->ChildWidth1:"+String.valueOf(w));
        if (mMatchScreen) {
            w = MeasureSpec.getSize(parentWidthMeasureSpec) / getColumnCount();
        } else {
            w = Math.min(w, (int) mItemWidth);
        }
        DebugLog.d("ExpandableGridLayout-->ChildWidth2:"+String.valueOf(w));

        // The child width keeps the parent's mode, and the height spec passes through unchanged.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(w, modeWidth);
        super.measureChild(child, childWidthSpec, parentHeightMeasureSpec);
    }

    @Override
    public int getRowCount() {
        if (getAdapter() == null) {
            return 0;
        }

        final int adapterCount = getAdapter().getCount();
        DebugLog.d("ExpandableGridLayout--->"+String.valueOf(getColumnCount()));
        // Ceiling division of the adapter count. For example, 10 participants in 3 columns give 4
        // rows.
        return (adapterCount % getColumnCount() == 0) ? adapterCount / getColumnCount() : adapterCount
                / getColumnCount() + 1;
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
         * onChanged rebuilds and then requests layout. onInvalidated rebuilds and only redraws.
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
