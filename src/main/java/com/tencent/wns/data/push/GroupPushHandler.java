/*
 * Forwards a downstream push body to a separate service through a Messenger and binds to that
 * service on demand. handlePush checks the stream, calls init to bind if needed, then sends a
 * Message whose bundle carries the body bytes, the uid and the command. handlePushAsync runs the
 * same path on the thread pool and calls back only on success. init blocks on this object's
 * monitor until onServiceConnected calls notifyAll or 20 seconds pass. A failed send calls
 * release, so the next push binds again.
 */
package com.tencent.wns.data.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.tencent.base.Global;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

/**
 * 讨论组Push
 * 组Push通过IPC的方式将收到的推送消息传给讨论组进程，由讨论组进程处理
 */
public class GroupPushHandler implements IPush {
	/**
	 * TAG for LOG
	 */
    private static final String TAG = "GroupPushHandler";

    final Messenger  mClientMessenger = new Messenger(new IncomingHandler());
    Messenger mServiceMessenger = null;

    /**
     * Sets the messenger before mBound, so once init sees mBound true, handlePush has a messenger
     * to send through.
     */
    final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	WnsLog.d(TAG, "onServiceConnected");
            mServiceMessenger = new Messenger(service);
            mBound = true;
            
            // notifyAll must hold the monitor that init waits on; calling it without that monitor
            // throws IllegalMonitorStateException.
            synchronized(GroupPushHandler.this){
            	GroupPushHandler.this.notifyAll();
            }
         }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	WnsLog.d(TAG, "onServiceDisconnected");
            // Clearing mBound makes the next init bind again.
            mBound = false;
            mServiceMessenger = null;
        }
    };
    //获取到上下文的代码
    Context mContext = Global.getContext();
    /**
     * volatile because it is written in the connection callbacks and read by the pushing thread in
     * init and release.
     */
    volatile boolean mBound;
	
    private GroupPushHandler(){
    	
    }
    /**
     * Holder idiom: the instance is built on the first getInstance call, under
     * class-initialization locking.
     */
    private static final class Container{
    	private static final GroupPushHandler instance = new GroupPushHandler();
    }
    
    /**
     * 获取讨论组push处理器单例
     * @return 单例对象
     */
    public static GroupPushHandler getInstance(){
    	return Container.instance;
    }
    
    /**
     * 异步处理接口消息
     * @param stream 推送的消息
     * @param callback 异步处理结束后的回调
     */
    public void handlePushAsync(final QmfDownstream stream, final HandlePushCallback callback) {
        final QmfDownstream downstream = stream;
        // handlePush is synchronized and can block up to 20 seconds in init, so it runs on the
        // pool; the callback fires only when handlePush returns true.
        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (handlePush(downstream) == true) {
                    if (callback != null) {
                        callback.handledSucc();
                    }
                }
            }
        });
    }
    /**
     * 处理通用接口，讨论组Push消息
     * @param stream 讨论组Push消息
     * @return 处理结果
     */
    public synchronized boolean handlePush(QmfDownstream stream){
        Message msg = null;

        if (stream == null) {
        	WnsLog.i(TAG, "stream == null");
            return false;
        } else if (stream.BusiBuff == null) {
        	WnsLog.i(TAG, "stream.BusiBuff == null");
            return false;
        }
		// init re-enters this object's lock; its wait releases that lock entirely, so
		// onServiceConnected can enter its synchronized block during the wait.
		if (init()) {
			msg = Message.obtain();
			msg.getData().putByteArray("data", stream.BusiBuff);
			msg.getData().putString("uid", stream.uid);
			msg.getData().putString("cmd", stream.ServiceCmd);

			try {
				mServiceMessenger.send(msg);
			} catch (Exception e) {
			    WnsLog.e(TAG, "handlePush() send error. " + e.getMessage());
			    // 发送失败，释放绑定，下次重新初始化
				release();
				WnsLog.i(TAG, "handlePush() ipc cmd=" + stream.ServiceCmd);
				return false;
			}
		} else {
			WnsLog.e(TAG, "!init()");
			return false;
		}
		return true;
	}

    /**
     * handle for IPC callback
     */
    static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 未绑定时绑定讨论组进程的推送服务，最多等待20秒
     * @return 初始化结果
     */
    synchronized boolean init() {
    	if(!mBound){
    		WnsLog.d(TAG, "start bindService");
    		Intent intent = new Intent("com.tencent.group.service.GroupPushService");
    		// The action is resolved to an explicit package and class first; if nothing matches,
    		// no bind is attempted.
    		ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
    		if (info == null || info.serviceInfo == null) {
    			WnsLog.e(TAG, "group push service not found");
    			return false;
    		}
    		intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
    		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        	try{
        		// Returns on notifyAll, on timeout or spuriously; an interrupt is only logged, and
        		// in every case the result is whatever mBound holds then.
        		wait(20 * 1000);
        	}catch(InterruptedException e){
        		WnsLog.e(TAG, "group handler bind failed", e);
        	}
        	WnsLog.d(TAG, "end bindService mBound = " + mBound);
        	return mBound;
		}
    	return true;
    }
	/**
	 * Unbinds only when bound; mServiceMessenger is left as it is and replaced on the next
	 * connection.
	 */
	public void release(){
		if(mBound){
			mContext.unbindService(mConnection);
			mBound = false;
		}
	}
    
}
