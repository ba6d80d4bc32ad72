/*
 * Places one view per adapter item in a single horizontal row, each at wrap_content size. Items
 * are built only when setAdapter is called. No data observer is registered, so later adapter
 * changes show only after setAdapter is called again.
 */
package com.sohu.kuaizhan.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sohu.kuaizhan.community.adapter.HorizontalAttachmentsAdapter;
import com.sohu.kuaizhan.community.util.WindowSizeUtil;

/**
 * <des>自定义LinearLayout，按适配器横向排列附件视图</des>
 */

public class HorizontalAttachmentView extends LinearLayout
{
	Context context;
	public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
	public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";
	public HorizontalAttachmentsAdapter horizontalAttachmentsAdapter;

	public HorizontalAttachmentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setOrientation(HORIZONTAL);

		//判断当前的屏幕尺寸，如果没有初始化，要先对屏幕尺寸进行初始化
			if (WindowSizeUtil.displaySize == null)
			{
				WindowSizeUtil.checkDisplaySize(context);
			}
	}

	public void setAdapter(HorizontalAttachmentsAdapter horizontalAttachmentsAdapter)
	{
		this.horizontalAttachmentsAdapter = horizontalAttachmentsAdapter;

		// Clears earlier children so a repeated call replaces the row instead of appending to it.
		removeAllViews();

		for (int i = 0; i < horizontalAttachmentsAdapter.getCount(); i++)
		{
			// No convertView or parent is passed, so each item view is built fresh.
			View v = horizontalAttachmentsAdapter.getView(i, null, null);
			LayoutParams layoutParmas = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addView(v, layoutParmas);
		}

	}
}
