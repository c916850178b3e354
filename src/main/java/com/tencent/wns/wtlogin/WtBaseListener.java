/*
 * Gives the finished task itself alongside its result, so one listener can serve several tasks.
 */
package com.tencent.wns.wtlogin;

/**
 * Told once when a task finishes, with the task and its result.
 */
public interface WtBaseListener
{
	public void onTaskComplete(WtBaseTask task, WtBaseResult result);
}
