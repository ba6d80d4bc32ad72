/*
 * Builds an emoji keyboard made of two tab views above a pager of EmojiGridViewFragment pages.
 * keyboardMode picks the content: mode 0 gives a default page and a BiggerLi page, while mode 1
 * gives only the default page and hides the BiggerLi tab. A tab tap moves the pager, and each page
 * change, forwarded through the indicator, recolours the tabs, so the highlight follows the pager.
 * The mode has to be set before onCreateView, because the adapter and the tab visibility are fixed
 * there.
 */
package com.sohu.kuaizhan.community.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘fragment
 */
public class EmotionsKeyboardFragment extends BaseFragment {

    public ViewPager pager;
    public TabPageIndicator indicator;
    public View emojiTabDefault;
    public View emojiTabBiggerLi;

    /**
     * One icon for each page position, read through getIconResId; its two entries match the most
     * pages the adapter ever reports.
     */
    private final static int[] ICONS = new int[] { R.drawable.emoji_default,R.drawable.emoji_biggerli};
    private int keyboardMode = 0;

    /**
     * Always creates the keyboard in mode 1, with only the default emoji set.
     */
    public static EmotionsKeyboardFragment newInstance() {
        EmotionsKeyboardFragment f = new EmotionsKeyboardFragment();
        Bundle args = new Bundle();
        args.putInt("mode", 1);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When arguments exist they override any mode set earlier through setKeyboardMode,
            // with 0 used if "mode" is missing.
            keyboardMode = getArguments().getInt("mode");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Highlights the default tab and moves to page 0, once the views from onCreateView exist.
        emojiTabDefaultSelected(true);
    }

    /**
     * Takes effect only before onCreateView, and onCreate replaces the value whenever arguments
     * are set.
     */
    public void setKeyboardMode(int mode){
        keyboardMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.d("///=====Emotion");
        View view = inflater.inflate(R.layout.emoji_fragment_tabs, null);

        pager = (ViewPager)view.findViewById(R.id.pager);
        // Created in code rather than taken from the layout; setViewPager makes it the pager's
        // page-change listener, and it forwards those events to the listener set below.
        indicator = new TabPageIndicator(getActivity(), null);

        emojiTabDefault = view.findViewById(R.id.emoji_default);
        emojiTabDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0,true);
            }
        });

        emojiTabBiggerLi = view.findViewById(R.id.emoji_biggerli);
        emojiTabBiggerLi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1, true);
            }
        });
        // In mode 1 the adapter holds one page, so the second tab is hidden rather than left
        // pointing at a page that does not exist.
        if (keyboardMode == 1) {
            emojiTabBiggerLi.setVisibility(View.GONE);
        }

        // Uses the child fragment manager because the pages are fragments nested inside this one.
        final FragmentStatePagerAdapter adapter = new EmotionKeyBoardAdapter(getChildFragmentManager(),keyboardMode);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as the BiggerLi page; with at most two pages,
                // that means position 1 only.
                if (position == 0) {
                    emojiTabDefaultSelected(true);
                } else {
                    emojiTabBiggerLiSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }


    class EmotionKeyBoardAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
        /**
         * The titles decide the page count: two for mode 0 and one for any other mode, such as 1.
         */
        List<String> titles = new ArrayList<>();
        private int keyboardMode = 0;
        public EmotionKeyBoardAdapter(FragmentManager fm, int mode){
            super(fm);
            keyboardMode = mode;
            if (mode == 0) {
                titles.add("Default");
                titles.add("BiggerLi");
            } else {
                titles.add("Default");
            }

        }

        /**
         * Changes which lists getItem uses, but not the titles, so the page count stays as the
         * constructor set it.
         */
        public void setKeyboardMode(int mode) {
            keyboardMode = mode;
        }

        @Override
        public Fragment getItem(int i) {
            // Mode 1 always yields the default list with type 0 whatever the position, and the
            // position can only be 0 since there is one title.
            if (keyboardMode == 1) {
                    return EmojiGridViewFragment.newInstance(CommunityApplication.getContext(), 0, EmotionUtil.emojiDefaultList.toArray(new String[0]), titles.get(i));
            } else {
                if (i == 0) {
                    return EmojiGridViewFragment.newInstance(CommunityApplication.getContext(), 0, EmotionUtil.emojiDefaultList.toArray(new String[0]), titles.get(i));
                } else {
                    // Position 1 in mode 0 gives the BiggerLi list with emoji type 1.
                    return EmojiGridViewFragment.newInstance(CommunityApplication.getContext(), 1, EmotionUtil.biggerliList.toArray(new String[0]), titles.get(i));
                }
            }
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public int getIconResId(int index) {
            return ICONS[index];
        }

        @Override
        public int getItemPosition(Object object){
            // Maps a page back to its slot by its title; a title not in the list returns
            // POSITION_NONE, which makes the pager remove and recreate that page.
            EmojiGridViewFragment fragment = (EmojiGridViewFragment)object;
            String title = fragment.getTitle();
            int position = titles.indexOf(title);

            if(position >= 0){
                return position;
            }else {
                return POSITION_NONE;
            }
        }
    }


    private void emojiTabDefaultSelected(boolean smooth) {
        // Exactly one tab gets the pressed colour, and the other is reset to the plain tab
        // background.
        emojiTabDefault.setBackgroundColor(getResources().getColor(R.color.emoji_tab_pressed));
        emojiTabBiggerLi.setBackgroundColor(getResources().getColor(R.color.emoji_tab_background));
        pager.setCurrentItem(0,smooth);
    }

    private void emojiTabBiggerLiSelected(boolean smooth) {
        emojiTabBiggerLi.setBackgroundColor(getResources().getColor(R.color.emoji_tab_pressed));
        emojiTabDefault.setBackgroundColor(getResources().getColor(R.color.emoji_tab_background));
        pager.setCurrentItem(1,smooth);
    }
}
