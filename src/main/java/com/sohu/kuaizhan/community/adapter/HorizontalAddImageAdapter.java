/*
 * Shows the images picked for a new post in a row, each with a delete button. list holds the
 * attachments and attachmentUrls a matching list indexed the same way. Local images load from a
 * file and remote ones from their url. One click-listener type serves both the image and its
 * delete button and tells them apart by view id. A tap on the image opens the browser at that
 * index, and the delete button removes that index from both lists and refreshes.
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

import java.io.File;
import java.util.List;

import org.parceler.Parcels;

public class HorizontalAddImageAdapter extends BaseAdapter {
    Context context;
    public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
    public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";

    List<Attachment> list;
    /**
     * Must stay index-aligned with list: deletion removes the same index from both lists.
     */
    List<String> attachmentUrls;

    LayoutInflater mInflater;

    public HorizontalAddImageAdapter(Context context, List<Attachment> list, List<String> attachmentUrls) {
        this.attachmentUrls = attachmentUrls;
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
     * Appends only to list, so a caller adding an image must also append its url to attachmentUrls
     * to keep the indices aligned.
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
            convertView = mInflater.inflate(R.layout.publish_add_image, null);
            holder = new ViewHolder();
            holder.attachmentImage = (ImageView) convertView.findViewById(R.id.iv_publish_attachment_image);
            holder.ivDeleteButton = (ImageView) convertView.findViewById(R.id.iv_publish_add_image_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row children are kept from taking focus.
        DebugLog.d(list.get(position).url);

        ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // if offline
        if(list.get(position).type == Constants.BROWSER_IMAGE_TYPE_LOCAL){
            // Local images load from a File built from the url path; remote ones load by url into
            // the view with default_image as placeholder.
            Ion.with(context)
                    .load(new File(list.get(position).url))
                    .withBitmap()
                    .placeholder(R.drawable.image_holder)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            holder.attachmentImage.setImageBitmap(result);
                        }
                    });
        }else{
            Ion.with(context).load(list.get(position).url)
                    .withBitmap().placeholder(R.drawable.default_image)
                    .intoImageView(holder.attachmentImage);
        }

        // Both listeners are OnImageItemClick objects holding the position captured at this bind.
        holder.attachmentImage.setOnClickListener(new OnImageItemClick(holder,position));
        holder.attachmentImage.setPadding(0, 0, 0, 0);
        // remove image button
        holder.ivDeleteButton.setOnClickListener(new OnImageItemClick(holder,position));

        return convertView;
    }

    public List<Attachment> getAttachments(){
        return list;
    }



    private class ViewHolder {
        ImageView attachmentImage;
        ImageView ivDeleteButton;
    }

    public int parseDP(int pix){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pix, dm);
    }

    /**
     * Dispatches on the clicked view's id, so the same instance type works for the image and the
     * delete button.
     */
    private class OnImageItemClick implements View.OnClickListener{
        int position;
        ViewHolder holder;
        public OnImageItemClick(ViewHolder holder,int position){
            this.position = position;
            this.holder = holder;
        }
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.iv_publish_attachment_image:
                    // show image view activity
                    Intent toScanActivity = new Intent(context,ImagesBrowserActivity_.class);
                    // The full list goes to the browser along with the clicked index.
                    toScanActivity.putExtra( TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(getAttachments()));
                    toScanActivity.putExtra(CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION,(getItemId(position)));
                    context.startActivity(toScanActivity);
                    break;
                case R.id.iv_publish_add_image_button:
                    // After removal, notifyDataSetChanged rebinds the rows so later items get
                    // listeners with their shifted positions. Deleting position 1 of 3 moves the
                    // former position 2 to 1.
                    list.remove(position);
                    attachmentUrls.remove(position);
                    notifyDataSetChanged();
                    break;
            }

        }
    }

}
