/*
 * Keeps a RelativeLayout's height tied to its width by a fixed width-to-height ratio. The ratio
 * comes from the widthAspect and heightAspect attributes or from setRatio. Measuring ignores the
 * height offered by the parent and uses it only in the debug log. It sets height to width divided
 * by the ratio and also writes both sizes into the layout params.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;

public class FixRatioRelativeLayout extends RelativeLayout
{
	float mWidthAspect = 1;
	float mHeightAspect = 1;
	/**
	 * Width over height, set by init or setRatio; the one-argument constructor does not call init,
	 * so there it stays 0 until setRatio is called.
	 */
	float mRatio;

	public FixRatioRelativeLayout(Context context)
	{
		super(context);
	}

	public FixRatioRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public FixRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs)
	{
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
		                                                       R.styleable.FixRatioRelativeLayout);
		// Each aspect is read only when it is set in XML and is 1 otherwise.
		if (typedArray.hasValue(R.styleable.FixRatioRelativeLayout_widthAspect))
		{
			mWidthAspect = typedArray.getFloat(R.styleable.FixRatioRelativeLayout_widthAspect, 1);
		}
		if (typedArray.hasValue(R.styleable.FixRatioRelativeLayout_heightAspect))
		{
			mHeightAspect = typedArray.getFloat(R.styleable.FixRatioRelativeLayout_heightAspect, 1);
			// A heightAspect of 0 in XML becomes 1, so the division below never divides by zero;
			// for example widthAspect 4 with heightAspect 0 gives ratio 4.
			mHeightAspect = mHeightAspect != 0 ? mHeightAspect : 1;
		}

		mRatio = mWidthAspect / mHeightAspect;
	}

	/**
	 * Only stores the value and requests no layout, so the new ratio applies at the next measure
	 * pass.
	 */
	public void setRatio(float mRatio)
	{this.mRatio = mRatio;}

	public float getRatio()
	{return mRatio;}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Height comes from width alone, truncated toward zero: width 1080 with aspects 16 and 9
		// gives 1080 / 1.777… = 607.5, so 607.
		int realHeight = (int) ((float) widthSize / mRatio);
		// Needs layout params already present, i.e. the view added to a parent; they are
		// overwritten with the measured size.
		getLayoutParams().width = widthSize;
		getLayoutParams().height = realHeight;

		setMeasuredDimension(widthSize, realHeight);

		DebugLog.d("FixRatioRelativeLayout -->parent width:" + String.valueOf(widthSize));
		DebugLog.d("FixRatioRelativeLayout -->parent height:" + String.valueOf(heightSize));
		DebugLog.d("FixRatioRelativeLayout -->ratio height:" + String.valueOf(realHeight));
		DebugLog.d("FixRatioRelativeLayout -->size:" + String.valueOf(getMeasuredWidth()));
		DebugLog.d("FixRatioRelativeLayout -->size:" + String.valueOf(getMeasuredHeight()));

	}
}
