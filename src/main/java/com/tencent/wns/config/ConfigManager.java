/*
 * Stores server-pushed configuration as a two-level map from section name to property map, and
 * persists it in two files in the app's private storage. One file holds only six core sections and
 * the other holds every section. The singleton loads the core file eagerly and feeds it to
 * Settings and IpInfoManager, while the full file is loaded lazily under its own lock the first
 * time a reader or update needs it. onConfigUpdate decodes raw byte blobs on a worker thread and
 * writes cookies and flag into both configs. It then saves both files and pushes a copy of the
 * full map to Settings, IpInfoManager and Observers. Cookies and scene flag are reported only when
 * both files agree.
 */
package com.tencent.wns.config;

import android.content.Context;

import com.qq.jce.wup.OldUniAttribute;
import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;
import com.tencent.base.debug.PerfLog;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.util.CaseInsensitiveHashMap;
import com.tencent.wns.debug.WnsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;

public class ConfigManager extends Observable {
    private static final String TAG = "ConfigManager";

    /**
     * Written into every saved Config; loadConfig rejects a file whose stored version differs, so
     * raising this number makes existing files be ignored and replaced by empty configs.
     */
    private static final int VERSION_CODE = 7;

    /**
     * Created when the class initializes, so the first touch of ConfigManager runs onInitialize
     * and reads the core file on that thread.
     */
    private static ConfigManager configMgr = new ConfigManager();

    Settings settings = null;
    // ipList
    IpInfoManager ipManager = null;
    /**
     * File names resolved under getFilesDir; the busi file receives every decoded section, the wns
     * file only the sections picked in updateWnsConfig.
     */
    String configBusiPath = "wns_configBusiV1";
    String configWnsPath = "wns_configWnsV1";
    Context context = null;
    /**
     * Guarded by cfgWnsLock and assigned by loadWns during construction, so it is non-null
     * afterwards; cfgBusi stays null until waitForAllCfgLoaded runs.
     */
    private Config cfgWns;
    private Config cfgBusi;

    private Object cfgWnsLock = new Object();
    private Object cfgBusiLock = new Object();

    /**
     * Serialized layout: scene flag int, version int, cookies UTF, section count, then for each
     * section its name, its property count and key/object pairs; readExternal and writeExternal
     * must keep this order in step.
     */
    private static final class Config implements Externalizable {
        private static final long serialVersionUID = 7089438007967540671L;

        int mSceneFlag = 0;
        String Cookies = null;
        int version = VERSION_CODE;
        Map<String, Map<String, Object>> value = new HashMap<String, Map<String, Object>>();

        Config() {
            Cookies = "";
            mSceneFlag = 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            int index = 0, sizeA = 0, sizeB = 0;
            Map<String, Object> mapB = null;
            mSceneFlag = input.readInt();
            version = input.readInt();
            Cookies = input.readUTF();
            sizeA = input.readInt();
            // A section count of zero or of 1000 or more leaves value empty and reads nothing
            // further.
            if (sizeA > 0 && sizeA < 1000) {
                while (sizeA-- > 0) {
                    String keyA = input.readUTF();
                    sizeB = input.readInt();
                    if (sizeB > 0 && sizeB < 1000) {
                        mapB = new HashMap<String, Object>();
                        while (sizeB-- > 0) {
                            mapB.put(input.readUTF(), (Object) input.readObject());
                            index++;
                        }
                    }
                    if (keyA != null && mapB != null) {
                        value.put(keyA, mapB);
                    }
                }
            }

            WnsLog.i(TAG,
                    "read cfg.size " + index + ",cookies.hash=" + (Cookies == null ? 0 : Cookies.hashCode())
                            + ",flag=" + mSceneFlag);
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            int index = 0;
            output.writeInt(mSceneFlag);
            output.writeInt(version);
            output.writeUTF(Cookies);
            int size = value.size();
            output.writeInt(size);
            if (size > 0) {
                for (Entry<String, Map<String, Object>> entryA : value.entrySet()) {
                    String keyA = entryA.getKey();
                    Map<String, Object> mapB = entryA.getValue();
                    output.writeUTF(keyA);
                    if (mapB != null) {
                        output.writeInt(mapB.size());
                        for (Entry<String, Object> entryB : mapB.entrySet()) {
                            output.writeUTF(entryB.getKey());
                            output.writeObject(entryB.getValue());
                            index++;
                        }
                    } else {
                        // A null section map is written with count 0 so the reader still sees a
                        // count after every section name.
                        output.writeInt(0);
                    }
                }
            }

            WnsLog.i(TAG,
                    "save cfg.size " + index + ",cookies.hash=" + (Cookies == null ? 0 : Cookies.hashCode()) + ",flag="
                            + mSceneFlag);
        }
    }

