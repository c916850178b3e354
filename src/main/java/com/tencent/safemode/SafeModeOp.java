/*
 * Defines string codes for forbid, enable and clear actions, and static helpers that delete an
 * app's stored data while sparing any entry whose name matches an ignore name. Every public clean
 * method returns at once on a null context, and each one that touches a directory catches and
 * prints any exception. Shallow helpers delete each entry directly under one directory, while
 * cleanInstallDir descends into subdirectories and removes only those left empty.
 * cleanApplicationData chains one recursive pass and two shallow ones.
 */
package com.tencent.safemode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.base.util.FileUtils;

import java.io.File;

public final class SafeModeOp {

    /**
     * Each forbid code from 103 to 107 has an enable counterpart that is the same code plus 100.
     */
    public static final String FORBID_FEEDS = "103";//禁止刷新信息流
    public static final String FORBID_PIC = "104";//禁止拉取图片
    public static final String FORBID_WATERMARK_CAMERA = "105";//禁止打开拍摄
    public static final String FORBID_MINI_VIDEO = "106";//禁止下载小视频
    public static final String FORBID_AD_SPLASH = "107";//禁止开屏展示

    public static final String CLEAR_TICKET = "2";
    public static final String CLEAR_FEED_CACHE = "1";
    public static final String CLEAR_COVER_CACHE = "3";
    public static final String CLEAR_PUSH_BANNER = "4";
    public static final String CLEAR_AD_SPLASH = "5";

    public static final String ENABLE_FEEDS = "203";//允许刷新信息流
    public static final String ENABLE_PIC = "204";//允许拉取图片
    public static final String ENABLE_WATERMARK_CAMERA = "205";//允许打开拍摄
    public static final String ENABLE_MINI_VIDEO = "206";//允许下载小视频
    public static final String ENABLE_AD_SPLASH = "207";//允许开屏展示

    public static void cleanApplicationData(Context context, String... ignoreNames) {
        if (context == null) {
            return;
        }
        /*
         * 目录：/data/data/package_name/files 目录 说明：这里主要是一些文件 目录
         * /data/data/package_name/shared_prefs 目录 说明：这里主要是一些SharedPreferences
         * 目录/data/data/package_name/cache 目录 说明：这里主要是一些缓存文件 目录
         * /data/data/package_name/databases 目录 说明：这里主要是一些数据库文件
         */
        cleanInstallDir(context, ignoreNames);
        // After the recursive internal pass, these two clear only the top level of the external
        // files and cache directories; the other public clean methods are not called from here.
        cleanExternalFiles(context, ignoreNames);
        cleanExternalCache(context, ignoreNames);

    }

    /** 清除外部files下的内容(/mnt/sdcard/android/data/com.xxx.xxx/files) */
    private static void cleanExternalFiles(Context context, String... ignoreNames) {
        if (context != null) {
            try {
                // getExternalFilesDir can return null when external storage is unavailable; the
                // null check in deleteFilesByDirectory turns that into a no-op.
                deleteFilesByDirectory(context.getExternalFilesDir(null), ignoreNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void cleanInternalCache(Context context, String... ignoreNames) {
        if (context != null) {
            try {
                deleteFilesByDirectory(context.getCacheDir(), ignoreNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void cleanDatabases(Context context, String... ignoreNames) {
        if (context != null) {
            try {
                // The name test only locates the databases directory through its parent; no
                // database by that name needs to exist, and every entry beside it is handed to
                // deleteFile.
                deleteFilesByDirectory(context.getDatabasePath("test").getParentFile(), ignoreNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void cleanSharedPreference(Context context, String... ignoreNames) {
        if (context != null) {
            try {
                File parentFile = context.getFilesDir().getParentFile();
                /** 清除本应用SharedPreference(/data/data/com.xxx.xxx/shared_prefs) */
                deleteFilesByDirectory(new File(parentFile, "shared_prefs"), ignoreNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 清除/data/data/com.xxx.xxx/files下的内容 */
    public static void cleanFiles(Context context, String... ignoreNames) {
        if (context != null) {
            try {
                deleteFilesByDirectory(context.getFilesDir(), ignoreNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /** 清除应用数据目录(getDir所在的上级目录)下的内容 */
    public static void cleanDirFiles(Context context, String... ignoreNames) {
        if (context != null) {
            try {
                // getDir creates the abc directory if needed only to reach its parent; that
                // directory is then among the top-level entries deleted.
                deleteFilesByDirectory(context.getDir("abc", Context.MODE_PRIVATE).getParentFile(), ignoreNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /** 递归清除files目录的上级目录下的内容 */
    public static void cleanInstallDir(Context context, String... ignoreNames) {
        if (context != null) {
            try {
                recursiveDeleteFilesByDirectory(context.getFilesDir().getParentFile(), ignoreNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     */
    @SuppressLint("NewApi")
    public static void cleanExternalCache(Context context, String... ignoreNames) {
        if (context != null) {
            try {
                deleteFilesByDirectory(context.getExternalCacheDir(), ignoreNames);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /*
    * 删除指定的目录下的文件，这里用于缓存的删除
    */
    private static void deleteFilesByDirectory(File directory, String... ignoreNames) {
        // Shallow: each immediate entry, file or subdirectory, goes to FileUtils.deleteFile unless
        // its name is ignored, and the directory itself stays; a plain file passed as directory is
        // deleted itself.
        if ((directory != null) && directory.exists()) {
            if (directory.isDirectory()) {
                // listFiles returns null on an I/O error, which skips the whole directory.
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File item : files) {
                        if (item != null) {
                            deleteFile(item, ignoreNames);
                        }
                    }
                }
            } else {
                deleteFile(directory, ignoreNames);
            }
        }
    }

    /**
     * Matches only the last path element, exact and case-insensitive, so ignoring "LIB" spares any
     * entry named lib at any depth; an empty name or null array matches nothing.
     */
    private static boolean ignoreName(String name, String... ignoreNames) {
        if (!android.text.TextUtils.isEmpty(name) && ignoreNames != null) {
            for (String ignore : ignoreNames) {
                if (name.equalsIgnoreCase(ignore)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns early on a null or missing path; the top directory is never removed, only emptied.
     */
    private static void recursiveDeleteFilesByDirectory(File directory, String... ignoreNames) {
        if ((directory != null) && directory.exists()) {
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File item : files) {
                        if (item != null) {
                            if (item.isDirectory()) {
                                // An ignored directory is skipped whole, its contents kept.
                                if (!ignoreName(item.getName(), ignoreNames)) {
                                    recursiveDeleteFilesByDirectory(item, ignoreNames);
                                    // Relisting after recursion shows whether anything survived:
                                    // with ignore name keep.db, files/keep.db remains, so files is
                                    // not deleted; a null listing also keeps the directory.
                                    File[] subFiles = item.listFiles();
                                    if ((subFiles != null) && (subFiles.length == 0)) {
                                        deleteFile(item, ignoreNames);
                                    }
                                }
                            } else {
                                deleteFile(item, ignoreNames);
                            }
                        }
                    }
                }
            } else {
                deleteFile(directory, ignoreNames);
            }
        }
    }

    /**
     * The single point where the ignore rule is applied before any deletion.
     */
    private static void deleteFile(File file, String... ignoreNames) {
        if (!ignoreName(file.getName(), ignoreNames)) {
            FileUtils.deleteFile(file);
        }
    }
}
