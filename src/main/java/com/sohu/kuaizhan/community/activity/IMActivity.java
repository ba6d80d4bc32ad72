/*
 * Runs a one-to-one chat screen. On creation it opens the IM session if needed, reads the peer
 * from the intent, caches and watches that peer, and loads stored messages into the list adapter.
 * Every outgoing text, sticker or image message follows one order: build it with createMessage,
 * save it locally, take the stored key as its id, show it with updateMessage, then hand it to
 * IMService to send. Send results and incoming messages come back as EventBus onEvent calls, which
 * arrive only between onResume and onPause and update rows through the adapter. The emotion
 * switcher notifies update(), which swaps the emoji panel and the soft keyboard. Picked or
 * captured images are compressed on a background thread unless they are GIFs.
 */
package com.sohu.kuaizhan.community.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.adapter.ChatListAdapter;
import com.sohu.kuaizhan.community.entity.IMMessage;
import com.sohu.kuaizhan.community.entity.UserLocal;
import com.sohu.kuaizhan.community.event.ChatListTouchedEvent;
import com.sohu.kuaizhan.community.event.CheckMessageNewEvent;
import com.sohu.kuaizhan.community.event.EmojiEvent;
import com.sohu.kuaizhan.community.event.MessageEvent;
import com.sohu.kuaizhan.community.event.MessageStatusEvent;
import com.sohu.kuaizhan.community.event.SessionEvent;
import com.sohu.kuaizhan.community.fragment.EmotionsKeyboardFragment;
import com.sohu.kuaizhan.community.listener.ActionBarTouchListener;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;
import com.sohu.kuaizhan.community.service.IMService;
import com.sohu.kuaizhan.community.service.UserService;
import com.sohu.kuaizhan.community.util.FileUtil;
import com.sohu.kuaizhan.community.util.WindowSizeUtil;
import com.sohu.kuaizhan.community.view.EmotionSwitcher;
import com.sohu.kuaizhan.community.view.RootLinearLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

/**
 * Chat screen with one peer. Input switches between the soft keyboard and an emoji panel, driven
 * by mSwitcher status: STATUS_EK_SHOW shows the panel, STATUS_SK_SHOW shows the keyboard, any
 * other value (STATUS_HIDE_BOTH is used here) hides both.
 */
@EActivity(R.layout.activity_im)
public class IMActivity extends BaseActivity implements TextWatcher, RootLinearLayout.SizeNotifierRelativeLayoutDelegate, Observer {
    /**
     * True only between onResume and onPause; while it is true, updateMessageList also marks the
     * peer's unread messages as read. Being static, its value is shared by every instance of this
     * screen.
     */
    public static boolean mIsActive = false;
    private static final String LIST_STATE = "listState";
    /**
     * List scroll state captured in onSaveInstanceState; onResume applies it once after reloading
     * the list and then clears it.
     */
    private Parcelable mListState = null;
    /**
     * Count for the first load in onCreate. Later reloads ask for as many messages as the adapter
     * already holds, so three loaded rows are reloaded as three.
     */
    public static final int MESSAGE_LIMITS = 3;
    /**
     * This screen's peer. Each chat screen keeps its own, so a second chat opened on top does not
     * change the peer of the one behind it.
     */
    public User mChatUser;          // 聊天对象信息
    @ViewById(R.id.et_input_area)
    EditText messageInput;
    @ViewById(R.id.bt_send)
    View mSend;
    @ViewById(R.id.emoji_keyboard)
    FrameLayout mKeyboardHolder;               // 表情输入键盘容器
    @ViewById(R.id.root_view)
    RootLinearLayout mRootView;
    /**
     * Height given to the emoji panel container, so the panel fills the space the soft keyboard
     * takes. It starts from the stored value and is replaced whenever onSizeChanged reports a
     * positive keyboard height.
     */
    private int mKeyboardHeight;
    @ViewById(R.id.iv_input_emotion)
    EmotionSwitcher mSwitcher;
    @ViewById(R.id.list_container)
    LinearLayout mListContainer;
    @ViewById(R.id.bottom_layout)
    View mBottomContainer;
    @ViewById(R.id.chatList)
    ListView mChatList;
    @ViewById(R.id.iv_input_image)
    View mImageChooser;
    /**
     * Created in onCreate and put into the emoji_keyboard container on each onStart.
     */
    EmotionsKeyboardFragment mEmotionPanel;
    private InputMethodManager mImm;
    /**
     * Set true by the first positive keyboard height report; no code in this class sets it back to
     * false.
     */
    private boolean mIsSkVisible = false;

