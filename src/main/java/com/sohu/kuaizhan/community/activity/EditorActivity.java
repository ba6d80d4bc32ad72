/*
 * Chooses which editing fragment fills the editor container, based on the intent. A "pic_show"
 * extra opens the picture-show publisher and passes that topic as an argument. Otherwise the
 * forum's openness, its join mode and whether it has a current user decide between the ordinary
 * publish fragment and an apply fragment that receives the forum. The forum and the picture show
 * are also kept in static fields, so they stay readable after onCreate. Each launch overwrites
 * forum, while mPicShow keeps its last value when a launch has no picture show.
 */
package com.sohu.kuaizhan.community.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.fragment.ApplyFragment_;
import com.sohu.kuaizhan.community.fragment.PublishFragment_;
import com.sohu.kuaizhan.community.fragment.PublishPicShowFragment_;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.ForumJoining;
import com.sohu.kuaizhan.community.model.ForumOpenness;
import com.sohu.kuaizhan.community.model.Topic;

import org.androidannotations.annotations.EActivity;
import org.parceler.Parcels;

@EActivity(R.layout.activity_editor)
public class EditorActivity extends BaseActivity {
    public static Forum forum; //静态变量，用于保存传过来的版面
    public static Topic mPicShow; //静态变量，用于保存一个图片秀
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The forum is read on every launch, the picture-show path included, so the static field
        // always matches the latest intent.
        forum = Parcels.unwrap(getIntent().getParcelableExtra("forum"));
        fragmentManager = getSupportFragmentManager();
        if (getIntent().getParcelableExtra("pic_show") != null) {
            DebugLog.d("PicShow");
            mPicShow = Parcels.unwrap(getIntent().getParcelableExtra("pic_show"));
            PublishPicShowFragment_ fragment = new PublishPicShowFragment_();
            Bundle bundle = new Bundle();
            bundle.putParcelable("pic_show", Parcels.wrap(mPicShow));
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.ll_activity_editor, fragment)
                    .commit();
        } else {
            // && binds tighter than ||, so posting is allowed in three cases: a public forum with
            // casual joining; a public forum with invite or application joining and a set
            // currentUser; or a private forum with a set currentUser. For example, a public forum
            // with application joining and a null currentUser fails all three and goes to the
            // apply fragment.
            if (ForumOpenness.PUBLIC == forum.openness
                    && ForumJoining.CASUAL == forum.howtoJoin
                    || (ForumOpenness.PUBLIC == forum.openness
                    && (ForumJoining.INVITE == forum.howtoJoin || ForumJoining.APPLICATE == forum.howtoJoin)
                    && forum.currentUser != null)
                    || (ForumOpenness.PRIVATE == forum.openness && forum.currentUser != null)) {
                fragmentManager.beginTransaction()
                        .replace(R.id.ll_activity_editor, new PublishFragment_())
                        .commit();
            } else {
                // Every other combination ends up here. The forum is wrapped into the arguments so
                // the apply fragment knows which forum it is applying to.
                ApplyFragment_ applyFragment_ = new ApplyFragment_();
                Bundle bundle = new Bundle();
                bundle.putParcelable("forum", Parcels.wrap(forum));
                applyFragment_.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.ll_activity_editor, applyFragment_)
                        .commit();
            }
        }
    }
}
