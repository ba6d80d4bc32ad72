/*
 * Settings screen with cache clearing, update check, logout, an about page and app sharing, each
 * bound to a TextView click. onCreateView sets up the DownloadManager wrappers and registers a
 * receiver for download-complete broadcasts, which onDestroyView unregisters. checkUpdate asks the
 * server for a newer release and, if one exists, shows a dialog whose confirm button opens the
 * release URL. A separate path, startDownload with CompleteReceiver, queues an APK download to
 * external storage and launches the package installer when the broadcast for that download id
 * reports success. The two share downloadId, mDownloadFolderName and mDownloadFileName.
 */
package com.sohu.kuaizhan.community.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.BuildConfig;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.R;
import com.sohu.kuaizhan.community.activity.AboutActivity_;
import com.sohu.kuaizhan.community.activity.LoginActivity_;
import com.sohu.kuaizhan.community.fragment.base.BaseFragment;
import com.sohu.kuaizhan.community.network.AccountNetwork;
import com.sohu.kuaizhan.community.network.AppNetwork;
import com.sohu.kuaizhan.community.network.IMNetwork;
import com.sohu.kuaizhan.community.service.IMService;
import com.sohu.kuaizhan.community.util.Cacheutils;
import com.sohu.kuaizhan.community.util.DownloadManagerPro;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.ToastUtils;
import com.sohu.kuaizhan.community.view.ShareDialog;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_more)
public class MoreFragment extends BaseFragment {

    /**
     * Relative folder name, used both as the public external directory in the download request and
     * to rebuild the finished file's path in CompleteReceiver.
     */
    private String mDownloadFolderName;
    private CompleteReceiver completeReceiver;
    private int mVersionCode;
    /**
     * Id returned by enqueue; CompleteReceiver ignores broadcasts for any other download.
     */
    private long downloadId;
    private String mDownloadFileName;
    private String mApkUrl;
    private DownloadManager downloadManager;
    private DownloadManagerPro downloadManagerPro;

    @ViewById(R.id.tv_clear_cache)
    TextView tvClearCache;

    @ViewById(R.id.tv_check_update)
    TextView tvCheckUpdate;

    @ViewById(R.id.tv_logout)
    TextView tvLogout;

    @ViewById(R.id.tv_about)
    TextView tvAbout;

    @ViewById(R.id.tv_share_app)
    TextView tvShareApp;

    ShareDialog shareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver registered here is unregistered in onDestroyView, so each create/destroy
        // pair of the view stays balanced.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);
        completeReceiver = new CompleteReceiver();