    private EventBus mEventBus;
    private ChatListAdapter mChatListAdapter;

    /**
     * Request codes that route activity results to onPicFromCamResult and onPicFromFileResult.
     */
    public static final int PICK_FROM_CAMERA = 6;
    public static final int PICK_FROM_FILE = 7;
    /**
     * Kept across recreation by AndroidAnnotations, so the camera result can still find the file
     * it asked the camera to write.
     */
    @InstanceState
    String mImagePath;
    private Uri mCameraUri;
    ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*
        * actionBar初始化
        */
        mActionBar = getActionBar();
        if (!IMNetwork.isSessionOpened()) {
            IMNetwork.openSession();
        }
        // The peer arrives as a Parceler-wrapped User under the "user" extra; the cache, the peer
        // watch and the action bar title all read it.
        mChatUser = Parcels.unwrap(getIntent().getParcelableExtra("user"));
        UserService.getSingleton().saveUser(new UserLocal(mChatUser));  // 保存进缓存
        List<String> peerIds = new ArrayList<>();
        peerIds.add(mChatUser.getUserId());
        // Only this chat's peer id is watched.
        IMNetwork.watchPeerIds(peerIds);
        mEventBus = EventBus.getDefault();

        // The peer, session and bus are set up before super.onCreate, so they exist by the time
        // the views are bound and listenerSet reads mChatUser.
        super.onCreate(savedInstanceState);

