/*
 * Owns the login library helper and one worker thread, runs login, registration and state-pass
 * tasks on that thread, and routes the library's asynchronous callbacks back to the waiting task.
 * execute() stores each task in taskMap under its id and posts it to the worker handler; a
 * callback builds a result, rebuilds the same id from its own arguments, and endTask() removes and
 * finishes that task. The constructor blocks until the worker thread has built the WtBaseHelper,
 * so getHelper() has a helper once getInstance() has returned. Static factories turn library
 * sign-in data into A2Ticket and AccountInfo objects.
 */
package com.tencent.wns.wtlogin;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.debug.PerfLog;
import com.tencent.base.os.Native;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.WnsGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WFastLoginInfo;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.LogCallBack;
import oicq.wlogin_sdk.tools.RSACrypt;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

public class WtHelper implements WtBaseHelper.HelperCallback
{
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a reference before
	 * construction is visible.
	 */
	private static volatile WtHelper instance = null;
		
	private HandlerThread thread;
	private Handler handler;
	
	/**
	 * Written on the worker thread and read by the thread waiting in init; volatile makes that
	 * write visible to the waiting thread.
	 */
	private volatile WtBaseHelper baseHelper;
	private volatile Object helperLock = new Object();	
	
	/**
	 * Last JSON log delivered through logCallBack; getJsonLog returns "{}" when it is null.
	 */
	private String jsonLog = "{}";	
		
	public static WtHelper getInstance()
	{
		if(instance == null)
		{
			synchronized(WtHelper.class)
			{
				if(instance == null)
					instance = new WtHelper();
			}
		}
		
		return instance;
	}
	
	/**
	 * 获取底层MHandle
	 */
	public static WtBaseHelper getHelper()
	{
		return getInstance().getBaseHelper();
	}
	
	public static A2Ticket createA2Ticket(String nameAccount, long appId)
	{
		// GetLocalSig yields a WUserSigInfo, so this call goes to the overload that copies each
		// available signature ticket.
		return createA2Ticket(getHelper().GetLocalSig(nameAccount, appId));
	}
	
	/**
	 * Only the A1 bytes are used: they are copied, encrypted with RSACrypt under the public key
	 * fetched for this client's app id, and stored as A2. A null argument gives null.
	 */
	public static A2Ticket createA2Ticket(WFastLoginInfo fastLoginInfo) 
	{
		A2Ticket a2Ticket = null;
		
		if(fastLoginInfo == null)
			a2Ticket = null;
		else
		{
			a2Ticket = new A2Ticket();
			
			try 
			{
				// Encryption works on a copy, so fastLoginInfo._outA1 itself is not passed to
				// EncryptData.
				byte[] a1 = (byte[])fastLoginInfo._outA1.clone();
				byte[] publicKey = util.get_cp_pubkey(Global.getContext(), WnsGlobal.getClient().getAppId(), 1L);
				
				a1 = new RSACrypt(Global.getContext()).EncryptData(publicKey, a1);
				
				a2Ticket.setA2(a1);
			} 
			catch(Exception e)
			{
				// The ticket is still returned on failure, just without A2 set.
				WnsLog.w("WtLogin", "createA2Ticket from WFastLoginInfo fail", e);
			}
		}
		
		return a2Ticket;
	}
	
	public static A2Ticket createA2Ticket(WUserSigInfo userSigInfo)
	{
		// Each lookup asks for one ticket type by its numeric mask and copies only the fields that
		// ticket carries; a missing ticket leaves its fields unset, and the A2Ticket is returned
		// even when no lookup finds a ticket.
		A2Ticket a2Ticket = new A2Ticket();
		Ticket ticket = null;
		
		ticket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 64);
		if(ticket != null)
			a2Ticket.setA2(ticket._sig);
		
