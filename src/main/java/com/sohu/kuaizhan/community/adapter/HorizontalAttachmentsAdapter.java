/*
 * Shows a topic's image attachments in a horizontal row that is only viewed, not edited. Local
 * attachments load from a file built from the url path and remote ones from their url as given,
 * with no size suffix. Ion places each image into the row's view with a placeholder. A tap opens
 * the image browser with the whole list and the tapped index.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.model.Attachment;

import java.io.File;
import java.util.List;

import org.parceler.Parcels;

public class HorizontalAttachmentsAdapter extends BaseAdapter {
    Context context;
    /**
     * Intent extra keys read by the image browser; the same strings appear in the other attachment
     * adapters.
     */
    public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
    public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";

    List<Attachment> list;

    LayoutInflater mInflater;

    public HorizontalAttachmentsAdapter(Context context, List<Attachment> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Attachment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends the attachment and asks the view to redraw so the new image shows.
     */
    public void addObject(Attachment attachment){
        list.add(attachment);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // override here to change inside layout
            convertView = mInflater.inflate(R.layout.topic_attachment_image, null);
            holder = new ViewHolder();
            holder.attachmentImage = (ImageView) convertView.findViewById(R.id.iv_topic_content_attachment_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DebugLog.d(list.get(position).url);

        ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // if offline
        if(list.get(position).type == Constants.BROWSER_IMAGE_TYPE_LOCAL){
            // intoImageView lets Ion put the loaded image into the row's view itself, with
            // image_holder shown while loading.
            Ion.with(context).load(new File(list.get(position).url))
                    .withBitmap().placeholder(R.drawable.image_holder)
                    .intoImageView(holder.attachmentImage);
        }else{
            Ion.with(context).load(list.get(position).url)
                    .withBitmap().placeholder(R.drawable.image_holder)
                    .intoImageView(holder.attachmentImage);
        }

        holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show image view activity
                Intent toScanActivity = new Intent(context,ImagesBrowserActivity_.class);
                toScanActivity.putExtra( TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(getAttachments()));
                // getItemId returns the position as a long, so the index extra is a long.
                toScanActivity.putExtra(CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION,(getItemId(position)));
                context.startActivity(toScanActivity);
            }
        });
        // Padding is cleared on every bind.
        holder.attachmentImage.setPadding(0, 0, 0, 0);

        return convertView;
    }

    public List<Attachment> getAttachments(){
        return list;
    }



    private class ViewHolder {
        ImageView attachmentImage;
    }

    /**
     * Converts a dp value to pixels using the display metrics, dropping any fraction in the cast
     * to int.
     */
    public int parseDP(int pix){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pix, dm);
    }

}
