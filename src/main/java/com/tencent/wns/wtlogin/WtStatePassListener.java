/*
 * Casts the generic completion to state-pass types and forwards it to onWtStatePassComplete; any
 * other task or result type throws ClassCastException.
 */
package com.tencent.wns.wtlogin;

public abstract class WtStatePassListener implements WtBaseListener
{
	@Override
	public void onTaskComplete(WtBaseTask task, WtBaseResult result) 
	{
		this.onWtStatePassComplete((WtStatePassTask)task, (WtStatePassResult)result);
	}

	public abstract void onWtStatePassComplete(WtStatePassTask task, WtStatePassResult result);
}
