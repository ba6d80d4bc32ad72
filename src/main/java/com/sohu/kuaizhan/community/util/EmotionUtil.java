/*
 * Turns bracketed emotion tags in text, such as [微笑], into inline images. A regex finds square
 * brackets holding only CJK characters, each match is looked up in emojiDefaultMap for a drawable
 * resource id, and an ImageSpan laid over the tag's characters draws the picture in its place. One
 * replace overload returns a new SpannableString with images scaled to 1.3 times the requested
 * size. The other appends to a caller's SpannableStringBuilder and shifts span positions by an
 * offset. All tables are static and filled once by the class initializer, before any method can
 * run.
 */
package com.sohu.kuaizhan.community.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionUtil {

    /**
     * Tag text to drawable resource id, the only table the replace methods read. It holds 36
     * entries, including [删除], which maps to a backspace image.
     */
    public static Map<String, Integer> emojiDefaultMap = new HashMap<String, Integer>();
    /**
     * Overwritten with the application context on every getDrawable call, so the Context passed to
     * replace is never used for resources.
     */
    private static Context mContext;
    /**
     * The same tags as emojiDefaultMap in insertion order, which a HashMap does not keep; it has
     * 35 entries because [删除] is left out.
     */
    public static List<String> emojiDefaultList = new ArrayList<String>();

    /**
     * Maps tags with a Latin d after the bracket to plain name strings. The regex accepts only CJK
     * characters between brackets, so these tags never match it.
     */
    public static Map<String, String> biggerliMap = new HashMap<String, String>();
    /**
     * Same 24 keys as biggerliMap, in the same order.
     */
    public static List<String> biggerliList = new ArrayList<String>();

    static {
        emojiDefaultMap.put("[白眼]", R.drawable.baiyan);
        emojiDefaultMap.put("[抱抱]", R.drawable.baobao);
        emojiDefaultMap.put("[鄙视]", R.drawable.bishi);
        emojiDefaultMap.put("[闭嘴]", R.drawable.bizui);
        emojiDefaultMap.put("[不服]", R.drawable.bufu);
        emojiDefaultMap.put("[打死你]", R.drawable.dasini);
        emojiDefaultMap.put("[大哭]", R.drawable.daku);
        emojiDefaultMap.put("[大笑]", R.drawable.daxiao);
        emojiDefaultMap.put("[屌爆了]", R.drawable.diaobaole);
        emojiDefaultMap.put("[愤怒]", R.drawable.fennu);
        emojiDefaultMap.put("[给跪]", R.drawable.geigui);
        emojiDefaultMap.put("[害羞]", R.drawable.haixiu);
        emojiDefaultMap.put("[好色]", R.drawable.haose);
        emojiDefaultMap.put("[加油]", R.drawable.jiayou);
        emojiDefaultMap.put("[惊恐]", R.drawable.jingkong);
        emojiDefaultMap.put("[惊讶]", R.drawable.jingya);
        emojiDefaultMap.put("[快哭了]", R.drawable.kuaikule);
        emojiDefaultMap.put("[流汗]", R.drawable.liuhan);
        emojiDefaultMap.put("[卖萌]", R.drawable.maimeng);
        emojiDefaultMap.put("[摸头]", R.drawable.motou);
        emojiDefaultMap.put("[难过]", R.drawable.nanguo);
        emojiDefaultMap.put("[亲亲]", R.drawable.qinqin);
        emojiDefaultMap.put("[求包养]", R.drawable.qiubaoyang);
        emojiDefaultMap.put("[求你了]", R.drawable.qiunile);
        emojiDefaultMap.put("[生气]", R.drawable.shengqi);
        emojiDefaultMap.put("[帅气]", R.drawable.shuaiqi);
        emojiDefaultMap.put("[淘气]", R.drawable.taoqi);
        emojiDefaultMap.put("[偷笑]", R.drawable.touxiao);
        emojiDefaultMap.put("[吐了]", R.drawable.tule);
        emojiDefaultMap.put("[挖鼻孔]", R.drawable.wabikong);
        emojiDefaultMap.put("[微笑]", R.drawable.weixiao);
        emojiDefaultMap.put("[猥琐]", R.drawable.weisuo);
        emojiDefaultMap.put("[晕]", R.drawable.weizhi);
        emojiDefaultMap.put("[阴险]", R.drawable.yinxian);
        emojiDefaultMap.put("[抓狂]", R.drawable.zhuakuang);
        emojiDefaultMap.put("[删除]", R.drawable.emoji_backspace);



        emojiDefaultList.add("[白眼]");
        emojiDefaultList.add("[抱抱]");
        emojiDefaultList.add("[鄙视]");
        emojiDefaultList.add("[闭嘴]");
        emojiDefaultList.add("[不服]");
        emojiDefaultList.add("[打死你]");
        emojiDefaultList.add("[大哭]");
        emojiDefaultList.add("[大笑]");
        emojiDefaultList.add("[屌爆了]");
        emojiDefaultList.add("[愤怒]");
        emojiDefaultList.add("[给跪]");
        emojiDefaultList.add("[害羞]");
        emojiDefaultList.add("[好色]");
        emojiDefaultList.add("[加油]");
        emojiDefaultList.add("[惊恐]");
        emojiDefaultList.add("[惊讶]");
        emojiDefaultList.add("[快哭了]");
        emojiDefaultList.add("[流汗]");
        emojiDefaultList.add("[卖萌]");
        emojiDefaultList.add("[摸头]");
        emojiDefaultList.add("[难过]");
        emojiDefaultList.add("[亲亲]");
        emojiDefaultList.add("[求包养]");
        emojiDefaultList.add("[求你了]");
        emojiDefaultList.add("[生气]");
        emojiDefaultList.add("[帅气]");
        emojiDefaultList.add("[淘气]");
        emojiDefaultList.add("[偷笑]");
        emojiDefaultList.add("[吐了]");
        emojiDefaultList.add("[挖鼻孔]");
        emojiDefaultList.add("[微笑]");
        emojiDefaultList.add("[猥琐]");
        emojiDefaultList.add("[晕]");
        emojiDefaultList.add("[阴险]");
        emojiDefaultList.add("[抓狂]");

        biggerliMap.put("[d摆手]", "baishou");
        biggerliMap.put("[d抱娃娃]", "baowawa");
        biggerliMap.put("[d蹭]", "ceng");
        biggerliMap.put("[d吃豆子]", "chidouzi");
        biggerliMap.put("[d吃肉丸]", "chirouwan");
        biggerliMap.put("[d吃手]", "chishou");
        biggerliMap.put("[d打脸]", "dalian");
        biggerliMap.put("[d顶屎]", "dingshi");
        biggerliMap.put("[d鬼脸]", "guilian");
        biggerliMap.put("[d黄瓜]", "huanggua");
        biggerliMap.put("[d挥拳]", "huiquan");
        biggerliMap.put("[d酒瓶]", "jiuping");
        biggerliMap.put("[d开心]", "kaixin");
        biggerliMap.put("[d扭]", "niu");
        biggerliMap.put("[d揉脸]", "roulian");
        biggerliMap.put("[d揉眼睛]", "rouyanjing");
        biggerliMap.put("[d塞鼻子]", "saibizi");
        biggerliMap.put("[d数钱]", "shuqian");
        biggerliMap.put("[d妩媚]", "wumei");
        biggerliMap.put("[d潇洒]", "xiaosa");
        biggerliMap.put("[d羞涩]", "xiuse");
        biggerliMap.put("[d摇头]", "yaotou");
        biggerliMap.put("[d阴险]", "yinxian");
        biggerliMap.put("[d招客]", "zhaoke");

        biggerliList.add("[d摆手]");
        biggerliList.add("[d抱娃娃]");
        biggerliList.add("[d蹭]");
        biggerliList.add("[d吃豆子]");
        biggerliList.add("[d吃肉丸]");
        biggerliList.add("[d吃手]");
        biggerliList.add("[d打脸]");
        biggerliList.add("[d顶屎]");
        biggerliList.add("[d鬼脸]");
        biggerliList.add("[d黄瓜]");
        biggerliList.add("[d挥拳]");
        biggerliList.add("[d酒瓶]");
        biggerliList.add("[d开心]");
        biggerliList.add("[d扭]");
        biggerliList.add("[d揉脸]");
        biggerliList.add("[d揉眼睛]");
        biggerliList.add("[d塞鼻子]");
        biggerliList.add("[d数钱]");
        biggerliList.add("[d妩媚]");
        biggerliList.add("[d潇洒]");
        biggerliList.add("[d羞涩]");
        biggerliList.add("[d摇头]");
        biggerliList.add("[d阴险]");
        biggerliList.add("[d招客]");
    }

    /**
     * Compiles a fresh Pattern on every call, so each replace call pays the compile cost once.
     */
    private static Pattern buildPattern() {
        return Pattern.compile("(\\[[\\u4e00-\\u9fa5]+\\])", Pattern.CASE_INSENSITIVE);
    }

    public static Matcher buildMatcher(String content) {
        Pattern pattern = buildPattern();
        return pattern.matcher(content);
    }

    /**
     * If key has no entry, get returns null and unboxing it throws NullPointerException; each
     * caller handles that in its own way.
     */
    private static Drawable getDrawable(String key) {
        mContext = CommunityApplication.getContext();
        return mContext.getResources().getDrawable(emojiDefaultMap.get(key));
    }

    /**
     * The context argument is not read; drawables come from the application context in
     * getDrawable.
     */
    public static CharSequence replace(Context context, String content, int emotionSize) {
        SpannableString spannableString = new SpannableString(content);
        Matcher matcher = buildMatcher(content);
        int start = 0;
        while (matcher.find()) {
            // The try sits inside the loop, so a tag with no drawable is printed and skipped while
            // later tags are still replaced.
            try {
                String key = matcher.group();
                Drawable drawable = getDrawable(key);
                // Images are 30% larger than emotionSize, truncated to int; for example, 20 gives
                // 26 by 26 pixels.
                drawable.setBounds(0, 0, (int) (emotionSize * 1.3f), (int) (emotionSize * 1.3f));
                ImageSpan span = new ImageSpan(drawable);
                // Searching from the previous end finds the same position the matcher found. For
                // "[微笑][微笑]" the first tag spans 0 to 4, start becomes 3, and the second search
                // finds 4.
                int matchStart = content.indexOf(key, start);
                int matchEnd = matchStart + key.length();
                if (matchStart >= 0) {
                    spannableString.setSpan(span, matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Ending one before matchEnd lands on the previous closing bracket, where no tag
                // can begin, so the next search cannot find the tag just handled. After an
                // exception start is not advanced.
                start = matchEnd - 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spannableString;
    }

    /**
     * Appends content to ssb and replaces its emotion tags with images.
     *
     * @param start 起始点
     */
    public static void replace(Context context, String content, int emotionSize, SpannableStringBuilder ssb, int start) {
        try {

            ssb.append(content);
            Matcher matcher = buildMatcher(content);
            int next = 0;
            // A tag with no drawable stays plain text and later tags are still replaced. Any
            // other exception here ends the loop. Spans set before it remain.
            while (matcher.find()) {
                String key = matcher.group();
                if (!emojiDefaultMap.containsKey(key)) continue;
                Drawable drawable = getDrawable(key);
                // Unlike the other overload, the image is exactly emotionSize square, with no 1.3
                // scaling.
                drawable.setBounds(0, 0, emotionSize, emotionSize);
                ImageSpan span = new ImageSpan(drawable);
                int matchStart = content.indexOf(key, next);
                int matchEnd = matchStart + key.length();
                if (matchStart >= 0) {
                    //由于start起始点不同，这里就需要加上这个起始点
                    ssb.setSpan(span, start + matchStart, start + matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Same advance as in the other overload: one before the tag's end, on its closing
                // bracket.
                next = matchEnd - 1;
            }
        } catch (Exception e) {
            // Any failure, including a null ssb or content, is only logged. Text already appended
            // stays in ssb.
            DebugLog.d("+==========" + e.toString());
        }
    }
}
