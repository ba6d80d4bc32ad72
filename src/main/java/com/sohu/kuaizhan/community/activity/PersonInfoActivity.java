/*
 * Edits the signed-in user's profile (nickname, sex, birthday and avatar) and saves all of it in
 * one request. The sex checkboxes and the date picker dialog write into the activity's sex and
 * birthday fields. Picking an avatar stores the uploaded image's url and shows the local file as a
 * preview. Saving starts from the custom action-bar view or the menu item. updateInfo sends these
 * fields through PassportNetwork, and on success it reloads the account and closes the screen.
 */
package com.sohu.kuaizhan.community.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.PassportNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.ErrorUtils;

import java.io.File;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONObject;

@EActivity(R.layout.activity_person_info)
public class PersonInfoActivity extends BaseActivity
    implements View.OnClickListener
{

    @ViewById(R.id.iv_avatar)
    ImageView ivAvatar;
    @ViewById(R.id.et_nick)
    EditText etNick;
    @ViewById(R.id.cb_male)
    CheckBox cbMale;
    @ViewById(R.id.cb_female)
    CheckBox cbFemale;
    @ViewById(R.id.tv_pick_birthday)
    TextView tvPickBirthday;
    @ViewById(R.id.ib_pick_birthday)
    ImageButton ibPickBirthday;

    /**
     * Both birthday and url stay null until the user picks a date or an avatar, and in that case
     * they are sent as null.
     */
    String birthday;
    String url;
    /**
     * Defaults to the value toggleSex sets for the male box, so a save that never touches the
     * boxes still sends that value.
     */
    String sex = "男";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void initViews() {
        ActionBarUtils.initTitleActionBar(this, R.string.title_activity_person_info);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.person_info, menu);

        // The save item uses an action view, and taps on such a view do not reach
        // onOptionsItemSelected. That is why the view's listener is this activity and onClick also
        // handles action_save.
        View rootView = menu.findItem(R.id.action_save).getActionView();
        rootView.setOnClickListener(this);
        TextView tvActionbarMenuText =
                (TextView) (rootView.findViewById(R.id.actionbar_menu_text));
        // Replaces the label inside the action view at run time with the save text.
        tvActionbarMenuText.setText("保存");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        DebugLog.d("onOptionsItemSelected");
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.action_save:
                DebugLog.d("click");
                updateInfo();
                break;
            default:
                // Any item other than save goes to the base class, and the base class's answer is
                // returned.
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so this screen keeps its
        // state and reappears when the task is brought back.
        moveTaskToBack(true);
    }

    void updateInfo() {

        String nick = etNick.getText().toString();
        // The same avatar url fills three argument slots. Sex and birthday come from the fields
        // set by toggleSex and onDateSet, and birthday is sent in its year-month-day text form.
        PassportNetwork
                .updateUser(nick, url, url, url, sex, null, birthday, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        DebugLog.i(response.toString());
                        super.onSuccess(statusCode, headers, response);
                        // The account is refreshed before finish(), while this activity is still
                        // alive to serve as the context.
                        AccountNetwork.initAccount(PersonInfoActivity.this);
                        PersonInfoActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // On failure the screen stays open with the entered values, so the user
                        // can save again after ErrorUtils reports the error.
                        ErrorUtils.Failure(PersonInfoActivity.this, statusCode, errorResponse);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_actionbar_backward_title:
                // Treats a tap on the action-bar back title like the back key, which sends the
                // task to the background.
                onBackPressed();
                break;
            case R.id.action_save:
                DebugLog.d("click");
                updateInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the two boxes mutually exclusive. The tapped box is forced on, even if the tap had
     * just unchecked it, and the other is turned off. A view with any other id changes nothing.
     */
    public void toggleSex(View v) {
        switch (v.getId()) {
            case R.id.cb_male:

                cbMale.setChecked(true);
                cbFemale.setChecked(false);
                sex = "男";
                break;

            case R.id.cb_female:
                cbMale.setChecked(false);
                cbFemale.setChecked(true);
                sex = "女";
                break;

        }
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        // onAttach is called by hand before show so that mActivity is set at once. The framework
        // calls onAttach again when the fragment is added, which stores the same reference.
        newFragment.onAttach(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener
    {

        /**
         * Set only when the host is a PersonInfoActivity; onDateSet writes the birthday and the
         * label through it.
         */
        private PersonInfoActivity mActivity;

        @Override
        public void onAttach(Activity activity) {
            if (activity instanceof PersonInfoActivity) {
                mActivity = (PersonInfoActivity) activity;
            }
            super.onAttach(activity);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's year, zero-based month and day.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the chosen date on the activity and show it
            month += 1;
            // DatePicker months are zero-based, hence the +1 above. No zero padding is added, so a
            // month index of 2 and day 7 make the stored text end in "-3-7".
            mActivity.birthday = "" + year + "-" + month + "-" + day;
            // The visible label uses the same numbers with the year, month and day characters
            // between them, separate from the hyphenated value that is sent.
            mActivity.tvPickBirthday.setText("" + year + "年" + month + "月" + day + "日");
        }
    }

    /**
     * Starts AvatarActivity_ for a result under CHOOSE_IMAGE; the answer arrives in
     * onGetPhotoResult.
     */
    public void uploadAvatar(View v) {
        DebugLog.d("uploadAvatar");
        // The request code must match the @OnActivityResult handler below.
        startActivityForResult(new Intent(this, AvatarActivity_.class), Constants.CHOOSE_IMAGE);
    }


    @OnActivityResult(Constants.CHOOSE_IMAGE)
    protected void onGetPhotoResult(int resultCode, Intent result) {
        // Any result other than RESULT_OK, such as a cancel, leaves url and the preview as they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        } else {
            // "url" and "file" are the same keys PhotoActivity puts in its result: the uploaded
            // image's address and the local path of the file that was uploaded.
            url = result.getStringExtra("url");
            String file = result.getStringExtra("file");
            // Ion decodes the local file asynchronously, and the callback puts the bitmap into the
            // avatar view.
            Ion.with(this).load(new File(file)).asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {
                            ivAvatar.setImageBitmap(bitmap);
                        }
                    });
        }
    }
}
