/*
 * Decodes a log-upload request, either from a whole push packet or from one tagged message routed
 * by BusinessPush, and hands it to the single registered LogUploadPushListener. The whole-packet
 * path acks the server before notifying; the tagged path sends nothing to the server itself.
 */
package com.tencent.wns.data.push;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;

public class LogUploadPush implements IPush, IPushSTMsg {
	private static final String TAG = LogUploadPush.class.getName();
	private static LogUploadPush push = new LogUploadPush();
	LogUploadPushListener mListener = null;
	
	private LogUploadPush() {
	}

	public static LogUploadPush Instance() {
		return push;
	}

	@Override
    public boolean handlePush(QmfDownstream stream) {
        if (null == stream)
            return false;

        // 解析
        WnsCmdLogUploadReq req = WupTool.decodeWup(WnsCmdLogUploadReq.class, stream.BusiBuff);
        if (null == req) {
            WnsLog.e(TAG, "WnsCmdLogUploadReq == null");
            return false;
        }

        // 向server回复确认
        SessionManager.Instance().rspLogCtrl(stream.Uin);
        if (null != mListener)
            mListener.notifyListener(stream.Uin, req);

        return false;
    }

	public LogUploadPushListener getListener() {
		return mListener;
	}

	public void setListener(LogUploadPushListener listener) {
		mListener = listener;
	}
    
    @Override
    public void handlePushAsync(QmfDownstream stream, final HandlePushCallback callback) {
        
    }

    @Override
    public boolean handleSTMsg(STMsg msg, Long uin) {
        WnsLog.d(TAG, "handleSTMsg upload log.");
        if (null == msg) {
            return false;
        }

        // 解析
        WnsCmdLogUploadReq req = WupTool.decodeWup(WnsCmdLogUploadReq.class, msg.Data);
        if (null == req) {
            WnsLog.e(TAG, "WnsCmdLogUploadReq == null");
            return false;
        }

        if (null != mListener)
            mListener.notifyListener(uin, req);
        // Returns true after a successful decode whether or not a listener is set; BusinessPush
        // ignores this result.
        return true;
    }

    @Override
    public void handleSTMsgAsync(STMsg stream, Long uin, HandlePushSTMsgCallback callback) {
        
    }
}
