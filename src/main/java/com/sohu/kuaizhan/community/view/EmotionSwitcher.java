/*
 * An image button that holds a keyboard status and reports each change to registered
 * java.util.Observer objects. A call to setStatus goes through the inner KeyboardStatus
 * Observable, which moves the current value into mPreStatus, stores the new one and notifies the
 * observers. Only after that does the view swap its drawable to match the new status.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sohu.kuaizhan.community.R;

import java.util.Observable;
import java.util.Observer;

/**
 * @类介绍：自定义键盘切换按钮
 */
public class EmotionSwitcher extends ImageView {

    public static final int STATUS_EK_SHOW = 0;
    public static final int STATUS_SK_SHOW = 1;
    public static final int STATUS_HIDE_BOTH = 3;

    /**
     * Both fields start at STATUS_HIDE_BOTH, so getPreStatus returns hide-both until setStatus has
     * been called twice.
     */
    private int mStatus = STATUS_HIDE_BOTH;
    private int mPreStatus = STATUS_HIDE_BOTH;
    /**
     * KeyboardStatus is a non-static inner class, so its setStatus writes this view's mStatus and
     * mPreStatus directly.
     */
    private KeyboardStatus mSwitcher = new KeyboardStatus();

    private Context mContext;

    public EmotionSwitcher(Context context) {
        super(context);
        mContext = context;
    }

    public EmotionSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public EmotionSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void register(Observer observer) {
        if (mSwitcher != null) {
            mSwitcher.addObserver(observer);
        }
    }

    public void unRegister(Observer observer) {
        if (mSwitcher != null) {
            mSwitcher.deleteObserver(observer);
        }
    }

    /**
     * Observers run inside mSwitcher.setStatus, before updateIcon. An observer that reads
     * getStatus sees the new value while the old icon is still shown.
     */
    public void setStatus(int status) {
        if (mSwitcher != null) {
            mSwitcher.setStatus(status);
            updateIcon();
        }
    }

    /**
     * Only STATUS_EK_SHOW gets btn_keyboard. STATUS_SK_SHOW, STATUS_HIDE_BOTH and any other
     * integer all get bg_input_emotion.
     */
    private void updateIcon() {
        if(mStatus == STATUS_EK_SHOW) {
            setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_keyboard));
        } else if (mStatus == STATUS_SK_SHOW) {
            setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_input_emotion));
        } else {
            setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_input_emotion));
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public int getPreStatus() {
        return mPreStatus;
    }

    public class KeyboardStatus extends Observable {

        public void setStatus(int status) {
            // Setting the same status twice still notifies observers and leaves mPreStatus equal
            // to mStatus.
            mPreStatus = mStatus;
            mStatus = status;
            // Observable.notifyObservers does nothing unless the changed flag is set. The
            // no-argument form passes null as the update argument.
            setChanged();
            notifyObservers();
        }
    }

}
