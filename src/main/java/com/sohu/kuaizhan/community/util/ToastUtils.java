/*
 * Shows a short toast whose default view is replaced by the inflated toast layout, with the
 * message placed in its text view. A null context falls back to the application-wide context from
 * CommunityApplication.
 */
package com.sohu.kuaizhan.community.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.R;

public class ToastUtils {
    public static void showMessage(Context context, String message){
        if(context == null){
            context = CommunityApplication.context;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View vToast = inflater.inflate(R.layout.toast,null);
        TextView tvToast = (TextView)vToast.findViewById(R.id.tv_toast);
        tvToast.setText(message);
        toast.setView(vToast);
        toast.show();
    }
}
