/*
 * Starts the camera, the gallery picker and the system crop screen for a Fragment or an Activity,
 * and turns the addresses they return back into file paths. Every file the class creates sits
 * directly in one directory, picDir, and is handed out as a FileProvider content address under the
 * package name plus ".fileprovider". Because of that, getRealPath can map such an address back to
 * its file by its last path segment. A typical flow is takePhoto, then cropImage on getCameraUri
 * or into a createCropUri output, then getRealPath or decodeBitmap on the result; saveBitmap
 * writes the JPEG that is uploaded.
 */
package com.calrovel.live.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.calrovel.live.application.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 取图：拍照、相册选图、系统裁剪，以及裁剪结果的读取与保存。
 * 图片文件放在应用的缓存目录，经 FileProvider（包名 + ".fileprovider"）交给相机和裁剪程序；
 * 结果回到传入的 Fragment 或 Activity 的 onActivityResult。
 */
public class PictureObtain {
    /**
     * A fixed name, so each photo overwrites the last, and getCameraUri can be called again after
     * the camera returns to find the picture.
     */
    private static final String PHOTO_NAME = "photo.jpg";

    /**
     * 拍照，照片写到 getCameraUri 所指的文件
     */
    public void takePhoto(Fragment fragment, Context context, int requestCode) {
        fragment.startActivityForResult(photoIntent(context), requestCode);
    }

    /**
     * 拍照；结果回到 activity
     */
    public void takePhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(photoIntent(activity), requestCode);
    }

    /**
     * 从相册选一张图，选中的地址在结果 Intent 的 getData
     */
    public void pickImage(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(pickIntent(), requestCode);
    }

    /**
     * 从相册选一张图；结果回到 activity
     */
    public void pickImage(Activity activity, int requestCode) {
        activity.startActivityForResult(pickIntent(), requestCode);
    }

    private Intent photoIntent(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to this address instead of returning a thumbnail; the
        // grant flags let it write through the content address.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraUri(context));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 拍照的照片地址，每次拍照覆盖同一个文件
     */
    public Uri getCameraUri(Context context) {
        return toUri(context, new File(picDir(context), PHOTO_NAME));
    }

    /**
     * 新建一个裁剪结果的地址
     */
    public Uri createCropUri() {
        Context context = App.getInstance();
        // A millisecond timestamp keeps each crop output apart, for example crop_1234.jpg.
        return toUri(context, new File(picDir(context), "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * 让媒体库扫描这张图片
     */
    public void refreshGallery(Context context, Uri uri) {
        // The scanner takes file paths, so the address is first turned into one.
        MediaScannerConnection.scanFile(context, new String[]{getRealPath(context, uri)}, null, null);
    }

    /**
     * 裁成 width×height，结果写回原图；结果回到 fragment
     */
    public void cropImage(Fragment fragment, Uri uri, int requestCode, int width, int height) {
        // The same address serves as source and output, so the crop replaces the original picture.
        fragment.startActivityForResult(cropIntent(uri, uri, width, height), requestCode);
    }

    /**
     * 把 source 裁成 width×height 写到 output；结果回到 fragment
     */
    public void cropImage(Fragment fragment, Uri source, Uri output, int requestCode, int width, int height) {
        fragment.startActivityForResult(cropIntent(source, output, width, height), requestCode);
    }

    /**
     * 裁成 width×height，结果写回原图；结果回到 activity
     */
    public void cropImage(Activity activity, Uri uri, int requestCode, int width, int height) {
        activity.startActivityForResult(cropIntent(uri, uri, width, height), requestCode);
    }

    /**
     * 把 source 裁成 width×height 写到 output；结果回到 activity
     */
    public void cropImage(Activity activity, Uri source, Uri output, int requestCode, int width, int height) {
        activity.startActivityForResult(cropIntent(source, output, width, height), requestCode);
    }

    /**
     * 系统裁剪，宽高比同 width:height
     */
    private static Intent cropIntent(Uri source, Uri output, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output size use the same pair: 300 and 200 give a 3:2 frame scaled to 300×200
        // pixels.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // The result is written to output instead of coming back inside the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // 授权只作用于 data 和 ClipData，输出地址放进 ClipData 裁剪程序才能写入
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 图片的文件路径：file 地址取其路径，本应用 FileProvider 的地址对应缓存目录下的同名文件，
     * 其他 content 地址查媒体库；取不到时为空串
     */
    public String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Files this class made are resolved without a query: a provider address ending in
        // crop_1234.jpg maps to picDir/crop_1234.jpg. This works because every such file sits
        // directly in picDir.
        if (authority(context).equals(uri.getAuthority())) {
            return new File(picDir(context), uri.getLastPathSegment()).getPath();
        }
        String path = "";
        // Other content addresses are looked up through the media DATA column; a null cursor, an
        // empty cursor or a null value all leave the empty string.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 存成缓存目录下的 JPEG 文件，返回文件路径（上传接口按路径取文件）
     */
    public String saveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(picDir(App.getInstance()), "upload_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90; the finally block closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    private static File picDir(Context context) {
        // The external cache is used when available; getExternalCacheDir returns null when shared
        // storage is unavailable, and the internal cache is used then.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    private static String authority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    private static Uri toUri(Context context, File file) {
        return FileProvider.getUriForFile(context, authority(context), file);
    }
}
