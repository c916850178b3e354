package com.tencent.wns.data.push;

import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;

/**
 * Both LogUploadPush paths ignore the return value.
 */
public interface LogUploadPushListener {
	/**
	 * nofify for client
	 * 
     * @param uin
     *            uin
     * @param req
     *            日志上传请求
     * @return boolean
     */
	 public boolean notifyListener(long uin,WnsCmdLogUploadReq req);
}
