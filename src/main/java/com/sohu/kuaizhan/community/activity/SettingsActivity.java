/*
 * Settings screen that only inflates activity_settings through the generated subclass and adds no
 * behaviour.
 */
package com.sohu.kuaizhan.community.activity;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {

}