    public static ConfigManager getInstance() {
        return configMgr;
    }

    private ConfigManager() {
        long begin = System.currentTimeMillis();
        settings = new Settings();
        ipManager = new IpInfoManager();
        onInitialize();
        PerfLog.w("ConfigManager init=" + (System.currentTimeMillis() - begin));
    }

    public void onInitialize() {
        context = Global.getContext();
        loadWns();
    }

    /**
     * The copy is taken under the lock and pushed after releasing it, so Settings and
     * IpInfoManager callbacks run without holding cfgWnsLock; on first install values stays null
     * and configUpdate ignores it.
     */
    private void loadWns() {
        Map<String, Map<String, Object>> values = null;
        synchronized (cfgWnsLock) {
            // init
            cfgWns = loadConfig(configWnsPath, context);
            if (cfgWns != null) {
                values = deepCopy(cfgWns.value);
                WnsLog.i(TAG, "config file exists!");
            } else {
                // 首次安装
                cfgWns = new Config();
                WnsLog.e(TAG, "config file not exists!");
            }
        }
        configUpdate(values);
    }

    /**
     * Callers already hold cfgBusiLock; Java monitors are reentrant, so the nested synchronized
     * does not block.
     */
    private void waitForAllCfgLoaded() {
        // busi in one file: busi&wns config file
        synchronized (cfgBusiLock) {
            if (cfgBusi == null) {
                loadAllCfg();
            }
        }
    }

    /**
     * A missing, mismatched or unreadable file still leaves cfgBusi as an empty Config, so callers
     * can dereference it after this returns.
     */
    private void loadAllCfg() {
        // busi in one file: busi&wns config file
        synchronized (cfgBusiLock) {
            cfgBusi = loadConfig(configBusiPath, context);
            if (cfgBusi != null) {
                WnsLog.i(TAG, "busi config file exists!");
            } else {
                cfgBusi = new Config();
                WnsLog.e(TAG, "busi config file not exists!");
            }
        }
    }

    /**
     * Both files must hold the same cookies; for example wns "abc" with busi "" returns "", and
     * null in either also returns "".
     */
    public String getConfigCookies() {
        String cookiesA = null;
        synchronized (cfgWnsLock) {
            cookiesA = cfgWns.Cookies;
        }

        String cookiesB = null;
        synchronized (cfgBusiLock) {
            waitForAllCfgLoaded();
            cookiesB = cfgBusi.Cookies;
        }

        if (cookiesA == null || cookiesB == null) {
            cookiesA = "";
        } else if (!cookiesA.equals(cookiesB)) {
            cookiesA = "";
        }
        WnsLog.i(TAG, "cookies.hash = " + (cookiesA == null ? 0 : cookiesA.hashCode()));
        return cookiesA;
    }

