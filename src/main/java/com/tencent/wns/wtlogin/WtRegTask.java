/*
 * Registration step task: the action code selects one helper call, and the other fields supply
 * that call's arguments. The id depends on the action alone, so while one task for an action is
 * pending, another for the same action is merged into it whatever its account or mobile number.
 * Code 257 leaves the task pending for WtHelper.onRegisterResult, which finds it by the same
 * action-based id; any other code finishes it at once.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.data.Const;

public class WtRegTask extends WtBaseTask implements Const.WtLogin
{
	private int action;
	private int type;
	private String mobile;
	private String appName;
	private String appVersion;
	private int country;
	private int language;
	private int sigpictype;	
	private String checkMsg;
	private String cgiMsg;
	private String password;	
	
	/**
	 * Action 210 gives "Register#210", the id onRegisterResult rebuilds from the callback's
	 * action.
	 */
	public static String getId(int action)
	{
		return "Register#" + action;
	}
	
	/**
	 * Values are only stored here; each action later reads just the fields it needs, e.g. 240
	 * reads only checkMsg.
	 */
	public WtRegTask(String nameAccount, long appId, int action, int type, String mobile
			,String appName, String appVersion, int country, int language, int sigpictype, String checkMsg, String cgiMsg, String password)
	{
		this.setNameAccount(nameAccount);
	    this.setAppId(appId);
	    this.setAction(action);
	    this.setType(type);
	    this.setMobile(mobile);
	    this.setAppName(appName);
	    this.setAppVersion(appVersion);
	    this.setCountry(country);
	    this.setLanguage(language);
	    this.setSigpictype(sigpictype);
	    this.setCheckMsg(checkMsg);
	    this.setCgiMsg(cgiMsg);
	    this.setPassword(password);
	}
	
	public WtRegTask()
	{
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
			WtRegResult result = new WtRegResult();
			result.setErrCode(errCode);
			this.finish(result);
		}
	}
	
	public int run(int action) 
	{
		WtBaseHelper helper = WtHelper.getHelper();
		// Returned unchanged for an action with no case, so run() finishes the task with it.
		int errCode = 522;
    	
    	switch(action)
    	{
    	    case 200:
    	    {
    	    	errCode = helper.queryAccount(this.getNameAccount(), this.getType(), this.getAppId());	    
    	    	break;
    	    }
    	    
    	    case 210:
    	    {
    	    	errCode = helper.submitMobile(this.getMobile(), this.getAppName(), this.getAppId(), this.getAppVersion(), this.getCountry(), this.getLanguage(), this.getSigpictype());
    	    	break;
    	    }
    	    
    	    case 220:
    	    {
    	    	// Resending and the status query take no task fields.
    	    	errCode = helper.resendDownloadMsg();
    	    	break;
    	    }
    	    
    	    case 230:
    	    {
    	    	errCode = helper.queryUploadMsgStatus();
    	    	break;
    	    }
    	    
    	    case 240:
    	    {
    	    	errCode = helper.submitCheckMsg(this.getCheckMsg());
    	    	break;
    	    }
    	    
    	    case 250:
    	    {
    	    	// Besides the password, this step sends checkMsg, cgiMsg and type.
    	    	errCode = helper.submitPassword(this.getCheckMsg(), this.getCgiMsg(), this.getPassword(), this.getType());
    	    	break;
    	    }
    	    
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
	
	public int getType() 
	{
		return type;
	}
	
	public void setType(int type) 
	{
		this.type = type;
	}	
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}
	
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}
	
	public int getCountry() {
		return country;
	}

	public void setCountry(int country)
	{
		this.country = country;
	}
	
	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language)
	{
		this.language = language;
	}	
	
	public int getSigpictype() 
	{
		return sigpictype;
	}

	public void setSigpictype(int sigpictype)
	{
		this.sigpictype = sigpictype;
	}	

	public String getCheckMsg() 
	{
		return checkMsg;
	}

	public void setCheckMsg(String checkMsg)
	{
		this.checkMsg = checkMsg;
	}
	
	public String getCgiMsg() {
		return cgiMsg;
	}

	public void setCgiMsg(String cgiMsg)
	{
		this.cgiMsg = cgiMsg;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
