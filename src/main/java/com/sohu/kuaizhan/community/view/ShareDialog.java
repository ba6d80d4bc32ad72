/*
 * Shows a share dialog and sends a topic, a comment or the app download link to WeChat, Weibo or
 * QQ. The constructor inflates the layout, creates the AlertDialog and wires the four icons to
 * this listener. shareDialogToggle stores the object to share and shows or hides the dialog.
 * onClick builds a URL from that object's type, calls the matching share path, then toggles the
 * dialog closed. Separate methods build the Weibo webpage message, the QQ bundle and the WeChat
 * request with a thumbnail shrunk below 32 KB.
 */
package com.sohu.kuaizhan.community.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.MainActivity;
import com.sohu.kuaizhan.community.listener.BaseUiListener;
import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.util.DensityUtil;
import com.sohu.kuaizhan.community.util.ShareUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.util.WXUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

public class ShareDialog implements View.OnClickListener {

    /**
     * Side length in pixels of the square thumbnail scaled from the app icon for Weibo and WeChat.
     */
    private static  final int THUMB_SIZE = 150;
    /**
     * Set by shareDialogToggle; onClick checks it as a Topic, then a Comment, and treats anything
     * else, including null, as the app share.
     */
    Object object;
    String homeUrl = Constants.CLUB_HOME_URL;
    String topicText = "来自" + Constants.APP_NAME + "的分享！";
    String appText = Constants.APP_NAME + "APP下载！";
    LayoutInflater mInflater;
    Context context;
    TextView tvTitle;
    ImageView llWeixin;
    ImageView llWeibo;
    ImageView llPengyouquan;
    ImageView llQQ;
    View shareView;
    WindowManager.LayoutParams parameter;
    Window window;
    Dialog dialog;

    /**
     * Everything is built once here, so setTitle and shareDialogToggle can be called right after
     * construction.
     */
    public ShareDialog(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        build();
    }

    public void build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        shareView = mInflater.inflate(R.layout.share_dialog, null);

        builder.setView(shareView);
        dialog = builder.create();

        tvTitle = (TextView) shareView.findViewById(R.id.tv_share_dialog_title);
        llPengyouquan = (ImageView) shareView.findViewById(R.id.iv_share_dialog_pengyouquan);
        llWeixin = (ImageView) shareView.findViewById(R.id.iv_share_dialog_weixin);
        llWeibo = (ImageView) shareView.findViewById(R.id.iv_share_dialog_weibo);
        llQQ = (ImageView) shareView.findViewById(R.id.iv_share_dialog_qq);

