/*
 * Hosts a text input bar with a send button and two attachment panels, emoji and image, that share
 * one container under the bar, and switches between them and the system soft keyboard so that only
 * one of them is open at a time. onCreate registers on the EventBus and adds both panel fragments
 * hidden. initInputView wires up the bar's views once the layout is injected. Emoji events append
 * to the text or backspace it. Send packs the text and the image panel's attachment list into an
 * InputEvent for the registered listener, then clears both. The three show flags must change only
 * through the show and hide methods, so they match the container's visibility.
 */
package com.sohu.kuaizhan.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.event.EmojiEvent;
import com.sohu.kuaizhan.community.event.InputEvent;
import com.sohu.kuaizhan.community.util.ToastUtils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_input)
public class InputFragment extends Fragment implements View.OnClickListener{

    @ViewById(R.id.layout_input_bar)
    View inputBar;

    /**
     * These four views are looked up inside inputBar by initInputView rather than injected, so
     * they stay null until that method runs; onClick and the emoji handlers depend on it having
     * run.
     */
    ImageView ivInputEmotion;
    ImageView ivInputImage;
    EditText etInputArea;
    Button btSend;
    /**
     * One container holds both panel fragments; setting it to GONE hides whichever panel is
     * showing, and the show methods pick the visible fragment by transaction.
     */
    @ViewById(R.id.input_bar_attachment_keyboard)
    FrameLayout flAttachmentKeyBoard;

    //是否显示图片键盘
    boolean isImageKeyBoardShow;
    //是否显示表情键盘
    boolean isEmojiKeyBoardShow;

    //统一输入区布局是否显示
    public boolean isInputFragmentShow;

    InputMethodManager inputMethodManager;

    FragmentManager fragmentManager;

    /**
     * Created in onCreate; sendInputContent reads its attachment list and clears it after each
     * send.
     */
    public ImageKeyboardFragment_ imageKeyboardFragment_;
    public EmotionsKeyboardFragment emotionsKeyboardFragment;

    /**
     * When non-empty, toggleKeyBoard shows a reply hint built from it; when null or empty, it
     * shows the default prompt.
     */
    public String hintString;

    /**
     * Copied unchanged into every InputEvent built by sendInputContent.
     */
    public int inputEventSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without this registration onEvent(EmojiEvent) is
        // never delivered.
        EventBus.getDefault().register(this);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        fragmentManager = getFragmentManager();

        imageKeyboardFragment_ = new ImageKeyboardFragment_();
        emotionsKeyboardFragment = new EmotionsKeyboardFragment();
        emotionsKeyboardFragment.setKeyboardMode(1);

