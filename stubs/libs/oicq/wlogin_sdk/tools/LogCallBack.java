// Stand-in for the QQ sign-in SDK's LogCallBack: receiver of the SDK's log lines and its JSON sign-in report.
package oicq.wlogin_sdk.tools;

import org.json.JSONObject;

public abstract class LogCallBack
{
	public abstract void OnLog(String msg);

	public abstract void OnLog(String funcName, String logMsg);

	public abstract void OnLog(JSONObject jsonObject);
}