        llPengyouquan.setOnClickListener(this);
        llWeixin.setOnClickListener(this);
        llWeibo.setOnClickListener(this);
        llQQ.setOnClickListener(this);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The object is stored before the visibility check, so it is replaced on both show and
     * dismiss.
     */
    public void shareDialogToggle(Object object) {
        this.object = object;
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
            resize();
        }
    }

    /**
     * Called after show(), so the width is applied to the dialog's window once it is displayed;
     * DensityUtil.parseDP supplies the pixel value for 343.
     */
    public void resize() {
        window = dialog.getWindow();
        parameter = window.getAttributes();
        parameter.width = DensityUtil.parseDP(343);
        window.setAttributes(parameter);
    }

    @Override
    public void onClick(View view) {
        // Topics and comments get a URL of homeUrl plus "topic/" or "comment/" and the id; other
        // objects share the app download URL.
        if (object instanceof Topic) {
            Topic topic = (Topic)object;
            String url = homeUrl + "topic/" + topic.id;
            switch (view.getId()) {
                case R.id.iv_share_dialog_pengyouquan:
                    ToastUtils.showMessage(context, "该功能暂不支持");
                    break;
                case R.id.iv_share_dialog_weixin:
                    ShareUtils.shareToWeixin(context, url);
                    break;
                case R.id.iv_share_dialog_weibo:
                    ShareUtils.shareToWeibo(context, url);
                    break;
                case R.id.iv_share_dialog_qq:
                    // QQ uses the first attachment's URL as its image when there is one; otherwise
                    // null, which setQQContent replaces with a QR code image.
                    String imageUrl = null;
                    if (topic.attachments != null && topic.attachments.size() > 0) {
                        imageUrl = topic.attachments.get(0).url;
                    }
                    setQQContent(topicText, url, topic.content, imageUrl);
                    break;
                default:
                    break;
            }
        } else if (object instanceof Comment){
            Comment comment = (Comment)object;
            String url = homeUrl + "comment/" + comment.id;
            switch (view.getId()) {
                case R.id.iv_share_dialog_pengyouquan:
                    ToastUtils.showMessage(context, "该功能暂不支持");
                    break;
                case R.id.iv_share_dialog_weixin:
                    ShareUtils.shareToWeixin(context, url);
                    break;
                case R.id.iv_share_dialog_weibo:
                    ShareUtils.shareToWeibo(context, url);
                    break;
                case R.id.iv_share_dialog_qq:
                    String imageUrl = null;
                    if (comment.attachments != null && comment.attachments.size() > 0) {
                        imageUrl = comment.attachments.get(0).url;
                    }
                    setQQContent(topicText, url, comment.content, imageUrl);
                    break;
                default:
                    break;
            }
        } else {
            // For the app share, WeChat and Weibo receive the app name and URL joined with no
            // separator.
            String url = Constants.APP_DOWNLOAD_URL;
            String content = Constants.APP_NAME;
            switch (view.getId()) {
                case R.id.iv_share_dialog_pengyouquan:
                    ToastUtils.showMessage(context, "该功能暂不支持");
                    break;
                case R.id.iv_share_dialog_weixin:
                    ShareUtils.shareToWeixin(context, content + url);
                    break;
                case R.id.iv_share_dialog_weibo:
                    ShareUtils.shareToWeibo(context, content + url);
                    break;
                case R.id.iv_share_dialog_qq:
                    setQQContent(appText, url, content, null);
                    break;
                default:
                    break;
            }
        }

        // The dialog is showing when a button is clicked, so this toggle dismisses it after any
        // button, including unknown ids.
        shareDialogToggle(object);
    }

    /**
     * Shares only when the Weibo app is installed; the shared API instance is
     * MainActivity.mWeiboShareAPI, which must be created before this runs.
     */
    public void shareToWeibo(String title, String url, String content) {

        if (!MainActivity.mWeiboShareAPI.isWeiboAppInstalled()) {
            ToastUtils.showMessage(context, "您未安装微博客户端");
        } else {

            MainActivity.mWeiboShareAPI.registerApp();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();   // 初始化微博的分享消息
            weiboMessage.mediaObject = getWebpageObj(title, url, content);

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the request's transaction id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            MainActivity.mWeiboShareAPI.sendRequest(request);
        }
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(String title, String url, String content) {
        WebpageObject mediaObject = new WebpageObject();
        // Each webpage object gets a new GUID from the Weibo SDK as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;

        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bmp1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        DebugLog.d("image1 size" + bmp1.getByteCount());
        // Scaled to 150 by 150 with filtering off, whatever the icon's own shape.
        Bitmap thumbBmp1 = Bitmap.createScaledBitmap(bmp1, THUMB_SIZE, THUMB_SIZE, false);
        DebugLog.d("image2 size" + thumbBmp1.getByteCount());
        mediaObject.setThumbImage(thumbBmp1);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "产品经理是sb";
        return mediaObject;
    }

    /**
     * The bundle keys are the parameter names read by the Tencent SDK's shareToQQ.
     */
    public void setQQContent(String title, String url, String content, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("title", title);
        DebugLog.d("imageurl" + imageUrl);
        if (imageUrl != null) {
            params.putString("imageUrl", imageUrl);
        } else {
            // With no image URL, a QR code image for the default site is used; the time query
            // value makes each request URL distinct.
            params.putString("imageUrl", "http://app.sitebuilder.example/qrcode/" + Constants.DEFAULT_SITE_ID + "?t=" + System.currentTimeMillis());
        }
        params.putString("summary", content);
        params.putString("appName", Constants.APP_NAME);
        params.putString("site", "YOUR_QQ_APP_ID");
        Tencent mTencent = CommunityApplication.getTencent();
        if (null != mTencent) {
            // Sharing happens only when CommunityApplication holds a Tencent instance; context
            // must be an Activity or the cast throws.
            mTencent.shareToQQ((Activity) context, params, new BaseUiListener());
        }
    }

    public void setWXContent(String title, String url, String content, int shareTo) {
        // Sends only when WeChat is installed; otherwise only a toast is shown.
        if(!CommunityApplication.iwxapi.isWXAppInstalled()) {
            ToastUtils.showMessage(context, "您未安装微信");
        }else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;

            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            DebugLog.d("image1 size" + bmp.getByteCount());
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, false);
            DebugLog.d("image2 size" + thumbBmp.getByteCount());

            // Converted to bytes by WXUtil, whose second argument is true on both calls here.
            msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
            DebugLog.d("thumb " + msg.thumbData.length);
            // 缩略图数据须小于 32KB，逐步缩小
            int desc = 0;
            // Each pass cuts the side by 50 and re-encodes from the original bitmap, so the sizes
            // tried go 150, 100, 50 until the bytes fall under 32768.
            while(msg.thumbData.length >= 32768) {
                desc += 50;
                thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE - desc, THUMB_SIZE - desc, false);
                DebugLog.d("image2 size" + thumbBmp.getByteCount());
                msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
                DebugLog.d("thumb " + msg.thumbData.length);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            // Equal to R.id.iv_share_pengyouquan posts to the timeline; any other value sends to a
            // chat session.
            if (shareTo == R.id.iv_share_pengyouquan) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            boolean flag = CommunityApplication.iwxapi.sendReq(req);
            DebugLog.d("+======" + flag);
        }
    }

    /**
     * Example: "webpage" yields "webpage" followed by the current millisecond count; a null type
     * yields just the count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
