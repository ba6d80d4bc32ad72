/*
 * Lists the phone's photo albums with their image counts as the first step of picking images. A
 * cursor loader from LoaclImageResolver queries the images. onLoadFinished turns the cursor into
 * LocalAlbumBean entries through getLoaclAlbumList and refreshes the list view. Tapping an album
 * passes that album's image list to LocalImageActivity and closes this screen with a slide
 * animation. The album list is also kept in the instance state bundle, so it can be shown again
 * after recreation.
 */
package com.sohu.kuaizhan.community.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.LocalAlbumAdapter;
import com.sohu.kuaizhan.community.bean.LocalAlbumBean;
import com.sohu.kuaizhan.community.content.LoaclImageResolver;
import com.sohu.kuaizhan.community.util.ActionBarUtils;

import java.util.ArrayList;

/**
 * 选取图片时，出现列表显示手机相册及各自相册中图片数量界面
 *
 */
public class LocalAlbumActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
    private static final String TAG = LocalAlbumActivity.class.getSimpleName();

    /**
     * Bundle key under which the album list is saved and restored.
     */
    private static final String LOCAL_ALBUM_LIST = "local_album_list";

    /**
     * Created once in onCreate and handed to LocalAlbumAdapter. After that it is only cleared and
     * refilled, never replaced.
     */
    private ArrayList<LocalAlbumBean> mLocalAlbumList;
    private LocalAlbumAdapter mLocalAlbumAdapter;
    private ListView mLocalAlbumListView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localalbum);

        //initial ActionBar
        ActionBarUtils.initBackwardTitleActionBar(this, "手机相册");

        // A restored list lets albums show at once while the loader delivers again.
        if (savedInstanceState != null) {
            mLocalAlbumList = savedInstanceState.getParcelableArrayList(LOCAL_ALBUM_LIST);
        } else {
            mLocalAlbumList = new ArrayList<LocalAlbumBean>();
        }

        mLocalAlbumListView = (ListView) findViewById(R.id.localalbum_listview);
        mLocalAlbumAdapter = new LocalAlbumAdapter(this, mLocalAlbumList);
        mLocalAlbumListView.setAdapter(mLocalAlbumAdapter);
        mLocalAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores clicks when no album data is present.
                if (mLocalAlbumList == null || mLocalAlbumList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(LocalAlbumActivity.this, LocalImageActivity.class);
                intent.putParcelableArrayListExtra(LocalImageActivity.LOCAL_IMAGE_LIST,
                                        mLocalAlbumList.get(i).getmLocalImageList());
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // Finishing takes this screen off the back stack, so leaving the image screen does
                // not return to the album list.
                finish();
            }
        });

        // Loader id 0 with no arguments; onCreateLoader reads neither.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current albums so a recreated activity has them before the loader finishes.
        outState.putParcelableArrayList(LOCAL_ALBUM_LIST, mLocalAlbumList);
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        return LoaclImageResolver.newCursorLoader(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // Results replace the contents of the same list object the adapter holds, so the adapter
        // needs no new list, only a refresh. The cursor is read from its start, as a cursor
        // delivered again after recreation has already been read to its end.
        ((Cursor) o).moveToPosition(-1);
        mLocalAlbumList.clear();
        mLocalAlbumList.addAll(LoaclImageResolver.getLoaclAlbumList((Cursor) o));
        mLocalAlbumAdapter.notifyDataSetInvalidated();
    }

    /**
     * Nothing to release: onLoadFinished copies the cursor's data into beans and keeps no
     * reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean r;
        switch(keyCode)
        {
            // Back is handled here in full. Returning true keeps the default back handling from
            // also running.
            case KeyEvent.KEYCODE_BACK:
                r = true;
                finish();
                // Called right after finish(), so the given animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            default:
                r = super.onKeyDown(keyCode, event);
                break;
        }
        return r;
    }
}
