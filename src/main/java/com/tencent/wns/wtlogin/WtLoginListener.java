/*
 * Casts the generic completion to login types and forwards it to onWtLoginComplete; any other task
 * or result type throws ClassCastException.
 */
package com.tencent.wns.wtlogin;

public abstract class WtLoginListener implements WtBaseListener
{
	@Override
	public void onTaskComplete(WtBaseTask task, WtBaseResult result) 
	{
		this.onWtLoginComplete((WtLoginTask)task, (WtLoginResult)result);
	}
	
	public abstract void onWtLoginComplete(WtLoginTask task, WtLoginResult result);
}
