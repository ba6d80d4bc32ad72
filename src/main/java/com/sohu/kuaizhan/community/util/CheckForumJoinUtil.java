/*
 * Classifies a forum by its openness and join mode, and runs the join flow. doJoinAlert shows a
 * custom dialog. Its confirm button sends forums that are not casual-join to the editor screen to
 * write an application, and joins casual forums directly over the network. On success the Forum
 * object passed in is given a member CurrentUser, so callers holding that object then see isJoined
 * return true.
 */
package com.sohu.kuaizhan.community.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.EditorActivity_;
import com.sohu.kuaizhan.community.model.CurrentUser;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.ForumJoining;
import com.sohu.kuaizhan.community.model.ForumOpenness;
import com.sohu.kuaizhan.community.network.ForumNetwork;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 判断是不是Vip贴
 *
 * 公开贴 & 申请制或邀请制
 *
 */
public class CheckForumJoinUtil {

    /**
     * 帖子是不是Vip贴
     */
    public static boolean isVip(Forum forum) {
       // True only for public forums joined by invitation or application; a public casual forum
       // counts as isPublic instead, and a forum that is not public is neither.
       return forum.openness == ForumOpenness.PUBLIC
               && (ForumJoining.INVITE == forum.howtoJoin
               || ForumJoining.APPLICATE == forum.howtoJoin);
    }

    /**
     * 是不是加入此帖子
     */
    public static boolean isJoined(Forum forum) {
        // Membership is judged only by whether currentUser is present, not by its isMember flag.
        return forum.currentUser != null;
    }

    /**
     * 是不是公共组
     */
    public static boolean isPublic(Forum forum) {
        return ForumOpenness.PUBLIC == forum.openness && forum.howtoJoin == ForumJoining.CASUAL;
    }

    /**
     * 提示加入帖子
     */
    public static void doJoinAlert(Forum forum, Context context) {

        // 自定义dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_join, null);
        TextView btn_ok = (TextView) view.findViewById(R.id.dialog_join_ok);
        btn_ok.setText("立即加入");
        // show() runs before the click listeners are attached, and both listeners capture the
        // shown dialog so either button can close it.
        final AlertDialog dialog = builder.setView(view).show();
        view.findViewById(R.id.dialog_join_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_join_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any join mode other than CASUAL, invitation included, takes the application
                // path.
                if (forum.howtoJoin != ForumJoining.CASUAL) {
                    // 申请加入
                    toApply(dialog, forum, context);
                } else {
                    // 直接加入
                     joinPublicForum(forum, context);
                }
                // Closes the dialog at once; a direct join finishes later in its network callback.
                dialog.dismiss();
            }
        });
    }

    /**
     * 申请加入帖子
     */
    public static void toApply(AlertDialog dialog, Forum forum, Context context) {
        Intent toEditorActivity = new Intent(context, EditorActivity_.class);
        // The forum is passed to the editor wrapped by Parceler under the key "forum".
        toEditorActivity.putExtra("forum", Parcels.wrap(forum));
        context.startActivity(toEditorActivity);
        dialog.dismiss();
    }

    /**
     * 直接加入公开贴子
     */
    public static void joinPublicForum(Forum forum, Context context) {
        ForumNetwork.getInstance().joinForum(forum.id, new Callback<Object>() {
               @Override
               public void success(Object o, Response response) {
                   // Changes the caller's Forum in place; no other state is updated here.
                   forum.currentUser = new CurrentUser();
                   forum.currentUser.isMember = true;
                   ToastUtils.showMessage(context, "加入成功");
               }

               @Override
               public void failure(RetrofitError error) {
                   // Failures are passed to ErrorUtils, and the forum stays marked as not joined.
                   ErrorUtils.Failure(context, error);
               }
           });
    }
}