        getActivity().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        return inflater.inflate(R.layout.fragment_more,container,false);

    }

    @AfterViews
    void afterViews(){
        // Created after the views are bound, because shareApp toggles this dialog and needs it to
        // exist.
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setTitle("分享应用");
    }

    @Override
    public void onDestroyView() {
        DebugLog.d("ondestroy unregisterReceiver");
        getActivity().unregisterReceiver(completeReceiver);
        super.onDestroyView();
    }

    @Click(R.id.tv_share_app)
    void shareApp(){
        shareDialog.shareDialogToggle(null);
    }

    @Click(R.id.tv_about)
    void about(){
        startActivity(new Intent(getActivity(),AboutActivity_.class));
    }

    @Click(R.id.tv_check_update)
    void checkUpdate(){

        ToastUtils.showMessage(getActivity(),"检查更新...");
        // Sends the BuildConfig release code as a string; the reply is read for new_release_found
        // and, when that is true, new_release_url.
        AppNetwork.CheckRelease(String.valueOf(BuildConfig.RELEASE_CODE),new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                DebugLog.i(response.toString());
                super.onSuccess(statusCode, headers, response);
                // The user may have left the screen before the answer came.
                if (getActivity() == null) return;

                try{
                    // getBoolean and getString throw JSONException if a key is missing or has the
                    // wrong type; the catch below then shows a general server-error toast.
                    boolean hasNewRelease = response.getBoolean("new_release_found");
                    if(hasNewRelease){
                        showUpdateAlert(response.getString("new_release_url"));
                    } else {
                        ToastUtils.showMessage(getActivity(), "已经是最新版本");
                    }
                }catch (JSONException e){
                    DebugLog.e(e.getMessage());
                    ToastUtils.showMessage(getActivity(), "服务报错，请稍后再试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Same guard as onSuccess: a reply that arrives after the fragment is detached
                // returns without touching the activity.
                if (getActivity() == null) return;
                ErrorUtils.Failure(getActivity(),statusCode,errorResponse);
            }
        });

    }

    public void showUpdateAlert(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_update,null);
        TextView cancel = (TextView) layout.findViewById(R.id.cancle);
        TextView confirm = (TextView) layout.findViewById(R.id.confirm);

        builder.setView(layout);
        // Declared final so both click listeners can dismiss it.
        final AlertDialog dialog = builder.create();

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the release URL hands it to whatever app handles that URI, and
                // the dialog is then dismissed.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Click(R.id.tv_clear_cache)
    void clearCache(){
        Cacheutils.clearCache(getActivity());
        // Only asks the VM to collect garbage; the toast that follows does not depend on any
        // result from clearCache.
        System.gc();
        ToastUtils.showMessage(getActivity(), "缓存已删除");
    }

    @Click(R.id.tv_logout)
    void logout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定退出？")
                .setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                ((CommunityApplication) getActivity().getApplication()).unRegisterMessageReceiver();
                IMService.closeIMService();
                IMNetwork.closeSession();

                AccountNetwork.logout();
                Intent intent = new Intent(getActivity(), LoginActivity_.class);
                // CLEAR_TASK with NEW_TASK removes every activity in the current task, so Back
                // from the login screen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private String getAppVersion() {
        // Returns this empty string if the package lookup fails.
        String version = "";
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private int getAppVersionCode() {
        // Returns 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean install(Context context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        boolean isSuccess = false;

        File file = new File(filePath);
        // Starts the installer only for an existing, non-empty regular file; otherwise it returns
        // false and starts nothing.
        if ((file != null) && (file.length() > 0) && file.exists() && file.isFile()) {
            i.setDataAndType(Uri.parse("file://" + filePath),
                    "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * OK 按键事件
     */
    private DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            startDownload();
        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void startDownload() {

        // CompleteReceiver reuses this same relative name to rebuild the path under the external
        // storage root.
        mDownloadFolderName = "Sohu/Kuaizhan/.cache";
        File folder = new File(mDownloadFolderName);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        // Takes the text after the last slash, so a URL ending in /dl/app-2.apk gives app-2.apk;
        // with no slash, lastIndexOf returns -1 and the whole string is used.
        mDownloadFileName = mApkUrl.substring(mApkUrl.lastIndexOf('/') + 1);

        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(mApkUrl));
        request.setDestinationInExternalPublicDir(mDownloadFolderName, mDownloadFileName);
        request.setTitle(getString(R.string.app_name));
        request.setDescription(getString(R.string.app_name));
        // Hidden from the Downloads list; the notification shows the app name as both title and
        // description.
        request.setVisibleInDownloadsUi(false);
        request.setMimeType("application/com.sohu.zhan.download.apk");
        downloadId = downloadManager.enqueue(request);
    }

    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long completeDownloadId =
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Every download-complete broadcast reaches this receiver, so only the id saved by
            // startDownload goes on; -1 is the default when the extra is missing.
            if (completeDownloadId == downloadId) {
                // Completion broadcasts are also sent for downloads that did not succeed, so the
                // status is checked before installing.
                int downloadStatus = downloadManagerPro.getStatusById(downloadId);

                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    // Rebuilds the request's destination as external storage root, folder, then
                    // file name, for example root/Sohu/Kuaizhan/.cache/app-2.apk.
                    StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory()
                            .getAbsolutePath());
                    sb.append(File.separator).append(mDownloadFolderName)
                            .append(File.separator).append(mDownloadFileName);
                    String apkFilePath = sb.toString();
                    install(context, apkFilePath);
                }
            }
        }
    }
}
