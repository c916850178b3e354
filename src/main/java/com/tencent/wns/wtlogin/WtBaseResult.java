/*
 * Mutable holder of one error code, extended by WtRegResult with the fields of a registration
 * step.
 */
package com.tencent.wns.wtlogin;

/**
 * Result every WT task finishes with: the error code of its action (0 is success, 257 never
 * reaches a result).
 */
public class WtBaseResult
{
	/**
	 * Starts at 0, so an unset result reads as success.
	 */
	private int errCode;
	
	public int getErrCode() 
	{
		return errCode;
	}
	
	public void setErrCode(int errCode)
	{
		this.errCode = errCode;
	}
	
	@Override
	public String toString() 
	{
		return "WtBaseResult [errCode=" + errCode + "]";
	}
}
