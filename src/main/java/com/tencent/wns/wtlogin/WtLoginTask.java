/*
 * Login task whose action code selects one helper call in run(int). Calls that complete later
 * through WtHelper's callbacks return 257 and leave the task pending; any other code finishes the
 * task at once with that code. The id built from account, app id and sub app id is what
 * WtHelper.onLoginResult rebuilds to find the task, and actions 105 and 106 force fixed app ids so
 * their ids do not depend on the caller's values.
 */
package com.tencent.wns.wtlogin;

import android.content.Intent;

import com.tencent.base.Global;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;

public class WtLoginTask extends WtBaseTask implements Const.WtLogin
{
	/**
	 * 特殊任务（刷新 | 输入验证码 | 验证码图片）
	 */
	public static final long SPECIAL_TASK = 0;
	/**
	 * Used as sub app id, so a submit gets the id "Login#u1#0#-1" and a refresh "Login#u1#0#-2",
	 * whatever app ids the caller passed.
	 */
	public static final long SUBMIT_VERIFY_CODE = -1;
	public static final long REFRESH_VERIFY_CODE = -2;

	private int action;
	/**
	 * Kept only when the no-argument constructor is used; the full constructor overwrites it.
	 */
	private long sourceAppId = 549000910L;
	private long subAppId;
	private Object extra;
	private byte[] param;
	private Intent authData;
	
	/**
	 * Same format as getTaskId and WtHelper.onLoginResult use; account "u1", app id 5 and sub app
	 * id 0 give "Login#u1#5#0".
	 */
	public static String getId(String nameAccount, long appId, long subAppId)
	{
		return "Login#" + nameAccount + "#" + appId + "#" + subAppId;
	}
	
	public WtLoginTask()
	{
	}	
		
	public WtLoginTask(String nameAccount, int action, byte[] param, long sourceAppId, long appId, long subAppId, Intent authData)
	{
		this.setNameAccount(nameAccount);
		this.setAction(action);
		this.setSourceAppId(sourceAppId);
		this.setParam(param);
		this.setAuthData(authData);
		
		// For actions 106 and 105 the appId and subAppId arguments are ignored and replaced by the
		// fixed special values.
		if(action == 106)
		{
			this.setAppId(SPECIAL_TASK);
			this.setSubAppId(REFRESH_VERIFY_CODE);
		}
		else if(action == 105)
		{
			this.setAppId(SPECIAL_TASK);
			this.setSubAppId(SUBMIT_VERIFY_CODE);
		}
		else
		{
			this.setAppId(appId);
		    this.setSubAppId(subAppId);
		}
	}
    
    @Override
    public void run()
    {
    	int errCode = this.run(this.getAction());
    	
    	// 257: 任务进行中，结果由回调返回
    	if(errCode != 257)
		{
			WtLoginResult result = new WtLoginResult();
		    result.setErrCode(errCode);
			this.finish(result);
		}
    }
    
	@Override
	public String getTaskId() 
	{
		String id = null;
		
		// Action 107 puts the sub app id in the app id slot and 0 in the sub slot: sub app id 7
		// gives "Login#u1#7#0" whatever appId holds.
		if(this.action == 107)
			id = getId(this.getNameAccount(), this.getSubAppId(), 0);
		else
			id = getId(this.getNameAccount(), this.getAppId(), this.getSubAppId());
		
		return id;
	}
	
