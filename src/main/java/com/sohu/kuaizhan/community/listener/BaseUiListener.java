/*
 * Reacts to the outcome of a QQ share by logging it and showing a short toast for success, failure
 * or cancel.
 */
package com.sohu.kuaizhan.community.listener;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享的回调
 */
public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        DebugLog.d("BaseUiListener:onComplete " + response);
        ToastUtils.showMessage(null, "分享成功");
    }

    @Override
    public void onError(UiError e) {
        // Logs the code, message and detail from the UiError, so e must not be null here.
        DebugLog.e("BaseUiListener:onError " + e.errorCode + " " + e.errorMessage + " " + e.errorDetail);
        ToastUtils.showMessage(null, "分享失败");
    }

    @Override
    public void onCancel() {
        DebugLog.d("BaseUiListener:onCancel");
        ToastUtils.showMessage(null, "分享取消");
    }
}
