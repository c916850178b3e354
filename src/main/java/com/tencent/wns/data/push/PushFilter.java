/*
 * Keeps two kinds of dedup state for push messages. One is a last push time per key, stored
 * through Option. The other is a per-uin list of up to 100 recent AddTime values, held in memory
 * and mirrored to a serialized file in the app's files directory. getPushTime also moves a legacy
 * "pushTime" value from the "wns_data" preferences into the keyed option when no keyed value
 * exists. Public methods synchronize on the singleton, so the map and the file writes are not used
 * concurrently through them.
 */
package com.tencent.wns.data.push;

import android.content.SharedPreferences;

import com.tencent.base.Global;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.ProcessUtils;
import com.tencent.base.util.Singleton;
import com.tencent.wns.data.Option;
import com.tencent.wns.debug.WnsTracer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Push消息的过滤器
 */
public class PushFilter {
	/**
	 * TAG for LOG
	 */
    private static final String TAG = "PushFilter";

    /**
     * 记录推送时间的键
     */
    private static final String PUSH_TIME_KEY_PREFIX = "push_time";

    /**
     * 推送缓存文件名的前缀
     */
    private static final String PUSH_TIME_CACHE_KEY_PREFIX 
    	= "push_time_cache_"+ ProcessUtils.myProcessName(Global.getApplicationContext())+"_";

	/**
	 * Filled lazily from file on first use per uin; entries are never removed.
	 */
	private Map<Long, LinkedList<Long>> pushCacheMap;
	
	private PushFilter(){
		pushCacheMap = new HashMap<Long,LinkedList<Long>>();
	}
	
	private static final Singleton<PushFilter> singleton = new Singleton<PushFilter>(){
        protected PushFilter create()
        {
            return new PushFilter();
        }
    };

	/**
	 * 获取Push过滤器实体
	 * @return
	 */
    public static PushFilter getInstance(){
		return singleton.get();
	}
    
    /**
     * 获取push时间
     * @param uid
     * @return
     */
    public synchronized long getPushTime(String uid){
    	long push_time = Option.getLong(getPushTimeKey(uid), 0);
        // Zero means no stored value; only then is the legacy preference read.
        if(push_time == 0){
            WnsTracer.autoTrace(4, TAG, "check key 'pushTime'", null);
            SharedPreferences sharedpreferences = Global.getContext().getSharedPreferences("wns_data", 0);
            push_time = sharedpreferences.getLong("pushTime", 0l);
            if(push_time > 0){
                // Copies the legacy value under the new key and removes the old entry, so only the
                // first uid that finds no stored value receives it.
                setPushTime(uid, push_time);
                sharedpreferences.edit().remove("pushTime").commit();
            }
        }
    	WnsTracer.autoTrace(4, TAG, "getPushTime pushTime = " + push_time +",uin=" + uid, null);
    	return push_time;
    }
    
    /**
     * 设置push时间
     * @param uid
     * @param time
     */
    public synchronized void setPushTime(String uid, long time){
    	WnsTracer.autoTrace(4, TAG, "set pushTime = " + time +",uin=" + uid, null);
    	Option.putLong(getPushTimeKey(uid), time).commit();
    }
    
    /**
     * 根据uid获取push time的key
     * @param uid
     * @return
     */
    private String getPushTimeKey(String uid){
    	// E.g. "12345WnsShare" becomes "push_time_12345WnsShare".
    	return PUSH_TIME_KEY_PREFIX +"_"+uid;
    }
    public synchronized void addPush(long uid,long addtime){
    		try{
    			LinkedList<Long> cache = getPushCache(uid);
    			// A value already present is not added again; a new one is appended, and when the
    			// list passes 100 the head is dropped, so at most 100 values per uin are kept and
    			// the whole list is rewritten to file on each change.
    			if(!cache.contains(addtime)){
    				cache.add(addtime);
    				if(cache.size()>100){
    					cache.remove(0);
    				}
    				saveCacheToFile(uid, cache);
    			}
    		}catch(Throwable e){
    			e.printStackTrace();
    		}
    }

    public synchronized boolean pushExist(long uid,long addtime){
    	try{
    		LinkedList<Long> cache = getPushCache(uid);
    		return cache.contains(addtime);
    	}catch(Throwable e){
    		e.printStackTrace();
    	}
    	// A failure reads as not found, which in BusinessPush leads to adding the value and
    	// reporting a new filter hit.
    	return false;
    }
    
    private LinkedList<Long> getPushCache(long uid){
		LinkedList<Long> cacheObj = pushCacheMap.get(uid);
        if (cacheObj == null) {
            // A missing or unreadable file gives an empty list; the list is cached either way, so
            // each uin's file is read at most once.
            cacheObj = readCacheFromFile(uid);
            if (cacheObj == null) {
                cacheObj = new LinkedList<Long>();
            }
            pushCacheMap.put(uid,cacheObj);
        }
        return cacheObj;
	}
    
    private LinkedList<Long> readCacheFromFile(long uid) {
        try {
            File file = getSaveFile(uid);

            if (null != file) {
                // A file holding anything other than a LinkedList throws ClassCastException, which
                // is caught below and gives null.
                return (LinkedList<Long>) FileUtils.readObjFromFile(file);
            }
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "", e);
        }

        return null;
    }
    
    private void saveCacheToFile(long uid,final LinkedList<Long> cache) {
        File file = getSaveFile(uid);

        if (null != file) {
            FileUtils.writeObj2File(file, cache);
        }
    }

    private File getSaveFile(long uid) {
        File pushDir = Global.getApplicationContext().getFilesDir();
        if (null == pushDir) {
            return null;
        } else {
            // The name includes the process name and uin, so each process keeps its own cache file
            // per uin.
            return new File(pushDir, PUSH_TIME_CACHE_KEY_PREFIX + uid);
        }
    }
	
}
