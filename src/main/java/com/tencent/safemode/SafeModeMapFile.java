/*
 * Keeps a string-keyed map in memory and persists it as one Java-serialized object at path. The
 * path constructor loads the file at once; getters convert stored values through toString with a
 * fallback default, and putters change only memory until commit rewrites the whole file. Loading
 * never throws: a missing, unreadable or otherwise failing file leaves an empty map, and a file
 * that is not a serialized stream is deleted and replaced in memory by a one-entry marker map.
 */
package com.tencent.safemode;

import android.text.TextUtils;

import com.tencent.base.util.DataUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

public class SafeModeMapFile {
    private static final String TAG = "SafeModeMapFile";

    private String path;
    private Map<String, Object> data;
    public SafeModeMapFile(String path) {
        this.path = path;
        init();
    }

    /**
     * Leaves path null, so this instance is memory only: commit reaches save, which logs and
     * returns without writing.
     */
    public SafeModeMapFile(){
        data = Maps.newHashMap();
    }

    private void init() {
        try {
            load();
        } catch (Exception e) {
            SafeModeLog.trace(16, TAG, "load file failed , path=" + path, e);
        } finally {
            // Catches load returning early, as for a missing file, or a file holding a serialized
            // null.
            if (data == null) {
                data = Maps.newHashMap();
            }
        }
    }

    public String getString(String key, String defaultValue) {
        Object result = data.get(key);
        return result != null ? result.toString() : defaultValue;
    }

    public SafeModeMapFile putString(String key, String value) {
        data.put(key, value);
        return this;
    }

    /**
     * Parses the stored value's text, so an Integer 5 or the String "42" both convert; text such
     * as "abc" or a number past the long range falls back to defaultValue.
     */
    public long getLong(String key, long defaultValue) {
        Object result = data.get(key);
        if (result != null) {
            try {
                defaultValue = Long.parseLong(result.toString());
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    public SafeModeMapFile putLong(String key, long value) {
        data.put(key, value);
        return this;
    }

    public SafeModeMapFile putBoolean(String key, boolean value) {
        data.put(key, value);
        return this;
    }

    /**
     * Only a missing or null value returns defaultValue; any stored text other than "true", in any
     * letter case, yields false.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object result = data.get(key);
        return result != null ? Boolean.parseBoolean(result.toString()) : defaultValue;
    }

    /**
     * A value stored by putLong such as 3000000000 does not fit an int, so parseInt fails and
     * defaultValue is returned.
     */
    public int getInt(String key, int defaultValue) {
        Object result = data.get(key);
        if (result != null) {
            try {
                defaultValue = Integer.parseInt(result.toString());
            } catch (NumberFormatException e) {

            }
        }
        return defaultValue;
    }

    public SafeModeMapFile putInt(String key, int value) {
        data.put(key, value);
        return this;
    }

    public SafeModeMapFile clear() {
        data.clear();
        return this;
    }

    /**
     * Exceptions from save are logged and not rethrown, so a caller cannot tell a failed write
     * from a successful one.
     */
    public void commit() {
        try {
            save();
        } catch (Exception e) {
            SafeModeLog.trace(16, TAG, "save file failed , path=" + path, e);
        }
    }

    private synchronized void load() throws Exception {
        if (TextUtils.isEmpty(path)) {
            SafeModeLog.trace(16, TAG, "load file failed, path is null , path=" + path, null);
            return;
        }
        ObjectInputStream ois = null;
        File file = new File(path);
        if (!file.exists()) {
            SafeModeLog.trace(2, TAG, "load file failed, file is not exist , path=" + path, null);
            return;
        }
        if (!file.canRead()) {
            SafeModeLog.trace(2, TAG, "load file failed, file is not readable , path=" + path, null);
            return;
        }
        boolean corrupted = false;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            this.data = (Map<String, Object>) ois.readObject();
        } catch (StreamCorruptedException e1) {
            this.data = Maps.newHashMap();
            this.data.put("persist-type", "bundle");
            corrupted = true;
        } finally {
            DataUtils.closeDataObject(ois);
        }

        // the file is not a serialized map, drop it
        if (corrupted) {
            FileUtils.deleteFile(file);
        }

        SafeModeLog.trace(4, TAG, "load file succ , path=" + path, null);


    }

    /**
     * Creates the file if absent; opening FileOutputStream truncates it, so the whole map is
     * rewritten on every save.
     */
    private synchronized void save() throws Exception {
        if (path == null) {
            SafeModeLog.trace(16, TAG, "save file failed, path is null , path=" + path, null);
            return;
        }
        ObjectOutputStream bos = null;

        File file = new File(path);
        if (!file.exists()) {
            SafeModeLog.trace(2, TAG, "  file is not exist create one , path=" + path, null);
            file.createNewFile();
        }

        if (!file.canWrite()) {
            SafeModeLog.trace(2, TAG, "save file failed, file is not writeable , path=" + path, null);
            return;
        }

        try {
            bos = new ObjectOutputStream(new FileOutputStream(file));
            bos.writeObject(this.data);
        } finally {
            DataUtils.closeDataObject(bos);
        }
        SafeModeLog.trace(4, TAG, "save file succ , path=" + path, null);
    }

    /**
     * The null check is a fallback; both constructors leave data non-null.
     */
    public boolean isEmpty(){
        return data == null ? true : data.isEmpty();
    }
}
