package com.sohu.kuaizhan.community.fragment.base;

import android.support.v4.app.Fragment;

/**
 * 所有Fragment的基类（support库Fragment）
 */
public class BaseFragment extends Fragment {
}
