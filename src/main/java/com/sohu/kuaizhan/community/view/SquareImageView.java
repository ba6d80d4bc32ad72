/*
 * An ImageView that, with square mode on, measures itself as a square whose side is the width from
 * its parent's measure spec; with the mode off, it measures like a plain ImageView. The mode comes
 * from the squareMode XML attribute in the two constructors that take attributes, or from
 * setSquareMode, and defaults to false.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sohu.kuaizhan.community.R;

public class SquareImageView extends ImageView {
    /**
     * Read in onMeasure; the setter requests no layout, so a change takes effect only on the next
     * measure pass.
     */
    boolean mSquareMode;

    public SquareImageView(Context context) {
        super(context);
    }
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads the squareMode attribute. If the attribute is absent, mSquareMode
     * stays false, as it does with the one-argument constructor.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        if (attributes.hasValue(R.styleable.SquareImageView_squareMode)) {
            // The default here is never used, since hasValue has already confirmed that a value is
            // present.
            mSquareMode = attributes.getBoolean(R.styleable.SquareImageView_squareMode,true);
        }
    }

    public void setSquareMode(boolean mode) {
        mSquareMode = mode;
    }

    public boolean getSquareMode() {
        return mSquareMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSquareMode==false)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            // The layout params are overwritten with the raw spec sizes, so getLayoutParams must
            // not be null at this point.
            this.getLayoutParams().width = parentWidth;
            this.getLayoutParams().height = parentHeight;
            // Height is taken from the width: specs of 300 by 500 measure as 300 by 300.
            this.setMeasuredDimension(parentWidth, parentWidth);
            Log.d("SquareImageView -->parent width",String.valueOf(parentWidth));
            Log.d("SquareImageView -->parent height",String.valueOf(parentHeight));
            Log.d("SquareImageView -->size",String.valueOf(getMeasuredWidth()));
            Log.d("SquareImageView -->size",String.valueOf(getMeasuredHeight()));
        }
    }


}
