/*
 * Fills one page of an emoji picker grid from a list of emoji keys. In default mode each cell
 * shows a static drawable found through EmotionUtil.emojiDefaultMap. In dynamic mode each cell
 * decodes a GIF from assets found through EmotionUtil.biggerliMap and FileUtil. addEmojis must
 * supply the list before the grid asks for the count. Tapping a cell posts an EmojiEvent with the
 * adapter's type and the cell's key on the default EventBus.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.event.EmojiEvent;
import com.sohu.kuaizhan.community.util.EmotionUtil;
import com.sohu.kuaizhan.community.util.FileUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class EmojiGridViewAdapter extends BaseAdapter {

    /**
     * One static bus is shared by every instance, so all pages post to the same subscribers.
     */
    private static EventBus eventBus = EventBus.getDefault();
    private Context mContext ;
    List<String> emojis;
    private int emojiType;
    private final static int EMOJI_TYPE_DEFAULT = 0;
    private final static int EMOJI_TYPE_DYNAMIC = 1;
    /**
     * Two view types match the two layouts, though within one adapter every position reports the
     * same type.
     */
    private final static int EMOJI_VIEW_TYPE_COUNT = 2;

    public interface EmojiViewType {
        public final static int EMOJI_TYPE_VIEW_DEFAULT = 0;
        public final static int EMOJI_TYPE_VIEW_DYNAMIC = 1;
    }

    public EmojiGridViewAdapter(final Context context, int type) {
        this.emojiType = type;
        mContext=context;
    }
    public void addEmojis(List<String> data){
        // Keeps the caller's list as given, which for a pager page is a subList view, replacing
        // any earlier list without a notify.
        emojis=data;
    }
    @Override
    public int getCount() {
        return emojis.size();
    }
    
    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position,View convertView,ViewGroup parent) {
        ViewHolder holder = null;
        if (getItemViewType(position) == EmojiViewType.EMOJI_TYPE_VIEW_DEFAULT) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.emotion_item, null);
            holder.emotionIcon=(ImageView) convertView.findViewById(R.id.emotion_item);
            if (position == emojis.size()) {
                holder.emotionIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.emoji_backspace));
            }
            convertView.setTag(holder);
            } else {
                holder = (EmojiGridViewAdapter.ViewHolder) convertView.getTag();
            }
            // "[holder]" marks an empty padding slot from the pager and gets no drawable here.
            if(!emojis.get(position).equals("[holder]")) {
                // The key maps to a drawable resource id in emojiDefaultMap.
                Drawable drawable = mContext.getResources().getDrawable(EmotionUtil.emojiDefaultMap.get(emojis.get(position)));
                holder.emotionIcon.setImageDrawable(drawable);
            }
        }else {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.emji_item_dynamic, null);
                holder.emotionIcon=(ImageView) convertView.findViewById(R.id.emotion_item);
                convertView.setTag(holder);
            }else {
                holder = (EmojiGridViewAdapter.ViewHolder) convertView.getTag();
            }
            try {
                // The GIF is decoded again on every bind; an IOException is only logged, and the
                // cell keeps whatever image it already had.
                GifDrawable drawable = new GifDrawable(FileUtil.getEmojiDecFromAssets(EmotionUtil.biggerliMap.get(emojis.get(position))));
                holder.emotionIcon.setImageDrawable(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /* 给图标加监听器 */
        holder.emotionIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.d("EmotionGridviewAdapter:EmojiClicked");
                // Padding and delete keys are posted the same way as any other key.
                eventBus.post(new EmojiEvent(emojiType, emojis.get(position)));
            }
        });
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return EMOJI_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The mode depends only on emojiType, never on the position.
        return emojiType == EmojiViewType.EMOJI_TYPE_VIEW_DYNAMIC ? EmojiViewType.EMOJI_TYPE_VIEW_DYNAMIC : EmojiViewType.EMOJI_TYPE_VIEW_DEFAULT;
    }

    public static class ViewHolder {
        ImageView emotionIcon;
    }

}
