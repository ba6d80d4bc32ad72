/*
 * Shows a topic's image attachments in a grid and opens the image browser on tap. Cell size and
 * the requested thumbnail size depend on how many attachments there are. A single image gets a
 * larger cell and a larger size suffix than two or more. Local attachments load from their url
 * unchanged, while remote ones get a size suffix appended. A tap sends the whole list and the
 * tapped index to the browser.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.util.DensityUtil;

import java.util.List;

import org.parceler.Parcels;

public class GridAttachmentViewAdapter extends BaseAdapter {

    Context context;
    /**
     * Intent extra keys read by the image browser; the same strings appear in the other attachment
     * adapters.
     */
    public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
    public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";

    List<Attachment> list;

    LayoutInflater mInflater;

    public GridAttachmentViewAdapter(Context context, List<Attachment> list) {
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
     * Appends and refreshes; because sizing depends on the item count, going from one to two items
     * shrinks every cell on the next bind.
     */
    public void addObject(Attachment attachment){
        list.add(attachment);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // override here to change inside layout
            convertView = mInflater.inflate(R.layout.topic_attachment_image, null);
            holder = new ViewHolder();
            holder.attachmentImage = (ImageView) convertView.findViewById(R.id.iv_topic_content_attachment_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // set elements here
        DebugLog.d(list.get(position).url);

        ViewGroup.LayoutParams params = holder.attachmentImage.getLayoutParams();
        // set view size here
        final String imageUrlSub;
        // Size follows the total count, not the position, so all cells match. One attachment gives
        // 157dp cells and the suffix "304x304"; two or more give 76dp cells and "152x152".
        if(list.size() == 1){
            params.height = DensityUtil.dip2px(context,157);
            params.width = DensityUtil.dip2px(context,157);
            imageUrlSub = String.valueOf(2*152) + "x" + String.valueOf(2*152);
        }else{
            params.height = DensityUtil.dip2px(context,76);
            params.width = DensityUtil.dip2px(context,76);
            imageUrlSub = String.valueOf(152) + "x" + String.valueOf(152);
        }

        // if offline
        if(list.get(position).type == Constants.BROWSER_IMAGE_TYPE_LOCAL){
            // Local attachments load the url as is, with no size suffix; the remote branch below
            // appends IMAGE_URL_SIZE_SUBFIX and the size string to the url.
            Ion.with(context)
                    .load(list.get(position).url)
                    .withBitmap()
                    .placeholder(R.drawable.image_holder)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // The exception is ignored and whatever bitmap arrives is set on the
                            // holder's view.
                            holder.attachmentImage.setImageBitmap(result);
                        }
                    });
        }else{
            Ion.with(context)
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
