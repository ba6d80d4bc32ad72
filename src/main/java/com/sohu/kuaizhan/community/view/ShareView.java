/*
 * Drives a bottom share bar: it slides the bar in and out and, when one of its icons is tapped,
 * builds a web-page share for WeChat (chat or timeline), Weibo or QQ. shareViewToggle stores the
 * item to share and flips between showView and hideView. onClick reads that stored item: a Topic
 * yields a link to its topic page with its text, while anything else, including null, yields the
 * app download link. Every click, cancel included, ends in hideView, whose animation listener sets
 * the bar and its buttons to GONE once the slide finishes.
 */
package com.sohu.kuaizhan.community.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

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
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.util.WXUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

/**
 * 处理分享栏动画
 */
public class ShareView implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Tracks the intended state, not what is on screen: it flips as soon as an animation starts,
     * before that animation ends.
     */
    boolean isShareBarShow = false;
    Animation shareBarAnimation;
    Context context;
    View shareMenu;
    /**
     * Set by shareViewToggle and read by onClick; it is null until the first toggle, which sends
     * clicks to the app-download branch.
     */
    Object shareContent;
    String homeUrl = Constants.HOME_URL;
    String topicText = "来自" + Constants.APP_NAME + "的分享！";
    String appText = Constants.APP_NAME + "APP下载！";
    ImageView ivSharePengyouquan;
    ImageView ivShareWeixin;
    ImageView ivShareWeibo;
    ImageView ivShareQQ;
    Button btCancel;

    /**
     * Side length in pixels of the square thumbnail made from the app icon for Weibo and WeChat
     * shares.
     */
    private static final int THUMB_SIZE = 150;

    public ShareView(Context context, View shareMenu) {
        this.context = context;
        this.shareMenu = shareMenu;
        initShareMenu();
    }

    /**
     * Needs all five ids present in shareMenu, since each result is dereferenced at once; all five
     * views route their clicks to onClick.
     */
    private void initShareMenu() {
        ivSharePengyouquan = (ImageView) shareMenu.findViewById(R.id.iv_share_pengyouquan);
        ivShareWeixin = (ImageView) shareMenu.findViewById(R.id.iv_share_weixin);
        ivShareWeibo = (ImageView) shareMenu.findViewById(R.id.iv_share_weibo);
        ivShareQQ = (ImageView) shareMenu.findViewById(R.id.iv_share_qq);
        btCancel = (Button) shareMenu.findViewById(R.id.bt_share_cancel);

        ivSharePengyouquan.setOnClickListener(this);
        ivShareWeixin.setOnClickListener(this);
        ivShareWeibo.setOnClickListener(this);
        ivShareQQ.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    /**
     * The content is stored on every toggle, including one that hides, so the last toggle decides
     * what a later click shares.
     */
    public void shareViewToggle(Object shareContent) {
        this.shareContent = shareContent;
        if (isShareBarShow) {
            hideView();
        } else {
            showView();
        }
    }

    public void showView() {
        // Visibility is restored before the animation starts because the end callback of hideView
        // left these views GONE.
        setMenuVisible(View.VISIBLE);
        shareBarAnimation = AnimationUtils.loadAnimation(context, R.anim.in_form_bottom);
        shareBarAnimation.setFillAfter(true);
        shareMenu.startAnimation(shareBarAnimation);
        isShareBarShow = true;
    }

    public void hideView() {
        shareBarAnimation = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
        shareBarAnimation.setFillAfter(true);
        // Only the hide animation gets this listener, so onAnimationEnd runs after sliding out and
        // never after showView.
        shareBarAnimation.setAnimationListener(this);
        shareMenu.startAnimation(shareBarAnimation);
        isShareBarShow = false;
    }

    private void setMenuVisible(int visibility) {
        ivSharePengyouquan.setVisibility(visibility);
        ivShareWeixin.setVisibility(visibility);
        ivShareWeibo.setVisibility(visibility);
        ivShareQQ.setVisibility(visibility);
        btCancel.setVisibility(visibility);
        // The container is included so that GONE also frees its layout space.
        shareMenu.setVisibility(visibility);
    }

    public boolean isShow() {
        return isShareBarShow;
    }

    @Override
    public void onClick(View v) {
        // Example: a Topic with id 42 shares homeUrl + "/topic/42", with the topic content as the
        // description.
        if (shareContent instanceof Topic) {
            Topic shareTopic = (Topic) shareContent;
            String url = homeUrl+"/topic/" + shareTopic.id;
            switch (v.getId()) {
                case R.id.iv_share_pengyouquan:
                    setWXContent(topicText, url, shareTopic.content,R.id.iv_share_pengyouquan);
                    break;
                case R.id.iv_share_weixin:
                    setWXContent(topicText, url, shareTopic.content,R.id.iv_share_weixin);
                    break;
                case R.id.iv_share_weibo:
                    shareToWeibo(topicText, url, shareTopic.content);
                    break;
                case R.id.iv_share_qq:
                    // QQ gets the first attachment's URL as its picture; with no attachments,
                    // setQQContent falls back to a QR image.
                    String imageUrl = null;
                    if (shareTopic.attachments!=null&&shareTopic.attachments.size()>0) {
                        imageUrl = shareTopic.attachments.get(0).url;
                    }
                    setQQContent(topicText, url, shareTopic.content, imageUrl);
                    break;
                // The cancel button lands here and does nothing except the hideView below.
                default:
                    break;
            }
        } else {
            // Non-Topic content shares a download link built from the default site id, with the
            // app name as its text.
            String url = "http://app.share-host.example/download/" + Constants.DEFAULT_SITE_ID;
            String content = Constants.APP_NAME;
            switch (v.getId()) {
                case R.id.iv_share_pengyouquan:
                    setWXContent(appText, url, content,R.id.iv_share_pengyouquan);
                    break;
                case R.id.iv_share_weixin:
                    setWXContent(appText, url, content,R.id.iv_share_weixin);
                    break;
                case R.id.iv_share_weibo:
                    shareToWeibo(appText, url, content);
                    break;
                case R.id.iv_share_qq:
                    setQQContent(appText, url, content,null);
                    break;
            }
        }
        // Runs for every button, also after a share that did not go out, such as when the client
        // app is missing.
        hideView();
    }

    public void shareToWeibo(String title, String url, String content) {
        // Without the Weibo client only a toast is shown and nothing is sent.
        if (!MainActivity.mWeiboShareAPI.isWeiboAppInstalled()) {
            ToastUtils.showMessage(context, "您未安装微博客户端");
        } else {
            MainActivity.mWeiboShareAPI.registerApp();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            weiboMessage.mediaObject = getWebpageObj(title, url, content);

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

            // The current time in milliseconds serves as the transaction id of the request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            MainActivity.mWeiboShareAPI.sendRequest(request);
        }
    }

    /**
     * Builds the Weibo link card from the title, description and target URL, plus a THUMB_SIZE
     * square thumbnail decoded from the app icon and a fresh GUID as identify.
     */
    private WebpageObject getWebpageObj(String title, String url, String content) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        DebugLog.d("image1 size"+icon.getByteCount());
        Bitmap thumbBmp = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, false);
        DebugLog.d("image2 size"+thumbBmp.getByteCount());
        mediaObject.setThumbImage(thumbBmp);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "产品经理是sb";
        return mediaObject;
    }

    /**
     * Packs the share into string entries of a Bundle and passes it to the application's Tencent
     * instance.
     */
    public void setQQContent(String title, String url, String content, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("targetUrl", url);
        params.putString("title", title);
        DebugLog.d("imageurl"+imageUrl);
        if (imageUrl!=null) {
            params.putString("imageUrl",imageUrl);
        } else {
            // The timestamp query makes each fallback image URL distinct.
            params.putString("imageUrl", "http://app.share-host.example/qrcode/" + Constants.DEFAULT_SITE_ID + "?t=" + System.currentTimeMillis());
        }
        params.putString("summary", content);
        params.putString("appName", Constants.APP_NAME);
        params.putString("site", "YOUR_QQ_APP_ID");
        Tencent tencent = CommunityApplication.getTencent();
        // A null Tencent skips the share without notice; otherwise context must be an Activity, or
        // the cast fails.
        if (tencent != null) {
            tencent.shareToQQ((Activity) context, params, new BaseUiListener());
        }
    }

    /**
     * shareTo is a view id: the timeline icon's id picks the timeline scene, and any other value
     * picks a one-to-one chat.
     */
    public void setWXContent(String title, String url, String content, int shareTo) {
        if (!CommunityApplication.iwxapi.isWXAppInstalled()) {
            ToastUtils.showMessage(context, "您未安装微信");
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            webpage.webpageUrl = url;

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            DebugLog.d("image1 size"+icon.getByteCount());
            Bitmap thumbBmp = Bitmap.createScaledBitmap(icon, THUMB_SIZE, THUMB_SIZE, false);
            DebugLog.d("image2 size"+thumbBmp.getByteCount());
            msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
            DebugLog.d("thumb "+msg.thumbData.length);
            // desc is how many pixels are taken off each side; each pass adds 50, so the sizes
            // tried are 150, then 100, then 50.
            int desc = 0;
            // shrink the thumbnail until it fits under 32 KB
            while (msg.thumbData.length>=32*1024) {
                desc+=50;
                thumbBmp = Bitmap.createScaledBitmap(icon, THUMB_SIZE-desc, THUMB_SIZE-desc, false);
                DebugLog.d("image2 size"+thumbBmp.getByteCount());
                msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
                DebugLog.d("thumb "+msg.thumbData.length);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;

            if(shareTo==R.id.iv_share_pengyouquan)
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            else
                req.scene = SendMessageToWX.Req.WXSceneSession;
            // The result of sendReq is only logged; a false return is not reported to the user.
            boolean flag = CommunityApplication.iwxapi.sendReq(req);
            DebugLog.d("+======" + flag);
        }
    }

    /**
     * Appends the current millisecond count to the type, giving "webpage" followed by the time; a
     * null type gives the bare number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Completes the hide by setting the bar and its buttons to GONE after the slide-out
        // finishes.
        setMenuVisible(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
