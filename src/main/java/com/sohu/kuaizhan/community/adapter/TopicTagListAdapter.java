/*
 * Reuses the tag menu adapter unchanged, so the tag picker shows the same rows, name or title, as
 * the filter menu.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;

import com.sohu.kuaizhan.community.model.Tag;

import java.util.List;

/**
 * 发帖时选择标签的列表适配器，行与版块标签筛选菜单相同
 */
public class TopicTagListAdapter extends TagsMenuListAdapter {

    public TopicTagListAdapter(Context context, List<Tag> tags) {
        super(context, tags);
    }
}
