/*
 * Grid adapter for the images attached to a post being composed. The last entry, when its url is
 * "add_image_holder", acts as an add button that posts AddImageEvent on the default EventBus.
 * Long-pressing an image turns on delete mode. The mode is kept in showDeleter for later binds and
 * pushed straight onto the grid's current children. Deleting removes the same index from both the
 * attachment list and attachmentUrls, which must stay index-aligned. Tapping an image opens
 * ImagesBrowserActivity_ with the attachments minus the placeholder.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.ContentResolver;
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
import com.sohu.kuaizhan.community.event.AddImageEvent;
import com.sohu.kuaizhan.community.model.Attachment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class AddImageAdapter extends BaseAdapter {

    /**
     * Intent extra keys for the attachment list and the tapped position sent to
     * ImagesBrowserActivity_.
     */
    public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages";
    public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition";
    /**
     * Caller's list, stored by reference, so removals here also change it.
     */
    List<Attachment> list;
    Context context;
    LayoutInflater mInflater;
    /**
     * Read on every getView, so rebound or scrolled-in items keep the current delete mode.
     */
    boolean showDeleter = false;
    /**
     * Parent whose visible children showDeleter and removeDeleter toggle directly.
     */
    ViewGroup grid;
    EventBus eventBus;
    List<String> attachmentUrls;

    public AddImageAdapter(Context context, ViewGroup grid, List<Attachment> list, List<String> attachmentUrls) {
        this.attachmentUrls = attachmentUrls;
        this.context = context;
        this.grid = grid;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        eventBus = EventBus.getDefault();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Attachment getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.publish_add_image, null);
            holder = new ViewHolder();
            holder.attachmentImage = (ImageView) convertView.findViewById(R.id.iv_publish_attachment_image);
            holder.imageDeleter = (ImageView) convertView.findViewById(R.id.iv_publish_add_image_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DebugLog.d(list.get(position).url);
        // Runs before the placeholder branch so that branch can replace the image click listener
        // with the add-image one.
        setupListener(position, holder, parent);
        if (showDeleter) {
            holder.imageDeleter.setVisibility(View.VISIBLE);
        } else {
            holder.imageDeleter.setVisibility(View.INVISIBLE);
        }

        ((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Each item's url must be non-null, since equals is called on it here and it is logged
        // above.
        if (position == list.size() - 1 && list.get(position).url.equals("add_image_holder")) {
            holder.imageDeleter.setVisibility(View.INVISIBLE);
            holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventBus.post(new AddImageEvent());
                    // Adding an image also leaves delete mode.
                    removeDeleter();
                }
            });
            // The placeholder image is loaded from an android.resource URI built from the package
            // name and a fixed id, with add_image as the placeholder.
            Ion.with(context).load(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + context.getPackageName() + "/2130837601")
                    .withBitmap().placeholder(R.drawable.add_image)
                    .asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    holder.attachmentImage.setImageBitmap(result);
                }
            });

        } else if (list.get(position).type == Constants.BROWSER_IMAGE_TYPE_LOCAL) {
            // local file attachment
            Ion.with(context).load(new File(list.get(position).url))
                    .withBitmap().placeholder(R.drawable.image_holder).asBitmap().setCallback(
                    new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            holder.attachmentImage.setImageBitmap(result);
                        }
                    }
            );
        } else {
            Ion.with(context).load(list.get(position).url).withBitmap().placeholder(R.drawable.default_image)
                    .intoImageView(holder.attachmentImage);
        }

        return convertView;
    }

    public void setupListener(final int position, final ViewHolder holder, final ViewGroup parent) {
        holder.imageDeleter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position is the one captured at bind time. notifyDataSetChanged rebinds every
                // view so later listeners get the shifted positions.
                list.remove(position);
                // Called before notifyDataSetChanged so the rebind keeps delete mode on.
                showDeleter();
                attachmentUrls.remove(position);
                notifyDataSetChanged();
            }
        });
        holder.attachmentImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent toScanActivity = new Intent(context, ImagesBrowserActivity_.class);
                toScanActivity.putExtra(TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(getAttachments()));
                // getItemId returns the position, so the extra is stored as a long.
                toScanActivity.putExtra(CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION, getItemId(position));
                context.startActivity(toScanActivity);
            }
        });
        holder.attachmentImage.setLongClickable(true);
        holder.attachmentImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DebugLog.d("addImageAdapter:onLongClick()");
                showDeleter();
                // Returning true consumes the press, so the click listener does not also fire.
                return true;
            }
        });
    }

    public void removeDeleter() {
        showDeleter = false;
        // The loop stops one short and skips the last child, which is the placeholder when it is
        // on screen. Children off screen are handled by the showDeleter flag at bind time.
        for (int i = 0; i < grid.getChildCount() - 1; i++) {
            View item = grid.getChildAt(i);

            ViewHolder viewHolder = (ViewHolder) item.getTag();
            viewHolder.imageDeleter.setVisibility(View.INVISIBLE);
        }
    }

    public void showDeleter() {
        showDeleter = true;
        for (int i = 0; i < grid.getChildCount() - 1; i++) {
            View item = grid.getChildAt(i);
            ViewHolder viewHolder = (ViewHolder) item.getTag();
            viewHolder.imageDeleter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a copy without the last entry, e.g. [a, b, holder] gives [a, b]. An empty list makes
     * remove(-1) throw IndexOutOfBoundsException.
     */
    public List<Attachment> getAttachments() {
        List<Attachment> tmpList = new ArrayList<Attachment>();
        tmpList.addAll(list);
        tmpList.remove(tmpList.size() - 1);
        return tmpList;
    }

    private class ViewHolder {
        ImageView attachmentImage;
        ImageView imageDeleter;
    }

    /**
     * Treats the argument as dp and returns pixels, truncated. At density 1.5, 15 gives 22.
     */
    public int parseDP(int pix) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pix, dm);
    }
}
