/*
 * Casts the generic completion to registration types and forwards it to onWtRegisterComplete; any
 * other task or result type throws ClassCastException.
 */
package com.tencent.wns.wtlogin;

public abstract class WtRegListener implements WtBaseListener
{
	@Override
	public void onTaskComplete(WtBaseTask task, WtBaseResult result) 
	{
		this.onWtRegisterComplete((WtRegTask)task, (WtRegResult)result);
	}

	public abstract void onWtRegisterComplete(WtRegTask task, WtRegResult result);
}
