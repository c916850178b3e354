/*
 * Carries a state-pass outcome as plain fields on top of the error code from WtBaseResult.
 * WtStatePassTask fills only the error code, action and account, and only when its call does not
 * return 257, so the other fields stay null or zero unless something else sets them. toString
 * decodes errMsg with the platform default charset and reports data only by its row count, which
 * is 0 when data is null.
 */
package com.tencent.wns.wtlogin;

/**
 * Result of a device-lock (state pass) verify or close.
 */
public class WtStatePassResult extends WtBaseResult
{
	private int action;
	private String userAccount;
	private byte[] appName;
	private byte[] errMsg;
	private long time;
	private byte[][] data;
	
	public int getAction() 
	{
		return action;
	}
	
	public void setAction(int action)
	{
		this.action = action;
	}
	
	public String getUserAccount() 
	{
		return userAccount;
	}
	
	public void setUserAccount(String userAccount)
	{
		this.userAccount = userAccount;
	}
	
	public byte[] getAppName() 
	{
		return appName;
	}
	
	public void setAppName(byte[] appName)
	{
		this.appName = appName;
	}
	
	public byte[] getErrMsg() 
	{
		return errMsg;
	}
	
	public void setErrMsg(byte[] errMsg)
	{
		this.errMsg = errMsg;
	}
	
	public long getTime() 
	{
		return time;
	}
	
	public void setTime(long time)
	{
		this.time = time;
	}
	
	public byte[][] getData() 
	{
		return data;
	}
	
	public void setData(byte[][] data)
	{
		this.data = data;
	}
	
	@Override
	public String toString() 
	{
		return "WtStatePassResult [errCode=" + this.getErrCode() + ", action=" + action + ", userAccount=" + userAccount
			   + ", errMsg=" + (errMsg != null ? new String(errMsg) : null) + ", time=" + time 
			   + ", data=" + (data != null ? data.length : 0) + "]";
	}
}
