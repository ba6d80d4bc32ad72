/*
 * Shows the about screen: the app name, taken from Constants once the views are bound, and a
 * statement text fetched from the server. The request is made in onResume, so the statement is
 * reloaded every time the screen returns to the foreground.
 */
package com.sohu.kuaizhan.community.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.network.AppNetwork;
import com.sohu.kuaizhan.community.util.ActionBarUtils;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewById(R.id.tv_statement)
    TextView tvStatement;

    @ViewById(R.id.tv_app_name)
    TextView tvAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void initViews() {
        ActionBarUtils.initBackwardTitleActionBar(this, "关于");
        // APP_NAME is filled by Constants.initMetaData at application start.
        tvAppName.setText(Constants.APP_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler's callbacks run on the thread that created it, which is the main thread
        // here, so the views can be set directly.
        AppNetwork.Statement(new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i(response.toString());
                super.onSuccess(statusCode, headers, response);
                try {
                    // The response must carry a string field named statement; if it is missing,
                    // the JSONException branch shows a retry toast instead.
                    String statement = response.getString("statement");
                    tvStatement.setText(statement);
                } catch (JSONException e) {
                    DebugLog.e(e.getMessage());
                    ToastUtils.showMessage(AboutActivity.this, "服务报错，请稍后再试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failed requests are handed to ErrorUtils together with the status code and any
                // JSON error body.
                ErrorUtils.Failure(AboutActivity.this, statusCode, errorResponse);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item is consumed without doing anything; all other items fall through to
        // the base class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
