/*
 * Plain mutable bean for a registration step's outcome. Setters fill it field by field, getters
 * read it back, and toString prints every field for the log. Nothing checks that the fields agree
 * with one another.
 */
package com.tencent.wns.wtlogin;

/**
 * Result of one registration step. hasError is set alone when the SDK failed the step without an
 * answer (onRegError).
 */
public class WtRegResult extends WtBaseResult
{
	/**
	 * Zero by default, so a result built from a normal answer reports no error.
	 */
	private int hasError;
	private int type;
	/**
	 * The step as WtBaseHelper numbers it: 200 for queryAccount up to 250 for submitPassword, in
	 * steps of ten.
	 */
	private int action;
	private String msg;
	private int nextChkTime;
	private int totalTime;
	private long uin;
	/**
	 * Byte arrays are stored by reference; the setters do not copy them.
	 */
	private byte[] superSig;
	private String mobile;
	private String url;
	private byte[] pic;
	
	public int getHasError() 
	{
		return hasError;
	}
	
	public void setHasError(int hasError)
	{
		this.hasError = hasError;
	}
	
	public int getType() 
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public int getAction() 
	{
		return action;
	}
	
	public void setAction(int action)
	{
		this.action = action;
	}
	
	public String getMsg() 
	{
		return msg;
	}
	
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	
	public int getNextChkTime() 
	{
		return nextChkTime;
	}
	
	public void setNextChkTime(int nextChkTime)
	{
		this.nextChkTime = nextChkTime;
	}
	
	public int getTotalTime() 
	{
		return totalTime;
	}
	
	public void setTotalTime(int totalTime)
	{
		this.totalTime = totalTime;
	}
	
	public long getUin() 
	{
		return uin;
	}
	
	public void setUin(long uin)
	{
		this.uin = uin;
	}
	
	public byte[] getSuperSig() 
	{
		return superSig;
	}
	
	public void setSuperSig(byte[] superSig)
	{
		this.superSig = superSig;
	}
	
	public String getMobile() 
	{
		return mobile;
	}
	
	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}
	
	public String getUrl() 
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public byte[] getPic() 
	{
		return pic;
	}
	
	public void setPic(byte[] pic)
	{
		this.pic = pic;
	}
	
	@Override
	public String toString() 
	{
		// The picture and the super sig are only marked, so their bytes never reach the log.
		return "WtRegResult [errCode=" + this.getErrCode() + ", hasError=" + hasError + ", type=" + type + ", action=" + action
			   + ", msg=" + msg + ", nextChkTime=" + nextChkTime + ", totalTime=" + totalTime + ", uin=" + uin
			   + ", superSig=" + (superSig != null ? "YES" : "N/A") + ", mobile=" + mobile + ", url=" + url
			   + ", pic=" + (pic != null ? "YES" : "N/A") + "]";
	}
}