        //防止整个界面被顶上去
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //两个附件键盘先加入并隐藏
        fragmentManager
                .beginTransaction()
                .add(R.id.input_bar_attachment_keyboard,imageKeyboardFragment_)
                .hide(imageKeyboardFragment_)
                .add(R.id.input_bar_attachment_keyboard,emotionsKeyboardFragment)
                .hide(emotionsKeyboardFragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @AfterViews
    public void initInputView(){
        ivInputEmotion = (ImageView) inputBar.findViewById(R.id.iv_input_emotion);
        ivInputImage = (ImageView) inputBar.findViewById(R.id.iv_input_image);
        etInputArea = (EditText) inputBar.findViewById(R.id.et_input_area);
        btSend = (Button) inputBar.findViewById(R.id.bt_send);

        ivInputEmotion.setOnClickListener(this);
        ivInputImage.setOnClickListener(this);
        etInputArea.setOnClickListener(this);
        btSend.setOnClickListener(this);
    }

    public void onEvent(EmojiEvent emojiEvent) {
        // Only type 0 events are handled, and only while this fragment is resumed, so emoji taps
        // made while it is paused leave the text unchanged.
        if (emojiEvent.emojiType == 0 && isResumed()) {
            if (emojiEvent.emojiCode == "[\u5220\u9664]") {
                //退格表情删除
                backspace();
            } else if (emojiEvent.emojiCode == "[holder]"){
                //占位符的表情
            } else {
                // Appends at the end whatever the cursor position, then moves the cursor to the
                // end; text "hi" plus code "[a]" becomes "hi[a]" with the cursor at 5.
                CharSequence tmpMsg = etInputArea.getText();
                etInputArea.setText(tmpMsg + emojiEvent.emojiCode);
                //设置光标位置
                etInputArea.setSelection(etInputArea.length());
            }
        }
    }

    //退格表情删除
    public void backspace() {
        // Sends a synthetic DEL key-down so the EditText's own key handling does the deletion at
        // the cursor.
        KeyEvent keyEventDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
        etInputArea.dispatchKeyEvent(keyEventDown);
    }

    @Override
    public void onClick(View view) {
        // Both icons are reset to their default images first; a toggle method then switches the
        // tapped one to the keyboard icon if it opens its panel.
        ivInputEmotion.setImageResource(R.drawable.bg_input_emotion);
        ivInputImage.setImageResource(R.drawable.bg_input_image);
        switch (view.getId()) {
            case R.id.iv_input_emotion:
                toggleEmojiKeyBoard();
                break;
            case R.id.iv_input_image:
                toggleImageKeyBoard();
                break;
            // Tapping the text closes any open panel; isInputFragmentShow is set after the hides
            // because each hide clears it.
            case R.id.et_input_area:
                hideEmojiKeyBoard();
                hideImageKeyBoard();
                isInputFragmentShow = true;
                break;
            case R.id.bt_send:
                sendInputContent();
                break;
            default:
                break;
        }
    }

    public void sendInputContent() {
        String message = etInputArea.getText().toString();
        // Rejects only when the text and the attachment list are both empty; an image with no
        // text, or text of only spaces, is still sent.
        if (message.isEmpty() && imageKeyboardFragment_.attachment.size() == 0) {
            ToastUtils.showMessage(getActivity(),"评论不能为空");
        } else {
            if (mListener != null) {
                // With no listener registered the content is dropped, but the fields below are
                // still cleared.
                mListener.onInputFinished(new InputEvent(message,imageKeyboardFragment_.attachment,inputEventSource));
            }
            // Runs after the listener call, so the listener sees the content before the text and
            // attachments are reset.
            imageKeyboardFragment_.clearData();
            etInputArea.setText("");
            // Puts back the default prompt, replacing any reply hint set by toggleKeyBoard.
            etInputArea.setHint("请输入内容");
        }
    }

    /**
     * 输入事件接口
     *
     */
    public interface InputEventListener{
        public void onInputFinished(InputEvent inputEvent);
    }
    /**
     * Holds a single listener; registering replaces the previous one, and unRegisterInputListener
     * sets it to null.
     */
    public InputEventListener mListener;

    /**
     * 注册输入事件监听器
     */
    public void registerInputListener(InputEventListener l) {
        mListener = l;
    }

    /**
     * 注销输入事件
     */
    public void unRegisterInputListener() {
        mListener = null;
    }

    public void toggleKeyBoard() {
        // For hintString "A" the hint reads "回复A的评论："; for null or "" it is "请输入内容".
        etInputArea.setHint(TextUtils.isEmpty(hintString)?"请输入内容":"回复" + hintString + "的评论：");

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown; focus
        // goes to the text field only when the input method reports itself active.
        inputMethodManager.toggleSoftInput(0, 0);
        if (inputMethodManager.isActive()) {
            etInputArea.requestFocus();
        }
    }

    public void hideKeyBoard() {
        DebugLog.d("hideKeyBoard");
        DebugLog.d(toString());
        if (inputMethodManager.isActive()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            inputMethodManager.hideSoftInputFromWindow(etInputArea.getWindowToken(),0);
        }
    }

    public void toggleEmojiKeyBoard() {
        // With the emoji panel open, a tap closes it and brings up the soft keyboard; otherwise
        // the soft keyboard is hidden first and then the panel is shown.
        if (isEmojiKeyBoardShow) {
            ivInputEmotion.setImageResource(R.drawable.bg_input_emotion);
            hideEmojiKeyBoard();
            toggleKeyBoard();
        } else {
            ivInputEmotion.setImageResource(R.drawable.btn_keyboard);
            hideKeyBoard();
            showEmojiKeyBoard();
        }
    }

    public void hideEmojiKeyBoard() {
        // The guard makes repeated calls do nothing; hiding the shared container also clears
        // isInputFragmentShow.
        if (isEmojiKeyBoardShow) {
            flAttachmentKeyBoard.setVisibility(View.GONE);
            isEmojiKeyBoardShow = false;
            isInputFragmentShow = false;
        }
    }

    public void showEmojiKeyBoard() {
        if (!isEmojiKeyBoardShow) {
            hideKeyBoard();
            flAttachmentKeyBoard.setVisibility(View.VISIBLE);
            isEmojiKeyBoardShow = true;
            // Clears the image flag because the transaction below hides the image fragment in the
            // shared container.
            isImageKeyBoardShow = false;

            // Hides the image panel in the same transaction, so only the emoji fragment is visible
            // in the container.
            fragmentManager.beginTransaction().hide(imageKeyboardFragment_).show(emotionsKeyboardFragment).commit();
            isInputFragmentShow = true;
        }

    }


    /**
     * Mirrors toggleEmojiKeyBoard for the image panel and its icon.
     */
    public void toggleImageKeyBoard() {
        if (isImageKeyBoardShow) {
            ivInputImage.setImageResource(R.drawable.bg_input_image);
            hideImageKeyBoard();
            toggleKeyBoard();
        } else {
            ivInputImage.setImageResource(R.drawable.btn_keyboard);
            hideKeyBoard();
            showImageKeyBoard();
        }
    }

    public void hideImageKeyBoard() {
        if (isImageKeyBoardShow) {
            flAttachmentKeyBoard.setVisibility(View.GONE);
            isImageKeyBoardShow = false;
            isInputFragmentShow = false;
        }
    }

    public void showImageKeyBoard() {
        if (!isImageKeyBoardShow) {
            hideKeyBoard();
            flAttachmentKeyBoard.setVisibility(View.VISIBLE);
            isImageKeyBoardShow = true;
            // Clears the emoji flag to match the transaction below, which hides the emoji
            // fragment.
            isEmojiKeyBoardShow = false;

            fragmentManager.beginTransaction().hide(emotionsKeyboardFragment).show(imageKeyboardFragment_).commit();
            isInputFragmentShow = true;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
