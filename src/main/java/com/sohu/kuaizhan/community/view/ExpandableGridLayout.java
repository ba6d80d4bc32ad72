/*
 * A GridLayout that builds its children from a BaseAdapter instead of from XML. setAdapter
 * registers a DataSetObserver and calls layoutChildren, which rebuilds one child per item; every
 * later data change rebuilds the children again. onMeasure works out either a stretched horizontal
 * gap or a capped total width from the item width and the column count. measureChild gives each
 * child an equal share of that width, and onLayout then places the children itself, row by row.
 * The column count comes from attributes, but layoutChildren switches it to 2 whenever the adapter
 * holds exactly 4 items.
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
import com.sohu.kuaizhan.community.util.DensityUtil;

/**
 * 使用GridLayout实现的GridView
 */
public class ExpandableGridLayout extends GridLayout {

    private static final int DEFAULT_COLUMN_COUNT = 3;

    /**
     * When true (the default), the width comes from the parent's measure spec and the gap may be
     * stretched. When false, the width is capped at the items plus their gaps.
     */
    boolean mMatchScreen;
    float mItemWidth;
    float mItemHeight;
    float mHorizontalSpace;
    float mVerticalSpace;
    int mDefaultColumnCount;
    // 横向拉伸模式
    int mStretchMode;