		ticket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 4096);
		if(ticket != null)
			a2Ticket.setSkey(ticket._sig);
		
	    ticket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 128);
		if(ticket != null)
		{
			a2Ticket.setStSig(ticket._sig);
			a2Ticket.setStKey(ticket._sig_key);
		}
		
		ticket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 16384);
		if(ticket != null)
		{
			a2Ticket.setOpenid(ticket._sig_key);
			a2Ticket.setOpenkey(ticket._sig);
		}
		
		ticket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 32);
		if(ticket != null)
			a2Ticket.setWebKey(ticket._sig);
		
		ticket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 1048576);
		if(ticket != null)
			a2Ticket.setpSkey(ticket._pskey_map);
		
		return a2Ticket;
	}
	
	/**
	 * 创建帐号信息
	 * 
	 * @param nameAccount
	 * @param loginTime
	 * @return
	 */
	public static AccountInfo createAccountInfo(String nameAccount, long loginTime)
	{
		// Returns null only for a null account. Otherwise the result always holds the name and
		// login time, and uin, age, gender, face id and nickname are filled in only when
		// GetBasicUserInfo succeeds.
		AccountInfo accountInfo = null;
		
		if(nameAccount == null)
			accountInfo = null;
		else
		{
			accountInfo = new AccountInfo();
			accountInfo.setNameAccount(nameAccount);
			accountInfo.setLoginTime(loginTime);
			
			WloginSimpleInfo info = new WloginSimpleInfo();
			if(getHelper().GetBasicUserInfo(nameAccount, info))
			{	
				accountInfo.setUin(info._uin);
				
				// Age and gender come as byte arrays; only the first byte is used, and a null or
				// empty array leaves the field unset.
				if(info._age != null && info._age.length > 0)
				    accountInfo.setAge(info._age[0]);
				
				if(info._gender != null && info._gender.length > 0)
				    accountInfo.setGender(info._gender[0]);
				
				accountInfo.setFaceId(Convert.bytesToShort(info._face));
				accountInfo.setNickName(Convert.bytesToStr(info._nick));
			}
			else
				WnsLog.e("WtLogin", "获取用户基础信息失败...");
		}
		
		return accountInfo;
	}
	
	/**
	 * Private so getInstance is the only entry; init blocks the caller until the helper exists.
	 */
	private WtHelper()
	{
		this.init();
	}	
	
	public A2Ticket getLocalA2Ticket(String nameAccount, long appId)
	{
		return createA2Ticket(nameAccount, appId);
	}	

	public String getJsonLog() 
	{
		return this.jsonLog == null ? "{}" : this.jsonLog;
	}
		
	/**
	 * 设置调试IP
	 * 
	 * @param ip null时使用默认IP
	 */
	public static void setDebugIP(String ip)
	{
		// A null ip sends mode 0 with no host, restoring the default host; any other value sends
		// mode 1 with that address.
		if(ip == null)
			getHelper().SetTestHost(0, null);
		else
			getHelper().SetTestHost(1, ip);
	}
	
	//=============================================================================接收底层MHandle回调===========================================
	
    @Override
	public void onLoginResult(final String nameAccount, final long appId, final long subAppId, final WUserSigInfo userSigInfo, final WFastLoginInfo fastLoginInfo
			, final byte[] verifyCodeImage, final int errCode, final boolean authRet, final String reserve)
	{
    	// The result is matched to a pending task through WtLoginTask.getId on the callback's
    	// account, app id and sub app id; if no task is pending under that id, endTask ignores it.
    	WtLoginResult result = new WtLoginResult();
 		
		result.setErrCode(errCode);
		result.setAccountInfo(createAccountInfo(nameAccount, System.currentTimeMillis()));
		// Fast-login info, when present, takes precedence over the user signature info for
		// building the ticket.
		result.setA2Ticket(fastLoginInfo == null ? createA2Ticket(userSigInfo) : createA2Ticket(fastLoginInfo));
		result.setErrMsg(reserve);
		
		// 2: 需要验证码
		if(errCode == 2)
		{
		    // The image and prompt are fetched from the helper by account; a prompt, when present,
		    // replaces reserve as errMsg.
		    result.setVerifyCodeImage(this.getBaseHelper().GetPictureData(nameAccount));
		    byte[] prompt = getHelper().GetPicturePrompt(nameAccount);
		    if(prompt != null)
		    	result.setErrMsg(WtBaseHelper.getImagePrompt(nameAccount, prompt));
		}
		else
			result.setVerifyCodeImage(verifyCodeImage);
				
		this.endTask(WtLoginTask.getId(nameAccount, appId, subAppId), result);
	}
	
    @Override
	public void onRegisterResult(final int action, final int errCode, final int type, final String reserve, final int nextChkTime
			, final int totalTime, final long uin, final byte[] reservePt, final String mobile, final String url, final byte[] picture)
	{	
		// Registration tasks are keyed by action alone, so this ends whichever WtRegTask is
		// pending for that action.
		WtRegResult result = new WtRegResult();
			
		result.setHasError(0);		
		result.setErrCode(type);
		result.setType(errCode);
		result.setAction(action);
		result.setMsg(reserve);
		result.setNextChkTime(nextChkTime);
		result.setTotalTime(totalTime);
		result.setUin(uin);
		result.setSuperSig(reservePt);
		result.setMobile(mobile);
		result.setUrl(url);
		result.setPic(picture);
			
		this.endTask(WtRegTask.getId(action), result);
	}
	
    @Override
	public void onStatePassResult(final int action, final String userAccount, final byte[] appName, final byte[] errMsg, final long time
			, final int errCode, final byte[][] data) 
	{
    	WtStatePassResult result = new WtStatePassResult();
		
		result.setErrCode(errCode);
		result.setAction(action);
		result.setUserAccount(userAccount);
		result.setAppName(appName);
		result.setErrMsg(errMsg);
		result.setTime(time);
		result.setData(data);
		
		// State-pass tasks are keyed by action alone, so this ends the task pending for that
		// action.
		this.endTask(WtStatePassTask.getId(action), result);
	}
	
    @Override
	public void onLoginError(final int errCode) 
	{
    	// Ids are collected first and ended afterwards, because endTask removes from taskMap and
    	// removing during iteration of its entry set would throw ConcurrentModificationException.
    	// Every pending login task gets the same result object with errCode 512, while other task
    	// kinds stay pending. The lock is reentrant, so endTask's own synchronized block runs
    	// inside this one.
    	synchronized(this)
    	{
    		ArrayList<String> ids = new ArrayList<String>();
    		
        	for(Map.Entry<String, WtBaseTask> entry : this.taskMap.entrySet())
        	{
        		if(entry.getValue() instanceof WtLoginTask)
        			ids.add(entry.getKey());
        	}
        	
        	WtLoginResult result = new WtLoginResult();
        	result.setErrCode(512);
        	
        	for(String id : ids)
        		this.endTask(id, result);
    	}
	}
	
    @Override
	public void onRegError(final int hasError)//不同于onRegisterResult
	{
    	// Same pattern as onLoginError, for registration tasks only; the shared result carries
    	// only hasError.
    	synchronized(this)
    	{
    		ArrayList<String> ids = new ArrayList<String>();
    		
        	for(Map.Entry<String, WtBaseTask> entry : this.taskMap.entrySet())
        	{
        		if(entry.getValue() instanceof WtRegTask)
        			ids.add(entry.getKey());
        	}
        	
        	WtRegResult result = new WtRegResult();
			result.setHasError(hasError);
        	
        	for(String id : ids)
        		this.endTask(id, result);
    	}
	}

	//=============================================================================Task===========================================
	private HashMap<String, WtBaseTask> taskMap = new HashMap<String, WtBaseTask>();
	
	/**
	 * Starts the worker thread if needed, posts the helper construction onto it, then waits on
	 * helperLock until baseHelper is set. The while loop checks baseHelper again after each
	 * wake-up, so a spurious wake-up or an interrupt only makes it wait again.
	 */
	private void init()
	{
		util.LOG_LEVEL = 1;
		
		if(thread == null)
			thread = new HandlerThread("Wns.WtLogin.Helper");
		
		if(thread.isAlive() == false)
		    thread.start();
		
		// Helper construction and every task posted by execute share this one looper, so they run
		// one at a time in posting order, with construction first.
		handler = new Handler(thread.getLooper());
		handler.post(new Runnable()
				   		    {
									@Override
									public void run() 
									{
										long time = System.currentTimeMillis();
										
										synchronized(helperLock)
						                {
											Native.prepareLibForBuild("wtecdh", "txlib");
											
											// This WtHelper is passed as the HelperCallback, which
											// is how onLoginResult and the other callbacks reach
											// it.
											baseHelper = new WtBaseHelper(Global.getContext(), WtHelper.this);
											baseHelper.SetListener(baseHelper);
											
											// Re-entering the lock it already holds; notifyAll
											// wakes the thread waiting in init, which continues
											// once the outer block releases helperLock.
											synchronized(helperLock)
							                {
												helperLock.notifyAll();
							                }
						                }
										
										PerfLog.w("helper init=" + (System.currentTimeMillis() - time));
									}
				   		        }
			  );
		
		synchronized(helperLock)
        {
			while(baseHelper == null)
            {
                try 
                {
					helperLock.wait();
				} 
                catch(InterruptedException e)
                {
				}
            }
        }
	}
	
	/**
	 * Sends named log lines to WnsLog and keeps the latest JSON log for getJsonLog; plain messages
	 * are dropped.
	 */
	private LogCallBack logCallBack = new LogCallBack()
	{
		@Override
		public void OnLog(String msg) 
		{
		}

		@Override
		public void OnLog(String funcName, String logMsg) 
		{
			WnsLog.w(funcName, logMsg);
		}

		@Override
		public void OnLog(JSONObject jsonObject)
		{			
			if(jsonObject != null)
				jsonLog = jsonObject.toString();
			else
				jsonLog = "{}";
		}
	};
	
	/**
	 * 提交任务
	 * 
	 * @param task
	 */
	public void execute(WtBaseTask task)
	{
		// Check and insert share one lock, so two threads submitting equal ids cannot both post. A
		// duplicate never runs: only its listener is appended to the pending task, so both callers
		// get the first task's result, and a duplicate without a listener is dropped.
		synchronized(this)
		{
			String taskId = task.getTaskId();
			
	    	if(this.taskMap.containsKey(taskId))
	    	{
	    		if(task.getListener() != null)
	    			this.taskMap.get(taskId).appendListener(task.getListener());//将当前Listener追加进Task(只是为追加多个Listener用)
	    	}
	    	else
	    	{
	    		this.taskMap.put(taskId, task);
	    		
	    		//执行任务
	    		this.handler.post(task);
	    	}
		}
	}
		
	/**
	 * 结束任务（理论上结束的任务应该都存在于任务列表中）
	 * 
	 * @param taskId
	 */
	private void endTask(String taskId, WtBaseResult result)
	{
		// Removes under the lock but calls finish after releasing it, so listeners run without
		// this method holding WtHelper's monitor. An id with no pending task, such as one already
		// ended, is ignored.
		WtBaseTask task = null;
		
		synchronized(this)
		{			
			task = this.taskMap.remove(taskId);
		}
		
		if(task != null)
			task.finish(result);
	}

	/**
	 * Drops task from the pending tasks when it is the one pending under its id.
	 */
	synchronized void removeTask(WtBaseTask task)
	{
		// The two-argument remove drops the entry only when it maps to this very task object,
		// leaving a different task with the same id pending.
		this.taskMap.remove(task.getTaskId(), task);
	}

	public WtBaseHelper getBaseHelper() 
	{
		return baseHelper;
	}
}
