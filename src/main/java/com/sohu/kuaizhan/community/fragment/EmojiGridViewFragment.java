/*
 * Shows one set of emoji codes as swipeable pages, with a row of dots marking the current page.
 * The code list and emoji type come from the arguments that newInstance sets. When there are no
 * arguments, it falls back to the default list and type 0. onViewCreated hands them to an
 * EmojiPagerAdapter that builds the pages, then styles the dots and jumps to the first page. The
 * title is kept in a static field, so a single value is shared by every instance.
 */
package com.sohu.kuaizhan.community.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.adapter.EmojiPagerAdapter;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiGridViewFragment extends BaseFragment{

    /**
     * Passed through to EmojiPagerAdapter together with the codes; it is 0 when no arguments are
     * given.
     */
    private int emojiType = 0;

    ViewPager emojiPager;
    CirclePageIndicator indicator;
    private Context mContext;
    public static final String EMOJI_TYPE = "emojiType";
    public static final String EMOJI_CODE = "emojiCode";
    /**
     * Arguments carry the emoji type and the code array. The context is kept in a field and is not
     * restored after the fragment is recreated, so the pages take the application's context.
     */
    public static EmojiGridViewFragment newInstance(Context context, int emojiType, String[] emojiList) {
        EmojiGridViewFragment f = new EmojiGridViewFragment();
        f.mContext = context;
        // Passes the shared title back into setTitle, so this overload leaves the title as it was.
        f.setTitle(title);
        Bundle args = new Bundle();
        args.putInt(EMOJI_TYPE, emojiType);
        args.putStringArray(EMOJI_CODE, emojiList);
        f.setArguments(args);
        return f;
    }

    public static EmojiGridViewFragment newInstance(Context context, int emojiType, String[] emojiList, String title) {
        EmojiGridViewFragment f = new EmojiGridViewFragment();
        f.mContext = context;
        f.setTitle(title);
        Bundle args = new Bundle();
        args.putInt(EMOJI_TYPE, emojiType);
        args.putStringArray(EMOJI_CODE, emojiList);
        f.setArguments(args);
        return f;
    }

    /**
     * Static, so setTitle on any instance changes what getTitle returns on all of them; e.g. after
     * the "Default" and then the "BiggerLi" page are created, both report "BiggerLi".
     */
    private static String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        EmojiGridViewFragment.title = title;
    }

    private List<String> emotionList = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emoji_grid_layout, null);
        emojiPager = (ViewPager)view.findViewById(R.id.pager);
        indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if(bundle == null) {
            emotionList = EmotionUtil.emojiDefaultList;
            emojiType = 0;
        } else{
            // Whenever arguments exist they must hold the code array, as both factories ensure,
            // because Arrays.asList on a null array throws.
            String[] data = this.getArguments().getStringArray(EMOJI_CODE);
            emotionList = Arrays.asList(data);
            emojiType = this.getArguments().getInt(EMOJI_TYPE);
        }
        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(getActivity().getApplicationContext(), emotionList,emojiType);
        // The adapter is attached here because the pager only exists once onCreateView has found
        // it.
        emojiPager.setAdapter(emojiPagerAdapter);
        initIndicator();
        selectFirstPage(false);
    }

    private void initIndicator() {
        // Radius and stroke are given in dp and scaled to pixels; at density 2.0 the dots get a
        // radius of 8 px and a 1 px outline.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setViewPager(emojiPager);
        // A zero alpha byte makes the indicator's own background transparent.
        indicator.setBackgroundColor(0x00000000);
        indicator.setRadius(4 * density);
        indicator.setPageColor(0xCCCCCCCC);
        indicator.setFillColor(0x99999999);
        indicator.setStrokeColor(0xCCCCCCCC);
        indicator.setStrokeWidth(0.5f * density);
    }

    private void selectFirstPage(boolean smooth) {
        // Called with false from onViewCreated, so page 0 is selected without animation.
        emojiPager.setCurrentItem(0, smooth);
    }
}
