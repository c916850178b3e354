package com.tencent.wns.data.push;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

/**
 * Push接口
 */
public interface IPush {
	/**
	 * 处理通用接口
	 * @param stream 推送的消息
	 * @return 处理结果
	 */
	public boolean handlePush(QmfDownstream stream);
	
	/**
	 * 异步处理接口消息
	 * @param stream 推送的消息
	 * @param callback 异步处理结束后的回调
	 */
    public void handlePushAsync(final QmfDownstream stream, final HandlePushCallback callback);

    /**
     * Push接口的回调方法
     */
    public interface HandlePushCallback {
    	/**
    	 * 回调方法
    	 */
    	public void handledSucc();
    }
}
