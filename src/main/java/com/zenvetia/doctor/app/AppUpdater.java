/*
 * Offers an app update and installs it. The setters fill in what the dialog shows, show() opens an
 * UpdateDialog, and its update button opens a progress dialog and starts a download of the package
 * into the app's cache directory on a worker thread. That thread writes the shared progress field
 * and posts codes to messageHandler: 1 for progress, 2 for done and 3 for failure. Dialog work and
 * installApk therefore run on the handler's thread. An instance must be built on a thread that has
 * a Looper, because the Handler field binds to the thread that creates it.
 */
package com.zenvetia.doctor.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.zenvetia.doctor.ui.widget.UpdateDialog;
import com.zenvetia.doctor.ui.widget.UploadProgressDialog;
import com.zenvetia.doctor.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdater {
    /**
     * 最新版本的下载地址
     */
    private String downloadUrl;
    /**
     * 版本号
     */
    private String versionName;
    /**
     * 更新包大小
     */
    private String fileSize;
    /**
     * 更新描述
     */
    private String description;
    /**
     * 是否强制更新
     */
    private boolean forceUpdate;

    /**
     * Written by the download thread and read by messageHandler on message 1, as a percentage from
     * 0 to 100.
     */
    private int progress;
    /**
     * Checked after each written chunk; once it is true, the download loop ends and the streams
     * are closed.
     */
    private boolean cancelled;

    private UpdateDialog updateDialog;
    private UploadProgressDialog progressDialog;

    private Context context;

    /**
     * Both paths are fixed at construction, so startDownload writes the same file that installApk
     * later reads.
     */
    private final String downloadDir;
    private final String apkFilePath;

    public AppUpdater(Context context, String downloadUrl) {
        this.cancelled = false;
        this.description = "更新描述";
        this.forceUpdate = false;

        this.context = context;
        this.downloadUrl = downloadUrl;
        // The app's own storage: no other app can replace the package before it is installed.
        this.downloadDir = context.getCacheDir().getPath();
        this.apkFilePath = downloadDir + "/MyClinic_Patient.apk";
    }

    /**
     * Blank values are ignored. versionName and fileSize stay null, and description keeps its
     * default, until a non-blank value arrives; each setter returns this so calls can be chained.
     */
    public AppUpdater setVersionName(String versionName) {
        if (!DateUtils.isBlank(versionName)) {
            this.versionName = versionName;
        }
        return this;
    }

    public AppUpdater setFileSize(String fileSize) {
        if (!DateUtils.isBlank(fileSize)) {
            this.fileSize = fileSize;
        }
        return this;
    }

    public AppUpdater setDescription(String description) {
        if (!DateUtils.isBlank(description)) {
            this.description = description;
        }
        return this;
    }

    public AppUpdater setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    /**
     * The dialog is created once and reused. It is shown first and then filled from the current
     * fields, so it displays whatever the setters stored before show() was called.
     */
    public void show() {
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(context);
        }

        updateDialog.show();
        updateDialog.setVersion(versionName);
        updateDialog.setSize(fileSize);
        updateDialog.setContent(description);
        updateDialog.setUpdateListener(updateClickListener);
        updateDialog.hideCloseButton(forceUpdate);
    }

    /**
     * A progress dialog is built only when none exists; message 2 sets it to null, so each new
     * update run gets a fresh one.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(context, "开始更新", Toast.LENGTH_LONG).show();
            if (progressDialog == null) progressDialog = new UploadProgressDialog(context);
            progressDialog.show();
            startDownload();
        }
    };

    private void startDownload() {
        // With no URL, the progress dialog the click just opened is closed again and no thread
        // starts.
        if (DateUtils.isBlank(downloadUrl)) {
            Toast.makeText(context, "最新版本下载地址有误", Toast.LENGTH_LONG).show();
            if (progressDialog != null) progressDialog.dismiss();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    //获取文件大小
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(downloadDir);
                    //判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(apkFilePath);
                    // Opening the stream replaces any package left at this path by an earlier run.
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int count = 0;
                    byte buf[] = new byte[1024];

                    // Each pass reads up to 1024 bytes and posts a progress update before checking
                    // for the end. For example, with a length of 4096, after 2048 bytes progress
                    // is (2048 / 4096) * 100 = 50.
                    do {
                        int numRead = is.read(buf);
                        count += numRead;
                        //更新进度条
                        // No length from the server (-1) leaves the bar at 0.
                        progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                        //更新进度
                        messageHandler.sendEmptyMessage(1);
                        // A read of 0 or -1 counts as the end: message 2 is posted and nothing is
                        // written on that pass.
                        if (numRead <= 0) {
                            //下载完成通知安装
                            messageHandler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buf, 0, numRead);
                    } while (!cancelled);

                    fos.close();
                    is.close();

                } catch (Exception e) {
                    // Any failure on the worker thread, such as a malformed URL or an I/O error,
                    // posts message 3.
                    messageHandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void installApk() {
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from a context that need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", apkfile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // The installer reads the file itself: others may read it, only the app writes it.
            apkfile.setReadable(true, false);
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }

    /**
     * Runs on the thread that built this object. Message 2 dismisses and drops the progress dialog
     * before installApk runs; message 3 only shows a toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Messages can still be queued after the dialog is dismissed or dropped, so
                    // each case checks it before touching it.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setProgress(progress);
                    }
                    break;
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    installApk();
                    break;
                case 3:
                    Toast.makeText(context, "更新失败,请退出应用重新启动", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