    /**
     * A mismatch between the two files yields 0, e.g. flags 3 and 0 give 0.
     */
    public int getConfigCookiesSceneFlag() {
        int flagA = 0;
        synchronized (cfgWnsLock) {
            flagA = cfgWns.mSceneFlag;
        }
        int flagB = 0;
        synchronized (cfgBusiLock) {
            waitForAllCfgLoaded();
            flagB = cfgBusi.mSceneFlag;
        }
        if (flagA != flagB) {
            flagA = 0;
        }
        WnsLog.i(TAG, "sceneFlag = " + flagA);
        return flagA;
    }

    // 读取配置中心参数
    public Config loadConfig(String fileName, Context context) {
        if (fileName == null || context == null) {
            return null;
        }

        FileInputStream fis = null;
        Config config = null;
        try {
            String filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                WnsLog.i(TAG, file.getAbsolutePath() + " not exist");
                return null;
            }
            fis = context.openFileInput(fileName);
            if (null == fis) {
                WnsLog.i(TAG, "read null");
                return null;
            }
            config = new Config();
            config.readExternal(new ObjectInputStream(new BufferedInputStream(fis)));
            // The version is the second field but is checked only after readExternal has consumed
            // the whole stream.
            if (config.version != VERSION_CODE) {
                WnsLog.w(TAG, "config versionCode not match, savedCode=" + config.version + ", expected versionCode="
                        + VERSION_CODE);
                return null;
            }

        } catch (Exception e) {
            config = null;
            WnsLog.e(TAG, "loadConfig fail", e);
        } catch (OutOfMemoryError e) {
            config = null;
            WnsLog.e(TAG, "loadConfig fail", e);
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                    fis = null;
                } catch (IOException e) {
                    WnsLog.e(TAG, "loadConfig fail", e);
                }
            }
        }
        return config;
    }

    /**
     * A null or empty map returns at once, leaving cookies and flag unchanged; otherwise work runs
     * on the pool, so the order in which overlapping updates apply depends on that pool.
     */
    public void onConfigUpdate(final String cookies, final int flag, final Map<String, byte[]> config) {
        if (config == null || config.isEmpty()) {
            return;
        }
        WnsThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Map<String, Map<String, Object>> values = decodeRawCfg(config);
                WnsLog.i(TAG, "onUpdateCfg, cookies=" + cookies + ",cookies.hash = "
                        + (cookies == null ? 0 : cookies.hashCode()) + ", flag=" + flag + ", printing all new "
                        + "cfg values...");
                ConfigManager.this.printConfigItem(values);

                // The wns lock is released before the busi lock is taken, so the two locks are
                // never held together here.
                synchronized (cfgWnsLock) {
                    // 配置参数
                    cfgWns.mSceneFlag = flag;
                    cfgWns.Cookies = cookies;
                    updateWnsConfig(values);
                }

                Map<String, Map<String, Object>> newVal;
                synchronized (cfgBusiLock) {
                    waitForAllCfgLoaded();
                    cfgBusi.mSceneFlag = flag;
                    cfgBusi.Cookies = cookies;
                    // wns-busi in one configFile
                    saveConfig(values, configBusiPath, cfgBusi);
                    // The snapshot is taken under the lock so configUpdate and observers work on
                    // maps later updates will not alter.
                    newVal = deepCopy(cfgBusi.value);
                }

                configUpdate(newVal);
                notifyUpdateConfig(newVal);
            }
        });
    }

    /**
     * Copies just these six sections; a section absent from values is skipped by addConfigItem and
     * its stored copy is kept. The file is saved even when none of them was present. Names match
     * case-sensitively here, unlike the case-insensitive map in configUpdate.
     */
    private void updateWnsConfig(Map<String, Map<String, Object>> values) {
        if (values == null || values.isEmpty()) {
            return;
        }

        addConfigItem("LoginState", values.get("LoginState"), cfgWns);
        addConfigItem("WNSSettting", values.get("WNSSettting"), cfgWns);
        addConfigItem("TraceLog", values.get("TraceLog"), cfgWns);
        addConfigItem("ReportSetting", values.get("ReportSetting"), cfgWns);
        addConfigItem("WNSServerList", values.get("WNSServerList"), cfgWns);
        addConfigItem("WifiOptimalSer", values.get("WifiOptimalSer"), cfgWns);

        // 保存配置中心参数
        saveConfig(configWnsPath, cfgWns);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> decodeRawCfg(Map<String, byte[]> values) {
        Map<String, Map<String, Object>> value = null;

        if (values != null && values.size() != 0) {
            // Sized so the map need not rehash at the default load factor; 6 blobs give capacity
            // 9.
            value = new HashMap<String, Map<String, Object>>((int) (values.size() / 0.75) + 1);
            for (Iterator iterator = values.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                UniAttribute decoder = new UniAttribute();
                ((OldUniAttribute) decoder).a("UTF-8");
                // Each blob is decoded on its own; a blob for which decoder.b() is true is skipped
                // without affecting the others.
                decoder.a(values.get(key));
                if (decoder.b()) {
                    continue;
                }
                Map<String, Object> propertyMap = new HashMap<String, Object>((int) (decoder.c() / 0.75) + 1);
                for (Iterator iterator1 = decoder.a().iterator(); iterator1.hasNext();) {
                    String property = (String) iterator1.next();
                    // Properties whose decoded value is null are dropped, and a section left with
                    // no properties is not stored at all.
                    if (decoder.c(property) != null) {
                        propertyMap.put(property, decoder.c(property));
                    }
                }

                if (!propertyMap.isEmpty()) {
                    value.put(key, propertyMap);
                }
            }

        }
        return value;
    }

    /**
     * Wrapped case-insensitively so Settings and IpInfoManager find section names regardless of
     * letter case.
     */
    private void configUpdate(Map<String, Map<String, Object>> values) {
        if (values != null && !values.isEmpty()) {
            Map<String, Map<String, Object>> valuesIgnoreCase = CaseInsensitiveHashMap.transform(values);
            settings.onConfigUpdate(valuesIgnoreCase);
            ipManager.onConfigUpdate(valuesIgnoreCase);
        }
    }

    // 保存配置中心参数
    public void saveConfig(Map<String, Map<String, Object>> values, String cfgPath, Config cfg) {
        if (values != null) {
            if (addConfigItem(values, cfg)) {
                saveConfig(cfgPath, cfg);
            }
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which truncates the existing file before writing.
     */
    private void saveConfig(String cfgPath, Externalizable cfg) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            WnsLog.i(TAG, "saving cfg to file " + cfgPath);
            if (context == null) {
                return;
            }
            fos = context.openFileOutput(cfgPath, 0);
            oos = new ObjectOutputStream((new BufferedOutputStream(fos)));
            cfg.writeExternal(oos);
        } catch (Exception e) {
            WnsLog.e(TAG, "saveConfig fail", e);
        } finally {
            if (oos != null) {
                try {
                    // Closing the object stream also flushes and closes the buffered and file
                    // streams beneath it.
                    oos.close();
                    oos = null;
                } catch (IOException e) {
                    WnsLog.e(TAG, "saveConfig fail", e);
                }
            }
        }
    }

    /**
     * True if any section was stored; sections with null or empty maps are skipped.
     */
    private boolean addConfigItem(Map<String, Map<String, Object>> values, Config cfg) {
        boolean ret = false;
        if (cfg.value == null || values == null) {
            ret = false;
        } else {
            for (String item : values.keySet()) {
                if (addConfigItem(item, values.get(item), cfg)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Stores a shallow copy of the property map so later changes to the caller's map do not reach
     * the stored section; an empty map is rejected so it cannot erase a stored section.
     */
    private boolean addConfigItem(String key, Map<String, Object> values, Config cfg) {
        boolean ret = false;
        boolean paramRight = cfg.value != null && values != null && !values.isEmpty();
        if (paramRight) {
            Map<String, Object> propertyMap = new HashMap<String, Object>();
            propertyMap.putAll(values);
            cfg.value.put(key, propertyMap);
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    // 通知需要配置中心参数的模块
    public void notifyUpdateConfig(Map<String, Map<String, Object>> values) {
        try {
            WnsLog.i(TAG, "notify cfg update");
            // Observable.notifyObservers does nothing unless the changed flag is set, and
            // observers run on the calling thread, which for updates is a pool thread.
            setChanged();
            notifyObservers(values);
        } catch (Exception e) {
            WnsLog.e(TAG, "notifyUpdateConfig fail!", e);
        }
    }

    public Settings getSetting() {
        return settings;
    }

    public IpInfoManager getIpInfoManager() {
        return ipManager;
    }

    /**
     * Triggers the lazy load of the full file and may return null when no sections are stored.
     */
    public Map<String, Map<String, Object>> getConfig() {
        synchronized (cfgBusiLock) {
            waitForAllCfgLoaded();
            return deepCopy(cfgBusi.value);
        }
    }

    /**
     * Copies both map levels, but the property values themselves are shared. Empty inner maps are
     * dropped, and a null or empty source gives null rather than an empty map.
     */
    private Map<String, Map<String, Object>> deepCopy(Map<String, Map<String, Object>> srcValue) {
        Map<String, Map<String, Object>> dest = null;

        if (srcValue != null && !srcValue.isEmpty()) {
            dest = new HashMap<String, Map<String, Object>>();

            for (Entry<String, Map<String, Object>> entry : srcValue.entrySet()) {
                Map<String, Object> valueA = entry.getValue();
                if (valueA != null && !valueA.isEmpty()) {
                    Map<String, Object> newValueA = new HashMap<String, Object>();
                    newValueA.putAll(valueA);
                    dest.put(entry.getKey(), newValueA);
                }
            }
        }

        return dest;
    }

    private void printConfigItem(Map<String, Map<String, Object>> values, String key) {
        if (values != null && !values.isEmpty()) {
            Map<String, Object> val = values.get(key);
            if (val != null && !val.isEmpty()) {
                WnsLog.i(TAG, "cfg for key:" + key + "{ " + val + "}");
            }
        }
    }

    private void printConfigItem(final Map<String, Map<String, Object>> values) {
        if (values != null && !values.isEmpty()) {
            // Logging runs as a separate pool task so formatting large maps does not delay the
            // update.
            WnsThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    StringBuilder builder = new StringBuilder();
                    for (Entry<String, Map<String, Object>> value : values.entrySet()) {
                        builder.setLength(0);
                        builder.append("main key = ").append(value.getKey()).append("{");

                        // These four sections are logged as key and value hash code only; values
                        // are non-null because decodeRawCfg drops null properties.
                        if ("DownloadDirectIP_a".equals(value.getKey()) || "PhotoABSvrList".equals(value.getKey())
                                || "PhotoSvrList".equals(value.getKey()) || "ExtraConfig".equals(value.getKey())) {

                            builder.append("only value hash || ");
                            Map<String, Object> thirdValue = value.getValue();
                            if (thirdValue != null) {
                                for (Entry<String, Object> item : thirdValue.entrySet()) {
                                    builder.append(item.getKey()).append("=").append(item.getValue().hashCode())
                                            .append(",");
                                }
                            }
                        } else {
                            builder.append("values || ").append(value.getValue());
                        }
                        builder.append("}");
                        WnsLog.i(TAG, builder.toString());
                    }

                    WnsLog.w(TAG, "configManager print  time cost=" + (System.currentTimeMillis() - start));
                }
            });
        }
    }

    /**
     * Reads through Settings, whose contents come from configUpdate, so the default is returned
     * until a config has been loaded or pushed.
     */
    public long getWnsSettingCfg(String attrName, long defaultValue) {
        return getSetting().getLong(attrName, defaultValue);
    }
}
