/*
 * Holds one ProgressDialog with a fixed loading message that a screen shows and hides as its work
 * starts and ends. show and dismiss both check isShowing first, so repeating either call changes
 * nothing.
 */
package com.sohu.kuaizhan.community.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载提示框
 */
public class LoadingDialog {

    private Dialog dialog;

    public LoadingDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        dialog = progressDialog;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 未显示时调用也安全
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }
}
