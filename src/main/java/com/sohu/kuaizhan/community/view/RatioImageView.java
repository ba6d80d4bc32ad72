/*
 * An ImageView that sizes its height from its measured width and a width-to-height ratio. The
 * ratio comes from the widthAspect and heightAspect XML attributes, or from setRatio. The
 * requested height is ignored except for logging.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;

public class RatioImageView extends ImageView {

    //宽高比，高为单位一。x>y,x=y,x<y
    float mRatio;
    /**
     * Both aspects default to 1, so a view with neither attribute is square.
     */
    float mWidthAspect = 1f;
    float mHeightAspect = 1f;
    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Called only from the XML constructors; with the one-argument constructor mRatio stays 0
     * until setRatio is called.
     */
    public void init(Context context, AttributeSet attrs) {
        //read attrs
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RatioImageView);

        if (a.hasValue(R.styleable.RatioImageView_widthAspect)) {
            mWidthAspect = a.getFloat(R.styleable.RatioImageView_widthAspect, 1f);
        }

        if (a.hasValue(R.styleable.RatioImageView_heightAspect)) {
            mHeightAspect = a.getFloat(R.styleable.RatioImageView_heightAspect, 1f);
            // A heightAspect of zero is replaced with 1, so the division below never uses a zero
            // height aspect from XML.
            mHeightAspect = mHeightAspect == 0.0f ? 1.0f: mHeightAspect;
        }

        // Example: widthAspect 16 and heightAspect 9 give a ratio of about 1.778.
        mRatio = mWidthAspect/mHeightAspect;
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public float getRatio() {
        return mRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Example: width 320 with ratio 16/9 gives (int)(320 / 1.778) = 180; the cast truncates
        // toward zero.
        int h = (int) (width / mRatio);
        // Writes the size into the layout params as well as the measured size, so they match; a
        // layout params object must already be attached.
        getLayoutParams().width = width;
        getLayoutParams().height = h;
        setMeasuredDimension(width, h);

        DebugLog.d("RatioImageView -->parent width:" + String.valueOf(width));
        DebugLog.d("RatioImageView -->parent height:" + String.valueOf(height));
        DebugLog.d("RatioImageView -->ratio height:" + String.valueOf(h));
        DebugLog.d("RatioImageView -->size:" + String.valueOf(getMeasuredWidth()));
        DebugLog.d("RatioImageView -->size:" + String.valueOf(getMeasuredHeight()));
    }
}
