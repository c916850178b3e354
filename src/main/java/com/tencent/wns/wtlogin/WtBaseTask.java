/*
 * Runs one asynchronous job for the login library. start() hands the task to the WtHelper
 * singleton, which stores it under getTaskId() and runs run() on its worker thread; a later
 * finish() passes the result to every listener. finish() calls the primary listener first and then
 * any appended listeners, in the order they were appended. Subclasses override run() and usually
 * getTaskId(), since WtHelper merges tasks that share an id into one execution.
 */
package com.tencent.wns.wtlogin;

import java.util.ArrayList;
import java.util.List;

public class WtBaseTask implements Runnable
{
	protected static final String TAG = "WtBaseTask";
	
	private String nameAccount;
	private long appId;
	/**
	 * Set when the object is constructed, not when start() runs; setBeginTime can replace it.
	 */
	private long beginTime = System.currentTimeMillis();	
	
	private WtBaseListener listener;
	private List<WtBaseListener> appendListeners;
	
	/**
	 * WtHelper.execute merges tasks with equal ids, so for account "u1" and app id 5 every task
	 * giving "#u1#5" while one is pending only adds its listener to that one.
	 */
	public String getTaskId()
	{
		return "#" + getNameAccount() + "#" + getAppId();
	}	
	
	/**
	 * Empty here, so a plain WtBaseTask passed to start() is stored by WtHelper but never calls
	 * finish() itself.
	 */
	@Override
	public void run() 
	{		
	}
	
    /**
     * 开始任务 
     */
    public void start()
    {
    	WtHelper.getInstance().execute(this);
    }
    
    /**
     * 完成任务
     */
    public void finish(WtBaseResult result)
    {
    	// A task refused at once finishes itself: it leaves WtHelper's pending tasks too.
    	WtHelper.getInstance().removeTask(this);
    	
    	// Each listener receives the same task and result objects.
    	if(listener != null)
    		listener.onTaskComplete(this, result);
    	
    	if(appendListeners != null)
    	{
    		for(WtBaseListener listener : appendListeners)
    			listener.onTaskComplete(this, result);
    	}
    }
	
	public String getNameAccount() 
	{
		return nameAccount;
	}
	
	public void setNameAccount(String nameAccount) 
	{
		this.nameAccount = nameAccount;
	}
	
	public long getAppId() 
	{
		return appId;
	}
	
	public void setAppId(long appId) 
	{
		this.appId = appId;
	}
	
	public long getBeginTime() 
	{
		return beginTime;
	}
	
	public void setBeginTime(long beginTime) 
	{
		this.beginTime = beginTime;
	}

	public WtBaseListener getListener() 
	{
		return listener;
	}

	public void setListener(WtBaseListener listener) 
	{
		this.listener = listener;
	}
	
	/**
	 * WtHelper.execute calls this when a later task with the same id is merged into this one;
	 * duplicate listeners are kept and each is called.
	 */
	public void appendListener(WtBaseListener listener)
	{
		synchronized(this)
		{
		    if(appendListeners == null)
		    	appendListeners = new ArrayList<WtBaseListener>();
		    
		    appendListeners.add(listener);
		}
	}
	
	public void removeListener(WtBaseListener listener)
	{
		synchronized(this)
		{
			if(appendListeners != null)
		    	appendListeners.remove(listener);
		}
	}
}