        mChatListAdapter = new ChatListAdapter(this, AccountNetwork.getAccount(), mChatUser);
        // A new adapter holds no rows, so the offset is 0 and up to three messages are fetched for
        // this account and peer.
        List<IMMessage> messages = IMService.getSingleton().getMessages(AccountNetwork.getAccount().id, mChatUser.getUserId(), mChatListAdapter.getCount(), MESSAGE_LIMITS);
        mChatListAdapter.addMessages(messages);
        // The screen opens with the soft keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mEmotionPanel = new EmotionsKeyboardFragment();
        // The stored height sizes the panel before the keyboard has been measured on this screen.
        mKeyboardHeight = WindowSizeUtil.getKeyboardHeight(this);
    }

    /**
     * Switcher状态改变时显示/隐藏表情/软键盘
     */
    @Override
    public void update(Observable observable, Object data) {
        if (mSwitcher.getStatus() == EmotionSwitcher.STATUS_EK_SHOW) {
            ViewGroup.LayoutParams params = mKeyboardHolder.getLayoutParams();
            // The panel takes the last known keyboard height before it is made visible.
            params.height = mKeyboardHeight;
            // Keyboard to panel, with the keyboard measured as shown: the list is pinned to its
            // current height, the panel shown and the keyboard hidden, and 200 ms later the list
            // is freed to fill the remaining space again.
            if (mSwitcher.getPreStatus() == EmotionSwitcher.STATUS_SK_SHOW && mIsSkVisible) {//按紧凑型处理:收起软键盘
                lockListPosition();
                showEmotionKeyboard();
                hideSoftKeyboard();
                messageInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockListPosition();
                    }
                }, 200);
            } else {//直接展开emoji
                // Coming from the collapsed state there is nothing to swap, so the list is freed
                // and the panel shown at once.
                unlockListPosition();
                showEmotionKeyboard();
            }
        } else if (mSwitcher.getStatus() == EmotionSwitcher.STATUS_SK_SHOW) {
            // Panel to keyboard uses the same pin, swap and free-after-200-ms order as the other
            // direction.
            if (mSwitcher.getPreStatus() == EmotionSwitcher.STATUS_EK_SHOW) {//按紧凑型处理:收起emoji
                lockListPosition();
                hideEmotionKeyboard();
                showSoftKeyboard();
                messageInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockListPosition();
                    }
                }, 200);
            } else {//直接展开软键盘
                unlockListPosition();
                showSoftKeyboard();
            }
        } else {
            // Any other status, such as STATUS_HIDE_BOTH, collapses both inputs and frees the
            // list.
            unlockListPosition();
            hideSoftKeyboard();
            hideEmotionKeyboard();
        }
    }

    /**
     *  隐藏表情输入键盘
     */
    private void hideEmotionKeyboard() {
        mKeyboardHolder.setVisibility(View.GONE);
        // Going back to adjust-resize makes the window shrink for the soft keyboard the next time
        // it opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 显示表情输入键盘
     */
    private void showEmotionKeyboard() {
        // Guards the case where the views are not bound yet. With the panel shown, the window is
        // asked to keep the soft keyboard hidden.
        if (mKeyboardHolder != null) {
            mKeyboardHolder.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     *  表情button点击事件
     */
    @Click(R.id.iv_input_emotion)
    void emotionClicked() {
        // Toggles between panel and keyboard. From the collapsed state it opens the panel.
        if (mSwitcher.getStatus() == EmotionSwitcher.STATUS_EK_SHOW) {
            mSwitcher.setStatus(EmotionSwitcher.STATUS_SK_SHOW);
        } else if (mSwitcher.getStatus() == EmotionSwitcher.STATUS_SK_SHOW) {
            mSwitcher.setStatus(EmotionSwitcher.STATUS_EK_SHOW);
        } else {
            mSwitcher.setStatus(EmotionSwitcher.STATUS_EK_SHOW);
        }
    }

    /**
     * 软键盘显示/隐藏的接口
     */
    private void hideSoftKeyboard() {
        // Hides any soft input shown for the window that holds the input field.
        mImm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }
    private void showSoftKeyboard() {
        // The input takes focus first, because the input method only shows for the focused view.
        messageInput.requestFocus();
        mImm.showSoftInput(messageInput, 0);
    }

    /**
     * Fixes the list container to the bottom bar's top offset with no weight, so the list keeps
     * its pixel height while the keyboard and the panel trade places.
     */
    private void lockListPosition() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListContainer.getLayoutParams();
        Rect rect = new Rect();
        mRootView.getWindowVisibleDisplayFrame(rect);
        params.height = mBottomContainer.getTop();
        params.weight = 0.f;
    }

    /**
     * Restores weight 1 and MATCH_PARENT, so the list again takes whatever height the bottom bar
     * leaves.
     */
    private void unlockListPosition() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListContainer.getLayoutParams();
        params.weight = 1.f;
        ((LinearLayout.LayoutParams) mListContainer.getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;

    }

    @Override
    public void onDestroy() {
        // This is the same default bus that onResume registers with.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSizeChanged(int keyboardHeight) {
        // Called by the root layout's delegate. A positive height means the keyboard is shown, so
        // it is stored in the field and saved through WindowSizeUtil for later screens. Zero or a
        // negative height is ignored.
        if (keyboardHeight > 0) {
            mKeyboardHeight = keyboardHeight;
            WindowSizeUtil.saveKeyboardHeight(this, keyboardHeight);
            mIsSkVisible = true;
        }
    }

    @AfterViews
    void listenerSet() {
        // actionBar初始化
        initActionBar();

        // 监听EditText
        messageInput.addTextChangedListener(this);

        // 监听发送按钮初始状态
        mSend.setEnabled(false);
        // The focus flag is ignored, so both gaining and losing focus request the keyboard status.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mSwitcher.setStatus(EmotionSwitcher.STATUS_SK_SHOW);
            }
        });
    }

    @Click(R.id.et_input_area)
    void showSKeyboard() {
        // Also covers a tap when the field already has focus, where the focus listener does not
        // fire.
        mSwitcher.setStatus(EmotionSwitcher.STATUS_SK_SHOW);
    }

    public void initActionBar() {
        // Replaces the standard home and title with a custom view that shows the peer's nick. A
        // tap on that view closes the screen.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        View actionbarLeft = getLayoutInflater().inflate(R.layout.actionbar_backward_title, null);
        TextView actionbarTitle = (TextView) actionbarLeft.findViewById(R.id.tv_forum_activity_actionbar_title);
        actionbarTitle.setOnTouchListener(new ActionBarTouchListener(this, R.color.white, R.color.white_half));
        actionbarTitle.setText(mChatUser.nick);
        mActionBar.setCustomView(actionbarLeft);
        mActionBar.getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 选取本地图片
     */
    @Click(R.id.iv_input_image)
    public void chooseImage(View view) {
        // Item 0 of the dialog opens the camera. Any other item opens the gallery picker.
        Resources res = getResources();
        final String[] items = res.getStringArray(R.array.image_choose_dialog_items);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(res.getString(R.string.image_choose_dialog_title));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    openCamera();
                } else {
                    chooseFromGallery();
                }
            }
        }).show();
    }

    /**
     *  发送文本消息
     */
    @Click(R.id.bt_send)
    void send() {
        // The text is read before the field is cleared. The send button is enabled only while the
        // field holds text, so this normally sends non-empty content.
        String contString = messageInput.getText().toString();
        IMMessage msg = createMessage(contString, IMMessage.MSG_TYPE_TXT, AccountNetwork.getAccount(), mChatUser);
        messageInput.setText("");
        // 本地保存
        IMService.getSingleton().saveMessage(msg);
        // The row shown in the list carries the stored key as its id, taken right after the local
        // save.
        msg.setId(IMService.getSingleton().getMessageKey(msg));
        updateMessage(msg);

        // 实际发送
        IMService.getSingleton().sendMessage(msg);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The adapter is also the list's scroll listener. The panel fragment replaces whatever is
        // in its container, the root layout starts reporting keyboard sizes here, and this screen
        // is registered as an observer of the switcher.
        mChatList.setAdapter(mChatListAdapter);
        mChatList.setOnScrollListener(mChatListAdapter);
        mChatListAdapter.notifyDataSetChanged();
        getSupportFragmentManager().beginTransaction().replace(R.id.emoji_keyboard, mEmotionPanel).commit();
        mRootView.setSizeNotifierRelativeLayoutDelegate(this);
        mSwitcher.register(this);
    }

    private void openCamera() {
        // The photo file is named by the current time in milliseconds inside the SD cache
        // directory. A missing parent directory is created, and an existing file with that name is
        // deleted.
        mImagePath = FileUtil.getSdcardCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(mImagePath);
        if (!file.exists()) {
            File filePath = file.getParentFile();
            filePath.mkdirs();
        } else if (file.exists()) {
            file.delete();
        }
        // Passing the file URI as EXTRA_OUTPUT makes the camera write the full image to mImagePath
        // instead of returning a thumbnail.
        mCameraUri = Uri.fromFile(file);  // MediaStore的EXTRA_OUTPUT为google定义
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        startActivityForResult(intent, IMActivity.PICK_FROM_CAMERA);
    }

    private void chooseFromGallery() {
        // Any app that returns image content can answer, offered through a chooser with no title.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, IMActivity.PICK_FROM_FILE);
    }

    /**
     * Image from camera.
     *
     * @param resultCode the result code
     * @param result  the data
     */
    @OnActivityResult(PICK_FROM_CAMERA)
    protected void onPicFromCamResult(int resultCode, Intent result) {
        // On RESULT_OK the photo is first added to the media store. Non-GIF images are compressed
        // in the background to a time-named file in the account's compress directory, and GIFs are
        // sent as they are. Other result codes do nothing.
        if (resultCode == RESULT_OK) {
            addImageGallery(new File(mImagePath));
            File compressFile = new File(FileUtil.getCompressDir(AccountNetwork.getAccount().getUserId()) + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            if (!FileUtil.isGif(mImagePath)) {
                compressFile(mImagePath, compressFile.getPath());
            } else {
                sendImage(mImagePath);
            }
        }
    }

    /**
     * Image from file.
     *
     * @param resultCode the result code
     * @param result  the data
     */
    @OnActivityResult(PICK_FROM_FILE)
    protected void onPicFromFileResult(final int resultCode, final Intent result) {
        if (resultCode == RESULT_OK) {
            String selectPath;
            //select from gallery
            if (TextUtils.indexOf(result.getData().toString(), "com.android.providers.media.documents") != -1) {
                selectPath = getAbsolutePath4_4(result.getData());
            } else {
                selectPath = getAbsolutePath(result.getData());
            }
            if (selectPath == null) {
                selectPath = result.getData().getPath();
            }

            File compressFile = new File(FileUtil.getCompressDir(AccountNetwork.getAccount().getUserId()) + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            // Same split as for camera photos: GIFs are sent unchanged and other images go through
            // compressFile.
            if (!FileUtil.isGif(selectPath)) {
                compressFile(selectPath, compressFile.getPath());
            } else {
                sendImage(selectPath);
            }
        }
    }

    /**
     * @param contentUri eg:content://com.android.providers.media.documents/document/image%3A2356
     * @return image file path
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getAbsolutePath4_4(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // A document id has the form type:number; the part after the colon is the row's _ID in the
        // external images table, so "image:2356" gives "2356".
        String id = DocumentsContract.getDocumentId(contentUri).split(":")[1]; // 解析出数字格式的id
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, sel, new String[]{id}, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The DATA column of the first matching row holds the file path. With no row the
            // result is null, and the caller falls back to the URI path.
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Add the picture to the gallery.
     *
     * @param file the file to be added to the gallery
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        // Registers the file path as a JPEG row in the external images table, so the photo appears
        // in the gallery.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private String getAbsolutePath(Uri fileUri) {
        Cursor cursor = null;
        String filePath;
        String[] proj = {MediaStore.Images.Media.DATA};
        try {
            // select from gallery use String
            cursor = getContentResolver().query(fileUri, proj, null,null, null);
            // Returns null when the resolver gives no cursor, no DATA column or no row, and the
            // caller then falls back to the URI path.
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A DATA column that is missing comes back as index -1, and then no path is read.
            filePath = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     *
     * @param imagePath  图片路径
     */
    @UiThread
    void sendImage(String imagePath) {
        // send image message
        IMMessage msg = createMessage(null, IMMessage.MSG_TYPE_IMAGE, AccountNetwork.getAccount(), mChatUser);
        // AndroidAnnotations runs this on the main thread, so calls from the background
        // compressFile post here. An image message has no content, only a local path, and is
        // passed to sendFile rather than sendMessage.
        msg.setLocalPath(imagePath);
        // 本地保存
        IMService.getSingleton().saveMessage(msg);
        msg.setId(IMService.getSingleton().getMessageKey(msg));
        updateMessage(msg);

        // 实际发送
        IMService.getSingleton().sendFile(msg);
    }

    void sendGif(String gifPath) {
        // send image message
        IMMessage msg = createMessage(null, IMMessage.MSG_TYPE_IMAGE, AccountNetwork.getAccount(), mChatUser);
        // Built and saved like sendImage, but handed to sendMessage instead of sendFile.
        msg.setLocalPath(gifPath);
        // 本地保存
        IMService.getSingleton().saveMessage(msg);
        msg.setId(IMService.getSingleton().getMessageKey(msg));
        updateMessage(msg);

        // 实际发送
        IMService.getSingleton().sendMessage(msg);
    }

    /**
     *
     * @param oriPath  原图路径
     * @param dstPath  压缩后生成的图片路径
     */
    @Background
    void compressFile(String oriPath, String dstPath) {
        // Runs on a background thread. A compressed copy is always written, and then the
        // original's size decides what is sent. 80,000 bytes gives 78 KB, below 100, so the
        // original is sent; 300,000 bytes gives 292 KB, so the compressed copy is sent. If the
        // original no longer exists, nothing is sent.
        FileUtil.compressFile(oriPath, dstPath);
        File file = new File(oriPath);
        if (file.exists()) {
            if (file.length() / 1024 < 100) {
                sendImage(oriPath);
            } else {
                sendImage(dstPath);
            }
        }
    }


    // onresume与onpause
    @Override
    public void onResume() {
        super.onResume();
        // Events are delivered only while the screen is in the foreground. With EventBus, a higher
        // priority such as 10 receives an event before lower-priority subscribers.
        mEventBus.register(this, 10);   // 优先级
        // Set before the reload below, so resuming also marks the peer's messages as read.
        mIsActive = true;
        // 重新获取消息列表并移至相应位置
        if (mListState != null) {
            updateMessageList();
            // The saved scroll state is applied after the rows are reloaded, so it applies to the
            // same number of rows.
            mChatList.onRestoreInstanceState(mListState);
            mListState = null;
        } else {
            updateMessageList();
        }
    }

    @Override
    public void onPause() {
        // Unregistering here stops list updates while the screen is in the background; onResume
        // reloads from storage to catch up.
        mEventBus.unregister(this);
        mIsActive = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept in the field as well as the bundle, so the next onResume can restore the scroll
        // position.
        mListState = mChatList.onSaveInstanceState();
        outState.putParcelable(LIST_STATE, mListState);
    }

    // 更新消息列表内容
    private void updateMessageList() {
        if (mIsActive) {
            // While the screen is active, the peer's unread messages are marked read and a
            // CheckMessageNewEvent is posted so other subscribers can recheck.
            IMService.getSingleton().updateUnreadMessage(AccountNetwork.getAccount().getUserId(), mChatUser.getUserId());
            mEventBus.post(new CheckMessageNewEvent());
        }
        // Reloads from offset 0 as many messages as the adapter already shows, then replaces all
        // rows. Three rows shown means three rows reloaded.
        List<IMMessage> list = IMService.getSingleton().getMessages(AccountNetwork.getAccount().getUserId(), mChatUser.getUserId(), 0, mChatListAdapter.getCount());
        mChatListAdapter.clearMessages();
        mChatListAdapter.addMessages(list);
    }

    // 更新消息信息
    public void updateMessage(IMMessage message) {
        // Every new, sent, failed or received message reaches the list through this one adapter
        // call.
        mChatListAdapter.insertOrUpdateMessage(message);
    }

    // 创建消息
    private IMMessage createMessage(String content, int msgType, User sender, User receiver) {
        // New messages start as sending and already read, since they are the user's own. Image
        // messages pass null content.
        IMMessage chatMsg = new IMMessage();
        chatMsg.setContent(content);
        chatMsg.setSenderId(sender.getUserId());
        chatMsg.setCreateTime(new Date());
        chatMsg.setSenderName(sender.getUserName());
        chatMsg.setReceiverId(receiver.getUserId());
        chatMsg.setReceiverName(receiver.getUserName());
        chatMsg.setType(msgType);
        chatMsg.setSendStatus(IMMessage.MSG_STATUS_SENDING);
        chatMsg.setReadStatus(IMMessage.MSG_STATUS_READ);
        return chatMsg;
    }

    /*
    * actionBar设置
    */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     *
     * 输入框监听方法
     * */

    public void backspace() {
        // Action 0 is a key-down for DEL, flagged as coming from the soft keyboard, so the field
        // deletes at the cursor just as a keyboard backspace would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        messageInput.dispatchKeyEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button is enabled only when the field holds at least one character.
        if (messageInput.getText().length() == 0) {
            mSend.setEnabled(false);
        } else {
            mSend.setEnabled(true);
        }
    }

    // emoji与文本消息发送
    public void onEvent(EmojiEvent event) {
        // Type 0 edits the input field. The delete code acts as backspace, the holder code does
        // nothing, and any other code is added to the end of the text, with the cursor moved to
        // the end whatever its position before.
        if (event.emojiType == 0) {
            if ("[删除]".equals(event.emojiCode)) {
                backspace();
            } else if ("[holder]".equals(event.emojiCode)) {
                return;
            } else {
                CharSequence tmpMsg = messageInput.getText();
                messageInput.setText(tmpMsg + event.emojiCode);
                messageInput.setSelection(messageInput.length());
            }
        }

        // Type 1 is sent at once as a text message whose content is the emoji code, using the same
        // save, key and send order as send(). The input field is cleared. Other types do nothing.
        if (event.emojiType == 1) {
            IMMessage  msg = createMessage(event.emojiCode, IMMessage.MSG_TYPE_TXT, AccountNetwork.getAccount(), mChatUser);
            messageInput.setText("");
            // 本地保存
            IMService.getSingleton().saveMessage(msg);
            msg.setId(IMService.getSingleton().getMessageKey(msg));
            updateMessage(msg);
            // 实际发送
            IMService.getSingleton().sendMessage(msg);
            DebugLog.d("IMactivity:biggerliSent");
        }


    }

    // 处理消息状态改变
    public void onEvent(MessageStatusEvent event) {
        // Only a failed send updates the row. Other status values are ignored.
        if (event.message.getSendStatus() == IMMessage.MSG_STATUS_FAILED) {
            updateMessage(event.message);
        }
    }

    // 处理所有与消息相关的事件
    public void onEvent(MessageEvent event) {
        DebugLog.d("MessagePushService IMActivity Got Event" );
        // Sent, failed, received and upload events update or insert the carried message, a
        // received one only when it comes from this chat's peer. Any other type is ignored.
        switch (event.getMsgEventType()) {
            case MessageEvent.EVENT_MESSAGE_RECEIVED:
            {
                // 收到推送页面呈现
                DebugLog.d("IMActivity:messageReceived");
                if (mChatUser.getUserId().equals(event.getMessage().getSenderId())) {
                    updateMessage(event.getMessage());
                }
                break;
            }
            case MessageEvent.EVENT_MESSAGE_SEND_SUCCESS:
            {
                // 更新消息状态
                DebugLog.d("IMActivity:messageSuccess");
                updateMessage(event.getMessage());
                break;
            }
            case MessageEvent.EVENT_MESSAGE_SEND_FAILURE:
            {
                // 更新消息状态
                DebugLog.d("IMActivity:messageFailure");
                updateMessage(event.getMessage());
                break;
            }
            case MessageEvent.FILE_UPLOAD_SUCCESS:
            {
                updateMessage(event.getMessage());
                break;
            }
            case MessageEvent.FILE_UPLOAD_FAILURE:
            {
                updateMessage(event.getMessage());
                break;
            }

            default:
                break;
        }
    }

    // 处理所有与session相关的事件
    public void onEvent(SessionEvent event) {
        switch (event.getSessionEventType()) {
            // A session error reloads the list from local storage.
            case SessionEvent.EVENT_SESSION_ERROR:
            {

                Log.i("EventBus_IMActivity", "session error event got");
                // 重新加载消息列表
                updateMessageList();
                break;
            }

            default:
                break;
        }
    }

    // 点击listView
    public void onEvent(ChatListTouchedEvent event) {
        //消息列表收回
        mSwitcher.setStatus(EmotionSwitcher.STATUS_HIDE_BOTH);
    }

    @Override
    public void onBackPressed() {
        // Back with the emoji panel open collapses the inputs instead of leaving the screen. In
        // any other status, back works as usual.
        if(mSwitcher.getStatus() == EmotionSwitcher.STATUS_EK_SHOW) {
            mSwitcher.setStatus(EmotionSwitcher.STATUS_HIDE_BOTH);
        }else {
            super.onBackPressed();
        }
    }
}
