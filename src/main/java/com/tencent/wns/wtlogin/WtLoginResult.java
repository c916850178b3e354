/*
 * Login result as built by WtHelper.onLoginResult or WtLoginTask.run: ticket, account info, an
 * optional verification image and message, plus the inherited error code.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;

public class WtLoginResult extends WtBaseResult
{
	private A2Ticket a2Ticket;
	private AccountInfo accountInfo;
	/**
	 * Taken from the helper's picture data when the error code is 2, otherwise from the callback
	 * argument; toString shows only whether it is present.
	 */
	private byte[] verifyCodeImage;
	private String extra;
	/**
	 * May be replaced by the helper's picture prompt when a verification code is needed.
	 */
	private String errMsg;
	
	public A2Ticket getA2Ticket() 
	{
		return a2Ticket;
	}
	
	public void setA2Ticket(A2Ticket a2Ticket)
	{
		this.a2Ticket = a2Ticket;
	}
	
	public AccountInfo getAccountInfo() 
	{
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo)
	{
		this.accountInfo = accountInfo;
	}
	
	public byte[] getVerifyCodeImage() 
	{
		return verifyCodeImage;
	}

	public void setVerifyCodeImage(byte[] verifyCodeImage)
	{
		this.verifyCodeImage = verifyCodeImage;
	}	

	public String getExtra() 
	{
		return extra;
	}

	public void setExtra(String extra)
	{
		this.extra = extra;
	}
	
	public String getErrMsg() 
	{
		return errMsg;
	}

	public void setErrMsg(String errMsg)
	{
		this.errMsg = errMsg;
	}

	@Override
	public String toString() 
	{
		return "WtLoginResult [a2Ticket=" + a2Ticket + ", accountInfo=" 
	                          + accountInfo + ", verifyCodeImage="	 + (verifyCodeImage != null ? "YES" : "N/A") 
	                          + ", extra=" + extra + ", errCode=" + this.getErrCode() 
	                          + ", errMsg=" + this.errMsg + "]";
	}	
}
