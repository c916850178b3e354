/*
 * Sends a state-pass request through the helper that WtHelper.getHelper() returns, choosing the
 * call by action, and turns a final error code into a WtStatePassResult passed to finish. A code
 * of 257 means the request is still under way and its result arrives by callback, so run finishes
 * nothing then. Set the fields through the constructor or the setters before run. getTaskId
 * depends on action alone.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.data.Const;

/**
 * Device-lock (state pass) task: action 300 verifies, 301 closes the device lock. Like the
 * registration tasks, the id is the action alone, so only one task per action can be pending.
 */
public class WtStatePassTask extends WtBaseTask implements Const.WtLogin
{
	private int action;
	private boolean close;
	private String code;
	private int version;
	
	/**
	 * Two tasks with the same action share an id whatever their account: for example, every verify
	 * task maps to "StatePass#300".
	 */
	public static String getId(int action)
	{
		return "StatePass#" + action;
	}
	
	public WtStatePassTask()
	{
	}
	
	/**
	 * code is the client IP for verify and the device-lock ticket for close; version is the
	 * security mode in both.
	 */
	public WtStatePassTask(String nameAccount, long appId, int action, boolean close, String code, int version)
	{
		this.setNameAccount(nameAccount);
		this.setAppId(appId);
		this.setAction(action);
		this.setClose(close);
		this.setCode(code);
		this.setVersion(version);
	}
	
	@Override
	public String getTaskId()
	{
		return getId(this.getAction());
	}
	
	@Override
	public void run()
	{
		int errCode = this.run(this.getAction());
		
		// 257: 任务进行中，结果由回调返回
		if(errCode != 257)
		{
			// Only the error code, action and account are set here. Time, data, appName and errMsg
			// are left at their defaults.
			WtStatePassResult result = new WtStatePassResult();
			result.setErrCode(errCode);
			result.setAction(this.getAction());
			result.setUserAccount(this.getNameAccount());
			this.finish(result);
		}
	}
	
	public int run(int action)
	{
		WtBaseHelper helper = WtHelper.getHelper();
		// 522 is returned for any unrecognised action.
		int errCode = 522;
		
		switch(action)
		{
			case 300:
			{
				// The close flag reaches only the verify call, because statePassClose takes no
				// such argument.
				errCode = helper.statePassVerify(this.getNameAccount(), this.getAppId(), this.isClose(), this.getCode(), this.getVersion());
				break;
			}
			
			case 301:
			{
				errCode = helper.statePassClose(this.getNameAccount(), this.getAppId(), this.getCode(), this.getVersion());
				break;
			}
			
			// Any action other than 300 or 301 keeps 522 and calls no helper.
			default:
				break;
		}
		
		return errCode;
	}
	
	public int getAction() 
	{
		return action;
	}
	
	public void setAction(int action) 
	{
		this.action = action;
	}
	
	public boolean isClose() 
	{
		return close;
	}
	
	public void setClose(boolean close)
	{
		this.close = close;
	}
	
	public String getCode() 
	{
		return code;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	
	public int getVersion() 
	{
		return version;
	}
	
	public void setVersion(int version)
	{
		this.version = version;
	}
	
	@Override
	public String toString() 
	{
		return "WtStatePassTask [action=" + action + ", account=" + this.getNameAccount() + ", appId=" + this.getAppId()
			   + ", close=" + close + ", version=" + version + "]";
	}
}
