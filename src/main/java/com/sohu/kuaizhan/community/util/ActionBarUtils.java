/*
 * Replaces an Activity's platform ActionBar content with an inflated back-and-title layout, and
 * remembers the title TextView in a static field so the title can be changed later. initActionBar
 * does the shared setup and must run before actionbarTitle is used. The public init methods then
 * choose who handles clicks on the layout: the activity itself if it implements
 * View.OnClickListener, otherwise a back press. Title-only bars get no default handler.
 */
package com.sohu.kuaizhan.community.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.listener.ActionBarTouchListener;

/**
 * ActionBar初始化：自定义view actionbar_backward_title（返回+标题）
 */
public class ActionBarUtils {

    // 最近一次设置的标题view，供setActionBarTitle使用
    private static TextView actionbarTitle;

    /**
     * 带返回的标题栏
     */
    public static void initBackwardTitleActionBar(Activity activity, int titleRes) {
        // Resolves the string resource, then delegates to the String overload.
        initBackwardTitleActionBar(activity, activity.getString(titleRes));
    }

    /**
     * 带返回的标题栏：点击标题返回；实现了View.OnClickListener的activity自己处理ll_actionbar_backward_title的点击
     */
    public static void initBackwardTitleActionBar(final Activity activity, String title) {
        View actionbarLeft = initActionBar(activity, title);
        // Relies on initActionBar having just assigned actionbarTitle; adds a pressed-color effect
        // to the title using the white and white_half color resources.
        actionbarTitle.setOnTouchListener(new ActionBarTouchListener(activity, R.color.white, R.color.white_half));
        // An activity that implements OnClickListener receives the layout click instead of the
        // default back press, and must tell views apart by id itself.
        if (activity instanceof View.OnClickListener) {
            actionbarLeft.setOnClickListener((View.OnClickListener) activity);
        } else {
            actionbarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * 只有标题的标题栏（没有返回）
     */
    public static void initTitleActionBar(Activity activity, int titleRes) {
        View actionbarLeft = initActionBar(activity, activity.getString(titleRes));
        if (activity instanceof View.OnClickListener) {
            actionbarLeft.setOnClickListener((View.OnClickListener) activity);
        }
    }

    /**
     * 修改最近一次设置的标题
     */
    public static void setActionBarTitle(String title) {
        // Before any init call the field is null and this does nothing. Afterwards it changes
        // whichever bar was initialised last.
        if (actionbarTitle != null) {
            actionbarTitle.setText(title);
        }
    }

    private static View initActionBar(Activity activity, String title) {
        // Requires a theme with an action bar; otherwise getActionBar returns null and the next
        // line throws.
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with no parent, so the root's XML layout parameters are not kept.
        View actionbarLeft = activity.getLayoutInflater().inflate(R.layout.actionbar_backward_title, null);
        actionbarTitle = (TextView) actionbarLeft.findViewById(R.id.tv_forum_activity_actionbar_title);
        actionbarTitle.setText(title);
        actionBar.setCustomView(actionbarLeft);
        return actionbarLeft;
    }
}
