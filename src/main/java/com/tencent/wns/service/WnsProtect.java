/*
 * Records restart timestamps in a private app file and triggers safe mode when too many restarts
 * fall within a sliding time window. check loads the list through loadHistory, drops entries older
 * than the window, appends the current time, and saves the result. When the count reaches the
 * limit, it also calls triggerSafeMode. The window length and count limit are read from
 * SafeModeManagerClient on every call. The list stays in ascending order because a time is
 * appended only when it is not earlier than the last entry; an earlier time resets the history
 * instead.
 */
package com.tencent.wns.service;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.safemode.SafeModeConst;
import com.tencent.safemode.SafeModeManagerClient;
import com.tencent.wns.debug.WnsLog;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedList;

/**
 * 记录重启历史，在时间区间内重启次数过多时触发安全模式
 */
public class WnsProtect {
    private final static String TAG = "WnsProtect";

    private final static String mFileName = "restartHistory";
    public static void check(long currTimestamp) {
        //重启计数的时间区间长度
        long restartDurationThreshold = SafeModeManagerClient.getInstance().getRestartDurationThreshold();
        //时间区间内允许的重启次数上限
        long restartMaxTimes = SafeModeManagerClient.getInstance().getRestartMaxTimes();

        // A zero window turns the check off and leaves the stored history untouched.
        if(restartDurationThreshold == 0){
            return;
        }

        //读取文件中的历史重启时间轴
        LinkedList<Long> events = loadHistory();
        if(events == null){
            events = new LinkedList<Long>();
        }

        if(events.size() == 0) { //若是第一次重启
            events.add(currTimestamp);
            saveHistory(events);
            return;
        }

        //若最后一次启动时间都比果当前还大，则系统时间肯定改过
        if(currTimestamp < events.get(events.size() - 1)){
            clear();
            return;
        }

        //计算时间区间的起始时间戳（之前的不计算在内）
        long beginTimestamp = currTimestamp - restartDurationThreshold;

        WnsLog.w(TAG, "restartTime = "+ currTimestamp
                + ", restartDurationThreshold"+ restartDurationThreshold);

        //在时间区间范围内才做如下处理
        if(beginTimestamp > events.get(0)) {
            if (beginTimestamp >= events.get(events.size() - 1)) {//若当前队列里“所有”的时间都不在需要关心的“时间区间”内，则清空队列
                events.clear();
            } else { //若时间区间的起始时间，在队列中有相应的记录，就需要从队列头部把“没用”的记录删掉
                //用二分查找定位起始时间戳在已排序队列中的位置
                int expiredTimePos = Collections.binarySearch(events, beginTimestamp);
                //找到时，删除该位置之前的记录
                if (expiredTimePos >= 0) {
                    for (int i = 0; i < expiredTimePos; i++) {
                        // remove() takes from the head, which holds the oldest timestamps.
                        events.remove();
                    }
                } else {//未找到时，-expiredTimePos - 1 为插入位置，删除该位置之前的记录
                    int count = -expiredTimePos - 1;
                    for (int i = 0; i < count; i++) {
                        events.remove();
                    }
                }
            }
        }

        events.add(currTimestamp);
        // The count includes the restart just appended; in the example above, a limit of 3 with
        // [50000, 70000, 100000] triggers safe mode.
        if(events.size() >= restartMaxTimes){
            clear();
            SafeModeManagerClient.getInstance().triggerSafeMode(7, SafeModeConst.SafeModeScene.START_CRASH_NATIVE);
        }

        // Overwrites the file with the pruned list, which includes the current restart.
        saveHistory(events);
    }

    /**
     * Writes an empty list rather than deleting the file, so the next load yields zero entries.
     */
    public static void clear(){
        saveHistory(new LinkedList<Long>());
    }

    /**
     * Opens the file in MODE_PRIVATE, replacing the previous content. Write errors are logged and
     * not thrown, so callers never learn whether the history was saved.
     */
    private static void saveHistory(LinkedList<Long> events){
        final Context appCtx = Global.getApplicationContext();
        if (appCtx == null){
            WnsLog.e(TAG, "saveHistory() Global.getApplicationContext() == null");
            return;
        }

        FileOutputStream fos;
        ObjectOutputStream os = null;
        try {
            fos = appCtx.openFileOutput(mFileName, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(new BufferedOutputStream(fos));
            os.writeObject(events);
        } catch (Exception e) {
            WnsLog.e(TAG, "writeObject Exception", e);
        }

        if (os != null){
            try {
                os.close();
            }catch (Exception e) {
                WnsLog.e(TAG, "closeObject Exception", e);
            }
        }
    }

    /**
     * Returns an empty list when there is no application context, no file, or a stored null. Any
     * other read error, such as a corrupt file or an object that is not a LinkedList, deletes the
     * file so the next check starts fresh.
     */
    private static LinkedList<Long> loadHistory(){
        LinkedList<Long> result = new LinkedList<Long>();

        final Context appCtx = Global.getApplicationContext();
        if (appCtx == null){
            WnsLog.e(TAG, "loadHistory() Global.getApplicationContext() == null");
            return result;
        }

        FileInputStream fis;
        ObjectInputStream is = null;
        try {
            fis = appCtx.openFileInput(mFileName);
            is = new ObjectInputStream(fis);
            result = (LinkedList<Long>)is.readObject();
            if (result == null){
                result = new LinkedList<Long>();
            }
        }catch (FileNotFoundException exp){
            WnsLog.e(TAG, "loadHistory() FileNotFoundException");
        }catch (Exception e2) {
            WnsLog.e(TAG, "loadHistory() readObject Exception", e2);
            appCtx.deleteFile(mFileName);
        }


        if (is != null) {
            try {
                is.close();
            }catch (Exception e) {
                WnsLog.e(TAG, "closeObject Exception", e);
            }
        }

        return result;
    }
}
