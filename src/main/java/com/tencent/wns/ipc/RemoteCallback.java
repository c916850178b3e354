/*
 * Each subtype casts the RemoteData it receives to the Args class of its own call, so a callback
 * must only be used with that call type; otherwise the cast throws ClassCastException. Every
 * subtype except TransferCallback returns true, so the first result ends the call. The default
 * timeout path reuses onRemoteCallback with a Bundle holding only "resultCode", so every other
 * field of the decoded result keeps its default.
 */
package com.tencent.wns.ipc;

import android.os.Bundle;

/**
 * Client-side callbacks of the calls WnsServiceHost makes through IWnsService.invoke. The host
 * hands each result Bundle to {@link LocalCallback#onRemoteCallback}, and when no result came in
 * time (or the call was cancelled) calls {@link LocalCallback#onTimeout} with the error code.
 * Each subtype decodes the Bundle into its RemoteData result class and passes the typed result
 * on; a timeout is passed on as a result whose code is the error code.
 */
public class RemoteCallback {

	/**
	 * Its boolean return decides whether the call stays registered for further results.
	 */
	public static abstract class LocalCallback {
		/**
		 * A result arrived for the call made with args.
		 *
		 * @return true when the call is finished; false keeps it open for more results
		 */
		public abstract boolean onRemoteCallback(RemoteData args, Bundle data);

		/**
		 * No result will come; errCode tells why (e.g. 528 service gone, 583 cancelled by logout).
		 * It is passed on as a result whose resultCode is errCode.
		 */
		public void onTimeout(RemoteData args, int errCode) {
			// Only the "resultCode" key is filled, and that is the key Result subclasses read. A
			// result that keeps its code under another key (TransferResult uses "wnsCode") would
			// read 0, which is why TransferCallback overrides this.
			Bundle data = new Bundle();
			data.putInt("resultCode", errCode);
			onRemoteCallback(args, data);
		}
	}

	public static abstract class AuthCallback extends LocalCallback {
		public abstract void onAuthFinished(RemoteData.AuthArgs args, RemoteData.AuthResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			// One auth answer always finishes the call.
			onAuthFinished((RemoteData.AuthArgs) args, new RemoteData.AuthResult(data));
			return true;
		}
	}

	/**
	 * Same call type as AuthCallback, but the Bundle is decoded as OAuthResult, which also reads
	 * uin, uid, bizBuffer, bizCode and loginType.
	 */
	public static abstract class OAuthLocalCallback extends LocalCallback {
		public abstract void onAuthFinished(RemoteData.AuthArgs args, RemoteData.OAuthResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			onAuthFinished((RemoteData.AuthArgs) args, new RemoteData.OAuthResult(data));
			return true;
		}
	}

	public static abstract class LoginCallback extends LocalCallback {
		public abstract void onLoginFinished(RemoteData.LoginArgs args, RemoteData.LoginResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			onLoginFinished((RemoteData.LoginArgs) args, new RemoteData.LoginResult(data));
			return true;
		}
	}

	public static abstract class LogoutCallback extends LocalCallback {
		public abstract void onLogoutFinished(RemoteData.LogoutArgs args, RemoteData.LogoutResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			onLogoutFinished((RemoteData.LogoutArgs) args, new RemoteData.LogoutResult(data));
			return true;
		}
	}

	public static abstract class RegCallback extends LocalCallback {
		public abstract void onRegisterFinished(RemoteData.RegArgs args, RemoteData.RegResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			onRegisterFinished((RemoteData.RegArgs) args, new RemoteData.RegResult(data));
			return true;
		}
	}

	public static abstract class RegGidCallback extends LocalCallback {
		public abstract void onRegGidFinished(RemoteData.RegGidArgs args, RemoteData.RegGidResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			onRegGidFinished((RemoteData.RegGidArgs) args, new RemoteData.RegGidResult(data));
			return true;
		}
	}

	public static abstract class ReportLogCallback extends LocalCallback {
		/**
		 * args is null when WnsClient rejected the call before sending it.
		 */
		public abstract void onReportLogFinished(RemoteData.ReportLogArgs args, RemoteData.ReportLogResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			// Casting null succeeds, so a null args reaches onReportLogFinished unchanged.
			onReportLogFinished((RemoteData.ReportLogArgs) args, new RemoteData.ReportLogResult(data));
			return true;
		}
	}

	public static abstract class StatePassCallback extends LocalCallback {
		public abstract void onStatePassFinished(RemoteData.StatePassArgs args, RemoteData.StatePassResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			onStatePassFinished((RemoteData.StatePassArgs) args, new RemoteData.StatePassResult(data));
			return true;
		}
	}

	public static abstract class TransferCallback extends LocalCallback {
		/**
		 * Called once per answer; answers with hasNext() true are followed by more.
		 */
		public abstract void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult result);

		@Override
		public boolean onRemoteCallback(RemoteData args, Bundle data) {
			RemoteData.TransferResult result = new RemoteData.TransferResult(data);
			onTransferFinished((RemoteData.TransferArgs) args, result);
			// A partial answer keeps the call open (and its timeout running) for the rest.
			return !result.hasNext();
		}

		@Override
		public void onTimeout(RemoteData args, int errCode) {
			// A fresh TransferResult has hasNext false and null buffers, so the callback sees a
			// final, empty answer whose wnsCode is the error code; onRemoteCallback is bypassed
			// entirely.
			RemoteData.TransferResult result = new RemoteData.TransferResult();
			result.setWnsCode(errCode);
			onTransferFinished((RemoteData.TransferArgs) args, result);
		}
	}
}
