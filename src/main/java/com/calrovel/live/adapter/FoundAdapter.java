/*
 * Lists apps to promote and drives one button per row through three states stored in each model's
 * type: 0 launches an installed package, 1 installs an APK already saved in apkDir, and 2
 * downloads it. A download runs on a plain thread that writes into apkDir and posts state codes 0
 * to 3 to a Handler on the main looper. The Handler forwards those codes to the single callBack
 * field, which restyles the row that started the download, and after a complete download it opens
 * the installer. The downloading flag, apkPath, callBack and the byte counters are shared across
 * the adapter, so only one download is tracked at a time. Each download tap also reports the app's
 * aid to the server.
 */
package com.calrovel.live.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calrovel.live.R;
import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.funaction.HttpAction;
import com.calrovel.live.model.FoundModel;
import com.telmevik.web.handle.HttpBusinessCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FoundAdapter extends CommonAdapter<FoundModel> {

    /**
     * Written by the download thread and read on the main thread when code 2 arrives. Its equality
     * with totalBytes decides whether the installer opens.
     */
    private int downloadedBytes;
    /**
     * Content length from the HTTP response. HttpURLConnection gives -1 when the server sends no
     * length.
     */
    private int totalBytes;
    /**
     * Ends with a separator so that a file name can be appended to it directly.
     */
    private String apkDir = App.upApkDir + File.separator + "apk" + File.separator;
    /**
     * Path of the APK most recently chosen for install or download; the Handler installs from it
     * when a download completes.
     */
    private String apkPath;
    /**
     * Set when a download thread starts and cleared by codes 2 and 3. While it is true, a download
     * tap on any row is ignored.
     */
    private boolean downloading;

    public FoundAdapter(Context context, int layoutId, List<FoundModel> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(final ViewHolder holder, final FoundModel model, int i) {

        holder.setText(R.id.title, model.getTitle());

        holder.setText(R.id.content, model.getDesctxt());

        Glide.with(mContext).load(model.getIcon()).bitmapTransform(new CropCircleTransformation(mContext)).placeholder(R.drawable.defult_crop).error(R.drawable.defult_crop).into((ImageView) holder.getView(R.id.icon));

        // The state is recomputed on every bind in this order: installed, then already downloaded,
        // then not downloaded. The chosen type is written into the model so the click listener
        // reads the same state later.
        if (isPackageInstalled(mContext, model.getPackagename())) {
            model.setType(0);
            holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_open));
            holder.a(R.id.btnDownLoad, R.drawable.item_download_az);
        } else {

            // Looks for a file name containing title + ".apk" in apkDir, so renaming the title
            // hides an earlier download.
            if (containsApkFile(new File(apkDir), model.getTitle() + ".apk")) {

                model.setType(1);
                holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_install));
                holder.a(R.id.btnDownLoad, R.drawable.item_download_az);
            } else {

                model.setType(2);
                holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_dowload));
                holder.a(R.id.btnDownLoad, R.drawable.item_follew_bg_on);
            }
        }

        // A new listener is attached on every bind and captures that bind's model and holder.
        holder.setOnClickListener(R.id.btnDownLoad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (model.getType()) {
                    case 0:  //  已安装

                        launchApp(model.getPackagename());
                        break;

                    case 1:  // apk下载完成 未安装需要安装

                        // The path is rebuilt from this row's title rather than taken from
                        // apkPath, which may hold another row's file.
                        String path = apkDir + model.getTitle() + ".apk";
                        // The path must resolve inside apkDir; if the title leads elsewhere,
                        // nothing is installed and apkPath keeps its old value.
                        if (isInsideApkDir(new File(path))) {
                            apkPath = path;
                            installApk(mContext, apkPath);
                        }
                        break;

                    case 2://  未安装且apk未下载，开始下载
                        if (downloading) {
                            break;
                        }
                        downloadApp(model, holder);

                        // The report is sent right after downloadApp returns. It goes out even
                        // when startDownload stopped early on a rejected path, and it does not
                        // wait for the download's outcome.
                        reportDownload(model.getAid());
                        break;
                }
            }
        });
    }

    /**
     * Sends the app id together with the current user's uid and token to downloadCallbackUrl.
     * App.currentUser must be set by this point, and the reply is handed to the base callback and
     * otherwise unused.
     */
    private void reportDownload(String id) {

        httpAction.registerDevice(AppConfig.downloadCallbackUrl, id, App.currentUser.uid, App.currentUser.token, new HttpBusinessCallback() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
            }
        });
    }

    /**
     * 下载应用
     */
    private void downloadApp(FoundModel model, final ViewHolder holder) {
        // The callback captures this row's holder. Because startDownload stores it in the shared
        // callBack field, the Handler's updates go to the row that started the latest download.
        startDownload(model, model.getLinkurl(), new CallBack() {
            @Override
            public void onStart() {
                holder.getView(R.id.btnDownLoad).setFocusable(false);
            }

            @Override
            public void onFinish() {
                // On success or failure the label returns to the download text. The next bind
                // recomputes the state, showing install if the file is now in apkDir.
                holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_dowload));
                holder.getView(R.id.btnDownLoad).setFocusable(false);
                holder.a(R.id.btnDownLoad, R.drawable.item_download_az);
            }

            @Override
            public void onProgress() {
                // Runs once per chunk of up to 1024 bytes, so the same text and background are
                // applied many times during one download.
                holder.setText(R.id.btnDownLoad, mContext.getString(R.string.btn_tips_dowload_loading));
                holder.getView(R.id.btnDownLoad).setFocusable(false);
                holder.a(R.id.btnDownLoad, R.drawable.item_download_ing);
            }
        });
    }


    private void startDownload(FoundModel model, final String apkurl, CallBack callBack) {
        // Stored before the path check, so even a rejected path replaces the previous callback.
        this.callBack = callBack;
        final String path = apkDir + model.getTitle() + ".apk";
        // A path outside apkDir returns before downloading is set, so no thread starts and no
        // Handler codes follow.
        if (!isInsideApkDir(new File(path))) {
            return;
        }
        apkPath = path;
        downloading = true;

        // Network and file work stay off the main thread, and every UI change goes through
        // sendState and the Handler.
        new Thread() {
            @Override
            public void run() {
                String url = apkurl;
                try {

                    // 根据URL地址创建URL对象
                    URL myUrl = new URL(url);
                    // 创建HTTP链接对象
                    HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
                    // 根据链接对象, 创建获取输入流对象
                    InputStream in = conn.getInputStream();
                    // 获取文件的总长度
                    totalBytes = conn.getContentLength();

                    // Creates apkDir and any missing parents on the first download.
                    File file = new File(apkDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // 根据传递进来的文件路径, 创建文件对象
                    File mFile = new File(path);
                    // 创建输出流
                   FileOutputStream out = new FileOutputStream(mFile);
                    // 创建缓冲区
                    byte[] buffer = new byte[1024];
                    // 记录每次读取的长度
                    int len = 0;
                    // Reset before reading, so a count left from an earlier download never carries
                    // over.
                    downloadedBytes = 0;
                    // 通知主线程开始下载
                    sendState(0);

                    // 循环读取输入流
                    while ((len = in.read(buffer)) > 0) {
                        // 输出长度
                        out.write(buffer, 0, len);
                        // 获取当前下载的大小
                        downloadedBytes += len;

                        // 发送消息
                        sendState(1);
                    }
                    // 将输入流/输出流的对象关闭
                    in.close();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a failed connection, an error response or a write
                    // failure, removes the partial file. The next bind then offers download again
                    // instead of install, and code 3 ends the download in the UI.
                    new File(path).delete();
                    sendState(3);
                    return;
                }
                // Posted only after the read loop reaches end of stream and both streams are
                // closed.
                sendState(2);
            }
        }.start();
    }

    private void installApk(Context context, String path) {
        File apkFile = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);//参数2需与manifest里面该provider下的authorities一致.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//允许临时读权限。
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Main-thread hooks driven by the Handler: onStart for code 0, onProgress for code 1, and
     * onFinish for both code 2 and code 3.
     */
    private interface CallBack {
        void onFinish();

        void onStart();

        void onProgress();
    }

    /**
     * Bound to the main looper so the callbacks can touch views even though sendState is called
     * from the download thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        if (callBack != null) {
                            callBack.onStart();
                        }
                        break;

                    case 1: // 返回的下载数据
                        if (callBack != null) {
                            callBack.onProgress();
                        }
                        break;

                    case 2:
                        // Cleared before onFinish runs, so a tap handled after this point can
                        // start a new download.
                        downloading = false;
                        if (callBack != null) {
                            callBack.onFinish();
                        }

                        // Installs only when the received count equals the reported length. For
                        // example, 2048000 of 2048000 opens the installer. When no length header
                        // was sent, totalBytes is -1 and no install follows, but the file stays
                        // and the next bind offers install.
                        if (downloadedBytes == totalBytes) { // 如果下载完成
                            installApk(mContext, apkPath);
                        }
                        break;

                    case 3: // 下载失败
                        downloading = false;
                        if (callBack != null) {
                            callBack.onFinish();
                        }
                        break;

                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    // 发送消息
    private void sendState(int what) {
        // msg.what carries the state code: 0 for start, 1 for progress, 2 for done and 3 for
        // failed.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Replaced by every startDownload call; only the latest callback receives Handler codes.
     */
    private CallBack callBack;
    private HttpAction httpAction = HttpAction.getInstance();

    // 判断文件是否位于apk目录内
    private boolean isInsideApkDir(File file) {
        try {
            // The trailing separator stops a sibling folder from passing the prefix test. For
            // example, with base /x/apk/, the path /x/apk/a.apk passes but /x/apkother/a.apk does
            // not.
            String base = new File(apkDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 查询目录中是否已经下载过此apk
    private boolean containsApkFile(File parentFile, String filename) {
        boolean b = false;
        // listFiles gives null when apkDir does not exist yet, which is treated as no match.
        File[] files = parentFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // 递归查询
                    containsApkFile(file, filename);
                } else { // 判断文件名
                    // Matches by substring of the full path, so "Foo.apk" also matches a file
                    // named "MyFoo.apk". Only files directly in parentFile can set the result.
                    if (String.valueOf(file).contains(filename)) {
                        b = true;
                        break;
                    }
                }
            }
        }
        return b;
    }

    /**
     * 查询apk是否已经安装
     */
    private boolean isPackageInstalled(Context context, String packagename) {

        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case maps to false.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 得到要启动的activity并启动
     */
    private void launchApp(String pkgName) {

        // The package is looked up again because it may have been removed since the row was bound;
        // in that case the method returns without launching.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return;
        }
        // Finds this package's MAIN and LAUNCHER activities. Only the first match is started, and
        // nothing happens if there is none.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);
        List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = apps.iterator();
        ResolveInfo ri = null;

        if (iterator.hasNext()) {
            ri = iterator.next();
        }
        if (ri != null) {

            String packageName = ri.activityInfo.packageName;
            String launcherActivityName = ri.activityInfo.name;
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            launchIntent.setComponent(new ComponentName(packageName, launcherActivityName));
            mContext.startActivity(launchIntent);
        }
    }
}
