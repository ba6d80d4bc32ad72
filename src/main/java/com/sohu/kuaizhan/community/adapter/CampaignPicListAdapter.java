/*
 * Shows campaign attachment images as 304x304 thumbnails built from each attachment's url. Tapping
 * any cell opens ImagesBrowserActivity_ with the whole attachment list and the tapped index. The
 * backing list is replaced by add() and emptied in place by clear(), and getView reads from
 * whichever list is current.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.model.Attachment;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class CampaignPicListAdapter extends BaseAdapter {

    /**
     * Intent extra keys under which the attachment list and tapped index reach
     * ImagesBrowserActivity_.
     */
    public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
    public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";

    List<Attachment> list;
    LayoutInflater mInflater;
    Context mContext;

    public List<Attachment> getAttachments() {
        return this.list;
    }

    public CampaignPicListAdapter(Context context, List<Attachment> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    public CampaignPicListAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    /**
     * Clears the current list, then replaces it with the given list by reference and redraws. The
     * given list is not cleared.
     */
    public void add(List<Attachment> list) {
        this.list.clear();
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place without calling notifyDataSetChanged.
     */
    public void clear() {
        this.list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so getItemId(position) in the click handler is simply the
        // tapped index.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.campaign_attachment_image, null);
            holder = new ViewHolder();
            holder.attachmentImage = (ImageView) convertView.findViewById(R.id.campaign_pic_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // thumbnail size requested from the image service
        // Gives "304x304", so each cell loads url + "/imageView/v1/thumbnail/304x304".
        String imageUrlSub = String.valueOf(304) + "x" + String.valueOf(304);

        // The URL is the attachment url, then Constants.IMAGE_URL_SIZE_SUBFIX, then the size
        // string. image_holder shows until the callback sets the bitmap.
        Ion.with(mContext)
                .load(list.get(position).url + Constants.IMAGE_URL_SIZE_SUBFIX + imageUrlSub)
                .withBitmap()
                .placeholder(R.drawable.image_holder)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        holder.attachmentImage.setImageBitmap(result);
                    }
                });

        holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toScanActivity = new Intent(mContext, ImagesBrowserActivity_.class);
                // The entire list is wrapped with Parceler so it can travel in the Intent; the
                // position extra marks which image was tapped.
                toScanActivity.putExtra(TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(getAttachments()));
                toScanActivity.putExtra(CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION, getItemId(position));
                mContext.startActivity(toScanActivity);
            }
        });

        // Padding is reset on every bind, including for recycled views.
        holder.attachmentImage.setPadding(0, 0, 0, 0);

        return convertView;

    }

    private class ViewHolder {
        ImageView attachmentImage;
    }
}
