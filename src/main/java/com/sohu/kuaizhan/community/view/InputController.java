/*
 * Manages one InputFragment_ placed in a container of a FragmentActivity, showing and hiding the
 * fragment and its keyboards. Whether input is open is recorded in the fragment's
 * isInputFragmentShow flag. isInputFragmentVisible decides whether the fragment stays on screen
 * while input is closed. The controller listens on the default EventBus so a ScrollEvent closes
 * input, and as a lifecycle observer it leaves the bus when the activity is destroyed.
 */
package com.sohu.kuaizhan.community.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.event.ScrollEvent;
import com.sohu.kuaizhan.community.fragment.InputFragment;
import com.sohu.kuaizhan.community.fragment.InputFragment_;

import de.greenrobot.event.EventBus;

/**
 * 描述: 代理InputFragment控制类
 */
public class InputController implements LifecycleObserver {

    FragmentActivity activity;
    public InputFragment_ inputFragment;
    int inputFragmentContainer;
    FragmentManager fragmentManager;
    boolean isInputFragmentVisible;

    /**
     * context must be a FragmentActivity. The eventBus field initialiser runs before the
     * constructor body, so the default bus is already there to register with. The controller
     * leaves the bus when the activity is destroyed.
     */
    public InputController(Context context, int inputFragmentContainer,boolean isInputFragmentVisible, int inputEventSource){
        eventBus.register(this);
        activity = (FragmentActivity)context;
        activity.getLifecycle().addObserver(this);
        this.inputFragmentContainer = inputFragmentContainer;
        inputFragment =new InputFragment_();

        DebugLog.d("InputController");
        DebugLog.d(inputFragment.toString());

        fragmentManager = activity.getSupportFragmentManager();
        this.isInputFragmentVisible = isInputFragmentVisible;
        // Input starts closed, so the first toggleInputBar opens it.
        inputFragment.isInputFragmentShow = false;
        inputFragment.inputEventSource = inputEventSource;
        // replace removes any fragment already in the container; the commit is queued, and the
        // show or hide below is committed after it.
        fragmentManager.beginTransaction().replace(inputFragmentContainer,
                                                                         inputFragment).commit();

        setInputFragmentVisible(isInputFragmentVisible);
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        eventBus.unregister(this);
    }

    public void registerInputListener(InputFragment.InputEventListener l)
    {
        inputFragment.registerInputListener(l);
    }

    /**
     * The listener argument is not passed on; the fragment's own unRegisterInputListener takes
     * none.
     */
    public void unRegisterInputListener(InputFragment.InputEventListener l)
    {
        inputFragment.unRegisterInputListener();
    }

    //[代理隐藏显示器]
    public void setInputFragmentVisible(boolean isVisible)
    {
        if (isVisible)
        {
            fragmentManager.beginTransaction().show(inputFragment).commit();
        }
        else
        {
            fragmentManager.beginTransaction().hide(inputFragment).commit();
        }
    }

    EventBus eventBus = EventBus.getDefault();

    public void toggleInputBar(String hintString) {
        // The hint is stored before toggling, so an open that follows uses it.
        inputFragment.hintString = hintString;
        if (inputFragment.isInputFragmentShow)
        {
            hideInputFragment();
        }
        else
        {
            showInputFragment();
        }
    }

    public void showInputFragment()
    {
        // The flag check makes repeated calls do nothing; commitAllowingStateLoss lets this run
        // even after the activity has saved its state.
        if (!inputFragment.isInputFragmentShow)
        {
            //显示输入框
            fragmentManager.beginTransaction().show(inputFragment).commitAllowingStateLoss();

            //显示软键盘
            inputFragment.toggleKeyBoard();
            inputFragment.isInputFragmentShow = true;
        }


    }

    public void hideInputFragment()
    {
        // The soft, emoji and image keyboards are always closed, but the fragment itself is hidden
        // only when it is not meant to stay visible.
        if (inputFragment.isInputFragmentShow)
        {
            //隐藏键盘
            inputFragment.hideKeyBoard();
            //隐藏表情键盘
            inputFragment.hideEmojiKeyBoard();
            //隐藏图片键盘(和Emoji键盘一起)
            inputFragment.hideImageKeyBoard();

            //外部不需要时候，该输入框隐藏
            if (!isInputFragmentVisible)
            {
                //隐藏输入框
                fragmentManager.beginTransaction().hide(inputFragment).commitAllowingStateLoss();
            }

            inputFragment.isInputFragmentShow = false;
        }

    }


    /**
     * EventBus calls this for each posted ScrollEvent, so scrolling closes any open input.
     */
    public void onEvent(ScrollEvent scrollEvent) {
        hideInputFragment();


    }


}
