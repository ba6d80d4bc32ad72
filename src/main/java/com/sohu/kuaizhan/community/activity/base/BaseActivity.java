/*
 * Activity base class that locks portrait orientation, reports pause and resume to AVAnalytics and
 * plays custom open and close animations. Before the default Back handling, it lets the fragment
 * on top of the back stack consume the Back press through FragmentInterface.
 */
package com.sohu.kuaizhan.community.activity.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.avos.avoscloud.AVAnalytics;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.util.KeyboardUtils;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart(), with this activity as the second argument.
        KeyboardUtils.setupUI(null, this);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Only this startActivity overload plays the open animation.
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    public void onBackPressed() {
        DebugLog.d("BaseActivity:backPressed");
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // Fragments are only asked when the back stack holds at least two entries. With a count of
        // 1 the check is 0 > 0, so the default Back runs.
        if (count - 1 > 0) {
            FragmentManager.BackStackEntry backEntry =
                    getSupportFragmentManager().getBackStackEntryAt(count - 1);
            String str = backEntry.getName();
            // The back stack entry's name is used as a fragment tag, so a fragment is only found
            // if it was added with a tag equal to its back stack name.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(str);
            if (fragment instanceof FragmentInterface) {
                // True means the fragment handled Back, and the activity neither pops nor
                // animates.
                if (((FragmentInterface) fragment).onBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Implemented by fragments that want first refusal on Back.
     */
    public interface FragmentInterface {
        public boolean onBackPressed();
    }
}