    public ExpandableGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableGridLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads the R.styleable.ExpandableGridLayout attributes: match screen, item width, item
     * height, vertical space, horizontal space, column count and stretch mode.
     * The one-argument constructor calls this with no attributes, so every value takes its
     * default.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray t = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableGridLayout);
        mMatchScreen = t.getBoolean(R.styleable.ExpandableGridLayout_matchScreen, true);
        // The 34dp default is converted to pixels here. An itemWidth given in XML is already a
        // pixel dimension.
        mItemWidth = t.getDimension(R.styleable.ExpandableGridLayout_itemWidth,
                DensityUtil.dip2px(context,34));
        mItemHeight = t.getDimension(R.styleable.ExpandableGridLayout_itemHeight,
                DensityUtil.dip2px(context,34));
        mHorizontalSpace = t.getDimension(R.styleable.ExpandableGridLayout_horizontalSpace, 0);
        mVerticalSpace = t.getDimension(R.styleable.ExpandableGridLayout_verticalSpace, 0);
        // The default of 0 means no stretching. The gap is recomputed only when this equals
        // GridView.STRETCH_SPACING.
        mStretchMode = t.getInteger(R.styleable.ExpandableGridLayout_stretchMode, 0);
        mDefaultColumnCount = t.getInteger(R.styleable.ExpandableGridLayout_columnCount,
                DEFAULT_COLUMN_COUNT);
        // The column count is set before any adapter arrives because getRow, getCol and
        // getRowCount all divide by it.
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
        // The loop below overrides the positions that GridLayout just assigned. Coordinates start
        // at 0,0 with no padding offset.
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
                    // The row step uses the height of the first child in the new row. The float
                    // gap is truncated by the compound assignment. Example with 3 columns, 60px
                    // children and gaps of 10 and 5: children 0 to 2 land at x=0, 70 and 140, and
                    // child 3 at (0, 65).
                    pivotY += (h + getVerticalSpace());
                }
            }
            view.layout(pivotX, pivotY, pivotX + w, pivotY + h);
            pivotX += (w + getHorizontalSpace());
        }
    }

    /**
     * Integer division by the column count. With 3 columns, index 4 is row 1 and column 1.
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

        if (mMatchScreen) {
            // Both branches make the same choice. Four items give 2 columns, so rows are 0, 0, 1,
            // 1 (a 2x2 grid); any other count uses the configured column count.
            setColumnCount(count != 4 ? mDefaultColumnCount : 2);
        } else {
            setColumnCount(count != 4 ? mDefaultColumnCount : 2);
        }

        // Every rebuild discards the old children and asks the adapter for fresh views with a null
        // convertView.
        removeAllViews();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View modelView = mAdapter.getView(i, null, this);

            // 获取列位置
            final int col = getCol(i);
            final int row = getRow(i);

            // Each child gets a single cell at its computed row and column.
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
                // The gap is (width - itemWidth * columns) / (columns - 1), with the divisor kept
                // at least 1. Example: width 1080, item 102, 3 columns gives (1080 - 306) / 2 =
                // 387.
                setHorizontalSpace((widthSize - mItemWidth * numColumns)
                        / (numColumns - 1 <= 0 ? 1 : (numColumns - 1)));
            }
        } else {
            // Example: item 100, gap 10, 3 columns gives 320, and the width becomes the smaller of
            // 320 and the spec size.
            final int calculatedWidth = (int) (mItemWidth * getColumnCount() + getHorizontalSpace()
                    * (getColumnCount() - 1));
            widthSize = Math.min(widthSize, calculatedWidth);
        }

        // Children share the width left after all the gaps, as an AT_MOST spec. Example: 1080 - 2
        // * 387 = 306, which measureChild then splits into 102 per child.
        final int unspecifiedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize
                - ((getColumnCount() <= 0 ? 0 : (getColumnCount() - 1)) * getHorizontalSpace()),
                MeasureSpec.AT_MOST);

        // 测量所有子view，每一项都会调用measureChild
        measureChildren(unspecifiedWidthMeasureSpec, heightMeasureSpec);

        // 计算所有的子view的高
        int parentHeight = 0;
        // Adds the heights of the first getRowCount() children, taken by index. With equal-height
        // children this equals one height per row.
        for (int i = 0; i < getRowCount(); i++) {
            final View view = getChildAt(i);
            parentHeight += view.getMeasuredHeight();
        }
        // Adds rows - 1 vertical gaps. The float sum is truncated back to int.
        parentHeight += (getRowCount() <= 0 ? 0 : (getRowCount() - 1)) * getVerticalSpace();

        // 对于不以填充屏幕在的模式width使用计算的width
        final int finalWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        final int finalHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        // resolveSizeAndState fits the computed width and height to the incoming modes. Under
        // EXACTLY the parent's size wins; under AT_MOST the size is capped.
        setMeasuredDimension(resolveSizeAndState(widthSize, finalWidthMeasureSpec, MeasureSpec.EXACTLY),
                resolveSizeAndState(parentHeight, finalHeightMeasureSpec, MeasureSpec.EXACTLY));
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final int parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
        final int parentHeight = MeasureSpec.getSize(parentHeightMeasureSpec);
        final int modeWidth = MeasureSpec.getMode(parentWidthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(parentHeightMeasureSpec);

        // Each child gets the width divided by the column count. In non-match mode that share is
        // further capped at mItemWidth.
        int w = parentWidth / getColumnCount();
        DebugLog.d("ExpandableGridLayout-->ChildWidth1:"+String.valueOf(w));
        if (mMatchScreen) {
            w = MeasureSpec.getSize(parentWidthMeasureSpec) / getColumnCount();
        } else {
            w = Math.min(w, (int) mItemWidth);
        }
        DebugLog.d("ExpandableGridLayout-->ChildWidth2:"+String.valueOf(w));

        // The child width keeps the parent's mode, which is AT_MOST when called from onMeasure.
        // The height spec passes through unchanged.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(w, modeWidth);
        super.measureChild(child, childWidthSpec, parentHeightMeasureSpec);
    }

    @Override
    public int getRowCount() {
        // Overrides GridLayout's own row count with a ceiling division of the adapter count. For
        // example, 7 items in 3 columns give 3 rows; no adapter gives 0.
        if (getAdapter() == null) {
            return 0;
        }

        final int adapterCount = getAdapter().getCount();
        DebugLog.d("ExpandableGridLayout--->"+String.valueOf(getColumnCount()));
        return (adapterCount % getColumnCount() == 0) ? adapterCount / getColumnCount() : adapterCount
                / getColumnCount() + 1;
    }

    public int getHorizontalSpace() {
        // Truncates the stored float, so every layout and measure step uses whole-pixel gaps.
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
     * adapter must be non-null because register is called on it unconditionally.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (null != mAdapter && null != mDataSetObserver) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mDataSetObserver);
        layoutChildren();
    }

    /**
     * onChanged rebuilds and then requests a new measure and layout pass. onInvalidated rebuilds
     * and only asks for a redraw.
     */
    class MyDataSetObserver extends DataSetObserver {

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
