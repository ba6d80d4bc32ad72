/*
 * Splits an emoji key list into ViewPager pages, each a GridView backed by a new
 * EmojiGridViewAdapter over a subList. In default mode a page holds 21 slots. listAdjust, run only
 * by the three-argument constructor for that mode, pads the list with "[holder]" to whole pages of
 * 20 and puts "[删除]" in the last slot of each page. In dynamic mode a page holds 8 keys in 4
 * columns, and the last page may be shorter. Created pages are kept in a map by position and
 * dropped on destroy.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sohu.kuaizhan.community.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiPagerAdapter extends PagerAdapter {

	private Context mContext;
    private Map<Integer,View> views = new HashMap<Integer, View>();
	List<String> emotions;
	/**
	 * 21 slots per default page: 20 emojis plus the delete key.
	 */
	private final int DEFAULT_EMOJI_COUNT = 21;
	private final int CUSTOM_EMOJI_COUNT = 8;
    /**
     * 0 is the default view type, so the one- and two-argument constructors use default mode.
     */
    int emojiType = 0;

	public EmojiPagerAdapter(Context context) {
		mContext = context;
	}
	
	public EmojiPagerAdapter(Context context,List<String> emotions) {
		mContext = context;
		this.emotions = emotions;
	}

	public EmojiPagerAdapter(Context context,List<String> emotions,int emojiType){
		mContext = context;
		this.emojiType = emojiType;
		this.emotions = emotions;
        if (this.emojiType == EmojiGridViewAdapter.EmojiViewType.EMOJI_TYPE_VIEW_DEFAULT) {
            this.emotions = listAdjust(emotions);
        }
	}

	public void setEmojiType(int type){
		this.emojiType = type;
	}

	/**
	 * 每页20个表情，空位放置[holder]表示空，并在每页最后一位放置[删除]
	 * @param datas 原始表情列表
	 * @return 调整后的表情列表
	 */
	private List<String> listAdjust(List<String> datas) {
		int emojiViewPagerCount;
		// Pages are the ceiling of size / 20. For example, 45 keys give 3 pages: padded to 60,
		// then "[删除]" goes in at 20, 41 and 62, leaving 63 items, which is 3 × 21. An empty list
		// yields no pages.
		if (datas.size() % (DEFAULT_EMOJI_COUNT - 1) == 0) {
			emojiViewPagerCount = datas.size() / (DEFAULT_EMOJI_COUNT - 1);
		}else {
			emojiViewPagerCount = datas.size() / (DEFAULT_EMOJI_COUNT - 1) + 1;
		}
		// Both assigns the field and returns the same list, so the constructor's reassignment is
		// the same object.
		emotions = new ArrayList<String>(emojiViewPagerCount * DEFAULT_EMOJI_COUNT);
		emotions.addAll(datas);
		for (int i = datas.size(); i < emojiViewPagerCount * (DEFAULT_EMOJI_COUNT - 1); i++) {
			emotions.add("[holder]");
		}
		for (int i = 1; i <= emojiViewPagerCount; i ++) {
			emotions.add((i * DEFAULT_EMOJI_COUNT - 1), "[删除]");
		}
		return emotions;
	}

	public void setEmotions(List<String> data){
		emotions = data;
	}
	@Override
	public int getCount() {
		if (emojiType == EmojiGridViewAdapter.EmojiViewType.EMOJI_TYPE_VIEW_DEFAULT) {
			// Ceiling division by the page size; for lists built by listAdjust the size is an
			// exact multiple of 21.
			return (emotions.size() % DEFAULT_EMOJI_COUNT) == 0 ? (emotions.size()/DEFAULT_EMOJI_COUNT) : (emotions.size()/DEFAULT_EMOJI_COUNT + 1);
		}else {
			return (emotions.size() % CUSTOM_EMOJI_COUNT) == 0 ? (emotions.size()/CUSTOM_EMOJI_COUNT) : (emotions.size()/CUSTOM_EMOJI_COUNT + 1);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 销毁不再显示的页面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView( (View)object);
        // Dropping the entry keeps the map limited to pages the pager still holds.
        views.remove(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView emotionPage=(GridView)LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, null);

		if (emojiType == EmojiGridViewAdapter.EmojiViewType.EMOJI_TYPE_VIEW_DYNAMIC) {
			emotionPage.setNumColumns(4);
		}
		EmojiGridViewAdapter emojisViewAdapter = new EmojiGridViewAdapter(mContext, emojiType);
		if (emojiType == EmojiGridViewAdapter.EmojiViewType.EMOJI_TYPE_VIEW_DEFAULT) {
			// Default pages take exactly 21 items, which holds for lists built by listAdjust;
			// dynamic pages clamp the end to the list size.
			emojisViewAdapter.addEmojis(emotions.subList(position * DEFAULT_EMOJI_COUNT, position * DEFAULT_EMOJI_COUNT + DEFAULT_EMOJI_COUNT));
		}else {
			emojisViewAdapter.addEmojis(emotions.subList(position * CUSTOM_EMOJI_COUNT, Math.min(position * CUSTOM_EMOJI_COUNT + CUSTOM_EMOJI_COUNT,emotions.size())));
		}
		emotionPage.setAdapter(emojisViewAdapter);
		container.addView(emotionPage);
        views.put(position,emotionPage);
		return emotionPage;
	}
}