    public int run(int action) 
    {
    	WtBaseHelper helper = WtHelper.getHelper();
    	// Returned unchanged for an action with no case, which run() then reports as a finished
    	// task.
    	int errCode = 522;
    	
    	switch(action)
    	{
    	    case 102:
    	    {
    	    	errCode = helper.login(this.getNameAccount(), this.getSourceAppId(), this.getSubAppId(), this.getAppId());
    	        break;
    	    }
    	    
    	    case 104:
    	    {
    	    	// The locally stored signature goes straight to the helper's own onLoginResult;
    	    	// returning 257 keeps run() from finishing the task here.
    	    	WUserSigInfo userSigInfo = helper.GetLocalSig(this.getNameAccount(), this.getAppId());
    	    	helper.onLoginResult(this.getNameAccount(), this.getAppId(), this.getSubAppId(), userSigInfo, null, 0, false, null);
    	    	
    	        errCode = 257;
    	        break;
    	    }
    	    
    	    case 106:
    	    {
    	    	this.setAppId(SPECIAL_TASK);
			    this.setSubAppId(REFRESH_VERIFY_CODE);
			    
    	    	errCode = helper.refresh(this.getNameAccount());
    	        break;
    	    }
    	    
    	    case 105:
    	    {
    	    	this.setAppId(SPECIAL_TASK);
			    this.setSubAppId(SUBMIT_VERIFY_CODE);
			    
    	    	errCode = helper.login(this.getNameAccount(), this.getParam());
    	        break;
    	    }
    	    
    	    case 103:
    	    {
    			// The sync listener later passes the account's A2, D2 and A2Key to helper.sync, or
    			// nulls when no account is found; the task stays pending meanwhile, so 257 is
    			// returned at once.
    			MobileQQSync.MobileQQSyncHelper mobileQQSyncHelper = new MobileQQSync.MobileQQSyncHelper();
    			
    			WnsLog.i(TAG, "task begin " + this);
    			mobileQQSyncHelper.sync(Global.getContext(), (int)this.getSourceAppId(), this.getNameAccount(), new MobileQQSync.OnSyncAccountCompleteListener() 
    			{					
	    				@Override
	    				public void onSyncAccountComplete(MobileQQSync.MobileQQAccount account, String extra)
	    				{
	    					WnsLog.i(TAG, "task begin complete ,account=" + account + ", extraData=" + extra);

	    					// Stored on the task before the helper call, so listeners can read it
	    					// from the task passed to them.
	    					setExtra(extra);

	    					if(account == null)
	    					    WtHelper.getHelper().sync(getNameAccount(), getAppId(), getSubAppId(), null, null, null);
	    					else
	    					{
	    						WtHelper.getHelper().sync(getNameAccount(), getAppId(), getSubAppId(), account.A2, account.D2, account.A2Key);
	    				    }	    						    					
	    				}
	    			}
	    	    );
    			
    			errCode = 257;
    	        break;
    	    }
    	    
    	    case 107:
    	    {
    			errCode = helper.open(this.getNameAccount(), this.getSourceAppId(), this.getSubAppId());
    	        break;
    	    }
    	    
    	    case 112:
    	    {
    			// Uses the stored auth Intent with the app and sub app ids; no account name is
    			// passed.
    			errCode = helper.login(this.getAppId(), this.getSubAppId(), this.getAuthData());
    	        break;
    	    }
    	    
    	    default:
    	    	break;
    	}
    	
    	return errCode;
    }
    
	public WtloginHelper.QuickLoginParam getQuickLoginParam(long appId, long subAppId)
	{
		// Fills in the ids, a fixed signature mask and one extra domain.
		WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
		param.appid = appId;
		param.subAppid = subAppId;
		param.sigMap = 0x1090e0;
		param.userSigInfo._domains.add("game.qq.com");
		return param;
	}

	public int getAction()
	{
		return action;
	}
	
	public void setAction(int action) 
	{
		this.action = action;
	}
	
	public long getSourceAppId() 
	{
		return sourceAppId;
	}
	
	public void setSourceAppId(long sourceAppId)
	{
		this.sourceAppId = sourceAppId;
	}	
	
	public long getSubAppId() 
	{
		return subAppId;
	}

	public void setSubAppId(long subAppId)
	{
		this.subAppId = subAppId;
	}	

	public byte[] getParam() 
	{
		return param;
	}

	public void setParam(byte[] param)
	{
		this.param = param;
	}
	
	public Object getExtra() 
	{
		return extra;
	}

	public void setExtra(Object extra)
	{
		this.extra = extra;
	}	

	public Intent getAuthData() 
	{
		return authData;
	}

	public void setAuthData(Intent authData)
	{
		this.authData = authData;
	}

	@Override
	public String toString() 
	{
		// Shows only whether param is set, never its bytes.
		return "WtLoginTask [action=" + action + ", sourceAppId=" + sourceAppId + ",appId=" + this.getAppId()
			   + ", subAppId=" + subAppId + ", param="	+ (param == null ? "<NULL>" : "<OK>") + ", extra=" + extra + "]";
	}
}
