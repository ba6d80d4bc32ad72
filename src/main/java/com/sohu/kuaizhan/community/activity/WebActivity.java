/*
 * Shows a web page in a WebView. Once the views are bound it loads the URL given under
 * Constants.INTENT_KEY_TARGET_URL, and with no URL the view stays blank. The action bar shows a
 * back title.
 */
package com.sohu.kuaizhan.community.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sohu.kuaizhan.community.Constants;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.base.BaseActivity;
import com.sohu.kuaizhan.community.util.ActionBarUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_web)
public class WebActivity extends BaseActivity {
    @ViewById(R.id.browser)
    WebView mBrowser;

    @AfterViews
    void onCreated() {
        // Settings and clients are applied before loadUrl, so the first page already uses them.
        webviewInit();
        String url = getIntent().getStringExtra(Constants.INTENT_KEY_TARGET_URL);
        if (url != null) {
            mBrowser.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.initBackwardTitleActionBar(this, "返回");
    }
    private void webviewInit() {
        WebSettings webSettings = mBrowser.getSettings();
        webSettings.setSupportZoom(true);

        // Pages are fetched from the network rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With a plain WebViewClient, links open inside this WebView instead of leaving for an
        // outside browser.
        mBrowser.setWebViewClient(new WebViewClient());
        mBrowser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mBrowser.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
