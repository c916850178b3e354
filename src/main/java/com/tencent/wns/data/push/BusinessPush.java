/*
 * Decodes a downstream push packet into its message list and routes messages that carry a
 * registered tag to their sub-handler. It drops other messages whose AddTime is not after the last
 * acknowledged push time that PushFilter stores, and passes the rest to the one registered
 * BusinessPushListener. The singleton holds that listener and a tag-to-handler map. When the
 * listener accepts the batch, or no message was left for it, the stored push time is advanced
 * (unless the dedup opt-out flag decides otherwise) and an ack is sent through SessionManager.
 * Failures and per-message counts go to AccessCollector.
 */
package com.tencent.wns.data.push;

import android.text.TextUtils;

import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.data.protocol.PushResponseAck;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WNS自己的Push，通过{@link #setListener(BusinessPushListener)}来指定需要接收的消息
 */
public class BusinessPush implements IPush {
	/**
	 * TAG for LOG
	 */
	private static final String TAG = "BusinessPush";
	
	/**
	 * 当前Push对象的引用
	 */
	private static BusinessPush push = new BusinessPush();

	/**
	 * 与uin拼接成保存推送时间的键
	 */
	public static String WNS_SHARE = "WnsShare";

	/**
	 * 用于描述BusinessPush自己的Push监听器
	 */
	BusinessPushListener mListener = null;
	
	//子业务STMsg的回调收口到这里，以tag为key, IPushSTMsg作为value
	//业务注册STMsg回调，需要显式的注册tag
	private ConcurrentHashMap<String, IPushSTMsg> pushSTMsgMap = new ConcurrentHashMap<String, IPushSTMsg>();

	/**
	 * 初始化的对象
	 */
	BusinessPush(){
		// Messages tagged "wns.logupload" go to LogUploadPush.handleSTMsg before any dedup check;
		// any other tag needs an entry in this map to be routed.
		pushSTMsgMap.put("wns.logupload", LogUploadPush.Instance());
	}

	/**
	 * 获取Push的单例对象
	 * @return
	 */
	public static BusinessPush Instance() {
		// Created in the static field initializer, so all callers share one listener and one tag
		// map.
		return push;
	}

	/**
	 * 处理一条推送消息
	 * @param stream
	 */
	@Override
	public synchronized boolean handlePush(QmfDownstream stream) {
		// An exception thrown before rspPush is only logged, so that packet is not acknowledged.
		try {
			if (null == stream) {
				WnsLog.i(TAG,"Push's content is null");
				// A null stream has no uin, so 0 is reported; codes 607, 608, 609 and 610 separate
				// null stream, null body, undecodable body and missing listener.
				reportPushFail(0, 607);
				return false;
			}
	
			//解析push协议
			if (null == stream.BusiBuff) {
				reportPushFail(stream.Uin, 608);
				return false;
			}
	        
			Push push = WupTool.decodeWup(Push.class, stream.BusiBuff);
	
			if (null == push) {
				reportPushFail(stream.Uin, 609);
				WnsLog.e(TAG, "Push null");
				return false;
			}
			
			// The key is the uin's decimal text followed by WNS_SHARE, e.g. uin 12345 reads
			// "12345WnsShare"; 0 comes back when nothing was stored, so any message with a
			// positive AddTime then counts as new.
			long oldPushTime = PushFilter.getInstance().getPushTime(stream.Uin + WNS_SHARE);
			WnsLog.i(TAG,"oldPushTime=" + oldPushTime);
			
			//处理协议中的自定义消息, 如果失败， 不会发ack
			boolean bIgnoreLostPush = false;	//是否只有内部处理或被过滤的push
			boolean bIgnoreDupPush = false;		//是否忽略重复的推送
			// With no listener nothing is delivered, the stored time is left unchanged and no ack
			// is sent.
			if (null == mListener) {
				bIgnoreLostPush = false;
				WnsLog.i(TAG, "no push listener!");
				reportPushFail(stream.Uin, 610);
			} else {
				// Starts true and turns false once any message is queued for the listener; if it
				// stays true, every message went to a tag handler or was filtered, and the packet
				// is acked without calling the listener.
				bIgnoreLostPush = true;
				
				final ArrayList<STMsg> vecMsg = new ArrayList<STMsg>();
				
				int filterNum = 0;
				int noFilterNum = 0;
				
				for (STMsg msg: push.vecMsg) {
					//带tag且注册过的消息交给对应的子业务处理
					 if (!TextUtils.isEmpty(msg.MsgTag)) {
	                    WnsLog.i(TAG, "recv push with tag " + msg.MsgTag);
	                    // A tag with no registered handler falls through to the dedup path below,
	                    // like an untagged message.
	                    final IPushSTMsg stpush = pushSTMsgMap.get(msg.MsgTag);
	                    if (null != stpush) {
	                        stpush.handleSTMsg(msg, stream.Uin);
	                        continue;
	                    }
					}
	                
	                // Bit 0 of the flag opts this message out of dedup; the variable is
	                // overwritten per message, so after the loop it holds the bit of the last
	                // message that reached here and decides whether the push time is advanced.
	                bIgnoreDupPush = (msg.getFlag() & 1) != 0;
	                WnsLog.i(TAG, "push AddTime = " + msg.AddTime + ", ignoreDeduplication = " + bIgnoreDupPush);
	                
	                final long uin = stream.Uin;
	                final long addtime = msg.AddTime;
	                
	                // New means strictly after the stored time: with 1000 stored, AddTime 1000 is
	                // filtered and AddTime 1001 is delivered.
	                if (bIgnoreDupPush || oldPushTime < msg.AddTime) {
						vecMsg.add(msg);
						noFilterNum++;
						
						if (!bIgnoreDupPush) {
							// The AddTime is recorded on the thread pool, so PushFilter's file
							// write runs outside this synchronized method.
							WnsThreadPool.getInstance().execute(new Runnable() {
								@Override
								public void run(){
									PushFilter.getInstance().addPush(uin, addtime);
								}
							});
						}
						bIgnoreLostPush = false;
					} else {
						filterNum++;
						
						// A filtered AddTime that is not yet in the per-uin cache is cached and
						// force-reported once, so later repeats of the same AddTime are not
						// reported again.
						WnsThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run(){
								if (PushFilter.getInstance().pushExist(uin, addtime) == false) {
									WnsLog.i(TAG, "new filter hit,addtime=" + addtime);
									PushFilter.getInstance().addPush(uin, addtime);
									 AccessCollector.getInstance().reportForce("wns.push.newfilter", uin, 0, 0);
								}
							}});
						
					}
	                
				}
				WnsLog.i(TAG, "duplicate push count = " + filterNum + ", real push count=" + noFilterNum);
				
				reportPush(filterNum, noFilterNum, stream.Uin);
				
				// Short-circuit evaluation calls notifyListener only when something was queued; a
				// false return leaves the push time unchanged and sends no ack.
				if (bIgnoreLostPush == false 
						&& (mListener.notifyListener(stream.Uin, vecMsg, (byte) 0) == false)) {
					WnsLog.i(TAG, "did not send ack,onlyInternalPush=" + bIgnoreLostPush);
				} else {
					if(!bIgnoreDupPush)
					{
						WnsLog.i(TAG, "update pushTime " + push.ptime + ", and acking svr");
						// The packet's ptime, not the largest AddTime, becomes the threshold that
						// the next packet's messages are compared with.
						PushFilter.getInstance().setPushTime(stream.Uin + WNS_SHARE, push.ptime);
					}
					
					// The ack returns ptime and Mark whether or not the push time was advanced.
					SessionManager.Instance().rspPush(stream.Uin, new PushResponseAck.PushRspData(push.ptime, push.Mark));
				}
			}
		} catch (Exception e) {
			WnsLog.e(TAG, "handlePush fail", e);
		}
		
		return false;
	}

	/**
	 * push失败打点统计，包括解析失败，或者listener为空等
	 * @param errorCode
	 */
	private void reportPushFail(long uin, int errorCode) {
		AccessCollector.getInstance().reportForce("wns.push.fail", uin, errorCode, 0);
	}

	/**
	 * 获取push消息的回调监听接口
	 * @return {@link BusinessPushListener}
	 */
	public BusinessPushListener getListener() {
		return mListener;
	}

	/**
	 * 注册push回调
	 * @param listener callback
	 */
	public void setListener(BusinessPushListener listener) {
		mListener = listener;
	} 
    
    /**
     * Cleared on the first reportPush call whatever the start source is, so this object emits the
     * second metric at most once.
     */
    private volatile boolean firstPush = true;
    /**
     * Sends one force-delivered statistic per message, with field 11 set to 1 for each filtered
     * message and 0 for each delivered one; e.g. 2 filtered and 3 delivered give five records.
     */
    private void reportPush(int filterNum, int noFilterNum, long uin)
    {
        for(int i = 0; i < filterNum; ++i)
        {
            Statistic statistic = AccessCollector.getInstance().create();
            statistic.setValue(9, uin);
            statistic.setValue(10, "wns.push.count");
            statistic.setValue(12, 0);
            statistic.setValue(11, 1);
            AccessCollector.getInstance().collect(statistic);

            AccessCollector.getInstance().forceDeliver();
        }
        
        for(int i = 0; i < noFilterNum; ++i)
        {
            Statistic statistic = AccessCollector.getInstance().create();
            statistic.setValue(9, uin);
            statistic.setValue(10, "wns.push.count");
            statistic.setValue(12, 0);
            statistic.setValue(11, 0);
            AccessCollector.getInstance().collect(statistic);
            AccessCollector.getInstance().forceDeliver();
        }
        
        //MQQ特殊处理逻辑--START--
        if(firstPush && WnsBinder.Instance.getStartSource() == 2)
        {
            firstPush = false;

            for(int i = 0; i < filterNum; ++i)
            {
                Statistic statistic = AccessCollector.getInstance().create();
                statistic.setValue(9, uin);
                statistic.setValue(10, "wns.push.mobileqq");
                statistic.setValue(12, 0);
                statistic.setValue(11, 1);
                AccessCollector.getInstance().collect(statistic);
                AccessCollector.getInstance().forceDeliver();
            }
            
            for(int i = 0; i < noFilterNum; ++i)
            {
                Statistic statistic = AccessCollector.getInstance().create();
                statistic.setValue(9, uin);
                statistic.setValue(10, "wns.push.mobileqq");
                statistic.setValue(12, 0);
                statistic.setValue(11, 0);
                AccessCollector.getInstance().collect(statistic);
                AccessCollector.getInstance().forceDeliver();
            }
        }
        else
        {
            firstPush = false;
        }
        //MQQ特殊处理逻辑--END--
        
        AccessCollector.getInstance().flush();
    }

    @Override
    public void handlePushAsync(QmfDownstream stream, final HandlePushCallback callback) {

    }
}
