/*
 * Shows a topic's image attachments in a grid. A single attachment gets a wide preview sized from
 * the loaded bitmap; two or more get square cells one third of the usable width, and remote ones
 * load with a 304x304 size suffix. The constructor reads the screen width from WindowSizeUtil,
 * filling it first if unset, and renders a placeholder bitmap once for the single-image case.
 * Every image loads asynchronously through Ion, and the callback checks the cell's tag before
 * applying the result. Tapping an image opens the images browser with the whole list and the
 * tapped position.
 */
package com.sohu.kuaizhan.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.ImagesBrowserActivity_;
import com.sohu.kuaizhan.community.model.Attachment;
import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.WindowSizeUtil;

import java.io.File;
import java.util.List;

import org.parceler.Parcels;

public class DetailGridAttachmentViewAdapter extends BaseAdapter {
	
	Context context ;
	List<Attachment> list ;
	LayoutInflater mInflater ;
	int screenWidth ;
	ImageSizeListener mCallback;
	/**
	 * Extra keys under which a tap passes the attachment list and the tapped index.
	 */
	public static String TOPIC_ATTACHMENT_IMAGES = "topicAttachmentImages" ;
	public static String CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION = "currentTopicAttachmentPosition" ;
	private Drawable mImageHolder;

	public DetailGridAttachmentViewAdapter(
			Context context,
			List<Attachment> list) {
		super();
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		// displaySize is a shared static; it is filled on first use so screenWidth below can read
		// its x.
		if (WindowSizeUtil.displaySize == null) {
			WindowSizeUtil.checkDisplaySize(context);
		}
		screenWidth = WindowSizeUtil.displaySize.x;
		getImageHolder();

	}

	/**
	 * Lays out the image_holder layout off screen at the screen width minus 15dp on each side by
	 * 106dp, then draws it into an ARGB_8888 bitmap kept as a drawable. For example, with a 1080px
	 * screen and 15dp as 45px, the bitmap is 990 wide.
	 */
	private void getImageHolder() {
		final int holderWidth = screenWidth - DensityUtil.dip2px(context, 15) * 2;
		final int holderHeight = DensityUtil.dip2px(context, 106);
		View cv=mInflater.inflate(R.layout.image_holder, null);
		cv.measure(View.MeasureSpec.makeMeasureSpec(holderWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(holderHeight, View.MeasureSpec.EXACTLY));
		cv.layout(0, 0, cv.getMeasuredWidth(), cv.getMeasuredHeight());
		Bitmap bitmap=Bitmap.createBitmap(cv.getMeasuredWidth(), cv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		cv.draw(canvas);
		mImageHolder=new BitmapDrawable(bitmap);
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

	@Override
	public View getView(final int position,View convertView,ViewGroup parentview) {
		final ViewHolder holder; 
		 if (convertView == null) { 
			convertView = mInflater.inflate(
					R.layout.topic_attachment_image, null);
			holder = new ViewHolder(); 
			holder.attachmentImage = (ImageView)convertView.findViewById(R.id.iv_topic_content_attachment_image);
			convertView.setTag(holder); 
		} else { 
			holder = (ViewHolder) convertView.getTag(); 
		} 
        int dividerWidth = DensityUtil.dip2px(context,6);
        // Three columns with two 6dp gaps and 15dp side margins. For example, with a 1080px
        // screen, 6dp as 18px and 15dp as 45px, each cell is (1080 - 36 - 90) / 3 = 318px square.
        final int imageWidthMulti = (screenWidth - dividerWidth * 2 - DensityUtil.dip2px(context, 15) * 2)/3;
        // With one attachment the cell shows the prebuilt placeholder, and its size is set later
        // from the bitmap; otherwise the cell is forced square first.
        if (list.size() == 1) {
        	holder.attachmentImage.setImageDrawable(mImageHolder);
		}else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidthMulti,imageWidthMulti);
			holder.attachmentImage.setLayoutParams(params);
			holder.attachmentImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_holder));
		}
		// The cell keeps the attachment it shows now, so a late load for a recycled cell is dropped.
		final Attachment shown = list.get(position);
		holder.attachmentImage.setTag(shown);

		final FutureCallback<Bitmap> showImage = new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap result) {
						// Failed loads are ignored, as are loads whose cell now carries another
						// attachment; the tag is compared by identity.
						if (e == null && holder.attachmentImage.getTag() == shown) {
							if (list.size() == 1) {
								//硬创建这里的宽高
								int imageW, imageH;
								LinearLayout.LayoutParams params;
								//小图放大2.0倍
								if (result.getWidth() < (screenWidth/2)) {
									imageW = result.getWidth() * 2;
									imageH = result.getHeight() * 2;
								}else {
									imageW = (screenWidth) - DensityUtil.dip2px(context, 15) * 2;
									float factor = (float)imageW/(float)(result.getWidth());
									imageH = (int)(result.getHeight() * factor);
								}
								params = new LinearLayout.LayoutParams(imageW,imageH);
								holder.attachmentImage.setLayoutParams(params);
							}
							holder.attachmentImage.setImageBitmap(result);
						}
					}
				};
        // BROWSER_IMAGE_TYPE_LOCAL 为本地图片文件
        if (list.get(position).type == Constants.BROWSER_IMAGE_TYPE_LOCAL) {
			// For a local attachment the url holds a file path. It loads from disk and never gets the
			// thumbnail suffix.
			Ion.with(context).load(new File(list.get(position).url)).withBitmap().asBitmap().setCallback(showImage);
        }else {
        	// Grid cells request the url with the size suffix and 304x304; the single preview
        	// loads the plain url because it may be drawn at full width.
        	if (list.size() != 1) {
				String imageSub = Constants.IMAGE_URL_SIZE_SUBFIX + String.valueOf(304) + "x" + String.valueOf(304);
				Ion.with(context).load(list.get(position).url + imageSub).withBitmap().asBitmap().setCallback(showImage);
			}else {
				Ion.with(context).load(list.get(position).url).withBitmap().asBitmap().setCallback(showImage);
			}
		}

		//图片实现点击打开浏览器
		holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toScanActivity = new Intent(context, ImagesBrowserActivity_.class);
				toScanActivity.putExtra(TOPIC_ATTACHMENT_IMAGES, Parcels.wrap(getAttachments()));
				// The position travels as a long because it goes through getItemId.
				toScanActivity.putExtra(CURRENT_TOPIC_ATTACHMENT_IMAGE_POSITION, getItemId(position));
				context.startActivity(toScanActivity);
			}
		});

		holder.attachmentImage.setPadding(0, 0, 0, 0);
		return convertView;
	}
	
	public List<Attachment> getAttachments() {
		return list;
	}
	
	private class ViewHolder{
		ImageView attachmentImage;
	}

	/**
	 * Converts a dp value to pixels with the display metrics and truncates. For example, 10 at
	 * density 2 gives 20.
	 */
	public int parseDP(int pix) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pix, dm);
	}

	public interface ImageSizeListener{
		void onImageSizeChanged(int w , int h);
	}
}
